/*
 * Holds the fields of a runtime licence for XML binding through its fields and for Java
 * serialization; the raw bytes are left out of XML. activated, deactivated and statusValidTo are
 * millisecond times where 0 means not set, as print shows. validateCompleteness rejects a licence
 * without serial id, time limit or at least one function group.
 */
package de.zalronix.licensing.entities;

import de.zalronix.licensing.exception.LicensingException;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * A runtime licence of a master licence: its function groups, volume and time limit. Activation
 * binds it to the security token of one system.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class RuntimeLicense implements Serializable {

	private static final long serialVersionUID = 1L;

	private long uniqueserialid;
	private long masterreference;
	/**
	 * A RuntimeLicenseType code; print shows its alias, and any code outside 0 to 3 shows as "?".
	 */
	private int licenseType;
	/**
	 * The setter stores the given list itself, not a copy, so later changes to it reach this
	 * licence.
	 */
	private List<String> functiongroups;
	private Map<String, String> properties;
	private long volume;
	/**
	 * LicenseInformations copies this as its used value when a row is built.
	 */
	private long volumeUsed;
	private boolean documentCounting;
	private boolean peranno;
	/**
	 * Nullable like the master licence's limit; a null makes validateCompleteness throw.
	 */
	private Long timelimit;
	private long created;
	/**
	 * 0 means never activated; print shows "no" then, else the Date.
	 */
	private long activated;
	private long deactivated;
	private long statusValidTo;
	/**
	 * print never shows its bytes, only "***" when set.
	 */
	private byte[] des;

	/**
	 * the encrypted licence file.
	 */
	@XmlTransient
	private byte[] raw;

	/**
	 * Throws a LicensingException if serial id, time limit or function groups are missing.
	 */
	public void validateCompleteness() {
		// An unset serial id is 0 and fails first.
		if (0L == uniqueserialid) {
			throw new LicensingException("Runtime license: unique serial id is missing");
		}
		if (null == timelimit) {
			throw new LicensingException("Runtime license: time limit is missing");
		}
		// An empty list fails like a null one, so a licence needs at least one function group.
		if (null == functiongroups || functiongroups.isEmpty()) {
			throw new LicensingException("Runtime license: function groups are missing");
		}
	}

	public StringBuilder print() {
		StringBuilder sb = new StringBuilder(getClass().getSimpleName());
		sb.append("\n\t - uniqueserialid   = " + uniqueserialid);
		sb.append("\n\t - masterreference  = " + masterreference);
		// Any code outside the four RuntimeLicenseType codes prints as "?", e.g. 7.
		sb.append("\n\t - licenseType      = " + RuntimeLicenseType.alias(licenseType));
		sb.append("\n\t - functiongroups   = " + functiongroups);
		sb.append("\n\t - properties       = " + properties);
		sb.append("\n\t - volume           = " + volume);
		sb.append("\n\t - volumeUsed       = " + volumeUsed);
		sb.append("\n\t - documentCounting = " + documentCounting);
		sb.append("\n\t - peranno          = " + peranno);
		// A null limit prints "null" rather than failing.
		sb.append("\n\t - timelimit        = " + (null != timelimit ? new Date(timelimit) : "null"));
		sb.append("\n\t - created          = " + new Date(created));
		// These three use 0 as not set and print "no", unlike created, which always prints a Date,
		// the epoch start when 0.
		sb.append("\n\t - activated        = " + (0L != activated ? new Date(activated) : "no"));
		sb.append("\n\t - deactivated      = " + (0L != deactivated ? new Date(deactivated) : "no"));
		sb.append("\n\t - statusValidTo    = " + (0L != statusValidTo ? new Date(statusValidTo) : "no"));
		sb.append("\n\t - des              = " + (null != des ? "***" : "null"));
		// Only the length of the raw file is printed, e.g. "512 bytes".
		sb.append("\n\t - raw              = " + (null != raw ? raw.length + " bytes" : "null"));
		return sb;
	}

	public long getUniqueserialid() {
		return uniqueserialid;
	}

	public void setUniqueserialid(long uniqueserialid) {
		this.uniqueserialid = uniqueserialid;
	}

	public long getMasterreference() {
		return masterreference;
	}

	public void setMasterreference(long masterreference) {
		this.masterreference = masterreference;
	}

	public int getLicenseType() {
		return licenseType;
	}

	public void setLicenseType(int licenseType) {
		this.licenseType = licenseType;
	}

	public List<String> getFunctiongroups() {
		return functiongroups;
	}

	public void setFunctiongroups(List<String> functiongroups) {
		this.functiongroups = functiongroups;
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, String> properties) {
		this.properties = properties;
	}

	public long getVolume() {
		return volume;
	}

	public void setVolume(long volume) {
		this.volume = volume;
	}

	public long getVolumeUsed() {
		return volumeUsed;
	}

	public void setVolumeUsed(long volumeUsed) {
		this.volumeUsed = volumeUsed;
	}

	public boolean isDocumentCounting() {
		return documentCounting;
	}

	public void setDocumentCounting(boolean documentCounting) {
		this.documentCounting = documentCounting;
	}

	public boolean isPeranno() {
		return peranno;
	}

	public void setPeranno(boolean peranno) {
		this.peranno = peranno;
	}

	public Long getTimelimit() {
		return timelimit;
	}

	public void setTimelimit(Long timelimit) {
		this.timelimit = timelimit;
	}

	public long getCreated() {
		return created;
	}

	public void setCreated(long created) {
		this.created = created;
	}

	public long getActivated() {
		return activated;
	}

	/**
	 * Takes milliseconds as a long; passing 0 puts the value back to not activated as print shows
	 * it.
	 */
	public void setActivated(long activated) {
		this.activated = activated;
	}

	public long getDeactivated() {
		return deactivated;
	}

	public void setDeactivated(long deactivated) {
		this.deactivated = deactivated;
	}

	public long getStatusValidTo() {
		return statusValidTo;
	}

	public void setStatusValidTo(long statusValidTo) {
		this.statusValidTo = statusValidTo;
	}

	public byte[] getDes() {
		return des;
	}

	public void setDes(byte[] des) {
		this.des = des;
	}

	public byte[] getRaw() {
		return raw;
	}

	public void setRaw(byte[] raw) {
		this.raw = raw;
	}
}
