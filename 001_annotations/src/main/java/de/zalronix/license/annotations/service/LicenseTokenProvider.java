package de.zalronix.license.annotations.service;

import de.zalronix.licensing.api.LicenseToken;

/**
 * Interface for resolving and storing the current LicenseToken.
 */
public interface LicenseTokenProvider {

    /**
     * Read by the interceptor before each feature check.
     */
    LicenseToken resolveLicenseToken();

    /**
     * Called only when the service returned a different token instance.
     */
    void setLicenseToken(LicenseToken licenseToken);

}
