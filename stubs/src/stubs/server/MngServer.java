/*
 * Stand-in for the management server the client talks to: a small HTTP server (the JDK's
 * com.sun.net.httpserver) over a folder whose sub-folders are apps, each with its config.xml and
 * pages. Everything it answers is read from that folder.
 *
 * Wire format (the client's core.net modules): requests are POSTs to "/" of form fields
 * (application/x-www-form-urlencoded, UTF-8) carrying the client's common headers.
 *   action=1                        app list: <apps><app size="..">children of config.xml</app>..</apps>
 *   action=2&appid=&version=        the app folder as a ZIP (config.xml at the root, plus a generated
 *                                   MANIFEST.data: "path<TAB>md5" lines), header gettype: 0
 *     [&gettype=1&manifes.data=<base64 of the client's MANIFEST.data>]
 *                                   a differential ZIP: diff.xml (<add filetype="file">path</add>,
 *                                   <del filetype="file">path</del>), the changed files and
 *                                   MANIFEST.data, header gettype: 1
 *   action=3                        the client's newest version: <client><version>text of
 *                                   client/version.txt</version><url>/client/<the .apk there></url></client>
 *   url=<page or file>&appid=..     that file, relative to the app folder or, when the url is an
 *                                   http address or starts with "/", to the served folder (pages and downloads)
 *   url=script:<cmd>&appid=..&<form fields>
 *                                   the app's page <cmd>.xhtml with each ${field} filled from the posted fields
 *   url=&appid=&pagenum=&previewtype=  a preview page of that attachment from the folder "<attachment>.pages"
 *                                   beside it: <pagenum>.png (previewtype 1) or <pagenum>.txt (0, its text
 *                                   form); headers totalpage (count of .png) and switchtype ("0": has a text form)
 *   header cmd: UNINSTALLAPP        the "appid" header is recorded in uninstalls_; answers <ok/>
 *   GET /<appid>/<path>             that file
 *   action=push                     the push messages held for the client (the push stand-in asks for
 *                                   them): text/plain, a line each, oldest first, tab separated:
 *                                   id, appid, title, date, attachment mark ("true" or "false").
 *                                   They are the files push/<id>.txt of the folder, each of lines
 *                                   "appid=..", "title=..", "date=.." and "attach=true|false" (UTF-8).
 * Errors answer a <fault> document with an HTTP error status.
 *
 * Run: java stubs.server.MngServer <folder> [port]   (listens on the loopback address, port 8001)
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MngServer {

	private static final Pattern ROOT = Pattern.compile("(?s)^\\s*(?:<\\?xml.*?\\?>)?\\s*<(\\w+)[^>]*>(.*)</\\1>\\s*$");
	private static final Pattern APPID = Pattern.compile("(?s)<appid>\\s*(.*?)\\s*</appid>");

	public final File folder_;
	public int port_;
	/** appids of the uninstall notices received */
	public final List<String> uninstalls_ = Collections.synchronizedList(new ArrayList<String>());
	private HttpServer server_;

	private MngServer(File folder) {
		folder_ = folder;
	}

	public static void main(String[] args) throws IOException {
		MngServer s = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8001);
		System.out.println("management server on " + InetAddress.getLoopbackAddress().getHostAddress() + ":"
				+ s.port_ + " serving " + s.folder_.getAbsolutePath());
	}

	/** port 0 picks a free port (see port_) */
	public static MngServer start(File folder, int port) throws IOException {
		final MngServer s = new MngServer(folder);
		s.server_ = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.server_.createContext("/", ex -> s.handle(ex));
		s.server_.start();
		s.port_ = s.server_.getAddress().getPort();
		return s;
	}

	public void stop() {
		server_.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> p = params(ex);
			if ("UNINSTALLAPP".equalsIgnoreCase(ex.getRequestHeaders().getFirst("cmd"))) {
				uninstalls_.add(ex.getRequestHeaders().getFirst("appid"));
				send(ex, 200, "text/xml; charset=UTF-8", "<ok/>".getBytes(StandardCharsets.UTF_8));
			} else if ("1".equals(p.get("action"))) {
				send(ex, 200, "text/xml; charset=UTF-8", appList().getBytes(StandardCharsets.UTF_8));
			} else if ("2".equals(p.get("action"))) {
				sendPackage(ex, p);
			} else if (p.containsKey("url") && p.get("url").startsWith("script:")) {
				sendScriptPage(ex, p);
			} else if ("push".equals(p.get("action"))) {
				send(ex, 200, "text/plain; charset=UTF-8", pushMessages().getBytes(StandardCharsets.UTF_8));
			} else if ("3".equals(p.get("action"))) {
				sendClientVersion(ex);
			} else if (p.containsKey("pagenum")) {
				sendPreview(ex, p);
			} else if (p.containsKey("url")) {
				sendFile(ex, resolve(p.get("url"), p.get("appid")));
			} else if ("GET".equals(ex.getRequestMethod())) {
				sendFile(ex, resolve(ex.getRequestURI().getPath(), null));
			} else {
				fault(ex, 400, "unknown request");
			}
		} catch (RuntimeException e) {
			fault(ex, 500, String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	/** query string and form body */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		String q = ex.getRequestURI().getRawQuery();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String s : ((q == null ? "" : q) + "&" + body).split("&")) {
			int i = s.indexOf('=');
			if (i > 0)
				p.put(URLDecoder.decode(s.substring(0, i), "UTF-8"), URLDecoder.decode(s.substring(i + 1), "UTF-8"));
		}
		return p;
	}

	/** app folders: sub-folders holding a config.xml */
	private List<File> apps() {
		List<File> apps = new ArrayList<File>();
		File[] dirs = folder_.listFiles();
		if (dirs != null) {
			Arrays.sort(dirs);
			for (File d : dirs) {
				if (new File(d, "config.xml").isFile())
					apps.add(d);
			}
		}
		return apps;
	}

	private File appFolder(String appid) throws IOException {
		if (appid == null)
			return null;
		for (File app : apps()) {
			Matcher m = APPID.matcher(read(new File(app, "config.xml")));
			if (app.getName().equalsIgnoreCase(appid) || (m.find() && m.group(1).equalsIgnoreCase(appid)))
				return app;
		}
		return null;
	}

	private String appList() throws IOException {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<apps>\n");
		for (File app : apps()) {
			Matcher m = ROOT.matcher(read(new File(app, "config.xml")));
			if (!m.matches())
				continue;
			long size = 0;
			for (File f : files(app).values())
				size += f.length();
			sb.append("<app size=\"").append(sizeText(size)).append("\">").append(m.group(2)).append("</app>\n");
		}
		return sb.append("</apps>\n").toString();
	}

	private void sendPackage(HttpExchange ex, Map<String, String> p) throws IOException {
		File app = appFolder(p.get("appid"));
		if (app == null) {
			fault(ex, 404, "no app " + p.get("appid"));
			return;
		}
		TreeMap<String, File> files = files(app);
		StringBuilder manifest = new StringBuilder();
		for (Map.Entry<String, File> e : files.entrySet())
			manifest.append(e.getKey()).append('\t').append(md5(e.getValue())).append('\n');
		String old = p.get("manifes.data");
		boolean diff = "1".equals(p.get("gettype")) && old != null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bos);
		if (diff) {
			Map<String, String> have = new HashMap<String, String>();
			for (String line : new String(Base64.getDecoder().decode(old), StandardCharsets.UTF_8).split("\n")) {
				String[] kv = line.split("\t");
				if (kv.length == 2)
					have.put(kv[0], kv[1]);
			}
			StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<diff>\n");
			for (Map.Entry<String, File> e : files.entrySet()) {
				if (!md5(e.getValue()).equals(have.get(e.getKey()))) {
					x.append("<add filetype=\"file\">").append(esc(e.getKey())).append("</add>\n");
					entry(zip, e.getKey(), Files.readAllBytes(e.getValue().toPath()));
				}
			}
			for (String rel : have.keySet()) {
				if (!files.containsKey(rel))
					x.append("<del filetype=\"file\">").append(esc(rel)).append("</del>\n");
			}
			entry(zip, "diff.xml", x.append("</diff>\n").toString().getBytes(StandardCharsets.UTF_8));
		} else {
			for (Map.Entry<String, File> e : files.entrySet())
				entry(zip, e.getKey(), Files.readAllBytes(e.getValue().toPath()));
		}
		entry(zip, "MANIFEST.data", manifest.toString().getBytes(StandardCharsets.UTF_8));
		zip.close();
		ex.getResponseHeaders().set("gettype", diff ? "1" : "0");
		send(ex, 200, "application/zip", bos.toByteArray());
	}

	/** the client's version and package, from the folder's client/ sub-folder */
	private void sendClientVersion(HttpExchange ex) throws IOException {
		File dir = new File(folder_, "client");
		File[] apks = dir.listFiles((d, n) -> n.toLowerCase(Locale.US).endsWith(".apk"));
		if (!new File(dir, "version.txt").isFile() || apks == null || apks.length == 0) {
			fault(ex, 404, "no client version");
			return;
		}
		String x = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<client><version>" + esc(read(new File(dir, "version.txt")).trim())
				+ "</version><url>/client/" + esc(apks[0].getName()) + "</url></client>\n";
		send(ex, 200, "text/xml; charset=UTF-8", x.getBytes(StandardCharsets.UTF_8));
	}

	/** the app's files by path relative to its folder ("/" separated), without MANIFEST.data */
	private static TreeMap<String, File> files(File app) {
		TreeMap<String, File> map = new TreeMap<String, File>();
		collect(app, "", map);
		map.remove("MANIFEST.data");
		return map;
	}

	private static void collect(File dir, String prefix, Map<String, File> out) {
		File[] list = dir.listFiles();
		if (list == null)
			return;
		for (File f : list) {
			if (f.isDirectory())
				collect(f, prefix + f.getName() + "/", out);
			else
				out.put(prefix + f.getName(), f);
		}
	}

	/** push/*.txt as "id TAB appid TAB title TAB date TAB attach" lines, by date */
	private String pushMessages() throws IOException {
		TreeMap<String, String> lines = new TreeMap<String, String>();
		File[] files = new File(folder_, "push").listFiles();
		for (File f : files == null ? new File[0] : files) {
			if (!f.getName().endsWith(".txt"))
				continue;
			Map<String, String> m = new HashMap<String, String>();
			for (String line : read(f).split("\r?\n")) {
				int i = line.indexOf('=');
				if (i > 0)
					m.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
			}
			String id = f.getName().substring(0, f.getName().length() - 4);
			lines.put(m.get("date") + "\t" + id, id + "\t" + m.get("appid") + "\t" + m.get("title") + "\t" + m.get("date")
					+ "\t" + m.getOrDefault("attach", "false") + "\n");
		}
		return String.join("", lines.values());
	}

	/** an http address or a path starting with "/" is relative to the served folder, anything else to the app */
	private File resolve(String url, String appid) throws IOException {
		String path = url;
		int i = path.indexOf("://");
		if (i >= 0) {
			int s = path.indexOf('/', i + 3);
			path = s < 0 ? "/" : path.substring(s);
		}
		path = path.split("\\?")[0];
		File app = appFolder(appid);
		File f = path.startsWith("/") || app == null ? new File(folder_, path) : new File(app, path);
		String base = folder_.getCanonicalPath() + File.separator;
		return f.isFile() && f.getCanonicalPath().startsWith(base) ? f : null;
	}

	/** a script command's answer: the app's page named after the command, ${field}s filled from the posted fields */
	private void sendScriptPage(HttpExchange ex, Map<String, String> p) throws IOException {
		File app = appFolder(p.get("appid"));
		File page = app == null ? null : new File(app, p.get("url").substring(7).split("\\?")[0] + ".xhtml");
		if (page == null || !page.isFile()) {
			fault(ex, 404, "no page for " + p.get("url"));
			return;
		}
		Matcher m = Pattern.compile("\\$\\{([^}]+)\\}").matcher(read(page));
		StringBuffer sb = new StringBuffer();
		while (m.find())
			m.appendReplacement(sb, Matcher.quoteReplacement(esc(p.getOrDefault(m.group(1), ""))));
		send(ex, 200, "text/xml; charset=UTF-8", m.appendTail(sb).toString().getBytes(StandardCharsets.UTF_8));
	}

	private void sendPreview(HttpExchange ex, Map<String, String> p) throws IOException {
		File doc = resolve(p.get("url"), p.get("appid"));
		File dir = new File(doc + ".pages");
		int n = Integer.parseInt(p.get("pagenum"));
		File page = new File(dir, n + ("0".equals(p.get("previewtype")) ? ".txt" : ".png"));
		if (doc == null || !page.isFile()) {
			fault(ex, 404, "no preview page " + n + " of " + p.get("url"));
			return;
		}
		String[] pngs = dir.list((d, name) -> name.endsWith(".png"));
		ex.getResponseHeaders().set("totalpage", String.valueOf(pngs.length));
		ex.getResponseHeaders().set("switchtype", new File(dir, n + ".txt").isFile() ? "0" : "1");
		sendFile(ex, page);
	}

	private static void sendFile(HttpExchange ex, File f) throws IOException {
		if (f == null) {
			fault(ex, 404, "no such file");
			return;
		}
		String n = f.getName().toLowerCase(Locale.US);
		String type = n.endsWith(".xhtml") || n.endsWith(".uixml") || n.endsWith(".xml") ? "text/xml; charset=UTF-8"
				: n.endsWith(".css") ? "text/css; charset=UTF-8"
				: n.endsWith(".js") ? "application/javascript; charset=UTF-8"
				: n.endsWith(".png") ? "image/png"
				: n.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
		send(ex, 200, type, Files.readAllBytes(f.toPath()));
	}

	private static void fault(HttpExchange ex, int code, String msg) throws IOException {
		send(ex, code, "text/xml; charset=UTF-8", ("<fault>" + esc(msg) + "</fault>").getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	private static void entry(ZipOutputStream zip, String name, byte[] data) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(data);
		zip.closeEntry();
	}

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	private static String md5(File f) throws IOException {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()));
			StringBuilder sb = new StringBuilder();
			for (byte b : d)
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	private static String sizeText(long b) {
		if (b < 1024)
			return b + "B";
		if (b < 1024 * 1024)
			return String.format(Locale.US, "%.1fKB", b / 1024.0);
		return String.format(Locale.US, "%.1fMB", b / (1024.0 * 1024));
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
