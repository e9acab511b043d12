/*
 * Flattens an AwsFacetResult into keyed message fields and rebuilds it from them: the slice under
 * name.slice, the entry count under name.entry.cnt, then each entry's code and count under
 * name.entry.i.code and name.entry.i.count. Decoding trusts the stored count and reads that many
 * indexed entries, so a result with two entries writes indices 0 and 1 and reads back exactly
 * those.
 */
package com.taltalix.awssearch.message;

import com.taltalix.awssearch.facet.AwsFacet;
import com.taltalix.awssearch.facet.AwsFacetEntry;
import com.taltalix.awssearch.facet.AwsFacetResult;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;
import com.taltalix.service.message.marshaller.ClassMarshallerAdapter;

import java.util.List;

public class AwsFacetResultMarshaller extends
        ClassMarshallerAdapter<AwsFacetResult>
{

	public AwsFacetResultMarshaller()
	{
		super(AwsFacetResult.class);
	}
	
	@Override
    public void marshalClass(MessageBody body, String name,
            AwsFacetResult result) {
	    body.setString(name+".slice", result.getFacet().getSlice());
	    List<AwsFacetEntry> entries = result.getEntries();
		int entryCnt = entries.size();
		body.setInt(name + ".entry.cnt", entryCnt);
	    for(int i = 0; i < entryCnt; i++)
	    {
	    	body.setString(name + ".entry." + i + ".code", entries.get(i).getCode());
	    	body.setInt(name + ".entry." + i + ".count", entries.get(i).getCount());
	    }
    }

	public AwsFacetResult unmarshalClass(MessageBody body, String name)
	        throws MessageException {

		// Missing keys fall back to the defaults given here: an empty slice, no entries, an empty
		// code and a count of 0.
		String slice = body.getString(name + ".slice", "");
		AwsFacet facet = new AwsFacet(slice);
		AwsFacetResult result = new AwsFacetResult(facet);
		
	    int entryCnt = body.getInt(name + ".entry.cnt", 0);
		for (int i = 0; i < entryCnt; i++)
		{
			String code = body.getString(name + ".entry." + i + ".code", "");
			int count = body.getInt(name + ".entry." + i + ".count", 0);
			
            result.add(new AwsFacetEntry(code, count));
		}
		return result;
    }
	
}
