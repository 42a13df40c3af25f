/*
 * Holds one process-wide Quartz scheduler for the license reporter, built from a classpath
 * properties file, along with the email job and cron trigger it runs. The first initScheduler or
 * getScheduler call creates the scheduler. That call puts the misfire threshold and the Spring
 * reporter and manager beans into the scheduler context for the job to read. It schedules the job
 * only when the persistent store has no trigger under the fixed key. getJob, getTrigger,
 * setJobLogger and startScheduler need that call to have happened first, and all lazy creation
 * runs under one shared lock.
 */
package de.zalronix.license.reporter.quartz;

import de.zalronix.license.reporter.CustomerLicenseReportManager;
import de.zalronix.license.reporter.CustomerLicenseReporter;
import de.zalronix.license.reporter.util.Time;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.quartz.CronExpression;
import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Create a single instance of the Quartz-Scheduler object. 
 */

public final class LicenseReporterQuartz{

	private static final Logger log=LoggerFactory.getLogger(LicenseReporterQuartz.class);
	
	/**
	 * Guards creation of the singleton and of the scheduler, job and trigger fields, so concurrent
	 * callers get one instance of each.
	 */
	private static Object LOCK=new Object();
	
	public static final String MISFIRE_SECONDS_PROPERTY="org.quartz.jobStore.misfireThresholdSeconds";
	/**
	 * Fixed keys let a restarted process find the job and trigger already saved in the persistent
	 * store.
	 */
	public static final JobKey JOB_KEY=new JobKey("email", "license-reporter");
	public static final TriggerKey TRIGGER_KEY=new TriggerKey("email-trigger", "license-reporter");
	
	private static LicenseReporterQuartz INSTANCE=null;
	
	public static final LicenseReporterQuartz instance(ClassPathXmlApplicationContext ctx) {
		synchronized (LOCK) {
			// Only the first call's context is kept; later calls return the existing instance and
			// ignore their argument.
			if(null==INSTANCE)INSTANCE=new LicenseReporterQuartz(ctx);
		}
		return INSTANCE;
	}
	
    /**
     * Drops the singleton and its references so the next instance call builds a fresh object; it
     * does not shut the scheduler down.
     */
    static final void reset() {
		if(null!=INSTANCE){
			INSTANCE.ctx=null;
			INSTANCE.scheduler=null;
			INSTANCE.job=null;
			INSTANCE.trigger=null;
			}
		INSTANCE=null;
	}

    private Scheduler scheduler=null;
    private JobDetail job=null;
    private CronTrigger trigger=null;
    private ClassPathXmlApplicationContext ctx=null;
    
    private LicenseReporterQuartz(ClassPathXmlApplicationContext ctx){ this.ctx=ctx; }
    
	//quartz-context
    
	final void setJobLogger(LisenseReporterJobLogger jobLogger) throws SchedulerException{
		// Stored under the logger's class name, the key LisenseReporterJob reads; without it the
		// job records no firing. The scheduler must exist before this is called.
		scheduler.getContext().put(LisenseReporterJobLogger.class.getName(), jobLogger);
		}

	//scheduler
    
    public final Scheduler getScheduler(CronExpression cronExpression, long misfireThresholdSec) throws IOException, SchedulerException{
    	return getScheduler("quartz.properties", null,cronExpression,misfireThresholdSec);
    	} 

    public final void initScheduler(CronExpression cronExpression, long misfireThresholdSec) throws IOException, SchedulerException{
    	getScheduler("quartz.properties", null,cronExpression,misfireThresholdSec);
    	} 
    	
    void initScheduler(String cfg, CronExpression cronExpression, long misfireThresholdSec) throws IOException, SchedulerException{
    	getScheduler(cfg, null,cronExpression,misfireThresholdSec);
    	} 

    void initScheduler(Class<?> connectionProviderClass, CronExpression cronExpression, long misfireThresholdSec) throws IOException, SchedulerException{
    	getScheduler("quartz.properties", connectionProviderClass,cronExpression,misfireThresholdSec);
    	} 
	
    /**
     * Only the first call configures anything: once the scheduler field is set, later calls return
     * it and ignore every argument.
     */
    protected final Scheduler getScheduler(String cfg, Class<?> connectionProviderClass, CronExpression cronExpression, long misfireThresholdSec) throws IOException, SchedulerException{
		synchronized (LOCK) {
			if(null==scheduler){
				Properties properties = new Properties();
				// A resource name without a leading slash resolves relative to this class's
				// package.
				try(InputStream in=LicenseReporterQuartz.class.getResourceAsStream(cfg)){properties.load(in);}
				if(null!=connectionProviderClass)properties.setProperty("org.quartz.dataSource.reporterHsqlDatabaseFileDS.connectionProvider.class", connectionProviderClass.getName());
				// Example: a threshold of 60 becomes 60 * Time.SEC, stored as text because
				// Properties holds strings.
				properties.setProperty("org.quartz.jobStore.misfireThreshold", Long.toString(misfireThresholdSec*Time.SEC)); // Quartz expects milliseconds
			    SchedulerFactory stdSchedulerFactory = new StdSchedulerFactory(properties);
			    scheduler=stdSchedulerFactory.getScheduler();
			    // The job looks these entries up by class name, so they are in place before the
			    // scheduler can fire.
			    scheduler.getContext().put(MISFIRE_SECONDS_PROPERTY, new Long(misfireThresholdSec));
			    scheduler.getContext().put(CustomerLicenseReporter.class.getName(), ctx.getBean(CustomerLicenseReporter.class));
			    scheduler.getContext().put(CustomerLicenseReportManager.class.getName(), ctx.getBean(CustomerLicenseReportManager.class));
			    log.info("QUARTZ-Scheduler "+scheduler.getSchedulerName()+" created");
			    // A stored trigger takes precedence: the given cron expression is used only when
			    // none is stored; otherwise it is compared and logged.
			    if(!scheduler.checkExists(TRIGGER_KEY)){
			    	log.info("Trigger not found. Forcing (initializing) job-scheduling and its persistence ...");
			    	if(null==cronExpression)throw new SchedulerException("Can't force (initialize) job-scheduling: cron-expression is null!");
				    log.info("CRON="+cronExpression.getCronExpression()+" in use");
					scheduler.scheduleJob(getJob(), getTrigger(cronExpression));
					}
			    else{
					if(null!=cronExpression){
					    // Expressions are compared as strings, so two equivalent expressions
					    // written differently lead to the warning branch.
					    String persistentCronExpression=((CronTrigger)scheduler.getTrigger(TRIGGER_KEY)).getCronExpression();
					    String newCronExpression=cronExpression.getCronExpression();
					    if(newCronExpression.equals(persistentCronExpression))
								log.info("CRON="+cronExpression.getCronExpression()+" in use (the same as required)");
					    else log.warn("CRON="+persistentCronExpression+" in use (required cron "+newCronExpression+" ignored since using trigger from the persistent store");
					    }
			        }
			    }
		}
   return scheduler;
	} 
	
    public final JobDetail getJob() throws IOException, SchedulerException{
 		synchronized (LOCK) {
 			if(null==job){
 				if(null==scheduler)throw new RuntimeException("SYSTEM ERROR: no scheduler instance but a job requested. Initialize scheduler first!");
 				// A stored job is preferred, so changes to the builder settings below do not reach
 				// a job that is already persisted.
 				job=scheduler.getJobDetail(JOB_KEY);
 				if(null!=job){
 					log.info("Instnace of a job re-created from scheduler-store KEY="+job.getKey().toString()+" "+job.getDescription());
 				}
 				else{
 				    // requestRecovery asks Quartz to run the job again if the scheduler goes down
 				    // while it is executing.
 				    job = JobBuilder.newJob(LisenseReporterJob.class).withIdentity(JOB_KEY).requestRecovery().withDescription("Sending E-Mail with Licence-Report").build();
 				    log.info("Instnace of a Quartz-Job created: KEY="+job.getKey().toString()+" "+job.getDescription());
 				    }
 			}
 		}
 		return job;
 		} 
	
    public final CronTrigger getTrigger(CronExpression cronExpression) throws IOException, SchedulerException{
 		synchronized (LOCK) {
				if(null==trigger){
					if(null==scheduler)throw new RuntimeException("SYSTEM ERROR: no scheduler instance but a trigger requested. Initialize scheduler first!");
					trigger=(CronTrigger) scheduler.getTrigger(TRIGGER_KEY);
					if(null!=trigger){
						log.info("Instnace of a trigger re-created from scheduler-store KEY="+trigger.getKey().toString()+" "+trigger.getDescription());
					}
					else{
						if(null==cronExpression)throw new SchedulerException("SYSTEM-ERROR: Cron-Expression is null!");
					    // With fire-and-proceed, after a misfire Quartz fires once right away and
					    // then follows the cron schedule again.
					    CronScheduleBuilder cronSchedule = CronScheduleBuilder.cronSchedule(cronExpression).withMisfireHandlingInstructionFireAndProceed();
					    trigger = TriggerBuilder.newTrigger().withIdentity(TRIGGER_KEY).withSchedule(cronSchedule).withDescription("Cron-based trigger for Sending E-Mail with Licence-Report").build();
					    log.info("Instnace of a Quartz-Trigger created: KEY="+trigger.getKey().toString()+" "+trigger.getDescription());
					}
				}
			}
 		return trigger;
 		}

    public void startScheduler(){
    	if(null==scheduler)throw new RuntimeException("Can't start scheduler because it is null!");
    	// Each call starts a new thread; a failure in scheduler.start surfaces in that thread, not
    	// to the caller.
    	schedulerThread().start();
    	}
    	
    private final Thread schedulerThread(){
    	return new Thread(new Runnable(){
				@Override
				public void run(){
					try{
						log.info("Running the Quartz-Scheduler in separate thread ...");
						scheduler.start();
						}
					catch(SchedulerException e){
						throw new RuntimeException("Failure in the Quartz-Scheduler thread: ", e);
						}
					}
				}, "Quartz-Scheduler thread for Licensing-Reporter");
		}
    	
    public void shutdownScheduler() throws SchedulerException{
    	if(null==scheduler)throw new RuntimeException("Can't start scheduler because it is null!");
       	// Passing true makes shutdown wait for running jobs to finish before it returns.
       	scheduler.shutdown(true);
       	log.info("SHUTDOWN of the Quartz-Scheduler complete");
    	}
}
