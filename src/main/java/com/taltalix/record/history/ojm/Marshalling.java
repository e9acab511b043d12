/*
 * Holds the shared Gson setup for record-history JSON: BUILDER starts from the common builder and
 * registers one adapter for each record-history type.
 */
package com.taltalix.record.history.ojm;

import com.google.gson.GsonBuilder;
import com.taltalix.ojm.gson.GsonMarshaller;
import com.taltalix.record.history.Change;
import com.taltalix.record.history.LocationCount;
import com.taltalix.record.history.RecordHistoryQuery;
import com.taltalix.record.history.VarField;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.ojm.RecordKeyTypeAdapter;
import com.taltalix.sky.common.query.DateRange;
import com.taltalix.sky.common.query.ResultSet;
import com.taltalix.sky.common.query.ojm.DateRangeTypeAdapter;
import com.taltalix.sky.common.query.ojm.ResultSetTypeAdapter;

public interface Marshalling
{
    GsonMarshaller.Builder BUILDER = new GsonMarshaller.Builder()
    {
        @Override
        public GsonBuilder apply(GsonBuilder builder)
        {
            // Hierarchy registration makes subclasses use their base type's adapter, so a
            // LocationChange or an UnrecognizedChange is written by ChangeTypeAdapter.
            // serializeNulls makes Gson write null fields as JSON null instead of dropping them.
            // Each call of apply adds fresh adapter instances to the builder it receives.
            return
                GsonMarshaller.COMMON_BUILDER.apply(builder).
                registerTypeHierarchyAdapter(
                    Change.class, new ChangeTypeAdapter()).
                registerTypeHierarchyAdapter(
                    DateRange.class, new DateRangeTypeAdapter()).
                registerTypeHierarchyAdapter(
                    LocationCount.class, new LocationCountTypeAdapter()).
                registerTypeHierarchyAdapter(
                    RecordHistoryQuery.class, new RecordHistoryQueryTypeAdapter()).
                registerTypeHierarchyAdapter(
                    RecordKey.class, new RecordKeyTypeAdapter()).
                registerTypeHierarchyAdapter(
                    ResultSet.class, new ResultSetTypeAdapter()).
                registerTypeHierarchyAdapter(
                    VarField.class, new VarFieldTypeAdapter()).
                     serializeNulls();
        }
    };
}
