/*
 * Shows a fund table whose columns 1 to 3 hold appropriation, expenditure and encumbrance totals,
 * and turns edits to those totals into FundDelta adjustments. An adjustment can come from typing a
 * new total in a cell, from the toolbar form (fund code, type combo, optional subfund combo,
 * expression editor, note), or from Paste. Each path fills the shared in-progress delta
 * m_CurrentFundDelta, appends it to the table model and sends it to the pay work file through
 * sendToPayWork. addLineToPayWork clears m_CurrentFundDelta once the model answers "ok".
 * initAdjustment must load data before the panel is used, and setupActions registers Cancel,
 * Finish and Post. Those actions run doQuit, updatePayFile and doPost, which close the model and
 * then either fire "QUIT" or start posting; milpayAction later fires "DONE POSTING".
 */
package com.taltalix;

import com.taltalix.acq.MilFisCloseMode;
import com.taltalix.acq.invoice.milpaypost;
import com.taltalix.connect.money;
import com.taltalix.connect.moneyfmt;
import com.taltalix.core.PopModel;
import com.taltalix.record.RecordType;
import com.taltalix.record.ndxrec;
import com.taltalix.sierraweb.ui.SWTextAmountField3;
import com.taltalix.sierraweb.ui.SierraAmountField;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.FocusManager;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * This panel is used to adjust fund values, by appropriating or expending funds, and by
 * encumbrance or liens.
 */
@SuppressWarnings("serial")
public class FundAdjustPanel extends iiipanel implements ActionListener, ChangeListener,
ListSelectionListener, FocusListener, CellEditorListener, PopupMenuListener,
milpaylistener, MilFisCloseMode.TabPanel
{
    // ------------------------------------------------------------------------------------------
    // statics
    public static final String ACTN_CANCEL = "&Cancel";
    /**
     * Each action string is passed three times to its iiiaction constructor in setupActions and is
     * used again as the removal key in removeActions.
     */
    public static final String ACTN_FINISH = "F&inish";
    public static final String ACTN_POST   = "&Post";
    /**
     * pack adds the table container to the CardLayout under this card name.
     */
    public static final String ADJUST_TABLE = "adjust_table";
    public static final String POST_PANEL = "post_panel";


    // ------------------------------------------------------------------------------------------
    // members
    private iiiaction m_PostActn;
    /**
     * These actions stay null until setupActions runs, which is why updateState checks each one
     * for null.
     */
    private iiiaction m_FinishActn;
    private iiiaction m_CancelActn;
    private CardLayout m_CardLayout;

    /**
     * Table column index equals delta type plus one: column 1 is type 0 (Appropriate), column 2 is
     * type 1 (Expend), column 3 is type 2 (Encumber).
     */
    private hiertable m_Table;
    private FundAdjustTableModel m_TableModel;

    // Tool Bar
    private iiipanel m_ToolBar;
    /**
     * While this box is selected, table cells refuse editing through the isCellEditable override.
     * The toolbar is enabled only if the payfile lock is also held.
     */
    private JCheckBox m_UseToolBtn;
    /**
     * Holds an expression of the current total, the existing deltas and a trailing " + ". Only
     * text typed after the protected prefix counts as the new delta.
     */
    private myfilterfield m_ToolBarEditor;
    private iiitextfield m_FundCodeField;
    private iiitextfield m_NotesEditor;
    private JComboBox m_ComboBox;
    private JComboBox m_SubFundCombo;

    private hiernode m_CurrentBranchNode;       // set in initAdjustment().
    private miltablemodel m_FundModel;
    private Hashtable m_FundCode2Addr;          //     String(fund code) -> Integer (row in m_FundModel)


    /**
     * The adjustment being built. It is null when none is pending. It is cleared after a
     * successful addLineToPayWork, by a cancelled commit dialog, by a zero table edit, and in
     * doQuit.
     */
    private FundDelta m_CurrentFundDelta;
    private iiipopupmenu m_PopupMenu;

    /**
     * Stays null until Copy is used. The Paste popup item is shown only when it is set.
     */
    private money m_CopyPasteBuffer;

    /**
     * Set by the popup's Add Note item. It makes the next commit open the dialog in note mode,
     * where Cancel keeps the delta. promptToCommitDelta and getFundDeltaDetails reset it.
     */
    private boolean m_bAddNoteFromTable;
    /**
     * Stays true except while setFundDeltaFromTableEditor runs, so a nested call made during its
     * dialog returns at once.
     */
    private boolean m_bFinishing=true;
    /**
     * Static, so it is read once for the class. When it is null no subfund combo is built, which
     * is why every use of m_SubFundCombo is null-checked.
     */
    private static String m_SubFundFld=EOFactory.getFixfldForSubfundTag();


    /**
     * Builds components and wires listeners only. Layout comes from pack, actions from
     * setupActions and data from initAdjustment.
     */
    public FundAdjustPanel()
    {
        m_UseToolBtn = new SierraJCheckBox(milstring.getInstance().getString("Use Form"));
        if (m_SubFundFld!=null) {
            m_SubFundCombo=createSubFundCombo();
        }

        // create table and table model
        m_TableModel = new FundAdjustTableModel()
        {
            // With the form checkbox on, only the toolbar may change amounts.
            public boolean isCellEditable(int row, int column)
            {
                return super.isCellEditable(row, column) && !m_UseToolBtn.isSelected();
            }
            // The typed value is not stored in the cell here. The edit is turned into a delta from
            // the editor value and the cell's pre-edit value.
            public void setValueAtActualCell(Object obj, int row, int column)
            {
            	setFundDeltaFromTableEditor();
            }
        };
        final TableCellRenderer renderer = new mytablecellrenderer();
        // Every cell uses the one shared renderer instance.
        m_Table = new hiertable(m_TableModel)
        {
            public TableCellRenderer getCellRenderer( int row, int column )
            {
                return renderer;
            }
        };
        m_Table.setSurrendersFocusOnKeystroke(true);

        SierraAmountField amtf;
        // Under the web skin the amount field stops cell editing on Tab and on its amount-entered
        // action, so the edit is committed before focus leaves the field.
        if (AppContext.isWebSkin()) {
        		m_Table.setupUI();
            amtf = new SWTextAmountField3() {
                public void focusGained(FocusEvent e) {}
            		public void processKeyEvent(KeyEvent e) {
	            	  if (this.isEditable() && (e.getKeyCode()==KeyEvent.VK_TAB || e.getKeyChar()=='\t'))
	            	  		stopCellEditing();
	            	  super.processKeyEvent(e);
            		}
            };
            amtf.addAmountEnteredActionListener(new ActionListener() {
            		public void actionPerformed(ActionEvent e) {stopCellEditing();}
            });
        }
        else
        	amtf = new myamountfield();
        // Cells hold new totals, and a total may be negative.
        amtf.allowNegativeValues();
        // Registering the editor for money.class applies it to the amount columns. The panel
        // listens to it as a CellEditorListener.
        final iiifldcelleditor editor = new iiifldcelleditor(amtf);
        m_Table.setDefaultEditor(money.class, editor );
        editor.addCellEditorListener(this);
        m_Table.disableDragAndDrop();

        // create tool bar and components
        m_ToolBar = new iiipanel();
        // Only spaces, dots, commas, digits, plus and minus are accepted, enough for an addition
        // and subtraction expression that evalDelta can parse.
        m_ToolBarEditor = new myfilterfield(" .,0123456789+-", 100);
        
        m_ToolBarEditor.setInsertMode(true);
        m_FundCodeField = new iiitextfield(6);
        m_ComboBox = createComboBox();

        m_NotesEditor = new iiitextfield(20);
        // The same 35-character limit applies to the note fields in the commit dialogs.
        m_NotesEditor.setMaxLength(35);

        m_Table.setCellSelectionEnabled(true);

        m_PopupMenu  = createPopupMenu();

        m_CardLayout = new CardLayout();

        setupListeners();

        m_UseToolBtn.setSelected(false);
    }

    public void paint(Graphics g)
    {
        super.paint(g);
    }

    private iiipopupmenu createPopupMenu()
    {
        // Item order is fixed: Copy is component 0, Paste is 1 and Add Note is 2.
        // popupMenuWillBecomeVisible addresses them by these indexes.
        m_PopupMenu = new iiipopupmenu();


        m_PopupMenu.add(new CopyAction());
        m_PopupMenu.add(new PasteAction());
        m_PopupMenu.add(new AbstractAction(milstring.getInstance().getString("Add Note"))
        {
            public void actionPerformed(ActionEvent e)
            {
                // Stopping the edit makes the commit run through setFundDeltaFromTableEditor,
                // which sees the flag and opens the dialog in note mode.
                m_bAddNoteFromTable = true;
                stopCellEditing();
            }
        });

        m_PopupMenu.addPopupComponent(m_Table);
        return m_PopupMenu;
    }

    private JComboBox createSubFundCombo()
    {
		// Lists at most the first 7 entries as "code description". Callers store the selected
		// index plus one as the subfund, so item 0 becomes subfund 1. Returns null when fixcodes
		// has no model for the field.
		PopModel pm=fixcodes.getInstance().getModel(m_SubFundFld);
		if (pm!=null) {
			JComboBox combo = new SierraJComboBox();
            for ( int i = 0; i < pm.size() && i < 7; i++ )
            {
				combo.addItem(pm.getEntry(i).getCode() + " " + pm.getEntry(i).getDescription());
            }
            return combo;
		}
		return null;
    }

    private void setupListeners()
    {
        // set up listeners
        m_ComboBox.addActionListener( this );
        m_ComboBox.addFocusListener( this );
        m_UseToolBtn.addChangeListener(this);
        m_ToolBarEditor.addFocusListener(this);
        m_NotesEditor.addFocusListener(this);
        m_FundCodeField.addFocusListener(this);

        m_Table.getSelectionModel().addListSelectionListener(this);
        m_Table.getColumnModel().getSelectionModel().addListSelectionListener(this);

        // Enter moves focus to the next component and is consumed. The resulting focusLost
        // handlers then drive the toolbar workflow: fund code, then type, then amount, then note.
        KeyAdapter ka = new KeyAdapter()
        {
            public void keyPressed( KeyEvent e )
            {
                Component c = (Component) e.getSource();
                if ( e.getKeyCode() == KeyEvent.VK_ENTER )
                {
                    FocusManager focusManager = FocusManager.getCurrentManager();
                    if ( focusManager != null )
                    {
                        focusManager.focusNextComponent( c );
                    }
                    e.consume();
                    return;
                }
            }
        };

        m_ComboBox.addKeyListener( ka );
        if (m_SubFundCombo!=null) m_SubFundCombo.addKeyListener(ka);
        m_FundCodeField.addKeyListener( ka );
        m_NotesEditor.addKeyListener( ka );
        m_NotesEditor.setReplaceWithSpace("|\n\r");

        m_ToolBarEditor.addKeyListener( ka );

        // The combo popup listeners move focus forward when a dropdown closes; see
        // popupMenuWillBecomeInvisible.
        m_PopupMenu.addPopupMenuListener( this );
        m_ComboBox.addPopupMenuListener( this );
        if (m_SubFundCombo!=null) m_SubFundCombo.addPopupMenuListener(this);
    }

    /**
     * Must run before the user interacts, because later handlers use the fund map and the fund
     * model stored here. The table is loaded first and then the payfile's deltas are merged into
     * it.
     */
    public void initAdjustment(hiernode node, Hashtable htab, miltablemodel fundModel)
    {
        m_CurrentBranchNode = node;
        m_FundModel = fundModel;
        m_FundCode2Addr = htab;

        // Resets the type to Appropriate. The subfund combo applies only to Expend, so it is
        // disabled.
        m_ComboBox.setSelectedIndex(0);
        if (m_SubFundCombo!=null) m_SubFundCombo.setEnabled(false);

        m_TableModel.loadData(m_CurrentBranchNode, m_FundCode2Addr, m_FundModel);
        m_TableModel.loadPayfileFundDeltas();

        loginOptions userOpt = optionscache.getInstance();
        m_ToolBar.setVisible(userOpt.getBooleanValue(OptionKey.DISPLAY_FUND_ADJUST_WIDGET));

        m_FundCodeField.setText("");
        m_ToolBarEditor.setText("");
        // Notes and the toolbar are editable only while this panel holds the payfile lock; the
        // toolbar also needs the form checkbox.
        m_NotesEditor.setEnabled(m_TableModel.hasPayfileLock());
        enableToolBar(m_UseToolBtn.isSelected() && m_TableModel.hasPayfileLock());

        updateState();
        
        if (!m_TableModel.hasPayfileLock())
        {
            statusbar.getStatusBar(this).setMessageTray(
                milstring.getInstance().getString("Another staff member has locked the Fund Adjustments function."));
        }
        // Focus starts at the fund code when the toolbar is usable, otherwise at the table.
        if (m_FundCodeField.isEnabled()) m_FundCodeField.requestFocus();
        else m_Table.requestFocus();
        
    }

    private synchronized void updateState()
    {
        // Finish and Post need the lock and at least one new or old delta in the table model.
        boolean bEnable = m_TableModel.hasPayfileLock() && (m_TableModel.hasNewFundDeltas() || m_TableModel.hasOldFundDeltas() );

        if (m_FinishActn != null) m_FinishActn.setEnabled(bEnable);
        if (m_PostActn != null) m_PostActn.setEnabled(bEnable);
    }

    /**
     * Place actions for this panel in the associated action manager.
     */
    public void setupActions()
    {
        // Each action is created on the first call only and added again on every call, so repeated
        // calls reuse the same instances.
        iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
        actionMgr.createMenu("&Tools");

        if (m_CancelActn == null)
        {
            m_CancelActn = new iiiaction(ACTN_CANCEL, ACTN_CANCEL, ACTN_CANCEL, "Cancel", "cancel.png")
            {
                public void actionPerformed(ActionEvent e)
                {
                    doQuit(true);
                }
            };
        }
        actionMgr.add("&Tools", m_CancelActn, true);

        if (m_FinishActn == null)
        {
            m_FinishActn = new iiiaction(ACTN_FINISH, ACTN_FINISH, ACTN_FINISH, "Finish", "correct.png")
            {
                public void actionPerformed(ActionEvent e)
                {
                    updatePayFile(true);
                }
            };
        }
        actionMgr.add("&Tools", m_FinishActn, true);

        //Needed for permissions
        if (user.getCurrentUser().hasAuthorization(178) && ! milpaypost.doAutoPost())
        {
            if (m_PostActn == null)
            {
                m_PostActn = new iiiaction(ACTN_POST, ACTN_POST, ACTN_POST, "Post", "upload.png")
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        doPost();
                    }
                };
            }
            actionMgr.add("&Tools", m_PostActn, true);
        }

        // permissions check: if the user does not maintain funds flag,
        // then disable the table and the form checkbox.
        boolean bMaintainfunds=user.getCurrentUser().hasAuthorization(85);
        // Unchecking the form before disabling it also disables the toolbar through stateChanged,
        // so a user without authorization 85 has no editing path at all.
        if (bMaintainfunds) {
            m_Table.setEnabled(true);
            m_UseToolBtn.setEnabled(true);
        }
        else {
            m_Table.setEnabled(false);
            m_UseToolBtn.setSelected(false);
            m_UseToolBtn.setEnabled(false);
        }
    }


    /**
     * Undoes setupActions and clears both status bar trays, including the lock message that
     * initAdjustment may have set.
     */
    public void removeActions()
    {
        iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
        actionMgr.removeMenu("&Tools");
        actionMgr.remove(ACTN_FINISH);
        actionMgr.remove(ACTN_POST);
        actionMgr.remove(ACTN_CANCEL);

        statusbar.getStatusBar(this).setResultsTray(null);
        statusbar.getStatusBar(this).setMessageTray(null);

    }

    /**
     * Performs layout of the components in the panel.
     */
    public void pack()
    {
        // removeAll makes pack repeatable. Toolbar row 0 holds the checkbox (spanning two rows),
        // the fund label and field, the type combo, the subfund combo if present, then the
        // expression editor at grid x 4 or 5. Row 1 holds the note label and the note field, which
        // spans the remaining columns.
        removeAll();
        m_ToolBar.removeAll();

        m_UseToolBtn.setHorizontalTextPosition( SwingConstants.CENTER );
        m_UseToolBtn.setVerticalTextPosition( SwingConstants.BOTTOM );


        JPanel p = m_ToolBar;
        p.setLayout(new GridBagLayout());
        JLabel fundLabel = computil.getJLabelFor(milstring.getInstance().getString("F&und Code"), m_FundCodeField);
        JLabel noteLabel = computil.getJLabelFor(milstring.getInstance().getString("&Note"), m_NotesEditor);

        p.add( m_UseToolBtn, new iiigbc(0, 0, 1, 2, 0.0, 20.0, GridBagConstraints.WEST, GridBagConstraints.NONE));


        p.add( fundLabel, new iiigbc(1, 0, 1, 1, 0.0, 10.0, GridBagConstraints.WEST, GridBagConstraints.NONE));
        p.add( m_FundCodeField, new iiigbc(2, 0, 1, 1, 40.0, 10.0, GridBagConstraints.WEST, GridBagConstraints.BOTH));
        p.add(m_ComboBox, new iiigbc(3, 0, 1, 1, 0.0, 10.0, GridBagConstraints.WEST, GridBagConstraints.NONE));
        int x=4;
		if (m_SubFundCombo!=null) {
			p.add(m_SubFundCombo, new iiigbc(4, 0, 1, 1, 0.0, 10.0, GridBagConstraints.WEST, GridBagConstraints.NONE));
            x=5;
		}
        p.add(m_ToolBarEditor, new iiigbc(x, 0, 1, 1, 80.0, 10.0, GridBagConstraints.WEST, GridBagConstraints.BOTH));

        p.add(noteLabel, new iiigbc(1, 1, 1, 1, 0.0, 10.0, GridBagConstraints.EAST, GridBagConstraints.NONE));
        p.add(m_NotesEditor, new iiigbc(2, 1, GridBagConstraints.REMAINDER, 1, 80.0, 10.0, GridBagConstraints.WEST, GridBagConstraints.BOTH));

        p.setBorder(BorderFactory.createEtchedBorder());

        JPanel container = new JPanel(new BorderLayout());
        // The panel is a CardLayout holding one card, ADJUST_TABLE.
        setLayout(m_CardLayout);

        container.add(p, BorderLayout.NORTH);

        JScrollPane sp = new JScrollPane(m_Table);
        sp.setBorder( BorderFactory.createEtchedBorder());

        container.add(sp, BorderLayout.CENTER);

        add(ADJUST_TABLE, container);
    }

    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) 
    {
        // After a type or subfund dropdown closes, focus advances as Enter would. The type combo's
        // focusLost then applies the chosen type to the current delta.
        if (e.getSource() == m_ComboBox || e.getSource() == m_SubFundCombo) {
            Component c = (Component) e.getSource();
            FocusManager focusManager = FocusManager.getCurrentManager();
            if ( focusManager != null )
                focusManager.focusNextComponent( c );
        }
    }
    public void popupMenuCanceled(PopupMenuEvent e) {}
    public void popupMenuWillBecomeVisible(PopupMenuEvent e)
    {
        // Items are shown only on amount columns 1 to 3 with the form off. Copy is always shown,
        // Paste only with a buffered value, and Add Note only while a cell is being edited,
        // because it works by stopping that edit.
        if ( e.getSource() == m_PopupMenu )
        {
            if (m_Table.getSelectedColumn() >= 1 &&
            	m_Table.getSelectedColumn() <= 3 &&
            	!m_UseToolBtn.isSelected())
            {
                m_PopupMenu.getComponent(0).setEnabled(true);
                m_PopupMenu.getComponent(0).setVisible(true);
                m_PopupMenu.getComponent(1).setEnabled(m_CopyPasteBuffer != null);
                m_PopupMenu.getComponent(1).setVisible(m_CopyPasteBuffer != null);
                m_PopupMenu.getComponent(2).setEnabled(m_Table.isEditing());
                m_PopupMenu.getComponent(2).setVisible(m_Table.isEditing());
            }
            else
            {
                m_PopupMenu.getComponent(0).setEnabled(false);
                m_PopupMenu.getComponent(0).setVisible(false);
                m_PopupMenu.getComponent(1).setEnabled(false);
                m_PopupMenu.getComponent(1).setVisible(false);
                m_PopupMenu.getComponent(2).setEnabled(false);
                m_PopupMenu.getComponent(2).setVisible(false);
            }
        }
    }

    public void milpayAction(milpayevent e)
    {
        // On event ID 110 from the posting panel, pending old deltas are marked cleared, this
        // panel unregisters, and listeners get "DONE POSTING".
        if (e.getID() == 110)
        {
            milpaypost postPanel = (milpaypost)e.getSource();
            m_TableModel.setHasOldFundDeltas(false);
            postPanel.removeMilPayListener(this);
            fireActionEvent("DONE POSTING");
        }
    }

    public void selectAll()
    {
        if (m_Table != null && m_Table.isVisible())
        {
            m_Table.selectAll();
        }
    }

    /**
     * The combo index is the delta type. The subfund combo is enabled only for index 1 (Expend). A
     * pending delta is retyped and the editor is refilled with that type's total.
     */
    public void actionPerformed(ActionEvent e)
    {
    	if (e.getSource() == m_ComboBox && m_ComboBox.isEnabled())
        {
        	if (m_SubFundCombo!=null) m_SubFundCombo.setEnabled(m_ComboBox.getSelectedIndex()==1);
        	if (m_CurrentFundDelta != null)
            {
                m_CurrentFundDelta.setDeltaType(m_ComboBox.getSelectedIndex());
                setToolBarEditorData(m_CurrentFundDelta);
            }
        }
    }


    /**
    * Enable the toolbar when the checkbox is selected.
    */
    public void stateChanged(ChangeEvent e)
    {
        if (e.getSource() == m_UseToolBtn)
        {
            enableToolBar(m_UseToolBtn.isSelected() && m_TableModel.hasPayfileLock());

        }
    }



    /**
        Populate the toolbar with the data from the selected table cell.
        */
    public void valueChanged( ListSelectionEvent e )
    {
        // Both the row and the column selection models call this method. It is skipped while the
        // selection is adjusting or when no row is selected.
        if ( ! e.getValueIsAdjusting() && m_Table.getSelectedRow() >= 0)
        {
            int row = m_Table.getSelectedRow();
            int column = m_Table.getSelectedColumn();

            if (m_TableModel.cellCanHaveFundDelta(row, column))
            {
                // The toolbar is rebuilt only if something is stale. Example: with a delta pending
                // on fund F of type 1 and a non-empty editor, clicking column 2 of F's row
                // rebuilds nothing, while clicking column 3 rebuilds because 1 + 1 != 3.
                if (m_CurrentFundDelta == null ||
                    m_CurrentFundDelta.getDeltaType() + 1 != column ||
                    m_ToolBarEditor.getText().length() == 0 ||
                    !m_TableModel.getFundCodeFromCell(row, 0).equals(m_CurrentFundDelta.getFundCode()))
                {
                    populateToolbar(row, column);
                }
            }
            else
            {
            	// A cell that cannot take a delta only copies the row's fund code into the form.
            	// If the code changed, a fresh delta starts, which may first prompt to commit a
            	// pending amount.
            	String code = m_TableModel.getFundCodeFromCell(row,0);
                if (!m_FundCodeField.getText().trim().equals(code.trim()))
                {
                    m_FundCodeField.setText(code);
                    if (m_UseToolBtn.isSelected())
                    {
                        m_FundCodeField.requestFocus();
                    }
                    startNewFundDelta();
                }
            }
        }
    }

    public void focusGained(FocusEvent e)
    {
        // Temporary focus changes, such as switching windows, are ignored so that only real moves
        // between components trigger the workflow.
        if (e.isTemporary())
            return;


        // A delta that has a fund but no type yet (negative type) takes its type from the combo
        // when the editor is entered.
        if ( e.getSource() == m_ToolBarEditor &&
             m_CurrentFundDelta != null && m_CurrentFundDelta.getDeltaType() < 0 && m_ComboBox.isEnabled() &&
             m_CurrentFundDelta.getFundCode() != null )
        {
            m_CurrentFundDelta.setDeltaType(m_ComboBox.getSelectedIndex());
            setToolBarEditorData(m_CurrentFundDelta);
        }
    }

    public void focusLost(FocusEvent e)
    {
        if (e.isTemporary())
            return;

        // Leaving the expression editor turns the typed term into the delta's amount.
        if ( e.getSource() == m_ToolBarEditor)
            calcNewDeltaFromToolbar();

        // Leaving the note finishes the entry. A delta with an amount is sent to pay work, and
        // focus returns to the fund code for the next entry.
        if ( e.getSource() == m_NotesEditor )
        {
            if (m_CurrentFundDelta != null)
            {
                m_CurrentFundDelta.setNote(m_NotesEditor.getText());
                if (m_CurrentFundDelta.getAmount() != null)
                {
                    addLineToPayWork();
                }
            }
            if (m_FundCodeField.isEnabled()) m_FundCodeField.requestFocus();
        }

        // A fund code is accepted only when focus moves forward to the type combo or the editor,
        // so leaving the field any other way starts no delta.
        if ( e.getSource() == m_FundCodeField &&
             (e.getOppositeComponent() == m_ComboBox || e.getOppositeComponent() == m_ToolBarEditor))
        {
            fundCodeEntered(e);
            if (m_CurrentFundDelta != null)
            { 
            	scrollToSelectedFund(m_CurrentFundDelta.getFundCode());
            }
        }

        // Leaving the type combo applies the type and selects the matching amount cell (column
        // type + 1) if it is not already selected.
        if (e.getSource() == m_ComboBox && m_ComboBox.isEnabled() &&
            m_CurrentFundDelta != null && m_CurrentFundDelta.getFundCode() != null)
        {
            m_CurrentFundDelta.setDeltaType(m_ComboBox.getSelectedIndex());
            setToolBarEditorData(m_CurrentFundDelta);
            if (m_Table.getSelectedColumn() != m_ComboBox.getSelectedIndex() + 1)
            {
                scrollToSelectedFund(m_CurrentFundDelta.getFundCode(), m_ComboBox.getSelectedIndex() + 1);
            }   
        }
    }

    /**
     * Example: "AB" is padded to "AB   " before the lookup. An unknown code leaves no new delta
     * and, when moving to the combo, pulls focus back to the fund field. The map entry is only an
     * existence check; the address set on the delta comes from ndxrec.
     */
    private void fundCodeEntered(FocusEvent e)
    {
        // validate the fund code and start a new delta for it.
        String fundcode = padFundCode(m_FundCodeField.getText());
        Integer index = (Integer)m_FundCode2Addr.get(fundcode);
        if (index == null)
        {
            if (e.getOppositeComponent() == m_ComboBox)
            {
                m_FundCodeField.requestFocus();
            }
            return;
        }
        FundDelta fd = startNewFundDelta();
        int addr=ndxrec.getInstance(RecordType.FUND).getNdxAddr(fundcode);
        fd.setFund(fundcode, addr);
    }

    public void editingStopped(ChangeEvent e)
    {
	}

    /**
     * Returns whether an editor was active. doQuit, updatePayFile and doPost call this first so
     * that an in-progress cell edit is committed before they read the model.
     */
    private boolean stopCellEditing()
    {
    	TableCellEditor e = m_Table.getCellEditor();
    	   
    	if (e == null)
    		return false;
    	
    	e.stopCellEditing();
    	
    	return true;
    }
    /**
     * The cell editor holds the new total, and the delta is that total minus the cell's pre-edit
     * value read from m_vData. Example: a cell showing 100.00 edited to 250.00 gives a delta of
     * 150.00. A zero difference drops the delta. Expend with subfunds configured, Encumber, or Add
     * Note goes through the commit dialog; any other delta is appended and sent directly.
     */
    private void setFundDeltaFromTableEditor()
    {
    		// Guards against re-entry while the commit dialog opened from this method is showing.
    		// It is set back to true when the method ends.
    		if (!m_bFinishing) return;
    	m_bFinishing=false;
        if (m_CurrentFundDelta == null)
        { 
        	// With no pending delta, one is created for the selected cell, taking its type from
        	// the column.
        	populateToolbar(m_Table.getSelectedRow(), m_Table.getSelectedColumn());
        }   
        if (m_CurrentFundDelta != null && m_Table.getSelectedRow() >= 0 && m_Table.getSelectedColumn() >= 0)
        {
            iiifldcelleditor editor = (iiifldcelleditor)m_Table.getDefaultEditor(money.class);

            String str = (String)editor.getCellEditorValue();
            money m = new money(str);
            
            // m_vData still holds the value from before the edit, because setValueAtActualCell
            // does not store the typed value.
            Vector v = (Vector)(m_TableModel.m_vData.get(m_Table.getSelectedRow()));
            money val =  (money) v.get(m_Table.getSelectedColumn());
            m = m.subtract(val);

            if (m.valueOf() != 0L)
            {
                m_CurrentFundDelta.setAmount(m);
                if ((m_CurrentFundDelta.getDeltaType() == 1 && m_SubFundCombo!=null) || m_bAddNoteFromTable)
                {
                    promptToCommitDelta();
                }
                else if (m_CurrentFundDelta.getDeltaType() == 2 || m_bAddNoteFromTable)
                {
                    promptToCommitDelta();
                }
                else
                {
                    m_TableModel.appendFundDelta(m_Table.getSelectedRow(), m_CurrentFundDelta);
                    addLineToPayWork();
                    updateState();
                }
            }
            else
            {
                m_CurrentFundDelta = null;
            }
        }
        m_bFinishing=true;
    }
    
    public void editingCanceled(ChangeEvent e)
    {
    }

    /**
     * Flushes any cell edit first. When new deltas exist the user is asked. A dialog result of -1
     * closes the model without saving, 0 saves through updatePayFile and returns its result, and 2
     * returns false so the panel stays. Any other result goes straight to teardown. Teardown
     * clears the pending delta, removes the actions and optionally fires "QUIT".
     */
    public boolean doQuit(boolean bFireAction)
    {
    	stopCellEditing();
    	
        if (m_TableModel.hasNewFundDeltas())
        {
                milstring mStrings = milstring.getInstance();
                milmsgbox      msgbox = new milmsgbox(mStrings.getString("REMINDER"), milmsgbox.YESORNO_DIALOG);
                msgbox.addMessage(mStrings.getString("Do you want to save new fund adjustments?"));

                msgbox.addOptButton( "&Cancel" );

                int val = ((Integer)msgbox.showDialog(this)).intValue();
                switch (val)
                {
                    case -1:
                        m_TableModel.closeAdjust(false);
                        break;
                    case 0:
                        return updatePayFile(bFireAction);
                    case 2:
                        return false;
                    default:
                        break;
                }
        }
        else
        {
            m_TableModel.closeAdjust(false);
        }
        m_CurrentFundDelta = null;
        removeActions();
        if (bFireAction)
            fireActionEvent("QUIT");
        return true;
    }


    public boolean updatePayFile(boolean bFireAction)
    {
    	stopCellEditing();
    	
        // add a pending adjustment whose note is still being edited
        if (m_NotesEditor.hasFocus())
        {
	        if (m_CurrentFundDelta != null && m_CurrentFundDelta.getAmount() != null)
	        {
	            m_CurrentFundDelta.setNote(m_NotesEditor.getText());
	            addLineToPayWork();
	        } 
        }
        
        Map htab = new HashMap();
        // closeAdjust(true) is used only when new deltas exist. The map it returns is checked by
        // isHistFilesAreNotUpdated, and a true result aborts with false while leaving the actions
        // in place.
        if (m_TableModel.hasNewFundDeltas())
        {
            htab = m_TableModel.closeAdjust(true);
        }
        else
        {
            htab =m_TableModel.closeAdjust(false);
        }
        
        if (computil.isHistFilesAreNotUpdated(htab, this)) return false;
        
        // With auto-post, doPost runs instead of the quit path; it repeats the flush and close
        // steps before posting.
        if (milpaypost.doAutoPost())
            doPost();
        else
        {
            removeActions();
            if (bFireAction)
                fireActionEvent("QUIT");
        }
        return true;
    }

    /**
     * Flushes and closes exactly as updatePayFile does, then starts a milpaypost run with this
     * panel as listener. Completion arrives in milpayAction.
     */
    public void doPost()
    {
    	stopCellEditing();
    	
        // add a pending adjustment whose note is still being edited
         if (m_NotesEditor.hasFocus())
         {
	        // As in updatePayFile, the note editor's text is copied onto the delta before
	        // sending it.
	        if (m_CurrentFundDelta != null && m_CurrentFundDelta.getAmount() != null)
	        {
	            m_CurrentFundDelta.setNote(m_NotesEditor.getText());
	            addLineToPayWork();
	        } 
        }
        
        Map htab = new HashMap();
        if (m_TableModel.hasNewFundDeltas())
        {
            htab = m_TableModel.closeAdjust(true);
        }
        else
        {
            htab = m_TableModel.closeAdjust(false);
        }
        
        if (computil.isHistFilesAreNotUpdated(htab, this)) return;
       
        milpaypost postPanel = new milpaypost();
        postPanel.addMilPayListener(this);
        postPanel.doPosting(".0adjust", this);

    }

    /**
     * Given a string holding an addition and subtraction expression of money values,
     * return the last term with its sign, i.e. the newly entered delta.
     */
    private money evalDelta(String str)
    {
    		    		
        // With returnDelims true, the operators come back as their own tokens.
        StringTokenizer tok = new StringTokenizer(str, "+-", true);

        String val = "+";
        String op = "+";
        
        if (tok.hasMoreElements())
            val = tok.nextToken().trim();
        else
            val = "0";
       
    	String separator = "" + moneyfmt.getLocalFormat().getSeparator();

    	// Each pass moves the previous token into op, so op ends as the operator before the last
    	// term. Example: "100.00 + 25.00 - 5.00" leaves op "-" and val "5.00", which gives
    	// "-5.00". Earlier terms are display only and are discarded.
    	while (tok.hasMoreElements())
    	{
    	   op = val;
    	   // replaceAll takes a regular expression, so a "." group separator must be escaped.
    	   // Otherwise it would match every character. Example with separator ",": "1,250.5"
    	   // becomes "1250.5".
    	   if (separator.equals("."))
    		    val = tok.nextToken().trim().replaceAll("\\" + separator, "");
    	   else
    		    val = tok.nextToken().trim().replaceAll(separator, "");
    	}
    	
    	if (op.charAt(0) == '-')
    	    val = op + val;

    	
    	// An empty last term, as when nothing was typed after a trailing "+", becomes "0". The
    	// zero result is then ignored by calcNewDeltaFromToolbar.
    	if (val.length() == 0)
    	    val = "0";
    	
    	long lVal = 0L;
    	// Example with precision 2 and decimal ".": "12" becomes "12.", then "12.00". "3.456" is
    	// cut (not rounded) to "3.45". MoneyFormatter.parse then reads the fixed-precision string.
    	if (val.indexOf(moneyfmt.getLocalFormat().getDecimal()) < 0 && moneyfmt.getLocalFormat().getPrecision() > 0)
    	{
    	    val = val + moneyfmt.getLocalFormat().getDecimal();
    	}
    	int nDecIndex = val.indexOf(moneyfmt.getLocalFormat().getDecimal());
    	int decLen = val.length() - nDecIndex - 1;
    	
    	//Pad or truncate the decimal part to the local precision
    	if (decLen < moneyfmt.getLocalFormat().getPrecision())
    	{
    	    
    	    char[] zeros = new char[moneyfmt.getLocalFormat().getPrecision() - decLen];
    	    Arrays.fill(zeros, '0');
    	    val = val + new String(zeros);
    	}
    	else if (decLen > moneyfmt.getLocalFormat().getPrecision())
    	{
    	    int len = val.length() - decLen + moneyfmt.getLocalFormat().getPrecision();
    	    val = val.substring(0, len);
    	}
    	
    	lVal = MoneyFormatter.parse(val);
        return new money(lVal);
    }


    /**
     * Runs only when the delta has a fund and the editor text is longer than its protected prefix.
     * The amount is appended to the fund's table row but is not sent to pay work here; the notes
     * focusLost or a commit prompt sends it later.
     */
    private void calcNewDeltaFromToolbar()
    {
    	if (m_CurrentFundDelta != null &&
            m_CurrentFundDelta.getFundCode() != null &&
            m_ToolBarEditor.getText().length() > m_ToolBarEditor.m_nOrigLength)
    	{

	    	    money amt = evalDelta(m_ToolBarEditor.getText());
	    	    if (amt != null && amt.valueOf() != 0L)
	    	    {
			    	    m_CurrentFundDelta.setAmount(amt);
			    	    // The subfund number is the combo index plus one, and it is set only while
			    	    // the combo is enabled, that is, for Expend.
			    	    if (m_SubFundCombo!=null && m_SubFundCombo.isEnabled())
			    	    		m_CurrentFundDelta.setSubFund(m_SubFundCombo.getSelectedIndex()+1);
			    	    int row=findRowFromFundCode(m_CurrentFundDelta.getFundCode());
			    	    if (row >= 0)
			    	    {
			    	      m_TableModel.appendFundDelta(row, m_CurrentFundDelta);
			    	      updateState();
			    	    }
	    	    }
    	}
    }

  
    /**
     * Searches rows 0 to rowCount-2, starting at the top visible row and wrapping. Example: with
     * 10 rows and row 6 at the top, the order is 6,7,8,0,1,...,5. Returns -1 when the code is not
     * found.
     */
    private int findRowFromFundCode(String fundCode)
    {
        int selectedRow = -1;
        int row = m_Table.rowAtPoint(new Point(0,0));
        if (row < 0) row = 0;
        for (int i = row ; i < row + m_TableModel.getRowCount() - 1; i++)
        {
            int ind = (i % (m_TableModel.getRowCount() - 1));
            String code = m_TableModel.getFundCodeFromCell(ind, 0);
            if (code.equals(fundCode))
            {
                selectedRow = ind;
                break;
            }
        }
        return selectedRow;
    }

    /**
     * Item order defines the delta type numbers 0, 1 and 2 used throughout the panel.
     */
    private JComboBox createComboBox()
    {
        JComboBox cb = new SierraJComboBox();
        cb.addItem(milstring.getInstance().getString("Appropriate"));
        cb.addItem(milstring.getInstance().getString("Expend"));
        cb.addItem(milstring.getInstance().getString("Encumber"));

        return cb;
    }


    /**
     * With the form on, single selection keeps the toolbar tied to one cell. With it off, multiple
     * interval selection lets Paste cover many rows.
     */
    private void enableToolBar(boolean b)
    {
        m_ComboBox.setEnabled(b);
        m_FundCodeField.setEnabled(b);
        m_ToolBarEditor.setEnabled(b);
        if (m_SubFundCombo != null) m_SubFundCombo.setEnabled(b && m_ComboBox.getSelectedIndex()==1);
        m_NotesEditor.setEnabled(b);

        if (b)
            m_Table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION );
        else
            m_Table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }

    @Override
    public void enterTab() {

    }
    @Override
    public void exitTab() {

    }

    /**
     * Selects column 0 of the fund's row. It does nothing when that row is already selected, so no
     * redundant selection event reaches valueChanged. The last model row is not searched.
     */
    private void scrollToSelectedFund(String fundCode)
    {
        for (int i = 0; i < m_TableModel.getRowCount() - 1; i++)
        {
            String code = m_TableModel.getFundCodeFromCell(i,0);
            if (code.equals(fundCode))
            {
                if (m_Table.getSelectedRow() != i)
                {
                	 m_Table.scrollRectToVisible(m_Table.getCellRect(i, 0, true));
                     m_Table.changeSelection(i, 0, false, false);
                }
                break;
            }
        }
    }

    /**
     * Unlike the one-argument form, this always reselects, moving the selection to the given
     * column even on the current row.
     */
    private void scrollToSelectedFund(String fundCode, int col)
    {
        for (int i = 0; i < m_TableModel.getRowCount() - 1; i++)
        {
            String code = m_TableModel.getFundCodeFromCell(i,0);
            if (code.equals(fundCode))
            {
                	 m_Table.scrollRectToVisible(m_Table.getCellRect(i, 0, true));
                     m_Table.changeSelection(i, col, false, false);
                break;
            }
        }
    }
    /**
     * Keeps the pending delta if it already matches this fund and column type. Otherwise
     * startNewFundDelta replaces it, which may prompt to commit an unsent amount. Columns outside
     * 1 to 3 leave the new delta untyped.
     */
    private void populateToolbar(int row, int column)
    {
        String fundcode = m_TableModel.getFundCodeFromCell(row, 0);
        Integer index = (Integer)m_FundCode2Addr.get(fundcode);

        if (index == null)
            return; // bad fund code, can't populate toolbar

        if (m_CurrentFundDelta != null &&
                 fundcode.equals(m_CurrentFundDelta.getFundCode()) &&
                 m_CurrentFundDelta.getDeltaType() == column - 1)
             return;

        FundDelta fd = startNewFundDelta();
        int addr=ndxrec.getInstance(RecordType.FUND).getNdxAddr(fundcode);
        fd.setFund(fundcode, addr);
        if (column >= 1 && column <= 3)
            fd.setDeltaType(column - 1);

        // The form is rewritten only if the fund field or editor is empty, or if the fund or type
        // shown differs from the new delta.
        if (m_FundCodeField.getText() == null ||
            m_FundCodeField.getText().length() == 0 ||
            m_ToolBarEditor.getText().length() == 0 ||
            !fundcode.equals(m_FundCodeField.getText()) ||
            fd.getDeltaType() != m_ComboBox.getSelectedIndex())

            populateToolbar(fd);
    }


    /**
     * Focus goes to the first missing piece: the fund field if there is no code, the combo if
     * there is no type, otherwise the editor. It moves only if that component is enabled.
     */
    private void populateToolbar(FundDelta fundDelta)
    {
    	
        Component nextFocusComponet = null;

        if (fundDelta.getFundCode() != null)
        {
            m_FundCodeField.setText(fundDelta.getFundCode());
        }
        else
        {
            nextFocusComponet = m_FundCodeField;
        }

        if (fundDelta.getDeltaType() >= 0)
        {
            m_ComboBox.setSelectedIndex(fundDelta.getDeltaType());
        }
        else
        {
            if (nextFocusComponet == null)
                nextFocusComponet = m_ComboBox;
        }

        setToolBarEditorData(fundDelta);

        if (nextFocusComponet == null)
            nextFocusComponet = m_ToolBarEditor;

        if (nextFocusComponet.isEnabled())
        {
            nextFocusComponet.requestFocus();
        }
    }

    /**
     * Builds the editor text from the fund model's current total for the delta's type, then each
     * same-type delta, then " + " when the editor is enabled. Example: appropriation 500.00 and
     * one +20.00 delta give "500.00 + 20.00 + ". myfilterfield.setText then protects everything up
     * to the trailing "+".
     */
    private void setToolBarEditorData(FundDelta fundDelta)
    {
        StringBuffer sbf = new StringBuffer();
        int col = 0;

        Integer index = (Integer)m_FundCode2Addr.get(fundDelta.getFundCode());

        if (index == null)
            return; // bad fund code, can't populate toolbar

        Vector deltas = m_TableModel.getFundDeltas(fundDelta.getFundCode());
        switch(fundDelta.getDeltaType())
        {
            case 0:
                col = m_FundModel.findColumn("appro");
                break;
            case 1:
                col = m_FundModel.findColumn("expend");
                break;
            case 2:
                col = m_FundModel.findColumn("lien");
                break;
        }

        // The fund model holds amounts as strings, which money parses here.
        money value = new money((String)m_FundModel.getValueAt(index.intValue(), col));

        value.setOutputSymbol(false);

        sbf.append(value.toString());

        for (int i = 0; deltas != null && i < deltas.size(); i++)
        {
            FundDelta fd = (FundDelta)deltas.get(i);

            if (fd.getDeltaType() == fundDelta.getDeltaType())
            {
                sbf.append(' ');

                // Positive amounts get an explicit "+ ". Others are appended as their toString
                // renders them.
                if (fd.getAmount().valueOf() > 0L)
                    sbf.append("+ ");

                fd.getAmount().setOutputSymbol(false);
                sbf.append(fd.getAmount().toString());
            }
        }

        if (m_ToolBarEditor.isEnabled())
            sbf.append(" + ");

        m_ToolBarEditor.setText(sbf.toString());
    }




    /**
     * A pending delta that already has an amount is offered for commit before it is replaced. The
     * editor and note fields are cleared for the new delta.
     */
    private FundDelta startNewFundDelta()
    {
        if (m_CurrentFundDelta != null &&
            m_CurrentFundDelta.getAmount() != null )
        {
            promptToCommitDelta();

            System.out.println("!!!! FundAdjustPanel: Current Fund Delata not null");

        }

        m_CurrentFundDelta = new FundDelta();
        m_ToolBarEditor.setText("");
        m_NotesEditor.setText("");
        return m_CurrentFundDelta;
    }

    /**
     * OK is button 0. Outside note mode any other choice discards the delta. In note mode the
     * delta is kept even on Cancel, but without the edited note.
     */
    private void promptToCommitDelta()
    {
        JPanel p = new JPanel(new GridLayout(4, 2));

        p.add(new JLabel("Fund Code"));
        iiitextfield tf = new iiitextfield();
        tf.setText(m_CurrentFundDelta.getFundCode());
        tf.setEditable(false);
        p.add(tf);
        
        JComboBox subfcombo=null;
        // The dialog gets its own new subfund combo, shown only for Expend when subfunds are
        // configured.
        if (m_SubFundCombo!=null && m_CurrentFundDelta.getDeltaType() == 1)
        {
        		subfcombo=createSubFundCombo();
            p.add(new JLabel(milstring.getInstance().getString("Subfund")));
            p.add(subfcombo);
        }

        switch (m_CurrentFundDelta.getDeltaType())
        {
            case 0:
                p.add(new JLabel(milstring.getInstance().getString("Appropriate")));
                break;
            case 1:
                p.add(new JLabel(milstring.getInstance().getString("Expense")));
                break;
            case 2:
                p.add(new JLabel(milstring.getInstance().getString("Encumber")));
                break;
        }

        amountfield af = new amountfield();
        af.setText(m_CurrentFundDelta.getAmount().toString());
        af.setEditable(false);
        p.add(af);

        p.add(new JLabel("Note"));
        tf = new iiitextfield();
        tf.setMaxLength(35);
        if (m_CurrentFundDelta.getNote() != null)
            tf.setText(m_CurrentFundDelta.getNote());

        p.add(tf);

        milstring mStrings = milstring.getInstance();
        String remind = mStrings.getString("REMINDER");
        if (m_bAddNoteFromTable)
            remind = mStrings.getString("Add note for adjustment");
        milmsgbox      msgbox = new milmsgbox(remind, milmsgbox.PLAIN_DIALOG);
        if (!m_bAddNoteFromTable){
            msgbox.addMessage(mStrings.getString("Do you wish to commit this adjustment?"));
            if (subfcombo!=null) msgbox.setInitFocusElement(subfcombo);
        }
        else msgbox.setInitFocusElement(tf);
        msgbox.addObjElement(p);

        msgbox.setDefaultButton(msgbox.addOptButton("&OK"));

        msgbox.addOptButton("&Cancel");

        int val = ((Integer) msgbox.showDialog(this)).intValue();
        if (val != 0 && !m_bAddNoteFromTable)
        {
            m_CurrentFundDelta = null; // adjustment discarded
        }
        else
        {
            if (subfcombo!=null) m_CurrentFundDelta.setSubFund(subfcombo.getSelectedIndex()+1);
            if (val == 0)
                m_CurrentFundDelta.setNote(tf.getText());

            int row=findRowFromFundCode(m_CurrentFundDelta.getFundCode());
            Vector v = m_TableModel.getFundDeltas(m_CurrentFundDelta.getFundCode());
            // The delta may already be in the fund's list, for example after
            // calcNewDeltaFromToolbar. It is appended only if absent, so it is not counted twice.
            if (v == null || v.contains(m_CurrentFundDelta) == false)
            {
                m_TableModel.appendFundDelta(row, m_CurrentFundDelta);
                updateState();
            }
            addLineToPayWork();
        }
        m_bAddNoteFromTable = false;
    }


    /**
     * The delta is cleared only when the model reports status "ok". On any other status it stays
     * pending, and startNewFundDelta will prompt for it again.
     */
    private void addLineToPayWork()
    {
        Map h = m_TableModel.sendToPayWork(m_CurrentFundDelta);
        String status = (String)h.get("status");

        if (status != null && status.equals("ok"))
        {
            m_CurrentFundDelta = null;
        }
    }

    /**
     * Example: "AB" becomes "AB   ". Codes of 5 or more characters are returned unchanged.
     */
    private String padFundCode(String code)
    {
        // pad the entry with spaces to the fund code width (5)
        StringBuffer sbf = new StringBuffer(code);
        while (sbf.length() < 5) {sbf.append(' '); }

        return sbf.toString();
    }

    /**
     * Selected cells use the table's selection colours. Unselected cells that cannot take a delta
     * are light gray. Any cell with a delta shows blue text, whether selected or not.
     */
    class mytablecellrenderer extends hiertablecellrenderer
    {
        private JLabel field;

        public mytablecellrenderer()
        {
            super();
            field = new JLabel();
            field.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
        }

        /**
         * Under the web skin, money values share one right-aligned label. Other values use the
         * table's default renderer for their class.
         */
        private Component getBaseComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column)
        {

            // For Web, money values are shown in a simple label.
            if (value instanceof money) {
                field.setHorizontalAlignment(SwingConstants.RIGHT);
                field.setFocusable(true);
                field.setOpaque(true);
                field.setText(value.toString());
                return field;
            } else {
                return table.getDefaultRenderer(value.getClass()).getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            }
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            Component c ;
            if (AppContext.isWebSkin())
            		c = getBaseComponent(table, value, isSelected, hasFocus, row, column);
            else
            		c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            if (isSelected)
            {
                c.setForeground(table.getSelectionForeground());
                c.setBackground(table.getSelectionBackground());
            }
            else
            {
                c.setForeground(table.getForeground());

                if (m_TableModel.cellCanHaveFundDelta(row, column))
                {
                    c.setBackground(table.getBackground());
                }
                else
                {
                    c.setBackground(Color.lightGray);
                }
            }

            if (m_TableModel.hasDelta(row, column))
            {
                c.setForeground(Color.blue);
            }
            return c;
        }
    }

    /**
     * @param sAction the action command sent to the registered listeners
     */
    protected void fireActionEvent(String sAction)
    {
        // EventListenerList stores alternating class and listener entries, so the loop steps by 2
        // from the end and notifies the most recently added listener first. Commands sent are
        // "QUIT" and "DONE POSTING".
        ActionEvent        actionEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, sAction);
        Object[]     listeners = listenerList.getListenerList();

        for (int i = listeners.length-2; i>=0; i-=2)
        {
            if (listeners[i]==ActionListener.class)
            {
                ((ActionListener)listeners[i+1]).actionPerformed(actionEvent);
            }
        }
    }

    /**
     * @param l an <code>ActionListener</code>
     * Pass in any action listeners that should be notified of events
     */
    public void addActionListener(ActionListener l)
    {
        listenerList.add(ActionListener.class, l);
    }

    /**
     * @param l an <code>ActionListener</code> to remove
     * Remove an action listener
     */
    public void removeActionListener(ActionListener l)
    {
        listenerList.remove(ActionListener.class, l);
    }

    /**
     * Shows the same dialog as promptToCommitDelta but works on the given delta and does not touch
     * m_CurrentFundDelta. Returns false only when the user declines outside note mode. Paste uses
     * it for Expend and Encumber.
     */
    private boolean getFundDeltaDetails(FundDelta fundDelta)
    {
        boolean status=true;
        {
    	        JPanel p = new JPanel(new GridLayout(4, 2));

            p.add(new JLabel("Fund Code"));
            iiitextfield tf = new iiitextfield();
            tf.setText(fundDelta.getFundCode());
            tf.setEditable(false);
            p.add(tf);

            JComboBox subfcombo=null;
            if (m_SubFundCombo!=null && fundDelta.getDeltaType() == 1)
            {
                subfcombo=createSubFundCombo();
                p.add(new JLabel(milstring.getInstance().getString("Subfund")));
                p.add(subfcombo);
            }

            switch (fundDelta.getDeltaType())
            {
                case 0:
                    p.add(new JLabel(milstring.getInstance().getString("Appropriate")));
                    break;
                case 1:
                    p.add(new JLabel(milstring.getInstance().getString("Expense")));
                    break;
                case 2:
                    p.add(new JLabel(milstring.getInstance().getString("Encumber")));
                    break;
            }

            amountfield af = new amountfield();
            af.setText(fundDelta.getAmount().toString());
            af.setEditable(false);
            p.add(af);

            p.add(new JLabel("Note"));
            tf = new iiitextfield();
            tf.setMaxLength(35);
            if (fundDelta.getNote() != null) tf.setText(fundDelta.getNote());

            p.add(tf);

            milstring mStrings = milstring.getInstance();
            String remind = mStrings.getString("REMINDER");
            if (m_bAddNoteFromTable)
                remind = mStrings.getString("Add note for adjustment");
            milmsgbox      msgbox = new milmsgbox(remind, milmsgbox.PLAIN_DIALOG);
            if (!m_bAddNoteFromTable){
                msgbox.addMessage(mStrings.getString("Do you wish to commit this adjustment?"));
                if (subfcombo!=null) msgbox.setInitFocusElement(subfcombo);
            }
            else
                msgbox.setInitFocusElement(tf);
            msgbox.addObjElement(p);

            msgbox.setDefaultButton(msgbox.addOptButton("&OK"));
            msgbox.addOptButton("&Cancel");

            int val = ((Integer) msgbox.showDialog(this)).intValue();
            if (val != 0 && !m_bAddNoteFromTable)
            {
                status=false;
            }
            else
            {
                if (subfcombo!=null) fundDelta.setSubFund(subfcombo.getSelectedIndex()+1);
                if (val == 0)
                    fundDelta.setNote(tf.getText());
            }
        }
        m_bAddNoteFromTable = false;
        return status;
    }

    /**
     * Copies the amount in the first selected row's selected column, only for columns 1 to 3, into
     * a new money buffer.
     */
    private class CopyAction extends AbstractAction
    {
        private CopyAction()
        {
            super(milstring.getInstance().getString("&Copy"));
        }

        public void actionPerformed(ActionEvent e)
        {
            int row = m_Table.getSelectedRow();
            int col = m_Table.getSelectedColumn();

            if (col != 1 &&
                col != 3 &&
                col != 2)
            {
                return;
            }

            // ok, we're in a valid column
            m_CopyPasteBuffer = new money((money)m_TableModel.getValueAt(row, col));
        }
    }

    /**
     * The column sets one delta type for every selected row whose cell in that column is selected.
     * Each amount starts from a copy of the buffer, with subtract applied to the cell's current
     * value, and zero amounts are skipped. Type 0 is appended directly; types 1 and 2 go through
     * getFundDeltaDetails, and a declined dialog skips that row. All accepted deltas are sent in
     * one sendToPayWork call.
     */
    private class PasteAction extends AbstractAction
    {
        private PasteAction()
        {
            super(milstring.getInstance().getString("&Paste"));
        }

        public void actionPerformed(ActionEvent e)
        {
            int col = m_Table.getSelectedColumn();

            int rows[] = m_Table.getSelectedRows();
            Vector<FundDelta> fds=new Vector<FundDelta>();

            int deltaType = 0;

            switch (col)
            {
                case  1:
                    deltaType = 0;
                    break;
                case  2:
                    deltaType = 1;
                    break;
                case  3:
                    deltaType = 2;
                    break;
                default:
                    return;
            }

        	   for (int i = 0; i < rows.length; i++)
            	   {        
        		    if (m_Table.isCellSelected(rows[i], col))
                   {
        			   FundDelta aFundDelta=new FundDelta();
        			   aFundDelta.setDeltaType(deltaType);
	           		   String fundcode = m_TableModel.getFundCodeFromCell(rows[i], 0);
	           		   int index=ndxrec.getInstance(RecordType.FUND).getNdxAddr(fundcode);
	           		   aFundDelta.setFund(fundcode,index);
	           		   money amt = new money(m_CopyPasteBuffer);
	           		   amt.subtract( (money)m_TableModel.getValueAt(rows[i], col));
	           		   aFundDelta.setAmount(amt);
	           		   if (amt.valueOf() != 0L)
                       {
	           			    // expend/encumber adjustments prompt for details first
	           			    if ((deltaType!=1 && deltaType!=2) || getFundDeltaDetails(aFundDelta)) {
	                          m_TableModel.appendFundDelta(rows[i], aFundDelta);
	           			      fds.add(aFundDelta);
	           			    }
	           			    else
	           			        aFundDelta=null;
               			  updateState();
                       }
                   }
            	   }
               m_TableModel.sendToPayWork(fds);
        }
    }

    /**
     * Protects the prefix set by setText. Insertion before m_nOrigLength is refused, and Delete or
     * Backspace with the caret at or before it is consumed.
     */
    private class myfilterfield extends filterfield
    {
        public myfilterfield(String sAcceptKeys, int nLength)
        {
            super(sAcceptKeys, nLength);
            setMaxLen(500);
        }
        int m_nOrigLength;

        /**
         * Example: "500.00 + 20.00 + " trims to 16 characters, and dropping the trailing "+" gives
         * m_nOrigLength 15. The user can type only after that position.
         */
        public void setText(String str)
        {
            super.setText(str);

            str = str.trim();
            m_nOrigLength = str.length();

            if (m_nOrigLength > 0 && (str.charAt(m_nOrigLength - 1) == '+' || str.charAt(m_nOrigLength - 1) == '-'))
            {
                m_nOrigLength--;
            }
        }

        public void replaceSelection(String content)
        {
            if (getCaretPosition() < m_nOrigLength)
                return;
            super.replaceSelection(content);
        }

        public void processKeyEvent(KeyEvent e)
        {
            if (getCaretPosition() <= m_nOrigLength && (e.getKeyChar() == KeyEvent.VK_DELETE || e.getKeyChar() == KeyEvent.VK_BACK_SPACE))
            {
                e.consume();
                return;
            }

            super.processKeyEvent(e);
        }
    }

    /**
     * Used outside the web skin as the cell editor field.
     */
    private class myamountfield extends amountfield
    {
    		protected boolean processKeyBinding(KeyStroke ks, final KeyEvent e,
                int condition, final boolean pressed)
        {

            // A focused-condition key binding can reach the field before it has focus, for example
            // when the table forwards a keystroke to start editing. The field then requests focus
            // and replays the event later on the event thread, so the keystroke is not lost.
            if (condition == WHEN_FOCUSED && ! hasFocus())
            {
                requestFocus();
                final KeyEvent ev = e;
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        processKeyEvent(ev);
                    }
                });
                return true;
            }

            return super.processKeyBinding(ks, e, condition, pressed);
        }
    }
}
