package com.taltalix.record2.dao;

import com.taltalix.record2.ItemRecord;
import com.taltalix.record2.PatronRecord;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.Request;
import com.taltalix.record2.VirtualItemInfo;

/**
 * Link from a patron (parent) to an item (child) that also carries virtual patron info copied from
 * the patron.
 */
public class RequestImpl extends RecordLinkImpl<PatronRecord, ItemRecord> implements Request {

    private Long id;
    private VirtualPatronInfoImpl vpInfo = new VirtualPatronInfoImpl();

    @SuppressWarnings( "unused" )
    private long patron_record_id;

    RequestImpl(){
    }

    /**
     * Both positions are passed as null, so update here only copies virtual info when patron and
     * item match.
     */
    public RequestImpl(PatronRecord parent, ItemRecord child) {
        super(parent, child, null, null);
        update(parent, child, null, null);
    }

    @Override
    public Short getPtype() {
        return getVirtualPatronInfo().getPtype();
    }

    public void setPtype(Short ptype){
        getVirtualPatronInfo().setPtype(ptype);
    }

    /**
     * Always 0, whatever setPositionInChild stored.
     */
    @Override
    public int getPositionInChild() {
        return 0;
    }

    /**
     * Checks to see if the other is an instance of the Request interface
     * and further compares by parent and child instances.
     * Therefore, any instance of the Request interface with the same parent and child will be equal to this one.
     */
    @Override
	public boolean equals( Object o ){
    	if( o == this ) return true;
    	if ( !(o instanceof Request) ) return false;
    	Request other = (Request)o;
    	return this.getParent().equals( other.getParent() ) && this.getChild().equals( other.getChild() );
    }

    /**
     * Uses only the child's record number. Requests that are equal by parent and child therefore
     * hash alike.
     */
    @Override
    public int hashCode() {
        return getChild().getRecordNumber();
    }

    @Override
    public void setPositionInParent( Integer pos ){
        super.setPositionInParent( pos );
    }

    @Override
    public void setPositionInChild( Integer pos ){
        super.setPositionInChild( pos );
    }

    public Integer getItemsDisplayOrder() {
        return childsPosition;
    }

    @Override
    public VirtualPatronInfoImpl getVirtualPatronInfo() {
        // Recreated when null, so callers never receive null.
        if ( vpInfo == null ) {
            vpInfo = new VirtualPatronInfoImpl();
        }
        return vpInfo;
    }

    @Override
    public VirtualItemInfo getVirtualItemInfo() {
        // Non-null only for a virtual item with a central location code. Reading vpInfo directly
        // works because isMiniFourField has already passed through getVirtualPatronInfo on that
        // path.
        return isMiniFourField() ? vpInfo : null;
    }

    /**
     * Updates this object with information from the patron and item record. Special emphasis on virtual fields.
     *
     * @param patron the patron record
     * @param item the item record
     * @param patronsPos what display order this link had for the patron record
     * @param itemsPos what display order this link had for the item record
     */
    void update(PatronRecord patron, ItemRecord item, Integer patronsPos, Integer itemsPos) {
        // Positions cross over here: itemsPos becomes the position in parent and patronsPos the
        // position in child. A null argument leaves that position unchanged.
        if (VirtualPatronInfoHolder.isMatchingItem(patron, item)) {
            VirtualPatronInfoHolder.copyVirtualPatronInfo(patron, getVirtualPatronInfo());
        }
        if ( itemsPos != null )
            setPositionInParent( itemsPos );
        if ( patronsPos != null )
            setPositionInChild( patronsPos );
    }

    /**
     * Same matching check as update, but against the current child, and positions are left alone.
     */
    void updateVirtualInfo(PatronRecord patron) {
        if (VirtualPatronInfoHolder.isMatchingItem(patron, getChild())) {
            VirtualPatronInfoHolder.copyVirtualPatronInfo(patron, getVirtualPatronInfo());
        }
    }

    @Override
	public Long getId(){
    	return id;
    }

    @Override
	public String getLinkType() {
        return "request";
    }

    private boolean isMiniFourField() {
        // Requires a non-null child. The item's database id is tested as a virtual hash.
        long itemDbId = getChild().getId();
        boolean isVirtualItem = RecordKey.isVirtualHash(itemDbId);
        return isVirtualItem && getVirtualPatronInfo().getCentralLocationCode() != null;
    }
}
