package de.zalronix.license.core.tracker;

import de.zalronix.license.core.dbo.RuntimeUsageDBO;
import de.zalronix.license.core.des.TripleDES;
import de.zalronix.license.core.time.TimeHelper;
import de.zalronix.license.core.tracker.datatypes.RTCounterMarshaller;
import de.zalronix.license.core.tracker.datatypes.RTCounterXML;
import de.zalronix.licensing.entities.RuntimeLicense;

import java.io.ByteArrayInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * some high-level methods for runtime-usages between DB and handling.
 */
public final class RTCounterTool {

    private static final Logger log = LoggerFactory.getLogger(RTCounterTool.class);

    private RTCounterTool() {
    }

    /**
     * Access the counters.
     * 
     * @param runtimeLicense the crypt of the counters.
     * @param runtimeUsage the payload.
     * @return the counters, not null !
     * @throws Exception due to failures.
     */
    public static RTCounterXML getCount(RuntimeLicense runtimeLicense, RuntimeUsageDBO runtimeUsage) throws Exception {
        // With throwException false, a null license or usage is logged and reported as false
        // instead of being thrown.
        boolean ok = checkNulls(runtimeLicense, runtimeUsage, false);
        if (ok) {
        byte[] decrypted = TripleDES.decrypt(runtimeLicense.getDes(), runtimeUsage.getPayload());
        RTCounterMarshaller rtCounterMarshaller = new RTCounterMarshaller();
            return rtCounterMarshaller.unmarshal(new ByteArrayInputStream(decrypted));
        } else {
            if (log.isDebugEnabled()) {
                log.warn("Using unmarshaled object from the usage "
                        + "(normal decryption is impossible because runtime-license is null) ...");
            }
            // No decryption happens on this path. The count starts at zero, and hit and rtid are
            // taken from the usage when one exists.
            return fromUsage(runtimeLicense, runtimeUsage);
        }
    }

    /**
     * If the usage is null as well (a new license), count, hit and rtid are all zero.
     */
    private static final RTCounterXML fromUsage(RuntimeLicense runtimeLicense, RuntimeUsageDBO runtimeUsage) {
        RTCounterXML ret = new RTCounterXML();
        if (null != runtimeUsage) {
            ret.setCount(0L);
            ret.setHit(runtimeUsage.getHit());
            ret.setRtid(runtimeUsage.getRtid());
        } else {
            // new license.
            ret.setCount(0L);
            ret.setHit(0L);
            ret.setRtid(0L);
        }
        return ret;
    }

    /**
     * Returns true only when both arguments are non-null. The license is checked first, so if both
     * are null the message names the license. The exception is thrown only when throwException is
     * set.
     */
    private static final boolean checkNulls(RuntimeLicense runtimeLicense,
            RuntimeUsageDBO runtimeUsage, boolean throwException) throws Exception {
        Exception e = null;
        if (null == runtimeLicense) {
            e = new Exception("Runtime-license is null in getCount. Runtime-usage:"
                    + (null != runtimeUsage ? runtimeUsage.print() : "null"));
        } else if (null == runtimeUsage) {
            e = new Exception("Runtime-usage is null in getCount. Runtime-license: "
                    + (null != runtimeLicense ? runtimeLicense.print() : "null"));
        }
        if (null != e && !throwException) {
            if (log.isDebugEnabled()) {
                log.error("Catched (not thrown!) exception: ", e);
            }
            return false;
        } else if (null != e && throwException) {
            log.error("", e);
            throw e;
        } else {
            // OK
            return true;
        }
    }

    /**
     * Store the counters encrypted in the usage.
     * 
     * @param rl the license.
     * @param ru the usage.
     * @param count the counters to be stored.
     * @throws Exception due to failures.
     */
    public static void setCount(RuntimeLicense rl, RuntimeUsageDBO ru, RTCounterXML count) throws Exception {
        RTCounterMarshaller m = new RTCounterMarshaller();
        String xml = m.marshal(count);
        // The payload is the counter XML as UTF-8, TripleDES-encrypted with the license's DES key.
        // getCount reverses this with the same key, so both must use one key per license.
        byte[] encrypted = TripleDES.encrypt(rl.getDes(), xml.getBytes("UTF8"));
        ru.setPayload(encrypted);
    }

    /**
     * Create a counter from a license.
     *
     * @param l the license.
     * @return the counter XML.
     */
    public static RTCounterXML createRTCounterXML(RuntimeLicense l) {
        RTCounterXML ct = new RTCounterXML();
        ct.setDocumentCounting(l.isDocumentCounting());
        ct.setRtid(l.getUniqueserialid());
        return ct;
    }

    /**
     * Create a runtime usage holding the counters.
     *
     * @param l the license.
     * @param ct the counters
     * @return the runtime usage.
     * @throws Exception about failures.
     */
    public static RuntimeUsageDBO createRuntimeUsageDBO(RuntimeLicense l, RTCounterXML ct) throws Exception {
        RuntimeUsageDBO ru = new RuntimeUsageDBO();
        ru.setHit(TimeHelper.now());
        // The year is stored as the start-of-year timestamp. UsageChecker.needsYearChange compares
        // against this value.
        ru.setYear(TimeHelper.getStartOfYear(TimeHelper.getCurrentYear()));
        // Fills the usage's payload. The license must be non-null because its DES key is read.
        setCount(l, ru, ct);
        ru.setRtid(l.getUniqueserialid());
        return ru;
    }

    /**
     * Create after a successful run new values.
     *
     * @param ct the old counter.
     * @param l the license.
     * @return the new counter.
     */
    public static RTCounterXML createNewCT(RTCounterXML ct, RuntimeLicense l) {
        RTCounterXML newCt = new RTCounterXML();
        // Per-annum licenses restart the count at zero; other licenses carry the old count over.
        // Hit is always set to now.
        if (l.isPeranno()) {
            newCt.setCount(0L);
        } else {
            newCt.setCount(ct.getCount());
        }
        newCt.setDocumentCounting(ct.isDocumentCounting());
        newCt.setHit(TimeHelper.now());
        newCt.setRtid(ct.getRtid());
        return newCt;
    }

    /**
     * Create a new, more or less empty runtime usage for the current year.
     *
     * @param ru the usage.
     * @return the new usage.
     */
    public static RuntimeUsageDBO createNewCurrentRU(RuntimeUsageDBO ru) {
        // Only hit, rtid and year are set. The payload stays empty until setCount is called.
        RuntimeUsageDBO newRu = new RuntimeUsageDBO();
        newRu.setHit(TimeHelper.now());
        newRu.setRtid(ru.getRtid());
        newRu.setYear(TimeHelper.getStartOfYear(TimeHelper.getCurrentYear()));
        return newRu;
    }
}
