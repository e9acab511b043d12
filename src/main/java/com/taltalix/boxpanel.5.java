package com.taltalix;
import com.taltalix.common.record.LinkUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.WindowListener;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableColumn;
import javax.swing.undo.StateEdit;
import javax.swing.undo.UndoManager;

class boxpanel extends iiipanel implements popuplistener, ActionListener,
		recordlistener, WindowListener, KeyListener, MouseListener

{

	private cardmodel m_CardModel;

	private cardletmodel m_CardletModel;

	private boxtablemodel m_BoxTableModel;

	private boxtable m_BoxTable;

	private Calendar m_CheckInDate;

	public static milstring m_String = milstring.getInstance();

	private editcard m_EditCard = editcard.getInstance();

	private editbox m_EditBox = editbox.getInstance();

	/**
	 * Static, so every boxpanel shares one undo history, and discarding it in createCard also
	 * clears edits made in other panels.
	 */
	private static UndoManager m_UndoManager = new UndoManager();

	private StateEdit m_CurrentEdit;

	private milsercardstate m_CardState;

	private boolean m_bCreateItem = false;

	private String m_sHoldUpd;

	private boolean m_bCanPrintLabels = false;

	private boolean m_bPrintLabels = false;

	private boolean m_bPrtRoutSlipWhenCheckIn = false;

	private boolean m_bPrtRoutSlipOnDemand = false;

	private boolean m_bStopLooping;

	private int m_nCurrentItem = -1;

	private boolean m_bIsEditable = true;

	/**
	 * Anchor cell of the selection, with x as row and y as column. Null means getFirstSelected
	 * must take it from the table again.
	 */
	private Point m_FixedPoint = new Point(0, 0);

	private Boolean m_CreatingCard = new Boolean(false);

	private String m_sLastEditCardAction;

	/**
	 * Non-card formats give every column the panel width less a 12-pixel margin, and make rows two
	 * text lines high. For example, a width of 412 and a font height of 15 give 400-wide columns
	 * and 30-pixel rows. Nothing changes when the font or metrics are missing or the size is not
	 * positive.
	 */
	private void adjustOtherBoxSize(int width, int height) {
		Font f = m_BoxTable.getFont();
		if (f == null)
			return;

		FontMetrics fm = getFontMetrics(f);
		if (fm == null)
			return;

		Dimension d = new Dimension(width - 12, fm.getHeight() * 2);

		if (d.height <= 0 || d.width <= 0)
			return;

		m_BoxTable.setRowHeight(d.height);

		for (int i = 0; i < m_BoxTable.getColumnCount(); i++) {
			TableColumn col = m_BoxTable.getColumnModel().getColumn(i);

			col.setPreferredWidth(d.width);
			col.setResizable(false);
		}
		tableChanged();
	}

	private void adjustBoxSize(int width, int height) {
		// The selection is kept as box models rather than cells, so it can be selected again after
		// the new layout moves the boxes.
		Vector v = getSelectedBoxModels();
		if (width <= 0 || height <= 0)
			return;
		if (m_CardletModel == null)
			return;
		if (m_CardletModel.getBoxCnt() <= 0)
			return;

		char cDispFmt = m_CardletModel.getCardModel().getDispFmt();

		switch (cDispFmt) {
		case 'C':
			adjustCardBoxSize(width, height);
			break;
		default:
			adjustOtherBoxSize(width, height);
			break;
		}
		clearSelected();
		// Dropping the cached anchor makes getFirstSelected take it from the restored selection,
		// which is then scrolled into view.
		m_FixedPoint = null;
		selectBoxes(v);
		Point p = getFirstSelected();
		if (p != null)
			m_BoxTable.scrollRectToVisible(m_BoxTable.getCellRect(p.x, 0, true));
	}

	private void updateStatusLabel() {
		updateStatusLabel(null);
	}

	private void updateStatusLabel(String message) {
		if (!isShowing())
			return;

		statusbar statusBar = statusbar.getStatusBar(this);

		if (message != null)
			statusBar.setMessageTray(message);
		else
			statusBar.setMessageTray(" ");

		if (m_CardletModel == null)
			statusBar.setResultsTray(" ");
		else
			statusBar.setResultsTray("" + m_CardletModel.getBoxCnt() + " "
					+ m_String.getString("boxes"));

		if (m_bIsEditable)
			statusBar.setStateTray(" ");
		else
			statusBar.setStateTray("View Only Mode");
	}

	/**
	 * Each size setter lays out the boxes again after the superclass applies the new size.
	 */
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		adjustBoxSize(width, height);
	}

	public void setBounds(Rectangle r) {
		super.setBounds(r);
		adjustBoxSize(r.width, r.height);
	}

	public void setSize(int width, int height) {
		super.setSize(width, height);
		adjustBoxSize(width, height);
	}

	public void setSize(Dimension d) {
		super.setSize(d);
		adjustBoxSize(d.width, d.height);
	}

	public void setCheckInDate(Calendar date) {
		m_CheckInDate = date;
	}

	public void setPrintRoutingSlipWhenCheckIn(boolean b) {
		m_bPrtRoutSlipWhenCheckIn = b;
	}

	public void setPrintRoutingSlipOnDemand(boolean b) {
		m_bPrtRoutSlipOnDemand = b;
	}

	public void setPrintLabels(boolean b) {
		m_bPrintLabels = b;
	}

	public void setCanPrintLabels(boolean b) {
		m_bCanPrintLabels = b;
	}

	public void setCreateItem(boolean b) {
		m_bCreateItem = b;
	}

	public void setHoldUpd(String s) {
		m_sHoldUpd = s;
	}

	public boolean printLabelsEnabled() {
		loginOptions MilOpt = optionscache.getInstance();
		boolean bPrintLabelsEnabled = MilOpt
				.getBooleanValue(OptionKey.ENABLE_PRINT_LABELS);
		return bPrintLabelsEnabled;
	}

	public boolean checkinDialogEnabled() {
		loginOptions MilOpt = optionscache.getInstance();
		boolean bCheckinDialogEnabled = MilOpt
				.getBooleanValue(OptionKey.SHOW_CHECKIN_DIALOG);
		return bCheckinDialogEnabled;
	}

	private Point getFirstSelected() {
		if (m_FixedPoint == null)
			m_FixedPoint = m_BoxTable.getMinSelection();
		return m_FixedPoint;
	}

	/**
	 * Scans cells backwards in row-major order and returns the first selected cell that is not the
	 * anchor. If the anchor is met first, it looks for the nearest unselected cell before it and
	 * returns the cell after that, wrapping to column 0 of the next row. The result is then the
	 * start of the run ending at the anchor. It returns (0,0) if nothing is found. m_FixedPoint
	 * must be set beforehand.
	 */
	private Point getLastSelected() {
		boolean bValue = true;

		for (int i = m_BoxTableModel.getRowCount() - 1; i >= 0; i--) {
			for (int j = m_BoxTableModel.getColumnCount() - 1; j >= 0; j--) {
				if (m_BoxTable.isCellSelected(i, j) == bValue) {
					if (i != m_FixedPoint.x || j != m_FixedPoint.y)
						if (!bValue)
							if (j == m_BoxTableModel.getColumnCount() - 1)
								return new Point(i + 1, 0);
							else
								return new Point(i, j + 1);
						else
							return new Point(i, j);
					else
						bValue = false;
				}
			}
		}
		return new Point(0, 0);
	}

	/**
	 * Returns the cell before p in row-major order, wrapping to the last column of the previous
	 * row. Returns null when p is the first cell or the table has no columns.
	 */
	private Point previousBox(Point p) {
		for (int i = p.x; i >= 0; i--) {
			int j;
			if (i == p.x)
				j = p.y - 1;
			else
				j = m_BoxTableModel.getColumnCount() - 1;
			if (j >= 0)
				return new Point(i, j);
		}
		return null;
	}

	public void selectCell(int nRow, int nCol) {
		m_BoxTable.setCellSelectionInterval(nRow, nCol, nRow, nCol);
		notifyParentOfSelection();
	}

	/**
	 * The whole selection is cleared and reapplied, so it is rebuilt from every selected cell
	 * except the given one.
	 */
	public void deSelectCell(int nRow, int nCol) {
		Vector v = new Vector();
		for (int i = 0; i < m_BoxTableModel.getRowCount(); i++)
			for (int j = 0; j < m_BoxTableModel.getColumnCount(); j++)
				if (m_BoxTable.isCellSelected(i, j)) {
					if (nRow != i || nCol != j)
						v.addElement(new Point(i, j));
				}
		clearSelected();
		m_BoxTable.setCellSelectionInterval(v);
	}

	/**
	 * getFirstSelected runs first so that the anchor getLastSelected depends on is set. A null
	 * anchor means no selection and gives false.
	 */
	public boolean isMultipleSelected() {
		Point first = getFirstSelected();
		if (first != null && !getLastSelected().equals(first))
			return true;
		else
			return false;
	}

	private void modifyBox(int row, int col) {
		boxmodel m = (boxmodel) m_BoxTableModel.getValueAt(row, col);
		if (m == null)
			return;

		prepEditBox();
		m_EditBox.setMode(0, m, m_CardletModel, m_BoxTable);
		m_EditBox.startPanel();
		Rectangle r = new Rectangle(375, 639);
		showDfltDialog(m_EditBox, editbox.MODIFY_BOX_TITLE, r);
		clearEditBox();
	}

	/**
	 * Opens one dialog per selected box, in selection order. The snapshot taken before the first
	 * box makes all these edits undo as one step. Stopping on the first box saves nothing, and
	 * stopping later saves the edits made so far. An empty selection saves nothing.
	 */
	public void modifySelectedBoxes() {
		Vector v = getSelectedBoxes();

		StateEdit tmp = new StateEdit(m_CardState);

		m_CurrentEdit = null;
		m_bStopLooping = false;

		int i = 0;
		while (i < v.size()) {
			Point p = (Point) v.elementAt(i);
			modifyBox(p.x, p.y);
			if (m_bStopLooping)
				if (i == 0)
					return;
				else
					break;
			i++;
		}

		if (i > 0)
			saveCurrentEdit(tmp);
	}

	private void prepEditCard() {
		m_EditCard.addActionListener(this);
	}

	private void clearEditCard() {
		m_EditCard.removeActionListener(this);
	}

	public void modifyCard() {
		m_CurrentEdit = new StateEdit(m_CardState);

		prepEditCard();
		m_EditCard.setMode(0, m_CardletModel, m_BoxTable);
		m_EditCard.startPanel();

		Rectangle r = new Rectangle(375, 625);

		if (AppContext.isWebSkin())
			r = new Rectangle(600, 625);

		// Checked last, so enumeration type 'A' gets 800x600 even under the web skin.
		if (m_CardletModel.getBBULink().getEnumType() == 'A')
			r = new Rectangle(800, 600);

		showDfltDialog(m_EditCard, editlink.EDIT_CARD_TITLE, r);

		clearEditCard();

		refreshMainFrame();
	}

	/**
	 * An existing index link needs no dialog and counts as success. Otherwise, success means the
	 * last edit card action is set and is neither quit nor escape.
	 */
	public boolean startIndexLink() {
		if (m_CardletModel.getIndexLink() != null)
			return true;

		m_CurrentEdit = new StateEdit(m_CardState);

		prepEditCard();
		m_EditCard.setMode(10, m_CardletModel, m_BoxTable);
		editlink tempeditlink = m_EditCard.startIndexLink();

		showDfltDialog(m_EditCard, editlink.START_INDEX_BOXES_TITLE,
				new Rectangle(800, 600));

		tempeditlink.resetWarning();
		clearEditCard();

		return (m_sLastEditCardAction != null
				&& !m_sLastEditCardAction.equals("QUIT_ACTION") && !m_sLastEditCardAction
					.equals("ESCAPE_ACTION"));
	}

	/**
	 * Follows the same rules as startIndexLink, for the supplement link.
	 */
	public boolean startSupplementLink() {
		if (m_CardletModel.getSupplementLink() != null)
			return true;

		m_CurrentEdit = new StateEdit(m_CardState);

		prepEditCard();
		m_EditCard.setMode(11, m_CardletModel, m_BoxTable);
		editlink tempeditlink = m_EditCard.startSupplementLink();

		showDfltDialog(m_EditCard, editlink.START_SUPPLEMENT_BOXES_TITLE,
				new Rectangle(375, 485));

		tempeditlink.resetWarning();
		clearEditCard();

		return (m_sLastEditCardAction != null
				&& !m_sLastEditCardAction.equals("QUIT_ACTION") && !m_sLastEditCardAction
					.equals("ESCAPE_ACTION"));
	}

	public cardletmodel createCard() {
		// A call made while a card is being created returns the current cardlet without opening a
		// second dialog. The flag is cleared once the dialog closes.
		synchronized (m_CreatingCard) {
			if (m_CreatingCard)
				return m_CardletModel;
			else
				m_CreatingCard = new Boolean(true);
		}
		m_nCurrentItem = 0;
		// Records are linked and undo history is discarded only when a new cardlet is made. An
		// existing cardlet is logged and passed to the create dialog unchanged.
		if (m_CardletModel == null) {
			LinkUtils.linkRecords(getBibRecord(), m_CardModel.getRecord());
			m_CardletModel = m_CardModel.newCardlet();
			m_UndoManager.discardAllEdits();
		} else {
			System.out
					.println("***BOXPANEL: attempting to overwrite existing cardlet");
			iiilog.sysprint("BOXPANEL: attempting to overwrite existing cardlet");
		}
		prepEditCard();

		m_CurrentEdit = new StateEdit(m_CardState);
		m_EditCard.setMode(1, m_CardletModel, m_BoxTable);
		m_EditCard.startPanel();

		showDfltDialog(m_EditCard, editlink.CREATE_CARD_TITLE, new Rectangle(
				500, 690));

		clearEditCard();

		synchronized (m_CreatingCard) {
			m_CreatingCard = new Boolean(false);
		}
		return m_CardletModel;
	}

	private void extrapolateBoxes() {
		if (m_CardletModel == null)
			return;
		if (m_CardletModel.getBoxCnt() <= 0)
			return;

		m_CurrentEdit = new StateEdit(m_CardState);

		prepEditCard();
		m_EditCard.setMode(2, m_CardletModel, m_BoxTable);
		m_EditCard.startPanel();

		showDfltDialog(m_EditCard, editlink.EXTRAPOLATE_TITLE, new Rectangle(
				375, 400));

		clearEditCard();
	}

	/**
	 * Recomputes the expected dates of the selected boxes that have not
	 * arrived, after the last arrived one, from the cover date pattern of the
	 * selected boxes up to that point.
	 */
	private void refreshExpectedDates() {
		Vector vSelectedBoxes = getSelectedBoxModels();
		if (vSelectedBoxes.size() == 0) {
			updateStatusLabel("No update to this checkin card");
			return;
		}
		// Count the selected boxes that have arrived.
		int nTotalArrivedBoxes = 0;
		for (int i = 0; i < vSelectedBoxes.size(); i++)
			if (((boxmodel) vSelectedBoxes.elementAt(i)).isHere())
				nTotalArrivedBoxes++;

		if (nTotalArrivedBoxes == 0) {
			updateStatusLabel("No update to this checkin card");
			return;
		}

		// Cache the start trans diff.
		Vector vIssuePattern = new Vector();
		Vector vSupplementPattern = new Vector();
		Vector vIndexPattern = new Vector();

		int nArrivedBoxesIndex = 0;
		int index = 0;

		// Walks up to and including the last arrived box, collecting each type's cover trans diffs
		// from every box passed, arrived or not. For example, with arrived, arrived, not, arrived,
		// not, not, it stops at index 4, and the first four boxes form the patterns.
		for (index = 0; index < vSelectedBoxes.size()
				&& nArrivedBoxesIndex < nTotalArrivedBoxes; index++) {
			boxmodel box = (boxmodel) vSelectedBoxes.elementAt(index);
			if (box.isHere()) {
				nArrivedBoxesIndex++;
			}

			if (box.isIssue())
				vIssuePattern.addElement(((boxmodel) vSelectedBoxes
						.elementAt(index)).getCoverTransDiff());

			if (box.isSupplement())
				vSupplementPattern.addElement(((boxmodel) vSelectedBoxes
						.elementAt(index)).getCoverTransDiff());

			if (box.isIndex())
				vIndexPattern.addElement(((boxmodel) vSelectedBoxes
						.elementAt(index)).getCoverTransDiff());

		}
		// the index after the last arrived box.
		int nIndexAfterLastArrivedBox = index;

		// The last arrived box is the last selected one, so no later boxes are left to update.
		if (nIndexAfterLastArrivedBox == vSelectedBoxes.size()) {
			updateStatusLabel("No update to this checkin card");
			return;
		}

		boolean bAllBoxesHaveCoverDates = true;

		int issuePatternIndex = 0;
		int supplementPatternIndex = 0;
		int indexPatternIndex = 0;
		// Each later box that has not arrived takes the next pattern entry of its own type.
		for (int i = nIndexAfterLastArrivedBox; i < vSelectedBoxes.size(); i++) {
			boxmodel box = (boxmodel) vSelectedBoxes.elementAt(i);
			if (!box.isHere()) {
				if (box.isIssue() && vIssuePattern.size() > 0) {
					bAllBoxesHaveCoverDates &= box
							.adjustTransDiff((int[]) vIssuePattern
									.elementAt(issuePatternIndex));
					issuePatternIndex++;
				}

				if (box.isSupplement() && vSupplementPattern.size() > 0) {
					bAllBoxesHaveCoverDates &= box
							.adjustTransDiff((int[]) vSupplementPattern
									.elementAt(supplementPatternIndex));
					supplementPatternIndex++;
				}

				if (box.isIndex() && vIndexPattern.size() > 0) {
					bAllBoxesHaveCoverDates &= box
							.adjustTransDiff((int[]) vIndexPattern
									.elementAt(indexPatternIndex));
					indexPatternIndex++;
				}
			}

			// Patterns repeat. With three issue entries, successive issues use entries 0, 1, 2, 0,
			// 1 and so on.
			if (issuePatternIndex == vIssuePattern.size())
				issuePatternIndex = 0;

			if (supplementPatternIndex == vSupplementPattern.size())
				supplementPatternIndex = 0;

			if (indexPatternIndex == vIndexPattern.size())
				indexPatternIndex = 0;

		}

		// The card change is announced even when some boxes lacked cover dates.
		if (bAllBoxesHaveCoverDates)
			updateStatusLabel();
		else
			updateStatusLabel("One or more boxes does not have a cover date");
		fireActionEvent("CARD_CHANGED_ACTION");
		refreshMainFrame();
	} // refreshExpectedDates

	private boxmodel getFirstSelectedBox() {
		if (m_BoxTable == null)
			return null;

		for (int i = 0; i < m_BoxTableModel.getRowCount(); i++) {
			for (int j = 0; j < m_BoxTableModel.getColumnCount(); j++) {
				if (m_BoxTable.isCellSelected(i, j)) {
					return (boxmodel) m_BoxTableModel.getValueAt(i, j);
				}
			}
		}

		return null;
	}

	/**
	 * nOp 0, 1 or 2 picks the link model through getModelType. Any other value, a missing model,
	 * or one without enumeration levels does nothing.
	 */
	private void moveEnumLevel(int nOp) {
		int modelType = getModelType(nOp);

		if (modelType < 0)
			return;

		linkmodel Model = m_CardletModel.getLinkModel(modelType);

		if (Model == null)
			return;

		int nMaxLevel = Model.getEnumLevelCount();

		if (nMaxLevel <= 0)
			return;

		milmsgbox Editor = new milmsgbox("Move Enumeration Level", 5);

		JRadioButton aFromBtn[] = new JRadioButton[nMaxLevel];
		JRadioButton aToBtn[] = new JRadioButton[nMaxLevel];
		ButtonGroup FromBG = new ButtonGroup();
		ButtonGroup ToBG = new ButtonGroup();

		int nFrom = -1;
		int nTo = -1;
		int nRetValue = -1;

		JPanel FromPanel = new JPanel(new GridLayout(nMaxLevel, 1));
		FromPanel.setBorder(BorderFactory
				.createBevelBorder(BevelBorder.LOWERED));

		JPanel ToPanel = new JPanel(new GridLayout(nMaxLevel, 1));
		ToPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));

		// Button i in each column stands for enumeration level i, which is how the chosen indexes
		// are read back.
		for (int i = 0; i < nMaxLevel; i++) {
			aFromBtn[i] = new JRadioButton(Model.getEnumLevel(i));
			FromBG.add(aFromBtn[i]);
			FromPanel.add(aFromBtn[i]);

			aToBtn[i] = new JRadioButton(Model.getEnumLevel(i));
			ToBG.add(aToBtn[i]);
			ToPanel.add(aToBtn[i]);
		}

		JPanel MainPanel = new JPanel();
		JPanel FromOutPanel = new JPanel(new BorderLayout());
		JPanel ToOutPanel = new JPanel(new BorderLayout());
		MainPanel.setBorder(computil.createTitledBorder("Please Select"));

		TitledBorder border = computil.createTitledBorder("From:");
		border.setBorder(BorderFactory.createEmptyBorder());
		FromOutPanel.setBorder(border);
		FromOutPanel.add(FromPanel, BorderLayout.CENTER);

		border = computil.createTitledBorder("To:");
		border.setBorder(BorderFactory.createEmptyBorder());
		ToOutPanel.setBorder(border);
		ToOutPanel.add(ToPanel, BorderLayout.CENTER);

		MainPanel.add(FromOutPanel);
		// The empty panel puts space between the From and To columns.
		MainPanel.add(new JPanel());
		MainPanel.add(ToOutPanel);

		Editor.addObjElement(MainPanel);
		Editor.addOptButton("&OK");
		Editor.addOptButton("&Cancel");

		Editor.setInitFocusElement(aFromBtn[0]);
		nRetValue = ((Integer) Editor.showDialog(this)).intValue();

		// Option 0 is OK. Nothing moves unless a source and a target level are both chosen and
		// they differ, and the move is saved as one undo step.
		if (nRetValue == 0) {
			for (int i = 0; i < nMaxLevel; i++) {
				if (aFromBtn[i].isSelected())
					nFrom = i;

				if (aToBtn[i].isSelected())
					nTo = i;
			}

			if (nTo >= 0 && nFrom >= 0 && nTo != nFrom) {
				StateEdit state = new StateEdit(m_CardState);

				m_CurrentEdit = null;
				m_CardletModel.moveFromTo(nFrom, nTo, modelType, this);
				saveCurrentEdit(state);
				updateView();
			}
		}
	}

	/**
	 * Maps operations 0, 1 and 2 to link model types 853, 854 and 855, and anything else to -1.
	 */
	public int getModelType(int Op) {
		if (Op == 0)
			return 853;

		if (Op == 1)
			return 854;

		if (Op == 2)
			return 855;

		return -1;
	}

	private void updateBoxes() {
		if (m_CardletModel == null)
			return;
		if (m_CardletModel.getBoxCnt() <= 0)
			return;

		m_CurrentEdit = new StateEdit(m_CardState);

		prepEditBox();
		// The range edit starts from the first selected box in row-major order. The editor sits in
		// a scroll pane, and the dialog gets no fixed bounds.
		m_EditBox.setMode(1, getFirstSelectedBox(), m_CardletModel, m_BoxTable);
		m_EditBox.startPanel();

		iiipanel p = new iiipanel();
		p.setLayout(new BorderLayout());
		JScrollPane scrollPane = new JScrollPane(m_EditBox);
		p.add(scrollPane, BorderLayout.CENTER);

		showDfltDialog(p, editbox.MODIFY_RANGE_TITLE, null);

		clearEditBox();
	}

	private void addBoxes(int nMode) {
		if (m_CardletModel == null)
			return;
		if (m_CardletModel.getBoxCnt() <= 0)
			return;

		m_CurrentEdit = new StateEdit(m_CardState);

		prepEditCard();
		m_EditCard.setMode(nMode, m_CardletModel, m_BoxTable);
		m_EditCard.startPanel();

		String sTitle = "";
		Rectangle bounds = new Rectangle(375, 540);

		// Modes come in pairs per link type. Any other mode leaves the title empty.
		switch (nMode) {
		case 3:
		case 4:
			sTitle = editlink.ADD_BBU_BOXES_TITLE;
			break;
		case 5:
		case 6:
			sTitle = editlink.ADD_SUPPLEMENT_BOXES_TITLE;
			break;
		case 7:
		case 8:
			sTitle = editlink.ADD_INDEX_BOXES_TITLE;
			break;
		default:
		}

		if (nMode == 4 || nMode == 6 || nMode == 8)
			bounds.height = 540;

		showDfltDialog(m_EditCard, sTitle, bounds);

		clearEditCard();
	}

	private boolean confirmDeleteBoxes() {
		milmsgbox mb = new milmsgbox("Delete Boxes", 1);

		mb.addMessage("Are you sure you want to delete the selected boxes?");

		Integer result = (Integer) mb.showDialog(this);
		// Option 0 is the confirming answer.
		if (result.intValue() == 0)
			return true;
		else
			return false;
	}
}
