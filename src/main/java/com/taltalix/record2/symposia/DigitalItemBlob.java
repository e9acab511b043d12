/*
 * Describes one file attached to a digital item. It covers an external id, file name and format,
 * FileSpec handles for the source and two thumbnail sizes, three metadata strings, several flags,
 * and media type tests. The source and each thumbnail getter has an overload taking a boolean,
 * whose effect is left to the implementation.
 */
package com.taltalix.record2.symposia;

public interface DigitalItemBlob {

  /**
   * LocalBlobResolver builds a storage path from this id and returns null when it is null or
   * shorter than seven characters.
   */
  public String getExternalId();
  public void setExternalId(String blob_id);
  
  public String getTruncFilename();
  public String getFilename();
  public void setFilename(String filename);

  public String getFormat();
  public void setFormat(String format);
  
  public FileSpec getSource();
  public void setSource(FileSpec source);

  /**
   * Overload of getSource; how the boolean changes the returned spec is up to the implementation.
   */
  public FileSpec getSource(boolean bExternalLink);
  
  public boolean isTextAvailable();
  public void setTextAvailable(boolean isTextAvailable);
  
  public FileSpec getThumbnail();
  public void setThumbnail(FileSpec thumbnail);

  public FileSpec getThumbnail(boolean bExternalLink);

  public FileSpec getMediumThumbnail();
  public void setMediumThumbnail(FileSpec mediumThumbnail);

  public FileSpec getMediumThumbnail(boolean bExternalLink);

  public String getProvenanceMetadata();
  public void setProvenanceMetadata(String prov);

  public String getRightsMetadata();
  public void setRightsMetadata(String rights);

  public String getSourceMetadata();
  public void setSourceMetadata(String source);

  public boolean getExternalResource();
  public void setExternalResource(boolean external);

  public void setWatermarkAllowed(boolean allowed);
  public boolean isWatermarkAllowed();

  public boolean isImage();
  
  public boolean isMP3();
  
  public boolean isAudio();
  
  public boolean isPlayableVideo();
  
  public boolean isVideo();
  
  public boolean isDoc();
  
  public boolean isDirectLink();
  
}
