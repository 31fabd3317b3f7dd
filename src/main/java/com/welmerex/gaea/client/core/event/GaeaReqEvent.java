/*
 * Request for the management server: hashMap_ holds the form fields that GaeaReqModule posts,
 * including the action value it checks.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.os.LinkeHashMap;

/**
 * 发往管理服务器的请求（action 1 应用列表，2 安装/更新）。
 */
public class GaeaReqEvent extends EventObj {
	public String appId_;
	public int requestType_;
	public LinkeHashMap hashMap_;

	public GaeaReqEvent(String appId, int requestType) {
		super(25);
		appId_ = appId;
		requestType_ = requestType;
	}
}
