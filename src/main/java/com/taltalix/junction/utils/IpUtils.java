/*
 * Collects network identities of the local machine and of a configured peer for use in address
 * comparisons. getUnrestrictedIps merges two fixed addresses, every address on the local
 * interfaces, and the address of the host named by the MASTER environment variable. Address
 * strings have any IPv6 scope suffix removed, and lookup failures are printed to a swappable error
 * stream instead of being thrown.
 */
package com.taltalix.junction.utils;

import java.io.PrintStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

public class IpUtils {

	public static final String ENRICO = "203.0.113.1";
	public static final String DUBLIN = "203.0.113.2";

	// IPv4
	public static final String LOCALHOST = "127.0.0.1";
	public static final String III_DOMAIN = "corp.example";
	public static final String DOT = ".";

	private static final PrintStream out = System.out;
	private static final PrintStream err = System.out;

	private static PrintStream currentOut = out;
	private static PrintStream currentErr = err;

	/**
	 * Redirects diagnostic output until setDefaultPrintStreams restores the initial streams.
	 */
	public static void setPrintStreams(PrintStream out, PrintStream err) {
		IpUtils.currentOut = out;
		IpUtils.currentErr = err;
	}

	public static void setDefaultPrintStreams() {
		IpUtils.currentOut = out;
		IpUtils.currentErr = err;
	}

	/**
	 * Returns a new mutable set on each call; a MASTER host that is unset or cannot be resolved is
	 * simply left out.
	 */
	public static Set<String> getUnrestrictedIps() {
		Set<String> lIps = new HashSet<String>();
		// fixed addresses that are always allowed
		lIps.add(ENRICO);
		lIps.add(DUBLIN);

		lIps.addAll(getLocalhostIps());

		// plus the MASTER host, if set
		String sMasterIp = _getMasterIp();
		if (sMasterIp != null)
			lIps.add(sMasterIp);
		return lIps;
	}


	private static String getHostAddress(InetAddress s) {
		return cleanIPv6(s.getHostAddress());
	}

	/**
	 * Example: "fe80:0:0:0:1%eth0" becomes "fe80:0:0:0:1"; a string without '%' is returned
	 * unchanged.
	 */
	private static String cleanIPv6(String s) {
		// remove the IPv6 scope id (%...)
		int idx = s.indexOf("%");
		if (idx > -1) {
			return s.substring(0, idx);
		}
		return s;
	}

	/*
	 * returns only the IPv4 loopback address on exception
	 */
	public static Set<String> getLocalhostIps() {

		// Reads the addresses of every interface, including loopback and interfaces that are down.
		try {

			Set<String> localIps = new HashSet<String>();

			Enumeration<NetworkInterface> ethos = NetworkInterface
					.getNetworkInterfaces();
			for (NetworkInterface etho : Iterables.toIterable(ethos)) {
				for (InetAddress address : Iterables.toIterable(etho
						.getInetAddresses())) {
					localIps.add(getHostAddress(address));
				}
			}

			// Both the short and the full written forms of IPv6 loopback are added so that a plain
			// string comparison matches either form.
			localIps.add("::1");
			localIps.add("0:0:0:0:0:0:0:1");

			return localIps;
		} catch (Exception e) {
			currentErr.println("Unable to get local ip = " + e.getMessage());
		}
		// Reached only after an exception; the returned singleton set is immutable, unlike the
		// normal result.
		return Collections.singleton(LOCALHOST);
	}

	/**
	 * Like getLocalhostIps, but it also adds the canonical and plain host names of each address,
	 * which can cost reverse DNS lookups.
	 */
	public static Set<String> getLocalhostNamesAndIps() {

		try {

			Set<String> localHosts = new HashSet<String>();

			Enumeration<NetworkInterface> ethos = NetworkInterface
					.getNetworkInterfaces();
			for (NetworkInterface etho : Iterables.toIterable(ethos)) {
				for (InetAddress address : Iterables.toIterable(etho
						.getInetAddresses())) {
					localHosts.add(cleanIPv6(address.getCanonicalHostName()));
					localHosts.add(cleanIPv6(address.getHostName()));
					localHosts.add(getHostAddress(address));
				}
			}
			localHosts.add("::1");
			localHosts.add("0:0:0:0:0:0:0:1");
			localHosts.add("localhost");
			return localHosts;
		} catch (Exception e) {
			currentErr.println("Unable to get localhost names and/or ips = "
					+ e.getMessage());
		}

		return Collections.singleton(LOCALHOST);

	}

	/*
	 * Return the IP address for MASTER, null if exception or does not exist
	 */
	private static String _getMasterIp() {
		// An empty value is treated the same as an unset variable.
		String sMaster = System.getenv("MASTER");
		if (sMaster == null || sMaster.equals(""))
			return null;

		try {
			InetAddress addr = InetAddress.getByName(sMaster);
			if (addr == null)
				return null;
			return getHostAddress(addr);
		} catch (UnknownHostException uhe) {
			currentErr.println("Unknwon MASTER " + sMaster);
		}
		return null;
	}

	/**
	 * True only when the local canonical host name's domain part equals III_DOMAIN; a failing
	 * local host lookup is thrown to the caller.
	 */
	public static boolean isIIIDomain() throws UnknownHostException {
		InetAddress address = InetAddress.getLocalHost();
		String sHostName = address.getCanonicalHostName();

		String sDomain = getDomainFromHost(sHostName);

		if (sDomain != null && sDomain.equals(III_DOMAIN))
			return true;
		return false;
	}

	/**
	 * Example: "web1.corp.example" has two dots, so "corp.example" is returned; "web1.example" has
	 * one dot and is returned whole.
	 */
	private static String getDomainFromHost(String sHost) {
		if (sHost.indexOf(DOT) != sHost.lastIndexOf(DOT)) {
			return (sHost.substring(sHost.indexOf(DOT) + 1));
		}
		return sHost;
	}

	/**
	 * Returns null for an unresolvable host; unlike getHostAddress, any IPv6 scope suffix is kept.
	 */
	public static String getHostAddressQuietly(String host) {
		try {
			InetAddress addr = InetAddress.getByName(host);
			return addr.getHostAddress();
		} catch (UnknownHostException e) {
			return null;
		}
	}

}
