package kdw.common.string;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Null-safe string helpers.
 */
public class StringTools {

	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * @return "" for null, else the string itself.
	 */
	public static String toString(String s) {
		return s == null ? "" : s;
	}

	/**
	 * Reads the whole stream in the given encoding and closes it.
	 */
	public static String toString(InputStream in, String encoding) throws IOException {
		try (InputStream stream = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = stream.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString(encoding);
		}
	}

	/**
	 * Joins the items with the separator; "" for null.
	 */
	public static String toString(List<?> items, String separator) {
		if (items == null) {
			return "";
		}
		StringBuilder b = new StringBuilder();
		for (Object item : items) {
			if (b.length() > 0) {
				b.append(separator);
			}
			b.append(item);
		}
		return b.toString();
	}

	public static String toString(String[] items, String separator) {
		return items == null ? "" : toString(Arrays.asList(items), separator);
	}

	/**
	 * Splits on the literal separator, trimming each part when asked.
	 */
	public static List<String> fromString(String s, String separator, boolean trim) {
		List<String> result = new ArrayList<String>();
		int start = 0;
		int end;
		while ((end = s.indexOf(separator, start)) != -1) {
			result.add(trim ? s.substring(start, end).trim() : s.substring(start, end));
			start = end + separator.length();
		}
		result.add(trim ? s.substring(start).trim() : s.substring(start));
		return result;
	}

	/**
	 * Pads on the right with c to the given width.
	 */
	public static String padR(String s, char c, int width) {
		return s + pad(s, c, width);
	}

	/**
	 * Pads on the left with c to the given width.
	 */
	public static String padL(String s, char c, int width) {
		return pad(s, c, width) + s;
	}

	private static String pad(String s, char c, int width) {
		StringBuilder b = new StringBuilder();
		for (int i = String.valueOf(s).length(); i < width; i++) {
			b.append(c);
		}
		return b.toString();
	}

	public static byte[] toUTF8BytesFromString(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}
}
