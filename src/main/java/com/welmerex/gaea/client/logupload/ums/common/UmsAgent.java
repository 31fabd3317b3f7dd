/*
 * Installs a default uncaught-exception handler that logs the crash with the thread name and then
 * passes it on to the handler installed before it.
 */
package com.welmerex.gaea.client.logupload.ums.common;

import android.content.Context;
import android.util.Log;

/**
 * 统计与崩溃上报的接入点。上报服务不在本客户端内：这里只把未捕获的异常写进日志，再交给原来的处理器。
 */
public class UmsAgent {

	public static void onError(Context context) {
		// The previous handler is captured before being replaced, so the usual crash handling
		// still runs; each further call adds another logging layer.
		final Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				Log.e("UmsAgent", "crash in " + t.getName(), e);
				if (old != null) {
					old.uncaughtException(t, e);
				}
			}
		});
	}
}
