/*
 * Reads the title and link of the root's channel child, and of each item in it, into Feed's fields
 * without namespaces.
 */
package de.evbelor.utils.rss;

import de.evbelor.utils.rss.info.Feed;

import org.jdom.Document;
import org.jdom.Element;

/**
 * An RSS feed: rss/channel with its items.
 */
public class RssFeed extends Feed {

	public RssFeed(Document doc) {
		// Without a channel, getChild returns null and the next line throws NullPointerException.
		Element channel = doc.getRootElement().getChild("channel");
		title = channel.getChildText("title");
		link = channel.getChildText("link");
		for (Object item : channel.getChildren("item")) {
			Element e = (Element) item;
			entries.add(new Entry(e.getChildText("title"), e.getChildText("link")));
		}
	}
}
