/*
 * Converts a RuntimeLicense to indented XML text and back with JAXB, and logs the object summary
 * and the XML at trace level. The JAXBContext is built once in the constructor and kept in a final
 * field. Each call creates a new Marshaller or Unmarshaller from it, so no marshalling state is
 * shared between calls.
 */
package de.zalronix.license.core.io;

import de.zalronix.licensing.entities.RuntimeLicense;

import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RuntimeLicenseMarshaller
{

    private static final Logger log = LoggerFactory.getLogger(RuntimeLicenseMarshaller.class);

    private final JAXBContext ctx;

    public RuntimeLicenseMarshaller() throws JAXBException
    {
        ctx = JAXBContext.newInstance(RuntimeLicense.class);
    }

    public String marshal(RuntimeLicense runtimeLicense) throws JAXBException
    {
        // The guard means the print() summary is built only when trace logging is on.
        if (log.isTraceEnabled())
        {
            log.trace("marshal source " + runtimeLicense.print());
        }

        Marshaller marshaller = ctx.createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        StringWriter stringWriter = new StringWriter();
        marshaller.marshal(runtimeLicense, stringWriter);

        String runtimeLicenseMarshal = stringWriter.toString();

        if (log.isTraceEnabled())
        {
            log.trace("marshal DONE \n" + runtimeLicenseMarshal);
        }
        return runtimeLicenseMarshal;
    }

    public RuntimeLicense unmarshal(InputStream in) throws JAXBException
    {
        Unmarshaller um = ctx.createUnmarshaller();

        // The context binds only RuntimeLicense, so XML with a different root element fails to
        // unmarshal, and the cast always receives that type.
        RuntimeLicense runtimeLicense = (RuntimeLicense) um.unmarshal(in);

        if (log.isTraceEnabled())
        {
            log.trace("unmarshal DONE " + runtimeLicense.print());
        }

        return runtimeLicense;
    }
}
