/*
 * Holds the fixed numbering used by Element trees: named constants for tag and attribute numbers,
 * plus two tables that pair numbers with lowercase names. A static block turns the tables into
 * lookup maps once, at class load, and the three static methods only read those maps. HtmlDocument
 * calls TagNameToId and AttrNameToId while parsing; TagIdToName goes the other way.
 */
package com.welmerex.gaea.client.html.model;

import java.util.HashMap;

/**
 * 标记语言的常量表：标签号与标签名、属性号与属性名。
 * 标签号 0 到 33（16 除外）是容器，其余是叶子；16 是文本节点，文本放在属性 201 里。
 */
public class HtmlConst {

	/**
	 * TagNameToId returns this for any name not in TAGS; it has no row there, so TagIdToName(0)
	 * gives "".
	 */
	public static final int TAG_UNKNOWN = 0;
	public static final int TAG_HTML = 1;
	public static final int TAG_HEAD = 2;
	public static final int TAG_BODY = 3;
	public static final int TAG_DIV = 4;
	public static final int TAG_P = 5;
	public static final int TAG_FORM = 6;
	public static final int TAG_FONT = 7;
	public static final int TAG_A = 8;
	public static final int TAG_SPAN = 9;
	public static final int TAG_CENTER = 10;
	public static final int TAG_PAGE = 11;
	public static final int TAG_APPITEM = 12;
	public static final int TAG_POPPAGETITLEBAR = 13;
	public static final int TAG_HEADER = 14;
	public static final int TAG_FOOTER = 15;
	/**
	 * The name "#text" begins with '#', which the parser never takes as the start of a tag, so
	 * only text nodes built by HtmlDocument carry this number; TagNameToId("#text") still returns
	 * it.
	 */
	public static final int TAG_TEXT = 16;
	/**
	 * Numbers between the declared constants have no row in TAGS, so they map to "" by number and
	 * no name maps to them.
	 */
	public static final int TAG_FIXSET = 28;
	public static final int TAG_TASKBAR = 34;
	public static final int TAG_TITLE = 35;
	public static final int TAG_IMG = 36;
	public static final int TAG_BR = 37;
	public static final int TAG_SELECT = 38;
	public static final int TAG_OPTION = 39;
	public static final int TAG_ITEM = 40;
	public static final int TAG_GRID = 41;
	public static final int TAG_CELL = 42;
	public static final int TAG_GPS = 43;
	public static final int TAG_GMAP = 44;
	public static final int TAG_BAIDUMAP = 45;
	public static final int TAG_GAODEMAP = 46;
	public static final int TAG_MARKER = 47;
	public static final int TAG_PREVIEW = 48;
	public static final int TAG_TOAST = 49;
	public static final int TAG_MENUBAR = 50;
	public static final int TAG_MENU = 51;
	public static final int TAG_ANIMATIONMENU = 52;
	public static final int TAG_LISTVIEW = 53;
	public static final int TAG_HANDWRITING = 54;
	public static final int TAG_MARQUEE = 63;
	public static final int TAG_CONTEXTMENU = 76;
	/**
	 * HtmlDocument parses script and style elements specially, keeping their content as one raw
	 * text child.
	 */
	public static final int TAG_SCRIPT = 87;
	public static final int TAG_STYLE = 88;
	public static final int TAG_LINK = 89;
	public static final int TAG_TOGGLE = 127;

	/**
	 * Attribute numbers do not overlap tag numbers. The parser drops any attribute name missing
	 * from ATTRS, because AttrNameToId returns -1 for it.
	 */
	public static final int ATTR_HIDEBORDER = 194;
	public static final int ATTR_NAME = 200;
	/**
	 * HtmlDocument also stores the text of a TAG_TEXT node under this number.
	 */
	public static final int ATTR_VALUE = 201;
	public static final int ATTR_STYLE = 202;
	public static final int ATTR_CLASS = 203;
	public static final int ATTR_TYPE = 204;
	public static final int ATTR_SIZE = 205;
	public static final int ATTR_READONLY = 215;
	public static final int ATTR_HREF = 216;
	public static final int ATTR_ONCLICK = 219;
	public static final int ATTR_ONCHANGE = 220;
	public static final int ATTR_DISABLED = 222;
	public static final int ATTR_METHOD = 224;
	public static final int ATTR_ID = 228;
	public static final int ATTR_MULTIPLE = 231;
	/**
	 * Both "selected" and "checked" map here, so markup with either name sets the same attribute;
	 * AttributeSet.getAttribute_Bool likewise treats either word as a true value.
	 */
	public static final int ATTR_SELECTED = 232;
	public static final int ATTR_CAPTION = 233;
	public static final int ATTR_TARGET = 234;
	public static final int ATTR_TOTALPAGE = 249;
	public static final int ATTR_CURRENTPAGE = 250;
	public static final int ATTR_TEXT = 251;
	public static final int ATTR_SRC = 253;
	public static final int ATTR_ICON = 258;
	public static final int ATTR_PATH = 265;
	public static final int ATTR_URLTYPE = 287;
	public static final int ATTR_URL = 288;
	public static final int ATTR_SHOW = 311;
	public static final int ATTR_ONLOAD = 317;
	public static final int ATTR_FILENAME = 357;
	public static final int ATTR_ONSTART = 530;
	public static final int ATTR_ONSTOP = 531;
	public static final int ATTR_ONDESTROY = 540;
	public static final int ATTR_SWITCHTYPE = 602;
	public static final int ATTR_ONRESIZE = 635;
	public static final int ATTR_SATELLITE = 637;
	public static final int ATTR_SYSTEMCONTROL = 638;
	public static final int ATTR_LINE = 639;
	public static final int ATTR_MENUBIND = 653;
	public static final int ATTR_BACKBIND = 654;
	public static final int ATTR_COL = 662;
	public static final int ATTR_SHOWTYPE = 663;
	public static final int ATTR_ISSHOWTIP = 680;
	public static final int ATTR_TIPVALUE = 681;
	public static final int ATTR_BINDID = 719;
	public static final int ATTR_GROUPID = 720;
	public static final int ATTR_MAPTYPE = 733;
	public static final int ATTR_ZOOM = 734;
	public static final int ATTR_LONGITUDE = 735;
	public static final int ATTR_LATITUDE = 736;
	public static final int ATTR_DESCRIPTION = 737;
	public static final int ATTR_CENTER = 738;
	public static final int ATTR_KEY = 739;
	public static final int ATTR_CITY = 763;
	public static final int ATTR_SHOWNUMBER = 766;
	public static final int ATTR_PERSISTNORMAL = 767;
	public static final int ATTR_SHAKE = 800;
	public static final int ATTR_ONPUSH = 801;
	public static final int ATTR_VOLUMEUPBIND = 802;
	public static final int ATTR_VOLUMEDOWNBIND = 803;
	public static final int ATTR_APPID = 804;

	/**
	 * Each row is {number, lowercase name}. The names must stay lowercase because lookups
	 * lowercase their input first. A duplicated number or name would let the later row win in one
	 * of the two maps.
	 */
	private static final Object[][] TAGS = { { TAG_HTML, "html" }, { TAG_HEAD, "head" },
			{ TAG_BODY, "body" }, { TAG_DIV, "div" }, { TAG_P, "p" }, { TAG_FORM, "form" },
			{ TAG_FONT, "font" }, { TAG_A, "a" }, { TAG_SPAN, "span" }, { TAG_CENTER, "center" },
			{ TAG_PAGE, "page" }, { TAG_APPITEM, "appitem" }, { TAG_POPPAGETITLEBAR, "poppagetitlebar" },
			{ TAG_HEADER, "header" }, { TAG_FOOTER, "footer" }, { TAG_TEXT, "#text" },
			{ TAG_FIXSET, "fixset" }, { TAG_TASKBAR, "taskbar" }, { TAG_TITLE, "title" },
			{ TAG_IMG, "img" }, { TAG_BR, "br" }, { TAG_SELECT, "select" }, { TAG_OPTION, "option" },
			{ TAG_ITEM, "item" }, { TAG_GRID, "grid" }, { TAG_CELL, "cell" }, { TAG_GPS, "gps" },
			{ TAG_GMAP, "gmap" }, { TAG_BAIDUMAP, "baidumap" }, { TAG_GAODEMAP, "gaodemap" },
			{ TAG_MARKER, "marker" }, { TAG_PREVIEW, "preview" }, { TAG_TOAST, "toast" },
			{ TAG_MENUBAR, "menubar" }, { TAG_MENU, "menu" }, { TAG_ANIMATIONMENU, "animationmenu" },
			{ TAG_LISTVIEW, "listview" }, { TAG_HANDWRITING, "handwriting" },
			{ TAG_MARQUEE, "marquee" }, { TAG_CONTEXTMENU, "contextmenu" }, { TAG_SCRIPT, "script" },
			{ TAG_STYLE, "style" }, { TAG_LINK, "link" }, { TAG_TOGGLE, "toggle" } };

	/**
	 * Only the name-to-number direction is built from this table, so there is no number-to-name
	 * lookup for attributes, and the repeated ATTR_SELECTED row just adds a second name.
	 */
	private static final Object[][] ATTRS = { { ATTR_HIDEBORDER, "hideborder" }, { ATTR_NAME, "name" },
			{ ATTR_VALUE, "value" }, { ATTR_STYLE, "style" }, { ATTR_CLASS, "class" }, { ATTR_TYPE, "type" },
			{ ATTR_SIZE, "size" }, { ATTR_READONLY, "readonly" }, { ATTR_HREF, "href" },
			{ ATTR_ONCLICK, "onclick" }, { ATTR_ONCHANGE, "onchange" }, { ATTR_DISABLED, "disabled" },
			{ ATTR_METHOD, "method" }, { ATTR_ID, "id" }, { ATTR_MULTIPLE, "multiple" },
			{ ATTR_SELECTED, "selected" }, { ATTR_SELECTED, "checked" }, { ATTR_CAPTION, "caption" },
			{ ATTR_TARGET, "target" }, { ATTR_TOTALPAGE, "totalpage" }, { ATTR_CURRENTPAGE, "currentpage" },
			{ ATTR_TEXT, "text" }, { ATTR_SRC, "src" }, { ATTR_ICON, "icon" }, { ATTR_PATH, "path" },
			{ ATTR_URLTYPE, "urltype" }, { ATTR_URL, "url" }, { ATTR_SHOW, "show" },
			{ ATTR_ONLOAD, "onload" }, { ATTR_FILENAME, "filename" }, { ATTR_ONSTART, "onstart" },
			{ ATTR_ONSTOP, "onstop" }, { ATTR_ONDESTROY, "ondestroy" }, { ATTR_SWITCHTYPE, "switchtype" },
			{ ATTR_ONRESIZE, "onresize" }, { ATTR_SATELLITE, "satellite" },
			{ ATTR_SYSTEMCONTROL, "systemcontrol" }, { ATTR_LINE, "line" }, { ATTR_MENUBIND, "menubind" },
			{ ATTR_BACKBIND, "backbind" }, { ATTR_COL, "col" }, { ATTR_SHOWTYPE, "showtype" },
			{ ATTR_ISSHOWTIP, "isshowtip" }, { ATTR_TIPVALUE, "tipvalue" }, { ATTR_BINDID, "bindid" },
			{ ATTR_GROUPID, "groupid" }, { ATTR_MAPTYPE, "maptype" }, { ATTR_ZOOM, "zoom" },
			{ ATTR_LONGITUDE, "longitude" }, { ATTR_LATITUDE, "latitude" },
			{ ATTR_DESCRIPTION, "description" }, { ATTR_CENTER, "center" }, { ATTR_KEY, "key" },
			{ ATTR_CITY, "city" }, { ATTR_SHOWNUMBER, "shownumber" }, { ATTR_PERSISTNORMAL, "persistnormal" },
			{ ATTR_SHAKE, "shake" }, { ATTR_ONPUSH, "onpush" }, { ATTR_VOLUMEUPBIND, "volumeupbind" },
			{ ATTR_VOLUMEDOWNBIND, "volumedownbind" }, { ATTR_APPID, "appid" } };

	/**
	 * Filled once by the static block and only read afterwards.
	 */
	private static final HashMap<Integer, String> tagNames_ = new HashMap<Integer, String>();
	private static final HashMap<String, Integer> tagIds_ = new HashMap<String, Integer>();
	private static final HashMap<String, Integer> attrIds_ = new HashMap<String, Integer>();

	static {
		// Static initialisers run in textual order, so this block has to stay below the arrays and
		// maps it reads.
		for (Object[] t : TAGS) {
			tagNames_.put((Integer) t[0], (String) t[1]);
			tagIds_.put((String) t[1], (Integer) t[0]);
		}
		for (Object[] a : ATTRS)
			attrIds_.put((String) a[1], (Integer) a[0]);
	}

	/** 标签号对应的标签名（小写），也是页面 tagMap_ 的键；未知为 "" */
	public static String TagIdToName(int tagId) {
		// For example, TagIdToName(TAG_DIV) gives "div"; an undeclared number gives "" and never
		// null.
		String name = tagNames_.get(tagId);
		return name == null ? "" : name;
	}

	/** 标签名对应的标签号，不区分大小写；未知标签为 TAG_UNKNOWN */
	public static int TagNameToId(String name) {
		// The name must be non-null, since it is lowercased first. For example, "DIV" gives 4 and
		// "blink" gives TAG_UNKNOWN.
		Integer id = tagIds_.get(name.toLowerCase());
		return id == null ? TAG_UNKNOWN : id;
	}

	/** 属性名对应的属性号，不区分大小写；未知属性为 -1 */
	public static int AttrNameToId(String name) {
		// For example, "Checked" gives 232 and "foo" gives -1; HtmlDocument keeps an attribute
		// only when the number is 0 or more.
		Integer id = attrIds_.get(name.toLowerCase());
		return id == null ? -1 : id;
	}
}
