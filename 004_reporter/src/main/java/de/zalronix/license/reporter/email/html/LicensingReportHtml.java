/*
 * Renders a LicensingReport as an HTML table inside a div and returns the markup as a string,
 * ready to be placed in an email body. ReportColumns decides which columns appear: a column is
 * shown exactly when its name is non-null. The same null checks guard both the header cells and
 * the cells of each data row, so header and rows line up. The header row is followed by a rule row
 * spanning all shown columns, then one row per license report, with every other row shaded.
 */
package de.zalronix.license.reporter.email.html;

import de.zalronix.license.reporter.email.entities.ReportColumns;
import de.zalronix.licensing.entities.RuntimeLicenseType;
import de.zalronix.licensing.reporter.data.LicenseInformationsReport;
import de.zalronix.licensing.reporter.data.LicensingReport;

import org.apache.ecs.xhtml.div;
import org.apache.ecs.xhtml.strong;
import org.apache.ecs.xhtml.table;
import org.apache.ecs.xhtml.td;
import org.apache.ecs.xhtml.th;
import org.apache.ecs.xhtml.tr;

final class LicensingReportHtml extends Html {
    private final LicensingReport licensingReport;
    private final ReportColumns reportColumns;

    LicensingReportHtml(final LicensingReport licensingReport, final ReportColumns reportColumns) {
        this.licensingReport = licensingReport;
        this.reportColumns = reportColumns;
    }

    String html() {
        final String nameId;
        final String nameToken;
        final String nameFilename;
        final String nameUsage;
        final String nameLimit;
        final String nameType;
        final String nameDisabled;
        final String nameActivated;

        // Counts the shown columns while the header is built and sets the span of the rule row;
        // with only id, usage and activated named, it ends at 3.
        int colspan;
        boolean alternate;
        th th;
        table reportTable;
        tr tr;
        div reportDiv;

        nameId = this.reportColumns.getNameId();
        nameToken = this.reportColumns.getNameToken();
        nameFilename = this.reportColumns.getNameFilename();
        nameUsage = this.reportColumns.getNameUsage();
        nameLimit = this.reportColumns.getNameLimit();
        nameType = this.reportColumns.getNameType();
        nameDisabled = this.reportColumns.getNameDisabled();
        nameActivated = this.reportColumns.getNameActivated();

        colspan = 0;
        tr = new tr();
        tr.setPrettyPrint(ECS_PRETTYPRINT);
        tr.setStyle("");
        th = null;

        if (null != nameId) {
            th = new th(new strong(nameId));
            th.setPrettyPrint(ECS_PRETTYPRINT);
            th.setColSpan(1);
            th.setAlign("left");
            th.setWidth(this.reportColumns.getWidthId());
            tr.addElement(th);
            colspan++;
        }

        if (null != nameToken) {
            // Concatenating a strong element with a string uses its rendered markup, so the header
            // text is bold with a leading non-breaking space; only the id header has no such pad.
            th = new th(BSP + new strong(nameToken));
            th.setPrettyPrint(ECS_PRETTYPRINT);
            th.setColSpan(1);
            th.setAlign("left");
            th.setWidth(this.reportColumns.getWidthToken());
            tr.addElement(th);
            colspan++;
        }

        if (null != nameFilename) {
            th = new th(BSP + new strong(nameFilename));
            th.setPrettyPrint(ECS_PRETTYPRINT);
            th.setColSpan(1);
            th.setAlign("left");
            th.setWidth(this.reportColumns.getWidthToken());
            tr.addElement(th);
            colspan++;
        }

        // The usage and limit columns are right aligned, and the type, disabled and activated
        // columns are centered, in both the header and the data rows.
        if (null != nameUsage) {
            th = new th(BSP + new strong(nameUsage));
            th.setPrettyPrint(ECS_PRETTYPRINT);
            th.setColSpan(1);
            th.setAlign("right");
            th.setWidth(this.reportColumns.getWidthUsageLimit());
            tr.addElement(th);
            colspan++;
        }

        if (null != nameLimit) {
            th = new th(BSP + new strong(nameLimit));
            th.setPrettyPrint(ECS_PRETTYPRINT);
            th.setColSpan(1);
            th.setAlign("right");
            th.setWidth(this.reportColumns.getWidthUsageLimit());
            tr.addElement(th);
            colspan++;
        }

        if (null != nameType) {
            th = new th(BSP + new strong(nameType));
            th.setPrettyPrint(ECS_PRETTYPRINT);
            th.setColSpan(1);
            th.setAlign("center");
            th.setWidth(this.reportColumns.getWidthType());
            tr.addElement(th);
            colspan++;
        }

        if (null != nameDisabled) {
            th = new th(BSP + new strong(nameDisabled));
            th.setPrettyPrint(ECS_PRETTYPRINT);
            th.setColSpan(1);
            th.setAlign("center");
            th.setWidth(this.reportColumns.getWidthDisabled());
            tr.addElement(th);
            colspan++;
        }

        if (null != nameActivated) {
            th = new th(BSP + new strong(nameActivated));
            th.setPrettyPrint(ECS_PRETTYPRINT);
            th.setColSpan(1);
            th.setAlign("center");
            th.setWidth(this.reportColumns.getWidthActivated());
            tr.addElement(th);
            colspan++;
        }

        reportTable = new table();
        reportTable.setPrettyPrint(ECS_PRETTYPRINT);
        reportTable.setBorder(0);
        reportTable.setWidth(this.reportColumns.getWidthTable());
        reportTable.addElement(tr);
        // The rule row goes directly under the header and before any data rows.
        reportTable.addElement(solidLineTR(colspan));

        // every other row gets the background color, starting with the first
        alternate = true;

        // One row is added per entry, in the iteration order of the report list.
        for (final LicenseInformationsReport report : this.licensingReport.getLiceseReports()) {
            td td;

            tr = new tr();
            tr.setPrettyPrint(ECS_PRETTYPRINT);

            // Toggles on each row: rows 1, 3, 5 and so on get COLOR_TABLE_BACKGROUND, while rows
            // 2, 4 and so on keep the default background.
            if (alternate) {
                tr.setBgColor(COLOR_TABLE_BACKGROUND);
                alternate = false;
            } else {
                alternate = true;
            }

            if (null != nameId) {
                td = new td();
                td.setPrettyPrint(ECS_PRETTYPRINT);
                td.setColSpan(1);
                td.setAlign("left");
                // Concatenating with an empty string puts the id in as its string form.
                td.addElement("" + report.getId());
                tr.addElement(td);
            }

            if (null != nameToken) {
                td = new td();
                td.setPrettyPrint(ECS_PRETTYPRINT);
                td.setColSpan(1);
                td.setAlign("left");
                // A null, empty or whitespace-only token leaves only the pad space in the cell;
                // otherwise the token is shown untrimmed after the pad. The filename cell below
                // follows the same rule.
                if (null != report.getToken() && 0 != report.getToken().trim().length()) {
                    td.addElement(BSP + report.getToken());
                } else {
                    td.addElement(BSP);
                }
                tr.addElement(td);
            }

            if (null != nameFilename) {
                td = new td();
                td.setPrettyPrint(ECS_PRETTYPRINT);
                td.setColSpan(1);
                td.setAlign("left");
                if (null != report.getFilename() && 0 != report.getFilename().trim().length()) {
                    td.addElement(BSP + report.getFilename());
                } else {
                    td.addElement(BSP);
                }
                tr.addElement(td);
            }

            if (null != nameUsage) {
                td = new td();
                td.setPrettyPrint(ECS_PRETTYPRINT);
                td.setColSpan(1);
                td.setAlign("right");
                // Used and volume are placed in the cell as their string form, after the pad
                // space.
                td.addElement(BSP + report.getUsed());
                tr.addElement(td);
            }

            if (null != nameLimit) {
                td = new td();
                td.setPrettyPrint(ECS_PRETTYPRINT);
                td.setColSpan(1);
                td.setAlign("right");
                td.addElement(BSP + report.getVolume());
                tr.addElement(td);
            }

            if (null != nameType) {
                td = new td();
                td.setPrettyPrint(ECS_PRETTYPRINT);
                td.setColSpan(1);
                td.setAlign("center");
                // The raw license type is mapped through RuntimeLicenseType.alias, and the
                // result's string form is shown.
                td.addElement(BSP + RuntimeLicenseType.alias(report.getLicenseType()).toString());
                tr.addElement(td);
            }

            if (null != nameDisabled) {
                td = new td();
                td.setPrettyPrint(ECS_PRETTYPRINT);
                // Disabled state is shown as red bold text from status(); a code of 0 leaves only
                // spaces, so nothing visible appears.
                td.setStyle("color: red;  ");
                td.setColSpan(1);
                td.setAlign("center");
                td.addElement(BSP + new strong(status(report.getDisabled())));
                tr.addElement(td);
            }

            if (null != nameActivated) {
                td = new td();
                td.setPrettyPrint(ECS_PRETTYPRINT);
                // Activated is shown as a large green bold X, or as blank space when false.
                td.setStyle("color: green; font-size: 20px; ");
                td.setColSpan(1);
                td.setAlign("center");
                td.addElement(BSP + new strong(value(report.isActivated())));
                tr.addElement(td);
            }

            reportTable.addElement(tr);
        }

        reportDiv = new div();
        reportDiv.setPrettyPrint(ECS_PRETTYPRINT);
        reportDiv.setID("report_data");
        // The wrapping div carries the id report_data and table-cell display so that it aligns to
        // the top; its string form is what htmlDocument splices into the body.
        reportDiv.setStyle("vertical-align: top; display: table-cell;");
        reportDiv.addElement(reportTable);

        return reportDiv.toString();
    }

    /**
     * Returns "X" for true and a non-breaking space for false, so a false cell still has content.
     */
    private static final String value(final boolean value) {
        if (value) {
            return "X";
        }
        return BSP;
    }

    /**
     * Maps the disabled code to its label: 0 gives a blank space, 1 "disabled", 2 "error" and 3
     * "corrupted". Any other value, such as 7 or -1, matches no case, falls through the switch and
     * yields "?".
     */
    private static final String status(final int value) {
        switch (value) {
            case 0:
                return BSP;
            case 1:
                return "disabled";
            case 2:
                return "error";
            case 3:
                return "corrupted";
        }

        return "?";
    }

}
