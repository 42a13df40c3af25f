package de.zalronix.license.core.sectoken;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.codec.binary.Hex;
import org.hyperic.sigar.SigarException;

/**
 * Security tokens of this machine: its network hardware addresses, the host name if it has none.
 */
public final class SecurityTokenCreater {

	private SecurityTokenCreater() {
	}

	/**
	 * @return the first of {@link #createTokens()}.
	 */
	public static String createToken() throws SigarException, SocketException {
		return createTokens().get(0);
	}

	/**
	 * @return the hardware addresses (hex, sorted, so stable between runs), or the host name.
	 */
	public static List<String> createTokens() throws SigarException, SocketException {
		List<String> tokens = new ArrayList<String>();
		for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			byte[] mac = ni.getHardwareAddress();
			if (null == mac || 0 == mac.length || ni.isLoopback()) {
				continue;
			}
			String token = Hex.encodeHexString(mac, false);
			if (!token.matches("0*") && !tokens.contains(token)) {
				tokens.add(token);
			}
		}
		Collections.sort(tokens);
		if (tokens.isEmpty()) {
			try {
				tokens.add(InetAddress.getLocalHost().getHostName());
			} catch (UnknownHostException e) {
				throw new SocketException("No hardware address and no host name: " + e.getMessage());
			}
		}
		return tokens;
	}
}
