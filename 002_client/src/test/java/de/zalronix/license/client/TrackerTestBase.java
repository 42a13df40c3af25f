package de.zalronix.license.client;

import de.zalronix.license.core.LicenseTestFixture;
import de.zalronix.licensing.api.CustomerLicenseManagerService;
import de.zalronix.licensing.api.LicenseInformations;
import de.zalronix.licensing.entities.MasterLicense;
import de.zalronix.licensing.entities.RuntimeLicense;

import org.junit.jupiter.api.AfterAll;

/**
 * Starts the core services on a free port and activates runtime licences issued at test time in
 * the customer licence manager, before the tests first touch LicenseHolder.
 */
abstract class TrackerTestBase {

    static LicenseTestFixture fixture;

    static CustomerLicenseManagerService manager;

    static MasterLicense master;

    static void start() throws Exception {
        fixture = new LicenseTestFixture();
        master = fixture.issueMaster();
        manager = fixture.context.getBean("customerLicenseManagerService", CustomerLicenseManagerService.class);
    }

    /** issues, adds and activates a runtime licence under the given token */
    static LicenseInformations activate(String token, String... functiongroups) throws Exception {
        RuntimeLicense runtime = fixture.issueRuntime(master, 100, System.currentTimeMillis() + LicenseTestFixture.DAY,
                functiongroups);
        manager.addRuntimeLicense(token + ".rtl", runtime.getRaw());
        for (LicenseInformations li : manager.getLicenseInformations()) {
            if (li.getUniqueSerialID() == runtime.getUniqueserialid()) {
                manager.loadActivatedRuntime(token, fixture.activate(master, manager.createActivationData(li)));
                return li;
            }
        }
        throw new IllegalStateException("not added: " + token);
    }

    @AfterAll
    static void stop() {
        fixture.close();
    }
}
