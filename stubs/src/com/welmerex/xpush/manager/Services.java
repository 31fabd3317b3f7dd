/*
 * Stand-in for the maker's push SDK service holder (com.welmerex.xpush.manager.Services), which no
 * registry serves: the push messages are kept in memory in docMng. start() connects to the push server,
 * here the management server stand-in (request action=push), takes the messages it holds for the client
 * at once and then asks again every two seconds on its own thread, as the SDK would receive them from
 * its server. Each message received is added to docMng.docs_ and handed to the listener on the main thread.
 */
package com.welmerex.xpush.manager;

import android.os.Handler;
import android.os.Looper;

import com.welmerex.xpush.valueobj.DocInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.FutureTask;

public class Services {

	public static final DocManager docMng = new DocManager();

	/** 收到推送消息时在主线程调用 */
	public interface Listener {
		void onReceive(DocInfo doc);
	}

	private static Thread receiver_;
	/** 本进程已收过的消息标识 */
	private static final Set<String> received_ = new HashSet<String>();

	/** 连接推送服务器（已连着时不再连），先收下为本客户端保存的消息，再每两秒收一次新消息 */
	public static synchronized void start(final String host, final int port, final Listener listener) {
		if (receiver_ != null)
			return;
		// 等着的消息在后台线程收下（主线程不能联网），收完再往下走
		FutureTask<List<DocInfo>> waiting = new FutureTask<List<DocInfo>>(() -> receive(host, port));
		new Thread(waiting).start();
		try {
			for (DocInfo doc : waiting.get())
				deliver(doc, listener);
		} catch (Exception e) {
			// 收不到时由轮询再收
		}
		final Handler main = new Handler(Looper.getMainLooper());
		receiver_ = new Thread(new Runnable() {
			public void run() {
				while (!Thread.currentThread().isInterrupted()) {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						return;
					}
					for (final DocInfo doc : receive(host, port)) {
						main.post(new Runnable() {
							public void run() {
								deliver(doc, listener);
							}
						});
					}
				}
			}
		}, "xpush");
		receiver_.setDaemon(true);
		receiver_.start();
	}

	/** 断开推送服务器 */
	public static synchronized void stop() {
		if (receiver_ != null)
			receiver_.interrupt();
		receiver_ = null;
	}

	private static boolean addId(String id) {
		synchronized (received_) {
			return received_.add(id);
		}
	}

	private static void deliver(DocInfo doc, Listener listener) {
		docMng.docs_.add(doc);
		listener.onReceive(doc);
	}

	/** 服务器应答每行一条消息：标识、应用、标题、日期、附件标记，以制表符分隔；已收过的标识跳过 */
	private static List<DocInfo> receive(String host, int port) {
		List<DocInfo> docs = new ArrayList<DocInfo>();
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://" + host + ":" + port + "/").openConnection();
			c.setConnectTimeout(2000);
			c.setReadTimeout(5000);
			c.setDoOutput(true);
			OutputStream os = c.getOutputStream();
			os.write("action=push".getBytes(StandardCharsets.UTF_8));
			os.close();
			InputStream in = c.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0)
				bos.write(buf, 0, n);
			in.close();
			for (String line : new String(bos.toByteArray(), StandardCharsets.UTF_8).split("\n")) {
				String[] f = line.split("\t", -1);
				if (f.length < 5 || !addId(f[0]))
					continue;
				DocInfo doc = new DocInfo();
				doc.id = f[0];
				doc.appId = f[1];
				doc.title = f[2];
				doc.updated = f[3];
				doc.docType = f[4];
				docs.add(doc);
			}
		} catch (IOException e) {
			// 连不上推送服务器时下次再试
		}
		return docs;
	}

	/** 收到的推送消息 */
	public static class DocManager {
		public final ArrayList<DocInfo> docs_ = new ArrayList<DocInfo>();

		/** 删除某应用的全部消息（卸载应用时调用，可在后台线程） */
		public synchronized void deleteMessagebyAppId(String appid) {
			for (Iterator<DocInfo> it = docs_.iterator(); it.hasNext();) {
				if (it.next().appId.equalsIgnoreCase(appid))
					it.remove();
			}
		}
	}
}
