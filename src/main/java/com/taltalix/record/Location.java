package com.taltalix.record;

import com.taltalix.common.Constants;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.fixcodes;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.MultiField;

/**
 * Represents either a single location (such as "3main")
 * or a compound location (such as "3mai+il8ch").
 */
public class Location {

  /**
   * Padded to five characters like codes from createLocation, so getCode comparisons against it
   * line up.
   */
  public static final Location EMPTY_LOCATION = new Location("none ");

  private String m_sCode;

  private Location(String code) {
    m_sCode = code;
  }

  /**
   * Create a location having the given location code,
   * padded with blanks to five characters.
   * @return null if sCode is bad.
   */
  public static Location createLocation(String sCode) {
    // Codes longer than five characters are rejected, and shorter ones are right-padded with
    // blanks, e.g. "3ma" becomes "3ma  ". The padded code must then pass the fixed field 26 code
    // check. A null code throws NullPointerException.
    int len = sCode.length();
    if (len > 5)
      return null;
    if (len < 5) {
      StringBuffer buf = new StringBuffer(sCode);
      for (int i = len; i < 5; ++i)
        buf.append(' ');
      sCode = buf.toString();
    }
    if (!fixcodes.isValid(FieldSpecFactory.getFix("26"), sCode))
      return null;
    return new Location(sCode);
  }

  /**
   * Return the location fixed field for the given recordtype,
   * or null if not applicable.
   */
  public static FixField getLocationField(WorkRec rec) {
    String sFixnum = Constants.getLocationFld(rec.getRecordType());
    if (sFixnum != null) {
      FieldSpec.Fix fixSpec = FieldSpecFactory.getFix(sFixnum);
      return FieldUtils.getFixField(rec, fixSpec);
    }
    return null;
  }

  /**
   * Get the location of the given record.  Compound locations
   * (like "rw2+ref") are supported.
   */
  public static Location getLocation(WorkRec rec) {
    FixField locFld = getLocationField(rec);
    if (locFld != null) {
      // If getMultiField yields null, this falls back to a single location built from the raw
      // field content.
      if (FieldUtils.containsMulti(locFld)) {
        MultiField locsFld = FieldUtils.getMultiField(locFld);
        if (locsFld != null)
          return new Group(locsFld);
      }
      return new Location(locFld.getContent());
    }
    else
      return EMPTY_LOCATION;
  }

  /**
   * Return a location equivalent to a primary location.
   * @param loc may represent a recordtype with either a one-valued or N-valued
   *     fixed field for the location.
   */
  public static Location getPrimaryLocation(Location loc) {
    // The primary location is the group's first code. An empty group maps to EMPTY_LOCATION, and a
    // single location is copied into a new instance.
    if (loc.isMulti()) {
      if (loc.getCount() > 0)
        return new Location(loc.getCode(0));
      else
        return EMPTY_LOCATION;
    }
    else
      return new Location(loc.getCode());
  }

  /**
   * @return the location code.
   */
  public String getCode() {
    return m_sCode;
  }

  /**
   * @return true if this is a Location.Group
   */
  public boolean isMulti() {
    return false;
  }

  /**
   * @return 1 if this is not a Location.Group
   */
  public int getCount() {
    return 1;
  }

  /**
   * Return the location at the given index, or null if the index is not 0.
   */
  public String getCode(int i) {
    return (i == 0 ? getCode() : null);
  }

  /**
   * True if the primary location codes are the same.
   * Similar to equals(), but doesn't distinguish between
   * single and compound locations.
   * @param location may be an empty Location or a inactive location
   * @returns true if this has primary location == primary location code
   */
  public boolean primaryEquals(Location location) {
    if (location == null)
      return false;
    Location primaryLoc = Location.getPrimaryLocation(location);
    // A single "3main" equals a group whose first code is "3main". An empty group also equals
    // EMPTY_LOCATION.
    return getPrimaryLocation(this).getCode().equals(primaryLoc.getCode());
  }

  public String toString() {
    return "Location['" + getCode() + "']";
  }

  /**
   * A compound location which takes its subfields from an existing
   * MultiField.
   */
  private static class Group extends Location {

    private MultiField m_locationsFld;

    /**
     * getCode() on a group returns the placeholder "multi", so member codes must be read with
     * getCode(i). The count and codes are read from the MultiField on every call.
     */
    private Group(MultiField locationsFld) {
      super("multi");
      m_locationsFld = locationsFld;
    }

    /**
     * @return true if this is a Location.Group
     */
    public boolean isMulti() {
      return true;
    }

    /**
     * @return the number of location codes in the group
     */
    public int getCount() {
      return m_locationsFld.getCodeCount();
    }

    /**
     * Return the location code at the given index.
     */
    public String getCode(int i) {
      return m_locationsFld.getCode(i);
    }

    public String toString() {
      return "Location.Group['" + getCode() + "']";
    }

  }

}
