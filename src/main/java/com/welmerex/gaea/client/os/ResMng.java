package com.welmerex.gaea.client.os;

import android.content.Context;
import android.content.res.Resources;

import com.welmerex.gaea.client.base.GaeaMain;

import java.util.HashMap;

/**
 * 资源与字体管理。
 */
public class ResMng {
	public static final int DEFAULT_BORDER_COLOR = 0xFFB4B4B4;
	public static final int DEFAULT_FONT_COLOR = 0xFF000000;
	public static final int DEFAULT_INPUT_BGCOLOR = 0xFFFFFFFF;
	public static final int FONT_DISABLED_COLOR = 0xFF999999;
	public static final int SELECT_COLOR = 0xFF1E6FC8;
	public static final int VIEW_BUTTON_BGCOLOR = 0xFFE8E8E8;
	public static final int VIEW_DISAGLED_BGCOLOR = 0xFFEEEEEE;

	public static ResMng gInstance_ = new ResMng();

	private final HashMap<Integer, Font> fonts_ = new HashMap<Integer, Font>();

	/**
	 * 按名称取字符串资源，名称不分大小写；找不到时返回名称本身。
	 */
	public static String getResString(String key) {
		Context ctx = GaeaMain.getContext();
		int id = ctx.getResources().getIdentifier(key.toLowerCase(), "string", ctx.getPackageName());
		return id == 0 ? key : ctx.getString(id);
	}

	/** 同一样式与字号共用一个 Font */
	public synchronized Font getFont(int style, int size) {
		Integer k = Integer.valueOf((style << 16) | (size & 0xFFFF));
		Font f = fonts_.get(k);
		if (f == null) {
			f = new Font(style, size);
			fonts_.put(k, f);
		}
		return f;
	}

	/** 按屏幕密度换算的缺省字号（像素） */
	public int getFontSize(int base) {
		return Math.round(base * Resources.getSystem().getDisplayMetrics().density);
	}
}
