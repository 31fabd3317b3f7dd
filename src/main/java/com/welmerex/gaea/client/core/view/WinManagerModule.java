/*
 * Keeps the list of open application windows, each holding a stack of HTML pages, and routes
 * events to them. Open, popup and close events change the stacks, while pen, key, touch and scroll
 * input goes to the top page of the active window. A weak map records which host Activity shows
 * each page. A popup inherits the host of the page it covers, bindHost moves all pages of a dead
 * host to its replacement, and a host is ended once no page maps to it any more. Every change of
 * the top page ends in activePageChanged, which hides native maps and redraws. paint then draws
 * the active window's stack, or the initialization image, with the network view on top.
 */
package com.welmerex.gaea.client.core.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.AlertShowEvent;
import com.welmerex.gaea.client.core.event.ClosePageEvent;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.ExecuteScriptEvent;
import com.welmerex.gaea.client.core.event.KeyDownEvent;
import com.welmerex.gaea.client.core.event.KeyUpEvent;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.event.MultiTouchEvent;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.event.PenDownEvent;
import com.welmerex.gaea.client.core.event.PenMoveEvent;
import com.welmerex.gaea.client.core.event.PenUpEvent;
import com.welmerex.gaea.client.core.event.PopupPageEvent;
import com.welmerex.gaea.client.core.event.ScreenScrollEvent;
import com.welmerex.gaea.client.core.event.ScrollPageEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.CustomDialog;
import com.welmerex.gaea.client.html.activity.DeskTopActivity;
import com.welmerex.gaea.client.html.view.BlockView;
import com.welmerex.gaea.client.html.view.NetConnentView;
import com.welmerex.gaea.client.html.view.ScreenView;
import com.welmerex.gaea.client.html.view.View;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.setting.OaSetInfo;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * 窗口管理模块（0 号模块）：每个打开的应用一个窗口，窗口里是页面栈；打开、弹出、关闭页面，
 * 提示框，把笔和按键事件交给活动页面，在页面画布上画活动窗口。
 */
public class WinManagerModule extends Module {
	private static final String tag = "WinManagerModule";

	/** 活动窗口的下标，没有窗口时为 -1 */
	public int activeWindowIndex_ = -1;
	/**
	 * Network progress view that paint draws over the page canvas only while showView_ is
	 * ShowNcView and the view reports itself as shown.
	 */
	public NetConnentView ncView_ = new NetConnentView();
	public EventObj.ShowViewState showView_ = EventObj.ShowViewState.None;

	/**
	 * Windows in opening order. Opening a window appends it and makes it active, and closing one
	 * always makes the new last window active, so list order is also the order in which windows
	 * come back to the front.
	 */
	private final ArrayList<Window> windows_ = new ArrayList<Window>();
	/** 页面所在的宿主 Activity；要新开宿主的页面在宿主建好（GaeaProcessor）之前没有 */
	private final WeakHashMap<HtmlPage, Activity> hosts_ = new WeakHashMap<HtmlPage, Activity>();
	/**
	 * Map views registered through putGmapView; here only whether the list is empty is used, to
	 * decide if activePageChanged must hide the native map.
	 */
	private final ArrayList<View> gmapViews_ = new ArrayList<View>();
	/**
	 * Set by closeInitializationMap and never reset in this class. Once set, paint fills an empty
	 * canvas black instead of drawing the image on white.
	 */
	private boolean isCloseInitializationMap_ = false;
	/**
	 * Loaded from resources on the first paint that has no pages, then reused.
	 */
	private Drawable initializationMap_;

	/** 关闭启动时的初始化图 */
	public void closeInitializationMap() {
		isCloseInitializationMap_ = true;
		// Redraw at once so an empty canvas switches from the image to black.
		GaeaMain.getInstance().invalidate(null);
	}

	public boolean isCloseInitializationMap() {
		return isCloseInitializationMap_;
	}

	public ArrayList<Window> getWindows() {
		return windows_;
	}

	public int getWindowsCount() {
		return windows_.size();
	}

	public Window getActiveWindow() {
		// Checks both bounds, so the -1 left after the last window closes, or any out-of-range
		// index, yields null instead of an exception.
		return activeWindowIndex_ >= 0 && activeWindowIndex_ < windows_.size() ? windows_.get(activeWindowIndex_) : null;
	}

	private HtmlPage getActivePage() {
		Window win = getActiveWindow();
		return win != null ? win.getActivePage() : null;
	}

	/** 桌面是原生界面，不以弹出页显示 */
	public boolean isDeskTopPopPage() {
		return false;
	}

	public Activity getHost(HtmlPage page) {
		// Null for a page whose host has not been bound yet, and for a removed page, because
		// removePage drops its entry.
		return hosts_.get(page);
	}

	/**
	 * 宿主 Activity 建好时（GaeaProcessor）认领还没有宿主的活动页面；宿主重建时接替旧实例的全部页面。
	 */
	public void bindHost(Activity host) {
		// Only the current active page can claim a host that has none; with no active page the
		// call does nothing.
		HtmlPage page = getActivePage();
		if (page == null)
			return;
		Activity old = hosts_.get(page);
		// A live existing host is kept and nothing changes; only a missing, finishing or destroyed
		// host is replaced.
		if (old != null && !old.isFinishing() && !old.isDestroyed())
			return;
		for (Window win : windows_) {
			for (HtmlPage p : win.getHtmlPages()) {
				// When old is null only the active page matches. Otherwise every page in every
				// window still mapped to the dead instance moves to the new host, and setContext
				// points each moved page at it.
				if (p == page || (old != null && hosts_.get(p) == old)) {
					hosts_.put(p, host);
					p.setContext(host);
				}
			}
		}
	}

	@Override
	public boolean handleEvent(EventObj event, Context context) {
		// Page-stack and alert events are handled even when there is no window. Returning true
		// marks them as consumed.
		if (event instanceof OpenPageEvent)
			return openPage((OpenPageEvent) event, context);
		if (event instanceof PopupPageEvent)
			return popupPage((PopupPageEvent) event, context);
		if (event instanceof ClosePageEvent) {
			closePage((ClosePageEvent) event);
			return true;
		}
		if (event instanceof AlertShowEvent) {
			AlertShowEvent a = (AlertShowEvent) event;
			showAlert(a.itype_, a.title_, a.msg_, a.nextaction_, a.callback_, a.cancelaction_, context, false);
			return true;
		}
		if (event instanceof ScrollPageEvent) {
			ScrollPageEvent s = (ScrollPageEvent) event;
			// A scroll event may name its page; otherwise the active page takes it. The canvas is
			// redrawn even when no page handled the scroll.
			HtmlPage page = s.pPage_ != null ? s.pPage_ : getActivePage();
			boolean ret = page != null && page.rootView_ != null && page.handleScrollPageEvent(s);
			GaeaMain.getInstance().invalidate(null);
			return ret;
		}
		// The input events below all need an active page and return false without one.
		HtmlPage page = getActivePage();
		if (page == null)
			return false;
		if (event instanceof PenDownEvent)
			return page.handlePenDownEvent((PenDownEvent) event);
		if (event instanceof PenMoveEvent)
			return page.handlePenMoveEvent((PenMoveEvent) event);
		if (event instanceof PenUpEvent)
			return page.handlePenUpEvent((PenUpEvent) event);
		if (event instanceof EventObj.HoldDownEvent)
			return page.handleHoldDownEvent(event);
		if (event instanceof MultiTouchEvent)
			return page.handleMultiTouchEvent((MultiTouchEvent) event);
		if (event instanceof ScreenScrollEvent)
			return page.handleScreenScrollEvent(event);
		if (event instanceof KeyDownEvent)
			return page.handleKeyDownEvent((KeyDownEvent) event, context);
		if (event instanceof KeyUpEvent)
			return page.handleKeyUpEvent((KeyUpEvent) event, context);
		return false;
	}

	private static Context pageContext(Context context) {
		// Prefers the context most recently stored in GaeaMain (the desktop stores itself there on
		// create and resume) and falls back to the caller's context.
		return GaeaMain.getContext() != null ? GaeaMain.getContext() : context;
	}

	/**
	 * 打开页面：新窗口（isNewWindow_ 或没有活动窗口）的第一页，或压在活动窗口上（target_ 为 1 时替换当前页）。
	 * 页面的宿主 Activity 不是当前 Activity 时启动它。
	 */
	private boolean openPage(OpenPageEvent ev, Context context) {
		Context ctx = pageContext(context);
		// 页面画布还没量出尺寸（进程里第一次打开页面）时先按屏幕尺寸排版，量出后由 onScreenSized 重排
		if (GaeaMain.wndWidth_ <= 0 || GaeaMain.wndHeight_ <= 0) {
			DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
			GaeaMain.wndWidth_ = dm.widthPixels;
			// The height leaves out the global task bar height. For example, a 1920-pixel-high
			// screen with a 96-pixel bar lays out at 1824.
			GaeaMain.wndHeight_ = dm.heightPixels - Global.getGlobal().taskBarHeight_;
		}
		// The covered page and the previous index are remembered so that a failed load can restore
		// the window list exactly.
		HtmlPage covered = getActivePage();
		int oldIndex = activeWindowIndex_;
		Window win = getActiveWindow();
		// A new window is forced when there is no active window, so the first page ever opened
		// always creates one.
		boolean isNew = ev.isNewWindow_ || win == null;
		if (isNew) {
			win = new Window(ev.appId_, ctx);
			windows_.add(win);
			activeWindowIndex_ = windows_.size() - 1;
		}
		// An empty or missing appId in the event inherits the window's, so pages pushed onto a
		// window keep its application.
		String appId = ev.appId_ != null && ev.appId_.length() > 0 ? ev.appId_ : win.appId_;
		HtmlPage page = new HtmlPage(appId, "", ev.pageLocation_ != null ? ev.pageLocation_ : "");
		page.pWindow_ = win;
		page.hrefFilename_ = ev.href_ != null ? ev.href_ : "";
		if (ev.pageParameters_ != null)
			page.pageParameters_ = ev.pageParameters_;
		page.pageType_ = ev.pageType_;
		page.target_ = (short) ev.target_;
		if (ev.pushidentifier_ != null)
			page.pushidentifier_ = ev.pushidentifier_;
		if (ev.channelid_ != null)
			page.channelid_ = ev.channelid_;
		// On load failure the page is disposed, and a window created for it is removed with the
		// old index restored. A reused window is left untouched, so its stack is as before.
		if (!page.loadXhtml(ev.xhtml_ != null ? ev.xhtml_ : "", false, ctx)) {
			Log.e(tag, "openPage(): cannot load " + page.hrefFilename_);
			page.dispose();
			if (isNew) {
				windows_.remove(win);
				activeWindowIndex_ = oldIndex;
			}
			return false;
		}
		// target_ 1 replaces the covered page only when pushing onto an existing window. Only a
		// covered page that stays below is stopped here; a replaced page is stopped later by
		// removePage.
		HtmlPage replaced = !isNew && ev.target_ == 1 ? covered : null;
		if (covered != null && covered != replaced && covered.isPageactive)
			covered.onStop();
		// The page is pushed before onLoad and onStart, so it is already the window's top page
		// when they run.
		win.getHtmlPages().add(page);
		page.setName(page.title_);
		page.onLoad();
		page.onStart();
		startHost(page, ctx);
		// 打开、关闭动画取自设置，关掉的为 -1
		OaSetInfo set = Global.getOaSetInfo();
		page.openAnimation = set.isUseOpenSwitch ? set.openSwitchManner.nativeInt : -1;
		page.closeAnimation = set.isUseCloseSwitch ? set.closeSwitchManner.nativeInt : -1;
		playAnimation(page.openAnimation, true);
		// The replaced page is removed only after the new page is pushed, so the stack never
		// passes through empty.
		if (replaced != null)
			removePage(win, replaced);
		DeskTopActivity desktop = GaeaMain.getDeskTopActivyty();
		// The desktop turns black only for a newly created window; closeWindow turns it white
		// again when the last window goes.
		if (isNew && desktop != null)
			desktop.setBackgroundBlack(true);
		activePageChanged();
		return true;
	}

	/** 页面要的宿主（有地图时由地图控件指定）就是当前 Activity 时直接显示在它上面，否则启动宿主 */
	private void startHost(HtmlPage page, Context ctx) {
		// Reusing the current Activity requires the exact class, not a subclass, and an Activity
		// that is not finishing. Otherwise an Intent starts a new host, and the page stays out of
		// hosts_ until bindHost claims it.
		Class<?> cls = page.initActivityClass != null ? page.initActivityClass : GaeaAndroid.class;
		if (ctx instanceof Activity && ctx.getClass() == cls && !((Activity) ctx).isFinishing()) {
			hosts_.put(page, (Activity) ctx);
			return;
		}
		Intent intent = new Intent(ctx, cls);
		// Android requires FLAG_ACTIVITY_NEW_TASK when an Activity is started from a context that
		// is not an Activity.
		if (!(ctx instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	/**
	 * 页面切换动画：manner 为设置里打开（isOpen）或关闭方式的 nativeInt，-1 不播放。
	 * 随后显示的页面在页面画布上按所选方向滑入、淡入或缩放到位；画布还没建时先建好，宿主挂上后播放。
	 */
	private static void playAnimation(int manner, boolean isOpen) {
		if (manner < 0)
			return;
		// The enum name of the switch type picks the animation. Zoom grows from half size on open
		// and shrinks from 1.5 times on close, both about the view's center. Any other name is a
		// translate, whose offsets are zero on both axes unless the name is one of the four slide
		// names.
		String name = isOpen ? Utils.getOpenPageSwitchType(manner).name() : Utils.getClosePageSwitchType(manner).name();
		Animation a;
		if (name.equals("fade"))
			a = new AlphaAnimation(0, 1);
		else if (name.equals("zoom"))
			a = new ScaleAnimation(isOpen ? 0.5f : 1.5f, 1, isOpen ? 0.5f : 1.5f, 1, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
		else
			a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, name.equals("slideleft") ? 1 : name.equals("slideright") ? -1 : 0,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
					name.equals("slideup") ? 1 : name.equals("slidedown") ? -1 : 0, Animation.RELATIVE_TO_SELF, 0);
		a.setDuration(300);
		if (GaeaMain.getInstance().screenView == null)
			GaeaMain.getInstance().initScreenViews();
		GaeaMain.getInstance().screenView.startAnimation(a);
	}

	/** 弹出页（下拉列表等）：压在活动窗口上，只画在 pageRect_ 内，下面的页面照常显示 */
	private boolean popupPage(PopupPageEvent ev, Context context) {
		Context ctx = pageContext(context);
		Window win = getActiveWindow();
		// A popup needs an active window; without one the event is refused.
		if (win == null)
			return false;
		HtmlPage page = new HtmlPage(win.appId_, "", ev.pageLocation_ != null ? ev.pageLocation_ : "");
		page.pWindow_ = win;
		page.isPopPage_ = true;
		page.pageRect_ = new Rect_(ev.client);
		page.clickModule_ = ev.clickModule_;
		page.isPopPageNeedBg_ = ev.isNeedBg_;
		page.isNeedDrawRoundRect_ = ev.isNeedDrawRoundRect_;
		page.pageType_ = ev.pageType_;
		page.target_ = (short) ev.target;
		page.selectMenuSize = ev.selectMenuSize;
		// The client rect from the event is used as given; a zero or negative width or height
		// falls back to getPopPageRect.
		if (page.pageRect_.width_ <= 0 || page.pageRect_.height_ <= 0)
			page.getPopPageRect();
		page.loadSkinStyle();
		if (!page.loadXhtml(ev.xhtml != null ? ev.xhtml : "", false, ctx)) {
			page.dispose();
			return false;
		}
		HtmlPage below = win.getActivePage();
		win.getHtmlPages().add(page);
		// The popup shares the host of the page it covers. Removing the popup therefore never ends
		// that host, because the page below still maps to it.
		if (below != null)
			hosts_.put(page, hosts_.get(below));
		// Unlike openPage, the page below is not stopped, and no host is started and no animation
		// is played.
		page.onLoad();
		page.onStart();
		activePageChanged();
		return true;
	}

	/**
	 * 关闭 htmlPage_（为空时关最上面的页面）；closeAllPopupPage_ 时关掉最上面的全部弹出页，
	 * 没有弹出页时关最上面的页面（返回键）。窗口的最后一页关闭时窗口随之关闭。
	 */
	private void closePage(ClosePageEvent ev) {
		// When the event names a page, its own window is used; otherwise the active window is
		// used. A window that is no longer in the list is ignored.
		Window win = ev.htmlPage_ != null && ev.htmlPage_.pWindow_ != null ? ev.htmlPage_.pWindow_ : getActiveWindow();
		if (win == null || !windows_.contains(win))
			return;
		ArrayList<HtmlPage> pages = win.getHtmlPages();
		HtmlPage top = win.getActivePage();
		// Close-all acts only when the top page is a popup. It then removes every popup on top,
		// down to the first ordinary page.
		if (ev.closeAllPopupPage_ && top != null && top.isPopPage_) {
			while (win.getActivePage() != null && win.getActivePage().isPopPage_)
				removePage(win, win.getActivePage());
		} else {
			HtmlPage page = ev.htmlPage_ != null ? ev.htmlPage_ : top;
			// A page that is not in this window's stack makes the event do nothing.
			int i = pages.indexOf(page);
			if (i < 0)
				return;
			// 页面上弹出的列表随页面一起关
			while (!page.isPopPage_ && pages.size() > i + 1 && pages.get(i + 1).isPopPage_)
				removePage(win, pages.get(i + 1));
			removePage(win, page);
			playAnimation(page.closeAnimation, false);
			// The page now on top is restarted only if it was stopped, for example a page that
			// openPage covered.
			HtmlPage now = win.getActivePage();
			if (now != null && !now.isPageactive)
				now.onStart();
		}
		// Removing the last page closes the window, which also hands the active index to the
		// previous window.
		if (pages.isEmpty())
			closeWindow(win);
		activePageChanged();
	}

	/** onStop（仍在显示时）、onDestroy、dispose 后出栈；没有页面再用它的宿主 Activity 随之结束 */
	private void removePage(Window win, HtmlPage page) {
		// Lifecycle calls run while the page is still in the stack. The host entry is dropped last
		// so that containsValue sees only the remaining pages. For example, closing a popup that
		// inherited its page's host keeps that host alive.
		if (!page.isPopPage_ && page.isPageactive)
			page.onStop();
		page.onDestroy();
		page.dispose();
		win.getHtmlPages().remove(page);
		Activity host = hosts_.remove(page);
		if (host != null && !hosts_.containsValue(host))
			GaeaMain.removeActivity(host);
	}

	/** 关闭窗口和它的全部页面，前一个窗口成为活动窗口 */
	public void closeWindow(Window win) {
		if (win == null || !windows_.contains(win))
			return;
		boolean wasActive = win == getActiveWindow();
		ArrayList<HtmlPage> pages = win.getHtmlPages();
		// Pages are removed from the top down, so popups go before the pages they cover.
		while (!pages.isEmpty())
			removePage(win, pages.get(pages.size() - 1));
		win.dispose();
		windows_.remove(win);
		// The last remaining window becomes active whatever index was active before, and the index
		// becomes -1 when no window remains.
		activeWindowIndex_ = windows_.size() - 1;
		HtmlPage now = getActivePage();
		// The new active page gets onStart only when the closed window was the active one.
		if (wasActive && now != null && !now.isPageactive)
			now.onStart();
		DeskTopActivity desktop = GaeaMain.getDeskTopActivyty();
		if (windows_.isEmpty() && desktop != null)
			desktop.setBackgroundBlack(false);
		activePageChanged();
	}

	/**
	 * 页面画布第一次量出尺寸：之前按估计尺寸排好的页面按实际尺寸重排（此后只在旋转时由页面自己重排）。
	 */
	public void onScreenSized(int width, int height, Context context) {
		for (Window win : windows_) {
			for (HtmlPage page : win.getHtmlPages()) {
				// Popups, pages whose root is not a BlockView and pages already at this size are
				// skipped. Every other page gets a full-canvas rect and is resized, and each
				// control is set back to not initial.
				if (page.isPopPage_ || !(page.rootView_ instanceof BlockView)
						|| (page.pageRect_.width_ == width && page.pageRect_.height_ == height))
					continue;
				page.pageRect_ = new Rect_(0, 0, width, height);
				page.rootView_.setSize(width, height, -1, -1, context);
				((BlockView) page.rootView_).setVisableSize(new Size(width, height), context);
				for (View v : page.allCtrlViewList_)
					v.setInitial(false);
			}
		}
	}

	/** 活动页面变了：原生地图先藏起来（新页面上的地图控件绘制时再放出来），重绘 */
	private void activePageChanged() {
		if (!gmapViews_.isEmpty())
			GaeaMain.getInstance().hideGmapView(false);
		GaeaMain.getInstance().invalidate(null);
	}

	public void putGmapView(View view) {
		// Duplicate registrations are ignored, so one removeGmapView call always drops a view.
		if (!gmapViews_.contains(view))
			gmapViews_.add(view);
	}

	public void removeGmapView(View view) {
		gmapViews_.remove(view);
	}

	public void setGmapViewHidden() {
		// Also sets the static hide flag in ScreenView, which activePageChanged leaves alone.
		ScreenView.setGmapViewHide(true);
		GaeaMain.getInstance().hideGmapView(false);
	}

	/** 本客户端没有内嵌网页视图；传入的 Android 视图隐藏起来 */
	public void setHtmlViewHidden(Object view) {
		if (view instanceof android.view.View)
			((android.view.View) view).setVisibility(android.view.View.GONE);
	}

	/**
	 * 在当前 Activity 上弹出提示框。确定后执行 nextAction，取消（询问框）后执行 cancelAction（都交给 2 号模块）。
	 */
	public void showAlert(UIbase.AlertType type, String title, String msg, final String nextAction, Object callback,
			final String cancelAction, Context context, boolean isFaultAlert) {
		// Host choice: the given context if it is an Activity, else GaeaMain's context. If that is
		// not an Activity or is finishing, the top Activity is used, and with none the alert is
		// dropped without notice.
		Context c = context instanceof Activity ? context : GaeaMain.getContext();
		if (!(c instanceof Activity) || ((Activity) c).isFinishing())
			c = GaeaMain.getTopActivity();
		if (c == null)
			return;
		final Context host = c;
		// The active page is captured now, so the dismiss listener clears the flag on the page
		// that was active when the alert was shown.
		final HtmlPage page = getActivePage();
		final CustomDialog dialog = new CustomDialog(c, type, msg, title);
		dialog.setNextaction(nextAction);
		dialog.setFaultAlert(isFaultAlert);
		// A cancel runs cancelAction. Any dismissal, including one from OK, clears isDialogShow
		// and redraws.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				runScript(cancelAction, host);
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (page != null)
					page.isDialogShow = false;
				GaeaMain.getInstance().invalidate(null);
			}
		});
		if (page != null)
			page.isDialogShow = true;
		dialog.show();
		dialog.setOkClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				// dismiss does not fire the cancel listener, so OK runs only nextAction.
				dialog.dismiss();
				runScript(nextAction, host);
			}
		});
	}

	private void runScript(String script, Context context) {
		// A null or empty script sends nothing. Any other script goes as an ExecuteScriptEvent to
		// module 2 through aSend, with the alert's host context.
		if (script == null || script.length() == 0)
			return;
		ExecuteScriptEvent ev = new ExecuteScriptEvent();
		ev.script_ = script;
		aSend(2, ev, context);
	}

	/**
	 * 画活动窗口：从最上面的普通页面画起，再画压在它上面的弹出页（需要时先压暗下面）。
	 * 没有页面时页面画布显示初始化图（未关闭时）；网络进度界面盖在最上面。
	 */
	public void paint(Canvas canvas, int width, int height, boolean isTop, Context context) {
		Graphic g = new Graphic(context, width, height, canvas);
		Rect_ rc = new Rect_(0, 0, width, height);
		Window win = getActiveWindow();
		ArrayList<HtmlPage> pages = win != null ? win.getHtmlPages() : null;
		if (pages != null && !pages.isEmpty()) {
			int first = pages.size() - 1;
			// Walks down from the top past popups to the highest ordinary page, and drawing starts
			// there, so pages further below are never painted. Index 0 is drawn even when it is a
			// popup. For example, the stack [A, B, P1, P2] with P1 and P2 as popups gives first =
			// 1 and draws B, P1, P2.
			while (first > 0 && pages.get(first).isPopPage_)
				first--;
			for (int i = first; i < pages.size(); i++) {
				HtmlPage p = pages.get(i);
				if (p.rootView_ == null)
					continue;
				// The black fill before a popup that asks for a background is drawn only when
				// isTop is false. The popup border is a rounded rect with a 6 dp radius and a
				// width of at least 1.
				if (p.isPopPage_ && p.isPopPageNeedBg_ && !isTop)
					g.drawRect(rc, UIbase.COLOR_Black, 0, 0.4, Paint.Style.FILL);
				p.paint(g, rc, context, false, isTop, false);
				if (p.isPopPage_ && p.isNeedDrawRoundRect_)
					g.drawRoundRect(p.pageRect_, p.borderColor, Utils.changeDipToPx(6), Math.max(1, p.borderSize),
							Paint.Style.STROKE);
			}
		} else if (!isTop) {
			// The initialization image is centered on a white canvas until closeInitializationMap
			// is called; after that an empty canvas is plain black.
			canvas.drawColor(isCloseInitializationMap_ ? UIbase.COLOR_Black : UIbase.COLOR_White);
			if (!isCloseInitializationMap_) {
				if (initializationMap_ == null)
					initializationMap_ = context.getResources().getDrawable(R.drawable.syspage_initialization, null);
				Rect_ r = Utils.getCenterImageRect(rc, initializationMap_.getIntrinsicWidth(),
						initializationMap_.getIntrinsicHeight());
				initializationMap_.setBounds(r.x_, r.y_, r.GetRight(), r.GetBottom());
				initializationMap_.draw(canvas);
			}
		}
		if (!isTop && showView_ == EventObj.ShowViewState.ShowNcView && ncView_.isShow())
			ncView_.paint(g, rc);
	}
}
