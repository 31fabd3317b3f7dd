package com.welmerex.gaea.client.os.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

/**
 * SQLite 数据库文件的简单封装。
 */
public class BasicDataBase {
	private static final String tag = "BasicDataBase";
	private final SQLiteDatabase db_;

	/** 打开（必要时创建）path 处的数据库文件，上级目录不存在时一并创建 */
	public BasicDataBase(String path) {
		File parent = new File(path).getParentFile();
		if (parent != null && !parent.exists())
			parent.mkdirs();
		db_ = SQLiteDatabase.openOrCreateDatabase(path, null);
	}

	public boolean isTableExist(String table) {
		ArrayList<String[]> list = executeQuery("select name from sqlite_master where type='table' and name=?",
				new String[] { table });
		return list != null && list.size() > 1;
	}

	/**
	 * 执行一段 SQL 文本，可含多条以 ';' 分隔的语句（引号内的 ';' 不作分隔）。
	 */
	public boolean executeUpdate(String sql) {
		if (sql == null)
			return false;
		try {
			for (String s : splitStatements(sql)) {
				db_.execSQL(s);
			}
			return true;
		} catch (Exception e) {
			Log.e(tag, "executeUpdate: " + e.getMessage());
			return false;
		}
	}

	/** 单条语句，值用 '?' 绑定 */
	public boolean executeUpdate(String sql, Object[] args) {
		try {
			db_.execSQL(sql, args);
			return true;
		} catch (Exception e) {
			Log.e(tag, "executeUpdate: " + e.getMessage());
			return false;
		}
	}

	/**
	 * 查询结果：第 0 行是列名，数据从第 1 行开始；NULL 值为 null。出错时返回 null。
	 */
	public ArrayList<String[]> executeQuery(String sql) {
		return executeQuery(sql, null);
	}

	public ArrayList<String[]> executeQuery(String sql, String[] args) {
		Cursor c = null;
		try {
			c = db_.rawQuery(sql, args);
			ArrayList<String[]> list = new ArrayList<String[]>();
			list.add(c.getColumnNames());
			int n = c.getColumnCount();
			while (c.moveToNext()) {
				String[] row = new String[n];
				for (int i = 0; i < n; i++) {
					row[i] = c.isNull(i) ? null : c.getString(i);
				}
				list.add(row);
			}
			return list;
		} catch (Exception e) {
			Log.e(tag, "executeQuery: " + e.getMessage());
			return null;
		} finally {
			if (c != null)
				c.close();
		}
	}

	public void beginTransaction() {
		db_.beginTransaction();
	}

	public void commitTransaction() {
		db_.setTransactionSuccessful();
		db_.endTransaction();
	}

	private static ArrayList<String> splitStatements(String sql) {
		ArrayList<String> list = new ArrayList<String>();
		StringBuilder cur = new StringBuilder();
		char quote = 0;
		for (int i = 0; i < sql.length(); i++) {
			char ch = sql.charAt(i);
			if (quote != 0) {
				if (ch == quote)
					quote = 0;
			} else if (ch == '\'' || ch == '"') {
				quote = ch;
			} else if (ch == ';') {
				add(list, cur);
				continue;
			}
			cur.append(ch);
		}
		add(list, cur);
		return list;
	}

	private static void add(ArrayList<String> list, StringBuilder cur) {
		String s = cur.toString().trim();
		if (s.length() > 0)
			list.add(s);
		cur.setLength(0);
	}
}
