/*
 * Answers the LicenseService calls from its own fields. authenticate hands out a token carrying
 * the granted features, and checkFeature authenticates, remembers the returned token and refuses
 * any feature no granted feature covers. decreaseLicenseVolume takes units from the in-memory
 * volume. The package-visible fields let tests read the remaining volume, the number of decrease
 * calls and the last token checkFeature returned.
 */
package de.zalronix.license.annotations;

import de.zalronix.licensing.api.Feature;
import de.zalronix.licensing.api.GrantedFeature;
import de.zalronix.licensing.api.LicenseService;
import de.zalronix.licensing.api.LicenseToken;
import de.zalronix.licensing.api.LicenseVolumeResponse;
import de.zalronix.licensing.exception.LicensingException;

import java.util.HashSet;
import java.util.Set;

/**
 * The LicenseService the caller hands in for the example and the tests: grants the given function
 * groups to every token and keeps the volume in memory.
 */
public class GrantingLicenseService implements LicenseService {

	private final Set<GrantedFeature> grantedFeatures = new HashSet<GrantedFeature>();

	long volume = 1000;

	int decreaseCalls;

	LicenseToken lastReturned;

	public GrantingLicenseService(String... functionGroups) {
		for (String functionGroup : functionGroups) {
			grantedFeatures.add(GrantedFeature.from(functionGroup));
		}
	}

	@Override
	public LicenseToken authenticate(LicenseToken token) {
		if (token != null && token.isAuthenticated()) {
			return token;
		}
		// A null or default token becomes one named default; any other keeps its name.
		String tokenName = token == null || token.isDefaultToken() ? "default" : token.getTokenName();
		return new LicenseToken(tokenName, grantedFeatures);
	}

	@Override
	public LicenseToken checkFeature(Feature feature, LicenseToken token) {
		lastReturned = authenticate(token);
		for (GrantedFeature grantedFeature : grantedFeatures) {
			if (grantedFeature.grantsFeature(feature)) {
				return lastReturned;
			}
		}
		throw new LicensingException("Feature [" + feature.getName() + "] is not licensed");
	}

	@Override
	public LicenseVolumeResponse decreaseLicenseVolume(Feature feature, LicenseToken token) {
		return decreaseLicenseVolume(feature, token, 1);
	}

	@Override
	public LicenseVolumeResponse decreaseLicenseVolume(Feature feature, LicenseToken token, long amount) {
		// Never takes more than is left: with 1000 left, 100 leaves 900; with 50 left, 100 takes
		// 50 and leaves 0.
		long taken = Math.min(volume, amount);
		volume -= taken;
		decreaseCalls++;
		return new LicenseVolumeResponse(feature.getName(), token.getTokenName(), taken);
	}
}
