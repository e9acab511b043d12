/*
 * Builds the message marshaller used by the record-history client. It pairs a JSON marshaller for
 * queries with one for result sets, and both share a single Gson-based marshaller configured by
 * the inherited BUILDER.
 */
package com.taltalix.record.history.message;

import com.google.gson.reflect.TypeToken;
import com.taltalix.ojm.Marshaller;
import com.taltalix.ojm.gson.GsonMarshaller;
import com.taltalix.ojm.message.JsonClassMarshaller;
import com.taltalix.record.history.Change;
import com.taltalix.record.history.RecordHistoryQuery;
import com.taltalix.service.message.marshaller.DefaultMarshaller;
import com.taltalix.sky.common.query.ResultSet;

public class Marshalling
    implements com.taltalix.record.history.ojm.Marshalling
{
    private static final Marshaller jsonMarshaller =
        GsonMarshaller.buildUsing(BUILDER);

    public static com.taltalix.service.message.Marshaller newMarshaller()
    {
        // The anonymous subclass keeps the full generic type ResultSet<Change>, which erasure
        // would otherwise reduce to ResultSet, so result-set items decode as Change objects.
        TypeToken<ResultSet<Change>> resultSetTypeToken =
            new TypeToken<ResultSet<Change>>() { };
        return
            DefaultMarshaller.
                using(
                    new JsonClassMarshaller<RecordHistoryQuery>(
                        jsonMarshaller,
                        RecordHistoryQuery.class),
                    new JsonClassMarshaller<ResultSet>(
                        jsonMarshaller,
                        ResultSet.class,
                        resultSetTypeToken));
    }
}
