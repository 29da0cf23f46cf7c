/*
 * Plain data holder for one feed entry. FeedParser and NewsCardDbHelper fill it field by field,
 * and it is read back through the public fields or the getters.
 */
package com.calldorado.ui.aftercall.card_views;

public class FeedItem {

	public String title;
	public String link;
	public String description;
	public String pubDate;
	/**
	 * FeedParser never sets a publisher, so it stays null for parsed items.
	 */
	public String publisher;

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;

	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}
}
