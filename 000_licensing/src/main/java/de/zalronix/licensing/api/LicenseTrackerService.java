/*
 * Extends LicenseService with the usage counter of this installation: reloading and persisting its
 * state, tracking documents and pages per token and URI, listing tokens and licences, counting
 * entities, and producing or checking watermarks for a URI.
 */
package de.zalronix.licensing.api;

import de.zalronix.licensing.entities.MasterLicense;
import de.zalronix.licensing.entities.RuntimeLicense;
import de.zalronix.licensing.exception.LicensingException;

import java.util.List;

/**
 * Counts the usage of the runtime licences of this installation.
 */
public interface LicenseTrackerService extends LicenseService {

	void reload();

	void persist() throws Exception;

	String trackEntities(String licensetoken, String uri, long documents, long pages) throws LicensingException;

	List<String> getAvailableToken();

	RuntimeLicense getRuntimeLicense(String tokenName);

	MasterLicense getMasterLicense();

	boolean checkWatermark(String uri, String mark) throws Exception;

	long getEntityCount(String licensetoken);

	String getWatermark(String token, String uri) throws Exception;

	String getDefaultToken();
}
