package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.core.event.Module;

/**
 * 脚本的应用管理对象：作为 SrvManager 的回调模块接收安装、卸载结果。
 */
public class JSAppManager extends Module {
	/** 安装应用时是否显示进度 */
	public boolean isShowSetupAppProgress;
}
