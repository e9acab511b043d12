/*
 * Holds the details of one file for METSDocument: a numeric ID fixed at construction, an optional
 * MIME type, size, checksum and location, and up to three optional metadata blocks. Unset strings
 * and blocks stay null and the size stays zero, which METSDocument treats as absent.
 */
package com.taltalix.metadata.mets;

public class METSFile
{
  /**
   * Used to form the FILE and ADM IDs in the output, so the files of one document need distinct
   * numbers.
   */
  private int m_nFileID;
  private String m_sMimeType;
  private long m_lFileSize;
  private String m_sChecksum;
  private String m_sLocation;
  private METSMetadata m_rightsMD;
  private METSMetadata m_sourceMD;
  private METSMetadata m_digiprovMD;
  
  public METSFile(int fileID) {
    m_nFileID = fileID;
  }
  
  public int getFileID() {
    return m_nFileID;
  }
  
  public String getMimeType() {
    return m_sMimeType;
  }
  
  public void setMimeType(String mimeType) {
    m_sMimeType = mimeType;
  }
  
  public long getFileSize() {
    return m_lFileSize;
  }
  
  public void setFileSize(long fileSize) {
    m_lFileSize = fileSize;
  }
  
  public String getChecksum() {
    return m_sChecksum;
  }
  
  public void setChecksum(String checksum) {
    m_sChecksum = checksum;
  }
  
  public String getLocation() {
    return m_sLocation;
  }
  
  public void setLocation(String location) {
    m_sLocation = location;
  }
  
  public METSMetadata getRightsMD() {
    return m_rightsMD;
  }
  
  public void setRightsMD(METSMetadata md) {
    m_rightsMD = md;
  }
  
  public METSMetadata getSourceMD() {
    return m_sourceMD;
  }
  
  public void setSourceMD(METSMetadata md) {
    m_sourceMD = md;
  }
  
  public METSMetadata getDigiprovMD() {
    return m_digiprovMD;
  }
  
  public void setDigiprovMD(METSMetadata md) {
    m_digiprovMD = md;
  }
}
