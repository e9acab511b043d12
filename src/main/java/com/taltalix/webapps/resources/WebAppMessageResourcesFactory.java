package com.taltalix.webapps.resources;

import org.apache.struts.util.MessageResources;
import org.apache.struts.util.MessageResourcesFactory;

/**
 * <p>Factory creating <code>WebAppMessageResources</code> instances.</p>
 *
 * @see MessageResources
 * @see WebAppMessageResources
 */

public class WebAppMessageResourcesFactory extends MessageResourcesFactory {

    /**
     * <p>Create and return a new instance of <code>WebAppMessageResources</code>
     * for the specified configuration parameters.</p>
     *
     * @param config Configuration parameters for these resources
     */
    public MessageResources createResources(String config) {

		// Each call builds a new instance, which repeats the JNDI lookups and the data-port
		// request in its constructor.
		return new WebAppMessageResources(this, config, returnNull);			
		
    }

}
