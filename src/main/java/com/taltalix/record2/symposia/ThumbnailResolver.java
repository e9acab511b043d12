package com.taltalix.record2.symposia;

import java.io.IOException;
import java.io.InputStream;

/**
 * Supplies the MIME type and an input stream for a DigitalItemBlob's thumbnail.
 */
public interface ThumbnailResolver {
  /**
   * <p>This method retrieves the MIME type of a thumbnail
   * @param blob
   */
  public String findMimeTypeForThumbnail(DigitalItemBlob blob);
  
  /**
   * <p>This method retrieves the Input Stream of a thumbnail
   * @param blob
   * @throws IOException 
   */
  public InputStream openStreamForThumbnail(DigitalItemBlob blob) throws IOException;
}
