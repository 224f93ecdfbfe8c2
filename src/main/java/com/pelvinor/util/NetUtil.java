/*
 * Finds a local IPv4 address by walking each network interface, and each address on it, in
 * enumeration order.
 */
package com.pelvinor.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class NetUtil {

	/**
	 * 本机第一个非回环的 IPv4 地址，没有时返回 null
	 */
	public static String getLocalIpAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					// The first non-loopback IPv4 address wins, so on a device with several active
					// interfaces the result depends on their enumeration order.
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;
	}
}
