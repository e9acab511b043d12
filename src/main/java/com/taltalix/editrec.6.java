package com.taltalix;
import com.taltalix.cat.spinelabel.SpiffySpineLabelDataProvider;
import com.taltalix.circ.collectagency.CollectagencyProtocol;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordBusyState;
import com.taltalix.common.record.RecordLink;
import com.taltalix.common.record.RecordManager;
import com.taltalix.common.record.RecordOp;
import com.taltalix.connect.envvariables;
import com.taltalix.event.iiieventlistener;
import com.taltalix.programreg.MilProgUtil;
import com.taltalix.record.BibRecord;
import com.taltalix.record.ContactRecord;
import com.taltalix.record.ItemRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.SectionRecord;
import com.taltalix.record.VendorRecord;
import com.taltalix.record.VolumeRecord;
import com.taltalix.record.WorkRec;
import com.taltalix.record2.RecordKey;
import com.taltalix.text.DateFormatter;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.RecordConstants;
import com.taltalix.text.RecordElement;
import com.taltalix.text.RecordVerifier;
import com.taltalix.text.VarField;
import com.taltalix.util.DateUtil;
import com.taltalix.util.MilDenseTimestamp;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ChangeListener;
import javax.swing.event.UndoableEditListener;

public class editrec extends tabpanel implements ActionListener, recordlistener, ChangeListener, editorlistener,
		WindowListener, KeyListener, RecordVerifier.Handler, PropertyChangeListener, iiieventlistener,
		UndoableEditListener, SpiffySpineLabelDataProvider

{
	public static milstring m_String = milstring.getInstance();

	private boolean m_bToggleExclusionState = false;
	private VarField m_CollectionAgencyExcludeField;
	public JCheckBox m_printPOCheckBox;

	private editrecpanel m_EditRecPanel;
	private TitleDisplay m_titleDisplay;
	private JButton m_PrintBtn;
	private JButton m_SelectBtn;
	private int m_nMode;
	private newrecwizard m_Wizard;

	private Vector m_vComponents = null;
	private boolean m_bCancelRecordCreation = false;

	/**
	 * A RecordAction extends an iiiaction in that the getEditor method returns
	 * the editor rather than the component that triggered the event.
	 */
	public static abstract class RecordAction extends iiiaction {

		// the editor this action is attached to
		private editrec m_editor;

		protected RecordAction(editrec editor, String id, String name) {
			super(id, name);
			m_editor = editor;
		}

		protected RecordAction(editrec editor, String id, String name, String shortName, String description,
				String imageName) {
			super(id, name, shortName, description, imageName);
			m_editor = editor;
		}

		protected final editrec getEditor() {
			return m_editor;
		}

		protected final WorkRec getRecord() {
			return getEditor().getRecord();
		}

		/**
		 * Null when there is no ILS model.
		 */
		protected final WorkRec.Parent getParentRecord() {
			ILSModel ilsModel = getEditor().getILSModel();
			return ilsModel != null ? ilsModel.getParentRecord() : null;
		}

		/**
		 * @return true if the action is applicable (in a general sense) to the
		 *         supplied record. A return value of false means that the
		 *         action is not applicable to the record and so ought to be
		 *         disabled.
		 */
		public abstract boolean isAvailable(WorkRec record);

		/**
		 * Updates the enabled state of the action.
		 */
		public abstract void updateEnabled();

	}

	/* --------------------------------------------------public methods */

	public void setLastUpdatedDate() {
		// Rewrites the date after the "Last Updated:" label in the title in place. The title is
		// left as is when there is no title display or no such label.
		if (m_titleDisplay == null)
			return;

		String sTitle = m_titleDisplay.getText();
		String sLastUpdated = m_String.getString("Last Updated:");
		int index = sTitle.indexOf(sLastUpdated);
		if (index > -1) {
			Calendar c = datefield.getDateFromServer();
			MilDenseTimestamp mdt = new MilDenseTimestamp(c);
			envvariables envvar = new envvariables();

			RecordElement elem = FieldUtils.getFixField(getRecord(), FieldSpecFactory.getFix("84"));
			DateFormatter fmt = (DateFormatter) RecordConstants.getFormatter(elem);

			// Whether the time is shown follows the formatter of fixed field 84, not a setting of
			// this editor.
			String datetime = mdt.toIIIFormat(envvar.getDateFmt(), fmt.isShowingTime());
			StringBuffer buf = new StringBuffer(sTitle);
			// Skips the label and the one character after it. For example, with the label at index
			// 10 and 13 characters long, the date starts at index 24.
			index += (sLastUpdated.length() + 1);
			// Overwrites exactly as many characters as the new date has. An old date that was
			// longer leaves its trailing characters in the title.
			buf.replace(index, index + datetime.length(), datetime);
			m_titleDisplay.setText(buf.toString());
		}
	}

	public void showStatus(String s) {
		System.out.println(s);
	}

	public boolean getPrintPOStatus() {
		return m_printPOCheckBox.isSelected();
	}

	public void setPrintPOStatus(boolean bSelected) {
		m_printPOCheckBox.setSelected(bSelected);
	}

	public void setPrint(boolean bValue) {
		m_PrintBtn.setVisible(bValue);
	}

	@Override
	public boolean requestDefaultFocus() {
		requestFocus();
		return true;
	}

	/**
	 * When a wizard is showing it takes the focus and super is never called. Otherwise the panel
	 * gets focus first, and the select button takes it only for an existing ORDER record.
	 */
	@Override
	public void requestFocus() {
		// Ok, this is newrecwizard specific but needs to return without calling
		// 'super'
		if (m_Wizard != null) {
			m_Wizard.requestFocus();
			return;
		}

		if (m_EditRecPanel == null)
			return;

		m_EditRecPanel.requestFocus();

		RecordID recID = getRecordID();
		if (((m_nMode == 8) || (m_nMode == 5 && m_SelectBtn != null))
				&& m_SelectBtn.isVisible() && recID != null && RecordUtils.recordExists(recID)
				&& recID.getRecordType() == RecordType.ORDER)
			m_SelectBtn.requestFocus();
	}

	public void submitForm() {
	}

	/* --------------------------------------------------private methods */

	private boolean validateRecord(WorkRec rec) {
		// Field rules run first. The && chain then stops at the first failed check, so later
		// checks and their dialogs never appear. showDuplicates may replace the edited record, and
		// verifyRecord always runs last.
		if (!validateRecordFields(rec))
			return false;
		return (validateBarcode(rec) && validateISBN(rec) && showDuplicates(rec) && validateIdChecksum(rec)
				&& validateNDXCode(rec) && validateRunningNumbers(rec) && validateNextRangNumber(rec)
				&& validateOrderStatus(rec) && validateVolumeUse(rec)
				&& RecordUtils.verifyRecord(rec, this, true));
	}

	/**
	 * With no mandatory-fields file every record passes. A failed-expression warning is shown
	 * whether or not any tag failed, and it comes before the confirmation.
	 */
	private boolean validateRecordFields(WorkRec rec) {
		boolean bFailedExpr = false;

		Vector vFailedTags = new Vector();
		mandatoryFields mFields = mandatoryFields.getInstance();

		if (!mFields.fileExists())
			return true;

		RecordType rectype = rec.getRecordType();

		if (mFields.isMandatoryRectype(rectype)) {
			String sReqFlds = mFields.getRequiredFieldsForRectype(rectype);
			String sNonReqFlds = mFields.getNonRequiredFieldsForRectype(rectype);

			if (sNonReqFlds != null) {
				// Non-required tags are checked only when present. A missing one is not a failure.
				for (int cnt = 0; cnt < sNonReqFlds.length(); cnt++) {
					char tag = sNonReqFlds.charAt(cnt);
					List vFields = FieldUtils.getVarFields(rec, FieldSpecFactory.getVar(tag));
					if (vFields != null && !vFields.isEmpty()) {
						Iterator i = vFields.iterator();
						while (i.hasNext()) {
							Object vField = i.next();
							if (vField != null) {
								boolean bFieldPass = mFields.isFieldValid(rectype, tag, ((VarField) vField).getContent());
								// A tag is added once per failing occurrence, so repeated fields
								// can list the same name more than once. The expression flag is
								// only read after a field has passed.
								if (!bFieldPass)
									vFailedTags.add(String.valueOf(tag));
								else if (mFields.isInvalidExpression())
									bFailedExpr = true;
							}
						}
					}
				}
			}

			if (sReqFlds != null) {
				for (int cnt = 0; cnt < sReqFlds.length(); cnt++) {
					char tag = sReqFlds.charAt(cnt);
					List vFields = FieldUtils.getVarFields(rec, FieldSpecFactory.getVar(tag));
					if (vFields != null && !vFields.isEmpty()) {
						Iterator i = vFields.iterator();
						while (i.hasNext()) {
							boolean bFieldPass = mFields.isFieldValid(rectype, tag, ((VarField) i.next()).getContent());
							if (!bFieldPass)
								vFailedTags.add(String.valueOf(tag));
							else if (mFields.isInvalidExpression())
								bFailedExpr = true;
						}
					} else {
						// A required tag with no field at all counts as failed.
						vFailedTags.add(String.valueOf(tag));
					}
				}

			}
		}

		if (vFailedTags.isEmpty()) {
			if (bFailedExpr)
				showFailedExpressionWarning();
			return true;
		}

		if (bFailedExpr)
			showFailedExpressionWarning();

		return getConfirmation(rectype, vFailedTags);
	}

	private void showFailedExpressionWarning() {
		milmsgbox msgbox = new milmsgbox("Warning");
		msgbox.addMessage(m_String.getString("There was a problem validating the record -- contact Innovative."));
		msgbox.showDialog(this);
	}

	/**
	 * Button 0 means proceed. Proceeding still needs authorization 608. Without it the user gets a
	 * second notice and the save is refused.
	 */
	private boolean getConfirmation(RecordType rectype, Vector vTags) {
		String sTags = "";
		for (int i = 0; i < vTags.size(); i++) {
			if (i == 0)
				sTags = varflds.getName(rectype, (String) vTags.elementAt(i));
			else
				sTags += ", " + varflds.getName(rectype, (String) vTags.elementAt(i));
		}
		milmsgbox msgbox = new milmsgbox("WARNING", 1);
		msgbox.addMessage(m_String.getString("There is a problem with the following field(s): ") + "  " + sTags + ".  "
				+ m_String.getString("Required fields might be missing, ") + "  "
				+ m_String.getString("or the information provided does not match the expected format.") + "  "
				+ m_String.getString("Are you sure you want to proceed?"));
		msgbox.setInitFocusButton(0);

		Integer result = (Integer) msgbox.showDialog(this);
		if (result.intValue() == 0) {
			if (user.getCurrentUser().getAuthorization(608, this) != null) {
				return true;
			} else {
				msgbox = new milmsgbox("WARNING", 0);
				msgbox.addMessage(m_String.getString("There is a problem with the following field(s): ") + "  " + sTags
						+ ". " + m_String.getString("Required fields might be missing,") + "  "
						+ m_String.getString("or the information provided does not match the expected format."));
				msgbox.setInitFocusButton(0);
				msgbox.showDialog(this);
				return false;
			}
		}
		return false;
	}

	private boolean validateBarcode(WorkRec rec) {
		List invalid = RecordUtils.getInvalidBarcodes(rec);
		loginOptions opts = optionscache.getInstance();
		boolean disableBarcodeValidation = opts.getBooleanValue(OptionKey.DISABLE_BARCODE_VALIDATION);

		// Invalid barcodes are ignored entirely when DISABLE_BARCODE_VALIDATION is set.
		if (!invalid.isEmpty() && !disableBarcodeValidation) {
			milmsgbox dlg = new milmsgbox("Invalid Barcode(s)", 1);
			for (Iterator i = invalid.iterator(); i.hasNext();) {
				dlg.addMessage(m_String.format("%0 %1 is invalid.", varflds.getName(rec.getRecordType(), "b"),
						i.next()));
			}
			dlg.addMessage(m_String.getString("Continue?"));
			Integer answer = (Integer) dlg.showDialog(this);
			return (answer.intValue() == 0) ? true : false;
		}
		return true;
	}

	private boolean validateIdChecksum(WorkRec rec) {
		List invalid = RecordUtils.getInvalidIdChecksums(rec);
		if (invalid.isEmpty())
			return true;
		IdChecksum idc = IdChecksum.getInstance();
		milmsgbox dlg = new milmsgbox(idc.getValidationDialogTitle(), 1);
		for (Iterator i = invalid.iterator(); i.hasNext();) {
			dlg.addMessage(m_String.format(idc.getIsInvalidText(), i.next()));
		}
		dlg.addMessage(m_String.getString("Continue?"));
		Integer answer = (Integer) dlg.showDialog(this);
		return (answer.intValue() == 0) ? true : false;
	}

	private boolean validateISBN(WorkRec rec) {
		if (!(rec instanceof BibRecord))
			return true;
		boolean result = true;
		List invalid = ((BibRecord) rec).getInvalidISBNs();
		if (!invalid.isEmpty()) {
			milmsgbox dlg = new milmsgbox("Invalid ISBN(s)", 1);
			dlg.addMessage(m_String.getString("ISBN(s) failed check digit validation:"));
			for (Iterator i = invalid.iterator(); i.hasNext();) {
				VarField fld = (VarField) i.next();
				dlg.addMessage(flddisp.clean(fld));
			}
			dlg.addMessage(m_String.getString("Continue?"));
			Integer answer = (Integer) dlg.showDialog(this);
			result = (answer.intValue() == 0) ? true : false;
		}
		return result;
	}

	private boolean validateVolumeUse(WorkRec rec) {

		// Skipped when volume records are unavailable, and for item records in mode 3.
		if (!VolumeRecord.isAvailable())
			return true;

		if (!((rec instanceof BibRecord) || (rec instanceof ItemRecord)))
			return true;
		if (rec instanceof ItemRecord && m_nMode == 3)
			return true;

		boolean displayWarning = false;
		String warning_message = null;

		if (rec instanceof BibRecord) {
			BibRecord bib = (BibRecord) rec;

			// A bib with no volume links never warns. Otherwise each linked item is opened
			// read-only and closed again, and the first one without a volume triggers the warning.
			// Items that cannot be opened are skipped.
			List volume_links = bib.getData().getLinks().getLinksOfType(RecordType.VOLUME);

			if (volume_links.isEmpty())
				return true;

			List item_links = bib.getData().getLinks().getLinksOfType(RecordType.ITEM);

			if (item_links.isEmpty())
				return true;

			for (Iterator iter = item_links.iterator(); iter.hasNext();) {
				RecordLink item = (RecordLink) iter.next();
				ItemRecord irec = (ItemRecord) RecordManager.Utils.openRecord(this, item.getRecordID(), RecordOp.READ);
				if (irec != null) {
					RecordID volume = irec.getVolumeID();
					irec.close();
					if (volume == null) {
						displayWarning = true;
						warning_message = "Some item record(s) linked to this bib are not attached to volumes. Continue?";
						break;
					}
				}

			}
		}
		if (rec instanceof ItemRecord) {
			ItemRecord item = (ItemRecord) rec;
			item.getVolumeID();
			if (item.getVolumeID() != null)
				return true;

			// An item without a volume warns only when its parent bib has at least one volume
			// link.
			BibRecord brec = (BibRecord) RecordManager.Utils.openRecord(this, item.getParentID(), RecordOp.READ);
			if (brec != null) {
				int volume_links = LinkUtils.getLinkCount(brec, RecordType.VOLUME);
				brec.close();
				if (volume_links > 0) {
					warning_message = "This item is not attached to a volume record. Continue?";
					displayWarning = true;
				}
			}
		}

		if (!displayWarning)
			return true;

		milmsgbox dlg = new milmsgbox("Warning", 1);
		dlg.addMessage(m_String.getString(warning_message));
		dlg.addMessage(m_String.getString(""));
		Integer answer = (Integer) dlg.showDialog(this);
		return (answer.intValue() == 0) ? true : false;
	}

	private boolean showDuplicates(WorkRec rec) {
		if (!dupcheck.requiresCheck(rec.getRecordType()))
			return true;

		// Only the first field needing a check asks the user. Declining skips checking for all
		// remaining fields.
		boolean first = true;
		List fields = FieldUtils.getVarFields(rec);
		Iterator i = fields.iterator();
		boolean tempRetrievalMode = false;
		if (rec.getDocument().getProperty("remote_mode") != null) {
			tempRetrievalMode = ((Boolean) rec.getDocument().getProperty("remote_mode")).booleanValue();
		}
		while (i.hasNext()) {
			VarField fld = (VarField) i.next();
			// In remote mode every field is checked and bUse is forced on.
			if (tempRetrievalMode) {
				fld.enableDupCheck();
			}
			if (fld.needsDupCheck()) {
				RecordType rectype = fld.getRecordType();
				if (first) {
					first = false;
					if (!promptUserToDupCheck(rectype))
						return true;
				}
				busyCursor();
				boolean bUse = ((getMode() == 3) && ((rectype == RecordType.PATRON) || (rectype == RecordType.BIB)));
				if (tempRetrievalMode) {
					bUse = true;
				}
				final StringBuffer sbStatus = new StringBuffer("");
				WorkRec dup = dupcheck.showDuplicates(fld, this, bUse, sbStatus);
				// Finding a duplicate switches the editor to it, fires event 13 and returns false
				// so the edited record is not saved.
				if (dup != null) {
					setRecord(dup);
					unbusyCursor();
					fireRecordEvent(new recordevent(this, 13, dup));
					return false;
				}

				// A cancelled check also stops the save and marks new-record creation as
				// cancelled. The busy cursor is cleared on every normal path.
				if (sbStatus.toString().equals(dupcheck.DUPCHECK_CANCELLED)) {
					unbusyCursor();
					m_bCancelRecordCreation = true;
					return false;
				} else
					unbusyCursor();
			}
		}
		return true;
	}

	public void fieldInserted(VarField fld) {
		checkForDuplicates(fld);
	}

	public boolean isCancelledNewRecordCreation() {
		return m_bCancelRecordCreation;
	}

	// Function to specifically check for duplicates of selected varfield
	public boolean checkForDuplicates(VarField fld) {
		if (dupcheck.requiresCheck(fld)) {
			busyCursor();
			RecordType rectype = fld.getRecordType();
			boolean bUse = ((getMode() == 3) && ((rectype == RecordType.PATRON) || (rectype == RecordType.BIB)));
			final StringBuffer sbStatus = new StringBuffer("");
			WorkRec dup = dupcheck.showDuplicates(fld, this, bUse, sbStatus);
			if (dup != null) {
				setRecord(dup);
				unbusyCursor();
				fireRecordEvent(new recordevent(this, 13, dup));
				return true;
			} else {

				if (sbStatus.toString().equals(dupcheck.DUPCHECK_CANCELLED)) {
					unbusyCursor();
					m_bCancelRecordCreation = true;
					return false;
				} else
					unbusyCursor();
			}
		}
		return false;
	}

	private boolean validateNDXCode(WorkRec rec) {
		if (rec instanceof VendorRecord) {
			VarField fld = FieldUtils.getVarField(rec, 'c');
			if (fld == null) {
				JOptionPane.showMessageDialog(null, m_String.getString("All vendor records must contain a "
						+ "VENDOR CODE field"), m_String.getString("Verifier Error"), JOptionPane.WARNING_MESSAGE);
				return false;
			}

			String vendorcode = fld.getContent();
			// The length check counts trailing blanks, but the space check ignores them. For
			// example, "abc  " passes, "abcd  " fails on length, and "ab c" fails on the space.
			if (vendorcode.length() > 5) {
				JOptionPane.showMessageDialog(null, m_String.getString("Invalid vendor code.\nVendor code cannot"
						+ " exceed 5 characters."), m_String.getString("Verifier Error"), JOptionPane.WARNING_MESSAGE);
				return false;
			}
			if (!vendorcode.equals(vendorcode.toLowerCase())) {
				JOptionPane.showMessageDialog(null, m_String.getString("Invalid vendor code.\nLetters must be"
						+ " lowercase."), m_String.getString("Verifier Error"), JOptionPane.WARNING_MESSAGE);
				return false;
			}
			if (vendorcode.replaceAll("\\s+$", "").contains(" ")) {
				JOptionPane.showMessageDialog(null, m_String.getString("Invalid vendor code.\nVendor code"
						+ " cannot have spaces."), m_String.getString("Verifier Error"), JOptionPane.WARNING_MESSAGE);
				return false;
			}
		} else if (rec instanceof ContactRecord) {
			// Contact records only need a code field to exist. Its content is not checked.
			VarField fld = FieldUtils.getVarField(rec, 'c');
			if (fld == null) {
				JOptionPane.showMessageDialog(null, m_String.getString("All contact records must contain a "
						+ "CONTACT CODE field"), m_String.getString("Verifier Error"), JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}
		return true;
	}

	/**
	 * Always returns true. verify runs only for its effect on the record, and only when the action
	 * is enabled.
	 */
	private boolean validateRunningNumbers(WorkRec rec) {
		RecordAction actn = getAssignRunningNumsAction();
		if (actn instanceof RunningNumbers.RecordAction && actn.isEnabled())
			((RunningNumbers.RecordAction) actn).verify(rec);
		return true;
	}

	/**
	 * Always returns true. verify runs only when the action is enabled.
	 */
	private boolean validateNextRangNumber(WorkRec rec) {
		RecordAction actn = getPredictRangNumAction();
		if (actn instanceof PredictRangNumber.RecordAction && actn.isEnabled())
			((PredictRangNumber.RecordAction) actn).verify(rec);
		return true;
	}

	private boolean validateOrderStatus(WorkRec rec) {
		if (rec != null && rec.getRecordType() == RecordType.ORDER) {
			if (RecordUtils.isNewRecord(rec)) {
				// A null status is left unset. Any other status is rewritten, never rejected.
				if (!pwrec.canEditRectype(RecordType.ORDER)) {
					String status = FieldUtils.getContent(rec, "20");
					// non-permitted users can only add orders with status
					// OnOrder (1)
					if (status != null && !status.equals("1"))
						FieldUtils.setContent(rec, "20", "1");
				}
			}
		}

		return true;
	}

	private boolean promptUserToDupCheck(RecordType rectype) {
		// The option holds record type identifiers. A substring match forces the check without
		// asking.
		String forceDupCheck = EOFactory.getEOString("force_dup_check", "");
		if (forceDupCheck.indexOf(rectype.getIdentifier()) > -1) {
			return true;
		}

		milmsgbox dlg = new milmsgbox(m_String.getString("Perform duplicate checking?"), 1);
		dlg.addMessage(m_String.getString("Perform duplicate checking?"));
		Integer response = (Integer) dlg.showDialog(this);
		return (response.intValue() == 0) ? true : false;

	}

	/**
	 * Create or update the data to the server.
	 * 
	 * @param busystate
	 *            busy state passed on to the record update
	 */
	private boolean updateRecords(RecordBusyState busystate) {
		boolean bTimedOut = TimedOut.sessionHasTimedOut();

		// The exclusion toggle is sent and the flag cleared before any validation, so a save that
		// later fails does not undo it.
		if (m_bToggleExclusionState) {
			if (!EOFactory.getEOString("system_style", "sierra").equals("sierra")) {
				Map result = CollectagencyProtocol.toggleExclusionState(getRecordID().getRecordNumber());
				CollectagencyProtocol.Status status = CollectagencyProtocol.Status
						.parseStatusString((String) (String) result.get("status"));
				String timeOfExclusion = (String) result.get("timeOfExclusion");

				// The server gives the exclusion time in seconds. For example, 1000 becomes new
				// Date(1000000) ms. A negative value leaves the field unchanged.
				if (status == CollectagencyProtocol.Status.OK && Integer.parseInt(timeOfExclusion) > -1) {
					Date d = new Date(Long.parseLong(timeOfExclusion) * 1000);
					FieldUtils.setContent(m_CollectionAgencyExcludeField,
							m_String.format("Collection Agency Exclusion %0", DateUtil.dateToFmtString(d)));
				}
			} else {
				RecordKey patronKey = new RecordKey(getRecordID().toString());
				// True means the patron was added to the exclusion list. The stamp then uses the
				// client clock, not server time.
				boolean patronGotAdded = (user.getCollectionAgencyManager().toggleExclusion(patronKey)) ? true : false;

				if (patronGotAdded) {
					Date now = Calendar.getInstance().getTime(); // client time
					FieldUtils.setContent(m_CollectionAgencyExcludeField,
							m_String.format("Collection Agency Exclusion %0", DateUtil.dateToFmtString(now)));
				}
			}

			m_bToggleExclusionState = false;
		}
		if (m_EditRecPanel == null)
			return bTimedOut;

		WorkRec rec = getRecord();
		if (rec == null)
			return bTimedOut;

		if (rec instanceof SectionRecord) {
			// A room conflict aborts the save before any validation dialog.
			if (MilProgUtil.isRoomConflicting((SectionRecord) rec, this, true, true)) {
				return bTimedOut;
			}
		}

		if (!validateRecord(rec))
			return bTimedOut;

		if (RecordUtils.isNewRecord(rec)) {
			RecordUtils.createRecord(rec, getUpdateHandler());
			// setRecord gets false when the user may not edit the new record.
			if (!pwrec.canEditRecord(rec))
				setRecord(rec, false);
			else
				setRecord(rec);
			return (true);
		}

		if (!RecordUtils.updateRecord(rec, busystate, getUpdateHandler()))
			return bTimedOut;
		else {
			// The Print PO box is cleared only after a successful update of an existing record.
			m_printPOCheckBox.setSelected(false);
			return (true);
		}
	}

	/**
	 * Puts the editor's own components in front of whatever the toolbar already held. The existing
	 * components are kept and re-added after them.
	 */
	private void addEditRecComponents() {
		if (m_vComponents == null)
			return;
		JPanel toolBar = getToolBar();
		Component[] comp = toolBar.getComponents();
		toolBar.removeAll();
		for (int i = 0; i < m_vComponents.size(); i++) {
			EditRecComponent editRecComponent = (EditRecComponent) m_vComponents.elementAt(i);
			toolBar.add(editRecComponent.getComponent());
		}

		for (int i = 0; i < comp.length; i++)
			toolBar.add(comp[i]);
	}
}
