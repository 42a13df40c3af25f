/*
 * Groups the e-mail reporting settings: on/off switches, a cron schedule with a misfire threshold,
 * the report message template, the SMTP and IMAP server settings and the report column layout.
 * Every field is an object type, so anything left unset reads as null and callers must handle
 * that. The schedule string is only checked when parseExpression is called.
 */
package de.zalronix.license.reporter.email.entities;

import org.quartz.CronExpression;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EmailCfg {

	private static final Logger log = LoggerFactory.getLogger(EmailCfg.class);

	private Boolean enabled;
	private Boolean dontSend;
	private String cronExpression;
	private Integer misfireThresholdSeconds;
	private Email usageReportEmail;
	private Smtp smtp;
	private Imap imap;
	private ReportColumns reportColumns;

	public String getCronExpression() {
		return cronExpression;
	}

	public void setCronExpression(String cronExpression) {
		this.cronExpression = cronExpression;
	}

	/**
	 * Builds a Quartz cron expression from the stored string. Any failure to parse or build it is
	 * logged and turns into a null result, so callers test for null instead of catching an
	 * exception.
	 */
	public CronExpression parseExpression() {
		try {
			return new CronExpression(cronExpression);
		} catch (Throwable e) {
			log.error("Can't parse and/or create cron-expression " + cronExpression + ": ", e);
		}
		return null;
	}

	public final StringBuilder print() {
		return new StringBuilder("Email configuration: ");
	}

	public Integer getMisfireThresholdSeconds() {
		return misfireThresholdSeconds;
	}

	public void setMisfireThresholdSeconds(Integer misfireThresholdSeconds) {
		this.misfireThresholdSeconds = misfireThresholdSeconds;
	}

	public Email getUsageReportEmail() {
		return usageReportEmail;
	}

	public void setUsageReportEmail(Email usageReportEmail) {
		this.usageReportEmail = usageReportEmail;
	}

	public Smtp getSmtp() {
		return smtp;
	}

	public void setSmtp(Smtp smtp) {
		this.smtp = smtp;
	}

	public Imap getImap() {
		return imap;
	}

	public void setImap(Imap imap) {
		this.imap = imap;
	}

	public Boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	public Boolean getDontSend() {
		return dontSend;
	}

	public void setDontSend(Boolean dontSend) {
		this.dontSend = dontSend;
	}

	public ReportColumns getReportColumns() {
		return reportColumns;
	}

	public void setReportColumns(ReportColumns reportColumns) {
		this.reportColumns = reportColumns;
	}
}
