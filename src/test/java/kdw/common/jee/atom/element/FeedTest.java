/*
 * Renders Atom elements to strings and checks the exact markup, including dates written in UTC
 * whatever the default zone. It also checks that building date elements on several threads at once
 * gives the same text as building them alone.
 */
package kdw.common.jee.atom.element;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

public class FeedTest {

	@Test
	public void feedWithAnEntryRendersAsAtom() {
		TimeZone zone = TimeZone.getDefault();
		// A non-UTC default zone shows that dates are written in UTC; the finally block restores
		// the zone for other tests.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			Feed feed = new Feed();
			feed.add(new Id("urn:feed"));
			feed.add(new Subtitle("News & notes"));
			feed.add(new Rights("(c) kdw"));
			feed.add(new Updated(new Date(0)));
			Entry entry = new Entry();
			entry.add(new Id("urn:1"));
			entry.add(new Author("Ann"));
			// 86400000 ms is exactly one day, so published falls one day after the epoch value
			// used for updated.
			entry.add(new Published(new Date(86400000L)));
			entry.add(new Summary("<p>Hi</p>"));
			feed.add(entry);
			assertEquals("<feed xmlns=\"http://www.w3.org/2005/Atom\"><id>urn:feed</id><subtitle>News &amp; notes</subtitle>"
					+ "<rights>(c) kdw</rights><updated>1970-01-01T00:00:00Z</updated><entry><id>urn:1</id>"
					+ "<author><name>Ann</name></author><published>1970-01-02T00:00:00Z</published><summary type=\"xhtml\">"
					+ "<div xmlns=\"http://www.w3.org/1999/xhtml\"><p>Hi</p></div></summary></entry></feed>", feed.toString());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void datesBuiltOnSeveralThreadsAtOnceStayWhole() throws Exception {
		ExecutorService threads = Executors.newFixedThreadPool(4);
		try {
			List<Future<String>> results = new ArrayList<>();
			for (int t = 0; t < 4; t++) {
				// Multiples of 10^12 ms give four distinct instants. The expected text for each is
				// built before its thread starts.
				Date date = new Date(t * 1000000000000L);
				String expected = new Updated(date).toString();
				results.add(threads.submit(() -> {
					for (int i = 0; i < 20000; i++) {
						String updated = new Updated(date).toString();
						// Renaming the tag lets a Published string be compared with the Updated
						// one. Any mismatch is returned as text, so the assertion below shows it.
						String published = new Published(date).toString().replace("published", "updated");
						if (!updated.equals(expected) || !published.equals(expected)) {
							return updated + published + " instead of " + expected;
						}
					}
					return "whole";
				}));
			}
			for (Future<String> result : results) {
				assertEquals("whole", result.get());
			}
		} finally {
			threads.shutdownNow();
		}
	}
}
