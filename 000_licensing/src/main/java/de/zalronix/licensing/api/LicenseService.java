package de.zalronix.licensing.api;

/**
 * Checks features against licence tokens and counts their usage.
 */
public interface LicenseService {

	/**
	 * @return the token with its granted features.
	 */
	LicenseToken authenticate(LicenseToken token);

	/**
	 * @return the authenticated token if it grants the feature; throws a LicensingException if not.
	 */
	LicenseToken checkFeature(Feature feature, LicenseToken licenseToken);

	LicenseVolumeResponse decreaseLicenseVolume(Feature feature, LicenseToken licenseToken);

	LicenseVolumeResponse decreaseLicenseVolume(Feature feature, LicenseToken licenseToken, long amount);
}
