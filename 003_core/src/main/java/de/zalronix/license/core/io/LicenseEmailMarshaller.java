/*
 * Converts a LicenseActivation to indented XML text and back with JAXB. The context is built once
 * for each instance in the constructor, and each call creates a new marshaller or unmarshaller
 * from it.
 */
package de.zalronix.license.core.io;

import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

public class LicenseEmailMarshaller
{
    private JAXBContext ctx;

    public LicenseEmailMarshaller() throws JAXBException
    {
        ctx = JAXBContext.newInstance(LicenseActivation.class);
    }

    public String marshal(LicenseActivation activation) throws JAXBException
    {
        Marshaller marshaller = ctx.createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        StringWriter stringWriter = new StringWriter();
        marshaller.marshal(activation, stringWriter);
        return stringWriter.toString();
    }

    public LicenseActivation unmarshal(InputStream in) throws JAXBException
    {
        Unmarshaller um = ctx.createUnmarshaller();
        // The context binds only LicenseActivation, so input with a different root element fails
        // to unmarshal.
        return (LicenseActivation) um.unmarshal(in);
    }
}
