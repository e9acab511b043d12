package com.taltalix.branch;

import com.taltalix.translation.IIILanguage;

import java.util.Collection;
import java.util.Map;

/**
 * A Location is a physical entity contained within a location category.
 * Each Location MUST contain the following items:
 * <li> A globally unique code -- the code must be five uppercase letters (A-Z)
 * <li> An internal locationId -- a non-negative integer
 * <li> At least one name in a language that the catalog supports
 * <br><br>
 * A location may optionally include:
 * <li> A course reserve indicator -- determines if the location can have items on course reserve
 * <li> An ILL indicator -- determines if the location can have ILL items
 * <br><br>
 * A note on copying a Location: Because the system copies a reference to the
 * Location*, according to the uniqueness constraints mentioned above, the
 * client program that does the copying should not copy the uniqueId
 * or code
 *
 *
 */
public interface Location
{
    /**
     * Returns the Id of the location.
     * May return a GROUP ID of a LocationGroup.
     */
    public Long getId();


    /**
     * Returns the globally unique location code.  This code WILL
     * be unique across all branches
     */
    public String getCode();

    /**
     * null save for lightweight groups_locations recordType        
     *
     * @param code the globally unique location code.  This code MUST
     * be unique across all branches
     * @throws IllegalArgumentException if trying to set a code
     * that has already been persisted or if trying to set a code
     * that is not 5 uppercase letters
     */
    public void setCode(String code);


    /**
     * Returns the globally unique name for the location.
     * @param lang
     * @return the english name if no other name specified
     */
    public String getName(IIILanguage lang);
    
    
    /**
     * Sets the name for one language. getNames returns the names keyed by language.
     */
    public void setName(IIILanguage lang, String name);
    
    
    /**
     * Returns the names as a Map of language -> name value
     */
    public Map<String, String> getNames();


    /**
     * The same branch is also given by number through getBranchId and getBranchCodeNum below. In
     * BranchBase a Branch's id is its codeNum widened to Long.
     */
    public Branch getBranch();

    /**
     * BranchManager.persistLocation is the call that saves a location.
     */
    public void setBranch(Branch branch);


    /**
     * Whether the location can hold items on course reserve. BranchManager.updateLocationTypes
     * sets this together with the ILL and the other type flag.
     */
    public boolean isCourseReservesType();


    /**
     * The ILL and other type setters below follow the same pattern.
     */
    public void setCourseReservesType(boolean courseReservesType);


    /**
     * Whether or not this location is an ILL type location
     */
    public boolean isILLType();


    /**
     * Sets whether or not this location is an ILL type location
     * @param illType
     */
    public void setILLType( boolean illType);


    /**
     * Whether or not this location is an INN-Reach type location
     */
    public boolean isInnReachType();


    /**
     * Sets whether or not this location is an INN-Reach type location
     * @param innReachType
     */
    public void setInnReachType( boolean innReachType);


    /**
     * Get the uniqueIdBranch of the branch this location is under
     *
     * @return the branch uniqueId
     */
    public Long getBranchId();


    /**
     * Get the parent location code of this location
     *
     * @return the parent location code
     */
    public String getParentLocationCode();


    /**
     * Get the branch codeNum of the branch this location is under
     */
    public int getBranchCodeNum();


    /**
     * Get the parent location codes of this location
     *
     * @return the parent location codes
     */
    public Collection<String> getParentLocationCodes();


    /**
     * Determine if the Location is Public - This method has been introduced for use in the CirculationConfiguration
     * in Discovery.  If there is a link count for property 10340, the Location is considered public.
     */
    public boolean isPublic();


    /**
     * UNIQUE_ID_FORMATMULTIPLEPROPERTIES
     */
    public Integer getPhysicalFormatId();


    /**
     * UNIQUE_ID_CATEGORYMULTIPLEPROPERTIES
     */
    public Integer getTargetAudienceId();


    /**
     * UNIQUE_ID_CATEGORYMULTIPLEPROPERTIES
     */
    public Integer getCollectionId();


    /**
     * REQUESTABLE_FLAG
     */
    public Boolean isRequestable();


    /**
     * REQUESTABLE_FLAG
     */
    public void setRequestable(Boolean requestable);
}
