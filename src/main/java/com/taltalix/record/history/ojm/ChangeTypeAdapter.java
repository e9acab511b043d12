/*
 * Converts Change objects to and from JSON for Gson. Output starts with a "type" tag looked up
 * from the exact runtime class, then the record key and time, an optional nested "origin" object,
 * the before and after values and any subtype-specific fields. Input reads the common fields
 * first, then hands them and the same deserializer to the subtype adapter chosen by "type". An
 * unknown or missing type yields an UnrecognizedChange that keeps before and after as JSON text.
 * The two static maps must agree, so each type name in the first needs an adapter in the second.
 */
package com.taltalix.record.history.ojm;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taltalix.ojm.gson.AbstractTypeAdapter;
import com.taltalix.record.history.Change;
import com.taltalix.record.history.LocationChange;
import com.taltalix.record.history.LocationCount;
import com.taltalix.record.history.PropertiesChange;
import com.taltalix.record.history.RecordChange;
import com.taltalix.record.history.VarField;
import com.taltalix.record.history.VarFieldChange;
import com.taltalix.record2.RecordKey;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ChangeTypeAdapter
    extends AbstractTypeAdapter<Change>
{
    /**
     * Lookup is by exact class name, so a subclass of a listed change class, or an
     * UnrecognizedChange, gets no "type" entry and no extension fields on output.
     */
    private static final Map<String, String> classNameToTypeName =
        ImmutableMap.of(
            LocationChange.class.getName(), "location",
            PropertiesChange.class.getName(), "properties",
            RecordChange.class.getName(), "record",
            VarFieldChange.class.getName(), "varfield");

    /**
     * These adapters hold no state, so one instance of each serves every call; the keys are the
     * same type names written as "type".
     */
    private static final Map<String, ChangeSubtypeAdapter> typeNameToSubtypeAdapter =
        ImmutableMap.of(
            "location", new LocationChangeSubtypeAdapter(),
            "properties", new PropertiesChangeSubtypeAdapter(),
            "record", new RecordChangeSubtypeAdapter(),
            "varfield", new VarFieldChangeSubtypeAdapter());

    @Override
    protected void marshalTo(
        Change change,
        Serializer serializer)
    {
        String type = classNameToTypeName.get(change.getClass().getName());
        if (type != null) {
            serializer.add("type", type);
        }
        // Record key and time are written for every change, because unmarshalFrom returns null
        // when either is missing.
        serializer.add("record", change.recordKey());
        serializer.add("occurred", change.occurredAt());
        // The origin object is written only when at least one of its four parts is present, so a
        // change with none of them has no "origin" key.
        if (change.user().isPresent() ||
            change.statGroup().isPresent() ||
            change.app().isPresent() ||
            change.process().isPresent())
        {
            JsonObject originJson = new JsonObject();
            if (change.user().isPresent()) {
                // Each copy of the serializer writes into originJson rather than into the change's
                // own object.
                serializer.copyUsing(originJson).
                    addIfPresent("user", change.user());
            }
            if (change.statGroup().isPresent()) {
                serializer.copyUsing(originJson).
                    addIfPresent("statGroup", change.statGroup());
            }
            if (change.app().isPresent()) {
                serializer.copyUsing(originJson).
                    addIfPresent("app", change.app());
            }
            if (change.process().isPresent()) {
                serializer.copyUsing(originJson).
                    addIfPresent("process", change.process());
            }
            serializer.add("origin", originJson);
        }
        // Only property changes are transformed, so their maps come out key-sorted; every other
        // kind is written unchanged.
        Function<Object, Object> forMarshalling =
            transformForMarshalling(change);
        // Before and after are Optionals, and transform is applied only to a value that is
        // present.
        serializer.addIfPresent(
            "before", change.before().transform(forMarshalling));
        serializer.addIfPresent(
            "after", change.after().transform(forMarshalling));
        // Subtype fields are added after the common ones; of the four adapters only the varfield
        // one writes any.
        if (type != null) {
            ChangeSubtypeAdapter subtypeAdapter =
                typeNameToSubtypeAdapter.get(type);
            if (subtypeAdapter != null) {
                subtypeAdapter.marshalExtensionsTo(change, serializer);
            }
        }
    }

    /**
     * Protected so that a subclass can change how before and after values are prepared for output.
     */
    protected Function<Object, Object> transformForMarshalling(
        Change change)
    {
        if (change instanceof PropertiesChange) {
            return orderMapKeys;
        }
        return Functions.identity();
    }

    // Copies a map into one whose entries follow the sorted key order.
    private static final Function<Object, Object> orderMapKeys =
        new Function<Object, Object>()
    {
        @Override
        public Object apply(Object obj)
        {
            // Keys are copied into a LinkedHashMap in sorted order, so a map with keys b, a is
            // written as a, b, and two equal maps give the same JSON text whatever their own
            // iteration order; values that are not maps pass through untouched.
            if (obj instanceof Map) {
                Map<String, Map> unorderedMap = (Map) obj;
                List<String> keys =
                    Lists.newArrayList(unorderedMap.keySet());
                Collections.sort(keys);
                Map<String, Map> orderedMap = Maps.newLinkedHashMap();
                for (String key : keys) {
                    orderedMap.put(key, unorderedMap.get(key));
                }
                return orderedMap;
            }
            return obj;
        }
    };

    @Override
    protected Change unmarshalFrom(
        Deserializer deserializer)
    {
        // Record key and time are both required; if either is missing, control falls through to
        // the null return at the end.
        Optional<RecordKey> ifRecordKey =
            deserializer.objectNamed("record", RecordKey.class);
        Optional<Date> ifOccurred =
            deserializer.objectNamed("occurred", Date.class);
        if (ifRecordKey.isPresent() && ifOccurred.isPresent()) {
            // These are read as raw JSON only to test presence; the subtype adapter reads them
            // again with its own types.
            Optional<JsonElement> ifBefore =
                deserializer.objectNamed("before", JsonElement.class);
            Optional<JsonElement> ifAfter =
                deserializer.objectNamed("after", JsonElement.class);
            // A change that has neither before nor after is also rejected with null.
            if (ifBefore.isPresent() || ifAfter.isPresent()) {
                RecordKey recordKey = ifRecordKey.get();
                Date occurred = ifOccurred.get();
                Optional<String> ifUser = Optional.absent();
                Optional<String> ifStatGroup = Optional.absent();
                Optional<String> ifApp = Optional.absent();
                Optional<String> ifProcess = Optional.absent();
                // Origin parts default to absent and are read only from the nested "origin"
                // object, never from the top level.
                Optional<JsonObject> ifOrigin =
                    deserializer.objectNamed("origin", JsonObject.class);
                if (ifOrigin.isPresent()) {
                    ifUser =
                        deserializer.copyUsing(ifOrigin.get()).
                            objectNamed("user", String.class);
                    ifStatGroup =
                        deserializer.copyUsing(ifOrigin.get()).
                            objectNamed("statGroup", String.class);
                    ifApp =
                        deserializer.copyUsing(ifOrigin.get()).
                            objectNamed("app", String.class);
                    ifProcess =
                        deserializer.copyUsing(ifOrigin.get()).
                            objectNamed("process", String.class);
                }
                ChangeSubtypeAdapter subtypeAdapter = null;
                Optional<String> ifType =
                    deserializer.objectNamed("type", String.class);
                if (ifType.isPresent()) {
                    // A known type hands off to its adapter, and that result is returned even when
                    // it is null, as the varfield adapter returns when neither value decodes.
                    subtypeAdapter = typeNameToSubtypeAdapter.get(ifType.get());
                    if (subtypeAdapter != null) {
                        return subtypeAdapter.unmarshalFrom(
                            recordKey,
                            occurred,
                            ifUser,
                            ifStatGroup,
                            ifApp,
                            ifProcess,
                            deserializer);
                    }
                }
                // Unknown or missing type: keep the raw JSON as text.
                Function toString = new JsonToString(ifType);
                // Unlike the known types, before and after are kept as text: a type "foo" with
                // before {"a":1} stores foo={"a":1}, and with no type it stores just {"a":1}.
                return new UnrecognizedChange(
                    recordKey,
                    occurred,
                    ifUser,
                    ifStatGroup,
                    ifApp,
                    ifProcess,
                    ifBefore.transform(toString),
                    ifAfter.transform(toString));
            }
        }
        // Null tells the caller that the JSON held no change this adapter can build.
        return null;
    }

    // Renders JSON as text, prefixed with "<type>=" when a type is known.
    private static class JsonToString
        implements Function<JsonElement, String>
    {
        /**
         * Absent when the JSON carried no "type", and then no prefix is added.
         */
        private final Optional<String> ifPrefix;

        private JsonToString(Optional<String> ifPrefix)
        {
            this.ifPrefix = ifPrefix;
        }

        @Override
        public String apply(JsonElement json)
        {
            // For example, prefix "x" and the JSON [1] give x=[1].
            return ifPrefix.isPresent() ?
                String.format("%s=%s", ifPrefix.get(), json) :
                json.toString();
        }
    }

    /**
     * Location changes add no output fields; on input, before and after are decoded as
     * LocationCount, and a missing side is passed to the builder as null.
     */
    private static class LocationChangeSubtypeAdapter
        implements ChangeSubtypeAdapter<LocationChange>
    {
        @Override
        public void marshalExtensionsTo(
            LocationChange change,
            Serializer serializer)
        {
        }

        @Override
        public LocationChange unmarshalFrom(
            RecordKey recordKey,
            Date occurred,
            Optional<String> ifUser,
            Optional<String> ifStatGroup,
            Optional<String> ifApp,
            Optional<String> ifProcess,
            Deserializer deserializer)
        {
            Optional<LocationCount> ifBefore =
                deserializer.objectNamed("before", LocationCount.class);
            Optional<LocationCount> ifAfter =
                deserializer.objectNamed("after", LocationCount.class);
            return
                LocationChange.builder().
                    forRecord(recordKey).
                    occurredAt(occurred).
                    byUser(ifUser.orNull()).
                    byStatGroup(ifStatGroup.orNull()).
                    byApp(ifApp.orNull()).
                    byProcess(ifProcess.orNull()).
                    from(ifBefore.orNull()).
                    to(ifAfter.orNull()).
                    build();
        }
    }

    /**
     * Property changes add no output fields; on input, before and after are read as
     * string-to-string maps and passed to the builder through a raw Map cast, null when absent.
     */
    private static class PropertiesChangeSubtypeAdapter
        implements ChangeSubtypeAdapter<PropertiesChange>
    {
        @Override
        public void marshalExtensionsTo(
            PropertiesChange change,
            Serializer serializer)
        {
        }

        @Override
        public PropertiesChange unmarshalFrom(
            RecordKey recordKey,
            Date occurred,
            Optional<String> ifUser,
            Optional<String> ifStatGroup,
            Optional<String> ifApp,
            Optional<String> ifProcess,
            Deserializer deserializer)
        {
            Optional<Map<String, String>> ifBefore =
                deserializer.mapNamed("before", String.class);
            Optional<Map<String, String>> ifAfter =
                deserializer.mapNamed("after", String.class);
            return
                PropertiesChange.builder().
                    forRecord(recordKey).
                    occurredAt(occurred).
                    byUser(ifUser.orNull()).
                    byStatGroup(ifStatGroup.orNull()).
                    byApp(ifApp.orNull()).
                    byProcess(ifProcess.orNull()).
                    from((Map) ifBefore.orNull()).
                    to((Map) ifAfter.orNull()).
                    build();
        }
    }

    /**
     * Record changes keep no before or after content; only which of the two is present survives,
     * in the form of the action.
     */
    private static class RecordChangeSubtypeAdapter
        implements ChangeSubtypeAdapter<RecordChange>
    {
        @Override
        public void marshalExtensionsTo(
            RecordChange change,
            Serializer serializer)
        {
        }

        @Override
        public RecordChange unmarshalFrom(
            RecordKey recordKey,
            Date occurred,
            Optional<String> ifUser,
            Optional<String> ifStatGroup,
            Optional<String> ifApp,
            Optional<String> ifProcess,
            Deserializer deserializer)
        {
            // For example, both present gives UPDATE, before alone gives DELETE and after alone
            // gives INSERT; when reached from unmarshalFrom at least one of them is present.
            Optional<JsonElement> ifBefore =
                deserializer.objectNamed("before", JsonElement.class);
            Optional<JsonElement> ifAfter =
                deserializer.objectNamed("after", JsonElement.class);
            // Action follows from which of before/after is present.
            return
                RecordChange.builder().
                    forRecord(recordKey).
                    forAction(ifBefore.isPresent() ?
                        (ifAfter.isPresent() ?
                            Change.Action.UPDATE : Change.Action.DELETE) :
                        Change.Action.INSERT).
                    occurredAt(occurred).
                    byUser(ifUser.orNull()).
                    byStatGroup(ifStatGroup.orNull()).
                    byApp(ifApp.orNull()).
                    byProcess(ifProcess.orNull()).
                    build();
        }
    }

    /**
     * Varfield changes are the only kind with extra output fields: tag, occNum, marc, beforeValue
     * and afterValue follow the common fields.
     */
    private static class VarFieldChangeSubtypeAdapter
        implements ChangeSubtypeAdapter<VarFieldChange>
    {
        @Override
        public void marshalExtensionsTo(
            VarFieldChange change,
            Serializer serializer)
        {
            serializer.add("tag", change.tag());
            serializer.add("occNum", change.occNum());
            serializer.add("marc", change.marc());
            serializer.add("beforeValue", change.beforeValue());
            serializer.add("afterValue", change.afterValue());
        }

        @Override
        public VarFieldChange unmarshalFrom(
            RecordKey recordKey,
            Date occurred,
            Optional<String> ifUser,
            Optional<String> ifStatGroup,
            Optional<String> ifApp,
            Optional<String> ifProcess,
            Deserializer deserializer)
        {
            // If neither side decodes as a VarField (with VarFieldTypeAdapter, neither has a tag
            // or a marcTag), the whole change becomes null.
            Optional<VarField> ifBefore =
                deserializer.objectNamed("before", VarField.class);
            Optional<VarField> ifAfter =
                deserializer.objectNamed("after", VarField.class);
            if (!ifBefore.isPresent() && !ifAfter.isPresent()) {
                return null;
            }
            // occNum defaults to 0 when it is missing from the JSON.
            return
                VarFieldChange.builder().
                    forRecord(recordKey).
                    from(ifBefore.orNull()).
                    to(ifAfter.orNull()).
                    occurredAt(occurred).
                    byUser(ifUser.orNull()).
                    byStatGroup(ifStatGroup.orNull()).
                    byApp(ifApp.orNull()).
                    byProcess(ifProcess.orNull()).
                    withOccNum(deserializer.
                        objectNamed("occNum", Integer.class).or(0)).
                    build();
        }
    }

    /**
     * Contract for per-kind handling: marshalExtensionsTo adds fields after the common ones, and
     * unmarshalFrom receives the already-parsed common fields plus the deserializer for the
     * change's own object, so it can decode before and after with its own types.
     */
    interface ChangeSubtypeAdapter<T extends Change>
    {
        void marshalExtensionsTo(
            T change,
            AbstractTypeAdapter.Serializer serializer);

        T unmarshalFrom(
            RecordKey recordKey,
            Date occurred,
            Optional<String> ifUser,
            Optional<String> ifStatGroup,
            Optional<String> ifApp,
            Optional<String> ifProcess,
            AbstractTypeAdapter.Deserializer deserializer);
    }
}
