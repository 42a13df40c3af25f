/*
 * Runs the customer side of the licensing context against one vendor master licence and a local
 * SMTP server, with every test reaching the licence manager and tracker as remote services. The
 * usual path adds a runtime licence file, turns it into an activation request, lets the fixture
 * answer as the vendor, loads that answer under a token name, and calls tracker reload so the
 * tracker sees the change. Tracking returns a watermark whose part after the first underscore is
 * the Base64 token name. Usage alarms go out as mails that the tests poll for.
 */
package de.zalronix.license.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import de.zalronix.contex.service.ContexServiceLocator;
import de.zalronix.license.core.email.EmailManager;
import de.zalronix.licensing.api.CustomerLicenseManagerService;
import de.zalronix.licensing.api.Feature;
import de.zalronix.licensing.api.LicenseInformations;
import de.zalronix.licensing.api.LicenseToken;
import de.zalronix.licensing.api.LicenseTrackerService;
import de.zalronix.licensing.entities.MasterLicense;
import de.zalronix.licensing.entities.RuntimeLicense;
import de.zalronix.licensing.exception.LicensingException;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;

import org.apache.commons.codec.binary.Base64;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** the customer's licence manager and tracker in the context as the start builds it */
class CustomerLicenseTest {

	/**
	 * All tests of the class share these; each test issues its own runtime licences under its own
	 * token names.
	 */
	private static LicenseTestFixture fixture;
	private static MasterLicense master;
	private static GreenMail mail;
	private static CustomerLicenseManagerService customer;
	private static LicenseTrackerService tracker;

	@BeforeAll
	static void start() throws Exception {
		fixture = new LicenseTestFixture();
		master = fixture.issueMaster();
		int port;
		// Binding port 0 makes the system pick a free port, and closing the socket frees it for
		// GreenMail; the same number goes into the SMTP part of the alarm configuration below.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		mail = new GreenMail(new ServerSetup(port, "localhost", ServerSetup.PROTOCOL_SMTP));
		mail.start();
		// the usage alarm is read when the tracker starts, at its first call
		Files.write(new File(fixture.confDir, "license-usage-emails.xml").toPath(), ("<License-Usage-EMails>"
				+ "<enabled>true</enabled><maxUsageAlarm>50</maxUsageAlarm>"
				+ "<maxUsageAlarmRepeatMilliseconds>60000</maxUsageAlarmRepeatMilliseconds>"
				+ "<Usage-Alarm-EMail><to>admin@localhost</to><from>tracker@localhost</from>"
				+ "<subject>Usage alarm</subject><body>_token_ used _usage_ of _limit_</body></Usage-Alarm-EMail>"
				+ "<smtp><smtpServer>localhost</smtpServer><smtpServerPort>" + port + "</smtpServerPort>"
				+ "<smtpConnectiontimeout>5000</smtpConnectiontimeout><smtpTimeout>5000</smtpTimeout></smtp>"
				+ "</License-Usage-EMails>").getBytes());
		// both customer services over RMI, as the UI and the client reach them
		customer = ContexServiceLocator.getInstance().getService(CustomerLicenseManagerService.class);
		tracker = ContexServiceLocator.getInstance().getService(LicenseTrackerService.class);
	}

	@AfterAll
	static void stop() {
		mail.stop();
		fixture.close();
	}

	private static RuntimeLicense runtime(long volume, long timelimit) throws Exception {
		return fixture.issueRuntime(master, volume, timelimit, "ocr", "export");
	}

	private static long inDays(int days) {
		// DAY is a long, so the product is computed in long: inDays(30) adds 2,592,000,000 ms,
		// which is more than an int can hold.
		return System.currentTimeMillis() + days * LicenseTestFixture.DAY;
	}

	private static String tokenOf(String mark) {
		// Takes everything after the first underscore and Base64-decodes it; for a mark from
		// trackEntities("tokA", ...) this gives "tokA", as the test below asserts.
		return new String(Base64.decodeBase64(mark.substring(mark.indexOf('_') + 1)));
	}

	@Test
	void activateTrackReloadAndWatermark() throws Exception {
		RuntimeLicense rt = runtime(100, inDays(30));
		customer.addRuntimeLicense("a.lic", rt.getRaw());
		LicenseInformations li = fixture.info(rt);
		assertFalse(li.isActivated());
		assertEquals(100, li.getVolume());
		// The same licence content is refused under a different file name.
		assertThrows(LicensingException.class, () -> customer.addRuntimeLicense("again.lic", rt.getRaw()));

		// The activation data comes from the customer's row, the fixture answers as the vendor,
		// and the answer is loaded under the token name the tracker will use.
		customer.loadActivatedRuntime("tokA", fixture.activate(master, customer.createActivationData(li)));
		li = fixture.info(rt);
		assertTrue(li.isActivated());
		assertEquals("tokA", li.getToken());
		// Without a reload the tracker would not list the newly activated token.
		tracker.reload();
		assertTrue(tracker.getAvailableToken().contains("tokA"));
		assertEquals(master.getUniqueserialid(), tracker.getMasterLicense().getUniqueserialid());

		String mark = tracker.trackEntities("tokA", "doc://1", 7, 7);
		assertEquals("tokA", tokenOf(mark));
		assertEquals(mark, tracker.getWatermark("tokA", "doc://1"));
		assertTrue(tracker.checkWatermark("doc://1", mark));
		assertFalse(tracker.checkWatermark("doc://2", mark));
		// Replacing the first two characters of the mark must make the check fail.
		assertFalse(tracker.checkWatermark("doc://1", "0f" + mark.substring(2)));
		// Keeps the prefix up to the underscore but names a token that is not known, which must
		// also fail.
		assertFalse(tracker.checkWatermark("doc://1", mark.substring(0, mark.indexOf('_') + 1)
				+ Base64.encodeBase64String("unknown".getBytes())));

		// the LicenseService: granted function groups, denied features, counted volume
		LicenseToken token = tracker.authenticate(new LicenseToken("tokA"));
		assertEquals("tokA", tracker.checkFeature(new Feature("ocr", true), token).getTokenName());
		assertThrows(LicensingException.class, () -> tracker.checkFeature(new Feature("fax", false), token));
		// The hit count returned equals the amount taken, 3.
		assertEquals(3, tracker.decreaseLicenseVolume(new Feature("ocr", true), token, 3).getHitCount());

		tracker.reload();
		// After a reload the persisted count is 7 + 3 = 10, and the customer's row reports the
		// same used volume.
		assertEquals(10, tracker.getEntityCount("tokA"));
		assertEquals(10, fixture.info(rt).getUsed());
	}

	@Test
	void defaultFallbackRefusalsAndDisable() throws Exception {
		RuntimeLicense small = runtime(5, inDays(30));
		RuntimeLicense big = runtime(1000, inDays(30));
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		// the vendor still activates it today, the tracker refuses it
		RuntimeLicense expired = runtime(100, today.getTimeInMillis());
		fixture.addAndActivate(master, small, "small");
		LicenseInformations bigInfo = fixture.addAndActivate(master, big, "big");
		fixture.addAndActivate(master, expired, "expired");

		// Volume 5 with 5 tracked, so "small" is full from here on.
		tracker.trackEntities("small", "doc://s", 5, 5);
		assertThrows(LicensingException.class, () -> tracker.trackEntities("expired", "doc://e", 1, 1));
		// out of volume and no default yet
		assertThrows(LicensingException.class, () -> tracker.trackEntities("small", "doc://s", 1, 1));

		// Setting a default is what makes the next tracking succeed where the one above was
		// refused.
		customer.setAsDefault(bigInfo);
		assertTrue(fixture.info(big).isDefaultlicense());
		tracker.reload();
		assertEquals("big", tracker.getDefaultToken());
		// A token with no name authenticates as the default licence.
		assertEquals("big", tracker.authenticate(new LicenseToken()).getTokenName());
		long before = tracker.getEntityCount("big");
		// Overflow from the full "small" is charged to "big", yet the watermark still names
		// "small"; an unknown token is marked as "big". That adds 1 + 2 to big's count, and small
		// stays at 5.
		assertEquals("small", tokenOf(tracker.trackEntities("small", "doc://s", 1, 1)));
		assertEquals("big", tokenOf(tracker.trackEntities("nobody", "doc://n", 2, 2)));
		assertEquals(before + 3, tracker.getEntityCount("big"));
		assertEquals(5, tracker.getEntityCount("small"));

		// disabled locally: not tracked, no activation request; enabled again: tracked
		LicenseInformations li = fixture.info(small);
		// The value 1 marks a local disable; the same object is switched back to 0 further down.
		li.setDisabled(1);
		customer.changeDeactiveFlag(li);
		tracker.reload();
		assertFalse(tracker.getAvailableToken().contains("small"));
		LicenseInformations disabled = fixture.info(small);
		// A fresh row is read, because an activation request for a disabled licence must be
		// refused.
		assertThrows(Exception.class, () -> customer.createActivationData(disabled));
		li.setDisabled(0);
		customer.changeDeactiveFlag(li);
		tracker.reload();
		assertTrue(tracker.getAvailableToken().contains("small"));
	}

	@Test
	void deactivate() throws Exception {
		RuntimeLicense rt = runtime(100, inDays(30));
		LicenseInformations li = fixture.addAndActivate(master, rt, "tokD");
		byte[] request = customer.createDeactivationData(li);
		// Creating the request sets the row's disabled value to 3, and after a reload the tracker
		// no longer lists the token.
		assertEquals(3, fixture.info(rt).getDisabled());
		tracker.reload();
		assertFalse(tracker.getAvailableToken().contains("tokD"));

		// Loading the vendor's answer clears the activation and the disabled value and removes the
		// runtime licence from the tracker.
		customer.loadDeactivatedRuntime(fixture.deactivate(master, request));
		li = fixture.info(rt);
		assertFalse(li.isActivated());
		assertEquals(0, li.getDisabled());
		assertNull(tracker.getRuntimeLicense("tokD"));
	}

	@Test
	void usageAlarmMail() throws Exception {
		fixture.addAndActivate(master, runtime(10, inDays(30)), "tokM");
		// With a volume of 10 and an alarm level of 50 from the configuration written at start, 6
		// crosses the level. The mail template then yields "tokM used 6 of 10", and that mail
		// carries the figures of this call, not of the following one.
		tracker.trackEntities("tokM", "doc://m", 6, 6);
		tracker.trackEntities("tokM", "doc://m", 1, 1);
		// Mails arrive asynchronously, so the inbox is polled every 100 ms for up to 10 s.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			for (MimeMessage message : mail.getReceivedMessages()) {
				if (GreenMailUtil.getBody(message).contains("tokM used 6 of 10")) {
					assertEquals("Usage alarm", message.getSubject());
					return;
				}
			}
			Thread.sleep(100);
		}
		// Reached only when the deadline passes with no matching mail.
		throw new AssertionError("no usage alarm mail");
	}

	@Test
	void alarmsCloseTogetherMailTheirOwnFigures() throws Exception {
		for (int i = 0; i < 10; i++) {
			// Ten alarms in a row for tokC0 to tokC9 with usage 50 to 59 of 100.
			EmailManager.getInstance().countEvent(master, "tokC" + i, 100, 50 + i);
		}
		Set<String> alarms = new HashSet<>();
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end && alarms.size() < 10) {
			for (MimeMessage message : mail.getReceivedMessages()) {
				Matcher alarm = Pattern.compile("tokC(\\d) used 5(\\d) of 100").matcher(GreenMailUtil.getBody(message));
				// The token digit must equal the last digit of the usage, for example "tokC3 used
				// 53 of 100", so each mail has to carry its own event's figures and not those of a
				// neighbouring event.
				if (alarm.find() && alarm.group(1).equals(alarm.group(2))) {
					// The set counts distinct token digits, so duplicate mails do not raise the
					// count; the loop stops at ten or at the deadline.
					alarms.add(alarm.group(1));
				}
			}
			Thread.sleep(100);
		}
		assertEquals(10, alarms.size());
	}
}
