/*
 * Maps the license element of the namespace to LicenseAnnotationBeanDefinitionParser, so each such
 * element in Spring XML is parsed by it.
 */
package de.zalronix.license.annotations.xml;

import org.springframework.beans.factory.xml.NamespaceHandlerSupport;

public class LicenseAnnotationNamespaceHandler extends NamespaceHandlerSupport {

	public void init() {
		registerBeanDefinitionParser("license",
				new LicenseAnnotationBeanDefinitionParser());
	}
}
