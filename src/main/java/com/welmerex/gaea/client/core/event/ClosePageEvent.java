package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.HtmlPage;

public class ClosePageEvent extends EventObj {
	public boolean closeAllPopupPage_;
	/** 要关闭的页面，为空时关闭最上面的弹出页 */
	public HtmlPage htmlPage_;
	public ClosePageEvent() {
		super(13);
	}
}
