/*
 * Edits the trailing command element of a load-table entry, text of the form #com="code"
 * optionally followed by @name="value" or %name="value". setLastElement parses such text into the
 * command chooser, the read-only trigger field and the validated value field, and getLastElement
 * writes it back, reusing the loaded remainder verbatim while the value is unchanged. Choosing a
 * command runs onCommandChanged, which shows or hides the trigger widgets and fills the
 * fixed-length field number, record type and trigger validator from the Command enum. The
 * valueIsChanging flag keeps that listener from overwriting parsed values while setLastElement is
 * selecting the command.
 */
package com.taltalix.admin.loadtable;

import com.taltalix.AppContext;
import com.taltalix.computil;
import com.taltalix.core.DefaultPopModel;
import com.taltalix.core.PopComboBox;
import com.taltalix.core.PopModel;
import com.taltalix.iiigbc;
import com.taltalix.record2.RecordType;
import com.taltalix.sierraweb.ui.SWPopComboBox;
import com.taltalix.sierraweb.ui.SierraPopComboBox;

import java.awt.Insets;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Handles the structured entry of commands into entries in the load table.
 */
class CommandForm extends FormBase {

    /**
     * The combo box class depends on the web-skin flag as read when the form is built; either kind
     * is used here only through the SierraPopComboBox type and its asComponent view.
     */
    private final SierraPopComboBox commandChooser =
        AppContext.isWebSkin() ? new SWPopComboBox() : new PopComboBox();
    private final JLabel triggerInstructionLbl;
    private final JTextField triggerInstructionFld;
    private final JLabel triggerValueLbl;
    private final ValidatedField triggerValueFld;
    
    /**
     * Text that followed #com="..." in the last parsed element; while non-null and the value field
     * still holds originalTriggerValue, getLastElement copies it back unchanged, and a command
     * choice by the user resets it to null.
     */
    private transient String originalRemainder;
    /**
     * Trigger value as loaded, with surrounding quotes removed, compared against the value field's
     * text to detect an edit.
     */
    private transient String originalTriggerValue;
    /**
     * True only for the duration of setLastElement, so onCommandChanged skips its resets while
     * parsed values are being placed.
     */
    private transient boolean valueIsChanging;

    /**
     * Creates a new instance with all the necessary parts.
     */
    CommandForm() {
        // Every form shares this one static model, filled from Command in declaration order.
        commandChooser.setPopModel(Command.model);
        commandChooser.asComponent().addActionListener(e -> onCommandChanged());
        triggerInstructionFld = new JTextField();
        // The trigger instruction is set only from code, from the chosen command or parsed text;
        // setEditable never makes it editable.
        triggerInstructionFld.setEditable(false);
        triggerValueFld = new ValidatedField();

        // Row 0 holds MARC tag, byte count and command, row 1 subfield, record type and trigger;
        // each label sits in an even column and its field in the next one.
        int row = 0,
            col = 0;

        iiigbc labelGbc = new iiigbc(col, row);
        // One constraint object serves every label, with only gridx and gridy changed before each
        // add, while each field gets its own.
        labelGbc.insets = new Insets(0, 5, 0, 2);

        labelGbc.gridx = col++;
        add(computil.getJLabelFor("MARC Tag", srcMarcFld), labelGbc);

        add(srcMarcFld, new iiigbc(col++, row));

        labelGbc.gridx = col++;
        add(computil.getJLabelFor("Number of bytes", bytesFld), labelGbc);

        add(bytesFld, new iiigbc(col++, row));

        labelGbc.gridx = col++;
        add(computil.getJLabelFor("Command",
                                  commandChooser.asComponent()),
            labelGbc);

        add(commandChooser.asComponent(), new iiigbc(col++, row));

        ++row;
        col = 0;
        labelGbc.gridy = row;
        labelGbc.gridx = col++;
        add(computil.getJLabelFor("Subfield", subfldFld),
            labelGbc);

        add(subfldFld, new iiigbc(col++, row));

        labelGbc.gridx = col++;
        add(computil.getJLabelFor("Record type", recordTypeFld),
            labelGbc);

        add(recordTypeFld, new iiigbc(col++, row));

        labelGbc.gridx = col++;
        triggerInstructionLbl = computil.getJLabelFor("Trigger", triggerInstructionFld);
        add(triggerInstructionLbl, labelGbc);

        add(triggerInstructionFld, new iiigbc(col++, row));
        
        ++row;
        col = 0;
        labelGbc.gridy = row;
        labelGbc.gridx = col++;
        // The extra increment skips columns 0 and 1, so on row 2 the fixed-length label lands in
        // column 2 and its field in 3, under byte count and record type, and Value takes columns 4
        // and 5 under Command and Trigger.
        ++col;
        labelGbc.gridx = col++;

        add(computil.getJLabelFor("Fixed-length Field", fixnumFld),
            labelGbc);
            
        add(fixnumFld, new iiigbc(col++, row));
        labelGbc.gridx = col++;
        
        triggerValueLbl = computil.getJLabelFor("Value", triggerValueFld);
        add(triggerValueLbl, labelGbc);
        add(triggerValueFld, new iiigbc(col++, row));   
    }

    @Override
    public void setEditable(boolean b) {
        // Besides the inherited fields, the chooser and the value field follow the editable state.
        super.setEditable(b);
        commandChooser.asComponent().setEnabled(b);
        triggerValueFld.setEditable(b);
    }

    @Override
    protected String getLastElement() {
        Optional<Command> ifCommand = getSelectedCommand();
        // Starts with the command, or the placeholder ??? when the chooser names no known Command;
        // for code at this gives #com="at".
        StringBuilder buf = new StringBuilder().append(String.format("#com=\"%s\"",
                                                                     ifCommand
                                                                     .map(Command::code)
                                                                     .orElse("???")));

        // originalRemainder is null after a user's command change, so a new selection always
        // rebuilds the trailer from the fields, even if the value text happens to match.
        if (originalRemainder != null && triggerValueFld.getText().equals(originalTriggerValue)) {
            // Nothing has changed; just use original trailing element.
            buf.append(originalRemainder);
        }

        else {
            String triggerInstructionCode = triggerInstructionFld.getText();
            // When rebuilding, an empty trigger field, as for any command without an instruction,
            // adds nothing, leaving just #com="code".
            if (triggerInstructionCode.length() > 0) {
                boolean isSpecial = 
                    Instruction.named(triggerInstructionCode)
                    .map(Instruction::isSpecial)
                    .orElse(false);

                // Special instructions get a % prefix, others and unknown names get @; trigger foo
                // with value bar gives @foo="bar", the value written inside quotes exactly as
                // typed.
                buf.append(String.format("%s%s=\"%s\"",
                                         isSpecial ? '%' : '@',
                                         triggerInstructionCode,
                                         triggerValueFld.getText()));
            }
        }

        return buf.toString();
    }

    /**
     * Action called back when someone selects a different command in the
     * commandChooser.  Among other things, this makes sure the trigger value
     * field is suitably shown and labeled for entry.
     */
    private void onCommandChanged() {
        Optional<Command> ifCommand = getSelectedCommand();
        Optional<Instruction> ifTriggerInstruction =
            ifCommand
            .flatMap(Command::instruction);

        // Visibility is updated even during setLastElement, so a parsed command also shows or
        // hides the trigger widgets.
        boolean isTrigger = ifTriggerInstruction.isPresent();
        triggerInstructionLbl.setVisible(isTrigger);
        triggerInstructionFld.setVisible(isTrigger);
        triggerValueLbl.setVisible(isTrigger);
        triggerValueFld.setVisible(isTrigger);

        // While setLastElement is loading text, stop here so the parsed instruction, value and
        // remainder are kept.
        if (valueIsChanging) return;
        originalRemainder = null;

        // A command without a field number or record type leaves those fields as they were;
        // choosing loc sets the field to 79 and the record type to the ITEM code string.
        ifCommand
        .flatMap(Command::fixnum)
        .ifPresent(n -> fixnumFld.setText(n.toString()));

        ifCommand
        .flatMap(Command::recordType)
        .ifPresent(t -> recordTypeFld.setText(t.getCodeStr()));

        // The validator is set before the value is cleared.
        showTriggerInstruction(ifTriggerInstruction);

        triggerValueFld.setText("");
    }

    /**
     * Shows the instruction's code and sets its validator on the value field; no instruction, or
     * one with no validator, sets null.
     */
    private void showTriggerInstruction(Optional<Instruction> ifInstruction) {
        triggerInstructionFld.setText(ifInstruction
                                      .map(Instruction::code)
                                      .orElse(""));
        triggerValueFld
        .setValidator(
                      ifInstruction
                      .flatMap(Instruction::validator)
                      .orElse(null));
    }

    /**
     * Maps the chooser's selected code to a Command by exact code match; an unlisted code gives
     * empty.
     */
    private Optional<Command> getSelectedCommand() {
        return Command.named(commandChooser.getSelectedCode());
    }

    /**
     * Group 1 is the command code inside the first pair of quotes and group 2 all text after the
     * closing quote; since matches() needs the whole string and dot excludes line breaks,
     * multi-line text does not match.
     */
    private static final Pattern COMMAND_PTN = Pattern.compile("^#com=\"([^\"]+)\"(.*)");
    private static final Pattern INSTRUCTION_PTN = Pattern.compile("^[@%]([a-z0-9_]+)=?(.*)");
    /**
     * Matched against the whole value, so only a fully quoted value loses its quotes; an unquoted
     * or partly quoted value is kept as written.
     */
    private static final Pattern QUOTE_PTN = Pattern.compile("\"([^\"]*)\"");

    /**
     * Answers whether the given trailing element matches that of a command code,
     * indicating that a CommandForm would be a suitable editor.
     *
     * @param s  the element for which command status is tested
     * @return   whether or not it is an element involving a command
     */
    static boolean isCommand(String s) {
        // True only when the pattern matches and its code names a Command: #com="at" passes, while
        // #com="zz" and plain text do not.
        return
            commandIn(s)
            .isPresent();
    }

    @Override
    protected void setLastElement(String s) {
        // Set before any field changes and cleared in finally, so an exception cannot leave
        // onCommandChanged's resets disabled.
        valueIsChanging = true;
        try {
            Optional<Command> ifCommand = Optional.empty();
            Matcher m = COMMAND_PTN.matcher(s);
            // Text that does not match leaves the trigger fields and stored originals untouched
            // and only clears the chooser to index -1.
            if (m.matches()) {
                ifCommand = Command.named(m.group(1));
                originalRemainder = m.group(2);
                // Starts empty so that an entry with no instruction counts as unchanged while the
                // value field is empty. Such an entry shows its command's own instruction.
                originalTriggerValue = "";
                // The command's own instruction and validator go in first; a parsed @ or %
                // instruction below then overrides them.
                showTriggerInstruction(ifCommand.flatMap(Command::instruction));

                // For #com="at"@foo="bar" the remainder is @foo="bar", the trigger field shows foo
                // and originalTriggerValue ends as bar, so an untouched form writes the remainder
                // back verbatim.
                Matcher m2 = INSTRUCTION_PTN.matcher(originalRemainder);
                if (m2.matches()) {
                    String triggerInstructionCode = m2.group(1);
                    triggerInstructionFld.setText(triggerInstructionCode);
                    Optional<Instruction> ifTriggerInstruction =
                        Instruction.named(triggerInstructionCode);
                    // The validator follows the parsed name, or none if that name is not an
                    // Instruction, and is set before the value reaches the field.
                    triggerValueFld.setValidator(
                                                 ifTriggerInstruction
                                                 .flatMap(Instruction::validator)
                                                 .orElse(null));

                    originalTriggerValue = m2.group(2);
                    Matcher m3 = QUOTE_PTN.matcher(originalTriggerValue);
                    if (m3.matches()) {
                        originalTriggerValue = m3.group(1);
                    }
                }

                // Runs whether or not an instruction was parsed, so the value field always shows
                // the new element rather than the previous one.
                triggerValueFld.setText(originalTriggerValue);
            }
            // A code not found in Command selects index -1.
            commandChooser
                .setSelectedIndex(ifCommand
                                  .map(c -> Command.model.getIndexOf(c.code))
                                  .orElse(-1));
        }
        finally {
            valueIsChanging = false;
        }
    }

    /**
     * Serves isCommand; uses the same pattern as setLastElement but only resolves the code,
     * touching no fields.
     */
    private static Optional<Command> commandIn(String s) {
        Matcher m = COMMAND_PTN.matcher(s);
        if (m.matches()) {
            String commandCode = m.group(1);
            return Command.named(commandCode);
        }

        return Optional.empty();
    }

    /**
     * Enum for all the commands supported by the "com" line element.  Each
     * command has the following attributes in addition to its code:

     * <ul>
     * <li>an optional fixed-length field number
     * <li>an optional record type
     * <li>an optional trigger-instruction type
     * </ul>
     *
     * A command with a trigger-instruction type also gets the validator
     * supplied by that Instruction for its trigger value.
     */
    public static enum Command {
        /**
         * Each constant gives its code, then a field number and record type, or an instruction, or
         * all three; codes are matched exactly and case-sensitively.
         */
        AT("at", 1, RecordType.ORDER),
        ATAB("atab", Instruction.ATAB),
        B1("b1", 29, RecordType.BIB),
        B2("b2", 30, RecordType.BIB),
        B3("b3", 31, RecordType.BIB),
        BL("bl", 19, RecordType.ORDER),
        BN("bn", 26, RecordType.BIB),
        BR("br", 2, RecordType.ORDER),
        C1("c1", 6, RecordType.ORDER),
        C2("c2", 7, RecordType.ORDER),
        C3("c3", 8, RecordType.ORDER),
        C4("c4", 9, RecordType.ORDER),
        CD("cd", 3, RecordType.ORDER),
        CL("cl", 4, RecordType.ORDER),
        CLSI("clsi", Instruction.CLSI),
        CO("co", 27, RecordType.BIB),
        COP("cop", 58, RecordType.ITEM),
        CP("cp", 5, RecordType.ORDER),
        CT("ct", 28, RecordType.BIB),
        DFLT("dflt", Instruction.DFLT),
        DISP("disp", Instruction.DISP),
        EP("ep", 10, RecordType.ORDER),
        FD("fd", 12, RecordType.ORDER),
        FM("fm", 11, RecordType.ORDER),
        I_A("i/a", null, RecordType.ITEM, Instruction.ITEM),
        I1("i1", 59, RecordType.ITEM),
        I2("i2", 60, RecordType.ITEM),
        INIT("init", null, null, Instruction.INIT),
        INS("ins", Instruction.PASSWORD),
        IP("ip", Instruction.ITEMPREFIX),
        LA("la", 24, RecordType.BIB),
        LN("ln", 23, RecordType.ORDER),
        LOC("loc", 79, RecordType.ITEM, Instruction.MAP),
        MARC("marc", Instruction.MARC_OUT),
        OD("od", 13, RecordType.ORDER),
        ON("on", 14, RecordType.ORDER),
        OT("ot", 15, RecordType.ORDER),
        OV("ov", Instruction.OV_TAG),
        PO("po", Instruction.POPRINT),
        PR("pr", 62, RecordType.ITEM),
        RC("rc", 16, RecordType.ORDER),
        RD("rd", 17, RecordType.ORDER),
        RECS("recs", Instruction.RECS),
        RI("ri", Instruction.RLINITEM),
        RL("rl", 18, RecordType.ORDER),
        ST("st", 20, RecordType.ORDER),
        STA("sta", 88, RecordType.ITEM),
        TEST("test", Instruction.TESTMODE),
        TL("tl", 21, RecordType.ORDER),
        TY("ty", 61, RecordType.ITEM),
        /**
         * With two arguments this uses the instruction constructor, so v has no field number,
         * record type or instruction, and choosing it hides the trigger widgets.
         */
        V("v", null),
        VD("vd", 22, RecordType.ORDER),
        V1("v1", 106, RecordType.ORDER);

        /**
         * Declared before the static block so it exists when the block fills it; entries follow
         * the order of values().
         */
        private static final DefaultPopModel model = new DefaultPopModel();

        static {
            for (Command c: values()) {
                model.add(c.asPopModelEntry());
            }
        }

        /**
         * Linear scan in declaration order; null or an unknown code gives empty, since equals
         * returns false for both.
         */
        static Optional<Command> named(String s) {
            for (Command c: values()) {
                if (c.code.equals(s)) {
                    return Optional.of(c);
                }
            }

            return Optional.empty();
        }
        
        private final String code;
        private final Integer fixnum;
        private final RecordType recordType;
        private final Instruction instruction;

        Command(String code, Integer fixnum, RecordType recordType) {
            this(code, fixnum, recordType, null);
        }

        Command(String code, Instruction instruction) {
            this(code, null, null, instruction);
        }

        Command(String code, Integer fixnum, RecordType recordType, Instruction instruction) {
            this.code = code;
            this.fixnum = fixnum;
            this.recordType = recordType;
            this.instruction = instruction;
        }

        private String code() { return code; }

        private Optional<Integer> fixnum() { return Optional.ofNullable(fixnum); }

        private Optional<RecordType> recordType() { return Optional.ofNullable(recordType); }

        private Optional<Instruction> instruction() { return Optional.ofNullable(instruction); }

        /**
         * Entry built from the code and an empty second argument, whose toString returns the code,
         * so anything rendering it by toString shows codes such as at or i/a.
         */
        private PopModel.Entry asPopModelEntry() {
            return new DefaultPopModel.Entry(code(), "") {
                @Override public String toString() { return getCode(); }
            };
        }
    }
}
