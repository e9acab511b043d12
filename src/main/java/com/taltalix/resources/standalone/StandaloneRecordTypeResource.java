/*
 * Record-type resource whose per-type info is the RecordType itself: createInfo hands back its
 * argument instead of building a new object.
 */
package com.taltalix.resources.standalone;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.record.RecordType;
import com.taltalix.resources.AbstractRecordTypeResource;

public class StandaloneRecordTypeResource extends AbstractRecordTypeResource {

    public StandaloneRecordTypeResource(ApplicationContext client) {
        super(client);
    }

    protected MutableInfo createInfo(RecordType rectype) {
        return rectype;
    }
}
