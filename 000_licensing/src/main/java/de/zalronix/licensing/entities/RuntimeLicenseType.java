package de.zalronix.licensing.entities;

/**
 * The kinds of runtime licences, stored in a licence by their code.
 */
public enum RuntimeLicenseType {
	PRODUCTION(0, "Production"),
	TEST(1, "Test"),
	DEVELOPMENT(2, "Development"),
	DEMO(3, "Demo");

	private final int code;
	private final String alias;

	private RuntimeLicenseType(int code, String alias) {
		this.code = code;
		this.alias = alias;
	}

	public int getCode() {
		return code;
	}

	/**
	 * The display name of a type code, "?" for an unknown one.
	 */
	public static String alias(int type) {
		for (RuntimeLicenseType t : values()) {
			if (t.code == type) {
				return t.alias;
			}
		}
		return "?";
	}
}
