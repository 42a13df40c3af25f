/*
 * Holds one static null check for byte arrays; the private constructor blocks instances.
 */
package de.zalronix.licensing.api;

public final class Tool {

	private Tool() {
	}

	/**
	 * not null.
	 */
	public static boolean nn(byte[] data) {
		return null != data;
	}
}
