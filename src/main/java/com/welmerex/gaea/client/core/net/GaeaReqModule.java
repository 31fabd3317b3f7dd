/*
 * Handles GaeaReqEvent by copying its fields into a form and posting it to the management server
 * on a new thread. It then wraps the reply's headers and body in a GaeaRspEvent for module 2.
 * DisposeEvent is accepted and ignored, and other events are left unhandled. Connection or file
 * errors end in the connect-fail alert, and no reply event is sent.
 */
package com.welmerex.gaea.client.core.net;

import android.content.Context;

import com.welmerex.gaea.client.core.event.DisposeEvent;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.GaeaReqEvent;
import com.welmerex.gaea.client.core.event.GaeaRspEvent;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.os.LinkeHashMap;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Map;

/**
 * 应用管理请求模块（3 号模块）：把 GaeaReqEvent 的参数以表单 POST 给管理服务器，
 * 应答以 GaeaRspEvent 交回 2 号模块。安装包（action 2）先存为 tmp/appinfo.dat。
 */
public class GaeaReqModule extends Module {

	@Override
	public boolean handleEvent(EventObj event, final Context context) {
		if (event instanceof DisposeEvent)
			return true;
		if (!(event instanceof GaeaReqEvent))
			return false;
		final GaeaReqEvent req = (GaeaReqEvent) event;
		new Thread() {
			public void run() {
				try {
					LinkeHashMap params = new LinkeHashMap();
					// hashMap_ must be set before sending. The key manifes.data.path names a local
					// file, whose bytes are sent Base64-encoded under manifes.data in place of the
					// path.
					for (Map.Entry<String, String> e : req.hashMap_.entrySet()) {
						// 差量更新：本地清单文件随请求上传
						if (e.getKey().equals("manifes.data.path"))
							params.put("manifes.data", Base64.getEncoder().encodeToString(HttpUtil.readFile(e.getValue())));
						else
							params.put(e.getKey(), e.getValue());
					}
					HttpUtil.Response r = HttpUtil.postForm(params);
					String action = req.hashMap_.get("action");
					if ("2".equals(action)) {
						// For action 2 the raw body is also written to tmp/appinfo.dat, replacing
						// any earlier file, before the reply event is sent.
						File f = new File(Utils.getSysFilePath("tmp", "appinfo.dat"));
						f.getParentFile().mkdirs();
						FileOutputStream out = new FileOutputStream(f);
						out.write(r.body_);
						out.close();
					}
					GaeaRspEvent rsp = new GaeaRspEvent();
					rsp.action_ = action;
					rsp.hmHeader_ = r.headers_;
					rsp.body_ = r.body_;
					aSend(2, rsp, context);
				} catch (IOException e) {
					HttpUtil.alertConnectFail(context);
				}
			}
		}.start();
		return true;
	}
}
