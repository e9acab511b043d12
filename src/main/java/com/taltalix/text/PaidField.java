/*
 * Holds one paid entry of a record as a document element whose text is ten subfields separated by
 * the 0x01 character, in this slot order: paid date, invoice date, invoice number, amount,
 * voucher, copies, foreign currency, SUB FRM date, SUB TO date and note. createSubfields splits
 * that text into the child elements kept in m_PaidElements, attaches validators and formatters,
 * and chooses cell borders; the typed getters and setters then read or write children by slot.
 * readSubfields builds the delimited text from a '|'-tagged string, and writeContent turns the
 * children back into a '|'-tagged string. The note getters share a cache filled by parseNote, and
 * reloadChildren records each reload as an undoable PaidFieldEdit.
 */
package com.taltalix.text;

import com.taltalix.MoneyFormatter;
import com.taltalix.common.fields.ElementSpecIterator;
import com.taltalix.computil;
import com.taltalix.connect.money;
import com.taltalix.datefield;
import com.taltalix.forcurinfo;
import com.taltalix.util.MilDenseTimestamp;
import com.taltalix.util.iiitok;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Segment;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * A PaidField represents one paid entry.
 * It encapsulates methods handy for returning the subfields of the field
 * as specific types, like date, amount, invoice number, voucher, note.
 */
public class PaidField extends VarField
{
    /**
     * Separator between subfields in the document text; each child element created in
     * createSubfields ends just after one of these characters, so the delimiter belongs to the
     * subfield before it.
     */
    private static final char DELIMITER = 0x01;
    /**
     * Marker word used both when building the full note ("NNN copies ...") and when readSubfields
     * detects a copies count at position 4 of the 'f' token.
     */
    private static final String COPIES = "copies";

    //Shared borders; setBorder(boolean) picks the titled set when the
    //field is the first one in its group, and the plain set otherwise
    private static Border[] BORDERS = {
        new PaidCellTitledBorder("DATE", true),
        new PaidCellTitledBorder("INVD"),
        new PaidCellTitledBorder("INV#"),
        new PaidCellTitledBorder("AMT"),
        new PaidCellTitledBorder("VOUCHER"),
        new PaidCellTitledBorder("COPIES"),
        new PaidCellTitledBorder("FOR CURR"),
        new PaidCellTitledBorder("SUB FRM"),
        new PaidCellTitledBorder("SUB TO"),
        new PaidCellTitledBorder("NOTE")
    };
    /**
     * Untitled borders for rows after the first in a group; only the first cell draws a left edge,
     * so adjacent cells share one vertical line.
     */
    private static final Border FIRST_CELL_BORDER = new PaidCellBorder(true);
    private static final Border CELL_BORDER = new PaidCellBorder(false);

    /**
     * Ten subfield children indexed by the slot order above; the slot getters, BORDERS and the
     * validator setup all depend on that fixed order.
     */
    private RecordElement[] m_PaidElements;

    /**
     * The next four fields are the parsed parts of the full note, recomputed by parseNote only
     * when the note text differs from m_sParsedNote.
     */
    private long m_lForeignCurrAmt = 0;
    private String m_sForeignCurrCode = "";
    private String m_sOpNote = "";
	private String m_sSysNote = "";
	/**
	 * Starts as null so the first call to parseNote always parses, since no String equals null.
	 */
	private String m_sParsedNote = null;

    /**
     * Creates a PaidField.
     */
    public PaidField(RecordElement parent, int offs0, int offs1)
    {
        // The superclass constructor leads to createSubfields, which fills m_PaidElements; every
        // other method here assumes that array exists.
        super(parent, offs0, offs1);
    }

    protected RecordElement createSubfields(int offs0, int offs1)
    {
        // A fresh ten-slot array; slots beyond the segments found in the text stay null, and the
        // text must yield at most ten segments to fit.
        m_PaidElements = new RecordElement[10];

        if (offs0 < offs1) {
            try {
                Segment txt = new Segment();
                // Reads the text into a Segment, which may point at the document's own buffer, so
                // characters are read at txt.offset + i rather than from index 0.
                getDocument().getText(offs0, offs1-offs0, txt);

                int elemIndex = 0;
                int lastOffset = offs0;

                for (int i=0; i < txt.count; i++) {
                    char c = txt.array[txt.offset + i];
                    if (c == DELIMITER) {
                        int realOffs0 = offs0+i+1;
                        if (lastOffset < realOffs0) {
							// Slots 7 and 8, the SUB FRM and SUB TO dates, get
							// HiddenContentElement when a delimiter closes them; every other slot
							// gets RecordContentElement.
							if (elemIndex == 7 || elemIndex == 8)
                                m_PaidElements[elemIndex++] = new HiddenContentElement(this, lastOffset, realOffs0);

							else
                                m_PaidElements[elemIndex++] = new RecordContentElement(this, lastOffset, realOffs0);
                        }
                        // Moving lastOffset past each delimiter makes the next segment start right
                        // after it.
                        lastOffset = realOffs0;
                    }
                }
                // Text after the last delimiter becomes one more element, but only while a slot is
                // free.
                if (lastOffset < offs1 && elemIndex < 10) {
                    m_PaidElements[elemIndex++] = new RecordContentElement(this, lastOffset, offs1);
                }
            } catch (BadLocationException e) {}
        }

        //set up default validators on each subelement
		RecordElement elem;
		// Each setup block checks for null because slots not found in the text have no element;
		// date slots take eight characters with the default date formatter.
		if ((elem = getPaidDateElement()) != null) {

			elem.setValidator(new Validator.LengthValidator(8));
			RecordConstants.setFormatter(elem,
				DateFormatter.getDefaultFormat());

		}


		if ((elem = getInvoiceDateElement()) != null) {
			elem.setValidator(new Validator.LengthValidator(8));
			RecordConstants.setFormatter(elem,
				DateFormatter.getDefaultFormat());

		}

		if ((elem = getAmountPaidElement()) != null) {
			// The validator is handed the element through getFormatter before being attached, and
			// the element also gets the default money formatter.
			AmountValidator v = new AmountValidator();
			v.getFormatter(elem);
			elem.setValidator(v);
			RecordConstants.setFormatter(elem,
				MoneyFormatter.getDefaultFormat());
		}

		if ((elem = getCopiesElement()) != null) {
			// Copies is at most three characters, with a numeric validator as the resolving step.
			Validator.LengthValidator val = new Validator.LengthValidator(3);
			val.setResolvingValidator(new Validator.NumericValidator());
			elem.setValidator(val);
		}

		if ((elem = getSubFromDateElement()) != null) {

			elem.setValidator(new Validator.LengthValidator(8));
			RecordConstants.setFormatter(elem,
				DateFormatter.getDefaultFormat());

		}

		if ((elem = getSubToDateElement()) != null) {
			elem.setValidator(new Validator.LengthValidator(8));
			RecordConstants.setFormatter(elem,
				DateFormatter.getDefaultFormat());

		}

        // The parent must be a FieldGroup for this cast; index 0 in the group selects the titled
        // borders.
        FieldGroup fg = (FieldGroup) getParent();
        setBorder( fg.whichElement(this) == 0 ); //want to know if first field in the group

        //no child element to hand to the iterator
        return null;
    }

    /**
     * Gives each subfield a cell border: with b true every slot gets its own titled border from
     * BORDERS at the same index, otherwise slot 0 gets the left-edged border and the rest the
     * plain one.
     */
    public void setBorder(boolean b) {
    
        if (b) {
            //set a separate, identifying title for each element
            for (int i=0; i < m_PaidElements.length; i++) {
            
                RecordElement elem = m_PaidElements[i];
                // BORDERS and m_PaidElements both have ten entries, so the same index pairs each
                // subfield with its title.
                RecordConstants.setCellBorder(elem, BORDERS[i]);
                
            }
            
        } else {
        
            //untitled borders; only the first cell gets a left edge
            RecordElement elem0 = m_PaidElements[0];
            RecordConstants.setCellBorder(elem0, FIRST_CELL_BORDER);
            for (int i=1; i < m_PaidElements.length; i++) {
                elem0 = m_PaidElements[i];
                RecordConstants.setCellBorder(elem0, CELL_BORDER);
            }
        }
        
    }
    
    /**
     * Returns null because the subfields live in m_PaidElements rather than in an iterator of
     * element specs.
     */
    public ElementSpecIterator iterator()
    {
        //no children
        return null;
    }

    /**
     * Serialises through writeContent, so the result is the '|'-tagged form, not the raw delimited
     * document text.
     */
    public String getContent()
    {
        StringBuffer buf = new StringBuffer();
        writeContent(buf);
        return buf.toString();
    }

    /**
     * Returning false keeps the whole paid entry together as one unit.
     */
    public boolean isBreakable()
    {
        return false;
    }

    /**
     * The field ends where its last subfield, the note in slot 9, ends; that slot must be filled.
     */
    public int getEndOffset()
    {
        //ending offset of the last child
        int len = m_PaidElements.length;
        RecordElement re = m_PaidElements[len-1];
        return re.getEndOffset();
    }

    /**
     * Maps a document offset to a child index, where indexes 0 and 1 are the occurrence number and
     * tag and subfield i is index i + 2.
     */
    public int getElementIndex(int offs) {
        //offsets before the subfields belong to the occurrence number and tag

        if (offs < m_PaidElements[0].getStartOffset()) {
            // Offsets before the first subfield fall in the occurrence number or tag, which the
            // superclass resolves.
            return super.getElementIndex(offs);
        }

        int index = -1;
        for (int i=0; i < m_PaidElements.length; i++) {
            RecordElement elem = m_PaidElements[i];
            // End offsets are exclusive, so the first subfield ending after offs contains it; with
            // subfields ending at 20 and 25, offset 20 maps to the second subfield.
            if (offs < elem.getEndOffset()) {
                index = i;
                break;
            }
        }

        if (index < 0) {
            // Offsets past every subfield are clamped to the last subfield, so the result is never
            // out of range.
            index = m_PaidElements.length - 1;
        }

        // The two leading children shift every subfield index up by two.
        return index + 2;
    }

    public int getElementCount() {
        return m_PaidElements.length + 2; // 2 more for occ and tag numbers
    }

    /**
     * Mirrors getElementIndex: indexes past the subfields are clamped to the last one instead of
     * failing.
     */
    public Element getElement(int index) {
        switch (index) {
        case 0:
        case 1:
            return super.getElement(index);
        default:
            index -= 2;
            if (index < m_PaidElements.length)
                return m_PaidElements[index];
            else
                return m_PaidElements[m_PaidElements.length - 1];
        }
    }

    public Enumeration children()
    {
        // Builds the same twelve-child order getElement uses: occurrence number, tag, then the ten
        // subfields.
        Vector v = new Vector(10);
        v.add(getOccNumberElement());
        v.add(getTagElement());
        for (int i=0; i < m_PaidElements.length; i++) {
            v.add(m_PaidElements[i]);
        }
        return v.elements();
    }

    public Calendar getPaidDate() {
        // getData yields the value the slot's formatter parsed; anything other than a Calendar,
        // such as a missing date, gives null.
        Object obj = FieldUtils.getData(getPaidDateElement());
        return obj instanceof Calendar? (Calendar) obj: null;
    }

    public Calendar getInvoiceDate() {
        Object obj = FieldUtils.getData(getInvoiceDateElement());
        return obj instanceof Calendar? (Calendar) obj: null;
    }

	public void setInvoiceDate(Calendar cal) {
		FieldUtils.setData(getInvoiceDateElement(), cal);
	}

    public Calendar getSubFromDate() {
        Object obj = FieldUtils.getData(getSubFromDateElement());
        return obj instanceof Calendar? (Calendar) obj: null;
    }

	public void setSubFromDate(Calendar cal) {
		FieldUtils.setData(getSubFromDateElement(), cal);
	}

    public Calendar getSubToDate() {
        Object obj = FieldUtils.getData(getSubToDateElement());
        return obj instanceof Calendar? (Calendar) obj: null;
    }

	public void setSubToDate(Calendar cal) {
		FieldUtils.setData(getSubToDateElement(), cal);
	}

    public String getInvoiceNumber()
    {
        return getInvoiceNumberElement().getContent();
    }

    public void setInvoiceNumber(String s) {
        FieldUtils.setContent(getInvoiceNumberElement(), s);
    }

    /**
     * Returns null unless the amount slot's data is a money value.
     */
    public money getAmountPaid()
    {
        Object obj = FieldUtils.getData(getAmountPaidElement());
        return obj instanceof money? (money) obj: null;
    }

    public String getVoucher()
    {
        return getVoucherElement().getContent();
    }

    /**
     * An empty copies slot means one copy; text that does not parse as an int is reported on
     * standard error and also gives one copy.
     */
    public int getCopies() {

		String s = getCopiesElement().getContent();
		if (s.length() == 0)
			return 1;
		int copies = 1;
		try {
			copies = Integer.parseInt(s);
		} catch (NumberFormatException e) {
			System.err.println("error in copy number for field "+this.getContent());
		}
		return copies;
   }

    public String getForCur() {
        return getForCurElement().getContent();
    }

    public String getNote()
    {
        return getNoteElement().getContent();

    }
	/**
	 * Splits the full note at its first backslash into the operator note before it and the system
	 * note after it, and reads a foreign currency code and amount from the system note. For "002
	 * copies Paid late\" the operator note is "002 copies Paid late" and the system note stays
	 * empty, so no currency is set.
	 */
	private void parseNote()
	{
		// Fields are reset below before parsing, so values from a previous note never leak into
		// the new result.
		String note = getFullNote();
		if (note.equals(m_sParsedNote))
			return;
		m_sSysNote = "";
		m_sForeignCurrCode = "";
		m_lForeignCurrAmt = 0;
		int backslash = note.indexOf('\\');
		if (backslash >= 0)
			m_sOpNote = note.substring(0, backslash);
		else
			m_sOpNote = note;
		// A backslash in the last position leaves the system note empty.
		if (backslash >= 0 && backslash < (note.length() - 1))
            m_sSysNote = note.substring(backslash + 1);

		if (m_sSysNote.length() != 0)
			m_sForeignCurrCode = forcurinfo.getCodeFromForCurVarFld(m_sSysNote);
		if (m_sForeignCurrCode.length() > 0)
			m_lForeignCurrAmt = MoneyFormatter.parse(m_sSysNote.substring(m_sForeignCurrCode.length()));

		// The results are cached. Later getters parse again only when the full note has changed.
		m_sParsedNote = note;
	}
	/**
	 * Each note getter calls parseNote first so it sees the current document text; repeated calls
	 * on an unchanged note reuse the cache.
	 */
	public String getOpNote()
	{
		parseNote();
		return m_sOpNote;
	}

	public String getSysNote()
	{
		parseNote();
		return m_sSysNote;
	}

	public String getForeignCurrencyCode()
	{
		parseNote();
		return m_sForeignCurrCode;
	}

	public money getForeignCurrencyAmount()
	{
		parseNote();
		// Builds a new money value each call, set to print without its currency symbol.
		money fMoney = new money(m_lForeignCurrAmt);
		fMoney.setOutputSymbol(false);

		return fMoney;
	}

	public boolean hasCopies()
	{
		String s = getCopiesElement().getContent();
		return (s.length() > 0);
	}

	public boolean hasForeignCurrency()
	{
		parseNote();
		return (m_sForeignCurrCode.length() > 0);
	}
    public void setNote(String s) {
        FieldUtils.setContent(getNoteElement(), s);
    }
    /**
     * Joins an optional copies prefix, the note and a backslash with the foreign currency text;
     * for copies "002", note "Paid late" and foreign currency "EUR" the result is "002 copies Paid
     * late\EUR". The backslash is always appended, which is what parseNote splits on.
     */
    public String getFullNote()
    {
        StringBuffer buf = new StringBuffer();

        String sCopies = getCopiesElement().getText();
        if (sCopies.length() > 0) {
            //need to insert a copies;
            buf.append(sCopies);
            buf.append(' ');
            buf.append(COPIES);
            buf.append(' ');
        }
        buf.append(getNote());
		buf.append("\\" + getForCur());
        return buf.toString();
    }

    public RecordElement getPaidDateElement()
    {
        return m_PaidElements[0];
    }

    public RecordElement getInvoiceDateElement()
    {
        return m_PaidElements[1];
    }

    public RecordElement getInvoiceNumberElement()
    {
        return m_PaidElements[2];
    }

    public RecordElement getAmountPaidElement()
    {
        return m_PaidElements[3];
    }

    public RecordElement getVoucherElement()
    {
        return m_PaidElements[4];
    }

    public RecordElement getCopiesElement()
    {
        return m_PaidElements[5];
    }

    public RecordElement getForCurElement()
    {
        return m_PaidElements[6];
    }
	
	public RecordElement getSubFromDateElement() {
		return m_PaidElements[7];
	}
	
	public RecordElement getSubToDateElement() {
		return m_PaidElements[8];
	}

    public RecordElement getNoteElement()
    {
        return m_PaidElements[9];
    }

    /**
     * Chooses the part order from the default component orientation, so right-to-left locales read
     * the same parts in mirrored order.
     */
    public String getPresentation()
    {
	//order the parts by the default component orientation
	if(computil.getDefaultComponentOrientation().isLeftToRight() )
		return getPresentationLTR();
	else
       		return getPresentationRTL();

    }

    /**
     * Builds a one-line summary: label and paid date, invoice date, invoice number, amount, full
     * note and voucher, each with a short caption.
     */
    private String getPresentationLTR()
    {
        StringBuffer buf = new StringBuffer();
        buf.append(getLabel());
	buf.append(": ");
	buf.append(datefield.format(getPaidDate(), false));
	buf.append("   INVD: ");
	buf.append(datefield.format(getInvoiceDate(), false));

	String s;
        if ((s = getInvoiceNumber()) != null) {
            buf.append("   INV#: ");
            buf.append(getInvoiceNumber());
        }
		buf.append("   AMT: ");
		buf.append(getAmountPaid());

        if ((s = getNote()) != null) {
            buf.append("   NOTE: ");
            // The caption is NOTE but the text shown is the full note, including the copies prefix
            // and the backslash part.
            buf.append(getFullNote());
        }
        if ((s = getVoucher()) != null) {
            buf.append("   VOUCHER: ");
            buf.append(getVoucher());
        }
        return buf.toString();
    }
    /**
     * Uses the same parts and captions as getPresentationLTR in reverse order, ending with the
     * label and paid date.
     */
    private String getPresentationRTL()
    {
        StringBuffer buf = new StringBuffer();


		//same parts as the left-to-right form, in reverse order
		String str;
        if ((str = getVoucher()) != null) {
            buf.append("   VOUCHER: ");
            buf.append(getVoucher());
        }


        if ((str = getNote()) != null) {
            buf.append("   NOTE: ");
            buf.append(getFullNote());
        }

		buf.append("   AMT: ");
		buf.append(getAmountPaid());

        if ((str = getInvoiceNumber()) != null) {
            buf.append("   INV#: ");
            buf.append(getInvoiceNumber());
        }
	buf.append("   INVD: ");
	buf.append(datefield.format(getInvoiceDate(), false));
        buf.append("   ");
        buf.append(getLabel());
	buf.append(": ");
	buf.append(datefield.format(getPaidDate(), false));

        return buf.toString();
    }

    /**
     * The edit snapshots the current children before loadChildren replaces them and the new ones
     * after, so the document event can undo or redo the reload.
     */
    protected void reloadChildren(AbstractDocument.DefaultDocumentEvent e, int startOffset, int endOffset)
    {
        //record the old and new children so the reload can be undone
        PaidFieldEdit edit = new PaidFieldEdit(this);
        loadChildren(startOffset, endOffset);
        edit.setAddedElements(this);
        e.addEdit(edit);
    }

    public String toString()
    {
        // Shows the name and offset range, which is handy when tracing element structure.
        return "PaidField("+getName()+") "+getStartOffset()+","+getEndOffset();
    }

    /**
     * Left-pads a copies count with zeros to three digits; 7 becomes "007", and a count of three
     * or more digits is returned unchanged.
     */
    private static String padCopies(int nCopies) {
        String s = String.valueOf(nCopies);
        int len = s.length();
        if (len == 3) {
            return s;
        } else {
            StringBuffer buf = new StringBuffer(3);
            for (int i=len; i < 3; i++) {
                buf.append('0');
            }
            buf.append(s);
            return buf.toString();
        }
    }

    /**
     * Formats a date token with datefield, keeps only the digits and cuts the result to eight
     * characters, matching the eight-character length validator on date slots.
     */
    private static String dateStr(String token) {
        StringBuffer dateBuf = new StringBuffer(datefield.format(token, false));
        // Deleting from the end backward keeps the indexes of characters not yet visited valid.
        for (int i=dateBuf.length()-1; i >= 0; i--) {
            if (!Character.isDigit(dateBuf.charAt(i))) {
                dateBuf.deleteCharAt(i);
            }
        }
        if (dateBuf.length() > 8) {
            dateBuf.setLength(8);
        }
        return dateBuf.toString();
    }

    /**
     * Turns a '|'-tagged subfield string into the delimited text createSubfields parses: tag
     * letters a through h fill slots by code, and the ten slots are joined with DELIMITER.
     */
    public static String readSubfields(String subfields) {
        int index = subfields.indexOf("|");
        //skip everything before the first subfield delimiter
        if (index > -1) {
            // Anything before the first '|', such as a leading prefix, is dropped.
            subfields = subfields.substring(index+1);
        }

        String[] contents = new String[10];
        List tokens = iiitok.splitEscaped(subfields, "|");
        Iterator iter = tokens.iterator();
        while (iter.hasNext()) {
            String token = (String) iter.next();
	        // Empty tokens and tokens that are only a tag letter carry no value and leave their
	        // slot empty.
	        if (token.length() == 0)
				continue;
            char tag = token.charAt(0);
            String s = "";
            if (token.length() > 1) {
                token = token.substring(1);
            } else {
				continue;
			}

            switch (tag) {
            case 'a':
                contents[0] = dateStr(token);
                break;

            case 'b':
                contents[1] = dateStr(token);
                break;

            case 'c':
                contents[2] = token;
                break;

            case 'd':
                money m = new money(token);
                // The amount is parsed into money and stored in the default money format's content
                // form.
                contents[3] = MoneyFormatter.getDefaultFormat().formatAsContent(m);
                break;

            case 'e':
                contents[4] = token;
                break;

            case 'f':
                String note = token;
				String sForCur = "";
                contents[5] = "";
                // A copies prefix is recognised when "copies" appears case-insensitively at
                // position 4; the first three characters are the count and the note starts at 11,
                // after "NNN copies ". For "002 copies Paid late\EUR" copies is "002", foreign
                // currency "EUR" and note "Paid late".
                if (token.regionMatches(true, 4, COPIES, 0, COPIES.length())) {
                    contents[5] = token.substring(0, 3);
                    note = token.length() > 11? token.substring(11): "";
                }

				//separate out  forcur\amount stuff
				int backslash = note.indexOf('\\');
				if (backslash >= 0)
				{
					sForCur = note.substring(backslash +1);
					note = note.substring(0, backslash);
				}
				// Slot 6 gets the text after the first backslash in the note, and the note keeps
				// only the part before it, trimmed.
				contents[6] = sForCur;
                contents[9] = note.trim();
                break;

			case 'g':
				contents[7] = dateStr(token);
				break;

			case 'h':
				contents[8] = dateStr(token);
				break;

            // Unknown tag letters are ignored.
            default:
                ;
            }
        }

        StringBuffer buf = new StringBuffer();
        for (int i=0; i < contents.length; i++) {
            String s = contents[i];
            // Missing slots are written as empty strings, so the output always has all ten
            // positions.
            buf.append(s != null? s: "");
            buf.append(DELIMITER);
        }

        int len = buf.length();
        // Removes the trailing delimiter so ten slots produce nine delimiters; ten empty slots
        // give a string of nine 0x01 characters.
        if (len > 0 && buf.charAt(len-1) == DELIMITER) {
            buf.setLength(len-1);
        }
        return buf.toString();
    }

    /**
     * Writes the '|'-tagged form that readSubfields reads, prefixed with "001  ": tags a to h in
     * slot order, with dates as MilDenseTimestamp text and the full note under f, so copies and
     * currency travel inside the note.
     */
    protected void writeContent(StringBuffer buf) {
        buf.append("001  ");
        buf.append("|a");

        Calendar cal;
        if ((cal = getPaidDate()) != null) {
            buf.append(new MilDenseTimestamp(cal).toString());
        }

        buf.append("|b");
        if ((cal = getInvoiceDate()) != null) {
            buf.append(new MilDenseTimestamp(cal).toString());
        }

        buf.append("|c");
        RecordElement elem;
        if ((elem = getInvoiceNumberElement()) != null) {
            // Invoice number and full note are escaped for '|' so their content cannot be taken
            // for a tag separator.
            buf.append(iiitok.escape(elem.getText(), '|'));
        }

        buf.append("|d");
        if ((elem = getAmountPaidElement()) != null) {
            buf.append(new money(elem.getText()));
        }

        buf.append("|e");
        if ((elem = getVoucherElement()) != null) {
            buf.append(elem.getText());
        }

		buf.append("|f");
        buf.append(iiitok.escape(getFullNote(), '|'));

		buf.append("|g");
		if ( (cal = getSubFromDate() ) != null ) {
			buf.append(new MilDenseTimestamp(cal).toString());
		}

		buf.append("|h");
		if ((cal = getSubToDate()) != null) {
			buf.append(new MilDenseTimestamp(cal).toString());
		}


        // A single trailing newline is dropped.
        if (buf.charAt(buf.length() - 1) == '\n') {
            buf.setLength(buf.length() - 1);
        }
    }

    /**
     * Titled cell border: draws the title at the top of the cell with a line under it and reserves
     * that height in the top inset.
     */
    public static class PaidCellTitledBorder extends AbstractBorder {

        private String title;
        private boolean first;
        /**
         * Reused on each paint to hold the title's baseline position.
         */
        private Point textLoc = new Point();

        protected static final int EDGE_SPACING = 2;
        protected static final int TEXT_SPACING = 2;
        protected static final int TEXT_INSET_H = 2;

        public PaidCellTitledBorder(String title) {
            this(title, false);
        }

        public PaidCellTitledBorder(String title, boolean first) {
            this.title = title;
            this.first = first;
        }

        /**
         * With ascent 12 and descent 3, diff is 12 + 3 + (max(2, 4) - 2) = 17, the title baseline
         * lands at y + 2 + 17 - (3 + 2) = y + 14, and the line under the title is drawn at y + 17.
         */
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            if (title == null || title.equals("")) {
				return;
			}

            int edge = EDGE_SPACING;
            Rectangle grooveRect = new Rectangle(x + edge, y + edge, width - (edge*2), height - (edge*2));

            // The caller's font and color are saved here and restored at the end, since the same
            // Graphics is used for later painting.
            Font font = g.getFont();
            Color color = g.getColor();

            g.setFont(getFont(c));
            FontMetrics fm = g.getFontMetrics();
            int descent = fm.getDescent();
            int ascent = fm.getAscent();

            Insets insets = new Insets(0,0,0,0);

            //get top of border position
            int diff = ascent + descent + (Math.max(EDGE_SPACING, TEXT_SPACING*2) - EDGE_SPACING);

            // Draw the bottom lines of the border
            grooveRect.y += diff;
            grooveRect.height -= diff;

			textLoc.y = grooveRect.y - (descent + TEXT_SPACING);
            // The insets object is all zero, so the title sits TEXT_INSET_H pixels right of the
            // groove's left edge.
            textLoc.x = grooveRect.x + TEXT_INSET_H + insets.left;

            g.setColor(Color.black);
            g.drawString(title, textLoc.x, textLoc.y);

            //top
            g.drawLine((x + width) - 1, y, x + 1, y);
            //left, but only on the left-most element
            if (first) {
                // Only the first cell in a row draws a left edge; later cells rely on the right
                // edge of the cell before them.
                g.drawLine(x, y, x, (y + height - 2));
			}
			//bottom
            g.drawLine((x + width) - 1, y + diff, x + 1, y + diff);
            g.drawLine((x + width) - 1, y + height - 1, x + 1, y + height - 1);
			//right
            g.drawLine((x + width) - 1, y, (x + width) - 1, (y + height - 2));

            g.setFont(font);
            g.setColor(color);
        }

        public Insets getBorderInsets(Component c) {
            return getBorderInsets(c, new Insets(0,0,0,0));
        }

        /**
         * Every side starts at EDGE_SPACING + TEXT_SPACING = 4; with a title the top adds the same
         * height paintBorder uses, so with ascent 12 and descent 3 the top inset is 4 + 17 = 21.
         */
        public Insets getBorderInsets(Component c, Insets insets) {
            FontMetrics fm;
            int descent = 0;
			// Used when the component returns no font metrics.
			int ascent = 16; //default when no font metrics are available

            insets.left = EDGE_SPACING + TEXT_SPACING;
            insets.right = EDGE_SPACING + TEXT_SPACING;
            insets.top = EDGE_SPACING + TEXT_SPACING;
            insets.bottom = EDGE_SPACING + TEXT_SPACING;

            if (c == null || title == null || title.equals("")) {
				return insets;
			}

            fm = c.getFontMetrics(getFont(c));
            if (fm != null) {
                descent = fm.getDescent();
                ascent = fm.getAscent();
            }

			insets.top += ascent + descent + (Math.max(EDGE_SPACING, TEXT_SPACING*2) - EDGE_SPACING);
            return insets;
        }

        public boolean isBorderOpaque() {
            return false;
        }

        /**
         * The minimum width is the side insets plus the title's pixel width, so the title is never
         * clipped.
         */
        public Dimension getMinimumSize(Component c) {
            Dimension minSize;
            Insets insets;
            FontMetrics fm;

            if (c == null) {
                minSize = new Dimension(0,0);
            } else {
                insets = getBorderInsets(c);
                minSize = new Dimension(insets.right + insets.left, insets.top + insets.bottom);

                fm = c.getFontMetrics(getFont(c));
                minSize.width += fm.stringWidth(title);
            }
            return minSize;
        }

        /**
         * Falls back to a plain 12-point Dialog font when the component has none.
         */
        protected Font getFont(Component c) {
            Font font;

            if (c != null && (font = c.getFont()) != null) {
                return font;
            }
            return new Font("Dialog", Font.PLAIN, 12);
        }
    }

    /**
     * Untitled cell border with fixed insets that draws the bottom and right lines, plus the left
     * line only for the first cell.
     */
    private static class PaidCellBorder implements Border {

        private boolean first;

        private PaidCellBorder(boolean first) {
            this.first = first;
        }

        public Insets getBorderInsets(Component c) {
            return new Insets(2,5,2,2);
        }

        public boolean isBorderOpaque() {
            return true;
        }

        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            if (first) {
                g.drawLine(x, y, x, (y + height - 2));
			}
            g.drawLine((x + width) - 1, y + height - 1, x + 1, y + height - 1);
            g.drawLine((x + width) - 1, y, (x + width) - 1, (y + height - 2));
        }
    }

    /**
     * Records a PaidField reload as an element change for the document event, holding the
     * occurrence number, tag and ten subfields before and after.
     */
    protected static class PaidFieldEdit extends AbstractUndoableEdit implements DocumentEvent.ElementChange
    {
        private PaidField field;
        private Element[] removed;
        private Element[] added;

        private PaidFieldEdit(PaidField field) {
            this.field = field;
            // The snapshot has two extra slots at the front for the occurrence number and the
            // field group tag, in the same order getElement uses.
            removed = new Element[field.m_PaidElements.length+2];
            removed[0] = field.occNumber;
            removed[1] = field.fieldGroup;
            for (int i=0; i < field.m_PaidElements.length; i++) {
                removed[i+2] = field.m_PaidElements[i];
            }
            added = new Element[removed.length];
        }

        /**
         * Must be called after loadChildren has replaced the children, otherwise added would
         * repeat the old ones.
         */
        private void setAddedElements(PaidField field) {
            added[0] = field.occNumber;
            added[1] = field.fieldGroup;
            for (int i=0; i < field.m_PaidElements.length; i++) {
                added[i+2] = field.m_PaidElements[i];
            }
        }

        public Element getElement() {
            return field;
        }

        /**
         * Reports 0 because the snapshots always cover all children from the first one.
         */
        public int getIndex() {
            return 0;
        }

        public Element[] getChildrenRemoved() {
            return removed;
        }

        public Element[] getChildrenAdded() {
            return added;
        }

        /**
         * Swaps the arrays first and then installs added, which after an undo holds the reloaded
         * children again.
         */
        public void redo() throws CannotRedoException {
            super.redo();
            Element[] tmp = removed;
            removed = added;
            added = tmp;
            field.occNumber = (OccurrenceNumber) added[0];
            field.fieldGroup = (FieldGroupTag) added[1];
            for (int i=0; i < field.m_PaidElements.length; i++) {
                field.m_PaidElements[i] = (RecordElement) added[i+2];
            }
        }

        /**
         * Restores the old children into the field and then swaps the arrays, so
         * getChildrenRemoved and getChildrenAdded describe the reversed change that undo
         * performed.
         */
        public void undo() throws CannotUndoException {
            super.undo();
            field.occNumber = (OccurrenceNumber) removed[0];
            field.fieldGroup = (FieldGroupTag) removed[1];
            for (int i=0; i < field.m_PaidElements.length; i++) {
                field.m_PaidElements[i] = (RecordElement) removed[i+2];
            }
            Element[] tmp = removed;
            removed = added;
            added = tmp;
        }
    }
}
