/*
 * Draws a round toggle button and, while open, the MenuItemList revealed beside it. showSubMenu
 * picks the side to open toward from the view's position on screen, closes any other open menu on
 * the page, and runs a timer that raises progress_ until the list is fully shown. hideMenu stops
 * that timer and resets the state. Pen-down records what was pressed, and pen-up acts only if the
 * release lands on the same target.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.PenDownEvent;
import com.welmerex.gaea.client.core.event.PenUpEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.Utils;

/**
 * 浮动菜单（标签 52，放在固定层里）：一个圆形按钮，点开后子项从按钮处逐步展开
 * （在屏幕下半部时向上，否则向下），展开时是 page.currentShowMenu；点中一项收起并打开它的链接。
 */
public class AnimationMenuView extends View {

	/**
	 * Used as both the timer delay and the repeat interval; with steps of 25, the list opens fully
	 * in four ticks.
	 */
	private static final int PERIOD = 30;

	public boolean isShowSubMenu;
	final MenuItemList items_;
	private final Rect_ btnRc_ = new Rect_();
	private int btnSize_;
	/** 展开进度 0 到 100 */
	private int progress_ = 100;
	private int timerId_;
	private boolean itemsAbove_, alignRight_, btnDown_;

	public AnimationMenuView(Element elem) {
		super(elem);
		items_ = new MenuItemList(this);
	}

	@Override
	public void setSize(int width, int height, int w, int h, Context context) {
		btnSize_ = w != -1 ? w : Utils.changeDipToPx(48);
		viewWidth_ = isShowSubMenu ? Math.max(btnSize_, items_.getWidth()) : btnSize_;
		viewHeight_ = btnSize_ + (isShowSubMenu ? items_.getHeight() : 0);
	}

	@Override
	public void paint(Graphic g, Rect_ alloc, Context context, boolean isPageSwitch, boolean isSignature) {
		if (!isVisible_ || !isCSSVisibility())
			return;
		btnRc_.x_ = alignRight_ ? alloc.GetRight() - btnSize_ : alloc.x_;
		btnRc_.y_ = itemsAbove_ ? alloc.GetBottom() - btnSize_ : alloc.y_;
		btnRc_.width_ = btnRc_.height_ = btnSize_;
		if (isShowSubMenu) {
			// shown is the height revealed so far; for an item list 200 high at progress 25, it is
			// 50.
			int h = items_.getHeight(), shown = h * progress_ / 100;
			// Items are always laid out at their full position, and only the clip below limits how
			// much is seen, so the list is uncovered from the button's edge outward.
			items_.layout(alloc.x_, itemsAbove_ ? btnRc_.y_ - h : btnRc_.GetBottom(), alloc.width_);
			Canvas canvas = g.getCanvas();
			canvas.save();
			if (itemsAbove_)
				canvas.clipRect(alloc.x_, btnRc_.y_ - shown, alloc.GetRight(), btnRc_.y_);
			else
				canvas.clipRect(alloc.x_, btnRc_.GetBottom(), alloc.GetRight(), btnRc_.GetBottom() + shown);
			items_.paint(g);
			canvas.restore();
		}
		int color = btnDown_ ? cssTable_.getBackgroundClickColor(ResMng.SELECT_COLOR, false)
				: cssTable_.getBackgroundColor(ResMng.SELECT_COLOR, false);
		// A corner radius of half the side turns the square into a circle; it is drawn after the
		// items so it stays on top.
		g.drawRoundRect(btnRc_, color, btnSize_ / 2, 0, Paint.Style.FILL);
		// 收起时画 "+"，展开时画 "×"
		int cx = btnRc_.x_ + btnSize_ / 2, cy = btnRc_.y_ + btnSize_ / 2, d = btnSize_ / 5;
		int lw = Math.max(2, Utils.changeDipToPx(2));
		int fg = cssTable_.getColor(UIbase.COLOR_White, false);
		if (isShowSubMenu) {
			g.drawLine(cx - d, cy - d, cx + d, cy + d, fg, lw);
			g.drawLine(cx - d, cy + d, cx + d, cy - d, fg, lw);
		} else {
			g.drawLine(cx - d, cy, cx + d, cy, fg, lw);
			g.drawLine(cx, cy - d, cx, cy + d, fg, lw);
		}
	}

	private void showSubMenu() {
		HtmlPage page = getPage();
		if (page == null || items_.size() == 0)
			return;
		// Only one menu per page is open at a time.
		if (page.currentShowMenu != null && page.currentShowMenu != this)
			page.currentShowMenu.hideMenu();
		// Opens upward when the view's centre is below the middle of the window; for example, a
		// centre at y 900 in a window 1600 high gives itemsAbove_ true.
		itemsAbove_ = paintRect_.y_ + paintRect_.height_ / 2 > GaeaMain.wndHeight_ / 2;
		alignRight_ = paintRect_.x_ + paintRect_.width_ / 2 > GaeaMain.wndWidth_ / 2;
		isShowSubMenu = true;
		page.currentShowMenu = this;
		progress_ = 0;
		timerId_ = startTimer(new Runnable() {
			@Override
			public void run() {
				progress_ = Math.min(100, progress_ + 25);
				if (progress_ == 100)
					stopAnimation();
				invalidate();
			}
		}, PERIOD, PERIOD);
		// The view's size depends on isShowSubMenu, so a layout pass is requested whenever it
		// changes.
		preferenceChanged(null, true, true);
	}

	public void hideMenu() {
		stopAnimation();
		isShowSubMenu = false;
		items_.pressed_ = -1;
		HtmlPage page = getPage();
		if (page != null && page.currentShowMenu == this)
			page.currentShowMenu = null;
		preferenceChanged(null, true, true);
	}

	private void stopAnimation() {
		if (timerId_ != 0) {
			stopTimer(timerId_);
			timerId_ = 0;
		}
	}

	/** 事件坐标相对本视图，换成与绘制相同的画布坐标 */
	@Override
	public boolean handlePenDownEvent(PenDownEvent event) {
		int x = event.x_ + paintRect_.x_, y = event.y_ + paintRect_.y_;
		btnDown_ = btnRc_.contains(x, y);
		// The button takes priority over the items, and items are hit-tested only while the list
		// is open; returning false lets the event go elsewhere.
		items_.pressed_ = !btnDown_ && isShowSubMenu ? items_.hit(x, y) : -1;
		if (!btnDown_ && items_.pressed_ < 0)
			return false;
		invalidate();
		return true;
	}

	@Override
	public boolean handlePenUpEvent(PenUpEvent event) {
		int x = event.x_ + paintRect_.x_, y = event.y_ + paintRect_.y_;
		boolean btn = btnDown_ && btnRc_.contains(x, y);
		int pressed = items_.pressed_;
		if (!btnDown_ && pressed < 0)
			return false;
		btnDown_ = false;
		items_.pressed_ = -1;
		invalidate();
		// If bodyPenMove() reports true, the press is just cleared and nothing is toggled or
		// opened.
		if (bodyPenMove())
			return true;
		if (btn) {
			playSoundEffect();
			if (isShowSubMenu)
				hideMenu();
			else
				showSubMenu();
		} else if (pressed >= 0 && items_.hit(x, y) == pressed) {
			playSoundEffect();
			hideMenu();
			items_.open(pressed, this);
		}
		return true;
	}

	@Override
	public void dispose() {
		// Stops the timer so its runnable no longer fires after the view is disposed.
		stopAnimation();
	}
}
