/*
 * Lets an authorized user check whether a record is busy and free it, from a modal dialog parented
 * to the action's frame. doAction builds the dialog once through getContainer and shows it. The
 * Check button sends the entered record to checkRecordID, which calls
 * milstdprotocol.checkBusyRecord, reports the result and, on confirmation, clears the busy state.
 * The records in the result's attached list are then checked in turn. A type chooser swaps the
 * entry field between a record-number chooser and a barcode field that resolves a barcode to a
 * record through a local search, and userChanged ties the action's enabled state to the current
 * user's authorization.
 */
package com.taltalix;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.core.DefaultPopModel;
import com.taltalix.core.PopComboBox;
import com.taltalix.core.PopModelField;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.security.authfunc;
import com.taltalix.sierraweb.ui.SWPopComboBox;
import com.taltalix.sierraweb.ui.SWRecordIDChooser;
import com.taltalix.sierraweb.ui.SierraPopComboBox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** This is a class for unbusying a record.
 *
 *  We extend authorizedaction so this is only enabled for authorized users. */
public class CheckBusyAction
    extends authorizedaction
    implements ActionListener, recidfield.ChangeListener, user.ChangeListener
{

    /**
     * Filled on the first call to getAuthorizedFunctions with a one-element set.
     */
    private Set                       m_authfuncs;
    private Window                    m_parentWindow;
    /**
     * Created by the first doAction and reused afterwards; stays null while the parent window is
     * not a JFrame.
     */
    private JDialog                   m_dialog;
    /**
     * Root panel built once by getContainer and installed as the dialog's content pane.
     */
    private JComponent                m_component;
    private JPanel                    m_chooserPanel;
    private SierraPopComboBox         m_typeChooser;
    /**
     * Points at whichever of m_recIDChooser or m_barcodeChooser is on screen; getContainer sets it
     * to the record-ID chooser, and a type change swaps it.
     */
    private RecordChooser             m_recordChooser;
    private AnyRecordIDChooser        m_recIDChooser;
    private BarcodeChooser            m_barcodeChooser;
    /**
     * Disabled on each getContainer call and enabled by recordIDChanged, so Check stays off until
     * the record field has changed.
     */
    private JButton 		      m_checkBtn;
    private JButton		      m_cancelBtn;


    /** Creates a <em>CheckBusyAction</em> object.
     *
     *  @param parent The container that this action is associated with.  This
     *                is necessary so we know which frame to parent the check
     *                busy dialog to. */
    public CheckBusyAction (Container parent)
    {
	super ("FreeRecordInUse", "&Free Records In Use");
	// Resolved once here; SwingUtilities returns null when parent has no window ancestor, in which
	// case positioning does nothing and no dialog is ever built.
	m_parentWindow = SwingUtilities.getWindowAncestor (parent);
	// Registered so that userChanged updates the enabled state whenever the current user changes.
	user.addChangeListener (this);
    }


    /** Gets the authfunc associated with this action (function 29). */
    protected Set getAuthorizedFunctions()
    {
	// The set is built on the first call, and that same instance is returned on every later call.
	if (m_authfuncs == null)
	{
	    m_authfuncs =
		Collections.singleton (authfunc.getFunction (29));
	}
	return m_authfuncs;
    }


    /** Positions component in the center on top of the parent Window.
     *
     *  @param component The component to position. */
    private void positionComponent (Component component)
    {
	if (component == null)
	{
	    return;
	}

	if (m_parentWindow == null)
	{
	    return;
	}

	// getLocationOnScreen needs the parent window to be showing on screen.
	Point screen = m_parentWindow.getLocationOnScreen();
	Dimension parent_size = m_parentWindow.getSize ();
	// The size is read before any web-skin widening, so the offsets below use the width from
	// before widening.
	Dimension component_size = component.getSize ();
	if (AppContext.isWebSkin()){
		// Web skin only: widen the component by 30 pixels.
		Double w = component_size.getWidth();
		Double h = component_size.getHeight();
		Dimension d = new Dimension (w.intValue() + 30 , h.intValue());
		component.setSize(d);
	}
	// Centers the component horizontally and puts its middle at one third of the parent's height;
	// a parent at (100,50) sized 800x600 with a 300x200 dialog gives x = 100+400-150 = 350 and y =
	// 50+200-100 = 150.
	double x = screen.getX() + ((parent_size.getWidth() / 2.0) -
			(component_size.getWidth() / 2.0));
	double y = screen.getY() + ((parent_size.getHeight() / 3.0) -
			(component_size.getHeight() / 2.0));


	// The int casts truncate any fractional offsets.
	component.setLocation ((int) x, (int) y);
    }


    /** This opens the CheckRecord dialog. */
    public void doAction (ActionEvent e)
    {
	// create the dialog on first use; do nothing unless parented to a frame
	if (m_dialog == null)
	{
	    // When the parent is not a JFrame, the dialog is never built, so every call returns here
	    // without showing anything.
	    if (!(m_parentWindow instanceof JFrame))
		return;
	    // The true argument makes the dialog modal, so show() below blocks until the dialog is
	    // hidden.
	    m_dialog = new JDialog (
		(JFrame)m_parentWindow,
		milstring.getInstance().getString ("Free Records In Use"),
		true);
	    computil.applyComponentOrientation (m_dialog);
	    JComponent c = getContainer();
	    m_dialog.setContentPane (c);
	    m_dialog.pack ();
	    // Makes Enter trigger the Check button, which actionPerformed routes to checkRecordID.
	    m_dialog.getRootPane().setDefaultButton (m_checkBtn);
	    computil.registerEscape (c);
	}
	// Clear any residual search results on each execution.
	m_recordChooser.setRecordID (null);
	m_recordChooser.asComponent().requestFocus();
	// Positioned again on each show, so the dialog follows the parent's current place on screen.
	positionComponent (m_dialog);
	m_dialog.show ();
    }


    /** Checks the busy state of a record and displays the result.
     *  If bClear is false and the record can be freed, prompts the user
     *  for confirmation before clearing it.
     *  Returns the result of the check. */
    private Result checkRecordID (RecordID recID,
	    			  boolean  bClear,
		    		  boolean  bCheckLinks)
    {
	    // Try to make it easier for the user to change the record.
	    m_recordChooser.requestFocus ();
	    m_recordChooser.selectAll ();
	    // bClear asks the call to free the record. Only the Check button's first call passes
	    // bCheckLinks as true; attached records and the repeat call below pass false.
	    Result result = milstdprotocol.checkBusyRecord (recID,
							    bClear,
							    bCheckLinks);

	    // A failure result carries only m_sStatus, so the else branch shows just that text.
	    if (result.m_bSuccess)
	    {
		// A freed record needs no message: the field is cleared and refocused for the next entry.
		if (result.m_bWasFreed)
		{
		    m_recordChooser.setRecordID (null);
		    m_recordChooser.requestFocus();
		}
		else if (bClear || !result.m_bCanFree)
		{
		    // Reached when this call already asked to clear, or when the record cannot be freed;
		    // the busy status lines are listed only if the record is still busy.
		    milmsgbox dlg = new milmsgbox ("Message");
		    dlg.addMessage (result.m_sStatus+".");
		    if (result.m_bIsBusy && !result.m_bWasFreed)
		    {
			for (int i = 0; i < result.m_saBusyhashStatus.length; i++)
			{
			    dlg.addMessage (result.m_saBusyhashStatus[i]);
			}
		    }

		    dlg.showDialog (m_dialog);
		}
		else
		{
		    // The record can be freed but this call did not ask for it, so its status is listed
		    // and the user is asked whether to clear it. This loop runs without a busy test, so a
		    // successful result is expected to carry a non-null array.
		    milmsgbox dlg = new milmsgbox ("Message", milmsgbox.YESORNO_DIALOG);
		    milstring ms = milstring.getInstance ();
		    dlg.addMessage (ms.format ("Checking %0:",
					       recID.getFormalName()));
		    dlg.addMessage (result.m_sStatus+".");
		    for (int i = 0; i < result.m_saBusyhashStatus.length; i++)
		    {
			dlg.addMessage (result.m_saBusyhashStatus[i]);
		    }
		    dlg.addMessage (ms.getString ("Clear record?"));

		    // showDialog returns an Integer here. A response of 0 goes on to clear the record, and
		    // any other value leaves it busy.
		    int response = ((Integer)dlg.showDialog (m_dialog)).intValue ();
		    if (response == 0)
		    {
			// A record that is cached and locked locally is first unloaded as unbusy; if that
			// succeeds, the first result is returned without a second check.
			if (WorkRec.isCachedAndLocked (recID))
			{
				WorkRec rec = WorkRec.getRecord (this, recID, WorkRec.Op.WRITE);
				// Unload the current cached record as unbusy.
				if (RecordUtils.unloadRecord (rec, WorkRec.BusyState.UNBUSY, m_dialog))
				{
					return result;
				}
			}
			// Otherwise the check runs again with bClear true and link checking off. That call
			// shows its own outcome and its result is dropped, so the caller still gets the first
			// result and its attached list.
			checkRecordID (recID, true, false);
		    }
		}
	    }
	    else	// Failure
	    {
		milmsgbox dlg = new milmsgbox ("Error");
		dlg.addMessage (result.m_sStatus);
		dlg.showDialog (m_dialog);
	    }
	return result;
    }


    /**
     * Builds the dialog's widgets, creating each control only once; every call disables Check,
     * reloads the busy-record types and resets the current chooser to record-ID entry.
     */
    private JComponent getContainer ()
    {
	if (m_checkBtn == null)
	{
	    m_checkBtn = computil.getJButton ("C&heck");
	    m_checkBtn.addActionListener (this);
	}
	m_checkBtn.setEnabled (false);

	if (m_cancelBtn == null)
	{
	    m_cancelBtn = computil.getJButton ("&Close");
	    m_cancelBtn.addActionListener (this);
	}

	if (m_typeChooser == null)
	{
	    milstring ms = milstring.getInstance();
            DefaultPopModel model = new DefaultPopModel();
            // The codes drive the swap in actionPerformed: a code starting with 'b' selects the
            // barcode field, and any other code selects record-ID entry.
            model.add (new DefaultPopModel.Entry (".", ms.getString ("Record #")));
	    // Symposia does not have barcode access option so don't make available.
            if (!ApplicationContext.Utils.systemIsSymposia()){
	    	model.add (new DefaultPopModel.Entry ("b", ms.getString ("Barcode")));
            }

		if (AppContext.isWebSkin()){
			m_typeChooser = new SWPopComboBox ();
		}
		else {
			m_typeChooser = new PopComboBox ();
		}
            m_typeChooser.setPopModel (model);
            m_typeChooser.asComponent ().setEditable (false);
            m_typeChooser.setDisplayMode (PopModelField.CODE_DESC);
            // Index 0 is the record-number entry, which matches the record-ID chooser placed in
            // the panel below.
            m_typeChooser.setSelectedIndex (0);
            m_typeChooser.asComponent ().addActionListener (this);
	}

	// The record types come from edit options; an existing chooser is given the reloaded list.
	List rectypes = editoptions.sharedInstance ().getBusyRecsList (false);
	if (m_recIDChooser == null)
	{
		if (!AppContext.isWebSkin())
		{
	    m_recIDChooser = new RecordIDChooser (rectypes);
		}
		else
		{
	    // The web-skin chooser also sends action events, which actionPerformed treats like a
	    // record-ID change.
	    m_recIDChooser = new SWRecordIDChooser(rectypes);
	    ((SWRecordIDChooser)m_recIDChooser).addActionListener(this);
		}
	    // Change events reach recordIDChanged, which enables the Check button.
	    m_recIDChooser.addChangeListener (this);
	} else {
	    m_recIDChooser.setRecordTypes (rectypes);
	}
	if (m_barcodeChooser == null)
	{
	    m_barcodeChooser = new BarcodeChooser ();
	}
	// Record-ID entry is the starting mode; the panel below is built from this chooser only on the
	// first call.
	m_recordChooser = m_recIDChooser;

	if (m_component == null)
	{
	    m_chooserPanel = new JPanel (new BorderLayout());
	    computil.applyComponentOrientation (m_chooserPanel);

	    // The entry field takes CENTER on its own, so a type change can replace it without
	    // touching the type chooser.
	    m_chooserPanel.add (m_typeChooser.getComponent(), BorderLayout.BEFORE_LINE_BEGINS);
	    m_chooserPanel.add (m_recordChooser.asComponent(), BorderLayout.CENTER);
	    m_chooserPanel.setBorder (BorderFactory.createEmptyBorder (3,5,3,5));

	    JPanel p2 = new JPanel();
	    computil.applyComponentOrientation (p2);
	    p2.add (m_checkBtn);
	    p2.add (m_cancelBtn);

	    JPanel p = new JPanel (new BorderLayout());
	    computil.applyComponentOrientation (p);
	    p.add (m_chooserPanel, BorderLayout.NORTH);
	    p.add (p2, BorderLayout.SOUTH);
	    m_component = p;
	}
	return m_component;
    }


    // -----------------------------------------------------------
    // EVENT HANDLERS

    // ACTIONLISTENER INTERFACE

    public void actionPerformed (ActionEvent e)
    {
	// Dispatches on the event source: Check, Close, a type change and a web-skin record-ID action
	// are handled here, and any other source goes to authorizedaction.
	Object src = e.getSource ();
	if (src == m_checkBtn)
	{
	    RecordID recID = m_recordChooser.getRecordID ();
	    // Record number 0 is what BarcodeChooser returns after showing its own error, so that case
	    // only refocuses the field and adds no second message.
	    if (recID != null && recID.getRecordNumber() > 0)
	    {
		Result result = checkRecordID (recID, false, true);
		// Attached records from the first check are checked one by one, without link checking, and
		// each can raise its own prompt.
		List attached = result.m_attached;
		if (attached != null)
		{
		    int cnt = attached.size();
		    for (int i=0; i<cnt; i++)
		    {
			String sRecID = (String)attached.get(i);
			try
			{
			    // Entries that fail to parse as record IDs are skipped without any message.
			    RecordID attachID = RecordID.getRecordID (sRecID);
			    checkRecordID (attachID, false, false);
			}
			catch (RecordID.ParseException exc) {}
			//ignore
		    }
		}
	    } else if (recID != null) {
		m_recordChooser.requestFocus();
		m_recordChooser.selectAll();
	    } else {
		// The chooser gave no ID at all, which is reported as an invalid record number.
		milmsgbox dlg = new milmsgbox ("Error");
		dlg.addMessage (milstring.getInstance ().getString ("Invalid record number."));
		dlg.showDialog (m_dialog);
		m_recordChooser.requestFocus();
		m_recordChooser.selectAll();
	    }
	} else if (src == m_cancelBtn) {
	    if (m_dialog != null)
	    {
		// Hiding ends the modal show() in doAction; the dialog is kept for reuse.
		m_dialog.hide();
	    }
	} else if (src == m_typeChooser) {
	    RecordChooser oldChooser = m_recordChooser;
	    String code = m_typeChooser.getSelectedCode ();
	    // A null code falls back to record-ID entry.
	    if (code != null && code.startsWith ("b")) m_recordChooser = m_barcodeChooser;
	    else m_recordChooser = m_recIDChooser;
	    // The old field is swapped out of CENTER and the new one cleared; revalidate and repaint
	    // then lay out the change.
	    m_chooserPanel.remove (oldChooser.asComponent());
	    m_chooserPanel.add (m_recordChooser.asComponent(), BorderLayout.CENTER);
	    m_recordChooser.setRecordID (null);
	    m_recordChooser.requestFocus();
	    m_recordChooser.selectAll();
	    m_chooserPanel.revalidate();
	    m_chooserPanel.repaint ();
	} else if (src == m_recIDChooser) {
	    // Actions from the web-skin chooser count as a record change and enable Check.
	    recordIDChanged (true);
	} else {
	    super.actionPerformed (e);
	}
    }

    // recidfield.changelistener INTERFACE
    /** Enables the check button once the record number is changed. */
    public void recordIDChanged(boolean valid)
    {
        // The valid flag is ignored, so any change enables the button.
        m_checkBtn.setEnabled(true);
    }

    // USER.CHANGELISTENER INTERFACE

    public void userChanged (user theUser)
    {
        // If override is permitted, all users have permission
	if (user.allowsOverride())
	{
	    // When override is allowed, the enabled state is left as it is.
	    return;
	}

	Set authfuncs = getAuthorizedFunctions();
	// The action is enabled only when the new user holds the function set from
	// getAuthorizedFunctions.
	setEnabled (theUser.hasAuthorization (authfuncs));
    }

    /** This is the result type returned by the check record call. */
    public static class Result
    {
	////////////////////////////////////////////////////////////////////////
	//////////////////// * INSTANCE VARIABLES * ///////////////////////////
	////////////////////////////////////////////////////////////////////////

	private boolean   m_bSuccess;
	private String    m_sStatus;
	/**
	 * Extra status lines from the busy check; null in failure results.
	 */
	private String[]  m_saBusyhashStatus;
	private boolean   m_bIsBusy;
	private boolean   m_bCanFree;
	private boolean   m_bWasFreed;
	/**
	 * Record IDs of attached records as strings, which actionPerformed parses; null in failure
	 * results.
	 */
	private List      m_attached;

	////////////////////////////////////////////////////////////////////////
	//////////////////// * PUBLIC METHODS * ////////////////////////////////
	////////////////////////////////////////////////////////////////////////

	/** Constructor for failure cases. */
	public Result (String errmsg)
	{
	    // Only the status is set, so the flags stay false and the array and list stay null.
	    m_bSuccess = false;
	    m_sStatus = errmsg;
	}

	public Result (String   status,
		       String[] saBusyhashStatus,
		       boolean  busy,
		       boolean  free,
		       boolean  freed,
		       List     attached)
	{
	    // Success results store the busy, can-free and was-freed flags exactly as given.
	    m_bSuccess = true;
	    m_sStatus = status;
	    m_saBusyhashStatus = saBusyhashStatus;
	    m_bIsBusy = busy;
	    m_bCanFree = free;
	    m_bWasFreed = freed;
	    m_attached = attached;
	}

	public String getStatus ()
	{
	    return m_sStatus;
	}

	public String[] getBusyHashStatus ()
	{
	    return m_saBusyhashStatus;
	}

	public boolean isBusy ()
	{
	    return m_bIsBusy;
	}

	public boolean canFree ()
	{
	    return m_bCanFree;
	}

	public boolean wasFreed ()
	{
	    return m_bWasFreed;
	}

	/** Used for developer-debugging. */
	public String toString ()
	{
	    StringBuffer buf = new StringBuffer ();
	    buf.append ("CheckBusyAction.Result[");
	    buf.append ("status='");
	    buf.append (m_sStatus);
	    buf.append ("',");
	    buf.append ("busyhash_status=[");
	    // Failure results have no status array, hence the null check.
	    if (m_saBusyhashStatus != null)
	    {
		for (int i = 0; i < m_saBusyhashStatus.length; i++)
		{
		    buf.append ("'");
		    buf.append (m_saBusyhashStatus[i]);
		    buf.append ("'");
		}
	    }
	    buf.append ("],");
	    buf.append ("is_busy=");
	    buf.append (m_bIsBusy);
	    buf.append (',');
	    buf.append ("can_free=");
	    buf.append (m_bCanFree);
	    buf.append (',');
	    buf.append ("was_freed=");
	    buf.append (m_bWasFreed);
	    buf.append (',');
		buf.append ("attached=");
	    buf.append (m_attached);
	    buf.append (']');
	    return buf.toString ();
	}
    }


    /**
     * Adapts a recidfield to the chooser interface, passing each call on to the wrapped field.
     */
    private static class RecordIDChooser
	implements AnyRecordIDChooser
    {
	private RecordIDChooser (List rectypes)
	{
	    im_field = new recidfield (rectypes);
	}

	public RecordID getRecordID ()
	{
	    return im_field.getRecordID ();
	}


	public void setRecordID (RecordID id)
	{
	    im_field.setRecordID (id);
	}

	public void setRecordTypes (List rectypes)
	{
	    im_field.setRecordTypes (rectypes);
	}

	public void addChangeListener (recidfield.ChangeListener l)
	{
	    im_field.addChangeListener (l);
	}

	public JComponent asComponent ()
	{
	    return im_field;
	}

	public void requestFocus ()
	{
	    im_field.requestFocus ();
	}

	public void selectAll ()
	{
	    im_field.selectAll ();
	}

	private recidfield im_field;

    }

    // --------------------------------------------------------------------------------------------
    private static class BarcodeChooser extends JTextField implements RecordChooser
    {
	/** Gets the record id from a barcode.
	 *
	 *  @return The record ID. */
	public RecordID getRecordID ()
	{
	    // The search string is the field text with 'b' in front.
	    String sSearch = "b" + getText ();

	    SearchConnection conn = LocalSearchConnection.getInstance ();
	    // A true return from the START step is handled as multiple hits: the search is closed with
	    // FINISH and an error is shown.
	    if (conn.sendSearch (sSearch, SearchConnection.START, im_sSearchHandle))
	    {
		conn.sendSearch (sSearch, SearchConnection.FINISH, im_sSearchHandle);
		showError ("Barcode Search", "Multiple entries found, cannot retrieve record");
		// Each error path returns a BIB ID with record number 0, which actionPerformed rejects
		// because it needs a number above 0.
		return new RecordID (RecordType.BIB, 0);
	    }

	    // Exactly one group holding one entry: that single entry is loaded and its record number
	    // turned into a RecordID.
	    if ((im_sSearchHandle.getGroupCount() == 1) &&
		(im_sSearchHandle.getEntryCount() == 1))
	    {
	    	List entries = new ArrayList (1);
		conn.loadEntries (sSearch, 1, 1, entries, 'a', "B", 0, 0, im_sSearchHandle);
		if (entries.size() > 0)
		{
		    indexentry entry = (indexentry)entries.get (0);
		    String recnum = entry.getRecnum ();
			try
			{
				// A parse failure is reported and mapped to record number 0, like the other
				// errors.
				return RecordID.Utils.createID (null, recnum);
			}
			catch (Exception e)
			{
				showError ("Barcode Search", "Error parsing " + recnum);
				return new RecordID (RecordType.BIB, 0);
			}
		}
		else
		{
		    showError ("Barcode Search", "Barcode not found");
		    return new RecordID (RecordType.BIB, 0);
		}
	    }
	    else if ((im_sSearchHandle.getGroupCount() > 1) ||
		     (im_sSearchHandle.getEntryCount() > 1))
	    {
		showError ("Barcode Search", "Multiple entries found, cannot retrieve record");
		return new RecordID (RecordType.BIB, 0);
	    }
	    else if ((im_sSearchHandle.getGroupCount() == 0) ||
		     (im_sSearchHandle.getEntryCount() == 0))
	    {
		showError ("Barcode Search", "Barcode not found");
		return new RecordID (RecordType.BIB, 0);
	    }

		// Reached only when a count is negative, since every non-negative pair of counts matches
		// one of the branches above.
		return null;
	}

	private void showError (String title, String message)
	{
	    milmsgbox dlg = new milmsgbox (title);
	    dlg.addMessage (milstring.getInstance ().getString (message));
	    // The message box is parented to the field's container.
	    dlg.showDialog (getParent());
	}

	public void setRecordID (RecordID id)
	{
	    // The id is ignored, so any call just empties the text.
	    setText (null);
	}

	public JTextComponent asComponent ()
	{
	    return this;
	}

	/**
	 * One search handle per field, reused across searches; the group and entry counts read above
	 * come from it after sendSearch.
	 */
	private SearchConnection.SearchHandle im_sSearchHandle = new SearchConnection.SearchHandle ();
    }
}
