/*
 * Drives a ShowRecord dialog for creating an item on the fly and reports the outcome to a
 * milcircmainpanel. The constructor limits the dialog to bib and item records, enables automatic
 * creation of new records, turns off editing and viewing, and registers this mediator as the
 * dialog's record listener. On QUIT, recordAction aborts the item on the fly. On a create, use or
 * save-new event it saves the bib if it has changed and then submits the new item's ID to the
 * panel. prepareForGc drops the panel reference and detaches the listener.
 */
package com.taltalix;

import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;

/**
 * A mediator for Item-On-The-Fly
 * @see milcircmainpanel
 */
public class itemonflymediator implements recordlistener
{
  private milcircmainpanel m_MilcircPanel = null;
  private ShowRecord m_ShowRecord = null;
  private static milstring m_String = milstring.getInstance();

  public itemonflymediator( milcircmainpanel app, String barcode, ShowRecord showRecord )
  {
    m_MilcircPanel = app;
    m_ShowRecord = showRecord;
    m_ShowRecord.setAllowBrowse( true );
    m_ShowRecord.enableOnFly( true );
    m_ShowRecord.enableBibItemMode( true );
    m_ShowRecord.enableAutoCreateNewrecs( true );
    m_ShowRecord.enableOfferMultiItems( false );
    m_ShowRecord.setSearchString( "" );
    m_ShowRecord.setDefaultSearch( "" );
    m_ShowRecord.setPrimaryLinkType( RecordType.ITEM );
    m_ShowRecord.setRectypes
    (new RecordType[] { RecordType.BIB, RecordType.ITEM });
    m_ShowRecord.addRecordListener( this );
    m_ShowRecord.setBarcode( barcode );

    m_ShowRecord.enableCanCreateAuthority( false);
    // Order, check-in, course and volume records cannot be created from this dialog, and only item
    // records can be selected.
    m_ShowRecord. getILSModel(). setAllowCreateRectype
    (new RecordType[] { RecordType.ORDER, RecordType.CHECKIN, RecordType.COURSE, RecordType.VOLUME }, false );
    m_ShowRecord. getILSModel(). setAllowSelectRectype( RecordType.ITEM );

    m_ShowRecord.setAutoFire( false );
    m_ShowRecord.getILSModel().enableAllowEdit( false );
    m_ShowRecord.getILSModel().enableAllowView( false );
  }

  public void prepareForGc()
  {
    m_MilcircPanel = null;

    if (m_ShowRecord != null)
    {
      m_ShowRecord.removeRecordListener( this );
    }

    System.gc();
  }

  private void displayBibUpdateErrorDialog( WorkRec brec )
  {
    milmsgbox msgbox = new milmsgbox( "WARNING" );
    msgbox.addMessage( m_String.getString( "Warning: Server error" ) );
    msgbox.addMessage( m_String.format( "Unable to update %0 record", brec.getRecordType().getDisplay() ) );
    msgbox.showDialog( m_MilcircPanel );
  }

  @Override
  public void recordAction( recordevent e )
  {
    Object source = e.getSource();

    if (source == m_ShowRecord)
    {
      switch (e.getID())
      {
      case recordevent.QUIT:
        m_MilcircPanel.doAbortItemOnFly();
        break;
      // these events save the bib and submit the new item
      case recordevent.CREATE:
      case recordevent.USE:
      case recordevent.SAVE_NEW_RECORD:
        WorkRec irec = e.getRecord();
        WorkRec brec = (WorkRec) e.getData();
        // The bib normally arrives as the event's data; when the data is null, the model's parent
        // record is used instead.
        if (brec == null)
          brec = m_ShowRecord.getILSModel().getParentRecord();
      
        // The listener is detached while closeDialog runs and reattached afterwards, so record
        // events raised on this thread while the dialog closes are not handled here.
        m_ShowRecord.removeRecordListener( this );

        // keep both records open while the dialog closes
        m_ShowRecord.getILSModel().dontCloseRecord( brec );
        m_ShowRecord.getILSModel().dontCloseRecord( irec );

        m_ShowRecord.closeDialog();
        m_ShowRecord.addRecordListener( this );

        if (brec.hasBeenChanged())
        {
          // If the bib update fails, both records are closed and the item submit is skipped.
          if (!RecordUtils.updateRecord( brec, WorkRec.BusyState.LEAVEBUSY, m_MilcircPanel ))
          {
            displayBibUpdateErrorDialog( brec );
            brec.close();
            irec.close();
            return;
          }
        }

        // The item is submitted only after the bib has been saved or found unchanged. Both records
        // are closed afterwards on every path, because the dontCloseRecord calls above left
        // closing them to this method.
        m_MilcircPanel.doSubmitItemOnFly( irec.getRecordID() );
        brec.close();
        irec.close();
        break;
      default: break; 
      }
    }
  }

}
