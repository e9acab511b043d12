/*
 * Converts boolterm operator constants into Operator values and builds the operator choice lists
 * (PopModel) offered for each kind of search field. A lookup first goes from boolterm to Operator
 * through convertOperator. It then goes from Operator to a ModelEntry, which carries a code and
 * display text, through operatorToModelEntry. Fixed sets classify operators, and cardinalityOf
 * uses them to tell how many operand values an operator takes. modelFor picks one of several
 * prebuilt static models by field type. Static fields initialize in textual order, so
 * convertOperator must stay above operatorToModelEntry, and both must stay above the models that
 * read them.
 */
package com.taltalix.bool;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.taltalix.core.DefaultPopModel;
import com.taltalix.core.PopModel;
import com.taltalix.milstring;
import com.taltalix.record.RecordType;

public class Operators {
    /**
     * Returns null both for a null argument and for any boolterm operator that has no key in
     * convertOperator, because ImmutableMap.get returns null for missing keys.
     */
    public static Operator from(boolterm.Operator boolOperator) {
        return (null != boolOperator) ?
                convertOperator.get(boolOperator) :
                null;
    }

    /**
     * Gives the number of operand values an operator takes. Existence operators and the fixed
     * relative dates (TODAY, YESTERDAY, LAST_WEEK, LAST_MONTH) take 0, BETWEEN and NOT_WITHIN take
     * 2, and IN is unbounded. Everything else takes 1; for example, DAYS_AGO is relative but
     * variable, so it falls through to 1.
     */
    public static int cardinalityOf(Operator op) {
        if ((null == op) || isExistenceOperator(op) || isFixedRelativeDateOperator(op)) {
            return 0;
        } else if ((op == Operator.BETWEEN) || (op == Operator.NOT_WITHIN)) {
            return 2;
        } else if (op == Operator.IN) {
            return Integer.MAX_VALUE;
        } else {
            return 1;
        }
    }

    public static boolean isExistenceOperator(Operator op) {
        return (null != op) && existenceOperators.contains(op);
    }

    public static boolean isNumericOperator(Operator op) {
        return (null != op) && numericOperators.contains(op);
    }

    public static boolean isRelativeDateOperator(Operator op) {
        return (null != op) && relativeDateOperators.contains(op);
    }

    public static boolean isFixedRelativeDateOperator(Operator op) {
        // A fixed relative-date operator is any relative-date operator outside the variable set,
        // which leaves TODAY, YESTERDAY, LAST_WEEK and LAST_MONTH. A null argument already fails
        // isRelativeDateOperator.
        return isRelativeDateOperator(op) && !variableRelativeDateOperators.contains(op);
    }

    public static boolean isVariableRelativeDateOperator(Operator op) {
        return (null != op) && variableRelativeDateOperators.contains(op);
    }

    /**
     * A non-null operator must have an entry in operatorToModelEntry; otherwise modelEntryFor
     * yields null and the getCode call throws NullPointerException.
     */
    public static String codeFor(Operator operator) {
        return (null == operator) ? null : modelEntryFor(operator).getCode();
    }

    /**
     * Returns one of the shared static models rather than a fresh one, so a change made to the
     * returned model is seen by every later caller for any field type that maps to it.
     */
    public static PopModel modelFor(RecordType rectype, String field) {
        final PopModel model;
        switch (Targets.typeFor(rectype, field)) {
            case BOOLEAN:
            case COURSE_ID:
                model = equalsOnlyModel;
                break;

            case SPECIAL:
            case SECTION_SOFTLINK:
                model = existsModel;
                break;

            case SOFTLINK:
                model = softLinkModel;
                break;

            case SEASON_COVER_DATE:
                model = equalsModel;
                break;

            case LINKED_RECORD:
                model = linkExistsModel;
                break;

            case SAVE_ITEM_NUMBER:
                model = saveItemNumberModel;
                break;

            case DATE:
            case SAVE_ITEM:
                model = dateModel;
                break;

            // Any field type not listed above gets defaultModel, which has no existence or
            // relative-date operators.
            default:
                model = defaultModel;
                break;
        }
        return model;
    }

    /**
     * Chains adds onto a single DefaultPopModel. build hands back that same instance, so the
     * builder must not be used again after build.
     */
    private static class ModelBuilder {
        private DefaultPopModel model;

        private ModelBuilder(int size) {
            model = new DefaultPopModel(size);
        }

        /**
         * Adds the shared entry from operatorToModelEntry, so the same ModelEntry object appears
         * in several models. This works only once that map has been initialized.
         */
        private ModelBuilder add(Operator operator) {
            return add(modelEntryFor(operator));
        }

        private ModelBuilder add(ModelEntry entry) {
            model.add(entry);
            return this;
        }

        private PopModel build() {
            return model;
        }
    }

    /**
     * Links a choice-list entry back to its Operator, so that a selected code can be turned into
     * an Operator through operator().
     */
    public static class ModelEntry extends DefaultPopModel.Entry {
        private final Operator operator;

        /**
         * Code and display text come from the boolterm operator. The Operator comes from from(),
         * which reads convertOperator, so that map must already exist; a boolterm operator missing
         * from it leaves operator null.
         */
        private ModelEntry(boolterm.Operator boolOperator) {
            super(boolOperator.getID(), boolOperator.getDisplay());
            this.operator = Operators.from(boolOperator);
        }

        /**
         * Used for entries with no boolterm source, such as IN and the link-specific existence
         * entries. The description is passed to milstring's getString, and its result becomes the
         * displayed text.
         */
        private ModelEntry(Operator operator, String code, String description) {
            super(code, milstring.getInstance().getString(description));
            this.operator = operator;
        }

        public Operator operator() {
            return operator;
        }
    }

    /**
     * Both EXIST and LINK_EXIST map to EXISTS, and both NOT_EXIST and LINK_NOT_EXIST map to
     * NOT_EXISTS, so this map cannot be inverted. IN has no boolterm key. The Guava builder fails
     * on a duplicate key.
     */
    private static final ImmutableMap<boolterm.Operator, Operator> convertOperator = ImmutableMap.<boolterm.Operator, Operator>builder()
            .put(boolterm.GREATER_THAN, Operator.GREATER_THAN)
            .put(boolterm.EQUAL_TO, Operator.EQUALS)
            .put(boolterm.LESS_THAN, Operator.LESS_THAN)
            .put(boolterm.NOT_EQUAL_TO, Operator.NOT_EQUAL)
            .put(boolterm.GREATERTHAN_EQUALTO, Operator.GREATER_THAN_OR_EQUAL)
            .put(boolterm.LESSTHAN_EQUALTO, Operator.LESS_THAN_OR_EQUAL)
            .put(boolterm.NOT_WITHIN_CODE, Operator.NOT_WITHIN)
            .put(boolterm.BETWEEN_CODE, Operator.BETWEEN)
            .put(boolterm.HAS, Operator.HAS)
            .put(boolterm.ALL_DONT_HAVE, Operator.ALL_FIELDS_NOT_HAVE)
            .put(boolterm.AT_LEAST_ONE_DONT_HAVE, Operator.AT_LEAST_ONE_FIELD_NOT_HAVE)
            .put(boolterm.MATCH, Operator.REGEX)
            .put(boolterm.STARTS_WITH, Operator.STARTS_WITH)
            .put(boolterm.ENDS_WITH, Operator.ENDS_WITH)
            .put(boolterm.EXIST, Operator.EXISTS)
            .put(boolterm.NOT_EXIST, Operator.NOT_EXISTS)
            .put(boolterm.LINK_EXIST, Operator.EXISTS)
            .put(boolterm.LINK_NOT_EXIST, Operator.NOT_EXISTS)
            .put(boolterm.EQUALS_TODAY, Operator.TODAY)
            .put(boolterm.EQUALS_YESTERDAY, Operator.YESTERDAY)
            .put(boolterm.WITHIN_LAST_WEEK, Operator.LAST_WEEK)
            .put(boolterm.WITHIN_LAST_MONTH, Operator.LAST_MONTH)
            .put(boolterm.IS_THIS_MANY_DAYS_AGO, Operator.DAYS_AGO)
            .put(boolterm.IS_THIS_MANY_WEEKS_AGO, Operator.WEEKS_AGO)
            .put(boolterm.IS_THIS_MANY_MONTHS_AGO, Operator.MONTHS_AGO)
            .put(boolterm.HAS_EXACT, Operator.HAS_EXACT)
            .put(boolterm.STARTS_WITH_EXACT, Operator.STARTS_WITH_EXACT)
            .put(boolterm.ENDS_WITH_EXACT, Operator.ENDS_WITH_EXACT)
            .put(boolterm.MATCH_EXACT, Operator.REGEX_EXACT)
            .build();

    /**
     * Holds one entry per Operator, and IN gets a hand-made entry with code "I". Building these
     * entries calls from(), so this field has to follow convertOperator in the source.
     */
    private static final ImmutableMap<Operator, ModelEntry> operatorToModelEntry = ImmutableMap.<Operator, ModelEntry>builder()
            .put(Operator.GREATER_THAN, new ModelEntry(boolterm.GREATER_THAN))
            .put(Operator.EQUALS, new ModelEntry(boolterm.EQUAL_TO))
            .put(Operator.LESS_THAN, new ModelEntry(boolterm.LESS_THAN))
            .put(Operator.NOT_EQUAL, new ModelEntry(boolterm.NOT_EQUAL_TO))
            .put(Operator.GREATER_THAN_OR_EQUAL, new ModelEntry(boolterm.GREATERTHAN_EQUALTO))
            .put(Operator.LESS_THAN_OR_EQUAL, new ModelEntry(boolterm.LESSTHAN_EQUALTO))
            .put(Operator.NOT_WITHIN, new ModelEntry(boolterm.NOT_WITHIN_CODE))
            .put(Operator.BETWEEN, new ModelEntry(boolterm.BETWEEN_CODE))
            .put(Operator.HAS, new ModelEntry(boolterm.HAS))
            .put(Operator.ALL_FIELDS_NOT_HAVE, new ModelEntry(boolterm.ALL_DONT_HAVE))
            .put(Operator.AT_LEAST_ONE_FIELD_NOT_HAVE, new ModelEntry(boolterm.AT_LEAST_ONE_DONT_HAVE))
            .put(Operator.REGEX, new ModelEntry(boolterm.MATCH))
            .put(Operator.STARTS_WITH, new ModelEntry(boolterm.STARTS_WITH))
            .put(Operator.ENDS_WITH, new ModelEntry(boolterm.ENDS_WITH))
            .put(Operator.EXISTS, new ModelEntry(boolterm.EXIST))
            .put(Operator.NOT_EXISTS, new ModelEntry(boolterm.NOT_EXIST))
            .put(Operator.TODAY, new ModelEntry(boolterm.EQUALS_TODAY))
            .put(Operator.YESTERDAY, new ModelEntry(boolterm.EQUALS_YESTERDAY))
            .put(Operator.LAST_WEEK, new ModelEntry(boolterm.WITHIN_LAST_WEEK))
            .put(Operator.LAST_MONTH, new ModelEntry(boolterm.WITHIN_LAST_MONTH))
            .put(Operator.DAYS_AGO, new ModelEntry(boolterm.IS_THIS_MANY_DAYS_AGO))
            .put(Operator.WEEKS_AGO, new ModelEntry(boolterm.IS_THIS_MANY_WEEKS_AGO))
            .put(Operator.MONTHS_AGO, new ModelEntry(boolterm.IS_THIS_MANY_MONTHS_AGO))
            .put(Operator.IN, new ModelEntry(Operator.IN, "I", "in"))
            .put(Operator.HAS_EXACT, new ModelEntry(boolterm.HAS_EXACT))
            .put(Operator.STARTS_WITH_EXACT, new ModelEntry(boolterm.STARTS_WITH_EXACT))
            .put(Operator.ENDS_WITH_EXACT, new ModelEntry(boolterm.ENDS_WITH_EXACT))
            .put(Operator.REGEX_EXACT, new ModelEntry(boolterm.MATCH_EXACT))
            .build();

    /**
     * Returns null for an operator that has no entry in the map.
     */
    private static ModelEntry modelEntryFor(Operator operator) {
        return operatorToModelEntry.get(operator);
    }

    private static final ImmutableSet<Operator> existenceOperators = ImmutableSet.of(Operator.EXISTS, Operator.NOT_EXISTS);
    /**
     * Holds the comparison operators and the two-value range operators.
     */
    private static final ImmutableSet<Operator> numericOperators = ImmutableSet.of(Operator.EQUALS, Operator.NOT_EQUAL,
            Operator.BETWEEN, Operator.NOT_WITHIN,
            Operator.LESS_THAN, Operator.GREATER_THAN,
            Operator.LESS_THAN_OR_EQUAL, Operator.GREATER_THAN_OR_EQUAL);
    private static final ImmutableSet<Operator> relativeDateOperators = ImmutableSet.of(Operator.TODAY,
            Operator.YESTERDAY,
            Operator.LAST_WEEK,
            Operator.LAST_MONTH,
            Operator.DAYS_AGO,
            Operator.WEEKS_AGO,
            Operator.MONTHS_AGO);
    private static final ImmutableSet<Operator> variableRelativeDateOperators = ImmutableSet.of(Operator.DAYS_AGO,
            Operator.WEEKS_AGO,
            Operator.MONTHS_AGO);

    /**
     * Holds 19 entries: comparisons, ranges, the text-matching operators and their _EXACT forms,
     * and IN, with no existence or relative-date operators.
     */
    private static final PopModel defaultModel = new ModelBuilder(17)
            .add(Operator.GREATER_THAN)
            .add(Operator.EQUALS)
            .add(Operator.LESS_THAN)
            .add(Operator.NOT_EQUAL)
            .add(Operator.GREATER_THAN_OR_EQUAL)
            .add(Operator.LESS_THAN_OR_EQUAL)
            .add(Operator.NOT_WITHIN)
            .add(Operator.BETWEEN)
            .add(Operator.HAS)
            .add(Operator.ALL_FIELDS_NOT_HAVE)
            .add(Operator.AT_LEAST_ONE_FIELD_NOT_HAVE)
            .add(Operator.REGEX)
            .add(Operator.STARTS_WITH)
            .add(Operator.ENDS_WITH)
            .add(Operator.IN)
            .add(Operator.HAS_EXACT)
            .add(Operator.STARTS_WITH_EXACT)
            .add(Operator.ENDS_WITH_EXACT)
            .add(Operator.REGEX_EXACT)
            .build();

    /**
     * Used for BOOLEAN and COURSE_ID fields, which offer only equality.
     */
    private static final PopModel equalsOnlyModel = new ModelBuilder(1)
            .add(Operator.EQUALS)
            .build();
    private static final PopModel equalsModel = new ModelBuilder(2)
            .add(Operator.EQUALS)
            .add(Operator.NOT_EQUAL)
            .build();
    private static final PopModel existsModel = new ModelBuilder(2)
            .add(Operator.EXISTS)
            .add(Operator.NOT_EXISTS)
            .build();
    /**
     * Uses its own entries with codes "e" and "n" and link wording, in place of the shared EXISTS
     * and NOT_EXISTS entries.
     */
    private static final PopModel linkExistsModel = new ModelBuilder(2)
            .add(new ModelEntry(Operator.EXISTS, "e", "exists to"))
            .add(new ModelEntry(Operator.NOT_EXISTS, "n", "not exist to"))
            .build();
    private static final PopModel softLinkModel = new ModelBuilder(4)
            .add(Operator.HAS)
            .add(Operator.AT_LEAST_ONE_FIELD_NOT_HAVE)
            .build();
    /**
     * Holds 24 entries: the default comparisons and text matches without the _EXACT forms, plus
     * EXISTS, NOT_EXISTS, all seven relative-date operators and IN.
     */
    private static final PopModel dateModel = new ModelBuilder(17)
            .add(Operator.GREATER_THAN)
            .add(Operator.EQUALS)
            .add(Operator.LESS_THAN)
            .add(Operator.NOT_EQUAL)
            .add(Operator.GREATER_THAN_OR_EQUAL)
            .add(Operator.LESS_THAN_OR_EQUAL)
            .add(Operator.NOT_WITHIN)
            .add(Operator.BETWEEN)
            .add(Operator.HAS)
            .add(Operator.ALL_FIELDS_NOT_HAVE)
            .add(Operator.AT_LEAST_ONE_FIELD_NOT_HAVE)
            .add(Operator.REGEX)
            .add(Operator.STARTS_WITH)
            .add(Operator.ENDS_WITH)
            .add(Operator.EXISTS)
            .add(Operator.NOT_EXISTS)
            .add(Operator.TODAY)
            .add(Operator.YESTERDAY)
            .add(Operator.LAST_WEEK)
            .add(Operator.LAST_MONTH)
            .add(Operator.DAYS_AGO)
            .add(Operator.WEEKS_AGO)
            .add(Operator.MONTHS_AGO)
            .add(Operator.IN)
            .build();
    /**
     * Holds 12 entries: the eight comparison and range operators, ALL_FIELDS_NOT_HAVE, EXISTS,
     * NOT_EXISTS and IN.
     */
    private static final PopModel saveItemNumberModel = new ModelBuilder(17)
            .add(Operator.GREATER_THAN)
            .add(Operator.EQUALS)
            .add(Operator.LESS_THAN)
            .add(Operator.NOT_EQUAL)
            .add(Operator.GREATER_THAN_OR_EQUAL)
            .add(Operator.LESS_THAN_OR_EQUAL)
            .add(Operator.NOT_WITHIN)
            .add(Operator.BETWEEN)
            .add(Operator.ALL_FIELDS_NOT_HAVE)
            .add(Operator.EXISTS)
            .add(Operator.NOT_EXISTS)
            .add(Operator.IN)
            .build();
}
