/*
 * A Swing panel that gathers options for three serial binding actions: printing a pull slip,
 * sending boxes to the bindery, and checking bound volumes back in. It then applies those options
 * to the selected check-in boxes. A caller must run setMode with a mode, the selected table cells
 * and the cardlet and box-table models before pack, because pack picks its layout from m_nMode and
 * every action reads the boxes that setMode collected. OK or Enter dispatches by mode to
 * prtPullSlipAction, toBinderyAction or checkinBoundAction, which talk to the server over the one
 * shared milproto connection and change the boxmodel objects in place; listeners then receive
 * SUBMIT_ACTION, while Cancel or Escape sends QUIT_ACTION. The send-to-bindery path can build an
 * editable slip preview from server columns, reformat it, print it, and write per-copy lines to a
 * named bind file that is locked while being appended.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.print.PrintDoc;
import com.taltalix.record.CheckinRecord;
import com.taltalix.record.RecordType;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.VarField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class bindbox extends iiipanel implements ActionListener, ChangeListener {

    private static milstring m_String = milstring.getInstance();
    /**
     * Upper limit on bind files; the constructor and reinitBindFiles disable the New Bindery File
     * option once the server lists this many or more names.
     */
    private static final int MAX_BIND_FILES = 10;
    /**
     * Month abbreviations, looked up through m_String when the class is loaded, in calendar order
     * from index 0.
     */
    private static final String monthOfYear[] = { 
        m_String.getString("Jan"), m_String.getString("Feb"), m_String.getString("Mar"), 
        m_String.getString("Apr"), m_String.getString("May"), m_String.getString("Jun"), 
        m_String.getString("Jul"), m_String.getString("Aug"), m_String.getString("Sep"), 
        m_String.getString("Oct"), m_String.getString("Nov"), m_String.getString("Dec") };
    /**
     * Sort values for the pull-print queue; the title value is the default that
     * getRequestParatmeters passes when the user has no saved sort option.
     */
    static String Pullprint_Sort_Title = "title";
    static String Pullprint_Sort_Callnum = "callnum";
    public static final String PRT_SLIP_TITLE = m_String.getString("Print Pull Slip to Bind");
    public static final String RET_FROM_BIND_TITLE = m_String.getString("Return From Bindery");
    public static final String TO_BINDER_TITLE = m_String.getString("Send to Bindery");
    /**
     * Mode codes that setMode stores in m_nMode; pack chooses a layout by them and actionPerformed
     * chooses the OK handler by them.
     */
    public static final int PRT_SLIP_MODE = 0;
    public static final int RET_FROM_BIND_MODE = 1;
    public static final int TO_BINDER_MODE = 2;
    /**
     * Tag letters for the LIB HAS field; getLibHasTags resets this to "h" and replaces it only
     * with a string from the server, and editLibHas uses only its first character.
     */
    private String m_sLibHasTags;
    /**
     * Enumeration caption for a newly created bound item, built by checkinBoundAction only when
     * Create Item is checked and read back through getEnumString.
     */
    private String m_sEnumStr;
    /**
     * m_nCopies is the total copy count parsed from fixed field 38; m_nStartCopy is the first copy
     * number not yet sent to bind, derived in setMode from the boxes' bind counts.
     */
    private int m_nMode, m_nCopies, m_nStartCopy;
    /**
     * The selected boxmodels in the order the caller listed the cells; setMode rebuilds it on each
     * call, and "first" and "last" below mean its ends.
     */
    private Vector m_BoxModels;
    private JButton m_OK, m_Cancel;
    private ButtonGroup m_BGroup;
    private JRadioButton m_PullSlipPrintNow, m_PullSlipAddQueue, m_PullSlipPrintQueue;
    private JToggleButton m_PrtSlip;
    private JRadioButton m_NewBindery, m_AddBindery, m_Neither;
    private ButtonGroup m_BGroup2, m_BGroup3;
    private JCheckBox m_DelIssues;
    private JCheckBox m_CreateItem;
    private JCheckBox m_combineCircStat;
    private Vector m_itemsToDelete;
    private JRadioButton m_LibHas, m_ReduceRange, m_BoundStatus, m_DelRange;
    private JCheckBox m_OldTransBtn;
    private JRadioButton m_BoundOnly;
    private AnyDatefield m_TransDate;
    private JLabel m_DateLabel;
    private JPanel m_Notes, m_Fields;
    private wholenumberfield m_BoundNum;
    private JPanel m_Toolbar;
    private filtertextarea m_Note;
    /**
     * Row 0 holds the "From" enumeration values and row 1 the "To" values, six levels each;
     * updateView fills them from the first and last box, and enumToBox maps the edited text back
     * to box indexes.
     */
    private iiitextfield m_EnumLevel[][] = new iiitextfield[2][6];
    private iiitextfield m_CoverDate[] = new iiitextfield[5];
    private cardletmodel m_CardletModel;
    private boxtablemodel m_BoxTableModel;
    private static milserconst m_Const = new milserconst();
    /**
     * The event most recently sent by fireActionEvent, replaced on every call.
     */
    private transient ActionEvent actionEvent = null;
    /**
     * One static connection used for every server request made by any instance.
     */
    private static milproto m_Milproto = milproto.getPermanentConnection();
    // parameter files (used for send-to-bind slip generation)
    private Vector m_vParamNames;
    private Vector m_vStatusCodes, m_vStatusDes;
    protected JComboBox m_ParamFiles;
    protected JComboBox m_NewStatus;
    private JComboBox m_BindFilesCombo;
    /**
     * Static, so a single new-file text field is shared by all instances; it is created only when
     * bind files are enabled, so some uses guard against null.
     */
    private static JTextField m_NewBindFileField;
    /**
     * Read once from the "has_bind_files" setting (default false); when it is false, m_NewBindery,
     * m_AddBindery, m_Neither, m_BindFilesCombo and the new-file field are never created, so code
     * must check this flag before touching them.
     */
    private boolean m_bHasBindFiles;
    /**
     * Name of the bind file most recently written by sendBindFileToServer; reinitBindFiles selects
     * it again in the combo after the list is refreshed.
     */
    private String m_sBindFileName;
    /**
     * Held only when Combine Circulation Statistics is checked, so that actionPerformed can call
     * delItems after listeners have seen SUBMIT_ACTION and then clear it.
     */
    private milserdelitempanel m_delitempanel;
    /**
     * Placeholder text in the new-file field; sendBindFileToServer treats a field that still shows
     * it as having no file name.
     */
    private String ENTER_FILE_NAME = m_String.getString("<Enter File Name>");
    public static final String QUIT_ACTION = "QUIT_ACTION";
    public static final String SUBMIT_ACTION = "SUBMIT_ACTION";
    /**
     * Singleton created by getInstance.
     */
    private static bindbox m_Bindbox = null;
    // print-preview storage
    private Vector m_vBindPrintData;
    /**
     * Editable fields for the separate bind information, or null when the server sent none.
     */
    private Vector m_vSepBindPrintData;
    /**
     * Per-copy line counts as strings from the server's num_in_slip reply; entry j gives how many
     * rows of each column belong to copy j.
     */
    private Vector m_vNumInSlip;
    /**
     * Number of separate-bind fields that belong to each copy, taken from num_in_sep_slip.
     */
    private int m_nNumInSepSlip;
    private iiidialog m_PreviewDialog;
    private ILSModel m_ILSModel;
    
    bindbox() {
        // The three pull-slip choices share one ButtonGroup, so exactly one stays selected; Print
        // Now starts as the selection.
        m_PullSlipPrintNow = computil.getJRadioButton("Print &Now");
        m_PullSlipPrintNow.setSelected(true);
        m_PullSlipAddQueue = computil.getJRadioButton("&Add to print queue");
        m_PullSlipPrintQueue = computil.getJRadioButton("Add this title and print entire &queue");
        m_BGroup = new ButtonGroup();
        m_BGroup.add(m_PullSlipPrintNow);
        m_BGroup.add(m_PullSlipAddQueue);
        m_BGroup.add(m_PullSlipPrintQueue);
        // check whether bind files are enabled
        m_bHasBindFiles = EOFactory.getEOBoolean("has_bind_files", false);
        m_PrtSlip = computil.getJCheckbox("&Print Slip");
        m_PrtSlip.setToolTipText("Print Slip (Form Printer)");
        m_PrtSlip.addActionListener(this);
        // The bind-file radio group starts on Neither, and the file list is fetched once here and
        // again by reinitBindFiles.
        if (m_bHasBindFiles) {
            m_NewBindery = computil.getJRadioButton("New Bindery File");
            m_NewBindery.setToolTipText("New Bindery File");
            m_NewBindery.addActionListener(this);
            m_AddBindery = computil.getJRadioButton("Add to Existing Bindery File");
            m_AddBindery.setToolTipText("Add to Existing Bindery File");
            m_AddBindery.addActionListener(this);
            m_Neither = computil.getJRadioButton("&Neither");
            m_Neither.setToolTipText("Neither Print Slips or Binder's File");
            m_Neither.addActionListener(this);
            m_Neither.setSelected(true);
            ButtonGroup group = new ButtonGroup();
            group.add(m_NewBindery);
            group.add(m_AddBindery);
            group.add(m_Neither);
            // getBindFiles returns an empty vector on a server error, which leaves Add to Existing
            // disabled; New is disabled once MAX_BIND_FILES names exist.
            Vector v = getBindFiles();
            updateBindFileWidgets(v);
            m_BindFilesCombo = new SierraJComboBox(v);
            m_NewBindFileField = new SierraJTextField(ENTER_FILE_NAME);
            m_NewBindery.setEnabled((v.size() < MAX_BIND_FILES));
            // Neither is selected, so both name inputs start disabled; the New, Add and Neither
            // handlers in actionPerformed enable the one that matches the choice.
            m_BindFilesCombo.setEnabled(false);
            m_NewBindFileField.setEnabled(false);
        }
        m_DelIssues = computil.getJCheckbox("&Delete Items for Individual Issues");
        m_CreateItem = computil.getJCheckbox("Create &Item for Bound Issues");
        m_combineCircStat = computil.getJCheckbox("Co&mbine Circulation Statistics");
        m_LibHas = computil.getJRadioButton("&Append Volume to LIB HAS Field");
        m_BoundStatus = computil.getJRadioButton("C&hange Status to Bound");
        m_DelRange = computil.getJRadioButton("Delete Range of &Boxes");
        // These two sub-options of LIB HAS are in their own group and start disabled; stateChanged
        // enables them only while m_LibHas is selected.
        m_BGroup3 = new ButtonGroup();
        m_BGroup3.add(m_BoundStatus);
        m_BGroup3.add(m_DelRange);
        m_BoundStatus.addChangeListener(this);
        m_DelRange.addChangeListener(this);
        m_ReduceRange = computil.getJRadioButton("&Reduce Range to 1 Box per Volume");
        m_BoundOnly = computil.getJRadioButton("Chan&ge Status to Bound Only");
        // The three return-from-bind outcomes are mutually exclusive, and Bound Only is the
        // initial choice.
        m_BGroup2 = new ButtonGroup();
        m_BGroup2.add(m_LibHas);
        m_BGroup2.add(m_ReduceRange);
        m_BGroup2.add(m_BoundOnly);
        m_LibHas.addChangeListener(this);
        m_BoundOnly.setSelected(true);
        m_BoundStatus.setEnabled(false);
        m_DelRange.setEnabled(false);
        m_OK = addButton("&OK");
        m_Cancel = addButton("&Cancel");
        // setHasMaxValue lets setMode and pack cap this field at the record's copy count.
        m_BoundNum = new wholenumberfield(1, 4, false);
        m_BoundNum.setHasMaxValue(true);
        m_BoundNum.setIsPercent(false);
        m_Note = new filtertextarea(255);
        // The pipe character cannot be typed into the note, and the text wraps at the area's
        // width.
        m_Note.setExcludeKeys("|");    
        m_Note.setLineWrap(true);
        m_Note.setAcceptTab(false);
        m_TransDate = datefield.getInstance();
        m_DateLabel = computil.getJLabelFor("&To Bindery Date", m_TransDate.asComponent());
        m_OldTransBtn = computil.getJCheckbox("&Keep Old Transaction Date");
        m_OldTransBtn.addChangeListener(this);
        m_ParamFiles = new SierraJComboBox();
        // The transaction date starts at the server's current date instead of the local clock.
        m_TransDate.setDate(datefield.getDateFromServer());
        m_NewStatus = new SierraJComboBox();
        m_vStatusCodes = new Vector();
        m_vStatusDes = new Vector();
        // The status combo receives two entries that begin with their status letter;
        // toBinderyAction reads that first character.
        fillStatus();
        // bound panel:
        for (int i = 0; i < 6; ++i) {
            m_EnumLevel[0][i] = new iiitextfield();
            m_EnumLevel[1][i] = new iiitextfield();
        }
        for (int i = 0; i < 5; ++i) {
            m_CoverDate[i] = new iiitextfield();    
        }
        // add listener to support 'ESCAPE' key,
        // this can be simulated by press 'Cancel' button.
        registerKeyboardAction(this, "escape",
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true),
            JComponent.WHEN_IN_FOCUSED_WINDOW);
        // similar action for ENTER key.
        registerKeyboardAction(this, "enter",
            KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true),
            JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    }
    
    /**
     * Creates the panel on the first call and returns that same object afterwards, so radio
     * choices, the note and the bind-file list persist between uses.
     */
    public static bindbox getInstance() {
        if (m_Bindbox == null) {
            m_Bindbox = new bindbox();
        }
        return m_Bindbox;
    }
    
    private void fillStatus() {
        // Each entry is the status letter, a space and its description, for example "T " followed
        // by the to-bind text; toBinderyAction acts on charAt(0).
        m_NewStatus.addItem("" + (String.valueOf('T') + " " + milserconst.BOX_STATUS_TO_BIND_STR));
        m_NewStatus.addItem("" + (String.valueOf('S') + " " + milserconst.BOX_STATUS_BIND_PREP_STR));
    }
    
    /**
     * Refreshes the bind-file list after a write. When the file just written matches the new-file
     * field, that file now exists, so the panel switches to Add to Existing with the combo enabled
     * and the field reset; in every case the last written name is reselected.
     */
    public void reinitBindFiles() {
        if (m_bHasBindFiles) {
            Vector v = getBindFiles();
            updateBindFileWidgets(v);
            DefaultComboBoxModel model = new DefaultComboBoxModel(v);
            m_BindFilesCombo.setModel(model);
            if (m_sBindFileName != null) {
                String newFile = m_NewBindFileField.getText();
                if ((newFile != null) && (m_sBindFileName.equals(newFile))) {
                    m_BindFilesCombo.setEnabled(true);
                    m_AddBindery.setSelected(true);
                    m_NewBindFileField.setEnabled(false);
                    m_NewBindFileField.setText(ENTER_FILE_NAME);
                }
                m_BindFilesCombo.setSelectedItem(m_sBindFileName);
            }
            // The New option is re-checked against the refreshed count, so creating the tenth file
            // disables it.
            m_NewBindery.setEnabled((v.size() < MAX_BIND_FILES));
        }
    }
    
    /**
     * Prepares the panel for one action on the given cells. Each Point uses x as the row and y as
     * the column of the box table, and the Integer.parseInt of fixed field 38 throws if that field
     * is not numeric.
     */
    public void setMode(int nMode, Vector m, cardletmodel c, boxtablemodel t, ILSModel ilsModel) {
        // set copies
        m_ILSModel = ilsModel;
        CheckinRecord crec = c.getRecord();
        FixField fld = FieldUtils.getFixField(crec, FieldSpecFactory.getFix("38"));
        m_nCopies = Integer.parseInt(fld.getContent());
        m_nStartCopy = 1;
        
        // bindCopies starts at the total copy count and is lowered to the smallest non-negative
        // available count among the boxes.
        int bindCopies = m_nCopies;
        int oldMode = m_nMode;
        m_nMode = nMode;
        m_Note.setText("");
        m_BoxModels = new Vector();
        m_CardletModel = c;
        m_BoxTableModel = t;
        for (int i = 0; i < m.size(); ++i) {
            Point p = (Point)m.elementAt(i);
            boxmodel bm = (boxmodel)m_BoxTableModel.getValueAt(p.x, p.y);
            int realCopies;
            // When returning from bind, the available copies are those already sent; otherwise
            // they are the copies not yet sent. Example: with 3 total copies and boxes (copies 2,
            // sent 0) and (copies 3, sent 1), send mode gives 2 and 2, so bindCopies becomes 2.
            if (m_nMode == RET_FROM_BIND_MODE) {
                realCopies = bm.getBindCopies();
            } else {
               realCopies = bm.getCopies() - bm.getBindCopies(); 
            }
            if (realCopies >= 0 && realCopies < bindCopies) {
                bindCopies = realCopies;
            }
            // The start copy follows the highest bind count seen; in the example above, max(0+1,
            // 1+1) gives 2, so copies are numbered from 2.
            m_nStartCopy = Math.max(bm.getBindCopies() + 1, m_nStartCopy);
            m_BoxModels.addElement(bm);
        }
        System.out.println("setting bound num=" + bindCopies);
        // The maximum comes from the record's copy count, while the suggested value is the
        // smallest available count from the loop.
        m_BoundNum.setMaxValue(m_nCopies);
        m_BoundNum.setValue(bindCopies);
        // Parameter files are fetched only when the mode changes to send-to-bindery, because
        // m_vParamNames and the combo keep the earlier result; setBindParam runs on every call to
        // select the record's own format.
        if (m_nMode == TO_BINDER_MODE && oldMode != m_nMode) {
            getBindParam();
        }
        if (m_nMode == TO_BINDER_MODE) {
            setBindParam();
            // The format combo stays disabled when no parameter files exist or Print Slip is
            // unchecked; the m_PrtSlip handler in actionPerformed turns it back on.
            if (m_ParamFiles.getItemCount() == 0 || !m_PrtSlip.isSelected()) {
                m_ParamFiles.setEnabled(false);
            }
        }
        // LIB HAS tags are fetched only on entering return mode, for editLibHas to use.
        if (m_nMode == RET_FROM_BIND_MODE && oldMode != m_nMode) {
            getLibHasTags();
        }
        updateView();
        enableAllButtons();
    }
    
    /**
     * Turns OK and Cancel back on if anything left them disabled, logging each one that was off,
     * so every new use of the panel starts with working buttons.
     */
    public void enableAllButtons() {
        if (!m_OK.isEnabled()) {
            iiilog.sysprint(this, "m_OK had been disabled");
            m_OK.setEnabled(true);
        }
        if (!m_Cancel.isEnabled()) {
            iiilog.sysprint(this, "m_Cancel had been disabled");
            m_Cancel.setEnabled(true);
        }
    }
    
    /**
     * The record's 'w' field holds a 1-based parameter file number: "2" selects combo index 1. A
     * value that does not parse gives 0, and 0 or a number above the item count leaves the current
     * selection unchanged.
     */
    private void setBindParam() {
        CheckinRecord crec = m_CardletModel.getRecord();
        VarField fld = FieldUtils.getVarField(crec, 'w');
        if (fld != null) {
            int ind = milserconst.parseInt(fld.getContent(), 0);
            if (ind > 0 && ind <= m_ParamFiles.getItemCount()) {
                m_ParamFiles.setSelectedIndex(ind - 1);
            }
        }
    }
    
    /**
     * Rebuilds the combo in the same order as m_vParamNames, so that a selected index can be used
     * directly as an index into that vector.
     */
    private void fillParamFiles() {
        if (m_ParamFiles.getItemCount() > 0) {
            m_ParamFiles.removeAllItems();
        }
        for (int i = 0; i < m_vParamNames.size(); ++i) {
            m_ParamFiles.addItem((String)m_vParamNames.elementAt(i));
        }
    }

    /**
     * Fetches the LIB HAS tag letters from the bind parameter request. The default "h" is restored
     * before each fetch and kept unless the reply is ok and lib_has_tag is a String.
     */
    private void getLibHasTags() {
        milproto.Request req = new milproto.Request("milser_bind_param");
        Map response = m_Milproto.sendGet(req);
        m_sLibHasTags = "h";
        if (response != null && ((String)response.get("status")).compareTo("ok") == 0) {
            if (response.get("lib_has_tag") != null) {
                Object obj = response.get("lib_has_tag");
                if (obj instanceof String) {
                    m_sLibHasTags = (String)response.get("lib_has_tag");
                }
            }
        }
    }
    
    /**
     * True only when the parameter names have been loaded and the list is not empty; slip
     * printing, slip formatting and bind-file writing all stop with a setup warning when it is
     * false.
     */
    private boolean getHasBindParams() {
        boolean bHasParams = false;
        if (m_vParamNames != null && m_vParamNames.size() > 0) {
            bHasParams = true;
        } else {
            System.out.println("no data in bindparam file");
        }
        return bHasParams;
    }
    
    /**
     * Warns that bind parameters must be configured; it is used by each path that needs a
     * parameter file name.
     */
    private void showSetupRequirementsPopup() {
        milmsgbox bindParamDialog = new milmsgbox("Bind parameters not configured", milmsgbox.WARNING_DIALOG);
        bindParamDialog.addMessage(m_String.getString("Configure bind parameters before printing or saving bindery data."));
        bindParamDialog.showDialog(this);
    }
    
    /**
     * Loads the parameter file names. A failed reply or an empty list disables Print Slip, so the
     * send-to-bindery action can then only update box status and bind files.
     */
    private void getBindParam() {
        milproto.Request req = new milproto.Request("milser_bind_param");
        Map response = m_Milproto.sendGet(req);
        if (response == null || ((String)response.get("status")).compareTo("ok") != 0) {
            m_PrtSlip.setEnabled(false);
            iiilog.sysprint("Bindparam file doesn't exist in acct" + 
                             AppContext.getAppContext().getAcctunit() +
                             " so printing of to bindery slips has been disabled",
                             true);
        } else {
            m_vParamNames = (Vector)response.get("params");
            if (getHasBindParams()) {
                fillParamFiles();
            } else {
                m_PrtSlip.setEnabled(false);
            }
        }
    }

    public int getMode() {
        return m_nMode;
    }

    /**
     * Each button created here reports to this panel, so actionPerformed handles OK and Cancel.
     */
    private JButton addButton(String name) {
        JButton button = computil.getJButton(name);
        button.addActionListener(this);
        return button;
    }
    
    /**
     * Rebuilt on every pack, because removeAll in pack detaches the earlier toolbar.
     */
    private void packToolbar() {
        m_Toolbar = new JPanel();
        m_Toolbar.add(m_OK);
        m_Toolbar.add(m_Cancel);
    }

    /**
     * Lays out the pull-slip form: the three print choices, a spacer, Copies to Bind, and then the
     * note.
     */
    private void packFields() {
        m_Fields = new JPanel();
        m_Fields.setLayout(new GridBagLayout());        
        int y = 0;
        int x = 0;
        JPanel p = new JPanel();
        p.setLayout(new GridBagLayout());        
        p.setBorder(BorderFactory.createTitledBorder(m_String.getString("Pull Slip")));
        p.add(m_PullSlipPrintNow, new iiigbc(x, y, 
             GridBagConstraints.LINE_START, GridBagConstraints.NONE));
        // Add to print queue sits to the right of Print Now on the first row, and the
        // queue-and-print choice spans both columns below them.
        p.add(m_PullSlipAddQueue, new iiigbc(x + 1, y, 1, 1, 1, 1,
                                             GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL));
        ++y;
        p.add(m_PullSlipPrintQueue, new iiigbc(x, y++, 2, 1, 1, 1,
                                               GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL));
        ++y;
        p.add(new JLabel(" "), new iiigbc(x, y++,
                                          GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL));
        x = 0;
        p.add(computil.getJLabelFor("Co&pies to Bind", m_BoundNum), new iiigbc(x++, y, 1, 1, 1, 1, 
               GridBagConstraints.LINE_START, GridBagConstraints.NONE));
        p.add(m_BoundNum, new iiigbc(x++, y, 
              GridBagConstraints.REMAINDER, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL));        
        // The y counter continues from the inner panel, where it reached 4, so the spacer and note
        // land on rows 4 and 5 of m_Fields and the empty rows between take no height.
        m_Fields.add(p, new iiigbc(0, 0, 
                      GridBagConstraints.REMAINDER, 1, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL));
        
        m_Fields.add(new JLabel(" "), new iiigbc(0, y++, 1, 1, 0, 0,
                GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0), 0, 0));
        
        x = 0;
        m_Fields.add(computil.getJLabelFor("No&te", m_Note), new iiigbc(x++, y, 1, 2,
                          0, 20, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0), 0, 0));
        m_Fields.add(new JScrollPane(m_Note), new iiigbc(x, y, 1, 2,
                                0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0), 0, 0));
    }
    
    /**
     * Lays out the send-to-bindery form: Print Slip and Slip Format, the optional Bindery Files
     * group, Status, the date and delete-issue checkboxes, a Binding group for copies and date,
     * the volume range, and the note.
     */
    private void packToBindFields() {
        m_Fields = new JPanel();
        m_Fields.setLayout(new GridBagLayout());
        int y = 0;
        int x = 0;
        
        m_Fields.add(m_PrtSlip, new iiigbc(x, y++,
                                           GridBagConstraints.LINE_START, GridBagConstraints.NONE));
        m_Fields.add(computil.getJLabelFor("Slip &Format", m_ParamFiles), 
             new iiigbc(0, y, 1, 1, 95, 1, 
                       GridBagConstraints.LINE_START, GridBagConstraints.NONE));
        m_Fields.add(m_ParamFiles, new iiigbc(1, y++, 1, 1, 0, 0,
                                                  GridBagConstraints.CENTER, GridBagConstraints.NONE));
        
        // The Bindery Files group is added only when bind files are enabled, because otherwise its
        // widgets do not exist.
        if (m_bHasBindFiles) {
            // subpanel containing 'send-to-bind-file' options
            JPanel panel = new JPanel();
            panel.setLayout(new GridBagLayout());
            panel.setBorder(BorderFactory.createTitledBorder(m_String.getString("Bindery Files")));
            panel.add(m_NewBindery, new iiigbc(0, 0,
                                               GridBagConstraints.LINE_START, GridBagConstraints.NONE));
            panel.add(m_AddBindery, new iiigbc(0, 1,
                                               GridBagConstraints.LINE_START, GridBagConstraints.NONE));
            panel.add(m_Neither, new iiigbc(0, 2,
                                               GridBagConstraints.LINE_START, GridBagConstraints.NONE));
            panel.add(m_NewBindFileField, new iiigbc(1, 0,
                                                     GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL));
            panel.add(m_BindFilesCombo, new iiigbc(1, 1,
                                                   GridBagConstraints.LINE_START, GridBagConstraints.NONE));
                                 
            m_Fields.add(panel, new iiigbc(0, y++, 
                          GridBagConstraints.REMAINDER, 1, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL));
        }
        
            m_Fields.add(computil.getJLabelFor("St&atus", m_NewStatus), new iiigbc(0, y, 1, 1, 95, 1, 
                       GridBagConstraints.LINE_START, GridBagConstraints.NONE));
            m_Fields.add(m_NewStatus, new iiigbc(1, y++, 1, 1, 0, 0,
                                                              GridBagConstraints.CENTER, GridBagConstraints.NONE));
            m_Fields.add(m_OldTransBtn, new iiigbc(0, y++, 
                                                   GridBagConstraints.LINE_START, GridBagConstraints.NONE));
            m_Fields.add(m_DelIssues, new iiigbc(0, y++, 
                                                 GridBagConstraints.LINE_START, GridBagConstraints.NONE));
            
            // copies/date sub panel
            JPanel p = new JPanel();
            p.setLayout(new GridBagLayout());
            p.setBorder(BorderFactory.createTitledBorder(m_String.getString("Binding")));
            p.add(computil.getJLabelFor("Co&pies to Bind", m_BoundNum), new iiigbc(0, 0, 1, 1, 1, 1,
                   GridBagConstraints.LINE_START, GridBagConstraints.NONE));
            p.add(m_BoundNum, new iiigbc(1, 0, 
                  GridBagConstraints.REMAINDER, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL));
            p.add(new JLabel(" "), new iiigbc(0, 1, 2, 1, 1, 1,
                                               GridBagConstraints.LINE_START, GridBagConstraints.NONE));
            p.add(m_DateLabel, new iiigbc(0, 2, 1, 1, 1, 1,
                                                    GridBagConstraints.LINE_START, GridBagConstraints.NONE));
            p.add(m_TransDate.asComponent(), new iiigbc(1, 2, 
                                      GridBagConstraints.REMAINDER, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL));
            m_Fields.add(p, new iiigbc(0, y++,
                                 GridBagConstraints.REMAINDER, 1, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL));
            
            m_Fields.add(packEnum(), new iiigbc(0, y++,
                                                GridBagConstraints.REMAINDER, 1, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL));
            
            m_Fields.add(new JLabel(" "), new iiigbc(0, y++, 1, 1, 0, 0,
                    GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0), 0, 0));
            
            x = 0;
            // The web skin puts the note label and area in one BorderLayout panel spanning four
            // columns; the other skin places them in separate grid cells.
            if (AppContext.isWebSkin()) {
                JPanel notePanel = new JPanel(new BorderLayout(2, 0));
                notePanel.add(computil.getJLabelFor("N&ote", m_Note), BorderLayout.BEFORE_LINE_BEGINS);
                notePanel.add(new JScrollPane(m_Note));
                m_Fields.add(notePanel, new iiigbc(x++, y, 4, 2,
                        0, 20, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0), 0, 0));
            } else {
                m_Fields.add(computil.getJLabelFor("N&ote", m_Note), new iiigbc(x++, y, 1, 2,
                                  0, 20, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0), 0, 0));
                m_Fields.add(new JScrollPane(m_Note), new iiigbc(x, y, 1, 2,
                                        0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0), 0, 0));
            }            
    }
    
    /**
     * Add to Existing is enabled only when at least one bind file exists; the null check covers
     * the case where the bind-file widgets were never created.
     */
    private void updateBindFileWidgets(Vector bindFileNames) {
        boolean bBindFilesExist = true;
        if (bindFileNames == null || bindFileNames.size() == 0) {
            bBindFilesExist = false;
        }
        if (m_AddBindery != null) {
            m_AddBindery.setEnabled(bBindFilesExist);
        }
    }
    
    /**
     * Asks the server for this account unit's bind file names. A missing reply or an "error"
     * status gives an empty vector, so callers can always take its size.
     */
    private Vector getBindFiles() {
        milproto.Request req = new milproto.Request("milser_get_bind_file_list");
        req.putAcctunit();
        Map response = m_Milproto.sendPost(req);
        if (response == null || response.get("status").equals("error")) {
            return new Vector();
        } else {
            return (Vector)response.get("names");
        }
    }
    
    /**
     * Builds the volume range grid: a From/To header, then one row per enumeration level of the
     * link model, with the level's label and its start field followed by the label and its end
     * field. Only the first getEnumLevelCount of the six fields per row are shown.
     */
    private JPanel packEnum() {
        JPanel p = new JPanel();
        p.setLayout(new GridBagLayout());
        p.setBorder(BorderFactory.createTitledBorder(m_String.getString("Volumes and Issues")));
        int x = 0;
        int y = 0;

        p.add(new JLabel(m_String.getString("From")), new iiigbc(x, y, 2, 1, 1, 1,
               GridBagConstraints.LINE_START, GridBagConstraints.NONE));
        ++x;
        p.add(new JLabel(m_String.getString("To")), new iiigbc(x++, y++, 2, 1, 1, 1, 
               GridBagConstraints.LINE_END, GridBagConstraints.NONE));
        
        for (int i = 0; i < getLinkModel().getEnumLevelCount(); ++i) {
            x = 0;
            String sName = getLinkModel().getEnumLevel(i);
            p.add(new JLabel(sName), new iiigbc(x++, y, 1, 1, 25, 1,
                                              GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0), 0, 0));
            p.add(m_EnumLevel[0][i], new iiigbc(x++, y, 1, 1, 15, 0,
                                              GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0), 0, 0));
            p.add(new JLabel(sName), new iiigbc(x++, y, 1, 1, 25, 1,
                                              GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0), 0, 0));
            p.add(m_EnumLevel[1][i], new iiigbc(x++, y++, 1, 1, 15, 0,
                                              GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0), 0, 0));
        }
        
        return p;
    }
    
    /**
     * Lays out the return-from-bind form: transaction date, the checkboxes, the Bound group with
     * its radio options and Copies Bound, and the note.
     */
    private void packBoundFields() {
        m_Fields = new JPanel();
        m_Fields.setLayout(new GridBagLayout());        
        int y = 0;
        int x = 0;

        x = 0;
        m_Fields.add(m_DateLabel, new iiigbc(x, y, 1, 1,
                                                    GridBagConstraints.LINE_START, GridBagConstraints.NONE));
        m_Fields.add(m_TransDate.asComponent(), new iiigbc(x+1, y++, 1, 1, 10, 1,
                                                  GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL));
        
        m_Fields.add(m_OldTransBtn, new iiigbc(0, y++, 
                                               GridBagConstraints.LINE_START, GridBagConstraints.NONE));

        m_Fields.add(m_DelIssues, new iiigbc(0, y++, 
                                                 GridBagConstraints.LINE_START, GridBagConstraints.NONE));
        
        m_Fields.add(m_CreateItem, new iiigbc(0, y++, 
                                                 GridBagConstraints.LINE_START, GridBagConstraints.NONE));
        
        m_Fields.add(m_combineCircStat, new iiigbc(0, y++, 
                                                 GridBagConstraints.LINE_START, GridBagConstraints.NONE));
        
        // Combine Circulation Statistics is enabled only when both Delete Items and Create Item
        // are checked; checkBoxListener keeps it in step as either one changes.
        checkBoxListener listener = new checkBoxListener();
        m_DelIssues.addItemListener(listener);
        m_CreateItem.addItemListener(listener);
        m_combineCircStat.setEnabled(m_DelIssues.isSelected() && m_CreateItem.isSelected());
        
        JPanel p = new JPanel();
        p.setLayout(new GridBagLayout());
        p.setBorder(BorderFactory.createTitledBorder(m_String.getString("Bound")));
        x = 0;
        // Six blank labels set up six grid columns in the Bound panel, so that the sub-options
        // placed in column 1 appear indented under m_LibHas.
        for (x = 0; x < 6; ++x) {
            p.add(new JLabel(" "), new iiigbc(x, y, 1, 1, 
                       GridBagConstraints.LINE_START, GridBagConstraints.NONE));
        }
        x = 0;

        p.add(m_LibHas, new iiigbc(x, y++, 
            GridBagConstraints.REMAINDER, 1, GridBagConstraints.LINE_START, GridBagConstraints.BOTH));
        p.add(new JLabel(" "), new iiigbc(0, y, 1, 1, 
                   GridBagConstraints.LINE_START, GridBagConstraints.NONE));
        p.add(m_BoundStatus, new iiigbc(1, y++, 
          GridBagConstraints.REMAINDER, 1, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL));
        
        p.add(new JLabel(" "), new iiigbc(0, y, 1, 1, 
                   GridBagConstraints.LINE_START, GridBagConstraints.NONE));
        p.add(m_DelRange, new iiigbc(1, y++, 
          GridBagConstraints.REMAINDER, 1, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL));
        
        p.add(m_ReduceRange, new iiigbc(0, y++, 
          GridBagConstraints.REMAINDER, 1, GridBagConstraints.LINE_START, GridBagConstraints.NONE));
        p.add(m_BoundOnly, new iiigbc(0, y++, 
           GridBagConstraints.REMAINDER, 1, GridBagConstraints.LINE_START, GridBagConstraints.NONE));
        p.add(computil.getJLabelFor("Co&pies Bound", m_BoundNum), new iiigbc(0, y, 2, 1,
            GridBagConstraints.LINE_START, GridBagConstraints.NONE));
        p.add(m_BoundNum, new iiigbc(2, y++, 
             GridBagConstraints.REMAINDER, 1, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL));
        // The row counter advanced inside the Bound panel; it is reset here before the remaining
        // rows of m_Fields are placed.
        y = 4;
        m_Fields.add(new JLabel(" "), new iiigbc(0, y++, 1, 1, 0, 0,
                                               GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0), 0, 0));
        m_Fields.add(p, new iiigbc(0, y++,
                       GridBagConstraints.REMAINDER, 1, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL));
        m_Fields.add(new JLabel(" "), new iiigbc(0, y++, 1, 1, 0, 0,
                GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0), 0, 0));
        x = 0;
        if (AppContext.isWebSkin()) {
            JPanel notePanel = new JPanel(new BorderLayout(2, 0));
            notePanel.add(computil.getJLabelFor("N&ote", m_Note), BorderLayout.BEFORE_LINE_BEGINS);
            notePanel.add(new JScrollPane(m_Note));
            m_Fields.add(notePanel, new iiigbc(x++, y, 4, 2,
                    1, 20, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0), 0, 0));
        } else {
            m_Fields.add(computil.getJLabelFor("N&ote", m_Note), new iiigbc(x++, y, 1, 1,
                                              1, 20, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0), 0, 0));
            m_Fields.add(new JScrollPane(m_Note), new iiigbc(x, y, 2, 1,
                                            20, 20, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0), 0, 0));
        }
    }
    
    /**
     * Rebuilds the whole panel for the current m_nMode, so setMode must have set the mode and
     * models first. Each mode has its own fields method, and each of them replaces m_Fields.
     */
    public void pack() {
        int y = 0;
        removeAll();
        packToolbar();
        packFields();
        setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createRaisedBevelBorder(), 
            BorderFactory.createEmptyBorder(10, 10, 10, 10)));
        setLayout(new BorderLayout());
        
        if (m_nMode == PRT_SLIP_MODE) {
            packFields();
        } else if (m_nMode == TO_BINDER_MODE) {
            packToBindFields();
        } else if (m_nMode == RET_FROM_BIND_MODE) {
            // The copy limit is applied again in return mode before the Bound fields are built.
            m_BoundNum.setMaxValue(m_nCopies);
            packBoundFields();
        }
        JPanel p = new JPanel();
        p.setLayout(new GridBagLayout());
        p.add(m_Fields, new iiigbc(0, 1, 
                                  3, 1, 2, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH));
        add(p, BorderLayout.CENTER);
        add(m_Toolbar, BorderLayout.SOUTH);
        // clean up
        if (m_bHasBindFiles) {
            if (m_NewBindery != null) {
                if (m_NewBindery.isSelected()) {
                    m_NewBindFileField.setText(ENTER_FILE_NAME);
                    m_NewBindFileField.setEnabled(false);
                    m_Neither.setSelected(true);
                }
            }
        }
        // The component tree was replaced after removeAll, so the layout is recomputed and
        // repainted.
        invalidate();                    
        validate();
        repaint();
    }
    
    /**
     * Left empty; this panel writes to box models only from its OK handlers.
     */
    public void updateModel(boxmodel boxModel) { }
    
    /**
     * Copies the first box's enumeration levels into the From row and the last box's into the To
     * row, showing null levels as empty text. With no boxes it returns at once and leaves the
     * fields as they were.
     */
    public void updateView() {
        if (m_BoxModels.size() == 0) {
            return;
        }
        for (int i = 0; i < 6; ++i) {
            String sValue = ((boxmodel)m_BoxModels.elementAt(0)).getEnumLevel(i);
            if (sValue == null) {
                sValue = "";
            }
            m_EnumLevel[0][i].setText(sValue);
            sValue = ((boxmodel)m_BoxModels.elementAt(m_BoxModels.size() - 1)).getEnumLevel(i);
            if (sValue == null) {
                sValue = "";
            }
            m_EnumLevel[1][i].setText(sValue);
        }
    }
    
    public JButton getSubmitButton() {
        return m_OK;
    }
    
    /**
     * Prints the given lines on the standard printer. Each line is wrapped in a one-element row
     * vector, and the document is printed without page numbers or section separators.
     */
    private void printToLocal(Vector vBuffer) {
        final Vector vLines = new Vector(vBuffer.size());
        for (int i = 0; i < vBuffer.size(); ++i) {
            Vector row = new Vector(1);
            row.addElement(vBuffer.elementAt(i));
            vLines.addElement(row);
        }

        milprintable mp = new milprintable() {
          public void addPrintData(List prtData) {
              prtData.addAll(vLines); 
          }  
        };
        PrintDoc doc = new PrintDoc(mp);
        doc.setPageNumbering(false);
        doc.useSectionSeparator(false);
        milprinter.getStandardPrinter().print(doc);
    }   
    
    private void bindWarning(String msg) {
        milmsgbox msgbox = new milmsgbox(milmsgbox.WARNING_DIALOG);
        msgbox.addMessage(msg);
        msgbox.showDialog(this);
    }
    
    /**
     * Returns 0 when the copies field does not hold a parsable number; every action treats 0 as
     * invalid and shows a warning.
     */
    public int getBindCopies() {
        int bindCopies = 0;
        try {
           bindCopies = m_BoundNum.getValue();
        } catch (NumberFormatException e) {
             bindCopies = 0;
        }
        return bindCopies;
    }
    
    /**
     * Handles OK in pull-slip mode. Adding to the queue needs no printer; the other two choices
     * first ask the user to choose the standard printer, and cancelling that returns false, which
     * keeps the panel open. After either submission it returns true whatever the server replied.
     */
    private boolean prtPullSlipAction() {
        int bindCopies = 0, err = 0;
        if ((bindCopies = getBindCopies()) == 0) {
            bindWarning("Copies to Bind must be greater than 0.");
            return false;
        }
        if (m_PullSlipAddQueue.isVisible() && m_PullSlipAddQueue.isSelected()) {
            appendPullSlip(false);
        } else {
            if (!milprinter.getStandardPrinter().select(true, true)) {
                return false;
            }
            if (m_PullSlipPrintNow.isVisible() && m_PullSlipPrintNow.isSelected()) {
                err = submitPrtPullSlip();
            } else if (m_PullSlipPrintQueue.isVisible() && 
                       m_PullSlipPrintQueue.isSelected()) {
                appendPullSlip(true);
            }
        }
        return true;
    }    
    
    /**
     * Queues this title's pull slip on the server, and when printAll is true also asks for the
     * whole queue and the sort option. Any non-ok status shows a warning that includes the server
     * message. Lines are printed here only for a local printer.
     */
    private void appendPullSlip(boolean printAll) {
        System.out.println("Will add to pullprint queue\n");
        milproto.Request req = new milproto.Request("milser_bindpr_add_slip");
        getRequestParatmeters(req, printAll);
        
        Map response = m_Milproto.sendPost(req);
        String sStatus = (String)response.get("status");
        if ((sStatus == null) || (sStatus.compareTo("ok") != 0)) {
            String errmsg = (String)response.get("message");
            milmsgbox msgbox = new milmsgbox(m_String.getString("WARNING: Pull Slip Error"), milmsgbox.WARNING_DIALOG);
            if (!printAll) {
                msgbox.addMessage(m_String.getString("Warning: pull slip queue could not be updated"));
            } else {
                msgbox.addMessage(m_String.getString("Warning: pull slip queue could not be updated/printed"));
            }
            if (errmsg != null && errmsg.length() > 0) {
                msgbox.addMessage(errmsg);
            }
            msgbox.showDialog(getTopLevelFrame());
            return;
        } 
        if (printAll && milprinter.getStandardPrinter().isLocalPrinter()) {
            printToLocal((Vector)response.get("pullslip"));
        }
        
    }
    
    
    /**
     * Removes only the first newline and writes the result back to the field. Example: "a\nb\nc"
     * becomes "ab\nc", so a second newline remains.
     */
    private String cleanNoteField() {
        String note = m_Note.getText();
        // must not allow carriage returns in the note
        int index = note.indexOf('\n');
        if (index > -1) {
            if (index + 1 < note.length()) {
                note = note.substring(0, index) + note.substring(index + 1);
            } else {
                note = note.substring(0, index);
            }
            m_Note.setText(note);
        }
        return note;
    }
        
    /**
     * Fills the fields shared by both pull-slip requests: the record id, start copy, total copies,
     * the note (a single space when empty) and one issue string per selected box. Each issue
     * string is the enumeration, '%', the cover string, '%', the status in parentheses, then the
     * OPAC label for links that are not BBU links, then the box note.
     */
    private void getRequestParatmeters(milproto.Request req, boolean printAll) {
        Vector issue_vec = new Vector();
        
        req.put("recnum", m_CardletModel.getRecord().getRecordID().toString());
        // start copy
        req.put("startcopy", String.valueOf(m_nStartCopy));
        req.put("totalcopies", "" + m_BoundNum.getValue());
        // note
        String note = cleanNoteField();
        req.put("note", ((note == null || note.length() == 0) ? " " : note));

        for (int i = 0; i < m_BoxModels.size(); ++i) {
            boxmodel bm = (boxmodel)m_BoxModels.elementAt(i);
            String temp = bm.getEnumStr() + "%" +
                bm.getCoverStr() + "%" +
                "(" + bm.getStatus() + ")";
            if (!bm.getLinkModel().isBBULink()) {
                temp = temp + bm.getLinkModel().getOpacLabel();                
            }
            temp = temp + bm.getNote();
            System.out.println(temp);
            issue_vec.addElement(temp);
        }
        req.put("issues", issue_vec);
        if (printAll) {
            loginOptions opts = optionscache.getInstance();
            // The sort order comes from the user's saved option, falling back to sorting by title.
            String sortOpt = opts.getValue(OptionKey.PULLPRINT_SORT_OPTION,Pullprint_Sort_Title);
            req.put("prt_sort", sortOpt);
        }
    }
    
    /**
     * Requests an immediate pull slip. It returns -1 after showing the server's message on a
     * non-ok status, or 0 after printing the returned lines when the standard printer is local.
     */
    private int submitPrtPullSlip() {
        Frame parent = getTopLevelFrame();
        Vector issue_vec = new Vector();
        milproto.Request req = new milproto.Request("milser_bindpr_slip");
        getRequestParatmeters(req, false);
        Map response = m_Milproto.sendPost(req);
        String sStatus = (String)response.get("status");
        if ((sStatus == null) || (sStatus.compareTo("ok") != 0)) {
            String sMessage = (String)response.get("message");
            milmsgbox msgbox = new milmsgbox(m_String.getString("WARNING: Bind not posted"), milmsgbox.WARNING_DIALOG);
            msgbox.addMessage(m_String.getString("Warning: Your record could not be updated"));
            if (sMessage != null && sMessage.length() > 0) {
                msgbox.addMessage(sMessage);
            }
            msgbox.showDialog(parent);
            msgbox = null;   
            return -1;
        } 
        if (milprinter.getStandardPrinter().isLocalPrinter()) {
            printToLocal((Vector)response.get("pullslip"));
        }
        return 0;
    }
    
    /**
     * Joins the first and last box cover strings with '*'; for covers "X" and "Y" the result is
     * "X*Y".
     */
    private String getCoverDates() {
        String str = ((boxmodel)m_BoxModels.elementAt(0)).getCoverStr();
        str += "*" + ((boxmodel)m_BoxModels.elementAt(m_BoxModels.size() - 1)).getCoverStr();
        return str;
    }
    
    /**
     * Returns the link model of the first box whose link model is not null. The variable is set
     * only once, so the BBU comparison only ends the loop early. With no boxes the result is null.
     */
    private linkmodel getLinkModel() {
        linkmodel lm = null;
        for (int i = 0; i < m_BoxModels.size(); ++i) {
            boxmodel bm = (boxmodel)m_BoxModels.elementAt(i);
            if (lm == null) {
                lm = bm.getLinkModel();
            }
            if (lm == m_CardletModel.getBBULink()) {
                break;
            }
        }
        return lm;
    }
    
    /**
     * Finds the first selected box whose enumeration levels all equal the text in row lvl (0 for
     * From, 1 for To). Example: with two levels and fields "3","2", a box holding "3","1" fails at
     * level 1 and a later box holding "3","2" is returned. With no match, From falls back to the
     * first box and To to the last.
     */
    private int enumToBox(int lvl) {
        int enumLevel = getLinkModel().getEnumLevelCount();
        for (int i = 0; i < m_BoxModels.size(); ++i) {
            for (int j = 0; j < enumLevel; ++j) {
                boxmodel bm = (boxmodel)m_BoxModels.elementAt(i);
                String sValue = bm.getEnumLevel(j);
                if (sValue.compareTo(m_EnumLevel[lvl][j].getText()) != 0) {
                    break;
                }
                if (j == enumLevel - 1) {
                    return i;
                }
            }
        }
        if (lvl == 0) {
            return 0;
        }
        return m_BoxModels.size() - 1;
    }
    
    /**
     * Counts the slip columns that hold data. It starts at 4 and subtracts one for each of the
     * four column vectors that is null or empty, so a slip with an empty fourth column gives 3.
     */
    private int getBindPreviewColCount() {
        int count=4;
        
        if(((Vector)m_vBindPrintData.elementAt(3))==null|| ((Vector)m_vBindPrintData.elementAt(3)).size()==0)
            count--;
        
        if(((Vector)m_vBindPrintData.elementAt(2))==null|| ((Vector)m_vBindPrintData.elementAt(2)).size()==0)
            count--;
        
        if(((Vector)m_vBindPrintData.elementAt(1))==null|| ((Vector)m_vBindPrintData.elementAt(1)).size()==0)
            count--;
        
        if(((Vector)m_vBindPrintData.elementAt(0))==null|| ((Vector)m_vBindPrintData.elementAt(0)).size()==0)
            count--;
        
        return count;
    
    }
     /*
      takes the four different columns of data coming from the server and
      puts the elements of each col in the form of iiitextfields
     */  
    private Vector fillPrintBindData(Vector vColumn1, Vector vColumn2, 
             Vector vColumn3, Vector vColumn4, Vector vColumnWidths) {
        // Builds four vectors of editable text fields from the server's slip columns. The loop
        // runs over column 1's length, so shorter columns get fewer fields and extra entries in
        // longer columns are dropped. Empty strings get a gray background, which matches the
        // legend's "No Field in record".
        Vector v = new Vector(4);
        // each vector in v will contain a vector of iiitexfields representing the variable data
        // of that column
        for(int i=0; i<4; ++i) 
            v.addElement(new Vector(vColumn1.size()));
        
        for(int i=0; i<vColumn1.size(); ++i) {
            if(vColumn1!=null && vColumn1.size()>i) {
                iiitextfield text = new iiitextfield();
                if(((String)vColumn1.elementAt(i)).equals("")) {
                    text.setBackground(Color.gray);
                }
                text.setText((String)vColumn1.elementAt(i));
                ((Vector)v.elementAt(0)).addElement(text);
            } 
            if(vColumn2!=null && vColumn2.size()>i) {
                iiitextfield text = new iiitextfield();
                if(((String)vColumn2.elementAt(i)).equals("")) {
                    text.setBackground(Color.gray);
                }
                text.setText((String)vColumn2.elementAt(i));
                ((Vector)v.elementAt(1)).addElement(text);
            }
            if(vColumn3!=null && vColumn3.size()>i) {
                iiitextfield text = new iiitextfield();
                if(((String)vColumn3.elementAt(i)).equals("")) {
                    text.setBackground(Color.gray);
                }
                text.setText((String)vColumn3.elementAt(i));
                ((Vector)v.elementAt(2)).addElement(text);
            }
            if(vColumn4!=null && vColumn4.size()>i) {
                iiitextfield text = new iiitextfield();
                if(((String)vColumn4.elementAt(i)).equals("")) {
                    text.setBackground(Color.gray);
                }
                text.setText((String)vColumn4.elementAt(i));
                ((Vector)v.elementAt(3)).addElement(text);
            }
        }
        return v;
    }   
        
    /**
     * Wraps each separate-bind string in a text field, or returns null when the server sent no
     * list; callers test m_vSepBindPrintData for null.
     */
    private Vector fillSepBindPrintData(Vector vSepBind) {
        if (vSepBind == null) {
            return null;
        } else {
            Vector v = new Vector(vSepBind.size());
            for (int i=0;i<vSepBind.size();++i) {
                iiitextfield text = new iiitextfield();
                v.addElement(text);
                text.setText((String)vSepBind.elementAt(i));    
            }
            return v;
        }
    }
    
        
    
    /**
     * Reads back the current text of each field, so any edits made in the preview are what get
     * sent.
     */
    private Vector bindColumnToString(Vector col) {
        Vector v = new Vector(col.size());
        for (int i=0; i<col.size(); ++i) {
            String s = ((iiitextfield)col.elementAt(i)).getText();
            v.add(s);
        }
        return v;
    }
    
    /*
     * formatBinderySlip sends the contents of the four columns to the
     * server and gets back formatted data to send to the printer.
     */ 
    private Vector formatBinderySlip() {
        // Sends the possibly edited columns to the server for final slip formatting, leaving out
        // any empty column. It uses the currently selected parameter file and the copy and line
        // counts from submitBindSlip, and it returns the server's binder_slip lines.
        if (!getHasBindParams()) {
            showSetupRequirementsPopup();
            return null;
        }
        milproto.Request req = new milproto.Request("milser_bindery_format_print");
        Vector v = (Vector)m_vBindPrintData.elementAt(0);
        // the columns hold iiitextfields so they can be edited in the preview;
        // they are sent to the server as strings.
        if (v != null && v.size() > 0) {
           req.put("column1", bindColumnToString(v));
        }
        v = (Vector)m_vBindPrintData.elementAt(1);
        if (v != null && v.size() > 0) {
           req.put("column2", bindColumnToString(v));
        }
        v = (Vector)m_vBindPrintData.elementAt(2);
        if (v != null && v.size() > 0) {
            req.put("column3", bindColumnToString(v));
        }
        v = (Vector)m_vBindPrintData.elementAt(3);
        if (v != null && v.size() > 0) {
           req.put("column4", bindColumnToString(v));
        }
        if (m_vSepBindPrintData != null) {
            req.put("seperate_bind_info", bindColumnToString(m_vSepBindPrintData));
        }
            
        String bindparam = (String)m_vParamNames.elementAt(m_ParamFiles.getSelectedIndex());
        req.put("bindparam", bindparam);
        req.put("num_in_slip", m_vNumInSlip);
        req.put("num_in_sep_slip", String.valueOf(m_nNumInSepSlip));
        req.put("startcopy", String.valueOf(m_nStartCopy));
        req.put("totalcopies", "" + m_BoundNum.getValue());
        Map response = m_Milproto.sendPost(req);
        return (Vector)response.get("binder_slip");
    } 
    
    /*
     * preview window for the printing of the bindery slip
     */   
    private void doBindSlipPrintPreview() {
        // Shows the formatted slip read-only in a monospaced area. A trailing '$', which the
        // legend describes as a carriage return, is removed from each line before display.
        Vector vPreview = formatBinderySlip();
        JTextArea previewArea = new JTextArea(5, 40);
        previewArea.setEnabled(false);
        JScrollPane previewAreaSP = new JScrollPane(previewArea);
        previewArea.setFont(new Font("monospaced",Font.PLAIN,12));
        previewAreaSP.setPreferredSize(new Dimension(400,300));
        milmsgbox msgbox = new milmsgbox("Print Preview", milmsgbox.PLAIN_DIALOG);
        msgbox.addOptButton("&OK");
        msgbox.addObjElement(previewAreaSP);
        for(int i=0; i<vPreview.size() ; ++i) {
            String sLine = (String)vPreview.elementAt(i);
            if(sLine.length() > 0 && sLine.charAt(sLine.length() - 1) == '$') {
                sLine = sLine.substring(0, sLine.length() -1);
            }
            previewArea.append(sLine + "\n");
        }
        previewArea.setCaretPosition(0);
        msgbox.showDialog(this);
    }
    
    /*
     * generates the OK and Print Preview buttons of the bindery slip editor.
     */
    private JPanel generateButtonPanel() {
        // OK only hides the edit dialog; Print Preview formats the fields as they stand at that
        // moment.
        JPanel buttonPanel = new JPanel();
        // OK button
        JButton okButton = computil.getJButton("&OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                m_PreviewDialog.setVisible(false);
            }
        });
        // Print preview button
        JButton printPreviewButton = computil.getJButton("&Print Preview");
        printPreviewButton.addActionListener(new ActionListener() {
             public void actionPerformed(ActionEvent e) {
                 doBindSlipPrintPreview();
            }
        });
        buttonPanel.add(okButton);
        buttonPanel.add(printPreviewButton);
        return buttonPanel;
    }
   
    /*
     * the main body of the generated preview panel.
     */
    private JPanel generateBodyPanel(int nTotCopies) {
        // Builds one panel per copy. Copy j uses the next m_vNumInSlip[j] rows of every column,
        // and nCount holds the running row offset: counts "3" and "2" give rows 0 to 2 for copy 0
        // and rows 3 to 4 for copy 1. Returns null when no column has data.
        int nCount = 0, nSepCount = 0;
        // the grid layout holds one slip per copy
        JPanel body = new JPanel(new GridLayout(nTotCopies,1));
        int nColCount = getBindPreviewColCount();
        if(nColCount==0) return null;
        for(int j=0; j<nTotCopies; ++j) {
            int nSlipLength = Integer.parseInt((String)m_vNumInSlip.elementAt(j));
            JPanel columns = new JPanel(new GridLayout(nSlipLength, nColCount));
            //  each column is a stack of text fields with variable data
            int i;
            // The stored text field objects themselves are added to the grid, so typing in the
            // preview changes the fields that formatBinderySlip later reads.
            for(i=nCount; i<nCount + nSlipLength; ++i) {
                if ((Vector)m_vBindPrintData.elementAt(0) != null &&
                    ((Vector)m_vBindPrintData.elementAt(0)).size() > i) {
                    columns.add((iiitextfield)((Vector)m_vBindPrintData.elementAt(0)).elementAt(i));
                }
                if ((Vector)m_vBindPrintData.elementAt(1) != null &&
                    ((Vector)m_vBindPrintData.elementAt(1)).size() > i) {
                   columns.add((iiitextfield)((Vector)m_vBindPrintData.elementAt(1)).elementAt(i));
                }
                if ((Vector)m_vBindPrintData.elementAt(2) != null &&
                    ((Vector)m_vBindPrintData.elementAt(2)).size() > i) {
                    columns.add((iiitextfield)((Vector)m_vBindPrintData.elementAt(2)).elementAt(i));
                }
                if ((Vector)m_vBindPrintData.elementAt(3) != null &&
                    ((Vector)m_vBindPrintData.elementAt(3)).size() > i) {
                    columns.add((iiitextfield)((Vector)m_vBindPrintData.elementAt(3)).elementAt(i));
                }
            }
            nCount = i;
            JPanel editPanel = new JPanel(new BorderLayout());
            editPanel.add(columns, BorderLayout.NORTH);
            // add separate bind info panel
            if (m_vSepBindPrintData != null && m_vSepBindPrintData.size() > 0) {              
                // 'Separate Bind Info' fields
                JPanel sepPanel = new JPanel(new GridLayout(m_vSepBindPrintData.size(),1));
                // Each copy also takes the next m_nNumInSepSlip separate-bind fields, with
                // nSepCount advancing the same way as nCount.
                for(i=nSepCount; i<nSepCount + m_nNumInSepSlip; ++i) {
                    sepPanel.add((iiitextfield)m_vSepBindPrintData.elementAt(i));
                }
                nSepCount = i;
                editPanel.add(sepPanel, BorderLayout.SOUTH);
            }
            body.add(editPanel);
        }
        return body;
    }
           
   
         /*
     * generates a panel with a legend describing the display symbols
     */   
    private JPanel generateLegendPanel() { 
        // Builds the key for the preview: a gray swatch means the record has no such field, and
        // "$" marks a carriage return.
        Border lineBorder = BorderFactory.createLineBorder(Color.black); 
        
        JPanel grey =  new JPanel();
        grey.setPreferredSize(new Dimension(30,20));
        grey.setBackground(Color.gray);
        
        JLabel dollar = new JLabel(m_String.getString("$"));
        JPanel iconPanel = new JPanel(new GridLayout(2,1));
        iconPanel.add(grey);
        iconPanel.add(dollar);
        JLabel noField = new JLabel(m_String.getString("= No Field in record"));
        JLabel carriageReturn = new JLabel(m_String.getString("= Carriage return"));
        JPanel textPanel = new JPanel(new GridLayout(2,1));
        textPanel.add(noField);
        textPanel.add(carriageReturn);
        
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(iconPanel, BorderLayout.BEFORE_LINE_BEGINS);
        panel.add(textPanel, BorderLayout.CENTER);
        panel.setBorder(BorderFactory.createTitledBorder(lineBorder, m_String.getString("Legend")));
        
        JPanel bigPanel = new JPanel(new BorderLayout());
        bigPanel.add(panel, BorderLayout.EAST);
        return bigPanel;
    }
    
    /**
     * Shows the slip editor in a new dialog each time, stored in m_PreviewDialog so the editor's
     * OK button can hide it. When no column holds data it warns and shows nothing.
     */
    private void showBindPreviewDialog( int nTotCopies) {
       JPanel legend = generateLegendPanel();
       JPanel body = generateBodyPanel(nTotCopies);
       if(body==null){
       		bindWarning("There is nothing specified to print.");
			return;
       }
       JPanel buttonPanel = generateButtonPanel();
       JScrollPane pane = new JScrollPane(body);
       iiipanel main = new iiipanel(new BorderLayout());
       main.add(legend, BorderLayout.NORTH);
       main.add(pane, BorderLayout.CENTER);
       main.add(buttonPanel, BorderLayout.SOUTH);
       m_PreviewDialog = new iiidialog(getTopLevelFrame());
       m_PreviewDialog.setWorkPanel(main);
       m_PreviewDialog.setTitle("Edit Bindery Slip");
       m_PreviewDialog.setSize(600,600);
       m_PreviewDialog.setVisible(true);
    }   
        
    /*
     * submitBindSlip sends data needed for slip formatting to server and
     * displays preview panel, whereby the contents of the slips can
     * be edited. 
     */
    private int submitBindSlip(boxmodel startBox, boxmodel endBox) {
        // Requests slip columns for the chosen box range and parameter file, shows them for
        // editing, then formats them and prints. It returns -1 on any server failure, after a
        // warning, and 0 otherwise.
        System.out.println("bindbox :: submitBindSlip");
        if (!getHasBindParams()) {
            showSetupRequirementsPopup();
            return -1;
        } 
        Frame parent = getTopLevelFrame();
        milproto.Request req = new milproto.Request("milser_bindery_slip");
        req.put("recnum", m_CardletModel.getRecord().getRecordID().toString());
        req.put("startcopy", String.valueOf(m_nStartCopy));
        req.put("totalcopies", "" + m_BoundNum.getValue());
        req.put("note", m_Note.getText());
        // Box sequences are sent 1-based: a box with sequence 0 goes as "1".
        req.put("start_box", String.valueOf(startBox.getSequence() + 1));
        req.put("end_box", String.valueOf(endBox.getSequence() + 1));
        req.put("cover_start", startBox.getCoverStr());
        req.put("cover_end", endBox.getCoverStr());
        String bindparam = (String)m_vParamNames.elementAt(m_ParamFiles.getSelectedIndex());
        req.put("bindparam", bindparam);
        // "1" asks the server to keep data for bind files when bind files are enabled and either
        // the New or Add option is enabled.
        req.put("save_to_bind_file", (m_bHasBindFiles && (m_NewBindery.isEnabled() || m_AddBindery.isEnabled())) ? "1" : "0");
        Map response = m_Milproto.sendPost(req);
        String sStatus = (String)response.get("status");
        if ((sStatus == null) || (sStatus.compareTo("ok") != 0)) {
            String sMessage = (String)response.get("message");
            milmsgbox msgbox = new milmsgbox(m_String.getString("WARNING: Bind not posted"), milmsgbox.WARNING_DIALOG);
            msgbox.addMessage(m_String.getString("Warning: Your record could not be update"));
            if (sMessage != null && sMessage.length() > 0) {
                msgbox.addMessage(sMessage);
            }
            msgbox.showDialog(parent);
            msgbox = null;
            return -1;
        } 
        Vector vColumn1 = (Vector)response.get("column1");
        Vector vColumn2 = (Vector)response.get("column2");
        Vector vColumn3 = (Vector)response.get("column3");
        Vector vColumn4 = (Vector)response.get("column4");
        Vector vSeperateBind = (Vector)response.get("seperatebindinfo");
        System.out.println("vSeperateBind " + vSeperateBind);        
        Vector vColumnWidths = (Vector)response.get("columnwidths");
        m_vNumInSlip = (Vector)response.get("num_in_slip");
        // Integer.parseInt throws if num_in_sep_slip is missing or not numeric.
        m_nNumInSepSlip = Integer.parseInt((String)response.get("num_in_sep_slip"));
        // should be Vector of Vectors containing iiitextfields
        m_vBindPrintData = fillPrintBindData(vColumn1, vColumn2, vColumn3,
                               vColumn4,vColumnWidths);          
        m_vSepBindPrintData = fillSepBindPrintData(vSeperateBind);
        showBindPreviewDialog(m_BoundNum.getValue());
        Vector vPrintData = formatBinderySlip(); 
        // print via 'local' form printer, or send request to server to print
        if (milprinter.getFormPrinter().isLocalPrinter()) {
            printToLocal(vPrintData);
        } else {
            req = new milproto.Request("milser_bindery_slip_doprint");
            req.put("preview", vPrintData);
            response = m_Milproto.sendPost(req);
            sStatus = (String)response.get("status");
            if ((sStatus == null) || (sStatus.compareTo("ok") != 0)) {
                String sMessage = (String)response.get("message");
                milmsgbox msgbox = new milmsgbox(m_String.getString("WARNING: Bind not posted"), milmsgbox.WARNING_DIALOG);
                msgbox.addMessage(m_String.getString("Warning: Your record could not be update"));
                if (sMessage != null && sMessage.length() > 0) {
                    msgbox.addMessage(sMessage);
                }
                msgbox.showDialog(parent);
                msgbox = null;   
                return -1;
            }
        }
        return 0;
    }  
    
    /*
     * toBinderyAction is the handler for the Send-To-Bindery (ST) action  
     */
    private boolean toBinderyAction() {
        // Handles OK in send-to-bindery mode. It validates the copy count, maps the From/To fields
        // to box indexes, and locks the existing bind file when appending. It prints the slip if
        // Print Slip is checked, writes the bind file, unlocks, and only then sets box statuses. A
        // false return keeps the panel open without firing SUBMIT_ACTION.
        int err = 0, bindCopies = 0;
        if ((bindCopies = getBindCopies()) == 0) {
            bindWarning("Copies to Bind must be greater than 0.");
            return false;
        }
        int startBoxInd = enumToBox(0);
        int endBoxInd = enumToBox(1);
        if (startBoxInd < 0 || startBoxInd >= m_BoxModels.size()) {
            startBoxInd = 0;
        }
        if (startBoxInd < 0 || startBoxInd >= m_BoxModels.size()) {
            endBoxInd = m_BoxModels.size() - 1;
        }
        boxmodel startBox = (boxmodel)m_BoxModels.elementAt(startBoxInd);
        boxmodel endBox = (boxmodel)m_BoxModels.elementAt(endBoxInd);
        // An existing bind file is locked before anything is printed or written; a lock failure
        // shows the server's message, when there is one, and stops before any change is made.
        if (m_bHasBindFiles && m_AddBindery.isSelected()) {
            // lock the file on the server
            milproto.Request req = new milproto.Request("milser_lock_bind_file");
            req.put("file", (String)m_BindFilesCombo.getSelectedItem());
            req.putAcctunit();
            Map response = m_Milproto.sendPost(req);
            String sStatus = response != null ? (String)response.get("status") : null;
            if (response == null ||
                (sStatus == null ||
                 sStatus.equals("error"))) {
                String sMessage = response != null ? (String)response.get("message") : null;
                if (sMessage != null) {
                    JOptionPane.showMessageDialog(this,
                        sMessage,
                        m_String.getString("Error"),
                        JOptionPane.INFORMATION_MESSAGE);
                }
                // error encountered locking file on server, just return
                return false;
            } 
        }
        // A cancelled form-printer choice counts as an error, the same as a failed slip request.
        if (m_PrtSlip.isSelected()) {
            if (!milprinter.getFormPrinter().select(true, true)) {
                err = -1;
            } else {
                err = submitBindSlip(startBox, endBox);
            }
        }
        // On a print error the lock is released and no box is changed.
        if (err == -1) {  // if error
            if (       m_bHasBindFiles 
                    && m_AddBindery.isSelected()) {
                // unlock the file on the server
                milproto.Request req = new milproto.Request("milser_unlock_bind_file");
                req.put("file", (String)m_BindFilesCombo.getSelectedItem());
                req.putAcctunit();
                Map response = m_Milproto.sendPost(req);
            }
            return false;
        }
        // The bind file is written even when no slip was printed; the lock is released after
        // writing whether or not the write succeeded.
        if (m_bHasBindFiles && (m_AddBindery.isSelected() || m_NewBindery.isSelected())) {
            boolean sError = false;
            if (!sendBindFileToServer(startBox.getEnumStr(), endBox.getEnumStr(), bindCopies, startBox, endBox)) {
                sError = true;
            }
            if (m_AddBindery.isSelected()) {
                // unlock the file on the server
                milproto.Request req = new milproto.Request("milser_unlock_bind_file");
                req.put("file", (String)m_BindFilesCombo.getSelectedItem());
                req.putAcctunit();
                Map response = m_Milproto.sendPost(req);
            }
            if (sError) {
                return false;
            }
        }
        String status = (String)m_NewStatus.getSelectedItem();
        String note = cleanNoteField();
        String bindDate = datefield.calendarToFmtString(m_TransDate.getDate());
        if (note == null) {
            note = "";
        }
        // The bindery note is the formatted bind date, the user's note and a trailing backslash,
        // placed in front of the existing note; checkinBoundAction later strips everything up to
        // the first backslash. Example: date D and note "rush" give "Drush\" followed by the old
        // note.
        note = bindDate + note + "\\";
        for (int i = startBoxInd; i <= endBoxInd; ++i) {
            boxmodel bm = (boxmodel)m_BoxModels.elementAt(i);        
            // Status S changes only the status; status T also adds the dated note and records the
            // number of copies sent.
            if (status.charAt(0) == 'S') {
                bm.setStatus('S');
            } else {
                bm.setStatus('T');
                bm.setNote(note + bm.getNote());
                bm.setBindCopies(bindCopies);
            }
        }

        // After the boxes are updated, Delete Items opens the item deletion dialog for the
        // selected boxes.
        if (m_DelIssues.isSelected()) {
            showDelItemPanel(getTopLevelFrame());
        }
        return true;
    }
   
    /*
     * sendBindFileToServer gets a bind file line per copy from the server
     * and sends them back to be written to the appropriate bind file.
     */ 
    private boolean sendBindFileToServer(String startVol, String endVol, int bindCopies, 
                                         boxmodel startBox, boxmodel endBox) {
       // Writes one line per copy to the chosen bind file. The name comes from the combo for Add,
       // from the new-file field for New (unless it still shows the placeholder), and from the
       // combo otherwise. No name means false.
       String sFileName = null;
       boolean bCreateNewBind = false;
       if (!getHasBindParams()) {
           showSetupRequirementsPopup();
           return false;
       }
       if (m_AddBindery != null && m_AddBindery.isSelected()) {
           sFileName = (String)m_BindFilesCombo.getSelectedItem();
       } else if (m_NewBindery != null && m_NewBindery.isSelected()) {
           if (m_NewBindFileField != null && m_NewBindFileField.getText() != null) {
               if (!m_NewBindFileField.getText().equals(ENTER_FILE_NAME)) {
                   sFileName = m_NewBindFileField.getText();
                   bCreateNewBind = true;
               }
           }
       } else {
           System.out.println("__sendBindFileToServer___");
           sFileName = (String)m_BindFilesCombo.getSelectedItem();
       }
       
       if (sFileName == null) {
           return false;
       }
       int nTotCopies = m_BoundNum.getValue();
       Vector vData = new Vector(nTotCopies);
       // Copies are numbered from m_nStartCopy: a start of 2 with 3 copies requests lines for
       // copies 2, 3 and 4. A copy whose request fails is skipped, so fewer lines than copies may
       // be written.
       for (int i = m_nStartCopy; i < nTotCopies + m_nStartCopy; ++i) {
           milproto.Request req = new milproto.Request("milser_get_bind_line");
           req.put("copy", "" + i);
           req.put("recnum", m_CardletModel.getRecord().getRecordID().toString());
           String bindparam = (String)m_vParamNames.elementAt(m_ParamFiles.getSelectedIndex());
           req.put("bindparam", bindparam);
           req.put("start_box", String.valueOf(startBox.getSequence() + 1));
           req.put("end_box", String.valueOf(endBox.getSequence() + 1));
           req.put("cover_start", startBox.getCoverStr());
           req.put("cover_end", endBox.getCoverStr());
           req.put("note", m_Note.getText());
           Map response = m_Milproto.sendPost(req);
           if (response == null ||
               response.get("status").equals("error")) {
               continue;
           } 
           vData.add((String)response.get("data"));
       }
       milproto.Request req;
       // A new file name uses the put request and any other name uses the append request.
       if (bCreateNewBind) {
           req = new milproto.Request("milser_put_a_bind_file");
       } else {
           req = new milproto.Request("milser_append_to_a_bind_file");
       }
       req.putAcctunit();
       req.put("filename", sFileName);
       req.put("data", vData);
       Vector v;
       // When a slip preview was built, its edited columns go with the data so the server receives
       // the same text that was printed.
       if (m_vBindPrintData != null && m_vBindPrintData.size() > 0) {
           req.put("column1", bindColumnToString((Vector)m_vBindPrintData.elementAt(0)));
           v = (Vector)m_vBindPrintData.elementAt(1);
           if (v != null) {
              req.put("column2", bindColumnToString(v));
           }
           v = (Vector)m_vBindPrintData.elementAt(2);
           if (v != null) {
               req.put("column3", bindColumnToString(v));
           }
           v = (Vector)m_vBindPrintData.elementAt(3);
           if (v != null) {
               req.put("column4", bindColumnToString(v));
           }
       }
       Map response = m_Milproto.sendPost(req);
       // The chosen name is remembered before the write result is checked, so reinitBindFiles
       // selects it even after a failed write.
       if ((m_bHasBindFiles && m_NewBindery != null && m_NewBindery.isSelected()) || m_AddBindery.isSelected()) {
           m_sBindFileName = sFileName;
       }
       if(response == null ||
          response.get("status").equals("error")) {
           return false;
       }
       return true;
    }   
        
    public boolean getCreateBound() {
        return m_CreateItem.isSelected();
    }
    
    public String getEnumString() {
        return m_sEnumStr;
    }

    /**
     * Return-from-bind sets status B when Bound Only is chosen, or when LIB HAS is chosen with
     * Change Status to Bound.
     */
    private boolean setToBound() {
        return m_BoundOnly.isSelected() || m_BoundStatus.isSelected();
    }
    
    public boolean isToCombineCircStat() {
        return m_combineCircStat.isSelected();
    }
    /**
     * Items chosen for deletion, stored by whoever calls setItemsToDel; this panel only keeps the
     * reference.
     */
    public Vector getItemsToDel() {
        return m_itemsToDelete;
    }
    
    public void setItemsToDel(Vector v) {
        m_itemsToDelete = v;
    }
    
    
    /**
     * Handles OK in return-from-bind mode. It validates the copy count, optionally builds the
     * bound item's enumeration, updates each box's status, date and note, then runs the LIB HAS
     * editor, the delete dialog and the box reduction or deletion as chosen.
     */
    private boolean checkinBoundAction() {
        int bindCopies = 0;
        if ((bindCopies = getBindCopies()) == 0) {
            bindWarning("Copies Bound must be greater than 0.");
            return false;
        }
        Frame parent = getTopLevelFrame();
        String note = cleanNoteField();
        boolean bLibHas = m_LibHas.isSelected();
        // With no selected boxes nothing is changed, but the result still counts as success.
        if (m_BoxModels.size() == 0) {
            return true;
        }
        // build the enumeration string for the bound item
        if (getCreateBound()) {
            m_sEnumStr = "";
            boxmodel m1 = (boxmodel)m_BoxModels.elementAt(0);
            boxmodel m2 = (boxmodel)m_BoxModels.elementAt(m_BoxModels.size() - 1);
            linkmodel lm = m1.getLinkModel();
            String s1 = "";
            String s2 = "";
            // s1 lists every level's label and value from the first box; s2 lists only the levels
            // whose value differs in the last box. Example: levels "v." and "no.", first 3/1, last
            // 3/4 gives "v.3 no.1" and "no.4", so the result is "v.3 no.1-no.4".
            for (int j = 0; j < lm.getEnumLevelCount(); ++j) {
                if (s1.length() > 0) {
                    s1 = s1 + " ";
                } 
                s1 = s1 + lm.getEnumLevel(j) + m1.getEnumLevel(j);
                if (s2.length() > 0) {
                    s2 = s2 + " ";
                }
                if (m2.getEnumLevel(j).compareTo(m1.getEnumLevel(j)) != 0) {
                    s2 = s2 + lm.getEnumLevel(j) + m2.getEnumLevel(j);
                }
            }
            m_sEnumStr = s1;
            if (s2.length() > 0) {
                m_sEnumStr += "-" + s2;
            }
        }
        
        for (int i = 0; i < m_BoxModels.size(); ++i) {
            boxmodel bm = (boxmodel)m_BoxModels.elementAt(i);
            // Bound boxes get status B and a claim count equal to the copies bound.
            if (setToBound()) {
                bm.setStatus('B');
                bm.setClaims(bindCopies);    
            }
            // now set date
            if (!m_OldTransBtn.isSelected()) {
                Calendar date = m_TransDate.getDate();
                bm.setTransDate(date);
            }
            String sOldNote = bm.getNote();
            // The text up to and including the first backslash is the prefix added by
            // toBinderyAction, so it is dropped before the new note is appended. Example:
            // "Drush\old" becomes "old" plus the note.
            int nTBNoteInd = sOldNote.indexOf("\\");
            if (nTBNoteInd >= 0) {
                if (sOldNote.length() > nTBNoteInd) {
                    sOldNote = sOldNote.substring(nTBNoteInd + 1);
                } else {
                    sOldNote = "";
                }
            }
            bm.setNote(sOldNote + note);
             
        }
        if (bLibHas) {
            editLibHas(parent);
        }
        // The delete dialog opens for Delete Items, for Reduce Range, or for Delete Range of Boxes
        // when that option is enabled; showDelItemPanel may still skip it when there is nothing to
        // delete.
        if (m_DelIssues.isSelected() || m_ReduceRange.isSelected() || (m_DelRange.isEnabled() && m_DelRange.isSelected())) {
            showDelItemPanel(parent);
        }        
        // Reducing or deleting boxes happens after the dialogs, acting on the same selected boxes.
        if (m_ReduceRange.isSelected()) {
            m_CardletModel.reduceBoxes(m_BoxModels,m_TransDate.getDate(), note);
        } else if (m_DelRange.isEnabled() && m_DelRange.isSelected()) {
            m_CardletModel.deleteBoxes(m_BoxModels);
        }
        return true;
    }    
    
    /**
     * Opens the check-in holdings editor for the record, with the bound boxes passed in; the title
     * uses the variable-field name of the first LIB HAS tag letter.
     */
    private void editLibHas(Frame parent) {
        String sLabel = varflds.getName(RecordType.CHECKIN, m_sLibHasTags.substring(0, 1));
        checkinholdingspanel chp = new checkinholdingspanel(m_CardletModel.getRecord());
        chp.startPanel();
        chp.setBoundBoxes(m_BoxModels);
        iiidialog oIiiDialogue = new iiidialog(getTopLevelFrame());
        oIiiDialogue.setWorkPanel(chp);
        oIiiDialogue.setTitle("Edit " + sLabel);
        oIiiDialogue.setSize(600, 600);
        SwingUtilities.updateComponentTreeUI(oIiiDialogue);
        oIiiDialogue.setVisible(true);
    }
    
    /**
     * Opens the item deletion dialog for the selected boxes. When a range reduction or deletion is
     * chosen but the boxes have no items and Delete Items is unchecked, it returns without showing
     * anything.
     */
    private void showDelItemPanel(Frame parent) {
        iiidialog diag = new iiidialog(parent);
        milserdelitempanel p = new milserdelitempanel(this, m_BoxModels, 
                                m_CardletModel.getRecord(),
                                m_ILSModel,
                                isToCombineCircStat()); 
        if ((m_DelRange.isSelected() || m_ReduceRange.isSelected())  && p.getItemsCnt() == 0 && !m_DelIssues.isSelected()) {
            return;
        }
        p.addActionListener(this);
        p.startPanel();
        diag.setWorkPanel(p);
        diag.getRootPane().setDefaultButton(m_OK);
        diag.setBounds(new Rectangle(700, 400));
        diag.requestFocus();
        diag.show();
        
        // destruct diag
        diag = null;
        // The panel is kept for combined circulation statistics so that actionPerformed can run
        // delItems after submitting.
        if (isToCombineCircStat()) {
            m_delitempanel = p;
        }  
    }
    
    public boolean isReduceRange() {
        return m_ReduceRange.isSelected();
    }
    
    /**
     * Prints a pull slip without showing the form. SUBMIT_ACTION is sent only when the user
     * chooses a printer, and it is sent whatever the server replied.
     */
    public void autoPrintPullSlip() {  
        int err = 0; 
        if (milprinter.getStandardPrinter().select(true, true)) {
            err = submitPrtPullSlip();
            fireActionEvent(SUBMIT_ACTION);
        }
    }
    
    /**
     * Routes every event this panel listens to. Cancel or Escape sends QUIT_ACTION. OK, or any
     * event with the "enter" command, runs the current mode's handler and sends SUBMIT_ACTION only
     * if that handler succeeded. Events from child panels close their dialogs, and the bind-file
     * controls switch which name input is active.
     */
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        String action = e.getActionCommand();
        if (source == m_Cancel ||
            (source == this && action.equals("escape"))) {
            // condition to support 'ESCAPE' key.
            System.out.println("bindbox actionPerformed cancel");
            fireActionEvent(QUIT_ACTION);
        } else if (source == m_OK ||
                   (action != null && action.equals("enter"))) {
            // and also to support 'ENTER' key.
            if ((m_nMode == PRT_SLIP_MODE) && !prtPullSlipAction()) {
                return;
            } else if ((m_nMode == TO_BINDER_MODE) && !toBinderyAction()) {
                return;
            } else if (m_nMode == RET_FROM_BIND_MODE) {
                if (!checkinBoundAction()) {
                    return;
                } else if (isToCombineCircStat() && m_delitempanel != null){
                    fireActionEvent(SUBMIT_ACTION);
                    m_delitempanel.delItems();
                    m_delitempanel = null;
                    return;
                }
            }
            fireActionEvent(SUBMIT_ACTION);
        } else if (source instanceof editlibhas) {
            iiidialog d = iiidialog.getIiipanelParent((editlibhas)source);
            d.setVisible(false);
            ((editlibhas)source).removeActionListener(this);
            if (action.equals(SUBMIT_ACTION)) {
            }
        } else if (source instanceof milserdelitempanel) {   
            iiidialog d = iiidialog.getIiipanelParent((milserdelitempanel)source);
            d.setVisible(false);
            ((milserdelitempanel)source).removeActionListener(this);
        } else if (source == m_PrtSlip) {
            // The format combo follows the Print Slip box but is enabled only if there are formats
            // to choose from.
            if (m_PrtSlip.isSelected() && m_ParamFiles.getItemCount() > 0) {
                m_ParamFiles.setEnabled(true);
            } else if(!m_PrtSlip.isSelected()) {
                m_ParamFiles.setEnabled(false);
            }
            // clean up
            if (m_NewBindFileField != null) {
                m_NewBindFileField.setText(ENTER_FILE_NAME);
            }
        } else if (source == m_NewBindery) {
            // Choosing New clears the placeholder so a name can be typed, and disables the
            // existing-file combo.
            m_BindFilesCombo.setEnabled(false);
            m_NewBindFileField.setEnabled(true);
            m_NewBindFileField.setText(null);
        } else if (source == m_AddBindery) {
            m_NewBindFileField.setText(ENTER_FILE_NAME);
            m_NewBindFileField.setEnabled(false);
            m_BindFilesCombo.setEnabled(true);
        } else if (source == m_Neither) {
            System.out.println("neither pressed");
            if (m_NewBindFileField != null) {
                m_NewBindFileField.setText(ENTER_FILE_NAME);
                m_NewBindFileField.setEnabled(false);
            }
            m_BindFilesCombo.setEnabled(false);
        }
    }
    
    /**
     * Selecting LIB HAS enables its two sub-options and selects Change Status to Bound if neither
     * is chosen; leaving LIB HAS disables them. Keep Old Transaction Date disables the date field
     * while it is checked.
     */
    public void stateChanged(ChangeEvent e) {
        Object source = e.getSource();
        if (source == m_LibHas) {
            if (m_LibHas.isSelected()) {
                m_BoundStatus.setEnabled(true);
                m_DelRange.setEnabled(true);
                if (!(m_DelRange.isSelected() || m_BoundStatus.isSelected())) {
                    m_BoundStatus.setSelected(true);
                }
            } else if (!m_LibHas.isSelected()) {
                m_BoundStatus.setEnabled(false);
                m_DelRange.setEnabled(false);
            }
        } 
        if (source == m_OldTransBtn) {
            if (m_OldTransBtn.isSelected()) {
                m_TransDate.setEnabled(false);
            }
            if (!m_OldTransBtn.isSelected()) {
                m_TransDate.setEnabled(true);
            }   
        } 
    }
   
    protected void fireActionEvent(String sAction) { 
       // The listener list stores pairs of class and listener, so the loop steps by two from the
       // end and notifies the most recently added ActionListener first.
       actionEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, sAction);
       Object[] listeners = listenerList.getListenerList();
       for (int i = listeners.length-2; i>=0; i-=2) { 
           if (listeners[i]==ActionListener.class) { 
               ((ActionListener)listeners[i+1]).actionPerformed(actionEvent);
           }
       }
       
    }
        
    public void addActionListener(ActionListener l) {
        listenerList.add(ActionListener.class, l);
    }
    
    public void removeActionListener(ActionListener l) {
        listenerList.remove(ActionListener.class, l);
    }
    
    /**
     * Remove all references from fields and other GC roots to this object so it
     * can be garbage-collected.
     */
    public void prepareForGc() {
        // Detaches this panel's listeners and empties its models. It reads m_BoxModels, m_Toolbar,
        // m_Fields and both table models, so setMode and pack must have run before it is called.
        super.prepareForGc();
        m_BoundStatus.removeChangeListener(this);
        m_DelRange.removeChangeListener(this);
        m_LibHas.removeChangeListener(this);
        m_OldTransBtn.removeChangeListener(this);
        m_OK.removeActionListener(this);
        m_Cancel.removeActionListener(this);
        m_BoxModels.removeAllElements();
        m_ParamFiles.removeAllItems();
        m_NewStatus.removeAllItems();
        m_Toolbar.removeAll();
        m_Fields.removeAll();
        m_CardletModel.prepareForGc();
        m_BoxTableModel.prepareForGc();
        m_Const = null;
    }

    /**
     * Keeps Combine Circulation Statistics enabled only while both Delete Items and Create Item
     * are checked, and clears it whenever either one is unchecked.
     */
    private class checkBoxListener implements ItemListener {
        public void itemStateChanged(ItemEvent e) {
            Object source = e.getItemSelectable();
            
            if(source == m_DelIssues || source == m_CreateItem) {
                m_combineCircStat.setEnabled(m_CreateItem.isSelected() && m_DelIssues.isSelected());            
                if(e.getStateChange() == ItemEvent.DESELECTED) {                
                    m_combineCircStat.setSelected(false);
                }
            }
        }
    }
}
