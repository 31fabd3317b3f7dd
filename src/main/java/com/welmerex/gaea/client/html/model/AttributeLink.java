/*
 * Carries a link's href, target type and app id. The name-based constructor turns the target name
 * into its type with Utils.getTargetTypebyString, and a null app id is stored as empty.
 */
package com.welmerex.gaea.client.html.model;

import com.welmerex.gaea.client.util.Utils;

/**
 * 交给 HtmlPage.handleLinkOpen 的链接。
 */
public class AttributeLink {

	public String href_;
	public String appID_;
	public short target_;
	public String name_;
	public boolean isReloadApp;

	public AttributeLink(String href, String targetName, String appId) {
		this(href, Utils.getTargetTypebyString(targetName), appId);
	}

	public AttributeLink(String href, short target, String appId) {
		href_ = href;
		target_ = target;
		appID_ = appId == null ? "" : appId;
	}
}
