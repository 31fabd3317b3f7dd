package com.welmerex.gaea.client.common;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;

import com.welmerex.gaea.client.manager.SrvManager;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 应用列表：1 已安装，2 未安装，3 待更新/同步。本地应用与服务器下发的应用由
 * SrvManager.getAllAppInfo 合并；列表变化时通知观察者。
 */
public class AppManager {

	private static AppManager instance_;

	private final DataSetObservable observable_ = new DataSetObservable();
	/** 桌面显示的本地应用；列表对象不变，刷新时更新内容 */
	private final ArrayList<AppDataInfo> installed_ = new ArrayList<AppDataInfo>();
	private final ArrayList<AppDataInfo> setuped_ = new ArrayList<AppDataInfo>();
	private final ArrayList<AppDataInfo> notSetup_ = new ArrayList<AppDataInfo>();
	private final ArrayList<AppDataInfo> update_ = new ArrayList<AppDataInfo>();
	/** 最近一次服务器下发的应用 */
	private final ArrayList<AppDataInfo> serverApps_ = new ArrayList<AppDataInfo>();

	public static synchronized AppManager getInstance() {
		if (instance_ == null)
			instance_ = new AppManager();
		return instance_;
	}

	public void addObserver(DataSetObserver observer) {
		observable_.registerObserver(observer);
	}

	public void removeObserver(DataSetObserver observer) {
		observable_.unregisterObserver(observer);
	}

	private ArrayList<AppDataInfo> list(int type) {
		switch (type) {
		case 1:
			return setuped_;
		case 2:
			return notSetup_;
		case 3:
			return update_;
		default:
			return new ArrayList<AppDataInfo>();
		}
	}

	public int size(int type) {
		return list(type).size();
	}

	public AppDataInfo get(int position, int type) {
		return list(type).get(position);
	}

	/** app 在该类列表中的位置，不在时为 -1 */
	public int get(AppDataInfo app, int type) {
		ArrayList<AppDataInfo> l = list(type);
		for (int i = 0; i < l.size(); i++) {
			if (l.get(i).appid_.equalsIgnoreCase(app.appid_))
				return i;
		}
		return -1;
	}

	public ArrayList<AppDataInfo> getInstalledWidgets() {
		return installed_;
	}

	/** 重新扫描本地应用 */
	public void searchInstalledWidget() {
		refresh();
	}

	/** 清空服务器应用，等待新的列表应答 */
	public void initServerWidget() {
		serverApps_.clear();
		refresh();
	}

	public void handlerSrvList(ArrayList<AppDataInfo> serverApps) {
		serverApps_.clear();
		for (AppDataInfo app : serverApps) {
			if (!app.appid_.equalsIgnoreCase(Global.homeappid_))
				serverApps_.add(app);
		}
		refresh();
	}

	/** 安装、卸载之后刷新 */
	public void updateAllWidget() {
		refresh();
	}

	public void addWidget(String appid, String serverVersion, Context context) {
		SrvManager.processSetupScript(appid, serverVersion);
	}

	public void removeWidget(String appid, String serverVersion, Context context) {
		// 应用目录以小写 appid 命名
		SrvManager.processUnloadScript(appid.toLowerCase(), serverVersion, context, null);
	}

	/**
	 * 读本地应用（演示模式只取演示应用，否则只取非演示应用），与服务器应用合并后按状态分入三个列表。
	 */
	private void refresh() {
		ArrayList<AppDataInfo> all = new ArrayList<AppDataInfo>();
		Utils.getAllAppDataInfo(all);
		boolean demo = Global.getGlobal().isDemo;
		for (Iterator<AppDataInfo> it = all.iterator(); it.hasNext();) {
			if (it.next().isDemo_ != demo)
				it.remove();
		}
		installed_.clear();
		installed_.addAll(all);
		SrvManager.getAllAppInfo(all, new ArrayList<AppDataInfo>(serverApps_));
		setuped_.clear();
		notSetup_.clear();
		update_.clear();
		for (AppDataInfo app : all) {
			if (app.setupStatus_ == AppDataInfo.SETUP_STATUS.SETUPED
					|| app.setupStatus_ == AppDataInfo.SETUP_STATUS.LOCALSETUPED)
				setuped_.add(app);
			else if (app.setupStatus_ == AppDataInfo.SETUP_STATUS.NOTSETUP)
				notSetup_.add(app);
			else
				update_.add(app);
		}
		observable_.notifyChanged();
	}
}
