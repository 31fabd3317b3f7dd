/*
 * Base class for page views. The constructor resolves the element's CSS table through the page's
 * MyStyle, reads the common attributes, and registers the view in the page's lookup maps by
 * sequence id, id, name and tag name. Layout has two phases: the parent calls setSize and then
 * reads getPreferredSpan. preferenceChanged lays out the whole page again from its root. Repaints
 * go to GaeaMain as an InvalidatePageEvent, limited to the last painted rectangle when that is
 * known. The default pen handling opens an href or onclick link on a tap that ends inside the view
 * without scrolling the page, and subclasses return true from a handler to consume the event.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.media.AudioManager;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.KeyDownEvent;
import com.welmerex.gaea.client.core.event.KeyUpEvent;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.event.MultiTouchEvent;
import com.welmerex.gaea.client.core.event.PenDownEvent;
import com.welmerex.gaea.client.core.event.PenMoveEvent;
import com.welmerex.gaea.client.core.event.PenUpEvent;
import com.welmerex.gaea.client.core.event.ScreenScrollEvent;
import com.welmerex.gaea.client.core.event.ScrollEvent_X;
import com.welmerex.gaea.client.core.event.SipCloseEvent;
import com.welmerex.gaea.client.core.event.SipOpenEvent;
import com.welmerex.gaea.client.core.logic.UrlUtil;
import com.welmerex.gaea.client.core.net.NetModule;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.ViewFactory;
import com.welmerex.gaea.client.html.css.CssTable;
import com.welmerex.gaea.client.html.css.MyStyle;
import com.welmerex.gaea.client.html.model.AttributeLink;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.html.model.HtmlDocument;
import com.welmerex.gaea.client.manager.OpenFileDataInfo;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.LinkeHashMap;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 页面视图的基类。构造时算出元素的样式并登记到页面的查找表；布局为 setSize 后取 getPreferredSpan，
 * 绘制时 alloc 是视图在画布上的绝对矩形，笔事件坐标相对于视图原点。
 */
public class View extends Module {

	/**
	 * Shared by all pages in the process and advanced only for views that have a page, so ids are
	 * unique across pages.
	 */
	private static int viewSeq_ = 0;

	public Element pElement_;
	public CssTable cssTable_;
	protected View parent_;
	/** 页面 intIdMap_ 中的键 */
	public int viewId_;

	public String id_ = "";
	public String name_ = "";
	public String value_ = "";
	public String defaultvalue_ = "";
	public boolean isDisabled_;
	public boolean isReadOnly_;
	public boolean ispersistnormal;
	public boolean isVisible_ = true;
	public boolean isInitial_;
	public boolean isActive;
	public boolean penDown_;
	public boolean penMove_;
	public int style_;
	public int inputtextColor_;

	public int viewWidth_;
	public int viewHeight_;
	public int borderSize;
	public int borderRadius;
	public Size size = new Size();
	public Rect_ absRect = new Rect_();
	public EventObj.ViewPadding viewPadding = new EventObj.ViewPadding(0, 0, 0, 0);
	/** 父视图布局给出的位置（相对父视图原点，未减滚动）和大小 */
	public Rect_ bounds_ = new Rect_();
	/** 最近一次绘制时在画布上的矩形 */
	public Rect_ paintRect_ = new Rect_();

	public View(Element elem) {
		pElement_ = elem;
		HtmlPage page = getPage();
		// Without a page, a fresh MyStyle still yields a CSS table, so cssTable_ is never left
		// null by the constructor.
		MyStyle css = (page != null && page.css_ != null) ? page.css_ : new MyStyle();
		cssTable_ = css.getCssTable(elem, ViewFactory.getParentCss(elem, css));
		parseBaseAttribute();
		if (page != null) {
			// Pre-increment makes the first id 1.
			viewId_ = ++viewSeq_;
			if (page.intIdMap_ != null)
				page.intIdMap_.put(viewId_, this);
			addToMap(page.idMap_, id_);
			addToMap(page.nameMap_, name_);
			addToMap(page.tagMap_, HtmlConst.TagIdToName(getTagType()));
		}
	}

	private void addToMap(HashMap<String, ArrayList<View>> map, String key) {
		// Null or empty keys are skipped, so views without an id or name are not indexed.
		if (map == null || key == null || key.length() == 0)
			return;
		ArrayList<View> list = map.get(key);
		if (list == null) {
			list = new ArrayList<View>();
			map.put(key, list);
		}
		// Duplicate keys are allowed; every view sharing an id or name is kept, in construction
		// order.
		list.add(this);
	}

	public void parseBaseAttribute() {
		AttributeSet as = getAttributes();
		// Without attributes, the fields keep their initial values: empty strings and false.
		if (as == null)
			return;
		id_ = as.getAttribute_Str(HtmlConst.ATTR_ID, "");
		name_ = as.getAttribute_Str(HtmlConst.ATTR_NAME, "");
		value_ = as.getAttribute_Str(HtmlConst.ATTR_VALUE, "");
		isDisabled_ = as.getAttribute_Bool(HtmlConst.ATTR_DISABLED, false);
		isReadOnly_ = as.getAttribute_Bool(HtmlConst.ATTR_READONLY, false);
	}

	public HtmlPage getPage() {
		HtmlDocument doc = pElement_ != null ? pElement_.getDocument() : null;
		return doc != null ? doc.getPage() : null;
	}

	public Element getElement() {
		return pElement_;
	}

	public AttributeSet getAttributes() {
		return pElement_ != null ? pElement_.getAttributes() : null;
	}

	public int getTagType() {
		return pElement_ != null ? pElement_.getTagId() : -1;
	}

	public String getID() {
		return id_;
	}

	public String getCtrlName() {
		return HtmlConst.TagIdToName(getTagType());
	}

	public View getParent() {
		return parent_;
	}

	public List<View> getChilds() {
		// Returns a new empty list on every call, so adding to it never changes the view.
		return new ArrayList<View>();
	}

	public void setParent(View parent, Context context) {
		parent_ = parent;
	}

	public boolean isNewApp() {
		HtmlPage page = getPage();
		return page != null && page.isNewApp();
	}

	public boolean isCSSDisplay() {
		return !cssTable_.isDisplayNone();
	}

	public boolean isCSSVisibility() {
		return !cssTable_.isVisibilityHidden();
	}

	public void setVisible(boolean visible) {
		isVisible_ = visible;
	}

	public void setInitial(boolean initial) {
		isInitial_ = initial;
	}

	/** CSS 内边距读入 viewPadding，原值作缺省 */
	public void getPadding() {
		viewPadding.leftPadding = cssTable_.getPaddingLeft(viewPadding.leftPadding);
		viewPadding.topPadding = cssTable_.getPaddingTop(viewPadding.topPadding);
		viewPadding.rightPadding = cssTable_.getPaddingRight(viewPadding.rightPadding);
		viewPadding.bottomPadding = cssTable_.getPaddingBottom(viewPadding.bottomPadding);
	}

	// ---- 布局 ----

	/** w、h 为显式宽高（-1 表示没有）；叶子视图缺省取 CSS 宽高 */
	public void setSize(int width, int height, int w, int h, Context context) {
		viewWidth_ = w != -1 ? w : cssTable_.getStyleWidth(width, 0);
		viewHeight_ = h != -1 ? h : cssTable_.getStyleHeight(height, 0);
	}

	public int getPreferredSpan(int axis, Context context) {
		// Axis 0 is the width; any other value gives the height.
		return axis == 0 ? viewWidth_ : viewHeight_;
	}

	public int getAlignment(int axis, int defaultAlignment) {
		return defaultAlignment;
	}

	/** 尺寸可能变了：从根重新布局后重绘整页（批量修改期间不做） */
	public void preferenceChanged(View child, boolean width, boolean height) {
		HtmlPage page = getPage();
		// During a batch update the relayout is skipped, so a series of changes does not lay out
		// the page once per change.
		if (page == null || page.isBatchPreferenceChanged)
			return;
		// Only a BlockView root is laid out again, but the whole-page repaint is posted either
		// way.
		if (page.rootView_ instanceof BlockView)
			((BlockView) page.rootView_).relayout(page.context_ != null ? page.context_ : GaeaMain.getContext());
		postInvalidate(page, null);
	}

	public int getBodyVisibleSize(boolean isLayout) {
		HtmlPage page = getPage();
		// Uses the page's visible body height once it is known; when there is no page or the
		// height is still 0, it falls back to the window height.
		if (page != null && page.bodyVisiableSize_.height_ > 0)
			return page.bodyVisiableSize_.height_;
		return GaeaMain.wndHeight_;
	}

	public void getBodySize(Size visibleSize, Size layoutSize) {
		HtmlPage page = getPage();
		if (page == null)
			return;
		// Copies into the caller's objects; with no page, both are left unchanged.
		visibleSize.width_ = page.bodyVisiableSize_.width_;
		visibleSize.height_ = page.bodyVisiableSize_.height_;
		layoutSize.width_ = page.bodySize_.width_;
		layoutSize.height_ = page.bodySize_.height_;
	}

	/** 父视图最近一次绘制的矩形（与 paint 的 alloc 同一坐标系） */
	public void getParentRect(Rect_ rc) {
		// A root view, which has no parent, gets the full window as its parent rectangle.
		if (parent_ != null)
			rc.copy(parent_.paintRect_);
		else
			rc.copy(new Rect_(0, 0, GaeaMain.wndWidth_, GaeaMain.wndHeight_));
	}

	// ---- 绘制 ----

	public void paint(Graphic g, Rect_ alloc, Context context, boolean isPageSwitch, boolean isSignature) {
	}

	public void invalidate() {
		HtmlPage page = getPage();
		if (page != null)
			postInvalidate(page, paintRect_.width_ > 0 && paintRect_.height_ > 0 ? new Rect_(paintRect_) : null);
	}

	private static void postInvalidate(HtmlPage page, Rect_ rc) {
		EventObj.InvalidatePageEvent ev = new EventObj.InvalidatePageEvent();
		ev.page = page;
		ev.rc = rc;
		GaeaMain.getInstance().invalidate(ev);
	}

	public void startViewThread() {
	}

	public void stopViewThread() {
	}

	public void hideWindow() {
	}

	/** 有对话框或弹出页盖在本页之上 */
	public boolean isHasDialogShow() {
		HtmlPage page = getPage();
		if (page == null)
			return false;
		// An open dialog counts first. Otherwise the check is whether the active window's active
		// page is a different page marked as a pop page.
		if (page.isDialogShow)
			return true;
		WinManagerModule wmm = (WinManagerModule) EventManager.getInstance().getModule(0);
		Window win = wmm != null ? wmm.getActiveWindow() : null;
		HtmlPage top = win != null ? win.getActivePage() : null;
		return top != null && top != page && top.isPopPage_;
	}

	public void dispose() {
	}

	// ---- 事件 ----

	/** 有 href 或 onclick 的视图吃掉按下，抬起在视图内时打开链接 */
	public boolean handlePenDownEvent(PenDownEvent event) {
		// Disabled views and views with no link do not take the pen-down, so it can go to another
		// handler.
		if (isDisabled_ || getLinkHref().length() == 0)
			return false;
		penDown_ = true;
		penMove_ = false;
		return true;
	}

	public boolean handlePenMoveEvent(PenMoveEvent event) {
		return false;
	}

	public boolean handlePenUpEvent(PenUpEvent event) {
		if (!penDown_)
			return false;
		penDown_ = false;
		// Coordinates are relative to the view. E.g. with bounds_ 100 wide, a release at x 120
		// opens nothing, but the event is still consumed. A gesture that dragged the page also
		// opens nothing.
		if (!bodyPenMove() && event.x_ >= 0 && event.y_ >= 0 && event.x_ < bounds_.width_ && event.y_ < bounds_.height_) {
			HtmlPage page = getPage();
			if (page != null) {
				// absRect is refreshed before the link opens, so link handlers such as
				// popContextmenu place their popups at this view.
				absRect.copy(paintRect_);
				String target = getAttributes().getAttribute_Str(HtmlConst.ATTR_TARGET, "");
				// name 属性是打开文件、签名预览链接保存的文件名
				AttributeLink link = new AttributeLink(getLinkHref(), target, page.appid_);
				link.name_ = getAttributes().getAttribute_Str(HtmlConst.ATTR_NAME, "");
				page.handleLinkOpen(link, this, false, GaeaMain.getContext());
			}
		}
		return true;
	}

	/** href，没有时为 onclick（不带协议的按脚本函数调用） */
	private String getLinkHref() {
		AttributeSet as = getAttributes();
		if (as == null)
			return "";
		String href = as.getAttribute_Str(HtmlConst.ATTR_HREF, "");
		if (href.length() > 0)
			return href;
		String onclick = as.getAttribute_Str(HtmlConst.ATTR_ONCLICK, "").trim();
		// An onclick without a colon is treated as a script call; e.g. "doSave()" becomes
		// "javascript:doSave()". One that already has a colon is used as written.
		if (onclick.length() > 0 && onclick.indexOf(':') < 0)
			onclick = "javascript:" + onclick;
		return onclick;
	}

	public boolean handleHoldDownEvent(EventObj.HoldDownEvent event) {
		return false;
	}

	public boolean handleMultiTouchEvent(MultiTouchEvent event) {
		return false;
	}

	public boolean handleScreenScrollEvent(ScreenScrollEvent event) {
		return false;
	}

	public boolean handleScroll_XEvent(ScrollEvent_X event) {
		return false;
	}

	public boolean handleSipOpenEvent(SipOpenEvent event) {
		return false;
	}

	public boolean handleSipCloseEvent(SipCloseEvent event) {
		return false;
	}

	public boolean handleKeyDownEvent(KeyDownEvent event, Context context) {
		return false;
	}

	public boolean handleKeyUpEvent(KeyUpEvent event, Context context) {
		return false;
	}

	public boolean handleBindKeyEvent(int keyCode, Context context) {
		return false;
	}

	public boolean execLongClick() {
		return false;
	}

	public void clearViewPenClickStatus() {
		penDown_ = false;
		penMove_ = false;
	}

	/** 当前手势是否拖动了页面 */
	public boolean bodyPenMove() {
		HtmlPage page = getPage();
		return page != null && page.isBodyPenMove();
	}

	public void setFocus() {
		setFocus(true);
	}

	public void setFocus(boolean focus) {
		HtmlPage page = getPage();
		if (page == null)
			return;
		if (focus) {
			// The previously focused view is told to lose focus first, so each page has at most
			// one focused view.
			if (page.pFocusView_ != null && page.pFocusView_ != this)
				page.pFocusView_.setFocus(false);
			page.pFocusView_ = this;
		} else if (page.pFocusView_ == this) {
			// Losing focus clears the page's focus only if this view currently holds it.
			page.pFocusView_ = null;
		}
	}

	public void playSoundEffect() {
		Context c = GaeaMain.getContext();
		AudioManager am = c != null ? (AudioManager) c.getSystemService(Context.AUDIO_SERVICE) : null;
		if (am != null)
			am.playSoundEffect(AudioManager.FX_KEY_CLICK);
	}

	// ---- 链接与表单 ----

	/** 页面内相对的文件链接解析成完整路径，其他链接（脚本、http 等）原样返回 */
	public String getUrlPath(String href) {
		HtmlPage page = getPage();
		if (href == null || href.length() == 0 || page == null)
			return href;
		// Only file-type URLs are resolved against the page's location; everything else is
		// returned unchanged.
		if (UrlUtil.parseUrl(href, new StringBuffer()) != UrlUtil.URLType.URL_FILE)
			return href;
		return Utils.getUrlPath(page.appid_, href, page.pageLocation_, page.pushidentifier_, page.pWindow_);
	}

	/** urlType（属性 287，如 download、preview、openfile）非空时链接写成 "urlType:href" */
	public String getUrlPath(String href, String urlType) {
		if (urlType == null || urlType.length() == 0)
			return getUrlPath(href);
		// The prefix is added once; e.g. ("a.doc", "download") gives "download:a.doc", and an href
		// that already starts with "download:" is returned as it is.
		if (href == null || href.startsWith(urlType + ":"))
			return href;
		return urlType + ":" + href;
	}

	public AttributeLink getAttributeLink(String href, String urlType, String fileName, short target) {
		HtmlPage page = getPage();
		// Without a page, the link gets an empty app id.
		AttributeLink link = new AttributeLink(getUrlPath(href, urlType), target, page != null ? page.appid_ : "");
		link.name_ = fileName;
		return link;
	}

	/** 服务器上的图片（http 地址）：二级缓存里没有时经 1 号模块取来存进缓存，返回缓存文件的路径（取不到时为 ""）；本地路径原样返回 */
	public String getCachedImagePath(String path) {
		// path must not be null; only http and https addresses go through the cache.
		if (!path.startsWith("http://") && !path.startsWith("https://"))
			return path;
		ImageManager im = ImageManager.getInstance();
		// The network is used only on a cache miss. The second lookup afterwards means a failed
		// download or insert gives "" rather than a path.
		if (im.getImageDataInfo(path) == null) {
			byte[] data = NetModule.readServerFile(path, getPage().appid_);
			if (data != null)
				im.insertDataBase(data, path);
		}
		OpenFileDataInfo cached = im.getImageDataInfo(path);
		return cached != null ? cached.path : "";
	}

	/** 图片地址：sys: 开头的按系统文件，其余按页面链接解析 */
	public String getImagePath(String src) {
		return src.startsWith("sys:") ? Utils.getSysFilePath(src) : getUrlPath(src);
	}

	/** href 是上下文菜单链接时，弹出括号里 id 所指的菜单（位置为 absRect） */
	public boolean popContextmenu(String href) {
		HtmlPage page = getPage();
		if (href == null || page == null
				|| UrlUtil.parseUrl(href, new StringBuffer()) != UrlUtil.URLType.URL_POPCONTEXTMENU)
			return false;
		// The id is the text between the first '(' and the next ')', trimmed; e.g. an href ending
		// in "( menu1 )" selects "menu1". A missing '(' makes pos 0, and a missing ')' makes end
		// -1.
		int pos = href.indexOf('(') + 1;
		int end = href.indexOf(')', pos);
		if (pos <= 0 || end < 0)
			return false;
		View view = page.getElementById(href.substring(pos, end).trim());
		// An unknown id, or an id that names a view other than a ContextMenuView, returns false,
		// and no menu is shown.
		if (!(view instanceof ContextMenuView))
			return false;
		((ContextMenuView) view).show(absRect);
		return true;
	}

	/** 表单提交时把本控件的 name→value 放进 postParams；缺省没有 */
	public boolean getParagraphPostParams(LinkeHashMap postParams) {
		return false;
	}

	public String getCacheValue() {
		return null;
	}

	public void setCacheValue(String value) {
	}
}
