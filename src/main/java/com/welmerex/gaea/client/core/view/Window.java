/*
 * Holds one application's page stack, whose last element is the active page, together with session
 * strings and a bitmap cache kept per window. WinManagerModule creates a window, pushes and
 * removes its pages, and calls dispose when it closes.
 */
package com.welmerex.gaea.client.core.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 一个应用窗口：页面栈（底在前，弹出页压在所属页面之上）和该应用在窗口内共用的数据。
 */
public class Window {

	public String appId_;
	/** 应用允许自由旋转（config.xml 的 orientation 为 free） */
	public boolean isLand_ = true;
	/**
	 * Cleared by dispose when the window closes.
	 */
	public HashMap<String, String> stringSession_ = new HashMap<String, String>();
	public HashMap<String, Bitmap> imageCacheList_ = new HashMap<String, Bitmap>();

	private final ArrayList<HtmlPage> htmlPages_ = new ArrayList<HtmlPage>();

	/** 打开窗口时读应用的 config.xml（没有时按缺省值） */
	public Window(String appId, Context context) {
		// A null appId becomes empty, and an empty appId skips config.xml and keeps isLand_ true.
		appId_ = appId == null ? "" : appId;
		if (appId_.length() == 0)
			return;
		String path = Utils.getAppIdFilePath(appId_, "config.xml");
		// A missing config.xml, or a null result from reading it, leaves isLand_ at its default of
		// true.
		AppDataInfo info = new File(path).exists() ? Utils.getAppDataInfo(path, context) : null;
		if (info != null)
			isLand_ = info.isLand_;
	}

	public ArrayList<HtmlPage> getHtmlPages() {
		return htmlPages_;
	}

	public int getActivePageIndex() {
		// -1 for an empty stack, matching getActivePage returning null.
		return htmlPages_.size() - 1;
	}

	public HtmlPage getActivePage() {
		return htmlPages_.isEmpty() ? null : htmlPages_.get(htmlPages_.size() - 1);
	}

	/** config.xml 不记载新版样式约定，应用都按旧约定排版 */
	public boolean isNewApp() {
		return false;
	}

	/** config.xml 不记载长度单位，只有缺省单位 */
	public int getUnitType() {
		return AppDataInfo.UNIT.UNIT_UNKOWN;
	}

	/** 窗口关闭时丢掉窗口级的缓存（图片可能还被同一应用的其他窗口用着，不回收） */
	void dispose() {
		imageCacheList_.clear();
		stringSession_.clear();
	}
}
