/*
 * Converts a Query to and from the same JSON shapes used for partial queries: a target with its
 * "expr", or a "queries" array of sub-queries, groups and "and"/"or" connectors. Writing uses the
 * same stack-based visitor scheme, fed whole TargetSpec and Term objects. Reading builds the
 * domain tree directly: a TargetQuery for a target, a BooleanQuery for a query list, and a
 * BooleanExpression for each expression array.
 */
package com.taltalix.bool.ojm;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.taltalix.bool.Operator;
import com.taltalix.bool.domain.BooleanClause;
import com.taltalix.bool.domain.BooleanExpression;
import com.taltalix.bool.domain.BooleanQuery;
import com.taltalix.bool.domain.Expression;
import com.taltalix.bool.domain.Query;
import com.taltalix.bool.domain.QueryVisitor;
import com.taltalix.bool.domain.TargetQuery;
import com.taltalix.bool.domain.TargetSpec;
import com.taltalix.bool.domain.Term;
import com.taltalix.ojm.gson.AbstractTypeAdapter;

import java.util.Stack;

public class QueryTypeAdapter extends AbstractTypeAdapter<Query> {
  @Override
  protected void marshalTo(Query query, Serializer serializer) {
    new SerializingVisitor(serializer).visit(query);
  }

  /**
   * currentStack follows exprStack between targetVisited and targetEnded. groupEnded keeps each
   * outermost group for targetEnded or result to emit.
   */
  private static class SerializingVisitor extends QueryVisitor.Base<Void> {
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

    @Override
    protected Void result() {
      if (!targetStack.empty()) serializer.add("queries", targetStack.peek());
      clearStack(exprStack);
      clearStack(targetStack);
      return null;
    }

    @Override
    public void targetVisited(TargetSpec target) {
      if (targetStack.empty()) {
        currentSerializer = serializer;
      } else {
        JsonObject targetJson = new JsonObject();
        targetStack.peek().add(targetJson);
        currentSerializer = currentSerializer.copyUsing(targetJson);
      }
      // The TargetSpec is handed to the serializer whole rather than built field by field.
      currentSerializer.add("target", target);
      clearStack(exprStack);
      currentStack = exprStack;
    }

    @Override
    public void targetEnded() {
      if (!exprStack.empty()) currentSerializer.add("expr", exprStack.pop());
      currentStack = targetStack;
    }

    @Override
    public void termVisited(Term term) {
      JsonObject termJson = new JsonObject();
      Serializer termSerializer = currentSerializer.copyUsing(termJson);
      // Operator and operands are written unconditionally, taken straight from the Term.
      termSerializer.addEnum("op", term.operator());
      termSerializer.add("operands", term.operands());
      if (exprStack.empty()) currentSerializer.add("expr", termJson);
      else exprStack.peek().add(termJson);
    }

    @Override
    public void andVisited() {
      currentStack.peek().add(new JsonPrimitive("and"));
    }

    @Override
    public void orVisited() {
      currentStack.peek().add(new JsonPrimitive("or"));
    }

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

    private AbstractTypeAdapter.Serializer currentSerializer;
    private final AbstractTypeAdapter.Serializer serializer;
    private final Stack<JsonArray> exprStack = new Stack<JsonArray>();
    private final Stack<JsonArray> targetStack = new Stack<JsonArray>();
    private Stack<JsonArray> currentStack;
  };

  @Override
  protected Query unmarshalFrom(Deserializer deserializer) {
    // Yields null when the JSON holds neither a usable target nor a query list.
    return new DeserializingQueryBuilder(deserializer).build();
  }

  private static class DeserializingQueryBuilder {
    private DeserializingQueryBuilder(Deserializer deserializer) {
      this.deserializer = deserializer;
    }

    /**
     * Each builder owns one BooleanExpression.Builder and a running occur. A nested array gets its
     * own builder through recursion, so connectors never cross array boundaries.
     */
    private class ExpressionBuilder {
      private ExpressionBuilder(JsonElement json) {
        this.json = json;
      }

      /**
       * A connector sets the occur for every following element until the next connector, starting
       * from MUST. For example, [t1, "or", t2, t3] adds t1 as must and t2 and t3 as should. An
       * object returns its term directly; any other value, such as the JsonNull for a missing
       * "expr", returns null.
       */
      private Expression build() {
        if (json.isJsonObject()) {
          return termFrom(json.getAsJsonObject());
        } else if (json.isJsonArray()) {
          for (JsonElement element : json.getAsJsonArray()) {
            if (element.isJsonObject()) {
              addExpression(termFrom(element.getAsJsonObject()));
            } else if (element.isJsonPrimitive()) {
              occur = asOccur(element);
            } else {
              addExpression(new ExpressionBuilder(element).build());
            }
          }
          return exprBuilder.build();
        }
        return null;
      }

      /**
       * Nulls, from terms without an operator or from null elements, are skipped.
       */
      private void addExpression(Expression expr) {
        if (expr != null) {
          switch (occur) {
            case MUST:
              exprBuilder.mustInclude(expr);
              break;
            case SHOULD:
              exprBuilder.shouldInclude(expr);
              break;
          }
        }
      }

      /**
       * Returns null when "op" is absent; missing operands default to an empty list.
       */
      private Term termFrom(JsonObject json) {
        Term term = null;
        Deserializer termDeserializer = deserializer.copyUsing(json);
        Optional<Operator> ifOperator = termDeserializer.enumNamed("op",
                                                                   Operator.class);
        if (ifOperator.isPresent()) {
          term = Term.builder()
              .usingOperator(ifOperator.get())
              .withOperands(termDeserializer.listNamed("operands",
                                                       String.class)
                                .or(ImmutableList.<String>of()))
              .build();
        }
        return term;
      }

      private BooleanClause.Occur occur = BooleanClause.Occur.MUST;
      private final JsonElement json;
      private final BooleanExpression.Builder exprBuilder = BooleanExpression.builder();
    }

    /**
     * Applies the same occur rule to sub-queries. Objects are built by a new top-level builder
     * over that object, arrays become nested BooleanQuerys, and null results are skipped.
     */
    private class QueryBuilder {
      private QueryBuilder(JsonArray jsonArray) {
        this.jsonArray = jsonArray;
      }

      private Query build() {
        for (JsonElement element : jsonArray) {
          if (element.isJsonObject()) {
            Deserializer queryDeserializer = deserializer.copyUsing(element.getAsJsonObject());
            addQuery(new DeserializingQueryBuilder(queryDeserializer).build());
          } else if (element.isJsonPrimitive()) {
            occur = asOccur(element);
          } else if (element.isJsonArray()) {
            addQuery(new QueryBuilder(element.getAsJsonArray()).build());
          }
        }
        return queryBuilder.build();
      }

      private void addQuery(Query query) {
        if (query != null) {
          switch (occur) {
            case MUST:
              queryBuilder.mustInclude(query);
              break;
            case SHOULD:
              queryBuilder.shouldInclude(query);
              break;
          }
        }
      }

      private BooleanClause.Occur occur = BooleanClause.Occur.MUST;
      private JsonArray jsonArray;
      private final BooleanQuery.Builder queryBuilder = BooleanQuery.builder();
    }

    /**
     * Any string other than "or" yields MUST, so an unknown connector resets the running occur
     * instead of being ignored.
     */
    private BooleanClause.Occur asOccur(JsonElement element) {
      BooleanClause.Occur occur = BooleanClause.Occur.MUST;
      String connector = element.getAsString();
      if (connector.equals("and")) occur = BooleanClause.Occur.MUST;
      else if (connector.equals("or")) occur = BooleanClause.Occur.SHOULD;
      return occur;
    }

    /**
     * A target takes precedence over queries. A target whose expression builds to null, for
     * instance one with no "expr", yields null rather than a TargetQuery.
     */
    private Query build() {
      Optional<TargetSpec> ifTarget = deserializer.objectNamed("target", TargetSpec.class);
      Optional<JsonArray> ifQueries = deserializer.objectNamed("queries", JsonArray.class);
      if (ifTarget.isPresent()) {
        JsonElement exprJson = deserializer.objectNamed("expr",
                                                        JsonElement.class)
            .or(JsonNull.INSTANCE);
        Expression expr = new ExpressionBuilder(exprJson).build();
        if (expr != null) {
          return new TargetQuery(ifTarget.get(), expr);
        }
      } else if (ifQueries.isPresent()) {
        return new QueryBuilder(ifQueries.get()).build();
      }
      return null;
    }

    private final Deserializer deserializer;
  }
}
