/*
 * Shared base for constraints: it holds the compiled URL patterns that pick which requests a
 * constraint covers, the function that finds the signed-in account of a request, and a flag for
 * detailed match logging. Subclasses call requestMatchesPattern and getAccountSupplier from
 * isConstrained; a supplier result of null means no account.
 */
package kdw.common.jee.web.filter.security.constraints;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import kdw.common.jee.web.filter.security.model.SecurityFilterAccount;
import kdw.common.jee.web.filter.security.model.SecurityFilterAccountSupplier;
import kdw.common.jee.web.servletapi.RequestHelper;

public abstract class BaseConstraint implements Constraint {	
	protected final transient Logger logger = Logger.getLogger(this.getClass().getName());
	
	private final List<Pattern> urlPatterns = new ArrayList<>();
	/**
	 * The default supplier is built with the argument "userBean"; setAccountSupplier replaces it.
	 */
	private Function<HttpServletRequest, SecurityFilterAccount> accountSupplier = new SecurityFilterAccountSupplier("userBean");
	private boolean logEnabled = false;
	
	/**
	 * Tests the normalized context-relative path from RequestHelper against each pattern in the
	 * order they were added, and stops at the first full match; "/admin/.*" accepts "/admin/users"
	 * but not "/x/admin/users". With no patterns, the result is false.
	 */
	protected boolean requestMatchesPattern(HttpServletRequest request) {
		String normalPath = RequestHelper.getNormalizedContextRelativePath(request);
		for (Pattern pattern : urlPatterns) {
			if (pattern.matcher(normalPath).matches()) {
				if (logEnabled) logger.info("+++ MATCHES: " + normalPath + " ---> " + pattern);
				return true;
			} else {
				if (logEnabled) logger.info("--- NOT MATCH: " + normalPath + " ---> " + pattern);
			}
		}
		if (logEnabled) logger.info("--- NO MATCHES FOR: " + normalPath);
		return false;
	}
	
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append(this.getClass().getName() + "\n");
		for (Pattern url : urlPatterns) {
			b.append("\t"+" urlPattern          = " + url); b.append("\n");
		}
		b.append("\t"+" accountSupplier    = " + this.accountSupplier.getClass().getSimpleName());
		return b.toString();
	}
	
	public Function<HttpServletRequest, SecurityFilterAccount> getAccountSupplier() {
		return accountSupplier;
	}

	public void setAccountSupplier(Function<HttpServletRequest, SecurityFilterAccount> accountSupplier) {
		this.accountSupplier = accountSupplier;
	}

	@Override
	public void setUrlPatterns(List<String> patterns) {
		// The list is emptied first, so this replaces the patterns; a pattern that fails to
		// compile throws PatternSyntaxException, and the patterns before it stay in the list.
		this.urlPatterns.clear();
		for (String s : patterns) addUrlPattern(s);
	}
	
	@Override
	public void addUrlPattern(String pattern) {
		this.urlPatterns.add(Pattern.compile(pattern));
	}	
	
	@Override
	public boolean isLogEnabled() {
		return logEnabled;
	}

	@Override
	public void setLogEnabled(boolean enabled) { 
		logEnabled = enabled;
	}
}
