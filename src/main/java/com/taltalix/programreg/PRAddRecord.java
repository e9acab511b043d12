package com.taltalix.programreg;

import com.taltalix.ILSModel;
import com.taltalix.NewRecord;
import com.taltalix.NewRecordModel;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordManager;
import com.taltalix.iiipanel;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.pwrec;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.UpdateHandler;
import com.taltalix.record.WorkRec;
import com.taltalix.recordevent;
import com.taltalix.recordlistener;

/**
 * Class to create new child records.
 */
public class PRAddRecord
{
    /**
     * Construct.
     * @param parentType The parent type.
     * @param childType The child type.
     */
    public PRAddRecord( final RecordType parentType,
                        final RecordType childType )
    {
        // Both types are fixed for the life of the object. canCreate compares the parent ID's type
        // to im_parentType with ==, so the same RecordType instance must be passed here.
        im_parentType = parentType;
        im_childType = childType;
    }
    
    /**
     * Get parent type.
     * @return The parent type.
     */
    private RecordType getParentType()
    {
        return( im_parentType );
    }
    
    /**
     * Get child type.
     * @return The child type.
     */
    private RecordType getChildType()
    {
        return( im_childType );
    }
    
    /**
     * Determine if the creation is allowed.
     * @param parentID The ID of the parent record.
     * @return true if creation is allowed.
     */
    public boolean canCreate( final RecordID parentID )
    {
        // All four conditions must hold. A null ID, a parent of another type, a record that
        // neither exists nor is new, or a user who may not create the child type each make this
        // false.
        return( parentID != null &&
                parentID.getRecordType() == getParentType() &&
                ( RecordUtils.recordExists( parentID ) ||
                  RecordUtils.isNewRecord( parentID ) ) &&
                pwrec.canCreateRectype( getChildType() ) );
    }
    
    /**
     * Start adding a new record.
     * @param model The ILS model that contains the parent record.
     * @param parent The parent dialog or panel.
     * @return The new record, or null if it was not created.
     */
    public WorkRec createRecord( final ILSModel model,
                                 final iiipanel parent )
    {
        return( createRecord( model.getParentRecord(),
                model.createNewRecordModel( getChildType() ),
                parent ) );
    }

    /**
     * Start adding a new record.
     * @param parentRec The parent record we are adding to.
     * @param newModel The new record model tat specifies what we are adding
     * to the parent record.
     * @param parent The parent dialog or panel.
     * @return The new record, or null if it was not created.
     */
    public WorkRec createRecord( final WorkRec parentRec,
                                 final NewRecordModel newModel,
                                 final iiipanel parent )
    {
        // A null parentRec gives a null ID, which canCreate rejects, so the method returns null
        // before opening anything.
        final RecordID parentID =
            ( parentRec != null ? parentRec.getRecordID() : null );
        if( !canCreate( parentID ) )
        {
            return( null );
        }
        final String dlgTitle =
            milstring.getInstance().format( "Add New %0",
                new Object[]{ getChildType().getTitleDisplay() } );
        // open the parent for reading, or for writing if it has to be
        // updated with the link.
        final WorkRec parentParec =
            ( RecordUtils.isChildInChildLink( getChildType() ) ?
                  ( WorkRec )RecordManager.Utils.openRead( this,
                        parentID ) :
                  ( WorkRec )RecordManager.Utils.openWrite( this,
                        parentID ) );
        // Only a parent opened for writing is loaded and lock-checked. In the child-in-child case
        // the parent is never written, so no lock is needed.
        if( !RecordUtils.isChildInChildLink( getChildType() ) )
        {
            parentParec.load();
            if( !parentParec.isLocked() )
            {
                final milmsgbox dlg = new milmsgbox( dlgTitle );
                dlg.addMessage( milstring.getInstance().getString(
                                  "Couldn't lock parent record." ) );
                dlg.showDialog( parent );
                // Close the parent before the early return so it is not left open or locked.
                parentParec.close();
                return( null );
            }
        }
        final NewRecord nr = NewRecord.create( newModel, parent );
        final Handler handler = new Handler( parentParec, parent );
        // The listener is registered before createRecord so it receives the events fired while the
        // record is being created.
        nr.addRecordListener( handler );
        nr.setAllowEdit( true );
        nr.createRecord( dlgTitle );
        // The parent stays open until createRecord returns, because the handler links the new
        // record into it and may update it.
        parentParec.close();
        // This is null unless the handler saw a save succeed.
        return( handler.getNewRecord() );
    }

    //==================================
    // member variables
    private RecordType im_parentType;
    private RecordType im_childType;
    
    /**
     * Handler listens for events from NewRecord to guide our processing of
     * the new record.
     */
    private static class Handler
        implements recordlistener
    {
        /**
         * Construct.
         * @param parentRec The parent record for linking the new record.
         * @param parent Parent dlg or panel for displaying mesage boxes.
         */
        private Handler( final WorkRec parentRec,
                         final iiipanel parent )
        {
            im_parentRec = parentRec;
            im_parent = parent;
            System.out.println( "parentRec = " +
                                parentRec.getRecordNumber() );
        }

        /**
         * Get the new record.
         * @return The new record, if create was successful (or null).
         */
        private WorkRec getNewRecord()
        {
            return( im_newRecord );
        }
        
        //======================================
        // implement recordlistener
        /**
         * Actions on record events.
         * @param e the record event.
         */
        public void recordAction( final recordevent e )
        {
            // Only a CREATE event triggers a save. Every other event is ignored.
            if( e.getID() == recordevent.CREATE )
            {
                // get the new record.
                final WorkRec newRec = e.getRecord();
                // get the handler for the new record.
                final Object data = e.getData();
                // A nested WIZARD_COMPLETE event carries nothing to save, so no record is stored and no
                // message is shown.
                if( e.getData() instanceof recordevent && 
                    ( ( recordevent )data ).getID() == recordevent.WIZARD_COMPLETE )
                { // nothing to save for this event.
                }
                else if( !( data instanceof UpdateHandler ) )
                {
                    // The new record is not saved, so getNewRecord stays null.
                    final milstring ms = milstring.getInstance();
                    final milmsgbox dlg = new milmsgbox( "Error" );
                    dlg.addMessage( ms.getString( 
                                            "Cannot create new record:" ) );
                    dlg.addMessage( ms.getString( 
                                        "No update handler was specified!" ) );
                    dlg.showDialog( im_parent );
                }
                else
                {
                    final UpdateHandler handler = ( UpdateHandler )data;
                    saveNewRecord( newRec, handler );
                }
            }
        }
        
        /**
         * Save the new record.
         * @param newRec The new record.
         * @param handler The update handler.
         */
        private void saveNewRecord( final WorkRec newRec,
                                    final UpdateHandler handler )
        {
            // link the new record into the parent.
            LinkUtils.linkRecords( im_parentRec, newRec );
            // update the parent, linking the new record into it.
            if( RecordUtils.isChildInChildLink( newRec.getRecordType() ) ||
                RecordUtils.updateRecord( im_parentRec, handler ) )
            {
                // now, attempt to save the new record.
                if( RecordUtils.updateRecord( newRec, handler ) )
                {
                    // new record was saved.
                    im_newRecord = newRec;
                }
                else
                {
                    // the new record was not saved, so fix up the parent
                    // if necessary.
                    LinkUtils.removeLink( im_parentRec, newRec );
                    // Re-save the parent only when it was saved with the link above. In the
                    // child-in-child case the parent was never written, so removing the link in
                    // memory is enough.
                    if( !RecordUtils.isChildInChildLink( 
                                                newRec.getRecordType() ) )
                    {
                        RecordUtils.updateRecord( im_parentRec, handler );
                    }
                }
            }
            else
            {
                // the parent wasn't saved, so remove the link.
                LinkUtils.unlinkRecords( im_parentRec, newRec );
            }
        }

        //====================================
        // member variables
        private WorkRec im_parentRec; //record to add subrecord to.
        /**
         * This is set only after both the parent and the new record were saved.
         */
        private WorkRec im_newRecord; //The new record.  Null if not created.
        private iiipanel im_parent; //The parent dialog, for showing the
                                    //result.
    }
}
