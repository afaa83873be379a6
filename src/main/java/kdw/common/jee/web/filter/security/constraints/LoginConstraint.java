/*
 * Requires a signed-in account for requests whose path matches the patterns. A request with an
 * account, or on a path outside the patterns, passes. Other requests are redirected to the context
 * path plus notAuthenticatedURI, or, when that URI is empty, receive status 401.
 */
package kdw.common.jee.web.filter.security.constraints;

import java.io.IOException;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kdw.common.string.StringTools;

public class LoginConstraint extends BaseConstraint implements Constraint {
	private String notAuthenticatedURI;

	@Override
	public boolean isConstrained(HttpServletRequest request) {
		// The account is looked up first, so a signed-in request passes without any pattern
		// matching.
		if (getAccountSupplier().apply(request) != null) {
			return IS_NOT_CONSTRAINED;
		}

		if (!this.requestMatchesPattern(request)) {
			return IS_NOT_CONSTRAINED;
		}

		return IS_CONSTRAINED;
	}

	@Override
	public void action(HttpServletRequest request, HttpServletResponse response) {
		try {
			if (StringTools.isNotEmpty(this.notAuthenticatedURI)) {
				if (isLogEnabled()) logger.info("sending redirect to:" + this.notAuthenticatedURI);
				// The context path is put in front, so with context "/app" and URI "/login" the
				// target is "/app/login".
				response.sendRedirect(request.getContextPath() + this.notAuthenticatedURI);
			} else {
				response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			}
		} catch (IOException e) {
			// A failed redirect is only logged; the filter has already returned, so the request
			// does not reach the chain.
			logger.log(Level.SEVERE, "", e);
		}
	}
	
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append(super.toString()); b.append("\n");
		b.append("\t"+" notAuthenticatedURI = " + this.notAuthenticatedURI);
		return b.toString();
	}

	public String getNotAuthenticatedURI() {
		return notAuthenticatedURI;
	}

	public void setNotAuthenticatedURI(String notAuthenticatedURI) {
		this.notAuthenticatedURI = notAuthenticatedURI;
	}
}
