/*
 * Swaps an XY chart's range axis for a logarithmic one, labelled by looking up "Number of Titles"
 * through milstring and set to accept negative values.
 */
package com.taltalix.erm;

import com.taltalix.milstring;

import net.sf.jasperreports.engine.JRAbstractChartCustomizer;
import net.sf.jasperreports.engine.JRChart;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.LogarithmicAxis;
import org.jfree.chart.plot.XYPlot;

public class _ermdtlhisLogAxis extends JRAbstractChartCustomizer
{
	public void customize(JFreeChart chart, JRChart jasperChart)
	{
		// Throws ClassCastException if the chart's plot is not an XYPlot.
		XYPlot xyplot = (XYPlot)chart.getPlot();
        LogarithmicAxis logarithmicAxisY = new LogarithmicAxis(milstring.getInstance().getString("Number of Titles"));
		logarithmicAxisY.setAllowNegativesFlag(true);
		xyplot.setRangeAxis(logarithmicAxisY);
	}
}
