/*
 * Static factories for Apache ECS XHTML elements used to build the markup of HTML emails. Each
 * factory creates a new element, turns on pretty printing and applies fixed defaults, such as no
 * border, spacing or padding on tables and left/top alignment on rows and cells. Callers nest the
 * returned elements (table, tr, td, a around img) and finally join head and body with html(). The
 * DOCTYPE string holds an HTML 4.01 Transitional declaration, and html() does not add it to its
 * output.
 */
package de.zalronix.license.core.email.util;

import org.apache.ecs.xhtml.a;
import org.apache.ecs.xhtml.body;
import org.apache.ecs.xhtml.head;
import org.apache.ecs.xhtml.html;
import org.apache.ecs.xhtml.img;
import org.apache.ecs.xhtml.table;
import org.apache.ecs.xhtml.td;
import org.apache.ecs.xhtml.th;
import org.apache.ecs.xhtml.tr;

public class Html
{
    protected static final boolean ECS_PRETTYPRINT = true;
    protected static final String DOCTYPE = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" "
                                            + "\"http://www.w3.org/" + "TR/html4/loose.dtd\">";

    /**
     * Zero border, cell spacing and padding give a layout table with no visible gaps between
     * cells, so the only visible lines are the ones solidLineTR draws.
     */
    public static final table table()
    {
        table tableElement = new table();

        tableElement.setPrettyPrint(ECS_PRETTYPRINT);
        tableElement.setBorder("0");
        tableElement.setCellSpacing("0");
        tableElement.setCellPadding("0");

        return tableElement;
    }

    /**
     * Every row from this factory aligns its content to the left and top unless the caller changes
     * it afterwards.
     */
    public static final tr tr()
    {
        tr row = new tr();
        row.setPrettyPrint(ECS_PRETTYPRINT);
        row.setAlign("left");
        row.setVAlign("top");
        return row;
    }

    public static final td td()
    {
        td cell = new td();
        cell.setPrettyPrint(ECS_PRETTYPRINT);
        cell.setAlign("left");
        cell.setVAlign("top");
        return cell;
    }

    /**
     * Starts from the one-argument noWrapTD, so the cell keeps its text and its nowrap style. The
     * width is set only when it is non-null, while align and valign are passed on unchecked.
     */
    public static td noWrapTD(final String text, String width, String align, String valign)
    {
        td cell = noWrapTD(text);
        cell.setPrettyPrint(ECS_PRETTYPRINT);
        if (null != width)
            cell.setWidth(width);
        cell.setAlign(align);
        cell.setVAlign(valign);
        return cell;
    }

    /**
     * The header cell gets its bold, non-wrapping look from an inline style rather than from
     * attributes.
     */
    private static th th(final String name)
    {
        th cell = new th(name);

        cell.setPrettyPrint(ECS_PRETTYPRINT);
        cell.setStyle("font-weight: bold; white-space: nowrap; ");

        return cell;
    }

    // Create a td element containing &nbsp;
    public static final td spaceTD()
    {
        td cell = new td();

        cell.setPrettyPrint(ECS_PRETTYPRINT);
        cell.addElement("&nbsp;");

        return cell;
    }

    /**
     * The nowrap inline style keeps the text on one line even when the cell is narrower than the
     * text.
     */
    public static final td noWrapTD(final String text)
    {
        td cell = new td(text);

        cell.setPrettyPrint(ECS_PRETTYPRINT);
        cell.setStyle("white-space: nowrap; ");

        return cell;
    }

    /**
     * A row with a single cell spanning numberCells columns, whose top border draws a horizontal
     * rule. For example, 4 spans a four-column table. The &nbsp; keeps the empty cell from
     * collapsing.
     */
    public static final tr solidLineTR(final int numberCells)
    {
        td cell = new td();

        cell.setPrettyPrint(ECS_PRETTYPRINT);

        tr row = new tr();
        row.setPrettyPrint(ECS_PRETTYPRINT);
        cell.addElement("&nbsp;");
        cell.setStyle("border-top: 1px solid black; ");
        cell.setColSpan(numberCells);
        row.addElement(cell);

        return row;
    }

    /**
     * Wraps the image in a link so the image itself can be clicked; the url is used as the href
     * exactly as given.
     */
    public static final a a(final String url, final img imgElement)
    {
        a anchor = new a();

        anchor.setPrettyPrint(ECS_PRETTYPRINT);

        anchor.setHref(url);
        anchor.addElement(imgElement);

        return anchor;
    }

    public static final html html(final head head, final body body)
    {
        html htmlElement = new html();

        htmlElement.setPrettyPrint(ECS_PRETTYPRINT);
        htmlElement.addElement(head);
        htmlElement.addElement(body);

        return htmlElement;
    }

    public static final img img(final String src, final String altText)
    {
        img imgElement = new img();

        imgElement.setPrettyPrint(ECS_PRETTYPRINT);
        imgElement.setSrc(src);
        imgElement.setAlt(altText);

        return imgElement;
    }

}
