/*
 * Builds the Marshaller for gensql messages from the three hand-written marshallers for
 * Parameters, ParametersList and ResultSet, plus a Gson-based JSON marshaller for Query.
 */
package com.taltalix.gensql.message;

import com.google.gson.GsonBuilder;
import com.taltalix.bool.domain.FieldSpec;
import com.taltalix.bool.domain.Query;
import com.taltalix.bool.domain.RecordSpec;
import com.taltalix.bool.domain.TargetSpec;
import com.taltalix.bool.ojm.FieldSpecTypeAdapter;
import com.taltalix.bool.ojm.QueryTypeAdapter;
import com.taltalix.bool.ojm.RecordSpecTypeAdapter;
import com.taltalix.bool.ojm.TargetSpecTypeAdapter;
import com.taltalix.ojm.gson.GsonMarshaller;
import com.taltalix.ojm.message.JsonClassMarshaller;
import com.taltalix.service.message.Marshaller;
import com.taltalix.service.message.marshaller.DefaultMarshaller;

public class Marshalling {

  @SuppressWarnings("serial")
  public static final GsonMarshaller.Builder BUILDER = new GsonMarshaller.Builder() {
    @Override
    public GsonBuilder apply(GsonBuilder builder) {
      return builder
          .registerTypeHierarchyAdapter(FieldSpec.class, new FieldSpecTypeAdapter())
          .registerTypeHierarchyAdapter(Query.class, new QueryTypeAdapter())
          .registerTypeHierarchyAdapter(RecordSpec.class, new RecordSpecTypeAdapter())
          .registerTypeHierarchyAdapter(TargetSpec.class, new TargetSpecTypeAdapter());
    }
  };

  public static Marshaller newMarshaller() {
    // Each call builds new marshaller instances; only BUILDER is shared between them.
    return DefaultMarshaller.using(
        new ParametersMarshaller(), new ParametersListMarshaller(), new ResultSetMarshaller(),
        new JsonClassMarshaller<Query>(GsonMarshaller.buildUsing(BUILDER), Query.class)
    );
  }

}
