/*
 * Wraps a map from attribute number to value. setAttribute replaces any earlier value, and the
 * typed getters convert on every read and fall back to the caller's default.
 */
package com.welmerex.gaea.client.html.model;

import java.util.HashMap;

/**
 * 元素的属性表，以属性号（HtmlConst）为键；值为 String，或 setAttribute 存入的 Boolean。
 */
public class AttributeSet {

	private final HashMap<Integer, Object> attrs_ = new HashMap<Integer, Object>();

	/** 原值；没有时为 null */
	public Object getAttribute(int id) {
		return attrs_.get(id);
	}

	public void setAttribute(int id, Object value) {
		attrs_.put(id, value);
	}

	public String getAttribute_Str(int id, String def) {
		Object v = attrs_.get(id);
		return v == null ? def : v.toString();
	}

	public int getAttribute_Int(int id, int def) {
		Object v = attrs_.get(id);
		// Numbers are cut to int by intValue.
		if (v instanceof Number)
			return ((Number) v).intValue();
		if (v != null) {
			try {
				// Text is trimmed before parsing, so " 12 " gives 12, while "12px" or "1.5" falls
				// back to def.
				return Integer.parseInt(v.toString().trim());
			} catch (NumberFormatException e) {
			}
		}
		return def;
	}

	/** "true"、"selected"、"checked"（不分大小写）与 Boolean.TRUE 为真，其余的值为假；没有时取缺省 */
	public boolean getAttribute_Bool(int id, boolean def) {
		Object v = attrs_.get(id);
		if (v == null)
			return def;
		if (v instanceof Boolean)
			return (Boolean) v;
		String s = v.toString().trim();
		return s.equalsIgnoreCase("true") || s.equalsIgnoreCase("selected") || s.equalsIgnoreCase("checked");
	}
}
