/*
 * Wraps a FieldSpecList that describes sort fields and turns it into the server string through
 * convertBoolSortToServer. The list can be null, because the list and string constructors leave it
 * unset on null or empty input, while the no-argument constructor starts with an empty list.
 */
package com.taltalix.bool;

import com.taltalix.FieldSpecList;
import com.taltalix.record.RecordType;

import java.util.List;

public class boolsort
{
    private FieldSpecList m_FieldSpec;

    public boolsort()
    {
        m_FieldSpec = new FieldSpecList();
    }

    public boolsort(FieldSpecList sort)
    {
        if (sort == null){ return; }

        m_FieldSpec = sort;
    }

    public boolsort(String sort)
    {
        if (sort == null || sort.equals("")) {return;}

        m_FieldSpec = new FieldSpecList(sort);
    }

    public static boolsort newInstance(boolsort sort)
    {
        // The new instance holds the same FieldSpecList object rather than a copy, and clone does
        // the same.
        return new boolsort(sort.getFieldSpec());
    }

    public FieldSpecList getFieldSpec()
    {
        return m_FieldSpec;
    }


    /**
     * Returns null for a non-letter and for a letter RecordType doesn't know; the unknown case is
     * also printed to standard error.
     */
    private RecordType getRecordType(char c)
    {
        if (!Character.isLetter(c)) {return null;}

        RecordType rectype = null;
        try {
            rectype = RecordType.getRecordType(String.valueOf(c));
        }catch(RecordType.UnknownRecordType e) {
            System.err.println("boolsort couldn't find record type: " + e);
            rectype = null;
         }
        return rectype;
    }

    public Object clone()
    {
        boolsort clonesort = new boolsort();
        clonesort.m_FieldSpec = getFieldSpec();

        return clonesort;
    }

    public static boolsort buildSort(List lines)
    {
        boolsort sort = new boolsort();
       
        return sort;
    }

    public static String convertBoolSortToServer(boolsort sort)
    {
		if(sort == null || sort.getFieldSpec() == null) {
		   System.err.println("converting sort: sort is null");
		   return null;
		} 
        
        return sort.getFieldSpec().getMilprotoString(); 
    }

}
