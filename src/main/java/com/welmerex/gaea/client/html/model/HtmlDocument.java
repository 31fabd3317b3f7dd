/*
 * Turns markup text into an Element tree in one left-to-right pass. loadXHtml resets state and
 * calls parse, which dispatches on what follows each '<' to startTag, close or addText. cur_ is
 * the open element that new nodes attach to, and src_ holds the input only while a parse runs.
 * Every malformed case throws IllegalStateException, which loadXHtml catches, leaving the root
 * null while the original text is still kept.
 */
package com.welmerex.gaea.client.html.model;

import java.util.Arrays;
import java.util.HashSet;

import com.welmerex.gaea.client.html.HtmlPage;

/**
 * 页面文档：把 XHTML/UIXML 文本解析成 Element 树，并保留原文。
 * 解析是宽松的：未闭合的元素在文末自动闭合，对不上的结束标签忽略，br/img 等空元素可不写 "/>"。
 * 没有元素、第二个根元素、根外的文字，或标签、注释、CDATA 在文末被截断，都算格式错误，根为 null。
 */
public class HtmlDocument {

	/**
	 * Elements with these names never become cur_, so text after them belongs to their parent.
	 */
	private static final HashSet<String> VOID_TAGS = new HashSet<String>(
			Arrays.asList("br", "img", "link", "meta", "input", "hr"));

	private HtmlPage page_;
	private Element root_;
	private String text_;
	private String src_;
	private Element cur_;

	public HtmlDocument(HtmlPage page) {
		page_ = page;
	}

	public void setPage(HtmlPage page) {
		page_ = page;
	}

	public HtmlPage getPage() {
		return page_;
	}

	public Element getRootElement() {
		return root_;
	}

	/** 原文 */
	public String getText() {
		return text_;
	}

	public void loadXHtml(String xhtml) {
		text_ = xhtml;
		root_ = null;
		cur_ = null;
		if (xhtml == null)
			return;
		src_ = xhtml;
		try {
			parse();
		} catch (IllegalStateException e) {
			root_ = null;
		}
		src_ = null;
		cur_ = null;
	}

	private void parse() {
		String s = src_;
		int n = s.length(), i = s.startsWith("\uFEFF") ? 1 : 0; // 跳过 BOM
		while (i < n) {
			int lt = s.indexOf('<', i);
			if (lt < 0)
				lt = n;
			if (lt > i) {
				// The third argument tells addText whether the text runs straight into an end tag,
				// so it can drop a trailing space.
				addText(s.substring(i, lt), false, s.startsWith("</", lt));
				i = lt;
			} else if (s.startsWith("<!--", i)) {
				i = need("-->", i + 4) + 3;
			} else if (s.startsWith("<![CDATA[", i)) {
				int e = need("]]>", i + 9);
				addText(s.substring(i + 9, e), true, false);
				i = e + 3;
			} else if (s.startsWith("<?", i)) {
				i = need("?>", i + 2) + 2;
			} else if (s.startsWith("<!", i)) {
				i = need(">", i + 2) + 1;
			} else if (s.startsWith("</", i)) {
				int e = need(">", i + 2);
				close(s.substring(i + 2, e).trim().toLowerCase());
				i = e + 1;
			} else if (i + 1 < n && Character.isLetter(s.charAt(i + 1))) {
				i = startTag(i + 1);
			} else {
				// For example, "a < b</p>" inside an element yields three text nodes, "a ", "<"
				// and " b"; outside the root, the lone '<' is an error.
				addText("<", false, false); // 单独的 '<' 当作文字
				i++;
			}
		}
		if (root_ == null)
			throw new IllegalStateException("no element");
	}

	/** 读开始标签（i 指向标签名），返回其后的位置 */
	private int startTag(int i) {
		String s = src_;
		int n = s.length();
		int j = i;
		while (j < n && isNameChar(s.charAt(j)))
			j++;
		// The new element's parent is the current open element, or null when it is the root.
		Element el = new Element(this, cur_, 0, 0);
		el.name = s.substring(i, j).toLowerCase();
		el.tagId = HtmlConst.TagNameToId(el.name);
		boolean closed = false;
		while (true) {
			while (j < n && Character.isWhitespace(s.charAt(j)))
				j++;
			if (j >= n)
				throw new IllegalStateException("tag cut off");
			char c = s.charAt(j);
			if (c == '>') {
				j++;
				break;
			}
			if (c == '/' && s.startsWith("/>", j)) {
				j += 2;
				closed = true;
				break;
			}
			int k = j;
			while (k < n && isNameChar(s.charAt(k)))
				k++;
			if (k == j) { // 无法识别的字符，跳过
				j++;
				continue;
			}
			String an = s.substring(j, k);
			while (k < n && Character.isWhitespace(s.charAt(k)))
				k++;
			String val = "true"; // 只写属性名的布尔属性
			if (k < n && s.charAt(k) == '=') {
				k++;
				while (k < n && Character.isWhitespace(s.charAt(k)))
					k++;
				if (k < n && (s.charAt(k) == '"' || s.charAt(k) == '\'')) {
					int e = need(String.valueOf(s.charAt(k)), k + 1);
					val = decode(s.substring(k + 1, e));
					k = e + 1;
				} else {
					int e = k;
					// An unquoted value runs to whitespace or '>', so in <x a=b/> the value is
					// "b/" and the tag is not self-closed.
					while (e < n && !Character.isWhitespace(s.charAt(e)) && s.charAt(e) != '>')
						e++;
					val = decode(s.substring(k, e));
					k = e;
				}
			}
			int id = HtmlConst.AttrNameToId(an);
			// Unknown attribute names are dropped; a repeated attribute keeps its last value.
			if (id >= 0)
				el.attributes_.setAttribute(id, val);
			j = k;
		}
		if (cur_ == null) {
			// A second top-level element makes the whole document invalid.
			if (root_ != null)
				throw new IllegalStateException("second root");
			root_ = el;
		} else {
			cur_.childElements.add(el);
		}
		if (closed || VOID_TAGS.contains(el.name))
			return j;
		if (el.tagId == HtmlConst.TAG_SCRIPT || el.tagId == HtmlConst.TAG_STYLE) {
			// 脚本和样式原样保留，直到对应的结束标签；CDATA 标记去掉
			int e = j;
			// The search ignores case, so <SCRIPT> ended by </script> still closes the block; tags
			// inside the content are not parsed.
			while (e < n && !s.regionMatches(true, e, "</" + el.name, 0, el.name.length() + 2))
				e++;
			if (e >= n)
				throw new IllegalStateException("script cut off");
			String raw = rawText(s.substring(j, e));
			if (raw.trim().length() > 0)
				el.childElements.add(textElement(el, raw));
			return need(">", e) + 1;
		}
		cur_ = el;
		return j;
	}

	/** 结束标签关闭最近的同名元素及其内的元素；找不到同名元素时忽略 */
	private void close(String name) {
		// For example, in "<div><p>x</div>" the end tag walks up from p, finds div and closes
		// both; a stray "</span>" leaves cur_ as it was.
		for (Element e = cur_; e != null; e = e.parent) {
			if (name.equals(e.name)) {
				cur_ = e.parent;
				return;
			}
		}
	}

	/**
	 * 文字节点：空白文字丢弃；普通文字解码实体、连续空白并成一个空格，作为首个子节点时去掉开头空白，
	 * 紧接结束标签时去掉结尾空白。CDATA 原样保留。
	 */
	private void addText(String raw, boolean cdata, boolean beforeEnd) {
		// Blank text is dropped before the root check, so whitespace outside the root is allowed
		// but other text is not.
		if (!cdata && raw.trim().length() == 0)
			return;
		if (cur_ == null) {
			if (raw.trim().length() > 0)
				throw new IllegalStateException("text outside root");
			return;
		}
		String text = raw;
		if (!cdata) {
			// Whitespace is collapsed before decoding, so &nbsp; survives as a non-breaking space.
			// For example, "\n  Hello  world\n" as the only child before </p> becomes "Hello
			// world".
			text = decode(raw.replaceAll("\\s+", " "));
			if (cur_.childElements.isEmpty())
				text = text.replaceAll("^ ", "");
			if (beforeEnd)
				text = text.replaceAll(" $", "");
		}
		cur_.childElements.add(textElement(cur_, text));
	}

	private Element textElement(Element parent, String text) {
		Element t = new Element(this, parent, 0, 0);
		t.tagId = HtmlConst.TAG_TEXT;
		t.name = "#text";
		t.attributes_.setAttribute(HtmlConst.ATTR_VALUE, text);
		return t;
	}

	/** 脚本/样式内容：CDATA 段内原样，段外解码实体 */
	private String rawText(String s) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (true) {
			int b = s.indexOf("<![CDATA[", i);
			if (b < 0)
				break;
			int e = s.indexOf("]]>", b + 9);
			// An unclosed CDATA inside a script or style fails the whole parse, like other
			// truncation.
			if (e < 0)
				throw new IllegalStateException("CDATA cut off");
			sb.append(decode(s.substring(i, b))).append(s, b + 9, e);
			i = e + 3;
		}
		return sb.append(decode(s.substring(i))).toString();
	}

	private int need(String what, int from) {
		int e = src_.indexOf(what, from);
		if (e < 0)
			throw new IllegalStateException(what + " missing");
		return e;
	}

	private static boolean isNameChar(char c) {
		return Character.isLetterOrDigit(c) || c == '-' || c == '_' || c == ':' || c == '.';
	}

	/** 解码 &amp; &lt; &gt; &quot; &apos; &nbsp; 与数字实体；不认识的原样保留 */
	static String decode(String s) {
		int amp = s.indexOf('&');
		if (amp < 0)
			return s;
		StringBuilder sb = new StringBuilder(s.length());
		int i = 0;
		while (amp >= 0) {
			sb.append(s, i, amp);
			int semi = s.indexOf(';', amp);
			String rep = null;
			// Accepts entity names of 1 to 9 characters; a longer run or a missing ';' leaves the
			// '&' as literal text.
			if (semi > amp + 1 && semi - amp <= 10) {
				String ent = s.substring(amp + 1, semi);
				if (ent.equals("amp"))
					rep = "&";
				else if (ent.equals("lt"))
					rep = "<";
				else if (ent.equals("gt"))
					rep = ">";
				else if (ent.equals("quot"))
					rep = "\"";
				else if (ent.equals("apos"))
					rep = "'";
				else if (ent.equals("nbsp"))
					rep = "\u00a0";
				else if (ent.startsWith("#")) {
					try {
						// Character.toChars rejects out-of-range code points with
						// IllegalArgumentException, and NumberFormatException is a subclass of it,
						// so a bad number leaves the entity as text.
						int cp = ent.startsWith("#x") || ent.startsWith("#X") ? Integer.parseInt(ent.substring(2), 16)
								: Integer.parseInt(ent.substring(1));
						rep = new String(Character.toChars(cp));
					} catch (IllegalArgumentException e) {
					}
				}
			}
			if (rep != null) {
				sb.append(rep);
				i = semi + 1;
			} else {
				sb.append('&');
				// Decoding is a single pass that resumes after each replacement, so "&amp;lt;"
				// becomes "&lt;", not "<".
				i = amp + 1;
			}
			amp = s.indexOf('&', i);
		}
		return sb.append(s.substring(i)).toString();
	}
}
