package de.zalronix.license.reporter.quartz;

import java.util.HashMap;

/**
 * Log job-trigger entries. 
 */

final class LisenseReporterJobLogger extends HashMap<Long, LisenseReporterJobLoggerRecord>{

	private static final long serialVersionUID=3381259200319485312L;
	
	/**
	 * True if any record's scheduled and previous fire times are at least interval plus threshold
	 * apart. A record without a threshold has no verdict and counts as no misfire.
	 */
	final boolean hasMisfireRecords(Integer intervalSeconds){
		for(LisenseReporterJobLoggerRecord record:values())if(Boolean.TRUE.equals(record.misfire(intervalSeconds)))return true;
		return false;
		}
		
	final int cntMisfireRecords(Integer intervalSeconds){
		int ret=0;
		for(LisenseReporterJobLoggerRecord record:values())if(Boolean.TRUE.equals(record.misfire(intervalSeconds)))ret++;
		return ret;
		}
	
}
