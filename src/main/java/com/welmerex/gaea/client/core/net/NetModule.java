/*
 * Serves module 1: handleEvent sends link, server-request, version-check, notify and preview
 * events to one method each, and returns false for anything else. Local pages are read on the
 * calling thread. Every server exchange runs on a new thread through HttpUtil and reports back
 * with an OpenPageEvent or AlertShowEvent for module 0, or through the main-thread handler for
 * previews. readServerFile is the one blocking call, for resources a page needs during layout.
 */
package com.welmerex.gaea.client.core.net;

import android.content.Context;

import com.welmerex.gaea.client.core.event.AlertShowEvent;
import com.welmerex.gaea.client.core.event.ConnentURLEvent;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.HttpRequestEvent;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.event.OpenLinkEvent;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.event.PreviewFileEvent;
import com.welmerex.gaea.client.core.event.QueryLatestAppEvent;
import com.welmerex.gaea.client.html.view.preview.PreviewManager;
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

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.FutureTask;

/**
 * 网络模块（1 号模块）：读本地页面、向管理服务器取页面、查询应用新版本、发送通知请求。
 * 网络请求在后台线程执行，结果投递回主线程的 0 号模块。
 */
public class NetModule extends Module {

	@Override
	public boolean handleEvent(EventObj event, Context context) {
		if (event instanceof OpenLinkEvent)
			openLink((OpenLinkEvent) event, context);
		else if (event instanceof ConnentURLEvent)
			connectUrl((ConnentURLEvent) event, context);
		else if (event instanceof QueryLatestAppEvent)
			queryLatestApp((QueryLatestAppEvent) event, context);
		else if (event instanceof HttpRequestEvent)
			httpRequest((HttpRequestEvent) event);
		else if (event instanceof PreviewFileEvent)
			previewFile((PreviewFileEvent) event, context);
		else
			return false;
		return true;
	}

	private void openLink(OpenLinkEvent ev, Context context) {
		OpenPageEvent page = new OpenPageEvent();
		try {
			// The file is read on the calling thread and always decoded as UTF-8; a missing or
			// unreadable file shows the alert and sends no page.
			page.xhtml_ = new String(HttpUtil.readFile(ev.href_), "UTF-8");
		} catch (IOException e) {
			aSend(0, new AlertShowEvent(AlertType.ALERT_ERROR, ResMng.getResString("error"),
					ResMng.getResString("res_msg_linkfilenotexist"), "", "", null), context);
			return;
		}
		page.appId_ = ev.appId;
		page.href_ = ev.href_;
		page.pageLocation_ = ev.pageLocation_;
		// Missing parameters become an empty map and null ids become empty strings, so the
		// receiver never sees null in these fields.
		page.pageParameters_ = ev.pageParameters_ == null ? new HashMap<String, String>() : ev.pageParameters_;
		page.target_ = ev.target_;
		page.isNewWindow_ = ev.isNewWindow_;
		page.pushidentifier_ = nz(ev.pushidentifier_);
		page.channelid_ = nz(ev.channelid_);
		aSend(0, page, context);
	}

	private void connectUrl(final ConnentURLEvent ev, final Context context) {
		new Thread() {
			public void run() {
				try {
					HttpUtil.Response r = HttpUtil.postForm(ev.postParam_);
					OpenPageEvent page = new OpenPageEvent();
					// Decoded by the reply's declared charset, UTF-8 by default.
					page.xhtml_ = r.text();
					page.appId_ = ev.appId_;
					// The url field that the logic module added to the form also becomes the
					// page's href_; push and channel ids likewise come from the posted form
					// fields.
					page.href_ = ev.postParam_.get("url");
					page.pageLocation_ = ev.pageLocation_;
					page.pageParameters_ = new HashMap<String, String>();
					page.target_ = ev.target_;
					page.isNewWindow_ = ev.isNewWindow_;
					page.pushidentifier_ = nz(ev.postParam_.get("pushidentifier"));
					page.channelid_ = nz(ev.postParam_.get("channelid"));
					aSend(0, page, context);
				} catch (IOException e) {
					// Any failure, including a status of 400 or more, shows the connect-fail alert
					// and opens nothing.
					HttpUtil.alertConnectFail(context);
				}
			}
		}.start();
	}

	/** 服务器上的版本较新时询问是否更新；未设置服务器或查询失败时不提示 */
	private void queryLatestApp(final QueryLatestAppEvent ev, final Context context) {
		OaSetInfo set = Global.getOaSetInfo();
		if (set == null || set.mngIp_.length() == 0 || ev.appId_ == null)
			return;
		new Thread() {
			public void run() {
				try {
					LinkeHashMap params = new LinkeHashMap();
					params.put("action", "1");
					DomElement root = DomParser.parseXmlText(HttpUtil.postForm(params).text());
					// An unparsable reply gives null here, and the check ends without a message.
					if (root == null)
						return;
					for (DomElement app : root.selectChildNodes("app")) {
						DomElement id = app.selectChildNode("appid");
						DomElement ver = app.selectChildNode("version");
						// Entries lacking either child are skipped, and app ids are compared
						// ignoring case.
						if (id == null || ver == null || !id.getText().equalsIgnoreCase(ev.appId_))
							continue;
						// A null local version counts as empty. Server 1.3 against local 1.2 asks
						// to update, and the confirm action script:srvmng.setup?id=<appId>.@%#*1.3
						// is split back into id and version by the logic module.
						if (Utils.compareVersion(ver.getText(), nz(ev.version_)) > 0) {
							aSend(0, new AlertShowEvent(AlertType.ALERT_ASK, ResMng.getResString("res_msg_tip"),
									ResMng.getResString("res_inter_needupdate"),
									"script:srvmng.setup?id=" + ev.appId_ + ".@%#*" + ver.getText(), "", null), context);
						}
						// Stops at the first matching app whether or not its version was newer.
						break;
					}
				} catch (IOException e) {
					// 版本查询失败不打扰用户
				}
			}
		}.start();
	}

	/** 通知类请求，不处理应答 */
	private void httpRequest(final HttpRequestEvent ev) {
		new Thread() {
			public void run() {
				try {
					// POST sends an empty body, giving a zero Content-Length, while other methods
					// send none; the enum constant's name is used as the HTTP verb.
					boolean post = ev.reqMethod_ == HttpMethod.POST;
					HttpUtil.request(ev.severUrl_, ev.reqMethod_.name(), ev.httpHeader_, post ? new byte[0] : null);
				} catch (IOException e) {
					// 应答不影响客户端
				}
			}
		}.start();
	}

	/**
	 * 页面在服务器上的样式表、脚本和图片：与 http 链接一样以 url、appid 向管理服务器取。
	 * 页面排版时要用，所以在后台线程请求并等它取完（主线程不能联网）；取不到时为 null。
	 */
	public static byte[] readServerFile(String url, String appid) {
		final LinkeHashMap params = new LinkeHashMap();
		params.put("url", url);
		params.put("appid", appid);
		// The caller blocks in get until the thread finishes; any failure, an HTTP status of 400
		// or more included, comes out of get and becomes null.
		FutureTask<byte[]> task = new FutureTask<byte[]>(() -> HttpUtil.postForm(params).body_);
		new Thread(task).start();
		try {
			return task.get();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 向管理服务器取附件的一页预览（type_ 1 图片，0 文本），存到 data/preview 下，在主线程交给取得焦点的预览视图；
	 * isNeedOpenNewPage_ 时用它打开预览页。服务器没有这一页时提示无法预览。
	 */
	private void previewFile(final PreviewFileEvent ev, final Context context) {
		new Thread() {
			public void run() {
				LinkeHashMap params = new LinkeHashMap();
				params.put("url", ev.url_);
				params.put("appid", nz(ev.appid_));
				params.put("pagenum", ev.pageNum_);
				params.put("previewtype", ev.type_);
				if (ev.charset_ != null && ev.charset_.length() > 0)
					params.put("charset", ev.charset_);
				// Files go to data/preview/<hex hash of appid+url>/<page>, with .txt for type 0
				// and .png otherwise, so page 2 of an image is 2.png in that url's folder; a null
				// appid_ adds the text "null" to the hash.
				final String path = Global.getFileRootPath() + "data/preview/" + Integer.toHexString((ev.appid_ + ev.url_).hashCode())
						+ "/" + ev.pageNum_ + ("0".equals(ev.type_) ? ".txt" : ".png");
				final HttpUtil.Response r;
				try {
					// On failure the no-preview alert is shown and no file is written.
					r = HttpUtil.postForm(params);
				} catch (IOException e) {
					aSend(0, new AlertShowEvent(AlertType.ALERT_ERROR, ResMng.getResString("error"),
							ResMng.getResString("res_msg_nopriview"), "", "", null), context);
					return;
				}
				// Writing to a .tmp file and renaming it means the final name appears only once
				// the write is complete.
				FileUtils.writeFile(path + ".tmp", r.body_);
				new File(path + ".tmp").renameTo(new File(path));
				// Reply header names were lowercased by HttpUtil, and a missing header becomes an
				// empty string.
				final String switchType = nz(r.headers_.get("switchtype"));
				if (ev.isNeedOpenNewPage_) {
					OpenPageEvent page = new OpenPageEvent();
					// A minimal page whose single preview element carries the url, page counts,
					// local path and switch type; url and path are XML-escaped because they sit
					// inside attributes.
					page.xhtml_ = "<html><head><title show=\"false\"/></head><body style=\"margin:0;padding:0\"><preview url=\""
							+ Utils.escapexml(ev.url_) + "\" totalpage=\"" + nz(r.headers_.get("totalpage")) + "\" currentpage=\""
							+ ev.pageNum_ + "\" path=\"" + Utils.escapexml(path) + "\" switchtype=\"" + switchType + "\"/></body></html>";
					page.appId_ = ev.appid_;
					page.href_ = ev.url_;
					page.pageParameters_ = new HashMap<String, String>();
					aSend(0, page, context);
					return;
				}
				// Without a new page, the data goes on the main thread to the preview view that
				// has focus; if no view has focus, nothing is shown.
				Utils.openPageHander.post(new Runnable() {
					public void run() {
						if (PreviewManager.getInstance().foucsView_ != null)
							PreviewManager.getInstance().foucsView_.setData(path, ev.type_, ev.pageNum_, switchType, false);
					}
				});
			}
		}.start();
	}

	/**
	 * Maps null to the empty string.
	 */
	private static String nz(String s) {
		return s == null ? "" : s;
	}
}
