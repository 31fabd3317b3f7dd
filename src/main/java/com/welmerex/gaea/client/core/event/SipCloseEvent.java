/*
 * Event with no payload; receivers recognise it by its type alone.
 */
package com.welmerex.gaea.client.core.event;

public class SipCloseEvent extends EventObj {

	public SipCloseEvent() {
		super(11);
	}
}
