/*
 * Describes one application and writes part of it back as config.xml. toXml emits a fixed set of
 * tags, one per line with CRLF endings, each value passed through Utils.escapexml. Fields not
 * written there, such as serversion_, setupStatus_, appSizeDescription_ and islocal_, are not
 * persisted by this path.
 */
package com.welmerex.gaea.client.os;

import com.welmerex.gaea.client.util.Utils;

/**
 * 一个应用的描述：来自本地 apps/&lt;appid&gt;/config.xml，或服务器应用列表里的 &lt;app&gt; 元素。
 */
public class AppDataInfo {

	/**
	 * Install states of an app; new instances start as NOTSETUP.
	 */
	public static enum SETUP_STATUS {
		NOTSETUP, SETUPED, LOCALSETUPED, NEEDUPDATE, HIGHVERSION
	}

	/** 样式长度的单位制 */
	public static class UNIT {
		public static final int UNIT_UNKOWN = 0;
	}

	public String appid_ = "";
	public String name_ = "";
	public String version_ = "";
	public String serversion_ = "";
	public SETUP_STATUS setupStatus_ = SETUP_STATUS.NOTSETUP;
	public String icon_ = "";
	public String selecticon_ = "";
	public String centerImage_ = "";
	public String description_ = "";
	public String date_ = "";
	public String appSize_ = "";
	public String appSizeDescription_ = "";
	/** 起始页面，相对应用目录 */
	public String homepage_ = "";
	public boolean isDemo_;
	public boolean islocal_;
	/** 可自由旋转 */
	public boolean isLand_ = true;
	/** 不可旋转时：true 横屏，false 竖屏 */
	public boolean landOrientation_;

	/**
	 * 写回 config.xml 的格式，Utils.getAppDataInfo 读回得到同样的值。
	 */
	public String toXml() {
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<config>\r\n");
		node(sb, "appid", appid_);
		node(sb, "name", name_);
		node(sb, "version", version_);
		node(sb, "description", description_);
		node(sb, "date", date_);
		node(sb, "icon", icon_);
		node(sb, "selecticon", selecticon_);
		node(sb, "centerimage", centerImage_);
		node(sb, "size", appSize_);
		node(sb, "homepage", homepage_);
		// Written as "true" or "false".
		node(sb, "demo", String.valueOf(isDemo_));
		// isLand_ true always gives "free" whatever landOrientation_ holds; otherwise
		// landOrientation_ picks "landscape" or "portrait".
		node(sb, "orientation", isLand_ ? "free" : (landOrientation_ ? "landscape" : "portrait"));
		sb.append("</config>\r\n");
		return sb.toString();
	}

	/**
	 * Only the value is escaped; the tag name is written raw, so callers pass fixed names.
	 */
	private static void node(StringBuffer sb, String name, String value) {
		sb.append('\t').append('<').append(name).append('>').append(Utils.escapexml(value))
				.append("</").append(name).append(">\r\n");
	}
}
