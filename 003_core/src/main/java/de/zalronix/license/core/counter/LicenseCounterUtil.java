/*
 * Declares an empty public class with no fields or methods.
 */
package de.zalronix.license.core.counter;

public class LicenseCounterUtil {
}
