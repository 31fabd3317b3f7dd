/*
 * Turns Android touch input into the client's pen, multi-touch, long-press and fling events, sends
 * each one synchronously to module 0 through EventManager, and then invalidates. Drawing is
 * delegated to WinManagerModule.paint, with isTop_ telling it which layer to draw. Only the page
 * canvas, not the top canvas, publishes the window size to GaeaMain and tracks screenFullHeight.
 * After the explicit handling, every MotionEvent is also passed to a GestureDetector, so
 * long-press and fling events arrive after the pen events of the same gesture.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.MultiTouchEvent;
import com.welmerex.gaea.client.core.event.PenDownEvent;
import com.welmerex.gaea.client.core.event.PenMoveEvent;
import com.welmerex.gaea.client.core.event.PenUpEvent;
import com.welmerex.gaea.client.core.event.ScreenScrollEvent;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.os.Point;

/**
 * 页面画布。GaeaMain 有两块：页面画布（活动窗口的页面）和顶层画布（只画固定层和弹出菜单）。
 * 触摸变成笔事件同步交给窗口管理（0 号模块），随后重绘。
 */
public class ScreenView extends android.view.View {

	/** 页面区不含软键盘时的高度 */
	public static int screenFullHeight;
	/** 页面关闭时置上，地图控件再次显示地图前清掉 */
	private static boolean gmapViewHide_;

	private final boolean isTop_;
	private final GestureDetector detector_;
	/**
	 * Last single-finger position; a fling reports it as lastPenMove_.
	 */
	private final Point lastMove_ = new Point();
	/**
	 * Set once a second finger appears. Until the next ACTION_DOWN it suppresses single-finger
	 * moves, long presses and flings.
	 */
	private boolean multi_;

	public ScreenView(Context context, boolean isTop) {
		super(context);
		isTop_ = isTop;
		detector_ = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public void onLongPress(MotionEvent e) {
				if (multi_)
					return;
				EventObj.HoldDownEvent ev = new EventObj.HoldDownEvent();
				ev.x_ = (int) e.getX();
				ev.y_ = (int) e.getY();
				dispatch(ev);
				invalidate();
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// The detector can deliver a null start event; such flings are ignored, as are
				// flings from a two-finger gesture.
				if (e1 == null || multi_)
					return false;
				ScreenScrollEvent ev = new ScreenScrollEvent();
				ev.lastPenDown_.set((int) e1.getX(), (int) e1.getY());
				ev.lastPenMove_.copy(lastMove_);
				ev.lastPenUp_.set((int) e2.getX(), (int) e2.getY());
				dispatch(ev);
				return true;
			}
		});
	}

	public static void setGmapViewHide(boolean hide) {
		gmapViewHide_ = hide;
	}

	public static boolean isGmapViewHide() {
		return gmapViewHide_;
	}

	private static WinManagerModule wmm() {
		return (WinManagerModule) EventManager.getInstance().getModule(0);
	}

	private Context ctx() {
		// Prefers the application-wide context from GaeaMain and falls back to the view's own
		// context when that is null.
		return GaeaMain.getContext() != null ? GaeaMain.getContext() : getContext();
	}

	private boolean dispatch(EventObj ev) {
		return EventManager.getInstance().handleEvent((short) 0, ev, ctx());
	}

	/** 画布上正显示自己的界面（网络进度），页面的返回键此时不起作用 */
	public boolean isVisiable() {
		WinManagerModule wmm = wmm();
		return wmm != null && wmm.showView_ == EventObj.ShowViewState.ShowNcView && wmm.ncView_ != null
				&& wmm.ncView_.isShow();
	}

	/** 本客户端不内嵌网页视图 */
	public android.view.View getWebView() {
		return null;
	}

	/** 改变画布高度（软键盘收起后地图控件恢复全高） */
	public void setCanvasSize(int height) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp != null && lp.height != height) {
			lp.height = height;
			setLayoutParams(lp);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (isTop_)
			return;
		GaeaMain.wndWidth_ = w;
		GaeaMain.wndHeight_ = h;
		// Resets on a width change and otherwise only grows, so a shrink caused by the soft
		// keyboard keeps the full height; e.g. going from 1800 to 1100 at the same width leaves
		// screenFullHeight at 1800.
		if (w != oldw || h > screenFullHeight)
			screenFullHeight = h;
		WinManagerModule wmm = wmm();
		// An old size of 0×0 means this is the first layout, so the window manager is told the
		// screen size only once.
		if (oldw == 0 && oldh == 0 && wmm != null)
			wmm.onScreenSized(w, h, ctx());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		WinManagerModule wmm = wmm();
		if (wmm != null)
			wmm.paint(canvas, getWidth(), getHeight(), isTop_, ctx());
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int x = (int) e.getX();
		int y = (int) e.getY();
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			multi_ = false;
			GaeaMain.clickPoint_.set(x, y);
			lastMove_.set(x, y);
			PenDownEvent down = new PenDownEvent();
			down.x_ = x;
			down.y_ = y;
			dispatch(down);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Two or more pointers produce a multi-touch event: mode 0 when a finger goes down and
			// mode 2 while moving, using only the first two pointers. A single-finger move is sent
			// only if the gesture has never been multi-touch.
			if (e.getPointerCount() >= 2) {
				multi_ = true;
				MultiTouchEvent mt = new MultiTouchEvent();
				mt.mode_ = e.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN ? 0 : 2;
				mt.pointOne_.set((int) e.getX(0), (int) e.getY(0));
				mt.pointTwo_.set((int) e.getX(1), (int) e.getY(1));
				dispatch(mt);
			} else if (!multi_ && e.getActionMasked() == MotionEvent.ACTION_MOVE) {
				lastMove_.set(x, y);
				PenMoveEvent move = new PenMoveEvent();
				move.x_ = x;
				move.y_ = y;
				dispatch(move);
			}
			break;
		case MotionEvent.ACTION_UP:
		// A cancel is delivered as a pen-up at the last coordinates, so a view that took the
		// pen-down still sees it released. Pen-up is sent even after a multi-touch gesture.
		case MotionEvent.ACTION_CANCEL:
			PenUpEvent up = new PenUpEvent();
			up.x_ = x;
			up.y_ = y;
			dispatch(up);
			break;
		default:
			break;
		}
		detector_.onTouchEvent(e);
		invalidate();
		// Returning true claims the whole gesture, so the later move and up events keep coming to
		// this view.
		return true;
	}
}
