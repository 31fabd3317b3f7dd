/*
 * Turns a title element into page settings instead of drawn content: on construction it reads the
 * show flag, the first child's value as the title text and the type attribute, then copies all
 * three onto the owning HtmlPage. The view itself paints nothing, reports zero span and consumes
 * pen input.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.core.event.PenDownEvent;
import com.welmerex.gaea.client.core.event.PenUpEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;

public class TitleView extends View {

	public String title_;
	private boolean show_;

	public TitleView(Element pElem) {
		super(pElem);

		show_ = true;
		setPropertiesFromAttributes();
	}
	
	private void setPropertiesFromAttributes() {
		AttributeSet atts = getAttributes();
		// The first child element carries the title; if it or its attributes are missing, the
		// title falls back to a single space.
		Element subElement = pElement_.getElement(0);

		show_ = atts.getAttribute_Bool(HtmlConst.ATTR_SHOW, true);

		String type = "";
		if (subElement != null && subElement.attributes_ != null) {
			title_ = subElement.attributes_.getAttribute_Str(HtmlConst.ATTR_VALUE, " ");
		} else {
			title_ = " ";
		}
		type = atts.getAttribute_Str(HtmlConst.ATTR_TYPE, "");

		// getPage() must already return a page here, because this runs from the constructor and
		// the result is dereferenced at once.
		HtmlPage page = this.getPage();
		page.title_ = this.title_;
		page.isShowTitle_ = this.show_;
		page.taskBarType_ = type;
	}

	@Override
	public void paint(Graphic g, Rect_ rect, Context pContext,
			boolean isPageSwitch, boolean isSignature) {
	}

	@Override
	public int getPreferredSpan(int axis, Context context) {
		return 0;
	}

	public boolean isShow() {
		return this.show_;
	}
	
	@Override
	public boolean handlePenDownEvent(PenDownEvent event){
		return true;
	}
	
	@Override
	public boolean handlePenUpEvent(PenUpEvent event){
		return true;
	}
}
