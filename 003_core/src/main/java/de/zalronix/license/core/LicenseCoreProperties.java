/*
 * Holds two millisecond durations that Spring injects from properties, falling back to the given
 * defaults.
 */
package de.zalronix.license.core;

import org.springframework.beans.factory.annotation.Value;

public class LicenseCoreProperties {

	/**
	 * The default of 1209600000 ms is 14 days; it is added to the current time for a runtime
	 * license's status-valid-to on each activation or deactivation.
	 */
	@Value("${license.core.statusChangeValidity:1209600000}")
	private long statusChangeValidity;
	/**
	 * The default is 365 days in milliseconds.
	 */
	@Value("${license.core.yearValue:31536000000}")
	private long yearValue;

	public long getStatusChangeValidity() {
		return statusChangeValidity;
	}

	public void setStatusChangeValidity(long statusChangeValidity) {
		this.statusChangeValidity = statusChangeValidity;
	}

	public long getYearValue() {
		return yearValue;
	}

	public void setYearValue(long yearValue) {
		this.yearValue = yearValue;
	}

}
