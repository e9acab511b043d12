package com.taltalix;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.record.RecordOp;
import com.taltalix.record.CheckinRecord;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.Subfield;
import com.taltalix.text.VarField;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.WindowListener;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.undo.StateEdit;

class boxpanel extends iiipanel implements popuplistener, ActionListener, recordlistener,
    WindowListener, KeyListener, MouseListener
{
	private ILSModel m_ILSModel;
	private cardmodel m_CardModel;
	private cardletmodel m_CardletModel;
	private boxtablemodel m_BoxTableModel;
	private boxtable m_BoxTable;
	private Calendar m_CheckInDate; /* date used when checking in boxes */
	public static milstring	m_String = milstring.getInstance();
	private iiidialog		m_Dialog;
	private editbox			m_EditBox = editbox.getInstance();
	private int m_itemCreatedCount;	// count of created items; once it reaches 10 the garbage collector is run and it is reset.
	private StateEdit m_CurrentEdit;
	private milsercardstate m_CardState;
	private int m_nLastBind = 0;
	private boolean m_bCreateItem = false;
	private boolean m_bCheckinRangeCreateItem = false;
	private String m_sHoldUpd;
	private boolean m_bPrintLabels = false;
	private boolean m_bPrtRoutSlipWhenCheckIn = false;
	private boolean m_bStopLooping;
    private boxcpcount m_BoxCpCount= null;
	private Point 			 m_FixedPoint					  = new Point(0,0);
	private boolean 		 m_bWeak;

	private void selectCurrentBinds()
	{
		clearSelected();
		boolean selectBegan = true;
		boxmodel box1 = null;
		int nBindUnit = 0;
		int nBindDelay = 0;
		int nbindableCnt = 0;
		int nindex = 0;
		boolean bDelaySatisfied = false;

		int i;
		// Scan from m_nLastBind for the first box that starts a binding unit (a BBU link and the
		// first issue). If none is found, box1 stays null and nBindUnit stays 0, so the loops
		// below do nothing and no retry is made.
		for (i = m_nLastBind; i < m_CardletModel.getBoxCnt(); i++) {
			boxmodel m = m_CardletModel.getBox(i);
			if (m.getLinkModel().isBBULink() && m.isFirstIss()) {
				box1 = m;
				nBindUnit = m_CardletModel.getBindUnit(m);
				nBindDelay = m_CardletModel.getBindDelay(m);
				break;
			}
		}

		m_nLastBind = i;
		int[] aselected = new int[nBindUnit];

		// Statuses P, A and S, and T or B once claims reach copies, count as bindable and are
		// added to the selection. A box that binds with box1 and isn't bindable counts toward the
		// unit under weak binding. Under strict binding it ends the unit.
		for (; i < m_CardletModel.getBoxCnt() && nbindableCnt < nBindUnit; i++) {
			boxmodel m = m_CardletModel.getBox(i);
			char cStatus = m.getStatus();
			if (cStatus != 'P' && cStatus != 'A' && cStatus != 'S' &&
				(cStatus != 'T' && cStatus != 'B' || m.getClaims() >= m.getCopies())) {
				if (box1.bindWith(m)) {
					if (m_bWeak) {
						if (++nbindableCnt >= nBindUnit)
							break;
					}
					else {
						// Step past box1 itself so the delay scan below does not count it again.
						if (m == box1)
							i++;
						break;
					}
				}
			} else if (m == box1 || box1.bindWith(m)) {
				nbindableCnt += countBindables(m);
				aselected[nindex++] = i;
			}
		}

		// A bind delay needs that many more bindable boxes of the same unit after this one, before
		// any box that isn't bindable. Otherwise the unit is not offered.
		if (nBindDelay > 0) {
			int nBindable = 0;
			for (; i < m_CardletModel.getBoxCnt(); i++) {
				boxmodel m = m_CardletModel.getBox(i);
				if (box1.bindWith(m)) {
					char cStatus = m.getStatus();
					if (cStatus != 'P' && cStatus != 'A' && cStatus != 'S' &&
						(cStatus != 'T' && cStatus != 'B' || m.getClaims() >= m.getCopies())) {
						break;
					} else {
						if (++nBindable >= nBindDelay) {
							bDelaySatisfied = true;
							break;
						}
					}
				}
			}
		} else
			bDelaySatisfied = true;

		if ((nindex > 0 && m_bWeak || nindex > 0 && nbindableCnt >= nBindUnit) && bDelaySatisfied) {
			Vector v = new Vector();
			for (int k = 0; k < nindex; k++) {
				// Box indexes run row by row. With 4 columns, index 9 is row 2, column 1.
				v.addElement(new Point(aselected[k] / m_BoxTableModel.getColumnCount(),
					aselected[k] % m_BoxTableModel.getColumnCount()));
			}

			m_BoxTable.setCellSelectionInterval(v);
		} else if (m_nLastBind+1 < m_CardletModel.getBoxCnt()) {
			m_nLastBind++;
			aselected = null;
			selectCurrentBinds();
		}
	}

	public void clearSelected()
	{
		if (m_BoxTable != null)
			m_BoxTable.clearSelection();
	}

	private void displayCheckinMsg() {
		if (m_ILSModel.getCurrentFunction() != ILSModel.FUNCTION_CHECKIN) {
			System.out.println("not checkin function. returning.............................");
			return;
		}
		if (m_CardletModel == null) return;
		WorkRec rec = m_CardletModel.getRecord();
		if (rec == null)
			return;
		String rectype = rec.getRecordType().toString();
		Hashtable ht = milstdprotocol.getMessages(rectype + rec.getRecordNumber());
		String status = (String)ht.get("status");
		if (status != null && status.equals("ok")) {
			Vector msgVector = (Vector)ht.get("messages");
			if (msgVector != null) {
				milmsgbox msgBox = new milmsgbox("Checkin Record Message Box", 0); // Construct message box.
				JPanel msgPanel = new JPanel();
				msgPanel.setLayout(new GridLayout(0, 1));
				int vSize = msgVector.size();
				// Count message lines plus one blank separator between messages. Three short
				// messages give 5 lines.
				int lines = vSize * 2 - 1;
				for (int i = 0; i < vSize; i++) {
					String msg = (String)msgVector.elementAt(i);
					// Wrap at the last space within 142 characters, or cut at 142 if there is no
					// space. Each extra piece adds a line.
					while (msg.length() > 142) {
						int j = msg.lastIndexOf(' ', 142);
						if (j == -1)
							j = 142;
						msgPanel.add(new JLabel(msg.substring(0, j)));
						msg = msg.substring(j + 1);
						lines++;
					}
					msgPanel.add(new JLabel(msg));
					if (i != msgVector.size() - 1)
						msgPanel.add(new JLabel(""));
				}
				// 25 pixels per line, kept between 100 and 480. Five lines give 125.
				int winHeight = 25 * lines;
				JScrollPane scrollPane = new JScrollPane(msgPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
				winHeight = winHeight < 100 ? 100 : winHeight;
				winHeight = winHeight > 480 ? 480 : winHeight;
				scrollPane.setPreferredSize(new Dimension(450, winHeight));
				msgBox.addObjElement(scrollPane);
				int result = ((Integer)msgBox.showDialog(getTopLevelFrame())).intValue(); // Show dialog and get answer, if any.
			}
		}
	}

	public void selectCurrent()
	{
		if (m_CardletModel == null) return;
		if (m_CardletModel.getBoxCnt() <= 0)
			return;

		m_FixedPoint = null;
		if (m_ILSModel.getCurrentFunction() == ILSModel.FUNCTION_CHECKIN)
			selectCurrentCheckin();
		else if (m_ILSModel.getCurrentFunction() == ILSModel.FUNCTION_CLAIM)
			selectCurrentClaims();
		else if (m_ILSModel.getCurrentFunction() == ILSModel.FUNCTION_BIND) {
		    // The weak-binding option is reread on each selection so selectCurrentBinds sees its
		    // current value.
		    m_bWeak = optionscache.getInstance().getBooleanValue(OptionKey.WEAK_BINDING, false);
			selectCurrentBinds();
        }
		else if (m_ILSModel.getCurrentFunction() == ILSModel.FUNCTION_BOUND)
			selectCurrentBoundRet();

		Vector v = getSelectedBoxes();
		// With no selection, fall back to the first box.
		if (v == null || v.size() == 0)
			selectBox(0);

		Point p = getFirstSelected();
		if (p != null)
			m_BoxTable.scrollRectToVisible(m_BoxTable.getCellRect(p.x, 0, true));
	}

	public void selectCurrentLater()
	{
		// Deferred to the event thread so it runs after the current event. The selection is made
		// before the page reloads and the check-in messages show.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				resetCurrentItem();
				selectCurrent();
                AppContext.reloadPage();
                displayCheckinMsg();
				requestFocus();
			}
		});

	}

	private void cardFullDialog() {
		milmsgbox mb = new milmsgbox("Change Card Status", 1);
		String msg = m_String.getString("Last box has been checked in. Change card status to FILLED?");

		mb.addMessage(msg);
		Integer result = (Integer)mb.showDialog(this);
		if (result.intValue() == 0)
			m_CardModel.setStatus('F');
	}

	private void setCardStatusCurrent() {
		milmsgbox mb = new milmsgbox("Change Card Status", 1);
		mb.addMessage("Change card status to CURRENT?");
		Integer result = (Integer)mb.showDialog(this);
		if (result.intValue() == 0)
			m_CardModel.setStatus('C');
	}

	private void prepEditBox()
	{
		// The edit box is shared through getInstance. This panel listens only while its check-in
		// dialog is open, and clearEditBox removes it afterwards.
		m_EditBox.addActionListener(this);
	}
	private void clearEditBox()
	{
		m_EditBox.removeActionListener(this);
	}

	private void showDfltDialog(iiipanel panel, String title)
	{
		showDfltDialog(panel, title, null);
	}

	private void showDfltDialog(iiipanel panel, String title, Rectangle bounds)
	{
		// The dialog is reused unless the top-level frame has changed. A new dialog gets its own
		// look-and-feel listener.
		if (m_Dialog == null || m_Dialog.getOwner() != getTopLevelFrame()) {
			m_Dialog = new iiidialog(getTopLevelFrame());
			uipropertychangelistener uiListen = new uipropertychangelistener(m_Dialog);
			UIManager.addPropertyChangeListener(uiListen);
		}
		m_Dialog.addWindowListener(this);
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		m_Dialog.setIiipanel(panel);
		m_Dialog.setTitle(title);
		if (bounds == null)
			m_Dialog.pack();
		else {
			// The height is capped at the screen height. The width is left as given.
			bounds.height = Math.min(toolkit.getScreenSize().height, bounds.height);
			m_Dialog.setBounds(bounds);
		}
		SwingUtilities.updateComponentTreeUI(m_Dialog);
		m_Dialog.setVisible(true);
	}

	private void checkinBox(boxmodel m, boolean bDialog)
	{
		WorkRec rec = m_CardletModel.getRecord();
		int nCopies = m.getTotalCopies();
		// A negative arrived count means record changes are suspended during check-in. Every
		// return path below must resume them.
		boolean bSuspend = m_CardletModel.getCardModel().getBoxArrived() < 0;

		if (bSuspend)
			rec.suspendChanges();

		if (!bDialog) {
			if (m_BoxCpCount == null)
				m_BoxCpCount = new boxcpcount();

			int nOldCopies = m.getCopies();
			// Prompt only when more than one new copy is possible. With 5 total and 2 already in,
			// the prompt offers 3, and the answer plus 2 becomes nCopies.
			if (nCopies - nOldCopies > 1)
				nCopies = m_BoxCpCount.showDialog("Copies to Check In", "Number of copies", nCopies -nOldCopies) + nOldCopies;

			// Zero copies cannot be checked in. Resume changes and move on to the next item.
			if (nCopies == 0) {
				milmsgbox warning = new milmsgbox(m_String.getString("Warning"));
				warning.addMessage(m_String.getString("Cannot check-in issue because"));
				warning.addMessage(m_String.getString("check-in record has 0 copies."));
				warning.showDialog(this);
				if (bSuspend)
					rec.resumeChanges();

				findNextCurrentItem();
				return;
			}

			int nPCount = 0;
			if (m.promptPCount())
				nPCount = m_BoxCpCount.showDialog("Pieces received", "Number of pieces", 0);

			m.checkIn(m_CheckInDate, nCopies, nPCount);

			if (nCopies > nOldCopies) {
				// When labels and routing slips are both wanted without spiffy print, one call
				// with mode 0 replaces the two calls below. Copies are numbered from nOldCopies +
				// 1. With 2 old and 5 new, that is copies 3 to 5, a count of 3.
				if (m_bPrintLabels && printLabelsEnabled() && m_bPrtRoutSlipWhenCheckIn && !isPrintRoutingUseSpiffyPrint())
					printLabels(m, nOldCopies + 1, nCopies - nOldCopies, 0);
				else {
					if (m_bPrintLabels && printLabelsEnabled())
						printLabels(m, nOldCopies + 1, nCopies - nOldCopies, 1);
					if (m_bPrtRoutSlipWhenCheckIn)
						printRoutingSlip(m, nOldCopies + 1, nCopies - nOldCopies);
				}
			}

			if (m_bCreateItem || m_bCheckinRangeCreateItem)
				createItem(m);
			if (m_sHoldUpd != null && !m_sHoldUpd.equals("n"))
				updateHoldingStatement(m);
			if (m_CardletModel.isFilled())
				cardFullDialog();
            selectPatronsToNotify(m);
			if (bSuspend)
				rec.resumeChanges();

			findNextCurrentItem();
			return;
		}

		prepEditBox();
		m_EditBox.setCheckInDate(m_CheckInDate);
		m_EditBox.setMode(2, m, m_CardletModel, m_BoxTable);
		m_EditBox.startPanel();
		showDfltDialog(m_EditBox, editbox.CHECKIN_TITLE, new Rectangle(375, 625));
		if (bSuspend)
			rec.resumeChanges();

		// In the dialog path the holding statement is updated only when the edit box reports
		// action mode 1.
		if (m_sHoldUpd != null && !m_sHoldUpd.equals("n") && m_EditBox.getActionModePerformed() == 1)
			updateHoldingStatement(m);

		if (m_CardletModel.isFilled())
				cardFullDialog();

        selectPatronsToNotify(m);
		clearEditBox();
	}

	private void updateHoldingStatement(boxmodel bm) {
		if (m_sHoldUpd.equals("d")) {
			checkinholdingspanel chp = new checkinholdingspanel(m_CardletModel.getRecord());

			chp.startPanel();
			chp.setBoundBox(bm);

			iiidialog dialog = new iiidialog(JOptionPane.getFrameForComponent(this), m_String.getString("Edit LibHas"), true);
			dialog.setIiipanel(chp);
			dialog.setSize(600, 600);
			dialog.show();
		} else if (m_sHoldUpd.equals("a")) {
			milserholding msh = new milserholding(m_CardletModel.getRecord());
			msh.setBoundBox(bm);
		}
	}

    public void emailPatron(PatronRecord prec, CheckinRecord crec, boxmodel box ) {
        // The first character of the option value is the patron field tag, "z" by default. An
        // address without '@' is skipped.
        String patronEmailField = EOFactory.getEO("email_patron","s","z");
        VarField fld = FieldUtils.getVarField(prec,patronEmailField.charAt(0));
        if (null == fld) return; // no email field in patron record
        String patronAddress = fld.getContent();
        if (null == patronAddress || patronAddress.indexOf("@") == -1) return;

        final Vector vLines = new Vector();
        vLines.addElement(bibmodel.getTitle(m_CardletModel.getRecord()));
        vLines.addElement(box.getCoverStr());
        vLines.addElement(box.getIssueStr());
		String urlData = box.getUrl();
		if(!urlData.equals(""))
			vLines.addElement(urlData);
        vLines.addElement("has been received by the library.");

        milprintable printData = new milprintable()
        {
            public void addPrintData(List prtData) {
                prtData.addAll(vLines);
            }
        };

        milprinter.getEmailPrinter().setEmailAddress(patronAddress);
        // If mailing the patron fails, the message goes to the configured email printer address,
        // if one is set.
        if (!milprinter.getEmailPrinter().print(printData, false)) {
            String defaultAddress = EOFactory.getEO("email_printer", "s", "");

            if (!defaultAddress.equals("")) {
                milprinter.getEmailPrinter().setEmailAddress(defaultAddress);
                milprinter.getEmailPrinter().print(printData);
            }
        }
    }


    public void selectPatronsToNotify(boxmodel m)
    {
        // Runs only with patron routing on. A patron is mailed only when a routing link's subfield
        // e is "e" and its subfield r names this check-in record.
        if (!RoutInfo.isPatronRouting()) return;
        CheckinRecord crec = m_CardModel.getRecord();

        routrec routRec = new routrec(crec);
        RecordID[] patronIDs = routRec.getRoutedPatronIDs();
        for (int i=0; i<patronIDs.length; i++) {
            RecordID patronID = patronIDs[i];
            PatronRecord prec = (PatronRecord)WorkRec.getRecord(this, patronID, RecordOp.READ);
            prec.load();
            RJLFile routModel = new RJLFile(prec);
             List flds = routModel.getRoutLinks();
             for (int j=0; j<flds.size(); j++) {
                 VarField fld = (VarField)flds.get(j);
                 Subfield sfld = FieldUtils.getSubfield(fld,'r');
                 RecordID vfldRecid = RecordID.getRecordID(sfld.getContent());
                 sfld = FieldUtils.getSubfield(fld,'e');
                 if (null==sfld || sfld.getContent().length()<=0 || null == vfldRecid) continue;
                 String emailNotify = sfld.getContent();
                 if (emailNotify.equals("e")) {
                     if (vfldRecid.equals(crec.getRecordID()))
                         emailPatron(prec, crec, m);
                 }
             }
            // Each patron record is closed before the next one is read.
            prec.close();
        }
    }

	public boolean isSiciAndShouldNotShowDialog()  {
		String sSici = EOFactory.getEO("sici_tag", "c", "");
		// Uses a non-short-circuit &, so both sides are evaluated. The result is true when a SICI
		// tag is set and the show-dialog option is off.
		return sSici.length() > 0 & !optionscache.getInstance().getBooleanValue(OptionKey.SHOW_CHECKIN_DIALOG_DURING_SICI, false);
	}

	public void checkinBox(int nBox)
	{
		boxmodel m = m_CardletModel.getBox(nBox);
		// Only boxes with status E or P can be checked in. Any other box is ignored.
		if (m.getStatus() != 'E' && m.getStatus() != 'P')
			return;

		// The state is captured before check-in and saved as an undoable edit only after it.
		// m_CurrentEdit is cleared so nothing inside the check-in reuses it.
		m_CurrentEdit = new StateEdit(m_CardState);
		StateEdit tmp = m_CurrentEdit;
		m_CurrentEdit = null;
		m_bStopLooping = false;
		if (isSiciAndShouldNotShowDialog())
			checkinBox(m, false);
		else
			checkinBox(m, true);

		// A stop request raised during check-in skips the save and the reselection.
		if (m_bStopLooping) return;

		saveCurrentEdit(tmp);
		selectCurrent();
		updateView();
	}

	public Vector getSelectedBoxModels()
	{
		Vector v = new Vector();
		for (int i = 0; i < m_BoxTableModel.getRowCount(); i++) {
			for (int j = 0; j < m_BoxTableModel.getColumnCount(); j++) {
				Object obj;
				if (m_BoxTable.isCellSelected(i, j) && (obj = m_BoxTableModel.getValueAt(i, j)) != null)
					v.addElement(obj);
			}
		}

		return v;
	}

	private void selectBoxes(Vector v)
	{
		if (m_CardletModel == null) return;
		Vector vec = new Vector();

		for (int i = 0; i < v.size(); i++) {
			int j = m_CardletModel.getBoxIndex((boxmodel)v.elementAt(i));
			vec.addElement(new Point(j / m_BoxTableModel.getColumnCount(), j % m_BoxTableModel.getColumnCount()));
		}

		if (vec.size() > 0)
			m_BoxTable.setCellSelectionInterval(vec);
	}

	public Vector getSelectedBoxes()
	{
		Vector v = new Vector();

		for (int i = 0; i < m_BoxTableModel.getRowCount(); i++)
			for (int j = 0; j < m_BoxTableModel.getColumnCount(); j++)
				if (m_BoxTable.isCellSelected(i, j))
					v.addElement(new Point(i, j));

		return v;
	}

	public Vector getSelectedNonEmptyBoxes()
	{
		Vector v = new Vector();

		for (int i = 0; i < m_BoxTableModel.getRowCount(); i++)
			for (int j = 0; j < m_BoxTableModel.getColumnCount(); j++)
				if (m_BoxTable.isCellSelected(i, j) && m_BoxTableModel.getValueAt(i, j) != null)
					v.addElement(new Point(i, j));

		return v;
	}

	private void createItem(boxmodel m)
	{
		int nCopies = m.getCopies();
		FieldSpec.MARC fldSpec = m.getUserDefined();
		int ncpy;
		m.refreshValidItems();
		// Each 'r' subfield in the user-defined field is one existing item. With 3 copies and 1
		// item, the dialog creates 2 and the counter rises by 2. With 3 or more items nothing is
		// created.
		if ((ncpy = fldSpec.getSubfieldCount('r')) >= nCopies) {
			milmsgbox mb = new milmsgbox("Create Item:", 0);
			mb.addMessage(m_String.format("Box already has %0 items for %1 copies", Integer.valueOf(ncpy), Integer.valueOf(nCopies)));
			mb.showDialog(this);
		} else {
			CheckinRecord crec = m_CardletModel.getRecord();
			getBibRecord();
			// The panel is disabled while the create-item dialog is open and enabled again before
			// the update events fire.
			setEnabled(false);
			MilSerCheckinCreateNewItem createNewItem = new MilSerCheckinCreateNewItem(this, crec, getBibRecord(), ncpy, nCopies, m);
            createNewItem.showDialog("Create an Item for Serial Check-in");
			if (nCopies - ncpy >= 1) {
				m_itemCreatedCount += nCopies - ncpy;
				if (m_itemCreatedCount >= 10) {
					System.gc();
					m_itemCreatedCount = 0;
				}
			}
			setEnabled(true);
			fireActionEvent("UPDATE RECINFO");
			if (createNewItem.getSaveItemRecAndCard())
				fireActionEvent("SAVE CARD AND ITEM RECORD");
		}
	}

	private void createItemForSelected()
	{
		Vector v = getSelectedBoxes();
		boxmodel m;
		m_bStopLooping = false;
		for (int i = 0; i < v.size(); i++) {
			Point p = (Point)v.elementAt(i);
			if ((m = (boxmodel)m_BoxTableModel.getValueAt(p.x, p.y)) != null) {
				// Items are created only for boxes with status A. Other boxes report why not, and
				// a stop request ends the loop.
				if (m.getStatus() == 'A')
					createItem(m);
				else
					m.cannotCreateItem(this);
				if (m_bStopLooping)
					return;
			}
		}
	}

	private void suppressBlankPage(Vector vStr)
	{
		// Removes blank lines from the end only, stopping at the first line with text. An empty
		// vector is left as is.
		for (int i = vStr.size() - 1; i >= 0; i--) {
			String str = (String)vStr.elementAt(i);
			if (str.trim().length() == 0)
				vStr.removeElementAt(i);
			else
				break;
		}
	}

	// Asks for a copy range until it is valid; returns the number of copies, or 0 when cancelled.
	public int getLabelRange(boxmodel box, int whatkind, JTextField from, JTextField to)
	{
		int copies = 0;
		int nstart;
		int nend;
		while (true) {
			milmsgbox Editor = new milmsgbox(whatkind == 1 ? "Print Labels" : "Print Routing Slip", 5);
			JPanel panel = new JPanel(new FlowLayout());
			int nRetValue = -1;
			JLabel Instruction = computil.getJLabel(whatkind == 1 ? "Print labels for copies:"
				: "Print routing slip for copies:");

			panel.add(from);
			panel.add(new JLabel(milstring.getInstance().getString("To")));
			panel.add(to);
			Editor.addObjElement(Instruction);
			Editor.addObjElement(panel);
			Editor.addOptButton("&OK");
			Editor.addOptButton("&Cancel");
			Editor.setInitFocusElement(from);
			from.setColumns(5);
			to.setColumns(5);
			nRetValue = (Integer)Editor.showDialog(this);
			nstart = milserconst.parseInt(from.getText());
			nend = milserconst.parseInt(to.getText());
			// A result of 0 means OK. A reversed range asks again, and equal ends give 1 copy.
			// From 2 to 4 gives 3.
			if (nRetValue != 0)
				return copies;
			if (nstart <= nend)
				break;
			Instruction.setText("Invalid range...Please reenter:");
		}
		copies = nend - nstart + 1;
		return copies;
	}
}
