/*
 * Builds field specifications and the text forms around them. Fixed fields are identified by a
 * number. Variable fields carry a one-character tag plus an optional MARC tag, indicators and
 * content. MARC fields assemble their content from subfields. getSpec, getVar(String) and the list
 * helpers parse compact strings into these objects, and the factory methods write the private
 * implementation classes' fields directly. createVarMatcher builds a matcher from a record-type,
 * field-tag and MARC-info description, and the two padding helpers format numbers for display.
 */
package com.taltalix.common.fields;

import com.taltalix.record.RecordType;
import com.taltalix.util.charset;
import com.taltalix.util.iiitok;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Utility class for creating FieldSpec implementations.
 *
 */
public class FieldSpecFactory
{
  private FieldSpecFactory() { }

  /**
   * Chooses the kind from the string's shape. One character gives a plain Var with that tag, and a
   * leading digit gives a Fix ("12" gives fixnum 12). Anything else goes through getVar(String),
   * so "b245" becomes a Var tagged 'b' with MARC tag 245. Null or empty input throws
   * IllegalArgumentException.
   */
  public static FieldSpec getSpec( String s )
  {
    FieldSpec spec;
    if (s == null  ||  s.length() == 0)
      throw new IllegalArgumentException("must be a non-empty String");
    int len = s.length();
    if (len == 1)
    { // single character tag: not a marc field
      spec = getVar(s.charAt(0));
    }
    else if (Character.isDigit(s.charAt(0)))
    { // Fix field
      spec = getFix(s);
    }
    else
    { // full spec
      spec = getVar(s);
    }
    return spec;
  }

  /**
   * Each non-empty token becomes a Fix through getFix(String), so a non-numeric token still yields
   * a spec, with fixnum 0. Null or empty input gives an empty list.
   */
  public static List getFixSpecs( String s )
  {
    List specs = new ArrayList();
    if (s != null  &&  s.length() > 0)
    {
      iiitok tokens = new iiitok(s, ",");
      while (tokens.hasMoreTokens())
      {
        String str = tokens.nextToken();
        if (str.length() > 0)
        {
          FieldSpec.Fix spec = getFix(str);
          specs.add(spec);
        }
      }
    }
    return specs;
  }

  /**
   * Same token loop as getFixSpecs, but each token goes through getSpec, so one list can mix Fix
   * and Var specs.
   */
  public static List getSpecs( String s )
  {
    List specs = new ArrayList();
    if (s != null  &&  s.length() > 0)
    {
      iiitok tokens = new iiitok(s, ",");
      while (tokens.hasMoreTokens())
      {
        String str = tokens.nextToken();
        if (str.length() > 0)
        {
          FieldSpec spec = getSpec(str);
          specs.add(spec);
        }
      }
    }
    return specs;
  }

  public static FieldSpec.Fix getFix( int fixnum )
  {
    return getFix(fixnum, null);
  }

  public static FieldSpec.Fix getFix( String sFixnum )
  {
    return getFix(sFixnum, null);
  }

  /**
   * A string Integer.valueOf rejects, null included, does not throw. The message and stack trace
   * go to standard error and the spec gets fixnum 0, which FixFieldSet.createSpecs later drops.
   */
  public static FieldSpec.Fix getFix( String sFixnum, String content )
  {
    int fixnum = -1;
    try
    {
      fixnum = (Integer.valueOf(sFixnum)).intValue();
    }
    catch (NumberFormatException e)
    {
      fixnum = 0;
      System.err.println("fixflds number '" + sFixnum + "' not valid");
      e.printStackTrace();
    }
    return getFix(fixnum, content);
  }

  /**
   * A null content keeps FixImpl's empty-string default.
   */
  public static FieldSpec.Fix getFix( int fixnum, String content )
  {
    FixImpl spec = new FixImpl();
    spec.m_nFixnum = fixnum;
    if (content != null)
      spec.m_sContent = content;
    return spec;
  }

  /**
   * Only the tag is set, so the result is non-MARC with empty content and occurrence number 127
   * from the VarImpl defaults.
   */
  public static FieldSpec.Var getVar( char tag )
  {
    VarImpl spec = new VarImpl();
    spec.m_cTag = tag;
    return spec;
  }

  /**
   * The system-generated flag shows up as a "sys" prefix in toString; content stays empty.
   */
  public static FieldSpec.Var getVarNonEditable( char tag )
  {
    VarImpl spec = new VarImpl();
    spec.m_cTag = tag;
    spec.m_bSystemGenerated = true;
    return spec;
  }

  /**
   * Unlike getVar(String, String), a null content is stored as null here.
   */
  public static FieldSpec.Var getVarNonEditable( char tag, String content )
  {
    VarImpl spec = new VarImpl();
    spec.m_cTag = tag;
    spec.m_sContent = content;
    spec.m_bSystemGenerated = true;
    return spec;
  }

  public static FieldSpec.Var getVar( char tag, String content )
  {
    VarImpl spec = new VarImpl();
    spec.m_cTag = tag;
    spec.m_sContent = content;
    return spec;
  }

  public static FieldSpec.Var getVar( String s )
  {
    return getVar(s, "");
  }

  /**
   * Reads the form TAG, then up to three MARC tag digits, then two indicator characters. For
   * "b24510" this gives tag 'b', MARC tag 245 and indicators '1' and '0'. A non-numeric tag part
   * such as "bxy" leaves the MARC tag at 0.
   */
  public static FieldSpec.Var getVar( String s, String content )
  {
    if (s == null  ||  s.length() == 0)
      throw new IllegalArgumentException("must be a non-empty String");
    VarImpl spec = new VarImpl();
    spec.m_cTag = s.charAt(0);
    int mtag = 0;
    char mind1 = 0;
    char mind2 = 0;
    // parse out marc tag if any
    int len = s.length();
    // Caps the tag digits at index 4, so "b24" parses just "24" and a one-character string skips
    // parsing.
    int mtagEnd = (len <= 4) ? len : 4;
    if (mtagEnd > 1)
    {
      try
      {
        mtag = Integer.parseInt(s.substring(1, mtagEnd));
      }
      catch (NumberFormatException e) { }
    }
    // parse our indicators if any
    if (len > 4)
    {
      mind1 = s.charAt(4);
      if (len > 5)
        mind2 = s.charAt(5);
    }
    // Counts as MARC only when the parsed tag is positive.
    spec.m_bIsMARC = mtag > 0;
    spec.m_nMARCTag = mtag;
    spec.m_cInd1 = mind1;
    spec.m_cInd2 = mind2;
    // Null content becomes "", unlike getVar(char, String), which stores null.
    spec.m_sContent = content != null ? content : "";
    return spec;
  }

  /**
   * Copies only the tag and MARC identity; content and occurrence number keep their defaults (""
   * and 127), unlike copy.
   */
  public static FieldSpec.Var getVar( FieldSpec.Var src )
  {
    VarImpl spec = new VarImpl();
    spec.m_cTag = src.getTag();
    spec.m_bIsMARC = src.isMARC();
    spec.m_nMARCTag = src.getMARCTag();
    spec.m_cInd1 = src.getMARCIndicator1();
    spec.m_cInd2 = src.getMARCIndicator2();
    return spec;
  }

  public static FieldSpec.MARC getMARC( int mtag )
  {
    // Uses char 0 as the field tag when none is given.
    return getMARC((char)0, mtag);
  }

  public static FieldSpec.MARC getMARC(
    char tag, int mtag )
  {
    // A new MARCImpl has no subfields, so its content is "" until setSubfield adds some.
    MARCImpl spec = new MARCImpl();
    spec.m_cTag = tag;
    spec.m_bIsMARC = true;
    spec.m_nMARCTag = mtag;
    return spec;
  }

  public static FieldSpec.MARC getMARC(
    char tag, int mtag, char ind1, char ind2 )
  {
    MARCImpl spec = new MARCImpl();
    spec.m_cTag = tag;
    spec.m_bIsMARC = true;
    spec.m_nMARCTag = mtag;
    spec.m_cInd1 = ind1;
    spec.m_cInd2 = ind2;
    return spec;
  }

  public static FieldSpec.Var getMARC(
    char tag, int mtag, char ind1, char ind2, String content )
  {
    // Returns a plain VarImpl, not a MARCImpl, so the content is one stored string rather than
    // being built from subfields.
    VarImpl spec = new VarImpl();
    spec.m_cTag = tag;
    spec.m_bIsMARC = true;
    spec.m_nMARCTag = mtag;
    spec.m_cInd1 = ind1;
    spec.m_cInd2 = ind2;
    spec.m_sContent = content;
    return spec;
  }

  public static FieldSpec.Var getMARC(
    char tag, int mtag, String content )
  {
    VarImpl spec = new VarImpl();
    spec.m_cTag = tag;
    spec.m_bIsMARC = true;
    spec.m_nMARCTag = mtag;
    spec.m_sContent = content;
    return spec;
  }


  /**
   * Also carries over occurrence number and content, but not the user-created or system-generated
   * flags. A MARCImpl source becomes a VarImpl whose content is the joined subfield text.
   */
  public static FieldSpec.Var copy( FieldSpec.Var src )
  {
    VarImpl spec = new VarImpl();
    spec.m_cTag = src.getTag();
    spec.m_byOccNumber = src.getOccNumber();
    spec.m_bIsMARC = src.isMARC();
    spec.m_nMARCTag = src.getMARCTag();
    spec.m_cInd1 = src.getMARCIndicator1();
    spec.m_cInd2 = src.getMARCIndicator2();
    spec.m_sContent = src.getContent();
    return spec;
  }

  /**
   * Creates a new FieldSpec.Var.Matcher from a string encoded with the
   * following format: RECTYPES/FIELDTAGS/MARC-INFO where:
   * <ul>
   *  <li>RECTYPES are a concatenated string of character encoded record types.
   *  <li>FIELDTAGS are a concatenated string of character encoded field tag's.
   *  <li>MARC-INFO: optional; "0" matches only fields without a marc tag,
   *      any other value is a MARCMatcher specification.
   * </ul>
   * Returns null if the record types or the field tags are missing.
   */
  public static FieldSpec.Var.Matcher createVarMatcher( String str )
  {
    VarMatcher matcher = new VarMatcher();
    iiitok tokens = new iiitok(str, "/");
    // Parts are taken in order: record types, field tags, optional MARC info. Only a missing
    // field-tag part, or no part at all, returns null.
    if (tokens.hasMoreTokens())
    {
      // parse record types
      String sRectypes = tokens.nextToken();
      if (sRectypes.length() > 0)
      {
        Set set = new HashSet(9);
        for (int i = 0, len = sRectypes.length(); i < len; i++)
        {
          char c = sRectypes.charAt(i);
          try
          {
            // Each character is looked up as a one-character record type and unknown ones are
            // skipped. If none is known, the matcher's record types are left unset.
            set.add(RecordType.getRecordType(String.valueOf(c)));
          }
          catch (RecordType.UnknownRecordType e) { /* ignore */ }
        }
        if (!set.isEmpty())
          matcher.setRecordTypes(set);
      }
      // parse field tags
      if (tokens.hasMoreTokens())
      {
        matcher.setTags(new charset(tokens.nextToken()));
        // parse marc match info
        if (tokens.hasMoreTokens())
        {
          String sMARCInfo = tokens.nextToken();
          if (sMARCInfo.length() > 0)
          {
            // "0" selects non-MARC fields; any other text, such as "245" or "100-199", is handed
            // to MARCMatcher.
            if (sMARCInfo.equals("0"))
              matcher.setNonMARCOnly(true);
            else
              matcher.setMARCMatcher(new MARCMatcher(sMARCInfo));
          }
        }
        return matcher;
      }
      else
        System.err.println("FieldSpecFactory.createVarMatcher: no field tags");
    }
    else
      System.err.println("FieldSpecFactory.createVarMatcher: no record types");
    return null;
  }


  /**
   * Pads a one-character result with a leading zero: 7 gives "07", while 12 and -3 already have
   * two characters and are returned unchanged.
   */
  public static String getFixnumStr( int fixnum )
  {
    String sFixnum = String.valueOf(fixnum);
    int len = sFixnum.length();
    if (len > 1)
      return sFixnum;
    StringBuffer buf = new StringBuffer(2);
    buf.append('0');
    buf.append(sFixnum);
    return buf.toString();
  }

  /**
   * Left-pads with zeros to three characters: 5 gives "005" and 24 gives "024". Values of three or
   * more characters, such as 1000, come back unpadded.
   */
  public static String getMARCTagStr( int mtag )
  {
    String sMtag = String.valueOf(mtag);
    int len = sMtag.length();
    if (len == 3)
      return sMtag;
    StringBuffer buf = new StringBuffer(3);
    for (int i = len; i < 3; i++)
      buf.append('0');
    buf.append(sMtag);
    return buf.toString();
  }


  private static class FixImpl implements FieldSpec.Fix
  {
    private int m_nFixnum;

    private String m_sContent = "";

    public int getFixnum() { return m_nFixnum; }

    public String getContent() { return m_sContent; }


    public String toString()
    {
      StringBuffer buf = new StringBuffer();
      buf.append("FixImpl[");
      buf.append(FieldSpecFactory.getFixnumStr(getFixnum()));
      buf.append(']');
      return buf.toString();
    }
  } // end: class FixImpl

  /**
   * The fields have no setters; the factory methods and MARCImpl write them directly.
   */
  private static class VarImpl implements FieldSpec.Var
  {
    protected char m_cTag;

    /**
     * Default occurrence number; only copy overwrites it, taking the source's value.
     */
    protected byte m_byOccNumber = 127;

    protected boolean m_bIsMARC;

    protected int m_nMARCTag;

    protected char m_cInd1;

    protected char m_cInd2;

    private String m_sContent = "";

    private boolean m_bUserCreated;

    private boolean m_bSystemGenerated;

    public char getTag() { return m_cTag; }

    public byte getOccNumber() { return m_byOccNumber; }

    public boolean isFixFields() { return false; }

    public boolean isMARC() { return m_bIsMARC; }

    public int getMARCTag() { return m_nMARCTag; }

    public char getMARCIndicator1() { return m_cInd1; }

    public char getMARCIndicator2() { return m_cInd2; }

    public String getContent() { return m_sContent; }

    public boolean isUserCreated() { return m_bUserCreated; }

    public boolean isSystemGenerated() { return m_bSystemGenerated; }

    /**
     * For a non-MARC spec the MARC part is skipped but its trailing comma is still written. Tag
     * 'b' with content "x" prints "VarImpl[b,,x]", while a MARC spec prints, for example,
     * "VarImpl[b,245,1,0,x]".
     */
    public String toString()
    {
      StringBuffer buf = new StringBuffer();
      buf.append("VarImpl[");
      if (isUserCreated())
      {
        buf.append("user");
        buf.append(',');
      }
      if (isSystemGenerated())
      {
        buf.append("sys");
        buf.append(',');
      }
      buf.append(getTag());
      buf.append(',');
      if (isMARC())
      {
        buf.append(FieldSpecFactory.getMARCTagStr(getMARCTag()));
        buf.append(',');
        buf.append(getMARCIndicator1());
        buf.append(',');
        buf.append(getMARCIndicator2());
      }
      buf.append(',');
      buf.append(getContent());
      buf.append("]");
      return buf.toString();
    }
  } // end: class VarImpl

  /**
   * Keeps subfields in insertion order in the first m_nSubfieldCnt slots, and slots past the count
   * are null. Occurrences of a tag are counted from 0 in that order.
   */
  private static class MARCImpl extends VarImpl implements FieldSpec.MARC
  {
    private int m_nSubfieldCnt;

    private ElementSpec.Subfld[] m_subfields;

    private MARCImpl()
    {
      m_nSubfieldCnt = 0;
      // Starts with room for five subfields; setSubfield doubles the array when it fills.
      m_subfields = new ElementSpec.Subfld[5];
    }

    public int getSubfieldCount( char tag )
    {
      int cnt = 0;
      for (int i = 0; i < m_nSubfieldCnt; i++)
        if (m_subfields[i].getTag() == tag)
          cnt++;
      return cnt;
    }

    public ElementSpec.Subfld getSubfield( char tag, int occur )
    {
      int i = indexOf(tag, occur);
      return i > -1 ? m_subfields[i] : null;
    }

    /**
     * Replaces the occur-th subfield with that tag, or appends when it is absent. An append
     * ignores occur, so setSubfield('c', 3, "x") with no 'c' present adds the first 'c'. Equal
     * content keeps the existing subfield object.
     */
    public void setSubfield( char tag, int occur, String content )
    {
      if (content == null)
        return;
      int i = indexOf(tag, occur);
      if (i > -1)
      { // replace
        if (!m_subfields[i].getContent().equals(content))
          m_subfields[i] = new SubfldImpl(tag, content);
      }
      else
      { // add
        if (m_nSubfieldCnt == m_subfields.length)
        { // resize
          int len = m_subfields.length;
          ElementSpec.Subfld[] tmp = new ElementSpec.Subfld[len * 2];
          System.arraycopy(m_subfields, 0, tmp, 0, len);
          m_subfields = tmp;
        }
        m_subfields[m_nSubfieldCnt] = new SubfldImpl(tag, content);
        m_nSubfieldCnt++;
      }
    }

    /**
     * Later subfields shift down to keep order and leave no gaps, so removing 'b' from a,b,c
     * leaves a,c with the third slot cleared. A missing subfield is a no-op.
     */
    public void removeSubfield( char tag, int occur )
    {
      int i = indexOf(tag, occur);
      if (i < 0)
        return; // if it's not there then I'm happy
      if (i + 1 == m_nSubfieldCnt)
        m_subfields[i] = null; // last one: overwrite
      else
      { // shift upper elements to lower by one and remove last element
        // i < m_nSubfieldCnt
        for (int j = i, end = m_nSubfieldCnt - 1; j < end; j++)
          m_subfields[j] = m_subfields[j + 1];
        m_subfields[m_nSubfieldCnt - 1] = null;
      }
      m_nSubfieldCnt--;
    }

    /**
     * Always true, whatever m_bIsMARC holds.
     */
    public boolean isMARC() { return true; }

    /** Returns a string representing the list of subfields; a leading
     * subfield 'a' is written without its delimiter and tag.
     */
    public String getContent()
    {
      if (m_nSubfieldCnt == 0)
        return "";
      StringBuffer buf = new StringBuffer();
      ElementSpec.Subfld sfld = m_subfields[0];
      // Subfields a="Title" and c="Author" give "Title|cAuthor"; if 'c' came first, the text would
      // start with "|c".
      if (sfld.getTag() != 'a')
      {
        buf.append(FieldSpecFactory.SUBFIELD_DELIMITER);
        buf.append(sfld.getTag());
      }
      buf.append(sfld.getContent());
      for (int i = 1; i < m_nSubfieldCnt; i++)
      {
        sfld = m_subfields[i];
        buf.append(FieldSpecFactory.SUBFIELD_DELIMITER);
        buf.append(sfld.getTag());
        buf.append(sfld.getContent());
      }
      return buf.toString();
    }

    public String toString()
    {
      StringBuffer buf = new StringBuffer();
      buf.append("MARCImpl[");
      if (isUserCreated())
      {
        buf.append("user");
        buf.append(',');
      }
      if (isSystemGenerated())
      {
        buf.append("sys");
        buf.append(',');
      }
      buf.append(getTag());
      buf.append(',');
      // Unlike VarImpl.toString, the MARC tag and indicators are always printed.
      buf.append(FieldSpecFactory.getMARCTagStr(getMARCTag()));
      buf.append(',');
      buf.append(getMARCIndicator1());
      buf.append(',');
      buf.append(getMARCIndicator2());
      buf.append(',');
      buf.append(getContent());
      buf.append("]");
      return buf.toString();
    }

    /**
     * Returns the array index of the occur-th subfield with the tag, counting from 0, or -1 if
     * there is none. For tags a,b,a, indexOf('a', 1) returns 2.
     */
    private int indexOf( char tag, int occur )
    {
      int cnt = 0;
      for (int i = 0; i < m_nSubfieldCnt; i++)
        if (m_subfields[i].getTag() == tag)
        {
          if (cnt == occur)
            return i;
          cnt++;
        }
      return -1;
    }
  } // end: class MARCImpl

  private static class SubfldImpl implements ElementSpec.Subfld
  {
    private char m_cTag;

    private String m_sContent;

    private SubfldImpl( char tag, String content )
    {
      m_cTag = tag;
      // Storing "" instead of null keeps the equals call in setSubfield from seeing null.
      m_sContent = content != null ? content : "";
    }

    public char getTag() { return m_cTag; }

    public String getContent() { return m_sContent; }
  } // end: class SubfldImpl

  /**
   * MARCImpl.getContent reads this on each call, so assigning a new value changes later content
   * strings.
   */
  public static char SUBFIELD_DELIMITER = '|';
} // end: class FieldSpecFactory
