package com.taltalix;

import com.taltalix.actionmanager.IiiActionProcessor;
import java.awt.Frame;
import java.util.Vector;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JMenuItem;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.StateEdit;
import javax.swing.undo.UndoManager;

class boxpanel
	extends iiipanel
	implements popuplistener,
			java.awt.event.ActionListener,
			recordlistener,
			java.awt.event.WindowListener,
			java.awt.event.KeyListener,
			java.awt.event.MouseListener
{
	private ILSModel m_ILSModel;
	private cardmodel m_CardModel;
	private cardletmodel m_CardletModel;
	private boxtablemodel m_BoxTableModel;
	private boxtable m_BoxTable;

	public static milstring m_String = milstring.getInstance();

	private iiimenuitem m_CreateCardPopup;
	private iiimenu m_DispFmtPopup;
	private iiimenu m_FunctionPopup;
	private iiimenu m_BoxPopup;
	private iiimenu m_CardPopup;
	private iiimenu m_EnumOpPopup;
	private Vector m_IndexMenu = new Vector();
	private Vector m_SupplementMenu = new Vector();

	//Group of options for the disp fmt popup
	private ButtonGroup m_PopupDispFmtGroup;
	//Group of option for the function popup
	private ButtonGroup m_PopupFunctionGroup;

	//undo and redo system-----------------------------------------------------------
	private static UndoManager m_UndoManager = new UndoManager();
	private StateEdit m_CurrentEdit;	//current view-edit being collected
	private milsercardstate m_CardState;	//current card state being collected
	private iiimenuitem m_UndoPopup;
	private iiimenuitem m_RedoPopup;
    private iiimenuitem m_PrintLabel1;
	private iiimenuitem m_PrintRoutingSlip;
	private boolean m_bCanPrintLabels = false;
	private boolean m_bPrtRoutSlipOnDemand = false;
	private boolean m_bIsEditable = true; //whether the card may be edited

	/**
	 * Anchor cell for shift selections. It is reset to null after boxes are deleted.
	 */
	private java.awt.Point m_FixedPoint = new java.awt.Point(0,0);
	// fix point for shift selectiopns.

	//set once the actionmanager has been set up
	private boolean m_bActionsSetup = false;
	//whether the claim and bind functions are available
	private boolean m_bHasClaim = true;
	private boolean m_bHasBind = true;
	//menu positions of the claim and bind functions
	private int FUNCTION_CLAIM_MENU_POSITION;
	private int FUNCTION_BIND_MENU_POSITION;

	private void deleteBoxes()
	{
		Vector boxVec = new Vector();
	    Frame parent = getTopLevelFrame();
		boolean bDelItems = false;
		if (m_CardletModel == null)
			return ;
		if (m_CardletModel.getBoxCnt() <= 0)
			return ;
		if (m_BoxTable == null)
			return ;
		//notify the user that the items will be deleted
		if (!confirmDeleteBoxes())
			return ;
		// Dropping the pending edit keeps a half-collected view edit from being saved over this
		// deletion.
		m_CurrentEdit = null;	//cancel any pending editing
		// The StateEdit is built before anything is removed so that it snapshots the card as it
		// was; saveCurrentEdit(temp) is called only after the deletion.
		StateEdit temp = new StateEdit(m_CardState);
		Vector v = getSelectedBoxes();
		//copy and check
		for (int i=v.size()-1; i>=0; --i)
		{
			java.awt.Point p = (java.awt.Point)v.elementAt(i);
			boxmodel m = (boxmodel)m_BoxTableModel.getValueAt(p.x,p.y);
			if (m != null)
			{
				boxVec.addElement(m);
				if (m.getItemID(0) != null)	//if any slots have the first item then ...
					bDelItems = true;
			}
		}
		// Sequence of the first selected box; selection is restored near it after the deletion. It
		// stays 0 when nothing was selected.
		int nSelectBox = 0;
		if (v.size() > 0)
		{
			java.awt.Point p = (java.awt.Point)v.elementAt(0);
			boxmodel m = (boxmodel)m_BoxTableModel.getValueAt(p.x,p.y);
			nSelectBox = m.getSequence();
		}
		//check items
		deleteBoxItems(boxVec,parent,2);
		m_CardletModel.deleteBoxes(boxVec);

		//check for no-more-boxes
		if (m_CardletModel.getBoxCnt() == 0)
		{
			m_CardModel.deleteCardlet(m_CardletModel);
			m_CardletModel = null;
			// The undo manager is static and so shared by every boxpanel. Once the cardlet itself
			// is deleted, all queued edits are dropped from it.
			m_UndoManager.discardAllEdits();
		}
		saveCurrentEdit(temp);
		updateView();
		clearSelected();
		m_FixedPoint = null;
		if (nSelectBox > 0)
		{
			//keep the box to select within the remaining boxes
			if (nSelectBox >= m_CardletModel.getBoxCnt())
				nSelectBox = m_CardletModel.getBoxCnt() - 1;
		}
		if (nSelectBox > 0)
			selectBox(nSelectBox);
		java.awt.Point p = getFirstSelected();
		if (p != null)
			m_BoxTable.scrollRectToVisible(m_BoxTable.getCellRect(p.x,0,true));
		// A card-changed event is fired only when the last box removal also removed the cardlet.
		if (m_CardletModel == null)
			fireActionEvent("CARD_CHANGED_ACTION");
	}

	/**
	 * delete or check
	 */
	private int deleteBoxItems(Vector boxes, Frame parent, int nMode)
	{
		// No dialog is shown and 0 is returned when the record number is not positive, or when the
		// boxes hold no items.
		if (m_CardletModel.getRecord().getRecordNumber() <= 0)
			return 0;
		iiidialog diag = new iiidialog(parent);
		milserdelitempanel p = new milserdelitempanel(boxes,
			m_CardletModel.getRecord(), m_ILSModel);
		if (p.getItemsCnt() == 0)
			return 0;
		p.setMode(nMode);
		p.addActionListener(this);
		p.startPanel();
		diag.setIiipanel(p);
		diag.setTitle("Delete checked items");
		diag.setBounds(new java.awt.Rectangle(600,400));
		diag.setVisible(true);
		// The panel state is read after setVisible returns, and it becomes this method's result.
		return p.getState();
	}

	/**
	 * A method that selects all boxes.
	 */
	private void selectAllBoxes()
	{
		clearSelected();
		Vector v = new Vector();
		for (int i=0; i<m_CardletModel.getBoxCnt(); ++i)
		{
			// Boxes fill the table row by row. With 3 columns, box 7 lands at row 7/3 = 2, column
			// 7%3 = 1.
			v.addElement(new java.awt.Point(i / m_BoxTableModel.getColumnCount(),
				i % m_BoxTableModel.getColumnCount()));
		}
		m_BoxTable.setCellSelectionInterval(v);
		notifyParentOfSelection();
	}

	/**
	 * This is used by containing panels to make choices about what can be allowed.
	 */
	public void notifyParentOfSelection()
	{
		if (getParent() instanceof milsercardpanel)
		{
			// see if there is more than one item selected in the table.
			if (isMultipleSelected())
				((milsercardpanel)getParent()).setClaimAllButtonEnabled(true);
			else
				((milsercardpanel)getParent()).setClaimAllButtonEnabled(false);
		}
	}

	/**
	 * Select the cells from p1 to p2; when one point is null only the other one is selected.
	 */
	private void selectPoints(java.awt.Point p1, java.awt.Point p2)
	{
		if (p1 == null && p2 == null)
			return;
		Vector v = new Vector();
		if (p1 == null)
		{
			m_BoxTable.scrollRectToVisible(m_BoxTable.getCellRect(p2.x,p2.y,true));
			m_BoxTable.setCellSelectionInterval(p2.x,p2.y,p2.x,p2.y);
			m_FixedPoint = p2;
			setCurrentSelectBox(p2.x,p2.y);
		}
		else
		if (p2 == null)
		{
			m_BoxTable.scrollRectToVisible(m_BoxTable.getCellRect(p1.x,p1.y,true));
			m_BoxTable.setCellSelectionInterval(p1.x,p1.y,p1.x,p1.y);
			m_FixedPoint = p1;
			setCurrentSelectBox(p1.x,p1.y);
		}
		else
		{

			m_BoxTable.scrollRectToVisible(m_BoxTable.getCellRect(p2.x,p2.y,true));
			m_BoxTable.setCellSelectionInterval(p1.x,p1.y,p2.x,p2.y);
			setCurrentSelectBox(p2.x,p2.y);
		}
		notifyParentOfSelection();
	}

	//select down one table row.
	private void selectDownBox(java.awt.Point p1)
	{
        // With nothing selected, movement starts at cell (0,0). Moving past the last row leaves
        // the selection unchanged.
        java.awt.Point p = getLastSelected();
		if (p == null)
			p = new java.awt.Point(0,0);
		else
			++ p.x;
		if (p.x >= m_BoxTableModel.getRowCount())
			return;
		selectPoints(p1,p);
	}

	private void selectDownBox()
	{
		selectDownBox(null);
	}

	private void selectShiftDownBox()
	{
		selectShiftDownBox(1);
	}

	//select up one table row.
	private void selectUpBox(java.awt.Point p1)
	{
        java.awt.Point p = getLastSelected();
		if (p == null)
			p = new java.awt.Point(0,0);
		else
			-- p.x;
		if (p.x < 0)
			return;
		selectPoints(p1,p);
	}

	private void selectUpBox()
	{
		selectUpBox(null);
	}
	private void selectShiftUpBox()
	{
		selectShiftUpBox(1);
	}

	private void selectShiftPageUpBox()
	{
		selectShiftUpBox(getEstimatedVisRows());
	}

	//must be basically the same implementation as selectupbox
	private void selectShiftUpBox(int nPaces)
	{
		java.awt.Point First = getFirstSelected();
        java.awt.Point Last = getLastSelected();
		// The row is clamped at 0, so a page-up near the top stops on the first row.
		int nRow = Last.x - nPaces;
		if (nRow < 0)
			nRow = 0;
		Last.move(nRow, Last.y);
		selectPoints(First,Last);
	}

	private void selectShiftPageDownBox()
	{
		selectShiftDownBox(getEstimatedVisRows());
	}

	//must be basically the same implementation as selectdownbox
	private void selectShiftDownBox(int nPaces)
	{
		java.awt.Point First = getFirstSelected();
        java.awt.Point Last = getLastSelected();
		if (First == null)
			return;
		int nRow = Last.x + nPaces;
		// The row is clamped to the last table row, so a page-down near the bottom stops there.
		if (nRow >= m_BoxTable.getRowCount())
			nRow = m_BoxTable.getRowCount() - 1;
		Last.move(nRow, Last.y);
		selectPoints(First,Last);
	}

	/**
	 * return an estimate to the number of rows that can be viewed at one time.
	 * @return int estimated number of rows visible.
	 */
	public int getEstimatedVisRows()
	{
		java.awt.Rectangle rect = m_BoxTable.getVisibleRect();
		int nRowHeight = m_BoxTable.getRowHeight() + m_BoxTable.getRowMargin();
		int rowHeight = m_BoxTable.getRowHeight();
		java.awt.Rectangle oneCellRect = m_BoxTable.getCellRect(0,0,true);
		// This is a ceiling division, so a partly visible row counts as a whole one. For example,
		// a visible height of 100 with a row height of 16 plus a margin of 1 gives 100/17 = 5,
		// remainder 15, so 6 rows.
		return rect.height / nRowHeight + (rect.height % nRowHeight == 0? 0:1);
	}

	//select over one table column
	private void selectRightBox(java.awt.Point p1)
	{
        java.awt.Point p = getLastSelected();
		if (p == null)
			p = new java.awt.Point(0,0);
		else
			++ p.y;
		// Moving right past the last column wraps to column 0 of the next row. Nothing happens at
		// the end of the last row.
		if (p.y >= m_BoxTableModel.getColumnCount())
		{
			p.y = 0;
			++ p.x;
			if (p.x >= m_BoxTableModel.getRowCount())
				return;
		}
		selectPoints(p1,p);
	}

	private void selectRightBox()
	{
		selectRightBox(null);
	}

	private void selectShiftRightBox()
	{
		// The first selected cell is the anchor, so the range grows from it to the moved point.
		selectRightBox(getFirstSelected());
	}

	//select over one table column left
	private void selectLeftBox(java.awt.Point p1)
	{
        java.awt.Point p = getLastSelected();
		if (p == null)
			p = new java.awt.Point(0,0);
		else
			-- p.y;
		// Moving left before column 0 wraps to the last column of the previous row. Nothing
		// happens before the first row.
		if (p.y < 0)
		{
			p.y = m_BoxTableModel.getColumnCount()-1;
			-- p.x;
			if (p.x < 0)
				return;
		}
		selectPoints(p1,p);
	}

	private void selectLeftBox()
	{
		selectLeftBox(null);
	}

	private void selectShiftLeftBox()
	{
		selectLeftBox(getFirstSelected());
	}

	/**
	 * Update the function group to agree with the current function.
	 */
	private void setFunctionGroups(iiiactionmanager actionMgr)
	{
		if (m_ILSModel.getCurrentFunction() == ILSModel.FUNCTION_CHECKIN)
		{
			JMenuItem im = m_FunctionPopup.getItem(0);
			m_PopupFunctionGroup.setSelected(im.getModel(),true);
			if (actionMgr != null)
				actionMgr.setSelectedMenuItem("Card Fu&nction", "CheckinFunc");
		}
		else
		if (m_ILSModel.getCurrentFunction() == ILSModel.FUNCTION_CLAIM)
		{
			// The claim and bind popup items sit at the stored positions rather than at fixed
			// indexes. The action manager is updated only when the function is available.
			JMenuItem im = m_FunctionPopup.getItem(FUNCTION_CLAIM_MENU_POSITION);
			m_PopupFunctionGroup.setSelected(im.getModel(),true);
			if (actionMgr != null)
			{
				if (m_bHasClaim)
					actionMgr.setSelectedMenuItem("Card Fu&nction", "ClaimFunc");
			}
		}
		else
		if (m_ILSModel.getCurrentFunction() == ILSModel.FUNCTION_BIND)
		{
			JMenuItem im = m_FunctionPopup.getItem(FUNCTION_BIND_MENU_POSITION);
			m_PopupFunctionGroup.setSelected(im.getModel(),true);
			if (actionMgr != null)
			{
				if (m_bHasBind)
					actionMgr.setSelectedMenuItem("Card Fu&nction", "BindFunc");
			}

		}
	}

	/**
	 * Update the mode option group to agree with the record.
	 */
	private void setDispFmtGroups(iiiactionmanager actionMgr)
	{
		if (m_CardletModel == null)
			return;
		JMenuItem im;
        // Only 'C', 'L' and 'M' map to popup items 0, 1 and 2. Any other format leaves the group
        // selection untouched.
        switch(m_CardletModel.getCardModel().getDispFmt())
        {
            case 'C': {
                im = m_DispFmtPopup.getItem(0);
                m_PopupDispFmtGroup.setSelected(im.getModel(),true);
				if (actionMgr != null)
					actionMgr.setSelectedMenuItem("Card Displa&y","BoxMode");
            }   break;
            case 'L': {
                im = m_DispFmtPopup.getItem(1);
                m_PopupDispFmtGroup.setSelected(im.getModel(),true);
				if (actionMgr != null)
					actionMgr.setSelectedMenuItem("Card Displa&y","LineMode");
            }   break;
            case 'M': {
                im = m_DispFmtPopup.getItem(2);
                m_PopupDispFmtGroup.setSelected(im.getModel(),true);
				if (actionMgr != null)
					actionMgr.setSelectedMenuItem("Card Displa&y","MARCMode");
            }   break;
        }
    }

	/**
	 * Check if the user wants to see serial menu option.
	 */
	private boolean getShowSupplementAndIndex()
	{
		loginOptions MilOpt = optionscache.getInstance();
		boolean bSupplementIndex = MilOpt.getBooleanValue(OptionKey.SUPPLEMENT_INDEX);
		return bSupplementIndex;
	}

	/**
	 * Allow the user to see the supplement and index popups
	 */
	private void setIndexAndSupplementMenus(iiiactionmanager actionMgr, boolean bValue)
	{
		boolean bSupplementIndex = getShowSupplementAndIndex();
		for (int i=0; i<m_IndexMenu.size(); ++i)
		{
			iiimenuitem imi = (iiimenuitem)m_IndexMenu.elementAt(i);
			// Items are enabled only when the supplement/index option is on and the caller allows
			// it.
			imi.setEnabled(bSupplementIndex && bValue);	//check for the setting and for the state of the popup men
		}
		for (int i=0; i<m_SupplementMenu.size(); ++i)
		{
			iiimenuitem imi = (iiimenuitem)m_SupplementMenu.elementAt(i);
			imi.setEnabled(bSupplementIndex && bValue);	//check for the setting and for the state of the popup men
		}
		if (actionMgr != null)
		{
			actionMgr.setEnabled("InsertSupplement",bSupplementIndex && bValue);
			actionMgr.setEnabled("AddSupplement",bSupplementIndex && bValue);
			actionMgr.setEnabled("InsertIndex",bSupplementIndex && bValue);
			actionMgr.setEnabled("AddIndex",bSupplementIndex && bValue);
		}
	}

	/**
	* Update box menu items.
	*/
	private void setEnableBoxMenu(iiiactionmanager actionMgr, boolean bValue, final boolean bEnableBoxMenu)
	{
		iiimenu menu = m_BoxPopup;
		for (int i=0; i < menu.getItemCount(); i++)
		{
			Object o = menu.getItem(i);
			if (o instanceof iiimenuitem)
			{
				iiimenuitem imi = (iiimenuitem) o;
				// Each item first takes the combined state, then the cases below override it by
				// id.
				imi.setEnabled(bValue && bEnableBoxMenu);
				switch(imi.getId())
				{
					case 0:
					{
						// Item 0 depends only on bEnableBoxMenu, so it stays usable when editing
						// is not allowed; only its label switches between modify and view.
						imi.setEnabled(bEnableBoxMenu);
						if (bValue)
							imi.setText(m_String.getString("Modify Boxes Individually"));
						else
						{
							imi.setEnabled(bEnableBoxMenu);
							imi.setText(m_String.getString("View Boxes Individually"));
						}
					}	break;
					case 12:
					{
						// The print items take the print flags only when the box menu is enabled.
						// Otherwise they keep the disabled state set above.
						if (bEnableBoxMenu)
							imi.setEnabled(m_bCanPrintLabels);
					}	break;
					case 13:
					{
						if (bEnableBoxMenu)
							imi.setEnabled(m_bPrtRoutSlipOnDemand);
					}	break;
				}
			}
		}
		if (actionMgr != null)
		{
			IiiActionProcessor actionProcessor = new IiiActionProcessor()
			{
				public void work(iiiaction actn)
				{
					String sID = actn.getID();
					if (sID.equals("ModifyBox"))
					{
						actionMgr.setEnabled(sID, bValue && bEnableBoxMenu);
						if (bValue)
							actn.putValue(Action.NAME,"Modify Boxes Individually");
						else
						{
							actionMgr.setEnabled(sID, bEnableBoxMenu);
							actn.putValue(Action.NAME,"View Boxes Individually");
						}
					}
					else
					if (sID.equals("PrintLabel"))
					{
						// Label printing in the action manager also requires printLabelsEnabled().
						// Routing slips depend only on the on-demand flag, even when editing is
						// off.
						actionMgr.setEnabled(sID,m_bCanPrintLabels && printLabelsEnabled());
					}
					else
					if (sID.equals("PrintRoutingSlip"))
					{
						actionMgr.setEnabled(sID,m_bPrtRoutSlipOnDemand);
					}
					else
					{
						actionMgr.setEnabled(sID, bValue&& bEnableBoxMenu);
					}
				}
			};
			actionMgr.processMenuActions("&Box Menu", actionProcessor);
		}

	}

	/**
	 * Update edit menu items.  Edit menu considers functions not users choices.
	 */
	private void setEnableEnumOpMenu(iiiactionmanager actionMgr, boolean bValue)
	{
		boolean bSupplementIndex = getShowSupplementAndIndex();
		iiimenu menu = m_EnumOpPopup;
		menu.setEnabled(bValue);	//the option manager makes this menu always available.
		if (actionMgr != null)
			actionMgr.enableMenu("&Advanced Options", bValue);
		// When disabled, only the menu itself is switched off. The item states are left as they
		// were.
		if (!bValue) //just don't check
			return;
		for (int i=0; i < menu.getItemCount(); i++)
		{
			Object o = menu.getItem(i);
			if (o instanceof iiimenuitem)
			{
				iiimenuitem imi = (iiimenuitem)o;
				switch (imi.getId())
				{
					// Ids 1 and 2 follow the supplement/index option, like MoveIssue and
					// MoveSupplement below.
					case 1:
					case 2:
					{
						imi.setEnabled(bSupplementIndex);	//the option manager makes this menu item available always.
					}
					break;
					default: {
						imi.setEnabled(true);	//the option manager makes this menu item available always.
					}
					break;
				}
			}
		}
		if (actionMgr != null)
		{
			actionMgr.setEnabled("MoveIssue",bSupplementIndex);
			actionMgr.setEnabled("MoveSupplement",bSupplementIndex);
		}
	}

	/**
	 * Update card menu items.   Card menu considers functions not users choices.
	 */
	private void setEnableCardMenu(iiiactionmanager actionMgr, boolean bValue)
	{
		iiimenu menu = m_CardPopup;
		for (int i=0; i < menu.getItemCount(); i++)
		{
			Object o = menu.getItem(i);
			if (o instanceof iiimenuitem)
			{
				iiimenuitem imi = (iiimenuitem)o;
				imi.setEnabled(bValue);
				switch (imi.getId()) {
					case 0: {
						// Item 0 is always enabled, so the card can at least be viewed; bValue
						// only picks its label.
						imi.setEnabled(true);
						if (bValue)
							imi.setText(m_String.getString("Edit Card"));
						else
							imi.setText(m_String.getString("View Card"));
					}	break;
					default : {

					}	break;
				}
			}
		}

		if (actionMgr != null)
		{
			IiiActionProcessor actionProcessor = new IiiActionProcessor()
			{
				public void work(iiiaction actn)
				{
					String sID = actn.getID();
					if (sID.equals("EditCard"))
					{
						actionMgr.setEnabled(sID, true);
						if (bValue)
							actn.putValue(Action.NAME,"Edit Card");
						else
							actn.putValue(Action.NAME,"View Card");
					}
					else
					{
						actionMgr.setEnabled(sID, bValue);
					}
				}
			};
			actionMgr.processMenuActions("&Box Menu", actionProcessor);
		}
	}

	private boolean canEditCheckin()
	{
		// Both authorization and edit rights on checkin records are required.
		if (hasAuthorization() && pwrec.canEditRectype(com.taltalix.record.RecordType.CHECKIN))
			return true;
		return false;
	}

	private void setMenus(iiiactionmanager actionMgr)
	{
		// With no cardlet or no boxes, create card is the only card action left enabled.
		if (m_CardletModel == null || m_CardletModel.getBoxCnt() <= 0)
		{
			if (actionMgr != null)
			{
				actionMgr.enableMenu("&Box Menu", false);
				actionMgr.setEnabled("CreateCard",true);
				actionMgr.enableMenu("&Advanced Options", false);
				actionMgr.enableMenu("&Card Menu", false);
				actionMgr.enableMenu("Card Fu&nction", false);
				actionMgr.enableMenu("Card Displa&y", false);
				actionMgr.setEnabled("PrintLabel",false);
			}
			m_CreateCardPopup.setEnabled(true);
			m_BoxPopup.setEnabled(false);
			m_EnumOpPopup.setEnabled(false);
			m_CardPopup.setEnabled(false);
			m_DispFmtPopup.setEnabled(false);
			m_PrintLabel1.setEnabled(false);
			m_PrintRoutingSlip.setEnabled(false);
			setIndexAndSupplementMenus(actionMgr,false);
		}
		else
		{
			if (actionMgr != null)
			{
				actionMgr.enableMenu("&Box Menu", true);
				actionMgr.setEnabled("CreateCard",false);
				actionMgr.enableMenu("&Advanced Options", true);
				actionMgr.enableMenu("&Card Menu", true);
				actionMgr.enableMenu("Card Fu&nction", true);
				actionMgr.enableMenu("Card Displa&y", true);
			}
			m_CreateCardPopup.setEnabled(false);
			m_BoxPopup.setEnabled(true);
			m_CardPopup.setEnabled(true);
			m_DispFmtPopup.setEnabled(true);
			m_FunctionPopup.setEnabled(true);
			setDispFmtGroups(actionMgr);
			setFunctionGroups(actionMgr);
			// The same editability rule, editable flag plus checkin edit rights, drives every menu
			// group below.
			setEnableEnumOpMenu(actionMgr,m_bIsEditable&&canEditCheckin());
			setEnableBoxMenu(actionMgr,m_bIsEditable&&canEditCheckin(),true);
			setEnableCardMenu(actionMgr, m_bIsEditable&&canEditCheckin());
			setIndexAndSupplementMenus(actionMgr, m_bIsEditable&&canEditCheckin());
			boolean bPrintLabelsEnabled = m_bCanPrintLabels && printLabelsEnabled();
			m_PrintLabel1.setEnabled(bPrintLabelsEnabled);
			m_PrintRoutingSlip.setEnabled(m_bPrtRoutSlipOnDemand);
		}
	}

	/**
	 * Enable and label the undo menu item.
	 */
	private void setUndoMenus()
	{
		// Nothing is updated until the actions have been set up.
		if (!m_bActionsSetup)
			return;
		iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
		if (m_UndoManager.canUndo())
		{
			if (actionMgr != null)
				actionMgr.setEnabled("Undo",true);
			m_UndoPopup.setEnabled(true);
		}
		else
		{
			if (actionMgr != null)
				actionMgr.setEnabled("Undo",false);
			m_UndoPopup.setEnabled(false);
		}
		if (m_UndoManager.canRedo())
		{
			if (actionMgr != null)
				actionMgr.setEnabled("Redo",true);
			m_RedoPopup.setEnabled(true);
		}
		else
		{
			if (actionMgr != null)
				actionMgr.setEnabled("Redo",false);
			m_RedoPopup.setEnabled(false);
		}
	}

	/**
	 * Perform the Undo request.
	 */
    private void undoChange()
	{
        try
        {
			m_UndoManager.undo();
		}
		catch (CannotUndoException ex)
        {
			System.out.println("Nothing to undo");
		}
		setUndoMenus();
	}

	/**
	 * Perform the Redo request.
	 */
	private void redoChange()
	{
        try
        {
			m_UndoManager.redo();
		}
		catch (CannotRedoException ex)
        {
			System.out.println("Nothing to redo");
		}
		setUndoMenus();
	}


	/**
	 * This method prompts the user to confirm a request to delete an item.
	 */
	private boolean confirmDeleteCard()
	{
		milmsgbox mb = new milmsgbox("Delete Card",1);
		mb.addMessage("Are you sure you want to delete this card?");
		Integer result = (Integer)mb.showDialog(this);
		// Only a result of 0 confirms the delete; any other result declines it.
		if (result.intValue() == 0)
			return true;
		return false;
	}

}
