/*
 * Downloads a feed and picks the wrapper class from the XML root element: feed gives an Atom
 * wrapper, rss an RSS wrapper. Any other root, an unparsable document or an unreadable stream
 * yields null after a log line.
 */
package de.evbelor.utils.rss;

import de.evbelor.utils.rss.info.Feed;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class FeedParser {
	
	public static Feed getFeed(URL url) {
		try (InputStream stream = url.openStream()) {
			
			SAXBuilder builder = new SAXBuilder();
			// These settings stop the parser from loading external entities or an external DTD
			// while building the document.
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			builder.setExpandEntities(false);
			Document doc = builder.build(stream);

			String type = doc.getRootElement().getName();

			if (type.equals("feed")) {
				System.out.println(new Date()+" Opening Atom-Feed: "+url);
				return new AtomFeed(doc);
				
			} else if (type.equals("rss")) {
				System.out.println(new Date()+" Opening RSS-Feed: "+url);
				return new RssFeed(doc);				
				
			}
	
			System.out.println(new Date()+" Unknown Feed: "+url);

		} catch (JDOMException e) {
			System.err.println("Unable to parse feed "+url);
			
		} catch (IOException e) {
			System.err.println("Unable to open feed "+url);
		}
		
		return null;
	}
	
	
	/**
	 * Fetches one fixed feed as a manual check; the result is discarded.
	 */
	public static void main(String args[]) {
		
		try {
			getFeed(new URL("http://www.eib-userclub.de/forum/external.php?type=RSS2"));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		
	}
	
}
