/*
 * Persistent diac entry that copies its values from any DiacEntry and keeps a link to its owning
 * category.
 */
package com.taltalix.diac.dao;

import com.taltalix.diac.DiacEntry;
import com.taltalix.diac.DiacEntryBase;

/** DiacEntry implementation that belongs to a DiacCategoryImpl.
*/
public class DiacEntryImpl extends DiacEntryBase
{
	private int id;

	private DiacCategoryImpl category;

	DiacEntryImpl()
	{
	}

    /**
     * A null preferred flag is stored as TRUE. If reading the width throws anything at all, the
     * width falls back to 2 instead of failing the copy.
     */
    void update(DiacEntry diacEntry, DiacCategoryImpl category)
    {
        this.category = category;
        this.diac = diacEntry.getDiac();
        this.letter = diacEntry.getLetter();
        this.description = diacEntry.getDescription();
        this.mappedString = diacEntry.getMappedString();
        this.preferred = diacEntry.isPreferred()==null ? Boolean.TRUE : diacEntry.isPreferred();
        try {
            this.width = diacEntry.getWidth();
        } catch (Throwable t) {
            this.width = 2;
        }
        this.displayOrder = diacEntry.getDisplayOrder()==0 ? 0 : diacEntry.getDisplayOrder();
    }

	/**
	 * Only the same instance counts as equal; the hash comes from diac, which must be non-null
	 * when hashed.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		return false;
	}

	@Override
	public int hashCode()
	{
		return diac.hashCode();
	}
}
