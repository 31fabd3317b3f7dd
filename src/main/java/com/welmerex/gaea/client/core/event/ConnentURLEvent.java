package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.os.LinkeHashMap;

/**
 * 通过网络打开链接页面。
 */
public class ConnentURLEvent extends EventObj {
	public String appId_;
	public int requestType_;
	public boolean isNewWindow_;
	public HtmlPage htmlPage_;
	public String htmlPageUniqueIdentifier_;
	public View ctrlView_;
	public int srcModule_;
	public short target_;
	public String pageLocation_;
	public LinkeHashMap postParam_ = new LinkeHashMap();

	public ConnentURLEvent(String appId, int requestType) {
		super(22);
		appId_ = appId;
		requestType_ = requestType;
	}
}
