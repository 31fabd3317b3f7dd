package com.welmerex.gaea.client.os;

/**
 * 界面常量：提示框类型与常用颜色。
 */
public class UIbase {

	public static enum AlertType {
		ALERT_INFO, ALERT_ERROR, ALERT_ALARM, ALERT_ASK
	}

	public static final int COLOR_Black = 0xFF000000;
	public static final int COLOR_White = 0xFFFFFFFF;
}
