/*
 * Converts a RecordHistoryQuery to and from JSON with paging fields, a flat "filters" array and a
 * compact "sort" string. Output writes offset and count, one name/value entry for each filter
 * value, and the sort dimension with a + or - prefix for its order. Input is lenient: paging has
 * defaults, malformed filters are skipped and an unreadable sort is ignored, and the rest is
 * handed to the query builder.
 */
package com.taltalix.record.history.ojm;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taltalix.ojm.gson.AbstractTypeAdapter;
import com.taltalix.record.history.RecordHistoryDimension;
import com.taltalix.record.history.RecordHistoryQuery;

import java.util.Collections;
import java.util.List;

import javax.swing.SortOrder;

public class RecordHistoryQueryTypeAdapter
    extends AbstractTypeAdapter<RecordHistoryQuery>
{
    @Override
    protected void marshalTo(
        RecordHistoryQuery query,
        Serializer serializer)
    {
        serializer.add("offset", query.offset());
        serializer.add("count", query.count());
        marshalFilters(query, serializer);
        marshalSort(query, serializer);
    }

    private void marshalFilters(
        RecordHistoryQuery query,
        Serializer serializer)
    {
        // The dimensions are copied into a list so they can be sorted; an empty set writes no
        // "filters" key at all.
        List<RecordHistoryDimension> filteredDimensions =
            Lists.newArrayList(query.filteredDimensions());
        if (filteredDimensions.isEmpty()) {
            return;
        }

        // Sorting by the dimensions' natural order keeps the array order the same from call to
        // call.
        Collections.sort(filteredDimensions);
        JsonArray filtersJson = new JsonArray();
        for (
            RecordHistoryDimension filterDimension : filteredDimensions)
        {
            // Each value becomes its own entry, so a dimension with two values yields two entries
            // that share the same lower-cased name; a dimension with no values adds nothing.
            Iterable<Object> values = query.filteredBy(filterDimension);
            for (Object value : values) {
                JsonObject filterJson = new JsonObject();
                // The copied serializer writes into filterJson instead of into the query object.
                Serializer filterSerializer =
                    serializer.copyUsing(filterJson);
                filterSerializer.
                    add("name", filterDimension.name().toLowerCase());
                filterSerializer.
                    add("value", value);
                filtersJson.add(filterJson);
            }
        }
        serializer.add("filters", filtersJson);
    }

    private void marshalSort(
        RecordHistoryQuery query,
        Serializer serializer)
    {
        RecordHistoryDimension sortDimension = query.sortedBy();
        if (sortDimension != null) {
            // With dimension X, descending gives "-x" and ascending gives "+x"; any other order
            // leaves no prefix and gives plain "x".
            String orderingPrefix = "";
            if (query.sortOrder() == SortOrder.ASCENDING) {
                orderingPrefix = "+";
            } else if (query.sortOrder() == SortOrder.DESCENDING) {
                orderingPrefix = "-";
            }
            serializer.add(
                "sort",
                String.format(
                    "%s%s",
                    orderingPrefix,
                    sortDimension.name().toLowerCase()));
        }
    }

    @Override
    protected RecordHistoryQuery unmarshalFrom(
        Deserializer deserializer)
    {
        // Offset defaults to 0, and count is set only when present, which leaves the builder's own
        // limit in place otherwise.
        RecordHistoryQuery.Builder builder =
            RecordHistoryQuery.builder().
                startAt(deserializer.
                    objectNamed("offset", Integer.class).or(0));
        Optional<Integer> ifCount =
            deserializer.objectNamed("count", Integer.class);
        if (ifCount.isPresent()) {
            builder = builder.limitTo(ifCount.get());
        }

        unmarshalFilters(deserializer, builder);
        unmarshalSort(deserializer, builder);
        return builder.build();
    }

    private void unmarshalFilters(
        Deserializer deserializer,
        RecordHistoryQuery.Builder builder)
    {
        Optional<JsonArray> ifFilters =
            deserializer.objectNamed("filters", JsonArray.class);
        if (!ifFilters.isPresent()) {
            return;
        }
        for (JsonElement filterJson : ifFilters.get()) {
            // Entries that are not objects, whose name is not a dimension, or that have no
            // readable value are each skipped without failing the whole query.
            if (!filterJson.isJsonObject()) {
                continue;
            }
            Deserializer filterDeserializer =
                deserializer.copyUsing(filterJson.getAsJsonObject());
            Optional<RecordHistoryDimension> ifDimension =
                filterDeserializer.
                    enumNamed("name", RecordHistoryDimension.class);
            if (!ifDimension.isPresent()) {
                continue;
            }
            RecordHistoryDimension dimension = ifDimension.get();
            // The value is decoded with the dimension's own filter class, so the same JSON value
            // can become a different type for each dimension.
            Optional<?> ifValue =
                filterDeserializer.
                    objectNamed("value", dimension.filterClass());
            if (ifValue.isPresent()) {
                builder = builder.filterBy(dimension, ifValue.get());
            }
        }
    }

    private void unmarshalSort(
        Deserializer deserializer,
        RecordHistoryQuery.Builder builder)
    {
        String sortString =
            deserializer.objectNamed("sort", String.class).or("");
        // Empty and one-character strings are ignored, so a lone "+" or "-" sets no sort.
        if (sortString.length() <= 1) {
            return;
        }

        Optional<SortOrder> ifOrdering = Optional.absent();
        char firstChar = sortString.charAt(0);
        // A leading sign sets the order and is stripped off: "-x" gives DESCENDING on dimension x,
        // while "x" sets the dimension and leaves the order to the builder.
        if ((firstChar == '+') || (firstChar == '-')) {
            ifOrdering =
                Optional.of((firstChar == '-') ?
                    SortOrder.DESCENDING : SortOrder.ASCENDING);
            sortString = sortString.substring(1);
        }

        Optional<RecordHistoryDimension> ifDimension =
            deserializer.
                enumFromString(sortString, RecordHistoryDimension.class);
        // An unknown dimension name drops the sort entirely, including any order taken from the
        // sign.
        if (ifDimension.isPresent()) {
            builder = builder.sortBy(ifDimension.get());
            if (ifOrdering.isPresent()) {
                builder = builder.usingOrder(ifOrdering.get());
            }
        }
    }
}
