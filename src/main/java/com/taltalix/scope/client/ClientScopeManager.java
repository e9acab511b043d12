package com.taltalix.scope.client;

import com.google.common.base.Optional;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordPile;
import com.taltalix.record2.RecordType;
import com.taltalix.scope.ScopeManager;
import com.taltalix.scope.ScopeMenu;
import com.taltalix.scope.ScopeRevision;
import com.taltalix.scope.ScopeRule;
import com.taltalix.scope.ScopeRuleKey;
import com.taltalix.scope.message.ScopeMarshaller;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.Marshaller;
import com.taltalix.service.message.Message;
import com.taltalix.service.ws.client.VersionedClientSupport;

import java.util.BitSet;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ClientScopeManager extends VersionedClientSupport
	implements ScopeManager
{
	private Marshaller m_marshaller;

	public ClientScopeManager()
	{
		m_marshaller = new ScopeMarshaller();
	}

	public void setMarshaller(Marshaller marshaller)
	{
		m_marshaller = marshaller;
	}

	public boolean isEnabled()
	{
		return super.isEnabled();
	}

	public boolean available()
	{
		if (versionAtLeast(0, 1))
		{
			Message request = createRequest("scopingFeatures");
			Message response = sendRequest(request);

			return response.getBody().getBoolean("available", false);
		}

		return false;
	}

	public int maximumRules()
	{
		if (versionAtLeast(0, 1))
		{
			Message request = createRequest("scopingFeatures");
			Message response = sendRequest(request);

			return response.getBody().getInt("maximumRules", -1);
		}

		return -1;
	}

	public void setMaximumRules(int maximumRules)
	{
		throw new UnsupportedOperationException("not implemented");
	}

	public Iterable<RecordType> scopedRecordTypes()
	{
		throw new UnsupportedOperationException("not implemented");
	}

	public void includeRecordType(RecordType rectype)
	{
		throw new UnsupportedOperationException("not implemented");
	}

	public void excludeRecordType(RecordType rectype)
	{
		throw new UnsupportedOperationException("not implemented");
	}

	public Iterable<ScopeRule> rulesForRecordType(RecordType rectype)
	{
		throw new UnsupportedOperationException("not implemented");
	}

	public Map<Integer, List<String>> locationsForRules(RecordType rectype)
	{
		throw new UnsupportedOperationException("not implemented");
	}

	public Map<Integer, List<String>> conditionsForRules(RecordType rectype)
	{
		throw new UnsupportedOperationException("not implemented");
	}

	public void assignRule(ScopeRevision revision, ScopeRuleKey ruleKey,
		String name, Iterable<String> queryLines)
	{
		throw new UnsupportedOperationException("not implemented");
	}

	public void deleteRule(ScopeRevision revision, ScopeRuleKey ruleKey)
	{
		throw new UnsupportedOperationException("not implemented");
	}

	public ScopeRevision findRevisionById(String id)
	{
		throw new UnsupportedOperationException("not implemented");
	}

	public ScopeRevision findRevisionUsingPile(String pileName)
	{
		throw new UnsupportedOperationException("not implemented");
	}

	public ScopeRevision newRevision()
	{
		throw new UnsupportedOperationException("not implemented");
	}

	public void persistRevision(ScopeRevision revision)
	{
		throw new UnsupportedOperationException("not implemented");
	}

	public Optional<RecordPile> generatePileFor(ScopeRevision revision)
	{
		throw new UnsupportedOperationException("not implemented");
	}

	public void addEventToRevision(ScopeRevision revision, ScopeRevision.Event event)
	{
		throw new UnsupportedOperationException("not implemented");
	}

	public ScopeMenu findScopeMenuByLineAndPortNumber(int lineNumber, int portNumber)
	{
		Message request = createRequest("findScopeMenuByLineAndPortNumber");
		request.getBody().setInt("lineNumber", lineNumber);
		request.getBody().setInt("portNumber", portNumber);
		Message response = sendRequest(request);

		return m_marshaller.unmarshal(response.getBody(), "scopemenu", ScopeMenu.class);
	}

	public Collection<? extends ScopeMenu> getAllScopeMenus()
	{
		Message request = createRequest("getAllScopeMenus");
		Message response = sendRequest(request);

		return m_marshaller.unmarshalCollection(response.getBody(), "scopeMenus", ScopeMenu.class);
	}

	public void uploadAllScopeMenus(ScopeRevision revision, Collection<ScopeMenu> menuEntries)
	{
		throw new UnsupportedOperationException("not implemented");
	}

	public ScopeMenu findScopeMenuByBitmask(String bitmask)
	{
		Message request = createRequest("findScopeMenuByBitmask");
		request.getBody().setString("bitmask", bitmask);
		Message response = sendRequest(request);

		return m_marshaller.unmarshal(response.getBody(), "scopemenu", ScopeMenu.class);
	}

	public ScopeMenu findScopeMenuByCode(String code)
	{
		Message request = createRequest("findScopeMenuByCode");
		request.getBody().setString("code", code);
		Message response = sendRequest(request);

		return m_marshaller.unmarshal(response.getBody(), "scopemenu", ScopeMenu.class);
	}

	public void setScopesForRecord(RecordKey recordKey, String scopes) {
		// intentionally a no-op on the client side
	}

	public Collection<String> getScopesForRecord(RecordKey recordKey) {
		Message request = createRequest("getScopesForRecord");
		m_marshaller.marshal(request.getBody(), "recordKey", recordKey);
		Message response = sendRequest(request);

		return m_marshaller.unmarshalCollection(response.getBody(), "scopesForRecord",
		                                        String.class);
	}

	public Map<RecordKey, BitSet> findBitsForRecords(Iterable<RecordKey> recordKeys)
	{
		throw new UnsupportedOperationException("not implemented");
	}

	public Collection<String> findScopesForRecord(RecordKey recordKey) {
		Message request = createRequest("findScopesForRecord");
		m_marshaller.marshal(request.getBody(), "recordKey", recordKey);
		Message response = sendRequest(request);

		return m_marshaller.unmarshalCollection(response.getBody(), "scopesForRecord",
			String.class);
	}

	public void uploadScopeRuleFile(ScopeRevision revision, String scopeRuleFile, boolean markAvailable)
	{
		throw new UnsupportedOperationException("not implemented");
	}

	protected ServiceType getServiceType()
	{
		return ServiceType.SCOPE;
	}
}
