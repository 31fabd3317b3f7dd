package com.welmerex.gaea.client.util;

import java.util.HashMap;

/**
 * CSS 取值解析。
 */
public class CSSUtil {
	private static final HashMap<String, Integer> names_ = new HashMap<String, Integer>();
	static {
		String[] n = { "black", "white", "red", "green", "blue", "yellow", "gray", "grey", "silver", "maroon",
				"purple", "fuchsia", "lime", "olive", "navy", "teal", "aqua", "orange", "transparent" };
		int[] c = { 0xFF000000, 0xFFFFFFFF, 0xFFFF0000, 0xFF008000, 0xFF0000FF, 0xFFFFFF00, 0xFF808080,
				0xFF808080, 0xFFC0C0C0, 0xFF800000, 0xFF800080, 0xFFFF00FF, 0xFF00FF00, 0xFF808000, 0xFF000080,
				0xFF008080, 0xFF00FFFF, 0xFFFFA500, 0x00000000 };
		for (int i = 0; i < n.length; i++) {
			names_.put(n[i], c[i]);
		}
	}

	/**
	 * CSS 颜色转 ARGB：#rgb、#rrggbb、#aarrggbb、rgb(r,g,b)、rgba(r,g,b,a)、常用颜色名。无法解析时返回 def。
	 */
	public static int parseColor(String css, int def) {
		if (css == null)
			return def;
		String s = css.trim().toLowerCase();
		try {
			if (s.startsWith("#")) {
				String h = s.substring(1);
				if (h.length() == 3) {
					h = "" + h.charAt(0) + h.charAt(0) + h.charAt(1) + h.charAt(1) + h.charAt(2) + h.charAt(2);
				}
				if (h.length() == 6)
					return 0xFF000000 | Integer.parseInt(h, 16);
				if (h.length() == 8)
					return (int) Long.parseLong(h, 16);
				return def;
			}
			if (s.startsWith("rgb") && s.endsWith(")")) {
				String[] p = s.substring(s.indexOf('(') + 1, s.length() - 1).split(",");
				if (p.length < 3 || p.length > 4)
					return def;
				int a = p.length == 4 ? Math.round(Float.parseFloat(p[3].trim()) * 255) : 255;
				return (clamp(a) << 24) | (clamp(Integer.parseInt(p[0].trim())) << 16)
						| (clamp(Integer.parseInt(p[1].trim())) << 8) | clamp(Integer.parseInt(p[2].trim()));
			}
		} catch (NumberFormatException e) {
			return def;
		}
		Integer c = names_.get(s);
		return c == null ? def : c.intValue();
	}

	private static int clamp(int v) {
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}
}
