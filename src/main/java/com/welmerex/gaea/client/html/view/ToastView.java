/*
 * Shows a styled, timed popup message for a page element, using an Android Toast built around an
 * inflated layout. init() first applies skin colour, font size and position for the element's
 * class, then lets the element's own CSS override them. Each show() call builds a fresh Toast,
 * positions it and posts hideToast so the message is cancelled after timeinterval milliseconds.
 * The popup field holds the latest Toast, and both hideToast and the tap handler cancel that one.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Point;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.SkinManager;

public class ToastView extends View{

	private Context mContext;
	private android.view.View contentView;
	private TextView tv;
	private Toast popup;

	private int fontSize;
	private int fontColor;
	
	/**
	 * Cancels whichever Toast popup refers to when it runs. mContext is cast to Activity, so the
	 * context must be one; nothing is cancelled while that activity is finishing.
	 */
	private Runnable hideToast = new Runnable(){
		@Override
		public void run() {
			if(mContext == null)
				return;
			if(!((Activity)mContext).isFinishing()){
				popup.cancel();
			}
		}
	};
	
	public int timeinterval = 3000;
	public boolean isBlock = false;
	public String style_ = "";
	
	public ToastView(Element elem, Context context) {
		super(elem);

		// Without a caller context the top activity is used, and it must be non-null because
		// inflation follows immediately.
		if(context != null)
			mContext = context;
		else
			mContext = GaeaMain.getTopActivity();
		
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.toast_view, null);
		tv = (TextView)contentView.findViewById(R.id.toast_tv);
	}
	
	public void setText(String text){
		TextView tv = (TextView)contentView.findViewById(R.id.toast_tv);
		tv.setText(text);
	}

	@Override
	public void dispose() {
		
	}

	@Override
	public int getAlignment(int axis, int defaultAlignment) {
		return super.getAlignment(axis, 0);
	}
	
	/**
	 * Reads skin defaults for the active window's app and this element's class. With no active
	 * window or no skin entry, fontColor, fontSize and the position keep their current values.
	 */
	private void loadSkinStyle(){
		WinManagerModule module = (WinManagerModule)EventManager.getInstance().getModule(0);

		Window win = module.getActiveWindow();
		if(win == null)
			return;
		AttributeSet attributes = getAttributes();

		String className = attributes.getAttribute_Str(HtmlConst.ATTR_CLASS, "");

		SkinManager.SkinInfo skinInfo = SkinManager.getInstance().getControlSkinInfo(706, win.appId_, className);
		if(skinInfo != null){
			fontColor = skinInfo.cssTable.getColor(UIbase.COLOR_White, false);
			fontSize = skinInfo.cssTable.getToastFontSize(16);
			String  loc = (String)skinInfo.cssTable.csstab.get("location");
			if(loc != null && loc.trim().length() > 0){
				Point pt = new Point();
				// A true result makes the toast centred with no offset; otherwise the parsed point
				// becomes a top-left offset scaled through the screen-size helpers.
				if(Utils.getPopPageLocationStyle("location:" + loc, pt)){
					isNormalLocation = true;
					toastPoint.set(0, 0);
				}else{
					isNormalLocation = false;
					toastPoint.x_ = Utils.getScreenWidthNum(pt.x_);
					toastPoint.y_ = Utils.getScreenHeightNum(pt.y_);
				}
			}
		}
	}
	
	public Point toastPoint = new Point();
	public boolean isNormalLocation = true;
	
	private void initialViewCSS(){

		// The skin values only serve as defaults, so any colour, font size or location in the
		// element's CSS wins; here a custom location is converted from dip to pixels.
		fontColor = cssTable_.getColor(fontColor, false);
		fontSize = cssTable_.getToastFontSize(fontSize);
		String  loc = (String)cssTable_.csstab.get("location");
		if(loc != null && loc.trim().length() > 0){
			Point pt = new Point();
			if(Utils.getPopPageLocationStyle("location:" + loc, pt)){
				isNormalLocation = true;
				toastPoint.set(0, 0);
			}else{
				isNormalLocation = false;
				toastPoint.x_ = Utils.changeDipToPx(pt.x_);
				toastPoint.y_ = Utils.changeDipToPx(pt.y_);
			}
		}
		
		tv.setTextColor(fontColor);
		tv.setTextSize(fontSize);
	}
	
	/**
	 * Call before show(), which only reads the styled text view, isNormalLocation and toastPoint.
	 */
	public void init(){
		loadSkinStyle();
		initialViewCSS();
	}
	
	private void setLocation(){
		if(isNormalLocation){
			popup.setGravity(Gravity.CENTER, 0, 0);
		}else{
			popup.setGravity(Gravity.LEFT|Gravity.TOP, toastPoint.x_, toastPoint.y_);
		}
	}
	
	public void setDuration(int interval){
		timeinterval = interval;
	}
	
	public void show(boolean isBlock){
		// The timed hide of an earlier toast must not cancel this one.
		Utils.openPageHander.removeCallbacks(hideToast);
		popup = new Toast(mContext);
		setLocation();
		popup.setView(contentView);
		// The long duration lets hideToast end it at timeinterval, up to the system's long limit.
		popup.setDuration(Toast.LENGTH_LONG);

		// A non-blocking toast can be dismissed by tapping it, which also drops the pending timed
		// hide.
		if(!isBlock){
			contentView.setOnClickListener(new android.view.View.OnClickListener(){

				@Override
				public void onClick(android.view.View v) {
					Utils.openPageHander.removeCallbacks(hideToast);
					if(mContext == null)
						return;
					if(!((Activity)mContext).isFinishing()){
						popup.cancel();
					}
				}
				
			});
		}
		popup.show();
		// The timer starts once the toast is shown, so timeinterval counts from display; a later
		// show() removes this callback before posting it again.
		Utils.openPageHander.postDelayed(hideToast, timeinterval);

	}
}
