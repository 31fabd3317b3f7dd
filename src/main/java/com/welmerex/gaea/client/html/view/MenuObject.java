/*
 * Holds one toolbar button: its rectangle, two drawables and a click-state code.
 */
package com.welmerex.gaea.client.html.view;

import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.os.Rect_;

/**
 * 预览工具栏上的一个按钮。clickedStatus_：4 按下（菜单栏），5 按下或选中（操作栏），6 正常。
 */
public class MenuObject {
	public int clickedStatus_ = 6;
	public Drawable imageInfo_;
	public Drawable imageSInfo_;
	/** 页码指示位 */
	public boolean isPageBar_;
	public Rect_ rect_ = new Rect_();

	public void dispose() {
		imageInfo_ = null;
		imageSInfo_ = null;
	}
}
