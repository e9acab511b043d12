/*
 * Links one user to one workflow, with a display order that updateDisplayOrder changes in place.
 */
package com.taltalix.iiiuser;

import com.taltalix.iiienv.Workflow;

public interface IIIUserWorkflow {    
    
    Integer getId();
    IIIUser getUser();
    Workflow getWorkflow();    
    Integer getDisplayOrder();
	
    void updateDisplayOrder(Integer displayOrder);
    
}
