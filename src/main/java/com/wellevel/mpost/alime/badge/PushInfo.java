/*
 * Mutable holder for one push notification: two counters, count and viewCount, plus title,
 * content, image URL, link, id and status. The counters and status start at 0 and the text fields
 * at null until a setter is called.
 */
package com.wellevel.mpost.alime.badge;

public class PushInfo {

	private String id;
	/**
	 * Both counters stay 0 on a new instance until setCount or setViewCount is called, so a reader
	 * never sees an unset number.
	 */
	private int count = 0;
	private int viewCount = 0;
	private String title = null;
	private String content = null;
	private String imageUrl = null;
	private String link = null;
	private int status = 0;


	public String getContent() {
		return content;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLink() {
		return link;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public int getCount() {
		return count;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getViewCount() {
		return viewCount;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

}
