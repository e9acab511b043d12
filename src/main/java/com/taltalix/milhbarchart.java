package com.taltalix;

import com.creamtec.ajaxswing.AjaxSwingManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Polygon;
import java.util.Vector;

import javax.swing.JFrame;

/**
 * Generates a bar chart.
 */





public class milhbarchart extends milwebchart
{

	/**
	 * Layout fields below are recomputed by startPanel at the start of every paint.
	 */
	private int	m_nStartX;									// starting x, y coordinates.  also ending y, x coordinates
	private int	m_nStopX;
	private int	m_nStartY;
	private int	m_nStopY;
	private int	m_nChartHeight;								// total area occupied by chart  (ordinate length)
	private int	m_nChartWidth;								// total area left for drawing chart  (abscissa length)
	private int	m_nBarCount;									// number of bars having data in this chart
	private int	m_nBarInterval;							// separation of bars in chart
	private int	m_nMaxBarInterval;					// max separation between bars, should be this value
	private int	m_nBarWidth;							// amount of space a bar takes up
	private int	m_nHalfBarWidth;						// for centering label over bar
	private int	m_nBarSpacing;							// separation between bars
	private int	m_nMaxBarVal;						// the value of the maximum length bar
	private float	m_fScalingFactor;					// so bar is relative length
	private milchartdatamodel m_LegendModel = null;

	private String setBackgroundColor = "";
	private int m_nLabelY;
	private int m_nLabelX;

	public milhbarchart()
		{super();
		} // end CTOR

	/*****************
	 * setLegendData
	 * 
	 * Sets the model used to display the legend data (below the chart).
	 * 
	 * @param milchartdatamodel model - contains the information to display
	 ****************/
	public void setLegendData(milchartdatamodel model)
	{
		m_LegendModel = model;
	}



	/**
	 * Lays out the chart from the current model and panel size. With no bars it returns before
	 * touching any field, so earlier layout values stay.
	 */
	public synchronized void startPanel()
		{
		m_nBarCount = m_Model.getNumElements();
		if (m_nBarCount == 0)
			{return;
			}
		// An interval of 40 gives a bar width of 26, a half width of 13 and spacing of 14.
		m_nBarInterval = 40;														 // 40 = interval height
		m_nBarWidth = (int)(m_nBarInterval * (2.0/3.0));				// width of bar is 2/3 of interval
		m_nHalfBarWidth = (int)(m_nBarInterval / 3.0);					// third of interval width
		m_nBarSpacing = m_nBarInterval - m_nBarWidth;

		m_nStartX = 120;
		m_nStopX = getSize().width - 30;
		// Five extra intervals leave room for the title, both axes and the scale hint. With 3 bars
		// the bottom is 320.
		m_nStopY = (m_nBarCount + 5) * m_nBarInterval;				// one interval between bottom 
																			// of chart & x-axis labels

		// make sure the chart takes up all available space,  m_nStopY needs to be more then the height
		// so that we can scroll the page to see the bottom label
		if(getSize().height < (m_nStopY * 1.1))
			{// the size has changed so we need to resize the panel??
			// Grows the panel by 10% when it is too short. With 3 bars, a panel 300 high becomes
			// 352 high and m_nStopY follows.
			this.setSize(getSize().width,(int)(m_nStopY * 1.1));
			m_nStopY = (int)(m_nStopY *1.1);
			}
		// Preferred height is another 10% past m_nStopY, so an enclosing scroller can reach the
		// bottom label.
		this.setPreferredSize(new Dimension(getWidth(),(int)(m_nStopY * 1.1)));

		m_nStartY = 50;
		m_nLabelY = m_nStartY;
		m_nLabelX = m_nStartX;
		
		m_nChartWidth = m_nStopX - m_nStartX;
		m_nChartHeight = m_nStopY - m_nStartY;

		// The longest bar spans 95% of the chart width. A width of 350 and a max of 1000 give
		// 0.3325 pixels per unit.
		m_nMaxBarVal = m_Model.getMaxValue();

		// use saturation drawing, i.e., don't allow label to be cut off if bar extends past scale
		if (m_nMaxBarVal > 0)
			{m_fScalingFactor = (float) m_nChartWidth / (float) m_nMaxBarVal * 0.95F;
			}
		else
			{
			// A max of zero or less has no scale to derive, so a fixed 1000 pixels per unit is
			// used.
			m_fScalingFactor = 1000F;
			} // end else
		}



	/*******************
	 * Paint
	 * Overridden from Jcomponent.
	 * Draws the chart.
	 * @param Graphics g - draws the component within frame
	 *******************/
	public synchronized void paint(Graphics g)
		{
		// Layout is redone on every paint so size and model changes take effect.
		startPanel();

		
		g.clearRect(0,0,getSize().width,getSize().height);

		// have to invalidate and validate because when the page is scrolled while updating the
		// component, the component does not always get prepared.
		invalidate();
		validate();
		// The script runs only under the web skin while AjaxSwing is running.
		if(AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning())
			AppContext.jsExec(setBackgroundColor);   

		// print title for the bar chart
		drawTitle(g, 1);
		
		
		// draw vertical axis
		g.setColor(Color.black);
		g.drawLine(m_nStartX, m_nStartY, m_nStartX, m_nStopY+m_nBarInterval); // vertical line

 		// The first bar's top sits one bar width below the top axis line, which the second
 		// label_X_axis call draws at m_nStartY.
 		int current_y = m_nStartY + m_nBarWidth;		//adjust start since we are start at 0

        for (int nCurrentBar = 0; nCurrentBar < m_nBarCount; nCurrentBar++)
			{	
			// Each bar occupies one 40-pixel row.
			draw_bar(nCurrentBar, m_nStartX, current_y, g);
 			current_y = current_y + m_nBarInterval;
			}

		// Leaves one interval below the last bar; label_X_axis adds another before drawing its
		// line.
		current_y = current_y + m_nBarInterval;

		//draw the X axis label close to the bottom (one interval away from longest bar)
		//forward direction
        label_X_axis(m_nStartX, m_nStartY, current_y, m_nStopX, g, true); // horizontal line

		//draw the X axis label further away (one interval away from label above)
		//reverse direction -- only to add more readability
        label_X_axis(m_nStartX, m_nStartY, m_nStartY - m_nBarInterval, m_nStopX, g, false); // horizontal line

		// Legend rows start two intervals below the last bar row.
		current_y = current_y + m_nBarInterval;
		
		//draw the legend if necessary
		draw_legend(g, current_y);
		
		}



	/**
	 * Draws the legend for the bar chart.
	 * 
	 * @param g		graphics object
	 * @param int nStartY - starting y location to start drawing the legend
	 */
	synchronized void draw_legend(Graphics g, int nStartY)
	{
		// we do not show the legend if there is no data model
		if (m_LegendModel == null)
			return;
		// Each row puts a dot at x 5 and the label at x 15, stepping by font height. The 14-point
		// font stays set on g afterwards.
		int nElements = m_LegendModel.getNumElements();
		if (nElements == 0)
			return;
		
		String sLabel;
		Color color;
		for (int i = 0; i < nElements; i++)
		{
			color = m_LegendModel.getColor(i);
			sLabel = m_LegendModel.getLabel(i);
			g.setColor(Color.black);
			g.setFont(g.getFont().deriveFont(14F));
			g.drawString(sLabel, 15, nStartY);
			g.setColor(color);
			// The 9-pixel dot is raised 10 pixels so it sits beside the text, above its baseline.
			g.fillOval(5, nStartY - 10, 9, 9);

			nStartY += g.getFontMetrics().getHeight();
		}
		
			
	}

	/**
	 * Draws one bar's segments in order. Values are lengths from the axis, not increments. A
	 * segment longer than all before it paints only the excess; a shorter one repaints from the
	 * axis over them. Scaled lengths 50 then 80 fill 0..50 then 50..80; 80 then 50 fill 0..80 then
	 * 0..50.
	 */
	synchronized void draw_bar(int nBarNum, int nStartX, int nStartY, Graphics g)
		{	

        int nMaxBarHeight = 0;		//used to position each segment of a bar
		int nLabelCenterX = nStartX + m_nHalfBarWidth;

		int nOldMaxBarHeight;
		String sValue = "";
		Polygon	ptsBarShape = new Polygon();
		boolean bDrawShadow = false;
    
		if (m_nLabelY < nStartY)
			m_nLabelY = nStartY;
 
		for (int i = 0; i < m_Model.getDataCount(nBarNum); i++)
        { 
			if (i == 0)
				{
				nMaxBarHeight = 0;
				// Labels for this bar restart just right of the axis.
				m_nLabelX = nStartX + 5;
				}

			int nBarVal = m_Model.getValue(nBarNum, i);
			// Any value that scales to 0 pixels, including 0 itself, is drawn 1 pixel wide.
			int nBarHeight = (int) (nBarVal * m_fScalingFactor);

			//make sure small numbers get some width
			if (nBarHeight == 0)
				{nBarHeight = 1;
				}

			nOldMaxBarHeight = 0;
			if (nBarHeight > nMaxBarHeight)
				{
				nOldMaxBarHeight = nMaxBarHeight;
				nMaxBarHeight = nBarHeight;
				nBarHeight -= nOldMaxBarHeight;
				bDrawShadow = true;
				}

			//if the color was set in the model then use it, otherwise use the default color
			Color color = m_Model.getColor(nBarNum, i);
			if (color == null)
				{
				// The palette index wraps every 16, so adjacent bars and segments start at shifted
				// colors.
				g.setColor((Color) colors[ (nBarNum + i) % 16]);		// more defaults
				}
			else
				{g.setColor(color);
				}

			  
			g.fillRect(nStartX + nOldMaxBarHeight, nStartY, nBarHeight, m_nBarWidth);

			// draw stroke
			g.setColor(Color.black);
			// The outline always spans the longest segment so far.
			g.drawLine(nStartX, nStartY, nStartX + nMaxBarHeight, nStartY);	// top line
			g.drawLine(nStartX + nMaxBarHeight, nStartY, nStartX + nMaxBarHeight, nStartY + m_nBarWidth);	// right
			g.drawLine(nStartX + nMaxBarHeight, nStartY, nStartX + nMaxBarHeight, nStartY + m_nBarWidth);   // right side
			g.drawLine(nStartX, nStartY + m_nBarWidth, nStartX + nMaxBarHeight, nStartY + m_nBarWidth);	// bottom line

			if (bDrawShadow)
				{
				bDrawShadow = false;
				g.setColor(Color.gray);
				// The shadow is drawn only when this segment extended the bar: a 6-pixel gray
				// strip under it, inset 4 pixels.
				g.fillRect(nStartX + 4, nStartY + m_nBarWidth, nMaxBarHeight - 4, 6);
				}


			setTitleFont(g);
			int nLabelY = nStartY + (m_nBarWidth/2);
			int nLabelX = nStartX + nOldMaxBarHeight + nBarHeight + 5;		// offset by 5, a "tag"

			if (color == null)
				{
				g.setColor((Color) colors[ (nBarNum + i) % 16]);		// more defaults
				}
			else
				{g.setColor(color);
				}


			// now draw label above the bar, up near top
			setLabelFont(g);
			String sBarLabel = m_Model.getLabel(nBarNum, i);
			g.setColor(Color.black);
			g.setFont(g.getFont().deriveFont(14F));
			// Labels sit 3 pixels above the bar top and run left to right, each advancing
			// m_nLabelX by its width plus 5.
			m_nLabelY = nStartY - 3;

			if (sBarLabel != null && !sBarLabel.equals(""))
				{			
				g.drawString(sBarLabel,m_nLabelX,m_nLabelY);
				m_nLabelX = m_nLabelX + g.getFontMetrics().stringWidth(sBarLabel) + 5;
				}
					
			// if we want a description in line with the bar...
			String sDescription = m_Model.getDescription(nBarNum, i);			
			if (sDescription != null && !sDescription.equals(""))
				{
				sBarLabel = sDescription;				
				g.setFont(g.getFont().deriveFont(14F));
				// The description goes in the left margin at x 5, level with the bar middle. It
				// also shifts the next label right by its width plus 3.
				g.drawString(sBarLabel, 5, nStartY + (m_nBarWidth / 2));
				m_nLabelX = m_nLabelX + g.getFontMetrics().stringWidth(sBarLabel) + 3;
				}
			}
			
		return;
		} // end draw_bar()



	/**
	 * Draws an axis line one interval below nStopY, with ticks every nIncrement data units placed
	 * by m_fScalingFactor until they pass nStopX. Numbers sit on the line as a baseline, and ticks
	 * hang 5 pixels below it.
	 */
	synchronized void label_X_axis(int nStartX, int nStartY, int nStopY, int nStopX,
												Graphics g, boolean bShowScale)
		{	

		//loop to find lead char position or if a tick needs to be drawn
		int nIncrement = calculate_axis_increment(m_nMaxBarVal);

		if (nIncrement <= 0)
			{
			// Forced positive so the tick loop always advances.
			nIncrement = 1;
			}
				
		int nXPos = nStartX;
		setTitleFont(g);
		g.setColor(Color.black);

		//determine if scale should be reduced
		int nMod = 1;
		// Tick numbers are divided by a power of ten until the max is at most 1000. A max of
		// 30,000,000 gives nMod 100,000 and labels up to 300.
		while(m_nMaxBarVal / nMod > 1000)		//really huge number
			{
			nMod *= 10;
			}
		//---------------------- draw horizontal axis ----------------
		//
		int nStartYLabel = nStopY + m_nBarInterval;
		g.drawLine(m_nStartX, nStartYLabel, m_nStopX, nStartYLabel);
		for (int nHashMark = 0; nXPos < nStopX; )
			{
			
			// Adding nIncrement can overflow int into negatives; stopping here also skips the
			// scale hint.
			if (nHashMark < 0)		//fail-safe
				{
				return;
				}
			
			//draw-in markers on axis
			int nHashMarkLengh = 5;
			int nXScaled = (int)(nHashMark * m_fScalingFactor);
			nXPos = nXScaled + nStartX;

			if (nXPos > nStopX)
				{
				break;
				}
				
			g.drawLine(nXPos, nStartYLabel, nXPos, nStartYLabel + nHashMarkLengh);

			// print the data numbers along horizontal axis
			String sHashMarkLabel = new String(new Integer(nHashMark / nMod).toString());
			g.setFont(g.getFont().deriveFont(14F));
			g.drawString(sHashMarkLabel, nXPos, nStartYLabel);

			nHashMark += nIncrement;		//move to next hash mark
			}
			
		//give a hint if scaling is larger than 1
		nStartYLabel += m_nBarInterval;
		// The hint appears only for the call with bShowScale, one interval below the axis.
		if (bShowScale && nMod > 1)
			{g.drawString("Scale * " + nMod, nStartX + 10, nStartYLabel);
			}

		return;
		}

	/**
	 * setBackgroundColorCommand
	 * 
	 * @param cmd - script We set this to send to the threadlet when
	 * updating the cell
	 */
	public void setBackgroundColorCommand(String cmd) 
	{
		// This script is passed to AppContext.jsExec on every paint under the web skin.
		setBackgroundColor = cmd;
		} // setBackgroundColorCommand ***/


	/*********
	 * main
	 * 
	 * main method for testing in standalone
	 *********/
	public static void main(String args[])
		{
		mildebug.iiistart(args);
		JFrame baseFrame = new JFrame();
		
		milhbarchart chart = new milhbarchart();
		milchartdatamodel model = new milchartdatamodel();

		milchartdata data = new milchartdata(10, Color.red, "Label1", "Descpt1", 0);
		model.addChartElement(data);

		// testing mix of sub-bars and single bars
		Vector v = new Vector();
		data = new milchartdata(200000, Color.blue, "a", "1", 0);
		model.addChartElement(data);
		data = new milchartdata(500000, Color.green, "c", "3", 1);
		model.addChartElement(data);
		data = new milchartdata(200000, Color.blue, "d", "1", 0);
		model.addChartElement(data);
		data = new milchartdata(1000000, Color.pink, "e", "2", 0);
		v.add(data);
		data = new milchartdata(40000, Color.green, "f", "3", 1);
		v.add(data);
		data = new milchartdata(200, Color.blue, "g", "1", 0);
		v.add(data);
		data = new milchartdata(30000000, Color.pink, "h", "2", 0);
		v.add(data);
		model.addChartElement(v);
		v = new Vector();
		data = new milchartdata(540000, Color.green, "i", "3", 1);
		v.add(data);
		data = new milchartdata(250000, Color.blue, "j", "1", 0);
		v.add(data);
		data = new milchartdata(100000, Color.pink, "k", "2", 0);
		v.add(data);
		model.addChartElement(v);
		v = new Vector();
		data = new milchartdata(50, Color.green, "l", "3", 1);
		v.add(data);
		data = new milchartdata(1, Color.blue, "m", "1", 0);
		v.add(data);
		data = new milchartdata(2, Color.pink, "n", "2", 0);
		v.add(data);
		data = new milchartdata(5, Color.green, "o", "3", 1);
		v.add(data);
		model.addChartElement(v);

		data = new milchartdata(500, Color.green, "Label3", "Descpt3", 1);
		model.addChartElement(data);
		data = new milchartdata(1000, Color.pink, "Label4", "Descpt4", 0);
		model.addChartElement(data);

		chart.setModel(model);
		chart.setTitle("Dana's Test");
		baseFrame.setSize(500, 500); 
		chart.setSize(500, 500);
		baseFrame.getContentPane().add(chart);
		// startPanel runs before pack so the model-based preferred size is set when the frame lays
		// out.
		chart.startPanel();
		baseFrame.pack();
		baseFrame.setVisible(true); 

		}
} // end class
