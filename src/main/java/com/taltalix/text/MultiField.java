package com.taltalix.text;

import com.taltalix.common.Constants;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;

import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Segment;

/**
 * Variable field holding a list of codes, each with optional copies, parsed into Code, Copies and
 * delimiter child elements. Only tags '1' and '2' load; others throw. Tag '2' text " 3,abc
 * 2,defghij:4" followed by the record break holds paid copies 3, code "abc  " with 2 copies and
 * code "defghij" with 4.
 */
public class MultiField
    extends VarField
{
  public static final String HiddenCopiesElementName = "hidden_copies";

  private static final char CODE_DELIMITER = ',';
  private static final char CODE_TERMINATOR = ':';
  private static final char COPIES_ALREADY_PAID_DELIMITER = ' ';

  private static final Validator COPIES_VALIDATOR
      = new Validator.NumericValidator();

    private static final FormattedGlyphPainter.Formatter COPIES_FMT
      = new CopiesFormatter();

    private static final FormattedGlyphPainter.Formatter PERCENT_FMT
      = new CopiesFormatter(true);


  // Fields for repeating code elements.
  private int m_iPaidCopies;
  /**
   * Set only through setNumOfPaidCopies, so an unset count can be told apart from 0.
   */
  private boolean m_bHasPaidSubfldSet;

  /**
   * Form is:<br>
   * <pre>
   * [' '#] {&lt;ale&gt;[':' [%]&lt;anumber&gt;] [','] }*
   * </pre>
   * The optional ':' and ',' char's should only be used to
   * distinguish an adjacent ale and anumber.</p>
   * anumber is any character except '|' but can't parse the 
   * single char after the ale, nor any '%' after the optional ':'.
   */
    private Code[] codeElems;

  public MultiField(RecordElement parent, int offs0, int offs1)
  {
    super(parent, offs0, offs1);
  }

    @Override
  protected RecordElement createSubfields(int offs0, int offs1)
  {
    return new Codes(this, offs0, offs1);
  }

  /**
   * Get the number of paid copies for this multi field.
   * Note this is only valid for fields with tag '2'.
   */
  public int getNumOfPaidCopies()
  {
    // Zero unless the tag is '2' and a paid count was accepted.
    return (getTag() == '2' && m_bHasPaidSubfldSet)
        ? m_iPaidCopies : 0;
  }

  /**
   * Set the number of paid copies.
   * Note this is only valid for fields with tag '2'.
   */
  public void setNumOfPaidCopies(int paid)
  {
    Document docum = this.getDocument();
    
    // Not allowed for new records.
    if (getTag() == '2'
        && (docum == null 
        || !(docum instanceof PlainRecordDocument)
        || !RecordUtils.isNewRecord(
        ((PlainRecordDocument) docum).getRecordID())))
    {
      // Taken only for tag '2' and, in a PlainRecordDocument, only when its record isn't new.
      // Otherwise the call is ignored and the count stays unset.
      m_iPaidCopies = paid;
      m_bHasPaidSubfldSet = true;
    }
  }

  private Code getCodeElement(int i)
  {
    return (i >= 0 && i < codeElems.length) ? codeElems[i] : null;
  }

  /**
   * Code can hold percent value.
   */
  public boolean hasPercentValue()
  {
    Code code = getCodeElement(0);
    // Only the first code decides whether the field holds percent copies.
    return code != null && code.isPercentCopies();
  }

  /**
   * Get number of code elements.
   */
  public int getCodeCount()
  {
    return codeElems.length;
  }

  /**
   * Get the code text at the given index or null if none.
   */
  public String getCode(int i)
  {
    Code code = getCodeElement(i);
    return code != null ? code.getCode() : null;
  }

  /**
   * Get the string representation of the number of copies
   * associated with the given Code.
   * Empty string returned if no Code exists at the
   * specified index.
   */
  public String getCopiesStr(int i)
  {
    Code code = getCodeElement(i);
    return code != null ? code.getCopiesStr() : "";
  }

  /**
   * Get the copies associated with the given Code.
   * Percent values are returned as a fraction; zero is returned
   * if no copies exist or they can't be parsed.
   */
  public Number getCopiesCount(int i)
  {
    String sCopies = getCopiesStr(i);

    // A missing index gives "" and therefore 0. A code without a copies element reports "1".
    if(sCopies == null || sCopies.length() == 0) return new Integer(0);

    Number copies;
    if(sCopies.charAt(0) == '%') try
    {
      // "%12.5" becomes 0.125.
      copies = new Double(Double.parseDouble(sCopies.substring(1)) / 100);
    }
    catch(NumberFormatException e)
    {
      copies = new Double(0);
    }
    else try
    {
      // Copies without '%' must be a whole number, so "1.5" yields 0.
      copies = new Integer(sCopies);
    }
    catch(NumberFormatException e)
    {
      copies = new Integer(0);
    }
    return copies;
  }

  public void clone(MultiField mf)
  {
    if(mf == null) return;

    // mf's codes are written onto the same indices. Codes here beyond mf's count are left as they
    // are.
    for(int i = 0;i < mf.getCodeCount();i++)
      setCodeCopies(mf.getCode(i), mf.getCopiesStr(i), i);
  }

  /**
   * Set the code and copies components of the possibly existing
   * Code object at the given index.  Null or non-numeric copies
   * are not written.
   */
  public void setCodeCopies(String sCode, String sCopies, int i)
  {
    StringBuffer buf = new StringBuffer();

    // sCode must not be null. Codes shorter than 5 chars are space padded, and longer ones get ':'
    // so the parser can find their end. "ab" with copies "3" gives "ab   3", and "abcdefg" gives
    // "abcdefg:3".
    buf.append(pad(sCode, 5, ' '));
    if(sCode.length() > 5) buf.append(CODE_TERMINATOR);

    try
    {
      // Copies are written when they contain '.' or parse as an integer above 0. The '.' test
      // comes first, so decimal text never reaches parseInt. Zero or negative counts leave only
      // the code.
      if(sCopies != null && sCopies.length() > 0
        && (sCopies.indexOf('.') > -1
        || Integer.parseInt(sCopies) > 0))
      buf.append(sCopies);
    }
    catch(NumberFormatException e)
    {
      System.err.println("copies not set for '" + sCode + "': '"
        + sCopies + "' is invalid");
    }

    ReplaceRequest req = new ReplaceRequest();
    Code code = getCodeElement(i);
    if(code != null)
    {
      int offs = code.getStartOffset();
      int endOffs = code.getLastOffset();
      // The replaced range runs from the code start through the char after its code or copies.
      req.length = endOffs - offs;

      if(endOffs == getEndOffset())
      {
        // if the last element, assume the record break is not a mbr
        // and not part of the already set last code so don't replace it
        --req.length;
      }
      else buf.append(CODE_DELIMITER); // not last code so append delimiter
      req.offset = offs;
    }
    else
    {
      // A new code goes just before the field's final char, with a leading ',' when other codes
      // exist.
      req.offset = getEndOffset() - 1;
      if(codeElems.length > 0) buf.insert(0, CODE_DELIMITER);
    }
    req.str = buf.toString();

    try
    {
      RecordDocument doc = getRecordDocument();
      doc.replace(req);
    }
    catch(BadLocationException e)
    {
      System.err.println("MultiField couldn't set code/copies at " + i);
      System.err.println("  error: " + e);
      e.printStackTrace(System.err);
    }
  }

  /**
   * Delete the code at the given index.
   */
  public void removeCode(int i)
  {
    Code code = getCodeElement(i);
    if(code != null)
    {
      int offs = code.getStartOffset();
      int endOffs = code.getLastOffset();
      int len = endOffs - offs;
      if(len <= 0) return; // no content, so we're done
      // Removing the last code shifts the range back one so it takes the preceding ',' and keeps
      // the final char. Index 0 has no preceding ',', so the range is shortened instead.
      if(endOffs == getEndOffset())
      {
        // try to remove element over the delimiter, unless the first
        if(i==0) --len;
        else --offs;
      }

      try
      {
        RecordDocument doc = getRecordDocument();
        doc.replace(new ReplaceRequest(offs, len, null, false));
      }
      catch(BadLocationException e)
      {
        System.err.println("MultiField couldn't remove code at " + i);
        System.err.println("  error: " + e);
        e.printStackTrace(System.err);
      }
    }
  }
  
    @Override
  public boolean isEditable()
  {
    // only editable through the auxiliary editor
    return false;
  }
  
    @Override
  public ElementEditor getAuxiliaryEditor()
  {
    // Editing goes through the location fixed field's editor. Returns null when the document has
    // no such field.
    String sFixnum = Constants.getLocationFld(getRecordType());
    FixField locationFld = FieldUtils.getFixField(getRecordDocument(),
      FieldSpecFactory.getFix(sFixnum));
    return locationFld != null ? locationFld.getAuxiliaryEditor() : null;
  }
 
  /**
   * Internal container for code elements.
   */
  private class Codes
      extends RecordBranchElement
  {
    private Codes(RecordElement parent, int offs0, int offs1)
    {
      super(parent);
      loadChildren(offs0, offs1);
    }

    private void loadChildren(int offs0, int offs1)
    {
      FieldSpec.Fix spec = null;
      switch(MultiField.this.getTag())
      {
        case '1':
          String fixnum = Constants.getLocationFld(getRecordType());
          spec = FieldSpecFactory.getFix(fixnum);
          break;
        case '2':
          spec = FieldSpecFactory.getFix("12");
          break;
        default: throw new IllegalArgumentException("Cannot create multi field for "
          + getRecordType() + "," + MultiField.this.getTag());
      }
      // Copies in BIB and PROGRAM records are named hidden_copies.
      boolean hideCopies = (getRecordType() == RecordType.BIB
        || getRecordType() == RecordType.PROGRAM);

      Vector elements = new Vector();
      Vector codes = new Vector();

      // An empty range gets one zero-length delimiter element and no codes.
      if(offs0 < offs1)
      {
        Segment txt = new Segment();
        try
        {
          getDocument().getText(offs0, offs1-offs0, txt);
        }
        catch(BadLocationException e)
        {
        }
        final char[] txtArray = txt.array;
        final int txtOff = txt.offset;
        final int txtCnt = txt.count;

        int i = 0;

        // Tag '2' may start with ' ' and digits for the paid copies count, then an optional ','.
        // That whole run becomes one non-breakable HiddenElement.
        if(MultiField.this.getTag() == '2')
        {
          if(txtArray[txtOff + i] == COPIES_ALREADY_PAID_DELIMITER)
          {
            i++;

            int start = txtOff + i;
            while(i<txtCnt && Character.isDigit(txtArray[txtOff + i])) i++;
            int end = txtOff + i;

            String buf = new String(txtArray, start, end - start);
            try
            {
              // No digits after the space, or unparseable ones, leave the count unset.
              setNumOfPaidCopies(Integer.parseInt(buf));
            }
            catch(NumberFormatException e)
            {
            }
            char c = txtArray[txtOff + i];
            if(c == CODE_DELIMITER) i++;
            elements.add(new HiddenElement(this, offs0, offs0 + i));
          }
        }

        for(;i<txtCnt;i++)
        {
          if(i+1 == txtCnt) // last delimiter is outside of rec mbr
          {
            elements.add(createDelimiter(offs0 + i, offs0 + i + 1));
            break;
          }
          // search for code
          int mx = txt.toString().indexOf(CODE_DELIMITER, i);
          // mx is the next ',' or the end. indexOf on the segment's string gives segment-relative
          // positions, matching i.
          if(mx == -1) mx = txtCnt;
          int next = txt.toString().indexOf(CODE_TERMINATOR, i);
          // use a 5 char code when ':' appears after the ',' or is not found
          if(next == -1 || next > mx) next = i + 5; 
          // At least one char must follow the code, for copies or a delimiter.
          if(next >= txtCnt)
          {
            System.err.println("MultiField: insufficient content for code at "
              + (offs0 + i) + ":" + txt);
            break;
          }

          Code codeElem = createCode(offs0 + i, offs0 + next, spec);
          elements.add(codeElem);
          codes.add(codeElem);

          i = next;
          // skip past terminator or code
          char c = txtArray[txtOff + i];
          // Neither the ':' after a long code nor a '%' before the copies is part of the Code or
          // Copies element; both are stepped over.
          if(c == CODE_TERMINATOR)
          {
            codeElem.im_bTerminated = true;
            c = txtArray[txtOff + ++i];
          }
          // check for copies: '%' or numeric
          if(c == '%') c = txtArray[txtOff + ++i];
          if(Character.isDigit(c) || c == '.')
          {
            // Percent copies are recognised by a '.' in the digits, not by a '%' prefix.
            boolean isPercent = false;
            // copies found
            int start = i;
            while(i<txtCnt)
            {
              c = txtArray[txtOff + i];
              if(Character.isDigit(c) || c == '.') i++;
              else break;
              if(c == '.') isPercent = true;
            }

            // add copies spec/formatter fields
            Copies copiesElem = createCopies(offs0 + start, offs0 + i, isPercent);
            copiesElem.im_bHide = hideCopies;
            codeElem.im_copies = copiesElem;
            elements.add(copiesElem);
          }

          // check for delimiter or record break
          if(c != CODE_DELIMITER && c != '\n')
          {
            // Anything other than ',' or '\n' after a code stops parsing, and the elements found
            // so far are kept.
            System.err.println("MultiField: ill-formed content at "
              + (offs0 + i) + ":" + txt);
            break;
          }
          elements.add(createDelimiter(offs0 + i, offs0 + i + 1));
        }
      }
      else
      {
        // add an empty delimiter
        elements.add(createDelimiter(offs0, offs1));
      }

      Element[] elementArray = new Element[elements.size()];
      elements.copyInto(elementArray);
      // codeElems holds only the Code elements, in text order, for index-based access.
      replace(0,0,elementArray);

      // map elements to codes
      codeElems = new Code[codes.size()];
      codes.copyInto(codeElems);
    }

    private Code createCode(int offs0, int offs1, FieldSpec.Fix spec)
    {
      return new Code(this, offs0, offs1, spec);
    }

    private Copies createCopies(int offs0, int offs1, boolean isPercent)
    {
      return isPercent
          ? new PercentCopies(this, offs0, offs1)
          : new Copies(this, offs0, offs1);
    }

    private RecordElement createDelimiter(int offs0, int offs1)
    {
      return new RecordContentElement(this, offs0, offs1);
    }
    
    private class HiddenElement extends RecordContentElement
    {
        private HiddenElement(RecordElement parent, int offs0, int offs1)
        {
          super(parent, offs0, offs1);
        }
      
        @Override
        public boolean isBreakable()
        {
        return false;
        }
      
        @Override
        public String getName()
        {
        return "occurrence_number";
        }
    }
  }

  private static class Code
    extends RecordContentElement
  {
    /** Copies is optional */
    private Copies im_copies;
    /** Set when a ':' follows the code text */
    private boolean im_bTerminated;

    private Code(RecordElement parent, int offs0, int offs1, FieldSpec.Fix spec)
    {
      super(parent, offs0, offs1);
    }

    public String getCode()
    {
      return getText();
    }

    public String getCopiesStr()
    {
      // No copies element means one copy.
      return im_copies != null ? im_copies.getString() : "1";
    }

    protected boolean isPercentCopies()
    {
      return im_copies instanceof PercentCopies;
    }

    public int getLastOffset()
    {
      // include the following delimiter char in the range
      int offs = (im_copies != null) ? im_copies.getEndOffset()
          : (im_bTerminated ? getEndOffset() + 1 : getEndOffset());

      return ++offs;
    }
    
        @Override
    public boolean isEditable()
    {
      return false;
    }
  }

  /**
   * Backing element for copies numeric.
   */
  public static class Copies
      extends RecordContentElement
  {
    private boolean im_bHide;
    
    Copies(RecordElement parent, int offs0, int offs1)
    {
      super(parent, offs0, offs1);

      setValidator(COPIES_VALIDATOR);
      RecordConstants.setFormatter(this, getFormatter());
    }

    FormattedGlyphPainter.Formatter getFormatter()
    {
      return COPIES_FMT;
    }

    String getString()
    {
      return getText();
    }

        @Override
        public String getName()
        {
        return im_bHide ? HiddenCopiesElementName
                : super.getName();
        }
  }

  /**
   * Backing element for copies percentage.
   */
  static class PercentCopies
      extends Copies
  {
    PercentCopies(RecordElement parent, int offs0, int offs1)
    {
      super(parent, offs0, offs1);
    }

        @Override
    FormattedGlyphPainter.Formatter getFormatter()
    {
      return PERCENT_FMT;
    }

        @Override
    String getString()
    {
      // The '%' isn't part of the element text, so it is added back: text "12.5" gives "%12.5".
      StringBuffer buf = new StringBuffer();
      buf.append('%');
      buf.append(getText());
      return buf.toString();
    }
  }

  static class CopiesFormatter
      extends FormattedGlyphPainter.FormatterAdapter
  {
    private boolean im_bPercent;

    CopiesFormatter()
    {
      this(false);
    }

    CopiesFormatter(boolean isPercent)
    {
      im_bPercent = isPercent;
    }

    private void stripCodeTerminator(Segment txt)
    {
      // strip code terminator
      if(txt.array[txt.offset] == CODE_TERMINATOR)
      {
        // This changes the caller's Segment in place, so the leading ':' stays dropped for later
        // use of it too.
        ++txt.offset;
        --txt.count;
      }
    }

        @Override
    public int getFormatSize(Segment txt)
    {
      stripCodeTerminator(txt);

      // count extra () chars
      return im_bPercent ? txt.count + 3 : txt.count + 2;
    }

        @Override
    public char[] getFormatChars(Segment txt, char fill)
    {
      // The layout is '(' then fill chars then ')', with '%' just before ')' for percent. Text "3"
      // gives 3 chars. Percent text "12.5" gives 7, with '%' at index 5.
      int totalChars = getFormatSize(txt);
      char[] chars = new char[totalChars];
      for(int i=0; i<chars.length; i++) chars[i] = fill;
      // fill in format delims
      chars[0] = '(';

      // add percent char, if needed
      if(im_bPercent) chars[chars.length - 2] = '%';

      chars[chars.length - 1] = ')';

      return chars;
    }

        @Override
    public int getMarkerCount(Segment txt)
    {
      stripCodeTerminator(txt);

      // count extra () chars
      return im_bPercent ? txt.count + 3 : txt.count + 2;
    }

        @Override
    public boolean computeDefaultPreferredWidth()
    {
      return false;
    }
  }

  /**
   * Create field content from preparsed subfields.
   */
  public static String readSubfields(String content)
  {
    // discard junk chars up to this one
    int index = content.indexOf("|");
    if(index > -1)
      content = content.substring(index + 1);

    StringBuffer buf = new StringBuffer();
    StringTokenizer tokens = new StringTokenizer(
      content, "|");
    // Tokens are 'p' paid copies, 'l' code and 'c' copies, and other tags are ignored.
    // "|p3|labc|c2|ldefghij|c4" gives " 3,abc  2,defghij:4".
    while(tokens.hasMoreTokens())
    {
      String token = tokens.nextToken();
      if (token.length() == 0) continue;
      char tag = token.charAt(0);
      String value = (token.length()>1) ? token.substring(1) : "";
      switch(tag)
      {
        case 'c':
          if (value.length()>0 && value.charAt(0) == '%')
          {
            // The '%' is dropped, leaving the '.' in the value to mark percent copies.
            buf.append(value.substring(1));
          }
          else
          {
          buf.append(value);
          }
          break;
        case 'l':
          if(buf.length() > 0) buf.append(CODE_DELIMITER);
          buf.append(pad(value, 5, ' '));
          if(value.length() > 5) buf.append(CODE_TERMINATOR);
          break;
        // 'p' always goes to the front, wherever it appears in the input.
        case 'p': buf.insert(0, ' ' + value);
      }
    }
    return buf.toString();
  }

    @Override
  protected void writeContent(StringBuffer buf)
  {
    // Writes the |p, |l, |c form read by readSubfields. Code text keeps its padding, and percent
    // copies keep their '%', which readSubfields strips.
    int size = codeElems.length;

    if(getTag() == '2' && m_bHasPaidSubfldSet)
    {
      buf.append('|');
      buf.append('p');
      buf.append("" + m_iPaidCopies);
    }
    for(int i = 0;i < size;i++)
    {
      Code code = codeElems[i];

      // Add code.
      buf.append('|');
      buf.append('l');
      buf.append(code.getCode());

      // Add copies.
      buf.append('|');
      buf.append('c');
      buf.append(code.getCopiesStr());
    }
  }

  /**
   * Convenience method to handle short string padding.
   * Pads are added at the end of the supplied string.
   *
   * @param s input string
   *
   * @param len
   *          expected length of the field.
   *
   * @param pad
   *          character for padding.
   *
   * @return a string of at least len characters.
   */
  public static String pad(String s, int len, char pad) {
    // Longer strings are kept whole, and null counts as empty. pad("ab", 5, ' ') gives "ab   ".
    StringBuffer buf = new StringBuffer(len);
    buf.append(s != null ? s : "");
    for(int i = buf.length();i < len;i++) buf.append(pad);

    return buf.toString();
  }

    @Override
  public String toString()
  {
    StringBuffer buf = new StringBuffer();

    if(getTag() == '2' && m_bHasPaidSubfldSet)
    {
      buf.append('|');
      buf.append('p');
      buf.append("" + m_iPaidCopies);
    }

    for(int i = 0;i < codeElems.length;i++)
    {
      Code code = codeElems[i];

      // Add code.
      buf.append('|');
      buf.append('l');
      // Same form as writeContent, except that codes are padded to 5 here.
      buf.append(pad(code.getCode(), 5, ' '));

      // Add copies.
      buf.append('|');
      buf.append('c');
      buf.append(code.getCopiesStr());
    }

    return buf.toString();
  }
}
