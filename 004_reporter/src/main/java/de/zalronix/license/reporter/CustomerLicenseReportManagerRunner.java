/*
 * Creates the Spring context named by CTX_NAME, takes the CustomerLicenseReportManager bean from
 * it and calls startQuartz. main then joins its own thread, a wait that does not end unless
 * interrupted, so the JVM keeps running.
 */
package de.zalronix.license.reporter;

import org.springframework.context.support.ClassPathXmlApplicationContext;

public final class CustomerLicenseReportManagerRunner {
    
    /**
     * The host's part: starts the license-reporter and keeps the JVM running.
     */
    public static void main( String[] args ) throws InterruptedException {
        
        new CustomerLicenseReportManagerRunner().init();
        Thread.currentThread().join();
    }
    
    public final void init() {
        
        ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext( CustomerLicenseReportManager.CTX_NAME );
        // The hook closes the context when the JVM shuts down.
        ctx.registerShutdownHook();
        
        CustomerLicenseReportManager customerLicenseReportManager = ctx.getBean( CustomerLicenseReportManager.class );        
        
        // init. Quartz
        customerLicenseReportManager.startQuartz( ctx );
        ctx.close();
        ctx = null;
    }

}
