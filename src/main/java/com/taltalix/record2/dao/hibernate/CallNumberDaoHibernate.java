/*
 * Reads call-number fields, meaning field groups tagged 'c', for bib records and their linked
 * holding and item records. It uses a Hibernate criteria query, a named query and native SQL. Rows
 * are returned as DetachedVarField objects built from the fetched metadata and content rather than
 * as the session's entities. Queries keyed only by bib record number match rows whose campus_code
 * is the empty string. findBibCallNumber needs recordHashDao to be set through its setter first.
 */
package com.taltalix.record2.dao.hibernate;

import com.taltalix.dataservice.dao.hibernate.DaoHibernateBase;
import com.taltalix.record2.DetachedVarField;
import com.taltalix.record2.FieldMetadata;
import com.taltalix.record2.Record;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordKeyVarField;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.VarField;
import com.taltalix.record2.VarFieldFormatter;
import com.taltalix.record2.dao.CallNumberDao;
import com.taltalix.record2.dao.RecordHashDao;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.criterion.Restrictions;

public class CallNumberDaoHibernate extends DaoHibernateBase implements CallNumberDao {

	/**
	 * Used only by findBibCallNumber, to turn a RecordKey into the hash bound to :bibRecordHash.
	 * If it is unset, that method throws NullPointerException.
	 */
	private RecordHashDao recordHashDao;
	
	/** {@inheritDoc} */
	public List<VarField> getAllUnsuppressedCallNumberFields(int bibRecordNumber) {
		// Runs the three-way UNION built below; doVarFieldQuery maps each three-column row to a
		// field.
		return doVarFieldQuery(getAllUnsuppressedCallNumberFieldsQuery(), bibRecordNumber);
	}

	/** {@inheritDoc} */
	public List<RecordKeyVarField> get_050_090_CallNumberFields(int bibRecordNumber) {
		// The named query must bind :recnum and return six columns in the order
		// doRecordKeyVarFieldQuery reads them.
		return doRecordKeyVarFieldQuery(getSession().getNamedQuery("com.taltalix.record2.dao.BibRecordImpl.getAll_050_090_CallNumberFields"), 
										bibRecordNumber);
	}

	/** {@inheritDoc} */
	@SuppressWarnings("unchecked")
	public List<VarField> getCallNumberFields(Record record) {
		// Joins varfield to its group, the group's record and that record's id, so a field matches
		// only when type, number and campus code all equal the given record's. No order is set, so
		// row order is whatever the database returns.
		List<VarField> fields = getSession().createCriteria(VarField.class)
				.createAlias("group", "group")
				.createAlias("group.record", "record")
				.createAlias("record.recordId", "recordId")
				.add(Restrictions.eq("group.tag", "c"))
				.add(Restrictions.eq("recordId.recordType", record.getRecordType()))
				.add(Restrictions.eq("recordId.recordNumber", record.getRecordNumber()))
				.add(Restrictions.eq("recordId.campusCode", record.getRecordId().getCampusCode()))
				.list();
		
		// Each field is rebuilt as a DetachedVarField from its metadata and content, one output
		// entry per fetched field, in the same order.
		List<VarField> outFields = new ArrayList<VarField>();
		
		for(VarField field:fields) {
			outFields.add(new DetachedVarField(field.getMetadata(),
											   field.getContent()));
		}
		
		return outFields;
	}

	
	/** {@inheritDoc} */
	public String findBibCallNumber(RecordKey recordKey) {
		// Gathers 'c' contents from three sources: the bib's own fields, fields of holding records
		// linked to the bib, and fields of item records linked to it. UNION drops duplicate
		// content strings across them.
		StringBuilder sb = new StringBuilder()
			.append("SELECT iiirecord.varfield.field_content ")
			.append("FROM iiirecord.varfield WHERE varfield.record_id = :bibRecordHash ")
			.append("AND varfield.field_type_tag = 'c' ")
			.append("UNION SELECT iiirecord.varfield.field_content ")
			.append("FROM iiirecord.varfield ")
			.append("JOIN iiirecord.bib_record_holding_record_link ")
			.append("ON varfield.record_id = bib_record_holding_record_link.holding_record_id ")
			.append("WHERE bib_record_holding_record_link.bib_record_id = :bibRecordHash ")
			.append("AND varfield.field_type_tag = 'c' ")
			.append("UNION SELECT iiirecord.varfield.field_content ")
			.append("FROM iiirecord.varfield ")
			.append("JOIN iiirecord.bib_record_item_record_link ")
			.append("ON varfield.record_id = bib_record_item_record_link.item_record_id ")
			.append("WHERE bib_record_item_record_link.bib_record_id = :bibRecordHash ")
			.append("AND varfield.field_type_tag = 'c'");
		
		// setMaxResults(1) makes uniqueResult return at most one row. With no ORDER BY, which
		// content wins when several exist is not fixed by the query. The result is null when none
		// exist.
		String sContent = (String) getSession().createSQLQuery(sb.toString())
												  .setParameter("bibRecordHash", recordHashDao.getHash(recordKey))
												  .setMaxResults(1)
												  .uniqueResult();
		
		// Only subfields a and b of the chosen content are returned.
		if (sContent != null)
		    return VarFieldFormatter.getSubFields(sContent, "ab", true);
		
		return null;
	}

	 /** {@inheritDoc} */
    public List<String> getBibCallNumberContent(int bibRecordNumber) {
        // Returns the raw field_content of the bib's own 'c' fields only. There is no suppression
        // filter and no holding or item fields, and the list is empty when nothing matches.
        StringBuilder sb = new StringBuilder()
                .append("SELECT iiirecord.varfield.field_content ")
                .append("FROM iiirecord.varfield JOIN iiirecord.field_group ")
                .append("ON iiirecord.varfield.field_group_id = iiirecord.field_group.id ")
                .append("JOIN iiirecord.record ON iiirecord.field_group.record_id = iiirecord.record.id ")
                .append("JOIN iiirecord.record_metadata ON iiirecord.record.record_metadata_id = iiirecord.record_metadata.id ")
                .append("WHERE iiirecord.record_metadata.record_type = 'b' ")
                .append("AND iiirecord.record_metadata.record_num = :recnum ")
                .append("AND iiirecord.record_metadata.campus_code = '' ")
                .append("AND iiirecord.field_group.field_type_tag = 'c' ");
        return getSession().createSQLQuery(sb.toString())
            .setParameter("recnum", bibRecordNumber)
            .list();
    }

	/**
	 * Each UNION branch filters on the suppression flag of the record that owns the field. The
	 * hrecord and irecord aliases join the record table a second time because iiirecord.record is
	 * already bound to the bib. The first branch drops fields of suppressed holdings, the second
	 * those of suppressed items, and the third the bib's own fields when the bib is suppressed.
	 */
	private String getAllUnsuppressedCallNumberFieldsQuery() {
		// Call number fields of the unsuppressed holdings, unsuppressed items and the unsuppressed bib itself
		StringBuilder sb = new StringBuilder() 
			.append("SELECT iiirecord.varfield.field_type_tag, iiirecord.varfield.marc_tag, iiirecord.varfield.field_content ")
			.append("FROM iiirecord.varfield JOIN iiirecord.field_group ")
			.append("ON iiirecord.varfield.field_group_id = iiirecord.field_group.id ")
			.append("JOIN iiirecord.holding_record ON iiirecord.field_group.record_id = iiirecord.holding_record.record_id ")
			.append("JOIN iiirecord.bib_record_holding_record_link ") 
			.append("ON iiirecord.holding_record.id = iiirecord.bib_record_holding_record_link.holding_record_id ")
			.append("JOIN iiirecord.bib_record ON iiirecord.bib_record_holding_record_link.bib_record_id = iiirecord.bib_record.id ")
			.append("JOIN iiirecord.record ON iiirecord.bib_record.record_id = iiirecord.record.id ")
			.append("JOIN iiirecord.record_metadata ON iiirecord.record.record_metadata_id = iiirecord.record_metadata.id ") 
			.append("JOIN iiirecord.record hrecord ON iiirecord. holding_record.record_id = hrecord.id ")
			.append("WHERE iiirecord.record_metadata.record_type = 'b' ")
			.append("AND iiirecord.record_metadata.record_num = :recnum ")
			.append("AND iiirecord.record_metadata.campus_code = '' ")
			.append("AND iiirecord.field_group.field_type_tag = 'c' ")
			.append("AND hrecord.is_suppressed = false ")
			.append("UNION SELECT iiirecord.varfield.field_type_tag, iiirecord.varfield.marc_tag, iiirecord.varfield.field_content ")
			.append("FROM iiirecord.varfield JOIN iiirecord.field_group ")
			.append("ON iiirecord.varfield.field_group_id = iiirecord.field_group.id ")
			.append("JOIN iiirecord.item_record ON iiirecord.field_group.record_id = iiirecord.item_record.record_id ")
			.append("JOIN iiirecord.bib_record_item_record_link ")
			.append("ON iiirecord.item_record.id = iiirecord.bib_record_item_record_link.item_record_id ")
			.append("JOIN iiirecord.bib_record ON iiirecord.bib_record_item_record_link.bib_record_id = iiirecord.bib_record.id ")
			.append("JOIN iiirecord.record ON iiirecord.bib_record.record_id = iiirecord.record.id ")
			.append("JOIN iiirecord.record_metadata ON iiirecord.record.record_metadata_id = iiirecord.record_metadata.id ")
			.append("JOIN iiirecord.record irecord ON iiirecord.item_record.record_id = irecord.id ")
			.append("WHERE iiirecord.record_metadata.record_type = 'b' ")
			.append("AND iiirecord.record_metadata.record_num = :recnum ")
			.append("AND iiirecord.record_metadata.campus_code = '' ")
			.append("AND iiirecord.field_group.field_type_tag = 'c' ")
			.append("AND irecord.is_suppressed = false ")
			.append("UNION SELECT iiirecord.varfield.field_type_tag, iiirecord.varfield.marc_tag, iiirecord.varfield.field_content ")
			.append("FROM iiirecord.varfield JOIN iiirecord.field_group ") 
			.append("ON iiirecord.varfield.field_group_id = iiirecord.field_group.id ") 
			.append("JOIN iiirecord.record ON iiirecord.field_group.record_id = iiirecord.record.id ") 
			.append("JOIN iiirecord.bib_record ON iiirecord.bib_record.record_id = iiirecord.record.id ")
			.append("JOIN iiirecord.record_metadata ON iiirecord.record.record_metadata_id = iiirecord.record_metadata.id ") 
			.append("WHERE iiirecord.record_metadata.record_type = 'b' ") 
			.append("AND iiirecord.record_metadata.record_num = :recnum ") 
			.append("AND iiirecord.record_metadata.campus_code = '' ") 
			.append("AND iiirecord.field_group.field_type_tag = 'c' ") 
			.append("AND iiirecord.record.is_suppressed = false ");

		return sb.toString();
	}
	
	/**
	 * Columns 0–2 (type code, number, campus code) form the owning record's key, columns 3–4 the
	 * MARC metadata, and column 5 the content. A column of another Java type throws
	 * ClassCastException.
	 */
	private List<RecordKeyVarField> doRecordKeyVarFieldQuery(Query query, int bibRecordNumber) {
		@SuppressWarnings("unchecked")
		List<Object[]> fields = query.setParameter("recnum", bibRecordNumber)
									 .list();
		
		List<RecordKeyVarField> varfields = new ArrayList<RecordKeyVarField>();
		
		for(Object[] field : fields) {
			varfields.add(new RecordKeyVarField(
					new RecordKey(
						RecordType.getByCode((Character)field[0]), 
						(Integer)field[1], 
						(String)field[2]),
					new DetachedVarField(
							FieldMetadata.createMarc((Character)field[3], (String)field[4]),
							(String)field[5])));
		}
		
		return varfields;
	}
	
	/**
	 * Columns match the SELECT list of getAllUnsuppressedCallNumberFieldsQuery: field_type_tag,
	 * marc_tag and field_content. An empty result gives an empty list.
	 */
	private List<VarField> doVarFieldQuery(String query, int bibRecordNumber) {
		@SuppressWarnings("unchecked")
		List<Object[]> fields = getSession().createSQLQuery(query)
											.setParameter("recnum", bibRecordNumber)
											.list();
		
		List<VarField> varfields = new ArrayList<VarField>();

		FieldMetadata fm;
		for(Object[] field : fields) {
			fm = FieldMetadata.createAny((Character)field[0], (String)field[1]);
			String content = (String) field[2];

			varfields.add(new DetachedVarField(
					fm,
					content));
		}
		
		return varfields;
	}

	/**
	 * Must be called before findBibCallNumber is used.
	 */
	public void setRecordHashDao(RecordHashDao recordHashDao) {
		this.recordHashDao = recordHashDao;
	}
}
