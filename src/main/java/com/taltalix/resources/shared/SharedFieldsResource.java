/*
 * Holds field metadata loaded once per ApplicationContext: fixed fields keyed by zero-padded
 * number, and variable fields keyed by record type and then by tag. getResource returns one
 * instance per context from a static cache. The constructor has FieldsResourceFactory fill the
 * maps, passing this object as the creator whose methods delegate to FixInfoImpl and VarInfoImpl.
 */
package com.taltalix.resources.shared;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.record.RecordType;
import com.taltalix.resources.FieldsResource;
import com.taltalix.resources.FieldsResourceFactory;
import com.taltalix.resources.FixInfoImpl;
import com.taltalix.resources.VarInfoImpl;
import com.taltalix.util.OrderedMap;

import java.util.Hashtable;
import java.util.Map;

public class SharedFieldsResource implements FieldsResource, FieldsResourceFactory.FixInfoCreator, FieldsResourceFactory.VarInfoCreator {

	/**
	 * Keyed by context object; this class only ever adds to it.
	 */
	private static Map RESOURCE_CACHE = new Hashtable();

	public static SharedFieldsResource getResource(ApplicationContext context) {
		SharedFieldsResource resource = (SharedFieldsResource)RESOURCE_CACHE.get(context);
		if(resource == null) {
			resource = new SharedFieldsResource(context);
			RESOURCE_CACHE.put(context, resource);
		}		
		return resource;
	}
		
	private Map fixEntries = new OrderedMap(101);
	private Map fixTagEntries = new Hashtable(13);
	private Map varEntries = new Hashtable(11);
	
	private SharedFieldsResource(ApplicationContext context) {
		FieldsResourceFactory.loadFixInfo(context, fixEntries, fixTagEntries, this);
		FieldsResourceFactory.loadVarInfo(context, varEntries, this);
	}
	
	// FieldsResource methods
	public FixInfo getInfo(FieldSpec.Fix spec) {
		String fixnum = String.valueOf(spec.getFixnum());
		int len = fixnum.length();

		// Single-digit numbers get a leading zero, so 7 looks up 07 while 12 is used as is.
		if (len < 2) {
			StringBuffer buf = new StringBuffer(2);
			buf.append('0'); buf.append(fixnum);
			fixnum = buf.toString();
		}

		return (FixInfo)fixEntries.get(fixnum);
	}

	public VarInfo getInfo(RecordType rectype, FieldSpec.Var spec) {
		// Each record type maps to its own map of tag strings to VarInfo.
		Map map = (Map)varEntries.get(rectype);

		// A record type with no map gives null rather than an error.
		if(map == null) return null;
		
		return (VarInfo)map.get(String.valueOf(spec.getTag()));
	}

	// FixInfoCreator methods
	public FixInfo createFixInfo(String line) {
		return FixInfoImpl.createInfo(line);
	}

	public FixInfo createFixNDXInfo(String line) {
		return FixInfoImpl.createNDXInfo(line);
	}

	// VarInfoCreator methods
	public VarInfo createVarInfo(String line) {
		return VarInfoImpl.createInfo(line);
	}

	public VarInfo createVarNDXInfo(String line) {
		return VarInfoImpl.createNDXInfo(line);
	}
}
