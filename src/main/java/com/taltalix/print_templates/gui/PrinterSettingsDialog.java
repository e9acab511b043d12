package com.taltalix.print_templates.gui;

import com.taltalix.SierraJComboBox;
import com.taltalix.SierraJTextField;
import com.taltalix.computil;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.numberdocument;
import com.taltalix.print_templates.OutputType;
import com.taltalix.print_templates.disposition.beans.PageProperties;
import com.taltalix.print_templates.printer.InstalledPrinter;
import com.taltalix.print_templates.printer.Printer;
import com.taltalix.print_templates.printer.PrinterFactory;
import com.taltalix.print_templates.printer.ServerPrinter;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.attribute.standard.Chromaticity;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.PageRanges;
import javax.print.attribute.standard.PrinterIsAcceptingJobs;
import javax.print.attribute.standard.SheetCollate;
import javax.print.attribute.standard.Sides;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Implements the Printer Settings panel
 * that shows when printing
 */
public class PrinterSettingsDialog extends JDialog {
	private OutputType 				outputType;
	private boolean					showAlwaysPrompt;
	private SettingsPanel 			printServicePanel;					// Panel for showing available print services
	private SettingsPanel 			jobAttributesPanel;					// Panel for showing job attributes
	private SettingsPanel 			colorAppearancePanel;				// Monochrome/Color
	private SettingsPanel 			sidesPanel;							// One Sided/Duplex
	private SettingsPanel 			printRangePanel;					// Print All/Pages
	private SettingsPanel 			copiesPanel;						// Number of copies/Collated
	private SettingsPanel 			buttonsPanel;						// Ok and Cancel buttons
	
	/**
	 * Starts as true so that closing the window from its frame also counts as a cancel. Only the
	 * OK action clears it.
	 */
	private boolean					dialogCancelled = true;
	private PageProperties 			pageProperties = null;
	
	private boolean					saveCheckboxChecked = false;		// The status of the Save this printer selection checkbox
	
	/**
	 * Creates a modal instance of this class
	 * @param showAlwaysPrompt A boolean that indicates whether the "Always prompt..." should be shown and selected
	 */
	private PrinterSettingsDialog(JFrame parent, OutputType outputType, boolean showAlwaysPrompt, boolean forMilNotices) {
		// Modal, so the static getPageProperties() can read the result right after
		// setVisible(true) returns.
		super(parent, "", true); // Modal dialog
		this.outputType = outputType;
		this.showAlwaysPrompt = showAlwaysPrompt;
		
		initUI(forMilNotices);
		pack();
		// The size is fixed at the packed preferred size once all panels are built.
		setSize(getPreferredSize());
		setResizable(false);
		computil.centerWindow(this);
	} // end constructor	

	/**
	 * Used when the owning window is a dialog rather than a frame.
	 */
	private PrinterSettingsDialog(JDialog parent, OutputType outputType, boolean showAlwaysPrompt, boolean forMilNotices) {
		super(parent, "", true); // Modal dialog
		this.outputType = outputType;
		this.showAlwaysPrompt = showAlwaysPrompt;
		initUI(forMilNotices);
		pack();
		setSize(getPreferredSize());
		computil.centerWindow(this);
	} // end constructor
	
	private void setCancelled(boolean b) {
		dialogCancelled = b;
	} // end setCancelled
		
	/**
	 * Whether this dialog was cancelled/dismissed
	 * @return true if the dialog was canceled/dismissed
	 */
	public boolean isCancelled() {
		return dialogCancelled;
	} // end isCancelled
	
	private void setPageProperties(PageProperties pageProperties) {
		this.pageProperties = pageProperties;
	} // end setPageProperties
	
	/**
	 * Returns the PageProperties of the selected printer
	 * @return The PageProperties instance
	 */
	public PageProperties getPageProperties() {
		return pageProperties;
	} // end getPageProperties
	
	/**
	 * Builds the panels, calls init() on each and lays them out, then fills them from the
	 * initially selected printer.
	 */
	private void initUI(boolean forMilNotices) {
		Box panel = Box.createVerticalBox();
		getContentPane().add(panel);

		printServicePanel = new PrintServicePanel(forMilNotices);			// Panel for showing available print services
		jobAttributesPanel = new JobAttributesPanel();						// Panel for showing job attributes
		colorAppearancePanel = new ColorAppearancePanel();					// Monochrome/Color
		sidesPanel = new SidesPanel();										// One Sided/Duplex
		printRangePanel = new PrintRangePanel();							// Print All/Pages
		copiesPanel = new CopiesPanel();									// Number of copies/Collated
		buttonsPanel = new ButtonsPanel();									// Ok and Cancel buttons

		// The print service panel is initialised first. Its init() chooses the initial entry that
		// the other panels are filled from.
		printServicePanel.init();
		jobAttributesPanel.init();
		colorAppearancePanel.init();
		sidesPanel.init();
		printRangePanel.init();
		copiesPanel.init();
		buttonsPanel.init();

		panel.add(printServicePanel);
		panel.add(jobAttributesPanel);
		
		Box box = Box.createHorizontalBox();
		box.add(colorAppearancePanel);
		box.add(sidesPanel);
		panel.add(box);
		
		box = Box.createHorizontalBox();
		box.add(printRangePanel);
		box.add(copiesPanel);
		panel.add(box);	  
		
		panel.add(buttonsPanel);
		
		// Setup Printers ComboBox field
		printServicePanel.printServiceChanged();
		jobAttributesPanel.printServiceChanged();
		colorAppearancePanel.printServiceChanged();
		sidesPanel.printServiceChanged();
		printRangePanel.printServiceChanged();
		copiesPanel.printServiceChanged();
		buttonsPanel.printServiceChanged();
	} // end initUI
	
	/**
	 * Runs on every combo box selection and refreshes all panels in the same order as in initUI.
	 * The print service panel must come first.
	 */
	private class PrintersComboBoxAction implements ActionListener {
		public void actionPerformed(ActionEvent event) {			
			printServicePanel.printServiceChanged();
			jobAttributesPanel.printServiceChanged();
			colorAppearancePanel.printServiceChanged();
			sidesPanel.printServiceChanged();
			printRangePanel.printServiceChanged();
			copiesPanel.printServiceChanged();
			buttonsPanel.printServiceChanged();
		} // end actionPerformed
	} // end PrintersComboBoxAction class
	
	private class OkButtonAction implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			// Store the appropriate job settings for the specified output type
			printServicePanel.save();
			jobAttributesPanel.save();
			// All the other panels will store the job attributes from the selections each time PRINT is pressed
			colorAppearancePanel.save();
			sidesPanel.save();
			printRangePanel.save();
			copiesPanel.save();
			// Save the pageproperties for the selected printer if the
			// Save this printer selection checkbox is checked and showAlwaysPrompt is false
			if (!showAlwaysPrompt && saveCheckboxChecked) {
				PageProperties pageProperties = getPageProperties();
				if (pageProperties != null) {
					PagePropertiesManager.save(pageProperties);
				} // end if
			} // end if

			// Cleared before hiding, so the caller sees a non-cancelled result when it resumes
			// after the modal dialog closes.
			setCancelled(false);
			setVisible(false);
			dispose();
		} // end actionPerformed
	} // end OkButtonAction
	
	private class CancelButtonAction implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			setVisible(false);
			dispose();
		} // end actionPerformed
	} // end CancelButtonAction
	
	/**
	 * Records the checkbox state for the OK action. It is wired only when showAlwaysPrompt is
	 * false.
	 */
	private class SaveCheckBoxAction implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			JCheckBox source = (JCheckBox)event.getSource();
			if (source == null) return;
			saveCheckboxChecked = source.isSelected();
		} // end actionPerformed
	} // end SaveCheckBoxAction class
	
	/**
	 * Combo box item that wraps one printer's PageProperties. Its label is the printer's name, or
	 * "Always prompt" when the printer is null.
	 */
	private class ComboBoxElement {
		private PageProperties properties;
		
		public ComboBoxElement(PageProperties properties) {
			this.properties = properties;
		} // end constructor
		
		public PageProperties getPrintJobProperties() {
			return properties;
		} // end getPrintJobProperties
		
		public String toString() {
			String retVal;
			if (properties.getPrinter() != null) {
				retVal = properties.getPrinter().toString();		
			} else {
				retVal = milstring.getInstance().getString("Always prompt");
			} // end if
			return retVal;
		} // end toString
	} // end ComboBoxElement class
	
	//===============================================================================
	// Settings Panel abstract class
	private abstract class SettingsPanel extends Box {
		public SettingsPanel() {
			super(BoxLayout.Y_AXIS);
		} // end SettingsPanel constructor
		
		abstract void init();
		public abstract void save();
		public abstract void printServiceChanged();
		
	} // end SettingsPanel class
	
	//===============================================================================
	// Concrete Panel for the Printers combobox
	private class PrintServicePanel extends SettingsPanel {
		private JComboBox				printersComboBox;
		private JLabel					printStatusLabel;
		private JLabel					printerStatusField;
		private boolean m_forMilnotices;
		
		public PrintServicePanel(boolean forMilNotices) {
			super();
			m_forMilnotices = forMilNotices;			
		}
		
		public void init()
		{
			PageProperties properties = PagePropertiesManager.loadProperties(outputType);
			Vector printersList = new Vector();
			
			// Place option for settings panel to always prompt at position 0 if appropriate
			if (showAlwaysPrompt) {
				PageProperties pageProperties = PagePropertiesManager.loadUndefinedProperties(outputType);
				printersList.add(new ComboBoxElement(pageProperties));
			}
			
			// Add all the available local installed printers to the combo box
			List<Printer> printers = PrinterFactory.lookupInstalledPrinters();
			
			if (this.m_forMilnotices) {
				List serverPrinters =  PrinterFactory.lookupServerPrinters();
				// Server printers are appended after the installed ones, so installed printers are
				// listed first.
				printers.addAll(serverPrinters);
			}
			for (int i = 0; i < printers.size(); i++) {
				ComboBoxElement comboBoxElement;
				// Only the printer matching the saved properties, compared by name, keeps the
				// saved settings. Every other printer gets the output type's defaults.
				Printer currentPrinter = properties.getPrinter();
				if (currentPrinter != null && currentPrinter.getName().equals(printers.get(i).getName()))
					comboBoxElement = new ComboBoxElement(properties);
				else
					comboBoxElement = new ComboBoxElement(PagePropertiesManager.loadDefaults(outputType, printers.get(i)));
				printersList.add(comboBoxElement);
			} // end for
			
			printersComboBox = new SierraJComboBox(printersList);
			printStatusLabel = computil.getJLabel("Status:");
			printerStatusField = new JLabel("");

			// Layout the panel
			setBorder(computil.createTitledBorder("Print Service"));
			add(Box.createVerticalStrut(5));
			
			Box box = Box.createHorizontalBox();
			box.add(Box.createHorizontalStrut(5));
			box.add(computil.getJLabel("Name:"));
			box.add(Box.createHorizontalStrut(10));
			box.add(printersComboBox);
			box.add(Box.createHorizontalStrut(5));

			add(box);
		
			add(Box.createVerticalStrut(5));
			
			box = Box.createHorizontalBox();
			box.add(Box.createHorizontalStrut(5));
			box.add(printStatusLabel);
			box.add(Box.createHorizontalStrut(10));
			box.add(printerStatusField);
			box.add(Box.createHorizontalStrut(5));
			box.add(Box.createHorizontalGlue());

			add(box);
			
			add(Box.createVerticalStrut(5));
			
			// In always-prompt mode the prompt entry is preselected. Otherwise the saved printer
			// is used, then the system default. If neither is found in the list, the combo box's
			// own initial selection stays.
			if (showAlwaysPrompt) {
				printersComboBox.setSelectedIndex(0);
			} else {
				// Establish the current default printer. First look in the defaults in the pageproperties, and if 
				// none establish the system default	
				PageProperties pjp = PagePropertiesManager.loadProperties(outputType);
	
				Printer wantedPrinter = null;					
				wantedPrinter = pjp.getPrinter();
				if (wantedPrinter == null) { 
					wantedPrinter = PrinterFactory.lookupSystemDefaultPrinter();
				}
				if (wantedPrinter != null) {
					for (Iterator i = printersList.iterator(); i.hasNext();) {
						ComboBoxElement element = (ComboBoxElement)i.next();
						PageProperties p = element.getPrintJobProperties();
						if (p == null)
							continue;
						
						Printer ip = p.getPrinter();
						// Matched by name, the same way as when the list was built.
						if (wantedPrinter.getName().equals(ip.getName())) { 
							printersComboBox.setSelectedItem(element);
							break;
						} // end if
					} // end for
				} else {
					printersComboBox.setSelectedIndex(0);
				} // end if
			} // end if
			
			// The listener is added only after the initial selection is made. Until then the other
			// panels have been constructed but their init() has not run, so their components do
			// not exist yet.
			printersComboBox.addActionListener(new PrintersComboBoxAction());
		} // end init


		public void save()
		{
			ComboBoxElement selection = (ComboBoxElement)printersComboBox.getSelectedItem();
			
			PageProperties pageProperties = getPageProperties();
			// The printer is taken from the selected entry, which is also the source of the shared
			// pageProperties.
			Printer printer = selection.getPrintJobProperties().getPrinter();
			pageProperties.setPrinter(printer);

		} // end save


		public void printServiceChanged()
		{
			ComboBoxElement element = (ComboBoxElement)printersComboBox.getSelectedItem();
			
			if (element == null)
				return;
			
			PageProperties properties = element.getPrintJobProperties();
			setPageProperties(properties);

			// A null printer marks the "Always prompt" entry. The same test decides its combo box
			// label in ComboBoxElement.toString().
			if (properties.getPrinter() == null) {		// Always prompt option is selected
				printStatusLabel.setEnabled(false);
				printerStatusField.setText("");
			} else {		
				String status = "";
				Printer printer = properties.getPrinter();
				// Server printers are not queried and always show "Accepting jobs". For installed
				// printers the status stays blank when the service reports neither value.
				if (printer instanceof ServerPrinter) {
					status = milstring.getInstance().getString("Accepting jobs");
				} else if (printer != null){							
					PrintService ps = printer.getPrintService();
					PrinterIsAcceptingJobs piaj = ps.getAttribute(PrinterIsAcceptingJobs.class);
					milstring ms = milstring.getInstance();

					if (piaj == PrinterIsAcceptingJobs.ACCEPTING_JOBS)
						status = ms.getString("Accepting jobs");
					else if (piaj == PrinterIsAcceptingJobs.NOT_ACCEPTING_JOBS)
						status = ms.getString("Not accepting jobs");
				}
				printStatusLabel.setEnabled(true);
				printerStatusField.setText(status);
			} // end if
		} // end printServiceChanged
		
	} // end PrintServicePanel class
	
	//===============================================================================
	// Concrete Panel for the Job Attributes
	private class JobAttributesPanel extends SettingsPanel {
		private JLabel 					printJobNameLabel;
		private JTextField				printJobNameField;
		private JLabel 					userNameLabel;
		private JTextField				userNameField;
		
		public void init()
		{
			printJobNameLabel = computil.getJLabel("Name");
			printJobNameField = new SierraJTextField(32);
			userNameLabel = computil.getJLabel("User name:");
			userNameField = new SierraJTextField(32);
			
			// Layout the panel
			setBorder(computil.createTitledBorder("Job Attributes"));
			add(Box.createVerticalStrut(5));
			
			Box box = Box.createHorizontalBox();
			box.add(Box.createHorizontalStrut(5));
			box.add(printJobNameLabel);
			box.add(Box.createHorizontalStrut(10));
			box.add(printJobNameField);
			box.add(Box.createHorizontalStrut(5));

			add(box);
		
			add(Box.createVerticalStrut(5));
			
			box = Box.createHorizontalBox();
			box.add(Box.createHorizontalStrut(5));
			box.add(userNameLabel);
			box.add(Box.createHorizontalStrut(10));
			box.add(userNameField);
			box.add(Box.createHorizontalStrut(5));
			
			add(box);
			
			add(Box.createVerticalStrut(5));
						
		} // end init


		public void save()
		{
			PageProperties pageProperties = getPageProperties();
			pageProperties.setPrintJobName(printJobNameField.getText());
			pageProperties.setUserName(userNameField.getText());
		} // end save


		public void printServiceChanged()
		{
			PageProperties pageProperties = getPageProperties();
			Printer printer = pageProperties.getPrinter();
			
			// Only installed printers get default texts: the output type identifier for the job
			// name and the "user.name" system property for the user. Other non-null printers get
			// empty but editable fields.
			if (printer != null && printer instanceof InstalledPrinter) {
				String value = pageProperties.getPrintJobName();
				// Blank or whitespace-only stored values are replaced by the defaults.
				if (value == null || value.trim().length() == 0) {
					value = outputType.getIdentifier();
				} // end if
				printJobNameField.setText(value);
								
				value = pageProperties.getUserName();
				if (value == null || value.trim().length() == 0) {
					value = System.getProperty("user.name");
				} // end if
				userNameField.setText(value);
			} else {
				printJobNameField.setText("");
				userNameField.setText("");					
			} // end if
			
			// Editing is disabled only for the "Always prompt" entry, whose printer is null.
			boolean enable = printer != null;
			printJobNameLabel.setEnabled(enable);
			printJobNameField.setEnabled(enable);
			userNameLabel.setEnabled(enable);
			userNameField.setEnabled(enable);
		} // end printServiceChanged
		
	} // end JobAttributesPanel

	//===============================================================================
	// Panel for Color Appearance ChoiceGroup
	private class ColorAppearancePanel extends SettingsPanel {
		private JRadioButton		monochromeButton;
		private JRadioButton		colorButton;
		
		public void init()
		{
			monochromeButton = computil.getJRadioButton("Monochrome");
			colorButton = computil.getJRadioButton("Color");
			
			ButtonGroup buttonGroup = new ButtonGroup();
			buttonGroup.add(monochromeButton);
			buttonGroup.add(colorButton);

			// Layout the panel
			setBorder(computil.createTitledBorder("Color Appearance"));
			add(Box.createVerticalStrut(5));
			
			Box box = Box.createHorizontalBox();
			box.add(monochromeButton);
			box.add(Box.createHorizontalGlue());
			add(box);
			
			box = Box.createHorizontalBox();
			box.add(colorButton);
			box.add(Box.createHorizontalGlue());
			add(box);
			
			add(Box.createVerticalGlue());			
		} // end init


		/**
		 * Writes null when the printer is null or neither enabled button is selected.
		 */
		public void save()
		{
			PageProperties pageProperties = getPageProperties();
			
			Chromaticity chromaticity = null;
			
			// A setting whose controls were disabled saves as null, and a null setting disables
			// its controls. So an unspecified attribute stays null across repeated saves.
			if (pageProperties.getPrinter() != null) {									// Only if we are not the AlwaysPrompt panel
				if (monochromeButton.isEnabled() && monochromeButton.isSelected()) {
					chromaticity = Chromaticity.MONOCHROME;
				} else if (colorButton.isEnabled() && colorButton.isSelected()) {
					chromaticity = Chromaticity.COLOR;
				} // end if
			} // end if
			pageProperties.setChromaticity(chromaticity);
		} // end save


		public void printServiceChanged()
		{
			PageProperties pageProperties = getPageProperties();
			Printer printer = pageProperties.getPrinter();
			
			if (printer != null && printer instanceof InstalledPrinter) {
				Chromaticity chromaticity = pageProperties.getChromaticity();
			
				// No stored chromaticity means the attribute is left unspecified. The controls are
				// locked, so save() writes null again.
				if (chromaticity == null) {
					monochromeButton.setSelected(true);
					monochromeButton.setEnabled(false);
					colorButton.setEnabled(false);
				} else {
					PrintService printService = pageProperties.getPrinter().getPrintService();
					
					if (chromaticity == Chromaticity.COLOR) {
						colorButton.setSelected(chromaticity == Chromaticity.COLOR);
					} else {
						monochromeButton.setSelected(true);						
					} // end if
					// Each choice is enabled only if the print service supports that value for
					// Printable documents with no other attributes given.
					monochromeButton.setEnabled(printService.isAttributeValueSupported(Chromaticity.MONOCHROME, DocFlavor.SERVICE_FORMATTED.PRINTABLE, null));					
					colorButton.setEnabled(printService.isAttributeValueSupported(Chromaticity.COLOR, DocFlavor.SERVICE_FORMATTED.PRINTABLE, null));					
				} // end if
			} else {
				monochromeButton.setEnabled(false);
				colorButton.setEnabled(false);				
			} // end if
		} // end printServiceChanged		
	} // end ColorAppearancePanel


	//===============================================================================
	// Panel for Sides ChoiceGroups
	private class SidesPanel extends SettingsPanel {
		private JRadioButton		duplexButton;
		private JRadioButton		oneSidedButton;
		private JRadioButton		tumbleButton;
		private JRadioButton		twoSidedLongEdge;
		private JRadioButton		twoSidedShortEdge;
		
		public void init()
		{
			duplexButton = computil.getJRadioButton("Duplex");
			oneSidedButton = computil.getJRadioButton("One-sided");
			tumbleButton = computil.getJRadioButton("Tumble");
			twoSidedLongEdge = computil.getJRadioButton("Two-sided long edge");
			twoSidedShortEdge = computil.getJRadioButton("Two-sided short edge");
			
			ButtonGroup buttonGroup = new ButtonGroup();
			buttonGroup.add(oneSidedButton);
			buttonGroup.add(tumbleButton);
			buttonGroup.add(duplexButton);
			buttonGroup.add(twoSidedLongEdge);
			buttonGroup.add(twoSidedShortEdge);

			// Layout the panel
			setBorder(computil.createTitledBorder("Sides"));
			add(Box.createVerticalStrut(5));
			
			Box box = Box.createHorizontalBox();
			box.add(oneSidedButton);
			box.add(Box.createHorizontalGlue());
			add(box);
			
			box = Box.createHorizontalBox();
			box.add(tumbleButton);
			box.add(Box.createHorizontalGlue());
			add(box);

			box = Box.createHorizontalBox();
			box.add(duplexButton);
			box.add(Box.createHorizontalGlue());
			add(box);

			box = Box.createHorizontalBox();
			box.add(twoSidedLongEdge);
			box.add(Box.createHorizontalGlue());
			add(box);
			
			box = Box.createHorizontalBox();
			box.add(twoSidedShortEdge);
			box.add(Box.createHorizontalGlue());
			add(box);
			
			add(Box.createVerticalStrut(5));
		} // end init


		public void save()
		{
			PageProperties pageProperties = getPageProperties();
			
			Sides sides = null;
			
			if (pageProperties.getPrinter() != null) {									// Only if we are not the AlwaysPrompt panel
				// The ButtonGroup allows at most one selection, and only an enabled, selected
				// button counts.
				if (duplexButton.isEnabled() && duplexButton.isSelected()) {
					sides = Sides.DUPLEX;
				} else if (oneSidedButton.isEnabled() && oneSidedButton.isSelected()) {
					sides = Sides.ONE_SIDED;
				} else if (tumbleButton.isEnabled() && tumbleButton.isSelected()) {
					sides = Sides.TUMBLE;
				} else if (twoSidedLongEdge.isEnabled() && twoSidedLongEdge.isSelected()) {
					sides = Sides.TWO_SIDED_LONG_EDGE;
				} else if (twoSidedShortEdge.isEnabled() && twoSidedShortEdge.isSelected()) {
					sides = Sides.TWO_SIDED_SHORT_EDGE;
				} // end if
			} // end if
			
			pageProperties.setSides(sides);
		} // end save


		public void printServiceChanged()
		{
			PageProperties pageProperties = getPageProperties();
			Printer printer = pageProperties.getPrinter();
			
			if (printer != null && printer instanceof InstalledPrinter) {
				Sides sides = pageProperties.getSides();

				if (sides == null) {
					// No stored sides value locks all choices, so save() writes null back.
					oneSidedButton.setEnabled(false);
					oneSidedButton.setSelected(true);
					duplexButton.setEnabled(false);
					tumbleButton.setEnabled(false);
					twoSidedLongEdge.setEnabled(false);
					twoSidedShortEdge.setEnabled(false);
				} else {
					PrintService printService = pageProperties.getPrinter().getPrintService();
										
					// Each option is enabled only if the service supports that Sides value for
					// Printable documents.
					oneSidedButton.setEnabled(printService.isAttributeValueSupported(Sides.ONE_SIDED, DocFlavor.SERVICE_FORMATTED.PRINTABLE, null));
					duplexButton.setEnabled(printService.isAttributeValueSupported(Sides.DUPLEX, DocFlavor.SERVICE_FORMATTED.PRINTABLE, null));
					tumbleButton.setEnabled(printService.isAttributeValueSupported(Sides.TUMBLE, DocFlavor.SERVICE_FORMATTED.PRINTABLE, null));
					twoSidedLongEdge.setEnabled(printService.isAttributeValueSupported(Sides.TWO_SIDED_LONG_EDGE, DocFlavor.SERVICE_FORMATTED.PRINTABLE, null));					
					twoSidedShortEdge.setEnabled(printService.isAttributeValueSupported(Sides.TWO_SIDED_SHORT_EDGE, DocFlavor.SERVICE_FORMATTED.PRINTABLE, null));
					
					if (sides == Sides.DUPLEX) {
						duplexButton.setSelected(true);
					} else if (sides == Sides.TUMBLE) {
						tumbleButton.setSelected(true);
					} else if (sides == Sides.TWO_SIDED_LONG_EDGE) {
						twoSidedLongEdge.setSelected(true);
					} else if (sides == Sides.TWO_SIDED_SHORT_EDGE) {
						twoSidedShortEdge.setSelected(true);
					} else {
						oneSidedButton.setSelected(true);
					} // end if
				} // end if
			} else {
				duplexButton.setEnabled(false);
				oneSidedButton.setEnabled(false);
				tumbleButton.setEnabled(false);
				twoSidedLongEdge.setEnabled(false);
				twoSidedShortEdge.setEnabled(false);
			} // end if
		} // end printServiceChanged		
	} // end SidesPanel

	//===============================================================================
	// Panel for Print Range
	private class PrintRangePanel extends SettingsPanel {
		private JRadioButton		allButton;
		private JRadioButton		pagesButton;
		private JTextField			firstPageField;
		private JLabel				toLabel;
		private JTextField			lastPageField;
		
		public void init()
		{
			allButton = computil.getJRadioButton("All");
			pagesButton = computil.getJRadioButton("Pages");
			
			ButtonGroup buttonGroup = new ButtonGroup();
			buttonGroup.add(allButton);
			buttonGroup.add(pagesButton);
			
			firstPageField = new SierraJTextField(4);
			// Integer.MAX_VALUE is the same value save() uses as an open upper bound.
			firstPageField.setDocument(new numberdocument(false, Integer.MAX_VALUE, 10));
			firstPageField.setText("1");
			firstPageField.setEnabled(false);
			
			toLabel = computil.getJLabel("to");
			
			lastPageField = new SierraJTextField(4);
			lastPageField.setDocument(new numberdocument(false, Integer.MAX_VALUE, 10));
			lastPageField.setText("1");
			lastPageField.setEnabled(false);

			// Layout the panel
			setBorder(computil.createTitledBorder("Print Range"));
			add(Box.createVerticalStrut(5));
			
			Box box = Box.createHorizontalBox();
			box.add(allButton);
			box.add(Box.createHorizontalGlue());
			add(box);
			
			box = Box.createHorizontalBox();
			box.add(pagesButton);
			box.add(Box.createHorizontalStrut(10));
			box.add(firstPageField);
			box.add(Box.createHorizontalStrut(5));
			box.add(toLabel);
			box.add(Box.createHorizontalStrut(5));
			box.add(lastPageField);
			box.add(Box.createHorizontalStrut(5));
			add(box);
						
			add(Box.createVerticalStrut(5));
			
			allButton.addActionListener(new ButtonAction());
			pagesButton.addActionListener(new ButtonAction());
		} // end init

		/**
		 * Enables the page fields only while "Pages" is selected.
		 */
		public class ButtonAction implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				boolean enabled = pagesButton.isSelected();
				firstPageField.setEnabled(enabled);
				toLabel.setEnabled(enabled);
				lastPageField.setEnabled(enabled);
			} // end actionPerformed 
		} // end ButtonAction

		public void save()
		{
			int nbrOfRangePairs = 1;
			PageProperties pageProperties = getPageProperties();
			
			PageRanges pageRange = null;
			if (pageProperties.getPrinter() != null) {									// Only if we are not the AlwaysPrompt panel
				// One pair {first, last}. For example, "3" and an empty last field give {3,
				// Integer.MAX_VALUE}, and "All" gives {1, Integer.MAX_VALUE}.
				int[][] members = new int[nbrOfRangePairs] [2];
				
				if (pagesButton.isEnabled() && pagesButton.isSelected()) {
					try {
						// An empty or unparsable first field falls back to page 1.
						members[0][0] = Integer.parseInt(firstPageField.getText());
					} catch (NumberFormatException ex) {
						members[0][0] = 1;
					} // end try
					
					try {
						members[0][1] = Integer.parseInt(lastPageField.getText());
					} catch (NumberFormatException ex) {
						// An empty or unparsable last field means "to the end".
						members[0][1] = Integer.MAX_VALUE;
					} // end try
					
					// PageRanges throws IllegalArgumentException if the lower bound is below 1 or
					// the only range is empty, for example first 5 and last 2.
					try {
						pageRange = new PageRanges(members);
					} catch (IllegalArgumentException ex) {
						// An invalid range falls back to all pages.
						members[0][0] = 1;
						members[0][1] = Integer.MAX_VALUE;
						pageRange = new PageRanges(members);
					} // end try
				} else { // All button was selected
					members[0][0] = 1;
					members[0][1] = Integer.MAX_VALUE;
					pageRange = new PageRanges(members);					
				} // end if
			} // end if
			
			pageProperties.setPageRanges(pageRange);
		} // end save


		public void printServiceChanged()
		{
			PageProperties pageProperties = getPageProperties();
			Printer printer = pageProperties.getPrinter();
			
			if (printer != null && printer instanceof InstalledPrinter) {
				PageRanges pageRange = pageProperties.getPageRanges();
			
				if (pageRange == null) {
					allButton.setEnabled(false);
					allButton.setSelected(true);
					pagesButton.setEnabled(false);
					firstPageField.setText("");
					toLabel.setEnabled(false);
					lastPageField.setText("");
					lastPageField.setEnabled(false);					
				} else {
					allButton.setEnabled(true);
					pagesButton.setEnabled(true);
				
					firstPageField.setEnabled(false);
					toLabel.setEnabled(false);
					lastPageField.setEnabled(false);
					
					int start = 1;
					int stop = Integer.MAX_VALUE;
				
					int[][] members = pageRange.getMembers();

					// Only the first range pair is shown. A start below 1 is shown as 1, and a
					// negative stop is shown as 1.
					if (members.length > 0) {
						start = members[0][0];
						if (start < 1) start = 1;
					
						stop = members[0][1];
						if (stop < 0) stop = 1;
					} // end if
						
					// {1, Integer.MAX_VALUE} is the "All" range that save() produces, so it is
					// shown as All with blank fields.
					if (start == 1 && stop == Integer.MAX_VALUE) {
						allButton.setSelected(true);
						firstPageField.setText("");
						lastPageField.setText("");
					} else {
						// setSelected does not fire an ActionEvent, so ButtonAction does not run
						// here. The page fields stay disabled until the user clicks one of the
						// radio buttons. save() still reads their text.
						pagesButton.setSelected(true);
						firstPageField.setText(Integer.toString(start));
						lastPageField.setText(Integer.toString(stop));
					} // end if
				} // end if
			} else {
				allButton.setEnabled(false);				
				pagesButton.setEnabled(false);
				firstPageField.setText("");
				firstPageField.setEnabled(false);
				toLabel.setEnabled(false);
				lastPageField.setText("");
				lastPageField.setEnabled(false);				
			} // end if
		} // end printServiceChanged	
	} // end PrintRangePanel


	//===============================================================================
	// Panel for Number of Copies
	private class CopiesPanel extends SettingsPanel {
		private JLabel				nbrOfCopiesLabel;
		private JTextField			nbrOfCopiesField;
		private JCheckBox			collateCheckBox;
		
		public void init()
		{
			nbrOfCopiesLabel = computil.getJLabel("Number of copies:");
			nbrOfCopiesField = new SierraJTextField(4);
			nbrOfCopiesField.setDocument(new numberdocument(false, Integer.MAX_VALUE, 10));
			nbrOfCopiesField.setText("1");
			collateCheckBox = computil.getJCheckbox("Collate");
			collateCheckBox.setSelected(true);
			
			// Layout the panel
			setBorder(computil.createTitledBorder("Copies"));
			add(Box.createVerticalStrut(5));
			
			Box box = Box.createHorizontalBox();
			box.add(Box.createHorizontalStrut(5));
			box.add(nbrOfCopiesLabel);
			box.add(Box.createHorizontalStrut(10));
			box.add(nbrOfCopiesField);
			box.add(Box.createHorizontalStrut(5));
			add(box);
		
			box = Box.createHorizontalBox();
			box.add(Box.createHorizontalStrut(5));
			box.add(collateCheckBox);
			box.add(Box.createHorizontalGlue());
			box.add(Box.createHorizontalStrut(5));
			add(box);
						
			add(Box.createVerticalStrut(5));
		} // end init


		public void save()
		{
			PageProperties pageProperties = getPageProperties();

			Copies copies = null;
			SheetCollate collate = null;
			
			if (pageProperties.getPrinter() != null) {									// Only if we are not the AlwaysPrompt panel

				if (nbrOfCopiesField.isEnabled()) {
					try {
						// Copies throws IllegalArgumentException for a value below 1, for example
						// a typed "0". Such a value, or text that does not parse, falls back to 1 copy.
						copies = new Copies(Integer.parseInt(nbrOfCopiesField.getText()));
					} catch (IllegalArgumentException ex){
						copies = new Copies(1);
					} // end try
				} // end if
				
				if (collateCheckBox.isEnabled()) {
					if (collateCheckBox.isSelected()) {
						collate = SheetCollate.COLLATED;
					} else {
						collate = SheetCollate.UNCOLLATED;
					} // end if
				} // end if
			} // end if

			pageProperties.setCopies(copies);
			pageProperties.setSheetCollate(collate);
		} // end save


		public void printServiceChanged()
		{
			PageProperties pageProperties = getPageProperties();
			Printer printer = pageProperties.getPrinter();
			
			if (printer != null && printer instanceof InstalledPrinter) {
				Copies copies = pageProperties.getCopies();
			
				// No stored copies means the attribute is unspecified. The field is disabled so
				// save() keeps it null.
				if (copies == null) {
					nbrOfCopiesLabel.setEnabled(false);
					nbrOfCopiesField.setText("1");
					nbrOfCopiesField.setEnabled(false);
				} else {
					nbrOfCopiesLabel.setEnabled(true);
					nbrOfCopiesField.setText(Integer.toString(copies.getValue()));
					nbrOfCopiesField.setEnabled(true);					
				} // end if
				
				SheetCollate collate = pageProperties.getSheetCollate();
				
				// This check runs last, so it sets the final enabled state of the copies label
				// even when copies is set.
				if (collate == null) {
					nbrOfCopiesLabel.setEnabled(false);
					collateCheckBox.setEnabled(false);
					collateCheckBox.setSelected(false);
				} else {
					nbrOfCopiesLabel.setEnabled(true);
					collateCheckBox.setEnabled(true);
					collateCheckBox.setSelected(collate == SheetCollate.COLLATED);					
				} //  end if
			} else {
				nbrOfCopiesLabel.setEnabled(false);
				nbrOfCopiesField.setEnabled(false);
				nbrOfCopiesField.setText("");				
				collateCheckBox.setEnabled(false);				
				collateCheckBox.setSelected(false);
			} // end if
		} // end printServiceChanged
		
	} // end CopiesPanel

	//===============================================================================
	// Panel for Buttons
	private class ButtonsPanel extends SettingsPanel {
		private JButton				okButton;
		private JButton				cancelButton;
		private JCheckBox			saveCheckbox;
		
		public void init()
		{
			if (showAlwaysPrompt) {
				okButton = computil.getJButton("Select");
			} else {
				okButton = computil.getJButton("Print");
			} // end if
			
			okButton.addActionListener(new OkButtonAction());
			cancelButton = computil.getJButton("Cancel");
			cancelButton.addActionListener(new CancelButtonAction());
			
			if (!showAlwaysPrompt) {
				saveCheckbox = computil.getJCheckbox("Save this printer selection");
				saveCheckbox.addActionListener(new SaveCheckBoxAction());
			}
			
			// Layout the panel
			add(Box.createVerticalStrut(5));
			
			Box box = Box.createHorizontalBox();
			box.add(Box.createHorizontalGlue());
			box.add(okButton);
			box.add(Box.createHorizontalStrut(10));
			box.add(cancelButton);
			if (!showAlwaysPrompt) {
				box.add(Box.createHorizontalStrut(30));
				box.add(saveCheckbox);
			}	
			box.add(Box.createHorizontalGlue());
			add(box);
			
			add(Box.createVerticalStrut(5));
		} // end init


		/**
		 * This panel has no job settings to store.
		 */
		public void save()
		{
		} // end save


		public void printServiceChanged()
		{
			PageProperties pageProperties = getPageProperties();
			// Print/Select stays disabled until a combo box entry has supplied properties.
			okButton.setEnabled(pageProperties != null);
		} // end printServiceChanged
		
	} // end ButtonsPanel

	//===============================================================================
	
	/**
	 * Creates and displays a modal instance of this class and opens a 
	 * print settings dialog box so that a user can either view or modify 
	 * the current print settings used by the specified output type. 
	 * @param parent The parent to which this dialog is a child to
	 * @param outputType The type of output to get properties for
	 * @param showAlwaysPrompt A boolean that indicates whether the "Always prompt..." should be shown and selected
	 * @return The modified or unmodified PageProperties for the specified output type, or null if cancelled
	 */
	public static PageProperties getPageProperties(Container parent, OutputType outputType, boolean showAlwaysPrompt) {
		return getPageProperties(parent,outputType,showAlwaysPrompt,false);
	}
	
	/**
	 * Creates and displays a modal instance of this class and opens a 
	 * print settings dialog box so that a user can either view or modify 
	 * the current print settings used by the specified output type. 
	 * @param parent The parent to which this dialog is a child to
	 * @param outputType The type of output to get properties for
	 * @param showAlwaysPrompt A boolean that indicates whether the "Always prompt..." should be shown and selected
	 * @param forMilnotices A boolean indicating whether server printers should also be offered as a choice of printer
	 * @return The modified or unmodified PageProperties for the specified output type, or null if cancelled
	 */
	public static PageProperties getPageProperties(Container parent, OutputType outputType, boolean showAlwaysPrompt, boolean forMilnotices) {
		// Returns null when the parent has no window ancestor, or when that window is neither a
		// JFrame nor a JDialog.
		Component jobParent = milmsgbox.getWindowForComponent(parent);

		if (jobParent == null) return null;

		PrinterSettingsDialog dialog = null;
		// The owner type decides which constructor is used. Only the frame-owned dialog is made
		// non-resizable.
		if (jobParent instanceof JFrame) {
			dialog = new PrinterSettingsDialog((JFrame)jobParent, outputType, showAlwaysPrompt, forMilnotices);
		} else if (jobParent instanceof JDialog) {
			dialog = new PrinterSettingsDialog((JDialog)jobParent, outputType, showAlwaysPrompt, forMilnotices);
		} else {
			return null;
		} // end if
		
		// The dialog is modal, so this blocks until the OK or Cancel action hides it.
		dialog.setVisible(true);
		
		// After a cancel, getPageProperties() may still hold the last selected entry's properties,
		// because printServiceChanged sets them on every selection. This flag is what makes the
		// caller get null.
		if (dialog.isCancelled()) return null;
		
		return dialog.getPageProperties();
	} // end getPageProperties

	
} // end PrinterSettingsDialog class
