/*
 * Declares the vendor-side operations: completing master and runtime licences, turning request
 * files into ActivationData, and answering activation or deactivation requests with bytes built
 * from the master licence, the runtime licence, the vendor's LicenseHistoryStatus and the
 * customer's request.
 */
package de.zalronix.licensing.api;

import de.zalronix.licensing.entities.ActivationData;
import de.zalronix.licensing.entities.MasterLicense;
import de.zalronix.licensing.entities.RuntimeLicense;

/**
 * The vendor's side: issues licences and answers activation and deactivation requests.
 */
public interface LicenseCoreService {

	MasterLicense completeMasterLisence(MasterLicense data) throws Exception;

	RuntimeLicense completeRuntimeLicense(MasterLicense masterLicense, RuntimeLicense data) throws Exception;

	byte[] activateRuntimeLicense(MasterLicense masterLicense, RuntimeLicense runtimeLicense,
			LicenseHistoryStatus licenseHistoryStatus, ActivationData customerRequest) throws Exception;

	byte[] deactivateRuntimeLicense(MasterLicense masterLicense, RuntimeLicense runtimeLicense,
			LicenseHistoryStatus licenseHistoryStatus, ActivationData customerRequest) throws Exception;

	/**
	 * Both unpack methods take raw bytes and return the same ActivationData type.
	 */
	ActivationData unpackActivationFile(byte[] activationfile) throws Exception;

	ActivationData unpackDeactivationFile(byte[] activationfile) throws Exception;
}
