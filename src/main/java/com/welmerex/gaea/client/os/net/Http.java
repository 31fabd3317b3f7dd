package com.welmerex.gaea.client.os.net;

public class Http {

	public static enum HttpMethod {
		GET, POST
	}
}
