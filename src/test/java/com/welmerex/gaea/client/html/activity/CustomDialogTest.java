/*
 * Checks which buttons CustomDialog shows for each alert type and what clicking them does. The ask
 * type shows OK and Cancel, and Cancel closes it; other types show only a confirm button, which
 * closes the dialog.
 */
package com.welmerex.gaea.client.html.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.welmerex.gaea.client.R;
import com.welmerex.gaea.client.os.UIbase;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {

	/**
	 * Each call builds a new activity for the dialog to show in; the message and title are the
	 * same for every test.
	 */
	private CustomDialog show(UIbase.AlertType type) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CustomDialog dialog = new CustomDialog(activity, type, "要删除吗？", "提示");
		dialog.show();
		return dialog;
	}

	@Test
	public void askShowsOkAndCancelAndRunsTheOkListener() {
		CustomDialog dialog = show(UIbase.AlertType.ALERT_ASK);
		final boolean[] clicked = { false };
		// The listener is set after show, and the OK click must still reach it.
		dialog.setOkClickListener(v -> clicked[0] = true);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_ok).getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_cancel).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.btn_confirm).getVisibility());
		dialog.findViewById(R.id.btn_ok).performClick();
		assertTrue(clicked[0]);
		dialog.findViewById(R.id.btn_cancel).performClick();
		// Only Cancel is checked for closing; the test does not check the dialog's state after OK.
		assertTrue(!dialog.isShowing());
	}

	@Test
	public void otherTypesShowOneButtonThatCloses() {
		CustomDialog dialog = show(UIbase.AlertType.ALERT_ERROR);
		assertEquals(View.GONE, dialog.findViewById(R.id.btn_ok).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancel).getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_confirm).getVisibility());
		dialog.findViewById(R.id.btn_confirm).performClick();
		assertTrue(!dialog.isShowing());
	}
}
