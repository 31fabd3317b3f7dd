/*
 * Stand-in for the legacy Baidu map SDK (com.baidu.mapapi), which no registry serves:
 * place search. It looks places up in a small list of its own (name, city, address,
 * coordinates) and answers the listener asynchronously on the main looper, as the SDK does.
 * A POI search matches the key in the name or address within the city; when only other
 * cities match, the result has no POIs and lists those cities. Not found is error 100.
 */
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class MKSearch {

	public static final int ERROR_RESULT_NOT_FOUND = 100;

	private static final String[][] PLACES = {
			{ "天安门", "北京", "北京市东城区东长安街", "39.908722", "116.397499" },
			{ "故宫博物院", "北京", "北京市东城区景山前街4号", "39.916345", "116.397155" },
			{ "北京站", "北京", "北京市东城区毛家湾胡同甲13号", "39.902798", "116.427048" },
			{ "东方明珠", "上海", "上海市浦东新区世纪大道1号", "31.239703", "121.499718" },
			{ "上海站", "上海", "上海市静安区秣陵路303号", "31.249601", "121.455704" },
			{ "广州塔", "广州", "广州市海珠区阅江西路222号", "23.106414", "113.324553" },
			{ "深圳北站", "深圳", "深圳市龙华区致远中路28号", "22.609725", "114.029113" } };

	private MKSearchListener listener_;
	private final Handler main_ = new Handler(Looper.getMainLooper());

	public boolean init(BMapManager manager, MKSearchListener listener) {
		listener_ = listener;
		return true;
	}

	public int poiSearchInCity(String city, String key) {
		final MKSearchListener l = listener_;
		if (l == null || key == null)
			return -1;
		ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();
		ArrayList<String> cities = new ArrayList<String>();
		for (String[] p : PLACES) {
			if (!p[0].contains(key) && !p[2].contains(key))
				continue;
			if (sameCity(p[1], city))
				pois.add(poi(p));
			else if (!cities.contains(p[1]))
				cities.add(p[1]);
		}
		final MKPoiResult res = pois.isEmpty() && cities.isEmpty() ? null : new MKPoiResult(pois, cities);
		main_.post(() -> l.onGetPoiResult(res, 0, res == null ? ERROR_RESULT_NOT_FOUND : 0));
		return 0;
	}

	public int geocode(String address, String city) {
		final MKSearchListener l = listener_;
		if (l == null || address == null)
			return -1;
		MKAddrInfo info = null;
		for (String[] p : PLACES) {
			if (sameCity(p[1], city) && (p[0].contains(address) || p[2].contains(address) || address.contains(p[0]))) {
				info = new MKAddrInfo();
				info.geoPt = poi(p).pt;
				info.strAddr = p[2];
				break;
			}
		}
		final MKAddrInfo res = info;
		main_.post(() -> l.onGetAddrResult(res, res == null ? ERROR_RESULT_NOT_FOUND : 0));
		return 0;
	}

	/** "北京" 与 "北京市" 视为同一城市 */
	private static boolean sameCity(String a, String b) {
		return b != null && a.equals(b.endsWith("市") ? b.substring(0, b.length() - 1) : b);
	}

	private static MKPoiInfo poi(String[] p) {
		MKPoiInfo info = new MKPoiInfo();
		info.name = p[0];
		info.address = p[2];
		info.pt = new GeoPoint((int) Math.round(Double.parseDouble(p[3]) * 1E6), (int) Math.round(Double.parseDouble(p[4]) * 1E6));
		return info;
	}
}
