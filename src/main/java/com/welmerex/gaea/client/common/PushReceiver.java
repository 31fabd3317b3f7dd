package com.welmerex.gaea.client.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.logic.UrlUtil;
import com.welmerex.gaea.client.html.activity.DeskTopActivity;
import com.welmerex.gaea.client.html.activity.SettingActivity.PushNotiManner;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.setting.OaSetInfo;
import com.welmerex.xpush.manager.Services;
import com.welmerex.xpush.valueobj.DocInfo;

import java.util.Calendar;

/**
 * 推送消息的接收者：推送 SDK 收到的消息加到桌面的推送列表，并按设置的提醒方式（响铃、振动、两者、静音）
 * 发通知；夜间模式下 22 点到 7 点之间的通知不响也不振。
 */
public class PushReceiver implements Services.Listener {

	private static PushReceiver instance_;

	public static synchronized PushReceiver getInstance() {
		if (instance_ == null)
			instance_ = new PushReceiver();
		return instance_;
	}

	/** 推送开启时连接推送服务（管理服务器） */
	public static void start() {
		OaSetInfo set = Global.getOaSetInfo();
		if (set.isUsePush)
			Services.start(set.mngIp_, set.mngPort_, getInstance());
	}

	@Override
	public void onReceive(DocInfo doc) {
		DeskTopActivity desk = GaeaMain.getDeskTopActivyty();
		if (desk != null)
			desk.addPush(doc);
		Context ctx = GaeaMain.getContext().getApplicationContext();
		OaSetInfo set = Global.getOaSetInfo();
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		PushNotiManner manner = set.isUsePushNightMode && (hour >= 22 || hour < 7) ? PushNotiManner.Mute : set.pushManner;
		// 每种提醒方式一个通知渠道
		NotificationChannel channel = new NotificationChannel("xpush" + manner.name(),
				ctx.getString(R.string.desktop_more_list_push), manner == PushNotiManner.Mute
						? NotificationManager.IMPORTANCE_LOW : NotificationManager.IMPORTANCE_DEFAULT);
		if (manner == PushNotiManner.Mute || manner == PushNotiManner.Vibrate)
			channel.setSound(null, null);
		channel.enableVibration(manner == PushNotiManner.Vibrate || manner == PushNotiManner.RingAndVibrate);
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.createNotificationChannel(channel);

		RemoteViews view = new RemoteViews(ctx.getPackageName(), R.layout.xpushnotification);
		view.setTextViewText(R.id.xpushmessageline, doc.title);
		Intent list = new Intent(ctx, DeskTopActivity.class).putExtra(UrlUtil.SCRIPT_SHOWDOCLIST, true)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		Notification n = new Notification.Builder(ctx, channel.getId()).setSmallIcon(R.drawable.icon_push)
				.setContentTitle(ctx.getString(R.string.NoticificationMessage)).setContentText(doc.title)
				.setCustomContentView(view).setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(ctx, 0, list, PendingIntent.FLAG_IMMUTABLE)).build();
		nm.notify(R.layout.xpushnotification, n);
	}
}
