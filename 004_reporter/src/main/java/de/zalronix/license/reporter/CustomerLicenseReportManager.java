/*
 * Loads and checks the license-report e-mail configuration when the manager is constructed, and
 * keeps the result in cfg. A non-null cfg is the whole meaning of "enabled". startQuartz then
 * reads the cron expression and misfire threshold from cfg and starts the Quartz scheduler. If any
 * step fails, startQuartz clears cfg, so later calls see the reporter as disabled. reportEvent
 * sends each LicensingReport on its own thread, using the SMTP settings and e-mail template from
 * cfg, and only logs while cfg is null. The constructor is private and the class has no factory
 * method, so the runner obtains the instance from the Spring context.
 */
package de.zalronix.license.reporter;

import de.zalronix.license.reporter.email.EmailPersister;
import de.zalronix.license.reporter.email.EmailSender;
import de.zalronix.license.reporter.email.entities.Email;
import de.zalronix.license.reporter.email.entities.EmailCfg;
import de.zalronix.license.reporter.email.entities.ReportColumns;
import de.zalronix.license.reporter.email.util.Tool;
import de.zalronix.license.reporter.quartz.LicenseReporterQuartz;
import de.zalronix.licensing.reporter.data.LicensingReport;

import java.io.File;

import org.quartz.CronExpression;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public final class CustomerLicenseReportManager {
    private static final Logger log = LoggerFactory.getLogger(CustomerLicenseReportManager.class); 
    /**
     * CFG_NAME is the file name looked up inside the ityx.conf directory; CTX_NAME is the Spring
     * context file the runner loads from the classpath.
     */
    public static final String CFG_NAME = "license-report-emails.xml";
    public static final String CTX_NAME = "license-reporter.xml";
    
    /**
     * Cached configuration; null means disabled. init sets it, startQuartz clears it on any
     * scheduling failure, and reset replaces it.
     */
    private EmailCfg cfg = null;
    
    
    /**
     * Construction runs the whole configuration check, so a missing or invalid file gives a
     * disabled manager rather than an exception.
     */
    private CustomerLicenseReportManager(){
        super();
        init();
    }
    
    
    /**
     * Installs a configuration without running the checks of cacheConfiguration; passing null
     * disables scheduling and e-mail sending.
     */
    final void reset( EmailCfg cfg ){
        this.cfg = cfg;
    }
    
    
    public final EmailCfg getConfiguration(){
        return cfg;
    }
    
    
    /**
     * Every path that sets cfg to null turns off both startQuartz and reportEvent through this one
     * test.
     */
    @SuppressWarnings("all")
    public final boolean isEnabled(){
        return null != cfg;
    }    
        
    
    private void init(){
        /*
         * check configuration and cache some values if enabled
        */
        try   { cfg = cacheConfiguration(); }
        catch( Exception e ){
            
            // An exception from the check is only logged; cfg keeps its initial null, so the
            // manager comes up disabled.
            log.warn( "Can't check configuration of the license-reporter", e );
        }
        
        if( !isEnabled() )
            log.info( "License-reporter is disabled. No Quartz-scheduler initialized" );
        
        // The guard keeps cfg.print() from running unless debug logging is on.
        if( log.isDebugEnabled() ){
            
            if( null != cfg ){
                
                log.debug( "Using " + cfg.print() );
            }
        }
    }
    
    
    /**
     * Each failure branch sets cfg to null and returns. A configuration that passed the file check
     * but cannot be scheduled therefore also stops reportEvent from sending. The checks repeat
     * those of cacheConfiguration because reset can install a configuration that never went
     * through them.
     */
    public void startQuartz( ClassPathXmlApplicationContext ctx ){
        
        if( !isEnabled() ) {
            
            log.debug( "License-reporter is disabled" );
            return;
        }
        else {
            
            log.debug( "Preparing License-reporter start-up ..." );
            
            /* 
            * init. Quartz
            * and disable the reporter if anything went wrong
            */
            CronExpression cronExpression = cfg.parseExpression();
            // A null from parseExpression means the configured cron text is missing or cannot be
            // parsed.
            if( null == cronExpression ){
                
                    log.error( "No cron-expression is avalable. Quartz has not been initialized" );
                    cfg = null;
                    return;
            }
            else {
                
                Integer misfireThresholdSeconds = cfg.getMisfireThresholdSeconds();
                // intValue is called without a null test; configurations coming from
                // cacheConfiguration already have a non-null threshold of at least 1. For example,
                // a value of 0 is rejected here, while 30 is passed on to initScheduler as 30.
                if( misfireThresholdSeconds.intValue() < 1 ) {
                    
                    log.error( "No correct misfireThreshold-parametr is avalable. Quartz has not been initialized" );
                    cfg = null;
                    return;
                }
                else {
                                        
                    // The wrapper is obtained from ctx, and the scheduler must be initialized with
                    // the cron expression and threshold before startScheduler is called.
                    LicenseReporterQuartz licenseReporterQuartz = LicenseReporterQuartz.instance( ctx );
                    try { licenseReporterQuartz.initScheduler( cronExpression, misfireThresholdSeconds.intValue() ); }
                    catch( Exception e ){
                        
                        log.error( "Failure while initializing scheduler of the license-reporter: ", e );
                        cfg = null;
                        log.warn( "License-reporter is disabled (Quartz has not been initialized" );
                        return;
                    }

                    try { licenseReporterQuartz.startScheduler(); }
                    catch( Exception e ){
                        
                        log.error( "Failure while starting scheduler: ", e );
                        cfg = null;
                        return;
                    }
                }
            }
        }
        if( log.isDebugEnabled() ){
            
            if( isEnabled() )
                log.debug( "License-reporter enabled and Quartz-scheduler started" );            
            else
                log.debug( "License-reporter disabled and Quartz-scheduler was not started" );
        }
    }        

    
    /**
     * checks e-mail configuration
     */
    private static final EmailCfg cacheConfiguration() {
        
        // Every check returns null with a log entry instead of throwing. A null result comes from:
        // a missing ityx.conf property, a path that is absent or not a directory, no
        // license-report-emails.xml, an unreadable file, a disabled flag, no SMTP settings, an
        // invalid cron expression, or a threshold that is missing or below 1. Only a configuration
        // that passes every check is returned.
        final String ityxConf = System.getProperty( "ityx.conf", null );
        
        if( !Tool.nn( ityxConf ) ){
            
            log.warn( "Can't check configuration of the License EMail-Manager: value of the system property ityx.conf is NULL" );
            return null;
        }
        
        final File ityxConfDirectory = new File( ityxConf );        
        
        if( !ityxConfDirectory.exists() ){
            
            log.error( "Can't check configuration of the License EMail-Manager: ityx.conf [" + ityxConfDirectory + "] doesn't exist!" );
            return null;
        }

        if( !ityxConfDirectory.isDirectory() ){
            
            log.error( "Can't check configuration of the License EMail-Manager: ityx.conf [" + ityxConfDirectory + "] is not a directory!" );
            return null;
        }        

        final File cfgFile = new File( ityxConfDirectory, CFG_NAME );
        if( !cfgFile.exists() ){
            
            log.debug( "Configuration of the License EMail-Manager is not found: license e-mails are disabled" );
            return null;
        }
   
        EmailCfg cfg;
        try {
            
            // The cast relies on the root-element alias that EmailPersister registers for
            // EmailCfg. XML of another type throws ClassCastException, which the catch below turns
            // into a null result.
            cfg = (EmailCfg) new EmailPersister( ityxConfDirectory ).fromFile( CFG_NAME );
        }
        catch( Exception e ){
            
            log.error( "Failure reading/creating configuration of the license-emails: ", e );
            return null;        
        }
        
        if ( null == cfg ){
            
            return null;
        }
        else {
            
            // A Boolean enabled flag of null counts as disabled, the same as false.
            if( null == cfg.getEnabled() || !cfg.getEnabled() )  {
                
                log.debug( "Configuration of the License EMail-Manager: license e-mails are disabled" );
                return null;
            }
            else {
                
                if( null == cfg.getSmtp() ){
                    
                    log.error( "Configuration of the License EMail-Manager is incomplete: no SMTP-server configured!" );
                    return null;
                }
                else {
                                       
                    if( null == cfg.parseExpression() ){
                        
                        log.error( "Required cron experssion is missing or invalid" );
                        return null;
                    }                    
                    else {
                                   
                        // Example: thresholds of 0 or -5 return null, while 1 and above pass.
                        if( null == cfg.getMisfireThresholdSeconds() || cfg.getMisfireThresholdSeconds().intValue() < 1 ) {
                            
                            log.error( "Required missfire threshold is missing or invalid" );
                            return null;
                        }
                        else {
                            
                            return cfg;
                        }
                    }
                }
            }
        }
    }
    
    
    /**
     * Returns at once: each call starts a new thread named EMail-Sender. Two reports in quick
     * succession therefore run two threads, which then take turns on the shared Email object.
     */
    public void reportEvent( LicensingReport licensingReport ){
                
        // send e-mails only if the cached configuration is enabled
        if( !isEnabled() ){
            
            log.debug( "Configuration is null. No Email-sending ..." );
        }
        else {
            
            new Thread( emalSendingTask( licensingReport ), "EMail-Sender" ).start();
        }
    }
    
    
    /**
     * The anonymous class's field initializers run when the task is built, on the calling thread,
     * so email and the SMTP settings are taken from cfg at that moment. run reads cfg again for
     * the report columns and the dontSend flag.
     */
    private final Runnable emalSendingTask( final LicensingReport licensingReport ) {
        
        return new Runnable(){
            
            private final String msgHeader = "Licensing-report by e-mail - ";
            
            private final Email email = cfg.getUsageReportEmail();
            
            private final EmailSender emailSender = new EmailSender( cfg.getSmtp() );
            
            @Override public void run(){
                                                
                log.info( "Licensing-report by e-mail - ..." );

                if( null == email ){
                    
                    log.error( "Email is null!" );
                    return;
                }
                
                // Events close together share the configured Email, so one sends at a time.
                synchronized( email ) {
                    
                    // The report is written into the shared Email before sending. A null report
                    // skips the setter, so the Email goes out with whatever report state it
                    // already holds.
                    if( null != licensingReport ) email.setLicensingReport( licensingReport );

                    else log.warn( "License-report is null" );

                    ReportColumns reportColumns;
                    final String reportColumnsInfo;
                    // With no configured columns a default ReportColumns is used; the
                    // Default/Configured label only shows up in the log summary.
                    if( null == cfg.getReportColumns() ) {
                    
                        reportColumns = new ReportColumns();
                        reportColumnsInfo = "Default ";
                    }
                    else {
                    
                        reportColumns = cfg.getReportColumns();
                        reportColumnsInfo = "Configured ";
                    }

                    // A null dontSend counts as false. When true, the summary is logged and no
                    // SMTP connection is made.
                    final boolean dontSend = null != cfg.getDontSend() && cfg.getDontSend();

                    if( dontSend ) {

                        log.warn( msgHeader + "was NOT send" );
                        log.info( "" + print( email, reportColumns, reportColumnsInfo ) );
                    }
                    else {
                    
                        try {
                        
                            // send returns null instead of throwing when the template or the
                            // transport fails, so a null message-ID is the only sign of those
                            // failures. The "was send" lines are logged before that test. Catching
                            // Throwable also covers EmailException for a missing SMTP server, so
                            // the thread always ends with a log entry.
                            final String messageID = emailSender.send( email, reportColumns );
                            log.info( msgHeader + "was send" );
                            log.info( "" + print( email, reportColumns, reportColumnsInfo ) );
                            if( null == messageID ) log.error( "Something went wrong with sending e-mail (returned message-ID is null!" );
                        }
                        catch( Throwable e ) { log.error( msgHeader + "failure while sending to " + email.getTo() + ": ", e ); }                    
                    } 
                }
            }
        };
    }
    
    
    /**
     * Builds a four-line log summary. Newlines are removed from the subject and the ends trimmed,
     * so "License\nReport " becomes "LicenseReport".
     */
    private static final StringBuilder print( final Email email, final ReportColumns reportColumns, final String reportColumnsInfo ){
        
        final StringBuilder sb = new StringBuilder();            
        sb.append( "\n\t - TO            " + email.getTo() );
        sb.append( "\n\t - SUBJECT       " + email.getSubject().replaceAll( "\n", "" ).trim() );
        sb.append( "\n\t - FROM          " + email.getFrom() );
        sb.append( "\n\t - REPORT FORMAT " + reportColumnsInfo + reportColumns.signature() );
        return sb;
    }    
}
