/*
 * Data access contract for control fields and leader fields: persist, delete and find by id for
 * each kind, the 008 field of one record key, and a bulk load over many record keys limited to the
 * given control field types.
 */
package com.taltalix.record2.dao;

import com.taltalix.record2.ControlField;
import com.taltalix.record2.LeaderField;
import com.taltalix.record2.RecordKey;

import java.util.Collection;
import java.util.Set;

/**
 * Interface for Control Field Data Access Objects.
 * 
 * 
 */
public interface ControlFieldDao {

	void persist(ControlField transientInstance);

	void delete(ControlField persistentInstance);

	ControlFieldImpl findControlFieldById(Long id);

	void persist(LeaderField transientInstance);

	void delete(LeaderField persistentInstance);

	LeaderField findLeaderById(Long id);

	ControlFieldImpl get008(RecordKey key);

	/**
	 * The fields set restricts which control field types are loaded for the given record keys.
	 */
	Collection<? extends ControlField> findAllDataForRecordKeys(Collection<RecordKey> keys,Set<ControlField.ControlFieldType> fields);
}
