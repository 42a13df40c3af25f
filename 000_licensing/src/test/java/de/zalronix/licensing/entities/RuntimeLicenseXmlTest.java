/*
 * Checks RuntimeLicense in two ways: validateCompleteness rejects a new license and one with only
 * serial, master reference and time limit, and passes once function groups are set. A filled
 * license is then written to XML with JAXB and read back, and every field compares equal except
 * raw, which comes back null.
 */
package de.zalronix.licensing.entities;

import static org.junit.jupiter.api.Assertions.*;

import de.zalronix.licensing.exception.LicensingException;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collections;

import javax.xml.bind.JAXBContext;

import org.junit.jupiter.api.Test;

class RuntimeLicenseXmlTest {

	@Test
	void roundTripKeepsAllButRawAndCompletenessIsChecked() throws Exception {
		RuntimeLicense rt = new RuntimeLicense();
		assertThrows(LicensingException.class, rt::validateCompleteness);
		rt.setUniqueserialid(42L);
		rt.setMasterreference(7L);
		rt.setTimelimit(1000L);
		// Serial, master reference and time limit alone are not enough; the function groups set
		// next make the check pass.
		assertThrows(LicensingException.class, rt::validateCompleteness);
		rt.setFunctiongroups(Arrays.asList("OCR", "Archive"));
		rt.validateCompleteness();
		rt.setProperties(Collections.singletonMap("pages", "12"));
		rt.setDes(new byte[] { 1, 2, 3 });
		rt.setRaw(new byte[] { 9 });

		JAXBContext ctx = JAXBContext.newInstance(RuntimeLicense.class);
		StringWriter xml = new StringWriter();
		ctx.createMarshaller().marshal(rt, xml);
		RuntimeLicense read = (RuntimeLicense) ctx.createUnmarshaller().unmarshal(new StringReader(xml.toString()));

		assertEquals(42L, read.getUniqueserialid());
		assertEquals(7L, read.getMasterreference());
		assertEquals(Long.valueOf(1000L), read.getTimelimit());
		assertEquals(rt.getFunctiongroups(), read.getFunctiongroups());
		assertEquals(rt.getProperties(), read.getProperties());
		assertArrayEquals(rt.getDes(), read.getDes());
		assertNull(read.getRaw());
	}
}
