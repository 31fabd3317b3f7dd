/*
 * Implements a list row that lays out a left icon, the caption, a right icon and a right-side text
 * across its box. Colours come from the element's CSS, falling back to the skin and then to
 * defaults. A tap inside the row opens its href. Icons are loaded lazily on the first paint after
 * isInitial_ has been cleared, so every setter that changes an icon clears it.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.PenDownEvent;
import com.welmerex.gaea.client.core.event.PenUpEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.css.CssTable;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.SkinManager;

/**
 * 列表行：左图标（icon）、标题（caption 或子文本）、右图标、右侧文字（text）。颜色取 CSS，
 * 缺省取皮肤。右图标没有指定时，可折叠项（tpye_ 9）画展开/收起箭头，带链接的行画右箭头。
 * 点一下执行 execAction()。
 */
public class LineItemView extends View {

	/** 行的种类：9 可折叠项 */
	public int tpye_;
	public boolean isExpandable_;

	private String icon_, rIcon_, rIconText_, caption_;
	private Drawable iconImg_, rIconImg_;
	private Font font_;
	private int bgColor_, clickColor_, fontColor_, borderColor_;

	public LineItemView(Element elem) {
		super(elem);
		icon_ = getAttributes().getAttribute_Str(HtmlConst.ATTR_ICON, "");
		caption_ = MenuItemList.getText(pElement_);
		rIconText_ = getAttributes().getAttribute_Str(HtmlConst.ATTR_TEXT, "");
		rIcon_ = "";
		// A null skin uses an empty CssTable, so the element's own CSS falls back straight to the
		// defaults. A background colour of 0 means no fill is painted.
		loadSkinStyle(null);
	}

	/** 按本控件类型和 class 取皮肤 */
	public void loadSkinStyle() {
		HtmlPage page = getPage();
		int tagid = SkinManager.getInstance().getTagid(this);
		String cls = getAttributes().getAttribute_Str(HtmlConst.ATTR_CLASS, "");
		loadSkinStyle(SkinManager.getInstance().getControlSkinInfo(tagid, page != null ? page.appid_ : "", cls));
	}

	/** 元素自己的 CSS 优先，其次皮肤，最后缺省值；skinInfo 可为 null */
	public void loadSkinStyle(SkinManager.SkinInfo skinInfo) {
		CssTable skin = skinInfo != null ? skinInfo.cssTable : new CssTable();
		bgColor_ = cssTable_.getBackgroundColor(skin.getBackgroundColor(0, false), false);
		clickColor_ = cssTable_.getBackgroundClickColor(skin.getBackgroundClickColor(ResMng.SELECT_COLOR, false), false);
		fontColor_ = cssTable_.getColor(skin.getColor(ResMng.DEFAULT_FONT_COLOR, false), false);
		borderColor_ = cssTable_.getBorderColor(skin.getBorderColor(ResMng.DEFAULT_BORDER_COLOR, false), false);
		if (icon_.length() == 0)
			icon_ = skin.getIcon();
		// Clearing isInitial_ makes the next paint reload both icon drawables.
		isInitial_ = false;
	}

	public String getCurrentIcon() {
		return icon_;
	}

	public void setCurrentIcon(String icon) {
		icon_ = icon != null ? icon : "";
		isInitial_ = false;
	}

	public String getCurrentRIcon() {
		return rIcon_;
	}

	public void setCurrentRIcon(String icon) {
		rIcon_ = icon != null ? icon : "";
		isInitial_ = false;
	}

	public String getCurrentRIconText() {
		return rIconText_;
	}

	public void setCurrentRIconText(String text) {
		rIconText_ = text != null ? text : "";
	}

	public String getCurrentCaption() {
		return caption_;
	}

	public void setCurrentCaption(String caption) {
		caption_ = caption != null ? caption : "";
	}

	/** 点击动作：打开 href；没有链接时返回 false */
	public boolean execAction() {
		HtmlPage page = getPage();
		String href = getAttributes().getAttribute_Str(HtmlConst.ATTR_HREF, "");
		// Does nothing without a page or an href. Otherwise it resolves the href against the page
		// and opens it in the target attribute's frame.
		if (page == null || href.length() == 0)
			return false;
		String target = getAttributes().getAttribute_Str(HtmlConst.ATTR_TARGET, "");
		page.handleLinkOpen(new AttributeLink(getUrlPath(href), target, page.appid_), this, false, GaeaMain.getContext());
		return true;
	}

	@Override
	public void setSize(int width, int height, int w, int h, Context context) {
		font_ = TextItemView.getCssFont(this);
		viewWidth_ = w != -1 ? w : width;
		// The default height is the font height plus 16 dp, but never less than 44 dp.
		viewHeight_ = h != -1 ? h : Math.max(Utils.getFontHeight(font_) + Utils.changeDipToPx(16), Utils.changeDipToPx(44));
	}

	private Drawable loadImage(String src) {
		return src.length() == 0 ? null : ImageManager.getInstance().getCustomImage(getImagePath(src), HtmlPage.getHtmlPageUID());
	}

	@Override
	public void paint(Graphic g, Rect_ alloc, Context context, boolean isPageSwitch, boolean isSignature) {
		if (font_ == null || !isVisible_ || !isCSSVisibility())
			return;
		if (!isInitial_) {
			iconImg_ = loadImage(icon_);
			rIconImg_ = loadImage(rIcon_);
			isInitial_ = true;
		}
		int bg = penDown_ ? clickColor_ : bgColor_;
		if (bg != 0)
			g.drawRect(alloc, bg, 0, -1, Paint.Style.FILL);
		g.drawLine(alloc.x_, alloc.GetBottom() - 1, alloc.GetRight(), alloc.GetBottom() - 1, borderColor_, 1);
		int pad = Utils.changeDipToPx(12);
		// Icons are squares, inset 10 dp top and bottom. For example, a 44 dp row gives 24 dp
		// icons, vertically centred.
		int s = Math.max(0, alloc.height_ - 2 * Utils.changeDipToPx(10));
		int iy = alloc.y_ + (alloc.height_ - s) / 2;
		// x advances from the left past the icon, and right retreats from the right past the icon
		// and text. The caption gets what remains between them.
		int x = alloc.x_ + pad, right = alloc.GetRight() - pad;
		if (iconImg_ != null) {
			g.drawImageInfo(iconImg_, g.getCanvas(), new Rect_(x, iy, s, s), this);
			x += s + pad;
		}
		Drawable rIcon = rIconImg_;
		// The right icon is chosen in this order: an explicit rIcon_, then an expand or collapse
		// arrow for tpye_ 9 (chosen by isExpandable_), then a right arrow when the row has an
		// href.
		if (rIcon == null && tpye_ == 9)
			rIcon = ImageManager.getInstance().getSystemImage(isExpandable_ ? ImageManager.ImageMan.SYSTEM_IMAGE_FILESET_EXPAND
					: ImageManager.ImageMan.SYSTEM_IMAGE_FILESET_COLLAPSE, HtmlPage.getHtmlPageUID());
		else if (rIcon == null && getAttributes().getAttribute_Str(HtmlConst.ATTR_HREF, "").length() > 0)
			rIcon = ImageManager.getInstance().getSystemImage(ImageManager.ImageMan.SYSTEM_IMAGE_MENU_ARROW_RIGHT, HtmlPage.getHtmlPageUID());
		if (rIcon != null) {
			g.drawImageInfo(rIcon, g.getCanvas(), new Rect_(right - s, iy, s, s), this);
			right -= s + pad;
		}
		if (rIconText_.length() > 0) {
			// The right text is measured so it can be right-aligned, and the caption's space is
			// reduced by its width plus the padding.
			int tw = (int) Math.ceil(TextItemView.getPaint(font_).measureText(rIconText_));
			g.drawString(rIconText_, fontColor_, new Rect_(right - tw, alloc.y_, tw, alloc.height_), 100, 50, font_, -1);
			right -= tw + pad;
		}
		// The caption width is clamped at 0 when the icons and text use up the whole row.
		g.drawString(caption_, fontColor_, new Rect_(x, alloc.y_, Math.max(0, right - x), alloc.height_), 0, 50, font_, -1);
	}

	@Override
	public boolean handlePenDownEvent(PenDownEvent event) {
		if (isDisabled_)
			return false;
		penDown_ = true;
		invalidate();
		return true;
	}

	@Override
	public boolean handlePenUpEvent(PenUpEvent event) {
		if (!penDown_)
			return false;
		penDown_ = false;
		// Counts as a tap only if the page was not dragged and the lift stays within the row's own
		// size in local coordinates.
		if (!bodyPenMove() && event.x_ >= 0 && event.y_ >= 0 && event.x_ < viewWidth_ && event.y_ < viewHeight_) {
			playSoundEffect();
			execAction();
		}
		invalidate();
		return true;
	}
}
