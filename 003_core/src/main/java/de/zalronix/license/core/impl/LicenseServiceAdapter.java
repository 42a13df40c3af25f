/*
 * Implements both the license service and the tracker interface on top of an injected
 * LicenseTrackerService. authenticate resolves a token's name, or the tracker's default token, to
 * a RuntimeLicense and turns its function groups into granted features. checkFeature authenticates
 * the token when needed and then requires one granted feature to cover the requested one.
 * decreaseLicenseVolume caps the amount at the remaining volume and records it through the
 * tracker, and the other methods pass calls straight to the tracker, so setLicenseTracker must be
 * called before any of them.
 */
package de.zalronix.license.core.impl;

import de.zalronix.licensing.api.Feature;
import de.zalronix.licensing.api.GrantedFeature;
import de.zalronix.licensing.api.LicenseService;
import de.zalronix.licensing.api.LicenseToken;
import de.zalronix.licensing.api.LicenseTrackerService;
import de.zalronix.licensing.api.LicenseVolumeResponse;
import de.zalronix.licensing.entities.MasterLicense;
import de.zalronix.licensing.entities.RuntimeLicense;
import de.zalronix.licensing.exception.LicensingException;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseServiceAdapter implements LicenseService, LicenseTrackerService
{
    private static final Logger LOGGER = LoggerFactory.getLogger(LicenseServiceAdapter.class);

    /**
     * Set only by setLicenseTracker and read by every service method.
     */
    private LicenseTrackerService licenseTracker;

    /**
     * 
     * {@inheritDoc}
     * 
     */
    public LicenseToken authenticate(LicenseToken licenseToken)
    {
        // A token that is already authenticated is returned unchanged, without asking the tracker
        // again.
        if (licenseToken.isAuthenticated())
        {
            return licenseToken;
        }

        boolean defaultToken = licenseToken.isDefaultToken();

        // For a default token the tracker's configured default name is looked up instead, and that
        // name also becomes the name of the returned token.
        String tokenName = defaultToken ? licenseTracker.getDefaultToken() : licenseToken.getTokenName();

        RuntimeLicense runtimeLicense = licenseTracker.getRuntimeLicense(tokenName);
        if (runtimeLicense == null)
        {
            throw new LicensingException("LicenseToken [" + licenseToken + "] is invalid!");
        }

        // Each function group of the runtime license becomes a GrantedFeature in a new token; the
        // caller's token object is left as it was.
        Set<GrantedFeature> grantedFeatures = new HashSet<GrantedFeature>();
        List<String> functiongroups = runtimeLicense.getFunctiongroups();
        for (String functionGroup : functiongroups)
        {
            grantedFeatures.add(GrantedFeature.from(functionGroup));
        }

        return new LicenseToken(tokenName, grantedFeatures);
    }

    /**
     * 
     * {@inheritDoc}
     * 
     */
    public LicenseToken checkFeature(Feature feature, LicenseToken aLicenseToken)
    {
        LOGGER.trace("checkFeature() called for feature [{}] with token [{}]", feature, aLicenseToken);

        // A null token is replaced by a fresh LicenseToken, so callers may pass null and still get
        // authenticate's handling.
        LicenseToken licenseToken = aLicenseToken == null ? new LicenseToken() : aLicenseToken;
        if (licenseToken.isAuthenticated())
        {
            return checkAuthenticatedToken(feature, licenseToken);
        }
        else
        {
            LicenseToken authenticatedLicenseToken = authenticate(licenseToken);
            return checkAuthenticatedToken(feature, authenticatedLicenseToken);
        }
    }

    /**
     * Returns the token at the first granted feature that covers the requested feature. An empty
     * grant set, or one with no match, throws a LicensingException that names the feature and the
     * token.
     */
    private LicenseToken checkAuthenticatedToken(Feature feature, LicenseToken licenseToken)
    {
        Set<GrantedFeature> grantedFeatures = licenseToken.getGrantedFeatures();
        for (GrantedFeature grantedFeature : grantedFeatures)
        {
            if (grantedFeature.grantsFeature(feature))
            {
                return licenseToken;
            }
        }

        throw new LicensingException("Feature [" + feature.getName() + "] is not available for token ["
                                     + licenseToken.getTokenName() + "]");
    }

    /**
     * 
     * {@inheritDoc}
     * 
     */
    public LicenseVolumeResponse decreaseLicenseVolume(Feature feature, LicenseToken licenseToken)
    {
        // default = 1 Entity/Document
        return decreaseLicenseVolume(feature, licenseToken, 1L);
    }

    /**
     * 
     * {@inheritDoc}
     * 
     */
    public synchronized LicenseVolumeResponse decreaseLicenseVolume(Feature feature, LicenseToken licenseToken,
            long amount)
    {
        LOGGER.trace("decreaseLicenseVolume() called for feature [{}] with token [{}]", feature, licenseToken);

        // Runs under this adapter's lock, so concurrent calls through the same instance cannot
        // interleave between reading the used volume and recording the new amount.
        String featureName = feature.getName();
        String tokenName = licenseToken.getTokenName();
        RuntimeLicense runtimeLicense = licenseTracker.getRuntimeLicense(tokenName);
        long maxVolume = runtimeLicense.getVolume();
        long usedVolume = runtimeLicense.getVolumeUsed();
        long remaining = maxVolume - usedVolume;
        // Caps the request at what remains. For example, volume 100 with 95 used and amount 10
        // gives 5.
        long actualAmount = Math.min(remaining, amount);

        // The capped amount is passed as both the document and the page count, and the response
        // reports the capped amount, not the requested one.
        licenseTracker.trackEntities(tokenName, featureName, actualAmount, actualAmount);

        return new LicenseVolumeResponse(featureName, tokenName, actualAmount);

    }

    /**
     * 
     * {@inheritDoc}
     * 
     */
    @Override
    public void persist() throws Exception
    {
        licenseTracker.persist();
    }

    /**
     * 
     * {@inheritDoc}
     * 
     */
    @Override
    public String trackEntities(String licensetoken, String uri, long documents, long pages) throws LicensingException
    {
        return licenseTracker.trackEntities(licensetoken, uri, documents, pages);
    }

    /**
     * 
     * {@inheritDoc}
     * 
     */
    @Override
    public List<String> getAvailableToken()
    {
        return licenseTracker.getAvailableToken();
    }

    /**
     * 
     * {@inheritDoc}
     * 
     */
    @Override
    public RuntimeLicense getRuntimeLicense(String tokenName)
    {
        return licenseTracker.getRuntimeLicense(tokenName);
    }

    /**
     * 
     * {@inheritDoc}
     * 
     */
    @Override
    public MasterLicense getMasterLicense()
    {
        return licenseTracker.getMasterLicense();
    }

    /**
     * 
     * {@inheritDoc}
     * 
     */
    @Override
    public boolean checkWatermark(String uri, String mark) throws Exception
    {
        return licenseTracker.checkWatermark(uri, mark);
    }

    /**
     * 
     * {@inheritDoc}
     * 
     */
    @Override
    public long getEntityCount(String licensetoken)
    {
        return licenseTracker.getEntityCount(licensetoken);
    }

    /**
     * 
     * {@inheritDoc}
     * 
     */
    @Override
    public String getWatermark(String token, String uri) throws Exception
    {
        return licenseTracker.getWatermark(token, uri);
    }

    /**
     * 
     * {@inheritDoc}
     * 
     */
    @Override
    public String getDefaultToken()
    {
        return licenseTracker.getDefaultToken();
    }

    public void setLicenseTracker(LicenseTrackerService licenseTracker)
    {
        this.licenseTracker = licenseTracker;
    }

    @Override
    public void reload()
    {
        licenseTracker.reload();
    }
}
