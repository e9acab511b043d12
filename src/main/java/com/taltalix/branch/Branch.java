package com.taltalix.branch;

import com.taltalix.translation.IIILanguage;

import java.util.Map;

/**
 * Branch is a location category placed above Locations in the location hierarchy.  Each Branch must have:
 * <li> A unique code -- the code must be five uppercase letters (A-Z)
 * <li> An internal branch ID/code number -- a non-negative integer that does not change
 * <li> At least one name in a language that the catalog supports
 * <br><br>
 * A Branch may optionally have:
 * <li> A street address -- up to 300 characters
 * <li> A source e-mail address -- up to 100 characters
 * <li> A reply e-mail address -- up to 100 characters
 * <li> A latitude -- must be between -90 and 90 degrees
 * <li> A Longitude -- must be between -180 and 180 degrees
 * <br><br>
 * The reply e-mail address, latitude, and longitude are only currently used in Discovery mode.
 * <br><br>
 * When persisting a Branch, the client application should start with a Branch that was returned with code language functions
 * (shown below) to ensure that the Branch with a code number is created.  It is possible to specify a code number when creating Branch, but
 * just be careful that you don't use a code number that has already been written to object storage as it may or may not throw an error on
 * persistence.
 *
 *
 * Details
 * 		code (String)			5 uppercase letters, unique for the Branch
 *      codeNum (int)           mirror ID in iii object storage - never changes
 *      address (String)		the address of the branch (location) - can be null
 *      emailSource (String)    the "from" address to send notifications from email accounts managed by iii - can be null
 *      emailReplyTo (String)	the "reply-to" address - may be null
 *      addressLatitude			the latitude of the campus
 *      addressLongitude		the longitude of the campus
 *
 *
 */
public interface Branch {
    /**
     * Returns the Id of the branch.
     */
    @Deprecated
    Long getId();

    /**
     * Returns the locationGroupId (aka codeNum) of the branchEntity
     */
    int getCodeNum();

    /**
     * In BranchStub this looks up the names map by lang.getCode().
     */
    public String getName(IIILanguage language);

    public void setName(IIILanguage lang, String name);

    /**
     * Names keyed by language code, the same keys that setName writes.
     */
    public Map<String, String> getNames();

    /**
     * Address and both e-mail fields have no setter on this interface. BranchStub turns null into
     * "" for them.
     */
    public String getAddress();

    public String getEmailSource();

    public String getEmailReplyTo();
    
    /**
     * Latitude and longitude are held as strings. The BranchStub setters store the value as given.
     */
    public String getAddressLatitude();
    
    public void setAddressLatitude(String latitude);
    
    public String getAddressLongitude();
    
    public void setAddressLongitude(String longitude);
}
