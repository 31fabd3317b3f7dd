/*
 * A LinearLayout that adds only the inflation constructor and no behaviour of its own.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 书写界面的颜色面板容器（布局 handwriting_layout 中的 handwriting_color）。
 */
public class HandLinearLayout extends LinearLayout {

	public HandLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
