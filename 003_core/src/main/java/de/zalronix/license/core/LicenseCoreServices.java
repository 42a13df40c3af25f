package de.zalronix.license.core;

import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Starts Spring context and registers license core services for remote calls.
 */
public class LicenseCoreServices implements Runnable {

	private static final Logger log = LoggerFactory
			.getLogger(LicenseCoreServices.class);
	private final CountDownLatch countDownLatch;

	/**
	 * @param countDownLatch This countdown latch gets notified when the
	 *            Spring context has been started.
	 */
	public LicenseCoreServices(final CountDownLatch countDownLatch) {
		this.countDownLatch = countDownLatch;
	}
	/**
	 * default constructor. countDownLatch can't be used
	 */
	public LicenseCoreServices() {
		this.countDownLatch = null;
	}

	/**
	 * Starts the services and keeps serving until the JVM is stopped.
	 */
	public static void main(String[] args) throws InterruptedException {
		CountDownLatch started = new CountDownLatch(1);
		new LicenseCoreServices(started).run();
		if (0 == started.getCount()) {
			Thread.currentThread().join();
		}
	}

	@Override
	public void run() {
		log.info("Starting license core RMI-service ....");
		// load spring configuration using the class path
		try {
			new ClassPathXmlApplicationContext("license-core-service.xml")
					.registerShutdownHook();

			if (null != this.countDownLatch) {
				// signals that initialization was completed
				this.countDownLatch.countDown();
			}
			log.info("Starting license core RMI-service DONE");
		} catch (Throwable e) {
			log.error("Failure while strating license core service", e);
		}
	}
}
