/*
 * Shows a serial check-in record's holdings as a publication view paired with an editor, and lets
 * authorized users insert, append, merge and delete ranges, define caption patterns and save the
 * record. The record is wrapped in a milserholding that feeds the publication view; a "holdings"
 * property change from that view loads the selected enumeration or textual field into the editor.
 * Buttons, menu actions, the Escape key and the pop-up dialogs all report back through
 * actionPerformed. Delete and merge are bracketed by a StateEdit over milserholdstate, whose
 * snapshot is the holding's vector, so the UndoManager can restore it. Saving, reloading the
 * record or leaving advanced mode clears that history.
 */
package com.taltalix;

import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordOp;
import com.taltalix.ils.ILSUtils;
import com.taltalix.print.PrintDoc;
import com.taltalix.record.CheckinRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.VarField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.StateEdit;
import javax.swing.undo.StateEditable;
import javax.swing.undo.UndoManager;

/**
 * Acts as its own listener for every button, the publication view, the editor, the advanced panel
 * and the caption editors, so events from all of them meet in actionPerformed.
 */
public class checkinholdingspanel
	extends RecordTabPanel
	implements ActionListener, milprintable, PropertyChangeListener
{
	/**
	 * Menu and action names used both when createToolbar registers items and when removeActions
	 * takes them down, so a renamed entry must stay in step in both places.
	 */
	public static final String MENU_TOOLS = "&Tools";
	public static final String RANGE_SUBMENU = "&Range Menu";
	public static final String PATTERN_SUBMENU = "&Pattern Menu";
	public static final String SUBMIT_ACTION = "submit";
	public static final String CANCEL_ACTION = "cancel";
	public static final String PATTERN_ACTION = "pattern";
	public static final String ACTN_INSERT_RANGE = "InsertRange";
	public static final String ACTN_APPEND_RANGE = "AppendRange";
	public static final String ACTN_DELETE_RANGE = "DeleteRange";
	public static final String ACTN_EDIT_PATTERN = "EditPattern";
	public static final String ACTN_ADD_PATTERN = "AddPattern";
	public static final String ACTN_UNDO = "UndoChange";
	public static final String ACTN_REDO = "RedoChange";
	/**
	 * Command string bound to the Escape key in initCheckin and matched in actionPerformed.
	 */
	private static final String ESCAPE_ACTION = "escape";

	private milserholding m_Holding;
	private boolean m_bBinding = false;
	/**
	 * Chooses the layout in pack (split pane over a scrolling editor versus a grid with a Submit
	 * button) and whether setupActions installs the Save action and Tools menu.
	 */
	private boolean m_bInsideTab = false;
	private JLabel m_ReadOnlyLabel = new JLabel("View Only Mode");
	private JButton m_MergeBtn, m_AddBtn, m_DelBtn, m_AdvanceBtn, m_Submit;
	private JScrollPane m_ScrollPane = null;
	private milserholdpubview m_PubView;
	private milserholdeditor m_HoldEdit;
	private iiiaction m_AddPatternActn;
	/**
	 * Built at field initialization so it already exists when initCheckin calls setEditable.
	 */
	private iiiaction m_SaveActn = new SaveAction();

	/**
	 * Undo history owned by this panel alone; constructing or refreshing it clears only its own
	 * history.
	 */
	private UndoManager m_UndoManager = new UndoManager();
	/**
	 * Edit opened just before a delete or merge and closed by saveCurrentEdit; while null,
	 * saveCurrentEdit does nothing.
	 */
	private StateEdit m_CurrentEdit;
	/**
	 * Wraps the current m_Holding; rebuilt whenever a new holding is made and null when the record
	 * is not a check-in record.
	 */
	private milserholdstate m_HoldState;
	/**
	 * Created on first use and reused by advanced mode and both caption editors, each of which
	 * swaps in its own panel.
	 */
	private iiidialog m_Dialog;
	/**
	 * Key under which milserholdstate keeps the holding vector in a StateEdit's hashtable.
	 */
	private static final String STATE_ATOM = "milserholdstate";

	/**
	 * Constructor when tab pane is a Window
	 */
	public checkinholdingspanel(WorkRec.Child linkRec)
	{
		m_ILSModel.setLinkedRecord(linkRec);
		initCheckin(false);
	}

	/**
	 * Constructor when tab pane is in a Tab
	 */
	public checkinholdingspanel(ILSModel model, boolean bInsideTab)
	{
		super(model);
		initCheckin(bInsideTab);
	}


	/**
	 * Builds both views and all buttons, registers this panel on each, then lays them out; only a
	 * CheckinRecord gets a holding, so for any other record m_Holding stays null and setEditable
	 * is not called here.
	 */
	private void initCheckin(boolean bInsideTab)
	{
		m_bInsideTab = bInsideTab;
		m_PubView = new milserholdpubview();
		m_PubView.setIsInsideTab(m_bInsideTab);
		m_PubView.addPropertyChangeListener("holdings",this);
		m_PubView.addActionListener(this);
		m_HoldEdit = new milserholdeditor();
		m_HoldEdit.setIsInsideTab(m_bInsideTab);
		m_HoldEdit.addActionListener(this);
		m_Submit = computil.getJButton("Submit");
		m_Submit.addActionListener(this);
		m_MergeBtn = computil.getJButton("&Merge with Previous");
		m_MergeBtn.addActionListener(this);
		m_AddBtn = computil.getJButton("Add &New Range");
		m_AddBtn.addActionListener(this);
		m_DelBtn = computil.getJButton("&Delete");
		m_DelBtn.addActionListener(this);
		m_AdvanceBtn = computil.getJButton("Advan&ced Mode");
		m_AdvanceBtn.addActionListener(this);

		WorkRec rec = getRecord();
		// Must follow the component creation above, because pack adds those components to the
		// panel.
		pack();
		if (rec instanceof CheckinRecord)
		{
			CheckinRecord crec = (CheckinRecord)rec;
			m_Holding = new milserholding( crec );
			m_PubView.setHolding(m_Holding);
			// Editing is allowed only when the user has authorization and the record is locked;
			// otherwise the read-only label shows instead of the edit buttons.
			setEditable(hasAuthorization() && rec.isLocked());
			m_HoldState = new milserholdstate(m_Holding);
		}
		// Escape pressed anywhere in the focused window reaches actionPerformed, which fires
		// record event 4 only while this panel is visible.
		registerKeyboardAction(
			this, ESCAPE_ACTION,
			KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0,false),
			JComponent.WHEN_IN_FOCUSED_WINDOW);
		// A fresh panel starts with no undo history and no pending edit.
		m_UndoManager.discardAllEdits();
		m_CurrentEdit = null;
	}

	/**
	 *	This method returns the name of this panel type.
	 *
	 *	@return			the name of this panel type as described in the
	 *					TabName class.
	**/

	public tabpanel.Name getTabName() { return tabpanel.HOLDINGS; }


	/**
	 * Make a distinction between a new record and a preexisting record.
	 * Sets the title of the tab
	 * @param	value	record whose title and name are shown on the tab
	 */
	public void updateTitle(Object value)
	{
		if(value instanceof WorkRec)
		{
			WorkRec rec = (WorkRec)value;
			milstring mStrings = milstring.getInstance();
			// A new record is titled "New Holdings ", an existing one "Holdings ", and either way
			// the tab value is the record ID's name.
			setSierraTabTitle(RecordUtils.isNewRecord(rec) ?
				mStrings.getString("New Holdings ") :
				mStrings.getString("Holdings "));
			setSierraTabValue(rec.getRecordID().getName());

		}
		else
		{
			// A value that is not a WorkRec gets the generic title and leaves the tab value as it
			// was.
			setSierraTabTitle(milstring.getInstance().getString("Holdings "));
		}
	}


	public boolean quit() { return quit(false); }
	/**
	 * Closing is never refused, whatever the force flag.
	 */
	public boolean quit(boolean force) { return true; }

	/**
	 * PrintTable is enabled in both modes, but the Save action, Tools menu, undo state and pattern
	 * state are installed only when the panel sits inside a tab.
	 */
	public void setupActions(iiiactionmanager actionMgr)
	{
		actionMgr.setEnabled("PrintTable", true);
		if (m_bInsideTab)
		{
			actionMgr.add(iiiactionmanager.EDIT_MENU,
				m_SaveActn, true);
			createToolbar(actionMgr);
			setUndoMenu(actionMgr);
			setCaptionMenu(actionMgr);
		}

	}

	/**
	 * Undoes setupActions and createToolbar by action id and submenu name, then disables
	 * PrintTable.
	 */
	public void removeActions(iiiactionmanager actionMgr)
	{
		actionMgr.remove(ACTN_INSERT_RANGE);
		actionMgr.remove(ACTN_APPEND_RANGE);
		actionMgr.remove(ACTN_DELETE_RANGE);
		actionMgr.remove(ACTN_EDIT_PATTERN);
		actionMgr.remove(ACTN_ADD_PATTERN);
		actionMgr.remove(ACTN_UNDO);
		actionMgr.remove(ACTN_REDO);
		actionMgr.removeSubMenu(MENU_TOOLS, RANGE_SUBMENU);
		actionMgr.removeSubMenu(MENU_TOOLS, PATTERN_SUBMENU);
		actionMgr.setEnabled("PrintTable", false);
	}

	//Creates the Tools menu with its Range and Pattern submenus
	//and the Undo/Redo items.
	public void createToolbar(iiiactionmanager actionMgr)
	{
		// Display order of the Tools menu: the two submenus, a separator, then Undo and Redo.
		Vector order = new Vector();
		order.addElement(RANGE_SUBMENU);
		order.addElement(PATTERN_SUBMENU);
		order.addElement("Separator");
		order.addElement(ACTN_UNDO);
		order.addElement(ACTN_REDO);
		actionMgr.createMenu(MENU_TOOLS,order);

		//Range Menu items
		actionMgr.createSubMenu(MENU_TOOLS, RANGE_SUBMENU);
		iiiaction insActn = new iiiaction(
			ACTN_INSERT_RANGE, "&Insert Range before Selected")
		{
			public void actionPerformed(ActionEvent e) { doInsert(); }
		};
		actionMgr.add(RANGE_SUBMENU,insActn);
		iiiaction appendActn = new iiiaction(
			ACTN_APPEND_RANGE, "&Append Range at the End")
		{
			public void actionPerformed(ActionEvent e) {doAppend();}
		};
		actionMgr.add(RANGE_SUBMENU,appendActn);
		iiiaction delActn = new iiiaction(
			ACTN_DELETE_RANGE, "&Delete Selected Range")
		{
			public void actionPerformed(ActionEvent e) {doDelete();}
		};
		actionMgr.add(RANGE_SUBMENU,delActn);
		//Pattern Menu items
		actionMgr.createSubMenu(MENU_TOOLS, PATTERN_SUBMENU);
		iiiaction addPattern = new iiiaction(
			ACTN_ADD_PATTERN, "&Add a Pattern")
		{
			public void actionPerformed(ActionEvent e) {addNewCaption();}
		};
		// Kept so setCaptionMenu can relabel this item between "Add a Pattern" and "Define
		// Pattern".
		m_AddPatternActn = addPattern;
		actionMgr.add(PATTERN_SUBMENU, addPattern);
		iiiaction editPattern = new iiiaction(
			ACTN_EDIT_PATTERN, "Edit Pattern")
		{
			public void actionPerformed(ActionEvent e) {editCaption();}
		};
		actionMgr.add(PATTERN_SUBMENU, editPattern);
		//Tool Menu Undo/Redo items
		iiiaction undoActn = new iiiaction(ACTN_UNDO,"&Undo")
		{
			public void actionPerformed(ActionEvent e) { undoChange(); }
		};
		actionMgr.add(MENU_TOOLS,undoActn);
		iiiaction redoActn = new iiiaction(ACTN_REDO,"&Redo")
		{
			public void actionPerformed(ActionEvent e) { redoChange(); }
		};
		actionMgr.add(MENU_TOOLS,redoActn);
		refreshMainFrame();
	}

	public void removeMenus()
	{
		if (iiiactionmanager.hasManager(this) )
		{
			iiiactionmanager actionMgr =
				iiiactionmanager.getManager(this);
			removeActions(actionMgr);
			refreshMainFrame();
		}
	}

	/**
	 * Clears the panel first so repeated calls do not add components twice; the scroll pane is
	 * built once and reused.
	 */
	public void pack()
	{
		removeAll();
		m_HoldEdit.startPanel();
		m_PubView.startPanel();
		JPanel p1 = new JPanel();
		JPanel p2 = new JPanel();
		if (m_bInsideTab && m_ScrollPane == null)
		{
			m_ScrollPane = new JScrollPane(m_HoldEdit,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		}

		this.setLayout(new BorderLayout());
		p1.add(m_ReadOnlyLabel);
		p1.add(m_MergeBtn);
		p1.add(m_AddBtn);
		p1.add(m_DelBtn);
		p1.add(m_AdvanceBtn);

		// In a tab the buttons go north and the publication view sits above the scrolling editor
		// in a split pane; in a window the view and buttons stack at the top, the editor fills the
		// centre and Submit sits at the bottom.
		if (m_bInsideTab)
		{
			iiisplitpane pCenter = new iiisplitpane(
				JSplitPane.VERTICAL_SPLIT,m_PubView,m_ScrollPane);
			this.add(p1, "North");
			this.add(pCenter,"Center");
		}
		else
		{
			p2.add(m_Submit);
			iiipanel pTop = new iiipanel();
			pTop.setLayout(new GridBagLayout());
			pTop.add(m_PubView, new iiigbc(0,0,1,1,1,90,
				GridBagConstraints.NORTH,
				GridBagConstraints.BOTH));
			pTop.add(p1, new iiigbc(0,1,1,1,1,10,
				GridBagConstraints.NORTH,
				GridBagConstraints.HORIZONTAL));
			this.add(pTop, BorderLayout.NORTH);
			this.add(m_HoldEdit, BorderLayout.CENTER);
			this.add(p2, BorderLayout.SOUTH);
		}
	}

	/**
	*	Set the window to occupy a particular part of the
	*	screen.
	*	@param x			the x coord of the upper left corner.
	*	@param y			the y coord of the upper left corner.
	*	@param width		the width of the window.
	*	@param height		the height of the window.
	**/

	public void setBounds(int x, int y, int width, int height)
	{
		// In window mode the publication view's preferred height tracks the panel: a height of 600
		// gives 210, which is 35 percent.
		super.setBounds(x,y,width,height);
		if (!m_bInsideTab)
		{
			m_PubView.setPreferredSize(
				new Dimension(0,(int)(height*0.35) ) );
		}
	}

	public void setVisible(boolean b)
	{
		if (b)
		{
			// Only showing is forwarded to the publication view; hiding affects this panel alone.
			m_PubView.setVisible(b);
		}
		super.setVisible(b);
	}

	private ILSModel createILSModelFromWorkRecChild(WorkRec.Child linkRec)
	{
		ILSModel ils = new ILSModel();
		ils.setLinkedRecord(linkRec);
		return ils;
	}

	/**
	 * True when the current user holds any one of three authorization codes.
	 */
	private boolean hasAuthorization()
	{
		user currentUser = user.getCurrentUser();
		if (!currentUser.hasAuthorization(77) &&
			!currentUser.hasAuthorization(88) &&
			!currentUser.hasAuthorization(89))
				return false;
		return true;
	}

	/**
	 * The edit buttons and the read-only label are always shown opposite to each other; Submit is
	 * disabled rather than hidden, and the Range and Pattern submenus change only if an action
	 * manager exists.
	 */
	private void setEditable(boolean b)
	{
		m_MergeBtn.setVisible(b);
		m_AddBtn.setVisible(b);
		m_DelBtn.setVisible(b);
		m_Submit.setEnabled(b);
		m_AdvanceBtn.setVisible(b);
		m_ReadOnlyLabel.setVisible(!b);
		m_SaveActn.setEnabled(b);
		if (iiiactionmanager.hasManager(this))
		{
			iiiactionmanager actionMgr =
				iiiactionmanager.getManager(this);
			actionMgr.enableMenu(RANGE_SUBMENU,b);
			actionMgr.enableMenu(PATTERN_SUBMENU,b);
		}
		m_HoldEdit.setEditable(b);
	}

	/**
	 * Rebuilds the holding and its undo state from the current record and clears the editor; a
	 * record that is not a check-in record leaves both null.
	 */
	protected void updateView()
	{
		WorkRec rec = getRecord();
		// History is dropped first because each stored StateEdit points at the old milserholdstate
		// and would restore into the discarded holding.
		m_UndoManager.discardAllEdits();
		if (!(rec instanceof CheckinRecord))
		{
			m_Holding = null;
			m_HoldState = null;
		}
		else
		{
			CheckinRecord crec = (CheckinRecord)rec;
			m_Holding = new milserholding(crec);
			m_HoldState = new milserholdstate(m_Holding);
			m_HoldEdit.setTextual(null);
			m_PubView.setHolding(m_Holding);
			setEditable(hasAuthorization() && crec.isLocked());
		}
	}

	/**
	 * Passes the boxes to the holding and tells the publication view its data changed so it
	 * redraws.
	 */
	public void setBoundBoxes(Vector boxes)
	{
		m_Holding.setBoundBoxes(boxes);
		m_bBinding = true;
		m_PubView.getSelectedTab();
		m_PubView.dataChanged();
	}

	public void setBoundBox(boxmodel bm)
	{
		m_Holding.setBoundBox(bm);
		m_bBinding = true;
		m_PubView.getSelectedTab();
		m_PubView.dataChanged();
	}

	/**
	 * Inserts only when the selected caption is defined, or becomes defined through the create
	 * dialog opened by existCaption.
	 */
	protected void doInsert()
	{
		if (existCaption())
		{
			m_PubView.insertAction();
		}
	}

	protected void doAppend()
	{
		if (existCaption())
			appendAction();
	}

	/**
	 * Opens the StateEdit before deleting so its snapshot holds the pre-delete vector, then closes
	 * and stores it so Undo restores that vector.
	 */
	protected void doDelete()
	{
		m_CurrentEdit = new StateEdit(m_HoldState);
		m_PubView.deleteAction();
		saveCurrentEdit();
	}

	/**
	 * Builds a new advanced panel each time; its "done" command, handled in actionPerformed,
	 * reloads captions and closes the shared dialog.
	 */
	public void doAdvanced()
	{
		milserholdadvanced havc = new milserholdadvanced();
		havc.addActionListener(this);
		havc.startPanel();
		havc.setHoldings(m_Holding);
		if (m_Dialog == null)
		{
			m_Dialog = new iiidialog(getTopLevelFrame());
		}
		m_Dialog.setTitle("Advanced Holdings");
		m_Dialog.setIiipanel(havc);
		// A 600 by 500 rectangle at the origin.
		m_Dialog.setBounds(new Rectangle(600,500));
		m_Dialog.setVisible(true);
	}

	//Enables or disables the pattern actions for the selected tab.
	private void setCaptionMenu()
	{
		iiiactionmanager actionMgr =
			iiiactionmanager.getManager(this);
		setCaptionMenu(actionMgr);
	}

	/**
	 * Picks the caption list for the selected tab (supplement, index, otherwise basic
	 * bibliographic unit), enables Add, and enables Edit only if there are several captions or the
	 * first is defined; otherwise Add is relabelled "Define Pattern". The list must hold at least
	 * one caption, since its first element is read unconditionally.
	 */
	private void setCaptionMenu(iiiactionmanager actionMgr)
	{
		if (m_Holding == null)
		{
			if (actionMgr != null)
			{
				actionMgr.setEnabled(ACTN_EDIT_PATTERN,false);
				actionMgr.setEnabled(ACTN_ADD_PATTERN,false);
			}
			return;
		}
		if (actionMgr != null)
		{
			actionMgr.setEnabled(ACTN_ADD_PATTERN,true);
		}
		List hldcaps = m_Holding.m_BBUCaps;	//default to BBU
		if(m_PubView.getSelectedTab() == m_PubView.SUPPL_TAB)
		{
			hldcaps = m_Holding.m_SuppCaps;
		}
		else if(m_PubView.getSelectedTab() == m_PubView.INDEX_TAB)
		{
			hldcaps = m_Holding.m_IndexCaps;
		}
		holdcaption hcap = (holdcaption)hldcaps.get(0);
		if(hldcaps.size() > 1 || hcap.captionDefined())
		{
			if (actionMgr != null)
			{
				actionMgr.setEnabled(ACTN_EDIT_PATTERN,true);
				m_AddPatternActn.putValue(Action.NAME, "Add a Pattern");
			}
		}
		else
		{
			if (actionMgr != null)
			{
				actionMgr.setEnabled(ACTN_EDIT_PATTERN,false);
				m_AddPatternActn.putValue(Action.NAME, "Define Pattern");
			}
		}
		refreshMainFrame();
	}

	/**
	 * With exactly one caption for the tab it is returned without asking; otherwise the user picks
	 * from a list of caption strings. With three captions, choosing index 1 returns the second; a
	 * result of -1 means no choice and gives null.
	 */
	private holdcaption confirmCaption()
	{
		milmsgbox capDlg = new milmsgbox(
			"Select captions and pattern to add",
			milmsgbox.LIST_DIALOG);
		int nTab = m_PubView.getSelectedTab();
		List caps = m_Holding.m_BBUCaps;	//default to BBU
		if(nTab == m_PubView.SUPPL_TAB)
		{
			caps = m_Holding.m_SuppCaps;
		}
		else if(nTab == m_PubView.INDEX_TAB)
		{
			caps = m_Holding.m_IndexCaps;
		}
		if(caps.size() == 1)
		{
			return (holdcaption)caps.get(0);
		}
		Vector v = new Vector();
		Iterator i = caps.iterator();
		while(i.hasNext())
		{
			holdcaption hcap = (holdcaption)i.next();
			v.add(hcap.toString());
		}
		capDlg.initList(v, 0, v.size());
		Object obj = capDlg.showDialog(this);
		int nInd = ((Integer)obj).intValue();
		if(nInd  == -1)
			return null;
		return (holdcaption)caps.get(nInd);
	}

	//Given a selection, return the selected holdcaption
	private holdcaption getSelectedCaption()
	{
		int nTab = m_PubView.getSelectedTab();
		int idx = m_PubView.getSelectedHoldIndex();
		if(nTab == m_PubView.ISSUE_TAB)
			return m_Holding.getIssueCaption(idx);
		if(nTab == m_PubView.SUPPL_TAB)
			return m_Holding.getSuppCaption(idx);
		if(nTab == m_PubView.INDEX_TAB)
			return m_Holding.getIndexCaption(idx);
		return null;
	}

	/**
	 * Opens the shared dialog with a caption editor in mode 0 on the selected caption, then
	 * refreshes the pattern menu state.
	 */
	public void editCaption()
	{
		captioneditor cped = new captioneditor ();
		cped.addActionListener(this);
		holdcaption hcap = getSelectedCaption();
		cped.setCaption(hcap,0);
		cped.startPanel();
		if(m_Dialog == null)
			m_Dialog = new iiidialog(getTopLevelFrame());
		m_Dialog.setIiipanel(cped);
		m_Dialog.setTitle("Edit Caption");
		m_Dialog.setBounds(new Rectangle(300, 400));
		m_Dialog.setVisible(true);
		setCaptionMenu();
	}

	/**
	 * Creates an empty caption for the current tab and opens it in a caption editor in mode 1; the
	 * result reports whether that caption is defined when the call returns.
	 */
	private boolean addNewCaption()
	{
		int nTab = m_PubView.getSelectedTab();
		m_PubView.getSelectedHoldIndex();
		holdcaption hcap = null;
		if(nTab == m_PubView.ISSUE_TAB)
			hcap = m_Holding.newIssueCaption();
		if(nTab == m_PubView.SUPPL_TAB)
			hcap = m_Holding.newSuppCaption();
		if(nTab == m_PubView.INDEX_TAB)
			hcap = m_Holding.newIndexCaption();
		captioneditor cped = new captioneditor ();
		cped.addActionListener(this);
		cped.setCaption(hcap,1);
		cped.startPanel();
		if(m_Dialog == null)
			m_Dialog = new iiidialog(getTopLevelFrame());
		m_Dialog.setIiipanel(cped);
		m_Dialog.setTitle("Create Caption");
		m_Dialog.setBounds(new Rectangle(300, 400));
		m_Dialog.setVisible(true);
		setCaptionMenu();
		return hcap.isDefined();
	}

	/**
	 * A defined caption passes straight through; otherwise the user is sent to the create dialog
	 * and the result depends on whether the new caption ended up defined.
	 */
	private boolean existCaption()
	{
		holdcaption hcap = getSelectedCaption();
		if(!hcap.captionDefined())
		{
			return addNewCaption();
		}
		return true;
	}

	/**
	 * Adds a new enumeration under the chosen caption and loads it into the editor; this change is
	 * not wrapped in a StateEdit.
	 */
	private void appendAction()
	{
		holdcaption hcap = confirmCaption();
		if(hcap != null)
		{
			holdenum h = m_Holding.addNewEnum(hcap);
			m_HoldEdit.setHoldEnum(h);
		}
	}
	//This method is called to set the state of the Undo Action
	private void setUndoMenu()
	{
		if (iiiactionmanager.hasManager(this))
			setUndoMenu(iiiactionmanager.getManager(this));
	}

	/**
	 * Mirrors canUndo and canRedo onto the two Tools items; a null manager is ignored.
	 */
	private void setUndoMenu(iiiactionmanager actionMgr)
	{
		if (actionMgr == null) return;
		actionMgr.setEnabled(ACTN_UNDO, m_UndoManager.canUndo());
		actionMgr.setEnabled(ACTN_REDO, m_UndoManager.canRedo());
		refreshMainFrame();
	}


	/**
	 * Undo goes through the stored StateEdit into milserholdstate.restoreState with its pre-edit
	 * snapshot; with nothing to undo a message is printed, and the menu is refreshed in both
	 * cases.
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
		setUndoMenu();
	}

	/**
	 * Reapplies the post-edit snapshot that StateEdit.end captured; the menu state is refreshed
	 * whether or not a redo happened.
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
		setUndoMenu();
	}

	/**
	 * end() records the post-edit snapshot; only then is the edit added to the history and the
	 * Undo and Redo items updated.
	 */
	private void saveCurrentEdit()
	{
		if (m_CurrentEdit != null)
		{
			m_CurrentEdit.end();
			m_UndoManager.addEdit(m_CurrentEdit);
			setUndoMenu();
		}
	}

	/**
	 * Without a record nothing prints and false is returned; otherwise a PrintDoc built on this
	 * panel goes to the standard printer.
	 */
	public boolean print()
	{
		if (getRecord() == null)
			return false;
		milprinter printer = milprinter.getStandardPrinter();
		printer.setParent(this);
		PrintDoc doc = new PrintDoc(this);
		doc.setCharacterMargin(1);
		return printer.print(doc);
	}

	/**
	 * Rows are built in order: a centred tab heading, today's date, a blank line and the record
	 * title, then bibliographic fields, the OPAC view, a blank row, and one row per holdings
	 * field. MARC fields add the tag and both indicators, with a null indicator printed as a
	 * space.
	 */
	public void addPrintData(List prtData)
	{
		milstring mStrings = milstring.getInstance();
		int nTab = m_PubView.getSelectedTab();
		if(nTab == m_PubView.ISSUE_TAB)
			milprinter.addCenteredLine(mStrings.getString("Issue Holdings"),
				prtData);
		if(nTab == m_PubView.SUPPL_TAB)
			milprinter.addCenteredLine(mStrings.getString("Supplement Holdings"),
				prtData);
		if(nTab == m_PubView.INDEX_TAB)
			milprinter.addCenteredLine(mStrings.getString("Index Holdings"),
				prtData);
		milprinter.addCenteredLine(iiiutils.getTodaysDate(), prtData);
		milprinter.addCenteredLine(" ", prtData);
		milprinter.addCenteredLine(getRecord().getTitle(), prtData);

		addBibPrintData(prtData);
		// A formatting failure in the OPAC view is logged and printing goes on with the remaining
		// rows.
		try
		{
			addPublicPrintData(prtData);
		}
		catch(Exception e)
		{
			iiilog.sysprint("Exception occurred while trying to print serial holdings OPAC view");
		}

		Vector v = new Vector();
		v.addElement("");
		prtData.add(v);

		List flds = getHoldingsVector();
		for(Iterator i = flds.iterator(); i.hasNext();)
		{
			VarField fld = (VarField)i.next();
			v = new Vector(5);
			v.add(fld.getLabel());
			if(fld.isMARC())
			{
				v.add(FieldUtils.getMARCTagStr(fld.getMARCTag()));
				char c = fld.getMARCIndicator1();
				v.add(c == '\0' ? " " : String.valueOf(c));
				c = fld.getMARCIndicator2();
				v.add(c == '\0' ? " " : String.valueOf(c));
			}
			v.add(fld.getContent());
			prtData.add(v);
		}
	}

	/**
	 * Uses the record's first bibliographic link; with none, no bibliographic rows are added.
	 */
	private void addBibPrintData(List prtData)
	{
		WorkRec rec = getRecord();
		RecordID bibID = LinkUtils.getLink(rec, 0, RecordType.BIB);
		if (bibID == null) return;

		WorkRec brec = WorkRec.getRecord(this, bibID, RecordOp.READ);
		brec.load();
		editoptions opts = editoptions.sharedInstance();
		List bibSpecs = opts.getBriefMixDisplay(RecordType.BIB);
		List checkinSpecs = opts.getBriefMixDisplay(RecordType.CHECKIN);
		ILSUtils.addFieldsToPrint(
			brec, bibSpecs, rec, checkinSpecs, prtData);
	}

	/**
	 * Adds the same two-blank-cell row twice, then a row of "OPAC View" and the tab's public
	 * strings joined with spaces, so "v.1" and "v.2" give "v.1 v.2 " with a trailing space.
	 */
	private void addPublicPrintData(List prtData)
		throws milserholding.HoldingsFormatException
	{
		Vector v = new Vector(2);
		v.addElement(" ");
		v.addElement(" ");
		prtData.add(v);
		prtData.add(v);
		v = new Vector(2);
		v.addElement(milstring.getInstance().getString("OPAC View"));
		Vector vPublic = null;
		int nTab = m_PubView.getSelectedTab();
		if(nTab == m_PubView.ISSUE_TAB)
			vPublic = m_Holding.getIssueStrVector();
		if(nTab == m_PubView.SUPPL_TAB)
			vPublic = m_Holding.getSupplStrVector();
		if(nTab == m_PubView.INDEX_TAB)
			vPublic = m_Holding.getIndexStrVector();
		String sPublic = "";
		if(vPublic != null)
		{
			for(int i = 0; i < vPublic.size(); i++)
			{
				sPublic += (String)vPublic.elementAt(i) + " ";
			}
		}
		v.addElement(sPublic);
		prtData.add(v);
	}

	/**
	 * For each caption of the selected tab (the issue tab uses the basic bibliographic unit list)
	 * adds its own field, then each holding: an enumeration contributes its field and any textual
	 * field, other entries are added as VarFields; an unknown tab yields an empty vector.
	 */
	private Vector getHoldingsVector()
	{
		Vector vHoldings = new Vector();
		List captions = null;
		int nTab = m_PubView.getSelectedTab();
		if(nTab == m_PubView.ISSUE_TAB)
			captions = m_Holding.m_BBUCaps;
		if(nTab == m_PubView.SUPPL_TAB)
			captions = m_Holding.m_SuppCaps;
		if(nTab == m_PubView.INDEX_TAB)
			captions = m_Holding.m_IndexCaps;
		if(captions != null)
		{
			for(Iterator i = captions.iterator(); i.hasNext();)
			{
				holdcaption h = (holdcaption)i.next();
				if(h.getVarFld() != null)
					vHoldings.add(h.getVarFld());
				for(int j = 0; j < h.getNumHoldings(); j++)
				{
					Object o = h.getNthField(j);
					if(o instanceof holdenum)
					{
						vHoldings.add(((holdenum)o).getVarFld());
						VarField textual = ((holdenum)o).getTextual();
						if(textual != null)
							vHoldings.add(textual);
					}
					else
						vHoldings.add((VarField)o);
				}
			}
		}
		return vHoldings;
	}

	/**
	 * The checks below are separate ifs, not else-ifs, so one event can match more than one
	 * branch.
	 */
	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		String command = e.getActionCommand();
		if (source instanceof milserholdadvanced)
		{
			// Any command from the advanced panel clears undo history, since that panel changes
			// the holding outside the StateEdit snapshots.
			m_UndoManager.discardAllEdits();
			setUndoMenu();
			if (command.equals("done"))
			{
				m_Holding.reloadCaptions();
				milserholdadvanced p = (milserholdadvanced)source;
				iiidialog d = iiidialog.getIiipanelParent(p);
				p.removeActionListener(this);
				d.setVisible(false);
				m_PubView.updateView();
			}
		}
		if (source == m_HoldEdit && command.equals("update"))
		{
			m_PubView.updateView();
		}
		if (source == m_PubView && command.equals("pattern"))
		{
			editCaption();
		}
		if (command.equals(ESCAPE_ACTION) && isVisible())
		{
			fireRecordEvent(new recordevent(this, 4));
		}
		// Any command from a caption editor closes the dialog that holds it.
		if(source instanceof captioneditor)
		{
			captioneditor cped = (captioneditor)source;
			cped.removeActionListener(this);
			iiidialog d = iiidialog.getIiipanelParent(cped);
			d.setVisible(false);
		}
		if(source == m_MergeBtn)
		{
			// A format error from combineAction skips saveCurrentEdit, so the failed merge is not
			// added to the history and the message goes to the status bar.
			m_CurrentEdit = new StateEdit(m_HoldState);
			try
			{
				m_PubView.combineAction();
				saveCurrentEdit();
			}
			catch(milserholding.HoldingsFormatException excp)
			{
				statusbar sb = statusbar.getStatusBar(this);
				if (sb != null)
				{
					sb.setMessageTray(excp.getMessage());
				}
			}
			// Only the publication view is refreshed, so the merge edit saved just above stays in
			// the undo history.
			m_PubView.updateView();
		}
		if(source == m_Submit)
		{
			// Submit hides whichever container holds the panel, trying a dialog first and then a
			// frame.
			iiidialog dg = iiidialog.getIiipanelParent(this);
			if(dg != null)
				dg.setVisible(false);
			else
			{
				iiiframe fr = iiiframe.getIiipanelParent(this);
				if(fr != null)
					fr.setVisible(false);
			}
		}
		// Same path as doAppend: the caption must exist or be created before a range is appended.
		if(source == m_AddBtn)
		{
			if(existCaption())
			{
				appendAction();
			}
		}
		if(source == m_DelBtn)
		{
			m_CurrentEdit = new StateEdit(m_HoldState);
			m_PubView.deleteAction();
			saveCurrentEdit();
		}
		if(source == m_AdvanceBtn)
			doAdvanced();
	}

	/**
	 * A selection in the publication view goes to the editor: a VarField as textual, a holdenum as
	 * an enumeration, and null clears the textual field.
	 */
	public void propertyChange(PropertyChangeEvent evt)
	{
		if(evt.getPropertyName().equals("holdings"))
		{
			Object source = evt.getSource();
			Object newValue = evt.getNewValue();
			if (source == m_PubView)
			{
				if (newValue instanceof VarField)
				{
					m_HoldEdit.setTextual((VarField)newValue);
				}
				else if(newValue instanceof holdenum)
				{
					m_HoldEdit.setHoldEnum((holdenum)newValue);
				}
				else if(newValue == null)
				{
					m_HoldEdit.setTextual((VarField)newValue);
				}
				// In window mode this also recomputes the publication view's 35 percent preferred
				// height.
				setBounds(getBounds());//force a redo of size/bounds
			}
		}
	}

	/**
	 * Detaches this panel from the buttons and the publication view's action events.
	 */
	public void prepareForGc()
	{
		m_Submit.removeActionListener(this);
		m_PubView.removeActionListener(this);
		m_AddBtn.removeActionListener(this);
		m_DelBtn.removeActionListener(this);
		m_AdvanceBtn.removeActionListener(this);
		m_MergeBtn.removeActionListener(this);
	}

	/**
	 * This class is the state of the milser holdings for purposes of
	 * undo/redo.
	 */
	private class milserholdstate implements StateEditable
	{
		private milserholding m_Holding;
		milserholdstate(milserholding h)
		{ m_Holding = h; }

		/**
		 * A null holding stores an empty vector, so the key is always present.
		 */
		public void storeState(Hashtable state)
		{
			// Store our state into the state cache.
			state.put(STATE_ATOM,(m_Holding != null ? m_Holding.getVector() : new Vector()));
		}
		/**
		 * A snapshot without the key is ignored; otherwise the vector goes back into the holding
		 * and the publication view redraws.
		 */
		public void restoreState(Hashtable state)
		{
			// Retrieve our state from the state cache.
			Object data = state.get(STATE_ATOM);
			if (data != null)
			{
				m_Holding.setVector((Vector)data);
				m_PubView.updateView();
			}
		}
	}

	public class SaveAction extends iiiaction
	{
		public SaveAction()
		{
			super(
				"Save",
				"&Save",
				"Save",
				"Save",
				"save_changes.png");
		}

		/**
		 * Pushes the editor's pending changes into the record before updating it, then redraws and
		 * clears undo history, since older snapshots predate the saved record.
		 */
		public void actionPerformed(ActionEvent e)
		{
			busyCursor();
			m_HoldEdit.doUpdate();
			RecordUtils.updateRecord(
				getRecord(), WorkRec.BusyState.LEAVEBUSY, checkinholdingspanel.this );
			m_PubView.updateView();
			m_UndoManager.discardAllEdits();
			setUndoMenu();
			unbusyCursor();
		}
	}

}
