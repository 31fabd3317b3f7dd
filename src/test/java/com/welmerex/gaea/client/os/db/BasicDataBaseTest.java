/*
 * Checks BasicDataBase on a db3 file under the files directory. An update text can hold several
 * statements, and parameters can be null. A query result has the column names as row 0 and the
 * data rows after it, with values as strings. A bad statement gives false from an update and null
 * from a query.
 */
package com.welmerex.gaea.client.os.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BasicDataBaseTest {

	@Test
	public void queryHasHeaderRowThenDataRows() {
		String path = RuntimeEnvironment.getApplication().getFilesDir() + "/data/db/system.db3";
		BasicDataBase db = new BasicDataBase(path);
		// A freshly opened database file has no table T yet.
		assertFalse(db.isTableExist("T"));
		// 一段文本里的多条语句；引号内的 ';' 不是分隔符
		assertTrue(db.executeUpdate("create table T(uid INTEGER primary key autoincrement, url nvarchar(256), n int);\n"
				+ "insert into T(url, n) values('http://a/b?x=1;y=2', 1);"));
		// The null parameter is stored as SQL NULL and read back below as a Java null.
		assertTrue(db.executeUpdate("insert into T(url, n) values(?, ?)", new Object[] { null, 2 }));
		assertTrue(db.isTableExist("T"));

		ArrayList<String[]> list = db.executeQuery("select * from T order by n; ");
		// Three rows: the header plus the two inserted rows ordered by n.
		assertEquals(3, list.size());
		assertArrayEquals(new String[] { "uid", "url", "n" }, list.get(0));
		assertEquals("http://a/b?x=1;y=2", list.get(1)[1]);
		assertNull(list.get(2)[1]);
		// A null argument array is accepted; row 1 is the first data row, and the int column comes
		// back as the string "2".
		assertEquals("2", db.executeQuery("select n from T where url is null", null).get(1)[0]);
		// No row has n above 5, so the single row is the header; an empty result still carries it.
		assertEquals(1, db.executeQuery("select * from T where n > ?", new String[] { "5" }).size());

		// A missing table gives false and null rather than an exception.
		assertFalse(db.executeUpdate("insert into Missing values(1)"));
		assertNull(db.executeQuery("select * from Missing"));
	}
}
