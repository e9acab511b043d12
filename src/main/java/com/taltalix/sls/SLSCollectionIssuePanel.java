/*
 * Issues a list of SLS collections to a patron record that the user picks. show() runs a patron
 * search, fills the institution and borrower labels from the chosen record, then blocks on a modal
 * dialog. The Issue button checks the due date, tests p-blocks through SLSCollectionProtocol (with
 * a user override path), locks the patron record and calls the issue protocol. On success it
 * stamps every collection with the due date, borrower and status, and can print a slip. The due
 * date field and print-slip checkbox are static, so their values carry over from one panel to the
 * next.
 */
package com.taltalix.sls;

import com.taltalix.ILSModel;
import com.taltalix.ILSPolicy;
import com.taltalix.ShowRecord;
import com.taltalix.SierraJComboBox;
import com.taltalix.computil;
import com.taltalix.datefield;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiidialog;
import com.taltalix.iiipanel;
import com.taltalix.iiiutils;
import com.taltalix.milmsgbox;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.print.PrintDoc;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.stacklayout;
import com.taltalix.user;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SLSCollectionIssuePanel extends iiipanel
	implements ActionListener, milprintable, ChangeListener, KeyListener
{
	/** Shared string reference instance */
	private static final milstring m_String  = milstring.getInstance();
	
	private JLabel 		m_InstitutionLabel;	// labels
	private JLabel 		m_BorrowerLabel;
	
	private JLabel 		m_oInstitution;
	private JLabel 		m_oBorrower;
	
	private JLabel 		m_dateLabel;
	/**
	 * Shared by every instance; the first constructor creates it with a range starting today and
	 * no upper bound, and later panels reuse whatever date it still holds.
	 */
	private static datefield	m_oDateField;
	
	private JLabel           m_TermLabel;
	private JComboBox        m_oTermBox;
	
	private WorkRec		     m_oRecord;

	/**
	 * Static like the date field: it is created selected only once, so later panels keep the
	 * user's last choice.
	 */
	private static JCheckBox        m_printSlipsCb;
	private JButton 		m_issueBtn;
	private JButton 		m_cancelBtn;
	
	private iiidialog  	     m_dialog;

	/**
	 * Copied from the checkbox only when Issue is pressed, so it is false until then.
	 */
	private boolean      	     m_bPrintSlip;
	private boolean              m_bIssue = false;
	
	/**
	 * SLSCollection objects issued together in one protocol call; element 0 is read for the search
	 * label and the slip, so the list must not be empty.
	 */
	private List                 m_lCollections; 
	
	/** Active ILSModel instance */
	ILSModel                     m_oILSModel = new ILSModel();
	
	public SLSCollectionIssuePanel(List lCollections)
	{
		m_lCollections = lCollections;

		// Institution
		m_oInstitution = new JLabel();
		m_InstitutionLabel = computil.getJLabelFor("Institution", m_oInstitution);

		// Borrower
		m_oBorrower = new JLabel();
		m_BorrowerLabel = computil.getJLabelFor("Borrower", m_oBorrower);

		// Issue button
		m_issueBtn = computil.getJButton("&Issue");
		// On the first panel the shared date field does not exist yet, so Issue starts disabled;
		// later panels enable it if a date is still set.
		if (m_oDateField == null)
		{  
			m_issueBtn.setEnabled(false);
		}
		else
		{  
			m_issueBtn.setEnabled(m_oDateField.getDate() != null);
		}
		
		// datefield configuration
		if (m_oDateField == null)
		{
			m_oDateField = new datefield();
			m_oDateField.setDateRange(Calendar.getInstance(), null);
		}	
		m_dateLabel = computil.getJLabelFor("&Due Date", m_oDateField);
		
		// Cancel button
		m_cancelBtn = computil.getJButton("&Cancel");
		
		// Event handling	
		m_oDateField.addKeyListener(this);	
		m_issueBtn.addActionListener(this);
		m_cancelBtn.addActionListener(this);
		
		// Each period name ends in the digit that checkPblocks and actionPerformed pass on as the
		// unit period number, so "Period 2" becomes 2.
		if (m_oTermBox==null)
		{
			Vector v = new Vector(2);
			v.addElement(new String("Period 1"));
			v.addElement(new String("Period 2"));
			m_oTermBox = new SierraJComboBox(v);
		}  
		m_TermLabel = computil.getJLabelFor("Deduct &from", m_oTermBox);

		if (m_printSlipsCb==null)
		{
			m_printSlipsCb = computil.getJCheckbox("&Print Slip");
			m_printSlipsCb.setSelected(true);
		}

		// Must run after every component above exists, because pack() adds them to rows.
		pack(); // layout
	}

	/**
	 *  Get the WorkRec associated with this panel
	 * @return  WorkRec instance 
	 */
	public WorkRec getRecord()
	{
		return m_oRecord;
	}

	public PatronRecord getPatron()
	{
		// The cast holds because selectPatron searches only RecordType.PATRON.
		return (PatronRecord)m_oRecord;
	}

	/** Has this collection been issued? */
	public boolean isIssued()
	{
		return m_bIssue;
	}
	
	/** Do we print a slip for this patron? */
	public boolean isPrintSlip()
	{
		return m_bPrintSlip;
	}

	public void pack()
	{
		// Stacks six rows: institution, borrower, due date, period, print-slip checkbox and
		// buttons; most rows use a two-column grid so each label sits beside its value.
		setLayout(new stacklayout(5));
    
		GridLayout grid = new GridLayout(1,2);
		Border border = BorderFactory.createEmptyBorder(5, 10, 5, 10);

		// Create panel for Institution line.
		JPanel panel = new JPanel(grid);
		panel.setBorder(border);
		panel.add(m_InstitutionLabel);
		panel.add(m_oInstitution);
		add(panel);
		
		// Create panel for Borrower line.
		panel = new JPanel(grid);
		panel.setBorder(border);
		panel.add(m_BorrowerLabel);
		panel.add(m_oBorrower);
		add(panel);

		// Create panel for Due Date.
		panel = new JPanel(grid);
		panel.setBorder(border);
		panel.add(m_dateLabel);
		panel.add(m_oDateField);
		add(panel);
		
		// Create panel for Deduct units from period line.
		panel = new JPanel(new BorderLayout());
		panel.setBorder(border);
		panel.add(m_TermLabel, BorderLayout.WEST);
		panel.add(m_oTermBox, BorderLayout.EAST);
		add(panel);

		// Create panel for print slip check box.
		panel = new JPanel(grid);
		panel.setBorder(border);
		panel.add(m_printSlipsCb);
		add(panel);

		// Create panel for the buttons.
		panel = new JPanel();
		panel.setBorder(border);
		panel.add(m_issueBtn);
		panel.add(m_cancelBtn);
		add(panel);
	}

	public boolean show(iiipanel panel, String sTitle)
	{
		// Search for patron record for this collection
		WorkRec rec = selectPatron(panel);
		// With no record chosen, no dialog opens, so the key listener from the constructor is
		// removed here and the call still returns true.
		if (rec == null)
		{
			m_oDateField.removeKeyListener(this);
			return true;
		}
	
		// Get the patron record and display the dialog box.
		setRecord(rec);
		m_dialog = iiidialog.createDialog(this, panel, sTitle, true);
		m_dialog.setSize(300,275);

		// Change handling
		m_oDateField.addChangeListener(this);
		setupActions(iiiactionmanager.getManager(m_dialog));
		m_dialog.show(); // showModal - this call will block until dialog is done, so clean-up as well
		removeActions(iiiactionmanager.getManager(m_dialog));
		m_oDateField.removeChangeListener(this);
		m_oDateField.removeKeyListener(this);
		rec.close();
		return true;
	}
	
	/** ChangeListener implements */
	public void stateChanged(ChangeEvent e)
	{
		// Issue is usable only while the date field parses to a date, which also keeps
		// dateIsInThePast from receiving null.
		m_issueBtn.setEnabled(m_oDateField.getDate() != null);
	}

	public void actionPerformed(ActionEvent e)
	{
       	Object source = e.getSource();
		if (source == m_cancelBtn)
		{
			// Cancel clears the patron name on every collection and releases the patron record
			// before closing.
			for(int i = 0; i < m_lCollections.size(); i++)
			{
				SLSCollection collection = (SLSCollection) m_lCollections.get(i);
				collection.setPatronName("");
			}
			
			RecordUtils.freeRecord(getRecord());
            m_dialog.hide();
			return;
		}

		if (source == m_issueBtn)
		{
			// The date is checked before any protocol call, so a past date never reaches the
			// server or locks the record.
			if (dateIsInThePast() == true)
			{
				milmsgbox.doWarning(this,
									"Warning",
									"Unable to issue: Due date cannot be in the past");
				return;
			}
			
			// Check patron record for overrides
			if (checkPblocks() == false)
			{
				return;
			}

			// Update panel settings 
			setPrintSlip(m_printSlipsCb.isSelected());
			// The issued state is set only once the protocol call succeeds, so isIssued() stays
			// false if the lock or the call fails.
			
			// Lock control record for the patron
			String sRecnum = getRecord().getRecordID().toString();
			// The lock must succeed before issuing; if it fails the dialog closes and isIssued()
			// stays false.
			if (RecordUtils.busyRecord(getRecord()) == false)
			{
				milmsgbox.doWarning(this,
									"Warning",
									"Unable to issue: Patron record is busy");
				m_dialog.hide();
				return;
			}
			
			// Get unit period number
			String s = (String) m_oTermBox.getSelectedItem();
			// Takes the last character of the selected period name, for example "1" from "Period
			// 1".
			String unitNumber = s.substring(s.length()-1, s.length());

			// Patron entry is good
			List lIDs = getIDs(getCollections());
			// The returned map holds a "status" entry, plus an error text keyed by collection ID
			// for each collection that failed.
			Map issueMap = SLSCollectionProtocol.issueCollections(sRecnum, m_oBorrower.getText(), getDueDate(), Integer.parseInt(unitNumber), lIDs);
			String status = (String) issueMap.get("status");
			// On failure the collection errors are joined into one warning and the record is
			// freed, but the dialog stays open so the user can change the date or period and try
			// again.
			if (status == null || !status.equalsIgnoreCase("ok"))
			{
				StringBuffer errorMesg = new StringBuffer();
				for(int i = 0; i < m_lCollections.size(); i++)
				{
					SLSCollection collection = (SLSCollection) m_lCollections.get(i);
					String error = (String) issueMap.get(collection.getID());
					if (error != null)
					{
						errorMesg.append(m_String.format("Collection %0: ", collection.getID()));
						errorMesg.append(error);
					}	
				}

				milmsgbox.doWarning(this, m_String.getString("Warning"), 
									errorMesg.toString());
				RecordUtils.freeRecord(getRecord());
				return;
			}
			
			//	protocol was successful - closeout and print the panel
			setIssue(true);

			// Update the collection
			for(int i = 0; i < m_lCollections.size(); i++)
			{
				SLSCollection collection = (SLSCollection) m_lCollections.get(i);
				collection.setDueDate(getDueDate());
				collection.setPatronName(m_oBorrower.getText());
				collection.setStatus(m_String.getString("issued"));
			}
			
			// Free patron record
			RecordUtils.freeRecord(getRecord());

			// Print slip
			if (isPrintSlip() == true)
				doPrint();

			m_dialog.hide();
		}
	}
	
	
	/** KeyListener implements */
	public void keyTyped(KeyEvent e) {}
		
	/**
	 * Mirrors stateChanged so the Issue button follows the date while the user types.
	 */
	public void keyReleased(KeyEvent e) 
	{
		if (m_oDateField.getDate() != null)
			m_issueBtn.setEnabled(true);
		else
			m_issueBtn.setEnabled(false);
	}

	public void keyPressed(KeyEvent e) {}

	/* *********************************************************** */
	//	Printing Support										   //
	/* *********************************************************** */
	private void _addData(String sLabel, String sValue, List prtData)
	{
		// Each print row is a two-element Vector: the localized label, then the raw value.
		Vector lNameValue = new Vector();
		lNameValue.add(milstring.getInstance().getString(sLabel));
		lNameValue.add(sValue);
		prtData.add(lNameValue);
	}

	public void doPrint()
	{
		PrintDoc doc = new PrintDoc(this);
		milprinter.getStandardPrinter().print(doc);
	}

	public void addPrintData(List prtData)
	{
		// The slip opens with a centered heading and today's date, then shows institution details,
		// fields from one collection, the due date and routing information.
		milprinter.addCenteredLine(milstring.getInstance().getString("Collection Issued") + " - " + iiiutils.getTodaysDate(), prtData);

 		// Insti. name
 		_addData("Institution", getPatron().getName(), prtData);
 		// The barcode row is added only when the patron has a barcode field.
 		if (getPatron().getBarcodeField() != null)
 		{
			_addData("Institution Barcode", getPatron().getBarcodeField().getContent(), prtData);
 		}	
 		
		// Only the first collection goes on the slip; its patron name was set to the borrower text
		// when the issue succeeded.
		SLSCollection collection = (SLSCollection) getCollections().get(0);

		_addData("Borrower", collection.getPatronName(), prtData);

		// Collection info.
		_addData("Collection ID", collection.getID(), prtData);
		_addData("Collection Barcode", collection.getBarcode(), prtData);
		_addData("Collection Title", collection.getTitle(), prtData);
		_addData("Collection Value", collection.getValue(), prtData);
		_addData("Due Date", getFormattedDueDate(), prtData);
		_addData("Note 1", collection.getNote1(), prtData);
		_addData("Note 2", collection.getNote2(), prtData);
		_addData("Note 3", collection.getNote3(), prtData);
		_addData("Note 4", collection.getNote4(), prtData);
		_addData("Note 5", collection.getNote5(), prtData);
		_addData("Note 6", collection.getNote6(), prtData);
		_addData("Note 7", collection.getNote7(), prtData);
		_addData("Note 8", collection.getNote8(), prtData);
		
		_addData("Routing Information", getPatron().getRoutingSlipInfo(), prtData);

	}
	
	/* *********************************************************** */
	//	Utilities												   //
	/* *********************************************************** */
	private void setRecord(WorkRec record)
	{
		m_oRecord = record;
		// The institution label always shows the patron record's name, while the borrower may come
		// from the browse text instead.
		m_oInstitution.setText(((PatronRecord) record).getName());

		// Set the Borrower (default to Institution name) based on browse criteria
		String browseField = m_oILSModel.getBrowseField();
		m_oBorrower.setText(getNameFromBrowse(browseField));
	}

	private void setPrintSlip(boolean b)
	{
		m_bPrintSlip = b;
	}
	
	private void setIssue(boolean b)
	{
		m_bIssue = b;
	}
	
	public String getFormattedDueDate()
	{
		// Reformats the raw due date text from getDueDate for the slip.
		return datefield.format(getDueDate(), false);
	}

	public String getDueDate()
	{
		// The raw text of the date field is what the issue protocol receives and what each
		// collection stores.
		return m_oDateField.getText();
	}
	
	public List getCollections()
	{
		return m_lCollections;
	}
	
	public List getIDs(List lCollections)
	{
		// Keeps the list order, so error lookups by ID in checkPblocks match the collections one
		// for one.
		List lIDs = new ArrayList();
		Iterator iter = lCollections.iterator();
		while (iter.hasNext())
		{
			SLSCollection collection = (SLSCollection) iter.next();
			lIDs.add(collection.getID());
		}
		return lIDs;
	}
	
	/** Determine if due date is in the past */
	private boolean dateIsInThePast()
	{
		Calendar date = m_oDateField.getDate();
		
		// Adding 24 hours means a due date rejects only when it lies more than a day before now,
		// so a date earlier today is still accepted.
		date.add(Calendar.HOUR, 24);
		
		return Calendar.getInstance().after(date);
	}
	
	/** Check p-blocks for violations */
	private boolean checkPblocks()
	{
		// Get unit period number
		String s = (String) m_oTermBox.getSelectedItem();
		String unitNumber = s.substring(s.length()-1, s.length());
				
		List lIDs = getIDs(getCollections());
		// Sends the same record ID, period number and collection IDs that the issue call will
		// later use, so the block test matches the real issue.
		Map hMap = SLSCollectionProtocol.testCollectionBlocks(getRecord().getRecordID().toString(), Integer.parseInt(unitNumber), lIDs);
		
		if (!"ok".equals(hMap.get("status")))
		{
			// Without a total_errors entry no message is shown; the record is freed and the issue
			// stops.
			String total_errors = (String)hMap.get("total_errors");
			if (total_errors != null)
			{
				String status = (String)hMap.get("status");

				// The record does not have allocated units
				if (status.equals("no_override"))
				{
					String msg = m_String.format("The record for %0 does not yet have units allocated to it.", m_oInstitution.getText());
					milmsgbox.doWarning(this, "Warning", msg);
				}
				else
				{
					int num = Integer.parseInt(total_errors);
					String msg1;
					StringBuffer msg2 = new StringBuffer();
					StringBuffer combinedMsg = new StringBuffer();
		    
					// Picks singular or plural wording; for example, a total of "3" gives "3
					// collections could not be issued."
					if (num > 1)
					{
						msg1 = m_String.format("%0 collections could not be issued.", total_errors);
					}
					else
					{
						msg1 = "1 collection could not be issued.";
					}
		
					msg2.append("\n");
					// Adds one "CollectionID" line for each ID that has an error entry in the map.
					for(int i = 0; i < lIDs.size(); i++)
					{
						String id = (String) lIDs.get(i);
						String error = (String) hMap.get(id);
						if (error != null)
						{
							msg2.append(m_String.getString("CollectionID ") + id + ": ");
							msg2.append(error);
						}
					}
	
					combinedMsg.append(msg1);
					combinedMsg.append(msg2);
					
					// Check user authority for override
					user theUser = user.getCurrentUser();
					String retry = m_String.getString("You are not authorized to override collection issuance.");
					Vector vMesg = new Vector(1);
					Vector vRetry = new Vector(1);
					vMesg.add(combinedMsg.toString());
					vRetry.add(retry);
					// A non-null result from forceOverride lets the issue go ahead, and the record
					// is not freed because actionPerformed still needs to lock it.
					if (theUser.forceOverride(342, vMesg, vRetry, this) != null)
					{
		    			return true;
					}
				}	
			}
				
			// Free the patron record
			RecordUtils.freeRecord(getRecord());
			return false;
		}
		else
		{
			return true;
		}
	}

	/** Choose a patron record for the collection issuance */
	private WorkRec selectPatron(iiipanel panel)
	{
		ILSPolicy policy = ILSPolicy.getDefaultPolicy();
		policy.setSubmitOnOneHit(false); // Always display to the user regardless of # hits
		m_oILSModel.enableAllowEdit(false);
		m_oILSModel.setAllowCreateAny(false);
		String sLabel = m_String.format("Search for Patron Record - Issue Collection %0",
		                                ((SLSCollection) getCollections().get(0)).getBarcode());

		// Restricted to patron records with editing and creation turned off; a null result makes
		// show() return without a dialog.
		WorkRec rec = ShowRecord.chooseRecord(panel, new RecordType[]{RecordType.PATRON}, sLabel, false, policy, m_oILSModel);

		return rec;
	}
	
	/** Get Name information based on browse criteria */
	private String getNameFromBrowse(String browseField)
	{
		if (browseField != null)
		{
			// Keeps the text after the last colon, so "abc:Main Library" gives "Main Library";
			// with no colon, lastIndexOf returns -1 and the whole string is kept.
			int lastColon = browseField.lastIndexOf(":");
			return browseField.substring(lastColon+1, browseField.length());
		}
		
		// Set to Institution name
		return getPatron().getName();
	}
}
