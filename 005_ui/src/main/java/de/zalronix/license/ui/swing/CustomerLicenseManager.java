/*
 * Desktop entry point for the license manager window. main initialises logging and calls startup,
 * which builds a Spring context from the classpath file licensemanager-ui.xml, takes the bean
 * named mainPanel as the window content and shows it in a frame that ends the JVM when closed.
 * main catches any exception from startup, prints either the stack trace or a hint about the
 * management server settings, and exits with status 1.
 */
package de.zalronix.license.ui.swing;

import de.zalronix.contex.CXLogger;

import java.awt.BorderLayout;

import javax.swing.JFrame;

import org.springframework.context.support.ClassPathXmlApplicationContext;

public final class CustomerLicenseManager {

	private CustomerLicenseManager() {
	}
	
	public static void startup() throws Exception {
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(new String[] {"/licensemanager-ui.xml"});
		context.registerShutdownHook();
		CustomerLicenseManagerPanel panel = (CustomerLicenseManagerPanel) context.getBean("mainPanel");
		context.close();
		JFrame frame = new JFrame();
		frame.setTitle("ITyX Customer License Manager ...");
		frame.setLayout(new BorderLayout());
		frame.add(panel, BorderLayout.CENTER);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}

	public static void main(String[] args) throws Exception {
		CXLogger.initialize();
		try{
    		startup();
    	}catch (Exception e) {
    		// Only an exact first argument of -verbose selects the stack trace. The hint shows the
    		// host and port system properties, falling back to localhost and 1099 when they are
    		// unset.
    		if(args.length > 0 && args[0].equals("-verbose")){
    			e.printStackTrace();
    		}else{
    			System.out.println("Could not contact License-Tracker Service. Did you start the Management Server?");
    			System.out.println("If the Management Server was started, take a closer look at these parameters: ");
    			System.out.println("de.zalronix.managementserver.host = " + System.getProperty("de.zalronix.managementserver.host",
    					"localhost"));
    			System.out.println("de.zalronix.managementserver.port = " + System.getProperty("de.zalronix.managementserver.port",
    					"1099"));	
    			System.out.println("For technical information on this error restart the License Manager with -verbose...");
    		}
    		System.exit(1);
    	}
	}

}
