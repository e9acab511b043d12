package com.taltalix.metadata;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.xml.sax.InputSource;

/**
 * External (detached) metadata stores metadata in a separate doc from the
 * document to which it is attached.
 */
class ExternalMetaData extends MetaData {
  // field sub-field tags/delimiters.
  private static final char SUBFIELD_DELIMITER = '|';
  /**
   * Each subfield after the document ID starts with one of these tag characters and is followed
   * directly by its value. create() and writeFields() must agree on them.
   */
  private static final char DOCUMENT_ID_TAG = 'a';
  private static final char TYPE_TAG = 'b';
  private static final char FILE_SIZE_TAG = 'c';
  private static final char CHECKSUM_TAG = 'd';
  private static final char COMPRESSED_FILE_SIZE_TAG = 'e';
  private static final char COMPRESSED_CHECKSUM_TAG = 'f';

  private String m_sDocumentID;
  private long m_lFileSize;
  private String m_sChecksum;
  private long m_lCompressedFileSize;
  private String m_sCompressedChecksum;

  /**
   * Create external metadata with the specified type.
   */
  protected ExternalMetaData(String type) {
    super(type);
  }

  /**
   * Create external metadata from the specified value of a field of its parent.
   */
  public static MetaData create(String sField) {
    String type = null;
    long fileSize = 0L;
    String checksum = null;
    long comprFileSize = 0L;
    String comprChecksum = null;
 

    // The delimiter is escaped because split() takes a regex, where '|' means alternation.
    // Example: "D1|bxml|c120" gives ["D1", "bxml", "c120"]. The first element is taken as the
    // document ID unchanged.
    String[] subfields = sField.split("\\" + SUBFIELD_DELIMITER);
    String documentID = subfields[0];
    for(int i = 1; i < subfields.length; ++i) {
      String s = subfields[i];
      // A subfield shorter than two characters has a tag but no value, so it is skipped, as are
      // unknown tags. If a tag repeats, the later value overwrites the earlier one.
      if (s.length() >= 2) {
        switch(s.charAt(0)) {
        case TYPE_TAG:
          type = s.substring(1);
          break;

        case FILE_SIZE_TAG:
          // An unparsable size leaves 0, which writeFields() treats as unknown and omits.
          try {
            fileSize = Long.parseLong(s.substring(1));
          } catch(NumberFormatException ex) {
            // ignore
          }
          break;

        case CHECKSUM_TAG:
          checksum = s.substring(1);
          break;

        case COMPRESSED_FILE_SIZE_TAG:
          try {
            comprFileSize = Long.parseLong(s.substring(1));
          } catch(NumberFormatException ex) {
            // ignore
          }
          break;

        case COMPRESSED_CHECKSUM_TAG:
          comprChecksum = s.substring(1);
          break;

        }
      }
    }

    // A missing type subfield passes a null type to the constructor.
    ExternalMetaData metadata = new ExternalMetaData(type);
    metadata.setDocumentID(documentID);
    metadata.setFileSize(fileSize);
    metadata.setChecksum(checksum);
    metadata.setCompressedFileSize(comprFileSize);
    metadata.setCompressedChecksum(comprChecksum);

    return metadata;
  }
    
  public String getDocumentID() { return m_sDocumentID; }
  void setDocumentID(String documentID) { m_sDocumentID = documentID; }

  public long getFileSize() { return m_lFileSize; }
  void setFileSize(long fileSize) { m_lFileSize = fileSize; }

  public String getChecksum() { return m_sChecksum; }
  void setChecksum(String checksum) { m_sChecksum = checksum; }

  public long getCompressedFileSize() { return m_lCompressedFileSize; }
  void setCompressedFileSize(long compressedFileSize) { 
    m_lCompressedFileSize = compressedFileSize; 
  }

  public String getCompressedChecksum() { return m_sCompressedChecksum; }
  void setCompressedChecksum(String compressedChecksum) { 
    m_sCompressedChecksum = compressedChecksum; 
  }

  /**
   * Create input source that can be used to parse the external metadata.  The
   * input source will block (or perform network I/O) until the external
   * document is retrieved.
   *
   * @returns Object|null Returns InputSource or File object for the metadata.
   */
  protected Object createInputSource() {
    // Without a document ID there is nothing to request from the server.
    String docID = getDocumentID();
    if (docID == null) {
      return null;
    }

    // request the metadata
    Request req = new Request("metadata");
    req.put("action", "load");
    req.put("id", docID);

    // send the request to the server
    ApplicationContext context = getApplicationContext();
    if (context == null) {
      System.err.println("no application context for ExternalMetaData");
      return null;
    }
    Response response = context.sendRequest(req);

    List data = response.getList("data");
    if (data == null) {
      StringBuffer buf = new StringBuffer();
      buf.append("createInputSource:no data for ");
      buf.append(docID);
      buf.append(": error = ");
      buf.append(response.getString("message", "<no message>"));
      System.err.println(buf.toString());
      return null;
    }
  
    try {
      File docFile = MetaDataFileUtils.uncompress(docID, data);

      // for large files, just return the file
      if (getFileSize() > 5000000L) {
        return docFile;
      }

      // create an input source for the file
      InputSource is = new InputSource(new FileInputStream(docFile));
      // The encoding is fixed to UTF-8 here rather than taken from the XML declaration.
      is.setEncoding("UTF-8");
      return is;

    } catch (IOException ex) {
      System.err.println("createInputSource(): " + ex.getMessage());
      ex.printStackTrace(System.out);
      return null;
    }
  }

  /**
   * Send the edited document back to the server.  The update will block (or
   * perform network I/O) until the external document is written.
   *
   * @param model Editor model representing the document to be saved.
   * @returns boolean true if the document was updated successfully.
   */
  protected boolean updateDocument(XMLEditorModel model) {

    // compress model and write to temp file
    File tmpFile = null;
    // compress() fills this array: index 0 is the uncompressed size and index 1 the compressed
    // size, as stored after a successful save.
    long[] fileSizes = new long[2];
    MessageDigest digest = null;
    try {
      // If MD5 is unavailable, digest stays null and the uncompressed checksum is left unchanged
      // after saving.
      digest = MessageDigest.getInstance("MD5");
    } catch(NoSuchAlgorithmException ex) {
      // ignore -- checksum can't be computed
    }
    MessageDigest comprDigest;
    try {
      String docID = getDocumentID();
      tmpFile = MetaDataFileUtils.compress(docID, model, fileSizes, digest);
      comprDigest = null;
    } catch(IOException ex) {
      System.err.println("updateDocument(): " + ex.getMessage());
      ex.printStackTrace(System.out);
      return false;
    }
    try {
      // This is a second digest, covering the compressed bytes exactly as they are uploaded.
      comprDigest = MessageDigest.getInstance("MD5");
    } catch(NoSuchAlgorithmException ex) {
      // ignore -- checksum can't be computed
    }
		
    ApplicationContext context = getApplicationContext();
    if (context == null) {
      System.err.println("no application context for ExternalMetaData");
      return false;
    }

    // send the file to the server in pieces
    byte[] bytes = new byte[10000];
    String id = null;
    FileInputStream fin = null;
	 try {
      fin = new FileInputStream(tmpFile);
      int bytesRead;
      while ((bytesRead = fin.read(bytes)) > 0) {
        byte[] sendBytes;
        // A full chunk sends the buffer itself. A short final chunk is copied, so the digest and
        // "cnt" cover only the bytes actually read.
        if (bytesRead == bytes.length) {
          sendBytes = bytes;
        } else {
          sendBytes = new byte[bytesRead];
          System.arraycopy(bytes, 0, sendBytes, 0, bytesRead);
        }
        comprDigest.update(sendBytes);

        // upload the next piece
        Request req = new Request("metadata");
        req.put("action", "upload");
        // The first piece sends an empty id. The id returned for it is kept and sent with every
        // later piece and with the final save, which ties them together.
        req.put("id", (id != null)?id:"");
        req.putBin("data", sendBytes);
        req.put("cnt", sendBytes.length);

        // send the request to the server
        Response response = context.sendRequest(req);
        if (id == null) {
          id = response.getString("id", "");
        }
      }
      fin.close();
    } catch(IOException ex) {
      System.err.println("updateDocument():" + ex.getMessage());
      ex.printStackTrace(System.out);
      if (fin != null) {
        try {
          fin.close();
        } catch(IOException closeEx) {
          // ignore
        }
      }
      return false;
    }

    // provide the checksum to the server
    String checksum = MetaDataFileUtils.toHex(comprDigest.digest());
    Request req = new Request("metadata");
    req.put("action", "save");
    req.put("id", id);
    if (getDocumentID() != null) {
      req.put("documentID", getDocumentID());
    }
    req.put("checksum", checksum);
    Response response = context.sendRequest(req);

    // Fields change only on an OK status. On failure the old values remain and the temp file is
    // not deleted.
    if (response.statusOK()) {

      // update the metadata fields
      String documentID = response.getString("metadataID", "");
      this.setDocumentID(documentID);
      this.setFileSize(fileSizes[0]);
      if (digest != null) {
        this.setChecksum(MetaDataFileUtils.toHex(digest.digest()));
      }
      this.setCompressedFileSize(fileSizes[1]);
      this.setCompressedChecksum(checksum);

      // delete the temp file
      try {
        tmpFile.delete();
      } catch(Exception ex) {
        // ignore
      }
    } else {
      return false;
    }
    return true;
  }

  /**
   * Write the external (detached) metadata field to the specified list.
   */
  public void writeFields(int id, List fldList) {
    // Metadata without a document ID writes no field at all.
    if (getDocumentID() == null) {
      return;
    }

    // field prefix = fldTag:fldID:documentID
    StringBuffer buf = new StringBuffer();
    buf.append(getAttachmentType().getTag());
    buf.append(':');
    buf.append(id);
    buf.append(':');
    buf.append(getDocumentID());

    // append metadata type
    buf.append(SUBFIELD_DELIMITER);
    buf.append(TYPE_TAG);
    buf.append(getType());

    // append metadata size, if known
    if (getFileSize() > 0L) {
      buf.append(SUBFIELD_DELIMITER);
      buf.append(FILE_SIZE_TAG);
      buf.append(getFileSize());
    }

    // append metadata checksum, if known
    if (getChecksum() != null) {
      buf.append(SUBFIELD_DELIMITER);
      buf.append(CHECKSUM_TAG);
      buf.append(getChecksum());
    }

    // append compressed metadata size, if known
    if (getCompressedFileSize() > 0L) {
      buf.append(SUBFIELD_DELIMITER);
      buf.append(COMPRESSED_FILE_SIZE_TAG);
      buf.append(getCompressedFileSize());
    }

    // append compressed metadata checksum, if known
    if (getCompressedChecksum() != null) {
      buf.append(SUBFIELD_DELIMITER);
      buf.append(COMPRESSED_CHECKSUM_TAG);
      buf.append(getCompressedChecksum());
    }

    fldList.add(buf.toString());
  }

}
