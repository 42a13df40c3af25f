package de.zalronix.licensing.api;

import java.io.Serializable;

/**
 * Volume of a feature granted to a token; the hit count is what is still held.
 */
public class LicenseVolumeResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String feature;
	private final String token;
	private long hitCount;

	public LicenseVolumeResponse(String feature, String token, long hitCount) {
		this.feature = feature;
		this.token = token;
		this.hitCount = hitCount;
	}

	public long getHitCount() {
		return hitCount;
	}

	/**
	 * Takes up to amount from the held volume, never below 0.
	 * @return the amount actually taken.
	 */
	public long decrease(long amount) {
		long taken = Math.max(0L, Math.min(hitCount, amount));
		hitCount -= taken;
		return taken;
	}

	@Override
	public String toString() {
		return "LicenseVolumeResponse[" + feature + ", " + token + ", " + hitCount + "]";
	}
}
