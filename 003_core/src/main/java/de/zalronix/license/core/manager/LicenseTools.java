package de.zalronix.license.core.manager;

import de.zalronix.license.core.dao.RuntimeUsageDAO;
import de.zalronix.license.core.dbo.RuntimeLicenseDBO;
import de.zalronix.license.core.dbo.RuntimeUsageDBO;
import de.zalronix.license.core.io.RuntimeLicenseReader;
import de.zalronix.license.core.tracker.RTCounterTool;
import de.zalronix.license.core.tracker.datatypes.RTCounterXML;
import de.zalronix.licensing.entities.MasterLicense;
import de.zalronix.licensing.entities.RuntimeLicense;
import de.zalronix.licensing.exception.LicensingException;

import java.util.List;

public final class LicenseTools {
	// no instantiate
	private LicenseTools() {
	}

	public static RuntimeLicense deflateRuntimeLicense(MasterLicense master, RuntimeLicenseDBO entity) throws Exception {
		final RuntimeLicense runtimeLicense;
		if (entity.isActivated()) {
			runtimeLicense = RuntimeLicenseReader.getActivatedRuntime(master, entity.getLicense());
		}
		else {
			runtimeLicense = RuntimeLicenseReader.getDeactivatedRuntime(master, entity.getLicense());
		}
		return runtimeLicense;
	}

	public static void failIfLicensePresent(RuntimeLicenseKeeper keeper, RuntimeLicense runtimeLicense) throws LicensingException {
		if (keeper.containsRuntimeLicense(runtimeLicense)) {
			throw new LicensingException("This Runtime License is already added!");
		}
	}	public static void activateRuntimeDBEntity(String licenseToken, byte[] activated,
			RuntimeLicenseDBO runtimeDBEntity, long id) throws LicensingException {
		if ((null != licenseToken && 0 != licenseToken.trim().length())) {
			if (runtimeDBEntity.isActivated()) {
				throw new LicensingException("This license " + id + " is already activated!");
			}
			runtimeDBEntity.setLicense(activated);
			runtimeDBEntity.setActivated(true);
			runtimeDBEntity.setToken(licenseToken);
		}
		else {
			throw new LicensingException("This run-time license " + id + " has no token!");
		}
	}

	public static void deactivateRuntimeDBEntity(byte[] deactivated, RuntimeLicenseDBO runtimeDBEntity)	throws LicensingException {
		if (!runtimeDBEntity.isActivated()) {
			throw new LicensingException("This license isn't activated!");
		}
		runtimeDBEntity.setLicense(deactivated);
		runtimeDBEntity.setActivated(false);
		runtimeDBEntity.setToken("");
	}	public static void checkUsageCount(RuntimeUsageDAO dao, RuntimeLicense activatedRT) throws Exception {
		// first we load the latest usage from the database.
		RuntimeUsageDBO usage = loadUsage(dao, activatedRT);
		if (usage == null) {
			// if there is no info about a year in DB, we create a new one
			RTCounterXML ct = RTCounterTool.createRTCounterXML(activatedRT);
			ct.setCount(activatedRT.getVolumeUsed());
			// save it with it's currently used volume (for now)
			usage = RTCounterTool.createRuntimeUsageDBO(activatedRT, ct);
			dao.save(usage);
		}
		else {
			// if we have a year in DB, we load it.
			RTCounterXML count = RTCounterTool.getCount(activatedRT, usage);
			// then we use the max value of count of usages.
			// one can increase count in DB, but not decrease ...
			long max = Math.max(count.getCount(), activatedRT.getVolumeUsed());
			count.setCount(max);
			// then we save it to the database ...
			dao.update(usage);
		}
	}

	private static RuntimeUsageDBO loadUsage(RuntimeUsageDAO dao, RuntimeLicense activatedRT) {
		List<RuntimeUsageDBO> allUsages = dao.loadAllByRTID(activatedRT.getUniqueserialid());
		RuntimeUsageDBO usage = null;

		for (RuntimeUsageDBO ru : allUsages) {
			if (usage == null) {
				usage = ru;
			}
			else if (usage.getYear() < ru.getYear()) {
				usage = ru;
			}
		}
		return usage;
	}

}
