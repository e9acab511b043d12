/*
 * Holds the fields of a digital item blob in private fields whose setters and getters store and
 * return values unchanged. The exceptions are getTruncFilename, which shortens the filename for
 * display, and the getSource, getThumbnail and getMediumThumbnail overloads with a flag, which can
 * create and keep an empty FileSpec on demand. BlobMarshallerImpl creates instances of this class
 * when it unmarshals a blob.
 */
package com.taltalix.record2.symposia.message;

import com.taltalix.record2.symposia.AbstractDigitalItemBlob;
import com.taltalix.record2.symposia.DigitalItemBlob;
import com.taltalix.record2.symposia.FileSpec;

/**
 * This class represents a simple implementation of DigitalItemBlob.
 */
public class DigitalItemBlobStub extends AbstractDigitalItemBlob implements
    DigitalItemBlob {
  /**
   * This is the display length cap for getTruncFilename, and ELLIPSE is appended only to names
   * that exceed it.
   */
  private static final int CHAR_LIMIT = 30;
  private static final String ELLIPSE = "...";

  private String externalId;

  private String filename;

  private String format;

  private FileSpec source;

  private boolean textAvail;

  private FileSpec thumbnail;

  private FileSpec mediumThumbnail;

  private String prvMetadata;

  private String rtsMetadata;

  private String srcMetadata;

  private boolean isExternal;
  
  private boolean allow_watermark = false;

  public String getExternalId() {
    return externalId;
  }

  public void setExternalId(String externalId) {
    this.externalId = externalId;
  }

  public String getFilename() {
    return filename;
  }

  public void setFilename(String filename) {
    this.filename = filename;
  }

  /**
   * A null or empty filename returns no_name. Names of up to 30 characters come back whole, while
   * a 45-character name returns its first 30 characters plus three dots, 33 characters in all.
   */
  public String getTruncFilename() {
    if (filename == null || "".equals(filename))
      return "no_name";

    int limit;
    boolean ellipseNeeded;
    String truncStr = null;
    if (filename.length() > CHAR_LIMIT) {
      limit = CHAR_LIMIT;
      ellipseNeeded = true;
    } else {
      limit = filename.length();
      ellipseNeeded = false;
    }

    if (ellipseNeeded)
      truncStr = filename.substring(0, limit) + ELLIPSE;
    else
      truncStr = filename.substring(0, limit);

    return truncStr;
  }

  public String getFormat() {
    return format;
  }

  public void setFormat(String format) {
    this.format = format;
  }

  public FileSpec getSource() {
    // The no-argument form never creates a source, so it returns null until one is set.
    return getSource(false);
  }

  public void setSource(FileSpec source) {
    this.source = source;
  }

  /**
   * With create true, a missing source is replaced by a new empty FileSpec that is stored, so
   * later calls return that same object.
   */
  public FileSpec getSource(boolean create) {
    if (source == null && create)
      source = new FileSpec();

    return source;
  }

  public boolean isTextAvailable() {
    return textAvail;
  }

  public void setTextAvailable(boolean text) {
    this.textAvail = text;
  }

  public FileSpec getThumbnail() {
    return thumbnail;
  }

  public void setThumbnail(FileSpec thumbnail) {
    this.thumbnail = thumbnail;
  }

  /**
   * This uses the same lazy creation as getSource(boolean), but for the thumbnail field.
   */
  public FileSpec getThumbnail(boolean create) {
    if (thumbnail == null && create)
      thumbnail = new FileSpec();

    return thumbnail;
  }

  public FileSpec getMediumThumbnail() {
    return mediumThumbnail;
  }

  public void setMediumThumbnail(FileSpec mediumThumbnail) {
    this.mediumThumbnail = mediumThumbnail;
  }

  public FileSpec getMediumThumbnail(boolean create) {
    if (mediumThumbnail == null && create)
      mediumThumbnail = new FileSpec();

    return mediumThumbnail;
  }

  public String getProvenanceMetadata() {
    return prvMetadata;
  }

  public void setProvenanceMetadata(String metadata) {
    this.prvMetadata = metadata;
  }

  public String getRightsMetadata() {
    return rtsMetadata;
  }

  public void setRightsMetadata(String metadata) {
    this.rtsMetadata = metadata;
  }

  public String getSourceMetadata() {
    return srcMetadata;
  }

  public void setSourceMetadata(String metadata) {
    this.srcMetadata = metadata;
  }

  public boolean getExternalResource() {
    return isExternal;
  }

  public void setExternalResource(boolean b) {
    this.isExternal = b;
  }
  
  public void setWatermarkAllowed(boolean value){
	this.allow_watermark = value; 
  }

  public boolean isWatermarkAllowed(){
	  return this.allow_watermark;
  }

} // class DigitalItemBlobStub
