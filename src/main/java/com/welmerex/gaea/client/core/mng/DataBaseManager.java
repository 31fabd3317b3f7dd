/*
 * Keeps one lazily created instance whose methods create or delete a per-app SQLite file under the
 * data/db directory, named by the lowercased app id.
 */
package com.welmerex.gaea.client.core.mng;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.welmerex.gaea.client.os.Global;

import java.io.File;

/**
 * 应用数据库：每个应用一个 SQLite 文件 data/db/&lt;appid&gt;.db3，安装时建立，卸载时删除。
 */
public class DataBaseManager {

	private static DataBaseManager instance_;

	public static synchronized DataBaseManager createInstance(Context context) {
		if (instance_ == null)
			instance_ = new DataBaseManager();
		return instance_;
	}

	private static File dbFile(String appid) {
		return new File(Global.getFileRootPath() + "data/db/" + appid.toLowerCase() + ".db3");
	}

	public void createAppDataBase(String appid) {
		File f = dbFile(appid);
		// The directory is created first because opening a database does not create missing
		// folders; the handle is closed at once because only the file is needed.
		f.getParentFile().mkdirs();
		SQLiteDatabase.openOrCreateDatabase(f, null).close();
	}

	public void removeAppDataBase(String appid) {
		SQLiteDatabase.deleteDatabase(dbFile(appid));
	}
}
