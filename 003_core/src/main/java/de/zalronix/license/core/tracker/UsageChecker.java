package de.zalronix.license.core.tracker;

import de.zalronix.license.core.dbo.RuntimeUsageDBO;
import de.zalronix.license.core.time.TimeHelper;
import de.zalronix.license.core.tracker.datatypes.RTCounterXML;

import java.util.HashMap;
import java.util.Map;

/**
 * for checking, if runtime-usages must be stored in the data-base.
 *
 */
public final class UsageChecker {

    // max number of hits per RT without a persist() of the counters.
    private static final Long MAX_ACCESS_COUNT = 1L;
    private static final long MAX_MS_FIRST_ACCESS = 1000l * 60L * 10L; // 10 minutes ...
    /**
     * Both maps are keyed by the counter object, and entries are never removed.
     */
    private static Map<RTCounterXML, Long> access = new HashMap<RTCounterXML, Long>();
    private static Map<RTCounterXML, Long> hit = new HashMap<RTCounterXML, Long>();

    private UsageChecker() {
    }

    /**
     * Check whether the year of the usage differs from the current year.
     *
     * @param ru the usage ...
     * @return the year has changed.
     */
    public static boolean needsYearChange(RuntimeUsageDBO ru) {
        // Compares the calendar year of the stored start-of-year timestamp with the current year.
        return TimeHelper.getCurrentYear() != TimeHelper.getYear(ru.getYear());
    }

    /**
     * Check the min. requirement to change the counters. update the database in this case.
     *
     * @param ct the count ...
     * @return save now.
     */
    public static synchronized boolean needsSave(RTCounterXML ct) {
        // The first call for a counter records access 1 and the current time, and returns false.
        // Later calls increment the count: with MAX_ACCESS_COUNT 1, the second call reaches 2 and
        // returns true, and each call after a reset to 0 reaches 1 and returns true.
        Long accessCount = access.get(ct);
        Long firstHit = hit.get(ct);
        if (accessCount == null) {
            reset(ct, 1L);
            return false;
        }

        accessCount ++;
        access.put(ct, accessCount);
        if (accessCount >= MAX_ACCESS_COUNT ||
                firstHit > TimeHelper.now() + MAX_MS_FIRST_ACCESS) {
            // reset.
            reset(ct);
            return true;
        } else {
            // keep!
            return false;
        }
    }

    /**
     * set counter to 0.
     *
     * @param ct the count.
     */
    public static void reset(RTCounterXML ct) {
        reset(ct, 0L);
    }


    /**
     * sets counter to given initial value.
     *
     * @param ct the count.
     * @param initial initial value.
     */
    private static void reset(RTCounterXML ct, Long initial) {
        Long accessCount = initial;
        Long firstHit = TimeHelper.now();
        access.put(ct, accessCount);
        hit.put(ct, firstHit);
    }
}
