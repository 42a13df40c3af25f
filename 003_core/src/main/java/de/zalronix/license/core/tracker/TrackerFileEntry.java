/*
 * Holds one tracker-table row in memory; setters are package-private so only tracker code changes
 * it, while getters are public.
 */
package de.zalronix.license.core.tracker;

public class TrackerFileEntry { // NOPMD

	private long token;
	/**
	 * Row version: each update matches the old value in its where clause and stores that value
	 * plus one.
	 */
	private long olock = 0L;
	private long hit = 0L;

	private long docvol = 0L;
	private long pagevol = 0L;

	void setToken(long token) {

		this.token = token;
	}

	void setOlock(long olock) {

		this.olock = olock;
	}

	void setHit(long hit) {

		this.hit = hit;
	}

	void setDocvol(long docvol) {

		this.docvol = docvol;
	}

	void setPagevol(long pagevol) {

		this.pagevol = pagevol;
	}

	public long getToken() {

		return token;
	}

	public long getOlock() {

		return olock;
	}

	public long getHit() {

		return hit;
	}

	public long getDocvol() {

		return docvol;
	}

	public long getPagevol() {

		return pagevol;
	}
}
