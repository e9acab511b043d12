/*
 * Models one box of a check-in card, stored in two variable fields of the card's record. The
 * MARC-defined field holds the enumeration, the cover date and the notes. The user-defined field
 * holds the status, copies, claims, transaction date, item links and suppression flag. A box
 * reaches its cardlet and card models through its link model, which also supplies captions, level
 * limits, rollover, frequency and claim days. Initialization picks or retags the field pair and
 * fills in a missing link/sequence and status; all later writes go through updateMarcSubFld or
 * updateUserSubFld. Display methods build the status, issue and cover-date strings, and the adjust
 * methods shift enumeration and dates by a number of boxes.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.record.RecordOp;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.connect.envvariables;
import com.taltalix.record.CheckinRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.MARCField;
import com.taltalix.text.Subfield;
import com.taltalix.text.SubfieldSelector;
import com.taltalix.text.VarField;
import com.taltalix.util.CharUtils;

import java.awt.Color;
import java.awt.Component;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Vector;

/**
 *  This class can be thought of as the boxcardlet's model.
 */
public class boxmodel
{
	// should these be somewhere else?
	public static final char SFLD_LINK = '8';
	// ENUM chars give issue enumeration level base.
	// with codebase = 'a' level1_issue = 'zap.$a', level2_issue = 'zap.$b', etc.
	public static final char SFLD_BASE_ENUM = 'a';
	// CHRON char gives Box check-in chronological level base.
	// with codebase = 'i' level1_chron = 'zap.$i', level2_chron = 'zap.$j', etc.
	public static final char SFLD_BASE_CHRON = 'i';
	/**
	 * SFLD_TRANS_YEAR, SFLD_TRANS_MONTH and SFLD_TRANS_DAY equal SFLD_BASE_CHRON + 0, 1 and 2. The
	 * transaction date therefore uses the same subfield codes in the user field that the cover
	 * date uses in the MARC field.
	 */
	public static final char SFLD_STAFFNOTE = 'x';
	public static final char SFLD_NOTE = 'z';
	public static final char SFLD_STATUS = '1';
	public static final char SFLD_CLAIMS = '2';
	public static final char SFLD_COPIES = '4';
	public static final char SFLD_TRANS_YEAR = 'i';
	public static final char SFLD_TRANS_MONTH = 'j';
	public static final char SFLD_TRANS_DAY = 'k';
	public static final char SFLD_ITEM_REC = 'r';
	public static final char SFLD_URL = 'u';
	public static final char SFLD_SUPPRESS = 's';
	/**
	 * A caption that starts with this character is never printed by getIssueStr, getAltIssueStr or
	 * getRangeStr.
	 */
	public static final char LEFT_PAREN = '(';
	public static final char DASH = '-';

	/**
	 * These are the results of getPCountType. They are declared as char but are only compared and
	 * switched on as small integers.
	 */
	public static final char PCOUNT_NONE = 0;
	public static final char PCOUNT_PROMPT = 1;
	public static final char PCOUNT_PLUS_COPIES = 2;

	/**
	 * The link model is the only path to the cardlet, the card and the record, so nearly every
	 * method needs it set.
	 */
	private linkmodel m_LinkModel;
	private MARCField m_MarcDefined;
	private MARCField m_UserDefined;
	private envvariables envvar = new envvariables();
	/**
	 * The date format is read with charAt(0) to charAt(2), so it must have at least three
	 * characters. Its letters 'd', 'm' and 'y' set the order of the parts in every date string
	 * this class builds.
	 */
	private String m_sDateFmt = envvar.getDateFmt();
	/**
	 * Supplies the short month names for monthToMonthFmt. It is rebuilt on every init and cleared
	 * by prepareForGc.
	 */
	DateFormatSymbols m_DateFormat;

	private static milserconst m_Const = new milserconst();

	/**
	 * These status colours are static and shared by all boxes. setBoxColors reloads them each time
	 * any box is initialized, so the latest options apply to every box.
	 */
	private static Color m_ArrivedColor;
	private static Color m_BindableColor;
	private static Color m_LateColor;
	private static Color m_ExpectedColor;
	private static Color m_PartialColor;
	private static Color m_ClaimedColor;
	private static Color m_MissingColor;
	private static Color m_UnavailableColor;
	private static Color m_RemovedColor;
	private static Color m_OutOfPrintColor;
	private static Color m_NotPublColor;
	private static Color m_StringColor;
	/**
	 * Read once, when the class loads, from the option "use_piececount" (default false). Piece
	 * counting happens only when this is set.
	 */
	private static boolean m_bPieceCount = EOFactory.getEOBoolean("use_piececount", false);

	private static milstring m_String = milstring.getInstance();

	/**
	 * The fields are assigned first because each determine step reads them. determineBoxType
	 * retags the fields, determineLink writes subfield '8' if it is missing, and determineStatus
	 * writes a default status, which can move the cardlet's current item.
	 */
	private void boxmodelInit(linkmodel linkModel, MARCField marcDefined, MARCField userDefined) {
		m_LinkModel = linkModel;
		m_MarcDefined = marcDefined;
		m_UserDefined = userDefined;
		String lang = AppContext.getAppContext().getLanguage();
		// Only the exact code "eng" selects US month names. Any other language uses the symbols of
		// the JVM's default locale.
		if (lang.equals("eng")) {
			m_DateFormat = new DateFormatSymbols(Locale.US);
		} else {
			m_DateFormat = new DateFormatSymbols();
		}
		determineBoxType();
		determineLink();
		determineStatus();
		setBoxColors(optionscache.getInstance());
	}

	/**
	 * Reset this boxmodel with new fields
	 *
	 * @param marc
	 *            the marc field we are to use
	 * @param user
	 *            the user field we are to use
	 */
	void reset(FieldSpec.Var marc, FieldSpec.Var user) {
		// get workrec
		WorkRec rec = m_LinkModel.getCardletModel().getRecord();
		// get the fields
		MARCField marcFld = (MARCField) FieldUtils.insertField(rec, marc);
		// Both fields come from FieldUtils.insertField for the given specs on the cardlet's
		// record. The existing link model is kept, so only the field pair changes before
		// re-initialization.
		MARCField userFld = (MARCField) FieldUtils.insertField(rec, user);
		// reinitialize this boxmodel
		boxmodelInit(m_LinkModel, marcFld, userFld);
	}

	/**
	 * Wraps fields that already exist. Initialization may still retag them and add the link and
	 * status subfields.
	 */
	boxmodel(linkmodel linkModel, MARCField marcDefined, MARCField userDefined) {
		boxmodelInit(linkModel, marcDefined, userDefined);
	}

	/**
	 * The new box gets the same link model and field objects as the source. Edits through either
	 * box change the same fields.
	 */
	boxmodel(boxmodel boxModel) {
		this(boxModel.getLinkModel(), boxModel.getMarcDefined(), boxModel.getUserDefined());
	}

	/**
	 * Builds the field pair from the link's type: 853 gives 863/963, 854 gives 864/964 and 855
	 * gives 865/965. These are the same pairs that setBoxType enforces.
	 */
	boxmodel(linkmodel linkModel) {
		cardletmodel cardlet = linkModel.getCardletModel();
		CheckinRecord rec = cardlet.getRecord();
		FieldSpec.Var spec1 = null;
		FieldSpec.Var spec2 = null;

		switch (linkModel.getType()) {
			case 853:
				spec1 = FieldSpecFactory.getMARC('2', 863);
				spec2 = FieldSpecFactory.getMARC('2', 963);
				break;
			case 854:
				spec1 = FieldSpecFactory.getMARC('2', 864);
				spec2 = FieldSpecFactory.getMARC('2', 964);
				break;
			case 855:
				spec1 = FieldSpecFactory.getMARC('2', 865);
				spec2 = FieldSpecFactory.getMARC('2', 965);
				break;
			default:
				System.out.println("ERROR: linkmodel type unknown");
				VarField fld = linkModel.getMarcDefined();
				System.out.println("fld = " + fld);
				System.out.println("  '" + ((fld != null) ? fld.getText() : "<null>") + "'");
				// The exception is never thrown. It is created only so the current call stack can
				// be printed with the diagnostic.
				Exception e = new Exception();
				e.printStackTrace();
				break;
		}
		// an unknown link type leaves the box uninitialized
		if (spec1 != null && spec2 != null) {
			// Both specs are non-null only after one of the three known link types matched.
			MARCField fld1 = (MARCField) FieldUtils.insertField(rec, spec1);
			MARCField fld2 = (MARCField) FieldUtils.insertField(rec, spec2);
			boxmodelInit(linkModel, fld1, fld2);
		}
	}

	/**
	 * isIssue, isIndex and isSupplement test the MARC field's tag. determineBoxType keeps that tag
	 * in step with the link type during initialization.
	 */
	public boolean isIssue() {
		return getMarcDefined().getMARCTag() == 863;
	}

	public boolean isIndex() {
		return getMarcDefined().getMARCTag() == 865;
	}

	public boolean isSupplement() {
		return getMarcDefined().getMARCTag() == 864;
	}

	/**
	 * Retags both fields as a pair, so the MARC tag and the user tag (MARC tag + 100) stay in
	 * step. Any tag other than 863, 864 or 865 leaves both fields unchanged.
	 */
	public void setBoxType(int mtag) {
		switch (mtag) {
			case 863:
				FieldUtils.setMARCTag(getMarcDefined(), 863);
				FieldUtils.setMARCTag(getUserDefined(), 963);
				break;
			case 864:
				FieldUtils.setMARCTag(getMarcDefined(), 864);
				FieldUtils.setMARCTag(getUserDefined(), 964);
				break;
			case 865:
				FieldUtils.setMARCTag(getMarcDefined(), 865);
				FieldUtils.setMARCTag(getUserDefined(), 965);
				break;
		}
	}

	/**
	 * Retags only when the current tag differs from the one the link type calls for. Link types
	 * other than 853, 854 and 855 leave the tags as they are.
	 */
	public void determineBoxType() {
		switch (m_LinkModel.getType()) {
			case 853:
				if (getBoxType() != 863) {
					setBoxType(863);
				}
				break;
			case 854:
				if (getBoxType() != 864) {
					setBoxType(864);
				}
				break;
			case 855:
				if (getBoxType() != 865) {
					setBoxType(865);
				}
				break;
		}
	}

	/**
	 * Parses fixed field "121" of the record with Integer.parseInt. Empty or non-numeric content
	 * throws NumberFormatException, which is not caught here.
	 */
	private int getPCount() {
		cardletmodel cardlet = m_LinkModel.getCardletModel();
		CheckinRecord rec = cardlet.getRecord();
		FixField fld = FieldUtils.getFixField(rec, FieldSpecFactory.getFix("121"));
		int nPCount = Integer.parseInt(fld.getContent());
		return nPCount;
	}

	private void setPCount(int nPCount) {
		cardletmodel cardlet = m_LinkModel.getCardletModel();
		CheckinRecord rec = cardlet.getRecord();
		FixField fld = FieldUtils.getFixField(rec, FieldSpecFactory.getFix("121"));
		// The write is bracketed by suspendChanges and resumeChanges on the record, so the two
		// calls must stay paired.
		rec.suspendChanges();
		FieldUtils.setContent(fld, String.valueOf(nPCount));
		rec.resumeChanges();
	}

	public boolean isBoxSuppressed() {
		String s = getString(m_UserDefined, SFLD_SUPPRESS, "");
		// A box counts as suppressed only when subfield 's' is non-empty and parses to a value
		// above zero.
		return s.length() > 0 && milserconst.parseInt(s) > 0;
	}

	public void setBoxSuppressed(boolean b) {
		int nVal = b ? 1 : 0;
		// A false value is stored as "0" rather than removed, because updateSubFld removes a
		// subfield only when the data is empty.
		updateUserSubFld(SFLD_SUPPRESS, "" + nVal);
	}

	public char getUpdCount() {
		cardletmodel cardlet = m_LinkModel.getCardletModel();
		CheckinRecord rec = cardlet.getRecord();
		// Returns the first character of fixed field "120". It returns '-' when the field is
		// missing, its content is null or its content is empty.
		FixField fld = FieldUtils.getFixField(rec, FieldSpecFactory.getFix("120"));
		if (fld == null)
			return '-';
		String sUpdCount = fld.getContent();
		if (sUpdCount == null)
			return '-';
		if (sUpdCount.length() == 0)
			return '-';
		return sUpdCount.charAt(0);
	}

	public boolean promptPCount() {
		// Each call also prints its result to standard output.
		boolean bPrompt = getPCountType() == PCOUNT_PROMPT;
		if (bPrompt) {
			System.out.println("promptPCount returns true");
		} else {
			System.out.println("promptPCount returns false");
		}
		return bPrompt;
	}

	private int getPCountType() {
		// With piece counting on, an update-count character from 'a' to 'i' (97 to 105) selects
		// PCOUNT_PLUS_COPIES and one from 'j' to 'r' (106 to 114) selects PCOUNT_PROMPT. Anything
		// else, including the '-' default, gives PCOUNT_NONE.
		if (m_bPieceCount) {
			char cUpdCount = getUpdCount();
			if (cUpdCount >= 97 && cUpdCount <= 105) {
				return PCOUNT_PLUS_COPIES;
			}
			if (cUpdCount >= 106 && cUpdCount <= 114) {
				return PCOUNT_PROMPT;
			}
		}
		return PCOUNT_NONE;
	}

	/**
	 * Get box type.
	 * 
	 * @return Enhanced holdings type.
	 */
	public int getBoxType() {
		// The MARC field's tag is the box type, one of 863, 864 or 865 once determineBoxType has
		// run for a known link type.
		return getMarcDefined().getMARCTag();
	}

    /**
     * Static, so the colours reflect the options object passed by the most recent box
     * initialization. The string colour comes from the PRIMARY1_COLOR option, not from a box
     * status key.
     */
    public static void setBoxColors(loginOptions MilSerUserOpt)    {
        m_ArrivedColor = MilSerUserOpt.getBoxStatusColor(OptionKey.BOX_ARRIVED_COLOR);
        m_BindableColor = MilSerUserOpt.getBoxStatusColor(OptionKey.BOX_BOUND_COLOR);
        m_LateColor = MilSerUserOpt.getBoxStatusColor(OptionKey.BOX_LATE_COLOR);
        m_ExpectedColor = MilSerUserOpt.getBoxStatusColor(OptionKey.BOX_EXPECTED_COLOR);
        m_PartialColor = MilSerUserOpt.getBoxStatusColor(OptionKey.BOX_PARTIAL_COLOR);
        m_ClaimedColor = MilSerUserOpt.getBoxStatusColor(OptionKey.BOX_CLAIMED_COLOR);
        m_MissingColor = MilSerUserOpt.getBoxStatusColor(OptionKey.BOX_MISSING_COLOR);
        m_UnavailableColor = MilSerUserOpt.getBoxStatusColor(OptionKey.BOX_UNAVAILABLE_COLOR);
        m_RemovedColor = MilSerUserOpt.getBoxStatusColor(OptionKey.BOX_REMOVED_COLOR);
        m_OutOfPrintColor = MilSerUserOpt.getBoxStatusColor(OptionKey.BOX_OUTOFPRINT_COLOR);
        m_NotPublColor = MilSerUserOpt.getBoxStatusColor(OptionKey.BOX_NOTPUBLISH_COLOR);
        m_StringColor = MilSerUserOpt.getBoxStatusColor(OptionKey.PRIMARY1_COLOR);
    }

	/**
	 * A null source is ignored. Otherwise the link model state and the contents of both fields are
	 * copied into this box's own objects; the field references themselves do not change.
	 */
	public void copy(boxmodel src) {
		if (src == null)
			return;
		m_LinkModel.copy(src.getLinkModel());
		FieldUtils.copyField(src.getMarcDefined(), m_MarcDefined);
		FieldUtils.copyField(src.getUserDefined(), m_UserDefined);
	}

	public linkmodel getLinkModel() {
		return m_LinkModel;
	}

	public MARCField getMarcDefined() {
		return m_MarcDefined;
	}

	/**
	 * Editability follows the MARC field alone; the user field is not consulted.
	 */
	public boolean isEditable() {
		return m_MarcDefined.isEditable();
	}

	public MARCField getUserDefined() {
		return m_UserDefined;
	}

	public String toString() {
		return m_MarcDefined.getText();
	}

	/**
	 * Sets the nth occurrence of a subfield, or removes it when the
	 * data is empty. The subfield need not be created beforehand.
	 *
	 * @param fld    field to update
	 * @param cTag   subfield tag
	 * @param i      occurrence of the subfield
	 * @param sData  new subfield content
	 */
	private void updateSubFld(VarField fld, char cTag, int i, String sData) {
		// Empty data removes occurrence i, if it exists, instead of storing an empty subfield. Any
		// other value sets that occurrence through FieldUtils.setSubfield.
		if (sData.length() == 0) {
			Subfield sfld = FieldUtils.getSubfield(fld, cTag, i);
			if (sfld != null)
				FieldUtils.removeSubfield(sfld);
		} else
			FieldUtils.setSubfield(fld, cTag, i, sData);

	}

	private void updateMarcSubFld(char cTag, String sData) {
		updateMarcSubFld(cTag, 0, sData);
	}

	/**
	 * Changes to the staff note and the public note do not call setMustUsMarc. Every other
	 * MARC-field subfield written here, including enumeration, cover date and the link subfield,
	 * does call it.
	 */
	private void updateMarcSubFld(char cTag, int i, String sData) {
		updateSubFld(m_MarcDefined, cTag, i, sData);
		switch (cTag) {
			case SFLD_STAFFNOTE:
			case SFLD_NOTE:
				break;
			default:
				m_LinkModel.getCardletModel().getCardModel().setMustUsMarc();
		}
	}

	private void updateUserSubFld(char cTag, String sData) {
		updateUserSubFld(cTag, 0, sData);
	}

	/**
	 * Status, claims, copies and the three transaction-date subfields skip setMustUsMarc. Other
	 * user-field subfields, such as the link '8', item links 'r', URL 'u' and suppression 's',
	 * call it.
	 */
	private void updateUserSubFld(char cTag, int i, String sData) {
		updateSubFld(m_UserDefined, cTag, i, sData);
		switch (cTag) {
			case SFLD_STATUS:
			case SFLD_CLAIMS:
			case SFLD_COPIES:
			case SFLD_TRANS_YEAR:
			case SFLD_TRANS_MONTH:
			case SFLD_TRANS_DAY:
				break;
			default:
				m_LinkModel.getCardletModel().getCardModel().setMustUsMarc();
		}
	}

	public RecordID getItemID(int nth) {
		// nth is a zero-based occurrence of subfield 'r'. A missing occurrence or an empty one
		// gives null.
		Subfield sfld = FieldUtils.getSubfield(m_UserDefined, SFLD_ITEM_REC, nth);

		if (sfld != null && sfld.getContent().length() != 0) {
			return RecordID.getRecordID(sfld.getContent());
		} else
			return null;
	}

	/**
	 * Sets a the ID of an item within a box.
	 *
	 * @param  itemID  item record ID
	 * @param  nth     occurrence to set
	 *
	 * @return  int  which nth ID was set.
	 */
	public int setItemID(RecordID itemID, int nth) {
		// When occurrence nth has no ID, the new ID is appended at the end instead, so the
		// returned index can differ from nth. Example: with IDs at 0 and 1, setItemID(id, 5)
		// appends at index 2 and returns 2.
		if (getItemID(nth) == null) {
			return addItemID(itemID);
		} else {
			updateUserSubFld(boxmodel.SFLD_ITEM_REC, nth, itemID.toString());
			return nth;
		}
	}

	public void removeItemID(int nth) {
		// if this is the last subfield, remove it
		// if this subfield is before the last subfield, null it out
		int cnt = FieldUtils.getSubfieldCount(m_UserDefined, SFLD_ITEM_REC);
		// Only the last occurrence is really removed. An earlier one is overwritten with "i0", so
		// the occurrences after it keep their indexes. Example with a count of 3: nth 2 is
		// removed, nth 0 becomes "i0", and nth 3 or more does nothing.
		if (nth + 1 == cnt)
			updateUserSubFld(boxmodel.SFLD_ITEM_REC, nth, "");
		else if (nth < cnt - 1)
			updateUserSubFld(boxmodel.SFLD_ITEM_REC, nth, "i0");
	}

	public void removeItemID(RecordID itemID) {
		// if this is the last subfield, remove it
		// if this subfield is before the last subfield, null it out
		int cnt = FieldUtils.getSubfieldCount(m_UserDefined, SFLD_ITEM_REC);
		for (int i = 0; i < cnt; i++) {
			// IDs are matched by record number. Only the first match is cleared before the method
			// returns.
			if (getItemID(i).getRecordNumber() == itemID.getRecordNumber()) {
				// A match! remove/null subfield
				if (i + 1 == cnt)
					updateUserSubFld(boxmodel.SFLD_ITEM_REC, i, "");
				else if (i < cnt - 1)
					updateUserSubFld(boxmodel.SFLD_ITEM_REC, i, "i0");
				return;
			}
		}
	}

	public void removeAllItemID() {
		int cnt = FieldUtils.getSubfieldCount(m_UserDefined, SFLD_ITEM_REC);
		// Works from the last occurrence to the first, so each removal leaves the indexes of the
		// occurrences still to be visited unchanged.
		for (int i = cnt - 1; i >= 0; i--) {
			updateUserSubFld(boxmodel.SFLD_ITEM_REC, i, "");
		}
	}

	public int addItemID(RecordID itemID) {
		int cnt = FieldUtils.getSubfieldCount(m_UserDefined, SFLD_ITEM_REC);
		// The current count is the zero-based index of the new occurrence, and that index is
		// returned.
		updateUserSubFld(boxmodel.SFLD_ITEM_REC, cnt, itemID.toString());
		return cnt;
	}

	public void refreshValidItems() {
		Vector sflds = new Vector();
		SubfieldSelector selector = new SubfieldSelector(boxmodel.SFLD_ITEM_REC);
		selector.setField(getUserDefined());

		while (selector.hasNext()) {
			Subfield sfld = (Subfield) selector.next();
			RecordID itemID = RecordID.getRecordID(sfld.getContent());
			// Each linked item is opened for reading, loaded and closed again. A load status other
			// than OK, OK_BUSIED or BUSY marks its subfield for removal.
			WorkRec item = WorkRec.getRecord(this, itemID, RecordOp.READ);
			RecordStatus status = item.load();
			if (status.getType() != RecordStatus.OK &&
					status.getType() != RecordStatus.OK_BUSIED &&
					status.getType() != RecordStatus.BUSY)
				sflds.add(sfld);
			item.close();
		}
		selector.close();
		// Marked subfields are removed only after the selector is closed, so the field is not
		// changed while it is being walked.
		if (!sflds.isEmpty()) {
			Subfield[] sfldArray = new Subfield[sflds.size()];
			sflds.copyInto(sfldArray);
			FieldUtils.removeSubfields(getUserDefined(), sfldArray);
		}
	}

	/**
	 * The default applies when the subfield is missing or empty. Otherwise the content goes
	 * through milserconst.parseInt.
	 */
	public static int getInt(VarField fld, char cTag, int nDflt) {
		int n = nDflt;
		Subfield sfld = FieldUtils.getSubfield(fld, cTag);
		if (sfld != null && sfld.getContent().length() > 0)
			n = milserconst.parseInt(sfld.getContent());
		return n;
	}

	/**
	 * An empty subfield is treated as missing and gives the default.
	 */
	public static String getString(VarField fld, char cTag, String sDflt) {
		String s = sDflt;
		Subfield sfld = FieldUtils.getSubfield(fld, cTag);
		if (sfld != null && sfld.getContent().length() > 0)
			s = sfld.getContent();

		return s;
	}

	public int getLink() {
		// Subfield '8' stores one-based "link.sequence". The +1 and -1 convert the link model's
		// zero-based link to the stored form and back.
		return getInt(m_MarcDefined, SFLD_LINK, m_LinkModel.getLink() + 1) - 1;
	}

	public void setLink(int nLink) {
		// The sequence is read first because it shares subfield '8' with the link. Both numbers
		// are written one-based into both fields. Example: link 1 with sequence 2 writes "2.3".
		int nSequence = getSequence();
		String sFld = "" + (nLink + 1) + "." + (nSequence + 1);

		updateMarcSubFld(SFLD_LINK, sFld);
		updateUserSubFld(SFLD_LINK, sFld);
	}

	public void determineLink() {
		// Runs only when subfield '8' is missing. The link then comes from the link model, and
		// getSequence supplies the cardlet's box count as the sequence.
		if (getString(m_MarcDefined, SFLD_LINK, "").length() == 0)
			setLink(getLink());
	}

	public int getSequence() {
		String s = getString(m_MarcDefined, SFLD_LINK, "");
		// With no subfield '8', the cardlet's box count stands in as the sequence. Otherwise the
		// second number of "link.sequence" is taken and made zero-based.
		if (s.length() == 0) {
			cardletmodel cardlet = m_LinkModel.getCardletModel();
			return cardlet.getBoxCnt();
		} else
			return milserconst.parseInt(s, 1) - 1;
	}

	/**
	 * Keeps the current link and rewrites subfield '8' in both fields with the new sequence, in
	 * the same one-based form setLink uses.
	 */
	public void setSequence(int nSequence) {
		int nLink = getLink();
		String sFld = "" + (nLink + 1) + "." + (nSequence + 1);
		updateMarcSubFld(SFLD_LINK, sFld);
		updateUserSubFld(SFLD_LINK, sFld);
	}

	private String monthToMonthFmt(int mo) {
		// Months 1 to 12 map to the locale's short names. Code 23 prints autumn or fall depending
		// on the link model. Any other value gives an empty string.
		if (mo > 0 && mo <= 12) {
			String months[] = m_DateFormat.getShortMonths();
			return months[mo - 1];
		} else if (mo >= 21 && mo <= 24) {
			// seasons are coded 21 (spring) to 24 (winter)
			switch (mo) {
				case 21:
					return milserconst.SPRING_STR;
				case 22:
					return milserconst.SUMMER_STR;
				case 23:
					if (getLinkModel().getUseAutumn())
						return milserconst.AUTUMN_STR;
					return milserconst.FALL_STR;
				case 24:
					return milserconst.WINTER_STR;
			}
		}
		return "";
	}

	/**
	 * Returns two format letters. The first marks where printing of the start date stops; the
	 * second marks where printing of the end date begins. "nn" means the two ends are identical.
	 * Example: days 1 and 3 in the same month give "dd"; with format "dmy", different years give
	 * "yd", so both ends print in full.
	 */
	private String dateBreaks(int nDay0, int nMonth0, int nYear0, int nDay1, int nMonth1, int nYear1) {
		if (nDay0 == nDay1 && nMonth0 == nMonth1 && nYear0 == nYear1) {
			return "nn";
		} else if (nYear0 != nYear1) {
			if (m_sDateFmt.charAt(0) == 'd')
				return "yd";
			else if (m_sDateFmt.charAt(0) == 'm')
				return "ym";
			else
				return "dy";
		} else if (nMonth0 != nMonth1) {
			if (m_sDateFmt.charAt(0) == 'd')
				return "md";
			else
				return "dm";
		} else if (nDay0 != nDay1) {
			return "dd";
		} else {
			// can't get here
			return "nn";
		}
	}

	private String getRangeStr(String sYr, String sMo, String sDay, boolean bBrief) {
		// The ends of each part come from milserconst.parseRange at index 0 and index 1, and the
		// caption labels come from the link model.
		int nYear0 = milserconst.parseRange(sYr, 0);
		int nMonth0 = milserconst.parseRange(sMo, 0);
		int nDay0 = milserconst.parseRange(sDay, 0);
		int nYear1 = milserconst.parseRange(sYr, 1);
		int nMonth1 = milserconst.parseRange(sMo, 1);
		int nDay1 = milserconst.parseRange(sDay, 1);
		String sYearLabel = m_LinkModel.getCoverDate(0);
		String sMonthLabel = m_LinkModel.getCoverDate(1);
		String sDayLabel = m_LinkModel.getCoverDate(2);
		String sDateBreaks = dateBreaks(nDay0, nMonth0, nYear0, nDay1, nMonth1, nYear1);
		String sCoverDate = "";

		int i;
		// The first pass prints the start date in format order and stops after the field named by
		// the first break letter. A label is printed unless it is empty or starts with '('.
		for (i = 0; i < 3; ++i) {
			switch (m_sDateFmt.charAt(i)) {
				case 'd':
					if (sDayLabel.length() > 0 && sDayLabel.charAt(0) != LEFT_PAREN) {
						if (sCoverDate.length() != 0)
							sCoverDate += " ";
						sCoverDate += sDayLabel;
					}
					if (nDay0 == 0)
						break;
					if (sCoverDate.length() != 0)
						sCoverDate += " ";
					sCoverDate += "" + nDay0;
					break;
				case 'm':
					if (sMonthLabel.length() > 0 && sMonthLabel.charAt(0) != LEFT_PAREN) {
						if (sCoverDate.length() != 0)
							sCoverDate += " ";
						sCoverDate += sMonthLabel;
					}
					if (nMonth0 == 0)
						break;
					if (sCoverDate.length() != 0)
						sCoverDate += " ";
					sCoverDate += monthToMonthFmt(nMonth0);
					break;
				case 'y':
					if (sYearLabel.length() > 0 && sYearLabel.charAt(0) != LEFT_PAREN) {
						if (sCoverDate.length() != 0)
							sCoverDate += " ";
						sCoverDate += sYearLabel;
					}
					if (nYear0 == 0)
						break;
					if (sCoverDate.length() != 0)
						sCoverDate += " ";
					sCoverDate += "" + nYear0;
					break;
			}
			if (sDateBreaks.charAt(0) == m_sDateFmt.charAt(i))
				break;
		}
		// For a single date, the loop above has already printed every part, because 'n' never
		// matches a format letter.
		if (sDateBreaks.charAt(0) == 'n')
			return sCoverDate;

		// '/' is used as the separator when any part contains '/' after its first character;
		// otherwise '-' is used.
		if (sYr.indexOf('/') > 0 || sMo.indexOf('/') > 0 || sDay.indexOf('/') > 0)
			sCoverDate += '/';
		else
			sCoverDate += '-';

		// The second pass starts at the field named by the second break letter. That first printed
		// field gets no leading space. Example with format "dmy", days 1 and 3 of January 2020,
		// empty labels and day text holding '/': the result is "1/3 Jan 2020".
		for (i = 0; i < 3; ++i)
			if (sDateBreaks.charAt(1) == m_sDateFmt.charAt(i))
				break;
		for (; i < 3; ++i) {
			switch (m_sDateFmt.charAt(i)) {
				case 'd':
					if (sDayLabel.length() > 0 && sDayLabel.charAt(0) != LEFT_PAREN)
						sCoverDate += sDayLabel;
					if (nDay1 == 0)
						break;
					if (sDateBreaks.charAt(1) != m_sDateFmt.charAt(i))
						sCoverDate += " ";
					sCoverDate += "" + nDay1;
					break;
				case 'm':
					if (sMonthLabel.length() > 0 && sMonthLabel.charAt(0) != LEFT_PAREN)
						sCoverDate += sMonthLabel;
					if (nMonth1 == 0)
						break;
					if (sDateBreaks.charAt(1) != m_sDateFmt.charAt(i))
						sCoverDate += " ";
					sCoverDate += monthToMonthFmt(nMonth1);
					break;
				case 'y':
					if (sYearLabel.length() > 0 && sYearLabel.charAt(0) != LEFT_PAREN)
						sCoverDate += sYearLabel;
					if (nYear1 == 0)
						break;
					if (sDateBreaks.charAt(1) != m_sDateFmt.charAt(i))
						sCoverDate += " ";
					sCoverDate += "" + nYear1;
					break;
			}
		}
		return sCoverDate;
	}

	/**
	 * Returns cover date range as text.
	 *
	 * @return  String cover date range
	 */
	public String getCoverStr(boolean bBrief) {
		// Each cover-date level may hold "start-end", split at its first '-'. A level without a
		// dash is used for both ends. Example: year "2019-2020" and month "12-01" give the ends
		// ("2019", "12") and ("2020", "01"), which are formatted separately and joined with " - ".
		String sYr = getCoverDate(0);
		String sMo = getCoverDate(1);
		String sDa = getCoverDate(2);
		int nYrDash = sYr.indexOf('-');
		int nMoDash = sMo.indexOf('-');
		int nDaDash = sDa.indexOf('-');
		if (nDaDash < 0 && nMoDash < 0 && nYrDash < 0)
			return getRangeStr(sYr, sMo, sDa, bBrief);
		String sYr1 = getCoverDate(0);
		String sMo1 = getCoverDate(1);
		String sDa1 = getCoverDate(2);
		if (nDaDash < 0) {
			sDa1 = sDa;
		} else {
			sDa = getCoverDate(2).substring(0, nDaDash);
			sDa1 = getCoverDate(2).substring(nDaDash + 1);
		}
		if (nMoDash < 0) {
			sMo1 = sMo;
		} else {
			sMo = getCoverDate(1).substring(0, nMoDash);
			sMo1 = getCoverDate(1).substring(nMoDash + 1);
		}
		if (nYrDash < 0) {
			sYr1 = sYr;
		} else {
			sYr = getCoverDate(0).substring(0, nYrDash);
			sYr1 = getCoverDate(0).substring(nYrDash + 1);
		}

		return getRangeStr(sYr, sMo, sDa, bBrief) + " - " + getRangeStr(sYr1, sMo1, sDa1, bBrief);
	}

	public String getCoverStr() {
		return getCoverStr(false);
	}

	private String formatEnum(int nLevel, int nEnum, int nEnumMode) {
		// Mode 'a' turns 1 into "A", 2 into "B" and so on. Mode 'r' uses
		// milserconst.toRomanString. Every other mode gives an empty string.
		if (nEnumMode == 'a')
			return "" + (char) ('A' + nEnum - 1);
		else if (nEnumMode == 'r')
			return milserconst.toRomanString(nEnum);
		return "";
	}

	public String getEnumLevelStr(int nLevel) {
		return getEnumLevelStr(nLevel, m_LinkModel.getEnumLevelMode(nLevel));
	}

	public String getAltEnumLevelStr(int nLevel) {
		// Adding 'g' - 'a' (6) lets getEnumLevelStr read through the ordinary base. For example,
		// alternate level 0 reads subfield 'g'.
		return getEnumLevelStr(nLevel + 'g' - 'a', m_LinkModel.getAltEnumLevelMode(nLevel));
	}

	public String getEnumLevelStr(int nLevel, int nEnumMode) {
		String sLevel = getEnumLevel(nLevel);
		// Mode 'n' returns the stored text unchanged. Other modes copy the non-digit text and
		// replace each run of digits through formatEnum. For example, if each run parses as its
		// digits, "3/4" in mode 'a' becomes "C/D". Modes other than 'n', 'a' and 'r' drop the
		// digits.
		if (nEnumMode == 'n')
			return sLevel;
		String sTmp = sLevel;
		String sNewLevel = "";
		while (true) {
			int nOff = nextInt(sTmp);
			if (nOff < 0) {
				sNewLevel += sTmp;
				break;
			}
			if (nOff > 0) {
				sNewLevel += sTmp.substring(0, nOff);
				sTmp = sTmp.substring(nOff);
			}
			sNewLevel += formatEnum(nLevel, milserconst.parseInt(sTmp), nEnumMode);
			nOff = nextChar(sTmp);
			if (nOff < 0)
				break;
			sTmp = sTmp.substring(nOff);
		}
		return sNewLevel;
	}

	/**
	 * Returns current enumeration.
	 *
	 * @return String current enumeration
	 */
	public String getIssueStr() {
		String s = "";
		// Covers six levels and skips empty ones. A space goes only before a printed caption,
		// never between a caption and its value. Example with captions "v." and "no." and values 3
		// and 2: "v.3 no.2".
		for (int i = 0; i < 6; ++i) {
			if (getEnumLevel(i).length() == 0)
				continue;
			if (m_LinkModel.getEnumLevel(i).length() > 0 && m_LinkModel.getEnumLevel(i).charAt(0) != LEFT_PAREN) {
				if (s.length() > 0)
					s += " ";
				s += m_LinkModel.getEnumLevel(i);
			}
			s += getEnumLevelStr(i);
		}
		return s;
	}

	public String getAltIssueStr() {
		String s = "";
		// The same as getIssueStr, but over the two alternate levels and their captions.
		for (int i = 0; i < 2; ++i) {
			if (getAltEnumLevel(i).length() == 0)
				continue;
			if (m_LinkModel.getAltEnumLevel(i).length() > 0 && m_LinkModel.getAltEnumLevel(i).charAt(0) != LEFT_PAREN) {
				if (s.length() > 0)
					s += " ";
				s += m_LinkModel.getAltEnumLevel(i);
			}
			s += getAltEnumLevelStr(i);
		}
		return s;
	}

	/**
	 * Returns current enumeration.
	 *
	 * @return Current enumeration.
	 */
	public String getEnumStr() {
		String s = "";
		// Joins the non-empty levels with ':' and prints no captions, so values 3 and 2 give
		// "3:2".
		for (int i = 0; i < 6; ++i) {
			if (getEnumLevel(i).length() == 0)
				continue;
			if (s.length() > 0)
				s += ":";
			s += getEnumLevelStr(i);
		}
		return s;
	}

	public String getAltEnumStr() {
		String s = "";
		for (int i = 0; i < 2; ++i) {
			if (getAltEnumLevel(i).length() == 0)
				continue;
			if (s.length() > 0)
				s += ":";
			s += getAltEnumLevelStr(i);
		}
		return s;
	}

	public char getStatus() {
		String s = getString(m_UserDefined, SFLD_STATUS, "");
		// A missing or empty status subfield reads as 'E'.
		return (s.length() > 0) ? s.charAt(0) : 'E';
	}

	public boolean isHere() {
		char cStatus = getStatus();
		// 'A', 'B', 'R', 'S' and 'T' count as here. Every other status, listed or not, counts as
		// not here.
		switch (cStatus) {
			case 'A':
			case 'B':
			case 'R':
			case 'S':
			case 'T':
				return true;
			case 'E':
			case 'L':
			case 'M':
			case 'N':
			case 'O':
			case 'P':
			case 'U':
				return false;
		}

		return false;
	}

	public void setStatus(char cStatus) {
		updateUserSubFld(SFLD_STATUS, "" + cStatus);
		// Arrival moves the cardlet's current item past this box if it is not already past; 'E'
		// pulls it back to this box. Example with sequence 4: a current item of 3 becomes 5 on
		// 'A', and a current item of 7 becomes 4 on 'E'.
		switch (cStatus) {
			case 'A':
				cardletmodel cardlet = m_LinkModel.getCardletModel();
				if (cardlet.getCurrentItem() <= getSequence())
					cardlet.setCurrentItem(getSequence() + 1);
				break;
			case 'E':
				cardlet = m_LinkModel.getCardletModel();
				if (cardlet.getCurrentItem() > getSequence())
					cardlet.setCurrentItem(getSequence());
				break;
			default:
				break;
		}
	}

	public void determineStatus() {
		Subfield sfld = FieldUtils.getSubfield(m_UserDefined, SFLD_STATUS);
		// Writes a status only when none is stored. getStatus then returns 'E', and setStatus
		// adjusts the current item.
		if (sfld == null || sfld.getContent().length() == 0)
			setStatus(getStatus());
	}

	public int getTotalCopies() {
		cardletmodel cardlet = m_LinkModel.getCardletModel();
		CheckinRecord rec = cardlet.getRecord();

		int nCopies;
		try {
			// Total copies come from fixed field "38". Content that does not parse gives 1.
			FixField fld = FieldUtils.getFixField(rec, FieldSpecFactory.getFix("38"));
			nCopies = Integer.parseInt(fld.getContent());
		} catch (NumberFormatException e) {
			// trap, but should never happen
			nCopies = 1;
		}

		return nCopies;
	}

	public void checkIn(Calendar checkInDate, int nCopies, int nPCount) {
		// nothing to do if no copies arrived
		if (nCopies == 0)
			return;
		// Fewer copies than the record's total marks the box as partial ('P'); otherwise it is
		// arrived ('A').
		if (nCopies < getTotalCopies())
			setStatus('P');
		else
			setStatus('A');

		// The piece count is updated before setCopies, because the plus-copies case adds only the
		// increase over the copies stored earlier. Example: 1 copy stored, 3 arriving and a count
		// of 10 give 12.
		if (m_bPieceCount) {
			switch (getPCountType()) {
				case PCOUNT_PROMPT:
					setPCount(getPCount() + nPCount);
					break;
				case PCOUNT_PLUS_COPIES:
					setPCount(getPCount() + nCopies - getCopies());
					break;
			}
		}

		setTransDate(checkInDate);
		setCopies(nCopies);
		cardletmodel cardlet = m_LinkModel.getCardletModel();
		cardlet.setBoxArrived(getSequence());
	}

	private static boolean beforeToday(GregorianCalendar compDate) {
		// Returns true when compDate is on or before the server's current date. It returns false
		// only for a null date or a later date.
		Calendar todayDate = datefield.getDateFromServer();
		// a missing date never counts as before today
		if (compDate == null || todayDate.before(compDate))
			return false;
		return true;
	}

	/**
	 * Get a string representation of the box status for display purposes.
	 *
	 */
	public String getStatusStr() {
		String sStatus = "";
		int nValue = 0;
		boxlabels labels = boxlabels.getInstance();

		// Maps each known status to its label and any other status to the blank label.
		switch (getStatus()) {
			case 'A':
				sStatus = labels.getStatusStr('A');
				break;
			case 'B':
				sStatus = labels.getStatusStr('B');
				break;
			case 'E':
				sStatus = labels.getStatusStr('E');
				break;
			case 'L':
				sStatus = labels.getStatusStr('L');
				break;
			case 'M':
				sStatus = labels.getStatusStr('M');
				break;
			case 'N':
				sStatus = labels.getStatusStr('N');
				break;
			case 'O':
				sStatus = labels.getStatusStr('O');
				break;
			case 'P':
				sStatus = labels.getStatusStr('P');
				break;
			case 'R':
				sStatus = labels.getStatusStr('R');
				break;
			case 'S':
				sStatus = labels.getStatusStr('S');
				break;
			case 'T':
				sStatus = labels.getStatusStr('T');
				break;
			case 'U':
				sStatus = labels.getStatusStr('U');
				break;
			default:
				sStatus = milserconst.BOX_STATUS_BLANK_STR;
				break;
		}

		// Bind states show the claims subfield as a count only when it differs from copies. 'E'
		// and 'P' switch to the late label, or to the claimed label when there are claims, and
		// still append the claims count. Example: 'E' with 2 claims and not late gives the claimed
		// label followed by " 2".
		switch (getStatus()) {
			case 'B':
			case 'S':
			case 'T':
				if (getCopies() != getClaims())
					nValue = getClaims();
				break;
			case 'E':
			case 'P':
				nValue = getClaims();
				if (isLate()) {
					sStatus = labels.getStatusStr('l');
					break;
				}
				if (nValue > 0)
					sStatus = labels.getStatusStr('c');
				break;
		}

		if (nValue > 0)
			return (sStatus + " " + nValue);
		else
			return sStatus;
	}

	/**
	 * Determines whether the box is late, based on its transaction date
	 * and the link's claim days.
	 */
	public boolean isLate() {
		// only expected or partially arrived boxes can be late
		if (getStatus() != 'E' && getStatus() != 'P')
			return false;
		// Late means the transaction date plus the link's claim days is on or before today.
		// Example: 1 March with 30 claim days is late from 31 March onward. A box with no
		// transaction date is never late.
		GregorianCalendar transDate = getTransDateGregorianCalendar();
		if (transDate == null)
			return false;
		transDate.add(Calendar.DAY_OF_MONTH, m_LinkModel.getClaimDays());

		if (beforeToday(transDate)) {
			return true;
		} else
			return false;
	}

	/**
	 * Returns the claim days of the box's link.
	 *
	 * @return  int claim days
	 */
	public int getClaimDays() {
		return this.m_LinkModel.getClaimDays();
	}

	private boolean isCurrentItem() {
		cardletmodel cardlet = m_LinkModel.getCardletModel();
		return (getSequence() == cardlet.getCurrentItem());
	}

	public Color getStringColor() {
		return m_StringColor;
	}

	public Color getStatusStrColor() {
		// For 'E' and 'P', late takes precedence over claimed, and claimed over the normal colour.
		// 'L' and 'N' share a colour. 'B', 'S', 'T' and any unlisted status fall through to the
		// bindable colour.
		switch (getStatus()) {
			case 'A':
				return m_ArrivedColor;

			case 'E':
				// Show box as "late" once its claim days have passed
				if (isLate())
					return m_LateColor;
				else if (getClaims() > 0) {
					// Claim color takes precedence over normal "Expected" color.
					return m_ClaimedColor;
				} else {
					return m_ExpectedColor;
				}

			case 'L':
			case 'N':
				return m_NotPublColor;

			case 'M':
				return m_MissingColor;
			case 'O':
				return m_OutOfPrintColor;

			case 'P':
				if (isLate()) {
					return m_LateColor;
				} else if (getClaims() > 0) {
					return m_ClaimedColor;
				} else {
					return m_PartialColor;
				}

			case 'R':
				return m_RemovedColor;
			case 'U':
				return m_UnavailableColor;
		}
		return m_BindableColor;
	}

	/** *
	 * Create a GregorianCalendar based on the given year, month, day strings
	 * @param sYear  Year string
	 * @param sMonth Month string
	 * @param sDay   Day string
	 */
	private static GregorianCalendar getGregorianCalendar(String sYear, String sMonth, String sDay) {
		// Returns null only when all three parts are empty. A day of 0 or below is raised to 1,
		// and the month is converted to Calendar's zero-based form.
		if (sYear.length() == 0 && sMonth.length() == 0 && sDay.length() == 0)
			return null;

		int yr = milserconst.parseRange(sYear);
		int mo = milserconst.parseRange(sMonth);
		int dy = milserconst.parseRange(sDay);

		return new GregorianCalendar(yr, mo - 1, Math.max(1, dy));
	}

	/** *
	 * Create a GregorianCalendar based on the given year, month, day strings
	 * @param sYear   Year string
	 * @param sMonth  Month string
	 * @param sDay    Day string
	 * @param nDayOff Day offset.  Used with data with a range.
	 */
	private static GregorianCalendar getGregorianCalendar(String sYear, String sMonth, String sDay, int nDayOff) {
		if (sYear.length() == 0 && sMonth.length() == 0 && sDay.length() == 0)
			return null;

		// nDayOff chooses which end of each range milserconst.parseRange returns, so the same
		// value selects the end for the year, month and day.
		int yr = milserconst.parseRange(sYear, nDayOff);
		int mo = milserconst.parseRange(sMonth, nDayOff);
		int dy = milserconst.parseRange(sDay, nDayOff);

		return new GregorianCalendar(yr, mo - 1, Math.max(1, dy));
	}

	/**
	 * Create a GregorianCalendar based on the stored transaction year, month, day
	 */
	public GregorianCalendar getTransDateGregorianCalendar() {
		// Reads the transaction date from the user field. It gives null only when all three parts
		// are empty.
		String sYear = getTransDate(0);
		String sMonth = getTransDate(1);
		String sDay = getTransDate(2);

		return getGregorianCalendar(sYear, sMonth, sDay);
	}

	/**
	 * Store the given GregorianCalendar, as a date, into a box's transaction date subfields
	 */
	public void setTransDate(Calendar cal) {
		// A null calendar clears all three parts. Otherwise the month is stored one-based,
		// converted from Calendar's zero-based month.
		if (cal == null) {
			setTransDate(0, "");
			setTransDate(1, "");
			setTransDate(2, "");
		} else {
			setTransDate(0, "" + cal.get(Calendar.YEAR));
			setTransDate(1, "" + (cal.get(Calendar.MONTH) + 1));
			setTransDate(2, "" + cal.get(Calendar.DAY_OF_MONTH));
		}
	}

	/**
	 * Sets one level of the box's transaction date; an empty or "0"
	 * value removes it.
	 *
	 * @param nLevel      date level (0 year, 1 month, 2 day)
	 * @param sTransDate  date part string
	 */
	public void setTransDate(int nLevel, String sTransDate) {
		// Empty, null or "0" removes the part. Any other value is padded by padDateLevel, so "3"
		// is stored as "03".
		char cTag = (char) (SFLD_BASE_CHRON + nLevel);
		Subfield sfld = FieldUtils.getSubfield(m_UserDefined, cTag);
		if (sTransDate == null || sTransDate.length() == 0 || sTransDate.compareTo("0") == 0) {
			if (sfld != null)
				FieldUtils.removeSubfield(sfld);
		} else
			updateUserSubFld(cTag, padDateLevel(nLevel, sTransDate));
	}

	/**
	 * Returns one level of the box's transaction date.
	 *
	 * @param nLevel date level (0 year, 1 month, 2 day)
	 */
	public String getTransDate(int nLevel) {
		return getString(m_UserDefined, (char) (SFLD_BASE_CHRON + nLevel), "");
	}

	/**
	 * Returns current transaction date.
	 *
	 * @return Current transaction date.
	 */
	public String getTransDateStr() {
		// Joins the parts with '-' in date-format order. Only an empty day is skipped; an empty
		// month or year still adds a separator. Example with format "mdy" and stored "2020", "03",
		// "05": "03-05-2020".
		String sYear = getTransDate(0);
		String sMonth = getTransDate(1);
		String sDay = getTransDate(2);
		String sTransDate = "";

		for (int i = 0; i < 3; ++i) {
			switch (m_sDateFmt.charAt(i)) {
				case 'd':
					if (sDay.length() == 0)
						break;
					if (sTransDate.length() != 0)
						sTransDate += "-";
					sTransDate += sDay;
					break;
				case 'm':
					if (sTransDate.length() != 0)
						sTransDate += "-";
					sTransDate += sMonth;
					break;
				case 'y':
					if (sTransDate.length() != 0)
						sTransDate += "-";
					sTransDate += sYear;
					break;
			}
		}
		return sTransDate;
	}

	public int getCopies() {
		// A missing or empty copies subfield counts as 0.
		return getInt(m_UserDefined, SFLD_COPIES, 0);
	}

	public void setCopies(int nCopies) {
		updateUserSubFld(SFLD_COPIES, "" + nCopies);
	}

	public String getUrl() {
		// Both the getter and the setter pass the URL through CharUtils.shorten with a limit of
		// 256.
		String url = getString(m_UserDefined, SFLD_URL, "");
		return CharUtils.shorten(url, 256);
	}

	public void setUrl(String sUrl) {
		sUrl = CharUtils.shorten(sUrl, 256);
		updateUserSubFld(SFLD_URL, sUrl);
	}

	public int getClaims() {
		// In the bind states 'B', 'S' and 'T', this subfield also holds the bind copy count used
		// by getBindCopies and setBindCopies.
		return getInt(m_UserDefined, SFLD_CLAIMS, 0);
	}

	public void setClaims(int nClaims) {
		updateUserSubFld(SFLD_CLAIMS, "" + nClaims);
	}

	private boolean isInBindState() {
		switch (getStatus()) {
			case 'B':
			case 'S':
			case 'T':
				return true;
			default:
				return false;
		}
	}

	/**
	 * Obtain the number of copies that have been sent to the bindery.
	 */
	public int getBindCopies() {
		// Outside the bind states this returns 0. Inside them it returns the claims subfield
		// capped at fixed field "38". Example: 5 claims and 2 copies give 2.
		if (isInBindState()) {
			cardletmodel cardlet = m_LinkModel.getCardletModel();
			CheckinRecord rec = cardlet.getRecord();

			FixField fld = FieldUtils.getFixField(rec, FieldSpecFactory.getFix("38"));
			int nCopies = Integer.parseInt(fld.getContent());
			return Math.min(getClaims(), nCopies);
		}
		return 0;
	}

	/**
	 * Set the number of copies that have been (or are to be) sent to the bindery.
	 */
	public void setBindCopies(int nClaims) {
		// Outside a bind state the call does nothing, so the claims subfield keeps its meaning as
		// a claim count.
		if (isInBindState())
			setClaims(nClaims);
	}

	public boolean isVolFirst() {
		// Checks each level from 1 upward; level 0 is never checked. A single-level link therefore
		// always counts as first.
		for (int i = 1; i < m_LinkModel.getEnumLevelCount(); ++i) {
			String issue = getEnumLevel(i);
			if (milserconst.parseInt(issue, 0) != 1)
				return false;
		}
		return true;
	}

	public boolean isVolLast() {
		// Compares the stored text of each level below the top with the link's level limit as
		// strings, so "05" and "5" do not match.
		for (int i = 1; i < m_LinkModel.getEnumLevelCount(); ++i) {
			String issue = getEnumLevel(i);
			if (issue.compareTo(m_LinkModel.getEnumLevelLimit(i)) != 0)
				return false;
		}
		return true;
	}

	public boolean isFirstIss() {
		int issLevel = m_LinkModel.getEnumLevelCount() - 1;
		// A bind unit of 0 or 1 makes every issue a first issue. Otherwise, a single level or a
		// continuing lowest level uses the one-based sequence; for example, unit 3 matches
		// sequences 0, 3 and 6. Other cases test the issue number modulo the unit.
		int BindUnit = m_LinkModel.getBindUnit();
		if (BindUnit == 0)
			return true;
		if (BindUnit == 1)
			return true;
		if ((issLevel == 0 || m_LinkModel.getEnumLevelRollover(issLevel) == 'c') && (getSequence() + 1) % BindUnit == 1)
			return true;
		String issue = getEnumLevel(issLevel);
		if (milserconst.parseInt(issue, 0) % BindUnit == 1)
			return true;
		return false;
	}

	public boolean bindWith(boxmodel bm) {

		// Boxes of the same link always bind together. Otherwise the result depends on the BBU
		// flag and on each link's bind-with-issues setting.
		if (getLinkModel() == bm.getLinkModel())
			return true;

		if (getLinkModel().isBBULink())
			return bm.getLinkModel().getBindWIssues();

		if (bm.getLinkModel().isBBULink() && getLinkModel().getBindWIssues())
			return true;

		return (getLinkModel().getBindWIssues() && bm.getLinkModel().getBindWIssues());
	}

	public String getEnumLevel(int nLevel) {
		return getEnumLevel(nLevel, SFLD_BASE_ENUM);
	}

	public String getAltEnumLevel(int nLevel) {
		return getEnumLevel(nLevel, 'g');
	}

	public String getEnumLevel(int nLevel, char cBase) {
		// The subfield code is cBase + nLevel, so ordinary level 0 is 'a' and alternate level 0 is
		// 'g'. Values are read through CharUtils.shorten with a limit of 20.
		String level = getString(m_MarcDefined, (char) (cBase + nLevel), "");
		return CharUtils.shorten(level, 20);
	}

	public void setEnumLevel(int nLevel, String sEnumLevel) {
		if (sEnumLevel != null)
			sEnumLevel = CharUtils.shorten(sEnumLevel, 20);

		setEnumLevel(nLevel, sEnumLevel, SFLD_BASE_ENUM);
	}

	public void setAltEnumLevel(int nLevel, String sAltEnumLevel) {
		setEnumLevel(nLevel, sAltEnumLevel, 'g');
	}

	public void setEnumLevel(int nLevel, String sEnumLevel, char cBase) {
		// A level that is not valid is ignored. Null, empty or "0" removes the subfield; any other
		// value is written through updateMarcSubFld.
		if (!validEnumLevel(nLevel, cBase == 'g'))
			return;
		char cTag = (char) (cBase + nLevel);
		Subfield sfld = FieldUtils.getSubfield(m_MarcDefined, cTag);
		if (sEnumLevel == null || sEnumLevel.length() == 0 || sEnumLevel.compareTo("0") == 0) {
			if (sfld != null)
				FieldUtils.removeSubfield(sfld);
		} else {
			updateMarcSubFld(cTag, sEnumLevel);
		}
	}

	public void shiftEnumUpOne() {
		// Each level moves up by one, and the last valid level is cleared. Example: levels a, b
		// and c holding 3, 2 and 1 end as 2 and 1, with c removed, provided the level after c is
		// not valid.
		shiftEnumFromTo(1, 0);
	}

	public void shiftEnumDownOne() {
		// Each level moves down by one, and level 0 is cleared, as the recursion reaches the pair
		// (-1, 0).
		shiftEnumFromTo(5, 6);
	}

	public void shiftEnumFromTo(int nFrom, int nTo) {
		shiftEnumFromTo(nFrom, nTo, false);
	}

	public void shiftAltEnumUpOne() {
		shiftAltEnumFromTo(1, 0);
	}

	public void shiftAltEnumDownOne() {
		shiftAltEnumFromTo(5, 6);
	}

	public void shiftAltEnumFromTo(int nFrom, int nTo) {
		shiftEnumFromTo(nFrom, nTo, true);
	}

	public void shiftEnumFromTo(int nFrom, int nTo, boolean bAlt) {
		// nFrom and nTo must differ, because nSign divides by the range. Each call copies one
		// step, then recurses one step further along. The recursion stops once neither level is
		// valid for the link model; a target whose source is not valid is cleared.
		if (!validEnumLevel(nFrom, bAlt) && !validEnumLevel(nTo, bAlt))
			return;

		int nRange = nTo - nFrom;
		int nSign = nRange / Math.abs(nRange);
		char nBase = SFLD_BASE_ENUM;
		if (bAlt)
			nBase = 'g';
		for (int i = nFrom; nSign * i < nSign * nTo; i += nSign)
			if (!validEnumLevel(i, bAlt)) {
				if (validEnumLevel(i + nRange, bAlt))
					setEnumLevel(i + nRange, "", nBase);
			} else {
				int nNewLevel = i + nRange;
				setEnumLevel(nNewLevel, getEnumLevel(i, nBase), nBase);
			}
		shiftEnumFromTo(nFrom - nRange, nFrom, bAlt);
	}

	public void moveEnumFromTo(int nFrom, int nTo) {
		moveEnumFromTo(nFrom, nTo, false);
	}

	public void moveAltEnumFromTo(int nFrom, int nTo) {
		moveEnumFromTo(nFrom, nTo, true);
	}

	public void moveEnumFromTo(int nFrom, int nTo, boolean bAlt) {
		char cBase = SFLD_BASE_ENUM;
		if (bAlt)
			cBase = 'g';

		// Both levels must be valid. The value is copied to nTo and then removed from nFrom.
		if (!validEnumLevel(nFrom, bAlt) || !validEnumLevel(nTo, bAlt))
			return;
		setEnumLevel(nTo, getEnumLevel(nFrom, cBase), cBase);
		setEnumLevel(nFrom, "", cBase);
	}

	public boolean validEnumLevel(int nLevel) {
		return validEnumLevel(nLevel, false);
	}

	public boolean validAltEnumLevel(int nLevel) {
		return validEnumLevel(nLevel, true);
	}

	public boolean validEnumLevel(int nLevel, boolean bAlt) {
		// Without a link model no level is valid. Otherwise the link model alone decides.
		if (m_LinkModel == null)
			return false;
		else
			return m_LinkModel.validEnumLevel(nLevel);
	}

	public void setCoverDate(Calendar cal) {
		if (cal == null) {
			setCoverDate(0, "");
			setCoverDate(1, "");
			setCoverDate(2, "");
		} else {
			setCoverDate(0, "" + cal.get(Calendar.YEAR));
			setCoverDate(1, "" + (cal.get(Calendar.MONTH) + 1));
			setCoverDate(2, "" + cal.get(Calendar.DAY_OF_MONTH));
		}
	}

	/**
	 * The month is replaced by a season code 21 to 24 by quarter. Example: May (5) gives (4 / 3) +
	 * 21 = 22. The calendar must not be null.
	 */
	public void setSeasonCoverDate(Calendar cal) {
		setCoverDate(0, "" + cal.get(Calendar.YEAR));
		int nMonth = cal.get(Calendar.MONTH) + 1;
		int nSeason = ((nMonth - 1) / 3) + 21;
		setCoverDate(1, "" + nSeason);
		setCoverDate(2, "" + cal.get(Calendar.DAY_OF_MONTH));
	}

	private String padDateLevel(int nLevel, String sCoverDate) {
		int nRequiredLength;
		// Years are padded with leading zeros to 4 characters, and months and days to 2. Longer
		// text, such as a range "1/3", is kept, and levels of 3 or above are returned unchanged.
		// Example: "7" becomes "07" and "98" becomes "0098" as a year.
		if (nLevel == 0) {
			nRequiredLength = 4;
		} else if (nLevel < 3) {
			nRequiredLength = 2;
		} else {
			return sCoverDate;
		}
		String sPad = "";
		if (nRequiredLength > 0 && sCoverDate.length() < nRequiredLength)
			sPad = "0000".substring(0, nRequiredLength - sCoverDate.length());
		return sPad + sCoverDate;
	}

	/**
	 * Sets one level of the box's cover date; an empty or "0" value removes it.
	 *
	 * @param nLevel index of the date level (0 year, 1 month, 2 day)
	 * @param sCoverDate date part string
	 */
	public void setCoverDate(int nLevel, String sCoverDate) {
		// Works like the transaction-date setter but on the MARC field, so every write here calls
		// setMustUsMarc.
		char cTag = (char) (SFLD_BASE_CHRON + nLevel);
		Subfield sfld = FieldUtils.getSubfield(m_MarcDefined, cTag);
		if (sCoverDate == null || sCoverDate.length() == 0 || sCoverDate.compareTo("0") == 0) {
			if (sfld != null)
				FieldUtils.removeSubfield(sfld);
		} else {
			updateMarcSubFld(cTag, padDateLevel(nLevel, sCoverDate));
		}
	}

	/** *
	 * Create a GregorianCalendar based on the stored year, month, day
	 */
	private GregorianCalendar getCoverDateGregorianCalendar() {
		String sYear = getCoverDate(0);
		String sMonth = getCoverDate(1);
		String sDay = getCoverDate(2);
		int iMonth = milserconst.parseInt(sMonth);
		// seasons (21 to 24) map to the last month of their quarter
		if (iMonth == 21 || iMonth == 22 || iMonth == 23 || iMonth == 24) {
			// For example, 22 gives (22 - 21 + 1) * 3 = 6, which is June.
			iMonth = ((iMonth - 21) + 1) * 3;
			sMonth = "" + iMonth;
		}
		return getGregorianCalendar(sYear, sMonth, sDay);
	}

	/**
	 * Returns one level of the box's cover date.
	 *
	 * @param nLevel Date level (0, 1, 2 ==> year, month, day)
	 */
	public String getCoverDate(int nLevel) {
		return getString(m_MarcDefined, (char) (SFLD_BASE_CHRON + nLevel), "");
	}

	public String getDisplayNote() {
		loginOptions opts = optionscache.getInstance();
		// Only the option value "public" shows the public note. Any other value, including the
		// default "staff", shows the staff note.
		String value = opts.getValue(OptionKey.BOX_DISPLAY_NOTE, "staff");
		if (value.equals("public"))
			return getNote();
		else
			return getStaffNote();
	}
	/**
	 * get the "public" box (checkin) note
	 */
	public String getNote() {
		String note = getString(m_MarcDefined, SFLD_NOTE, "");
		return CharUtils.shorten(note, 256);
	}

	/**
	 * get the staff-only box (checkin) note
	 */
	public String getStaffNote() {
		String staffNote = getString(m_MarcDefined, SFLD_STAFFNOTE, "");
		return CharUtils.shorten(staffNote, 256);
	}

	public void setNote(String sNote) {
		// The note is shortened to 256 before it is stored; an empty note removes the subfield.
		if (sNote != null)
			sNote = CharUtils.shorten(sNote, 256);
		updateMarcSubFld(SFLD_NOTE, sNote);
	}

	public void setStaffNote(String staffNote) {
		if (staffNote != null)
			staffNote = CharUtils.shorten(staffNote, 256);
		updateMarcSubFld(SFLD_STAFFNOTE, staffNote);
	}

	private void addCalChange(GregorianCalendar cal, int nCalChanges, int nBoxOffset, int nTopLevel, int nLowerLevel) {
		int[] nCalX = new int[3];
		// nBoxOffset must not be zero, because it is divided by its own absolute value. The link's
		// change list gives up to three positions of the lower level within one cycle of the top
		// level; the sign of the offset is applied to each.
		int nSign = nBoxOffset / Math.abs(nBoxOffset);
		nCalX[0] = nSign * milserconst.parseInt(m_LinkModel.getCalChange(), 0);
		nCalX[1] = nSign * milserconst.parseInt(m_LinkModel.getCalChange(), 1);
		nCalX[2] = nSign * milserconst.parseInt(m_LinkModel.getCalChange(), 2);
		// Backwards, the offset is counted from the listed position that the date holds (the
		// first when it holds none), and whole cycles move the top level.
		if (nSign < 0) {
			// Example with positions 1 and 15 on month/day: from 15 March with offset -3, nPos is
			// 1 - 3 = -2, floorDiv moves back one month and floorMod picks position 0, giving 1
			// February.
			int nPos = 0;
			for (int i = 0; i < nCalChanges; ++i)
				if (cal.get(nLowerLevel) == -nCalX[i])
					nPos = i;
			nPos += nBoxOffset;
			cal.add(nTopLevel, Math.floorDiv(nPos, nCalChanges));
			cal.set(nLowerLevel, -nCalX[Math.floorMod(nPos, nCalChanges)]);
			return;
		}
		// Going forward, nNextCalX is the position reached from the current one. If that position
		// lies past the first listed position, the date stays in the same cycle; otherwise it
		// wraps into the next cycle. Example: 1 March +1 gives 15 March, and 15 March +1 gives 1
		// April.
		int nLevelX = nBoxOffset % nCalChanges;
		int nNextCalX = nCalX[nLevelX] - nCalX[0];
		if (cal.get(nLowerLevel) == nCalX[0])
			nNextCalX = nCalX[nLevelX];
		if (cal.get(nLowerLevel) == nCalX[1])
			nNextCalX = nCalX[(nLevelX + 1) % nCalChanges];
		if (cal.get(nLowerLevel) == nCalX[2])
			nNextCalX = nCalX[(nLevelX + 2) % nCalChanges];
		int nNextTopX = nBoxOffset / nCalChanges;

		if (nLevelX == 0) {
			cal.add(nTopLevel, nNextTopX);
		} else if (Math.abs(nCalX[0]) < Math.abs(nNextCalX)) {
			if (nNextTopX > 0)
				cal.add(nTopLevel, nNextTopX);
			cal.set(nLowerLevel, nNextCalX);
		} else {
			cal.add(nTopLevel, nNextTopX + nSign * 1);
			cal.set(nLowerLevel, nNextCalX);
		}
	}

	private boolean adjustChron(GregorianCalendar cal, int nBoxOffset) {
		if (cal == null)
			return false;

		// Each frequency code maps to a fixed calendar step. 'x' returns false, and the callers
		// clear the date. Unlisted codes step by the link's days between issues.
		if (m_LinkModel.getFrequency().equals("a")) {
			cal.add(Calendar.YEAR, nBoxOffset);
			return true;
		} else if (m_LinkModel.getFrequency().equals("d")) {
			cal.add(Calendar.DAY_OF_MONTH, nBoxOffset);
			return true;
		} else if (m_LinkModel.getFrequency().equals("n")) {
			// Counts weekdays only. Example: from Wednesday, dif is 3; an offset of 2 lands on
			// Friday, while an offset of 3 adds one weekend (5 days) and lands on Monday.
			int baseDay = cal.get(Calendar.DAY_OF_WEEK);
			int dif = Calendar.SATURDAY - baseDay;
			if (nBoxOffset < dif) {
				cal.add(Calendar.DAY_OF_MONTH, nBoxOffset);
			} else {
				int weeks = (nBoxOffset - dif) / 5 + 1;
				cal.add(Calendar.DAY_OF_MONTH, nBoxOffset + weeks * 2);
			}
			return true;
		} else if (m_LinkModel.getFrequency().equals("m")) {
			cal.add(Calendar.MONTH, nBoxOffset);
			return true;
		} else if (m_LinkModel.getFrequency().equals("p")) {
			// Ten boxes per year, with two months skipped. From January, offsets 0 to 5 reach
			// January to June, and offsets 6 to 9 add 2 months, reaching September to December.
			// Whole tens of offset add whole years.
			int baseMonth = cal.get(Calendar.MONTH);
			int diff = (baseMonth - 6);
			int firstYearBoxes = 10 - (baseMonth - 0);
			if (diff < 0) {
				if (nBoxOffset % 10 < Math.abs(diff))
					cal.add(Calendar.MONTH, nBoxOffset % 10 + (nBoxOffset / 10) * 12);
				else
					cal.add(Calendar.MONTH, nBoxOffset % 10 + (nBoxOffset / 10) * 12 + 2);
			} else {
				if (nBoxOffset % 10 <= (11 - baseMonth) + 6)
					cal.add(Calendar.MONTH, nBoxOffset % 10 + (nBoxOffset / 10) * 12);
				else
					cal.add(Calendar.MONTH, nBoxOffset % 10 + (nBoxOffset / 10) * 12 + 2);
			}
			return true;
		} else if (m_LinkModel.getFrequency().equals("w")) {
			cal.add(Calendar.WEEK_OF_MONTH, nBoxOffset);
			return true;
		} else if (m_LinkModel.getFrequency().equals("e")) {
			cal.add(Calendar.WEEK_OF_MONTH, 2 * nBoxOffset);
			return true;
		} else if (m_LinkModel.getFrequency().equals("b")) {
			cal.add(Calendar.MONTH, 2 * nBoxOffset);
			return true;
		} else if (m_LinkModel.getFrequency().equals("q")) {
			cal.add(Calendar.MONTH, 3 * nBoxOffset);
			return true;
		} else if (m_LinkModel.getFrequency().equals("t")) {
			cal.add(Calendar.MONTH, 4 * nBoxOffset);
			return true;
		} else if (m_LinkModel.getFrequency().equals("f")) {
			cal.add(Calendar.MONTH, 6 * nBoxOffset);
			return true;
		} else if (m_LinkModel.getFrequency().equals("g")) {
			cal.add(Calendar.YEAR, 2 * nBoxOffset);
			return true;
		} else if (m_LinkModel.getFrequency().equals("h")) {
			cal.add(Calendar.YEAR, 3 * nBoxOffset);
			return true;
		} else if (m_LinkModel.getFrequency().equals("c")) {
			// 'c' and 'i' cycle two or three times within a week, by day of week. 's' and 'j'
			// cycle two or three times within a month, by day of month.
			addCalChange(cal, 2, nBoxOffset, Calendar.WEEK_OF_YEAR, Calendar.DAY_OF_WEEK);
			return true;
		} else if (m_LinkModel.getFrequency().equals("s")) {
			addCalChange(cal, 2, nBoxOffset, Calendar.MONTH, Calendar.DAY_OF_MONTH);
			return true;
		} else if (m_LinkModel.getFrequency().equals("i")) {
			addCalChange(cal, 3, nBoxOffset, Calendar.WEEK_OF_YEAR, Calendar.DAY_OF_WEEK);
			return true;
		} else if (m_LinkModel.getFrequency().equals("j")) {
			addCalChange(cal, 3, nBoxOffset, Calendar.MONTH, Calendar.DAY_OF_MONTH);
			return true;
		} else if (m_LinkModel.getFrequency().equals("x")) {
			return false;
		}

		cal.add(Calendar.DATE, nBoxOffset * m_LinkModel.getDaysBtwIss());
		return true;
	}

	public void adjustTransDate(int nBoxOffset) {
		GregorianCalendar cal = getTransDateGregorianCalendar();
		// A date that cannot be moved, either because none is stored or because the frequency is
		// 'x', leaves the transaction date cleared.
		if (!adjustChron(cal, nBoxOffset))
			setTransDate(null);
		else
			setTransDate(cal);
	}

	private void adjustTransDate(int[] ymd) {
		GregorianCalendar cal = getTransDateGregorianCalendar();
		if (cal != null) {
			// Years, months and days are added in that order. With no stored date,
			// setTransDate(null) keeps all three parts cleared.
			cal.add(Calendar.YEAR, ymd[0]);
			cal.add(Calendar.MONTH, ymd[1]);
			cal.add(Calendar.DAY_OF_MONTH, ymd[2]);
		}
		setTransDate(cal);
	}

	private static String addLevelToOne(String s, int nAdd, int nLimit, boolean bContinue) {
		// With continuation or no limit, the value is not wrapped. Otherwise it is reduced by the
		// limit until it fits. Example with limit 12: 11 + 3 = 14 becomes 2.
		int nEnum = milserconst.parseRange(s);
		nEnum += nAdd;
		if (bContinue)
			return "" + nEnum;
		if (nLimit == 0)
			return "" + nEnum;
		while (nEnum > nLimit)
			nEnum = nEnum - nLimit;
		return "" + nEnum;
	}

	private static int nextInt(String s) {
		// nextInt and nextChar return the index of the first digit or first non-digit, or -1 when
		// there is none. Both enumeration walkers depend on them.
		for (int i = 0; i < s.length(); ++i)
			if (s.charAt(i) >= '0' && s.charAt(i) <= '9')
				return i;
		return -1;
	}

	private static int nextChar(String s) {
		for (int i = 0; i < s.length(); ++i)
			if (s.charAt(i) < '0' || s.charAt(i) > '9')
				return i;
		return -1;
	}

	private static String addLevel(String sLevel, int nAdd, int nLimit, boolean bContinue) {
		String sNewLevel = "";
		// An empty level stays empty. Otherwise the non-digit text is copied, and each run of
		// digits is advanced by addLevelToOne. For example, if each run parses as its digits,
		// "5/6" with 2 added and no limit becomes "7/8".
		if (sLevel.length() == 0)
			return sNewLevel;
		String sTmp = sLevel;
		while (true) {
			int nOff = nextInt(sTmp);

			if (nOff < 0) {
				sNewLevel += sTmp;
				return sNewLevel;
			} else {
				if (nOff > 0) {
					sNewLevel += sTmp.substring(0, nOff);
					sTmp = sTmp.substring(nOff);
				}
				sNewLevel += addLevelToOne(sTmp, nAdd, nLimit, bContinue);
			}
			nOff = nextChar(sTmp);
			if (nOff < 0)
				break;
			sTmp = sTmp.substring(nOff);
		}
		return sNewLevel;
	}

	private static int parseIncrement(String s) {
		// Returns the maximum minus the minimum plus one over all digit runs; for example, "3/5"
		// gives 3 when each run parses as its digits.
		int nMin = -1;
		int nMax = 0;
		String t = s;
		while (true) {
			int nOff = nextInt(t);
			if (nOff < 0)
				break;
			t = t.substring(nOff);
			int nInt = milserconst.parseInt(t);
			if (nInt > nMax)
				nMax = nInt;
			if (nMin < 0 || nInt < nMin)
				nMin = nInt;

			nOff = nextChar(t);
			if (nOff < 0)
				break;
			t = t.substring(nOff);
		}
		return nMax - nMin + 1;
	}

	public static boolean isValidRange(String s) {
		// Accepts only digits, '-' and '/', so the empty string passes.
		for (int i = 0; i < s.length(); ++i) {
			char ch = s.charAt(i);
			if (!Character.isDigit(ch) && ch != '-' && ch != '/')
				return false;
		}
		return true;
	}

	public void adjustEnumLevels(int nBoxOffset) {
		int nAdd = nBoxOffset;
		// Works from the lowest level upward while a carry remains. Both the increment and the
		// cycle limit are scaled by the width of this box's range. Example with levels "3" and
		// "11", limit 12, restart rollover and offset 2, when parseRange reads a single number as
		// both ends: "11" becomes "1" with a carry of (2 + 11 - 1) / 12 = 1, and an unlimited "3"
		// becomes "4".
		for (int i = m_LinkModel.getEnumLevelCount() - 1; i >= 0 && nAdd != 0; --i) {
			String sLevel = getEnumLevel(i);
			int nEnumLimit = milserconst.parseInt(m_LinkModel.getEnumLevelLimit(i));
			// the increment and the cycle limit are scaled by the
			// width of this box's range, e.g. "1-2"
			int nFirstInt = milserconst.parseRange(sLevel, 0);
			int nSecondInt = milserconst.parseRange(sLevel, 1);

			int nIncrement = nAdd * Math.abs(nSecondInt - nFirstInt + 1);
			if (m_LinkModel.getFrequencyCode().equals("z") && nIncrement > nAdd) {
				// irregular frequency: take the range width from the first box
				boxmodel bm = m_LinkModel.getFirstBox();
				final String s = bm.getEnumLevel(i);
				final int nMin = milserconst.parseRange(s, 0);
				final int nMax = milserconst.parseRange(s, 1);
				nIncrement = nAdd * (nMax - nMin + 1);
			}
			final int nLimit = nEnumLimit * Math.abs(nSecondInt - nFirstInt + 1);
			if (nLimit > 0 && nFirstInt > 0)
				nFirstInt = nFirstInt % nLimit;
			if (nFirstInt == 0)
				nFirstInt = nLimit;

			final boolean bContinue = m_LinkModel.getEnumLevelRollover(i) == 'c';
			// A single-value level whose text holds anything besides digits, '-' and '/' is
			// cleared rather than advanced.
			if (nFirstInt == nSecondInt && !isValidRange(sLevel))
				setEnumLevel(i, "");
			else {
				String sNewLevel = addLevel(sLevel, nIncrement, nLimit, bContinue);
				setEnumLevel(i, sNewLevel);
			}
			// A level with no limit stops the carry. A restarting level passes up how many times
			// it wrapped. Otherwise the carry is the offset divided by the level limit.
			if (nEnumLimit == 0 || nLimit == 0) {
				nAdd = 0;
			} else {
				if (sLevel.length() > 0 && !bContinue) {
					nAdd = (nIncrement + nSecondInt - 1) / nLimit;
				} else {
					nAdd = nAdd / nEnumLimit;
				}
			}
		}
	}

	public void adjustAltEnumLevels(int nBoxOffset) {
		int nAdd = nBoxOffset;
		// Unlike the ordinary levels, the alternate levels are not scaled by range width. Example
		// with limit 4: a value of 3 plus 2 wraps to 1 and carries (2 + 3 - 1) / 4 = 1 upward.
		for (int i = m_LinkModel.getAltEnumLevelCount() - 1; i >= 0 && nAdd != 0; --i) {
			String sLevel = getAltEnumLevel(i);
			int nLimit = milserconst.parseInt(m_LinkModel.getAltEnumLevelLimit(i));
			int nFirstInt = milserconst.parseRange(sLevel, 0);
			if (nLimit > 0 && nFirstInt > 0) {
				nFirstInt = nFirstInt % nLimit;
				if (nFirstInt == 0)
					nFirstInt = nLimit;
			}

			final boolean bContinue = m_LinkModel.getAltEnumLevelRollover(i) == 'c';
			sLevel = addLevel(sLevel, nAdd, nLimit, bContinue);
			setAltEnumLevel(i, sLevel);
			if (nLimit == 0)
				nAdd = 0;
			else
				nAdd = (nAdd + nFirstInt - 1) / nLimit;
		}
	}

	/**
	 * Season codes become the last month of their quarter. A missing day becomes the 1st, and a
	 * missing month becomes January. Both ends are shifted by the year, month and day differences
	 * in that order.
	 */
	private void adjustCoverRange(String sYr, String sMo, String sDay, int[] ymd) {
		int nYear0 = milserconst.parseRange(sYr, 0);
		int nMonth0 = milserconst.parseRange(sMo, 0);
		int nSeason0 = 0;
		if (nMonth0 >= 21 && nMonth0 <= 24) {
			nSeason0 = nMonth0;
			nMonth0 = ((nSeason0 - 21) + 1) * 3;
		}
		int nDay0 = milserconst.parseRange(sDay, 0);
		int nYear1 = milserconst.parseRange(sYr, 1);
		int nMonth1 = milserconst.parseRange(sMo, 1);
		int nSeason1 = 0;
		if (nMonth1 >= 21 && nMonth1 <= 24) {
			nSeason1 = nMonth1;
			nMonth1 = ((nSeason1 - 21) + 1) * 3;
		}
		int nDay1 = milserconst.parseRange(sDay, 1);

		GregorianCalendar cal0;
		if (nDay0 == 0) {
			if (nMonth0 == 0)
				cal0 = new GregorianCalendar(nYear0, 0, 1);
			else
				cal0 = new GregorianCalendar(nYear0, nMonth0 - 1, 1);
		} else
			cal0 = new GregorianCalendar(nYear0, nMonth0 - 1, nDay0);

		GregorianCalendar cal1;
		if (nDay1 == 0) {
			if (nMonth1 == 0)
				cal1 = new GregorianCalendar(nYear1, 0, 1);
			else
				cal1 = new GregorianCalendar(nYear1, nMonth1 - 1, 1);
		} else
			cal1 = new GregorianCalendar(nYear1, nMonth1 - 1, nDay1);
		cal0.add(Calendar.YEAR, ymd[0]);
		cal0.add(Calendar.MONTH, ymd[1]);
		cal0.add(Calendar.DAY_OF_MONTH, ymd[2]);
		// For a single date, the parts that were empty before are cleared again, because
		// setCoverDate and setSeasonCoverDate write all three.
		if (nDay0 == nDay1 && nMonth0 == nMonth1 && nYear0 == nYear1) {
			if (nSeason0 == 0)
				setCoverDate(cal0);
			else
				setSeasonCoverDate(cal0);

			if (nDay0 == 0)
				setCoverDate(2, "");
			if (nMonth0 == 0 && nSeason0 == 0)
				setCoverDate(1, "");
			if (nYear0 == 0)
				setCoverDate(0, "");
			return;
		}
		cal1.add(Calendar.YEAR, ymd[0]);
		cal1.add(Calendar.MONTH, ymd[1]);
		cal1.add(Calendar.DAY_OF_MONTH, ymd[2]);
		// A range is written level by level as "start/end". Months are padded to two digits, and
		// seasons are recomputed from the shifted months.
		if (nDay0 == 0)
			setCoverDate(2, "");
		else
			setCoverDate(2, "" + cal0.get(Calendar.DAY_OF_MONTH) + "/" + cal1.get(Calendar.DAY_OF_MONTH));
		if (nSeason0 == 0) {
			if (nMonth0 == 0)
				setCoverDate(1, "");
			else if (cal0.get(Calendar.MONTH) == cal1.get(Calendar.MONTH))
				setCoverDate(1, "" + (cal0.get(Calendar.MONTH) + 1));
			else {
				int mon0 = cal0.get(Calendar.MONTH) + 1;
				int mon1 = cal1.get(Calendar.MONTH) + 1;
				String sMon0 = "" + mon0;
				String sMon1 = "" + mon1;
				if (mon0 < 10)
					sMon0 = "0" + sMon0;
				if (mon1 < 10)
					sMon1 = "0" + sMon1;
				setCoverDate(1, "" + sMon0 + "/" + sMon1);
			}
		} else if (cal0.get(Calendar.MONTH) == cal1.get(Calendar.MONTH)) {
			nMonth0 = cal0.get(Calendar.MONTH) + 1;
			nSeason0 = ((nMonth0 - 1) / 3) + 21;
			setCoverDate(1, "" + nSeason0);
		} else {
			nMonth0 = cal0.get(Calendar.MONTH) + 1;
			nMonth1 = cal1.get(Calendar.MONTH) + 1;
			nSeason0 = ((nMonth0 - 1) / 3) + 21;
			nSeason1 = ((nMonth1 - 1) / 3) + 21;
			setCoverDate(1, "" + nSeason0 + "/" + nSeason1);
		}
		if (nYear0 == 0) {
			setCoverDate(0, "");
		} else if (cal0.get(Calendar.YEAR) == cal1.get(Calendar.YEAR))
			setCoverDate(0, "" + cal0.get(Calendar.YEAR));
		else
			setCoverDate(0, "" + cal0.get(Calendar.YEAR) + "/" + cal1.get(Calendar.YEAR));
	}

	private void adjustCoverDate(int[] ymd) {
		String sYr = getCoverDate(0);
		String sMo = getCoverDate(1);
		String sDa = getCoverDate(2);
		String sYr1, sMo1, sDa1;
		int nYrDash = sYr.indexOf('-');
		int nMoDash = sMo.indexOf('-');
		int nDaDash = sDa.indexOf('-');

		// When a level holds "start-end", each end is adjusted separately through
		// adjustCoverRange, which writes into the cover subfields. The first end's result is
		// therefore read back before the second call overwrites it.
		if (nDaDash < 0 && nMoDash < 0 && nYrDash < 0) {
			adjustCoverRange(sYr, sMo, sDa, ymd);
			return;
		}
		sDa1 = sDa;
		sMo1 = sMo;
		sYr1 = sYr;
		if (nDaDash < 0) {
			sDa1 = sDa;
		} else {
			sDa = getCoverDate(2).substring(0, nDaDash);
			sDa1 = getCoverDate(2).substring(nDaDash + 1);
		}
		if (nMoDash < 0) {
			sMo1 = sMo;
		} else {
			sMo = getCoverDate(1).substring(0, nMoDash);
			sMo1 = getCoverDate(1).substring(nMoDash + 1);
		}
		if (nYrDash < 0) {
			sYr1 = sYr;
		} else {
			sYr = getCoverDate(0).substring(0, nYrDash);
			sYr1 = getCoverDate(0).substring(nYrDash + 1);
		}
		adjustCoverRange(sYr, sMo, sDa, ymd);
		sYr = getCoverDate(0);
		sMo = getCoverDate(1);
		sDa = getCoverDate(2);
		adjustCoverRange(sYr1, sMo1, sDa1, ymd);
		sYr1 = getCoverDate(0);
		sMo1 = getCoverDate(1);
		sDa1 = getCoverDate(2);

		// The ends are joined with '-' from the highest level that differs downward. Higher levels
		// keep the second end's value, which equals the first's. Example: differing years join all
		// three levels.
		if (!sYr.equals(sYr1)) {
			setCoverDate(0, sYr + '-' + sYr1);
			setCoverDate(1, sMo + '-' + sMo1);
			setCoverDate(2, sDa + '-' + sDa1);
		} else if (!sMo.equals(sMo1)) {
			setCoverDate(1, sMo + '-' + sMo1);
			setCoverDate(2, sDa + '-' + sDa1);
		} else if (!sDa.equals(sDa1)) {
			setCoverDate(2, sDa + '-' + sDa1);
		}
	}

	public void adjustCoverRange(String sYr, String sMo, String sDay, int nBoxOffset) {
		int nYear0 = milserconst.parseRange(sYr, 0);
		int nMonth0 = milserconst.parseRange(sMo, 0);
		int nSeason0 = 0;
		if (nMonth0 >= 21 && nMonth0 <= 24) {
			nSeason0 = nMonth0;
			nMonth0 = ((nSeason0 - 21) + 1) * 3;
		}
		int nDay0 = milserconst.parseRange(sDay, 0);
		int nYear1 = milserconst.parseRange(sYr, 1);
		int nMonth1 = milserconst.parseRange(sMo, 1);
		int nSeason1 = 0;
		if (nMonth1 >= 21 && nMonth1 <= 24) {
			nSeason1 = nMonth1;
			nMonth1 = ((nSeason1 - 21) + 1) * 3;
		}
		int nDay1 = milserconst.parseRange(sDay, 1);

		GregorianCalendar cal0;
		if (nDay0 == 0) {
			if (nMonth0 == 0)
				cal0 = new GregorianCalendar(nYear0, 0, 1);
			else
				cal0 = new GregorianCalendar(nYear0, nMonth0 - 1, 1);
		} else
			cal0 = new GregorianCalendar(nYear0, nMonth0 - 1, nDay0);

		GregorianCalendar cal1;
		if (nDay1 == 0) {
			if (nMonth1 == 0)
				cal1 = new GregorianCalendar(nYear1, 0, 1);
			else
				cal1 = new GregorianCalendar(nYear1, nMonth1 - 1, 1);
		} else
			cal1 = new GregorianCalendar(nYear1, nMonth1 - 1, nDay1);
		// If the chronology cannot be moved, as with frequency 'x', the whole cover date is
		// cleared.
		if (!adjustChron(cal0, nBoxOffset)) {
			setCoverDate(null);
			return;
		} else if (nDay0 == nDay1 && nMonth0 == nMonth1 && nYear0 == nYear1) {
			if (nSeason0 == 0)
				setCoverDate(cal0);
			else
				setSeasonCoverDate(cal0);
			if (nDay0 == 0)
				setCoverDate(2, "");
			if (nMonth0 == 0 && nSeason0 == 0)
				setCoverDate(1, "");
			if (nYear0 == 0)
				setCoverDate(0, "");
			return;
		}
		// The end date is moved only for a true range; a single date returns above after writing
		// cal0.
		if (!adjustChron(cal1, nBoxOffset)) {
			setCoverDate(null);
			return;
		}
		if (nDay0 == 0)
			setCoverDate(2, "");
		else
			setCoverDate(2, "" + cal0.get(Calendar.DAY_OF_MONTH) + "/" + cal1.get(Calendar.DAY_OF_MONTH));
		if (nSeason0 == 0) {
			if (nMonth0 == 0)
				setCoverDate(1, "");
			else if (cal0.get(Calendar.MONTH) == cal1.get(Calendar.MONTH))
				setCoverDate(1, "" + (cal0.get(Calendar.MONTH) + 1));
			else {
				int mon0 = cal0.get(Calendar.MONTH) + 1;
				int mon1 = cal1.get(Calendar.MONTH) + 1;
				String sMon0 = "" + mon0;
				String sMon1 = "" + mon1;
				if (mon0 < 10)
					sMon0 = "0" + sMon0;
				if (mon1 < 10)
					sMon1 = "0" + sMon1;
				setCoverDate(1, "" + sMon0 + "/" + sMon1);
			}
		} else if (cal0.get(Calendar.MONTH) == cal1.get(Calendar.MONTH)) {
			nMonth0 = cal0.get(Calendar.MONTH) + 1;
			nSeason0 = ((nMonth0 - 1) / 3) + 21;
			setCoverDate(1, "" + nSeason0);
		} else {
			nMonth0 = cal0.get(Calendar.MONTH) + 1;
			nMonth1 = cal1.get(Calendar.MONTH) + 1;
			nSeason0 = ((nMonth0 - 1) / 3) + 21;
			nSeason1 = ((nMonth1 - 1) / 3) + 21;
			setCoverDate(1, "" + nSeason0 + "/" + nSeason1);
		}
		if (nYear0 == 0) {
			setCoverDate(0, "");
		} else if (cal0.get(Calendar.YEAR) == cal1.get(Calendar.YEAR))
			setCoverDate(0, "" + cal0.get(Calendar.YEAR));
		else
			setCoverDate(0, "" + cal0.get(Calendar.YEAR) + "/" + cal1.get(Calendar.YEAR));
	}

	public void adjustCoverDate(int nBoxOffset) {
		String sYr = getCoverDate(0);
		String sMo = getCoverDate(1);
		String sDa = getCoverDate(2);
		String sYr1, sMo1, sDa1;
		int nYrDash = sYr.indexOf('-');
		int nMoDash = sMo.indexOf('-');
		int nDaDash = sDa.indexOf('-');

		// The same split and rejoin as the year/month/day variant, but each end is moved by
		// nBoxOffset boxes through adjustChron.
		if (nDaDash < 0 && nMoDash < 0 && nYrDash < 0) {
			adjustCoverRange(sYr, sMo, sDa, nBoxOffset);
			return;
		}
		sDa1 = sDa;
		sMo1 = sMo;
		sYr1 = sYr;
		if (nDaDash < 0) {
			sDa1 = sDa;
		} else {
			sDa = getCoverDate(2).substring(0, nDaDash);
			sDa1 = getCoverDate(2).substring(nDaDash + 1);
		}
		if (nMoDash < 0) {
			sMo1 = sMo;
		} else {
			sMo = getCoverDate(1).substring(0, nMoDash);
			sMo1 = getCoverDate(1).substring(nMoDash + 1);
		}
		if (nYrDash < 0) {
			sYr1 = sYr;
		} else {
			sYr = getCoverDate(0).substring(0, nYrDash);
			sYr1 = getCoverDate(0).substring(nYrDash + 1);
		}
		adjustCoverRange(sYr, sMo, sDa, nBoxOffset);
		sYr = getCoverDate(0);
		sMo = getCoverDate(1);
		sDa = getCoverDate(2);
		adjustCoverRange(sYr1, sMo1, sDa1, nBoxOffset);
		sYr1 = getCoverDate(0);
		sMo1 = getCoverDate(1);
		sDa1 = getCoverDate(2);

		if (!sYr.equals(sYr1)) {
			setCoverDate(0, sYr + '-' + sYr1);
			setCoverDate(1, sMo + '-' + sMo1);
			setCoverDate(2, sDa + '-' + sDa1);
		} else if (!sMo.equals(sMo1)) {
			setCoverDate(1, sMo + '-' + sMo1);
			setCoverDate(2, sDa + '-' + sDa1);
		} else if (!sDa.equals(sDa1)) {
			setCoverDate(2, sDa + '-' + sDa1);
		}
	}

	public void adjustBox(int nBoxOffset) {
		// Moves the transaction date, the enumeration, the cover date and the alternate
		// enumeration by the same number of boxes.
		this.adjustTransDate(nBoxOffset);
		this.adjustEnumLevels(nBoxOffset);
		this.adjustCoverDate(nBoxOffset);
		this.adjustAltEnumLevels(nBoxOffset);
	}

	public void adjustBox(int[] coverYmd, int nBoxOffset, int[] transYmd) {
		// The cover and transaction dates move by explicit year/month/day differences, while both
		// enumerations move by nBoxOffset.
		this.adjustCoverDate(coverYmd);
		this.adjustEnumLevels(nBoxOffset);
		this.adjustTransDate(transYmd);
		this.adjustAltEnumLevels(nBoxOffset);
	}

	//
	//  Diff routines
	//
	/**
	 * Sets the transaction date to the cover date plus the given difference.
	 * Returns FALSE if the cover date is not set.
	 *
	 * @param aDateDifference year, month and day difference
	 *
	 * @return true if the transaction date was set
	 */
	public boolean adjustTransDiff(int[] aDateDifference)
	{
		// The cover date is read with seasons mapped to months. Example: a cover date of 15 May
		// 2020 with differences {0, 1, 3} gives a transaction date of 18 June 2020.
		GregorianCalendar oGregorianCalendar = this.getCoverDateGregorianCalendar();
		if ( oGregorianCalendar == null)
			return false;
		oGregorianCalendar.add(Calendar.YEAR, aDateDifference[0]);
		oGregorianCalendar.add(Calendar.MONTH, aDateDifference[1]);
		oGregorianCalendar.add(Calendar.DAY_OF_MONTH, aDateDifference[2]);
		this.setTransDate(oGregorianCalendar);
		return true;
	}

	/**
	 * Returns the year, month and day differences between the transaction
	 * date and the cover date, or zeros if either is not set.
	 */
	public int[] getCoverTransDiff() {
		int[] ymd = new int[3];
		GregorianCalendar cal2 = this.getCoverDateGregorianCalendar();
		GregorianCalendar cal1 = this.getTransDateGregorianCalendar();
		if (cal1 != null && cal2 != null) {
			// The differences are taken field by field and are not normalized. Example: a
			// transaction date of 5 January 2021 against a cover date of 20 December 2020 gives
			// {1, -11, -15}.
			ymd[0] = (cal1.get(Calendar.YEAR) - cal2.get(Calendar.YEAR));
			ymd[1] = (cal1.get(Calendar.MONTH) - cal2.get(Calendar.MONTH));
			ymd[2] = (cal1.get(Calendar.DATE) - cal2.get(Calendar.DATE));
		} else {
			ymd[0] = 0;
			ymd[1] = 0;
			ymd[2] = 0;
		}
		return ymd;
	}

	/**
	 * Returns the year, month and day differences between this box's cover
	 * date and the given box's, or zeros if either is not set.
	 */
	public int[] coverDiff(boxmodel m) {
		int[] ymd = new int[3];
		GregorianCalendar cal1 = this.getCoverDateGregorianCalendar();
		GregorianCalendar cal2 = m.getCoverDateGregorianCalendar();
		if (cal1 != null && cal2 != null) {
			ymd[0] = (cal1.get(Calendar.YEAR) - cal2.get(Calendar.YEAR));
			// For daily frequency, the day-of-year difference replaces the month and day
			// differences, and the months are reported as 0.
			if (m_LinkModel.getFrequency().equals("d")) {
				ymd[1] = 0;
				ymd[2] = (cal1.get(Calendar.DAY_OF_YEAR) - cal2.get(Calendar.DAY_OF_YEAR));
			} else {
				ymd[1] = (cal1.get(Calendar.MONTH) - cal2.get(Calendar.MONTH));
				ymd[2] = (cal1.get(Calendar.DATE) - cal2.get(Calendar.DATE));
			}
		} else {
			ymd[0] = 0;
			ymd[1] = 0;
			ymd[2] = 0;
		}
		return ymd;
	}

	/**
	 * Returns the year, month and day differences between this box's
	 * transaction date and the given box's, or zeros if either is not set.
	 */
	public int[] transDiff(boxmodel m) {
		int[] ymd = new int[3];
		GregorianCalendar cal1 = this.getTransDateGregorianCalendar();
		GregorianCalendar cal2 = m.getTransDateGregorianCalendar();
		if (cal1 != null && cal2 != null) {
			// The same field-by-field differences as getCoverTransDiff, taken between this box's
			// transaction date and the given box's.
			ymd[0] = (cal1.get(Calendar.YEAR) - cal2.get(Calendar.YEAR));
			ymd[1] = (cal1.get(Calendar.MONTH) - cal2.get(Calendar.MONTH));
			ymd[2] = (cal1.get(Calendar.DATE) - cal2.get(Calendar.DATE));
		} else {
			ymd[0] = 0;
			ymd[1] = 0;
			ymd[2] = 0;
		}
		return ymd;
	}

	private int enumLevelOrd() {
		int nTotal = 0;
		for (int i = 0; i < m_LinkModel.getEnumLevelCount(); i++) {
			// Levels with rollover 'r' scale the running total by their limit before adding their
			// value, so the levels combine as mixed-radix digits. Any other rollover restarts the
			// total at that level. Example: volume 3 and issue 2 with limit 12 and rollover 'r'
			// give 3 * 12 + 2 = 38.
			if (i > 0)
				if (m_LinkModel.getEnumLevelRollover(i) == 'r')
					nTotal = nTotal * milserconst.parseInt(m_LinkModel.getEnumLevelLimit(i));
				else
					nTotal = 0;
			nTotal = nTotal + milserconst.parseRange(this.getEnumLevel(i));
		}
		return nTotal;
	}

	/**
	 * Computes the difference in enumeration between this box and the given box.
	 * Levels with rollover 'r' are combined using the level limits; any other
	 * rollover restarts the count at that level.
	 *
	 * @param   m  box to compare with
	 *
	 * @return  int
	 */
	public int enumDiff(boxmodel m) {
		// Both ordinals use this box's link model for limits and rollover; the given box's link
		// model is not consulted.
		return enumLevelOrd() - m.enumLevelOrd();
	}

	public void prepareForGc() {
		// After this call the date symbols are gone, so month names cannot be produced and the box
		// should not be displayed again.
		m_LinkModel.prepareForGc();
		m_DateFormat = null;
		m_Const = null;
	}

	public void cannotCreateItem(Component parent) {
		// Shows a warning dialog that includes the current status string from getStatusStr.
		milmsgbox mb = new milmsgbox(m_String.getString("Create Item:"), milmsgbox.WARNING_DIALOG);
		mb.addMessage(m_String.getString("Cannot create item record."));
		mb.addMessage(m_String.getString("Box status is") + " " + getStatusStr());
		mb.showDialog(parent);
	}
}
