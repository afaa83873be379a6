package kdw.common.system.file.listener;

import java.io.File;

/**
 * Told by a {@link FileMonitor} when a monitored file changes.
 */
public interface FileChangeListener {

	void fileModified(File file);
}
