/*
 * No constructor arguments or setters, so the fields keep their defaults: a null entry and status
 * 0, which is ACTION_SUCCEED.
 */
package com.taltalix.genrec;

public class ClientGenrecResultImpl implements GenrecResult {
	
    private GenrecEntry oldEntry;
    private int status;
    
    public GenrecEntry getOldEntry() {
        return oldEntry;
    }
    
    public int getStatus() {
        return status;
    }

}
