/*
 * Request the network module sends without reading the reply: target URL, method (GET unless
 * changed) and request headers.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.os.net.Http.HttpMethod;

import java.util.HashMap;

public class HttpRequestEvent extends EventObj {
	public String severUrl_;
	public HttpMethod reqMethod_ = HttpMethod.GET;
	public String apn_;
	public HashMap<String, String> httpHeader_ = new HashMap<String, String>();
	public int srcModule_;
	public HttpRequestEvent() {
		super(24);
	}
}
