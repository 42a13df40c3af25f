/*
 * Checks the API rules by example: grants match feature names exactly, equal grants collapse in a
 * set, a volume decrease takes at most what is held, and LicenseHistoryStatus returns the expected
 * refusal codes.
 */
package de.zalronix.licensing.api;

import static de.zalronix.licensing.api.ActivationResponseCodes.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class LicenseApiRulesTest {

	@Test
	void grantCoversOnlyTheFeatureOfItsFunctionGroup() {
		GrantedFeature ocr = GrantedFeature.from("OCR");
		assertTrue(ocr.grantsFeature(new Feature("OCR", true)));
		// Matching is case-sensitive and exact, so "ocr" and "OCR-Pro" are not granted.
		assertFalse(ocr.grantsFeature(new Feature("ocr", true)));
		assertFalse(ocr.grantsFeature(new Feature("OCR-Pro", false)));
		assertFalse(ocr.grantsFeature(null));

		Set<GrantedFeature> granted = new HashSet<>();
		granted.add(ocr);
		granted.add(GrantedFeature.from("OCR"));
		// Equal names give equal hash codes, so the set keeps one entry.
		assertEquals(1, granted.size());

		assertTrue(new LicenseToken().isDefaultToken());
		assertFalse(new LicenseToken("t1").isAuthenticated());
		assertTrue(new LicenseToken("t1", granted).isAuthenticated());
	}

	@Test
	void decreaseTakesAtMostWhatIsHeld() {
		LicenseVolumeResponse response = new LicenseVolumeResponse("OCR", "t1", 5);
		// Holding 5: taking 3 leaves 2, taking 2 leaves 0, and asking 4 more takes 0.
		assertEquals(3, response.decrease(3));
		assertEquals(2, response.getHitCount());
		assertEquals(2, response.decrease(2));
		assertEquals(0, response.getHitCount());
		assertEquals(0, response.decrease(4));
		assertEquals(0, response.getHitCount());

		response = new LicenseVolumeResponse("OCR", "t1", 2);
		// Asking 10 from 2 is capped at what is held.
		assertEquals(2, response.decrease(10));
		assertEquals(0, response.getHitCount());
	}

	@Test
	void historyStatusCodes() {
		assertNull(new LicenseHistoryStatus().validateActivation(0));
		assertEquals(RUNTIME_LICENSE_NOT_ACTIVATED, new LicenseHistoryStatus().validateDeactivation(0, "sec"));
		// deactivated before with 10 used
		assertEquals(VOLUME_USED_DECREASED, new LicenseHistoryStatus(null, 10).validateActivation(9));
		// Equal volume passes; only a lower one is refused.
		assertNull(new LicenseHistoryStatus(null, 10).validateActivation(10));

		LicenseHistoryStatus active = new LicenseHistoryStatus("sec", 10);
		// A set token refuses activation before the volume is compared, so 20 used still fails.
		assertEquals(RUNTIME_LICENSE_ALREADY_ACTIVATED, active.validateActivation(20));
		assertEquals(SECURITY_TOKEN_MISMATCH, active.validateDeactivation(20, "other"));
		assertEquals(VOLUME_USED_DECREASED, active.validateDeactivation(9, "sec"));
		// Same token and 11 above the recorded 10 passes all checks.
		assertNull(active.validateDeactivation(11, "sec"));
	}
}
