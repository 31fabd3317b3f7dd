/*
 * Shows an About screen with the software version, display density, two device identifiers, screen
 * resolution and licence kind, all read from Global. It also offers buttons that open the
 * homepage, open the partner page, call the hotline after a confirmation, or run an update script.
 * getContactAddress fills the three contact fields in onCreate, starting from defaults and then
 * taking values from an XML file; the button listeners read those fields when tapped. The Back key
 * and the back icon both go to exitAbout, which removes the activity from GaeaMain and plays a
 * slide-right animation.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.ExecuteScriptEvent;
import com.welmerex.gaea.client.core.logic.LogicManagerModule;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.util.Utils;

public class AboutActivity extends Activity {

	private ImageView taskbarBack = null;
	private ImageView taskbarSave = null;
	private TextView taskbartext = null;
	private TextView versiontext = null;
	private TextView dpitext = null;
	private TextView esntext = null;
	private TextView imsitext = null;
	private TextView resolutiontext = null;
	private TextView licencetext = null;
	private Button officenet = null;
	private Button officesi = null;
	private Button officenumber = null;
	private Button update = null;

	/**
	 * Filled by getContactAddress in onCreate; the click listeners read them only when tapped, so
	 * they hold the final values by then.
	 */
	private String homepage = "";
	private String partner = "";
	private String hotline = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// onResume sets the context again, so GaeaMain's context follows this activity each time
		// it returns to the foreground.
		GaeaMain.setContext(this); 
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.about);

		getContactAddress();
		
		initTaskBar();
		initInfoText();
		initButtons();
		this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		GaeaMain.addActivity(this);
	}
	
	@Override
	public void onResume() {
		GaeaMain.setContext(this); 
		super.onResume();
	}
	
	/**
	 * Sets built-in defaults first, then replaces each one that sys/contactaddress.xml supplies,
	 * so a missing file or missing element keeps its default.
	 */
	private void getContactAddress() {
		homepage = "http://www.company.example/";
		partner = "http://www.company.example/partner/";
		hotline = "tel://4000000000";
		
		String path = Utils.getSysFilePath("sys", "contactaddress.xml");
		DomElement contactaddress = DomParser.parseXmlFile(path, this);
		DomElement value = null;
		
		// A null parse result skips every override, and each child element is optional on its own.
		if (contactaddress != null) {
			value = contactaddress.selectChildNode("homepage");
			if (value != null) {
				homepage = value.getText();
			}
			
			value = contactaddress.selectChildNode("partner");
			if (value != null) {
				partner = value.getText();
			}
			
			value = contactaddress.selectChildNode("hotline");
			if (value != null) {
				hotline = "tel://" + value.getText();
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Back returns true without calling super, so the platform's own back handling never runs and
	 * only exitAbout reacts; other keys return false and pass on.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = true;

		switch (keyCode) {
	    	case KeyEvent.KEYCODE_BACK:
	    		exitAbout();
	    		break;
	    	default:
	    		bRet = false;		
		}
		
		return bRet;
	}
	
	/**
	 * 初始化标题栏
	 */
	private void initTaskBar() {
		taskbarBack = (ImageView) this.findViewById(R.id.desktop_taskbar_goback);
		taskbarBack.setImageResource(R.drawable.desktop_setting_taskbar_back);
		taskbarBack.setClickable(true);
		taskbarBack.setOnClickListener(new View.OnClickListener() 
		{	
		    public void onClick(View v) 
		    {
		    	exitAbout();
		    }
		}); 
		
		taskbarSave = (ImageView) this.findViewById(R.id.desktop_taskbar_gohome);
		// The right-hand taskbar icon is hidden because this screen has nothing to save or go home
		// to.
		taskbarSave.setVisibility(View.INVISIBLE);
		
		taskbartext = (TextView) findViewById(R.id.desktop_taskbar_text);
		taskbartext.setText(R.string.desktop_more_list_about);
	}

	private void initInfoText() {
		versiontext = (TextView) this.findViewById(R.id.about_info_version);
		dpitext = (TextView) this.findViewById(R.id.about_info_dpi);
		esntext = (TextView) this.findViewById(R.id.about_info_esn);
		imsitext = (TextView) this.findViewById(R.id.about_info_imsi);
		resolutiontext = (TextView) this.findViewById(R.id.about_info_resolution);
		licencetext = (TextView) this.findViewById(R.id.about_info_licence);
		
		String value = getResources().getString(R.string.about_version_text);
		value += " " + Global.softVersion_;
		versiontext.setText(value);
		
		value = getResources().getString(R.string.about_dpi_text);
		value += ": " + Global.getGlobal().getDeviceDPI();
		dpitext.setText(value);
		
		value = getResources().getString(R.string.about_esn_text);
		value += " " + Global.getGlobal().imei_;
		esntext.setText(value);
		
		value = getResources().getString(R.string.about_imsi_text);
		value += " " + Global.getGlobal().imsi_;
		imsitext.setText(value);
		
		value = getResources().getString(R.string.about_resolution_text);
		// Width comes from screenAllWidth_ and height from getRealScreenHeight, so a 1080-wide,
		// 1920-high screen shows "1080*1920".
		value += ": " + String.valueOf(Global.getGlobal().screenAllWidth_) + "*" 
				+ String.valueOf(Global.getGlobal().getRealScreenHeight());
		resolutiontext.setText(value);
		
		String license = Global.getGlobal().license_;
		int licenseID = R.string.about_licence_formal_text;
		// Any licence string ending in "2" shows the temporary text, and every other value shows
		// the formal one. license_ must not be null or endsWith throws.
		if (license.endsWith("2")) {
			licenseID = R.string.about_licence_temp_text;
		}
		
		value = getResources().getString(R.string.about_licence_text);
		value += ": " + getResources().getString(licenseID);
		licencetext.setText(value);
	}
	
	private void initButtons() {
		officenet = (Button) findViewById(R.id.about_officenet);
		officenet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(homepage)); 
				startActivity(intent);
			}
		});
		
		officesi = (Button) findViewById(R.id.about_officesi);
		officesi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(partner)); 
				startActivity(intent);
			}
		});
		
		officenumber = (Button) findViewById(R.id.about_officenumber);
		officenumber.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// The call starts only from the dialog's OK listener, which dismisses the dialog
				// before launching ACTION_CALL with the hotline URI.
				final CustomDialog dialog = new CustomDialog(v.getContext(), UIbase.AlertType.ALERT_ASK,"您确定拨打客服吗？", "提示");
				dialog.show();
				
				dialog.setOkClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();	
						Intent intent = new Intent("android.intent.action.CALL", Uri.parse(hotline)); 
						startActivity(intent);		
					}});
			}
		});
		
		update = (Button) findViewById(R.id.about_update);
		update.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				//关闭初始化图，执行更新脚本
				WinManagerModule pWinManagerModule = (WinManagerModule) EventManager.getInstance().getModule(0);
				if(!pWinManagerModule.isCloseInitializationMap()){
					pWinManagerModule.closeInitializationMap();
				}
				
				// The update is an event that carries the script name as a string; the logic
				// module receives it together with this activity.
				ExecuteScriptEvent update = new ExecuteScriptEvent(); 
				update.script_ = "script:gogaeaupdate";
				LogicManagerModule lmm=(LogicManagerModule) EventManager.getInstance().getModule(2);
				lmm.aSend(2, update, AboutActivity.this);
			}
		});
	}
	
	/**
	 * Unlike AppViewActivity, this method does not call finish(); it only removes the activity
	 * from GaeaMain and sets the slide-right transition.
	 */
	private void exitAbout() {
		GaeaMain.removeActivity(this);
		this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
}
