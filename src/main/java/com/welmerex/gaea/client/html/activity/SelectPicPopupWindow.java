/*
 * Builds a full-screen popup over a dimmed backdrop. Its tip text depends on mode: handwriting
 * mode shows one clearing message, and any other mode shows the graffiti one. Both buttons share
 * the caller's listener, which tells them apart by view id and must dismiss the popup itself,
 * because only outside taps dismiss it here.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.html.view.InfoConstants;

/**
 * 书写界面切换模式的确认框（布局 alert_dialog），从底部弹出。
 * 提示切换会清除当前模式的内容；两个按钮都交给传入的监听（btn_take_photo 为切换），点框外关闭。
 */
public class SelectPicPopupWindow extends PopupWindow {

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick, int mode) {
		super(context);
		final View view = LayoutInflater.from(context).inflate(R.layout.alert_dialog, null);
		((TextView) view.findViewById(R.id.handwriting_tip)).setText(mode == InfoConstants.HANDWRITINGMODE_HANDWRITING
				? R.string.res_handwriting_clear : R.string.res_handwriting_graffiti_clear);
		view.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_cancel).setOnClickListener(itemsOnClick);
		view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Only a release above the top of pop_layout dismisses the popup. Returning true
				// consumes every touch, including those inside the content.
				if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < view.findViewById(R.id.pop_layout).getTop()) {
					dismiss();
				}
				return true;
			}
		});
		setContentView(view);
		// Filling the screen with a half-transparent black backdrop makes the area outside
		// pop_layout the dim region that closes the popup.
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// Focusable lets the popup take input focus, so the back key can dismiss it.
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0x80000000));
	}
}
