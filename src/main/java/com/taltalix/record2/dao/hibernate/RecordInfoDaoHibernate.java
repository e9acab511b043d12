/*
 * Derives display, search and sorting values for catalogue records (titles, authors, material and
 * level codes, publication years, call numbers, course fields) from var fields, control fields and
 * record rows. It reads these through the injected DAOs and the current Hibernate session. Most
 * lookups start from a RecordKey, which the hash DAO turns into the numeric id used as the entity
 * key. Title and author methods pair raw text with a StandRule-normalised form. Call-number
 * methods walk item, holding and bib links and keep ItemRecordPropertyImpl rows in step, partly
 * through bulk HQL updates. Two ServiceConfig settings decide where material codes and publication
 * years come from.
 */
package com.taltalix.record2.dao.hibernate;

import com.google.common.base.Strings;
import com.taltalix.dataservice.config.ServiceConfig;
import com.taltalix.dataservice.dao.hibernate.DaoHibernateBase;
import com.taltalix.diac.dao.StandDao;
import com.taltalix.diac.stand.RuleId;
import com.taltalix.diac.stand.StandRule;
import com.taltalix.record2.BibRecord;
import com.taltalix.record2.ControlField;
import com.taltalix.record2.LeaderField;
import com.taltalix.record2.RecordFactory;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.VarField;
import com.taltalix.record2.VarFieldData;
import com.taltalix.record2.VarFieldFormatter;
import com.taltalix.record2.dao.BibIndexDataImpl;
import com.taltalix.record2.dao.BibRecordPropertyImpl;
import com.taltalix.record2.dao.ControlFieldDao;
import com.taltalix.record2.dao.ItemRecordPropertyImpl;
import com.taltalix.record2.dao.RecordDao;
import com.taltalix.record2.dao.RecordHashDao;
import com.taltalix.record2.dao.RecordInfoDao;
import com.taltalix.record2.dao.RecordLinkDao;
import com.taltalix.record2.dao.VarFieldDao;
import com.taltalix.record2.dao.VarFieldDataImpl;
import com.taltalix.util.StringPair;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.hibernate.Hibernate;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

public class RecordInfoDaoHibernate extends DaoHibernateBase implements RecordInfoDao {

	private static Logger logger = Logger.getLogger(RecordInfoDaoHibernate.class);
	
	/**
	 * Collaborators are filled only by the setters below and stay null until wired, so every
	 * method that touches one needs its setter to have been called first.
	 */
	private ControlFieldDao m_controlFieldDao;
	
	private RecordDao m_recordDao;
	
	private RecordFactory m_recordFactory;
	
	private RecordHashDao m_hashDao;
	
	private VarFieldDao m_varFieldDao;
	
	private RecordLinkDao m_recordLinkDao;
	
	private StandDao m_standDao;
	
	/**
	 * Native SQL returning the four varfield columns of course records tied to a bib, either
	 * directly through a course/bib link or through an item linked to both the bib and the course;
	 * only links with status 'a' count, and UNION drops rows reached both ways.
	 */
	private static final String bibCourseFieldQuery = 
			// direct bib/course links
			"SELECT vf.record_id,vf.field_type_tag,vf.occ_num,vf.field_content FROM iiirecord.varfield vf \n" +
			"JOIN iiirecord.course_record_bib_record_link cbl ON vf.record_id = cbl.course_record_id \n" +
			"WHERE cbl.bib_record_id = :bibHash AND cbl.status_code = 'a'" +
			// items linked to bib joined with items linked to courses
			"UNION SELECT vf.record_id,vf.field_type_tag,vf.occ_num,vf.field_content FROM iiirecord.varfield vf \n" +
			"JOIN iiirecord.course_record_item_record_link cil ON vf.record_id = cil.course_record_id \n" +
			"JOIN iiirecord.bib_record_item_record_link bil ON cil.item_record_id = bil.item_record_id \n" +
			"WHERE bil.bib_record_id = :bibHash AND cil.status_code = 'a'";
	
	/**
	 * Native SQL listing every call number prefix stored for one bib, keyed by the bib's hash id.
	 */
	private static final String bibCallNumberPrefixQuery = "SELECT bcnp.call_number_prefix FROM iiirecord.bib_record_call_number_prefix bcnp WHERE bcnp.bib_record_id = :bibHash";
	
	
	public void setControlFieldDao(ControlFieldDao dao) {
		m_controlFieldDao = dao;
	}

	public void setRecordDao(RecordDao dao) {
		m_recordDao = dao;
	}

	public void setRecordFactory(RecordFactory factory) {
		m_recordFactory = factory;
	}
	
	public void setRecordHashDao(RecordHashDao dao) {
		m_hashDao = dao;
	}
	
	public void setVarFieldDao(VarFieldDao dao) {
		m_varFieldDao = dao;
	}
	
	public void setRecordLinkDao(RecordLinkDao dao) {
		m_recordLinkDao = dao;
	}
	
	public void setStandDao(StandDao dao) {
		m_standDao = dao;
	}
	
	@Override
	public Object getRecordProperty(RecordKey recordKey, String sField) {
		long nHash = m_hashDao.getHash(recordKey);
		return getSession().createCriteria(m_recordFactory.getRecordClass(recordKey.getRecordType()))
					.add(Restrictions.eq("id", nHash))
					.setProjection(Projections.property(sField))
					.uniqueResult();
	}
	
	/**
	 * A second indicator of '1' to '9' gives the number of leading characters to skip before slash
	 * trimming. For example, "The cat /" with '4' becomes "cat /" and then "cat". If the count is
	 * not below the title length, or the indicator is '0' or not a digit, nothing is skipped.
	 */
	private String _trimTitle(String sTitle, char marcIndicator2)
	{
		if (Character.isDigit(marcIndicator2)
			&& marcIndicator2 != '0')
		{
			int symbolsToSkip = Character.getNumericValue(marcIndicator2);
			if (symbolsToSkip < Strings.nullToEmpty(sTitle).length())
			{
				return _trimTitle(sTitle.substring(symbolsToSkip));
			}
		}
		return _trimTitle(sTitle);
	}
	
	/**
	 * Used for untagged titles, where the record's skipNum property plays the role of the
	 * indicator. A null skipNum, or one not below the title length, leaves the title unchanged. An
	 * empty or null title returns at once without a query.
	 */
	private String skipPrefix(final RecordKey recordKey, String sTitle) {
		if (Strings.nullToEmpty(sTitle).length() > 0) {
			Integer skipNum = (Integer)getRecordProperty(recordKey, "skipNum");
			if (skipNum != null) {
				if (skipNum.intValue() < sTitle.length())
					return sTitle.substring(skipNum.intValue());
			}
		}
		return sTitle;
	}
	
	/**
	 * Only a single trailing '/' triggers trimming; the remainder then loses surrounding
	 * whitespace, so "Moby Dick /" gives "Moby Dick". Any other title, even one with outer spaces,
	 * is returned untouched.
	 */
	private String _trimTitle(String sTitle)
	{
		if (Strings.nullToEmpty(sTitle).length() > 0)
		{
			int nLength = sTitle.length();
			if (sTitle.charAt(nLength - 1) == '/')
			{
				return sTitle.substring(0, nLength - 1).trim();
			}
		}
		return sTitle;
	}
	
	@Override
	public String findBibTitle(final RecordKey recordKey) {
		// The public lookup reads marcType from the stored row and never skips leading characters.
		Character marcType = (Character) getRecordProperty(recordKey, "marcType");
		return findBibTitle(recordKey, marcType, false);
	}
	
	/**
	 * marcType picks the MARC tag, so 'c' and 'u' read 200, '?' reads 251, and null or any other
	 * value reads 245. The first field with that tag is passed through the formatter with codes
	 * "abghnp". If no such field exists, the first 't' field is used instead. Without any such
	 * field the result is "".
	 */
	private String findBibTitle(final RecordKey recordKey, Character marcType, boolean skip_symbols) {
		String marctag = "245";	// title field
		if (marcType != null)
		{
			switch (marcType) {
				case ' ':
					marctag = "245";
					break;	// bib title
				case 'c':
					marctag = "200";
					break;	// scored music title
				case 'u':
					marctag = "200";
					break;	// sound recording title
				case 'r':
					marctag = "245";
					break;	// visual material title
				case 'k':
					marctag = "245";
					break;	//  two dimensional title
				case '?':
					marctag = "251";
					break; // encoding level
				default:
					marctag = "245"; //bib title
					break;
			}
		}

		VarFieldData varData = m_varFieldDao.getFirstVarFieldDataForMarc(recordKey, marctag);
		if (varData != null) {
			String sTitle = VarFieldFormatter.getSubFields(varData.getContent(), "abghnp", true);
			if (skip_symbols) {
				return _trimTitle(sTitle, varData.getMarcIndicator2());
			}
			else
				return _trimTitle(sTitle);
		} else {
			// get first t-record (title)
			varData = m_varFieldDao.getVarFieldData(recordKey, 't', 0);
			if (varData != null) {
				if (varData.getMarcTag() != null) { // no symbol or prefix 
					String sTitle = VarFieldFormatter.getSubFields(varData.getContent(), "abghnp", true);
					if (skip_symbols) {
						return _trimTitle(sTitle, varData.getMarcIndicator2());
					}
					else {
						return _trimTitle(sTitle);
					}
				}
				
				// A 't' field with no MARC tag holds plain text, so its content is used whole and
				// only skipPrefix can shorten it.
				String sTitle = varData.getContent();
				if (skip_symbols) {
					return skipPrefix(recordKey, sTitle);
				}
				else
					return sTitle;
			}
		}
		return "";
	}
	
	@Override
	public String findBestTitleNorm(final RecordKey recordKey) {
		// The title feeding the normalised form has leading nonfiling characters skipped, unlike
		// findBibTitle(RecordKey).
		Character marcType = (Character) getRecordProperty(recordKey, "marcType");
		String sBestTitle = findBibTitle(recordKey, marcType, true);
		return findBestTitleNorm(recordKey, sBestTitle);
	}
	
	/**
	 * A null title becomes "" without normalisation; any other text goes through StandRule Rule1.
	 */
	private String findBestTitleNorm(final RecordKey recordKey, String sBestTitle) {
		if (sBestTitle == null)
			sBestTitle = "";
		else {
			String sTemp = StandRule.getInstance().standText(RuleId.Rule1,  sBestTitle);
			sBestTitle = sTemp;
		}
		return sBestTitle;
	}
	
	@Override
	public StringPair findBestTitlePair(BibRecord bib) {
		// The display title uses the bib's in-memory marcType, while the normalised half goes
		// through findBestTitleNorm(RecordKey), which reads marcType again from the database by
		// key.
		RecordKey bibKey = bib.getRecord2Key();
		String bestTitle = findBibTitle(bibKey, bib.getMarcType(), false);
		String bestTitleNorm = findBestTitleNorm(bibKey);
		return new StringPair(bestTitle, bestTitleNorm);
	}
	
	@Override
	public String findBestAuthor(final RecordKey recordKey) {
		// get first a-record (main entry)
		VarFieldData aField = m_varFieldDao.getVarFieldData(recordKey, 'a', 0);
		if (aField != null) {
			// remove subfield codes
			String sBestAuthor = VarFieldFormatter.getSubFields(aField.getContent(), "368", false);
			if (sBestAuthor != null)
				return sBestAuthor.trim();	// trim surrounding whitespace
		}
		return "";
	}
	
	@Override
	public String findBestAuthorNorm(final RecordKey recordKey) {
		String sBestAuthor = findBestAuthor(recordKey);
		return findBestAuthorNorm(recordKey, sBestAuthor);
	}
	
	/**
	 * Authors are normalised with Rule9, whereas titles use Rule1; null becomes "".
	 */
	private String findBestAuthorNorm(final RecordKey recordKey, String sBestAuthor) {
		if (sBestAuthor == null)
			sBestAuthor = "";
		else {
			String temp = StandRule.getInstance().standText(RuleId.Rule9,  sBestAuthor);
			sBestAuthor = temp;
		}
		return sBestAuthor;
	}
	
	@Override
	public StringPair findBestAuthorPair(BibRecord bib) {
		// Reuses the raw author for normalisation, so the 'a' field is read once per pair.
		RecordKey bibKey = bib.getRecord2Key();
		String bestAuthor = findBestAuthor(bibKey);
		String bestAuthorNorm = findBestAuthorNorm(bibKey, bestAuthor);
		return new StringPair(bestAuthor, bestAuthorNorm);
	}

	@Override
	public String findBibMaterialCode(RecordKey recordKey) {
		// The cast assumes the key names a bib; a record of another class would raise
		// ClassCastException here.
		BibRecord record = (BibRecord) m_recordDao.findByKey(recordKey);
		return this.findBibMaterialCode(record);
	}

	@Override
	public String findBibMaterialCode(BibRecord record) {
		
		// The "media_fld" setting picks the source. "1" gives bcode1, "3" gives the leader's
		// record type code, and any other value gives bcode2. The setting is read before the null
		// check, and a null setting would fail at equals.
		String mediaFld =  ServiceConfig.EOs.getEO("media_fld");
		if(record==null)
			return null;
		// find material code
		if(mediaFld.equals("1")){
			// Concatenating with "" turns the value into its String form.
			return record.getBcode1()+"";
		} else if (mediaFld.equals("3")){
			LeaderField leaderField = record
					.getLeaderField();
			if (leaderField == null)
				return null;
			else
				return leaderField.getRecordTypeCode() + "";
				
		}
		else
			return record.getBcode2();		
	}

	@Override
	public String findBibLevelCode(RecordKey recordKey) {	
		BibRecord record = (BibRecord) m_recordDao.findByKey(recordKey);
		return this.findBibLevelCode(record);
	}

	@Override
	public String findBibLevelCode(BibRecord record) {
		
		// Mirrors findBibMaterialCode. Here "1" gives bcode2, "3" gives the leader's bib level
		// code, and other values give bcode1, so the two codes swap fields depending on the
		// setting.
		String mediaFld = ServiceConfig.EOs.getEO("media_fld");
		if (record == null)
			return null;
		// find bib level code
		if (mediaFld.equals("1")) {
			return record.getBcode2();
		} else if(mediaFld.equals("3")) {
			LeaderField leaderField = record
					.getLeaderField();
			if (leaderField == null)
				return null;
			else
				return leaderField.getBibLevelCode() + "";
		}
		else
			return record.getBcode1() + "";
	}
	
	private Integer _findYearInString(String sData)
	{
		// The greedy leading ".*" makes the group catch the last four-digit run starting with 1 or
		// 2. For example, "12345" gives 2345. Because matches() needs the whole string and '.'
		// skips line breaks, text containing a newline yields null.
		Pattern p = Pattern.compile(".*([12][0-9]{3}).*");
		Matcher m = p.matcher(sData);
		if (m.matches())
		{
			return Integer.parseInt(m.group(1));
		}
		else
		{
			return null;
		}
	}
	
	private Integer parseInt(String s) {
		// Returns null instead of throwing for non-numeric or null text, logging the parse failure
		// only at debug level.
		try {
			return Integer.parseInt(s);
		}
		catch (Exception e) {
			logger.debug(e.getMessage(), e);
			return null;
		}
	}
	
	private Integer _getPublishYear(final RecordKey recordKey, final String sMarcTag, final String sSubfield) {
		// Null when the field or subfield is absent, or when no year-like run appears in the
		// subfield text.
		String sData = _getPublishField(recordKey, sMarcTag, sSubfield);
		Integer nYear = null;
		if (sData != null) {
			nYear = _findYearInString(sData);
		}
		
		return nYear;
	}
	
	private String _getPublishField(final RecordKey recordKey, final String sMarcTag, final String sSubfield) {
		// get first marc record for publish year
		VarFieldData m = m_varFieldDao.getFirstVarFieldDataForMarc(recordKey, sMarcTag);
		
		// if result is found and has subfield with quick check
		if (m != null && m.getContent().contains("|" + sSubfield)) {
			// process out subfield content
			String sData = VarFieldFormatter.getSubFields(m.getContent(), sSubfield, true);
			if (sData != null && sData.length() > 0) {
				return sData;
			}
		}
		return null;
	}
	
	@Override
	public Integer findPublishYear(final RecordKey recordKey) {
		// Reads marcType by key and passes no bib, so the 008 field always comes from the control
		// field DAO.
		Character marcType = (Character) getRecordProperty(recordKey, "marcType");
		return findPublishYear(null, recordKey, marcType);
	}
	
	@Override
	public Integer findPublishYear(BibRecord bib) {
		Character marcType = bib.getMarcType();
		return findPublishYear(bib, bib.getRecord2Key(), marcType);
	}
	
	/**
	 * When the bib's control field collection is already loaded, it is scanned to avoid a lazy
	 * load or extra query, and the 008 field with the lowest position wins. A loaded collection
	 * with no 008 field returns null without asking the DAO. Otherwise the DAO supplies the field.
	 */
	private ControlField find008ControlField(BibRecord bib, final RecordKey recordKey) {
		ControlField rv = null;
		if (bib != null) {
			List<ControlField> controlFields= bib.getControlFields();
			if (Hibernate.isInitialized(controlFields)) {
				for (ControlField field:controlFields) {
					if (field.getControlType() == ControlField.ControlFieldType.y008) {
						if (rv == null || rv.getPosition() > field.getPosition())
							rv = field;
					}
				}
				return rv;
			}
		}
		return m_controlFieldDao.get008(recordKey);
	}
	
	private Integer findPublishYear(BibRecord bib, final RecordKey recordKey, Character marcType) {
		
		Integer nYear = null;	//Return result
		
		// With "control_date" true, only book types (null or blank marcType) get a year, taken
		// from the 008 field; every other type returns null.
		if (ServiceConfig.EOs.isTrue("control_date")) {
			
			if( marcType == null || marcType == ' ' ) // book type
			{
				ControlField field = find008ControlField(bib, recordKey);
				if (field != null) {
					// get content string of 008 field
					String sRaw = field.getRawInfo();
					// get content for year, date 1			
					String sDate = sRaw.substring (7, 11);
					
					nYear = parseInt(sDate);
			
					// if content is not a integer, getContent 2
					if (nYear == null) {
						// This fallback reads characters 11 to 14 and needs at least 15 characters
						// of raw content.
						sDate = sRaw.substring (11, 15);
						nYear = parseInt(sDate);
					}
				}
			}
			return nYear;
		}
		else {
			// Without "control_date", subfields are tried in order: 210 d, then 260 c, 261 d, 262
			// d, 262 c and 260 g. The first one yielding a year wins.
			nYear = _getPublishYear(recordKey, "210", "d");
			if (nYear != null)
				return nYear;

			// Types 'c' and 'u' stop after 210 d and never reach the later tags or 'p' fields.
			if (marcType != null) {
				if (marcType == 'c' || marcType == 'u')
					return null;
			}
			nYear = _getPublishYear(recordKey, "260", "c");
			if (nYear != null)
				return nYear;
			nYear = _getPublishYear(recordKey, "261", "d");
			if (nYear != null)
				return nYear;
			nYear = _getPublishYear(recordKey, "262", "d");
			if (nYear != null)
				return nYear;
			nYear = _getPublishYear(recordKey, "262", "c");
			if (nYear != null)
				return nYear;
			nYear = _getPublishYear(recordKey, "260", "g");
			if (nYear != null)
				return nYear;

			// findFieldsFor takes a RecordId, so one is built from the key's type, number and
			// campus code.
			RecordId tempId = new RecordId(recordKey.getRecordType(),
					recordKey.getRecordNumber(), recordKey.getCampusCode());

			Character pTag = new Character('p');
			List<VarField> pTagFields = m_varFieldDao.findFieldsFor(tempId,
					new Character[] { pTag });

			if (pTagFields == null)
				return null;

			// publication marc tags
			String[] marcTags = new String[] { "210", "260", "261", "262",
					"264" };
			// The first 'p' field whose MARC tag is in the list decides the result. If its content
			// has no year, null is returned without trying later fields.
			for (VarField field : pTagFields) {
				for (String mTag : marcTags) {
					// if match marc tag
					if (mTag.equals(field.getMarcTag())) {
						return _findYearInString(field.getContent());
					}
				}

			}
		}// control_date
		return null;
	}
	
	@Override
	public BibRecordPropertyImpl getBibRecordProperty(RecordKey recordKey) {
		// Returns null when no property row exists for the key.
		return (BibRecordPropertyImpl)getSession().
			createCriteria(BibRecordPropertyImpl.class).
			add(Restrictions.eq("recordKey", recordKey)).
			uniqueResult();
	}
	
	@Override
	public ItemRecordPropertyImpl getItemRecordProperty(RecordKey recordKey) {
		return (ItemRecordPropertyImpl)getSession().
			createCriteria(ItemRecordPropertyImpl.class).
			add(Restrictions.eq("recordKey", recordKey)).
			uniqueResult();
	}
	
	@Override
	public String getBarcode(RecordKey recordKey) {
		// Barcode is the content of the first 'b' field at occurrence 0, or "" when there is none.
		VarFieldData data = m_varFieldDao.getFirstVarFieldDataForFldTagOcc(recordKey, 'b', 0);
		if (data != null)
			return data.getContent();
		return "";
	}
	
	@Override
	public VarFieldData findCallNumber(RecordKey recordKey) {
		if (logger.isDebugEnabled()) {
			logger.debug("Looking for callnumber in " + recordKey);
		}
		VarFieldData data = m_varFieldDao.getFirstVarFieldDataForFldTagOcc(recordKey, 'c', 0);
		if (data != null)
			return data;
		if (recordKey.getRecordType() == RecordType.ITEM) {
			Collection<RecordKey> keys = m_recordLinkDao.findLinkedRecordKeys(recordKey, RecordType.HOLDING);
			if (logger.isDebugEnabled()) {
				logger.debug("Looking for holdings " + keys);
			}
			for(RecordKey linkedKey:keys) {
				data = findCallNumber(linkedKey);
				if (data != null)
					return data;
			}
			keys = m_recordLinkDao.findLinkedRecordKeys(recordKey, RecordType.BIB);
			if (logger.isDebugEnabled()) {
				logger.debug("Looking for bibs " + keys);
			}
			for(RecordKey linkedKey:keys) {
				data = findCallNumber(linkedKey);
				if (data != null)
					return data;
			}
		} else
		if (recordKey.getRecordType() == RecordType.HOLDING) {
			Collection<RecordKey> keys = m_recordLinkDao.findLinkedRecordKeys(recordKey, RecordType.BIB);
			if (logger.isDebugEnabled()) {
				logger.debug("Looking for bibs " + keys);
			}
			for(RecordKey linkedKey:keys) {
				data = findCallNumber(linkedKey);
				if (data != null)
					return data;
			}
		}
		return null;
	}
	
	@Override
	public void updateItemCallNumber(RecordKey itemKey, ItemRecordPropertyImpl itemRecordProperty) {
		boolean bNew = false;
		
		// The call number is looked up before the property row is loaded or created.
		VarFieldData callNumber = findCallNumber(itemKey);
		if (itemRecordProperty == null)
			itemRecordProperty = getItemRecordProperty(itemKey);
		
		// Only a newly built property is persisted here. Changes to an existing one are not saved
		// explicitly and rely on the session tracking that entity.
		if (itemRecordProperty == null) {
			itemRecordProperty = new ItemRecordPropertyImpl(itemKey);
			bNew = true;
		}
		if (callNumber != null) {
			// The normalised form comes from StandDao with field tag "c", and the source key
			// records which record supplied the value.
			String callnumberNorm = m_standDao.standField(callNumber, "c");
			itemRecordProperty.setCallnumber(callNumber.getContent());
			itemRecordProperty.setCallnumberNorm(callnumberNorm);
			itemRecordProperty.setCallnumberSourceRecordKey(callNumber.getRecordKey());
		} else {
			// With no call number anywhere, the first linked bib is still recorded as the source,
			// so a later updateItemCallNumberForKey on that bib can find this item by its source
			// key.
			List<RecordKey> keys = m_recordLinkDao.findLinkedRecordKeys(itemKey, RecordType.BIB);
			
			itemRecordProperty.setCallnumber(null);
			itemRecordProperty.setCallnumberNorm(null);
			if (keys == null || keys.isEmpty())
				itemRecordProperty.setCallnumberSourceRecordKey(null);
			else
				itemRecordProperty.setCallnumberSourceRecordKey(keys.get(0));
		}
		if (bNew)
			persistItemRecordProperty(itemRecordProperty);
	}
	
	@Override
	public void updateItemCallNumberForHolding(RecordKey itemKey, RecordKey holdingKey) {
		StringBuilder sb = new StringBuilder();
		sb.append("FROM com.taltalix.record2.dao.ItemRecordPropertyImpl ir WHERE ");
		sb.append("ir.callnumberSourceRecordKey = :holdingKey AND ");
		sb.append("ir.recordKey = :itemKey ");
		// Only acts when the item's current call number came from this holding; otherwise the
		// method returns without changes.
		ItemRecordPropertyImpl itemRecordProperty = (ItemRecordPropertyImpl) getSession()
				.createQuery(sb.toString())
				.setParameter("itemKey", itemKey)
				.setParameter("holdingKey", holdingKey)
				.uniqueResult();
		if (itemRecordProperty == null)
			return;
		// Passing the loaded property stops updateItemCallNumber from querying for it again.
		updateItemCallNumber(itemKey, itemRecordProperty);
	}
	
	@Override
	public void updateItemCallNumberForKey(VarFieldData data, String sCallnumberNorm, RecordKey recordKey) {
		// Null data means the source record has no call number to offer. Each item sourced from
		// recordKey is then recomputed through the full lookup chain, which may move its source to
		// a linked holding or bib.
		if (data == null) {
			StringBuilder sb = new StringBuilder();
			sb.append("FROM com.taltalix.record2.dao.ItemRecordPropertyImpl ir WHERE ");
			sb.append("ir.callnumberSourceRecordKey = :recordKey ");
			@SuppressWarnings("unchecked")
			Collection<ItemRecordPropertyImpl> props = getSession()
					.createQuery(sb.toString())
					.setParameter("recordKey", recordKey)
					.list();
			for(ItemRecordPropertyImpl itemRecordProperty:props) {
				updateItemCallNumber(itemRecordProperty.getRecordKey(), itemRecordProperty);
			}
			return;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("Update ItemRecordPropertyImpl ir SET callnumber = :callnumber, ");
		sb.append("callnumberNorm = :callnumberNorm, ");
		sb.append("callnumberSourceRecordKey = :callnumberSourceRecordKey ");
		sb.append("WHERE ir.callnumberSourceRecordKey = :oldCallnumberSourceRecordKey");
				
		// This bulk HQL update repoints every item sourced from recordKey to data's record in one
		// statement. As a Hibernate bulk update, it does not refresh entities already loaded in
		// the session.
		int updatedEntities = getSession().createQuery(sb.toString())
				.setString("callnumber", data.getContent())
				.setString("callnumberNorm", sCallnumberNorm)
				.setParameter("oldCallnumberSourceRecordKey", recordKey)
				.setParameter("callnumberSourceRecordKey", data.getRecordKey())
		        .executeUpdate();
		// When a holding gains a call number, its items still sourced from one of the holding's
		// bibs are switched to the holding. For example, an item sourced from bib B moves to
		// holding H once H, linked to B, gets a call number.
		if (data != null && data.getRecordKey().getRecordType() == RecordType.HOLDING
				&& recordKey.getRecordType() == RecordType.HOLDING) {
			// find bib with the holding and then update all its item
			Collection<RecordKey> itemKeys = m_recordLinkDao.findLinkedRecordKeys(recordKey, RecordType.ITEM);
			// No linked items means there is nothing left to update.
			if (itemKeys.isEmpty())
				return;
			sb = new StringBuilder();
			sb.append("Update ItemRecordPropertyImpl ir SET callnumber = :callnumber, ");
			sb.append("callnumberNorm = :callnumberNorm, ");
			sb.append("callnumberSourceRecordKey = (:callnumberSourceRecordKey) ");
			sb.append("WHERE ir.callnumberSourceRecordKey IN (:bibKeys) ");
			sb.append("AND ir.recordKey IN (:itemKeys) ");
			
			Collection<RecordKey> bibKeys = m_recordLinkDao.findLinkedRecordKeys(recordKey, RecordType.BIB);
					
			updatedEntities = getSession().createQuery(sb.toString())
					.setString("callnumber", data.getContent())
					.setString("callnumberNorm", sCallnumberNorm)
					.setParameterList("bibKeys", bibKeys)
					.setParameter("callnumberSourceRecordKey", data.getRecordKey())
					.setParameterList("itemKeys", itemKeys)
			        .executeUpdate();
		}		
	}
	
	@Override
	public void persistBibRecordProperty(BibRecordPropertyImpl bibRecordProperty) {
		// saveOrUpdate inserts or updates depending on whether the entity already has an
		// identifier.
		getSession().saveOrUpdate(bibRecordProperty);
	}
	
	@Override
	public void persistItemRecordProperty(ItemRecordPropertyImpl itemRecordProperty) {
		getSession().saveOrUpdate(itemRecordProperty);
	}
	
	@Override
	public boolean recordExists(RecordKey recordKey) {
		logger.debug("recordExists " + recordKey);
		// The record class comes from the factory, and the query selects a constant for the row
		// with the key's hash id, so a non-null result means the row exists.
		Class<?> recordClass = m_recordFactory.getRecordClass(recordKey.getRecordType());
		String queryString = String.format("select 1 from %s rb where rb.id = :id", recordClass.getName()); 
		Query query = getSession().createQuery(queryString);
		query.setLong("id", m_hashDao.getHash(recordKey));
		return query.uniqueResult() != null;
	}
	
	@Override
	public Collection<VarFieldData> getBibCourseFields(RecordKey recordKey) {
		SQLQuery query = getSession().createSQLQuery(bibCourseFieldQuery);
		query.setParameter("bibHash", m_hashDao.getHash(recordKey));
		// Each row holds record id, field tag, occurrence and content. The casts assume the driver
		// returns record_id as BigInteger, which the hash DAO maps back to a RecordKey.
		Collection<Object[]> lCourseData = query.list();
		Collection<VarFieldData> data = new ArrayList<VarFieldData>();
		for (Object[] courseData: lCourseData){
			data.add(new VarFieldDataImpl(
					m_hashDao.getKey(((BigInteger)courseData[0]).longValue()),
					(Character)courseData[1], (Integer)courseData[2], (String)courseData[3]));
		}
		return data;
	}
	
	@Override
	public Collection<String> getBibCallNumberPrefixes(RecordKey recordKey) {
		// The query returns the prefix column as a list of strings, in whatever order the database
		// yields them.
		SQLQuery query = getSession().createSQLQuery(bibCallNumberPrefixQuery);
		query.setParameter("bibHash", m_hashDao.getHash(recordKey));
		return query.list();
	}
	
	@Override
	public BibIndexDataImpl getBibIndexData(RecordKey recordKey) {
		// Returns null when no index data row exists for the key.
		return (BibIndexDataImpl)getSession()
				.createCriteria(BibIndexDataImpl.class)
				.add(Restrictions.eq("recordKey", recordKey))
				.uniqueResult();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Collection<Integer> getRightResultExactRecordNumbers(RecordType rectype,
			int startPage, int pageSize, boolean value) {
		
		String name = null;
		// TODO: getSimpleName
		switch(rectype) {
			case BIB: name = "BibRecordImpl"; break;
			case PROGRAM: name = "ProgramRecordImpl"; break;
			case RESOURCE: name = "ResourceRecordImpl"; break;
			default: return null;
		}
		
		StringBuilder sb = new StringBuilder();
        sb.append(String.format("select rec.record.recordId.recordNumber from %s as rec ", name))
        	.append("where rightResultExact = :boolVal  ");
    	// startPage is passed to setFirstResult, so it is a row offset rather than a page number.
    	// For example, the third page of size 50 needs 100.
    	Query query = getSession().createQuery(sb.toString())
    			.setParameter("boolVal", value)
    			.setReadOnly(true)
    			.setFirstResult(startPage)
    			.setMaxResults(pageSize);
    	
    	return query.list();		
		
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void setRightResultExactForRecords(RecordType rectype, List<RecordId> recIds, boolean value) {
		
		String name = null;
		// A null or empty id list, or an unmapped record type, returns without running an update.
		if (recIds == null || recIds.size() <= 0)
			return;
		
		// TODO: getSimpleName
		switch(rectype) {
			case BIB: name = "BibRecordImpl"; break;
			case PROGRAM: name = "ProgramRecordImpl"; break;
			case RESOURCE: name = "ResourceRecordImpl"; break;
			default: return;
		}
		
		StringBuilder sb = new StringBuilder();
        // The RecordId values are bound to record_id through an IN list in one bulk update.
        sb.append(String.format("update %s set rightResultExact= :boolVal ", name))
        	.append("where record_id in (:recIds)  ");
    		
    	getSession().createQuery(sb.toString())
    		.setParameter("boolVal", value)
    		.setParameterList("recIds", recIds)
    			.executeUpdate();
    	
    	return;
		
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void setSuppressedForRecords(RecordType rectype, List<Long> recIds, boolean value) {
		// The class name is resolved before the empty check, so rectype must be known to the
		// factory even when recIds is empty.
		String name = m_recordFactory.getRecordClass(rectype).getSimpleName();
		if (recIds == null || recIds.size() <= 0)
			return;
		
		String sQuery = String.format("update %s set recordSuppressed= :boolVal where record_id in (:recIds)  ", name);
    		
    	// The type-specific table is updated first, then RecordBase, using the same ids as
    	// record_id and as id.
    	getSession().createQuery(sQuery)
    		.setParameter("boolVal", value)
    		.setParameterList("recIds", recIds)
    			.executeUpdate();
    	// also update the suppressed flag on the base record
    	sQuery = "update RecordBase set suppressed= :boolVal where id in (:recIds)  ";
    	
    	getSession().createQuery(sQuery)
			.setParameter("boolVal", value)
			.setParameterList("recIds", recIds)
				.executeUpdate();
    	return;
		
	}
}
