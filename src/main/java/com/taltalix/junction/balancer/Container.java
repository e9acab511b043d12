/*
 * Shape shared by manager, cluster and node: an id, a URL, children and a parent.
 */
package com.taltalix.junction.balancer;

import java.net.URL;
import java.util.List;

public interface Container {

	public String getId();

	public URL getURL();

	public List<? extends Container> getChildren();

	public Container getParent();
}
