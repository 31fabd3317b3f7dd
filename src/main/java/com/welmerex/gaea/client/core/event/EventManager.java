package com.welmerex.gaea.client.core.event;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * 事件总线：按编号登记模块（0 窗口管理，1 网络，2 逻辑脚本，3 应用管理请求），在模块之间转发事件。
 */
public class EventManager {

	private static EventManager instance_;
	private final HashMap<Integer, Module> modules_ = new HashMap<Integer, Module>();
	private final Handler handler_ = new Handler(Looper.getMainLooper());

	public static synchronized EventManager getInstance() {
		if (instance_ == null)
			instance_ = new EventManager();
		return instance_;
	}

	public void registerModule(int id, Module module) {
		modules_.put(id, module);
	}

	public Module getModule(int id) {
		return modules_.get(id);
	}

	/**
	 * 同步分发给编号为 id 的模块。
	 */
	public boolean handleEvent(short id, EventObj event, Context context) {
		Module module = modules_.get((int) id);
		return module != null && module.handleEvent(event, context);
	}

	/**
	 * 排入主线程队列，稍后交给编号为 id 的模块。
	 */
	public void postEvent(final int id, final EventObj event, final Context context) {
		handler_.post(new Runnable() {
			@Override
			public void run() {
				handleEvent((short) id, event, context);
			}
		});
	}

	public void runOnMain(Runnable task) {
		handler_.post(task);
	}
}
