package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.record.RecordType;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

class NoticesPanel extends iiipanel
	implements ActionListener {
	public static milstring m_String = milstring.getInstance();

	/**
	 * Read once when the panel is built, and the subpanels decide their layout from it.
	 */
	private boolean m_bDCBMode = ApplicationContext.Utils.systemIsDCB();

	
	/**
	 * A combo or list entry that shows a translated name but hands back a fixed proto string to
	 * the protocol. Being an inner class, it is built through a NoticesPanel instance, which is
	 * why the static panels keep a noticesPanel reference.
	 */
	private class GenericElement {
		public String fullname;
		public String protostring;

		public GenericElement(String fullname, String protostring) {
			this.fullname = 
				NoticesPanel.m_String.getString(fullname);
			this.protostring = protostring;
		}

		public String getProtoString() {
			return protostring;
		}
		
		public String toString() {
			return fullname;
		}
	}
	
	private static class PullDownLimitsPanel extends JPanel 
		implements ActionListener {
		private JComboBox im_OdLevelComboBox;
		private JComboBox im_Od2ndLevelComboBox;
		private JButton im_AddressButton;
		private JLabel im_OdLevelLabel;
		private JLabel im_OdAdditionalLevelLabel;
		private money im_BillsAndFinesMinAmount;
		private JLabel im_BillsAndFinesLabel;
		
		private boolean im_bPacked;
		private int im_nMaxOdLevels;
		private int im_nHourlyMaxOdLevels;
		private boolean im_bDisableChangeAddress;
		private final NoticesPanel noticesPanel;

		public PullDownLimitsPanel(NoticesPanel noticesPanel,
								   int nMaxOdueLevels, 
								   int nHourlyMaxOverdueLevels,
								   String sBillsAndFinesMinAmount,
								   boolean bDisableChangeAddress) {
			this.noticesPanel = noticesPanel;
			im_bPacked = false;
			im_nMaxOdLevels = nMaxOdueLevels;
			im_nHourlyMaxOdLevels = nHourlyMaxOverdueLevels;
			im_OdLevelComboBox = new JComboBox();
			setOdLevels(false); // default to daily
			im_Od2ndLevelComboBox = new JComboBox();
			im_Od2ndLevelComboBox.addItem(
				noticesPanel.new GenericElement("All Overdue Items", "all_odue"));
			im_Od2ndLevelComboBox.addItem(
				noticesPanel.new GenericElement(
					"Missing/Claims Returned Only", "only_miss_claim"));
			im_Od2ndLevelComboBox.addItem(
				noticesPanel.new GenericElement(
					"No Missing/Claims Returned", "no_miss_claim"));
			
			im_BillsAndFinesMinAmount = 
				new money(sBillsAndFinesMinAmount);
			
			im_AddressButton = 
				computil.getJButton("&Change Address");
			im_bDisableChangeAddress = bDisableChangeAddress;
			im_AddressButton.setVisible(!im_bDisableChangeAddress);
			im_AddressButton.addActionListener(this);

		}
		
		/**
		 * Clears the list before refilling it, so switching between hourly and daily never mixes
		 * the two sets. Only the daily set has "Recalled Items Only" ("recall").
		 */
		public void setOdLevels(boolean bIsHourly) {
			im_OdLevelComboBox.removeAllItems();
			if (bIsHourly) {
				setHourlyOdLevels();
			} else {
				setDailyOdLevels();
			}
		}
		
		public void setAddressButtonToolTipText(String sNewText) {
			im_AddressButton.setToolTipText(sNewText);
		}
		
		private void setHourlyOdLevels() {
			im_OdLevelComboBox.addItem(
				noticesPanel.new GenericElement("All Levels", "all"));

			// Set the others
			for (int i = 1; i <= im_nHourlyMaxOdLevels; i++) {
				String sLevelString = 
					NoticesPanel.m_String.format("Level %0 Only", new Object[] {i + ""});
				im_OdLevelComboBox.addItem( 
					noticesPanel.new GenericElement( 
						sLevelString, i + ""));
			}
		}

		private void setDailyOdLevels() {
			im_OdLevelComboBox.addItem(
				noticesPanel.new GenericElement("All Levels", "all"));

			// Set the others
			for (int i = 1; i <= im_nMaxOdLevels; i++) {
				String sLevelString = NoticesPanel.m_String.format("Level %0 Only", new Object[] {i + ""});
				im_OdLevelComboBox.addItem( 
					noticesPanel.new GenericElement( 
						sLevelString, i + ""));
			}

			im_OdLevelComboBox.addItem(
				noticesPanel.new GenericElement("Recalled Items Only", "recall"));
		}
		


		public String getOdProtoString() {
			return ((GenericElement) im_OdLevelComboBox.getSelectedItem()).getProtoString();
		}

		public String getOd2ndProtoString() {
			return ((GenericElement) im_Od2ndLevelComboBox.getSelectedItem()).getProtoString();
		}
		
		/**
		 * Unformatted, because this value goes into the protocol rather than onto the screen.
		 */
		public String getMinBillsAndFineProtoString() {
			return im_BillsAndFinesMinAmount.toUnformattedString();
		}
		
		/**
		 * Components are added only on the first call. The labels are also created here, so
		 * setEnabled, setOdStuffVisible and setPullDownLimits need pack to have run first.
		 */
		public void pack() {
			if (im_bPacked) {
				return;
			}

			im_bPacked = true;

			setLayout( new GridBagLayout() );
			
			im_OdLevelLabel = 
				computil.getJLabel("&Overdue Level");
			im_OdLevelLabel.setHorizontalAlignment(JLabel.LEFT);
			im_OdLevelLabel.setLabelFor(im_OdLevelComboBox);
			add( im_OdLevelLabel, new iiigbc(0, 0) );

			add( im_OdLevelComboBox, new iiigbc(1, 0) );
			
			im_OdAdditionalLevelLabel = 
				computil.getJLabel("Ove&rdue Status");
			im_OdAdditionalLevelLabel.setHorizontalAlignment(JLabel.LEFT);
			im_OdAdditionalLevelLabel.setLabelFor(im_Od2ndLevelComboBox);
			add( im_OdAdditionalLevelLabel, new iiigbc(0, 1) );
			add( im_Od2ndLevelComboBox, new iiigbc(1, 1) );
			
			String sBillsAndFinesLabel = 
				NoticesPanel.m_String.format(
				  "Bills less than %0 will not be sent",					
					  new Object[] {im_BillsAndFinesMinAmount.toString()});
			im_BillsAndFinesLabel = 
				computil.getJLabel(sBillsAndFinesLabel);
			im_BillsAndFinesLabel.setHorizontalAlignment(JLabel.LEFT);
			add( im_BillsAndFinesLabel,
					new iiigbc(0, 2, 2, 1, 17, 2) );
			// The bills label stays hidden until setPullDownLimits is asked to show it.
			setBillsAndFinesStuffVisible(false); // default to viewing overdues
			
			add( im_AddressButton,
				 new iiigbc(0, 3, 2, 1, 17, 2) );

		}
		
		public void setEnabled(boolean bEnable) {
			im_OdLevelLabel.setEnabled(bEnable);
			im_OdLevelComboBox.setEnabled(bEnable);
			im_Od2ndLevelComboBox.setEnabled(bEnable);
			im_AddressButton.setEnabled(bEnable);
			im_BillsAndFinesLabel.setEnabled(bEnable);
		}

		public void setOdStuffVisible(boolean bVisible) {
			im_OdLevelLabel.setVisible(bVisible);
			im_OdLevelComboBox.setVisible(bVisible);
			im_OdAdditionalLevelLabel.setVisible(bVisible);
			im_Od2ndLevelComboBox.setVisible(bVisible);

		}
		
		public void setBillsAndFinesStuffVisible(boolean bVisible) {
			im_BillsAndFinesLabel.setVisible(bVisible);
		}
		
		/**
		 * The address change itself is left to the owning NoticesPanel.
		 */
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == im_AddressButton) {
				noticesPanel.changeAddress();
			}
		}
		
		public boolean setPullDownLimits(String sOdueLevel,
										 String sOdue2ndLevel,
										 String sBillsAndFinesAmount,
										 boolean bDisableChangeAddress,
										 boolean bShowBillsAndFinesStuff) 
		{
			// Only in guru mode are the bills amount and the address-button visibility taken from
			// the caller. Otherwise those arguments are ignored and the constructor's values stay.
			if (milnoticesprotocol.isGuru()) {
				if (bShowBillsAndFinesStuff) {
					im_BillsAndFinesMinAmount.setValue(sBillsAndFinesAmount);
					String sBillsAndFinesLabel =
						m_String.format("Bills less than %0 will not be sent",										
												new Object[]{im_BillsAndFinesMinAmount.toString()});
					im_BillsAndFinesLabel.setText(sBillsAndFinesLabel);
					setBillsAndFinesStuffVisible(true);
				}
				
				im_AddressButton.setVisible(!bDisableChangeAddress);
			}

			int i = 0;
			im_OdLevelComboBox.setSelectedIndex(0);
			// The loop does not stop at a match, so if proto strings repeat, the last match wins.
			// If nothing matches, index 0 ("all") stays selected.
			for (; i < im_OdLevelComboBox.getModel().getSize(); i++) {
				if ( ( (GenericElement) 
					   im_OdLevelComboBox.getModel().getElementAt(i)
					  ).getProtoString().compareTo(sOdueLevel) == 0) {
					im_OdLevelComboBox.setSelectedIndex(i);
				}
			}

			im_Od2ndLevelComboBox.setSelectedIndex(0);
			// The bound of 3 matches the three items added to im_Od2ndLevelComboBox in the
			// constructor, so adding a status item there means changing this bound too.
			for (i = 0; i < 3; i++) {
				if ( ( (GenericElement)
					   im_Od2ndLevelComboBox.getModel().getElementAt(i)	  
				     ).getProtoString().compareTo(sOdue2ndLevel) == 0) {
					im_Od2ndLevelComboBox.setSelectedIndex(i);
				}
			}
			return true;
		}
	}

	private static class NoticesButtonPanel extends JPanel
		implements ActionListener {
		private JButton im_Sort;
		private JButton im_EmailSubject;
		
		private boolean im_bPacked;
		private FieldSpecList im_SorterInfo;
		private boolean im_bViewOnly;

		private Vector im_EmailSubjectVector;
		private int im_selectedSubjectIndex;
		private boolean im_bOfferEmail;
		
		private JList im_EmailSubjectList;
		private JScrollPane im_EmailSubjectScrollPane;
		private final NoticesPanel noticesPanel;
		
		public NoticesButtonPanel(NoticesPanel noticesPanel,
								  boolean bOfferEmail) {
			this.noticesPanel = noticesPanel;
			im_bPacked = false;
			im_bOfferEmail = bOfferEmail;
			
			im_Sort = computil.getJButton("Sort &By");
			im_Sort.addActionListener(this);
			
			im_EmailSubject = computil.getJButton("");
			im_EmailSubject.setText(
				NoticesPanel.m_String.format("Email Subject (%0)",
       	  	                              new Object[] {NoticesPanel.m_String.getString("Default")}));
			// The mnemonic is set only for protocol version 1 or later.
			if ( milnoticesprotocol.getVersion() >= 1 ) {
				im_EmailSubject.setMnemonic('e');
			}
			im_EmailSubject.addActionListener(this);
			
			im_SorterInfo = new FieldSpecList();
			im_bViewOnly = false;

			loadEmailSubject();
			im_EmailSubjectList = new JList(im_EmailSubjectVector);
			im_EmailSubjectList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			im_EmailSubjectScrollPane = new JScrollPane(im_EmailSubjectList);
			// Sets index 0 and the "Default" texts, so a new panel starts with no subject chosen.
			resetEmailSubject();
		}
		
		public void pack() {
			if (im_bPacked) {
				return;
			}
			
			im_bPacked = true;
			setLayout(new FlowLayout());
			add(im_Sort);
			if (im_bOfferEmail)
				add(im_EmailSubject);		
		}
		
		/**
		 * The sort button stays enabled so the sort can still be viewed. im_bViewOnly makes that
		 * dialog read-only, with a single OK button.
		 */
		public void setEnabled(boolean bEnable) {
			im_bViewOnly = !bEnable;
			im_EmailSubject.setEnabled(bEnable);				
		}
		
		public String getSortProtoString() {
			return im_SorterInfo.getMilprotoString();
		}
		
		public void resetSorter() {
			im_SorterInfo.clear();
			im_Sort.setToolTipText(NoticesPanel.m_String.getString("Sort &By"));			
			im_Sort.setText(NoticesPanel.m_String.getString("Sort &By"));
			char cMnemonic = NoticesPanel.m_String.getMnemonic("Sort &By");
			// A mnemonic of char 0 means the string has none, and the button's current one is then
			// kept.
			if (cMnemonic != (char) 0) {
				im_Sort.setMnemonic(cMnemonic);
			}
		}
		
		private String getSomeSortFieldLongNames(
			String sSorterFields, int nMaxDispChars)
		{
			StringBuffer sb = new StringBuffer();
			// sSorterFields is a ":"-separated list of "rectype,field" pairs. Pairs with an empty
			// field are skipped.
			Vector v = iiitok.split(sSorterFields, ":");
			String sName = "";
			
			for (int i = 0; i < v.size(); i++) {
				iiitok tok = new iiitok( (String) v.get(i), "," );
				String sRectype = tok.nextToken();
				String sField = tok.nextToken();
				
				if (sField == null || sField.length() == 0) {
					continue;
				}
				
				FieldSpec fs = FieldSpecFactory.getSpec(sField);
				if (fs instanceof FieldSpec.Var) {
					sName = varflds.getInstance().getName(RecordType.getRecordType(sRectype), sField);
				}
				else if (fs instanceof FieldSpec.Fix) {
					sName = fixflds.getInstance().getName(sField);
				}
				
				if (i > 0) {
					sb.append(", " );
				}
				
				// Two characters are kept back for the "...". With nMaxDispChars of 20, the limit
				// is 18: if "Title, " (7) is already built, a 12-character name gives 19, so "..."
				// is appended and the loop stops.
				if (sb.length() + sName.length() >= nMaxDispChars - 2) {
					sb.append("...");
					break;
				}
				
				sb.append( sName );
			}
			
			return sb.toString();
		}
		
		private void setTexts() {
			String sortString = im_SorterInfo.getMilprotoString();
			// A proto string shorter than two characters counts as no sort, and the default "Sort
			// By" texts come back.
			if (sortString == null || sortString.length() < 2) {
				im_Sort.setToolTipText(NoticesPanel.m_String.getString("Sort &By"));			
				im_Sort.setText(NoticesPanel.m_String.getString("Sort &By"));
				char cMnemonic = NoticesPanel.m_String.getMnemonic("Sort &By");
				if (cMnemonic != (char) 0) {
					im_Sort.setMnemonic(cMnemonic);
				}
				return;
			}
			
			// The tooltip allows 60 characters of field names and the button text only 20, which
			// keeps the button narrow.
			im_Sort.setToolTipText(
				NoticesPanel.m_String.format("Sorted By %0", 
					new Object[] {getSomeSortFieldLongNames(sortString, 60)}) );
			im_Sort.setText(
				NoticesPanel.m_String.format("Sorted By %0", 
					new Object[] {getSomeSortFieldLongNames(sortString, 20)}) );
			char cMnemonic = NoticesPanel.m_String.getMnemonic("Sorted &By %0");
			if (cMnemonic != (char) 0) {
				im_Sort.setMnemonic(cMnemonic);
			}
		}
		
		public boolean setSort(String sSort) {
			// The sorter is cleared first so that setContents starts from an empty list.
			resetSorter();
			im_SorterInfo.setContents(sSort);		
			setTexts();
			return true;
		}
		private void cleanSorterInfo() {
			for(int i = 0; i < im_SorterInfo.getSize(); i++) {
				if (im_SorterInfo.getRectypeAt(i).equals("") 
					|| im_SorterInfo.getFieldAt(i).equals("")) {
					// The post-decrement makes the loop look at index i again, since the following
					// entries shift down by one after the delete.
					im_SorterInfo.delete(i--);
				}
			}
		}
		
		private boolean sort() {
			// sorterpanel is handed im_SorterInfo itself, so this copy is taken through its proto
			// string before the dialog opens. Any answer other than button 0 (Save, or OK when
			// view-only) puts the copy back.
			FieldSpecList backupSorterInfo = 
				new FieldSpecList(im_SorterInfo.getMilprotoString());
			sorterpanel sorterPanel =
				new sorterpanel(RecordType.ITEM, im_SorterInfo);
			
			sorterPanel.startPanel();
			milmsgbox msgBox =
				new milmsgbox(NoticesPanel.m_String.getString("Sort Notices"), 
							  5);
			
			sorterPanel.setPreferredSize(new Dimension(400, 400));			

			msgBox.addObjElement(sorterPanel);
			msgBox.setInitFocusElement(sorterPanel);
			
			if (!im_bViewOnly) {
				msgBox.addOptButton("&Save");
				msgBox.addOptButton("&Cancel");
				
				sorterPanel.setEditable(true);
			}
			else {
				msgBox.addOptButton("&OK");
				
				sorterPanel.setEditable(false);
			}

			Object output = msgBox.showDialog(this);
			switch ((Integer) output) {
			case 0:
				cleanSorterInfo();
				
				setTexts();
				sorterPanel.closeSort();
				return true;
			default:
				im_SorterInfo = backupSorterInfo;
				return false;
			}
		}


		private void loadEmailSubject() 
		{
			try
			{
				defxparser emailSubjectParser = new defxparser("emailsubject", true);
				genrecdata data = emailSubjectParser.parseDefx();
				Vector rows = data.getRootNode().getGenrecRows();
				genrecnode node = null;
				genrecrow gnrow = null;
				im_EmailSubjectVector = new Vector(rows.size());
				String description = null;

				// Position 0 is always "Default", with proto "0". Defx rows are numbered from 1 by
				// their row position, and only leaf nodes are added.
				im_EmailSubjectVector.addElement(
					noticesPanel.new GenericElement("Default", "0"));

				// Descriptions are taken from each node's string table under the application
				// language.
				String appLang = AppContext.getAppContext().getLanguage();
				for(int i = 0; i < rows.size(); i++) {
					gnrow = (genrecrow)rows.elementAt(i);
					node = gnrow.getGenrecnode(0);
					if (node != null && node.getLeaf()) {
						Hashtable ht = node.getInternationalStringTable();
						description = (String)ht.get(appLang);
						int shownIndex = i + 1;
						im_EmailSubjectVector.addElement(
							noticesPanel.new GenericElement( shownIndex + ". " + description,
									 shownIndex + ""));
					}
				}
			}
			catch (FileNotFoundException e)
			{
				System.err.println("File not found exception caught: " + e.getMessage());
			}
			catch (parsefailedexception e)
			{
				System.err.println("Parse failed exception caught: " + e.getMessage());
			}
			
		}

		private void displayEmailSubject() 
		{
			milmsgbox msgBox =
				new milmsgbox(NoticesPanel.m_String.getString("Email Subject"), 
							  5);
			// Preselects the current subject. Only OK (button 0) commits the list selection, and
			// Cancel keeps the old index.
			im_EmailSubjectList.setSelectedIndex(im_selectedSubjectIndex);
			msgBox.addObjElement(im_EmailSubjectScrollPane);
			msgBox.setInitFocusElement(im_EmailSubjectList);
			msgBox.addOptButton("&OK");
			msgBox.addOptButton("&Cancel");

			Object output = msgBox.showDialog(this);
			switch ((Integer) output) {
				case 0:
					setEmailSubject(im_EmailSubjectList.getSelectedIndex());
				break;
				default:
			}		
		}


		public int getEmailSubject() {
			return im_selectedSubjectIndex;
		}
		
		public void resetEmailSubject() {
			im_selectedSubjectIndex = 0;
			im_EmailSubject.setText(
				NoticesPanel.m_String.format("Email Subject (%0)",
					new Object[] {NoticesPanel.m_String.getString("Default")}));
			im_EmailSubject.setToolTipText(
				NoticesPanel.m_String.getString("Default"));
		}

		/**
		 * Index 0 shows "Default" on the button. Any other index shows its number, and the tooltip
		 * shows that entry's full name.
		 */
		public void setEmailSubject(int nIndex) {
			im_selectedSubjectIndex = nIndex;
			String sIndexText = (nIndex == 0) ? NoticesPanel.m_String.getString("Default") :
					nIndex + "";
			im_EmailSubject.setText(
				NoticesPanel.m_String.format("Email Subject (%0)",
					new Object[] {sIndexText}));		
			im_EmailSubject.setToolTipText(
				((GenericElement) im_EmailSubjectVector.get(im_selectedSubjectIndex)).toString());
		}
		
		public void offerEmailSubject(boolean bVisible) {		
			im_EmailSubject.setVisible(bVisible);
		}
		
		public void actionPerformed(ActionEvent e) {
			Object source = e.getSource();
			if (source == im_Sort) {
				sort();
			} else if (source == im_EmailSubject) {
				displayEmailSubject();
			}
		}
	}

	private static class PrintTelPanel extends JPanel {
		private JCheckBox im_PrintTelCheckBox;
		private JCheckBox im_IncludeTotalCheckBox;
		private boolean im_bPacked;
		private final NoticesPanel noticesPanel;

		public PrintTelPanel(NoticesPanel noticesPanel) {
			this.noticesPanel = noticesPanel;
			im_bPacked = false;
			im_PrintTelCheckBox = 
				computil.getJCheckbox("&Include Telephone Number");
			// In DCB mode the amount-owed checkbox is never created, so every use of it below is
			// guarded by m_bDCBMode.
			if (!noticesPanel.m_bDCBMode) {
				im_IncludeTotalCheckBox = 
					computil.getJCheckbox("Inc&lude Amount Owed");
			}
		}

		public boolean isTelSelected() {
			return im_PrintTelCheckBox.isSelected();
		}

		public boolean isTotalSelected() {
			// Without the checkbox in DCB mode, the amount owed is never requested.
			if (noticesPanel.m_bDCBMode) { 
				return false;
			} else {
				return im_IncludeTotalCheckBox.isSelected();
			}
		}
		
		public void pack() {
			if (im_bPacked) {
				return;
			}
			
			im_bPacked = true;
			setLayout( new GridBagLayout() );
			
			add( im_PrintTelCheckBox, new iiigbc( 0, 0 ) );
			if (!noticesPanel.m_bDCBMode) {
				add( im_IncludeTotalCheckBox, new iiigbc( 0, 1 ) );
			}
		}
		
		/**
		 * Paging slips hide the amount-owed box and preselect the telephone number. Other notices
		 * clear the telephone selection.
		 */
		public void setUpForPagingSlips(boolean bIsPagingSlip) {
			if (!noticesPanel.m_bDCBMode) {
				im_IncludeTotalCheckBox.setVisible( ! bIsPagingSlip );
			}
			im_PrintTelCheckBox.setSelected(bIsPagingSlip);			
		}
		
		public void setEnabled(boolean bEnable) {
			im_PrintTelCheckBox.setEnabled(bEnable);
			if (!noticesPanel.m_bDCBMode) {
				im_IncludeTotalCheckBox.setEnabled(bEnable);
			}
		}
		
		public boolean setPrintTel(boolean bPrintTel, 
								   boolean bIncludeTotal) {
			im_PrintTelCheckBox.setSelected(bPrintTel);
			if (!noticesPanel.m_bDCBMode) {
				im_IncludeTotalCheckBox.setSelected(bIncludeTotal);
			}
			return true;
		}
	}

}
