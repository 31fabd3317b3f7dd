/*
 * Draws one row of an app-management list for the app whose appid attribute matches an entry in
 * SrvManager.localServices_. setSize finds that entry and loads its icon bitmaps, and paint draws
 * the icon in a square at the left, with the name in the upper half and a status string in the
 * lower half beside it. paint draws nothing until setSize has found a matching app, so layout must
 * run before the row can appear.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.model.HtmlConst;
import com.welmerex.gaea.client.manager.SrvManager;
import com.welmerex.gaea.client.os.AppDataInfo;
import com.welmerex.gaea.client.os.Graphic;
import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.os.ResMng;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;

/**
 * 应用管理页的一行 &lt;appitem appid=".."&gt;（标签 12，没有子视图的块）：SrvManager.localServices_ 中该应用的图标
 * （按下时为选中图标）、名称和状态；点击走 href。
 */
public class AppItemView extends BlockView {

	/** 按 SETUP_STATUS 的顺序 */
	private static final String[] STATUS = { "res_msg_notsetup", "res_msg_setuped", "res_msg_localsetup",
			"res_inter_needupdate", "res_msg_hightversion" };

	/**
	 * Matched app. It is set only in setSize and stays null until a match is found, which makes
	 * paint return early.
	 */
	private AppDataInfo app_;
	private Bitmap icon_;
	private Bitmap selectIcon_;

	public AppItemView(Element elem) {
		super(elem);
	}

	@Override
	public void setSize(int width, int height, int w, int h, Context context) {
		String appid = getAttributes().getAttribute_Str(HtmlConst.ATTR_APPID, "");
		for (AppDataInfo app : SrvManager.localServices_) {
			// appids are compared ignoring case. The app != app_ check skips reloading both
			// bitmaps when a later layout matches the same entry again. If several entries match,
			// the last one wins.
			if (app != null && app.appid_.equalsIgnoreCase(appid) && app != app_) {
				app_ = app;
				icon_ = FileUtils.getBitmap(Utils.getSysFilePath(app.icon_), context);
				selectIcon_ = FileUtils.getBitmap(Utils.getSysFilePath(app.selecticon_), context);
			}
		}
		viewWidth_ = w != -1 ? w : width;
		// The default row height is 55 dip. The icon square is this height minus 5 dip on each
		// side, so 55 dip gives a 45 dip icon.
		viewHeight_ = h != -1 ? h : Utils.changeDipToPx(55);
	}

	@Override
	public void paint(Graphic g, Rect_ alloc, Context context, boolean isPageSwitch, boolean isSignature) {
		paintRect_.copy(alloc);
		if (app_ == null || !isCSSDisplay() || !isVisible_ || !isCSSVisibility())
			return;
		int pad = Utils.changeDipToPx(5);
		// The selected icon is used only while the pen is down and that icon loaded; otherwise the
		// normal icon is used.
		Bitmap icon = penDown_ && selectIcon_ != null ? selectIcon_ : icon_;
		if (icon != null)
			g.drawImage(icon, new Rect_(alloc.x_ + pad, alloc.y_ + pad, alloc.height_ - 2 * pad, alloc.height_ - 2 * pad));
		int color = cssTable_.getColor(ResMng.DEFAULT_FONT_COLOR, false);
		int half = alloc.height_ / 2;
		// The text column starts one row-height in from the left, past the icon square, and takes
		// the rest of the width. The name fills the upper half, and the status fills the lower
		// half after rc.y_ moves down by half.
		Rect_ rc = new Rect_(alloc.x_ + alloc.height_, alloc.y_, alloc.width_ - alloc.height_, half);
		g.drawString(app_.name_, color, rc, 0, 100, TextItemView.getCssFont(this), -1);
		rc.y_ += half;
		// The status string is picked by the enum ordinal of setupStatus_, so STATUS must keep the
		// enum's order and length.
		g.drawString(ResMng.getResString(STATUS[app_.setupStatus_.ordinal()]), color, rc, 0, 0, TextItemView.getCssFont(this), -1);
	}

	@Override
	public void dispose() {
		icon_ = null;
		selectIcon_ = null;
		super.dispose();
	}
}
