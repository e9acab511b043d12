/*
 * Draws money figures as horizontal bar charts, either for one fund or for a group of rows. A
 * single fund is found by name in a hash that maps the name to a row index in a table model. A
 * group is read row by row from a hierarchical table model. Callers set the models, then call
 * pack() or startPanel() once to build the button row and the scrolling chart, and then call
 * showFundGraph or showGroupGraph. The two buttons switch m_nGraphDisplay between percent and
 * value mode and redraw whichever view m_bDisplayFund marks as current, each time building a new
 * chart data model. The panel can also print the chart, scaled to the page width and split by
 * height across pages.
 */
package com.taltalix;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.creamtec.ajaxswing.core.NameUtils;
import com.taltalix.connect.money;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JScrollPane;

// WARNING!!
// This class is dependent on the fundhiertablemodel!
//
public class hierhbarchartpanel extends iiipanel implements ActionListener, Printable
{
   /**
    * Modes for m_nGraphDisplay. showGroupGraph draws nothing new for any other value.
    * createFundBarChart treats every value other than SHOW_VALUE_GRAPH as percent mode, unless the
    * appropriation is zero.
    */
   public static final int SHOW_PERCENT_GRAPH = 0;
   public static final int SHOW_VALUE_GRAPH = 1;
   public static milstring m_String = milstring.getInstance();
   /**
    * Guards pack() so that the layout is built only once; a second build would add the button
    * panel and scroll pane again.
    */
   private boolean m_bPacked= false; // check to see if the panel was packed
   /**
    * Created in the constructor, so setChartDataModel can be called before pack().
    */
   private milhbarchart m_ChartPanel;
   /**
    * Group source: column 0 holds the row label as a String, and columns 1 to 3 hold money values
    * for appropriation, expenditure and encumbrance; the last row is never charted.
    */
   private fundhiertablemodel m_FundTableModel = null;
   /**
    * Maps a fund name to an Integer row index in m_FundModel.
    */
   private Hashtable m_FundHash = null;
   /**
    * Fund source, read through columns named "appro", "expend" and "lien" that hold Strings parsed
    * into money.
    */
   private miltablemodel m_FundModel = null;
   private iiipanel m_ButtonPanel = null;
   /**
    * These stay null until createButtonPanel runs inside pack(). showGroupGraph and
    * createFundBarChart use them, so pack() must run before any graph is shown.
    */
   private JButton m_ValuesAsPercentButton, m_ValuesAsDollars;
   private int m_nGraphDisplay = SHOW_PERCENT_GRAPH;
   /**
    * m_sTitle and m_sFund keep the last group and fund names, so the no-argument show methods used
    * by the button handler redraw the same view.
    */
   private String m_sTitle = "";
   private String m_sFund = "";
   /**
    * Set true by showFundGraph and false by showGroupGraph; actionPerformed reads it to choose
    * which view to redraw.
    */
   private boolean m_bDisplayFund = false;

   /**
    * Only creates the chart and an empty button panel; the layout is deferred to pack().
    */
   public hierhbarchartpanel()
   {
      m_ChartPanel = new milhbarchart();
      m_ButtonPanel = new iiipanel();
   }

   /**
    * Only stores the mode; it takes effect on the next show call.
    */
   public void setGraphMode( int nMode )
   {
      m_nGraphDisplay = nMode;
   }

   public void setFundTableModel( fundhiertablemodel dm )
   {
      m_FundTableModel = dm;
   }

   public void setFundModel( miltablemodel fm )
   {
      m_FundModel = fm;
   }

   /**
    * Sets the chart's model directly; the next show call replaces it with a newly built model.
    */
   public void setChartDataModel( milchartdatamodel dm )
   {
      m_ChartPanel.setModel( dm );
   }

   public void setFundHashTable( Hashtable fh )
   {
      m_FundHash = fh;
   }

   /**
    * Places the two buttons side by side at grid columns 0 and 1, both reporting to this panel's
    * actionPerformed.
    */
   private iiipanel createButtonPanel()
   {
      m_ValuesAsPercentButton = computil.getJButton("Show Graph as &Percentages");
      m_ValuesAsDollars = computil.getJButton("Show Graph as &Money");
      m_ButtonPanel.setLayout( new GridBagLayout() );
      m_ButtonPanel.add(m_ValuesAsPercentButton, new iiigbc(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE));
      m_ButtonPanel.add(m_ValuesAsDollars, new iiigbc(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE));
      m_ValuesAsDollars.addActionListener( this );
      m_ValuesAsPercentButton.addActionListener( this );
      return m_ButtonPanel;
   }

   /**
    * Delegates to pack(), so repeated calls have the same once-only effect.
    */
   public void startPanel()
   {
      pack();
   }
   // You should call this method before adding the panel to another
   // container.  It pack()s everything nicely.
   public void pack()
   {
      // Return if the panel has already been packed
      if ( m_bPacked )
         return;

      // The chart is started before it is wrapped in the scroll pane and added below.
      m_ChartPanel.startPanel();
      createButtonPanel();

      setLayout( new BorderLayout() );
      add(m_ButtonPanel, BorderLayout.SOUTH);

      // The scroll pane lets a chart taller than the panel be scrolled, with the buttons staying
      // fixed in the south region.
      JScrollPane scrollPane = new JScrollPane( m_ChartPanel );

      // Under the web skin with AjaxSwing running, gives the chart a jQuery command that sets the
      // first div inside the viewport's element to a white background. The element id comes from
      // the viewport's component name.
      if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
          String barChartContainerId = NameUtils.getComponentName(scrollPane.getViewport());
          m_ChartPanel.setBackgroundColorCommand("$('#"+barChartContainerId+"').find('div').eq(0).css('background-color','white');");
      }

      add( scrollPane, BorderLayout.CENTER);

      // set the flag to indicate that pack() has been called
      m_bPacked = true;
   }
   /**
    * Redraws the fund recorded by the last showFundGraph(String) call.
    */
   public void showFundGraph()
   {
      showFundGraph( m_sFund );
   }

   /**
    * The mode flag and the name are recorded before drawing, so a later button click redraws this
    * same fund.
    */
   public void showFundGraph( String sFundName )
   {
      m_bDisplayFund = true;
      m_sFund = sFundName;
      createFundBarChart( sFundName );
   }

   public void showGroupGraph()
   {
      showGroupGraph( m_sTitle );
   }

   /**
    * Shows and enables both buttons, then disables the one for the current mode, so the user can
    * only switch to the other mode. For example, in SHOW_VALUE_GRAPH mode only the percentages
    * button stays clickable.
    */
   public void showGroupGraph( String sNameOfGroup )
   {
      m_bDisplayFund = false;
      m_ValuesAsPercentButton.setVisible(true);
      m_ValuesAsDollars.setVisible(true);
      m_ValuesAsPercentButton.setEnabled( true );
      m_ValuesAsDollars.setEnabled( true );

      m_sTitle = sNameOfGroup;
      if( m_nGraphDisplay == SHOW_VALUE_GRAPH )
      {
         m_ValuesAsDollars.setEnabled( false );
         createGroupValueBarChart(sNameOfGroup);
      } else if( m_nGraphDisplay == SHOW_PERCENT_GRAPH )
      {
         m_ValuesAsPercentButton.setEnabled( false );
         createGroupPercentBarChart( sNameOfGroup );
      }
   }
   private void createGroupPercentBarChart( String sGroupName )
   {
      // milhbarchart.colors[21] // appro
      // milhbarchart.colors[24] // expend
      // milhbarchart.colors[18] // encumbrance
      Color[]colors = new Color[3];
      colors[0] = Color.blue;
      colors[1] = Color.red;
      colors[2] = Color.green;

      // Column positions are fixed here rather than looked up by name, as they are in
      // createFundBarChart.
      int nApproCol = 1;
      int nExpendCol = 2;
      int nEncumCol = 3;
      if( m_FundTableModel == null ) {
         System.out.println("Fund Model is null");
         return;
      }

      milchartdatamodel chartData = new milchartdatamodel();
      // The last row is skipped, so one row or none leaves nothing to plot; the chart gets an
      // empty model and the title.
      if( m_FundTableModel.getRowCount() <= 1 )
      {
         m_ChartPanel.setModel( chartData );
         m_ChartPanel.setTitle( sGroupName );
         m_ChartPanel.startPanel();
         m_ChartPanel.revalidate();
         m_ChartPanel.repaint();
         return;
      }
      // Loop through the table model, skipping the last row
      for( int i = 0; i < m_FundTableModel.getRowCount() - 1; i++ )
      {
         // Get the appropriation
         money appro = (money)(m_FundTableModel.getValueAt(i,nApproCol));
         // Get the expenditures
         money expend = (money)(m_FundTableModel.getValueAt(i,nExpendCol));
         // Get the encumbrances
         money encum = (money)(m_FundTableModel.getValueAt(i,nEncumCol));

         // Each cell is cast to money, so a cell holding any other type throws ClassCastException.
         long lExpend = expend.valueOf();
         long lEncum = encum.valueOf();
         long lAppro = appro.valueOf();
         int nExpendPercent = 0;
         int nEncumPercent = 0;
         int nApproPercent = 0;

         // Each row becomes one chart element: a Vector of three bars (appropriation, expenditure,
         // encumbrance) that all carry the row label from column 0.
         Vector v = new Vector();
         // With appropriation 2000, expenditure 500 and encumbrance 250 the bars are 100, 25 and
         // 12. The int cast truncates, so 12.5 becomes 12.
         if( lAppro > 0 )
         {
            nExpendPercent = (int)((float)(lExpend) / (float)(lAppro) * 100f);
            nEncumPercent = (int)((float)(lEncum) / (float)(lAppro) * 100f);
            nApproPercent = 100;
         }else
         {
              // With appropriation zero or negative, dividing by .01 gives about 100 times the raw
              // amount, truncated to an int, and the appropriation bar stays at 0.
              nExpendPercent = (int)(float)((float)(lExpend) / .01);
              nEncumPercent = (int)(float)((float)(lEncum) / .01);
         }
         // Only the row label is filled in; the bar's text argument is left empty.
         milchartdata element = new milchartdata( nApproPercent,
                                                  (Color)milhbarchart.colors[21],
                                                  "",
                                                  (String)m_FundTableModel.getValueAt(i, 0),
                                                  0 );
         v.addElement( element );
         element = new milchartdata( nExpendPercent,
                                     (Color)milhbarchart.colors[24],
                                     "",
                                     (String)m_FundTableModel.getValueAt(i, 0),
                                     0 );
         v.addElement( element );
         element = new milchartdata( nEncumPercent,
                                     (Color)milhbarchart.colors[18],
                                     "",
                                     (String)m_FundTableModel.getValueAt(i, 0),
                                     0 );
         v.addElement( element );

         chartData.addChartElement( v );
      }
      // Build the legend for the chartpanel
      milchartdatamodel legendData = new milchartdatamodel();
      // The legend lists encumbrance, expenditure and appropriation, each with value 0, in the
      // same colors used for the bars.
      milchartdata legendElement = new milchartdata( 0,
                                                     (Color)milhbarchart.colors[18],
                                                     "Encumbrance",
                                                     "Encumbrance",
                                                     0 );
      legendData.addChartElement( legendElement );
      legendElement = new milchartdata( 0,
                                        (Color)milhbarchart.colors[24],
                                        "Expenditure",
                                        "Expenditure",
                                        0 );
      legendData.addChartElement( legendElement );
      legendElement = new milchartdata( 0,
                                        (Color)milhbarchart.colors[21],
                                        "Appropriation",
                                        "Appropriation",
                                        0 );
      legendData.addChartElement( legendElement );
      // The legend and model are set before startPanel, and revalidate and repaint make the new
      // bars and layout visible.
      m_ChartPanel.setLegendData(legendData);
      m_ChartPanel.setModel( chartData );
      m_ChartPanel.setTitle( sGroupName );
      m_ChartPanel.startPanel();
      m_ChartPanel.revalidate();
      m_ChartPanel.repaint();
   }

   /**
    * Charts the same rows and legend as the percent chart, but uses the raw amounts. Casting long
    * to int keeps only the low 32 bits, so amounts outside the int range appear wrapped.
    */
   private void createGroupValueBarChart( String sGroupName )
   {
      // milhbarchart.colors[21] // appro
      // milhbarchart.colors[24] // expend
      // milhbarchart.colors[18] // encumbrance
      Color[]colors = new Color[3];
      colors[0] = Color.blue;
      colors[1] = Color.red;
      colors[2] = Color.green;

      int nApproCol = 1;
      int nExpendCol = 2;
      int nEncumCol = 3;
      if( m_FundTableModel == null ) {
         System.out.println("Fund Model is null");
         return;
      }

      milchartdatamodel chartData = new milchartdatamodel();
      // As in the percent chart, the skipped last row leaves nothing to plot when there is one row
      // or none.
      if( m_FundTableModel.getRowCount() <= 1 )
      {
         m_ChartPanel.setModel( chartData );
         m_ChartPanel.setTitle( sGroupName );
         m_ChartPanel.startPanel();
         m_ChartPanel.revalidate();
         m_ChartPanel.repaint();
         return;
      }

      // Loop through the table model, skipping the last row
      for( int i = 0; i < m_FundTableModel.getRowCount() - 1; i++ )
      {
         // Get the appropriation
         money appro = (money)(m_FundTableModel.getValueAt(i,nApproCol));
         // Get the expenditures
         money expend = (money)(m_FundTableModel.getValueAt(i,nExpendCol));
         // Get the encumbrances
         money encum = (money)(m_FundTableModel.getValueAt(i,nEncumCol));

         long lExpend = expend.valueOf();
         long lEncum = encum.valueOf();
         long lAppro = appro.valueOf();

         Vector v = new Vector();

         // For appropriation 2000, expenditure 500 and encumbrance 250 the bars are 2000, 500 and
         // 250, in the units that money.valueOf returns.
         milchartdata element = new milchartdata( (int)(lAppro),
                                                  (Color)milhbarchart.colors[21],
                                                  "",
                                                  (String)m_FundTableModel.getValueAt(i, 0),
                                                  0 );
         v.addElement( element );
         element = new milchartdata( (int)(lExpend),
                                     (Color)milhbarchart.colors[24],
                                     "",
                                     (String)m_FundTableModel.getValueAt(i, 0),
                                     0 );
         v.addElement( element );
         element = new milchartdata( (int)(lEncum),
                                     (Color)milhbarchart.colors[18],
                                     "",
                                     (String)m_FundTableModel.getValueAt(i, 0),
                                     0 );
         v.addElement( element );

         chartData.addChartElement( v );
      }
      // Build the legend for the chartpanel
      milchartdatamodel legendData = new milchartdatamodel();
      milchartdata legendElement = new milchartdata( 0,
                                                     (Color)milhbarchart.colors[18],
                                                     "Encumbrance",
                                                     "Encumbrance",
                                                     0 );
      legendData.addChartElement( legendElement );
      legendElement = new milchartdata( 0,
                                        (Color)milhbarchart.colors[24],
                                        "Expenditure",
                                        "Expenditure",
                                        0 );
      legendData.addChartElement( legendElement );
      legendElement = new milchartdata( 0,
                                        (Color)milhbarchart.colors[21],
                                        "Appropriation",
                                        "Appropriation",
                                        0 );
      legendData.addChartElement( legendElement );
      m_ChartPanel.setLegendData(legendData);
      m_ChartPanel.setModel( chartData );
      m_ChartPanel.setTitle( sGroupName );
      m_ChartPanel.startPanel();
      m_ChartPanel.revalidate();
      m_ChartPanel.repaint();
}

   /**
    * Each of the three early returns prints a message and leaves the chart and the buttons as they
    * were.
    */
   private void createFundBarChart( String sFund )
   {
      if( m_FundModel == null )
      {
         System.out.println("Fund model is null");
         return;
      }

      if( m_FundHash == null )
      {
         System.out.println("Fund Hash is null");
         return;
      }

      milchartdatamodel chartData = new milchartdatamodel();

      int nApproCol = m_FundModel.findColumn( "appro" );
      int nExpendCol = m_FundModel.findColumn( "expend" );
      int nEncumCol = m_FundModel.findColumn( "lien" );
      int nIndex;
      money appro, expend, encum;

      // The hash values must be Integers; any other type throws ClassCastException.
      Integer index = (Integer)m_FundHash.get( sFund );
      if( index == null )
      {
         System.out.println( "index for " + sFund + " is null" );
         return;
      }
         // The looked-up index selects the row in m_FundModel; the cells read from it are cast to
         // String and parsed by the money constructor.
         nIndex = index.intValue();

      // Get the appro
      appro = new money((String)m_FundModel.getValueAt(nIndex, nApproCol));
      // Get the expenditures
      expend = new money((String)m_FundModel.getValueAt(nIndex, nExpendCol));
      // Get the encumbrances
      encum = new money((String)m_FundModel.getValueAt(nIndex, nEncumCol));

      long lAppro = appro.valueOf();
      long lExpend = expend.valueOf();
      long lEncum = encum.valueOf();

      // A percentage of a zero appropriation cannot be computed, so the percent button is disabled
      // for such a fund.
      if( lAppro == 0 )
      {
         m_ValuesAsPercentButton.setEnabled(false);
      } else{
         m_ValuesAsPercentButton.setEnabled(true);
      }
      // The dollars button is enabled here, then disabled again below if the values branch runs.
      m_ValuesAsDollars.setEnabled(true);

      // A zero appropriation forces the values branch whatever m_nGraphDisplay holds, so the
      // percent branch never divides by zero. m_nGraphDisplay itself is not changed.
      if ( lAppro == 0 || m_nGraphDisplay == SHOW_VALUE_GRAPH )
      {
         // dollar values are shown, so turn off that button
         m_ValuesAsDollars.setEnabled( false );

         int nValueExpend, nValueEncum;
         nValueExpend = (int)(expend.valueOf());

         // Value bars carry the money's toString text as their label.
         milchartdata element = new milchartdata( nValueExpend,
                                                  (Color)milhbarchart.colors[24],
                                                  "Expend",
                                                  expend.toString(),
                                                  0 );
         chartData.addChartElement( element );

         nValueEncum = (int)(encum.valueOf());

         element = new milchartdata( nValueEncum,
                                     (Color)milhbarchart.colors[18],
                                     "Encumb",
                                     encum.toString(),
                                     0 );
         chartData.addChartElement( element );
      } else
      {
         // percentages are shown, so turn off that button
         m_ValuesAsPercentButton.setEnabled( false );

         // Adding .6 before truncation rounds up any fraction of .4 or more. For example,
         // expenditure 1234 of 5000 gives 24.68 + .6 = 25.28, so 25; expenditure 1200 gives 24.6,
         // so 24. A negative appropriation gives negative percentages.
         int nExpendPercent = (int)(((float)(lExpend) / (float)(lAppro) * 100f) + .6);
         milchartdata element = new milchartdata( nExpendPercent,
                                                  (Color)milhbarchart.colors[24],
                                                  "Expend",
                                                  nExpendPercent + "% Expend",
                                                  0 );
         chartData.addChartElement( element );

         int nEncumPercent = (int)(((float)(lEncum) / (float)(lAppro) * 100f) + .6);
         element = new milchartdata( nEncumPercent,
                                     (Color)milhbarchart.colors[18],
                                     "Encumb",
                                     nEncumPercent + "% Encum",
                                     0 );
         chartData.addChartElement( element );
      }

      // Build the legend for the chartpanel
      milchartdatamodel legendData = new milchartdatamodel();
      // The fund legend has only expenditure and encumbrance, since no appropriation bar is drawn
      // for a single fund.
      milchartdata legendElement = new milchartdata( 0,
                                                     (Color)milhbarchart.colors[24],
                                                     "Expenditure",
                                                     "Expenditure",
                                                     0 );
      legendData.addChartElement( legendElement );
      legendElement = new milchartdata( 0,
                                        (Color)milhbarchart.colors[18],
                                        "Encumbrance",
                                        "Encumbrance",
                                        0 );
      legendData.addChartElement( legendElement );
      m_ChartPanel.setLegendData(legendData);

      m_ChartPanel.setModel( chartData );
      // The fund name becomes the chart title.
      m_ChartPanel.setTitle( sFund );
      m_ChartPanel.startPanel();
      m_ChartPanel.revalidate();
      m_ChartPanel.repaint();
   }

   /**
    * The two checks are independent, but a source matches at most one button. Each sets the mode
    * and then redraws the current fund or group through its stored name.
    */
   public void actionPerformed( ActionEvent ae )
   {
      if( ae.getSource() == m_ValuesAsPercentButton )
      {
         setGraphMode( SHOW_PERCENT_GRAPH );
         if( m_bDisplayFund )
         {
            showFundGraph();
         } else
         {
            showGroupGraph( );
         }
      }
      if( ae.getSource() == m_ValuesAsDollars )
      {
         setGraphMode( SHOW_VALUE_GRAPH );
         if( m_bDisplayFund )
         {
            showFundGraph();
         } else
         {
            showGroupGraph( );
         }
      }

   }

   public void doPrint( milprinter printer )
   {
      // Passes this panel to the printer, which reaches print below because the panel is
      // Printable.
      printer.printGraphics(this);
   }

   /**
    * Scales the chart so its width fills the imageable width, and slices its scaled height into
    * page-tall strips, one per pageIndex.
    */
   public int print( Graphics g, PageFormat pageFormat, int pageIndex )
      throws PrinterException
   {
      Graphics2D g2 = (Graphics2D)g;

      g2.setBackground ( Color.lightGray );
      g2.setColor ( Color.black );

      // Uses the chart's current on-screen size, so the result depends on the panel having been
      // laid out.
      Dimension d = m_ChartPanel.size();

      double panelWidth = d.width;
      double panelHeight = d.height;
      double pageHeight = pageFormat.getImageableHeight();

      double pageWidth = pageFormat.getImageableWidth();


      // scale the chart to the page width
      double scale = pageWidth/panelWidth ;

      // This is the last valid page index, not a page count. For example, a chart of 800x2000 on a
      // 400x600 page gives scale 0.5 and a scaled height of 1000; ceil(1000/600) is 2, so the last
      // index is 1 and two pages print.
      int totalNumPages= (int)Math.ceil(scale*panelHeight/pageHeight)-1;

      // Returning NO_SUCH_PAGE past the last strip ends the print job.
      if (pageIndex > totalNumPages) {
         return Printable.NO_SUCH_PAGE;
      }else {
         /* User (0,0) is typically outside the imageable area, so we must
          * translate by the X and Y values in the PageFormat to avoid clipping
          */
         g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
         /* Now we perform our rendering */
         g2.translate(0f, -pageIndex*pageHeight);
         // The vertical shift is applied before scaling, so it is measured in page units. Page 1
         // thus starts 600 units down the scaled chart in the example above.
         g2.scale(scale, scale);

         // Only the chart is painted, so the buttons and scroll pane do not appear on paper.
         m_ChartPanel.paint(g2);

         return Printable.PAGE_EXISTS;

      }


   }
}
