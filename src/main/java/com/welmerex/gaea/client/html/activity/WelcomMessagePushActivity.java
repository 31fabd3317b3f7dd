/*
 * Shows the title and update time of every pending push document, one per line, with an OK button
 * that closes the screen. The static welcomePushActivityInstance lets other code reach the live
 * instance. onDestroy clears it only if it still refers to this one.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.common.ActivityUtil;
import com.welmerex.xpush.manager.Services;
import com.welmerex.xpush.valueobj.DocInfo;

/**
 * 启动时显示等待着的推送消息（推送广告），可以关闭。页面宿主出现时由 GaeaAndroid 关闭。
 */
public class WelcomMessagePushActivity extends Activity {

	public static WelcomMessagePushActivity welcomePushActivityInstance = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.message);
		// 等待着的全部推送消息，最新的在上
		StringBuilder text = new StringBuilder();
		// Inserting at position 0 reverses the list order, so documents A then B display as B
		// above A.
		for (DocInfo doc : Services.docMng.docs_)
			text.insert(0, doc.title + "  " + doc.updated + "\n");
		((TextView) findViewById(R.id.message)).setText(text);
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		welcomePushActivityInstance = this;
	}

	@Override
	public void onDestroy() {
		// The check stops an older instance being destroyed from clearing a newer one that has
		// already registered.
		if (welcomePushActivityInstance == this)
			welcomePushActivityInstance = null;
		super.onDestroy();
	}
}
