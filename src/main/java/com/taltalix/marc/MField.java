package com.taltalix.marc;

import java.util.Vector;

/**
 * An object representation of a MARC field. The MField consists of:
 * 
 * <ul>
 * <li>a three-character MARC tag (001, 245, etc.);
 * <li>two characters worth of indicators <font size=-1><i>(not used for
 * control fields)</i></font>; and
 * <li>a list of zero or more MSubfields.
 * </ul>
 * 
 * Note that <b>the MField object performs no validation on the data it
 * contains.</b>
 * <ul>
 * <li>indicators are not checked
 * <li>subfield order is not enforced
 * <li>recognized tags are not enforced
 * </ul>
 * 
 * Tags below 010 are treated as control fields, which carry no indicators.
 */
public class MField
{
  private String m_sTag = null;
  private String m_sIndicators = null;
  private boolean m_bIsControlField = false;
  private Vector m_vSubfields;

  /**
   * Creates a new MField object, with the specified tag and indicators. Note
   * that the m_vSubfields member is guaranteed to be non-null.
   */
  public MField( String sTag, String sIndicators )
  {
    // The tag must be set before the indicators: setIndicators reads the control-field flag, and
    // only setTag decides it.
    setTag( sTag );
    setIndicators( sIndicators );
    m_vSubfields = new Vector();
  }

  /**
   * Returns the three-character MARC tag of this field.
   */
  public String getTag()
  {
    return m_sTag;
  }

  /**
   * Returns the field tag string as an array of bytes, as used for the
   * record directory.
   */
  public byte[] getTagAsBytes()
  {
    // Encodes with the platform default charset. A three-character ASCII tag gives the three bytes
    // that MRecord.marshall copies into the directory entry.
    return m_sTag.getBytes();
  }

  /**
   * Sets the MARC tag. Longer tags are cut to three characters, shorter ones
   * are padded with leading zeros. Also determines whether this is a control
   * field.
   */
  public void setTag( String sTag )
  {
    // sTag must not be null. For example, "45" becomes "045" and "2450" becomes "245".
    if (sTag.length() > 3) {
      sTag = sTag.substring( 0, 3 );
    } else if (sTag.length() < 3) {
      while (sTag.length() < 3)
        sTag = "0" + sTag;
    }
    m_sTag = sTag;
    // determine right away whether this is a control field
    setIsControlField();
  }

  /**
   * Get Indicator Value
   */
  public String getIndicators()
  {
    return m_sIndicators;
  }

  /**
   * Set Indicator Value. Ignored for control fields.
   *
   * @param sIndicators a two-character string. Longer strings will have
   *          just the first two characters taken, shorter String lengths
   *          will be padded with enough spaces to reach len 2
   */
  public void setIndicators( String sIndicators )
  {
    // For a control field the stored indicators are left as they are; marshall and toString never
    // read them for control fields.
    if ( isControlField() )
    {
      sIndicators = "";
      return;
    }

    // For example, "1" becomes " 1" and "104" becomes "10".
    if ( sIndicators != null )
    {
      if ( sIndicators.length() > 2 )
      {
        sIndicators = sIndicators.substring( 0, 2 );
      }
      else if ( sIndicators.length() < 2 )
      {
        while ( sIndicators.length() < 2 )
          sIndicators = ( " " + sIndicators );
      }

      m_sIndicators = sIndicators;
    }
    // no indicators given: use two blanks
    else
      m_sIndicators = "  ";
  }

  /**
   * Returns the length of the field's data portion.
   * 
   * @return the actual field data length
   */
  public int length()
  {
    // This is the length of the display text, which includes the "|" and code of every subfield.
    // It is not the marshalled byte count.
    return getData().length();
  }

  /**
   * Adds a MSubfield to the end of the field.
   */
  public void addSubfield( MSubfield s )
  {
    m_vSubfields.add( s );
  }

  /**
   * Inserts an MSubfield before the first subfield whose code sorts after its
   * own, as decided by a SubfieldComparator for this tag; otherwise appends
   * it at the end.
   */
  public void addSubfieldInOrder( MSubfield s )
  {
    // Only a strictly smaller comparison inserts, so equal codes keep their arrival order. A
    // second "b" lands after the first "b".
    MSubfield subfield = null;
    SubfieldComparator comparator = new SubfieldComparator( getTag() );
    for (int nSubfield = 0; nSubfield < m_vSubfields.size(); nSubfield++)
    {
      subfield = (MSubfield) m_vSubfields.elementAt( nSubfield );
      // the new subfield sorts before this one: insert it here
      if (comparator.compare( s.getCode(), subfield.getCode() ) < 0)
      {
        m_vSubfields.add( nSubfield, s );
        return;
      }
    }

    // no subfield sorts after it, so append
    m_vSubfields.add( s );
  }

  /**
   * Returns the data portion of a MARC field as a string: the text forms of
   * all subfields, concatenated.
   */
  public String getData()
  {
    MSubfield s;
    StringBuffer sField = new StringBuffer();

    for (int nIndex = 0; nIndex < m_vSubfields.size(); nIndex++)
    {
      s = (MSubfield) m_vSubfields.elementAt( nIndex );
      // Each subfield's toString adds "|" and its code, so this is display text rather than the
      // marshalled form.
      sField.append( s.toString() );
    }
    return sField.toString();
  }

  /**
   * Returns the marshalled form of this field.
   * 
   * @return a byte array of the marshalled field
   */
  public byte[] marshall()
  {
    // collect the marshalled subfields and the total size
    byte[][] marshalledSubfields;
    int nFinalSize = 0;
    marshalledSubfields = new byte[m_vSubfields.size()][];
    StringBuffer sField = new StringBuffer();

    // A data field starts with two indicator bytes; a control field has none.
    if ( !isControlField() ) {
      nFinalSize = 2;
      sField.append( m_sIndicators );
    }

    MSubfield s;
    for (int nIndex = 0; nIndex < m_vSubfields.size(); nIndex++)
    {
      s = (MSubfield) m_vSubfields.elementAt( nIndex );
      marshalledSubfields[nIndex] = s.marshall();
      nFinalSize = nFinalSize + marshalledSubfields[nIndex].length;
    }

    // stitch the indicators and subfields into one array
    int nOffset = 0;
    byte[] marshalledForm = new byte[nFinalSize];

    // skip the indicators for a control field
    if ( !isControlField() ) {
      // Expects the indicators to encode to at least two bytes, which setIndicators provides by
      // padding or cutting them to two characters.
      byte[] indicators = m_sIndicators.getBytes();
      marshalledForm[0] = indicators[0];
      marshalledForm[1] = indicators[1];
      nOffset = 2;
    }

    for (int nIndex = 0; nIndex < m_vSubfields.size(); nIndex++)
    {
      System.arraycopy( marshalledSubfields[nIndex], 0, marshalledForm, nOffset,
          marshalledSubfields[nIndex].length );
      nOffset += marshalledSubfields[nIndex].length;
    }

    return marshalledForm;
  }

  /**
   * Returns the text form of a field: tag, indicators and data
   */
  @Override
  public String toString()
  {
    // A control field shows two blanks where the indicators would be, so every line has the tag
    // plus two characters before the data.
    if (isControlField())
      return m_sTag + "  " + getData();
    else
      return m_sTag + m_sIndicators + getData();
  }

  /**
   * Returns true if the field has at least one subfield.
   *
   * @return boolean value
   */
  public boolean hasData()
  {
    return ( m_vSubfields != null && m_vSubfields.size() > 0 );
  }

  /**
   * Determines whether the field is a control field (numeric tag below 010,
   * no indicators) or a data field.
   */
  private void setIsControlField()
  {
    try
    {
      // For example, "008" parses to 8 and is a control field. "245" and a non-numeric tag such as
      // "ABC" are data fields.
      int nTag = Integer.parseInt( m_sTag );

      // if int value of the tag is less than 10, presume it's a control
      // field.
      m_bIsControlField = ( nTag < 10 );
    }
    catch (Exception e)
    {
      // non-numeric tag
      m_bIsControlField = false;
    }
  }

  /**
   * Checks only the code, so an "a" subfield with empty data still counts.
   */
  public boolean hasSubfieldA()
  {
    MSubfield s;

    for (int nIndex = 0; nIndex < m_vSubfields.size(); nIndex++)
    {
      s = (MSubfield) m_vSubfields.elementAt( nIndex );
      if ("a".equals( s.getCode() ))
        return true;
    }
    return false;
  }

  /**
   * Returns whether this field is a control field, as determined when the
   * tag was set.
   */
  public boolean isControlField()
  {
    return m_bIsControlField;
  }

  /**
   * Sample run that prints a control field, a field built in call order, and one built with
   * addSubfieldInOrder.
   */
  public static void main( String[] sArgs )
  {
    MField f = new MField( "001", null );
    f.addSubfield( new MSubfield( null, "0131231231" ) );
    System.out.println(f.toString());

    f = new MField( "245", "  " );
    f.addSubfield( new MSubfield( "a", "Breakfast of Champions" ) );
    f.addSubfield( new MSubfield( "b", "or, Good-bye Blue Monday" ) );
    System.out.println(f.toString());
    f = new MField( "245", "  " );
    f.addSubfieldInOrder( new MSubfield( "z", ", Sub Zero" ) );
    f.addSubfieldInOrder( new MSubfield( "b", "or, Good-bye Blue Monday" ) );
    f.addSubfieldInOrder( new MSubfield( "b", ", second subfield b" ) );
    f.addSubfieldInOrder( new MSubfield( "a", "Breakfast of Champions" ) );
    System.out.println(f.toString());
  }
}
