/*
 * Stand-in for the legacy Baidu map SDK (com.baidu.mapapi), which no registry serves:
 * the result of a POI search: the places found in the city, or the other cities with matches.
 */
package com.baidu.mapapi;

import java.util.ArrayList;

public class MKPoiResult {

	private final ArrayList<MKPoiInfo> pois_;
	private final ArrayList<String> cities_;

	MKPoiResult(ArrayList<MKPoiInfo> pois, ArrayList<String> cities) {
		pois_ = pois;
		cities_ = cities;
	}

	public int getCurrentNumPois() {
		return pois_.size();
	}

	public MKPoiInfo getPoi(int i) {
		return pois_.get(i);
	}

	public int getCityListNum() {
		return cities_.size();
	}
}
