/*
 * Stores one SQL suppression rule per record type and runs rules as native SQL through the
 * Hibernate session. Rule queries and the built-in templates carry an ".id BETWEEN n AND n"
 * clause, which _mapQuery rewrites with a single id, a range from buildRecordRangeLimit or a list
 * from buildRecordListLimit. This lets one stored query be scoped to a record or a batch.
 * getToBeSuppressed and getToBeUnsuppressed combine the rule with the per-type table and
 * iiirecord.record to find records whose is_suppressed flag disagrees with the rule.
 */
package com.taltalix.record2.dao.hibernate;

import com.taltalix.dataservice.dao.hibernate.DaoHibernateBase;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.dao.RecordHashDao;
import com.taltalix.record2.dao.SuppressRuleDao;
import com.taltalix.record2.dao.SuppressRuleImpl;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.hibernate.SQLQuery;
import org.hibernate.criterion.Restrictions;

public class SuppressRuleDaoHibernate extends DaoHibernateBase
	implements SuppressRuleDao {

	private static Logger logger = Logger.getLogger(SuppressRuleDaoHibernate.class);
	private RecordHashDao recordHashDao;
	
	public void setRecordHashDao(RecordHashDao hashDao) {
		this.recordHashDao = hashDao;
	}

	/**
	 * The leading dot is an unescaped regex dot, so it matches any one character before "id". Each
	 * replacement starts with ".id", so that character becomes a dot.
	 */
	private Pattern recordIdBetweenPattern = Pattern.compile(".id\\s+BETWEEN\\s+\\d+\\s+AND\\s+\\d+");


	public void deleteAllSuppressRules() {

		// Native SQL removes every rule row in one statement, without loading the entities into
		// the session.
		SQLQuery sqlQuery = getSession().createSQLQuery("DELETE FROM public.suppress_rule");
		sqlQuery.executeUpdate();

	}

	public void persist(SuppressRuleImpl rule) {
		getSession().persist(rule);
	}

	public SuppressRuleImpl getSuppressRuleForRectype(RecordType rectype) {
		// Returns null when the type has no rule; Hibernate's uniqueResult throws if more than one
		// rule row matches.
		return (SuppressRuleImpl )getSession().createCriteria(SuppressRuleImpl.class).
		add(Restrictions.eq("recordType", rectype)).uniqueResult();
	}


	public List<Long> calcSuppressed(RecordType rectype) {
		SuppressRuleImpl rule = getSuppressRuleForRectype(rectype);
		if (rule == null) {
			return Collections.EMPTY_LIST;
		}
		// The rule query runs unmodified, so its BETWEEN clause limits the result, and each id
		// comes back as a Number.
		String sqlQuery = rule.getSqlQuery();
		List<Number> retList = getSession().createSQLQuery(sqlQuery).list();
		List<Long> recordIds = new ArrayList<Long>();
		for (Number id : retList) {
			recordIds.add(id.longValue());
		}
		return recordIds;
	}

	public Boolean calcSuppression(RecordKey recordKey) {

		Boolean bSuppressed = false;

		SuppressRuleImpl rule = getSuppressRuleForRectype(recordKey.getRecordType());
		if (rule != null) {
			String sqlQuery = rule.getSqlQuery();

			// Every range clause is narrowed to one record, e.g. "r.id BETWEEN 0 AND 0" with hash
			// 42 becomes "r.id = 42".
			sqlQuery = _mapQuery(sqlQuery, recordIdBetweenPattern, ".id = " + recordKey.getRecordHash()); 
			logger.debug("calcIsSuppressed(recordId) query ----> " + sqlQuery.toString());

			// Any returned row means suppressed; uniqueResult throws if the narrowed query yields
			// several rows.
			bSuppressed = getSession().createSQLQuery(sqlQuery).uniqueResult() != null;
		}

		return bSuppressed;

	}

	@SuppressWarnings("rawtypes")
	public List<Long> getToBeSuppressed(RecordType recType,
			SuppressRuleImpl rule, String sLimit) {

		// validate arguments
		if ((rule == null) || sLimit.isEmpty()) {
			return Collections.EMPTY_LIST;
		}
		
		String recordTable = _getTable(recType);
		
		// The rule's ids are intersected with unsuppressed ids from the type table and the generic
		// table. The "BETWEEN 0 AND 0" placeholders exist only for _mapQuery, which replaces them
		// and any in the rule with sLimit.
		String sqlQuery = rule.getSqlQuery() + " INTERSECT ("
		+ "(SELECT DISTINCT(id) AS record_id " 
		+ "FROM " + recordTable + " rec " 
		+ "WHERE (rec.id BETWEEN 0 AND 0 " 
		+ "AND rec.is_suppressed='f')) "
		+ "UNION "
		+ "(SELECT DISTINCT(id) AS record_id " 
		+ "FROM iiirecord.record rec " 
		+ "WHERE (rec.id BETWEEN 0 AND 0 " 
		+ "AND rec.is_suppressed='f')) "
		+ ") ORDER BY record_id";

		sqlQuery = _mapQuery(sqlQuery, recordIdBetweenPattern, sLimit); 
		List<BigInteger> retList = getSession().createSQLQuery(sqlQuery).list();
		List<Long> outList = new ArrayList<Long>();
		for (BigInteger bigInt : retList) {
			outList.add(bigInt.longValue());
		}

		return outList;
	}

	@SuppressWarnings("rawtypes")
	public List<Long> getToBeUnsuppressed(RecordType recType, 
			SuppressRuleImpl rule, String sLimit) {

		// validate arguments
		if (sLimit.isEmpty()) {
			return Collections.EMPTY_LIST;
		}

		String recordTable = _getTable(recType);
		
		String sqlQuery;
		if (rule == null) {
			// With no rule, every currently suppressed record in the limit is returned for
			// unsuppression.
			sqlQuery = "(SELECT DISTINCT(id) AS record_id " 
			+ "FROM " + recordTable + " rec " 
			+ "WHERE (rec.id BETWEEN 0 AND 0 " 
			+ "AND rec.is_suppressed='t')) "
			+ "UNION " 
			+ "(SELECT DISTINCT(id) AS record_id " 
			+ "FROM iiirecord.record rec " 
			+ "WHERE (rec.id BETWEEN 0 AND 0 " 
			+ "AND rec.is_suppressed='t')) "
			+ "ORDER BY record_id"; 			
		} else {
			// In-range ids the rule does not select are kept only if they are currently suppressed
			// in either table.
			sqlQuery =  "((SELECT DISTINCT(id) AS record_id " 
			+ "FROM " + recordTable + " rec " 
			+ "WHERE (rec.id BETWEEN 0 AND 0" 
			+ ")) "
			+ "EXCEPT " + rule.getSqlQuery() + ") INTERSECT ("
			+ "(SELECT DISTINCT(id) AS record_id " 
			+ "FROM " + recordTable + " rec " 
			+ "WHERE (rec.id BETWEEN 0 AND 0 " 
			+ "AND rec.is_suppressed='t')) "
			+ "UNION "
			+ "(SELECT DISTINCT(id) AS record_id " 
			+ "FROM iiirecord.record rec " 
			+ "WHERE (rec.id BETWEEN 0 AND 0 " 
			+ "AND rec.is_suppressed='t')) "
			+ ") ORDER BY record_id";
		}

		sqlQuery = _mapQuery(sqlQuery, recordIdBetweenPattern, sLimit); 
		List<BigInteger> retList = getSession().createSQLQuery(sqlQuery).list();
		List<Long> outList = new ArrayList<Long>();
		for (BigInteger bigInt : retList) {
			outList.add(bigInt.longValue());
		}

		return outList;

	}

	public String buildRecordRangeLimit(RecordKey startKey, RecordKey endKey) {
		// E.g. hashes 100 and 200 give ".id BETWEEN 100 AND 200".
		return (".id BETWEEN " + startKey.getRecordHash() + " AND " +
				endKey.getRecordHash());
	}

	/**
	 * E.g. hashes 5 and 7 give ".id IN (5,7)"; an empty list gives ".id IN ()".
	 */
	public String buildRecordListLimit(List<RecordKey> keyList) {
        StringBuilder sb = new StringBuilder();
		sb.append(".id IN (");

		int count = 0;
		for(RecordKey key : keyList)
		{  
			if(count > 0)
			{
	 		  sb.append(",");
			}
			sb.append(key.getRecordHash());
			count++;
		}
		sb.append(')');
		
		return sb.toString();

	}


	private String _mapQuery(String sQuery, Pattern pattern, String sReplacement) {
		Matcher m = pattern.matcher(sQuery);
		String sMappedQuery = m.replaceAll(sReplacement);

		// An unchanged query means no clause matched, so the query is refused rather than run
		// without its limit.
		if (sMappedQuery.equals(sQuery)) {
			throw new RuntimeException("Error parsing query: " + sQuery);
		}

		return sMappedQuery;
	}
	
	
	private String _getTable(RecordType recTyper) {
		// E.g. a type named FOO maps to "iiirecord.foo_record".
		return "iiirecord." + recTyper.name().toLowerCase() + "_record";
	}
}
