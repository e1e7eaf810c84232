package de.evbelor.utils.rss;

import de.evbelor.utils.rss.info.Feed;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * An Atom feed: feed with its entries; a link is the href of the first alternate link.
 */
public class AtomFeed extends Feed {

	private Namespace ns;

	public AtomFeed(Document doc) {
		Element feed = doc.getRootElement();
		ns = feed.getNamespace();
		title = feed.getChildText("title", ns);
		link = getLink(feed);
		for (Object entry : feed.getChildren("entry", ns)) {
			Element e = (Element) entry;
			entries.add(new Entry(e.getChildText("title", ns), getLink(e)));
		}
	}

	private String getLink(Element element) {
		for (Object o : element.getChildren("link", ns)) {
			Element link = (Element) o;
			String rel = link.getAttributeValue("rel");
			if (rel == null || rel.equals("alternate"))
				return link.getAttributeValue("href");
		}
		return null;
	}
}
