/*
 * Fixed layer that marks its page as having fixed content when built. Under the root html view it
 * is painted with the whole-page rectangle, so it adds its own bounds_ offset. Under any other
 * parent, the parent has already moved alloc and it is used as given.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;

/**
 * 固定层：不随页面滚动，位置是布局时按 CSS（left/right/top/bottom）定下的 bounds_。
 * 根下的固定层由页面（paintFixSetView）以整页矩形调用绘制，这里自己加上位置。
 */
public class FixsetView extends BlockView {

	public FixsetView(Element elem) {
		super(elem);
		HtmlPage page = getPage();
		if (page != null)
			page.isHasFix = true;
	}

	@Override
	public void paint(Graphic g, Rect_ alloc, Context context, boolean isPageSwitch, boolean isSignature) {
		Rect_ rc = alloc;
		if (parent_ != null && parent_.getTagType() == HtmlConst.TAG_HTML)
			rc = new Rect_(alloc.x_ + bounds_.x_, alloc.y_ + bounds_.y_, bounds_.width_, bounds_.height_);
		super.paint(g, rc, context, isPageSwitch, isSignature);
	}
}
