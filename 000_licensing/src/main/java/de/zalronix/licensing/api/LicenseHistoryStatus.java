package de.zalronix.licensing.api;

import java.io.Serializable;

/**
 * The vendor's record of one runtime licence: the security token of the system it is activated on
 * (null while not activated) and the highest used volume reported so far.
 */
public class LicenseHistoryStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String securityToken;
	private final long volumeUsed;

	/**
	 * A licence that was never activated.
	 */
	public LicenseHistoryStatus() {
		this(null, 0L);
	}

	public LicenseHistoryStatus(String securityToken, long volumeUsed) {
		this.securityToken = securityToken;
		this.volumeUsed = volumeUsed;
	}

	/**
	 * @return null if the licence may be activated, else the reason.
	 */
	public ActivationResponseCodes validateActivation(long volumeUsed) {
		if (null != securityToken) {
			return ActivationResponseCodes.RUNTIME_LICENSE_ALREADY_ACTIVATED;
		}
		if (volumeUsed < this.volumeUsed) {
			return ActivationResponseCodes.VOLUME_USED_DECREASED;
		}
		return null;
	}

	/**
	 * @return null if the licence may be deactivated from the system of the token, else the reason.
	 */
	public ActivationResponseCodes validateDeactivation(long volumeUsed, String securityToken) {
		if (null == this.securityToken) {
			return ActivationResponseCodes.RUNTIME_LICENSE_NOT_ACTIVATED;
		}
		if (!this.securityToken.equals(securityToken)) {
			return ActivationResponseCodes.SECURITY_TOKEN_MISMATCH;
		}
		if (volumeUsed < this.volumeUsed) {
			return ActivationResponseCodes.VOLUME_USED_DECREASED;
		}
		return null;
	}

	public String getSecurityToken() {
		return securityToken;
	}

	public long getVolumeUsed() {
		return volumeUsed;
	}
}
