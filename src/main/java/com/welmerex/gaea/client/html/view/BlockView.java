/*
 * Lays out and paints a container view and routes pen events to its children. setSize reads
 * padding and border from CSS, sizes and places each visible child in content coordinates through
 * layoutChildren, then shifts the children by padding, border and vertical alignment; the root
 * html view first reserves the body height through layoutBodyHeight. paint draws the background,
 * then flow children offset by scrollY_, then fixed layers. Hit testing uses the same offsets, so
 * events land where children were drawn. Pen down picks the child under the pen, later move and up
 * events go to that same child, and a drag past 8 dip scrolls this view instead.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.MultiTouchEvent;
import com.welmerex.gaea.client.core.event.PenDownEvent;
import com.welmerex.gaea.client.core.event.PenMoveEvent;
import com.welmerex.gaea.client.core.event.PenUpEvent;
import com.welmerex.gaea.client.core.event.ScreenScrollEvent;
import com.welmerex.gaea.client.core.event.ScrollEvent_X;
import com.welmerex.gaea.client.core.event.ScrollPageEvent;
import com.welmerex.gaea.client.core.event.SipCloseEvent;
import com.welmerex.gaea.client.core.event.SipOpenEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.css.CssTable;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.os.Size;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 容器视图：块级子视图上下排列，行内子视图（文字、图片、font、span、a、br）按行排、放不下换行。
 * 内容高于自身时可竖向滚动；笔事件换算成子视图坐标后交给笔下的子视图。
 */
public class BlockView extends View {

	public ArrayList<View> childViews_ = new ArrayList<View>();
	/** 竖向滚动位置（像素） */
	public int scrollY_;
	/**
	 * Height of the laid-out children without padding or border. layoutChildren sets it, and
	 * getMaxScroll reads it.
	 */
	protected int contentHeight_;
	/**
	 * Frame size given by setVisableSize. When it is set, its height caps the frame used for
	 * scrolling.
	 */
	protected Size visibleSize_;

	/**
	 * Arguments of the last setSize, kept so relayout can repeat it. lastAvailW_ stays -1 until
	 * the first setSize, so relayout does nothing before then.
	 */
	private int lastAvailW_ = -1, lastAvailH_, lastW_, lastH_;
	/**
	 * Child that received the last pen down. Move, up, horizontal scroll, screen scroll and
	 * multi-touch events all go to it, even if the pen has left its bounds.
	 */
	private View moveChild_;
	/**
	 * Set once a drag passes the threshold and this view scrolls. The next pen down clears it.
	 */
	private boolean bodyPenMove_;
	/**
	 * downY_ is the pen-down y used for the drag threshold. lastY_ is the previous move y used for
	 * the scroll delta.
	 */
	private int downY_, lastY_;
	/**
	 * Path whose bitmap is cached in bgBitmap_. The bitmap is reloaded only when the CSS
	 * background image changes.
	 */
	private String bgPath_;
	private Bitmap bgBitmap_;

	public BlockView(Element elem) {
		super(elem);
	}

	public void addChildView(View view) {
		childViews_.add(view);
	}

	public int getChildSize() {
		return childViews_.size();
	}

	public View getChildView(int i) {
		return childViews_.get(i);
	}

	@Override
	public List<View> getChilds() {
		return childViews_;
	}

	@Override
	public void setParent(View parent, Context context) {
		super.setParent(parent, context);
		for (View v : childViews_)
			v.setParent(this, context);
	}

	/** head 从不显示，display:none 不占位 */
	private static boolean isShown(View v) {
		return v.getTagType() != HtmlConst.TAG_HEAD && v.isCSSDisplay();
	}

	private static boolean isInline(View v) {
		// An explicit display value starting with inline makes the view inline, and block forces
		// block. Any other value falls back to the tag: font, a, span, text, img and br are
		// inline.
		Object d = v.cssTable_.csstab.get("display");
		if (d != null && d.toString().trim().startsWith("inline"))
			return true;
		if (d != null && d.toString().trim().equals("block"))
			return false;
		int t = v.getTagType();
		return t == HtmlConst.TAG_FONT || t == HtmlConst.TAG_A || t == HtmlConst.TAG_SPAN || t == HtmlConst.TAG_TEXT
				|| t == HtmlConst.TAG_IMG || t == HtmlConst.TAG_BR;
	}

	// ---- 布局 ----

	@Override
	public void setSize(int width, int height, int w, int h, Context context) {
		// The arguments are stored before the display check, so relayout also works for a view
		// that is currently hidden.
		lastAvailW_ = width;
		lastAvailH_ = height;
		lastW_ = w;
		lastH_ = h;
		if (!isCSSDisplay()) {
			// With display:none the children are not laid out and keep their old bounds.
			viewWidth_ = viewHeight_ = 0;
			return;
		}
		viewPadding.leftPadding = cssTable_.getPaddingLeft(0);
		viewPadding.topPadding = cssTable_.getPaddingTop(0);
		viewPadding.rightPadding = cssTable_.getPaddingRight(0);
		viewPadding.bottomPadding = cssTable_.getPaddingBottom(0);
		borderSize = cssTable_.getBorderSize(0);
		borderRadius = cssTable_.getBorderRadius(0);
		// Horizontal and vertical insets each count the border twice, once per side.
		int padW = viewPadding.leftPadding + viewPadding.rightPadding + 2 * borderSize;
		int padH = viewPadding.topPadding + viewPadding.bottomPadding + 2 * borderSize;

		// An explicit w or h from the parent wins, then the CSS width or height; -1 means auto.
		int myW = w != -1 ? w : cssTable_.getStyleWidth(width, -1);
		int myH = h != -1 ? h : cssTable_.getStyleHeight(height, -1);
		if (getTagType() == HtmlConst.TAG_HTML && myH < 0)
			myH = height;	// 根视图占满页面
		// Inline containers and fixed layers with auto width shrink to their widest line instead
		// of taking the full available width.
		boolean shrink = myW < 0 && (isInline(this) || this instanceof FixsetView);
		int cw = Math.max(0, (myW >= 0 ? myW : width) - padW);
		// With auto height, the available height is passed on as the reference height for the
		// children.
		int refH = myH >= 0 ? Math.max(0, myH - padH) : height;

		int contentW = layoutChildren(cw, refH, shrink, context);
		viewWidth_ = myW >= 0 ? myW : (shrink ? contentW + padW : width);
		viewHeight_ = myH >= 0 ? myH : contentHeight_ + padH;

		// 定高时按 vertical-align 放内容
		int dy = viewPadding.topPadding + borderSize;
		// Only a fixed height with spare room moves the content down. getVerticalAlign is a
		// percentage of that room: 100 px spare with a value of 50 gives 50 px.
		if (myH >= 0 && contentHeight_ < myH - padH)
			dy += (myH - padH - contentHeight_) * cssTable_.getVerticalAlign() / 100;
		int dx = viewPadding.leftPadding + borderSize;
		for (View c : childViews_) {
			// Fixed layers keep the position placeFixset gave them and are not shifted by padding.
			if (!(c instanceof FixsetView)) {
				c.bounds_.x_ += dx;
				c.bounds_.y_ += dy;
			}
		}
		// Re-clamps the scroll position, because the content or frame height may have changed.
		scrollTo(scrollY_);
	}

	/** 排子视图（内容坐标），返回最宽一行的宽度，contentHeight_ 为内容高 */
	private int layoutChildren(int cw, int refH, boolean shrink, Context context) {
		int bodyH = -1;
		// For the root, the body height is computed first from the heights of the other children.
		if (getTagType() == HtmlConst.TAG_HTML)
			bodyH = layoutBodyHeight(cw, refH, context);

		ArrayList<View> inl = new ArrayList<View>();
		// Lines are ranges into inl. They are kept so text-align can shift whole lines after all
		// lines are known.
		ArrayList<int[]> lines = new ArrayList<int[]>();	// {首项, 尾项+1, 行宽}
		int y = 0, lineX = 0, lineH = 0, lineStart = 0, maxW = 0;
		for (View c : childViews_) {
			// Bounds are reset first, so hidden children end up with an empty rectangle.
			c.bounds_.x_ = c.bounds_.y_ = c.bounds_.width_ = c.bounds_.height_ = 0;
			if (!isShown(c))
				continue;
			CssTable ct = c.cssTable_;
			int ml = ct.getMarginLeft(cw, 0), mr = ct.getMarginRight(cw, 0);
			int mt = ct.getMarginTop(cw, 0), mb = ct.getMarginBottom(cw, 0);
			// The body gets the height left over by the root; other children get their CSS height
			// or auto.
			int ch = (c instanceof BodyView && bodyH >= 0) ? bodyH : ct.getStyleHeight(refH, -1);
			c.setSize(Math.max(0, cw - ml - mr), refH, ct.getStyleWidth(cw, -1), ch, context);
			c.bounds_.width_ = c.getPreferredSpan(0, context);
			c.bounds_.height_ = c.getPreferredSpan(1, context);
			// Fixed layers are sized like other children but take no room in the flow.
			if (c instanceof FixsetView) {
				placeFixset(c, cw, refH);
				continue;
			}
			boolean isBr = c instanceof BrView;
			// A br or a block child ends the open line first. A br on an empty line still closes a
			// line with its own height, so consecutive brs add blank lines.
			if (isBr || !isInline(c)) {
				if (inl.size() > lineStart || isBr) {
					if (isBr && inl.size() == lineStart)
						lineH = c.bounds_.height_;
					if (isBr)
						c.bounds_.y_ = y;
					lines.add(new int[] { lineStart, inl.size(), lineX });
					maxW = Math.max(maxW, lineX);
					y = alignLine(inl, lineStart, inl.size(), y, lineH);
					lineStart = inl.size();
					lineX = lineH = 0;
				}
				if (isBr)
					continue;
				// A block child sits alone at its left margin. y advances by both of its margins
				// and its height, so margins of adjacent blocks add up.
				c.bounds_.x_ = ml;
				c.bounds_.y_ = y + mt;
				y += mt + c.bounds_.height_ + mb;
				maxW = Math.max(maxW, ml + c.bounds_.width_ + mr);
				continue;
			}
			int outerW = ml + c.bounds_.width_ + mr;
			// A line wraps when the next item would overflow the content width, but never before
			// the first item of a line, so an item wider than cw sits alone. For example, cw 300,
			// lineX 250 and outerW 80 give 330 > 300, which starts a new line.
			if (inl.size() > lineStart && lineX + outerW > cw) {
				lines.add(new int[] { lineStart, inl.size(), lineX });
				maxW = Math.max(maxW, lineX);
				y = alignLine(inl, lineStart, inl.size(), y, lineH);
				lineStart = inl.size();
				lineX = lineH = 0;
			}
			c.bounds_.x_ = lineX + ml;
			// For now y holds only the top margin; alignLine later adds the line top and the
			// vertical-align offset.
			c.bounds_.y_ = mt;
			inl.add(c);
			lineX += outerW;
			lineH = Math.max(lineH, mt + c.bounds_.height_ + mb);
		}
		// Closes the last open line, if any.
		if (inl.size() > lineStart) {
			lines.add(new int[] { lineStart, inl.size(), lineX });
			maxW = Math.max(maxW, lineX);
			y = alignLine(inl, lineStart, inl.size(), y, lineH);
		}
		contentHeight_ = y;

		// text-align：行在内容宽度里左、中、右对齐
		int width = shrink ? maxW : cw;
		Object ta = cssTable_.csstab.get("text-align");
		// A center tag without its own text-align centers its lines (50). Otherwise getTextAlign
		// gives a percentage of each line's free width, where 0 means left.
		int align = (ta == null && getTagType() == HtmlConst.TAG_CENTER) ? 50 : cssTable_.getTextAlign();
		if (align > 0) {
			for (int[] line : lines) {
				// Width 300, line width 200 and align 50 give dx = 100 * 50 / 100 = 50.
				int dx = Math.max(0, width - line[2]) * align / 100;
				for (int i = line[0]; i < line[1]; i++)
					inl.get(i).bounds_.x_ += dx;
			}
		}
		return maxW;
	}

	/** 一行的各项定到行顶 y 之下，按各自 vertical-align 在行高内放；返回下一行的 y */
	private static int alignLine(ArrayList<View> inl, int from, int to, int y, int lineH) {
		for (int i = from; i < to; i++) {
			View c = inl.get(i);
			// Free space below the item is the line height minus its top margin (still held in
			// bounds_.y_), its height and its bottom margin. With lineH 40, mt 0, height 20, mb 0
			// and align 50, the item moves down 10.
			int free = lineH - c.bounds_.y_ - c.bounds_.height_ - c.cssTable_.getMarginBottom(0, 0);
			c.bounds_.y_ += y + Math.max(0, free) * c.cssTable_.getVerticalAlign() / 100;
		}
		return y + lineH;
	}

	/** 根视图：body 的高度是页面高减去其他子视图（任务栏、header、footer）的高度 */
	private int layoutBodyHeight(int cw, int refH, Context context) {
		// Every other visible, non-fixed child is laid out here so its height is known.
		// layoutChildren later calls setSize on these children again.
		View body = null;
		int others = 0;
		for (View c : childViews_) {
			if (!isShown(c) || c instanceof FixsetView)
				continue;
			CssTable ct = c.cssTable_;
			int mv = ct.getMarginTop(cw, 0) + ct.getMarginBottom(cw, 0);
			if (c instanceof BodyView) {
				body = c;
				// The body's own vertical margins also come out of the page height.
				others += mv;
				continue;
			}
			int mh = ct.getMarginLeft(cw, 0) + ct.getMarginRight(cw, 0);
			c.setSize(Math.max(0, cw - mh), refH, ct.getStyleWidth(cw, -1), ct.getStyleHeight(refH, -1), context);
			others += mv + c.getPreferredSpan(1, context);
		}
		if (body == null)
			return -1;
		// For a page of 800 with children of 50 and 60, the body gets 690. The result never goes
		// below 0.
		int bodyH = Math.max(0, refH - others);
		HtmlPage page = getPage();
		if (page != null) {
			// The page records the body's width and height as both its full and visible body size.
			page.bodyVisiableSize_.width_ = page.bodySize_.width_ = cw;
			page.bodyVisiableSize_.height_ = page.bodySize_.height_ = bodyH;
		}
		return bodyH;
	}

	/** 固定层不占文档流，按 left/right、top/bottom（或外边距）定在根视图里 */
	private static void placeFixset(View c, int cw, int ch) {
		CssTable ct = c.cssTable_;
		int x = cssLength(ct.csstab.get("left"), cw, -1);
		int right = cssLength(ct.csstab.get("right"), cw, -1);
		// left wins. Otherwise right anchors the right edge: cw 400, right 10 and width 100 give x
		// 290. Without either, the left margin is used.
		if (x < 0)
			x = right >= 0 ? cw - right - c.bounds_.width_ : ct.getMarginLeft(cw, 0);
		int y = cssLength(ct.csstab.get("top"), ch, -1);
		int bottom = cssLength(ct.csstab.get("bottom"), ch, -1);
		if (y < 0)
			y = bottom >= 0 ? ch - bottom - c.bounds_.height_ : ct.getMarginTop(cw, 0);
		c.bounds_.x_ = x;
		c.bounds_.y_ = y;
	}

	/** 长度值：px、dp/dip、% 或纯数字 */
	static int cssLength(Object value, int ref, int def) {
		if (value == null)
			return def;
		// A percentage of ref ("50%" of 400 gives 200), dip converted to pixels, or plain pixels
		// with an optional px suffix. Text that cannot be parsed returns def.
		String s = value.toString().trim().toLowerCase();
		try {
			if (s.endsWith("%"))
				return (int) (ref * Float.parseFloat(s.substring(0, s.length() - 1)) / 100);
			if (s.endsWith("dip") || s.endsWith("dp"))
				return Utils.changeDipToPx((int) Float.parseFloat(s.replace("dip", "").replace("dp", "")));
			return (int) Float.parseFloat(s.replace("px", ""));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** 按上次的尺寸从本视图（一般是根）重新布局 */
	public void relayout(Context context) {
		// relayout does nothing before the first setSize.
		if (lastAvailW_ < 0)
			return;
		setSize(lastAvailW_, lastAvailH_, lastW_, lastH_, context);
		if (visibleSize_ != null)
			setVisableSize(visibleSize_, context);
	}

	public void setVisableSize(Size size, Context context) {
		visibleSize_ = size;
		scrollTo(scrollY_);
	}

	private int getFrameHeight() {
		// The frame is the view height, capped by the visible height when that has been set.
		return visibleSize_ != null ? Math.min(visibleSize_.height_, viewHeight_) : viewHeight_;
	}

	public int getMaxScroll() {
		// Padding and border count toward the scrollable height. For example, content 1000 plus 20
		// of insets in a 600 frame allows scrolling up to 420.
		int content = contentHeight_ + viewPadding.topPadding + viewPadding.bottomPadding + 2 * borderSize;
		return Math.max(0, content - getFrameHeight());
	}

	public void scrollTo(int y) {
		// The position is clamped to 0..getMaxScroll. Only a body mirrors it to page.scrollPos_.
		scrollY_ = Math.max(0, Math.min(y, getMaxScroll()));
		HtmlPage page = getPage();
		if (page != null && this instanceof BodyView)
			page.scrollPos_ = scrollY_;
	}

	/** 根视图处理：滚动 body（没有 body 时滚动自己） */
	public boolean handleScrollPageEvent(ScrollPageEvent event) {
		// The last BodyView child wins; without one, this view scrolls itself.
		BlockView target = this;
		for (View c : childViews_) {
			if (c instanceof BodyView)
				target = (BlockView) c;
		}
		// Only events of type 2 are handled, and wParam_ is added to the scroll position as a
		// delta.
		if (event.type_ != 2)
			return false;
		target.scrollTo(target.scrollY_ + event.wParam_);
		target.invalidate();
		return true;
	}

	public boolean isBodyPenMove() {
		// The check follows the chain of pen-down children, so the root reports a drag that any
		// nested container is handling.
		return bodyPenMove_ || (moveChild_ instanceof BlockView && ((BlockView) moveChild_).isBodyPenMove());
	}

	// ---- 绘制 ----

	@Override
	public void paint(Graphic g, Rect_ alloc, Context context, boolean isPageSwitch, boolean isSignature) {
		// paintRect_ is recorded even when the view is hidden and paints nothing.
		paintRect_.copy(alloc);
		if (!isCSSDisplay() || !isCSSVisibility() || !isVisible_)
			return;
		paintBlockBackground(g, alloc, context);
		Canvas canvas = g.getCanvas();
		canvas.save();
		// Children are clipped to this view, so scrolled content does not draw outside it.
		canvas.clipRect(alloc.x_, alloc.y_, alloc.GetRight(), alloc.GetBottom());
		// 固定层最后画；根下的固定层由页面另画
		for (int pass = 0; pass < 2; pass++) {
			for (View c : childViews_) {
				// Pass 0 draws flow children and pass 1 draws fixed layers on top of them. The
				// root skips pass 1.
				if (!isShown(c) || (c instanceof FixsetView) != (pass == 1) || (pass == 1 && getTagType() == HtmlConst.TAG_HTML))
					continue;
				Rect_ rc = new Rect_(alloc.x_ + c.bounds_.x_, alloc.y_ + childDy(c), c.bounds_.width_, c.bounds_.height_);
				// Children lying wholly above or below the allocated rectangle are skipped.
				if (rc.GetBottom() < alloc.y_ || rc.y_ > alloc.GetBottom())
					continue;
				c.paintRect_.copy(rc);
				c.paint(g, rc, context, isPageSwitch, isSignature);
			}
		}
		canvas.restore();
	}

	private void paintBlockBackground(Graphic g, Rect_ alloc, Context context) {
		int bg = cssTable_.getBackgroundColor(0, false);
		// A background color of 0 means no fill.
		if (bg != 0)
			g.drawRoundRect(alloc, bg, borderRadius, 0, Paint.Style.FILL);
		String img = cssTable_.getBackgroundImage("");
		if (img.length() > 0 && !img.equals("none")) {
			if (!img.equals(bgPath_)) {
				bgPath_ = img;
				bgBitmap_ = FileUtils.getBitmap(getCachedImagePath(getImagePath(img)), context);
			}
			g.drawImage(bgBitmap_, alloc);
		}
		if (borderSize > 0) {
			Rect_ rc = new Rect_(alloc);
			// The rectangle is inset by half the border width, because a stroke is centered on its
			// path. A border of 3 gives an inset of 1.
			rc.zoom(-borderSize / 2);
			g.drawRoundRect(rc, cssTable_.getBorderColor(UIbase.COLOR_Black, false), borderRadius, borderSize, Paint.Style.STROKE);
		}
	}

	// ---- 事件 ----

	/** 固定层不随滚动 */
	private int childDy(View c) {
		// Flow children move up by scrollY_; fixed layers stay at their laid-out position.
		return c instanceof FixsetView ? c.bounds_.y_ : c.bounds_.y_ - scrollY_;
	}

	/** 笔下的子视图：根下的固定层在上，其余后画的在上 */
	private View childAt(int x, int y) {
		for (int pass = 0; pass < 2; pass++) {
			// Pass 0 tests fixed layers and pass 1 the rest. Within a pass the last child, which
			// is drawn on top, is tested first.
			for (int i = childViews_.size() - 1; i >= 0; i--) {
				View c = childViews_.get(i);
				if ((c instanceof FixsetView) != (pass == 0) || !isShown(c) || !c.isCSSVisibility())
					continue;
				int cx = x - c.bounds_.x_, cy = y - childDy(c);
				// Bounds are half-open: the right and bottom edges are outside.
				if (cx >= 0 && cy >= 0 && cx < c.bounds_.width_ && cy < c.bounds_.height_)
					return c;
			}
		}
		return null;
	}

	@Override
	public boolean handlePenDownEvent(PenDownEvent event) {
		bodyPenMove_ = false;
		// downY_ and lastY_ use this view's coordinates, before the shift for the child.
		downY_ = lastY_ = event.y_;
		View c = childAt(event.x_, event.y_);
		moveChild_ = c;
		if (c != null) {
			int dx = c.bounds_.x_, dy = childDy(c);
			// Coordinates are moved into the child's frame for the call and restored afterwards,
			// because the same event object goes back up the chain.
			event.x_ -= dx;
			event.y_ -= dy;
			boolean ret = c.handlePenDownEvent(event);
			event.x_ += dx;
			event.y_ += dy;
			if (ret)
				return true;
		}
		// Reached when there is no child under the pen or the child did not take the event.
		return super.handlePenDownEvent(event);
	}

	@Override
	public boolean handlePenMoveEvent(PenMoveEvent event) {
		View c = moveChild_;
		if (c != null) {
			int dx = c.bounds_.x_, dy = childDy(c);
			event.x_ -= dx;
			event.y_ -= dy;
			boolean ret = c.handlePenMoveEvent(event);
			event.x_ += dx;
			event.y_ += dy;
			if (ret)
				return true;
		}
		// With nothing to scroll, a move the child did not take is passed back to the parent.
		if (getMaxScroll() <= 0)
			return false;
		// 移动超过一小段才算拖动，拖动后本次点击作废
		if (!bodyPenMove_ && Math.abs(event.y_ - downY_) < Utils.changeDipToPx(8))
			return true;
		// Once past 8 dip the drag is claimed, and it keeps scrolling without the threshold until
		// the next pen down.
		bodyPenMove_ = true;
		penMove_ = true;
		// The view scrolls opposite to the finger: moving up 30 px raises scrollY_ by 30.
		scrollTo(scrollY_ + lastY_ - event.y_);
		lastY_ = event.y_;
		invalidate();
		return true;
	}

	@Override
	public boolean handlePenUpEvent(PenUpEvent event) {
		// The root starts the absolute position at 0, or at the page rectangle's origin for a
		// popup page.
		if (parent_ == null) {
			HtmlPage page = getPage();
			boolean pop = page != null && page.isPopPage_;
			event.abs_x = pop ? page.pageRect_.x_ : 0;
			event.abs_y = pop ? page.pageRect_.y_ : 0;
		}
		// penMove_ is cleared before the child runs.
		penMove_ = false;
		View c = moveChild_;
		if (c != null) {
			int dx = c.bounds_.x_, dy = childDy(c);
			event.x_ -= dx;
			event.y_ -= dy;
			// Unlike x_ and y_, abs_x and abs_y add the child offset, so the receiving child gets
			// its screen position.
			event.abs_x += dx;
			event.abs_y += dy;
			boolean ret = c.handlePenUpEvent(event);
			event.x_ += dx;
			event.y_ += dy;
			event.abs_x -= dx;
			event.abs_y -= dy;
			if (ret)
				return true;
		}
		return super.handlePenUpEvent(event);
	}

	@Override
	public boolean handleHoldDownEvent(EventObj.HoldDownEvent event) {
		// Holds go to the child under the pen now, not to the pen-down child.
		View c = childAt(event.x_, event.y_);
		if (c == null)
			return false;
		int dx = c.bounds_.x_, dy = childDy(c);
		event.x_ -= dx;
		event.y_ -= dy;
		boolean ret = c.handleHoldDownEvent(event);
		event.x_ += dx;
		event.y_ += dy;
		return ret;
	}

	@Override
	public boolean handleScroll_XEvent(ScrollEvent_X event) {
		View c = moveChild_;
		if (c == null)
			return false;
		int dx = c.bounds_.x_, dy = childDy(c);
		event.x_ -= dx;
		event.y_ -= dy;
		boolean ret = c.handleScroll_XEvent(event);
		event.x_ += dx;
		event.y_ += dy;
		return ret;
	}

	@Override
	public boolean handleScreenScrollEvent(ScreenScrollEvent event) {
		// Screen scroll and multi-touch events are passed on unchanged, with no coordinate shift.
		return moveChild_ != null && moveChild_.handleScreenScrollEvent(event);
	}

	@Override
	public boolean handleMultiTouchEvent(MultiTouchEvent event) {
		return moveChild_ != null && moveChild_.handleMultiTouchEvent(event);
	}

	@Override
	public boolean handleSipOpenEvent(SipOpenEvent event) {
		boolean ret = false;
		// Every child gets the soft-input event with no early exit; the result is true if any
		// child handled it.
		for (View c : childViews_)
			ret |= c.handleSipOpenEvent(event);
		return ret;
	}

	@Override
	public boolean handleSipCloseEvent(SipCloseEvent event) {
		boolean ret = false;
		for (View c : childViews_)
			ret |= c.handleSipCloseEvent(event);
		return ret;
	}

	/** 走马灯停掉计时并清标记，下次绘制重新启动 */
	@Override
	public void startViewThread() {
		for (View c : childViews_) {
			if (c instanceof MarqueeView) {
				((MarqueeView) c).stopTimer();
				((MarqueeView) c).isSetTimer_ = false;
			}
			c.startViewThread();
		}
		// Only the root repaints, once, after the whole tree has restarted.
		if (parent_ == null)
			invalidate();
	}

	@Override
	public void stopViewThread() {
		for (View c : childViews_) {
			if (c instanceof MarqueeView)
				((MarqueeView) c).stopTimer();
			c.stopViewThread();
		}
	}

	@Override
	public void dispose() {
		// Disposal runs down the whole tree, and the background bitmap is dropped.
		for (View c : childViews_)
			c.dispose();
		bgBitmap_ = null;
	}
}
