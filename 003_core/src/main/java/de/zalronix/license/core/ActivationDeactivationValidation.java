/*
 * Decides whether a master license and its runtime license allow an activation or deactivation.
 * Both entry points run three checks in a fixed order: master end time, runtime end time, then
 * whether the runtime's master reference matches the master's serial id. The first failing check
 * picks the response code, which is logged and thrown in an
 * ActivationDeactivationValidationException. Expiry is judged by whole calendar days in the
 * default time zone.
 */
package de.zalronix.license.core;

import de.zalronix.licensing.api.ActivationResponseCodes;
import de.zalronix.licensing.entities.MasterLicense;
import de.zalronix.licensing.entities.RuntimeLicense;
import de.zalronix.licensing.exception.ActivationDeactivationValidationException;

import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivationDeactivationValidation {
	
	private static final Logger log = LoggerFactory
			.getLogger(ActivationDeactivationValidation.class);

	/**
	 * Neither argument may be null, because getTimelimit is called on the master straight away. A
	 * null master ends in a NullPointerException rather than a response code.
	 */
	public static void validateActivation(MasterLicense masterLicense,
			 RuntimeLicense runtimeLicense) throws ActivationDeactivationValidationException {

		ActivationResponseCodes error;
		if (!isMasterLicenseValidOrNot(masterLicense)) {
			error = ActivationResponseCodes.MASTER_LICENSE_VALIDITY_ENDED;
		}
		else if (!isRuntimeLicenseValidOrNot(runtimeLicense)) {
			error = ActivationResponseCodes.RUNTIME_LICENSE_VALIDITY_ENDED;
		}
		else if (!isMasterAndRuntimeLicensesRelated(masterLicense,
				runtimeLicense)) {
			error = ActivationResponseCodes.MATER_AND_RUNTIME_NOT_RELATED;
		}
		else {
			// OK
			error = null;
		}
		if (null != error) {
			log.error(error.getCodeName());
			throw new ActivationDeactivationValidationException(error);
		}
		else{
			log.info("validate activation DONE");
		}
	}

	/**
	 * Runs exactly the same checks as validateActivation, so a deactivation also fails once either
	 * license is past its end day.
	 */
	public static void validateDeactivation(MasterLicense masterLicense,
			RuntimeLicense runtimeLicense) throws ActivationDeactivationValidationException {

		ActivationResponseCodes error;
		if (!isMasterLicenseValidOrNot(masterLicense)) {
			error = ActivationResponseCodes.MASTER_LICENSE_VALIDITY_ENDED;
		}
		else if (!isRuntimeLicenseValidOrNot(runtimeLicense)) {
			error = ActivationResponseCodes.RUNTIME_LICENSE_VALIDITY_ENDED;
		}
		else if (!isMasterAndRuntimeLicensesRelated(masterLicense,
				runtimeLicense)) {
			error = ActivationResponseCodes.MATER_AND_RUNTIME_NOT_RELATED;
		}
		else {
			// OK
			error = null;
		}
		if (null != error) {
			log.error(error.getCodeName());
			throw new ActivationDeactivationValidationException(error);
		}
		else{
			log.info("validate deactivation DONE");
		}
	}

	/**
	 * A null end time counts as expired. Otherwise the license stays valid through its whole end
	 * day. With eot at 08:00 today and the clock at 17:00, both dates are cut to midnight, the
	 * difference is 0 and the result is true; from the next day on it is -1.
	 */
	private static boolean isStillValid(Long eot) {
		// check time-limit
		if (null == eot) {
			return false;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(eot);
		Calendar currentDate = Calendar.getInstance();
		if (getDateDifferenceInDays(currentDate.getTime(), calendar.getTime()) < 0L) {
			return false;
		}
		return true;
	}

	private static boolean isMasterLicenseValidOrNot(MasterLicense masterLicense) {
		Long validTo = masterLicense.getTimelimit();
		boolean ret = isStillValid(validTo);
		log.debug("Master-license valid up to: "
				+ (null != validTo ? new Date(validTo.longValue()) : "NULL"));
		return ret;
	}
	private static boolean isRuntimeLicenseValidOrNot(RuntimeLicense runtimeLicense) {
		Long validTo = runtimeLicense.getTimelimit();
		boolean ret = isStillValid(validTo);
		log.debug("Runtime-license valid up to: "
				+ (null != validTo ? new Date(validTo.longValue()) : "NULL"));
		return ret;
	}

	/**
	 * Compares against the master reference that completeRuntimeLicense writes into each runtime
	 * license.
	 */
	private static boolean isMasterAndRuntimeLicensesRelated(MasterLicense masterLicense,
			RuntimeLicense runtimeLicense) {
		// check master-runtime related
		return runtimeLicense.getMasterreference() == masterLicense.getUniqueserialid();
	}

	/**
	 * Returns d2's day minus d1's day after zeroing the time fields. For example, d1 on the 3rd at
	 * 23:59 and d2 on the 5th at 00:01 give 2.
	 */
	private static long getDateDifferenceInDays(Date d1, Date d2) {
		// resets to 00:00:00.00
		Calendar calFirst = Calendar.getInstance();
		calFirst.setTime(d1);
		calFirst.set(Calendar.HOUR_OF_DAY, 0);
		calFirst.set(Calendar.MINUTE, 0);
		calFirst.set(Calendar.SECOND, 0);
		calFirst.set(Calendar.MILLISECOND, 0);
		// time-difference = second date - first date
		Calendar calSecond = Calendar.getInstance();
		calSecond.setTime(d2);
		calSecond.set(Calendar.HOUR_OF_DAY, 0);
		calSecond.set(Calendar.MINUTE, 0);
		calSecond.set(Calendar.SECOND, 0);
		calSecond.set(Calendar.MILLISECOND, 0);

		long diffInMilliSecond = calSecond.getTimeInMillis()
				- calFirst.getTimeInMillis();
		// convert to days
		return diffInMilliSecond / (1000 * 60 * 60 * 24);
	}
}
