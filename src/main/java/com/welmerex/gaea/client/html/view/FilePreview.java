/*
 * Base for preview views that holds a preview url and the data received for it. setData stores the
 * data and repaints unless called during setup, and setFoucsView registers this view with
 * PreviewManager.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.view.preview.PreviewManager;

/**
 * 文档预览视图的基类（ImgPreview）：url_ 为远程预览地址，data_ 为已取到的本地数据。
 * 取得焦点的预览视图记在 PreviewManager，预览数据回来时交给它的 setData。
 */
public class FilePreview extends View {

	/** 预览种类：1 图片 */
	public int ctrlType_;
	public String data_ = "";
	public String url_ = "";

	public FilePreview(Element elem) {
		super(elem);
	}

	/** 收到一页预览数据；isInitView 为 true（构造时）不重画 */
	public void setData(String data, String previewType, String pageNum, String switchType, boolean isInitView) {
		data_ = data;
		if (!isInitView)
			invalidate();
	}

	public void setFoucsView() {
		PreviewManager.getInstance().foucsView_ = this;
	}
}
