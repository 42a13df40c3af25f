/*
 * Runs Archive beans in Spring contexts built from two XML files, with the GrantingLicenseService
 * registered as licenseService, and reads the token written to the execution context. With the
 * first context, store is charged one unit only after it returns normally, and export is refused
 * before its body runs. The second context routes calls through a CachingLicenseServiceProxy that
 * buys one block of volume for several calls.
 */
package de.zalronix.license.annotations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zalronix.contex.execution.ExecutionContextHolder;
import de.zalronix.license.annotations.LicenseExample.Archive;
import de.zalronix.license.annotations.service.CachingLicenseServiceProxy;
import de.zalronix.licensing.api.LicenseToken;
import de.zalronix.licensing.exception.LicensingException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericXmlApplicationContext;

class LicenseAnnotationTest {

	private static final String TOKEN_KEY = "de.zalronix.license.token";

	/**
	 * JUnit creates a new test instance for each test method by default, so each test starts with
	 * volume 1000 and no decrease calls.
	 */
	private final GrantingLicenseService service = new GrantingLicenseService("archive");

	@BeforeEach
	void clearToken() {
		// Clears any token another test left under this key in the execution context.
		ExecutionContextHolder.get().set(TOKEN_KEY, null);
	}

	private GenericXmlApplicationContext context(String xml) {
		GenericXmlApplicationContext context = new GenericXmlApplicationContext();
		// Registered before load, so the XML can refer to the bean by that name.
		context.getBeanFactory().registerSingleton("licenseService", service);
		context.load(xml);
		context.refresh();
		return context;
	}

	@Test
	void grantedRunsAndCountsAfterNormalReturnDeniedStopsBeforeBody() {
		try (GenericXmlApplicationContext context = context("classpath:license-example.xml")) {
			Archive archive = context.getBean(Archive.class);
			assertEquals("stored a", archive.store("a"));
			assertEquals(999, service.volume);
			LicenseToken written = ExecutionContextHolder.get().get(TOKEN_KEY, LicenseToken.class);
			assertNotNull(written);
			assertSame(service.lastReturned, written);

			// A body that throws leaves the volume unchanged: usage is counted only on normal
			// return.
			assertThrows(IllegalArgumentException.class, () -> archive.store(null));
			assertEquals(999, service.volume);
			// the body of export throws IllegalStateException: a LicensingException means it never ran
			assertThrows(LicensingException.class, () -> archive.export("a"));
			assertEquals(999, service.volume);
			assertEquals(1, service.decreaseCalls);
		}
	}

	@Test
	void cachedCallsUseOnePrepaidBlock() {
		try (GenericXmlApplicationContext context = context("classpath:license-cached.xml")) {
			assertTrue(context.getBean("license_cachingLicenseServiceProxy") instanceof CachingLicenseServiceProxy);
			Archive archive = context.getBean(Archive.class);
			for (int i = 0; i < 5; i++) {
				archive.store("d" + i);
			}
			assertEquals(1, service.decreaseCalls);
			// Five stores cost one decrease call of 100 units: 1000 minus 900.
			assertEquals(900, service.volume);
			assertSame(service.lastReturned, ExecutionContextHolder.get().get(TOKEN_KEY, LicenseToken.class));
			assertThrows(LicensingException.class, () -> archive.export("a"));
		}
	}
}
