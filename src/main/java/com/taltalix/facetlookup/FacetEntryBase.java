package com.taltalix.facetlookup;

/**
 * Implements a  *facet entry/item.
 */
public class FacetEntryBase
    implements FacetEntry
{ 
    // ------------------------- CONSTRUCTORS ---------------------------------
    
    /**
     * Constructor with code and count only.
     * 
     * @param sCode Item code
     * @param nCount Times this item occurs in the current list
     */
    public FacetEntryBase(
        String  sCode,
        int     nCount)
    {
        // Only code and count are set here; name, display name, key, thumbnail and string order
        // stay null, order stays 0 and isPublic stays false.
        code = sCode;
        count = nCount;
    }

    /**
     * Construct with almost empty name, display name and count set.
     * 
     * @param sCode Item code
     * @param sName Name, typically null
     * @param nCount Times this item occurs in the current list
     */
    public FacetEntryBase(
        String  sCode,
        String  sName,
        int     nCount)
    {
        // The one name fills name, display name and display-name key alike; thumbnail and string
        // order stay null, order stays 0 and isPublic stays false.
        name = sName;
        displayName = sName;
        DisplayNameKey = sName;
        code = sCode;
        count = nCount;
    }

    /**
     * Full constructor of FacetEntry.
     * 
     * @param sCode Item code
     * @param sName Name, typically null
     * @param sDisplayName translated USA English display name or keyword phrase
     * @param sThumbnail appropriate display thumbnail image path and name
     * @param nOrder order set by custom values for the library, or 0.
     * @param nCount Times this item occurs in the current list
     */
    public FacetEntryBase(
        String code,
        String  sName,
        String  sDisplayName,
        String  sThumbnail,
        int     nOrder,
        String  sStringOrder,
        int     nCount)
    {
        // Unlike the two shorter constructors, this one makes the entry public. It leaves
        // DisplayNameKey null, so callers that need a key set it afterwards, as FacetListBase
        // merging does.
        this.code = code;
        name = sName;
        displayName = sDisplayName;
        thumbnail = sThumbnail;
        order = nOrder;
        count = nCount;
        stringOrder = sStringOrder;
        isPublic = true;
    }

    public FacetEntryBase(String code, String sName, String sDisplayName, String sThumbnail, int nOrder, String sStringOrder,
        int nCount, boolean isPublic) {
      // Delegates first so all seven values and the true default are set, then replaces isPublic
      // with the given flag.
      this(code, sName, sDisplayName, sThumbnail, nOrder, sStringOrder, nCount);
        this.isPublic = isPublic;
    }

    // ------------------------- NON-STATIC MEMBERS ---------------------------

    protected String   code;

    protected String   name;

    protected String   displayName;
    
    /**
     * Not set by the full constructors; only the code-and-name constructor and the setter fill it.
     */
    protected String   DisplayNameKey;
    
    

    protected String   thumbnail;

    protected int      count = 0;
    
    protected int   order = 0;
   
    protected String   stringOrder;
    /**
     * True only when built by one of the two full constructors, unless the flag passed in says
     * otherwise.
     */
    protected boolean isPublic;

    // ------------------------- METHODS --------------------------------------
    
    /**
     * Retrieve code for look up.
     * 
     * @return Facet code
     */
    public String getCode()
    {
        return code;
    }

    /**
     * Get name for display in facet list.  Normally __null__/empty.
     *
     * @return Facet name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Get display name translated to screen locale.
     *
     * @return Facet display name
     */
    public String getDisplayName()
    {
        return displayName;
    }

     
    public String getDisplayNameKey() {
        return DisplayNameKey;
     }
     
     /**
      *  @param Key
      */
    public void setDisplayNameKey(String Key) {
       this.DisplayNameKey = Key;
    }

    /**
     * Gets appropriate display thumbnail relative path for
     * browser.  Currently collection images only.
     * 
     * @return thumbnail image path and name
     */
    public String getThumbnail()
    {
        return thumbnail;
    }

    /**
     * Get int representation of the sorting order number set by custom values.
     * This is used for sorting facets of the same type.
     * For example, within the facet 'location', the 'EA' location can have stringOrder="1",
     * the 'AA' location can have stringOrder="2",
     * the 'YA' location can have stringOrder="3",
     *  and then any other locations would have stringOrder="3".
     * We this way we can sort first by __stringOrder__ and then by _count_.
     *
     * @return stringOrder
     */
    public int getOrder()
    {
        return order;
    }

    /**
     * Get string representation of the sorting order set by custom values.
     * It is used for sorting facets of the same type.
     * For example, within the facet 'location', the 'EA' location can have stringOrder="1",
     *  the 'AA' location can have stringOrder="2",
     *  the 'YA' location can have stringOrder="3",
     *  and then any other locations would have stringOrder="3".
     *  We this way we can sort first by __stringOrder__ and then by _count_.
     *
     *
     * @return stringOrder
     */
    public String getStringOrder()
    {
        return stringOrder;
    }

    /**
     * Get facet item reference count.  That is, the number of times
     * this facet item occurs in the current list.
     * 
     * @return Number of times this item occurs in the current list
     */
    public int getCount()
    {
        return count;
    }

    @Override
    public boolean isPublic() {
        return isPublic;
    }
}
