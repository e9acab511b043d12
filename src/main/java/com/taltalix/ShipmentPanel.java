/*
 * Provides a Swing panel for checking in the entries of one shipment. A toolbar holds the check-in
 * date, the create-item and print-label options, the process button and a status filter, and it
 * sits above a table backed by ShipmentTableModel. setShipment unlocks any previous shipment and
 * loads the new one into the model on the event thread. The toolbar's enabled state follows the
 * shipment's media and the model's editable flag. The process button builds one pipe-delimited
 * line per entry and sends the lines to milserprotocol.processEPSCheckin, then prints any returned
 * labels and shows a summary; the panel also feeds its table rows to printing.
 */
package com.taltalix;

import com.taltalix.print.PrintDoc;
import com.taltalix.record.RecordType;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Panel for checking in the entries of a shipment
 */

public class ShipmentPanel
        extends iiipanel
        implements ActionListener, milprintable, TableModelListener, ListSelectionListener
{

    //////////////////////////////////////////////////
    //                  Attributes                  //
    //////////////////////////////////////////////////

    public static final int PROCESSING = 0;
    /**
     * Together with PROCESSING these match the index order of the items the constructor adds to
     * m_ShowMode: 0 Processing, 1 Completed, 2 ALL.
     */
    public static final int COMPLETED = 1;
    public static final int ALL = 2;

    /**
     * Holds the shipment's entry rows; its editable flag decides whether the toolbar and the
     * process button may be enabled.
     */
    ShipmentTableModel m_ShipmentTableModel;

    /**
     * Null until setShipment's deferred task runs; resetToolBar and setAuthorization disable the
     * toolbar while it is null.
     */
    EPS m_CurrentShipment;

    BasicTable m_Table;

    /**
     * Kept in a field so actionPerformed can hide the modal template wizard, which lets
     * getTemplateForNewItems continue past setVisible(true).
     */
    private iiidialog m_Dialog = null;

    JCheckBox m_CreateItem = computil.getJCheckbox("Create &Item");
    JCheckBox m_PrintLabel = computil.getJCheckbox("&Print Label");
    /**
     * Created through addButton, so this panel is already registered as its action listener.
     */
    JButton m_Process = addButton("E&Checkin");
    JComboBox<String> m_ShowMode = new JComboBox<String>();

    JScrollPane m_ScrollPane;

    datefield m_CheckinDate;

    //////////////////////////////////////////////////
    //                  Operations                  //
    //////////////////////////////////////////////////

    public ShipmentPanel()
    {
        // The combo items are added in the same order as the PROCESSING, COMPLETED and ALL
        // indexes, because the selected index is passed straight to the model.
        super();

        m_ShowMode.addItem(milstring.getInstance().getString("Processing"));
        m_ShowMode.addItem(milstring.getInstance().getString("Completed"));
        m_ShowMode.addItem(milstring.getInstance().getString("ALL"));
        m_ShowMode.addActionListener(this);
        m_CheckinDate = new datefield();
        // The check-in date starts at the server's date rather than the client clock.
        m_CheckinDate.setDate(datefield.getDateFromServer());

        m_ShipmentTableModel = new ShipmentTableModel();
        m_Table = new BasicTable(m_ShipmentTableModel);
        // Model changes reach tableChanged, which keeps the process button in step with the
        // checked rows.
        m_Table.getModel().addTableModelListener(this);
        m_Table.getSelectionModel().addListSelectionListener(this);
        addTableMouseListener();
        // Columns 4 and 5 get the wrapping header renderer; column 4 is also centred and edited
        // through an integertextfield.
        m_Table.getColumnModel().getColumn(4).setHeaderRenderer(new LabelRenderer(this));
        DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
        renderer.setHorizontalAlignment(SwingConstants.CENTER);
        m_Table.getColumnModel().getColumn(4).setCellRenderer(renderer);
        integertextfield field = new integertextfield();
        field.setHorizontalAlignment(SwingConstants.CENTER);
        DefaultCellEditor editor = new DefaultCellEditor(field);
        m_Table.getColumnModel().getColumn(4).setCellEditor(editor);
        m_Table.getColumnModel().getColumn(5).setHeaderRenderer(new LabelRenderer(this));
        m_ScrollPane = new JScrollPane(m_Table);

        resetToolBar();
    }

    public void setAuthorization()
    {
        // A user without authorization 487 gets no toolbar update; the open shipment is closed
        // instead.
        if(user.getCurrentUser().hasAuthorization(487))
        {
            if(m_CurrentShipment == null)
            {
                m_Process.setEnabled(false);
                m_CreateItem.setEnabled(false);
                m_PrintLabel.setEnabled(false);
                m_ShowMode.setEnabled(false);
            }
            else
            {
                // The create-item and print-label boxes only apply to PRINT media and only while
                // the model is editable; the process button is left to tableChanged and
                // valueChanged.
                boolean enableBoxes = "PRINT".equals(m_CurrentShipment.getMedia()) && m_ShipmentTableModel.getEditable();
                m_CreateItem.setEnabled(enableBoxes);
                m_PrintLabel.setEnabled(enableBoxes);
                m_ShowMode.setEnabled(m_ShipmentTableModel.getEditable());
                m_CheckinDate.setEnabled(m_ShipmentTableModel.getEditable());
            }
        }
        else
        {
            closeShipment();
        }
    }

    public void pack()
    {
        // Clearing first means repeated pack calls rebuild the layout instead of adding the
        // toolbar and table a second time.
        removeAll();

        JPanel p = new JPanel();
        p.setLayout(new FlowLayout());
        p.add(computil.getJLabelFor("Checkin &Date_SER", m_CheckinDate));
        p.add(m_CheckinDate);
        p.add(m_CreateItem);
        p.add(m_PrintLabel);
        p.add(m_Process);
        p.add(Box.createRigidArea(new Dimension(5, 5)));
        p.add(computil.getJLabelFor("&Show", m_ShowMode));
        p.add(m_ShowMode);

        setLayout(new BorderLayout());
        add(p,"North");
        add(m_ScrollPane,"Center");
        
        TableCellRenderer r = m_Table.getColumnModel().getColumn(4).getHeaderRenderer();
        System.out.println(""+r);
    }


    private void resetToolBar()
    {
        // Both options start unticked and the filter returns to index 0, Processing, each time a
        // shipment is loaded or closed.
        m_CreateItem.setSelected(false);
        m_PrintLabel.setSelected(false);
        m_ShowMode.setSelectedIndex(0);

        if(m_CurrentShipment == null)
        {
            m_Process.setEnabled(false);
            m_CreateItem.setEnabled(false);
            m_PrintLabel.setEnabled(false);
            m_ShowMode.setEnabled(false);
        }
        else
        {
            boolean enableBoxes = "PRINT".equals(m_CurrentShipment.getMedia()) && m_ShipmentTableModel.getEditable();
            m_CreateItem.setEnabled(enableBoxes);
            m_PrintLabel.setEnabled(enableBoxes);
            m_ShowMode.setEnabled(m_ShipmentTableModel.getEditable());
            m_CheckinDate.setEnabled(m_ShipmentTableModel.getEditable());
        }
    }

    public void setShipment(final EPS currentShipment)
    {
        if(user.getCurrentUser().hasAuthorization(487))
        {
            // Sizes the progress bar from the issue count with a floor of 5; for example 100
            // issues give 20 ticks, while 12 issues give 12 / 5 = 2, raised to 5. currentShipment
            // must not be null, since it is read here.
            int progressTicks = Math.max(currentShipment.getIssueCount() / 5, 5);

            final statusbar statusBar = statusbar.getStatusBar(this);
            statusBar.setStateTray(milstring.getInstance().getString("Loading..."));
            statusBar.setProgressBar(progressTicks, 500);

            // Deferring the load with invokeLater lets the "Loading..." state show before the work
            // runs on the event thread.
            Runnable r = new Runnable()
            {
                public void run()
                {
                    try
                    {
                        busyCursor();
                        // The previous shipment is unlocked before the field is replaced;
                        // afterwards its vendor ID and receive time are no longer reachable.
                        freeCurrentShipment();
                        m_CurrentShipment = currentShipment;
                        m_ShipmentTableModel.setShipment(m_CurrentShipment.getVendorID(), m_CurrentShipment.getTimeReceived(), m_ShowMode.getSelectedIndex());
                        resetToolBar();
                    }
                    finally
                    {
                        // The finally block clears the trays and the busy cursor even if loading
                        // the model throws.
                        statusBar.setStateTray(" ");
                        statusBar.setMessageTray(" ");
                        unbusyCursor();
                    }
                }
            };

            SwingUtilities.invokeLater(r);
        }
    }

    public EPS getCurrentShipment()
    {
        return m_CurrentShipment;
    }

    private void freeCurrentShipment()
    {
        // The unlock is sent only when a shipment is held and the model is editable, so a
        // read-only shipment is never unlocked.
        if(m_CurrentShipment != null && m_ShipmentTableModel.getEditable() == true)
        {
            milserprotocol.unlockShipment(m_CurrentShipment.getVendorID(), m_CurrentShipment.getTimeReceived());
        }
    }

    public void closeShipment()
    {
        // Unlocks before the model is cleared, since the unlock needs the shipment's vendor ID and
        // receive time.
        freeCurrentShipment();
        m_ShipmentTableModel.closeShipment();
        resetToolBar();
    }

    public void busyCursor()
    {
        // Marks the whole enclosing frame busy when the panel has an iiiframe parent, and falls
        // back to the panel's own busy cursor otherwise.
        iiiframe fr = iiiframe.getIiipanelParent(this);
        if(fr != null)
        {
            fr.setBusy(true);
        }
        else
        {
            super.busyCursor();
        }
    }

    public void unbusyCursor()
    {
        iiiframe fr = iiiframe.getIiipanelParent(this);
        if(fr != null)
        {
            fr.setBusy(false);
        }
        else
        {
            super.unbusyCursor();
        }
    }

    public void actionPerformed(ActionEvent action)
    {
        if(action.getSource() == m_ShowMode)
        {
            int selected = m_ShowMode.getSelectedIndex();
            m_ShipmentTableModel.limitStatus(selected);
        }
        else if(action.getSource() == m_Process)
        {
            // Stopping the active edit commits a value still being typed, such as a copy count in
            // column 4, so the model holds it before the entries are read.
            TableCellEditor editor = m_Table.getCellEditor();
            if(null != editor)
            {
                editor.stopCellEditing();
            }

            Calendar cal = m_CheckinDate.getDate();
            int year = cal.get(Calendar.YEAR);
            // Calendar months are zero-based, so March comes back as 2 and is sent as 3.
            int month = cal.get(Calendar.MONTH) + 1;
            int date = cal.get(Calendar.DATE);
            doECheckinProtocol(year, month, date, m_CreateItem.isSelected(), m_PrintLabel.isSelected());

            // Reloads the shipment after the server call and re-applies the current filter so the
            // rows show their new state.
            m_ShipmentTableModel.setShipment(m_CurrentShipment.getVendorID(), m_CurrentShipment.getTimeReceived(), m_ShowMode.getSelectedIndex());
            m_ShipmentTableModel.limitStatus(m_ShowMode.getSelectedIndex());
        }
        else if(action.getSource() instanceof newrecwizard && m_Dialog != null)
        {
            // Any action from the template wizard hides the modal dialog, which returns control to
            // getTemplateForNewItems.
            m_Dialog.setVisible(false);
        }
    }

    public void addPrintData(List prtData)
    {
        // Reads the table through its view, so rows and columns follow the table's current sorting
        // and column order.
        int rowCount = m_Table.getRowCount();
        int colCount = m_Table.getColumnCount();

        //  Add header
        Vector v = new Vector(colCount);
        // HACK!!
        // Starting at col 1 instead of col 0 - don't want to include the
        // checkbox column in the vector
        for(int col = 1; col < colCount; col++)
        {
            v.add(m_Table.getColumnName(col));
        }
        // The first vector is the header row; each later vector is one table row with one value
        // fewer than the column count.
        prtData.add(v);

        for(int row = 0; row < rowCount; row++)
        {
            v = new Vector(colCount);
            // HACK!!
            // Starting at col 1 instead of col 0 - don't want to include the
            // checkbox column in the vector
            for(int col = 1; col < colCount; col++)
            {
                v.add(m_Table.getValueAt(row, col));
            }
            prtData.add(v);
        }

    }

    private void addTableMouseListener()
    {
        m_Table.addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                // Only a double click counts, and only for shipments that have barcodes.
                if(e.getClickCount() == 2)
                {
                    if(m_CurrentShipment == null || "ELECTRONIC".equals(m_CurrentShipment.getMedia()))
                    {
                        //  Double click field is only related to barcodes. E-shipments have no barcodes
                        return;
                    }

                    int col = m_Table.columnAtPoint(e.getPoint());
                    // Column 6 holds the row's comma-separated barcodes; double clicking it opens
                    // the barcode editor when the model allows editing that row.
                    if(col == 6)
                    {
                        int row = m_Table.rowAtPoint(e.getPoint());
                        if(m_ShipmentTableModel.canEditBarcode(row))
                        {
                            String barcodes = (String) m_ShipmentTableModel.getValueAt(row, col);
                            // A null cell becomes an empty string so the editor starts with an
                            // empty list instead of failing to split it.
                            barcodes = (barcodes == null) ? "" : barcodes;
                            m_ShipmentTableModel.setValueAt(editBarCodes(barcodes), row, col);
                            // Firing the update sends the change through tableChanged, which
                            // re-evaluates the process button.
                            m_ShipmentTableModel.fireTableCellUpdated(row, col);
                        }
                    }
                }
            }
        });
    }

    private boolean doECheckinProtocol(int year, int month, int date, boolean createItem, boolean prtLabel)
    {
        String seed_barcode = "";

        //////////////////////////////////////////////////
        //              gather information              //
        //////////////////////////////////////////////////

        //  prompt for template for new items
        int item_template = -1;
        // The template and the seed are asked for only when items are to be created; otherwise
        // item_template is sent as "-1" and the seed as "".
        if(createItem)
        {
            item_template = getTemplateForNewItems();

            //  If no barcode is within the table, check to see if the user wants to use a barcode seed
            String barcodes = m_ShipmentTableModel.getBarCodes(0);
            // Only the first entry's barcodes decide whether a seed is requested; if row 0 has any
            // barcode, no seed is asked for.
            if(barcodes == null || barcodes.trim().length() == 0)
            {
                seed_barcode = getBarcodeSeed();
            }
        }

        //////////////////////////////////////////////////
        //              process checkins                //
        //////////////////////////////////////////////////

        Vector list = new Vector(m_ShipmentTableModel.getRowCount());
        // Each entry becomes "index|selected|SICI|copies|barcodes"; for example entry 3, ticked,
        // with 2 copies and barcodes A1,A2 gives "3|1|<SICI>|2|A1,A2".
        for(int i = 0; i < m_ShipmentTableModel.getNumEntries(); i++)
        {
            String barcodes = m_ShipmentTableModel.getBarCodes(i);
            barcodes = (barcodes != null ? barcodes : "");

            //  This if statement only applies when user hasn't added any barcodes
            if(createItem && seed_barcode.length() == 0 && m_ShipmentTableModel.getNumBarcodes(i) < m_ShipmentTableModel.getCopiesToProc(i))
            {
                barcodes = editBarCodes(barcodes);
            }

            String str = "" + i + '|'
                    + (m_ShipmentTableModel.getSelected(i) ? 1 : 0) + "|"
                    + m_ShipmentTableModel.getSICI(i) + '|'
                    + m_ShipmentTableModel.getCopiesToProc(i) + '|'
                    + barcodes;

            list.add(str);
        }

        //  Process the checkins
        busyCursor();
        Map h = null;
        try
        {
            // The date parts are sent as unpadded strings, so month 7 goes as "7".
            h = milserprotocol.processEPSCheckin(
                    m_CurrentShipment.getVendorID(),
                    m_CurrentShipment.getTimeReceived(),
                    createItem, prtLabel,
                    "" + year, "" + month, "" + date,
                    seed_barcode,
                    "" + item_template,
                    list);
        }
        finally
        {
            // The busy cursor is cleared even when the server call throws; the exception still
            // propagates out of this method.
            unbusyCursor();
        }

        // A non-null reply triggers label printing when its "labels" vector is non-empty, then the
        // summary dialog. The method returns true on every path that completes normally.
        if(h != null)
        {
            Vector labels = (Vector) h.get("labels");
            if(labels != null && labels.size() > 0)
            {
                doPrintLabels(labels);
            }
            reportProcessSummary(h);
        }
        return true;
    }

    final String editBarCodes(String barcodes)
    {
        // this barcode editor has vector of vectors so it can add a barcode
        // then it creates a string of comma-delimited barcodes

        final Vector vectors = new Vector();

        // Each comma-separated token becomes a one-column row of the editor's table; an empty
        // input gives an empty table.
        iiitok tok = new iiitok(barcodes, ",");
        while(tok.hasMoreTokens())
        {
            Vector v = new Vector();
            v.addElement(tok.nextToken());
            vectors.addElement(v);
        }

        Vector colLabel = new Vector();
        colLabel.add(milstring.getInstance().getString("Barcodes"));

        final JTable table = new JTable(vectors, colLabel);
        table.setShowGrid(false);

        final iiipanel panel = new iiipanel();

        final JTextField field = new JTextField(20);

        final JButton addBtn = computil.getJButton("&Add");
        final JButton delBtn = computil.getJButton("&Delete");

        addBtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                Vector v = new Vector();
                // Add appends the field's text as a new row, even when the text is empty, then
                // refreshes the table and clears the field.
                v.addElement(field.getText());
                vectors.addElement(v);

                //  Want to fire a tableChanged event immediately to reflect changes in the table.
                //  Is there an easier way to do this without passing in a new TableModelEvent?
                table.tableChanged(new TableModelEvent(table.getModel()));
                field.setText("");
            }
        });

        delBtn.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Delete removes only the selected row and does nothing when no row is selected.
                int row = table.getSelectedRow();
                if(row >= 0)
                {
                    vectors.removeElementAt(row);
                    //  Want to fire a tableChanged event immediately to reflect changes in the table.
                    //  Is there an easier way to do this without passing in a new TableModelEvent?
                    table.tableChanged(new TableModelEvent(table.getModel()));
                }
            }
        });

        field.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                // Enter in the text field acts as a click on Add, so barcodes can be scanned or
                // typed in one after another.
                if(e.getKeyCode() == KeyEvent.VK_ENTER)
                {
                    addBtn.doClick();
                }
            }
        });


        panel.setLayout(new GridBagLayout());
        panel.add(field, new iiigbc(0, 0, 1, 1, 80.0, 20.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL));
        panel.add(addBtn, new iiigbc(1, 0, 1, 1, 20.0, 20.0, GridBagConstraints.EAST, GridBagConstraints.NONE));
        panel.add(table, new iiigbc(0, 1, 1, 1, 80.0, 80.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH));
        panel.add(delBtn, new iiigbc(1, 1, 1, 1, 20.0, 20.0, GridBagConstraints.EAST, GridBagConstraints.NONE));
        panel.setPreferredSize(new Dimension(345, 270));

        milmsgbox dlg = new milmsgbox(milmsgbox.PLAIN_DIALOG);
        dlg.setTitle(milstring.getInstance().getString("Edit Barcodes"));
        dlg.setInitFocusElement(field);
        dlg.addObjElement(panel);
        dlg.addOptButton("OK");

        // After showDialog returns, the rows are read back in order.
        dlg.showDialog(this);

        String retVal = "";
        // The rows are joined with commas and no trailing comma; rows A1 and A2 give "A1,A2", and
        // no rows give "".
        for(int i = 0; i < vectors.size(); i++)
        {
            retVal += (String) ((Vector) vectors.elementAt(i)).get(0);
            if(i < vectors.size() - 1)
            {
                retVal += ',';
            }
        }
        return retVal;
    }

    //  Reports a summary of the checkin history results
    private void reportProcessSummary(Map map)
    {
        // Each count arrives as a string and is parsed; a missing key passes null to parseInt,
        // which throws NumberFormatException.
        int checkin_found = Integer.parseInt((String) map.get("checkin_found"));
        int bib_busied = Integer.parseInt((String) map.get("bib_busied"));
        int checkin_busied = Integer.parseInt((String) map.get("checkin_busied"));
        int copies_checkedin = Integer.parseInt((String) map.get("copies_checkedin"));

        milmsgbox dlg = new milmsgbox(milstring.getInstance().getString("Summary"), 5);
        dlg.addMessage(milstring.getInstance().getString("Number of checkin records matched: " + checkin_found));
        dlg.addMessage(milstring.getInstance().getString("Total number of copies checked in: " + copies_checkedin));
        // The in-use counts are shown only when they are above zero.
        if(bib_busied > 0)
        {
            dlg.addMessage(milstring.getInstance().getString("Number of bib record in use by the system " + bib_busied));
        }
        if(checkin_busied > 0)
        {
            dlg.addMessage(milstring.getInstance().getString("Number of checkin record in use by the system " + checkin_busied));
        }
        dlg.setDefaultButton(dlg.addOptButton("OK"));
        dlg.showDialog(this);
    }

    private void doPrintLabels(Vector labelBuffer)
    {
        // Nothing is printed unless the label printer selection succeeds.
        if(false == milprinter.getLabelPrinter().select(true))
        {
            return;
        }

        // Each label becomes its own one-element row, so the print document gets one line per
        // label.
        final Vector labelLines = new Vector(labelBuffer.size());
        for(int i = 0; i < labelBuffer.size(); i++)
        {
            Vector row = new Vector(1);
            row.addElement(labelBuffer.elementAt(i));
            labelLines.addElement(row);
        }

        milprintable mp = new milprintable()
        {
            public void addPrintData(List prtData)
            {
                prtData.addAll(labelLines);
            }
        };

        PrintDoc doc = new PrintDoc(mp);
        // Page numbering and section separators are turned off so only the label lines reach the
        // label printer.
        doc.setPageNumbering(false);
        doc.useSectionSeparator(false);
        milprinter.getLabelPrinter().print(doc);
    }

    private int getTemplateForNewItems()
    {
        // The default ITEM template is used when one exists; the wizard opens only when it is null
        // or blank.
        String item_template = template.getDefaultTemplate(RecordType.ITEM);
        if(item_template == null || item_template.trim().length() == 0)
        {
            String title = milstring.getInstance().getString("Select template for new items");
            newrecwizard wizard = new newrecwizard(RecordType.ITEM, item_template);
            // The panel listens to the wizard so that any action from it hides m_Dialog through
            // actionPerformed.
            wizard.addActionListener(this);
            wizard.pack();
            m_Dialog = new iiidialog(getTopLevelFrame(), title, true);
            m_Dialog.setIiipanel(wizard);
            m_Dialog.setSize(700, 500);
            // The dialog is modal, so this call waits until the dialog is hidden before the chosen
            // template is read.
            m_Dialog.setVisible(true);
            item_template = wizard.getTemplate();
            // The listener is removed once the template is read, so this wizard no longer reaches
            // actionPerformed.
            wizard.removeActionListener(this);
        }
        // The template name is turned into the index that is sent to the server.
        return template.getIndex(RecordType.ITEM, item_template);
    }

    private String getBarcodeSeed()
    {
        milmsgbox dialog = new milmsgbox(milmsgbox.PLAIN_DIALOG);
        iiitextfield text = new iiitextfield();
        String title = milstring.getInstance().getString("Enter barcode seed");

        dialog.setTitle(title);
        dialog.addObjElement(text);
        dialog.addOptButton("OK");
        dialog.setInitFocusElement(text);

        dialog.showDialog(this);

        // The text is returned as entered; an empty seed makes doECheckinProtocol ask for barcodes
        // row by row.
        return text.getText();
    }

    //////////////////////////////
    //          Events          //
    //////////////////////////////

    private JButton addButton(String name)
    {
        // Every button made here reports to this panel's actionPerformed.
        JButton button = computil.getJButton(name);
        button.addActionListener(this);
        return button;
    }

    public void tableChanged(TableModelEvent e)
    {
        // The event is passed to the table before the process button is re-evaluated.
        m_Table.tableChanged(e);

        //  Disable the check in button if nothing checked for processing
        if(m_ShipmentTableModel.getEditable() == true && m_ShipmentTableModel.getRowCount() != 0 && m_ShipmentTableModel.isRowChecked())
        {
            m_Process.setEnabled(true);
        }
        else
        {
            m_Process.setEnabled(false);
        }
    }

    public void valueChanged(ListSelectionEvent e)
    {
        //  Disable the check in button if nothing selected for processing

        for(int i = 0; i < m_ShipmentTableModel.getRowCount(); i++)
        {
            // Column 0 holds each row's Boolean check flag; the first ticked row enables the
            // button. Unlike tableChanged, this check ignores the editable flag.
            if(((Boolean) m_ShipmentTableModel.getValueAt(i, 0)) == true)
            {
                m_Process.setEnabled(true);
                return;
            }
        }
        m_Process.setEnabled(false);
    }

    //  Wrapping header renderer
    private static class LabelRenderer extends JTextArea implements TableCellRenderer
    {
        private final ShipmentPanel owner;
        public LabelRenderer(ShipmentPanel owner)
        {
            this.owner = owner;
            // Word wrapping lets a long column title spread over several lines instead of being
            // clipped.
            setLineWrap(true);
            setWrapStyleWord(true);
        }
        /**
         * Copies the header's colours, font and border so the text area looks like a normal header
         * cell. The preferred height covers at least two text lines: with a line height of 16 and
         * one line of text, 16 becomes 32, while text already two or more lines tall is left as
         * is.
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            setForeground(table.getTableHeader().getForeground());
            setBackground(table.getTableHeader().getBackground());
            Font f = table.getTableHeader().getFont();
            setFont(f);
            setText((value == null) ? "" : value.toString());
            computil.installHeaderCellBorder(this);
            Dimension d = getPreferredSize();
            if(d.height < 2*getRowHeight()) { d.height += getRowHeight();}
            setPreferredSize(d);
            return this; 
        }
    }

}
