/*
 * Builds timestamped error lines tagged with an application name and appends them to one shared
 * file. The file path is resolved once, when the class loads.
 */
package com.taltalix.junction.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/*
 * appends timestamped error lines to the syserr file. the file is taken from
 * the system property FILEINFO_SYSERROR, otherwise $IIIDB/errlog/syserr
 * (/iiidb/ when IIIDB is not set).
 */
public class ParanoidSyserr {

	/**
	 * Resolved during class initialisation, so later changes to the property or the environment
	 * have no effect.
	 */
	private static final File syserrFile = getPathname();

	/**
	 * Example output: "20240101120000:myapp:error:disk full" followed by the platform line
	 * separator.
	 */
	private static final String format = "%s:%s:error:%s%n";

	private String appName;

	private ParanoidSyserr(String s) {
		this.appName = s;
	}

	public static ParanoidSyserr newInstance(String appName) {
		return new ParanoidSyserr(appName);
	}

	public void println(String msg) throws IOException {
		// A new formatter is made per call because SimpleDateFormat is not thread-safe.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String date = dateFormat.format(new Date());
		String text = String.format(format, date, appName, msg);
		write(text);
	}

	// ignores IOException
	public void printlnQuietly(String msg) {
		try {
			println(msg);
		} catch (IOException e) {
		}
	}

	private void write(String s) throws IOException {
		// The class lock serialises appends from every instance in this JVM; the file is opened in
		// append mode and closed after each line.
		synchronized (ParanoidSyserr.class) {
			FileOutputStream stream = new FileOutputStream(syserrFile, true);
			try {
				stream.write(s.getBytes("UTF-8"));
			} finally {
				stream.close();
			}
		}
	}

	private static File getPathname() {
		String fqFile = System.getProperty("FILEINFO_SYSERROR");
		if (fqFile != null) {
			return new File(fqFile);
		}

		String iiidb = System.getenv("IIIDB");
		if (iiidb == null) {
			iiidb = "/iiidb/";
		}
		// When IIIDB is unset, the path becomes "/iiidb/" + "/errlog/syserr".
		String pathname = iiidb + "/errlog/syserr";
		return new File(pathname);
	}

}
