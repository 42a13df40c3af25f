package de.zalronix.licensing.exception;

/**
 * Several licence tokens are available and none was chosen.
 */
public class NonUniqueLicenseTokenException extends LicensingException {

	private static final long serialVersionUID = 1L;

	public NonUniqueLicenseTokenException(String message) {
		super(message);
	}
}
