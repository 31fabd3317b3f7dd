package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.common.ActivityUtil;

/**
 * 启动时显示的推送消息（推送广告）。页面宿主出现时由 GaeaAndroid 关闭。
 */
public class WelcomMessagePushActivity extends Activity {

	public static WelcomMessagePushActivity welcomePushActivityInstance = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.message);
		((TextView) findViewById(R.id.message)).setText(getIntent().getStringExtra("message"));
		welcomePushActivityInstance = this;
	}

	@Override
	public void onDestroy() {
		if (welcomePushActivityInstance == this)
			welcomePushActivityInstance = null;
		super.onDestroy();
	}
}
