package com.taltalix;
import com.taltalix.cat.spinelabel.SpiffySpineLabelDataProvider;
import com.taltalix.cat.spinelabel.SpiffySpineLabelQueues;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.event.iiieventlistener;
import com.taltalix.paging.PaginatedTableModel;
import com.taltalix.paging.PagingPanel;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.util.ErrorHandler;
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Map;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;

class recsummarypanel extends tabpanel
        implements ActionListener,
        enableable,
        KeyListener,
        ListSelectionListener,
        milprintable,
        iiieventlistener,
        popuplistener,
        ErrorHandler,
        SpiffySpineLabelDataProvider {

    private JPanel m_ComboPanel;
    private CardPanel m_ButtonPanel;
    private CardPanel m_TablePanel;
    private PagingPanel pagingPanel;
    private HoldItemSummary m_HoldSummary;

    protected sumtablemodel m_DataModel;
    protected BasicTable    m_Table;
    protected JScrollPane m_Scrollpane;

    protected JButton m_SelectBtn;
    protected JButton m_UseBtn;
    protected JButton m_UseBibBtn;
    protected JButton m_CancelNewRecordBtn;
    protected JButton m_AddRelatedResourceBtn;
    protected JButton m_RemoveRelatedResourceBtn;
    protected JButton m_DeleteBtn;
    protected JButton m_CreateBtn;
    protected JButton m_MoveBtn;

    private SummaryChooser m_summaryChooser;

    protected String m_CurrentCard;
    // set once pack() has built the panel, so it is not built again
    protected boolean m_bPacked = false;

    private AddRelatedResourceAction addRelatedResourceAction;

    private iiiaction m_SaveAllActn;

    private boolean m_bViewOnly = false; // defaults to normal editable mode

    protected ILSModel m_ILSModel;
    
    // DCB systems get no Move button
    private boolean m_bIsDCB = ApplicationContext.Utils.systemIsDCB();

    // MAKE PANEL
    @Override
    public void pack() {

        // The panel is built only on the first call. Later calls do nothing until m_bPacked is
        // cleared.
        if (!m_bPacked) {
            removeAll();
            
            //----------------
            // CONTROL PANEL
            //----------------
            add(getControlPanel(), "North");

            //---------------------
            // PANEL TO HANDLE TABLE
            //---------------------	

            // add the table itself
            m_TablePanel.add("record_table", m_Scrollpane);

            // with a little label to show if there are no records
            JLabel label = computil.getJLabel("NO RECORDS OF THIS TYPE");
            label.setHorizontalAlignment (javax.swing.JLabel.CENTER);

            // to a CardPanel
            m_TablePanel.add("blank_panel", label);

            // the CardPanel goes in the middle of the layout
            add(m_TablePanel, "Center");
            
            // The paging bar exists only in the web skin. Its border is a 1-pixel line with a
            // 1-pixel gap above and to the right.
            if (AppContext.isWebSkin()) {
                add(pagingPanel, "South");
                pagingPanel.setBorder(
                    BorderFactory.createCompoundBorder(
                        BorderFactory.createEmptyBorder(1, 0, 0, 1),
                        BorderFactory.createLineBorder(SierraColor.TABBED_PANEL_BORDER, 1)));
                
            }

            // set flag so component knows not to pack again:
            m_bPacked = true;
        }
    }

    private JPanel getControlPanel () {
        JPanel controlPanel  = new JPanel(new GridBagLayout());
        // COMBO BOX
        milstring.getInstance();
        char mnemonic;

        // Create combo box label - when mnemonic is pressed, show dropdown list
        JLabel comboLabel = computil.getJLabelFor("Vie&w", m_summaryChooser, 2.0);
        mnemonic = (char) comboLabel.getDisplayedMnemonic();
        // If the label has no mnemonic, Alt+W is used. WHEN_IN_FOCUSED_WINDOW lets the shortcut
        // work from anywhere in the window.
        KeyStroke key = KeyStroke.getKeyStroke(mnemonic != KeyEvent.VK_UNDEFINED ? mnemonic : 'w', Event.ALT_MASK);
        comboLabel.registerKeyboardAction(
                new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The popup is only opened, never toggled closed, by the shortcut.
                if (m_summaryChooser != null && !m_summaryChooser.isPopupVisible()) {
                    m_summaryChooser.requestFocus();
                    m_summaryChooser.setPopupVisible(true);
                }
            }
        },
                key,
                JComponent.WHEN_IN_FOCUSED_WINDOW);

        m_ComboPanel = new JPanel();
        m_ComboPanel.add(comboLabel);
        m_ComboPanel.add(m_summaryChooser);
        controlPanel.add(m_ComboPanel, new iiigbc(0,
                0, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL));

        // BUTTON PANEL

        // Panel that contains buttons - gets swapped depending on which type of record summary is currently
        // selected
        m_ButtonPanel = new CardPanel();

        //Button Panel for RecordSummary table
        m_ButtonPanel.add(getButtonPanel(), "record_buttons");

        controlPanel.add(m_ButtonPanel, new iiigbc(1,
                0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL));

        controlPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        return controlPanel;
    }

    protected Component getButtonPanel() {
        JPanel buttonPanel = new JPanel(new iiiflowlayout(FlowLayout.TRAILING));

        buttonPanel.add(m_CreateBtn);
        buttonPanel.add(m_DeleteBtn);
        m_DeleteBtn.setVisible(!m_ILSModel.isAllowSelectRectype());
        buttonPanel.add(m_UseBtn);
        m_UseBtn.setVisible(m_ILSModel.isAllowSelectLink());
        buttonPanel.add(m_CancelNewRecordBtn);
        // Cancel New Record shows only when bib or ERM records can be selected, this is not course
        // reserves, and the Use Bib button has the text "&Use Bib".
        boolean bSetVisible = (m_ILSModel.isAllowSelectRectype(RecordType.BIB) || m_ILSModel.isAllowSelectRectype(RecordType.ERM)) && !m_ILSModel.isCourseReserves() && getUseBibBtnText().equals("&Use Bib");
        m_CancelNewRecordBtn.setVisible(bSetVisible);
        buttonPanel.add(m_UseBibBtn);
        m_UseBibBtn.setVisible(m_ILSModel.isAllowSelectRectype(RecordType.BIB) || m_ILSModel.isAllowSelectRectype(RecordType.ERM));
        // On DCB systems the Move button is never added, so every later visibility change to it is
        // guarded the same way.
        if (!m_bIsDCB) {
            buttonPanel.add(m_MoveBtn);
            m_MoveBtn.setVisible(!m_ILSModel.isAllowSelectRectype());
        }
        buttonPanel.add(m_SelectBtn);

        if (isHasErmOn()) {
            buttonPanel.add(m_AddRelatedResourceBtn);
            buttonPanel.add(m_RemoveRelatedResourceBtn);
            m_AddRelatedResourceBtn.setVisible(getLinkType() != RecordType.CHECKIN);
            m_RemoveRelatedResourceBtn.setVisible(getLinkType() != RecordType.CHECKIN);
            // The add-related-resource action is created and attached only once, even though both
            // getButtonPanel and updateTitlePanel reach this code.
            if (addRelatedResourceAction == null) {
                addRelatedResourceAction =  new AddRelatedResourceAction(this);
                m_AddRelatedResourceBtn.addActionListener(addRelatedResourceAction);
            }
            m_RemoveRelatedResourceBtn.addActionListener(this);
        }

        return buttonPanel;
    }

    /**
     * update the title panel for the component
     */
    protected void updateTitlePanel() {

        // set text for the title panel
        m_sierraTitleButtons.clear();  // remove current set of buttons
        setContentTitle("Summary");

        m_sierraTitleButtons.add(new SierraTitleButtons(m_CreateBtn, false));
        m_sierraTitleButtons.add(new SierraTitleButtons(m_DeleteBtn, false));
        m_DeleteBtn.setVisible(!m_ILSModel.isAllowSelectRectype());

        m_sierraTitleButtons.add(new SierraTitleButtons(m_UseBtn, false));

        m_UseBtn.setVisible(m_ILSModel.isAllowSelectLink());
        m_sierraTitleButtons.add(new SierraTitleButtons(m_CancelNewRecordBtn, false));
        boolean bSetVisible = (m_ILSModel.isAllowSelectRectype(RecordType.BIB) || m_ILSModel.isAllowSelectRectype(RecordType.ERM)) && !m_ILSModel.isCourseReserves() && getUseBibBtnText().equals("&Use Bib");
        m_CancelNewRecordBtn.setVisible(bSetVisible);
        m_sierraTitleButtons.add(new SierraTitleButtons(m_UseBibBtn, false));
        m_UseBibBtn.setVisible(m_ILSModel.isAllowSelectRectype(RecordType.BIB) || m_ILSModel.isAllowSelectRectype(RecordType.ERM));
        if (!m_bIsDCB) {
            m_sierraTitleButtons.add(new SierraTitleButtons(m_MoveBtn, false));
            m_MoveBtn.setVisible(!m_ILSModel.isAllowSelectRectype());
        }
        m_sierraTitleButtons.add(new SierraTitleButtons(m_SelectBtn, false));

        if (isHasErmOn()) {
            m_sierraTitleButtons.add(new SierraTitleButtons(m_AddRelatedResourceBtn, false));
            m_sierraTitleButtons.add(new SierraTitleButtons(m_RemoveRelatedResourceBtn, false));
            m_AddRelatedResourceBtn.setVisible(getLinkType() != RecordType.CHECKIN);
            m_RemoveRelatedResourceBtn.setVisible(getLinkType() != RecordType.CHECKIN);
            if (addRelatedResourceAction == null) {
                addRelatedResourceAction = new AddRelatedResourceAction(this);
                m_AddRelatedResourceBtn.addActionListener(addRelatedResourceAction);
            }
            m_RemoveRelatedResourceBtn.addActionListener(this);
        }
    }
    
    // note the call on the superclass:
    @Override
    public boolean updateStatusBar(boolean bForce, boolean bClear) {
        statusbar statusBar = statusbar.getStatusBar(this);
        
        // if the superclass declines the update, just restore the default status bar
        if (! super.updateStatusBar(bForce, bClear)) {
            statusBar.ensureStatusBarIsDefault();
            return false;
        }

        RecordID linkRecID = null;
        if (getLinkedRecord() != null)  {
        	linkRecID = getLinkedRecord().getRecordID();
        }
        // Only need to set status state and mesage in certain cases
        if (linkRecID != null && RecordUtils.recordExists(linkRecID)) {
            milstring mStrings = milstring.getInstance();
            // Configure the status bar
            if (m_CurrentCard.equals("hold_table")) {
                // show hold status info if we're in the Hold card:
                String message = null;
                
                // Display hold status info only for item records, not for any other record type.
                if (linkRecID.getRecordType() == RecordType.ITEM) {
                    Map ht = milstdprotocol.getHoldStatus(linkRecID);
                    if (ht != null) {
                         message = (String) ht.get("holdstatus");
                        if (message != null) {
                            int index = -1;
                            while ((index = message.indexOf((char) 1)) > -1) {
                                message = message.substring(0, index) + "\n" + message.substring(index + 1);
                            }
                        }
                    }
                    statusBar.setStateTray(null);
                    // Out-of-scope items show "Outside of scope" in place of their hold status,
                    // which may be null.
                    statusBar.setMessageTray(linkRecID.getName() + "  "
                            + (linkRecID.isWithinScope() ? message : mStrings.getString("Outside of scope")));
                } else {
                    // For non-item records, just show the same info we would have in one of the other cards.
                    statusBar.setStateTray(null);
                    statusBar.setMessageTray(linkRecID.getName());
                }
                
            } else {
                statusBar.setStateTray(linkRecID.getName());
                if (linkRecID.isWithinScope()) {
                    statusBar.setMessageTray(" ");
                } else {
                    statusBar.setMessageTray(mStrings.getString("Outside of scope"));
                }
            } 

        } else {
            statusBar.ensureStatusBarIsDefault();
            statusBar.setStateTray(" ");
            statusBar.setMessageTray(null);
        }
        // For a bib parent with a positive record number, a red "Suppressed" label replaces
        // whatever message was set above.
        if (m_ILSModel.getParentRectype() == RecordType.BIB) {
	        	WorkRec.Parent tempRec = m_ILSModel.getParentRecord();
	        	if (tempRec != null && tempRec.getRecordNumber() > 0) {
		        	String sRecID = tempRec.getRecordID().toString();
		        	if (milstdprotocol.isDisplaySuppressed(sRecID)) {
		            	milstring mStrings = milstring.getInstance();
		        		JLabel suppressedMessage = new JLabel(mStrings.getString("Suppressed"));
		        		suppressedMessage.setForeground(Color.red);
		        		statusBar.setMessageTray(suppressedMessage);
		        	}
	        	}        	
        }
        // the results tray displays the result string
        String resultsString = getResultsString();
        // INFO FOR STATUS BAR
        if (isShowing() && !" ".equals(resultsString)) {
            statusBar.setBorder(
                    BorderFactory.createCompoundBorder(
                    BorderFactory.createLineBorder(SierraColor.TABBED_PANEL_BORDER, 1),
                    statusBar.getDefaultBorder()));
            
            // make sure statusbar zones are in the order we use below:
            int[] trayOrder = { 0, 2, 1 };
            statusBar.setTrayOrder(trayOrder);
            
            // horizontal position of this panel within its parent
            int tableXPosition = this.getParent().getX() + this.getLocation().x;
            
            // half the width of the table's checkbox column
            int checkboxWidth = ((JComponent)m_Table.getDefaultRenderer(Boolean.class)).getPreferredSize().width / 2;
            
            // get the usable width of the status bar inside its insets
            int statusBarWidth = statusBar.getWidth() - (statusBar.getInsets().left + statusBar.getInsets().right);
            
            // the state tray reaches to the middle of the table's checkbox column
            double stateTrayWeight = (double)(checkboxWidth + tableXPosition - statusBar.getInsets().left) / statusBarWidth;
            
            double resultTrayWeight = 0.25;
            
            // the leftover will go to the message tray
            double messageTrayWeight = 1 - resultTrayWeight - stateTrayWeight;
            
            // Weights are listed as state, message, result, which is the order that trayOrder sets
            // up.
            double[] newTrayWeights = { stateTrayWeight, messageTrayWeight, resultTrayWeight };
            statusBar.setTrayWeight(newTrayWeights);
            
        } else {
            statusBar.ensureStatusBarIsDefault();
        }
        // set result tray text
        statusBar.setResultsTray(resultsString);
        return true;
    }

    private void doCurrentLinkChanged(ILSEvent e) {
        System.out.println("recsummarypanel:doCurrentLinkChanged");
        RecordType rectype = m_ILSModel.getCurrentLinkType();
        
        if (!hasViewSummaryAuthorization(rectype)) {
        	return;
        }
       
        if (rectype != null) {
            // set the combo box now
            m_summaryChooser.removeActionListener(this);

            // A false result means the type was not among the current choices. The choices are
            // rebuilt and the selection retried only when the event came from an ILSModel that
            // allows a reload.
            if (!m_summaryChooser.setSelectedType(rectype)) {
                ILSModel model = null;

                if (e.getSource() != null && e.getSource() instanceof ILSModel) {
                    model = (ILSModel) e.getSource();
                }

                if ((model != null) && model.isAllowReloadRecSummaryTypesOnFailure()) {
                    // this resets the choices of the combobox
                    resetAvailableSummaryTypes();
                    m_summaryChooser.setSelectedType(rectype);
                }
            }
            // turn listener back on
            m_summaryChooser.addActionListener(this);
        }

        // make sure the appropriate card is showing
        RecordID linkID = null;
        if (getParentRecord() != null) {
            linkID = repackTable();
        }
        System.out.println("recsummarypanel: SHOWING " + m_CurrentCard);
        
        if (m_CurrentCard.equals("hold_table")) {
            m_TablePanel.showCard("record_table");
            m_ButtonPanel.add(getHoldSummary().getControlPanel(), "hold_buttons");
            m_ButtonPanel.showCard("hold_buttons");
            
        } else if (m_CurrentCard.equals("erm_links_table")) {
            m_TablePanel.showCard("record_table");
            m_ButtonPanel.add(getERMLinkSummary().getControlPanel(), "erm_links_buttons");
            m_ButtonPanel.showCard("erm_links_buttons");
        
        } else if (m_CurrentCard.equals("program_reg_table")) {
            m_TablePanel.showCard("record_table");
            m_ButtonPanel.add(getPRSummary().getControlPanel(), "program_reg_buttons");
            m_ButtonPanel.showCard("program_reg_buttons");
            
        } else {
            m_TablePanel.showCard(m_CurrentCard);            
            if (m_HoldSummary != null) {
                // The guard keeps getHoldSummary from being called when no hold summary exists
                // yet.
                m_ButtonPanel.remove(getHoldSummary().getControlPanel());
            }
            m_ButtonPanel.showCard("record_buttons");
            validateSummaryButtons();

        }
        

        if (m_CurrentCard.equals("record_table")) {
            setBounds(getBounds());
            // Highlight the linked record's row; highlightRow falls back to the first row
            // when the row isn't in the table.
            if (linkID != null) {
                // The row number is taken now, but the highlight runs later on the event thread.
                // If the table has changed by then, highlightRow falls back to the first row, or
                // to no selection when the table is empty.
                int nRow = m_DataModel.getRow(linkID);
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        highlightRow(nRow);
                    }
                });         
            } else {
                highlightRow();
            }
        } else if (m_CurrentCard.equals("hold_table")) {
            setLinkedRecordID(getHoldSummary().getSelectedRecord());
            // A null record is announced first, then the hold summary's selected record, so
            // listeners drop the previous link before they get the new one.
            fireRecordEvent(new recordevent(this, 3, (WorkRec) null));
            fireRecordEvent(new recordevent(this, 3, getLinkedRecord()));
        } else {
            selectRecordID();
        }
        
        // Update print and spine label related menu states.
        
        if (isShowing() && iiiactionmanager.hasManager(this)) {
            // Print and queue label actions are enabled only when every selected record is an
            // item.
            boolean bOnlyItemRecordsSelected = selectionHasOnlyRecsOfType(RecordType.ITEM);
            iiiactionmanager m = iiiactionmanager.getManager(this);
            m.setEnabled("PrintTable", getRowCount() > 0);
            m.setEnabled("PrintLabel", bOnlyItemRecordsSelected);
            m.enableMenu("Q&ueue Spine Labels to Print", bOnlyItemRecordsSelected);
            m.setEnabled("ViewSpiffySpineQueues", SpiffySpineLabelQueues.getInstance().hasLabels());
            m.setEnabled("QueueLabel", bOnlyItemRecordsSelected);
        }
    }

    public void repack() {
        // Visibility is refreshed only after pack() has added the buttons.
        if (m_bPacked) {
            m_DataModel.enableRowSelectable(m_ILSModel.isUseRowSelectable());
            m_DataModel.enableRowSelectSpecific(m_ILSModel.isSelectSpecific());
            m_UseBtn.setVisible(m_ILSModel.isAllowSelectRectype());
            m_UseBibBtn.setVisible(m_ILSModel.isAllowSelectRectype(RecordType.BIB) || m_ILSModel.isAllowSelectRectype(RecordType.ERM));
            boolean bSetVisible = (m_ILSModel.isAllowSelectRectype(RecordType.BIB) || m_ILSModel.isAllowSelectRectype(RecordType.ERM)) && !m_ILSModel.isCourseReserves() && getUseBibBtnText().equals("&Use Bib");
            m_CancelNewRecordBtn.setVisible(bSetVisible);
            if (!m_bIsDCB) {
                m_MoveBtn.setVisible(!m_ILSModel.isAllowSelectRectype());
            }
            m_DeleteBtn.setVisible(!m_ILSModel.isAllowSelectRectype());
            if (m_AddRelatedResourceBtn != null) {
                m_AddRelatedResourceBtn.setVisible(m_ILSModel.isAllowSelectRectype(RecordType.CHECKIN));
                m_RemoveRelatedResourceBtn.setVisible(m_ILSModel.isAllowSelectRectype(RecordType.CHECKIN));
            }
        }
    }
    /**
    * toggles visibility of buttons for edit/view-only
    */
   private void validateSummaryButtons() {
       // View-only mode hides every editing button and disables Save All, whatever the model
       // allows.
       if (m_bViewOnly) {
           m_CreateBtn.setVisible(false);
           m_UseBtn.setVisible(false);
           m_UseBibBtn.setVisible(false);
           m_CancelNewRecordBtn.setVisible(false);
           if (!m_bIsDCB) {
               m_MoveBtn.setVisible(false);
           }
           m_DeleteBtn.setVisible(false);
           m_SaveAllActn.setEnabled(false);
           
           if (m_AddRelatedResourceBtn != null) {
               m_AddRelatedResourceBtn.setVisible(false);
               m_RemoveRelatedResourceBtn.setVisible(false);
           }
       } else {
           m_CreateBtn.setVisible( m_ILSModel.isAllowCreateRectype(getLinkType()));
           m_UseBtn.setVisible(m_ILSModel.isAllowSelectLink());
           m_UseBibBtn.setVisible(m_ILSModel.isAllowSelectRectype(RecordType.BIB) || m_ILSModel.isAllowSelectRectype(RecordType.ERM));
           boolean bSetVisible = (m_ILSModel.isAllowSelectRectype(RecordType.BIB) || m_ILSModel.isAllowSelectRectype(RecordType.ERM)) && !m_ILSModel.isCourseReserves() && getUseBibBtnText().equals("&Use Bib"); 
           m_CancelNewRecordBtn.setVisible(bSetVisible);
           
           if (!m_bIsDCB) {
               m_MoveBtn.setVisible(!m_ILSModel.isAllowSelectRectype());
           }
           
           m_DeleteBtn.setVisible(!m_ILSModel.isAllowSelectRectype());
           if (m_AddRelatedResourceBtn != null) {
               m_AddRelatedResourceBtn.setVisible(getLinkType() == RecordType.CHECKIN);
               m_RemoveRelatedResourceBtn.setVisible(getLinkType() == RecordType.CHECKIN);
           }
       }
   }

   /**
    * The new mode takes effect right away on the buttons.
    */
   public void setViewOnly (boolean bViewOnly) {
       m_bViewOnly = bViewOnly;
       validateSummaryButtons();
   }

   /**
    * This counts the rows of the whole model, not just the page shown, and returns 0 before the
    * table exists.
    */
   public int getRowCount() {
       if (m_Table != null) {
           PaginatedTableModel model = (PaginatedTableModel) m_Table.getModel();
           return model.getActualRowCount();
       }
       return 0;
   }

   /**
    * Rows that are not selectable, or that have no record ID, are ignored without notice.
    */
   private void submitRow(int nRow) {
       if (!m_DataModel.isActualRowSelectable(nRow)) {
           // can't submit this row
           return;
       }
       RecordID id = getRecordID(nRow);
       if (id == null) {
           // can't submit this row
           return;
       }
       submitRecordID(id);
   }
   /**
    * Get the row that is closest to the top of the viewport,
    * even if it is only partially showing.  Calling code is
    * responsible for checking the bounds of the return value
    * to make sure it is valid.
    */	
   private int getTopRow() {
       Rectangle view = m_Scrollpane.getViewport().getViewRect();
       // rowAtPoint returns -1 when the point is below the last row, for example in an empty
       // table, and that case maps to row 0.
       int top = m_Table.rowAtPoint(new Point(view.x, view.y));
       if (top < 0) {
       	return 0;
       }
       // A top row that is only partly visible is skipped in favour of the next one. The result
       // can then be one past the last row.
       if (!view.contains(m_Table.getCellRect(top, 0, true))) {
       	return top + 1;
       }
       return top;
   }	
   /**
    * Get the row that is closest to the bottom of the viewport,
    * even if it is only partially showing.  Calling code is
    * responsible for checking the bounds of the return value
    * to make sure it is valid.
    */	
   private int getBottomRow() {
       Rectangle view = m_Scrollpane.getViewport().getViewRect();
       // A point below the last row gives -1, which maps to the last row index, or to -1 when the
       // table is empty.
       int bottom = m_Table.rowAtPoint(new Point(view.x, view.y + view.height));
       if (bottom < 0) {
       	return m_Table.getRowCount() - 1;
       }
       // A bottom row that is only partly visible is replaced by the row above it.
       if (!view.contains(m_Table.getCellRect(bottom, 0, true))) {
       	return bottom - 1;
       }
       return bottom;
   }
   /**
    * Get the number of rows viewable in the viewport, not including
    * the partially showing one that is just above or below the viewport.
    */	
   private int getVisibleRows() {
       // For example, top 3 and bottom 12 give 9. An empty table gives -1 - 0 = -1.
       return getBottomRow() - getTopRow();
   }
       
   /**
    * row is an index into the whole model. In the web skin its page is shown first, so that the
    * page-relative row below refers to the page on screen.
    */
   private void makeRowVisible(int row) {
       PaginatedTableModel model = (PaginatedTableModel) m_Table.getModel();
       if (AppContext.isWebSkin()) {
           pagingPanel.setPage(model.getPageNumberForActualRow(row));
       }
       int tableRow = model.getRelativeRow(row);
       // force a layout pass so the cell rectangles below are current
       m_Scrollpane.invalidate();
       m_Scrollpane.validate();
       JViewport viewport = m_Scrollpane.getViewport();
       Rectangle cell = m_Table.getCellRect(tableRow, 0, true);
       // is the cell visible?  We need to get the cell coordinates relative to 
       // the viewport to get a valid Rectangle on which to call contains
       Point cellPoint = viewport.toViewCoordinates(cell.getLocation());
       cell.x = cellPoint.x;
       cell.y = cellPoint.y;
       // The view is scrolled so that the row lands near the middle. For example, with 10 visible
       // rows and row 25, row 20 goes to the top. A negative top row scrolls to the origin.
       if (!viewport.getViewRect().contains(cell)) {
           // need to scroll it into view.  Try to get it to be in the middle of the current view
           int visRows = getVisibleRows();
           int topRow;
           // A negative count comes from an empty or not-yet-laid-out view. The row itself is then
           // used as the top.
           if (visRows < 0) {
           	topRow = tableRow;
           } else {
               topRow = tableRow - (visRows / 2);
           }
           if (topRow < 0) {
           	viewport.setViewPosition(new Point(0,0));
           } else {
				Rectangle topCell = m_Table.getCellRect(topRow, 0, true);
				Point topCellPoint = viewport.toViewCoordinates(topCell.getLocation());
				viewport.setViewPosition(topCellPoint);
           }	 
       }
   }
        

 /* Highlights a row in the table, falling back to the first row
  * when the given row is out of range.
  */
  private void highlightRow(int nRow) {
      PaginatedTableModel model = (PaginatedTableModel) m_Table.getModel();
      
      int nRows = model.getActualRowCount();
      // An index outside the table falls back to row 0. When there are no rows at all, the
      // selection is cleared and nothing else is done.
      if (nRow < 0 || nRow >= nRows) {
          if (nRows <= 0) {
              selectRecordID(null); // force no selected record
              return;
          }
          nRow = 0;
      }
       int[] nSelectedRows = m_Table.getSelectedRows();
       
       makeRowVisible(nRow);
       // The selection is changed only when this row is not already the single selected row. That
       // avoids a redundant selection change.
       if (nSelectedRows.length != 1 || nSelectedRows[0] != nRow) {
       	int tableRow = model.getRelativeRow(nRow);
       	m_Table.setRowSelectionInterval(tableRow, tableRow);
       }
       selectRecordID();
   }

  
}
