/*
 * Turns an element tree into a view tree. newView maps a tag id to a view class, and create
 * recurses into the children of every BlockView result, attaching the non-null child views in
 * element order. While children are being built, the parent element and its CssTable are kept in
 * static fields, so getParentCss can give a child its parent's style without computing it again.
 * Outside such a build, getParentCss walks up the ancestors and computes each style from the root
 * down.
 */
package com.welmerex.gaea.client.html;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.html.css.CssTable;
import com.welmerex.gaea.client.html.css.MyStyle;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.view.AnimationMenuView;
import com.welmerex.gaea.client.html.view.AppItemView;
import com.welmerex.gaea.client.html.view.BaiduMapView;
import com.welmerex.gaea.client.html.view.BlockView;
import com.welmerex.gaea.client.html.view.BodyView;
import com.welmerex.gaea.client.html.view.BrView;
import com.welmerex.gaea.client.html.view.ContextMenuView;
import com.welmerex.gaea.client.html.view.FixsetView;
import com.welmerex.gaea.client.html.view.FormView;
import com.welmerex.gaea.client.html.view.GaodeMapView;
import com.welmerex.gaea.client.html.view.GmapView;
import com.welmerex.gaea.client.html.view.GpsView;
import com.welmerex.gaea.client.html.view.GridView;
import com.welmerex.gaea.client.html.view.HandWritingView;
import com.welmerex.gaea.client.html.view.ImgPreview;
import com.welmerex.gaea.client.html.view.ImgView;
import com.welmerex.gaea.client.html.view.MarqueeView;
import com.welmerex.gaea.client.html.view.MenubarView;
import com.welmerex.gaea.client.html.view.OptionView;
import com.welmerex.gaea.client.html.view.PageView;
import com.welmerex.gaea.client.html.view.SelectView;
import com.welmerex.gaea.client.html.view.TaskBarView;
import com.welmerex.gaea.client.html.view.TextItemView;
import com.welmerex.gaea.client.html.view.TitleView;
import com.welmerex.gaea.client.html.view.ToastView;
import com.welmerex.gaea.client.html.view.ToggleView;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.html.view.listview.ListView;

/**
 * 按标签号为元素建视图。容器（BlockView）的子元素递归建视图；script、style、link 和未知的叶子标签没有视图。
 */
public class ViewFactory {

	/** 正在建子视图的父元素及其样式，子视图构造时取用 */
	private static Element buildingElement_;
	/**
	 * Shared static state. create saves the previous pair and restores it in finally, so once a
	 * nested container is done its parent's pair is back for the remaining siblings, even if
	 * building a child throws.
	 */
	private static CssTable buildingCss_;

	public static View create(Element el) {
		View view = newView(el);
		// Only BlockView results get children; a leaf view's child elements are not turned into
		// views here.
		if (view instanceof BlockView) {
			Element saveEl = buildingElement_;
			CssTable saveCss = buildingCss_;
			buildingElement_ = el;
			buildingCss_ = view.cssTable_;
			try {
				int n = el.getElementCount();
				for (int i = 0; i < n; i++) {
					View child = create(el.getElement(i));
					// Children with no view, such as unknown leaf tags, are skipped instead of
					// being added as null.
					if (child != null)
						((BlockView) view).addChildView(child);
				}
			} finally {
				buildingElement_ = saveEl;
				buildingCss_ = saveCss;
			}
		}
		return view;
	}

	/** 元素父节点的样式：建树中取父视图的，否则由祖先元素逐级算出 */
	public static CssTable getParentCss(Element el, MyStyle css) {
		Element parent = el != null ? el.parent : null;
		if (parent == null)
			return null;
		// A direct child of the element being filled gets the cached table. Otherwise the
		// recursion computes each ancestor's table from its own parent's, so the cost grows with
		// depth, and a root element yields null.
		if (parent == buildingElement_)
			return buildingCss_;
		return css.getCssTable(parent, getParentCss(parent, css));
	}

	private static View newView(Element el) {
		int tag = el.getTagId();
		switch (tag) {
		case HtmlConst.TAG_BODY: return new BodyView(el);
		case HtmlConst.TAG_FORM: return new FormView(el);
		case HtmlConst.TAG_PAGE: return new PageView(el);
		case HtmlConst.TAG_APPITEM: return new AppItemView(el);
		case HtmlConst.TAG_TEXT: return new TextItemView(el);
		case HtmlConst.TAG_FIXSET: return new FixsetView(el);
		case HtmlConst.TAG_TASKBAR: return new TaskBarView(el);
		case HtmlConst.TAG_TITLE: return new TitleView(el);
		case HtmlConst.TAG_IMG: return new ImgView(el);
		case HtmlConst.TAG_BR: return new BrView(el);
		case HtmlConst.TAG_SELECT: return new SelectView(el);
		case HtmlConst.TAG_OPTION: return new OptionView(el);
		case HtmlConst.TAG_GRID: return new GridView(el);
		case HtmlConst.TAG_GPS: return new GpsView(el);
		case HtmlConst.TAG_GMAP: return new GmapView(el);
		case HtmlConst.TAG_BAIDUMAP: return new BaiduMapView(el);
		case HtmlConst.TAG_GAODEMAP: return new GaodeMapView(el);
		case HtmlConst.TAG_PREVIEW: return new ImgPreview(el);
		// ToastView is the only view here that also takes a context, namely GaeaMain's current
		// one.
		case HtmlConst.TAG_TOAST: return new ToastView(el, GaeaMain.getContext());
		case HtmlConst.TAG_MENUBAR: return new MenubarView(el);
		case HtmlConst.TAG_ANIMATIONMENU: return new AnimationMenuView(el);
		case HtmlConst.TAG_LISTVIEW: return new ListView(el);
		case HtmlConst.TAG_HANDWRITING: return new HandWritingView(el);
		case HtmlConst.TAG_MARQUEE: return new MarqueeView(el);
		case HtmlConst.TAG_CONTEXTMENU: return new ContextMenuView(el);
		case HtmlConst.TAG_TOGGLE: return new ToggleView(el);
		default:
			// 0 到 33 都是容器；其余未知标签不建视图
			return tag >= 0 && tag <= 33 ? new BlockView(el) : null;
		}
	}
}
