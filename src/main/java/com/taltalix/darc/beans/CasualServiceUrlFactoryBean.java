package com.taltalix.darc.beans;

import com.taltalix.service.message.MessageException;

/**
 * This class resolves the URL for offline calls with lazy evaluation.
 * If the service cannot be found, null is returned instead of an error.
 */
public class CasualServiceUrlFactoryBean extends ServiceUrlFactoryBean {

	@Override
	public Object getObject() {
		Object url = null;

		try {
			// Only a service-not-found failure from the parent lookup becomes a null URL; every
			// other code propagates.
			url = super.getObject();
		} catch( MessageException e ) {
			if( e.getErrorCode() != 301 ) {
				// Only the service-not-found error is swallowed; any other
				// service problem is rethrown.
				throw e;
			}
		}

		return url;
	}
}
