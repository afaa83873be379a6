package kdw.common.jee.web.servletapi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import kdw.common.string.StringTools;

/**
 * A helper class to gather all those plumber functions dealing with the servlet
 * request.
 */
public class RequestHelper {

	private static final Logger logger = Logger.getLogger(RequestHelper.class.getName());

	public static String getString(HttpServletRequest request, String key) {
		// This reads a request attribute, not a parameter. It is null when the attribute is
		// absent.
		return (String)request.getAttribute(key);
	}

	public static boolean getBoolean(HttpServletRequest request, String key) {
		String stringValue = request.getParameter(key);
		// A missing or empty value gives false. Otherwise only "true", in any case, gives true, so
		// "1" or "yes" also give false.
		return StringTools.isEmpty(stringValue) ? false : Boolean.parseBoolean(stringValue);
	}

	/**
	 * Parse the string "key" parameter in the request into an Integer
	 * 
	 * @return the Integer or null if it cannot be parsed
	 */
	public static Integer getInteger(HttpServletRequest request, String key) {
		String stringValue = request.getParameter(key);
		if (StringTools.isNotEmpty(stringValue)) {
			try {
				// Out-of-range text such as "2147483648" fails here too, and is logged and
				// returned as null.
				return Integer.parseInt(stringValue);
			} catch (Throwable t) {
				logger.severe("unable to parse int " + key + "=" + stringValue);
			}
		}
		return null;
	}
	
	/**
	 * Parse the string "key" parameter in the request into a Long
	 * 
	 * @return the Long or null if it cannot be parsed
	 */
	public static Long getLong(HttpServletRequest request, String key) {
		String stringValue = request.getParameter(key);
		if (StringTools.isNotEmpty(stringValue)) {
			try {
				return Long.parseLong(stringValue);
			} catch (Throwable t) {
				logger.severe("unable to parse long " + key + "=" + stringValue);
			}
		}
		return null;
	}
	
	/**
	 * Parse the string "id" parameter in the request into an Integer.
	 * 
	 * @return the Integer or null if it cannot be parsed
	 */
	public static Integer getIntegerId(HttpServletRequest request) {
		return getInteger(request, "id");
	}

	public static Long getLongId(HttpServletRequest request) {
		return getLong(request, "id");
	}
	
	/**
	 * Parse the string "key" parameters in the request into Integers
	 * 
	 * @return the Integers which were not empty or violated format
	 */
	public static List<Integer> getIntegers(HttpServletRequest request, String key) {
		String[] values = request.getParameterValues(key);
		List<Integer> integers = new ArrayList<Integer>();
		if (values != null) {
			for (String string : values) {
				try {
					// Empty or malformed entries are logged and skipped. The rest keep their
					// request order, and the list is empty rather than null.
					integers.add(Integer.parseInt(string));
				} catch (Throwable t) {
					logger.severe("unable to parse int " + key + "=" + string);
				}
			}
		}
		return integers;
	}

	/**
	 * Parse the string "key" parameters in the request into Longs
	 * 
	 * @return the Longs which were not empty or violated format
	 */
	public static List<Long> getLongs(HttpServletRequest request, String key) {
		String[] values = request.getParameterValues(key);
		List<Long> longs = new ArrayList<Long>();
		if (values != null) {
			for (String string : values) {
				try {
					longs.add(Long.parseLong(string));
				} catch (Throwable t) {
					logger.severe("unable to parse long " + key + "=" + string);
				}
			}
		}
		return longs;
	}
	
	/**
	 * Copies all parameters in the request into a new simple Map.
	 */
	public static Map<String, String> getParameters(HttpServletRequest request) {
		Map<String, String[]> origMap = request.getParameterMap();
		Map<String, String> newMap = new TreeMap<String, String>();
		for (String key : origMap.keySet()) {
			String[] values = origMap.get(key);
			if (values != null && values.length > 0) {
				// Only the first value is kept, and the TreeMap sorts the keys.
				newMap.put(key, values[0]);
			} else {
				newMap.put(key, null);
			}
		}
		return newMap;
	}

	/**
	 * Copies all parameters in the request into a new complex Map which accomodates
	 * parameters with multiple instances.
	 */
	public static Map<String, List<String>> getParameterMap(HttpServletRequest request) {
		Map<String, String[]> origMap = request.getParameterMap();
		Map<String, List<String>> newMap = new TreeMap<String, List<String>>();
		for (String key : origMap.keySet()) {
			String[] values = origMap.get(key);
			if (values != null && values.length > 0) {
				List<String> list = new ArrayList<String>();
				// The values are copied into a fresh list, so callers can modify it without
				// touching the request.
				list.addAll(Arrays.asList(values));
				newMap.put(key, list);
			} else {
				newMap.put(key, null);
			}
		}
		return newMap;
	}

	public static String getParametersAsFormattedString(HttpServletRequest request) {
		StringBuilder b = new StringBuilder();
		Map<String, List<String>> parameters = RequestHelper.getParameterMap(request);

		int maxParameterLength = 0;
		// establish the maximum length of the individual parameter keys in order to
		// format the output
		for (String parameter : parameters.keySet()) {
			maxParameterLength = Math.max(maxParameterLength, parameter.length());
		}

		// append all parameters
		for (String key : parameters.keySet()) {
			// Each key is padded to one more than the longest key, so the "=" signs line up.
			b.append(StringTools.padR(key, ' ', maxParameterLength + 1));
			b.append(" = ");
			b.append("'");
			b.append(StringTools.toString(parameters.get(key), ","));
			b.append("'");
			b.append("\n");
		}
		return b.toString();
	}

	/**
	 * Removes the context path from the request URI and collapses any repeated
	 * slashes
	 */
	public static String getNormalizedContextRelativePath(HttpServletRequest request) {
		String contextPath = request.getContextPath();
		String path = request.getRequestURI();
		// The request URI is taken raw and is expected to begin with the context path, which is
		// cut by length alone. For the root context the path is empty and the whole URI is kept.
		path = path.substring(contextPath.length());
		// Collapsing runs after the cut, so context "/app" and URI "/app//a///b" give "/a/b".
		return path.replaceAll("/+", "/");
	}

}
