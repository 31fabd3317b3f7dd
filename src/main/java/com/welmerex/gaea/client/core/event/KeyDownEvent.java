/*
 * Key press event carrying the pressed key's code in keyCode_.
 */
package com.welmerex.gaea.client.core.event;

public class KeyDownEvent extends EventObj {
	public int keyCode_;
	public KeyDownEvent() {
		super(1);
	}
}
