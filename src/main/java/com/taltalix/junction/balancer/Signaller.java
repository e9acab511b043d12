/*
 * Sends redlight or greenlight for a given node, the same two operations that BalancerManager
 * declares.
 */
package com.taltalix.junction.balancer;

import java.io.IOException;

public interface Signaller {

	public void redlight(ClusterNode node) throws IOException;

	public void greenlight(ClusterNode node) throws IOException;


}
