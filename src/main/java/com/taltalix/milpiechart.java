/*
 * Draws a pie chart from the chart model held by milwebchart, one slice per element, with each
 * element's value taken as a percentage of the whole. paint picks between two paths: under the web
 * skin with AjaxSwing running, drawPie builds a JavaScript graph(...) call and hands it to
 * AppContext.jsExec; otherwise startPanel sizes the pie and drawSlice draws each slice and its
 * legend line with Swing. Slices are laid end to end through a running total, and each drawSlice
 * call moves the shared legend position m_nLabelY down one line, so paint resets it first.
 */
package com.taltalix;

import com.creamtec.ajaxswing.AjaxSwingManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Polygon;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

public class milpiechart extends milwebchart
{
    // number of slices in the pie
    private int number_slices;

    // radius
    private int radius = 100;

    // x coord of center of pie
    private int center_x = 275;

    // y coord of center of pie
    private int center_y = 130;

    // initial x coord of label display
    private int m_nLabelX = 25;

    // initial y coord of label display
    private int m_nLabelY = 25;

    private String pieChartContainerId = "";

    /**
     * Maps each java.awt.Color constant to its field name so drawPie can send colors by name.
     */
    private static Map<Color,String> colorMap = new HashMap<Color,String>();
    
    static {
        // Built only under the same condition that makes paint use drawPie, the only reader of the
        // map.
        if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
            milpiechart.makeColorMap();
        }
    }
    
    public milpiechart()
    {
    }

    /**
     * Sets the centre and radius that drawSlice uses, so it must run before slices are drawn; e.g.
     * a 500 by 500 panel gives centre (270, 290) and radius 166 (500/3).
     */
    public synchronized void startPanel()
    {
        number_slices = m_Model.getNumElements();

        center_x = getSize().width / 2 + 20;

        // TODO - Fix this hack!!
        center_y = (getSize().height / 2) + 40;

        if (getSize().width < getSize().height)
            radius = getSize().width / 3;
        else
            radius = getSize().height / 3;

        // safe side heights are 25 pixel label display intervals
        setPreferredSize(new Dimension(getWidth(), number_slices*25));
    }

    public synchronized void paint(Graphics g)
    {
        if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
            drawPie();
            return; // Don't need to use swing
        }
        
        // Otherwise, use swing drawing...
        
        // TODO, figure out why first entry appears off screen?
        m_nLabelY = 20;
        g.setFont(g.getFont().deriveFont(100f));

        // request global re-presentation
        g.clearRect(0, 0, getSize().width, getSize().height);
        invalidate();
        validate();

        // Runs on every paint, so resizing the component moves and scales the pie.
        startPanel() ;

        int end_previous = 0;
        int percentage;

        // TODO: if there is no title (milchartpanel.title) omit this
        setTitleFont(g);
        drawTitle(g, 1);

        // Each value is a share of 100; values 10, 20, 50, 20 give slices spanning 0-10, 10-30,
        // 30-80 and 80-100. Colors repeat after 25 elements because of i%25.
        for (int i = 0; i < m_Model.getNumElements(); i++) {
            percentage = m_Model.getValue(i, 0);

            String sLabel = m_Model.getLabel(i, 0);

            // make sure to use previous value
            drawSlice(end_previous, end_previous+= percentage, (Color)colors[i%25], g, sLabel);
        }
    }

    /**
     * percent_start and percent_stop are positions on a 0 to 100 scale around the circle; the
     * slice is drawn only when it spans at least 1, but its label is always added to the legend
     * column at m_nLabelX, m_nLabelY.
     */
    synchronized void drawSlice(int percent_start, int percent_stop, Color slice_color, Graphics g, String label)
    {
        Polygon slice = new Polygon();
        int percentage = percent_stop - percent_start;

        // Only draw the label text if the piece is too small to see...
        if (percentage < 1) {
            g.setColor(Color.black);
            g.setFont(g.getFont().deriveFont(16f));
            g.drawString(label, m_nLabelX, m_nLabelY);
            // increment y coord for next label
            m_nLabelY += g.getFontMetrics().getHeight();
            
            return;
        }

        slice.addPoint(center_x, center_y);
        // One arc point per whole percent; shifting by 25 puts 0 percent at the top because screen
        // y grows downward, e.g. percent 0 gives angle -π/2 and the point (center_x, center_y -
        // radius), and slices run clockwise. A 10 percent slice gets 11 arc points.
        for (int i = percent_start - 25; i <= percent_stop - 25; i++)
        {	
            int x = (int) (center_x + radius * Math.cos((i * 2 * Math.PI) / 100));
            int y = (int) (center_y + radius * Math.sin((i * 2 * Math.PI) / 100));

            slice.addPoint(x, y);
        }
        slice.addPoint(center_x, center_y);

        g.setColor(slice_color);
        g.drawPolygon(slice);
        g.fillPolygon(slice);

        // define the border of the slice
        g.setColor(Color.black);
        g.drawPolygon(slice);

        // draw the two value pie marks
        g.setColor(Color.black);
        int x = (int) (center_x + radius * Math.cos(((percent_start - 25) * 2 * Math.PI) / 100));
        int y = (int) (center_y + radius * Math.sin(((percent_start - 25) * 2 * Math.PI) / 100));
        g.drawLine(center_x, center_y, x, y);
        x = (int) (center_x + radius * Math.cos(((percent_stop - 25)* 2 * Math.PI) / 100));
        y = (int) (center_y + radius * Math.sin(((percent_stop - 25) * 2 * Math.PI) / 100));
        g.drawLine(center_x, center_y, x, y);

        float label_percent_angle = (float) ((((percent_start - 25) + (percentage/2)) * 2 * Math.PI) / 100);
        int median = (percent_start + (percentage/2));

        // draw the legend
        g.setColor(Color.black);
        g.setFont(g.getFont().deriveFont(16f));
        g.drawString(label, m_nLabelX, m_nLabelY);
        g.setColor(slice_color);
        // The 15 by 15 swatch sits just left of the label, its bottom edge one pixel above the
        // text baseline.
        g.fillOval(m_nLabelX - 16, m_nLabelY - 16, 15, 15);

        // increment y coord for next label
        m_nLabelY += g.getFontMetrics().getHeight();
    }
    
    public void setPiechartContainerId(String id) {
        pieChartContainerId = id;
    }
    
    /**
     * Reads every public field of Color whose type is Color; the lowercase and uppercase constants
     * of one color are the same key, so the stored name depends on the order getFields returns
     * them, which drawPie evens out with toLowerCase.
     */
    private static void makeColorMap() {
        for (Field f: Color.class.getFields()) {
            if (f.getType() == Color.class) {
                try {
                    Color c = (Color)f.get(null);
                    colorMap.put(c, f.getName());
                } catch (IllegalAccessException e) {
                    System.out.println("At milpiechart, failed to get color set due to " + e.toString());
                }
            }
        }
    }
    
    
    private void drawPie() {
        
        String values = "[";
        String labels = "[";
        String valueColors = "[";
        String type = "'pie'";
        String textPosition = "'none'";
        String titleColor = "'green'";
        String height = "'500'";
        String width = "'100%'";

        boolean first = true;
        int end_previous = 0;
        int percentage;
        for (int i = 0; i < m_Model.getNumElements(); i++) {

            // Negative values are sent as 0 and so are colored white below.
            percentage = Math.max(m_Model.getValue(i, 0), 0);
            String label = m_Model.getLabel(i, 0);
            // escape for use inside a single-quoted JS string
            label = label.replace("\\", "\\\\").replaceAll("'", "\\\\'");
            Color color = (Color)colors[i%25];
            String colorName = colorMap.get(color);
            
            // A color with no constant name, or white itself, is sent as an empty string.
            if (percentage == 0) {
                colorName = "white";
            } else if (colorName == null || colorName.equalsIgnoreCase("white")) {
                colorName = "";
            }
            
            if (first) {
                values += String.valueOf(percentage);
                labels += "'" + label + "'";
                valueColors += "'" + colorName.toLowerCase() +"'";
                first = false;
            } else {
                values += "," + String.valueOf(percentage);
                labels += "," + "'" + label + "'";
                valueColors += "," + "'" + colorName.toLowerCase() +"'";
            }
        }

        // Escaped the same way as labels; a null title becomes an empty string.
        String title = m_sTitle == null ? "" : m_sTitle.replace("\\", "\\\\").replace("'", "\\'");

        // Two elements give a call shaped like
        // graph('id',[10,90],['A','B'],'pie','none',['c1','c2'],'500','100%','T','green');
        String pieChart = "graph('" + pieChartContainerId + "'," 
            + values + "]," 
            + labels + "],"
            + type + "," 
            + textPosition + "," 
            + valueColors + "]," 
            + height + "," 
            + width + "," 
            + "'" + title + "'," 
            + titleColor + ");";
        
        AppContext.jsExec(pieChart);
        
    }

    /**
     * Shows the chart in a 500 by 500 frame with four sample elements whose values sum to 100.
     */
    public static void main (String args[])
    {
        mildebug.iiistart(args);
        JFrame frame = new JFrame();
        milpiechart panel = new milpiechart();

        // pass the element list in
        milchartdatamodel model = new milchartdatamodel();
        milchartdata data = new milchartdata(10, Color.red, "Label1", "Descpt1", 0);
        model.addChartElement(data);
        data = new milchartdata(20, Color.blue, "Label2", "Descpt2", 0);
        model.addChartElement(data);
        data = new milchartdata(50, Color.green, "Label3", "Descpt3", 1);
        model.addChartElement(data);
        data = new milchartdata(20, Color.pink, "Label4", "Descpt4", 0);
        model.addChartElement(data);

        panel.setModel(model);
        panel.setTitle("Pat's Test");

        frame.setSize(500, 500);
        panel.setSize(500, 500);

        frame.getContentPane().add(panel);
        frame.getContentPane().add(panel);
        panel.startPanel() ;

        frame.pack();
        frame.setVisible(true);
    };
}
