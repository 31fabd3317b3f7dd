package com.welmerex.gaea.client.html;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.html.css.CssTable;
import com.welmerex.gaea.client.html.css.MyStyle;
import com.welmerex.gaea.client.html.model.Element;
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
	private static CssTable buildingCss_;

	public static View create(Element el) {
		View view = newView(el);
		if (view instanceof BlockView) {
			Element saveEl = buildingElement_;
			CssTable saveCss = buildingCss_;
			buildingElement_ = el;
			buildingCss_ = view.cssTable_;
			try {
				int n = el.getElementCount();
				for (int i = 0; i < n; i++) {
					View child = create(el.getElement(i));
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
		if (parent == buildingElement_)
			return buildingCss_;
		return css.getCssTable(parent, getParentCss(parent, css));
	}

	private static View newView(Element el) {
		int tag = el.getTagId();
		switch (tag) {
		case 3: return new BodyView(el);
		case 6: return new FormView(el);
		case 11: return new PageView(el);
		case 12: return new AppItemView(el);
		case 16: return new TextItemView(el);
		case 28: return new FixsetView(el);
		case 34: return new TaskBarView(el);
		case 35: return new TitleView(el);
		case 36: return new ImgView(el);
		case 37: return new BrView(el);
		case 38: return new SelectView(el);
		case 39: return new OptionView(el);
		case 41: return new GridView(el);
		case 43: return new GpsView(el);
		case 44: return new GmapView(el);
		case 45: return new BaiduMapView(el);
		case 46: return new GaodeMapView(el);
		case 48: return new ImgPreview(el);
		case 49: return new ToastView(el, GaeaMain.getContext());
		case 50: return new MenubarView(el);
		case 52: return new AnimationMenuView(el);
		case 53: return new ListView(el);
		case 54: return new HandWritingView(el);
		case 63: return new MarqueeView(el);
		case 76: return new ContextMenuView(el);
		case 127: return new ToggleView(el);
		default:
			// 0 到 33 都是容器；其余未知标签不建视图
			return tag >= 0 && tag <= 33 ? new BlockView(el) : null;
		}
	}
}
