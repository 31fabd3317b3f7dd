/*
 * Touch-down event carrying the screen position in x_ and y_.
 */
package com.welmerex.gaea.client.core.event;

public class PenDownEvent extends EventObj {
	public int x_;
	public int y_;
	public PenDownEvent() {
		super(3);
	}
}
