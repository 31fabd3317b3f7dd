/*
 * Page body container. It reads the volume-key bindings when built and hands the shake and push
 * attributes to the page when there is one. After each layout it publishes its width and content
 * height to the page as bodyContentSize_. This is separate from the visible body size that the
 * root layout sets.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;

/**
 * &lt;body&gt;：页面的可滚动主体。读出摇一摇、推送和音量键绑定的脚本。
 */
public class BodyView extends BlockView {

	public String volumeupbind;
	public String volumedownbind;

	public BodyView(Element elem) {
		super(elem);
		AttributeSet as = getAttributes();
		volumeupbind = as.getAttribute_Str(HtmlConst.ATTR_VOLUMEUPBIND, "");
		volumedownbind = as.getAttribute_Str(HtmlConst.ATTR_VOLUMEDOWNBIND, "");
		HtmlPage page = getPage();
		if (page != null) {
			page.shake = as.getAttribute_Str(HtmlConst.ATTR_SHAKE, "");
			page.onpush = as.getAttribute_Str(HtmlConst.ATTR_ONPUSH, "");
		}
	}

	@Override
	public void setSize(int width, int height, int w, int h, Context context) {
		// super.setSize runs first, so contentHeight_ is current before it is published.
		super.setSize(width, height, w, h, context);
		HtmlPage page = getPage();
		if (page != null) {
			page.bodyContentSize_.width_ = viewWidth_;
			page.bodyContentSize_.height_ = contentHeight_;
		}
	}
}
