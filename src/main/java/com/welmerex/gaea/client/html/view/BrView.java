/*
 * Line break with zero width and the height of one text line in its CSS font, so a blank line
 * still takes space.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.html.model.Element;

/**
 * &lt;br&gt;：换行；空行时占一行字高。
 */
public class BrView extends View {

	public BrView(Element elem) {
		super(elem);
	}

	@Override
	public void setSize(int width, int height, int w, int h, Context context) {
		viewWidth_ = 0;
		viewHeight_ = TextItemView.getLineHeight(this, TextItemView.getCssFont(this));
	}
}
