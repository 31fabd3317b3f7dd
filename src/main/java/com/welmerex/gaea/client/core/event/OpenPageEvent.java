/*
 * Filled by NetModule from a file read or a server reply; there pushidentifier_ and channelid_ are
 * set to empty strings, never null.
 */
package com.welmerex.gaea.client.core.event;

import java.util.HashMap;

/**
 * 用内存中的页面源码打开页面。网络模块读好本地或服务器页面后，也以此事件交给窗口管理。
 */
public class OpenPageEvent extends EventObj {
	public String xhtml_;
	public int target_;
	public boolean isNewWindow_;
	public int pageType_;
	public String appId_;
	/** 页面文件路径或地址，及其所在目录 */
	public String href_;
	public String pageLocation_;
	public HashMap<String, String> pageParameters_;
	public String pushidentifier_;
	public String channelid_;

	public OpenPageEvent() {
		super(20);
	}
}
