/*
 * Reads record keys from a text file, one candidate per line, into a list built once in the
 * constructor; each iterator call walks that same list. Lines that do not match, or whose ID
 * RecordKey.parse rejects, are skipped. An I/O failure is either logged, leaving the keys read so
 * far, or rethrown, depending on how the range was made.
 */
package com.taltalix.record2.range;

import com.taltalix.record2.RecordKey;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class FileRange extends Range {
	static final Logger logger = Logger.getLogger(FileRange.class);

	private List<RecordKey> keys;

	public FileRange(String file) {
		this(file, false);
	}

	/**
	 * The fail-fast variant used by RangeFactory: an unreadable file raises a RuntimeException
	 * instead of yielding an empty or partial range.
	 */
	public static FileRange open(String file) {
		return new FileRange(file, true);
	}

	private FileRange(String file, boolean failFast) {
		keys = new ArrayList<RecordKey>();
		// Takes the first lowercase letter followed by digits after optional leading spaces: "
		// b1234 some title" gives "b1234", while "B1234" or a tab-indented line is ignored.
		Pattern p = Pattern.compile("^[ ]*([a-z][0-9]+).*");
		try {
			BufferedReader br = new BufferedReader(new FileReader(file));
			String line;
			while ((line = br.readLine()) != null) {
				if (logger.isDebugEnabled())
					logger.debug("line = " + line);
				Matcher m = p.matcher(line);
				if (m.find()) {
					String sRecId = m.group(1);
					logger.debug("recId = " + sRecId);
					try {
						// A parse failure skips only this line; later lines are still read.
						keys.add(RecordKey.parse(sRecId));
					} catch (Exception e) {
						logger.debug("Skipped = " + line + ":" + e.getMessage());
					}
				}
			}
			br.close();
		} catch (IOException ioe) {
			// The public constructor only logs, so callers get a range with whatever keys were
			// read before the failure.
			if (failFast)
				throw new RuntimeException("unable to open file range:" + file, ioe);
			else
				logger.error(ioe.getMessage(), ioe);
		}
	}

	public Iterator<RecordKey> iterator() {
		return keys.iterator();
	}
}
