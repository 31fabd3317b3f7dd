/*
 * Event asking the logic module to run a script command for an app, carrying its page and any form
 * fields to post.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.os.LinkeHashMap;

public class ExecuteScriptEvent extends EventObj {
	public String script_;
	public String appId;
	public String fileName;
	public HtmlPage page;
	public LinkeHashMap postParam;
	public ExecuteScriptEvent() {
		super(19);
	}
}
