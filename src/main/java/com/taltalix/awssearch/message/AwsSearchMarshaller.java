/*
 * Builds the marshaller ClientAwsSearchManager uses by default, registering one class marshaller
 * per type its calls send or receive. Queries, search results, AwsSearchRightResult and facet
 * results get the hand-written marshallers in this package. Enums are written through a named
 * property such as codeStr, type or id, and the remaining plain types go through BeanMarshaller.
 */
package com.taltalix.awssearch.message;

import com.taltalix.awssearch.AwsFilter;
import com.taltalix.awssearch.AwsOptions;
import com.taltalix.awssearch.AwsSort;
import com.taltalix.awssearch.AwsTerm;
import com.taltalix.awssearch.SearchRange;
import com.taltalix.awssearch.facet.AwsFacet;
import com.taltalix.facetlookup.FacetType;
import com.taltalix.record2.RecordType;
import com.taltalix.service.message.marshaller.BeanMarshaller;
import com.taltalix.service.message.marshaller.DefaultMarshaller;
import com.taltalix.service.message.marshaller.EnumMarshaller;

public class AwsSearchMarshaller extends DefaultMarshaller
{

	public AwsSearchMarshaller()
	{
		addMarshaller(new EnumMarshaller(RecordType.class, "codeStr"));
		addMarshaller(new EnumMarshaller(AwsSort.class, "type"));
		addMarshaller(new AwsSearchResultMarshaller());
		addMarshaller(new AwsSearchRightResultMarshaller());
		addMarshaller(new AwsQueryMarshaller());
		BeanMarshaller awsFilterMarshaller = BeanMarshaller.create(AwsFilter.class, new String[]{"recordTypes"});
		// Both recordTypes and queries are declared collection properties; their element types,
		// RecordType and AwsQuery, have marshallers registered in this constructor.
		awsFilterMarshaller.addCollectionProperty("recordTypes");
		awsFilterMarshaller.addCollectionProperty("queries");
		addMarshaller(awsFilterMarshaller);
		addMarshaller(BeanMarshaller.create(AwsOptions.class));
		addMarshaller(BeanMarshaller.create(AwsFacet.class, new String[]{"slice"}));
		addMarshaller(BeanMarshaller.create(AwsTerm.class, "count", "value"));
		addMarshaller(BeanMarshaller.create(SearchRange.class, new String[]{"start"}));
		addMarshaller(new EnumMarshaller(FacetType.class, "id"));
		addMarshaller(new AwsFacetResultMarshaller());
	}
}
