package de.zalronix.license.core.tracker;

import de.zalronix.license.core.dao.RuntimeUsageDAO;
import de.zalronix.license.core.time.TimeHelper;
import de.zalronix.licensing.entities.MasterLicense;
import de.zalronix.licensing.entities.RuntimeLicense;
import de.zalronix.licensing.exception.LicensingException;

import java.util.List;

/**
 * Count the document and page volume for a given list of <tt>RuntimeLicense</tt>s.
 * 
 */
public class UsageCounter { // NOPMD

	/**
	 * The DAO is handed to the association only in arm().
	 */
	private RuntimeUsageDAO runtimeUsageDAO;
	private String defaulttoken = null;
	private MasterLicense masterLicense = null;

	private final UsageRTAssociation usage;

	public UsageCounter() throws Exception { // NOPMD

		usage = new UsageRTAssociation();
	}

	/**
	 * Register a license-token as searchable. If not all tokens are checked
	 * before the default token is used. But each token knows only a dedicated
	 * amount of volume.
	 * 
	 * @param token
	 *            the license-token
	 * @param license
	 *            the object
	 * @param defaultlicense
	 *            flag for declaring this a default
	 */
	public void registerLicenseToken(String token, RuntimeLicense license, boolean defaultlicense) {

		usage.addRuntimeLicense(token, license);
		if (defaultlicense) {
			// A later default registration replaces an earlier one.
			defaulttoken = token;
		}
	}

	/**
	 * Prepare the counting mechanism.
	 * 
	 * @throws Exception
	 *             on fault.
	 */
	public void arm() throws Exception {

		// Must run after setRuntimeUsageDAO. A DAO set afterwards only changes this field, not the
		// association.
		usage.setRuntimeUsageDAO(runtimeUsageDAO);
	}

	/**
	 * Track the entities by the runtime-license. Add the values to the
	 * persisted volume of the runtime-license.
	 * 
	 * @param masterLicense
	 *            the license is validated against.
	 * @param licensetoken
	 *            the license.
	 * @param documents
	 *            increase the document volume.
	 * @param pages
	 *            increase the pages volume.
	 * @throws Exception if volumes are <b>really</b> wrong corrected.
	 */
	public void trackEntities(MasterLicense masterLicense, String licensetoken, long documents, long pages)
			throws Exception {

		// Negative amounts are counted by their absolute value, so a call never lowers the volume.
		final long countdocs = Math.abs(documents);
		final long countpages = Math.abs(pages);

		// A null or unregistered token falls back to the default token. Without a default this
		// throws.
		String token = correctTokenCheckDefault(licensetoken);
		// The chosen token must be registered and not expired before any volume is counted.
		checkTimelimitOnRuntimeLicense(token);
		// first try.
		if (!usage.used(masterLicense, token, countdocs, countpages)) {
			// Falls back to the default only when the first try used a different token. If the
			// default itself is out of volume, this fails at once.
			if (defaulttoken == null) {
				throw new LicensingException("License " + token + " is out of volume! No default license set.");
			} else if (defaulttoken.equals(token)) {
				throw new LicensingException("License " + token + " is out of volume!");
			}
			checkTimelimitOnRuntimeLicense(defaulttoken);
			// second try.
			if (!usage.used(masterLicense, defaulttoken, countdocs, countpages)) {
				throw new LicensingException("License " + token + " and default are out of volume!");
			}
		}
	}

	private void checkTimelimitOnRuntimeLicense(String licensetoken) throws LicensingException {

		final RuntimeLicense license = usage.getLicense(licensetoken);
		if (license == null) {
			throw new LicensingException("Internal Fault. License is unknown: " + licensetoken);
		} else if (license.getTimelimit() < TimeHelper.now()) {
			throw new LicensingException("Runtime License " + licensetoken + " is out of date.");
		}
	}

	private String correctTokenCheckDefault(String licensetoken) throws LicensingException {

		if (licensetoken == null || !usage.knowsToken(licensetoken)) {
			if (defaulttoken == null) {
				throw new LicensingException("License " + licensetoken + " unknown and no default license was set!");
			}
			return defaulttoken;
		}

		return licensetoken;
	}

	public RuntimeUsageDAO getRuntimeUsageDAO() {

		return runtimeUsageDAO;
	}

	public void setRuntimeUsageDAO(RuntimeUsageDAO runtimeUsageDAO) {

		this.runtimeUsageDAO = runtimeUsageDAO;
	}

	/**
	 * Get the runtime-license.
	 * 
	 * @param token
	 *            the key for the license.
	 * @return the license or null.
	 */
	public RuntimeLicense getRuntimeLicense(String token) {

		return usage.getLicense(token);
	}

	/**
	 * Get the list of available tokens.
	 * 
	 * @return the list ...
	 */
	public List<String> getAvailableLicenseToken() {

		return usage.getTokens();
	}

	/**
	 * Store data back to the persistence context.
	 * 
	 * @throws Exception on data-base faults (broken persistence context)
	 */
	public void persist() throws Exception {

		usage.persist();
	}

	/**
	 * clears the internal list of runtime-licenses.
	 * can be used by unit-tests
	 */
	public void reset() {

		// Clears only the default token and registered licenses. The DAO and master license are
		// kept.
		defaulttoken = null;
		usage.reset();
	}

	/**
	 * Get the currently used units (documents) on a runtime license.
	 * 
	 * @param licensetoken
	 *            the token to get the documents for.
	 * @return the documents on this Runtime License.
	 */
	public long getCount(String licensetoken) {

		return usage.getUsageCount(licensetoken);
	}

	/**
	 * get the reference of correct master-license !
	 * 
	 * @return the reference.
	 */
	public MasterLicense getMasterLicense() {

		return masterLicense;
	}

	/**
	 * set the reference of correct master-license !
	 * 
	 * @param masterLicense
	 *            the correct master-license.
	 */
	public void setMasterLicense(MasterLicense masterLicense) {

		this.masterLicense = masterLicense;
	}	
}
