/*
 * Describes the columns of the license report table: a width and a header name for each column,
 * each starting from a public default constant. Width getters fall back to the constant when a
 * width was set to null, so they never return null, and getWidthTable adds them up. A column whose
 * name is null is left out of that sum, and signature lists the names in column order. The usage
 * and limit columns share one width. The ALIGN constants give a text alignment for each column and
 * have no field or getter here.
 */
package de.zalronix.license.reporter.email.entities;

public final class ReportColumns {

	/**
	 * Usage and Limit share this width, so it is counted twice in the table width.
	 */
	public static final Integer WIDTH_Id = 150;
	public static final Integer WIDTH_Token = 200;
	public static final Integer WIDTH_Filename = 200;
	public static final Integer WIDTH_UsageLimit = 110;
	public static final Integer WIDTH_Type = 220;
	public static final Integer WIDTH_Disabled = 110;
	public static final Integer WIDTH_Activated = 110;

	public static final String NAME_Id = "License ID";
	public static final String NAME_Token = "License Token";
	public static final String NAME_Filename = "Plain Filename";
	public static final String NAME_Usage = "Usage";
	public static final String NAME_Limit = "Limit";
	public static final String NAME_Type = "License Type";
	public static final String NAME_Disabled = "Status";
	public static final String NAME_Activated = "Activated";

	public static final String ALIGN_Id = "left";
	public static final String ALIGN_Token = "left";
	public static final String ALIGN_Filename = "left";
	public static final String ALIGN_Usage = "right";
	public static final String ALIGN_Limit = "right";
	public static final String ALIGN_Type = "center";
	public static final String ALIGN_Disabled = "center";
	public static final String ALIGN_Activated = "center";

	/**
	 * Each field starts at its constant. A setter may still store null, which the matching getter
	 * replaces with the constant again.
	 */
	private Integer widthId = WIDTH_Id;
	private Integer widthToken = WIDTH_Token;
	private Integer widthFilename = WIDTH_Filename;
	private Integer widthUsageLimit = WIDTH_UsageLimit;
	private Integer widthType = WIDTH_Type;
	private Integer widthDisabled = WIDTH_Disabled;
	private Integer widthActivated = WIDTH_Activated;

	/**
	 * Name fields have no fallback: a null name stays null, drops the column from getWidthTable
	 * and shows as "null" in signature.
	 */
	private String nameId = NAME_Id;
	private String nameToken = NAME_Token;
	private String nameFilename = NAME_Filename;
	private String nameUsage = NAME_Usage;
	private String nameLimit = NAME_Limit;
	private String nameType = NAME_Type;
	private String nameDisabled = NAME_Disabled;
	private String nameActivated = NAME_Activated;

	/**
	 * With all defaults: 150 + 200 + 200 + 110 + 110 + 220 + 110 + 110 = 1210. Setting nameToken
	 * to null gives 1010. Setting only nameLimit to null removes one of the two shared 110s,
	 * giving 1100.
	 */
	public int getWidthTable() {
		// columns without a name don't count towards the table width
		return value(nameId, getWidthId()) + value(nameToken, getWidthToken()) + value(nameFilename, getWidthFilename())
				+ value(nameUsage, getWidthUsageLimit()) + value(nameLimit, getWidthUsageLimit())
				+ value(nameType, getWidthType()) + value(nameDisabled, getWidthDisabled())
				+ value(nameActivated, getWidthActivated());
	}

	/**
	 * Joins the eight header names in table order inside square brackets, separated by ", ".
	 * String concatenation prints a null name as "null".
	 */
	public StringBuilder signature() {
		final StringBuilder sb = new StringBuilder();

		sb.append("[");
		sb.append(nameId + ", ");
		sb.append(nameToken + ", ");
		sb.append(nameFilename + ", ");
		sb.append(nameUsage + ", ");
		sb.append(nameLimit + ", ");
		sb.append(nameType + ", ");
		sb.append(nameDisabled + ", ");
		sb.append(nameActivated);
		sb.append("]");

		return sb;
	}

	public Integer getWidthId() {
		// A null width, for example after setWidthId(null), is read as the default 150.
		if (null == widthId) {
			return WIDTH_Id;
		}
		return widthId;
	}

	public Integer getWidthToken() {
		if (null == widthToken) {
			return WIDTH_Token;
		}
		return widthToken;
	}

	public Integer getWidthUsageLimit() {
		if (null == widthUsageLimit) {
			return WIDTH_UsageLimit;
		}
		return widthUsageLimit;
	}

	public Integer getWidthType() {
		if (null == widthType) {
			return WIDTH_Type;
		}
		return widthType;
	}

	public Integer getWidthDisabled() {
		if (null == widthDisabled) {
			return WIDTH_Disabled;
		}
		return widthDisabled;
	}

	public Integer getWidthActivated() {
		if (null == widthActivated) {
			return WIDTH_Activated;
		}
		return widthActivated;
	}

	public Integer getWidthFilename() {
		if (null == widthFilename) {
			return WIDTH_Filename;
		}
		return widthFilename;
	}

	public String getNameFilename() {
		return nameFilename;
	}

	public String getNameId() {
		return nameId;
	}

	public String getNameToken() {
		return nameToken;
	}

	public String getNameUsage() {
		return nameUsage;
	}

	public String getNameLimit() {
		return nameLimit;
	}

	public String getNameType() {
		return nameType;
	}

	public String getNameDisabled() {
		return nameDisabled;
	}

	public String getNameActivated() {
		return nameActivated;
	}

	public void setWidthId(Integer widthId) {
		this.widthId = widthId;
	}

	public void setWidthToken(Integer widthToken) {
		this.widthToken = widthToken;
	}

	public void setWidthUsageLimit(Integer widthUsageLimit) {
		this.widthUsageLimit = widthUsageLimit;
	}

	public void setWidthType(Integer widthType) {
		this.widthType = widthType;
	}

	public void setWidthDisabled(Integer widthDisabled) {
		this.widthDisabled = widthDisabled;
	}

	public void setWidthActivated(Integer widthActivated) {
		this.widthActivated = widthActivated;
	}

	public void setNameId(String nameId) {
		this.nameId = nameId;
	}

	public void setNameToken(String nameToken) {
		this.nameToken = nameToken;
	}

	public void setNameUsage(String nameUsage) {
		this.nameUsage = nameUsage;
	}

	public void setNameLimit(String nameLimit) {
		this.nameLimit = nameLimit;
	}

	public void setNameType(String nameType) {
		this.nameType = nameType;
	}

	public void setNameDisabled(String nameDisabled) {
		this.nameDisabled = nameDisabled;
	}

	public void setNameActivated(String nameActivated) {
		this.nameActivated = nameActivated;
	}

	public void setWidthFilename(Integer widthFilename) {
		this.widthFilename = widthFilename;
	}

	public void setNameFilename(String nameFilename) {
		this.nameFilename = nameFilename;
	}

	/**
	 * Returns 0 for a column without a name and the width unchanged otherwise. The width is never
	 * null here because the getters have already applied the defaults.
	 */
	private static Integer value(String name, Integer value) {
		if (null == name) {
			return 0;
		}
		return value;

	}
}
