/*
 * Keeps a right-result-exact flag in memory, bucketed by the last decimal digit of a record id.
 * The constructor fills ten buckets, keys 0 through 9, each starting false. isRightResultExact and
 * setRightResultExact map an id to its bucket through getLastDigit and read or write that bucket's
 * XmlRecord. Ids ending in the same digit therefore share one flag, and a null id always lands in
 * bucket 0.
 */
package com.taltalix.xmlrecord;

import com.taltalix.oai.OaiRecord;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InMemoryXmlRecordManager implements XmlRecordManager {

    /**
     * Keyed 0 to 9 so each digit getLastDigit can return finds an entry; removing a key would make
     * get return null and the callers throw NullPointerException.
     */
    private Map<Integer, XmlRecord> xmlrecords;

    public InMemoryXmlRecordManager() {
        xmlrecords = new HashMap<>();
        // Each bucket starts at false rather than null, so unboxing to boolean in
        // isRightResultExact always has a value to read.
        xmlrecords.put(0, new XmlRecord(false));
        xmlrecords.put(1, new XmlRecord(false));
        xmlrecords.put(2, new XmlRecord(false));
        xmlrecords.put(3, new XmlRecord(false));
        xmlrecords.put(4, new XmlRecord(false));
        xmlrecords.put(5, new XmlRecord(false));
        xmlrecords.put(6, new XmlRecord(false));
        xmlrecords.put(7, new XmlRecord(false));
        xmlrecords.put(8, new XmlRecord(false));
        xmlrecords.put(9, new XmlRecord(false));
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public XmlRepository findRepositoryByCode(String sRepositoryCode) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public XmlDocument getXmlDocument(String repositoryCode, String repositoryKey) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public UpdateResult updateOaiRecord(String repositoryCode, OaiRecord record, Date harvestedOn) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean deleteRecordByRepositoryKey(String repositoryCode, String localId) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int deleteRecordsByDateRange(String repositoryCode, Date startDate, Date endDate) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int deleteRecordsByRepository(String repositoryCode) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public XmlRecordId getLastRecordId() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public TransformResult transformRecord(XmlRecordId recordId, TransformType type) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void updateSetsByCode(String repositoryCode, Map<String, String> setMap) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean isRightResultExact(XmlRecordId recordId) {
        // Example: an id whose value prints as 1234 reads bucket 4, the same flag as ids 4 or
        // 98764.
        return (xmlrecords.get(getLastDigit(recordId)).isRightResultExact());
    }

    @Override
    public void setRightResultExact(XmlRecordId recordId, boolean isRightResultExact) {
        // Writes the shared bucket, so setting the flag for id 12 also changes what id 42 reports.
        xmlrecords.get(getLastDigit(recordId)).setRightResultExact(isRightResultExact);
    }

    public int deleteRecordsByRepositoryAndSets(String repositoryCode, List<String> setCodeList) {
        return 0;
    }

    @Override
    public int deleteByXRecordId(List<String> xRecordIdList) {
        return 0;
    }

    /**
     * Turns the id's value into its decimal string and parses only the final character, so 1234
     * gives 4 and 7 gives 7; the result stays within 0 to 9 whenever that character is a digit,
     * and parseInt throws NumberFormatException otherwise.
     */
    private int getLastDigit(XmlRecordId xmlRecordId) {
        if (xmlRecordId != null) {
            String str = String.valueOf(xmlRecordId.getValue());
            return Integer.parseInt(str.substring(str.length() - 1));
        }
        // A null id falls back to bucket 0 instead of failing.
        return 0;
    }

    @Override
    public int deleteRecordsByRepositoryAndSets(String repositoryCode, List<String> setCodeList, Date beginDate, Date endDate) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int deleteRecordsByRepositoryAndSets(String repositoryCode, List<String> setCodeList, Date beginDate, Date endDate, int queryLimit) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public DeleteStatus getDeleteStatus() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getRecordCountBySetName(String setName, String repositoryCode) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getRecordCountByRepository(String repositoryCode) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Date getHarvestedDate(XmlRecordId recordId) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public List<XmlRecordCompositeKey> findRightResultXmlRecordKeys(int offset, int pageSize, boolean isRightResult) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setRightResultXmlRecordKeys(List<XmlRecordCompositeKey> keys, boolean isRightResult) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Holds one bucket's flag as a Boolean; a null passed straight to its setter would be stored
     * and then throw when the manager unboxes it.
     */
    public static class XmlRecord {

        private Boolean isRightResultExact;

        public XmlRecord(Boolean isRightResultExact) {
            this.isRightResultExact = isRightResultExact;
        }

        public Boolean isRightResultExact() {
            return isRightResultExact;
        }

        public void setRightResultExact(Boolean rightResultExact) {
            this.isRightResultExact = rightResultExact;
        }
    }
}
