package com.taltalix.acq.stat;

import com.taltalix.computil;
import com.taltalix.iiidialog;
import com.taltalix.iiipanel;
import com.taltalix.milpayprotocol;
import com.taltalix.milstring;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;

/*******************************************************************************
 * StatUpdateVendors commits vendor statistics and shows the update progress in a dialog
 */
class StatUpdateVendors
{
    Component m_Parent;
    String m_sWorkFile;
    
    boolean m_bInitializeAll;
    
    iiidialog m_Dialog;
    
    // these labels display the status message
  
    JLabel m_StatusOne;
    JLabel m_StatusTwo;
    JButton m_OKbtn;
    
    /**
     * The OK button only hides the dialog. m_Dialog is not assigned until startUp builds it.
     */
    protected StatUpdateVendors(Component parent)
    {
	m_Parent = parent;
	
	m_OKbtn = computil.getJButton(milstring.getInstance().getString("&OK"));
	m_OKbtn.addActionListener(new ActionListener()
	    {
		public void actionPerformed(ActionEvent e)
		{
		    m_Dialog.setVisible(false);
		}
	    });
    }

    protected void setWorkFileName(String sFilename)
    {
	m_sWorkFile = sFilename;
    }
    
    protected void startUp(boolean binitializeAll)
    {
	m_bInitializeAll = binitializeAll;
	Map results =  milpayprotocol.getInstance().commitToVendors(m_sWorkFile, m_bInitializeAll);
	String status = (String)results.get("status");
	
	// If the commit is not accepted, nothing is shown and no status polling starts.
	if(!"ok".equals(status))
	{
	    System.out.println("problem starting vendors update " + status);
	    return;
	}
  
	milstring  milString = milstring.getInstance();
	JLabel Processing = new JLabel(milString.getString("Updating vendors..."));

	m_StatusOne = new JLabel(milString.getString("0 vendors Updated"));
    
	m_StatusTwo = new JLabel();
    	m_OKbtn.setEnabled(false);

	iiipanel p = new iiipanel();
	p.setLayout(new GridLayout(4,1));
	p.add(Processing);
	p.add(m_StatusOne);
	p.add(m_StatusTwo);
	p.add(m_OKbtn);
	m_Dialog = iiidialog.createDialog(p, m_Parent, milString.getString("Save Vendor Statistics"), true);
	m_Dialog.setSize(200,100);
	// The poller starts before the modal dialog is shown. show() blocks until OK hides the dialog,
	// and OK stays disabled until the update is done or cancelled, or the poll fails.
	StatusThread th = new StatusThread();
	th.start();
	m_Dialog.show(); 
	m_Dialog.dispose();
	m_Dialog = null;
    }
    
    /**
     * StatusThread is used to sleep and check on the status of the vendor update. Once the update is
     * finished, or the status poll fails, then this thread will enable the ok button
     */
    private class StatusThread extends Thread
    {
	public void run()
	{
	    int vendorsUpdated = 0;
	    int vendorsBusied = 0;
	    String status;
	    do 
	    {
		try
		{
		    // Polls every 500 ms.
		    this.sleep(500);
		} catch (InterruptedException e)
		{
		}
      		Map results = milpayprotocol.getInstance().getVendorUpdateStatus(m_sWorkFile);
		status = (String)results.get("status");
		try
		{
		    // If a count cannot be parsed, the previous value is kept and shown again.
		    vendorsUpdated = Integer.parseInt((String)results.get("vendorsupdated"));
		    vendorsBusied = Integer.parseInt((String)results.get("vendorsbusied"));
		}
		catch (NumberFormatException e)
		{
		    // ignore the exception and just change the label
		}
		
		updateValues(vendorsUpdated, vendorsBusied);
	    } while(status != null && !status.equals("error") && !status.equals("update cancel") && !status.equals("update done"));
	    m_OKbtn.setEnabled(true);
	}
    }

    private void updateValues(int vendorsUpdated, int vendorsBusied)
    {
	milstring milString = milstring.getInstance();
     	m_StatusOne.setText(vendorsUpdated + milString.getString(" vendors Updated"));
	// The second label is set only when some vendors were busied. Otherwise it stays blank or
	// keeps its last text.
	if (vendorsBusied > 0)
	    m_StatusTwo.setText(vendorsBusied+ milString.getString(" vendors Busied"));
    }
}
