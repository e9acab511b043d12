package com.taltalix;

import com.taltalix.erm.CoverageColumn;
import com.taltalix.erm.Provider;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A dialog that allows the user to change the fields that are protected 
 * from being updated by the provided coverage info.
 */
public class CoverageProtectionDialog
	extends JDialog
	implements ActionListener, KeyListener
{

	/**
	 * Revision information
	 */
	public static final String VERSION =
	"$Id: CoverageProtectionDialog.java 222134 2013-11-19 00:02:40Z jdoe $ $Rev$ "
		+ "$Date$";

	/**
	 * The title of the dialog
	 */
	private static final String TITLE = "Edit Field Protection";

	/**
	 * The Dialog instance
	 */
	private static CoverageProtectionDialog m_Dialog = null;

	/**
	 * The ERM PanelMatchEdit as a parent
	 */
	private MatchEditPanel m_Parent;
	
	/**
	 * The Provider whose bib field data we're viewing/editing
	 */
	private Provider m_Provider;

	/**
	 * The Close button
	 */
	private JButton m_btnClose;

	/**
	 * The Save button
	 */
	private JButton m_btnSave;
	
	/**
	 * The utility for getting localized string resources
	 */
	private milstring m_MilString;

	/**
	 * The list of checkboxes we display
	 */
	private List m_vProtection;
	
	/**
	 * Flag indicating whether or not there have been any changes to the
	 * initial settings.
	 */
	private boolean m_bDirty = false;
	
	/**
	 * The number of entries displayed in the dialog.
	 */
	private int m_nEntryCount;
	
	/**
	 * Entry point for displaying the coverage protections dialog.
	 * @param panel The panel spawning the Dialog (a MatchEditPanel)
	 * @exception Exception Thrown if the panel is null, is not a
	 * MatchEditPanel, or the protection info cannot be initialized.
	 */
	public static void editFieldProtection(iiipanel panel)
		throws Exception
	{
		// Both checks throw the same message; only the console line tells which check failed.
		if (panel == null)
		{	
			String err = "Unable to initialize CoverageProtection info.";
			System.err.println("iiipanel is null");
			throw new Exception(err);
		}
		
		if (!(panel instanceof MatchEditPanel))
		{	
			String err = "Unable to initialize CoverageProtection info.";
			System.err.println("iiipanel not instance of MatchEditPanel");
			throw new Exception(err);
		}
		
		panel.getTopLevelFrame();	
		// The constructor builds and shows the dialog itself, so this returns only after the modal
		// dialog is closed.
		m_Dialog = new CoverageProtectionDialog((MatchEditPanel)panel);
	}
	
	/**
	 * Builds and shows the modal dialog for the panel's current provider.
	 */
	private CoverageProtectionDialog(
		MatchEditPanel panel) throws Exception
	{
		// The true argument makes the dialog modal, so show() below blocks until it is disposed.
		super(panel.getTopLevelFrame(), TITLE,
			true);
		m_Parent = panel;
		m_MilString = milstring.getInstance();
		m_Provider = m_Parent.getCurrentProvider();
		
		// Fails before any UI is built if the parent has no current provider.
		if (m_Provider == null)
		{
			String err = "Unable to initialize CoverageProtection info.";
			System.err.println("m_Provider == null");
			throw new Exception(err);			
		}
		
		// False only when the provider returns no protection map.
		if (!initializeProtectionInfo())
		{
			String err = "Unable to initialize CoverageProtection info.";
			System.err.println(err);
			throw new Exception(err);			
		}
		
		// This pack is overridden below; it reads m_vProtection, so it has to run after
		// initializeProtectionInfo.
		pack();
		setLocationRelativeTo(m_Parent);
		show();
	}
	
	/**
	 * Builds the list of checkboxes that represent the provider's bib fields
	 * that may be protected.
	 */
	private boolean initializeProtectionInfo()
	{
		// Keys are CoverageColumn names; values are Boolean flags, where true means protected.
		Map map = m_Provider.getFieldProtectionData();
		if (map == null)
		{
			return false;
		}
		
		m_vProtection = new ArrayList(CoverageColumn.VALUES.length);		
		
		for (int i = 0; i < CoverageColumn.VALUES.length; i++)
		{
			String sColumn = CoverageColumn.VALUES[i].toString();
			String sDisplay = sColumn;// default to displaying the column name
			
			// A column missing from the map gets no checkbox at all.
			Boolean b = (Boolean)map.get(sColumn);
			if (b != null)
			{
				// User columns are listed only when the provider maps them to a label, and that
				// label replaces the column name as the box text.
				if ((CoverageColumn.VALUES[i] == CoverageColumn.USER1) ||
					(CoverageColumn.VALUES[i] == CoverageColumn.USER2) ||
					(CoverageColumn.VALUES[i] == CoverageColumn.USER3) ||
					(CoverageColumn.VALUES[i] == CoverageColumn.USER4))
				{
					sDisplay = m_Provider.mapUserField(sColumn);
					if (sDisplay == null)
					{
						continue; // not mapped, so do not show in list
					}
				}
				
				JCheckBox box =
					new SierraJCheckBox(sDisplay, b.booleanValue());
				// The name keeps the real column key, because the text may be a user label; save
				// reads the name, not the text.
				box.setName(sColumn);
				
				String sTooltip = null;
				if (b.booleanValue())
				{
					sTooltip = "Click to un-protect '" + sColumn + "'";
				}
				else
				{
					sTooltip = "Click to protect '" + sColumn + "'";
				}
				
				box.setToolTipText(sTooltip);
				
				m_vProtection.add(box);
			}
		}
		return true;
	}
	
	/**
	 * Builds toppanel of the dialog that contains the checkboxes
	 * 
	 * @return Constructed toppanel
	 */
	private JPanel buildTopPanel()
	{
		final boolean writeable = true; // always enabled
		
		JPanel outerPanel = new JPanel();
		
		outerPanel.setLayout(new BorderLayout());

		JPanel columnPanel = new JPanel();
		// One row per box; an empty list gives GridLayout(0, 1), which is allowed because the
		// column count is nonzero.
		columnPanel.setLayout(new GridLayout(m_vProtection.size(), 1));
		// Reset here because pack can run more than once.
		m_nEntryCount = 0;
		
		Iterator iter = m_vProtection.iterator();
		while (iter.hasNext())
		{
			JCheckBox box = (JCheckBox)iter.next();
			box.setEnabled(writeable);
			box.addActionListener(this);
			box.addKeyListener(this);
			columnPanel.add(box);
			m_nEntryCount++;
		}
		
		outerPanel.add(new JScrollPane(columnPanel),BorderLayout.CENTER);

		return outerPanel;
	}
	
	/**
	 * Packs the dialog.
	 */
	public void pack()
	{
		final int MAX_ENTRIES = 12;
		final int MAX_HEIGHT = 390;
		final int ENTRY_HEIGHT = 8;
	
		// build the checkboxes first so the entry count is known
		JPanel topPanel = buildTopPanel();

		// Each entry short of 12 takes 8 pixels off 390: 5 entries give 390 - 7 * 8 = 334. With
		// more than 12 entries the height stays at 390 and the list scrolls.
		int nHeight = MAX_HEIGHT - ((MAX_ENTRIES - Math.min(m_nEntryCount, MAX_ENTRIES)) * 
			ENTRY_HEIGHT);
		setSize(200, nHeight);

		getContentPane().setLayout(new BorderLayout());

		JPanel bottomPanel = new JPanel();

		m_btnClose = computil.getJButton("&Close");
		m_btnClose.addActionListener(this);
		m_btnClose.addKeyListener(this);
		
		m_btnSave = computil.getJButton("&Save");
		m_btnSave.addActionListener(this);
		// Save stays disabled until a checkbox is clicked.
		m_btnSave.setEnabled(false);
		m_btnSave.addKeyListener(this);

		bottomPanel.add(m_btnClose);
		bottomPanel.add(m_btnSave);
		
		getContentPane().add(topPanel, BorderLayout.CENTER);
		getContentPane().add(bottomPanel, BorderLayout.SOUTH);
	}
	
	/**
	 * Saves any changes to bib fields' protection
	 */
	private void save()
	{
		// Every box is sent, not only the changed ones.
		Map mUpdate = new HashMap();
		
		Iterator iter = m_vProtection.iterator();
		while (iter.hasNext())
		{
			JCheckBox box = (JCheckBox)iter.next();
			String name = box.getName();
			mUpdate.put(name, new Boolean(box.isSelected()));
		}
		
		// On failure the message is shown and the dialog stays open.
		if (!m_Provider.updateFieldProtectionData(mUpdate))
		{
			String err = 
				m_MilString.getString("Unable to update coverage protection " +
					"info.");
			// Message box style value as used by milmsgbox.
			milmsgbox m = new milmsgbox(64);
			System.err.println(err);
			m.addMessage(err);
			m.showDialog(this);
			return;
		}
		
		dispose();
	}
	
	/**
	 * Called when the user clicks one of the checkboxes; 
	 * adjusts opaqueness, tooltip, 
	 * enables 'Save' button.
	 */
	public void handleCheckBoxClicked(JCheckBox box)
	{
		// A box is opaque only while it is unselected.
		box.setOpaque(!box.isSelected());
		
		// Uses the box name, so the tooltip shows the same column name used at startup.
		String column = box.getName();
		
		String tooltip = null;
		if (box.isSelected())
		{
			tooltip = "Click to un-protect '" + column + "'";
		}
		else
		{
			tooltip = "Click to protect '" + column + "'";
		}
		
		box.setToolTipText(tooltip);
		
		m_bDirty = true;
		m_btnSave.setEnabled(true);
	}
	
	/**
	 * Disposes the dialog
	 */
	private void close()
	{
		// With no changes the prompt is skipped and nothing is saved.
		if (m_bDirty)
		{
			String err = m_MilString.getString("Configuration has changed. " +
				"Save changes?");
			
            if (!milmsgbox.doYesNo(this, "Save Changes?", err))
            {
				dispose();
				return;
            }
			// save disposes the dialog only when the update succeeds.
			save();
			return;
		}
				
		dispose();
	}
	
	/**
	 * Process an event.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == m_btnClose)
		{
			close();
		}
        else if (e.getSource() == m_btnSave)
        {
           save();
        }
		else if (e.getSource() instanceof JCheckBox)
		{
			handleCheckBoxClicked((JCheckBox)e.getSource());
		}
	}

	/**
	 * Allows escape key to exit.
	 */
	public void keyPressed(KeyEvent e)
	{
		// Escape goes through close, so the unsaved-changes prompt still applies.
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
			close();
	}
	
	public void keyTyped(KeyEvent e){}
	
	public void keyReleased(KeyEvent e){}
}
