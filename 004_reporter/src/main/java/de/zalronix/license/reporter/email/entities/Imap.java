/*
 * Holds the IMAP connection settings, with defaults for port, both timeouts and authentication.
 * The password is kept as set and is run through CryptTool each time it is read.
 */
package de.zalronix.license.reporter.email.entities;

import de.zalronix.commons.tools.encoder.CryptTool;

public class Imap {

	private String imapServer;
	/**
	 * Defaults to 143, and because the type is int, a port that is never set keeps this default
	 * rather than being null.
	 */
	private int imapServerPort = 143;
	/**
	 * Both timeouts are kept as strings with the default "30000" and are returned unconverted.
	 */
	private String imapConnectiontimeout = "30000";
	private String imapTimeout = "30000";
	private String imapServerUser;
	private String imapServerPassword;
	private boolean auth = true;

	public String getImapServer() {
		return imapServer;
	}

	public void setImapServer(String imapServer) {
		this.imapServer = imapServer;
	}

	public int getImapServerPort() {
		return imapServerPort;
	}

	public void setImapServerPort(int imapServerPort) {
		this.imapServerPort = imapServerPort;
	}

	public String getImapConnectiontimeout() {
		return imapConnectiontimeout;
	}

	public void setImapConnectiontimeout(String imapConnectiontimeout) {
		this.imapConnectiontimeout = imapConnectiontimeout;
	}

	public String getImapTimeout() {
		return imapTimeout;
	}

	public void setImapTimeout(String imapTimeout) {
		this.imapTimeout = imapTimeout;
	}

	public String getImapServerUser() {
		return imapServerUser;
	}

	public void setImapServerUser(String imapServerUser) {
		this.imapServerUser = imapServerUser;
	}

	public String getImapServerPassword() {
		// Returns CryptTool.decryptPassword applied to the stored value, so the setter expects the
		// form that method accepts, and each call runs it again.
		return CryptTool.decryptPassword(imapServerPassword);
	}

	public void setImapServerPassword(String imapServerPassword) {
		this.imapServerPassword = imapServerPassword;
	}

	public boolean isAuth() {
		return auth;
	}

	public void setAuth(boolean auth) {
		this.auth = auth;
	}

}
