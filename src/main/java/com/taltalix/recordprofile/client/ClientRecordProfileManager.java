/*
 * Client-side RecordProfileManager that turns each call into a request message sent through
 * ClientSupport. Every operation follows the same path: createRequest with the operation name, the
 * arguments written into the body under fixed keys, sendRequest, and then the reply body
 * unmarshalled from one named key into the result bean. Collections and the RecordType enum go
 * through the marshaller, while plain strings are set directly on the body.
 */
package com.taltalix.recordprofile.client;

import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;
import com.taltalix.recordprofile.CitationResponse;
import com.taltalix.recordprofile.ProfileInfo;
import com.taltalix.recordprofile.ProfileUtil;
import com.taltalix.recordprofile.RecordProfileManager;
import com.taltalix.recordprofile.VarFieldCitationResponse;
import com.taltalix.recordprofile.message.RecordProfileMarshaller;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.Marshaller;
import com.taltalix.service.message.Message;
import com.taltalix.service.ws.client.ClientSupport;

import java.util.Collection;
import java.util.Map;

public class ClientRecordProfileManager extends ClientSupport implements RecordProfileManager
  {
	/**
	 * Defaults to RecordProfileMarshaller; any replacement set through setMarshaller must handle
	 * RecordKey, RecordType, CitationResponse, VarFieldCitationResponse and ProfileInfo, because
	 * these methods read and write all of them.
	 */
	private Marshaller m_marshaller = new RecordProfileMarshaller();

	public void setMarshaller(Marshaller marshaller)
	  {
		 m_marshaller = marshaller;
	  }

	@Override
	public CitationResponse getCitations(Collection<RecordKey> recordKeys, Map<RecordType, String> hProfiles)
	  {
		 final Message request = createRequest("getCitations");
		 m_marshaller.marshalCollection(request.getBody(), "recordKeys", recordKeys, RecordKey.class);
		 // The profile map is flattened to one string by ProfileUtil and sent under the key
		 // profile, so it is not marshalled as a map.
		 request.getBody().setString("profile", ProfileUtil.getProfileString(hProfiles));

		 final Message response = sendRequest(request);
		 return m_marshaller.unmarshal(response.getBody(), "cit", CitationResponse.class);
	  }

	@Override
	public CitationResponse getCitationsBySelector(Collection<RecordKey> recordKeys, String sSelector)
	  {
		 final Message request = createRequest("getCitationsBySelector");
		 m_marshaller.marshalCollection(request.getBody(), "recordKeys", recordKeys, RecordKey.class);
		 // Unlike getCitations, the citation set is named by a single selector string instead of a
		 // per-type profile map.
		 request.getBody().setString("selector", sSelector);

		 final Message response = sendRequest(request);
		 return m_marshaller.unmarshal(response.getBody(), "cit", CitationResponse.class);
	  }

	@Override
	public VarFieldCitationResponse getVarFieldCitationsBySelector(Collection<RecordKey> recordKeys, String sSelector)
	  {
		 final Message request = createRequest("getVarFieldCitationsBySelector");
		 m_marshaller.marshalCollection(request.getBody(), "recordKeys", recordKeys, RecordKey.class);
		 request.getBody().setString("selector", sSelector);

		 final Message response = sendRequest(request);
		 // The reply for this operation is read from varcits, not from cit as in the two citation
		 // calls.
		 return m_marshaller.unmarshal(response.getBody(), "varcits", VarFieldCitationResponse.class);
	  }

	@Override
	public ProfileInfo getProfileInfo(RecordType recordType, String name, String language)
	  {
		 final Message request = createRequest("getProfileInfo");
		 // RecordType goes through the enum marshaller, while name and language are set as plain
		 // strings.
		 m_marshaller.marshal(request.getBody(), "recordType", recordType);
		 request.getBody().setString("name", name);
		 request.getBody().setString("language", language);

		 final Message response = sendRequest(request);
		 return m_marshaller.unmarshal(response.getBody(), "info", ProfileInfo.class);
	  }

	@Override
	protected ServiceType getServiceType()
	  {
		 return ServiceType.RECORD_PROFILE;
	  }
  }
