/*
 * Loads fix-code lists once per ApplicationContext, keyed by two-digit fixed-field number, and
 * looks up the description of a field's content. getResource caches the instance statically per
 * context. The constructor has FixCodesResourceFactory fill mFixCodes, using this object as the
 * creator that builds each entry through FixCodeInfoImpl.
 */
package com.taltalix.resources.shared;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.resources.FieldsResource;
import com.taltalix.resources.FixCodeInfoImpl;
import com.taltalix.resources.FixCodesResource;
import com.taltalix.resources.FixCodesResourceFactory;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SharedFixCodesResource implements FixCodesResource, FixCodesResourceFactory.FixCodeInfoCreator {

	private static Map RESOURCE_CACHE = new Hashtable();
		
	public static SharedFixCodesResource getResource(ApplicationContext context) {
		SharedFixCodesResource resource = (SharedFixCodesResource)RESOURCE_CACHE.get(context);
		if(resource == null) {
			resource = new SharedFixCodesResource(context);
			RESOURCE_CACHE.put(context, resource);
		}
		return resource;
	}
	
	private Map mFixCodes = new Hashtable(13);

	private SharedFixCodesResource(ApplicationContext context) {
		FixCodesResourceFactory.loadFixCodesInfo(context, mFixCodes, this);
	}

	// FixCodesResource method.
	public List getFixCodesInfo(FieldSpec.Fix spec) {
		String fixnum = String.valueOf(spec.getFixnum());
		int len = fixnum.length();

		// Pads to two digits the same way SharedFieldsResource does: 3 becomes 03.
		if (len < 2) {
			StringBuffer buf = new StringBuffer(2);
			buf.append('0'); buf.append(fixnum);
			fixnum = buf.toString();
		}

		return (List)mFixCodes.get(fixnum);
	}
	
	public String getFixCodeDescription(FieldSpec.Fix spec) {
		String sDescription = "";
		
		List list = getFixCodesInfo(spec);

		if(list != null) {
			Iterator iter = list.iterator();
			while(iter.hasNext()) {
				FixCodesResource.FixCodeInfo fixCodeInfo = (FixCodesResource.FixCodeInfo)iter.next();				
    			// Only the stored code is trimmed, so a code of "a " matches content "a" but not
    			// content "a "; the first match wins.
    			if(fixCodeInfo.getCode().trim().equals(spec.getContent())) {
    				sDescription = fixCodeInfo.getDescription();
    				break;
    			}
			}
		}
				
		// Empty when there is no list for the number or no code matches.
		return sDescription;
	}	
	
	// FixCodesResourceFactory.FixCodeInfoCreator
	public FixCodesResource.FixCodeInfo createFixCodeInfo(FieldsResource.FixInfo fixInfo, String sCode, String sDescription) {
		return FixCodeInfoImpl.createInfo(fixInfo, sCode, sDescription);
	}
	
}
