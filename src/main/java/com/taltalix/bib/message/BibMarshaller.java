/*
 * Sets up a DefaultMarshaller for bib types entirely in its constructor. It adds bean marshallers
 * for the bib beans, a stub-backed one for BibRecordKey, an enum marshaller for RecordType and the
 * shared RecordKeyMarshaller instance. A ScatMarshaller is passed to addDefaultMarshaller rather
 * than addMarshaller.
 */
package com.taltalix.bib.message;

import com.taltalix.bib.BibCourseInfo;
import com.taltalix.bib.BibDimension;
import com.taltalix.bib.BibRecordKey;
import com.taltalix.bib.ItemSummary;
import com.taltalix.bib.ItemSummaryBatch;
import com.taltalix.bib.XcatBibInfo;
import com.taltalix.bib.XcatItemInfo;
import com.taltalix.bib.stub.BibRecordKeyStub;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.message.RecordKeyMarshaller;
import com.taltalix.scat.message.ScatMarshaller;
import com.taltalix.service.message.marshaller.BeanMarshaller;
import com.taltalix.service.message.marshaller.DefaultMarshaller;
import com.taltalix.service.message.marshaller.EnumMarshaller;

/**
 * Marshals bib beans.
 */
public class BibMarshaller extends DefaultMarshaller {

    public BibMarshaller() {
        BeanMarshaller<BibDimension> bibDimensionMarshaller =
                    BeanMarshaller.create(BibDimension.class).addCollectionProperties();
        // bibLocationCodes is declared explicitly as a collection property, in addition to
        // whatever addCollectionProperties() sets up.
        bibDimensionMarshaller.addCollectionProperty("bibLocationCodes");
        addMarshaller(bibDimensionMarshaller);
        // The two property names match the parameters of the BibRecordKeyStub(int recordNumber,
        // String campusCode) constructor, in the same order.
        addMarshaller(BeanMarshaller.createWithStub(
                BibRecordKey.class,
                BibRecordKeyStub.class,
                "recordNumber",
                "campusCode"));
        addDefaultMarshaller(new ScatMarshaller());
        addMarshaller(new EnumMarshaller<RecordType>(RecordType.class));
        addMarshaller(RecordKeyMarshaller.getInstance());
        addMarshaller(BeanMarshaller.create(ItemSummary.class));
        BeanMarshaller<ItemSummaryBatch> itemSummaryBatchMarshaller =
                    BeanMarshaller.create(ItemSummaryBatch.class);
        // summaryList names the list that ItemSummaryBatch exposes through getSummaryList().
        itemSummaryBatchMarshaller.addCollectionProperty("summaryList");
        addMarshaller(itemSummaryBatchMarshaller);
        addMarshaller(BeanMarshaller.create(BibCourseInfo.class));
        addMarshaller(BeanMarshaller.create(XcatBibInfo.class).addCollectionProperty("itemInfo"));
        addMarshaller(BeanMarshaller.create(XcatItemInfo.class));
    }
}
