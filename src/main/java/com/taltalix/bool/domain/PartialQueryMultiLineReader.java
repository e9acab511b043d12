/*
 * Turns lines of colon-separated fields into a PartialQuery token list. Each non-empty line is
 * split on colons not preceded by a backslash. Field 0 has a marker character followed by
 * parentheses, field 1 a record code, fields 2 and 3 a selector and its value, field 4 an operator
 * code, and fields 5 and 6 two operands. For each line, read emits a connector chosen by the
 * previous line, GROUP_START tokens, the target and term elements, then GROUP_END tokens. The
 * result is wrapped in one extra group when more than one target was produced.
 */
package com.taltalix.bool.domain;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.taltalix.bool.BoolField;
import com.taltalix.bool.Operator;
import com.taltalix.record2.RecordType;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Builds a PartialQuery from the multi-line format.
 */
class PartialQueryMultiLineReader {

    public PartialQuery read(Iterable<String> lines) {
        List<Object> queryElements = Lists.newArrayList();
        // The first line never gets a connector, because canAddConnector is false on an empty
        // list; each later line gets the connector chosen by the line before it.
        QueryToken connector = QueryToken.AND;

        // Only zero-length lines are skipped; a line of spaces is still parsed.
        for (String line : Iterables.filter(lines, Predicates.not(isEmpty))) {
            Iterable<String> lineElements = splitLine(line);
            String firstElement = Iterables.get(lineElements, 0, "");
            if (canAddConnector(queryElements)) {
                queryElements.add(connector);
            }

            // see if we have any left parens by checking the first element after the marker
            int leftParens = countOccurrencesOf(firstElement.substring(1), '(');
            for (int i = 0; i < leftParens; i++) {
                queryElements.add(QueryToken.GROUP_START);
            }

            List<Object> targetQueryElements = targetQueryElementsFrom(lineElements);
            if (targetQueryElements.size() > 0) {
                queryElements.addAll(targetQueryElements);
            }

            // see what our occur is for the next line by checking the first element
            connector = firstElement.startsWith("v") ? QueryToken.OR : QueryToken.AND;

            // see if we have any right parens by checking the first element after the marker
            int rightParens = countOccurrencesOf(firstElement.substring(1), ')');
            for (int i = 0; i < rightParens; i++) {
                queryElements.add(QueryToken.GROUP_END);
            }
        }

        return new PartialQuery(wrapInGroupIfNecessary(queryElements));
    }

    private static List<Object> targetQueryElementsFrom(Iterable<String> lineElements) {
        List<Object> elements = Lists.newArrayList();

        List<Object> targetElements = targetElementsFrom(lineElements);
        // Without a record spec in field 1 the line yields no target or term, though its
        // parentheses and connector are still emitted.
        if (targetElements.size() > 0) {
            elements.addAll(targetElements);
            elements.addAll(expressionElementsFrom(lineElements));
            elements.add(QueryToken.TARGET_END);
        }

        return elements;
    }

    private static List<Object> targetElementsFrom(Iterable<String> lineElements) {
        List<Object> elements = Lists.newArrayList();

        RecordSpec recordSpec = recordSpecFrom(Iterables.get(lineElements, 1, "").trim());
        if (recordSpec != null) {
            TargetSpec.Builder targetBuilder = TargetSpec.builder().forRecord(recordSpec);

            String var = Iterables.get(lineElements, 2, "").trim();
            String fix = Iterables.get(lineElements, 3, "").trim(); // typically the FIX

            // @ or P with a numeric value gets special handling; any other single character,
            // including @ or P with a non-numeric value, is matched as a tag.
            if (var.length() == 1) {
                if (var.equals("@") && NUMERIC_PATTERN.matcher(fix).matches()) {
                    targetBuilder.matchingSpecialField(asInt(fix));
                } else if (var.equals("P") && NUMERIC_PATTERN.matcher(fix).matches()) {
                    handleOldPaid(targetBuilder, fix);
                } else {
                    targetBuilder.matchingFieldsWithTag(var.charAt(0));
                }
            } else {
                // Empty or longer selectors: a leading ! passes the rest to marcFieldFrom;
                // otherwise field 3 becomes an id if numeric or a code if not.
                if (var.startsWith("!")) {
                    targetBuilder.matchingField(ReviewFileDefinitionReader.Utils.marcFieldFrom(var.substring(1)));
                } else {
                    if (NUMERIC_PATTERN.matcher(fix).matches()) {
                        targetBuilder.matchingId(adjustId(asInt(fix)));
                    } else {
                        targetBuilder.matchingCode(fix);
                    }
                }
            }

            TargetSpec targetSpec = targetBuilder.build();
            // Pushed in the order PartialQuery.visitTarget reads them: marker, record, type,
            // discriminator.
            elements.add(QueryToken.TARGET_START);
            elements.add(recordSpec);
            elements.add(targetSpec.type());
            elements.add(targetSpec.discriminatorAs(Object.class));
        }

        return elements;
    }

    private static RecordSpec recordSpecFrom(String text) {
        RecordSpec recordSpec = null;

        // An empty text or an unknown first character gives null, so the line produces no target.
        RecordType type = text.length() > 0 ? RecordType.getByCode(text.charAt(0)) : null;

        if (type != null) {
            if (text.length() > 1) {
                char relationTag = text.charAt(1);

                // The second character picks the relation: S is soft, R is request, and any other
                // character is used as the relation tag.
                if (relationTag == 'S') {
                    recordSpec = RecordSpec.matchingRelatedRecords(type, RecordSpec.RelationType.SOFT);
                } else if (relationTag == 'R') {
                    recordSpec = RecordSpec.matchingRelatedRecords(type, RecordSpec.RelationType.REQUEST);
                } else {
                    recordSpec = RecordSpec.matchingRecordsRelatedUsingTag(type, relationTag);
                }
            } else {
                recordSpec = RecordSpec.matchingRecordsOfType(type);
            }
        }

        return recordSpec;
    }

    /**
     * If the id is less than zero and greater than negative 8, then adjust the id.
     *
     * @param id the id
     * @return the adjusted id if it's in that range, otherwise {@code id}
     */
    private static int adjustId(int id) {
        // Example: -3 becomes 67203, while -8, 0 and positive ids are returned unchanged.
        return id < 0 && id > -8 ? 67200 + Math.abs(id) : id;
    }

    /**
     * Handle the mapping of old paid fields.
     *
     * @param targetBuilder the builder to update
     * @param text the text that should hold the paid code
     */
    private static void handleOldPaid(TargetSpec.Builder targetBuilder, String text) {
        BoolField[] paidMappings = {
                BoolField.O_PAID_DATE, BoolField.O_PAID_INVOICE_DATE, BoolField.O_PAID_AMOUNT,
                BoolField.O_PAID_NOTE, BoolField.O_PAID_VOUCHER_NUM, BoolField.O_PAID_INVOICE_CODE,
                BoolField.O_PAID_FROM_DATE, BoolField.O_PAID_TO_DATE
        };

        // Example: 1 maps to O_PAID_DATE and 8 to O_PAID_TO_DATE; 0, 9 or a negative value falls
        // back to matching tag P.
        int offs = asInt(text) - 1;
        if (offs >= 0 && offs < paidMappings.length) {
            targetBuilder.matchingId(paidMappings[offs].getCode());
        } else {
            targetBuilder.matchingFieldsWithTag('P');
        }
    }

    private static List<Object> expressionElementsFrom(Iterable<String> lineElements) {
        List<Object> elements = Lists.newArrayList();

        // If field 4 holds no recognised operator code, the line gets no term.
        Operator operator = Operator.byCode(Iterables.get(lineElements, 4, ""));

        if (operator != null) {
            elements.add(QueryToken.TERM_START);
            elements.add(operator);
            // Two operands are always added, each empty when its field is missing, with each
            // escaped colon restored to a plain colon.
            elements.add(ImmutableList.of(
                    Iterables.get(lineElements, 5, "").replaceAll("\\\\:", ":"),
                    Iterables.get(lineElements, 6, "").replaceAll("\\\\:", ":"))
            );
            elements.add(QueryToken.TERM_END);
        }

        return elements;
    }

    private boolean canAddConnector(Iterable<Object> elements) {
        Object last = Iterables.getLast(elements, null);
        // False for an empty list and after a connector or GROUP_START, so a connector never leads
        // the list or follows another connector.
        return last == QueryToken.TARGET_END || last == QueryToken.GROUP_END;
    }

    private Iterable<Object> wrapInGroupIfNecessary(Iterable<Object> elements) {
        // Example: two targets give [GROUP_START, ..., GROUP_END], while a single target is
        // returned unwrapped.
        int targetCount = Iterables.frequency(elements, QueryToken.TARGET_START);

        return targetCount <= 1 ? elements : ImmutableList.builder()
                .add(QueryToken.GROUP_START). addAll(elements).add(QueryToken.GROUP_END).build();
    }

    @VisibleForTesting
    static int asInt(String text) {
        try {
            // A digit string outside int range still matches NUMERIC_PATTERN, so this can throw
            // even after the callers' pattern check.
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new RuntimeException("should be an int: " + text);
        }
    }

    private static final Pattern NUMERIC_PATTERN = Pattern.compile("-?\\d+");

    private static Iterable<String> splitLine(String line) {
        return lineSplitter.split(line);
    }

    /**
     * The lookbehind keeps escaped colons inside a field, so a:b\:c splits into a and b\:c; empty
     * fields are kept, so every field stays at its position.
     */
    private static final Splitter lineSplitter = Splitter.on(Pattern.compile("(?<!\\\\):"));

    private static int countOccurrencesOf(String text, char ch) {
        int count = 0;

        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == ch) {
                count++;
            }
        }

        return count;
    }

    private static final Predicate<String> isEmpty = new Predicate<String>() {
        @Override
        public boolean apply(String s) {
            return s.isEmpty();
        }
    };
}
