/*
 * Scroll event carrying a position in x_ and y_.
 */
package com.welmerex.gaea.client.core.event;

public class ScrollEvent_X extends EventObj {
	public int x_;
	public int y_;
	public ScrollEvent_X() {
		super(8);
	}
}
