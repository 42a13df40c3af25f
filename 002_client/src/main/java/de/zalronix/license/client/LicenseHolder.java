/*
 * Singleton that, when the class is initialized, loads the master license and every runtime
 * license from LicenseTrackerClient, then caches the runtime licenses in a map keyed by token
 * name. Methods without a token argument take the token name from the execution context entry
 * written by License.setSelectedToken, so they throw LicensingException until a token is selected.
 * Tracking, watermark, authentication and default-token calls go to the tracker captured at the
 * end of construction.
 */
package de.zalronix.license.client;

import de.zalronix.contex.execution.ExecutionContextHolder;
import de.zalronix.licensing.api.LicenseToken;
import de.zalronix.licensing.api.LicenseTrackerService;
import de.zalronix.licensing.entities.MasterLicense;
import de.zalronix.licensing.entities.RuntimeLicense;
import de.zalronix.licensing.exception.LicensingException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseHolder {

    private static final Logger logger = LoggerFactory.getLogger(LicenseHolder.class);

    /**
     * Created eagerly, so a missing tracker fails the first access to this class with the
     * LicensingException as the cause of the class-initialization error.
     */
    private static final LicenseHolder instance = new LicenseHolder();

    private MasterLicense masterLicense;

    /**
     * Keys are unordered, so getAvailableTokens and token() do not follow the tracker's order; a
     * repeated token name keeps the last loaded license.
     */
    private Map<String, RuntimeLicense> runtimeLicenses = new HashMap<>();

    private LicenseTrackerService tracker = null;

    public static LicenseHolder getInstance() {
        return instance;
    }

    private LicenseHolder() {
        LicenseTrackerService licenseTracker = null;
        try {
            licenseTracker = LicenseTrackerClient.getClient();
        } catch (Exception e) {
            throw new LicensingException("License Tracker not found!", e);
        }

        MasterLicense license = licenseTracker.getMasterLicense();
        setMasterLicense(license);
        // Each token's runtime license is fetched with a separate tracker call.
        List<String> tokens = licenseTracker.getAvailableToken();
        for (String token : tokens) {
            logger.info("Found license token '{}'", token);
            RuntimeLicense runtime = licenseTracker.getRuntimeLicense(token);
            add(token, runtime);
        }

        // The tracker is stored only after master and runtime licenses loaded without error.
        setTracker(licenseTracker);
    }

    public MasterLicense getMasterLicense() {
        return masterLicense;
    }

    /**
     * Accepts a master license only once; a second call throws IllegalStateException. Licensee,
     * creating domain and additional text are printed to standard output before the field is set.
     */
    public void setMasterLicense(MasterLicense masterLicense) {

        if (this.masterLicense != null) {
            throw new IllegalStateException("License already set!");
        }

        if (masterLicense == null) {
            logger.error("Invalid License! Exit ...");
            System.exit(1337);
        }

        System.out.println();
        System.out.println("Licensed to: " + masterLicense.getLicensee());
        System.out.println("Licensed by: " + masterLicense.getCreatingdomain());
        System.out.println(masterLicense.getAdditional());
        System.out.println();

        this.masterLicense = masterLicense;
    }

    /**
     * Replaces the whole map with the caller's instance, so later add calls write into that map.
     */
    public void setRuntimeLicenses(Map<String, RuntimeLicense> runtimeLicenses) {
        this.runtimeLicenses = runtimeLicenses;
    }

    public void add(String token, RuntimeLicense license) {
        runtimeLicenses.put(token, license);
    }

    public RuntimeLicense getRuntime(String token) {
        return runtimeLicenses.get(token);
    }

    public Iterable<String> token() {
        return runtimeLicenses.keySet();
    }

    public Collection<String> getAvailableFunctionGroups() throws LicensingException {
        RuntimeLicense runtimeLicense = runtimeLicenses.get(getSelectedToken());
        return Collections.unmodifiableCollection(runtimeLicense.getFunctiongroups());
    }

    public boolean hasFunctionGroup(String group) throws LicensingException {
        return hasFunctionGroup(getSelectedToken(), group);
    }

    /**
     * Unknown tokens yield false. Matching is exact and case-sensitive: groups ["OCR","PDF"] give
     * true for "OCR" and false for "ocr".
     */
    public boolean hasFunctionGroup(String licensetoken, String group) {

        RuntimeLicense runtimeLicense = runtimeLicenses.get(licensetoken);

        if (runtimeLicense == null) {
            return false;
        }

        for (String functionGroup : runtimeLicense.getFunctiongroups()) {
            if (functionGroup.equals(group)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only tokens loaded into the map pass; any other token throws LicensingException.
     */
    public void checkAvailibilityOfToken(String token) {
        if (!runtimeLicenses.keySet().contains(token)) {
            throw new LicensingException("Invalid RuntimeLicense '" + token + "' specified!");
        }
    }

    /**
     * Returns a new list, so callers can modify it without touching the cached map.
     */
    public List<String> getAvailableTokens() {

        List<String> list = new ArrayList<String>();

        for (String t : runtimeLicenses.keySet()) {
            list.add(t);
        }

        return list;
    }

    /**
     * Only the first non-null tracker is kept; later calls are ignored.
     */
    public void setTracker(LicenseTrackerService tracker) {
        if (this.tracker == null) {
            this.tracker = tracker;
        }
    }

    public String trackEntities(String licensetoken, String uri, long documentcount, long pagecount) throws LicensingException {
        return tracker.trackEntities(licensetoken, uri, documentcount, pagecount);
    }

    public boolean checkWatermark(String uri, String mark) throws Exception {
        return tracker.checkWatermark(uri, mark);
    }

    public String getWatermark(String token, String uri) throws Exception {
        return tracker.getWatermark(token, uri);
    }
    /**
     * Uses the token selected in the execution context, so it throws LicensingException when none
     * is set.
     */
    public String getWatermark(String uri) throws Exception {
        return tracker.getWatermark(getSelectedToken(), uri);
    }

    /**
     * The context entry is expected to hold a LicenseToken, as written by
     * License.setSelectedToken, and only its token name is returned.
     */
    public String getSelectedToken() throws LicensingException {
        Serializable token = ExecutionContextHolder.get().get("de.zalronix.license.token");
        if (token == null) {
            throw new LicensingException("No RuntimeLicense found in ExecutionContext!");
        }
        return ((LicenseToken)token).getTokenName();
    }

    public LicenseToken authenticateLicenseToken(LicenseToken licenseToken){
        return tracker.authenticate(licenseToken);
    }

    public String getDefaultToken() {
        return tracker.getDefaultToken();
    }
}
