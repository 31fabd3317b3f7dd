/*
 * Checks that SettingActivity turns its inputs into the global OaSetInfo only when the home button
 * is pressed. Each test reloads with Global.loadSetting before asserting, so the checks read what
 * was saved rather than what is still in memory. The tests cover fields that cannot be parsed and
 * fall back to SettingActivity's INVALID constants, a switched-off proxy keeping the stored proxy
 * host and port, and back leaving everything unsaved.
 */
package com.welmerex.gaea.client.html.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.setting.OaSetInfo;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	private Context ctx;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		GaeaMain.setContext(ctx);
		// Reloading before each test means the activity and the asserts both start from the stored
		// settings.
		Global.loadSetting(ctx);
	}

	private SettingActivity open() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	private static void type(SettingActivity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void saveKeepsTheValuesAfterTheSettingsAreLoadedAnew() {
		SettingActivity a = open();
		type(a, R.id.setting_ipdomain_input, "mng.example");
		// An empty port and a non-numeric proxy port ("x") cannot be parsed; after the reload they
		// read back as SettingActivity.INVALIDNORMALPORT and INVALIDPROXYPORT.
		type(a, R.id.setting_port_input, "");
		type(a, R.id.setting_secureport_input, "9443");
		// One click on each switch image turns the data-security (isUseHttps_) and proxy options
		// on, as the asserts below expect.
		a.findViewById(R.id.setting_datasecure_image).performClick();
		a.findViewById(R.id.setting_advance_proxy_image).performClick();
		type(a, R.id.setting_advance_proxy_port_input, "x");
		// The task-bar home button saves the form and finishes the activity; the asserts depend on
		// both.
		a.findViewById(R.id.desktop_taskbar_gohome).performClick();
		assertTrue(a.isFinishing());

		// Loading again from storage makes the asserts check the persisted values.
		Global.loadSetting(ctx);
		OaSetInfo s = Global.getOaSetInfo();
		assertEquals("mng.example", s.mngIp_);
		assertEquals(SettingActivity.INVALIDNORMALPORT, s.mngPort_);
		assertEquals(9443, s.mngSslPort_);
		assertTrue(s.isUseHttps_);
		assertTrue(s.proxyenable);
		assertEquals(SettingActivity.INVALIDPROXYPORT, s.proxyport);

		// 再次打开时显示保存的值
		assertEquals("mng.example", ((EditText) open().findViewById(R.id.setting_ipdomain_input)).getText().toString());
	}

	@Test
	public void saveWithTheProxyOffKeepsTheStoredProxy() {
		// The proxy host and port are written and saved directly. The activity opened next has its
		// proxy switch off, and saving from it must leave those two values as stored.
		OaSetInfo s = Global.getOaSetInfo();
		s.proxyip = "proxy.example";
		s.proxyport = 3128;
		Global.getGlobal().saveSetting();
		open().findViewById(R.id.desktop_taskbar_gohome).performClick();
		Global.loadSetting(ctx);
		assertEquals("proxy.example", Global.getOaSetInfo().proxyip);
		assertEquals(3128, Global.getOaSetInfo().proxyport);
	}

	@Test
	public void backLeavesTheSettingsUnchanged() {
		SettingActivity a = open();
		type(a, R.id.setting_ipdomain_input, "other.example");
		// Back finishes without saving, so the typed host never reaches storage.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		Global.loadSetting(ctx);
		assertEquals("", Global.getOaSetInfo().mngIp_);
	}
}
