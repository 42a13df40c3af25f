/*
 * A Spring transactional service that keeps the customer's master license and an in-memory
 * RuntimeLicenseKeeper of every runtime license row, and keeps that cache and the database rows in
 * step as licenses are added, activated, deactivated, disabled or made default. init must run
 * first: it checks the clock through TimeAccess, loads the master license file with the key
 * provider's public key, then fills the keeper from all rows inside a transaction; reboot repeats
 * the same steps. The master must be loaded before the rows, because keeper.clear(master) hands
 * the keeper the key it decodes each row with. Incoming license blobs are decoded by
 * RuntimeLicenseReader, LicenseTools applies the state change to the row entity, and then the DAO
 * writes it and the keeper entry is replaced.
 */
package de.zalronix.license.core.manager;

import de.zalronix.license.core.dao.RuntimeLicenseDAO;
import de.zalronix.license.core.dao.RuntimeUsageDAO;
import de.zalronix.license.core.dbo.RuntimeLicenseDBO;
import de.zalronix.license.core.io.ActivationFileCreater;
import de.zalronix.license.core.io.MasterLicenseReader;
import de.zalronix.license.core.io.RuntimeLicenseReader;
import de.zalronix.license.core.rsa.KeyPairProvider;
import de.zalronix.license.core.sectoken.SecurityTokenCreater;
import de.zalronix.license.core.time.TimeAccess;
import de.zalronix.licensing.api.CustomerLicenseManagerService;
import de.zalronix.licensing.api.LicenseInformations;
import de.zalronix.licensing.entities.MasterLicense;
import de.zalronix.licensing.entities.RuntimeLicense;
import de.zalronix.licensing.exception.LicensingException;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

@Transactional
public class CustomerLicenseManagerServiceImpl implements CustomerLicenseManagerService, ApplicationContextAware {
	private static Logger LOG = LoggerFactory.getLogger(CustomerLicenseManagerServiceImpl.class);

	/**
	 * Set by reloadMasterLicense; its public runtime key decrypts every runtime license, and it is
	 * passed to the keeper on reload.
	 */
	private MasterLicense master;

	private RuntimeLicenseDAO dao;

	private RuntimeUsageDAO runtimeUsageDAO;

	/**
	 * Keyed by unique serial id; final, so reboot refills this same instance instead of replacing
	 * it.
	 */
	private final RuntimeLicenseKeeper keeper = new RuntimeLicenseKeeper();

	/**
	 * Kept so the activation and deactivation file builders can re-read the raw master license
	 * bytes and embed them.
	 */
	private File masterFile;

	/**
	 * Injected through setApplicationContext; init reads the transaction manager from it, so it
	 * must be set before init runs.
	 */
	private ApplicationContext ctx;

	@Autowired
	private KeyPairProvider keyProvider;

	protected void init() throws Exception {
		// Startup is refused before anything is loaded if TimeAccess rejects the current system
		// time.
		if (!TimeAccess.checkTime(System.currentTimeMillis())) {
			throw new RuntimeException("System is corrupted, call ITyX Support!");
		}
		reloadMasterLicense();
		// The database load runs in a transaction opened explicitly from the context's
		// PlatformTransactionManager rather than through an annotation.
		TransactionTemplate template = new TransactionTemplate(ctx.getBean(PlatformTransactionManager.class));
		template.execute(new TransactionCallback<Object>() {
			public Object doInTransaction(TransactionStatus status) {
				CustomerLicenseManagerServiceImpl.this.loadDataFromDB();
				return null;
			}
		});
	}

	/**
	 * Throws LicensingException when find returns null or a file that does not exist, so master is
	 * never left pointing at a missing file.
	 */
	private final void reloadMasterLicense() throws Exception {
		masterFile = MasterLicenseReader.find();
		if (null == masterFile || !masterFile.exists()) {
			throw new LicensingException("Could not find master license (mcx_*.htl) in user.home");
		}
		master = MasterLicenseReader.getMasterLicense(keyProvider.getPublicKey(), masterFile);
	}

	/**
	 * TransactionCallback cannot throw checked exceptions, so failures are rethrown unchecked; an
	 * unchecked exception from the callback makes TransactionTemplate roll back.
	 */
	private void loadDataFromDB() {
		try {
			loadRuntimeLicensesFromDB();
		}
		catch (Exception e) {
			LOG.error("Could not load RuntimeLicenses!", e);
			throw new RuntimeException("Could not load RuntimeLicenses!", e);
		}
	}

	private void loadRuntimeLicensesFromDB() throws Exception {
		List<RuntimeLicenseDBO> all = dao.loadAll();
		// Clearing with the current master first ensures each addLicense call below decodes with
		// it; rows sharing a serial id overwrite each other in the keeper.
		keeper.clear(master);
		for (RuntimeLicenseDBO entity : all) {
			keeper.addLicense(entity);
		}
	}

	@Transactional
	public List<LicenseInformations> getLicenseInformations() throws Exception {
		List<LicenseInformations> list = keeper.createLicenseInformations();
		// The list built from the keeper is handed to VolumeLoader together with the usage DAO and
		// the keeper before it is returned.
		VolumeLoader.instrumentLicenseInformations(runtimeUsageDAO, list, keeper);
		return list;
	}

	@Transactional
	public void activate(LicenseInformations li) throws Exception {
		createActivationData(li);
		RuntimeLicenseDBO runtimeDBEntity = keeper.getLicenseDBO(li.getUniqueSerialID());
		// FIXME read activation
		byte[] activated = null;
		if (activated != null) {
			runtimeDBEntity.setLicense(activated);
			runtimeDBEntity.setActivated(true);
			dao.save(runtimeDBEntity);

			RuntimeLicense runtimeLicense = RuntimeLicenseReader.getActivatedRuntime(master, runtimeDBEntity.getLicense());
			keeper.addOrReplace(runtimeLicense);
		}
	}

	@Transactional
	public void addRuntimeLicense(String filename, byte[] data) throws Exception {
		RuntimeLicenseDBO entity = new RuntimeLicenseDBO();
		// try read it.
		RuntimeLicense runtimeLicense = RuntimeLicenseReader.getDeactivatedRuntime(master, data);
		// Decoding with the master's public runtime key alone means only a not-yet-activated
		// license file is accepted here.
		if (LOG.isTraceEnabled()) {
			LOG.trace("adding to the customer database " + runtimeLicense.print());
		}
		/*
		 * if we have it, do not add and no DB transaction needed
		 */
		LicenseTools.failIfLicensePresent(keeper, runtimeLicense);
		// Reached only when no license with this serial id is already in the keeper, so a
		// duplicate changes neither the database nor the keeper; the encrypted bytes are stored,
		// not the decoded license.
		entity.setLicense(data);
		entity.setFilename(filename);
		// save to DB
		dao.save(entity);
		// just added from DB
		keeper.addLicense(entity);
		if (LOG.isTraceEnabled()) {
			LOG.trace("adding to the customer database DONE " + entity.print());
		}
	}

	public byte[] createActivationData(LicenseInformations li) throws Exception {
		// Only licenses whose disabled flag is 0 may be activated; 1, 2 and 3 are all rejected.
		if (li.getDisabled() != 0) {
			throw new Exception("License is disabled. Please remove disabled flag!");
		}
		byte[] masterLicenseData = MasterLicenseReader.readFile(masterFile);
		RuntimeLicenseDBO runtimeDBEntity = keeper.getLicenseDBO(li.getRuntimelicense());
		if (LOG.isTraceEnabled()) {
			LOG.trace("creating deactivation data from " + runtimeDBEntity.print());
		}

		byte[] runtimeLicenseData = runtimeDBEntity.getLicense();
		// A fresh security token is generated for every call.
		String secToken = SecurityTokenCreater.createToken();
		LOG.trace("creating deactivation secToken created");
		// The token is stored Base64 encoded on the entity so createDeactivationData can later
		// rebuild an activation file with the same token.
		runtimeDBEntity.setDstoken(Base64.encodeBase64String(secToken.getBytes()));
		if (LOG.isTraceEnabled()) {
			LOG.trace("creating deactivation data " + runtimeDBEntity.print());
		}
		return ActivationFileCreater.createActivationFile(masterLicenseData, runtimeLicenseData, secToken,
				li.getUsed());
	}

	public byte[] createDeactivationData(LicenseInformations li) throws Exception {
		if (li.getDisabled() != 0) {
			throw new Exception("License is disabled. Please remove disabled flag!");
		}
		byte[] masterLicenseData = MasterLicenseReader.readFile(masterFile);
		RuntimeLicenseDBO runtimeDBEntity = keeper.getLicenseDBO(li.getRuntimelicense());
		if (LOG.isTraceEnabled()) {
			LOG.trace("creating deactivation data from " + runtimeDBEntity.print());
		}

		byte[] runtimeLicenseData = runtimeDBEntity.getLicense();

		// 3 is the value RuntimeLicenseKeeper.addLicense treats as a deactivated license whose
		// stored bytes carry a one-byte prefix.
		li.setDisabled(3);
		changeDeactiveFlag(li);
		// prefix the stored license with an 'x' byte, which is truncated again when loading it
		byte[] changed = new byte[runtimeLicenseData.length + 1];
		changed[0] = 'x';
		System.arraycopy(runtimeLicenseData, 0, changed, 1, runtimeLicenseData.length);
		runtimeDBEntity.setLicense(changed);
		dao.update(runtimeDBEntity);
		byte[] secToken = Base64.decodeBase64(runtimeDBEntity.getDstoken());

		if (LOG.isTraceEnabled()) {
			LOG.trace("creating deactivation secToken=" + secToken);
		}

		if (null == secToken) {
			throw new Exception("SecToken is NULL! " + runtimeDBEntity.print());
		}

		// runtimeLicenseData still refers to the unprefixed array read earlier, so the file
		// carries the license without the 'x' byte.
		return ActivationFileCreater.createActivationFile(masterLicenseData, runtimeLicenseData,
				new String(secToken), li.getUsed());
	}

	public void loadActivatedRuntime(String licenseToken, byte[] activated) throws Exception {
		// The blob is decrypted by trying each token from SecurityTokenCreater in turn, and a
		// RuntimeException is thrown when none fits.
		RuntimeLicense activatedRT = RuntimeLicenseReader.getActivatedRuntime(master, activated);
		if (LOG.isTraceEnabled()) {
			LOG.trace("checking activation validity for " + activatedRT.print());
		}
		isNotVeryOld("Activated License isn't valid anymore. Please contact ITyX Support!",
				activatedRT.getActivated(), activatedRT.getStatusValidTo());
		// The license must already be known to the keeper; an unknown serial id raises
		// LicensingException below and nothing is written.
		RuntimeLicenseDBO runtimeDBEntity = keeper.getLicenseDBO(activatedRT.getUniqueserialid());
		if (runtimeDBEntity != null) {
			// Order matters: the usage count is reconciled first, then activateRuntimeDBEntity
			// rejects a blank token or a row that is already activated, and only then is the row
			// written and the keeper updated.
			LicenseTools.checkUsageCount(runtimeUsageDAO, activatedRT);
			LicenseTools.activateRuntimeDBEntity(licenseToken, activated, runtimeDBEntity, activatedRT.getUniqueserialid());
			dao.update(runtimeDBEntity);
			keeper.addOrReplace(activatedRT);
			if (LOG.isTraceEnabled()) {
				LOG.trace("loading activated DONE \n IN KEEPER  " + activatedRT.print()	+ "\n IN DATABSE " + runtimeDBEntity.print());
			}
		}
		else {
			throw new LicensingException("Couldn't find license entry in db for unique serial id " + activatedRT.getUniqueserialid());
		}
	}

	public void loadDeactivatedRuntime(byte[] deactivated) throws Exception {
		// The deactivation blob is decrypted with the master's public runtime key only, with no
		// security token.
		RuntimeLicense deactivatedRT = RuntimeLicenseReader.getDeactivatedRuntime(master, deactivated);
		if (LOG.isTraceEnabled()) {
			LOG.info("checking deactivation validity for " + deactivatedRT.print());
		}
		isNotVeryOld("Deactivated License isn't valid anymore. Please contact ITyX Support!",
				deactivatedRT.getDeactivated(), deactivatedRT.getStatusValidTo());
		RuntimeLicenseDBO runtimeDBEntity = keeper.getLicenseDBO(deactivatedRT.getUniqueserialid());
		if (runtimeDBEntity != null) {
			// Fails unless the row is currently activated; afterwards the row holds the
			// deactivated bytes with activated false and an empty token.
			LicenseTools.deactivateRuntimeDBEntity(deactivated, runtimeDBEntity);
			// enabled it again
			runtimeDBEntity.setDisabled(0);
			dao.update(runtimeDBEntity);
			// restore in the memory
			keeper.addOrReplace(deactivatedRT);
		}
	}

	/**
	 * Fails with IOException if TimeAccess rejects the clock; a deadline of 0 or less is accepted;
	 * otherwise the deadline must not be passed. Example: deadline 1000 and now 1000 passes, while
	 * now 1001 throws.
	 */
	private static final void isNotVeryOld(String errorMessage, long timestamp, long deadline) throws IOException {
		long now = System.currentTimeMillis();
		if (!TimeAccess.checkTime(now)) {
			String messageActual = errorMessage + " TimeAccess failure";
			LOG.error(messageActual);
			throw new IOException(messageActual);
		}
		if (0 >= deadline) {
			LOG.info("Legacy deadline accepted ...");
			return;
		}
		if (now > deadline) {
			String messageActual = errorMessage + " Deadline " + new Date(deadline);
			LOG.error(messageActual);
			throw new IOException(messageActual);
		}
	}

	public RuntimeLicenseDAO getDao() {
		return dao;
	}

	public void setDao(RuntimeLicenseDAO dao) {
		this.dao = dao;
	}

	public MasterLicense getMasterLicense() {
		return master;
	}

	public void setApplicationContext(ApplicationContext applicationContext) {
		this.ctx = applicationContext;
	}

	@Transactional
	public void setAsDefault(LicenseInformations li) throws Exception {
		if (li.getDisabled() != 0) {
			throw new Exception("License is disabled. Please remove disabled flag!");
		}
		// Every row in the keeper is rewritten: defaultlicense becomes true only for the matching
		// serial id and false for all the others.
		for (Long key : keeper) {
			RuntimeLicenseDBO runtimeDBEntity = keeper.getLicenseDBO(key);
			runtimeDBEntity.setDefaultlicense(li.getUniqueSerialID() == key.longValue());
			dao.update(runtimeDBEntity);
		}
	}

	@Transactional
	public void reboot() throws Exception {
		// Re-reads the master license file, clears the keeper and reloads all rows, with the same
		// clock check as at startup.
		init();
	}

	public void setRuntimeUsageDAO(RuntimeUsageDAO runtimeUsageDAO) {
		this.runtimeUsageDAO = runtimeUsageDAO;
	}

	public void changeDeactiveFlag(LicenseInformations li) {
		// Keys are unique, so at most one row receives the disabled value and is written.
		for (Long key : keeper) {
			RuntimeLicenseDBO runtimeDBEntity = keeper.getLicenseDBO(key);
			if (li.getUniqueSerialID() == key.longValue()) {
				runtimeDBEntity.setDisabled(li.getDisabled());
				dao.update(runtimeDBEntity);
			}
		}
	}

	public void setKeyProvider(KeyPairProvider keyProvider) {
		this.keyProvider = keyProvider;
	}
}
