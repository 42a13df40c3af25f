/*
 * Holds the fields of a master licence for XML binding through its fields and for Java
 * serialization, except the raw bytes, which XML binding skips. validateCompleteness throws on a
 * missing serial id, licensee or time limit, and print lists every field for display while hiding
 * the private key.
 */
package de.zalronix.licensing.entities;

import de.zalronix.licensing.exception.LicensingException;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * The licence of one customer installation; its runtime licences are signed with the runtime key
 * pair it carries.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class MasterLicense implements Serializable {

	private static final long serialVersionUID = 1L;

	private long uniqueserialid;
	private String licensee;
	private String creatingdomain;
	private String additional;
	/**
	 * A Long so that a missing limit stays null, which validateCompleteness rejects; print then
	 * shows "null".
	 */
	private Long timelimit;
	/**
	 * Milliseconds; print turns it into a Date, so an unset 0 shows the epoch start.
	 */
	private long created;
	private byte[] publicruntimekey;
	/**
	 * Only whether it is set shows in print, as "***"; the public key shows as its byte count.
	 */
	private byte[] privateruntimekey;

	/**
	 * the encrypted licence file.
	 */
	@XmlTransient
	private byte[] raw;

	/**
	 * Throws a LicensingException if serial id, licensee or time limit is missing.
	 */
	public void validateCompleteness() {
		// 0 is the default of an unset long, so it counts as missing.
		if (0L == uniqueserialid) {
			throw new LicensingException("Master license: unique serial id is missing");
		}
		// A licensee of only blanks, such as "  ", counts as missing as well.
		if (null == licensee || 0 == licensee.trim().length()) {
			throw new LicensingException("Master license: licensee is missing");
		}
		// The checks run in order and the first failure throws, so a licence missing both serial
		// id and licensee reports only the serial id.
		if (null == timelimit) {
			throw new LicensingException("Master license: time limit is missing");
		}
	}

	/**
	 * Returns a StringBuilder so callers can append more before converting it.
	 */
	public StringBuilder print() {
		StringBuilder sb = new StringBuilder(getClass().getSimpleName());
		sb.append("\n\t - uniqueserialid    = " + uniqueserialid);
		sb.append("\n\t - licensee          = " + licensee);
		sb.append("\n\t - creatingdomain    = " + creatingdomain);
		sb.append("\n\t - additional        = " + additional);
		sb.append("\n\t - timelimit         = " + (null != timelimit ? new Date(timelimit) : "null"));
		sb.append("\n\t - created           = " + new Date(created));
		sb.append("\n\t - publicruntimekey  = " + (null != publicruntimekey ? publicruntimekey.length + " bytes" : "null"));
		sb.append("\n\t - privateruntimekey = " + (null != privateruntimekey ? "***" : "null"));
		sb.append("\n\t - raw               = " + (null != raw ? raw.length + " bytes" : "null"));
		return sb;
	}

	public long getUniqueserialid() {
		return uniqueserialid;
	}

	public void setUniqueserialid(long uniqueserialid) {
		this.uniqueserialid = uniqueserialid;
	}

	public String getLicensee() {
		return licensee;
	}

	public void setLicensee(String licensee) {
		this.licensee = licensee;
	}

	public String getCreatingdomain() {
		return creatingdomain;
	}

	public void setCreatingdomain(String creatingdomain) {
		this.creatingdomain = creatingdomain;
	}

	public String getAdditional() {
		return additional;
	}

	public void setAdditional(String additional) {
		this.additional = additional;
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

	public byte[] getPublicruntimekey() {
		return publicruntimekey;
	}

	public void setPublicruntimekey(byte[] publicruntimekey) {
		this.publicruntimekey = publicruntimekey;
	}

	public byte[] getPrivateruntimekey() {
		return privateruntimekey;
	}

	public void setPrivateruntimekey(byte[] privateruntimekey) {
		this.privateruntimekey = privateruntimekey;
	}

	public byte[] getRaw() {
		return raw;
	}

	public void setRaw(byte[] raw) {
		this.raw = raw;
	}
}
