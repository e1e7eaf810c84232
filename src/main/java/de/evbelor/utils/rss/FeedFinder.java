/*
 * Downloads a web page and scans its text for link tags that announce an RSS or Atom feed,
 * collecting one FeedInfo per usable tag. Any exception while reading or scanning ends the search
 * and returns the list as it stands, which may be empty.
 */
package de.evbelor.utils.rss;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedFinder {
	
	public static final String PAT_REL = "(\\<link [.[^<]]*rel=\"alternate\".*?\\>)";
	public static final String PAT_TYPE = "(\\<link [.[^<]]*type=\"application/((rss\\+xml)|(atom\\+xml))\".*?\\>)";
	public static final String PAT_TITLE = "\\<link [.[^<]]*title=\"([^\"]*)\".*?\\>";
	public static final String PAT_HREF = "\\<link [.[^<]]*href=\"([^\"]*)\".*?\\>";
	
	public static ArrayList<FeedInfo> getFeedInfo( URL url ) {
		
		ArrayList<FeedInfo> infos = new ArrayList<FeedInfo>();
		
		try{
			StringBuffer buffer = new StringBuffer();
			
			//read the html code from the url to a string
			try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()))) {
				String inputLine;
				while ((inputLine = in.readLine()) != null) {
					// Lines are joined without a separator, so a tag spread over several lines is
					// still matched as one string.
					buffer.append(inputLine);
				}
			}
			
			
			//prepare Pattern and Matches
			Pattern relPattern		= Pattern.compile(PAT_REL);
			
			Pattern titlePattern	= Pattern.compile(PAT_TITLE);
			Pattern hrefPattern		= Pattern.compile(PAT_HREF);
			
			Matcher relMatcher;
			Matcher titleMatcher;
			Matcher hrefMatcher;
			
			relMatcher = relPattern.matcher(buffer);
			while( relMatcher.find() ){
				
				String link = relMatcher.group();
				// The type test must match the whole tag text, which works because each candidate
				// ends at its first closing bracket.
				if( !link.matches(PAT_TYPE) ) continue;
				
				titleMatcher = titlePattern.matcher(link);
				hrefMatcher  = hrefPattern.matcher(link);
				
				if( !titleMatcher.find() )continue;
				// Tags without both a title and an href are skipped.
				if( !hrefMatcher.find() )continue;
				
				try {
					URL href = new URL( hrefMatcher.group(1) );
					
					infos.add(	new FeedInfo(
							url,
							titleMatcher.group(1),
							href));
					
				} catch (MalformedURLException e) {
					
				}

			}
			
			
		}catch(Exception e){
			
		}
		
		

		return infos;
	}
}
