/*
 * Holds one load table's details: its extension, which identifies it, and optionally its record
 * type, last-modified date and description. All but lastModified are returned as Optional, and
 * lastModified may return null.
 */
package com.taltalix.admin.loadtable;

import com.taltalix.record2.RecordType;

import java.util.Date;
import java.util.Optional;

public class LoadTable implements Comparable<LoadTable> {
	private final String extension;
	private final RecordType recordType;
	private final Date lastModified;
	private final String description;

	public LoadTable()
	{
		this(null);
	}

	public LoadTable (String extension)
	{
		this(extension, null, null, null);
	}

	public LoadTable (String extension, RecordType recordType, Date lastModified, String description)
	{
		this.extension = extension;
		this.recordType = recordType;
		this.lastModified = lastModified;
		this.description = description;
	}

	public Optional<String> extension()
	{
		return Optional.ofNullable(extension);
	}

	public Optional<RecordType> recordType() {
		return Optional.ofNullable(recordType);
	}

	public Date lastModified() {
		return lastModified;
	}

	public Optional<String> description() {
		return Optional.ofNullable(description);
	}

	/**
	 * Orders tables by extension, treating a missing extension as "", so tables without one sort
	 * first.
	 */
	public int compareTo (LoadTable that)
	{
		return this.extension().orElse("").compareTo(that.extension().orElse(""));
	}
}
