/*
 * Checks the about screen. Its figures must match the global screen size and the licence text, the
 * homepage button must open the address read from the contact file, and the update button must
 * send a script event. Setup must come before the activity is built: context and settings loaded,
 * contact file written, the window manager registered as module 0 and a recording logic module as
 * module 2.
 */
package com.welmerex.gaea.client.html.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.ExecuteScriptEvent;
import com.welmerex.gaea.client.core.logic.LogicManagerModule;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Test
	public void showsTheFiguresAndSendsTheUpdateScriptToModuleTwo() {
		Context ctx = RuntimeEnvironment.getApplication();
		GaeaMain.setContext(ctx);
		Global.loadSetting(ctx);
		FileUtils.writeFile(Utils.getSysFilePath("sys", "contactaddress.xml"),
				"<contactaddress><homepage>http://home.example/</homepage><hotline>123</hotline></contactaddress>");
		final ArrayList<String> scripts = new ArrayList<String>();
		WinManagerModule wmm = new WinManagerModule();
		EventManager.getInstance().registerModule(0, wmm);
		// This module 2 records the script of each ExecuteScriptEvent instead of running it, and
		// returns true as handled.
		EventManager.getInstance().registerModule(2, new LogicManagerModule() {
			@Override
			public boolean handleEvent(EventObj event, Context context) {
				scripts.add(((ExecuteScriptEvent) event).script_);
				return true;
			}
		});

		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		String resolution = ((TextView) a.findViewById(R.id.about_info_resolution)).getText().toString();
		// The resolution text must end with the width and the real height joined by '*', for
		// example 320*480.
		assertTrue(resolution.endsWith(Global.getGlobal().screenAllWidth_ + "*" + Global.getGlobal().getRealScreenHeight()));
		assertTrue(((TextView) a.findViewById(R.id.about_info_licence)).getText().toString()
				.endsWith(ctx.getString(R.string.about_licence_formal_text)));

		a.findViewById(R.id.about_officenet).performClick();
		Intent browse = shadowOf(a).getNextStartedActivity();
		// The homepage from the contact file must be the data of the browse intent.
		assertEquals("http://home.example/", browse.getDataString());

		a.findViewById(R.id.about_update).performClick();
		// Idling the main looper runs what the click posted, so the script reaches module 2 before
		// the list is checked.
		ShadowLooper.idleMainLooper();
		assertEquals("[script:gogaeaupdate]", scripts.toString());
		// The update must also leave the window manager reporting its initialization map as
		// closed.
		assertTrue(wmm.isCloseInitializationMap());
	}
}
