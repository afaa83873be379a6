package kdw.common.io;

import java.io.Closeable;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IOTools {
	private static final Logger logger = Logger.getLogger(IOTools.class.getName());

	/**
	 * Closes the stream if it is not null; a failure to close is logged, not thrown.
	 */
	public static void closeNullSafe(Closeable stream) {
		if (stream == null) {
			return;
		}
		try {
			stream.close();
		} catch (IOException e) {
			logger.log(Level.WARNING, "unable to close stream", e);
		}
	}
}
