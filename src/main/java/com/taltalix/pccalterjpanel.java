/*
 * Builds a settings panel for the statistics group, date format, barcode validity checking and
 * due-slip printing, stacked above an embedded pccparametersjpanel. init copies stored values from
 * pcctempstorage into the controls. applyChanges writes them back under the same keys
 * ("statgroup", "@DATEFMT", "barcode_validity", "print_dueslips", "line_one", "line_two",
 * "lines_to_eject"), so the two methods must change together. The due-slip radio buttons drive
 * actionPerformed, which enables the message and eject controls only while a slip option is
 * chosen.
 */
package com.taltalix;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

public class pccalterjpanel extends JPanel implements ActionListener {

  private JLabel statgroupjlabel = new JLabel(pccirc.m_String.getString("Statistics Group:")); 
  /**
   * Starts at "0", the same value init shows and applyChanges saves when no valid stat group is
   * present; the constructor caps it at four characters.
   */
  private iiitextfield statfld = new iiitextfield("0",4); 
  private JLabel dateformatjlabel = new JLabel(pccirc.m_String.getString("Date Format:")); 
  private iiitextfield dateformatfld = new iiitextfield(); 
  private JCheckBox barvalidjcheckbox = new SierraJCheckBox();
  private JLabel validitycheckingjlabel = new JLabel(pccirc.m_String.getString("Check barcode validity")); 
  /**
   * Selected at construction, so the panel opens in the no-slips state; the ButtonGroup lets at
   * most one of the three options be selected at a time.
   */
  private JRadioButton noDueSlipsButton = new JRadioButton(pccirc.m_String.getString("None"), true); 
  private JRadioButton oneSlipPerPatronButton = new JRadioButton(pccirc.m_String.getString("One slip per patron")); 
  private JRadioButton oneSlipPerItemButton = new JRadioButton(pccirc.m_String.getString("One slip per item")); 
  private JLabel messageLinesLabel = computil.getJLabel("Message to print on due slips:"); 
  private JLabel lineOneLabel = computil.getJLabel("Line 1"); 
  private JLabel lineTwoLabel = computil.getJLabel("Line 2"); 
  private iiitextfield dueSlipLineOne = new iiitextfield(40); 
  private iiitextfield dueSlipLineTwo = new iiitextfield(40); 
  private JLabel linesToEject = computil.getJLabel("Lines to eject:"); 
  private iiinumberfield ejectfld = new iiinumberfield(10L); 
    
  private JPanel cardsjpanel;

  private JPanel statjpanel = new JPanel();
  private JPanel dateformatjpanel = new JPanel();
  private JPanel validationjpanel = new JPanel();
  private ButtonGroup dueSlipButtonGroup = new ButtonGroup();
  private JPanel radioButtonPanel = new JPanel();
  private JPanel messageLinesPanel = new JPanel();
  private JPanel linesToEjectPanel = new JPanel();
  private JPanel dueSlipPanel = new JPanel();
  /**
   * Lower section of the panel; reset, applyChanges, init and disposePanel each forward to it, so
   * its table follows the same load and apply cycle as the fields above.
   */
  private pccparametersjpanel parametersjpanel;
  

  public pccalterjpanel() {
    super();

    cardsjpanel = new JPanel();

    parametersjpanel = new pccparametersjpanel(true);

    statgroupjlabel.setFont(pcctempstorage.labelfont);
    statfld.setMaxLength(4);

    dateformatjlabel.setFont(pcctempstorage.labelfont);
    dateformatfld.setMaxLength(3);
    
    //Check Barcode Validity
    barvalidjcheckbox.setFont(pcctempstorage.labelfont);

    // The message-line controls start disabled to match the None button selected at construction;
    // actionPerformed and init toggle them afterwards.
    messageLinesLabel.setEnabled(false);
    dueSlipLineOne.setMaxLength(40);
    dueSlipLineOne.setEnabled(false);
    lineOneLabel.setEnabled(false);
    dueSlipLineTwo.setMaxLength(40);
    dueSlipLineTwo.setEnabled(false);
    lineTwoLabel.setEnabled(false);
    
        
	// Cards Panel
	    
	cardsjpanel.setLayout(new BorderLayout());
	    
	// Each setting row puts its label WEST and its control CENTER, and the three rows go into
	// cardsjpanel at NORTH, CENTER and SOUTH, so they stack top to bottom.
	statjpanel.setLayout(new BorderLayout());
	statjpanel.setBorder(BorderFactory.createEmptyBorder(5,0,0,0));
	statjpanel.add(BorderLayout.WEST, statgroupjlabel); 
	statjpanel.add(BorderLayout.CENTER, statfld); 
	cardsjpanel.add(BorderLayout.NORTH, statjpanel); 

	dateformatjpanel = new JPanel();
	dateformatjpanel.setLayout(new BorderLayout());
	dateformatjpanel.setBorder(BorderFactory.createEmptyBorder(5,0,0,0));
	dateformatjpanel.add(BorderLayout.WEST, dateformatjlabel); 
	dateformatjpanel.add(BorderLayout.CENTER, dateformatfld); 
	cardsjpanel.add(BorderLayout.CENTER, dateformatjpanel);
		
	validationjpanel.setLayout(new BorderLayout());
	validationjpanel.setBorder(BorderFactory.createEmptyBorder(5,0,5,0));
	validationjpanel.add(BorderLayout.WEST, barvalidjcheckbox);
	validationjpanel.add(BorderLayout.CENTER, validitycheckingjlabel);
	
	cardsjpanel.add(BorderLayout.SOUTH, validationjpanel);
	
	// Grouping makes the options mutually exclusive; the same buttons are also added to
	// radioButtonPanel for display, since a ButtonGroup is not a component.
	dueSlipButtonGroup.add(noDueSlipsButton);
	dueSlipButtonGroup.add(oneSlipPerPatronButton);
	dueSlipButtonGroup.add(oneSlipPerItemButton);

	radioButtonPanel.setLayout(new GridLayout(1,3));
	radioButtonPanel.add(noDueSlipsButton);
	radioButtonPanel.add(oneSlipPerPatronButton);
	radioButtonPanel.add(oneSlipPerItemButton);

	// All three options report to actionPerformed, which decides enablement only from whether the
	// source was the None button.
	noDueSlipsButton.addActionListener(this);
	oneSlipPerPatronButton.addActionListener(this);
	oneSlipPerItemButton.addActionListener(this);
	
	messageLinesPanel.setLayout(new GridBagLayout());
	
	iiigbc label0Gbc = new iiigbc(0, 0, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
		                          new Insets(0,0,0,10), 0, 0);
	iiigbc label1Gbc = new iiigbc(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
		                          new Insets(0,0,0,10), 0, 0);
	iiigbc line1Gbc = new iiigbc(1, 1, 2, 1, 10, 0);
	iiigbc label2Gbc = new iiigbc(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
		                          new Insets(0,0,0,10), 0, 0);
	iiigbc line2Gbc = new iiigbc(1, 2, 2, 1, 10, 0);

	messageLinesPanel.add(messageLinesLabel, label0Gbc);
	messageLinesPanel.add(lineOneLabel, label1Gbc);
	messageLinesPanel.add(dueSlipLineOne, line1Gbc);
	
	messageLinesPanel.add(lineTwoLabel, label2Gbc);
	messageLinesPanel.add(dueSlipLineTwo, line2Gbc);

	linesToEjectPanel.setLayout(new GridBagLayout());
	
	iiigbc label3Gbc = new iiigbc(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				                  new Insets(0,0,0,10), 0, 0);
	iiigbc line3Gbc = new iiigbc(1, 0, 1, 1, GridBagConstraints.WEST, 0);
	
	linesToEjectPanel.add(linesToEject, label3Gbc);
	linesToEjectPanel.add(ejectfld, line3Gbc);
	
	dueSlipPanel.setLayout(new BorderLayout());
	dueSlipPanel.setBorder(BorderFactory.createTitledBorder(pccirc.m_String.getString("Due Slips")));
	dueSlipPanel.add(BorderLayout.NORTH, radioButtonPanel);
	dueSlipPanel.add(BorderLayout.CENTER, messageLinesPanel);
	dueSlipPanel.add(BorderLayout.SOUTH, linesToEjectPanel);

	this.setLayout(new BorderLayout());

	this.add(BorderLayout.NORTH, cardsjpanel);

	this.add(BorderLayout.CENTER, dueSlipPanel);
	
	this.add(BorderLayout.SOUTH, parametersjpanel);
  }
  
  /**
   * Only the three due-slip buttons register this listener, so any source other than
   * noDueSlipsButton is a slip option and enables the controls. Disabling leaves any text in the
   * fields, and applyChanges still saves it.
   */
  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();
    
    if(source == noDueSlipsButton) {
      messageLinesLabel.setEnabled(false);
      lineOneLabel.setEnabled(false);
      dueSlipLineOne.setEnabled(false);
      lineTwoLabel.setEnabled(false);
      dueSlipLineTwo.setEnabled(false);
      linesToEject.setEnabled(false);
      ejectfld.setEnabled(false);
    } else {
      messageLinesLabel.setEnabled(true);
      lineOneLabel.setEnabled(true);
      dueSlipLineOne.setEnabled(true);
      lineTwoLabel.setEnabled(true);
      dueSlipLineTwo.setEnabled(true);
      linesToEject.setEnabled(true);
      ejectfld.setEnabled(true);
    }
  }

  /**
   * The parameters table is reset first, then init reloads every field and the table from
   * pcctempstorage, so unsaved edits on this panel are discarded.
   */
  public void reset() {
    parametersjpanel.resetTable();

    init();
  }

  public void applyChanges() {
  	
    // Integer.valueOf throws NumberFormatException on non-numeric text, so this branch relies on
    // validStatGroup rejecting such input; for example, an accepted "12" is saved as the int 12.
    if(pccglobalfunctions.validStatGroup(statfld.getText())) {
      pcctempstorage.save_value("statgroup", Integer.valueOf(statfld.getText()).intValue());
    }
    else {
      pcctempstorage.save_value("statgroup", 0);
      // invokeLater runs the select and focus after the current event has finished, leaving the
      // bad value highlighted for retyping.
      SwingUtilities.invokeLater(
        new Runnable(){
  	  	  public void run() {
  		    statfld.selectAll();
  		    statfld.requestFocus();
  	  	  }
  		}
      );
    }
    
    if(pccglobalfunctions.validDateFormat(dateformatfld.getText())) {
      pcctempstorage.save_value("@DATEFMT", dateformatfld.getText());
    }
    else {
      SwingUtilities.invokeLater(
        new Runnable(){
  	 	  public void run() {
  		    dateformatfld.selectAll();
  		    dateformatfld.requestFocus();
  	 	  }
  		}
      );
    }
    
    // Stored as 1 or 0, and init treats any value other than "0" as checked.
    if(barvalidjcheckbox.isSelected())
      pcctempstorage.save_value("barcode_validity", 1);
    else
      pcctempstorage.save_value("barcode_validity", 0);
    
    // These strings must match what init tests; "false", or any other value, reloads as None.
    if(oneSlipPerPatronButton.isSelected()) {
      pcctempstorage.save_value("print_dueslips", "one_per_patron");
    } else if(oneSlipPerItemButton.isSelected()) {
      pcctempstorage.save_value("print_dueslips", "one_per_item");
    } else {
      pcctempstorage.save_value("print_dueslips", "false");
    }
    
    pcctempstorage.save_value("line_one", dueSlipLineOne.getText());
    pcctempstorage.save_value("line_two", dueSlipLineTwo.getText());
    pcctempstorage.save_value("lines_to_eject", ejectfld.getText());
      
    parametersjpanel.applyTableChanges();

  }

  /**
   * Calls equals on each get_value result, so every key read here must yield a non-null String.
   */
  public void init() {
    
    if(!pcctempstorage.get_value("statgroup").equals("0")) {
      statfld.setText(String.valueOf(pcctempstorage.get_value("statgroup")));
    }
    else {
      statfld.setText("0");
    }
      
    // An empty stored format falls back to "mdy", which the field shows until applyChanges saves
    // another.
    if(!pcctempstorage.get_value("@DATEFMT").equals("")) {
      dateformatfld.setText(pcctempstorage.get_value("@DATEFMT"));
    } else {
      dateformatfld.setText("mdy");
    }
	  
  	if(!pcctempstorage.get_value("barcode_validity").equals("0"))
  	   barvalidjcheckbox.setSelected(true);
  	else
  	   barvalidjcheckbox.setSelected(false);	  
  	
  	// Each branch selects its button and sets the dependent controls itself, as actionPerformed
  	// would, because setSelected does not fire an action event.
  	if(pcctempstorage.get_value("print_dueslips").equals("one_per_patron")) {
  	  oneSlipPerPatronButton.setSelected(true);
  	  messageLinesLabel.setEnabled(true);
      lineOneLabel.setEnabled(true);
  	  dueSlipLineOne.setEnabled(true);
  	  lineTwoLabel.setEnabled(true);
  	  dueSlipLineTwo.setEnabled(true);
  	  linesToEject.setEnabled(true);
  	  ejectfld.setEnabled(true);
  	} else if(pcctempstorage.get_value("print_dueslips").equals("one_per_item")) {
  	  oneSlipPerItemButton.setSelected(true);
  	  messageLinesLabel.setEnabled(true);
  	  lineOneLabel.setEnabled(true);
  	  dueSlipLineOne.setEnabled(true);
  	  lineTwoLabel.setEnabled(true);
  	  dueSlipLineTwo.setEnabled(true);
  	  linesToEject.setEnabled(true);
  	  ejectfld.setEnabled(true);
  	} else {
  	  noDueSlipsButton.setSelected(true);
  	  messageLinesLabel.setEnabled(false);
      lineOneLabel.setEnabled(false);
  	  dueSlipLineOne.setEnabled(false);
  	  lineTwoLabel.setEnabled(false);
  	  dueSlipLineTwo.setEnabled(false);
  	  linesToEject.setEnabled(false);  
  	  ejectfld.setEnabled(false);
  	}
  	
  	// The texts load whatever the slip option, so disabled fields still show their stored values.
  	dueSlipLineOne.setText(pcctempstorage.get_value("line_one"));
  	dueSlipLineTwo.setText(pcctempstorage.get_value("line_two"));
  	ejectfld.setText(pcctempstorage.get_value("lines_to_eject"));
  	  
  	parametersjpanel.init(false);
  	
    this.invalidate();
    this.validate();
    this.repaint();
  }

  /**
   * Releases any resources that the GC won't be aware of
   */
  public void disposePanel() {
    // The embedded panel is disposed first; once these references are nulled, reset, init and
    // applyChanges can no longer be called on this instance.
    parametersjpanel.disposePanel();
    
    cardsjpanel = null;
    parametersjpanel = null;
    removeAll();
  }

  public void prepareForGc() {
  }
}
