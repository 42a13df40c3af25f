/*
 * Keeps the license token in the current ExecutionContext from ExecutionContextHolder under one
 * fixed key. A resolve returns whatever the last set stored in that same context.
 */
package de.zalronix.license.annotations.service;

import de.zalronix.contex.execution.ExecutionContext;
import de.zalronix.contex.execution.ExecutionContextHolder;
import de.zalronix.licensing.api.LicenseToken;

public class ExecutionContextTokenProvider implements LicenseTokenProvider {
	@Override
	public LicenseToken resolveLicenseToken() {
		ExecutionContext executionContext = ExecutionContextHolder.get();
		// The key must stay identical to the one used in setLicenseToken, or a stored token would
		// never be found.
		return executionContext.get(
				"de.zalronix.license.token", LicenseToken.class);
	}

	@Override
	public void setLicenseToken(LicenseToken licenseToken) {
		ExecutionContext executionContext = ExecutionContextHolder.get();
		executionContext.set("de.zalronix.license.token", licenseToken);
	}
}
