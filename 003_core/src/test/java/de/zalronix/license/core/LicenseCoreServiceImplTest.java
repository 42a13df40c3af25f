/*
 * Checks the vendor-side licence core end to end. The master licence is read back from its file
 * with the public key, and runtime licences issued for it are read back. An activation and
 * deactivation round trip runs through the fixture, which keeps the vendor's history of each
 * runtime licence, so a second activation of the same request is refused. Refusals are checked by
 * their response code, and the clock check is tested against the tracker data directory.
 */
package de.zalronix.license.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zalronix.license.core.io.ActivationFileCreater;
import de.zalronix.license.core.io.MasterLicenseReader;
import de.zalronix.license.core.io.RuntimeLicenseReader;
import de.zalronix.license.core.rsa.RSAPairManagement;
import de.zalronix.license.core.sectoken.SecurityTokenCreater;
import de.zalronix.license.core.time.TimeAccess;
import de.zalronix.licensing.api.ActivationResponseCodes;
import de.zalronix.licensing.api.LicenseHistoryStatus;
import de.zalronix.licensing.entities.MasterLicense;
import de.zalronix.licensing.entities.RuntimeLicense;
import de.zalronix.licensing.exception.ActivationDeactivationValidationException;

import java.io.File;
import java.io.FileInputStream;
import java.security.PublicKey;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class LicenseCoreServiceImplTest {

	private static LicenseTestFixture fixture;
	private static MasterLicense master;
	/**
	 * The master as the customer sees it, read from the licence file rather than taken from the
	 * issuing call.
	 */
	private static MasterLicense read;

	@BeforeAll
	static void start() throws Exception {
		fixture = new LicenseTestFixture();
		master = fixture.issueMaster();
		// the customer's view: the file MasterLicenseReader finds, read with the public key file
		PublicKey publicKey = RSAPairManagement.streamToPublicKey(new FileInputStream(fixture.publicKey));
		read = MasterLicenseReader.getMasterLicense(publicKey, MasterLicenseReader.find());
	}

	@AfterAll
	static void stop() {
		fixture.close();
	}

	private static long inDays(int days) {
		return System.currentTimeMillis() + days * LicenseTestFixture.DAY;
	}

	/** a customer's request file: master licence file, runtime licence, this machine's token */
	private static byte[] request(MasterLicense m, byte[] runtime, long used) throws Exception {
		// The request combines the master file, the runtime licence bytes, this machine's security
		// token and the volume already used.
		return ActivationFileCreater.createActivationFile(m.getRaw(), runtime, SecurityTokenCreater.createToken(), used);
	}

	private static void refused(ActivationResponseCodes code, Executable call) {
		// Compares the code of the thrown exception, so a refusal for a different reason fails the
		// test.
		assertEquals(code, assertThrows(ActivationDeactivationValidationException.class, call).getCode());
	}

	@Test
	void masterAndRuntimeLicenceReadBack() throws Exception {
		assertEquals(master.getUniqueserialid(), read.getUniqueserialid());
		assertEquals("Test Licensee", read.getLicensee());
		RuntimeLicense runtime = fixture.issueRuntime(master, 100, inDays(30), "GROUP_A");
		// A runtime licence that was never activated is read against the master loaded from file.
		RuntimeLicense rt = RuntimeLicenseReader.getDeactivatedRuntime(read, runtime.getRaw());
		assertEquals(runtime.getUniqueserialid(), rt.getUniqueserialid());
		assertEquals(master.getUniqueserialid(), rt.getMasterreference());
		assertEquals(100, rt.getVolume());
	}

	@Test
	void activationAndDeactivationRoundTrip() throws Exception {
		RuntimeLicense runtime = fixture.issueRuntime(master, 100, inDays(30), "GROUP_A");
		byte[] request = request(master, runtime.getRaw(), 0);
		byte[] activated = fixture.activate(master, request);
		RuntimeLicense rt = RuntimeLicenseReader.getActivatedRuntime(read, activated);
		assertEquals(runtime.getUniqueserialid(), rt.getUniqueserialid());
		assertTrue(rt.getActivated() > 0 && rt.getStatusValidTo() > System.currentTimeMillis());
		// the vendor's history knows it is activated
		refused(ActivationResponseCodes.RUNTIME_LICENSE_ALREADY_ACTIVATED, () -> fixture.activate(master, request));

		// The deactivation request is built from the activated answer and reports 7 as used.
		byte[] deactivated = fixture.deactivate(master, request(master, activated, 7));
		rt = RuntimeLicenseReader.getDeactivatedRuntime(read, deactivated);
		// After deactivation the activation time is 0 and a deactivation time is set.
		assertEquals(0, rt.getActivated());
		assertTrue(rt.getDeactivated() > 0);
	}

	@Test
	void refusals() throws Exception {
		// The master ended two days ago; its runtime licence is still valid for 30 days, but the
		// refusal is for the master.
		MasterLicense ended = fixture.master(inDays(-2));
		RuntimeLicense runtime = fixture.issueRuntime(ended, 100, inDays(30), "GROUP_A");
		refused(ActivationResponseCodes.MASTER_LICENSE_VALIDITY_ENDED,
				() -> fixture.activate(ended, request(ended, runtime.getRaw(), 0)));

		RuntimeLicense other = fixture.issueRuntime(fixture.master(inDays(30)), 100, inDays(30), "GROUP_A");
		byte[] request = request(master, fixture.issueRuntime(master, 100, inDays(30), "GROUP_A").getRaw(), 0);
		// Calls the core directly with a runtime licence of another master than the request's,
		// skipping the fixture's history.
		refused(ActivationResponseCodes.MATER_AND_RUNTIME_NOT_RELATED, () -> fixture.core.activateRuntimeLicense(master,
				other, new LicenseHistoryStatus(), fixture.core.unpackActivationFile(request)));
		// a runtime licence of another master does not even unpack
		assertThrows(Exception.class, () -> fixture.core.unpackActivationFile(request(master, other.getRaw(), 0)));
	}

	@Test
	void timeAccessRefusesClockGoneBack() {
		long now = System.currentTimeMillis();
		// The current time is accepted, a time one minute back is refused, and a time ahead is
		// accepted; the time kept for this check lives in time.trk of the tracker data directory.
		assertTrue(TimeAccess.checkTime(now));
		assertFalse(TimeAccess.checkTime(now - 60000));
		assertTrue(TimeAccess.checkTime(now + 1));
		assertTrue(new File(fixture.dataDir, "time.trk").exists());
	}
}
