package com.taltalix;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The data of a chart: a list of elements, each either one milchartdata (a single bar or
 * slice) or a Vector of milchartdata (a bar made of sub-bars). getX(i) reads element i (its
 * first entry), getX(n, i) entry i of element n.
 */
public class milchartdatamodel {

	private final List<Object> m_Elements = new ArrayList<Object>();

	public milchartdatamodel() {
	}

	/**
	 * Adds an element: a milchartdata, or a Vector of milchartdata for a bar with sub-bars.
	 */
	public void addChartElement(Object element) {
		if (!(element instanceof milchartdata) && !(element instanceof Vector))
			throw new IllegalArgumentException("chart element must be a milchartdata or a Vector of them");
		m_Elements.add(element);
	}

	/**
	 * @return the number of elements (bars or slices)
	 */
	public int getNumElements() {
		return m_Elements.size();
	}

	/**
	 * @return the number of entries of element n: 1 for a single milchartdata
	 */
	public int getDataCount(int n) {
		Object element = m_Elements.get(n);
		return (element instanceof Vector) ? ((Vector) element).size() : 1;
	}

	/**
	 * @return entry i of element n
	 */
	public milchartdata getData(int n, int i) {
		Object element = m_Elements.get(n);
		if (element instanceof Vector)
			return (milchartdata) ((Vector) element).get(i);
		if (i != 0)
			throw new IndexOutOfBoundsException("element " + n + " has one entry, not " + (i + 1));
		return (milchartdata) element;
	}

	public int getValue(int n, int i) {
		return getData(n, i).getValue();
	}

	public Color getColor(int n, int i) {
		return getData(n, i).getColor();
	}

	public String getLabel(int n, int i) {
		return getData(n, i).getLabel();
	}

	public String getDescription(int n, int i) {
		return getData(n, i).getDescription();
	}

	public int getStyle(int n, int i) {
		return getData(n, i).getStyle();
	}

	public int getValue(int n) {
		return getValue(n, 0);
	}

	public Color getColor(int n) {
		return getColor(n, 0);
	}

	public String getLabel(int n) {
		return getLabel(n, 0);
	}

	public String getDescription(int n) {
		return getDescription(n, 0);
	}

	public int getStyle(int n) {
		return getStyle(n, 0);
	}

	/**
	 * @return the largest value of any entry, 0 for an empty model
	 */
	public int getMaxValue() {
		int nMax = 0;
		for (int n = 0; n < getNumElements(); n++) {
			for (int i = 0; i < getDataCount(n); i++)
				nMax = Math.max(nMax, getValue(n, i));
		}
		return nMax;
	}

	/**
	 * @return how many different descriptions the elements have; the elements repeat in groups
	 *         of this size, so the first ones carry each description once
	 */
	public int getDescriptionCount() {
		List<String> seen = new ArrayList<String>();
		for (int n = 0; n < getNumElements(); n++) {
			String s = getDescription(n);
			if (!seen.contains(s))
				seen.add(s);
		}
		return seen.size();
	}
}
