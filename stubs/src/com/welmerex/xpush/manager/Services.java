/*
 * Stand-in for the maker's push SDK service holder (com.welmerex.xpush.manager.Services), which no
 * registry serves: the push messages are kept in memory in docMng.
 */
package com.welmerex.xpush.manager;

import com.welmerex.xpush.valueobj.DocInfo;

import java.util.ArrayList;
import java.util.Iterator;

public class Services {

	public static final DocManager docMng = new DocManager();

	/** 收到的推送消息 */
	public static class DocManager {
		public final ArrayList<DocInfo> docs_ = new ArrayList<DocInfo>();

		/** 删除某应用的全部消息（卸载应用时调用，可在后台线程） */
		public synchronized void deleteMessagebyAppId(String appid) {
			for (Iterator<DocInfo> it = docs_.iterator(); it.hasNext();) {
				if (it.next().appId.equalsIgnoreCase(appid))
					it.remove();
			}
		}
	}
}
