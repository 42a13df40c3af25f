package de.zalronix.licensing.exception;

/**
 * Unchecked failure of a licence check or licence operation.
 */
public class LicensingException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public LicensingException(String message) {
		super(message);
	}

	public LicensingException(String message, Throwable cause) {
		super(message, cause);
	}
}
