/*
 * Native home screen with four panes in one layout: the app grid, app management, the More menu
 * and the push message list. showPage keeps exactly one pane visible. onCreate wires buttons and
 * lists to these panes and registers the Activity with GaeaMain as the desktop, which lets the
 * window manager darken the background while an app window is open. Back returns to the grid; on
 * the grid, a second press within two seconds ends every Activity GaeaMain tracks.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.common.DeskTopAppManageAdapter;
import com.welmerex.gaea.client.common.DeskTopGridAdapter;
import com.welmerex.gaea.client.common.DeskTopPushListViewAdappter;
import com.welmerex.gaea.client.core.logic.UrlUtil;
import com.welmerex.gaea.client.manager.SrvManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.xpush.manager.Services;
import com.welmerex.xpush.valueobj.DocInfo;

/**
 * 桌面：已安装应用的网格、应用管理列表、推送消息和“更多”菜单。
 */
public class DeskTopActivity extends Activity {

	/**
	 * MORE_TEXT and MORE_ICON are parallel by index: row n shows both entries, and a click
	 * dispatches on MORE_TEXT[n], so the two arrays must stay in the same order.
	 */
	private static final int[] MORE_TEXT = { R.string.desktop_more_list_about, R.string.desktop_more_list_setting,
			R.string.desktop_more_list_download, R.string.desktop_more_list_push,
			R.string.desktop_more_list_back_home, R.string.desktop_more_list_exit };
	private static final int[] MORE_ICON = { R.drawable.icon_info, R.drawable.icon_set, R.drawable.icon_download,
			R.drawable.icon_push, R.drawable.icon_home, R.drawable.icon_exit };

	private View background_;
	private GridView grid_;
	private DeskTopGridAdapter gridAdapter_;
	private ListView manageList_;
	private ListView moreList_;
	private ListView pushList_;
	private DeskTopPushListViewAdappter pushAdapter_;
	private TextView title_;
	/**
	 * Panes in index order: 0 grid, 1 management, 2 More, 3 push list. The title array in showPage
	 * uses the same order.
	 */
	private View[] pages_;
	/**
	 * Time of the last back press on the grid. Starting at 0 means the first press always shows
	 * only the toast.
	 */
	private long lastBackTime_ = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The context and the desktop reference are stored before the views are built. addActivity
		// puts this Activity in the list that removeAllActivity ends on exit.
		GaeaMain.setContext(this);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.appdesktop);
		GaeaMain.setDeskTopActivity(this);
		GaeaMain.addActivity(this);

		background_ = findViewById(R.id.background_layout);
		title_ = (TextView) findViewById(R.id.desktop_taskbar_text);
		findViewById(R.id.desktop_taskbar_goback).setVisibility(View.INVISIBLE);
		findViewById(R.id.desktop_taskbar_gohome).setVisibility(View.INVISIBLE);

		// Installed apps are scanned before the grid adapter is attached, and again on every
		// resume.
		AppManager.getInstance().searchInstalledWidget();
		grid_ = (GridView) findViewById(R.id.gridView);
		gridAdapter_ = new DeskTopGridAdapter(this);
		grid_.setAdapter(gridAdapter_);
		grid_.setEmptyView(findViewById(R.id.empty));

		manageList_ = (ListView) findViewById(R.id.pagetwo_appmange_list);
		pushList_ = (ListView) findViewById(R.id.push_listview);
		pushList_.setEmptyView(findViewById(R.id.nopushinfo));
		pushAdapter_ = new DeskTopPushListViewAdappter(this);
		pushList_.setAdapter(pushAdapter_);
		// 点消息打开它所属应用的页面，带上推送标识
		pushList_.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DocInfo doc = pushAdapter_.mPushList.get(position);
				Utils.openApp(doc.appId, DeskTopActivity.this, doc.id);
			}
		});
		findViewById(R.id.desktop_pushtaskbar_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears both the shown list and the stored docs, so a later showPushList shows
				// nothing until new messages arrive.
				pushAdapter_.clearPushList();
				Services.docMng.docs_.clear();
			}
		});
		moreList_ = (ListView) findViewById(R.id.pagethree_more_list);
		moreList_.setAdapter(new MoreAdapter());
		moreList_.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onMoreItem(MORE_TEXT[position]);
			}
		});
		pages_ = new View[] { findViewById(R.id.pageone), findViewById(R.id.pagetwo),
				findViewById(R.id.pagethree), (View) pushList_.getParent() };

		findViewById(R.id.pagehome).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPage(0);
			}
		});
		findViewById(R.id.desktop_appmange).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Management opens on type 2, the not-installed tab, and asks SrvManager for the
				// service list.
				showManage(2);
				SrvManager.processSrvMngList(null, DeskTopActivity.this);
			}
		});
		// 首页的演示入口：进入演示模式，DemoHomeActivity 退出时还原
		findViewById(R.id.demo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Global.getGlobal().isDemo = true;
				startActivity(new Intent(DeskTopActivity.this, DemoHomeActivity.class));
			}
		});
		findViewById(R.id.desktop_more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPage(2);
			}
		});
		// 应用管理页顶部的三个分类：已安装、未安装、可更新
		int[] tabs = { R.string.setuped, R.string.unsetup, R.string.needupdate };
		LinearLayout tabBar = new LinearLayout(this);
		for (int i = 0; i < tabs.length; i++) {
			// Tab i sends type i + 1, matching the 1 to 3 numbering in showManage.
			final int type = i + 1;
			TextView tab = new TextView(this);
			tab.setText(tabs[i]);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(0, Utils.changeDipToPx(8), 0, Utils.changeDipToPx(8));
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showManage(type);
				}
			});
			// Zero width with weight 1 splits the bar into three equal tabs.
			tabBar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		((LinearLayout) findViewById(R.id.pagetwo)).addView(tabBar, 0);
		showPage(0);
	}

	/** 页面的 showdoclist 脚本和推送通知带着 showdoclist 把桌面提到前面，显示推送消息 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.getBooleanExtra(UrlUtil.SCRIPT_SHOWDOCLIST, false))
			showPushList();
	}

	@Override
	public void onResume() {
		// GaeaMain's context is set back to the desktop on every resume, and the grid is then
		// rescanned.
		GaeaMain.setContext(this);
		super.onResume();
		refreshDesktopGird();
	}

	@Override
	public void onDestroy() {
		// The desktop reference is cleared only if it still points to this instance, so a newer
		// desktop stays registered.
		if (GaeaMain.getDeskTopActivyty() == this)
			GaeaMain.setDeskTopActivity(null);
		// The management adapter is released here, and also before each replacement in showManage.
		if (manageList_.getAdapter() != null)
			((DeskTopAppManageAdapter) manageList_.getAdapter()).release();
		super.onDestroy();
	}

	/** 重新扫描已安装应用并刷新网格 */
	public void refreshDesktopGird() {
		AppManager.getInstance().searchInstalledWidget();
		gridAdapter_.notifyDataSetChanged();
	}

	/** 打开应用时桌面背景变黑，应用关闭后恢复 */
	public void setBackgroundBlack(boolean isBlack) {
		background_.setBackgroundColor(isBlack ? Color.BLACK : Color.WHITE);
	}

	private void showPage(int index) {
		// Titles are indexed like pages_; an index outside 0 to 3 throws.
		String[] titles = { getString(R.string.app_name), "应用管理", "更多", getString(R.string.desktop_more_list_push) };
		for (int i = 0; i < pages_.length; i++)
			pages_[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
		title_.setText(titles[index]);
	}

	/** 应用管理：1 已安装，2 未安装，3 可更新 */
	private void showManage(int type) {
		if (manageList_.getAdapter() != null)
			((DeskTopAppManageAdapter) manageList_.getAdapter()).release();
		manageList_.setAdapter(new DeskTopAppManageAdapter(this, type));
		showPage(1);
	}

	private void onMoreItem(int textId) {
		if (textId == R.string.desktop_more_list_about) {
			startActivity(new Intent(this, AboutActivity.class));
		} else if (textId == R.string.desktop_more_list_setting) {
			startActivity(new Intent(this, SettingActivity.class));
		} else if (textId == R.string.desktop_more_list_download) {
			startActivity(new Intent(this, DownLoadManagerActivity.class));
		} else if (textId == R.string.desktop_more_list_push) {
			showPushList();
		} else if (textId == R.string.desktop_more_list_back_home) {
			showPage(0);
		} else if (textId == R.string.desktop_more_list_exit) {
			exitClient();
		}
	}

	/** 推送消息列表，最新的在上 */
	public void showPushList() {
		// The list is rebuilt from the stored docs each time instead of appended to, so no message
		// appears twice.
		pushAdapter_.clearPushList();
		for (DocInfo doc : Services.docMng.docs_)
			pushAdapter_.refreshPushList(doc);
		showPage(3);
	}

	/** 推送 SDK 收到的新消息 */
	public void addPush(DocInfo doc) {
		pushAdapter_.refreshPushList(doc);
	}

	private void exitClient() {
		// Ends every Activity GaeaMain tracks, then finishes this one.
		GaeaMain.removeAllActivity();
		finish();
	}

	/** 不在首页时返回首页；在首页时两秒内再按一次退出 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		// Any pane other than the grid counts as being away from home.
		if (pages_[0].getVisibility() != View.VISIBLE) {
			showPage(0);
		} else if (System.currentTimeMillis() - lastBackTime_ < 2000) {
			exitClient();
		} else {
			lastBackTime_ = System.currentTimeMillis();
			Toast.makeText(this, R.string.desktop_press_exit, Toast.LENGTH_SHORT).show();
		}
		return true;
	}

	private class MoreAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return MORE_TEXT.length;
		}

		@Override
		public Object getItem(int position) {
			return MORE_TEXT[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; only the icon and the text are set again for each
			// position.
			View v = convertView != null ? convertView
					: LayoutInflater.from(DeskTopActivity.this).inflate(R.layout.desktop_more_list_item, parent, false);
			((ImageView) v.findViewById(R.id.desktop_more_list_item_icon)).setImageResource(MORE_ICON[position]);
			((TextView) v.findViewById(R.id.desktop_more_list_item_text)).setText(MORE_TEXT[position]);
			return v;
		}
	}
}
