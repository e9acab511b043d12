/*
 * Client-side proxy for the DFILE record service. Supported calls build a named request via
 * ClientSupport, put record ids, specs and other arguments into the body as plain fields or
 * through a replaceable DfileMarshaller, send it and decode the response body. Record property
 * types go through a CachingRecordPropertyTypeLookupImpl whose callback is this object, and
 * typeFromCallback answers that callback with a lookupRecordPropertyType request. Many interface
 * methods throw UnsupportedOperationException instead of contacting the service.
 */
package com.taltalix.dfile.client;

import com.google.common.base.Optional;
import com.taltalix.dfile.DeltaResult;
import com.taltalix.dfile.DfileManager;
import com.taltalix.dfile.MultiRecordInfo;
import com.taltalix.dfile.MultiRecordStatusRequest;
import com.taltalix.dfile.NewRecordField;
import com.taltalix.dfile.RecordDelta;
import com.taltalix.dfile.RecordInfo;
import com.taltalix.dfile.RecordNew;
import com.taltalix.dfile.message.DfileMarshaller;
import com.taltalix.record2.CachingRecordPropertyTypeLookupImpl;
import com.taltalix.record2.MarcLabelType;
import com.taltalix.record2.RecordCatmaintInfo;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordMetadataCampus;
import com.taltalix.record2.RecordPropertyId;
import com.taltalix.record2.RecordPropertyTypeLookupCallback;
import com.taltalix.record2.RecordRange;
import com.taltalix.record2.RecordSpec;
import com.taltalix.record2.RecordSpecImpl;
import com.taltalix.record2.RecordStatus;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.VarFieldData;
import com.taltalix.record2.VarFieldDelta;
import com.taltalix.record2.VarFieldType;
import com.taltalix.recordproperty.RecordPropertyType;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.Message;
import com.taltalix.service.ws.client.ClientSupport;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClientDfileManager extends ClientSupport implements DfileManager, RecordPropertyTypeLookupCallback {
	
	/**
	 * Starts as a new DfileMarshaller. Each method reads this field when it runs, so setMarshaller
	 * affects every call made after it.
	 */
	private DfileMarshaller m_marshaller = new DfileMarshaller();
	
	/**
	 * Field initializers, including recordPropertyTypeLookup declared at the end of the class, run
	 * before this constructor body, so the lookup already exists when this instance is registered
	 * as its callback.
	 */
	public ClientDfileManager() {
		recordPropertyTypeLookup.setCallback(this);
	}
	
	@Override
	public boolean isEnabled() {
		// Uses ClientSupport's answer unchanged, unlike ClientDeletedRecordManager, which reads a
		// configuration setting instead.
		return super.isEnabled();
	}
	
	/**
	 * Replaces the marshaller for all later requests and responses. A call that is already running
	 * keeps the instance it read from the field.
	 */
	public void setMarshaller(DfileMarshaller marshaller) {
		m_marshaller = marshaller;
	}
	
	@Override
	public void setRecordProperty(RecordId recordId, RecordPropertyId propId, Object value) {
		throw new UnsupportedOperationException("Not implemented!!!");
	}
	@Override
	public void setRecordProperties(RecordId recId, Map<RecordPropertyId, Object> valuesById) {
		throw new UnsupportedOperationException("Not implemented!!!");
	}
	
	@Override
	public void updateRecord(RecordId recId, Map<Integer, String> fixflds, String fieldGroupTags, List<String> varflds) {
		Message request = createRequest("updateRecord");
		// The record id is flattened into a rectype code string and a recnum number rather than
		// marshalled as one object.
		request.getBody().setString("rectype", recId.getRecordType().getCodeStr() );
		request.getBody().setLong("recnum",  recId.getRecordNumber());
		request.getBody().setStrings("fields", varflds);
		request.getBody().setString("fieldGroupTags", fieldGroupTags);
		sendRequest(request);
	}
	@Override
	public void updateRecord(RecordId recId, Map<Integer, String> fixflds, String fieldGroupTags,
			List<String> varflds, Map<String, String> properties) {
		throw new UnsupportedOperationException("Not implemented!!!");
	}
	
	@Override
	public void updateRecordCache(Collection<RecordNew> newRecords) {
		throw new UnsupportedOperationException("Not implemented!!!");
	}
	
	@Override
	public void deleteRecord(RecordId recordId, Date deletionDate) {
		// Delegates to the three-argument form with a RecordCatmaintInfo built from two empty
		// strings and zero. The request then carries those values for userName, programCode and
		// statGroupCodeNum.
		deleteRecord( recordId, deletionDate, new RecordCatmaintInfo("","",0));
	}
	
	@Override
	public void deleteRecord(RecordId recordId, Date deletionDate, RecordCatmaintInfo catInfo) {
		// Each part of the RecordId and of the RecordCatmaintInfo goes into its own body key; only
		// the date needs the marshaller.
		Message request = createRequest("deleteRecord");
		request.getBody().setString("rectype",recordId.getRecordType().getCodeStr());
		request.getBody().setInt("recnum",recordId.getRecordNumber());
		request.getBody().setString("campus",recordId.getCampusCode());
		request.getBody().setString("userName",catInfo.getUserName());
		request.getBody().setString("programCode",catInfo.getProgramCode());
		request.getBody().setInt("statGroupCodeNum",catInfo.getStatGroupCodeNum());
		m_marshaller.marshalDate(request.getBody(), "date", deletionDate);
		sendRequest(request);
	}
	@Override
	public void deleteRecord(RecordId recId, Date deletionDate, boolean checkPostProcessing,
			RecordCatmaintInfo catInfo, Optional<String> deletedRecordToken, Optional<String> username) {
		throw new UnsupportedOperationException("Not implemented!!!");
	}
	
	@Override
	public void deleteRecordCascade(RecordId recordId, Date deletionDate, int nLevels) {
		// Uses the same id and date encoding as deleteRecord, and passes nLevels through unchanged
		// under levels.
		Message request = createRequest("deleteRecordCascade");
		request.getBody().setString("rectype",recordId.getRecordType().getCodeStr());
		request.getBody().setInt("recnum",recordId.getRecordNumber());
		request.getBody().setString("campus",recordId.getCampusCode());
		request.getBody().setInt("levels", nLevels);
		m_marshaller.marshalDate(request.getBody(), "date", deletionDate);
		sendRequest(request);
	}
	
	@Override
	public void deleteRecordCascade(RecordId recId, Date deletionDate, int nLevels,
			Optional<String> deletedRecordToken, Optional<String> username) {
		throw new UnsupportedOperationException("Not implemented!!!");	
	}
	
	@Override
	public MultiRecordInfo getMultiRecordInfo(Collection<RecordKey> recordKeys, RecordSpec recordSpec, int nLinkLevel) {
		Message request = createRequest("getMultiRecordInfo");
		// The keys and the spec are marshalled as structured values, and the reply is decoded as a
		// single MultiRecordInfo under recordInfos.
		m_marshaller.marshalCollection(request.getBody(), "recordKeys", recordKeys, RecordKey.class);
		m_marshaller.marshal(request.getBody(), "recordSpec", recordSpec);
		request.getBody().setInt("linkLevel",nLinkLevel);
		Message response = sendRequest(request);
		return m_marshaller.unmarshal(response.getBody(), "recordInfos", MultiRecordInfo.class);
	}
	@Override
	public Collection<RecordInfo> getMultiRecordInfoForTypes(
			Collection<RecordKey> recordKeys,
			Map<String, RecordSpec> recordSpecs) {
		// The spec map is marshalled with RecordSpec as its value type, and the reply comes back
		// as a flat collection of RecordInfo under recordInfos.
		Message request = createRequest("getMultiRecordInfoForType");
		m_marshaller.marshalCollection(request.getBody(), "recordKeys", recordKeys, RecordKey.class);
		m_marshaller.marshalMap(request.getBody(), "recordSpecs", recordSpecs, RecordSpec.class);
		Message response = sendRequest(request);
		return m_marshaller.unmarshalCollection(response.getBody(), "recordInfos",  RecordInfo.class);
	}
	
	@Override
	public RecordInfo getRecordInfo(RecordId recId, Set<Integer> fixflds, String fieldGroupTags, Set<String> properties) {
		// Bundles the three selectors into a RecordSpecImpl and reuses the read path, so both
		// methods send the same request.
		RecordSpec spec = new RecordSpecImpl( fixflds, fieldGroupTags, properties );
		return getRecordInfoForRead( recId, spec );
	}
	@Override
	public RecordInfo getRecordInfoForRead(RecordId recordId, RecordSpec recordSpec) {
		// Sends the record id as separate fields. The reply goes through the marshaller's
		// dedicated unmarshalRecordInfo, not the generic rv key that getRecordInfoForUpdate uses.
		Message request = createRequest("getRecordInfo");
		request.getBody().setString("rectype",recordId.getRecordType().getCodeStr());
		request.getBody().setInt("recnum",recordId.getRecordNumber());
		request.getBody().setString("campus",recordId.getCampusCode());
		
		request.getBody().setString("fieldGroupTags", recordSpec.getFieldGroupTags());
		Message response = sendRequest(request);
		return m_marshaller.unmarshalRecordInfo( response.getBody());
	}
	
	@Override
	public DeltaResult deltaRecord(RecordKey recordKey, Map<Integer, String> fixflds, Collection<VarFieldDelta> varflds,
			Collection<RecordKey> links, Map<String, String> properties) {
		Message request = createRequest("deltaRecord");
		// The key, the var field deltas, the links and the properties are each marshalled under
		// their own key. The reply is read as a DeltaResult stored under rv.
		m_marshaller.marshal(request.getBody(), "recordkey", recordKey);
		m_marshaller.marshalCollection(request.getBody(), "varflds", varflds, VarFieldDelta.class);
		m_marshaller.marshalCollection(request.getBody(), "links", links, RecordKey.class);
		m_marshaller.marshal(request.getBody(), "properties", properties);
		Message response = sendRequest(request);
		return m_marshaller.unmarshal(response.getBody(), "rv", DeltaResult.class);
	}

	@Override
	public Collection<NewRecordField> deltaRecordCache(Collection<RecordDelta> deltaRecords) {
		return null;
	}

	public Integer getNextRecordNum(RecordId recId) {
		return null;
	}
	@Override
   public boolean uploadRecordRanges(Collection<RecordRange> ranges) {
		// to be implemented
		return false;
	}

	@Override
	public int getMaxAcctUnitByRecordType(RecordType recordType) {
		// If maxAcctUnit is missing from the reply, the result is 0.
		Message request = createRequest("getMaxAcctUnitByRecordType");
		request.getBody().setString("recordTypeCode", recordType.getCodeStr());
		Message response = sendRequest( request );
		return response.getBody().getInt("maxAcctUnit", 0);
	}

	@Override
	public int getMaxAcctUnit() {
		// The request has no fields, and the reply is handled the same way as in the per-type
		// variant.
		Message request = createRequest("getMaxAcctUnit");
		Message response = sendRequest( request );
		return response.getBody().getInt("maxAcctUnit", 0);	
	}
	
	@Override
	public Collection<Character> getAddressTags(RecordType recType) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public Collection<VarFieldType> getAllVarFieldTypes() {
		// Reference list with no request fields; the reply is decoded as a collection stored under
		// varFieldTypes.
		Message request = createRequest("getAllVarFieldTypes");
		Message response = sendRequest( request );
		return m_marshaller.unmarshalCollection(response.getBody(), "varFieldTypes", VarFieldType.class);		
	}
	
	@Override
	public void uploadAllVarFieldTypes(Collection<VarFieldType> types) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public Collection<MarcLabelType> getAllMarcLabelTypes() {
		Message request = createRequest("getAllMarcLabelTypes");
		Message response = sendRequest( request );
		return m_marshaller.unmarshalCollection(response.getBody(), "marcLabelTypes", MarcLabelType.class);
	}
	
	@Override
	public void uploadAllMarcLabelTypes(Collection<MarcLabelType> types) {
		throw new UnsupportedOperationException();
	}

	@Override
	public RecordStatus getRecordStatus(RecordKey recordKey) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public RecordInfo getRecordInfoForUpdate(RecordId recordId, RecordSpec recordSpec) {
		// Unlike getRecordInfoForRead, the whole spec is marshalled under recordSpec and the reply
		// is read under rv.
		Message request = createRequest("getRecordInfoForUpdate");
		request.getBody().setString("rectype",recordId.getRecordType().getCodeStr());
		request.getBody().setInt("recnum",recordId.getRecordNumber());
		request.getBody().setString("campus",recordId.getCampusCode());
		m_marshaller.marshal(request.getBody(), "recordSpec", recordSpec);
		Message response = sendRequest(request);
		return m_marshaller.unmarshal( response.getBody(), "rv", RecordInfo.class);
	}

	@Override
	public Collection<VarFieldData> getVarfieldsByTag(Collection<RecordKey> recordKeys,
			                                                       String sTag) {
		// The keys are marshalled as a collection and sTag is sent as a plain string. Matches come
		// back under fields as VarFieldData.
		Message request = createRequest("getVarfieldsByTag");
		m_marshaller.marshalCollection(request.getBody(), "recordKeys", recordKeys, RecordKey.class);
		request.getBody().setString("tag", sTag);
		Message response = sendRequest( request );
		return m_marshaller.unmarshalCollection(response.getBody(), "fields", VarFieldData.class);
	}

	@Override
	public MultiRecordInfo getMultiRecordInfoForUpdate(Collection<RecordKey> recordKeys, RecordSpec recordSpec, int nLinkLevel) {
		throw new UnsupportedOperationException();
	}

	@Override
	public RecordStatus setRecordStatus(RecordKey recordKey, boolean lockRecord) {
		// lockRecord is passed through the marshaller like the key rather than set as a plain
		// boolean field.
		Message request = createRequest("setRecordStatus");
		m_marshaller.marshal( request.getBody(), "recordkey", recordKey );
		m_marshaller.marshal( request.getBody(), "lockRecord", lockRecord);
		Message response = sendRequest(request);
		// These final locals let the anonymous RecordStatus below capture the values. The returned
		// object is a fixed snapshot of this one reply and never queries the service again.
		final RecordKey statusRecordKey = recordKey;
		// deletionDate is read as a long. When it is missing, the default -1,
		// like any negative value, gives a null date. A value of 0 gives the epoch.
		final long deletionDateMilliSecs = response.getBody().getLong( "deletionDate", -1 );
		final Date deletionDate = deletionDateMilliSecs >= 0 ? new Date(deletionDateMilliSecs)  : null;
		// A missing lock flag reads as false, so a reply without these keys reports the record as
		// neither previously nor currently locked.
		final boolean wasLocked = response.getBody().getBoolean( "wasLocked", false );
		final boolean isLocked = response.getBody().getBoolean( "isLocked", false );
		
		RecordStatus status = new RecordStatus() {
			public boolean wasLocked() { return wasLocked; }
			public boolean isLocked() { return isLocked; }
			public RecordKey getRecordKey() { return statusRecordKey; }
			public Date getDeletionDate() {	return deletionDate; }
		};
		return status;
	}
	
	@Override
	public  List<RecordStatus> getMultiRecordStatus( MultiRecordStatusRequest request ) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Collection<RecordMetadataCampus> getRecordMetadataCampuses() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void uploadSuppressRuleFile(String sFile) {
		// sFile is sent unchanged under suppressRuleFile, and nothing is read from the reply.
		Message request = createRequest("uploadSuppressRuleFile");
		request.getBody().setString("suppressRuleFile",  sFile);
		sendRequest( request );
	}

	public void uploadRelatorCodes(char marcType, Map<String, String> relatorCodes) {
		throw new UnsupportedOperationException("not implemented");
	}

	/* RecordPropertyTypeLookupCallback for resolving property types for the below lookup call */
	@Override
	public RecordPropertyType typeFromCallback(RecordPropertyId id) {
		// Sends the enum constant name of the id. The reply's typeId must exactly match a
		// RecordPropertyType constant name, because valueOf throws IllegalArgumentException for
		// any other string and NullPointerException when the key is absent and null is returned.
		Message request = createRequest("lookupRecordPropertyType");
		request.getBody().setString("propId", id.name() );
		Message response = sendRequest(request);
		String type = response.getBody().getString("typeId", null );
		return RecordPropertyType.valueOf(type);
	}
	
	@Override
	public RecordPropertyType lookupRecordPropertyType(RecordPropertyId id) {
		// Goes through the lookup object, which holds this instance as its callback.
		return recordPropertyTypeLookup.typeFor(id);
	}
	
	@Override
	public boolean recordPropertyIsExpanded(RecordPropertyId id) {
		// Answered by the lookup object; this class sends no request of its own here.
		return recordPropertyTypeLookup.isExpanded(id);
	}
	
	@Override
	protected ServiceType getServiceType() {
		// ClientDeletedRecordManager returns the same value, so both clients target the DFILE
		// service type.
		return ServiceType.DFILE;
	}

	@Override
	public Set<Integer> getRecordNumForMatchingAgency(int agency, int lastHash, int startHash) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Integer getItemCountMatchingAgency(int agency, int bibRecordNumber) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public Integer getItemCountMatchingAgencyAndDate(int agency, int bibRecordNumber, String startDate, String endDate) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public Integer getFirstItemRecNumberMatchingAgency(int agency, int bibRecordNum) {
		throw new UnsupportedOperationException();
	}

	public Collection<RecordId> getModifiedRecords(final Date from, final Date to, final int batchSize) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Protected, so a subclass can use or reassign it. A reassigned instance has not been given
	 * this object as its callback; that happens only in the constructor.
	 */
	protected CachingRecordPropertyTypeLookupImpl recordPropertyTypeLookup = new CachingRecordPropertyTypeLookupImpl();
}
