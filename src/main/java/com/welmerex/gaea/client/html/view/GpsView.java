/*
 * Form field that displays location text and posts it under its name. The constructor reads its
 * attributes, with value defaulting to "0,0", and then asks for one location fix. When the fix
 * arrives, the listener stores latitude, longitude and time, builds the display text and repaints.
 * Posting replaces the display text with plain longitude and latitude values.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.PenDownEvent;
import com.welmerex.gaea.client.core.event.PenUpEvent;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.LinkeHashMap;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Shows value_ as text. When created it asks the location service for a fix, pushes it in through
 * the setters and formats it on success or when posting.
 */
public class GpsView extends View {

	//GPS缓存数据
	public int status_;
	private double longitude_;
	private double latitude_;
	private long postime_;
	public String addresses_;
	public static final String Log_tag = "GpsView";
	private Font font;
	
	public GpsView(Element pElem) {
		super(pElem);
		style_ |= 1; 
		
		font = ResMng.gInstance_.getFont(
				cssTable_.getFontStyle(),
				cssTable_.getFontSize(Utils.getFontSizeByEm(1, isNewApp() ), isNewApp()));
		setPropertiesFromAttributes();
		requestLocation();
	}

	/** 向系统定位服务要一次位置，拿到后推入并重绘；没有可用的定位或没有权限时 executeError */
	private void requestLocation() {
		LocationManager lm = (LocationManager) GaeaMain.getContext().getSystemService(Context.LOCATION_SERVICE);
		// Passing true returns only enabled providers, and null means no provider is usable.
		String provider = lm.getBestProvider(new Criteria(), true);
		if (provider == null) {
			executeError();
			return;
		}
		try {
			lm.requestSingleUpdate(provider, new LocationListener() {
				public void onLocationChanged(Location loc) {
					// The setters must run before executeSuccess, which reads these fields to
					// build the text.
					setLatitude(loc.getLatitude());
					setLongitude(loc.getLongitude());
					setPostime(loc.getTime());
					executeSuccess();
					invalidate();
				}
				// 旧版系统上这三个方法没有默认实现
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}
				public void onProviderEnabled(String provider) {
				}
				public void onProviderDisabled(String provider) {
				}
			}, Looper.getMainLooper());
		} catch (SecurityException e) {
			executeError();
		}
	}

	public void dispose() {
	}

	private void setPropertiesFromAttributes() {
		AttributeSet as = getAttributes();
		name_ = as.getAttribute_Str(HtmlConst.ATTR_NAME, "");
		value_ = as.getAttribute_Str(HtmlConst.ATTR_VALUE, "0,0");
		// ID
		id_ = as.getAttribute_Str(HtmlConst.ATTR_ID, "");
	}

	public int getPreferredSpan(int axis/*0:width; 1:height*/, Context context) {
		switch (axis) {
		case 0:
			return GaeaMain.wndWidth_;
		case 1:
			return Utils.getScreenHeightNum(120);
		}
		return 0;        
	}

	public void paint(
		Graphic g, 
		Rect_ alloc,
		Context context,
		boolean isPageSwitch,
		boolean isSignature)
	{
		if(null != value_ && value_.length() > 0) {
			g.drawString(
				value_,
				this.cssTable_.getColor(UIbase.COLOR_White, false),
				alloc,
				50,
				50,
				font,
				-1);
		}
	}

	public boolean handlePenDownEvent(
		PenDownEvent evt)
	{
		// Pen events are consumed with no effect.
		return true;
	}
	
	public boolean handlePenUpEvent(
		PenUpEvent evt)
	{
        return true;
	}

        public boolean getParagraphPostParams(LinkeHashMap postParams) {
		// Overwrites the display text, and a field that never got a fix posts 0.0 for both values.
		// For example, 116.4 and 39.9 give "经 度 116.4纬 度 39.9".
		value_ = "经 度 " + longitude_ + "纬 度 " + latitude_;
		if(null != name_ && name_.length() > 0) {
			// A field without a name posts nothing but still returns true.
			postParams.put(name_, value_);
		}
		return true;
	}

	public void executeError() {
	}

	public void setLatitude(double setlatitude) {
		this.latitude_ = setlatitude;
	}

	public void setLongitude(double setlongitude) {
		this.longitude_ = setlongitude;
	}

	public void setPostime(long setime) {
		this.postime_ = setime;
	}

	public void setAddresses(String setAddresses) {
		this.addresses_ = setAddresses;
	}

	/**
	 * Turns decimal degrees into truncated degrees, minutes and seconds. For example, latitude
	 * 39.9125 gives 39, then 54.75 gives 54 minutes, then about 45 seconds, so "39.54.45". Each
	 * part is joined with "|" and the fix time follows.
	 */
	public void executeSuccess() {
		status_ = 1;
		int iLatD = (int)latitude_; // 纬度取整_度部分
		double fLatd = 60 * (latitude_ - iLatD);
		int iLatF = (int)fLatd;     // 度取整_分部分
		double fLatM = 60 * (fLatd - iLatF);
		int iLatM = (int)fLatM;     // 度取整_秒部分
		
		int iLonD = (int)longitude_; // 经度取整_度部分
		double fLond = 60 * (longitude_ - iLonD);
		int iLonF = (int)fLond;     // 度取整_分部分
		double fLonM = 60 * (fLond - iLonF);
		int iLonM = (int)fLonM;     // 度取整_秒部分
		
		// The fix time in epoch milliseconds is formatted in the device's default time zone.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(postime_);
		String posttimes= sf.format(mCalendar.getTime());
		value_ = iLatD + "." + iLatF + "." + iLatM + "|";
		value_ += iLonD + "." + iLonF + "." + iLonM + "|";
		value_ += posttimes;
	}

	/**
	 * Replaces the display text directly, and the next paint shows it.
	 */
	public void setReuslt(String str) {
		this.value_ = str;
		
	}
	
}
