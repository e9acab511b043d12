/*
 * Converts a ParametersList to and from one JSON string stored under a single body key. The JSON
 * holds a "names" array and a "values" array of rows, each row giving one Parameters' values in
 * the order of names. For example, names ["id","tag"] with two entries gives
 * {"names":["id","tag"],"values":[[1,"x"],[2,null]]}. Reading rebuilds the list through
 * ParametersList.builder, with one withValues call per row.
 */
package com.taltalix.gensql.message;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.taltalix.gensql.Parameters;
import com.taltalix.gensql.ParametersList;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.marshaller.ClassMarshallerAdapter;

public class ParametersListMarshaller extends ClassMarshallerAdapter<ParametersList> {

  public ParametersListMarshaller() {
    super(ParametersList.class);
  }

  @Override
  public ParametersList unmarshalClass(MessageBody body, String name) {
    final String jsonStr = body.getString(name, "");
    final JsonObject json = new Gson().fromJson(jsonStr, JsonObject.class);
    // Without a names array there is nothing to key the values on, so the result is null; a
    // missing entry ends here too, since Gson returns null for empty input.
    if (json == null || !json.has("names") || !json.get("names").isJsonArray()) return null;
    final ParametersList.Builder paramsListBuilder = ParametersList.builder();
    final Object[] nameObjs = asObjects(json.get("names").getAsJsonArray());
    final String[] names = new String[nameObjs.length];
    for (int i = 0; i < names.length; i++) names[i] = nameObjs[i].toString();
    paramsListBuilder.withNames(names);
    // A missing or non-array "values" gives a list with names but no rows, and row entries that
    // are not arrays are skipped.
    if (json.has("values") && json.get("values").isJsonArray()) {
      for (JsonElement valuesElem : json.get("values").getAsJsonArray()) {
        if (valuesElem.isJsonArray()) {
          paramsListBuilder.withValues(asObjects(valuesElem.getAsJsonArray()));
        }
      }
    }
    return paramsListBuilder.build();
  }

  private static Object[] asObjects(JsonArray json) {
    final Object[] objs = new Object[json.size()];
    for (int i = 0; i < objs.length; i++) objs[i] = asObject(json.get(i));
    return objs;
  }

  /**
   * JSON null, arrays and objects all map to null; numbers stay as the Number Gson parsed and are
   * not turned into a specific boxed type.
   */
  private static Object asObject(JsonElement json) {
    if (json.isJsonPrimitive()) {
      final JsonPrimitive primitive = json.getAsJsonPrimitive();
      if (primitive.isString()) return primitive.getAsString();
      else if (primitive.isBoolean()) return primitive.getAsBoolean();
      else if (primitive.isNumber()) return primitive.getAsNumber();
    }
    return null;
  }

  @Override
  public void marshalClass(MessageBody body, String name, ParametersList paramsList) {
    // A null list writes nothing, so unmarshalClass later finds no entry.
    if (paramsList == null) return;
    final JsonObject json = new JsonObject();
    final JsonArray namesArray = new JsonArray();
    for (String paramName : paramsList.names()) {
      namesArray.add(new JsonPrimitive(paramName));
    }
    json.add("names", namesArray);
    final JsonArray valuesArray = new JsonArray();
    for (Parameters params : paramsList) {
      final JsonArray values = new JsonArray();
      for (String paramName : paramsList.names()) {
        Object value = params.get(paramName).orNull();
        if (value instanceof Boolean) {
          values.add(new JsonPrimitive((Boolean) value));
        } else if (value instanceof Number) {
          values.add(new JsonPrimitive((Number) value));
        } else if (value != null) {
          // Anything other than Boolean or Number is sent as its toString text, so such values,
          // dates included, come back as strings.
          values.add(new JsonPrimitive(value.toString()));
        } else {
          values.add(JsonNull.INSTANCE);
        }
      }
      valuesArray.add(values);
    }
    json.add("values", valuesArray);
    body.setString(name, json.toString());
  }

}
