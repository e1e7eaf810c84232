package de.evbelor.utils.rss.info;

import java.util.ArrayList;

/**
 * A feed's title and link, and the title and link of each of its entries.
 */
public abstract class Feed {

	protected String title;
	protected String link;
	protected ArrayList<Entry> entries = new ArrayList<Entry>();

	public String getTitle() {
		return title;
	}

	public String getLink() {
		return link;
	}

	public ArrayList<Entry> getEntries() {
		return entries;
	}

	public static class Entry {

		private String title;
		private String link;

		public Entry(String title, String link) {
			this.title = title;
			this.link = link;
		}

		public String getTitle() {
			return title;
		}

		public String getLink() {
			return link;
		}
	}
}
