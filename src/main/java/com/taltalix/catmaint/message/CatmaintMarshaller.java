/*
 * Builds the message marshaller for the catmaint classes. At construction it adds bean marshallers
 * for CatmaintEntry, CatmaintLimit and PhraseIndexEntry, plus the shared record-key marshaller, to
 * those DefaultMarshaller already holds.
 */
package com.taltalix.catmaint.message;

import com.taltalix.catmaint.CatmaintEntry;
import com.taltalix.catmaint.CatmaintLimit;
import com.taltalix.phraseindex.PhraseIndexEntry;
import com.taltalix.record2.message.RecordKeyMarshaller;
import com.taltalix.service.message.marshaller.BeanMarshaller;
import com.taltalix.service.message.marshaller.DefaultMarshaller;

public class CatmaintMarshaller extends DefaultMarshaller {

    public CatmaintMarshaller() {
        addMarshaller(BeanMarshaller.create(CatmaintEntry.class));
        // Only the limit bean also marshals its collection properties; the other beans use
        // BeanMarshaller's defaults.
        addMarshaller(BeanMarshaller.create(CatmaintLimit.class).addCollectionProperties());
        addMarshaller(RecordKeyMarshaller.getInstance());
        addMarshaller(BeanMarshaller.create(PhraseIndexEntry.class));
    }
}
