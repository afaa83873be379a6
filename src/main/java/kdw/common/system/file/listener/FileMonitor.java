/*
 * Polls the last-modified time of the registered files on a single daemon thread and calls every
 * listener once for each change it sees. monitor stores a baseline time, start schedules check
 * every period, and check compares each file's current time with the stored one. Files and
 * listeners may be added while checks run, because both collections are concurrent.
 */
package kdw.common.system.file.listener;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Checks the last-modified time of the monitored files every period on a daemon thread, and tells
 * the listeners of each change.
 */
public class FileMonitor {
	private static final Logger logger = Logger.getLogger(FileMonitor.class.getName());

	private final long period;
	private final TimeUnit unit;
	private final List<FileChangeListener> listeners = new CopyOnWriteArrayList<FileChangeListener>();
	private final Map<File, Long> lastModified = new ConcurrentHashMap<File, Long>();
	private ScheduledExecutorService executor;

	public FileMonitor(long period, TimeUnit unit) {
		this.period = period;
		this.unit = unit;
	}

	public void addListener(FileChangeListener listener) {
		listeners.add(listener);
	}

	/**
	 * Remembers the file's last-modified time; a file monitored again stays one entry.
	 */
	public void monitor(File file) {
		lastModified.put(file, file.lastModified());
	}

	/**
	 * Does nothing while running.
	 */
	public synchronized void start() {
		if (executor != null) {
			return;
		}
		// A daemon thread does not keep the JVM alive if stop is never called.
		executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
			Thread thread = new Thread(runnable, FileMonitor.class.getSimpleName());
			thread.setDaemon(true);
			return thread;
		});
		executor.scheduleWithFixedDelay(this::check, period, period, unit);
	}

	public synchronized void stop() {
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
	}

	private void check() {
		for (Map.Entry<File, Long> entry : lastModified.entrySet()) {
			long modified = entry.getKey().lastModified();
			if (modified != entry.getValue()) {
				// Storing the new time before notifying means a change is reported once, not again
				// on every later check.
				entry.setValue(modified);
				for (FileChangeListener listener : listeners) {
					// Catching per listener keeps one failing listener from skipping the rest; an
					// exception escaping check would cancel the scheduled task.
					try {
						listener.fileModified(entry.getKey());
					} catch (RuntimeException e) {
						logger.log(Level.SEVERE, "listener failed on " + entry.getKey(), e);
					}
				}
			}
		}
	}
}
