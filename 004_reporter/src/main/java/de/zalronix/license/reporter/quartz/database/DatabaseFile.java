/*
 * Provides Quartz with JDBC connections to a file-based HSQLDB database kept in a data directory,
 * and builds its tables from a bundled SQL script. Static initialization resolves and creates the
 * directory, reads and splits the script and loads the driver class, all when the class is first
 * loaded. The constructor checks the driver and then runs the schema unless the database files
 * already exist and tables are to be kept. Every connection, including those used by shutdown and
 * destroy, is opened anew through DriverManager with the same URL and credentials.
 */
package de.zalronix.license.reporter.quartz.database;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.hsqldb.jdbc.JDBCConnection;
import org.hsqldb.jdbcDriver;
import org.quartz.utils.ConnectionProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseFile implements ConnectionProvider {
	/**
	 * Must stay declared above DATABASE_DIRECTORY, because statics initialize top to bottom and
	 * directoryPath logs while they do; moved lower, log would still be null there.
	 */
	private static final Logger log = LoggerFactory.getLogger(DatabaseFile.class);

	public static final List<String> databaseSchema() {
		return DATABASE_SCHEMA;
	}

	public static final File databaseFile() {
		return DATABASE_FILE;
	}

	/**
	 * A RuntimeException thrown by directoryPath here surfaces as ExceptionInInitializerError on
	 * the class's first use.
	 */
	private static final File DATABASE_DIRECTORY = directoryPath();
	private static final File DATABASE_FILE = new File(DATABASE_DIRECTORY, "settings.trk");
	private static final List<String> DATABASE_SCHEMA = getDatabaseSchema();
	private static final Class<jdbcDriver> DATABASE_DRIVER_CLASS = getDatabaseDtiver();
	/**
	 * A constant variable, so it is set before the other statics run and getDatabaseDtiver can
	 * read it even though it is declared later.
	 */
	private static final String DATABASE_DRIVER_CLASS_NAME = "org.hsqldb.jdbcDriver";
	private static final String DATABASE_USER = "reporter_quartz";
	private static final String DATABASE_USER_PASSWORD = "<db-password>";
	/**
	 * Depends on DATABASE_FILE, so it must stay below it; HSQLDB treats the path as a base name
	 * and adds suffixes such as ".script" to it.
	 */
	private static final String DATABASE_URL = "jdbc:hsqldb:file:" + DATABASE_FILE.getAbsolutePath();

	/**
	 * When true, shutdown delegates to destroy instead of committing and closing.
	 */
	protected boolean killDatabaseOnShutdown = false;

	public DatabaseFile() throws SQLException {
		this(false);
	}

	/**
	 * With dropTables true, the schema runs even over an existing database.
	 */
	DatabaseFile(boolean dropTables) throws SQLException {
		if (null == DATABASE_DRIVER_CLASS) {
			throw new SQLException("No driver fonud for the HSQL Database!");
		}

		optCreateDatabaseDirectoryAndFiles(dropTables);
	}

	/**
	 * Runs the database-schema unless the database already exists and its tables should be kept
	 *
	 * @param dropTables - if the tables of an existing database should be recreated
	 * @return true if the database-schema was run
	 */
	private final boolean optCreateDatabaseDirectoryAndFiles(boolean dropTables) throws SQLException {
		// Existence is judged by the ".script" file, which a clean shutdown keeps (it removes the
		// ".log" file).
		boolean databaseExists = new File(DATABASE_FILE.getAbsolutePath() + ".script").exists();

		if (databaseExists) {
			if (!dropTables) {
				log.debug("Database-schema (file) for license-reporter exists and the database remains as it is");
				return false;
			}

			log.debug("Database-schema (file) for license-reporter exists but all its tables will be droped and recreated ...");
		}

		// Statements run in script order on one statement object; the first failing one throws
		// SQLException out of the constructor, and try-with-resources still closes both resources.
		try (JDBCConnection connection = hsqlConnection(); Statement statement = connection.createStatement()) {
			for (String sql : DATABASE_SCHEMA) {
				log.trace("Running " + sql + " ...");
				statement.execute(sql);
			}
		}

		log.info("New database-schema for license-reporter created");
		return true;
	}

	public final void initialize() throws SQLException {
	}

	/**
	 * Returns a Hypersonic-Connection via the JDBC-Driver-Manager
	 *
	 * @return the database-connection
	 */
	@Override
	public final JDBCConnection getConnection() throws SQLException {
		// Both branches return a new connection that the caller owns and must close; the trace
		// branch only adds metadata logging.
		if (log.isTraceEnabled()) {
			log.trace("getConnection() ...");

			JDBCConnection connection = hsqlConnection();
			log.trace("getConnection() SCHEMA=" + connection.getSchema() + " CATALOG=" + connection.getCatalog() + " AutoCommit=" + connection.getAutoCommit() + " Closed=" + connection.isClosed()
				+ " Product=" + connection.getMetaData().getDatabaseProductName() + " Version=" + connection.getMetaData().getDatabaseProductVersion());
			return connection;
		}
		return hsqlConnection();
	}

	public final void shutdown() throws SQLException {
		if (killDatabaseOnShutdown) {
			destroy();
		} else {
			log.trace("shutdown() ...");
			// Opens a fresh connection just to commit and close it fully.
			JDBCConnection connection = hsqlConnection();
			connection.commit();
			connection.closeFully();
		}
	}

	public final void destroy() throws SQLException {
		log.trace("destroy() ...");
		JDBCConnection connection = hsqlConnection();
		Statement statement = connection.createStatement();
		// HSQLDB's SHUTDOWN statement closes the database itself, not only this connection.
		statement.executeUpdate("shutdown");
		connection.commit();
		connection.closeFully();
	}


	/**
	 * Get a Hypersonic-Database-Connection via the JDBC-Driver-Manager
	 *
	 * @return the hypersonic-sql-connection
	 */
	private static JDBCConnection hsqlConnection() throws SQLException {
		return (JDBCConnection) DriverManager.getConnection(DATABASE_URL, DATABASE_USER, DATABASE_USER_PASSWORD);
	}

	/**
	 * Creates the path to the directory, which contains the data for the Hypersonic-Database
	 *
	 * @return The File to the data-directory of the Hypersonic-Database
	 */
	private static final File directoryPath() {
		// Resolution order: this property, else "ityx.conf", else "user.home", with
		// "licensereporter" appended; with only user.home=/home/u set, the result is
		// /home/u/licensereporter.
		String datadir = System.getProperty("de.zalronix.license.reporter.datadir", null);
		if (datadir == null) {
			datadir = System.getProperty("ityx.conf", System.getProperty("user.home"))
				+ File.separator + "licensereporter";
		}

		if (log.isDebugEnabled()) {
			log.debug("License reporter is using datadir=[" + datadir + "]");
		}
		File datadirFile = new File(datadir);
		if (!datadirFile.exists()) {
			if (log.isDebugEnabled()) {
				log.warn("Datadir [{}] does not exist and will be created ...", datadirFile.getAbsolutePath());
			}
			boolean created = datadirFile.mkdirs();
			if (!created) {
				throw new RuntimeException("Cannot create datadir [" + datadir + "]!");
			}
		}
		return datadirFile;
	}

	private static final List<String> getDatabaseSchema() {
		String sqlStatementData;
		try {
			final InputStream inputStream = DatabaseFile.class.getResourceAsStream("tables_hsqldb.sql");
			sqlStatementData = new String(IOUtils.toByteArray(inputStream));
			inputStream.close();
		} catch (final IOException e) {
			throw new RuntimeException("SYSTEM ERROR: can't read and/or process SQL-resources: ", e);
		}

		// For "CREATE TABLE a (x INT);\n\nCREATE TABLE b (y INT);\n" the split yields three
		// pieces; the whitespace-only last one is dropped, and the two others are trimmed and get
		// ";" back.
		final String[] sqlStatements = sqlStatementData.split(";");
		ArrayList<String> ret = new ArrayList<String>();
		for (final String sqlStatement : sqlStatements) {
			if (null != sqlStatement && (0 != sqlStatement.trim().length())) {
				ret.add(sqlStatement.trim() + ";");
			}
		}
		return ret;
	}

	private static final Class<jdbcDriver> getDatabaseDtiver() {
		try {
			return (Class<jdbcDriver>) Class.forName(DATABASE_DRIVER_CLASS_NAME);
		} catch (Exception e) {
			log.error("Cannot find HSQL-Driver class by name " + DATABASE_DRIVER_CLASS_NAME + " : ", e);
			// Returning null lets class initialization finish, so the failure shows up later as
			// the constructor's SQLException.
			return null;
		}
	}
}
