/*
 * Collects submit parameters by walking the whole subtree depth-first, asking every descendant,
 * not just direct children, to add its values to one ordered map.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.os.LinkeHashMap;

/**
 * &lt;form&gt;：提交时收集其中各控件的 name→value。
 */
public class FormView extends BlockView {

	public FormView(Element elem) {
		super(elem);
	}

	public LinkeHashMap getPostParams() {
		LinkeHashMap params = new LinkeHashMap();
		collect(this, params);
		return params;
	}

	private static void collect(View view, LinkeHashMap params) {
		for (View child : view.getChilds()) {
			child.getParagraphPostParams(params);
			collect(child, params);
		}
	}
}
