package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.os.Rect_;

/**
 * 事件基类。每种事件有自己的类型号，PopupFinishEvent 为 16。
 */
public class EventObj {

	private final int eventType_;

	public EventObj() {
		this(0);
	}

	protected EventObj(int eventType) {
		eventType_ = eventType;
	}

	public int getEventType() {
		return eventType_;
	}

	/** 宿主 Activity 的生命周期状态 */
	public static enum ActivityStatus {
		OnCreate, OnStart, OnResume, OnPause, OnStop, OnDestroy
	}

	/** 窗口管理当前显示的特殊界面 */
	public static enum ShowViewState {
		None, ShowNcView, ShowDownLoadManager, showSetupApp, showRemoveApp
	}

	/** 网络进度界面的状态 */
	public static enum NetStatus {
		ConnectServer, SetupApp
	}

	/** 长按 */
	public static class HoldDownEvent extends EventObj {
		public int x_;
		public int y_;

		public HoldDownEvent() {
			super(9);
		}
	}

	/** 重绘请求，rc 为空时重绘整页 */
	public static class InvalidatePageEvent extends EventObj {
		public HtmlPage page;
		public Rect_ rc;

		public InvalidatePageEvent() {
			super(30);
		}
	}

	/** 操作结果回调：100 安装/更新完成，101 卸载完成 */
	public static class CallBackEvent extends EventObj {
		public boolean isSuccess_;
		public int wParam_;

		public CallBackEvent() {
			super(31);
		}
	}

	/** 内边距 */
	public static class ViewPadding {
		public int leftPadding;
		public int topPadding;
		public int rightPadding;
		public int bottomPadding;

		public ViewPadding(int left, int top, int right, int bottom) {
			leftPadding = left;
			topPadding = top;
			rightPadding = right;
			bottomPadding = bottom;
		}
	}
}
