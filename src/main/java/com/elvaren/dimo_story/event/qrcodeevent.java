package com.elvaren.dimo_story.event;

/**
 * 扫描到的二维码事件: the book id that decoderFrag read from a code, posted on EventBus.
 */
public class qrcodeevent {

	private String bookid;

	public String getBookid() {
		return bookid;
	}

	public void setBookid(String bookid) {
		this.bookid = bookid;
	}
}
