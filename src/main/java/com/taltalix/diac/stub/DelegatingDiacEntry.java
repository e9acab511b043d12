package com.taltalix.diac.stub;

import com.taltalix.diac.DiacEntry;

/**
 * Super class for testing support.  Can be used to stub or mock up a DiacEntry by delegating
 * its methods to a test class derived from this class.
 */
public class DelegatingDiacEntry
    implements DiacEntry
{
    /**
     * Wrapped entry; every method not overridden by a subclass forwards here. A null entry is
     * accepted and fails only on the first forwarded call.
     */
    private DiacEntry entry;

    public DelegatingDiacEntry(DiacEntry d) {entry=d;}

    public String getDiac() { return entry.getDiac(); }
    public boolean isDecomposed() { return entry.isDecomposed(); }
    public Character getLetter() { return entry.getLetter(); }
    public String getDescription() { return entry.getDescription(); }
    public String getMappedString() { return entry.getMappedString(); }
    public Boolean isPreferred() { return entry.isPreferred(); }
    public int getWidth() { return entry.getWidth(); }
    public int getDisplayOrder() { return entry.getDisplayOrder(); }
}
