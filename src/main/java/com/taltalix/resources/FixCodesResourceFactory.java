package com.taltalix.resources;

import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.resources.shared.SharedFieldsResource;
import com.taltalix.util.iiitok;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The factory used to generated a FixCodesResource.
 */
public final class FixCodesResourceFactory
{
	/**
	 * The trailing space is part of the key, so compare against this constant.
	 */
	public static final String KEY_NONE = "none ";
	
	public static interface FixCodeInfoCreator
	{
		public FixCodesResource.FixCodeInfo createFixCodeInfo(FieldsResource.FixInfo fixInfo,
			String code,
			String description);
	}
	
	/**
	 * Downloads the fixcodes lists for all fixnums the server reports.
	 *
	 * @param context The ApplicationContext to download information from.
	 * @param mFixCodes The fixnum to FixCodeInfo Map.
	 * @param creator The factory used to create FixCodeInfo objects.
	 * @return True if it successful downloaded information from the server.
	 */
	public static boolean loadFixCodesInfo(ApplicationContext context,
		Map mFixCodes,
		FixCodeInfoCreator creator)
	{
		Request req = new Request("fixcodes");
		Response response = context.sendDataRequest(req);
		if (response == null)
		{
			return false;
		}
		
		// Comma-separated fixnums. For fixnum 61 the lists are read from "61codes" and "61descs".
		String sFixCodes = (String)response.get("fixnums");
		iiitok tokens = new iiitok(sFixCodes, ",");
		
		while(tokens.hasMoreTokens())
		{
			String sNDXFilename = "";
			String sFixnum = tokens.nextToken();
			Object oFixcode = response.get(sFixnum+"codes");
			List lCodes = null;
			List lDescs = null;
			List lCodeInfo = null;
			// A String value names a file whose lists are stored under that name plus "codes" and
			// "descs".
			if (oFixcode instanceof String)
			{
				sNDXFilename = (String)oFixcode;
				
				lCodes = (List)response.get(sNDXFilename+"codes");
				lDescs = (List)response.get(sNDXFilename+"descs");
			}
			else
			{
				lCodes = (List)oFixcode;
				lDescs = (List)response.get(sFixnum+"descs");
			}
			
			// Missing code lists are skipped only for these two file names.
			if (lCodes == null &&
				(sNDXFilename.equals("vendors") || sNDXFilename.equals("contact")))
			{
				continue;
			}
			
			FieldsResource fieldResource = SharedFieldsResource.getResource(context);
			FieldsResource.FixInfo fixInfo = fieldResource.getInfo(FieldSpecFactory.getFix(sFixnum));
			lCodeInfo = new ArrayList(101);
			// Codes and descriptions are read in step, so the description list must be at least as
			// long as the code list.
			Iterator iterCode = lCodes.iterator();
			Iterator iterDesc = lDescs.iterator();
			
			while(iterCode.hasNext())
			{
				lCodeInfo.add( creator.createFixCodeInfo(fixInfo,
					(String)iterCode.next(),
					(String)iterDesc.next()));
			}
			
			// The "none " fix code is special. In various places in the
			// System, thga fix codes exist, but a means for allowing blank
			// data for these fields also exist
			// The "none " key is used soley for internal representation
			if (isAllowNone(fixInfo))
			{
				// Appended after the server codes, with no fix info and an empty description.
				lCodeInfo.add( creator.createFixCodeInfo(null, KEY_NONE, ""));
			}
			
			// A fixnum reported twice keeps only its last list.
			mFixCodes.put(sFixnum, lCodeInfo);
		}
		
		return true;
	}
	
	/**
	 * Should we add the "none " fix code to this list
	 * @param fixInfo The fix field info, may be null.
	 * @return true when codes-like, otherwise false
	 */
	private static boolean isAllowNone(FieldsResource.FixInfo fixInfo)
	{
		// Unknown fixnums never get the blank entry.
		if (fixInfo == null) return false;
		int nType = fixInfo.getType();
		return (nType == 109 ||
			nType == 110);
	}
}
