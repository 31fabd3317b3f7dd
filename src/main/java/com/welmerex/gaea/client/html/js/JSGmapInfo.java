/*
 * Copies a GmapInfo into the inherited fields by delegating to setMarkInfo.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.GmapView;

/**
 * GmapView 弹出框点击回调的参数，与 JSMapMark 相同的字段。
 */
public class JSGmapInfo extends JSMapMark {

	public void setGmapInfo(GmapView.GmapInfo info) {
		setMarkInfo(info);
	}
}
