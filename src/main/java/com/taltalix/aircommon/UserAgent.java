/*
 * Holds the settings of one user agent group and uses them to recognise request header strings,
 * build query strings and anchor tags, and replace special characters in text. Both public
 * constructors start from the private one, fill the fields and then call validateUserAgent, so
 * every constructed instance has a group name without spaces, a non-null header regular expression
 * and a nonzero screen height. The map constructor reads values stored under the key constants and
 * parses the numeric ones from strings. containsUserAgentHeader tries the regular expression
 * before the exact header list. buildURL and buildLink join parameters with the configured URL
 * delimiter, and formatAllSpecialCharacters applies the two replacement maps in a fixed order.
 */
package com.taltalix.aircommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.apache.log4j.Category;
import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

/**
 * User Agent configuration
 */

public class UserAgent {

  public static final String NAME = "UserAgent";
  private static Category log = Category.getInstance(UserAgent.class.getName());
  /**
   * Keys of the attribute map read by the map constructor; numeric settings are expected under
   * them as strings and parsed with Integer.parseInt.
   */
  public static String III_USER_AGENT_GROUP = "iiiuseragentgroup";
  public static String IS_DEFAULT = "isdefault";
  public static String PRODUCT_NAME = "productname";
  public static String MANUFACTURER = "manufacturer";
  public static String USER_AGENT_HEADERS = "useragentheader";
  public static String USER_AGENT_HEADERS_REGEXP = "useragentheaderregexp";
  public static String SCREEN_WIDTH_CHRS = "screenwidthchrs";
  public static String SCREEN_WIDTH_PIXELS = "screenwidthpixels";
  public static String SCREEN_HEIGHT_LINES = "screenheightlines";
  public static String SCREEN_HEIGHT_PIXELS = "screenheightpixels";
  public static String CATEGORY = "category";
  public static String CPU_TYPE = "cputype";
  public static String MAX_PAGE_SIZE = "maxpagesize";
  public static String MEM_STORAGE_CAPACITY = "memstoragecapacity";
  public static String NUM_COLORS = "numcolors";
  public static String URL_DELIMITER = "urldelimiter";
  public static String AMPERSAND = "ampersand";
  public static String OTHER_SPECIAL_CHARACTER = "otherspecialcharacter";

  public static String RAW_VALUE = "rawvalue";
  public static String FORMATTED_VALUE = "formattedvalue";

  private String iiiUserAgentGroup;
  private String productName;
  private String manufacturer;
  /**
   * Exact header strings; the list from the attribute map replaces it wholesale when that key is
   * present, otherwise it stays the empty list from the private constructor.
   */
  private List userAgentHeaders;
  /**
   * Compiled from regExpString by the map constructor; the three-argument constructor takes it
   * ready-made and leaves regExpString null.
   */
  private RE userAgentHeaderRegExp;
  private String regExpString;
  /**
   * Numeric settings stay 0 when their key is absent; for screenHeightLines that 0 makes
   * validation fail.
   */
  private int screenWidthChrs;
  private int screenWidthPixels;
  private int screenHeightLines;
  private int screenHeightPixels;
  private String category;
  private String cpuType;
  private int maxPageSize;
  private int memStorageCapacity;
  private int numColors;
  private String urlDelimiter;

  /**
   * Maps raw strings to replacement strings for formatAmpersand, and null skips that pass; when
   * supplied through the attribute map it must be a HashMap, because the constructor casts to
   * HashMap.
   */
  private Map ampersandMap;
  private Map otherSpecialCharactersMap;
  /**
   * Set to true as soon as the isdefault key is present, whatever its value, so a value of "false"
   * still marks the agent as default.
   */
  private boolean isDefault=false;

  /**
   * Both public constructors chain here, so the header list starts empty rather than null.
   */
  private UserAgent() {
    super();
    userAgentHeaders=new ArrayList(); //initialize
  }

  /**
   * Builds a user agent from a map of configuration attributes.
   *
   * @param attributes
   * @throws UserAgentNotConfiguredException
   * @throws NumberFormatException
   * @throws RESyntaxException
   */
  public UserAgent(Map attributes) throws
    UserAgentNotConfiguredException, NumberFormatException, ClassCastException, RESyntaxException {
    this();

    //set everything passed in. it'll be validated further down
    try {
      // Each setting is copied only when its key is present, and keys absent from the map leave
      // the field at its default.
      if (attributes.containsKey(IS_DEFAULT)) {
        this.isDefault=true;
      }
      if (attributes.containsKey(III_USER_AGENT_GROUP)) {
        iiiUserAgentGroup = (String) attributes.get(III_USER_AGENT_GROUP);
      }
      if (attributes.containsKey(PRODUCT_NAME)) {
        productName = (String) attributes.get(PRODUCT_NAME);
      }
      if (attributes.containsKey(MANUFACTURER)) {
        manufacturer = (String) attributes.get(MANUFACTURER);
      }
      if (attributes.containsKey(USER_AGENT_HEADERS)) {
        userAgentHeaders = (List) attributes.get(USER_AGENT_HEADERS);
      }
      if (attributes.containsKey(USER_AGENT_HEADERS_REGEXP)) {
        regExpString = (String) attributes.get(USER_AGENT_HEADERS_REGEXP);
        // An invalid pattern throws RESyntaxException here, which aborts construction before
        // validation.
        userAgentHeaderRegExp = new RE(regExpString);
      }
      if (attributes.containsKey(SCREEN_WIDTH_CHRS)) {
        // Example: "80" gives 80, while "80px" or a null value throws NumberFormatException.
        screenWidthChrs = Integer.parseInt( (String) attributes.get(
            SCREEN_WIDTH_CHRS));
      }
      if (attributes.containsKey(SCREEN_WIDTH_PIXELS)) {
        screenWidthPixels = Integer.parseInt( (String) attributes.get(
            SCREEN_WIDTH_PIXELS));
      }
      if (attributes.containsKey(SCREEN_HEIGHT_LINES)) {
        screenHeightLines = Integer.parseInt( (String) attributes.get(
            SCREEN_HEIGHT_LINES));
      }
      if (attributes.containsKey(SCREEN_HEIGHT_PIXELS)) {
        screenHeightPixels = Integer.parseInt( (String) attributes.get(
            SCREEN_HEIGHT_PIXELS));
      }
      if (attributes.containsKey(CATEGORY)) {
        category = (String) attributes.get(CATEGORY);
      }
      if (attributes.containsKey(CPU_TYPE)) {
        cpuType = (String) attributes.get(CPU_TYPE);
      }
      if (attributes.containsKey(MAX_PAGE_SIZE)) {
        maxPageSize = Integer.parseInt( (String) attributes.get(MAX_PAGE_SIZE));
      }
      if (attributes.containsKey(MEM_STORAGE_CAPACITY)) {
        memStorageCapacity = Integer.parseInt( (String) attributes.get(
            MEM_STORAGE_CAPACITY));
      }
      if (attributes.containsKey(NUM_COLORS)) {
        numColors = Integer.parseInt( (String) attributes.get(NUM_COLORS));
      }
      if (attributes.containsKey(URL_DELIMITER)) {
        urlDelimiter = (String) attributes.get(URL_DELIMITER);
      }

      if (attributes.containsKey(AMPERSAND)) {
        ampersandMap = (HashMap) attributes.get(AMPERSAND);
      }
      if (attributes.containsKey(OTHER_SPECIAL_CHARACTER)) {
        otherSpecialCharactersMap = (HashMap) attributes.get(
            OTHER_SPECIAL_CHARACTER);
      }
    }
    catch (NumberFormatException e) {
      // Each failure is printed to standard output and rethrown unchanged, so the caller still
      // sees the original exception type.
      System.out.println(e);
      throw e;
    }
    catch (ClassCastException e) {
      System.out.println(e);
      throw e;
    }
    catch (RESyntaxException e) {
      System.out.println(e);
      throw e;
    }

    try {
      // Runs only after every attribute has been applied, so the checks see the final field
      // values.
      validateUserAgent();
    }
    catch (UserAgentNotConfiguredException e) {
      throw e; //just rethrow it to the caller
    }
  }

  /**
   * Constructor
   * userAgentHeaders and productName are recommended but not required.
   *
   * @param iiiUserAgentGroup
   * @param userAgentHeaderRegExp
   * @param screenHeightLines
   * @throws UserAgentNotConfiguredException
   */
  public UserAgent(String iiiUserAgentGroup, RE userAgentHeaderRegExp,
                   int screenHeightLines) throws
      UserAgentNotConfiguredException {
    this();
    // This path starts from the private constructor, so userAgentHeaders is an empty list.
    this.iiiUserAgentGroup = iiiUserAgentGroup;
    this.userAgentHeaderRegExp = userAgentHeaderRegExp;
    this.screenHeightLines = screenHeightLines;

    //One more validation check for a few params.
    try {
      validateUserAgent();
    }
    catch (UserAgentNotConfiguredException e) {
      throw e; //just rethrow it to the caller
    }
  }

  /**
   * Enforces the three settings both constructors require. Example: the group "foo bar" fails on
   * its space, and a negative screen height passes, since only 0 is rejected.
   */
  public void validateUserAgent() throws UserAgentNotConfiguredException {
    if ( (iiiUserAgentGroup == null) || (iiiUserAgentGroup.indexOf(" ") >= 0)) {
      throw new UserAgentNotConfiguredException(
          "iiiuseragentgroup either null or has a space.");
    }

    if (userAgentHeaderRegExp == null) {
      throw new UserAgentNotConfiguredException("useragentheaderregexp is null.");
    }
    if (screenHeightLines == 0) {
      throw new UserAgentNotConfiguredException("screenheightlines is not set.");
    }
  }

  public String getIIIUserAgentGroup() {
    return iiiUserAgentGroup;
  }

  public String getProductName() {
    return productName;
  }

  public String getManufacturer() {
    return manufacturer;
  }

  public String getRegExpString() {
    return regExpString;
  }

  public int getScreenWidthChrs() {
    return screenWidthChrs;
  }

  public int getScreenWidthPixels() {
    return screenWidthPixels;
  }

  public int getScreenHeightLines() {
    return screenHeightLines;
  }

  public int getScreenHeightPixels() {
    return screenHeightPixels;
  }

  public String getCategory() {
    return category;
  }

  public String getCpuType() {
    return cpuType;
  }

  public int getMaxPageSize() {
    return maxPageSize;
  }

  public int getMemStorageCapacity() {
    return memStorageCapacity;
  }

  public int getNumColors() {
    return numColors;
  }

  public String getURLDelimiter() {
    return urlDelimiter;
  }

  public boolean isDefault() {
    return this.isDefault;
  }

  private void addUserAgentHeader(String userAgentHeader) {
    userAgentHeaders.add(userAgentHeader);
  }

  private void addUserAgentHeaders(List userAgentHeaders) {
    this.userAgentHeaders.addAll(userAgentHeaders);
  }

  /**
   * Returns true when the regular expression matches the header; otherwise it returns whether the
   * list holds an equal string. Exact entries therefore only decide headers that the pattern does
   * not match, and an empty list gives false.
   */
  public boolean containsUserAgentHeader(String userAgentHeader) {
    //First try to match the regular expression
    if (userAgentHeaderRegExp != null) {
      if (userAgentHeaderRegExp.match(userAgentHeader)) {
        return true;
      }
    }
    //Then just try to exactly match each one of the headers
    if (userAgentHeaders != null && !userAgentHeaders.isEmpty()) {
      return userAgentHeaders.contains(userAgentHeader);
    }
    else {
      return false;
    }
  }

  /**
   * Given a map of names and values, build a URL query param string
   *
   * @param params
   * @return String
   */
  public String buildURL(Map params) {
    // Starts with "?" and writes name=value pairs in the map's key iteration order, with
    // urlDelimiter between pairs but not after the last one. Example: {a=1, b=2} with "&" gives
    // "?a=1&b=2" (or "?b=2&a=1" in the other order). An empty map gives just "?". Values are cast
    // to String and appended as given.
    StringBuffer URL = new StringBuffer();
    List paramNames = new ArrayList(params.keySet());
    ListIterator iter = paramNames.listIterator();
    URL.append("?");
    while (iter.hasNext()) {
      String name = (String) iter.next();
      String value = (String) params.get(name);
      URL.append(name);
      URL.append("=");
      URL.append(value);
      // hasNext is checked after the current entry has been consumed, which is what keeps the
      // delimiter off the end.
      if (iter.hasNext()) {
        URL.append(urlDelimiter);
      }
    }
    return URL.toString();
  }

  /**
   * Joins pairs the same way as buildURL and wraps the result in a single-quoted anchor. Example:
   * path "/x", display "Go" and {q=1} give <a href='/x?q=1'>Go</a>.
   */
  public String buildLink(String path, String display, Map params) {
    StringBuffer URL = new StringBuffer();
    List paramNames = new ArrayList(params.keySet());
    ListIterator iter = paramNames.listIterator();
    URL.append("<a href='");
    URL.append(path);
    URL.append("?");
    while (iter.hasNext()) {
      String name = (String) iter.next();
      String value = (String) params.get(name);
      URL.append(name);
      URL.append("=");
      URL.append(value);
      if (iter.hasNext()) {
        URL.append(urlDelimiter);
      }
    }
    URL.append("'>");
    URL.append(display);
    URL.append("</a>");
    return URL.toString();
  }

  /**
   * Format all of the special characters (ampersands, other special characters)
   *
   * @param rawInput String
   * @return String
   */
  public String formatAllSpecialCharacters(String rawInput) {
    // Ampersands are done first so the second pass's output is not rescanned. With "&"->"&amp;"
    // and "<"->"&lt;", "<" becomes "&lt;", not "&amp;lt;".
    String partiallyFormattedOutput = this.formatAmpersand(rawInput);
    String formattedOutput = this.formatOtherSpecialCharacters(
        partiallyFormattedOutput);
    return formattedOutput;
  }

  /**
   * Format ampersands
   * @param rawInput String
   * @return String
   */
  private String formatAmpersand(String rawInput) {
    // Null input passes through as null, and with no map the input comes back unchanged.
    if (rawInput == null) {
      return null;
    }

    if (ampersandMap == null) {
      return rawInput;
    }
    else {
      String formattedOutput = rawInput;
      // Each key is replaced throughout the string before the next key is tried, in key-set order,
      // so a later key can rewrite text that an earlier key inserted.
      List ampersandList = new ArrayList(ampersandMap.keySet());
      if (ampersandList != null) {
        ListIterator listIterator = ampersandList.listIterator();
        while (listIterator.hasNext()) {
          String rawAmpersand = (String) listIterator.next();
          String formattedAmpersand = (String) ampersandMap.get(rawAmpersand);
          int nStartingLoc = 0; //We always start searching from the beginning
          int nAmpersandLoc = 999; //Just an arbitrary starting value to get the loop started
          while (nAmpersandLoc >= 0) {
            // Searching resumes just after the inserted replacement, so the replacement is never
            // rescanned for the same key. Example with & -> &amp; on "a&b&c": a match at 1 gives
            // "a&amp;b&c" and restarts at 6. A match at 7 gives "a&amp;b&amp;c" and restarts at
            // 12, where indexOf returns -1 and ends the loop.
            nAmpersandLoc = formattedOutput.indexOf(rawAmpersand,
                nStartingLoc);
            if (nAmpersandLoc >= 0) {
              //substitute the raw ampersand with its formatted form
              formattedOutput = formattedOutput.substring(0, nAmpersandLoc) +
                  formattedAmpersand +
                  formattedOutput.substring(nAmpersandLoc + rawAmpersand.length(),
                                            formattedOutput.length());
              //Next loop we don't want to start from the beginning
              nStartingLoc = nAmpersandLoc + formattedAmpersand.length();
            }
          }
        }
        return formattedOutput;
      }
    }
    return rawInput;
  }

  /**
   * Format other special characters
   * @param rawInput String
   * @return String
   */
  private String formatOtherSpecialCharacters(String rawInput) {
    // Uses the same algorithm as formatAmpersand, driven by otherSpecialCharactersMap.
    // formatAllSpecialCharacters runs it second, on the already converted text.
    if (rawInput == null) {
      return null;
    }

    if (otherSpecialCharactersMap == null) {
      return rawInput;
    }
    else {
      String formattedOutput = rawInput;
      List otherSpecialCharactersList = new ArrayList(otherSpecialCharactersMap.
          keySet());
      if (otherSpecialCharactersList != null) {
        ListIterator listIterator = otherSpecialCharactersList.listIterator();
        while (listIterator.hasNext()) {
          String rawOtherSpecialCharacter = (String) listIterator.next();
          String formattedOtherSpecialCharacter = (String)
              otherSpecialCharactersMap.get(rawOtherSpecialCharacter);
          int nStartingLoc = 0; //We always start searching from the beginning
          int nOtherSpecialCharacterLoc = 999; //Just an arbitrary starting value to get the loop started
          while (nOtherSpecialCharacterLoc >= 0) {
            nOtherSpecialCharacterLoc = formattedOutput.indexOf(
                rawOtherSpecialCharacter, nStartingLoc);
            if (nOtherSpecialCharacterLoc >= 0) {
              formattedOutput =
                  formattedOutput.substring(0, nOtherSpecialCharacterLoc) +
                  formattedOtherSpecialCharacter +
                  formattedOutput.substring(nOtherSpecialCharacterLoc +
                                            rawOtherSpecialCharacter.length(),
                                            formattedOutput.length());
              //Next loop we don't want to start from the beginning
              nStartingLoc = nOtherSpecialCharacterLoc +
                  formattedOtherSpecialCharacter.length();
            }
          }
        }
        return formattedOutput;
      }
    }
    return rawInput;
  }

  /**
   * Builds a multi-line dump of the settings with one indented line per exact header. The
   * replacement maps are not included, and unset values show as null or 0.
   */
  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append(UserAgent.class.getName() + ":\n");
    buf.append("iiiUserAgentGroup: " + this.getIIIUserAgentGroup() + "\n");
    buf.append(" is default: "+this.isDefault()+"\n");
    ListIterator iterator = userAgentHeaders.listIterator();
    buf.append(" user agents:\n");
    while (iterator.hasNext()) {
      buf.append("    "+iterator.next() + "\n");
    }
    buf.append(" product name: "+this.getProductName()+"\n");
    buf.append(" manufacturer: "+this.getManufacturer()+"\n");
    buf.append(" user agent regular expression: "+this.getRegExpString()+"\n");
    buf.append(" screen width in chrs: "+this.getScreenWidthChrs()+"\n");
    buf.append(" screen width in pixels: "+this.getScreenWidthPixels()+"\n");
    buf.append(" screen height in lines: "+this.getScreenHeightLines()+"\n");
    buf.append(" screen height in pixels: "+this.getScreenHeightPixels()+"\n");
    buf.append(" category: "+this.getCategory()+"\n");
    buf.append(" cpu type: "+this.getCpuType()+"\n");
    buf.append(" max page size: "+this.getMaxPageSize()+"\n");
    buf.append(" memory storage capacity: "+this.getMemStorageCapacity()+"\n");
    buf.append(" max number of colors: "+this.getNumColors()+"\n");
    buf.append(" URL delimiter: "+this.getURLDelimiter()+"\n");
    return buf.toString();
  }

  /**
   * Builds a sample attribute map and constructs an agent, exiting with status 1 if construction
   * throws. It then checks one header and prints the agent.
   */
  public static void main(String[] args) {

    //configure some user agent parameters
    //build a map
    Map config = new HashMap();

    //UserAgentHeaders (strings to match)
    List userAgentHeaders = new ArrayList();

    userAgentHeaders.add("(Foo Browser 1.4)");
    userAgentHeaders.add("(Foo Browser 1.5)");
    userAgentHeaders.add("(Foo Browser 1.6");

    config.put(UserAgent.USER_AGENT_HEADERS, userAgentHeaders);
    config.put(UserAgent.III_USER_AGENT_GROUP, "foobrowser");
    config.put(UserAgent.PRODUCT_NAME, "Foo Internet Explorer");
    config.put(UserAgent.MANUFACTURER, "Foo Enterprises");

    //a regular expression string
    config.put(UserAgent.USER_AGENT_HEADERS_REGEXP, "(Foo Browser*)");

    //screen and device parameters
    config.put(UserAgent.SCREEN_WIDTH_CHRS, "80");
    config.put(UserAgent.SCREEN_WIDTH_PIXELS, "400");
    config.put(UserAgent.SCREEN_HEIGHT_LINES, "40");
    config.put(UserAgent.SCREEN_HEIGHT_PIXELS, "200");
    config.put(UserAgent.CATEGORY, "Embedded Head Chip");
    config.put(UserAgent.CPU_TYPE, "cputype");
    config.put(UserAgent.MAX_PAGE_SIZE, "525");
    config.put(UserAgent.MEM_STORAGE_CAPACITY, "1024");
    config.put(UserAgent.NUM_COLORS, "2000");
    config.put(UserAgent.URL_DELIMITER, "&");

    //create the user agent based on the config
    UserAgent userAgent = null;
    try {
      userAgent = new UserAgent(config);
    }
    catch (Exception e) {
      System.out.println("User Agent Not Configured: " + e);
      System.exit(1);
    }

    //do some tests on the user agent header
    String foo = "(Foo Browser whatever)";
    // The sample header equals no entry in the exact list, so the printed outcome depends only on
    // the regular expression.
    if (userAgent.containsUserAgentHeader(foo)) {
      System.out.println("userAgent contains " + foo);
    }
    else {
      System.out.println("userAgent does NOT contain " + foo);
    }

    System.out.println(userAgent);
  }

}
