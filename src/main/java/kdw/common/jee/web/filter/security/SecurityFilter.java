/*
 * Checks each HTTP request against an ordered list of constraints before letting it through. The
 * first constraint whose isConstrained returns false writes the response through its action and
 * ends the request, and the constraints after it are not asked. setConstraints must be called
 * before the first request, because init reads nothing from the filter configuration.
 */
package kdw.common.jee.web.filter.security;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kdw.common.jee.web.filter.security.constraints.Constraint;

public class SecurityFilter implements Filter {
	private static final Logger logger = Logger.getLogger(SecurityFilter.class.getName());

	/**
	 * A warning is logged when the checks take more than this many milliseconds; the time is
	 * measured only for requests that pass every constraint.
	 */
	private static final int WARN_TIME_MILLISECOND_THRESHOLD = 20;
	private Collection<Constraint> constraints;

	public void doFilter(ServletRequest req, ServletResponse res, FilterChain filterChain) throws IOException, ServletException {
		long startTime = System.currentTimeMillis();

		// The cast requires an HTTP request; any other kind throws ClassCastException.
		HttpServletRequest request = (HttpServletRequest) req;
		
		for (Constraint nextConstraint : this.constraints) {
			// A false result means the constraint applies (Constraint.IS_CONSTRAINED is false), so
			// the request is blocked.
			if (!nextConstraint.isConstrained(request)) {
				nextConstraint.action(request, (HttpServletResponse) res);
				return;
			}
		}

		long elapsedTime = System.currentTimeMillis() - startTime;
		if (elapsedTime > WARN_TIME_MILLISECOND_THRESHOLD) {
			logger.warning("time " + elapsedTime + " ms");
		}
		
		filterChain.doFilter(req, res);
	}

	public void setConstraints(Collection<Constraint> constraintsIn) {
		// The constraints are copied into a new list, so later changes to the caller's collection
		// do not affect the filter, and the checks keep the iteration order of the given
		// collection.
		this.constraints = new ArrayList<Constraint>();
		this.constraints.addAll(constraintsIn);
	}
	
	public void destroy() {}

	public void init(FilterConfig fc) throws ServletException {
	}
}
