package de.zalronix.license.annotations;

import de.zalronix.licensing.exception.LicensingException;

import org.springframework.context.support.GenericXmlApplicationContext;

/**
 * Example: license-example.xml guards the @License bean Archive with the license element; the
 * caller hands in the LicenseService (for real use LicenseServiceAdapter over the tracker client).
 */
public class LicenseExample {

	public static class Archive {

		@License(value = "archive", countUsage = true)
		public String store(String document) {
			if (document == null) {
				throw new IllegalArgumentException("No document");
			}
			return "stored " + document;
		}

		@License("export")
		public String export(String document) {
			throw new IllegalStateException("export of " + document + " must not run");
		}
	}

	public static void main(String[] args) {
		GenericXmlApplicationContext context = new GenericXmlApplicationContext();
		context.getBeanFactory().registerSingleton("licenseService", new GrantingLicenseService("archive"));
		context.load("classpath:license-example.xml");
		context.refresh();
		Archive archive = context.getBean(Archive.class);
		System.out.println("archive: " + archive.store("letter.pdf"));
		try {
			archive.export("letter.pdf");
		} catch (LicensingException e) {
			System.out.println("export refused: " + e.getMessage());
		}
		context.close();
	}
}
