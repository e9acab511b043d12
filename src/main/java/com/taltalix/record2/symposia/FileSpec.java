/*
 * Describes one stored file by name, format, size and checksum. The equals method compares all
 * four fields, treating two nulls as equal through strEquals. The hashCode method hashes only the
 * filename, which stays consistent with equals because equal specs always share a filename.
 */
package com.taltalix.record2.symposia;

/**
 * File Spec class for external object.
 * 
 *
 */
public class FileSpec {

  private String filename;
  private String format;
  private long size;
  private String checksum;

  public String getFilename() {
    return filename;
  }

  public void setFilename(String s) {
    this.filename = s;
  }

  public String getFormat() {
    return format;
  }

  public void setFormat(String s) {
    format = s;
  }

  public long getSize() {
    return size;
  }

  public void setSize(long l) {
    size = l;
  }
  
  public String getChecksum() {
    return checksum;
  }

  public void setChecksum(String s) {
    checksum = s;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    } else if (obj instanceof FileSpec) {
      final FileSpec spec = (FileSpec) obj;
      return strEquals(this.getFilename(), spec.getFilename()) &&
        strEquals(this.getFormat(), spec.getFormat()) &&
        this.getSize() == spec.getSize() &&
        strEquals(this.getChecksum(), spec.getChecksum());
    } else {
      return false;
    }
  }

  /**
   * @return the hash of the filename, or 0 unless the filename is set
   */
  @Override
  public int hashCode() {
    final String s = this.getFilename();
    // Specs that differ only in format, size or checksum get the same hash but are still unequal.
    return s != null ? s.hashCode() : 0;
  }

  public static boolean strEquals(String s1, String s2) {
    // Compares contents when both strings are non-null. Otherwise it is true only when both are
    // null: (null, null) gives true, and ("a", null) gives false.
    return (s1 != null && s2 != null) ? s1.equals(s2) : s1 == s2;
  }

  @Override
  public String toString() {
    // Shows only the filename, so specs that differ elsewhere print the same.
    return new StringBuffer().
      append(getClass().getName()).
      append('[').
      append("filename=").
      append(getFilename()).
      append(']').
      toString();
  }

}
