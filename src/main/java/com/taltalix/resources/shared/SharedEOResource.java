package com.taltalix.resources.shared;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;

/**
 * EO resource implementation that retrieves the EOs
 * through the application context.
 */
public class SharedEOResource extends AbstractEOResource {

	private ApplicationContext context;

	/** Creates a new instance of SharedEOResource */
	public SharedEOResource(ApplicationContext context) {
		this.context = context;
	}

	/** Sends the EO request through the application context. */
	protected Response loadEO(Request req) {
	    // Each instance keeps its own value cache, filled by AbstractEOResource.getValue from
	    // these responses.
	    return context.sendRequest(req);
	}
}
