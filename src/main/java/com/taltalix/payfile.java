package com.taltalix;

import com.taltalix.acq.invoice.milpaypost;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.util.Map;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

/**
	Provides utility methods related to payfiles to other parts of the
	front end.
*/

public class payfile extends Container
{
	private static final String NUM_PAYFILES = "num_payfiles";
	public static String CLAIM_CANCEL_SUFFIX = ".0prtclaim" ;
	private milstring m_String = milstring.getInstance();
	private String m_sSelectedSuffix = null;
	private boolean m_bAutopost;
    /**
     * Number of sessions offered, read through EOFactory with 4 passed as the default.
     */
    int m_nNumPayFiles = EOFactory.getEOInt(  NUM_PAYFILES, 4);


	public payfile()
	{
        m_bAutopost = milpaypost.doAutoPost();
	}

	/**
		Returns the payfile suffix to use for claims and/or cancellations,
		after locking that payfile.  If the payfile cannot be locked, the user
		is told it is busy and null is returned.
	*/
	private String getPayfileSuffix(Component parent)
	{
		String payfileSuffix;
		// Order of choice: the suffix locked last time, then the user's initials when autopost is
		// on (initials AB give ".AB"), otherwise CLAIM_CANCEL_SUFFIX.
		if ( m_sSelectedSuffix != null )
			payfileSuffix = m_sSelectedSuffix;
		else if ( m_bAutopost )
			payfileSuffix = "." + user.getCurrentUser().getInitials();
		else
	   	    payfileSuffix = CLAIM_CANCEL_SUFFIX;
		// Cleared before locking, so a failed lock leaves no suffix remembered. A successful one
		// is kept and reused on the next call.
		m_sSelectedSuffix = null;
		if ( lockPayfile(payfileSuffix) )
			m_sSelectedSuffix = payfileSuffix;
		else
		{
			reportBusyFinal( parent );
			return null;
		}
	    return payfileSuffix;
	}

	public String getClaimCancelPayfileSuffix(Component parent)
	{
		return getPayfileSuffix(parent);
	}

	/**
		choosePayFile() calls the payfile selection GUI for the user to select a session.
		It will return a blank string if the cancel button was hit, otherwise it
		returns the number of the session chosen.
	*/


	private String choosePayFile(Component parent)
	{
		final int MAX_DESCS = 20;
		// The list shows at most 20 rows, however many sessions exist.
		int nVisibleRows = Math.min(m_nNumPayFiles, MAX_DESCS);
		iiisearchlist list = new iiisearchlist(nVisibleRows, ListSelectionModel.SINGLE_SELECTION);
		Vector vSearchDesc = new Vector(m_nNumPayFiles);
		Vector vDisplayDesc = new Vector(m_nNumPayFiles);
		for (int i = 1; i <= m_nNumPayFiles; i++)
		{
			vDisplayDesc.addElement("Session "+i );
		}
		list.setDescVector(vDisplayDesc);

		JLabel title = new JLabel("Choose a session");
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(title, BorderLayout.NORTH);
		panel.add(list, BorderLayout.CENTER);
		milmsgbox msgBox = new milmsgbox(milmsgbox.PLAIN_DIALOG);
		msgBox.addObjElement(panel);
		msgBox.addOptButton(m_String.getString("OK"));
		msgBox.addOptButton(m_String.getString("Cancel"));
		Object result = msgBox.showDialog(this.getParent());
		// Option 0 is OK, the first button added.
		if (((java.lang.Integer) result).intValue() == 0)       // user hit OK
		{
			String sDesc = list.getText();
			// Returns the text after the last space; "Session 3" gives "3".
			return sDesc.substring( sDesc.lastIndexOf(' ') + 1 );
		}
		else
			return "";
	}

	private boolean lockPayfile(String payfileSuffix)
	{
		// A null suffix fails without sending a request, and only status "ok" counts as locked.
		if ( payfileSuffix == null )
			return false;
	    milproto.Request req = new milproto.Request();
	    req.put("payfile", payfileSuffix);
		Map response;
		response = milstdprotocol.lockSelectedPayfile( req );
	    return ((String) response.get("status")).equals("ok");
	}


	// tells the user the payfile could not be locked
	private void reportBusyFinal(Component parent)
	{
		milmsgbox msgBox = new milmsgbox(milmsgbox.WARNING_DIALOG);
		msgBox.addMessage(m_String.getString("Payfile is busied. Please try again later."));
		msgBox.showDialog( parent );
	}

	private void reportBusy(Component parent)
	{
		milmsgbox msgBox = new milmsgbox(milmsgbox.WARNING_DIALOG);
		msgBox.addMessage(m_String.getString("The session you chose is already in use."));
		msgBox.addMessage(m_String.getString("Please choose another session."));
		msgBox.showDialog( parent );
	}
}
