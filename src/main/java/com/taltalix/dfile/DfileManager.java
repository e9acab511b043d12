package com.taltalix.dfile;

import com.google.common.base.Optional;
import com.taltalix.record2.MarcLabelType;
import com.taltalix.record2.RecordCatmaintInfo;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordMetadataCampus;
import com.taltalix.record2.RecordPropertyId;
import com.taltalix.record2.RecordRange;
import com.taltalix.record2.RecordSpec;
import com.taltalix.record2.RecordStatus;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.VarFieldData;
import com.taltalix.record2.VarFieldDelta;
import com.taltalix.record2.VarFieldType;
import com.taltalix.recordproperty.RecordPropertyType;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The dfile API: reading, updating and deleting records and their metadata.
 */
public interface DfileManager {

    enum ErrorCodes
    {
        WM_OKAY              (0, "Okay"),
        WM_DELETED           (-2, "Record has been deleted"),
        WM_NOT_EXIST         (-6, "Record does not exist"),
        WM_ILLEGAL_RECTYPE   (-7, "Record type does not exist or not supported"),
        WM_UNKNOWN           (-12, "Unknown error"),
        WM_ILLEGAL_STATE     (-13, "Record not deleted but does not exist");

        private int code;
        private String errString;

        ErrorCodes(int code, String errorString) {
            this.code = code;
            this.errString = errorString;
        }

        public int getCode() {
            return code;
        }

        public String getErrorString() {
            return errString;
        }
    }

    /**
     * Modify a per-record property value.
     *
     * @param recordId the target record
     * @param propertyId the target property id
     * @param value the new value
     */
    public void setRecordProperty (RecordId recordId, RecordPropertyId propertyId, Object value);

    /**
     * Modify properties for a given record.
     *
     * @param recordId the target record
     * @param properties the property values by property id
     */
    public void setRecordProperties (RecordId recordId, Map<RecordPropertyId, Object> properties);

    /**
     * Update a given record
     *
     * @param recordId the target record
     * @param fixFields fix field data for the given record
     * @param fieldGroupTags tag subset of the fields for the given record
     * @param varFields var field data for the given record
     */
    public void updateRecord (RecordId recordId, Map<Integer, String> fixFields, String fieldGroupTags, List<String> varFields);

    /**
     * Update a given record
     *
     * @param recordId the target record
     * @param fixFields fix field data for the given record
     * @param fieldGroupTags tag subset of the fields for the given record
     * @param varFields var field data for the given record
     * @param properties record property overrides
     */
    public void updateRecord (RecordId recordId, Map<Integer, String> fixFields, String fieldGroupTags, List<String> varFields, Map<String, String> properties);

    /**
     * Delta a given record
     *
     * @param recordKey the target record
     * @param controlFixFields control fixed fields included in delta - can be null
     * @param varFieldDeltas var field data
     * @param linkedRecords linked records - can be null
     * @param properties record property overrides
     * @return the result of the delta
     */
    public DeltaResult deltaRecord (RecordKey recordKey, Map<Integer, String> controlFixFields, Collection<VarFieldDelta> varFieldDeltas, Collection<RecordKey> linkedRecords, Map<String,String> properties);

    /**
     * Used by the record cache directly
     */
    @Deprecated
    public Collection<NewRecordField> deltaRecordCache(Collection<RecordDelta> recordDelta);

    /**
     * Used by the record cache directly
     */
    public void updateRecordCache(Collection<RecordNew> records);

    /**
     * Delete given record
     *
     * @param recordId the target record
     * @param deleteDate date deleted
     */
    public void deleteRecord (RecordId recordId, Date deleteDate);

    /**
     * Delete given record
     *
     * @param recordId the target record
     * @param deleteDate date deleted
     * @param catMaintData cat maintenance info
     */
    public void deleteRecord (RecordId recordId, Date deleteDate, RecordCatmaintInfo catMaintData);

    /**
     * Delete given record
     *
     * @param recordId the target record
     * @param deleteDate date deleted
     * @param cascade
     * @param catMaintData cat maintenance info
     * @param campus
     * @param recType
     */
    public void deleteRecord (RecordId recordId, Date deleteDate, boolean cascade, RecordCatmaintInfo catMaintData, Optional<String> campus, Optional<String>recType);
    /**
     * Recursively delete given record
     *
     * @param recordId the target record
     * @param deleteDate date deleted
     * @param cascadeToItems how many levels of linked records are to be deleted
     */
    public void deleteRecordCascade (RecordId recordId, Date deleteDate, int cascadeToItems);
    /**
     * Recursively delete given record
     *
     * @param recordId the target record
     * @param deleteDate date deleted
     * @param cascadeToItems how many levels of linked records are to be deleted
     * @param campus
     * @param recType
     */
    public void deleteRecordCascade (RecordId recordId, Date deleteDate, int cascadeToItems, Optional<String> campus, Optional<String> recType);

    /**
     * Get the record object for given record
     *
     * @param recordId the target record
     */
    @Deprecated
    public RecordInfo getRecordInfo (RecordId recordId, Set<Integer> nonIdleFixTags, String xfixTags, Set<String> nonIdleVarTags);

    /**
     * Get the record object for given record under given specs
     *
     * @param recordId the target record
     * @param spec the requested field specifications
     */
    public RecordInfo getRecordInfoForRead (RecordId recordId, RecordSpec spec);

    /**
     * Get the record object for given record under given specs
     *
     * @param recordId the target record
     * @param spec the requested field specifications
     */
    public RecordInfo getRecordInfoForUpdate (RecordId recordId, RecordSpec spec);

    /**
     * Get the record object for given records
     *
     * @param recordIds the target records
     */
    public MultiRecordInfo getMultiRecordInfo (Collection<RecordKey> recordIds,
                                               RecordSpec spec, final int nextRecNumLimit);

    /**
     * Get the record object for given records
     *
     * @param recordIds the target records
     */
    public MultiRecordInfo getMultiRecordInfoForUpdate (Collection<RecordKey> recordIds,
                                                        RecordSpec spec, final int nextRecNumLimit );

    /**
     * Get the record object for given records each of which may be requested under a different spec
     *
     * @param recordIds the target records
     * @param specs the target specs
     */
    public Collection<RecordInfo> getMultiRecordInfoForTypes (Collection<RecordKey> recordIds,
                                               Map<String, RecordSpec> specs);

    /**
     * Upload a set of record ranges
     *
     * @param ranges the new ranges
     * @return true on success, false otherwise
     */
    public boolean uploadRecordRanges (Collection<RecordRange> ranges);

    /**
     * Get the max acct unit for the given record type
     *
     * @param recordType the target record type
     */
    public int getMaxAcctUnitByRecordType (RecordType recordType);

    /**
     * Gets the maximum account unit across all record types
     *
     * @return the max acct unit
     */
    public int getMaxAcctUnit ();

    /**
     * Fetch the address tags for the given record type
     *
     * @param recordType requested record type
     */
    public Collection<Character> getAddressTags (RecordType recordType);

    /**
     * Get the VarFieldTypes
     *
     * @return all var field types
     */
    public Collection<VarFieldType> getAllVarFieldTypes ();

    /**
     * Upload the VarFieldTypes
     *
     * @param varFieldTypes var field types
     */
    public void uploadAllVarFieldTypes (final Collection<VarFieldType> varFieldTypes);

    /**
     * Get the MarcLabelTypes
     *
     */
    public Collection<MarcLabelType> getAllMarcLabelTypes ();

    /**
     * Upload the MarcLabelTypes
     *
     * @param marcLabelTypes marc label types
     */
    public void uploadAllMarcLabelTypes (final Collection<MarcLabelType> marcLabelTypes);

    /**
     * Get the given var field fields from the given record keys
     *
     * @param recordIds requested records
     * @param xfixTags var field tags that must be returned
     */
    public Collection<VarFieldData> getVarfieldsByTag (final Collection<RecordKey> recordIds, String xfixTags);

    /**
     * Get the campuses, hierarchy, etc.
     */
    public Collection<RecordMetadataCampus> getRecordMetadataCampuses ();

    /**
     * Query the given record's status
     *
     * @param recordId the target record
     */
    public RecordStatus getRecordStatus (final RecordKey recordId);

    /**
     * Query the status of a set of records, given as a range or a collection
     *
     * @param request the target records
     */
    public List<RecordStatus> getMultiRecordStatus (final MultiRecordStatusRequest request);

    /**
     * Change the given record status
     *
     * @param recordId the target record
     * @param suppress
     */
    public RecordStatus setRecordStatus (final RecordKey recordId, final boolean suppress);

    /**
     *
     * @param agencyId
     * @param lowerBound
     * @param upperBound
     * @return
     */
    public Set<Integer> getRecordNumForMatchingAgency (int agencyId, int lowerBound, int upperBound);

    public Integer getItemCountMatchingAgency (int agencyId, int lowerBound);
    public Integer getItemCountMatchingAgencyAndDate (int agencyId, int lowerBound, String startDate, String endDate);
    public Integer getFirstItemRecNumberMatchingAgency (int agencyId, int lowerBound);

    public void uploadSuppressRuleFile(String path);

    // Utility functions
    public RecordPropertyType lookupRecordPropertyType (RecordPropertyId name);
    public boolean recordPropertyIsExpanded (RecordPropertyId propId);
}
