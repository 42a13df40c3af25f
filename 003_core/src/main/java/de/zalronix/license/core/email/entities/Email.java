/*
 * Carries two kinds of data for a usage-alarm e-mail: text fields filled from the configuration
 * file (addresses, subject, body, signed, footer) and transient values of one alarm set at run
 * time. The text getters other than the addresses turn null into an empty string, while numeric
 * alarm values come back as decimal strings. A fallback sender address is built once when the
 * class loads.
 */
package de.zalronix.license.core.email.entities;

import de.zalronix.licensing.entities.MasterLicense;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Email {

	private static final Logger log = LoggerFactory.getLogger(Email.class);

	/**
	 * Set in the static block from this host's canonical name, or null if the local host cannot be
	 * resolved.
	 */
	public static String DEFAULT_FROM;

	/**
	 * Values of one alarm, marked transient, so they are not part of the configuration file.
	 */
	private transient MasterLicense masterLicense;
	private transient String token;
	private transient long used;
	private transient long limit;
	private transient String percent;
	private transient int maxPercentage;

	/**
	 * XStream reads the non-transient fields straight from XML and needs no setters for them.
	 */
	protected String subjectInBody;
	protected String signed;
	protected String footer;
	protected String to;
	protected String from;
	protected String cc;
	protected String bcc;
	protected String subject;
	protected String body;

	/**
	 * to, cc, bcc and from return null when unset, unlike the text getters below.
	 */
	public String getTo() {
		return to;
	}

	public String getCc() {
		return cc;
	}

	public String getBcc() {
		return bcc;
	}

	/**
	 * Subject, body, subjectInBody, signed and footer read as "" when unset.
	 */
	public String getSubject() {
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

	public String getSigned() {
		if (null == signed) {
			return "";
		}
		return signed;
	}

	public String getFooter() {
		if (null == footer) {
			return "";
		}
		return footer;
	}

	public MasterLicense getMasterLicense() {
		return masterLicense;
	}

	public void setMasterLicense(MasterLicense masterLicense) {
		this.masterLicense = masterLicense;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Unset, used reads as "0"; 1500 reads as "1500".
	 */
	public String getUsed() {
		return Long.toString(used);
	}

	public void setUsed(long used) {
		this.used = used;
	}

	public String getLimit() {
		return Long.toString(limit);
	}

	public void setLimit(long limit) {
		this.limit = limit;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}

	public String getMaxPercentage() {
		return Integer.toString(maxPercentage);
	}

	public void setMaxPercentage(int maxPercentage) {
		this.maxPercentage = maxPercentage;
	}

	static {
		try {
			// Evaluated once when the class loads; every Email shares the result.
			DEFAULT_FROM = "never-replay@licensing-usage." + InetAddress.getLocalHost().getCanonicalHostName();
		} catch (UnknownHostException e) {
			// DEFAULT_FROM stays null; EmailManager then needs a configured FROM.
			DEFAULT_FROM = null;
			log.error("Can't set default e-mail address for the FROM-field", e);
		}
	}

}
