/*
 * Parses CSS text into flat Rule objects and builds a CssTable for page elements or skin controls.
 * loadCss removes the BOM, comments and HTML comment markers, splits the text into selector and
 * body blocks, and skips at-rules whole. All selectors in a comma list share one parsed
 * declaration map. getCssTable starts from the parent's inherited properties, then applies
 * matching rules in ascending weight, then the inline style. Each later put overwrites an earlier
 * one, which is how precedence works.
 */
package com.welmerex.gaea.client.html.css;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;

/**
 * 页面样式表。规则的选择器支持 tag、.class、#id、tag.class、tag#id、* 以及逗号列表；
 * 按 id > class > tag 的权重应用，权重相同时后加载的规则优先，元素的 style 属性（202）最后应用。
 */
public class MyStyle {

	/**
	 * Only these properties are copied from the parent. Others, such as background or margin,
	 * start empty for each element.
	 */
	private static final String[] INHERITED = { "color", "font-size", "font-weight", "font-style",
			"text-align", "line-height" };
	private static final String[] SIDES = { "top", "right", "bottom", "left" };

	/**
	 * A null tag or id matches anything. Every class in classes must be present on the element.
	 */
	private static class Rule {
		String tag;
		String id;
		ArrayList<String> classes = new ArrayList<String>();
		/**
		 * Weight is 1 per tag, 10 per class and 100 per id, so "div.a.b" weighs 21 and "#x" weighs
		 * 100.
		 */
		int spec;
		Map<String, String> decls;

		boolean matches(String t, String[] cls, String i) {
			if ((tag != null && !tag.equals(t)) || (id != null && !id.equals(i)))
				return false;
			for (String c : classes) {
				boolean found = false;
				// Class names are compared exactly, so case matters.
				for (String e : cls)
					found |= c.equals(e);
				if (!found)
					return false;
			}
			return true;
		}
	}

	private final ArrayList<Rule> rules_ = new ArrayList<Rule>();

	/** 加入一段 CSS 的规则；isNewApp 不影响解析 */
	public void loadCss(String css, boolean isNewApp) {
		if (css == null)
			return;
		css = css.replace("\uFEFF", "").replaceAll("(?s)/\\*.*?\\*/", "").replace("<!--", "").replace("-->", "");
		int i = 0, n = css.length();
		while (i < n) {
			int lb = css.indexOf('{', i);
			if (lb < 0)
				break;
			String sel = css.substring(i, lb);
			// The selector is the text after the last ';' before '{', so "@charset \"x\"; p"
			// yields "p".
			sel = sel.substring(sel.lastIndexOf(';') + 1).trim(); // 跳过 @charset 之类的语句
			int rb = css.indexOf('}', lb);
			// Counts depth from this '{' to its matching '}', so rules nested inside @media are
			// skipped with the block. An unclosed block runs rb to n, which ends the loop.
			if (sel.startsWith("@")) { // @media 等块整体跳过
				int depth = 0;
				for (rb = lb; rb < n; rb++) {
					char c = css.charAt(rb);
					if (c == '{')
						depth++;
					else if (c == '}' && --depth == 0)
						break;
				}
			} else {
				// A body without a closing brace runs to the end of the text.
				if (rb < 0)
					rb = n;
				Map<String, String> decls = parseDecls(css.substring(lb + 1, rb));
				// Each selector in a comma list becomes its own Rule sharing the same map. An
				// unsupported selector is dropped without affecting the others.
				for (String one : sel.split(",")) {
					Rule r = parseSelector(one.trim());
					if (r != null) {
						r.decls = decls;
						rules_.add(r);
					}
				}
			}
			i = rb + 1;
		}
	}

	/** 元素的样式：先从 parent 继承 color、字体、text-align、line-height，再按权重应用规则，最后是内联样式 */
	public CssTable getCssTable(Element el, CssTable parent) {
		CssTable t = new CssTable();
		if (parent != null) {
			for (String p : INHERITED) {
				Object v = parent.csstab.get(p);
				if (v != null)
					t.csstab.put(p, v);
			}
		}
		// Text nodes get only the inherited values.
		if (el == null || el.tagId == HtmlConst.TAG_TEXT)
			return t;
		String tag = el.name != null ? el.name.toLowerCase() : HtmlConst.TagIdToName(el.tagId);
		apply(t, tag, el.attributes_.getAttribute_Str(HtmlConst.ATTR_CLASS, ""),
				el.attributes_.getAttribute_Str(HtmlConst.ATTR_ID, ""));
		// Applied last, so inline "color:red" beats a rule "#x{color:blue}".
		t.csstab.putAll(parseDecls(el.attributes_.getAttribute_Str(HtmlConst.ATTR_STYLE, "")));
		return t;
	}

	/** 控件名为 tag、类为 cls（可为空）时命中的规则合成的表；没有命中的规则时为 null（皮肤用） */
	public CssTable getRuleTable(String tag, String cls) {
		CssTable t = new CssTable();
		// Returns null when no rule matches, so callers can tell "no styling" apart from an empty
		// table.
		return apply(t, tag, cls == null ? "" : cls, "") ? t : null;
	}

	private boolean apply(CssTable t, String tag, String cls, String id) {
		// "a  b" splits into ["a","b"]. A blank string gives [""], which matches no selector class
		// because selector classes are never empty.
		String[] classes = cls.trim().split("\\s+");
		ArrayList<Rule> hit = new ArrayList<Rule>();
		for (Rule r : rules_) {
			if (r.matches(tag, classes, id))
				hit.add(r);
		}
		// The sort is stable, so rules of equal weight keep load order and a later one is put last
		// and wins.
		Collections.sort(hit, (a, b) -> a.spec - b.spec); // 稳定排序，同权重保持加载顺序
		for (Rule r : hit)
			t.csstab.putAll(r.decls);
		return !hit.isEmpty();
	}

	/** 复合选择器：可选的 tag 或 *，后跟任意个 .class / #id；其它（如后代选择器）不支持，返回 null */
	private static Rule parseSelector(String sel) {
		// (?U) makes \w match Unicode letters. "*", "p.a#b" and ".x.y" are accepted. "div p",
		// "a:hover" and "a>b" are rejected. The empty string matches the pattern, so the length
		// check rejects it.
		if (!sel.matches("(?U)(\\*|[A-Za-z][\\w-]*)?([.#][\\w-]+)*") || sel.length() == 0)
			return null;
		Rule r = new Rule();
		// The lookahead split keeps the marker on each part: "p.a#b" becomes "p", ".a", "#b".
		for (String part : sel.split("(?=[.#])")) {
			if (part.startsWith(".")) {
				r.classes.add(part.substring(1));
				r.spec += 10;
			} else if (part.startsWith("#")) {
				r.id = part.substring(1);
				r.spec += 100;
			} else if (!part.equals("*")) {
				r.tag = part.toLowerCase();
				r.spec += 1;
			}
		}
		return r;
	}

	/** "name: value; ..." 解析成有序表；属性名小写，值去空白并去掉 !important，简写属性展开成各分项 */
	static Map<String, String> parseDecls(String body) {
		LinkedHashMap<String, String> m = new LinkedHashMap<String, String>();
		for (String d : body.split(";")) {
			int c = d.indexOf(':');
			// Skips pieces that have no colon or start with one.
			if (c <= 0)
				continue;
			String name = d.substring(0, c).trim().toLowerCase();
			// "!important" is removed without regard to case, so it adds no extra weight.
			String v = d.substring(c + 1).replaceAll("(?i)!\\s*important", "").trim();
			if (name.length() == 0 || v.length() == 0)
				continue;
			// The shorthand is kept and also expanded. Longhands written later in the same body
			// overwrite the expansion, in source order.
			m.put(name, v);
			expand(m, name, v);
		}
		return m;
	}

	/** margin/padding（1 到 4 个值）、border、background 的简写展开 */
	private static void expand(HashMap<String, String> m, String name, String v) {
		// Spaces around commas and inside parentheses are removed so that "rgb(1, 2, 3)" stays one
		// token.
		String[] tok = v.replaceAll("\\s*,\\s*", ",").replaceAll("\\(\\s*", "(").replaceAll("\\s*\\)", ")").split("\\s+");
		if (name.equals("margin") || name.equals("padding")) {
			// "1px 2px" gives top 1px, right 2px, bottom 1px, left 2px. With three values, left
			// copies the second. Beyond four values, only the first four are used.
			int[] idx = tok.length == 1 ? new int[] { 0, 0, 0, 0 } : tok.length == 2 ? new int[] { 0, 1, 0, 1 }
					: tok.length == 3 ? new int[] { 0, 1, 2, 1 } : new int[] { 0, 1, 2, 3 };
			for (int i = 0; i < 4; i++)
				m.put(name + "-" + SIDES[i], tok[idx[i]]);
		} else if (name.equals("border")) {
			for (String t : tok) {
				// "1px solid #ccc" sets border-width 1px and border-color #ccc, while style
				// keywords are dropped.
				if (t.equals("none"))
					m.put("border-width", "0");
				else if (Character.isDigit(t.charAt(0)) || t.charAt(0) == '.')
					m.put("border-width", t);
				else if (!t.matches("solid|dashed|dotted|double|groove|ridge|inset|outset|hidden"))
					m.put("border-color", t);
			}
		} else if (name.equals("background")) {
			boolean color = false;
			for (String t : tok) {
				// "#fff url(a.png) no-repeat" sets background-color #fff and background-image
				// url(a.png), which CssTable strips later. Only the first colour-like token is
				// kept.
				if (t.startsWith("url("))
					m.put("background-image", t);
				else if (!color && !t.matches("(no-)?repeat(-x|-y)?|fixed|scroll|center|top|bottom|left|right|[\\d.].*")) {
					m.put("background-color", t);
					color = true;
				}
			}
		}
	}
}
