/*
 * Checks that SmallBubbles.getSize gives a square for a one-character text and, for an
 * eight-character text, keeps that height while growing wider than tall, both with a fresh
 * SmallBubblesInfo.
 */
package com.welmerex.gaea.client.html.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welmerex.gaea.client.os.Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmallBubblesTest {

	@Test
	public void bubbleIsRoundForOneDigitAndWidensForLongerText() {
		SmallBubbles.SmallBubblesInfo info = new SmallBubbles.SmallBubblesInfo();
		SmallBubbles bubble = new SmallBubbles();
		bubble.setText("5");
		Size one = bubble.getSize(info);
		assertEquals(one.height_, one.width_);

		bubble.setText("12345678");
		Size many = bubble.getSize(info);
		assertEquals(one.height_, many.height_);
		assertTrue(many.width_ > many.height_);
	}
}
