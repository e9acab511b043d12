/*
 * Extends GenrecEntry so an entry can also supply its Location.
 */
package com.taltalix.genrec;

import com.taltalix.branch.Location;

public interface LocationGenrecEntry extends GenrecEntry
{
	public Location getLocation();
}
