/*
 * A panel of input widgets for the operand values of one query term. It listens to its TermEditor
 * and, on each change, compares the record type, field, operator and operand type with the ones it
 * last saw. Only when these differ does it discard its widgets and build new ones through
 * newEditor, which chooses a date, number, amount, code pop, record-link pop, record-id or plain
 * text widget by operand type. An operator of cardinality 2 gets two widgets joined by an "and"
 * label, and one above 2 gets EditorRows with add and delete controls. operands() reads the values
 * back in child order, and display() writes given values into the widgets.
 */
package com.taltalix.bool.editor;

import com.google.common.base.Objects;
import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.taltalix.AnyDatefield;
import com.taltalix.AppContext;
import com.taltalix.amountfield;
import com.taltalix.bool.BoolField;
import com.taltalix.bool.Operands;
import com.taltalix.bool.Operator;
import com.taltalix.bool.Operators;
import com.taltalix.bool.Targets;
import com.taltalix.bool.boolbuildcodedesc;
import com.taltalix.connect.money;
import com.taltalix.core.DefaultPopModel;
import com.taltalix.core.PopModel;
import com.taltalix.datefield;
import com.taltalix.iiinumberfield;
import com.taltalix.recidfield;
import com.taltalix.record.RecordType;
import com.taltalix.sierraweb.ui.SWPopField;
import com.taltalix.sierraweb.ui.SWTextAmountField3;
import com.taltalix.sierraweb.ui.SierraAmountField;
import com.taltalix.sierraweb.ui.SierraPopField;
import com.taltalix.util.RecordBridge;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.util.Iterator;
import java.util.regex.Pattern;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.lang.StringUtils;
import org.jdesktop.swingx.VerticalLayout;

class OperandsEditor extends JPanel {

  /**
   * Supplies the record type, discriminator and operator that decide the widgets, and the
   * background colour.
   */
  private final TermEditor termEditor;
  private final boolean editable;
  /**
   * The state from the last rebuild, together with the next three fields. termChanged compares
   * against it to decide whether to keep the current widgets.
   */
  private RecordType rectype;
  private String discriminator;
  private Operator operator;
  private Operands.Type operandType;

  /**
   * Lets the EditorRow controls follow this panel's background, which is the term editor's.
   */
  private final Supplier<Color> backgroundSupplier = new Supplier<Color>() {
    @Override
    public Color get() {
      return getBackground();
    }
  };

  OperandsEditor(TermEditor termEditor, EditorMode editorMode) {
    super(new VerticalLayout());
    this.termEditor = termEditor;
    this.editable = editorMode.allowsEditing();
    termEditor.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        termChanged();
      }
    });
    // Builds the first widgets from the term editor's current state.
    termChanged();
  }

  @Override
  public Color getBackground() {
    // termEditor is still null while the JPanel superclass constructor runs, so any call made
    // during construction gets the inherited colour.
    return termEditor != null ? termEditor.getBackground() : super.getBackground();
  }

  /**
   * Walks the children in order, unwrapping EditorRows. The "and" label and any widget that yields
   * null add nothing, so a range term returns exactly [low, high].
   */
  Iterable<String> operands() {
    ImmutableList.Builder<String> operandsBuilder = ImmutableList.builder();
    final int cnt = getComponentCount();
    for (int i = 0; i < cnt; i++) {
      Component c = getComponent(i);
      if (c instanceof EditorRow) {
        c = ((EditorRow)c).editorComponent();
      }
      String operand = operandFrom(c);
      if (operand != null) {
        operandsBuilder.add(operand);
      }
    }
    return operandsBuilder.build();
  }

  /**
   * Matches text made only of spaces and punctuation, meaning a date field where no digits were
   * entered.
   */
  private static final Pattern BLANK_DATE_PATTERN = Pattern.compile("( |\\p{Punct})+");

  private String operandFrom(Component c) {
    String operand = null;
    if (c instanceof recidfield) {
      operand = ((recidfield)c).getText();
      // A record id of more than 3 characters that starts with '.' loses its first and last
      // characters; for example ".abcd" becomes "abc".
      if (operand.length() > 3 && operand.charAt(0) == '.') {
        operand = operand.substring(1, operand.length() - 1);
      }
    } else if (c instanceof JTextField) {
      operand = ((JTextField)c).getText();
    } else if (c instanceof SierraAmountField) {
      operand = ((SierraAmountField)c).getAmount().toString();
    } else if (c instanceof SierraPopField) {
      operand = ((SierraPopField)c).getSelectedCode();
      // For field 89, and for fields 30, 88 and 306 when their expanded data type is enabled, a
      // blank code becomes null and is left out of operands().
      if ("89".equals(discriminator) ||
          ("30".equals(discriminator) && AppContext.hasExpandedDataType4FixField("30")) ||
          ("88".equals(discriminator) && AppContext.hasExpandedDataType4FixField("88")) ||
          ("306".equals(discriminator) && AppContext.hasExpandedDataType4FixField("306"))) {
        operand = StringUtils.trimToNull(operand);
      }
    } else if (c instanceof AnyDatefield) {
      operand = datefield.formatDisplay(((AnyDatefield)c).getText(), false);
      if (BLANK_DATE_PATTERN.matcher(operand).matches()) {
        // A blank date is sent as six spaces rather than as punctuation.
        operand = "      ";
      }
    }
    // Operands of type OTHER are lowercased after the type-specific handling above.
    if (operand != null && operandType == Operands.Type.OTHER) {
      operand = operand.toLowerCase();
    }
    return operand;
  }

  void startEditing() {
    // Focuses the first widget; for a range term that is the low value.
    if (getComponentCount() > 0) {
      Component c = getComponent(0);
      if (c instanceof EditorRow) {
        c = ((EditorRow)c).editorComponent();
      }
      c.requestFocus();
    }
  }

  void display(Iterable<String> operands) {
    // termChanged has already created one row for these operators, so only size - 1 rows are
    // added; three values give three rows in total.
    if (Operators.cardinalityOf(operator) > 2) {
      int count = Iterables.size(operands) - 1;
      for (int i = 0, cnt = Iterables.size(operands) - 1; i < cnt; i++) {
        add(new EditorRow(newEditor()));
      }
    }
    Iterator<String> operandsIterator = operands.iterator();
    // Fills widgets in order until either the widgets or the values run out. The "and" label
    // matches no branch and uses up no value.
    for (int i = 0, cnt = getComponentCount(); i < cnt && operandsIterator.hasNext(); i++) {
      Component c = getComponent(i);
      if (c instanceof EditorRow) {
        c = ((EditorRow)c).editorComponent();
      }
      if (c instanceof JTextField) {
        JTextField textField = (JTextField)c;
        textField.setText(operandsIterator.next());
        textField.setCaretPosition(0);
      } else if (c instanceof SierraAmountField) {
        ((SierraAmountField)c).setAmount(new money(operandsIterator.next()));
        // The web skin always creates an SWTextAmountField3 in newEditor, so this cast holds.
        if (AppContext.isWebSkin()) {
          ((SWTextAmountField3)c).requestFocusInWindow();
        } else {
          ((amountfield)c).setCaretPosition(0);
        }
      } else if (c instanceof SierraPopField) {
        Object val = operandsIterator.next();
        // A null value clears the selection; otherwise the entry matching the code is selected by
        // index.
        if (val != null) {
          PopModel pm = ((SierraPopField)c).getModel();
          int index = DefaultPopModel.findMatch(pm, (String)val, 0, true, false);
          ((SierraPopField)c).setSelectedIndex(index);
        } else {
          ((SierraPopField)c).setSelectedIndex(-1);
        }
      } else if (c instanceof AnyDatefield) {
        ((AnyDatefield)c).setText(operandsIterator.next());
      }
    }
  }

  private void termChanged() {
    RecordType nextRectype = termEditor.recordType();
    String nextDiscriminator = termEditor.discriminator();
    Operator nextOperator = termEditor.operator();
    Operands.Type nextOperandType = Operands.typeFor(nextRectype, nextDiscriminator, nextOperator);
    // If the type and cardinality are unchanged, the existing editors and their values are kept.
    // For CODE the field must also match, because the code list depends on it. For RECORD_ID the
    // field and record type must match, and for RECORD_LINK the record type.
    if (nextOperandType == operandType && sameCardinality(operator, nextOperator) &&
        (operandType != Operands.Type.CODE || Objects.equal(discriminator, nextDiscriminator)) &&
        (operandType != Operands.Type.RECORD_ID ||
            (Objects.equal(discriminator, nextDiscriminator) && Objects.equal(rectype, nextRectype))) &&
        (operandType != Operands.Type.RECORD_LINK ||
            Objects.equal(rectype, nextRectype != null ? nextRectype : RecordType.BIB))) {
      return;
    }
    rectype = nextRectype;
    discriminator = nextDiscriminator;
    operator = nextOperator;
    operandType = nextOperandType;
    // Old widgets and their values are discarded, so values must be put back with display after a
    // rebuild.
    removeAll();
    // An operator of cardinality 0, such as an existence test, gets no widget, except for
    // RECORD_LINK terms, which always get the record-type pop.
    if (Operators.cardinalityOf(operator) > 0 || operandType == Operands.Type.RECORD_LINK) {
      Component editor = newEditor();
      if (editor != null) {
        if (Operators.cardinalityOf(operator) > 2) {
          add(new EditorRow(editor));
        } else if (Operators.cardinalityOf(operator) == 2) {
          add(editor);
          add(new JLabel("and")); // TODO: i18n
          add(newEditor());
        } else {
          add(editor);
        }
      }
    }
    Components.layoutChanged(this);
  }

  private static boolean sameCardinality(Operator a, Operator b) {
    return Operators.cardinalityOf(a) == Operators.cardinalityOf(b);
  }

  /**
   * Builds one widget for the current operandType. RELATIVE_DATE_FIXED has no operand, so null is
   * returned and termChanged adds no first widget.
   */
  private Component newEditor() {
    Component editor;
    switch (operandType) {
      case ABSOLUTE_DATE: {
        AnyDatefield dateEditor = datefield.getInstance();
        dateEditor.setEditable(editable);
        if (AlternateUi.isAvailable()) {
          dateEditor.asComponentToFocus().setBackground(AlternateUi.termBackground());
        }
        editor = dateEditor.asComponent();
        break;
      }
      case RELATIVE_DATE_FIXED:
        editor = null;
        break;
      case RELATIVE_DATE_VARIABLE:
        editor = numberEditor(9999999);
        break;
      case AMOUNT:
        SierraAmountField amtFld;
        if (AppContext.isWebSkin()) {
          amtFld = new SWTextAmountField3();
        } else {
          amtFld = new amountfield();
        }
        amtFld.setEditable(editable);
        editor = amtFld.asComponent();
        break;
      case CODE:
        // The code list depends on the field, which is why termChanged rebuilds CODE widgets when
        // the discriminator changes.
        SierraPopField codeEditor = new SkinnyPopField(Operands.codeModelFor(discriminator));
        codeEditor.asComponent().setEnabled(editable);
        editor = codeEditor.asComponent();
        break;
      case NUMERIC_ONE_BYTE:
        editor = numberEditor(255);
        break;
      case NUMERIC_TWO_BYTE:
        editor = numberEditor(65535);
        break;
      case NUMERIC_FOUR_BYTE:
        editor = numberEditor(9999999);
        break;
      case RECORD_LINK:
        if (rectype == null) {
          // Also stores BIB in the field, matching termChanged, which treats a null record type as
          // BIB for RECORD_LINK.
          rectype = RecordType.BIB; // TODO: throw exception instead?
        }
        SierraPopField linkEditor;
        if (AppContext.isWebSkin()) {
          linkEditor = new SWPopField(boolbuildcodedesc.getInstance().getRectypePopModel(rectype.getIdentifier())).makeMeTheComponent();
        } else {
          linkEditor = new SkinnyPopField(boolbuildcodedesc.getInstance().getRectypePopModel(rectype.getIdentifier()));
        }
        linkEditor.asComponent().setEnabled(editable);
        editor = linkEditor.asComponent();
        break;
      // A RECORD_ID widget that is not editable falls through to the plain text field.
      case RECORD_ID:
        if (editable) {
          editor = recordIdEditor(rectype, discriminator);
          break;
        }
      default:
        JTextField simpleEditor = new JTextField(10);
        simpleEditor.setEditable(editable);
        editor = simpleEditor;
        break;
    }
    if (AlternateUi.isAvailable() && editor != null) {
      editor.setBackground(AlternateUi.termBackground());
    }
    return editor;
  }

  private Component numberEditor(final int maxValue) {
    // The digit limit is the length of maxValue; for example 255 allows 3 digits and 65535 allows
    // 5.
    iiinumberfield numberEditor = new iiinumberfield(true, maxValue, "0", String.valueOf(maxValue).length());
    numberEditor.setEditable(editable);
    return numberEditor;
  }

  private recidfield recordIdEditor(RecordType rectype, String discriminator) {
    recidfield editor = new recidfield();
    final RecordType rectypeForEditing = recordTypeForEditing(rectype, discriminator);
    editor.setRecordTypes(recordTypesForEditing(rectypeForEditing, discriminator));
    editor.setEditable(editable);
    return editor;
  }

  private static RecordType recordTypeForEditing(RecordType rectype, String field) {
    final RecordType rectypeForEditing;
    // Course-id terms look up COURSE records, and fields 66 and 67 look up PATRON records. Any
    // other field keeps the term's own record type.
    if (Targets.typeIsCourseId(rectype, field)) {
      rectypeForEditing = RecordType.COURSE;
    } else if ("66".equals(field) || "67".equals(field)) {
      rectypeForEditing = RecordType.PATRON;
    } else {
      rectypeForEditing = rectype;
    }
    return rectypeForEditing;
  }

  private static com.google.common.collect.ImmutableList<RecordType> recordTypesForEditing(RecordType rectypeForEditing, String field) {
    ImmutableList.Builder<RecordType> recordTypesBuilder = ImmutableList.builder();
    BoolField boolField = Targets.asBoolField(field).orNull();
    // If the field is not a BoolField, or it has no field class or record types, only the single
    // editing type is offered. Otherwise each of the field's record types is converted and
    // offered.
    if (boolField == null || boolField.getFieldClass() == null || boolField.getFieldRecordTypes() == null) {
      recordTypesBuilder.add(rectypeForEditing);
    } else {
      for (com.taltalix.record2.RecordType type : boolField.getFieldRecordTypes()) {
        recordTypesBuilder.add(RecordBridge.convertRecord2Type(type));
      }
    }
    return recordTypesBuilder.build();
  }

  /**
   * Wraps one operand widget. When editing is allowed it adds controls on the right for adding a
   * row after it and deleting it.
   */
  private class EditorRow extends JPanel {
    private final Component editor;
    private EditorRow(Component component) {
      super(new BorderLayout());
      this.editor = component;
      add(component, BorderLayout.CENTER);
      if (editable) {
        ImmutableList<Action> actions = ImmutableList.of(
            Actions.createFor(Actions.Def.ADD_OPERAND, new Runnable() {
              public void run() {
                addRow();
              }
            }),
            Actions.createFor(Actions.Def.DELETE_OPERAND, new Runnable() {
              public void run() {
                removeFromParent();
              }
            }));
        add(Controls.createFor(backgroundSupplier, actions), BorderLayout.EAST);
      }
    }

    @Override
    public Color getBackground() {
      return backgroundSupplier.get();
    }

    private Component editorComponent() {
      return editor;
    }

    private void startEditing() {
      editor.requestFocus();
    }

    /**
     * Inserts the new row directly after this one, or at the end if this row is not found in its
     * parent, then focuses it.
     */
    private void addRow() {
      Container parent = getParent();
      int index = -1;
      for (int i = 0, cnt = parent.getComponentCount(); i < cnt; i++) {
        if (parent.getComponent(i) == this) {
          index = i;
          break;
        }
      }
      EditorRow newEditor = new EditorRow(OperandsEditor.this.newEditor());
      parent.add(newEditor, index > -1 ? index + 1 : parent.getComponentCount());
      layoutChanged();
      newEditor.startEditing();
    }

    private void removeFromParent() {
      Container parent = getParent();
      if (parent != null) {
        parent.remove(this);
        layoutChanged();
        // Deleting the last row puts a fresh one back, so a multi-value term always keeps at least
        // one input.
        if (parent.getComponentCount() == 0) {
          EditorRow newEditor = new EditorRow(OperandsEditor.this.newEditor());
          parent.add(newEditor);
          layoutChanged();
          newEditor.startEditing();
        }
      }
    }

    private void layoutChanged() {
      Components.layoutChanged(OperandsEditor.this);
    }
  }
}
