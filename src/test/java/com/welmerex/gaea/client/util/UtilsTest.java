/*
 * Checks version, path, XML and template helpers of Utils, FileUtils and DomParser against files
 * written under Global.getFileRootPath(), which setUp reads after GaeaMain.setContext. Versions
 * compare numerically part by part, with missing parts counting as zero. sys: and tmp paths map
 * below the file root with backslashes turned into slashes, and app folders use the lower-cased
 * id. A config.xml parses into the same AppDataInfo after a DomParser round trip and after
 * AppDataInfo.toXml, and the installed-app scan skips the home app and configs that do not parse.
 */
package com.welmerex.gaea.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	private Context ctx;
	private String root;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		GaeaMain.setContext(ctx);
		root = Global.getFileRootPath();
	}

	@Test
	public void compareVersionComparesDottedNumbers() {
		// Parts compare as numbers: 10 > 9, although "1.10" sorts before "1.9" as text.
		assertTrue(Utils.compareVersion("1.10", "1.9") > 0);
		assertTrue(Utils.compareVersion("1.2", "1.2.1") < 0);
		// Trailing zero parts make no difference, so "2.0" equals "2.0.0".
		assertEquals(0, Utils.compareVersion("2.0", "2.0.0"));
		// An empty version counts as lower than any real one.
		assertTrue(Utils.compareVersion("1.0", "") > 0);
	}

	@Test
	public void sysPathsMapUnderTheFileRoot() {
		assertTrue(root.endsWith("/"));
		assertEquals(root + "res/img/default_desktopview.png",
				Utils.getSysFilePath("sys:res\\img\\default_desktopview.png"));
		// "tmp" 与 "data/tmp" 必须是同一目录（差量更新两处路径一致）
		assertEquals(Utils.getSysFilePath("data/tmp/tmpx", "diff.xml"), Utils.getSysFilePath("tmp", "tmpx/diff.xml"));
		// "tmp" maps to data/tmp under the root, which is what makes the two diff.xml paths above
		// equal.
		assertEquals(root + "data/tmp/appinfo.dat", Utils.getSysFilePath("tmp", "appinfo.dat"));
		// The app id is lower-cased in the path: "Demo@X" goes to apps/demo@x.
		assertEquals(root + "apps/demo@x/config.xml", Utils.getAppIdFilePath("Demo@X", "config.xml"));
	}

	/**
	 * Uses an escaped '&' in the name, a relative icon with a backslash, a sys: selecticon, the
	 * demo flag and a landscape orientation, so each conversion path is exercised.
	 */
	private static final String CONFIG = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<config>"
			+ "<appid>Demo@X</appid><name>演示 &amp; 测试</name><version>1.2.0</version>"
			+ "<icon>img\\icon.png</icon><selecticon>sys:res\\img\\s.png</selecticon>"
			+ "<homepage>index.xhtml</homepage><demo>true</demo><orientation>landscape</orientation></config>";

	/**
	 * The relative icon becomes an absolute path in the lower-cased app folder, while the sys:
	 * selecticon is kept as written; landscape is expected to give isLand_ false and
	 * landOrientation_ true, and a parsed file is NOTSETUP.
	 */
	private void assertConfigValues(AppDataInfo a) {
		assertEquals("Demo@X", a.appid_);
		assertEquals("演示 & 测试", a.name_);
		assertEquals("1.2.0", a.version_);
		assertEquals(root + "apps/demo@x/img/icon.png", a.icon_);
		assertEquals("sys:res\\img\\s.png", a.selecticon_);
		assertEquals("index.xhtml", a.homepage_);
		assertTrue(a.isDemo_);
		assertFalse(a.isLand_);
		assertTrue(a.landOrientation_);
		assertEquals(AppDataInfo.SETUP_STATUS.NOTSETUP, a.setupStatus_);
	}

	@Test
	public void configXmlSurvivesParseToXmlParse() {
		String path = Utils.getAppIdFilePath("demo@x", "config.xml");
		FileUtils.writeFile(path, CONFIG);
		assertConfigValues(Utils.getAppDataInfo(path, ctx));

		// The decoded '&' in the name has to be written back by toXml in a form the parser reads
		// as the same text for this round trip to pass.
		DomElement again = DomParser.parseXmlText(DomParser.parseXmlFile(path, ctx).toXml());
		assertConfigValues(Utils.getAppDataInfo(again, ctx));

		// AppDataInfo.toXml 写回后读出同样的值（安装演示应用时走这条路）
		FileUtils.writeFile(path, Utils.getAppDataInfo(path, ctx).toXml());
		assertConfigValues(Utils.getAppDataInfo(path, ctx));
	}

	@Test
	public void domElementContracts() {
		// Lookups that find nothing give "" for an attribute, an empty list from selectChildNodes
		// and null from selectChildNode; malformed text and a missing file both give null.
		DomElement root = DomParser.parseXmlText("<list><app size=\"2MB\"><appid>a</appid></app><app/></list>");
		assertEquals(2, root.selectChildNodes("app").size());
		assertEquals("2MB", root.childElements_.get(0).getAttribute("size"));
		assertEquals("", root.childElements_.get(1).getAttribute("size"));
		assertEquals(0, root.selectChildNodes("none").size());
		assertNull(root.selectChildNode("none"));
		assertNull(DomParser.parseXmlText("<a><b></a>"));
		// this.root is needed because the local DomElement named root hides the path field.
		assertNull(DomParser.parseXmlFile(this.root + "missing.xml", ctx));
	}

	/**
	 * Of three app folders, the home app and the one whose config is just "<config>" are left out,
	 * so only the demo app is listed.
	 */
	@Test
	public void installedAppsSkipTheHomeAppAndBrokenConfigs() {
		FileUtils.writeFile(Utils.getAppIdFilePath("demo@x", "config.xml"), CONFIG);
		FileUtils.writeFile(Utils.getAppIdFilePath(Global.homeappid_, "config.xml"),
				"<config><appid>" + Global.homeappid_ + "</appid><version>1</version></config>");
		FileUtils.writeFile(Utils.getAppIdFilePath("broken", "config.xml"), "<config>");
		ArrayList<AppDataInfo> list = new ArrayList<AppDataInfo>();
		Utils.getAllAppDataInfo(list);
		assertEquals(1, list.size());
		// A scanned app is expected to be LOCALSETUPED with an empty server version, while
		// getAppDataInfo on the same file gives NOTSETUP.
		assertEquals(AppDataInfo.SETUP_STATUS.LOCALSETUPED, list.get(0).setupStatus_);
		assertEquals("", list.get(0).serversion_);
	}

	@Test
	public void templateVariablesAreReplaced() {
		String path = Utils.getSysFilePath("sys", "t.uixml");
		// ${appsinfo} is replaced by the map's value as is, without escaping.
		FileUtils.writeFile(path, "<body>${appsinfo}</body>");
		java.util.HashMap<String, String> vars = new java.util.HashMap<String, String>();
		vars.put("appsinfo", "<div/>");
		assertEquals("<body><div/></body>", FileUtils.readTxtFile(path, vars, ctx));
		// A null path gives an empty string rather than an exception.
		assertEquals("", FileUtils.readTxtFile(null, vars, ctx));
	}
}
