/*
 * Exercises feed discovery and feed parsing against pages and feeds written as UTF-8 files into a
 * per-test temporary folder, plus one URL whose scheme is served by an in-memory handler.
 * FeedFinder.getFeedInfo reads a page and is expected to return its RSS and Atom alternate links
 * in page order, and to close the stream it read. FeedParser.getFeed is expected to return an
 * RssFeed or AtomFeed depending on the root element, or null for any other root.
 */
package de.evbelor.utils.rss;

import static org.junit.Assert.*;

import de.evbelor.utils.rss.info.Feed;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FeedTest
{
	/**
	 * JUnit creates a fresh folder before each test and deletes it afterwards, so tests may reuse
	 * file names.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Returns a file: URL, so the code under test reads local files through the same URL path as
	 * it would read remote pages.
	 */
	private URL file(String name, String text) throws Exception
	{
		File f = folder.newFile(name);
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f.toURI().toURL();
	}

	@Test
	public void findsTheFeedsThatAPageLinks() throws Exception
	{
		URL page = file("page.html", "<html><head>\n<link rel=\"stylesheet\" type=\"text/css\" href=\"http://example.org/s.css\">\n"
				+ "<link rel=\"alternate\" type=\"application/rss+xml\" title=\"News\" href=\"http://example.org/rss.xml\">\n"
				+ "<link rel=\"alternate\" type=\"application/atom+xml\" title=\"Blog\" href=\"http://example.org/atom.xml\" />\n"
				+ "<link rel=\"alternate\" type=\"application/rss+xml\" title=\"Relative\" href=\"rel.xml\">\n</head></html>");
		// The stylesheet link is not an alternate feed, and the relative "rel.xml" link is
		// expected to be left out too, which gives two results.
		ArrayList<FeedInfo> infos = FeedFinder.getFeedInfo(page);
		assertEquals(2, infos.size());
		assertEquals("News", infos.get(0).getTitle());
		assertEquals(new URL("http://example.org/rss.xml"), infos.get(0).getHref());
		// The page each link was found on is reported as the URL that was read.
		assertEquals(page, infos.get(0).getPage());
		assertEquals("Blog", infos.get(1).getTitle());
		assertEquals(new URL("http://example.org/atom.xml"), infos.get(1).getHref());
	}

	@Test
	public void closesThePageItReads() throws Exception
	{
		AtomicBoolean closed = new AtomicBoolean();
		// The handler needs no network: its connection serves an empty stream whose close() sets
		// the flag, so an empty page must also be read without error.
		URL page = new URL(null, "test:page", new URLStreamHandler()
		{
			protected URLConnection openConnection(URL u)
			{
				return new URLConnection(u)
				{
					public void connect()
					{
					}

					public InputStream getInputStream()
					{
						return new ByteArrayInputStream(new byte[0])
						{
							public void close()
							{
								closed.set(true);
							}
						};
					}
				};
			}
		});
		FeedFinder.getFeedInfo(page);
		assertTrue(closed.get());
	}

	@Test
	public void parsesRssAndAtomAndRefusesOtherRoots() throws Exception
	{
		Feed rss = FeedParser.getFeed(file("rss.xml", "<rss version=\"2.0\"><channel><title>News</title><link>http://example.org/</link>"
				+ "<item><title>One</title><link>http://example.org/1</link></item>"
				+ "<item><title>Two</title><link>http://example.org/2</link></item></channel></rss>"));
		assertTrue(rss instanceof RssFeed);
		assertEquals("News", rss.getTitle());
		assertEquals("http://example.org/", rss.getLink());
		assertEquals("Two", rss.getEntries().get(1).getTitle());
		assertEquals("http://example.org/2", rss.getEntries().get(1).getLink());

		// The rel="self" link must be skipped for the feed link, while entry links with no rel or
		// with rel="alternate" both count.
		Feed atom = FeedParser.getFeed(file("atom.xml", "<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>Blog</title>"
				+ "<link rel=\"self\" href=\"http://example.org/atom.xml\"/><link href=\"http://example.org/blog\"/>"
				+ "<entry><title>First</title><link href=\"http://example.org/b1\"/></entry>"
				+ "<entry><title>Second</title><link rel=\"alternate\" href=\"http://example.org/b2\"/></entry></feed>"));
		assertTrue(atom instanceof AtomFeed);
		assertEquals("Blog", atom.getTitle());
		assertEquals("http://example.org/blog", atom.getLink());
		assertEquals(2, atom.getEntries().size());
		assertEquals("First", atom.getEntries().get(0).getTitle());
		assertEquals("http://example.org/b2", atom.getEntries().get(1).getLink());

		assertNull(FeedParser.getFeed(file("other.xml", "<html><body/></html>")));
	}
}
