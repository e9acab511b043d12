/*
 * Extends the default marshaller with handlers for the notices types that the client sends and
 * receives. The constructor registers one handler per type. Record keys get their own marshaller.
 * Reports and items are handled as beans with a fixed list of properties and use the stub classes
 * as their concrete type. Entries are beans whose listed properties are marked as collections.
 */
package com.taltalix.notices.message;

import com.taltalix.notices.LyngsoeTitlePagingReport;
import com.taltalix.notices.TitlePagingReport;
import com.taltalix.notices.TitlePagingReportEntry;
import com.taltalix.notices.TitlePagingReportItem;
import com.taltalix.notices.stub.TitlePagingReportItemStub;
import com.taltalix.notices.stub.TitlePagingReportStub;
import com.taltalix.record2.message.RecordKeyMarshaller;
import com.taltalix.service.message.marshaller.BeanMarshaller;
import com.taltalix.service.message.marshaller.DefaultMarshaller;

public class NoticesMarshaller extends DefaultMarshaller {
	
	public NoticesMarshaller() {
        addMarshaller(new RecordKeyMarshaller());

        BeanMarshaller<TitlePagingReport> reportMarshaller = BeanMarshaller
                .createWithStub(TitlePagingReport.class, TitlePagingReportStub.class,
                        "codeNum", "longname", "preparedDate");
        reportMarshaller.addDefaultValue("longname", null);
        addMarshaller(reportMarshaller);

        BeanMarshaller<TitlePagingReportItem> itemMarshaller = BeanMarshaller
                .createWithStub(TitlePagingReportItem.class, TitlePagingReportItemStub.class,
                        "recordKey", "dateScanned");
        itemMarshaller.addDefaultValue("dateScanned", null);
        addMarshaller(itemMarshaller);

        BeanMarshaller<TitlePagingReportEntry> entryMarshaller = BeanMarshaller
                .create(TitlePagingReportEntry.class);
        // Entries have two properties registered as collections, items and patrons; the nested
        // report Entry type below has one, availableItems.
        entryMarshaller.addCollectionProperty("items");
        entryMarshaller.addCollectionProperty("patrons");
        addMarshaller(entryMarshaller);
        
        BeanMarshaller<LyngsoeTitlePagingReport.Entry> lyngsoeEntryMarshaller = BeanMarshaller
                .create(LyngsoeTitlePagingReport.Entry.class);
        lyngsoeEntryMarshaller.addCollectionProperty("availableItems");
        addMarshaller(lyngsoeEntryMarshaller);
	}
}
