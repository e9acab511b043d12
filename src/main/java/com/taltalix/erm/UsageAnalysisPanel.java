/*
 * Builds a tab where the user picks a grouping, an access provider, a month and year range and a
 * sort order, then runs a usage summary report into a ReportViewer. Hyperlinks inside a rendered
 * report carry their own parameters and open detail reports in further tabs. enter() opens the
 * MySQL connection, queues initializeGUI on the event thread and loads four template and
 * data-source pairs right away. The button and the hyperlinks both build a parameter map and hand
 * it to runReport. runReport runs a GenerateReportTask through a ProgressDialog, and
 * generateQueuedPrintJob picks the template from the map's "_report" value before the job is added
 * as a tab. setAuthorization enables the controls only for authorized users whose consortium
 * affiliation is not "none".
 */
package com.taltalix.erm;

import com.taltalix.EOFactory;
import com.taltalix.MySQLConnect;
import com.taltalix.OptionKey;
import com.taltalix.ProgressDialog;
import com.taltalix.SierraJCheckBox;
import com.taltalix.SierraJComboBox;
import com.taltalix.SierraJTextField;
import com.taltalix.computil;
import com.taltalix.iiiaction;
import com.taltalix.loginOptions;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.optionscache;
import com.taltalix.print_templates.OutputType;
import com.taltalix.print_templates.datasource.DataSource;
import com.taltalix.print_templates.datasource.DataSourceFactory;
import com.taltalix.print_templates.gui.PrintTemplatesGuiUtils;
import com.taltalix.print_templates.gui.TemplateFamily;
import com.taltalix.print_templates.queue.QueuedPrintJob;
import com.taltalix.print_templates.template.OutputTemplate;
import com.taltalix.tabpanel;
import com.taltalix.user;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import net.sf.jasperreports.engine.JRPrintHyperlink;
import net.sf.jasperreports.engine.JRPrintHyperlinkParameter;
import net.sf.jasperreports.view.JRHyperlinkListener;

public class UsageAnalysisPanel extends tabpanel
{
	/**
	 * Shared lookup for every translated label, tab name and tooltip text in the panel.
	 */
	private static milstring m_String = milstring.getInstance();

	private static final String DATABASE_NAME = "ERM";
	
	/**
	 * The group-by listener and getSummaryParameters compare SUBJECT and RESOURCE_NAME with == and
	 * !=, so the sort-by combo must hold these exact String instances.
	 */
	private static final String SUBJECT = m_String.getString("Subject");
	private static final String SUBJECT_CODE = "SUBJECT";
	private static final String RESOURCE_NAME = m_String.getString("Resource Name");
	private static final String RESOURCE_NAME_CODE = "RESOURCE_NAME";
	
	/**
	 * Parallel by index to SORTBY_CODES. Entry 0 is swapped between RESOURCE_NAME and SUBJECT
	 * whenever the grouping changes, so indexes 1 to 7 stay aligned with the codes.
	 */
	private static final String[] SORTBY_NAMES =
		{
		RESOURCE_NAME,
		m_String.getString("Number of Titles"),
		m_String.getString("Cost"),
		m_String.getString("CPU"),
		m_String.getString("Total Usage"),
		m_String.getString("Maximum Usage"),
		m_String.getString("Average Usage"),
		m_String.getString("Std Dev Usage")
		};

	/**
	 * Each code is sent as the sort_by parameter; for example, choosing "Cost" at index 2 sends
	 * "total_cost". Index 0 is empty because getSummaryParameters handles the grouping-name sort
	 * separately.
	 */
	private static final String[] SORTBY_CODES =
		{
		"",
		"num_titles",
		"total_cost",
		"cpu_sort",
		"total_usage",
		"max_usage",
		"avg_usage",
		"stddev_usage"
		};
	
	/**
	 * Parallel to GROUPBY_CODES; the group-by listener relies on index 0 meaning resource and
	 * index 1 meaning subject.
	 */
	private static final String[] GROUPBY_NAMES =
		{
		m_String.getString("Resource"),
		m_String.getString("Subject")
		};
	
	/**
	 * The selected code is sent unchanged as the group_by parameter.
	 */
	private static final String[] GROUPBY_CODES =
		{
		"RESOURCES.RESOURCE_ID",
		"TITLES.SUBJECT"
		};
	
	/**
	 * Set only at the end of initializeGUI; it keeps the layout from being built twice and makes
	 * enter() open the database only while it is false.
	 */
	private boolean m_Initialized = false;
	/**
	 * These controls are created in initializeGUI and stay null until it runs, so enableUI,
	 * disableUI and exit depend on it having run first.
	 */
	JTextField m_FromYearField;
	JTextField m_ToYearField;
	JComboBox m_FromMonthComboBox;
	JComboBox m_ToMonthComboBox;
	JComboBox m_SortByComboBox;
	JComboBox m_SortDirectionComboBox;
	JComboBox m_GroupByComboBox;
	JComboBox m_AccessProviderComboBox;
	JButton m_CreateReptButton;
	JCheckBox m_PaginateReportsCheckBox;
	ReportViewer m_ReportViewer;

	/**
	 * One template and data-source factory pair per report kind, filled by initializeReport. A
	 * template stays null when no template family is selected for its output type.
	 */
	private OutputTemplate m_SummaryOutputTemplate;
	private DataSourceFactory m_SummaryDataSourceFactory;
	private OutputTemplate m_DetailCPUOutputTemplate;
	private DataSourceFactory m_DetailCPUDataSourceFactory;
	private OutputTemplate m_DetailHistogramOutputTemplate;
	private DataSourceFactory m_DetailHistogramDataSourceFactory;
	private OutputTemplate m_DetailDecileOutputTemplate;
	private DataSourceFactory m_DetailDecileDataSourceFactory;
	
	/**
	 * Opened in enter(). m_SQLConnection stays null if the open fails, and getAccessProviders then
	 * returns an empty list.
	 */
	private MySQLConnect m_MySQLConnect;
	private Connection m_SQLConnection;
	/**
	 * Captured once at construction and used as the default "to" year.
	 */
	private String m_CurrentYear;

	public UsageAnalysisPanel()
	{		
		Calendar cal = new GregorianCalendar();
		m_CurrentYear = Integer.toString(cal.get(Calendar.YEAR));		
	}


	/**
	 * Builds the GUI if needed, then enables the controls only when the user passes authorization
	 * 227 and, on consortium sites, the ERM_DB option is not "none". Non-consortium sites skip the
	 * option check, so bNoneAffiliation stays false for them.
	 */
	public void setAuthorization()
	{
		if (!m_Initialized) 
			initializeGUI();

		boolean bNoneAffiliation = false;
		
		if(EOFactory.getEOBoolean("has_ermconsort", false) || 
			EOFactory.getEOBoolean("has_webconsort", false))
		{
			loginOptions managerOpts = optionscache.getInstance();
			String db = managerOpts.getValue(OptionKey.ERM_DB);
			bNoneAffiliation = db.equals("none");
		}

		user currentUser = user.getCurrentUser ();
        boolean bHasAuthorization = currentUser.hasAuthorization (227);
        
		if(!bNoneAffiliation && bHasAuthorization) 
			enableUI();
		else
			disableUI();
	}

	/**
	 * Runs its setup only while the GUI is not yet built, and always returns true. The report
	 * templates load immediately, while the layout is built later on the event thread.
	 */
	public boolean enter()
	{
		if(!m_Initialized)
		{
			m_MySQLConnect = new MySQLConnect(DATABASE_NAME);
			if(m_MySQLConnect.openDatabase())
				m_SQLConnection = m_MySQLConnect.getConnection();
			else 
				 System.out.println("Could not open mysql database: " + DATABASE_NAME);

			Runnable r = new Runnable() {
					  public void run() {								  
							initializeGUI(); }
			};
				
			// initializeReport runs before the queued layout exists, so it must not touch any
			// control field.
			SwingUtilities.invokeLater(r);
			initializeReport();
		}		

		return true;
	}

	/**
	 * Closes every report tab; m_ReportViewer must already exist.
	 */
	public boolean exit()
	{		
		m_ReportViewer.closeAllTabs();
		return true;
	}
	
	public boolean quit()
	{
		return exit();
	}

	public tabpanel.Name getTabName()
	{
		return tabpanel.USAGE_ANALYSIS;
	}

	/**
	 * Turns off the same ten controls that enableUI turns on.
	 */
	private void disableUI()
	{
		m_FromYearField.setEnabled(false);
		m_ToYearField.setEnabled(false);
		m_FromMonthComboBox.setEnabled(false);
		m_ToMonthComboBox.setEnabled(false);
		m_SortByComboBox.setEnabled(false);
		m_SortDirectionComboBox.setEnabled(false);
		m_GroupByComboBox.setEnabled(false);
		m_AccessProviderComboBox.setEnabled(false);
		m_CreateReptButton.setEnabled(false);
		m_PaginateReportsCheckBox.setEnabled(false);
		m_ReportViewer.setEnabled(false);
	}

	private void enableUI()
	{
		m_FromYearField.setEnabled(true);
		m_ToYearField.setEnabled(true);
		m_FromMonthComboBox.setEnabled(true);
		m_ToMonthComboBox.setEnabled(true);
		m_SortByComboBox.setEnabled(true);
		m_SortDirectionComboBox.setEnabled(true);
		m_GroupByComboBox.setEnabled(true);
		m_AccessProviderComboBox.setEnabled(true);
		m_CreateReptButton.setEnabled(true);
		m_PaginateReportsCheckBox.setEnabled(true);
		m_ReportViewer.setEnabled(true);
	}

	/**
	 * Returns a List of the distinct access provider names.
	 */
	private List getAccessProviders()
	{
		List providerList = new ArrayList();
		// With no database connection the combo box simply gets only the "All Providers" entry.
		if (m_SQLConnection == null)
			return providerList;
		String sql = "select distinct ACCESS_PROVIDER_NAME from RESOURCES" 
			+ " where ACCESS_PROVIDER_NAME is not null";

		Statement stmt = null;
		ResultSet resultSet = null;
		try {
			stmt = m_SQLConnection.createStatement();
			stmt.executeQuery(sql);
			resultSet = stmt.getResultSet();
			// first() places the cursor on row one, so the do-while reads that row before calling
			// next(). An SQL error is logged, and the rows read before it are still returned.
			boolean found = resultSet.first();
			if (!found)
				return providerList;
			do {
				String providerName = resultSet.getString(1);
				providerList.add(providerName);
			} while(resultSet.next());
		}
		catch(SQLException e) { m_MySQLConnect.logSQLException("UsageAnalysisPanel, getAccessProviders(): " + sql, e); }
		finally {
			if (resultSet != null)
				try { resultSet.close(); } catch(SQLException e) {e.printStackTrace();}
			if (stmt != null)
				try  { stmt.close(); }catch(SQLException e) {e.printStackTrace();}
		}

		return providerList;
	}
	
	/**
	 * Lays the controls out on a GridBag grid: columns 0 and 1 hold the group and provider
	 * choices, 2 to 5 the date range, 6 and 7 the sort choices, row 2 the button and the
	 * pagination box, and row 3 the viewer across all eight columns.
	 */
	private void initializeGUI()
	{		
		if ( m_Initialized )
			return;		

		setLayout (new GridBagLayout());

		JLabel groupByLabel = computil.getJLabel("Group By:");
		add(groupByLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_END, 
			GridBagConstraints.NONE, new Insets(10,12,0,0), 0, 0));
		
		m_GroupByComboBox = new SierraJComboBox(GROUPBY_NAMES);
		m_GroupByComboBox.setSelectedIndex(0);
		// Keeps the first sort entry matching the grouping. For example, choosing Subject removes
		// "Resource Name" and inserts "Subject" at index 0. The check before each insert keeps
		// repeated selections from adding duplicates, and removing an absent item changes nothing.
		m_GroupByComboBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
				{
				if(m_GroupByComboBox.getSelectedIndex() == 0) //resource
					{
					m_SortByComboBox.removeItem(SUBJECT);
					if(m_SortByComboBox.getItemAt(0) != RESOURCE_NAME)
						m_SortByComboBox.insertItemAt(RESOURCE_NAME, 0);
					}
					
				if(m_GroupByComboBox.getSelectedIndex() == 1) //subject
					{
					m_SortByComboBox.removeItem(RESOURCE_NAME);
					if(m_SortByComboBox.getItemAt(0) != SUBJECT)
						m_SortByComboBox.insertItemAt(SUBJECT, 0);
					}
				}
		});

		add(m_GroupByComboBox, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, 
			GridBagConstraints.HORIZONTAL, new Insets(10,10,0,0), 0, 0));

		JLabel accessProviderLabel = computil.getJLabel("Access Provider:");
		add(accessProviderLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_END, 
			GridBagConstraints.NONE, new Insets(10,12,0,0), 0, 0));

		// The list returned is a fresh ArrayList, so "All Providers" can be prepended at index 0,
		// which getSummaryParameters treats as no provider filter.
		List accessProviders = getAccessProviders();
		accessProviders.add(0, m_String.getString("All Providers"));
		m_AccessProviderComboBox = new SierraJComboBox(accessProviders.toArray());
		m_AccessProviderComboBox.setSelectedIndex(0);
		// Sizes the combo box from the first entry's width, whatever the provider names are.
		m_AccessProviderComboBox.setPrototypeDisplayValue(m_AccessProviderComboBox.getItemAt(0));
		add(m_AccessProviderComboBox, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, 
			GridBagConstraints.HORIZONTAL, new Insets(10,10,0,0), 0, 0));
		
		JLabel dateRangeLabel = computil.getJLabel("Date Range:");
		add(dateRangeLabel, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_END, 
			GridBagConstraints.NONE, new Insets(10,10,0,0), 0, 0));
		
		JLabel fromLabel = computil.getJLabel("From");
		add(fromLabel, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_END, 
			GridBagConstraints.NONE, new Insets(10,10,0,0), 0, 0));

		String[] months = { "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12" };
		m_FromMonthComboBox = new SierraJComboBox(months);
		m_FromMonthComboBox.setSelectedIndex(0);
		add(m_FromMonthComboBox, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, 
			GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(10,7,0,0), 0, 0));
		
		m_FromYearField = new SierraJTextField();
		// The YearDocument is installed before setText, so the default "2005" passes through its
		// digit and length filter.
		m_FromYearField.setDocument(new YearDocument());
		m_FromYearField.setText("2005");
		m_FromYearField.setColumns(4);
		add(m_FromYearField, new GridBagConstraints(5, 0, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START, 
			GridBagConstraints.NONE, new Insets(10,7,0,0), 0, 0));
		
		JLabel toLabel = computil.getJLabel("To");
		add(toLabel, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_END, 
			GridBagConstraints.NONE, new Insets(5,10,0,0), 0, 0));
		
		m_ToMonthComboBox = new SierraJComboBox(months);
		// Index 11 is "12", so the default range runs from month 01 of 2005 to month 12 of the
		// current year.
		m_ToMonthComboBox.setSelectedIndex(11);
		add(m_ToMonthComboBox, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, 
			GridBagConstraints.NONE, new Insets(5,7,0,0), 0, 0));
		
		m_ToYearField = new SierraJTextField();
		m_ToYearField.setDocument(new YearDocument());
		m_ToYearField.setText(m_CurrentYear);
		m_ToYearField.setColumns(4);
		add(m_ToYearField, new GridBagConstraints(5, 1, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START, 
			GridBagConstraints.NONE, new Insets(5,7,0,0), 0, 0));
		
		JLabel sortByLabel = computil.getJLabel("Sort By:");
		add(sortByLabel, new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_END, 
			GridBagConstraints.NONE, new Insets(10,10,0,0), 0, 0));
		
		m_SortByComboBox = new SierraJComboBox(SORTBY_NAMES);
		// The defaults are index 1 (Number of Titles) and, below, index 1 (Descending).
		m_SortByComboBox.setSelectedIndex(1);
		add(m_SortByComboBox, new GridBagConstraints(7, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, 
			GridBagConstraints.HORIZONTAL, new Insets(10,10,0,12), 0, 0));
		
		JLabel sortDirectionLabel = computil.getJLabel("Sort Direction:");
		add(sortDirectionLabel, new GridBagConstraints(6, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_END, 
			GridBagConstraints.NONE, new Insets(5,10,0,0), 0, 0));
		
		String[] sortDirections = {m_String.getString("Ascending"), m_String.getString("Descending")};
		m_SortDirectionComboBox = new SierraJComboBox(sortDirections);
		m_SortDirectionComboBox.setSelectedIndex(1);
		add(m_SortDirectionComboBox, new GridBagConstraints(7, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START, 
			GridBagConstraints.HORIZONTAL, new Insets(5,10,0,12), 0, 0));
		
		m_CreateReptButton = new JButton ( new CreateReportAction() );
		add (m_CreateReptButton, new GridBagConstraints(0, 2, 8, 1, 0.0, 0.0, GridBagConstraints.CENTER, 
			GridBagConstraints.NONE, new Insets(7,0,0,0), 0, 0));
		
		JPanel paginateReportsPanel = new JPanel();
		m_PaginateReportsCheckBox = new SierraJCheckBox();
		m_PaginateReportsCheckBox.setSelected(true);
		paginateReportsPanel.add(m_PaginateReportsCheckBox);
		JLabel paginateReportsLabel = computil.getJLabel("Paginate Reports");
		paginateReportsPanel.add(paginateReportsLabel);
		// Shares grid row 2 with the button. The LINE_END anchor pushes this panel to the right
		// while the button stays centered.
		add(paginateReportsPanel, new GridBagConstraints(0, 2, 8, 1, 0.0, 0.0, GridBagConstraints.LINE_END, 
			GridBagConstraints.NONE, new Insets(7,0,0,15), 0, 0));
		
		// Weights of 1.0 in both directions let the viewer take all the remaining space.
		m_ReportViewer = new ReportViewer();
		m_ReportViewer.addHyperlinkListener(new ReportListener());
		add(m_ReportViewer, new GridBagConstraints(0, 3, 8, 8, 1.0, 1.0, 
			GridBagConstraints.LINE_START, GridBagConstraints.BOTH, new Insets(5,10,0,10), 0, 0));
		
		// The flag is set before setAuthorization, so that method's own initializeGUI call returns
		// at once instead of looping.
		m_Initialized = true;
		setAuthorization();
	}

    /**
     * Builds the map for the summary report; "_report" routes it through generateSummaryReport.
     * Months are the strings "01" to "12", and years are the raw field text of up to four digits,
     * which may be empty.
     */
    private Map getSummaryParameters()
    {
        HashMap params = new HashMap();
                
        // summary report parameters
        params.put("_report", "/reports/erm/summary_cpu");
		params.put("from_year", m_FromYearField.getText());
		params.put("to_year", m_ToYearField.getText());
		params.put("from_month", m_FromMonthComboBox.getSelectedItem());
		params.put("to_month", m_ToMonthComboBox.getSelectedItem());
		// Index 0 is mapped by identity to "RESOURCE_NAME" or "SUBJECT"; if the first entry is
		// neither, no sort_by key is added.
		if(m_SortByComboBox.getSelectedIndex() == 0) //sort by the grouping field name
			{
			if(m_SortByComboBox.getItemAt(0) == RESOURCE_NAME)
				params.put("sort_by", "RESOURCE_NAME");
			else if(m_SortByComboBox.getItemAt(0) == SUBJECT)
				params.put("sort_by", "SUBJECT");
			}	
		else
			params.put("sort_by", SORTBY_CODES[m_SortByComboBox.getSelectedIndex()]);
			
		if(m_SortDirectionComboBox.getSelectedIndex() == 0)
			params.put("sort_dir", "asc");
		else if(m_SortDirectionComboBox.getSelectedIndex() == 1)
			params.put("sort_dir", "desc");
		params.put("group_by", GROUPBY_CODES[m_GroupByComboBox.getSelectedIndex()]);
		// An empty provider name stands for all providers.
		if(m_AccessProviderComboBox.getSelectedIndex() == 0)
			params.put("access_provider_name", "");	
		else
			params.put("access_provider_name", 
				m_AccessProviderComboBox.getSelectedItem());

		// Consortium sites send their ERM_DB option as the affiliation; all other sites send an
		// empty string.
		if(EOFactory.getEOBoolean("has_ermconsort", false) || 
			EOFactory.getEOBoolean("has_webconsort", false))
		{
			loginOptions managerOpts = optionscache.getInstance();
			String db = managerOpts.getValue(OptionKey.ERM_DB);
			params.put("affiliation", db);
		}
		else
		{
			params.put("affiliation", "");	
		}

		// The value is the inverse of the checkbox and is autoboxed to Boolean, so a checked box
		// sends false and the report is paginated.
		params.put("IS_IGNORE_PAGINATION", !m_PaginateReportsCheckBox.isSelected());
	              
        return params;
    }

	/**
	 * For each of the four output types, takes the selected template family's physical template
	 * with all-null match criteria, and gets a separate data-source factory from
	 * DataSourceFactory.getImplementation().
	 */
	private void initializeReport()
	{

		TemplateFamily family = PrintTemplatesGuiUtils.findSelectedTemplateFamily(this, OutputType.ERM_SUMMARY_CPU);
		if (family == null)
			m_SummaryOutputTemplate = null;
		else
			m_SummaryOutputTemplate = family.findMatchingPhysicalTemplate(null, null, null);
		m_SummaryDataSourceFactory = DataSourceFactory.getImplementation();
		
		family = PrintTemplatesGuiUtils.findSelectedTemplateFamily(this, OutputType.ERM_DETAIL_CPU);
		if (family == null)
			m_DetailCPUOutputTemplate = null;
		else
			m_DetailCPUOutputTemplate = family.findMatchingPhysicalTemplate(null, null, null);
		m_DetailCPUDataSourceFactory = DataSourceFactory.getImplementation();

		family = PrintTemplatesGuiUtils.findSelectedTemplateFamily(this, OutputType.ERM_DETAIL_HISTOGRAM);
		if (family == null)
			m_DetailHistogramOutputTemplate = null;
		else
			m_DetailHistogramOutputTemplate = family.findMatchingPhysicalTemplate(null, null, null);
		m_DetailHistogramDataSourceFactory = DataSourceFactory.getImplementation();

		family = PrintTemplatesGuiUtils.findSelectedTemplateFamily(this, OutputType.ERM_DETAIL_DECILE);
		if (family == null)
			m_DetailDecileOutputTemplate = null;
		else
			m_DetailDecileOutputTemplate = family.findMatchingPhysicalTemplate(null, null, null);
		m_DetailDecileDataSourceFactory = DataSourceFactory.getImplementation();

	}
	
    /**
     * A progress task whose maximum is 1. doTask builds the job and then sets the value to 1,
     * which runReport checks to decide whether a tab gets added.
     */
    public class GenerateReportTask extends ProgressDialog.Task
    {
		QueuedPrintJob m_qpj;
		Map pMap;
		
        public GenerateReportTask(Map pMap)
        {
        	this.pMap = pMap;
		}
    
        public QueuedPrintJob getQueuedPrintJob(){
        	return m_qpj;    
        }    
        
        public int getMaximumValue() { return 1; }
        public Component getComponent() { return computil.getJLabel("Running report..."); }

        public void doTask() 
        {
            m_qpj = generateQueuedPrintJob(pMap);
            setValue(getMaximumValue());
        }
    }

    public class CreateReportAction extends iiiaction{
        public CreateReportAction() {
            super("Create Summary Report", "&Create Summary Report");
        }

       /**
        * Always builds summary parameters from the current control values.
        */
       public void actionPerformed(ActionEvent e) {
            Map parameterMap = getSummaryParameters();
            runReport(parameterMap);
		}
    
	}

	/**
	 * The listener will load the report specified in the link whenever 
	 * an event occurs.
	 */
	public class ReportListener implements JRHyperlinkListener {
		/**
		 * Copies each hyperlink parameter by name into the map; the map's "_report" picks the
		 * detail report, and grouping_field_value feeds the tooltip. The pagination flag comes
		 * from the checkbox as it is now, not as it was when the summary ran.
		 */
		public void gotoHyperlink(JRPrintHyperlink link) {
			List parameterList = link.getHyperlinkParameters().getParameters();
			HashMap parameterMap = new HashMap();
			for(int i=0; i < parameterList.size(); i++) {
				JRPrintHyperlinkParameter param = (JRPrintHyperlinkParameter)parameterList.get(i);
				parameterMap.put(param.getName(), param.getValue());
			}
			parameterMap.put("IS_IGNORE_PAGINATION", !m_PaginateReportsCheckBox.isSelected());
			runReport(parameterMap);
		}
	}

    /**
     * A document that does not allow more than 4 characters to be
     * entered and allows only digits 
     */
	public class YearDocument extends PlainDocument {
		/**
		 * The whole insertion is dropped if any character is not a digit; for example, pasting
		 * "20a5" inserts nothing.
		 */
		public void insertString(int offset, String text, AttributeSet attributes)
			throws BadLocationException {
				for(int i=0; i < text.length(); i++)	//no letters
					if(!Character.isDigit(text.charAt(i)))
						return;
		
				// Accepted only if the document holds at most 4 characters afterwards. For example,
				// "2005" into an empty field passes, while "20051" is dropped.
				if((getLength() + text.length()) <=4 )	//4 characters limit
					super.insertString(offset, text, attributes);
			}
	}
    
    /**
     * generate a queued print job and return it back
     */
    private QueuedPrintJob generateQueuedPrintJob(Map parameterMap) {

        // Dispatches on the "_report" value to one of four builders, and returns null when the key
        // is missing or names no known report.
        String reportType =  (String)parameterMap.get("_report");
        if ( reportType == null )
            return null;
        if ( reportType.equals("/reports/erm/summary_cpu") ) {
            return generateSummaryReport(parameterMap);
        } else if (reportType.equals("/reports/erm/detail_cpu") ) {
            return generateDetailCPUReport(parameterMap);
        } else if (reportType.equals("/reports/erm/detail_histogram") ){
            return generateDetailHistogramReport(parameterMap);
        } else if (reportType.equals("/reports/erm/detail_decile") ) {
			return generateDetailDecileReport(parameterMap);
        }
        return null;
    }

    /**
     * The data source is built from the shared connection and the parameter map, and the matching
     * template prints it into a queued job. The three detail builders below follow the same
     * pattern with their own pair.
     */
    private QueuedPrintJob generateSummaryReport(Map parameters) {
        DataSource ds = m_SummaryDataSourceFactory.getDataSource(m_SQLConnection, parameters);
        QueuedPrintJob qpj = m_SummaryOutputTemplate.print(ds);
        return qpj;
    }

    private QueuedPrintJob generateDetailCPUReport(Map parameters) {
        DataSource ds = m_DetailCPUDataSourceFactory.getDataSource(m_SQLConnection, parameters);
        QueuedPrintJob qpj = m_DetailCPUOutputTemplate.print(ds);
        return qpj;
    }

    private QueuedPrintJob generateDetailHistogramReport(Map parameters) {
        DataSource ds = m_DetailHistogramDataSourceFactory.getDataSource(m_SQLConnection, parameters);
        QueuedPrintJob qpj = m_DetailHistogramOutputTemplate.print(ds);
        return qpj;
    }

    private QueuedPrintJob generateDetailDecileReport(Map parameters) {
        DataSource ds = m_DetailDecileDataSourceFactory.getDataSource(m_SQLConnection, parameters);
        QueuedPrintJob qpj = m_DetailDecileOutputTemplate.print(ds);
        return qpj;
    }
    
    /**
     * Gives the tab label for each report kind, and null for a missing or unknown "_report".
     */
    private String getReportTabName(Map parameterMap) 
    {
        String reportType =  (String)parameterMap.get("_report");
        if ( reportType == null )
            return null;

        if ( reportType.equals("/reports/erm/summary_cpu") ) 
        {
        	return (m_String.getString("Summary"));
        } 
        else if (reportType.equals("/reports/erm/detail_cpu") )
         {
			return (m_String.getString("Detail: Titles"));
  		} 
  		else if (reportType.equals("/reports/erm/detail_histogram") )
 		{
			return (m_String.getString("Detail: Graph"));
  		} 
  		else if (reportType.equals("/reports/erm/detail_decile") )
  		{
  			return (m_String.getString("Detail: Distribution"));
    	}
        return null;    
    }
    
    /**
     * For the summary, the tooltip reads the group and sort combo boxes as they are now, then
     * appends from_month/from_year - to_month/to_year taken from the map. Detail tooltips start
     * with the hyperlink's grouping_field_value instead.
     */
    private String getReportToolTip(Map parameterMap)
    {
        String reportType =  (String)parameterMap.get("_report");
        if ( reportType == null )
            return null;

        if ( reportType.equals("/reports/erm/summary_cpu") ) 
        {
        	return
        		m_String.getString("Grouped by") + " " + (String)m_GroupByComboBox.getSelectedItem() + ", "
        		+ m_String.getString("sorted by") + " " + (String)m_SortByComboBox.getSelectedItem() + ", "
        		+  (String)parameterMap.get("from_month") + "/" + (String)parameterMap.get("from_year") + " - " + 
            	(String)parameterMap.get("to_month") + "/" + (String)parameterMap.get("to_year");
        } 
        else 
        {
        	return 
           		(String)parameterMap.get("grouping_field_value") + ", " + 
            	(String)parameterMap.get("from_month") + "/" + (String)parameterMap.get("from_year") + " - " + 
            	(String)parameterMap.get("to_month") + "/" + (String)parameterMap.get("to_year");
        }
    }
    
    /**
     * Refuses to start a report once 15 tabs are open. Otherwise it runs the task through a
     * ProgressDialog and adds a tab only if the dialog's value has reached the task maximum of 1.
     */
    private void runReport(final Map parameterMap)
    {
    	final Map pMap = parameterMap;
		
		//throw a warning dialog if they try to open more than 15 tabs
		if(m_ReportViewer.getTabCount() >=15)
		{
			milmsgbox warningDialog = new milmsgbox(m_String.getString("Too Many Tabs"), milmsgbox.WARNING_DIALOG);
			warningDialog.addMessage(m_String.getString("Sorry, you cannot open more than 15 tabs. Please close tabs before creating additional reports."));
			warningDialog.showDialog(getTopLevelFrame());
			return;
		}
		
        final GenerateReportTask reportTask = new GenerateReportTask(parameterMap);
        ProgressDialog d = new ProgressDialog((Frame)SwingUtilities.getWindowAncestor(UsageAnalysisPanel.this),
             "Running report...", true);
        d.setIndeterminate(true);
        d.setTask(reportTask);
        d.pack();
        // A value below 1 means doTask never completed, and then no tab is added.
        if(d.getValue() == reportTask.getMaximumValue()){
            SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            // The tab is added through invokeLater, on the event thread, with its
                            // label, tooltip and the job the task stored.
                            m_ReportViewer.addQueuedPrintJob(getReportTabName(pMap), getReportToolTip(pMap), reportTask.getQueuedPrintJob());

                        }
                     });
        }        
    }
}
