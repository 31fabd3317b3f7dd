/*
 * Implements the drawing surface of the handwriting screen: touches are drawn as strokes into an
 * off-screen bitmap the size of the view. In handwriting mode, each pause of 0.8 s after a lift
 * crops the inked columns and shrinks them into a glyph one fifth of the board high, appends it to
 * a list laid out in wrapped rows, and clears the board for the next character. In graffiti mode,
 * strokes simply stay on the bitmap. saveAndExit renders the result to the owning
 * HandWritingView's sign file, so it must run after any writing is finished.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;

import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 书写画板。手写模式：在整个画板上写一个字，停笔 0.8 秒后这个字按比例缩小（字高为画板高的 1/5），
 * 接到上方已写的字后面，光标闪烁在末尾；涂鸦模式：直接在画板上画。
 * saveAndExit 把结果（手写为排好的字，涂鸦为整幅画）存成 PNG，路径由 HandWritingView 给出。
 */
public class HandImage extends android.view.View {

	/** 与 HandwritingActivity 的色板一致：手写模式下 setColor 收到的是色板序号 */
	private static final int[] PALETTE = { Color.rgb(255, 17, 119), Color.rgb(254, 0, 0), Color.rgb(255, 151, 0),
			Color.rgb(255, 255, 1), Color.rgb(35, 221, 34), Color.rgb(16, 221, 204), Color.rgb(101, 169, 254),
			Color.rgb(103, 102, 204), Color.rgb(136, 136, 136), Color.rgb(0, 0, 0) };

	/** 正在写一个字（或正在画一笔） */
	public boolean isPainting_;
	/** 已有书写内容 */
	public boolean isWrite_;

	private final InfoConstants info_;
	private HandWritingView view_;
	private int mode_;
	private int color_ = Color.BLACK;
	private boolean canDraw_ = true;
	private boolean drawCursor_ = true;
	private boolean cursorOn_;
	private final Bitmap memBmp_;
	private final Canvas memDC_;
	private final Paint pen_ = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint cursor_ = new Paint();
	private final ArrayList<Bitmap> glyphs_ = new ArrayList<Bitmap>();
	private final int lineH_;
	private float lastX_, lastY_;
	private int inkLeft_, inkRight_;

	/**
	 * Runs 0.8 s after the last pen lift in handwriting mode. Each new pen-down cancels it, so
	 * strokes that follow quickly all land in the same glyph.
	 */
	private final Runnable commit_ = new Runnable() {
		public void run() {
			commitGlyph();
		}
	};
	/**
	 * Toggles the cursor and reposts itself every 500 ms, so the cursor blinks until stopTimer
	 * removes it.
	 */
	private final Runnable blink_ = new Runnable() {
		public void run() {
			cursorOn_ = !cursorOn_;
			invalidate();
			postDelayed(this, 500);
		}
	};

	/**
	 * Looks up the owning HandWritingView by viewId in the active page's intIdMap_. If the lookup
	 * fails, view_ stays null, the mode falls back to handwriting, and saveAndExit writes nothing.
	 */
	public HandImage(Context context, Rect_ alloc, InfoConstants info, int viewId) {
		super(context);
		info_ = info;
		WinManagerModule wmm = (WinManagerModule) EventManager.getInstance().getModule(0);
		View v = wmm.getActiveWindow().getActivePage().intIdMap_.get(viewId);
		if (v instanceof HandWritingView) {
			view_ = (HandWritingView) v;
		}
		mode_ = view_ != null ? view_.getMode() : InfoConstants.HANDWRITINGMODE_HANDWRITING;
		// Each side of the bitmap is at least 1, because Bitmap.createBitmap rejects a zero size
		// when the view has not been laid out.
		memBmp_ = Bitmap.createBitmap(Math.max(1, alloc.width_), Math.max(1, alloc.height_), Bitmap.Config.ARGB_8888);
		memDC_ = new Canvas(memBmp_);
		// Sets the glyph height to one fifth of the board, with a minimum of 1. For example, a
		// board 600 px high gives glyphs 120 px high.
		lineH_ = Math.max(1, alloc.height_ / 5);
		pen_.setStyle(Paint.Style.STROKE);
		pen_.setStrokeCap(Paint.Cap.ROUND);
		pen_.setStrokeJoin(Paint.Join.ROUND);
		cursor_.setColor(Color.GRAY);
		cursor_.setStrokeWidth(Utils.changeDipToPx(2));
		clearMemDC();
		startCurorTimer();
	}

	public int getMode() {
		return mode_;
	}

	/** 颜色值，或（手写模式下）色板序号 0..9 */
	public void setColor(int color) {
		// Values 0..9 pick a palette entry. Any other value is used as a colour as it stands, and
		// opaque ARGB ints are negative in Java, so they never collide with the indexes.
		color_ = color >= 0 && color < PALETTE.length ? PALETTE[color] : color;
	}

	public void setIsCanDraw(boolean canDraw) {
		canDraw_ = canDraw;
	}

	public void setDrawCursor(boolean draw) {
		drawCursor_ = draw;
		invalidate();
	}

	public void setHandType(boolean isHandwriting) {
		mode_ = isHandwriting ? InfoConstants.HANDWRITINGMODE_HANDWRITING : InfoConstants.HANDWRITINGMODE_GRAFFITI;
	}

	/** 切换模式，清除已写内容 */
	public void changeMode() {
		mode_ = mode_ == InfoConstants.HANDWRITINGMODE_HANDWRITING
				? InfoConstants.HANDWRITINGMODE_GRAFFITI : InfoConstants.HANDWRITINGMODE_HANDWRITING;
		// Cancels a pending commit, so a half-written glyph is not appended after the mode has
		// changed.
		removeCallbacks(commit_);
		stopTimer();
		glyphs_.clear();
		isPainting_ = false;
		clearMemDC();
	}

	public void startCurorTimer() {
		// Removes any earlier post first, so that calling this twice does not start two blink
		// loops running at double speed.
		removeCallbacks(blink_);
		drawCursor_ = true;
		if (mode_ == InfoConstants.HANDWRITINGMODE_HANDWRITING) {
			post(blink_);
		}
	}

	public void stopTimer() {
		removeCallbacks(blink_);
		cursorOn_ = false;
	}

	/** 删字：正在写的字作废，否则删去最后一个字 */
	public void onDeleteFont() {
		if (isPainting_) {
			removeCallbacks(commit_);
			isPainting_ = false;
		} else if (!glyphs_.isEmpty()) {
			// Removes only the last finished glyph. Nothing is redrawn here, so the caller must
			// refresh the view.
			glyphs_.remove(glyphs_.size() - 1);
		}
	}

	/** 清空画板（手写模式下即正在写的字） */
	public void clearMemDC() {
		memBmp_.eraseColor(Color.TRANSPARENT);
		// Uses sentinel values for an empty ink range. Until a touch widens it, commitGlyph sees r
		// <= l and adds nothing.
		inkLeft_ = Integer.MAX_VALUE;
		inkRight_ = Integer.MIN_VALUE;
		isWrite_ = mode_ == InfoConstants.HANDWRITINGMODE_HANDWRITING && !glyphs_.isEmpty();
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (!canDraw_) {
			return false;
		}
		float x = e.getX(), y = e.getY();
		boolean hand = mode_ == InfoConstants.HANDWRITINGMODE_HANDWRITING;
		// Pen colour and width are reapplied on every event, so changes made through setColor or
		// info_ take effect on the next move.
		pen_.setColor(color_);
		pen_.setStrokeWidth(hand ? info_.penSize_ : info_.graffitiPenSize_);
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			removeCallbacks(commit_);
			isPainting_ = true;
			lastX_ = x;
			lastY_ = y;
			memDC_.drawPoint(x, y, pen_);
			break;
		case MotionEvent.ACTION_MOVE:
			memDC_.drawLine(lastX_, lastY_, x, y, pen_);
			lastX_ = x;
			lastY_ = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (hand) {
				// The glyph is not committed on lift; it waits 800 ms so the next stroke of the
				// same character can still join it.
				postDelayed(commit_, 800);
			} else {
				isPainting_ = false;
				isWrite_ = true;
			}
			break;
		}
		// Widens the horizontal ink range by half the stroke width plus 1. For example, a width of
		// 10 gives r = 6, so a touch at x = 100 covers 94..106. The cast binds before the
		// division, so this is integer division.
		int r = (int) pen_.getStrokeWidth() / 2 + 1;
		inkLeft_ = Math.min(inkLeft_, (int) x - r);
		inkRight_ = Math.max(inkRight_, (int) x + r);
		invalidate();
		return true;
	}

	/** 把画板上的字按字高缩小后接到已写的字后面 */
	private void commitGlyph() {
		// Clamps the ink range to the bitmap. The crop keeps the full board height, so a
		// character's vertical position within the board carries into the glyph.
		int l = Math.max(0, inkLeft_), r = Math.min(memBmp_.getWidth(), inkRight_);
		if (r > l) {
			// Scales width and height by the same factor. For example, on a 600 px board with
			// lineH_ 120, k is 0.2, so ink spanning 100..400 becomes a 60×120 glyph.
			float k = (float) lineH_ / memBmp_.getHeight();
			Bitmap src = Bitmap.createBitmap(memBmp_, l, 0, r - l, memBmp_.getHeight());
			glyphs_.add(Bitmap.createScaledBitmap(src, Math.max(1, Math.round((r - l) * k)), lineH_, true));
		}
		isPainting_ = false;
		clearMemDC();
		invalidate();
	}

	/** 逐行排列已写的字；canvas 为 null 时只计算。返回 {光标 x, 光标 y, 所占宽, 所占高} */
	private int[] layoutGlyphs(Canvas canvas, int maxWidth) {
		// The gap is a tenth of the line height. For example, with lineH_ 120 and maxWidth 200,
		// the gap is 12 and glyphs 60 px wide land at x = 12 and 84. The third would end at 216,
		// so it wraps to x = 12, y = 144. A glyph wider than maxWidth still gets a row of its own,
		// because a wrap needs x > gap.
		int gap = lineH_ / 10, x = gap, y = gap, w = 0;
		for (Bitmap g : glyphs_) {
			if (x > gap && x + g.getWidth() > maxWidth) {
				x = gap;
				y += lineH_ + gap;
			}
			if (canvas != null) {
				canvas.drawBitmap(g, x, y, null);
			}
			x += g.getWidth() + gap;
			w = Math.max(w, x);
		}
		// The width includes the trailing gap after the widest row. The height is measured down to
		// the bottom of the last row plus one gap.
		return new int[] { x, y, w, y + lineH_ + gap };
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		if (mode_ == InfoConstants.HANDWRITINGMODE_HANDWRITING) {
			int[] end = layoutGlyphs(canvas, getWidth());
			if (drawCursor_ && cursorOn_) {
				canvas.drawLine(end[0], end[1], end[0], end[1] + lineH_, cursor_);
			}
		}
		// The board bitmap is drawn last, so the character being written appears on top of the
		// finished glyphs.
		canvas.drawBitmap(memBmp_, 0, 0, null);
	}

	/** 保存书写结果（透明底 PNG）到 HandWritingView 的签名文件，并记下所用模式 */
	public void saveAndExit() {
		stopTimer();
		if (view_ == null) {
			return;
		}
		Bitmap out = memBmp_;
		if (mode_ == InfoConstants.HANDWRITINGMODE_HANDWRITING) {
			if (isPainting_) {
				// Cancels the delayed commit before committing now, so it cannot fire later and
				// run again on the cleared board.
				removeCallbacks(commit_);
				commitGlyph();
			}
			// Runs the layout twice: the first pass only measures, and the second draws into a
			// bitmap of exactly that size. The white fill from onDraw is not used, so the PNG has
			// a transparent background. With no glyphs, the output is 1 px wide and one row high.
			int[] size = layoutGlyphs(null, memBmp_.getWidth());
			out = Bitmap.createBitmap(Math.max(1, size[2]), size[3], Bitmap.Config.ARGB_8888);
			layoutGlyphs(new Canvas(out), memBmp_.getWidth());
		}
		// Graffiti mode saves the whole board bitmap at view size, while handwriting mode saves
		// only the laid-out glyphs.
		view_.mode_ = mode_;
		File f = new File(view_.signFile_);
		f.getParentFile().mkdirs();
		try (FileOutputStream os = new FileOutputStream(f)) {
			out.compress(Bitmap.CompressFormat.PNG, 100, os);
		} catch (IOException e) {
			// A write failure is only logged; the caller is not told.
			Log.e("HandImage", "saveAndExit(): " + e.getMessage());
		}
	}
}
