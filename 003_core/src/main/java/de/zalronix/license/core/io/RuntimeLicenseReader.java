package de.zalronix.license.core.io;

import de.zalronix.license.core.des.TripleDES;
import de.zalronix.license.core.rsa.CipherIO;
import de.zalronix.license.core.sectoken.SecurityTokenCreater;
import de.zalronix.licensing.entities.MasterLicense;
import de.zalronix.licensing.entities.RuntimeLicense;
import de.zalronix.licensing.exception.LicensingException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * IO to deal with run-time licenses.
 * 
 */
public final class RuntimeLicenseReader {
	private static final Logger log = LoggerFactory.getLogger(RuntimeLicenseReader.class);

	// no instantiate
	private RuntimeLicenseReader() {
	}

	private static RuntimeLicenseMarshaller marshaller = null;

	/**
	 * Loads a activated runtime. Throws a <code>LicensingException</code>, if the security token can not decrypt the
	 * license.
	 * 
	 * @param master
	 *            master license.
	 * @param securityToken
	 *            should be securely stored.
	 * @param license
	 *            to be loaded.
	 * @throws LicensingException
	 *             if the master or the security token can not decrypt the license.
	 */
	public static synchronized RuntimeLicense getActivatedRuntime(MasterLicense master, String securityToken,
			byte[] license) throws Exception
	{
		// check, if we are able to open it with the master key.
		byte[] out = null;
		try {
			out = decryptByMaster(master, license);
		}
		catch (Exception e) {
			if (log.isDebugEnabled()) {
				log.debug("getActivatedRuntime: " + (null != master ? master.print() : "NULL"));
				log.debug("getActivatedRuntime: securityToken = " + (null != securityToken ? "***" : "NULL"));
				log.debug("getActivatedRuntime: license = " + (null != license ? license.length + " bytes" : "NULL"));
			}
			throw new LicensingException("Couldn't read runtime license. Master doesn't match!", e);
		}

		if (log.isTraceEnabled()) {
			log.trace("getActivatedRuntime: license decrypted by master = " + (null != out ? out.length + " bytes"
					: "NULL"));
		}

		// try to open it with the security token
		byte[] xml = null;
		try {
			xml = TripleDES.decrypt(securityToken, out);
			if (log.isTraceEnabled()) {
				log.trace("getActivatedRuntime: license decrypted by des = " + (null != xml ? xml.length
						+ " bytes: \n " + new String(xml) : "NULL"));
			}
		}
		catch (Exception e) {
			if (log.isDebugEnabled()) {
				log.debug("getActivatedRuntime: " + (null != master ? master.print() : "NULL"));
				log.debug("getActivatedRuntime: securityToken = " + (null != securityToken ? "***" : "NULL"));
				log.debug("getActivatedRuntime: license = " + (null != license ? license.length + " bytes" : "NULL"));
				log.debug("getActivatedRuntime: license decrypted by des with securityToken  ERROR: ", e);
			}
			throw new LicensingException("Couldn't read runtime license. Activation invalid!", e);
		}
		return getMarshaller().unmarshal(new ByteArrayInputStream(xml));
	}

	private static byte[] decryptByMaster(MasterLicense master, byte[] license) throws Exception {
		InputStream dst = CipherIO.createDecryptingStream(master.getPublicruntimekey(), new ByteArrayInputStream(
				license));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; (i = dst.read()) != -1;) {
			out.write(i);
		}
		out.close();
		return out.toByteArray();
	}

	/**
	 * Tries to load an activated license by creating different security tokens. see
	 * {@link SecurityTokenCreater#createTokens()}. Everything not unmarshable by a token gets ignored because of
	 * {@link Exception}.
	 * 
	 * @param master
	 *            master license to check if the run-time license is bound to this master.
	 */
	public static synchronized RuntimeLicense getActivatedRuntime(MasterLicense master, byte[] license) throws Exception
	{

		List<String> tokens = SecurityTokenCreater.createTokens();
		for (String sectoken : tokens) {
			try {
				return getActivatedRuntime(master, sectoken, license);
			}
			catch (Exception ex) {
				if (log.isDebugEnabled()) {
					log.error("ignored exception: getActivatedRuntime for " + (null != master ? master.print() : "NULL"), ex);
				}
			}
		}
		throw new RuntimeException("Not able to determine correct System Key.");
	}

	public static synchronized RuntimeLicense getDeactivatedRuntime(MasterLicense master, byte[] license)
			throws Exception
	{
		// check, if we are able to open it with the public runtime key of the master.
		InputStream dst = CipherIO.createDecryptingStream(master.getPublicruntimekey(), new ByteArrayInputStream(
				license));
		return getMarshaller().unmarshal(dst);
	}

	private static RuntimeLicenseMarshaller getMarshaller() throws JAXBException {

		if (marshaller == null) {
			marshaller = new RuntimeLicenseMarshaller();
		}
		return marshaller;
	}
}
