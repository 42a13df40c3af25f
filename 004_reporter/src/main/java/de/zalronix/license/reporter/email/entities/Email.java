/*
 * Holds one outgoing report e-mail: addresses, subject, body and the text blocks around it, plus
 * the report it belongs to. The optional text getters turn a missing value into an empty string,
 * while the address getters return null as stored. A default sender address is built once, when
 * the class loads, from the local host's canonical name.
 */
package de.zalronix.license.reporter.email.entities;

import de.zalronix.licensing.reporter.data.LicensingReport;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Email {

	/**
	 * Declared above the static block so it is already set when that block logs a failure, because
	 * static initializers run in textual order.
	 */
	private static final Logger log = LoggerFactory.getLogger(Email.class);

	/**
	 * Not final because the static block assigns it, and it stays null when the local host name
	 * can't be resolved.
	 */
	public static String DEFAULT_FROM;
	public static final String DEFAULT_SUBJECT = "Mediatrix Licensing Report";

	/**
	 * Transient, so Java serialization skips it; only its setter fills it.
	 */
	private transient LicensingReport licensingReport;

	protected String subjectInBody;
	protected String signed;
	protected String footer;
	protected String to;
	protected String from;
	protected String cc;
	protected String bcc;
	protected String subject;
	protected String body;

	public String print() {
		return "[" + this.getClass().getName() + "]: TO=" + to + " FROM=" + from + " Subj:" + subject;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getCc() {
		return cc;
	}

	public void setCc(String cc) {
		this.cc = cc;
	}

	public String getBcc() {
		return bcc;
	}

	public void setBcc(String bcc) {
		this.bcc = bcc;
	}

	public String getSubject() {
		// Null becomes an empty string here, as in the body, subject-in-body, signed and footer
		// getters, so callers can concatenate without null checks.
		if (null == subject) {
			return "";
		}
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		if (null == body) {
			return "";
		}
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getSubjectInBody() {
		if (null == subjectInBody) {
			return "";
		}
		return subjectInBody;
	}

	public void setSubjectInBody(String subjectInBody) {
		this.subjectInBody = subjectInBody;
	}

	public String getSigned() {
		if (null == signed) {
			return "";
		}
		return signed;
	}

	public void setSigned(String signed) {
		this.signed = signed;
	}

	public String getFooter() {
		if (null == footer) {
			return "";
		}
		return footer;
	}

	public void setFooter(String footer) {
		this.footer = footer;
	}

	public LicensingReport getLicensingReport() {
		return licensingReport;
	}

	public void setLicensingReport(LicensingReport licensingReport) {
		this.licensingReport = licensingReport;
	}

	static {
		try {
			DEFAULT_FROM = "never-replay@licensing-reporter." + InetAddress.getLocalHost().getCanonicalHostName();
		} catch (UnknownHostException e) {
			DEFAULT_FROM = null;
			log.error("Can't set default e-mail address for the FROM-field", e);
		}
	}

}
