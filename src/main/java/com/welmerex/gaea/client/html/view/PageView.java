/*
 * Block view for a switchable sub-page. isPageShow is true only when the view's own visibility
 * flag is set and CSS display is not none.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.model.Element;

/**
 * &lt;page&gt;：body 里可切换显示的子页面。
 */
public class PageView extends BlockView {

	/** 子页面里有原生视图（地图等） */
	public boolean hasSystemView;

	public PageView(Element elem) {
		super(elem);
	}

	public boolean isPageShow() {
		return isVisible_ && isCSSDisplay();
	}
}
