/*
 * Collects an amount, a reason, an optional GST choice and a location for a new charge, and sends
 * it through the protocol object once OK passes validation. The constructor builds a details
 * panel. When the "predef_charges" setting is "true", it also adds a combo of "amount reason"
 * entries parsed from a definition; picking one fills the amount and reason fields and adds any
 * text set through setTextToAppend. OK runs doAddChargeOK, which hides the dialog only on success,
 * and m_ChoseOK records that outcome for addCharge. Callers set the reason, amount, location or
 * appended text before showing the dialog.
 */
package com.taltalix;

import com.taltalix.connect.money;
import com.taltalix.connect.moneyfmt;
import com.taltalix.sierraweb.ui.SWTextAmountField3;
import com.taltalix.sierraweb.ui.SierraAmountField;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

/**
*	Dialog class to add charge, given amount and reason, and to compute
* 	GST for the charge.
*/
class PredefinedChargeDialog extends iiidialog {

	/**
	 * Stays null unless the predefined-charges setting is "true", so every use first checks for
	 * null.
	 */
	private combobox m_ChargeList;
	
	
	private filtertextarea m_ReasonFld;
	private SierraAmountField m_AmountFld;
	private JRadioButton m_GstYesButton, m_GstNoButton;
	private LocationEditor m_LocationFld;
	private JButton m_OKBtn;
	private JButton m_CancelBtn;

	/**
	 * Set from the dialog's visibility right after OK, so it is true only when doAddChargeOK hid
	 * the dialog. Cancel resets it to false.
	 */
	private boolean m_ChoseOK = false;

	// text appended to a predefined charge reason
	private String m_TextToAppend;

	/**
	 * Both statics are reassigned by every constructor, so all instances share the milstring and
	 * protocol objects of the most recent dialog.
	 */
	private static milstring m_String;
	private static milcircprotocol m_Protocol;
	
	private static final String BLANK = " ";
	
	/**
	 * Limits a predefined reason once appended text is added. A 95-character reason plus a space
	 * and "abc" gives 99 characters and is kept whole; anything over 100 characters is cut to the
	 * first 100.
	 */
	public static final int MAX_CHARGEDESC_LEN = 100;
	
	public PredefinedChargeDialog(Frame parent) {
		super(parent);
		//initialize
		m_String = milstring.getInstance();
		m_Protocol = new milcircprotocol();
		
		setTitle(m_String.getString("Add Charge"));
		JPanel detailPanel = new JPanel(new GridBagLayout());
		detailPanel.setBorder(BorderFactory.
				createTitledBorder(m_String.getString("Details")));
		
		JLabel amtLabel = computil.getJLabel("&Amount:");
		if(!AppContext.isWebSkin())
			m_AmountFld = new amountfield();
		else
		{
			m_AmountFld = new SWTextAmountField3();
			m_AmountFld.setAmount(new money(0L));
		}
		
		// Raises the maximum raw amount to 999999999 only when the local money format has decimal
		// places.
		if (moneyfmt.getLocalFormat().getPrecision() > 0)
		{ // Make sure our max allowable is large enough to hold 
			//up to "999,999.99"
			m_AmountFld.setMaximumAmount(new money(999999999L));
		}
		amtLabel.setLabelFor(m_AmountFld.asComponent());

		JLabel reasonLabel = computil.getJLabel("&Reason:");
		m_ReasonFld = new filtertextarea(100)
		{
			// Replaces every character below space, such as a newline or tab, with a space, then
			// trims the result, so "a\nb " comes back as "a b". A reason made only of whitespace
			// therefore reads as empty, and doAddChargeOK rejects it.
			public String getText()
		    {
		        // override the getText method and get each character in turn. 
		        // If it is less tha space, replace it with a space
		        String s = super.getText();              
		        int len = s.length();
		        char []text = new char[len];
		        s.getChars(0, len, text, 0);
		        for (int i=0; i<text.length; i++)
		        {
		            if (text[i] < ' ') 
		                text[i] = ' ';
		        }
		        return new String(text).trim();
		    }
		};		
		
		m_ReasonFld.setAutoSelect(false);
		m_ReasonFld.setRows(3);
		m_ReasonFld.setLineWrap(true);
		m_ReasonFld.setWrapStyleWord(true);
		JScrollPane reasonPane = new JScrollPane(m_ReasonFld);
		
		reasonLabel.setLabelFor(m_ReasonFld);

		JLabel gstLabel = null;
		// The GST radio buttons exist only when the rate is nonzero. Otherwise m_GstYesButton
		// stays null, which doAddChargeOK tests before computing GST.
		double salesTaxRate = milcircfinespanel.lookupSalesTaxRate();
		if(salesTaxRate != 0.0)
		{
			gstLabel = computil.getJLabel("Add GST to charge? ");
			m_GstYesButton = computil.getJRadioButton("&Yes");
			m_GstNoButton  = computil.getJRadioButton("&No" );
			ButtonGroup bg = new ButtonGroup();
			bg.add(m_GstYesButton);
			bg.add(m_GstNoButton);
			m_GstYesButton.setSelected(true);
		}
		
		JLabel locLabel = computil.getJLabel("&Location:");
		m_LocationFld = new LocationEditor(true);
		m_LocationFld.startPanel();
		
		//Default location comes from the server's charge default location
		m_LocationFld.setLocationCode(getDefaultLocation());
		locLabel.setLabelFor(m_LocationFld.getEditor());

		detailPanel.add(amtLabel,
				new iiigbc(0,0,1,1,0.0,0.0,
					GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(0,0,3,3),0,0));
		detailPanel.add(m_AmountFld.asComponent(),
				new iiigbc(GridBagConstraints.RELATIVE,0,1,1,0.0,0.0,
					GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,3,3,0),0,0));
		detailPanel.add(reasonLabel,
				new iiigbc(0,1,1,1,0.001,0.001,
					GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(0,0,3,3),0,0));
		detailPanel.add(reasonPane,
				new iiigbc(GridBagConstraints.RELATIVE,1,1,1,0.0,0.0,
					GridBagConstraints.WEST,GridBagConstraints.BOTH,new Insets(0,3,3,0),0,0));
		// When the GST row is present it takes row 2, which pushes the location row down to 3.
		int row = 2;
		if(gstLabel != null)
		{
			detailPanel.add(gstLabel,
					new iiigbc(0,row,1,1,0.0,0.0,
						GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(0,0,3,3),0,0));
			JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
			p.add(m_GstYesButton);
			p.add(m_GstNoButton);
			detailPanel.add(p,
					new iiigbc(GridBagConstraints.RELATIVE,row,1,1,1.0,0.0,
						GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,3,3,0),0,0));
			row++;
		}
		detailPanel.add(locLabel,
				new iiigbc(0,row,1,1,0.0,0.0,
					GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,new Insets(0,0,3,3),0,0));
		detailPanel.add(m_LocationFld.getEditor(),
				new iiigbc(GridBagConstraints.RELATIVE,row,1,1,1.0,0.0,
					GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(0,3,3,0),0,0));
				
		detailPanel.setPreferredSize(new Dimension(300,150));
		
		//Panel holding the predefined charges list
		JPanel predefPanel = new JPanel(new FlowLayout());
		if (milcirceos.getInstance().codeToValue("predef_charges").equals("true"))
		{
			predefPanel.setBorder(BorderFactory.
					createTitledBorder(m_String.getString("Predefined")));			
					
			//Defining the components of the panel
			Vector codeVector = new Vector();
			Vector descVector = new Vector();
			//Predefined Charges combo-box 
			m_ChargeList = new combobox();
			JLabel chargeListLabel = computil.getJLabelFor("&Predefined:", m_ChargeList);
			//Default value for the combo-box
			codeVector.add(new String(BLANK));
			descVector.add(new String(BLANK));
			
			//Parse through all the entries in the list and add it to the combo-box content
			try{
				// In each row, node 0 is the amount and node 1 the reason, joined with one space.
				// Any exception is only printed, so the combo keeps the blank entry plus whatever
				// rows were added before the failure.
				defxparser parser = new defxparser("predef_charges", true);
				genrecdata data = parser.getGenrecdata();
				Vector rows = data.getRootNode().getGenrecRows();
				for(int i = 0; i< rows.size(); i++)
				{
					genrecrow gnrow = (genrecrow) rows.elementAt(i);
					genrecnode amount = gnrow.getGenrecnode(0);
					genrecnode reason = gnrow.getGenrecnode(1);
					//Format the entry to be <amount> <charge reason>
					String paddedAmount = amount.getLeafString().concat(BLANK);
					String amountAndReason = paddedAmount.concat(reason.getLeafString());
					codeVector.add(amountAndReason);
					descVector.add(amountAndReason);
				}
			}
			catch(Exception e){
				System.out.println("Exception caught: " + e.getMessage());
			}			
			m_ChargeList.setPreferredSize(new Dimension(200,25));
			m_ChargeList.setCodeVector(codeVector,false);
			m_ChargeList.setDescVector(descVector);
			m_ChargeList.setSelectedIndex(0);
			// Splits the selection at its first space. With "2.50 Lost card", the amount field
			// gets "2.50" and the reason field gets "Lost card". If the append text is "ID 7", the
			// reason becomes "Lost card ID 7", cut to MAX_CHARGEDESC_LEN characters when longer.
			m_ChargeList.addComboBoxActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						//Get the selected entry
						String selectedText = (String) ((combobox) e.getSource()).getSelectedItem();
						int index = selectedText.indexOf(BLANK);

						if(!selectedText.equals(BLANK))
						{
							m_AmountFld.setText(selectedText.substring(0,index));								
						}							

						if(!selectedText.equals(BLANK))
						{
							//The reason is everything after the first space
							String textStr = selectedText.substring(index+1, selectedText.length());
						
							// If there is text to append, add it to the charge reason
							if(m_TextToAppend != null && m_TextToAppend.length() > 0)
							{
								StringBuilder sb = new StringBuilder(textStr);
								sb.append(" ");
								sb.append(m_TextToAppend);
								if(sb.length() > MAX_CHARGEDESC_LEN)
									m_ReasonFld.setText(sb.substring(0,MAX_CHARGEDESC_LEN));
								else
					    m_ReasonFld.setText(sb.toString());
							}
					else 
					   m_ReasonFld.setText(textStr);
						}
					}
				}
			);
			predefPanel.add(chargeListLabel);
			predefPanel.add(m_ChargeList);
			predefPanel.setPreferredSize(new Dimension(225,150));
		}
			
		JPanel btPanel = new JPanel();
		m_OKBtn = computil.getJButton("OK");
		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// When validation fails, doAddChargeOK leaves the dialog visible, so m_ChoseOK
				// becomes false. Only a charge that was actually levied leaves it true.
				if(isVisible()) {
					doAddChargeOK();
					m_ChoseOK = !isVisible();
				}
			}
		};
		m_OKBtn.addActionListener(listener);
		btPanel.add(m_OKBtn);
		
		m_CancelBtn = computil.getJButton("Cancel");
		listener = new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				setVisible(false);
				m_ChoseOK = false;
			}};
		m_CancelBtn.addActionListener(listener);
		btPanel.add(m_CancelBtn);
				
		//This panel is the container for the other two panels
		JPanel gridPanel;
		// Reads the same setting again to choose the layout: the predefined panel sits in column 0
		// beside the details, or the details fill a one-cell grid on their own.
		if (milcirceos.getInstance().codeToValue("predef_charges").equals("true"))
		{
			gridPanel = new JPanel(new GridBagLayout());
			gridPanel.add(predefPanel, new iiigbc(0,0,17,1));
			gridPanel.add(detailPanel, new iiigbc(1,0));
		}
		else
		{
			gridPanel = new JPanel(new GridLayout(1,1));
			gridPanel.add(detailPanel);
		}
	
		// Overridden so that initial focus goes to the predefined combo when it exists.
		iiipanel p = new iiipanel(new GridBagLayout()) {
			public void requestFocus() {
				if(m_ChargeList != null)
				m_ChargeList.requestFocus();
			}
		};
		p.setBorder(BorderFactory.createEmptyBorder(1,1,1,1));
		
		p.add(gridPanel, new iiigbc(0,0,11,1));
		p.add(btPanel, new iiigbc(0,1));
		setIiipanel(p);

		// Makes Enter trigger OK, which runs the same validation path.
		getRootPane().setDefaultButton(m_OKBtn);
		this.pack();
	}

	/*
	* For the caller.
	*/
	public boolean addCharge() {
		// Reports whether the dialog was last closed by an OK that levied the charge.
		return m_ChoseOK;
	}
    
	/**
	 * Only affects predefined entries selected after this call. A reason typed by hand is never
	 * extended.
	 */
	public void setTextToAppend(String s) {
		m_TextToAppend = s;
	}

	/*
	* For the caller.
	*/
	public void setReason(String s) {
		m_ReasonFld.setText(s);
	}

	/*
	* For the caller.
	*/
	public void setAmount(String s) {
		m_AmountFld.setText(s);
	}

	/*
	* For the caller.
	*/
	public String getAmount() {
		return m_AmountFld.getText();
	}

	/*
	* For the caller.
	*/
	public void setLocation(String s) {
		m_LocationFld.setLocationCode(s);
	}

	/**
	 * Checks run in order: empty reason, zero amount, then negative amount. Each failure shows a
	 * warning and returns with the dialog still open, so the user can correct the input.
	 */
	private void doAddChargeOK() {
	
	//  Do Sanity Check on the data first.
		String sReason = m_ReasonFld.getText();
		if (sReason.length() == 0) {
			milmsgbox errbox = new milmsgbox("Add Charge",milmsgbox.WARNING_DIALOG);
			errbox.addMessage(m_String.getString("You must enter a reason for this charge."));
			errbox.showDialog(this);
			return;
		}
		
		money amt = m_AmountFld.getAmount();
		if (amt.valueOf() == 0L) {
			milmsgbox errbox = new milmsgbox("Add Charge",milmsgbox.WARNING_DIALOG);
			errbox.addMessage(m_String.getString("You must enter a charge amount."));
			errbox.showDialog(this);
			return;
		}
		 
		
		if (amt.valueOf() < 0L) {
			milmsgbox errbox = new milmsgbox("Add Charge",milmsgbox.WARNING_DIALOG);
			errbox.addMessage(m_String.getString("Charge amount should not be negative."));
			errbox.showDialog(this);
			return;
		}

		// GST applies only when the Yes button exists, is selected, and the rate looked up again
		// here is still nonzero.
		double salesTaxRate = milcircfinespanel.lookupSalesTaxRate();
		boolean computeGST = false;
		if(m_GstYesButton != null && m_GstYesButton.isSelected() && salesTaxRate != 0.0)
			computeGST = true;
		//compute GST and ask for confirmation
		if(computeGST)
		{
			// Rounds GST in the amount's raw units by adding 0.5 and truncating. An amount of 1234
			// at 5.0 gives 61.7 + 0.5 = 62.2, so the GST is 62. Negative amounts were rejected
			// above.
			long gst = (long)(amt.valueOf() * salesTaxRate/100.0 + .5);
			milmsgbox dlg = new milmsgbox("Question",milmsgbox.YESORNO_DIALOG);
			dlg.addMessage(m_String.format("Add charge of %0 and %1 GST to patron record?",
				amt.toString(),new money(gst)));
			Integer result = (Integer)dlg.showDialog(this);
			// A result of -1 returns without levying and leaves the dialog open.
			if(result.intValue() == -1)
				return;
		}
		// Location
		String branch = m_LocationFld.getLocationCode();
		// The computed GST value appears only in the confirmation message. The levy itself
		// receives the reason, the amount text, the GST flag and the location code.
		m_Protocol.levyCharge(sReason,amt.toString(),computeGST,branch);
		if (m_ChargeList != null) m_ChargeList.requestFocus();
		this.setVisible(false);
	}
	
	//Return the default charge location code, or "none" if there is none
	private String getDefaultLocation()
	{
		// Returns "none" when the protocol gives a null table, or when the "location" value is
		// missing or empty.
		Hashtable ht = m_Protocol.getChargeDfltLoc();
		String loc;
		if(ht != null && (loc = (String)ht.get("location")) != null && loc.length() > 0)
			return loc;
		else
		return "none";
	}
	
}
