package com.taltalix.record2;

/**
 * Key for Request interface
 *
 * @see Request
 */
public interface RequestKey extends PatronItemLinkKey {

    /**
     * Same boxed Short as Request.getPtype, so callers must allow for null.
     */
    public Short getPtype();

    public VirtualItemInfo getVirtualItemInfo();

}
