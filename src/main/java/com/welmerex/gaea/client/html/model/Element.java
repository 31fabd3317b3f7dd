/*
 * A node of the document tree, holding a tag number, lowercased tag name, attribute set, ordered
 * children and a parent link. HtmlDocument sets tagId and name after construction and appends the
 * node to its parent's childElements itself. parent and childElements therefore only agree if the
 * builder does both.
 */
package com.welmerex.gaea.client.html.model;

import java.util.ArrayList;

/**
 * 文档节点。文本节点的 tagId 为 16，文本放在属性 201。
 */
public class Element {

	public int tagId;
	public String name;
	public AttributeSet attributes_ = new AttributeSet();
	public ArrayList<Element> childElements = new ArrayList<Element>();
	public Element parent;
	private HtmlDocument document_;

	/** 两个整数参数不使用（调用处都给 0）；构造时不把自己加到父节点下 */
	public Element(HtmlDocument doc, Element parent, int a, int b) {
		document_ = doc;
		this.parent = parent;
	}

	public int getTagId() {
		return tagId;
	}

	public AttributeSet getAttributes() {
		return attributes_;
	}

	public HtmlDocument getDocument() {
		return document_;
	}

	public Element getParent() {
		return parent;
	}

	public int getElementCount() {
		return childElements.size();
	}

	/** 越界时返回 null */
	public Element getElement(int i) {
		return i >= 0 && i < childElements.size() ? childElements.get(i) : null;
	}
}
