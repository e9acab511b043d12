package com.taltalix.text;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.computil;
import com.taltalix.util.iiitok;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;

/**
 *  A transfer object used to expose a field selection in a cut-n-paste operation.
 */
public class TransferableField
								implements
										FieldSpec.Var, Transferable,
										Serializable,
										FieldSpec.Sortable {
    /**
     *  the DataFlavor representing a field.
     */
    public final static DataFlavor fieldFlavor =
							new DataFlavor(TransferableField.class, "INNOPAC Field");

	/**
	 * Ordered richest first; fieldFlavor hands back this object, the text flavors hand back
	 * strings or bytes.
	 */
	private final static DataFlavor[] flavors = {
													fieldFlavor,
													DataFlavor.stringFlavor,
													new DataFlavor("text/plain; charset=ascii", "ASCII text")
												};

	/**
	 * True if the underlying field is MARC.
	 */
	private boolean isMARC = false;

	/**
	 *  the field occurrence.
	 */
	private byte occNumber;

    /**
     * the field tag.
     */
    private String fieldGroupTag;

    /**
     * the MARC tag.
     */
    private String MARCTag;

	/**
	 *  First MARC indicator, used if 'isMARC'
	 */
	private char MARCIndicator1;

	/**
	 *  Second MARC indicator, used if 'isMARC'
	 */
	private char MARCIndicator2;

    /**
     *  the field contents.
     */
    private String subfields;

    /**
     *  true if the field is system generated.
     */
    private boolean systemGenerated;

	/**
	 *  optional text used for the 'stringFlavor' and ASCII transfer data.
	 */
	private String display;
	/**
	 * Holds value of property MARCSortTag.
	 * Used to optimize sorting.
	 */
	private int MARCSortTag;
	/**
	 * Holds value of property MARCSortable.
	 * Used to optimize sorting.
	 */
	private boolean MARCSortable;

    /**
     *  the field constructor.
     *
     *  @param  field   the field to wrap.
     */
	public TransferableField(VarField field) {
		this.isMARC = field.isMARC();
		this.occNumber = field.getOccNumber();
		this.fieldGroupTag = String.valueOf(field.getTag());
		if (isMARC) {
			this.MARCTag = field.getMARCTagElement().getText();
			this.MARCIndicator1 = field.getMARCIndicator1();
			this.MARCIndicator2 = field.getMARCIndicator2();
		}
		else {
			this.MARCTag = "";
			// Non-MARC fields keep zero indicators; getText writes them as spaces only when the
			// field is MARC.
			this.MARCIndicator2 = (char)0; // null
			this.MARCIndicator1 = (char)0;
		}
		this.subfields = field.getContent();
	}
	
    /**
     *  the field constructor.
     *  Obtains heading content only up to a specified text offset range within the field.
	 *  Used in extracting text for copying.
     *
     *  @param  field   the field to wrap.
     */
	public TransferableField(VarField field, int endOffs) {
		// Keeps only text before endOffs. A part ending after endOffs is cut to its leading
		// characters, or emptied if endOffs is at or before its start. Example: a MARC tag element
		// spanning 10 to 13 with endOffs 12 keeps two characters.
		this(field);
		
		if (isMARC) {
			RecordElement elem = field.getMARCTagElement();
			if (endOffs < elem.getEndOffset()) {
				int n;
				if ( (n = (endOffs - elem.getStartOffset()) ) > 0) {
					this.MARCTag = this.MARCTag.substring(0, n);
				} else {
					this.MARCTag = "";
				}
			}
			elem = field.getMARCIndicator1Element();
			// An indicator is dropped only when endOffs lies at or before its start offset.
			if (endOffs <= elem.getStartOffset()) {
				this.MARCIndicator1 = (char) 0;
			}
			elem = field.getMARCIndicator2Element();
			if (endOffs <= elem.getStartOffset()) {
				this.MARCIndicator2 = (char) 0;
			}
		}
		RecordElement elem = field.getSubfields();
		if (elem != null) {
			if ( endOffs < elem.getEndOffset()) {
				int n;
				if ( (n = (endOffs - elem.getStartOffset()) ) > 0) {
					this.subfields = this.subfields.substring(0, n);
				} else {
					this.subfields = "";
				}
			}
		} else {
			// With no subfields element the whole content is kept, whatever endOffs is.
			this.subfields = field.getContent();
		}
	}

    /**
     *  constructs a non-MARC field.
     *
     *  @param  fieldGroupTag   the field group tag.
     *  @param  subfields   the field subfields.
     */
    public TransferableField(String fieldGroupTag, String subfields) {
		this( fieldGroupTag, null, null, subfields );
	}

    /**
     *  the TransferableField constructor.
     *
     *  @param  fieldGroupTag   the field group tag.
     *  @param  MARCTag   the MARC code.
     *  @param  MARCIndicators   the MARC Indicators.
     *  @param  subfields   the field subfields.
     */
    public TransferableField(String fieldGroupTag,
								String MARCTag,
								String MARCIndicators,
								String subfields) {

        this.fieldGroupTag = (fieldGroupTag != null)? fieldGroupTag : "";

		// MARC only when a tag with a non-blank character is given; otherwise any indicators
		// passed in are ignored.
		this.isMARC = (MARCTag != null && MARCTag.trim().length() > 0);

        this.MARCTag = "";
		this.MARCIndicator2 = (char)0; // null
		this.MARCIndicator1 = (char)0;

		if ( isMARC ) {
			if ( MARCTag != null )
				this.MARCTag = MARCTag;
			if ( MARCIndicators != null ) {
				int len = MARCIndicators.length();
				if ( len > 0 )
					MARCIndicator1 = MARCIndicators.charAt(0);
				if ( len > 1 )
					MARCIndicator2 = MARCIndicators.charAt(1);
			}
		}

		// occNumber is still 0 here, so the result is the MARC bit alone: the byte -128 for MARC
		// fields, 0 otherwise.
		this.occNumber &= 0x7f; // clear MARC bit

		if ( isMARC )
			this.occNumber |= 0x80; // set MARC bit

        this.subfields = (subfields != null)? subfields : "";
	}

    /**
     *  the Var constructor.
     *
     *  @param  occNum   the field occ number plus the marc field indicator.
     *  @param  fieldGroupTag   the field group tag.
     *  @param  subfields   the field subfields.
     */
    TransferableField(byte occNum, String fieldGroupTag, String subfields) {
		this(occNum, fieldGroupTag, null, null, subfields); // Var
	}

    /**
     *  the Var constructor.
     *
     *  @param  occNum   the field occ number plus the marc field indicator.
     *  @param  fieldGroupTag   the field group tag.
     *  @param  MARCTag   the MARC code.
     *  @param  MARCIndicators   the MARC Indicators.
     *  @param  subfields   the field subfields.
     */
    TransferableField(byte occNum, String fieldGroupTag, String MARCTag, String MARCIndicators, String subfields) {

		// Bit 0x80 of occNum is the MARC flag and the low seven bits the occurrence. Example:
		// (byte)0x83 gives a MARC field with occurrence 3.
		this.isMARC = ( (occNum & 0x80) > 0 );

		this.occNumber = (byte)(occNum & 0x7f); // clear MARC bit

        this.fieldGroupTag = (fieldGroupTag != null)? fieldGroupTag : "";

        this.MARCTag = "";
		this.MARCIndicator2 = (char)0; // null
		this.MARCIndicator1 = (char)0;

		if ( isMARC ) {
			if ( MARCTag != null ) {
				this.MARCTag = MARCTag;
				// Set MARC tag for sorting
				try {
					// Of the constructors, only this one sets MARCSortTag; elsewhere it stays 0
					// unless setMARCSortTag is called.
					MARCSortTag = Integer.parseInt(MARCTag);
				} catch ( NumberFormatException notInt ) {
					MARCSortTag = 0;
				}
			}
			if ( MARCIndicators != null ) {
				int len = MARCIndicators.length();
				if ( len > 0 )
					MARCIndicator1 = MARCIndicators.charAt(0);
				if ( len > 1 )
					MARCIndicator2 = MARCIndicators.charAt(1);
			}
		}

        this.subfields = (subfields != null)? subfields : "";
	}

    /**
     *  parse the field data from the string specified using the following format:
     *  fieldGroupTag:occNum[:subfields]
     *
     *  @param  sField  the string representation of the field.
     */
    public static FieldSpec.Var createSystemField(String sField) {
        TransferableField fld = null;
        iiitok st = new iiitok(sField, ":");
        String fldTag = st.nextToken();
        byte occNum = 0;
        String tmpStr;
        if ( st.hasMoreTokens() ) {
            tmpStr = st.nextToken();
            // parseByte accepts only -128 to 127, so a MARC occurrence is written negative: -125
            // is 0x83, MARC with occurrence 3, while 131 throws NumberFormatException.
            occNum = Byte.parseByte(tmpStr);
        }
        String txt = "";
        if ( st.hasMoreTokens() )
            txt = st.nextToken("");

		// MARC text needs at least five characters, three for the MARC tag and two indicators;
		// shorter text is handled as non-MARC. Example: "24510|aTitle" gives tag 245, indicators 1
		// and 0, and subfields "Title" after the leading |a is dropped.
		if ( (occNum & 0x80) > 0 && txt.length() >= 5	) {
			String MARCTag = txt.substring(0,3);
			String MARCInd = txt.substring(3,5);
			txt = txt.substring(5);
			if ( txt.startsWith("|a") )
				txt = txt.substring(2);
			//
			// if orientation is RTL, insert a right-to-left mark before
			// each subfield delimiter
			//
			if (! computil.getDefaultComponentOrientation().isLeftToRight() ) {
				String subfStr = txt;
				StringBuffer tmpBuf = new StringBuffer(subfStr);
				int sb= subfStr.length();
				int i = sb ;
				// Scans right to left, so each insert point is still an index into the original
				// string; text with no '|' is unchanged.
				while ( i > 0 ) {
					i = subfStr.lastIndexOf((int)'|', i - 1);
					if (i > -1) {
						tmpBuf.insert(i, '\u200F');
					}
				}
				txt = tmpBuf.toString();
			}
			fld = new TransferableField(occNum, fldTag, MARCTag, MARCInd, txt);
		}
        else {
			occNum =(byte) (occNum & 0x7f);
			fld = new TransferableField(occNum, fldTag, txt);
		}

		if (fld != null) {
			fld.systemGenerated = true;
		}

        return fld;
    }

	/**
	 *  specifies the text to be transferred if the target data flavor is 'stringFlavor'.
	 */
	public void setDisplay(String text) {
		this.display = text;
	}

    /**
     *  output a string representation of this type.
     */
    public String toString() {
        return getText();
    }

    /**
     *  get the field textual representation to be attached as the data payload
     *  in the transferable object.  the representation is formatted as an encoded
     *  character sequence with the following format:
     *
     *      occChar + fieldGroupTag [+ MARCTag + indicators] + subfields
     *
     *  where occChar is 0xFF00 combined with the occurrence number and the MARC flag.
     */
    public String getText() {
        StringBuffer buf = new StringBuffer();

		// generate the pattern '0xFFxx' from the occurrence number
		char c = (char)(occNumber | 0xFF00);
		if ( isMARC() )
			c |= 0x80; // set MARC flag
		buf.append(c);

        buf.append(fieldGroupTag);
		if ( isMARC() ) {
			buf.append(this.MARCTag);
			//
			// make sure that indicators are not null
			//
			buf.append(MARCIndicator1 == (char)0 ? ' ' : MARCIndicator1);
			buf.append(MARCIndicator2 == (char)0 ? ' ' : MARCIndicator2);
		}
        buf.append(subfields);

        return buf.toString();
    }

    /**
     *  get the field content string.
     */
    public String getContentStr() {
		return FieldUtils.getFieldStr(this);
    }


    /*** field interface ***/

    /**
     *  get the field group tag.
     */
    public String getFieldGroupTag() {
        return fieldGroupTag;
    }

    /**
     *  get the subfields.
     */
    public String getSubfields() {
        return subfields;
    }

	//
	// FieldSpec.Var interesting members
	//

    /**
     *  get the field tag code.
     */
    public char getTag() {
        // Requires a non-empty group tag; an empty one throws StringIndexOutOfBoundsException.
        return fieldGroupTag.charAt(0);
    }

    /**
     *  get the field occurrence.
     */
    public byte getOccNumber() {
        return occNumber;
    }

    /**
     *  this implementation does not represent a fix field
     */
    public boolean isFixFields() {return false;}

    /**
     * returns true if pertains to MARC data
	 */
	 public boolean isMARC() {return isMARC;}

    /**
     * returns the MARC tag as an int, or 0 if it is not numeric
     */
    public int getMARCTag() {
		int mtag;
		try {
			mtag = Integer.parseInt(this.MARCTag);
		} catch (NumberFormatException e) {
			mtag = 0;
		}
		return mtag;
	}

    /**
     * returns the first indicator
     */
    public char getMARCIndicator1() {
		return this.MARCIndicator1;
	}

    /**
     * returns the second indicator.
     */
    public char getMARCIndicator2() {
		return this.MARCIndicator2;
	}

    /**
     *  get the field content.
     */
    public String getContent() {
        return getSubfields();
    }

    /**
     *  assume that this is not a user created field, hard to tell w/o record context.
     */
    public boolean isUserCreated() {
        return false;
    }

    /**
     *  return true if this was generated by the system
     */
    public boolean isSystemGenerated() {
        return systemGenerated;
    }



    /**
     *  returns an array of DataFlavor objects indicating the flavors
	 *  the data can be provided in.  the array should be ordered according
	 *  to perferance for providing the data (from most richly descriptive to
	 *  least descriptive).
     */
    public DataFlavor[] getTransferDataFlavors() {
        return flavors;
    }

    /**
     *  returns true if the specified data flavor is supported
     */
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        for ( int i = 0; i < flavors.length; i++ ) {
			if ( flavor.equals(flavors[i]) ) {
				return true;
			}
		}

        return false;
    }

    /**
     *  returns field's data for the specified data flavor.
     */
    public Object getTransferData(DataFlavor flavor) {
		// Unsupported flavors yield null rather than an exception.
		if ( !isDataFlavorSupported(flavor) ) {
			return null;
		}

		if ( flavor.equals(DataFlavor.stringFlavor) ) {
			// The string flavor prefers the display text and falls back to the encoded form from
			// getText.
			return (display != null) ? display : getText();
		}

		//
        // make sure that the fieldFlavor is checked before the character stream
		// since all text flavors support character streams
		//
		if ( flavor.equals(fieldFlavor) ) {
			return this;
		}

        //
		// create an ascii stream from the text flavors
		//
        InputStream is = null;

		// The ASCII flavor carries only the display text; with none set it yields an empty stream,
		// never the encoded field.
		String text = (display != null) ? display : "";
		int len = text.length();
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			OutputStreamWriter w = new OutputStreamWriter(os);
			w.write(text, 0, len);
			w.flush();
			byte[] b = os.toByteArray();
			w.close();
			is = new ByteArrayInputStream(b);
		}
		catch ( IOException ioe ) {
			is = null;
		}

        return is;
    }

	/**
	 * Getter for property MARCSortTag.
	 * Optimized for sorting.  Used to hold MARC tag as an int.
	 * No need to manipulate with String.
	 * @return Value of property MARCSortTag.
	 */
	public int getMARCSortTag() {
		return MARCSortTag;
	}

	/**
	 * Getter for property MARCSortable.
	 * Optimized for sorting.  Determines if a valid MARC field.
	 * @return Value of property MARCSortable.
	 */
	public boolean isSortable() {
		return MARCSortable;
	}

	/**
	 * Setter for property MARCSortTag.
	 * Optimized for sorting.  Used to hold MARC tag as an int.
	 * No need to manipulate with String.
	 * @param mtag The MARC tag as an int.
	 */
	public void setMARCSortTag(int mtag) {
		MARCSortTag = mtag;
	}

	/**
	 * Setter for property MARCSortable.
	 * Optimized for sorting.  Determines if a valid MARC field.
	 * @param bSortable Value of property MARCSortable.
	 */
	public void setIsSortable(boolean bSortable) {
		MARCSortable = bSortable;
	}
}
