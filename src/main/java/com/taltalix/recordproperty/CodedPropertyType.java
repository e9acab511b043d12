/*
 * Enumerates the kinds of coded property, each tied to a lowercase name string. A map filled once
 * at class load turns that string back into its constant. toString adds the class name around the
 * string, so code that needs the bare stored name must call getName().
 */
package com.taltalix.recordproperty;

import java.util.HashMap;
import java.util.Map;

public enum CodedPropertyType
{
    ACQTYPE("acq_type"),
    CLAIMACTION("claim_action"),
    COUNTRY("country"),
    LANGUAGE("language"),
    MATERIAL("material"),
    PTYPE("ptype"),
    ITYPE("itype"),
    GTYPE("gtype"),
    AGENCY("agency"),
    FORM("form"),
    ORDERTYPE("order_type"),
    ORDERNOTE("order_note"),
    RECEIVINGACTION("receiving_action"),
    ACQLOCATION("acq_location"),
    ORDERSTATUS("order_status"),
    TEMPLOCATION("temp_location"),
    CODE1("code1"), 
    CODE2("code2"), 
    CODE3("code3"), 
    CODE4("code4"), 
    CCODE1("ccode1"), 
    CCODE2("ccode2"), 
    CCODE3("ccode3"), 
    PCODE1("pcode1"), 
    PCODE2("pcode2"), 
    PCODE3("pcode3"), 
    PCODE4("pcode4"), 
    BCODE3("bcode3"), 
    ICODE2("icode2"), 
    BIB_LEVEL("bib_level"), 
    MBLOCK("mblock"), 
    NOTIFICATION_MEDIUM("notification_medium"), 
    FIRM("firm"), 
    FIXFLD("fixfld"), 
    RECEIVING_LOCATION("receiving_location"), 
    BILLING_LOCATION("billing_location"), 
    ITEM_STATUS("item_status"),
    BCODE1("bcode1"), 
    BCODE2("bcode2"), 
    RLOCBLOC("rlocbloc"), 
    SCODE1("scode1"), 
    SCODE2("scode2"), 
    SCODE3("scode3"), 
    SCODE4("scode4");

    /**
     * Name-to-constant index used by findTypeByName. Each constant's name is distinct, so none
     * overwrites another when the map is filled.
     */
    private static final Map<String, CodedPropertyType> TYPE_MAP;
    
    static {
        // The static block runs after all constants exist, so the loop sees every entry from
        // ACQTYPE through SCODE4.
        TYPE_MAP = new HashMap<String, CodedPropertyType>();
        CodedPropertyType[] allTypes = CodedPropertyType.values();
        for (CodedPropertyType type : allTypes) {
            TYPE_MAP.put(type.getName(), type);
        }
    }

    private String m_sName;

    private CodedPropertyType(String in_sName) {
        m_sName = in_sName;
    }

    /**
     * Looks up the lowercase name, not the constant name. "acq_type" gives ACQTYPE, while
     * "ACQTYPE" or a null or unknown name gives null. By contrast, valueOf("acq_type") throws.
     */
    public static CodedPropertyType findTypeByName(String in_sName) {
        return TYPE_MAP.get(in_sName);
    }

    public String getName() {
        return m_sName;
    }

    /**
     * Produces, for example, com.taltalix.recordproperty.CodedPropertyType[acq_type], so neither
     * valueOf nor findTypeByName accepts this text; pass getName() instead.
     */
    public String toString() {
        StringBuffer sbResult = new StringBuffer();
        sbResult.append(getClass().getName());
        sbResult.append('[');
        sbResult.append(getName());
        sbResult.append(']');
        return sbResult.toString();
    }

}
