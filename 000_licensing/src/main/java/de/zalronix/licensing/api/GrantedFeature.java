package de.zalronix.licensing.api;

import java.io.Serializable;
import java.util.Objects;

/**
 * A feature granted by a function group of a runtime licence: it grants the feature of the same
 * name, case-sensitive like the function groups themselves.
 */
public final class GrantedFeature implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	private GrantedFeature(String name) {
		this.name = name;
	}

	public static GrantedFeature from(String functionGroup) {
		return new GrantedFeature(functionGroup);
	}

	public boolean grantsFeature(Feature feature) {
		return null != feature && null != name && name.equals(feature.getName());
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof GrantedFeature && Objects.equals(name, ((GrantedFeature) o).name);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(name);
	}

	@Override
	public String toString() {
		return name;
	}
}
