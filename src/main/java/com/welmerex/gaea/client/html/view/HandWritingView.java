/*
 * Implements a form control that shows a saved signature image, scaled to fit its box, or a hint
 * text when there is none. A tap that does not drag the page opens HandwritingActivity with this
 * control's viewId_. After saving, onCallBack reloads the image from signFile_, points value_ at
 * that file and runs the onchange script. The brush sizes, colour index and mode_ kept here are
 * read and written by the handwriting screen.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.PenDownEvent;
import com.welmerex.gaea.client.core.event.PenUpEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.activity.HandwritingActivity;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.os.Font;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.util.Utils;

/**
 * 手写签名控件（标签 54）：显示已保存的签名图片，点击打开 HandwritingActivity 书写。
 * 属性：type（"graffiti" 为涂鸦，否则手写）、value（已有签名图片）、onchange（签名保存后执行的脚本）。
 * 签名保存为 data/handsign/ 下的 PNG，保存后 value_ 即该文件路径，随表单提交。
 */
public class HandWritingView extends View {

	/** 签名图片的保存路径 */
	public String signFile_;
	/**
	 * Starts from the type attribute and is overwritten by HandImage.saveAndExit with the mode
	 * actually used.
	 */
	public int mode_;
	/**
	 * Both widths start at the middle of their range: (4+24)/2 = 14 for handwriting and (2+30)/2 =
	 * 16 for graffiti.
	 */
	private int brushSize_ = (InfoConstants.minBrushSize + InfoConstants.maxBrushSize) / 2;
	private int graffitiSize_ = (InfoConstants.minGraffiti + InfoConstants.maxGraffiti) / 2;
	/** 色板序号，缺省为最后一项黑色 */
	private int paintColor_ = 9;
	private String onchange_;
	private Bitmap image_;

	/** 基类已把本控件登记到页面 intIdMap_（键 viewId_），并读入 id、name、value 等属性 */
	public HandWritingView(Element pElem) {
		super(pElem);
		onchange_ = getAttributes().getAttribute_Str(HtmlConst.ATTR_ONCHANGE, "");
		mode_ = getAttributes().getAttribute_Str(HtmlConst.ATTR_TYPE, "").equalsIgnoreCase("graffiti")
				? InfoConstants.HANDWRITINGMODE_GRAFFITI : InfoConstants.HANDWRITINGMODE_HANDWRITING;
		// The file name joins the page UID with the value the page's getHandSignFileID returns.
		signFile_ = Global.getFileRootPath() + "data/handsign/" + HtmlPage.getHtmlPageUID() + "_"
				+ getPage().getHandSignFileID() + ".png";
		if (value_.length() > 0) {
			// A previously saved value_ is resolved through getUrlPath before decoding. If
			// decoding fails, image_ stays null and the hint is shown.
			image_ = BitmapFactory.decodeFile(getUrlPath(value_));
		}
	}

	public int getPreferredSpan(int axis, Context context) {
		// On axis 0, the CSS width defaults to the screen width minus 20 dp. On the other axis,
		// the CSS height defaults to 120 dp.
		if (axis == 0) {
			int w = Global.getGlobal().screenAllWidth_;
			return cssTable_.getStyleWidth(w, w - Utils.changeDipToPx(20));
		}
		return cssTable_.getStyleHeight(0, Utils.changeDipToPx(120));
	}

	/** 签名图片按比例缩放居中；没有签名时显示提示文字 */
	public void paint(Graphic g, Rect_ alloc, Context context, boolean isPageSwitch, boolean isSignature) {
		g.drawRect(alloc, cssTable_.getBorderColor(ResMng.DEFAULT_BORDER_COLOR, false), 1, -1, Paint.Style.STROKE);
		if (image_ == null) {
			Font font = ResMng.gInstance_.getFont(8, ResMng.gInstance_.getFontSize(14));
			g.drawString("点击此处签名", ResMng.FONT_DISABLED_COLOR, alloc, 50, 50, font, -1);
			return;
		}
		// Uses the smaller ratio so the whole image fits. For example, a 600×300 image in a
		// 300×120 box gives k = 0.4, drawn at 240×120 with 30 px on each side. Small images are
		// enlarged the same way.
		double k = Math.min((double) alloc.width_ / image_.getWidth(), (double) alloc.height_ / image_.getHeight());
		int w = (int) (image_.getWidth() * k), h = (int) (image_.getHeight() * k);
		g.drawImage(image_, new Rect_(alloc.x_ + (alloc.width_ - w) / 2, alloc.y_ + (alloc.height_ - h) / 2, w, h));
	}

	public boolean handlePenDownEvent(PenDownEvent evt) {
		// A disabled or read-only control refuses the press, so the matching pen-up finds penDown_
		// false and does not open the screen.
		if (isDisabled_ || isReadOnly_) {
			return false;
		}
		penDown_ = true;
		return true;
	}

	/** 点击（未拖动页面）时打开书写界面 */
	public boolean handlePenUpEvent(PenUpEvent evt) {
		if (!penDown_) {
			return false;
		}
		penDown_ = false;
		if (!bodyPenMove()) {
			playSoundEffect();
			Context c = GaeaMain.getContext();
			Intent it = new Intent(c, HandwritingActivity.class);
			// Passes viewId_, the key under which this control sits in the page's intIdMap_, which
			// is what HandImage's constructor looks up.
			it.putExtra("viewid", viewId_);
			c.startActivity(it);
		}
		return true;
	}

	/** 书写界面保存后调用：重新载入签名图片，执行 onchange 脚本 */
	public void onCallBack() {
		// If the file cannot be decoded, value_ keeps its old path while image_ becomes null, so
		// the hint shows. The onchange script still runs.
		image_ = BitmapFactory.decodeFile(signFile_);
		if (image_ != null) {
			value_ = signFile_;
		}
		invalidate();
		if (onchange_.length() > 0 && getPage().getJS() != null) {
			getPage().getJS().callJSFunction(onchange_);
		}
	}

	public int getMode() {
		return mode_;
	}

	public int getBrushSize() {
		return brushSize_;
	}

	public void setBrushSize(int size) {
		brushSize_ = size;
	}

	public int getgraffitiSize() {
		return graffitiSize_;
	}

	public void setgraffitiSize(int size) {
		graffitiSize_ = size;
	}

	public int getPaintColor() {
		return paintColor_;
	}

	public void setPenColor(int index) {
		paintColor_ = index;
	}
}
