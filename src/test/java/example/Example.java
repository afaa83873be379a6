/*
 * Builds a Jetty context at /app and runs it on the loopback address. The context chains request
 * logging, cache headers, and login and role checks ahead of a sign-in servlet and
 * ResourceServlet. main only adds a connector and blocks; tests use createContext directly through
 * LocalContainer. A user signs in through LoginServlet, which puts an Account in the session. The
 * security constraints then allow or refuse later requests that send back the session cookie.
 */
package example;

import java.io.IOException;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.logging.Logger;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import kdw.common.jee.web.filter.cache.CacheFilter;
import kdw.common.jee.web.filter.debug.RequestLoggingFilter;
import kdw.common.jee.web.filter.security.SecurityFilter;
import kdw.common.jee.web.filter.security.constraints.LoginConstraint;
import kdw.common.jee.web.filter.security.constraints.RoleConstraint;
import kdw.common.jee.web.filter.security.model.SecurityFilterAccount;
import kdw.common.jee.web.resource.Resource;
import kdw.common.jee.web.resource.ResourceAction;
import kdw.common.jee.web.resource.ResourceServlet;

/**
 * Plays the servlet container and the calling application: runs the filters and ResourceServlet in
 * Jetty under /app, as a web.xml would register them.
 */
public class Example {
	private static final Logger logger = Logger.getLogger(Example.class.getName());

	public static void main(String[] args) throws Exception {
		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		// Reads the system property port and falls back to 8080, so -Dport=9090 listens on 9090.
		connector.setPort(Integer.getInteger("port", 8080));
		server.addConnector(connector);
		server.setHandler(createContext());
		server.start();
		server.join();
	}

	public static ServletContextHandler createContext() {
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/app");
		EnumSet<DispatcherType> request = EnumSet.of(DispatcherType.REQUEST);

		// Filters that match the same request run in the order they are added: logging first, then
		// cache, then security.
		context.addFilter(RequestLoggingFilter.class, "/*", request);

		FilterHolder cache = context.addFilter(CacheFilter.class, "/*", request);
		cache.setInitParameter("config-resource", "/example/CacheFilter.cfg");
		cache.setInitParameter("debug", "true");

		LoginConstraint login = new LoginConstraint();
		login.addUrlPattern("/private/.*");
		login.setNotAuthenticatedURI("/login.html");
		RoleConstraint admin = new RoleConstraint();
		admin.addUrlPattern("/admin/.*");
		admin.setRequiredRole("admin");
		SecurityFilter security = new SecurityFilter();
		security.setConstraints(Arrays.asList(login, admin));
		context.addFilter(new FilterHolder(security), "/*", request);

		context.addServlet(LoginServlet.class, "/login");
		ServletHolder resources = context.addServlet(ResourceServlet.class, "/*");
		resources.setInitParameter("config-files", "example/resources.xml");
		// Init order 0 loads the servlet when the context starts, so a bad resources.xml fails
		// startup instead of the first request.
		resources.setInitOrder(0);
		return context;
	}

	/**
	 * Stands in for the application's sign-in: whoever names a user is signed in, with the roles named.
	 */
	public static class LoginServlet extends HttpServlet {
		@Override
		protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
			// With no role parameter, getParameterValues gives null, which Account turns into an
			// empty role list; ?user=x&role=admin gives the roles [admin].
			Account account = new Account(request.getParameterValues("role"));
			account.setUsername(request.getParameter("user"));
			request.getSession().setAttribute("userBean", account);
			response.setContentType("text/plain");
			response.getWriter().println("signed in as " + account.getUsername() + " with roles " + account.getRoles());
		}
	}

	public static class Account implements SecurityFilterAccount {
		private final List<String> roles;
		private String username;

		public Account(String... roles) {
			this.roles = roles == null ? Arrays.asList() : Arrays.asList(roles);
		}

		public List<String> getRoles() {
			return roles;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public String getUsername() {
			return username;
		}
	}

	/**
	 * Named by actionClass in resources.xml; logs each resource it is given.
	 */
	public static class LogAction extends ResourceAction {
		@Override
		public void act(Resource r) {
			logger.info("loaded resource " + r);
		}
	}
}
