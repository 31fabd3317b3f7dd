package com.welmerex.gaea.client.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件读写、复制、删除与解压。
 */
public class FileUtils {

	/** 图片文件，可为绝对路径或 sys: 路径；不存在或无法解码时为 null */
	public static Drawable getDrawable(String path, Context context) {
		Bitmap bmp = getBitmap(path, context);
		return bmp == null ? null : new BitmapDrawable(context.getResources(), bmp);
	}

	public static Bitmap getBitmap(String path, Context context) {
		if (path == null || path.length() == 0)
			return null;
		if (path.startsWith("sys:"))
			path = Utils.getSysFilePath(path);
		if (!new File(path).isFile())
			return null;
		return BitmapFactory.decodeFile(path);
	}

	/** 整个文本文件（UTF-8），读不到时为 "" */
	public static String readFile(String path, Context context) {
		return getFileInputString(path, null);
	}

	/** 把文件内容追加到 out */
	public static boolean readTxtFile(String path, StringBuffer out) {
		byte[] data = readBytes(path);
		if (data == null)
			return false;
		out.append(new String(data, StandardCharsets.UTF_8));
		return true;
	}

	/**
	 * 读模板文件，把其中的 ${name} 换成 vars 中的值。path 为 null 或读不到时返回 ""。
	 */
	public static String readTxtFile(String path, HashMap<String, String> vars, Context context) {
		String text = getFileInputString(path, null);
		if (vars != null) {
			for (Map.Entry<String, String> v : vars.entrySet()) {
				text = text.replace("${" + v.getKey() + "}", v.getValue() == null ? "" : v.getValue());
			}
		}
		return text;
	}

	/** 文本文件内容，charset 为 null 时按 UTF-8；读不到时为 "" */
	public static String getFileInputString(String path, String charset) {
		byte[] data = readBytes(path);
		if (data == null)
			return "";
		return new String(data, charset == null ? StandardCharsets.UTF_8 : Charset.forName(charset));
	}

	private static byte[] readBytes(String path) {
		if (path == null)
			return null;
		File f = new File(path);
		if (!f.isFile())
			return null;
		InputStream in = null;
		try {
			in = new FileInputStream(f);
			ByteArrayOutputStream bos = new ByteArrayOutputStream((int) f.length());
			copy(in, bos);
			return bos.toByteArray();
		} catch (IOException e) {
			return null;
		} finally {
			close(in);
		}
	}

	/** 写入字节，必要时创建目录 */
	public static boolean writeFile(String path, byte[] data) {
		File f = new File(path);
		File parent = f.getParentFile();
		if (parent != null && !parent.exists())
			parent.mkdirs();
		OutputStream out = null;
		try {
			out = new FileOutputStream(f);
			out.write(data);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			close(out);
		}
	}

	public static boolean writeFile(String path, String text) {
		return writeFile(path, text.getBytes(StandardCharsets.UTF_8));
	}

	/** 删除目录（递归）或单个文件 */
	public static boolean deleteFolder(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteFolder(c);
			}
		}
		return file.delete();
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}

	/** 复制文件，必要时创建目标目录 */
	public static boolean copyFile(String src, String dst) {
		File d = new File(dst);
		File parent = d.getParentFile();
		if (parent != null && !parent.exists())
			parent.mkdirs();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(d);
			copy(in, out);
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			close(in);
			close(out);
		}
	}

	/** 递归复制目录 */
	public static boolean copyAllDirectory(String src, String dst, Context context) {
		File s = new File(src);
		File[] children = s.listFiles();
		if (children == null)
			return false;
		new File(dst).mkdirs();
		boolean ok = true;
		for (File c : children) {
			String target = new File(dst, c.getName()).getPath();
			ok &= c.isDirectory() ? copyAllDirectory(c.getPath(), target, context) : copyFile(c.getPath(), target);
		}
		return ok;
	}

	/**
	 * 解压到 destDir，成功返回 0。指向目录之外的条目（如 ../）使解压失败。
	 */
	public static int unZipFile(String zipPath, String destDir) {
		ZipInputStream zin = null;
		try {
			File base = new File(destDir).getCanonicalFile();
			base.mkdirs();
			zin = new ZipInputStream(new FileInputStream(zipPath));
			for (ZipEntry e = zin.getNextEntry(); e != null; e = zin.getNextEntry()) {
				File f = new File(base, e.getName()).getCanonicalFile();
				if (!f.getPath().startsWith(base.getPath() + File.separator))
					return -1;
				if (e.isDirectory()) {
					f.mkdirs();
					continue;
				}
				f.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(f);
				try {
					copy(zin, out);
				} finally {
					out.close();
				}
			}
			return 0;
		} catch (IOException e) {
			return -1;
		} finally {
			close(zin);
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
		}
	}
}
