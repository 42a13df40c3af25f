/*
 * Holds the SMTP settings, filled from the configuration file, that EmailSender turns into
 * JavaMail properties; server, user and password stay null until configured.
 */
package de.zalronix.license.core.email.entities;

import de.zalronix.commons.tools.encoder.CryptTool;

public final class Smtp {

	private String smtpServer;
	/**
	 * Defaults to port 25 with SSL off.
	 */
	private int smtpServerPort = 25;
	/**
	 * Kept as strings because EmailSender hands them to Properties.setProperty; 30000 milliseconds
	 * is 30 seconds.
	 */
	private String smtpConnectiontimeout = "30000";
	private String smtpTimeout = "30000";
	private String smtpServerUser;
	private String smtpServerPassword;
	/**
	 * When true, EmailSender enables SSL on the SMTP connection.
	 */
	private boolean ssl = false;

	public String getSmtpServer() {
		return smtpServer;
	}

	public int getSmtpServerPort() {
		return smtpServerPort;
	}

	public String getSmtpConnectiontimeout() {
		return smtpConnectiontimeout;
	}

	public String getSmtpTimeout() {
		return smtpTimeout;
	}

	public String getSmtpServerUser() {
		return smtpServerUser;
	}

	public String getSmtpServerPassword() {
		// The stored value is encrypted and is decrypted on every read.
		return CryptTool.decryptPassword(smtpServerPassword);
	}

	public boolean isSsl() {
		return ssl;
	}
}
