package com.taltalix.record2;

import java.util.Map;

/** interface for the front-end class labels for VarFieldTypes */
public interface MarcLabelType {

    

    /**
     * Record type the label applies to. Together with getVarFieldTypeCode it picks the var field
     * being named.
     */
    public RecordType getRecordType();

    

    /** var field type code */
    public String getVarFieldTypeCode();

    

    /** pattern that can match several marc tags */
    public String getMarcTagPattern();

    

    /** value to support of ordering in display options */
    public int getDisplayOrder();

    

    /** names */
    public Map<String,String> getNames( );

    

}
