/*
 * A report panel shown after a bulk delete. It gives summary labels with the counts of main and
 * attached records deleted, and a tabbed pane with one table of successful deletions and one of
 * errors. The constructor builds the labels, the two table models and the tabs, and startPanel
 * then lays them out. setupActions adds File-menu actions for Print, Close and Restore. The host
 * must call setParentDialog before Close or Restore fire, because both hide that dialog.
 * addPrintData lets the printer pull the summary text and whichever table is on screen.
 */
package com.taltalix;

import com.taltalix.print.PrintDoc;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

public class deleterecsreportpanel extends iiipanel implements milprintable
{
    public static final milstring m_string = milstring.getInstance();
    /**
     * Message templates for milstring.format; %0 is filled with the count as a string, so a count
     * of 12 gives "12 records were COMPLETELY deleted from your database.".
     */
    public static final String DELETED_MAIN_RECS = "%0 records were COMPLETELY deleted from your database.";
    public static final String DELETED_ATTACHED_RECS = "%0 attached records were deleted from your database.";
    /**
     * Column-type keys shared by both table models; each model gives a width weight per key rather
     * than per column index.
     */
    public static final String RECNUM_TYPE = "recnum_type";
    public static final String ERROR_TYPE = "error_type";
    public static final String ATTACHED_TYPE = "attached_type";

    private static final String PROCESS_SUMMARY = m_string.getString("Process Summary");
    public static final tabpanel.Name SUCCESS_TABNAME = new tabpanel.Name("Successful deletions");
    public static final tabpanel.Name ERROR_TABNAME = new tabpanel.Name("Errors");

    /**
     * Created in setupActions and kept so removeActions can take the same instances back out of
     * the action manager.
     */
    private NamedAction m_CloseActn, m_PrintActn, m_RetoreActn;

    private static String i18nString (String s) { return milstring.getInstance().getString(s);}

    private JLabel m_MainRecsLabel = null;
    private JLabel m_AttachedRecsLabel = null;
    /**
     * Added to the summary only when non-null.
     */
    private JLabel m_ErrorRecsLabel = null;

    private miltable m_ErrorTable;
    private miltablemodel m_ErrorTableModel;

    private miltable m_SuccessTable;
    private miltablemodel m_SuccessTableModel;

    private Vector m_vErrorColumnNames;
    private Vector m_vErrorColumnTypes;
    private Vector m_vSuccessColumnNames;
    private Vector m_vSuccessColumnTypes;

    /**
     * Dialog that hosts this panel; set through setParentDialog and hidden by the Close and
     * Restore actions.
     */
    private iiidialog m_ParentDialog;

    /**
     * Holds the nested restore-report dialog only while makeRestoreReport runs; it is reset to
     * null afterwards.
     */
    private iiidialog m_dialog;

    private iiitabbedpane m_TabbedPane;

    /**
     * Each element of vErrors and vSuccesses is one table row matching the two columns defined in
     * the create methods. nMainRecsDeleted also picks which tab opens first.
     */
    public deleterecsreportpanel(Vector vErrors, Vector vSuccesses, int nMainRecsDeleted, int nAttachedRecsDeleted)
    {
        m_MainRecsLabel = new JLabel(m_string.format(DELETED_MAIN_RECS, nMainRecsDeleted + ""));
        // The attached-records line is left out entirely when nothing attached was deleted, so
        // pack and addPrintData both check for null.
        if (nAttachedRecsDeleted > 0)
            m_AttachedRecsLabel = new JLabel(m_string.format(DELETED_ATTACHED_RECS, nAttachedRecsDeleted + ""));

        createErrorTableModel(vErrors);
        m_ErrorTable = new miltable(m_ErrorTableModel);
        createSuccessTableModel(vSuccesses);
        m_SuccessTable = new miltable(m_SuccessTableModel);

        m_TabbedPane = new iiitabbedpane();
        m_TabbedPane.setPreferredSize(new Dimension(600, 600));

        // The tabs need no enter or exit checks, so both handlers accept unconditionally.
        tabpanel successTab = new tabpanel() {
            public tabpanel.Name getTabName() {
                return SUCCESS_TABNAME;
            }

            public boolean enter() {
                return true;
            }

            public boolean exit() {
                return true;
            }

        };

        successTab.setLayout(new BorderLayout());
        successTab.add(new JScrollPane(m_SuccessTable), BorderLayout.CENTER);
        // Added first, so the success tab is index 0; the error tab below becomes index 1, and the
        // tab selection and addPrintData rely on that order.
        m_TabbedPane.add(m_string.getString("Successful Deletions"), successTab);

        tabpanel errorTab = new tabpanel() {
            public tabpanel.Name getTabName() {
                return ERROR_TABNAME;
            }

            public boolean enter() {
                return true;
            }

            public boolean exit() {
                return true;
            }

        };

        errorTab.setLayout(new BorderLayout());
        errorTab.add(new JScrollPane(m_ErrorTable), BorderLayout.CENTER);
        m_TabbedPane.add(m_string.getString("Errors"), errorTab);

        // With no main records deleted there is nothing useful on the success tab, so the errors
        // tab opens first; for example a count of 0 selects index 1.
        if (nMainRecsDeleted == 0)
        {
            m_TabbedPane.setSelectedIndex(1);
        }
        else
        {
            m_TabbedPane.setSelectedIndex(0);
        }
    }

    public void startPanel()
    {
        pack();
    }

    /**
     * Builds the final layout: a two-row grid of summary labels above the tabbed pane in a
     * vertical split. The resize weight of 0.10 gives the summary about a tenth of any extra
     * height.
     */
    public void pack()
    {
        setLayout(new BorderLayout());

        JPanel summaryPanel = new JPanel(new GridLayout(2, 1));
        summaryPanel.add(m_MainRecsLabel);
        if (m_AttachedRecsLabel != null)	summaryPanel.add(m_AttachedRecsLabel);
        if (m_ErrorRecsLabel != null)	summaryPanel.add(m_ErrorRecsLabel);

        iiisplitpane sp = new iiisplitpane(JSplitPane.VERTICAL_SPLIT, summaryPanel, m_TabbedPane);
        sp.setResizeWeight(0.10D);

        add(sp, BorderLayout.CENTER);
    }

    /**
     * Fills the print list in order: a title row, one row per summary label, then the rows of the
     * table on the visible tab. Each row is a Vector, and the label rows hold a single cell.
     */
    public void addPrintData(List prtData)
    {
        Vector tablename = new Vector();
        tablename.add(m_string.getString("Delete Records Report"));

        prtData.add(tablename);

        Vector summaryMain = new Vector();
        summaryMain.add(m_MainRecsLabel.getText());
        prtData.add(summaryMain);

        if (m_AttachedRecsLabel != null)
        {
            Vector summaryAtt = new Vector();
            summaryAtt.add(m_AttachedRecsLabel.getText());
            prtData.add(summaryAtt);
        }

        // Index 0 is the success tab, so only the table the user is looking at gets printed.
        if (m_TabbedPane.getSelectedIndex() == 0)
            m_SuccessTable.addPrintData(prtData);
        else
            m_ErrorTable.addPrintData(prtData);
    }

    /**
     * Left empty, so focus requests made on this panel do nothing.
     */
    public void requestFocus()
    {
    }

    public void setupActions(iiiactionmanager actionMgr)
    {
        m_PrintActn = new iiiaction("PrintTable", "&Print", "Print", "Print", "print.png")
        {
            public void actionPerformed(ActionEvent e)
            {
                doPrint();
            }
        };

        actionMgr.add(iiiactionmanager.FILE_MENU, m_PrintActn, true);

        m_CloseActn = new iiiaction("CloseWindow", "&Close", "Close", "Close", "close_file.png")
        {
            public void actionPerformed(ActionEvent e)
            {
                m_ParentDialog.setVisible(false);
            }
        };

        actionMgr.add(iiiactionmanager.FILE_MENU, m_CloseActn, true);

        m_RetoreActn = new iiiaction("RestoreDeleted", "&Restore", "Restore", "Restore", "add_record.png")
        {
            public void actionPerformed(ActionEvent e)
            {
                // showRestoreWarningPop casts the message box result to Integer, so it expects the
                // box to return an Integer.
                int userResponse = showRestoreWarningPop();
                // 0 is the affirmative answer of the warning box
                if (userResponse == 0)
                {
                    m_ParentDialog.setVisible(false);
                    makeRestoreReport(new Vector(), new Vector(), 0, 0);
                }
            }
        };

        actionMgr.add(iiiactionmanager.FILE_MENU, m_RetoreActn, true);
    }

    public void removeActions(iiiactionmanager actionMgr)
    {
        actionMgr.remove(m_CloseActn);
        actionMgr.remove(m_PrintActn);
        actionMgr.remove(m_RetoreActn);
    }

    public void setParentDialog(iiidialog parentDialog)
    {
        m_ParentDialog = parentDialog;
    }

    /**
     * Column order is record number, then attached records. Weights of 0.20 and 0.80 give the
     * attached-records text most of the width.
     */
    private void createSuccessTableModel(Vector vData)
    {
        m_vSuccessColumnNames = new Vector();
        m_vSuccessColumnTypes = new Vector();
        m_SuccessTableModel = new miltablemodel();

        m_vSuccessColumnNames.add(milstring.getInstance().getString("Record Number"));
        m_vSuccessColumnNames.add(milstring.getInstance().getString("Attached Records"));

        m_vSuccessColumnTypes.add(RECNUM_TYPE);
        m_vSuccessColumnTypes.add(ATTACHED_TYPE);

        m_SuccessTableModel.setColumnTypeWeight(RECNUM_TYPE, 0.20f);
        m_SuccessTableModel.setColumnTypeWeight(ATTACHED_TYPE, 0.80f);

        // The rows come straight from the caller's vector together with the names and type keys
        // built above.
        m_SuccessTableModel.setDataVector(vData, m_vSuccessColumnNames, m_vSuccessColumnTypes);
    }

    private void createErrorTableModel(Vector vData)
    {
        m_vErrorColumnNames = new Vector();
        m_vErrorColumnTypes = new Vector();
        m_ErrorTableModel = new miltablemodel();

        m_vErrorColumnNames.add(milstring.getInstance().getString("Record Number"));
        m_vErrorColumnNames.add(milstring.getInstance().getString("Error"));

        m_vErrorColumnTypes.add(RECNUM_TYPE);
        m_vErrorColumnTypes.add(ERROR_TYPE);

        m_ErrorTableModel.setColumnTypeWeight(RECNUM_TYPE, 0.20f);
        m_ErrorTableModel.setColumnTypeWeight(ERROR_TYPE, 0.80f);

        m_ErrorTableModel.setDataVector(vData, m_vErrorColumnNames, m_vErrorColumnTypes);
    }

    /**
     * Returns whatever the printer reports. PrintDoc receives this panel, which implements
     * milprintable.
     */
    private boolean doPrint()
    {
        milprinter printer = milprinter.getStandardPrinter();
        printer.setParent(this);

        return printer.print(new PrintDoc(this));
    }

    /**
     * Blocks on a yes/no message box and returns its answer as an int.
     */
    private int showRestoreWarningPop()
    {
        Object dialogResponse = null;
        milmsgbox restoreWarning = new milmsgbox(milmsgbox.YESORNO_DIALOG);
        restoreWarning.addMessage(i18nString("You are about to restore all deleted records from this session. Would you like to continue? "));
        dialogResponse = restoreWarning.showDialog(this);

        return ((Integer) dialogResponse).intValue();
    }

    /**
     * Opens a restorerecsreportpanel in its own dialog. Its actions are registered with that
     * dialog's action manager before the panel is laid out, and it gets its parent dialog before
     * being shown.
     */
    private void makeRestoreReport(Vector vErrors, Vector vSuccesses, int nMainRecsRestored, int nAttachedRecsRestored)
    {
        restorerecsreportpanel reportPanel = new restorerecsreportpanel(vErrors, vSuccesses, nMainRecsRestored, nAttachedRecsRestored);

        m_dialog = new iiidialog(this.getTopLevelFrame(), PROCESS_SUMMARY, true);

        reportPanel.setupActions(iiiactionmanager.getManager(m_dialog));
        reportPanel.startPanel();
        m_dialog.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                //User clicked the X.
                m_dialog.setVisible(false);
            }
        });
        // Turning off the default close leaves the listener above as the only handling of the X
        // button, so closing only hides the dialog.
        m_dialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        m_dialog.setWorkPanel(reportPanel);

        m_dialog.setResizable(false);
        m_dialog.pack();
        reportPanel.setParentDialog(m_dialog);
        m_dialog.setVisible(true);

        // This cleanup follows setVisible(true). It removes the report panel's actions from the
        // dialog's manager, then disposes the dialog and drops the references.
        reportPanel.removeActions(iiiactionmanager.getManager(m_dialog));
        m_dialog.dispose();
        m_dialog = null;
        reportPanel = null;
    }
}
