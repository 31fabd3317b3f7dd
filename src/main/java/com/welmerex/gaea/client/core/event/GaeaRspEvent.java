/*
 * Server reply passed back to the logic module, which picks its handler by action_ and then reads
 * headers and body.
 */
package com.welmerex.gaea.client.core.event;

import java.util.HashMap;

public class GaeaRspEvent extends EventObj {
	/** 请求的 action 参数：1 应用列表，2 安装/更新 */
	public String action_;
	public HashMap<String, String> hmHeader_ = new HashMap<String, String>();
	public byte[] body_;
	public GaeaRspEvent() {
		super(26);
	}
}
