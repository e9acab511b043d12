package com.taltalix;
import com.taltalix.cat.spinelabel.SpiffySpineLabelDataProvider;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordBusyState;
import com.taltalix.common.record.RecordOp;
import com.taltalix.event.iiieventlistener;
import com.taltalix.record.BibRecord;
import com.taltalix.record.OrderRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.VendorRecord;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.MultiField;
import com.taltalix.text.RecordVerifier;
import com.taltalix.text.TransferableField;
import com.taltalix.text.VarField;
import com.taltalix.util.charset;
import com.taltalix.util.iiitok;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.event.ChangeListener;
import javax.swing.event.UndoableEditListener;

public class editrec

extends tabpanel
implements ActionListener, recordlistener, ChangeListener, editorlistener, WindowListener, KeyListener, RecordVerifier.Handler
	, PropertyChangeListener, iiieventlistener, UndoableEditListener, SpiffySpineLabelDataProvider
{

	public static loginOptions m_MilManagerOpt = null;
	private DeleteRecordAction m_DeleteAction;
	ILSModel m_ILSModel = new ILSModel();
	public JCheckBox m_printPOCheckBox;

	// editrecpanel
	private editrecpanel m_EditRecPanel;

	// toolbar
	private JButton m_FinancialPanelBtn;
	private JButton m_CancelNewRecordCreationBtn;
	private JButton m_SelectBtn;

	private JPanel m_Toolbar;
	private boolean m_bShowPrint;
	private boolean m_bShowQuit;
	private boolean m_bShowSelectBtn;
	private boolean m_bShowCancelNewRecordCreationBtn;
	private boolean m_bShowUndoRedo;
	private boolean m_bShowTitle;
	private boolean m_bShowPanelTitle = true;
	private boolean m_bShowToolbar = true;

	private boolean m_bUnbusyUponQuit = false;

	private boolean m_bViewPatronBtnVisible = false;
	private boolean m_bRecordReplaced = false;

	private int m_nMode;
	private int m_nState;

	// record
	private RecordBusyState m_Busystate = RecordBusyState.UNBUSY;

	private NewRecordModel m_NewRecordModel;
	private newrecwizard m_Wizard;

	/**
	 * Static, so default records per type are shared by every editor instance.
	 */
	private static Map m_mDfltRecTab = new Hashtable();
	private boolean m_bNewrecDefaults = false;

	private static Hashtable m_CopyListTab = new Hashtable();
	private milorderrecoptions m_OrderOptionsWizardPanel;

	private boolean m_bAllowCopy = true;
	private boolean m_bShowClose = false;

	// show the financial buttons
	private boolean m_bShowViewFund = true;
	private boolean m_bShowViewVendor = true;

	private boolean m_bDoSuggestion = false;
	private boolean m_bShowDeleteAction = true;
	
	private Vector m_vComponents = null;

	// record, information on a record import
	private String m_sItemOrderTag;
	private String m_sRecsCanMarc;

	private WorkRec.Parent m_ParentRecord = null;
	private DefaultNavigationFilter m_NavigationFilter;


	private void removeEditRecComponents()
	{
		if (m_vComponents == null)
		{
			return;
		}

		for (int i = 0; i < m_vComponents.size(); i++)
		{
			EditRecComponent editRecComponent = (EditRecComponent)m_vComponents.elementAt(i);
			m_Toolbar.remove(editRecComponent.getComponent());
		}
	}

	private void setEditRecComponentsRecord(WorkRec rec)
	{
		if (m_vComponents == null)
		{
			return;
		}

		for (int i = 0; i < m_vComponents.size(); i++)
		{
			EditRecComponent editRecComponent = (EditRecComponent)m_vComponents.elementAt(i);
			editRecComponent.setRecord(rec);
		}
	}

	private void setEditRecComponentsVisible(boolean bVisible)
	{
		if (m_vComponents == null)
		{
			return;
		}

		for (int i = 0; i < m_vComponents.size(); i++)
		{
			EditRecComponent editRecComponent = (EditRecComponent)m_vComponents.elementAt(i);
			editRecComponent.setVisible(bVisible);
		}
	}

	private void setEditRecComponentsEnabled(boolean bEnabled)
	{
		if (m_vComponents == null)
		{
			return;
		}

		for (int i = 0; i < m_vComponents.size(); i++)
		{
			EditRecComponent editRecComponent = (EditRecComponent)m_vComponents.elementAt(i);
			editRecComponent.setEnabled(bEnabled);
		}
	}

	public void setEditRecComponents(Vector vComponents)
	{
		// Old components come off the toolbar before the vector is replaced; afterwards they can
		// no longer be reached.
		removeEditRecComponents();
		m_vComponents = vComponents;
		addEditRecComponents();
	}

	// this edit rec always calls with busystate
	private boolean updateRecords()
	{
		if (m_nMode != 2 && m_bUnbusyUponQuit)
		{
			return updateRecords(m_Busystate);
		}
		else
		{
			return updateRecords(RecordBusyState.LEAVEBUSY);
		}
	}

	public void setAllowCopy(boolean bAllowCopy)
	{
		m_bAllowCopy = bAllowCopy;
	}

	public void setShowCloseOnToolBar(boolean bShowClose)
	{
		m_bShowClose = bShowClose;
	}

	public void setShowDeleteAction(boolean b)
	{
		m_bShowDeleteAction = b;
	}

	public void setShowPrint(boolean bShowPrint)
	{
		m_bShowPrint = bShowPrint;
	}

	public void setDoSuggestion(boolean bDoSuggestion)
	{
		m_bDoSuggestion = bDoSuggestion;
	}

	public void setShowQuit(boolean bShowQuit)
	{
		m_bShowQuit = bShowQuit;
	}

	public void setShowSelectBtn(boolean bShowSelectBtn)
	{
		m_bShowSelectBtn = bShowSelectBtn;
		RecordID recID = getRecordID();
		// Visibility is applied at once only for an existing record; otherwise the flag is just
		// stored. The cancel button is shown only when both flags allow it.
		if (m_SelectBtn != null && recID != null && RecordUtils.recordExists(recID))
		{
			m_SelectBtn.setVisible(m_bShowSelectBtn);
			setToolbarOptionVisible(m_CancelNewRecordCreationBtn, m_bShowCancelNewRecordCreationBtn && m_bShowSelectBtn);
		}
	}

	public void setShowViewFund(boolean bShowViewFund)
	{
		m_bShowViewFund = bShowViewFund;
		enabledViewFund();
	}

	public void setShowViewVendor(boolean bShowViewVendor)
	{
		m_bShowViewVendor = bShowViewVendor;
		enabledViewVendor();
	}

	public void setShowUndoRedo(boolean bShowUndoRedo)
	{
		m_bShowUndoRedo = bShowUndoRedo;
	}

	public void setViewPatronBtnVisible(boolean bViewPatronBtnVisible)
	{
		if (isViewPatronBtnVisible() != bViewPatronBtnVisible)
		{
			m_bViewPatronBtnVisible = bViewPatronBtnVisible;
		}
	}

	public boolean isViewPatronBtnVisible()
	{
		return m_bViewPatronBtnVisible;
	}

	public void setShowTitle(boolean bShowTitle)
	{
		m_bShowTitle = bShowTitle;
		// Fund records never show a title, whatever is passed in.
		if (getRecordType() == RecordType.FUND)
		{
			m_bShowTitle = false;
		}

		// Without a panel, the flag is only stored for later.
		if (m_EditRecPanel == null)
		{
			return;
		}
		
		m_EditRecPanel.setShowTitle(m_bShowTitle);
	}

	public void setShowPanelTitle(boolean bShowPanelTitle)
	{
		m_bShowPanelTitle = bShowPanelTitle;
	}

	public void setShowToolbar(boolean bShowToolbar)
	{
		m_bShowToolbar = bShowToolbar;
	}

	public void setRecordReplaced(boolean bIsRecordReplaced)
	{
		m_bRecordReplaced = bIsRecordReplaced;
	}

	public boolean isRecordReplaced()
	{
		return m_bRecordReplaced;
	}

	public void setUseNewrecDefaults(boolean b)
	{
		m_bNewrecDefaults = b;
	}

	public void createNewRecord(String sRectype)
	{
		createNewRecord(RecordType.getRecordType(sRectype));
	}

	public void createNewRecord(RecordType rectype)
	{
		createNewRecord(rectype, null);
	}

	public void createNewRecord(RecordType rectype, WorkRec baseRecord)
	{
		ILSModel ilsModel = new ILSModel();
		ilsModel.enableOnFly(isOnFly());
		createNewRecord(new NewRecordModel(rectype, ilsModel), baseRecord);
	}

	public void createNewRecord(NewRecordModel model)
	{
		TimedOut.setSessionHasTimedOut(false);
		createNewRecord(model, null);
	}

	public void createNewRecord(final NewRecordModel model, WorkRec baseRecord)
	{
		m_NewRecordModel = model;
		WorkRec rec = null;
		if (m_NewRecordModel != null)
		{
			RecordType rectype = m_NewRecordModel.getRecordType();
			rec = WorkRec.getRecord(this, rectype);		
			// the NDX edit recs do not need copy lists
			if (rectype != RecordType.FUND
				&& rectype != RecordType.VENDOR
				&& rectype != RecordType.CONTACT
				&& m_CopyListTab.get(rectype) == null)
			{
				getCopyLists();
			}
		}
		
        if (m_NewRecordModel != null && m_NewRecordModel.getRecordType() == RecordType.ROUTING)
		{
			prepNewRout(rec);
			return;
		}
		
		else if (m_NewRecordModel != null && RecordType.isNDX(m_NewRecordModel.getRecordType()))
		{
			prepNewNdx(rec);
			return;
		}
		
		if (m_NewRecordModel != null &&	m_NewRecordModel.getRecordType() == RecordType.ORDER)
		{
			initializeOrderOptionsPanel();
			m_OrderOptionsWizardPanel.changeSettings();
			// Cancelling the order options form aborts record creation before any wizard is built.
			// Once the form is accepted, the matching "no questions" option is stored so the form
			// is not offered again.
			if (!m_OrderOptionsWizardPanel.getIsOptionSet())
			{
				if (!showOrderOptionsForm())
				{
					return;
				}
				loginOptions userOpt = optionscache.getInstance(login.instance().getUsername());
				if (m_bDoSuggestion)
				{
					userOpt.putValue(OptionKey.SUGGESTIONS_NO_NEWREC_QUESTIONS, "true");
				}
				else
				{
					userOpt.putValue(OptionKey.NO_NEWREC_QUESTIONS, "true");
				}
			}
			else
			{
				setPrintPOsFromSettings();
			}
			// copy record info
			m_NavigationFilter.refreshWorkRecInfo(rec);
		}
        
		m_EditRecPanel.setEditable(false);
		// Without a base record the fetched record is only closed, and the wizard builds the
		// record. With one, the new record is shown in the editor and linked below.
		if (baseRecord != null)
		{
			setEditorRecord(rec);
		}
		else
		{
			rec.close();
		}
		setTitle();

		// An existing wizard is reused, so its record type and template stay those of the first
		// call until disposeWizard clears it.
		if (m_Wizard == null)
		{
			m_Wizard = new newrecwizard(m_NewRecordModel.getRecordType(), m_NewRecordModel.getTemplate());
			m_Wizard.setTraverseFields(false);
			m_Wizard.addRecordListener(this);
			m_Wizard.addActionListener(this);
			m_Wizard.addChangeListener(this);
		}

		System.out.println("baserecord = " + baseRecord);
		m_Wizard.setCopyMode(baseRecord != null, baseRecord);
		m_Wizard.setVisible(false);
		m_Wizard.pack();

		setToolbar();
		add(m_Wizard, "North");
		m_EditRecPanel.setEnabled(false);
		setEditRecComponentsEnabled(false);

		m_MilManagerOpt = optionscache.getInstance();
		boolean bUseWizard = m_MilManagerOpt.getBooleanValue(OptionKey.USE_NEWREC_WIZARD);
		setUseWizard(bUseWizard);

		// Evaluated before the wizard is shown. Edit priming via fireQuitAction needs a base
		// record plus either a template or an already complete wizard.
		boolean bTemplateSelected = baseRecord != null
			&& (!m_NewRecordModel.getTemplate().equals("") || m_Wizard.isRecordComplete());
		if (baseRecord != null)
		{
			// With a base record, the new record must be a WorkRec.Child, or this cast throws.
			m_ILSModel.setLinkedRecord((WorkRec.Child)rec);
			m_ILSModel.fireParentStateChanged();
		}

		m_Wizard.setVisible(true);
		if (m_Wizard.isRecordComplete())
		{
			m_EditRecPanel.setAllowSortFields(false);
			// we only want to allow edit priming if we have a linked record or a template
			if (bTemplateSelected)
			{
				m_Wizard.fireQuitAction();
			}
			disposeWizard();

			setToolbar();
			m_EditRecPanel.setEnabled(true);
			setEditRecComponentsEnabled(true);
			m_EditRecPanel.setEditable(true);
			m_EditRecPanel.setVisible(true);
			return;
		}
		m_EditRecPanel.setVisible(true);
		m_Wizard.requestFocus();
	}

	private boolean canImportOrderInfo()
	{
		// The tag needs at least 4 characters: a 1-character group tag, then a 3-character MARC
		// tag, then optional indicators. For example "a852xy" gives "a", "852", "xy". Items must
		// also be among the record types that allow MARC.
		return m_sItemOrderTag.length() >= 4
			&& m_sRecsCanMarc.indexOf(RecordType.ITEM.getIdentifier().charAt(0)) >= 0;
	}

	private boolean insertFieldFromOrder(OrderRecord oRec, int nthPaid, Component parent)
	{
		String grptag = m_sItemOrderTag.substring(0, 1);
		String mtag = m_sItemOrderTag.substring(1, 4);
		String ind = m_sItemOrderTag.substring(4);
		String fund = getImportFundFld(oRec, parent);
		if (fund != null && fund.length() > 0)
		{
			String newFld = oRec.createImportFldData(nthPaid, fund);
			TransferableField tfld = new TransferableField(grptag, mtag, ind, newFld);

			VarField fld = FieldUtils.insertField(getRecord(), tfld);
			if (fld != null)
			{
				FieldUtils.setFieldGroupTag(fld, grptag.charAt(0), true);
			}
			// True once a fund was chosen, even if insertField returned no field. False only when
			// no fund is available.
			return true;
		}
		return false;
	}

	private String getImportFundFld(OrderRecord oRec, Component parent)
	{
		if (!oRec.hasMultiFund())
		{
			return oRec.getFundField().getContent();
		}

		List fundList = oRec.getFundCodeList();
		if (fundList == null)
		{
			return null;
		}
		// The fund list is cast to Vector for the dialog. A negative selection means nothing was
		// picked and yields null.
		milmsgbox d = new milmsgbox("Fund", (java.util.Vector)fundList, 0, 5);
		int selection = ((Integer)d.showDialog(parent)).intValue();
		if (selection >= 0)
		{
			return (String)fundList.get(selection);
		}
		return null;
	}

	// select an order record to import its information from
	private void doImportOrderInfo()
	{
		ShowRecord sr = new ShowRecord();
		sr.setAllowBrowse(true);
		sr.getBibPanel().getILSModel().setPrimaryLinkType(RecordType.ORDER);
		sr.getILSModel().setAllowSelectRectype(RecordType.ORDER);
		sr.addRecordListener(this);
		sr.getILSModel().enableSelectSpecific(true);
		sr.getILSModel().setDefaultTab(RecordType.ORDER, tabpanel.PAYMENTS);
		// The bib to browse is the stored parent record if set, otherwise the first bib link of
		// the current record.
		sr.showDialog(this
			, (BibRecord)WorkRec.getRecord(this
			, m_ParentRecord != null ? m_ParentRecord.getRecordID() : LinkUtils.getLink(getRecord(), 0, RecordType.BIB), RecordOp.READ)
			, "Import Order Information");

		// Removed after showDialog returns, so this panel stops receiving record events from the
		// browse.
		sr.removeRecordListener(this);
		sr = null;
	}

	/**
	 * Reads the "copy_list" setting into the static per-type table. Entries are split on ':' and
	 * each has the form "<type letter>=<list>". Tags sit between the first 'F' and the first 'V'
	 * if both are found; otherwise everything after the first character is used. Items are split
	 * on ',' and a range "n1-n2" is expanded. For example "F1-3,12V" yields "01", "02", "03",
	 * "12".
	 */
	private void getCopyLists()
	{
		String sEos = EOFactory.getEO("copy_list", "s", "");
		if (sEos != null)
		{
			iiitok tokens = new iiitok(sEos, ":");
			while (tokens.hasMoreTokens())
			{
				String str = tokens.nextToken();
				if (str.charAt(1) == '=')
				{
					RecordType rectype = RecordType.getRecordType(str.substring(0, 1));
					String sList = str.substring(2);
					String sTokens = "";
					Vector vFixTags = new Vector();
					// the fixed field tags are listed between the 'F' and the 'V' markers
					int nBegin = sList.indexOf("F");
					int nEnd = sList.indexOf("V");
					if (nBegin >= 0 && nEnd > 0)
					{
						sTokens = sList.substring(nBegin + 1, nEnd);
					}
					else
					{
						sTokens = sList.substring(1);
					}
					iiitok toks = new iiitok(sTokens, ",");
					while (toks.hasMoreTokens())
					{
						String fldtag = toks.nextToken();
						if (fldtag.indexOf("-") > 0)
						{
							int n1 = Integer.parseInt(fldtag.substring(0, fldtag.indexOf("-")));
							int n2 = Integer.parseInt(fldtag.substring(fldtag.indexOf("-") + 1));
							String fixtag;
							for (int n = n1; n <= n2; n++)
							{
								if (n < 10)
								{
									fixtag = "0" + n;
								}
								else
								{
									fixtag = "" + n;
								}
								vFixTags.addElement(fixtag);
							}
						}
						else
						{
							// pad single-digit tags with a leading 0
							if (fldtag.length() < 2)
							{
								vFixTags.addElement("0" + fldtag);
							}
							else
							{
								vFixTags.addElement(fldtag);
							}
						}
					}
					m_CopyListTab.put(rectype, vFixTags);
				}
			}

			Vector vOFixTag = (Vector)m_CopyListTab.get(RecordType.ORDER);
			// move fields 05, 02 and 12 to the end of the order copy list
			if (vOFixTag != null
				&& (vOFixTag.contains("05") || vOFixTag.contains("02") || vOFixTag.contains("12")))
			{
				vOFixTag.remove("05");
				vOFixTag.remove("02");
				vOFixTag.remove("12");
				vOFixTag.add("05");
				vOFixTag.add("02");
				vOFixTag.add("12");
			}
		}
	}

	private void disposeWizard()
	{
		if (m_Wizard != null)
		{
			m_Wizard.setVisible(false);
			remove(m_Wizard);
			m_Wizard.removeRecordListener(this);
			m_Wizard.removeActionListener(this);
			m_Wizard.removeChangeListener(this);
			m_Wizard.prepareForGc();
			// Cleared so the next createNewRecord builds a fresh wizard. Listeners are detached
			// first so the old wizard holds no reference to this panel.
			m_Wizard = null;
		}
	}

	private void prepNewNdx(WorkRec rec)
	{
		// add all display tags to the record.
		RecordType rectype = rec.getRecordType();
		charset tags = varflds.getInstance().getDisplayTags(rectype);
		charset.Iterator i = tags.iterator();
		while (i.hasNext())
		{
			FieldUtils.insertField(rec, FieldSpecFactory.getVar(i.next()));
		}

		if (rec instanceof VendorRecord)
		{
			// New vendor records are primed with these fixed values before editing.
			FieldUtils.setContent(rec, 'a', "$$");
			FieldUtils.setContent(rec, 'b', "$$");
			FieldUtils.setContent(rec, "138", "-");
			FieldUtils.setContent(rec, "139", "-");
			FieldUtils.setContent(rec, "140", "-");
			FieldUtils.setContent(rec, "141", "-");
		}

		m_nState = 1;
		setEditorRecord(rec);
		setTitle();
		
		m_EditRecPanel.setEditable(true);
		setToolbar();
		m_EditRecPanel.requestFocus();

		// Runs after the record is in the editor and the toolbar is set.
		ndxRecDoAutomatedEdit(rec, rectype);
	}

	private void prepNewRout(WorkRec rec)
	{

		FieldUtils.insertField(rec, FieldSpecFactory.getVar('i'));
		FieldUtils.insertField(rec, FieldSpecFactory.getVar('n'));
		FieldUtils.insertField(rec, FieldSpecFactory.getVar('s'));

		TransferableField tfld = new TransferableField("a", "$$");
		FieldUtils.insertField(rec, tfld);

		tfld = new TransferableField("j", "0");
		FieldUtils.insertField(rec, tfld);

		tfld = new TransferableField("p", "0");
		FieldUtils.insertField(rec, tfld);

		m_nState = 1;
		setEditorRecord(rec);
		setTitle();
		m_EditRecPanel.setEditable(true);
		setToolbar();
		//deletion not allowed in a ROUT record
		if (m_DeleteAction != null)
		{
			m_DeleteAction.setEnabled(false);
		}
		m_FinancialPanelBtn.setVisible(false);
		m_EditRecPanel.requestFocus();
	}

	public boolean isWizardComplete()
	{
		boolean bIsComplete = false;
		if (m_Wizard == null)
		{
			bIsComplete = true;
		}
		else
		{
			bIsComplete = m_Wizard.isRecordComplete();
		}
		return bIsComplete;
	}

	public boolean isDocChanged()
	{
		WorkRec rec = getRecord();
		if (rec == null)
		{
			// if the editor record is null but the parent record is new, consider the doc changed
			if (m_ILSModel != null)
			{
				rec = m_ILSModel.getParentRecord();
				if (rec != null)
				{
					if (RecordUtils.isNewRecord(rec.getRecordID()))
					{
						return true;
					}
				}
			}
			return false;
		}
		else
		{
			return rec.hasBeenChanged();
		}
	}

	private void setPrintPOsFromSettings()
	{
		initializeOrderOptionsPanel();
		m_printPOCheckBox.setSelected(m_OrderOptionsWizardPanel.getPrintPurchaseOrders());
	}

	private void copyForcurInfo()
	{
		WorkRec rec = getRecord();
		if (rec == null || rec.getRecordType() != RecordType.ORDER)
		{
			return;
		}
		// The currency code comes from the 'x' field of the default record of this type, and "0"
		// is appended. The 'x' field is created on the current record if missing.
		WorkRec srcRec = (WorkRec)m_mDfltRecTab.get(m_NewRecordModel.getRecordType());
		if (srcRec == null)
		{
			return;
		}
		VarField xfld = FieldUtils.getVarField(srcRec, FieldSpecFactory.getVar('x'));
		if (xfld == null)
		{
			return;
		}
		String forcurCode = forcurinfo.getCodeFromForCurVarFld(xfld.getContent());
		if (forcurCode == null)
		{
			return;
		}
		xfld = FieldUtils.getVarField(rec, FieldSpecFactory.getVar('x'));
		if (xfld == null)
		{
			xfld = FieldUtils.insertField(rec, FieldSpecFactory.getVar('x'));
		}
		FieldUtils.setContent(xfld, forcurCode + "0");
	}

	/** Copy the fixed fields of the default record that are not on the copy list
	 * of this record type onto the current record.
	 */
	private void doCopyList()
	{
		List fixnums = getFixNums();
		if (fixnums == null)
		{
			return;
		}
		WorkRec rec = getRecord();
		WorkRec srcRec = (WorkRec)m_mDfltRecTab.get(m_NewRecordModel.getRecordType());
		if (srcRec == null || srcRec.getRecordType() != m_NewRecordModel.getRecordType())
		{
			return;
		}

		FixField origFld;
		String content;
		FieldSelector.FixFieldSelector selector = FieldSelector.getFixFields();
		selector.setRecord(srcRec);
		while (selector.hasNext())
		{
			FixField fld = (FixField)selector.next();
			fixflds.Entry entry = fld.getEntry();

			if (entry.getTag() == '!')
			{
				continue;
			}
			String sFixnum = entry.getNum();
			if (fixnums.contains(sFixnum))
			{
				continue;
			}
			origFld = FieldUtils.getFixField(rec, FieldSpecFactory.getFix(sFixnum));
			if (origFld == null)
			{
				continue;
			}
			content = fld.getContent();
			// For 02 and 12, the "multi" value is cloned into the current field's multi-field,
			// creating it if absent, before the plain content is compared and set.
			if (content.equals("multi"))
			{
				if (sFixnum.equals("02"))
				{
					MultiField location = FieldUtils.getMultiField(origFld);
					if (location == null)
					{
						location = FieldUtils.createMultiField(origFld);
					}
					location.clone(FieldUtils.getMultiField(fld));
				}
				else if (sFixnum.equals("12"))
				{
					MultiField fund = FieldUtils.getMultiField(origFld);
					if (fund == null)
					{
						fund = FieldUtils.createMultiField(origFld);
					}
					fund.clone(FieldUtils.getMultiField(fld));
				}
			}
			if (!content.equals(origFld.getContent()))
			{
				FieldUtils.setContent(origFld, fld.getContent());
			}
		}
		selector.close();
	}

	private Vector getFixNums()
	{
		return (Vector)m_CopyListTab.get(m_NewRecordModel.getRecordType());
	}

}
