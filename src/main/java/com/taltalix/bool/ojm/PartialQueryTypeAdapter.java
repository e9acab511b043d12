/*
 * Converts a PartialQuery to and from JSON. A single target is written as {"target": {...},
 * "expr": ...}. A combination is written as {"queries": [...]}, where each array mixes query or
 * term objects, nested arrays for groups, and the strings "and" and "or" as connectors. Writing
 * walks the query with a visitor whose callbacks share two array stacks and a current serializer,
 * which they switch as targets open and close. Reading goes the other way: it flattens the JSON
 * into one list of QueryToken markers, interleaved with the record spec, target type,
 * discriminator, operator and operands they enclose.
 */
package com.taltalix.bool.ojm;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.taltalix.bool.Operator;
import com.taltalix.bool.domain.PartialQuery;
import com.taltalix.bool.domain.PartialQueryVisitor;
import com.taltalix.bool.domain.QueryToken;
import com.taltalix.bool.domain.RecordSpec;
import com.taltalix.bool.domain.TargetSpec;
import com.taltalix.ojm.gson.AbstractTypeAdapter;

import java.util.Stack;

public class PartialQueryTypeAdapter extends AbstractTypeAdapter<PartialQuery> {
  @Override
  protected void marshalTo(PartialQuery query, Serializer serializer) {
    new SerializingVisitor(serializer).visit(query);
  }

  /**
   * Builds the JSON from callbacks in arrival order. targetStack holds query-group arrays and
   * exprStack holds the arrays of the current target's expression. currentStack points at the
   * stack that group and connector callbacks feed: it switches to exprStack in targetVisited and
   * back in targetEnded.
   */
  private static class SerializingVisitor extends PartialQueryVisitor.Adapter<Void> {
    private SerializingVisitor(Serializer serializer) {
      this.serializer = serializer;
    }

    @Override
    protected void reset() {
      clearStack(exprStack);
      clearStack(targetStack);
      currentStack = targetStack;
      currentSerializer = serializer;
    }

    private void clearStack(Stack<?> stack) {
      while (!stack.empty()) {
        stack.pop();
      }
    }

    /**
     * The outermost query group, kept on targetStack by groupEnded, becomes "queries". A query
     * made of one target leaves targetStack empty, because targetVisited already wrote it at the
     * top level.
     */
    @Override
    protected Void result() {
      if (!targetStack.empty()) serializer.add("queries", targetStack.peek());
      clearStack(exprStack);
      clearStack(targetStack);
      return null;
    }

    /**
     * Outside any query group the target goes to the top-level serializer. Inside one, a fresh
     * object is appended to the innermost open group and receives the target and its "expr".
     * Clearing exprStack keeps this target's terms out of the previous target's arrays.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void targetVisited(Optional<RecordSpec> ifRecord,
                              Optional<TargetSpec.Type> ifType,
                              Optional<Object> ifDiscriminator) {
      if (targetStack.empty()) {
        currentSerializer = serializer;
      } else {
        JsonObject targetJson = new JsonObject();
        targetStack.peek().add(targetJson);
        currentSerializer = currentSerializer.copyUsing(targetJson);
      }
      serializeTarget(ifRecord, ifType, ifDiscriminator);
      clearStack(exprStack);
      currentStack = exprStack;
    }

    /**
     * Writes {"record": ..., key: discriminator} under "target", where the key follows the type;
     * for example, CODE gives "code". The key is left out when either Optional is absent or the
     * discriminator is not an instance of the type's discriminatorClass.
     */
    @SuppressWarnings("unchecked")
    private void serializeTarget(Optional<RecordSpec> ifRecord,
                                 Optional<TargetSpec.Type> ifType,
                                 Optional<Object> ifDiscriminator) {
      JsonObject json = new JsonObject();
      Serializer targetSerializer = currentSerializer.copyUsing(json);
      if (ifRecord.isPresent()) targetSerializer.add("record", ifRecord.get());
      if (ifType.isPresent() && ifDiscriminator.isPresent()) {
        TargetSpec.Type type = ifType.get();
        Object discriminator = ifDiscriminator.get();
        if (type.discriminatorClass().isInstance(discriminator)) {
          switch (type) {
            case ID:
              targetSerializer.add("id", discriminator);
              break;
            case CODE:
              targetSerializer.add("code", discriminator);
              break;
            case FIELD:
              targetSerializer.add("field", discriminator);
              break;
            case SPECIAL_FIELD:
              targetSerializer.add("specialField", discriminator);
              break;
            case LINK:
              targetSerializer.add("link", discriminator);
              break;
          }
        }
      }
      currentSerializer.add("target", json);
    }

    /**
     * A grouped expression is still on exprStack because groupEnded kept its outermost array, and
     * popping it here attaches it as "expr". A lone term was already written by termVisited.
     */
    @Override
    public void targetEnded() {
      if (!exprStack.empty()) currentSerializer.add("expr", exprStack.pop());
      currentStack = targetStack;
    }

    /**
     * A term outside any group is the whole expression and goes straight to "expr". Inside a group
     * it is appended to the innermost open array. Operator and operands are written only when
     * present.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void termVisited(Optional<Operator> ifOperator,
                            Optional<Iterable<String>> ifOperands) {
      JsonObject termJson = new JsonObject();
      Serializer termSerializer = currentSerializer.copyUsing(termJson);
      if (ifOperator.isPresent()) termSerializer.addEnum("op", ifOperator.get());
      if (ifOperands.isPresent()) termSerializer.add("operands", ifOperands.get());
      if (exprStack.empty()) currentSerializer.add("expr", termJson);
      else exprStack.peek().add(termJson);
    }

    /**
     * Needs an open group on currentStack, since Stack.peek throws EmptyStackException on an empty
     * stack.
     */
    @Override
    public void andVisited() {
      currentStack.peek().add(new JsonPrimitive("and"));
    }

    @Override
    public void orVisited() {
      currentStack.peek().add(new JsonPrimitive("or"));
    }

    /**
     * A nested group is linked into its parent before being pushed, so the outer array already
     * contains it when emitted.
     */
    @Override
    public void groupStarted() {
      JsonArray array = new JsonArray();
      if (!currentStack.empty()) currentStack.peek().add(array);
      currentStack.push(array);
    }

    @Override
    public void groupEnded() {
      JsonArray array = currentStack.pop();
      // keep the outermost group on the stack so it can still be emitted
      if (currentStack.empty()) currentStack.push(array);
    }

    /**
     * Destination for target, term and expr writes: either the top-level serializer or one bound
     * to a target object inside a query group.
     */
    private AbstractTypeAdapter.Serializer currentSerializer;
    private final AbstractTypeAdapter.Serializer serializer;
    private final Stack<JsonArray> exprStack = new Stack<JsonArray>();
    private final Stack<JsonArray> targetStack = new Stack<JsonArray>();
    private Stack<JsonArray> currentStack;
  };

  /**
   * For {"target":{"id":d},"expr":{"op":"o","operands":["a"]}} the list is TARGET_START, ID, d,
   * TERM_START, o, ["a"], TERM_END, TARGET_END.
   */
  @Override
  protected PartialQuery unmarshalFrom(Deserializer deserializer) {
    ImmutableList.Builder<Object> elementsBuilder = ImmutableList.builder();
    new DeserializingTokenizedQueryReader(deserializer,
                                          elementsBuilder).read();
    return new PartialQuery(elementsBuilder.build());
  }

  /**
   * Nested readers created for sub-queries share this elementsBuilder, so every token ends up in
   * one flat list in document order.
   */
  private static class DeserializingTokenizedQueryReader {
    /**
     * Key for each target type, matching the keys serializeTarget writes. ImmutableMap keeps
     * insertion order, which is the order readTargetFrom tries them in.
     */
    private static final ImmutableMap<TargetSpec.Type, String> targetTypeNames = ImmutableMap.<TargetSpec.Type, String>builder()
        .put(TargetSpec.Type.ID, "id")
        .put(TargetSpec.Type.CODE, "code")
        .put(TargetSpec.Type.FIELD, "field")
        .put(TargetSpec.Type.SPECIAL_FIELD, "specialField")
        .put(TargetSpec.Type.LINK, "link")
        .build();

    private DeserializingTokenizedQueryReader(Deserializer deserializer,
                                              ImmutableList.Builder<Object> elementsBuilder) {
      this.deserializer = deserializer;
      this.elementsBuilder = elementsBuilder;
    }

    /**
     * An object becomes one term, and an array becomes a group framed by GROUP_START and
     * GROUP_END. Any other value, including the JsonNull used for a missing "expr", yields no
     * tokens.
     */
    private class ExpressionReader {
      private ExpressionReader(JsonElement json) {
        this.json = json;
      }

      private void read() {
        if (json.isJsonObject()) {
          addTermFrom(json.getAsJsonObject());
        } else if (json.isJsonArray()) {
          addElement(QueryToken.GROUP_START);
          for (JsonElement element : json.getAsJsonArray()) {
            if (element.isJsonObject()) {
              addTermFrom(element.getAsJsonObject());
            } else if (element.isJsonPrimitive()) {
              addConnectorFrom(element);
            } else {
              new ExpressionReader(element).read();
            }
          }
          addElement(QueryToken.GROUP_END);
        }
      }

      private void addTermFrom(JsonObject json) {
        addElement(QueryToken.TERM_START);
        Deserializer termDeserializer = deserializer.copyUsing(json);
        Optional<Operator> ifOperator = termDeserializer.enumNamed("op",
                                                                   Operator.class);
        if (ifOperator.isPresent()) {
          addElement(ifOperator.get());
        }
        Optional<Iterable<String>> ifOperands = termDeserializer.listNamed("operands",
                                                                              String.class);
        if (ifOperands.isPresent()) addElement(ifOperands.get());
        addElement(QueryToken.TERM_END);
      }

      private final JsonElement json;
    }

    /**
     * Object elements are whole sub-queries, read by a fresh top-level reader over that object.
     * Strings are connectors, and nested arrays become groups. The caller frames the outermost
     * array with group tokens.
     */
    private class QueryReader {
      private QueryReader(JsonArray jsonArray) {
        this.jsonArray = jsonArray;
      }

      private void read() {
        for (JsonElement element : jsonArray) {
          if (element.isJsonObject()) {
            Deserializer queryDeserializer = deserializer.copyUsing(element.getAsJsonObject());
            new DeserializingTokenizedQueryReader(queryDeserializer,
                                                  elementsBuilder).read();
          } else if (element.isJsonPrimitive()) {
            addConnectorFrom(element);
          } else if (element.isJsonArray()) {
            addElement(QueryToken.GROUP_START);
            new QueryReader(element.getAsJsonArray()).read();
            addElement(QueryToken.GROUP_END);
          }
        }
      }

      private JsonArray jsonArray;
    }

    /**
     * "target" wins when both keys are present, and an object with neither key adds nothing.
     */
    private void read() {
      Optional<JsonObject> ifTarget = deserializer.objectNamed("target",
                                                               JsonObject.class);
      Optional<JsonArray> ifQueries = deserializer.objectNamed("queries",
                                                               JsonArray.class);
      if (ifTarget.isPresent()) {
        addElement(QueryToken.TARGET_START);
        readTargetFrom(ifTarget.get());
        JsonElement exprJson = deserializer.objectNamed("expr", JsonElement.class)
            .or(JsonNull.INSTANCE);
        new ExpressionReader(exprJson).read();
        addElement(QueryToken.TARGET_END);
      } else if (ifQueries.isPresent()) {
        addElement(QueryToken.GROUP_START);
        new QueryReader(ifQueries.get()).read();
        addElement(QueryToken.GROUP_END);
      }
    }

    /**
     * Emits the record spec if present, then the type and its discriminator as two consecutive
     * elements. For {"field": f, "link": l} the loop stops at FIELD, so only FIELD and f are
     * added.
     */
    private void readTargetFrom(JsonObject json) {
      Deserializer targetDeserializer = deserializer.copyUsing(json);
      Optional<RecordSpec> ifRecord = targetDeserializer.objectNamed("record",
                                                                     RecordSpec.class);
      if (ifRecord.isPresent()) addElement(ifRecord.get());
      // the first known key present in the JSON decides the target type
      TargetSpec.Type type = null;
      for (TargetSpec.Type t : targetTypeNames.keySet()) {
        if (json.has(targetTypeNames.get(t))) {
          type = t;
          break;
        }
      }
      if (type != null) {
        addElement(type);
        String name = targetTypeNames.get(type);
        Optional<?> discriminator = targetDeserializer.objectNamed(name,
                                                                   type.discriminatorClass());
        addElement(discriminator.orNull());
      }
    }

    private void addElement(Object element) {
      elementsBuilder.add(element);
    }

    /**
     * Any string other than "and" or "or" is dropped without a token.
     */
    private void addConnectorFrom(JsonElement element) {
      String connector = element.getAsString();
      if (connector.equals("and")) addElement(QueryToken.AND);
      else if (connector.equals("or")) addElement(QueryToken.OR);
    }

    private final Deserializer deserializer;
    private final ImmutableList.Builder<Object> elementsBuilder;
  }
}
