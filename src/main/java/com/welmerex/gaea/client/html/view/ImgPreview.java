/*
 * Shows one page of a paged file preview: an image scaled to the screen, or the lines of a .txt
 * page, plus a bottom page-navigation bar and a top bar with a close button. The constructor reads
 * the element's attributes into setData, which accepts data only for the page equal to
 * currentPage_. The first paint runs init to lay out both bars and allocate an off-screen bitmap.
 * Later paints reload the image after new data, redraw everything into that bitmap and copy it to
 * the screen. Pen events pan, toggle the bars, press buttons or swipe pages, and two-finger events
 * pinch-zoom. Page changes post PreviewFileEvent requests through sendHttpRequest.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.ClosePageEvent;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.MultiTouchEvent;
import com.welmerex.gaea.client.core.event.PenDownEvent;
import com.welmerex.gaea.client.core.event.PenMoveEvent;
import com.welmerex.gaea.client.core.event.PenUpEvent;
import com.welmerex.gaea.client.core.event.PopupFinishEvent;
import com.welmerex.gaea.client.core.event.PopupPageEvent;
import com.welmerex.gaea.client.core.event.PreviewFileEvent;
import com.welmerex.gaea.client.core.event.ScreenScrollEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.view.preview.PreviewManager;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Point;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.xloc.location.Log;

import java.util.ArrayList;

public class ImgPreview extends FilePreview {
	/**
	 * Every paint draws through memGraphic, which wraps memCanvas, which draws into memDc_. init
	 * creates all three and dispose releases them.
	 */
	public Canvas memCanvas;
	public Bitmap memDc_;
	public Graphic memGraphic;
	public Drawable imgSrc;
	public Drawable imgSrcP;
	public Drawable menubarImage_;
	private Drawable operateImageBg_;
	public Drawable operateMenubg_;
	public Drawable menuBarDc_;
	public boolean isEdited;
	public String imgPath;
	/**
	 * The scale that fits the whole image on screen, set by setRc in auto-measure mode. A scale
	 * above it turns on vertical panning.
	 */
	public float defalutScale_ = 1.0f;
	/**
	 * Screen pixels per image pixel.
	 */
	public float scale;
	/**
	 * Midpoint of the two fingers when a pinch starts, used by setMultiZoomImgRc to place the
	 * zoomed image.
	 */
	public PointF mid = new PointF();
	/**
	 * Last ratio seen by doMultiTouchZoom.
	 */
	private float preScale = 1.0f;
	public int mode_;
	/**
	 * One-based page numbers, with -1 while unknown.
	 */
	public int currentPage_;
	public int totalPage_;
	/**
	 * Set by handlePenMoveEvent from the last horizontal move over 10 px, and stays -1 until then.
	 */
	public int scrollDirection_;
	/**
	 * The value "0" enables the to-text button and keeps the bottom bar visible for a single-page
	 * file.
	 */
	public String swtichtype_;
	/**
	 * While true, setRc and setZoomImgRc recompute the fit scale and reset currentPoint_ to the
	 * image origin.
	 */
	public boolean autoMeasure_;
	/**
	 * False makes the next paint reload the image through initImage, and setData clears it.
	 */
	public boolean isInitImage_;
	public boolean isShowMenu_;
	public boolean isShowSignMenu;
	/**
	 * Six bottom-bar slots in this order: first, previous, page bar, next, last, to-text.
	 */
	public ArrayList<MenuObject> menuList_;
	/**
	 * Five top-bar slots. Only the last one gets an icon (close) and the background.
	 */
	public ArrayList<MenuObject> operateMenuList_;
	public Rect_ menuBarRc_;
	public Rect_ operateMenuBarRc_;
	/**
	 * The allocation moved to the origin, and the area that every fit and centring calculation
	 * uses.
	 */
	public Rect_ screenRc_;
	/**
	 * Destination rectangle of the image on screen.
	 */
	public Rect_ imgShowRc_;
	public Rect_ imgShowRcP_;
	/**
	 * Visible source region in image pixels, as computed by setRc.
	 */
	public Rect_ imgDrawRc_;
	public Rect_ imgMovedRc_;
	public Rect_ imgMovedRcP_;
	public Size imageSize_;
	/**
	 * Top-left of the visible region, which setRc clamps into the image. Pans also shift it.
	 */
	public Point currentPoint_;
	public Point lastPenDown_;
	public Point lastPenUp_;
	public Point lastPenMove_;
	public Point scrollPoint_;
	private Point lastPointOne_;
	private Point lastPointTwo_;
	public Point lastMultiTouchMove_;
	public int focusArea_;
	/**
	 * Finger distance at the start of a pinch, the divisor for the zoom ratio.
	 */
	private float oldDist;
	public int fontColor_;
	/**
	 * Scratch output of initOperateMenuImage, which init reads right after each call.
	 */
	private Drawable imageinfo;
	private Drawable imagesInfo;
	/**
	 * Last pan step as previous minus current position, which setMovedImgRc applies.
	 */
	private int xmovedL;
	private int ymovedL;
	/**
	 * Contents of a .txt page. When it is not null, onPaintImage draws these lines instead of the
	 * image.
	 */
	private String text_;
	public final static int IMGREVIEWSCROOLLEFT = 1;
	public final static int IMGREVIEWSCROOLRIGHT = 2;

	public ImgPreview(Element pElem) {
		super(pElem);
		// Page and direction fields start at -1 before the attributes can override them.
		this.style_ |= 1;
		this.ctrlType_ = 1;
		currentPage_ = -1;
		totalPage_ = -1;
		scrollDirection_ = -1;
		swtichtype_ = "";
		autoMeasure_ = false;
		isInitImage_ = false;
		isShowMenu_ = false;
		isShowSignMenu = false;
		menuList_ = new ArrayList<MenuObject>();
		operateMenuList_ = new ArrayList<MenuObject>();
		menuBarRc_ = new Rect_();
		operateMenuBarRc_ = new Rect_();
		screenRc_ = new Rect_();
		imgShowRc_ = new Rect_();
		imgShowRcP_ = new Rect_();
		imgDrawRc_ = new Rect_();
		imgMovedRc_ = new Rect_();
		imgMovedRcP_ = new Rect_();
		imageSize_ = new Size();
		currentPoint_ = new Point();
		lastPenDown_ = new Point();
		lastPenUp_ = new Point();
		lastPenMove_ = new Point();
		scrollPoint_ = new Point();
		lastPointOne_ = new Point();
		lastPointTwo_ = new Point();
		lastMultiTouchMove_ = new Point();
		// A preScale of -1 means the first doMultiTouchZoom call with any positive ratio takes the
		// zoom-in branch.
		oldDist = -1f;
		preScale = -1f;
		fontColor_ = UIbase.COLOR_Black;
		// This must run last, because setData reads currentPage_ and totalPage_ and uses the lists
		// set up above.
		setPropertiesFromAttributes();
	}

	private void setPropertiesFromAttributes() {
		AttributeSet attributeset = getAttributes();
		totalPage_ = attributeset.getAttribute_Int(HtmlConst.ATTR_TOTALPAGE, -1);
		currentPage_ = attributeset.getAttribute_Int(HtmlConst.ATTR_CURRENTPAGE, -1);
		url_ = attributeset.getAttribute_Str(HtmlConst.ATTR_URL, "");
		swtichtype_ = attributeset.getAttribute_Str(HtmlConst.ATTR_SWITCHTYPE, "");
		imgPath = attributeset.getAttribute_Str(HtmlConst.ATTR_PATH, "");
		// setData is passed the string form of currentPage_, so its page check always matches
		// here. For example, page -1 matches the default and prefetches nothing, because pages -2
		// and 0 are out of range.
		data_ = imgPath;
		if (data_ != null && data_.length() > 0) {
			// isInitView is true, so nothing is invalidated while the view is still being built.
			setData(data_, "1", String.valueOf(currentPage_), swtichtype_, true);
		}
	}

	@Override
	public void setData(String data, String previewType, String pageNum, String switchType, boolean isInitView) {
		// An unparsable pageNum leaves -2, which matches neither the default -1 nor any valid
		// page, so the call is ignored.
		clearSign();
		int page = -2;
		try {
			page = Integer.parseInt(pageNum);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// 判断请求的是否为当前的page
		if (page == currentPage_) {
			if (data.length() > 0) {
				if (switchType != null && switchType.length() > 0) {
					swtichtype_ = switchType;
				}
				// Prefetches the neighbouring pages. For example, current 3 of 5 requests pages 2
				// and 4, and current 1 requests only page 2.
				int index = currentPage_ - 1;
				if (index >= 1 && index <= totalPage_) {
					sendHttpRequest(index, "1");
				}
				index = currentPage_ + 1;
				if (index >= 1 && index <= totalPage_) {
					sendHttpRequest(index, "1");
				}
				// Forces paint to reload the image and refit it through initImage.
				isInitImage_ = false;
				this.isEdited = false;
				this.imgPath = data;
				if (!isInitView) {
					invalidate();
				}
			}
		}
	}

	@Override
	public int getPreferredSpan(int axis, Context context) {
		// Axis 0 is the full screen width and axis 1 is the visible body height. Both are cached
		// in the view fields, and any other axis gives 0.
		switch (axis) {
		case 0:
			viewWidth_ = Utils.getScreenWidth();
			return viewWidth_;
		case 1:
			viewHeight_ = getBodyVisibleSize(false);
			return viewHeight_;
		}
		return 0;
	}

	/**
	 * Runs once, from the first paint. Sizes are in dip, converted through Utils.changeDipToPx.
	 */
	public void init(Graphic g, Rect_ allocation, Context context) {
		this.menuList_.clear();
		this.operateMenuList_.clear();
		Size menubarSize = new Size();
		Size operateMenuBarSize = new Size();
		Size menuTotalSize = new Size();
		Size menuSize = new Size();
		Size pagebarSize = new Size();
		menubarSize.width_ = allocation.width_;
		menubarSize.height_ = Utils.changeDipToPx(48);
		operateMenuBarSize.width_ = allocation.width_;
		operateMenuBarSize.height_ = Utils.changeDipToPx(36);
		menuTotalSize.width_ = Utils.changeDipToPx(48);
		menuTotalSize.height_ = menuTotalSize.width_;
		menuSize.width_ = Utils.changeDipToPx(36);
		menuSize.height_ = menuSize.width_;
		pagebarSize.width_ = Utils.changeDipToPx(80);
		pagebarSize.height_ = Utils.changeDipToPx(36);
		this.menuBarRc_.width_ = menubarSize.width_;
		this.menuBarRc_.height_ = menubarSize.height_;
		this.operateMenuBarRc_.width_ = operateMenuBarSize.width_;
		this.operateMenuBarRc_.height_ = operateMenuBarSize.height_;
		// The bottom bar is 48 dip tall and sits at the bottom of the allocation. The top bar sits
		// 6 dip below its top.
		this.menuBarRc_.y_ = allocation.height_ - this.menuBarRc_.height_;
		this.operateMenuBarRc_.y_ = allocation.y_ + Utils.changeDipToPx(6);
		// The bitmap matches the allocation, so paint can copy it into place one to one.
		this.memDc_ = Bitmap.createBitmap(allocation.width_, allocation.height_, Bitmap.Config.ARGB_8888);
		this.memCanvas = new Canvas(this.memDc_);
		this.memGraphic = new Graphic(context, allocation.width_, allocation.height_, this.memCanvas);
		this.screenRc_ = new Rect_(allocation);
		this.screenRc_.x_ = 0;
		this.screenRc_.y_ = 0;
		// 下面部分计算6个button位置和间隔
		int i = 0;
		int totalwidth = 0;
		// Slot 2 is the 80x36 dip page bar, and the others are 36 dip squares.
		for (i = 0; i < 6; i++) {
			MenuObject menu = new MenuObject();
			if (i == 2) {
				menu.rect_.width_ = pagebarSize.width_;
				menu.rect_.height_ = pagebarSize.height_;
				menu.isPageBar_ = true;
			} else {
				menu.rect_.width_ = menuSize.width_;
				menu.rect_.height_ = menuSize.height_;
			}
			totalwidth += menu.rect_.width_;
			menuList_.add(menu);
		}
		// Spare width is split into 7 equal gaps: before, between and after the six slots. For
		// example, at 3 px per dip with a 1080 px bar, the slots take 5*108+240=780 px, so each
		// gap is (1080-780)/7=42 px.
		int dis = (menuBarRc_.width_ - totalwidth) / 7;
		// If the bar is too narrow, the slots are resized as fractions of its width (66/411 and
		// 81/411), with heights from Utils.getProportionalHegiht, and the gaps drop to 0.
		if (dis < 0) {
			menuSize.width_ = menuBarRc_.width_ * 66 / 411;
			menuSize.height_ = Utils.getProportionalHegiht(66, 58, menuSize.width_);
			pagebarSize.width_ = menuBarRc_.width_ * 81 / 411;
			pagebarSize.height_ = Utils.getProportionalHegiht(81, 58, pagebarSize.width_);
			for (i = 0; i < menuList_.size(); i++) {
				MenuObject menu = menuList_.get(i);
				if (i == 2) {
					menu.rect_.width_ = pagebarSize.width_;
					menu.rect_.height_ = pagebarSize.height_;
				} else {
					menu.rect_.width_ = menuSize.width_;
					menu.rect_.height_ = menuSize.height_;
				}
			}
			dis = 0;
		}
		// 下面集体为button设置位置
		int x = dis;
		// All slots share one y, which centres a square button in the bar.
		int y = menuBarRc_.y_ + (menuBarRc_.height_ - menuSize.height_) / 2;
		for (i = 0; i < menuList_.size(); i++) {
			MenuObject menu = menuList_.get(i);
			menu.rect_.x_ = x;
			menu.rect_.y_ = y;
			x += menu.rect_.width_ + dis;
			initMenuImage(menu, i, context);
		}
		// 下面设置operate MenuBar
		dis = Utils.changeDipToPx(6);
		x = dis;
		// The top-bar slots reuse the button size with 6 dip gaps. The fifth slot is then moved
		// flush to the right edge.
		for (i = 0; i < 5; i++) {
			MenuObject menu = new MenuObject();
			initOperateMenuImage(i);
			menu.imageInfo_ = imageinfo;
			menu.imageSInfo_ = imagesInfo;
			menu.rect_.x_ = x;
			menu.rect_.y_ = operateMenuBarRc_.y_;
			menu.rect_.width_ = menuSize.width_;
			menu.rect_.height_ = menuSize.height_;
			x += menuSize.width_ + dis;
			if (i == 4) {
				menu.rect_.x_ = operateMenuBarRc_.width_ - dis - menu.rect_.width_;
			}
			operateMenuList_.add(menu);
		}
		menubarImage_ = ImageManager.getInstance().getSystemImage(
				ImageManager.ImageMan.SYSTEM_IMAGE_ATTACHBROWSER_BACKGROUND,
				HtmlPage.getHtmlPageUID());
		operateImageBg_ = ImageManager.getInstance().getSystemImage(
				ImageManager.ImageMan.SYSTEM_IMAGE_ATTACHBROWSER_CLOSE_BACKGROUND,
				HtmlPage.getHtmlPageUID());
	}

	public void initOperateMenuImage(int index) {
		// Only index 4 yields an image (close). Indices 0 to 3 leave imageinfo null, so those
		// slots draw nothing.
		switch (index) {
		case 0:
			imageinfo = null;
			break;
		case 1:
			imageinfo = null;
			break;
		case 2:
			imageinfo = null;
			break;
		case 3:
			imageinfo = null;
			break;
		case 4:
			imageinfo = ImageManager.getInstance().getSystemImage(
					ImageManager.ImageMan.SYSTEM_IMAGE_ATTACHBROWSER_CLOSE,
					HtmlPage.getHtmlPageUID());
			break;
		default:
			break;
		}
	}

	public void initMenuImage(MenuObject menu, int index, Context context) {
		// Index 2 gets no icon, because the page bar shows the "current/total" text instead.
		switch (index) {
		case 0:
			menu.imageInfo_ = ImageManager.getInstance().getSystemImage(
					ImageManager.ImageMan.SYSTEM_IMAGE_ATTACHBROWSER_FIRST,
					HtmlPage.getHtmlPageUID());
			break;
		case 1:
			menu.imageInfo_ = ImageManager.getInstance().getSystemImage(
					ImageManager.ImageMan.SYSTEM_IMAGE_ATTACHBROWSER_PREV,
					HtmlPage.getHtmlPageUID());
			break;
		case 3:
			menu.imageInfo_ = ImageManager.getInstance().getSystemImage(
					ImageManager.ImageMan.SYSTEM_IMAGE_ATTACHBROWSER_NEXT,
					HtmlPage.getHtmlPageUID());
			break;
		case 4:
			menu.imageInfo_ = ImageManager.getInstance().getSystemImage(
					ImageManager.ImageMan.SYSTEM_IMAGE_ATTACHBROWSER_LAST,
					HtmlPage.getHtmlPageUID());
			break;
		case 5:
			menu.imageInfo_ = ImageManager.getInstance().getSystemImage(
					ImageManager.ImageMan.SYSTEM_IMAGE_ATTACHBROWSER_TOTEXT,
					HtmlPage.getHtmlPageUID());
			break;
		default:
			break;
		}
	}

	public void onPaintImage(Graphic g, Rect_ alloc) {
		// Each line gets a 1.5 em tall box starting 8 dip from the top-left, and the box moves
		// down by its own height for each line.
		if (text_ != null) {
			// 文本形式逐行画出
			Font font = ResMng.gInstance_.getFont(8, Utils.getFontSizeByEm(1.0, isNewApp()));
			int pad = Utils.changeDipToPx(8);
			Rect_ line = new Rect_(pad, pad, screenRc_.width_ - 2 * pad, Utils.getFontSizeByEm(1.5, isNewApp()));
			for (String s : text_.split("\n")) {
				g.drawString(s, fontColor_, line, 0, 0, font, -1);
				line.y_ += line.height_;
			}
			return;
		}
		drawImg(g, imgSrc, alloc);
	}

	public void onPaintOperateMenuBar() {
		if (isShowMenu_) {
			// 这里进行绘制操作按钮
			for (int i = 0; i < operateMenuList_.size(); i++) {
				MenuObject menu = operateMenuList_.get(i);
				if (i == operateMenuList_.size() - 1) {
					this.operateImageBg_.setBounds(menu.rect_.x_, menu.rect_.y_,
							menu.rect_.GetRight(), menu.rect_.GetBottom());
					this.operateImageBg_.draw(memGraphic.getCanvas());
				}
				if (menu.imageInfo_ != null) {
					menu.imageInfo_.setBounds(menu.rect_.x_, menu.rect_.y_,
							menu.rect_.GetRight(), menu.rect_.GetBottom());
					menu.imageInfo_.draw(memGraphic.getCanvas());
				}
			}
		}
	}

	public void onPaintMenuBar() {
		// The bar is hidden when the menu is off, or for a one-page file whose switch type is not
		// "0". For example, a total of 1 with type "2" hides it, while type "0" or a null type
		// shows it.
		if ((totalPage_ == 1 && swtichtype_ != null && !swtichtype_
				.equalsIgnoreCase("0")) || !isShowMenu_) {
			return;
		}
		drawImg(memGraphic, menubarImage_, menuBarRc_);
		for (int i = 0; i < this.menuList_.size(); i++) {
			MenuObject menu = menuList_.get(i);
			if (menu.imageInfo_ != null) {
				drawImg(memGraphic, menu.imageInfo_, menu.rect_);
			}
			if (menu.isPageBar_) {
				// Page text like "3/7" is shown only once both numbers are known.
				if (currentPage_ == -1 || totalPage_ == -1) {
					continue;
				}
				StringBuffer s = new StringBuffer();
				s.append(currentPage_).append('/').append(totalPage_);
				Font font = ResMng.gInstance_.getFont(8,
						Utils.getFontSizeByEm(1.0, isNewApp()));
				memGraphic.drawString(s.toString(), UIbase.COLOR_Black,
						menu.rect_, 50,
						50, font, -1);
			}
		}
	}

	@Override
	public void paint(Graphic g, Rect_ allocation, Context context,
			boolean isPageSwitch, boolean isSignature) {
		// Order: lay out once, reload the image after new data, clear the frame, draw content and
		// the top bar, draw the bottom bar last so it lies on top, then fill the target white and
		// copy the bitmap.
		this.setFoucsView();
		if (this.isInitial_ == false) {
			init(g, allocation, context);
			// doNorMalScreen sets fit mode here. initImage fits again once the real image size is
			// known.
			doNorMalScreen();
			this.isInitial_ = true;
		}
		// 初始化画图片
		if (!this.isInitImage_ && imgPath != null && imgPath.length() > 0) {
			this.isInitImage_ = true;
			initImage(allocation, context);
		}
		// Clearing with PorterDuff CLEAR wipes the previous frame's pixels, so a moved image
		// leaves no trail.
		memCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		if (imgPath != null && imgPath.length() > 0) {
			onPaintImage(memGraphic, imgShowRc_);
			onPaintOperateMenuBar();
		} else {
			Font font = ResMng.gInstance_.getFont(8,
					Utils.getFontSizeByEm(1.0, isNewApp()));
			String text = ResMng.getResString("RES_MSG_NOWDOALP");
			memGraphic.drawString(text, this.fontColor_, this.screenRc_,
					50, 50,
					font, -1);
		}
		onPaintMenuBar();
		g.getCanvas().drawColor(UIbase.COLOR_White);
		g.drawImage(memDc_, allocation);
	}

	public void initImage(Rect_ allocation, Context context) {
		if (imgPath != null && imgPath.length() > 0) {
			// 文本形式（.txt）的一页画文字
			text_ = imgPath.endsWith(".txt") ? FileUtils.readFile(getUrlPath(imgPath), context) : null;
			imgSrc = FileUtils.getDrawable(getUrlPath(imgPath), context);
			if (imgSrc != null) {
				imageSize_.width_ = imgSrc.getIntrinsicWidth();
				imageSize_.height_ = imgSrc.getIntrinsicHeight();
			}
		}
		// Auto-measure is switched on for this one setRc, so the new image is fitted and centred.
		// It is then switched off so later setRc calls keep the user's scale.
		autoMeasure_ = true;
		setRc();
		autoMeasure_ = false;
	}

	public void onClickedOperateMenuBar(int x, int y) {
		// The first slot that contains the point goes to doOperate. Only index 4, close, has an
		// action.
		for (int i = 0; i < operateMenuList_.size(); i++) {
			MenuObject menu = operateMenuList_.get(i);
			if (menu.rect_.contains(x, y)) {
				doOperate(i);
				break;
			}
		}
	}

	public void onClickedMenuBar(int x, int y) {
		// Uses the same visibility rule as onPaintMenuBar. If the bar is visible, the tap is
		// hit-tested on its buttons. If not, a tap shows the menu, or hides it when the menu is
		// open and the touch was not a drag.
		if (isShowSignMenu || (isShowMenu_ && (totalPage_ != 1 || swtichtype_ == null
				|| this.swtichtype_.equalsIgnoreCase("0")))) {
			for (int i = 0; i < menuList_.size(); i++) {
				MenuObject menu = menuList_.get(i);
				if (!menu.rect_.contains(x, y))
					continue;
				doSelectMenu(i);
				break;
			}
		} else {
			if (isShowMenu_) {
				if (!penMove_) {
					isShowMenu_ = false;
				}
			} else {
				isShowMenu_ = true;
			}
		}
	}

	@Override
	public boolean handlePenDownEvent(PenDownEvent event) {
		// The down point is kept for swipe distance, and lastPenMove_ is seeded so the first move
		// delta is measured from it.
		penDown_ = true;
		lastPenDown_.x_ = event.x_;
		lastPenDown_.y_ = event.y_;
		lastPenMove_.x_ = event.x_;
		lastPenMove_.y_ = event.y_;
		penMove_ = false;
		// Bottom-bar buttons, except the page bar, are marked 4 whether or not the menu is shown.
		// Top-bar buttons are marked 5 only while the menu is shown.
		if (menuBarRc_.contains(event.x_, event.y_)) {
			// 响应此处的触摸事件
			for (int i = 0; i < menuList_.size(); i++) {
				MenuObject menu = menuList_.get(i);
				if (!menu.isPageBar_ && menu.rect_.contains(event.x_, event.y_)) {
					playSoundEffect();
					menu.clickedStatus_ = 4;
					break;
				}
			}
		} else {
			// 响应此处的触摸事件
			if (isShowMenu_ && operateMenuBarRc_.contains(event.x_, event.y_)) {
				for (int i = 0; i < operateMenuList_.size(); i++) {
					MenuObject menu = operateMenuList_.get(i);
					if (!menu.rect_.contains(event.x_, event.y_))
						continue;
					playSoundEffect();
					menu.clickedStatus_ = 5;
					break;
				}
			}
		}
		invalidate();
		return true;
	}

	@Override
	public boolean handlePenUpEvent(PenUpEvent event) {
		// Branches in order: the bottom-bar area first. With the menu shown, either a top-bar
		// click, or a tap that hides the menu plus a possible swipe. With the menu hidden, a tap
		// shows it, and a drag goes to isNeedGetOtherPage.
		clearMenuStatus();
		lastPenUp_.x_ = event.x_;
		if (menuBarRc_.contains(event.x_, event.y_)) {
			// 响应此处的触摸事件
			this.onClickedMenuBar(event.x_, event.y_);
		} else if (isShowMenu_) {
			if (operateMenuBarRc_.contains(event.x_, event.y_)) {
				this.onClickedOperateMenuBar(event.x_, event.y_);
			} else {
				if (!penMove_) {
					isShowMenu_ = false;
				}
				if (scrollDirection_ != -1) {
					// A swipe turns the page once it covers a third of the width. For example, at
					// 1080 px width a 400 px drag with direction LEFT passes 360 and loads the
					// next page. Direction RIGHT loads the previous page.
					int dis = Math.abs(event.x_ - lastPenDown_.x_);
					if (scrollDirection_ == IMGREVIEWSCROOLLEFT) {
						if (dis >= (screenRc_.width_ / 3)) {
							doGetNextPage();
						}
					} else if (scrollDirection_ == IMGREVIEWSCROOLRIGHT) {
						if (dis >= (screenRc_.width_ / 3)) {
							doGetPrevPage();
						}
					}
				}
			}
		} else if (!penMove_) {
			isShowMenu_ = true;
		} else {
			// 对于图片之间移动的处理
			isNeedGetOtherPage(event.x_, event.y_);
		}
		// 点击事件预览结束
		for (int i = 0; i < operateMenuList_.size(); i++) {
			MenuObject menu = operateMenuList_.get(i);
			menu.clickedStatus_ = 6;
		}
		penDown_ = false;
		penMove_ = false;
		invalidate();

		return true;
	}

	@Override
	public boolean handlePenMoveEvent(PenMoveEvent event) {
		// A finger moving right more than 10 px in one event means RIGHT, which pen-up maps to the
		// previous page.
		if (event.x_ - lastPenMove_.x_ > 10) {
			scrollDirection_ = IMGREVIEWSCROOLRIGHT;
		} else if (event.x_ - lastPenMove_.x_ < -10) {
			scrollDirection_ = IMGREVIEWSCROOLLEFT;
		}
		int xmove = lastPenMove_.x_ - event.x_;
		int ymove = lastPenMove_.y_ - event.y_;
		xmovedL = xmove;
		if (scale > defalutScale_) {
			ymovedL = ymove;
		}
		// Only steps over 5 px pan the image. lastPenMove_ is not advanced for smaller ones, so
		// they add up until they cross the threshold.
		if (Math.abs(xmove) > 5 || Math.abs(ymove) > 5) {
			penMove_ = true;
			currentPoint_.x_ += event.x_ - lastPenMove_.x_;
			// Vertical tracking runs only above the fit scale. Otherwise lastPenMove_.y_ stays at
			// the down point, and a vertical drag can still set penMove_ without moving the image.
			if (scale > defalutScale_) {
				currentPoint_.y_ += event.y_ - lastPenMove_.y_;
				lastPenMove_.y_ = event.y_;
			}
			lastPenMove_.x_ = event.x_;
			setMovedImgRc();
			// The redraw is posted to Utils.openPageHander instead of calling invalidate directly.
			Utils.openPageHander.post(new Runnable() {
				@Override
				public void run() {
					ImgPreview.this.invalidate();
				}
			});
		}
		return true;
	}

	public void clearMenuStatus() {
		for (int i = 0; i < this.menuList_.size(); i++) {
			MenuObject menu = menuList_.get(i);
			menu.clickedStatus_ = 6;
		}
	}

	/**
	 * Example of a fit on a 1080x1920 screen with a 2000x1000 image. The width ratio 0.54 gives
	 * 540 px height, which is at most 1920, so scale is 0.54. The source is 2000x3555, clamped to
	 * 2000x1000. The destination is 1080x540, centred at y=(1920-540)/2=690.
	 */
	public void setRc() {
		if (this.autoMeasure_) {
			currentPoint_.x_ = 0;
			currentPoint_.y_ = 0;
			float nor = (float) screenRc_.width_ / imageSize_.width_;
			if (imageSize_.height_ * nor > screenRc_.height_) {
				nor = (float) screenRc_.height_ / imageSize_.height_;
			}
			scale = nor;
			defalutScale_ = nor;
		}
		if (currentPoint_.x_ < 0) {
			currentPoint_.x_ = 0;
		}
		if (currentPoint_.y_ < 0) {
			currentPoint_.y_ = 0;
		}
		Rect_ srcRect = new Rect_(currentPoint_.x_, currentPoint_.y_,
				(int) (screenRc_.width_ / scale), (int) (screenRc_.height_ / scale));
		if (srcRect.width_ > imageSize_.width_) {
			srcRect.width_ = imageSize_.width_;
		}
		if (srcRect.height_ > imageSize_.height_) {
			srcRect.height_ = imageSize_.height_;
		}
		// A source region that runs past the right or bottom edge is shifted back inside, and
		// currentPoint_ follows it.
		if (srcRect.GetRight() > imageSize_.width_) {
			srcRect.x_ = imageSize_.width_ - srcRect.width_;
			currentPoint_.x_ = srcRect.x_;
		}
		if (srcRect.GetBottom() > imageSize_.height_) {
			srcRect.y_ = imageSize_.height_ - srcRect.height_;
			currentPoint_.y_ = srcRect.y_;
		}
		// 计算当前显示的rect大小
		Rect_ destRect = new Rect_(screenRc_.x_, screenRc_.y_,
				(int) (srcRect.width_ * scale), (int) (srcRect.height_ * scale));
		if (destRect.width_ < screenRc_.width_) {
			destRect.x_ += (screenRc_.width_ - destRect.width_) / 2;
		}
		if (destRect.height_ < screenRc_.height_) {
			destRect.y_ += (screenRc_.height_ - destRect.height_) / 2;
		}
		imgShowRc_.copy(destRect);
		imgDrawRc_.copy(srcRect);
	}

	public void setZoomImgRc() {
		// From doLarger and doSmaller, autoMeasure_ is false, so only the size and centring below
		// apply.
		if (this.autoMeasure_) {
			currentPoint_.x_ = 0;
			currentPoint_.y_ = 0;
			float nor = (float) screenRc_.width_ / imageSize_.width_;
			if (imageSize_.height_ * nor > screenRc_.height_) {
				nor = (float) screenRc_.height_ / imageSize_.height_;
			}
			scale = nor;
		}

		// The displayed size is the whole image times scale. For example, 2000x1000 at 0.6 gives
		// 1200x600. The offset is computed from the size imgShowRc_ had before this call.
		Rect_ srcRect = new Rect_((screenRc_.width_ - imgShowRc_.width_) / 2,
				(screenRc_.height_ - imgShowRc_.height_) / 2,
				(int) (imageSize_.width_ * scale), (int) (imageSize_.height_ * scale));

		Rect_ srcRectP = new Rect_((screenRc_.width_ - imgShowRcP_.width_) / 2,
				(screenRc_.height_ - imgShowRcP_.height_) / 2,
				(int) (screenRc_.width_ * scale), (int) (screenRc_.height_ * scale));
		imgShowRcP_.copy(srcRectP);
		imgShowRc_.copy(srcRect);
	}

	public void setMovedImgRc() {
		// The deltas are previous minus current, so subtracting them moves the rectangles with the
		// finger. For example, a finger going from x 500 to 480 gives xmovedL 20 and shifts the
		// image 20 px left.
		imgMovedRc_.copy(imgShowRc_);
		imgMovedRc_.x_ -= xmovedL;
		if (scale > defalutScale_) {
			imgMovedRc_.y_ -= ymovedL;
		}
		imgShowRc_.copy(imgMovedRc_);
		imgMovedRcP_.copy(imgShowRcP_);
		imgMovedRcP_.x_ -= xmovedL;
		if (scale > defalutScale_) {
			imgMovedRcP_.y_ -= ymovedL;
		}
		imgShowRcP_.copy(imgMovedRcP_);
	}

	public void doLarger() {
		// Each step is a factor of 10/9, about 11%. doSmaller multiplies by 9/10, so one step each
		// way returns to the same scale.
		scale = scale * 10.0f / 9.0f;
		autoMeasure_ = false;
		setZoomImgRc();
		invalidate();
	}

	public void doSmaller() {
		scale = scale * 9.0f / 10.0f;
		autoMeasure_ = false;
		setZoomImgRc();
		invalidate();
	}

	public void doMultiTouchZoom(float zoomScale) {
		// Ratio changes under 0.01 only update preScale. Any larger change moves scale by a fixed
		// 0.04 in the direction of the change. For example, from 1.0 to 1.2 adds 0.04.
		if (Math.abs(zoomScale - preScale) < 0.01) {
			preScale = zoomScale;
		} else if (zoomScale > preScale) {
			scale += 0.04;
			setMultiZoomImgRc();
			preScale = zoomScale;
			invalidate();
		} else if (zoomScale < preScale) {
			scale -= 0.04;
			setMultiZoomImgRc();
			preScale = zoomScale;
			invalidate();
		}
	}

	private void midPoint(PointF point, MultiTouchEvent event) {
		float x = event.pointOne_.x_ + event.pointTwo_.x_;
		float y = event.pointOne_.y_ + event.pointTwo_.y_;
		point.set(x / 2, y / 2);
	}

	public void setMultiZoomImgRc() {
		// The new rectangle is placed at the pinch midpoint minus half the previously displayed
		// size, and sized as the image times scale.
		Rect_ srcRect = new Rect_((int) mid.x - imgShowRc_.width_ / 2,
				(int) mid.y - imgShowRc_.height_ / 2,
				(int) (imageSize_.width_ * scale), (int) (imageSize_.height_ * scale));
		imgShowRc_.copy(srcRect);
	}

	public void dofullScreen() {
		// A scale of 1 shows one image pixel per screen pixel, keeping the current offset, which
		// setRc clamps.
		scale = 1.0f;
		autoMeasure_ = false;
		setRc();
	}

	public void doNorMalScreen() {
		autoMeasure_ = true;
		setRc();
	}

	public String getPageString(int index) {
		// Non-positive indices are sent as "1". For example, 0 and -1 both become "1".
		if (index <= 0) {
			index = 1;
		}
		return Integer.toString(index);
	}

	public void doGetNextPage() {
		// Each navigation changes currentPage_ before the request, so setData accepts data tagged
		// with the new page number.
		if (totalPage_ > currentPage_ && totalPage_ > 0) {
			currentPage_++;
			this.sendHttpRequest(currentPage_, "1");
		}
	}

	public void doGetPrevPage() {
		if (currentPage_ > 1) {
			currentPage_--;
			this.sendHttpRequest(currentPage_, "1");
		}
	}

	public void doGetLastPage() {
		if (totalPage_ > 0 && currentPage_ != totalPage_) {
			currentPage_ = totalPage_;
			this.sendHttpRequest(currentPage_, "1");
		}
	}

	public void doGetFisetPage() {
		// Needs at least two pages and a current page other than 1.
		if (totalPage_ > 1 && currentPage_ != 1) {
			currentPage_ = 1;
			this.sendHttpRequest(currentPage_, "1");
		}
	}

	public void showPopMenu() {
		Rect_ client = new Rect_();
		client.x_ = 0;
		client.y_ = 0;
		StringBuffer strbuf = new StringBuffer();
		strbuf.append("<html>");
		strbuf.append("<head><title show=\"false\" /></head>\r\n");
		strbuf.append("<header style=\"background-color:transparent\">\r\n").append("<poppagetitlebar>").append(ResMng.getResString("pleaseselect")).append("</poppagetitlebar>").append("</header>\r\n");
		strbuf.append("<body style=\"background-color:transparent;margin:0;padding:0\" >");
		strbuf.append("<option>");
		// One option item per page carries a one-based value, and the current page is marked
		// selected.
		for (int i = 1; i <= totalPage_; i++) {
			strbuf.append("<item ");
			strbuf.append(" value=\"").append(i).append("\" ");
			strbuf.append("caption=\"\u7b2c").append(i).append("\u9875\"");
			if (currentPage_ == i) {
				strbuf.append(" selected=\"").append("true").append("\"");
			}
			strbuf.append(" />");
		}
		strbuf.append("</option>");
		strbuf.append("</body>");
		strbuf.append("</html>");
		PopupPageEvent popEvent = new PopupPageEvent();
		popEvent.xhtml = strbuf.toString();
		popEvent.isNewWindow = false;
		popEvent.target = 1;
		popEvent.isNeedDrawRoundRect_ = true;
		// At most 4 rows are shown. For example, 10 pages give 4 rows.
		int rowCount = totalPage_ < 4 ? totalPage_ : 4;
		Utils.getPopPageRect(popEvent.client, rowCount, -1);
		// clickModule_ is this view. handleEvent converts the popup's zero-based pIndex_ back into
		// a page number.
		popEvent.clickModule_ = this;
		popEvent.target = 1;
		EventManager.getInstance().postEvent(0,
				popEvent, GaeaMain.getContext());
	}

	public void sendHttpRequest(int index, String type) {
		// Does nothing without a URL. Type is "1" for page fetches and "0" from doChangeToText.
		if (url_ != null && url_.length() > 0) {
			HtmlPage page = this.getPage();
			PreviewFileEvent event = new PreviewFileEvent();
			event.url_ = this.url_;
			event.appid_ = page.appid_;
			event.htmlPageUniqueIdentifier_ = page.uniqueIdentifier_;
			event.pageNum_ = getPageString(index);
			event.type_ = type;
			event.isNeedOpenNewPage_ = false;
			if (page.charset_ != null && page.charset_.length() > 0) {
				event.charset_ = page.charset_;
			}
			EventManager.getInstance().postEvent(1,
					event, GaeaMain.getContext());
			// Makes this view the PreviewManager focus view, and dispose clears it again.
			PreviewManager.getInstance().foucsView_ = this;
			Log.e("Previewer$$@@@@@ === sendHttpRequest");
		}
	}

	@Override
	public boolean handleEvent(EventObj msg, Context context) {
		switch (msg.getEventType()) {
		case 16:
			// Example: pIndex_ 2 becomes page 3, which is accepted only if it is at most
			// totalPage_. The method always returns false.
			PopupFinishEvent ev = (PopupFinishEvent) msg;
			int selectIndex = ev.pIndex_;
			int page = selectIndex + 1;
			if (page <= totalPage_) {
				currentPage_ = page;
				this.sendHttpRequest(currentPage_, "1");
			}
			break;
		default:
			break;
		}
		return false;
	}

	public void doOperate(int index) {
		switch (index) {
		case 4:
			// 取消预览
			this.doClose();
			break;
		default:
			break;
		}
	}

	/**关闭Comview*/
	private void doClose() {
		HtmlPage page = this.getPage();
		ClosePageEvent event = new ClosePageEvent();
		event.htmlPage_ = page;
		EventManager.getInstance().postEvent(0, event, GaeaMain.getContext());
	}

	public void onSelectOperate() {
		for (int i = 0; i < operateMenuList_.size(); i++) {
			MenuObject menu = operateMenuList_.get(i);
			// Status 5 marks the selected top-bar slot, set by a pen-down or by the movetoNext and
			// movetoLast methods.
			if (menu.clickedStatus_ == 5) {
				doOperate(i);
				break;
			}
		}
	}

	public void onSelectMenu() {
		for (int i = 0; i < menuList_.size(); i++) {
			MenuObject menu = menuList_.get(i);
			if (menu.clickedStatus_ == 5) {
				doSelectMenu(i);
				break;
			}
		}
	}

	public void movetoNextOperate() {
		// The 5 marker moves one slot forward and stops at the last slot. If no slot is marked,
		// the first one is marked, so the list must already be filled by init.
		for (int i = 0; i < operateMenuList_.size(); i++) {
			MenuObject menu = operateMenuList_.get(i);
			if (menu.clickedStatus_ == 5) {
				if (i + 1 < operateMenuList_.size()) {
					menu.clickedStatus_ = 6;
					menu = operateMenuList_.get(i + 1);
					menu.clickedStatus_ = 5;
					invalidate();
				}
				return;
			}
		}

		MenuObject menu = operateMenuList_.get(0);
		menu.clickedStatus_ = 5;
		invalidate();

	}

	public void movetoLastOperate() {
		// The marker moves one slot back and stops at the first. If no slot is marked, the last
		// one is marked.
		for (int i = 0; i < operateMenuList_.size(); i++) {
			MenuObject menu = operateMenuList_.get(i);
			if (menu.clickedStatus_ == 5) {
				if (i - 1 >= 0) {
					menu.clickedStatus_ = 6;
					menu = operateMenuList_.get(i - 1);
					menu.clickedStatus_ = 5;
					invalidate();
				}
				return;
			}
		}

		MenuObject menu = operateMenuList_.get(operateMenuList_.size() - 1);
		menu.clickedStatus_ = 5;
		invalidate();

	}

	public void movetoNextMenu() {
		for (int i = 0; i < menuList_.size(); i++) {
			MenuObject menu = menuList_.get(i);
			if (menu.clickedStatus_ == 5) {
				if (i + 1 < menuList_.size()) {
					menu.clickedStatus_ = 6;
					menu = menuList_.get(i + 1);
					menu.clickedStatus_ = 5;
					invalidate();
				}
				return;
			}
		}
		MenuObject menu = menuList_.get(0);
		menu.clickedStatus_ = 5;
		invalidate();

	}

	public void movetoLastMenu() {
		for (int i = 0; i < menuList_.size(); i++) {
			MenuObject menu = menuList_.get(i);
			if (menu.clickedStatus_ == 5) {
				if (i - 1 >= 0) {
					menu.clickedStatus_ = 6;
					menu = menuList_.get(i - 1);
					menu.clickedStatus_ = 5;
					invalidate();
				}
				return;
			}
		}
		MenuObject menu = menuList_.get(menuList_.size() - 1);
		menu.clickedStatus_ = 5;
		invalidate();

	}

	public void doSelectMenu(int index) {
		// The indices follow the slot order that init built and initMenuImage decorated.
		switch (index) {
		case 0:
			doGetFisetPage();
			break;
		case 1:
			doGetPrevPage();
			break;
		case 2:
			showPopMenu();
			break;
		case 3:
			doGetNextPage();
			break;
		case 4:
			doGetLastPage();
			break;
		case 5:
			doChangeToText();
			break;
		}
	}

	public void doChangeToText() {
		// The text form is requested only when the switch type is "0", for the current page.
		if (swtichtype_ != null && swtichtype_.equalsIgnoreCase("0")) {
			this.sendHttpRequest(currentPage_, "0");
		}
	}

	public void drawImg(Graphic g, Drawable img, Rect_ rc) {
		if (img != null && rc != null) {
			g.drawImageInfo(img, g.getCanvas(), rc, this);
		}
	}

	@Override
	public void dispose() {
		// Releases every menu item before clearing both lists.
		if (this.menuList_ != null && !menuList_.isEmpty()) {
			for (int i = 0; i < this.menuList_.size(); i++) {
				this.menuList_.get(i).dispose();
			}
			menuList_.clear();
		}
		if (this.operateMenuList_ != null && !operateMenuList_.isEmpty()) {
			for (int i = 0; i < this.operateMenuList_.size(); i++) {
				this.operateMenuList_.get(i).dispose();
			}
			operateMenuList_.clear();
		}
		// The canvas and graphic are dropped along with the recycled bitmap, since both draw into
		// it.
		if (this.memDc_ != null && !memDc_.isRecycled()) {
			memDc_.recycle();
			memDc_ = null;
			memCanvas = null;
			memGraphic = null;
		}
		operateMenubg_ = null;
		menuBarDc_ = null;
		if (PreviewManager.getInstance().foucsView_ == this) {
			PreviewManager.getInstance().foucsView_ = null;
		}
		Log.e("Previewer #%%%@@@ == ImgPreview= dispose");
		System.gc();
	}

	@Override
	public boolean handleScreenScrollEvent(ScreenScrollEvent event) {
		return true;
	}

	@Override
	public boolean handleMultiTouchEvent(MultiTouchEvent event) {
		// Mode 0 starts a pinch and records the distance. The midpoint is kept only if the fingers
		// are more than 5 px apart. Mode 2 zooms by the ratio to that start distance, and other
		// modes are ignored.
		if (event.mode_ == 0) {
			oldDist = spacingMultiTouch(event);
			lastPointOne_.copy(event.pointOne_);
			lastPointTwo_.copy(event.pointTwo_);
			if (oldDist > 5f) {
				midPoint(mid, event);
			}
		} else if (event.mode_ == 2) {
			float newDist = spacingMultiTouch(event);
			if (newDist > 5f) {
				doMultiTouchZoom(newDist / oldDist);
				lastPointOne_.copy(event.pointOne_);
				lastPointTwo_.copy(event.pointTwo_);
			}
		}
		return true;
	}
	// 滑动两个手指的距离
	private int spacingMultiTouch(MultiTouchEvent event) {
		// Euclidean distance truncated to int. For example, (0,0) and (300,400) give 500.
		float x = event.pointOne_.x_ - event.pointTwo_.x_;
		float y = event.pointOne_.y_ - event.pointTwo_.y_;
		return (int) Math.sqrt(x * x + y * y);
	}

	boolean isNeedGetOtherPage(int x, int y) {
		// Swipes turn pages only at or below the fit scale. A drag right of more than a third of
		// the width goes back and a drag left goes forward. For example, at 1080 px width, -400
		// loads the next page. The result is whether the view was at fit scale.
		boolean atFitScale = false;
		if (this.scale <= this.defalutScale_) {
			atFitScale = true;
			int dis = x - lastPenDown_.x_;
			if (Math.abs(dis) > (this.screenRc_.width_ / 3)) {
				if (dis >= 0) {
					this.doGetPrevPage();
				} else {
					doGetNextPage();
				}
			}
		}
		return atFitScale;
	}

	public void setImgPreviewCurrentPage(String page) {
		// Unlike setData, a non-numeric string throws NumberFormatException here.
		currentPage_ = Integer.parseInt(page);

	}
	
	/**
	 * Does nothing in this class, and setData calls it before handling new data.
	 */
	public void clearSign(){}
	
	public static class SIGNATUREMODE {
		public static int SIGNATUREMODE_PREVIEW = 1;
		public static int SIGNATUREMODE_SIGNATURE = 2;
	}

}
