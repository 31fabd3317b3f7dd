/*
 * Base for modules that exchange events. aSend queues an event for another module, chosen by
 * number, through EventManager. Subclasses override handleEvent and return true when they consume
 * an event. Timers from startTimer always run their tasks back on the main thread.
 */
package com.welmerex.gaea.client.core.event;

import android.content.Context;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 事件模块基类：页面、视图和各管理模块都从这里接收事件，也从这里向其他模块发送事件。
 */
public abstract class Module {

	/**
	 * Static, so ids come from one counter for all modules; the pre-increment makes the first id
	 * 1.
	 */
	private static int timerSeq_ = 0;
	private final HashMap<Integer, Timer> timers_ = new HashMap<Integer, Timer>();

	/**
	 * 异步发送：事件排入主线程队列，由编号为 destModuleId 的模块处理。
	 */
	public void aSend(int destModuleId, EventObj event, Context context) {
		EventManager.getInstance().postEvent(destModuleId, event, context);
	}

	public boolean handleEvent(EventObj event, Context context) {
		return false;
	}

	/**
	 * 启动定时器，delay 毫秒后在主线程执行 task，period 大于 0 时此后每 period 毫秒再执行；返回定时器编号（非 0）。
	 */
	public synchronized int startTimer(final Runnable task, long delay, long period) {
		final int id = ++timerSeq_;
		// Daemon timer thread, so a pending timer does not keep the process alive.
		Timer timer = new Timer(true);
		TimerTask t = new TimerTask() {
			@Override
			public void run() {
				// The timer thread only queues the task; the task itself always runs on the main
				// thread.
				EventManager.getInstance().runOnMain(task);
			}
		};
		if (period > 0)
			timer.schedule(t, delay, period);
		else
			timer.schedule(t, delay);
		timers_.put(id, timer);
		return id;
	}

	public synchronized void stopTimer(int timerId) {
		Timer timer = timers_.remove(timerId);
		if (timer != null)
			timer.cancel();
	}
}
