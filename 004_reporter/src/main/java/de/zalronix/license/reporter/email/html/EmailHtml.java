/*
 * Builds the complete HTML text of a license report email from an Email and its ReportColumns.
 * htmlDocument first renders the report table through LicensingReportHtml and splices it into the
 * message body at the report-table placeholder. It then wraps the subject, body, signature and
 * footer each in its own div, and resolves the licensee placeholder in every one. The body is
 * joined with a head holding the title, two meta tags and the style sheet, and the doctype is
 * prepended. The style element is a single static instance that every document built here reuses.
 */
package de.zalronix.license.reporter.email.html;

import de.zalronix.license.reporter.email.EmailMessagePlaceholder;
import de.zalronix.license.reporter.email.entities.Email;
import de.zalronix.license.reporter.email.entities.ReportColumns;
import de.zalronix.license.reporter.email.util.Tool;
import de.zalronix.licensing.entities.MasterLicense;
import de.zalronix.licensing.reporter.data.LicensingReport;

import org.apache.ecs.xhtml.body;
import org.apache.ecs.xhtml.div;
import org.apache.ecs.xhtml.head;
import org.apache.ecs.xhtml.html;
import org.apache.ecs.xhtml.meta;
import org.apache.ecs.xhtml.style;

public final class EmailHtml extends Html implements EmailMessagePlaceholder {
    private static final String CSS_BODY = "color: #333; background: #fff; padding: 10px 4%; margin: 0; ";
    private static final String HTML_DOCTITLE = "License Report Message";
    /**
     * Filled once by the static block below and added to the head of every generated document, so
     * any change to it affects every email built afterwards.
     */
    private static final style STYLE_IN_HEAD = new style();

    static {
        STYLE_IN_HEAD.setPrettyPrint(true);

        STYLE_IN_HEAD.setType("text/css");
        STYLE_IN_HEAD.addElement(
                "body * { margin: 0; padding: 0; border: 0; font: normal normal normal 13px/1.4em Arial, Helvetica, sans-serif; }");
        STYLE_IN_HEAD.addElement(
                "body a { color: #006567; text-decoration: none; font: normal normal normal 10px/1.2em Arial, Helvetica, sans-serif;}");
        STYLE_IN_HEAD.addElement(
                "body a:hover { text-decoration: underline; }");
        STYLE_IN_HEAD.addElement(
                "hr { display: block; margin-top: 0.5em; margin-bottom: 0.5em; margin-left: auto; margin-right: auto; border-style: inset; border-width: 1px; }");
        STYLE_IN_HEAD.addElement(
                "strong {font-weight: bold; white-space: nowrap; } ");
        STYLE_IN_HEAD.addElement(
                "em {font-weight: normal; font-style: italic; white-space: nowrap; } ");
    }

    private final Email email;
    private final ReportColumns reportColumns;

    public EmailHtml(final Email email, final ReportColumns reportColumns) {
        this.email = email;
        this.reportColumns = reportColumns;
    }

    public StringBuilder htmlDocument() {
        body bodyElement;
        html page;
        StringBuilder sb;
        String reportTable;

        bodyElement = new body();
        bodyElement.setPrettyPrint(ECS_PRETTYPRINT);
        bodyElement.setStyle(CSS_BODY);

        // The table is rendered before the body sections so it can be substituted into the body
        // text. Because resolvePlaceholders runs on the body afterwards, licensee placeholders
        // that appear inside report cells are replaced as well.
        reportTable = new LicensingReportHtml(this.email.getLicensingReport(), this.reportColumns).html();

        // Sections are appended in this order, each as a div with the given id; a section whose
        // text Tool.nn rejects is left out entirely.
        addBodyElement(this.email.getSubjectInBody(), bodyElement, "subject_in_body");
        addBodyElement(this.email.getBody().replace(VALUE_PLACEHOLDER_REPORT_TABLE, reportTable), bodyElement, "message_body");
        addBodyElement(this.email.getSigned(), bodyElement, "message_signed");
        addBodyElement(this.email.getFooter(), bodyElement, "footer");

        // The page title is the fixed HTML_DOCTITLE, not the email subject.
        page = html(head(HTML_DOCTITLE), bodyElement);

        sb = new StringBuilder();

        // The doctype string is written ahead of the ECS markup, separated from it by a newline.
        sb.append(DOCTYPE);

        sb.append("\n" + page.toString());
        return sb;
    }

    private final void addBodyElement(final String data, final body body, final String id) {
        if (!Tool.nn(data)) {
            return;
        }

        div container = new div();
        container.setPrettyPrint(ECS_PRETTYPRINT);
        container.setID(id);

        // Text is trimmed before placeholders are resolved, so leading or trailing whitespace of a
        // section never reaches the div.
        container.addElement(resolvePlaceholders(data.trim()));

        body.addElement(container);
    }

    /**
     * Replaces every "_licensee_" with the master license's licensee. If the report, its master
     * license or the licensee is null, "?" is used instead.
     */
    private final String resolvePlaceholders(String string) {
        final LicensingReport licensingReport;
        final MasterLicense masterLicense;

        licensingReport = this.email.getLicensingReport();

        if (null != licensingReport) {
            masterLicense = licensingReport.getMasterLicense();
        } else {
            masterLicense = null;
        }

        if (null == masterLicense || null == masterLicense.getLicensee()) {
            string = string.replace(VALUE_PLACEHOLDER_LICENSEE, "?");
        } else {
            string = string.replace(VALUE_PLACEHOLDER_LICENSEE, masterLicense.getLicensee());
        }

        return string;
    }

    /**
     * Assembles the head in this order: title, a content-type meta declaring UTF-8, a viewport
     * meta, then the shared style element.
     */
    private static head head(final String doctitle) {
        head head;

        head = new head();
        head.setPrettyPrint(ECS_PRETTYPRINT);
        head.setTitle(doctitle);
        head.addElement(metaContent());
        head.addElement(metaViewport());
        head.addElement(STYLE_IN_HEAD);
        return head;
    }

    private static meta metaContent() {
        meta meta = new meta();
        meta.setPrettyPrint(ECS_PRETTYPRINT);
        meta.setHttpEquiv("Content-Type");
        meta.setContent("text/html; charset=utf-8");
        return meta;
    }

    private static meta metaViewport() {
        meta meta = new meta();
        meta.setPrettyPrint(ECS_PRETTYPRINT);
        meta.addAttribute("name", "viewport");
        // Pins the scale to 1 and turns off user zooming on clients that honor the viewport meta.
        meta.setContent("width=device-width, minimum-scale=1, maximum-scale=1, user-scalable=0");
        return meta;
    }

}
