/*
 * Shows a modal progress overlay over the page canvas: setStatus records progress and turns it on,
 * and setClosestatus turns it off and resets the counters. paint then draws a dimmed backdrop with
 * a centred box holding a spinner image and a status line. The setters only change fields and ask
 * GaeaMain to repaint, and paint reads those fields on the next frame. While iswhirling_ is set,
 * every paint turns the spinner one step and schedules the next frame, so the spin continues until
 * the flag is cleared.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.Utils;

/**
 * 网络进度界面：应用安装、卸载和连接服务器时盖在页面画布上，显示转圈和状态文字。
 * 由 SrvManager 驱动（可在后台线程调用，只改状态并请求重绘）。
 */
public class NetConnentView {

	public EventObj.ShowViewState appState_ = EventObj.ShowViewState.None;
	public boolean isCancel_;
	public boolean iswhirling_;
	public int transactionID_;

	/**
	 * Volatile because the setters may run on a background thread while paint and isShow read it
	 * on the UI thread.
	 */
	private volatile boolean isShow_;
	private EventObj.NetStatus status_ = EventObj.NetStatus.ConnectServer;
	private int current_;
	private int total_;
	private Drawable whirl_;

	/** 显示进度；total 大于 0 时文字后面带上 current/total 的百分比 */
	public void setStatus(int current, int total, EventObj.NetStatus status, Context context) {
		current_ = current;
		total_ = total;
		status_ = status;
		isShow_ = true;
		GaeaMain.getInstance().invalidate(null);
	}

	/** 回到关闭状态：开始新的操作前和操作结束后调用 */
	public void setClosestatus() {
		isShow_ = false;
		iswhirling_ = false;
		current_ = 0;
		total_ = 0;
		// Module 0 is the window manager. Its view state is reset only while it still points at
		// this overlay, so a different view shown in the meantime is left alone.
		WinManagerModule wmm = (WinManagerModule) EventManager.getInstance().getModule(0);
		if (wmm != null && wmm.showView_ == EventObj.ShowViewState.ShowNcView)
			wmm.showView_ = EventObj.ShowViewState.None;
		GaeaMain.getInstance().invalidate(null);
	}

	public void close() {
		setClosestatus();
	}

	public boolean isShow() {
		return isShow_;
	}

	private String getStatusText() {
		String s;
		if (status_ == EventObj.NetStatus.SetupApp)
			s = "正在安装应用，请稍候...";
		else if (appState_ == EventObj.ShowViewState.showRemoveApp)
			s = "正在卸载应用，请稍候...";
		else
			s = "正在连接服务器，请稍候...";
		// The long product keeps current_ * 100 from overflowing int for large counts; e.g.
		// current 3 of total 8 gives 300 / 8 = 37, shown as "37%". With total 0 no percentage is
		// added, which also avoids dividing by zero.
		if (total_ > 0)
			s += " " + (int) (current_ * 100L / total_) + "%";
		return s;
	}

	/** 压暗整个画布，中间画一个带转圈和状态文字的框 */
	public void paint(Graphic g, Rect_ rc) {
		g.drawRect(rc, UIbase.COLOR_Black, 0, 0.4, Paint.Style.FILL);
		int w = Math.min(rc.width_ - Utils.changeDipToPx(40), Utils.changeDipToPx(280));
		int h = Utils.changeDipToPx(110);
		Rect_ box = new Rect_(rc.x_ + (rc.width_ - w) / 2, rc.y_ + (rc.height_ - h) / 2, w, h);
		g.drawFillRoundRect(box, UIbase.COLOR_White, ResMng.DEFAULT_BORDER_COLOR, Utils.changeDipToPx(8), 1, false, -1);
		int s = Utils.changeDipToPx(36);
		int top = box.y_ + Utils.changeDipToPx(14);
		// The spinner drawable is loaded once, on the first paint, and reused after that.
		if (whirl_ == null)
			whirl_ = g.context_.getResources().getDrawable(R.drawable.waitimage, null);
		Canvas c = g.getCanvas();
		c.save();
		// uptimeMillis / 100 % 12 selects one of 12 frames, each lasting 100 ms and each 30
		// degrees apart; e.g. 2350 ms gives 23 % 12 = 11, which is 330 degrees. The pivot is the
		// spinner centre, and save/restore keeps the rotation off the text drawn afterwards.
		if (iswhirling_)
			c.rotate((SystemClock.uptimeMillis() / 100 % 12) * 30, box.x_ + w / 2, top + s / 2);
		whirl_.setBounds(box.x_ + (w - s) / 2, top, box.x_ + (w + s) / 2, top + s);
		whirl_.draw(c);
		c.restore();
		Rect_ text = new Rect_(box.x_, top + s, w, box.GetBottom() - top - s);
		g.drawString(getStatusText(), ResMng.DEFAULT_FONT_COLOR, text, 50, 50,
				ResMng.gInstance_.getFont(8, ResMng.gInstance_.getFontSize(14)), -1);
		// Posting another frame 100 ms later keeps the spinner moving. Once iswhirling_ is false,
		// no further frames are requested.
		if (iswhirling_ && GaeaMain.getInstance().screenView != null)
			GaeaMain.getInstance().screenView.postInvalidateDelayed(100);
	}
}
