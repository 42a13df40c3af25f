/*
 * Wraps another LicenseService and answers from local state where it can. Tokens that are already
 * authenticated are checked against their own granted features, and the delegate is not called.
 * Usage volume is requested from the delegate in blocks, cached per token name and feature name,
 * and then spent locally. Only unauthenticated tokens, and volume the cache cannot cover, reach
 * the delegate. The volume decrease and reset are synchronized on the instance because both change
 * the shared table. The delegate must be set before use.
 */
package de.zalronix.license.annotations.service;

import com.google.common.collect.HashBasedTable;

import de.zalronix.licensing.api.Feature;
import de.zalronix.licensing.api.GrantedFeature;
import de.zalronix.licensing.api.LicenseService;
import de.zalronix.licensing.api.LicenseToken;
import de.zalronix.licensing.api.LicenseVolumeResponse;
import de.zalronix.licensing.exception.LicensingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The CachingLicenseServiceProxy serves the purpose of reducing the amount of
 * calls to the {@link LicenseService} and increase the performance by caching
 * requested feature volumes locally.
 * 
 */
public class CachingLicenseServiceProxy implements LicenseService {

	private static final Logger LOGGER = LoggerFactory
			.getLogger(CachingLicenseServiceProxy.class);

	private LicenseService delegate;

	/**
	 * Block size for delegate requests. Zero makes the modulo in the volume calculation throw
	 * ArithmeticException.
	 */
	private int acquireAmount = 100;

	/**
	 * Row key is the token name and column key is the feature name. The value is the delegate's
	 * last response, whose hit count is the volume still usable locally.
	 */
	private HashBasedTable<String, String, LicenseVolumeResponse> lastResponseTable = HashBasedTable
			.create();

	@Override
	public LicenseToken authenticate(LicenseToken token) {
		if (token.isAuthenticated()) {
			return token;
		}
		return delegate.authenticate(token);
	}

	@Override
	public LicenseToken checkFeature(Feature feature, LicenseToken aLicenseToken) {
		// A null token becomes a new LicenseToken, so the delegate never receives null from here.
		LicenseToken licenseToken = aLicenseToken == null ? new LicenseToken()
				: aLicenseToken;

		// Returns the same instance, so the interceptor's identity check sees no change and does
		// not store the token again.
		if (licenseToken.isAuthenticated()) {
			checkAuthenticatedToken(feature, licenseToken);
			return licenseToken;
		}
		return delegate.checkFeature(feature, licenseToken);
	}

	/**
	 * Passes as soon as one granted feature grants the requested one; a token with no granted
	 * features always ends in LicensingException.
	 */
	private void checkAuthenticatedToken(Feature feature, LicenseToken licenseToken) {
		for (GrantedFeature grantedFeature : licenseToken.getGrantedFeatures()) {
			if (grantedFeature.grantsFeature(feature)) {
				return;
			}
		}
		throw new LicensingException("Feature [" + feature.getName()
				+ "] is not available for token [" + licenseToken.getTokenName()
				+ "]");
	}

	@Override
	public LicenseVolumeResponse decreaseLicenseVolume(Feature feature,
			LicenseToken licenseToken) {
		// A single use is a decrease by one.
		return decreaseLicenseVolume(feature, licenseToken, 1);
	}

	@Override
	public synchronized LicenseVolumeResponse decreaseLicenseVolume(Feature feature,
			LicenseToken licenseToken, long amount) {
		// ---------- Arguments check ----------
		if (licenseToken == null) {
			throw new IllegalArgumentException("LicenseToken must not be null!");
		}
		if (feature == null) {
			throw new IllegalArgumentException("Feature must not be null!");
		}
		// Only features marked for usage counting may have their volume decreased.
		if (!feature.isCountUsage()) {
			throw new IllegalArgumentException(
					"Invocation count of LicenseToken [" + licenseToken
							+ "] must not be decreased!");
		}
		if (amount <= 0) {
			throw new IllegalArgumentException(
					"Invocation count decrease amount must not be <= 0 !");
		}

		LicenseVolumeResponse lastResponse = lastResponseTable.get(
				licenseToken.getTokenName(), feature.getName());
		if (lastResponse != null) {
			long numAvailableInvocations = lastResponse.getHitCount();

			// In case we can hit the amount with the already cached counter, go
			// for it.
			if (numAvailableInvocations >= amount) {
				long value = lastResponse.decrease(amount);
				LOGGER.debug(
						"Decreased cached counter by [{}/{}]. Remaining count is [{}]",
						value, amount, lastResponse.getHitCount());
				return new LicenseVolumeResponse(feature.getName(),
						licenseToken.getTokenName(), value);
			}

			// In case the cached counter is less than the required amount,
			// obtain a new counter for the rest.
			long stillToAcquire = (amount - numAvailableInvocations);
			long amountToAcquire = stillToAcquire + acquireAmount
					- (stillToAcquire % acquireAmount);

			LOGGER.debug(
					"Cached counter [{}] less than required amount [{}]. Requesting new counter with [{}].",
					numAvailableInvocations, amount, amountToAcquire);
			LicenseVolumeResponse response = this.requestAndCacheResponse(
					feature, licenseToken, amountToAcquire);

			long value = response.decrease(stillToAcquire);
			LOGGER.debug(
					"Decreased newly cached counter by [{}/{}]. Remaining count is [{}]",
					value, stillToAcquire, response.getHitCount());
			return new LicenseVolumeResponse(feature.getName(),
					licenseToken.getTokenName(), (value + numAvailableInvocations));
		}

		// Rounds up to the next multiple of the block size strictly above the amount. An amount of
		// 1 gives 100, 250 gives 300, and exactly 100 gives 200.
		long amountToAcquire = amount + acquireAmount - (amount % acquireAmount);
		LOGGER.debug("No cached counter available. Requesting new counter with [{}].",
				amountToAcquire);
		LicenseVolumeResponse response = this.requestAndCacheResponse(feature,
				licenseToken, amountToAcquire);
		long value = response.decrease(amount);
		LOGGER.debug(
				"Decreased newly cached counter by [{}/{}]. Remaining count is [{}]",
				value, amount, response.getHitCount());
		return new LicenseVolumeResponse(feature.getName(),
				licenseToken.getTokenName(), value);
	}

	/**
	 * The table entry is replaced only after the delegate returns; if the delegate throws, the
	 * earlier cached response stays.
	 */
	private LicenseVolumeResponse requestAndCacheResponse(Feature feature,
			LicenseToken licenseToken, long actualAmount) {
		LicenseVolumeResponse response = delegate.decreaseLicenseVolume(feature,
				licenseToken, actualAmount);
		lastResponseTable.put(licenseToken.getTokenName(), feature.getName(),
				response);
		return response;
	}

	/**
	 * Drops all cached volume, so the next decrease for any token and feature goes to the
	 * delegate.
	 */
	public synchronized void reset() {
		lastResponseTable.clear();
	}

	public void setDelegate(LicenseService delegate) {
		this.delegate = delegate;
	}

	public void setAcquireAmount(int acquireAmount) {
		this.acquireAmount = acquireAmount;
	}

}
