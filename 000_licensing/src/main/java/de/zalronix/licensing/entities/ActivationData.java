/*
 * Mutable bean for one request: the system's security token, the ids of master and runtime
 * licence, and the used volume with its timestamp. Until a setter runs, the token is null and
 * every number is 0.
 */
package de.zalronix.licensing.entities;

import java.io.Serializable;

/**
 * A customer's activation or deactivation request as the vendor reads it.
 */
public class ActivationData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String securityToken;
	private long uniqueMasterId;
	private long uniqueRuntimeId;
	/**
	 * LicenseHistoryStatus refuses a used volume below the one it records: recorded 10, reported 9
	 * gives VOLUME_USED_DECREASED.
	 */
	private long volumeUsed;
	private long volumeTimestamp;

	public String getSecurityToken() {
		return securityToken;
	}

	public void setSecurityToken(String securityToken) {
		this.securityToken = securityToken;
	}

	public long getUniqueMasterId() {
		return uniqueMasterId;
	}

	public void setUniqueMasterId(long uniqueMasterId) {
		this.uniqueMasterId = uniqueMasterId;
	}

	public long getUniqueRuntimeId() {
		return uniqueRuntimeId;
	}

	public void setUniqueRuntimeId(long uniqueRuntimeId) {
		this.uniqueRuntimeId = uniqueRuntimeId;
	}

	public long getVolumeUsed() {
		return volumeUsed;
	}

	public void setVolumeUsed(long volumeUsed) {
		this.volumeUsed = volumeUsed;
	}

	public long getVolumeTimestamp() {
		return volumeTimestamp;
	}

	public void setVolumeTimestamp(long volumeTimestamp) {
		this.volumeTimestamp = volumeTimestamp;
	}
}
