/*
 * Looks up phrase rules for a variable field in the phrase_rule table with native SQL and uses
 * them to standardize field text. Each result row becomes a RuleInfo from rule_num,
 * phrase_type_code, operation, subfield_list and is_continue, in that column order. The standField
 * methods select subfields per rule through VarFieldFormatter and then call the injected StandRule
 * with the rule's id. setStandRule must be called before standField, which dereferences it. The
 * class also stores, bulk-deletes and lists GenRule47 exception entities.
 */
package com.taltalix.diac.dao.hibernate;

import com.taltalix.dataservice.dao.hibernate.DaoHibernateBase;
import com.taltalix.diac.dao.GenRule47ExceptionImpl;
import com.taltalix.diac.dao.StandDao;
import com.taltalix.diac.stand.RuleId;
import com.taltalix.diac.stand.RuleInfo;
import com.taltalix.diac.stand.StandRule;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.VarFieldData;
import com.taltalix.record2.VarFieldFormatter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;

public class StandDaoHibernate extends DaoHibernateBase implements
		StandDao {
	private static Logger logger = Logger.getLogger(StandDaoHibernate.class);

	/**
	 * Standardizer used by both standField methods; it stays null until setStandRule is called.
	 */
	private StandRule m_standRule;

	public StandDaoHibernate() {}

	public void setStandRule(StandRule standRule) {
		m_standRule = standRule;
    }
	
	/**
	 * Returns the rule with the lowest display_order for this tag and record type, or null if
	 * there is none. Unlike getRuleInfosForField, it ignores marctag_pattern and is_continue.
	 */
	public RuleInfo getRuleIdForFieldTag(String sTag, RecordType recordType) {
		StringBuilder sb = new StringBuilder();

		sb.append("SELECT rule_num, phrase_type_code,operation,subfield_list,is_continue FROM public.phrase_rule ");
		sb.append("WHERE record_type_code = :recordType ");
		sb.append("AND varfield_type_code = :sTag ");
		sb.append("ORDER BY display_order ");
		sb.append("LIMIT 1");

		Query q = getSession().createSQLQuery(sb.toString());
		q.setParameter("recordType", recordType.getCode());
		q.setParameter("sTag", sTag);

		Collection<Object[]> results = q.list();
		if (results.isEmpty())
			return null;

		Object[] result = results.iterator().next();
		// The casts assume the driver returns the five columns as Integer, String, String, String
		// and Boolean.
		return new RuleInfo((Integer) result[0], (String) result[1],
				(String) result[2], (String) result[3], (Boolean) result[4]);
	}

	/**
	 * Gives at most one rule per distinct phrase_type_code. The first query finds the codes, then
	 * each code's rule with the lowest display_order is fetched in turn. Returns null instead of
	 * an empty list when nothing matches.
	 */
	public List<RuleInfo> getRuleIdsForFieldTag(String sTag,
			RecordType recordType) {
		// initialize a return list of distinct ruleIds
		List<RuleInfo> ruleIds = new ArrayList<RuleInfo>();

		// query to get all list of distinct index types, which ruleIds may be
		// applicable to
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT distinct phrase_type_code ");
		sb.append("FROM public.phrase_rule ");
		sb.append("WHERE record_type_code = :recordType ");
		sb.append("AND varfield_type_code = :sTag ");
		Query q = getSession().createSQLQuery(sb.toString());
		q.setParameter("recordType", recordType.getCode());
		q.setParameter("sTag", sTag);

		List<String> phraseTypeCodes = q.list();
		if (phraseTypeCodes.isEmpty())
			return null;
		// for each phraseTypeCode, add the applicable record to the return list
		// of ruleIds
		List<Object[]> results = new ArrayList<Object[]>();
		for (int i = 0; i < phraseTypeCodes.size(); i++) {
			sb = new StringBuilder();

			sb.append("SELECT rule_num, phrase_type_code, operation, subfield_list, is_continue ");
			sb.append("FROM public.phrase_rule ");
			sb.append("WHERE record_type_code = :recordType ");
			sb.append("AND varfield_type_code = :sTag ");
			sb.append("AND phrase_type_code = :sPhraseTypeCode ");
			sb.append("ORDER BY display_order ");
			sb.append("LIMIT 1");

			Query q2 = getSession().createSQLQuery(sb.toString());
			q2.setParameter("recordType", recordType.getCode());
			q2.setParameter("sTag", sTag);
			q2.setParameter("sPhraseTypeCode", phraseTypeCodes.get(i));
			if (!q2.list().isEmpty())
				results.addAll(q2.list());
		}
		if (results.isEmpty())
			return null;

		Iterator<Object[]> resultItr = results.iterator();
		while (resultItr.hasNext()) {
			Object[] currResults = resultItr.next();
			ruleIds.add(new RuleInfo((Integer) currResults[0],
					(String) currResults[1], (String) currResults[2],
					(String) currResults[3], (Boolean) currResults[4]));
		}

		if (ruleIds.isEmpty())
			return null;

		return ruleIds;

	}

	/**
	 * Uses only the first rule matched for this index tag and returns null when none matches. The
	 * third argument to getSubFields is true for operations "K" and "E" and false otherwise.
	 */
	public String standField(VarFieldData fieldData, String indexTag) {
		Collection<RuleInfo> ruleInfos = getRuleInfosForField(fieldData,
				indexTag);
		if (logger.isDebugEnabled())
			logger.debug("Normalizing " + fieldData + " for tag " + indexTag);
		Iterator<RuleInfo> ruleInfoIterator = ruleInfos.iterator();
		if (ruleInfoIterator.hasNext()) {
			RuleInfo ruleInfo = ruleInfoIterator.next();
			String sData = VarFieldFormatter.getSubFields(fieldData.getContent(),
					ruleInfo.getSubfieldList(), "K".equals(ruleInfo
							.getOperation())
							|| "E".equals(ruleInfo.getOperation()));
			String sNorm = m_standRule.standText(
					RuleId.get(ruleInfo.getRuleNum()), sData);
			if (logger.isDebugEnabled())
				logger.debug("Normalized to " + sNorm + " using rule "
						+ ruleInfo.getRuleNum());
			return sNorm;
		}
		return null;
	}

	/**
	 * Applies every rule from getRuleInfosForField in order, giving one standardized string per
	 * rule. Returns an empty collection when no rule matches.
	 */
	public Collection<String> standField(VarFieldData fieldData) {
		Collection<RuleInfo> ruleInfos = getRuleInfosForField(fieldData);
		Collection<String> lData = new ArrayList<String>();
		for (RuleInfo ruleInfo : ruleInfos) {
			String sData = VarFieldFormatter.getSubFields(fieldData.getContent(),
					ruleInfo.getSubfieldList(), "K".equals(ruleInfo
							.getOperation())
							|| "E".equals(ruleInfo.getOperation()));
			lData.add(m_standRule.standText(RuleId.get(ruleInfo.getRuleNum()),
					sData));
		}
		return lData;
	}

	public Collection<RuleInfo> getRuleInfosForField(VarFieldData fieldData) {
		return getRuleInfosForField(fieldData, null);
	}

	/**
	 * If the field has a MARC tag, the tag followed by both indicators is tested as a PostgreSQL
	 * regex against each row's marctag_pattern anchored with '^'. A pattern of '?' matches
	 * anything. For example "24510" matches pattern "24" or "?". Without a MARC tag, only rows
	 * whose pattern is '?' qualify.
	 */
	@SuppressWarnings("unchecked")
	public Collection<RuleInfo> getRuleInfosForField(VarFieldData fieldData,
			String indexTag) {
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT rule_num, phrase_type_code,operation,subfield_list,is_continue FROM public.phrase_rule ");
		sb.append("WHERE record_type_code = :recordType ");
		sb.append("AND varfield_type_code = :sTag ");
		if (fieldData.getMarcTag() != null) {
			sb.append("AND :marcTagIndicators ~ ");
			sb
					.append("CASE WHEN marctag_pattern = '?' THEN '.*' "
							+ "ELSE '^' || marctag_pattern END ");
		} else {
			sb.append("AND marctag_pattern = '?' ");
		}
		if (indexTag != null)
			sb.append("AND phrase_type_code = :indexTag ");
		sb.append("ORDER BY display_order ");
		Query q = getSession().createSQLQuery(sb.toString());
		q.setParameter("recordType", fieldData.getRecordKey().getRecordType()
				.getCode());
		q.setParameter("sTag", fieldData.getTag());
		if (fieldData.getMarcTag() != null)
			q.setParameter("marcTagIndicators", fieldData.getMarcTag()
					+ fieldData.getMarcIndicator1()
					+ fieldData.getMarcIndicator2());
		if (indexTag != null)
			q.setParameter("indexTag", indexTag);
		Collection<Object[]> results = (List<Object[]>) q.list();
		Collection<RuleInfo> ruleInfos = new ArrayList<RuleInfo>();
		Iterator<Object[]> iter = results.iterator();
		// Rules are collected in display_order up to and including the first one whose is_continue
		// is false, so a false first row yields exactly one rule. A null is_continue throws
		// NullPointerException when it is unboxed.
		while (iter.hasNext()) {
			Object[] result = iter.next();
			final Boolean isContinue = (Boolean) result[4];
			ruleInfos.add(new RuleInfo((Integer) result[0],
					(String) result[1], (String) result[2], (String) result[3],(Boolean) result[4]));
			if (!isContinue)
				break;
		}
		return ruleInfos;
	}

	@SuppressWarnings("unchecked")
	private Collection<GenRule47ExceptionImpl> _getGenRule47ExceptionImpls() {
		Collection<GenRule47ExceptionImpl> impls = getSession()
				.createCriteria(GenRule47ExceptionImpl.class).list();
		return impls;
	}

	/**
	 * No flush here, so the row is written at the next flush or commit.
	 */
	public void putGenRule47Exception(GenRule47ExceptionImpl impl) {
		getSession().saveOrUpdate(impl);
	}

	public void deleteAllGenRule47Exceptions() {
		Session s = getSession();
		// A bulk HQL delete removes every exception row in one statement without loading the
		// entities.
		s.createQuery("DELETE FROM GenRule47ExceptionImpl").executeUpdate();
		s.flush();
	}

	/**
	 * Gathers the exception strings into a HashSet, so duplicates collapse and the order is not
	 * kept.
	 */
	public Collection<String> getGenRule47Exceptions() {
		Collection<GenRule47ExceptionImpl> impls = _getGenRule47ExceptionImpls();
		Set<String> exceptions = new HashSet<String>();
		for (GenRule47ExceptionImpl impl : impls) {
			exceptions.add(impl.getException());
		}
		return exceptions;
	}
}
