/*
 * Builds a modal alert from the custom_dialog layout, showing a title, a message and an icon
 * chosen by the alert type. onCreate limits the message area to the screen height. It then sets up
 * an ok/cancel pair for ALERT_ASK, or a single confirm button for every other type, and either one
 * closes the dialog through cancel() by default. setOkClickListener attaches the caller's action
 * to whichever button is shown, so it only works once onCreate has run, which happens when the
 * dialog is first shown.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.Utils;

public class CustomDialog extends AlertDialog {
	private int screenAllWidth_;
	private int screenAllHeight_;
	public String title;
	public String message;
	public UIbase.AlertType type;
	public String appId = "";
	
	public String nextaction_="";

	public boolean isFaultAlert_  =false;

	public Context context_;
	
	LinearLayout btn_ok;
	LinearLayout btn_cancel;
	LinearLayout btn_confirm;

	/**
	 * Only stores the arguments; the button fields stay null until onCreate finds the views.
	 */
	public CustomDialog(Context context, UIbase.AlertType type, String msg, String title) {
		super(context);
		this.context_ = context;
		this.title = title;
		this.message = msg;
		this.type = type;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.custom_dialog);
		// Together with the back-key overrides below, this leaves the buttons as the only way to
		// close the dialog.
		this.setCanceledOnTouchOutside(false);
		TextView titleTv = (TextView) this.findViewById(R.id.alert_title);
		titleTv.setText(title);
		DisplayMetrics dm = context_.getResources().getDisplayMetrics();
		screenAllWidth_ = dm.widthPixels;// 获取手机宽度像素
		screenAllHeight_ = dm.heightPixels;// 获取手机高度像素
		// 内容布局
		TextView messageTv = (TextView) this.findViewById(R.id.alert_message);
		int defaultMaxWidth = screenAllWidth_ - Utils.changeDipToPx(70);
		messageTv.setMaxWidth(defaultMaxWidth);
		messageTv.setText(message);
		 // 设置最大宽高
		messageTv.measure(defaultMaxWidth, 0);
		int measuredHeight = messageTv.getMeasuredHeight();
		int defaultMaxHeight = screenAllHeight_ - Utils.changeDipToPx(240);
		if (measuredHeight > defaultMaxHeight) {
			ScrollView scrollView = (ScrollView)this.findViewById(R.id.alert_scroll);
			ViewGroup.LayoutParams param = scrollView.getLayoutParams();
			param.height = defaultMaxHeight;
			scrollView.setLayoutParams(param);
		} 
		// Any type other than alarm, error or ask falls back to the info icon, and only ask turns
		// on the two-button layout.
		int res_id = 0;
		boolean isAsk = false;
		if (UIbase.AlertType.ALERT_ALARM == type) {
			res_id = R.drawable.alert_alarm;
		} else if (UIbase.AlertType.ALERT_ERROR == type) {
			res_id = R.drawable.alert_error;
		} else if (UIbase.AlertType.ALERT_ASK == type) {
			isAsk = true;
			res_id = R.drawable.alert_ask;
		} else {
			res_id = R.drawable.alert_info;
		}
		ImageView imageIcon = (ImageView) this.findViewById(R.id.dialog_type);
		imageIcon.setImageResource(res_id);
		
		btn_ok = (LinearLayout) this.findViewById(R.id.btn_ok);
		btn_ok.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Shows the pressed background on down and restores it on up; returning false lets
				// the touch go on to the click listener.
				if ( event.getAction()==MotionEvent.ACTION_DOWN ) {
					v.setBackgroundResource(R.drawable.circle_corner_btn_click);
				}else if ( event.getAction()==MotionEvent.ACTION_UP ){
					v.setBackgroundResource(R.drawable.circle_corner_btn);
				}
				return false;
			}
		});
		
		btn_cancel = (LinearLayout) this.findViewById(R.id.btn_cancel);
		btn_confirm = (LinearLayout) this.findViewById(R.id.btn_confirm);
		btn_confirm.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if ( event.getAction()==MotionEvent.ACTION_DOWN ) {
					v.setBackgroundResource(R.drawable.circle_corner_btn_click);
				}else if ( event.getAction()==MotionEvent.ACTION_UP ){
					v.setBackgroundResource(R.drawable.circle_corner_btn);
				}
				return false;
			}
		});
		
		// In ask mode, confirm is hidden and cancel closes the dialog. Ok has no
		// click handler until setOkClickListener is called.
		if (isAsk) {
			btn_confirm.setVisibility(View.GONE);
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				  @Override
				  public void onClick(View v) {
					  CustomDialog.this.cancel();
				  }
			});
			btn_cancel.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if ( event.getAction()==MotionEvent.ACTION_DOWN ) {
						v.setBackgroundResource(R.drawable.circle_corner_btn_click);
					}else if ( event.getAction()==MotionEvent.ACTION_UP ){
						v.setBackgroundResource(R.drawable.circle_corner_btn);
					}
					return false;
				}
			});
			
		}else {
			// Non-ask dialogs keep only confirm, sized as half the screen less margins: on a
			// 1080-pixel screen where 1 dp is 3 pixels, (1080 - 96) / 2 - 60 = 432 pixels.
			btn_ok.setVisibility(View.GONE);
			btn_cancel.setVisibility(View.GONE);
			ViewGroup.LayoutParams param = btn_confirm.getLayoutParams();
			param.width = (screenAllWidth_ - Utils.changeDipToPx(32))/2  - Utils.changeDipToPx(20);
			btn_confirm.setLayoutParams(param);
			// This is the default action; setOkClickListener replaces it, and then confirm closes
			// the dialog only if the new listener does.
			btn_confirm.setOnClickListener(new View.OnClickListener() {
				  @Override
				  public void onClick(View v) {
					  CustomDialog.this.cancel();
				  }
			});
			
		}
	}
	public void setNextaction(String nextaction){
		nextaction_=nextaction;
	}
	public void setFaultAlert(boolean isFaultAlert){
		isFaultAlert_=isFaultAlert;
	}
	public String getNextaction(String nextaction){
		return  nextaction_;
	}
	/**
	 * The button is chosen by the type given to the constructor, which matches the layout onCreate
	 * built.
	 */
	public void setOkClickListener(View.OnClickListener onClickListener) {
		if (UIbase.AlertType.ALERT_ASK == type){
			btn_ok.setOnClickListener(onClickListener);
		} else {
			btn_confirm.setOnClickListener(onClickListener);
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming both the down and up events of the back key keeps the default handler from
		// cancelling the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

}
