/*
 * Implements ScopeManager as a remote client. Each supported call builds a named request with
 * createRequest, fills its body with plain values or objects marshalled by m_marshaller, sends it
 * through sendRequest from VersionedClientSupport, and reads the reply body back into results.
 * Operations with no remote counterpart throw UnsupportedOperationException, and
 * setScopesForRecord does nothing. Some readers replace a missing collection with an empty list,
 * while others return whatever the marshaller yields.
 */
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
import com.taltalix.scope.message.Marshalling;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.Marshaller;
import com.taltalix.service.message.Message;
import com.taltalix.service.ws.client.VersionedClientSupport;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClientScopeManager extends VersionedClientSupport
	implements ScopeManager
{
	/**
	 * Converts domain objects to and from message bodies. It starts as the Marshalling default and
	 * is used by every request that carries or returns objects.
	 */
	private Marshaller m_marshaller;

	public ClientScopeManager()
	{
		m_marshaller = Marshalling.newMarshaller();
	}

	/**
	 * Later requests use the replacement, so set it before issuing calls.
	 */
	public void setMarshaller(Marshaller marshaller)
	{
		m_marshaller = marshaller;
	}

	public boolean isEnabled()
	{
		return super.isEnabled();
	}

	/**
	 * Only servers at version 0.1 or later are asked. Older ones count as unavailable without a
	 * round trip, and a reply lacking the flag also yields false.
	 */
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

	/**
	 * Sends the same scopingFeatures request as available(), so each call is its own round trip. A
	 * result of -1 means the server is older than 0.1 or did not report a limit.
	 */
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
		// A reply without a recordTypes entry becomes an empty list, so callers can iterate
		// without a null check.
		Message request = createRequest("scopedRecordTypes");
		Message response = sendRequest(request);

		Collection<RecordType> recordTypes =
			m_marshaller.unmarshalCollection(response.getBody(), "recordTypes", RecordType.class);
		return recordTypes != null ? recordTypes : new ArrayList<RecordType>();
	}

	public void includeRecordType(RecordType rectype)
	{
		throw new UnsupportedOperationException("not implemented");
	}

	public void excludeRecordType(RecordType rectype)
	{
		throw new UnsupportedOperationException("not implemented");
	}

	/**
	 * Each rule comes back as "rules.<i>.bit", "rules.<i>.name" and "rules.<i>.query", with the
	 * number of rules in "rules.cnt".
	 */
	public Iterable<ScopeRule> rulesForRecordType(RecordType rectype)
	{
		// rectype is sent under "recordType" and also stamped onto every built rule, since the
		// reply carries only bit, name and query.
		Message request = createRequest("rulesForRecordType");
		m_marshaller.marshal(request.getBody(), "recordType", rectype);
		Message response = sendRequest(request);

		List<ScopeRule> rules = new ArrayList<ScopeRule>();
		// A missing count gives no rules. With cnt 2 the loop reads the prefixes "rules.0" and
		// "rules.1". A missing bit defaults to 0, and a missing name or query to null.
		int cnt = response.getBody().getInt("rules.cnt", 0);
		for (int i = 0; i < cnt; i++)
		{
			String prefix = "rules." + i;
			rules.add(new ScopeRule.Builder()
				.withRecordType(rectype)
				.withBit(response.getBody().getInt(prefix + ".bit", 0))
				.withName(response.getBody().getString(prefix + ".name", null))
				.withQuery(response.getBody().getString(prefix + ".query", null))
				.build());
		}
		return rules;
	}

	/**
	 * The bits come back in "bits" and the locations of each bit in "locations.<bit>".
	 */
	public Map<Integer, List<String>> locationsForRules(RecordType rectype)
	{
		Message request = createRequest("locationsForRules");
		m_marshaller.marshal(request.getBody(), "recordType", rectype);
		Message response = sendRequest(request);

		// LinkedHashMap keeps the bits in the order the reply lists them.
		Map<Integer, List<String>> locations = new LinkedHashMap<Integer, List<String>>();
		// Bits arrive as strings and are parsed with Integer.valueOf, which throws
		// NumberFormatException for a non-numeric entry. A bit with no locations maps to an empty
		// list, so bits ["3"] without "locations.3" give {3=[]}. A repeated bit overwrites the
		// earlier entry.
		List<String> bits = response.getBody().getStrings("bits");
		if (bits != null)
		{
			for (String bit : bits)
			{
				List<String> l = response.getBody().getStrings("locations." + bit);
				locations.put(Integer.valueOf(bit), l != null ? l : new ArrayList<String>());
			}
		}
		return locations;
	}

	public void updateLocations(ScopeRevision revision, int bit, Iterable<String> addedLocations,
		Iterable<String> removedLocations)
	{
		// toList sends null iterables as empty lists. The reply is not read, so nothing comes back
		// to the caller.
		Message request = createRequest("updateLocations");
		m_marshaller.marshal(request.getBody(), "revision", revision);
		request.getBody().setInt("bit", bit);
		request.getBody().setStrings("addedLocations", toList(addedLocations));
		request.getBody().setStrings("removedLocations", toList(removedLocations));
		sendRequest(request);
	}

	/**
	 * Copies the elements into a new list in iteration order. A null argument yields an empty list
	 * rather than null.
	 */
	private static List<String> toList(Iterable<String> strings)
	{
		List<String> l = new ArrayList<String>();
		if (strings != null)
		{
			for (String s : strings)
				l.add(s);
		}
		return l;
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

	public ScopeRevision newRevision(ScopeRevision.Event event)
	{
		// Only this overload is remote. The server's newly created revision comes back under
		// "revision".
		Message request = createRequest("newRevision");
		m_marshaller.marshal(request.getBody(), "event", event);
		Message response = sendRequest(request);

		return m_marshaller.unmarshal(response.getBody(), "revision", ScopeRevision.class);
	}

	public Collection<ScopeRevision> listRevisions(int limit, int offset)
	{
		// limit and offset are passed through unchanged. The server applies the paging.
		Message request = createRequest("listRevisions");
		request.getBody().setInt("limit", limit);
		request.getBody().setInt("offset", offset);
		Message response = sendRequest(request);

		Collection<ScopeRevision> revisions =
			m_marshaller.unmarshalCollection(response.getBody(), "revisions", ScopeRevision.class);
		// no revisions at this offset ends the paging
		return revisions != null ? revisions : new ArrayList<ScopeRevision>();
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
		// This lookup and the bitmask and code lookups all read the lower-case "scopemenu" key,
		// unlike "scopeMenus" in the list calls.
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

		// Unlike scopedRecordTypes and listRevisions, this returns the marshaller's result as is,
		// with no empty-list fallback.
		return m_marshaller.unmarshalCollection(response.getBody(), "scopeMenus", ScopeMenu.class);
	}

	public void uploadAllScopeMenus(ScopeRevision revision, Collection<ScopeMenu> menuEntries)
	{
		Message request = createRequest("uploadAllScopeMenus");
		// A null revision is left out of the request, while the menu collection is always
		// marshalled under "scopeMenus".
		if (revision != null)
			m_marshaller.marshal(request.getBody(), "revision", revision);
		m_marshaller.marshalCollection(request.getBody(), "scopeMenus", menuEntries, ScopeMenu.class);
		sendRequest(request);
	}

	public String digestForMenu()
	{
		Message request = createRequest("digestForMenu");
		Message response = sendRequest(request);

		// Returns null when the reply carries no digest.
		return response.getBody().getString("digest", null);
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
		// getScopesForRecord and findScopesForRecord send the key the same way and read the same
		// "scopesForRecord" entry. They differ only in the request name, and neither replaces a
		// missing collection.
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

	/**
	 * Reports SCOPE as this client's service type to VersionedClientSupport.
	 */
	protected ServiceType getServiceType()
	{
		return ServiceType.SCOPE;
	}
}
