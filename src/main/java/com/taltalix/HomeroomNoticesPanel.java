package com.taltalix;

import com.taltalix.connect.money;
import com.taltalix.core.DefaultPopModel;
import com.taltalix.core.PopComboBox;
import com.taltalix.core.PopModelField;
import com.taltalix.record.RecordType;
import com.taltalix.sierraweb.ui.SWPopComboBox;
import com.taltalix.statistics.AbstractExportModel;
import com.taltalix.statistics.ExportDialog;
import com.taltalix.util.iiithread;
import com.taltalix.util.iiitok;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * GUI panel for the Homeroom Notices menu item.
 * 
 * This panel has two views, controlled via a card layout: one for
 * building a new overdues report (or choosing to use the current
 * one), and one for querying against the existing report. The
 * query results are shown in a table below the views.
 *
 * Information on what view the panel is to assume is passed to the
 * panel by the setPanelToShow() method.
 */
public class HomeroomNoticesPanel extends iiipanel implements ActionListener, ItemListener, TableModelListener
    {
    /**
     * Values for setPanelToShow.
     */
    public static final int BUILD_REPORT_PANEL  = 1;
    public static final int QUERY_PANEL         = 2;

    // For message translations and language-sensitive builds
    private final static milstring m_String = milstring.getInstance();

    // Viewing mode.
    private int  m_nPanelToShow;

    // Table display and its model.  Both are "global" in extent so
    // the export menu can obtain data from and to operate on, the
    // table model.
    private BasicTable                  m_Table;
    private PagingTableModel            m_TableModel;

    // iii's top menu and default table popup menu become disabled
    // if the table is empty.  These actions need to be accessible
    // via setupActions() and removeActions().
    private iiiaction                   m_PrintAction;
    private iiiaction                   m_CloseAction;
    private iiiaction                   m_ExportActn;

    // The top panel is a "card" panel, capable of showing one of
    // two views: the panel for building the report (or choosing
    // to use the current one), and the panel for querying against
    // the existing report.
    private JPanel                      m_TopPanel;
    private JPanel                      m_BuildReportPanel;
    private JPanel                      m_QueryPanel;

    // For the query panel
    private JComboBox                   m_LocationComboBox;
    private JLabel                      m_RoomLabel;
    private JComboBox                   m_RoomComboBox;
    private JButton                     m_SubmitButton;

    // For the report panel: the pertinent label that depends on the
    // report's freshness and push buttons to change the freshness.
    private JLabel                      m_PrepFileLabel;
    private JButton                     m_BuildReportButton;
    private JButton                     m_UseExistingReportButton;

    // The current overall panel we stick ourselves into.
    private milcircmainpanel            m_MainPanel;

    // The circulation protocol object.
    private milcircprotocol             m_Protocol;

    // Protect against excessive layout.
    private boolean                     m_bPacked            = false;

    // Progress dialog (possibly nested inside some other dialog).
    private milprogresspanel            m_ProgressPanel;
    private boolean                     m_ReportPrepCanceled = false;

    private int                         m_nDocumentCount;
    private Vector                      m_Instructions;

     // Report printing dialog, printing thread and progress status
    private PrintingDialog              m_PrintingDialog;
    private progressdlglistener         m_ProgressListener;

    private boolean                     m_bPrintingCanceled;

    private iiithread                  m_PrintingThread;

    // Flags and timestamps governing the display of the main panel
    // and the report freshness labels.
    private boolean                     m_bShowCodes         = true;
    private boolean                     m_bShowDescriptions  = true;
    private boolean                     m_bOduesReportExists = false;
    private boolean                     m_bOduesReportPrepExists = false;
    private Calendar                    m_PrepFileModTimestamp;

    /**
     * These defaults match what buildColumnIndexes sets with the title option on. Export always
     * covers all TOTAL_NUM_OF_COLS columns.
     */
    private boolean columnIndexesBuilt = false;
    private int schoolCol = 0;
    private int homeroomCol = 1;
    private int patronIDCol = 2;
    private int patronNameCol = 3;
    private int barcodeCol = 4;
    private int titleCol = 5;
    private int duedateCol = 6;
    private int callNumCol = 7;
    private int itemPriceCol = 8;
    private int TOTAL_NUM_OF_COLS = 9;

    /**
     * Constructor for the class.
     */
    public HomeroomNoticesPanel() 
        {
        m_TableModel = new PagingTableModel();
        m_Table = new BasicTable(m_TableModel);

	setName("HomeroomNoticesPanel");

        m_MainPanel = (milcircmainpanel)AppContext.getAppContext().getMainPanel();
        m_Protocol = m_MainPanel.m_Protocol;
        
        m_TableModel.addTableModelListener( this );		// so button logic keeps up with number of items
        
        
        /*
         * Determine whether the codes or the descriptions
         * should be displayed.
         */

        m_MainPanel.m_Frame.getStatusBar();
        loginOptions optFile = optionscache.getInstance();

        // what is being shown?
        
        if (optFile != null )
            {
            
            // "code" shows codes only, "desc" descriptions only, and "code_desc" (also the
            // default) both. Any other value turns both off, and the location box then shows
            // codes. Without an options file both stay on.
            String value = optFile.getValue( OptionKey.FIXFLD_DISPLAY_MODE, "code_desc");
            
            m_bShowCodes        = value.equals("code");
            m_bShowDescriptions = value.equals("desc");
            
            // Both codes and descriptions are shown in this mode.
        
            if ( value.equals("code_desc") )
                {
                m_bShowCodes = true;
                m_bShowDescriptions = true;
                }
            }

        String printerType = milprinter.getStandardPrinter().getDescription();
        m_PrintAction = new iiiaction("PrintTable", "&Print Report(s) (" + printerType + ")",
            "Print", "Print Report(s) (" + printerType + ")", "print.png") {
            public void actionPerformed(ActionEvent e)
                {
                print();
                }
            };

        m_CloseAction = new iiiaction("CloseRecord", "&Close Table",
            "Close", "Close Table", "close_file.png") {
            public void actionPerformed(ActionEvent e)
                {
                onCloseAction();
                }
            };

        m_ExportActn = new iiiaction("ExportRecord", "E&xport", "Export", 
            "Export", "export.png") {
            public void actionPerformed(ActionEvent e) {doExport();}
            };
        }
    
    
    /**
     * Remembers whether the overdues report exists. This data is
     * used to know whether the "Create New Report" pushbutton
     * is enabled.
     */
    public void setOduesReportExists(boolean exists)
        {
        m_bOduesReportExists = exists;
        }

    /**
     * Returns whether the overdues report exists (cached in
     * this object).
     */
    public boolean getOduesReportExists()
        {
        return m_bOduesReportExists;
        }

    /**
     * Remembers whether a prep file for an overdues report exists. This
     * is a requirement to be able to use an existing report.
     */
    public void setOduesReportPrepExists(boolean prepExists)
        {
        m_bOduesReportPrepExists = prepExists;
        }
    
    /**
     * Returns whether an overdues report prep file exists (cached in
     * this object).
     */
    public boolean getOduesReportPrepExists()
        {
        return m_bOduesReportPrepExists;
        }

    /**
     * Establishes the actions on the menu(s).
     */
    public void setupActions(iiiactionmanager actionMgr)
        {
        // Print and Export start disabled, and tableChanged enables them once the table has rows.
        // Close is disabled by showTopPanel.
        m_PrintAction.setEnabled(false);
        m_ExportActn.setEnabled(false);
        actionMgr.add(iiiactionmanager.FILE_MENU, m_PrintAction, true);
        actionMgr.add(iiiactionmanager.FILE_MENU, m_CloseAction, true);
        actionMgr.add("&Tools", m_ExportActn, true);
        }
    
    /**
     * Removes the actions from the menu
     */
    public void removeActions(iiiactionmanager actionMgr)
        {
        // These ids must match the names given to the actions in the constructor.
        actionMgr.remove("PrintTable");
        actionMgr.remove("CloseRecord");
        actionMgr.remove("ExportRecord");
        }
    
    /** 
     * Remember which panel is to be shown, in case showTopPanel(),
     * below, is called.
     */
    public void setPanelToShow(int panelToShow)
        {
        m_nPanelToShow = panelToShow;
        }

    /**
     * Remember the supplied timestamp. A null timestamp makes the
     * label report that the data is out of date.
     */
    public void setPrepFileModificationTimestamp(Calendar cal)
        {
        m_PrepFileModTimestamp = cal;
        }

    /**
     * Shows the view (panel) selected by setPanelToShow() and
     * clears the table.
     */
    private void showTopPanel()
        {
        // Cards are keyed by the component names set in pack, so those names must stay distinct.
        CardLayout layout = (CardLayout)m_TopPanel.getLayout();
        
        // Any value other than BUILD_REPORT_PANEL shows the query view.
        if (m_nPanelToShow == BUILD_REPORT_PANEL)
            {
            layout.show(m_TopPanel, m_BuildReportPanel.getName());

            // Turn on/off the buttons based on what overdues
            // storage exists on the server and if there is a
            // prep file available
            m_BuildReportButton.setEnabled(getOduesReportExists());
            m_UseExistingReportButton.setEnabled(getOduesReportPrepExists());

            if (m_PrepFileModTimestamp == null)
                {
                m_PrepFileLabel.setText(
                    "The current Overdues Report data is out of date.");
                }
            else
                {
                m_PrepFileLabel.setText(m_String.format(
                    "The current Overdues Report is dated %0.", 
                        datefield.calendarToFmtString(m_PrepFileModTimestamp)));
                }
                
            m_BuildReportPanel.requestFocus();
            }
        else
            {
            layout.show(m_TopPanel, m_QueryPanel.getName());
            // Clearing the selection first makes the select of index 0 below a real change. It
            // then fires a SELECTED event even if index 0 was already chosen, and
            // onLocationComboBox turns back on the room list and submit button that were just
            // disabled.
            m_LocationComboBox.setSelectedIndex(-1);
            m_RoomLabel.setEnabled(false);
            m_RoomComboBox.setSelectedIndex(-1);
            m_RoomComboBox.setEnabled(false);
            m_SubmitButton.setEnabled(false);
           	// The list is empty only when the server sent no locations. In that case the room list
           	// and submit button stay disabled.
           	if(m_LocationComboBox.getItemCount()>0)
           		{
           		m_LocationComboBox.setSelectedIndex(0);
           		}
                
            m_QueryPanel.requestFocus();
            }
        
        m_CloseAction.setEnabled(false);
        // Both rows and columns are cleared. The structure event reaches tableChanged, which
        // disables print and export on the now empty table.
        m_TableModel.clear();
        m_TableModel.clearColumns();
        m_TableModel.fireTableStructureChanged();
        }

    /**
     * This method accesses the protocol level to obtain a list of
     * locations (with their descriptions and home rooms). The user
     * may also choose "all" locations.
     * */
    private void fillLocationComboBox()
        {
        // An empty model is installed first. An early return below then leaves the box empty, with
        // no ALL entry, instead of keeping the previous locations.
        DefaultPopModel model = new DefaultPopModel();
        if (AppContext.isWebSkin())
            {
            ((SWPopComboBox)m_LocationComboBox).setPopModel(model);
            }
        else
            {
            ((PopComboBox)m_LocationComboBox).setPopModel(model);
            }

        Hashtable ht = m_Protocol.hrnoticesGetLocations();
        
        Vector list = (Vector) ht.get("locations");
        if (list == null)
            return;
        
        int size = list.size();
        if (size == 0)
            return;
        
        // Each line is "code|description|homeroom|homeroom...";
        // replace it with a parsed LocationInfo entry.

        for (int i = 0; i < size; i++) 
            {
            String line = (String)list.get(i);
            // A line such as "NORTH|North School|101|102" gives code NORTH, description North
            // School, and home rooms ALL, 101, 102. A location with only one room gets no ALL
            // entry.
            iiitok st = new iiitok(line, "|");
            String code = st.nextToken();

            String desc = st.nextToken().trim();

            Vector homeRooms = new Vector();
            while (st.hasMoreTokens())
                {
                homeRooms.add(st.nextToken());
                }
            
            // If more than one home room was returned for the
            // location, we'll add the reserved word "all" to the
            // list of home rooms.
            
            if (homeRooms.size() > 1)
                {
                homeRooms.add(0, m_String.getString("ALL"));
                }
            // The Vector from the reply is overwritten in place with LocationInfo objects; the
            // comparator below relies on this when it casts its arguments.
            list.set(i, new LocationInfo(code, desc, homeRooms));
            }

        Object[] sortedList = list.toArray();
        // Sorts by description, or by code when descriptions are hidden, ignoring case. This
        // matches the display mode set further down.
        Arrays.sort(sortedList,
            new Comparator()
                {
                public int compare(Object obj1, Object obj2)
                    {
                    LocationInfo entry1 = (LocationInfo)obj1;
                    LocationInfo entry2 = (LocationInfo)obj2;
                    if (!m_bShowDescriptions)
                        return (entry1.getCode().compareToIgnoreCase(entry2.getCode()));

                    return (entry1.getDescription().compareToIgnoreCase(
                        entry2.getDescription()));
                    }
                });

        // The ALL entry is added after the sort, so it always ends up last. showTopPanel selects
        // index 0, which is the first real location.
        for (int i = 0; i < size; i++)
            {
            model.add((LocationInfo)sortedList[i]);
            }
        
        // A special entry, not sent by the server, that stands for
        // all locations. It has no home room list.
        model.add(new LocationInfo(
            m_String.getString("ALL"),
            m_String.getString("ALL"),
            null));
        
        if (AppContext.isWebSkin())
            {
            SWPopComboBox cb = (SWPopComboBox)m_LocationComboBox;
            cb.setPopModel(model);
            if (m_bShowDescriptions)
                {
                cb.setDisplayMode(PopModelField.DESC);
                }
            else
                {
                cb.setDisplayMode(PopModelField.CODE);
                }
            }
        else
            {
            PopComboBox cb = (PopComboBox)m_LocationComboBox;
            cb.setPopModel(model);
            if (m_bShowDescriptions)
                {
                cb.setDisplayMode(PopModelField.DESC);
                }
            else
                {
                cb.setDisplayMode(PopModelField.CODE);
                }
            }
        }
    
    /**
     * Builds the panel and makes it (one of the views) visible and
     * ready to accept input from the user.
     */
    public void pack()
        {
        // Components are built only on the first call. Later calls just reset the chosen view.
        if (m_bPacked) 
            {
            showTopPanel();
            return;
            }

        m_bPacked = true;
        
        String sLocationLabel = fixflds.getName("53");
        
        String sHomeroomLabel = varflds.getName(
            RecordType.PATRON, EOFactory.getEOString("odue_report", ""));
        
        CardLayout cardLayout = new CardLayout();
        m_TopPanel = new JPanel(cardLayout);
        
        m_QueryPanel = new JPanel(new GridBagLayout());
        m_QueryPanel.setName("query panel");
        
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = c.NORTHWEST;
        c.gridwidth = 1;
        c.gridheight = GridBagConstraints.RELATIVE;
        c.fill = c.HORIZONTAL;
        c.insets = new Insets(5, 5, 25, 5);	// need this gap here for the location combo
        
        JLabel locationLabel = new JLabel(sLocationLabel);
        m_QueryPanel.add(locationLabel, c);

        if (AppContext.isWebSkin())
            {
            m_LocationComboBox = new SWPopComboBox();
            }
        else
            {
            m_LocationComboBox = new PopComboBox();
            }

        locationLabel.setLabelFor(m_LocationComboBox);
        m_QueryPanel.add(m_LocationComboBox, c);
        
        c.gridwidth = GridBagConstraints.RELATIVE;
        m_RoomLabel = new JLabel(sHomeroomLabel);
        m_QueryPanel.add(m_RoomLabel,  c);
        
        c.gridwidth = GridBagConstraints.REMAINDER;
        m_RoomComboBox = new SierraJComboBox();
        m_RoomLabel.setLabelFor(m_RoomComboBox);
        m_QueryPanel.add(m_RoomComboBox,  c);
        
        c.gridheight = GridBagConstraints.REMAINDER;
        c.insets = new Insets(0, 0, 5, 0);
        JPanel buttonPanel = new JPanel(new FlowLayout());
        m_SubmitButton = computil.getJButton("&Prepare Reports");
        buttonPanel.add(m_SubmitButton);
        m_QueryPanel.add(buttonPanel, c);
        
        m_TopPanel.add(m_QueryPanel, m_QueryPanel.getName());
        
        m_LocationComboBox.setNextFocusableComponent(m_RoomComboBox);
        m_RoomComboBox.setNextFocusableComponent(m_SubmitButton);
        m_SubmitButton.setNextFocusableComponent(m_LocationComboBox);
        
        /*
         * Build the secondary panel.  This will be used to
         * prompt the user to build the overdues report, or
         * to use the current one.
         */
        
        m_BuildReportPanel = new JPanel(new GridBagLayout());
        m_BuildReportPanel.setName("build report panel");
        c = new GridBagConstraints();
        c.anchor = c.NORTHWEST;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.gridheight = GridBagConstraints.RELATIVE;
        c.fill = c.HORIZONTAL;
        c.insets = new Insets(5, 5, 5, 5);
        
        if (m_PrepFileLabel == null)
            {
            m_PrepFileLabel = new JLabel(m_String.getString(
                "The current Overdues Report data is out of date."));
            }
        else
            {
            m_PrepFileLabel = new JLabel(m_String.format(
                "The current Overdues Report is dated %0.", 
                    datefield.calendarToFmtString(
                        m_PrepFileModTimestamp)));
            }

        JPanel panel = new JPanel(new FlowLayout());
        panel.add(m_PrepFileLabel);
        m_BuildReportPanel.add(panel, c);
        
        c.gridheight = GridBagConstraints.REMAINDER;
        m_BuildReportButton = computil.getJButton("Create &New Report");
        m_UseExistingReportButton = computil.getJButton("&Use Current Report");
        buttonPanel = new JPanel(new FlowLayout());
        buttonPanel.add(m_BuildReportButton);
        buttonPanel.add(m_UseExistingReportButton);
        m_BuildReportPanel.add(buttonPanel, c);
        
        m_TopPanel.add(m_BuildReportPanel, m_BuildReportPanel.getName());

        // The build view needs no locations; they are loaded when the user picks one of its
        // buttons.
        if (m_nPanelToShow != BUILD_REPORT_PANEL)
            {
            fillLocationComboBox();
            }

        m_BuildReportButton.setNextFocusableComponent(m_UseExistingReportButton);
        m_UseExistingReportButton.setNextFocusableComponent(m_BuildReportButton);
        
        // Build the panel with its table 
        
        setLayout(new BorderLayout());
        JScrollPane scrollPane = new JScrollPane(m_Table);
        
        iiisplitpane splitPane = new iiisplitpane(JSplitPane.VERTICAL_SPLIT, m_TopPanel, scrollPane);
        // The top panel gets 20% of any extra height and the table 80%.
        splitPane.setResizeWeight(0.2);
        add(splitPane, BorderLayout.CENTER);
        
        // Fix the widths of the combo boxes
        
        Dimension size = m_LocationComboBox.getPreferredSize();
        // A fixed 200-pixel width, keeping the preferred height.
        size.width = 200;
        m_LocationComboBox.setPreferredSize( size );
        m_LocationComboBox.setMinimumSize( size );
        m_LocationComboBox.setMaximumSize( size );
        
        size = m_RoomComboBox.getPreferredSize();
        size.width = 200;
        m_RoomComboBox.setPreferredSize( size );
        m_RoomComboBox.setMinimumSize( size );
        m_RoomComboBox.setMaximumSize( size );
        
        // Finalize
        
        if (m_BuildReportButton != null)
            {
            m_BuildReportButton.addActionListener(this);
            m_UseExistingReportButton.addActionListener(this);
            }
        
        // Listeners are added after the combo boxes are built and filled, and before showTopPanel.
        // Model setup during pack never reaches the handlers, but the initial selection of the
        // first location does.
        m_SubmitButton.addActionListener(this);
        m_LocationComboBox.addItemListener(this);
        m_RoomComboBox.addItemListener(this);
        
        showTopPanel();
        }
    
    /*
     * Called from menu action. The table should be cleared and
     * the form put back to its initial state.
     */
    private void onCloseAction()
        {
    	// Selecting index 0 fires an item event only when it changes the selection. Columns are
    	// kept here, unlike in showTopPanel.
    	if(m_LocationComboBox.getItemCount()>0)
    		{
    		m_LocationComboBox.setSelectedIndex(0);
    		}
        m_TableModel.clear();
        m_TableModel.fireTableStructureChanged();
        }
    
    /*
     * Asks the user for an export method in the export dialog,
     * which then uses the export model to create the output.
     */
    private void doExport()
        {
        String sTitle = m_String.getString("Select an export method");
        HNExportModel hnem = new HNExportModel( m_TableModel );
        ExportDialog ed = new ExportDialog( new com.taltalix.resources.MessageKey(sTitle), hnem );
        ed.showDialog( this );
        }

    /**
     * Directs the focus to the panel. Depends on which panel is
     * to be shown.
     */
    public void requestFocus()
        {
        if (m_nPanelToShow == BUILD_REPORT_PANEL)
            {
            m_BuildReportPanel.requestFocus();
            }
        else
            {
            m_LocationComboBox.requestFocus();
            }
        }
    
    /**
     * private utility method - returns the instructions for printing
     * at the top of the reports here
     *
     * @return a vector containing the instructions
     */
    private Vector lookupInstructions()
        {
        System.out.println();
        
        int lineNbr = EOFactory.getEOInt("msg_odreport", 0);

        System.out.println("msg_odreport = " + lineNbr);
        System.out.println();
        
        // if no instructions are given, skip them

            if (lineNbr == 0)
                return null;

        Hashtable ht = m_MainPanel.m_Protocol.getCircText(lineNbr);
        if (!ht.get("status").equals("ok"))
            {
            milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
            mb.addMessage((String)ht.get("message"));
            mb.showDialog(this);
            return null;
            }

        return (Vector) ht.get("circtext");
        }
    
     
    /**
     * Starts a new report with the location and home room header
     * and any printing instructions.
     * 
     * @return report - a report Vector we can start adding lines to
     */
    private Vector startNewReport(String school, String homeroom) 
        {
        Vector report = new Vector();
        
        // Header layout: the location line, a blank line, the home room line, then a blank line
        // and the instructions when there are any. The caller adds the column titles after this.
        report.add(m_String.format("%0: %1", fixflds.getName("53"), school));

        report.add(" ");

        report.add(m_String.format("Overdue List For %0: %1",
            varflds.getName(RecordType.PATRON, EOFactory.getEOString("odue_report", "")), homeroom));

        // cache the instructions
        if (m_Instructions == null)
            m_Instructions = lookupInstructions();
        if (m_Instructions != null) 
            {
            report.add(" ");
            report.addAll(m_Instructions);
            }

        return report;
        }
    
    private void printReport(final Vector report)
        {
        if (m_PrintingDialog != null)
            {
            // m_nDocumentCount starts at 1 in printReport(), so the first document shows as report
            // #1. The count then rises in step with the progress bar.
            m_PrintingDialog.setText(m_String.format(
                "Printing report #%0", Integer.toString(m_nDocumentCount)));

            m_PrintingDialog.increment();
            m_nDocumentCount++;
            }
        
        milprintable mp = new milprintable()
            {
            public void addPrintData(List data)
                {
                data.addAll(report);
                }
            };
        
        milprinter.getStandardPrinter().print(mp);
        }
    
    /**
     * See how many documents will be printed when print() is called.
     * We need to find out for the progress panel so the user knows
     * how much longer the printing will take.
     */
    private int computeReportCount()
        {
        // Counts one document per run of equal location and home room, counting once when both
        // change on the same row. For example, rows (A,1), (A,1), (A,2), (B,2) give 3. Columns 0
        // and 1 are the positions buildColumnIndexes always gives the location and home room.
        final int schoolCol = 0;
        final int homeroomCol = 1;

        String currentSchool = null;
        String currentHomeroom = null;
        Object prevPatronName = null;
        int documentCount = 0;

        int rowCount = m_TableModel.getRowCount();
        for (int row = 0; row < rowCount; row++)
            {
            boolean counted = false;
            
            String school = (String)m_TableModel.getValueAt(row, schoolCol);
            
            if ((currentSchool == null) || (!currentSchool.equals(school)))
                {
                documentCount++;
                counted = true;
                prevPatronName = null;
                currentSchool = school;
                }

            String homeroom = (String)m_TableModel.getValueAt(row, homeroomCol);
            
            if ((currentHomeroom == null) || (!currentHomeroom.equals(homeroom))) 
                {
                if (!counted)
                    {
                    documentCount++;
                    }
                
                prevPatronName = null;
                currentHomeroom = homeroom;
                }
            }

        return documentCount;
        }
    
    /**
     * Prints the table data to the user's choice of a printer as a
     * report or reports, not as the exact view of the table.
     */
    public boolean print()
        {
        milprinter printer = milprinter.getStandardPrinter();
        // When select returns false nothing is printed and print() returns false.
        if (!printer.select(true, true))
            {
            return false;
            }

        int nbrReportsToPrint = computeReportCount();

        m_bPrintingCanceled = false;

        // If we have more than one report to print, set up a
        // progress dialog and put the report-printing operation
        // inside a separate thread.
        if (nbrReportsToPrint > 1)
            {
            m_PrintingThread = new iiithread(
            		"homeroom-notices-printing-thread")
                {
                public void run()
                    {
                    printReport();
                    }
                };
                
            m_PrintingDialog = new PrintingDialog(nbrReportsToPrint);
            m_PrintingThread.start();
            // The dialog is modal: this call blocks until the printing thread hides it after the
            // last report, or until the user cancels. Only then is the dialog disposed and the
            // fields cleared.
            m_PrintingDialog.setVisible(true);
            m_PrintingDialog.dispose();
            m_PrintingDialog = null;

            m_PrintingThread = null;
            // This is the listener PrintingDialog installed on the shared progress panel. Removing
            // it keeps a later report build from also setting the printing cancel flag.
            m_ProgressPanel.removeProgressDlgListener(m_ProgressListener);
            m_ProgressListener = null;
            }
        else
            {
            // A single report prints on the calling thread with no dialog. m_PrintingDialog is
            // null, so printReport(Vector) makes no progress updates.
            printReport();
            }

        return true;
        }

    
    /**
     * Establish the column indexes. The title column is only
     * present if the "odue_report_title" option is on.
     */
    private void buildColumnIndexes()
        {
        if (columnIndexesBuilt)
            return;

        columnIndexesBuilt = true;


        schoolCol = 0;
        homeroomCol = 1;
        patronIDCol = 2;
        patronNameCol = 3;
        barcodeCol = 4;
        // The title option is read only once per panel, because columnIndexesBuilt stops later
        // calls. Without a title, titleCol becomes -1 and the due date moves to column 5; the
        // print and column-weight code test titleCol >= 0 before using it.
        if (EOFactory.getEOBoolean(
            "odue_report_title", true))
            {
            titleCol = 5;
            duedateCol = 6;
            
            }
        else
            {
            titleCol = -1;
            duedateCol = 5;
            } 
        }
    
    /**
     * Generates and prints the reports, one per location and home
     * room. Runs in a separate thread when there is more than one
     * report to print.
     */
    private void printReport()
        {
        if (m_PrintingDialog != null)
            {
            m_PrintingDialog.setText(m_String.getString(
                "Generating report(s)"));
            }

        buildColumnIndexes();
        
        // Create a vector of column titles.  This vector will be used
        // to do the actual page printing and is kept up to date here.
        int nbrCols;
        // Printed columns are patron ID, name, barcode, the title when titleCol is set, and due
        // date: 5 columns with the title, 4 without. Location and home room appear in each
        // report's header instead of as columns.
        if (titleCol >= 0)
            {
            nbrCols = 5;
            }
        else
            {
            nbrCols = 4;
            }

        Vector columnTitles = new Vector(nbrCols);
        columnTitles.add(m_TableModel.getColumnName(patronIDCol));
        columnTitles.add(m_TableModel.getColumnName(patronNameCol));
        columnTitles.add(m_TableModel.getColumnName(barcodeCol));
        
        if (titleCol >= 0)
            {
            columnTitles.add(m_TableModel.getColumnName(titleCol));
            }

        columnTitles.add(m_TableModel.getColumnName(duedateCol));

        Vector emptyRow = new Vector(nbrCols);
        for (int i = 0; i < nbrCols; i++)
            {
            emptyRow.add(" ");
            }

        String currentSchool = null;
        String currentHomeroom = null;
        Vector currentReport = null;
        Object prevPatronName = null;

        // Document counting is used strictly for progress panel updates.
        m_nDocumentCount = 1;

        // The records are sorted in the order they're to be printed,
        // so a new report starts whenever the location or home room
        // changes.
        
        int rowCount = m_TableModel.getRowCount();
        // m_bPrintingCanceled is set by the dialog's close and cancel handlers and is only checked
        // between rows. A report already handed to printReport(Vector) still prints.
        for (int row = 0; (row < rowCount) && !m_bPrintingCanceled; row++)
            {
            String school = (String)m_TableModel.getValueAt(row, schoolCol);
            
            if ((currentSchool == null) || (!currentSchool.equals(school)))
                {
                if (currentReport != null)
                    {
                    printReport(currentReport);
                    currentReport = null;
                    prevPatronName = null;
                    }
                
                currentSchool = school;
                }
            
            String homeroom = (String)m_TableModel.getValueAt(row, homeroomCol);
            
            // A new report starts on a location change, a home room change, or both. After a
            // location change currentReport is already null, so a row that changes both still
            // starts only one report. computeReportCount counts the same way, and the progress
            // maximum depends on the two agreeing.
            if ((currentHomeroom == null) || (!currentHomeroom.equals(homeroom)))
                {
                if (currentReport != null)
                    {
                    printReport(currentReport);
                    currentReport = null;
                    prevPatronName = null;
                    }
                
                currentHomeroom = homeroom;
                }

            if (currentReport == null)
                {
                currentReport = startNewReport(
                    currentSchool, currentHomeroom);
                
                currentReport.add(columnTitles);
                }

            Vector rowData = new Vector(5);
            Object patronName = m_TableModel.getValueAt(row, patronNameCol);
            
            // Consecutive rows with the same patron name blank the ID and name cells, so a patron
            // appears once above their items. For two items of one patron the report gets: spacer,
            // [id, name, barcode1, ...], [" ", " ", barcode2, ...]. prevPatronName is reset for
            // each new report, so the first row of every report shows the patron.
            if ((prevPatronName != null) && prevPatronName.equals(patronName))
                {
                rowData.add(" ");
                rowData.add(" ");
                }
            else
                {
                currentReport.add(emptyRow);
                rowData.add(m_TableModel.getValueAt(row, patronIDCol));
                rowData.add(patronName);
                prevPatronName = patronName;
                }
            
            rowData.add(m_TableModel.getValueAt(row, barcodeCol));

            if (titleCol >= 0)
                {
                rowData.add(m_TableModel.getValueAt(row, titleCol));
                }
            
            rowData.add(m_TableModel.getValueAt(row, duedateCol));
            currentReport.add(rowData);
            }

        // Print the last report.

        if (!m_bPrintingCanceled)
            {
            printReport(currentReport);
            if (m_PrintingDialog != null)
                m_PrintingDialog.setVisible(false);
            }

        requestFocus();
        }

    /**
     * Called from the "Create New Report" button on the form.
     */
    public void onBuildReportButton()
        {
        // "start" asks the server to begin building the report. A successful reply carries the
        // total line count in nbrlines.
        Hashtable ht = m_Protocol.hrnoticesPrep("start");
        String status = (String)ht.get("status");
        
        if (!status.equals("ok"))
            {
            String msg = (String)ht.get("message");
            milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
            
            if (msg == null)
                {
                msg = "The hrnoticesprep protocol failed for some reason.";
                }
            
            mb.addMessage(msg);
            mb.showDialog(this);
            
            return;
            }

        // A missing or non-numeric nbrlines throws NumberFormatException before the progress
        // dialog is built.
        int nbrLines = Integer.parseInt((String)ht.get("nbrlines"));
        
        final iiidialog dlg = new iiidialog(m_MainPanel.m_Frame, "", true);

        if (m_ProgressPanel == null)
            {
            m_ProgressPanel = new milprogresspanel();
            }

        m_ProgressPanel.setText(m_String.getString("Creating new report"));
        m_ProgressPanel.setMinimum(0);
        // The progress maximum is the server's line count, and the polling loop compares
        // nbrprocessed against the same number.
        m_ProgressPanel.setMaximum(nbrLines);
        m_ProgressPanel.setValue(0);
        m_ProgressPanel.showCancel(true);
        m_ProgressPanel.startPanel();
        
        dlg.setWorkPanel(m_ProgressPanel);
        
        // Polls the server once a second until the report is built.
        final iiithread thread = new iiithread("odue.report prep thread")
            {
            public void run()
                {
                boolean reportPrepDone = false;
                m_ReportPrepCanceled = false;
                
                // Polling ends when the server has processed nbrlines lines, when a query fails,
                // or when a cancel handler sets m_ReportPrepCanceled. A failed query breaks out
                // without setting the flag, so after its message the method goes on to the query
                // view.
                while (!reportPrepDone && !m_ReportPrepCanceled)
                    {
                    int nbrLinesProcessed = 0;
                    Hashtable ht = m_Protocol.hrnoticesPrep("query");
                    if (!ht.get("status").equals("ok"))
                        {
                        String msg = (String)ht.get("message");
                        
                        if (msg == null)
                            {
                            msg = "The hrnoticesprep protocol failed for some reason.";
                            }
                        
                        milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
                        mb.addMessage(msg);
                        mb.showDialog(HomeroomNoticesPanel.this);
                        
                        break;
                        }

                    nbrLinesProcessed = Integer.parseInt((String)ht.get("nbrprocessed"));

                    m_ProgressPanel.setValue(nbrLinesProcessed);
                    if (nbrLinesProcessed >= nbrLines)
                        {
                        break;
                        }

                    try
                        {
                        // interrupt() from a cancel handler wakes this sleep early. The exception
                        // is ignored, and the loop condition then sees the cancel flag.
                        sleep(1000);
                        }
                    catch (InterruptedException ie)
                        {
                        }
                    }

                // Hiding the modal dialog is what releases the setVisible(true) call waiting on
                // the calling thread.
                dlg.setVisible(false);
                }
            };
        
        /*
         * Closing the dialog window, or the cancel action of the
         * progress panel, cancels the report preparation.
         */

        dlg.addWindowListener(
            new WindowAdapter()
                {
                public void windowClosing(WindowEvent e)
                    {
                    dlg.setVisible(false);
                    thread.interrupt();
                    m_ReportPrepCanceled = true;
                    // The local flag only stops the polling; this request tells the server to stop
                    // building.
                    m_Protocol.hrnoticesPrep("cancel");
                    }
                });

        m_ProgressListener = new progressdlglistener()
            {
            public void progressdlgAction(progressdlgevent e)
                {
                if (e.getID() == 1)
                    {
                    dlg.setVisible(false);
                    thread.interrupt();
                    m_ReportPrepCanceled = true;
                    m_Protocol.hrnoticesPrep("cancel");
                    }
                }
            };

        m_ProgressPanel.addProgressDlgListener(m_ProgressListener);
        
        // The session timeout is suspended only while the modal dialog blocks. It is restored as
        // soon as the dialog closes, whatever the outcome.
        m_MainPanel.suspendTimeout(true);
        
        thread.start();
        dlg.setSize(dlg.getPreferredSize());
        dlg.setVisible(true);
        
        m_MainPanel.suspendTimeout(false);
        
        dlg.dispose();
        // m_ProgressPanel is shared with PrintingDialog, so each user removes its own listener
        // once done. Otherwise an old cancel handler would still fire during a later run.
        m_ProgressPanel.removeProgressDlgListener(m_ProgressListener);
        
        if (m_ReportPrepCanceled)
            {
            return;
            } 

        fillLocationComboBox();
        setPanelToShow(HomeroomNoticesPanel.QUERY_PANEL);
        showTopPanel();
        }


    /**
     * Called from the "Use Current Report" button on the form.
     */
    public void onUseExistingReportButton()
        {
        fillLocationComboBox();
        setPanelToShow(HomeroomNoticesPanel.QUERY_PANEL);
        showTopPanel();
        }


    /**
     * Invoked from the submit button on the query panel, meaning that
     * the user has requested information for some location or other.
     */
    public void onSubmitButton()
        {
        String location = ((LocationInfo)m_LocationComboBox.getSelectedItem()).getCode();
        String homeroom;
        if (m_RoomComboBox.getSelectedItem() == null)
            homeroom = "";
        else
            homeroom = m_RoomComboBox.getSelectedItem().toString();

        // The two flags tell the server whether ALL was chosen for location and for home room.
        // homeroom is empty when no room is selected, as happens with the ALL location.
        Hashtable ht = m_Protocol.hrnoticesSearch(location, homeroom, 
            location.equals(m_String.getString("ALL")),
            homeroom.equals(m_String.getString("ALL")));

        if (!ht.get("status").equals("ok"))
            {
            milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
            mb.addMessage((String)ht.get("message"));
            mb.showDialog(this);
            return;
            }

        // Handle a stale report: ask the user whether to use it.

        if (!ht.get("prepisgood").equals("true") && 
            ht.get("prepexists").equals("true"))
            {
            milmsgbox mb = new milmsgbox(milmsgbox.YESNOCL_DIALOG);
            String msg = m_String.getString("The current report is stale.  Do you want to use it anyway?");
            mb.addMessage(msg);
            int result = ((Integer)mb.showDialog(this)).intValue();
            System.out.println("result " + result);
            if (result == -1)
                {
                // Switch to the rebuild panel if the report exists,
                // then return to the caller.
                if (ht.get("reportexists").equals("true"))
                    {
                    setPanelToShow(HomeroomNoticesPanel.BUILD_REPORT_PANEL);

                    // The cached flags are refreshed from this reply before showTopPanel reads
                    // them to set the button states.
                    setOduesReportExists(ht.get("reportexists").equals("true"));
                    setOduesReportPrepExists(ht.get("prepexists").equals("true"));
                    showTopPanel();
                    }

                return;
                }
            else if (result == -1)
                {
                return;
                }
            }

        // Comes here, we should have a report to be viewed.

        // Build columns
        
        if (ht.get("names") != null)
            {
            String names = (String)ht.get("names");
            // StringTokenizer drops empty fields, so "a||b" gives two columns, not three.
            StringTokenizer tokens = new StringTokenizer(names, "|");
            Vector v = new Vector();

            while (tokens.hasMoreTokens())
                {
                v.add(tokens.nextToken());
                }
            
            m_TableModel.setColumns(v);
            }

        // Only the row count is set here. PagingTableModel fetches the rows from the server page
        // by page as they are shown.
        m_TableModel.setSize(Integer.parseInt((String)ht.get("numentries")));
        // Submit stays disabled until the location or room selection changes.
        m_SubmitButton.setEnabled(false);
        
        // The structure event reaches tableChanged, which enables print, close and export when the
        // search returned rows.
        m_TableModel.fireTableStructureChanged();
        }
    
    /**
     * This routine is invoked when one of the buttons on
     * the panel is hit.
     */
    public void actionPerformed(ActionEvent e)
        {
        Object source = e.getSource();
        
        if (source == m_BuildReportButton)
            {
            onBuildReportButton();
            }
        else if (source == m_UseExistingReportButton)
            {
            onUseExistingReportButton();
            }
        else if (source == m_SubmitButton)
            {
            onSubmitButton();
            }
        }

    /**
     * A home room was selected: enable the submit button.
     */
    private void onRoomComboBox()
        {
        m_SubmitButton.setEnabled(true);
        }

    /**
     * Handle selection in the location combo box. The home room
     * combo box is only enabled if a single location is selected.
     */
    private void onLocationComboBox(ItemEvent e)
        {
        LocationInfo item = (LocationInfo)e.getItem();
        // The ALL entry has a null home room list. The room box stays disabled for it, and the
        // list is only read when enable is true.
        boolean enable = !m_String.getString("ALL").equals(item.getCode());

        m_RoomLabel.setEnabled(enable);
        m_RoomComboBox.setEnabled(enable);

        // Submit is enabled for any location, including ALL, which needs no home room.
        m_SubmitButton.setEnabled(true);

        // Refill the home room list for the selected location.
        m_RoomComboBox.removeAllItems();

        if (m_RoomComboBox.isEnabled())
            {
            item = (LocationInfo)m_LocationComboBox.getSelectedItem();
              
            Vector homeRoomList = item.getHomeRoomList();                

            int size = homeRoomList.size();
            for (int i = 0; i < size; i++)
                {
                m_RoomComboBox.addItem(homeRoomList.get(i));
                }
            }
        }
    
    /**
     * Handle selections on the combo boxes. Determine which combo
     * box it happened on and call the associated method.
     */
    public void itemStateChanged(ItemEvent e)
        {
        // DESELECTED events are ignored, so each selection change is handled once.
        if (e.getStateChange() != ItemEvent.SELECTED)
            return;
        
        Object source = e.getSource();
        
        if (source == m_RoomComboBox)
            {
            onRoomComboBox();
            }
        else if (source == m_LocationComboBox)
            {
            onLocationComboBox(e);
            }
        }
    
    /**
     * Table model to hold the data returned by the search.
     */
    private class PagingTableModel extends iiipagingtablemodel
        {
        /**
         * Constructor for the class.
         */
        public PagingTableModel()
            {
            super(30);
            }
        
        /**
         * Column-specific width allocation method.  The title gets
         * more space, the item price less.
         */
        public float getColumnWeight(int columnIndex)
            {
            // Building the indexes here makes sure titleCol is settled before the table asks for
            // widths, which can happen before any printing. Weights are 0.20 for the title, 0.05
            // for the price and 0.1 for every other column.
            buildColumnIndexes();
            
            if ((columnIndex == titleCol) && (titleCol >= 0))
                {
                return (float)0.20;
                }
            else if (columnIndex == itemPriceCol) 
                {
                return (float)0.05;
                }

            return (float)0.1;
            }
        
        /**
         * The item price column holds money values.
         */
        public Class<?> getColumnClass(int columnIndex)
            {
            buildColumnIndexes();
            
            if (columnIndex == itemPriceCol)
                {
                return money.class;
                }
            
            return super.getColumnClass(columnIndex);
            }
        
        /**
         * Fill in one of the requested pages.
         */
        public void fillPage(int pageNbr, int startRow)
            {
            // Clamps the last page. With 75 rows and a page size of 30, the page starting at row
            // 60 asks the server for 15 rows (60 to 74).
            int stop = startRow + m_nPageSize; // be careful of last page
            if (stop > getRowCount())
                {
                stop = getRowCount();
                }
            
            Hashtable ht = m_Protocol.hrnoticesTableFill(startRow, stop-startRow);

            Page page = (Page)getPage(pageNbr);
            
            for (int row = startRow; row < startRow+m_nPageSize; row++)
                {
                // Rows come back keyed by absolute row number, for example "row60". The first
                // missing key ends the page.
                Vector data = (Vector)ht.get("row"+row);
                
                if (data == null)
                    {
                    break;
                    }
                
                page.setDataElementAt(data, row);
                }
            
            return;
            }


        /**
         * Clear a Page.
         * This routine is not needed for static tables.
         */
        public void clearPage(int pageNum, int startRow) 
            {
            return;
			}
        
        /**
         * Retrieve the element that should be displayed for a particular
         * column (index) and row.
         */
        public Object getDisplayElementAt(int rowIndex, int columnIndex, Object data)
            {
            Vector rowData = (Vector)data;
            
            if (rowData == null)
                {
                return "(null)";
                }
            
            // The row vector is indexed by table column, so each row's values must be in the same
            // order as the column names set in onSubmitButton. A null row or cell displays as
            // "(null)".
            Object element = rowData.get(columnIndex);
            
            if (element == null)
                {
                return "(null)";
                }
            else if (columnIndex == itemPriceCol)
                {
                // Price cells are passed through money so they display in its format rather than
                // as the raw string.
                money itemprice = new money(element.toString());
                return itemprice.toString();
                }
            else
                {
                return element.toString();
                }
            }
        }
    
    /**
     * A location entry for the location combo box, with its
     * list of home rooms.
     */
    private class LocationInfo extends DefaultPopModel.Entry
        {
        /**
         * The home rooms of this location.
         */
        private Vector m_sHomeRoomList;

        /**
         * Constructor for the class.
         */
        public LocationInfo(String code, String desc, Vector homeRoomList)
            {
            super(code, desc);  
            m_sHomeRoomList = homeRoomList;
            }

        /**
         * Constructor for an entry with only a code and no
         * home rooms.
         */
        public LocationInfo(String code)
            {
            this(code, null, null);
            }
        
        /**
         * Returns the home rooms of this location.
         */
        public Vector getHomeRoomList()
            {
            return m_sHomeRoomList;
            }
        }
    
    /**
     * Callback from the table model when its data structure
     * changes. Use this to enable/disable actions which need to react
     * in that way.
     */
    public void tableChanged(TableModelEvent e)
        {
        // Runs on every model event, including the clears in showTopPanel and onCloseAction.
        boolean hasRows = (m_Table.getRowCount() > 0);
        m_PrintAction.setEnabled(hasRows);
        m_CloseAction.setEnabled(hasRows);
        m_ExportActn.setEnabled(hasRows);
        }        
    
    /**
     * Dialog for reporting progress when printing the reports.
     */
    private class PrintingDialog extends iiidialog
        {
        private int    m_Count;
        
        public PrintingDialog(int maximum)
            {
            // Creates the shared progress panel if no report build has created it yet.
            super(m_MainPanel.m_Frame, "", true);
            
            if (m_ProgressPanel == null)
                {
                m_ProgressPanel = new milprogresspanel();
                }

            m_ProgressPanel.setMinimum(0);
            m_ProgressPanel.setMaximum(maximum);
            m_ProgressPanel.setValue(0);
            m_ProgressPanel.showCancel(true);
            m_ProgressPanel.startPanel();
            
            setWorkPanel(m_ProgressPanel);
            pack();
            setSize(getPreferredSize());
            
            WindowListener windowListener = new WindowAdapter()
                {
                public void windowClosing(WindowEvent e)
                    {
                    m_bPrintingCanceled = true;
                    if (m_PrintingThread != null)
                        {
                        m_PrintingThread.interrupt();
                        }
                    
                    setVisible(false);
                    }
                };

            addWindowListener(windowListener);
            
            // Stored in the outer field so print() can remove it from the shared panel after the
            // dialog closes.
            m_ProgressListener = new progressdlglistener()
                {
                public void progressdlgAction(progressdlgevent e)
                    {
                    if (e.getID() == 1)
                        {
                        m_bPrintingCanceled = true;
                        if (m_PrintingThread != null)
                            {
                            m_PrintingThread.interrupt();
                            }

                        setVisible(false);
                        }
                    }
                };
            
            m_ProgressPanel.addProgressDlgListener(m_ProgressListener);
            
            m_bPrintingCanceled = false;
            }
        
        public void setText(String text)
            {
            m_ProgressPanel.setText(text);
            }
        
        public void increment()
            {
            m_ProgressPanel.incrementValue();
            }
        }
    
    /**
     * Export model for the table: Excel, print file, CSV or tabbed file.
     */
    private class HNExportModel extends AbstractExportModel
        {
        private PagingTableModel im_TableModel;
        
        protected HNExportModel(PagingTableModel tm)
            {
            super(null);
            im_TableModel = tm;
            // setUsePageList is called on the table model shared with the panel, and nothing here
            // sets it back.
            im_TableModel.setUsePageList(true);
            }

        public boolean isOutputMethodSupported( String sToken )
            {
            String sSupported = "Excel|PrintFile|CSVFile|TabbedFile";
            return checkSupportedMethod( sSupported, sToken );
            }									

        public String getTempFilename() { return "overdue_report"; }
        /**
         * Two title rows, matching the two lines getTitle adds.
         */
        protected int getNumberOfTitleRows() { return 2; }
        protected boolean isPagingExportModel() { return true; }
        protected void getTitle(Vector v) 
            { 
            v.add( "Overdues Report" );
            v.add("");
            }
        protected int getRowCount() 
            { 
            // getRealSize is taken as the full row count for export, not just the pages loaded so
            // far.
            return im_TableModel.getRealSize(); 
            }
        
        protected String getRowInStringFormat(String sDelim, int row, boolean bExportNames)
            {
            if (bExportNames)
                return getStringOfExportNames(sDelim);
            else
                return getStringOfAllExports(sDelim, row);
            }
        
        protected Vector getRowInVectorFormat(int row, boolean bExportNames)
            {
            if (bExportNames)
                return getVectorOfExportNames();
            else
                return getVectorOfAllExports(row);
            }
        
        private String getStringOfExportNames(String delim)
            {
            StringBuffer sb = new StringBuffer(1024);

            for(int i = 0; i < TOTAL_NUM_OF_COLS; i++)
                {
                sb.append(im_TableModel.getColumnName(i)).append(delim);
                }

            return (sb.toString());
            }

        private String getStringOfAllExports(String delim, int row)
            {
            StringBuffer sb = new StringBuffer(1024);
        
            String school = (String)im_TableModel.getValueAt(row, schoolCol);
            String homeroom = (String)im_TableModel.getValueAt(row, homeroomCol);
            String patronID = (String)im_TableModel.getValueAt(row, patronIDCol);
            String patronName = (String)im_TableModel.getValueAt(row, patronNameCol);
            String barcode = (String)im_TableModel.getValueAt(row, barcodeCol);
            String title = (String)im_TableModel.getValueAt(row, titleCol);
            String duedate = (String)im_TableModel.getValueAt(row, duedateCol);
            String callNum = (String)im_TableModel.getValueAt(row, callNumCol);
            String itemPrice = (String)im_TableModel.getValueAt(row, itemPriceCol);
        
            // With a comma, every field is wrapped in double quotes and the last has no delimiter
            // after it, as in "A","101",...,"12.50". Other delimiters add no quotes and end with a
            // trailing delimiter.
            if (delim.equals(","))
                {
                sb.append('"').append(school).append('"').append(delim);
                sb.append('"').append(homeroom).append('"').append(delim);
                sb.append('"').append(patronID).append('"').append(delim);
                sb.append('"').append(patronName).append('"').append(delim);
                sb.append('"').append(barcode).append('"').append(delim);
                sb.append('"').append(title).append('"').append(delim);
                sb.append('"').append(duedate).append('"').append(delim);
                sb.append('"').append(callNum).append('"').append(delim);
                sb.append('"').append(itemPrice).append('"');
                }
            else
                {
                sb.append(school).append(delim);
                sb.append(homeroom).append(delim);
                sb.append(patronID).append(delim);
                sb.append(patronName).append(delim);
                sb.append(barcode).append(delim);
                sb.append(title).append(delim);
                sb.append(duedate).append(delim);
                sb.append(callNum).append(delim);
                sb.append(itemPrice).append(delim);
                }

            return (sb.toString());
            }


        private Vector<String> getVectorOfExportNames()
            {
            Vector<String> v = new Vector<String>();
        
            for ( int i = 0; i < TOTAL_NUM_OF_COLS; i++ )
                {
                v.add( im_TableModel.getColumnName(i));
                }

            return v;
            }

        private Vector<String> getVectorOfAllExports(int row)
            {
            Vector<String> v = new Vector<String>();
        
            String school = (String)im_TableModel.getValueAt(row, schoolCol);
            String homeroom = (String)im_TableModel.getValueAt(row, homeroomCol);
            String patronID = (String)im_TableModel.getValueAt(row, patronIDCol);
            String patronName = (String)im_TableModel.getValueAt(row, patronNameCol);
            String barcode = (String)im_TableModel.getValueAt(row, barcodeCol);
            String title = (String)im_TableModel.getValueAt(row, titleCol);
            String duedate = (String)im_TableModel.getValueAt(row, duedateCol);
            String callNum = (String)im_TableModel.getValueAt(row, callNumCol);
            String itemPrice = (String)im_TableModel.getValueAt(row, itemPriceCol);
        
            // Push table items onto the vector, one-by-one.
        
            v.add(school);
            v.add(homeroom);
            v.add(patronID);
            v.add(patronName);
            v.add(barcode);
            v.add(title);
            v.add(duedate);
            v.add(callNum);
            v.add(itemPrice);
        	
            return v;
            }
 
            
        protected Vector getDelimitedOutput(Frame frame, 
        		boolean bVecOfV, String sDelimiter, String sTitle)
            {
            final String  	mi_sDelimiter = sDelimiter;
            final boolean 	mi_bVecOfV    = bVecOfV;
            final int     	mi_numRows    = im_TableModel.getRealSize();

            final JLabel  	mi_JLabel     = computil.getJLabel( sTitle );
        
            Vector v = new Vector();
            ProgressDialog.Task v_task = new ProgressDialog.Task() {
                    public int getMaximumValue() { return mi_numRows; }
                    public Component getComponent() { return (Component)mi_JLabel; }
                
                    public void doTask()
            		{
                        // Vector-of-vectors layout: two one-cell title rows, the column names,
                        // then one vector per table row. The progress value counts table rows
                        // only.
                        Vector u = new Vector();
                        u.add( "Overdues Report" );
                        v.add( u );
                        
                        u = new Vector();
                        u.add( "" );
                        v.add( u );
					
                        v.add(getVectorOfExportNames());
                        
                        for ( int i = 0; i < mi_numRows; i++ )
                            {
                            v.add(getVectorOfAllExports(i));
                    		incrementValue(1);
                            }
                        }
                    };
            ProgressDialog.Task d_task = new ProgressDialog.Task() {
            		public int getMaximumValue() { return mi_numRows; }
                    public Component getComponent() { return (Component)mi_JLabel; }
                
                    public void doTask()
    				{
                        // String layout: the two title lines, the delimited names line, then one
                        // delimited line per table row.
                        v.add( "Overdues Report" );
                        v.add("");
                        v.add(getStringOfExportNames(mi_sDelimiter));
                        for ( int i = 0; i < mi_numRows; i++ )
                            {
                            v.add(getStringOfAllExports(mi_sDelimiter, i));
                            incrementValue(1);
            				}
                        }
                    };
            
            ProgressDialog d = new ProgressDialog( frame, m_String.getString(
                "Assembling output file ... "), false );
            
            if ( mi_bVecOfV )
                {
                d.setTask( v_task );
                }
            else
                {
                d.setTask( d_task );
                }

            d.setSize( 400, 80 );
            d.getValue();
            d = null; 							
            
            return (v);		
            }
        }
    }
