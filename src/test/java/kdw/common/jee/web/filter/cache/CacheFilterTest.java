/*
 * Runs CacheFilter in a local container and compares the Expires header with day, month, year and
 * decade ends computed here in the machine's zone. Rules files are read from the class path or
 * from the servlet context. A missing parameter or a bad rule must stop the context from starting.
 * CacheExpireType values are also checked directly.
 */
package kdw.common.jee.web.filter.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.EnumSet;

import javax.servlet.DispatcherType;

import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Test;

import example.Example;
import kdw.common.jee.LocalContainer;
import kdw.common.jee.LocalContainer.Response;
import kdw.common.jee.web.filter.cache.expire.CacheExpireType;

public class CacheFilterTest {

	@Test
	public void exampleAnswersWithCacheHeaders() throws Exception {
		try (LocalContainer container = new LocalContainer(Example.createContext())) {
			Response response = container.get("/app/index.html");
			assertEquals(200, response.status);
			// Both values are compared in whole seconds.
			assertEquals(endOf(LocalDate.now()) / 1000, expires(response) / 1000);
			assertTrue(response.header("Cache-Control").matches("public,max-age=\\d+"));
			assertTrue(response.headers.containsKey("last-modified"));
			assertNull("no session for a public page", response.header("Set-Cookie"));
		}
	}

	@Test
	public void firstMatchingRuleWinsAndUnmatchedExpiresAtEndOfDay() throws Exception {
		try (LocalContainer container = new LocalContainer(context("/cache/rules.cfg"))) {
			LocalDate today = LocalDate.now();
			LocalDate yearEnd = today.withDayOfYear(today.lengthOfYear());
			// The expected ends follow the rules in /cache/rules.cfg: .csv at month end, the bare
			// path at the end of the year ten years on, and .png at the end of next year. .gif
			// matches nothing and expires at the end of today.
			assertEquals(endOf(today.withDayOfMonth(today.lengthOfMonth())), expires(container.get("/ctx/report.csv")));
			assertEquals(endOf(yearEnd.plusYears(10)), expires(container.get("/ctx/report")));
			assertEquals(endOf(yearEnd.plusYears(1)), expires(container.get("/ctx/images/a.png")));
			assertEquals(endOf(today), expires(container.get("/ctx/images/a.gif")));
		}
	}

	@Test
	public void rulesFileIsLookedUpInTheServletContextFirst() throws Exception {
		ServletContextHandler context = context("/rules.cfg");
		// The resource base is the cache folder on the class path, so /rules.cfg can be read
		// through the servlet context.
		context.setResourceBase(getClass().getResource("/cache").toString());
		try (LocalContainer container = new LocalContainer(context)) {
			LocalDate today = LocalDate.now();
			assertEquals(endOf(today.withDayOfMonth(today.lengthOfMonth())), expires(container.get("/ctx/report.csv")));
		}
	}

	@Test
	public void initFailsOnMissingParameterOrBadRule() {
		// Each failure message must name its cause: the missing parameter, or the unknown expire
		// or matcher value.
		assertTrue(LocalContainer.startFailure(context(null)).contains("config-resource"));
		assertTrue(LocalContainer.startFailure(context("/cache/bad-expire.cfg")).contains("WEEK"));
		assertTrue(LocalContainer.startFailure(context("/cache/bad-matcher.cfg")).contains("STARTSWITH"));
	}

	@Test
	public void expiresAtTheEndOfDayMonthAndYears() {
		LocalDate today = LocalDate.now();
		LocalDate yearEnd = today.withDayOfYear(today.lengthOfYear());
		assertEquals(endOf(today), CacheExpireType.DAY.getExpire().getTime());
		assertEquals(endOf(today.withDayOfMonth(today.lengthOfMonth())), CacheExpireType.MONTH.getExpire().getTime());
		// YEAR ends with next year and DECADE with the year ten years from now, not with the
		// current year.
		assertEquals(endOf(yearEnd.plusYears(1)), CacheExpireType.YEAR.getExpire().getTime());
		assertEquals(endOf(yearEnd.plusYears(10)), CacheExpireType.DECADE.getExpire().getTime());
	}

	private static ServletContextHandler context(String configResource) {
		ServletContextHandler context = LocalContainer.context();
		FilterHolder holder = context.addFilter(CacheFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
		if (configResource != null) {
			holder.setInitParameter("config-resource", configResource);
		}
		return context;
	}

	/**
	 * @return the last millisecond of the day, in this machine's zone.
	 */
	private static long endOf(LocalDate day) {
		// Returns the start of the next day minus one millisecond, so today gives 23:59:59.999.
		// Starting from the next day's midnight stays correct on days with a clock change.
		return day.plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli() - 1;
	}

	/**
	 * @return the Expires header, with the milliseconds that HTTP dates leave out.
	 */
	private static long expires(Response response) {
		// HTTP dates carry whole seconds, so adding 999 matches the .999 ending of endOf; 23:59:59
		// GMT becomes 23:59:59.999.
		return ZonedDateTime.parse(response.header("Expires"), DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli() + 999;
	}
}
