package com.taltalix.oai;

import java.util.HashMap;
import java.util.Map;

/**
 * A description of how this OAI repository handles record deletions.
 */
public enum DeletedRecordSupport {

    /**
     * This repository does not maintain status information about deleted records.
     */
    NONE("no"),
    
    /**
     * The OAI value "persistent".
     */
    PERSISTENT("persistent"),
    
    /**
     * The OAI value "transient".
     */
    TRANSIENT("transient"),
    
    /**
     * The deletion policy is unknown for this repository
     */
    UNKNOWN("");
    
    /**
     * UNKNOWN is stored under the empty string, so an empty deletedRecord value resolves to
     * UNKNOWN like any other unmatched value.
     */
    private static final Map<String,DeletedRecordSupport> BY_OAI_FORMAT = new HashMap<String,DeletedRecordSupport>();
    
    static {
        for (DeletedRecordSupport val : DeletedRecordSupport.values()) {
            BY_OAI_FORMAT.put(val.getOaiFormat(), val);
        }
    }
    
    private String oaiFormat;
    
    private DeletedRecordSupport(String oaiFormat) {
        this.oaiFormat = oaiFormat;
    }
    
    /**
     * Gets the enumeration value for the raw value in the OAI XML response
     * @param oaiFormat the native OAI value
     * @return the delete policy in the OAI XML response
     */
    public static DeletedRecordSupport getByOaiFormat(String oaiFormat) {
        DeletedRecordSupport val = null;
        if (oaiFormat != null) {
            val = BY_OAI_FORMAT.get(oaiFormat);
        }

        // Never returns null: a missing or unrecognised value becomes UNKNOWN.
        return (val != null ? val : UNKNOWN);
    }
    
    public String getOaiFormat() {
        return oaiFormat;
    }

}
