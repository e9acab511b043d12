/*
 * Decides which operand editor a boolean search term needs, from its target field and its
 * operator, and supplies the code-value model for code-style targets. typeFor walks a fixed chain
 * of predicates and returns on the first that holds. The date checks come first, then amount, code
 * and the numeric widths, then record links and ids, and finally EXACT or OTHER as fallbacks. The
 * predicates read field traits through Targets and Operators, plus a validity lookup, and
 * codeModelFor uses a model lookup and a multi-value check. Those three lookups are static,
 * swappable functions that default to fixflds and fixcodes; tests may replace them and restore the
 * default by passing null.
 */
package com.taltalix.bool;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.taltalix.AppContext;
import com.taltalix.branch.Location;
import com.taltalix.core.PopModel;
import com.taltalix.core.VendorPopModel;
import com.taltalix.fixcodes;
import com.taltalix.fixflds;
import com.taltalix.record.RecordType;

public class Operands {

  public static enum Type {
    NUMERIC_ONE_BYTE,
    NUMERIC_TWO_BYTE,
    NUMERIC_FOUR_BYTE,
    ABSOLUTE_DATE,
    RELATIVE_DATE_FIXED,
    RELATIVE_DATE_VARIABLE,
    AMOUNT,
    RECORD_ID,
    RECORD_LINK,
    CODE,
    EXACT,
    OTHER,
  }

  /**
   * Converts the legacy boolterm operator with Operators.from and delegates to the overload below.
   */
  public static Type typeFor(RecordType rectype, String target, boolterm.Operator oldOp) {
    return typeFor(rectype, target, Operators.from(oldOp));
  }

  /**
   * Order decides the result whenever a target satisfies more than one check. EXACT is reached
   * only when no field-specific editor applies, and a null operator ends at OTHER unless an
   * earlier check matched.
   */
  public static Type typeFor(RecordType rectype, String target, Operator op) {
    if (useDateEditor(target, op)) {
      return Type.ABSOLUTE_DATE;
    } else if (useFixedRelativeDateEditor(target, op)) {
      return Type.RELATIVE_DATE_FIXED;
    } else if (useVariableRelativeDateEditor(target, op)) {
      return Type.RELATIVE_DATE_VARIABLE;
    } else if (useAmountEditor(target, op)) {
      return Type.AMOUNT;
    } else if (useCodeEditor(target, op)) {
      return Type.CODE;
    } else if (useOneByteNumericEditor(target, op)) {
      return Type.NUMERIC_ONE_BYTE;
    } else if (useTwoByteNumericEditor(target, op)) {
      return Type.NUMERIC_TWO_BYTE;
    } else if (useFourByteNumericEditor(target, op)) {
      return Type.NUMERIC_FOUR_BYTE;
    } else if (useRecordLinkEditor(target)) {
      return Type.RECORD_LINK;
    } else if (useRecordIdEditor(rectype, target)) {
      return Type.RECORD_ID;
    } else if (op != null && op.isExact()) {
      return Type.EXACT;
    } else {
      return Type.OTHER;
    }
  }

  /**
   * The three numeric checks all exclude record-id targets and need a numeric operator. The fix
   * type picks the width: 'b' or 'i' is one byte, 'j' or 'k' two bytes, '#' four bytes.
   */
  private static boolean useOneByteNumericEditor(String target, Operator op) {
    char fixType = Targets.fixTypeFor(target);
    return !Targets.typeIsRecordId(target) &&
        Operators.isNumericOperator(op)
        && (fixType == 'b' || fixType == 'i');
  }

  private static boolean useTwoByteNumericEditor(String target, Operator op) {
    char fixType = Targets.fixTypeFor(target);
    return !Targets.typeIsRecordId(target) &&
        Operators.isNumericOperator(op)
        && (fixType == 'j' || fixType == 'k');
  }

  private static boolean useFourByteNumericEditor(String target, Operator op) {
    char fixType = Targets.fixTypeFor(target);
    return !Targets.typeIsRecordId(target) &&
        Operators.isNumericOperator(op) && fixType == '#';
  }

  /**
   * Because this check runs first in typeFor, the relative-date editors below are reached only for
   * date targets whose operator counts as a relative-date operator.
   */
  private static boolean useDateEditor(String target, Operator op) {
    return Targets.typeIsDate(target) && !Operators.isRelativeDateOperator(op);
  }

  private static boolean useFixedRelativeDateEditor(String target, Operator op) {
    return Targets.typeIsDate(target) && Operators.isFixedRelativeDateOperator(op);
  }

  private static boolean useVariableRelativeDateEditor(String target, Operator op) {
    return Targets.typeIsDate(target) && Operators.isVariableRelativeDateOperator(op);
  }

  /**
   * Amounts need exactly EQUALS together with a '$' or 'e' fix type.
   */
  private static boolean useAmountEditor(String target, Operator op) {
    char fixType = Targets.fixTypeFor(target);
    return op == Operator.EQUALS
        && (fixType == '$' || fixType == 'e');
  }

  /**
   * Course ids also get the record-id editor, and recognising them depends on the record type.
   */
  private static boolean useRecordIdEditor(RecordType rectype, String target) {
    return Targets.typeIsRecordId(target)
        || Targets.typeIsCourseId(rectype, target);
  }

  private static boolean useRecordLinkEditor(String target) {
    return Targets.typeIsLinkedRecord(target);
  }

  private static boolean useCodeEditor(String target, Operator op) {
    // Only EQUALS, NOT_EQUAL and IN enter the field-type checks, and boolean targets always
    // qualify. For 'b', 'i', 'j' and 'c' a nonzero validity qualifies, and box status always
    // qualifies for 'c'. For 'l' only certain validity values qualify, some only when AppContext
    // reports the matching expanded fix field, and 'm', 'n', 's' always qualify.
    if (op == Operator.EQUALS || op == Operator.NOT_EQUAL || op == Operator.IN) {
      if (Targets.typeIsBoolean(target)) {
        return true;
      }
      switch (Targets.fixTypeFor(target)) {
        case 'b':
        case 'i':
        case 'j':
          int v = validityLookup.apply(target);
          if (v == 0) return false;
          return true;
        case 'c':
          BoolField fld = Targets.asBoolField(target).orNull();
          if (fld != null) {
            if (fld == BoolField.C_BOX_STATUS) {
              return true;
            }
          }
          v = validityLookup.apply(target);
          return v != 0;
        case 'l':
          v = validityLookup.apply(target);
          return v == 4 || v == 5
              || (v == 13 && AppContext.hasExpandedDataType4FixField("30"))
              || ((v == 11 || v == 12) && AppContext.hasExpandedDataType4FixField("18"))
              || (v == 14 && AppContext.hasExpandedDataType4FixField("88"));
        case 'm':
        case 'n':
        case 's':
          return true;
      }
    }
    // Every other path ends here, including other operators and unmatched fix types. Only a target
    // that parses to the I_SAVE_ITEM_ITYPE code qualifies, and a non-numeric target gives false.
    try {
      int targetId = Integer.parseInt(target);
      if (targetId != BoolField.I_SAVE_ITEM_ITYPE.getCode()) {
        return false;
      }
      return true;
    } catch (NumberFormatException nfe) {
      return false;
    }
  }

  public static PopModel codeModelFor(String target) {
    PopModel model;
    BoolField fld = Targets.asBoolField(target).orNull();

    // Box status, card status and boolean targets get their own models from boolbuildcodedesc;
    // every other target goes through validationLookup.
    if (fld == BoolField.C_BOX_STATUS) {
      model = boolbuildcodedesc.getInstance().getBoxStatusModel();
    } else if (fld == BoolField.C_CARD_STATUS) {
      model = boolbuildcodedesc.getInstance().getCardStatusModel();
    } else if (Targets.typeIsBoolean(target)) {
      model = boolbuildcodedesc.getInstance().getBooleanModel();
    } else {
      // Item-type fields and fields of the Location class are redirected to fixed target codes
      // before the lookup. The reassigned target is also what the later checks see.
      if (fld != null) {
        if (fld == BoolField.I_SAVE_ITEM_ITYPE) {
          target = "61";
        } else if (fld.getFieldClass() == Location.class) {
          target = "79";
        }
      }
      model = validationLookup.apply(target);
      if (("22".equals(target) || "42".equals(target))) {
        // For these two targets a VendorPopModel is swapped for its cached model. This happens
        // before the multi-value wrap, so the wrapper receives the cached model.
        if (model instanceof VendorPopModel) {
          model = ((VendorPopModel) model).getCachedPopModel();
        }
      }
      if (multiFieldCheck.apply(target)) {
        model = new PopModelWithMulti(model);
      }
    }
    return model;
  }

  /* allow injection and override for testing */

  private static final Function<String, Integer> defaultValidityLookup = new Function<String, Integer>() {
    @Override public Integer apply(String input) {
      return fixflds.getValidity(input);
    }
  };

  /**
   * Shared by every caller; a replacement stays in effect until it is reset by passing null.
   */
  private static Function<String, Integer> validityLookup = defaultValidityLookup;

  @VisibleForTesting
  static void supplyFixfldsValidityUsing(Function<String, Integer> f) {
    validityLookup = f != null ? f : defaultValidityLookup;
  }

  private static final Function<String, PopModel> defaultValidationLookup =
      new Function<String, PopModel>() {
        @Override public PopModel apply(String input) {
          return fixcodes.getInstance().getModel(input);
        }
      };

  private static Function<String, PopModel> validationLookup = defaultValidationLookup;

  @VisibleForTesting
  static void supplyFixfldsValidationUsing(Function<String, PopModel> f) {
    validationLookup = f != null ? f : defaultValidationLookup;
  }

  private static final Predicate<String> defaultMultiFieldCheck = new Predicate<String>() {
    @Override public boolean apply(String input) {
      return fixflds.canBeMulti(fixflds.getInstance().getEntry(input));
    }
  };

  private static Predicate<String> multiFieldCheck = defaultMultiFieldCheck;

  @VisibleForTesting
  static void supplyMultiFieldCheckUsing(Predicate<String> p) {
    multiFieldCheck = p != null ? p : defaultMultiFieldCheck;
  }
}
