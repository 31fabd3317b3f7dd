/*
 * Parses XHTML text with HtmlDocument.loadXHtml and checks the element tree from getRootElement.
 * The checks cover tag ids, parent links, typed attribute reads, text nodes with entities and
 * CDATA resolved, dropped comments, unknown tags kept as containers, and a null root for malformed
 * input. The parse helper also asserts that getText returns the input unchanged.
 */
package com.welmerex.gaea.client.html.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HtmlDocumentTest {

	/**
	 * The page covers: an XML declaration and doctype, named and numeric entities,
	 * whitespace-padded title text, script text mixing an escaped < with a CDATA section, an
	 * unknown bogus attribute, a <br> with no end tag, a bare disabled attribute, and a comment
	 * containing angle brackets.
	 */
	private static final String PAGE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE html>\n"
			+ "<html>\n <head>\n  <title>\n   My  &amp; &#x41;&#66; Title\n  </title>\n"
			+ "  <script>if (a &lt; b) x();<![CDATA[ if (c < d && e) y(); ]]></script>\n"
			+ "  <style>p { color: red }</style>\n </head>\n"
			+ " <body class='main' onload=\"init()\" bogus=\"x\">\n"
			+ "  <div id=\"d1\">Hello <font>big</font> world\n  </div><br>\n"
			+ "  <select><option selected=\"selected\" value=\"1\" disabled>One &lt;1&gt;</option></select>\n"
			+ "  <!-- a <comment> -->\n  <p><![CDATA[ <b>raw</b> ]]></p>\n </body>\n</html>\n";

	private static Element parse(String text) {
		HtmlDocument doc = new HtmlDocument(null);
		doc.loadXHtml(text);
		assertEquals(text, doc.getText());
		return doc.getRootElement();
	}

	/**
	 * The node must be a text node with no children; its content is read as attribute 201.
	 */
	private static String text(Element el) {
		assertEquals(HtmlConst.TAG_TEXT, el.getTagId());
		assertEquals(0, el.getElementCount());
		return el.attributes_.getAttribute_Str(201, null);
	}

	@Test
	public void buildsTheTreeWithTagIdsAttributesAndTextNodes() {
		Element html = parse(PAGE);
		assertEquals(HtmlConst.TAG_HTML, html.getTagId());
		assertEquals(2, html.getElementCount());
		Element head = html.getElement(0), body = html.getElement(1);
		assertEquals(HtmlConst.TAG_HEAD, head.getTagId());
		assertEquals(html, head.getParent());
		assertEquals(3, head.getElementCount());
		// The title text is trimmed and inner runs of spaces collapse, so "My  &amp; &#x41;&#66;
		// Title" becomes "My & AB Title".
		assertEquals("My & AB Title", text(head.getElement(0).getElement(0)));
		assertEquals(HtmlConst.TAG_SCRIPT, head.getElement(1).getTagId());
		// The unescaped text and the CDATA content join into one text node, and the CDATA part
		// keeps its spaces as written.
		assertEquals("if (a < b) x(); if (c < d && e) y(); ", text(head.getElement(1).getElement(0)));
		assertEquals("p { color: red }", text(head.getElement(2).getElement(0)));

		assertEquals(HtmlConst.TAG_BODY, body.getTagId());
		assertEquals("main", body.attributes_.getAttribute_Str(HtmlConst.ATTR_CLASS, ""));
		assertEquals("init()", body.attributes_.getAttribute(HtmlConst.ATTR_ONLOAD));
		assertEquals(4, body.getElementCount()); // div, br, select, p; the comment is dropped
		Element div = body.getElement(0);
		assertEquals("d1", div.attributes_.getAttribute_Str(HtmlConst.ATTR_ID, ""));
		assertEquals(3, div.getElementCount());
		assertEquals("Hello ", text(div.getElement(0)));
		assertEquals(HtmlConst.TAG_FONT, div.getElement(1).getTagId());
		assertEquals("big", text(div.getElement(1).getElement(0)));
		// The newline and indentation before </div> are dropped, but the leading space of " world"
		// stays.
		assertEquals(" world", text(div.getElement(2)));
		assertEquals(HtmlConst.TAG_BR, body.getElement(1).getTagId());
		assertEquals(0, body.getElement(1).getElementCount());

		Element option = body.getElement(2).getElement(0);
		assertEquals(HtmlConst.TAG_OPTION, option.getTagId());
		// The test expects selected="selected" and a bare disabled both to read as true, and value
		// "1" to read as the int 1.
		assertTrue(option.attributes_.getAttribute_Bool(HtmlConst.ATTR_SELECTED, false));
		assertTrue(option.attributes_.getAttribute_Bool(HtmlConst.ATTR_DISABLED, false));
		assertEquals(1, option.attributes_.getAttribute_Int(HtmlConst.ATTR_VALUE, 0));
		assertEquals("One <1>", text(option.getElement(0)));
		assertEquals(" <b>raw</b> ", text(body.getElement(3).getElement(0)));
		// Out-of-range indexes on either side return null rather than throwing.
		assertNull(body.getElement(4));
		assertNull(body.getElement(-1));
	}

	@Test
	public void unknownTagsAreContainersAndStrayEndTagsAreIgnored() {
		// The stray </span> is ignored, and the missing </body> and </html> at the end still give
		// a root.
		Element html = parse("<html><body><mytag><p>a</span></p>b</mytag>");
		Element my = html.getElement(0).getElement(0);
		assertEquals(HtmlConst.TAG_UNKNOWN, my.getTagId());
		assertEquals("mytag", my.name);
		assertEquals(2, my.getElementCount());
		assertEquals("a", text(my.getElement(0).getElement(0)));
		assertEquals("b", text(my.getElement(1)));
	}

	@Test
	public void malformedDocumentsHaveNoRoot() {
		// An unterminated tag, an unclosed comment, bare text, two root elements and empty input
		// all give a null root.
		assertNull(parse("<html><body><div class=\"a\""));
		assertNull(parse("<html><body><!-- never closed</body></html>"));
		assertNull(parse("just text"));
		assertNull(parse("<html></html><html></html>"));
		assertNull(parse(""));
	}

	@Test
	public void booleanAttributesAcceptTheMarkupForms() {
		// getAttribute_Bool reads the attribute's own name ("checked") and Boolean.TRUE as true
		// and "false" as false, and it returns the default for a key that is missing.
		AttributeSet set = new AttributeSet();
		set.setAttribute(1, "checked");
		set.setAttribute(2, Boolean.TRUE);
		set.setAttribute(3, "false");
		assertTrue(set.getAttribute_Bool(1, false));
		assertTrue(set.getAttribute_Bool(2, false));
		assertEquals(false, set.getAttribute_Bool(3, true));
		assertTrue(set.getAttribute_Bool(4, true));
	}
}
