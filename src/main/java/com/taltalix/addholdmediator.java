package com.taltalix;

import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordOp;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *  This class mediates between the bibsummary panel for place hold,
 *	and the holdsitemsummary.
 *
 *  The client of addholdmediator is expected to set values and read values
 *
 *  Notices that this object uses a pattern that requires that it be "notified"
 *  ( this is a listener for "recordaction" )
 *  each time that the bib panel performs a recordaction.  This is what allows the
 *  object to set values on that panel.  The panel does not have a good way of
 *  knowing if an object wants to control it.
 *  In general all actions that this listener does on the bib panel should be done
 *  when the action is received.  Even actions that are done at the request of the
 *  client of this add hold mediator should wait to be coordinated on actions.
 */

public class addholdmediator implements recordlistener
{
	static private milstring				m_String = milstring.getInstance();

	/**
	 * PRIVATE VARIABLES
	 */
	private ILSPanel						bibPanel = null;		// The panel on which the user searches for the bib record.
	private Window							window = null;			// The window on which the bib panel rests.
	private WindowListener					windowListener = null;	// Listens for window closing events.
	private RecordID						m_PatronID = null;		// The patron the hold is placed for.

	private Hashtable						serverResponse = null;
	// The reponse from the server after sending our placehold/bookings request.

	private boolean							m_bIllMode = false;
	// true if we are operating in iii ill mode.
	// this mediator is used to search for iii ill patrons that are registered with
	// this library.  To us, they are just regular patrons.
	// This is a bit of a hack used to differentiate between normal circ transactions of
	// this type.

	protected ChangeListener				changeListener = null;
	protected transient ChangeEvent			changeEvent = null;

	public addholdmediator( ILSPanel argBibPanel,
							RecordID patronID,
							Window argWindow )
	{
		this( argBibPanel, patronID, argWindow, false );
	}

	/**
	 * CONSTRUCTOR
	 *  @param argBibPanel - this is the bib panel where we search for records
	 *  @param patronID - the patron the hold is placed for
	 *  @param argWindow - the window on which the bibpanel rests, and on
	 *		which we want to know of events concerning the user closing
	 *		the window.
	 *  @param bIllMode - true if operating in iii ill mode
	 */
	public addholdmediator(	ILSPanel argBibPanel,
							RecordID patronID,
							Window argWindow,
							boolean bIllMode )
	{
		// set it up with values from the caller
		bibPanel = argBibPanel;
		m_PatronID = patronID;
		// bibPanel must be assigned before this call, which configures the panel through the
		// field.
		configureBibPanel( patronID );

		window = argWindow;
		windowListener = createWindowListener();
		// The listener is removed again in cleanup, together with the window reference.
		window.addWindowListener( windowListener );

		m_bIllMode = bIllMode;
	}

    private WindowListener createWindowListener()
    {
        return new WindowAdapter()
		{
			public void windowClosing( WindowEvent e )
			{
				// The session ends only when the bib panel agrees to quit; the response is cleared
				// so closing the window reports no result.
				if ( bibPanel.quit() )
       				{
					serverResponse = null;
					cleanup();
				}
			}
		};
	}

	/**
	 *  Configure the bibPanel to search for items.
	 */
	private void configureBibPanel( RecordID recordID )
	{
		// set the default search.
		bibPanel.setAllowBrowse( true );
		bibPanel.startPanel();
		bibPanel.setDefaultSearch( "" );
		bibPanel.getILSModel().enableCanCreateBib( false );

		// set the displays
		bibPanel.setDisplayRecMode( 2 );
		bibPanel.getBrowse().setSuppressAuthority( true );

		// get and show the patron's holds
		bibPanel.getILSModel().setPrimaryLinkType( RecordType.HOLD );
		bibPanel.getILSModel().enableSelectMode( false );
		bibPanel.getILSModel().enableCanClose( false );
		bibPanel.getILSModel().enableAlwaysOfferClose( false );

		HoldItemSummary					h = ( HoldItemSummary )bibPanel.getHoldSummary();

		h.setPlaceHoldMode( true );
		h.setPlaceBookingMode( false );
		h.setPatron( recordID );
		// Registered here and removed in cleanup; hold summary events are routed to
		// processHoldSummaryAction.
		h.addRecordListener( this );

		// make the hold and booking tabs read only.
		milholdinfopanel						holdInfo;
		// The bib and item hold tabs are cast and used directly; the volume and bookings tabs are
		// null-checked and skipped when absent.
		holdInfo = ( milholdinfopanel )bibPanel.getTabPanel( tabpanel.HOLDS_BIB );
		holdInfo.setForceReadOnly( true );
		holdInfo = ( milholdinfopanel )bibPanel.getTabPanel( tabpanel.HOLDS_ITEM );
		holdInfo.setForceReadOnly( true );
		holdInfo = ( milholdinfopanel )bibPanel.getTabPanel( tabpanel.HOLDS_VOLUME );
		if ( holdInfo != null )
			holdInfo.setForceReadOnly( true );
		ItemBookingSummaryPanel			bookings;
		bookings = ( ItemBookingSummaryPanel )bibPanel.getTabPanel( tabpanel.BOOKINGS );
		if ( bookings != null )
			bookings.setForceReadOnly( true );

		// set the search string
		bibPanel.setSearchString( "" );
	}

	/**
	 *  Each time the find panel is invoked, the client should update the patron.
	 *
	 * @param recID - any record associated with the patron ( or would be associated with the record )
	 */
	public void setPatronID( RecordID recID )
	{
		m_PatronID = recID;
		// After cleanup bibPanel is null, so only the field changes.
		if ( bibPanel != null )
		{
			( ( HoldItemSummary )bibPanel.getHoldSummary() ).setPatron( recID );
		}
	}

	public Hashtable getServerResponse()
	{
		// The stored response is handed out only in ill mode; otherwise callers always get null.
		if ( m_bIllMode )
			return serverResponse;
		return null;
	}

	/**
	 *	Issue a command to the server to free up the bibs and items we
	 *  use in this session.
	 */
	private void freeRecordsOnServer()
	{
		milproto.Request				req = new milproto.Request( "clearholdsum" );

		// Requests release of the bib and item records ("b,i"), with keepnewrecs sent as true.
		req.put( "rectypes", "b,i" );
		req.put( "keepnewrecs", "true" );

		Map								response = new milproto( 1 ).sendGet( req );

		// The response is only printed; nothing here depends on it.
		System.out.println( "response was " + response );
	}

	// RECORD_ACTION AND SUPORT ******************************************************************************

	public void recordAction( recordevent e )
	{
		Object							source = e.getSource();

		// bibPanel is null after cleanup, so later events from that panel no longer match here.
		if ( source == bibPanel )
			processBibPanelRecordAction( e );
		else if ( source instanceof HoldItemSummary )
			processHoldSummaryAction( e );
	}

	/**
	 *  This is called when the record action comes from the
	 *	item search panel.
	 */
	private void processBibPanelRecordAction( recordevent e )
	{
		switch ( e.getID() )
		{
			case 0:		// a record was selected
			{
				// So we need to analyze the record returned.
				// If we can place a hold, then open the hold panel and change modes.
				// If we cannot, then tell the user why.

				RecordID						recID = e.getRecordID();

				// If this is the wrong type of record, complain and move on.
				if ( recID.getRecordType() == RecordType.ITEM
					 || recID.getRecordType() == RecordType.BIB )
				{}
				else
				{
					// Only item and bib records can take a hold; any other type warns and ends the
					// session.
					milmsgbox					dlg = new milmsgbox( "Warning" );

					dlg.addMessage( m_String.format( "Record type %0 is not valid for this search.",
													 recID.getRecordType().getIdentifier() ) );
					dlg.showDialog( bibPanel );
					cleanup();
					return;
				}
				WorkRec							rec = WorkRec.getRecord( this, recID, RecordOp.READ );
				RecordStatus					status = rec.load();

				if ( status.getType() == RecordStatus.OTHER_SCOPE )
				{
					// Out-of-scope records show the server's message without calling cleanup, so
					// the user can search again.
					milmsgbox					dlg = new milmsgbox( "Error" );

					dlg.addMessage( status.getMessage() );
					dlg.showDialog( bibPanel );
					return;
				}
				// If we cannot load the record, then it is an indication
				// that the record did not exist
				if ( status.isError() )
				{
					// Any other load error is reported as a missing record and ends the session.
					milmsgbox					dlg = new milmsgbox( "Warning" );

					dlg.addMessage( m_String.format( "Record %0 does not exist.",
													 recID.toString() ) );
					dlg.showDialog( bibPanel );
					cleanup();
					return;
				}
				// Only item and bib records reach this point, so this is true for item records.
				boolean							placeItemLevelHold = recID == null
																	 || recID.getRecordType() != RecordType.BIB;

				// If this is an item record, then we have to go get the hold record info, and place the item.
				if ( placeItemLevelHold )
				{
					// Place a hold on the bib ( we have to populate the queue first )
					RecordID					bibID = RecordUtils.getBibID( recID );
					WorkRec						brec = WorkRec.getRecord( this, bibID, RecordOp.READ );

					if ( brec != null )
					{
						// The queue is keyed on the selected item. result stays 1 when no patron
						// is set, so no hold is attempted and the response ends up null.
						milholdqueue					hq = milholdqueue.getInstance( recID );
						int								result = 1;

						if ( m_PatronID != null )
							result = hq.addHold( bibPanel, 1, m_PatronID, milcircstates.m_MaxHolds );
						if ( ( result != -1 )
							 && ( result != 1 ) )
							// We have a valid ( though, possibly still not successful ) return
							// from the add hold method.  We can pursue the returned container.
						{
							serverResponse = hq.getAddHoldHashValue();
						}
						else
							// server response to indicate that the request did not go through the way it
							// is supposed to.
							serverResponse = null;
					}
					// The item path always ends the session, even when the bib record could not be
					// fetched.
					cleanup();

				}
				else
					// If this is a bibrecord, and the bib has no items attached, then
					// the user is warned
				{
					// Check if the bib record has a link to an item or an order record.
					Runnable					holdMessage = null;

					// The bib path does not call cleanup, so the session stays open after this
					// check.
					if ( rec != null )
					{
						// If bib holds without items are not allowed, then check if we have no items.
						loginOptions				opt = optionscache.getInstance();

						// The warning appears only when the option forbids bib holds without items
						// and the bib links to neither an item nor an order.
						if ( !opt.getBooleanValue( OptionKey.ALLOW_BIB_HOLD_NO_ITEMS ) )
						{
							// If the record does not have an item link, but does have an order
							// link, then we assume it is ok.
							if ( LinkUtils.getLinkCount( rec, RecordType.ITEM ) == 0
								 && LinkUtils.getLinkCount( rec, RecordType.ORDER ) == 0 )
								holdMessage = new Runnable()
								{
									public void run()
									{
										milstring ms = milstring.getInstance();
										milmsgbox mb = new milmsgbox( "Warning" );
										mb.addMessage( ms.getString( "Record has no attached items or orders." ) );
										mb.showDialog( bibPanel );
									}
								};
						}
					}
					// Posted to the event queue so the dialog opens after this record action has
					// been handled.
					if ( holdMessage != null )
						SwingUtilities.invokeLater( holdMessage );
				}
				break;
			}
			case 4:		// close
			{
				// They are trying to get rid of us.
				serverResponse = null;
				// The response is cleared first so the change listener reads no result.
				cleanup();
				break;
			}
			// Application closing frees the server records but leaves listeners and references in
			// place.
			case 10:	// application closing
			{
				// Free the records on the server.
				freeRecordsOnServer();
				break;
			}

			default:
                break;
		}
	}

	/**
	 *  Handles the case when the source of the event is the holdsitemsummary
	 */
	private void processHoldSummaryAction( recordevent e )
	{
		switch ( e.getID() )
		{
			case 0:
			{
				// We want to clear the results before sending a close event.
				freeRecordsOnServer();
				// we want to look for data, and return it in our change...
				Object							o = e.getData();

				// The response is taken after the records are freed; event data that is not a
				// Hashtable yields null.
				if ( o instanceof Hashtable )
					serverResponse = ( Hashtable )o;
				else
					serverResponse = null;
				cleanup();

				break;
			}
			default:
                break;
		}
	}

	// CHANGE EVENTS *********************************************************************

	public void addChangeListener( ChangeListener l )
	{
		// Only one listener is held; adding a new one drops the previous one.
		if ( changeListener != null )
			removeChangeListener( changeListener );
		changeListener = l;
	}

	public void removeChangeListener( ChangeListener l )
	{
		// A listener other than the current one is ignored.
		if ( l == changeListener )
			changeListener = null;
	}

	protected void fireStateChanged()
	{
		if ( changeListener != null )
		{
			// The event is created on first use and reused for every later notification.
			if ( changeEvent == null )
				changeEvent = new ChangeEvent( this );
			changeListener.stateChanged( changeEvent );
		}
	}

	/**
	 *  Remove references to items that are created and set to null those objects whose
	 *	reference we no longer want to keep.
	 *
	 *  The change listener is an exception to this rule.
	 */
	private void cleanup()
	{
		// Runs while bibPanel is still set, so the hold summary's patron is cleared too.
		setPatronID( null );
		if ( bibPanel != null )
		{
			bibPanel.removeRecordListener( this );
			( ( HoldItemSummary )bibPanel.getHoldSummary() ).removeRecordListener( this );

			bibPanel = null;
		}
		if ( window != null )
		{
			window.removeWindowListener( windowListener );
			window = null;
		}

		// Fired last, after serverResponse is final and the listeners are detached. serverResponse
		// and changeListener survive cleanup so the listener can read the result; a second call
		// only fires another change event.
		fireStateChanged();
		System.gc();
	}
}
