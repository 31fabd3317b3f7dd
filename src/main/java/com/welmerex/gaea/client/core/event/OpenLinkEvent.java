/*
 * Request to open a local page file; NetModule reads href_ and copies these fields into an
 * OpenPageEvent.
 */
package com.welmerex.gaea.client.core.event;

import java.util.HashMap;

public class OpenLinkEvent extends EventObj {
	public String href_;
	public String appId;
	public HashMap<String, String> pageParameters_;
	public short target_;
	public boolean isNewWindow_;
	public String pushidentifier_;
	public String channelid_;
	public String pageLocation_;
	public OpenLinkEvent() {
		super(21);
	}
}
