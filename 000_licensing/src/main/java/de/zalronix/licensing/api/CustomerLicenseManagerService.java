/*
 * Declares the customer-side licence operations: listing runtime licences as LicenseInformations
 * rows, adding a licence file by name and bytes, building activation or deactivation data to send
 * out, loading the returned data back, and marking a row as default or toggling its deactivation
 * state.
 */
package de.zalronix.licensing.api;

import de.zalronix.licensing.entities.MasterLicense;

import java.util.List;

/**
 * The customer's licence manager: keeps the runtime licences of this installation.
 */
public interface CustomerLicenseManagerService {

	List<LicenseInformations> getLicenseInformations() throws Exception;

	void activate(LicenseInformations li) throws Exception;

	void addRuntimeLicense(String filename, byte[] data) throws Exception;

	byte[] createActivationData(LicenseInformations li) throws Exception;

	byte[] createDeactivationData(LicenseInformations li) throws Exception;

	void loadActivatedRuntime(String licenseToken, byte[] activated) throws Exception;

	void loadDeactivatedRuntime(byte[] deactivated) throws Exception;

	MasterLicense getMasterLicense();

	void setAsDefault(LicenseInformations li) throws Exception;

	void changeDeactiveFlag(LicenseInformations li);
}
