/*
 * Registers the marshallers for the fine message types: bean marshallers for the purge criteria
 * and summary, the fines-paid stub, the limit-criteria stub and the summary stub, plus a
 * RecordKeyMarshaller.
 */
package com.taltalix.fine.message;

import com.taltalix.fine.FinePurgeCriteria;
import com.taltalix.fine.FinePurgeSummary;
import com.taltalix.fine.stub.FinesPaidLimitCriteriaStub;
import com.taltalix.fine.stub.FinesPaidStub;
import com.taltalix.fine.stub.FinesPaidSummaryStub;
import com.taltalix.record2.message.RecordKeyMarshaller;
import com.taltalix.service.message.marshaller.BeanMarshaller;
import com.taltalix.service.message.marshaller.DefaultMarshaller;

public class FineMarshaller extends DefaultMarshaller {

    public FineMarshaller() {

        addMarshaller(BeanMarshaller.create(FinePurgeCriteria.class));
        addMarshaller(BeanMarshaller.create(FinePurgeSummary.class));

        addMarshaller(BeanMarshaller.create(FinesPaidStub.class));

        BeanMarshaller<FinesPaidLimitCriteriaStub> finesPaidLimitCriteriaMarshaller =
            BeanMarshaller.create(FinesPaidLimitCriteriaStub.class);
        // Marks chargeLocationCodes as a collection so that its string elements are marshalled as
        // a collection.
        finesPaidLimitCriteriaMarshaller.addCollectionProperty("chargeLocationCodes");
        addMarshaller(finesPaidLimitCriteriaMarshaller);

        addMarshaller(BeanMarshaller.create(FinesPaidSummaryStub.class));

        addMarshaller(new RecordKeyMarshaller(true));
    }

}
