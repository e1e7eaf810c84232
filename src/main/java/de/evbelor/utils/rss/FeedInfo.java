package de.evbelor.utils.rss;

import java.net.URL;

/**
 * A feed that a web page links to.
 */
public class FeedInfo {

	private URL page;
	private String title;
	private URL href;

	public FeedInfo(URL page, String title, URL href) {
		this.page = page;
		this.title = title;
		this.href = href;
	}

	public URL getPage() {
		return page;
	}

	public String getTitle() {
		return title;
	}

	public URL getHref() {
		return href;
	}
}
