/*
 * Request to scroll the page pPage_, with type_ choosing how wParam_ is applied.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.HtmlPage;

public class ScrollPageEvent extends EventObj {
	public HtmlPage pPage_;
	/** 2 按 wParam_ 像素滚动 */
	public int type_;
	public int wParam_;
	public ScrollPageEvent() {
		super(17);
	}
}
