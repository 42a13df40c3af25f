/*
 * JAXB-bound data holder, marshalled as the root element "Activation". It carries the serialized
 * master and runtime license bytes, a security token, and a used-volume figure with the time it
 * was recorded. It is filled through its setters before marshalling and read through its getters
 * after unmarshalling, while print() gives a short summary for logs. It is also Serializable, and
 * the fixed serialVersionUID keeps its serialized form compatible.
 */
package de.zalronix.license.core.io;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Activation")
public class LicenseActivation implements Serializable
{
    private static final long serialVersionUID = -4626921936658629003L;

    private byte[] masterLicense;

    private byte[] runtimeLicense;

    private String securityToken;

    /**
     * Both volume fields stay 0 when the setter is never called or the element is missing from the
     * XML.
     */
    private long volumeUsed = 0;

    /**
     * Milliseconds since the epoch; print() turns the value into a Date, so 0 prints as the epoch.
     */
    private long volumeTimestamp = 0;

    public String getSecurityToken()
    {
        return securityToken;
    }

    /**
     * Shows the license arrays only by their byte length, or as "NULL", so that the log line does
     * not include the license contents.
     */
    public final StringBuilder print()
    {
        StringBuilder sb = new StringBuilder(getClass().getSimpleName() + ":");
        sb.append("\n\t - securityToken   = " + securityToken);
        sb.append("\n\t - volumeUsed      = " + volumeUsed);
        sb.append("\n\t - volumeTimestamp = " + new Date(volumeTimestamp));
        sb.append("\n\t - masterLicense   = " + (null != masterLicense ? masterLicense.length + " bytes" : "NULL"));
        sb.append("\n\t - runtimeLicense  = " + (null != runtimeLicense ? runtimeLicense.length + " bytes" : "NULL"));
        return sb;
    }

    public void setSecurityToken(String mac)
    {
        this.securityToken = mac;
    }

    public byte[] getMasterLicense()
    {
        return masterLicense;
    }

    public void setMasterLicense(byte[] masterLicense)
    {
        this.masterLicense = masterLicense;
    }

    public byte[] getRuntimeLicense()
    {
        return runtimeLicense;
    }

    public void setRuntimeLicense(byte[] runtimeLicense)
    {
        this.runtimeLicense = runtimeLicense;
    }

    public long getVolumeUsed()
    {
        return volumeUsed;
    }

    public void setVolumeUsed(long volumeUsed)
    {
        this.volumeUsed = volumeUsed;
    }

    public long getVolumeTimestamp()
    {
        return volumeTimestamp;
    }

    public void setVolumeTimestamp(long volumeTimestamp)
    {
        this.volumeTimestamp = volumeTimestamp;
    }
}
