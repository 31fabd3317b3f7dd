/*
 * Holds the pen settings for the handwriting board: mode codes, the width range for each mode, and
 * the current widths, both of which start at the minimum.
 */
package com.welmerex.gaea.client.html.view;

/**
 * 手写板的笔设置：两种模式（手写、涂鸦）各自的笔宽及其范围。
 */
public class InfoConstants {
	public static final int HANDWRITINGMODE_HANDWRITING = 0;
	public static final int HANDWRITINGMODE_GRAFFITI = 1;
	public static final int minBrushSize = 4;
	public static final int maxBrushSize = 24;
	public static final int minGraffiti = 2;
	public static final int maxGraffiti = 30;

	/** 当前手写笔宽 */
	public int penSize_ = minBrushSize;
	/** 当前涂鸦笔宽 */
	public int graffitiPenSize_ = minGraffiti;

	public void setPenSize(int size) {
		penSize_ = size;
	}

	public void setGraffitiPenSize(int size) {
		graffitiPenSize_ = size;
	}
}
