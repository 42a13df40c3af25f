/*
 * Lists the reasons a licence request is refused; each constant carries a readable text that
 * getCodeName returns and that ActivationDeactivationValidationException uses as its message.
 */
package de.zalronix.licensing.api;

/**
 * Reasons why the vendor refuses an activation or deactivation request.
 */
public enum ActivationResponseCodes {
	MASTER_LICENSE_VALIDITY_ENDED("Master license validity ended"),
	RUNTIME_LICENSE_VALIDITY_ENDED("Runtime license validity ended"),
	MATER_AND_RUNTIME_NOT_RELATED("Master and runtime license are not related"),
	RUNTIME_LICENSE_ALREADY_ACTIVATED("Runtime license is already activated"),
	RUNTIME_LICENSE_NOT_ACTIVATED("Runtime license is not activated"),
	/**
	 * Returned by LicenseHistoryStatus when the deactivating token differs from the one stored at
	 * activation.
	 */
	SECURITY_TOKEN_MISMATCH("Runtime license is activated on another system"),
	VOLUME_USED_DECREASED("Used volume is lower than the one known");

	private final String codeName;

	private ActivationResponseCodes(String codeName) {
		this.codeName = codeName;
	}

	public String getCodeName() {
		return codeName;
	}
}
