package com.taltalix.text;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 *  A transfer object used to expose a selection of several fields in a cut-n-paste operation.
 *  It holds one TransferableField per field, in record order.
 */
public class TransferableFieldList extends ArrayList<TransferableField>
								implements Transferable, Serializable {

    /**
     *  the DataFlavor representing a list of fields.
     */
    public final static DataFlavor fieldListFlavor =
							new DataFlavor(TransferableFieldList.class, "INNOPAC Field List");

	/**
	 * Ordered richest first, as in TransferableField.
	 */
	private final static DataFlavor[] flavors = {
													fieldListFlavor,
													DataFlavor.stringFlavor,
													new DataFlavor("text/plain; charset=ascii", "ASCII text")
												};

	/**
	 *  optional text used for the 'stringFlavor' and ASCII transfer data.
	 */
	private String display;

	/**
	 *  specifies the text to be transferred if the target data flavor is 'stringFlavor'.
	 */
	public void setDisplay(String text) {
		this.display = text;
	}

    /**
     *  get the content strings of the fields, one field a line.
     */
    public String getContentStr() {
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < size(); i++) {
			if (i > 0)
				buf.append('\n');
			buf.append(get(i).getContentStr());
		}
		return buf.toString();
    }

    /**
     *  the encoded text of the fields (see TransferableField.getText), one field a line.
     */
    public String getText() {
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < size(); i++) {
			if (i > 0)
				buf.append('\n');
			buf.append(get(i).getText());
		}
		return buf.toString();
    }

    public DataFlavor[] getTransferDataFlavors() {
        return flavors.clone();
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        for ( int i = 0; i < flavors.length; i++ ) {
			if ( flavor.equals(flavors[i]) ) {
				return true;
			}
		}
        return false;
    }

    /**
     *  returns the list itself for fieldListFlavor, else the display text (the encoded fields
     *  when there is none) as a string or an ASCII stream. Unsupported flavors give null.
     */
    public Object getTransferData(DataFlavor flavor) {
		if ( !isDataFlavorSupported(flavor) ) {
			return null;
		}
		if ( flavor.equals(fieldListFlavor) ) {
			return this;
		}
		if ( flavor.equals(DataFlavor.stringFlavor) ) {
			return (display != null) ? display : getText();
		}
		String text = (display != null) ? display : getText();
		return new ByteArrayInputStream(text.getBytes());
    }
}
