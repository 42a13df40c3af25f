/*
 * Quartz job that records when it fired, builds a licensing report, checks its signature and
 * passes the report to the report manager. Its collaborators come from the scheduler context,
 * where LicenseReporterQuartz stores the reporter, the manager, the misfire threshold and, if set,
 * the job logger under class-name keys. Each step keeps a failure in jobException, and a shared
 * helper rethrows it. A missing object or an error therefore ends the run with a
 * JobExecutionException before later steps run.
 */
package de.zalronix.license.reporter.quartz;

import de.zalronix.license.reporter.CustomerLicenseReportManager;
import de.zalronix.license.reporter.CustomerLicenseReporter;
import de.zalronix.license.reporter.util.Time;
import de.zalronix.licensing.reporter.data.LicensingReport;
import de.zalronix.licensing.reporter.data.LicensingReportSignature;

import java.util.Date;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.SchedulerContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Create 'on the fly' job ... 
 */

public final class LisenseReporterJob implements Job{

	private static final Logger log=LoggerFactory.getLogger(LisenseReporterJob.class);
	
	/**
	 * Per-firing state: Quartz's standard job factory makes a new job instance for each execution.
	 */
	private SchedulerContext schedulerContext=null;
	private JobExecutionException jobException=null;
	
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException{
		schedulerContext=getSchedulerContext(context);
		LisenseReporterJobLogger jobLogger=getJobLogger(context);
		// The logger exists only after setJobLogger; without it no firing is recorded.
		if(null!=jobLogger){
		    Long misfireThresholdSeconds=null;
		    // A missing or wrongly typed threshold is only logged; the record then holds null, and
		    // its misfire check gives no verdict.
		    try{misfireThresholdSeconds=((Long) schedulerContext.get(LicenseReporterQuartz.MISFIRE_SECONDS_PROPERTY)).longValue();
		       }
		    catch(Throwable e){log.error("SYSTEM ERROR: can't get misfire threshold from the Quartz-context: ", e);}
		    Date scheduledFire=context.getScheduledFireTime();
		    Date previousFire=context.getPreviousFireTime();
		    Date nextFire=context.getNextFireTime();
		    LisenseReporterJobLoggerRecord record=new LisenseReporterJobLoggerRecord(misfireThresholdSeconds);
		    record.setTimestamp(new Date());
		    record.setNextFire(nextFire);
		    record.setPreviousFire(previousFire);
		    record.setScheduledFire(scheduledFire);
		    // The key is the current time in milliseconds, so two records put in the same
		    // millisecond would replace one another.
		    jobLogger.put(new Long(System.currentTimeMillis()), record);
		}
		CustomerLicenseReporter customerLicenseReporter=null;
		// Pattern for each step: a failure is stored in this.jobException and rethrown by the finally block.
		// A null result without an exception is also thrown as an error.
		try{
			customerLicenseReporter=(CustomerLicenseReporter) schedulerContext.get(CustomerLicenseReporter.class.getName());
		   }
		catch(IllegalArgumentException e){this.jobException=new JobExecutionException("No connection to Customer License Service? ", e);}
		catch(Throwable e){this.jobException=new JobExecutionException("Can't access and/or get the CustomerLicenseReporter: ", e);}
		finally{throwJobExecutionExceptionIfAny(this.jobException, customerLicenseReporter);}
		if(null==customerLicenseReporter)throw new JobExecutionException("CustomerLicenseReporter is null!");
		LicensingReport licensingReport=null;
		try{
			licensingReport=customerLicenseReporter.gererateLicensingReport();
		   }
		catch(IllegalArgumentException e){this.jobException=new JobExecutionException("No connection to License Manager Service?: ", e);}
		catch(Throwable e){this.jobException=new JobExecutionException("Failure generating licensing-report: ", e);}
		finally{throwJobExecutionExceptionIfAny(this.jobException, licensingReport);}
		if(null==licensingReport)throw new JobExecutionException("LicensingReport is null!");
		Boolean validation=null;
		try{
			// The result only appears in the debug output below; a false result does not stop the
			// report from being passed on.
			validation=new Boolean(LicensingReportSignature.validateSignatire(licensingReport));
		   }
		catch(Throwable e){this.jobException=new JobExecutionException("SYSTEM ERROR: can't validate signature of the licensing-report: ", e);}
		finally{throwJobExecutionExceptionIfAny(this.jobException, validation);}
		if(log.isDebugEnabled()){
			StringBuilder sb=new StringBuilder("\n\n");
			sb.append("Licensing report:"+licensingReport.print());
			sb.append("Date:                "+Time.formatDate(licensingReport.getTimestamp()));
			sb.append("Licensee:            "+licensingReport.printMasterLicense());
			sb.append("ID:                  "+licensingReport.getId());
			sb.append("Period:              "+licensingReport.printPeriod());
			sb.append("Sinature validation: "+(""+validation).toUpperCase());
			log.debug(sb.toString());
		}
		else log.info("Licensing-report ID="+licensingReport.getId()+" Date="+Time.formatDate(licensingReport.getTimestamp()));
		CustomerLicenseReportManager customerLicenseReportManager=null;
		try{
			customerLicenseReportManager=(CustomerLicenseReportManager) schedulerContext.get(CustomerLicenseReportManager.class.getName());
		   }
		catch(Throwable e){throw new JobExecutionException("SYSTEM ERROR: can't get CustomerLicenseReportManager from the scheduler-context", e);}
		finally{throwJobExecutionExceptionIfAny(this.jobException, licensingReport);}
		if(null==customerLicenseReportManager)throw new JobExecutionException("SYSTEM ERROR: CustomerLicenseReportManager is null!");
	    // Reached only when every lookup, the report generation and the signature check completed
	    // without error.
	    customerLicenseReportManager.reportEvent(licensingReport);
	    }

	/**
	 * On failure this returns null; getJobLogger then catches the null access and yields no
	 * logger, and the first lookup in execute ends in a JobExecutionException.
	 */
	private static final SchedulerContext getSchedulerContext(JobExecutionContext context){
		try{
			return context.getScheduler().getContext();
		   }
		catch(Throwable e){log.error("SYSTEM ERROR: can't get the Quartz-context: ", e); return null;}
		}
	
	private final LisenseReporterJobLogger getJobLogger(JobExecutionContext context){
		try{return (LisenseReporterJobLogger) schedulerContext.get(LisenseReporterJobLogger.class.getName());}
		catch(Throwable e){log.error("SYSTEM ERROR: can't get debugger form Quartz-context: ", e); return null;}
		}
	
	/**
	 * There are three outcomes: with no error and non-null data it returns; a stored error is
	 * logged and rethrown; with no error but null data it throws a new exception.
	 */
	private static final void throwJobExecutionExceptionIfAny(JobExecutionException e, Object data) throws JobExecutionException{
		if(null==e && null!=data)return;
		if(null!=e){
			log.error("", e);
			throw e;
			}
		if(null==data){
			String msg="SHOULD NEVER HAPPEN ERROR: internal data-object is null";
			log.error(msg);
			throw new JobExecutionException(msg);
			}
		}
	
}
