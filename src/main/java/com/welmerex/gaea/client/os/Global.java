/*
 * Process-wide settings and device state. loadSetting reads SharedPreferences into a static
 * OaSetInfo and fills the singleton's screen, version and device identifier fields; saveSetting
 * writes the same keys back. loadSetting must run first: getOaSetInfo returns null before it, and
 * saveSetting, getDeviceType, getRealScreenHeight and getMngServerUrl all use the context or
 * settings that it stores.
 */
package com.welmerex.gaea.client.os;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.html.activity.SettingActivity.CloseSwitchManner;
import com.welmerex.gaea.client.html.activity.SettingActivity.OpenSwitchManner;
import com.welmerex.gaea.client.html.activity.SettingActivity.PushNotiManner;
import com.welmerex.gaea.client.setting.OaSetInfo;

/**
 * 全局配置：设置、屏幕参数、设备标识。
 */
public class Global {
	/**
	 * Preferences file name shared by loadSetting and saveSetting.
	 */
	private static final String PREFS = "oasetinfo";

	/** 客户端版本（包的 versionName） */
	public static String softVersion_ = "";
	/** 内置首页应用 */
	public static String homeappid_ = "home_exmobi@welmerex";

	private static Global gInstance_;
	private static OaSetInfo oaSetInfo_;
	private static Context appContext_;

	public String currentApp_ = "";
	public boolean isRotate;
	public boolean isDemo;
	public boolean supportLandscape = true;
	public boolean isLandscape;
	public int screenAllWidth_;
	public int screenAllHeight_;
	public int taskBarHeight_;
	public int densityDpi;
	public String imei_ = "";
	public String imsi_ = "";
	public String license_ = "";
	public boolean appdiffupdate_;
	public String specifiedAppid_ = "";

	public static synchronized Global getGlobal() {
		if (gInstance_ == null)
			gInstance_ = new Global();
		return gInstance_;
	}

	/** 未调用 loadSetting 前为 null（进程被回收后重建时据此判断） */
	public static OaSetInfo getOaSetInfo() {
		return oaSetInfo_;
	}

	/** 数据根目录，以 "/" 结尾 */
	public static String getFileRootPath() {
		return GaeaMain.getContext().getFilesDir().getAbsolutePath() + "/";
	}

	/**
	 * 读入设置并填写屏幕参数、版本号、设备标识。
	 */
	public static void loadSetting(Context ctx) {
		// Keeps the application context, so later calls do not hold on to an activity.
		appContext_ = ctx.getApplicationContext();
		SharedPreferences sp = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		OaSetInfo s = new OaSetInfo();
		// Each key falls back to the default held by a fresh OaSetInfo when it is absent.
		s.mngIp_ = sp.getString("mngIp_", s.mngIp_);
		s.mngPort_ = sp.getInt("mngPort_", s.mngPort_);
		s.mngSslPort_ = sp.getInt("mngSslPort_", s.mngSslPort_);
		s.isUseHttps_ = sp.getBoolean("isUseHttps_", s.isUseHttps_);
		s.proxyip = sp.getString("proxyip", s.proxyip);
		s.proxyport = sp.getInt("proxyport", s.proxyport);
		s.proxyenable = sp.getBoolean("proxyenable", s.proxyenable);
		// The cache days default comes from a string resource rather than from OaSetInfo.
		s.saveCacheDays_ = sp.getString("saveCacheDays_", ctx.getString(R.string.cache_threshold_day_3));
		s.isUsePush = sp.getBoolean("isUsePush", s.isUsePush);
		s.isUsePushNightMode = sp.getBoolean("isUsePushNightMode", s.isUsePushNightMode);
		// Enums are stored by name; a stored name that is no longer a constant makes valueOf throw
		// IllegalArgumentException.
		s.pushManner = PushNotiManner.valueOf(sp.getString("pushManner", s.pushManner.name()));
		s.isUseOpenSwitch = sp.getBoolean("isUseOpenSwitch", s.isUseOpenSwitch);
		s.isUseCloseSwitch = sp.getBoolean("isUseCloseSwitch", s.isUseCloseSwitch);
		s.openSwitchManner = OpenSwitchManner.valueOf(sp.getString("openSwitchManner", s.openSwitchManner.name()));
		s.closeSwitchManner = CloseSwitchManner.valueOf(sp.getString("closeSwitchManner", s.closeSwitchManner.name()));
		s.isOrientation_ = sp.getBoolean("isOrientation_", s.isOrientation_);
		s.language_ = sp.getString("language_", s.language_);
		s.apn_ = sp.getString("apn_", s.apn_);
		s.isNewServer_ = sp.getBoolean("isNewServer_", s.isNewServer_);
		s.imageCacheMode_ = sp.getString("imageCacheMode_", s.imageCacheMode_);
		// The settings object is published only after every field has been read.
		oaSetInfo_ = s;

		Global g = getGlobal();
		// Defaults to true; saveSetting does not write this key back.
		g.appdiffupdate_ = sp.getBoolean("appdiffupdate_", true);
		try {
			String v = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
			softVersion_ = v == null ? "" : v;
		} catch (PackageManager.NameNotFoundException e) {
			softVersion_ = "";
		}
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		g.screenAllWidth_ = dm.widthPixels;
		g.screenAllHeight_ = dm.heightPixels;
		g.densityDpi = dm.densityDpi;
		// Landscape only when strictly wider; a square screen counts as portrait.
		g.isLandscape = dm.widthPixels > dm.heightPixels;
		// Status bar height comes from the system dimen resource, or 0 when that resource is
		// absent.
		int id = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
		g.taskBarHeight_ = id > 0 ? ctx.getResources().getDimensionPixelSize(id) : 0;
		// Cleared first so values from an earlier load do not survive when the permission is now
		// missing.
		g.imei_ = "";
		g.imsi_ = "";
		// Identifiers are read only with READ_PHONE_STATE granted; without it, or on
		// SecurityException, they stay empty.
		if (ctx.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				g.imei_ = nz(tm.getDeviceId());
				g.imsi_ = nz(tm.getSubscriberId());
			} catch (SecurityException e) {
				// 新系统不再向普通应用提供设备标识
			}
		}
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	/** 保存当前设置 */
	public void saveSetting() {
		// Assumes loadSetting has run; otherwise s and appContext_ are null.
		OaSetInfo s = oaSetInfo_;
		SharedPreferences.Editor e = appContext_.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		e.putString("mngIp_", s.mngIp_);
		e.putInt("mngPort_", s.mngPort_);
		e.putInt("mngSslPort_", s.mngSslPort_);
		e.putBoolean("isUseHttps_", s.isUseHttps_);
		e.putString("proxyip", s.proxyip);
		e.putInt("proxyport", s.proxyport);
		e.putBoolean("proxyenable", s.proxyenable);
		e.putString("saveCacheDays_", s.saveCacheDays_);
		e.putBoolean("isUsePush", s.isUsePush);
		e.putBoolean("isUsePushNightMode", s.isUsePushNightMode);
		e.putString("pushManner", s.pushManner.name());
		e.putBoolean("isUseOpenSwitch", s.isUseOpenSwitch);
		e.putBoolean("isUseCloseSwitch", s.isUseCloseSwitch);
		e.putString("openSwitchManner", s.openSwitchManner.name());
		e.putString("closeSwitchManner", s.closeSwitchManner.name());
		e.putBoolean("isOrientation_", s.isOrientation_);
		e.putString("language_", s.language_);
		e.putString("apn_", s.apn_);
		e.putBoolean("isNewServer_", s.isNewServer_);
		e.putString("imageCacheMode_", s.imageCacheMode_);
		// commit writes synchronously; its boolean result is ignored.
		e.commit();
	}

	/** 最小宽度不小于 600dp 为平板 */
	public String getDeviceType() {
		// Example: 600dp gives "pad", 599dp gives "phone".
		return appContext_.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? "pad" : "phone";
	}

	public String getDeviceDPI() {
		return String.valueOf(densityDpi);
	}

	public int getScreenWidth() {
		return screenAllWidth_;
	}

	/** 物理屏幕高度，含状态栏 */
	public int getRealScreenHeight() {
		// Read live from the display, unlike screenAllHeight_, which changes only in loadSetting
		// and setScreenHeight.
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) appContext_.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
		return dm.heightPixels;
	}

	public void setScreenHeight(int height) {
		screenAllHeight_ = height;
	}

	public String getPhoneModel() {
		return Build.MODEL.toLowerCase();
	}

	public String getBcsServerUrl() {
		return getMngServerUrl();
	}

	public String getMngServerUrl() {
		OaSetInfo s = oaSetInfo_;
		if (s.isUseHttps_)
			return "https://" + s.mngIp_ + ":" + s.mngSslPort_ + "/";
		return "http://" + s.mngIp_ + ":" + s.mngPort_ + "/";
	}
}
