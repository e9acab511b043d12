/*
 * Swing tab panel that lists the checkin records (journals) routed to the parent record held in
 * the ILSModel, and lets the user add, remove and print them. When the model reports a new routing
 * or patron parent, the panel loads it into an RJLFile, reads its routing link fields and fills a
 * table model whose columns depend on whether routing is patron based. Add opens a record browser;
 * a chosen checkin record comes back through recordAction, and editrout updates the checkin
 * record, saves the file's links and refreshes the table. Delete does the same for the selected
 * row. A status panel below the table edits the file's priority, short address and suspend dates,
 * and doQuit writes the dates back before unloading the file.
 */
package com.taltalix;

import com.taltalix.print.PrintDoc;
import com.taltalix.record.CheckinRecord;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.RoutingRecord;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.Subfield;
import com.taltalix.text.VarField;
import com.taltalix.util.Lists;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.Document;

/**
 * Serves as the listener for its own buttons and as the record listener for the browse dialog
 * opened in browseAddJourn.
 */
class routeditpanel extends tabpanel implements ActionListener, recordlistener
{
	JTable m_Table;
	/**
	 * Shared source of localized strings for column labels, tab title and messages.
	 */
	public static milstring m_String = milstring.getInstance();
    /**
     * Created once in the constructor and reused; setRecord swaps the record it wraps whenever the
     * parent changes or a browse result arrives.
     */
    RJLFile m_RJLFile;
	/**
	 * Record ID of the last checkin chosen in the browse dialog.
	 */
	RecordID    m_CheckinID;
	String      m_sUseRouteRecLabels[] = {routeditpanel.m_String.getString("Record Number"), routeditpanel.m_String.getString("Title")};
	String      m_sUsePatronLabels[] = {routeditpanel.m_String.getString("Notify by E-mail"),routeditpanel.m_String.getString("Record Number"), routeditpanel.m_String.getString("Title")};
	String 		m_sLabels[]; // chosen by the routing type (patron or routing record)
	/**
	 * Overwritten in the constructor with the length of the chosen label array.
	 */
	int         m_numColumns = 2;
    /**
     * Column indexes stay -1 until the constructor picks a layout. In routing record mode the
     * notify column stays -1, so no real column ever matches it. The patron layout uses notify 0,
     * number 1, title 2.
     */
    private int m_nRecordNumberColumn = -1;
    private int m_nJournalTitleColumn = -1;
    private int m_nNotifyEmailColumn = -1;
	routedittablemodel 	m_TableModel;
	/**
	 * The only entry put into the hot tag vector in the constructor.
	 */
	String		m_sTag = "t";

	JTextField 	m_Text;
    private JButton m_Add;
    private JButton m_Del;
    private JButton m_Submit;
    /**
     * Never added to the panel; actionPerformed makes it the root pane's default button.
     */
    private JButton m_DummyBtn = new JButton();

	private Vector listeners = new Vector();

	protected static milproto m_Milproto = new milproto(1);

	/**
	 * Operation names passed to editrout and on to routrec.updateWorkrec.
	 */
	private final String ROUT_OP_ADD = "add";
	private final String ROUT_OP_DELETE = "delete";
	private final String ROUT_CHECKIN_TAG = "z";
    /**
     * Set by setEnabled and checked by doSelectRow.
     */
    private boolean m_bEnabled = true;
    /**
     * True only between setupActions and removeActions. While false, setPrintEnabled only records
     * the value in m_bEnablePrinter, and setupActions applies it later.
     */
    private boolean m_bActionsSetup = false;
    private boolean m_bEnablePrinter = false;
    /**
     * Created in pack, so it is null until pack has run.
     */
    private RoutStatusPanel m_StatusPanel;
    private ILSModel m_ILSModel;
    /**
     * Created on the first setILSModel call and reused after that, so the same listener object is
     * removed and re-added.
     */
    private ILSListener m_ILSListener;

	/**
	 Constructor
	 */
	public routeditpanel(ILSModel ilsModel)
	{
        // The model is only stored here; the listener is registered later by setILSModel, which
        // enter calls.
        m_ILSModel = ilsModel;

		// create HotTag stuff
		Vector tags = new Vector();
		tags.addElement(m_sTag);

			// define botton actions data

		m_Add = computil.getJButton("A&dd Journal");
		m_Add.addActionListener(this);
		m_Del = computil.getJButton("De&lete Journal");
		m_Del.addActionListener(this);
		m_Submit = computil.getJButton("&Use");
        RecordType routType = RoutInfo.getRoutRecordType();
        // The %0 placeholder takes the display title of the routing record type, giving the Use
        // button its label.
        computil.changeJButton(m_Submit, "&Use this %0", new Object[] {routType.getTitleDisplay()});
		m_Submit.addActionListener(this);

		m_Table 	= new JTable();

        // The column layout is fixed once, here. Patron routing adds a leading notify-by-email
        // column before record number and title.
        if ( RoutInfo.isPatronRouting() )
        {
            m_sLabels = m_sUsePatronLabels;
            m_nNotifyEmailColumn = 0;
            m_nRecordNumberColumn = 1;
            m_nJournalTitleColumn = 2;
        }
        else
        {
            m_sLabels = m_sUseRouteRecLabels;
            m_nRecordNumberColumn = 0;
            m_nJournalTitleColumn = 1;
        }
        // 3 columns for patron routing, 2 otherwise.
        m_numColumns = m_sLabels.length;
		m_TableModel = new routedittablemodel(m_numColumns, m_sLabels);
		m_Table.setModel(m_TableModel);
		// Applies to every Object-typed column; the notify column gets its own renderer and editor
		// below.
		m_Table.setDefaultRenderer(Object.class, new SierraDefaultTableCellRenderer());

        m_Table.setCellSelectionEnabled(false);
        m_Table.setColumnSelectionAllowed(false);
	    m_Table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);

        m_Table.setBackground(getBackground());

        if ( m_nNotifyEmailColumn >= 0 )
        {
            m_Table.getColumnModel().getColumn(m_nNotifyEmailColumn).setCellRenderer(null);
            m_Table.getColumnModel().getColumn(m_nNotifyEmailColumn).getCellRenderer();
            // The notify column draws its Boolean values with the centered checkbox renderer
            // defined in this class.
            m_Table.getColumnModel().getColumn(m_nNotifyEmailColumn).setCellRenderer(new iiicheckboxrenderer());
        }
		JCheckBox centeredCheckBox = new SierraJCheckBox();
		centeredCheckBox.setHorizontalAlignment(SwingConstants.CENTER);
        if ( m_nNotifyEmailColumn >= 0 )
            m_Table.getColumnModel().getColumn(m_nNotifyEmailColumn).setCellEditor(new DefaultCellEditor(centeredCheckBox));
		// A double click on any column except the notify column goes to doSelectRow; clicks on the
		// checkbox column are left to its editor.
		m_Table.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				if (e.getClickCount() == 2 && m_Table.columnAtPoint(e.getPoint()) != m_nNotifyEmailColumn)
				{
					doSelectRow(m_Table.rowAtPoint(e.getPoint()));
				}
			}
		});

		m_Table.getTableHeader().addMouseListener(new MouseAdapter()
		{
			public void mouseReleased(MouseEvent e)
			{
				// getModifiers includes held modifier keys, so the equality holds only for a plain
				// left-button release with no Shift, Ctrl or Alt.
				if(    e.getModifiers() == InputEvent.BUTTON1_MASK
                    && e.getSource() == m_Table.getTableHeader()
                    && m_Table.columnAtPoint(e.getPoint()) == m_nNotifyEmailColumn )
				{
					// Flips every row's notify flag at once.
					m_TableModel.toggleEmailNotification();
				}
			}
		});

		// Holds no record until doParentRecordChanged or recordAction calls setRecord.
		m_RJLFile = new RJLFile();

 		setSierraTabTitle(m_String.getString("Journals"));

		// Escape anywhere in the focused window sends an event with command Quit to
		// actionPerformed, with this panel as its source.
		registerKeyboardAction(this, "Quit", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0, false), JComponent.WHEN_IN_FOCUSED_WINDOW);
        // The buttons stay hidden until setSelectMode chooses which ones to show.
        m_Add.setVisible(false);
        m_Del.setVisible(false);
        m_Submit.setVisible(false);
	}


    /**
     * Moves the listener onto the given model and reloads the table. enter passes the model
     * already held, so the remove-then-add leaves exactly one registration on it.
     */
    public void setILSModel( ILSModel ilsModel )
    {
        if ( ilsModel != null && m_ILSListener != null )
            m_ILSModel.removeILSListener(m_ILSListener);
        m_ILSModel = ilsModel;
        if ( m_ILSListener == null)
        {
            m_ILSListener  = new ILSListener()
            {
                public void ILSAction(ILSEvent  e)
                {
                    // parent record changed
                    if ( e.getId() == 15 )
                    {
                        doParentRecordChanged();
                    }
                }
            };
        }
        m_ILSModel.addILSListener(m_ILSListener);
        // Reloads rows for whatever parent the new model has, even if no event has arrived.
        tableChanged();
    }


	/**
	 Set column width ratios.
	 @param tableWidth int value specifying total width.
	 */
   public void setColumnWidths(int tableWidth)
   {
		int total_weight = 0;
		// find the sum of all the weights
		for( int i=0; i < m_TableModel.getColumnCount(); i++ )
		{
			total_weight += m_TableModel.getWeight( i );
		}
		// size the table columns
		for( int i=0; i < m_TableModel.getColumnCount(); i++ )
		{
				  TableColumn aColumn = m_Table.getColumnModel().getColumn(i);
				  int nWidth = (int) ( (float) tableWidth * m_TableModel.getWeight( i ) / total_weight );
				  aColumn.setPreferredWidth( nWidth );
				  aColumn.setResizable( true );
		}
		// With false, any leftover width is spread across all columns instead of only the last
		// one.
		m_Table.sizeColumnsToFit(false);
   }


	/**
	 * Every resize recomputes column widths from the panel's full width.
	 */
	public void setBounds(int x, int y, int width, int height)
	{
		super.setBounds(x, y, width, height);
   		setColumnWidths(width);
	}


	/**
	 * Builds the layout; m_StatusPanel exists only after this runs. For right-to-left orientation
	 * the button order and padding panels are reversed, so Add stays first in reading order.
	 */
	public void pack()
	{
        computil.applyComponentOrientation(this);
        setLayout(new BorderLayout());
		// button row: add, delete and use
		int x = 0;
		iiipanel north = new iiipanel();
        computil.applyComponentOrientation(north);
        north.setLayout(new GridBagLayout());

        boolean l2r = computil.isLeftToRight(this);

        if ( l2r )
        {
            north.add(new JPanel(), new iiigbc(x++, 0, 21, 1));
            north.add(new JPanel(), new iiigbc(x++, 0, 21, 1));

            north.add(m_Add, new iiigbc(x++, 0, 21, 1));
            north.add(m_Del, new iiigbc(x++, 0, 21, 1));
            north.add(m_Submit, new iiigbc(x++, 0, 21, 1));
        }
        else
        {
            north.add(m_Submit, new iiigbc(x++, 0, 21, 1));
            north.add(m_Del, new iiigbc(x++, 0, 21, 1));
            north.add(m_Add, new iiigbc(x++, 0, 21, 1));

            north.add(new JPanel(), new iiigbc(x++, 0, 21, 1));
            north.add(new JPanel(), new iiigbc(x++, 0, 21, 1));
        }

		// Leaves a 10 pixel gap below the button row.
		north.setBorder( BorderFactory.createEmptyBorder(0,0,10,0) );
        add(north, BorderLayout.NORTH);
		add(new JScrollPane(m_Table));

        // The status panel gets the same patron-routing flag that chose the table columns.
        m_StatusPanel = new RoutStatusPanel(m_ILSModel, RoutInfo.isPatronRouting() );
        m_StatusPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        add(m_StatusPanel, BorderLayout.SOUTH);
	}

    /**
     * Reacts to a parent change from the model. No parent: hide the buttons and disable print. A
     * parent that is neither a routing nor a patron record is ignored. Otherwise the old file is
     * unloaded and the new record is loaded, busied and shown.
     */
    private void doParentRecordChanged()
    {
        if ( m_ILSModel.getParentRecord() == null )
        {
            setPrintEnabled(false);
            m_Add.setVisible(false);
            m_Del.setVisible(false);
            m_Submit.setVisible(false);
            return;
        }

        if ( !  (    m_ILSModel.getParentRecord() instanceof RoutingRecord
                  || m_ILSModel.getParentRecord() instanceof PatronRecord ) )
            return;

        // unload the current RJLFile
        if ( ! m_RJLFile.unloadRecord(this))
            return ;

        setPrintEnabled(true);
		// The new record must be set before tableChanged, because getRoutLinks reads from it.
		m_RJLFile.setRecord(m_ILSModel.getParentRecord());

		// now busy our routing journal file
        m_RJLFile.busy();
		setEnabled(true);

        tableChanged();

		// The status panel is null until pack has run.
		if (m_StatusPanel != null) {
			m_StatusPanel.setRJLFile(m_RJLFile);
		}
    }

    /**
     * Select mode shows only Use. Otherwise Add and Delete appear only if the model allows editing
     * routing records.
     */
    public void setSelectMode( boolean bMode)
    {
        m_Submit.setVisible(bMode);
        m_Add.setVisible(!bMode && m_ILSModel.isAllowEditRectype(RecordType.ROUTING));
        m_Del.setVisible(!bMode && m_ILSModel.isAllowEditRectype(RecordType.ROUTING));
    }



	/**
	 * requestfocus
	 * requests that the Table recieve focus
	 */
	public void requestFocus()
	{
		m_Table.requestFocus();
	}
	/**
	 * Rebuilds rows from the file's routing links when a parent exists, then selects the first row
	 * whenever there is one. Without a parent, the old rows are redisplayed.
	 */
	public void tableChanged()
	{
        computil.applyComponentOrientation(m_Table);

        if (m_ILSModel.getParentRecord() != null)
        {
            java.util.List checkins = m_RJLFile.getRoutLinks(); // zxxx fields
            m_TableModel.setCheckins( checkins);
        }
		m_TableModel.fireTableDataChanged();
		if (m_Table.getRowCount() > 0)
			m_Table.setRowSelectionInterval(0,0);
	}


	/**
	 doSelectRow is called when one double clicks on a row in the table.
	 It does nothing beyond checking that the panel is enabled.
	 */
	public void doSelectRow(int row)
	{
		if(!m_bEnabled)
			return;
	}


	/**
	 * Opens a record browser to pick a checkin record to route.
	 */
	private void browseAddJourn(String s)
	{
        ShowRecord sr = new ShowRecord();

        ILSModel model = sr.getILSModel();

        model.setParentRectype(RecordType.BIB);
        model.setDefaultFunction(tabpanel.CHECKIN_CARD, ILSModel.FUNCTION_CHECKIN);
        sr.getBibPanel().setCanToggleMode(true);
        model.getPolicy().setViewAllowed(ILSModel.MEDIA_VIEW, true);
        sr.setRectypes(new RecordType[]{RecordType.BIB, RecordType.CHECKIN});
        model.setAllowCreateAny(false);
        model.setAllowCreateRectype( new RecordType[]{
             RecordType.BIB, RecordType.CHECKIN }, true );
        model.setParentView(ILSModel.BROWSE_VIEW);
        model.setAllowSelectRectype( RecordType.CHECKIN );
        model.setPrimaryLinkType(RecordType.CHECKIN);
        model.enableSelectSpecific(true);
        model.setDefaultTab(RecordType.CHECKIN, tabpanel.ROUTING);

        sr.setSearchString(s);
		// Events from this dialog reach recordAction only while showDialog is running.
		sr.addRecordListener(this);
		// The dialog title includes the current routing file's name.
		sr.showDialog(this, m_String.format("Add Journal to %0", new Object[] {m_RJLFile.getName()}));
		sr.removeRecordListener(this);
        sr = null;
    }


	/**
	 * Handles events only from a ShowRecord. It re-points the file at the current parent first,
	 * because the browse dialog may have changed records. On USE with a record ID, the checkin is
	 * routed with the copy number carried in the event data, and the table and status panel are
	 * refreshed.
	 */
	public void recordAction(recordevent e)
	{
		if (e.getSource() instanceof ShowRecord)
		{
		    m_RJLFile.setRecord(m_ILSModel.getParentRecord());
			// record selected
			if (e.getID() == recordevent.USE)
			{
			    RecordID recID = e.getRecordID();
				if(recID != null)
				{
				    System.out.println(recID.toString());
	                m_CheckinID = recID;
	                // The event data must be an Integer copy number; a null value would fail at
	                // intValue.
	                Integer i = (Integer) e.getData();
			        int intVal = i.intValue();
				    editrout( (CheckinRecord) e.getRecord(), intVal, ROUT_OP_ADD);

			        tableChanged();

					// The journal count shown in the status panel changes after an add.
					if ( RoutInfo.isPatronRouting() && m_StatusPanel != null)
						m_StatusPanel.setRJLFile(m_RJLFile);
				}
		    	((ShowRecord) e.getSource()).closeDialog();
			}
		}
	}

	/**
	 * Shows err_str in a message box under a fixed "Routing Action Unsuccessful" heading.
	 */
	private void signalServerErr( String err_str ) {
		milmsgbox mb = new milmsgbox(m_String.getString("Routing Action Unsuccessful:"));
		mb.addMessage(err_str);
		mb.showDialog(this);
	}

	/**
	 * Busies the checkin record and stops with an error if it did not become locked. An add stops
	 * if the checkin already appears in the table, unloading the record first. Otherwise routrec
	 * adds or removes this file as a routee, updates the work record and saves the file's links.
	 * On a result of 0 the checkin gets a partial update; any other result unloads it.
	 */
	private void editrout(CheckinRecord crec, int copyNum, String op)
    {
		RecordUtils.busyRecord(crec);
		if (!crec.isLocked())
        {
			signalServerErr(m_String.getString("Checkin record is already in use by the system."));
			return;
		}
		else
        {
			if ((op.equals(ROUT_OP_ADD)) && (m_TableModel.contains(crec.getRecordID())))
            {
				RecordUtils.unloadRecord(crec, this);
				signalServerErr(m_String.getString("Checkin record already routed."));
				return;
			}
		}

		// The early returns above happen before the busy cursor starts, so they need no
		// unbusyCursor.
		busyCursor();

		routrec rrec = new routrec(crec);

		if (op.equals(ROUT_OP_ADD))
        {
			// The new routee is placed by priority at the given copy number.
			rrec.insertRouteeByPriority( m_RJLFile, copyNum);
		}
		if (op.equals("del"))
        {
            String id = m_RJLFile.getIdentifier();

			// The routee to remove is found by this routing file's identifier.
			rrec.removeRoutee(id);
		}
		rrec.updateWorkrec(m_RJLFile,op,1);
		// A return of 0 takes the path that keeps and updates the checkin record.
		if (m_RJLFile.saveRoutLinks(this) == 0) {
			crec.partialUpdate('4');
		} else RecordUtils.unloadRecord(crec, this);
		unbusyCursor();
	}


    public void actionPerformed(ActionEvent e)
	{
        // Makes the never-shown dummy button the root pane's default button.
        if ( getRootPane() != null )
            getRootPane().setDefaultButton(m_DummyBtn);
		Object componentClicked = e.getSource();

        if ( componentClicked == m_Submit )
        {
            // someone hit the 'Use This Journal' button
            //
            fireRecordEvent(new recordevent(this, recordevent.USE, m_ILSModel.getParentRecord()));
            return;
        }

        if ( componentClicked == m_Add )
		{
			// The browse dialog opens with an empty search string.
			browseAddJourn("");
		}

      	if ( componentClicked == m_Del )
		{
            int selectedRow = m_Table.getSelectedRow();
            // With no row selected, nothing is deleted.
            if ( selectedRow == -1)
                return;

			String recnum = (String) m_TableModel.getValueAt(selectedRow,m_nRecordNumberColumn);
			// Drops the last character of the displayed record number before the lookup; for
			// example "ABC9" becomes "abc" after lowercasing.
			recnum = recnum.substring(0, recnum.length() - 1);
			RecordID id = RecordID.getRecordID(recnum.toLowerCase());

			// The checkin is reopened for writing by ID and closed after editrout, whatever
			// editrout's outcome.
			CheckinRecord crec = (CheckinRecord)WorkRec.getRecord(this, id , WorkRec.Op.WRITE);
			editrout(crec, 1, "del");
			crec.close();
			tableChanged();

			if ( RoutInfo.isPatronRouting() && m_StatusPanel != null)
					m_StatusPanel.setRJLFile(m_RJLFile);
		}
	 }

    /**
     * Prints after the user confirms a printer. The title is the file name, today's date and a
     * blank line. The rows are a copy of the table with notify flags shown as "yes" or "no ", and
     * the routee info from the file is appended as extra sections.
     */
    public void doPrint()
    {
        if ( !milprinter.getStandardPrinter().select(true ))
            return;

        // form information vector
		Vector vTitle = new Vector();
		vTitle.addElement("Routing Information for " + m_RJLFile.getName());

		String sDate = iiiutils.getTodaysDate();
		vTitle.addElement(sDate);
		vTitle.addElement(" ");

        Vector vRouteeInfo = new Vector();
        m_RJLFile.getRouteeInfo(vRouteeInfo);

        Vector vRoutingTable = new Vector();
        Vector vColNames = new Vector();
        Vector vColTypes = new Vector();

        int nRow = m_TableModel.getRowCount();
        for (int i=0; i < nRow; i++)
        {
            int nCol = m_TableModel.getColumnCount();
            Vector vRow = new Vector();
            for (int j=0; j < nCol; j++)
            {
                Object o = m_TableModel.getValueAt(i,j);
                // Column 0 is the notify column only in the patron layout set up by the
                // constructor, hence both checks.
                if ( (o instanceof Boolean) && (RoutInfo.isPatronRouting() ) && j == 0 )
                {
                    boolean b = ((Boolean) o).booleanValue();
                    if ( b == true)
                        vRow.addElement("yes");
                    else
                        vRow.addElement("no ");
                }
                else
                {
                    vRow.addElement(m_TableModel.getValueAt(i,j));
                }
            }
            vRoutingTable.addElement(vRow);
        }
		int nCol = m_TableModel.getColumnCount();
		for (int i=0; i < nCol; i++)
        {
	        vColNames.addElement(m_TableModel.getColumnName(i));
    	    // Every column gets a blank type string.
    	    vColTypes.addElement(" ");
		}
        miltablemodel tm = new miltablemodel();
        tm.setDataVector(vRoutingTable, vColNames, vColTypes);

        // Each routee info element must be a Vector, because each one is cast into the array.
        Vector vOut[] = new Vector[vRouteeInfo.size()];
        for (int i=0; i < vRouteeInfo.size(); i++)
        {
            vOut[i] = (Vector) vRouteeInfo.elementAt(i);
        }
        PrintDoc doc = tm.createPrintDoc(vTitle, vOut);
		doc.setCharacterMargin(1);
        milprinter.getStandardPrinter().print(doc, false);
    }

    /**
     * Disables print, copies the suspend dates typed in the status panel into the file and unloads
     * it. This needs the status panel, so pack must have run.
     */
    public void doQuit()
    {
        setPrintEnabled(false);
        // unload routing journals
        if (m_RJLFile != null)
        {
			m_RJLFile.setSuspendFromDate(m_StatusPanel.getSuspendFromDate());
			m_RJLFile.setSuspendToDate(m_StatusPanel.getSuspendToDate());
            m_RJLFile.unloadRecord(this);
        }
    }

    /**
     * Use follows bValue alone. Add and Delete also need a writable file and an application that
     * is not read-only. The table, including its checkbox edits, needs a writable file.
     */
    public void setEnabled(boolean bValue)
    {
        m_bEnabled = bValue;
        m_Submit.setEnabled(bValue);
        boolean bwritable = false;
        if ( m_RJLFile != null )
            bwritable = m_RJLFile.canWrite();
        m_Add.setEnabled(bValue && bwritable && !AppContext.getAppContext().isReadOnly());
        m_Del.setEnabled(bValue&& bwritable && !AppContext.getAppContext().isReadOnly());
        m_Table.setEnabled(bValue && bwritable);
    }

	public void disableObject()
    {
        setEnabled(false);
	}

	public void enableObject()
    {
		setEnabled(true);
	}

    /**
     * Records the state and applies it to the PrintTable action only while actions are set up.
     */
    public void setPrintEnabled(boolean bValue)
    {
        m_bEnablePrinter = bValue;
        if ( m_bActionsSetup )
        {
            iiiactionmanager  actionMgr = iiiactionmanager.getManager(this);
            actionMgr.setEnabled("PrintTable", bValue);
        }
    }

	/**
	 Setup menu actions.
     */

	public void setupActions(iiiactionmanager actionMgr)
    {
		m_bActionsSetup = true;
		iiiaction Action = new iiiaction("PrintTable", "&Print (Standard Printer)",
		  "Print", "Print (Standard Printer)", "print.png")
		{
			public void actionPerformed(ActionEvent e)
			{
				doPrint();
			}
		};
		actionMgr.add(iiiactionmanager.FILE_MENU, Action, true);
        actionMgr.setEnabled("PrintTable", m_bEnablePrinter);
	}

	public void removeActions(iiiactionmanager actionMgr)
    {
		m_bActionsSetup = false;
		actionMgr.remove("PrintTable");
	}

	/**
	 Get the tab name.
	 @return the tab name.
     */

	public tabpanel.Name getTabName()
    {
		return tabpanel.ROUT_EDIT;
	}
	/**
	 Called when exit is attempted.
	 @return false if we cannot exit.
     */

	public boolean exit()
    {
		// Leaving is never refused; the file is saved and unloaded first.
		doQuit();
		return true;
	}
	/**
	 Called when we enter the routing tab.
	 @return false if we cannot enter it.
     */

	public boolean enter()
    {

        // Reapplies the stored print state and re-registers the model listener, which also reloads
        // the table.
        setPrintEnabled(m_bEnablePrinter);
        setILSModel(m_ILSModel);

        return true;
	}

	/**
	 * A single checkbox component is reused for every cell and recolored on each call.
	 */
	class iiicheckboxrenderer extends SierraJCheckBox implements TableCellRenderer
	{
		iiicheckboxrenderer()
		{
			setHorizontalAlignment(CENTER);
		}

		public Component getTableCellRendererComponent(JTable table,
						Object value,
						boolean isSelected,
						boolean hasFocus,
						int row, int column)
		{
			if(isSelected)
			{
				setForeground(table.getSelectionForeground());
				super.setBackground(table.getSelectionBackground());
			}
			else
			{
				setForeground(table.getForeground());
				setBackground(table.getBackground());
			}
			// Any non-null value must be a Boolean; null is shown unchecked.
			setSelected((value != null && ((Boolean)value).booleanValue()));
			return this;
		}

    }

	/**
	 * Each row is a checkin RecordID, with a matching notify flag at the same index. Journal
	 * titles come from a cache keyed by RecordID.
	 */
	class routedittablemodel extends AbstractTableModel
	{
		// Table columns and data
		private int m_nCols;  		// number of columns
		private String m_ColLabels[]; // column labels
		protected Vector m_Checkins = new Vector();
		protected Vector m_bvEmailNotify = new Vector();
		/**
		 * The cache is not cleared when setCheckins rebuilds rows, so each ID's title is fetched
		 * once for the life of the model.
		 */
		protected Hashtable m_htable = new Hashtable();
		protected Vector listeners = new Vector();

        public routedittablemodel(int columns, String[] colLabels)
		{
			m_nCols = columns;
			m_ColLabels = colLabels;
		}
        /**
         * Rebuilds rows from the routing link fields; null leaves the current rows unchanged.
         * Titles are fetched in batches of 300. For 650 fields, times is 3, covering indexes
         * 0–299, 300–599 and 600–649. For exactly 600, the third batch is empty. Each field needs
         * an 'r' subfield holding the record ID. An 'e' subfield equal to "e" sets the notify
         * flag.
         */
        public void setCheckins(List<VarField> v)
        {
            if ( v == null )
                return;
            
            m_Checkins = new Vector();
		    m_bvEmailNotify = new Vector();
            List<RecordID> recIds = Lists.newArrayList() ;
            int eachLoad = 300;
            int listSize = v.size();
            int times = listSize / eachLoad + 1;
            for ( int t = 0 ; t < times ; t ++)
            {
                recIds.clear();
                for ( int i = t*eachLoad; i < (t+ 1)*eachLoad && i < listSize; i++)
                {
                    VarField fld = v.get(i);
                    Subfield sfld = FieldUtils.getSubfield(fld, 'r');
                    RecordID recID = RecordID.getRecordID(sfld.getContent());
                    m_Checkins.add(recID);
                    
                    String emailNotifyContents = null;
                    sfld = FieldUtils.getSubfield(fld, 'e');
                    if ( sfld != null  &&  sfld.getContent().length() > 0 )
                       emailNotifyContents = sfld.getContent();
                    if ( emailNotifyContents != null && emailNotifyContents.equals("e") )
                           m_bvEmailNotify.addElement(new Boolean(true));
                       else
                           m_bvEmailNotify.addElement(new Boolean(false));
                    
                    // Both vectors were just emptied and are filled in field order, so index i is
                    // the ID added above. Only IDs missing from the cache are queued for lookup.
                    if ( m_htable.get(m_Checkins.elementAt(i)) == null )
                        recIds.add( (RecordID) m_Checkins.get(i));
                }
                Map<RecordID, String> journalNames = milstdprotocol.getJournalNames(recIds);
                m_htable.putAll(journalNames);
            }
  
        }
        
		/**
		 * Used by editrout to refuse routing the same checkin twice.
		 */
		public boolean contains(RecordID recID)
		{
			return m_Checkins.contains(recID);
		}

		// Table model methods required to be implemented for AbstractTableModel
		public int getRowCount()
		{
			return m_Checkins.size();
		}
		public int getColumnCount()
		{
            return m_nCols;
        }

		/**
		 * Maps the column to the record number, cached title or notify flag using the panel's
		 * column indexes. The title is null if the lookup returned none for that ID.
		 */
		public Object getValueAt(int row, int column)
		{
			if(row < 0 || row > getRowCount() || column < 0 || column > getColumnCount())
				return null;

            if ( column == m_nRecordNumberColumn )
            {
                return  ( (RecordID) m_Checkins.get(row)).getName();
            }
            if ( column == m_nJournalTitleColumn )
                return m_htable.get(m_Checkins.elementAt(row));
            if ( column == m_nNotifyEmailColumn )
                return m_bvEmailNotify.elementAt(row);
            return null;
        }

		/**
		 * Only a Boolean in the notify column is stored. The row index goes straight to the file,
		 * relying on rows being in getRoutLinks order as setCheckins builds them.
		 */
		public void setValueAt(Object aValue, int row, int column)
		{
			if(aValue instanceof Boolean && column == m_nNotifyEmailColumn)
			{
				m_bvEmailNotify.setElementAt(aValue, row);
				boolean bSendEmail = ((Boolean)aValue).booleanValue();
				m_RJLFile.setSendNotification(row, bSendEmail);
			}
		}

        /**
         * Sets every row to true if any row is unchecked, otherwise sets every row to false. For
         * example, [true, false] becomes [true, true], and [true, true] becomes [false, false]. An
         * empty table changes nothing.
         */
        public void toggleEmailNotification()
    	{
    		Boolean valueToSetTo = new Boolean(false);

    		for(int i = 0; i < getRowCount(); i++)
    		{
    			if(getValueAt(i, m_nNotifyEmailColumn) instanceof Boolean)
   					if(!((Boolean)getValueAt(i, m_nNotifyEmailColumn)).booleanValue())
    					valueToSetTo = new Boolean(true);
    		}

    		for(int i = 0; i < getRowCount(); i++)
    		{
    			setValueAt(valueToSetTo, i, m_nNotifyEmailColumn);
    		}
    	}

		public String getColumnName(int column)
		{
			return ( m_ColLabels[ column ] );
		}

		public Object getTableRowLabel( int row )
		{
		    return ( null );
		}


		public boolean isCellEditable(int row, int column)
		{
		    // Only the notify column is editable, so no cell can be edited in routing record mode,
		    // where that index is -1.
		    if ( column == m_nNotifyEmailColumn)
		        return true;
		   return false;
		}
		/**
		 * Weights feed setColumnWidths: the title column gets 10 and every other column gets 3.
		 */
		public int getWeight(int column)
		{
		// set the size of each column and make email notify column smaller
		    if ( column == m_nJournalTitleColumn )
		        return ( 10 );
		    else
		    if ( column == m_nNotifyEmailColumn )
		        return ( 3 );

			return ( 3 );
		}

		public void prepareForGc() {
		}
	}

    /**
     * Shows and edits the routing file's priority, short address and suspend dates, plus its
     * journal count. Priority and short address are written into the file as they are typed.
     */
    class RoutStatusPanel extends JPanel implements ActionListener, DocumentListener
    {
        private RJLFile im_RJLFile;
        private iiidefaultstyleddocument im_ShortAddrDoc;
        private iiidefaultstyleddocument im_PriorityDoc;

        private JTextField im_Priority;
        private JTextField im_ShortAddr;
        private JLabel im_priorityLabel;
        private JLabel im_shortAddLabel;
		private JLabel im_JournCnt;
		private AnyDatefield im_SuspendFromDate;
		private AnyDatefield im_SuspendToDate;
		private JLabel im_suspendFromDateLabel;
		private JLabel im_suspendToDateLabel;
        private boolean im_bIsPatronRouting;

        public RoutStatusPanel()
        {
            // With no arguments the panel uses no model and the patron layout.
            this(null, true);
        }

        private void setFontAndPreferredSize(JComponent component, Font font)
        {
            // Sets component's font to the passed in font.  

			component.setFont(font);
            // Freezes the preferred size computed after the font change.
            component.setPreferredSize(component.getPreferredSize());
        }

        public RoutStatusPanel(ILSModel ilsModel, boolean isPatronRouting)
        {
			super(false);
            Font font = new Font("Monospaced", Font.BOLD, 12);
            im_Priority = new SierraJTextField("", 4);

            setFontAndPreferredSize(im_Priority, font);

            im_ShortAddr = new SierraJTextField("", 12);
            setFontAndPreferredSize(im_ShortAddr, font);

            im_ShortAddrDoc = new iiidefaultstyleddocument();
            // The short address is limited to 11 characters.
            im_ShortAddrDoc.setMaxLength(11);
			


            im_ShortAddr.setDocument(im_ShortAddrDoc);

            im_JournCnt = new JLabel( "");

            im_PriorityDoc = new iiidefaultstyleddocument();
            // Priority accepts at most 3 digits, and PriorityFilter limits the value to 255.
            im_PriorityDoc.setMaxLength(3);
            im_PriorityDoc.setNumericInputOnlyMode(true);

            im_Priority.setDocument(im_PriorityDoc);
            im_PriorityDoc.setFilter(new PriorityFilter());
            im_Priority.setColumns(4);
            im_ShortAddr.setColumns(12);

            im_priorityLabel = computil.getJLabel("&Priority:");
            im_shortAddLabel = computil.getJLabel("&ShortAddr:");
 
			im_SuspendFromDate = datefield.getInstance();
			
			Dimension dimen = im_SuspendFromDate.asComponent().getPreferredSize();
            if (!AppContext.isWebSkin()) {
            // Outside the web skin, date fields are two thirds of their natural width; a preferred
            // width of 150 becomes 100. Both date fields share this size.
            dimen.setSize(dimen.getWidth()*2.0/3.0, dimen.getHeight());
            }
            im_SuspendFromDate.asComponent().setPreferredSize(dimen);
			
			im_SuspendToDate = datefield.getInstance();
			im_SuspendToDate.asComponent().setPreferredSize(dimen); 
			
			im_suspendFromDateLabel = computil.getJLabel("Suspend Date &From:");
			im_suspendToDateLabel = computil.getJLabel("&To:");
      
            im_bIsPatronRouting = isPatronRouting;

			// The layout is built right away, using the patron flag stored just above.
			pack();
        }

        /**
         * Document listeners are detached while the fields are filled, so these setText calls do
         * not write back into the file; they are reattached afterward. A null file clears every
         * field.
         */
        public void setRJLFile(RJLFile file)
        {
            im_ShortAddrDoc.removeDocumentListener(this);
            im_PriorityDoc.removeDocumentListener(this);

            im_RJLFile = file;

            if ( im_RJLFile == null)
            {

                im_Priority.setText("");
                im_ShortAddr.setText("");
                im_JournCnt.setText("");
        		im_SuspendFromDate.setText("");
        		im_SuspendToDate.setText("");	
			}
            else
            {
                im_Priority.setText(""+ im_RJLFile.getPriority());
 
                if ( im_RJLFile.getShortAddr() != null)
                    im_ShortAddr.setText(m_RJLFile.getShortAddr());
                else
                    im_ShortAddr.setText("");

                im_JournCnt.setText(""+m_RJLFile.getJrnCnt());
				
				im_SuspendFromDate.setText(im_RJLFile.getSuspendFromDate());
				im_SuspendToDate.setText(im_RJLFile.getSuspendToDate());
            }

            im_ShortAddrDoc.addDocumentListener(this);
            im_PriorityDoc.addDocumentListener(this);

        }

        /**
         * Priority and short address appear only for patron routing; the suspend dates always
         * appear. The journal count sits on the trailing side for the current orientation.
         */
        public void pack()
        {
            removeAll();
            computil.applyComponentOrientation(this);

            JPanel priorityAndAddressPanel = new JPanel(new FlowLayout(), false);


            boolean l2r = computil.isLeftToRight(this);

            if ( l2r )
            {
                ((FlowLayout) priorityAndAddressPanel.getLayout()).setAlignment(FlowLayout.LEFT);
            }
            else
            {
                ((FlowLayout) priorityAndAddressPanel.getLayout()).setAlignment(FlowLayout.RIGHT);
            }

            JPanel journCntPanel = new JPanel( new FlowLayout(), false);
            if ( l2r )
            {
                ((FlowLayout) journCntPanel.getLayout()).setAlignment(FlowLayout.LEFT);
            }
            else
            {
                ((FlowLayout) journCntPanel.getLayout()).setAlignment(FlowLayout.RIGHT);
            }

            JLabel journCntLabel = computil.getJLabel("Journal Count: ");
            if ( im_bIsPatronRouting)
            {
                im_priorityLabel.setLabelFor(im_Priority);
                im_shortAddLabel.setLabelFor(im_ShortAddr);
                priorityAndAddressPanel.add(im_priorityLabel);
                priorityAndAddressPanel.add(im_Priority);

                priorityAndAddressPanel.add(im_shortAddLabel);
                priorityAndAddressPanel.add(im_ShortAddr);
			
            }
			
			im_suspendFromDateLabel.setLabelFor(im_SuspendFromDate.asComponent());
			im_suspendToDateLabel.setLabelFor(im_SuspendToDate.asComponent());
			priorityAndAddressPanel.add(im_suspendFromDateLabel);
			priorityAndAddressPanel.add(im_SuspendFromDate.asComponent());
			
			priorityAndAddressPanel.add(im_suspendToDateLabel);
			priorityAndAddressPanel.add(im_SuspendToDate.asComponent());
			
            journCntPanel.add(journCntLabel);
            journCntPanel.add(im_JournCnt);

            this.setLayout(new BorderLayout());

            if (l2r)
            {
                this.add(priorityAndAddressPanel, BorderLayout.CENTER);
                this.add(journCntPanel, BorderLayout.EAST);
            }
            else
            {
                this.add(priorityAndAddressPanel, BorderLayout.CENTER);
                this.add(journCntPanel, BorderLayout.WEST);
            }

        }

        public void actionPerformed(ActionEvent e)
        {
        }

        public void changedUpdate(DocumentEvent e)
        {

        }

        public void insertUpdate(DocumentEvent e)
        {
            processChange(e);
        }

        public void removeUpdate(DocumentEvent e)
        {
            processChange(e);
        }

        /**
         * Each insert or removal pushes the field's whole current text into the routing file.
         */
        private void processChange(DocumentEvent e)
        {
            Document doc = e.getDocument();

            if ( doc == im_PriorityDoc)
                im_RJLFile.setPriority(im_Priority.getText());
            else
            if ( doc == im_ShortAddrDoc)
                im_RJLFile.setShortAddr(im_ShortAddr.getText());
        }

		public String getSuspendFromDate()
        {
            return im_SuspendFromDate.getText();
        }

		public String getSuspendToDate()
        {
		   return im_SuspendToDate.getText();
        }


        /**
         * Enables or disables only the priority and short address fields and their labels; the
         * date fields are left unchanged.
         */
        public void setEnabled(boolean bValue)
        {
            super.setEnabled(bValue);
            im_Priority.setEnabled(bValue);
            im_ShortAddr.setEnabled(bValue);
            im_priorityLabel.setEnabled(bValue);
            im_shortAddLabel.setEnabled(bValue);

       }

        /**
         * Accepts a String that is empty or parses to an integer no greater than 255; any other
         * value is rejected. For example, "42" and "" pass, while "256" and "4x" fail.
         */
        protected class PriorityFilter implements filter
        {
            public boolean isValid(Object sData)
            {
                if ( sData instanceof String )
                {
                    String sValue = (String) sData;
                    if ( sValue != null )
                    {
                        Integer value;
                        try
                        {
                            value = Integer.valueOf(sValue);
                        }
                        catch (NumberFormatException e)
                        {
                            if ( sValue.length() > 0)
                                return false;
                            else
                                return true;
                        }
                        if ( value.intValue() > 255 )
                            return false;
                    }
                   return true;
                }
                return false;
            }
        }
    }

}
