package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.os.UIbase;

/**
 * 请求窗口管理显示提示框；确定后执行 nextaction_。
 */
public class AlertShowEvent extends EventObj {
	public UIbase.AlertType itype_;
	public String title_;
	public String msg_;
	public String nextaction_;
	public String cancelaction_;
	public Object callback_;

	public AlertShowEvent(UIbase.AlertType type, String title, String msg, String nextaction,
			String cancelaction, Object callback) {
		super(14);
		itype_ = type;
		title_ = title;
		msg_ = msg;
		nextaction_ = nextaction;
		cancelaction_ = cancelaction;
		callback_ = callback;
	}
}
