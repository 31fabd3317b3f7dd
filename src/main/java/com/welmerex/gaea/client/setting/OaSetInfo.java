package com.welmerex.gaea.client.setting;

import com.welmerex.gaea.client.html.activity.SettingActivity.CloseSwitchManner;
import com.welmerex.gaea.client.html.activity.SettingActivity.OpenSwitchManner;
import com.welmerex.gaea.client.html.activity.SettingActivity.PushNotiManner;

/**
 * 客户端设置，由 Global.loadSetting 读入，Global.saveSetting 保存。
 */
public class OaSetInfo {
	/** 管理服务器地址，"" 表示未设置 */
	public String mngIp_ = "";
	public int mngPort_ = 8001;
	public int mngSslPort_ = 8443;
	public boolean isUseHttps_;
	public String proxyip = "";
	public int proxyport = 80;
	public boolean proxyenable;
	/** 图片缓存保留天数的显示文字，如 "3天" */
	public String saveCacheDays_ = "";
	public boolean isUsePush;
	public boolean isUsePushNightMode;
	public PushNotiManner pushManner = PushNotiManner.Ring;
	public boolean isUseOpenSwitch = true;
	public boolean isUseCloseSwitch = true;
	public OpenSwitchManner openSwitchManner = OpenSwitchManner.slideleft;
	public CloseSwitchManner closeSwitchManner = CloseSwitchManner.slideright;
	public boolean isOrientation_;
	/** "EN" 用英文模板 */
	public String language_ = "";
	public String apn_ = "";
	public boolean isNewServer_;
	/** "page" 页面级图片缓存，其他为窗口级 */
	public String imageCacheMode_ = "window";
}
