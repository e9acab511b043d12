package com.taltalix;
import com.taltalix.record.RecordType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.border.Border;

class NoticesPanel extends iiipanel implements ActionListener
{
	public static milstring m_String = milstring.getInstance();
	
	/**
	 * An inner (non-static) class, so the static nested panels build it through their owner with
	 * owner.new.
	 */
	private class GenericElement
	{
		public String fullname;
		public String protostring;
		
		public GenericElement( String fullname, String protostring )
		{
			// Only the display name is translated. The protocol string is kept exactly as given,
			// because it is what the combo matching compares.
			this.fullname = m_String.getString( fullname );
			this.protostring = protostring;
		}
		
		public String getProtoString()
		{
			return protostring;
		}
		
		public String toString()
		{
			return fullname;			
		}
	}
	
	private static class PRChargesPanel extends JPanel implements ActionListener
	{
		private final NoticesPanel owner;
	
		private milrangepanel im_PatronRangePanel;
		
		private JButton im_LimitPtypeButton;
		
		private JPanel im_ChargesIncurredPanel;
		private JLabel im_ChargesIncurredLabel;
		private JLabel im_ChargesIncurredAfterLabel;
		private datefield im_ChargesIncurredAfter;
		private JLabel im_ChargesIncurredBeforeLabel;
		private datefield im_ChargesIncurredBefore;
		
		private JPanel im_AmountPanel;
		private JLabel im_AmountLabel;
		private JLabel im_AmountGreaterThanLabel;
		private amountfield im_AmountGreaterThan;
		private JLabel im_AmountLessThanLabel;
		private amountfield im_AmountLessThan;
		
		private JPanel im_ChargesTransferredPanel;
		private JLabel im_ChargesTransferredLabel;
		private JLabel im_ChargesTransferredAfterLabel;
		private datefield im_ChargesTransferredAfter;
		private JLabel im_ChargesTransferredBeforeLabel;
		private datefield im_ChargesTransferredBefore;
		
		private JLabel im_CheckoutLimitLabel;
		private JComboBox im_CheckoutLimit;		
		
		private JLabel im_CheckoutCircTextLabel;
		private JComboBox im_CheckoutCircText;
		
		public final static int MODE_INVISIBLE = 0;
		public final static int MODE_CHARGES = 1;
		public final static int MODE_ORG_CHARGES = 2;
		public final static int MODE_CHECKOUT = 3;
	
		private int im_nMode;
		private boolean im_bPacked;
		public PRChargesPanel(NoticesPanel owner)
		{
			this.owner = owner;
			im_PatronRangePanel = new milrangepanel(15, false, false);
			im_PatronRangePanel.setRecordType( RecordType.PATRON );
			im_PatronRangePanel.setFilter(15);			
			
			fixflds ff = fixflds.getInstance();
			String sPtype = ff.getName("47");
			String s = m_String.format("Limit by %0", new Object[] { sPtype } );
			im_LimitPtypeButton = new JButton(s);
			im_LimitPtypeButton.addActionListener(this);
			
			im_ChargesIncurredLabel = computil.getJLabel(m_String.getString("Charges Incurred:"));
			
			im_ChargesIncurredAfterLabel = computil.getJLabel(m_String.getString("After"));
			im_ChargesIncurredAfter = new datefield();
			
			im_ChargesIncurredBeforeLabel = computil.getJLabel(m_String.getString("Before"));
			im_ChargesIncurredBefore = new datefield();
			
			im_AmountLabel = computil.getJLabel(m_String.getString("Amount Owed:"));
			
			im_AmountGreaterThanLabel = computil.getJLabel(m_String.getString("Greater Than"));
			im_AmountGreaterThan = new amountfield();
			
			im_AmountLessThanLabel = computil.getJLabel(m_String.getString("Less Than"));
			im_AmountLessThan = new amountfield();
			
			im_ChargesTransferredLabel = computil.getJLabel(m_String.getString("Charges Transferred:"));
			
			im_ChargesTransferredAfterLabel = computil.getJLabel(m_String.getString("After"));
			im_ChargesTransferredAfter = new datefield();
			
			im_ChargesTransferredBeforeLabel = computil.getJLabel(m_String.getString("Before"));
			im_ChargesTransferredBefore = new datefield();
			
			im_CheckoutLimitLabel = computil.getJLabel(m_String.getString("Limit to"));
			
			im_CheckoutLimit = new JComboBox();
			im_CheckoutLimit.addItem( owner.new GenericElement("All Items", "0" ) );
			im_CheckoutLimit.addItem( owner.new GenericElement("Overdue Items Only", "1" ) );
			im_CheckoutLimit.addItem( owner.new GenericElement("Recalled Overdue Items Only", "2" ) );
			
			im_CheckoutCircTextLabel = computil.getJLabel(m_String.getString("Circulation Text"));
			im_CheckoutCircText = new JComboBox();
			getCheckoutCircTexts();
		}
		
		private void getCheckoutCircTexts()
		{
			Map h = milnoticesprotocol.getNoticesCheckedOutCirctextChoices();
			String status;
			if( h != null && (status = (String)h.get("status")) != null && status.equals("ok"))
			{
				Vector v = (Vector)h.get("circtext_choices");
				Iterator iter = v.iterator();
				StringTokenizer st;
				while(iter.hasNext())
				{
					// each choice is "name|protostring"
					st = new StringTokenizer( (String)iter.next(), "|");
					// A choice with no '|' makes the second nextToken throw
					// NoSuchElementException. The name part is translated by GenericElement, while
					// the part after '|' is kept as is for the protocol.
					im_CheckoutCircText.addItem( owner.new GenericElement(st.nextToken(), st.nextToken()));	
				}
			}
			else
			{
				// This entry is a plain String, not a GenericElement, so the instanceof checks in
				// setPRChargesLimits never select it.
				im_CheckoutCircText.addItem(m_String.getString("ERROR"));
			}
		}
		
		/**
		 * Labels and fields sit in two matching 2x1 grids, so each label lines up with its field.
		 * The title spans the top.
		 */
		private JPanel getSmallPanel( JLabel mainLabel, JLabel aLabel, JComponent tfa, JLabel bLabel, JComponent tfb )
		{
			Border emptyBorder = BorderFactory.createEmptyBorder(1, 3, 1, 0);
			JPanel p = new JPanel();
			p.setBorder( emptyBorder );
			p.setLayout( new BorderLayout() );
			p.add( mainLabel, BorderLayout.NORTH );
			JPanel p2 = new JPanel();
			p2.setLayout( new GridLayout(2, 1) );
			p2.add( aLabel );
			p2.add( bLabel );
			p.add( p2, BorderLayout.WEST );
			JPanel p3 = new JPanel();
			p3.setLayout( new GridLayout(2, 1) );
			p3.add( tfa );
			p3.add( tfb );
			p.add( p3, BorderLayout.CENTER );
			
			return p;
		}
		
		public void pack()
		{
			// Creates the three sub-panels that setVisibilityByMode later shows or hides. So pack
			// must run before setVisibilityByMode is called with any mode other than
			// MODE_INVISIBLE, or that call hits null panels. The flag makes repeat calls do
			// nothing, so components are never added twice.
			if( im_bPacked )
			{
				return;
			}
			im_bPacked = true;
			
			setLayout( new GridBagLayout() );
			
			im_PatronRangePanel.pack();
			
			Dimension d = owner.getPreferredSize();
			
			// Half the owner's preferred width, with the range panel's own height. For example, an
			// 800-pixel-wide owner gives a 400-pixel-wide range panel. The range panel is packed
			// just before this, so its preferred height is read after its contents are in place.
			// Setting the minimum size as well stops GridBagLayout from shrinking it below that
			// width.
			Dimension d2 = new Dimension((int)d.getWidth() / 2, (int)im_PatronRangePanel.getPreferredSize().getHeight());
			im_PatronRangePanel.setPreferredSize(d2);
			im_PatronRangePanel.setMinimumSize(d2);
			add(im_PatronRangePanel, new iiigbc(0, 0, 2,2, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
			add(im_LimitPtypeButton, new iiigbc(0, 2, 2, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
			
			im_ChargesIncurredPanel = getSmallPanel(im_ChargesIncurredLabel, im_ChargesIncurredAfterLabel, im_ChargesIncurredAfter, im_ChargesIncurredBeforeLabel, im_ChargesIncurredBefore);			
			add(im_ChargesIncurredPanel,new iiigbc(0, 3, 1, 3, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
			
			im_AmountPanel = getSmallPanel(im_AmountLabel, im_AmountGreaterThanLabel, im_AmountGreaterThan, im_AmountLessThanLabel, im_AmountLessThan);
			add(im_AmountPanel, new iiigbc(1, 3, 1, 3, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
			
			im_ChargesTransferredPanel = getSmallPanel(im_ChargesTransferredLabel, im_ChargesTransferredAfterLabel, im_ChargesTransferredAfter, im_ChargesTransferredBeforeLabel, im_ChargesTransferredBefore);
			add(im_ChargesTransferredPanel, new iiigbc(0, 6, 1, 3, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL));
			
			im_CheckoutLimitLabel.setHorizontalAlignment(JLabel.LEFT);
			im_CheckoutLimitLabel.setLabelFor( im_CheckoutLimit );
			add( im_CheckoutLimitLabel, new iiigbc( 0, 9 ));
			add( im_CheckoutLimit, new iiigbc( 1, 9 ));
			
			im_CheckoutCircTextLabel.setHorizontalAlignment(JLabel.LEFT);
			im_CheckoutCircTextLabel.setLabelFor( im_CheckoutCircText );
			add( im_CheckoutCircTextLabel, new iiigbc( 0, 10 ));
			add( im_CheckoutCircText, new iiigbc( 1, 10 ));						
		}
		
		public void setLimitPtypeButtonToolTipText(String sNewText)
		{
			im_LimitPtypeButton.setToolTipText(sNewText);
		}
		
		public void setEnabled(boolean bEnable)
		{
			im_PatronRangePanel.setEnabled(bEnable);
			im_LimitPtypeButton.setEnabled(bEnable);
			im_ChargesIncurredLabel.setEnabled(bEnable);
			im_ChargesIncurredAfterLabel.setEnabled(bEnable);
			im_ChargesIncurredAfter.setEnabled(bEnable);
			im_ChargesIncurredBeforeLabel.setEnabled(bEnable);
			im_ChargesIncurredBefore.setEnabled(bEnable);
			im_AmountLabel.setEnabled(bEnable);
			im_AmountGreaterThanLabel.setEnabled(bEnable);
			im_AmountGreaterThan.setEnabled(bEnable);
			im_AmountLessThanLabel.setEnabled(bEnable);
			im_AmountLessThan.setEnabled(bEnable);
			im_ChargesTransferredLabel.setEnabled(bEnable);
			im_ChargesTransferredAfterLabel.setEnabled(bEnable);
			im_ChargesTransferredAfter.setEnabled(bEnable);
			im_ChargesTransferredBeforeLabel.setEnabled(bEnable);
			im_ChargesTransferredBefore.setEnabled(bEnable);
			im_CheckoutLimitLabel.setEnabled(bEnable);
			im_CheckoutLimit.setEnabled(bEnable);
			im_CheckoutCircTextLabel.setEnabled(bEnable);
			im_CheckoutCircText.setEnabled(bEnable);
		}
		
		public String getPatronRangeTypeProtoString()
		{
			String range = im_PatronRangePanel.getRangeStr();
			// Only the first character is checked: "R..." maps to "review", anything else
			// (including empty) to "range".
			if( range.length() > 0 && range.charAt( 0 ) == 'R' )
			{
				return "review";
			}
			return "range";
		}
		
		public String getPatronRangeProtoString()
		{
			return im_PatronRangePanel.getRangeStr();
		}
		
		public String getChargesIncurredAfterProtoString()
		{
			return im_ChargesIncurredAfter.getText();
		}
		
		public String getChargesIncurredBeforeProtoString()
		{
			return im_ChargesIncurredBefore.getText();
		}
		
		public String getChargesTransferredAfterProtoString()
		{
			return im_ChargesTransferredAfter.getText();
		}
		
		public String getChargesTransferredBeforeProtoString()
		{
			return im_ChargesTransferredBefore.getText();
		}
		
		/**
		 * Sent in unformatted form, without display formatting.
		 */
		public String getAmountGreaterThanProtoString()
		{
			return im_AmountGreaterThan.getAmount().toUnformattedString();
		}
		
		public String getAmountLessThanProtoString()
		{
			return im_AmountLessThan.getAmount().toUnformattedString();
		}
		
		public String getCheckoutLimitProtoString()
		{
			// Assumes the selected item is a GenericElement, which is always true for this combo
			// because every entry is added as one.
			return ((GenericElement)im_CheckoutLimit.getSelectedItem()).getProtoString();
		}
		
		public String getCheckoutCircTextProtoString()
		{
			return ((GenericElement)im_CheckoutCircText.getSelectedItem()).getProtoString();
		}		

		public boolean isRangeValid()
		{
			boolean bRetval = true;
			// The range is checked only in modes where the range panel is visible. In ORG_CHARGES,
			// where it is hidden, any range passes. An empty range fails with no message. Exactly
			// "R" fails with a dialog, but longer strings starting with 'R' pass.
			if( im_nMode == MODE_CHARGES || im_nMode == MODE_CHECKOUT )
			{
				String sRange = im_PatronRangePanel.getRangeStr();
				if( sRange.length() == 0 )
				{
					bRetval = false;
				}
				else if( sRange.equals("R"))
				{
					milmsgbox m = new milmsgbox("Review Error");
					m.addMessage("No review files exist - please use a range.");
					m.showDialog(im_PatronRangePanel);
					bRetval = false;					
				}
			}
			
			return bRetval;
		}
		
		public void requestPatronRangeFocus()
		{
			im_PatronRangePanel.requestFocus();
		}
		
		public void setVisibilityByMode(int nMode)
		{
			im_nMode = nMode;

			// The mode is stored even when the panel is hidden, because isRangeValid reads it
			// later. Visible parts per mode: CHARGES shows range, limit button, incurred and
			// amount; ORG_CHARGES shows incurred, amount and transferred; CHECKOUT shows range,
			// limit button and the two checkout combos.
			if( im_nMode == MODE_INVISIBLE )
			{
				setVisible(false);
			}
			else
			{
				// Avoids calling setVisible again when the panel is already showing.
				if( !isVisible() )
				{
					setVisible(true);
				}
				
				im_PatronRangePanel.setVisible(im_nMode != MODE_ORG_CHARGES);
				im_LimitPtypeButton.setVisible(im_nMode != MODE_ORG_CHARGES);
				im_ChargesIncurredPanel.setVisible(im_nMode != MODE_CHECKOUT);
				im_AmountPanel.setVisible(im_nMode != MODE_CHECKOUT);	
				im_ChargesTransferredPanel.setVisible(im_nMode == MODE_ORG_CHARGES);
				
				im_CheckoutLimitLabel.setVisible(im_nMode == MODE_CHECKOUT);
				im_CheckoutLimit.setVisible(im_nMode == MODE_CHECKOUT);
				im_CheckoutCircTextLabel.setVisible(im_nMode == MODE_CHECKOUT);
				im_CheckoutCircText.setVisible(im_nMode == MODE_CHECKOUT);				
			}
		}
		
		public boolean setPRChargesLimits(
			String sPatronRange,
			String sChargesIncurredAfter,
			String sChargesIncurredBefore,
			String sChargesTransferredAfter,
			String sChargesTransferredBefore,
			String sAmountGreaterThan,
			String sAmountLessThan,
			String sCheckoutLimit,
			int nCheckoutCircText)
		{
			if( milnoticesprotocol.isGuru() )
			{
			}
			
			im_PatronRangePanel.setRangeStr2( sPatronRange );
			im_ChargesIncurredAfter.setText( sChargesIncurredAfter );
			im_ChargesIncurredBefore.setText( sChargesIncurredBefore );
			im_ChargesTransferredAfter.setText( sChargesTransferredAfter );
			im_ChargesTransferredBefore.setText( sChargesTransferredBefore );
			im_AmountGreaterThan.setText( sAmountGreaterThan );
			im_AmountLessThan.setText( sAmountLessThan );
			
			// now reconcile the protocol data with the combo box entries
			ListModel lm = im_CheckoutLimit.getModel();
			Object obj;
			
			boolean retval = false;
			// Entries are matched by protocol string, not by display text. If nothing matches, the
			// current selection stays as it was. The result is true if either combo matched.
			for( int i = 0; i < lm.getSize(); i++ )
			{
				obj = lm.getElementAt(i);
				// Skips entries that are not GenericElement, such as the "ERROR" placeholder.
				if( obj instanceof GenericElement )
				{
					if( ((GenericElement)obj).getProtoString().compareTo( sCheckoutLimit ) == 0 )
					{
						im_CheckoutLimit.setSelectedIndex( i );
						retval = true;
						break;
					}
				}
			}
			
			lm = im_CheckoutCircText.getModel();
			
			// Turns the number into its decimal text, so it can be compared with protocol strings
			// from the server. For example, 3 becomes "3".
			String sCheckoutCircText = "" + nCheckoutCircText + "";
			for( int i = 0; i < lm.getSize(); i++ )
			{
				obj = lm.getElementAt(i);
				if( obj instanceof GenericElement )
				{
					if( ((GenericElement)obj).getProtoString().compareTo(sCheckoutCircText) == 0 )
					{
						im_CheckoutCircText.setSelectedIndex( i );
						retval = true;
						break;
					}
				}
			}			
			
			return retval;
		}

		public void actionPerformed(ActionEvent e)
		{
			// The ptype limit dialog belongs to the owner, so the click is passed on to it.
			if( e.getSource() == im_LimitPtypeButton )
			{
				owner.changePtypeLimit();
			}
		}
	}
	
	private static class AddressFormatPanel extends JPanel
	{
		private final NoticesPanel owner;
	
		private JCheckBox im_UseJapaneseFormatCheckBox;
		private boolean im_bShowJapaneseCheckBox;

		private JCheckBox im_UseOrganizationAddressCheckBox;
		private boolean im_bShowOrganizationCheckBox;
		
		private JCheckBox im_UseAlternateAddressCheckBox;
		private boolean im_bShowAlternateCheckBox;		
		
		private boolean im_bPacked;
		
		public final static int MODE_NORMAL = 0;
		public final static int MODE_CHARGES = 1;
		public final static int MODE_ORG_CHARGES = 2;
		public AddressFormatPanel(
			NoticesPanel owner,
			boolean bShowJapaneseFormat,
			boolean bShowAlternateAddress,
			boolean bShowOrganizationAddress)
		{
			this.owner = owner;
			
			im_bPacked = false;
			
			im_UseJapaneseFormatCheckBox = computil.getJCheckbox("Use &Japanese Format");
			im_bShowJapaneseCheckBox = bShowJapaneseFormat;
			im_UseJapaneseFormatCheckBox.setSelected( im_bShowJapaneseCheckBox );			
			
			im_UseAlternateAddressCheckBox = computil.getJCheckbox("&Use Alternate Address");
			im_UseAlternateAddressCheckBox.setSelected(im_bShowAlternateCheckBox && true);
			
			im_UseOrganizationAddressCheckBox = computil.getJCheckbox("Use Organi&zation Address");
			im_bShowOrganizationCheckBox = bShowOrganizationAddress;
			im_UseOrganizationAddressCheckBox.setSelected( im_bShowOrganizationCheckBox );
			
			setCheckBoxVisibilityByMode(MODE_NORMAL);
		}
		
		public boolean isJapaneseFormatSelected()
		{
			// A checkbox's state counts only while it is meant to be shown. A hidden box reports
			// false whatever it holds.
			return im_bShowJapaneseCheckBox ? im_UseJapaneseFormatCheckBox.isSelected() : false;
		}
		
		public boolean isAlternateAddressSelected()
		{
			return im_bShowAlternateCheckBox ? im_UseAlternateAddressCheckBox.isSelected() : false;
		}
		
		public boolean isOrganizationAddressSelected()
		{
			return im_bShowOrganizationCheckBox ? im_UseOrganizationAddressCheckBox.isSelected() : false;
		}		
		
		public void pack()
		{
			if( im_bPacked )
			{
				return;
			}
			im_bPacked = true;
			
			setLayout(new GridBagLayout());
			
			int y = 0;
			add( im_UseJapaneseFormatCheckBox, new iiigbc(0, y++));
			add( im_UseAlternateAddressCheckBox, new iiigbc(0, y++) );
			add( im_UseOrganizationAddressCheckBox, new iiigbc(0, y++) );				
		}
		
		public void setEnabled(boolean bEnable)
		{
			im_UseJapaneseFormatCheckBox.setEnabled(bEnable);
			im_UseAlternateAddressCheckBox.setEnabled(bEnable);					
			im_UseOrganizationAddressCheckBox.setEnabled(bEnable);					
		}
		
		/**
		 * The organization checkbox can appear only in MODE_NORMAL. In either charges mode it is
		 * hidden.
		 */
		private void setCheckBoxVisibilityByMode(int nMode)
		{
			im_UseJapaneseFormatCheckBox.setVisible(im_bShowJapaneseCheckBox);
			im_UseAlternateAddressCheckBox.setVisible(im_bShowAlternateCheckBox);
			
			if( nMode == MODE_NORMAL )
			{
				im_UseOrganizationAddressCheckBox.setVisible(im_bShowOrganizationCheckBox);
			}
			else
			{
				im_UseOrganizationAddressCheckBox.setVisible(false);					
			}			
		}
		
		public void setUseOrganizationAddrByMode(int nMode)
		{
			if( nMode == MODE_NORMAL )
			{
				im_UseOrganizationAddressCheckBox.setSelected(im_bShowOrganizationCheckBox);
			}
			else
			{
				// Not normal: selected for MODE_ORG_CHARGES, cleared for MODE_CHARGES.
				im_UseOrganizationAddressCheckBox.setSelected(nMode != MODE_CHARGES);
			}
		}			
		
		public boolean setAddressFormats(
			boolean bUseJapaneseFormat,
			boolean bUseAlternateAddress,
			boolean bUseOrganizationAddress,
			boolean bShowJapaneseCheckBox,
			boolean bShowAlternateCheckBox,
			boolean bShowOrganizationCheckBox,
			int nMode)
		{
			// Show flags and checkbox visibility change only in guru mode. Otherwise only the
			// selections are applied.
			if( milnoticesprotocol.isGuru() )
			{
				im_bShowJapaneseCheckBox = bShowJapaneseCheckBox;
				im_bShowOrganizationCheckBox = bShowOrganizationCheckBox;

				setCheckBoxVisibilityByMode(nMode);
			}
			im_UseJapaneseFormatCheckBox.setSelected( bUseJapaneseFormat );
			im_UseAlternateAddressCheckBox.setSelected( bUseAlternateAddress );
			
			// In the two charges modes the caller's organization flag is ignored. MODE_CHARGES
			// forces it off and MODE_ORG_CHARGES forces it on, the same as
			// setUseOrganizationAddrByMode.
			if( nMode != MODE_NORMAL )
			{
				im_UseOrganizationAddressCheckBox.setSelected(nMode != MODE_CHARGES);
			}
			else
			{
				im_UseOrganizationAddressCheckBox.setSelected( bUseOrganizationAddress );
			}
			
			// Always returns true, so callers cannot tell whether anything changed.
			return true;
		}
	}
	
	static class NoticesSendPanel extends JPanel implements ActionListener
	{
		public static final int ALL_SEND_CHOICES = 0;
		public static final int SMS_EMAIL_AND_PRINT_SEND_CHOICES = 1;
		public static final int EMAIL_AND_PRINT_SEND_CHOICES = 2;
		public static final int ONLY_PRINT_SEND_CHOICE = 3;
		public static final int PRINT_OK_YES = 2;
		public static final int EMAIL_OR_SMS_SEND_FAILURE = 1;		
		
		private JButton im_Send;
		private JButton im_ChangeSendMethod;
		private JComboBox im_SendMethod;
		private boolean im_bPacked;
		private int im_nAvailableMethods;
		private int im_nPrintCnt;
		private int im_nEmailCnt;
		private int im_nTelephoneCnt;
		private int im_nSMSCnt;
		private final NoticesPanel owner;
		
		private int im_nStartEntry;
		iiinumberfield im_StartNumber;
		JButton im_OkayButton;	
		
		private boolean im_bOfferTNS;
		private boolean im_bOfferEmail;
		private boolean im_bOfferSMS;
		
		private boolean im_bPrintCleared;
		private boolean im_bEmailCleared;
		private boolean im_bTNSCleared;
		private boolean im_bSMSCleared;		
		
		public NoticesSendPanel( NoticesPanel owner, ActionListener parent, boolean bOfferTNS, boolean bOfferEmail, boolean bOfferSMS )
		{
			this.owner = owner;
			
			im_bPacked = false;
			im_nAvailableMethods = 0;
			
			im_nStartEntry = 1;
			
			im_bPrintCleared = false;
			im_bEmailCleared = false;
			im_bTNSCleared = false;
			im_bSMSCleared = false;
			
			im_bOfferTNS = bOfferTNS;
			im_bOfferEmail = bOfferEmail;
			im_bOfferSMS = bOfferSMS;
			
			im_Send = computil.getJButton("Sen&d Notices");
			// Send actions are handled by the parent listener, not by this panel.
			im_Send.addActionListener( parent );
			
			im_ChangeSendMethod = computil.getJButton("Move To P&rint Queue");
			im_ChangeSendMethod.addActionListener(parent);
			
			im_SendMethod = new JComboBox();
			im_SendMethod.addActionListener(this);
			// The combo reports changes both to this panel and to the parent.
			im_SendMethod.addActionListener(parent);			
		}
		
		public void pack()
		{
			if( im_bPacked )
			{
				return;
			}
			
			im_bPacked = true;
			
			setLayout( new BorderLayout() );
		
			JPanel panel = new JPanel( new FlowLayout() );
			panel.add(im_Send);
			panel.add(im_SendMethod);
			// The offer flags are read only here. Changing them with setOfferTNS after pack does
			// not add or remove the button.
			if( im_bOfferTNS || im_bOfferEmail || im_bOfferSMS )
			{
				panel.add( im_ChangeSendMethod );
			}
			add( panel, "North" );

			// The panel starts disabled once it is laid out. Callers must enable it before
			// sending.
			setEnabled(false);
		}
		
		public void setOfferTNS(boolean bOfferTNS)
		{
			im_bOfferTNS = bOfferTNS;
		}
		
		public String getProtoString()
		{
			// The combo can be empty, and then an empty protocol string is returned instead of a
			// null.
			if( (GenericElement)im_SendMethod.getSelectedItem() != null )
			{
				return ((GenericElement)im_SendMethod.getSelectedItem()).getProtoString();
			}
			else
			{
				return "";
			}
		}
		
		public JComboBox getComboBox()
		{
			return im_SendMethod;
		}
		
		public JButton getChangeButton()
		{
			return im_ChangeSendMethod;
		}
		
		public JButton getSendButton()
		{
			return im_Send;
		}
	}
}
