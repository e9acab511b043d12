/*
 * Converts Parameters to and from a flat JSON object string stored under one body key, with one
 * property per parameter name. Reading uses Gson's untyped Map parsing, so every number comes back
 * as a Double, and this includes dates, which are sent as epoch milliseconds.
 */
package com.taltalix.gensql.message;

import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.taltalix.gensql.Parameters;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.marshaller.ClassMarshallerAdapter;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ParametersMarshaller extends ClassMarshallerAdapter<Parameters> {

  public ParametersMarshaller() {
    super(Parameters.class);
  }

  @Override
  public Parameters unmarshalClass(MessageBody body, String name) {
    final String jsonStr = body.getString(name, "");
    // A missing entry reads as empty input, which Gson turns into null, so the method returns null
    // rather than empty Parameters.
    final Map<String, Object> params = new Gson().fromJson(jsonStr, Map.class);
    return params != null ? Parameters.from(params) : null;
  }

  @Override
  public void marshalClass(MessageBody body, String name, Parameters params) {
    if (params == null) return;
    final JsonObject json = new JsonObject();
    final List<String> paramNames = Lists.newArrayList(params.names());
    // Sorting the names makes the JSON text the same for the same parameters, whatever order
    // names() returns.
    Collections.sort(paramNames);
    for (String paramName : paramNames) {
      Object value = params.get(paramName).orNull();
      if (value instanceof Boolean) {
        json.addProperty(paramName, (Boolean) value);
      } else if (value instanceof Number) {
        json.addProperty(paramName, (Number) value);
      } else if (value instanceof CharSequence) {
        json.addProperty(paramName, ((CharSequence) value).toString());
      } else if (value instanceof Character) {
        json.addProperty(paramName, ((Character) value).toString());
      } else if (value instanceof Date) {
        // Dates travel as epoch milliseconds.
        json.addProperty(paramName, ((Date) value).getTime());
      }
    }
    // Null values and types not listed above added no property, so those names are absent when the
    // object is read back.
    body.setString(name, json.toString());
  }

}
