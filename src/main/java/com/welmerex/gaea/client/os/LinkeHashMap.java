package com.welmerex.gaea.client.os;

import java.util.LinkedHashMap;

/**
 * 按插入顺序保存的参数表（表单提交参数等）。
 */
public class LinkeHashMap extends LinkedHashMap<String, String> {
	private static final long serialVersionUID = 1L;
}
