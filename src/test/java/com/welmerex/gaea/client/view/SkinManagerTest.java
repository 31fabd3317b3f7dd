/*
 * Writes a skin.css for app skinapp with a toast rule, a toast.warn class rule and a poppage rule,
 * then reads it through SkinManager.getControlSkinInfo. The app id is matched to the folder
 * regardless of case. The class rule overrides the name rule only in the keys it sets, and the
 * others are kept. A control type with no rule, an app without a skin file or an unknown type
 * gives null.
 */
package com.welmerex.gaea.client.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.os.Global;

@RunWith(RobolectricTestRunner.class)
public class SkinManagerTest {

	@Before
	public void writeSkin() throws Exception {
		GaeaMain.setContext(RuntimeEnvironment.getApplication());
		File dir = new File(Global.getFileRootPath() + "apps/skinapp");
		dir.mkdirs();
		Files.write(new File(dir, "skin.css").toPath(), ("toast { color: #ff0000; font-size: 20px; location: center }\n"
				+ "toast.warn { color: #ffff00 }\npoppage { title-background-color: #0000ff }").getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void controlSkinMergesTheClassRuleOverTheNameRule() {
		// "SkinApp" finds the skinapp folder.
		SkinManager.SkinInfo warn = SkinManager.getInstance().getControlSkinInfo(706, "SkinApp", "warn");
		// The color comes from toast.warn: #ffff00 gets a full alpha byte, giving 0xFFFFFF00.
		assertEquals(0xFFFFFF00, warn.cssTable.getColor(0, false));
		// The font size 20 and the location come from the plain toast rule, which the class rule
		// does not override; the argument 16 is not used because a size is set.
		assertEquals(20, warn.cssTable.getToastFontSize(16));
		assertEquals("center", warn.cssTable.csstab.get("location"));
		SkinManager.SkinInfo plain = SkinManager.getInstance().getControlSkinInfo(706, "skinapp", "other");
		// Class "other" has no rule, so the plain toast color #ff0000 is used, giving 0xFFFF0000.
		assertEquals(0xFFFF0000, plain.cssTable.getColor(0, false));
		// Control 709 reads the poppage rule; its title-background-color #0000ff gives 0xFF0000FF.
		assertEquals(0xFF0000FF, SkinManager.getInstance().getControlSkinInfo(709, "skinapp", null).cssTable
				.getTitleBackGourndColor(0, true));
	}

	@Test
	public void missingRulesOrSkinFilesGiveNull() {
		assertNull(SkinManager.getInstance().getControlSkinInfo(704, "skinapp", "")); // grid: no rule
		assertNull(SkinManager.getInstance().getControlSkinInfo(706, "noskinapp", ""));
		assertNull(SkinManager.getInstance().getControlSkinInfo(123, "skinapp", ""));
	}
}
