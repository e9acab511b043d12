package com.taltalix.darc.itab;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Parsed entries of one itab file, kept in file order. Entries equal under ItabEntry.equals are
 * kept only once.
 */
public class FileManager {
	private Set<ItabEntry> itabEntries;

	/**
	 * 
	 * @param itabFile
	 * @throws ItabException
	 *             if there is any problem parsing the File
	 */
	public FileManager(File itabFile) throws ItabException {
		InputStream input = null;
		try {
			input = new FileInputStream(itabFile);
			itabEntries = parseItab(input);
		} catch (Exception e) {
			// A short line, an unknown action or an I/O failure all surface as ItabException.
			throw new ItabException(e);
		} finally {
			// input is still null if opening failed, and closeQuietly skips it.
			closeQuietly(input);
		}
	}
	
	/**
	 * 
	 * @param input
	 * @throws ItabException
	 *             if there is any problem parsing the InputStream
	 */
	public FileManager(InputStream input) throws ItabException {
		try {
			itabEntries = parseItab(input);
		} catch (Exception e) {
			throw new ItabException(e);
		} finally {
			// This constructor also closes the stream the caller passed in.
			closeQuietly(input);
		}
	}
	
	private void closeQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException ignore) {
			}
		}
	}

	/**
	 * Builds an in-memory representation of the contents of an itab file to
	 * facilitate our operations to compare and modify the contents.
	 * 
	 * @param inputStream
	 * @return Set of ItabEntry representing the content of the in-put stream
	 *         converted to ItabEntry objects.
	 * @throws SecurityException
	 * @throws IllegalArgumentException
	 * @throws IOException
	 */
	private Set<ItabEntry> parseItab(InputStream inputStream) throws SecurityException, IllegalArgumentException,
			IOException {
		Set<ItabEntry> itabEntries = new LinkedHashSet<>();
		InputStreamReader inputReader = new InputStreamReader(inputStream);
		BufferedReader bufferedReader = new BufferedReader(inputReader);
		String itabLine;
		while ((itabLine = bufferedReader.readLine()) != null) {
			ItabEntry itabEntry = new ItabEntry();
			// lines starting with # and lines that are only space characters
			// are skipped
			if (!itabLine.startsWith("#") && itabLine.trim().length() != 0) {
				// Only the first four colon-separated fields are used, so "a:b:c:d:e" gives
				// fields[3] = "d". Fewer than four fields throws.
				String[] fields = itabLine.split(":");
				itabEntry.setLabel(fields[0]);
				itabEntry.setProgramType(fields[1]);
				itabEntry.setAction(fields[2]);
				itabEntry.setProcessOrReservedPort(fields[3]);
				itabEntry.setRawLine(itabLine);
				itabEntries.add(itabEntry);
			}
		}
		bufferedReader.close();
		return itabEntries;
	}

	/**
	 * 
	 * @param action
	 * @param command1
	 * @param environmentName
	 * @param command2
	 * @param containerId
	 * @return the matching ItabEntry or, if unable to find a match to the
	 *         specified parameters, returns null
	 */
	public ItabEntry getItabEntry(Action action, String command1, String environmentName, String command2,
			String containerId) {
		// The first match in file order wins. Null environmentName, command2 or containerId throws
		// NullPointerException. Reserved-port entries have a null command1Name and never match a
		// non-null command1.
		ItabEntry matchingEntry = null;
		for (ItabEntry candidate : itabEntries) {
			if (candidate.getAction() == action && leafPart(command1).equals(leafPart(candidate.getCommand1Name()))
					&& environmentName.equals(candidate.getCommand1EnvironmentName())
					&& command2.equals(candidate.getCommand2Name())
					&& containerId.equals(candidate.getCommand2ContainerId())) {
				matchingEntry = candidate;
				break;
			}
		}
		return matchingEntry;
	}

	public Collection<ItabEntry> getItabEntries() {
		// Read-only view backed by the live set.
		return Collections.unmodifiableCollection(itabEntries);
	}

	/**
	 * Keeps only the last path element, so "/iii/bin/runtomcat" becomes "runtomcat". Null stays
	 * null.
	 */
	private String leafPart(String path) {
		if (path == null) {
			return null;
		}
		File pathFile = new File(path);
		return pathFile.getName();
	}
}
