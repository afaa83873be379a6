/*
 * Reverses the path test, so the patterns list the paths that are open and a sign-in is required
 * on every other path.
 */
package kdw.common.jee.web.filter.security.constraints;

import javax.servlet.http.HttpServletRequest;

public class LoginConstraintInverse extends LoginConstraint {
	@Override
	protected boolean requestMatchesPattern(HttpServletRequest request) {
		return !super.requestMatchesPattern(request);
	}
}
