package de.zalronix.licensing.exception;

import de.zalronix.licensing.api.ActivationResponseCodes;

/**
 * An activation or deactivation request was refused with the given code.
 */
public class ActivationDeactivationValidationException extends LicensingException {

	private static final long serialVersionUID = 1L;

	private final ActivationResponseCodes code;

	public ActivationDeactivationValidationException(ActivationResponseCodes code) {
		super(code.getCodeName());
		this.code = code;
	}

	public ActivationResponseCodes getCode() {
		return code;
	}
}
