/*
 * Holds one entry of a select or option list as plain public fields, with nested entries kept in
 * childOption.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.os.Rect_;

import java.util.ArrayList;

/**
 * 下拉框、选项列表中的一项。字符串字段缺省为 ""。
 */
public class Option {
	public String optionValue = "";
	public String optionText = "";
	public String optionId = "";
	public String optionOnClick = "";
	public String optionTarget = "";
	public String optionUrlType = "";
	public String downloadFileName = "";
	public String method = "";
	public boolean optionSelected;
	public boolean optionDisabled;
	public boolean defaultSelected;
	/** 为凑足行数而补的空行 */
	public boolean isPaint;
	public int index;
	/** 绘制时填写的点击区域 */
	public Rect_ rect = new Rect_();
	public ArrayList<Option> childOption = new ArrayList<Option>();

	/**
	 * Recurses into each child before clearing the list, so calling dispose on the root releases
	 * the whole nested tree depth first.
	 */
	public void dispose() {
		for (Option child : childOption)
			child.dispose();
		childOption.clear();
	}
}
