/*
 * Renders the usage-alarm e-mail as an XHTML string with Apache ECS. The head carries a title, a
 * UTF-8 content-type meta, a viewport meta and a stylesheet built once per class. The body gets
 * one div for each non-empty Email text part, in which the placeholder tokens are replaced with
 * values from the same Email. The result is the inherited DOCTYPE followed by the html element.
 */
package de.zalronix.license.core.email;

import de.zalronix.license.core.email.entities.Email;
import de.zalronix.license.core.email.util.Html;
import de.zalronix.license.core.email.util.Tool;

import org.apache.ecs.xhtml.body;
import org.apache.ecs.xhtml.div;
import org.apache.ecs.xhtml.head;
import org.apache.ecs.xhtml.html;
import org.apache.ecs.xhtml.meta;
import org.apache.ecs.xhtml.style;

public final class EmailHtml extends Html implements EmailMessagePlaceholder{
  private static final String CSS_BODY = "color: #333; background: #fff; padding: 10px 4%; margin: 0; ";
  private static final String HTML_DOCTITLE = "Usage Alarm Message";
  /**
   * One style element, filled in the static block, is added to every head this class builds.
   */
  private static final style STYLE_IN_HEAD = new style(); 
  
  static {
    STYLE_IN_HEAD.setPrettyPrint(true);
    STYLE_IN_HEAD.setType("text/css");    
    STYLE_IN_HEAD.addElement("body * { margin: 0; padding: 0; border: 0; font: normal normal normal 13px/1.4em Arial, Helvetica, sans-serif; }");
    STYLE_IN_HEAD.addElement("body a { color: #006567; text-decoration: none; font: normal normal normal 10px/1.2em Arial, Helvetica, sans-serif;}");
    STYLE_IN_HEAD.addElement("body a:hover { text-decoration: underline; }");
    STYLE_IN_HEAD.addElement("hr { display: block; margin-top: 0.5em; margin-bottom: 0.5em; margin-left: auto; margin-right: auto; border-style: inset; border-width: 1px; }");
    STYLE_IN_HEAD.addElement("strong {font-weight: bold; white-space: nowrap; } ");
    STYLE_IN_HEAD.addElement("em {font-weight: normal; font-style: italic; white-space: nowrap; } ");  
  }
  
  private final Email email;
    
  /**
   * Package-private, so only code in this package creates it.
   */
  EmailHtml(Email email){
    this.email = email;
  }
    
  /**
   * Sections appear in a fixed order (subject, body, signature, footer), each in a div whose id
   * names the section for the stylesheet or mail clients.
   */
  StringBuilder htmlDocument(){
    body bodyElement = new body();
    bodyElement.setPrettyPrint(true);
    bodyElement.setStyle(CSS_BODY);
    addBodyElement(email.getSubjectInBody(),bodyElement,"subject_in_body");
    addBodyElement(email.getBody(),bodyElement,"message_body");
    addBodyElement(email.getSigned(),bodyElement,"message_signed");
    addBodyElement(email.getFooter(),bodyElement,"footer");    
    html htmlElement = html(head(HTML_DOCTITLE),bodyElement);
    
    StringBuilder sb = new StringBuilder();
    sb.append(DOCTYPE);
    sb.append("\n" + htmlElement.toString());
    return sb;
  }
  
  private final void addBodyElement(String data,body bodyElement,String id){
    // A text part that fails the Tool.nn check adds no div at all.
    if(!Tool.nn(data)){
      return;
    }
    div divElement = new div();
    divElement.setPrettyPrint(true);
    divElement.setID(id);
    // The text is trimmed before placeholders are replaced, so whitespace around the template is
    // dropped.
    divElement.addElement(resolvePlaceholders(data.trim()));
    bodyElement.addElement(divElement);
  }
  
  /**
   * String.replace swaps every literal occurrence of each placeholder; every getter and the master
   * license must be non-null, or replace throws NullPointerException.
   */
  private final String resolvePlaceholders(String template){
    return template
        .replace(VALUE_PLACEHOLDER_PERCENTAGE,email.getMaxPercentage())
        .replace(VALUE_PLACEHOLDER_LICENSEE,email.getMasterLicense().getLicensee())
        .replace(VALUE_PLACEHOLDER_LIMIT,email.getLimit())
        .replace(VALUE_PLACEHOLDER_TOKEN,email.getToken())
        .replace(VALUE_PLACEHOLDER_USAGE,email.getUsed());
  }
  
  /**
   * Children go in this order: the content-type meta, then the viewport meta, then the shared
   * style.
   */
  private static head head (String doctitle){
    head headElement = new head();
    headElement.setPrettyPrint(true);
    headElement.setTitle(doctitle);
    headElement.addElement(metaContent());
    headElement.addElement(metaViewport());
    headElement.addElement(STYLE_IN_HEAD);
    return headElement;    
  }
  
  private static meta metaContent(){
    meta metaElement = new meta();
    metaElement.setPrettyPrint(true);
    metaElement.setHttpEquiv("Content-Type");
    metaElement.setContent("text/html; charset=utf-8");
    return metaElement;
  }
  
  /**
   * Fixes the scale at 1 and turns off user zoom on mobile clients.
   */
  private static meta metaViewport(){
    meta metaElement = new meta();
    metaElement.setPrettyPrint(true);
    metaElement.addAttribute("name","viewport");
    metaElement.setContent("width=device-width, minimum-scale=1, maximum-scale=1, user-scalable=0");
    return metaElement;
  }
}
