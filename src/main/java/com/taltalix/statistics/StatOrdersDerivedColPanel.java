/*
 * Presents a form for defining one derived report column on a statistics result and saving it to
 * the database. On construction it loads the column through StatReportColumn, uses the saved query
 * to decide whether a second date range is offered, and copies the column's stored codes into the
 * radio buttons, combo box and text fields. Each radio button and check box handler writes its
 * code straight into the shared StatReportColumn when clicked, while the two rate fields, the
 * input field choice and the column name are read only when Save is pressed. Save, Delete and
 * Cancel each close the dialog handed in through setJDialog.
 */
package com.taltalix.statistics;

import com.taltalix.MoneyFormatter;
import com.taltalix.SierraJCheckBox;
import com.taltalix.SierraJComboBox;
import com.taltalix.SierraJTextField;
import com.taltalix.SwingWorker;
import com.taltalix.computil;
import com.taltalix.iiiframe;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

public class StatOrdersDerivedColPanel extends JPanel
{
	private TitledBorder titledBorder1; 
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private JCheckBox jCBDispAvgs = new SierraJCheckBox();
	private JPanel m_jPanelAverages = new JPanel();
	private GridBagLayout gridBagLayout2 = new GridBagLayout();
	private JRadioButton m_jRBPerOrder = new JRadioButton();
	private JRadioButton m_jRBPerCopy = new JRadioButton();
	private JRadioButton m_jRBPerCopyWPay = new JRadioButton();
	private JRadioButton m_jRBPerPayment = new JRadioButton();
	private JRadioButton m_jRBAllOrders = new JRadioButton();
	private TitledBorder m_TitledBorderAverages;
	private JPanel m_jPanelProject = new JPanel();
	private JCheckBox jCBProjectInflation = new SierraJCheckBox();
	private JRadioButton m_jRBUseCalculated = new JRadioButton();
	private GridBagLayout gridBagLayout3 = new GridBagLayout();
	private TitledBorder m_titledBorderProject;
	private JRadioButton m_jRBMultiplyCalculated = new JRadioButton();
	private JTextField m_jTFMultiplier = new SierraJTextField();
	private JRadioButton m_jRBProject = new JRadioButton();
	private JTextField m_jTFProject = new SierraJTextField();
	private JLabel m_jLabelPercent = new JLabel();
	private JTextField jTFColumnName = new SierraJTextField();
	private JLabel m_jLabelColName = new JLabel();
	private JLabel m_jLabelInputField = new JLabel();
	private JButton m_jButtonSave;
	private JButton m_jButtonCancel;
	private JButton m_jButtonDelete;
	private JComboBox m_jComboInputField;
    private ButtonGroup buttonGroupCompare2 = new ButtonGroup();
    private ButtonGroup buttonGroupAverages = new ButtonGroup();
	private ButtonGroup buttonGroupInflationRate = new ButtonGroup();

	/**
	 * Labels for the input field combo; setPaymentRangeFromComboBox maps the selection back to a
	 * code by comparing against these exact strings, so the combo items must be filled from these
	 * same fields.
	 */
	private String       m_sRange1 = m_String.getString("Date Range 1");
	private String       m_sRange2 = m_String.getString("Date Range 2");
	private String       m_sEPRICEc= m_String.getString("EPRICEc");

	/**
	 * Supplies the saved query id, and has its derived column cleared on Delete and Cancel.
	 */
	private StatResultFile m_StatResultFile;
	/**
	 * Created lazily by getSavedQuery and cached for later calls.
	 */
	private StatSavedQuery m_statSavedQuery;
	/**
	 * The column being edited; every handler in the panel reads or writes this shared object.
	 */
	private StatReportColumn m_DerivedColumn;
	/**
	 * May be null; quitDlg checks before hiding or disposing it.
	 */
	private JDialog m_jDialog;
	/**
	 * Set by saveColors, which must run before enableAverages or enableProject because both use
	 * these colours for the border titles.
	 */
	private Color m_ColorEnabled;
	private Color m_ColorDisabled;
	/**
	 * True when loadFromSQL found an existing column; Save then updates that column instead of
	 * appending a new one.
	 */
	private boolean m_bLoadedDerivedCol;
	/**
	 * Guards the two focus listeners so focus events during construction do not change the
	 * inflation type.
	 */
	private boolean m_bInitialized;
	/**
	 * Decides whether Date Range 2 is listed in the combo and whether the calculated-rate options
	 * can be enabled.
	 */
	private boolean m_bTwoPeriodsEnabled;
	/**
	 * Backs the combo box; indexOf on this vector turns a stored payment range code into a combo
	 * index.
	 */
	private Vector  m_vComboBoxItems;
	/**
	 * Count of existing columns; a new derived column gets sequence m_iNumCols + 1.
	 */
	private int m_iNumCols;
	private boolean m_bCollectionRpt;
    public static milstring m_String = milstring.getInstance() ;


	/**
	 * Stores the inputs that jbInit needs, then builds the panel; any exception from jbInit is
	 * printed and not passed to the caller.
	 */
	public StatOrdersDerivedColPanel(StatResultFile statResultFile, boolean bCollectionRpt,
										int iNumCols)
	{
		m_StatResultFile = statResultFile;
		m_bCollectionRpt = bCollectionRpt;
		m_iNumCols = iNumCols;

		try {
			jbInit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception
	{
		// Cleared first so the focus listeners ignore events until every control reflects the
		// loaded column.
		m_bInitialized = false;

		// Border title differs between Budget Planning and Collection Development.
		String s = m_bCollectionRpt ? m_String.getString("Collection Development Report Definition") :
									 m_String.getString("Budget Planning Column Definition");
		titledBorder1 = new TitledBorder(BorderFactory.createEtchedBorder(), s);
		m_TitledBorderAverages = new TitledBorder(BorderFactory.createEtchedBorder(),m_String.getString("Averages"));
		m_titledBorderProject = new TitledBorder(BorderFactory.createEtchedBorder(),m_String.getString("Cost increase (decrease) factor"));

		this.setBorder(titledBorder1);
		this.setLayout(gridBagLayout1);

		jCBDispAvgs.setText(m_String.getString("Display Averages"));
		jCBDispAvgs.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				jCBDispAvgs_actionPerformed(e);
			}
		});

		m_jPanelAverages.setLayout(gridBagLayout2);
		m_jRBPerPayment.setText(m_String.getString("Per Payment"));
		m_jRBPerPayment.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				jRBPerPayment1_actionPerformed(e);
			}
		});

		m_jRBPerCopy.setText(m_String.getString("Per Copy"));
		m_jRBPerCopy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jRBPerCopy_actionPerformed(e);
			}
		});

		m_jRBPerCopyWPay.setText(m_String.getString("Per Copy With Payments"));
		m_jRBPerCopyWPay.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_jRBPerCopyWPay_actionPerformed(e);
			}
		});

		// Per Order is only a starting choice; the average type switch further down replaces it
		// with the stored value.
		m_jRBPerOrder.setSelected(true);
		m_jRBPerOrder.setText(m_String.getString("Per Order"));
		m_jRBPerOrder.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jRBPerOrder_actionPerformed(e);
			}
		});

		m_jPanelAverages.setBorder(m_TitledBorderAverages);
		// Starts checked, but is overwritten from the loaded column's flag near the end of this
		// method.
		jCBProjectInflation.setSelected(true);
		jCBProjectInflation.setText(m_String.getString("Project future cost"));
		jCBProjectInflation.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				jCBProjectInflation_actionPerformed(e);
			}
		});

		m_jRBUseCalculated.setText(m_String.getString("Use calculated rate based on Range 1 & 2"));
		m_jRBUseCalculated.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				jRBUseCalculated_actionPerformed(e);
			}
		});

		m_jPanelProject.setLayout(gridBagLayout3);
		m_jPanelProject.setBorder(m_titledBorderProject);
		m_jRBMultiplyCalculated.setText(m_String.getString("Multiply calculated rate by"));
		m_jRBMultiplyCalculated.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				m_jRBMultiplyCalculated_actionPerformed(e);
			}
		});


		m_jRBProject.setText(m_String.getString("Project (Input Field) by"));
		m_jRBProject.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				m_jRBProject_actionPerformed(e);
			}
		});

		m_jLabelPercent.setText(" % ");

		m_jLabelColName.setText(m_String.getString("Column Name") + ":");

		m_jButtonSave = computil.getJButton("&Save");
		m_jButtonSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				jButtonSave_actionPerformed(e);
			}
		});


        // The saved query is read before the combo is built because the combo's item list depends
        // on it.
        StatSavedQuery oSSQ = getSavedQuery();
		// A second date range is available only for time-limited order queries not covering all time.
		if ( oSSQ.get_eQueryType()==1 &&
			 oSSQ.get_bLimitByTime() &&
			 ( (oSSQ.get_eTimeResolution()==1 &&
						oSSQ.get_eYearType()!=3)||
			   (oSSQ.get_eTimeResolution()==2 &&
						oSSQ.get_eQuarterType()!=3)||
			   (oSSQ.get_eTimeResolution()==3 &&
						oSSQ.get_eMonthType()!=3)||
			   (oSSQ.get_eTimeResolution()==4 &&
						oSSQ.get_eDayRangeType()!=3)) )
		{
			m_bTwoPeriodsEnabled = true;
			// With two periods the items are Range 1, Range 2 and EPRICEc at indexes 0, 1 and 2;
			// otherwise Range 1 and EPRICEc at indexes 0 and 1.
			m_vComboBoxItems = new Vector();
			m_vComboBoxItems.add(m_sRange1);
			m_vComboBoxItems.add(m_sRange2);
			m_vComboBoxItems.add(m_sEPRICEc);
			m_jComboInputField = new SierraJComboBox(m_vComboBoxItems);

		}
		else
		{
			m_bTwoPeriodsEnabled = false;
			m_vComboBoxItems = new Vector();
			m_vComboBoxItems.add(m_sRange1);
			m_vComboBoxItems.add(m_sEPRICEc);
			m_jComboInputField = new SierraJComboBox(m_vComboBoxItems);
		}

		m_jButtonCancel = computil.getJButton("&Cancel");
		m_jButtonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				jButtonCancel_actionPerformed(e);
			}
		});

		m_jButtonDelete = computil.getJButton("&Delete");
		m_jButtonDelete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				jButtonDelete_actionPerformed(e);
			}
		});


		// Focusing the multiplier field selects the Multiply radio and sets inflation type 2, so
		// typing a multiplier implies that choice.
		m_jTFMultiplier.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e)
			{
				if (m_bInitialized)
				{
					m_jRBMultiplyCalculated.setSelected(true);
					m_DerivedColumn.set_eInflationType(2);
				}
			}
			public void focusLost(FocusEvent e)
			{
			}
			});
		
		// Focusing the project rate field likewise selects the Project radio and sets inflation
		// type 3.
		m_jTFProject.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e)
			{
				if (m_bInitialized)
				{
					m_jRBProject.setSelected(true);
					m_DerivedColumn.set_eInflationType(3);
				}
			}
			public void focusLost(FocusEvent e)
			{
			}
			});
			

		m_jRBAllOrders.setText(m_String.getString("All Orders"));
		m_jRBAllOrders.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_jRBAllOrders_actionPerformed(e);
			}
		});

		m_jLabelInputField.setText(m_String.getString("Input Field") + ":");
		
		// Rows in the averages panel: Per Order 0, Per Copy 1, Per Copy With Payments 3, Per
		// Payment 4, All Orders 5.
		m_jPanelAverages.add(m_jRBPerPayment, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		m_jPanelAverages.add(m_jRBPerCopy, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		m_jPanelAverages.add(m_jRBPerOrder, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		m_jPanelAverages.add(m_jRBAllOrders, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		m_jPanelAverages.add(m_jRBPerCopyWPay, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		// A blank label in row 1 keeps space between the button row and the column name row.
		this.add(new JLabel(" "), new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		this.add(m_jComboInputField, new GridBagConstraints(4, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		this.add(m_jLabelInputField, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		this.add(jCBDispAvgs, new GridBagConstraints(2, 3, 3, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 8, -4, 0), 0, 0));
		this.add(m_jPanelProject, new GridBagConstraints(0, 4, 2, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 12));
		m_jPanelProject.add(m_jRBUseCalculated, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
		m_jPanelProject.add(m_jRBMultiplyCalculated, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		m_jPanelProject.add(m_jTFMultiplier, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 60, 0));
		m_jPanelProject.add(m_jRBProject, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 10, 0), 0, 0));
		m_jPanelProject.add(m_jTFProject, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 10, 0), 60, 0));
		m_jPanelProject.add(m_jLabelPercent, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 10, 0), 0, 0));
		// The negative left inset of 38 pulls the name field toward its label, and the internal
		// padding of 130 widens it.
		this.add(jTFColumnName, new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, -38, 0, 0), 130, 0));
		this.add(m_jLabelColName, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 2, 0), 0, 0));
		this.add(m_jButtonCancel, new GridBagConstraints(2, 0, 3, 2, 0.0, 0.0
            ,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		this.add(m_jButtonSave, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));
		this.add(m_jButtonDelete, new GridBagConstraints(1, 0, 1, 2, 0.0, 0.0
            ,GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		this.add(jCBProjectInflation, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 2, -4, 0), 0, 0));
		this.add(m_jPanelAverages, new GridBagConstraints(3, 4, 2, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 52, 13));
		// The groups make each set of choices exclusive; the handlers above still fire for
		// whichever radio button the user clicks.
		buttonGroupAverages.add(m_jRBPerOrder);
		buttonGroupAverages.add(m_jRBPerCopy);
		buttonGroupAverages.add(m_jRBPerPayment);
		buttonGroupAverages.add(m_jRBAllOrders);
		buttonGroupAverages.add(m_jRBPerCopyWPay);
		buttonGroupInflationRate.add(m_jRBUseCalculated);
		buttonGroupInflationRate.add(m_jRBMultiplyCalculated);
		buttonGroupInflationRate.add(m_jRBProject);

		// Collection reports use load type 2 and others use 1; the same value goes to both the
		// constructor and loadFromSQL.
		int eLoadType = (m_bCollectionRpt) ? 2 : 1;
		m_DerivedColumn =
				new StatReportColumn(m_StatResultFile, m_bCollectionRpt, eLoadType);
		m_bLoadedDerivedCol =
				m_DerivedColumn.loadFromSQL(0, eLoadType);

		// Must run after the column is loaded and the combo is built; for an unset code of 0 it
		// selects the first item and writes that item's code back to the column.
		setComboBoxFromPaymentRange();

		// Float.toString turns, for example, 1.5f into "1.5", which Save parses back with
		// Float.parseFloat.
		m_jTFMultiplier.setText(Float.toString(m_DerivedColumn.get_fInflationMultiplier()));
		m_jTFProject.setText(Float.toString(m_DerivedColumn.get_fInflationRate()));

		if ( m_DerivedColumn.get_sColName()!=null && 
				!m_DerivedColumn.get_sColName().isEmpty())
		{
		 	// Drops the first character, matching the single space that Save prepends; a stored "
		 	// $ per Order" shows as "$ per Order".
		 	jTFColumnName.setText(m_DerivedColumn.get_sColName().substring(1));
		}
		else
		{
			// A column with no stored name gets the currency symbol followed by the Per Copy With
			// Payments label.
			jTFColumnName.setText(MoneyFormatter.getDefaultFormat().getCurrencySymbol() + " " + m_String.getString("per Cpy w/Pay"));
		}

		// With two periods the stored inflation type picks the radio, and codes outside 1 to 3
		// leave none selected; without two periods only the Project option applies, so the type is
		// forced to 3.
		if (m_bTwoPeriodsEnabled)
		{
		
			switch (m_DerivedColumn.get_eInflationType())
			{
				case 1:
					m_jRBUseCalculated.setSelected(true);
					break;
				case 2:
					m_jRBMultiplyCalculated.setSelected(true);
					break;
				case 3:
					m_jRBProject.setSelected(true);
					break;
			}
		}
		else
		{
			m_DerivedColumn.set_eInflationType(3);
			m_jRBProject.setSelected(true);
		}

		// A stored code such as 0 is raised to 1; codes above 5 reach the switch and select no
		// radio.
		if (m_DerivedColumn.get_eAverageType() < 1)
		{
			m_DerivedColumn.set_eAverageType(1);  // Set it to Per Order
		}
		switch (m_DerivedColumn.get_eAverageType())
		{
			case 1:
				m_jRBPerOrder.setSelected(true);
				break;
			case 2:
				m_jRBPerCopy.setSelected(true);
				break;
			case 3:
				m_jRBPerCopyWPay.setSelected(true);
				break;
			case 4:
				m_jRBPerPayment.setSelected(true);
				break;
			case 5:
				m_jRBAllOrders.setSelected(true);
				break;
		}

		// Captured before the enable calls below, which colour the border titles with these
		// values.
		saveColors();

		// setSelected fires no action event, so the matching enable method is called explicitly to
		// grey the panel to match.
		jCBDispAvgs.setSelected(m_DerivedColumn.get_bDisplayAverages());
		enableAverages(m_DerivedColumn.get_bDisplayAverages());

		jCBProjectInflation.setSelected(m_DerivedColumn.get_bProjectForInflation());
		enableProject(m_DerivedColumn.get_bProjectForInflation());

		// Set only now, after every control reflects the loaded column, so the focus listeners act
		// from this point on.
		m_bInitialized = true;

		// Collection reports hide these controls, but the enable state set above from the stored
		// flags still applies to the panels.
		if (m_bCollectionRpt)
		{
			jCBProjectInflation.setVisible(false);
			jCBDispAvgs.setVisible(false);
			m_jRBAllOrders.setVisible(false);
		}
	}

	public void gainFocus()
	{
	}

	public void cleanup()
	{
	}

	/**
	 * quitDlg hides and disposes this dialog; without it, Save, Delete and Cancel close nothing.
	 */
	public void setJDialog(JDialog jDialog)
	{
		m_jDialog = jDialog;
	}


	private void quitDlg()
	{
		// Hide the dialog and dispose of it.
		if (m_jDialog != null)
		{
			m_jDialog.setVisible(false);
			m_jDialog.dispose();
		}
	}

	/**
	 * Parses both rates first; input such as "abc" or an empty field throws, shows a warning and
	 * returns before anything is written.
	 */
	void jButtonSave_actionPerformed(ActionEvent e)
	{
		try
		{
			m_DerivedColumn.set_fInflationMultiplier(Float.parseFloat(m_jTFMultiplier.getText()));
			m_DerivedColumn.set_fInflationRate(Float.parseFloat(m_jTFProject.getText()));
		}
		catch (Exception eFloat)
		{
			milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
			mb.addMessage(m_String.getString("Invalid \"Multiply\" or \"Project\" rate.  The save did not happen!"));
			mb.showDialog(this);
			return;
		}

		// The payment range is copied from the combo before validation because validateChoices
		// reads it.
		setPaymentRangeFromComboBox();
		if (! validateChoices())
			return;

		// The single leading space is stripped again by substring(1) when jbInit next loads the
		// column.
		m_DerivedColumn.set_sColName(" " + jTFColumnName.getText());

		if (m_bLoadedDerivedCol)  // Then we are modifying a Derived Column so write changes to DB.
		{
			m_DerivedColumn.writeToSQL(true, m_jDialog);
		}
		else
		{
			// A new column goes after the existing ones; with 4 columns it gets sequence 5.
			m_DerivedColumn.set_iColumnSequence(m_iNumCols+1);
			m_DerivedColumn.appendDerivedColumn(m_jDialog);
		}

		// Closing is deferred with invokeLater so it runs after this event handler returns.
		SwingUtilities.invokeLater
		(
			new Runnable()
			{
				public void run()
				{
					quitDlg();
				}
			}
		);

	}

	/**
	 * Compares the selected label with the three range labels; a label that matches none leaves
	 * the stored code unchanged.
	 */
	private void setPaymentRangeFromComboBox()
	{
		String sSelected = (String) m_jComboInputField.getSelectedItem();

		if (sSelected.equals(m_sRange1))
			m_DerivedColumn.set_ePaymentRange(1);
		else if (sSelected.equals(m_sRange2))
			m_DerivedColumn.set_ePaymentRange(2);
		else if (sSelected.equals(m_sEPRICEc))
			m_DerivedColumn.set_ePaymentRange(3);
	}

	/**
	 * Turns the stored code into an index by looking up its label in the item vector; code 3 gives
	 * index 2 with two periods and index 1 without.
	 */
	private void setComboBoxFromPaymentRange()
	{
		if (m_DerivedColumn.get_ePaymentRange() == 0)
		{
			m_jComboInputField.setSelectedIndex(0);
			setPaymentRangeFromComboBox();
			return;
		}

		switch (m_DerivedColumn.get_ePaymentRange())
		{
			case 1:
				m_jComboInputField.setSelectedIndex(m_vComboBoxItems.indexOf(m_sRange1)); 
				break;

			case 2:
				// Without a second period Range 2 is not listed, so Date Range 1 is selected instead.
				m_jComboInputField.setSelectedIndex(m_bTwoPeriodsEnabled ? m_vComboBoxItems.indexOf(m_sRange2) : 0);
				break;

			case 3:
				m_jComboInputField.setSelectedIndex(m_vComboBoxItems.indexOf(m_sEPRICEc));
				break;
		}
	}



	/**
	 * Checks only when averages are displayed: average type 4 combined with payment range 3 is
	 * rejected and the save is abandoned.
	 */
	private boolean validateChoices()
	{
		if (m_DerivedColumn.get_bDisplayAverages())  // Then check the radio buttons.
		{
			// Per Payment averaging cannot use EPRICEc as input field.
			if (m_DerivedColumn.get_eAverageType() == 4 &&
				m_DerivedColumn.get_ePaymentRange() == 3)
			{
				milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
				mb.addMessage(m_String.getString("If column is to be averaged and \"Per Payment\" is selected, the \"Input Field\" cannot be \"EPRICEc\"!"));
				mb.showDialog(this);
				return false;
			}
		}

		return true;
	}

	/**
	 * Any answer other than yes returns without changes; otherwise deletion runs on a SwingWorker
	 * thread while the dialog is closed at once, without waiting for it to finish.
	 */
	void jButtonDelete_actionPerformed(ActionEvent e)
	{
		milmsgbox mb = new milmsgbox(milmsgbox.YESORNO_DIALOG);
		mb.addMessage(m_String.getString("Are you sure you want to delete this?"));
        if (((Integer)mb.showDialog(iiiframe.getIiipanelParent(this))).intValue() != milmsgbox.YES_INT)
			return;

		SwingWorker worker = new SwingWorker()
		{
			public Object construct()
			{
				m_DerivedColumn.deleteDerivedColumn();
				return null;
			}
		};
	    worker.start();

		// Cleared right after the worker starts, while deletion may still be in progress.
		m_StatResultFile.setDerivedColumn(null);

		quitDlg();
	}

	/**
	 * Nothing is written; the result file's derived column is cleared and the dialog closed.
	 */
	void jButtonCancel_actionPerformed(ActionEvent e)
	{
		m_StatResultFile.setDerivedColumn(null);
		quitDlg();

	}

	/**
	 * Toggles all five average radios and greys the border title; invalidate, validate and repaint
	 * make the title colour change appear.
	 */
	private void enableAverages(boolean bEnable)
	{
		m_jRBPerOrder.setEnabled(bEnable);
		m_jRBPerCopy.setEnabled(bEnable);
		m_jRBPerCopyWPay.setEnabled(bEnable);
		m_jRBPerPayment.setEnabled(bEnable);
		m_jRBAllOrders.setEnabled(bEnable);

		m_TitledBorderAverages.setTitleColor(bEnable ? m_ColorEnabled : m_ColorDisabled);

		m_jPanelAverages.invalidate();
		m_jPanelAverages.validate();
		m_jPanelAverages.repaint();
	}

	/**
	 * Calculated-rate controls are enabled only with two periods; with bEnable true and no second
	 * period, only the Project radio, its field and the percent label become active.
	 */
	private void enableProject(boolean bEnable)
	{
		m_jRBUseCalculated.setEnabled(m_bTwoPeriodsEnabled ? bEnable : false);
		m_jRBMultiplyCalculated.setEnabled(m_bTwoPeriodsEnabled ? bEnable : false);
		m_jTFMultiplier.setEnabled(m_bTwoPeriodsEnabled ? bEnable : false);
		m_jRBProject.setEnabled(bEnable);
		m_jTFProject.setEnabled(bEnable);
		m_jLabelPercent.setEnabled(bEnable);

		m_titledBorderProject.setTitleColor(bEnable ? m_ColorEnabled : m_ColorDisabled);

		m_jPanelProject.invalidate();
		m_jPanelProject.validate();
		m_jPanelProject.repaint();
	}

	/**
	 * The enabled colour is a fresh label's foreground; the disabled colour falls back to
	 * "controlShadow" when the look and feel has no "buttonDisabledText" entry.
	 */
	private void saveColors()
	{
		m_ColorEnabled = (new JLabel()).getForeground();
		m_ColorDisabled = UIManager.getDefaults().getColor("buttonDisabledText");
		if (m_ColorDisabled == null)
			m_ColorDisabled = UIManager.getDefaults().getColor("controlShadow");
	}

	/**
	 * The stored flag also decides whether validateChoices checks the average and input field
	 * combination.
	 */
	void jCBDispAvgs_actionPerformed(ActionEvent e)
	{
		m_DerivedColumn.set_bDisplayAverages(jCBDispAvgs.isSelected());
		enableAverages(jCBDispAvgs.isSelected());
	}

	void jCBProjectInflation_actionPerformed(ActionEvent e)
	{
		m_DerivedColumn.set_bProjectForInflation(jCBProjectInflation.isSelected());
		enableProject(jCBProjectInflation.isSelected());
	}

	/**
	 * Choosing an average type also replaces the column name with a default label, discarding any
	 * typed name; Per Order gives, for example, "$ per Order".
	 */
	void jRBPerOrder_actionPerformed(ActionEvent e)
	{
		m_DerivedColumn.set_eAverageType(1);
		jTFColumnName.setText(MoneyFormatter.getDefaultFormat().getCurrencySymbol() + " " + m_String.getString("per Order"));
	}

	/**
	 * Sets average type 2 and a default name such as "$ per Copy".
	 */
	void jRBPerCopy_actionPerformed(ActionEvent e)
	{
		m_DerivedColumn.set_eAverageType(2);
		jTFColumnName.setText(MoneyFormatter.getDefaultFormat().getCurrencySymbol() + " " + m_String.getString("per Copy"));
	}

	/**
	 * Sets average type 3 and the same default name used for a new column without a stored name.
	 */
	void m_jRBPerCopyWPay_actionPerformed(ActionEvent e)
	{
		m_DerivedColumn.set_eAverageType(3);
		jTFColumnName.setText(MoneyFormatter.getDefaultFormat().getCurrencySymbol() + " " + m_String.getString("per Cpy w/Pay"));
	}

	/**
	 * Sets average type 4, which validateChoices refuses to combine with the EPRICEc input field.
	 */
	void jRBPerPayment1_actionPerformed(ActionEvent e)
	{
		m_DerivedColumn.set_eAverageType(4);
		jTFColumnName.setText(MoneyFormatter.getDefaultFormat().getCurrencySymbol() + " " + m_String.getString("per Payment"));
	}

	/**
	 * Sets average type 5; unlike the other defaults, this name has no currency symbol.
	 */
	void m_jRBAllOrders_actionPerformed(ActionEvent e) {
		m_DerivedColumn.set_eAverageType(5);
		jTFColumnName.setText(m_String.getString("All Orders"));
	}


	/**
	 * Inflation codes 1, 2 and 3 match the three rate radios, the same codes the focus listeners
	 * and jbInit use.
	 */
	void jRBUseCalculated_actionPerformed(ActionEvent e)
	{
		m_DerivedColumn.set_eInflationType(1);
	}

	void m_jRBMultiplyCalculated_actionPerformed(ActionEvent e)
	{
		m_DerivedColumn.set_eInflationType(2);
	}

	void m_jRBProject_actionPerformed(ActionEvent e)
	{
		m_DerivedColumn.set_eInflationType(3);
	}

    /**
     * Builds the saved query from the result file's id on first use and reuses that instance
     * afterwards.
     */
    private StatSavedQuery getSavedQuery()
    {
        if ( m_statSavedQuery == null )
        {
            m_statSavedQuery = new StatSavedQuery(m_StatResultFile.get_idSavedQuery(), true) ; 
        }
        return ( m_statSavedQuery ) ;
    }

}
