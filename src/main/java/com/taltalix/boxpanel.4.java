package com.taltalix;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.WindowListener;
import java.util.Vector;
import javax.swing.ButtonGroup;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.table.TableColumn;

class boxpanel extends iiipanel implements popuplistener, ActionListener, recordlistener, WindowListener, KeyListener, MouseListener {
	private ILSModel m_ILSModel;
	private cardmodel m_CardModel;
	private cardletmodel m_CardletModel;
	private boxtablemodel m_BoxTableModel;
	private boxtable m_BoxTable;
	private boxrenderer m_BoxRenderer;
	public static milstring m_String = milstring.getInstance();
	private iiipopupmenu m_PopupMenu;
	private iiimenuitem m_CreateCardPopup;
	private iiimenu m_DispFmtPopup;
	private iiimenu m_FunctionPopup;
	private iiimenu m_BoxPopup;
	private iiimenu m_CardPopup;
	private iiimenu m_EnumOpPopup;
	private Vector m_IndexMenu = new Vector();
	private Vector m_SupplementMenu = new Vector();
	private editcard m_EditCard = editcard.getInstance();
	private editbox m_EditBox = editbox.getInstance();
	private ButtonGroup m_PopupDispFmtGroup;
	private ButtonGroup m_PopupFunctionGroup;
	private iiimenuitem m_UndoPopup;
	private iiimenuitem m_RedoPopup;
	private iiimenuitem m_PrintLabel1;
	private iiimenuitem m_PrintRoutingSlip;
	private boolean m_bIsEditable = true;
	private Boolean m_CreatingCard = new Boolean(false);
	private boolean m_bActionsSetup = false;
	private boolean m_bHasClaim = true;
	private boolean m_bHasBind = true;

	private void setupPrintActions(iiiactionmanager actionMgr) {
		iiiaction printLabelAction = new iiiaction("PrintLabel", "&Print Labels") {
			public void actionPerformed(ActionEvent e) {
				printLabels();
			}
		};

		iiiaction routingSlipAction = new iiiaction("PrintRoutingSlip", "Print R&outing Slip") {
			public void actionPerformed(ActionEvent e) {
				printRoutingSlip();
			}
		};
		// Ctrl+P goes to Print Labels while this panel's actions are installed, so Print Table
		// moves to Ctrl+Shift+P. removePrintActions hands Ctrl+P back, so the two methods must
		// stay paired.
		actionMgr.putActionValue("PrintTable", "AcceleratorKey", KeyStroke.getKeyStroke("ctrl shift P"));
		printLabelAction.putValue("AcceleratorKey", KeyStroke.getKeyStroke("ctrl P"));
		routingSlipAction.putValue("AcceleratorKey", KeyStroke.getKeyStroke("alt O"));
		actionMgr.add("&Box Menu", printLabelAction);
		actionMgr.add("&Box Menu", routingSlipAction);
	}

	private void removePrintActions(iiiactionmanager actionMgr) {
		actionMgr.remove("PrintLabel");
		actionMgr.remove("PrintRoutingSlip");
		// Gives Ctrl+P back to Print Table only after Print Labels has been removed.
		actionMgr.putActionValue("PrintTable", "AcceleratorKey", KeyStroke.getKeyStroke("ctrl P"));

	}

	private void createDispSubMenu(iiiactionmanager actionMgr) {
		actionMgr.createRadioSubMenu("&Tools", "Card Displa&y");
		actionMgr.add("Card Displa&y", new iiiaction("BoxMode", "&Box") {
			public void actionPerformed(ActionEvent e) {
				// Box format is selected with 'C', not 'B'.
				boxpanel.this.changeDispFmt('C');
			}
		});
		actionMgr.add("Card Displa&y", new iiiaction("LineMode", "&Line") {
			public void actionPerformed(ActionEvent e) {
				boxpanel.this.changeDispFmt('L');
			}
		});
		actionMgr.add("Card Displa&y", new iiiaction("MARCMode", "&MARC") {
			public void actionPerformed(ActionEvent e) {
				boxpanel.this.changeDispFmt('M');
			}
		});
	}

	private void createFuncSubMenu(iiiactionmanager actionMgr) {
		actionMgr.createRadioSubMenu("&Tools", "Card Fu&nction");
		// Ctrl+K fires on release. Claim and Bind are offered only when their flags are set.
		iiiaction checkinAction = new iiiaction("CheckinFunc", "Check &in_SER") {
			public void actionPerformed(ActionEvent e) {
				boxpanel.this.m_ILSModel.setCurrentFunction(ILSModel.FUNCTION_CHECKIN);
			}
		};
		checkinAction.putValue("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_K, 2, true));
		actionMgr.add("Card Fu&nction", checkinAction);
		if (m_bHasClaim) {
			iiiaction claimAction = new iiiaction("ClaimFunc", "C&laim") {
				public void actionPerformed(ActionEvent e) {
					boxpanel.this.m_ILSModel.setCurrentFunction(ILSModel.FUNCTION_CLAIM);
				}
			};
			claimAction.putValue("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_L, 2, true));
			actionMgr.add("Card Fu&nction", claimAction);
		}
		if (m_bHasBind) {
			iiiaction bindAction = new iiiaction("BindFunc", "&Bind") {
				public void actionPerformed(ActionEvent e) {
					boxpanel.this.m_ILSModel.setCurrentFunction(ILSModel.FUNCTION_BIND);
				}
			};
			bindAction.putValue("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_B, 2, true));
			actionMgr.add("Card Fu&nction", bindAction);
		}
	}

	private void createAdvSubMenu(iiiactionmanager actionMgr) {
		actionMgr.createSubMenu("&Tools", "&Advanced Options");
		actionMgr.add("&Advanced Options", new iiiaction("MoveIssue", "Move &Issue Level") {
			public void actionPerformed(ActionEvent e) {
				// Level numbers 0 issue, 1 supplement and 2 index match the IDs of the popup's
				// Advanced Options items.
				boxpanel.this.moveEnumLevel(0);
			}
		});
		actionMgr.add("&Advanced Options", new iiiaction("MoveSupplement", "Move &Supplement Level") {
			public void actionPerformed(ActionEvent e) {
				boxpanel.this.moveEnumLevel(1);
			}
		});
		actionMgr.add("&Advanced Options", new iiiaction("MoveIndex", "Move Inde&x Level") {
			public void actionPerformed(ActionEvent e) {
				boxpanel.this.moveEnumLevel(2);
			}
		});
	}

	private void createCardSubMenu(iiiactionmanager actionMgr) {
		actionMgr.createSubMenu("&Tools", "&Card Menu");
		iiiaction editAction = new iiiaction("EditCard", "&Edit Card") {
			public void actionPerformed(ActionEvent e) {
				boxpanel.this.modifyCard();
			}
		};
		actionMgr.add("&Card Menu", editAction);
		iiiaction delAction = new iiiaction("DeleteCard", "&Delete Card") {
			public void actionPerformed(ActionEvent e) {
				boxpanel.this.deleteCard();
			}
		};
		actionMgr.add("&Card Menu", delAction);
		iiiaction archAction = new iiiaction("ArchiveCard", "&Archive Card") {
			public void actionPerformed(ActionEvent e) {
				boxpanel.this.archiveCard();
			}
		};
		actionMgr.add("&Card Menu", archAction);
	}

	public cardletmodel getCardlet() {
		return m_CardletModel;
	}

	private void removeToolbar(iiiactionmanager actionMgr) {
		actionMgr.remove("CreateItem");
		actionMgr.remove("ModifyBox");
		actionMgr.remove("Extrapolate");
		actionMgr.remove("CreateCard");
		actionMgr.remove("DeleteBox");
		actionMgr.remove("InsertBBU");
		actionMgr.remove("AddBBU");
		actionMgr.remove("InsertSupplement");
		actionMgr.remove("InsertIndex");
		actionMgr.remove("AddIndex");
		removePrintActions(actionMgr);
		// removePrintActions above also restores Print Table's Ctrl+P accelerator. ClaimFunc and
		// BindFunc are removed even when their flags kept them from being added.
		actionMgr.remove("EditCard");
		actionMgr.remove("DeleteCard");
		actionMgr.remove("ArchiveCard");
		actionMgr.remove("MoveIssue");
		actionMgr.remove("MoveSupplement");
		actionMgr.remove("MoveIndex");
		actionMgr.remove("BoxMode");
		actionMgr.remove("LineMode");
		actionMgr.remove("MARCMode");
		actionMgr.remove("CheckinFunc");
		actionMgr.remove("ClaimFunc");
		actionMgr.remove("BindFunc");
		actionMgr.remove("Undo");
		actionMgr.remove("Redo");
		actionMgr.removeSubMenu("&Tools", "&Box Menu");
		actionMgr.removeSubMenu("&Tools", "&Card Menu");
		actionMgr.removeSubMenu("&Tools", "&Advanced Options");
		actionMgr.removeSubMenu("&Tools", "Card Displa&y");
		actionMgr.removeSubMenu("&Tools", "Card Fu&nction");
		actionMgr = null;
	}

	public void quit() {
		// A card still being created is abandoned on quit. Its edit dialog is hidden and its
		// unfinished cardlet is deleted from the card model before selection and cardlet are
		// cleared.
		synchronized (m_CreatingCard) {
			if (m_CreatingCard.booleanValue()) {
				iiidialog d = iiidialog.getIiipanelParent(m_EditCard);
				if (d != null) {
					d.setVisible(false);
				}
				m_CardModel.deleteCardlet(m_CardletModel);
				m_CreatingCard = new Boolean(false);
			}
		}
		clearSelected();
		setCardlet(null, null);
	}

	public void setupActions(iiiactionmanager actionMgr) {
		// Set first, so the toolbar, function groups and menus are built with the flag already on.
		m_bActionsSetup = true;
		updateToolbar(actionMgr);
		setFunctionGroups(actionMgr);
		setMenus(actionMgr);
	}

	void resetActionSetup() {
		m_bActionsSetup = false;
	}

	public void removeActions(iiiactionmanager actionMgr) {
		// Leaving while Claim is the current function runs updateClaimon before the actions are
		// torn down.
		if (m_ILSModel.getCurrentFunction() == ILSModel.FUNCTION_CLAIM)
			updateClaimon();
		// A null manager skips only the action removal. The setup flag is cleared either way.
		if (actionMgr != null) {
			removeToolbar(actionMgr);
			refreshMainFrame();
		}
		m_bActionsSetup = false;
	}

	public void setEditable(boolean bIsEditable) {
		m_bIsEditable = bIsEditable;
		// The box table, card editor and box editor become editable only if both the requested
		// flag and canEditCheckin allow it. m_bIsEditable keeps the requested value alone.
		m_BoxTableModel.setEditable(bIsEditable && canEditCheckin());
		m_EditCard.setEditable(bIsEditable && canEditCheckin());
		m_EditBox.setEditable(bIsEditable && canEditCheckin());
	}

	public boolean updateStatusBar(boolean bForce, boolean bClear) {
		// When the base class declines the update, the status label is left untouched.
		if (super.updateStatusBar(bForce, bClear) == false) {
			return false;
		}

		// A cardlet that reports itself not good shows its own error text in place of the normal
		// status.
		if ((m_CardletModel != null) && (m_CardletModel.isCardletModelGood() == false)) {
			String error = m_CardletModel.getErrorMsg();
			updateStatusLabel(error);
		} else {
			updateStatusLabel();
		}
		return true;
	}

	public void tableChanged() {
		m_BoxTableModel.tableChanged();
	}

	private iiimenu createBoxMenu() {
		iiimenu boxPopup = new iiimenu(m_String.getString("&Box Menu"));

		boxPopup.getAccessibleContext().setAccessibleDescription("Box Menu");
		boxPopup.setMnemonic(m_String.getMnemonic("&Box Menu"));

		// Modifier arguments are InputEvent masks: 1 shift, 2 ctrl, 8 alt, and their sums 3, 9 and
		// 10. The third argument fires on key release.
		KeyStroke Key = null;
		
		// Item IDs are not in menu order and must stay in step with the popup handler. Create Item
		// is 5, Modify 0, Extrapolate 1, Delete 2, Update 3 and Refresh 4.
		Key = KeyStroke.getKeyStroke('R', 2, true);
		boxPopup.addMenuItem(createMenuitem("&Create Item for Box", 5, Key));
		Key = KeyStroke.getKeyStroke('M', 2, true);
		boxPopup.addMenuItem(createMenuitem("&Modify Boxes Individually", 0, Key));
		Key = KeyStroke.getKeyStroke('O', 2, true);
		boxPopup.addMenuItem(createMenuitem("&Extrapolate Boxes", 1, Key));
		Key = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, true);
		boxPopup.addMenuItem(createMenuitem("&Delete Boxes", 2, Key));
		Key = KeyStroke.getKeyStroke('U', 2, true);
		boxPopup.addMenuItem(createMenuitem("&Update Boxes as a Group", 3, Key));
		Key = KeyStroke.getKeyStroke('R', 3, true);
		boxPopup.addMenuItem(createMenuitem("&Refresh Expected Dates", 4, Key));

		boxPopup.addSeparator();

		Key = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0, true);
		boxPopup.addMenuItem(createMenuitem("&Insert Issue Boxes before Selected", 7, Key));

		Key = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 8, true);
		boxPopup.addMenuItem(createMenuitem("&Add Issue Boxes at End of Card", 6, Key));

		boxPopup.addSeparator();

		Key = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 1, true);
		iiimenuitem imi = createMenuitem("Insert Supp&lement Boxes before Selected", 9, Key);
		// Both supplement items are also kept in m_SupplementMenu. Both index items below are kept
		// in m_IndexMenu in the same way.
		m_SupplementMenu.addElement(imi);
		boxPopup.addMenuItem(imi);

		Key = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 9, true);
		imi = createMenuitem("Add &Supplement Boxes at End of Card", 8, Key);
		m_SupplementMenu.addElement(imi);
		boxPopup.addMenuItem(imi);

		boxPopup.addSeparator();

		Key = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 2, true);
		imi = createMenuitem("Insert Inde&x Boxes before Selected", 11, Key);
		m_IndexMenu.addElement(imi);
		boxPopup.addMenuItem(imi);

		Key = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 10, true);
		imi = createMenuitem("Add I&ndex Boxes at End of Card", 10, Key);
		m_IndexMenu.addElement(imi);
		boxPopup.addMenuItem(imi);

		boxPopup.addPopupListener(this);

		return boxPopup;
	}

	private iiimenuitem createMenuitem(String sName, int id, KeyStroke Key) {
		iiimenuitem item = new iiimenuitem(m_String.getString(sName), id);
		char cMnemonic = m_String.getMnemonic(sName);

		// A mnemonic of 0 means the label has none, so none is set.
		if (cMnemonic != 0) {
			item.setMnemonic(cMnemonic);
		}
		if (Key != null) {
			item.setAccelerator(Key);
		}
		return item;
	}

	private iiimenu createDispFmtMenu(ButtonGroup group) {
		iiimenu dispFmtPopup = new iiimenu(m_String.getString("Card Displa&y"));

		dispFmtPopup.getAccessibleContext().setAccessibleDescription("Card Display");
		dispFmtPopup.setMnemonic(m_String.getMnemonic("Card Displa&y"));

		iiiradiomenuitem rmi = new iiiradiomenuitem(m_String.getString("&Box"), 0);

		rmi.setMnemonic(m_String.getMnemonic("&Box"));
		group.add(rmi);
		dispFmtPopup.addMenuItem(rmi);
		rmi = new iiiradiomenuitem(m_String.getString("&Line"), 1);
		rmi.setMnemonic(m_String.getMnemonic("&Line"));
		group.add(rmi);
		dispFmtPopup.addMenuItem(rmi);
		rmi = new iiiradiomenuitem(m_String.getString("&MARC"), 2);
		rmi.setMnemonic(m_String.getMnemonic("&MARC"));
		group.add(rmi);
		dispFmtPopup.addMenuItem(rmi);
		dispFmtPopup.addPopupListener(this);
		return dispFmtPopup;
	}

	/**
	 * Radio IDs do not follow menu order: Check in is 0, Bind is 1 and Claim is 2. Claim and Bind
	 * are added only when m_bHasClaim or m_bHasBind is set.
	 */
	private iiimenu createFunctionMenu(ButtonGroup group) {
		iiimenu functionPopup = new iiimenu(m_String.getString("Card Fu&nction"));

		functionPopup.getAccessibleContext().setAccessibleDescription("Card Function");
		functionPopup.setMnemonic(m_String.getMnemonic("Card Fu&nction"));

		// The Ctrl+K, Ctrl+L and Ctrl+B keystrokes match those given to the Card Function actions
		// in createFuncSubMenu.
		KeyStroke Key = KeyStroke.getKeyStroke(KeyEvent.VK_K, 2, true);
		iiiradiomenuitem rmi = createradiomenuitem("Check &in_SER", 0, Key);
		group.add(rmi);
		functionPopup.addMenuItem(rmi);

		if (m_bHasClaim) {
			Key = KeyStroke.getKeyStroke(KeyEvent.VK_L, 2, true);
			rmi = createradiomenuitem("C&laim", 2, Key);
			group.add(rmi);
			functionPopup.addMenuItem(rmi);
		}

		if (m_bHasBind) {
			Key = KeyStroke.getKeyStroke(KeyEvent.VK_B, 2, true);
			rmi = createradiomenuitem("&Bind", 1, Key);
			group.add(rmi);
			functionPopup.addMenuItem(rmi);
		}

		functionPopup.addPopupListener(this);
		return functionPopup;
	}

	private iiiradiomenuitem createradiomenuitem(String sName, int nID, KeyStroke Key) {
		iiiradiomenuitem item = new iiiradiomenuitem(m_String.getString(sName), nID);
		char cMnemonic = m_String.getMnemonic(sName);

		if (cMnemonic != 0) {
			item.setMnemonic(cMnemonic);
		}
		if (Key != null) {
			// Radio items also register their accelerator with this panel as a popup accelerator,
			// which plain menu items do not.
			item.setAccelerator(Key);
			item.addIiiPopUpAccelerator(this, Key, "DummyString");
		}
		return item;
	}

	private iiimenu createCardMenu() {
		iiimenu cardPopup = new iiimenu(m_String.getString("Card &Menu"));

		cardPopup.getAccessibleContext().setAccessibleDescription("Card Menu");
		cardPopup.setMnemonic(m_String.getMnemonic("Card &Menu"));

		KeyStroke Key = null;

		Key = KeyStroke.getKeyStroke(KeyEvent.VK_E, 2, true);
		cardPopup.addMenuItem(createMenuitem("&Edit Card", 0, Key));
		cardPopup.addMenuItem(createMenuitem("&Delete Card", 1, null));
		cardPopup.addMenuItem(createMenuitem("&Archive Card", 2, null));

		cardPopup.addPopupListener(this);

		return cardPopup;
	}

	private iiimenu createEnumOperations() {
		iiimenu EnumOper = new iiimenu(m_String.getString("&Advanced Options"));

		EnumOper.getAccessibleContext().setAccessibleDescription("Advanced Options");
		EnumOper.setMnemonic(m_String.getMnemonic("&Advanced Options"));

		EnumOper.addMenuItem(createMenuitem("Move &Issue Level", 0, null));
		EnumOper.addMenuItem(createMenuitem("Move &Supplement Level", 1, null));
		EnumOper.addMenuItem(createMenuitem("Move Inde&x Level", 2, null));

		EnumOper.addPopupListener(this);

		return EnumOper;
	}

	private void loadBoxTable() {
		// With no cardlet the table is built over an empty vector, so the model is never null.
		if (m_CardletModel == null) {
			m_BoxTableModel = new boxtablemodel(new Vector());
		} else
			m_BoxTableModel = new boxtablemodel(m_CardletModel.getBoxVector());

		m_BoxTable = new boxtable();
		m_BoxTable.addKeyListener(this);
		m_BoxTable.addMouseListener(this);
		m_BoxTable.setModel(m_BoxTableModel);
		m_BoxTable.setFont(getFont());
		m_BoxTable.setShowGrid(true);
		// 4 is JTable's AUTO_RESIZE_ALL_COLUMNS.
		m_BoxTable.sizeColumnsToFit(4);
		m_BoxTable.setCellSelectionEnabled(true);
		// 2 is multiple-interval selection, so separate groups of boxes can be selected together.
		m_BoxTable.setSelectionMode(2);
		m_BoxTable.setTableHeader(null);

		uipropertychangelistener uiListen = new uipropertychangelistener(m_BoxTable);

		// Keeps the table styled after look-and-feel changes. The popup menu is registered the
		// same way at the end.
		UIManager.addPropertyChangeListener(uiListen);

		m_BoxRenderer = new boxrenderer();
		m_BoxTable.setDefaultRenderer(Object.class, m_BoxRenderer);
		m_BoxTable.setDoubleBuffered(true);
		m_BoxTable.setBackground(getBackground().darker());
		m_BoxTable.setIntercellSpacing(new Dimension(2, 2));
		m_BoxTable.setComponentOrientation(computil.getDefaultComponentOrientation());

		m_PopupDispFmtGroup = new ButtonGroup();
		m_DispFmtPopup = createDispFmtMenu(m_PopupDispFmtGroup);

		m_PopupFunctionGroup = new ButtonGroup();
		m_FunctionPopup = createFunctionMenu(m_PopupFunctionGroup);

		m_BoxPopup = createBoxMenu();

		KeyStroke Key = KeyStroke.getKeyStroke('P', 2, true);
		// Print items take IDs 12 and 13, after the 0-11 used by the other box menu items.
		m_PrintLabel1 = createMenuitem("&Print Labels", 12, Key);
		m_BoxPopup.addSeparator();
		m_BoxPopup.addMenuItem(m_PrintLabel1);

		Key = KeyStroke.getKeyStroke('O', 8, true);
		m_PrintRoutingSlip = createMenuitem("Print R&outing Slip", 13, Key);
		m_BoxPopup.addMenuItem(m_PrintRoutingSlip);

		m_CardPopup = createCardMenu();
		m_EnumOpPopup = createEnumOperations();

		m_PopupMenu = new iiipopupmenu();
		// IDs are per menu: Create card 0, Undo 1 and Redo 2 overlap other menus' IDs without
		// conflict.
		m_CreateCardPopup = createMenuitem("Create car&d", 0, null);
		m_PopupMenu.addMenuItem(m_CreateCardPopup);

		m_PopupMenu.addSeparator();
		m_PopupMenu.add(m_BoxPopup);
		m_PopupMenu.add(m_EnumOpPopup);
		m_PopupMenu.add(m_CardPopup);
		m_PopupMenu.add(m_DispFmtPopup);
		m_PopupMenu.add(m_FunctionPopup);

		m_PopupMenu.addSeparator();

		Key = KeyStroke.getKeyStroke('Z', 2, true);
		m_UndoPopup = createMenuitem("&Undo", 1, Key);
		Key = KeyStroke.getKeyStroke('Y', 2, true);
		m_RedoPopup = createMenuitem("&Redo", 2, Key);
		m_PopupMenu.addMenuItem(m_UndoPopup);
		m_PopupMenu.addMenuItem(m_RedoPopup);

		m_PopupMenu.addPopupComponent(m_BoxTable);
		m_PopupMenu.addPopupListener(this);

		UIManager.addPropertyChangeListener(new uipropertychangelistener(m_PopupMenu));
	}

	private void adjustCardBoxSize(int width, int height) {
		Font f = m_BoxTable.getFont();

		if (f == null)
			return;
		FontMetrics fm = getFontMetrics(f);
		if (fm == null)
			return;
		Dimension d = new Dimension(fm.getMaxAdvance() * 5, fm.getHeight() * 6);

		if ((d.height <= 0) || (d.width <= 0))
			return;
		// Fit as many box columns as the width allows, between 1 and 12
		int nColumns = (width - 12) / d.width;
		if (nColumns <= 0)
			nColumns = 1;
		else if (nColumns > 12)
			nColumns = 12;
		m_BoxTableModel.setColumnCount(nColumns);

		// Width per column, with a 10-pixel margin on each side. For example, width 812 and a cell
		// width of 100 give (812 - 12) / 100 = 8 columns, each (812 - 20) / 8 = 99 pixels.
		int nPixels = (int) (1.0F * (width - 2 * 10) / nColumns);

		m_BoxTable.setRowHeight(d.height);
		for (int i = 0; i < m_BoxTable.getColumnCount(); i++) {
			TableColumn col = m_BoxTable.getColumnModel().getColumn(i);
			col.setPreferredWidth(nPixels);
			col.setResizable(false);
		}
		tableChanged();
	}
}
