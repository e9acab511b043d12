/*
 * Serializes RecordPropertyId as a JSON string of its toString form, and reads one back by trying
 * a fixnum lookup first and a name lookup second.
 */
package com.taltalix.record2.ojm;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.taltalix.record2.RecordPropertyId;

import java.lang.reflect.Type;

public class RecordPropertyIdTypeAdapter
	implements JsonSerializer<RecordPropertyId>, JsonDeserializer<RecordPropertyId> {

	@Override
	public JsonElement serialize(RecordPropertyId src, Type typeOfSrc, JsonSerializationContext context) {
		// Written as a string, not as the fixnum, so the reader relies on the name fallback below
		// to round-trip it.
		return context.serialize(src.toString());
	}

	@Override
	public RecordPropertyId deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
 		// Reads the element as an int and looks it up by fixnum; only when that finds nothing does
 		// it try valueOf on the string form.
 		RecordPropertyId id = RecordPropertyId.getByFixnum(json.getAsInt());
 		if (id == null) {
 			id = RecordPropertyId.valueOf(json.getAsString());
 			if (id == null) {
 				throw new JsonParseException("Invalid RecordPropertyId fixnum value");
 			}
 		}
		return id;
	}
}
