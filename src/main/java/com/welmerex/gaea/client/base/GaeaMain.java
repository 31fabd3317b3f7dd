package com.welmerex.gaea.client.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.baidu.mapapi.MapView;
import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.DeskTopActivity;
import com.welmerex.gaea.client.html.view.ImageManager;
import com.welmerex.gaea.client.html.view.ScreenView;
import com.welmerex.gaea.client.os.Point;

import java.util.ArrayList;

/**
 * 进程内的界面状态：当前上下文、Activity 栈、窗口尺寸、两块共用的画布（页面与顶层）和原生地图。
 */
public class GaeaMain {

	public static Context context_;
	public static int wndWidth_;
	public static int wndHeight_;
	public static Point clickPoint_ = new Point();
	public static boolean softInputShow;
	public static ImageManager imagemanager_;

	private static final ArrayList<Activity> activityList_ = new ArrayList<Activity>();
	private static GaeaMain instance_;
	private static DeskTopActivity deskTopActivity_;

	/** 页面画布与顶层画布（只画固定层和弹出菜单），由各宿主 Activity 依次挂到自己的布局里 */
	public ScreenView screenView;
	public ScreenView topScreenView;
	/** 宿主 Activity 交来的原生地图视图 */
	private android.view.View mapView_;
	/** 刚调用生命周期方法的 Activity，据此判断 setActyStatus 来自哪个宿主 */
	private Activity lastLifecycleActivity_;
	private HtmlPage stoppedPage_;
	private Application watchedApp_;

	public static synchronized GaeaMain getInstance() {
		if (instance_ == null)
			instance_ = new GaeaMain();
		return instance_;
	}

	public static Context getContext() {
		return context_;
	}

	public static void setContext(Context context) {
		context_ = context;
	}

	public static void addActivity(Activity activity) {
		if (!activityList_.contains(activity))
			activityList_.add(activity);
	}

	/**
	 * 移出 Activity 栈，尚未结束的同时结束它。
	 */
	public static void removeActivity(Activity activity) {
		activityList_.remove(activity);
		if (!activity.isFinishing())
			activity.finish();
	}

	public static void removeAllActivity() {
		for (Activity activity : new ArrayList<Activity>(activityList_)) {
			removeActivity(activity);
		}
	}

	public static Activity getTopActivity() {
		return activityList_.isEmpty() ? null : activityList_.get(activityList_.size() - 1);
	}

	public static DeskTopActivity getDeskTopActivyty() {
		return deskTopActivity_;
	}

	public static void setDeskTopActivity(DeskTopActivity activity) {
		deskTopActivity_ = activity;
	}

	public static ScreenView getTopCanvas() {
		return getInstance().topScreenView;
	}

	/**
	 * 建好两块画布（第一次时）并从旧宿主的布局上取下，新宿主随后把它们加进自己的布局。
	 */
	public void initScreenViews() {
		Context c = context_.getApplicationContext() != null ? context_.getApplicationContext() : context_;
		if (screenView == null)
			screenView = new ScreenView(c, false);
		if (topScreenView == null) {
			topScreenView = new ScreenView(c, true);
			topScreenView.setVisibility(android.view.View.GONE);
		}
		detach(screenView);
		detach(topScreenView);
	}

	private static void detach(android.view.View v) {
		if (v != null && v.getParent() instanceof ViewGroup)
			((ViewGroup) v.getParent()).removeView(v);
	}

	/** 记下各 Activity 的生命周期调用，宿主在 super.onXxx() 之后才调 setActyStatus */
	void watchLifecycle(Application app) {
		if (app == null || app == watchedApp_)
			return;
		watchedApp_ = app;
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) {
			}

			public void onActivityStarted(Activity a) {
				lastLifecycleActivity_ = a;
			}

			public void onActivityResumed(Activity a) {
				lastLifecycleActivity_ = a;
			}

			public void onActivityPaused(Activity a) {
				lastLifecycleActivity_ = a;
			}

			public void onActivityStopped(Activity a) {
				lastLifecycleActivity_ = a;
			}

			public void onActivitySaveInstanceState(Activity a, Bundle b) {
			}

			public void onActivityDestroyed(Activity a) {
				if (lastLifecycleActivity_ == a)
					lastLifecycleActivity_ = null;
			}
		});
	}

	private static WinManagerModule wmm() {
		return (WinManagerModule) EventManager.getInstance().getModule(0);
	}

	private static HtmlPage activePage() {
		WinManagerModule wmm = wmm();
		Window win = wmm != null ? wmm.getActiveWindow() : null;
		return win != null ? win.getActivePage() : null;
	}

	/**
	 * 宿主的生命周期转给它正在显示的页面；被别的宿主盖住的 Activity 发来的状态不转。
	 * 页面打开、关闭时窗口管理已调过 onStart/onStop，这里的 OnStart 只重启 OnStop 停下的页面。
	 */
	public void setActyStatus(EventObj.ActivityStatus status) {
		HtmlPage page = activePage();
		Activity caller = lastLifecycleActivity_;
		if (page == null || caller == null || wmm().getHost(page) != caller)
			return;
		switch (status) {
		case OnPause:
			page.OnPause();
			break;
		case OnResume:
			page.onResume();
			attachScreenViews(caller);
			break;
		case OnStop:
			page.onStop();
			stoppedPage_ = page;
			break;
		case OnStart:
			if (stoppedPage_ == page)
				page.onStart();
			stoppedPage_ = null;
			break;
		default:
			break;
		}
	}

	/** 从上面的宿主回来时，两块画布还挂在那边的布局里：取回来 */
	private void attachScreenViews(Activity host) {
		android.view.View l1 = host.findViewById(R.id.AbsoluteLayout01);
		android.view.View l2 = host.findViewById(R.id.AbsoluteLayout02);
		if (screenView != null && l1 instanceof AbsoluteLayout && screenView.getParent() != l1) {
			detach(screenView);
			((AbsoluteLayout) l1).addView(screenView);
		}
		if (topScreenView != null && l2 instanceof AbsoluteLayout && topScreenView.getParent() != l2) {
			detach(topScreenView);
			((AbsoluteLayout) l2).addView(topScreenView);
		}
	}

	public android.view.View getTopView() {
		return topScreenView;
	}

	public void showTopView() {
		if (topScreenView != null) {
			topScreenView.setVisibility(android.view.View.VISIBLE);
			topScreenView.postInvalidate();
		}
	}

	public void hidTopView() {
		if (topScreenView != null)
			topScreenView.setVisibility(android.view.View.GONE);
	}

	/** 重绘：画布每次画整个活动窗口，不按 rc 细分 */
	public void invalidate(EventObj.InvalidatePageEvent event) {
		if (screenView != null)
			screenView.postInvalidate();
		if (topScreenView != null && topScreenView.getVisibility() == android.view.View.VISIBLE)
			topScreenView.postInvalidate();
	}

	/** 本客户端没有内嵌网页视图 */
	public boolean getWebViewHiden() {
		return true;
	}

	public ScreenView getCanvas(Object page) {
		return screenView;
	}

	void setMapView(android.view.View mapView) {
		mapView_ = mapView;
	}

	/**
	 * 把原生地图放到页面上 lp 给出的位置（x, y, 宽, 高），需要时先加进宿主的页面布局。
	 */
	public void showGmapView(MapView.LayoutParams lp) {
		if (mapView_ == null || ScreenView.isGmapViewHide())
			return;
		AbsoluteLayout.LayoutParams alp = new AbsoluteLayout.LayoutParams(lp.width, lp.height, lp.x, lp.y);
		if (mapView_.getParent() == null) {
			android.view.View l1 = context_ instanceof Activity ? ((Activity) context_).findViewById(R.id.AbsoluteLayout01) : null;
			if (!(l1 instanceof AbsoluteLayout))
				return;
			((AbsoluteLayout) l1).addView(mapView_, alp);
		} else {
			mapView_.setLayoutParams(alp);
		}
		mapView_.setVisibility(android.view.View.VISIBLE);
	}

	/** 隐藏原生地图；dispose 时（页面已关）同时从布局上取下 */
	public void hideGmapView(boolean dispose) {
		if (mapView_ == null)
			return;
		mapView_.setVisibility(android.view.View.GONE);
		if (dispose)
			detach(mapView_);
	}
}
