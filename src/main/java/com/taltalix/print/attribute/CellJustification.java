/*
 * Holds one justification type and, optionally, the columns it covers. With no column added it
 * answers for every column; after any addColumn it answers only for the flagged ones.
 */
package com.taltalix.print.attribute;

import javax.print.attribute.DocAttribute;

/**
 * Justification for each column in a header, footer, or summary.
 */
public final class CellJustification implements DocAttribute {
	public static class Type {
		private Type(int i) {
		}
	}

	/**
	 * LEFT and RIGHT differ only by identity, because the Type constructor ignores its argument,
	 * so compare them with ==.
	 */
	public static final Type LEFT = new Type(0);
	public static final Type RIGHT = new Type(1);
	private Type type;
	private boolean[] columns;

	public CellJustification(Type justificationType) {
		type = justificationType;
	}

	public Type getType() {
		return type;
	}

	public int getColumnCount() {
		return columns != null ? columns.length : 0;
	}

	/**
	 * Example: after addColumn(3) the flags have length 4, so getType(3) returns the type while
	 * getType(1) or getType(9) returns null.
	 */
	public Type getType(int column) {
		if (columns == null) {
			return type;
		}
		if ((column >= 0) && (column < columns.length) && columns[column]) {
			return type;
		}
		return null;
	}

	public void addColumn(int column) {
		if (columns == null) {
			columns = new boolean[column + 1];
		} else if (columns.length <= column) {
			boolean[] tmp = new boolean[column + 1];
			System.arraycopy(columns, 0, tmp, 0, columns.length);
			columns = tmp;
		}
		columns[column] = true;
	}

	/**
	 * Clears the flag but keeps the array, so getColumnCount is unchanged and getType no longer
	 * falls back to every column.
	 */
	public void removeColumn(int column) {
		if ((columns != null) && (columns.length > column)) {
			columns[column] = false;
		}
	}

	public final Class getCategory() {
		return CellJustification.class;
	}

	public final String getName() {
		return "cell-justification";
	}
}
