/*
 * Presents the user-defined 950 field of a check-in record as a card, reading and writing the
 * first occurrence of its subfields as typed properties and splitting it into cardletmodel entries
 * built by index. The field reference is null when the record has none. newCardlet creates the
 * field, and deleting the last cardlet removes every 950 field, so subfield accessors may only run
 * while a field exists. Order record lookups fall back from the 950 subfield to the linked bib's
 * order links. The static verifyCard checks that a field group has one 950 field, pattern fields,
 * and the other fields paired by tag and subfield 8.
 */
package com.taltalix;

import com.taltalix.common.fields.ElementSpec;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordLink;
import com.taltalix.common.record.RecordOp;
import com.taltalix.record.CheckinRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldGroup;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.MARCField;
import com.taltalix.text.RecordDocument;
import com.taltalix.text.RecordVerifier;
import com.taltalix.text.Subfield;
import com.taltalix.text.VarField;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.text.Element;

public class cardmodel
{
	//subfield codes for user-defined subfields
	private static final char SFLD_STATUS = '1';
	private static final char SFLD_DISPFMT = '2';
	private static final char SFLD_SUPPRESS_OPAC = 'd';
	/**
	 * Holds a record ID string, which getOrderRecordID checks against the linked bib before
	 * trusting it.
	 */
	private static final char SFLD_ORDERRECID = 'o';
	private static final char SFLD_MUST_USMARC = 'u';

	private static final char SFLD_ISMARC = 'x';
	private static final char SFLD_USEDFLTENUM = 'y';
	private static final char SFLD_USEDFLTDATE = 'z';

	/**
	 * Unlike writes to status, display format, OPAC suppression and 'u', writes to these two
	 * subfields also set subfield 'u' through updateSubfield.
	 */
	private static final char SFLD_CREATE_ITEM = 'p';
	private static final char SFLD_HOLD_UPD = 'h';

	/**
	 * Shared for card status descriptions and for integer parsing in getInt.
	 */
	private static final milserconst m_Const = new milserconst();

	private static final FieldSpec.MARC FLD_SPEC = FieldSpecFactory.getMARC('2', 950);

	private CheckinRecord m_Checkin;
	/**
	 * Null when the record has no 950 field; getString, getInt and updateSubfield dereference it
	 * without a check.
	 */
	private FieldSpec.MARC m_UserDefined;
	private List m_Cardlet;
	/**
	 * Stores box + 1 and starts at -1, so -1 means unset and getBoxArrived then returns -2. Box 0
	 * is stored as 1 and read back as 0.
	 */
	private int m_nBoxArrived = -1;

	/**
	 * Zero means not yet read. Holds the session display format, which reaches the field only
	 * through saveDispFmt.
	 */
	private char m_cCurrentDispFmt = 0;

public cardmodel(CheckinRecord rec)
{
	m_Checkin = rec;
	m_UserDefined = (FieldSpec.MARC)FieldUtils.getVarField(m_Checkin, FLD_SPEC);
	m_Cardlet = new ArrayList();
	if (m_UserDefined != null)
	{
		cardletmodel cardlet;
		int i = 0;

		// Cardlets are made for indexes 0, 1, 2 and so on until one reports no boxes, and that one
		// is dropped. A field with two cardlets keeps indexes 0 and 1 and stops at 2.
		while (true)
		{
			cardlet = new cardletmodel(this, i);

			if (cardlet.getBoxCnt() == 0)
				break;

			m_Cardlet.add(cardlet);
			i++;
		}
	}
}

public RecordDocument getCheckinRecordDocument()
{
	if (m_UserDefined != null)
		return ((VarField)m_UserDefined).getRecordDocument();
	else
		return null;
}

public CheckinRecord getRecord()
{ return m_Checkin; }

public boolean isEmpty()
{ return m_Cardlet.isEmpty(); }

public int getCardletCnt()
{ return m_Cardlet.size(); }

public cardletmodel getCardlet(int i)
{
	// Only the upper bound is checked. An index past the end gives null, and a negative one makes
	// ArrayList.get throw.
	if (i >= m_Cardlet.size())
		return null;
	return (cardletmodel)m_Cardlet.get(i);
}

public cardletmodel newCardlet()
{
	// The first cardlet on a record without a 950 field creates the field. Status 'C' is written
	// to it, but display format 'C' is only the session value until saved.
	if (m_UserDefined == null)
	{
		m_UserDefined = (FieldSpec.MARC)FieldUtils.insertField(m_Checkin, FLD_SPEC);
		setStatus('C');		//default value
		setDispFmt('C');	//default value
	}

	cardletmodel cardlet = new cardletmodel(this, -1);
	m_Cardlet.add(cardlet);
	return cardlet;
}

public void deleteCardlet(int i)
{
	deleteCardlet(getCardlet(i));
}

public void deleteCardlet(cardletmodel cardlet)
{
	m_Cardlet.remove(cardlet.getLink());
	cardlet.deleteCardlet();
	// Once the list is empty, all 950 fields are removed and m_UserDefined becomes null, so
	// subfield getters and setters must wait for newCardlet.
	if (isEmpty())
		removeCardFields();	//made empty after deletion
	// Fixed field "39" is cleared after every deletion, not only the last.
	FixField fld = FieldUtils.getFixField(getRecord(), FieldSpecFactory.getFix("39"));
	FieldUtils.setContent(fld, "");
}

private void removeCardFields()
{
	List flds = FieldUtils.getVarFields(m_Checkin, FLD_SPEC);
	Iterator i = flds.iterator();

	while (i.hasNext())
		FieldUtils.removeField((VarField)i.next());

	m_UserDefined = null;
}

/**
 * Gives 'U' when the status subfield is absent or empty.
 */
public char getStatus()
{ return getChar(SFLD_STATUS, 'U'); }

public String getStatusStr()
{ return m_Const.getCardStatusDesc(getStatus()); }

public void setStatus(char cStatus)
{ updateSubfield(SFLD_STATUS, cStatus); }

/**
 * Only a one-character "n", "a" or "d" is returned; absent, empty or any other content gives null.
 */
public String getHoldUpd()
{
	String s = getString(SFLD_HOLD_UPD, "");
	if (s.length() == 1)
	{
		char c = s.charAt(0);
		if (c == 'n' || c == 'a' || c == 'd')
			return s;
	}
	return null;
}

/**
 * An empty string removes the subfield, and null throws in updateSubfield.
 */
public void setHoldUpd(String sHoldUpd)
{ updateSubfield(SFLD_HOLD_UPD, sHoldUpd); }

/**
 * The permanent value is read once and cached, so later setDispFmt calls override it for the
 * session without touching the record.
 */
public char getDispFmt()
{
	if (m_cCurrentDispFmt == 0)
		m_cCurrentDispFmt = getPermDispFmt();
	return m_cCurrentDispFmt;
}

public char getPermDispFmt()
{ return getChar(SFLD_DISPFMT, 'C'); }

public void setDispFmt(char cDispFmt)	//for the current session only
{ m_cCurrentDispFmt = cDispFmt; }

public void saveDispFmt()
{ saveDispFmt(m_cCurrentDispFmt); }

public void saveDispFmt(char cDispFmt)
{ updateSubfield(SFLD_DISPFMT, cDispFmt); }

/**
 * Only the first call takes effect and returns true. Later calls return false and leave the box
 * unchanged.
 */
public boolean setBoxArrived(int box)
{
	if (m_nBoxArrived < 0)
	{
		m_nBoxArrived = box + 1;	//allow value 0 as valid box
		return true;
	}
	return false;
}

public int getBoxArrived()
{ return (m_nBoxArrived - 1); }		//allow value 0 as valid box

public boolean getSuppressOpac()
{ return (getInt(SFLD_SUPPRESS_OPAC, 0) != 0); }

/**
 * false removes the subfield, which the getter reads back as the default 0, that is false.
 */
public void setSuppressOpac(boolean b)
{ updateSubfield(SFLD_SUPPRESS_OPAC, b ? "1" : ""); }

/**
 * Gives 1 when the subfield is absent.
 */
public int getIsMarc()
{ return getInt(SFLD_ISMARC, 1); }

public void setIsMarc(int nIsMarc)
{ updateSubfield(SFLD_ISMARC, nIsMarc); }

public int getUseDfltEnum()
{ return getInt(SFLD_USEDFLTENUM, 0); }

public void setUseDfltEnum(int nUseDfltEnum)
{ updateSubfield(SFLD_USEDFLTENUM, nUseDfltEnum); }

public int getUseDfltDate()
{ return getInt(SFLD_USEDFLTDATE, 0); }

public void setUseDfltDate(int nUseDfltDate)
{ updateSubfield(SFLD_USEDFLTDATE, nUseDfltDate); }

public void setMustUsMarc()
{ updateSubfield(SFLD_MUST_USMARC, 1); }

public boolean getCreateItem()
{ return getInt(SFLD_CREATE_ITEM, 0) > 0; }

public void setCreateItem(boolean b)
{ updateSubfield(SFLD_CREATE_ITEM, b ? 1 : 0); }

public String toString()
{
	StringBuffer buf = new StringBuffer();
	if (m_UserDefined != null)
	{
		buf.append(m_UserDefined.getTag());
		buf.append(FieldUtils.getMARCTagStr(m_UserDefined.getMARCTag()));
		buf.append(m_UserDefined.getMARCIndicator1());
		buf.append(m_UserDefined.getMARCIndicator2());
		buf.append(m_UserDefined.getContent());
	}
	return buf.toString();
}

public RecordID getOrderRecordID()
{ return getOrderRecordID(false); }

/**
 * An empty 'o' subfield, or an ID outside the accounting unit or not linked from the bib, gives
 * null when b950only is set and the bib search result otherwise. Only an ID that passes both
 * checks is returned as is.
 */
public RecordID getOrderRecordID(boolean b950only)
{
	String sRecID = getString(SFLD_ORDERRECID, "");

	if (sRecID.length() == 0)
	{
		if (b950only)
			return null;
		return getOrderRecordInBib(); //try finding the order recs in bib
	}

	RecordID id = RecordID.getRecordID(sRecID);
	if (!id.isWithinAcctUnit() || !isLinkedToBib(id)) //bad orderid in 950
	{
		System.out.println("Order record is not within acctunit or does not exist");
		if (b950only)
			return null;
		return getOrderRecordInBib();
	}
	return id;
}

/**
 * Only the ID of an existing record is written, and this method never clears the subfield.
 */
public void setOrderRecordID(RecordID id)
{
	if (id != null && RecordUtils.recordExists(id))
		updateSubfield(SFLD_ORDERRECID, id.toString());
	//no-op if id is null or if the record doesn't exist
}

/**
 * Uses the check-in's first bib link. It returns null when there is no bib or the bib has no order
 * links. When the bib has order links but not exactly one existing link within the accounting
 * unit, it returns an ORDER ID numbered 0. Two in-unit order links therefore give the ORDER 0 ID.
 */
private RecordID getOrderRecordInBib()
{
	RecordID bibID = LinkUtils.getLink(m_Checkin, 0, RecordType.BIB);

	if (bibID == null)
		return null;

	WorkRec brec = WorkRec.getRecord(this, bibID, RecordOp.READ);
	brec.load();
	int orderCount = LinkUtils.getLinkCount(brec, RecordType.ORDER);
	brec.close();

	if (orderCount == 0)
		return null;

	Vector sameAcctunit = new Vector();
	RecordID orderID = null;
	RecordLink orderlinks[] = LinkUtils.getLinksOfType(brec, RecordType.ORDER);
	int len = orderlinks.length;

	for (int i = 0; i < len; ++i)
	{
		orderID = orderlinks[i].getRecordID();
		if (orderID.isWithinAcctUnit())
			sameAcctunit.add(orderID);
	}

	if (sameAcctunit.size() == 1)
	{
		orderID = (RecordID)sameAcctunit.elementAt(0);
		if (RecordUtils.recordExists(orderID))
			return orderID;
	}

	//return a nonexistent RECORD ID
	return new RecordID(RecordType.ORDER, 0);
}

/**
 * False when the check-in links to no bib; otherwise tells whether the bib holds a link to the
 * order ID.
 */
private boolean isLinkedToBib(RecordID orderID)
{
	RecordID bibID = LinkUtils.getLink(m_Checkin, 0, RecordType.BIB);
	if (bibID == null)
		return false;

	boolean result = false;

	WorkRec brec = WorkRec.getRecord(this, bibID, RecordOp.READ);
	brec.load();
	result = LinkUtils.containsLink(brec, orderID);
	brec.close();

	return result;
}

/**
 * Reads only the first occurrence (index 0) of the subfield and falls back to the default when it
 * is absent.
 */
private String getString(char cSfldTag, String sDflt)
{
	String s = sDflt;
	ElementSpec.Subfld sfld = m_UserDefined.getSubfield(cSfldTag, 0);
	if (sfld != null)
		s = sfld.getContent();
	return s;
}

/**
 * An empty subfield also gives the default, since it has no first character.
 */
public char getChar(char cSfldTag, char cDflt)
{
	String s = getString(cSfldTag, "");
	return (s.length() > 0) ? s.charAt(0) : cDflt;
}

private int getInt(char cSfldTag, int nDflt)
{
	int n = nDflt;
	ElementSpec.Subfld sfld = m_UserDefined.getSubfield(cSfldTag, 0);
	if (sfld != null)
		n = milserconst.parseInt(sfld.getContent());
	return n;
}

private void updateSubfield(char tag, int value)
{ updateSubfield(tag, String.valueOf(value)); }

private void updateSubfield(char tag, char value)
{ updateSubfield(tag, String.valueOf(value)); }

/**
 * An empty value removes the first occurrence instead of writing an empty subfield. Every tag
 * except status, display format, OPAC suppression and 'u' then sets 'u' to 1. Listing 'u' itself
 * keeps setMustUsMarc from recursing into this method without end.
 */
private void updateSubfield(char cTag, String sData)
{
	if (sData.length() == 0)
		m_UserDefined.removeSubfield(cTag, 0);
	else
		m_UserDefined.setSubfield(cTag, 0, sData);

	switch(cTag)
	{
		case SFLD_STATUS:
		case SFLD_DISPFMT:
		case SFLD_SUPPRESS_OPAC:
		case SFLD_MUST_USMARC:
			return;
	}
	setMustUsMarc();
}

//-------------- validator --------------

public static RecordVerifier.Message verifyCard(FieldGroup group)
{
	// Returns null for an empty or valid group and otherwise the first problem found. The first
	// pass counts 950 fields and sorts tags whose middle digit is 5 into six pattern slots, while
	// all other fields wait for pairing.
	int cnt = group.getElementCount();
	if (cnt == 0)
		return null;

	boolean hasUserDefined = false;
	boolean hasPattern = false;
	//6-element boolean array, [853 953 854 954 855 955]
	boolean patterns[] = new boolean[6];

	MARCField fields[] = new MARCField[cnt];
	for (int i = 0; i < cnt; ++i)
	{
		Element elem = group.getElement(i);
		if (!(elem instanceof MARCField))
			return new RecordVerifier.Message(group, "Field group contains non-MARC field");

		MARCField fld = (MARCField)elem;

		int mtag = fld.getMARCTag();

		if (mtag == FLD_SPEC.getMARCTag())
		{
			if (hasUserDefined)
				return new RecordVerifier.Message(fld, "Field group can have only one 950 field");
			hasUserDefined = true;
		}
		else
		{
			String sMARCTag = FieldUtils.getMARCTagStr(mtag);
			if (sMARCTag.charAt(1) == '5')
			{
				// The slot is 2 × (last digit − 3), plus one for a leading 9. "954" gives 2 × 1 +
				// 1 = 3, while "856" gives 6 and is rejected as out of range.
				int index = 2 * (sMARCTag.charAt(2) - '3');
				if (sMARCTag.charAt(0) == '9')
					++index;
				if (index < 0 || index >= patterns.length)
					return new RecordVerifier.Message(fld, "Invalid MARC tag: " + sMARCTag);
				if (patterns[index])
					return new RecordVerifier.Message(fld, "Field group can have only one "
							+ sMARCTag + " field");
				patterns[index] = true;
				hasPattern = true;
			}
			else
				fields[i] = fld;
		}
	}

	for (int i = 0; i < cnt; ++i)
	{
		if (fields[i] != null)
		{
			MARCField fld = fields[i];
			// Each remaining field needs a non-empty subfield 8 and a later partner 100 tags away
			// with equal subfield 8 content, so 863 pairs with 963 and 963 with 863. Both are
			// nulled once matched, so each field joins only one pair.
			Subfield sfld = FieldUtils.getSubfield(fld, '8');
			if (sfld == null || sfld.getContent().length() == 0)
				return new RecordVerifier.Message(fld, "Missing link/sequence number");

			int mtag = fld.getMARCTag();
			if (mtag > 900)
				mtag -= 100;
			else
				mtag += 100;

			int j;
			for (j = i + 1; j < cnt; ++j)
			{
				if (fields[j] == null)
					continue;
				Subfield sfld1 = FieldUtils.getSubfield(fields[j], '8');
				if (fields[j].getMARCTag() == mtag
						&& sfld1 != null && sfld1.getContent().equals(sfld.getContent()))
					break;
			}
			if (j >= cnt)
				return new RecordVerifier.Message(fld, "Missing pair");
			fields[i] = null;
			fields[j] = null;
		}
	}

	// These presence checks come after pairing, so a pairing error is reported before a missing
	// 950 or pattern field.
	if (!hasUserDefined)
		return new RecordVerifier.Message(group, "Field group does not have 950 field");
	if (!hasPattern)
		return new RecordVerifier.Message(group, "Field group does not have pattern field(s)");
	// i takes the values 0 and 2, comparing the 853/953 and 854/954 slots.
	for (int i = 0; i < 3; i += 2)
	{
		if (patterns[i] != patterns[i + 1])
			return new RecordVerifier.Message(group, "Unpaired 85x/95x");
	}

	return null;
}

/**
 * Drops the record, field and cardlet list. Afterwards any method that reads them fails, so the
 * object must not be used again.
 */
public void prepareForGc()
{
	m_Checkin = null;
	m_UserDefined = null;
	if (m_Cardlet != null)
	{
		m_Cardlet.clear();
		m_Cardlet = null;
	}
}
}
