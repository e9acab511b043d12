package com.taltalix.record2.dao;

import com.taltalix.record2.ItemRecord;
import com.taltalix.record2.PatronRecord;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordPropertyId;
import com.taltalix.record2.TagSet;

import java.util.Map;

/**
 * Holds the virtual patron properties of a patron, together with the expected item
 * and the tagset of optional data.
 */
public class VirtualPatronInfoHolder {
    /**
     * The patron key and tagset are fixed at construction. The expected item key stays null until
     * setExpectedItemKey is called.
     */
    private final RecordKey patronId;
    private RecordKey expectedItemId;
    private final TagSet tagset; // which optional data to send to the client?
    private final VirtualPatronInfoImpl vpInfo;
    
    public VirtualPatronInfoHolder(PatronRecord patron, TagSet tagSet) {
        patronId = patron.getRecord2Key();
        vpInfo = new VirtualPatronInfoImpl();
        tagset = tagSet;
    }
    
    public RecordKey getPatronKey() {
        return patronId;
    }
    
    public RecordKey getExpectedItemKey() {
        return expectedItemId;
    }
    
    public void setExpectedItemKey(RecordKey itemKey) {
        expectedItemId = itemKey;
    }
    
    public TagSet getTagset() {
        return tagset;
    }
    
    public VirtualPatronInfoImpl getVpInfo() {
        return vpInfo;
    }
    
    static boolean isMatchingItem(PatronRecord patron, ItemRecord item) {
        if (patron == null) {
            return false;
        }
        // The cast requires a PatronRecordImpl; any other PatronRecord implementation throws
        // ClassCastException.
        VirtualPatronInfoHolder vpInfoHolder = ((PatronRecordImpl) patron).getVpInfoHolder();
        if (vpInfoHolder == null || !patron.getRecordId().isVirtual()) {
            return false;
        }
        // For a virtual patron that has a holder, the expected item key must already be set, and
        // item must be non-null, because both are dereferenced.
        RecordKey expectedItemId = vpInfoHolder.getExpectedItemKey();
        RecordKey actualItemId = item.getRecord2Key();
        return (expectedItemId.equals(actualItemId));
    }
    
    /**
     * copy the virtual patron properties (and the attributes selected by the tagset) from src patron to dest
     *
     * @param srcPatron Real patron record
     * @param dest Virtual patron info
     */
    static void copyVirtualPatronInfo(PatronRecord srcPatron, VirtualPatronInfoImpl dest) {

        // The source patron must be a PatronRecordImpl that has a holder, or this throws.
        VirtualPatronInfoHolder vpInfoHolder = ((PatronRecordImpl) srcPatron).getVpInfoHolder();
        VirtualPatronInfoImpl src = vpInfoHolder.vpInfo;
        
        for(Map.Entry<RecordPropertyId, Object> entry : src.getProperties().entrySet()) {
            RecordPropertyId key = entry.getKey();
            Object val = entry.getValue();
            // Going through setProperty re-checks each id against TARGET_FIXNUMS and re-validates
            // the central code against ILLCENTRAL.
            dest.setProperty(key, val);
        }
        
        // retain remote patron key if tagset 4 is included
        TagSet tagSet = vpInfoHolder.getTagset();
        // If the tag is absent, dest keeps whatever remote key it already had; it is not cleared.
        if (tagSet.contains('4')) {
            dest.setRemotePatronRecordKey(src.getRemotePatronRecordKey());
        }
        
        // retain ILS transaction number if tagset 5 included
        if (tagSet.contains('5')) {
            dest.setTransactionNum(src.getTransactionNum());
        }

    }
}
