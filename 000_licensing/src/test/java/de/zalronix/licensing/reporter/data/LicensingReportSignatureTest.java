/*
 * Builds a report from a master license and two runtime licenses, each wrapped in
 * LicenseInformations with a stub secondary record. It checks that the fresh report's signature
 * validates, and that removing one runtime entry afterwards makes validateSignatire return false.
 */
package de.zalronix.licensing.reporter.data;

import static org.junit.jupiter.api.Assertions.*;

import de.zalronix.licensing.api.LicenseInformations;
import de.zalronix.licensing.api.SecondaryLicenseInformations;
import de.zalronix.licensing.entities.MasterLicense;
import de.zalronix.licensing.entities.RuntimeLicense;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class LicensingReportSignatureTest {

	@Test
	void changedReportFailsSignatureCheck() {
		MasterLicense master = new MasterLicense();
		master.setUniqueserialid(1L);
		master.setLicensee("ACME");
		List<LicenseInformations> list = new ArrayList<>();
		for (long id = 1; id <= 2; id++) {
			RuntimeLicense rt = new RuntimeLicense();
			rt.setUniqueserialid(id);
			rt.setVolume(100);
			rt.setFunctiongroups(Arrays.asList("OCR", "Archive"));
			list.add(new LicenseInformations(rt, new Db("t" + id)));
		}
		// The function groups read back joined with a comma and a space, in list order.
		assertEquals("OCR, Archive", list.get(0).getFunctiongroupList());

		LicensingReport report = LicensingReport.newInstance(master, null, null, list);
		assertEquals(2, report.getLiceseReports().size());
		assertTrue(LicensingReportSignature.validateSignatire(report));

		// Changes the report after it was created; the signature check must now fail.
		report.getLiceseReports().remove(1);
		assertFalse(LicensingReportSignature.validateSignatire(report));
	}

	/**
	 * Fixed secondary data: token t1 or t2, file name token plus .rtl, activated, not default,
	 * disabled 0.
	 */
	private static final class Db implements SecondaryLicenseInformations {
		private final String token;

		Db(String token) {
			this.token = token;
		}

		public String getToken() {
			return token;
		}

		public String getFilename() {
			return token + ".rtl";
		}

		public boolean isDefaultlicense() {
			return false;
		}

		public boolean isActivated() {
			return true;
		}

		public Integer getDisabled() {
			return 0;
		}
	}
}
