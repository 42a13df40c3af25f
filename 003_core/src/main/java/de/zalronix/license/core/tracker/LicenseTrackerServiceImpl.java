/*
 * Keeps one UsageCounter and the master license in memory and rebuilds both on reload. The counts
 * are stored, the master license file is read with the provider's public key, and each activated,
 * enabled runtime license from the database is deciphered and registered; the one flagged default
 * becomes the fallback token. trackEntities counts usage and answers with a watermark that
 * checkWatermark can recompute, while LicenseService calls go to an adapter that calls back into
 * this tracker. The setters must be called and init run before any other method, since the counter
 * exists only from init on.
 */
package de.zalronix.license.core.tracker;

import de.zalronix.license.core.dao.RuntimeLicenseDAO;
import de.zalronix.license.core.dao.RuntimeUsageDAO;
import de.zalronix.license.core.dbo.RuntimeLicenseDBO;
import de.zalronix.license.core.impl.LicenseServiceAdapter;
import de.zalronix.license.core.io.MasterLicenseReader;
import de.zalronix.license.core.rsa.KeyPairProvider;
import de.zalronix.licensing.api.Feature;
import de.zalronix.licensing.api.LicenseToken;
import de.zalronix.licensing.api.LicenseTrackerService;
import de.zalronix.licensing.api.LicenseVolumeResponse;
import de.zalronix.licensing.entities.MasterLicense;
import de.zalronix.licensing.entities.RuntimeLicense;
import de.zalronix.licensing.exception.LicensingException;

import java.io.File;
import java.security.MessageDigest;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.HmacAlgorithms;
import org.apache.commons.codec.digest.HmacUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The license tracker: counts the usage of the activated, enabled runtime licenses of the customer
 * database in a <tt>UsageCounter</tt>. The <tt>LicenseService</tt> calls go through a
 * <tt>LicenseServiceAdapter</tt> on this tracker.
 */
@Transactional
public class LicenseTrackerServiceImpl implements LicenseTrackerService {
	private static final Logger LOG = LoggerFactory.getLogger(LicenseTrackerServiceImpl.class);

	/**
	 * Pointed back at this tracker in the constructor, so authenticate, checkFeature and the
	 * volume calls are answered from this tracker's state.
	 */
	private final LicenseServiceAdapter adapter = new LicenseServiceAdapter();

	private RuntimeLicenseDAO dao;

	private RuntimeUsageDAO runtimeUsageDAO;

	private PlatformTransactionManager transactionManager;

	@Autowired
	private KeyPairProvider keyProvider;

	private MasterLicense master;

	private UsageCounter counter;

	/**
	 * Taken during reload from the entities flagged default; if several are flagged, the last in
	 * loadAll order wins, and it is null when none is.
	 */
	private String defaultToken;

	public LicenseTrackerServiceImpl() {
		adapter.setLicenseTracker(this);
	}

	protected void init() throws Exception {
		counter = new UsageCounter();
		// Runs the first load inside a transaction, because reload reads through the DAOs.
		new TransactionTemplate(transactionManager).execute(status -> {
			reload();
			return null;
		});
	}

	/**
	 * Stores the counters when the services stop.
	 */
	protected void close() {
		// LicensingException is unchecked, so TransactionTemplate rolls the transaction back and
		// rethrows it to the caller of close.
		new TransactionTemplate(transactionManager).execute(status -> {
			try {
				counter.persist();
			}
			catch (Exception e) {
				throw new LicensingException("Could not store the license usage!", e);
			}
			return null;
		});
	}

	/**
	 * Stores the counters, then reads the master license and the runtime licenses again.
	 */
	public synchronized void reload() {
		try {
			// Stores the counts gathered so far before the counter is reset and refilled below.
			counter.persist();
			File masterFile = MasterLicenseReader.find();
			if (null == masterFile || !masterFile.exists()) {
				// The first catch below rethrows this unchanged; any other failure is wrapped with
				// a generic message.
				throw new LicensingException("Could not find master license (mcx_*.htl) in user.home");
			}
			master = MasterLicenseReader.getMasterLicense(keyProvider.getPublicKey(), masterFile);
			counter.reset();
			counter.setMasterLicense(master);
			defaultToken = null;
			for (RuntimeLicenseDBO entity : dao.loadAll()) {
				// Only activated licenses whose disabled value is 0 are registered.
				if (entity.isActivated() && entity.getDisabled() == 0) {
					// A license that fails to decipher or register is logged and skipped, so the
					// others still load.
					try {
						counter.registerLicenseToken(entity.getToken(), RTAccess.decipher(master, entity), entity.isDefaultlicense());
						if (entity.isDefaultlicense()) {
							defaultToken = entity.getToken();
						}
					}
					catch (Exception e) {
						LOG.error("Could not load runtime license " + entity.getFilename() + " into the tracker", e);
					}
				}
			}
			// The usage DAO is set and the counter armed only after all tokens are registered.
			counter.setRuntimeUsageDAO(runtimeUsageDAO);
			counter.arm();
			LOG.info("License tracker loaded tokens " + counter.getAvailableLicenseToken() + ", default " + defaultToken);
		}
		catch (LicensingException e) {
			throw e;
		}
		catch (Exception e) {
			throw new LicensingException("Could not load the license tracker!", e);
		}
	}

	/**
	 * Synchronized with reload and trackEntities, so counts are not stored while those change
	 * them.
	 */
	public synchronized void persist() throws Exception {
		counter.persist();
	}

	/**
	 * Counts the entities on the token (or the default) and returns the watermark of the uri.
	 */
	public synchronized String trackEntities(String licensetoken, String uri, long documents, long pages) throws LicensingException {
		try {
			counter.trackEntities(master, licensetoken, documents, pages);
			// The counter gets the token as given, but the watermark uses it only if it is known,
			// else the default token: with token null and default first, the mark carries first.
			// If neither is known, getWatermark throws LicensingException.
			return getWatermark(null != counter.getRuntimeLicense(licensetoken) ? licensetoken : defaultToken, uri);
		}
		catch (LicensingException e) {
			throw e;
		}
		catch (Exception e) {
			throw new LicensingException(e.getMessage(), e);
		}
	}

	public List<String> getAvailableToken() {
		return counter.getAvailableLicenseToken();
	}

	public RuntimeLicense getRuntimeLicense(String token) {
		return counter.getRuntimeLicense(token);
	}

	public MasterLicense getMasterLicense() {
		return master;
	}

	/**
	 * A watermark is the keyed digest of the uri (key: the runtime license's DES key), '_' and the
	 * Base64 token.
	 */
	public String getWatermark(String token, String uri) throws Exception {
		RuntimeLicense license = counter.getRuntimeLicense(token);
		if (null == license) {
			throw new LicensingException("License " + token + " is unknown!");
		}
		// For token single the result is the 64 hex digits of the HMAC-SHA-256, then _ and
		// c2luZ2xl.
		return new HmacUtils(HmacAlgorithms.HMAC_SHA_256, license.getDes()).hmacHex(uri) + "_"
				+ Base64.encodeBase64String(token.getBytes());
	}

	public boolean checkWatermark(String uri, String mark) throws Exception {
		// Hex digits and Base64 never contain an underscore, so the first one is the separator.
		int index = mark.indexOf('_');
		if (index < 0) {
			return false;
		}
		String token = new String(Base64.decodeBase64(mark.substring(index + 1)));
		// An unknown token gives false before getWatermark could throw; a known one must match the
		// whole recomputed mark, digest and token part.
		return null != counter.getRuntimeLicense(token)
				&& MessageDigest.isEqual(getWatermark(token, uri).getBytes(), mark.getBytes());
	}

	public long getEntityCount(String licensetoken) {
		return counter.getCount(licensetoken);
	}

	public String getDefaultToken() {
		return defaultToken;
	}

	public LicenseToken authenticate(LicenseToken licenseToken) {
		return adapter.authenticate(licenseToken);
	}

	public LicenseToken checkFeature(Feature feature, LicenseToken licenseToken) {
		return adapter.checkFeature(feature, licenseToken);
	}

	public LicenseVolumeResponse decreaseLicenseVolume(Feature feature, LicenseToken licenseToken) {
		return adapter.decreaseLicenseVolume(feature, licenseToken);
	}

	public LicenseVolumeResponse decreaseLicenseVolume(Feature feature, LicenseToken licenseToken, long amount) {
		return adapter.decreaseLicenseVolume(feature, licenseToken, amount);
	}

	/**
	 * Must be called before init, which first reads through this DAO.
	 */
	public void setDao(RuntimeLicenseDAO dao) {
		this.dao = dao;
	}

	public void setRuntimeUsageDAO(RuntimeUsageDAO runtimeUsageDAO) {
		this.runtimeUsageDAO = runtimeUsageDAO;
	}

	public void setTransactionManager(PlatformTransactionManager transactionManager) {
		this.transactionManager = transactionManager;
	}
}
