/*
 * Hands out one ResourceLookup per ApplicationContext, builds each resource on its first request
 * and keeps it for later calls. Strings and messages come from their classes' own lookups, and
 * fields and fix codes from static per-context caches. The EO and record type resources are
 * created new for each lookup instance.
 */
package com.taltalix.resources.shared;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.resources.EOResource;
import com.taltalix.resources.FieldsResource;
import com.taltalix.resources.FixCodesResource;
import com.taltalix.resources.MessagesResource;
import com.taltalix.resources.RecordTypeResource;
import com.taltalix.resources.ResourceLookup;
import com.taltalix.resources.StringsResource;

import java.util.Hashtable;
import java.util.Map;

/**
 * Implementation that creates and keeps references to the resources.
 */
public class SharedResourceLookup implements ResourceLookup {

	/**
	 * Keyed by the context object under its equals and hashCode, so only callers passing an equal
	 * context share a lookup.
	 */
	private static Map LOOKUP_CACHE = new Hashtable();

	private ApplicationContext context;
	private StringsResource stringsResource;
	private MessagesResource messagesResource;
	private EOResource eoResource;
	private RecordTypeResource recordTypeResource;
	private FieldsResource fieldsResource;
	private FixCodesResource fixCodesResource;


	/** Returns the cached lookup for the context, creating it if needed. */
	public static ResourceLookup getResourceLookup(ApplicationContext context) {
	    ResourceLookup lookup = (ResourceLookup)LOOKUP_CACHE.get(context);
		if(lookup == null) {
			lookup = new SharedResourceLookup(context);
			LOOKUP_CACHE.put(context, lookup);
		}
		return lookup;
	}

	private SharedResourceLookup(ApplicationContext context) {
		this.context = context;
	}

	// ResourceLookup methods

	/**
	 * Retrieves shared resource of localized String matches, looking up the
	 * host, port, path and language from <code>context</code>.
	 */
	public StringsResource getStringsResource() {
		if(stringsResource == null) {
			// A null data URL context is passed as empty text; the language is passed unchanged.
			stringsResource = SharedStringsResource.lookup(
				context.getHost(),
				context.getDataPort(),
				context.getDataUrlContext() == null ? "" : context.getDataUrlContext(),
				context.getLanguage(),
				false
			);
		}

		return stringsResource;
	}

	/** Retrieves shared message resource for the context.
	 */
	public MessagesResource getMessagesResource(){
		if (messagesResource == null) {
			// Fetched once, so a later change to the messages source is not seen through this
			// lookup.
			messagesResource = SharedMessagesResource.lookup(context);
		}

		return messagesResource;
	}

	public EOResource getEOResource() {
		if(eoResource == null) {
			// Each lookup owns its own EO resource and therefore its own EO value cache.
			eoResource = new SharedEOResource(context);
		}

		return eoResource;
	}
	
	public RecordTypeResource getRecordTypeResource() {
		if(recordTypeResource == null) {
			recordTypeResource = new SharedRecordTypeResource(context);
		}
		
		return recordTypeResource;
	}

	public FieldsResource getFieldsResource() {
		if(fieldsResource == null) {
			fieldsResource = SharedFieldsResource.getResource(context);
		}
		 
		return fieldsResource;
	}
		
	public FixCodesResource getFixCodesResource() {
		if(fixCodesResource == null) {
			fixCodesResource = SharedFixCodesResource.getResource(context);
		}
		 
		return fixCodesResource;
	}
}
