/*
 * Command-line check of the getecomacct request: it validates six arguments, builds a request from
 * the patron number, padded location and program number, sends it over a secure data connection
 * using the given keystore file, and prints each key and value of the response map.
 */
package com.taltalix.circ.ecom.test;

import com.taltalix.connect.MildataUtils;
import com.taltalix.connect.ServerInfo;
import com.taltalix.milproto;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

/**
 * Test the getecomacct request protocol in a stand alone test program.
 */
public class TestGetEcomAcctProtocol
{
	public static void main(String[] args) {
		// Any argument count other than six prints the usage list and exits with status 1 before
		// any argument is read.
		if (args.length != 6) {
			System.err.println("Six parameters are required:");
			System.err.println("    milwsdata host");
			System.err.println("    milwsdata port number");
			System.err.println("    patron recid");
			System.err.println("    mildata.keystore path");
			System.err.println("    patron location (or agency if has_agency is turned on)");
			System.err.println("    program number (1 for webpac or 2 for MySelfcheck)");

			System.exit(1);
		}

		String host = args[0];

		int port = -1;
		try {
			port = Integer.parseInt(args[1]);
		} catch (NumberFormatException e) {
			System.err.println("Port parameter is not numeric");
			System.exit(1);
		}
		if (port < 0 || port > 65535) {
			System.err.println("Port parameter is out of range");
			System.exit(1);
		}

		// Starts at -1 so that a parse failure, swallowed by the empty catch, is rejected by the
		// negative check below; a leading 'p' is stripped only when more follows, so "p1234" gives
		// 1234.
		int pnum = -1;
		try {
			if ((args[2].length() > 1) && (args[2].charAt(0) == 'p'))
				pnum = Integer.parseInt(args[2].substring(1));
			else
				pnum = Integer.parseInt(args[2]);
		} catch (NumberFormatException e) {}
		if (pnum < 0) {
			System.err.println("Invalid patron record number");
			System.exit(1);
		}

		String mildataKeystorePath = args[3];
		if (!(new File(mildataKeystorePath).exists())) {
			System.err.println("File " + mildataKeystorePath + " does not exist.");
			System.exit(1);
		}

		// Right-pads the location with spaces to at least five characters, e.g. "ab" becomes "ab"
		// plus three spaces; longer values stay whole.
		StringBuffer buf = new StringBuffer(args[4]);
		while (buf.length() < 5)
			buf.append(' ');
		String libname = buf.toString();

		// As with the patron number, -1 survives a failed parse and is rejected along with any
		// value other than 1 or 2.
		int program = -1;
		try {
			program = Integer.parseInt(args[5]);
		} catch (NumberFormatException e) {}
		if (program != 1 && program != 2) {
			System.err.println("Invalid program number");
			System.exit(1);
		}

		ServerInfo info = new ServerInfo();
		info.setHost(host);
		info.setPort(port);
		info.setSocketTimeout(60);
		info.setPersistent(false);

		milproto.Request request = new milproto.Request("getecomacct");
		request.put("pnum",    Integer.toString(pnum));
		request.put("libname", libname);
		request.put("program", Integer.toString(program));

        Map response = MildataUtils.getSecureDataRequest(request, info, mildataKeystorePath);
		// A null map ends the run after a notice, with normal exit status.
		if (response == null) {
			System.out.println("response = null");
			return;
		}

		System.out.println("Response");
		System.out.println("------------------");
		Iterator keys = response.keySet().iterator();
		while (keys.hasNext()) {
			Object key = keys.next();
			Object value = response.get(key);
			System.out.println(key + ": " + value);
		}
	}
}
