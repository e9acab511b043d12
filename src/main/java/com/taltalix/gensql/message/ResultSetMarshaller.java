/*
 * Converts a ResultSet to and from JSON of the form
 * {"columns":[{"name":..,"type":..}],"rows":[[..],..]}, where types are java.sql.Types codes and
 * each row lists its values in column order. Writing stores the text as a string entry, or as a
 * UTF-8 blob under the name plus "Blob" when the result set has a string threshold and the text
 * exceeds it. Reading prefers that blob and streams it into LargeJsonResultSet; otherwise it
 * parses the string into JsonResultSet. Both readers rebuild typed values from the column types
 * and move their cursors the same way.
 */
package com.taltalix.gensql.message;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.internal.LazilyParsedNumber;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.taltalix.gensql.ResultSet;
import com.taltalix.service.message.MessageBlob;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.marshaller.ClassMarshallerAdapter;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ResultSetMarshaller extends ClassMarshallerAdapter<ResultSet> {

  public ResultSetMarshaller() {
    super(ResultSet.class);
  }

  @Override
  public ResultSet unmarshalClass(MessageBody body, String name) {
    // The blob is checked first because marshalClass writes only one of the two entries, and the
    // blob holds the larger results.
    final MessageBlob blob = body.getBlob(name+"Blob");
    if (blob != null) {
      try {
        final JsonReader jsonReader =
            new JsonReader(new InputStreamReader(blob.getStream(), StandardCharsets.UTF_8));
        // Blob content that does not start with a JSON object gives null, as on the string path.
        if (jsonReader.peek() != JsonToken.BEGIN_OBJECT) {
          jsonReader.close();
          return null;
        }
        // The reader is handed over, and the constructor closes it after reading the whole
        // document.
        return new LargeJsonResultSet(jsonReader);
      } catch (Exception e) {
        // I/O and parse errors from the blob surface as unchecked exceptions that carry the
        // original cause.
        throw new RuntimeException("Failed to parse large JSON result set: "+e, e);
      }
    }
    final String jsonString = body.getString(name, "");
    final JsonElement json = new JsonParser().parse(jsonString);
    // Text that parses to anything other than a JSON object, such as an array, gives null.
    if (!json.isJsonObject()) return null;
    return new JsonResultSet((JsonObject) json);
  }

  @Override
  public void marshalClass(MessageBody body, String name, ResultSet resultSet) {
    // A null result set writes no entry, so unmarshalClass later returns null for it.
    if (resultSet == null) return;
    final JsonArray columnsJson = new JsonArray();
    for (int col = 0; col < resultSet.columnCount(); col++) {
      final JsonObject columnJson = new JsonObject();
      columnJson.addProperty("name", resultSet.columnName(col));
      columnJson.addProperty("type", resultSet.columnType(col));
      columnsJson.add(columnJson);
    }
    final JsonArray rowsJson = new JsonArray();
    // first() moves to row 0 and reports whether any row exists; the do-while then walks every row
    // and leaves the cursor on the last one.
    if (resultSet.first()) {
      do {
        final JsonArray rowJson = new JsonArray();
        for (int col = 0; col < resultSet.columnCount(); col++) {
          final Object value = resultSet.get(col).orNull();
          if (value == null) {
            rowJson.add(JsonNull.INSTANCE);
          } else if (value instanceof Boolean) {
            rowJson.add(new JsonPrimitive((Boolean) value));
          } else if (value instanceof Number) {
            rowJson.add(new JsonPrimitive((Number) value));
          } else if (value instanceof Date) {
            rowJson.add(new JsonPrimitive(value.toString()));
          } else if (value instanceof java.util.Date) {
            rowJson.add(new JsonPrimitive(((java.util.Date) value).getTime()));
          } else {
            rowJson.add(new JsonPrimitive(value.toString()));
          }
        }
        rowsJson.add(rowJson);
      } while (resultSet.next());
    }
    final JsonObject resultSetJson = new JsonObject();
    resultSetJson.add("columns", columnsJson);
    resultSetJson.add("rows", rowsJson);
    final String jsonString = resultSetJson.toString();
    final Optional<Long> stringThreshold = resultSet.getStringThreshold();
    // The threshold is compared with the JSON length in characters: with a threshold of 1000, 1500
    // characters of JSON go as a blob; with no threshold the string entry is always used.
    if (stringThreshold.isPresent() && jsonString.length() > stringThreshold.get()) {
      body.setBlob(name + "Blob", new MessageBlob(jsonString.getBytes(StandardCharsets.UTF_8), ""));
    } else {
      body.setString(name, resultSetJson.toString());
    }
  }

  /**
   * Keeps the parsed JSON tree and converts a cell only when it is read, using the declared column
   * type; column names and types are copied into immutable lists, while the rows stay as JSON.
   */
  private static class JsonResultSet implements ResultSet {

    private final List<String> columnNames;
    private final List<Integer> columnTypes;
    private final JsonArray rowsArray;
    /**
     * Not carried in the JSON; it stays null here until setStringThreshold is called.
     */
    private Long stringThreshold;
    /**
     * Index of the current row; only first() and next() move it.
     */
    private transient int cursor;

    private JsonResultSet(JsonObject json) {
      final ImmutableList.Builder<String> namesBuilder = ImmutableList.builder();
      final ImmutableList.Builder<Integer> typesBuilder = ImmutableList.builder();
      // A missing or non-array "columns" or "rows" reads as an empty array, giving zero columns or
      // zero rows.
      final JsonArray columns = arrayNamed(json, "columns");
      for (int col = 0; col < columns.size(); col++) {
        final JsonObject columnJson = columns.get(col).getAsJsonObject();
        namesBuilder.add(columnJson.getAsJsonPrimitive("name").getAsString());
        typesBuilder.add(columnJson.getAsJsonPrimitive("type").getAsInt());
      }
      this.columnNames = namesBuilder.build();
      this.columnTypes = typesBuilder.build();
      this.rowsArray = arrayNamed(json, "rows");
    }

    private static JsonArray arrayNamed(JsonObject json, String name) {
      return json.has(name) && json.get(name).isJsonArray() ?
          json.getAsJsonArray(name) : new JsonArray();
    }

    @Override
    public int columnCount() {
      return columnNames.size();
    }

    @Override
    public String columnName(int column) {
      return columnNames.get(column);
    }

    @Override
    public int columnType(int column) {
      return columnTypes.get(column);
    }

    @Override
    public boolean first() {
      cursor = 0;
      return cursor < rowsArray.size();
    }

    @Override
    public boolean next() {
      // next() never moves past the last row: with 3 rows the cursor goes 0, 1, 2, and the call
      // after that returns false and leaves it at 2.
      if (cursor + 1 >= rowsArray.size()) return false;
      cursor += 1;
      return true;
    }

    @Override
    public Optional<Boolean> getBoolean(String name) {
      // The typed getters do no conversion of their own; each looks the column up by name and
      // returns whatever objectAt produces.
      return get(columnFor(name));
    }

    @Override
    public Optional<Number> getNumber(String name) {
      return get(columnFor(name));
    }

    @Override
    public Optional<String> getString(String name) {
      return get(columnFor(name));
    }

    @Override
    public Optional<Timestamp> getTimestamp(String name) {
      return get(columnFor(name));
    }

    @Override
    public Optional<Long> getStringThreshold() {
      return Optional.fromNullable(stringThreshold);
    }

    @Override
    public void setStringThreshold(Long threshold) {
      this.stringThreshold = threshold;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> Optional<T> get(int column) {
      // T is not checked here; the value keeps whatever class objectAt produced.
      return Optional.fromNullable((T) objectAt(column));
    }

    private int columnFor(String name) {
      return columnNames.indexOf(name);
    }

    private Object objectAt(int column) {
      // Reads from the row under the cursor, so first() must have returned true before any getter
      // is used.
      final JsonElement elem = rowsArray.get(cursor).getAsJsonArray().get(column);
      // A JSON null, or a nested array or object, reads as an absent value.
      if (!elem.isJsonPrimitive()) return null;
      final JsonPrimitive primitive = elem.getAsJsonPrimitive();
      final int sqlType = columnType(column);
      // Booleans are recognised from the JSON itself; other cells are typed by column: numeric
      // types give a Number, TIMESTAMP types rebuild a Timestamp from epoch milliseconds, and all
      // the rest, DATE columns included, come back as text.
      if (primitive.isBoolean()) return primitive.getAsBoolean();
      else if (isNumeric(sqlType)) return primitive.getAsNumber();
      else if (isTimestamp(sqlType)) return new Timestamp(primitive.getAsNumber().longValue());
      else return primitive.getAsString();
    }

    private boolean isNumeric(int sqlType) {
      return NUMERIC_TYPES.contains(sqlType);
    }

    private boolean isTimestamp(int sqlType) {
      return sqlType == Types.TIMESTAMP || sqlType == Types.TIMESTAMP_WITH_TIMEZONE;
    }

    /**
     * Column type codes whose cells are returned as numbers.
     */
    @SuppressWarnings("rawtypes")
    private static final Set<Integer> NUMERIC_TYPES = ImmutableSet.of(
        Types.BIGINT, Types.DOUBLE, Types.FLOAT, Types.INTEGER, Types.NUMERIC, Types.SMALLINT,
        Types.TINYINT
    );

  }

  /**
   * Reads a result set streamed from a blob with JsonReader, holding the columns and rows as plain
   * lists and arrays instead of a JSON tree; numbers are kept as their literal text and converted
   * by column type only when read.
   */
  private static class LargeJsonResultSet implements ResultSet {

    private List<String> columnNames;
    private List<Integer> columnTypes;
    private List<Object[]> rows;
    private Long stringThreshold;
    private transient int cursor;

    private LargeJsonResultSet(JsonReader jsonReader) throws IOException {
      final ImmutableList.Builder<String> namesBuilder = ImmutableList.builder();
      final ImmutableList.Builder<Integer> typesBuilder = ImmutableList.builder();
      jsonReader.beginObject();
      while (jsonReader.hasNext()) {
        String name = jsonReader.nextName();
        // Top-level keys may come in any order and unknown keys are skipped; inside a column
        // object, name and type are added to their two lists independently.
        if ("columns".equals(name)) {
          jsonReader.beginArray();
          while (jsonReader.hasNext()) {
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
              String fieldName = jsonReader.nextName();
              if ("name".equals(fieldName)) {
                namesBuilder.add(jsonReader.nextString());
              } else if ("type".equals(fieldName)) {
                typesBuilder.add(jsonReader.nextInt());
              } else {
                jsonReader.skipValue();
              }
            }
            jsonReader.endObject();
          }
          jsonReader.endArray();
          this.columnNames = namesBuilder.build();
          this.columnTypes = typesBuilder.build();

        } else if ("rows".equals(name)) {
          final ImmutableList.Builder<Object[]> rowsBuilder = ImmutableList.builder();
          jsonReader.beginArray();
          // One scratch list is reused for every row; toArray copies it, so clearing it for the
          // next row leaves rows already built unchanged.
          final List<Object> row = new ArrayList<>();
          while (jsonReader.hasNext()) {
            row.clear();
            jsonReader.beginArray();
            while (jsonReader.hasNext()) {
              switch (jsonReader.peek()) {
                case BOOLEAN:
                  row.add(jsonReader.nextBoolean());
                  break;
                case NUMBER:
                case STRING:
                  // nextString also accepts NUMBER tokens and returns their literal text, so no
                  // precision is lost before objectAt converts them.
                  row.add(jsonReader.nextString());
                  break;
                default:
                  row.add(null);
                  break;
              }
            }
            jsonReader.endArray();
            rowsBuilder.add(row.toArray(new Object[0]));
          }
          jsonReader.endArray();
          this.rows = rowsBuilder.build();

        } else {
          jsonReader.skipValue();
        }
      }
      // Closing the JsonReader after the whole object is read also closes the blob stream beneath
      // it.
      jsonReader.endObject();
      jsonReader.close();
    }

    @Override
    public int columnCount() {
      return columnNames.size();
    }

    @Override
    public String columnName(int column) {
      return columnNames.get(column);
    }

    @Override
    public int columnType(int column) {
      return columnTypes.get(column);
    }

    @Override
    public boolean first() {
      cursor = 0;
      return cursor < rows.size();
    }

    @Override
    public boolean next() {
      // Same cursor rules as JsonResultSet: it stops on the last row and returns false there.
      if (cursor + 1 >= rows.size()) return false;
      cursor += 1;
      return true;
    }

    @Override
    public Optional<Boolean> getBoolean(String name) {
      return get(columnFor(name));
    }

    @Override
    public Optional<Number> getNumber(String name) {
      return get(columnFor(name));
    }

    @Override
    public Optional<String> getString(String name) {
      return get(columnFor(name));
    }

    @Override
    public Optional<Timestamp> getTimestamp(String name) {
      return get(columnFor(name));
    }

    @Override
    public Optional<Long> getStringThreshold() {
      return Optional.fromNullable(stringThreshold);
    }

    @Override
    public void setStringThreshold(Long threshold) {
      this.stringThreshold = threshold;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> Optional<T> get(int column) {
      return Optional.fromNullable((T) objectAt(column));
    }

    private int columnFor(String name) {
      return columnNames.indexOf(name);
    }

    private Object objectAt(int column) {
      // Reads the row under the cursor, so first() must have returned true before any getter is
      // used.
      final Object obj = rows.get(cursor)[column];
      if (obj instanceof String) {
        final int sqlType = columnType(column);
        // Only string cells are converted: a numeric column gives a LazilyParsedNumber over the
        // text, so "12.50" stays exact until it is used, and a TIMESTAMP column parses the text as
        // epoch milliseconds; booleans pass through unchanged and other columns keep their text.
        if (isNumeric(sqlType)) return new LazilyParsedNumber((String) obj);
        if (isTimestamp(sqlType)) return new Timestamp(Long.parseLong((String) obj));
      }
      return obj;
    }

    private boolean isNumeric(int sqlType) {
      return NUMERIC_TYPES.contains(sqlType);
    }

    private boolean isTimestamp(int sqlType) {
      return sqlType == Types.TIMESTAMP || sqlType == Types.TIMESTAMP_WITH_TIMEZONE;
    }

    /**
     * The same numeric type codes as in JsonResultSet, kept separately in each class.
     */
    @SuppressWarnings("rawtypes")
    private static final Set<Integer> NUMERIC_TYPES = ImmutableSet.of(
        Types.BIGINT, Types.DOUBLE, Types.FLOAT, Types.INTEGER, Types.NUMERIC, Types.SMALLINT,
        Types.TINYINT
    );

  }

}
