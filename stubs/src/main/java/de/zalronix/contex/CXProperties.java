package de.zalronix.contex;

/**
 * Stand-in for the platform's configuration: reads system properties.
 */
public final class CXProperties {

    private CXProperties() {
    }

    public static String getProperty(String name) {
        return System.getProperty(name);
    }
}
