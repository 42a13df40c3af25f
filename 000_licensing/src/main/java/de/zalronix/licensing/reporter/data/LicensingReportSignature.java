package de.zalronix.licensing.reporter.data;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * SHA-256 signature over the content of a licensing report.
 */
public final class LicensingReportSignature {

	private LicensingReportSignature() {
	}

	static String sign(LicensingReport report) {
		return DigestUtils.sha256Hex(report.content());
	}

	/**
	 * @return true if the report still has the content it was signed with.
	 */
	public static boolean validateSignatire(LicensingReport report) {
		return null != report.getSignature() && report.getSignature().equals(sign(report));
	}
}
