/*
 * Event with no payload, the counterpart of SipCloseEvent, recognised by its type alone.
 */
package com.welmerex.gaea.client.core.event;

public class SipOpenEvent extends EventObj {

	public SipOpenEvent() {
		super(10);
	}
}
