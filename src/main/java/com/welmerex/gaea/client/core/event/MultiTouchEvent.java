/*
 * Two-finger touch event: mode_ gives the phase, and pointOne_ and pointTwo_ give the positions of
 * both fingers.
 */
package com.welmerex.gaea.client.core.event;

import com.welmerex.gaea.client.os.Point;

public class MultiTouchEvent extends EventObj {
	/** 0 第二个手指按下，2 移动 */
	public int mode_;
	public Point pointOne_ = new Point();
	public Point pointTwo_ = new Point();
	public MultiTouchEvent() {
		super(6);
	}
}
