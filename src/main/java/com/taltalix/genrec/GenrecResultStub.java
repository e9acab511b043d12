/*
 * Holds a status and an old entry. It implements the raw GenrecResult, so getOldEntry returns the
 * plain GenrecEntry type rather than T.
 */
package com.taltalix.genrec;

public class GenrecResultStub<T extends GenrecEntry> implements GenrecResult
{
    T oldEntry;
    int status;

    public GenrecResultStub(int status, T oldEntry) {
        this.status = status;
        this.oldEntry = oldEntry;
    }

    public GenrecEntry getOldEntry() {
        return oldEntry;
    }

    public int getStatus() {
        return status;
    }
}
