/*
 * Stand-in for the maker's push SDK message object (com.welmerex.xpush.valueobj.DocInfo), which no
 * registry serves: one push document with the fields the client reads.
 */
package com.welmerex.xpush.valueobj;

public class DocInfo {
	/** 推送标识 */
	public String id = "";
	/** "true" 表示带附件 */
	public String docType = "";
	public String title = "";
	public String updated = "";
	/** 所属应用 */
	public String appId = "";
}
