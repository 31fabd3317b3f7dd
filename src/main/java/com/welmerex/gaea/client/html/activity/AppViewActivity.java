/*
 * Shows the detail page for one app entry, fetched from the AppManager singleton using the intent
 * extras "item" (position) and "type". The type sets the status text and the actions offered. Type
 * 2 offers install; type 3 shows a two-button row with update or sync plus uninstall; type 1
 * offers uninstall. Each action asks for confirmation in a CustomDialog, and on OK calls
 * AppManager.addWidget or removeWidget with the app id, server version and GaeaMain.context_. An
 * observer is registered with AppManager in onCreate and removed in onDestroy; its callbacks do
 * nothing.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.FileUtils;

/**
 * 应用详情页
 */
public class AppViewActivity extends Activity {
	
	private LinearLayout appOperateLinear;
	private Button appOperate;
	private Button appOperate1;
	private Button appOperate2;
	private ImageView appCenterImg;
	private ImageView appIcon;
	private TextView appTextId;
	private TextView appTextInfo;
	private TextView appTextVersion;
	private TextView appTextSerVersion;
	private TextView appTextSize;
	private TextView appTextState; 
	
	private AppManager mWidgetManager;
	/**
	 * Both callbacks are empty, so registering this observer does not refresh the page when
	 * AppManager data changes.
	 */
	private final MyDataSetObserver mObserver = new MyDataSetObserver();
	@Override
	public void onCreate(Bundle icicle) {
	    super.onCreate(icicle);
	    GaeaMain.addActivity(this);
	    GaeaMain.setContext(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Locks the page to portrait unless Global allows landscape. It must run before
        // setContentView so the layout is built in the final orientation.
        if(!Global.getGlobal().supportLandscape)
        {
        	//横竖屏禁止
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
        }
        
        setContentView(R.layout.widget_info);
        
        // The back icon and the home icon both just finish this activity.
        ImageView deskTopTaskBarGoBack = (ImageView) findViewById(R.id.desktop_taskbar_goback);
		deskTopTaskBarGoBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		 
		ImageView deskTopTaskBarGoHome = (ImageView) findViewById(R.id.desktop_taskbar_gohome);
		deskTopTaskBarGoHome.setImageResource(R.drawable.icon_home);
		deskTopTaskBarGoHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
	    appOperateLinear = (LinearLayout)findViewById(R.id.app_detail_summary_op);
		appOperate1 = (Button) findViewById(R.id.app_detail_summary_operate1);
		appOperate2 = (Button) findViewById(R.id.app_detail_summary_operate2);
		appCenterImg = (ImageView)findViewById(R.id.app_detail_summary_logo);
		appIcon = (ImageView)findViewById(R.id.desktop_widget_info_icon);
		appOperate = (Button)findViewById(R.id.app_detail_summary_operate);
		
		// Sets the single operate button to half the screen width; a 720-pixel-wide display gives
		// 360. It is skipped if the button has no layout params yet.
		ViewGroup.LayoutParams params = appOperate.getLayoutParams();
		if(params != null){
			DisplayMetrics displayMetric = this.getResources().getDisplayMetrics();
			params.width = displayMetric.widthPixels/2;
			appOperate.setLayoutParams(params);
		}	
		appTextId = (TextView)findViewById(R.id.app_detail_summary_id);
		appTextVersion = (TextView)findViewById(R.id.app_detail_summary_version);
		appTextSerVersion = (TextView)findViewById(R.id.app_detail_summary_serversion);
		appTextSize = (TextView)findViewById(R.id.app_detail_summary_size);
		appTextState = (TextView)findViewById(R.id.app_detail_summary_state);
		appTextInfo = (TextView)findViewById(R.id.app_detail_summary_info);
		
		mWidgetManager = AppManager.getInstance();
        mWidgetManager.addObserver(mObserver);
        // Both extras default to -1. With no "item" extra, setupView is never called and the
        // layout keeps its defaults; a missing "type" with a valid item matches no action branch.
        int position = getIntent().getIntExtra("item", -1);
        int type = getIntent().getIntExtra("type", -1);
        // A missing "updatetype" becomes an empty string, which matches neither "update" nor
        // "sync" later.
        String updateType = getIntent().getStringExtra("updatetype");
        if(updateType == null)
        {
        	updateType = "";
        }
        if(position != -1)
            setupView(position, type, updateType);
	}

    /**
     * Fills the labels and images from the item, then attaches actions by type. After that it
     * hides rows whose text is empty. The position and type must name an existing entry, because
     * item fields are read without a null check.
     */
    private void setupView(int position, int type, String updatetype) {
    	final AppDataInfo item = mWidgetManager.get(position, type);
    	// When no drawable can be loaded, a default image is set as the background instead of the
    	// image source; the app icon below does the same.
    	Drawable centerDrawable= FileUtils.getDrawable(item.centerImage_, this);
    	if(centerDrawable != null){
    		appCenterImg.setImageDrawable(centerDrawable);
    	}else{
    		appCenterImg.setBackgroundResource(R.drawable.desktopview_defaultmain);
    	}
		appTextId.setText("应用名称:"+item.name_);
		// As the code stands, appTextVersion shows the server version and appTextSerVersion shows
		// the client version.
		if(item.serversion_!=null && item.serversion_.length()>0)
		{
			appTextVersion.setVisibility(View.VISIBLE);
			appTextVersion.setText("服务端应用版本:"+item.serversion_);
		}
		else
		{
			appTextVersion.setVisibility(View.GONE);
		}
		if(item.version_!=null && item.version_.length()>0)
		{ 
			appTextSerVersion.setVisibility(View.VISIBLE); 
			appTextSerVersion.setText("客户端应用版本:"+item.version_);  
		}
		else
		{
			appTextSerVersion.setVisibility(View.GONE);
		}
		appTextSize.setText("应用大小:"+item.appSizeDescription_); 
		if(item.description_ != null && item.description_.length() > 0)
		{
			appTextInfo.setText(item.description_);
		}
		else
		{
			appTextInfo.setVisibility(View.GONE);
		}

		Drawable iconDrawable = FileUtils.getDrawable(item.icon_, this);	
		if(iconDrawable!=null){
			appIcon.setImageDrawable(iconDrawable);
		}else{
			appIcon.setBackgroundResource(R.drawable.desktopview_defaultmain);
		}
		// Types other than 1, 2 and 3 set no status text and attach no action to any button.
		if(type == 2){
			appTextState.setText("应用状态:" + getString(R.string.unsetup));
			appOperate.setText(R.string.res_msg_setup);
			appOperate.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					final CustomDialog dialog = new CustomDialog(v.getContext(), UIbase.AlertType.ALERT_ASK,"您确定要安装应用吗?", "提示");
					dialog.show();
					dialog.setOkClickListener(new View.OnClickListener() { 
						@Override
						public void onClick(View v) {
							dialog.dismiss();		
							// The install uses GaeaMain.context_ instead of this activity, so the
							// call depends on the context GaeaMain holds at that moment.
							mWidgetManager.addWidget(item.appid_, item.serversion_, GaeaMain.context_);		
						}});
				}
			
			});
		}else if(type == 3){
			// Type 3 swaps the single button for the two-button row: operate1 handles update or
			// sync and operate2 handles uninstall.
			appOperateLinear.setVisibility(View.VISIBLE);
			appOperate.setVisibility(View.GONE);
			// If updatetype is neither "update" nor "sync", the status text and operate1's label
			// keep their layout defaults, but the install listener is still attached.
			if("update".equals(updatetype))
			{
				appTextState.setText("应用状态:" + getString(R.string.needupdate));
				appOperate1.setText(R.string.res_msg_update);
			}
			else if("sync".equals(updatetype))
			{
				appTextState.setText("应用状态:" + getString(R.string.needsync));
				appOperate1.setText(R.string.res_msg_sync);
			}
			appOperate2.setText(R.string.res_msg_unload);
			appOperate1.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					final CustomDialog dialog = new CustomDialog(v.getContext(), UIbase.AlertType.ALERT_ASK,"您确定要安装应用吗?", "提示");
					dialog.show();
					dialog.setOkClickListener(new View.OnClickListener() { 
						@Override
						public void onClick(View v) {
							dialog.dismiss();		
							mWidgetManager.addWidget(item.appid_, item.serversion_, GaeaMain.context_);		
						}});
				}
			
			});
			appOperate2.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					final CustomDialog dialog = new CustomDialog(v.getContext(), UIbase.AlertType.ALERT_ASK,"您确定要卸载应用吗?", "提示");
					dialog.show();
					dialog.setOkClickListener(new View.OnClickListener() { 
						@Override
						public void onClick(View v) {
							dialog.dismiss();		
							mWidgetManager.removeWidget(item.appid_, item.serversion_, GaeaMain.context_);		
						}});
				}
			
			});
		}else if(type == 1){
			// An installed app shows a local-install status only when setupStatus_ is
			// LOCALSETUPED; every other status shows the plain installed text.
			if(item.setupStatus_ == AppDataInfo.SETUP_STATUS.LOCALSETUPED){
				appTextState.setText("应用状态:" + getString(R.string.localsetuped));
			}else{
				appTextState.setText("应用状态:" + getString(R.string.setuped));
			}
			appOperate.setText(R.string.res_msg_unload);
			appOperate.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					final CustomDialog dialog = new CustomDialog(v.getContext(), UIbase.AlertType.ALERT_ASK,"您确定要卸载应用吗?", "提示");
					dialog.show();
					dialog.setOkClickListener(new View.OnClickListener() { 
						@Override
						public void onClick(View v) {
							dialog.dismiss();		
							mWidgetManager.removeWidget(item.appid_, item.serversion_, GaeaMain.context_);
						}});
				}
				
			});
		}
		// These checks hide a row only for an empty string, matching what the earlier checks did,
		// so a null version keeps the visibility already set above.
		if(item.serversion_ != null && item.serversion_.length() == 0){
			appTextVersion.setVisibility(View.GONE);
		}
		if(item.version_ != null && item.version_.length() == 0){
			appTextSerVersion.setVisibility(View.GONE);
		}
		// appSizeDescription_ must not be null, because length() is called on it here; an empty
		// value hides the size row after its label was set.
		if(item.appSizeDescription_.length() == 0){
			appTextSize.setVisibility(View.GONE);
		}
    }
    
    private class MyDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
        }

        @Override
        public void onInvalidated() {
        }
    }

	/**
	 * Back finishes the activity on key release; onKeyDown consumes the same key press so the base
	 * class does not start its own back handling.
	 */
	@Override
	  public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		boolean bProcessed = true;
		
		switch (keyCode) {
	    	case KeyEvent.KEYCODE_BACK: {
	    		finish();
	    		break;
	    	}
	    	default:
	    		bProcessed = super.onKeyUp(keyCode, event);
	    		break;
		}
	    
	    return bProcessed;
	}
	  
	@Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean _consumed = true;
		switch (keyCode) {
	    	case KeyEvent.KEYCODE_BACK: {
	    		break;
	    	}
	    	default:
	    		_consumed = super.onKeyDown(keyCode, event);
	    		break;
		}
	    return _consumed;
	}
	
	@Override
	protected void onDestroy() {
		// Removing the observer here lets the AppManager singleton drop its reference to this
		// activity's observer once the page closes.
		GaeaMain.removeActivity(this);
		mWidgetManager.removeObserver(mObserver);
		super.onDestroy();
	}
 
}
