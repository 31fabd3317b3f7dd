/*
 * Implements a toggle line item that expands or collapses another page element, named by bindid,
 * by switching that element's CSS display between block and none. Toggles sharing a groupid act
 * like an accordion: expanding one collapses the bound views of the other non-multiple toggles in
 * the group. setGroupViewSelected keeps only one selected non-multiple toggle per group. The
 * expanded state lives in the inherited isExpandable_ field, which execAction flips through show()
 * and hide(), and init() applies the initial selected state once.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.view.SkinManager;

import java.util.ArrayList;

public class ToggleView extends LineItemView {

	public String bindid_;
	public String groupid_;
	public boolean isSelected_;
	public boolean isInit_;
	public boolean isMultiple_;

	public ToggleView(Element pElem) {
		super(pElem);
		tpye_ = 9;
		isInit_ = false;
		isMultiple_ = false;
		loadSkinStyle();
	}
	
	@Override
	public void loadSkinStyle(){
		
		HtmlPage page = getPage();
		int tagid = SkinManager.getInstance().getTagid(this);
		
		AttributeSet attributes = getAttributes();
		
		String className = attributes.getAttribute_Str(HtmlConst.ATTR_CLASS, "");
		
		SkinManager.SkinInfo skinInfo = SkinManager.getInstance().getControlSkinInfo(tagid, page.appid_, className);
		super.loadSkinStyle(skinInfo);
		
		bindid_ = attributes.getAttribute_Str(HtmlConst.ATTR_BINDID, "");
		groupid_ = attributes.getAttribute_Str(HtmlConst.ATTR_GROUPID, "");
		
		// Each current icon, right icon, right-icon text and caption is passed back through its
		// setter once the skin has been loaded.
		String text = getCurrentIcon();
		setCurrentIcon(text);
		text = getCurrentRIcon();
		setCurrentRIcon(text);
		text = getCurrentRIconText();
		setCurrentRIconText(text);
		text = getCurrentCaption();
		setCurrentCaption(text);
		
		isSelected_ = attributes.getAttribute_Bool(HtmlConst.ATTR_SELECTED, false);
		String type = attributes.getAttribute_Str(HtmlConst.ATTR_SHOWTYPE, "");
		// Only a showtype of "multiple", in any letter case, exempts this toggle from being
		// collapsed or deselected by its group.
		if(type.equalsIgnoreCase("multiple")){
			isMultiple_ = true;
		}else{
			isMultiple_ = false;
		}
	}
	
	@Override
	public boolean execAction() {
		// Flips the expanded state; the action always reports itself handled.
		if (isExpandable_) {
			hide();
		} else {
			show();
		}
		return true;
	}
	
	/**
	 * Sets the bound view to display block when flag is true, or none when it is false; with an
	 * empty bindid or no matching element, nothing happens.
	 */
	public void setBindViewDisPlay(boolean flag){

		if(bindid_ != null && bindid_.length() > 0){
			
			HtmlPage page = getPage();
			View view = page.getElementById(bindid_);
			if(view != null){
				// true when the bound view already has the requested display state
			 	boolean bDisplay = false;
			 	if(flag){
			 		if(!view.isCSSDisplay()){
			 			view.cssTable_.setDisplay("block");
			 		}else{
			 			bDisplay = true;
			 		}
			 	}else{
			 		if(view.isCSSDisplay()){
			 			view.cssTable_.setDisplay("none");
			 		}else{
			 			bDisplay = true;
			 		}
			 	}
			 	// Relayout is requested only when the display actually changed, so repeated calls
			 	// with the same flag do no layout work.
			 	if(!bDisplay){
					view.setInitial(false);
					view.preferenceChanged(null, true, true);
				}
			}
		}
		
	}

	public void setGroupViewDisPlay() {
		HtmlPage page = getPage();
		if (page == null)
			return;
		String tagName = HtmlConst.TagIdToName(getTagType());
		ArrayList<View> views = page.getElmentsByTagName(tagName);

		if(views != null){
			for(int i=0; i < views.size(); i++){
				View view = views.get(i);
				if(view.getTagType() == HtmlConst.TAG_TOGGLE){
					String groupid = (String)view.getAttributes().getAttribute(HtmlConst.ATTR_GROUPID);
					if(groupid != null){
						// Other non-multiple toggles with the same groupid, compared ignoring
						// case, are collapsed directly through their field and bound view rather
						// than via hide(). This runs whether or not this toggle is itself
						// multiple.
						if(groupid.equalsIgnoreCase(groupid_)&&view!=this&&!((ToggleView)view).isMultiple_){
							((ToggleView)view).setBindViewDisPlay(false);
							((ToggleView)view).isExpandable_ = false;
						}
					}
				}
			}
		}
	}

	public String getShowType(){
		AttributeSet attributes = getAttributes();
		return attributes.getAttribute_Str(HtmlConst.ATTR_SHOWTYPE, "");
	}
	
	public void show(){
		isExpandable_ = true;
		setBindViewDisPlay(true);
		setGroupViewDisPlay();
	}
	
	public void hide(){
		isExpandable_ = false;
		setBindViewDisPlay(false);
	}
	
	@Override
	public void setSize(int width, int height, int w, int h, Context arg0) {
		super.setSize(width, height, w, h, arg0);
	}

	public void setGroupViewSelected() {
		if(groupid_ == null || groupid_.length() <= 0)
			return;
		
		HtmlPage page = getPage();
		String tagName = HtmlConst.TagIdToName(getTagType());
		ArrayList<View> views = page.getElmentsByTagName(tagName);
		String groupid = null;
		
		if(views != null){
			ArrayList<View> seletedViews = new ArrayList<View>();
			
			for(int i=0; i < views.size(); i++){
				View view = views.get(i);
				groupid = (String)view.getAttributes().getAttribute(HtmlConst.ATTR_GROUPID);
				if(groupid != null){
					if(groupid.equalsIgnoreCase(groupid_) && ((ToggleView)view).isSelected_ && !((ToggleView)view).isMultiple_){
						seletedViews.add(view);
					}
				}
			}
			
			// Walking backwards, the first selected toggle met (the last one in the list) sets
			// keptIndex and every earlier one is deselected. For example, selected toggles at
			// positions 0, 1 and 2 leave only position 2 selected.
			int keptIndex = -1;
			for(int i = seletedViews.size() - 1; i >= 0; i--){
				ToggleView toggle = (ToggleView) seletedViews.get(i);
				
				if(i < keptIndex){
					toggle.isSelected_ = false;
				}
				
				if(toggle.isSelected_){
					keptIndex = i; 
				}
			}
		}
	}
	
	public void setExpand(boolean expand){
		isExpandable_ = expand;
		if(isExpandable_){
			show();
		}else{
			hide();
		}
	}
	
	/**
	 * Runs only once per view. A selected toggle expands and collapses its group peers; any other
	 * toggle hides its bound view.
	 */
	public void init(){
		if(!isInit_){
			isInit_ = true;
			
			if(isSelected_){
				show();
			}else{
				hide();
			}
		}
	}
}
