package com.taltalix;

//<Class>
//  <Name>ARTEmailVouchers</Name>
//  <Type>Class</Type>
//  <Scope>public</Scope>
//  <Extends>none</Extends>
//<Description>
//  Singleton class
//  Encapsulates operations and state associated with
//  ARTEmail voucher numbers.
//  Two modes are supported: open ended voucher which
//  cannot be incremented, and two and three
//  character voucher which have numeric portion which
//  increments by one.
//  </Description>
//</Class>

public class ARTEmailVouchers {  
  
  // format codes
  public static final int OPEN_FMT = 0;
  public static final int OPEN_FMT_LEN = 12;
  public static final String OPEN_FMT_EX = "____________";
  public static final int TWO_CHAR_FMT = 2;
  public static final int TWO_CHAR_FMT_LEN = 7;
  public static final String TWO_CHAR_FMT_EX = "AB12345";
  public static final int THREE_CHAR_FMT = 3;
  public static final int THREE_CHAR_FMT_LEN = 8;
  public static final String THREE_CHAR_FMT_EX = "ABC12345";

  public String m_sFirstVoucher="";
  public String m_sLastVoucher="";

  /**
   * Static and shared by all callers. The format codes 2 and 3 double as the length of the letter
   * prefix split off in getNextVoucher().
   */
  private static int m_nVoucherFormat = TWO_CHAR_FMT;
  private static ARTEmailVouchers m_Instance;
  private filter m_Filter;
  private boolean m_bNonAcquireSent;
    
//<Constructor>          
//  <Declaration>private ARTEmailVouchers()</Declaration>
//  <Description>
//  Calls <b>init()</b> method
//  @see #init()
//  </Description>
//</Constructor>
  private ARTEmailVouchers() {
    init();
  }

//<Method>
//<Name>getInstance</Name>
//  <Declaration>public static ARTEmailVouchers getInstance()</Declaration>
//  <ReturnValue>ARTEmailVouchers</ReturnValue>
//  <Description>Instantiates singleton instance.
//  @see #ARTEmailVouchers()</Description>
//</Method>
  public static ARTEmailVouchers getInstance() {
    if (m_Instance==null)
      m_Instance = new ARTEmailVouchers();
    return m_Instance;
  }

//---------------------------------------------------------
// informational methods
//<Method>
//  <Declaration>private void init()</Declaration>
//  <Description>
//  Format from milillprotocol is mapped accordingly:
//  <ul>
//  <li>0: open format
//  <li>3: ABC12345 (three character format)
//  <li>any other value except -1: AB12345 (two character format)
//  </ul>
//  A value of -1 leaves the default two character format.
//  </Description>
//</Method>
  private void init() {
    milillprotocol mp = milillprotocol.getInstance();
    int format = mp.getIntValue("format", 
      mp.getARTEmailVoucherFormat());
   // Codes 0 and 3 are kept as given. Any other value except -1 falls back to the two-character
   // format.
   if (format != -1) {
      switch (format) {
        case 0 :
        case 3 : {
          m_nVoucherFormat = format;
          break;
        }
        default : {
          m_nVoucherFormat = TWO_CHAR_FMT;
        }
      }
    }
  }
//<Method>
//  <Declaration>public filter getFilter()</Declaration>
//  <ReturnValue>Filter</ReturnValue>
//  <Description>
//  filter associated with local setting of <i>format</i>.
//  </Description>
//</Method>
  public filter getFilter() {
    // Built once and cached. The format does not change after init(), so the cached filter keeps
    // matching it.
    if (m_Filter==null) {
      switch (m_nVoucherFormat) {
        case 0 : {
          m_Filter = new OpenFilter();
          break;
        }
        case 3 : {
          m_Filter = new ThreeCharFilter();
          break;
        }
        default :{
          m_Filter = new TwoCharFilter();
        }
      }
    }
    return m_Filter;
  }

//<Method>
//  <Declaration>public filter getOpenFilter()</Declaration>
//  <ReturnValue>Filter</ReturnValue>
//  <Description>
//  Open filter.
//  </Description>
//</Method>
  public filter getOpenFilter() {
    // Returns a new instance on each call, independent of the cached format filter.
    return new OpenFilter();
  }

//<Method>
//  <Declaration>public int getFormatLength()</Declaration>
//  <ReturnValue>int</ReturnValue>
//  <Description>Length of <i>format</i> determined during <b>init()</b> operation.</Description>
//</Method>

  /**
   *  Used by <b>ARTEmailFormPanel</b> to determine
   *  avail characters for TXVID [ [TXRZ]VID]...
   */
  public int getFormatLength() {
    switch (m_nVoucherFormat) {
      case 0 : return OPEN_FMT_LEN;
      case 3 : return THREE_CHAR_FMT_LEN;
      default : return TWO_CHAR_FMT_LEN;
    }
  }

//<Method>
//  <Declaration>public boolean isComplete(String sVoucher)</Declaration>
//  <Parameter>String sVoucher</Parameter>
//  <ReturnValue>boolean</ReturnValue>
//  <Description>Asserts whether supplied string matched supported format length;
//  does not imply string is correct or meaningful, but that it matches the size.
//  </Description>
//</Method>
  public boolean isComplete(String sVoucher) {
    int len = sVoucher.length();
    switch (m_nVoucherFormat) {
      // An open voucher is complete at any length from 1 to 12 characters.
      case 0 : return (len > 0 && len <=OPEN_FMT_LEN);
      case 3 : return (len == THREE_CHAR_FMT_LEN);
      default : return (len == TWO_CHAR_FMT_LEN);
    }
  }

//------------------------------------------------------------
// Methods associated with voucher state.
//<Method>
//  <Declaration> public void setVoucher(String s)</Declaration>
//  <Parameter>String s</Parameter>
//  <ReturnValue>void</ReturnValue>
//  <Description>Assigns voucher.</Description>
//</Method>
  public void setVoucher(String s) {
    // Null and empty vouchers are ignored. The first accepted voucher stays the start of the range
    // until reset().
    if (s==null || s.length()==0)
      return;
  
    if (m_sFirstVoucher.length()==0)
      m_sFirstVoucher = s;
    m_sLastVoucher = s;
  }

  public void setNonAcquireSent() {
    m_bNonAcquireSent = true;        
  }
            
  public boolean hasSentNonAcquire() {
    return m_bNonAcquireSent;                                
  }
  
//<Method>
//  <Declaration>public void reset()</Declaration>
//  <ReturnValue>void</ReturnValue>
//  <Description>Clear voucher state reference.</Description>
//</Method>
  public void reset() {
    m_sFirstVoucher = "";
    m_sLastVoucher = "";
    m_bNonAcquireSent = false;
  }
    
//<Method>
//  <Declaration>public String getVoucher()</Declaration>
//  <ReturnValue>String</ReturnValue>
//  <Description>Returns current voucher state.</Description>
//</Method>
  public String getVoucher() {
    return m_sLastVoucher;
  }

//<Method>
//  <Declaration>public boolean canIncrement()</Declaration>
//  <ReturnValue>boolean</ReturnValue>
//  <Description>Determines if <b>getNextVoucher()</b> method can be invoked with valid results.
//  </Description>
//</Method>
  public boolean canIncrement() {
    // Only the lettered formats have a numeric part that can be incremented.
    switch (m_nVoucherFormat) {
      case TWO_CHAR_FMT :
      case THREE_CHAR_FMT : return true;
      default: return false;
    }
  }
//<Method>
//  <Declaration>public String getNextVoucher()</Declaration>
//  <ReturnValue>String</ReturnValue>
//  <Description>Resolves next state of voucher in batch.
//  Returns an empty string for the open format, when no voucher
//  has been set, or when the numeric portion cannot be parsed.
//  Otherwise the numeric portion of the last voucher is incremented
//  and zero-padded to the format length.
//  </Description>
//</Method>
  public String getNextVoucher() {
// formatted vouchers; split off letter prefix and then increment.
    switch (m_nVoucherFormat) {
      case TWO_CHAR_FMT :
      case THREE_CHAR_FMT : {
      
      // With no voucher set there is nothing to increment from.
      if (m_sLastVoucher.length() == 0)
        return "";
      try {
        // For example, two-character AB00099 splits into prefix AB and digits 00099. The digits
        // parse to 99, increment to 100, and are zero-padded to give AB00100.
        String sChars = m_sLastVoucher.substring(0, m_nVoucherFormat);
        String sDigits = m_sLastVoucher.substring(m_nVoucherFormat, m_sLastVoucher.length());
        int i = Integer.parseInt(sDigits);
        sDigits = "" +(++i);
        StringBuffer sb = new StringBuffer(sChars);
// If the incremented digits no longer fit the format length, wrap around.
        if (sDigits.length()+sb.length() > getFormatLength()) {
          // For example, AB99999 increments to 100000; 2 + 6 > 7, so the digits restart at 00000,
          // giving AB00000. Five zeros fit both lettered formats.
          sDigits = "00000";
        }
        while (sDigits.length()+sb.length()<getFormatLength())
          sb.append("0");
        sb.append(sDigits);
        return sb.toString();
      } catch (NumberFormatException e) {}
      }
      // The open format and a numeric part that fails to parse both end here with an empty string.
      default: return "";
    }
  }

//<Method>
//  <Declaration>public String getVoucherRange()</Declaration>
//  <ReturnValue>String</ReturnValue>
//  <Description>
//  Voucher range for state until <b>reset()</b> is invoked.
//  This is set if <b>setVoucher</b> method was previously
//  invoked. In this case, a range string with format
//  <i>first voucher</i> - <i>last voucher</i> is returned.
//  @see #getNextVoucher()
//  @see #reset()
//  @see #setVoucher(String)
//  </Description>
//</Method>
  public String getVoucherRange() { 
    // Empty until setVoucher() has accepted a voucher since the last reset().
    if (m_sFirstVoucher.length() == 0)
      return "";
    return (m_sFirstVoucher + " - "+m_sLastVoucher);
  }

//<Method>
//  <Declaration>public String getExampleString()</Declaration>
//  <ReturnValue>String</ReturnValue>
//  <Description>
//  Derives example string representing the
//  ARTEmail format.
//  </Description>
//</Method>
  public String getExampleString() {
    switch (m_nVoucherFormat) {
      case 0 : return OPEN_FMT_EX;
      case 3 : return THREE_CHAR_FMT_EX;
      default : return TWO_CHAR_FMT_EX;
    }
  }

  private class OpenFilter implements filter {
    public boolean isValid(Object obj) {
      // The open format requires 1 to 12 characters, none of which may be a space character.
      if (obj == null || 
          ! (obj instanceof String) || 
          (((String)obj).length() <= 0) || 
          (((String)obj).length() > OPEN_FMT_LEN)) 
        return false;
     
    // Reject strings containing spaces
      char[] arr = ((String)obj).toCharArray();
      for (int i=0; i < arr.length; i++) {
        if (Character.isSpaceChar(arr[i]))
          return false;
      }
      return true;
    }
  }

  private class ThreeCharFilter implements filter {
    public boolean isValid(Object obj) {
      if (obj == null || ! (obj instanceof String))
        return false;
      char[] arr = ((String)obj).toCharArray();
      // Accepts partial input, so an empty or short string passes if it is no longer than the
      // format. The first three positions must be letters and the rest digits. Character.isLetter
      // and isDigit accept Unicode letters and digits, not only ASCII.
      if (arr.length > THREE_CHAR_FMT_LEN)
        return false;
      for (int i=0; i < arr.length; i++) {
        if (i < THREE_CHAR_FMT) {
          if (!Character.isLetter(arr[i])) return false;
        }
        else {
          if (!Character.isDigit(arr[i])) return false;
        }
      }
      return true;
    }
  }

  private class TwoCharFilter implements filter {
    public boolean isValid(Object obj) {
      if (obj == null || ! (obj instanceof String))
        return false;
      char[] arr = ((String)obj).toCharArray();
      // Same rule as the three-character filter, but with a two-letter prefix. For example, AB12
      // passes, while A1 and AB12345X fail.
      if (arr.length > TWO_CHAR_FMT_LEN)
        return false;
      for (int i=0; i < arr.length; i++) {
        if (i < TWO_CHAR_FMT) {
          if (!Character.isLetter(arr[i])) return false;
        }
        else {
          if (!Character.isDigit(arr[i])) return false;
        }
      }
      return true;
    }
  }


}
