/*
 * Holds one element's CSS declarations as name-to-value pairs in csstab and exposes typed getters
 * over them. Each getter goes through value, which trims and treats blank as absent, and then
 * through color, image, length/toPx, number or text. Each of these returns the caller's default
 * when the property is missing or does not parse. For font-size, em and % are based on the
 * caller's default. For other lengths, em uses this table's own font-size and % uses the caller's
 * reference. MyStyle fills the map, and setDisplay can change it later.
 */
package com.welmerex.gaea.client.html.css;

import java.util.HashMap;

import com.welmerex.gaea.client.util.CSSUtil;
import com.welmerex.gaea.client.util.Utils;

/**
 * 一个元素（或一个皮肤控件）的样式表：属性名 -> 字符串值。
 * 每个取值方法返回 CSS 的值，没有或不能解析时返回传入的缺省值。
 * 长度：px 或纯数字为像素，dp/dip 按屏幕密度换算，% 取参照值的百分比，em 乘以字号。
 * 颜色方法的 boolean 参数不影响结果（继承已在 MyStyle 里做过）。
 */
public class CssTable {

	/**
	 * Written directly by MyStyle. Values are Objects and are read through toString.
	 */
	public HashMap<String, Object> csstab = new HashMap<String, Object>();

	public HashMap<String, Object> getCSSTab() {
		return csstab;
	}

	/** 值；没有或为空时为 null */
	private String value(String name) {
		// A missing, blank or whitespace-only value all count as absent.
		Object v = csstab.get(name);
		if (v == null)
			return null;
		String s = v.toString().trim();
		return s.length() == 0 ? null : s;
	}

	private int color(String name, int def) {
		String v = value(name);
		return v == null ? def : CSSUtil.parseColor(v, def);
	}

	/** 图片：url(...) 里的地址（去掉引号），其它值（如 none）原样；没有时为 def */
	private String image(String name, String def) {
		String v = value(name);
		if (v == null)
			return def;
		// Strips url(...) and one leading and trailing quote, so url("a/b.png") and url( 'a/b.png'
		// ) both give a/b.png.
		if (v.startsWith("url(") && v.endsWith(")"))
			v = v.substring(4, v.length() - 1).trim().replaceAll("^[\"']|[\"']$", "");
		return v;
	}

	private int length(String name, double ref, int def) {
		// An emSize of -1 makes em use this table's own font-size.
		return toPx(value(name), ref, def, -1);
	}

	/** 长度换算；emSize < 0 时 em 以本表的字号为准 */
	private int toPx(String v, double ref, int def, int emSize) {
		if (v == null)
			return def;
		v = v.toLowerCase();
		// Strips the unit: "12px" and "1.5em" drop 2 chars, "3dip" drops 3, "50%" drops 1 and "10"
		// drops none. An unknown unit such as "2pt" then fails to parse and def is returned.
		int cut = v.endsWith("px") || v.endsWith("dp") || v.endsWith("em") ? 2 : v.endsWith("dip") ? 3
				: v.endsWith("%") ? 1 : 0;
		double n;
		try {
			n = Double.parseDouble(v.substring(0, v.length() - cut).trim());
		} catch (NumberFormatException e) {
			return def;
		}
		if (v.endsWith("dp") || v.endsWith("dip"))
			return Utils.changeDipToPx((int) Math.round(n));
		if (v.endsWith("%"))
			return (int) Math.round(n * ref / 100);
		if (v.endsWith("em"))
			return (int) Math.round(n * (emSize >= 0 ? emSize : getFontSize(Utils.getFontSizeByEm(1, false), false)));
		// Pixels and bare numbers are rounded, so "12.6" gives 13.
		return (int) Math.round(n);
	}

	private double number(String name, double def) {
		String v = value(name);
		if (v != null) {
			try {
				// Only a bare number parses, so "0.5" works but "50%" falls back to def.
				return Double.parseDouble(v);
			} catch (NumberFormatException e) {
			}
		}
		return def;
	}

	private String text(String name) {
		String v = value(name);
		return v == null ? "" : v;
	}

	// 颜色
	public int getColor(int def, boolean b) {
		return color("color", def);
	}

	public int getBackgroundColor(int def, boolean b) {
		return color("background-color", def);
	}

	public int getBorderColor(int def, boolean b) {
		return color("border-color", def);
	}

	public int getButtonBackgroundColor(int def, boolean b) {
		return color("button-background-color", def);
	}

	public int getTitleBackGourndColor(int def, boolean b) {
		return color("title-background-color", def);
	}

	public int getTitleFontColor(int def, boolean b) {
		return color("title-color", def);
	}

	public int getBackgroundClickColor(int def, boolean b) {
		return color("background-click-color", def);
	}

	public int getClickColor(int def) {
		return color("click-color", def);
	}

	public int getCurrentColor(int def) {
		return color("current-color", def);
	}

	public int getCellBackGroundColor(int def) {
		return color("cell-background-color", def);
	}

	public int getCellBackGroundClickColor(int def) {
		return color("cell-background-click-color", def);
	}

	public int getCellBackGroundCurrentColor(int def) {
		return color("cell-background-current-color", def);
	}

	// 图片
	public String getBackgroundImage(String def) {
		return image("background-image", def);
	}

	public String getCellBackGroundImage() {
		return image("cell-background-image", "");
	}

	public String getCellBackGroundClickImage() {
		return image("cell-background-click-image", "");
	}

	public String getCellBackGroundCurrentImage() {
		return image("cell-background-current-image", "");
	}

	public String getIcon() {
		return image("icon", "");
	}

	public String getIconBottomOverLay() {
		return image("icon-bottom-overlay", "");
	}

	public String getIconTopOverLay() {
		return image("icon-top-overlay", "");
	}

	public String getIconTopClickOverLay() {
		return image("icon-top-click-overlay", "");
	}

	public String getOverlayImage() {
		return image("overlay-image", "");
	}

	public String getOverlayClickImage() {
		return image("overlay-click-image", "");
	}

	// 尺寸
	public int getStyleWidth(int ref, int def) {
		return length("width", ref, def);
	}

	public int getStyleHeight(int ref, int def) {
		return length("height", ref, def);
	}

	public int getMarginLeft(int ref, int def) {
		return length("margin-left", ref, def);
	}

	public int getMarginTop(int ref, int def) {
		return length("margin-top", ref, def);
	}

	public int getMarginRight(int ref, int def) {
		return length("margin-right", ref, def);
	}

	public int getMarginBottom(int ref, int def) {
		return length("margin-bottom", ref, def);
	}

	public int getPaddingLeft(int def) {
		// Padding passes 0 as the reference, so any percentage padding comes out as 0.
		return length("padding-left", 0, def);
	}

	public int getPaddingTop(int def) {
		return length("padding-top", 0, def);
	}

	public int getPaddingRight(int def) {
		return length("padding-right", 0, def);
	}

	public int getPaddingBottom(int def) {
		return length("padding-bottom", 0, def);
	}

	public int getIconMarginTop(int ref, int def) {
		return length("icon-margin-top", ref, def);
	}

	public int getIconMarginBottom(int ref, int def) {
		return length("icon-margin-bottom", ref, def);
	}

	public int getIconMarginLeft(int ref, int def) {
		return length("icon-margin-left", ref, def);
	}

	public int getIconMarginRight(int ref, int def) {
		return length("icon-margin-right", ref, def);
	}

	public int getBorderSize(int def) {
		// The border shorthand is expanded by MyStyle into this border-width key.
		return length("border-width", 0, def);
	}

	public int getBorderRadius(int def) {
		return length("border-radius", 0, def);
	}

	public int getCellBackGroundRadius(int def) {
		return length("cell-background-radius", 0, def);
	}

	/** 网格单元的宽、高，ref 为百分比的参照；没有时为 -1 */
	public int getCellWidth(int ref) {
		// A default of -1 lets callers tell "not set" apart from 0.
		return length("cell-width", ref, -1);
	}

	public int getCellHeight(int ref) {
		return length("cell-height", ref, -1);
	}

	/** 网格的列、行间隔，ref 为百分比的参照；没有时为 -1 */
	public int getColspacing(double ref) {
		return length("col-spacing", ref, -1);
	}

	public int getRowspacing(double ref) {
		return length("row-spacing", ref, -1);
	}

	/** 字号（像素）；em 与 % 以 def 为基准 */
	public int getFontSize(int def, boolean isNewApp) {
		String v = value("font-size");
		// def serves as the fallback, the % reference and the em base: with def 14, "150%" gives
		// 21 and "2em" gives 28.
		return toPx(v, def, def, def);
	}

	public int getToastFontSize(int def) {
		return getFontSize(def, false);
	}

	/** 行高；em 与 % 以本表的字号为基准 */
	public int getLineHeight(int def) {
		String v = value("line-height");
		if (v == null)
			return def;
		// The base is this table's own font-size, so font-size 20px with line-height 1.5em gives
		// 30. A unitless "1.5" is read as pixels and gives 2.
		int fs = getFontSize(Utils.getFontSizeByEm(1, false), false);
		return toPx(v, fs, def, fs);
	}

	// 其它
	/** 1 粗体，2 斜体，3 粗斜体，8 常规 */
	public int getFontStyle() {
		String w = text("font-weight").toLowerCase();
		String s = text("font-style").toLowerCase();
		int style = 0;
		// Weights 600 to 900 count as bold. The bits combine, so bold italic gives 3, and neither
		// gives 8 rather than 0.
		if (w.equals("bold") || w.equals("bolder") || w.matches("[6-9]00"))
			style |= 1;
		if (s.equals("italic") || s.equals("oblique"))
			style |= 2;
		return style == 0 ? 8 : style;
	}

	public double getOpacity(double def) {
		return number("opacity", def);
	}

	public double getCellBackGroundOpacity(double def) {
		return number("cell-background-opacity", def);
	}

	/** 0 左，50 居中，100 右 */
	public int getTextAlign() {
		String v = text("text-align").toLowerCase();
		// Any other value, including absent or "justify", gives 0.
		return v.equals("center") ? 50 : v.equals("right") ? 100 : 0;
	}

	/** 0 上，50 居中，100 下 */
	public int getVerticalAlign() {
		String v = text("vertical-align").toLowerCase();
		// "center" is accepted as well as "middle".
		return v.equals("middle") || v.equals("center") ? 50 : v.equals("bottom") ? 100 : 0;
	}

	/** display 的值；没有时为 "" */
	public String getDisplay() {
		return text("display").toLowerCase();
	}

	public void setDisplay(String display) {
		// Later reads of display see this value. A blank value reads back as "".
		csstab.put("display", display);
	}

	public boolean isDisplayNone() {
		return getDisplay().equals("none");
	}

	public boolean isVisibilityHidden() {
		return text("visibility").equalsIgnoreCase("hidden");
	}

	/** 下拉框按钮的位置：left 0，center 50，right 100，或数字 */
	public int getButtonLocation(int def) {
		// Keywords are checked first. Otherwise the value is parsed as a double and truncated, so
		// "37.9" gives 37. An unparseable value gives def.
		String v = text("button-location").toLowerCase();
		if (v.equals("left"))
			return 0;
		if (v.equals("center"))
			return 50;
		if (v.equals("right"))
			return 100;
		return (int) number("button-location", def);
	}

	public int getWindowType(int def) {
		return (int) number("window-type", def);
	}

	/** 网格的显示方式（img、text、mix）；没有时为 "" */
	public String getShowType() {
		return text("show-type");
	}

	/** 网格列数的文字；没有时为 "" */
	public String getCol() {
		return text("col");
	}
}
