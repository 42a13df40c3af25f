package de.zalronix.license.core.time;

import de.zalronix.license.core.io.Datadir;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Guards against a clock set back: keeps the latest time this installation saw in a file under
 * {@link Datadir#path()}.
 */
public final class TimeAccess {

	private static final Logger log = LoggerFactory.getLogger(TimeAccess.class);
	private static final String FILE = "time.trk";

	private TimeAccess() {
	}

	/**
	 * @return false when now lies before the latest time seen; otherwise remembers now (if later)
	 *         and returns true.
	 */
	public static synchronized boolean checkTime(long now) {
		File file = new File(Datadir.path(), FILE);
		try {
			long last = file.exists() ? Long.parseLong(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim()) : 0L;
			if (now < last) {
				log.error("Time check failed: the clock stands before the last time seen");
				return false;
			}
			Files.write(file.toPath(), Long.toString(now).getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (IOException | NumberFormatException e) {
			log.error("Time check failed: " + file.getAbsolutePath(), e);
			return false;
		}
	}
}
