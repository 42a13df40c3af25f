/*
 * Copies the values of a RuntimeLicense and of its SecondaryLicenseInformations into one
 * serializable row, replacing a null time limit, disabled state, function groups or properties
 * with 0 or empty values. Only the disabled state and the used volume can change after
 * construction.
 */
package de.zalronix.licensing.api;

import de.zalronix.licensing.entities.RuntimeLicense;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One row of the licence list: a copy of the values of a runtime licence and of what the customer's
 * database keeps about it.
 */
public class LicenseInformations implements Serializable {

	private static final long serialVersionUID = 1L;

	private final long uniqueSerialID;
	private final String token;
	private final String filename;
	private final boolean defaultlicense;
	private final boolean activated;
	/**
	 * Not final: setDisabled changes it in this row only, not in the SecondaryLicenseInformations
	 * it came from.
	 */
	private int disabled;
	private long used;
	private final long volume;
	private final int licenseType;
	private final boolean documentCounting;
	private final boolean peranno;
	private final long timelimit;
	private final List<String> functiongroups;
	private final Map<String, String> properties;

	public LicenseInformations(RuntimeLicense runtimeLicense, SecondaryLicenseInformations secondary) {
		token = secondary.getToken();
		filename = secondary.getFilename();
		defaultlicense = secondary.isDefaultlicense();
		activated = secondary.isActivated();
		// A null disabled state is read as 0, enabled.
		disabled = null != secondary.getDisabled() ? secondary.getDisabled() : 0;
		uniqueSerialID = runtimeLicense.getUniqueserialid();
		used = runtimeLicense.getVolumeUsed();
		volume = runtimeLicense.getVolume();
		licenseType = runtimeLicense.getLicenseType();
		documentCounting = runtimeLicense.isDocumentCounting();
		peranno = runtimeLicense.isPeranno();
		// A missing time limit becomes 0, so callers cannot tell it apart from a limit of 0.
		timelimit = null != runtimeLicense.getTimelimit() ? runtimeLicense.getTimelimit() : 0L;
		// Function groups and properties are copied into new collections, so later changes to the
		// runtime licence's own collections do not reach this row.
		functiongroups = null != runtimeLicense.getFunctiongroups()
				? new ArrayList<>(runtimeLicense.getFunctiongroups()) : new ArrayList<>();
		properties = null != runtimeLicense.getProperties()
				? new HashMap<>(runtimeLicense.getProperties()) : new HashMap<>();
	}

	/**
	 * the function groups as one String, separated by ", ".
	 */
	public String getFunctiongroupList() {
		// With no function groups this yields an empty String; with OCR and Scan it yields "OCR,
		// Scan".
		return String.join(", ", functiongroups);
	}

	/**
	 * the unique serial id of the runtime licence.
	 */
	public long getUniqueSerialID() {
		return uniqueSerialID;
	}

	/**
	 * the unique serial id of the runtime licence.
	 */
	public long getRuntimelicense() {
		// Returns the same value as getUniqueSerialID.
		return uniqueSerialID;
	}

	public String getToken() {
		return token;
	}

	public String getFilename() {
		return filename;
	}

	public boolean isDefaultlicense() {
		return defaultlicense;
	}

	public boolean isActivated() {
		return activated;
	}

	/**
	 * 0 enabled, 1 disabled locally, 2 unreadable, 3 deactivation requested.
	 */
	public int getDisabled() {
		return disabled;
	}

	public void setDisabled(int disabled) {
		this.disabled = disabled;
	}

	public long getUsed() {
		return used;
	}

	public void setUsed(long used) {
		this.used = used;
	}

	public long getVolume() {
		return volume;
	}

	public int getLicenseType() {
		return licenseType;
	}

	public boolean isDocumentCounting() {
		return documentCounting;
	}

	public boolean isPeranno() {
		return peranno;
	}

	public long getTimelimit() {
		return timelimit;
	}

	/**
	 * Returns the row's own copy, so a caller's changes show up in this row but not in the runtime
	 * licence.
	 */
	public Map<String, String> getProperties() {
		return properties;
	}
}
