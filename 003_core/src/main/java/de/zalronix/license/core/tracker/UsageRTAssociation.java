/*
 * Keeps the runtime licenses known by token in memory, together with one usage record and one live
 * counter per license serial id, and meters each use against the license volume. The serial id
 * links all four maps: tokens lead to it, and the license, record and counter hang off it.
 * setRuntimeUsageDAO must run before any counting, because it stores the DAO that later saves use.
 * It also loads the stored records, so licenses added before it are matched to their records.
 * Accepted uses save only the records that need a save or a year change; a refused use saves every
 * record.
 */
package de.zalronix.license.core.tracker;

import de.zalronix.license.core.dao.RuntimeUsageDAO;
import de.zalronix.license.core.dbo.RuntimeUsageDBO;
import de.zalronix.license.core.email.EmailManager;
import de.zalronix.license.core.time.TimeHelper;
import de.zalronix.license.core.tracker.datatypes.RTCounterXML;
import de.zalronix.licensing.entities.MasterLicense;
import de.zalronix.licensing.entities.RuntimeLicense;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.transaction.annotation.Transactional;

public class UsageRTAssociation {

	// SerialId, RuntimeLicense	
	private final Map<Long, RuntimeLicense> licenses = new HashMap<Long, RuntimeLicense>();

	// SerialId, RuntimeUsage
	private final Map<Long, RuntimeUsageDBO> usages = new HashMap<Long, RuntimeUsageDBO>();

	// Token, SerialId
	private final Map<String, Long> tokens = new HashMap<String, Long>();

	// RuntimeId, Counter
	private final Map<Long, RTCounterXML> counter = new HashMap<Long, RTCounterXML>();

	private RuntimeUsageDAO runtimeUsageDAO;

	private final TrackerFile tracker = new TrackerFile();
		
	private final EmailManager emailManager = EmailManager.getInstance();
	
	public UsageRTAssociation() throws Exception {
	}
	
	/**
	 * Adding the same license under a second token leaves both tokens pointing to one serial id.
	 * Re-adding a serial id replaces the stored license.
	 */
	public void addRuntimeLicense(String token, RuntimeLicense rt) {
		licenses.put(rt.getUniqueserialid(), rt);
		tokens.put(token, rt.getUniqueserialid());
	}

	/**
	 * Keeps only the latest-year record per id; a record with an equal or earlier year is ignored.
	 * The counter is still rebuilt from whichever record is kept.
	 */
	private void addRuntimeUsage(RuntimeUsageDBO ru) throws Exception {
		
		RuntimeUsageDBO runtimeUsage = usages.get(ru.getRtid());
		if (runtimeUsage == null || runtimeUsage.getYear() < ru.getYear() ) {
			usages.put(ru.getRtid(), ru);
		}
		RuntimeUsageDBO used = usages.get(ru.getRtid());
		RuntimeLicense rl = licenses.get(ru.getRtid());
		RTCounterXML count = RTCounterTool.getCount(rl, used);
		counter.put(ru.getRtid(), count);
	}
	
	/**
	 * An unknown token yields a null id and so a null license.
	 */
	public RuntimeLicense getLicense(String licensetoken) {
		return licenses.get(tokens.get(licensetoken));
	}
	
	public boolean knowsToken(String licensetoken) {
		return tokens.containsKey(licensetoken);
	}

	public List<String> getTokens() {
		return new ArrayList<String>(tokens.keySet());
	}
	
	public void setRuntimeUsageDAO(RuntimeUsageDAO runtimeUsageDAO) throws Exception {
		this.runtimeUsageDAO = runtimeUsageDAO;

		List<RuntimeUsageDBO> list = runtimeUsageDAO.loadAll();
		for (RuntimeUsageDBO ru : list) {
			addRuntimeUsage(ru);
		}
	}

	/**
	 * Returns false for an unknown token without counting anything.
	 */
	public boolean used(MasterLicense masterLicense, String token, long countdocs, long countpages) throws Exception {
		Long id = tokens.get(token);
		if (id == null) {
			return false;
		} else {
			return count(masterLicense, token, countdocs, countpages, id);
		}
	}
	
	/**
	 * Only the count before this use is compared with the volume. With volume 100, count 99 and
	 * five documents, the use is accepted and the count becomes 104.
	 */
	private boolean count(MasterLicense masterLicense, String token, long countdocs, long countpages, Long id) throws Exception {
		RuntimeLicense l = licenses.get(id);
		RTCounterXML ct = getRTCounter(l);
		emailManager.countEvent(masterLicense, token, l.getVolume(), ct.getCount());
		if (l.getVolume() > ct.getCount()) {
			if (l.isDocumentCounting()) {
				tracker.trackEntities(id, ct.getCount(), 0L, countdocs, 0L);
				ct.setCount(ct.getCount() + countdocs);
			} else {
				tracker.trackEntities(id, 0L, ct.getCount(), 0L, countpages);
				ct.setCount(ct.getCount() + countpages);
			}
			ct.setHit(TimeHelper.now());
			checkDataAndCommit();
			return true;
		} else {
			persist();
			return false;
		}
	}
	
	@Transactional
	private RTCounterXML getRTCounter(RuntimeLicense l) throws Exception {
		// On the first use of a license, a fresh counter and a matching record are created, and
		// the record is saved through the DAO.
		RTCounterXML ct = counter.get(l.getUniqueserialid());
		if (ct == null) {
			ct = RTCounterTool.createRTCounterXML(l);
			counter.put(l.getUniqueserialid(), ct);
			RuntimeUsageDBO ru = RTCounterTool.createRuntimeUsageDBO(l, ct);
			usages.put(l.getUniqueserialid(), ru);
			runtimeUsageDAO.save(ru);
		}
		return ct;
	}
	
	@Transactional
	private synchronized void checkDataAndCommit() throws Exception {
		// Every token is visited, so a serial id shared by two tokens is checked twice.
		for (String token : tokens.keySet()) {
			Long uid = tokens.get(token);
			RTCounterXML ct = counter.get(uid);
			RuntimeUsageDBO ru = usages.get(uid);
			if ((ct == null) && (ru == null)) {
				continue;
			}
			// The old record is saved before it is replaced, so the finished year keeps its final
			// count.
			if (UsageChecker.needsYearChange(ru)) {
				save(ru, ct);
				changeYear(uid, ru, ct);
			} else if (UsageChecker.needsSave(ct)) {
				save(ru, ct);
			}
		}
	}

	@Transactional
	private void changeYear(Long uid, RuntimeUsageDBO  runtimeUsageDBO,  RTCounterXML  rtCounterXML) throws Exception {
		// Swaps in a new record and counter built from the old ones, saves the new record, and
		// resets the tracker's data for this id.
		RuntimeLicense runtimeLicense = licenses.get(uid);
		RuntimeUsageDBO newRuntimeUsageDBO = RTCounterTool.createNewCurrentRU(runtimeUsageDBO);
		RTCounterXML  newRTCounterXML = RTCounterTool.createNewCT(rtCounterXML, runtimeLicense);
		usages.put(uid, newRuntimeUsageDBO);
		counter.put(uid, newRTCounterXML);
		RTCounterTool.setCount(runtimeLicense, newRuntimeUsageDBO, newRTCounterXML);
		runtimeUsageDAO.save(newRuntimeUsageDBO);
		tracker.reset(uid);
	}

	@Transactional
	private void save(RuntimeUsageDBO ru, RTCounterXML ct) throws Exception {
		RuntimeLicense rl = licenses.get(ru.getRtid());
		// Stamps the record with the current time, hands the license, record and counter to
		// RTCounterTool.setCount, then updates the stored row.
		ru.setHit(TimeHelper.now());
		RTCounterTool.setCount(rl, ru, ct);
		runtimeUsageDAO.update(ru);
	}
	
	@Transactional
	public void persist() throws Exception {
		for (String token : tokens.keySet()) {
			Long uid = tokens.get(token);
			RTCounterXML ct = counter.get(uid);
			RuntimeUsageDBO ru = usages.get(uid);
			// Ids that have no counter yet, or no record yet, are skipped.
			if ((ru != null) && (ct != null)) {
				save(ru, ct);
			}
		}		
	}

	/**
	 * Only the maps are emptied; the DAO and the tracker are kept.
	 */
	public void reset() {
		licenses.clear();
		usages.clear();
		tokens.clear();
		counter.clear();
	}

	/**
	 * Returns -1 for an unknown token and 0 before the first counted use.
	 */
	public long getUsageCount(String licensetoken) {
		Long id = tokens.get(licensetoken);
		if (id == null) {
				return -1;
		} else {
			RTCounterXML ct = counter.get(id);
			if (ct == null) {
				return 0;
			} else {
				return ct.getCount();
			}
		}
	}

}
