/*
 * Keeps the client's list of installable apps in step with the server, installs, updates and
 * removes those apps on disk, and builds the markup for the app-manager and app-info pages. A list
 * request goes out through processSrvMngList. Its reply, in processSrvMngListRsp, fills the shared
 * static lists localServices_ and serverServices_ and, if a page asked for it, redraws the page
 * through updateSrvMngList. processSetupScript sends an install request and records the id and
 * command in static fields. The reply goes to processGetServiceRsp, which unpacks the package on a
 * worker thread and reports back through setupAppProc. The removal paths delete the app folder,
 * its database and its messages, and post an UNINSTALLAPP request to the server.
 */
package com.welmerex.gaea.client.manager;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.core.event.AlertShowEvent;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj.CallBackEvent;
import com.welmerex.gaea.client.core.event.EventObj.NetStatus;
import com.welmerex.gaea.client.core.event.EventObj.ShowViewState;
import com.welmerex.gaea.client.core.event.ExecuteScriptEvent;
import com.welmerex.gaea.client.core.event.GaeaReqEvent;
import com.welmerex.gaea.client.core.event.GaeaRspEvent;
import com.welmerex.gaea.client.core.event.HttpRequestEvent;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.mng.DataBaseManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.html.activity.AppViewActivity;
import com.welmerex.gaea.client.html.activity.DeskTopActivity;
import com.welmerex.gaea.client.html.activity.WelcomActivity;
import com.welmerex.gaea.client.html.js.JSAppManager;
import com.welmerex.gaea.client.html.view.NetConnentView;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.AppDataInfo.SETUP_STATUS;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.LinkeHashMap;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.os.UIbase.AlertType;
import com.welmerex.gaea.client.os.net.Http.HttpMethod;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.setting.OaSetInfo;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CallBackManager;
import com.welmerex.xpush.manager.Services;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.mozilla.javascript.Function;

public class SrvManager {

	/**
	 * Log tag; setupService uses it when the downloaded archive cannot be deleted.
	 */
	public final static String tag="SrvManager";
	/**
	 * Outcome of the last setup request. setupAppProc uses it to pick the alert text when no
	 * script callback is registered.
	 */
	public enum REQ_COMMAND{CMD_SETUP,CMD_UPDATE,CMD_REMOVE,CMD_SETUPFAILED};
	
	public static boolean isJsRemoveAppShowProgress;	
	// script接口回调
	public static boolean isGetAppsSuccess_;
	public static boolean isSetupAppSuccess_;
	/**
	 * Set by the static three-argument removeService: false on entry, then the result of deleting
	 * the folder.
	 */
	public static boolean isRemoveAppSuccess_;
	public static Function jsOnGetAppsCallBack_;
	public static Function jsOnSetupAppCallBack_;
	/**
	 * Stored by the static three-argument removeService on every call, replacing any earlier
	 * callback.
	 */
	public static Function jsOnRemoveAppCallBack_;
	public static boolean isJsSetupAppShowProgress;
	public static boolean isJsGetAppsShowProgress;
	
	/**
	 * Shared removal result. The worker thread in processUnloadScript writes it, and
	 * processUnloadScript returns it.
	 */
	private static boolean res = false;
	
	/**
	 * Context saved by processSrvMngList. processSrvMngListRsp later uses it to build AppDataInfo
	 * entries and to redraw the list page.
	 */
	public static Context context_;
	/**
	 * Non-null only between a list request and its reply. The reply handler clears it, then
	 * redraws the page once.
	 */
	public static ExecuteScriptEvent listRequest_; // 页面的 script:srvmng.list，应答后打开应用管理页
	/**
	 * Id of the app being installed or updated. processSetupScript sets it, processGetServiceRsp
	 * copies it, and setupAppProc reads it and then resets it to an empty string. Any read after
	 * that sees "".
	 */
	public static String reqSrvId_;
	/**
	 * processSetupScript sets this to CMD_UPDATE or CMD_SETUP. setupAppProc overwrites it with
	 * CMD_SETUPFAILED when unpacking fails.
	 */
	public static REQ_COMMAND reqCommand_; // 当前执行的命令执行状态
	/**
	 * Script-side listener for install and remove results. It is used only while CallBackManager
	 * still reports it as existing. processGetServiceRsp also casts it to JSAppManager, so any
	 * listener set here must be of that type.
	 */
	public com.welmerex.gaea.client.core.event.Module pCallBack_; // 回调的实例
	
	public boolean isAppdiffupdate_ = false; // 差量更新

	/**
	 * Shared by every instance and by the static methods. compareLocalAppAndSeverApp and
	 * getLocalAppAndSeverApp replace it with a newly sorted list, so don't keep references to an
	 * older list across those calls.
	 */
	public static ArrayList<AppDataInfo> localServices_ = null;  //客户端本地获取的应用
	/**
	 * Filled only by processSrvMngListRsp. Each entry has its version in serversion_ and an empty
	 * version_.
	 */
	public static ArrayList<AppDataInfo> serverServices_ = null; //服务器下发的应用
	public String command_;
	
	public String removeAppId_ ;
	
	/**
	 * Creates the two static lists the first time any instance is built. Static methods such as
	 * updateSrvMngList and getAllAppSize call size() on them, so an instance must exist before
	 * they run.
	 */
	public SrvManager() {
				
		if( localServices_ == null ){
			localServices_ = new ArrayList<AppDataInfo>();
		}
		if( serverServices_ == null ){
			serverServices_ = new ArrayList<AppDataInfo>();
		}
		
	}
	
	
	/**
	 * Copies the size text and size value from each server entry onto the local entry with the
	 * same appid, ignoring case. The break means only the first matching server entry is used.
	 * Local apps with no server match keep their old size fields.
	 */
	public static void getAllAppSize(){
		if(localServices_!=null){
			for ( int i = 0; i < localServices_.size(); i++) {
				AppDataInfo localAppDataInfo = localServices_.get(i);
				for (int j = 0; j < serverServices_.size(); j++) {
					AppDataInfo serverAppDataInfo = serverServices_.get(j);				
					if (serverAppDataInfo != null 
							&& localAppDataInfo != null 
							&& localAppDataInfo.appid_
							.equalsIgnoreCase(serverAppDataInfo.appid_)) {
						localAppDataInfo.appSizeDescription_ = serverAppDataInfo
								.appSizeDescription_;
						localAppDataInfo.appSize_ = serverAppDataInfo.appSize_;
						break;
					}
				}
			}	
		}
		
	}
	
	//发送"应用管理"列表查询消息给服务器
	public static void processSrvMngList(ExecuteScriptEvent request,Context context ){
		
		// The management address and port come from the current settings. In demo mode they are
		// not checked, so the request goes out even when both are empty.
		OaSetInfo oaset = Global.getOaSetInfo();
		String ip = oaset.mngIp_;
		int port = oaset.mngPort_;
		
		// Example: ip "" or port 0 outside demo mode shows an info alert. Its next action,
		// script:gosetting, sends the user to settings, and no request is sent.
		if ( !Global.getGlobal().isDemo && ( ( ip.length() <= 0 ) || (port <=0) ) ){
			String info = ResMng.getResString("res_msg_setipport");
			String msg = ResMng.getResString("res_msg_tip");
			String nextAction = "script:gosetting";
			
			AlertShowEvent event = new AlertShowEvent(AlertType.ALERT_INFO, msg, info, nextAction, "", null);
			EventManager.getInstance().getModule(0).aSend(0, event, context);
		}
		else{
			WinManagerModule wmm = (WinManagerModule)EventManager.getInstance().getModule(0);
			// Closes the initialization map only when it is still open and the main context is not
			// the welcome screen.
			if (!wmm.isCloseInitializationMap() && 
					!(GaeaMain.context_ instanceof WelcomActivity)) {
				wmm.closeInitializationMap();
			}
			
			GaeaReqEvent event = new GaeaReqEvent("home_exmobi@welmerex",5);
		
			if ( event.hashMap_ == null ) {
				event.hashMap_ = new LinkeHashMap();
			}
			// Sets the request's "action" field to "1"; processSetupScript uses "2" in the same
			// field.
			event.hashMap_.put("action","1");
			// The page request and context are stored before the event is queued, so the reply
			// handler can find them even if the reply comes back at once.
			listRequest_ = request;
			context_ = context;
	
			EventManager.getInstance().getModule(2).aSend(3, event,context);
		}
	}
	
	
	/**
	 * 对比本地应用和服务器端的应用,主要是条目更新和顺序定位
	 */
	public static String compareLocalAppAndSeverApp(Context context) {
		// First pass, server to local: for each server app, every local entry with the same appid
		// (ignoring case) is stamped with a status and the server version. There is no break, so
		// duplicate local entries for one appid are all updated. A positive compareVersion result
		// gives NEEDUPDATE, a negative one HIGHVERSION, and zero SETUPED.
		for ( int i = 0; i < serverServices_.size(); i++ ){
			AppDataInfo serverService = serverServices_.get(i);		
			boolean isAppExist = false;	
			for( int j = 0 ;j < localServices_.size(); j++){
				AppDataInfo localService = localServices_.get(j);
				if(localService!=null){
					//匹配appid
					if( serverService.appid_.equalsIgnoreCase(localService.appid_) ){
						isAppExist = true;				
						int ret = Utils.compareVersion(serverService.serversion_, localService.version_);
						if ( ret > 0 ){
							localService.setupStatus_ = SETUP_STATUS.NEEDUPDATE;
							localService.serversion_ = serverService.serversion_;
						}
						else if( ret < 0 )
						{
							localService.setupStatus_ = SETUP_STATUS.HIGHVERSION;
							localService.serversion_ = serverService.serversion_;
						}
						else{
							localService.setupStatus_ = SETUP_STATUS.SETUPED;
							localService.serversion_ = serverService.serversion_;
						}
					}
				}
			
			}
			
			//未安装应用
			if ( isAppExist == false ){				
				// A server app with no local match is added to the local list as the same object.
				// It keeps whatever status Utils.getAppDataInfo gave it.
				localServices_.add(serverService);
			}
			
		}
				
		//本地应用没有服务器端应用
		for(int i = 0 ;i < localServices_.size(); i++){
			AppDataInfo localService = localServices_.get(i);
			boolean isAppExist = false;
			for(int j = 0 ;j < serverServices_.size();j++){
				AppDataInfo serverService = serverServices_.get(j);
				//匹配appid
				if(localService!=null)
				{
					if( serverService.appid_.equalsIgnoreCase(localService.appid_) ){
						isAppExist = true;
						break;
					}
				}
				
			}	
			
			if ( ( isAppExist == false ) && ( localService != null ) ){
				localService.setupStatus_ = SETUP_STATUS.LOCALSETUPED;
				localService.serversion_ = "";
			}
		}
		
		
		
					
		// Rebuilds the list grouped by status in the order SETUPED, LOCALSETUPED, HIGHVERSION,
		// NEEDUPDATE, NOTSETUP, keeping the original order inside each group. Example:
		// [A:NEEDUPDATE, B:SETUPED, C:NOTSETUP, D:LOCALSETUPED] becomes [B, D, A, C]. Null
		// entries, and entries with any other status, are dropped.
		ArrayList<AppDataInfo> tempAppList = new ArrayList<AppDataInfo>();
		
		for( int i = 0; i < localServices_.size(); i++)
		{
			AppDataInfo appInfo = localServices_.get(i);
			if ( ( appInfo != null ) && ( appInfo.setupStatus_ == SETUP_STATUS.SETUPED ) )
			{
				tempAppList.add(appInfo);
			}		
		}
		

		for( int i = 0; i < localServices_.size(); i++ )
		{
			AppDataInfo appInfo = localServices_.get(i);
			if ( ( appInfo != null ) && ( appInfo.setupStatus_ == SETUP_STATUS.LOCALSETUPED ) )
			{
				tempAppList.add(appInfo);
			}		
		}
		

		for( int i = 0; i < localServices_.size(); i++ )
		{
			AppDataInfo appInfo = localServices_.get(i);
			if ( ( appInfo != null ) && ( appInfo.setupStatus_ == SETUP_STATUS.HIGHVERSION ) )
			{
				tempAppList.add(appInfo);
			}		
		}

		for( int i = 0; i < localServices_.size(); i++ )
		{
			AppDataInfo appInfo = localServices_.get(i);
			if ( ( appInfo != null ) && ( appInfo.setupStatus_ == SETUP_STATUS.NEEDUPDATE ) )
			{
				tempAppList.add(appInfo);
			}
		}


		for( int i = 0; i < localServices_.size(); i++ )
		{
			AppDataInfo appInfo = localServices_.get(i);
			if ( ( appInfo != null ) && ( appInfo.setupStatus_ == SETUP_STATUS.NOTSETUP ) )
			{
				tempAppList.add(appInfo);
			}		
		}
		
		localServices_ = tempAppList;
		
		// Margin and pop-menu height are converted from dip to pixels, so the menu has the same
		// physical size on every screen density.
		int popMenuMargin = Utils.changeDipToPx(5);
		int popMenuHeight = Utils.changeDipToPx(55);

		StringBuffer srvXml = new StringBuffer();
		
		srvXml.append("<body ");
		
		srvXml.append("style=\"background-image:url(sys:res\\img\\center_desktopview.png);margin:0\">");
		
		for( int i = 0;i < localServices_.size() ; i++ )
		{
			AppDataInfo appInfo = localServices_.get(i);
			// If the icon file is missing or empty, the entry's icon_ is replaced with a built-in
			// image. This changes the shared AppDataInfo object, not just the markup.
			File iconFile = new File( appInfo.icon_ );
			if ( ( iconFile.exists() == false ) || ( iconFile.length() <= 0)  )
			{
				appInfo.icon_ = "sys:res\\img\\default_desktopview.png";
			}

			
			iconFile = new File( appInfo.selecticon_ );
			if ( ( iconFile.exists() == false ) || ( iconFile.length() <= 0)  )
			{
				appInfo.selecticon_ = "sys:res\\img\\default_s_desktopview.png";
			}
		
			
			// The item's index in the sorted list is its id. popMenu(index) in the item's href
			// opens the hidden div with the same id.
			String id = String.valueOf(i);

			srvXml.append("<appitem appid=\"" + appInfo.appid_ + "\" ");
			srvXml.append( "href=\"javascript:popMenu(\'" + id + "\');\" "+"/>\r\n" );
			
			srvXml.append("<div name=\"popmenu\" ");
			srvXml.append("style=\"");
			srvXml.append("background-image:url(sys:res\\img\\popbg_applistview.png);");
			srvXml.append("display:none;");
			srvXml.append("text-valign:middle;");
			srvXml.append("height:" + popMenuHeight + "\" ");
			srvXml.append("id=\"" + id + "\" >\r\n" );

			// Each status gives three equal columns: a main action, remove, and info. NOTSETUP
			// shows setup with a remove image that has no href. NEEDUPDATE and HIGHVERSION run
			// srvmng.setup again, with the app id and server version joined by the literal shown.
			if ( appInfo.setupStatus_ == SETUP_STATUS.NOTSETUP )
			{
				
				srvXml.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				srvXml.append("margin:" + popMenuMargin +" 0 0 0" );
				srvXml.append("\">\r\n");
				
				srvXml.append("<img src=\"sys:res\\img\\setup_applistview.png\" style=\"width:80%\" ");
				// The setup link carries both the appid and the server version, so the script
				// handler can send the version processSetupScript expects.
				srvXml.append( "href=\"script:srvmng.setup?id=" + appInfo.appid_+".@%#*"+appInfo.serversion_+ "\" ");
				srvXml.append("/>");
				srvXml.append("</div>");
				
				
				srvXml.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				srvXml.append("margin:" + popMenuMargin +" 0 0 0"  );
				srvXml.append("\">\r\n");
				
				srvXml.append("<img src=\"sys:res\\img\\remove_d_applistview.png\" style=\"width:80%\" ");
				srvXml.append("/>");
				srvXml.append("</div>");
				
				
				srvXml.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				srvXml.append("margin:" + popMenuMargin +" 0 0 0");
				srvXml.append("\">\r\n");
				
				srvXml.append("<img src=\"sys:res\\img\\info_applistview.png\"  style=\"width:80%\" ");
				srvXml.append( "href=\"script:srvmng.open?id=" + appInfo.appid_ + "\" ");
				srvXml.append("/>");
				srvXml.append("</div>");
				
			}
			else if ( appInfo.setupStatus_ == SETUP_STATUS.NEEDUPDATE )
			{
				

				srvXml.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				srvXml.append("margin:" + popMenuMargin +" 0 0 0" );
				srvXml.append("\">\r\n");
				

				srvXml.append("<img src=\"sys:res\\img\\undate_applistview.png\" style=\"width:80%\" ");
				srvXml.append( "href=\"script:srvmng.setup?id=" + appInfo.appid_ +".@%#*"+appInfo.serversion_+ "\" ");
				srvXml.append("/>");
				srvXml.append("</div>");


				srvXml.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				srvXml.append("margin:" + popMenuMargin +" 0 0 0" );
				srvXml.append("\">\r\n");
				
				srvXml.append("<img src=\"sys:res\\img\\remove_applistview.png\" style=\"width:80%\" ");
				srvXml.append( "href=\"script:srvmng.remove?id=" + appInfo.appid_ + "\" ");
				srvXml.append("/>");
				srvXml.append("</div>");
				
				
				srvXml.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				srvXml.append("margin:" + popMenuMargin +" 0 0 0" );
				srvXml.append("\">\r\n");
				
				srvXml.append("<img src=\"sys:res\\img\\info_applistview.png\"  style=\"width:80%\" ");
				srvXml.append( "href=\"script:srvmng.open?id=" + appInfo.appid_ + "\" ");
				srvXml.append("/>");
				srvXml.append("</div>");
				
			}
			else if ( appInfo.setupStatus_ == SETUP_STATUS.HIGHVERSION )
			{
				

				srvXml.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				srvXml.append("margin:" + popMenuMargin +" 0 0 0" );
				srvXml.append("\">\r\n");
				

				srvXml.append("<img src=\"sys:res\\img\\sync_applistview.png\" style=\"width:80%\" ");
				srvXml.append( "href=\"script:srvmng.setup?id=" + appInfo.appid_ +".@%#*"+appInfo.serversion_+ "\" ");
				srvXml.append("/>");
				srvXml.append("</div>");


				srvXml.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				srvXml.append("margin:" + popMenuMargin +" 0 0 0" );
				srvXml.append("\">\r\n");
				
				srvXml.append("<img src=\"sys:res\\img\\remove_applistview.png\" style=\"width:80%\" ");
				srvXml.append( "href=\"script:srvmng.remove?id=" + appInfo.appid_ + "\" ");
				srvXml.append("/>");
				srvXml.append("</div>");
				
				
				srvXml.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				srvXml.append("margin:" + popMenuMargin +" 0 0 0" );
				srvXml.append("\">\r\n");
				
				srvXml.append("<img src=\"sys:res\\img\\info_applistview.png\"  style=\"width:80%\" ");
				srvXml.append( "href=\"script:srvmng.open?id=" + appInfo.appid_ + "\" ");
				srvXml.append("/>");
				srvXml.append("</div>");
			}
			else if ( ( appInfo.setupStatus_ == SETUP_STATUS.LOCALSETUPED ) || ( appInfo.setupStatus_ == SETUP_STATUS.SETUPED ) )
			{
				

				srvXml.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				srvXml.append("margin:" + popMenuMargin +" 0 0 0" );
				srvXml.append("\">\r\n");

				
				srvXml.append("<img src=\"sys:res\\img\\setuped_applistview.png\" style=\"width:80%\" ");
				srvXml.append("/>");
				srvXml.append("</div>");

				srvXml.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				srvXml.append("margin:" + popMenuMargin +" 0 0 0" );
				srvXml.append("\">\r\n");
				
				srvXml.append("<img src=\"sys:res\\img\\remove_applistview.png\" style=\"width:80%\" ");
				srvXml.append( "href=\"script:srvmng.remove?id=" + appInfo.appid_ + "\" ");
				srvXml.append("/>");
				srvXml.append("</div>");
				
				
				srvXml.append("<div style=\"width:33%;text-align:center;vertical-align:middle;");
				srvXml.append("margin:" + popMenuMargin +" 0 0 0" );
				srvXml.append("\">\r\n");
				
				srvXml.append("<img src=\"sys:res\\img\\info_applistview.png\"  style=\"width:80%\" ");
				srvXml.append( "href=\"script:srvmng.open?id=" + appInfo.appid_ + "\" ");
				srvXml.append("/>");
				srvXml.append("</div>");
			}
			

			srvXml.append("</div>\r\n");		
					
		}	
		
		srvXml.append("</body>\r\n");
		
		return srvXml.toString();

	}
	
	/**
	 * 获取本地应用和服务器端的应用,主要是条目更新和顺序定位
	 */
	public ArrayList<AppDataInfo> getLocalAppAndSeverApp(Context context) {
		// Runs the same merge and status sort as compareLocalAppAndSeverApp, but returns the
		// sorted list instead of building markup. Read that method's notes on the status rules and
		// group order.
		for ( int i = 0; i < serverServices_.size(); i++ ){
			AppDataInfo serverService = serverServices_.get(i);		
			boolean isAppExist = false;	
			for( int j = 0 ;j < localServices_.size(); j++){
				AppDataInfo localService = localServices_.get(j);
				if(localService!=null){
					//匹配appid
					if( serverService.appid_.equalsIgnoreCase(localService.appid_) ){
						isAppExist = true;				
						int ret = Utils.compareVersion(serverService.serversion_, localService.version_);
						if ( ret > 0 ){
							localService.setupStatus_ = SETUP_STATUS.NEEDUPDATE;
							localService.serversion_ = serverService.serversion_;
						}
						else if( ret < 0 )
						{
							localService.setupStatus_ = SETUP_STATUS.HIGHVERSION;
							localService.serversion_ = serverService.serversion_;
						}
						else{
							localService.setupStatus_ = SETUP_STATUS.SETUPED;
							localService.serversion_ = serverService.serversion_;
						}
					}
				}
			
			}
			
			//未安装应用
			if ( isAppExist == false ){				
				localServices_.add(serverService);
			}
			
		}
				
		//本地应用没有服务器端应用
		for(int i = 0 ;i < localServices_.size(); i++){
			AppDataInfo localService = localServices_.get(i);
			boolean isAppExist = false;
			for(int j = 0 ;j < serverServices_.size();j++){
				AppDataInfo serverService = serverServices_.get(j);
				//匹配appid
				if(localService!=null)
				{
					if( serverService.appid_.equalsIgnoreCase(localService.appid_) ){
						isAppExist = true;
						break;
					}
				}
				
			}	
			
			if ( ( isAppExist == false ) && ( localService != null ) ){
				localService.setupStatus_ = SETUP_STATUS.LOCALSETUPED;
				localService.serversion_ = "";
			}
		}							
		
		
		ArrayList<AppDataInfo> tempAppList = new ArrayList<AppDataInfo>();
		
		for( int i = 0; i < localServices_.size(); i++)
		{
			AppDataInfo appInfo = localServices_.get(i);
			if ( ( appInfo != null ) && ( appInfo.setupStatus_ == SETUP_STATUS.SETUPED ) )
			{
				tempAppList.add(appInfo);
			}		
		}
		

		for( int i = 0; i < localServices_.size(); i++ )
		{
			AppDataInfo appInfo = localServices_.get(i);
			if ( ( appInfo != null ) && ( appInfo.setupStatus_ == SETUP_STATUS.LOCALSETUPED ) )
			{
				tempAppList.add(appInfo);
			}		
		}
		

		for( int i = 0; i < localServices_.size(); i++ )
		{
			AppDataInfo appInfo = localServices_.get(i);
			if ( ( appInfo != null ) && ( appInfo.setupStatus_ == SETUP_STATUS.HIGHVERSION ) )
			{
				tempAppList.add(appInfo);
			}		
		}

		for( int i = 0; i < localServices_.size(); i++ )
		{
			AppDataInfo appInfo = localServices_.get(i);
			if ( ( appInfo != null ) && ( appInfo.setupStatus_ == SETUP_STATUS.NEEDUPDATE ) )
			{
				tempAppList.add(appInfo);
			}
		}


		for( int i = 0; i < localServices_.size(); i++ )
		{
			AppDataInfo appInfo = localServices_.get(i);
			if ( ( appInfo != null ) && ( appInfo.setupStatus_ == SETUP_STATUS.NOTSETUP ) )
			{
				tempAppList.add(appInfo);
			}		
		}
		
		// The sorted list replaces the shared static list, which is also returned. The caller and
		// the static field hold the same object.
		localServices_ = tempAppList;
		return localServices_;
	}
	
	
	//获取到服务器发送的应用列表成功后的处理函数
	public void processSrvMngListRsp(GaeaRspEvent response){
		
		// Both lists are cleared and local apps are reloaded from disk before parsing. The merge
		// that follows therefore always starts from current local state.
		localServices_.clear();
		serverServices_.clear();
		Utils.getAllAppDataInfo(localServices_);
		boolean isError = false;
		
		DomElement root = null;
		
		if ( response.body_ != null ){
			String htmlBody =  new String( response.body_ );
			root = DomParser.parseXmlText(htmlBody);
		}

		
		if( root != null ){
			String name = root.getName();
			
			// A root named "fault" or "html" marks an error reply. Its app nodes are then
			// discarded, so serverServices_ stays empty, but the sizing, closing and refresh steps
			// below still run.
			if ( "fault".equalsIgnoreCase(name) 
					|| "html".equalsIgnoreCase(name) ){
				isError = true;
			}
			
			ArrayList<DomElement> list = root.selectChildNodes("app");
			
			// With no app node list, the method returns here. The progress view is not closed and
			// a pending page request is not redrawn.
			if ( list == null ){
				return ;
			}
			
			if ( isError ) {
				list.clear();
			}
			
			for(int i =0; i < list.size(); i++){
				DomElement appNode = list.get(i);
				if( appNode!= null ){
					
					//服务器下发的应用信息
					AppDataInfo serverAppDataInfo  = Utils.getAppDataInfo(appNode,context_);
					
					// The version in the server's reply is moved into serversion_ and version_ is
					// blanked. Later comparisons then treat it only as the server side.
					serverAppDataInfo.serversion_ = serverAppDataInfo.version_;
					serverAppDataInfo.version_ = "";
					
					serverAppDataInfo.appSizeDescription_ = appNode.getAttribute("size");
					if(Global.getGlobal().isDemo){
						serverAppDataInfo.isDemo_=true;
					}
					// Nodes with an empty appid are not added to the server list.
					if(serverAppDataInfo.appid_.length() > 0){
						serverServices_.add(serverAppDataInfo);
					}
				}
			
			}
	
		}
		getAllAppSize();
		AppManager.getInstance().handlerSrvList(serverServices_);
		
		WinManagerModule wmg = ((WinManagerModule)EventManager.getInstance().getModule(0));
		if (wmg.ncView_ != null) {
			wmg.ncView_.close();
		}
		// listRequest_ is cleared before updateSrvMngList runs, so a later list reply does not
		// open the page again unless another page request is made.
		if (listRequest_ != null) {
			listRequest_ = null;
			updateSrvMngList(context_);
		}

	}
	
	/* script接口调用
	 * 发送应用安装消息给服务器
	 */
	public static void processSetupScript(String srvId, String version){
		GaeaReqEvent event = new GaeaReqEvent("home_exmobi@welmerex",5);
		if ( event.hashMap_ == null ) {
			event.hashMap_ = new LinkeHashMap();
		}
		// The presence of the app's config.xml decides the command. An existing install is
		// recorded as CMD_UPDATE, anything else as CMD_SETUP.
		reqCommand_ = new File(Utils.getAppIdFilePath(srvId, "config.xml")).exists() ? REQ_COMMAND.CMD_UPDATE : REQ_COMMAND.CMD_SETUP;
		
		event.hashMap_.put("action","2");
		event.hashMap_.put("appid",srvId);
		event.hashMap_.put("version",version);
		reqSrvId_ = srvId;
		
		// When the diff-update switch is on, gettype "1" asks for a delta package and gives the
		// local MANIFEST.data path. Without that file it asks for a full package with "0". When
		// the switch is off, no gettype entry is added.
		if(Global.getGlobal().appdiffupdate_){//差量更新功能开关
			String path = Utils.getAppIdFilePath(srvId,"MANIFEST.data");
			File fi = new File(path);
			if(fi.exists()){
				//差量
				event.hashMap_.put("gettype","1");
				event.hashMap_.put("manifes.data.path",path);
			}else{
				//全量
				event.hashMap_.put("gettype","0");
			}
		}
		

		EventManager.getInstance().getModule(2).aSend(3, event,GaeaMain.getContext());
	}
	
	/* script接口调用
	 * 删除本地应用目录
	 */
	public boolean processRemoveScript(String srvId){
		// The id is lowercased before deletion. The app folders are therefore looked up by
		// lowercase name here.
		return removeService(srvId.toLowerCase() );
	}

	//根据appid删除对应的应用
	public boolean removeService(String srvId) {
		// Deletes apps/<srvId> under the system file root and returns deleteFolder's result. The
		// id is used as given, with no case change.
		String path = Utils.getSysFilePath("apps", srvId);

		File appsFile = new File(path);
		return FileUtils.deleteFolder(appsFile);
	}

	
	//根据服务器返回的appinfo.dat进行更新
	public boolean setupService(String srvId, String errInfo){
		int ret;
		
		// This local res is separate from the static field of the same name.
		boolean res = false;
		String appidPath = Utils.getSysFilePath( "apps", srvId );
		
		String appFile = Utils.getSysFilePath( "tmp", "appinfo.dat" );
		
		// Unpacks the downloaded tmp/appinfo.dat into the app's folder. A nonzero return code
		// counts as failure, and the archive is then left in place.
		ret = FileUtils.unZipFile( appFile, appidPath + "/" );

		if( ret != 0 ) {
			res = false;
		}else{
			res = true;
			File fi = new File(appFile);
			// After a successful unpack the archive is deleted. If that deletion fails, the
			// failure is only logged, and the method still returns true.
			if (fi.exists() == true && !fi.delete()) {
				Log.e(tag, "setupService(): Can NOT delete file = " + appFile);
			}
		}

		return res;
	}
	
	//查看当前app信息
	public void handleOpenAppInfo(String appid){
		if( appid == null ) {
			return;
		}

		// The local list is reloaded and merged against the serverServices_ left by the last list
		// reply, so the status shown reflects that reply. Nothing happens for a null or empty
		// appid.
		if(appid.length() > 0) {
			localServices_.clear();
			Utils.getAllAppDataInfo(localServices_);
			getAllAppSize();
			getLocalAppAndSeverApp(GaeaMain.getContext());
			for( int i = 0;i < localServices_.size() ;i++ ){
				AppDataInfo appInfo = localServices_.get(i);
				// The appid match ignores case. A page is opened for every entry that matches.
				if( appInfo != null && ( appInfo.appid_.equalsIgnoreCase(appid)) ){
				
					HashMap<String,String> data = new HashMap<String,String>();
					
					StringBuffer srvXml = new StringBuffer();
					int infoTopMargin = 0;
					int infoLeftMargin = 10;
					int centerimgHeight = Utils.changeDipToPx(50);
					int textHeight = Utils.changeDipToPx(25);
					srvXml.append( "<body style=\"background-image:url(sys:res\\img\\desktopview\\center_desktopview.png)\">" );
					
					srvXml.append( "<div style=\"text-align:center\" >\r\n");
					
					srvXml.append("<div style=\"background-image:url(sys:res\\img\\applistview\\appinfobgheader_applistview.png);");
					srvXml.append("width:90%;height:10\" />");
			
					
					srvXml.append("<div style=\"background-image:url(sys:res\\img\\applistview\\appinfobg_applistview.png);");
					srvXml.append("width:90%;");
					srvXml.append("\" >\r\n");
					


					File fi = new File( appInfo.centerImage_ );
					// The center image falls back to a built-in one when its path is empty, the
					// file does not exist or the file is empty. As with icons, the shared entry is
					// changed.
					if ( ( fi.exists() == false ) || ( appInfo.centerImage_.length() <= 0) || ( fi.length() <= 0) ){
						appInfo.centerImage_ = "sys:res\\img\\defaultmain_desktopview.png";
					}

					srvXml.append( "<div style=\"width:90%;" );
					srvXml.append( "margin:" + infoTopMargin + " 0 0 " + infoLeftMargin + "; " );
					srvXml.append("\">\r\n");
					
					//应用中心界面大图标示
					srvXml.append( "<img src=\"" + appInfo.centerImage_ + "\" ");
					srvXml.append(  "style=\"");
					srvXml.append(  "width:80%;");
					srvXml.append( "height:" + centerimgHeight + "\" />\r\n" );
					srvXml.append( "</div>\r\n" );
					
					StringBuffer tempstr = new StringBuffer();
					tempstr.append(appInfo.date_).append("  ").append(appInfo.version_);
					
					srvXml.append( "<div style=\"width:90%;" );
					srvXml.append( "margin:" + infoTopMargin + " 0 0 " + infoLeftMargin + "; " );
					srvXml.append("\">\r\n");
					
					
					srvXml.append( "<div style=\"width:100%;" );
					srvXml.append( "height:" + textHeight );
					srvXml.append("\">\r\n");
					
					
					tempstr.delete( 0, tempstr.length() );
					tempstr.append( ResMng.getResString( "res_msg_appid" ) ) .append( ":" )
					.append( appInfo.appid_ );
					
                      
					srvXml.append( "<font style=\"color:#595959;margin:4 0 0 0;font-size:1em\">" )
					.append( tempstr )
					.append( "</font>\r\n" );
					srvXml.append( "</div>\r\n" );

					// The client-version, server-version and size rows are added only when their
					// strings are non-empty. A server-only app, whose version_ is blank, shows no
					// client-version row.
					if( appInfo.version_ != null && appInfo.version_.length() > 0 ){

						tempstr.delete( 0, tempstr.length() );
						tempstr.append( ResMng.getResString( "res_msg_versionclient" ) ) .append( ":" )
						.append( appInfo.version_ );
						
						srvXml.append( "<div style=\"width:100%;" );
						srvXml.append( "height:" + textHeight );
						srvXml.append("\">\r\n");
						
						srvXml.append( "<font style=\"color:#595959;margin:4 0 0 0;font-size:1em\">" )
						.append( tempstr )
						.append( "</font>\r\n" );
						srvXml.append( "</div>\r\n" );
					}

					if( appInfo.serversion_ != null && appInfo.serversion_.length() > 0 ){
						tempstr.delete( 0, tempstr.length() );
						tempstr.append( ResMng.getResString( "res_msg_versionserver" ) ) .append( ":" )
						.append( appInfo.serversion_ );
						
						srvXml.append( "<div style=\"width:100%;" );
						srvXml.append( "height:" + textHeight );
						srvXml.append("\">\r\n");
						srvXml.append( "<font style=\"color:#595959;margin:4 0 0 0;font-size:1em\">" )
						.append( tempstr )
						.append( "</font>\r\n" );
						srvXml.append( "</div>\r\n" );
					}

				   if( appInfo.appSizeDescription_ != null && appInfo.appSizeDescription_.length() > 0 ){
						tempstr.delete( 0, tempstr.length() );
						
						tempstr.append( ResMng.getResString( "res_msg_size" ) ) .append( ":" )
						.append( appInfo.appSizeDescription_ );
						
						srvXml.append( "<div style=\"width:100%;" );
						srvXml.append( "height:" + textHeight );
						srvXml.append("\">\r\n");
						
						srvXml.append( "<font style=\"color:#595959;margin:4 0 0 0;font-size:1em\">" )
						.append( tempstr )
						.append( "</font>\r\n" );
						srvXml.append( "</div>\r\n" );
					 
					}
					tempstr.delete( 0, tempstr.length() );
					
					// The status label comes from setupStatus_. For a status other than the five
					// listed, the label text is added with an empty value.
					tempstr.append( ResMng.getResString( "res_msg_status" ) ) .append( ":" );
					
					if( appInfo.setupStatus_ == SETUP_STATUS.SETUPED )
					{
						tempstr.append( ResMng.getResString("res_msg_setuped" )  );
					}
					else if( appInfo.setupStatus_ == SETUP_STATUS.NOTSETUP )
					{
						tempstr.append( ResMng.getResString("res_msg_notsetup" )  );
					}
					else if( appInfo.setupStatus_ == SETUP_STATUS.NEEDUPDATE )
					{
						tempstr.append( ResMng.getResString("res_inter_needupdate" ) );
					}
					else if( appInfo.setupStatus_ == SETUP_STATUS.LOCALSETUPED )
					{
						tempstr.append(ResMng.getResString("res_msg_localsetup" ) );
					}
					else if( appInfo.setupStatus_ == SETUP_STATUS.HIGHVERSION )
					{
						tempstr.append( ResMng.getResString("res_msg_hightversion" ));
					}	
					srvXml.append( "<div style=\"width:100%;" );
					srvXml.append( "height:" + textHeight );
					srvXml.append("\">\r\n");
					
					srvXml.append( "<font style=\"color:#595959;margin:4 0 0 0;font-size:1em\">" )
					.append( tempstr )
					.append( "</font>\r\n" );
					srvXml.append( "</div>\r\n" );
					
					//应用描述信息
					tempstr.delete( 0, tempstr.length() );
					tempstr.append(appInfo.description_);
					srvXml.append( "<div style=\"width:100%;" );
					srvXml.append("\">\r\n");

					srvXml.append( "<font style=\"color:#595959;margin:4 0 0 0;font-size:1em\">" )
					.append( tempstr )
					.append( "</font>\r\n" );					
					srvXml.append( "</div>\r\n" );	
					
									
					srvXml.append( "</div>\r\n" );
					
					srvXml.append("<div style=\"width:90%;" );
					srvXml.append("margin:" + infoTopMargin + " 0 0 " + infoLeftMargin +"; ");
					srvXml.append("\">\r\n");
		
					// The action buttons follow the status. A single action (remove, or setup)
					// gets a centered image at 40% width. NEEDUPDATE and HIGHVERSION get two
					// half-width columns: setup with the server version, and remove.
					if( appInfo.setupStatus_ == SETUP_STATUS.SETUPED ){
							
						srvXml.append("<div style=\"width:100%;text-align:center\" >");
						
							
						srvXml.append("<img src=\"sys:res\\img\\applistview\\remove_applistview.png\" style=\"width:40%\" ");
						srvXml.append( "href=\"script:srvmng.remove?id=" + appInfo.appid_ + "\" ");
						srvXml.append("/>");
							
							
						srvXml.append("</div>");

					}
					else if( appInfo.setupStatus_ == SETUP_STATUS.NOTSETUP )
					{
							
						srvXml.append("<div style=\"width:100%;text-align:center\" >");
							
						srvXml.append("<img src=\"sys:res\\img\\applistview\\setup_applistview.png\" style=\"width:40%\" ");
						srvXml.append( "href=\"script:srvmng.setup?id=" + appInfo.appid_ +".@%#*"+appInfo.serversion_+ "\" ");
						srvXml.append("/>");
							
						srvXml.append("</div>");
					}
					else if( appInfo.setupStatus_ == SETUP_STATUS.NEEDUPDATE )
					{
							
						srvXml.append("<div style=\"width:50%;text-align:center\" >");
							
						srvXml.append("<img src=\"sys:res\\img\\applistview\\undate_applistview.png\" style=\"width:80%\" ");
						srvXml.append( "href=\"script:srvmng.setup?id=" + appInfo.appid_ +".@%#*"+appInfo.serversion_+ "\" ");
						srvXml.append("/>");
						srvXml.append("</div>");

							
						srvXml.append("<div style=\"width:50%;text-align:center\" >");
						srvXml.append("<img src=\"sys:res\\img\\applistview\\remove_applistview.png\" style=\"width:80%\" ");
						srvXml.append( "href=\"script:srvmng.remove?id=" + appInfo.appid_ + "\" ");
						srvXml.append("/>");
						srvXml.append("</div>");					
							
					}
					else if( appInfo.setupStatus_ == SETUP_STATUS.LOCALSETUPED )
					{
						srvXml.append("<div style=\"width:100%;text-align:center\" >");
						srvXml.append("<img src=\"sys:res\\img\\applistview\\remove_applistview.png\" style=\"width:40%\" ");
						srvXml.append( "href=\"script:srvmng.remove?id=" + appInfo.appid_ + "\" ");
						srvXml.append("/>");
							
						srvXml.append("</div>");						
					}	
					else if( appInfo.setupStatus_ == SETUP_STATUS.HIGHVERSION )
					{
							
						srvXml.append("<div style=\"width:50%;text-align:center\" >");
							
						srvXml.append("<img src=\"sys:res\\img\\applistview\\sync_applistview.png\" style=\"width:80%\" ");
						srvXml.append( "href=\"script:srvmng.setup?id=" + appInfo.appid_ +".@%#*"+appInfo.serversion_+ "\" ");
						srvXml.append("/>");
							
						srvXml.append("</div>");
							
						srvXml.append("<div style=\"width:50%;text-align:center\" >");
							
						srvXml.append("<img src=\"sys:res\\img\\applistview\\remove_applistview.png\" style=\"width:80%\" ");
						srvXml.append("href=\"script:srvmng.remove?id=" + appInfo.appid_ + "\" ");
						srvXml.append("/>");
						srvXml.append("</div>");
						
					}
					srvXml.append("</div>");
						
					
					srvXml.append("</div>\r\n");	
					
					
					srvXml.append("<div style=\"background-image:url(sys:res\\img\\applistview\\appinfobgfooter_applistview.png);");
					srvXml.append("width:90%;height:10\" />");
					
					srvXml.append("<br/>");
					srvXml.append("</body>\r\n");				
						
					
					String language = Global.getOaSetInfo().language_ ;
					String path = null;
					// Any language value other than "EN" uses the default template. The generated
					// markup is substituted into it under the variable name "appinfo".
					if(!language.equals("EN")){
						path = Utils.getSysFilePath("sys", "appinfo.uixml");
					}else{
						path = Utils.getSysFilePath("sys", "appinfo_en.uixml");
					}
					data.put("appinfo", srvXml.toString());
					
					String content = FileUtils.readTxtFile(path, data, GaeaMain.getContext());

					
					
					OpenPageEvent event = new OpenPageEvent();
					event.xhtml_= content;
					event.target_ = 1;
					event.isNewWindow_ = false;
					// The info page is opened with target_ 1 and pageType_ 22. The list page in
					// updateSrvMngList uses target_ 0 and pageType_ 21.
					event.pageType_ = 22;

					EventManager.getInstance().getModule(2).aSend(0, event, GaeaMain.getContext());	
				}
			}
		}
	}
	
	//安装/更新应用
	public void processGetServiceRsp(final GaeaRspEvent response,Context context)
	{
		boolean isShowNetConnent;
		// The progress view is shown unless a live script callback has turned off its setup
		// progress. With no callback, or a callback that is no longer registered, it is always
		// shown.
		if ( pCallBack_ != null && CallBackManager.getInstance().isExist( pCallBack_ ) ) {
			if ( ((JSAppManager)pCallBack_).isShowSetupAppProgress ) {
					isShowNetConnent = true;
			}else {
				isShowNetConnent = false;
			}
		}else {
			isShowNetConnent = true;
		} 
		
		final Activity activity = GaeaMain.getTopActivity();
		
		// The id of the pending request is copied into this instance, and the worker thread below
		// uses the copy.
		removeAppId_ = reqSrvId_;
		
		final WinManagerModule pWinManagerModule = ((WinManagerModule)EventManager.getInstance().getModule(0));
		if ( pWinManagerModule.ncView_ != null && isShowNetConnent ) {
		
			// Preparing the progress view is posted to openPageHander, which the UI code here runs
			// its view changes through. setupAppProc posts the close to the same handler later, so
			// the close runs after this.
			Utils.openPageHander.post(new Runnable() {
				
				public void run() {
					NetConnentView pView = pWinManagerModule.ncView_;
					pView.setClosestatus();
					pWinManagerModule.showView_ = ShowViewState.ShowNcView;
					pView.transactionID_ = -99999;
					pView.isCancel_ = false;
					pView.iswhirling_ = true;
					pView.appState_ = ShowViewState.showSetupApp;
					pView.setStatus(0, 0, NetStatus.SetupApp, activity);
				}
			});
		}
		new Thread() {
			public void run() {
				
				boolean isAppDiffUpdate  = false;				
				// A gettype header of "1" in the reply means a delta package, and existing files
				// are kept. Any other value first deletes the app folder, so the full package
				// unpacks into an empty directory.
				if ( response.hmHeader_.get("gettype").equalsIgnoreCase("1") ){
					isAppDiffUpdate  = true;
				}else {
					isAppDiffUpdate  = false;
					processRemoveScript(removeAppId_);
				}
				
				setupAppProc( SrvManager.this, activity,removeAppId_,isAppDiffUpdate );
				// If the window now active belongs to the app that was just installed, the app is
				// exited on the main thread so it does not keep running the replaced files.
				if(pWinManagerModule.getActiveWindow()!=null&&pWinManagerModule.getActiveWindow().appId_.equals(removeAppId_)){
					Utils.openPageHander.post(new Runnable()
						{
							public void run() {
								Utils.doExitApp(activity);						
							}
						});
				}
			}
		}.start();
	}
	
	//卸载应用
	public static boolean processUnloadScript(final String srvId,String srvVersion, final Context context,final Function onRemoveAppCallBack_){
		NetConnentView pView ;
		final WinManagerModule pWinManagerModule = ((WinManagerModule)EventManager.getInstance().getModule(0));
		// Unlike the setup path, this sets up the progress view directly on the calling thread,
		// not through openPageHander.
		if ( pWinManagerModule.ncView_ != null ) {
			pView = pWinManagerModule.ncView_;
			
			pView.setClosestatus();
			pWinManagerModule.showView_ = ShowViewState.ShowNcView;
			pView.transactionID_ = -99999;
			pView.isCancel_ = false;
			pView.iswhirling_ = true;
			pView.appState_ = ShowViewState.showRemoveApp;
			pView.setStatus(0, 0, NetStatus.ConnectServer, context);
		}
		
		new Thread() {
			public void run() {
				// Deletes the app folder, and with isUnload true also its data/db/<srvId>.db3
				// file. The id is used as passed, with no case change.
				res = removeService( srvId,true,onRemoveAppCallBack_ );
				if ( res == false ) {
					Utils.openPageHander.post(new Runnable()
						{
							public void run() {
								Utils.showSysAlertInfo(AlertType.ALERT_INFO, ResMng.getResString("RES_MSG_UNINSTAFAIL"), ResMng.getResString("RES_MSG_TIP"), "", context);					
							}
						});
				}
				else{
					Utils.openPageHander.post(new Runnable(){
						public void run() {
							String nextAction = "";
							AppManager.getInstance().updateAllWidget();
							
							// After a successful removal, an alert inside an app view carries
							// script:closeactivity as its next action. On the desktop, the grid is
							// refreshed instead and the next action stays empty.
							if ( context instanceof AppViewActivity ) {
								nextAction = "script:closeactivity";
							}else if (context instanceof DeskTopActivity) {
								((DeskTopActivity)context).refreshDesktopGird();
							}
							
							
							AlertShowEvent show = new AlertShowEvent(AlertType.ALERT_INFO, ResMng.getResString("RES_MSG_TIP"), ResMng.getResString("res_msg_removesuccess"), nextAction, "", null);
							WinManagerModule pWinManagerModule = (WinManagerModule) EventManager.getInstance().getModule(0);
							pWinManagerModule.showAlert(show.itype_, show.title_, show.msg_, show.nextaction_, null, "", context,false);
						}
					});
				}
				
				// The progress view is closed from the worker thread after the result is posted,
				// whatever the outcome.
				WinManagerModule pWinManagerModule = ((WinManagerModule)EventManager.getInstance().getModule(0));
				if ( pWinManagerModule.ncView_ != null ) {
					NetConnentView pView = pWinManagerModule.ncView_;							
					pView.setClosestatus();
				}
				OaSetInfo oaset = Global.getOaSetInfo();
				HttpRequestEvent event = new HttpRequestEvent();
				event.apn_ = oaset.apn_;
				event.reqMethod_ = HttpMethod.POST;
				// isNewServer_ chooses the server URL: getBcsServerUrl when it is true,
				// getMngServerUrl otherwise. removeApp makes the same choice.
				if(oaset.isNewServer_){
					event.severUrl_ = Global.getGlobal().getBcsServerUrl();
				}else{
					event.severUrl_ = Global.getGlobal().getMngServerUrl();
				}
				Utils.setHttpCommonHeader(event.httpHeader_, true, false);
				event.httpHeader_.put("cmd", "UNINSTALLAPP");//卸载应用工作台计数器接
				event.httpHeader_.put("appid", srvId);
				event.httpHeader_.put("Accept-Encoding","gzip");
				event.httpHeader_.put("dpi", Global.getGlobal().getDeviceDPI());
				event.httpHeader_.put("devicetype", Global.getGlobal().getDeviceType());
				event.srcModule_ = 4;
				
				// The uninstall notice is posted whatever the outcome of the local delete. The
				// app's database and stored messages are then dropped as well.
				EventManager.getInstance().postEvent(1, event, GaeaMain.getContext());
				DataBaseManager.createInstance(context).removeAppDataBase(srvId);				
				Services.docMng.deleteMessagebyAppId(srvId);
			};
		}.start();
		return res;
	}
	/**
	 * The id is stored on the instance before the thread starts, because removeAppProc reads
	 * removeAppId_ and does not take it as a parameter. The request sent here lacks the gzip, dpi
	 * and devicetype headers that processUnloadScript adds.
	 */
	public  void removeApp(final String appid,final Context context){
		removeAppId_ = appid;
		new Thread(){
			public void run() {
				OaSetInfo oaset = Global.getOaSetInfo();
				HttpRequestEvent event = new HttpRequestEvent();
				event.apn_ = oaset.apn_;
				event.reqMethod_ = HttpMethod.POST;
				if(oaset.isNewServer_){
					event.severUrl_ = Global.getGlobal().getBcsServerUrl();
				}else{
					event.severUrl_ = Global.getGlobal().getMngServerUrl();
				}
				Utils.setHttpCommonHeader(event.httpHeader_, true, false);
				event.httpHeader_.put("cmd", "UNINSTALLAPP");//卸载应用工作台计数器接
				event.httpHeader_.put("appid", appid);
				event.srcModule_ = 4;
				
				EventManager.getInstance().postEvent(1, event, GaeaMain.getContext());
				removeAppProc(SrvManager.this,context);
				Services.docMng.deleteMessagebyAppId(appid);
			};
		}.start();
	}
	/**
	 * Deletes the folder of p.removeAppId_ (lowercased) and drops its database whether or not the
	 * delete worked. A live callback gets a CallBackEvent with wParam_ 101. Otherwise an error
	 * alert is posted only when the delete failed.
	 */
	public void removeAppProc(SrvManager p,Context context) {
		boolean res ;
		res = p.processRemoveScript(p.removeAppId_);
		if ( p.pCallBack_ != null && CallBackManager.getInstance().isExist( p.pCallBack_ ) ){
			CallBackEvent event = new CallBackEvent();
			event.isSuccess_ = res;
			event.wParam_ = 101;
			DataBaseManager.createInstance(context).removeAppDataBase(p.removeAppId_);
			p.pCallBack_.handleEvent(event,context);
		}else{
			if(!res ){
				String msg = ResMng.getResString("RES_MSG_TIP");
				String text = ResMng.getResString("RES_MSG_UNINSTAFAIL");
				AlertShowEvent event = new AlertShowEvent(AlertType.ALERT_ERROR, msg, text, "", "", null);
				EventManager.getInstance().postEvent(0, event, context);
			}
			DataBaseManager.createInstance(context).removeAppDataBase(p.removeAppId_);
		}

	
	}
	
	
	/**
	 * The result is false unless apps/<srvId>/ exists as a directory and deleteFolder succeeds.
	 * Example: srvId "abc" checks <root>apps/abc/, and with isUnload it also deletes
	 * <root>data/db/abc.db3, even when the folder was missing.
	 */
	public static boolean removeService(String srvId, boolean isUnload,Function onRemoveAppCallBack_) {
		isRemoveAppSuccess_ = false;
		jsOnRemoveAppCallBack_ = onRemoveAppCallBack_;
		
		String folderPath = Global.getFileRootPath()
				+ "apps/" + srvId + "/";
		final File folder = new File(folderPath);
		if (folder.isDirectory()) {
			isRemoveAppSuccess_ = FileUtils.deleteFolder(folder);
		}
		if(isUnload){
			String appDatePath = Global.getFileRootPath()+ "data/db/" + srvId + ".db3";
			FileUtils.deleteFile(appDatePath);
		}
		
		return isRemoveAppSuccess_;
	  
	}
	
	public static void updateSrvMngList(Context context){
		// The local list is rebuilt from disk and merged against the current server list.
		// compareLocalAppAndSeverApp also replaces localServices_ with the sorted list that the
		// size check below reads.
		localServices_.clear();
		Utils.getAllAppDataInfo(localServices_);
		getAllAppSize();
		HashMap<String,String> vars = new HashMap<String,String>();
		String xml = compareLocalAppAndSeverApp(context);
		
		
		vars.put("appsinfo",xml );
		String language = Global.getOaSetInfo().language_ ;
		String path;
		// Only the exact value "EN" picks the English template. The merged markup is substituted
		// under "appsinfo".
		if(language.equals("EN")){
			path = Utils.getSysFilePath("sys", "srvmng_en.uixml");
		}else{
			path = Utils.getSysFilePath("sys", "srvmng.uixml");
		}
	
		
		String content = FileUtils.readTxtFile(path, vars,context);
		// If the sorted list is empty, an alert is shown instead of the page, although the
		// template text was already read.
		if(localServices_.size()==0){
			
			AlertShowEvent msgevent = new AlertShowEvent(AlertType.ALERT_INFO, ResMng.getResString("RES_MSG_TIP"), ResMng.getResString("RES_MSG_APPLISTNO"), "", "", null);
			EventManager.getInstance().getModule(2).aSend(0, msgevent, context);
		}else{
			OpenPageEvent event = new OpenPageEvent();
			event.xhtml_= content;
			event.target_ = 0;
			event.isNewWindow_ = false;
			event.pageType_ = 21;
			
			EventManager.getInstance().getModule(2).aSend(0, event, context);
		}	
	}
	//安装或者更新完成后的处理
	public void setupAppProc(SrvManager p,final Context context,String removeAppId ,boolean isDiffUpgradeApp ) {
		boolean success;
		String errInfo = "";
		
		// A delta update patches the existing folder through differentialUpgrade. A full install
		// unpacks into the folder that processGetServiceRsp has already emptied.
		if( isDiffUpgradeApp ){
			success = differentialUpgrade(removeAppId );//差量更新
			
		}else{
			success = setupService( reqSrvId_.toLowerCase(), errInfo );
		}

		// On failure the command becomes CMD_SETUPFAILED and the partly written app folder is
		// deleted. The failure alert then matches the state on disk.
		if ( success == false ){
			reqCommand_ = REQ_COMMAND.CMD_SETUPFAILED;
			removeService( reqSrvId_.toLowerCase() );
		}
		
		NetConnentView pView ;
		final WinManagerModule pWinManagerModule = ((WinManagerModule)EventManager.getInstance().getModule(0));
		if ( pWinManagerModule.ncView_ != null ) {
			pView = pWinManagerModule.ncView_;
			// 安装提示是投递到主线程显示的，关闭也投递过去，排在显示之后
			Utils.openPageHander.post(new Runnable() {
				public void run() {
					pView.setClosestatus();
				}
			});
		}
		// In demo mode, the installed config.xml is read back, marked isDemo_ and written out
		// again, so the app stays flagged after a reload.
		if(Global.getGlobal().isDemo){
			String path = Utils.getAppIdFilePath(reqSrvId_, "config.xml");
			AppDataInfo data = Utils.getAppDataInfo(path, GaeaMain.context_);
			if(data!=null){
				data.isDemo_ = true;
				FileUtils.writeFile(path, data.toXml());
			}
		}
		// The app database is created whatever the setup result. reqSrvId_ is then cleared, so
		// every use of it must come before this point.
		DataBaseManager.createInstance(context).createAppDataBase(reqSrvId_);
		reqSrvId_ = "";
		
		// A live script callback gets the result as a CallBackEvent with wParam_ 100. Otherwise
		// the result is reported to the user with an alert message.
		if ( p.pCallBack_ != null && CallBackManager.getInstance().isExist( p.pCallBack_ ) ){
			CallBackEvent event = new CallBackEvent();
			event.isSuccess_ = success;
			event.wParam_ = 100;
			p.pCallBack_.handleEvent(event,context);
		}else{
			String msg;
			// Example: a first install that succeeded leaves reqCommand_ at CMD_SETUP, so the
			// message is RES_MSG_INSTASUCC. A failed update shows RES_MSG_INSTALLFAIL, because
			// CMD_SETUPFAILED replaced CMD_UPDATE.
			if( reqCommand_ == REQ_COMMAND.CMD_UPDATE )
				msg = ResMng.getResString("RES_MSG_UPDASUCC");
			else if( reqCommand_ == REQ_COMMAND.CMD_SETUP )
				msg = ResMng.getResString("RES_MSG_INSTASUCC");
			else if( reqCommand_ == REQ_COMMAND.CMD_REMOVE )
				msg = ResMng.getResString("RES_MSG_UNINSTASUCC");
			else if( reqCommand_ == REQ_COMMAND.CMD_SETUPFAILED )	
				msg = ResMng.getResString("RES_MSG_INSTALLFAIL");
			else
				msg = "";
			final String s = msg;
			final String appId = removeAppId;
			Utils.openPageHander.post(new Runnable()
			{
				public void run() {
					AppManager.getInstance().updateAllWidget();
					String nextAction = "";
					// The next action depends on the screen. In an app view it closes the
					// activity. On the desktop it refreshes the grid and leaves the action empty.
					// On the welcome screen with a specified app it opens that app. Anywhere else
					// it opens the app just installed.
					if (context instanceof AppViewActivity) {
						nextAction = "script:closeactivity";
					}else if (context instanceof DeskTopActivity) {
						((DeskTopActivity)context).refreshDesktopGird();
					}else if(context instanceof WelcomActivity && Global.getGlobal().specifiedAppid_.length()>0){
						nextAction = "script:desktop_openapp(" + Global.getGlobal().specifiedAppid_+ ")";
					}else {
						nextAction = "script:desktop_openapp(" + appId + ")";
					}
					AlertShowEvent show = new AlertShowEvent(AlertType.ALERT_INFO, ResMng.getResString("RES_MSG_TIP"), s, nextAction, "", null);
					WinManagerModule pWinManagerModule = (WinManagerModule) EventManager.getInstance().getModule(0);
					// The alert is shown only when no window is active and no windows are open, so
					// it never covers an open page.
					if (pWinManagerModule.activeWindowIndex_ < 0 && pWinManagerModule.getWindowsCount() <= 0) {
						pWinManagerModule.showAlert(show.itype_, show.title_, show.msg_, show.nextaction_, null, "", GaeaMain.getContext(),false);
					} 
				}
			});
			Utils.openPageHander.post(new Runnable()
			{
				public void run() {
					
					AppManager.getInstance().updateAllWidget();
				}
			});
		}

	}
	

	/**
	 * 解析服务器下发的应用列表,并与本地应用合并
	 */
	public static boolean getAllAppInfo(ArrayList<AppDataInfo> allApps, 
			ArrayList<AppDataInfo> severAppList, String data, StringBuffer name) {
		// This assignment changes only the local parameter. A null argument leaves the caller
		// without the result.
		if (allApps == null) {
			allApps = new ArrayList<AppDataInfo>();
		}
		
		allApps.clear();
		severAppList.clear();
		
		if ( (data != null) && (data.length() > 0) ) {
			DomElement root = DomParser.parseXmlText(data);
			if ( root != null ) {
				String rootName = root.getName();
				
				// On an error root, false is returned and both lists stay cleared. Empty or
				// unparsable data also returns false.
				if ( "fault".equalsIgnoreCase(rootName) 
						|| "html".equalsIgnoreCase(rootName) ) {
					return false;
				}
				// The root element's name is appended to the caller's buffer when one is given.
				if (name != null) {
					name.append(rootName);
				}
				
				ArrayList<DomElement> list = root.selectChildNodes("app");
				
				for(int i = 0; i < list.size(); i++){
					DomElement appNode = list.get(i);
					if(appNode != null) {
						// 服务器下发的应用信息
						AppDataInfo serverAppDataInfo  = 
							Utils.getAppDataInfo(appNode, GaeaMain.getContext());
						serverAppDataInfo.serversion_ = serverAppDataInfo.version_;
						serverAppDataInfo.version_ = "";
						serverAppDataInfo.appSizeDescription_ = appNode.getAttribute("size");
						
						// Server entries with an empty appid, or with the home app's id (case
						// ignored), are left out of the server list.
						if ( ( serverAppDataInfo.appid_.length() > 0 ) 
								&& ( !serverAppDataInfo.appid_.equalsIgnoreCase(Global.homeappid_) ) ) {
							severAppList.add(serverAppDataInfo);
						}
					}
					
				}
				
				// 获取本地应用信息
				Utils.getAllAppDataInfo(allApps);
				// Local apps are loaded only after the server list is built, and the two are then
				// merged in place into allApps. The result is true even when the server listed no
				// apps.
				getAllAppInfo(allApps, severAppList);
				return true;
			}
		}
		
		return false;
	}

	// 获取所有应用，包括本地应用和服务器端应用
	public static boolean getAllAppInfo(ArrayList<AppDataInfo> allApps,
			ArrayList<AppDataInfo> severAppList) {

		// Copies sizes onto local entries, then applies the same status merge and group order as
		// compareLocalAppAndSeverApp. This version also sets islocal_ true for apps unknown to the
		// server and false otherwise. It does not skip null entries.
		for (int i = 0; i < allApps.size(); i++) {
			AppDataInfo localAppDataInfo = allApps.get(i);
			for (int j = 0; j < severAppList.size(); j++) {
				AppDataInfo serverAppDataInfo = severAppList.get(j);
				if (localAppDataInfo.appid_
						.equalsIgnoreCase(serverAppDataInfo.appid_)) {
					localAppDataInfo.appSizeDescription_ = serverAppDataInfo.appSizeDescription_;
					localAppDataInfo.appSize_ = serverAppDataInfo.appSize_;
					break;
				}
			}
		}

		for (int i = 0; i < severAppList.size(); i++) {
			AppDataInfo serverService = severAppList.get(i);
			boolean isAppExist = false;
			for (int j = 0; j < allApps.size(); j++) {
				AppDataInfo localService = allApps.get(j);
				// 匹配appid
				if (serverService.appid_.equalsIgnoreCase(localService.appid_)) {
					isAppExist = true;
					int ret = Utils.compareVersion(serverService.serversion_,
							localService.version_);
					if (ret > 0) {
						localService.setupStatus_ = SETUP_STATUS.NEEDUPDATE;
						localService.serversion_ = serverService.serversion_;
					} else if (ret < 0) {
						localService.setupStatus_ = SETUP_STATUS.HIGHVERSION;
						localService.serversion_ = serverService.serversion_;
					} else {
						localService.setupStatus_ = SETUP_STATUS.SETUPED;
						localService.serversion_ = serverService.serversion_;
					}
				}
			}

			// 未安装应用
			if (isAppExist == false) {
				allApps.add(serverService);
			}
		}

		// 本地应用没有服务器端应用
		for (int i = 0; i < allApps.size(); i++) {
			AppDataInfo localService = allApps.get(i);
			boolean isAppExist = false;
			for (int j = 0; j < severAppList.size(); j++) {
				AppDataInfo serverService = severAppList.get(j);
				// 匹配appid
				if (serverService.appid_.equalsIgnoreCase(localService.appid_)) {
					isAppExist = true;
					break;
				}
			}

			if (!isAppExist) {
				localService.setupStatus_ = SETUP_STATUS.LOCALSETUPED;
				localService.serversion_ = "";
				localService.islocal_ = true;
			} else {
				localService.islocal_ = false;
			}
		}

		ArrayList<AppDataInfo> tempAppList = new ArrayList<AppDataInfo>();

		for (int i = 0; i < allApps.size(); i++) {
			AppDataInfo appInfo = allApps.get(i);
			if (appInfo.setupStatus_ == SETUP_STATUS.SETUPED) {
				tempAppList.add(appInfo);
			}
		}

		for (int i = 0; i < allApps.size(); i++) {
			AppDataInfo appInfo = allApps.get(i);
			if (appInfo.setupStatus_ == SETUP_STATUS.LOCALSETUPED) {
				tempAppList.add(appInfo);
			}
		}

		for (int i = 0; i < allApps.size(); i++) {
			AppDataInfo appInfo = allApps.get(i);
			if (appInfo.setupStatus_ == SETUP_STATUS.HIGHVERSION) {
				tempAppList.add(appInfo);
			}
		}

		for (int i = 0; i < allApps.size(); i++) {
			AppDataInfo appInfo = allApps.get(i);
			if (appInfo.setupStatus_ == SETUP_STATUS.NEEDUPDATE) {
				tempAppList.add(appInfo);
			}
		}

		for (int i = 0; i < allApps.size(); i++) {
			AppDataInfo appInfo = allApps.get(i);
			if (appInfo.setupStatus_ == SETUP_STATUS.NOTSETUP) {
				tempAppList.add(appInfo);
			}
		}

		// The list is sorted in place with clear and addAll instead of being reassigned, so the
		// caller's list object holds the result.
		allApps.clear();
		allApps.addAll(tempAppList);
		return true;
	}

	public static AppDataInfo getServiceInfoFromXml(DomElement node) {

		return Utils.getAppDataInfo(node, GaeaMain.getContext());
	}
	
	/**
	 * 获取本地工作台的App列表
	 */
	public static ArrayList<AppDataInfo> getLocalServiceList() {

		ArrayList<AppDataInfo> services = new ArrayList<AppDataInfo>(0);

		String curPath = Global.getFileRootPath() + "apps";
		final File dir = new File(curPath);

		// If the apps directory is missing or is not a directory, an empty list is returned.
		if (dir.exists() == false || dir.isDirectory() == false) {
			return services;
		}

		final File[] files = dir.listFiles();
		final int fileCount = files.length;
		for (int i = 0; i < fileCount; i++) {
			final File file = files[i];
			if (file.isDirectory()) {
				String path = file.getPath();
				// Directory paths ending in "." are skipped. Only folders with a non-empty,
				// parseable config.xml produce an entry.
				if (path.endsWith(".") == false) {
					String serviceXml = FileUtils.getFileInputString(path + "/config.xml", null);
					if (serviceXml != null && serviceXml.length() > 0) {
						DomElement root = DomParser.parseXmlText(serviceXml);
						if (root != null) {
							AppDataInfo srvInfo = getServiceInfoFromXml(root);							
							// The DOM is released after the fields are copied out. Each entry is
							// marked LOCALSETUPED with no server version, because no server list
							// is used here.
							root.release();
							// 把xml中的配置信息取出来存在缓存中
							srvInfo.setupStatus_ = SETUP_STATUS.LOCALSETUPED;
							srvInfo.serversion_ = "";
			
							// The home app is left out by an exact, case-sensitive match on its
							// id, as are entries with an empty appid.
							if ( ( srvInfo != null ) 
									&& ( srvInfo.appid_.length() > 0 ) 
									&& (!srvInfo.appid_.equals("home_exmobi@welmerex")) ){
								services.add(srvInfo);
							}
						}

					}

				}

			}
		}

		return services;
	}
	/*差量更新：将下发的差量包只更新替换，其他部分保留*/
	public boolean differentialUpgrade(String appid){
		boolean res;
		StringBuffer s = new StringBuffer();
		s.append( "tmp" ).append( appid ).append( "/");
		// The delta package is unpacked into a per-app staging folder, tmp<appid>, under tmp. Any
		// earlier leftover folder is deleted first, so old files cannot mix with the new package.
		String tmpforder = Utils.getSysFilePath( "tmp", s.toString() );//用于解压服务器返回的差量包
		s.append( "/diff.xml");
		String diffPath = Utils.getSysFilePath( "tmp", s.toString() );//diff.xml路径
		File temp = new File(tmpforder);
		if(temp.exists()){
			FileUtils.deleteFolder(temp);
		}
		String appFile = Utils.getSysFilePath( "tmp", "appinfo.dat" );
		FileUtils.unZipFile( appFile, tmpforder );//解压
		// diff.xml in the staging folder lists the changes. If it cannot be parsed, the method
		// returns false and the app folder is left untouched.
		DomElement root = DomParser.parseXmlFile(diffPath, GaeaMain.getContext());
		if(root!=null){
			res = true;
			for(int i = 0;i < root.childElements_.size();i++){
				DomElement el = root.childElements_.get(i);	
				String name = el.getName();
				// Each child element is one change. Its element name says whether the path is
				// added, its filetype attribute "dir" (any case) marks a folder, and its text is
				// the relative path.
				String filetype = el.getAttribute("filetype");
				boolean isForder;
				if(filetype.equalsIgnoreCase("dir")){
					isForder = true;
				}else{
					isForder = false;
				}
				String filepath = el.getText();
				// Any path that resolves outside the staging folder stops the whole update with
				// false. Changes applied before it stay in place.
				if(!isInsideFolder(tmpforder, filepath)){
					res = false;
					break;
				}

				if(name.equalsIgnoreCase("add")){
					String srcPath = Utils.getSysFilePath("data/tmp/"+"tmp"+appid, filepath);//差量文件路径
					// Collapses the doubled separators that come from joining a root and a
					// relative path.
					srcPath = srcPath.replaceAll("//", "/");
					String deskPath = Utils.getAppIdFilePath(appid, filepath);//工作目录路径
					deskPath = deskPath.replaceAll("//", "/");
					
					File fi = new File(deskPath);
					// The existing target is deleted before the copy, so a replaced folder keeps
					// none of its old files. If that delete fails, the loop stops with false.
					if(fi.exists()){
						res = FileUtils.deleteFolder(fi);
						if(!res){
							break;
						}
					}
					File f = new File(srcPath);
					if(f.exists()){
						if(isForder){
							FileUtils.copyAllDirectory(srcPath, deskPath,GaeaMain.getContext());
						}else{
							FileUtils.copyFile(srcPath, deskPath);
						}
						
					}

				}else{
					String deskPath = Utils.getAppIdFilePath(appid, filepath);
					deskPath = deskPath.replaceAll("//", "/");
					File fi = new File(deskPath);
					if(fi.exists()){
						res = FileUtils.deleteFolder(fi);
					}
					if(!res){
						break;
					}
				}
				
			}
			// The new MANIFEST.data is copied over the app's copy whenever the staging folder has
			// one. It is then used to ask for the next delta in processSetupScript.
			String mainFilePath = Utils.getSysFilePath("data/tmp/"+"tmp"+appid, "MANIFEST.data");
			String deskPath = Utils.getAppIdFilePath(appid,"MANIFEST.data");
			File f = new File(mainFilePath);
			if(f.exists()){
				FileUtils.copyFile(mainFilePath, deskPath);
			}
		}else{
			res = false;
		}
		// The staging folder is deleted on every path, success or failure.
		File fi = new File(tmpforder);
		if(fi.exists()){
			FileUtils.deleteFolder(fi);
		}
		return res;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before the check. Example: folder
	 * /d/tmp/tmpx with "res/a.png" gives /d/tmp/tmpx/res/a.png, which is inside, while "../y"
	 * gives /d/tmp/y, which is outside. The added separator stops a sibling such as /d/tmp/tmpxz
	 * from counting as inside. A null or empty path resolves to the folder itself and returns
	 * true. An IOException returns false.
	 */
	private static boolean isInsideFolder(String folder, String relativePath) {
		try {
			File base = new File(folder).getCanonicalFile();
			File target = new File(base, relativePath == null ? "" : relativePath).getCanonicalFile();
			String basePath = base.getPath();
			String targetPath = target.getPath();
			return targetPath.equals(basePath)
					|| targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
}
