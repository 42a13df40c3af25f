package de.zalronix.license.core.tracker;

import de.zalronix.license.core.io.Datadir;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manage all <tt>RuntimeLicense</tt> further content within a simple HyperSQL
 * (HSQL) database.
 * 
 */
public class TrackerFile {

	/**
	 * The map holds every tracker row keyed by token. Each change is written back through
	 * updateEntry, using olock as an optimistic-lock version.
	 */
	private static final Logger LOGGER = LoggerFactory
			.getLogger(TrackerFile.class);
	/**
	 * One day in milliseconds ...
	 */
	private static final long DAY = 24L * 60L * 60L * 1000L;
	/**
	 * One year in milliseconds ...
	 */
	private static final long YEAR = 365L * DAY;
	/**
	 * Here all the compute data of the token are stored ...
	 */
	private final Map<Long, TrackerFileEntry> map = new HashMap<>();
	/**
	 * The com-object ...
	 */
	private Connection con;

	/**
	 * Tracker-Datei im Datadir öffnen bzw. anlegen.
	 * 
	 * @throws java.lang.ClassNotFoundException already known as failure.
	 * @throws java.sql.SQLException SQL-Error.
	 */
	public TrackerFile() throws ClassNotFoundException, SQLException {

		File dbdir = new File(Datadir.path(), "settings.trk");
		openDB(dbdir, null);
		LOGGER.info("License tracker-files opened");
	}

	/**
	 * Create an in-memory implementation.
	 * only for unit-tests ...
	 * 
	 * @param testtable the distinct name of the test case.
	 * @throws ClassNotFoundException already known as failure.
	 * @throws java.sql.SQLException SQL-Error.
	 */
	TrackerFile(String testtable) throws ClassNotFoundException, SQLException {

		openDB(null, testtable);
	}

	private void openDB(File dbfile, String test) throws ClassNotFoundException, SQLException {

        Class.forName("org.hsqldb.jdbcDriver");
        boolean createTable = true;
        if (dbfile != null) {
            // The table is created only when the HSQL file has no .log file yet; otherwise the
            // existing rows are loaded into the map. An in-memory database always gets a fresh
            // table.
            createTable = !new File(dbfile.getAbsolutePath() + ".log").exists();
            con = DriverManager.getConnection("jdbc:hsqldb:file:" + dbfile.getAbsolutePath(), "tracker", "PASSWORD_PLACEHOLDER");
        } else {
            con = DriverManager.getConnection("jdbc:hsqldb:mem:" + test, "tracker", "PASSWORD_PLACEHOLDER");
        }
        try (Statement statement = con.createStatement();) {
            if (createTable) {
                statement.execute("create table tracker (token bigint not null,olock bigint not null,hit bigint not null,docvol bigint not null,pagevol bigint not null)");
                statement.execute("create index trck on tracker (token,olock)");
            } else {
                loadEntries(statement);
            }
        }
    }

	/**
	 * Track the volume of the token.
	 * 
	 * @param token the license-token.
	 * @param increaseDoc document volume on indexing.
	 * @param increasePage page volume on indexing.
	 * @param oldDocVolumne corrector for document volume last time seen.
	 * @param oldPageVolumne corrector for page volume last time seen.
	 * @throws java.sql.SQLException on failure in data-bases.
	 */
	public synchronized void trackEntities(long token, long oldDocVolumne, long oldPageVolumne,
                                           long increaseDoc, long increasePage) throws SQLException {

		// An unknown token is inserted right away with zero volumes, olock 0 and hit now, before
		// any checks run.
		TrackerFileEntry entry = map.get(token);
		if (entry == null) {
			entry = new TrackerFileEntry();
			entry.setToken(token);
			entry.setHit(System.currentTimeMillis());
			insertEntry(entry);
			map.put(token, entry);
		}
		// The time and sync checks must see the volumes before this call's increments are added.
		checkTimeFrame(entry);
		checkVolumne(entry, oldDocVolumne, oldPageVolumne);

		entry.setDocvol(entry.getDocvol() + increaseDoc);
		entry.setPagevol(entry.getPagevol() + increasePage);

		updateEntry(entry);
	}

	/**
	 * Get the burnt document volume on the given token.
	 * 
	 * @param token the license-token.
	 * @return the volume ...
	 */
	public long getDocVolumne(long token) {

		final TrackerFileEntry entry = map.get(token);
		if (entry == null) {
			return 0L;
		}

		return entry.getDocvol();
	}

	/**
	 * Get the burnt page volume on the given token.
	 * 
	 * @param token the license-token.
	 * @return the volume ...
	 */
	public long getPageVolumne(long token) {

		final TrackerFileEntry entry = map.get(token);
		if (entry == null) {
			return 0L;
		}

		return entry.getPagevol();
	}

	private void loadEntries(Statement statement) throws SQLException {

        try (ResultSet query = statement.executeQuery("select * from tracker");) {
            while (query.next()) {
                TrackerFileEntry entry = new TrackerFileEntry();
                entry.setToken(query.getLong("token"));
                entry.setOlock(query.getLong("olock"));
                entry.setHit(query.getLong("hit"));
                entry.setDocvol(query.getLong("docvol"));
                entry.setPagevol(query.getLong("pagevol"));
                map.put(entry.getToken(), entry);
            }
        }
    }

	/**
	 * Values go in column order. The last one is appended without the trailing comma that append
	 * adds.
	 */
	private void insertEntry(TrackerFileEntry entry) throws SQLException {

        try (Statement statement = con.createStatement();) {
            StringBuilder sb = new StringBuilder();
            sb.append("insert into tracker (token,olock,hit,docvol,pagevol) values (");
            append(sb, entry.getToken());
            append(sb, entry.getOlock());
            append(sb, entry.getHit());
            append(sb, entry.getDocvol());
            sb.append(entry.getPagevol());
            sb.append(")");
            statement.executeUpdate(sb.toString());
        }
    }

	private void append(StringBuilder sb, long token) {

		sb.append(token);
		sb.append(",");
	}

	/**
	 * Rejects a hit more than one day in the future or more than 365 days in the past. For
	 * example, a hit 400 days ago exceeds YEAR (31,536,000,000 ms) and throws.
	 */
	private void checkTimeFrame(TrackerFileEntry entry) {

		long distance = System.currentTimeMillis() - entry.getHit();
		if (distance < -DAY) {
			throw new RuntimeException("License database was corrupted. Time in the future!");
		}
		if (distance > YEAR) {
			throw new RuntimeException("The system wasn't used for one year! Please get a new Runtime License!");
		}
	}

	/**
	 * The tracked volume may exceed the caller's last-seen value by at most 100 documents or 1000
	 * pages. A higher caller value raises the tracked one. Example: tracked 250 and old 120 gives
	 * a difference of 130, which throws; tracked 90 and old 120 sets docvol to 120.
	 */
	private void checkVolumne(TrackerFileEntry entry, long oldDocVolumne, long oldPageVolumne) {

		if (entry.getDocvol() - oldDocVolumne > 100L) {
			throw new RuntimeException("License is out of sync. System was corrupted! Documents volume " + entry.getDocvol()
					+ "/" + oldDocVolumne);
		} else if (oldDocVolumne > entry.getDocvol()) {
			entry.setDocvol(oldDocVolumne);
		}
		if (entry.getPagevol() - oldPageVolumne > 1000L) {
			throw new RuntimeException("License is out of sync. System was corrupted! Pages volume " + entry.getPagevol() + "\\"
					+ oldPageVolumne);
		} else if (oldPageVolumne > entry.getPagevol()) {
			entry.setPagevol(oldPageVolumne);
		}
	}

	/**
	 * Increments olock and updates the row only where olock still has its previous value. Zero
	 * updated rows means another writer changed the row. The in-memory entry keeps the incremented
	 * olock even then.
	 */
	private void updateEntry(TrackerFileEntry entry) throws SQLException {

		entry.setOlock(entry.getOlock() + 1L);
        try (Statement statement = con.createStatement();) {
            StringBuilder sb = new StringBuilder();
            sb.append("update tracker set hit=");
            sb.append(System.currentTimeMillis());
            sb.append(", docvol=");
            sb.append(entry.getDocvol());
            sb.append(", pagevol=");
            sb.append(entry.getPagevol());
            sb.append(", olock=").append(entry.getOlock());
            sb.append(" where token=").append(entry.getToken()).append(" and olock=").append(entry.getOlock() - 1L);
            int count = statement.executeUpdate(sb.toString());
            if (count <= 0) {
                throw new RuntimeException("License lock is out of sync. Try to restart servers, "
                        + "but it looks like there are two LicenseManagers around!");
            }
        }
    }

	/**
	 * All volume data reset and sets 0.
	 * 
	 * @param token the license-token.
	 * @throws java.sql.SQLException on DB-failure.
	 */
	void reset(Long token) throws SQLException {

		// An unknown token is ignored. A known token has both volumes set to 0 and written through
		// the optimistic lock.
		TrackerFileEntry entry = map.get(token);
		if (entry != null) {
			entry.setDocvol(0L);
			entry.setPagevol(0L);
			updateEntry(entry);
		}
	}
}
