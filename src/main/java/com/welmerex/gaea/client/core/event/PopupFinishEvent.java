/*
 * Event sent when a popup finishes, carrying the value pIndex_.
 */
package com.welmerex.gaea.client.core.event;

public class PopupFinishEvent extends EventObj {
	public int pIndex_;
	public PopupFinishEvent() {
		super(16);
	}
}
