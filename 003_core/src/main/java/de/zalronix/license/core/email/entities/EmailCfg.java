package de.zalronix.license.core.email.entities;

public final class EmailCfg {

	/**
	 * Wrapper type, so an option never set stays null rather than false.
	 */
	private Boolean enabled;
	/**
	 * Usage in percent of the volume from which on the alarm is sent.
	 */
	private int maxUsageAlarm;
	/**
	 * Least time between two alarms for the same runtime license.
	 */
	private long maxUsageAlarmRepeatMilliseconds;
	private Email usageAlarmEmail;
	private Smtp smtp;

	public final StringBuilder print() {
		StringBuilder sb = new StringBuilder("Email configuration: ");
		sb.append("maxUsageAlarm=" + maxUsageAlarm + "% repeat=" + maxUsageAlarmRepeatMilliseconds + "ms");
		return sb;
	}

	public Boolean getEnabled() {
		return enabled;
	}

	public int getMaxUsageAlarm() {
		return maxUsageAlarm;
	}

	public long getMaxUsageAlarmRepeatMilliseconds() {
		return maxUsageAlarmRepeatMilliseconds;
	}

	public Email getUsageAlarmEmail() {
		return usageAlarmEmail;
	}

	public Smtp getSmtp() {
		return smtp;
	}
}
