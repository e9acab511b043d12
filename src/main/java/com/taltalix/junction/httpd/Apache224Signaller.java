/*
 * Enables or disables a node with a GET to the balancer manager page, carrying dw, w and b query
 * parameters, and then checks the page that comes back.
 */
package com.taltalix.junction.httpd;

import com.taltalix.junction.balancer.ClusterNode;
import com.taltalix.junction.balancer.Signaller;
import com.taltalix.junction.utils.NetUtils;

import java.io.IOException;
import java.net.URL;

class Apache224Signaller extends SignallerBase implements Signaller {

	@Override
	protected final void sendCommand(ClusterNode node, boolean redlight)
			throws IOException {
		String cmd = redlight?"Disable":"Enable";
		URL managerURL = getBalancerManager(node).getURL();
		String clusterName =  node.getParent().getURL().getHost();
		StringBuilder urlBuf = new StringBuilder();
		urlBuf.append(managerURL);
		urlBuf.append("?");
		urlBuf.append("dw=").append(cmd);
		urlBuf.append("&");
		urlBuf.append("w=").append(node.getURL());
		urlBuf.append("&");
		urlBuf.append("b=").append(clusterName);
		// Gives e.g. <manager>?dw=Disable&w=<node url>&b=<cluster host>, with each value appended
		// as it is.
		URL getUrl = new URL(urlBuf.toString());
		String resp = NetUtils.getContents(getUrl);
		// A reply without the manager page title counts as failure, and only its first line goes
		// into the exception.
		boolean b = resp.contains("Load Balancer Manager");
		if(!b)
			throw new IOException("Invalid response:"+resp.split("\n")[0]);
	}

}
