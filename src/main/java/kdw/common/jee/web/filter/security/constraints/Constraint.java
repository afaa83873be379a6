/*
 * Contract for a check that SecurityFilter runs on each request. isConstrained returns true when
 * the request may pass and false when action must answer it instead; the two constants name these
 * inverted values.
 */
package kdw.common.jee.web.filter.security.constraints;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface Constraint {
	public static final boolean IS_CONSTRAINED     = false;
	public static final boolean IS_NOT_CONSTRAINED = true;
	
	boolean isConstrained(HttpServletRequest request);

	void action(HttpServletRequest request, HttpServletResponse response);

	void addUrlPattern(String pattern);

	void setUrlPatterns(List<String> patterns);
	
	boolean isLogEnabled();

	void setLogEnabled(boolean enabled);
}
