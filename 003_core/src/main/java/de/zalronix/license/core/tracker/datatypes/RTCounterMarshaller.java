/*
 * Turns RTCounterXML objects into indented XML text and reads them back from a stream. Both
 * directions use one JAXB context, which is built once per instance.
 */
package de.zalronix.license.core.tracker.datatypes;

import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class RTCounterMarshaller {

	private JAXBContext ctx;

	public RTCounterMarshaller() throws JAXBException {
		ctx = JAXBContext.newInstance(RTCounterXML.class);
	}
	
	public String marshal(RTCounterXML rtCounter) throws JAXBException {
		// A new Marshaller is made on every call, because JAXB marshallers are not thread-safe,
		// while the shared context is.
		Marshaller marshaller = ctx.createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		StringWriter stringWriter = new StringWriter();
		marshaller.marshal(rtCounter, stringWriter);
		return stringWriter.toString();
	}

	public RTCounterXML unmarshal(InputStream in) throws JAXBException {
		Unmarshaller um = ctx.createUnmarshaller();
		// parse through a reader that does not resolve external entities
		SAXSource source;
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			source = new SAXSource(spf.newSAXParser().getXMLReader(), new InputSource(in));
		} catch (ParserConfigurationException | SAXException e) {
			// Parser setup failures are wrapped, so callers only need to handle JAXBException.
			throw new JAXBException(e);
		}
		// The context knows only RTCounterXML, so this is the only root type the cast expects.
		return (RTCounterXML) um.unmarshal(source); 
	}

	
}
