/*
 * Maps a Report to and from a message body under a name prefix: an optional total, plus an entries
 * prefix holding a count and one entry per index. Entries go through the marshaller that the
 * parent DefaultMarshaller has registered for the report's entry class, so reading needs an
 * existing Report whose entry class is already set. Both directions share one key layout.
 */
package com.taltalix.service.message.marshaller;

import com.taltalix.domain.report.Report;
import com.taltalix.domain.report.ReportEntry;
import com.taltalix.service.message.Marshaller;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageException;

import java.util.ArrayList;
import java.util.List;

/**
 * The Report Marshaller.
 * 
 * 
 */
public class ReportMarshaller extends ClassMarshallerBase<Report>
{
    /**
     * Constructor.
     */
    public ReportMarshaller()
    {
        super(Report.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Report unmarshalClass(MessageBody body, String name)
        throws MessageException
    {
        // Without a Report instance there is no entry class to choose an entry marshaller from, so
        // reading by class always fails with code 106.
        throw new MessageException(
                                   106,
                                   "Cannot unmarshal Reports by class!");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Report unmarshalObject(
                                  MessageBody body,
                                  String name,
                                  Report report)
        throws MessageException
    {

        Marshaller.Prefix prefix = null;
        ClassMarshaller marshaller = null;

        // Resolved first, so a report with no entry class or no registered entry marshaller throws
        // before any of its fields are changed.
        marshaller = getEntryMarshaller(report);

        prefix = new Marshaller.Prefix(name);

        // a negative total means no total was sent
        int total = body.getInt(prefix.eval("total"), -1);
        // For example, a body without a total key yields -1 and the report's total becomes null,
        // while a sent 42 stays 42.
        report.setTotal(total > -1 ? new Integer(total) : null);

        prefix = new Marshaller.Prefix(prefix.eval("entries"));

        // A missing count reads as 0, which leaves the report with an empty entry list.
        int count = body.getInt(prefix.eval("count"), 0);

        List entries = new ArrayList(count);
        Object baseClass = null;

        for (int i = 0; i < count; i++)
        {
            baseClass = marshaller.unmarshalClass(body, prefix.eval(i));
            // Null entries are dropped, so the list can be shorter than count: with count 3 and a
            // null at index 1, the list holds only the entries from indices 0 and 2.
            if(baseClass!=null)
            {
            	entries.add(baseClass);
            }
        }

        report.setEntries(entries);

        return report;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void marshalClass(
                             MessageBody body,
                             String name,
                             Report report)
        throws MessageException
    {
        if (report == null)
        {
            return;
        }

        Marshaller.Prefix prefix = null;
        ClassMarshaller entryMarshaller = getEntryMarshaller(report);

        prefix = new Marshaller.Prefix(name);

        Integer total = report.getTotal();
        // A null total writes no key, which unmarshalObject reads back as a null total.
        if (total != null)
        {
            body.setInt(prefix.eval("total"), total.intValue());
        }

        prefix = new Marshaller.Prefix(prefix.eval("entries"));

        List<ReportEntry> entries = report.getEntries();
        int count = entries.size();

        body.setInt(prefix.eval("count"), count);

        for (int i = 0; i < count; i++)
        {
            entryMarshaller.marshalClass(
                                         body,
                                         prefix.eval(i),
                                         entries.get(i));
        }
    }

    /**
     * Gets the entry marshaller for a report.
     * 
     * @param report Report for which to retrieve the entry marshaller.
     * @return ClassMarshaller that can marshal report entries.
     */
    public ClassMarshaller getEntryMarshaller(Report report)
    {
        Class entryClass = report != null ? report.getEntryClass() : null;
        if (entryClass == null)
        {
            throw new MessageException(
                                       106,
                                       "Unknown entry class for report "
                                           + report);
        }

        ClassMarshaller answer = null;
        // Only a DefaultMarshaller parent can supply entry marshallers; any other parent leaves
        // answer null and leads to the exception below.
        if (getParentMarshaller() instanceof DefaultMarshaller)
        {
            answer =
                ((DefaultMarshaller)getParentMarshaller())
                    .getMarshallerForClass(entryClass);
        }

        if (answer == null)
        {
            throw new MessageException(
                                       106,
                                       "No marshaller registered for entry class "
                                           + entryClass.getName());
        }

        return answer;
    }
}
