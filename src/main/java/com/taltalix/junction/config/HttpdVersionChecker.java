/*
 * Decides whether an httpd installation meets a minimum version. Version strings are folded into
 * one integer as major*1000 + minor*100 + patch. checkVersion first trusts the configured version
 * attribute, and only if that is too low runs bin/httpd -version under the source path or
 * HTTPD_HOME. checkScolonpathdelim applies this to the 2.2.10 requirement, printing the failure
 * message and throwing.
 */
package com.taltalix.junction.config;

import com.taltalix.darcconfig.Httpd;
import com.taltalix.junction.utils.ParanoidSyserr;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

public class HttpdVersionChecker {
	private static ParanoidSyserr syserr = ParanoidSyserr
			.newInstance("junction");
	/**
	 * Holds the required version, the version string last compared against it, and whether it
	 * passed.
	 */
	public static class CheckResult {
		public CheckResult(String requiredVersion, String actualVersion,
				boolean isOk) {
			this.requiredVersion = requiredVersion;
			this.actualVersion = actualVersion;
			this.isOk = isOk;
		}

		private String requiredVersion;
		private String actualVersion;
		private boolean isOk;

		public String getRequiredVersion() {
			return requiredVersion;
		}

		public String getActualVersion() {
			return actualVersion;
		}

		public boolean isOk() {
			return isOk;
		}
	}

	/**
	 * @param requiredVersionString
	 *            minimum version string
	 * @param actualVersionString
	 *            actual version string
	 * @return true when actualVersionString >= requiredVersionString
	 */
	public static boolean meetsVersion(String requiredVersionString,
			String actualVersionString) {
		int requiredVersion = parseVersion(requiredVersionString);
		int actualVersion = parseVersion(actualVersionString);
		return actualVersion >= requiredVersion;
	}

	private Httpd httpd;

	public HttpdVersionChecker(Httpd httpd) {
		this.httpd = httpd;
	}

	/**
	 * The configured attribute is tried first. Only a failing comparison triggers running the
	 * binary, and the result reports whichever string was compared last. With no attribute set,
	 * the binary runs for both attempts.
	 */
	public CheckResult checkVersion(String requiredVersionString) {
		String actualVersionString = getVersionString(true);
		int requiredVersion = parseVersion(requiredVersionString);
		int actualVersion = parseVersion(actualVersionString);
		boolean ok = requiredVersion <= actualVersion;

		if (!ok) {
			// the configured version attribute may be outdated, ask the binary
			actualVersionString = getVersionString(false);
			actualVersion = parseVersion(actualVersionString);
			ok = requiredVersion <= actualVersion;
		}

		return new CheckResult(requiredVersionString, actualVersionString, ok);
	}

	/**
	 * Needs at least three dot-separated integer parts; anything after the third is ignored.
	 * Example: "2.2.10" becomes 2*1000 + 2*100 + 10 = 2210, and "2.4.6" becomes 2406, so it passes
	 * the 2.2.10 check.
	 */
	private static int parseVersion(String v) {
		Iterator<String> it = Arrays.<String> asList(v.split("[.]"))
				.iterator();
		int major = parseInt(it.next(), "major");
		int minor = parseInt(it.next(), "minor");
		int patch = parseInt(it.next(), "patch");
		return major * 1000 + minor * 100 + patch;
	}

	/**
	 * Returns the attribute when useAttr is set and the attribute is non-empty. Otherwise it runs
	 * httpd -version with stderr merged and reads the "Server version" line. Example: "Server
	 * version: Apache/2.2.15 (Unix)" yields the text between the first '/' and '(', trimmed,
	 * "2.2.15". A missing line or any failure becomes a RuntimeException naming the binary path.
	 */
	private String getVersionString(boolean useAttr) {
		String versionAttr = httpd.getVersion();
		if (versionAttr != null && !versionAttr.isEmpty() && useAttr) {
			return versionAttr;
		}

		String binPath = getHttpdHome() + "/bin/httpd";
		try {
			ProcessBuilder pb = new ProcessBuilder(binPath, "-version");
			pb.redirectErrorStream(true);
			Process p = pb.start();
			p.getOutputStream().close();
			p.getErrorStream().close();
			List<String> lines = IOUtils.readLines(p.getInputStream(), "UTF-8");
			p.getInputStream().close();
			p.destroy();
			for (String line : lines) {
				if (line.startsWith("Server version")) {
					String version = StringUtils.substringAfter(line, ":");
					version = StringUtils.substringAfter(line, "/");
					version = StringUtils.substringBefore(version, "(");
					return version.trim();
				}
			}
			// throw exception if fail
			throw throwException(binPath);
		} catch (Exception e) {
			throw throwException(binPath);
		}
	}

	private RuntimeException throwException(String binPath) {
		return new RuntimeException("unable to get httpd version using "
				+ binPath);
	}

	private static int parseInt(String input, String name) {
		try {
			// A non-numeric or null part becomes an IllegalArgumentException naming which part
			// failed.
			return Integer.parseInt(input);
		} catch (Exception e) {
			String msg = String.format("unable to parse %s. value=%s", name,
					input);
			throw new IllegalArgumentException(msg);
		}
	}

	/**
	 * throw exception if current httpd version does not contain scolonpathdelim
	 * feature
	 */
	public static void checkScolonpathdelim(Httpd httpd) {
		// system requirement
		String requiredVersion = "2.2.10";

		HttpdVersionChecker checker = new HttpdVersionChecker(httpd);
		CheckResult result = checker.checkVersion(requiredVersion);
		if (!result.isOk()) {
			String msg = "current junction configuration requires httpd with version at least "
					+ requiredVersion;
			IllegalStateException exp = new IllegalStateException(msg);
			exp.setStackTrace(new StackTraceElement[0]);
			syserr.printlnQuietly(msg);
			throw exp;
		}

	}

	private String getHttpdHome() {
		// The httpd source path is preferred, and the HTTPD_HOME environment variable is used when
		// it is null or empty.
		String httpdHome = httpd.getSourcePath();

		if (httpdHome == null || httpdHome.isEmpty()) {
			httpdHome = System.getenv("HTTPD_HOME");
		}

		return httpdHome;
	}
}
