/*
 * setMarkInfo copies all six fields straight from a GmapInfo; before that call the strings are
 * null and both coordinates are -1.
 */
package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.html.view.GmapView;

/**
 * 交给地图回调脚本的标注点；字段取自 GmapView.GmapInfo，脚本按字段名读取。
 */
public class JSMapMark {
	public String id;
	public String storeName;
	public String description;
	public String city;
	public double longitude = -1;
	public double latitude = -1;

	public void setMarkInfo(GmapView.GmapInfo info) {
		id = info.id;
		storeName = info.storeName;
		description = info.description;
		city = info.city;
		longitude = info.longitude;
		latitude = info.latitude;
	}
}
