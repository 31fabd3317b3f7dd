/*
 * Finds control skin rules in each app's skin.css. A view's tag number maps to a skin number, the
 * skin number to a control name, and that name plus an optional class picks a rule table from the
 * app's stylesheet. Each stylesheet is parsed once per lowercased app id and then kept in skins_
 * for the life of the singleton.
 */
package com.welmerex.gaea.client.view;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import com.welmerex.gaea.client.html.css.CssTable;
import com.welmerex.gaea.client.html.css.MyStyle;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.util.Utils;

/**
 * 控件皮肤。每个应用的皮肤是 apps/<appid>/skin.css，每个应用只读一次；
 * 规则的选择器是控件名（toast、poppage、grid、select、toggle ...），可带 .class。
 */
public class SkinManager {

	public static class SkinInfo {
		public CssTable cssTable;
	}

	/** 皮肤号 -> 控件名；皮肤号 = 700 + 下标 */
	private static final String[] SKIN_NAMES = { "", "taskbar", "select", "option", "grid", "menubar", "toast",
			"contextmenu", "toggle", "poppage", "listview" };
	/** 标签号 -> 皮肤号 */
	private static final int[][] TAG_SKINS = { { HtmlConst.TAG_TASKBAR, 701 }, { HtmlConst.TAG_SELECT, 702 },
			{ HtmlConst.TAG_OPTION, 703 }, { HtmlConst.TAG_GRID, 704 }, { HtmlConst.TAG_MENUBAR, 705 },
			{ HtmlConst.TAG_TOAST, 706 }, { HtmlConst.TAG_CONTEXTMENU, 707 }, { HtmlConst.TAG_TOGGLE, 708 },
			{ HtmlConst.TAG_LISTVIEW, 710 } };

	private static SkinManager instance_;
	private final HashMap<String, MyStyle> skins_ = new HashMap<String, MyStyle>();

	public static synchronized SkinManager getInstance() {
		if (instance_ == null)
			instance_ = new SkinManager();
		return instance_;
	}

	/** 视图的皮肤号（按标签号）；没有皮肤的控件为 -1 */
	public int getTagid(View view) {
		int tag = view.getTagType();
		// Linear scan over nine pairs; 709 (poppage) has no tag here, so getTagid never returns
		// it.
		for (int[] t : TAG_SKINS) {
			if (t[0] == tag)
				return t[1];
		}
		return -1;
	}

	/** 先取 name 的规则，再叠加 name.cls 的规则；该应用没有相应规则时为 null */
	public synchronized SkinInfo getControlSkinInfo(int tagid, String appid, String cls) {
		int i = tagid - 700;
		// Rejects index 0, the empty name, and anything outside SKIN_NAMES; for example 706 gives
		// i = 6, "toast", while 700 or 711 return null.
		if (appid == null || i <= 0 || i >= SKIN_NAMES.length)
			return null;
		String key = appid.toLowerCase();
		MyStyle style = skins_.get(key);
		if (style == null) {
			style = new MyStyle();
			File f = new File(Utils.getAppIdFilePath(key, "skin.css"));
			if (f.isFile()) {
				try {
					style.loadCss(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), false);
				} catch (IOException e) {
				}
			}
			// The style is cached even when the file is missing or unreadable, so this instance
			// never reads that app's file again.
			skins_.put(key, style);
		}
		CssTable table = style.getRuleTable(SKIN_NAMES[i], cls);
		if (table == null)
			return null;
		SkinInfo info = new SkinInfo();
		info.cssTable = table;
		return info;
	}
}
