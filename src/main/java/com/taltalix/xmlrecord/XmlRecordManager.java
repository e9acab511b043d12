/*
 * Declares the operations on the store of harvested XML records, addressed by repository code,
 * record key, record id or set: looking up repositories and XML, storing an OAI record with its
 * harvest date, deleting records singly or in bulk, transforming by TransformType, and reading or
 * setting the right-result flags.
 */
package com.taltalix.xmlrecord;

import com.taltalix.oai.OaiRecord;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The store of harvested XML records: repositories, records, their transforms, deletion and the
 * "right result" flags.
 */
public interface XmlRecordManager {

	boolean isEnabled();

	XmlRepository findRepositoryByCode(String sRepositoryCode);

	XmlDocument getXmlDocument(String repositoryCode, String repositoryKey);

	/**
	 * Returns an UpdateResult whose status tells whether the record was inserted, updated, deleted
	 * or left unchanged.
	 */
	UpdateResult updateOaiRecord(String repositoryCode, OaiRecord record, Date harvestedOn);

	boolean deleteRecordByRepositoryKey(String repositoryCode, String localId);

	int deleteRecordsByDateRange(String repositoryCode, Date startDate, Date endDate);

	int deleteRecordsByRepository(String repositoryCode);

	XmlRecordId getLastRecordId();

	TransformResult transformRecord(XmlRecordId recordId, TransformType type);

	void updateSetsByCode(String repositoryCode, Map<String, String> setMap);

	boolean isRightResultExact(XmlRecordId recordId);

	void setRightResultExact(XmlRecordId recordId, boolean isRightResultExact);

	int deleteByXRecordId(List<String> xRecordIdList);

	int deleteRecordsByRepositoryAndSets(String repositoryCode, List<String> setCodeList, Date beginDate, Date endDate);

	int deleteRecordsByRepositoryAndSets(String repositoryCode, List<String> setCodeList, Date beginDate, Date endDate, int queryLimit);

	DeleteStatus getDeleteStatus();

	int getRecordCountBySetName(String setName, String repositoryCode);

	int getRecordCountByRepository(String repositoryCode);

	Date getHarvestedDate(XmlRecordId recordId);

	/**
	 * Pages through the record keys carrying the given flag, with offset and page size choosing
	 * the slice.
	 */
	List<XmlRecordCompositeKey> findRightResultXmlRecordKeys(int offset, int pageSize, boolean isRightResult);

	void setRightResultXmlRecordKeys(List<XmlRecordCompositeKey> keys, boolean isRightResult);
}
