package kdw.common.string;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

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
			return new String(stream.readAllBytes(), encoding);
		}
	}

	/**
	 * Joins the items with the separator; "" for null.
	 */
	public static String toString(List<?> items, String separator) {
		return items == null ? "" : items.stream().map(String::valueOf).collect(Collectors.joining(separator));
	}

	public static String toString(String[] items, String separator) {
		return items == null ? "" : toString(Arrays.asList(items), separator);
	}

	/**
	 * Splits on the literal separator, trimming each part when asked.
	 */
	public static List<String> fromString(String s, String separator, boolean trim) {
		return Arrays.stream(s.split(Pattern.quote(separator), -1)).map(part -> trim ? part.trim() : part)
				.collect(Collectors.toList());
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
		return String.valueOf(c).repeat(Math.max(0, width - String.valueOf(s).length()));
	}

	public static byte[] toUTF8BytesFromString(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}
}
