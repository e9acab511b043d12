/*
 * Supplies EO values to AbstractEOResource by sending each get_eo request through the DataContext
 * given at construction.
 */
package com.taltalix.resources.shared;

import com.taltalix.connect.DataContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;

public class DataEOResource extends AbstractEOResource {

	private DataContext m_dataContext;

	public DataEOResource(DataContext context) {
		m_dataContext = context;
	}

	protected Response loadEO(Request req) {
		return m_dataContext.sendDataRequest(req);
	}
}
