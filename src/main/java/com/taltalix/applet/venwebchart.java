package com.taltalix.applet;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

/**
   This abstract class is a generic chart class that in conjunction with its
   subclasses implements a fully featured html chart.
*/
public abstract class venwebchart extends Applet
{
   /**
    * Static, so every chart instance shares these fonts; each construction reassigns them.
    */
   private static Font titleFont;
   private static Font labelFont;

   /**
      Initializes the font information for this class
   */
   public venwebchart() 
   {
      titleFont = new Font( "TimesRoman", Font.BOLD, 12 );
      labelFont = new Font( "TimesRoman", Font.BOLD, 9 );

   }

     /**
        Calculates the proper increment on the axis for the specified maximum value
        @param max_bar_value  the maximum value for which we seek a good axes interval
        @return the increment on the axis at which hash marks will be drawn
     */
    public int calculate_axis_increment( int max_bar_value )
    {
        int         best_divisor = 1;
        int         multiplying_factor = 1;
        float       number_divisions;
        float       normalized_bar_value = (float)max_bar_value;
        float       best_granularity = (float)9999999.0;
        float       granularity;
        float       divisors[] = {1.0f, 5.0f, 10.0f, 20.0f, 25.0f, 50.0f};

        if ( max_bar_value < 0 )
        	return (int)(max_bar_value / 10.0);

        // force the max value to be < 1000
        multiplying_factor = 1;
        // Each division by 10 is remembered in multiplying_factor so the result is scaled back up.
        while( normalized_bar_value > 1000 )
        {
            normalized_bar_value = normalized_bar_value / 10;
            multiplying_factor *= 10;
        }

        if ( normalized_bar_value > 500 )
        {
            multiplying_factor *= 2;
            normalized_bar_value /= 2;
        }

        // calculate the optimum number of points on the x-axis
        for( int i = 0; i < 6; i++ )
        {
            if ( i == 0 )
                number_divisions = normalized_bar_value;
            else
                number_divisions = normalized_bar_value / divisors[i];

            granularity = (float)10.0 - number_divisions;

            if ( granularity < 0 )
                granularity = (float)( -1.0 * granularity );

            if ( granularity < best_granularity )
            {
                best_divisor = i;
                best_granularity = granularity;
            }
        }

        return (int)(divisors[best_divisor] * multiplying_factor);
    }


    /**
    	This method finds the maximum bar value, assuming there is only one
    	maximum value
    */
    protected int get_max_value( int number_elements )
    {
        int         element_value;
        int         element_number;
        int         max_value = -1;
        boolean     found = false;
        String      parameter;

        for ( element_number = 0; element_number < number_elements; element_number++)
        {
            parameter = getParameter( "value" + element_number );

            if ( parameter != null )
            {
                element_value = Integer.parseInt( parameter );

                if ( !found || element_value > max_value )
                {
                    max_value = element_value;
                    found = true;
                }
            }
        }

        return max_value;
    }


	protected void setTitleFont( Graphics g )
	{
		 g.setFont( titleFont );
	}



    /**
     * Centers title1, and title2 below it, at the top or bottom edge. Edge 0 means bottom. The
     * caller's font and color are restored.
     */
    protected void drawTitle( Graphics g, int edge )
    {
    	int start_x;
    	int start_x2 = 0;
    	int start_y;
    	Font originalFont;
    	Color originalColor;
    	String  title;
    	String  title2;

    	originalFont = g.getFont();
    
    	originalColor = g.getColor();

    	if ( edge == 0 )
    		edge = BOTTOM_EDGE;

        // get the user's chart title and print it
        title = getParameter("title1");
        if ( title == null )
            title = "Acme Chart";
            
        title2 = getParameter("title2");

        setTitleFont( g );
        g.setColor( olive );
        
        start_x = (int)((getSize().width - g.getFontMetrics().stringWidth( title )) / 2.0);
        if ( title2 != null )
        {
	        start_x2 = (int)((getSize().width - g.getFontMetrics().stringWidth( title2 )) / 2.0);
        }


        if ( edge == TOP_EDGE )
        {
        	start_y = g.getFontMetrics().getHeight();
        	g.drawString( title, start_x, start_y );
        	
        	if ( title2 != null )
        	{
        		start_y = g.getFontMetrics().getHeight() * 2;
        		g.drawString( title2, start_x2, start_y );
        	}
        }
        else // bottom edge.  title2, if it exists, will appear below title1
		{
			if ( title2 != null )
			{
				// At the bottom title2 takes the last line, so title1 moves up one font height.
				start_y = getSize().height - g.getFontMetrics().getDescent() - g.getFontMetrics().getHeight() ;
				g.drawString( title, start_x, start_y );
				start_y  = getSize().height - g.getFontMetrics().getDescent() ;
				g.drawString( title2, start_x2, start_y );
			}
			else
			{
			start_y = getSize().height - g.getFontMetrics().getDescent() ;
			g.drawString( title, start_x, start_y );
			}
		}
		
       	g.setFont( originalFont );
        g.setColor( originalColor );
    }

    protected void setLabelFont( Graphics g )
	{
		g.setFont( labelFont );
	}

   /**
    * The second eight entries repeat the first eight, so bar colors cycle every 8 bars.
    */
   protected static Object []colors = {
                    Color.red,Color.blue,
                    new Color(0, 127, 0), new Color(128,63, 0),
                    new Color(255,128,64), new Color(0,0,123),
                    new Color(141,28,155), new Color(0,60,57),
                    Color.red,Color.blue,
                    new Color(0, 127, 0), new Color(128,63, 0),
                    new Color(255,128,64), new Color(0,0,123),
                    new Color(141,28,155), new Color(0,60,57)
                   };

	/**
	 * Same color as the third bar.
	 */
	protected static Color olive = (Color)colors[2];

   /**
    * Used as signs: label_X_axis multiplies hatch length by the edge.
    */
   protected static final int TOP_EDGE = -1;
    protected static final int BOTTOM_EDGE = 1;
}
