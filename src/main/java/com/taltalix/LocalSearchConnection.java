/*
 * Runs the limits dialog for searches. One shared instance fetches the available limits from the
 * server once and lists each limit and its conditions in a one-column table, where a row opens
 * that limit's editor. applyLimits builds the dialog on first use, rebuilds its window when the
 * parent changes and marks the given handle limited. It keeps a still-limited handle limited only
 * if some condition exists. The button, key and window handlers change the handle set through
 * setCurrentSearchHandle, and a static flag makes Cancel, Escape and window closing repeat a prior
 * No Limit choice.
 */
package com.taltalix;

import com.taltalix.connect.Request;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;

public class LocalSearchConnection
    extends SearchConnection
    implements ActionListener, KeyListener, WindowListener
{
	/**
	 * The single instance, created lazily under the class lock by getInstance.
	 */
	private static LocalSearchConnection INSTANCE;
	
	private LocalSearchConnection() {}
	
	public static synchronized SearchConnection getInstance()
	{
		if (INSTANCE == null)
			INSTANCE = new LocalSearchConnection();
		return INSTANCE;
	}
	
	/**
	 * This flag is static, so it outlives each dialog. No Limit sets it, Apply and Clear reset it,
	 * and Cancel, Escape and window closing read it.
	 */
	private static boolean m_LimNoLimitButtonPressed = false;	
	
	/**
	 * The list of limits.
	 */
	private limit[] m_Limits;
	/**
	 * Built once by makeLimitDialog and reused; applyLimits wraps a new window around it when the
	 * parent changes.
	 */
	private iiipanel m_LimitPanel;
	
	private iiidialog	m_LimDialog;
	/**
	 * Table rows: one row per limit name, followed by one indented row per condition of that
	 * limit.
	 */
	private Vector		m_LimRows;
	/**
	 * Column names for the table; makeLimitDialog adds the single empty header.
	 */
	private Vector		m_LimCols = new Vector();
	/**
	 * Runs parallel to m_LimRows and holds, for each row, the limit index and the condition number
	 * as strings. A condition number of 0 marks the limit's own row, and j+1 marks its j-th
	 * condition.
	 */
	private Vector		m_LimNum;
	private JButton		m_LimOkButton;
	private JButton		m_LimClearButton;
	private JButton		m_LimIgnoreButton;
	private JButton		m_LimCancelButton;
	private simpletablemodel m_LimStm;
	private JTable		m_LimJt;
	/**
	 * Row index that the Up and Down keys move, wrapping at both ends; it is reset to 0 after a
	 * limit is edited.
	 */
	private int m_LimCur         = 0;
	private JCheckBox	m_ApplyLimitsAlways;
	
	/**
	 * Handle that the button, key and window handlers change; applyLimits works on its own handle
	 * argument.
	 */
	private SearchHandle m_sSearchHandle = null;
	
	public void setCurrentSearchHandle(SearchHandle handle)
	{
		m_sSearchHandle = handle;
	}
	
	protected Request createRequest(String protocol)
	{
		// Every request is addressed to "milpac" and carries the protocol name under PROTO.
		Request req = new Request("milpac");
		req.put("PROTO", protocol);
		return req;
	}

	public boolean isLimited()
	{
		// Without a current handle, the connection counts as not limited.
		return (m_sSearchHandle != null ? m_sSearchHandle.isLimited() : false);
	}
	
	public void setLimited(boolean limited)
	{
		m_sSearchHandle.setLimited(limited);
	}
	
	public void applyLimits(Container parent, boolean bShowDialog, SearchHandle handle)
	{
		if (m_LimitPanel == null)
			makeLimitDialog();
        // A dialog is bound to its owner, so a new parent means disposing the old dialog, after
        // detaching its listeners and panel, and building a new one around the same panel. The
        // parent must be a JDialog or a Frame.
        if (m_LimDialog == null || m_LimDialog.getParent() != parent)
        {
			if (m_LimDialog != null)
			{
				m_LimDialog.removeKeyListener(this);
				m_LimDialog.removeWindowListener(this);
				m_LimDialog.removeCurrentIiipanel();
				m_LimDialog.dispose();
				m_LimDialog = null;
			}
			if (parent instanceof JDialog)
				m_LimDialog = new iiidialog(milstring.getInstance()
				.getString("Limits"), (JDialog) parent, true);
			else
				m_LimDialog = new iiidialog((Frame) parent,
				milstring.getInstance().getString("Limits"), true);
			m_LimDialog.setIiipanel(m_LimitPanel);

			m_LimDialog.addWindowListener(this);
			m_LimDialog.setSize(300, 300);
			m_LimDialog.addKeyListener(this);
		}
		// The handle is marked limited before the dialog shows; the dialog's buttons may then turn
		// it off.
		handle.setLimited(true);
        if (bShowDialog)
		{
			// The rows are rebuilt first, so the table shows the current conditions.
			updateLimRows();
			m_LimDialog.setVisible(true);
		}
		// A handle that is still limited stays so only if at least one limit has a condition.
		if (handle.isLimited())
		{
			String s = createLimit();
			handle.setLimited(s.length() >  0);
		}
	}

	public boolean isApplyLimitsAlways()
	{
		return (m_ApplyLimitsAlways != null && m_ApplyLimitsAlways.isSelected());
	}
	
	/**
	 * Create the limit statement.
	 * Return an empty String if no Limit.
	 */
	protected String createLimit()
	{
	    if (m_Limits == null)
		    return "";
		StringBuffer buf = new StringBuffer();
		buf.append("(*");
		boolean limthere = false;
		// Each limit with one or more conditions adds ':' plus its limString, so two such limits
		// with strings a and b give "(*:a:b)"; limits without conditions are skipped.
		for (int i = 0; i < m_Limits.length; i++)
		{
			limit lim = m_Limits[i];
			if (lim.getConditionCount() >= 1)
			{
				limthere = true;
				buf.append(":");
				buf.append(lim.limString());
			}
		}
		if (!limthere)
			return "";
		buf.append(")");
		return buf.toString();
	}

	private void limSetSel()
	{
	    ListSelectionModel lsm = m_LimJt.getSelectionModel();
	    lsm.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
	}

	/**
	 * Rebuilds both row vectors together from m_Limits, so their indices stay aligned, then hands
	 * the rows to the table model. For example, limit 0 with two conditions and limit 1 with none
	 * give the rows name0, cond0, cond1, name1 with index pairs (0,0), (0,1), (0,2), (1,0).
	 */
	private void updateLimRows()
	{
		m_LimNum = new Vector();
		m_LimRows = new Vector();
		for (int i = 0; i < m_Limits.length; i++)
		{
		    limit lim = m_Limits[i];
		    Vector v = new Vector(1);
		    v.add(lim.getName());
		m_LimRows.add(v);
		v = new Vector(2);
		v.add(String.valueOf(i));
		v.add("0");
		m_LimNum.add(v);
		int cnt = lim.getConditionCount();
		for (int j = 0; j < cnt; j++)
		{
		    v = new Vector(1);
		    v.add("          " + lim.getCondition(j));
		    m_LimRows.add(v);
		    v = new Vector(2);
		    v.add(String.valueOf(i));
		    v.add(String.valueOf(j + 1));
		    m_LimNum.add(v);
		}
		}
		m_LimStm.setModel(m_LimRows, m_LimCols);
	}

	/**
	 * Maps a clicked or selected row back to its limit and condition number through m_LimNum and
	 * lets that limit show its editor over the dialog. It then rebuilds the rows, since the
	 * conditions may have changed. A negative row, meaning no row, is ignored.
	 */
	private void userLimits(int row)
	{
		if (row < 0)
        	return;
		List ids = (List) m_LimNum.get(row);
		int limitIndex = Integer.parseInt((String) ids.get(0));
		int conditionIndex = Integer.parseInt((String) ids.get(1));
	    m_Limits[limitIndex].show(m_LimDialog, conditionIndex);
	    updateLimRows();
	    m_LimCur=0;
	    limSetSel();
	}

	/**
	 * Fetches the limit definitions once and caches them in m_Limits, so later calls return at
	 * once. The LIMITTAGS reply is a '|'-separated list of records: a one-character id at 0, the
	 * type at 2, the record type at 4 and the name from 6 up to the next '|'. Limits of type "l"
	 * also fetch their menu lines with a LIMLIST request for that id.
	 */
	private synchronized boolean GetLimitSearchData()
	{
		if (m_Limits != null)
			return true;

		String sRecv;
		String id;
		String name;
		String type;
		String sRectype;
		int nIndex = -2;
		Vector  limits = new Vector();

		sRecv = (String) getResponse("LIMITTAGS").get(0);

		do
		{
			// A value of -2 marks the first pass, so the substring below starts at 0; later passes
			// start just past the last '|'.
			if (nIndex == -2)
				nIndex = -1;

			sRecv = sRecv.substring(nIndex + 1);
			// A remainder shorter than six characters cannot hold a record and ends parsing; for
			// example, a trailing '|' leaves an empty string.
			if (sRecv == null || sRecv.length() < 6)
				break;

			id = sRecv.substring(0, 1);
			type = sRecv.substring(2, 3);
			sRectype = sRecv.substring(4, 5);
			nIndex = sRecv.indexOf('|');
			if( nIndex != -1)
				name = sRecv.substring(6, nIndex);
			else
				name = sRecv.substring(6) ;

			List menuLines = null;
			if (type.equals("l"))
			{
				Request req = createRequest("LIMLIST");
				req.put("ID", id);
				List response = getResponse(req, "LIMLIST");
				int cnt = response.size();
				menuLines = new Vector(cnt);
				for (int i = 0; i < cnt; i++)
				{
					String s = (String) response.get(i);
					// Each reply line keeps only what follows its first '=' and drops one trailing
					// NUL character.
					int index = s.indexOf('=');
					if (index > -1)
						s = s.substring(index+1);
					if (s.length() > 0 && s.charAt(s.length() - 1) == 0)
						s = s.substring(0, s.length() - 1);
					menuLines.add(s);
				}
			}
		    limits.add(limit.createLimit(id, type, sRectype, name, menuLines));
		} while (nIndex != -1);
		m_Limits = new limit[limits.size()];
		limits.copyInto(m_Limits);
		return true;
	}

	/**
	 * Builds the table, checkbox and button panel once; applyLimits makes the window itself.
	 */
	private void makeLimitDialog()
	{
        if (!GetLimitSearchData())
			return;

		// The single empty column header must exist before the first updateLimRows.
		m_LimCols.add("");
		m_LimStm = new simpletablemodel();
		updateLimRows();

		m_LimJt = new JTable(m_LimStm);
		m_LimJt.addKeyListener(this);
		m_LimJt.setRequestFocusEnabled(true);

		JPanel LimApplyPanel = new JPanel(new BorderLayout());
		m_ApplyLimitsAlways = computil.getJCheckbox("Apply limit to all searches.", 0f);
		LimApplyPanel.add(m_ApplyLimitsAlways, BorderLayout.EAST);

		iiigbc gbc = new iiigbc(GridBagConstraints.RELATIVE, GridBagConstraints.REMAINDER,
				GridBagConstraints.WEST, 1);
		JPanel LimButtonPanel = new JPanel(new GridBagLayout());

		m_LimOkButton = computil.getJButton("&Apply", 0f);
		m_LimOkButton.addActionListener(this);
		LimButtonPanel.add(m_LimOkButton, gbc);

		m_LimClearButton = computil.getJButton("C&lear", 0f);
		m_LimClearButton.addActionListener(this);
		LimButtonPanel.add(m_LimClearButton, gbc);

		m_LimIgnoreButton = computil.getJButton("&No Limit", 0f);
		m_LimIgnoreButton.addActionListener(this);
		LimButtonPanel.add(m_LimIgnoreButton, gbc);

		m_LimCancelButton = computil.getJButton("&Cancel", 0f);
		m_LimCancelButton.addActionListener(this);
		LimButtonPanel.add(m_LimCancelButton, gbc);

		JPanel aPan = new JPanel(new BorderLayout());
		aPan.add(LimApplyPanel, BorderLayout.NORTH);
		aPan.add(LimButtonPanel, BorderLayout.SOUTH);

		m_LimJt.setShowGrid(false);
		m_LimJt.setRowSelectionAllowed(true);
		// A click opens the limit or condition under the pointer; a click below the last row gives
		// -1 and is ignored.
		m_LimJt.addMouseListener(new MouseAdapter()
		{ 
		    public void mouseClicked(MouseEvent e)
		    { 
		        Point p = e.getPoint(); 
		        int nRow = m_LimJt.rowAtPoint(p);
		        userLimits(nRow);
		    }
		});
		JScrollPane LimJsp = new JScrollPane(m_LimJt);
		LimJsp.getViewport().setPreferredSize(new Dimension(300, 200));
		LimJsp.getVerticalScrollBar().setUnitIncrement(20);

		m_LimitPanel = new iiipanel(new BorderLayout());
		m_LimitPanel.add(LimJsp, BorderLayout.NORTH);
		m_LimitPanel.add(aPan, BorderLayout.SOUTH);
		
		UIManager.addPropertyChangeListener(new uipropertychangelistener(m_LimitPanel));
	}

	/**
	 * Apply hides the dialog and marks the current handle limited. Clear removes every condition
	 * and keeps the dialog open. No Limit marks the handle unlimited and hides the dialog. Cancel
	 * hides it and turns the handle off only if No Limit was the last choice.
	 */
	public void actionPerformed(ActionEvent e)
    {
		Object source = e.getSource();
		
        if (source == m_LimOkButton)
        {
        	m_LimDialog.setVisible(false);
        	m_LimNoLimitButtonPressed = false;
        	m_sSearchHandle.setLimited(true);
        }
        else if (source == m_LimClearButton)
        {
        	if (m_Limits != null)
        	{
   				for (int i = 0; i < m_Limits.length; i++)
				{
					m_Limits[i].clearConditions();
				}
       			updateLimRows();
       		}
       	    m_LimNoLimitButtonPressed = false;
        }
        else if (source == m_LimIgnoreButton)
        {
       	    m_sSearchHandle.setLimited(false);
       	    m_LimNoLimitButtonPressed = true;
        	m_LimDialog.setVisible(false);
        	
        }
        else if (source == m_LimCancelButton)
        {
       	    if (m_LimNoLimitButtonPressed)
       	    {
       	    	m_sSearchHandle.setLimited(false);
       	    }
        	m_LimDialog.setVisible(false);
        }
	}

	public void keyTyped(KeyEvent e)
    {
    }

	public void keyPressed(KeyEvent e)
    {
	    if (e.getSource() == m_LimJt && e.getKeyCode() == KeyEvent.VK_ENTER)
	    {
		// Enter is handled on key release; keep the table from acting on the press.
		e.consume();
		return;
	    }
    }

	/**
	 * Enter opens the selected row, just as a click does.
	 */
	public void keyReleased(KeyEvent e)
    {
		Object source = e.getSource();
	    if (source == m_LimJt || source == m_LimDialog)
	    {
			if (e.getKeyCode() == KeyEvent.VK_ENTER)
			{
			    userLimits(m_LimJt.getSelectedRow());
			    e.consume();
			    return;
			}
			if (e.getKeyCode() == KeyEvent.VK_UP && m_LimJt.getRowCount() > 0)
			{
			    // Adding the row count before subtracting keeps the index non-negative, so Up from
			    // row 0 of 5 gives (0+5-1)%5 = 4.
			    m_LimCur = (m_LimCur + m_LimJt.getRowCount() -1 )
					% m_LimJt.getRowCount();
			    limSetSel();
			    e.consume();
			}
			if (e.getKeyCode() == KeyEvent.VK_DOWN && m_LimJt.getRowCount() > 0)
			{
			    m_LimCur = (m_LimCur + 1) % m_LimJt.getRowCount();
			    limSetSel();
			    e.consume();
			}
			// Escape behaves like Cancel.
			if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
			{
				if (m_LimNoLimitButtonPressed)
					m_sSearchHandle.setLimited(false);
			    m_LimDialog.setVisible(false);
				e.consume();
			}
	    }
    }

	public void windowActivated(WindowEvent e)
    {
    }

	public void windowClosed(WindowEvent e)
    {
    }

	public void windowDeactivated(WindowEvent e)
    {
    }

	public void windowDeiconified(WindowEvent e)
    {
    }

	public void windowIconified(WindowEvent e)
    {
    }

	public void windowOpened(WindowEvent e)
    {
    }

	/**
	 * Closing the window repeats a No Limit choice, as Cancel does.
	 */
	public void windowClosing(WindowEvent e)
    {
		if (m_LimNoLimitButtonPressed)
			m_sSearchHandle.setLimited(false);
    }
}
