/*
 * Stores page and control data in one table of a shared database, keyed by page address, key and
 * control id. The singleton creates the table when it first builds, and every query, update and
 * delete takes its condition from where and its bound values from args, so placeholders and values
 * always line up. Passing a null id widens a call to every row for that page and key.
 */
package com.welmerex.gaea.client.view;

import com.welmerex.gaea.client.os.db.BasicDataBase;

import java.util.ArrayList;

/**
 * 页面与控件数据的数据库缓存，按 (页面地址, 键, 控件 id) 保存。
 */
public class CacheManager {

	private static final String TABLE = "CtrlCacheTab";
	/**
	 * Stays null until getInstance receives a non-null database; calls before that with null get
	 * null back.
	 */
	private static CacheManager instance_;
	private final BasicDataBase db_;

	public static class CacheDataInfo {
		public String url_;
		public String key_;
		public String id_;
		public String value_;
		public String type_;
	}

	/**
	 * 第一次调用时传入系统数据库，之后可传 null。
	 */
	public static synchronized CacheManager getInstance(BasicDataBase db) {
		if (instance_ == null && db != null)
			instance_ = new CacheManager(db);
		return instance_;
	}

	private CacheManager(BasicDataBase db) {
		db_ = db;
		// The table is created only when absent, so stored rows carry over between runs; uid is
		// generated and never read here.
		if (!db_.isTableExist(TABLE))
			db_.executeUpdate("create table " + TABLE
					+ "(uid INTEGER primary key autoincrement, url nvarchar(256), key nvarchar(256),"
					+ " id nvarchar(256), value text, type nvarchar(50))");
	}

	/** id 为 null 时匹配该页面该键下的所有控件 */
	private static String where(String id) {
		return id == null ? " where url = ? and key = ?" : " where url = ? and key = ? and id = ?";
	}

	private static String[] args(String url, String key, String id) {
		return id == null ? new String[] { url, key } : new String[] { url, key, id };
	}

	public boolean isExist(String url, String key, String id) {
		ArrayList<String[]> list = db_.executeQuery("select uid from " + TABLE + where(id), args(url, key, id));
		// Like query, which starts reading at index 1, this needs more than one row for a match,
		// so a list of size 1 counts as absent.
		return list != null && list.size() > 1;
	}

	public boolean insert(CacheDataInfo info) {
		return db_.executeUpdate("insert into " + TABLE + "(url, key, id, value, type) values(?, ?, ?, ?, ?)",
				new Object[] { info.url_, info.key_, info.id_, info.value_, info.type_ });
	}

	public boolean upDate(CacheDataInfo info) {
		// Value and type are bound first because their placeholders come before the where clause;
		// for example url a, key b, id c binds [value, type, a, b, c], and a null id updates every
		// control under that page and key.
		return db_.executeUpdate("update " + TABLE + " set value = ?, type = ?" + where(info.id_),
				concat(new Object[] { info.value_, info.type_ }, args(info.url_, info.key_, info.id_)));
	}

	public ArrayList<CacheDataInfo> query(String url, String key, String id) {
		ArrayList<CacheDataInfo> result = new ArrayList<CacheDataInfo>();
		ArrayList<String[]> list = db_.executeQuery("select url, key, id, value, type from " + TABLE + where(id),
				args(url, key, id));
		// Index 0 of the result is never read as data; a null result gives an empty list.
		for (int i = 1; list != null && i < list.size(); i++) {
			String[] row = list.get(i);
			CacheDataInfo info = new CacheDataInfo();
			info.url_ = row[0];
			info.key_ = row[1];
			info.id_ = row[2];
			info.value_ = row[3];
			info.type_ = row[4];
			result.add(info);
		}
		return result;
	}

	public boolean deleteData(CacheDataInfo info) {
		// A null id_ deletes every row for the page and key.
		return db_.executeUpdate("delete from " + TABLE + where(info.id_), args(info.url_, info.key_, info.id_));
	}

	private static Object[] concat(Object[] a, Object[] b) {
		Object[] r = new Object[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}
}
