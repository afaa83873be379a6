package kdw.common.string;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Class path resource helpers.
 */
public class ResourceTools {

	/**
	 * Opens the path from the class path; a leading "/" is allowed.
	 * 
	 * @throws FileNotFoundException if there is no such resource
	 */
	public static InputStream getInputStream(String path) throws FileNotFoundException {
		InputStream in = ResourceTools.class.getResourceAsStream(path.startsWith("/") ? path : "/" + path);
		if (in == null) {
			throw new FileNotFoundException("class path resource not found: " + path);
		}
		return in;
	}
}
