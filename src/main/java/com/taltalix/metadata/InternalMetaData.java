package com.taltalix.metadata;

import com.taltalix.util.HexInputStream;
import com.taltalix.util.HexOutputStream;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.xml.sax.InputSource;

/**
 * Internal (attached) metadata is stored in subfields of the parent document
 * that it is attached to.
 */
class InternalMetaData extends MetaData {
  /**
   * The lengths are the deflater's byte totals. m_data holds the deflated, hex-encoded content as
   * ordered lines.
   */
  private int m_uncomprLen;
  private int m_comprLen;
  private List m_data;

  /**
   * Create internal metadata with the specified type.
   */
  protected InternalMetaData(String type) {
    super(type);
  }

  /**
   * Create internal metadata with the given size, content.
   */
  private InternalMetaData(
    String type, int uncomprLen, int comprLen, List data)
  {
    this(type);
    m_uncomprLen = uncomprLen;
    m_comprLen = comprLen;
    m_data = data;
  }

  /**
   * Create internal metadata from the specified field lines of its parent.
   * The first line holds the lengths and type, the remaining lines hold the
   * deflated, hex-encoded data.
   */
  public static MetaData create(List lines) {
    // A null or empty list yields no metadata rather than an error.
    if (lines == null || lines.isEmpty()) {
      return null;
    }

    // get locals from 0th line
    String line = (String)lines.get(0);
    String s;

    // uncompressed length
    int start = 0;
    int end = line.indexOf(':', start);
    if (end < 0) {
      System.err.println(
        "InternalMetaData.create():no uncompr len for metadata '" +
        line + "'");
      return null;
    }
    s = line.substring(start, end);
    int uncomprLen;
    try {
      uncomprLen = Integer.parseInt(s);
    } catch(NumberFormatException ex) {
      System.err.println(
        "InternalMetaData.create():invalid uncompr len '" + s +
        "' for metadata '" + line + "'");
      return null;
    }

    // compressed length
    start = end + 1;
    end = line.indexOf(':', start);
    if (end < 0) {
      System.err.println(
        "InternalMetaData.create():no compr len for metadata '" +
        line + "'");
      return null;
    }
    s = line.substring(start, end);
    int comprLen;
    try {
      comprLen = Integer.parseInt(s);
    } catch(NumberFormatException ex) {
      System.err.println(
        "InternalMetaData.create():invalid compr len '" + s +
        "' for metadata '" + line + "'");
      return null;
    }

    // metadata type
    String type = line.substring(end+1);

    // metadata data
    List data = lines.subList(1, lines.size());
    return new InternalMetaData(type, uncomprLen, comprLen, data);
  }

  /**
   * Create input source that can be used to parse the internal metadata.
   *
   * @returns InputSource of the metadata.
   */
  protected Object createInputSource() {
    if (m_data == null) {
      return null;
    }

    // Lines are joined with no separator before hex decoding, so line boundaries carry no meaning.
    StringBuffer buf = new StringBuffer();
    int cnt = m_data.size();
    for(int i = 0; i < cnt; ++i) {
      buf.append((String)m_data.get(i));
    }
    HexInputStream hin = new HexInputStream(buf.toString());
    return new InputSource(new InflaterInputStream(hin));
  }

  /**
   * Create a new metadata based on the specified document model.
   *
   * @param model Editor model representing the document to be saved.
   * @returns boolean true if the document was updated successfully.
   */
  protected boolean updateDocument(XMLEditorModel model) {

    // compress model into hex-encoded lines
    HexOutputStream hos = new HexOutputStream(8192);
    Deflater deflater = new Deflater();
    DeflaterOutputStream dos = new DeflaterOutputStream(hos, deflater);
    OutputStreamWriter writer;
    try {
      // The model is written as UTF-8 text, which is deflated and then hex-encoded.
      writer = new OutputStreamWriter(dos, "UTF8");
    } catch(UnsupportedEncodingException ex) {
      deflater.end();
      return false;
    }
    try {
      model.write(writer);	
    } catch(IOException ex) {
      deflater.end();
      return false;
    }
    // Closing the writer flushes its buffered characters into the deflater before finish() writes
    // the last compressed bytes. Only then are the totals below complete.
    try {
      writer.close();
      dos.finish();
      dos.close();
    } catch (IOException ex) {
      // ignore
    }
    m_uncomprLen = deflater.getTotalIn();
    m_comprLen = deflater.getTotalOut();
    m_data = hos.getList();
    // The totals must be read before end(), which releases the deflater.
    deflater.end();

    // TODO: set checksum for metadata

    return true;
  }

  /**
   * Write the attached metadata field(s) to the specified list.
   */
  public void writeFields(int id, List fldList) {
    // field prefix = fldTag:0:fldID:subFieldID:
    StringBuffer buf = new StringBuffer();
    buf.append(getAttachmentType().getTag());
    buf.append(':');

    buf.append('0');

    // append field ID
    buf.append(':');
    buf.append(padNumber(id));

    // append sub-field ID
    buf.append(':');
    buf.append(padNumber(0));

    // append uncompressed metadata length
    buf.append(':');
    buf.append(padNumber(m_uncomprLen));

    // append compressed metadata length
    buf.append(':');
    buf.append(padNumber(m_comprLen));

    // append metadata type
    buf.append(':');
    buf.append(getType());

    // add 0th field sub-field
    fldList.add(buf.toString());

    // add metadata data
    int cnt = m_data.size();
    // Data lines take sub-field IDs from 1, following header sub-field 0. m_data must be non-null
    // here.
    for(int i = 0; i < cnt; ++i) {
      buf.setLength(0);
      buf.append(getAttachmentType().getTag());
      buf.append(':');

      buf.append('0');

      // append field ID
      buf.append(':');
      buf.append(padNumber(id));

      // append sub-field ID
      buf.append(':');
      buf.append(padNumber(i+1));

      buf.append(':');
      buf.append(m_data.get(i));
      fldList.add(buf.toString());
    }
  }

}
