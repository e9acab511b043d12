package com.taltalix.marc;

/**
 * An object representation of a MARC subfield. The MSubfield consists of an
 * optional subfield code and a data portion. A null code marks the data of a
 * control field. The data is not validated.
 */
public class MSubfield
{
  private String m_sCode;
  private String m_sData;

  // marks the subfield code in the text form produced by toString()
  private static String TextDelimiter = "|";

  // the subfield delimiter byte of the marshalled form
  private static byte subfieldDelimiter = 0x1F;

  /**
   * Creates a new MSubfield object with the specified code and data string.
   */
  public MSubfield( String sSubfieldCode, String sData )
  {
    if (sData == null)
      sData = "";
    m_sCode = sSubfieldCode;
    m_sData = sData;
  }

  /**
   * Creates a new MSubfield with the specified subfield code and empty data.
   */
  public MSubfield( String sSubfieldCode )
  {
    this( sSubfieldCode, "" );
  }

  /**
   * Returns the delimiter and code (if any) followed by the data.
   * 
   * @see java.lang.Object#toString
   */
  @Override
  public String toString()
  {
    // For example, code "a" with data "Title" gives "|aTitle", and a null code gives the data
    // alone.
    return ( m_sCode == null ? "" : TextDelimiter + m_sCode ) + m_sData;
  }

  /**
   * Returns the subfield in marshalled form: the delimiter byte, the code
   * byte and the UTF-8 data, or only the data when there is no code.
   */
  public byte[] marshall()
  {
    byte[] subfield;
    try
    {
      // Data is UTF-8, so a multi-byte character adds several bytes to the field lengths and
      // offsets in the directory.
      subfield = m_sData.getBytes( "UTF-8" );
    }
    catch (Exception e)
    {
      // fall back to the default character encoding
      subfield = m_sData.getBytes();
    }

    // no subfield code: the data belongs to a control field
    if (m_sCode == null)
      return subfield;

    // one extra byte for the delimiter and one for the code
    byte[] marshalledForm = new byte[subfield.length + 2];

    // For example, code "a" with data "Title" gives 7 bytes: the delimiter, the byte for a, then
    // five data bytes.
    marshalledForm[0] = subfieldDelimiter;
    // Only the first byte of the code is kept, so the code must be non-empty.
    marshalledForm[1] = m_sCode.getBytes()[0];

    System.arraycopy( subfield, 0, marshalledForm, 2, subfield.length );
    return marshalledForm;
  }

  /**
   * Returns the subfield's data.
   * 
   * @return string
   */
  public String getData()
  {
    return m_sData;
  }

  /**
   * Returns whether the subfield contains data.
   * 
   * @return boolean, whether the subfield contains data
   */
  public boolean hasData()
  {
    return ( m_sData != null && m_sData.length() > 0 );
  }

  /**
   * Sets the subfield's data.
   * 
   * @param sData
   */
  public void setData( String sData )
  {
    if (sData == null)
      sData = "";
    m_sData = sData;
  }

  /**
   * Appends to the subfield's data.
   * 
   * @param sData
   */
  public void appendData( String sData )
  {
    if (m_sData == null)
      m_sData = "";
    // A null argument appends the text null.
    m_sData = m_sData + sData;
  }

  /**
   * Returns the subfield code.
   * 
   * @return string
   */
  public String getCode()
  {
    return m_sCode;
  }

  /**
   * Code (one character string) assigned to the subfield to identify the type
   * or class of the data contained in the subfield.
   * 
   * @param sCode
   */
  public void setCode( String sCode )
  {
    m_sCode = sCode;
  }

  /**
   * Sample run that prints a control-field subfield (null code) and a coded subfield.
   */
  public static void main( String[] sArgs )
  {
    MSubfield s = new MSubfield( null, "This is a control field test" );
    System.out.println(s.toString());
    s = new MSubfield( "a", "This is a test" );
    System.out.println(s.toString());
  }
}
