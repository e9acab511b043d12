/*
 * Persistent diac category that copies its state from any DiacCategory and compares and hashes by
 * name alone.
 */
package com.taltalix.diac.dao;

import com.taltalix.diac.DiacCategory;
import com.taltalix.diac.DiacCategoryBase;
import com.taltalix.diac.DiacEntry;

import java.util.ArrayList;

/** DiacCategory implementation to share DAO.
 */
public class DiacCategoryImpl extends DiacCategoryBase
{
	private int id;

	DiacCategoryImpl()
	{
	}

    /**
     * Overwrites the name and every flag from the given category, then rebuilds the entry list.
     * Existing entries are cleared, and each source entry is copied into a new DiacEntryImpl
     * linked back to this category, so no source entry object is kept.
     */
    void update(DiacCategory category)
    {

        this.name = category.getName();
        this.unicodeStyle = category.isUnicodeStyle();
        this.big5 = category.isBig5();
        this.cCCII = category.isCCCII();
        this.eACC = category.isEACC();
        this.thai = category.isThai();
        this.winpage = category.isWinpage();
        this.multiByte = category.isMultiByte();
        this.decomposedCharacterUsed = category.isDecomposedCharacterUsed();
	this.generalRuleEnabled = category.isGeneralRuleEnabled();
        if(null == diacEntries)
        {
            diacEntries = new ArrayList<>();
        }
	diacEntries.clear();
	for (DiacEntry diacEntry : category.getDiacEntries())
	{
	    DiacEntryImpl diacEntryImpl = new DiacEntryImpl();
	    diacEntryImpl.update(diacEntry, this);
	    diacEntries.add(diacEntryImpl);
	}
	this.staffEnabled = category.isStaffEnabled();
    }

	/**
	 * Two instances with the same name are equal whatever their entries or id; getName() must be
	 * non-null for equals and hashCode.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (obj instanceof DiacCategoryImpl)
            return ((DiacCategoryImpl)obj).getName().equals(getName());
		return false;
	}

	@Override
	public int hashCode()
	{
		return getName().hashCode();
	}
}
