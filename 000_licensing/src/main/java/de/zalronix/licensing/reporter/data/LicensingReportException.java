package de.zalronix.licensing.reporter.data;

/**
 * A licensing report could not be built.
 */
public class LicensingReportException extends Exception {

	private static final long serialVersionUID = 1L;

	public LicensingReportException(String message) {
		super(message);
	}
}
