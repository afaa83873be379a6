/*
 * Sends one GET through RequestLoggingFilter and reads the first log message the filter writes. It
 * checks the listed request fields, and that session ids, credentials and passwords are masked. It
 * also checks that the request still reaches the servlet.
 */
package kdw.common.jee.web.filter.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.servlet.DispatcherType;

import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Test;

import kdw.common.jee.LocalContainer;

public class RequestLoggingFilterTest {

	@Test
	public void logsTheRequestAndPassesItOn() throws Exception {
		String listing = listing("/ctx/page?a=1&a=2", "Cookie: c=v", "X-Test: yes");
		// Each label is right-aligned to 18 characters before " = ", so requestURI is preceded by
		// eight spaces.
		assertTrue(listing, listing.contains("        requestURI = /ctx/page\n"));
		// The repeated parameter a is listed once, with its values 1 and 2 joined by a comma.
		assertTrue(listing, listing.contains("         PARAMETER = a=1,2\n"));
		assertTrue(listing, listing.contains("            COOKIE = c=v\n"));
		assertTrue(listing, listing.contains("            HEADER = X-Test=yes\n"));
	}

	@Test
	public void masksSessionIdsCredentialsAndPasswords() throws Exception {
		String listing = listing("/ctx/page?user=ann&password=hunter2", "Cookie: c=v; JSESSIONID=node0s3ss10n",
				"Authorization: Basic YW5uOmh1bnRlcjI=");
		// None of the secret values may appear anywhere in the listing, not only in the lines
		// checked below.
		assertFalse(listing, listing.contains("hunter2"));
		assertFalse(listing, listing.contains("s3ss10n"));
		assertFalse(listing, listing.contains("YW5uOmh1bnRlcjI"));
		assertTrue(listing, listing.contains("       queryString = user=ann&password=***\n"));
		assertTrue(listing, listing.contains("         PARAMETER = password=***\n"));
		assertTrue(listing, listing.contains("            COOKIE = c=v\n"));
		assertTrue(listing, listing.contains("            COOKIE = JSESSIONID=***\n"));
		assertTrue(listing, listing.contains("            HEADER = Authorization=***\n"));
	}

	/**
	 * @return the filter's listing of one request, which must reach the servlet.
	 */
	private static String listing(String uri, String... headers) throws Exception {
		List<String> messages = new ArrayList<>();
		Handler handler = new Handler() {
			public void publish(LogRecord record) { messages.add(record.getMessage()); }
			public void flush() {}
			public void close() {}
		};
		Logger logger = Logger.getLogger(RequestLoggingFilter.class.getName());
		// The handler is attached to the filter's own logger and removed in finally, so later
		// tests do not add to this list.
		logger.addHandler(handler);
		ServletContextHandler context = LocalContainer.context();
		context.addFilter(RequestLoggingFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
		try (LocalContainer container = new LocalContainer(context)) {
			assertEquals("ok", container.get(uri, headers).body);
		} finally {
			logger.removeHandler(handler);
		}
		// The first message is taken as the listing; the body check above proves the filter passed
		// the request on.
		return messages.get(0);
	}
}
