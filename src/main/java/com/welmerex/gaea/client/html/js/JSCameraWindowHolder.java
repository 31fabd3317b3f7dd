/*
 * Starts a capture or record-list activity from the page's host and sends its result back to a
 * script function. start() registers this object with whichever host type is showing the page and
 * stores the callback. It then launches the activity with request code 0. The host later hands the
 * returned Intent to onActivityResult, which purges cached images for the returned path and calls
 * the stored function through the page's script engine. Only one callback is held at a time, so a
 * second start before the first result arrives replaces it.
 */
package com.welmerex.gaea.client.html.js;

import android.app.Activity;
import android.content.Intent;

import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.CustCameraActivity;
import com.welmerex.gaea.client.html.activity.GMapActivity;
import com.welmerex.gaea.client.html.activity.GaodeMapActivity;
import com.welmerex.gaea.client.html.activity.RecordListActivity;
import com.welmerex.gaea.client.util.Utils;

import org.mozilla.javascript.Function;

/**
 * 拍照结果的脚本接收者（脚本里的 camera）：从页面的宿主 Activity 为结果启动拍照或录音列表，
 * 并把自己交给宿主的 GaeaProcessor 保存；结果经 GaeaProcessor.onActivityResult 回来时，把文件路径交给脚本的回调。
 */
public class JSCameraWindowHolder {

	private final HtmlPage page_;
	private Function callback_;

	public JSCameraWindowHolder(HtmlPage page) {
		page_ = page;
	}

	/** 拍照存到 path（可用 sys:），宽度缩到 pwidth（0 为原大）；保存后 callback(路径) */
	public void takePhoto(String path, int pwidth, Function callback) {
		start(new Intent().putExtra("path", Utils.getSysFilePath(path)).putExtra("pwidth", pwidth),
				CustCameraActivity.class, callback);
	}

	/** 打开录音列表，选中的录音 callback(路径) */
	public void openRecordList(Function callback) {
		start(new Intent(), RecordListActivity.class, callback);
	}

	private void start(Intent intent, Class<?> cls, Function callback) {
		// Module 0 is cast to WinManagerModule, which maps the page to the Activity that shows it.
		Activity host = ((WinManagerModule) EventManager.getInstance().getModule(0)).getHost(page_);
		if (host instanceof GaeaAndroid)
			((GaeaAndroid) host).setJsCameraWindowHolder(this);
		else if (host instanceof GMapActivity)
			((GMapActivity) host).setJsCameraWindowHolder(this);
		else if (host instanceof GaodeMapActivity)
			((GaodeMapActivity) host).setJsCameraWindowHolder(this);
		callback_ = callback;
		host.startActivityForResult(intent.setClass(host, cls), 0);
	}

	/** 路径在 "value"；拍照时按键返回的在 "dir"；取消时没有结果。刚存到 "value" 的文件不再取窗口、页面缓存里同一路径的旧图 */
	public void onActivityResult(Intent data) {
		if (data == null)
			return;
		String path = data.getStringExtra("value");
		if (path != null)
			for (Window win : ((WinManagerModule) EventManager.getInstance().getModule(0)).getWindows()) {
				win.imageCacheList_.remove(path);
				for (HtmlPage p : win.getHtmlPages())
					p.imageCacheList_.remove(path);
			}
		// When neither extra is present, the callback receives null.
		page_.js_.callJSFunction(callback_, new Object[] { path != null ? path : data.getStringExtra("dir") });
	}
}
