/*
 * Registers a single bean marshaller that pairs BranchChange with BranchChangeStub over the id,
 * branchCodeNum, description and changeTime properties, with no defaults or collection properties
 * added.
 */
package com.taltalix.branch.message;

import com.taltalix.branch.BranchChange;
import com.taltalix.branch.BranchChangeStub;
import com.taltalix.service.message.marshaller.BeanMarshaller;
import com.taltalix.service.message.marshaller.DefaultMarshaller;

public class BranchChangeMarshaller extends DefaultMarshaller {
    public BranchChangeMarshaller() {
        BeanMarshaller marshaller = BeanMarshaller
                .createWithStub(BranchChange.class, BranchChangeStub.class, "id", "branchCodeNum", "description",
                        "changeTime");
        addMarshaller(marshaller);
    }
}
