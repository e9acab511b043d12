/*
 * Picks an operator pop model for a query term from the data type that Targets.typeFor gives for
 * its record type and field. Every model is built once, at class load, by ModelBuilder, which
 * wraps a DefaultPopModel and adds one entry per operator. operatorModelFor returns these same
 * shared instances to every caller, so a change made to a returned model would be seen by all
 * later callers.
 */
package com.taltalix.bool.editor;

import com.taltalix.bool.Targets;
import com.taltalix.bool.boolterm;
import com.taltalix.core.DefaultPopModel;
import com.taltalix.core.PopModel;
import com.taltalix.record.RecordType;

/**
 * Creates and vends pop field models containing relevant
 * {@link com.taltalix.bool.boolterm.Operator Operators} for the
 * {@link com.taltalix.bool.Targets.Type Data Type} of a query parameter.
 */
public class Models {
  
  /**
   * Used for any data type without its own case in operatorModelFor. It holds comparisons, ranges,
   * has / don't-have, text matches and their EXACT variants. The number given to the builder is
   * passed straight to the DefaultPopModel constructor.
   */
  private static final PopModel defaultModel = new ModelBuilder(17)
    .add(boolterm.GREATER_THAN)
    .add(boolterm.EQUAL_TO)
    .add(boolterm.LESS_THAN)
    .add(boolterm.NOT_EQUAL_TO)
    .add(boolterm.GREATERTHAN_EQUALTO)
    .add(boolterm.LESSTHAN_EQUALTO)
    .add(boolterm.NOT_WITHIN_CODE)
    .add(boolterm.BETWEEN_CODE)
    .add(boolterm.HAS)
    .add(boolterm.ALL_DONT_HAVE)
    .add(boolterm.AT_LEAST_ONE_DONT_HAVE)
    .add(boolterm.MATCH)
    .add(boolterm.STARTS_WITH)
    .add(boolterm.ENDS_WITH)
    .add(boolterm.HAS_EXACT)
    .add(boolterm.STARTS_WITH_EXACT)
    .add(boolterm.ENDS_WITH_EXACT)
    .add(boolterm.MATCH_EXACT)
    .build();
  
  /**
   * Used for BOOLEAN and COURSE_ID terms, which offer only equality.
   */
  private static final PopModel equalsOnlyModel = new ModelBuilder(1)
    .add(boolterm.EQUAL_TO)
    .build();
  
  /**
   * Used for SEASON_COVER_DATE terms.
   */
  private static final PopModel equalsModel = new ModelBuilder(2)
    .add(boolterm.EQUAL_TO)
    .add(boolterm.NOT_EQUAL_TO)
    .build();
  
  /**
   * Used for SPECIAL and SECTION_SOFTLINK terms, which can only be tested for presence.
   */
  private static final PopModel existsModel = new ModelBuilder(2)
    .add(boolterm.EXIST)
    .add(boolterm.NOT_EXIST)
    .build();
  
  /**
   * Used for LINKED_RECORD terms.
   */
  private static final PopModel linkExistsModel = new ModelBuilder(2)
    .add(boolterm.LINK_EXIST)
    .add(boolterm.LINK_NOT_EXIST)
    .build();
  
  /**
   * Used for SOFTLINK terms: "has" and "at least one doesn't have" only.
   */
  private static final PopModel softLinkModel = new ModelBuilder(4)
    .add(boolterm.HAS)
    .add(boolterm.AT_LEAST_ONE_DONT_HAVE)
    .build();
  
  /**
   * Used for DATE and SAVE_ITEM terms. Compared with the default list it drops the EXACT operators
   * and adds the existence and relative-date operators, such as today or this many days ago.
   */
  private static final PopModel dateModel = new ModelBuilder(17)
    .add(boolterm.GREATER_THAN)
    .add(boolterm.EQUAL_TO)
    .add(boolterm.LESS_THAN)
    .add(boolterm.NOT_EQUAL_TO)
    .add(boolterm.GREATERTHAN_EQUALTO)
    .add(boolterm.LESSTHAN_EQUALTO)
    .add(boolterm.NOT_WITHIN_CODE)
    .add(boolterm.BETWEEN_CODE)
    .add(boolterm.HAS)
    .add(boolterm.ALL_DONT_HAVE)
    .add(boolterm.AT_LEAST_ONE_DONT_HAVE)
    .add(boolterm.MATCH)
    .add(boolterm.STARTS_WITH)
    .add(boolterm.ENDS_WITH)
    .add(boolterm.EXIST)
    .add(boolterm.NOT_EXIST)
    .add(boolterm.EQUALS_TODAY)
    .add(boolterm.EQUALS_YESTERDAY)
    .add(boolterm.WITHIN_LAST_WEEK)
    .add(boolterm.WITHIN_LAST_MONTH)
    .add(boolterm.IS_THIS_MANY_DAYS_AGO)
    .add(boolterm.IS_THIS_MANY_WEEKS_AGO)
    .add(boolterm.IS_THIS_MANY_MONTHS_AGO)
    .build();
  
  /**
   * Used for SAVE_ITEM_NUMBER terms: comparisons, ranges, all-don't-have and existence, with no
   * text matching.
   */
  private static final PopModel saveItemNumberModel = new ModelBuilder(17)
    .add(boolterm.GREATER_THAN)
    .add(boolterm.EQUAL_TO)
    .add(boolterm.LESS_THAN)
    .add(boolterm.NOT_EQUAL_TO)
    .add(boolterm.GREATERTHAN_EQUALTO)
    .add(boolterm.LESSTHAN_EQUALTO)
    .add(boolterm.NOT_WITHIN_CODE)
    .add(boolterm.BETWEEN_CODE)
    .add(boolterm.ALL_DONT_HAVE)
    .add(boolterm.EXIST)
    .add(boolterm.NOT_EXIST)
    .build();

  /**
   * Retrieves the operator pop field model for the specified record type and discriminator.
   *
   * @param rectype the target {@link com.taltalix.record.RecordType Record Type}
   * @param field   the query term discriminator
   *
   * @return the pop field model
   *
   * @see com.taltalix.bool.boolterm.Operator
   */
  public static PopModel operatorModelFor(RecordType rectype, String field) {
    final PopModel model;
    // Example: a DATE field gets dateModel, while a type with no case here, such as a plain text
    // field, falls to defaultModel.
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
      default:
        model = defaultModel;
        break;
    }
    return model;
  }

  /**
   * Base implementation of the Builder pattern for creating
   * new pop field models from specified operators.
   */
  private static class ModelBuilder {
    /**
     * One model shared by all add calls and returned by build. A builder used again after build
     * would keep adding entries to the model it already returned.
     */
    private DefaultPopModel model;

    public ModelBuilder(int n) {
      this.model = new DefaultPopModel(n);
    }

    public ModelBuilder add(boolterm.Operator op) {
      // Each entry pairs the operator's ID with its display text, in the order add is called.
      model.add(new DefaultPopModel.Entry(op.getID(), op.getDisplay()));
      return this;
    }

    public PopModel build() {
      return model;
    }
  }
}
