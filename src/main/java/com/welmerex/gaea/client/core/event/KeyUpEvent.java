/*
 * Key release event carrying the released key's code in keyCode_.
 */
package com.welmerex.gaea.client.core.event;

public class KeyUpEvent extends EventObj {
	public int keyCode_;
	public KeyUpEvent() {
		super(2);
	}
}
