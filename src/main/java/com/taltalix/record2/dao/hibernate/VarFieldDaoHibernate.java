/*
 * Reads and writes the variable fields of records through Hibernate, using HQL, Criteria and
 * native SQL against tables in the iiirecord schema. The batch lookups select fields by record,
 * record id or collections of record keys, filtered by field type tag, MARC tag pattern or matcher
 * objects. Record keys are turned into numeric hashes through the injected RecordHashDao before
 * querying, and each returned VarFieldDataImpl gets its key restored from its hash through the
 * same dao, so setRecordHashDao must be called before any key-based method runs. The file also
 * persists VarFieldType and MarcLabelType rows, and most reads are marked read-only.
 */
package com.taltalix.record2.dao.hibernate;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.taltalix.dataservice.dao.hibernate.DaoHibernateBase;
import com.taltalix.record2.AuthorityFieldConsumer;
import com.taltalix.record2.AuthorityFieldMatcher;
import com.taltalix.record2.FieldGroup;
import com.taltalix.record2.FieldMetadata;
import com.taltalix.record2.MarcLabelType;
import com.taltalix.record2.Record;
import com.taltalix.record2.RecordFieldId;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.VarField;
import com.taltalix.record2.VarFieldData;
import com.taltalix.record2.VarFieldMatcher;
import com.taltalix.record2.VarFieldMetadata;
import com.taltalix.record2.VarFieldType;
import com.taltalix.record2.dao.MarcLabelTypeImpl;
import com.taltalix.record2.dao.RecordHashDao;
import com.taltalix.record2.dao.VarFieldDao;
import com.taltalix.record2.dao.VarFieldDataImpl;
import com.taltalix.record2.dao.VarFieldImpl;
import com.taltalix.record2.dao.VarFieldTypeImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Junction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class VarFieldDaoHibernate extends DaoHibernateBase implements VarFieldDao
{
   private static Logger logger = Logger.getLogger(VarFieldDaoHibernate.class);
   /**
    * Maps record keys to hashes and back; it stays null until the setter runs, and every key-based
    * method dereferences it.
    */
   private RecordHashDao m_recordHashDao;

   public void setRecordHashDao(RecordHashDao recordHashDao) {
      m_recordHashDao = recordHashDao;
   }


   /**
    * Matches on record type and record number only, not campus code, and sorts by position alone,
    * so fields with different tags interleave by position.
    */
   public List<VarField> findAll(RecordId recId)
   {
      String sQuery = new StringBuilder()
         .append("from VarFieldImpl fld where")
         .append(" fld.group.record.recordId.recordType = :rectype")
         .append(" and")
         .append(" fld.group.record.recordId.recordNumber = :recnum")
         .append(" order by fld.position")
         .toString();

      return getSession().createQuery(sQuery)
         .setParameter("rectype", recId.getRecordType())
         .setParameter("recnum", recId.getRecordNumber())
         .setReadOnly(true).list();
   }

   /**
    * Matches on the record entity's id and sorts by tag first and then by position, so the fields
    * of one tag come out together.
    */
   public List<VarField> findAllForRecord(Record record)
   {
      String sQuery = new StringBuilder()
         .append("from VarFieldImpl fld where")
         .append(" fld.record.id = :record")
         .append(" order by fld.metadata.tag asc, fld.position asc")
         .toString();
      return getSession().createQuery(sQuery)
         .setParameter("record", record.getId())
         .setReadOnly(true).list();
   }


   /* (non-Javadoc)
    * @see com.taltalix.record2.dao.VarFieldDao#findAllDataForRecordKeys(java.util.Collection, java.lang.Character[])
    */
   @SuppressWarnings("unchecked")
   public List<? extends VarFieldData> findAllDataForRecordKeys(Collection<RecordKey> recordKeys,
         Character[] fieldTypeTags)
   {
      // An empty key collection returns a new mutable list without going to the database.
      if (recordKeys.isEmpty()) return Lists.newArrayList();

      // A null tag array means no tag filter, but an empty array can match nothing, so it returns
      // an empty list at once.
      if (fieldTypeTags != null && fieldTypeTags.length == 0) return Lists.newArrayList();

      Collection<Long> recordHashes = new ArrayList<Long>();
      for(RecordKey recordKey : recordKeys) {
         // Makes one hash lookup per key; duplicate keys give duplicate hashes, which the IN
         // clause accepts.
         recordHashes.add(m_recordHashDao.getHash(recordKey));
      }
      logger.debug("RecordHashes = " + recordHashes);

      StringBuilder sb = new StringBuilder()
         .append("from VarFieldDataImpl fld where")
         .append(" fld.recordHash IN (:recordHashes)");

      // The tag clause and its parameter binding below depend on the same null check, so both must
      // stay in step or Hibernate fails on an unbound or unknown parameter.
      if(fieldTypeTags != null) {
         sb.append(" AND fld.tag IN (:fieldTypeTags)");
      }

      // Rows come back grouped by record hash, then by tag, then by position within a tag.
      sb.append(" order by fld.recordHash asc, fld.tag asc, fld.position asc");

      Query query = getSession().createQuery(sb.toString());
      if(fieldTypeTags != null) {
         query.setParameterList("fieldTypeTags", fieldTypeTags);
      }
      List<VarFieldDataImpl> fields = query.setParameterList("recordHashes", recordHashes).setReadOnly(true).list();

      //populate the recordKey, this avoids an additional query for every record
      for (VarFieldDataImpl field: fields) {
         // Rebuilds each field's key from its stored hash in memory instead of loading the record.
         field.setRecordKey(m_recordHashDao.getKey(field.getRecordHash()));
      }

      return fields;
   }

   /**
    * Unlike the overload above, this one treats a null or empty array as no filter on that
    * dimension. When both arrays are given, a field matches if its tag is in the list or its MARC
    * tag matches any pattern.
    */
   @SuppressWarnings("unchecked")
   public List<? extends VarFieldData> findAllDataForRecordKeys(Collection<RecordKey> recordKeys,
         Character[] fieldTypeTags, String[] marcTypeTags)
   {
      // These flags choose the shape of the WHERE clause, and the same flags later decide which
      // parameters get bound.
      boolean bFieldTypeTag = fieldTypeTags!=null && fieldTypeTags.length>0;
      boolean bMarcTypeTag  = marcTypeTags!=null  && marcTypeTags.length>0;
      if (recordKeys.isEmpty()) return Lists.newArrayList();

      Collection<Long> recordHashes = new ArrayList<Long>();
      for(RecordKey recordKey : recordKeys) {
         recordHashes.add(m_recordHashDao.getHash(recordKey));
      }
      logger.debug("RecordHashes = " + recordHashes);

      StringBuilder sb = new StringBuilder()
         .append("from VarFieldDataImpl fld where")
         .append(" fld.recordHash IN (:recordHashes)");

      // For example, tags {'a'} and patterns {"1??", "650"} append " AND (fld.tag IN
      // (:fieldTypeTags) OR fld.marcTag LIKE :marcTypeTags0 OR fld.marcTag LIKE :marcTypeTags1 )".
      if (bFieldTypeTag && bMarcTypeTag) {
         sb.append(" AND (fld.tag IN (:fieldTypeTags) OR ");
         for(int i=0; i<marcTypeTags.length; i++) {
            sb.append("fld.marcTag LIKE :marcTypeTags" + i);
            // Puts OR between patterns but not after the last one; the second test alone already
            // decides this.
            if (marcTypeTags.length > 1 && i < marcTypeTags.length - 1) {
               sb.append(" OR ");
            }
         }
         sb.append(" )");
      }
      else if(bMarcTypeTag) {
         sb.append(" AND ( ");
         for(int i=0; i<marcTypeTags.length; i++) {
            sb.append("fld.marcTag LIKE :marcTypeTags" + i);
            if (marcTypeTags.length > 1 && i < marcTypeTags.length - 1) {
               sb.append(" OR ");
            }
         }
         sb.append(" )");

      } else if(bFieldTypeTag) {
         sb.append(" AND fld.tag IN (:fieldTypeTags)");
      }

      // Adds marcTag to the sort, so within one tag the fields are grouped by MARC tag before
      // position.
      sb.append(" order by fld.recordHash asc, fld.tag asc, fld.marcTag asc, fld.position asc");

      Query query = getSession().createQuery(sb.toString());
      if(bFieldTypeTag) {
         query.setParameterList("fieldTypeTags", fieldTypeTags);
      }
      if(bMarcTypeTag) {
         // Each numbered placeholder written above gets its own pattern, so both loops must use
         // the same names and count.
         for(int i=0; i<marcTypeTags.length; i++) {
            String targetStr = "marcTypeTags" + i;
            // Only the first three characters are kept, so "245abc" becomes "245"; with no %
            // added, the LIKE matches whole three-character MARC tags.
            String replacmntStr = (marcTypeTags[i].length() > 3 ? marcTypeTags[i].substring(0,3) : marcTypeTags[i]);
            if (!replacmntStr.contains("?")) {
               query.setString(targetStr, replacmntStr);
            }
            else {
               // Each ? becomes the SQL single-character wildcard, so "1??" becomes "1__" and
               // matches any three-character MARC tag that starts with 1.
               query.setString(targetStr, replacmntStr.replaceAll("\\?","_"));
            }
         }
      }
      List<VarFieldDataImpl> fields = query.setParameterList("recordHashes", recordHashes).setReadOnly(true).list();

      //populate the recordKey, this avoids an additional query for every record
      for (VarFieldDataImpl field: fields) {
         field.setRecordKey(m_recordHashDao.getKey(field.getRecordHash()));
      }

      return fields;
   }

   @SuppressWarnings("unchecked")
   public Collection<VarFieldData> findAllDataForRecordKeys(Collection<RecordKey> records,
         RecordFieldId... fieldIds) {
      // Turns each field id into its tag and hands off to the tag-array overload; an empty
      // fieldIds gives an empty array and so an empty result.
      Character[] tags = new Character[fieldIds.length];
      for(int i=0; i<tags.length; i++) {
         tags[i] = fieldIds[i].getTag();
      }
      Collection<VarFieldData> rv = (Collection<VarFieldData>)findAllDataForRecordKeys(records, tags);
      return rv;
   }

   @SuppressWarnings("unchecked")
   public Collection<? extends VarFieldData> findMatchingDataForRecordKeys(
         Collection<RecordKey> records, Iterable<VarFieldMatcher> matchers)
   {
      // An empty record collection returns an empty list without building a query.
      if(Iterables.isEmpty(records)) return Lists.newArrayList();

      // Keeps fields whose hash belongs to one of the records and which satisfy at least one
      // matcher, sorted by hash, tag and position.
      List<VarFieldDataImpl> fields = getSession()
            .createCriteria(VarFieldDataImpl.class)
            .add(Restrictions.in("recordHash",
                  Lists.newArrayList(Iterables.transform(records, new Function<RecordKey, Long>() {
                     @Override public Long apply(RecordKey recordKey) {
                        return m_recordHashDao.getHash(recordKey);
                     }}))))
            .add(criterionForMatchers.apply(matchers))
            .addOrder(Order.asc("recordHash"))
            .addOrder(Order.asc("tag"))
            .addOrder(Order.asc("position"))
            .list();

      //populate the recordKey, this avoids an additional query for every record
      for (VarFieldDataImpl field: fields) {
         field.setRecordKey(m_recordHashDao.getKey(field.getRecordHash()));
      }

      return fields;
   }

   @SuppressWarnings("unchecked")
   @Override
   public void consumeAuthorityFieldsFor(
         Collection<RecordKey> recordKeys,
         Iterable<AuthorityFieldMatcher> matchers,
         AuthorityFieldConsumer consumer) {
      // Returns without calling the consumer when there are no keys.
      if(Iterables.isEmpty(recordKeys)) return;

      // The hash list is built once and bound twice below, under two names, because the SQL uses
      // it in two separate CTEs.
      final List<Long> recordHashes = Lists.newArrayList(Iterables.transform(recordKeys,
            new Function<RecordKey, Long>() {
               @Override public Long apply(RecordKey recordKey) {
                  return m_recordHashDao.getHash(recordKey);
               }}));

      // The two CTEs split the requested authority records by marc_type: rows equal to 'u' go to
      // the unimarc branch and all others to the non-unimarc branch. Each branch joins its
      // varfield rows, applies the matcher conditions for that tag flavour, and labels its rows
      // with a constant unimarc flag; UNION then merges the two branches.
      List<Object[]> results = getSession()
            .createSQLQuery(new StringBuilder()
               .append("WITH ")
               .append("nonUnimarcAuthorityIds AS (")
               .append("SELECT id FROM iiirecord.authority_record WHERE id in (:recordHashes1) AND marc_type != 'u'")
               .append("), ")
               .append("unimarcAuthorityIds AS (")
               .append("SELECT id FROM iiirecord.authority_record WHERE id in (:recordHashes2) AND marc_type = 'u'")
               .append(") ")
               .append("SELECT ")
               .append("false AS unimarc, f.* FROM iiirecord.varfield f JOIN nonUnimarcAuthorityIds a ON f.record_id = a.id")
               // WHERE conditions for matchers are added here
               .append(" WHERE ")
               .append(whereConditionsForAuthorityFields(matchers, false))
               .append(" UNION ")
               .append("SELECT ")
               .append("true AS unimarc, f.* FROM iiirecord.varfield f JOIN unimarcAuthorityIds a ON f.record_id = a.id")
               // WHERE conditions for matchers are added here
               .append(" WHERE ")
               .append(whereConditionsForAuthorityFields(matchers, true))
               .toString())
            .addScalar("unimarc", Hibernate.BOOLEAN)
            .addEntity("f", VarFieldDataImpl.class)
            .setReadOnly(true)
            .setParameterList("recordHashes1", recordHashes)
            .setParameterList("recordHashes2", recordHashes)
            .list();

      // use the consumer to avoid building a list of all the fields
      for (Object[] result : results) {
         boolean isUnimarc = (Boolean) result[0];
         VarFieldDataImpl field = (VarFieldDataImpl) result[1];
         field.setRecordKey(m_recordHashDao.getKey(field.getRecordHash()));
         // Hands each field to the consumer one at a time along with its flag, so the caller gets
         // no list back.
         consumer.consume(isUnimarc, field);
      }
   }

   /**
    * Joins one condition per matcher with OR into raw SQL text. For a matcher with tag 'a' and
    * MARC tag "1", the result is "(field_type_tag = 'a' OR ((marc_tag LIKE '1%')))".
    */
   private static String whereConditionsForAuthorityFields(
         Iterable<AuthorityFieldMatcher> matchers, final boolean unimarc) {
      // results in something like
      // (field_type_tag = 'a' OR (marc_tag LIKE '1xx%'))
      return Joiner.on(" OR ").join(Iterables.transform(matchers,
            new Function<AuthorityFieldMatcher, String>() {
               @Override public String apply(AuthorityFieldMatcher m) {
                  // The doubled %% in the format string gives a literal %, which turns the tag
                  // into a prefix match; the unimarc flag picks which of the matcher's tags is
                  // used.
                  String whereMarcTag = String.format("(marc_tag LIKE '%s%%')",
                        unimarc ? m.unimarcTag() : m.marcTag());
                  // When the matcher has no field type tag, only the MARC prefix condition is
                  // used.
                  return m.tag().isPresent() ? String.format("(field_type_tag = '%c' OR (%s))",
                        m.tag().get(), whereMarcTag) : whereMarcTag;
               }}));
   }

   /**
    * Combines the criteria of all matchers with OR. criterionForMatcher is declared later, but it
    * is only read when apply runs, which is after class initialisation, so the declaration order
    * does no harm.
    */
   private static final Function<Iterable<VarFieldMatcher>, Criterion> criterionForMatchers =
         new Function<Iterable<VarFieldMatcher>, Criterion>() {
      @Override public Criterion apply(Iterable<VarFieldMatcher> matchers) {
         Disjunction disjunction = Restrictions.disjunction();
         for (VarFieldMatcher matcher : matchers) {
            disjunction.add(criterionForMatcher.apply(matcher));
         }
         return disjunction;
      }};

   /**
    * ANDs together the parts that a matcher actually sets: a tag IN list and a MARC tag prefix.
    */
   private static final Function<VarFieldMatcher, Criterion> criterionForMatcher =
         new Function<VarFieldMatcher, Criterion>() {
      @Override public Criterion apply(VarFieldMatcher matcher) {
         Junction allOf = Restrictions.conjunction();
         Collection<Character> tags = matcher.tags();
         // An empty tag collection adds no tag restriction, so it does not require an empty match.
         if(!Iterables.isEmpty(tags)) {
            allOf.add(Restrictions.in("tag", tags));
         }
         String marcTagStart = matcher.marcTagStart();
         // marcTagStart must be non-null, since isEmpty is called on it; an empty prefix skips the
         // LIKE condition.
         if(!marcTagStart.isEmpty()) {
            allOf.add(Restrictions.like("marcTag", marcTagStart + "%"));
         }
         return allOf;
      }};

   /**
    * Compares record entity ids directly with the hashes from RecordHashDao and returns
    * VarFieldImpl entities instead of field data.
    */
   public List<VarField> findAllForRecordKeys(Collection<RecordKey> recordKeys,
         Character[] fieldTypeTags)
   {
      Collection<Long> recordHashes = new ArrayList<Long>();
      for(RecordKey recordKey : recordKeys) {
         recordHashes.add(m_recordHashDao.getHash(recordKey));
      }
      logger.debug("RecordHashes = " + recordHashes);

      // Hashes are computed before this check, but no query runs when the key collection is empty.
      if (recordHashes.isEmpty()) return Lists.newArrayList();

      // As in the data lookup, a null array means no tag filter, while an empty array returns
      // nothing.
      if(fieldTypeTags != null && fieldTypeTags.length == 0) return Lists.newArrayList();

      StringBuilder sb = new StringBuilder()
         .append("from VarFieldImpl fld where")
         .append(" fld.record.id IN (:recordHashes)");

      if(fieldTypeTags != null) {
         sb.append(" AND fld.metadata.tag IN (:fieldTypeTags)");
      }

      sb.append(" order by fld.record.id asc, fld.metadata.tag asc, fld.position asc");

      Query query = getSession().createQuery(sb.toString());
      if(fieldTypeTags != null) {
         query.setParameterList("fieldTypeTags", fieldTypeTags);
      }
      Query q = query.setParameterList("recordHashes", recordHashes).setReadOnly(true);
      // Runs the query through the list helper inherited from the base class.
      return list(q);
   }

   /**
    * Reads a row laid out by _createSqlForFindFieldsFor, by column index: 0 id, 2 field type tag,
    * 3 MARC tag, 4 and 5 indicators, 6 record id, 7 occurrence number, 8 content.
    */
   private VarField _buildVarFieldFromFindFieldsForRow(RecordId recId, Object[] row)
   {
      char tag = (Character)row[2];
      // A field counts as MARC exactly when its marc_tag column is non-null.
      boolean isMarc = (row[3] != null);
      // Both indicator columns must be non-null, because they are unboxed to char.
      char ind1 = (Character)row[4];
      char ind2 = (Character)row[5];

      // Reading through Number lets any numeric type the driver returns convert to long.
      Long id = ((Number)row[0]).longValue();

      // Builds a new RecordId from the caller's type, number and campus code instead of reusing
      // the caller's instance.
      RecordId recordId = new RecordId(recId.getRecordType(),
            recId.getRecordNumber(), recId.getCampusCode());

      // The group is made up in memory with a field count of zero, since the query does not read
      // any group data.
      FieldGroup fg = new FieldGroup.Builder()
         .withRecordId(recordId)
         .andTag(tag)
         .andFieldCount(0)
         .build();

      FieldMetadata fm = new FieldMetadata.Builder()
         .withTag(tag)
         .andMarcTag((String)row[3])
         .andMarcIndicator1(ind1)
         .andMarcIndicator2(ind2)
         .build();

      VarField vf = new VarField.Builder()
         .forId(id)
         .andFullId(id.toString())
         .andRecordHash(((Number)row[6]).longValue())
         .andGroup(fg)
         .andPosition((Integer)row[7])
         .andMetadata(fm)
         .andTag(tag)
         .andIsMarc(isMarc)
         .andMarcTag((String)row[3])
         .andMarcIndicator1(ind1)
         .andMarcIndicator2(ind2)
         .andContent((String)row[8])
         .build();

      return vf;
   }

   /**
    * The column order here fixes the indexes used in _buildVarFieldFromFindFieldsForRow, so the
    * two must change together.
    */
   private StringBuilder _createSqlForFindFieldsFor()
   {
      StringBuilder sql = new StringBuilder()
      .append("SELECT")
      .append(" v.id")
      .append(", v.field_group_id")
      .append(", v.field_type_tag")
      .append(", v.marc_tag")
      .append(", v.marc_ind1")
      .append(", v.marc_ind2")
      .append(", v.record_id")
      .append(", v.occ_num")
      .append(", v.field_content")
      .append(" FROM iiirecord.varfield as v")
      .append(" JOIN iiirecord.record_metadata as m")
      .append(" ON v.record_id = m.id")
      .append(" WHERE m.record_type = :rectype")
      .append(" AND m.record_num = :recnum")
      .append(" AND m.campus_code = :campusCode")
      .append(" AND v.field_type_tag IN (:fieldTypeTags)")
      .append(" ORDER BY v.field_type_tag ASC, v.occ_num ASC");
      return sql;
   }

   @SuppressWarnings("unchecked")
   public List<VarField> findFieldsFor(RecordId recId, Character[] fieldTypeTags)
   {
      StringBuilder sql = _createSqlForFindFieldsFor();

      // Binds the record type's code, not the enum, because this is native SQL against
      // record_metadata.
      Query q = getSession().createSQLQuery(sql.toString())
         .setParameter("rectype", recId.getRecordType().getCode())
         .setParameter("recnum", recId.getRecordNumber())
         .setParameter("campusCode", recId.getCampusCode())
         .setParameterList("fieldTypeTags", fieldTypeTags);
      q.setReadOnly(true);

      List<Object[]> rows = (List<Object[]>)q.list();
      List<VarField> results = new ArrayList<VarField>();
      for (Object[] row : rows) {
         VarField vf = _buildVarFieldFromFindFieldsForRow(recId, row);
         results.add(vf);
      }
      return results;
   }

   /**
    * HQL text built on first use and then shared as a static by all instances.
    */
   private static String sGetVarFieldMetadata = null;

   @SuppressWarnings("unchecked")
   public List<VarFieldMetadata> getNonVirtualVarFieldMetadata(
         RecordType recType, List<RecordId> recNums,
         Character[] fieldTypeTags)
   {
      RecordIdDaoHibernate.checkInnReach(logger, recType);

      List<Integer> recNumList = Lists.newArrayList();
      for (RecordId id: recNums) {
         recNumList.add(id.getRecordNumber());
      }

      // Returns an immutable empty list when there are no record numbers or no tags.
      if (recNumList.size() == 0 || fieldTypeTags.length == 0 )
         return Collections.emptyList();

      if (sGetVarFieldMetadata == null) {
         Class<VarFieldMetadata> c = VarFieldMetadata.class;
         // The select new constructor expression builds VarFieldMetadata objects from each field
         // and its record id straight from the query.
         sGetVarFieldMetadata =
            new StringBuilder()
               .append(" select new ").append(c.getName())
               .append("(fld.group.record.recordId, fld) ")
               .append("from com.taltalix.record2.dao.VarFieldImpl fld where")
               .append(" fld.group.record.recordId.recordType = :rectype")
               .append(" and ")
               .append(" fld.group.record.recordId.recordNumber IN (:recnum)")
               .append(" and ")
               .append(" fld.group.record.recordId.campusCode = :campusCode")
               .append(" and ")
               .append(" fld.metadata.tag IN (:fieldTypeTags)")
               .append(" order by fld.group.record.recordId.id asc, fld.metadata.tag asc, fld.position asc")
               .toString();
      }

      // Campus code is bound to a fixed value, not taken from recNums, so the campus codes of the
      // passed RecordIds are ignored.
      Query q = getSession().createQuery(sGetVarFieldMetadata)
         .setParameter("rectype", recType)
         .setParameterList("recnum", recNumList)
         .setParameter("campusCode", "")
         .setParameterList("fieldTypeTags", fieldTypeTags);
      q.setReadOnly(true);

      return q.list();
   }

   public void delete(VarField field)
   {
      getSession().delete(field);
   }

   public VarField findById(long id)
   {
      // Session.get returns null when no row has this id.
      return (VarField)getSession().get(VarFieldImpl.class, id);
   }

   /**
    * Only gets data for a field occurence
    */
   public VarFieldData getVarFieldData(RecordKey recordKey, char cFieldTag, int nOccurence)
   {
      StringBuilder sb = new StringBuilder()
      .append("from VarFieldDataImpl fld where")
      .append(" fld.recordHash = :recordHash")
      .append(" AND fld.tag = :cFieldTag")
      .append(" AND fld.position = :nOccurence");

      // Matches one occurrence of one tag within one record, found through its hash.
      Query q = getSession().createQuery(sb.toString())
      .setParameter("recordHash", m_recordHashDao.getHash(recordKey))
      .setParameter("cFieldTag", cFieldTag)
      .setParameter("nOccurence", nOccurence);
      q.setReadOnly(true);

      try
      {
         // uniqueResult returns null when nothing matches and throws when more than one row
         // matches; in that case the key, tag and occurrence are logged and the exception is
         // rethrown.
         VarFieldDataImpl field = (VarFieldDataImpl)q.uniqueResult();
         if (field!=null)
            field.setRecordKey(m_recordHashDao.getKey(field.getRecordHash()));

         return field;
      }
      catch(HibernateException e)
      {
         //log the contents of the problem so we can track it down, this exception should never happen as
         //the query expects a unique result
         logger.error("VarFieldDaoHibernate::getVarFieldData corrupt record found, recordkey=" +
               recordKey + " field tag=" + cFieldTag + " nOccurence= " + nOccurence);
         throw e;
      }
   }

   /**
    * Get the first variable field to match any tag in a field occurence
    */
   public VarFieldData getFirstVarFieldDataForFldTagOcc(RecordKey recordKey, char cFieldTag, int nOccurence)
   {
      StringBuilder sb = new StringBuilder()
      .append("from VarFieldDataImpl fld where")
      .append(" fld.recordHash = :recordHash")
      .append(" AND fld.tag = :cFieldTag")
      .append(" AND fld.position = :nOccurence")
      .append(" ORDER BY fld.position, fld.id");

      // setMaxResults(1) keeps uniqueResult from failing when several rows share the tag and
      // occurrence; because position is fixed by the filter, the lowest id wins.
      Query q = getSession().createQuery(sb.toString())
      .setParameter("recordHash", m_recordHashDao.getHash(recordKey))
      .setParameter("cFieldTag", cFieldTag)
      .setParameter("nOccurence", nOccurence)
      .setMaxResults(1);
      q.setReadOnly(true);

      VarFieldDataImpl field = (VarFieldDataImpl)q.uniqueResult();
      if (field!=null)
         field.setRecordKey(m_recordHashDao.getKey(field.getRecordHash()));

      return field;
   }

   /**
    * Get the first variable field to match MARC tag
    */
   public VarFieldData getFirstVarFieldDataForMarc(RecordKey recordKey, String sMARCTag)
   {
      // Matches the MARC tag exactly, not by pattern, and takes the field with the lowest
      // position.
      StringBuilder sb = new StringBuilder()
      .append("from VarFieldDataImpl fld where")
      .append(" fld.recordHash = :recordHash")
      .append(" AND fld.marcTag = :sMARCTag")
      .append(" ORDER BY fld.position");

      Query q = getSession().createQuery(sb.toString())
      .setParameter("recordHash", m_recordHashDao.getHash(recordKey))
      .setParameter("sMARCTag", sMARCTag)
      .setMaxResults(1);
      q.setReadOnly(true);

      VarFieldDataImpl field = (VarFieldDataImpl)q.uniqueResult();
      if (field!=null)
         field.setRecordKey(m_recordHashDao.getKey(field.getRecordHash()));

      return field;
   }

   /**
    * Get the variable fields to match MARC tag
    */
   @SuppressWarnings("unchecked")
   public List<VarFieldDataImpl> getVarFieldDataForMarc(RecordKey recordKey, String sMARCTag)
   {
      StringBuilder sb = new StringBuilder()
      .append("from VarFieldDataImpl fld where")
      .append(" fld.recordHash = :recordHash")
      .append(" AND fld.marcTag = :sMARCTag")
      .append(" ORDER BY fld.position");

      // Unlike the method above, this returns every field with the MARC tag, in position order,
      // each with its key restored.
      Query q = getSession().createQuery(sb.toString())
      .setParameter("recordHash", m_recordHashDao.getHash(recordKey))
      .setParameter("sMARCTag", sMARCTag);
      q.setReadOnly(true);

      List<VarFieldDataImpl> fields = q.list();
      for (VarFieldDataImpl field: fields) {
         field.setRecordKey(m_recordHashDao.getKey(field.getRecordHash()));
      }

      return fields;
   }

   public Long save(VarField field)
   {
      // Returns the identifier that Hibernate generates for the new field.
      return (Long)getSession().save(field);
   }

   //
   // VarFieldType object persistence
   //

   public Collection<VarFieldType> findAllVarFieldTypes()
   {
      @SuppressWarnings("unchecked")
      Collection<VarFieldType> rv = getSession().createCriteria(VarFieldTypeImpl.class)
         .addOrder(Order.asc("displayOrder")).list();
      return rv;
   }

   public void update(VarFieldTypeImpl varFieldType)
   {
      // saveOrUpdate inserts a type that has no identifier yet and updates one that does.
      getSession().saveOrUpdate(varFieldType);
   }

   public void delete(VarFieldTypeImpl varFieldType)
   {
      getSession().delete(varFieldType);
   }

   public VarFieldTypeImpl getVarFieldTypeForRecordTypeAndCode(RecordType rectype, String code) {
      // The record type is matched as the one-character string of its code; the result is null if
      // no row matches, and uniqueResult throws if several do.
      return (VarFieldTypeImpl) getSession().createCriteria(VarFieldTypeImpl.class)
            .add(Restrictions.eq("hibernateRecordType", String.valueOf(rectype.getCode())))
            .add(Restrictions.eq("code", code))
            .uniqueResult();
   }

   //
   // MarcLabelType object persistence
   //

   public Collection<MarcLabelType> findAllMarcLabelTypes()
   {
      @SuppressWarnings("unchecked")
      Collection<MarcLabelType> rv = getSession().createCriteria(MarcLabelTypeImpl.class)
         .addOrder(Order.asc("displayOrder")).list();
      return rv;
   }

   public void update(MarcLabelTypeImpl marcLabelType)
   {
      // saveOrUpdate inserts a new label type or updates an existing one.
      getSession().saveOrUpdate(marcLabelType);
   }

   public void delete(MarcLabelTypeImpl marcLabelType)
   {
      getSession().delete(marcLabelType);
   }

   public MarcLabelTypeImpl getMarcLabelTypeForRecordTypeVarCodeAndMarc(RecordType rectype, String code,
         String marcTagPattern) {
      // Matches record type, variable field code and MARC tag pattern exactly; the result is null
      // if no row matches.
      return (MarcLabelTypeImpl) getSession().createCriteria(MarcLabelTypeImpl.class)
            .add(Restrictions.eq("hibernateRecordType", String.valueOf(rectype.getCode())))
            .add(Restrictions.eq("varFieldTypeCode", code))
            .add(Restrictions.eq("marcTagPattern", marcTagPattern))
            .uniqueResult();
   }

   public void populateSubfields() {
      // Calls the database function through a select, and the returned value is discarded.
      getSession().createSQLQuery("select iiirecord.pre_insrt_subfld()").uniqueResult();
   }
}
