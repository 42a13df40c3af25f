/*
 * Runs a Callable behind a license check for one Feature. The service first validates the token
 * for the feature, then the callable runs. If the feature counts usage, the volume of the
 * validated token is then decreased.
 */
package de.zalronix.license.client;

import de.zalronix.licensing.api.Feature;
import de.zalronix.licensing.api.LicenseService;
import de.zalronix.licensing.api.LicenseToken;

import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(LicenseUtil.class);

    private LicenseService licenseService;

    private Feature feature;

    public LicenseUtil(Feature feature) {
        this.licenseService = LicenseTrackerClient.getClient();
        this.feature = feature;
    }

    public LicenseUtil(LicenseService licenseService, Feature feature) {
        this.licenseService = licenseService;
        this.feature = feature;
    }

    /**
     * The token returned by checkFeature, not the caller's token, is used for the later volume
     * decrease.
     */
    public <T> T invokeWithLicenseCheck(LicenseToken aLicenseToken, Callable<T> callable) throws Exception {

        LOGGER.debug("Checking token [{}] for feature [{}]", aLicenseToken, feature);

        LicenseToken licenseToken = licenseService.checkFeature(feature, aLicenseToken);
        return  invoke(callable, licenseToken);
    }

    private <T> T invoke(Callable<T> callable, LicenseToken licenseToken) throws Exception {
        // If the callable throws, the exception propagates before any volume decrease, so failed
        // calls are not counted.
        T result = callable.call();

        if(feature.isCountUsage()) {
            LOGGER.debug("Decreasing license volume of token [{}] for feature [{}]", licenseToken, feature);
            // Uses the overload without an amount, leaving the decrement size to the service.
            licenseService.decreaseLicenseVolume(feature,licenseToken);
        }
        return result;
    }
}
