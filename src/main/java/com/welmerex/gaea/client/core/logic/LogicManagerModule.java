/*
 * Runs script commands and routes management-server replies. handleEvent hands each GaeaRspEvent
 * to SrvManager by action, and each ExecuteScriptEvent to runScript. runScript strips an optional
 * script: prefix and matches the command against a fixed chain of names and prefixes. A matched
 * command starts an activity, or passes work to module 1 or module 0, to SrvManager, or to
 * DownLoadManager. Unmatched script: commands are posted to the server, and anything else raises
 * an unsupported-command alert. gaeaUpdate does its server calls on a background thread and
 * returns results through events or the main thread.
 */
package com.welmerex.gaea.client.core.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.AlertShowEvent;
import com.welmerex.gaea.client.core.event.ClosePageEvent;
import com.welmerex.gaea.client.core.event.ConnentURLEvent;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.ExecuteScriptEvent;
import com.welmerex.gaea.client.core.event.GaeaRspEvent;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.event.OpenLinkEvent;
import com.welmerex.gaea.client.core.net.HttpUtil;
import com.welmerex.gaea.client.core.event.PreviewFileEvent;
import com.welmerex.gaea.client.html.activity.AboutActivity;
import com.welmerex.gaea.client.html.activity.DeskTopActivity;
import com.welmerex.gaea.client.html.activity.DownLoadManagerActivity;
import com.welmerex.gaea.client.html.activity.SettingActivity;
import com.welmerex.gaea.client.html.view.ImageManager;
import com.welmerex.gaea.client.manager.DownLoadManager;
import com.welmerex.gaea.client.manager.SrvManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.LinkeHashMap;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.io.IOException;

/**
 * 逻辑管理模块（2 号模块）：执行页面和各界面发来的 script: 命令，并把管理服务器的应答交给 SrvManager。
 */
public class LogicManagerModule extends Module {

	private static final String tag = "LogicManagerModule";
	private final SrvManager srvManager_ = new SrvManager();

	/**
	 * 删除 days 天以前的缓存数据，0 表示全部删除。
	 */
	public static void doClearCacheByTime(Context context, int days) {
		// The threshold is the day count followed by a unit string from resources, so days 7
		// yields "7" plus that unit; the memory cache is cleared after this in every case.
		ImageManager.getInstance().deleteDataByTime(days + context.getString(R.string.cache_threshold_unit));
		ImageManager.getInstance().clearCache();
	}

	@Override
	public boolean handleEvent(EventObj event, Context context) {
		if (event instanceof GaeaRspEvent) {
			GaeaRspEvent rsp = (GaeaRspEvent) event;
			// Any action other than "1", null included, is treated as an install/update reply.
			if ("1".equals(rsp.action_))
				srvManager_.processSrvMngListRsp(rsp);
			else
				srvManager_.processGetServiceRsp(rsp, context);
			return true;
		}
		if (event instanceof ExecuteScriptEvent)
			return runScript((ExecuteScriptEvent) event, context);
		return false;
	}

	private boolean runScript(ExecuteScriptEvent event, Context context) {
		// A null script becomes empty; it matches no command and has no script: prefix, so it ends
		// in the unsupported alert.
		String script = event.script_ == null ? "" : event.script_;
		// cmd drops the prefix, but some branches use the full script: download, openfile and
		// signature pass it unchanged, and the final server branch needs the prefix.
		String cmd = script.startsWith("script:") ? script.substring(7) : script;
		// The main context from GaeaMain is preferred when present; the event's context is the
		// fallback.
		Context ctx = GaeaMain.getContext() != null ? GaeaMain.getContext() : context;
		// Order matters: exact names and specific prefixes come first, and the plain script:
		// branch must stay last so that it catches only commands no earlier branch handled.
		if (cmd.equalsIgnoreCase("gosetting")) {
			startActivity(ctx, SettingActivity.class);
		} else if (cmd.equalsIgnoreCase("goabout")) {
			startActivity(ctx, AboutActivity.class);
		} else if (cmd.equalsIgnoreCase("godownload")) {
			startActivity(ctx, DownLoadManagerActivity.class);
		} else if (cmd.equalsIgnoreCase("close")) {
			EventManager.getInstance().postEvent(0, new ClosePageEvent(), ctx);
		} else if (cmd.equalsIgnoreCase("closeactivity")) {
			// Only an Activity context can be removed; with any other context the command does
			// nothing and still returns true.
			if (ctx instanceof Activity)
				GaeaMain.removeActivity((Activity) ctx);
		} else if (cmd.startsWith("desktop_openapp(")) {
			// Takes the text between "desktop_openapp(" (16 characters) and the last ')', so
			// desktop_openapp(abc) opens abc.
			Utils.openApp(cmd.substring(16, cmd.lastIndexOf(')')), ctx);
		} else if (cmd.equalsIgnoreCase("srvmng.list")) {
			SrvManager.processSrvMngList(event, ctx);
		} else if (cmd.startsWith("srvmng.setup?id=")) {
			// "srvmng.setup?id=" is 16 characters; the rest is split on the regex-escaped
			// separator. srvmng.setup?id=abc.@%#*1.2 gives id abc and version 1.2, and a missing
			// version becomes empty.
			String[] idVersion = cmd.substring(16).split("\\.@%#\\*", -1);
			SrvManager.processSetupScript(idVersion[0], idVersion.length > 1 ? idVersion[1] : "");
		} else if (cmd.startsWith("srvmng.remove?id=")) {
			// "srvmng.remove?id=" is 17 characters; the id is lowercased, and DataBaseManager also
			// lowercases ids for its file names.
			SrvManager.processUnloadScript(cmd.substring(17).toLowerCase(), "", ctx, null);
		} else if (cmd.startsWith("srvmng.open?id=")) {
			srvManager_.handleOpenAppInfo(cmd.substring(15));
		} else if (cmd.startsWith("download.")) {
			// The whole script, prefix included, goes to DownLoadManager. The download screen then
			// opens with the showdowning extra, and NEW_TASK is added only when ctx is not an
			// Activity, as Android requires.
			DownLoadManager.getInstance(ctx).startDownLoad(script, event.fileName, ctx);
			Intent intent = new Intent(ctx, DownLoadManagerActivity.class).putExtra("showdowning", "downing");
			ctx.startActivity(ctx instanceof Activity ? intent : intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else if (cmd.startsWith("preview.")) {
			// 打开附件预览：网络模块取第一页后打开预览页
			String[] f = cmd.substring(8).split("\\.@%#\\*", -1);
			// Fields are taken by position after "preview." (8 characters): 0 is the app id, 1 the
			// charset and 4 the url, while 2 and 3 are unused here. Page 1, type "1" and
			// isNeedOpenNewPage_ make NetModule fetch the first page as an image and open a new
			// preview page.
			PreviewFileEvent preview = new PreviewFileEvent();
			preview.appid_ = f[0];
			preview.charset_ = f[1];
			preview.url_ = f[4];
			preview.pageNum_ = "1";
			preview.type_ = "1";
			preview.isNeedOpenNewPage_ = true;
			aSend(1, preview, ctx);
		} else if (cmd.startsWith("openfile.") || cmd.startsWith("signature.")) {
			// 像下载一样取文件，取到后用系统的查看程序打开；签名、签名预览先提示
			if (cmd.startsWith("signature."))
				Toast.makeText(ctx, script.endsWith(".@%#*true") ? R.string.res_msg_signpriview : R.string.res_msg_signature,
						Toast.LENGTH_SHORT).show();
			// Both openfile and signature scripts go to DownLoadManager unchanged, as for
			// download. A signature script ending in the separator plus true first shows the
			// sign-preview message instead of the signature one.
			DownLoadManager.getInstance(ctx).startDownLoad(script, event.fileName, ctx);
		} else if (cmd.startsWith("openpage:")) {
			// "openpage:" is 9 characters. A relative path is resolved inside the app's directory,
			// and an absolute path is used as is; module 1 then reads the file and opens it.
			String path = cmd.substring(9);
			OpenLinkEvent open = new OpenLinkEvent();
			open.appId = event.appId;
			open.href_ = new File(path).isAbsolute() ? path : Utils.getAppIdFilePath(event.appId, path);
			open.pageLocation_ = Utils.getpageLocation(open.href_);
			aSend(1, open, ctx);
		} else if (cmd.equalsIgnoreCase(UrlUtil.SCRIPT_SHOWDOCLIST)) {
			// REORDER_TO_FRONT brings an existing desktop activity forward instead of stacking
			// another one, and the extra asks it to show the document list.
			Intent list = new Intent(ctx, DeskTopActivity.class).putExtra(UrlUtil.SCRIPT_SHOWDOCLIST, true);
			ctx.startActivity(list.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
		} else if (cmd.startsWith("tel:")) {
			// The whole tel: command is the URI, so the dialer opens with the number filled in and
			// places no call.
			ctx.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(cmd)));
		} else if (cmd.startsWith("browser:")) {
			// "browser:" is 8 characters; the remainder is parsed as the URI handed to the system
			// viewer.
			ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(cmd.substring(8))));
		} else if (cmd.toLowerCase().startsWith("gogaeaupdate")) {
			// The match ignores case, and "gogaeaupdate" is 12 characters. The remainder is empty
			// for a version check, or ":" plus a package address when it comes from the confirm
			// action that gaeaUpdate builds.
			gaeaUpdate(cmd.substring(12), ctx);
		} else if (script.startsWith("script:")) {
			// 其他 script: 命令是应用对服务器的请求：连同表单字段经 1 号模块发给管理服务器，应答作为页面打开
			ConnentURLEvent request = new ConnentURLEvent(event.appId, 6);
			// The event's form fields are copied first, so url and appid always overwrite fields
			// of the same name; module 1 returns the server's reply as a page.
			if (event.postParam != null)
				request.postParam_.putAll(event.postParam);
			request.postParam_.put("url", script);
			request.postParam_.put("appid", event.appId);
			aSend(1, request, ctx);
		} else {
			// 本客户端未提供的命令
			Log.e(tag, "unsupported script: " + script);
			// Only this branch returns false, so the caller sees the event as unhandled after the
			// alert.
			aSend(0, new AlertShowEvent(UIbase.AlertType.ALERT_INFO, ResMng.getResString("res_msg_tip"),
					ResMng.getResString("res_wmm_nosupport"), "", "", null), ctx);
			return false;
		}
		return true;
	}

	/**
	 * 检查更新：向管理服务器查询客户端的最新版本（action=3），不比本机新时提示已是最新版本，否则询问是否升级；
	 * 确定后（gogaeaupdate:<安装包地址>）下载安装包交给系统安装程序。
	 */
	private void gaeaUpdate(final String arg, final Context ctx) {
		// Network calls run on a new thread, off the main thread; results come back as events or
		// through runOnMain.
		new Thread() {
			public void run() {
				try {
					LinkeHashMap params = new LinkeHashMap();
					// A leading ':' means the user accepted the upgrade. The text after it is
					// posted as url, and the reply body is saved under data/tmp, named after the
					// last path segment: ":a/b/client.apk" saves client.apk.
					if (arg.startsWith(":")) {
						params.put("url", arg.substring(1));
						final String apk = Utils.getSysDirectory("data/tmp") + "/" + new File(arg.substring(1)).getName();
						FileUtils.writeFile(apk, HttpUtil.postForm(params).body_);
						// Opening happens on the main thread, after the file has been fully
						// written.
						EventManager.getInstance().runOnMain(new Runnable() {
							public void run() {
								Utils.openFile(apk, ctx);
							}
						});
						return;
					}
					params.put("action", "3");
					DomElement root = DomParser.parseXmlText(HttpUtil.postForm(params).text());
					// A result above 0 means the server version is newer than Global.softVersion_.
					// Server 2.1 against local 2.0 asks to upgrade, while equal versions only
					// report that this is the newest edition.
					boolean newer = Utils.compareVersion(root.selectChildNode("version").getText(), Global.softVersion_) > 0;
					// For an ask alert, the confirm action is script:gogaeaupdate: plus the
					// server's package url, which returns through runScript into the ':' branch
					// above.
					aSend(0, new AlertShowEvent(newer ? UIbase.AlertType.ALERT_ASK : UIbase.AlertType.ALERT_INFO,
							ResMng.getResString("res_msg_tip"), ResMng.getResString(newer ? "res_msg_upgrade" : "res_msg_newestedition"),
							newer ? "script:gogaeaupdate:" + root.selectChildNode("url").getText() : "", "", null), ctx);
				} catch (IOException e) {
					// A failure in either step shows the generic connect-fail alert.
					HttpUtil.alertConnectFail(ctx);
				}
			}
		}.start();
	}

	/**
	 * Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
	 * Activity.
	 */
	private static void startActivity(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
