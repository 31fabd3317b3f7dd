/*
 * Implements the img element: loads the bitmap named by its src attribute when the element is
 * sized, and derives any missing CSS dimension from the bitmap's aspect ratio. Clearing src_ in
 * preferenceChanged forces the image to be fetched again on the next size pass.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;

/**
 * &lt;img&gt;：画 src（属性 253）指向的图片。宽高取 CSS，只给一边时按比例，都没有时取图片大小（不超过可用宽度）。
 */
public class ImgView extends View {

	private Bitmap bitmap_;
	private String src_;

	public ImgView(Element elem) {
		super(elem);
	}

	private void loadImage(Context context) {
		String src = getAttributes().getAttribute_Str(HtmlConst.ATTR_SRC, "");
		// Skips the fetch when src is unchanged. preferenceChanged clears src_ to bypass this
		// check.
		if (src.equals(src_))
			return;
		src_ = src;
		bitmap_ = ImageManager.getInstance().getCustomImage(src.length() > 0 ? getCachedImagePath(getImagePath(src)) : "", getPage());
	}

	@Override
	public void setSize(int width, int height, int w, int h, Context context) {
		loadImage(context);
		int bw = bitmap_ != null ? bitmap_.getWidth() : 0;
		int bh = bitmap_ != null ? bitmap_.getHeight() : 0;
		// With no CSS size, the natural size is used, shrunk to the available width. For example,
		// an 800×600 image with width 400 becomes 400×300.
		if (w == -1 && h == -1) {
			w = bw;
			h = bh;
			if (w > width && w > 0) {
				h = h * width / w;
				w = width;
			}
		} else if (w == -1) {
			// With only one side given, the other follows the ratio. For example, w = 200 for a
			// 400×300 image gives h = 150. A missing bitmap gives 0.
			w = bh > 0 ? h * bw / bh : 0;
		} else if (h == -1) {
			h = bw > 0 ? w * bh / bw : 0;
		}
		viewWidth_ = w;
		viewHeight_ = h;
	}

	/** 脚本改了 src 后调用：重新取图（同一路径上的新文件在缓存里已丢掉时重新读入） */
	@Override
	public void preferenceChanged(View child, boolean width, boolean height) {
		src_ = null;
		super.preferenceChanged(child, width, height);
	}

	@Override
	public void paint(Graphic g, Rect_ alloc, Context context, boolean isPageSwitch, boolean isSignature) {
		if (bitmap_ != null && isVisible_ && isCSSVisibility())
			g.drawImage(bitmap_, alloc);
	}

	@Override
	public void dispose() {
		bitmap_ = null;
	}
}
