/*
 * Checks UrlUtil.parseUrl against a table of links, where each row gives the link, the URLType
 * expected back and the text expected in the StringBuffer argument.
 */
package com.welmerex.gaea.client.core.logic;

import static org.junit.Assert.assertEquals;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.logic.UrlUtil.URLType;
import com.welmerex.gaea.client.os.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UrlUtilTest {

	@Test
	public void classifiesLinksAndPassesTheirArgument() {
		// A context must be set before Global.getFileRootPath is used in the table.
		GaeaMain.setContext(RuntimeEnvironment.getApplication());
		// Only the prefixed kinds from javascript: to signpreview: pass a value, with the prefix
		// cut off. For sys:, the backslashes become slashes under the file root. Bare words such
		// as Close and gosetting count as scripts, while closed.xhtml counts as a file.
		Object[][] table = {
				{ "http://h:8001/a.xhtml", URLType.URL_HTTP, "" },
				{ "HTTPS://h/a", URLType.URL_HTTP, "" },
				{ "page2.xhtml?id=1", URLType.URL_FILE, "" },
				{ "../b/c.uixml", URLType.URL_FILE, "" },
				{ "script:srvmng.list", URLType.URL_SCRIPT, "" },
				{ "Close", URLType.URL_SCRIPT, "" },
				{ "gosetting", URLType.URL_SCRIPT, "" },
				{ "tel:10086", URLType.URL_SCRIPT, "" },
				{ "openpage:p.xhtml", URLType.URL_SCRIPT, "" },
				{ "closed.xhtml", URLType.URL_FILE, "" },
				{ "javascript:go(1)", URLType.URL_JAVASCRIPT, "go(1)" },
				{ "sys:res\\img\\a.png", URLType.URL_SYSFILE, Global.getFileRootPath() + "res/img/a.png" },
				{ "download:a.doc@http://h/f", URLType.URL_DOWNLOADSCRIPT, "a.doc@http://h/f" },
				{ "preview:http://h/f", URLType.URL_PREVIEWSCRIPT, "http://h/f" },
				{ "openfile:f1", URLType.URL_OPENFILE, "f1" },
				{ "signature:s1", URLType.URL_SIGNATURE, "s1" },
				{ "signpreview:s2", URLType.URL_SIGNPREVIEW, "s2" },
				{ "popcontextmenu(menu1)", URLType.URL_POPCONTEXTMENU, "" } };
		for (Object[] row : table) {
			// A new buffer is made for each row, so one row's value never carries into the next.
			StringBuffer param = new StringBuffer();
			assertEquals((String) row[0], row[1], UrlUtil.parseUrl((String) row[0], param));
			assertEquals((String) row[0], row[2], param.toString());
		}
	}
}
