/*
 * Bridges Gson's serializer and deserializer callbacks to two abstract methods that subclasses
 * write against small helper objects. Serializing starts a fresh JSON object and lets the subclass
 * add named members through a Serializer bound to that object and Gson's context, so nested values
 * pass back through Gson and its registered adapters. Deserializing accepts only JSON objects,
 * captures the generic type arguments of the requested type, and hands both to a Deserializer
 * whose named readers return Optional values rather than failing on missing members. Both helpers
 * can be re-pointed at another JSON object with copyUsing while keeping the same context.
 */
package com.taltalix.ojm.gson;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Locale;
import java.util.Map;

/**
 * Base class for type adapters that marshal through a Serializer and unmarshal through a Deserializer
 *
 * @param <T> The target type
 *
 *
 */
public abstract class AbstractTypeAdapter<T> implements JsonSerializer<T>, JsonDeserializer<T> {

    @Override
    public final JsonElement serialize( T value, Type typeOfSrc, JsonSerializationContext context ) {
        // If marshalTo adds no members, the result is an empty JSON object.
        JsonObject json = new JsonObject();
        marshalTo( value, new Serializer( json, context ) );
        return json;
    }

    /**
     * Subclass hook that writes the members of value into the object behind json; it gets whatever
     * Gson passes, so the implementations shown here check for null themselves.
     */
    protected abstract void marshalTo( T value, Serializer json );

    @Override
    public final T deserialize( JsonElement json, Type typeOfT, JsonDeserializationContext context ) {
        // Arrays, primitives and JSON null all yield null instead of an exception.
        if (!json.isJsonObject()) {
            return null;
        }
        JsonObject jsonObj = json.getAsJsonObject();

        // get items from type args
        Type[] actualTypeArguments = typeOfT instanceof ParameterizedType ? ((ParameterizedType) typeOfT).getActualTypeArguments() : new Type[0];

        // The type arguments come from typeOfT only when it is a ParameterizedType, e.g.
        // Holder<String> gives [String]; a plain class gives an empty array, so classArgumentAt
        // then rejects every index.
        return unmarshalFrom( new Deserializer( jsonObj, actualTypeArguments, context ) );
    }

    /**
     * Subclass hook that builds the target from one JSON object; a null return becomes Gson's
     * result for that element.
     */
    protected abstract T unmarshalFrom( Deserializer json );

    /**
     * Writes named members into one JSON object, converting each value through the Gson
     * serialization context so registered adapters apply to nested values.
     */
    public static class Serializer {

        private final JsonObject                  json;
        private final JsonSerializationContext    context;

        /**
         * Private, so only serialize and copyUsing create instances, and each one is tied to a
         * live context.
         */
        private Serializer( JsonObject json, JsonSerializationContext context ) {

            this.json = json;
            this.context = context;
        }

        public void add( String name, Object value ) {
            // A later add with the same name replaces the earlier member.
            json.add( name, context.serialize( value ) );
        }

        public void addIfPresent( String name, Optional<?> ifValue ) {

            // An absent Optional adds no member, so the key is missing from the JSON rather than
            // written as null.
            if (ifValue.isPresent()) {
                add( name, ifValue.get() );
            }
        }

        public void addEnum( String name, Enum e ) {
            add( name, enumAsString( e ) );
        }

        public String enumAsString( Enum e ) {
            // Writes the constant name in lower case, e.g. RED becomes "red", using an English
            // locale so the case mapping does not depend on the default locale; a null enum
            // becomes the empty string, which enumFromString reads back as absent.
            return e != null ? e.name().toLowerCase( Locale.ENGLISH ) : "";
        }

        /**
         * Gives a Serializer for another object that shares this context, used to build a nested
         * object that is then added as a member.
         */
        public Serializer copyUsing( JsonObject json ) {
            return new Serializer( json, context );
        }

    }

    /**
     * Reads named members of one JSON object; the named readers give Optional.absent() for a
     * missing member instead of throwing.
     */
    public static class Deserializer {

        private final JsonObject                  json;
        private final Type[]                      actualTypeArguments;
        private final JsonDeserializationContext  context;

        private Deserializer( JsonObject json, Type[] actualTypeArguments, JsonDeserializationContext context ) {
            this.json = json;
            this.actualTypeArguments = actualTypeArguments;
            this.context = context;
        }

        @SuppressWarnings( "rawtypes" )
        public Class classArgumentAt( int index ) {

            // For Map<String,Integer>, index 1 is valid and index 2 throws here.
            if (index >= actualTypeArguments.length) {
                throw new IllegalArgumentException( String.format( "invalid type argment index %d (actual = %d)", index, actualTypeArguments.length ) );
            }

            Type type = actualTypeArguments[index];

            // Type variables, wildcards and nested parameterized types such as List<String> are
            // rejected; only a raw Class is returned.
            if (!(type instanceof Class)) {
                throw new IllegalArgumentException( String.format( "type argument at %d is not a Class (%s)", index, type ) );
            }

            return (Class) type;
        }

        /**
         * Flattens the object into plain Java values: booleans stay Boolean, numbers and strings
         * both become String, and arrays become immutable lists of strings; nested objects and
         * JSON null members are left out.
         */
        public Map<String, Object> asMap() {

            Map<String, Object> map = Maps.newHashMap();

            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {

                String name = entry.getKey();
                JsonElement element = entry.getValue();

                if (element.isJsonPrimitive()) {

                    JsonPrimitive primitive = element.getAsJsonPrimitive();

                    if (primitive.isBoolean()) {
                        map.put( name, primitive.getAsBoolean() );
                    } else if (primitive.isNumber()) {
                        // Numbers are stored as their string form, the same as strings, so the map
                        // never holds a numeric type.
                        map.put( name, primitive.getAsString() );
                    } else {
                        map.put( name, primitive.getAsString() );
                    }

                } else if (element.isJsonArray()) {

                    ImmutableList.Builder<String> listBuilder = ImmutableList.builder();

                    for (JsonElement e : element.getAsJsonArray()) {
                        // Array elements must be primitives: getAsString throws for a nested
                        // object or a JSON null.
                        listBuilder.add( e.getAsString() );
                    }

                    map.put( name, listBuilder.build() );
                }
            }

            return map;
        }

        public <T> Optional<T> objectNamed( String name, Class<T> valueClass ) {
            JsonElement child = json.get( name );
            // Conversion goes through the context, so a registered adapter for valueClass is used;
            // a present member that converts to null also yields absent.
            return child != null ? Optional.fromNullable( context.<T> deserialize( child, valueClass ) ) : Optional.<T> absent();
        }

        public <E extends Enum> Optional<E> enumNamed( String name, Class<E> enumClass ) {
            // The member is read as a String first, so a missing member and a name matching no
            // constant both end as absent.
            return enumFromString( objectNamed( name, String.class ).orNull(), enumClass );
        }

        public <E extends Enum> Optional<E> enumFromString( String s, Class<E> enumClass ) {
            // Accepts any case and surrounding blanks, e.g. " red " becomes RED; null becomes the
            // empty string and then absent.
            String enumName = Strings.nullToEmpty( s ).trim().toUpperCase( Locale.ENGLISH );
            E value = null;
            if (enumName.length() > 0) {
                // A name matching no constant throws inside valueOf; the catch turns that into an
                // absent result instead of failing the whole document.
                try {
                    value = (E) Enum.valueOf( enumClass, enumName );
                } catch (IllegalArgumentException iae) {
                    // no value
                }
            }
            return Optional.fromNullable( value );
        }

        public <T> Optional<Iterable<T>> listNamed( String name, Class<T> valueClass ) {

            JsonElement child = json.get( name );

            // A member that is present but is not an array is handled the same as a missing one.
            if (child != null && child.isJsonArray()) {

                ImmutableList.Builder<T> builder = ImmutableList.builder();

                for (JsonElement element : child.getAsJsonArray()) {
                    T value = context.deserialize( element, valueClass );
                    // Elements that convert to null are dropped, so the list can be shorter than
                    // the array; ImmutableList would reject a null anyway.
                    if (value != null) {
                        builder.add(value);
                    }
                }

                Iterable<T> list = builder.build();
                return Optional.of(list);

            } else {
                return Optional.absent();
            }
        }

        public <V> Optional<Map<String, V>> mapNamed( String name, Class<V> valueClass ) {

            Map<String, V> map = null;

            // The member is first converted to a JsonObject; when it is missing, map stays null
            // and the result is absent.
            Optional<JsonObject> ifMapJson = objectNamed( name, JsonObject.class );

            if (ifMapJson.isPresent()) {

                JsonObject mapJson = ifMapJson.get();

                map = Maps.newHashMap();

                // Values are read through a Deserializer over the nested object, so each one
                // converts the same way as objectNamed; a value converting to null is stored as a
                // null entry.
                Deserializer mapDeserializer = copyUsing( mapJson );

                for (Map.Entry<String, JsonElement> entry : mapJson.entrySet()) {
                    String key = entry.getKey();
                    map.put( key, mapDeserializer.objectNamed( key, valueClass ).orNull() );
                }
            }

            return Optional.fromNullable( map );
        }

        public Deserializer copyUsing( JsonObject json ) {
            // Keeps this Deserializer's type arguments and context; only the source object
            // changes.
            return new Deserializer( json, actualTypeArguments, context );
        }

    }

}
