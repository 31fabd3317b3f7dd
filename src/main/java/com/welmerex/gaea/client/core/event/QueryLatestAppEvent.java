/*
 * NetModule compares version_ with the server's app list and asks the user to update when the
 * server version is newer.
 */
package com.welmerex.gaea.client.core.event;

/**
 * 查询应用是否有新版本。
 */
public class QueryLatestAppEvent extends EventObj {
	public String appId_;
	public String version_;
	public boolean isHomepageUseNet_;

	public QueryLatestAppEvent(String appId, String version) {
		super(23);
		appId_ = appId;
		version_ = version;
	}
}
