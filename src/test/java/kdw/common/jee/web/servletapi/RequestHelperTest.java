package kdw.common.jee.web.servletapi;

import static org.junit.Assert.assertEquals;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Test;

import kdw.common.jee.LocalContainer;

public class RequestHelperTest {

	@Test
	public void readsTypedParametersAndThePath() throws Exception {
		// The map keeps only the first value of a repeated name, while the listing joins all of
		// them with commas.
		assertEquals("7|9999999999|[1, 2]|[3]|true|{b=TRUE, i=1, id=7, l=3, n=9999999999}|/e/x\n"
				+ "b   = 'TRUE'\ni   = '1,2'\nid  = '7'\nl   = '3'\nn   = '9999999999'\n",
				get("/ctx/e/x?id=7&n=9999999999&i=1&i=2&l=3&b=TRUE"));
	}

	@Test
	public void malformedNumbersAreNullOrSkipped() throws Exception {
		// Blank or non-numeric values give null for single numbers and are dropped from lists,
		// 'yes' is not true, and repeated slashes collapse to one.
		assertEquals("null|null|[1, 3]|[]|false|{b=yes, i=1, id=x, l=, n=}|/e/a/b\n"
				+ "b   = 'yes'\ni   = '1,y,3'\nid  = 'x'\nl   = ''\nn   = ''\n",
				get("/ctx/e//a///b?id=x&n=&i=1&i=y&i=3&l=&b=yes"));
	}

	private static String get(String uri) throws Exception {
		ServletContextHandler context = LocalContainer.context();
		context.addServlet(Echo.class, "/e/*");
		// try-with-resources stops the fresh container even when the request fails.
		try (LocalContainer container = new LocalContainer(context)) {
			return container.get(uri).body;
		}
	}

	public static class Echo extends HttpServlet {
		@Override
		protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
			response.getWriter().print(RequestHelper.getIntegerId(request) + "|" + RequestHelper.getLong(request, "n") + "|"
					+ RequestHelper.getIntegers(request, "i") + "|" + RequestHelper.getLongs(request, "l") + "|"
					+ RequestHelper.getBoolean(request, "b") + "|" + RequestHelper.getParameters(request) + "|"
					+ RequestHelper.getNormalizedContextRelativePath(request) + "\n"
					+ RequestHelper.getParametersAsFormattedString(request));
		}
	}
}
