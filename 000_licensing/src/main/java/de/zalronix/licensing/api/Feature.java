package de.zalronix.licensing.api;

import java.io.Serializable;

/**
 * A licensed feature; usage of a counting feature decreases the licence volume.
 */
public class Feature implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final boolean countUsage;

	public Feature(String name, boolean countUsage) {
		this.name = name;
		this.countUsage = countUsage;
	}

	public String getName() {
		return name;
	}

	public boolean isCountUsage() {
		return countUsage;
	}

	@Override
	public String toString() {
		return name + (countUsage ? " (counted)" : "");
	}
}
