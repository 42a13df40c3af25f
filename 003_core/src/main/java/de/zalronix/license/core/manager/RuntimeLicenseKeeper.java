/*
 * Keeps, per unique serial id, the decoded RuntimeLicense and its database entity in two
 * insertion-ordered maps, so callers can fetch either by id and list them in load order. clear
 * must come first, because it sets the master license that addLicense decodes with. addLicense
 * chooses how to decode from the entity's disabled flag and, when decoding fails, substitutes a
 * placeholder license so the row is still listed. addOrReplace and iteration touch only the
 * decoded-license map.
 */
package de.zalronix.license.core.manager;

import de.zalronix.license.core.dbo.RuntimeLicenseDBO;
import de.zalronix.licensing.api.LicenseInformations;
import de.zalronix.licensing.entities.MasterLicense;
import de.zalronix.licensing.entities.RuntimeLicense;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RuntimeLicenseKeeper implements Iterable<Long> {
	private static final Logger log = LoggerFactory.getLogger(RuntimeLicenseKeeper.class);
	/**
	 * Entities by serial id; filled only by addLicense.
	 */
	private final Map<Long, RuntimeLicenseDBO> map = new LinkedHashMap<>();
	/**
	 * Decoded licenses by serial id; addOrReplace may change these without touching the entity
	 * map.
	 */
	private final Map<Long, RuntimeLicense> licenses = new LinkedHashMap<>();
	private MasterLicense masterLicense;

	public void clear(MasterLicense master) {
		map.clear();
		licenses.clear();
		masterLicense = master;
	}

	/**
	 * Builds a decoding copy carrying only the activated flag and the license bytes minus the
	 * first byte, which is the prefix written when deactivation data is created.
	 */
	private static RuntimeLicenseDBO shorter(RuntimeLicenseDBO entity) {
		RuntimeLicenseDBO ret = new RuntimeLicenseDBO();
		ret.setActivated(entity.isActivated());
		byte[] shorter = new byte[entity.getLicense().length - 1];
		System.arraycopy(entity.getLicense(), 1, shorter, 0, shorter.length);
		ret.setLicense(shorter);
		return ret;
	}

	public void addLicense(RuntimeLicenseDBO entity) throws Exception {
		RuntimeLicense runtimeLicense;
		// disabled values 0 and 1 (or none) are loaded as they are; 3 marks a deactivated license.
		Integer disabled = entity.getDisabled();
		// null, 0 and 1 are decoded as stored; 3 goes through the prefix-stripping branch; any
		// other value becomes an error placeholder.
		if (null == disabled || disabled == 0 || disabled == 1) {
			// try loading. in case of an error show it as error-license
			try {
				runtimeLicense = LicenseTools.deflateRuntimeLicense(masterLicense, entity);
			}
			catch (Exception ex) {
				ex.printStackTrace();
				// if we could not read it, use an empty one
				runtimeLicense = new RuntimeLicense();
				// A row that fails to decode is flagged 2, so it goes to the error branch on the
				// next reload.
				entity.setDisabled(2);
			}
		}
		else if (entity.getDisabled() != 3) {
			// error-license showing only the entity
			runtimeLicense = new RuntimeLicense();
			// The placeholder is keyed by the negated entity id.
			runtimeLicense.setUniqueserialid(-entity.getId());
			List<String> functiongroups = new ArrayList<>();
			functiongroups.add("Could not load license due to an error.");
			functiongroups.add("Please restart ManagementServer and CustomerLicenseManager");
			functiongroups.add("if you fixed the error and enabled this license again.");
			runtimeLicense.setFunctiongroups(functiongroups);
		}
		else {
			runtimeLicense = null;
			RuntimeLicenseDBO entityShorter = shorter(entity);
			// try loading. in case of an error show it as error-license
			try {
				runtimeLicense = LicenseTools.deflateRuntimeLicense(masterLicense, entityShorter);
			}
			catch (Exception ex) {
				Throwable e = (null != ex.getCause()) ? ex.getCause() : ex;
				if (log.isDebugEnabled()) {
					log.warn("Problem with deacticated/disabled license " + entity.getFilename() + ": " + e.toString()
							+ "\nRuntimeLicense original entity : " + (null != entity ? entity.print() : "")
							+ "\nRuntimeLicense to be deflated  : "
							+ (null != entityShorter ? entityShorter.print() : "")
							+ "\nCreating empty run-time license ... ");
				}
				// if we could not read it, use an empty one with a random id
				runtimeLicense = new RuntimeLicense();
				entity.setDisabled(3);
				// Gives the unreadable license a random key: the first 8 ASCII characters of the
				// dash-free UUID text, read as a big-endian long.
				runtimeLicense.setUniqueserialid(ByteBuffer.wrap(UUID.randomUUID().toString().replaceAll("-", "").getBytes()).asLongBuffer().get());
			}
		}
		// Both maps use the same key, so a repeated serial id replaces both the license and the
		// entity.
		licenses.put(runtimeLicense.getUniqueserialid(), runtimeLicense);
		map.put(runtimeLicense.getUniqueserialid(), entity);
	}

	public List<LicenseInformations> createLicenseInformations() {
		List<LicenseInformations> list = new ArrayList<>();
		for (RuntimeLicense runtimeLicense : licenses.values()) {
			list.add(new LicenseInformations(runtimeLicense, map.get(runtimeLicense.getUniqueserialid())));
		}
		return list;
	}

	public RuntimeLicense getLicense(long uniqueRTID) {
		return licenses.get(uniqueRTID);
	}

	public RuntimeLicenseDBO getLicenseDBO(long uniqueRTID) {
		return map.get(uniqueRTID);
	}

	/**
	 * Only the decoded view changes; the entity stored for this id stays as it was.
	 */
	public void addOrReplace(RuntimeLicense runtimeLicense) {
		licenses.put(runtimeLicense.getUniqueserialid(), runtimeLicense);
	}

	public boolean containsRuntimeLicense(RuntimeLicense runtimeLicense) {
		return licenses.containsKey(runtimeLicense.getUniqueserialid());
	}

	@Override
	public Iterator<Long> iterator() {
		return licenses.keySet().iterator();
	}

}
