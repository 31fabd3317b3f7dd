/*
 * Every field starts as the empty string, so a field never set reads as empty instead of null.
 */
package com.welmerex.gaea.client.html.js;

/**
 * 交给地图回调脚本的地址记录；经纬度为十进制度数的字符串。脚本按字段名读取。
 */
public class JSAddrInfo {
	public String name = "";
	public String address = "";
	public String city = "";
	public String latitude = "";
	public String longitude = "";
}
