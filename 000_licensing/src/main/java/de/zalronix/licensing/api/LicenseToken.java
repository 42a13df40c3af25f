package de.zalronix.licensing.api;

import java.io.Serializable;
import java.util.Set;

/**
 * Names a runtime licence; without a name it stands for the default licence. Authenticated once its
 * granted features are known.
 */
public class LicenseToken implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String tokenName;
	private final Set<GrantedFeature> grantedFeatures;

	/**
	 * The default token.
	 */
	public LicenseToken() {
		this(null, null);
	}

	public LicenseToken(String tokenName) {
		this(tokenName, null);
	}

	public LicenseToken(String tokenName, Set<GrantedFeature> grantedFeatures) {
		this.tokenName = tokenName;
		this.grantedFeatures = grantedFeatures;
	}

	public boolean isDefaultToken() {
		return null == tokenName || tokenName.isEmpty();
	}

	public boolean isAuthenticated() {
		return null != grantedFeatures;
	}

	public String getTokenName() {
		return tokenName;
	}

	public Set<GrantedFeature> getGrantedFeatures() {
		return grantedFeatures;
	}

	@Override
	public String toString() {
		return "LicenseToken[" + (isDefaultToken() ? "default" : tokenName)
				+ (isAuthenticated() ? ", granted=" + grantedFeatures : "") + "]";
	}
}
