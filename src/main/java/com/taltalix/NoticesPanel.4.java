package com.taltalix;
import com.taltalix.connect.ApplicationContext;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.ListModel;
import javax.swing.SwingConstants;

class NoticesPanel extends iiipanel    
	implements ActionListener
//-----------------------------------------------------------------------
{
	private boolean                           m_bDCBMode = ApplicationContext.Utils.systemIsDCB();
	//-----------------------------------------------------------------------
	//private inner class to hold displaylabel and protocol-string elements for the combo box
	private class GenericElement {
		public String   fullname;
		public String   protostring;
		public GenericElement (String name, String protoname) { fullname = m_String.getString(name); protostring = protoname;}
		public String   getProtoString() { return protostring; }
		public String   toString() { return fullname; }
	}
	//-----------------------------------------------------------------------
	
	//-----------------------------------------------------------------------
	//private nested class for notice type panel
	//-----------------------------------------------------------------------
	private static class NoticesTypePanel  extends JPanel
	{

		private SeparatorComboBox         im_NoticeTypeComboBox;
		private boolean                   im_bPacked = false;
		private boolean                   im_bOfferItemPageList = false;
		private boolean                   im_bOfferBibPageList = false;
		private boolean                   im_bOfferInnPageSlip = false;
		private boolean                   im_bOfferTNS = false;
		private boolean                   im_bHasPrenotice = false;
		private boolean                   im_bOfferOrgCharges = false;

		
		private final NoticesPanel        owner;

		public NoticesTypePanel(NoticesPanel owner, final ActionListener parent, boolean bOfferItemPageList, boolean bOfferBibPageList, boolean bOfferInnPageSlip, boolean bOfferTNS, boolean bHasPrenotice, boolean bOfferOrgCharges)
		{
			this.owner = owner;
			im_NoticeTypeComboBox = new SeparatorComboBox();
			im_bOfferItemPageList = bOfferItemPageList;
			im_bOfferBibPageList = bOfferBibPageList;
			im_bOfferInnPageSlip = bOfferInnPageSlip;
			im_bOfferTNS = bOfferTNS;
			im_bHasPrenotice = bHasPrenotice;
			im_bOfferOrgCharges = bOfferOrgCharges;
			addAuthorizedComboBoxItems();
			im_NoticeTypeComboBox.addActionListener(parent);
	    }

		public void addAuthorizedComboBoxItems()
		{
			im_NoticeTypeComboBox.removeAllItems();
			user theUser = user.getCurrentUser();
			boolean bOverdueEntry = false;
			if (owner.m_bDCBMode)
			{
				if (theUser.hasAuthorization(351))
				{
					im_NoticeTypeComboBox.addItem(owner.new GenericElement("Overdue", "odue"));
					bOverdueEntry = true;
				}
				if (bOverdueEntry) im_NoticeTypeComboBox.addItem(new JSeparator());
				
				if (theUser.hasAuthorization(353))
				{
					im_NoticeTypeComboBox.addItem(owner.new GenericElement("Recall", "recall"));
					im_NoticeTypeComboBox.addItem(new JSeparator());
				}
				
				boolean bPageSlipEntry = false;
				if (theUser.hasAuthorization(357) && im_bOfferInnPageSlip)
				{
					im_NoticeTypeComboBox.addItem(owner.new GenericElement("Inn-Reach Paging Slips", "innpageslip"));
					bPageSlipEntry = true;
				}
				if (bPageSlipEntry) im_NoticeTypeComboBox.addItem(new JSeparator());
				
				boolean bHoldsEntry = false;
				if (theUser.hasAuthorization(354))
				{
					im_NoticeTypeComboBox.addItem(owner.new GenericElement("Hold Pickup Only", "holdpickup"));
					bHoldsEntry = true;
				}
				if (theUser.hasAuthorization(355))
				{
					im_NoticeTypeComboBox.addItem(owner.new GenericElement("Hold Cancellation Only", "holdcancel"));
					bHoldsEntry = true;
				}
				if ((theUser.hasAuthorization(354)) && (theUser.hasAuthorization(355)))
				{
					im_NoticeTypeComboBox.addItem(owner.new GenericElement("Pickup and Cancellation", "holdboth"));
					bHoldsEntry = true;
				}
				if (bHoldsEntry) im_NoticeTypeComboBox.addItem(new JSeparator());
			}
			else
			{
				if (theUser.hasAuthorization(351))
				{
					im_NoticeTypeComboBox.addItem(owner.new GenericElement("Overdue", "odue"));
					bOverdueEntry = true;
				}
				if (theUser.hasAuthorization(352))
				{
					im_NoticeTypeComboBox.addItem(owner.new GenericElement("Hourly Overdue", "hrodue"));
					bOverdueEntry = true;
				}
				if (theUser.hasAuthorization(398) && im_bHasPrenotice)
				{
					im_NoticeTypeComboBox.addItem(owner.new GenericElement("Courtesy", "prenotices"));
					bOverdueEntry = true;
				}
				if (bOverdueEntry) im_NoticeTypeComboBox.addItem(new JSeparator());
				
				if (theUser.hasAuthorization(353))
				{
					im_NoticeTypeComboBox.addItem(owner.new GenericElement("Recall", "recall"));
					im_NoticeTypeComboBox.addItem(new JSeparator());
				}
				
				boolean bPageSlipEntry = false;
				if (theUser.hasAuthorization(356))
				{
					im_NoticeTypeComboBox.addItem(owner.new GenericElement("Item Paging Slips", "pageslip"));
					bPageSlipEntry = true;
				}
				if (theUser.hasAuthorization(358) && im_bOfferItemPageList)
				{
					im_NoticeTypeComboBox.addItem(owner.new GenericElement("Item Paging List", "itempagelist"));
					bPageSlipEntry = true;
				}
				if (theUser.hasAuthorization(357) && im_bOfferInnPageSlip)
				{
					im_NoticeTypeComboBox.addItem(owner.new GenericElement("Inn-Reach Paging Slips", "innpageslip"));
					bPageSlipEntry = true;
				}
				if (theUser.hasAuthorization(394) && im_bOfferBibPageList)
				{
					im_NoticeTypeComboBox.addItem(owner.new GenericElement("Title Paging List", "bibpagelist"));
					bPageSlipEntry = true;
				}
				if (bPageSlipEntry) im_NoticeTypeComboBox.addItem(new JSeparator());
				
				boolean bHoldsEntry = false;
				if (theUser.hasAuthorization(354))
				{
					im_NoticeTypeComboBox.addItem(owner.new GenericElement("Hold Pickup Only", "holdpickup"));
					bHoldsEntry = true;
				}
				if (theUser.hasAuthorization(355))
				{
					im_NoticeTypeComboBox.addItem(owner.new GenericElement("Hold Cancellation Only", "holdcancel"));
					bHoldsEntry = true;
				}
				if ((theUser.hasAuthorization(354)) && (theUser.hasAuthorization(355)))
				{
					im_NoticeTypeComboBox.addItem(owner.new GenericElement("Pickup and Cancellation", "holdboth"));
					bHoldsEntry = true;
				}
				if (bHoldsEntry) im_NoticeTypeComboBox.addItem(new JSeparator());
				
				
				boolean bFinesEntry = false;
				if (theUser.hasAuthorization(359))
				{
					im_NoticeTypeComboBox.addItem(owner.new GenericElement("Manual Fines", "manualfines"));
					bFinesEntry = true;
				}
				if (theUser.hasAuthorization(360))
				{
					im_NoticeTypeComboBox.addItem(owner.new GenericElement("Fines", "fines"));
					bFinesEntry = true;
				}
				if (theUser.hasAuthorization(361))
				{
					im_NoticeTypeComboBox.addItem(owner.new GenericElement("Bills", "bills"));
					bFinesEntry = true;
				}
				if (theUser.hasAuthorization(362))
				{
					im_NoticeTypeComboBox.addItem(owner.new GenericElement("Adjustments", "adjustments"));
					bFinesEntry = true;
				}
				if ((theUser.hasAuthorization(359)) && (theUser.hasAuthorization(360)) &&
					(theUser.hasAuthorization(361)) && (theUser.hasAuthorization(362)))
				{
					im_NoticeTypeComboBox.addItem(owner.new GenericElement("All Bills and Fines", "allbillsfines"));
					bFinesEntry = true;
				}
				if (bFinesEntry) im_NoticeTypeComboBox.addItem(new JSeparator());
			
				boolean bPrchargesEntry = false;
				if (theUser.hasAuthorization(395))
				{
					im_NoticeTypeComboBox.addItem(owner.new GenericElement("Statement of Charges", "prcharges"));
					bPrchargesEntry = true;
				}
				if (theUser.hasAuthorization(396) && im_bOfferOrgCharges)
				{
					im_NoticeTypeComboBox.addItem(owner.new GenericElement("Organization Charges", "prorgcharges"));
					bPrchargesEntry = true;
					}
				if (theUser.hasAuthorization(397))
				{
					im_NoticeTypeComboBox.addItem(owner.new GenericElement("Statement of Checked-out Items", "prcheckouts"));
					bPrchargesEntry = true;
				}
				if (bPrchargesEntry) im_NoticeTypeComboBox.addItem(new JSeparator());

				
				boolean bFailedTnsEntry = false;
				if (im_bOfferTNS)
				{
					if (theUser.hasAuthorization(399))
					{
						im_NoticeTypeComboBox.addItem(owner.new GenericElement("Unsuccessful TNS Overdue", "failedtnsodue"));
						bFailedTnsEntry = true;
					}
					if (theUser.hasAuthorization(400))
					{
						im_NoticeTypeComboBox.addItem(owner.new GenericElement("Unsuccessful TNS Pickup", "failedtnsholdpickup"));
						bFailedTnsEntry = true;
					}
				}

				if (!bFailedTnsEntry && (bOverdueEntry || bPageSlipEntry || bHoldsEntry || bPrchargesEntry))
					im_NoticeTypeComboBox.removeItemAt(im_NoticeTypeComboBox.getItemCount() - 1);
			}

		}
		public boolean isOverdueType()
		{
			String sProto = "";
			if ( im_NoticeTypeComboBox.getSelectedItem() != null )
				sProto = ((GenericElement) im_NoticeTypeComboBox.getSelectedItem()).getProtoString();
			if ( sProto.equals("odue") || sProto.equals("hrodue"))
				return true;
			return false;
		}
		public boolean isPrenoticeType()
		{
			String sProto = "";
			if ( im_NoticeTypeComboBox.getSelectedItem() != null )
				sProto = ((GenericElement) im_NoticeTypeComboBox.getSelectedItem()).getProtoString();
			if ( sProto.equals("prenotices"))
				return true;
			return false;
		}
		public boolean isHourlyOdue()
		{
			if ( im_NoticeTypeComboBox.getSelectedItem() != null )
				return ((GenericElement) im_NoticeTypeComboBox.getSelectedItem()).getProtoString().equals("hrodue");
			return false;
		}
		public boolean isItemPagingList()
		{
			if ( im_NoticeTypeComboBox.getSelectedItem() != null )
				return ((GenericElement) im_NoticeTypeComboBox.getSelectedItem()).getProtoString().equals("itempagelist");
			return false;
		}
		public boolean isBibPagingList()
		{
			if ( im_NoticeTypeComboBox.getSelectedItem() != null )
				return ((GenericElement) im_NoticeTypeComboBox.getSelectedItem()).getProtoString().equals("bibpagelist");
			return false;
		}
		public boolean isPagingSlip()
		{
			String sProto = "";
			if ( im_NoticeTypeComboBox.getSelectedItem() != null )
				sProto = ((GenericElement) im_NoticeTypeComboBox.getSelectedItem()).getProtoString();
			if ( sProto.equals("innpageslip") || sProto.equals("pageslip"))
				return true;
			return false;
		}
		public boolean isPRCharges()
		{
			if ( im_NoticeTypeComboBox.getSelectedItem() != null )
				return ((GenericElement) im_NoticeTypeComboBox.getSelectedItem()).getProtoString().equals("prcharges");
			return false;
		}
		public boolean isPROrgCharges()
		{
			if ( im_NoticeTypeComboBox.getSelectedItem() != null )
				return ((GenericElement) im_NoticeTypeComboBox.getSelectedItem()).getProtoString().equals("prorgcharges");
			return false;
		}
		public boolean isPRCheckouts()
		{
			if ( im_NoticeTypeComboBox.getSelectedItem() != null )
				return ((GenericElement) im_NoticeTypeComboBox.getSelectedItem()).getProtoString().equals("prcheckouts");
			return false;
		}
		public boolean isFailedTNS()
		{
			String sProto = "";
			if ( im_NoticeTypeComboBox.getSelectedItem() != null )
				sProto = ((GenericElement) im_NoticeTypeComboBox.getSelectedItem()).getProtoString();
			if ( sProto.equals("failedtnsodue") || sProto.equals("failedtnsholdpickup"))
				return true;
			return false;
		}
		public boolean isOnlyPrintOffered()
		{
			String sProto = "";
			if ( im_NoticeTypeComboBox.getSelectedItem() != null )
				sProto = ((GenericElement) im_NoticeTypeComboBox.getSelectedItem()).getProtoString();
			if ( sProto.equals("pageslip") || sProto.equals("innpageslip") || sProto.equals("itempagelist") || 
				sProto.equals("bibpagelist") || sProto.equals("failedtnsholdpickup") || sProto.equals("failedtnsodue") )
				return true;
			return false;
		}
		public boolean areOnlyPrintAndEmailOffered()
		{

			boolean retval = false;
			
			if (!this.isBillOrFinesType())
			{
				String sProto = "";
				if ( im_NoticeTypeComboBox.getSelectedItem() != null )
					sProto = ((GenericElement) im_NoticeTypeComboBox.getSelectedItem()).getProtoString();
				if ( sProto.equals("prcharges") || sProto.equals("prorgcharges") || sProto.equals("prcheckouts") )
					return true;
			}
			else
			{
				return true;				
			}
			
			return false;
		}
		public boolean isBillOrFinesType()
		{
			String sProto = "";
			if ( im_NoticeTypeComboBox.getSelectedItem() != null )
				sProto = ((GenericElement) im_NoticeTypeComboBox.getSelectedItem()).getProtoString();
			if ( sProto.equals("manualfines") || sProto.equals("fines") || sProto.equals("bills")
					|| sProto.equals("adjustments") || sProto.equals("allbillsfines"))
				return true;
			return false;
		}
		public String getProtoString()
		{
			return ((GenericElement) im_NoticeTypeComboBox.getSelectedItem()).getProtoString();
		}
		public String getDisplayString()
		{
			return ((GenericElement) im_NoticeTypeComboBox.getSelectedItem()).toString();
		}
		public JComboBox getComboBox()
		{
			return im_NoticeTypeComboBox;
		}
		public void pack()
		{
			if (!im_bPacked)
			{
				im_bPacked = true;
				setLayout(new BorderLayout());
				setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
				
				JLabel NoticeTypeLabel = computil.getJLabel("&Notice Type");
			    NoticeTypeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			    NoticeTypeLabel.setLabelFor(im_NoticeTypeComboBox);
			    NoticeTypeLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
			    
				this.add(NoticeTypeLabel,BorderLayout.WEST);
				this.add(im_NoticeTypeComboBox,BorderLayout.CENTER);
			}
		}
		public void setEnabled(boolean bEnable)
		{
			im_NoticeTypeComboBox.setEnabled(bEnable);
		}
		public boolean setNoticeType(String sNoticeType, final ActionListener parent, boolean bOfferItemPageList, boolean bOfferBibPageList, boolean bOfferTNS)
		{
			if (milnoticesprotocol.isGuru())
			{
				im_NoticeTypeComboBox.removeActionListener(parent);
				im_bOfferItemPageList = bOfferItemPageList;
				im_bOfferBibPageList = bOfferBibPageList;
				im_bOfferTNS = bOfferTNS;
				addAuthorizedComboBoxItems();
				im_NoticeTypeComboBox.addActionListener(parent);
			}
			
			
			ListModel lm = im_NoticeTypeComboBox.getModel();
			boolean retval = false;
			for (int i=0; i<lm.getSize(); i++)
			{
				Object obj = lm.getElementAt(i);
				if (obj instanceof GenericElement)
				{
					if ( ((GenericElement) obj).getProtoString().compareTo(sNoticeType) == 0)
					{
						im_NoticeTypeComboBox.setSelectedIndex(i);
						retval = true;
						break;
					}
				}
			}
			return retval;
		}
	}

//-----------------------------------------------------------------------
	
	
	
    
//-----------------------------------------------------------------------
private static class FTPCustomCommand
	extends JTextArea
//-----------------------------------------------------------------------
{
   private final NoticesPanel owner;

   public FTPCustomCommand(NoticesPanel owner)
   {
	   this.owner = owner;
   }
   public void setText(String text)
	{
		String				sDisplayText = "";
		iiitok				tok = new iiitok(text, "\u0001");
		while (tok.hasMoreTokens()) sDisplayText += tok.nextToken() + "\n";
		super.setText(sDisplayText);
	}
	public String getText()
	{
		String sProtoString = "";
		iiitok				tok = new iiitok(super.getText(), "\n");
		while (tok.hasMoreTokens())
			sProtoString += tok.nextToken() + "\u0001";
		return sProtoString;
	}
}
//*************************************************************
}
