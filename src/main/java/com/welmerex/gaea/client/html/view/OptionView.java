/*
 * Renders a popup-style option list built from an element's children and turns a tap on one row
 * into a selection. setParent reads each child element into an Option, keeping grandchildren in
 * its childOption list, and takes the initial selection from the selected flags. paint lays the
 * rows out top to bottom and records each row's rectangle; on its first run it may also post a
 * scroll event so the selected row is visible. The pen handlers share the penDown_ and penMove_
 * flags, so only a tap without a drag selects. Pen up hit-tests the rectangles stored by paint,
 * then closes the page and either opens the row's onclick link or reports the index to the page's
 * click module.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.ClosePageEvent;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.PenDownEvent;
import com.welmerex.gaea.client.core.event.PenMoveEvent;
import com.welmerex.gaea.client.core.event.PenUpEvent;
import com.welmerex.gaea.client.core.event.PopupFinishEvent;
import com.welmerex.gaea.client.core.event.ScrollPageEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

public class OptionView extends View {
	public final static String tag = "OptionView";
	/**
	 * 当前选中的索引
	 */
	private int curIndex_ = -1;
	/**
	 * Top-level rows in child order. paint fills in each Option's rect, the pen-up hit test reads
	 * it, and dispose sets the list to null.
	 */
	private ArrayList<Option> itemlist_ = new ArrayList<Option>();
	// 背景框
	private Rect_ totalRect_ = new Rect_();

	/**
	 * These four colors are copied from the page on the first paint only, so later page color
	 * changes are not picked up.
	 */
	private int captionBgColor;
	private int captionColor;
	private int borderColor;
	private int itemClickBackGourndColor;
	
	/**
	 * Set on every paint to the one-row popup default height less borderSize, so each row plus its
	 * separator line takes one default row height.
	 */
	private int itemHeight;
	
	/**
	 * Horizontal inset of the background and of the pressed-row highlight, applied on each side.
	 */
	private int backgroundDis = Utils.changeDipToPx(2);
	/**
	 * Horizontal inset of the row text, applied on each side; the right side also leaves room for
	 * the selected icon.
	 */
	private int captionDis = Utils.changeDipToPx(16);
	
	private Size iconSize = new Size(Utils.changeDipToPx(24), Utils.changeDipToPx(24));
	

	public OptionView(Element elem) {
	    super(elem);
	}

	/**
	 * 读取子节点，生成选项列表
	 */
	@Override
	public void setParent(View parent, Context context) {
		super.setParent(parent, context);
		// Each child element becomes one row. Missing attributes fall back to empty strings,
		// method "get", target "_blank", and false for selected and disabled.
		int n = pElement_.getElementCount();

		if (n > 0) {
			for (int i = 0; i < n; i++) {

				Option item = new Option();

				Element iElement = pElement_.getElement(i);
				item.optionValue = iElement.attributes_.getAttribute_Str(
						HtmlConst.ATTR_VALUE, "");
				item.optionText = iElement.attributes_.getAttribute_Str(
						HtmlConst.ATTR_CAPTION, "");
				item.optionSelected = iElement.attributes_.getAttribute_Bool(
						HtmlConst.ATTR_SELECTED, false);
				item.optionDisabled = iElement.attributes_.getAttribute_Bool(
						HtmlConst.ATTR_DISABLED, false);
				item.optionOnClick = iElement.attributes_.getAttribute_Str(
						HtmlConst.ATTR_ONCLICK, "");
				item.method = iElement.attributes_.getAttribute_Str(
						HtmlConst.ATTR_METHOD, "get");
				item.optionTarget = iElement.attributes_.getAttribute_Str(
						HtmlConst.ATTR_TARGET, "_blank");
				item.optionUrlType = iElement.attributes_.getAttribute_Str(
						HtmlConst.ATTR_URLTYPE, "");
				item.downloadFileName = iElement.attributes_.getAttribute_Str(
						HtmlConst.ATTR_FILENAME, "");

				// Grandchild elements are kept as nested options in childOption; paint and the pen
				// handlers use only the top-level rows.
				int childcnt = iElement.getElementCount();
				for (int j = 0; j < childcnt; j++) {
					Option child = new Option();

					Element chElement = iElement.getElement(j);
					child.optionValue = chElement.attributes_
							.getAttribute_Str(HtmlConst.ATTR_VALUE, "");
					child.optionText = chElement.attributes_.getAttribute_Str(
							HtmlConst.ATTR_CAPTION, "");
					child.optionOnClick = chElement.attributes_
							.getAttribute_Str(HtmlConst.ATTR_ONCLICK,
									"");
					child.method = chElement.attributes_.getAttribute_Str(
							HtmlConst.ATTR_METHOD, "get");
					child.optionTarget = chElement.attributes_
							.getAttribute_Str(HtmlConst.ATTR_TARGET,
									"_blank");
					child.optionUrlType = iElement.attributes_.getAttribute_Str(
							HtmlConst.ATTR_URLTYPE, "");
					child.downloadFileName = iElement.attributes_.getAttribute_Str(
							HtmlConst.ATTR_FILENAME, "");
					child.optionSelected = chElement.attributes_
							.getAttribute_Bool(
									HtmlConst.ATTR_SELECTED, false);
					child.optionDisabled = chElement.attributes_
							.getAttribute_Bool(
									HtmlConst.ATTR_DISABLED, false);
					item.childOption.add(child);
				}
				itemlist_.add(item);
				// If several options are marked selected, the last one wins. With none, curIndex_
				// stays -1 and no row shows the selected icon.
				if (item.optionSelected) {
					curIndex_ = i;
				}
			}
		}
	}

	/**
	 * 绘制过程的处理，绘制当前视图
	 */
	@Override
	public void paint(Graphic g, Rect_ alloc, Context context, 
					  boolean isPageSwitch, boolean isSignature) {
		totalRect_.copy(alloc);
		// For example, with a one-row default of 48 px and borderSize 1, rows are 47 px tall and
		// start 48 px apart.
		itemHeight = Utils.getPopPageDefaultHeight(1) - borderSize;
		
		if (!isInitial_) {
		    HtmlPage page = getPage();
		    captionBgColor = page.itemBackGourndColor;
		    captionColor = page.fontColor;
		    borderColor = page.borderColor;
		    itemClickBackGourndColor = page.itemClickBackGourndColor;
		    
		    int count = 0, y;
			Rect_ clipRect_ = new Rect_();
			getParentRect(clipRect_);
            // y is the bottom of the selected row, and each step back by itemHeight until it is
            // above the clip bottom counts one overflowing row. With alloc.y_ 0, itemHeight 40,
            // curIndex_ 5 and a clip bottom of 150, y starts at 240 and three steps reach 120, so
            // count is 3.
            y = alloc.y_ + curIndex_ * itemHeight + itemHeight;
            int bottomY = clipRect_.y_ + clipRect_.height_;
            while (y > bottomY) {
                count++;
                y -= itemHeight;
            }
			
			if (count > 0) {
			    final ScrollPageEvent event = new ScrollPageEvent();
		        event.type_ = 2;
		        // Scroll by the counted rows less a 2 dp margin.
		        event.wParam_ = itemHeight * count - Utils.changeDipToPx(2);
		        event.pPage_ = page;
		        // Posting through openPageHander defers the scroll out of the current paint call.
		        Utils.openPageHander.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        EventManager.getInstance().postEvent(0, 
                                event, GaeaMain.getContext());
                    }
                });
		        
			}
			isInitial_ = true;
		}
		
		// 先把整个可视化区域填充一下。
		int color = captionBgColor;
		// The background is inset by backgroundDis on both sides. Because totalRect_ keeps this
		// shifted x_, pen-up coordinates are offset by alloc.x_ plus backgroundDis.
		totalRect_.width_ -= 2 * backgroundDis;
		totalRect_.x_ += backgroundDis;
		g.drawHalfRoundRect(totalRect_, Utils.changeDipToPx(4), 0, color, 
				Graphic.DIRECTION_DOWN, Paint.Style.FILL);

		Rect_ itemRc = new Rect_(alloc);
	    Rect_ capitonRc = new Rect_(alloc);
	    itemRc.height_ = itemHeight;
	    capitonRc.height_ = itemHeight;
	 
		itemRc.x_ += backgroundDis;
		itemRc.width_ -= 2 * backgroundDis;
		capitonRc.x_ += captionDis;
		capitonRc.width_ -= (2 * captionDis + iconSize.width_);//右侧空出一个icon的大小
		Font font = new Font(8, Utils.getFontSizeByEm(1, isNewApp()));
		
		for (int i=0; i<itemlist_.size(); i++) {
		    Option item = itemlist_.get(i);
		    // The row rectangle is stored so handlePenUpEvent can hit-test taps against the last
		    // painted layout.
		    item.rect.copy(itemRc);
			
		    //渲染条目点击的背景色
		    if ((itemClickBackGourndColor != 0) && 
			        (i == curIndex_) && penDown_) {
                // The highlight shows only while the pen is down on an enabled view, and it marks
                // curIndex_, which is the current selection and not necessarily the row under the
                // pen.
                g.drawHalfRoundRect(itemRc, Utils.changeDipToPx(4), 0, itemClickBackGourndColor, Graphic.DIRECTION_DOWN, Paint.Style.FILL);
            }
		    
			// Disabled rows use the fixed disabled color and never get the selected icon, even
			// when curIndex_ points at them.
			if (item.optionDisabled) {
			    g.drawString(item.optionText, ResMng.FONT_DISABLED_COLOR, 
                        capitonRc, 0, 0x32, font, -1);
			} else {
			    //渲染条目文本
			    g.drawString(item.optionText, captionColor, 
                        capitonRc, 0, 0x32, font, -1);
			    
			    //已选择，渲染icon选中标识
			    if (i == curIndex_) {
			        Rect_ iconRc = new Rect_();
			        iconRc.width_ = iconSize.width_;
			        iconRc.height_ = iconSize.height_;
			        iconRc.x_ = capitonRc.x_ + capitonRc.width_;
			        // The icon sits just right of the caption box and is centred vertically. For
			        // example, 48 px rows and a 24 px icon give a 12 px offset; rows shorter than
			        // the icon clamp the offset to 0.
			        iconRc.y_ = itemRc.y_ + Math.max((itemHeight - iconRc.height_) / 2, 0);
			        
			        Drawable imgSelected = ImageManager.getInstance()
		                    .getSystemImage(ImageManager.ImageMan.SYSTEM_IMAGE_OPTION_SELECTED, HtmlPage.getHtmlPageUID());
		            // If the image manager returns null, the row is drawn without the icon.
		            if(null != imgSelected){
		                g.drawImageInfo(imgSelected, g.getCanvas(), iconRc, this);
		            }
			    }
			}

			// Every row except the last gets a separator line at its bottom edge, borderSize
			// thick.
			if (i != itemlist_.size() -1) {
				int x1 = itemRc.x_;
				int x2 = itemRc.x_ + itemRc.width_;
				int y = itemRc.y_ + itemRc.height_;

				g.drawLine(x1, y, x2, y, borderColor, borderSize);
			}

			// The next row starts below this row's bottom plus the separator thickness.
			itemRc.y_ = itemRc.GetBottom() + borderSize;
			capitonRc.y_ = itemRc.y_;
		}
	}

	/**
	 * 返回视图首选大小
	 * 
	 * @param axis
	 * @return 首选大小
	 */
	@Override
	public int getPreferredSpan(int axis, Context context) {
		// Axis 0 returns the page width only for popup pages, and 0 otherwise. Axis 1 returns the
		// popup default height for the number of top-level rows.
		int ret = 0;
		switch (axis) {
		case 0: {
		    HtmlPage page = getPage();
		    if (page.isPopPage_) {
	            ret = page.pageRect_.width_;
		    }
		}
			break;
		case 1:
			ret = Utils.getPopPageDefaultHeight(itemlist_.size());
			break;
		default:
			break;
		}
		
		return ret;
	}

	@Override
	public boolean handlePenDownEvent(PenDownEvent e) {
		// The event is consumed even when disabled or read-only, but then no selection can follow
		// on pen up. Each touch starts with both flags cleared, since pen up leaves them set after
		// a drag.
		penDown_ = false;
		penMove_ = false;
		if (!isDisabled_ && !isReadOnly_) {
			penDown_ = true;
		}
		return true;
	}

	@Override
	public boolean handlePenMoveEvent(PenMoveEvent e) {
		// Any movement marks the touch as a drag so pen up will not select. This handler returns
		// false, unlike the down and up handlers.
		penMove_ = true;
		return false;
	}

	@Override
	public boolean handlePenUpEvent(PenUpEvent e) {
		// The event coordinates are shifted by totalRect_'s origin into the space of the row rects
		// stored by paint.
		int eX = e.x_ + totalRect_.x_;
		int eY = e.y_ + totalRect_.y_;
		if (penDown_ && !penMove_) {
			for (int i = 0; i < itemlist_.size(); i++) {
				Option item = itemlist_.get(i);
				if (item.rect.contains(eX, eY)) {
					// The selection moves and the view repaints before bodyPenMove() is checked,
					// so even when that check returns early the highlighted row has already
					// changed.
					curIndex_ = i;
					invalidate();
					break;
				}
			}

			penDown_ = false;
			penMove_ = false;
			if (bodyPenMove()) {
				return false;
			}
			
			HtmlPage page = getPage();
            if (page == null) {
                return true;
            }
			// 弹出来的选择框，如果点了"-"，关闭页面
            for (int i = 0; i < itemlist_.size(); i++) {
                Option item = itemlist_.get(i);
                if (item.rect.contains(eX, eY)) {
                    // A row whose caption is exactly "-" closes the page instead of being
                    // selected.
                    if (item.optionText.equals("-")) {

                        ClosePageEvent event = new ClosePageEvent();
                        EventManager.getInstance().postEvent(
                                0,
                                event, GaeaMain.getContext());
                        return true;
                    } 
                    
                    	curIndex_ = i;
                    break;
                       
                }
            }

			// 没有点中任何条目且没有默认选中项
			if (curIndex_ < 0 || curIndex_ >= itemlist_.size())
				return true;
			// When the tap hits no row, curIndex_ keeps the preselected index, so a tap outside
			// all rows acts on the preselected option.
			Option option = itemlist_.get(curIndex_);
			if(option == null)
				return true;
			// A disabled row only closes the page; execAction also rejects disabled options on its
			// own.
			if (option.optionDisabled) {
				ClosePageEvent event = new ClosePageEvent();
				EventManager.getInstance().postEvent(
						0, event,
						GaeaMain.getContext());
				return true;
			}

			execAction();
		}

		return true;
	}

	@Override
	public void dispose() {
		// After dispose, itemlist_ is null, so paint and the pen handlers must not run on this
		// view again.
		if (itemlist_ != null) {
			for (int i = 0; i < itemlist_.size(); i++) {
				Option opt = itemlist_.get(i);
				opt.dispose();
			}

			itemlist_.clear();
			itemlist_ = null;
		}

	}
	
	/**
	 * 点击事件的处理方法
	 */
	private void execAction() {
		// curIndex_ must be a valid index here; handlePenUpEvent checks the range before calling
		// this method.
		Option option = itemlist_.get(curIndex_);
		if (option.optionDisabled) {
			return;
		}
		
		HtmlPage page = getPage();
	    Context context = GaeaMain.getContext();
	    // Both branches close the page, closing all popups when this is a popup page, and then
	    // pass the selected index to the page's click module if one is set. Only a non-empty
	    // onclick also opens a link.
	    if (option.optionOnClick.length() > 0) {
            // 执行链接
            ClosePageEvent event = new ClosePageEvent();
			if (page.isPopPage_) {
				event.closeAllPopupPage_ = true;
			}
			EventManager.getInstance().postEvent(0, 
						event, context);
			
			if (page.clickModule_ != null) {
	            PopupFinishEvent ev = new PopupFinishEvent();
	            ev.pIndex_ = curIndex_;
	            page.clickModule_.handleEvent(ev, context);
	        }
            
            // The onclick value is resolved against the URL type and the target string is mapped
            // to a short code. Both are then wrapped in a link that the page opens with this view
            // as its source.
            String onclick = getUrlPath(option.optionOnClick, option.optionUrlType);
            short target = Utils.getTargetTypebyString(option.optionTarget);

            AttributeLink link = getAttributeLink(onclick, option.optionUrlType, 
                    option.downloadFileName, target);
            page.handleLinkOpen(link, this, false, context);

        } else {
            ClosePageEvent event = new ClosePageEvent();
            if (page.isPopPage_) {
                event.closeAllPopupPage_ = true;
            }
            EventManager.getInstance().postEvent(0, 
                    event, context);

            if (page.clickModule_ != null) {
                PopupFinishEvent ev = new PopupFinishEvent();
                ev.pIndex_ = curIndex_;
                page.clickModule_.handleEvent(ev, context);
            }
        }
	}
}
