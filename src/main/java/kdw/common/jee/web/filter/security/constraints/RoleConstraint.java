/*
 * Requires an account that holds requiredRole for requests whose path matches the patterns.
 * Requests outside the patterns pass first; a matching request with no account, or with an account
 * that lacks the role, is answered with a redirect to the context path plus
 * notAuthorizedRedirectURI, or with status 403 when that URI is empty.
 */
package kdw.common.jee.web.filter.security.constraints;

import java.io.IOException;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kdw.common.jee.web.filter.security.model.SecurityFilterAccount;
import kdw.common.string.StringTools;

public class RoleConstraint extends BaseConstraint implements Constraint {
	private String requiredRole;
	private String notAuthorizedRedirectURI;

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append(super.toString()); b.append("\n");
		b.append("\t"+" requiredRole             = " + this.requiredRole + "\n");
		b.append("\t"+" notAuthorizedRedirectURI = " + this.notAuthorizedRedirectURI + "\n");
		return b.toString();		
	}
	
	public String getNotAuthorizedRedirectURI() {
		return notAuthorizedRedirectURI;
	}

	public void setNotAuthorizedRedirectURI(String notAuthorizedRedirectURI) {
		this.notAuthorizedRedirectURI = notAuthorizedRedirectURI;
	}

	public String getRequiredRole() {
		return requiredRole;
	}

	public void setRequiredRole(String requiredRole) {
		this.requiredRole = requiredRole;
	}
	
	@Override
	public boolean isConstrained(HttpServletRequest request) {
		if (!this.requestMatchesPattern(request)) {
			return IS_NOT_CONSTRAINED;
		}

		// The account is looked up only after the path matches, so uncovered requests never call
		// the supplier.
		SecurityFilterAccount account = getAccountSupplier().apply(request);
		if (account == null) {
			return IS_CONSTRAINED;
		}
		
		// The role must be present exactly as stored; with requiredRole "admin", an account whose
		// roles are ["user","admin"] passes, but one with ["Admin"] does not.
		if (account.getRoles().contains(this.requiredRole)) {
			return IS_NOT_CONSTRAINED; // not constrained IS AUTHORIZED
		}
		
		return IS_CONSTRAINED; // IS NOT AUTHORIZED
	}
	
	@Override
	public void action(HttpServletRequest request, HttpServletResponse response) {
		try {
			if (StringTools.isNotEmpty(this.notAuthorizedRedirectURI)) {
				response.sendRedirect(request.getContextPath() + this.notAuthorizedRedirectURI);
			} else {
				response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			}
		} catch (IOException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}
}
