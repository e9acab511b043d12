package com.taltalix.jload;

import com.taltalix.AppContext;
import com.taltalix.CardPanel;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiidialog;
import com.taltalix.iiipanel;
import com.taltalix.milstring;
import com.taltalix.statusbar;
import com.taltalix.user;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * A card panel that starts on either a chooser or a file view, and stacks further cards on it with
 * push and popCard.
 */
public class JLoadPanel extends CardPanel
{
	/**
	 * The Milstring object to use, created from the singleton factory method in milstring.
	 */
	static final public milstring m_String = milstring.getInstance();

	private static final String MAIN_JLOAD_PANEL = m_String.getString("Main JLoad Panel");

	private iiipanel startingPanel;
	
	private ArrayList closeActions = new ArrayList();

	private JLoadType m_JLoadType;

	public JLoadPanel(Component parent)
	{
		this(JLoadType.DATA_EXCHANGE, parent);
	}

	public JLoadPanel(JLoadType jloadType, Component parent)
	{
		m_JLoadType = jloadType;
		initChoose();
	}

	/**
	 * The name must contain a '/': "a/b/rec.mrc" gives directory "a/b" and file "rec.mrc". Without
	 * one, substring(0, -1) throws StringIndexOutOfBoundsException.
	 */
	public JLoadPanel(String fileName, Component parent)
	{
		int slashIndex = fileName.lastIndexOf("/");
		String dirName = fileName.substring(0, slashIndex);
		String fName = fileName.substring(slashIndex+1);

		m_JLoadType = JLoadType.DATA_EXCHANGE;  // set to default: we are doing a 'view' only
		initView(dirName, fName);
	}


	/**
	 * The default style of JLoadPanel will present you with the 'chooser' if you just
	 * present a JLoadPanel.  However if you have a filename and want to just 'drop into
	 * a view' that's what this is for.
	 * @param fileName to use, with path
	 * @param title of the dialog
	 * @param c is the Component to use to 'drop down' and put the dialog.
	 */
	public static void displayViewDialog(String fileName, String title, Component c)
	{
		JLoadPanel jp = new JLoadPanel(fileName, c);

		iiipanel ip = new iiipanel(new BorderLayout());
		ip.add(jp, BorderLayout.CENTER);
		iiidialog d = new iiidialog(ip, JOptionPane.getFrameForComponent(c), title, false);
		// With the web skin the dialog takes the size of c. Otherwise it is a fixed 500x500. The
		// last constructor argument false makes it non-modal.
		if (AppContext.isWebSkin())
			d.setSize(c.getSize());
		else
			d.setSize(new Dimension(500,500));
		jp.pack();
		// The view's record actions (Previous, Next...) go into the dialog's menus.
		jp.setupActions(iiiactionmanager.getManager(d));
		d.show();
	}

	private void initChoose()
	{
		startingPanel = new JLoadChoosePanel(this, m_JLoadType);
	}

	/**
	 * If the view command cannot be parsed, the message is printed and the method returns with
	 * an empty startingPanel.
	 */
	private void initView(String dirName, String fileName)
	{
		JLoadCommand command;

		try
		{
			command = JLoadCommand.getJLoadCommand("view.marcview", null, dirName);
		}
		catch(JLoadFile.JLoadParseException e)
		{
			System.out.println(e.getMessage());
			startingPanel = new iiipanel(new BorderLayout());
			return;
		}

		// The directory was given to getJLoadCommand, so only the bare file name goes into
		// "InputFile".
		JLoadXValue xval = command.getXValue("InputFile");
		xval.setValue(fileName);

		startingPanel = new JLoadViewPanel("Title", command, this);
	}

	public void pack()
	{
		startingPanel.pack();

		add(startingPanel, "Main JLoad Chooser Panel");
	}

	public void startPanel()
	{
		pack();
	}


	public void push(iiipanel panel, String name)
	{
		add(panel, name);
		showCard(panel);
	}

	/**
	 * The previous card is shown before the visible one is removed, so some card stays showing.
	 * The status bar is cleared last.
	 */
	public void popCard()
	{
		Component c = getVisibleCard();

		// default for now
		showPreviousCard();

		// basically clean up, if necessary
		if (c != null)
			remove(c);

		// clean up status bar
		statusbar.getStatusBar(this).clearAll();
	}


	/**
	 * Looks up the action manager for the given panel.
	 *
	 * @return iiiactionmanager for the given panel, or null if there is none
	 */
	private iiiactionmanager getActionManager(JPanel panel) 
	{

		// An IllegalArgumentException from the lookup counts as no manager and gives null.
		iiiactionmanager am = null;
		try
		{
			am = iiiactionmanager.getManager(panel);
		}
		catch (IllegalArgumentException ex)
		{}

		if (am == null)
			return null;

		return am;
	}


	/**
	 * Enables the panel and its starting panel only when the current user holds the authorization
	 * level of m_JLoadType.
	 */
	@Override
	public void setAuthorization()
    {
        user currentUser = user.getCurrentUser();
        boolean bAuthorization = currentUser.hasAuthorization(m_JLoadType.getAuthorizationLevel());
        setEnabled(bAuthorization);
    }

	@Override
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		startingPanel.setEnabled(b);

	}

	/**
	 * am stays null if the lookup throws, and is passed on as null. The visible card is handled
	 * only when it is an iiipanel other than startingPanel, so startingPanel is not handled twice.
	 * Always returns true.
	 */
	public boolean removeActions()
	{
		iiiactionmanager am = null;
		try
		{
			am = iiiactionmanager.getManager(this);
		}
		catch (IllegalArgumentException ex)
		{}

		startingPanel.removeActions(am);

		if (getVisibleCard() != null && 
			getVisibleCard() != startingPanel && 
			getVisibleCard() instanceof iiipanel)
		{
			((iiipanel)getVisibleCard()).removeActions(am);
		}
		return true;
	}

}
