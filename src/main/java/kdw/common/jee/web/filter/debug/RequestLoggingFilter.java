/*
 * Writes one info log entry per request that lists the request's general properties, then (for
 * HTTP requests only) the method, the path parts, the cookies and the headers, and then passes the
 * request down the chain. Session ids, credential headers, and the values of parameters and query
 * keys whose names contain "password" are written as MASK. The static helpers all append
 * name/value lines to one shared StringBuilder, and the whole text goes to the logger in a single
 * call.
 */
package kdw.common.jee.web.filter.debug;

import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import kdw.common.string.StringTools;

public final class RequestLoggingFilter implements Filter {
	private static final Logger logger = Logger.getLogger(RequestLoggingFilter.class.getName());

	private static final String NL = System.getProperty("line.separator");
	/**
	 * Written in place of secrets: session ids, credentials and password parameters.
	 */
	private static final String MASK = "***";
	/**
	 * Held in lower case because header names are lowered before the lookup, which makes
	 * "Authorization" and "AUTHORIZATION" match alike.
	 */
	private static final List<String> SECRET_HEADERS = Arrays.asList("authorization", "proxy-authorization", "cookie");
	private FilterConfig filterConfig = null;
	
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) 
			throws IOException, ServletException {
		// Before init or after destroy the method returns here, so in that state neither logging
		// nor chain.doFilter takes place.
		if (filterConfig == null) {
			return;
		}
		
		// The text starts with a line separator so that the first entry begins on its own line,
		// below the logger's prefix.
		StringBuilder b = new StringBuilder(NL);
		
		append(b, "characterEncoding", request.getCharacterEncoding());
		append(b, "contentLength", request.getContentLength());
		append(b, "contentType", request.getContentType());
		append(b, "locale", request.getLocale());
		append(b, "locales", getLocales(request));
		appendRequestParameters(b, request);
					
		append(b, "protocol", request.getProtocol());
		append(b, "remoteAddr", request.getRemoteAddr());
		append(b, "remoteHost", request.getRemoteHost());
		append(b, "scheme", request.getScheme());
		append(b, "serverName", request.getServerName());
		append(b, "serverPort", request.getServerPort());
		append(b, "isSecure", request.isSecure());
		
		if (request instanceof HttpServletRequest) {
			b.append("------------------" + NL);
            HttpServletRequest httpRequest = (HttpServletRequest) request;
            
            append(b, "method", httpRequest.getMethod());
            
            append(b, "requestURI", httpRequest.getRequestURI());
            String query = httpRequest.getQueryString();
            // The regex masks the value of every key that contains "password" in any case, so
            // "user=a&newPassword=x1&z=2" becomes "user=a&newPassword=***&z=2"; group 1 keeps the
            // key and its "=".
            append(b, "queryString", query == null ? null : query.replaceAll("(?i)([^&=]*password[^&=]*=)[^&]*", "$1" + MASK));
            append(b, "contextPath", httpRequest.getContextPath());
            append(b, "pathInfo", httpRequest.getPathInfo());
            append(b, "remoteUser", httpRequest.getRemoteUser());
            // Only whether a session id was requested is shown, and never its value.
            append(b, "requestedSessionId", httpRequest.getRequestedSessionId() == null ? null : MASK);
            append(b, "servletPath", httpRequest.getServletPath());

            appendCookies(b, httpRequest);
            
            appendRequestHeaders(b, httpRequest);    
        }
		
		b.append("=============================================" + NL);

		// The log is written before the chain runs, so it shows the request as it arrived, before
		// any later filter or servlet acts on it.
		logger.info(b.toString()); 
		
		chain.doFilter(request, response);
	}
	
	public void init(FilterConfig filterConfig) throws ServletException {
		this.filterConfig = filterConfig;
	}

	public void destroy() {
		this.filterConfig = null;
	}
	
	private static void append(StringBuilder b, final String name, final Object value) {
		// Each entry takes one line: the name passed through StringTools.padL with width 18, then
		// " = ", then the value, where string concatenation prints a null value as "null".
		b.append(StringTools.padL(name, ' ', 18) + " = " + value + NL);
	}
	
	private static void appendRequestParameters(StringBuilder b, ServletRequest request) {
		Enumeration<String> names = request.getParameterNames();
		while (names.hasMoreElements()) {
			String name = names.nextElement();
			String[] values = request.getParameterValues(name);
			// Names are lowered with Locale.ROOT so that the test does not depend on the server's
			// default locale; a secret parameter's values are all hidden, not just the first.
			boolean secret = name.toLowerCase(Locale.ROOT).contains("password");
			append(b, "PARAMETER", name + "=" + (secret ? MASK : StringTools.toString(values, ",")));
		}
	}
	
	private static void appendCookies(StringBuilder b, HttpServletRequest httpRequest) {
		Cookie[] cookies = httpRequest.getCookies();
		if (cookies != null) {
			for (Cookie c : cookies) {
				// A cookie is masked when its value equals the requested session id; if no id was
				// requested and a cookie's value is null, Objects.equals also returns true and
				// that cookie is masked too.
				boolean session = Objects.equals(c.getValue(), httpRequest.getRequestedSessionId());
				append(b, "COOKIE", c.getName() + "=" + (session ? MASK : c.getValue()));
			}
		}
	}
	
	private static void appendRequestHeaders(StringBuilder b, HttpServletRequest httpRequest) {
		Enumeration<String> names = httpRequest.getHeaderNames();
		while (names.hasMoreElements()) {
			String name = names.nextElement();
			String value = SECRET_HEADERS.contains(name.toLowerCase(Locale.ROOT)) ? MASK : httpRequest.getHeader(name);
			append(b, "HEADER", name + "=" + value);
		}
	}
	
	/**
	 * Joins the accepted locales in their given order with commas and no trailing comma, for
	 * example "en_US,fr".
	 */
	private static String getLocales(ServletRequest request) {
		StringBuilder b = new StringBuilder();
		Enumeration<Locale> locales = request.getLocales();
		while (locales.hasMoreElements()) {
			Locale locale = locales.nextElement();
			b.append(locale.toString());
			if (locales.hasMoreElements()) {
				b.append(",");
			}
		}
		return b.toString();
	}
}
