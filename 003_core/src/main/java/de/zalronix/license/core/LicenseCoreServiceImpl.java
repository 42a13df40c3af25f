/*
 * Builds master and runtime licenses, activates and deactivates runtime licenses, and unpacks
 * customer activation and deactivation files. Each license is marshalled to XML and encrypted into
 * raw bytes. Masters use the private key from the KeyPairProvider; runtime licenses and responses
 * use the master's runtime private key. Activation and deactivation first run
 * ActivationDeactivationValidation, then the LicenseHistoryStatus check, and only then change and
 * marshal the runtime license. setKeyProvider must be called before completing a master or
 * unpacking a file.
 */
package de.zalronix.license.core;

import de.zalronix.license.core.des.TripleDES;
import de.zalronix.license.core.io.ActivationFileCreater;
import de.zalronix.license.core.io.LicenseActivation;
import de.zalronix.license.core.io.MasterLicenseMarshaller;
import de.zalronix.license.core.io.MasterLicenseReader;
import de.zalronix.license.core.io.RuntimeLicenseMarshaller;
import de.zalronix.license.core.io.RuntimeLicenseReader;
import de.zalronix.license.core.rsa.CipherIO;
import de.zalronix.license.core.rsa.KeyPairProvider;
import de.zalronix.license.core.rsa.RSAPairManagement;
import de.zalronix.license.core.time.TimeHelper;
import de.zalronix.licensing.api.ActivationResponseCodes;
import de.zalronix.licensing.api.LicenseCoreService;
import de.zalronix.licensing.api.LicenseHistoryStatus;
import de.zalronix.licensing.entities.ActivationData;
import de.zalronix.licensing.entities.MasterLicense;
import de.zalronix.licensing.entities.RuntimeLicense;
import de.zalronix.licensing.exception.ActivationDeactivationValidationException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyPair;
import java.security.PublicKey;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class LicenseCoreServiceImpl implements LicenseCoreService {

	private static final Logger log = LoggerFactory.getLogger(LicenseCoreServiceImpl.class);
	/**
	 * This is set only through setKeyProvider; while it is null, createRawMaster and both unpack
	 * methods fail with a NullPointerException.
	 */
	private KeyPairProvider keyProvider;
	 
	/**
	 * Supplies the status-change validity that is added to the current time on activation and
	 * deactivation.
	 */
	@Autowired(required=true)
	private LicenseCoreProperties licenseCorePropertes;
	
	/**
	 * A new key pair is generated only when both runtime keys are null. If either key is set, both
	 * existing values are taken as they are and update is true.
	 */
	@Override
	public final MasterLicense completeMasterLisence(MasterLicense data)
			throws Exception {
		// - 1 validate data
		data.validateCompleteness();
		String msg = "master-license completition";
		log.debug(msg + " ...");
		// - 2 get private key
		byte[] privateKey;
		byte[] publicKey;
		boolean update;
		if (null == data.getPrivateruntimekey()
				&& null == data.getPublicruntimekey()) {
			KeyPair keys = RSAPairManagement.generateAsymmetricKeys();
			privateKey = RSAPairManagement.privateKeyToBinary(keys);
			publicKey = RSAPairManagement.publicKeyToBinary(keys);
			update = false;
		} else {
			privateKey = data.getPrivateruntimekey();
			publicKey = data.getPublicruntimekey();
			update = true;
		}

		// For a new pair, the private key is cleared before marshalling so the raw master XML does
		// not contain it, then restored at step 4 so the caller still receives it. With update
		// true, the entity is marshalled with whatever private key it holds.
		if (!update) {
			data.setPublicruntimekey(publicKey);
			// if temporary was set, but the same will be valid for marshaling,
			// set NULL value
			data.setPrivateruntimekey(null);
		}
		// - 2.5 define created
		data.setCreated(TimeHelper.now());
		// - 3 marshal master data
		byte[] raw = createRawMaster(data);
		// - 4 re-set private key from generated keys
		if (!update) {
			data.setPrivateruntimekey(privateKey);
			data.setPublicruntimekey(publicKey);
		}
		// - 5 set raw-data
		data.setRaw(raw);
		// - 6 return result
		
		log.debug(msg + " DONE " + data.print());
		return data;
	}

	/**
	 * Sets a fresh random DES key, the master's serial id as reference, a creation time and
	 * activated 0 before encrypting. These fields are already written when a missing key raises
	 * the exception, so the passed entity changes even on failure.
	 */
	@Override
	public final RuntimeLicense completeRuntimeLicense(MasterLicense masterLicense,
			RuntimeLicense data)
			throws Exception {

		// - 1 validate data
		data.validateCompleteness();
		String msg = "runtime-license completition";
		log.debug(msg + " ...");

		// private-key is in the master-entity if it was set that way
		// create DES key
		data.setDes(TripleDES.createRandomDESKey());
		// - 2 reference to master
		data.setMasterreference(masterLicense.getUniqueserialid());
		
		data.setCreated(TimeHelper.now());
		// - 2.5 not activated
		data.setActivated(0L);
		// - 3 sign runtime data with master-private key
		byte[] privateKey = masterLicense.getPrivateruntimekey();
		log.trace("private key = [" + privateKey + "]");
		// An empty array is rejected like null, since neither gives a key to encrypt with.
		if (null == privateKey || 0 == privateKey.length) {
			throw new Exception(
					"No private key while createing run-time license. Master-license Uniqueserialid = "
							 + masterLicense.getUniqueserialid());
		}
		byte[] raw = createRawRuntime(data, privateKey);
		// - 4 set raw-data
		data.setRaw(raw);
		// - 5 return result
		log.debug(msg + " DONE " + data.print());
		return data;
	}

	/**
	 * Encrypts the UTF-8 bytes of the master XML with the provider's private key into an in-memory
	 * buffer. The buffer is read only after close, so everything written has passed through the
	 * encrypting stream.
	 */
	private byte[] createRawMaster(MasterLicense data) throws Exception {
		MasterLicenseMarshaller marshal = new MasterLicenseMarshaller();
		String xml = marshal.marshal(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		OutputStream cryptOut = CipherIO.createHTLEncryptingStream(keyProvider.getPrivateKey(), out);
		cryptOut.write(xml.getBytes("UTF8"));
		cryptOut.flush();
		cryptOut.close();
		return out.toByteArray();
	}

	/**
	 * Same flow as createRawMaster, but uses the given binary private key and
	 * CipherIO.createEncryptingStream.
	 */
	private byte[] createRawRuntime(RuntimeLicense data, byte[] privateKey)
			throws JAXBException, Exception, IOException,
			UnsupportedEncodingException {
		RuntimeLicenseMarshaller runtimeMarshal = new RuntimeLicenseMarshaller();
		String xml = runtimeMarshal.marshal(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		OutputStream cryptOut = CipherIO.createEncryptingStream(privateKey, out);
		cryptOut.write(xml.getBytes("UTF8"));
		cryptOut.close();
		return out.toByteArray();
	}

	/**
	 * The order matters. ActivationDeactivationValidation throws first, then LicenseHistoryStatus
	 * returns a code where null means accepted, and only after both does the runtime license
	 * change.
	 */
	@Override
	public byte[] activateRuntimeLicense(MasterLicense masterLicense,
			RuntimeLicense runtimeLicense,
			LicenseHistoryStatus licenseHistoryStatus, ActivationData customerRequest)
			throws Exception {
		
		// 1. Functional validations
		ActivationDeactivationValidation.validateActivation(masterLicense,
				runtimeLicense);
		// 2. Validation by backend
		ActivationResponseCodes historyError = licenseHistoryStatus
				.validateActivation(customerRequest.getVolumeUsed());
		if (null != historyError) {
			throw new ActivationDeactivationValidationException(historyError);
		}

		// 3. Settings for runtime-license
		runtimeLicense.setActivated(TimeHelper.now());
		runtimeLicense.setDeactivated(0l);
		// With the default 1209600000 ms, the status stays valid until 14 days after activation.
		runtimeLicense.setStatusValidTo(TimeHelper.now()
				+ licenseCorePropertes.getStatusChangeValidity());
		if (log.isDebugEnabled()) {
			log.debug("activating " + runtimeLicense.print());
		}

		// 4. marshal runtime-license
		RuntimeLicenseMarshaller runtimeMarshal = new RuntimeLicenseMarshaller();
		// The response has two layers: the XML is first Triple-DES encrypted with the customer's
		// security token, then that ciphertext is encrypted again with the master's runtime
		// private key.
		String xml = runtimeMarshal.marshal(runtimeLicense);
		// 5. encrypt with security-token
		byte[] encrypt = TripleDES.encrypt(customerRequest.getSecurityToken(), xml.getBytes("UTF8"));
		// 6. use master-license private key for encrypting response for customer
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] binaryPrivateKey = masterLicense.getPrivateruntimekey();
		OutputStream cryptOut = CipherIO.createEncryptingStream(binaryPrivateKey, out);
		cryptOut.write(encrypt);
		cryptOut.close();
		return out.toByteArray();
	}

	/**
	 * Mirrors activateRuntimeLicense, with three differences. The backend check also gets the
	 * security token, activated is reset to 0 and deactivated set to now, and the response has
	 * only the master-key layer, no Triple-DES layer.
	 */
	@Override
	public byte[] deactivateRuntimeLicense(MasterLicense masterLicense,
			RuntimeLicense runtimeLicense,
			LicenseHistoryStatus licenseHistoryStatus, ActivationData customerRequest)
			throws Exception {
		// 1. Functional validations
		ActivationDeactivationValidation.validateDeactivation(masterLicense,
				runtimeLicense);
		// 2. Validation by backend
		ActivationResponseCodes historyError = licenseHistoryStatus
				.validateDeactivation(customerRequest.getVolumeUsed(), customerRequest.getSecurityToken());
		if (null != historyError) {
			throw new ActivationDeactivationValidationException(historyError);
		}
		// 3. Settings for runtime-license
		runtimeLicense.setActivated(0l);
		runtimeLicense.setDeactivated(TimeHelper.now());
		runtimeLicense.setStatusValidTo(TimeHelper.now()
				+ licenseCorePropertes.getStatusChangeValidity());
		if (log.isDebugEnabled()) {
			log.info("deactivating runtime-license " + runtimeLicense.print());
		}
		// 4. marshal runtime-license
		RuntimeLicenseMarshaller runtimeMarshal = new RuntimeLicenseMarshaller();
		String runtimeLicenseXML = runtimeMarshal.marshal(runtimeLicense);
		// 5. encrypt runtime-license
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		OutputStream cryptOut = CipherIO.createEncryptingStream(masterLicense.getPrivateruntimekey(), out);
		cryptOut.write(runtimeLicenseXML.getBytes("UTF8"));
		cryptOut.close();
		return out.toByteArray();
	}

	/**
	 * Returns null, not an exception, for a null or empty file. The master is read with the
	 * provider's public key, and the runtime through getDeactivatedRuntime, so it must be in
	 * deactivated state. Ids, token and volume data go to the backend as ActivationData.
	 */
	@Override
	public ActivationData unpackActivationFile(byte[] activationfile) throws Exception {
		if (null==activationfile||activationfile.length==0) {
			return null;
		}
		log.debug("unpacking activation file: size = "+activationfile.length+" bytes");
		// 1. decode activation file structure
		LicenseActivation decoded;
		try {
			decoded = ActivationFileCreater.decodeActivationFile(activationfile);
		} catch (Exception e) {
			log.error("Failure while decoding activation file: size = "+activationfile.length+" CONTENTS:\n"+new String(activationfile), e);
			// Only the text of the original exception is passed on; its stack trace appears only
			// in the log entry above.
			throw new Exception(e.toString());
		}
		log.debug("activation file decoded " + decoded.print());
		// 2. read master-license
		PublicKey publicKey = keyProvider.getPublicKey();
		log.debug("Public key while unpacking activation file: "+publicKey);
			MasterLicense masterLicense = MasterLicenseReader
					.getMasterLicense(
							publicKey, decoded.getMasterLicense());
			// 3. read runtime-license; should be in status
			// "DEACTIVATED" (valid...)
			RuntimeLicense runtimeLicense = RuntimeLicenseReader
					.getDeactivatedRuntime(masterLicense,
							decoded.getRuntimeLicense());
			log.debug(""+runtimeLicense.getFunctiongroups());
			log.debug(""+runtimeLicense.getUniqueserialid());
			// 4. prepare data for backend
			ActivationData data = new ActivationData();
			// 4.1 register activation
			data.setSecurityToken(decoded.getSecurityToken());
			// 4.2 master-license
			data.setUniqueMasterId(masterLicense.getUniqueserialid());
			// 4.3 runtime-license id
			data.setUniqueRuntimeId(runtimeLicense.getUniqueserialid());
			data.setVolumeUsed(decoded.getVolumeUsed());
			data.setVolumeTimestamp(decoded.getVolumeTimestamp());
			// 5. return data context
			return data;
	}

	/**
	 * Here the runtime is read through getActivatedRuntime together with the decoded security
	 * token, so it must be in activated state; the other steps match unpackActivationFile.
	 */
	@Override
	public ActivationData unpackDeactivationFile(byte[] activationfile)
			throws Exception {
		// 1. decode activation file structure
		LicenseActivation decoded;
		try {
			decoded = ActivationFileCreater
					.decodeActivationFile(activationfile);
		} catch (Exception e) {
			log.error(
					"Failure while decoding deactivation file: size = "
							+ activationfile.length + " CONTENTS:\n"
							+ new String(activationfile), e);
			throw new Exception(e.toString());
		}
		log.debug("deactivation file decoded " + decoded.print());
		// 2. read master-license
		PublicKey publicKey = keyProvider.getPublicKey();
		log.debug("Public key while unpacking deactivation file: " + publicKey);
		MasterLicense masterLicense = MasterLicenseReader.getMasterLicense(
				publicKey,
				decoded.getMasterLicense());
		// 3. read runtime-license; should be in status
		// "ACTIVATED" (valid...)
		RuntimeLicense runtimeLicense = RuntimeLicenseReader
				.getActivatedRuntime(masterLicense, decoded.getSecurityToken(),
						decoded.getRuntimeLicense());
		// 4. prepare data for backend
		ActivationData data = new ActivationData();
		// 4.1 register deactivation
		data.setSecurityToken(decoded.getSecurityToken());
		// 4.2 master-license
		data.setUniqueMasterId(masterLicense.getUniqueserialid());
		// 4.3 runtime-license id
		data.setUniqueRuntimeId(runtimeLicense.getUniqueserialid());
		data.setVolumeTimestamp(decoded.getVolumeTimestamp());
		data.setVolumeUsed(decoded.getVolumeUsed());
		// 5. return data context
		return data;
	}

	/**
	 * Its private key encrypts master licenses, and its public key reads them back when files are
	 * unpacked.
	 */
	public void setKeyProvider(KeyPairProvider keyProvider) {
		this.keyProvider = keyProvider;
	}

}
