/*
 * Starts a Jetty server whose only connector is in memory, feeds it raw HTTP requests, and parses
 * each raw reply into status, headers and body. Tests build a context, start it by constructing a
 * LocalContainer, call get, and close it with try-with-resources. startFailure instead expects the
 * start to fail and returns the chain of failure messages.
 */
package kdw.common.jee;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.LocalConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * Runs a servlet context in Jetty behind a LocalConnector (no port) and sends it GET requests.
 */
public class LocalContainer implements AutoCloseable {
	private final Server server = new Server();
	private final LocalConnector connector = new LocalConnector(server);

	public LocalContainer(ServletContextHandler context) throws Exception {
		server.addConnector(connector);
		server.setHandler(context);
		try {
			server.start();
		} catch (Exception e) {
			server.stop();
			throw e;
		}
	}

	/**
	 * A context at /ctx with sessions and a servlet on /* that answers "ok".
	 */
	public static ServletContextHandler context() {
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/ctx");
		context.addServlet(Ok.class, "/*");
		return context;
	}

	/**
	 * @return the messages of the failure that stops the context from starting, with its causes.
	 */
	public static String startFailure(ServletContextHandler context) {
		try (LocalContainer container = new LocalContainer(context)) {
			// AssertionError is an Error, not an Exception, so it escapes the catch below and
			// fails the calling test when the context does start.
			throw new AssertionError("started");
		} catch (Exception e) {
			StringBuilder b = new StringBuilder();
			for (Throwable t = e; t != null; t = t.getCause()) {
				b.append(t).append('\n');
			}
			return b.toString();
		}
	}

	public Response get(String uri, String... headers) throws Exception {
		// HTTP/1.0 ends the exchange after a single response.
		StringBuilder request = new StringBuilder("GET " + uri + " HTTP/1.0\r\n");
		for (String header : headers) {
			request.append(header).append("\r\n");
		}
		return new Response(connector.getResponse(request.append("\r\n").toString()));
	}

	@Override
	public void close() throws Exception {
		server.stop();
	}

	public static class Response {
		public final int status;
		public final Map<String, String> headers = new HashMap<>();
		public final String body;

		Response(String raw) {
			int end = raw.indexOf("\r\n\r\n");
			String[] lines = raw.substring(0, end).split("\r\n");
			// The status is the second token of the status line, so HTTP/1.1 302 Found gives 302.
			// Every header line after it must contain a colon.
			status = Integer.parseInt(lines[0].split(" ")[1]);
			for (int i = 1; i < lines.length; i++) {
				int colon = lines[i].indexOf(':');
				// Names are lower-cased so lookups ignore case; a repeated header keeps only its
				// last value.
				headers.put(lines[i].substring(0, colon).toLowerCase(), lines[i].substring(colon + 1).trim());
			}
			body = raw.substring(end + 4);
		}

		public String header(String name) {
			return headers.get(name.toLowerCase());
		}

		/**
		 * @return the session cookie to send back, as a Cookie header.
		 */
		public String cookie() {
			// Keeps only name=value, so Set-Cookie: JSESSIONID=abc; Path=/ becomes Cookie:
			// JSESSIONID=abc. The response must carry a Set-Cookie header.
			return "Cookie: " + header("Set-Cookie").split(";")[0];
		}
	}

	public static class Ok extends HttpServlet {
		@Override
		protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
			response.getWriter().print("ok");
		}
	}
}
