/*
 * A genrec entry that also exposes a Branch.
 */
package com.taltalix.genrec;

import com.taltalix.branch.Branch;

public interface BraddrGenrecEntry extends GenrecEntry {

	Branch getBranch();

}
