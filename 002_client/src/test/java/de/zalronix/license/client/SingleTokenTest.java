/*
 * Starts the core services once for the class with one token granting archive and export. It then
 * checks token selection, function groups, entity counting, watermarks and LicenseUtil charging
 * against the running tracker. Each test reads the count before acting, so the tests hold in any
 * order.
 */
package de.zalronix.license.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zalronix.licensing.api.Feature;
import de.zalronix.licensing.api.LicenseToken;
import de.zalronix.licensing.api.LicenseTrackerService;
import de.zalronix.licensing.exception.LicensingException;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SingleTokenTest extends TrackerTestBase {

    @BeforeAll
    static void licences() throws Exception {
        start();
        activate("single", "archive", "export");
    }

    @Test
    void singleTokenPickedTrackedAndWatermarked() throws Exception {
        LicenseHolder holder = LicenseHolder.getInstance();
        // a given token is used as is, not replaced by the single one
        assertThrows(LicensingException.class, () -> License.initialize("unknown"));
        License.initialize();
        assertEquals("single", holder.getSelectedToken());
        // The test expects the issued order: archive, then export.
        assertEquals(Arrays.asList("archive", "export"), new ArrayList<>(holder.getAvailableFunctionGroups()));
        assertTrue(holder.hasFunctionGroup("export"));

        long before = LicenseTrackerClient.getClient().getEntityCount("single");
        // One document with one page raises the token's count by one.
        holder.trackEntities("single", "doc://1", 1, 1);
        assertEquals(before + 1, LicenseTrackerClient.getClient().getEntityCount("single"));
        String watermark = holder.getWatermark("doc://1");
        assertTrue(holder.checkWatermark("doc://1", watermark));
        // The test expects the token back from the watermark, and _former_ for a string without an
        // underscore.
        assertEquals("single", Watermark.getTokenFormWhitekey(watermark));
        assertEquals("_former_", Watermark.getTokenFormWhitekey("nounderscore"));
    }

    @Test
    void licenseUtilChargesOnlyAfterNormalReturn() throws Exception {
        LicenseTrackerService tracker = LicenseTrackerClient.getClient();
        LicenseToken token = new LicenseToken("single");
        long before = tracker.getEntityCount("single");
        LicenseUtil util = new LicenseUtil(new Feature("archive", true));
        // A normal return charges the archive feature once.
        assertEquals("done", util.invokeWithLicenseCheck(token, () -> "done"));
        assertEquals(before + 1, tracker.getEntityCount("single"));

        // A body that throws passes its exception through; the final count check shows it was not
        // charged.
        assertThrows(IllegalStateException.class, () -> util.invokeWithLicenseCheck(token, () -> {
            throw new IllegalStateException();
        }));
        boolean[] ran = { false };
        // billing is not granted, so the check throws before the body runs and ran stays false.
        assertThrows(LicensingException.class,
                () -> new LicenseUtil(new Feature("billing", true)).invokeWithLicenseCheck(token, () -> ran[0] = true));
        assertEquals(false, ran[0]);
        assertEquals(before + 1, tracker.getEntityCount("single"));
    }
}
