/*
 * Builds a Swing panel that asks milpayprotocol for a voucher print run, shows the returned text
 * and prints it. pack lays out a table of start and end values above the control panel and a
 * monospaced result area, then applies the current user's authorization, which enables the
 * controls and loads or clears the table. Start or RePrint sets the reprint flag and runs
 * processQuery on a worker thread while a progress dialog shows. processQuery splits the returned
 * lines into pages held in m_ResultVector. print sends those pages to the standard printer,
 * flattening them into one job when that printer is an email printer.
 */
package com.taltalix.acq;

import com.taltalix.AppContext;
import com.taltalix.DancingBearDialog;
import com.taltalix.SierraImage;
import com.taltalix.SierraJCheckBox;
import com.taltalix.SierraJTextField;
import com.taltalix.computil;
import com.taltalix.editable;
import com.taltalix.iiipanel;
import com.taltalix.milpayprotocol;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.print.EmailPrinter;
import com.taltalix.print.PrintDoc;
import com.taltalix.table.IntegerCellEditor;
import com.taltalix.user;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/** \class PrintVoucherPanel
 *  \brief iiipanel for PrintVoucherPanel Action
 *  PrintVoucherPanel generates a list of vendors and the
 *        invoices they have pending approval, then creates
 *        a page broken report of those vendors and invoices
 */
public class PrintVoucherPanel extends iiipanel implements ActionListener
{

	 /**
	  * Checkbox label used when the summary report is selected; PRINT_NO_CHARGE is the label for
	  * the detailed report.
	  */
	 public static String PRINT_NO_VENDOR =
    milstring.getInstance().getString ("Print records without vendor name");
	 public static String PRINT_NO_CHARGE =
    milstring.getInstance().getString("Print records without charge number");

    /**
     * Marker line in the returned output that starts a new page; processQuery compares whole lines
     * against it exactly.
     */
    private static final String PAGEBREAK="<PAGEBREAK>";

    // gui items
    //
    JCheckBox m_PrintOption;
    JTextField m_PageHeading;
    JButton m_Start;
		//button for Reprint
		JButton m_RePrint;

    JRadioButton m_Detailed;
    JRadioButton m_Summary;
    HistSumTableModel m_Tablemodel;
    editable m_Table;
    JTextArea  m_ResultPanel;
    DancingBearDialog m_DancingBearDialog = null;

		// Texas Chargeact configuration options
		ChargeactConf m_Options;
   /** Vector of Vectors
    *  each vector in this vector contains each printed page
    *  data is stored so it can be printed multiple times
    */
    Vector m_ResultVector = new Vector();
		/**
		 * Passed to chargeActPrint as the reprint flag; actionPerformed sets it true for RePrint
		 * and false for Start just before the query runs.
		 */
		boolean m_bRePrint = false;


    /**
     *  Constructor for the PrintVoucherPanel object
     */
    public PrintVoucherPanel(ChargeactConf options)
    {

			// m_Options is read later by prepareControlPanel and setEnabled, so a null here fails
			// once the panel is packed.
			m_Options = options;
			initialize();
    }

    /**
     *  Init the parts
     */
		public void initialize()
		{
	      m_Tablemodel = new HistSumTableModel(true);

        m_Table = new editable(m_Tablemodel);
        if (AppContext.isWebSkin())
            m_Table.setupUI();

        // Integer columns are edited through an IntegerCellEditor built with the limits 1 and
        // 1000000, and a single click starts editing.
        IntegerCellEditor editor = new IntegerCellEditor(1, 1000000);
        editor.setClickCountToStart(1);
        m_Table.setDefaultEditor(Integer.class, editor);

        // now build the right side of the panel
        //
        m_Start = computil.getJButton("Start" );
        m_Start.addActionListener( this );

        m_PrintOption = new SierraJCheckBox();
				m_PrintOption.setMnemonic('w');



        m_Detailed = computil.getJRadioButton("&Detailed invoices report");
        m_Summary  = computil.getJRadioButton ("Su&mmary of approved invoices");

        m_PageHeading = new SierraJTextField();

        ButtonGroup btnGroup = new ButtonGroup();
        btnGroup.add(m_Detailed);
        btnGroup.add(m_Summary);
        // Detailed is selected by default, so the checkbox starts with the same label that
        // actionPerformed gives it for the detailed report.
        m_Detailed.setSelected(true);
        m_PrintOption.setText(PRINT_NO_CHARGE);
        m_Detailed.addActionListener(this);
        m_Summary.addActionListener(this);

				// Button to RePrint voucher in Texas
				m_RePrint = computil.getJButton("&RePrint voucher");
				m_RePrint.addActionListener(this);

        m_ResultPanel = new JTextArea();
        m_ResultPanel.setEditable(false);
        m_ResultPanel.setFont(new Font("Monospaced", Font.PLAIN, 12));
		}

  /**
   *  Prepare the control panel
   *
   * @return
   */
        private JPanel prepareControlPanel()
        {
			 JPanel mainPanel = new JPanel();
          // The Texas layout shows only RePrint and Start; the other layout shows the report
          // options and page heading and never adds RePrint.
          if (!m_Options.outputTexasVoucher())
          {
                // Grid cells fill row by row: a blank and Detailed on the first row, the checkbox
                // and Summary on the second, so the two radio buttons line up in one column.
                JPanel TopPanel  = new JPanel(new GridLayout (2,2));
                // The same m_Start button serves both layouts, so its text and mnemonic are reset
                // on every rebuild.
                m_Start.setText("Start");
                m_Start.setMnemonic('s');

                // layout the top panel
                TopPanel.add (new JLabel ());
                TopPanel.add (m_Detailed);
                TopPanel.add (m_PrintOption);
                TopPanel.add(m_Summary);

                // Five columns with a blank label at each end keep the heading label, field and
                // Start button away from the edges.
                GridLayout layout1 = new GridLayout (1, 5);
               layout1.setHgap(25);
                JPanel CenterP1 = new JPanel (layout1);

                JLabel headingLable = computil.getJLabelFor("Page &Heading",m_PageHeading);
                m_PageHeading.setMinimumSize(m_PageHeading.getPreferredSize());

                // intentionally add a blank
                CenterP1.add (new JLabel());
                CenterP1.add (headingLable);
                CenterP1.add (m_PageHeading);
                CenterP1.add (m_Start);
                CenterP1.add (new JLabel());

					mainPanel.setLayout (new BorderLayout ());
					mainPanel.add (TopPanel, BorderLayout.CENTER);
               mainPanel.add (CenterP1, BorderLayout.SOUTH);
          }
          else
          {
               GridLayout layout = new GridLayout (1, 2);
               layout.setHgap(25);
               mainPanel.setLayout (layout);
               m_Start.setText("Generate new voucher");
               m_Start.setMnemonic('g');
               mainPanel.add(m_RePrint);
               mainPanel.add(m_Start);
          }
        return(mainPanel);
    }

    /**
     *  Lays out a two panel display
     */
    public void pack()
    {
			
			// Clears earlier children so reload can call pack again without adding a second copy
			// of each part.
			this.removeAll ();
         JPanel CenterPanel = new JPanel(new BorderLayout ());
			CenterPanel.add (prepareControlPanel(), BorderLayout.NORTH);
        
        //results panel in scroller
        CenterPanel.add (new JScrollPane(m_ResultPanel), BorderLayout.CENTER);
        this.setLayout(new BorderLayout());

        // The table keeps its preferred width but is held to 100 pixels high inside its scroller.
        Dimension size = m_Table.getPreferredSize();
        size.height=100;
        JScrollPane scrollpane = new JScrollPane(m_Table);
        scrollpane.setPreferredSize(size);
       // top panel with lookup table
        this.add(scrollpane, BorderLayout.NORTH);
        this.add(CenterPanel, BorderLayout.CENTER);
        // Authorization is checked again on every pack, so reload also refreshes the enabled state
        // and the table data.
        setAuthorization();
    }

  /**
   *  passback focus to lookup table
   */
  public void requestFocus()
  {
    super.requestFocus();
    m_Table.requestFocus();
  }

  /**
   *  Rebuilds the panel
   */
  public void reload()
  {
    pack();
  }

  /**
   *  Run the information request search
   */
  private void startAction()
  {
    // launch the lookup
      String string[] = {"Processing Request"};
      // The worker thread is started before showDialog and closes the dialog itself once
      // processQuery returns.
      m_DancingBearDialog = new DancingBearDialog(this,
            new ImageIcon( SierraImage.getInstance().getImage(
                0, "sierra_spinning.gif") ), string,
                "Print Voucher", false);
      (new Thread()
      {
        public void run()
        {
          processQuery();

          m_DancingBearDialog.closeDialog();
        }
      }).start();
      m_DancingBearDialog.showDialog();
      m_DancingBearDialog = null;
  }

  /**
   *  Run the information request search
   */
  public void processQuery()
  {
    // Ends an edit in progress so that a value still being typed is not left out of the start and
    // end values read next.
    if (m_Table.isEditing ())
        m_Table.stopCellEditing();

    Vector vStart = m_Tablemodel.getStarted();
    Vector vStop = m_Tablemodel.getEnd();
    boolean bPrintOption = false;
    boolean bPrintDetail = false;
    String sHeading = "";

    if (m_PrintOption!= null)
      bPrintOption = m_PrintOption.isSelected();
    if (m_Detailed!= null)
      bPrintDetail = m_Detailed.isSelected();
    if (m_PageHeading!= null)
      sHeading = m_PageHeading.getText();

    // Only the first start value and the first end value are sent, along with the report type, the
    // checkbox, the heading and the reprint flag.
    Map results = milpayprotocol.getInstance().chargeActPrint(
        (String)vStart.elementAt(0),
        (String)vStop.elementAt(0), bPrintDetail, bPrintOption, sHeading, m_bRePrint);

    String sStatus = (String)results.get("status");
    // Any status other than ok shows the returned message and leaves the earlier pages in
    // m_ResultVector as they were.
    if (sStatus.equals("ok"))
    {
      m_ResultPanel.setText("");
      Vector printedvouchers =(Vector) results.get("printedfile");
      // now parse output into m_ResultVector
      m_ResultVector = new Vector();
      // A missing file list leaves m_ResultVector empty, so print then has no pages to send.
      if (printedvouchers==null)
        m_ResultPanel.setText("no results");
      else
      {
        // parsing code based on <PAGEBREAK> member
        Vector aPage = null;
        String sPage = null;
        // Each marker closes the current page and opens a new one, and lines go into the page
        // opened by the latest marker, so the list is expected to start with a marker. For
        // example, marker, A, B, marker, C gives pages [A, B] and [C] and shows A, B, two blank
        // lines, then C.
        for (int nLine = 0; nLine < printedvouchers.size(); nLine++)
        {
          sPage = (String) printedvouchers.elementAt(nLine);
          if (sPage.equals(PAGEBREAK))
          {
            if (aPage!=null)
              m_ResultVector.add(aPage);
            aPage = new Vector();
            // No separator goes before the first page, since its marker sits at index 0.
            if (nLine > 0)
              m_ResultPanel.append("\n\n");
          }
          else
          {
            m_ResultPanel.append(sPage);
            m_ResultPanel.append ("\n");
            aPage.add(sPage);
          }
        }
        // The last page has no closing marker, so it is added after the loop.
        if (aPage!=null)
          m_ResultVector.add(aPage);
      }
    }
    else
    {
      m_ResultPanel.setText((String)results.get("message"));
    }
  }

  /**
   *  Handle all iiipanel like actions
   */
  public void actionPerformed(ActionEvent ae)
  {
      Object cs = ae.getSource();
      // The reprint flag is set before startAction because processQuery reads it on the worker
      // thread.
      if (cs == m_Start)
      {
          m_bRePrint = false;
          startAction();
      }
      else if (cs == m_RePrint)
      {
          m_bRePrint = true;
          startAction();
      }
      else if (cs == m_Detailed || cs == m_Summary)
      {
          // The detailed report offers the charge-number option and the summary report offers the
          // vendor-name option; only the label changes, not whether the box is ticked.
          if (m_Detailed.isSelected())
          {
              m_PrintOption.setText( PRINT_NO_CHARGE);
          }
          else
          {
              m_PrintOption.setText( PRINT_NO_VENDOR);

          }

      }
  }

  /**
   * Joins all pages into one PrintJob in page order, so the emailed document carries every line
   * with no page boundaries. The capacity of 20 lines per page is only a starting size.
   */
  private boolean emailPrint(milprinter printer, Vector vData)
  {
      Vector PrintVector = new Vector(vData.size() * 20);
      for (int nPage = 0; nPage < vData.size(); nPage++)
      {
          Vector v = (Vector)vData.elementAt(nPage);
          for (int i = 0; i < v.size(); i++)
          {
              System.out.println(">>>>>>>> adding " + (String)v.elementAt(i));
              PrintVector.add((String)v.elementAt(i));
          }
      }
      PrintJob page = new PrintJob(PrintVector);
      PrintDoc doc = new PrintDoc (page);
      doc.setTextFormatted (true);
   			doc.setPageNumbering (false);
			return printer.print (doc);
  }
  //
  // collect/create and print documents in vector of Outputs
  //
  public boolean print()
  {
     milprinter printer = milprinter.getStandardPrinter();
      printer.setParent (this);
      // Email printers get the flattened form, while other printers get one PrintJob per stored
      // page.
      if (printer.getPrinter() instanceof EmailPrinter)
          return emailPrint(printer, m_ResultVector);
      else
      {
				if (m_ResultVector == null)
					return true;
			    milprintable[] pages = new milprintable[m_ResultVector.size()];
        for (int i =0; i < m_ResultVector.size(); i++)
        {
          pages[i] = new PrintJob ((Vector) m_ResultVector.elementAt(i));
        }
        PrintDoc doc = new PrintDoc (pages);
        doc.setTextFormatted (true);
        doc.setPageNumbering (false);
        return (printer.print (doc));
      }
  }
  public void clearPrintVoucherPanel()
  {
    m_ResultPanel.setText("");
  }
  //
  // one printable page of voucher lines
  //
  private class PrintJob implements milprintable
  {
      private Vector im_Data;

      /**
       * Keeps the given page vector itself, not a copy, so changes made to it later show up when
       * printed.
       */
      private PrintJob (Vector data)
      {
          im_Data = data;

      }
      /**
       * Adds each stored line, in order, as one left-justified line of the printed output.
       */
      public void addPrintData (List prtData)
      {
      	for (int i = 0; i < im_Data.size (); i++)
      	{
	   				String line = (String)im_Data.elementAt (i);
					milprinter.addLeftJustifiedLine (line, prtData);
      	}
      }
  }

	/**
	 * Start and RePrint follow bEnabled in both layouts. In the non-Texas layout the report
	 * options are visible only when the account location is 0 and bEnabled is true, while the
	 * heading field just follows bEnabled.
	 */
	public void setEnabled(boolean bEnabled)
        {
            m_Start.setEnabled(bEnabled);
            m_RePrint.setEnabled(bEnabled);
            if (! m_Options.outputTexasVoucher())
            {
                boolean Enabled = m_Options.getAcctLocation() == 0
                        && bEnabled;
                m_Detailed.setVisible(Enabled);
                m_Summary.setVisible(Enabled);
                m_PrintOption.setVisible(Enabled);
                m_PageHeading.setEnabled(bEnabled);
            }
        }
	// checks whether the current user may use the print options
	public static boolean hasAuthorization()
	{
		// Asks the current user for permission 408; setAuthorization relies on this on every pack.
		user currentUser = user.getCurrentUser();
		// check to see if the currentUser has the permisson
		boolean authorized = currentUser.hasAuthorization(408);
		return authorized;
	}

	// panel and all its components are enabled or disabled
	// based on authorization
	public void setAuthorization()
	{
		boolean hasAuth = hasAuthorization();
		setEnabled(hasAuth);
		// Authorized users get the table loaded; for anyone else it is cleared so no earlier rows
		// stay visible.
		if (hasAuth)
			m_Tablemodel.loadData();
                else
                        m_Tablemodel.clear();
	}
}
