/*
 * Request for one page of an attachment preview; NetModule posts url_, appid_, pageNum_, type_ and
 * charset_ to the server.
 */
package com.welmerex.gaea.client.core.event;

public class PreviewFileEvent extends EventObj {
	public String url_;
	public String appid_;
	public String htmlPageUniqueIdentifier_;
	public String pageNum_;
	public String type_;
	public boolean isNeedOpenNewPage_;
	public String charset_;
	public PreviewFileEvent() {
		super(27);
	}
}
