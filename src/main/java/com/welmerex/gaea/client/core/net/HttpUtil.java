/*
 * Wraps HttpURLConnection for server requests. connect applies proxy settings, timeouts, headers
 * and an optional body, and rejects status 400 and above. request reads headers and a possibly
 * gzipped body into a Response and always disconnects. postForm combines them with URL-encoded
 * form data sent to the management server. A process-wide CookieManager is installed on first use,
 * so cookies from one request go out with later ones.
 */
package com.welmerex.gaea.client.core.net;

import android.content.Context;

import com.welmerex.gaea.client.core.event.AlertShowEvent;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.os.UIbase.AlertType;
import com.welmerex.gaea.client.setting.OaSetInfo;
import com.welmerex.gaea.client.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * 1 号、3 号模块共用的 HTTP 请求：代理取自设置，Cookie 由进程内的 CookieManager 保存。
 */
public class HttpUtil {

	/** 一次请求的应答，头名称为小写 */
	public static class Response {
		public int code_;
		public HashMap<String, String> headers_ = new HashMap<String, String>();
		public byte[] body_;

		/** 按 Content-Type 的 charset 解码，缺省 UTF-8 */
		public String text() throws IOException {
			// Keys were lowercased in request, so the lookup is lowercase. "text/html;
			// charset=GBK; q=1" yields GBK: the text after charset= up to the next ';'.
			String type = headers_.get("content-type");
			String cs = "UTF-8";
			int i = type == null ? -1 : type.toLowerCase().indexOf("charset=");
			if (i >= 0)
				cs = type.substring(i + 8).split(";")[0].trim();
			// An unknown charset name throws UnsupportedEncodingException, itself an IOException,
			// so callers' IO handling covers it.
			return new String(body_, cs);
		}
	}

	public static synchronized void installCookieManager() {
		// The default handler is replaced only when it is not already a CookieManager, so the
		// existing cookie store survives repeated calls.
		if (!(CookieHandler.getDefault() instanceof CookieManager))
			CookieHandler.setDefault(new CookieManager());
	}

	/**
	 * 发出请求并返回已得到应答的连接；HTTP 错误码抛出 IOException。body 为 null 时不带请求体。
	 */
	public static HttpURLConnection connect(String url, String method, Map<String, String> headers, byte[] body)
			throws IOException {
		installCookieManager();
		OaSetInfo set = Global.getOaSetInfo();
		URL u = new URL(url);
		HttpURLConnection c;
		// The proxy is used only when enabled and its address is non-empty; the port comes from
		// the same settings.
		if (set != null && set.proxyenable && set.proxyip.length() > 0)
			c = (HttpURLConnection) u.openConnection(new Proxy(Proxy.Type.HTTP,
					new InetSocketAddress(set.proxyip, set.proxyport)));
		else
			c = (HttpURLConnection) u.openConnection();
		// 15 seconds to connect and 30 seconds per read; a timeout surfaces as an IOException.
		c.setConnectTimeout(15000);
		c.setReadTimeout(30000);
		c.setRequestMethod(method);
		if (headers != null) {
			for (Map.Entry<String, String> e : headers.entrySet())
				c.setRequestProperty(e.getKey(), e.getValue());
		}
		if (body != null) {
			c.setDoOutput(true);
			// Fixed-length streaming sets Content-Length and sends the body without buffering it;
			// an empty array still sends a body of length 0.
			c.setFixedLengthStreamingMode(body.length);
			OutputStream os = c.getOutputStream();
			os.write(body);
			os.close();
		}
		// Sends the request and waits for the status line.
		int code = c.getResponseCode();
		// Callers therefore only ever receive connections whose status is below 400.
		if (code >= 400) {
			c.disconnect();
			throw new IOException("HTTP " + code + " " + url);
		}
		return c;
	}

	/** 应答体，gzip 压缩的先解压 */
	public static InputStream openBody(HttpURLConnection c) throws IOException {
		InputStream in = c.getInputStream();
		// The stream is wrapped only when Content-Encoding is gzip; the caller must close what is
		// returned.
		if ("gzip".equalsIgnoreCase(c.getContentEncoding()))
			in = new GZIPInputStream(in);
		return in;
	}

	public static Response request(String url, String method, Map<String, String> headers, byte[] body)
			throws IOException {
		HttpURLConnection c = connect(url, method, headers, body);
		try {
			Response r = new Response();
			r.code_ = c.getResponseCode();
			// Only the first value of each header is kept, and the status-line entry, whose key is
			// null, is skipped.
			for (Map.Entry<String, List<String>> e : c.getHeaderFields().entrySet()) {
				if (e.getKey() != null && !e.getValue().isEmpty())
					r.headers_.put(e.getKey().toLowerCase(), e.getValue().get(0));
			}
			r.body_ = readAll(openBody(c));
			return r;
		} finally {
			// Runs on success and failure; on success readAll has already closed the body stream.
			c.disconnect();
		}
	}

	/** 带客户端公共请求头的表单请求头 */
	public static HashMap<String, String> formHeaders() {
		HashMap<String, String> h = new HashMap<String, String>();
		// The common headers are added first, so the form Content-Type below replaces any
		// Content-Type they set.
		Utils.setHttpCommonHeader(h, true, false);
		h.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		return h;
	}

	/** 以表单 POST 到管理服务器 */
	public static Response postForm(Map<String, String> params) throws IOException {
		// Every form post goes to the management server address from Global, whatever url field
		// params carries.
		return request(Global.getGlobal().getMngServerUrl(), "POST", formHeaders(), formEncode(params));
	}

	/**
	 * Null values are sent as empty strings, and pairs follow the map's iteration order;
	 * {action=1, url=a b} encodes to action=1&url=a+b.
	 */
	public static byte[] formEncode(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0)
				sb.append('&');
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		return sb.toString().getBytes("UTF-8");
	}

	/** 读完并关闭输入流 */
	public static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// Reads in 8 KiB chunks until read reports no more data.
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			return out.toByteArray();
		} finally {
			// The stream is closed even when reading fails.
			in.close();
		}
	}

	public static byte[] readFile(String path) throws IOException {
		return readAll(new FileInputStream(path));
	}

	/** 连接服务器失败的提示交给窗口管理 */
	public static void alertConnectFail(Context context) {
		AlertShowEvent ev = new AlertShowEvent(AlertType.ALERT_ERROR, ResMng.getResString("error"),
				ResMng.getResString("res_msg_connectfail"), "", "", null);
		// The alert is posted to module 0 rather than shown here, so this can be called from
		// background threads.
		EventManager.getInstance().postEvent(0, ev, context);
	}
}
