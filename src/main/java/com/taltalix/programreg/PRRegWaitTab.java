/*
 * Shows one section's registered or waitlisted patrons in a table and lets staff add, transfer,
 * cancel, email, reorder, modify and print those entries; the constructor's mode picks which list.
 * RegWaitModel loads rows from MilProgRegProtocol for the current section. Each action or popup
 * item works on the selected rows through Registration, then reloads the section record and calls
 * updateView to refetch the table. Edits to the section first take its busy lock with
 * busySectionRecord and release it with freeSectionRecord at the end. Components are built on the
 * first enter call, and action enabled states follow the selection, the user's authorizations and
 * the section's counts.
 */
package com.taltalix.programreg;

import com.taltalix.BasicTable;
import com.taltalix.BasicTableModel;
import com.taltalix.CardPanel;
import com.taltalix.CheckBoxTableCellRenderer;
import com.taltalix.EOFactory;
import com.taltalix.NumberRenderer;
import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordOp;
import com.taltalix.computil;
import com.taltalix.connect.money;
import com.taltalix.iiimenuitem;
import com.taltalix.iiipopupmenu;
import com.taltalix.iiiutils;
import com.taltalix.milmsgbox;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.miltablemodel;
import com.taltalix.popupevent;
import com.taltalix.popuplistener;
import com.taltalix.print.PrintDoc;
import com.taltalix.print.PrinterPrefs;
import com.taltalix.print.SimplePrintable;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.ProgramRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.SectionRecord;
import com.taltalix.tabpanel;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.SubfieldContainerField;
import com.taltalix.user;
import com.taltalix.util.MilDenseTimestamp;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class PRRegWaitTab extends PRRecordTab implements ListSelectionListener, PopupMenuListener, popuplistener
{
	/**
	 * The mode fixes the labels, which list is fetched and which controls exist. It is set only in
	 * the constructor.
	 */
	public static final int REGISTRATION_MODE = 0;
	public static final int WAITLIST_MODE = 1;
	private int	m_nMode = REGISTRATION_MODE;
	private static milstring	m_String = milstring.getInstance();


	private BasicTable	m_Table;
	private RegWaitModel	m_TableModel;
	private PRAction	m_AddPatronsActn;
	private PRAction	m_TransferActn;
	private PRAction	m_CancelActn;
	private PRAction	m_EmailActn;
	private PRAction	m_ChangeOrderActn;
	private PRAction	m_PrintRegWaitListActn;
	private PRAction	m_ModifyEntryActn;

	private iiipopupmenu	m_PopupMenu;
	private iiimenuitem	m_TransferRegistration;
	private iiimenuitem	m_CancelRegistration;
	private iiimenuitem	m_EmailPatron;
	private iiimenuitem	m_ChangeOrder;
	private iiimenuitem	m_ModifyNote;
	/**
	 * Recomputed on every setVisible call. When true, the button bar is swapped for the view-only
	 * label and the popup items are hidden.
	 */
	private boolean	m_bViewOnly = false;
	/**
	 * Holds two cards: the button bar under REGULAR and a bold label under VIEW_ONLY. setVisible
	 * picks which one shows.
	 */
	private CardPanel m_CardPanel;
	private static final String REGULAR = "regular";
	private static final String VIEW_ONLY = "view_only";

	private JButton m_addPatronsBtn;
 	private JButton m_transferBtn;
 	private JButton m_cancelBtn;
 	private JButton m_emailBtn;
 	private JButton m_printRegWaitListBtn;
 	private JButton m_changeOrderBtn;
 	private JButton m_modifyNoteBtn;


	/**
	 * Creates the model, the table and all seven actions, but no layout. Every action starts
	 * disabled until updateActions runs, after enter or a selection change.
	 */
	public PRRegWaitTab( int nMode )
	{
		super();
		m_nMode = nMode;
		m_CardPanel = new CardPanel();
		m_TableModel = new RegWaitModel();
		m_Table = new BasicTable( m_TableModel );
		getAddPatronsAction().setEnabled( false );
		getCancelAction().setEnabled( false );
		getModifyNoteAction().setEnabled( false );
		getPrintRegWaitListAction().setEnabled( false );
		getChangeOrderAction().setEnabled( false );
		getTransferAction().setEnabled( false );
		getEmailAction().setEnabled(false);
	}


	/**
	 * Refetches the rows for the current section and does nothing while no section is linked.
	 */
	protected void updateView()
	{
		SectionRecord section = getSectionRecord();
		if (section == null)
			return;

		m_TableModel.update(section.getRecordID());
	}


	/**
	 * Builds the title from the section's live field counts: 3 registration fields and 20 seats
	 * give "Register ( 3 of 20 )". Without a section record only the plain mode label is shown.
	 */
	protected void updateTitle( Object newRecord )
	{
		String	sTitle = null;
		if (  newRecord != null && newRecord instanceof SectionRecord )
		{
			SectionRecord section = (SectionRecord)newRecord;
		
			if ( m_nMode != WAITLIST_MODE )
			{
				List registrations = section.getRegistrationFields();
				sTitle = m_String.format( "Register ( %0 of %1 )",
					new Integer(registrations.size()), section.getMaxNumberOfSeats() );
			}
			else
			{
				List waitlists = section.getWaitlistFields();
				sTitle = m_String.format( "Waitlist ( %0 )", new Integer(waitlists.size()) );
			}
		}
		else if ( m_nMode != WAITLIST_MODE )
			sTitle = m_String.getString("Registration");
		else
			sTitle = m_String.getString("Waitlist");
		setSierraTabTitle( sTitle );
	}


	/**
	 * Returns the Registration helper tied to the current section, or null when no section is
	 * loaded. The actions that lead here disable themselves when getSectionRecord returns null.
	 */
	protected Registration getRegistration()
	{
		SectionRecord section = getSectionRecord();
		if ( section == null )
			return null;

		return Registration.getInstance(getMainPanel(), section.getRecordID());
	}


	protected String getDateFormat()
	{
		return MilProgUtil.getIIIDateFmt();
	}

	/**
	 * Each action is created once, on first request. The constructor calls every getter, so these
	 * fields are set from then on.
	 */
	private PRAction getAddPatronsAction()
	{
		if ( m_AddPatronsActn == null )
			m_AddPatronsActn = new AddPatronsAction();
		return m_AddPatronsActn;
	}

	private PRAction getTransferAction()
	{
		if ( m_TransferActn == null )
			m_TransferActn = new TransferAction();
		return m_TransferActn;
	}

	private PRAction getCancelAction()
	{
		if ( m_CancelActn == null )
			m_CancelActn = new CancelAction();
		return m_CancelActn;
	}

	private PRAction getEmailAction()
	{
		if(m_EmailActn == null)
		{
			m_EmailActn = new EmailAction();
		}
		return m_EmailActn;
	}

	private PRAction getChangeOrderAction()
	{
		if ( m_ChangeOrderActn == null )
			m_ChangeOrderActn = new ChangeOrderAction();
		return m_ChangeOrderActn;
	}

	private PRAction getPrintRegWaitListAction()
	{
		if ( m_PrintRegWaitListActn == null )
			m_PrintRegWaitListActn = new PrintRegWaitListAction();
		return m_PrintRegWaitListActn;
	}

	private PRAction getModifyNoteAction()
	{
		if ( m_ModifyEntryActn == null )
			m_ModifyEntryActn = new ModifyEntryAction();
		return m_ModifyEntryActn;
	}

	/**
	 * Builds the button bar, the view-only card, the scrolling table and the popup menu, and runs
	 * once from enter while the panel has no children. The Change Position button and menu item
	 * exist only in waitlist mode. The item numbers 66 to 70 are the IDs that popupAction switches
	 * on.
	 */
	private void initialize()
	{
		m_Table.setRowHeightResizable(false);
		m_Table.setDefaultRenderer(Boolean.class, new CheckBoxTableCellRenderer( true ) );
		m_Table.setDefaultRenderer(Integer.class,new NumberRenderer());
		// Selection changes reach valueChanged, which refreshes every action's enabled state.
		m_Table.getSelectionModel().addListSelectionListener(this);
		setLayout( new BorderLayout() );

		JPanel	p = new JPanel();
		m_addPatronsBtn = computil.getJButton( (m_nMode == REGISTRATION_MODE)?"&Register":"A&dd Patrons" );
		m_addPatronsBtn.setAction( getAddPatronsAction() );
		p.add( m_addPatronsBtn );
		m_transferBtn = computil.getJButton( "Tra&nsfer" );
		m_transferBtn.setAction( getTransferAction() );
		p.add( m_transferBtn );
		m_cancelBtn = computil.getJButton( "Cancel" );
		m_cancelBtn.setAction( getCancelAction() );
		p.add( m_cancelBtn );
		m_emailBtn = computil.getJButton( "Emai&l" );
		m_emailBtn.setAction( getEmailAction() );
		p.add( m_emailBtn );
		m_printRegWaitListBtn = computil.getJButton( (m_nMode == REGISTRATION_MODE)?"&Print Registered List":"Pr&int Waitlist" );
		m_printRegWaitListBtn.setAction( getPrintRegWaitListAction() );
		p.add( m_printRegWaitListBtn );
		if( m_nMode == WAITLIST_MODE )
		{
			m_changeOrderBtn = computil.getJButton( "Change P&osition" );
			m_changeOrderBtn.setAction( getChangeOrderAction() );
			p.add( m_changeOrderBtn );
		}
		m_modifyNoteBtn = computil.getJButton("&Modify");
		m_modifyNoteBtn.setAction( getModifyNoteAction() );
		p.add( m_modifyNoteBtn );
		m_CardPanel.add(p,REGULAR);

		JLabel readOnlyLabel = computil.getJLabel("View Only Mode");
		readOnlyLabel.setFont(readOnlyLabel.getFont().deriveFont(Font.BOLD,18f));
		readOnlyLabel.setBorder(BorderFactory.createEmptyBorder(2,5,2,2));
		m_CardPanel.add(readOnlyLabel,VIEW_ONLY);
		
		m_CardPanel.showCard(REGULAR);
		add( m_CardPanel, BorderLayout.NORTH );

		p = new JPanel(new BorderLayout());
		p.add(new JScrollPane(m_Table), BorderLayout.CENTER);
		add(p, BorderLayout.CENTER);

		m_PopupMenu = new iiipopupmenu();
		m_PopupMenu.addPopupComponent(m_Table);
		m_PopupMenu.addPopupListener( this );
		m_PopupMenu.addPopupMenuListener( this );

		m_TransferRegistration = new iiimenuitem( m_String.getString("Transfer"), 66 );
		m_CancelRegistration = new iiimenuitem( m_String.getString("Cancel"), 67 );
		m_EmailPatron = new iiimenuitem( m_String.getString("Email"), 68 );
		m_ChangeOrder = new iiimenuitem( m_String.getString("Change Position"), 69 );
		m_ModifyNote = new iiimenuitem( m_String.getString("Modify"), 70 );


		m_PopupMenu.addMenuItem( m_TransferRegistration );
		m_PopupMenu.addMenuItem( m_CancelRegistration );
		m_PopupMenu.addMenuItem( m_EmailPatron );
		if ( m_nMode == WAITLIST_MODE )
			m_PopupMenu.addMenuItem( m_ChangeOrder );
		m_PopupMenu.addMenuItem( m_ModifyNote );
	}


	/**
	 * Builds one two-cell print line: label, then value.
	 */
	private Vector fields2Vector( String fieldName, String fieldContent )
	{
		Vector	v = new Vector( 2 );
		v.add( fieldName );
		v.add( fieldContent );
		return v;
	}

	/**
	 * Prints the section details, then one numbered line per table row sorted by name. Each patron
	 * is first packed into a "|"-joined string, so a case-insensitive sort of whole strings orders
	 * by the leading name. The strings are then split back into columns whose order must match the
	 * headers vector built below.
	 */
	private void printRegistrationList()
	{
		// title line of the document
		Vector	header = new Vector( 2 );
		header.add( m_String.getString( (m_nMode == REGISTRATION_MODE)?"Registered List":"Waitlist" ) );
		header.add( iiiutils.getTodaysDate() );

		// Event Information
		ArrayList	array = new ArrayList();
		SectionRecord	section = getSectionRecord();
		ProgramRecord	program = getProgramRecord();
		array.add( fields2Vector( m_String.getString("Program Name:"), program.getName() ) );

		FieldSelector.VarFieldSelector	selector = SectionRecord.getSessionFieldSelector();
		List 		sessions = selector.getVarFields(section);
		int i = 0;
		for ( i = 0; i < sessions.size(); i++ )
		{
			String	fieldName = m_String.format( "Session %0:", new Integer(i + 1) );
			String	densedate = SectionRecord.getSubfieldContent( (SubfieldContainerField) sessions.get(i), 'a' );
			MilDenseTimestamp	dense = new MilDenseTimestamp(densedate);
			String	fieldContent = dense.toIIIFormat(getDateFormat());
			array.add( fields2Vector( fieldName, fieldContent ) );
		}

		array.add( fields2Vector( m_String.getString("Location:"), section.getSectionLocation() ) );
		array.add( fields2Vector( m_String.getString("Room:"), section.getRoom() ) );
		array.add( fields2Vector( m_String.getString("Instructor:"), section.getInstructor() ) );
		array.add( fields2Vector( m_String.getString("Staff Note:"), section.getStaffNote() ) );
		array.add( fields2Vector( m_String.getString("Public Note:"), section.getPublicNote() ) );
		array.add( new Vector() ); //empty line

		// Read once, so the phone slot in each packed line, the Phone Number header and the
		// unpacking loop all agree.
		boolean	bIncludePhone = EOFactory.getEOBoolean("attendance_tel", false);

		// build one "|"-separated line per patron
		Vector	patrons = new Vector();
		for ( i = 0; i < m_TableModel.getRowCount(); i++ )
		{
			StringBuffer	sb = new StringBuffer();
			sb.append((String)m_TableModel.getValueAt(i, 2) ); // name
			if (bIncludePhone)
			{
				String et = (String)m_TableModel.getValueAt(i, 5); // phone number
				// StringTokenizer drops empty tokens, so an empty phone would let the note slide
				// into the phone column: "Ann||Late" splits into only Ann and Late. A single space
				// keeps the slot.
				if (et.length() == 0)
					et = " ";
				sb.append( "|" ).append(et);
				
			}
			String reg_note = ((String)m_TableModel.getValueAt(i,6)); // reg_note
			// include payment information if we have to
			if ( m_nMode == REGISTRATION_MODE && getProgramRecord().hasCost() )
			{
				sb.append( "|" ).append((String)m_TableModel.getValueAt(i, 8));	// payment
				String pm = (String)m_TableModel.getValueAt(i, 9);	// payment method
				// An empty payment method keeps its slot the same way as an empty phone.
				if (pm.length() == 0)
					pm = " ";
				sb.append( "|" ).append(pm);
			}
			
			// The note is packed last and only when present. A missing token at unpack time
			// becomes an empty cell.
			if(reg_note.length()>0)
			{
				sb.append( "|" ).append( reg_note );
			}
			patrons.add( sb.toString() );
		}

		// Sorting whole packed strings orders by name first; patrons with the same name are then
		// ordered by the fields that follow.
		Collections.sort( patrons, new CaseInsensitiveStringComparator() );
		Vector headers = new Vector( 3 );
		headers.add( "#" );  
		headers.add( "Name" );
		if (bIncludePhone)
		{
			headers.add( "Phone Number" );
		}
		if ( m_nMode == REGISTRATION_MODE && getProgramRecord().hasCost() )
		{
			headers.add( m_String.getString("Paid") );
			headers.add( m_String.getString("Payment Method") );
		}
		headers.add( "Note" );
		array.add( headers );

		// Rebuilds the cells in the same order they were packed. The # cell is numbered after
		// sorting, so it follows the printed order, not the table's # column.
		for ( int in_Row = 0; in_Row < patrons.size(); in_Row++ )
		{
			Vector	v = new Vector();
			StringTokenizer	st = new StringTokenizer( (String)patrons.get(in_Row), "|" );
			v.add( (in_Row+1)+"." );
			if ( st.hasMoreTokens() )
				v.add( st.nextToken() );
			else
				v.add( "" );
			if ( bIncludePhone )
			{
				if ( st.hasMoreTokens() )
					v.add( st.nextToken() );
				else
					v.add( "" );				
			}

			if ( m_nMode == REGISTRATION_MODE && getProgramRecord().hasCost() )
			{
				if ( st.hasMoreTokens() )
					v.add( st.nextToken() );
				else
					v.add( "" );
				if ( st.hasMoreTokens() )
					v.add( st.nextToken() );
				else
					v.add( "" );
			}
			if ( st.hasMoreTokens() )
				v.add( st.nextToken() );
			else
				v.add( "" );
			array.add( v );
		}

		// For a local printer the user picks the printer first. Cancelling returns without
		// printing, and a confirmed choice is saved as the current printer for its type.
		milprinter	prt = milprinter.getFormPrinter();
		if ( prt.isLocalPrinter() )
		{
			if ( !prt.getPrinter().select(prt, null, true) )
				return;
			PrinterPrefs.saveCurrentPrinter(prt.getLocalPrinter().getLogicalType(), prt.getLocalPrinter());
		}
		PrintDoc	doc = new PrintDoc(new SimplePrintable(header, array.toArray()));
		doc.setCharacterMargin(1);	// character margin
		prt.print( doc, false );
	}

	/**
	 * Moves the first selected waitlist entry. Registration.changeOrder gets the row count and the
	 * 1-based position, so the third row gives 3. Nothing happens with no selection or when the
	 * section lock cannot be taken. The section is reloaded and the table refetched before the
	 * lock is released.
	 */
	public void changeOrder()
	{
		int nOld = m_Table.getSelectionModel().getMinSelectionIndex();
		if ( nOld < 0 )
			return;

		int indexCol = ((Integer)m_TableModel.getValueAt( nOld, 1 )).intValue();
		if ( indexCol < 0 )
			return;

		int rows = m_Table.getRowCount();
		Registration registration = Registration.getInstance(this, getSectionRecord().getRecordID());
		if(!busySectionRecord())
		{
			return;
		}
		registration.changeOrder( rows, nOld + 1 );
		// reload to display the newly ordered waitlist
		getSectionRecord().load(true); 
		updateView();
		freeSectionRecord();
	}

	/**
	 * Shows a chooser of the program's sections and, on OK, transfers the first selected entry to
	 * the chosen section, carrying its patron and registered date.
	 */
	private void transferRegistration()
	{
		int index = m_Table.getSelectionModel().getMinSelectionIndex();
		if ( index < 0 )
			return;
		boolean	bWaitlist = (m_nMode == REGISTRATION_MODE ? false : true);

		// show a dialog to let librarian to choose a section
		TransferTableModel	transferTableModel = new TransferTableModel();
		BasicTable	transferTable = new BasicTable(transferTableModel);
		transferTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// In registration mode the model update leaves out the current section, and the prompt
		// asks for another section. In waitlist mode the current section is listed and
		// preselected; if no index comes back, the first row is selected.
		transferTable.setDefaultRenderer(Number.class, new NumberRenderer());
		// fill the model
		int	selectIndex = transferTableModel.update(getSectionRecord().getRecordID(), m_nMode == REGISTRATION_MODE );

		// empty table, show a warning message box
		if ( transferTableModel.getRowCount() == 0 )
		{
			milmsgbox	warningDialog = new milmsgbox( m_String.getString("Transfer Registration"), milmsgbox.WARNING_DIALOG );
			warningDialog.addMessage( m_String.getString("There are no sections to transfer to.") );
			warningDialog.showDialog(getTopLevelFrame());
			return;
		}

		// If the current section isn't listed, select the first section
		if ( selectIndex < 0 && transferTableModel.getRowCount() > 0 )
			transferTable.getSelectionModel().setSelectionInterval( 0, 0 );
		else
			transferTable.getSelectionModel().setSelectionInterval( selectIndex, selectIndex );

		milmsgbox	msgbox = new milmsgbox("Transfer Registration", milmsgbox.PLAIN_DIALOG);
		if ( bWaitlist )
			msgbox.addObjElement(computil.getJLabel("Choose a section"));
		else
			msgbox.addObjElement(computil.getJLabel("Choose another section"));
		JPanel	panel = new JPanel(new BorderLayout());
		panel.add(new JScrollPane(transferTable), BorderLayout.CENTER);
		msgbox.addObjElement(panel);

		msgbox.addOptButton("&OK");
		msgbox.addOptButton("&Cancel");

		Object	value = msgbox.showDialog(getTopLevelFrame());
		// showDialog returns the index of the pressed button, so 0 is OK because it was added
		// first. Any other value leaves everything unchanged.
		int nRetVal = ((Integer)value).intValue();
		if (nRetVal == 0)
		{
			Registration	registration = Registration.getInstance(this, getSectionRecord().getRecordID());
			RecordID	newSection = transferTableModel.getSectionRecID(transferTable.getSelectedRow());
			registration.setPatronRecordID(m_TableModel.getPatronRecID(index));
			registration.setRegisteredDate(m_TableModel.getRegisteredDate(index));
			// The Registration is filled before the lock is checked. If the lock fails, nothing is
			// transferred.
			if(!busySectionRecord())
			{
				return;
			}
			registration.transfer( newSection, bWaitlist );
			getSectionRecord().load(true);
			m_ILSModel.fireLinkedStateChanged();
			updateView();
			freeSectionRecord();
		}

	}

	/**
	 * Cancels every selected row under the section lock. A patron record is opened for writing and
	 * marked busy only when the patron differs from the previous row, so consecutive rows for one
	 * patron share one open record. The previous record is closed before the next is opened. A
	 * RecordID with record number 0 marks that no patron record is open yet.
	 */
	private void cancelRegistration()
	{
		Registration	registration = getRegistration();
		int[]			rows = m_Table.getSelectedRows();
		RecordID oldPatron = new RecordID(RecordType.PATRON,0);
		PatronRecord patronRec = null;
		
		if(!busySectionRecord())
		{
			return;
		}

		for ( int index = 0; index < rows.length; index++ )
		{
			int		row = rows[index];
			if ( m_nMode == WAITLIST_MODE )
				registration.setWaitlist( true );
			RecordID newPatron = m_TableModel.getPatronRecID(row);
			
			if(!oldPatron.equals(newPatron))
			{
				if(oldPatron.getRecordNumber()!=0)
				{
					patronRec.close();
				}
				patronRec = (PatronRecord)RecordManager.Utils.openRecord(this, newPatron, RecordOp.WRITE);
				patronRec.busy();
			}
			registration.setPatronRecordID(newPatron);
			oldPatron = newPatron;
			registration.setRegisteredDate(m_TableModel.getRegisteredDate(row));
			registration.cancel();
		}
		// Closes the last patron record opened in the loop. With no selected rows the marker is
		// unchanged and nothing is closed.
		if(oldPatron.getRecordNumber()!=0)
		{
			patronRec.close();
		}
		// Reload, refetch and action refresh all happen before the lock is freed, so the view
		// reflects the saved section.
		getSectionRecord().load(true);
		updateView();
		m_ILSModel.fireLinkedStateChanged();
		updateActions();
		freeSectionRecord();
	}
	

	/**
	 * Collects the email column (index 4) of each selected row as stored, empty values included.
	 * The list goes to the broadcast email dialog for this program and section.
	 */
	private void emailPatron()
	{
		PREmail premail = new PREmail(getProgramRecord().getRecordID(), getSectionRecord().getRecordID());
		List emails = new ArrayList();
		int rows[] = m_Table.getSelectedRows();
		for(int i = 0; i < rows.length; i++)
			emails.add(m_TableModel.getValueAt(rows[i],4));

		premail.showBroadcastEmail(getTopLevelFrame(), emails);
	}

	/**
	 * Opens the section record for writing and marks it busy itself rather than through
	 * busySectionRecord. It then shows the edit panel for the selected row, closes the section and
	 * refetches the table. If the record cannot be opened or made busy, a warning is shown and
	 * nothing is edited.
	 */
	private void modifyRegWaitEntry() 
	{
		int row = m_Table.getSelectedRow();
		if ( row < 0 || row >= m_TableModel.getRowCount() )
			return;

		RecordID	sectionID = getSectionRecord().getRecordID();
		SectionRecord sectionRec = (SectionRecord)RecordManager.Utils.openRecord(this, sectionID, RecordOp.WRITE);
		if ( sectionRec == null || !sectionRec.busy() )
		{
			if ( sectionRec != null )
				sectionRec.close();
			milmsgbox.doWarning(this, m_String.getString("Busy Record"),
								m_String.getString("Section record is busy."));
			return;
		}

		RecordID	patronID = m_TableModel.getPatronRecID(row);

		// get other info of registeraton record
		String sRegDate = m_TableModel.getRegisteredDate(row);
		String sPaidDate = m_TableModel.getPaidDate(row);
		// The edit panel receives these nine values by position: note, status label, program cost,
		// formatted amount paid, raw payment method code, payment note, raw paid date, raw
		// registered date and patron name.
		ArrayList entry = new ArrayList();

		entry.add(m_TableModel.getValueAt(row, 6));
		entry.add(m_nMode==WAITLIST_MODE?"Waitlisted":"Registered");
		entry.add(getProgramRecord().getCost());
		entry.add(m_TableModel.getValueAt(row, 8));
		entry.add(m_TableModel.getPaymentMethodCode(row));
		entry.add(m_TableModel.getValueAt(row, 10));
		entry.add(sPaidDate);
		entry.add(sRegDate);
		entry.add(m_TableModel.getValueAt(row, 2));		// patron name

		PRRegWaitEditPanel editPanel= new PRRegWaitEditPanel();
		editPanel.setData(sectionID, patronID, entry, m_nMode==WAITLIST_MODE);

		editPanel.prompt(this);
		editPanel.cleanup();

		sectionRec.close();

		updateView();
		repaint();
	}


	/**
	 * Builds the components on first entry and reloads the section if it has gone stale. The
	 * action, title and table refresh is deferred to the event queue. Entry is always allowed.
	 */
	public boolean enter()
	{
		if ( getComponentCount() == 0 )
			initialize();

		// Let's check if our section record is stale just in case.
		if ( isSectionStale() )
			getSectionRecord().load(true);

		SwingUtilities.invokeLater( new Runnable() {
			public void run()
			{
				updateActions();
				updateTitle( getSectionRecord() );
				updateView();
			}
		});
		return true;
	}

	public boolean exit()
	{
		return true;
	}

	/**
	 * Rechecks edit permission for this tab on every show or hide. The button bar is swapped for
	 * the view-only label when editing is not allowed.
	 */
	public void setVisible(boolean b)
	{
		m_bViewOnly = !getILSModel().isAllowEditTab(m_nMode == REGISTRATION_MODE ? tabpanel.REGISTER_SECTION : tabpanel.WAITLIST_SECTION);
		if(m_bViewOnly)
		{
			m_CardPanel.showCard(VIEW_ONLY);
		}
		else
		{
			m_CardPanel.showCard(REGULAR);
		}
		super.setVisible(b);
	}


	/**
	 * Asks each action to recompute its enabled state from the section, the selection and the
	 * user's authorizations.
	 */
	private void updateActions()
	{
		if (m_AddPatronsActn != null)
			m_AddPatronsActn.updateEnabled();

		if (m_TransferActn != null)
			m_TransferActn.updateEnabled();

		if (m_CancelActn != null)
			m_CancelActn.updateEnabled();

		if (m_EmailActn != null)
			m_EmailActn.updateEnabled();

		if (m_ChangeOrderActn != null)
			m_ChangeOrderActn.updateEnabled();

		if (m_PrintRegWaitListActn != null)
			m_PrintRegWaitListActn.updateEnabled();

		if (m_ModifyEntryActn != null)
			m_ModifyEntryActn.updateEnabled();
	}


	public tabpanel.Name getTabName()
	{
		return (m_nMode == REGISTRATION_MODE) ? tabpanel.REGISTER_SECTION : tabpanel.WAITLIST_SECTION;
	}


	public int getMode()
	{
		return m_nMode;
	}


	/**
	 * Requires superclass equality and matching modes, so a registration tab and a waitlist tab
	 * are never equal.
	 */
	public boolean equals( Object obj )
	{
		if ( !( obj instanceof PRRegWaitTab ) )
			return false;
		return super.equals(obj) && ( ((PRRegWaitTab)obj).getMode() == m_nMode );
	}


	/**
	 * Ignores intermediate events while a selection is still changing and refreshes the actions
	 * once it settles.
	 */
	public void valueChanged(ListSelectionEvent e)
	{
		if (e.getValueIsAdjusting())
			return;

		updateActions();
	}


	/**
	 * Table model over Entry objects, one per patron on the section's registration list or
	 * waitlist. Columns 0 and 1 are filled locally with a check flag and a running number; columns
	 * 2 to 11 come from the server row.
	 */
	private class RegWaitModel extends BasicTableModel
	{
		public static final int	CHECK = 0;

		public static final int INDEX    = 1;
		public static final int PAT_NAME = 2;
		public static final int PAT_BARC = 3;
		public static final int PAT_EMAIL = 4;
		public static final int PAT_PHONE = 5;

		public static final int REG_NOTE = 6;
		public static final int REG_DATE = 7;

		public static final int	PAYMENT_AMT = 8;
		public static final int	PAYMENT_METHOD = 9;
		public static final int	PAYMENT_NOTE = 10;
		public static final int	PAYMENT_DATE = 11;

		/**
		 * The patron record ID sits at index 12 only while loading; update removes it. MAX_COL,
		 * also 12, keeps that index out of the visible columns.
		 */
		public static final int	HIDDEN_PRECNUM = 12;
		public static final int	MAX_COL = 12;

		/**
		 * Shared empty vector used until a successful load, and again after a null reply.
		 */
		private final Vector	EMPTY_LIST	= new Vector( 0 );
		private Vector			im_entries	= EMPTY_LIST;
		private String[]		im_Columns;

		public int getActualRowCount()
		{
			return im_entries.size();
		}

		public int getColumnCount()
		{
			return MAX_COL;
		}

		/**
		 * Names are built once and cached. The date column heading depends on the mode.
		 */
		public String getColumnName(int column)
		{
			if ( im_Columns == null )
			{
				im_Columns = new String[MAX_COL];

				im_Columns[CHECK]		= m_String.getString("");
				im_Columns[INDEX]		= m_String.getString("#");
				im_Columns[PAT_NAME]	= m_String.getString("Name");
				im_Columns[PAT_BARC]	= m_String.getString("Barcode");
				im_Columns[PAT_EMAIL]		= m_String.getString("Email");
				im_Columns[PAT_PHONE]		= m_String.getString("Phone");
				im_Columns[REG_NOTE]		= m_String.getString("Note");
				im_Columns[REG_DATE]		= (m_nMode == REGISTRATION_MODE) ? m_String.getString("Date Registered") : m_String.getString("Date Waitlisted");
				im_Columns[PAYMENT_AMT] = m_String.getString("Amount Paid");
				im_Columns[PAYMENT_METHOD] = m_String.getString("Payment Method");
				im_Columns[PAYMENT_NOTE] = m_String.getString("Payment Note");
				im_Columns[PAYMENT_DATE] = m_String.getString("Paid Date");
			}

			return im_Columns[column];
		}

		/**
		 * The Boolean and Integer columns pick up the check-box and number renderers set in
		 * initialize. Amount paid is declared as Number.
		 */
		public Class getColumnClass(int column)
		{
			Class	cls;
			switch (column)
			{
				case CHECK : cls = Boolean.class; break;
				case INDEX : cls = Integer.class; break;

				case PAYMENT_AMT : cls = Number.class; break;

				default    : cls = String.class;  break;
			}

			return cls;
		}

		/**
		 * Relative widths: narrow check and # columns, wide note columns, medium elsewhere. For
		 * example, the note columns get 0.45 against 0.07 for #.
		 */
		public float[] getDefaultColumnWeights()
		{
			int     columnCnt = getColumnCount();
			float[] weights = new float[columnCnt];

			for (int i = 0; i < columnCnt; i++)
			{
				if (i == CHECK || i == INDEX)
					weights[i] = 0.07f;
				else
				{
					if (i == PAYMENT_AMT)
						weights[i] = 0.18f;
					else if ( i == PAT_BARC || i == PAT_EMAIL || i == PAT_PHONE)
						weights[i] = 0.2f;
					else if ( i == PAYMENT_NOTE || i == REG_NOTE  )
						weights[i] = 0.45f;
					else
						weights[i] = 0.25f;
				}
			}

			return weights;
		}

		/**
		 * The # column is always the current row position plus one, so it renumbers after sorting.
		 * The Integer stored at index 1 keeps the load order.
		 */
		public Object getActualValueAt(int row, int column)
		{
			if (column == INDEX)
				return new Integer(row + 1);
			Entry entry = (Entry)im_entries.get(row);
			if (entry == null)
				return null;
			return entry.getValueAt(column);
		}

		private String getPaymentMethodCode(int nRow)
		{
			Entry entry = (Entry)im_entries.get(nRow);
			if (entry == null)
				return null;

			return entry.getPaymentMethodCode();
		}

		public RecordID getPatronRecID(int nRow)
		{
			Entry entry = (Entry)im_entries.get(nRow);
			if (entry == null)
				return null;

			return entry.getPatronRecID();
		}
		public String getRegisteredDate(int nRow)
		{
			Entry entry = (Entry)im_entries.get(nRow);
			if (entry == null)
				return "";

			return entry.getRegisteredDate();
		}

		public String getPaidDate(int nRow)
		{
			Entry entry = (Entry)im_entries.get(nRow);
			if (entry == null)
				return "";

			return entry.getPaidDate();
		}

		/**
		 * Accepts an edit only for an existing row, for a column other than #, and for a value
		 * whose class is exactly the declared column class, such as a Boolean for the check
		 * column.
		 */
		public void setValueAtActualCell(Object value, int row, int column)
		{
			if (row < 0 || row >= getRowCount())
				return;
			if (column < 0 || column == INDEX || column >= getColumnCount())
				return;
			if (value.getClass() != getColumnClass(column))
				return;

			System.out.println("RegWaitTable.setValueAt() ");

			Entry entry = (Entry)im_entries.get(row);
			entry.setValueAt( column, value );
			System.out.print( entry.toString() );
		}

		public void removeRow( int row )
		{
			if ( row < 0 || row >= getRowCount() )
				return;

			im_entries.remove(row);
			fireTableRowsDeleted(row, row);
		}

		/**
		 * Fetches the list for the section and rebuilds the entries. Each server row gets FALSE at
		 * index 0 and its 1-based load number at index 1, which shifts every server field up by
		 * two. The patron ID sent as field 10 therefore lands at index 12 and is removed, leaving
		 * indexes that match the column constants. A null reply empties the table.
		 */
		private void update(RecordID sectionID)
		{
			Map map = MilProgRegProtocol.getRegWaitList(sectionID, m_nMode == REGISTRATION_MODE ? false : true );
			if (map != null)
			{
				String	status = (String)map.get("status");
				if (status.equals("ok"))
				{
					int total = Integer.parseInt((String)map.get("total"));
					im_entries = new Vector(total);
					for (int i = 0; i < total; i++)
					{
						Entry	entry = new Entry();
						List	values = (List) map.get("row"+i);
						System.out.println("row " + i + ": " + values);
						values.add(0, Boolean.FALSE);
						values.add(1, new Integer(i+1));
						String	densedate = (String) values.get(7);

						String	sPatID = (String)values.remove(12);
						RecordID	pid = RecordID.Utils.createID(null, sPatID);
						entry.setValues(values);
						entry.setPatronRecID(pid);
						im_entries.add( i,entry );
					}
				}
			}
			else
				im_entries = EMPTY_LIST;
			fireTableDataChanged();
		}


		/**
		 * Sorts the entries in place and declines the check column or an empty list. Descending
		 * order wraps the comparator in a reverse, except for #, which always sorts ascending by
		 * the stored load number and so restores the server order.
		 */
		public boolean sortModel(int nColumn, boolean bAscending)
		{
			if (nColumn == CHECK)
				return false;
			if ( im_entries.size() <= 0 )
				return false;

			Comparator	c = null;
				c = new EntryComparator(nColumn);

			if (!bAscending && nColumn != INDEX)
				c = new miltablemodel.ReverseComparator(c);

			Collections.sort(im_entries, c);

			return true;
		}


		/**
		 * One table row: the server value list in column order, plus the patron ID taken out of
		 * it. The list received from the server is kept by reference.
		 */
		private class Entry
		{
			private List		im_values;
			private RecordID	im_PatronRecID;

			private void setValues( List values )
			{
				im_values = values;
			}

			private void setPatronRecID( RecordID patronRecID )
			{
				im_PatronRecID = patronRecID;
			}

			private RecordID getPatronRecID()
			{
				return im_PatronRecID;
			}

			private String getPaidDate()
			{
				if (im_values == null)
					return null;
				return (String)im_values.get(PAYMENT_DATE);
			}

			private String getRegisteredDate()
			{
				if (im_values == null)
					return null;
				return (String)im_values.get(REG_DATE);
			}

			private String getPaymentMethodCode()
			{
				if (im_values == null)
					return null;
				return (String)im_values.get(PAYMENT_METHOD);
			}

			/**
			 * Returns display values: dates formatted when they parse as dense timestamps, amounts
			 * passed through money, and payment method codes mapped to their description. Other
			 * columns come back as stored, and out-of-range indexes give null.
			 */
			private Object getValueAt( int index )
			{
				if (im_values == null)
					return null;
				if (index < 0 || index >= im_values.size())
					return null;
				if (index == REG_DATE || index == PAYMENT_DATE )
				{
					return getFormattedDateString((String)im_values.get(index));
				}
				else if (index == PAYMENT_AMT )
				{
					return new money((String)im_values.get(index)).toString();
				}
				else if (index == PAYMENT_METHOD )
				{
					String code = (String)im_values.get(index);
					if(code == null || code.length() == 0)
						return code;
					return PRRegWaitEditPanel.getPaymentMethodDesc(code);
				}
				else
					return im_values.get(index);
			}

			// the dates coming out of the registration table are in
			// dense date format
			private String getFormattedDateString(String DENSEDATE)
			{
				MilDenseTimestamp dense = new MilDenseTimestamp(DENSEDATE);
				if ( dense.isValid() )
					return dense.toIIIFormat(getDateFormat());

				// Text that is not a valid dense date is shown unchanged.
				return DENSEDATE;
			}

			/**
			 * Null values and indexes outside the list are ignored. Values are stored as given,
			 * without the formatting that getValueAt applies.
			 */
			private void setValueAt( int index, Object value )
			{
				if (value == null)
					return;
				if (index < 0 || index >= im_values.size())
					return;
				im_values.set( index, value );
			}

			public String toString()
			{
				StringBuffer sb = new StringBuffer();
				sb.append(  "RegWaitModel.Entry :\n" );
				sb.append(  "im_PatronRecID = ");
				sb.append( im_PatronRecID.toString());
				sb.append( "\n" );

				int size = im_values.size();
				for ( int i = 0; i < size; i++ )
				{
					sb.append( "im_values[ " );
					sb.append(i).append(" ] = ");
					sb.append( im_values.get(i).toString());
					sb.append( "\n" );
				}
				return sb.toString();
			}
		}


		private class EntryComparator implements Comparator
		{
			public int nSortColumn;

			public EntryComparator(int col)
			{
				nSortColumn = col;
			}

			/**
			 * Registered dates compare on their raw dense strings, and # compares the stored load
			 * numbers as Integers. Every other column compares its display text ignoring case, so
			 * amounts and paid dates are ordered as text.
			 */
			public int compare(Object o1, Object o2)
			{
				int i;

				Entry e1 = (Entry) o1;
				Entry e2 = (Entry) o2;

				if ( nSortColumn == REG_DATE)
				{
// compare the raw dense dates rather than the formatted ones
					i = e1.getRegisteredDate().compareToIgnoreCase( e2.getRegisteredDate() );
				}
				else if (nSortColumn == RegWaitModel.INDEX)
				{
					i = ((Integer)e1.getValueAt(nSortColumn)).compareTo((Integer)e2.getValueAt(nSortColumn));
				}
				else
				{
					i = ((String) e1.getValueAt(nSortColumn)).compareToIgnoreCase((String) e2.getValueAt(nSortColumn));
				}
				return i;
			}
		}

	}


	/**
	 * Lists the program's sections for the transfer chooser. Column 0 is a running number added
	 * locally; the rest come from the server row, with the section ID at column 1.
	 */
	private class TransferTableModel extends BasicTableModel
	{
		public static final int INDEX = 0;
		public static final int SECTION_ID = 1;
		public static final int LOCATION = 2;
		public static final int AVAILABLE = 3;
		public static final int WAITLIST = 4;
		public static final int DATE = 5;
		public static final int INSTRUCTOR = 6;

		public static final int	MAX_COL = 7;

		private final Vector EMPTY_LIST	= new Vector( 0 );
		private Vector			im_entries	= EMPTY_LIST;
		private String[]		im_Columns;

		public int getActualRowCount()
		{
			return im_entries.size();
		}

		public int getColumnCount()
		{
			return MAX_COL;
		}

		public String getColumnName(int column)
		{
			if ( im_Columns == null )
			{
				im_Columns = new String[MAX_COL];
				im_Columns[INDEX] = m_String.getString("#");
				im_Columns[SECTION_ID] = m_String.getString("Record Number");
				im_Columns[LOCATION] = m_String.getString("Location");
				im_Columns[AVAILABLE] = m_String.getString("Available Seats");
				im_Columns[WAITLIST] = m_String.getString("# On Waitlist");
				im_Columns[DATE] = m_String.getString("Date/Time");
				im_Columns[INSTRUCTOR] = m_String.getString("Instructor");
			}

			return im_Columns[column];
		}

		public Class getColumnClass(int column)
		{
			Class	cls;
			switch (column)
			{
				case INDEX: cls = Number.class; break;

				default : cls = String.class;  break;
			}

			return cls;
		}

		public float[] getDefaultColumnWeights()
		{
			int     columnCnt = getColumnCount();
			float[] weights = new float[columnCnt];

			for (int i = 0; i < columnCnt; i++) {
				if (i == INDEX)
					weights[i] = 0.08f;
				else
					weights[i] = 0.25f;
			}

			return weights;
		}

		/**
		 * The available-seats cell gets the localized "-Waitlist" suffix whenever the section's
		 * waitlist count is above zero, so "0" with 2 waiting shows as 0 plus the suffix.
		 */
		public Object getActualValueAt(int row, int column)
		{
			SectionEntry entry = (SectionEntry)im_entries.get(row);
			if (entry == null)
				return null;
			if ( column == AVAILABLE && (new Integer((String)entry.getValueAt(WAITLIST))).intValue() > 0 )
			{
				return entry.getValueAt(column) + m_String.getString("-Waitlist");
			}
			else
			{
				return entry.getValueAt(column);
			}
		}

		public RecordID getSectionRecID(int row)
		{
			SectionEntry entry = (SectionEntry)im_entries.get(row);
			if (entry == null)
				return null;

			return entry.getSectionRecID();
		}
		/**
		 * Parses the stored text rather than the suffixed display value.
		 */
		public int getAvailableSpace(int row)
		{
			SectionEntry entry = (SectionEntry)im_entries.get(row);
			if (entry == null)
				return 0;
			return (new Integer((String)entry.getValueAt(AVAILABLE))).intValue();
		}
		public int getWaitlist(int row)
		{
			SectionEntry entry = (SectionEntry)im_entries.get(row);
			if (entry == null)
				return 0;
			return (new Integer((String)entry.getValueAt(WAITLIST))).intValue();
		}

		/**
		 * Edits to chooser cells are ignored.
		 */
		public void setValueAtActualCell(Object value, int row, int column)
		{
		}

		public void removeRow( int row )
		{
			if ( row < 0 || row >= getRowCount() )
				return;

			im_entries.remove(row);
			fireTableRowsDeleted(row, row);
		}

		/**
		 * Appends a row whose first field is the section ID. Unlike update, it inserts no running
		 * number, so the ID stays at index 0.
		 */
		public void addRow(List rowData)
		{
			SectionEntry entry = new SectionEntry();
			String	sSectionID = (String)rowData.get(0);
			RecordID	rid = RecordID.Utils.createID(null, sSectionID);
			entry.setValues(rowData);
			entry.setSectionRecID(rid);
			im_entries.add(entry);
			fireTableDataChanged();
		}

		/**
		 * Rebuilds the list from the program's sections and returns the row of the current
		 * section, or -1 when that section is skipped or absent. j counts only kept rows, so
		 * skipping leaves no gaps. For sections A, B and C with B current and skipping off, they
		 * get #1 to #3 and 1 is returned. With skipping on, A and C get #1 and #2 and -1 is
		 * returned.
		 */
		private int update(RecordID rid, boolean bSkipCurrentSection)
		{
			int	nSelectRow = -1;

			Map	map = MilProgRegProtocol.getSectionList(getProgramRecord().getRecordID());

			if (map != null)
			{
				String	 status = (String)map.get("status");
				if (status != null &&
					status.equals("ok"))
				{
					int j = 1;
					int rows = Integer.parseInt((String)map.get("rows"));
					im_entries = new Vector(rows);
					for (int i = 0; i < rows; i++)
					{
						SectionEntry entry = new SectionEntry();
						List	values = (List) map.get("row"+i);
						if (values != null)
						{
							// Check if it is the current section
							String	sSectionID = (String)values.get(0);
							// Matches the server's ID text against the current section's RecordID
							// text.
							if (sSectionID != null &&
								sSectionID.compareTo(rid.toString()) == 0)
							{
								if ( bSkipCurrentSection )
									continue;
								else
									nSelectRow = j-1;
							}

							// Inserting the number at index 0 shifts the section ID to SECTION_ID
							// and the date to DATE. A date that is not a valid dense timestamp
							// stays raw.
							values.add(0, new Integer(j));
							String	densedate = (String) values.get(DATE);
							MilDenseTimestamp	dense = new MilDenseTimestamp(densedate);
							if ( dense.isValid() )
								values.set(DATE, dense.toIIIFormat(getDateFormat()));

							sSectionID = (String)values.get(SECTION_ID);
							RecordID sectionRecID = RecordID.Utils.createID(null, sSectionID);
							entry.setValues(values);
							entry.setSectionRecID(sectionRecID);
							im_entries.add(j-1, entry);
							j++;
						}
					}
				}
			}
			else
				im_entries = EMPTY_LIST;
			fireTableDataChanged();
			return nSelectRow;
		}


		private class SectionEntry
		{
			private List		im_values;
			private RecordID	im_SectionRecID;

			private void setValues( List values )
			{
				im_values = values;
			}

			private void setSectionRecID( RecordID sectionRecID )
			{
				im_SectionRecID = sectionRecID;
			}

			private RecordID getSectionRecID()
			{
				return im_SectionRecID;
			}
			private Object getValueAt( int index )
			{
				if (im_values == null)
					return null;
				if (index < 0 || index >= im_values.size())
					return null;
				else
					return im_values.get(index);
			}

			private void setValueAt( int index, Object value )
			{
				if (value == null)
					return;
				if (index < 0 || index >= im_values.size())
					return;
				im_values.set( index, value );
			}

			public String toString()
			{
				StringBuffer sb = new StringBuffer();
				sb.append(  "TransferTableModel.Entry :\n" );
				sb.append(  "im_SectionRecID = ");
				sb.append( im_SectionRecID.toString());
				sb.append( "\n" );

				int size = im_values.size();
				for ( int i = 0; i < size; i++ )
				{
					sb.append( "im_values[ " );
					sb.append(i).append(" ] = ");
					sb.append( im_values.get(i).toString());
					sb.append( "\n" );
				}
				return sb.toString();
			}
		}

	}
	

	/**
	 * Adds patrons to the linked section's registration list, or to its waitlist in waitlist mode.
	 * It then reloads and refreshes, and prints a receipt when Registration reports success.
	 */
	private class AddPatronsAction extends PRAction
	{
		private AddPatronsAction()
		{
			super((m_nMode == REGISTRATION_MODE) ? "_registration_add_patrons" : "_waitlist_add_patrons", (m_nMode == REGISTRATION_MODE) ? "&Register" : "A&dd Patrons" );
		}

		public void actionPerformed(ActionEvent e)
		{
			Registration registration = getRegistration();
			if (m_nMode == WAITLIST_MODE)
				registration.setWaitlist(true);
			RecordID sectionID = m_ILSModel.getLinkedRecord().getRecordID();
			// The linked section is opened read-only for the add and closed after the view is
			// refreshed.
			SectionRecord section = (SectionRecord)RecordManager.Utils.openRecord(this, sectionID, RecordOp.READ);
				registration.add(section);

			getSectionRecord().load(true);

			updateView();
			m_ILSModel.fireLinkedStateChanged();
			updateActions();
			section.close();

			if(registration.isSuccessful())
				registration.printReceipt();
		}

		/**
		 * Requires a section and authorization 770, then follows whether the section currently
		 * accepts registrations or waitlist entries.
		 */
		public void updateEnabled()
		{
			if (getSectionRecord() == null || !user.getCurrentUser().hasAuthorization(770))
			{
				setEnabled(false);
				return;
			}
			
			if (m_nMode == REGISTRATION_MODE)
				setEnabled(getSectionRecord().canRegister());
			else
				setEnabled(getSectionRecord().canWaitlist());
		}
	}

	private class TransferAction extends PRAction
	{
		private TransferAction()
		{
			super((m_nMode == REGISTRATION_MODE) ? "_registration_transfer" : "_waitlist_transfer", "Tra&nsfer");
		}

		public void actionPerformed(ActionEvent e)
		{
			transferRegistration();
		}

		/**
		 * Requires a section, a program that allows registration, authorization 770 and exactly
		 * one selected row, since transferRegistration moves a single entry.
		 */
		public void updateEnabled()
		{
			if (getSectionRecord() == null || !getProgramRecord().isRegistrationPossible() || !user.getCurrentUser().hasAuthorization(770))
			{
				setEnabled(false);
				return;
			}

			int rows[] = m_Table.getSelectedRows();
			if(rows.length == 1)
			{
				setEnabled(true);
			}
			else
			{
				setEnabled(false);
			}
		}
	}

	private class CancelAction extends PRAction
	{
		private CancelAction()
		{
			super((m_nMode == REGISTRATION_MODE) ? "_registration_cancel" : "_waitlist_cancel", "Cancel");
		}

		public void actionPerformed(ActionEvent e)
		{
			cancelRegistration();
		}

		/**
		 * Enabled for any non-empty selection, because cancelRegistration loops over every
		 * selected row.
		 */
		public void updateEnabled()
		{
			if (getSectionRecord() == null || !user.getCurrentUser().hasAuthorization(770))
			{
				setEnabled(false);
				return;
			}

			int rows[] = m_Table.getSelectedRows();
			if(rows.length > 0)
			{
				setEnabled(true);
			}
			else
			{
				setEnabled(false);
			}
		}
	}

	private class EmailAction extends PRAction
	{
		private EmailAction()
		{
			super((m_nMode == REGISTRATION_MODE) ? "_registration_email_patrons" : "_waitlist_email_patrons", "Emai&l");
		}

		public void actionPerformed(ActionEvent e)
		{
			emailPatron();
		}

		/**
		 * Requires authorization 773 instead of 770, plus at least one selected row.
		 */
		public void updateEnabled()
		{
			if (getSectionRecord() == null || !user.getCurrentUser().hasAuthorization(773))
			{
				setEnabled(false);
				return;
			}

			int rows[] = m_Table.getSelectedRows();
			if(rows.length > 0)
			{
				setEnabled(true);
			}
			else
			{
				setEnabled(false);
			}
		}
	}


	/**
	 * Its command name does not depend on the mode. Its button is placed only in waitlist mode.
	 */
	private class ChangeOrderAction extends PRAction
	{
		private ChangeOrderAction()
		{
			super("_change_order", "Change P&osition");
		}

		public void actionPerformed(ActionEvent e)
		{
			changeOrder();
		}

		/**
		 * Requires authorization 772 and exactly one selected row.
		 */
		public void updateEnabled()
		{
			if (getSectionRecord() == null || !user.getCurrentUser().hasAuthorization(772))
			{
				setEnabled(false);
				return;
			}

			int rows[] = m_Table.getSelectedRows();
			if(rows.length == 1)
			{
				setEnabled(true);
			}
			else
			{
				setEnabled(false);
			}
		}
	}

	private class PrintRegWaitListAction extends PRAction
	{
		private PrintRegWaitListAction()
		{
			super((m_nMode == REGISTRATION_MODE) ? "_registration_print_attendance" : "_waitlist_print_attendance",
					(m_nMode == REGISTRATION_MODE) ? "&Print Registered List" : "Pr&int Waitlist");
		}

		public void actionPerformed(ActionEvent evt)
		{
			printRegistrationList();
		}

		/**
		 * Enabled whenever the section has at least one field in the list for this mode,
		 * regardless of selection or authorization.
		 */
		public void updateEnabled()
		{
			SectionRecord section = getSectionRecord();
			if (section == null)
			{
				setEnabled(false);
				return;
			}

			if (m_nMode == REGISTRATION_MODE)
				setEnabled(section.getRegistrationFields().size() > 0);
			else
				setEnabled(section.getWaitlistFields().size() > 0);
		}
	}

	private class ModifyEntryAction extends PRAction
	{
		private ModifyEntryAction()
		{
			super((m_nMode == REGISTRATION_MODE) ? "_registration_modify" : "_waitlist_modify", "&Modify");
		}

		public void actionPerformed(ActionEvent e)
		{
			modifyRegWaitEntry();
		}

		/**
		 * Requires authorization 770 and exactly one selected row, matching modifyRegWaitEntry,
		 * which edits a single row.
		 */
		public void updateEnabled()
		{
			if (getSectionRecord() == null || !user.getCurrentUser().hasAuthorization(770))
			{
				setEnabled(false);
				return;
			}

			int rows[] = m_Table.getSelectedRows();
			if(rows.length == 1)
			{
				setEnabled(true);
			}
			else
			{
				setEnabled(false);
			}
		}
	}

	/**
	 * Orders the packed print lines by their whole text, ignoring case.
	 */
	static class CaseInsensitiveStringComparator implements Comparator 
	{
		public int compare(Object o1,Object o2)
		{
			return(((String) o1).compareToIgnoreCase((String) o2));
		}
	}


	/**
	 * Dispatches on the numeric IDs given to the popup items in initialize. An unknown ID does
	 * nothing.
	 */
	public void popupAction( popupevent e )
	{
		int nPopupeventID = e.getID();

		switch( nPopupeventID )
		{
			case 66:
				transferRegistration();
				break;
			case 67:
				cancelRegistration();
				break;
			case 68:
				emailPatron();
				break;
			case 69:
				changeOrder();
				break;
			case 70:
				modifyRegWaitEntry();
				break;
		}
	}

	/**
	 * True when the point where the popup opened falls on a table row. rowAtPoint returns -1 for
	 * points below the last row.
	 */
	public boolean validRow( Point p )
	{
		int nRow = m_Table.rowAtPoint(p);
		if(nRow < 0 || nRow >= m_Table.getRowCount())
		{
			return false;
		}
		return true;
	}

    public void popupMenuCanceled(PopupMenuEvent e) {}
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}

	/**
	 * The first pass hides every item in view-only mode and enables all items only when the popup
	 * opened over a row.
	 */
	public void popupMenuWillBecomeVisible(PopupMenuEvent e)
	{
		Point p = m_PopupMenu.getPointInvokedAt();
		Component ca[] = m_PopupMenu.getComponents();
		boolean enable = validRow(p);
		for(int i=0; i < ca.length; i++)
		{
			if((ca[i] instanceof iiimenuitem))
			{
				((iiimenuitem) ca[i]).setVisible(!m_bViewOnly);
				((iiimenuitem) ca[i]).setEnabled(enable);
			}
		}

		// This second pass overrides the row check above for four items: Transfer, Change Position
		// and Modify need a single selected row, and Cancel needs only its authorization. Each item
		// also needs the authorization its action requires.
		int [] nRows = m_Table.getSelectedRows();
		boolean isSingleRow = (nRows.length == 1);

		boolean bCanEdit = user.getCurrentUser().hasAuthorization(770);

		m_TransferRegistration.setEnabled(isSingleRow && bCanEdit);
		m_ChangeOrder.setEnabled(isSingleRow && user.getCurrentUser().hasAuthorization(772));
		m_ModifyNote.setEnabled(isSingleRow && bCanEdit);
		m_CancelRegistration.setEnabled(bCanEdit);
		// Email is the only item that still depends on the row under the popup.
		m_EmailPatron.setEnabled(enable && user.getCurrentUser().hasAuthorization(773));
	}
}
