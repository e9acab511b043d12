package com.taltalix.circ.batchordercancel;

import com.taltalix.milstring;
import com.taltalix.resources.MessageKey;

/**
 * Holds localized data pertaining to a given column of the table.
 */
class ColumnDescriptor {

	private static final milstring m_String = milstring.getInstance();

	String columnName;
	float weight;

	// Column indexes
	static final int NUMBER = 0;
	/**
	 * Each index is chained to the previous one, so inserting a column shifts every later index.
	 */
	static final int RECID = NUMBER + 1;
	static final int TITLE = RECID + 1;
	static final int ORDERDATE = TITLE + 1;
	static final int ORDERTYPE = ORDERDATE + 1;
	static final int VENDOR = ORDERTYPE + 1;
	static final int FUND = VENDOR + 1;
	static final int PRICE = FUND + 1;
	static final int COPIES = PRICE + 1;
	static final int VOLUMES = COPIES + 1;
	static final int STATUS = VOLUMES + 1;

	/**
	 * The columns in this table. Don't change the order of their definition, or
	 * things will break.
	 */
	static final ColumnDescriptor[] columnDescriptions2 = {
			new ColumnDescriptor(NUMBER, (float) 0.4, "#"), // Unlocalized label.
			new ColumnDescriptor(RECID, (float) 0.9, new MessageKey("Record")), // $NON-NLS-1$
			new ColumnDescriptor(TITLE, 5, new MessageKey("Title")), // $NON-NLS-1$
			new ColumnDescriptor(ORDERDATE, 1, new MessageKey("Order Date")), // $NON-NLS-1$
			new ColumnDescriptor(ORDERTYPE, 1, new MessageKey("Order Type")), // $NON-NLS-1$
			new ColumnDescriptor(VENDOR, (float) 0.9, new MessageKey("Vendor")), // $NON-NLS-1$
			new ColumnDescriptor(FUND, (float) 0.6, new MessageKey("Fund")), // $NON-NLS-1$
			new ColumnDescriptor(PRICE, (float) 1.3, new MessageKey("Estimated Price")), // $NON-NLS-1$
			new ColumnDescriptor(COPIES, (float) 0.5, new MessageKey("Copies")), // $NON-NLS-1$
			new ColumnDescriptor(VOLUMES, (float) 0.5, new MessageKey("Volumes")), // $NON-NLS-1$
			new ColumnDescriptor(STATUS, (float) 1.3, new MessageKey("Status")) // $NON-NLS-1$
	};

	/**
	 * Constructor, wrapping ownership of a column.
	 *
	 * @param ordinal
	 *            Column number in the owning table, for reference.
	 * @param weight
	 *            relative length of this column's values
	 * @param name
	 *            of this column when displaying label.
	 */
	private ColumnDescriptor(int ordinal, float weight, MessageKey name) {
		// The ordinal is not used. The position in columnDescriptions2 alone gives each column its
		// index, so entries must stay in the same order as the index constants.
		this.columnName = proc(name);
		this.weight = weight;
	}

	/**
	 * This constructor skips localization; it is used for the unlocalized "#" label.
	 */
	private ColumnDescriptor(int ordinal, float weight, String name) {
		this.columnName = name;
		this.weight = weight;
	}

	/**
	 * For methods that require a 'String' column label, send in the return value
	 * from this method. A label that is a space or '#' is returned as is, without
	 * localization.
	 *
	 * @param input
	 *            A constructor-supplied message.
	 * @return A localized version of what was seen by the constructor, or the
	 *         English text for a space or '#' label.
	 */
	private String proc(MessageKey input) {
		// A " " or "#" label is returned as its English text, without lookup.
		if (" ".equals(input.english()) || "#".equals(input.english())) { // $NON-NLS-1$ // $NON-NLS-2$
			return input.english();
		} else {
			return m_String.getMessage(input).value();
		}
	}
}
