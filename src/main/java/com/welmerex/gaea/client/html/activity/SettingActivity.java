/*
 * Shows and edits the client's server, secure-data, cache, push, proxy and page-transition
 * settings. The values are copied from the shared OaSetInfo into activity fields on create, and
 * are written back only when the save icon is tapped. onCreate loads the fields first; each init
 * method then finds its views, shows the loaded values and installs click listeners that flip
 * those fields. The two grid sections pick an open and a close transition by position. saveSetting
 * reads the edit boxes, compares them with OaSetInfo to decide whether to call
 * Utils.processSaveUserInfo, copies every field back and asks Global to persist them.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.core.logic.LogicManagerModule;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.setting.OaSetInfo;
import com.welmerex.gaea.client.util.Utils;

/**
 * Every edit stays in the fields below until saveSetting runs; leaving through exitSetting(false)
 * simply drops them.
 */
public class SettingActivity extends Activity {
	public static final String tag = "SettingActivity";
	/**
	 * Labels for the cache day picker, read once through GaeaMain's context when the class is
	 * first loaded, so that context must already be set by then. Index 3 is the never entry that
	 * initCacheThreshold and the picker's click handler test for.
	 */
	public static final CharSequence[] CacheDays = { GaeaMain.getContext()
			.getResources().getString(R.string.cache_threshold_day_3),
			GaeaMain.getContext().getResources()
					.getString(R.string.cache_threshold_day_7),
			GaeaMain.getContext().getResources()
					.getString(R.string.cache_threshold_day_30),
			GaeaMain.getContext().getResources()
					.getString(R.string.cache_threshold_day_never) };
	/**
	 * saveSetting passes this as the second argument of Utils.parseToInt for the secure port text;
	 * the two constants below play the same part for the normal port and the proxy port.
	 */
	public static final int INVALIDSSLPORT = 8443;
	public static final int INVALIDNORMALPORT = 8001;
	public static final int INVALIDPROXYPORT = 80;
	/**
	 * Adapter for the open-transition grid, created in setSwitchValue; it must exist before
	 * setOpenPageManner uses it.
	 */
	private SwitchAdapter mOpenAdapter;

	private GridView mGridView;
	private HorizontalScrollView mScrollView;
	/**
	 * Adapter for the close-transition grid, created in setCloseSwitchValue before
	 * setClosePageManner uses it.
	 */
	private SwitchAdapter mCloseAdapter;

	private GridView mCloseGridView;

	private HorizontalScrollView mCloseScrollView;

	/**
	 * Push alert style whose nativeInt follows declaration order, 0 to 3. setPushManner maps each
	 * value to one highlighted icon, and toastPushManner maps each to one message.
	 */
	public enum PushNotiManner {
		Mute(0), Ring(1), Vibrate(2), RingAndVibrate(3);

		final int nativeInt;

		PushNotiManner(int i) {
			nativeInt = i;
		}
	};

	/**
	 * Working copies of the settings: loadSetting fills them, the listeners change them and
	 * saveSetting reads them back. The port fields hold text and stay empty when the stored port
	 * is not positive.
	 */
	public String ipDomain = "";
	public String nomalPort = "";
	public String securePort = "";
	public boolean isUseSecure = false;
	public String cacheThreshold = "";
	public boolean isUsePush = false;
	public boolean isUsePushNightMode = false;
	/**
	 * These defaults are overwritten by loadSetting before any view reads them.
	 */
	public boolean isUseOpenSwitch = true;
	public boolean isUseCloseSwitch = true;
	public PushNotiManner pushNoti = PushNotiManner.Ring;
	public boolean isUseProxy = false;
	public String proxyUrlValue = "";
	public String proxyPortValue = "";
	private ImageView taskbarBack = null;
	private ImageView taskbarSave = null;
	private TextView taskbartext = null;
	private EditText ipDomainEdit = null;
	private EditText portEdit = null;
	private EditText securePortEdit = null;

	private ImageView advanceSetting = null;
	/**
	 * Starts collapsed; each tap on the advance row flips it and changes the arrow icon and the
	 * panel visibility together.
	 */
	private boolean isAdvanceExpanded = false;
	private RelativeLayout advanceSetView = null;
	private RelativeLayout advanceSwitchView = null;

	private ImageView dataSecure = null;
	private TextView cacheThresholdText = null;
	private Button cacheThresholdButton = null;

	private RelativeLayout cacheThresholdView = null;
	private RelativeLayout pushManner = null;
	private ImageView pushInfo = null;
	private ImageView pushNightMode = null;
	private ImageView pushMute = null;
	private ImageView pushRing = null;
	private ImageView pushVibrate = null;
	private ImageView pushRingAndVibrate = null;

	private ImageView proxySwitch = null;
	private RelativeLayout proxyDetals = null;
	private EditText proxyUrlInput = null;
	private EditText proxyPortInput = null;

	private RelativeLayout netSetting = null;
	/**
	 * Column width in pixels. 32 is only a starting value; setSwitchValue and setCloseSwitchValue
	 * replace it with the adapter's image width.
	 */
	private int cWidth = 32;
	private RelativeLayout openPageManner = null;
	private RelativeLayout closePageManner = null;
	private ImageView openPageInfo = null;
	private ImageView closePageInfo = null;

	/**
	 * The chosen transitions. Each one's nativeInt is the grid position shown as selected, and
	 * turning a switch off resets its choice to these same defaults.
	 */
	public OpenSwitchManner openSwitch = OpenSwitchManner.slideleft;
	public CloseSwitchManner closeSwitch = CloseSwitchManner.slideright;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity as the shared context that GaeaMain hands out.
		GaeaMain.setContext(this);

		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.desktop_setting);

		// loadSetting must run first, because every init method below shows the field values it
		// fills. initEditText must also come before initPorxy, which writes into the proxy boxes
		// that initEditText finds.
		this.loadSetting();
		this.initTaskBar();
		this.initEditText();
		this.initDataSecure();
		this.initAdvanceSetting();
		this.initCacheThreshold();
		this.initPush();
		this.initPorxy();
		this.initNetSetting();

		// Plays the left-slide enter animation; exitSetting plays the matching right-slide pair on
		// the way out.
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);

		// Each grid group runs in a fixed order: find the views, build the adapter and sizes
		// (which need the views), attach the click listener, then wire that section's on/off
		// switch.
		this.findView();
		this.setSwitchValue();
		this.setListener();
		this.initOpenPageSwitch();

		this.findCloseView();
		this.setCloseSwitchValue();
		this.setCloseListener();
		this.initClosePageSwitch();
	}

	@Override
	public void onResume() {
		// Sets the context again on return, for example after the wireless settings screen opened
		// by initNetSetting.
		GaeaMain.setContext(this);
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves without saving and returns true, so the key is consumed. Any other key
		// returns false without calling super, so it is reported as not handled.
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exitSetting(false);
			ret = true;
			break;
		default:
			ret = false;
			break;
		}
		return ret;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	private void findCloseView() {
		mCloseGridView = (GridView) findViewById(R.id.closeswitch_mGridView);
		mCloseScrollView = (HorizontalScrollView) findViewById(R.id.closeswitch_mScrollView);

		mCloseScrollView.setHorizontalScrollBarEnabled(false);
	}

	private void setCloseSwitchValue() {
		// The second argument tells SwitchAdapter which grid it serves: false here, true for the
		// open grid.
		mCloseAdapter = new SwitchAdapter(this, false);

		mCloseGridView.setAdapter(mCloseAdapter);
		// Marks the stored choice by its nativeInt; this is skipped when loadSetting produced
		// null.
		if (closeSwitch != null) {
			setClosePageManner(closeSwitch);
		}

		cWidth = mCloseAdapter.getImageWidth();
		int imgSpacing = 10;
		// Spreads four image widths across the screen minus 84dp. For example, on a 720 px screen
		// where 84dp is 168 px and cWidth is 64: (720 - 168 - 256) / 4 = 74 px, with integer
		// division dropping any remainder. The grid is then (64 + 74) times the item count wide,
		// so with 6 items it is 828 px, and its height is cWidth plus 10dp.
		int horSpacing = (Global.getGlobal().getScreenWidth() - Utils
				.changeDipToPx(84) - (cWidth * 4))
				/ (4);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(cWidth + horSpacing) * mCloseAdapter.getCount(),
				cWidth + Utils.changeDipToPx(imgSpacing));

		// Adds 5dp side padding. NO_STRETCH below keeps each column at cWidth so the computed
		// width holds, and one column per item puts every item on a single row.
		mCloseGridView.setPadding(Utils.changeDipToPx(5), 0,
				Utils.changeDipToPx(5), 0);
		mCloseGridView.setLayoutParams(params);
		mCloseGridView.setColumnWidth(cWidth);
		mCloseGridView.setHorizontalSpacing(horSpacing);
		mCloseGridView.setStretchMode(GridView.NO_STRETCH);
		mCloseGridView.setNumColumns(mCloseAdapter.getCount());
		// A transparent selector leaves the background set by the click listener as the only
		// highlight.
		mCloseGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	private void setCloseListener() {
		mCloseGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Maps the tapped position back to a CloseSwitchManner, the reverse of
				// setClosePageManner's use of nativeInt.
				closeSwitch = Utils.getClosePageSwitchType(position);
				// Repaints every child: the tapped one gets its clicked background and the rest
				// their normal one, so exactly one looks chosen. The test compares child index
				// with position, so it relies on child i showing item i. Each child's tag must be
				// a SwitchAdapter.ViewHolder, or the cast fails.
				for (int i = 0; i < parent.getChildCount(); i++) {
					View v = parent.getChildAt(i);
					SwitchAdapter.ViewHolder holder = (SwitchAdapter.ViewHolder) v
							.getTag();
					if (i == position) {
						holder.isClick = true;
						holder.mImg.setBackgroundResource(holder.imgClickDrawableId);
					} else {
						holder.isClick = false;
						holder.mImg.setBackgroundResource(holder.imgDrawableId);
					}
				}
			}
		});
	}

	private void initClosePageSwitch() {
		closePageManner = (RelativeLayout) findViewById(R.id.setting_advance_switch_closepage);
		closePageInfo = (ImageView) findViewById(R.id.setting_advance_closeswitch_image);
		// The grid row is visible only while the switch is on, and the icon matches that state.
		if (isUseCloseSwitch) {
			closePageManner.setVisibility(View.VISIBLE);
			closePageInfo.setImageResource(R.drawable.switch_on);
		} else {
			closePageManner.setVisibility(View.GONE);
			closePageInfo.setImageResource(R.drawable.switch_off);
		}
		closePageInfo.setScaleType(ImageView.ScaleType.FIT_CENTER);
		closePageInfo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isUseCloseSwitch = !isUseCloseSwitch;
				if (isUseCloseSwitch == true) {
					closePageManner.setVisibility(View.VISIBLE);
					closePageInfo.setImageResource(R.drawable.switch_on);
				} else {
					closePageManner.setVisibility(View.GONE);
					closePageInfo.setImageResource(R.drawable.switch_off);
					// Turning the switch off resets the choice to slideright, so a save made while
					// it is off stores slideright rather than the last pick.
					closeSwitch = CloseSwitchManner.slideright;
				}

				closePageInfo.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}

		});
	}

	private void findView() {
		mGridView = (GridView) findViewById(R.id.switch_mGridView);
		mScrollView = (HorizontalScrollView) findViewById(R.id.switch_mScrollView);

		mScrollView.setHorizontalScrollBarEnabled(false);
	}

	private void setSwitchValue() {
		mOpenAdapter = new SwitchAdapter(this, true);

		mGridView.setAdapter(mOpenAdapter);
		if (openSwitch != null) {
			setOpenPageManner(openSwitch);
		}

		cWidth = mOpenAdapter.getImageWidth();
		int imgSpacing = 10;
		// Uses the same sizing as setCloseSwitchValue, applied to the open grid; see the worked
		// example there.
		int horSpacing = (Global.getGlobal().getScreenWidth() - Utils
				.changeDipToPx(84) - (cWidth * 4))
				/ (4);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(cWidth + horSpacing) * mOpenAdapter.getCount(),
				cWidth + Utils.changeDipToPx(imgSpacing));

		mGridView.setPadding(Utils.changeDipToPx(5), 0,
				Utils.changeDipToPx(5), 0);
		mGridView.setLayoutParams(params);
		mGridView.setColumnWidth(cWidth);
		mGridView.setHorizontalSpacing(horSpacing);
		mGridView.setStretchMode(GridView.NO_STRETCH);
		mGridView.setNumColumns(mOpenAdapter.getCount());
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * The enum's nativeInt is the adapter position to mark as selected; setOpenPageManner below
	 * does the same for the open grid.
	 */
	private void setClosePageManner(CloseSwitchManner closePageManner) {
		mCloseAdapter.setSelectPosition(closePageManner.nativeInt);
	}

	private void setOpenPageManner(OpenSwitchManner openPageManner) {
		mOpenAdapter.setSelectPosition(openPageManner.nativeInt);
	}

	private void setListener() {
		mGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Works like the close grid: the position becomes an OpenSwitchManner, and only
				// the tapped child keeps the clicked background.
				openSwitch = Utils.getOpenPageSwitchType(position);
				for (int i = 0; i < parent.getChildCount(); i++) {
					View v = parent.getChildAt(i);
					SwitchAdapter.ViewHolder holder = (SwitchAdapter.ViewHolder) v
							.getTag();
					if (i == position) {
						holder.isClick = true;
						holder.mImg.setBackgroundResource(holder.imgClickDrawableId);
					} else {
						holder.isClick = false;
						holder.mImg.setBackgroundResource(holder.imgDrawableId);
					}
				}
			}
		});
	}

	private void saveSetting() {
		// Pulls the latest text from every box, including the proxy boxes even when the proxy is
		// off.
		ipDomain = ipDomainEdit.getText().toString();
		nomalPort = portEdit.getText().toString();
		securePort = securePortEdit.getText().toString();

		proxyUrlValue = proxyUrlInput.getText().toString();
		proxyPortValue = proxyPortInput.getText().toString();

		// Turns the port text into numbers, with the class's port constants as the second
		// argument. These numbers are both compared against OaSetInfo and stored in it.
		int newNormalPort = Utils.parseToInt(this.nomalPort, INVALIDNORMALPORT);
		int newSecurePort = Utils.parseToInt(this.securePort, INVALIDSSLPORT);
		int newProxyport = Utils.parseToInt(this.proxyPortValue,
				INVALIDPROXYPORT);
		boolean isChange = false;

		OaSetInfo oaSetInfo = Global.getOaSetInfo();
		// The do-while(false) lets break skip the final assignment. If host, proxy host and https
		// flag all match, only the port and proxy-flag check decides; for example, port text 8080
		// against a stored 8001 makes isChange true. Any difference in those first three fields
		// falls through to isChange = true.
		do {
			if (true == oaSetInfo.mngIp_.equals(ipDomain)
					&& true == oaSetInfo.proxyip.equals(proxyUrlValue)
					&& oaSetInfo.isUseHttps_ == this.isUseSecure) {
				if (newNormalPort == oaSetInfo.mngPort_
						&& newSecurePort == oaSetInfo.mngSslPort_
						&& oaSetInfo.proxyenable == isUseProxy
						&& newProxyport == oaSetInfo.proxyport)
					isChange = false;
				else
					isChange = true;
				break;

			}
			isChange = true;
		} while (false);

		// This runs while oaSetInfo still holds the earlier values, since the new ones are copied
		// in below it.
		if (isChange) {
			Utils.processSaveUserInfo(oaSetInfo, true);
		}

		if (cacheThreshold.length() > 0) {
			oaSetInfo.saveCacheDays_ = cacheThreshold.substring(0,
					cacheThreshold.length());
		} else {
			oaSetInfo.saveCacheDays_ = cacheThreshold;
		}

		// Every field is written back whether or not isChange was set. The push and transition
		// values never take part in the change test.
		oaSetInfo.isUseHttps_ = isUseSecure;
		oaSetInfo.mngIp_ = ipDomain;
		oaSetInfo.mngPort_ = newNormalPort;
		oaSetInfo.mngSslPort_ = newSecurePort;
		oaSetInfo.proxyip = proxyUrlValue;
		oaSetInfo.proxyport = newProxyport;
		oaSetInfo.proxyenable = isUseProxy;

		oaSetInfo.isUsePush = isUsePush;
		oaSetInfo.isUsePushNightMode = isUsePushNightMode;
		oaSetInfo.isUseOpenSwitch = isUseOpenSwitch;
		oaSetInfo.isUseCloseSwitch = isUseCloseSwitch;
		oaSetInfo.pushManner = pushNoti;
		oaSetInfo.openSwitchManner = openSwitch;
		oaSetInfo.closeSwitchManner = closeSwitch;
		// Persists only after all the fields are copied, so the save sees the complete new state.
		Global.getGlobal().saveSetting();

	}

	private void loadSetting() {
		OaSetInfo oaSetInfo = Global.getOaSetInfo();

		this.cacheThreshold = oaSetInfo.saveCacheDays_;
		this.isUseSecure = oaSetInfo.isUseHttps_;
		this.ipDomain = oaSetInfo.mngIp_;
		// A port of zero or less leaves its text field empty, so the box shows blank.
		if (oaSetInfo.mngPort_ > 0) {
			this.nomalPort = String.valueOf(oaSetInfo.mngPort_);
		}
		if (oaSetInfo.mngSslPort_ > 0) {
			this.securePort = String.valueOf(oaSetInfo.mngSslPort_);
		}
		this.proxyUrlValue = oaSetInfo.proxyip;
		if (oaSetInfo.proxyport > 0) {
			this.proxyPortValue = String.valueOf(oaSetInfo.proxyport);
		}
		this.isUseProxy = oaSetInfo.proxyenable;
		this.isUsePush = oaSetInfo.isUsePush;
		this.isUsePushNightMode = oaSetInfo.isUsePushNightMode;
		this.isUseOpenSwitch = oaSetInfo.isUseOpenSwitch;
		this.isUseCloseSwitch = oaSetInfo.isUseCloseSwitch;
		this.pushNoti = oaSetInfo.pushManner;
		// These may be null; setSwitchValue and setCloseSwitchValue check for that before marking
		// a selection.
		this.openSwitch = oaSetInfo.openSwitchManner;
		this.closeSwitch = oaSetInfo.closeSwitchManner;
	}

	/**
	 * nativeInt is the grid position. The close enum lists slideright first, so position 0 means
	 * slideleft for opening but slideright for closing.
	 */
	public enum OpenSwitchManner {
		slideleft(0), slideright(1), slidedown(2), slideup(3), fade(4), zoom(5);

		public final int nativeInt;

		OpenSwitchManner(int i) {
			nativeInt = i;
		}
	};

	public enum CloseSwitchManner {
		slideright(0), slideleft(1), slideup(2), slidedown(3), fade(4), zoom(5);

		public final int nativeInt;

		CloseSwitchManner(int i) {
			nativeInt = i;
		}
	};

	private void exitSetting(boolean isSave) {

		if (isSave) {
			saveSetting();
		}

		// Calling overridePendingTransition right after finish replaces the default exit animation
		// with the right-slide pair.
		finish();
		overridePendingTransition(R.anim.slide_right_in,
				R.anim.slide_right_out);
	}

	private void initTaskBar() {
		// The back icon leaves without saving, while the ok icon saves first; both go through
		// exitSetting.
		taskbarBack = (ImageView) findViewById(R.id.desktop_taskbar_goback);
		taskbarBack.setImageResource(R.drawable.desktop_setting_taskbar_back);
		taskbarBack.setClickable(true);

		taskbarBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				exitSetting(false);
			}
		});

		taskbarSave = (ImageView) findViewById(R.id.desktop_taskbar_gohome);
		taskbarSave.setImageResource(R.drawable.desktop_setting_taskbar_ok);
		taskbarSave.setClickable(true);

		taskbarSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				exitSetting(true);
			}
		});

		taskbartext = (TextView) findViewById(R.id.desktop_taskbar_text);
		taskbartext.setText(R.string.basic_setting_view_setting);
	}

	private void initEditText() {
		proxyUrlInput = (EditText) findViewById(R.id.setting_advance_proxy_url_input);
		proxyPortInput = (EditText) findViewById(R.id.setting_advance_proxy_port_input);

		ipDomainEdit = (EditText) findViewById(R.id.setting_ipdomain_input);
		// Each box starts with the loaded text. The proxy boxes are only found here and are filled
		// later by initPorxy.
		ipDomainEdit.setText(ipDomain);

		portEdit = (EditText) findViewById(R.id.setting_port_input);
		portEdit.setText(nomalPort);

		securePortEdit = (EditText) findViewById(R.id.setting_secureport_input);
		securePortEdit.setText(securePort);

	}

	private void initDataSecure() {
		dataSecure = (ImageView) findViewById(R.id.setting_datasecure_image);
		// The icon always mirrors isUseSecure; a tap flips the flag and redraws the icon from it.
		int resId = isUseSecure ? R.drawable.switch_on : R.drawable.switch_off;
		dataSecure.setImageResource(resId);
		dataSecure.setScaleType(ImageView.ScaleType.FIT_CENTER);

		dataSecure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isUseSecure = !isUseSecure;
				int resId = isUseSecure ? R.drawable.switch_on
						: R.drawable.switch_off;
				dataSecure.setImageResource(resId);
				dataSecure.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
		});

	}

	private void initAdvanceSetting() {
		advanceSetView = (RelativeLayout) findViewById(R.id.setting_advance_details);
		advanceSetting = (ImageView) findViewById(R.id.setting_advance_switch_image);
		advanceSwitchView = (RelativeLayout) findViewById(R.id.setting_advance_switch);
		advanceSwitchView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isAdvanceExpanded = !isAdvanceExpanded;
				if (isAdvanceExpanded == true) {
					advanceSetting
							.setImageResource(R.drawable.setting_icon_arrowdown);
					advanceSetting.setScaleType(ImageView.ScaleType.FIT_CENTER);
					advanceSetView.setVisibility(View.VISIBLE);
				} else {
					advanceSetting
							.setImageResource(R.drawable.setting_icon_arrow);
					advanceSetting.setScaleType(ImageView.ScaleType.FIT_CENTER);
					advanceSetView.setVisibility(View.GONE);
				}

			}
		});

	}

	private void initCacheThreshold() {
		cacheThresholdText = (TextView) findViewById(R.id.setting_advance_cache_threshold_text);
		// A stored value equal to the never label, ignoring case, shows the never text. Any other
		// value is shown with the unit text removed.
		if (CacheDays[3].toString().equalsIgnoreCase(cacheThreshold)) {
			cacheThresholdText.setText(getResources().getString(
					R.string.cache_threshold_never));
		} else {
			cacheThresholdText.setText(cacheThreshold.replace(getResources()
					.getString(R.string.cache_threshold_unit), ""));
		}

		cacheThresholdView = (RelativeLayout) findViewById(R.id.setting_advance_cache_threshold);
		cacheThresholdView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						SettingActivity.this);
				builder.setTitle(R.string.setting_advance_cache_select);
				builder.setIcon(R.drawable.popmenu_icon);
				builder.setItems(CacheDays,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int item) {
								// The label text itself becomes the stored value; "0天" is left
								// for clearing the whole cache (doClearCacheByTime with 0).
								cacheThreshold = CacheDays[item].toString();
								// Drops the last character for display, e.g. "7天" shows as "7";
								// the never entry shows the never text, as initCacheThreshold does.
								cacheThresholdText.setText(3 == item ? getResources().getString(
										R.string.cache_threshold_never) : cacheThreshold
										.substring(0,
												cacheThreshold.length() - 1));
							}
						});
				builder.create().show();
			}
		});

		cacheThresholdButton = (Button) findViewById(R.id.setting_advance_cache_threshold_button);
		cacheThresholdButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks before clearing; setCancelable(false) means only the two buttons close the
				// dialog. Confirm calls doClearCacheByTime with 0, whatever threshold was chosen
				// above.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						SettingActivity.this);
				builder.setTitle(R.string.res_msg_tip);
				builder.setIcon(R.drawable.alert_ask);
				builder.setMessage(R.string.res_msg_isclearallcache)
						.setCancelable(false)
						.setPositiveButton(R.string.res_tm_confirm,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {

										LogicManagerModule.doClearCacheByTime(
												SettingActivity.this, 0);
									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
				builder.create().show();
			}

		});

	}

	private void initOpenPageSwitch() {

		openPageManner = (RelativeLayout) findViewById(R.id.setting_advance_switch_openpage);
		openPageInfo = (ImageView) findViewById(R.id.setting_advance_openswitch_image);
		if (isUseOpenSwitch) {
			openPageManner.setVisibility(View.VISIBLE);
			openPageInfo.setImageResource(R.drawable.switch_on);
		} else {
			openPageManner.setVisibility(View.GONE);
			openPageInfo.setImageResource(R.drawable.switch_off);
		}
		openPageInfo.setScaleType(ImageView.ScaleType.FIT_CENTER);
		openPageInfo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Follows the same pattern as initClosePageSwitch, here for the open grid.
				isUseOpenSwitch = !isUseOpenSwitch;
				if (isUseOpenSwitch == true) {
					openPageManner.setVisibility(View.VISIBLE);
					openPageInfo.setImageResource(R.drawable.switch_on);
				} else {
					openPageManner.setVisibility(View.GONE);
					openPageInfo.setImageResource(R.drawable.switch_off);
					// Off resets the choice to slideleft, the open enum's position 0.
					openSwitch = OpenSwitchManner.slideleft;
				}

				openPageInfo.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}

		});
	}

	private void initPush() {
		pushManner = (RelativeLayout) findViewById(R.id.setting_advance_push_manner);
		pushInfo = (ImageView) findViewById(R.id.setting_advance_push_image);
		pushNightMode = (ImageView) findViewById(R.id.setting_advance_push_image_set);
		// The manner row is shown only while push is on; the night mode switch is drawn
		// independently of it.
		if (isUsePush) {
			pushManner.setVisibility(View.VISIBLE);
			pushInfo.setImageResource(R.drawable.switch_on);
		} else {
			pushManner.setVisibility(View.GONE);
			pushInfo.setImageResource(R.drawable.switch_off);
		}

		if (isUsePushNightMode) {
			pushNightMode.setImageResource(R.drawable.switch_on);
		} else {
			pushNightMode.setImageResource(R.drawable.switch_off);
		}

		pushInfo.setScaleType(ImageView.ScaleType.FIT_CENTER);
		pushNightMode.setScaleType(ImageView.ScaleType.FIT_CENTER);
		pushInfo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every toggle shows the res_msg_restartclient toast; the flag itself is stored
				// only when saveSetting runs.
				isUsePush = !isUsePush;
				if (isUsePush == true) {
					pushManner.setVisibility(View.VISIBLE);
					pushInfo.setImageResource(R.drawable.switch_on);
				} else {
					pushManner.setVisibility(View.GONE);
					pushInfo.setImageResource(R.drawable.switch_off);
				}

				pushInfo.setScaleType(ImageView.ScaleType.FIT_CENTER);
				Toast.makeText(SettingActivity.this,
						R.string.res_msg_restartclient, Toast.LENGTH_SHORT)
						.show();

			}

		});

		pushNightMode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isUsePushNightMode = !isUsePushNightMode;
				if (isUsePushNightMode == true) {
					pushNightMode.setImageResource(R.drawable.switch_on);
				} else {
					pushNightMode.setImageResource(R.drawable.switch_off);
				}

				pushNightMode.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}

		});

		pushMute = (ImageView) findViewById(R.id.setting_push_manner_mute_image);
		pushRing = (ImageView) findViewById(R.id.setting_push_manner_ring_image);
		pushVibrate = (ImageView) findViewById(R.id.setting_push_manner_vibrate_image);
		pushRingAndVibrate = (ImageView) findViewById(R.id.setting_push_manner_ringandvibrate_image);

		// Marks the loaded manner before any of the four listeners exist.
		setPushManner(pushNoti);

		// Each of the four buttons sets pushNoti, redraws all the icons and toasts the new choice.
		pushMute.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pushNoti = PushNotiManner.Mute;
				setPushManner(pushNoti);
				toastPushManner(pushNoti);
			}
		});
		pushRing.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pushNoti = PushNotiManner.Ring;
				setPushManner(pushNoti);
				toastPushManner(pushNoti);
			}
		});
		pushVibrate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pushNoti = PushNotiManner.Vibrate;
				setPushManner(pushNoti);
				toastPushManner(pushNoti);
			}
		});
		pushRingAndVibrate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pushNoti = PushNotiManner.RingAndVibrate;
				setPushManner(pushNoti);
				toastPushManner(pushNoti);
			}
		});
	}

	private void setPushManner(PushNotiManner manner) {
		// Resets all four icons to their plain image first, then marks only the chosen one, so
		// exactly one shows as clicked.
		pushRing.setImageResource(R.drawable.icon_ring);
		pushVibrate.setImageResource(R.drawable.icon_shake);
		pushMute.setImageResource(R.drawable.icon_mute);
		pushRingAndVibrate.setImageResource(R.drawable.icon_shakering);
		switch (manner) {
		case Ring:
			pushRing.setImageResource(R.drawable.icon_ring_click);
			break;
		case Vibrate:
			pushVibrate.setImageResource(R.drawable.icon_shake_click);
			break;
		case Mute:
			pushMute.setImageResource(R.drawable.icon_mute_click);
			break;
		case RingAndVibrate:
			pushRingAndVibrate.setImageResource(R.drawable.icon_shakering_click);
			break;
		default:
			break;
		}
	}

	private void toastPushManner(PushNotiManner manner) {
		// Starts from the ring text, so a value that matches no case still shows it; the long
		// toast is centered on screen.
		int textID = R.string.setting_push_noti_ring;
		switch (manner) {
		case Ring:
			textID = R.string.setting_push_noti_ring;
			break;
		case Vibrate:
			textID = R.string.setting_push_noti_vibrate;
			break;
		case Mute:
			textID = R.string.setting_push_noti_mute;
			break;
		case RingAndVibrate:
			textID = R.string.setting_push_noti_ringandvibrate;
			break;
		default:
			break;
		}
		Toast toast = Toast.makeText(this, textID, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	private void initPorxy() {
		proxySwitch = (ImageView) findViewById(R.id.setting_advance_proxy_image);
		proxyDetals = (RelativeLayout) findViewById(R.id.setting_advance_proxy_details);
		// The proxy boxes are filled whether or not the proxy is on, since saving reads them.
		proxyUrlInput.setText(proxyUrlValue);
		proxyPortInput.setText(proxyPortValue);
		// The details panel shows only while the proxy is on.
		if (isUseProxy) {
			proxySwitch.setImageResource(R.drawable.switch_on);
			proxyDetals.setVisibility(View.VISIBLE);
		} else {
			proxySwitch.setImageResource(R.drawable.switch_off);
			proxyDetals.setVisibility(View.GONE);
		}

		proxySwitch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isUseProxy = !isUseProxy;
				if (isUseProxy) {
					proxySwitch.setImageResource(R.drawable.switch_on);
					proxyDetals.setVisibility(View.VISIBLE);
					// Turning the proxy back on restores the values from loadSetting or the last
					// save, since proxyUrlValue and proxyPortValue change nowhere else.
					proxyUrlInput.setText(proxyUrlValue);
					proxyPortInput.setText(proxyPortValue);
				} else {
					proxySwitch.setImageResource(R.drawable.switch_off);
					proxyDetals.setVisibility(View.GONE);
				}
			}
		});
	}

	private void initNetSetting() {
		netSetting = (RelativeLayout) findViewById(R.id.setting_advance_net);
		netSetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the system wireless settings, and 0, 0 turns off the transition animation.
				// onResume sets the context back when the user returns.
				startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				overridePendingTransition(0, 0);
			}
		});
	}
}
