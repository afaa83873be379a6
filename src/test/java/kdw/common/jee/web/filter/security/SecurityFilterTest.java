/*
 * Drives SecurityFilter through a local container. Requests without a session are redirected,
 * answered 401 or 403, or passed on, depending on each constraint. A session cookie from
 * Example.LoginServlet signs the user in with the requested roles for later requests.
 */
package kdw.common.jee.web.filter.security;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.EnumSet;

import javax.servlet.DispatcherType;

import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Test;

import example.Example;
import kdw.common.jee.LocalContainer;
import kdw.common.jee.LocalContainer.Response;
import kdw.common.jee.web.filter.security.constraints.Constraint;
import kdw.common.jee.web.filter.security.constraints.LoginConstraint;
import kdw.common.jee.web.filter.security.constraints.LoginConstraintInverse;
import kdw.common.jee.web.filter.security.constraints.RoleConstraint;

public class SecurityFilterTest {

	@Test
	public void exampleRedirectsUntilSignedInAndChecksTheRole() throws Exception {
		try (LocalContainer container = new LocalContainer(Example.createContext())) {
			assertEquals("/app/login.html", path(container.get("/app/private/notes.txt")));

			// The signed-in user has no role, so the admin path stays forbidden even though the
			// private path now opens.
			String ann = container.get("/app/login?user=ann").cookie();
			assertEquals(200, container.get("/app/private/notes.txt", ann).status);
			assertEquals(403, container.get("/app/admin/report.csv", ann).status);

			String admin = container.get("/app/login?user=bob&role=admin").cookie();
			assertEquals(200, container.get("/app/admin/report.csv", admin).status);
		}
	}

	@Test
	public void loginAndRoleConstraints() throws Exception {
		LoginConstraint redirect = new LoginConstraint();
		redirect.addUrlPattern("/private/.*");
		redirect.setNotAuthenticatedURI("/login.html");
		// Without a not-authenticated URI, this constraint answers 401 instead of redirecting.
		LoginConstraint unauthorized = new LoginConstraint();
		unauthorized.addUrlPattern("/basic/.*");
		RoleConstraint forbidden = new RoleConstraint();
		forbidden.addUrlPattern("/admin/.*");
		forbidden.setRequiredRole("admin");
		RoleConstraint staff = new RoleConstraint();
		staff.addUrlPattern("/staff/.*");
		staff.setRequiredRole("staff");
		// With a redirect URI, the role check redirects instead of answering 403. The test expects
		// this even before any sign-in.
		staff.setNotAuthorizedRedirectURI("/denied.html");

		try (LocalContainer container = new LocalContainer(context(redirect, unauthorized, forbidden, staff))) {
			assertEquals("ok", container.get("/ctx/open").body);
			assertEquals("/ctx/login.html", path(container.get("/ctx/private/a")));
			assertEquals(401, container.get("/ctx/basic/a").status);
			assertEquals(403, container.get("/ctx/admin/a").status);
			assertEquals("/ctx/denied.html", path(container.get("/ctx/staff/a")));

			String user = container.get("/ctx/login?user=ann&role=staff").cookie();
			assertEquals(200, container.get("/ctx/private/a", user).status);
			assertEquals(200, container.get("/ctx/basic/a", user).status);
			assertEquals(200, container.get("/ctx/staff/a", user).status);
			// The staff role does not satisfy the admin constraint.
			assertEquals(403, container.get("/ctx/admin/a", user).status);
		}
	}

	@Test
	public void loginConstraintInverseGuardsPathsThatDoNotMatch() throws Exception {
		LoginConstraintInverse inverse = new LoginConstraintInverse();
		// The inverse constraint requires sign-in on every path that does not match the pattern.
		inverse.addUrlPattern("/public/.*");
		try (LocalContainer container = new LocalContainer(context(inverse))) {
			assertEquals(200, container.get("/ctx/public/a").status);
			assertEquals(401, container.get("/ctx/other").status);
		}
	}

	private static ServletContextHandler context(Constraint... constraints) {
		SecurityFilter filter = new SecurityFilter();
		filter.setConstraints(Arrays.asList(constraints));
		ServletContextHandler context = LocalContainer.context();
		context.addFilter(new FilterHolder(filter), "/*", EnumSet.of(DispatcherType.REQUEST));
		context.addServlet(Example.LoginServlet.class, "/login");
		// The filter is passed in as an instance, so its constraints are set in code rather than
		// through init parameters. LoginServlet on /login provides the session.
		return context;
	}

	private static String path(Response response) {
		assertEquals(302, response.status);
		return response.header("Location").replaceFirst("^http://[^/]*", "");
	}
}
