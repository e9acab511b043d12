/*
 * Read-only view of a host's operating system details and load.
 */
package com.taltalix.summit;

public interface OperatingSystemSnapshot {
	String getName();
	String getArch();
	String getVersion();
	int getAvailableProcessors();
	double getSystemLoadAverage();
}
