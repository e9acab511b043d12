/*
 * Client-side AwsSearchManager that carries each search call to the search service as a message.
 * Every remote method runs the same sequence: createRequest with an operation name, write each
 * argument into the request body under a fixed key through m_marshaller, sendRequest, then decode
 * the reply from a fixed key in the response body. The marshaller is the only state the methods
 * share. It defaults to AwsSearchMarshaller, which holds the class marshallers for every argument
 * and result type used here. Key and operation names must match what the service reads and writes.
 */
package com.taltalix.awssearch.client;

import com.taltalix.awssearch.AwsFilter;
import com.taltalix.awssearch.AwsOptions;
import com.taltalix.awssearch.AwsQuery;
import com.taltalix.awssearch.AwsSearchManager;
import com.taltalix.awssearch.AwsSearchResult;
import com.taltalix.awssearch.AwsSearchRightResult;
import com.taltalix.awssearch.AwsSort;
import com.taltalix.awssearch.AwsTerm;
import com.taltalix.awssearch.SearchRange;
import com.taltalix.awssearch.SliceInfo;
import com.taltalix.awssearch.facet.AwsFacet;
import com.taltalix.awssearch.facet.AwsFacetResult;
import com.taltalix.awssearch.message.AwsSearchMarshaller;
import com.taltalix.facetlookup.FacetType;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.Marshaller;
import com.taltalix.service.message.Message;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.ws.client.ClientSupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ClientAwsSearchManager extends ClientSupport implements AwsSearchManager
{

	/**
	 * Replacing this through setMarshaller changes how every later call encodes and decodes, so
	 * the replacement must handle the same argument and result types the methods below pass and
	 * expect.
	 */
	private Marshaller m_marshaller = new AwsSearchMarshaller();
	
	public void setMarshaller(Marshaller marshaller)
	{
		this.m_marshaller = marshaller;
	}
	
	public boolean isEnabled()
	{
		return super.isEnabled();
	}
	
	public AwsSearchResult search(AwsQuery query, AwsFilter filter, 
			AwsOptions options, AwsSort sort, SearchRange range)
	{
		// Sends all five arguments under query, filter, options, sort and range, and decodes the
		// reply's "result" key as an AwsSearchResult, whose total and entries
		// AwsSearchResultMarshaller reads.
		Message request = createRequest("searchFull");
		m_marshaller.marshal(request.getBody(), "query", query);
		m_marshaller.marshal(request.getBody(), "filter", filter);
		m_marshaller.marshal(request.getBody(), "options", options);
		m_marshaller.marshal(request.getBody(), "sort", sort);
		m_marshaller.marshal(request.getBody(), "range", range);
		Message response = sendRequest(request);
		AwsSearchResult result = m_marshaller.unmarshal(
				response.getBody(), "result", AwsSearchResult.class);
		
		return result;
	}
	
	public AwsSearchResult search(AwsQuery query, AwsSort sort)
	{
		// Same exchange as the full search but with only query and sort; filter, options and range
		// are not sent.
		Message request = createRequest("searchSimple");
		m_marshaller.marshal(request.getBody(), "query", query);
		m_marshaller.marshal(request.getBody(), "sort", sort);
		Message response = sendRequest(request);
		AwsSearchResult result = m_marshaller.unmarshal(
				response.getBody(), "result", AwsSearchResult.class);
		return result;
	}
	
	public Collection<AwsFacetResult> facet(Collection<AwsFacet> facets, 
				AwsQuery query, AwsFilter filter, AwsOptions options)
	{
		Message messageRequest = createRequest("facet");
		MessageBody request = messageRequest.getBody();
		// Facets go out as a collection under "facets"; each item in "facetResults" is rebuilt by
		// AwsFacetResultMarshaller into a slice plus code/count entries.
		m_marshaller.marshalCollection(request, "facets", facets,
				AwsFacet.class);
		m_marshaller.marshal(request, "query", query);
		m_marshaller.marshal(request, "filter", filter);
		m_marshaller.marshal(request, "options", options);
		Message response = sendRequest(messageRequest);
		Collection<AwsFacetResult> results = m_marshaller.unmarshalCollection(
				response.getBody(), "facetResults", AwsFacetResult.class);
		return results;
	}
	
	public List<AwsTerm> autoComplete(String field, String sQuery)
	{
		Message messageRequest = createRequest("autoComplete");
		MessageBody request = messageRequest.getBody();
		// A null query returns an empty list without sending anything; the request created above
		// is simply dropped, and a null field is not checked.
		if (sQuery == null) return Collections.emptyList();
		request.setString("field", field);
		request.setString("query", sQuery);
		Message messageResponse = sendRequest(messageRequest);
		MessageBody response = messageResponse.getBody();
		List<String> lHits = response.getStrings("hits");
		List<AwsTerm> lTerms = new ArrayList<AwsTerm>();
		for (String sHit : lHits)
		{
			// Each hit is "value:count", split at the last colon; "harry:12" becomes AwsTerm(12,
			// "harry").
			int nOffset = sHit.lastIndexOf(":");
			// Splitting at the last colon keeps colons inside the value, so "a:b:3" gives value
			// "a:b" and count 3; a hit without a colon throws a runtime exception and fails the
			// whole call.
			lTerms.add(new AwsTerm(
					Integer.parseInt(sHit.substring(nOffset + 1)), 
					sHit.substring(0, nOffset)));
		}
		return lTerms;
	}
	
	public String suggestSpelling(String sQuery)
	{
		return null;
	}
	public Map<String, String> suggestAuthTerms(String sQuery)
	{
		return null;
	}
	
	public AwsSearchRightResult rightResult(AwsQuery query, AwsFilter filter, AwsSort sort,
			SearchRange range)
	{
		// Like the full search but without options; the reply's "result" key is decoded as an
		// AwsSearchRightResult, which also carries an int array of groups.
		Message request = createRequest("rightResult");
		m_marshaller.marshal(request.getBody(), "query", query);
		m_marshaller.marshal(request.getBody(), "filter", filter);
		m_marshaller.marshal(request.getBody(), "sort", sort);
		m_marshaller.marshal(request.getBody(), "range", range);

		Message response = sendRequest(request);
		AwsSearchRightResult result = m_marshaller.unmarshal(
				response.getBody(), "result", AwsSearchRightResult.class);
		return result;
	}
	
	public AwsSearchRightResult rightResultOptions(AwsQuery query, AwsFilter filter, AwsOptions options, AwsSort sort,
			SearchRange range)
	{
		// Identical to rightResult except that options are also sent and the operation name is
		// rightResultOptions.
		Message request = createRequest("rightResultOptions");
		m_marshaller.marshal(request.getBody(), "query", query);
		m_marshaller.marshal(request.getBody(), "filter", filter);
		m_marshaller.marshal(request.getBody(), "options", options);
		m_marshaller.marshal(request.getBody(), "sort", sort);
		m_marshaller.marshal(request.getBody(), "range", range);

		Message response = sendRequest(request);
		AwsSearchRightResult result = m_marshaller.unmarshal(
				response.getBody(), "result", AwsSearchRightResult.class);
		return result;
	}

	public ServiceType getType() {
		return getServiceType();
	}

	protected ServiceType getServiceType() {
		return ServiceType.AWSSEARCH;
	}

	public Collection<AwsTerm> listByFacetType(FacetType facetType,
			int maxResults, int minCount) 
	{
		// The facet type is encoded by its id property through the EnumMarshaller registered in
		// AwsSearchMarshaller; each item in "results" is decoded as an AwsTerm bean with count and
		// value.
		Message request = createRequest("listByFacetType");
		m_marshaller.marshal(request.getBody(), "facetType", facetType);
		m_marshaller.marshal(request.getBody(), "maxResults", maxResults);
		m_marshaller.marshal(request.getBody(), "minCount", minCount);
		Message response = sendRequest(request);

		Collection<AwsTerm> result = m_marshaller.unmarshalCollection(
				response.getBody(), "results", AwsTerm.class);
		return result;
	}

	public Collection<SliceInfo> getSearchableSlices() {
		return null;
	}

	public Collection<SliceInfo> getLimitableFacets() {
		return null;
	}

	public String getRecordIdForEBookId(String eBookId) {
		return null;
	}
	
}
