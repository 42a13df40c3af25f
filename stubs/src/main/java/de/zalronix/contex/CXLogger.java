package de.zalronix.contex;

/**
 * Stand-in for the platform's logging set-up: logging is configured by the slf4j binding on the
 * class path, so there is nothing to do.
 */
public final class CXLogger {

    private CXLogger() {
    }

    public static void initialize() {
    }
}
