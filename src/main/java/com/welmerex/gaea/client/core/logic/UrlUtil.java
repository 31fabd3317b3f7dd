/*
 * Classifies a link string by prefix or exact keyword, ignoring case after trimming. The checks
 * run in a fixed order: http(s), parameter prefixes (their remainder goes into param), sys:,
 * popcontextmenu(, script prefixes, then exact script words. Anything else is treated as a local
 * file.
 */
package com.welmerex.gaea.client.core.logic;

import com.welmerex.gaea.client.util.Utils;

/**
 * 链接分类（HtmlPage.handleLinkOpen 按类型分别处理）。
 */
public class UrlUtil {

	/** 显示文档列表的脚本关键字 */
	public static final String SCRIPT_SHOWDOCLIST = "showdoclist";

	public static enum URLType {
		URL_HTTP, URL_FILE, URL_SYSFILE, URL_SCRIPT, URL_JAVASCRIPT, URL_DOWNLOADSCRIPT, URL_PREVIEWSCRIPT,
		URL_OPENFILE, URL_SIGNATURE, URL_SIGNPREVIEW, URL_POPCONTEXTMENU
	}

	/** 不带 script: 前缀也按脚本执行的关键字 */
	private static final String[] SCRIPT_WORDS = { "close", "gohelp", "goabout", "srvmng.list", "godownload",
			"goregister", "gosetting", "gogaeaupdate", SCRIPT_SHOWDOCLIST };
	private static final String[] SCRIPT_PREFIXES = { "script:", "tel:", "open:", "browser:", "openpage:" };

	/** 带参数的链接：前缀与类型，前缀后面的部分放进 param */
	private static final String[] PARAM_PREFIXES = { "javascript:", "download:", "preview:", "openfile:",
			"signature:", "signpreview:" };
	/**
	 * Must stay index-aligned with PARAM_PREFIXES: the prefix at position i yields the type at
	 * position i.
	 */
	private static final URLType[] PARAM_TYPES = { URLType.URL_JAVASCRIPT, URLType.URL_DOWNLOADSCRIPT,
			URLType.URL_PREVIEWSCRIPT, URLType.URL_OPENFILE, URLType.URL_SIGNATURE, URLType.URL_SIGNPREVIEW };

	/**
	 * 判断链接类型。javascript、download、preview、openfile、signature、signpreview 链接把前缀后面的部分、
	 * sys: 链接把对应的本地路径追加到 param；其他类型由调用方直接用链接本身。
	 */
	public static URLType parseUrl(String url, StringBuffer param) {
		// Null becomes empty and falls through every check to URL_FILE.
		String u = url == null ? "" : url.trim();
		String lower = u.toLowerCase();
		if (lower.startsWith("http://") || lower.startsWith("https://"))
			return URLType.URL_HTTP;
		for (int i = 0; i < PARAM_PREFIXES.length; i++) {
			if (lower.startsWith(PARAM_PREFIXES[i])) {
				// param must not be null here. The remainder keeps its original case because it is
				// cut from u, not lower, so "JavaScript:Foo()" appends Foo().
				param.append(u.substring(PARAM_PREFIXES[i].length()));
				return PARAM_TYPES[i];
			}
		}
		if (lower.startsWith("sys:")) {
			param.append(Utils.getSysFilePath(u));
			return URLType.URL_SYSFILE;
		}
		if (lower.startsWith("popcontextmenu("))
			return URLType.URL_POPCONTEXTMENU;
		for (String p : SCRIPT_PREFIXES) {
			if (lower.startsWith(p))
				return URLType.URL_SCRIPT;
		}
		for (String w : SCRIPT_WORDS) {
			if (lower.equals(w))
				return URLType.URL_SCRIPT;
		}
		return URLType.URL_FILE;
	}
}
