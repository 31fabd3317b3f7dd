/*
 * Plain record of three public strings with no behaviour of its own.
 */
package com.welmerex.gaea.client.manager;

/**
 * 文件缓存记录：本地路径、来源地址、更新时间。
 */
public class OpenFileDataInfo {
	public String path;
	public String url;
	public String updatetime;
}
