/*
 * Serializable JAXB bean holding one license's usage state: the running count, the runtime id, the
 * counting-mode flag, and the hit time, which is the time of the last counted use.
 */
package de.zalronix.license.core.tracker.datatypes;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class RTCounterXML implements Serializable {
	
	private static final long serialVersionUID = -4041028300316591203L;

	/**
	 * Starts at zero, so a new counter reports no uses until it is set.
	 */
	private long count = 0;
	
	private long rtid;
	
	private boolean documentCounting;
	
	private long hit;

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public long getRtid() {
		return rtid;
	}

	public void setRtid(long rtid) {
		this.rtid = rtid;
	}

	public boolean isDocumentCounting() {
		return documentCounting;
	}

	public void setDocumentCounting(boolean documentCounting) {
		this.documentCounting = documentCounting;
	}

	public long getHit() {
		return hit;
	}

	public void setHit(long hit) {
		this.hit = hit;
	}
	
}
