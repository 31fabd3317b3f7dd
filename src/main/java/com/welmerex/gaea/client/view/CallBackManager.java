/*
 * Keeps the modules that can still receive callbacks, so code holding a late result can ask
 * isExist and skip a module already removed. add ignores duplicates, and every method locks the
 * one shared instance, so threads see the same list.
 */
package com.welmerex.gaea.client.view;

import com.welmerex.gaea.client.core.event.Module;

import java.util.ArrayList;

/**
 * 仍然有效的回调模块登记表：发起请求的模块在结果返回前可能已经随页面释放。
 */
public class CallBackManager {

	private static CallBackManager instance_;
	private final ArrayList<Module> modules_ = new ArrayList<Module>();

	public static synchronized CallBackManager getInstance() {
		if (instance_ == null)
			instance_ = new CallBackManager();
		return instance_;
	}

	public synchronized void add(Module module) {
		if (!modules_.contains(module))
			modules_.add(module);
	}

	public synchronized void remove(Module module) {
		modules_.remove(module);
	}

	public synchronized boolean isExist(Module module) {
		return modules_.contains(module);
	}
}
