/*
 * Implements LicenseTrackerService by forwarding every call to a delegate obtained from
 * ContexServiceLocator when the single instance is built. LicenseHolder and LicenseUtil obtain
 * this instance through getClient. Each method reads the delegate through getDelegate, so a call
 * to setDelegate redirects all later calls from every holder of the instance.
 */
package de.zalronix.license.client;

import de.zalronix.contex.service.ContexServiceLocator;
import de.zalronix.licensing.api.Feature;
import de.zalronix.licensing.api.LicenseToken;
import de.zalronix.licensing.api.LicenseTrackerService;
import de.zalronix.licensing.api.LicenseVolumeResponse;
import de.zalronix.licensing.entities.MasterLicense;
import de.zalronix.licensing.entities.RuntimeLicense;
import de.zalronix.licensing.exception.LicensingException;

import java.util.List;

public class LicenseTrackerClient implements LicenseTrackerService {

    /**
     * Created lazily on the first getClient call and kept for the life of the class.
     */
    private static LicenseTrackerClient instance;

    private LicenseTrackerService delegate;

    /**
     * Synchronized so that concurrent first calls build only one instance and perform only one
     * service lookup.
     */
    public static synchronized LicenseTrackerService getClient() {

        if (instance == null) {
            instance = new LicenseTrackerClient();
        }

        return instance;
    }

    private LicenseTrackerClient() {
        super();

        // The lookup happens once here; later calls do not consult the locator again.
        delegate = ContexServiceLocator.getInstance().getService(LicenseTrackerService.class);
    }

    @Override
    public void reload() {
        getDelegate().reload();
    }

    @Override
    public void persist() throws Exception {
        getDelegate().persist();
    }

    @Override
    public String trackEntities(String licensetoken, String uri, long documents, long pages) throws LicensingException {
        return getDelegate().trackEntities(licensetoken, uri, documents, pages);
    }

    @Override
    public List<String> getAvailableToken() {
        return getDelegate().getAvailableToken();
    }

    @Override
    public RuntimeLicense getRuntimeLicense(String tokenName) {
        return getDelegate().getRuntimeLicense(tokenName);
    }

    @Override
    public MasterLicense getMasterLicense() {
        return getDelegate().getMasterLicense();
    }

    @Override
    public boolean checkWatermark(String uri, String mark) throws Exception {
        return getDelegate().checkWatermark(uri, mark);
    }

    @Override
    public long getEntityCount(String licensetoken) {
        return getDelegate().getEntityCount(licensetoken);
    }

    @Override
    public String getWatermark(String token, String uri) throws Exception {
        return getDelegate().getWatermark(token, uri);
    }

    @Override
    public String getDefaultToken() {
        return getDelegate().getDefaultToken();
    }

    public LicenseTrackerService getDelegate() {
        return delegate;
    }

    /**
     * Swaps the target for all subsequent forwarded calls, including those made through
     * LicenseHolder's cached reference to this instance.
     */
    public void setDelegate(LicenseTrackerService delegate) {
        this.delegate = delegate;
    }

    @Override
    public LicenseToken authenticate(LicenseToken token) {
        return getDelegate().authenticate(token);
    }

    @Override
    public LicenseToken checkFeature(Feature feature, LicenseToken licenseToken) {
        return getDelegate().checkFeature(feature, licenseToken);
    }

    /**
     * Forwards the single-feature decrease; the amount is left to the delegate.
     */
    @Override
    public LicenseVolumeResponse decreaseLicenseVolume(Feature feature, LicenseToken licenseToken) {
        return getDelegate().decreaseLicenseVolume(feature, licenseToken);
    }

    /**
     * Same as the two-argument variant, with an explicit amount passed through unchanged.
     */
    @Override
    public LicenseVolumeResponse decreaseLicenseVolume(Feature feature, LicenseToken licenseToken, long amount) {
        return getDelegate().decreaseLicenseVolume(feature, licenseToken, amount);
    }
}
