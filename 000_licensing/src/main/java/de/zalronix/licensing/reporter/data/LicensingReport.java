/*
 * Builds a report from a master licence, an optional period and a list of LicenseInformations
 * rows, then signs it. The signature is a SHA-256 hex of content(), which joins id, timestamp,
 * period, master serial id and licensee, and one line per row; LicensingReportSignature recomputes
 * it to check the report.
 */
package de.zalronix.licensing.reporter.data;

import de.zalronix.licensing.api.LicenseInformations;
import de.zalronix.licensing.entities.MasterLicense;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * The usage of all runtime licences of a master licence at one moment, signed over its content.
 */
public class LicensingReport implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;
	private final long timestamp;
	private final Long from;
	private final Long to;
	private final MasterLicense masterLicense;
	private final List<LicenseInformationsReport> liceseReports = new ArrayList<>();
	private String signature;

	private LicensingReport(MasterLicense masterLicense, Long from, Long to) {
		// A random id and the creation time enter the content, so two reports over the same rows
		// still get different signatures.
		this.id = UUID.randomUUID().toString();
		this.timestamp = System.currentTimeMillis();
		this.masterLicense = masterLicense;
		this.from = from;
		this.to = to;
	}

	/**
	 * @param from start of the period or null.
	 * @param to end of the period or null.
	 */
	public static LicensingReport newInstance(MasterLicense master, Long from, Long to,
			List<LicenseInformations> informations) {
		// Rows are added before signing; anything added to the list afterwards changes the content
		// and makes validateSignatire return false.
		LicensingReport report = new LicensingReport(master, from, to);
		for (LicenseInformations li : informations) {
			report.liceseReports.add(new LicenseInformationsReport(li));
		}
		report.signature = LicensingReportSignature.sign(report);
		return report;
	}

	/**
	 * the signed content: id, time, period, master licence and every licence report.
	 */
	String content() {
		StringBuilder sb = new StringBuilder();
		// A null from or to appends "null", so the content stays defined without a period.
		sb.append(id).append('|').append(timestamp).append('|').append(from).append('|').append(to);
		// Without a master licence its two fields are left out, and printMasterLicense shows "?".
		if (null != masterLicense) {
			sb.append('|').append(masterLicense.getUniqueserialid()).append('|').append(masterLicense.getLicensee());
		}
		for (LicenseInformationsReport report : liceseReports) {
			sb.append('\n').append(report.content());
		}
		return sb.toString();
	}

	String getSignature() {
		return signature;
	}

	public String getId() {
		return id;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public MasterLicense getMasterLicense() {
		return masterLicense;
	}

	/**
	 * Returns the live list, not a copy, so a caller changing it breaks the signature check.
	 */
	public List<LicenseInformationsReport> getLiceseReports() {
		return liceseReports;
	}

	public String printMasterLicense() {
		return null != masterLicense ? masterLicense.getLicensee() + " (" + masterLicense.getUniqueserialid() + ")" : "?";
	}

	public String printPeriod() {
		// Open ends print as "-", e.g. only a start gives "<date> .. -".
		return (null != from ? new Date(from).toString() : "-") + " .. " + (null != to ? new Date(to).toString() : "-");
	}

	public StringBuilder print() {
		StringBuilder sb = new StringBuilder(getClass().getSimpleName());
		sb.append("\n\t - id        = " + id);
		sb.append("\n\t - timestamp = " + new Date(timestamp));
		sb.append("\n\t - licensee  = " + printMasterLicense());
		sb.append("\n\t - period    = " + printPeriod());
		for (LicenseInformationsReport r : liceseReports) {
			sb.append("\n\t - " + r.content());
		}
		sb.append("\n");
		return sb;
	}
}
