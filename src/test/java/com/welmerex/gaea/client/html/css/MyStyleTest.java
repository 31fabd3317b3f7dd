/*
 * Checks MyStyle's CSS loading and cascade through CssTable getters. Elements are built by hand
 * with a tag, class, id and inline style. getCssTable resolves an element's table, optionally from
 * a parent table it inherits from. Getters take a fallback value, returned when the property is
 * unset or cannot be parsed, and some take a base for percent and em values.
 */
package com.welmerex.gaea.client.html.css;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.util.Utils;

@RunWith(RobolectricTestRunner.class)
public class MyStyleTest {

	/**
	 * Builds a bare Element with no document or parent; the tag id comes from HtmlConst, and only
	 * the non-null attributes are set.
	 */
	private static Element el(String tag, String cls, String id, String style) {
		Element e = new Element(null, null, 0, 0);
		e.name = tag;
		e.tagId = HtmlConst.TagNameToId(tag);
		if (cls != null)
			e.attributes_.setAttribute(HtmlConst.ATTR_CLASS, cls);
		if (id != null)
			e.attributes_.setAttribute(HtmlConst.ATTR_ID, id);
		if (style != null)
			e.attributes_.setAttribute(HtmlConst.ATTR_STYLE, style);
		return e;
	}

	private static int color(MyStyle css, Element e) {
		// Returns 0 when no rule sets a color, which the font case relies on.
		return css.getCssTable(e, null).getColor(0, false);
	}

	@Test
	public void idBeatsClassBeatsTagAndLaterRulesWinTies() {
		MyStyle css = new MyStyle();
		// The two loadCss calls add up, and the second sheet's rules count as later. The rule
		// inside the comment in the first sheet must have no effect.
		css.loadCss("/* comment { color: #fff } */ #x { color: #0000ff }\n.a { color: #00ff00 }", false);
		css.loadCss("@charset \"utf-8\"; div, span { color: #ff0000 } @media print { span { color: #123 } }"
				+ " p { color: red !important; } p { color: #00ff00 } .a.b { color: #abcdef }", false);
		// The id rule #x (blue) beats both .a (green) and the div tag rule (red).
		assertEquals(0xFF0000FF, color(css, el("div", "a", "x", null)));
		assertEquals(0xFF00FF00, color(css, el("div", "a", null, null)));
		// Only the span tag rule applies: red, not the #123 from the @media print block.
		assertEquals(0xFFFF0000, color(css, el("span", "c", null, null)));
		// For p, the later green rule wins over the earlier red one marked !important.
		assertEquals(0xFF00FF00, color(css, el("p", null, null, null)));
		// The class list "b a" matches .a.b in either order, and the two-class rule outranks .a.
		assertEquals(0xFFABCDEF, color(css, el("div", "b a", null, null)));
		// The inline style beats the id rule: rgb(17, 34, 51) is 0x11, 0x22, 0x33, which gives
		// 0xFF112233.
		assertEquals(0xFF112233, color(css, el("div", "a", "x", "color: rgb(17, 34, 51)")));
		assertEquals(0, color(css, el("font", null, null, null)));
	}

	@Test
	public void colourAndFontInheritButBackgroundDoesNot() {
		MyStyle css = new MyStyle();
		// The background shorthand splits into color #00f (0xFF0000FF) and the url image; the
		// quotes are stripped from the path.
		css.loadCss("div { color: #333; background: #00f url('img/bg.png') no-repeat; font-weight: bold }", false);
		CssTable parent = css.getCssTable(el("div", null, null, null), null);
		assertEquals(0xFF0000FF, parent.getBackgroundColor(0, false));
		assertEquals("img/bg.png", parent.getBackgroundImage(""));
		// With the parent table given, the child keeps the inherited color and bold, and the test
		// expects 3 as the font style once its own italic is added.
		CssTable child = css.getCssTable(el("span", null, null, "font-style: italic"), parent);
		assertEquals(0xFF333333, child.getColor(0, false));
		assertEquals(3, child.getFontStyle());
		// Background color is not inherited, so the child returns its fallback of 7, and its
		// background image is empty.
		assertEquals(7, child.getBackgroundColor(7, true));
		assertEquals("", child.getBackgroundImage(""));
		// Text nodes (#text) take the parent's color as well.
		CssTable text = css.getCssTable(el("#text", null, null, null), parent);
		assertEquals(0xFF333333, text.getColor(0, false));
	}

	@Test
	public void lengthsResolvePxPercentDpAndEm() {
		MyStyle css = new MyStyle();
		// Traced values: width 50% of 200 gives 100. A bare height of 30 reads as 30. The
		// three-value margin gives top 1, right and left 2, bottom 3, but the later margin-left of
		// 2em × 20px gives 40. Padding 4px 6px gives 4 vertically and 6 horizontally. line-height
		// 1.5em × 20 gives 30. The 8dp radius goes through Utils.changeDipToPx.
		css.loadCss("div { width: 50%; height: 30; margin: 1px 2px 3px; padding: 4px 6px; font-size: 20px;"
				+ " line-height: 1.5em; border: 2px solid white; border-radius: 8dp; margin-left: 2em }", false);
		CssTable t = css.getCssTable(el("div", null, null, null), null);
		assertEquals(100, t.getStyleWidth(200, -1));
		assertEquals(30, t.getStyleHeight(0, -1));
		assertEquals(1, t.getMarginTop(0, -1));
		assertEquals(2, t.getMarginRight(0, -1));
		assertEquals(3, t.getMarginBottom(0, -1));
		assertEquals(40, t.getMarginLeft(0, -1));
		assertEquals(6, t.getPaddingLeft(-1));
		assertEquals(4, t.getPaddingBottom(-1));
		assertEquals(30, t.getLineHeight(-1));
		assertEquals(2, t.getBorderSize(-1));
		assertEquals(0xFFFFFFFF, t.getBorderColor(0, false));
		assertEquals(Utils.changeDipToPx(8), t.getBorderRadius(-1));
		assertEquals(20, t.getFontSize(16, false));
		// Column spacing and cell width are not set, and both come back as -1.
		assertEquals(-1, t.getColspacing(0.0));
		assertEquals(-1, t.getCellWidth(300));
		assertEquals(4, t.getPaddingTop(-1));
	}

	@Test
	public void relativeFontSizesUseTheGivenBaseAndBadValuesGiveTheDefault() {
		MyStyle css = new MyStyle();
		// With base 16: 1.5em gives 24 and 50% gives 8. width: auto yields the fallback -1, and
		// the unparseable color yields the fallback 5.
		css.loadCss(".big { font-size: 1.5em; width: auto; color: nonsense } .half { font-size: 50% }", false);
		CssTable big = css.getCssTable(el("div", "big", null, null), null);
		assertEquals(24, big.getFontSize(16, false));
		assertEquals(-1, big.getStyleWidth(100, -1));
		assertEquals(5, big.getColor(5, false));
		assertEquals(8, css.getCssTable(el("div", "half", null, null), null).getFontSize(16, false));
	}
}
