package com.taltalix.print.attribute;

import javax.print.attribute.DocAttribute;
import javax.print.attribute.PrintRequestAttribute;

/**
 * Specifies the desired margin(s) around each page.
 * 
 * <BR>
 * The lengths are given in millimeters.
 * <P>
 */
public final class Margin implements DocAttribute, PrintRequestAttribute,
		IIIPrintAttribute {
	private double top;
	private double left;
	private double bottom;
	private double right;

	public Margin(double top_bottom, double left_right) {
		// Mirrors the sides: Margin(10, 5) gives top and bottom 10, left and right 5.
		this(top_bottom, left_right, top_bottom, left_right);
	}

	public Margin(double top, double left, double bottom, double right) {
		// Each side is checked separately, and zero margins are accepted.
		if ((top < 0) || (left < 0) || (bottom < 0) || (right < 0)) {
			throw new IllegalArgumentException("cannot have negative margin(s)");
		}

		this.top = top;
		this.left = left;
		this.bottom = bottom;
		this.right = right;
	}

	/**
	 * Return the margin, in millimeters, at the top of each page.
	 * 
	 * @return The margin at the top of each page.
	 */
	public double getTop() {
		return top;
	}

	/**
	 * Return the margin, in millimeters, at the bottom of each page.
	 * 
	 * @return The margin at the bottom of each page.
	 */
	public double getBottom() {
		return bottom;
	}

	/**
	 * Return the margin, in millimeters, at the left of each page.
	 * 
	 * @return The margin at the left of each page.
	 */
	public double getLeft() {
		return left;
	}

	/**
	 * Return the margin, in millimeters, at the right of each page.
	 * 
	 * @return The margin at the right of each page.
	 */
	public double getRight() {
		return right;
	}

	/**
	 * Tests if object is equivalent to this attribute.
	 * 
	 * @return <CODE>true</CODE> if two attributes are equal, <CODE>false</CODE>
	 *         otherwise.
	 */
	public boolean equals(Object object) {
		if (!(object instanceof Margin)) {
			return false;
		}

		Margin margin = (Margin) object;

		// Exact double comparison, so 10.0 and 10.000001 are different margins.
		return ((top == margin.top) && (left == margin.left)
				&& (bottom == margin.bottom) && (right == margin.right));
	}

	/**
	 * Returns hashcode of this attribute.
	 * <p>
	 * The algorithm is top + 37*left + 43*bottom + 47*right.
	 * 
	 * @return a hashcode value.
	 */
	public int hashCode() {
		// The sum is truncated to int; (1, 2, 3, 4) gives 1 + 74 + 129 + 188 = 392. Equal margins
		// always hash alike.
		return (int) (top + 37 * left + 43 * bottom + 47 * right);
	}

	/**
	 * Returns printable representation of this attribute.
	 * 
	 * @return Printable string.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append('(');
		// Output order is top, bottom, left, right, not the constructor's order; Margin(1, 2, 3,
		// 4) prints (1.0,3.0,2.0,4.0) mm.
		buf.append(String.valueOf(top));
		buf.append(',');
		buf.append(String.valueOf(bottom));
		buf.append(',');
		buf.append(String.valueOf(left));
		buf.append(',');
		buf.append(String.valueOf(right));
		buf.append(')');
		buf.append(" mm.");
		return buf.toString();
	}

	/**
	 * Returns category of this class.
	 * 
	 * @return The class <CODE>Margin</CODE> itself.
	 */
	public final Class getCategory() {
		return Margin.class;
	}

	/**
	 * Returns the name of this attribute.
	 * 
	 * @return The name is "margin".
	 */
	public final String getName() {
		return "margin";
	}

}
