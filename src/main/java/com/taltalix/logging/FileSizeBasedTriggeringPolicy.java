package com.taltalix.logging;

import org.apache.log4j.Appender;
import org.apache.log4j.helpers.OptionConverter;
import org.apache.log4j.rolling.SizeBasedTriggeringPolicy;
import org.apache.log4j.rolling.TriggeringPolicy;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Delegates to {@link SizeBasedTriggeringPolicy} but accepts the maximum file size as a string with units.
 */
public class FileSizeBasedTriggeringPolicy implements TriggeringPolicy {

	private SizeBasedTriggeringPolicy delegate = new SizeBasedTriggeringPolicy();

	/**
	 * Build SizeBasedTriggeringPolicy.
	 */
	public FileSizeBasedTriggeringPolicy() {
	}

	public void activateOptions() {
		delegate.activateOptions();
	}

	/**
	 * Determines if rollover should occur.
	 * 
	 * {@inheritDoc}
	 */
	public boolean isTriggeringEvent(final Appender appender, final LoggingEvent event, final String filename,
			final long fileLength) {
		return delegate.isTriggeringEvent(appender, event, filename, fileLength);
	}

	/**
	 * Get the maximum size that the output file is allowed to reach before being rolled over to backup files.
	 * 
	 * @return maximum size to accept before rolling over.
	 */
	public String getMaxFileSize() {
		// Returns the byte count as digits rather than the string that was set, so "1KB" reads
		// back as "1024".
		return String.valueOf(delegate.getMaxFileSize());
	}

	/**
	 * Set the maximum size that the output file is allowed to reach before being rolled over to backup files.
	 * 
	 * @param value
	 *            maximum size to accept before rolling over.
	 */
	public void setMaxFileSize(final String value) {
		// Takes a number with an optional KB, MB or GB suffix, so "10MB" gives 10485760 bytes.
		// Null or unparsable input becomes Long.MAX_VALUE, which in effect never rolls over.
		long size = OptionConverter.toFileSize(value, Long.MAX_VALUE);
		delegate.setMaxFileSize(size);
	}

}
