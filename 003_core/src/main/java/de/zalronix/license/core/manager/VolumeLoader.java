package de.zalronix.license.core.manager;

import de.zalronix.license.core.dao.RuntimeUsageDAO;
import de.zalronix.license.core.dbo.RuntimeUsageDBO;
import de.zalronix.license.core.tracker.RTCounterTool;
import de.zalronix.license.core.tracker.datatypes.RTCounterXML;
import de.zalronix.licensing.api.LicenseInformations;
import de.zalronix.licensing.entities.RuntimeLicense;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads and initialize the actual usage of a license.
 * 
 */
public final class VolumeLoader {

    private VolumeLoader() {

    }

    /**
     * Decrypting all available volumes to instrument the license information.
     * 
     * 
     * @param runtimeUsageDAO
     *            The database access object for runtime keys.
     * @param list
     *            The compiled list of license informations.
     * @param keeper
     *            The provider for license objects.
     * @throws Exception
     *             Indicating problems during the loading.
     */
    public static void instrumentLicenseInformations(RuntimeUsageDAO runtimeUsageDAO, List<LicenseInformations> list,
            RuntimeLicenseKeeper keeper) throws Exception {
        List<RuntimeUsageDBO> allUsages = runtimeUsageDAO.loadAll();
        Map<Long, RuntimeUsageDBO> usages = new HashMap<>();

        prepareUsages(allUsages, usages);

        for (LicenseInformations li : list) {
            RuntimeUsageDBO runtimeUsage = usages.get(li.getRuntimelicense());
            if (runtimeUsage != null) {
                RuntimeLicense license = keeper.getLicense(li.getRuntimelicense());
                RTCounterXML count = RTCounterTool.getCount(license, runtimeUsage);
                li.setUsed(count.getCount());
            }
        }
    }

    private static void prepareUsages(List<RuntimeUsageDBO> allUsages, Map<Long, RuntimeUsageDBO> usages) {
        for (RuntimeUsageDBO ru : allUsages) {
            RuntimeUsageDBO runtimeUsage = usages.get(ru.getRtid());
            if (runtimeUsage != null && runtimeUsage.getYear() >= ru.getYear()) {
                continue;
            } else {
                usages.put(ru.getRtid(), ru);
            }
        }
    }
}
