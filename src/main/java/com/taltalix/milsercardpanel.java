/*
 * Shows a serial check-in record as a card of issue boxes and runs check-in, claiming and bindery
 * work on it through a Swing tab panel. The constructor only builds the save action. pack() calls
 * init() to build the widgets once, then puts a toolbar above a boxpanel. updateView() turns the
 * current record into a cardmodel, hands the current cardlet to the boxpanel, and calls
 * updateToolbar(), which shows the controls for the ILS model's current function. Button clicks
 * and boxpanel commands arrive in actionPerformed and boxPanelActionPerformed; these mostly
 * delegate to the boxpanel and then pass record or action events on to listeners. Printing builds
 * rows of string vectors in a layout chosen by the card's display format.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordLink;
import com.taltalix.common.record.RecordOp;
import com.taltalix.ils.ILSUtils;
import com.taltalix.print.PrintDoc;
import com.taltalix.record.CheckinRecord;
import com.taltalix.record.OrderRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.PaidField;
import com.taltalix.text.VarField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Listens to its own buttons and check boxes, to the boxpanel's actions and list selection, and to
 * mouse clicks on the check-in date field.
 */
public class milsercardpanel extends RecordTabPanel implements ActionListener,
		enableable, milprintable, MouseListener, ListSelectionListener
{

	/**
	 * Column headings for list-format printing, built once by getColumnLabels from localized
	 * strings on first use.
	 */
	private static String[] COLUMN_LABELS;

	/**
	 * Variable field tag scanned by checkinRecHasRouting; a record with such a field holding more
	 * than one subfield counts as having routing.
	 */
	private static final String ROUTING_TAG = "4";

	/**
	 * Card built from the current check-in record. updateView rebuilds it only when the record
	 * object or its document changes; quit clears it, and so does showing a record that is not a
	 * check-in record.
	 */
	private cardmodel m_CardModel;

	/**
	 * Index of the cardlet handed to the boxpanel; updateView sets it to 0 for a check-in record
	 * and -1 otherwise.
	 */
	private int m_nCardlet;

	/**
	 * True when the record is locked, or opened for reading while busy; this gates setEnabled in
	 * updateToolbar and the Claim All button.
	 */
	private boolean m_bIsEditable;

	/**
	 * Cardlet and box positions of the issue that findCheckin matched, consumed and reset by
	 * checkInSavedBox; -1 in either field means no match is pending.
	 */
	private int m_nthCardlet = -1;

	private int m_nthBox = -1;

	private JButton m_CreateCard;

	private JButton m_CheckIn;

	private JButton m_ClaimOne;

	private JButton m_ClaimAll;

	private JButton m_BindSlip;

	private JButton m_ToBinder;

	private JButton m_RetFromBind;

	/**
	 * Never added to the layout; quit and checkClaim make it the root pane's default button so
	 * that none of the real action buttons is the default.
	 */
	private JButton m_DummyBtn = new JButton();

	private CheckBox m_PrintLabels;

	private CheckBox m_CreateItem;

	private JCheckBox m_PrintRoutingSlip;

	private JComboBox m_HoldUpd;

	private JLabel m_HoldUpdLabel;

	private JTextField m_DateField;

	private iiipanel m_Toolbar;

	private boxpanel m_BoxPanel;

	private JLabel m_DateLabel;

	private JLabel m_USMarcLabel;

	private lastpaidorder m_LastPaidOrder;

	private iiiaction m_SaveActn;

	/**
	 * Guards for init() and pack(), so each of them builds its widgets or layout only once.
	 */
	private boolean m_bInitted;

	private boolean m_bPacked;

	private WidgetDirector m_Director;

	/**
	 * Only the save action is created here; all widgets come later from init(), so any method that
	 * touches them calls init() or pack() first.
	 */
	public milsercardpanel(ILSModel ilsModel)
	{
		super(ilsModel);
		setLayout( new BorderLayout() );
		m_SaveActn = new SaveAction();
	}

	private void init()
	{
		// init() is reached from pack, setEnabled, getBoxpanel, createCard and checkinBox, in any
		// order; this flag makes every call after the first a no-op.
		if (m_bInitted)
			return;
		m_bInitted = true;
		m_CreateCard = addButton("&Create Card");
		m_CheckIn = addButton("&Check In_SER");
		m_ClaimOne = addButton("&Claim One");
		m_ClaimAll = addButton("C&laim All");
		m_BindSlip = addButton("Print Pu&ll Slip");
		m_BindSlip.setToolTipText("Print (Standard Printer)");
		m_ToBinder = addButton("To Bin&dery");
		m_RetFromBind = addButton("&Check In Bound");

		m_Director = new WidgetDirector();

		// The two special check boxes come from the WidgetDirector, so their clicks reach each
		// box's stateChanged rather than this panel's actionPerformed.
		m_PrintLabels = m_Director.getPrintCheckBox();
		m_CreateItem = m_Director.getCreateItemCheckBox();

		m_PrintRoutingSlip = new SierraJCheckBox(milstring.getInstance()
				.getString("Print &Routing Slip") );
		m_PrintRoutingSlip.addActionListener( this );

		// The hold-update combo exists only when the "has_holdupd" option is on; every later use
		// checks the same option or tests m_HoldUpd for null.
		if( EOFactory.getEOBoolean("has_holdupd", false) ) {
			milserconst msconst = new milserconst();
			m_HoldUpd = new SierraJComboBox(msconst.getHoldUpdDescVector());
			m_HoldUpd.addActionListener(this);
		}

		// The boxpanel must exist before setCheckInDate below, which passes the date to it.
		m_BoxPanel = new boxpanel(m_ILSModel);
		m_BoxPanel.addActionListener( this );
		m_BoxPanel.addSelectionListener( this );
		m_BoxPanel.startPanel();

		m_Toolbar = new iiipanel(new BorderLayout());

		m_DateField = new SierraJTextField(10);
		m_DateField.addMouseListener(this);
		// The check-in date starts as the server's current date.
		Calendar curDate = datefield.getDateFromServer();
		setCheckInDate(curDate);
		// The field stays disabled; the date is changed only through modifyCheckInDate, reached by
		// a double-click (mouseClicked) or by the boxpanel's "MODIFY CHECKIN DATE" command.
		m_DateField.setEnabled(false);
		m_DateLabel = computil.getJLabel("Chec&k-in date_SER");
		m_USMarcLabel = new JLabel(" ");
		m_LastPaidOrder = new lastpaidorder();
		m_LastPaidOrder.startPanel();
	}

	private JButton addButton(String name)
	{
		JButton button = computil.getJButton(name);
		button.addActionListener( this );
		return button;
	}

	// -------------<tabpanel>---------------
	public tabpanel.Name getTabName()
	{
		return tabpanel.CHECKIN_CARD;
	}

	// override
	protected void setModel(ILSModel model)
	{
		// Keeps the boxpanel on the same model, but only once init() has built it.
		super.setModel(model);
		if (m_BoxPanel != null)
			m_BoxPanel.setILSModel(model);
	}

	public void updateTitle(Object value)
	{
		// A new record gets the "New Card" title, and a saved one gets "Card "; both show the
		// record ID's name as the tab value, while a value that is not a WorkRec sets only the
		// "Card " title.
		if (value instanceof WorkRec)
		{
			WorkRec rec = (WorkRec) value;
			milstring mStrings = milstring.getInstance();
			setSierraTabTitle(RecordUtils.isNewRecord(rec) ? mStrings
					.getString("New Card") : mStrings.getString("Card "));

			setSierraTabValue(rec.getRecordID().getName());
		} else
		{
			setSierraTabTitle(milstring.getInstance().getString("Card "));
		}
	}

	public boolean enter()
	{
		// The boxpanel's action setup is reset before the base class decides whether entry is
		// allowed.
		m_BoxPanel.resetActionSetup();
		if (super.enter())
		{
			// On entry, the ILS model switches to this tab's default function, the current box is
			// selected later, and the current cardlet is handed to the boxpanel again.
			m_ILSModel.setCurrentFunction(m_ILSModel
					.getDefaultFunction(getTabName()));
			selectCurrentLater();
			if (m_CardModel != null)
				m_BoxPanel.setCardlet(m_CardModel, m_CardModel
						.getCardlet(m_nCardlet));
			return true;
		}
		return false;
	}

	public boolean exit()
	{
		if (super.exit())
		{
			// On a successful exit, the application returns to the model's default program mode.
			AppContext.getAppContext().setProgramMode(m_ILSModel.getDefaultProgramMode() );
			return true;
		}
		return false;
	}

	public boolean quit()
	{
		return quit(false);
	}

	public boolean quit(boolean force)
	{

		// Point the default button at a dummy so no action button stays the default.
		if (getRootPane() != null)
			getRootPane().setDefaultButton(m_DummyBtn);

		if (m_BoxPanel != null)
			m_BoxPanel.quit();

		m_CardModel = null;
		return true;
	}

	public void setVisible(boolean bVisible)
	{
		super.setVisible(bVisible);
		// Focus is requested on a later turn of the event queue, and only if the panel is still
		// showing then; requestFocus passes it on to the boxpanel.
		if (isShowing())
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					if (isShowing())
						milsercardpanel.this.requestFocus();
				}
			});
		}
	}

	// find the checkin record of the serial holding the issue described by sici
	public CheckinRecord findCheckin(WorkRec.Parent brec, milsici sici)
	{
		// The stored positions are cleared first, so a search that finds nothing leaves
		// checkInSavedBox with nothing to do.
		m_nthCardlet = -1;
		m_nthBox = -1;

		RecordLink[] checkins = LinkUtils.getLinksOfType(brec,
				RecordType.CHECKIN);

		if (checkins.length == 0)
			return null;

		CheckinRecord crec = null;
		int len = checkins.length;
		// Each check-in link is loaded: a new record straight from the link, a saved one read by
		// its ID. Every box of every cardlet is then tested with cover date parts 0, 1 and 2 and
		// its enumeration. The first match wins; for example, a match in the fourth box of the
		// second cardlet stores 1 and 3.
		for (int i = 0; i < len; i++)
		{
			if (checkins[i].isNewRecord())
			{
				crec = (CheckinRecord) checkins[i].getRecord();
			} else
			{
				RecordID checkinID = checkins[i].getRecordID();
				crec = (CheckinRecord) WorkRec.getRecord(this, checkinID, RecordOp.READ);
			}

			cardmodel card = new cardmodel(crec);
			for (int j = 0; j < card.getCardletCnt(); j++)
			{
				cardletmodel cardlet = card.getCardlet(j);
				for (int k = 0; k < cardlet.getBoxCnt(); k++)
				{
					boxmodel box = cardlet.getBox(k);
					String year = box.getCoverDate(0);
					String month = box.getCoverDate(1);
					String day = box.getCoverDate(2);
					String enumStr = box.getEnumStr();
					if (sici.rightIssue(year, month, day, enumStr))
					{
						m_nthCardlet = j;
						m_nthBox = k;
						return crec;
					}
				}
			}
		}
		return null;
	}

	// check in already saved box
	public void checkInSavedBox()
	{
		// Acts only after findCheckin has matched. It selects the stored cardlet, shows it in the
		// boxpanel, checks in the stored box, and then clears the positions so a second call does
		// nothing.
		if (m_nthCardlet >= 0 && m_nthBox >= 0)
		{
			setCardletIndex(m_nthCardlet);
			if (m_CardModel != null)
				getBoxpanel().setCardlet(m_CardModel, m_CardModel.getCardlet(m_nCardlet));
			checkinBox(m_nthBox);

			m_nthCardlet = -1;
			m_nthBox = -1;
		}
	}

	public void setupActions(iiiactionmanager actionMgr)
	{
		m_BoxPanel.setupActions( actionMgr );
		actionMgr.add(iiiactionmanager.EDIT_MENU, m_SaveActn, true);
		// The PrintTable action is enabled only while this panel's actions are installed;
		// removeActions turns it off again.
		actionMgr.setEnabled("PrintTable", true);
	}

	public void removeActions(iiiactionmanager actionMgr)
	{
		m_BoxPanel.removeActions( actionMgr );
		actionMgr.remove( m_SaveActn );
		actionMgr.setEnabled("PrintTable", false);
	}

	public void pack()
	{
		if (m_bPacked)
			return;
		m_bPacked = true;

		// The widgets must exist before the toolbar is built, and the toolbar visibility is set
		// before the toolbar and boxpanel are added to the layout.
		init();
		packToolbar();

		updateToolbar();
		add(m_Toolbar, BorderLayout.NORTH);
		add(m_BoxPanel, BorderLayout.CENTER);
	}

	private void packToolbar()
	{
		// Controls appear in the order they are added. The hold-update pair is added only when the
		// option is on, and the check-in button comes last; the last-payment panel and the MARC
		// label sit below this row.
		iiipanel topPanel = new iiipanel(new iiiflowlayout());

		topPanel.add(m_CreateCard, false);
		topPanel.add(m_DateLabel);
		topPanel.add(m_DateField);
		topPanel.add(m_PrintLabels);
		topPanel.add(m_PrintRoutingSlip);
		topPanel.add(m_CreateItem);
		topPanel.add(m_ClaimOne, false);
		topPanel.add(m_ClaimAll);
		topPanel.add(m_BindSlip);
		topPanel.add(m_ToBinder);
		topPanel.add(m_RetFromBind);

		if( EOFactory.getEOBoolean("has_holdupd", false) ) {
			m_HoldUpdLabel = computil.getJLabelFor("&Update Holdings?", m_HoldUpd);
			topPanel.add(m_HoldUpdLabel);
			topPanel.add(m_HoldUpd);
		}

		topPanel.add(m_CheckIn, false);

		m_Toolbar.add(topPanel, BorderLayout.NORTH);
		m_Toolbar.add(m_LastPaidOrder, BorderLayout.CENTER);
		m_Toolbar.add(m_USMarcLabel, BorderLayout.SOUTH);
	}

	private void updateToolbar()
	{
		computil.applyComponentOrientation(m_Toolbar);
		computil.applyComponentOrientation(m_BoxPanel);
		// With no cardlet or no boxes, only Create Card shows. Otherwise the visible set follows
		// the current function: check-in, claim, or bind and bound together. Any other function
		// leaves the visibility as it was.
		if (m_BoxPanel.getCardlet() == null
				|| m_BoxPanel.getCardlet().getBoxCnt() <= 0)
		{
			m_CreateCard.setVisible(true);
			m_DateField.setVisible(false);
			m_CheckIn.setVisible(false);
			m_PrintLabels.setVisible(false);
			m_PrintRoutingSlip.setVisible(false);
			m_CreateItem.setVisible(false);
			updateHoldUpd(false);
			m_DateLabel.setVisible(false);
			m_ClaimOne.setVisible(false);
			m_ClaimAll.setVisible(false);
			m_BindSlip.setVisible(false);
			m_ToBinder.setVisible(false);
			m_RetFromBind.setVisible(false);
			m_LastPaidOrder.setVisible(false);
			m_SaveActn.setEnabled(false);
		} else if (m_ILSModel.getCurrentFunction() == ILSModel.FUNCTION_CHECKIN)
		{
			m_CreateCard.setVisible(false);
			m_CheckIn.setVisible(true);
			m_PrintLabels.setVisible(true);
			// The routing slip box shows only when the record has a routing field with more than
			// one subfield.
			m_PrintRoutingSlip.setVisible( checkinRecHasRouting() );
			m_CreateItem.setVisible(true);
			updateHoldUpd(true);
			m_DateLabel.setVisible(true);
			m_DateField.setVisible(true);
			m_ClaimOne.setVisible(false);
			m_ClaimAll.setVisible(false);
			m_BindSlip.setVisible(false);
			m_ToBinder.setVisible(false);
			m_RetFromBind.setVisible(false);
			m_LastPaidOrder.setVisible(false);
		} else if (m_ILSModel.getCurrentFunction() == ILSModel.FUNCTION_CLAIM)
		{
			m_CreateCard.setVisible(false);
			m_DateField.setVisible(false);
			m_CheckIn.setVisible(false);
			m_PrintLabels.setVisible(false);
			m_PrintRoutingSlip.setVisible(false);
			m_CreateItem.setVisible(false);
			updateHoldUpd(false);
			m_DateLabel.setVisible(false);
			m_ClaimOne.setVisible(true);
			m_ClaimAll.setVisible(true);
			m_BindSlip.setVisible(false);
			m_ToBinder.setVisible(false);
			m_RetFromBind.setVisible(false);
			m_LastPaidOrder.setVisible(true);
		} else if (m_ILSModel.getCurrentFunction() == ILSModel.FUNCTION_BIND
				|| m_ILSModel.getCurrentFunction() == ILSModel.FUNCTION_BOUND)
		{
			m_CreateCard.setVisible(false);
			m_DateField.setVisible(false);
			m_CheckIn.setVisible(false);
			m_PrintLabels.setVisible(false);
			m_PrintRoutingSlip.setVisible(false);
			m_CreateItem.setVisible(false);
			updateHoldUpd(false);
			m_DateLabel.setVisible(false);
			m_ClaimOne.setVisible(false);
			m_ClaimAll.setVisible(false);
			m_BindSlip.setVisible(true);
			m_ToBinder.setVisible(true);
			m_RetFromBind.setVisible(true);
			m_LastPaidOrder.setVisible(false);
		}
		// For display format 'M', the label shows one bold HTML line for each BBU, supplement and
		// index link present. Each line is the MARC tag, the two indicators and the content run
		// together with no separators, and the lines are joined by <br>.
		if (m_BoxPanel.getCardlet() != null
				&& m_CardModel.getDispFmt() == 'M')
		{
			StringBuffer buf = new StringBuffer("<html><body><b>");
			linkmodel link = m_BoxPanel.getCardlet()
					.getBBULink();
			if (link != null)
			{
				FieldSpec.Var fldSpec = link.getMarcDefined();
				buf.append(fldSpec.getMARCTag());
				buf.append(fldSpec.getMARCIndicator1());
				buf.append(fldSpec.getMARCIndicator2());
				buf.append(fldSpec.getContent());
			}
			link = m_BoxPanel.getCardlet().getSupplementLink();
			if (link != null)
			{
				FieldSpec.Var fldSpec = link.getMarcDefined();
				buf.append("<br>");
				buf.append(fldSpec.getMARCTag());
				buf.append(fldSpec.getMARCIndicator1());
				buf.append(fldSpec.getMARCIndicator2());
				buf.append(fldSpec.getContent());
			}
			link = m_BoxPanel.getCardlet().getIndexLink();
			if (link != null)
			{
				FieldSpec.Var fldSpec = link.getMarcDefined();
				buf.append("<br>");
				buf.append(fldSpec.getMARCTag());
				buf.append(fldSpec.getMARCIndicator1());
				buf.append(fldSpec.getMARCIndicator2());
				buf.append(fldSpec.getContent());
			}
			buf.append("</b></html></body>");

			m_USMarcLabel.setText(buf.toString());
			m_USMarcLabel.setVisible(true);
		} else
		{
			m_USMarcLabel.setVisible(false);
		}

		// Controls are enabled only for an editable record and a user who is authorized for the
		// current function.
		setEnabled(m_bIsEditable && hasAuthorization());
		WorkRec rec = getRecord();
		// This runs after setEnabled, which also sets the save action, so in the end saving is
		// allowed only when the record has unsaved changes.
		m_SaveActn.setEnabled(rec != null && rec.hasBeenChanged());

		if (m_BoxPanel.getCardlet() != null
				&& m_ILSModel.getCurrentFunction() == ILSModel.FUNCTION_CHECKIN)
		{
			// For this box, toggleSelected does not flip; it copies the card model's create-item
			// flag.
			m_CreateItem.toggleSelected();
			if( EOFactory.getEOBoolean("has_holdupd", false) ) {
				// A hold-update code stored on the card wins; without one, the code comes from the
				// option default.
				String sStatus = m_CardModel.getHoldUpd();
				if( sStatus == null )
					sStatus = getHoldUpdStatusFromEO();
				m_HoldUpd.setSelectedItem(getHoldUpdDescFromCode( sStatus ) );
			}
		}
	}

	private String getHoldUpdStatusFromEO() {
		// Only the single letters n, a and d are accepted from the "auto_holdupd" option; anything
		// else, such as "x" or "aa", becomes "n".
		String sStatus = EOFactory.getEO("auto_holdupd", "c", "n");
		if( sStatus.length() == 1 && (sStatus.equals("n") || sStatus.equals("a") || sStatus.equals("d")) )
			return sStatus;
		return "n";
	}

	private void updateHoldUpd( boolean visible ) {
		// With the option off, neither the combo nor its label was built, so there is nothing to
		// show or hide.
		if( EOFactory.getEOBoolean("has_holdupd", false) ) {
			if( visible ) {
				m_HoldUpd.setVisible(true);
				m_HoldUpdLabel.setVisible(true);
			}
			else {
				m_HoldUpd.setVisible(false);
				m_HoldUpdLabel.setVisible(false);
			}
		}
	}

	public void requestFocus()
	{
		// Focus goes to the boxpanel once it exists.
		if (m_BoxPanel != null)
			m_BoxPanel.requestFocus();
		else
			super.requestFocus();
	}

	public void setEnabled(boolean bEnabled)
	{
		// init() runs first so that setEnabled can be called before pack(). The check-in and
		// bindery buttons also require the application not to be read-only; the date field and the
		// hold-update combo are not changed here.
		init();
		m_CreateCard.setEnabled(bEnabled);
		m_CheckIn.setEnabled(bEnabled
				&& !AppContext.getAppContext().isReadOnly());
		m_PrintLabels.setEnabled(bEnabled);
		m_PrintRoutingSlip.setEnabled( bEnabled);
		m_CreateItem.setEnabled(bEnabled);
		m_ClaimOne.setEnabled(bEnabled);
		m_ClaimAll.setEnabled(bEnabled);
		m_DateLabel.setEnabled(bEnabled);
		m_BindSlip.setEnabled(bEnabled
				&& !AppContext.getAppContext().isReadOnly());
		m_ToBinder.setEnabled(bEnabled
				&& !AppContext.getAppContext().isReadOnly());
		m_RetFromBind.setEnabled(bEnabled
				&& !AppContext.getAppContext().isReadOnly());
		m_LastPaidOrder.setEnabled(bEnabled);
		m_SaveActn.setEnabled(bEnabled);
	}

	public void setClaimAllButtonEnabled(boolean enable)
	{
		// Claim All needs the caller's flag and also the same edit and authorization conditions as
		// the rest of the toolbar.
		m_ClaimAll.setEnabled(enable && m_bIsEditable && hasAuthorization());
	}

	public void refreshView()
	{
		// The toolbar and then the whole panel are laid out again, so changes in visibility take
		// effect.
		m_Toolbar.invalidate();
		m_Toolbar.validate();
		m_Toolbar.repaint();
		invalidate();
		validate();
		repaint();
	}

	public void setRecord(CheckinRecord crec, WorkRec.Parent brec)
	{
		super.setRecord(crec);
		super.setParentRecord(brec);
	}

	public void updateView()
	{
		// pack() runs first, so the widgets always exist below.
		pack();
		WorkRec rec = getRecord();
		if (!(rec instanceof CheckinRecord) )
		{
			// A record that is not a check-in record clears the card, sets the cardlet index to -1
			// and disables every control.
			m_bIsEditable = false;
			m_CardModel = null;
			m_nCardlet = -1;
			setEnabled(false);
			m_PrintLabels.setRecord(null);
		} else
		{
			CheckinRecord crec = (CheckinRecord) rec;
			// A locked record is editable; an unlocked record opened for reading is editable only
			// while it is busy.
			m_bIsEditable = rec.isLocked();
			if (!m_bIsEditable && rec.getOpcode() == RecordOp.READ)
				m_bIsEditable = RecordUtils.busyRecord(rec);
			setEnabled(true);
			m_PrintLabels.setRecord(crec);
			// setEnabled(true) has just enabled this box. The routing slip selection and the
			// boxpanel's print settings then follow whether the record has a routing field.
			if (m_PrintRoutingSlip.isEnabled() ) {
				m_PrintRoutingSlip.setSelected(checkinRecHasRouting() );
				m_BoxPanel.setPrintRoutingSlipWhenCheckIn( m_PrintRoutingSlip.isSelected() );
				m_BoxPanel.setPrintRoutingSlipOnDemand( checkinRecHasRouting() );
			}
			// The card is reused while both the record object and its document stay the same, so
			// box state survives repeated calls.
			if (m_CardModel == null || m_CardModel.getRecord() != crec
					|| crec.getDocument() != m_CardModel.getCheckinRecordDocument() )
			{
				m_CardModel = new cardmodel(crec);
			}
			// Every refresh of a check-in record starts again at the first cardlet.
			m_nCardlet = 0;
		}
		m_BoxPanel.setEditable(m_bIsEditable);
		if (m_CardModel != null)
		{
			m_BoxPanel.setCardlet(m_CardModel, m_CardModel.getCardlet(m_nCardlet));
			m_LastPaidOrder.setCardModel(m_CardModel);
			// The create-item state is copied from the card only when the card is not empty.
			if (!m_CardModel.isEmpty())
			{
				m_CreateItem.toggleSelected();
				m_BoxPanel.setCreateItem(m_CardModel.getCreateItem());
			}
		}
		// The toolbar is refreshed only when some record is present.
		if (rec != null)
		{
			updateToolbar();
		}
	}

	public boxpanel getBoxpanel()
	{
		// init() runs first so that callers reaching the boxpanel before pack() get a built panel.
		init();
		return m_BoxPanel;
	}

	public cardletmodel getCardlet()
	{
		return getBoxpanel().getCardlet();
	}

	public cardmodel getCardModel()
	{
		return m_CardModel;
	}

	public boolean isShowPopup4PrintPull()
	{
		return getBoxpanel().isShowPopup4PrintPull();
	}

	public void setCardletIndex(int index)
	{
		m_nCardlet = index;
	}

	public void resetCurrentItem()
	{
		if (m_BoxPanel != null)
			m_BoxPanel.resetCurrentItem();
	}

	public int getBoxArrived()
	{
		// Returns -1 when no card is loaded.
		return (m_CardModel != null) ? m_CardModel.getBoxArrived() : -1;
	}

	private boolean checkinRecHasRouting()
	{
		boolean result = false;
		WorkRec rec = getRecord();
		// With no record, there is no routing.
		if (rec == null)
			return false;
		FieldSelector.VarFieldSelector selector = FieldSelector
				.getVarFields(FieldSpecFactory.getVar(ROUTING_TAG));
		selector.setRecord(rec);
		// Stops at the first routing field with more than one subfield; the selector is closed
		// whether or not one was found.
		while (selector.hasNext())
		{
			VarField fld = (VarField) selector.next();
			if (FieldUtils.getSubfieldCount(fld) > 1)
			{
				result = true;
				break;
			}
		}
		selector.close();
		return result;
	}

	private boolean claimableBoxesExist()
	{
		// A box counts as claimable when it is late; with no cardlet, nothing is claimable.
		cardletmodel cardletModel = m_BoxPanel.getCardlet();
		if (cardletModel == null)
			return false;
		for (int i = 0; i < cardletModel.getBoxCnt(); i++)
		{
			boxmodel m = cardletModel.getBox(i);
			if (m.isLate())
				return true;
		}
		return false;
	}

	private boolean hasAuthorization()
	{
		return hasAuthorization(m_ILSModel.getCurrentFunction());
	}

	private boolean hasAuthorization(ILSModel.Function function)
	{
		// The authorization level is looked up by function in milserconst and checked against the
		// current user.
		return user.getCurrentUser().hasAuthorization(milserconst.getInitialsLevel(function));
	}

	public void setAuthorization()
	{
		setEnabled(hasAuthorization());
	}

	public void selectCurrent()
	{
		if (m_BoxPanel != null)
			m_BoxPanel.selectCurrent();
	}

	public void selectCurrentLater()
	{
		if (m_BoxPanel != null)
			m_BoxPanel.selectCurrentLater();
	}

	public void createCard()
	{
		init();
		// A simulated click takes the same path as the button in actionPerformed, which acts only
		// while the button is visible and enabled.
		m_CreateCard.doClick();
	}

	public void checkinBox(int nthBox)
	{
		init();
		m_BoxPanel.checkinBox(nthBox);
		refreshMainFrame();
	}

	private void setCheckInDate(Calendar date)
	{
		// The field shows the date formatted by datefield, while the boxpanel receives the
		// Calendar itself.
		String sCurDate = datefield.calendarToFmtString(date, true, true);
		m_DateField.setText(sCurDate);
		m_BoxPanel.setCheckInDate(date);
	}

	private void modifyCheckInDate()
	{
		Frame parent = getTopLevelFrame();
		// The dialog starts from the server's current date, not from the field; any result that is
		// not a Calendar leaves the date unchanged.
		mildatedialog dateDialog = new mildatedialog(
				milstring.getInstance().getString("Check-in Date_SER"), null,
				datefield.getDateFromServer() );

		Object value = dateDialog.showDialog(parent);
		if (value instanceof Calendar)
		{
			setCheckInDate((Calendar) value);
		}
	}

	private int doClaimDialog()
	{
		milstring mStrings = milstring.getInstance();
		milmsgbox msgbox = new milmsgbox(mStrings.getString("REMINDER"),
				milmsgbox.YESORNO_DIALOG );
		msgbox.addMessage(mStrings.getString("This record has issues to claim."));
		msgbox.addMessage(mStrings.getString("Do you want to claim?"));
		msgbox.addOptButton("&Cancel");
		// With the web skin, every dialog action also updates the page.
		if (AppContext.isWebSkin())
		{
			msgbox.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					AppContext.updatePage();
				}
			});

		}
		// The dialog's result is returned as an int and read by checkClaim.
		return ((Integer) msgbox.showDialog(this)).intValue();
	}

	/**
	 * Returns: -1 no claim; 0 go to claim mode; 1 chose not to claim
	 */
	public int checkClaim()
	{
		loginOptions options = optionscache.getInstance();
		// Without the PROMPT_CLAIM option, no prompt is shown and the result is -1.
		if (!options.getBooleanValue(OptionKey.PROMPT_CLAIM))
			return -1;

		if (getRootPane() != null)
			getRootPane().setDefaultButton(m_DummyBtn);

		if (getRecord() == null) // no card or no record
			return -1;

		// A prompt needs the check-in function, at least one late box and claim authorization. A
		// result of 0 switches to the claim function and refreshes the toolbar, -1 does nothing,
		// and any other value returns 1.
		if (m_ILSModel.getCurrentFunction() == ILSModel.FUNCTION_CHECKIN
				&& claimableBoxesExist()
				&& hasAuthorization(ILSModel.FUNCTION_CLAIM) )
		{
			int nValue = doClaimDialog();
			switch (nValue)
			{
			case -1: // cancel, do nothing
				return -1;
			case 0: // to claim ctrl
				m_ILSModel.setCurrentFunction(ILSModel.FUNCTION_CLAIM);
				selectCurrent();
				updateToolbar();
				return 0;
			default: // to check-in ctrl
				return 1;
			}
		}

		return -1;
	}

	private static String[] getColumnLabels()
	{
		// Built once on the first call and reused for every later print.
		if (COLUMN_LABELS == null)
		{
			milstring ms = milstring.getInstance();
			COLUMN_LABELS = new String[]
			{ ms.getString("Status"), ms.getString("Cover Date"),
					ms.getString("Expected Date"), ms.getString("Enumeration"),
					ms.getString("Claimed"), ms.getString("Received"),
					ms.getString("Note") };
		}
		return COLUMN_LABELS;
	}

	// -------------<milprintable>---------------
	public boolean print()
	{

		// If the user declines to select a printer, printing stops and returns false; otherwise a
		// PrintDoc built over this panel goes to the standard printer.
		milprinter standardPrinter = milprinter.getStandardPrinter();
		standardPrinter.setParent( getTopLevelFrame() );
		if (!standardPrinter.select(true) )
			return false;

		PrintDoc doc = new PrintDoc(this);
		doc.setCharacterMargin(1);

		return standardPrinter.print(doc);
	}

	public void addPrintData(java.util.List prtData)
	{
		new Vector();

		// Header: a title, today's date, a blank line, the record title, then the brief
		// bibliographic and check-in fields.
		milprinter.addCenteredLine( milstring.getInstance().getString(
				"Card Information"), prtData);
		milprinter.addCenteredLine(iiiutils.getTodaysDate(), prtData);
		milprinter.addCenteredLine(" ", prtData);
		milprinter.addCenteredLine(getRecord().getTitle(), prtData);
		addBibPrintData(prtData);

		// Blank line
		Vector v = new Vector(1);
		v.addElement("");
		prtData.add(v);
		// Format 'L' prints a row of seven column headings followed by one row per box, format 'M'
		// prints MARC rows, and any other format prints the grid of boxes.
		switch (getCardModel().getDispFmt())
		{
		case 'L':
			String[] colLabels = getColumnLabels();
			v = new Vector(colLabels.length);
			for (int i = 0, len = colLabels.length; i < len; i++)
			{
				v.add(colLabels[i]);
			}
			prtData.add(v);

			addCardLinePrintData(prtData);
			break;
		default:
			v = new Vector(7);
			for (int i = 0; i < 7; i++)
			{
				v.addElement(" ");
			}
			addCardBoxPrintData(prtData);
			break;
		case 'M':
			v = new Vector(3);
			for (int i = 0; i < 3; i++)
			{
				v.addElement(" ");
			}
			prtData.add(v);

			addCardMarcPrintData(prtData);
			break;
		}
	}

	private void addBibPrintData(List prtData)
	{
		WorkRec brec = getBibRecord();
		WorkRec crec = getRecord();
		editoptions opts = editoptions.sharedInstance();
		// The brief display field specs for bibliographic and check-in records decide which fields
		// of each record are printed.
		List bibSpecs = opts.getBriefMixDisplay(RecordType.BIB);
		List checkinSpecs = opts.getBriefMixDisplay(RecordType.CHECKIN);
		com.taltalix.ils.ILSUtils.addFieldsToPrint(brec, bibSpecs, crec,
				checkinSpecs, prtData);
	} // End of addBibPrintData()

	private String truncateString(String s)
	{
		// Keeps the text before the first backslash, so "Late\x" becomes "Late"; text with no
		// backslash is kept whole.
		int index = s.indexOf('\\');
		return index > -1 ? s.substring(0, index) : s;
	}

	private void addCardLinePrintData(List prtData)
	{
		Vector vBoxes = getCardlet().getBoxVector();
		boxmodel bm;
		// One row per box, in the order of the column labels: status, cover date, expected date,
		// issue, claims, copies and note.
		for (int i = 0; i < vBoxes.size(); i++)
		{
			bm = (boxmodel) vBoxes.elementAt(i);
			Vector v = new Vector();
			v.addElement("" + bm.getStatusStr());
			v.addElement(bm.getCoverStr());
			v.addElement(bm.getTransDateStr());
			v.addElement(bm.getIssueStr());
			v.addElement("" + bm.getClaims());
			v.addElement("" + bm.getCopies());
			v.addElement(truncateString(bm.getDisplayNote()));
			prtData.add(v);
		}

	}

	private void addCardMarcPrintData(List prtData)
	{
		Vector vBoxes = getCardlet().getBoxVector();
		Vector v;
		boxmodel bm;

		// Each link that is present gives a row of the MARC tag, the two indicators joined into
		// one string, and the content.
		if (getCardlet().getBBULink() != null)
		{
			FieldSpec.Var fldSpec = getCardlet().getBBULink().getMarcDefined();
			v = new Vector();
			v.add(String.valueOf(fldSpec.getMARCTag()));
			v.add(String.valueOf(fldSpec.getMARCIndicator1())
					+ String.valueOf(fldSpec.getMARCIndicator2()));

			v.add(fldSpec.getContent());
			prtData.add(v);
		}

		if (getCardlet().getSupplementLink() != null)
		{
			FieldSpec.Var fldSpec = getCardlet().getSupplementLink()
					.getMarcDefined();
			v = new Vector();
			v.add(String.valueOf(fldSpec.getMARCTag()));
			v.add(String.valueOf(fldSpec.getMARCIndicator1())
					+ String.valueOf(fldSpec.getMARCIndicator2()));
			v.add(fldSpec.getContent());
			prtData.add(v);
		}

		if (getCardlet().getIndexLink() != null)
		{
			FieldSpec.Var fldSpec = getCardlet().getIndexLink().getMarcDefined();
			v = new Vector();
			v.add(String.valueOf(fldSpec.getMARCTag()));
			v.add(String.valueOf(fldSpec.getMARCIndicator1())
					+ String.valueOf(fldSpec.getMARCIndicator2()));
			v.add(fldSpec.getContent());
			prtData.add(v);
		}

		// add blank lines
		v = new Vector();
		v.addElement(" ");
		v.addElement(" ");
		v.addElement(" ");
		prtData.add(v);
		prtData.add(v);
		prtData.add(v);
		// Each box then prints its own MARC tag, indicators and content in the same three columns.
		for (int i = 0; i < vBoxes.size(); i++)
		{
			bm = (boxmodel) vBoxes.elementAt(i);
			FieldSpec.Var fldSpec = bm.getMarcDefined();
			v = new Vector();
			v.add(String.valueOf(fldSpec.getMARCTag()));
			v.add(String.valueOf(fldSpec.getMARCIndicator1())
					+ String.valueOf(fldSpec.getMARCIndicator2()));
			v.add(fldSpec.getContent());
			prtData.add(v);
		}
	}

	private void addCardBoxPrintData(List prtData)
	{
		Vector vBoxes = getCardlet().getBoxVector();
		// Box formatted printing
		int nBoxesPerRow = 7;
		for (int i = 0; i < vBoxes.size(); i += nBoxesPerRow)
		{
			Vector v = new Vector();

			// The check boxes row
			for (int j = 0; j < nBoxesPerRow && (i + j) < vBoxes.size(); j++)
			{
				v.addElement("__________");
			}
			prtData.add(v);

			// The "status" row
			v = new Vector();
			boxmodel bm;
			for (int j = 0; j < nBoxesPerRow && (i + j) < vBoxes.size(); j++)
			{
				bm = (boxmodel) vBoxes.elementAt(i + j);
				v.addElement(bm.getStatusStr());
			}
			prtData.add(v);

			// The "cover date" row
			v = new Vector();
			for (int j = 0; j < nBoxesPerRow && (i + j) < vBoxes.size(); j++)
			{
				bm = (boxmodel) vBoxes.elementAt(i + j);
				v.addElement(bm.getCoverStr());
			}
			prtData.add(v);

			// The "expected date" row
			v = new Vector();
			for (int j = 0; j < nBoxesPerRow && (i + j) < vBoxes.size(); j++)
			{
				bm = (boxmodel) vBoxes.elementAt(i + j);
				v.addElement(bm.getTransDateStr());
			}

			prtData.add(v);

			// the "issue" row
			v = new Vector();
			for (int j = 0; j < nBoxesPerRow && (i + j) < vBoxes.size(); j++)
			{
				bm = (boxmodel) vBoxes.elementAt(i + j);
				v.addElement(bm.getIssueStr() + " " + bm.getAltIssueStr());
			}
			prtData.add(v);

			// the "claim counts" row
			v = new Vector();
			for (int j = 0; j < nBoxesPerRow && (i + j) < vBoxes.size(); j++)
			{
				bm = (boxmodel) vBoxes.elementAt(i + j);
				v.addElement(bm.getClaims() + "      " + bm.getCopies()); // space
				// between
			}
			prtData.add(v);

			// the note row
			v = new Vector();
			for (int j = 0; j < nBoxesPerRow && (i + j) < vBoxes.size(); j++)
			{
				bm = (boxmodel) vBoxes.elementAt(i + j);
				v.addElement(truncateString(bm.getDisplayNote()));
			}
			prtData.add(v);
		}
	}

	private String getHoldUpdDescFromCode( String s ) {
		// Only the first character counts: 'n' maps to never, 'a' to always, and anything else to
		// always with a dialog.
		char c = s.charAt(0);
		if( c == 'n' )
			return milserconst.NEVER_STR;
		else if( c == 'a' )
			return milserconst.ALWAYS_STR;
		else
			return milserconst.ALWAYS_WITH_DIALOG_STR;
	}

	private String getHoldUpdCodeFromDesc( String s ) {
		// This is the inverse of getHoldUpdDescFromCode, so "a" becomes ALWAYS_STR and then "a"
		// again; any unknown description maps to "d".
		if( s.equals(milserconst.NEVER_STR) )
			return "n";
		else if( s.equals(milserconst.ALWAYS_STR) )
			return "a";
		else
			return "d";
	}

	public void ILSAction(ILSEvent e)
	{
		super.ILSAction(e);
		// When the ILS model's function changes, the toolbar visibility is rerun and the panel is
		// laid out again.
		switch (e.getId() )
		{
		case ILSEvent.FUNCTION_CHANGED:
			updateToolbar();
			refreshView();
			break;
		default:
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		e.getActionCommand();

		// The pull slip prints only when boxes are selected, either through a popup or
		// automatically, depending on the boxpanel setting.
		if (source == m_BindSlip)
		{
			Vector v = m_BoxPanel.getSelectedBoxes();
			if (v.size() > 0)
			{
				if( isShowPopup4PrintPull() )
					m_BoxPanel.printBindSlip();
				else
					m_BoxPanel.autoPrintBindSlip();
				selectCurrent();
			}
		} else if (source == m_ToBinder)
		{
			m_BoxPanel.toBindery();
			selectCurrent();
		} else if (source == m_RetFromBind)
		{
			m_BoxPanel.retFromBind();
		} else if (source == m_ClaimOne && m_ClaimOne.isVisible()
				&& m_ClaimOne.isEnabled())
		{
			m_BoxPanel.claimOne();
			m_LastPaidOrder.setCardModel(m_CardModel);
			selectCurrent();
		} else if (source == m_ClaimAll)
		{
			m_BoxPanel.claimAll();
			m_LastPaidOrder.setCardModel(m_CardModel);
			selectCurrent();
		} else if (m_CheckIn.isVisible() && m_CheckIn.isEnabled() && source == m_CheckIn)
		{
			// The combo's description is turned back into a one-letter code for the boxpanel
			// before check-in; this is skipped when no combo was built.
			if( m_HoldUpd != null ) {
				String s = getHoldUpdCodeFromDesc((String)m_HoldUpd.getSelectedItem());
				m_BoxPanel.setHoldUpd(s);
			}
			m_BoxPanel.checkinSelected();
		} else if (source == m_CreateCard && m_CreateCard.isVisible()
				&& m_CreateCard.isEnabled())
		{
			// Controls stay disabled while the card is created. The function then switches to
			// check-in, so updateToolbar shows the check-in controls for the new card.
			disableObject();
			m_BoxPanel.createCard();
			m_ILSModel.setCurrentFunction(ILSModel.FUNCTION_CHECKIN);

			enableObject();
			updateToolbar();
			refreshView();
			selectCurrent();
			m_SaveActn.setEnabled(m_BoxPanel.getCardlet() != null);
		} else if (source == m_BoxPanel)
		{
			boxPanelActionPerformed(e);
		} else if( source == m_PrintRoutingSlip ) {
			m_BoxPanel.setPrintRoutingSlipWhenCheckIn( m_PrintRoutingSlip.isSelected() );
		}
		// After any action, a changed record enables saving; this step never disables it. Focus
		// then returns to the boxpanel.
		WorkRec rec = getRecord();
		if (rec != null && rec.hasBeenChanged())
			m_SaveActn.setEnabled(true);
		requestFocus();
	}

	public void boxPanelActionPerformed(ActionEvent e)
	{
		String action = e.getActionCommand();

		// Boxpanel commands are matched as exact strings; any unknown command is ignored.
		if (action.equals("CARD_CHANGED_ACTION"))
		{
			updateToolbar();
			m_BoxPanel.setCreateItem(m_CreateItem.isSelected());
			refreshView();
			updateStatusBar(false, false);
		}
		else if (action.equals("CARD_CLAIMED_ACTION"))
		{
			// Record event ids from the boxpanel are passed on unchanged to record listeners.
			fireRecordEvent(new recordevent(this, 22));
		} else if (action.equals("RECORD_CHANGED_ACTION"))
		{
			fireRecordEvent(new recordevent(this, 0));
			this.fireActionEvent("RECORD_CHANGED_ACTION");
		}
		else if (action.equals("UPDATE RECINFO") )
		{
			this.fireActionEvent("UPDATE RECINFO");
		}
		else if (action.equals("ADD ITEM RECORD ACTION") )
		{
			this.fireActionEvent("ADD ITEM RECORD ACTION");
		}
		else if( action.equals("SAVE CARD AND ITEM RECORD") )
		{
			// Same order as SaveAction, without the claim update and cursor handling: fire the
			// record event, refresh the view, then write the record while leaving it busy.
			fireRecordEvent(new recordevent(this, 0));
			updateView();
			RecordUtils.updateRecord( getRecord(), WorkRec.BusyState.LEAVEBUSY, this);
		}
		else if (action.equals("CHECKIN SELECTED BOXES"))
		{
			// Mirrors the Check In button path, including its visible-and-enabled guard and the
			// hold-update code.
			if (m_CheckIn.isVisible() && m_CheckIn.isEnabled())
			{
				if (m_HoldUpd != null)
				{
					String s = getHoldUpdCodeFromDesc((String) m_HoldUpd
							.getSelectedItem());
					m_BoxPanel.setHoldUpd(s);
				}
				m_BoxPanel.checkinSelected();
			}
		} else if (action.equals("QUIT ACTION"))
		{
			// The quit event is fired on a later turn of the event queue so that the current event
			// can finish first.
			if (isVisible())
			{
				// fire quit event later so that the current event can
				// complete.
				Component sourceComponent = this;
				SwingUtilities.invokeLater(new Runnable()
				{
					private Component src = sourceComponent;

					public void run()
					{
						fireRecordEvent(new recordevent(src, 4));
					}
				});
			}
		}
		else if( action.equals( "MODIFY CHECKIN DATE" ) )
		{
			// The date can be changed only in the check-in function while the Check In button is
			// usable.
			if (m_CheckIn.isVisible() && m_CheckIn.isEnabled() &&
					m_ILSModel.getCurrentFunction() == ILSModel.FUNCTION_CHECKIN )
				modifyCheckInDate();
		}
	}

	public void enableObject()
	{
		setEnabled(true);
	}

	public void disableObject()
	{
		setEnabled(false);
	}


	public void valueChanged(ListSelectionEvent e)
	{
		// Ignores selection events that are still adjusting; Claim All is enabled only when more
		// than one box is selected and the record is editable and authorized.
		if (e.getValueIsAdjusting())
			return;
		if (m_BoxPanel.isMultipleSelected())
			m_ClaimAll.setEnabled(m_bIsEditable && hasAuthorization());
		else
			m_ClaimAll.setEnabled(false);
	}

	// ----- MouseListener -----
	public void mouseClicked(MouseEvent e)
	{
		Object source = e.getSource();
		if (source == m_DateField)
		{
			// Only a double-click opens the date dialog, and only while the Check In button is
			// usable.
			if (e.getClickCount() == 2
					&& m_CheckIn.isVisible() && m_CheckIn.isEnabled() )
			{
				modifyCheckInDate();
			}
		}
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	public void mousePressed(MouseEvent e)
	{
	}

	public void mouseReleased(MouseEvent e)
	{
	}

	public void addActionListener(ActionListener l)
	{
		// Listeners are kept in the inherited listenerList under the ActionListener key.
		listenerList.add(ActionListener.class, l);
	}

	public void removeActionListener(ActionListener l)
	{
		listenerList.remove(ActionListener.class, l);
	}

	protected void fireActionEvent(String sAction)
	{
		ActionEvent actionEvent = new ActionEvent(this,
				ActionEvent.ACTION_PERFORMED, sAction);

		Object[] listeners = listenerList.getListenerList();
		// listenerList holds type and listener pairs; walking back from the end two at a time
		// notifies the most recently added listener first.
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == ActionListener.class)
			{
				((ActionListener) listeners[i + 1]).actionPerformed( actionEvent );
			}
		}
	}

	public boolean updateStatusBar(boolean bForce, boolean bClear)
	{
		// The boxpanel's status is shown only when the base status bar update succeeds.
		if (!super.updateStatusBar(bForce, bClear))
			return false;
		return m_BoxPanel.updateStatusBar();
	}

	/**
	 * Toolbar strip showing the attached order's latest payment as button text; the button, or the
	 * label reached through the dummy button, opens a dialog to choose the order record.
	 */
	private class lastpaidorder extends iiipanel implements ActionListener,
			 recordlistener
	{
		private JLabel m_Label;
		private JButton m_Text = new JButton();
		private JButton m_DummyButton;
		private RecordID m_LastPaidOrderID;
		private cardmodel m_CardModel;

		private lastpaidorder()
		{
			m_Text.addActionListener( this );
			// The label is attached to this dummy button; when focus is requested on it, it moves
			// focus to the text button and opens the order chooser.
			m_DummyButton = new JButton()
			{
				public void requestFocus()
				{
					m_Text.grabFocus();
					showBibOrder();
				}
			};
			m_Label = computil.getJLabelFor("Last pa&yment", m_DummyButton);
		}

		public void pack()
		{
			setLayout( new BorderLayout() );
			m_Label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));

			// The label goes on the leading side for the default orientation, west for
			// left-to-right and east otherwise.
			String labelLayout = computil.getDefaultComponentOrientation()
					.isLeftToRight() ? BorderLayout.WEST : BorderLayout.EAST;

			add( m_Label, labelLayout );
			add( m_Text, BorderLayout.CENTER );
			setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
		}

		public void setEnabled(boolean enable)
		{
			// Only the text button is enabled or disabled; the label is left as it is.
			m_Text.setEnabled(enable);
		}

		public void actionPerformed(ActionEvent e)
		{
			if (e.getSource() == m_Text)
			{
				showBibOrder();
			}
		}

		private void showBibOrder()
		{
			// The dialog opens on the card's order record if it exists or is new and lies within
			// the account unit. Otherwise it opens on the check-in record's first bibliographic
			// link, and as a last resort on the panel's bibliographic record.
			RecordID id = m_CardModel.getOrderRecordID();
			if (id == null
					|| (!RecordUtils.recordExists(id) && !RecordUtils
							.isNewRecord(id)) || !id.isWithinAcctUnit() )
			{
				CheckinRecord crec = m_CardModel.getRecord();
				id = LinkUtils.getLink(crec, 0, RecordType.BIB);
			}

			if (id == null)
				id = new RecordID(RecordType.BIB, milsercardpanel.this.getBibRecord()
						.getRecordNumber() );

			WorkRec rec = WorkRec.getRecord(this, id, RecordOp.READ);
			rec.load();
			ShowRecord sr = new ShowRecord();
			// The dialog opens in select mode, limited to order records with claim as the default
			// card function; the listener is removed once the dialog returns.
			sr.getILSModel().setDefaultFunction( tabpanel.CHECKIN_CARD,
					ILSModel.FUNCTION_CLAIM );
			sr.setSearchString("");
			sr.getILSModel().setAllowSelectRectype( RecordType.ORDER );
			sr.setSelectMode(true);
			sr.setPrimaryLinkType( RecordType.ORDER );
			sr.addRecordListener( this );
			sr.showDialog( this, rec, "Use Order Record for Claiming" );
			sr.removeRecordListener( this );
			sr = null;
			rec.close();
		}

		// ---- recordlistener ----
		public void recordAction( recordevent e )
		{
			// Event id 13 with a record ID attaches that order to the card, refreshes the payment
			// text and closes the chooser dialog.
			if (e.getID() == 13 && e.getRecordID() != null)
			{
				m_LastPaidOrderID = e.getRecordID();
				m_CardModel.setOrderRecordID(m_LastPaidOrderID);
				setPaidInfo();
				((ShowRecord) e.getSource() ).closeDialog();
			}
		}

		private void setCardModel(cardmodel cardModel)
		{
			// A null or empty card blanks the text and forgets the order, but keeps the previous
			// model.
			if (cardModel != null && !cardModel.isEmpty())
			{
				m_CardModel = cardModel;
			}
			else
			{
				m_Text.setText(" ");
				m_LastPaidOrderID = null;
				return;
			}

			RecordID orderID = cardModel.getOrderRecordID();
			// The same order as last time is not reloaded. A missing order shows a prompt, and an
			// order that does not exist asks the user to choose one.
			if (orderID != null && orderID.equals(m_LastPaidOrderID))
				return;
			m_LastPaidOrderID = orderID;
			if (orderID == null)
			{
				m_Text.setText(milstring.getInstance().getString(
						"No Order Record Attached"));
				return;
			}

			if (!RecordUtils.recordExists(orderID))
			{
				m_Text.setText(milstring.getInstance().getString(
						"Choose Order Record to Attach"));
				return;
			}

			setPaidInfo();
		}

		private void setPaidInfo()
		{
			// Shows the presentation of the order's first paid field; with none, it shows the
			// order's name followed by "not paid". The order record is closed afterwards.
			OrderRecord orec = (OrderRecord) WorkRec.getRecord(this, m_LastPaidOrderID, RecordOp.READ);
			orec.load();
			FieldSelector paidFlds = orec.getPaidFieldSelector();
			if (paidFlds.hasNext())
			{
				PaidField pfld = (PaidField) paidFlds.next();
				m_Text.setText(pfld.getPresentation());
			} else
			{
				m_Text.setText(m_LastPaidOrderID.getName() + " "
						+ milstring.getInstance().getString("not paid"));
			}
			orec.close();
		}
	}

	/**
	 * Creates the label-printing and create-item check boxes and forwards each click to the
	 * clicked box's stateChanged.
	 */
	public class WidgetDirector implements ActionListener
	{
		CheckBox m_PrintLabels;

		CheckBox m_CreateItem;

		public WidgetDirector()
		{
			m_PrintLabels = new PrintCheckBox();
			m_CreateItem = new CreateItemCheckBox();
			m_PrintLabels.addActionListener(this);
			m_CreateItem.addActionListener(this);
		}

		public final CheckBox getPrintCheckBox()
		{
			return m_PrintLabels;
		}

		public final CheckBox getCreateItemCheckBox()
		{
			return m_CreateItem;
		}

		// ---- actionlistener ----
		public void actionPerformed(ActionEvent e)
		{
			Object source = e.getSource();
			e.getActionCommand();
			if (source instanceof Widget)
			{
				((Widget) source).stateChanged();
			}
		}
	}

	private interface Widget
	{
		void stateChanged();
	}

	/**
	 * Base check box: toggleSelected flips the selection, while stateChanged and setRecord are
	 * empty hooks for subclasses.
	 */
	private class CheckBox extends JCheckBox implements Widget
	{
		public void toggleSelected()
		{
			if (super.isSelected())
			{
				super.setSelected(false);
			} else
			{
				super.setSelected(true);
			}
		}

		public void stateChanged()
		{
		}

		public void setRecord(CheckinRecord crec)
		{
		}
	}

	private class CreateItemCheckBox extends CheckBox implements Widget
	{
		public CreateItemCheckBox()
		{
			super();
			setText(milstring.getInstance().getString("Create ite&m"));
		}

		public void stateChanged()
		{
			// A click on this box passes the new selection straight to the boxpanel.
			m_BoxPanel.setCreateItem(m_CreateItem.isSelected());
		}

		public void toggleSelected()
		{
			// Does not flip: the selection follows the card model's create-item flag, and is false
			// when no card is loaded.
			boolean bSelected = false;
			if (m_CardModel != null)
				bSelected = m_CardModel.getCreateItem();
			super.setSelected(bSelected);
		}

		public boolean isCreateItemEnabled()
		{
			loginOptions options = optionscache.getInstance();
			boolean bEnableCreation = options.getBooleanValue(OptionKey.ENABLE_ITEM_CREATION);
			return bEnableCreation;
		}

		public void setVisible(boolean visible)
		{
			// Shows only when both asked to and ENABLE_ITEM_CREATION is on. Hiding also clears the
			// selection and tells the boxpanel not to create items.
			if (visible && isCreateItemEnabled())
			{
				super.setVisible(true);
			} else
			{
				super.setVisible(false);
				super.setSelected(false);
				m_BoxPanel.setCreateItem(false);
			}
		}
	}

	private class PrintCheckBox extends CheckBox implements Widget
	{
		CheckinRecord m_Rec;

		public PrintCheckBox()
		{
			super();
			milstring mString = milstring.getInstance();
			setText(mString.getString("&Print labels"));
			setToolTipText(mString.getString("Print (Label Printer)"));
		}

		public void setRecord(CheckinRecord rec)
		{
			// Setting the same record again is ignored, so the user's choice is kept. A new record
			// resets the selection from its fixed field "35", and a null record resets it to
			// false.
			if (rec == m_Rec)
			{
				return;
			}
			m_Rec = rec;
			if (rec == null)
			{
				change(false);
			} else
			{
				if (checkinRecHasPrintLabel() )
				{
					change(true);
				} else
				{
					change(false);
				}
			}
		}

		/**
		 * This overload with a flag does nothing; the inherited toggleSelected() with no arguments
		 * still flips the selection.
		 */
		public void toggleSelected(boolean b)
		{
		}

		private void change(boolean selected)
		{
			super.setSelected(selected);
			// Every selection change is mirrored to the boxpanel so that check-in prints labels
			// accordingly.
			m_BoxPanel.setPrintLabels(selected);
		}

		private boolean getDefaultState()
		{
			if (m_BoxPanel.printLabelsEnabled() && checkinRecHasPrintLabel() )
			{
				return true;
			} else
			{
				return false;
			}
		}

		public void stateChanged()
		{
			change( isSelected() );
		}

		public boolean isApplicable()
		{
			if (m_BoxPanel.printLabelsEnabled() && checkinRecHasPrintLabel() )
			{
				return true;
			} else
			{
				return false;
			}
		}

		private boolean checkinRecHasPrintLabel()
		{
			if (m_Rec == null)
			{
				return false;
			} else
			{
				FixField fld = FieldUtils.getFixField(m_Rec, FieldSpecFactory
						.getFix("35") );
				// True only when the record has fixed field "35" and its content is not "n".
				return fld != null && !fld.getContent().equals("n");
			}
		}

		private void setText()
		{
			milstring mStrings = milstring.getInstance();
			super.setText(mStrings.getString("&Print labels"));
		}

		public void setVisible(boolean visible)
		{
			// The boxpanel may print labels only when the box is asked to show and its default
			// state holds. The box itself shows under the same condition, with its text reset.
			if (visible && getDefaultState())
			{
				m_BoxPanel.setCanPrintLabels(visible);
			} else
			{
				m_BoxPanel.setCanPrintLabels(false);
			}
			if (visible && isApplicable() )
			{
				setText();
				super.setVisible(true);
			} else
			{
				super.setVisible(false);
			}
		}
	}

	public class SaveAction extends iiiaction {
		public SaveAction() {
			// Save action in the edit menu with Ctrl+S as its shortcut; updateToolbar and the
			// panel's actions decide when it is enabled.
			super("Save", "&Save", "Save", "Save", "save_changes.png");
			putValue(Action.ACCELERATOR_KEY, KeyStroke
					.getKeyStroke("ctrl S"));
		}

		public void actionPerformed(ActionEvent e) {
			// Under a busy cursor: update the boxpanel's claim-on data, fire record event 0,
			// refresh the view and write the record while leaving it busy; the action then
			// disables itself until new changes enable it again.
			milsercardpanel.this.busyCursor();
			m_BoxPanel.updateClaimon();
			milsercardpanel.this.fireRecordEvent(new recordevent(milsercardpanel.this, 0));
			milsercardpanel.this.updateView();
			RecordUtils.updateRecord(milsercardpanel.this.getRecord(), WorkRec.BusyState.LEAVEBUSY, milsercardpanel.this);
			milsercardpanel.this.unbusyCursor();
			setEnabled(false);
		}
	}
} // End of milsercardpanel class
