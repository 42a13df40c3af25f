/*
 * Keeps the reported values of one LicenseInformations row as final fields and joins them into the
 * line that LicensingReport signs.
 */
package de.zalronix.licensing.reporter.data;

import de.zalronix.licensing.api.LicenseInformations;

import java.io.Serializable;

/**
 * The reported values of one runtime licence.
 */
public class LicenseInformationsReport implements Serializable {

	private static final long serialVersionUID = 1L;

	private final long id;
	private final String token;
	private final String filename;
	private final long used;
	private final long volume;
	private final int licenseType;
	private final int disabled;
	private final boolean activated;

	/**
	 * Package-private, so rows are built only by code in this package, such as
	 * LicensingReport.newInstance.
	 */
	LicenseInformationsReport(LicenseInformations li) {
		id = li.getUniqueSerialID();
		token = li.getToken();
		filename = li.getFilename();
		used = li.getUsed();
		volume = li.getVolume();
		licenseType = li.getLicenseType();
		disabled = li.getDisabled();
		activated = li.isActivated();
	}

	/**
	 * the values as one line, the content that is signed.
	 */
	String content() {
		// Fields are joined with "|" in fixed order, so reordering them changes every signature;
		// e.g. id 7, token t1, file a.lic, 3 used of 10, type 0, enabled and activated gives
		// "7|t1|a.lic|3|10|0|0|true", and a null token prints as "null".
		return id + "|" + token + "|" + filename + "|" + used + "|" + volume + "|" + licenseType + "|" + disabled + "|"
				+ activated;
	}

	/**
	 * the unique serial id of the runtime licence.
	 */
	public long getId() {
		return id;
	}

	public String getToken() {
		return token;
	}

	public String getFilename() {
		return filename;
	}

	public long getUsed() {
		return used;
	}

	public long getVolume() {
		return volume;
	}

	public int getLicenseType() {
		return licenseType;
	}

	public int getDisabled() {
		return disabled;
	}

	public boolean isActivated() {
		return activated;
	}
}
