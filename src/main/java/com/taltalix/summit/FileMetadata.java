/*
 * Describes a remote file: absolute path, directory flag and byte size.
 */
package com.taltalix.summit;

public interface FileMetadata {
	String getAbsolutePath();
	boolean isDirectory();
	long getSize();
}
