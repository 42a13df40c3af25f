/*
 * Renders a license's function groups and properties as an XHTML page string built with Apache
 * ECS. The constructor normalises its input once: it splits the comma-separated group list, trims
 * and sorts the entries, then copies and sorts the property keys, so both columns appear
 * alphabetically. html() lays the two lists side by side in one table. When the group text
 * mentions an error, html() hands over to error(), which lists only the group entries under a red
 * heading.
 */
package de.zalronix.license.ui.swing;

import de.zalronix.licensing.api.LicenseInformations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.ecs.xhtml.body;
import org.apache.ecs.xhtml.div;
import org.apache.ecs.xhtml.h3;
import org.apache.ecs.xhtml.hr;
import org.apache.ecs.xhtml.html;
import org.apache.ecs.xhtml.table;
import org.apache.ecs.xhtml.td;
import org.apache.ecs.xhtml.th;
import org.apache.ecs.xhtml.tr;

final class FunctionGroupsAndPropertiesHtml {
	
	private static final String WIDTH = "100%";
	private static final String PADDING = "1px 1px 1px 1px";
	private static final String BSP = "&nbsp;";

	private final String[] groups;
	private final List<String> keys;
	private final Map<String, String> map;
	private final boolean error;
	
	FunctionGroupsAndPropertiesHtml(String functionGroups, LicenseInformations li) {
        this(functionGroups, li.getProperties());
	}

	FunctionGroupsAndPropertiesHtml(String functionGroups, Map<String, String> map) {
        // The match is case-insensitive and can occur anywhere in the text, so a group list such
        // as "License ERROR: expired" switches the whole page to the error view.
        error = -1 != functionGroups.toLowerCase().indexOf("error");
        // Splitting an empty string still yields one empty group, so the table always has at least
        // one body row.
        groups = functionGroups.split(",");
        for(int i=0, n=groups.length; i<n; i++){
        	groups[i] = groups[i].trim();
        }
        Arrays.sort(groups);
        this.map = map;
        keys = new ArrayList<String>(map.keySet());
        Collections.sort(keys);
	}

	String html(){
		if(error){
			return error();
		}
        
		div headingDiv = new div();
		
		String space = BSP + BSP + BSP + BSP;
		h3 heading = new h3(space + "Licensed Function Groups and Properties");
		
		headingDiv.addElement(heading);
		headingDiv.addElement(new hr());
		
		table table = new table();
		table.setBorder(0);
		table.setHeight(WIDTH);

		th groupsHeader = new th("Available Function Groups");
		groupsHeader.setAlign("left");
		groupsHeader.setWidth(300);
		
		th propertiesHeader = new th("Properties and their Values");
		propertiesHeader.setColSpan(3);
		propertiesHeader.setAlign("left");
		
		tr headerRow = new tr();
		headerRow.setStyle("");
		headerRow.setAlign("left");
		headerRow.addElement(groupsHeader);
		headerRow.addElement(propertiesHeader);
		table.addElement(headerRow);
		
		// The row count is the longer of the two lists. For 2 groups and 3 properties the loop
		// makes 3 rows; the third has a blank group cell followed by the key, " = " and value
		// cells.
		for(int i=0, n=Math.max(keys.size(), groups.length); i<n; i++){
			
	        tr tr = new tr();
			if(groups.length > i){
	            tr.addElement(new td(groups[i]));
			} else {
	            tr.addElement(new td(BSP));
			}
			
			if(keys.size() > i){
	            tr.addElement(new td(keys.get(i)));
	            tr.addElement(new td(" = "));
	            tr.addElement(new td(map.get(keys.get(i))));
			}else{
	            // Rows past the last property get a single empty cell instead of three.
	            tr.addElement(new td());
			}
	        table.addElement(tr);
		}
		div tableDiv = new div();
        tableDiv.setStyle("vertical-align: top;  display: table-cell;");
        tableDiv.addElement(table);
		
		final html html = new html();
		// Removes the xmlns attribute from the root element, so the output starts with a plain
		// html tag.
		html.removeAttribute("xmlns");
		body body = new body();
		body.setStyle("display: table; vertical-align: top; height: " + WIDTH + "; width: " + WIDTH + "; padding: " + PADDING + "; margin: " + PADDING + ";");
		body.setPrettyPrint(true);
		body.addElement(headingDiv);
		body.addElement(tableDiv);
		tableDiv.setStyle("height:350px");
		html.addElement(body);
		return html.toString();
	}
	
	String error(){
		div headingDiv = new div();
		
		String space = BSP + BSP + BSP + BSP;
		h3 heading = new h3(space + "ERROR");
		heading.setStyle("color: red");
		headingDiv.addElement(heading);
		
		table table = new table();
		table.setBorder(0);
		table.setHeight(WIDTH);
		
		// This loop runs up to the longer list, as in html(), but fills only group cells, so any
		// extra iterations add empty rows.
		for(int i=0, n=Math.max(keys.size(), groups.length); i<n; i++){
	        tr tr = new tr();
			if(groups.length > i){
	            tr.addElement(new td(groups[i]));
			}
	        table.addElement(tr);
		}
		div tableDiv = new div();
        tableDiv.addElement(table);
		
		final html html = new html();
		html.removeAttribute("xmlns");
		body body = new body();
		body.setStyle("height: " + WIDTH + "; width: " + WIDTH + "; padding: " + PADDING + "; margin: " + PADDING + ";");
		body.setPrettyPrint(true);
		body.addElement(headingDiv);
		body.addElement(tableDiv);
		tableDiv.setStyle("height:300px");
		html.addElement(body);
		return html.toString();
	}
}
