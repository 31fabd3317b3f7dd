package com.welmerex.gaea.client.os.xml;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

/**
 * 把 XML 文件或文本解析成 DomElement 树；出错返回 null。
 */
public class DomParser {
	private static final String tag = "DomParser";

	public static DomElement parseXmlFile(String path, Context ctx) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			XmlPullParser p = Xml.newPullParser();
			p.setInput(in, null);
			return parse(p);
		} catch (Exception e) {
			Log.e(tag, "parseXmlFile " + path + ": " + e.getMessage());
			return null;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
	}

	public static DomElement parseXmlText(String xml) {
		if (xml == null)
			return null;
		try {
			String s = xml.trim();
			if (s.startsWith("\uFEFF"))
				s = s.substring(1);
			XmlPullParser p = Xml.newPullParser();
			p.setInput(new StringReader(s));
			return parse(p);
		} catch (Exception e) {
			Log.e(tag, "parseXmlText: " + e.getMessage());
			return null;
		}
	}

	private static DomElement parse(XmlPullParser p) throws Exception {
		ArrayList<DomElement> stack = new ArrayList<DomElement>();
		DomElement root = null;
		for (int ev = p.next(); ev != XmlPullParser.END_DOCUMENT; ev = p.next()) {
			if (ev == XmlPullParser.START_TAG) {
				DomElement el = new DomElement(p.getName());
				for (int i = 0; i < p.getAttributeCount(); i++) {
					el.attributes_.put(p.getAttributeName(i), p.getAttributeValue(i));
				}
				if (stack.isEmpty())
					root = el;
				else
					stack.get(stack.size() - 1).addChild(el);
				stack.add(el);
			} else if (ev == XmlPullParser.END_TAG) {
				stack.remove(stack.size() - 1);
			} else if (ev == XmlPullParser.TEXT && !stack.isEmpty()) {
				stack.get(stack.size() - 1).addText(p.getText());
			}
		}
		return root;
	}
}
