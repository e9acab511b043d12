package com.taltalix.text;

import com.taltalix.MoneyFormatter;
import com.taltalix.common.fields.ElementVisitor;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.editoptions;
import com.taltalix.fixfldpopupeditor;
import com.taltalix.fixflds;
import com.taltalix.mildatedialog;
import com.taltalix.record.RecordType;
import com.taltalix.sierraweb.ui.RecordEditor;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.Calendar;

import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.text.BadLocationException;
import javax.swing.text.Segment;
import javax.swing.text.StyleConstants;

/**
    FixField is a detail element that represents
    a Fixed Length Field.
  */
public class FixField extends RecordContentElement implements FieldSpec.Fix, ElementEditor {
    /**
     * the name of this element *
     */
    public static final String Name = "fixfield_content";

    protected static final Border m_CellBorder = new FixFieldBorder(true);
    protected static final Border m_EmptyBorder = new FixFieldBorder(false);

    private fixflds.Entry m_FixfldsEntry;
    private Boolean editable;

    /**
     * Constructor
     *
     * @param  parent the parent element
     * @param  offs0 the starting offset
     * @param  offs1 the ending offset
     */
    public FixField(RecordElement parent, int offs0, int offs1, fixflds.Entry entry) {
        super(parent, offs0, offs1);
        m_FixfldsEntry = entry;
        String sFixnum = entry.getNum();
        // prefer to retrieve validators from the validator factory
        Validator val = Validator.getFixFieldValidator(FieldSpecFactory.getFix(sFixnum));
        if (val != null) {
            setValidator(val);
            FormattedGlyphPainter.Formatter fmt = val.getFormatter(this);
            if (fmt != null) {
                RecordConstants.setFormatter(this, fmt);
            }

            // On fund records, amount fields are right-aligned. Old fund records also accept
            // negative amounts.
            if( val instanceof AmountValidator && getRecordType() == RecordType.FUND ) {
              StyleConstants.setAlignment( this, StyleConstants.ALIGN_RIGHT );
            }
            
            // old fund records allow negative amounts
            if( val instanceof AmountValidator && getRecordType() == RecordType.OLD_FUND ) {
                ((AmountValidator) val).allowNegativeNumbers( true );
             }
         }
        RecordConstants.setCellBorder(this, m_CellBorder);
        
        // register the MARC type held by this field with the document
        if( isMARCType())
            FieldUtils.setMARCType( getRecordDocument(), getContent());
    }
    
    /**
     * Returns whether this field holds the MARC type (fix 107 or fix 111)
     */
    private boolean isMARCType()
    {
        fixflds.Entry entry = getEntry();
        if( entry != null ) {
            String sFixnum = entry.getNum();
            return sFixnum.equals("107") || sFixnum.equals("111");
        }
        else
            return false;
    }
    
    /**
     *  Gets a String representation of the element
     *
     *@return    String
     */
    public String toString() {
        return "FixField(" + getName() + ") " + getStartOffset() + "," + getEndOffset();
    }

    public fixflds.Entry getEntry() {
        return m_FixfldsEntry;
    }

    /**
     *  Gets the Fixnum attribute of the FixField object
     *
     *@return    The Fixnum value
     */
    public int getFixnum() {
        // A non-numeric fix number yields 0. Two such fields therefore match each other in
        // matches().
        int fixnum = 0;
        try {
            fixnum = Integer.parseInt(getFixnumStr());
        } catch(NumberFormatException e) {
            System.err.println("fixfield " + this + " has invalid number");
        }
        return fixnum;
    }

    /**
     * @see FieldSpec.Fix#getFixnumStr()
     */
    public String getFixnumStr() {
        return m_FixfldsEntry.getNum();
    }

    /**
     *  Gets the Label attribute of the FixField object
     *
     *@return    The Label value
     */
    public String getLabel() {
        return m_FixfldsEntry.getName();
    }

	/**
	 * @see FieldSpec#matches(FieldSpec)
	 */
	public boolean matches(FieldSpec spec) {
		// Fix numbers are compared as integers, so "020" and "20" match.
		return spec instanceof FieldSpec.Fix
			&& ((FieldSpec.Fix)spec).getFixnum() == getFixnum();
	}

    /**
     * An explicit value replaces the cached one. isEditable consults the edit options only when
     * nothing has been set yet.
     */
    public void setEditable(boolean b) {
        if (editable != null && editable.booleanValue() == b)
            return;
        editable = b ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * Retrieves the name 'fixfield_content' for this
     * element.
     *
     * @return    String
     */
    public String getName() {
        return Name;
    }

    public void accept(ElementVisitor visitor) {
        visitor.visitFixField(this);
    }

    /**
     * @see RecordElement#isBreakable()
     */
    public boolean isBreakable() {
        // fix fields should never be broken by the formatter
        return false;
    }

    /**
     * @return false, a fix field is not system generated.
     */
    public boolean isSystemGenerated() {
        return false;
    }

    /**
     * Flag to determine whether or not the element
     * can be edited by the user.  When this is first called,
     * it determines the return value from the edit options,
     * then caches that value for future calls.
     *
     *@return    boolean
     */
    public boolean isEditable() {
        // The result is cached per element. Later changes to the edit options are not seen by this
        // element.
        if (editable == null) {
            editoptions opt = editoptions.sharedInstance();
            editable = opt.isEditable(this) ? Boolean.TRUE : Boolean.FALSE;
        }
        return editable.booleanValue();
    }

    //////////////////////////////////////////////
    /// RecordVerifier Support
    //////////////////////////////////////////////

    /**
     * @see RecordVerifier.VerifyElement#verify(RecordElement, Result)
     */
    public boolean verify(RecordVerifier.Result result) {
        // verify dates by parsing them
        FormattedGlyphPainter.Formatter fmt = RecordConstants.getFormatter(this);
        // Only date-formatted fields are checked. A BadLocationException counts as valid, and true
        // is returned only when a failure was added.
        if (fmt instanceof DateFormatter) {
            try {
                Segment txt = new Segment();
                getText(txt);
                ((DateFormatter) fmt).getCalendar(txt);
            } catch(BadLocationException e) {
            } catch(DateFormatter.DateParseException e) {
                result.addFailure(new RecordVerifier.InvalidDate(this));
                return true;
            }
        }
        return false;
    }

    ///////////////////////////////////////////////////
    ///  Support for auxiliary actions on the field.
    ///////////////////////////////////////////////////
    /**
     * @see ElementEditor#getAuxiliaryEditor()
     */
    public ElementEditor getAuxiliaryEditor() {
        // Order matters. Money fields edit themselves, dates get a DateEditor, coded fields use
        // the PopModelValidator's editor, and anything else edits itself.
        FormattedGlyphPainter.Formatter fmt = RecordConstants.getFormatter(this);

        if (fmt instanceof MoneyFormatter) {
            return this; // edit() is performed through the fixfldpopupeditor
        }

        if (fmt instanceof DateFormatter) {
            DateFormatter df = (DateFormatter) fmt;
            return new DateEditor(this, df.isShowingTime());
        }

        Validator val = getValidator();
        if (val instanceof PopModelValidator) {
            PopModelValidator pmv = (PopModelValidator) val;
            return pmv.getElementEditor(this);
        }

        return this;
    }

    public String getAuxiliaryEditName() {
        return "&Edit Field";
    }

    public boolean isAuxiliaryEditAllowed() {
        return isEditable();
    }

    /**
     * @see ElementEditor#edit(RecordEditor)
     */
    public void edit(RecordEditor editor) {
        if (!isAuxiliaryEditAllowed()) {
            editor.beep();
            return;
        }

        fixfldpopupeditor ffedit = new fixfldpopupeditor(editor.asComponent());
        ffedit.doEdit(this);
    }

    /**
     * Special border to display editable text
     */
    private static class FixFieldBorder implements Border {
        // provides a line following the text field
        private boolean showLines;

        private FixFieldBorder(boolean showLines) {
            this.showLines = showLines;
        }

        public Insets getBorderInsets(Component c) {
            return new Insets(2, 5, 2, 2);
        }

        public boolean isBorderOpaque() {
            return true;
        }

        public boolean showLines() {
            return showLines;
        }

        /**
         * Draws the bottom and right lines when lines are shown.
         */
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            if (!showLines)
                return;
            // Lines are drawn one pixel inside the width and height so they stay in bounds.
            // Example: x=0 and width 100 put the right line at x 99.
            g.drawLine(x + width - 1, y + height - 1, x + 1, y + height - 1);
            g.drawLine(x + width - 1, y, x + width - 1, y + height - 2);
        }
    } // end private static class FixFieldBorder

    /** Opens a calendar dialog and sets the value of the field*/
    public static class DateEditor implements ElementEditor {
        private RecordElement im_dateElement;
        private boolean im_bShowTime = false;

        public DateEditor(RecordElement dateElement, boolean showTime) {
            im_dateElement = dateElement;
            im_bShowTime = showTime;
        }

        public String getAuxiliaryEditName() {
            return "Select &Date";
        }

        public boolean isAuxiliaryEditAllowed() {
            return im_dateElement.isEditable();
        }
        public void edit(RecordEditor editor) {
            if (!isAuxiliaryEditAllowed()) {
                editor.beep();
                return;
            }

            mildatedialog dlg = new mildatedialog("Select Date");
            Object val = FieldUtils.getData(im_dateElement);
            // The dialog opens on the current date only when the field's data is a Calendar.
            if( val instanceof Calendar ) {
                dlg.setDateSelected((Calendar) val);
            }
            Object obj = dlg.showDialog(SwingUtilities.getWindowAncestor(editor.asComponent()));
            // The field is changed only when the dialog returns a Calendar. Any other result
            // leaves it as is.
            if (obj instanceof Calendar) {
                FieldUtils.setData(im_dateElement, obj);
            }
        }

    } // end public static class DateEditor
}
