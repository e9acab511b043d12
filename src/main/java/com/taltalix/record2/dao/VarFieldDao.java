package com.taltalix.record2.dao;

import com.taltalix.record2.AuthorityFieldConsumer;
import com.taltalix.record2.AuthorityFieldMatcher;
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

import java.util.Collection;
import java.util.List;

/**
 * Defines the Data Access Object which retrieves varFields.
 * 
 */
public interface VarFieldDao {

	public List<VarField> findAll(RecordId recordId);

	/**
	 * Overloads differ in how fields are picked: tags, tags plus indicators, field ids, or
	 * matchers.
	 */
	public List<VarField> findAllForRecordKeys(Collection<RecordKey> recordKeys, Character[] tags);
	
	public Collection<? extends VarFieldData> findAllDataForRecordKeys(Collection<RecordKey> recordKeys, Character[] tags);

	public Collection<? extends VarFieldData> findAllDataForRecordKeys(Collection<RecordKey> recordKeys, Character[] tags, String[] indicators);

	/**
	 * Find all varfields data according to list of field ids.(tag and marctag)
	 * 
	 * @param recordKeys
	 * @param fieldIds
	 * @return collection of varfield data for given recordKeys
	 */
	public Collection<VarFieldData> findAllDataForRecordKeys(Collection<RecordKey> recordKeys, RecordFieldId... fieldIds);
	
	/**
	 * @param recordKeys
	 * @param fieldIds
	 * @return collection of varfield data for given recordKeys
	 */
	public Collection<? extends VarFieldData> findMatchingDataForRecordKeys(Collection<RecordKey> recordKeys, Iterable<VarFieldMatcher> fieldIds);
	

	/**
	 * Hands off the authority fields found by the matchers for the given
	 * records to the consumer.
	 * 
	 */
	public void consumeAuthorityFieldsFor(Collection<RecordKey> recordKeys,
	        Iterable<AuthorityFieldMatcher> matchers, AuthorityFieldConsumer consumer);
	
	/**
	 * Takes a loaded Record, where findAll takes only its RecordId.
	 */
	public List<VarField> findAllForRecord(Record record);

	public List<VarField> findFieldsFor(RecordId recordId, Character[] tags);

	/**
	 * For the giving set of record ids, retrieves all non-virtual field
	 * metadata with a given record type present on any record in any order.
	 * 
	 * @param recordType
	 *            Appropriate for the given recordIds.
	 * @param recordIds
	 *            Records to have varfield metadata gathered from.
	 * @return Empty list if none found or an unmodifiable list of field
	 *         meta-descriptors.
	 */
	public List<VarFieldMetadata> getNonVirtualVarFieldMetadata(RecordType recordType,
	        List<RecordId> recordIds, Character[] tags);

	/**
	 * Overload chosen by static type: a VarField goes here, a VarFieldTypeImpl or
	 * MarcLabelTypeImpl to the matching delete below.
	 */
	public void delete(VarField field);

	/**
	 * Addresses the field by position, unlike getFirstVarFieldDataForFldTagOcc, which takes an
	 * occurrence.
	 */
	public VarFieldData getVarFieldData(RecordKey recordKey, char tag, int position);

	public VarFieldData getFirstVarFieldDataForFldTagOcc(RecordKey recordKey,
	        char tag, int occurrence);

	/**
	 * get the first varfield content given recordkey and marcTag.
	 * 
	 * @param recordKey
	 *            - to locate the record
	 * @param marcTag
	 *            - i.e. 100, 650 etc (no indicators)
	 * @return either an instance of VarFieldData or null if not found.
	 */
	public VarFieldData getFirstVarFieldDataForMarc(RecordKey recordKey, String marcTag);

	/**
	 * get varfield content (multiple entries possible) given recordkey and
	 * marcTag.
	 * 
	 * @param recordKey
	 *            - to locate the record
	 * @param marcTag
	 *            - i.e. 100, 650 etc (no indicators)
	 * @return a possibly empty list of VarFieldDataImpl instances.
	 */
	public List<VarFieldDataImpl> getVarFieldDataForMarc(RecordKey recordKey, String marcTag);

	public VarField findById(long fieldId);

	/**
	 * Interface methods without a modifier are still public.
	 */
	Long save(VarField varField);

	/*
	 * VarField type-code management methods.
	 * 
	 * These methods will be used by the various UI's where VarFieldType values
	 * (used to determine the various type codes) will have a text name
	 * associated with them in various languages. This information will, by
	 * default(for most UI's), be the only information needed to use the
	 * VarFieldDao but these methods allow one, for ex. the admin II module, to
	 * view and alter the attributes assocaiated with each type code.
	 */
	public Collection<VarFieldType> findAllVarFieldTypes();

	/**
	 * Returns the concrete type because update and delete below accept only VarFieldTypeImpl.
	 */
	public VarFieldTypeImpl getVarFieldTypeForRecordTypeAndCode(RecordType recordType, String code);

	public void update(VarFieldTypeImpl varFieldType);

	public void delete(VarFieldTypeImpl varFieldType);

	/*
	 * MarcLabelType management methods.
	 * 
	 * These methods will be used by the various UI's where MarcLabelType values
	 * (used to further distinguish the varfield type codes by also taking their
	 * marc tags into consideration) will have a text name associated with them
	 * in various languages. This information will, by default(for most UI's), be
	 * the only information needed to use the VarFieldDao but these methods
	 * allow one, for ex. the admin II module, to view and alter the attributes
	 * assocaiated with each marclabel type code.
	 */
	public Collection<MarcLabelType> findAllMarcLabelTypes();

	/**
	 * Returns the concrete type because update and delete below accept only MarcLabelTypeImpl.
	 */
	public MarcLabelTypeImpl getMarcLabelTypeForRecordTypeVarCodeAndMarc(RecordType recordType, String varCode, String marcTag);

	public void update(MarcLabelTypeImpl marcLabelType);

	public void delete(MarcLabelTypeImpl marcLabelType);

	/**
	 * Auto-populates the 'sub' field in varfield instances if needed across
	 * the entire set of current VarField instances.
	 */
	public void populateSubfields();

}
