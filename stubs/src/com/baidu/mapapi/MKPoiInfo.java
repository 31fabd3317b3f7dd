/*
 * Stand-in for the legacy Baidu map SDK (com.baidu.mapapi), which no registry serves:
 * one place of a POI search.
 */
package com.baidu.mapapi;

public class MKPoiInfo {

	public GeoPoint pt;
	public String name;
	public String address;
}
