/*
 * Parses the line format written by ReviewFileDefinitionLineWriter back into a
 * ReviewFileDefinition. read splits the content into non-empty lines and makes two passes over
 * them. readProperties maps every line starting with '@' onto builder settings. readQuery turns
 * every other line into a TargetQuery term. NestedQueryBuilder nests those terms into BooleanQuery
 * groups, following the parentheses and the 'v' link in each line's first field. Malformed numeric
 * properties and resumption keys are skipped instead of failing the read.
 */
package com.taltalix.bool.domain;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableMap;
import com.taltalix.bool.BoolField;
import com.taltalix.bool.domain.ReviewFileDefinition.Flag;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;

import java.util.Map;
import java.util.regex.Pattern;

import static com.google.common.base.Optional.fromNullable;
import static com.google.common.base.Predicates.not;
import static com.google.common.base.Strings.emptyToNull;
import static com.google.common.base.Strings.nullToEmpty;
import static com.google.common.collect.Iterables.any;
import static com.google.common.collect.Iterables.filter;
import static com.google.common.collect.Iterables.get;
import static com.google.common.collect.Iterables.isEmpty;
import static com.google.common.collect.Maps.immutableEnumMap;
import static com.google.common.collect.Maps.newHashMap;
import static com.taltalix.bool.BoolField.O_PAID_AMOUNT;
import static com.taltalix.bool.BoolField.O_PAID_DATE;
import static com.taltalix.bool.BoolField.O_PAID_FROM_DATE;
import static com.taltalix.bool.BoolField.O_PAID_INVOICE_CODE;
import static com.taltalix.bool.BoolField.O_PAID_INVOICE_DATE;
import static com.taltalix.bool.BoolField.O_PAID_NOTE;
import static com.taltalix.bool.BoolField.O_PAID_TO_DATE;
import static com.taltalix.bool.BoolField.O_PAID_VOUCHER_NUM;
import static com.taltalix.bool.Operator.byCode;
import static com.taltalix.bool.domain.BooleanClause.Occur.MUST;
import static com.taltalix.bool.domain.BooleanClause.Occur.SHOULD;
import static com.taltalix.bool.domain.RecordSpec.RelationType.REQUEST;
import static com.taltalix.bool.domain.RecordSpec.RelationType.SOFT;
import static com.taltalix.bool.domain.RecordSpec.matchingRecordsOfType;
import static com.taltalix.bool.domain.RecordSpec.matchingRecordsRelatedUsingTag;
import static com.taltalix.bool.domain.RecordSpec.matchingRelatedRecords;
import static com.taltalix.bool.domain.ReviewFileDefinition.Flag.APPEND;
import static com.taltalix.bool.domain.ReviewFileDefinition.Flag.LOOKUP_880;
import static com.taltalix.bool.domain.ReviewFileDefinition.Flag.LOOKUP_CALL;
import static com.taltalix.bool.domain.ReviewFileDefinition.Flag.NO_SEARCH;
import static com.taltalix.bool.domain.ReviewFileDefinition.Flag.SEARCH_CARD;
import static com.taltalix.bool.domain.ReviewFileDefinition.Flag.SEARCH_HOLDINGS;
import static com.taltalix.bool.domain.ReviewFileDefinition.Flag.STORE_BOXES;
import static com.taltalix.bool.domain.ReviewFileDefinitionReader.Utils.marcFieldFrom;

class ReviewFileDefinitionMultiLineReader implements ReviewFileDefinitionReader {
  @Override public ReviewFileDefinition read(final String editWorkFileContent) {
    ReviewFileDefinition.Builder builder = ReviewFileDefinition.builder();
    // omitEmptyStrings drops blank lines, including the trailing one the writer adds, so
    // isPropertyLine can read charAt(0). The same lazy Iterable is traversed by both passes.
    Iterable<String> lines = splitter.split(editWorkFileContent);
    readProperties(builder, lines);
    readQuery(builder, lines);
    return builder.build();
  }

  private static void readProperties(ReviewFileDefinition.Builder builder,
      Iterable<String> lines) {
    Map<String, String> properties = propertiesFrom(lines);

    // Only the first character of RECTYPE is used as the record type code.
    String rectypeCode = nullToEmpty(properties.get("RECTYPE"));
    if (rectypeCode.length() > 0) {
      builder.retrievingRecordsOfType(RecordType.getByCode(rectypeCode.charAt(0)));
    }

    // A non-numeric account unit is ignored, and the builder is left without one.
    String acctUnit = nullToEmpty(properties.get("ACCTUNIT"));
    if (acctUnit.length() > 0) {
      try {
        builder.restrictedToAccountingUnit(Integer.parseInt(acctUnit));
      } catch (NumberFormatException ignore) {
      }
    }

    // Absent and empty values both reach the builder as null.
    builder.
        belongingToRange(emptyToNull(nullToEmpty(properties.get("RANGE")))).
        sortedBy(emptyToNull(nullToEmpty(properties.get("SORTKEY")))).
        orderedBy(emptyToNull(nullToEmpty(properties.get("ORDERKEY"))));

    String batchSize = nullToEmpty(properties.get("BATCHSIZE"));
    if (batchSize.length() > 0) {
      try {
        builder.usingBatchSize(Integer.parseInt(batchSize));
      } catch (NumberFormatException ignore) {
      }
    }

    // Any RuntimeException from RecordKey.parse leaves the definition without a resumption key.
    String resumptionKey = nullToEmpty(properties.get("LASTKEY"));
    if (resumptionKey.length() > 0) {
      try {
        builder.resumingFrom(RecordKey.parse(resumptionKey));
      } catch (RuntimeException ignore) {
      }
    }

    // A flag is set when its name appears as a property, whatever the value; a bare "@APPEND" line
    // is stored as "true".
    for (Map.Entry<Flag, String> flagMapping : flagProperties.entrySet()) {
      if (properties.containsKey(flagMapping.getValue())) {
        builder.withFlag(flagMapping.getKey());
      }
    }
  }

  /**
   * Splits on "\n" only, so a "\r" from CRLF text stays at the end of each line.
   */
  private static final Splitter splitter = Splitter.on("\n").omitEmptyStrings();
  /**
   * The backslash of an escaped colon stays in the element until expressionFrom removes it.
   */
  private static final Splitter termSplitter = Splitter.on(
      Pattern.compile("(?<!\\\\):"));  //Splits on colons that are not escaped with a backslash

  private static final Predicate<String> isPropertyLine = new Predicate<String>() {
    @Override public boolean apply(String input) {
      return input.charAt(0) == '@';
    }
  };

  private static final Predicate<String> isRangeLine = new Predicate<String>() {
    @Override public boolean apply(String input) {
      return input.startsWith("@RANGE=");
    }
  };

  private static Map<String, String> propertiesFrom(Iterable<String> lines) {
    Map<String, String> properties = newHashMap();
    for (String s : filter(lines, isPropertyLine)) {
      int divider = s.indexOf('=');
      if (divider > 0) {
        properties.put(s.substring(1, divider), s.substring(divider + 1));
      } else {
        properties.put(s.substring(1), "true");
      }
    }
    return properties;
  }

  private static void readQuery(ReviewFileDefinition.Builder builder, Iterable<String> lines) {
    Iterable<String> queryLines = filter(lines, isQueryLine);

    // With neither query lines nor a RANGE line, no query is set on the builder.
    if (isEmpty(queryLines)) {
      //A range without query lines matches an empty query
      if (any(lines, isRangeLine)) {
        builder.matching(BooleanQuery.builder().build());
      }
    } else {
      // nextOccur carries the link read from the previous line, so each term, and each group that
      // line opens, uses the occur chosen by the line before it.
      BooleanClause.Occur nextOccur = BooleanClause.Occur.MUST;
      // The root has no parent, so its own occur is never used.
      NestedQueryBuilder currentBuilder = new NestedQueryBuilder(null, nextOccur);

      for (String line : queryLines) {
        //Divide into line components
        Iterable<String> termElements = termSplitter.split(line);

        // The connector field, such as "v((" or "q)". Its first character is the link, and the
        // rest holds the parentheses.
        final String firstElement = get(termElements, 0, "");

        //Adjust the link/paren context
        int lefts = countOccurrencesOf(firstElement.substring(1), '(');
        for (int i = 0; i < lefts; i++) {
          currentBuilder = currentBuilder.open(nextOccur);
        }

        //Add the term's query
        Optional<? extends Query> ifQuery = queryFrom(termElements);
        // A line whose record field names no type adds no term, but its parentheses and link still
        // take effect.
        if (ifQuery.isPresent()) {
          currentBuilder.add(nextOccur, ifQuery.get());
        }

        //Calculate next occurrence
        nextOccur = firstElement.startsWith("v") ? SHOULD : MUST;

        // Closing after the add means a ')' ends the group that contains this line's term.
        int rights = countOccurrencesOf(firstElement.substring(1), ')');
        for (int i = 0; i < rights; i++) {
          currentBuilder = currentBuilder.close();
        }
      }

      // Groups left open by missing ')' are closed here, so their terms still reach the root
      // query.
      while (currentBuilder.parentBuilder != null) {
        currentBuilder = currentBuilder.close();
      }

      //Register the resulting query component in the builder
      builder.matching(currentBuilder.result());
    }
  }

  private static final Predicate<String> isQueryLine = not(isPropertyLine);

  /**
   * Absent when targetFrom finds no record type; expressionFrom is then not evaluated.
   */
  private static Optional<? extends Query> queryFrom(final Iterable<String> elements) {
    return targetFrom(elements).
        transform(new Function<TargetSpec, Query>() {
          @Override
          public Query apply(TargetSpec target) {
            return new TargetQuery(target, expressionFrom(elements));
          }
        });
  }

  /**
   * An optional minus sign followed by digits: "-3" and "05" match, while "" and "3a" do not.
   */
  private static final Pattern NUMERIC_PATTERN = Pattern.compile("-?\\d+");

  /**
   * The trimmed selector (element 2) and value (element 3) choose the target. "@" with a number
   * gives a special field, and "P" with a number gives an old paid field. Any other one-character
   * selector is a field tag, and a selector starting with '!' is a MARC field spec. Otherwise a
   * numeric value is an id and anything else is a code, so a blank selector with "05" gives id 5.
   */
  private static Optional<TargetSpec> targetFrom(final Iterable<String> elements) {
    return recordFrom(get(elements, 1, "").trim()).
        transform(new Function<RecordSpec, TargetSpec>() {
          @Override public TargetSpec apply(RecordSpec record) {
            TargetSpec.Builder targetBuilder = TargetSpec.builder().forRecord(record);

            final String var = get(elements, 2, "").trim();
            final String fix = get(elements, 3, "").trim();
            if (var.length() == 1) {
              if (var.equals("@") && NUMERIC_PATTERN.matcher(fix).matches()) {
                targetBuilder.matchingSpecialField(asInt(fix));
              } else if (var.equals("P") && NUMERIC_PATTERN.matcher(fix).matches()) {
                handleOldPaid(targetBuilder, fix);
              } else {
                targetBuilder.matchingFieldsWithTag(var.charAt(0));
              }
            } else if (var.startsWith("!")) {
              targetBuilder.matchingField(marcFieldFrom(var.substring(1)));
            } else if (NUMERIC_PATTERN.matcher(fix).matches()) {
              targetBuilder.matchingId(adjustId(asInt(fix)));
            } else {
              targetBuilder.matchingCode(fix);
            }

            return targetBuilder.build();
          }
        });
  }

  /**
   * Reads a type code, optionally followed by 'S' (soft), 'R' (request) or another character used
   * as the relation tag; any later characters are ignored. An empty string, or a code that
   * RecordType.getByCode maps to null, yields absent.
   */
  private static Optional<RecordSpec> recordFrom(String s) {
    RecordSpec record = null;

    RecordType type = s.length() > 0 ? RecordType.getByCode(s.charAt(0)) : null;
    if (type != null) {
      if (s.length() > 1) {
        char relationTag = s.charAt(1);
        if (relationTag == 'S') {
          record = matchingRelatedRecords(type, SOFT);
        } else if (relationTag == 'R') {
          record = matchingRelatedRecords(type, REQUEST);
        } else {
          record = matchingRecordsRelatedUsingTag(type, relationTag);
        }
      } else {
        record = matchingRecordsOfType(type);
      }
    }
    return fromNullable(record);
  }

  /**
   * Takes the operator code from element 4 and the operands from elements 5 and 6, each "" when
   * missing, with "\:" turned back into ":".
   */
  private static Expression expressionFrom(Iterable<String> elements) {
    return Term.builder().
        usingOperator(byCode(get(elements, 4, ""))).
        withOperands(get(elements, 5, "").replaceAll("\\\\:", ":"),
            get(elements, 6, "").replaceAll("\\\\:", ":")).
        build();
  }

  /**
   * Maps the ids -1 to -7 onto 672xx ids; other ids are kept.
   *
   * @param id Original logical id
   * @return 672xx id
   */
  static private int adjustId(int id) {
    // -3 becomes 67203, while -8, 0 and positive ids are returned unchanged.
    return (id < 0 && id > -8) ? 67200 + Math.abs(id) : id;
  }

  /**
   * Values 1 to 8 select the paid field at that position, so "3" gives O_PAID_AMOUNT's code as the
   * id. Zero, negative or larger values fall back to fields tagged 'P'.
   */
  private static void handleOldPaid(TargetSpec.Builder targetBuilder, String fix) {
    final BoolField[] paidMappings = {
        O_PAID_DATE, O_PAID_INVOICE_DATE,
        O_PAID_AMOUNT, O_PAID_NOTE, O_PAID_VOUCHER_NUM,
        O_PAID_INVOICE_CODE, O_PAID_FROM_DATE, O_PAID_TO_DATE
    };

    int offs = asInt(fix) - 1;
    if (offs >= 0 && offs < paidMappings.length) {
      targetBuilder.matchingId(paidMappings[offs].getCode());
    } else {
      targetBuilder.matchingFieldsWithTag('P');
    }
  }

  private static int countOccurrencesOf(String s, char c) {
    int count = 0;
    for (int i = 0; i < s.length(); i++) {
      if (s.charAt(i) == c) count++;
    }
    return count;
  }

  @VisibleForTesting
  static int asInt(String s) {
    try {
      return Integer.parseInt(s);
    } catch (NumberFormatException e) {
      throw new RuntimeException("should be an int: " + s);
    }
  }

  /**
   * Lists the same names as the writer's flagDirectives, so flags survive a write followed by a
   * read.
   */
  private static Map<Flag, String> flagProperties = immutableEnumMap(ImmutableMap.<Flag, String>builder().
      put(APPEND, "APPEND").
      put(LOOKUP_CALL, "LOOKUPCALL").
      put(LOOKUP_880, "LOOKUP880").
      put(NO_SEARCH, "NOSEARCH").
      put(SEARCH_CARD, "CARDSEARCH").
      put(SEARCH_HOLDINGS, "SEARCHHOLDINGS").
      put(STORE_BOXES, "STOREBOXES").
      build());

  @VisibleForTesting
  static class NestedQueryBuilder {
    private final NestedQueryBuilder parentBuilder;
    /**
     * The occur under which close adds this group's query to its parent.
     */
    private final BooleanClause.Occur occur;

    @VisibleForTesting NestedQueryBuilder(NestedQueryBuilder parentBuilder, BooleanClause.Occur occur) {
      this.parentBuilder = parentBuilder;
      this.occur = occur;
    }

    NestedQueryBuilder open(BooleanClause.Occur occur) {
      NestedQueryBuilder childBuilder = new NestedQueryBuilder(this, occur);
      return childBuilder;
    }

    /**
     * The first query added to a group is forced to MUST whatever the preceding link; the
     * assignment changes the parameter, which shadows the field of the same name. Occurs other
     * than MUST and SHOULD add nothing.
     */
    void add(BooleanClause.Occur occur, Query query) {
      if (builder == null) {
        //Start the builder the first time a query is added
        builder = BooleanQuery.builder();
        occur = MUST;
      }

      switch (occur) {
        case MUST:
          builder.mustInclude(query);
          break;
        case SHOULD:
          builder.shouldInclude(query);
          break;
        default:
          break;
      }
    }

    /**
     * Builds once and caches the query, so later calls return the same object; null while nothing
     * has been added.
     */
    Query result() {
      if (query == null && builder != null) {
        query = builder.build();
      }
      return query;
    }

    /**
     * On the root this returns the root itself, which ends the closing loop in readQuery and turns
     * a surplus ')' into a no-op.
     */
    NestedQueryBuilder close() {
      if (parentBuilder != null) {
        parentBuilder.add(occur, this.result());
        return parentBuilder;
      } else {
        return this;
      }
    }

    /**
     * Created on the first add; it stays null for a group with no terms.
     */
    private BooleanQuery.Builder builder;
    private Query query;
  }
}
