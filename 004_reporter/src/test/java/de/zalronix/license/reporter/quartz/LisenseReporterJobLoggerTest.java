/*
 * Checks that the job logger counts a record as a misfire only when it carries a misfire
 * threshold.
 */
package de.zalronix.license.reporter.quartz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.Test;

class LisenseReporterJobLoggerTest {

    /**
     * Builds a record whose previous and scheduled firings lie two hours apart, with the given
     * threshold, which may be null.
     */
    private static LisenseReporterJobLoggerRecord record( Long misfireThresholdSeconds ) {
        LisenseReporterJobLoggerRecord record = new LisenseReporterJobLoggerRecord( misfireThresholdSeconds );
        // Previous firing at the epoch and scheduled firing 7200 seconds later.
        record.setPreviousFire( new Date( 0 ) );
        record.setScheduledFire( new Date( 7200 * 1000L ) );
        return record;
    }

    @Test
    void recordWithoutThresholdIsNoMisfire() {
        LisenseReporterJobLogger logger = new LisenseReporterJobLogger();
        logger.put( 1L, record( null ) );
        logger.put( 2L, record( 60L ) );
        // two hours between firings of an hourly job
        assertTrue( logger.hasMisfireRecords( 3600 ) );
        // Of the two late records, only the one with the 60-second threshold is counted.
        assertEquals( 1, logger.cntMisfireRecords( 3600 ) );
    }
}
