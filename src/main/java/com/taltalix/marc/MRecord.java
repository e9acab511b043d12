package com.taltalix.marc;

import java.util.Iterator;
import java.util.Vector;

/**
 * <p>
 * An MRecord consists of a 24-character leader and a list of MField objects
 * held in a Java Vector. It can be marshalled into its MARC byte form, or
 * rendered as a text representation.
 * </p>
 *
 * <p>
 * The record performs no validation of its leader or fields.
 * </p>
 */
public class MRecord
{
  // Byte constants
  // EoF is the End-of-Field designator
  public static final char EndOfField = (char) 0x1e;
  // EoR is the End-of-Record designator
  public static final char EndOfRecord = (char) 0x1d;
  // # of bytes needed for a directory entry
  public static final int DirectoryEntryBytes = 12;

  // Default 24-character record leader. The record length and base address
  // are filled in when marshalling.
  private StringBuffer m_sLeader = new StringBuffer( "00000nam a2200000uu 4500" );

  // not used by the record itself
  private String m_sDirectory;

  // The list of MField objects encapsulated by this MRecord
  private Vector m_vFields = new Vector();

  /**
   * Returns the record as text: the leader tagged 000, then one line per
   * field.
   * 
   * @see java.lang.Object#toString
   */
  @Override
  public String toString()
  {
    StringBuffer sRecord = new StringBuffer();

    // The leader is printed under the pseudo-tag 000 plus two blanks, following the layout of
    // MField.toString.
    sRecord.append("000  " + m_sLeader.toString() + "\n" );

    // one line per field
    for (int nField = 0; nField < m_vFields.size(); nField++)
      sRecord.append(( (MField) m_vFields.elementAt( nField ) ).toString() + "\n" );

    // stuff in the byte counts
    sRecord.replace( 5, 10, frontPad( sRecord.length(), 5 ) );
    sRecord.replace( 17, 22, frontPad( 0, 5 ) );
    return sRecord.toString();
  }

  /**
   * Returns the number as a string left-padded with zeros to nPadSize
   * characters. Numbers longer than nPadSize are returned unpadded.
   * 
   * @param nNumber the number to pad
   * @param nPadSize the length of the result
   * @return the front-padded string
   */
  private String frontPad( int nNumber, int nPadSize )
  {
    // create a string for the integer
    String sNumber = Integer.toString( nNumber );

    // already too long to pad
    if (sNumber.length() > nPadSize)
      return sNumber;

    // The zero string has 14 characters, so nPadSize must not exceed 14; the callers here pass 4
    // or 5. For example, frontPad(37, 5) gives "00037".
    return "00000000000000".substring( 0, nPadSize - sNumber.length() ) + sNumber;
  }

  /**
   * Returns the bytes of the front-padded number.
   *
   * @param nNumber the number to pad
   * @param nPadSize the length of the result
   * @return byte array of the front-padded number
   */
  private byte[] frontPadBytes( int nNumber, int nPadSize )
  {
    // Digits encode to one byte each, so the array length equals the padded length.
    return frontPad( nNumber, nPadSize ).getBytes();
  }

  /**
   * Returns the marshalled MARC form of this record.
   * 
   * @return the final, marshalled form of this object
   */
  public byte[] marshall()
  {
    // the directory starts right after the leader
    int nDirectoryOffset = m_sLeader.length();

    // 12 bytes per directory entry
    int nDirectorySize = ( m_vFields.size() * 12 );

    // field data starts after the directory and its terminator
    int nBaseAddress = nDirectoryOffset + ( nDirectorySize + 1 );
    // Example: two fields need a 24-byte directory, so the base address is 24 + 24 + 1 = 49 and
    // the first field's data starts at byte 49.
    int nFieldOffset = nBaseAddress;

    // accumulates the size of the whole record
    int nFinalSize = nBaseAddress;

    byte marshalledFields[][] = new byte[m_vFields.size()][];

    // marshall each field; each is followed by an end-of-field byte
    for (int nField = 0; nField < m_vFields.size(); nField++)
    {
      marshalledFields[nField] = ( (MField) m_vFields.elementAt( nField ) ).marshall();
      // Adds 1 per field for its end-of-field byte; the increment after the loop reserves the
      // end-of-record byte.
      nFinalSize += ( marshalledFields[nField].length + 1 );
    }

    // add a terminating EOR in the slot
    nFinalSize++;

    // The total size is the base address, plus each field length + 1, plus 1. The leader copy
    // below takes exactly 24 bytes, so the leader must encode to at least 24 bytes.
    byte record[] = new byte[nFinalSize];

    // terminate the directory
    record[nFieldOffset - 1] = (byte) MRecord.EndOfField;

    // get the leader bytes from the StringBuffer member
    System.arraycopy( m_sLeader.toString().getBytes(), 0, record, 0, 24 );

    for (int nField = 0; nField < m_vFields.size(); nField++)
    {
      // directory entry: tag, field length, offset
      System.arraycopy( ( (MField) m_vFields.elementAt( nField ) ).getTagAsBytes(), 0,
          record, nDirectoryOffset, 3 );
      // The entry length counts the trailing end-of-field byte. For example, a 30-byte field is
      // entered as "0031".
      System.arraycopy( frontPadBytes( ( marshalledFields[nField].length + 1 ), 4 ), 0,
          record, nDirectoryOffset + 3, 4 );
      // The start position is relative to the base address. The first field gets "00000"; the next
      // gets the first field's length + 1.
      System.arraycopy( frontPadBytes( ( nFieldOffset - nBaseAddress ), 5 ), 0, record,
          nDirectoryOffset + 7, 5 );
      nDirectoryOffset += DirectoryEntryBytes;

      // copy the marshalled field data
      System.arraycopy( marshalledFields[nField], 0, record, nFieldOffset,
          marshalledFields[nField].length );

      // move past the field and terminate it
      nFieldOffset += marshalledFields[nField].length;
      record[nFieldOffset] = (byte) MRecord.EndOfField;
      nFieldOffset++;
    }

    // nFieldOffset now equals nFinalSize - 1, which is the slot reserved for the end-of-record
    // byte.
    record[nFieldOffset] = (byte) MRecord.EndOfRecord;

    // record length into the leader
    System.arraycopy( frontPadBytes( nFieldOffset + 1, 5 ), 0, record, 0, 5 );

    // base address of data into the leader
    System.arraycopy( frontPadBytes( nBaseAddress, 5 ), 0, record, 12, 5 );
    // The record length and base address are written only into the output bytes; m_sLeader keeps
    // its own values.
    return record;
  }

  /**
   * Adds a field to the end of the record.
   * 
   * @param field
   */
  public void addField( MField field )
  {
    m_vFields.add( field );
  }

  /**
   * Inserts a MField before the first field whose tag sorts after its own.
   */
  public void insertField( MField newField )
  {
    MField field;

    for (int nIndex = 0; nIndex < m_vFields.size(); nIndex++)
    {
      field = (MField) m_vFields.elementAt( nIndex );
      // Compares tags as plain strings, and an equal tag goes after the existing ones, so repeated
      // tags keep their insertion order.
      if (newField.getTag().compareTo( field.getTag() ) < 0)
      {
        m_vFields.add( nIndex, newField );
        return;
      }
    }
    // no field sorts after it, so append
    m_vFields.add( newField );
    return;
  }

  /**
   * Returns a slice of the leader. Ranges outside the leader return an
   * empty string.
   *
   * @param nStart start position
   * @param nCount number of characters
   */
  public String getLeaderBytes( int nStart, int nCount )
  {
    // Example: (5, 1) returns the sixth leader character, while (20, 5) runs past 24 characters
    // and returns "".
    if (nStart < 0 || ( nCount + nStart ) > m_sLeader.length() || nCount < 0)
      return "";
    return m_sLeader.substring( nStart, nStart + nCount );
  }

  /**
   * Replaces a range of the leader with the given string. Ranges past the
   * end of the leader are ignored. The value is not checked.
   */
  public void setLeaderBytes( int nStart, int nCount, String sValue )
  {
    // A value whose length differs from nCount changes the leader's length, yet marshall always
    // copies exactly 24 bytes from it.
    if (nStart > m_sLeader.length() || ( nCount + nStart ) > m_sLeader.length()
        || nCount < 0)
      return;

    m_sLeader.replace( nStart, ( nStart + nCount ), sValue );
  }

  /**
   * Returns the encapsulated MARC leader.
   */
  public StringBuffer getLeader()
  {
    // Returns the live buffer, so edits made through it change this record's leader.
    return m_sLeader;
  }

  /**
   * Sets the leader; ignored unless it is 24 characters long.
   */
  public void setLeader( StringBuffer sLeader )
  {
    if (sLeader.length() != 24)
      return;
    // Keeps the caller's buffer rather than a copy of it.
    m_sLeader = sLeader;
  }

  /**
   * Returns true if the record has at least one field.
   */
  public boolean hasData()
  {
    return ( m_vFields != null && m_vFields.size() > 0 );
  }

  /**
   * Returns an Iterator of the fields within the MARC record
   */
  public Iterator getFieldIterator()
  {
    // Iterates the live list, so the iterator's remove takes fields out of the record.
    return m_vFields.iterator();
  }

  /**
   * Returns an iterator over the fields having the specified tag.
   */
  public Iterator getFieldIterator( String sMARCTag )
  {
    // Iterates a new list, so deleting fields from the record while looping over the result does
    // not disturb the loop. sMARCTag must not be null.
    Iterator iterator = getFieldIterator();
    Vector vFields = new Vector();
    MField field;

    while (iterator.hasNext())
    {
      field = (MField) iterator.next();
      if (sMARCTag.equals( field.getTag() ))
        vFields.add( field );
    }
    return vFields.iterator();
  }

  public Vector getFields()
  {
    return m_vFields;
  }

  public Vector getFields( String sMARCTag )
  {
    Iterator iterator = getFieldIterator();
    Vector vFields = new Vector();
    MField field;

    // A null or empty tag returns an empty list without scanning.
    if (sMARCTag == null || sMARCTag.equals( "" ))
      return vFields;

    while (iterator.hasNext())
    {
      field = (MField) iterator.next();
      if (sMARCTag.equals( field.getTag() ))
        vFields.add( field );
    }
    return vFields;
  }

  /**
   * Removes a MField object from this MRecord object
   */
  public void deleteField( MField field )
  {
    // MField has no equals of its own, so this removes by identity and only the first occurrence.
    m_vFields.remove( field );
  }

  /**
   * Driver
   */
  public static void main( String[] sArgs )
  {
    // build a record and print it
    MRecord r = new MRecord();
    MField f = new MField( "100", "  " );
    f.addSubfield( new MSubfield( "a", "Vonnegut Kurt" ) );
    r.addField( f );
    f = new MField( "245", "  " );
    f.addSubfield( new MSubfield( "a", "Breakfast of Champions" ) );
    f.addSubfield( new MSubfield( "b", "or, Good-bye Blue Monday" ) );
    f.addSubfield( new MSubfield( "b", "diac=\"\u03b1\u00e0\"" ) );
    r.addField( f );

    System.out.println(   "dumping record" );
    System.out.println(  r.toString() );

    // retrieve the 100 field and remove it
    Vector vFields = r.getFields( "100" );
    f = (MField) vFields.elementAt( 0 );
    r.deleteField( f );

    System.out.println(  "dumping record, with 100 removed" );
    System.out.println(  r.toString() );
  }
}
