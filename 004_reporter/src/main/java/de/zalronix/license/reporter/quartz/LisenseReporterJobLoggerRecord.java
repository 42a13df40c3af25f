/*
 * Records one firing of the report job as Quartz reported it, together with the misfire threshold
 * at that moment. misfire judges from the gap between the scheduled and previous fire times
 * whether the job ran late, and print renders all fields on one line.
 */
package de.zalronix.license.reporter.quartz;

import de.zalronix.license.reporter.util.Time;

import java.util.Date;

/**
 * Record of a single job-trigger event. 
 */

final class LisenseReporterJobLoggerRecord{
	
	private static long interval=0;
	private Date timestamp;
	private Date scheduledFire;
	private Date previousFire;
	private Date nextFire;
	private final Long misfireThresholdSeconds;
	
	LisenseReporterJobLoggerRecord(Long misfireThresholdSeconds){
		this.misfireThresholdSeconds=misfireThresholdSeconds;
		}

	final Boolean misfire(Integer intervalSeconds){
		// No threshold means no verdict; the logger's checks count null as no misfire.
		if(null==misfireThresholdSeconds)return null;
		// The first firing has no previous fire time and counts as regular.
		if(null==previousFire)return false;
		// Example: an interval of 3600 and a threshold of 60 give a limit of 3660 times Time.SEC.
		// A previous fire 3600 seconds before the scheduled one is regular, and one 3700 seconds
		// before is a misfire.
		boolean regularJob=Math.abs(this.scheduledFire.getTime()-this.previousFire.getTime())<(intervalSeconds.intValue()+misfireThresholdSeconds.intValue())*Time.SEC;
		return !regularJob;
		}
	
	//accessors

	Date getScheduledFire() {
		return scheduledFire;
		}
	
	final void setScheduledFire(Date scheduledFire) {
		this.scheduledFire = scheduledFire;
		}

	final Date getPreviousFire() {
		return previousFire;
		}
		
	final void setPreviousFire(Date previousFire) {
		this.previousFire = previousFire;
		}

	final Date getNextFire() {
		return nextFire;
		}

	final void setNextFire(Date nextFire) {
		this.nextFire = nextFire;
		}

	Date getTimestamp() {
		return timestamp;
		}
	
	void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
		}

	final StringBuilder print(Integer intervalSeconds){
		StringBuilder sb=new StringBuilder();
		sb.append(" Timestamp="+Time.formatDateShort(this.timestamp));
		sb.append(" Scheduled-Fire="+Time.formatDateShort(this.scheduledFire));
		sb.append(" Previous-Fire="+Time.formatDateShort(this.previousFire));
		sb.append(" Next-Fire="+Time.formatDateShort(this.nextFire));
		// Shows TRUE, FALSE or NULL for the misfire verdict.
		sb.append(" Misfire="+(""+misfire(intervalSeconds)).toUpperCase());
		return sb;
		}
	
}
