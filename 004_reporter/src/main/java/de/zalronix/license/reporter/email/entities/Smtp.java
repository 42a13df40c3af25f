/*
 * Holds the SMTP connection settings, with defaults for port, both timeouts and SSL. The password
 * is stored as set and is passed through CryptTool on every read.
 */
package de.zalronix.license.reporter.email.entities;

import de.zalronix.commons.tools.encoder.CryptTool;

public final class Smtp {

	private String smtpServer;
	/**
	 * Defaults are port 25, both timeouts as the string "30000", and SSL off.
	 */
	private int smtpServerPort = 25;
	private String smtpConnectiontimeout = "30000";
	private String smtpTimeout = "30000";
	private String smtpServerUser;
	private String smtpServerPassword;
	private boolean ssl = false;

	/**
	 * Summary for logging with the class name, server and SSL flag. The port, user and password
	 * are not included.
	 */
	public String print() {
		return "[" + this.getClass().getName() + "] SMTP=" + smtpServer + " SSL=:" + ssl;
	}

	public String getSmtpServer() {
		return smtpServer;
	}

	public void setSmtpServer(String smtpServer) {
		this.smtpServer = smtpServer;
	}

	public int getSmtpServerPort() {
		return smtpServerPort;
	}

	public void setSmtpServerPort(int smtpServerPort) {
		this.smtpServerPort = smtpServerPort;
	}

	public String getSmtpConnectiontimeout() {
		return smtpConnectiontimeout;
	}

	public void setSmtpConnectiontimeout(String smtpConnectiontimeout) {
		this.smtpConnectiontimeout = smtpConnectiontimeout;
	}

	public String getSmtpTimeout() {
		return smtpTimeout;
	}

	public void setSmtpTimeout(String smtpTimeout) {
		this.smtpTimeout = smtpTimeout;
	}

	public String getSmtpServerUser() {
		return smtpServerUser;
	}

	public void setSmtpServerUser(String smtpServerUser) {
		this.smtpServerUser = smtpServerUser;
	}

	public String getSmtpServerPassword() {
		// The setter stores the value in the form CryptTool.decryptPassword accepts. This getter
		// returns that method's result, recomputed on each call, so reading twice decrypts twice.
		return CryptTool.decryptPassword(smtpServerPassword);
	}

	public void setSmtpServerPassword(String smtpServerPassword) {
		this.smtpServerPassword = smtpServerPassword;
	}

	public boolean isSsl() {
		return ssl;
	}

	public void setSsl(boolean ssl) {
		this.ssl = ssl;
	}

}
