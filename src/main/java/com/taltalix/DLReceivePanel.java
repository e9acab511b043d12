/*
 * Swing panel for receiving items: SearchPanel picks a search mode (barcode, title or site) and a
 * value, and load hands both to ReceiveTablePanel, which runs the search behind a progress dialog
 * and returns the row count. Based on that count, load enables the Close and Print actions,
 * updates the shared status bar and moves focus. process marks a successful run, which keeps the
 * Process button disabled until the next load resets the flag. setupActions must run before a load
 * that finds rows, because load enables the actions without checking them for null, and pack
 * builds the layout only once.
 */
package com.taltalix;

import com.taltalix.util.iiitok;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This panel is the ActionListener handed to SearchPanel, so Enter in either text field, the
 * Search button and the Process button all arrive at actionPerformed below.
 */
public class DLReceivePanel
	extends DLAbstractPanel implements ActionListener, ListSelectionListener
{
	milstring m_String = milstring.getInstance();
	private iiisplitpane       m_SplitPane;
	private final ReceiveTablePanel m_ReceiveTablePanel;
	private final SearchPanel m_SearchPanel;
	/**
	 * Set at the end of pack so repeated pack calls do not add the split pane again.
	 */
	private boolean            m_bPacked;
	/**
	 * True after a successful process and reset by each load; while it is set, valueChanged keeps
	 * Process disabled and shows only the item count.
	 */
	private boolean			m_bProcessSuccess = false;
	/**
	 * Read from the main frame in the constructor, so the AppContext main panel must exist before
	 * this panel is built.
	 */
	private final statusbar	m_StatusBar;

	private iiiaction m_CloseAction;
	private iiiaction m_PrintAction;
	public DLReceivePanel()
	{
		this.setName("DLReceivePanel");
		m_ReceiveTablePanel  = new ReceiveTablePanel(this);
		m_SearchPanel  = new SearchPanel(this);
		m_StatusBar = AppContext.getAppContext().getMainPanel().m_Frame.getStatusBar();
	}

	public String getDisplayName()
	{
		return m_String.getString("INN-Reach Pickup Anywhere - Receive Item");
	}

	/**
	 * The search value is read before clearText empties the fields. With 3 rows, both actions are
	 * enabled, the status shows "3 Item(s)" and focus returns to the search field. With exactly 1
	 * row, focus goes to the table and the status tray is left unchanged. With 0 rows, or a
	 * negative count from a failed search, clearPanel resets everything.
	 */
	public void load()
	{
		int nCount = 0;
		m_bProcessSuccess = false;
		nCount = m_ReceiveTablePanel.load(m_SearchPanel.getMode(), m_SearchPanel.getValue());
		// Only the text fields are emptied here, so the next scan starts blank; the site selection
		// stays as it was.
		m_SearchPanel.clearText();
		if (nCount >= 1)
		{
			m_CloseAction.setEnabled(true);
			m_PrintAction.setEnabled(true);
			if (nCount > 1)
				m_StatusBar.setResultsTray(m_String.format("%0 Item(s)", Integer.toString(nCount)));
			else
				m_ReceiveTablePanel.requestFocus();

		}
		else
			clearPanel();

		if (nCount != 1)
			requestFocus();
	}

	/**
	 * The status count is taken from the table after processing, so it reflects whatever rows the
	 * table still holds; with none left, the tray is blanked.
	 */
	public void process()
	{
		if (m_ReceiveTablePanel.process())
		{
			m_SearchPanel.setEnabledProcessButton(false);
			m_bProcessSuccess = true;
		}
		int nCount = m_ReceiveTablePanel.getTableCount();
		if(nCount >= 1)
			m_StatusBar.setResultsTray(m_String.format("%0 Item(s)", Integer.toString(nCount)));
		else
			m_StatusBar.setResultsTray("");
	}

	public void setEmptyStatusBar()
	{
		m_StatusBar.setStateTray(null);
		m_StatusBar.setResultsTray("");
	}

	/**
	 * The null checks let this run before setupActions has created the actions, for example from
	 * load when nothing is found.
	 */
	public void clearPanel()
	{
		m_ReceiveTablePanel.clear();
		m_SearchPanel.clear();
		if( m_CloseAction != null )
			m_CloseAction.setEnabled(false);
		if( m_PrintAction != null )
			m_PrintAction.setEnabled(false);
		setEmptyStatusBar();
	}

	public boolean print()
	{
		return m_ReceiveTablePanel.print();
	}

	public void requestFocus()
	{
		m_SearchPanel.requestFocus();
	}

	public void pack()
	{
		if (m_bPacked)
			return;
		// The outer line border is drawn in the background colour, which gives a 10-pixel margin
		// around an etched frame with 3 pixels of left padding inside.
		Border emptyBorder = BorderFactory.createEmptyBorder(0, 3, 0, 0);
		Border innerBorder = BorderFactory.createEtchedBorder();
		this.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(this.getBackground(), 10),
				BorderFactory.createCompoundBorder(innerBorder , emptyBorder)));

		this.setLayout(new BorderLayout());
		m_SearchPanel.pack();
		m_ReceiveTablePanel.pack();

		m_SplitPane = new iiisplitpane(0, false, m_SearchPanel, m_ReceiveTablePanel);
		m_SplitPane.setResizeWeight(0);

		add(m_SplitPane, BorderLayout.CENTER);

		m_bPacked = true;
	}

	/**
	 * Enter in either text field searches just like the Search button does.
	 */
	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		if( source == m_SearchPanel.getSearchButton() || source == m_SearchPanel.getBarcodeTextField() ||
			source == m_SearchPanel.getTitleTextField() )
			load();
		else if( source == m_SearchPanel.getProcessButton() )
			process();
	}

	/**
	 * With 5 rows and 2 selected before processing, the tray reads "5 Item(s), 2 Selected"; after
	 * a successful process it reads "5 Item(s)" and Process stays disabled.
	 */
	public void valueChanged(ListSelectionEvent e)
	{
		boolean bEnabled = m_ReceiveTablePanel.isRowSelected() && !m_bProcessSuccess;
		m_SearchPanel.setEnabledProcessButton(bEnabled);

		int nSelectedCount = m_ReceiveTablePanel.getSelectedCount();
		if (m_bProcessSuccess == false && nSelectedCount > 0)
			m_StatusBar.setResultsTray(m_String.format("%0 Item(s), %1 Selected",
													   	Integer.toString(m_ReceiveTablePanel.getTableCount()),
													   	Integer.toString(nSelectedCount)));
		else
			m_StatusBar.setResultsTray(m_String.format("%0 Item(s)", Integer.toString(m_ReceiveTablePanel.getTableCount())));

		m_SearchPanel.setEnabledProcessButton(bEnabled);
	}

	/**
	 * Each action is created only once and reused across calls, but it is added to the File menu
	 * on every call and starts disabled until load finds rows. The ids "Clear" and "PrintTable"
	 * are the keys removePanelActions uses to remove them.
	 */
	public void setupActions(iiiactionmanager actionMgr)
	{
		if( m_CloseAction == null )
			m_CloseAction =
				new iiiaction("Clear", "&Close", "Close", "Close", "close_file.png")
				{
					public void actionPerformed(ActionEvent e)
					{
						clearPanel();
					}
				};

		if( m_PrintAction == null )
			m_PrintAction =
				new iiiaction("PrintTable", "&Print", "Print", "Print", "print.png")
				{
					public void actionPerformed(ActionEvent e)
					{
						print();
					}
				};

		actionMgr.add(iiiactionmanager.FILE_MENU, m_PrintAction, true);
		actionMgr.add(iiiactionmanager.FILE_MENU, m_CloseAction, true);
		m_CloseAction.setEnabled(false);
		m_PrintAction.setEnabled(false);

		super.setupActions(actionMgr);
	}

	public void removeActions(iiiactionmanager actionMgr)
	{
		super.removeActions(actionMgr);
	}

	/**
	 * Only actions that were actually created are removed by id; the base class cleanup then runs
	 * through removeActions.
	 */
	public void removePanelActions()
	{
		iiiactionmanager actionMgr = iiiactionmanager.getManager(this);

		if( m_CloseAction != null )
			actionMgr.remove("Clear");
		if( m_PrintAction != null )
			actionMgr.remove("PrintTable");

		removeActions(actionMgr);
	}

	///////////////////////////////////////////////////////////////////////////
	private class ReceiveTablePanel extends DLTablePanel
	{
		public ReceiveTablePanel(iiipanel parent)
		{
			super(parent, DLTableModel.DLMODE.RECEIVE_MODE);
			setPrintoutTitle("Pickup Anywhere - Receive ");
		}

		/**
		 * An empty value shows a warning instead of searching.
		 */
		public int load(final String sMode, final String sValue)
		{
			if(!"".equals(sValue)){
				String m_Text[] = { m_String.getString("Please wait while searching for the entries...") };
				String sTitle = m_String.getString("In progress");
				m_DancingBearDialog = new DancingBearDialog(this, m_ProgressIcon, m_Text, sTitle, false);

				// The code after showDialog reads m_nRowCount, so it relies on showDialog not
				// returning until this queued search has run and closed the dialog.
				EventQueue.invokeLater(new Runnable()
				{
					public void run()
					{
						m_nRowCount = m_TableModel.load(sMode, sValue);
						m_DancingBearDialog.closeDialog();
					}
				});
				m_DancingBearDialog.showDialog();
				m_DancingBearDialog = null;

				// The model is told its rows changed, then the panel is laid out again so the new
				// results are drawn.
				m_TableModel.tableChanged();
				invalidate();
				validate();
				repaint();
				// A count of 0 means nothing matched. In i_inst_code mode the message names the
				// searched site code; in the other modes it is generic.
				if( m_nRowCount == 0 )
				{
					m_Dialog = new milmsgbox(m_String.getString("Pickup Anywhere"), milmsgbox.WARNING_DIALOG);
					if("i_inst_code".equals(sMode))
						m_Dialog.addMessage(m_String.format("No item found for %0",sValue));
					else
						m_Dialog.addMessage(m_String.getString("No item found in the database."));
					m_Dialog.showDialog(this);
					m_Dialog.setVisible(false);
					m_Dialog = null;
				}
				else if( m_nRowCount < 0 )
				{
					m_Dialog = new milmsgbox(m_String.getString("Pickup Anywhere"), milmsgbox.WARNING_DIALOG);
					m_Dialog.addMessage(m_TableModel.getError());
					m_Dialog.showDialog(this);
					m_Dialog.setVisible(false);
					m_Dialog = null;
				}
			}
			else
			{
				m_Dialog = new milmsgbox(m_String.getString("Pickup Anywhere"), milmsgbox.WARNING_DIALOG);
				m_Dialog.addMessage(m_String.getString("Please enter a valid value to search."));
				m_Dialog.showDialog(this);
				m_Dialog.setVisible(false);
				m_Dialog = null;
			}

			return m_nRowCount;
		}
	}

	///////////////////////////////////////////////////////////////////////////
	private class SearchPanel extends JPanel implements ActionListener
	{
		private final JButton      	im_Search;
		private final JButton      	im_Process;
		private final JRadioButton 	im_ItemBarcode;
		private final JRadioButton 	im_ItemTitle;
		private final JRadioButton	im_ItemSite;
		private final JTextField   	im_BarcodeText;
		private final JTextField   	im_TitleText;
		private final JComboBox		im_SiteComboBox;
		private boolean            	im_bPacked;

		public SearchPanel(ActionListener parent)
		{
			im_ItemBarcode = new JRadioButton(m_String.getString("Barcode"));
			im_ItemBarcode.addActionListener(this);
			im_ItemBarcode.setSelected(true);
			im_ItemTitle = new JRadioButton(m_String.getString("Title"));
			im_ItemTitle.addActionListener(this);
			im_ItemSite  = new JRadioButton(m_String.getString("Site"));
			im_ItemSite.addActionListener(this);

			// pasted text is cut at the first line break
			im_BarcodeText = new SierraJTextField(15)
			{
				// Pasted or typed text is cut at the first newline, so "123\n456" inserts only
				// "123"; null content is ignored.
				public void replaceSelection(String content)
				{
					if (content == null) {
						return;
					}
					int index = content.indexOf('\n');
					super.replaceSelection((index > -1) ?
								content.substring(0, index) :
								content);
				}
			};
			im_BarcodeText.addActionListener(parent);
			im_BarcodeText.setEnabled(true);

			im_TitleText = new SierraJTextField(15)
			{
				public void replaceSelection(String content)
				{
					if (content == null) {
						return;
					}
					int index = content.indexOf('\n');
					super.replaceSelection((index > -1) ?
								content.substring(0, index) :
								content);
				}
			};
			im_TitleText.addActionListener(parent);
			im_TitleText.setEnabled(false);

			// The site list is used only when the first element of the "status" entry is "ok";
			// otherwise the loop gets an empty list and the combo holds just "All".
			Hashtable<String, Vector<String>> h = mildlprotocol.getInstCodes("item_own");
			Vector<String> vStatus = h.get("status");
			String sStatus = vStatus == null ? "error" : vStatus.elementAt(0);
			Vector<String> sites = new Vector<String>();
			if ("ok".equals(sStatus))
			{
				sites = h.get("item_sites");
			}

			im_SiteComboBox = new SierraJComboBox();
			for (String s : sites)
			{
				// Each site entry is split as "code|fullname"; a missing part becomes an empty
				// string.
				iiitok tokens = new iiitok(s, "|");
				String sInstFullname = "";
				String sInstCode = "";
				if (tokens.hasMoreTokens())
				{
					sInstCode = tokens.nextToken();
				}
				if (tokens.hasMoreTokens())
				{
					sInstFullname = tokens.nextToken();
				}
				im_SiteComboBox.addItem(new GenericElement(sInstFullname, sInstCode));
			}
			// "All" is always added last, with the proto string "all", which getMode turns into
			// the mode "all".
			im_SiteComboBox.addItem(new GenericElement(m_String.getString("All"), "all"));
			im_SiteComboBox.addActionListener(this);
			im_SiteComboBox.setEnabled(false);

			im_Search  = computil.getJButton("&Search");
			im_Search.addActionListener(parent);

			im_Process = computil.getJButton("&Process");
			im_Process.addActionListener(parent);
			im_Process.setEnabled(false);
		}

		public JButton getSearchButton()
		{
			return im_Search;
		}

		public JButton getProcessButton()
		{
			return im_Process;
		}

		public void setEnabledProcessButton(boolean bEnabled)
		{
			im_Process.setEnabled(bEnabled);
		}

		public JTextField getBarcodeTextField()
		{
			return im_BarcodeText;
		}

		public JTextField getTitleTextField()
		{
			return im_TitleText;
		}

		/**
		 * In site mode the mode depends on the combo: the "All" entry gives "all", and any real
		 * site gives "i_inst_code". An empty string is returned only when no radio button is
		 * selected.
		 */
		public String getMode()
		{
			if ( im_ItemBarcode.isSelected() )
				return "i_barcode";
			else if ( im_ItemTitle.isSelected() )
				return "i_title";
			else if ( im_ItemSite.isSelected() )
			{
				GenericElement ge = (GenericElement)im_SiteComboBox.getSelectedItem();
				if (ge != null && "all".equals(ge.getProtoString()))
				{
					return "all";
				}
				return "i_inst_code";
			}
			return "";
		}

		/**
		 * In site mode the value is the selected entry's code, or "all".
		 */
		public String getValue()
		{
			if ( im_ItemBarcode.isSelected() )
				return im_BarcodeText.getText();
			else if ( im_ItemTitle.isSelected() )
				return im_TitleText.getText();
			else if ( im_ItemSite.isSelected() )
			{
				GenericElement ge = (GenericElement)im_SiteComboBox.getSelectedItem();
				if (ge != null)
					return ge.getProtoString();
			}

			return "";
		}

		public void clearText()
		{
			this.im_BarcodeText.setText("");
			this.im_TitleText.setText("");
		}

		/**
		 * Index 0 is the first site when the list loaded, or "All" when it did not. Under the web
		 * skin, focus is requested and the page is reloaded.
		 */
		public void clear()
		{
			this.im_BarcodeText.setText("");
			this.im_TitleText.setText("");
			this.im_Process.setEnabled(false);
			this.im_SiteComboBox.setSelectedIndex(0);

			if (AppContext.isWebSkin())
			{
				requestFocus();
				AppContext.reloadPage();
			}
		}

		public void requestFocus()
		{
			if( im_ItemBarcode.isSelected() )
				im_BarcodeText.requestFocus();
			else if( im_ItemTitle.isSelected() )
				im_TitleText.requestFocus();
			else
				im_SiteComboBox.requestFocus();
		}

		/**
		 * Switching mode clears and disables the other inputs, so getValue and Enter can only come
		 * from the active one.
		 */
		public void actionPerformed(ActionEvent e)
		{
			Object source = e.getSource();
			if( source == im_ItemBarcode )
			{
				im_BarcodeText.setEnabled(true);
				im_BarcodeText.requestFocus();
				im_TitleText.setText("");
				im_TitleText.setEnabled(false);
				im_SiteComboBox.setEnabled(false);
			}
			else if( source == im_ItemTitle )
			{
				im_TitleText.setEnabled(true);
				im_TitleText.requestFocus();
				im_BarcodeText.setText("");
				im_BarcodeText.setEnabled(false);
				im_SiteComboBox.setEnabled(false);
			}
			else if( source == im_ItemSite )
			{
				im_TitleText.setText("");
				im_TitleText.setEnabled(false);
				im_BarcodeText.setText("");
				im_BarcodeText.setEnabled(false);
				im_SiteComboBox.setEnabled(true);
				im_SiteComboBox.requestFocus();
			}
		}

		/**
		 * The radio buttons sit in column 0 and their inputs in column 1 of the same row; the Item
		 * box and the button row are placed side by side.
		 */
		public void pack()
		{
			if (im_bPacked)
				return;
			im_bPacked = true;

			JPanel ItemPanel   = new JPanel(new GridBagLayout());
			ButtonGroup itemBG = new ButtonGroup();

			ItemPanel.setBorder(BorderFactory.createTitledBorder(m_String.getString("Item")));
			ItemPanel.setLayout(new GridBagLayout());
			itemBG.add(im_ItemBarcode);
			ItemPanel.add(im_ItemBarcode, new iiigbc(0, 0));
			itemBG.add(im_ItemTitle);
			ItemPanel.add(im_ItemTitle, new iiigbc(0, 1));
			itemBG.add(im_ItemSite);
			ItemPanel.add(im_ItemSite, new iiigbc(0, 2));
			ItemPanel.add(im_BarcodeText, new iiigbc(1, 0));
			ItemPanel.add(im_TitleText, new iiigbc(1, 1));
			ItemPanel.add(im_SiteComboBox, new iiigbc(1, 2));

			JPanel ButtonPanel = new JPanel(new FlowLayout());
			ButtonPanel.add(im_Search);
			ButtonPanel.add(im_Process);

			this.setLayout(new GridBagLayout());
			add(ItemPanel, new iiigbc(0, 0));
			add(ButtonPanel, new iiigbc(1, 0));
		}
	}

	///////////////////////////////////////////////////////////////////////////
	private class GenericElement
	{
		public String fullname;
		public String protostring;

		/**
		 * Both site names and "All" go through the string table lookup; toString supplies the text
		 * the combo box displays.
		 */
		public GenericElement(String sFullname, String sProtostring)
		{
			fullname = m_String.getString(sFullname);
			protostring = sProtostring;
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
}
