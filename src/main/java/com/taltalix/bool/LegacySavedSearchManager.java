/*
 * Reads saved search names from the milboolsrch file in the data folder under the IIIDB
 * environment directory, or under /iiidb when that variable is unset. Only available() and
 * listNames() do any work; every other operation throws UnsupportedOperationException.
 */
package com.taltalix.bool;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.taltalix.bool.domain.SavedSearch;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Pattern;

public class LegacySavedSearchManager implements SavedSearchManager
{
	public boolean available()
	{
		return milboolsrchFile().exists();
	}
	
	public boolean setAvailable(boolean available)
	{
		throw new UnsupportedOperationException("not implemented");
	}
	
	public boolean supportsEnhancedQueries()
	{
		return false;
	}
	
	public int count()
	{
		throw new UnsupportedOperationException("not implemented");
	}
	
	public int maximum()
	{
		throw new UnsupportedOperationException("not implemented");
	}
	
	public boolean setMaximum(int maximum)
	{
		throw new UnsupportedOperationException("not implemented");
	}
	
	public Iterable<SavedSearch> list(int offset, int count)
	{
		throw new UnsupportedOperationException("not implemented");
	}
	
	private static final Pattern DELIMITER_PATTERN = Pattern.compile("\\x02");
	
	/**
	 * Treats each newline-separated record as fields split on the 0x02 control character. Only
	 * records with at least ten fields whose first field starts with "q" contribute a name, which
	 * is taken from the tenth field. If the file cannot be opened, the list comes back empty and
	 * no error is raised.
	 */
	public Iterable<String> listNames()
	{
		final List<String> names = Lists.newArrayList();
		final File file = milboolsrchFile();
		if (file.exists()) {
			try {
				// The Scanner reads with the platform's default charset.
				final Scanner scanner = new Scanner(file).useDelimiter("\n"); //$NON-NLS-1$
				while (scanner.hasNext()) {
					String line = scanner.next();
					String[] parts = DELIMITER_PATTERN.split(line);
					if (parts.length >= 10 && parts[0].startsWith("q")) {
						names.add(parts[9]);
					}
				}
				scanner.close();
			}
			catch (IOException e) {
			}
		}
		return names;
	}
	
	public Optional<SavedSearch> findByName(String name)
	{
		throw new UnsupportedOperationException("not implemented");
	}
	
	public boolean update(SavedSearch savedSearch)
	{
		throw new UnsupportedOperationException("not implemented");
	}
	
	public boolean delete(SavedSearch savedSearch)
	{
		throw new UnsupportedOperationException("not implemented");
	}
	
	private File milboolsrchFile()
	{
		final String iiidb = Optional.fromNullable(System.getenv("IIIDB")).or("/iiidb");
		return new File(new File(iiidb, "data"), "milboolsrch");
	}
}
