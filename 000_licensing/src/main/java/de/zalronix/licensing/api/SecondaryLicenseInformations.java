package de.zalronix.licensing.api;

/**
 * What the customer's database keeps about a runtime licence beside the licence itself.
 */
public interface SecondaryLicenseInformations {

	String getToken();

	String getFilename();

	boolean isDefaultlicense();

	boolean isActivated();

	Integer getDisabled();
}
