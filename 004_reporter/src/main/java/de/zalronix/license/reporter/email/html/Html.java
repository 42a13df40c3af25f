/*
 * Provides static factory helpers for Apache ECS XHTML elements that the email HTML builders
 * share: links, images, tables, rows, cells and the html root. Every helper turns pretty printing
 * on through ECS_PRETTYPRINT, so the generated markup is indented. Each helper returns a fresh
 * element for the caller to fill. Subclasses also reuse the doctype, the non-breaking space entity
 * and the table background color kept here as constants.
 */
package de.zalronix.license.reporter.email.html;

import org.apache.ecs.xhtml.a;
import org.apache.ecs.xhtml.body;
import org.apache.ecs.xhtml.head;
import org.apache.ecs.xhtml.html;
import org.apache.ecs.xhtml.img;
import org.apache.ecs.xhtml.table;
import org.apache.ecs.xhtml.td;
import org.apache.ecs.xhtml.th;
import org.apache.ecs.xhtml.tr;

class Html {
    protected static final boolean ECS_PRETTYPRINT = true;
    protected static final String DOCTYPE = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">";
    /**
     * Used as the content of otherwise blank cells and as a leading pad before cell text.
     */
    protected static final String BSP = "&nbsp;";
    /**
     * Hex color without a leading '#', passed to setBgColor to shade alternating report rows.
     */
    protected static final String COLOR_TABLE_BACKGROUND = "E6E6E6";

    public static final a a(final String url, final img img) {
        a link;

        link = new a();
        link.setPrettyPrint(ECS_PRETTYPRINT);

        link.setHref(url);
        link.addElement(img);
        return link;
    }

    public static final html html(final head head, final body body) {
        html html;

        html = new html();
        html.setPrettyPrint(ECS_PRETTYPRINT);
        html.addElement(head);
        html.addElement(body);

        return html;
    }

    /**
     * Keeps the cell text on one line through an inline white-space style.
     */
    public static final td noWrapTD(final String string) {
        td td;

        td = new td(string);
        td.setPrettyPrint(ECS_PRETTYPRINT);
        td.setStyle("white-space: nowrap; ");
        return td;
    }

    public static final td spaceTD() {
        td td;

        td = new td();
        td.setPrettyPrint(ECS_PRETTYPRINT);

        td.addElement(BSP);
        return td;
    }

    public static final img img(final String string, final String alt) {
        img img;

        img = new img();
        img.setPrettyPrint(ECS_PRETTYPRINT);

        img.setSrc(string);
        img.setAlt(alt);
        return img;
    }

    /**
     * Returns a row holding one blank cell that spans colspan columns, whose top border draws the
     * rule. To cover the full width, colspan must match the table's column count; for example, 3
     * shown columns need colspan 3.
     */
    public static final tr solidLineTR(final int colspan) {
        td td;
        tr tr;
        td = new td();
        td.setPrettyPrint(ECS_PRETTYPRINT);
        td.addElement(BSP);
        td.setStyle("border-top: 1px solid black; ");
        td.setColSpan(colspan);

        tr = new tr();
        tr.setPrettyPrint(ECS_PRETTYPRINT);
        tr.addElement(td);

        return tr;
    }

    /**
     * Builds on the one-argument noWrapTD. The width is set only when it is non-null, while align
     * and valign are passed on as given.
     */
    public static td noWrapTD(final String string, final String width, final String align, final String valign) {
        td td;

        td = noWrapTD(string);
        td.setPrettyPrint(ECS_PRETTYPRINT);

        if (null != width) {
            td.setWidth(width);
        }

        td.setAlign(align);
        td.setVAlign(valign);
        return td;
    }

    /**
     * Default cell, aligned left and to the top; tr() below applies the same alignment to a row.
     */
    public static final td td() {
        td td;

        td = new td();
        td.setPrettyPrint(ECS_PRETTYPRINT);
        td.setAlign("left");
        td.setVAlign("top");
        return td;
    }

    public static final tr tr() {
        tr tr;

        tr = new tr();
        tr.setPrettyPrint(ECS_PRETTYPRINT);
        tr.setAlign("left");
        tr.setVAlign("top");
        return tr;
    }

    @SuppressWarnings("deprecation")
    public static final table table() {
        table tab;

        tab = new table();
        tab.setPrettyPrint(ECS_PRETTYPRINT);
        tab.setBorder("0");
        tab.setCellSpacing("0");
        tab.setCellPadding("0");
        return tab;
    }

    /**
     * Header cell with bold, non-wrapping text set as an inline style.
     */
    public static th th(final String value) {
        th th;

        th = new th(value);
        th.setPrettyPrint(ECS_PRETTYPRINT);
        th.setStyle("font-weight: bold; white-space: nowrap; ");

        return th;
    }

}
