/*
 * Converts a DigitalItemBlob to and from flat MessageBody entries whose keys are the prefix, a dot
 * and a field name, with FileSpec values nested one level deeper, as in prefix.source.filename.
 * Each direction builds its keys in one StringBuffer and cuts it back to the prefix length before
 * each field, so both sides must use the same field names. Reading needs a non-empty id and
 * writing needs a non-null external id. Strings and file specs are written only when set, while
 * the three flags are written whenever the blob is.
 */
package com.taltalix.record2.symposia.message;

import com.taltalix.record2.symposia.DigitalItemBlob;
import com.taltalix.record2.symposia.FileSpec;
import com.taltalix.service.message.MessageBody;

public class BlobMarshallerImpl implements BlobMarshaller {

  /**
   * Unmarshalls attributes from a MessageBody into a Blob and returns it.
   */
  public DigitalItemBlob unmarshalBlob(MessageBody msg, String prefix) {
    // A null or empty prefix yields bare keys such as id, while the prefix item yields item.id.
    StringBuffer key = new StringBuffer();
    if (prefix != null && prefix.length() > 0)
      key.append(prefix).append('.');
    int baseLength = key.length();
    String id;

    // get Blob id field, do not proceed if not present
    key.setLength(baseLength);
    id = msg.getString(key.append("id").toString(),
        "");
    // An empty id, whether the key is missing or stored empty, ends the read with null before any
    // other key is looked at.
    if (id.length() == 0)
      return null;

    // Blob stub
    DigitalItemBlob blob = new DigitalItemBlobStub();
    blob.setExternalId(id);

    // blob.filename
    key.setLength(baseLength);
    String s = msg.getString(key.append("filename").toString(),
        "");
    // Empty strings count as absent, so a blob marshalled with an empty filename comes back with
    // its filename unset.
    if (s.length() > 0)
    {
      blob.setFilename(s);
    }

    // blob.source
    key.setLength(baseLength);
    FileSpec fs = unmarshalFileSpec(msg, key.append("source")
        .toString());
    if (fs != null)
      blob.setSource(fs);

    // blob.text
    key.setLength(baseLength);
    // Missing flags read as false.
    blob.setTextAvailable(msg.getBoolean(key.append("text")
        .toString(), false));

    // blob.external_res
    key.setLength(baseLength);
    blob.setExternalResource(msg.getBoolean(key.append("external_res")
            .toString(), false));

    // blob.watermark_allow
    key.setLength(baseLength);
    blob.setWatermarkAllowed(msg.getBoolean(key.append("watermark_allow")
            .toString(), false));

    // blob.thumb
    key.setLength(baseLength);
    fs = unmarshalFileSpec(msg, key.append("thumb").toString());
    if (fs != null)
      blob.setThumbnail(fs);

    // blob.provenanceMetadata
    key.setLength(baseLength);
    s = msg.getString(key.append("provenanceMetadata")
        .toString(), "");
    if (s.length() > 0)
      blob.setProvenanceMetadata(s);

    // blob.rightsMetadata
    key.setLength(baseLength);
    s = msg.getString(key.append("rightsMetadata").toString(),
        "");
    if (s.length() > 0)
      blob.setRightsMetadata(s);

    // blob.sourceMetadata
    key.setLength(baseLength);
    s = msg.getString(key.append("sourceMetadata").toString(),
        "");
    if (s.length() > 0)
      blob.setSourceMetadata(s);

    // Format and medium thumbnail are neither read here nor written by marshalBlob, so the
    // returned stub leaves them null.
    return blob;
  } // unmarshalBlob


  /**
   * Marshalls attributes from a Blob into a MessageBody.
   */
  public void marshalBlob(MessageBody msg, String prefix, DigitalItemBlob blob) {
    // Nothing is written without an external id, because unmarshalBlob returns null for a message
    // whose id key is empty.
    if (blob == null || blob.getExternalId() == null)
      return;

    StringBuffer key = new StringBuffer();
    if (prefix != null && prefix.length() > 0)
      key.append(prefix).append('.');
    int baseLength = key.length();
    String s;
    FileSpec fs;

    // Blob id field
    key.setLength(baseLength);
    msg.setString(key.append("id").toString(), blob
        .getExternalId());

    // blob.filename
    key.setLength(baseLength);
    if ((s = blob.getFilename()) != null)
      msg.setString(key.append("filename").toString(), s);

    // blob.source
    key.setLength(baseLength);
    if ((fs = blob.getSource()) != null)
      marshalFileSpec(msg, key.append("source").toString(), fs);

    // blob.text
    key.setLength(baseLength);
    // Flags are written unconditionally, so false values still appear as keys in the message.
    msg.setBoolean(key.append("text").toString(), blob
        .isTextAvailable());
    
    // blob.external_res
    key.setLength(baseLength);
    msg.setBoolean(key.append("external_res").toString(), blob
        .getExternalResource());

// blob.watermark_allow
    key.setLength(baseLength);
    msg.setBoolean(key.append("watermark_allow").toString(), blob
        .isWatermarkAllowed());

    // blob.thumb
    key.setLength(baseLength);
    if ((fs = blob.getThumbnail()) != null)
      marshalFileSpec(msg, key.append("thumb").toString(), fs);

    // blob.provenanceMetadata
    key.setLength(baseLength);
    if ((s = blob.getProvenanceMetadata()) != null)
      msg.setString(key.append("provenanceMetadata")
          .toString(), s);

    // blob.rightsMetadata
    key.setLength(baseLength);
    if ((s = blob.getRightsMetadata()) != null)
      msg.setString(key.append("rightsMetadata").toString(), s);

    // blob.sourceMetadata
    key.setLength(baseLength);
    if ((s = blob.getSourceMetadata()) != null)
      msg.setString(key.append("sourceMetadata").toString(), s);

  } // marshalBlob


  /*
   * private methods
   */
  private FileSpec unmarshalFileSpec(MessageBody msg, String prefix) {
    // The prefix is followed by a dot with no empty check, since both callers pass the blob prefix
    // plus a field name such as source or thumb.
    StringBuffer key = new StringBuffer().append(prefix).append('.');
    int baseLength = key.length();
    String s;

    // get FileSpec filename field, do not proceed if not present
    key.setLength(baseLength);
    s = msg.getString(key.append("filename").toString(),
        "");
    // A file spec without a filename counts as absent and returns null, which leaves the caller's
    // source or thumbnail unset.
    if (s.length() == 0)
      return null;

    FileSpec fs = new FileSpec();
    fs.setFilename(s);

    // filespec format
    key.setLength(baseLength);
    s = msg.getString(key.append("format").toString(),
        "");
    if (s.length() > 0)
      fs.setFormat(s);

    // filespec size
    key.setLength(baseLength);
    // Size defaults to 0, and only positive sizes are set, so a stored size of 0 or less leaves
    // the FileSpec size untouched.
    Long sz = msg.getLong(key.append("size").toString(), 0l);
    if (sz.longValue() > 0L)
      fs.setSize(sz.longValue());

    // filespec checksum
    key.setLength(baseLength);
    s = msg.getString(key.append("checksum").toString(),
        "");
    if (s.length() > 0)
      fs.setChecksum(s);

    return fs;
  } // unmarshalFileSpec


  private void marshalFileSpec(MessageBody msg, String prefix, FileSpec fs) {
    // Mirrors unmarshalFileSpec: a spec without a filename writes nothing, and a size of 0 leaves
    // no prefix.size key, which reads back as 0.
    if (fs == null || fs.getFilename() == null)
      return;

    StringBuffer key = new StringBuffer().append(prefix).append('.');
    int baseLength = key.length();
    String s;
    long l;

    // FileSpec filename field
    key.setLength(baseLength);
    msg.setString(key.append("filename").toString(), fs
        .getFilename());

    // filespec format
    key.setLength(baseLength);
    if ((s = fs.getFormat()) != null)
      msg.setString(key.append("format").toString(), s);

    // filespec size
    key.setLength(baseLength);
    if ((l = fs.getSize()) > 0L)
      msg.setLong(key.append("size").toString(), l);

    // filespec checksum
    key.setLength(baseLength);
    if ((s = fs.getChecksum()) != null)
      msg.setString(key.append("checksum").toString(), s);

  }

} // class BlobMarshallerImpl
