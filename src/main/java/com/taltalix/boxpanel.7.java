package com.taltalix;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordOp;
import com.taltalix.record.BibRecord;
import com.taltalix.record.CheckinRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.LeaderField;
import com.taltalix.text.MultiField;
import com.taltalix.text.VarField;
import com.taltalix.util.iiitok;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import javax.swing.undo.StateEdit;
import javax.swing.undo.UndoManager;

class boxpanel
 extends iiipanel
 implements popuplistener, ActionListener, recordlistener,
	    WindowListener, KeyListener, MouseListener {
    private ILSModel m_ILSModel;
    private cardmodel m_CardModel;
    private cardletmodel m_CardletModel;
    public static milstring m_String = milstring.getInstance();
    private iiipopupmenu m_PopupMenu;
    private iiimenu m_DispFmtPopup;
    private iiimenu m_FunctionPopup;
    private iiimenu m_BoxPopup;
    private iiimenu m_CardPopup;
    // change enum level popup menu
    private iiimenu m_EnumOpPopup;
    private bindbox m_BindBox = bindbox.getInstance();
    private editrec m_EditRec;
    /**
     * Static, so every boxpanel shares one undo history.
     */
    private static UndoManager m_UndoManager = new UndoManager();
    private StateEdit m_CurrentEdit;
    private milsercardstate m_CardState;
    private static milproto m_Milproto = new milproto(1);
    private String m_sLastCheckinBoundLocation;
    private boolean m_bUseLastLocation = false;
    private boolean m_bActionsSetup = false;

    public void deleteCard( ) {
	Frame parent = getTopLevelFrame( );
	Vector v = m_CardletModel.getBoxVector( );
	// A result of 0 asks for confirmation first, 1 deletes at once, and any other result cancels.
	switch ( deleteBoxItems( v, parent, 0 ) ) {
	case 0:
	    if ( ! confirmDeleteCard( ) ) {
		return;
	    }
	    break;
	case 1:
	    break;
	case 2:
	    return;
	default:
	    return;
	}
	m_CurrentEdit = new StateEdit( m_CardState );
	m_CardModel.deleteCardlet( m_CardletModel );
	m_CardletModel = null;
	// Undo history is dropped because it refers to the deleted cardlet. The delete edit becomes
	// the only entry.
	m_UndoManager.discardAllEdits( );
	saveCurrentEdit( );
	updateView( );
	fireActionEvent( "CARD_CHANGED_ACTION" );
    }

    public void doPrint() {
    }

    private void copyRecord(CheckinRecord dst, CheckinRecord src) {
	milproto.Request req = new milproto.Request( "milser_archive_options" );
	req.put( "gargv0", AppContext.getAppContext().getProgramMode() );
	Map response = m_Milproto.sendGet( req );
        Hashtable fixfld_hash = new Hashtable();
	String f_copy_list = (String)response.get( "copy_f_list" );
	String v_copy_list  = (String)response.get( "copy_v_list" );
	String v_archive_list  = (String)response.get( "archive_v_list" );
	
	FieldSelector selector;
	if ( f_copy_list != null ) {
	    iiitok ftokens = new iiitok( f_copy_list, "," );
	    while ( ftokens.hasMoreTokens( ) ) {
		String sTag = ftokens.nextToken( );
		FixField fld = FieldUtils.getFixField( src, FieldSpecFactory.getFix( sTag ) );
		if ( fld != null ) {
		    fixfld_hash.put( fld, sTag );
		}
	    }
	}
	selector = FieldSelector.getFixFields( );
        selector.setRecord(src);
        while ( selector.hasNext( ) ) {
            FixField srcFfld = (FixField)selector.next( );
	    FixField dstFfld = FieldUtils.getFixField( dst, srcFfld );
            // Fixed fields named in copy_f_list were put in the table above, so they are skipped
            // here. Fixed fields 83, 84 and 85 are never copied, nor is content that fixcodes
            // rejects. A field is written only if dst already has it.
            if ( dstFfld!=null && 
		 fixfld_hash.get(srcFfld) == null && 
		 fixcodes.isValid(srcFfld, srcFfld.getContent( ) ) &&
		 ! srcFfld.getFixnumStr( ).equals( "83" ) &&
		 ! srcFfld.getFixnumStr( ).equals( "84" ) &&
		 ! srcFfld.getFixnumStr( ).equals( "85" ) ) {
                FieldUtils.setContent(dstFfld, srcFfld.getContent( ) );
            }
        }
        selector.close();
	List removeFlds = new Vector( );
	selector = FieldSelector.getVarFields( );
	selector.setRecord(src);
        while ( selector.hasNext( ) ) {
            VarField srcFld = (VarField)selector.next( );
	    if ( srcFld.getTag( ) == '2' ) {
		FieldUtils.insertField( dst, srcFld );
	    } else if ( v_copy_list != null && v_copy_list.indexOf( srcFld.getTag( ) ) > -1 ) {
		FieldUtils.insertField( dst, srcFld );
	    }
	    // remove *all* other v-fields EXCEPT FOR leader and ones in list...
	    if ( !(srcFld.getTag( ) == '2') &&
		 !(srcFld instanceof LeaderField) &&
		 v_archive_list.indexOf( srcFld.getTag( ) ) < 0 ) {
		removeFlds.add( srcFld );
	    }
        }
        if ( ! removeFlds.isEmpty( ) ) {
	    // Removal runs from the last collected field back to the first.
	    for ( int i = removeFlds.size( ) - 1; i >= 0; i-- ) {
		FieldUtils.removeField( (VarField)removeFlds.get( i ) );
	    }
        }
    }
    
    /** create a new record and attach it to the appropriate bib. */
    private int createNewRec( CheckinRecord newCheckin ) {
	
	newCheckin.setBusyState( WorkRec.BusyState.LEAVEBUSY ); 
	CheckinRecord crec = m_CardletModel.getRecord( );
	BibRecord brec = getBibRecord( );
	RecordID bibID = LinkUtils.getLink( crec, 0, RecordType.BIB );

	// When the link is kept on the child record, the bib is not rewritten. Otherwise the bib is
	// fetched for writing and reloaded, so the link is added to current data.
	boolean updateParent = !RecordUtils.isUseChildLink( brec, newCheckin );

	if ( updateParent ) {
	    brec = (BibRecord)WorkRec.getRecord( this, bibID, RecordOp.WRITE );
	    brec.setBusyState( WorkRec.BusyState.LEAVEBUSY );
	    brec.load( );
	}
	return m_ILSModel.createAndAttachRecord( brec, newCheckin, updateParent, 
						 new RecordUtils.DefaultUpdateHandler( this ) );
    }
    

    /**
     * Create a new checkin record to store the current card.
     */
    public void archiveCard( ) {
	getBibRecord( );
	if ( m_EditRec == null ) {
	    m_EditRec = new editrec( 3 );
	}
	m_EditRec.setRecord( (WorkRec)null );
        m_EditRec.setShowPopUp( false );
        m_EditRec.setShowPanelTitle( true );
        m_EditRec.startPanel( );
	m_EditRec.setTitle( editlink.ARCHIVE_TITLE );
	m_EditRec.showDialogSaveButton( true );
	m_EditRec.addRecordListener( this );
	m_EditRec.createNewRecord( new NewRecordModel( RecordType.CHECKIN ) );
	ActionListener finishListener = new ActionListener( ) {
		public void actionPerformed( ActionEvent e ) {
		    String action = e.getActionCommand( );
		    if ( action != null ) {
			if ( action.equals( "finish" ) ) {
			    copyArchiveInfo( (CheckinRecord)m_EditRec.getRecord( ) );
			}
		    }
		}
	    };
	newrecwizard wizard = m_EditRec.getWizard( );
	if ( wizard != null ) {
	    wizard.addActionListener( finishListener );
	}
	// If the wizard is already complete, no finish event will come, so the archive data is copied
	// here instead.
	if ( m_EditRec.isWizardComplete( ) ) {
	    copyArchiveInfo( (CheckinRecord)m_EditRec.getRecord( ) );
	    m_EditRec.startAutomatedEdit( );
	}
	try {
	    showDfltDialog( m_EditRec, m_String.getString( "Edit New Checkin to Store Card" ),
			    new Rectangle( 700, 500 ) );
	} catch ( Exception excp ) {
	    excp.printStackTrace( );
	    archiveFailed( );
	}
	// The listener is removed after the dialog returns, so later archives do not add listeners to
	// the same wizard.
	if ( wizard != null ) {
	    wizard.removeActionListener( finishListener );
	}
    }

    private void archiveFailed( ) {
	milmsgbox msgbox = new milmsgbox( "Warning" );
	msgbox.addMessage( m_String.getString( "An unexpected exception has occurred." ) );
	msgbox.addMessage( m_String.getString( "Failed to archived card." ) );
	msgbox.addMessage( m_String.getString( "If this problem persists, please contact Innovative." ) );
	msgbox.showDialog( this );
    }

    private void continueArchiveCard( CheckinRecord newCheckin ) {
	if ( newCheckin == null ) {
	    return;
	}
	CheckinRecord crec = m_CardletModel.getRecord( );
	m_CurrentEdit = new StateEdit( m_CardState );
	selectAllBoxes( );
	archivepanel apanel = new archivepanel( m_CardletModel, getTopLevelFrame( ) );
	apanel.startPanel( );
	apanel.showDialog( );
	saveCurrentEdit( );
	m_CardletModel = apanel.getCardlet( );
	int nState = apanel.getState( );
	// A negative state leaves the archive edit undoable. Otherwise the card is marked 'C', undo
	// history is cleared, and the checkin record is written.
	if ( nState < 0 ) {
	    updateView( );
	    clearSelected( );
	    fireActionEvent( "CARD_CHANGED_ACTION" );
	    fireActionEvent( "RECORD_CHANGED_ACTION" );
	} else {
	    m_UndoManager.discardAllEdits( );
	    m_CardModel.setStatus( 'C' );
	    RecordUtils.updateRecord( crec, WorkRec.BusyState.LEAVEBUSY, this );
	    updateView( );
	    clearSelected( );
	    fireActionEvent( "RECORD_CHANGED_ACTION" );
	}
    }   

    private void copyArchiveInfo( CheckinRecord newCheckin ) {
	copyRecord( newCheckin, m_CardletModel.getRecord( ) );
	m_EditRec.setRecord( newCheckin );    
    }

    /**
     * Change the current cardlets display format.
     */
    private void changeDispFmt( char cDispFmt ) {
	m_CardletModel.getCardModel( ).setDispFmt( cDispFmt );
	if ( m_bActionsSetup ) {
	    iiiactionmanager actionMgr = iiiactionmanager.getManager( this );
	    setDispFmtGroups( actionMgr );
	}
	fireActionEvent( "CARD_CHANGED_ACTION" );
    }
    
    /** 
     * Toggle between display formats.
     */
    private void toggleFormat( ) {
	if ( m_CardletModel == null ) {
	    return;
	}
	char nCurrentFmt = m_CardletModel.getCardModel( ).getDispFmt( );
	// Cycles C to L to M and back to C. Any other format is left unchanged.
	switch ( nCurrentFmt ) {
	case 'C': changeDispFmt( 'L' ); break;
	case 'L': changeDispFmt( 'M' ); break;
	case 'M': changeDispFmt( 'C' ); break;
	}
    }

    /**
     * Handle change in current function.
     */
    private void doFunctionChanged( ) {
	if ( m_bActionsSetup ) {
	    iiiactionmanager actionMgr = iiiactionmanager.getManager( this );
	    setFunctionGroups( actionMgr );
	    setMenus( actionMgr );
	}
        clearSelected( );
        selectCurrent( );
    }

    /** 
     * Respond to popup item selection. 
     */
    public void popupAction( popupevent e ) {
        Object source = e.getSource( );
        if ( source == m_PopupMenu ) {
            switch ( e.getID( ) ) {
            case 0: {
                createCard( );
                break;
            }
            case 1:
                undoChange( );
                break;
            case 2:
                redoChange( );
                break;
            }
        }
	if ( source == m_CardPopup ) {
	    switch ( e.getID( ) ) { 
	    case 0:
		modifyCard( );
		break;
	    case 1:
		deleteCard( );
		break;
	    case 2: 
		archiveCard( );
		break;
	    case 3: 
		doPrint( );
		break;
		
	    } 
	} if ( source == m_EnumOpPopup ) {
	    switch ( e.getID( ) ) {
	    case 0:
	    case 1:
	    case 2:
		moveEnumLevel (e.getID( ));
		break;
	    }
	} if ( source == m_BoxPopup ) {
	    switch ( e.getID( ) ) {
	    case 0:
		modifySelectedBoxes( );
		break;
	    case 1:
		extrapolateBoxes( );
		break;
	    case 2:
		deleteBoxes( );
		break;
	    case 3:
		updateBoxes( );
		break;
	    case 4:
		refreshExpectedDates( );
		break;
	    case 5:
		createItemForSelected( );
		break;
	    case 6:
		addBoxes( 3 );
		break;
	    case 7:
		addBoxes( 4 );
		break;
	    case 8:
		// Boxes are added only if starting the link succeeds.
		if ( startSupplementLink( ) ) {
		    addBoxes( 5 );
		}
		break;
	    case 9:
		if ( startSupplementLink( ) ) {
		    addBoxes( 6 );
		}
		break;
	    case 10:
		if ( startIndexLink( ) ) {
		    addBoxes( 7 );
		}
		break;
	    case 11:
		if ( startIndexLink( ) ) {
		    addBoxes( 8 );
		}
		break;
	    case 12:
		printLabels( );
		break;
	    case 13:
		printRoutingSlip( );
		break;
	    }
	} if ( source == m_DispFmtPopup ) {
	    switch ( e.getID( ) ) {
	    case 0:
		changeDispFmt( 'C' );
		break;
	    case 1:
		changeDispFmt( 'L' );
		break;
	    case 2:
		changeDispFmt( 'M' );
		break;
	    }
	} if ( source == m_FunctionPopup ) {
            switch ( e.getID( ) ) {
            case 0:
                m_ILSModel.setCurrentFunction( ILSModel.FUNCTION_CHECKIN );
		displayCheckinMsg( );
                break;
            case 1:
                m_ILSModel.setCurrentFunction( ILSModel.FUNCTION_BIND );
                break;
            case 2:
                m_ILSModel.setCurrentFunction( ILSModel.FUNCTION_CLAIM );
                break;
            }
        }
	refreshMainFrame( );

    }

    private void saveCurrentEdit( ) {
	saveCurrentEdit( m_CurrentEdit );
    }

    private void saveCurrentEdit( StateEdit state ) {
	System.out.println( "Saving current edit to" + state );
	if ( state != null ) {
	    // The edit is ended before it is added, so it holds the state after the change. A null
	    // edit is ignored.
	    state.end( );
	    m_UndoManager.addEdit( state );
	    setUndoMenus( );
	}
    }
    
    private void combineCircStats( bindbox bbox, ILSModel ilsModel ) {
	if ( ! bbox.isToCombineCircStat( ) ) {
	    return;
	}
	int iuse3 = 0;
	int totalcheckout = 0;
	int copyuse =  0;
	int intluse =  0;
	FixField IUSE3 = null;
	FixField TOTCHKOUT = null;
	FixField COPYUSE = null;
	FixField INTLUSE = null;

        Vector itemsToDel = bbox.getItemsToDel( );
        if ( itemsToDel == null )  return;
        int NumOfItems = itemsToDel.size( );
        if ( NumOfItems > 0 ) {
	    // Only items marked for deletion count. Within one item the sums are added in order 74,
	    // 76, 94, 93, so a missing field or non-numeric text stops that item's remaining sums but
	    // keeps the ones already added. For example, 74 = 3 and 74 = 5 on two items give 8.
	    for ( int i = 0; i < NumOfItems; i++ ) {
                delitemelement item = (delitemelement)itemsToDel.elementAt( i );
                if ( item.isSelectedToDelete( ) ) {
		    RecordID recId = item.getRecID( );
		    WorkRec itemRec = WorkRec.getRecord( this, recId, RecordOp.READ );
		    FieldSpec.Fix fspecIUSE3 = FieldSpecFactory.getFix( "74" );
		    IUSE3 = FieldUtils.getFixField( itemRec, fspecIUSE3 );
		    
		    FieldSpec.Fix fspecTOTCHKOUT = FieldSpecFactory.getFix( "76" );
		    TOTCHKOUT = FieldUtils.getFixField( itemRec, fspecTOTCHKOUT );
		    
		    FieldSpec.Fix fspecCOPYUSE = FieldSpecFactory.getFix( "94" );
		    COPYUSE = FieldUtils.getFixField( itemRec, fspecCOPYUSE );
		    
		    FieldSpec.Fix fspecINTLUSE = FieldSpecFactory.getFix( "93" );
		    INTLUSE = FieldUtils.getFixField( itemRec, fspecINTLUSE );
		    try {
			iuse3 += Integer.parseInt( IUSE3.getText( ) );
			totalcheckout += Integer.parseInt( TOTCHKOUT.getText( ) );
			copyuse += Integer.parseInt( COPYUSE.getText( ) );
			intluse += Integer.parseInt( INTLUSE.getText( ) );
		    } catch ( NumberFormatException nfe ) {
			System.out.println( "boxpanel.combineCircStats() " + nfe );
		    } catch ( NullPointerException npe ) {
			System.out.println( "\n\n>> boxpanel.combineCircStats()  " + npe );
		    }
                    }
                }
	    	
	    // These references hold the fields of the last selected item read. A total is written only
	    // if that item had the field.
	    if ( IUSE3 != null ) {
		FieldSpec.Fix fspecIUSE3 = FieldSpecFactory.getFix( "74", "" + iuse3 );
		ilsModel.addFixFlds( RecordType.ITEM, fspecIUSE3, true );
	    }
		
	    if ( TOTCHKOUT != null ) {
	    FieldSpec.Fix fspecTOTCHKOUT = FieldSpecFactory.getFix( "76", "" + totalcheckout );
		ilsModel.addFixFlds( RecordType.ITEM, fspecTOTCHKOUT, true );
	    }
	    
	    if ( COPYUSE != null ) {
		FieldSpec.Fix fspecCOPYUSE = FieldSpecFactory.getFix( "94", "" + copyuse );
		ilsModel.addFixFlds( RecordType.ITEM, fspecCOPYUSE, true );
	    }
	    
	    if ( INTLUSE != null ) {
		FieldSpec.Fix fspecINTLUSE = FieldSpecFactory.getFix( "93", "" + intluse );
		ilsModel.addFixFlds( RecordType.ITEM, fspecINTLUSE, true );
	    }
		
	}
	
    }
    
    private Vector getVarflds2Add( String copy_list ) {
	if (copy_list == null ) {
	    return null; 
	}
	iiitok tokens = new iiitok( copy_list, ":" );
	
	Vector varflds = new Vector( );
	while ( tokens.hasMoreTokens( ) ) {
	    String str = tokens.nextToken( );
	     // Tokens are separated by ':'. In an "i=" token, every character after 'V' up to the next
	     // 'F' (or the end) is one var-field tag. "i=F79Vxyz" gives x, y and z. An "i=" token
	     // without 'V' makes the whole result null.
	     if ( str.charAt( 0 ) == 'i' && str.charAt( 1 ) == '=' ) {
		 int nBegin = str.indexOf( "V" );
		 if ( nBegin < 0 ) {
		     return null;
		 }
		 int endIndex = str.indexOf( 'F', nBegin );
		 if ( endIndex < 0 ) {
		     endIndex = str.length( );
		 }
		 String varTags = str.substring( nBegin + 1, endIndex );
		 for ( int i = 0; i < varTags.length( ); i++ ) {
		     varflds.add( "" + varTags.charAt( i ) );
		 }	 
	     }
	}
	return varflds;
    }

    private boolean copyListHasLocation(String copy_list) {
	if ( copy_list == null ) {
	    return false;
	}
	iiitok tokens = new iiitok( copy_list, ":" );
	while ( tokens.hasMoreTokens( ) ) {
	    String str = tokens.nextToken( );
	    // Only the first "i=" token is examined. Its fixed-field part runs from the first 'F' up
	    // to the next 'V', with entries separated by commas. Each entry is a number or a range, so
	    // "i=F40-80Vxy" gives true and "i=F40,81" gives false.
	    if ( str.charAt( 0 ) == 'i' && str.charAt( 1 ) == '=' ) {
		int nBegin = str.indexOf( "F" );
		if ( nBegin < 0 ) {
		    return false;
		}
		String sTokens = str.substring( nBegin + 1 );
		iiitok toks = new iiitok( sTokens, "V" );
		if (toks.hasMoreTokens() == false) {
		    return false;
		}
		String fixflds = toks.nextToken();
		iiitok fixtok = new iiitok(fixflds, ",");
		while (fixtok.hasMoreTokens()) {       
		    String fix = fixtok.nextToken();
		    int nDashLoc; 
		    // The dash must come after the first character. Entries that do not parse are skipped.
		    if ((nDashLoc = fix.indexOf("-")) > 0) {
			int nFirst;
			int nSecond;
			try {
			    nFirst = Integer.parseInt(fix.substring(0, nDashLoc));
			    nSecond = Integer.parseInt(fix.substring(nDashLoc + 1));
			}
			catch (Exception e) {
			    System.out.println( "Number format exception in copy_list EO" );
			    continue;
			}
			if (nFirst <= 79 && nSecond >= 79) {
			    return true;
			}
		    } else {
			int nFix;
			try {
			    nFix = Integer.parseInt(fix);
			}
			catch (NumberFormatException e) {
			    System.out.println( "Number format exception in copy_list EO" );
			    continue;
			}
			if (nFix == 79)
			    return true;
		    }
		}
		return false;
	    }
	}
	return false;
    }
    
    private String[] getLocations(CheckinRecord record) {
	if (record == null) {
	    return null;
	}
	
	
	// get current locations
	FixField locFld = FieldUtils.getFixField(record, FieldSpecFactory.getFix("40"));
	if (locFld == null) {
	    return null; 
	}
	MultiField LocVarFld = FieldUtils.getMultiField(locFld);
	
	ArrayList Locations = new ArrayList();
	
	// A plain location field is repeated once per copy. A missing or unparsable copies count means
	// zero copies, so the method returns null.
	if (LocVarFld == null) {
	    FixField CopiesFixFld = FieldUtils.getCopiesField(locFld);
	    int nCopies = 0;
	    String sLoc = locFld.getContent();
	    if (CopiesFixFld != null) {
		try {
		    nCopies = Integer.parseInt(CopiesFixFld.getContent());
		}
		catch (Exception e) {
		}
	    }
	    // add the location once per copy
	    for (int i=0; i<nCopies; i++) {
		Locations.add(sLoc);
	    }
	}
	else {
	    // get each location (and # of copies)
	    int count = LocVarFld.getCodeCount();
	    for(int i=0; i<count; i++) {
		String sCode = LocVarFld.getCode(i);
		int copies = LocVarFld.getCopiesCount(i).intValue();
		for(int j=0; j<copies;j++) {
		    Locations.add(sCode);
		}
	    }
	}
	
	// An empty list is returned as null, never as an empty array.
	if (Locations.size() == 0) {
	    return null;
	}
	String[] sArray = new String[Locations.size()];
	sArray = (String [])Locations.toArray(sArray);
	return sArray;
    }


    private void createBoundItem( bindbox bbox ) {
	int copies = bbox.getBindCopies( );
	for ( int counter = 0; counter < copies; counter ++ ) {
	    ILSModel ilsModel = new ILSModel( );
	    ilsModel.addVarFlds( RecordType.ITEM,
				 FieldSpecFactory.getVar( 'v', m_BindBox.getEnumString( ) ), false );
	    CheckinRecord crec = m_CardletModel.getRecord( );
	    String sEos = EOFactory.getEO( "copy_list", "s", "" );
	    Vector varflds2add = getVarflds2Add( sEos );
	    if ( varflds2add != null && varflds2add.size( ) > 0 ) {
		for ( int i = 0; i < varflds2add.size( ); i++ ) {
		    char c = ((String)varflds2add.elementAt( i )).charAt( 0 );
		    // The 'v' field is skipped because the enumeration string was already added as the
		    // item's 'v' field above.
		    if ( 'v' != c ) {
			VarField varfld = FieldUtils.getVarField( crec, FieldSpecFactory.getVar( c ) );
			if ( varfld != null ) {
			    ilsModel.addVarFlds( RecordType.ITEM, varfld );
			}
		    }
		}
	    }
	    // get or add location here
	    loginOptions milManagerOpt = optionscache.getInstance();
	    boolean bCheckinBoundUseCheckinLoc = milManagerOpt.getBooleanValue( OptionKey.CHECKIN_BOUND_USE_CHECKIN_LOC );
	    if ( bCheckinBoundUseCheckinLoc ) {
		String[] Locations = getLocations( crec );
		if ( Locations != null && Locations.length > 0 ) {
		    // Copy number counter takes the location at the same position in the expanded list.
		    // With locations a×2 and b×1, copies 0, 1 and 2 get a, a and b.
		    String sLocation = Locations[ counter ];
		    m_sLastCheckinBoundLocation = sLocation; // set location...
		    ilsModel.addFixFlds( RecordType.ITEM,
					 FieldSpecFactory.getFix( "79", sLocation ) );
		}
	    } else {
	       	// When the option is off and the copy list does not name fixed field 79, the location
	       	// remembered from an earlier bound item is reused. If none was remembered, no 79 is
	       	// added.
	       	if ( ! copyListHasLocation( sEos ) ) {
		    m_bUseLastLocation = true;
		    if ( m_sLastCheckinBoundLocation != null ) {
			String sLocation = m_sLastCheckinBoundLocation;
			ilsModel.addFixFlds( RecordType.ITEM,
					     FieldSpecFactory.getFix( "79", sLocation ) );
		    }
		}
	    }

	    // This runs once per copy, so every bound copy gets the same combined totals.
	    combineCircStats( bbox, ilsModel );
	    NewRecord newRecord = NewRecord.create( new NewRecordModel( RecordType.ITEM, ilsModel ), this );
	    if ( newRecord != null ) {
	    newRecord.setAllowEdit( true );
		newRecord.addRecordListener( this );
		newRecord.createRecord( "Create Item for Bound Issues" );
		newRecord.removeRecordListener( this );
	    }
	}
    }
}
