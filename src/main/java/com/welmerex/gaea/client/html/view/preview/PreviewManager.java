/*
 * Lazily created process-wide holder for the preview view that has focus, which receives preview
 * data when it arrives.
 */
package com.welmerex.gaea.client.html.view.preview;

import com.welmerex.gaea.client.html.view.FilePreview;

/**
 * 文档预览：记住当前取得焦点的预览视图，预览数据回来时交给它（foucsView_.setData）。
 */
public class PreviewManager {
	private static PreviewManager instance_;

	public FilePreview foucsView_;

	public static synchronized PreviewManager getInstance() {
		if (instance_ == null)
			instance_ = new PreviewManager();
		return instance_;
	}
}
