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

/**
 * Renders a license's function groups and properties as an XHTML page. Groups and property keys
 * are sorted separately and laid out side by side, so a row does not pair a group with a related
 * property.
 */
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
        // Any occurrence of "error", in any case, switches html() to the error page.
        error = -1 != functionGroups.toLowerCase().indexOf("error");
        // Comma separated, trimmed, then sorted: " B, A" gives ["A", "B"]. An empty string still
        // yields one empty group.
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
        
		div div0 = new div();
		
		String space = BSP + BSP + BSP + BSP;
		h3 h3_0 = new h3(space + "Licensed Function Groups and Properties");
		
		div0.addElement(h3_0);
		div0.addElement(new hr());
		
		table table = new table();
		table.setBorder(0);
		table.setHeight(WIDTH);

		th c1 = new th("Available Function Groups");
		c1.setAlign("left");
		c1.setWidth(300);
		
		th c2 = new th("Properties and their Values");
		c2.setColSpan(3);
		c2.setAlign("left");
		
		tr tr0 = new tr();
		tr0.setStyle("");
		tr0.setAlign("left");
		tr0.addElement(c1);
		tr0.addElement(c2);
		table.addElement(tr0);
		
		// One row per index up to the longer list; the shorter side gets an empty cell. Example: 3
		// groups and 1 property give 3 rows, two of them with a single empty property cell.
		for(int i=0, n=Math.max(keys.size(), groups.length); i<n; i++){
			
	        tr tr = new tr();
			if(groups.length > i){
	            td td1 = new td(groups[i]);
	            tr.addElement(td1);
			} else {
	            td td1 = new td(BSP);
	            tr.addElement(td1);
			}
			
			if(keys.size() > i){
	            td td1 = new td(keys.get(i));
	            td td2 = new td(" = ");
	            td td3 = new td(map.get(keys.get(i)));
	            tr.addElement(td1);
	            tr.addElement(td2);
	            tr.addElement(td3);
			}else{
	            td td1 = new td();
	            tr.addElement(td1);
			}
	        table.addElement(tr);
		}
		div div3 = new div();
        div3.setStyle("vertical-align: top;  display: table-cell;");
        div3.addElement(table);
		
		final html html = new html();
		html.removeAttribute("xmlns");
		body body = new body();
		body.setStyle("display: table; vertical-align: top; height: " + WIDTH + "; width: " + WIDTH + "; padding: " + PADDING + "; margin: " + PADDING + ";");
		body.setPrettyPrint(true);
		body.addElement(div0);
		body.addElement(div3);
		div3.setStyle("height:350px");
		html.addElement(body);
		return html.toString();
	}
	
	/**
	 * Lists only the groups, which hold the error text; properties are not shown.
	 */
	String error(){
		div div0 = new div();
		
		String space = BSP + BSP + BSP + BSP;
		h3 h3_0 = new h3(space + "ERROR");
		h3_0.setStyle("color: red");
		div0.addElement(h3_0);
		
		table table = new table();
		table.setBorder(0);
		table.setHeight(WIDTH);
		
		// Rows beyond the group count stay empty, since only groups are added here.
		for(int i=0, n=Math.max(keys.size(), groups.length); i<n; i++){
	        tr tr = new tr();
			if(groups.length > i){
	            td td1 = new td(groups[i]);
	            tr.addElement(td1);
			}
	        table.addElement(tr);
		}
		div div2 = new div();
        div2.addElement(table);
		
		final html html = new html();
		html.removeAttribute("xmlns");
		body body = new body();
		body.setStyle("height: " + WIDTH + "; width: " + WIDTH + "; padding: " + PADDING + "; margin: " + PADDING + ";");
		body.setPrettyPrint(true);
		body.addElement(div0);
		body.addElement(div2);
		div2.setStyle("height:300px");
		html.addElement(body);
		return html.toString();
	}
}
