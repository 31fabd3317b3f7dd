package com.welmerex.gaea.client.common;

import android.app.Activity;
import android.view.Window;

public class ActivityUtil {

	/**
	 * 去掉标题栏，须在 setContentView 之前调用。
	 */
	public static void setNoTitle(Activity activity) {
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
