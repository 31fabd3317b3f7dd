/*
 * Keeps one Rhino scope per page and runs script text or script functions in it. The constructor
 * builds the scope once. parseScript and both callJSFunction overloads catch script errors and
 * report them through onError, while the inner JSContext lets them propagate. Every entry point
 * opens a Context with enter() and closes it in finally. All of them return false or null once
 * onDestroyed has cleared the scope.
 */
package com.welmerex.gaea.client.html.js;

import android.util.Log;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.Utils;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ScriptableObject;

/**
 * 页面的脚本引擎（Rhino，解释模式）。作用域里有标准对象和宿主对象 document、window，两者都是页面本身，
 * 脚本可直接调用页面和控件的公有方法（getElementById、set/get、getStringSession、closeWindow 等）。
 * 每次调用进入并退出 Rhino 的 Context；页面只在主线程上使用。
 */
public class JScript {

	public static final String tag = "JScript";
	/**
	 * Matches a bare JavaScript identifier; JSContext uses it to tell a function name such as
	 * "init" from an expression such as "init(1)".
	 */
	private static final String NAME = "[A-Za-z_$][A-Za-z0-9_$]*";

	public JSContext js_context_;
	private HtmlPage page_;
	private ScriptableObject scope_;

	public JScript(HtmlPage page) {
		page_ = page;
		js_context_ = new JSContext();
		Context cx = enter();
		try {
			scope_ = cx.initStandardObjects();
			ScriptableObject.putProperty(scope_, "document", Context.javaToJS(page, scope_));
			ScriptableObject.putProperty(scope_, "window", Context.javaToJS(page, scope_));
			// camera is a fresh JSCameraWindowHolder for this page, built once along with the
			// scope.
			ScriptableObject.putProperty(scope_, "camera", Context.javaToJS(new JSCameraWindowHolder(page), scope_));
		} finally {
			Context.exit();
		}
	}

	private static Context enter() {
		Context cx = Context.enter();
		// Set on every entry so that each Context this class uses runs interpreted.
		cx.setOptimizationLevel(-1);
		return cx;
	}

	/**
	 * 执行脚本文本；出错时记日志，isSilent 为 false 时还弹出错误框（文件、行号、函数名由页面换算）。
	 */
	public boolean parseScript(String js, boolean isSilent) {
		if (scope_ == null)
			return false;
		Context cx = enter();
		try {
			cx.evaluateString(scope_, js, "script", 1, null);
			return true;
		} catch (RhinoException e) {
			onError(e, isSilent);
			return false;
		} finally {
			Context.exit();
		}
	}

	/** 执行事件脚本，如 "init()" 或函数名 "init" */
	public Object callJSFunction(String handler) {
		if (page_ != null)
			page_.callFunctionName = handler;
		try {
			return js_context_.callFunction(handler);
		} catch (RhinoException e) {
			onError(e, false);
			return null;
		}
	}

	/** 调用脚本传来的函数；参数按 Rhino 规则包装，游离的 NativeArray 挂到本作用域 */
	public Object callJSFunction(Function fn, Object[] args) {
		if (scope_ == null || fn == null)
			return null;
		Context cx = enter();
		try {
			Object[] a = new Object[args.length];
			for (int i = 0; i < args.length; i++) {
				// An array built on the Java side with no parent scope has no Array prototype, so
				// script code could not call methods such as join on it; attaching this scope's
				// prototype gives it those methods before it is wrapped.
				if (args[i] instanceof NativeArray && ((NativeArray) args[i]).getParentScope() == null) {
					((NativeArray) args[i]).setPrototype(ScriptableObject.getArrayPrototype(scope_));
					((NativeArray) args[i]).setParentScope(scope_);
				}
				a[i] = Context.javaToJS(args[i], scope_);
			}
			return fn.call(cx, scope_, scope_, a);
		} catch (RhinoException e) {
			onError(e, false);
			return null;
		} finally {
			Context.exit();
		}
	}

	public void onDestroyed() {
		// Clearing both makes later calls return early and stops onError from showing dialogs for
		// a page that is gone.
		scope_ = null;
		page_ = null;
	}

	private void onError(RhinoException e, boolean isSilent) {
		Log.e(tag, e.getMessage());
		if (isSilent || page_ == null)
			return;
		String msg = page_.getNumByErrorLineNum(e.lineNumber()) + "\r\n" + e.details();
		Utils.showAlert(UIbase.AlertType.ALERT_ERROR, ResMng.getResString("error"), msg, "", null, 0, page_.getContext());
	}

	/**
	 * 直接调用事件脚本，不做错误处理（脚本错误作为 RhinoException 抛出）。
	 */
	public class JSContext {

		public Object callFunction(String handler) {
			if (scope_ == null || handler == null)
				return null;
			Context cx = enter();
			try {
				String h = handler.trim();
				// For example, "init" names a function, so it is called with no arguments.
				// "init(1)" fails the pattern and is evaluated. A name bound to a non-function
				// value is evaluated too, and its value is returned.
				Object f = h.matches(NAME) ? ScriptableObject.getProperty(scope_, h) : null;
				if (f instanceof Function)
					return ((Function) f).call(cx, scope_, scope_, new Object[0]);
				return cx.evaluateString(scope_, h, "handler", 1, null);
			} finally {
				Context.exit();
			}
		}
	}
}
