/*
 * Request to show page source in a popup, with the client rectangle, flags for background and
 * rounded-corner drawing, and a clickModule_ reference.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.os.Rect_;

public class PopupPageEvent extends EventObj {
	public String xhtml;
	public boolean isNewWindow;
	public int target;
	public boolean isNeedBg_;
	public boolean isNeedDrawRoundRect_;
	public Rect_ client = new Rect_();
	public Module clickModule_;
	public String pageLocation_;
	public int selectMenuSize;
	public int pageType_;
	public PopupPageEvent() {
		super(15);
	}
}
