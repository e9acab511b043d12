/*
 * Encodes an AwsQuery as a type tag plus fields and rebuilds it from them. A raw query keeps its
 * asString text; a slice query keeps its target together with a tag for the kind of slice and the
 * slice's name. Decoding chooses the slice from that tag: system and symposia slices are looked up
 * by name, while a program registration slice is constructed anew.
 */
package com.taltalix.awssearch.message;

import com.taltalix.awssearch.AwsQuery;
import com.taltalix.awssearch.AwsQueryFactory;
import com.taltalix.awssearch.AwsRawQuery;
import com.taltalix.awssearch.AwsSliceQuery;
import com.taltalix.awssearch.AwsSystemSlice;
import com.taltalix.awssearch.ProgregSearchSlice;
import com.taltalix.awssearch.SearchSlice;
import com.taltalix.awssearch.symposia.SymposiaSearchSlice;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.ClassMarshallerAdapter;

public class AwsQueryMarshaller extends ClassMarshallerAdapter<AwsQuery>
{

	/**
	 * These tags are both written and compared on read, so sender and receiver must use identical
	 * values.
	 */
	private final String RAW_QUERY = "raw_query";
	private final String SLICE_QUERY = "slice_query";
	private final String AWS_SYSTEM_SLICE = "aws_system_slice";
	private final String SYMPOSIA_SEARCH_SLICE = "symposia_search_slice";
	private final String PROGREG_SEARCH_SLICE = "program_registration_slice";
	
	public AwsQueryMarshaller()
	{
		super(AwsQuery.class);
	}

	public void marshalClass(MessageBody body, String name, AwsQuery query)
	{
		// Queries of any other AwsQuery subclass write no fields at all and therefore decode as
		// null.
		if (query instanceof AwsRawQuery) {
			body.setString(name + ".type", RAW_QUERY);
			body.setString(name + ".query", query.asString());
		} else if (query instanceof AwsSliceQuery) {
			body.setString(name + ".type", SLICE_QUERY);
			body.setString(name + ".target", ((AwsSliceQuery) query).getTarget());
			
			// figure out what type of search slice this is
			SearchSlice searchSlice = ((AwsSliceQuery) query).getSlice();
			// A slice of any other kind writes no slice type, and decoding then passes a null
			// slice to newLiteralSliceQuery.
			if(searchSlice instanceof AwsSystemSlice)
			{
				body.setString(name + ".searchSlice.type", AWS_SYSTEM_SLICE);
			}
			else if(searchSlice instanceof SymposiaSearchSlice)
			{
				body.setString(name + ".searchSlice.type", SYMPOSIA_SEARCH_SLICE);
			}
			else if(searchSlice instanceof ProgregSearchSlice)
			{
				body.setString(name + ".searchSlice.type", PROGREG_SEARCH_SLICE);
			}
			body.setString(name + ".searchSlice.name", searchSlice.getName());
		}
	}
	
	public AwsQuery unmarshalClass(MessageBody body, String name)
	    throws MessageException
	{
		String type = body.getString(name + ".type", "");
		// No type means nothing was written under this name, so the query decodes as null.
		if (type.length() == 0) return null;
			
		AwsQuery awsQuery = null;
		if (type.equals(RAW_QUERY)) {
			String query = body.getString(name + ".query", "");
			awsQuery = AwsQueryFactory.newLiteralQuery(query);
		} else if (type.equals(SLICE_QUERY)) {
			String searchSliceName = body.getString(name + ".searchSlice.name", "");
			String searchSliceType = body.getString(name + ".searchSlice.type", "");
			
			SearchSlice searchSlice = null;
			if(searchSliceType.equals(AWS_SYSTEM_SLICE))
			{
				searchSlice = AwsSystemSlice.getByName(searchSliceName);
			}
			else if(searchSliceType.equals(SYMPOSIA_SEARCH_SLICE))
			{
				searchSlice = SymposiaSearchSlice.getByName(searchSliceName);
			}
			else if(searchSliceType.equals(PROGREG_SEARCH_SLICE))
			{
				// Only the name travels in the message, so it fills both constructor arguments.
				searchSlice = new ProgregSearchSlice(searchSliceName, searchSliceName); 
			}
			String target = body.getString(name + ".target", "");
			awsQuery = AwsQueryFactory.newLiteralSliceQuery(searchSlice, target);
		}
		
		// A type other than the two tags leaves awsQuery null.
		return awsQuery;
	}

}
