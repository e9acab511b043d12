/*
 * Runs a request for an item from the ASRS on behalf of a patron and reports the outcome as one of
 * the ACTION constants. When no patron is given, requestItem opens a patron browse dialog and
 * registers this object as its record listener. recordAction then handles the chosen patron by
 * calling requestItem again, and that nested call takes the patron branch. There setPickupLocation
 * asks for a pickup location and doRequestItem sends the request. The singleton keeps the browse
 * dialog, browse panel and location editor across requests, while getInstance resets per-request
 * fields through clean.
 */
package com.taltalix.asrs;

import com.taltalix.AppContext;
import com.taltalix.LocationEditor;
import com.taltalix.computil;
import com.taltalix.core.DefaultPopModel;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiidialog;
import com.taltalix.iiipanel;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.patronbrowsepanel;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.recordevent;
import com.taltalix.recordlistener;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class AsrsRequestQueue
                    implements recordlistener
{
	public static milstring m_String = milstring.getInstance();	
    // the requestItem() method thats initiates the entire processing 
    // logic will return one of the ASRS_ACTION constants to indicate its
    // success or failure.
    //----------------------------------------------------------------------------------
    public static final int ACTION_UNKNOWN = -1;
    public static final int ACTION_DONE    =  0;
    public static final int ACTION_CANCEL  =  1;
    public static final int ACTION_FAILED  =  2;

    private RecordID         m_RequestRecID;			// Item RecID
    private iiidialog        m_PatronBrowseDlg = null;	// Patron browse dialog
    private iiipanel         parent;
    private iiipanel         app = AppContext.getAppContext().getMainPanel();
    /**
     * Set only when the user confirms the pickup dialog with OK, and cleared again by clean.
     */
    private String           m_sPickup;
	private String           m_sErrMsg;
    private patronbrowsepanel m_pBrowsePanel = null;
    /**
     * Written by recordAction while the browse dialog is showing, then read by the outer
     * requestItem call once show returns.
     */
    private int              m_nRequestItemResult = ACTION_UNKNOWN;
	/**
	 * Built lazily on first use and then reused. If loading the pickup locations fails it stays
	 * null, so the next request tries again.
	 */
	private LocationEditor m_LocationEditor;

    private static AsrsRequestQueue m_Instance = null;
    
    private AsrsRequestQueue()
    {
    }
    
    /**
     * Every call runs clean, so each caller gets the same object with parent, pickup and error
     * message reset.
     */
    public static AsrsRequestQueue getInstance()
    {
		// must do this since we are a singleton instance
        if( m_Instance == null )
            m_Instance = new AsrsRequestQueue(); 
        m_Instance.clean();
        
        return m_Instance;
    }

    private void clean()
    {
		parent = null;
		app = AppContext.getAppContext().getMainPanel();
		m_sPickup = null;
		m_sErrMsg = null;
    }
    
    public void setRecordID( RecordID recID )
    {
        m_RequestRecID = recID;
    }
    
	/**
	 * Needs m_RequestRecID and m_sPickup to be set first. Record numbers are sent as decimal
	 * strings, and any status other than "ok" shows a warning and yields false.
	 */
	public boolean doRequestItem( RecordID patronID )
	{
		boolean bSuccess = true;
		
		Hashtable ht = milasrsprotocol.requestItemFromASRS( m_sPickup, m_RequestRecID.getRecordNumber()+"", patronID.getRecordNumber()+"" );
		String status = (String)ht.get( "status" );
		if( !"ok".equals( status ) )
		{
			String msg = (String)ht.get( "message" );
			milmsgbox mb = new milmsgbox( milmsgbox.WARNING_DIALOG );
			if ( msg == null )
				msg  = "The ASRS protocol failed for some reason.";
			
			mb.addMessage( msg );
			showMessage( mb );
			bSuccess = false;
		}
		
		return bSuccess;
	}
	
	public int requestItem( iiipanel parent, RecordID patronID, RecordID itemID )
	{
		// The parent is compared by reference. Because clean sets parent to null, the first call
		// after getInstance with a non-null parent counts as new, so the old dialog is disposed
		// and a new one is built.
		boolean bNewParent = parent != this.parent;     
    
        this.parent = parent;
        setRecordID( itemID );

        if( patronID == null )
        {
			if ( (m_PatronBrowseDlg == null) || bNewParent )
            {	
				if ( m_PatronBrowseDlg != null )
					m_PatronBrowseDlg.dispose();
				m_PatronBrowseDlg = new iiidialog( parent.getTopLevelFrame(), m_String.getString( "Search For Patron" ), true );
				// The existing browse panel is moved into the new dialog rather than recreated.
				if (m_pBrowsePanel!=null)  
					m_pBrowsePanel.setParent(m_PatronBrowseDlg);
            }
            else	
				m_PatronBrowseDlg.setTitle( m_String.getString( "Search For Patron" ) );

			if (m_pBrowsePanel==null)
				m_pBrowsePanel = new patronbrowsepanel( m_PatronBrowseDlg, RecordType.PATRON, "" );
				
            // The listener is added here and removed after the dialog closes, so repeated requests
            // do not stack listeners on the shared panel.
            m_pBrowsePanel.addRecordListener(this);
            m_pBrowsePanel.startPanel();        
            m_pBrowsePanel.unbusyCursor();
            m_PatronBrowseDlg.setIiipanel ( m_pBrowsePanel );
            iiiactionmanager actionMgr = iiiactionmanager.getManager(m_pBrowsePanel);
            m_pBrowsePanel.setupActions(actionMgr);
            m_PatronBrowseDlg.addWindowListener( m_pBrowsePanel );
            m_PatronBrowseDlg.setSize(750, 550);
            m_pBrowsePanel.requestFocus();
            // Reset before showing the dialog, so a dialog closed without any record event returns
            // ACTION_UNKNOWN.
            m_nRequestItemResult = ACTION_UNKNOWN;
            
            // we will commandeer control until the user completes the 
            // browse by initiating this call to show the dialog.
			//----------------------------------------------------------------
            m_PatronBrowseDlg.show();                    
            
            // this code gets executed when the dialog closes
            //------------------------------------------------------------------------
            m_pBrowsePanel.removeActions(actionMgr);
            m_pBrowsePanel.removeRecordListener(this);
            m_PatronBrowseDlg.removeWindowListener( m_pBrowsePanel );	            
            
            // For example, if a patron is chosen and the server accepts the request, recordAction
            // stores ACTION_DONE here. If the browse is cancelled, it stores ACTION_CANCEL.
            return m_nRequestItemResult;
        }
        else
        {
			// If the locations fail to load or the user cancels the pickup dialog, the result is
			// ACTION_CANCEL. Only a request the server rejects gives ACTION_FAILED.
			if (setPickupLocation())
			{
				if (doRequestItem( patronID ))
					return ACTION_DONE;
				else
					return ACTION_FAILED;
			}
			else
			{
				return ACTION_CANCEL;
			}
        }
	}

	private void initLocationEditor()
	{
		DefaultPopModel Model = new DefaultPopModel();
		Hashtable hashtable = milasrsprotocol.getASRSPickupLocations();
		
		String status = (String)hashtable.get( "status" );
		
		Vector LocationVector = new Vector();
		Vector LongnameVector = new Vector();
		if (status != null && status.equals( "ok" ) )
		{
			LocationVector = (Vector)hashtable.get( "locations" );
			LongnameVector = (Vector)hashtable.get( "longname" );
		}
		else
		{
			// getASRSPickupLocations returns an empty table on a non-ok status, so the message
			// here is null and the default text is used.
			m_sErrMsg = (String)hashtable.get( "message" );
			if ( m_sErrMsg == null )
				m_sErrMsg = "The ASRS protocol failed for some reason.";
			return;
		}

		// Codes and long names are paired by index. On a non-ok status no editor is built.
		for (int i = 0; i < LocationVector.size(); i++)
		{
			// LongnameVector must hold at least as many entries as LocationVector.
			Model.add( 
				new DefaultPopModel.Entry( 
				LocationVector.elementAt( i ), LongnameVector.elementAt( i ) ) );			
		}
		
		m_LocationEditor = new LocationEditor( Model );
		// Preselects the first code when any exist. An empty list still produces an editor, just
		// with no entries.
		if (LocationVector.size() > 0)
			m_LocationEditor.setLocationCode( (String)LocationVector.elementAt(0) );
		m_LocationEditor.startPanel(); 
	}
    
	private boolean setPickupLocation()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());

		JLabel pickupLabel = computil.getJLabel("Pickup Location:");
		// Returns true only when the first option button, OK, is chosen, after which the chosen
		// code is stored in m_sPickup.
		if(m_LocationEditor == null)
			initLocationEditor();
		if(m_LocationEditor == null)
		{
			milmsgbox err = new milmsgbox( milmsgbox.WARNING_DIALOG );
			err.addMessage( m_sErrMsg );
			showMessage( err );
			return false;
		}
		panel.add(pickupLabel, BorderLayout.WEST);
		panel.add(m_LocationEditor, BorderLayout.CENTER);
		milmsgbox mb = new milmsgbox("ASRS Request", milmsgbox.PLAIN_DIALOG);
		mb.addObjElement(panel);
		mb.addOptButton("&OK");
		mb.addOptButton("&Cancel");
		Frame f;
		if (parent != null)
			f = parent.getTopLevelFrame();
		else
		{
			// A temporary owner frame is used when no parent panel is set, and it is disposed once
			// the dialog returns.
			f = new Frame();
		}
		Integer result = (Integer)mb.showDialog(f);
		if (parent == null)
			f.dispose();
		// A result of 0 is taken as OK, the first option button added.
		if(result.intValue() == 0)
		{
			m_sPickup = m_LocationEditor.getLocationCode();
			return true;
		}
		return false;
	}
                                   		                        
	/**
	 * Hiding the browse dialog first lets the blocked show call in requestItem return. The result
	 * stored here is what that call then returns.
	 */
	public void recordAction( recordevent e )
	{
        m_PatronBrowseDlg.setVisible(false);
        switch( e.getID() )
        {
            // a patron record was chosen
            case 0:
				 // The chosen patron is non-null, so this nested call goes straight to the
				 // pickup-location and request steps.
				 m_nRequestItemResult = requestItem(parent, e.getRecordID(), m_RequestRecID );
				 break;

            // the browse was cancelled
            case 4:
            {
				// we will not display a message here.
				//------------------------------------------------------
				m_nRequestItemResult = ACTION_CANCEL;
                
                break;
            }
            // Any other event ID leaves the result at ACTION_UNKNOWN.
            default:        
        }
	}

	private void showMessage( milmsgbox mb )
	{
		// Like setPickupLocation, this uses a throwaway frame when no parent exists and disposes
		// of it afterwards.
		Frame f = (parent != null) ? parent.getTopLevelFrame() : new Frame();
		mb.showDialog( f );
		if (parent == null)
			f.dispose();
	}

	public void prepareForGc()
	{
	}
}
