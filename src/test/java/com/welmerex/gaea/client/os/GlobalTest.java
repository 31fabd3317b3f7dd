/*
 * Checks that settings written by saveSetting come back from a fresh loadSetting: first the
 * defaults (empty management IP, port 8001, cache days from a string resource), then edited values
 * read into a new OaSetInfo. A field never set keeps its default, and the management URL is built
 * from the HTTPS flag, the IP and the SSL port.
 */
package com.welmerex.gaea.client.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.html.activity.SettingActivity;
import com.welmerex.gaea.client.setting.OaSetInfo;

@RunWith(RobolectricTestRunner.class)
public class GlobalTest {

	@Test
	public void savedSettingsAreThereAfterANewLoad() {
		Context ctx = RuntimeEnvironment.getApplication();
		GaeaMain.setContext(ctx);
		Global.loadSetting(ctx);
		OaSetInfo s = Global.getOaSetInfo();
		assertEquals("", s.mngIp_);
		assertEquals(8001, s.mngPort_);
		assertEquals(ctx.getString(R.string.cache_threshold_day_3), s.saveCacheDays_);

		s.mngIp_ = "127.0.0.1";
		s.mngSslPort_ = 9443;
		s.isUseHttps_ = true;
		s.saveCacheDays_ = "0天";
		s.pushManner = SettingActivity.PushNotiManner.Vibrate;
		s.closeSwitchManner = SettingActivity.CloseSwitchManner.fade;
		Global.getGlobal().saveSetting();

		// 新进程：重新读入得到新的设置对象
		Global.loadSetting(ctx);
		OaSetInfo t = Global.getOaSetInfo();
		assertNotSame(s, t);
		assertEquals("127.0.0.1", t.mngIp_);
		assertEquals("0天", t.saveCacheDays_);
		assertEquals(SettingActivity.PushNotiManner.Vibrate, t.pushManner);
		assertEquals(SettingActivity.CloseSwitchManner.fade, t.closeSwitchManner);
		// openSwitchManner was never set, so it is expected to come back at its default,
		// slideleft.
		assertEquals(SettingActivity.OpenSwitchManner.slideleft, t.openSwitchManner);
		assertEquals("https://127.0.0.1:9443/", Global.getGlobal().getMngServerUrl());
		// Loading the settings is also expected to fill in a positive screen width.
		assertTrue(Global.getGlobal().screenAllWidth_ > 0);
	}
}
