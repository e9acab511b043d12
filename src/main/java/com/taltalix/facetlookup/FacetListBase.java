/*
 * Holds a facet type, an optional facet type stub and a collection of facet entries, and can fold
 * entries that share a display name into one. Each constructor sets a different subset: the type
 * alone; the type and entries read from another list, plus a stub; or the type read from a stub.
 * Entries stay null until set or copied in. isEmpty treats null as empty, but
 * mergeEntriesByDisplayName iterates the entries directly.
 */
package com.taltalix.facetlookup;

import com.taltalix.facetlookup.stub.FacetTypeStub;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Base facetList implementation, with type and list of entries.
 * 
 */
public class FacetListBase implements FacetList
{
    /** 
     * list type in terms of *facet.
     */    
    protected FacetType facetType = null; 
	
    protected Collection<FacetEntry> entries = null;

	protected FacetTypeStub FacetTypeStub;  
    
    // ------------------------- CONSTRUCTORS ---------------------------------

    public FacetListBase(
        FacetType oType)
    {
        facetType = oType;
    }

    public FacetListBase(
            FacetList facetList, 
            FacetTypeStub facetType)
        {
            this.facetType = facetList.getType();
            this.entries = facetList.getEntries();
            this.FacetTypeStub = facetType;
            
        }    
    
    public FacetListBase(
            FacetTypeStub facetTypeStub)
        {
           facetType = facetTypeStub.getFacetType();
           FacetTypeStub = facetTypeStub;
        
        }    
  
    
    
    public FacetType getType()
    {
        return facetType;
    }

    public Collection<FacetEntry> getEntries()
    {
        return entries;
    }

    public void setEntries(Collection<FacetEntry> entries)
    {
        this.entries = entries;
    }

    public boolean isEmpty()
    {
        return ((this.entries == null) || this.entries.isEmpty());
    }

    /**
     * Merge entries of this facet list using entry display name as a key.
     *
     * @param codeSeparator code separator
     * @return new merged list
     */
    public FacetList mergeEntriesByDisplayName(String codeSeparator)
    {
        final FacetList mergedList = new FacetListBase(getType());
        final Map<String, FacetEntry> mergedEntries = new HashMap<>();
        
        // merge entries
        for (final FacetEntry entry : entries)
        {
            String displayName = entry.getDisplayName();
            String code = entry.getCode();
            int count = entry.getCount();

            // Take two entries with display name "Main": code A with count 3, then code B with
            // count 2. With separator "," they become one entry with code "A,B" and count 5. The
            // later entry's thumbnail, order, string order and public flag replace the earlier
            // ones.
            FacetEntry mergedEntry = mergedEntries.get(displayName);
            if (mergedEntry != null)
            {
                code = mergedEntry.getCode() + codeSeparator + code;
                count += mergedEntry.getCount();
            }
            
            // The combined code is passed as both code and name, so a merged entry's name is its
            // code rather than the source entry's name.
            mergedEntry = new FacetEntryBase(
                code, 
                code,
                entry.getDisplayName(), 
                entry.getThumbnail(), 
                entry.getOrder(),
                entry.getStringOrder(),
                count,
                entry.isPublic());
            
            mergedEntry.setDisplayNameKey(entry.getDisplayNameKey());
            mergedEntries.put(displayName, mergedEntry);
        }
        
        // fill list with merged entries
        mergedList.setEntries(mergedEntries.values());        
        // The new list has the type but no stub. Its entries are the HashMap's values view, so
        // they do not keep the input order.
        return mergedList;
    }

	@Override
	public FacetTypeStub getFacetStub() {
		return FacetTypeStub;
	}

	public void setFacetStub(FacetTypeStub facetType) {
		this.FacetTypeStub = facetType;
	}
    
    
    
}
