/*
 * Touch-up event with the release position and the receiving view's origin.
 */
package com.welmerex.gaea.client.core.event;

public class PenUpEvent extends EventObj {
	public int x_;
	public int y_;
	/** 接收事件的视图原点在屏幕上的坐标 */
	public int abs_x;
	public int abs_y;
	public PenUpEvent() {
		super(5);
	}
}
