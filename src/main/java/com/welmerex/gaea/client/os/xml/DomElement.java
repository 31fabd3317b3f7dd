package com.welmerex.gaea.client.os.xml;

import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * XML 元素：名称、属性、子元素与文本。
 */
public class DomElement {
	public String name_;
	public LinkedHashMap<String, String> attributes_ = new LinkedHashMap<String, String>();
	/** 直接子元素，按文档顺序 */
	public ArrayList<DomElement> childElements_ = new ArrayList<DomElement>();
	/** 子元素与文本（String）混排，按文档顺序，供 toXml 使用 */
	private ArrayList<Object> nodes_ = new ArrayList<Object>();

	public DomElement(String name) {
		name_ = name;
	}

	public void addChild(DomElement child) {
		childElements_.add(child);
		nodes_.add(child);
	}

	public void addText(String text) {
		nodes_.add(text);
	}

	public String getName() {
		return name_;
	}

	/** 直接文本内容，去掉首尾空白 */
	public String getText() {
		StringBuilder sb = new StringBuilder();
		for (Object o : nodes_) {
			if (o instanceof String)
				sb.append((String) o);
		}
		return sb.toString().trim();
	}

	/** 没有该属性时返回 "" */
	public String getAttribute(String name) {
		String v = attributes_.get(name);
		return v == null ? "" : v;
	}

	/** 第一个同名子元素，没有时为 null */
	public DomElement selectChildNode(String name) {
		for (DomElement e : childElements_) {
			if (e.name_.equals(name))
				return e;
		}
		return null;
	}

	/** 所有同名子元素，没有时为空表 */
	public ArrayList<DomElement> selectChildNodes(String name) {
		ArrayList<DomElement> list = new ArrayList<DomElement>();
		for (DomElement e : childElements_) {
			if (e.name_.equals(name))
				list.add(e);
		}
		return list;
	}

	public void release() {
		childElements_ = new ArrayList<DomElement>();
		nodes_ = new ArrayList<Object>();
	}

	/** 本元素及其子树的 XML 文本 */
	public String toXml() {
		StringBuilder sb = new StringBuilder();
		write(sb);
		return sb.toString();
	}

	private void write(StringBuilder sb) {
		sb.append('<').append(name_);
		for (Map.Entry<String, String> a : attributes_.entrySet()) {
			sb.append(' ').append(a.getKey()).append("=\"").append(Utils.escapexml(a.getValue())).append('"');
		}
		if (nodes_.isEmpty()) {
			sb.append("/>");
			return;
		}
		sb.append('>');
		for (Object o : nodes_) {
			if (o instanceof DomElement)
				((DomElement) o).write(sb);
			else
				sb.append(Utils.escapexml((String) o));
		}
		sb.append("</").append(name_).append('>');
	}
}
