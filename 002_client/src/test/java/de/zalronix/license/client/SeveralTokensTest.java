/*
 * With two activated tokens and no default, initializing without a name fails, a given name is
 * selected and an unknown one is refused. After one license is made default and the tracker
 * reloaded, an empty name selects the default.
 */
package de.zalronix.license.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.zalronix.licensing.api.LicenseInformations;
import de.zalronix.licensing.exception.LicensingException;
import de.zalronix.licensing.exception.NonUniqueLicenseTokenException;

import org.junit.jupiter.api.Test;

class SeveralTokensTest extends TrackerTestBase {

    @Test
    void givenOrDefaultTokenPicked() throws Exception {
        start();
        LicenseInformations first = activate("first", "archive");
        activate("second", "export");
        LicenseHolder holder = LicenseHolder.getInstance();

        assertThrows(NonUniqueLicenseTokenException.class, () -> License.initialize(null));
        License.initialize("second");
        assertEquals("second", holder.getSelectedToken());
        assertThrows(LicensingException.class, () -> License.setSelectedToken("unknown"));

        manager.setAsDefault(first);
        // Reloads so the tracker sees the new default flag before initializing again.
        LicenseTrackerClient.getClient().reload();
        License.initialize("");
        assertEquals("first", holder.getSelectedToken());
    }
}
