/*
 * Static pass-throughs that let the Swing screens reach the license manager and license tracker
 * services. Each method forwards its arguments to one service call, returns that call's result
 * unchanged and lets any exception propagate to the caller. Only completeDeactivationRequest has
 * logic of its own: it marks the license locally with disabled value 3 and then reloads the
 * tracker. RuntimeTableModel treats that value as final and no longer lets the user toggle that
 * row's local-disable checkbox.
 */
package de.zalronix.license.ui;

import de.zalronix.licensing.api.CustomerLicenseManagerService;
import de.zalronix.licensing.api.LicenseInformations;
import de.zalronix.licensing.api.LicenseTrackerService;
import de.zalronix.licensing.entities.MasterLicense;

import java.util.List;

public final class CustomerLicenseManagerUI {

    public final static void addRuntimeLicenseServiceAction(final String filename, final byte[] data, final CustomerLicenseManagerService service) throws Exception {
        service.addRuntimeLicense(filename, data);
    }
    
    public final static byte[] createActivationDataForActivationRequest(
        final LicenseInformations li, final CustomerLicenseManagerService service) throws Exception {
        return service.createActivationData(li);
    }

    public final static void loadActivatedRuntimeLicense(final String token, final byte[] data, final CustomerLicenseManagerService service) throws Exception {
        service.loadActivatedRuntime(token, data);
    }

    public final static void activateRuntimeServiceAction(
        final LicenseInformations li, final CustomerLicenseManagerService service) throws Exception {
        service.activate(li);
    }
    
    public final static byte[] createDeactivationDataForDeactivationRequest(
        final LicenseInformations li, final CustomerLicenseManagerService service) throws Exception {
        return service.createDeactivationData(li);
    }

    public final static void completeDeactivationRequest(
        final LicenseInformations li, final LicenseTrackerService service) throws Exception {
        // Value 3 is distinct from the 0/1 toggle that RuntimeTableModel.setValueAt writes, and
        // the table model refuses to edit a row carrying it. The flag is set on the passed object
        // before the reload, and no license manager service call is made here.
        li.setDisabled(3);
        service.reload();
    }

    public final static void loadDeactivatedRuntimeLicense(final byte[] data, final CustomerLicenseManagerService service) throws Exception {
        service.loadDeactivatedRuntime(data);
    }
    
    public final static MasterLicense getMasterLicense(final CustomerLicenseManagerService service) throws Exception {
        return service.getMasterLicense();
    }

    public static final void reloadLicenseTracker(final LicenseTrackerService service) {
        service.reload();
    }
    
    /**
     * Unlike its siblings, this method declares no checked exception, so callers need no try block
     * for the toggle.
     */
    public final static void changeDeactiveFlagServiceAction(
        final LicenseInformations li, final CustomerLicenseManagerService service) {
        service.changeDeactiveFlag(li);
    }

    public final static void setAsDefaultServiceAction(
        final LicenseInformations li, final CustomerLicenseManagerService service) throws Exception {
        service.setAsDefault(li);
    }
   
    public final static List<LicenseInformations> getLicenseInformations(
        final CustomerLicenseManagerService service) throws Exception {
        return service.getLicenseInformations();
    }

}
