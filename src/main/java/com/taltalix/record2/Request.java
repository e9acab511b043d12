package com.taltalix.record2;

/**
 * This interface characterizes a record that stores information about
 * requests.
 */
public interface Request extends PatronItemLink {


    /**
     * Boxed Short, so callers must allow for null.
     */
    public Short getPtype();

    public VirtualPatronInfo getVirtualPatronInfo();

    public VirtualItemInfo getVirtualItemInfo();

}
