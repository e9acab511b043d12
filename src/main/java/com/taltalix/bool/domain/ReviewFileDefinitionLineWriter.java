/*
 * Serializes a ReviewFileDefinition into newline-separated text. Query lines come first, then one
 * @NAME=value line per present property, then one bare @NAME line per set flag, and the text ends
 * with a newline. The nested QueryWriter is driven by the QueryVisitor.Base traversal.
 * targetVisited and termVisited append one colon-joined line per term. andVisited, orVisited,
 * groupStarted and groupEnded patch the connector field at the start of the latest line or of the
 * next one. canWrite limits this format to definitions whose query, if any, is not enhanced.
 */
package com.taltalix.bool.domain;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.taltalix.bool.domain.ReviewFileDefinition.Flag;
import com.taltalix.record2.RecordType;

import java.util.List;
import java.util.Map;

import static com.google.common.base.Optional.fromNullable;
import static com.google.common.base.Optional.of;
import static com.google.common.base.Strings.nullToEmpty;
import static com.google.common.collect.Iterables.get;
import static com.google.common.collect.Lists.newArrayList;
import static com.google.common.collect.Lists.newArrayListWithCapacity;
import static com.google.common.collect.Maps.immutableEnumMap;
import static com.taltalix.bool.domain.ReviewFileDefinition.Flag.APPEND;
import static com.taltalix.bool.domain.ReviewFileDefinition.Flag.LOOKUP_880;
import static com.taltalix.bool.domain.ReviewFileDefinition.Flag.LOOKUP_CALL;
import static com.taltalix.bool.domain.ReviewFileDefinition.Flag.NO_SEARCH;
import static com.taltalix.bool.domain.ReviewFileDefinition.Flag.SEARCH_CARD;
import static com.taltalix.bool.domain.ReviewFileDefinition.Flag.SEARCH_HOLDINGS;
import static com.taltalix.bool.domain.ReviewFileDefinition.Flag.STORE_BOXES;
import static java.lang.String.format;

@SuppressWarnings("UnusedDeclaration")
class ReviewFileDefinitionLineWriter implements ReviewFileDefinitionWriter {
  /**
   * Accepts a definition with no query, or one for which Queries.isEnhanced is false; write itself
   * does not check this.
   */
  @Override public boolean canWrite(ReviewFileDefinition definition) {
    Optional<Query> ifQuery = definition.query();
    return !ifQuery.isPresent() || !Queries.isEnhanced(ifQuery.get());
  }

  @Override public String write(ReviewFileDefinition definition) {
    List<String> lines = Lists.newArrayList();
    if (definition.query().isPresent()) {
      // The query lines are placed before every property and flag line.
      lines.addAll(new QueryWriter().visit(definition.query().get()));
    }

    // A missing record type is written as BIB, so a RECTYPE line is emitted for every definition.
    addProperty(lines, "RECTYPE", fromNullable(definition.recordType())
        .or(defaultRecordType));
    // Each of these is written only when its Optional is present, as @NAME=value using the value's
    // toString.
    addProperty(lines, "ACCTUNIT", definition.accountingUnit());
    addProperty(lines, "RANGE", definition.range());
    addProperty(lines, "SORTKEY", definition.sortKey());
    addProperty(lines, "ORDERKEY", definition.orderKey());
    addProperty(lines, "BATCHSIZE", definition.batchSize());
    addProperty(lines, "LASTKEY", definition.resumptionKey());

    // flagDirectives is an enum map, so set flags come out in Flag declaration order.
    for (Map.Entry<Flag, String> flagDirectiveEntry : flagDirectives.entrySet()) {
      if (definition.hasFlag(flagDirectiveEntry.getKey()))
        lines.add(format("@%s", flagDirectiveEntry.getValue()));
    }

    lines.add("");
    return Joiner.on("\n").join(lines); // force a trailing "\n"
  }

  private static Optional<RecordType> defaultRecordType = of(RecordType.BIB);

  private static void addProperty(List<String> list, String name, Optional<?> ifValue) {
    if (ifValue.isPresent()) {
      list.add(format("@%s=%s", name, ifValue.get()));
    }
  }

  /**
   * These directive names match the flagProperties names in ReviewFileDefinitionMultiLineReader,
   * which is what lets written flags read back as the same flags.
   */
  private static Map<Flag, String> flagDirectives = immutableEnumMap(ImmutableMap.<Flag, String>builder()
      .put(APPEND, "APPEND")
      .put(LOOKUP_CALL, "LOOKUPCALL")
      .put(LOOKUP_880, "LOOKUP880")
      .put(NO_SEARCH, "NOSEARCH")
      .put(SEARCH_CARD, "CARDSEARCH")
      .put(SEARCH_HOLDINGS, "SEARCHHOLDINGS")
      .put(STORE_BOXES, "STOREBOXES")
      .build()
  );

  /**
   * Each term line has seven colon-separated fields: connector, record, selector, value, operator
   * code, first operand and second operand. The connector's first character links the line to the
   * next term: '^' for and, 'v' for or, and 'q' when nothing is linked. Any '(' or ')' after that
   * character opens or closes groups.
   */
  private static class QueryWriter extends QueryVisitor.Base<List<String>> {
    /**
     * termVisited reads connector and result() reads lines, so both need this initialisation
     * before use.
     */
    @Override protected void reset() {
      lines = newArrayList();
      connector = "q";
    }

    @Override protected List<String> result() {
      // The last term links to nothing, so any '^' or 'v' set on it is turned back into 'q'.
      replaceConnectorInLastLineWith('q');

      final int lineCount = lines.size();
      // With several lines, the character just before the first colon is dropped from the first
      // and from the last line. When all terms sit inside one group, "q(:..." and "q):..." both
      // become "q:...", removing the outermost parentheses. A single line is left unchanged.
      if (lineCount > 1) {
        decrementGroupingDepth(0);
        decrementGroupingDepth(lineCount - 1);
      }
      return lines;
    }

    /**
     * Only the first character is rewritten, so any '(' or ')' after it stays: "q((:..." with 'v'
     * becomes "v((:...". Nothing happens while no line exists.
     */
    private void replaceConnectorInLastLineWith(char c) {
      int lastPos = lines.size() - 1;
      if (lastPos >= 0) {
        String lastLine = lines.get(lastPos);
        lines.set(lastPos, format("%c%s", c, lastLine.substring(1)));
      }
    }

    /**
     * Removes the last character of the connector field. Every term line has a non-empty
     * connector, so the first colon is at index 1 or later.
     */
    private void decrementGroupingDepth(int pos) {
      String line = lines.get(pos);
      int n = line.indexOf(":");
      String newLine = line.substring(0, n - 1) + line.substring(n);
      lines.set(pos, newLine);
    }

    /**
     * termVisited reads this target, so terms must be visited between targetVisited and
     * targetEnded.
     */
    @Override public void targetVisited(TargetSpec target) {
      this.target = target;
    }

    @Override public void targetEnded() {
      target = null;
    }

    @Override public void termVisited(Term term) {
      // A term whose record has no type produces no line, and the pending connector, including any
      // '(', is kept for the next term.
      if (target.record().type() == null) return;

      final List<String> elements = newArrayListWithCapacity(7);
      // The connector, with any '(' added by groupStarted, belongs to this line only; the next
      // term starts again from 'q'.
      elements.add(connector);
      connector = "q";

      // Writes the record type's code character, followed by a relation character when the record
      // is related.
      elements.add(recordAsString(target.record()));

      switch (target.type()) {
        case ID:
          elements.add(" ");
          // Ids are zero-padded to two digits, so 5 is written as "05". The blank selector makes
          // the reader treat a numeric value as an id.
          elements.add(format("%02d", target.discriminatorAs(Integer.class)));
          break;
        case CODE:
          elements.add(" ");
          // The reader takes a non-numeric value after a blank selector as a code.
          elements.add(target.discriminatorAs(String.class));
          break;
        case FIELD:
          FieldSpec field = target.discriminatorAs(FieldSpec.class);
          // A MARC tag is written as '!' plus the tag and any indicators, with "|subfields"
          // appended when present; otherwise the field's own tag is written. In both cases the
          // value field is "0".
          if (field.marcTag().isPresent()) {
            //Special mechanism for marc tag
            StringBuilder buf = new StringBuilder().
                append('!').
                append(field.marcTag().get()).
                append(emptyIfAbsent(field.indicator1())).
                append(emptyIfAbsent(field.indicator2()));
            if (field.subfields().isPresent()) {
              buf.append('|').append(field.subfields().get());
            }
            elements.add(buf.toString());
          } else
            elements.add(emptyIfAbsent(field.tag()));
          elements.add("0");
          break;
        case SPECIAL_FIELD:
          //Special FixedField[@tag]
          elements.add("@ ");
          elements.add(String.valueOf(target.discriminatorAs(Integer.class)));
          break;
        // Other target types get a blank selector and the value "0", which the reader turns into
        // id 0.
        default:
          elements.add(" ");
          elements.add("0");
          break;
      }

      elements.add(term.operator().code());

      //Escape any operands in the term that spill here as literal values containing a colon
      elements.add(operandAt(term.operands(), 0));
      elements.add(operandAt(term.operands(), 1));

      //Put together the line content, with all the parts separated by colon
      lines.add(Joiner.on(":").join(elements));
    }

    private static String recordAsString(RecordSpec record) {
      return format("%c%s", record.type().getCode(), relationAsString(record));
    }

    /**
     * SOFT writes the relation tag, or 'S' when no tag is set; REQUEST writes 'R'; absent or other
     * relations write nothing. The reader maps 'S' and 'R' back to those types and any other
     * character to a tag relation.
     */
    private static String relationAsString(RecordSpec record) {
      char c = 0;
      if (record.relationType().isPresent()) {
        switch (record.relationType().get()) {
          case SOFT:
            c = record.relationTag().or('S');
            break;
          case REQUEST:
            c = 'R';
            break;
          default:
            //Nothing to do here.
            break;
        }
      }
      return (c != 0 ? String.valueOf(c) : "");
    }

    private static final Function<RecordSpec.RelationType, String> relationTypeAsString =
        new Function<RecordSpec.RelationType, String>() {
          @Override
          public String apply(RecordSpec.RelationType t) {
            return t.name().substring(0, 1);
          }
        };

    /**
     * An absent Optional becomes ""; a present one becomes its toString, such as an indicator
     * character.
     */
    private static String emptyIfAbsent(Optional<? extends Object> ifValue) {
      return ifValue.transform(new Function<Object, String>() {
        @Override public String apply(Object o) {
          return o.toString();
        }
      }).or("");
    }

    /**
     * Returns "" when there is no operand at pos or it is null. Each colon is escaped as "\:", so
     * "10:30" becomes "10\:30" and is not split by the reader.
     */
    private static String operandAt(Iterable<String> operands, int pos) {
      return nullToEmpty(get(operands, pos, "")).replaceAll(":", "\\\\:");
    }

    /**
     * Marks the previous term as linked by AND; the reader adds the following term as MUST.
     */
    @Override public void andVisited() {
      replaceConnectorInLastLineWith('^');
    }

    /**
     * 'v' makes the reader add the following term as SHOULD.
     */
    @Override public void orVisited() {
      replaceConnectorInLastLineWith('v');
    }

    /**
     * The '(' rides on the connector of the next visited term, so a group opens on its first line;
     * nested starts stack up, as in "q((".
     */
    @Override public void groupStarted() {
      connector += "(";
    }

    /**
     * Appends ')' to the connector of the last line written, which is the group's final term; at
     * least one line must exist.
     */
    @Override public void groupEnded() {
      //Insert the closing parenthesis to the connector somewhere in the middle of the last line
      int lastPos = lines.size() - 1;
      String lastLine = lines.get(lastPos);
      int n = lastLine.indexOf(':');
      lines.set(lastPos, format("%s)%s", lastLine.substring(0, n), lastLine.substring(n)));
    }

    /**
     * One line per visited term, in visit order.
     */
    private List<String> lines;

    /**
     * Connector for the next term line: a link character followed by any '(' added by
     * groupStarted.
     */
    private String connector;

    private TargetSpec target;
  }
}
