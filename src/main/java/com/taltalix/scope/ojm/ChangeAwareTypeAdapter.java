package com.taltalix.scope.ojm;

import com.google.common.base.Optional;
import com.google.gson.JsonObject;
import com.taltalix.common.Change;
import com.taltalix.ojm.gson.AbstractTypeAdapter;

import java.util.Map;

/**
 * TypeAdapter base class that is also aware of Change objects.
 * 
 * @param <T>
 *      Type of object handled by the adapter.
 * 
 * @see AbstractTypeAdapter
 */
public abstract class ChangeAwareTypeAdapter<T> extends AbstractTypeAdapter<T> {
    /**
     * Marshals a change if it is present on {@code change} into {@code serializer} at the given
     * {@code name} using the given {@code serializer}.
     * @param change
     *      Change to be marshalled.
     * @param name
     *      Name to place the change under.
     * @param serializer
     *      Serializer to serialize the change to.
     */
    protected void marshalChangeTo(Change<?> change, String name, Serializer serializer) {
        // An absent change writes nothing, so the key is missing from the JSON.
        // unmarshalChangeFrom reads a missing key back as Change.absent().
        if (!change.isPresent()) {
            return;
        }
        JsonObject json = new JsonObject();
        // The copied serializer writes into json, which is then attached under name. "from" and
        // "to" are written only when present. For example, a change from 3 to 5 becomes {"from":
        // 3, "to": 5}, and a change with only a new value becomes {"to": 5}.
        Serializer changeSerializer = serializer.copyUsing(json);
        if (change.from().isPresent()) {
            changeSerializer.add("from", change.from().get());
        }
        if (change.to().isPresent()) {
            changeSerializer.add("to", change.to().get());
        }
        serializer.add(name, json);
    }
    
    /**
     * Marshals a change if the change object is present on {@code changeMap} into
     * {@code serializer} at the given {@code name} using the given {@code serializer}.
     *
     * @param changeMap
     *      Change map to be marshalled.
     * @param name
     *      Name to place the change under.
     * @param serializer
     *      Serializer to serialize the change to.
     */
    protected <T> void marshalMapChangeTo(Change<Map<String, T>> changeMap, String name,
            Serializer serializer) {
        // Follows the same rules as marshalChangeTo. An absent change leaves the key out, and each
        // side is written only if present.
        if (!changeMap.isPresent()) {
            return;
        }
        JsonObject json = new JsonObject();
        Serializer changeSerializer = serializer.copyUsing(json);
        addMapIfPresent(changeMap.from(), "from", changeSerializer);
        addMapIfPresent(changeMap.to(), "to", changeSerializer);
        serializer.add(name, json);
    }
    
    /**
     * Helper method for {@link #marshalMapChangeTo(Change, String, Serializer)} to place
     * Optional<Map<String, T>> into Json.
     * <p>
     * Marshals an optional map that is present on {@code ifMap} to {@code serializer} under 
     * the given {@code name} using the given {@code serializer}.
     * 
     * @param ifMap
     *      Optional map to be marshalled.
     * @param name
     *      Name to place the map under.
     * @param serializer
     *      Serializer to serialize the map to.
     */
    private <T> void addMapIfPresent(Optional<Map<String, T>> ifMap, String name,
            Serializer serializer) {
        if (ifMap.isPresent()) {
            Map<String, T> map = ifMap.get();
            JsonObject json = new JsonObject();
            Serializer mapSerializer = serializer.copyUsing(json);
            // Each map entry becomes a field of its own, so {"en": "Main"} on the from side is
            // written as "from": {"en": "Main"}.
            for (String key : map.keySet()) {
                mapSerializer.add(key, (Object) map.get(key));
            }
            serializer.add(name, json);
        }
    }
    
    /**
     * Unmarshals an optional change from the given {@code deserializer} under the given {@code name}
     * from the JSON data.
     * 
     * @param deserializer
     *      Deserializer to operate on.
     * @param name
     *      Name of the object to be unmarshalled.
     * @param valueClass
     *      Class of the type of the value of the change being retrieved.
     */
    protected <V> Change<V> unmarshalChangeFrom(Deserializer deserializer, String name,
            Class<V> valueClass) {
        Optional<JsonObject> ifChangeJson = deserializer.objectNamed(name, JsonObject.class);
        if (ifChangeJson.isPresent()) {
            Deserializer changeDeserializer = deserializer.copyUsing(ifChangeJson.get());
            // A missing "from" or "to" becomes null. A present but empty object therefore yields
            // Change.of(null, null), not Change.absent().
            return Change.of(changeDeserializer.objectNamed("from", valueClass).orNull(),
                    changeDeserializer.objectNamed("to", valueClass).orNull());
        }
        // Change.absent() is returned only when nothing at all is stored under name.
        return Change.absent();
    }
    
    /**
     * Unmarshals an optional change from {@code deserializer} under the given {@code name} from
     * the JSON data.
     *
     * @param deserializer
     *      Deserializer to operate on.
     * @param name
     *      Name of object to be unmarshalled.
     * @param valueClass
     *      Class of the type of the value of the change being retrieved.
     */
    protected <V> Change<Map<String, V>> unmarshalMapChangeFrom(Deserializer deserializer, String name,
            Class<V> valueClass) {
        Optional<JsonObject> ifChangeJson = deserializer.objectNamed(name, JsonObject.class);
        if (ifChangeJson.isPresent()) {
            Deserializer changeDeserializer = deserializer.copyUsing(ifChangeJson.get());
            // Uses the same rules as unmarshalChangeFrom, but each side is read as a map of String
            // to valueClass.
            return Change.of(changeDeserializer.mapNamed("from", valueClass).orNull(),
                    changeDeserializer.mapNamed("to", valueClass).orNull());
        }
        return Change.absent();
    }
}
