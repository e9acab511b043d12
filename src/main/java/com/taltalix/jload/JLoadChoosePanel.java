package com.taltalix.jload;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.creamtec.ajaxswing.core.ClientAgent;
import com.taltalix.AppContext;
import com.taltalix.BasicTable;
import com.taltalix.BrowserLauncher;
import com.taltalix.EOFactory;
import com.taltalix.NumberRenderer;
import com.taltalix.OptionKey;
import com.taltalix.ProgressDialog;
import com.taltalix.SierraDefaultTableCellRenderer;
import com.taltalix.SierraJComboBox;
import com.taltalix.SierraJFileChooser;
import com.taltalix.SierraJTextField;
import com.taltalix.WebappsRefreshClient;
import com.taltalix.computil;
import com.taltalix.core.DefaultPopModel;
import com.taltalix.core.PopComboBox;
import com.taltalix.core.PopModel;
import com.taltalix.datefield;
import com.taltalix.ftp.FTP;
import com.taltalix.ftp.FTPClient;
import com.taltalix.ftp.FTPClientModel;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiidialog;
import com.taltalix.iiipanel;
import com.taltalix.loginOptions;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.optionscache;
import com.taltalix.resources.IconProxy;
import com.taltalix.sierraweb.ui.SWDownloadHandler;
import com.taltalix.sierraweb.ui.SWPopComboBox;
import com.taltalix.sierraweb.ui.SierraPopComboBox;
import com.taltalix.transferfiles.PCDownload;
import com.taltalix.transferfiles.PCDownloadModel;
import com.taltalix.transferfiles.PCUploadModel;
import com.taltalix.user;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToolTip;
import javax.swing.ProgressMonitor;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class JLoadChoosePanel extends iiipanel
	implements ListSelectionListener
{
    public static final milstring m_String = milstring.getInstance();
    public static final String XMLERROR = m_String.getString("Error Processing XML");
	private JLoadType m_JLoadType;
    private PopModel m_JLoadListModel;
    private SierraPopComboBox m_JLoadList;
	
	private JLoadFileTable fileTable;
	private JLoadCommand digitypeCommand;
	private boolean hasDigitypes = true;
	private JLoadCommand textviewCommand; 
	private JPanel topPanel;
	private JScrollPane scrollPane;
	private JScrollPane errorScrollPane;
	private JTextArea errorTextArea;
	private boolean errorState = false;
	
	private JLoadCommand getDigitypeCommand() throws JLoadFile.JLoadParseException
	{
		if (!hasDigitypes)
			return null;
		try
		{
			if (digitypeCommand == null)
				digitypeCommand = JLoadCommand.getJLoadCommand("view.digitype", null, "");
			// check that there are inputfile options
			JLoadXValue xval = digitypeCommand.getXValue("InputFile");
				if (xval.getOptions() == null || xval.getOptions().size() == 0)
				{
					// no input files specified
					hasDigitypes = false;
					return null;
				}
		}
			catch (JLoadFile.JLoadParseException e)
		{
			digitypeCommand = null;
			throw e;
		}
		return digitypeCommand;
	}
	
	private JLoadCommand getTextviewCommand() throws JLoadFile.JLoadParseException
	{
		try
		{
			if (textviewCommand == null)
				textviewCommand = JLoadCommand.getJLoadCommand("view.textview", null, "");
		}
		catch (JLoadFile.JLoadParseException e)
		{
			textviewCommand = null;
			throw e;
		}
		return textviewCommand;
	}
	
	private JLoadCommand getJLoadCommand(String commandName)
	{
		try
		{
			JLoadCommand jloadCommand = JLoadCommand.getJLoadCommand(commandName, currentJLoadFile, currentJLoadFile.getDirectory());
			return jloadCommand;
		}
		catch (JLoadFile.JLoadParseException e)
		{
			System.out.println(e.getMessage());
			return null;
		}
	}
	
	private JLoadFile currentJLoadFile;
	private ArrayList actions = new ArrayList();
	private HashMap subMenus = new HashMap();
	private JLoadPanel jloadPanel;
	private ViewAction viewAction;
	private EditAction editAction;
	private boolean securityEnabled;
	
	private HashMap menuActionHash;

	private ArrayList displayCodes;
	
	/*
	 * Set when the file list changes; any list change
	 * triggers a toolbar update.
	 */
	private boolean list_changed = false;

	private boolean		m_bIsWebMaster = false;
	private List		m_refreshActions = null;

	private abstract class JLoadAction extends iiiaction
		implements Comparable
	{
		private    HashMap sortHash;
		protected  JLoadCommand command;
		boolean toolbar;
		
		protected JLoadAction(String code, String briefName, String description, IconProxy iconProxy, boolean toolbar)
		{
			super("Jload_" + code + briefName, description, briefName, description, iconProxy);
			createSortHash();
			this.toolbar = toolbar;
		}
		
		protected JLoadAction(String code, String briefName, String description, String imagename, boolean toolbar)
		{
			super("Jload_" + code + briefName, description, briefName, description, imagename);
			createSortHash();
			this.toolbar = toolbar;
		}
		
		protected JLoadAction(String code, JLoadCommand command, IconProxy iconProxy, boolean toolbar)
		{
			super("Jload_" + code + command.getBriefName(), command.getDescription(), command.getBriefName(), command.getDescription(), iconProxy);
			this.command = command;
			this.toolbar = toolbar;
			createSortHash();
		}
		
		protected JLoadAction(String code, JLoadCommand command, String imagename, boolean toolbar)
		{
			super("Jload_" + code + command.getBriefName(), command.getDescription(), command.getBriefName(), command.getDescription(), imagename);
			this.command = command;
			this.toolbar = toolbar;
			createSortHash();
		}
		
		public boolean getToolbar()
		{
			return toolbar;
		}
		
		private void createSortHash()
		{
			sortHash = new HashMap();
			sortHash.put("view","a");
			sortHash.put("internal","b");
			sortHash.put("get","c");
			sortHash.put("prep","d");
			sortHash.put("load","e");
			sortHash.put("exec","f");
			sortHash.put("create","h");
			sortHash.put("put","i");
			sortHash.put("edit","j");
		}
		
		protected ArrayList getEntries()
		{
			int[] selected = fileTable.getSelectedRows();
			ArrayList entries = new ArrayList();
			try
			{
				for (int i=0; i<selected.length; i++)
				{
					JLoadManager.Entry entry = currentJLoadFile.getEntryTableModel().getEntry(selected[i]);
					entries.add(entry);
				}
			}
				catch (JLoadFile.JLoadParseException ex)
			{
				System.out.println(ex.getMessage());
			}
			return entries;
		}
		
		void updateEnabled() throws JLoadFile.JLoadParseException
		{
			if (!securityEnabled)
			{
				setEnabled(securityEnabled);
				return;
			}
			int[] selected = fileTable.getSelectedRows();
			
			if (selected.length > 1 && !command.acceptsMultiple())
			{
				setEnabled(false);
				return;
			}
			if (!command.acceptsInputFilename())
			{
				// we accept any selection
				if (selected.length == 0)
					setEnabled(true);
				else
					setEnabled(fileSizeOkForSelectedEntries(false, false));
				return;
			}
			// we want to only accept files of correct type
			if (selected.length == 0 && command.acceptsInputFilename())
			{
				setEnabled(false);
				return;
			}
			boolean enable = true;
			for (int i=0; i<selected.length; i++)
			{
				JLoadManager.Entry entry = currentJLoadFile.getEntryTableModel().getEntry(selected[i]);
				if (!command.acceptsInputFilename(entry.getRelFilename())  // don't accept
					|| entry.isSizeBiggerThanTwiceInt())	// can't accept files bigger than 2x max int
				{
					enable = false;
					break;
				}
			}
			setEnabled(enable);
		}
		
		public String getType()     { return command.getType(); }
		public String getBriefName(){ return command.getBriefName(); }
		public String getDescription(){ return command.getDescription(); }
		
		public int compareTo(Object a)
		{
			JLoadAction ja = (JLoadAction)a;
			String sa = (String)sortHash.get(getType()) + getDescription();
			String sb = (String)sortHash.get(ja.getType()) + ja.getDescription();
			return sa.compareTo(sb);
		}

		/*
		If the name has an & in front of any letter then the character
		following the & is used as the mnemonic.
		*/
		public synchronized void putValue(String key, Object value)
		{
			if (key == null)
			{
				return;
			}
			else if (key.equals("Name"))
			{
				String name = (String)value;
				
				super.putValue("Name", name);
				char mnemonic = m_String.getMnemonic(name);
				if (mnemonic != '\u0000')
				{
					// we have an accelerator key, set it
					if (Character.isLowerCase(mnemonic))
					{
						// change mnemonic to uppercase
						mnemonic = Character.toUpperCase(mnemonic);
					}
					super.putValue(iiiaction.MNEMONIC_KEY,
						       new Integer(mnemonic));
				}
			}
			else if (key.equals("ShortName") || key.equals(iiiaction.SHORT_DESCRIPTION))
			{
				super.putValue(key, (String)value);
			}
			// otherwise make sure we put the IconProxy instead of the ImageIcon
			else if (key.equals(iiiaction.SMALL_ICON) && (value instanceof IconProxy))
			{
			    super.putValue("IconProxy", value);
			}
			
			else
			{
				super.putValue(key, value);
			}
		}
	}
	
	protected static String getListingString(ArrayList entries)
	{
		String t = getMaxString(entries);
		StringBuffer sb = new StringBuffer();
		for (int i=0; i<entries.size(); i++)
		{
			JLoadManager.Entry entry = (JLoadManager.Entry)entries.get(i);
			String nm = entry.getName();
			sb.append(nm);
			sb.append(t.substring(nm.length()));
			String s = datefield.format(entry.getLastMod(), true);
			sb.append(s);
			sb.append("   ");
			sb.append(entry.getByteSize());
			sb.append("\n");
		}
		return sb.toString();
	}
	
	private static String getMaxString(ArrayList allEntries)
	{
		int m=0;
		for (int i=0; i<allEntries.size(); i++)
		{
			JLoadManager.Entry entry = (JLoadManager.Entry)allEntries.get(i);
			if (entry.getName().length() > m)
				m = entry.getName().length();
		}
		StringBuffer sb = new StringBuffer("   ");
		for (int i=0; i<m; i++)
			sb.append(" ");
		return sb.toString();
	}
	
	private class PrepAction extends JLoadAction
	{
		protected PrepAction(String code, JLoadCommand command)
		{
			super("jload_"+code+command.getBriefName(), command, "prepare_file.png", command.getToolbar());
		}
		
		public void actionPerformed(ActionEvent e)
		{
			handleGeneral(command);
		}
	}
	
	private class SplitAction extends JLoadAction
	{
		protected SplitAction(String code, JLoadCommand command)
		{
			super("jload_"+code+command.getBriefName(), command, "prepare_file.png", command.getToolbar());
		}
		
		public void actionPerformed(ActionEvent e)
		{
			handleGeneral(command);
		}
	}
	
	private class GetAction extends JLoadAction
	{
		protected GetAction(String code, JLoadCommand command)
		{
			super("jload_"+code+command.getBriefName(), command, "tbjloadget.png", command.getToolbar());
		}
		
		public void actionPerformed(ActionEvent e)
		{
			handleGeneral(command);
		}
	}
	
	private class PutAction extends JLoadAction
	{
		protected PutAction(String code, JLoadCommand command)
		{
			super("jload_"+code+command.getBriefName(), command, "tbjloadput.png", command.getToolbar());
		}
		
		public void actionPerformed(ActionEvent e)
		{
			handleGeneral(command);
		}
	}
	
	private class LoadAction extends JLoadAction
	{
		protected LoadAction(String code, JLoadCommand command)
		{
			super("jload_"+code+command.getBriefName(), command, "load.png", false);
		}
		
		public void actionPerformed(ActionEvent e)
		{
			handleGeneral(command);
		}
	}
	
	private static milmsgbox SELECT_DIALOG = new milmsgbox("Load Actions", milmsgbox.PLAIN_DIALOG);
	private LoadActionManager m_LoadActionManager;
	private SWDownloadHandler	downloadHandler;
	
	// a manager iiiaction class similar to iiiactionmanager, 
	// used to represent the execution of all available load actions
	// (by representing all of the applicable actions in a dialog)
	private class LoadActionManager extends iiiaction {
		private Vector<LoadAction> loadActions = new Vector<LoadAction>();
		
		public LoadActionManager() {
			super("&All Load", "Load", "Load", "Load", "load.png");
		}
		
		public void actionPerformed(ActionEvent e) {
			LoadAction action = null;
			Vector<LoadAction> enabledLoadActions = getEnabledActions(); 
			if (enabledLoadActions == null || enabledLoadActions.isEmpty()) {
				 // do nothing
			} else if (enabledLoadActions.size() > 1) {
				updateAllLoadActionsDialog(enabledLoadActions);
                int nReply = ((Integer)SELECT_DIALOG.showDialog(getTopLevelFrame())).intValue();
                if (nReply >= 0)
                	action = enabledLoadActions.get(nReply);
			} else {
				action = enabledLoadActions.get(0);
			}
			
			if (action != null) {
				action.actionPerformed(e);
			}
		}
		
		private Vector<LoadAction> getEnabledActions() {
			Vector<LoadAction> enabledActions = new Vector<LoadAction>();
			if (loadActions != null && !loadActions.isEmpty()) {
				for (LoadAction a : loadActions) {
					if (a.isEnabled()) {
						enabledActions.add(a);
					}
				}
			}
			return enabledActions;
		}
		
		private void updateEnabledActions() {
			boolean enable = false;
			if (loadActions == null || loadActions.isEmpty()) {
				setEnabled(false);
			}
			Iterator<LoadAction> iter = this.getLoadActions().iterator();
			
			while (iter.hasNext()) {
				LoadAction action = iter.next();
				if (action.isEnabled()) {
					enable = true;
					break;
				}
			}
			setEnabled(enable);
		}
		
		private void updateAllLoadActionsDialog(Vector<LoadAction> loadActions) { 
			synchronized (SELECT_DIALOG) {
				if (loadActions == null || loadActions.isEmpty()) {
					SELECT_DIALOG = new milmsgbox("Load Actions");
					SELECT_DIALOG.addMessage(milstring.getInstance().
							getString("No load actions are available."));
				} else {
					if (loadActions.size() == 1) {
						System.out.println("JLCP.updateAllLoadActionsDialog: " + 
								loadActions.get(0).getDescription());						
					} 
					else {
						SELECT_DIALOG = new milmsgbox("Load Actions", milmsgbox.MENU_DIALOG);
						JPanel jp = new JPanel();
						jp.setLayout(new BoxLayout(jp, BoxLayout.Y_AXIS));
						JScrollPane sp = new JScrollPane(jp);
						
						Iterator<LoadAction> iter = loadActions.iterator();
						
						while (iter.hasNext()) {
							LoadAction action = iter.next();
							if (action.isEnabled()) {
								JButton b = new JButton(action);
								b.addActionListener(SELECT_DIALOG);
								b.setToolTipText("");
								b.setContentAreaFilled(false);
								jp.add(b);
							}
						}
						SELECT_DIALOG.addObjElement(sp);
					}
				} 
			}
		}			
		public LoadAction createLoadAction(String code, JLoadCommand command) {
			LoadAction action = new LoadAction(code, command);
			addLoadAction(action);
			return action;
		}
		
		public void addLoadAction(LoadAction action) {
			loadActions.add(action);
		}
		
		public Vector<LoadAction> getLoadActions() {
			return loadActions;
		}
		
		public void clearLoadActions() {
			loadActions.clear();
		}
	}
	
	private class CreateAction extends JLoadAction
	{
		protected CreateAction(String code, JLoadCommand command)
		{
			super("jload_"+code+command.getBriefName(), command, "create.png", command.getToolbar());
		}
		
		public void actionPerformed(ActionEvent e)
		{
			handleGeneral(command);
		}
	}
	
	private abstract class GeneralAction extends JLoadAction
	{
		protected ArrayList commands = new ArrayList();
		private JLoadCommand useCommand;
		private String inputFilename;
		
		protected GeneralAction(String code, JLoadCommand command, IconProxy iconProxy, boolean toolbar)
		{
			super("jload_"+code+command.getBriefName(), command, iconProxy, toolbar);
		}
		
		protected GeneralAction(String code, JLoadCommand command, String imagename, boolean toolbar)
		{
			super("jload_"+code+command.getBriefName(), command, imagename, toolbar);
		}
		
		protected void addCommand(JLoadCommand command)
		{
			commands.add(0, command);	// add to beginning
		}
		
		protected abstract JLoadCommand getGeneralCommand();
		
		public JLoadCommand getCommand()
		{
			return useCommand;
		}
		
		protected String getInputFilename() { return inputFilename; }
		
		public void actionPerformed(ActionEvent e)
		{
			int[] selected = fileTable.getSelectedRows();
			inputFilename = null;
			
			try
			{
				if (selected.length == 1)
				{
					JLoadManager.Entry entry = currentJLoadFile.getEntryTableModel().getEntry(selected[0]);
					inputFilename = entry.getFilename();
				}
			}
				catch (JLoadFile.JLoadParseException ex)
			{
				System.out.println(ex.getMessage());
				return;
			}		
			// use the first command that accepts the selected file,
			// otherwise the general command
			useCommand = getGeneralCommand();
			
			for (int i=0; i<commands.size(); i++)
			{
				JLoadCommand c = (JLoadCommand)commands.get(i);
				if (c.acceptsInputFilename(inputFilename))
				{
					useCommand = c;
					break;
				}
			}
			useCommand.setInputFilename(inputFilename);
		}
	}
	
	private class ViewAction extends GeneralAction
	{
		File tempFile;
		boolean m_bAbsoluteFilename = false;  // command takes absolute path
		
		protected ViewAction()
		{
			super("JLoadView", JLoadChoosePanel.this.getJLoadCommand("view.marcview"), "view_record.png", true);
		}
		
		protected ViewAction(String code, JLoadCommand command)
		{
			super(code, command, "view_record.png", true);
			m_bAbsoluteFilename = true;
		}
		
		protected JLoadCommand getGeneralCommand() { return command; }
		
		public void updateEnabled() throws JLoadFile.JLoadParseException
		{
			if (!securityEnabled)
			{
				setEnabled(securityEnabled);
				return;
			}
			int[] selected = fileTable.getSelectedRows();
			
			if (m_bAbsoluteFilename
				|| (selected.length <= 1 && selected.length != 0))
				setEnabled(fileSizeOkForSelectedEntries(true, true));
			else
				setEnabled(false);
		}
		
		public void actionPerformed(ActionEvent e)
		{
			super.actionPerformed(e);
			busyCursor();
			JLoadCommand useCommand = getCommand();
			useCommand.prePopulate();
			unbusyCursor();
			
			// an empty input file cannot be viewed
			int[] selected = fileTable.getSelectedRows();
			long fileSize = 1;
			if (selected.length == 1)
			{
				try
				{
					JLoadManager.Entry entry = currentJLoadFile.getEntryTableModel().getEntry(selected[0]);
					entry.getFilename();
					fileSize = entry.getByteSize();
				}
				catch (JLoadFile.JLoadParseException ex)
				{
					System.out.println(ex.getMessage());
				}
			}	
			
			if (fileSize == 0)
			{
				milmsgbox.doWarning(JLoadChoosePanel.this, "Message", m_String.getString("This file is empty, cannot be viewed"));
				useCommand.clear();
			}
			else
			if (useCommand.getName().equals("view.digitype"))
			{
				viewDigiType();	// special function will not display in panel
				JLoadChoosePanel.this.digitypeCommand.clear();
			}
			else
			if (m_bAbsoluteFilename)
			{
				JLoadXValue xval = useCommand.getXValue("InputFile");
				String f = "unknown";
				if (xval != null)
					f = xval.getRelFilename();
				jloadPanel.push(new JLoadViewPanel(currentJLoadFile.getDescription(), useCommand, jloadPanel), useCommand.getBriefName() + f);
			}
			else
			if (getInputFilename().endsWith(".log"))
			{
				// .log file
				iiipanel panel = new JLoadViewPanel.JLoadViewLogPanel(getInputFilename(), jloadPanel);
				jloadPanel.push(panel, getInputFilename());
				panel.startPanel();
			}
			else
			{
				jloadPanel.push(new JLoadViewPanel(currentJLoadFile.getDescription(), useCommand, jloadPanel), useCommand.getBriefName() + getInputFilename());
				if (JLoadViewPanel.getIsFileCorrupted()){
					milmsgbox.doWarning(JLoadChoosePanel.this,"Message",m_String.getString("Cannot view this file -- the file may be invalid or corrupted"));
				}
			}
		}
		
		private void viewDigiType()
		{
			ArrayList entries = getEntries();
			
			JLoadManager.Entry entry = (JLoadManager.Entry)entries.get(0);
			String serverName = entry.getFilename();
			
			try
			{
				// keep the server file's suffix for the temp file,
				// falling back to ".tmp" when it is missing or too short
				int i = serverName.lastIndexOf(".");
				String suffix = ".tmp";
				if (i != -1)
					suffix = serverName.substring(i);
				if (suffix.length() < 4)
					suffix = ".tmp";
				/*
				 * For Sierra Web, put the temp file in the temp
				 * subdirectory of the doc root so the browser can open it
				 */
				if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning())
				{
					tempFile = File.createTempFile("jload", suffix, new File(ClientAgent.getCurrentInstance().getInitData().getTempDirPath()));
					//add temp file to our context so we can delete when we shutdown
					ClientAgent.getCurrentInstance().getTempFiles().add(tempFile.getCanonicalPath());
				}
				else
					tempFile = File.createTempFile("jload", suffix);
				// this will remove the temp file when this VM exits
				tempFile.deleteOnExit();
			}
				catch (IOException e)
			{
				System.out.println(e.getMessage());
				return;
			}
			
			PCDownloadModel.PCDownloadCompletedListener closed = new PCDownloadModel.PCDownloadCompletedListener()
			{
				public void PCDownloadCompleted(PCDownloadModel.PCDownloadCompletedEvent e)
				{
					try
					{
						// open browser
						String url = null;
						if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning())
						{
							url = ClientAgent.getCurrentInstance().getHTMLPage().getDocsURL()+"/temp/"+tempFile.getName();
						}
						else
							url = tempFile.toURL().toString();
						
						if (e.isCancelled() || e.isFailed())
							return;
						BrowserLauncher.openURL(url);
					}
						catch (IOException ex)
					{
						System.out.println(ex.getMessage());
					}
				}
			};
			
			PCDownloadModel down = new PCDownloadModel(JLoadChoosePanel.this, tempFile, serverName);
			down.addPCDownloadCompletedListener(closed);
			down.download();
		}
	}
	
	private class CopyAction extends JLoadAction
	{
		JComboBox inFileComboBox;
		String inFileSuffix;
		JTextField outFileTextField;
		String outFileSuffix;

		String type = null;
		
		public String getType() { if (type != null) return type; return super.getType(); }
		
		protected CopyAction(String code, JLoadCommand command, String type)
		{
			super(code, command, "copy.png", command.getToolbar());
			this.type = type;
		}
		
		protected CopyAction(String code, JLoadCommand command)
		{
			super(code, command, "copy.png", command.getToolbar());
		}
		
		// a null or empty fileSuffix accepts every file
		private void createInFileComboBox(String directory, String filename, String fileSuffix, boolean editable)
		{
			ArrayList a = JLoadManager.getJLoadManager().getJLoadFileEntries(directory);
			ArrayList fa = new ArrayList();
			for (int i=0; i<a.size(); i++)
			{
				JLoadManager.Entry entry = (JLoadManager.Entry)a.get(i);
				if ((fileSuffix == null || fileSuffix.equals("")
					|| entry.getRelFilename().endsWith(fileSuffix))
					&& !entry.isDirectory())
					fa.add(a.get(i));
			}
			Collections.sort(fa);
			inFileComboBox = new SierraJComboBox(fa.toArray());
			if (filename != null && !filename.equals(""))
			{
				// search here for corresponding entry
				Object setDefault = null;
				for (int i=0; i<fa.size(); i++)
				{
					if (filename.equals(((JLoadManager.Entry)fa.get(i)).getRelFilename()))
						{ setDefault = fa.get(i); break; }
				}
				if (setDefault != null)
					inFileComboBox.setSelectedItem(setDefault);
				
				inFileComboBox.setEditable(editable);
			}
			inFileComboBox.addActionListener(new AbstractAction()
			{
				public void actionPerformed(ActionEvent e)
				{
					setOutFilenameFromInCombo();
				}
			});
		}
		
		private void setOutFilenameFromInCombo()
		{
			// this should only operate if the outfilename textfield is empty
			if (!outFileTextField.getText().equals(""))
				return;
			
			JLoadManager.Entry entry = (JLoadManager.Entry)inFileComboBox.getSelectedItem();
			if (entry == null)
				return;
			String v = entry.getRelFilename();
			if (inFileSuffix != null && !inFileSuffix.equals("") && v.endsWith(inFileSuffix))
			{
				v = v.substring(0, v.length() - inFileSuffix.length());
			}
			outFileTextField.setText(v);
		}
		
		private Component[] getInputFileComponents(JLoadXValue inXValue)
		{
			Component[] comps = new Component[2];

			JLoadChoosePanel.this.setInputFilename(command);
			
			String filename = inXValue.getAbrvFilename();
			inFileSuffix = inXValue.getFileSuffix();
			JLabel lab = computil.getJLabel("Copy File:");
			comps[0] = lab;
			if (inXValue.isValueSet())
			{
				comps[1] = new JLabel(filename);
			}
			else
			{
				String directory = inXValue.getDirectory();
				if (directory == null || directory.equals(""))
					directory = JLoadChoosePanel.this.currentJLoadFile.getDirectory();
				createInFileComboBox(directory, filename, inFileSuffix, false);
				comps[1] = inFileComboBox;
			}
			return comps;
		}
		
		public Component[] getOutputFileComponents(JLoadXValue outXValue)
		{
			Component[] comps = new Component[2];
			JLabel lab = computil.getJLabel("To New File:");
			comps[0] = lab;

			String directory = outXValue.getDirectory();   // may need to handle this
			if (directory == null || directory.equals(""))
				directory = JLoadChoosePanel.this.currentJLoadFile.getDirectory();
			String filename = outXValue.getAbrvFilename();
			outFileSuffix = outXValue.getFileSuffix();
			if (filename != null && !filename.equals(""))
			{
				String f = filename;
				// chop off suffix, it will be added again
				if (outFileSuffix != null && filename.endsWith(outFileSuffix))
				{	
					f = f.substring(0, filename.length()-outFileSuffix.length());  // remove suffix
				}
				outFileTextField = new SierraJTextField(f, 20);
			}
			else
			{
				outFileTextField = new SierraJTextField(20);
			}
			JPanel p = new JPanel();
			p.add(outFileTextField);
			if (outFileSuffix != null && !outFileSuffix.equals(""))
				p.add(new JLabel(outFileSuffix));
			comps[1] = p;
			return comps;
		}
		
		public void actionPerformed(ActionEvent e)
		{
			String title = milstring.removeMnemonicIndicator(command.getDescription());
			JLoadXValue inXValue = command.getXValue("InputFile");
			JLoadXValue outXValue = command.getXValue("OutputFile");
			
			GridBagLayout gridbag = new GridBagLayout();
			GridBagConstraints con = new GridBagConstraints();
			JPanel panel = new JPanel(gridbag);
			
			if (computil.getDefaultComponentOrientation().isLeftToRight())
				con.anchor = GridBagConstraints.WEST;
			else
				con.anchor = GridBagConstraints.EAST;
			
			con.gridwidth = 2;  // 2 comps per row
			con.insets = new Insets(0, 0, 10, 0);
			JLabel lab = new JLabel(title);
			Font f = lab.getFont();
			lab.setFont(f.deriveFont(Font.BOLD));
			panel.add(lab);
			gridbag.setConstraints(lab, con);
			
			con.gridwidth = 1;
			con.insets = new Insets(0, 0, 0, 0);
			if (computil.getDefaultComponentOrientation().isLeftToRight())
				con.anchor = GridBagConstraints.WEST;
			else
				con.anchor = GridBagConstraints.EAST;
			
			Component[] comps = getInputFileComponents(inXValue);
			con.gridy = 1;
			panel.add(comps[0]);
			gridbag.setConstraints(comps[0], con);
			panel.add(comps[1]);
			con.gridx = 1;
			con.insets = new Insets(0, 5, 0, 5);   // spacing between the 2 comps in the row
			gridbag.setConstraints(comps[1], con);
			con.insets = new Insets(0, 0, 0, 0);	// reset spacing
			
			comps = getOutputFileComponents(outXValue);
			panel.add(comps[0]);
			con.gridy = 2;
			con.gridx = 0;
			gridbag.setConstraints(comps[0], con);
			panel.add(comps[1]);
			con.gridx = 1;
			gridbag.setConstraints(comps[1], con);
			
			// need to set the outfilename if the user hasn't done so
			if (inFileComboBox != null)
				setOutFilenameFromInCombo();

			milmsgbox mb = new milmsgbox("", milmsgbox.OKORCANCEL_DIALOG);
			mb.setTitleRaw(title);
			mb.addObjElement(panel);
			Object obj = mb.showDialog(JLoadChoosePanel.this);
			mb = null;
			if  ( ((Integer)obj).intValue() == -1 )
			{
				return;
			}
			
			if (inFileComboBox != null)
			{
				JLoadManager.Entry entry = (JLoadManager.Entry)inFileComboBox.getSelectedItem();
				inXValue.setValue(entry.getRelFilename());
			}
			
			String sufx = outXValue.getFileSuffix();
			if (sufx == null) sufx = "";
			outXValue.setValue(outFileTextField.getText() + sufx);
			
			executeCommand();
			
			outXValue.clear();
			inXValue.clear();
			
			JLoadChoosePanel.this.currentJLoadFile.refreshFiles();
		}
		
		private void executeCommand()
		{
			try
			{
				command.validate();			// check command for validity
				
				JLoadCommand.CommandDialog cd = new JLoadCommand.CommandDialog(command, JLoadChoosePanel.this);
				cd.executeCommand();
			}
			catch (JLoadCommand.InvalidCommandException e)
			{
				if (e.getCause() instanceof JLoadXValue.InvalidFileOverwriteException)
				{
					JLoadXValue xval = ((JLoadXValue.InvalidFileOverwriteException)e.getCause()).getSource();
					
					String m = xval.getValue() + " " + m_String.getString("already exists.\nAre you sure you want to overwrite it?");
					milmsgbox mb = new milmsgbox("Overwrite File", milmsgbox.OKORCANCEL_DIALOG);
					mb.addMessage(m);
					Object obj = mb.showDialog(JLoadChoosePanel.this);
					mb = null;
					if (((Integer)obj).intValue() == 0)
					{
						xval.setUserPermitsOverwrite(true);
						executeCommand();
					}
				}
				else
					milmsgbox.doWarning(JLoadChoosePanel.this, "Message", e.getMessage());
			}
		}
		
		public void updateEnabled() throws JLoadFile.JLoadParseException
		{
			if (!securityEnabled)
			{
				setEnabled(securityEnabled);
				return;
			}
			// check if the input file lies in a different directory
			JLoadXValue inXValue = command.getXValue("InputFile");
			String file = inXValue.getFullFilename();
			if (file == null)
			{
				String directory = inXValue.getDirectory();
				if (directory != null && !directory.endsWith("/"))
					directory += "/";
				if (directory == null || directory.equals(JLoadChoosePanel.this.currentJLoadFile.getDirectory()))
				{
					super.updateEnabled();	// the input file is restricted, so ok as a standard copy action
					return;
				}
				else
				{
					setEnabled(true);
					return;
				}
			}
			int i = file.lastIndexOf("/");
			String directory = file.substring(0, i+1);
			if (!directory.equals(JLoadChoosePanel.this.currentJLoadFile.getDirectory()))
				setEnabled(true);
		}
	}
	
	private class DeleteAction extends JLoadAction
	{
		protected DeleteAction(boolean toolbar)
		{
			super("JLoadDelete", "Delete", "&Delete Files", "delete.png", toolbar);
		}
		
		protected DeleteAction(String code, String briefName, String description, IconProxy iconProxy, boolean toolbar)
		{
			super(code, briefName, description, iconProxy, toolbar);
		}
		
		protected String getPrefix(JLoadManager.Entry e)
		{
			String r = e.getRelFilename();
			int i = r.lastIndexOf(".");
			if (i == -1)
				return null;
			return r.substring(0, i);
		}
		
		protected JLoadManager.Entry entryExists(ArrayList entries, JLoadManager.Entry e)
		{
			return entryExists(entries, e.getFilename());
		}
		
		protected JLoadManager.Entry entryExists(ArrayList entries, String fullPath)
		{
			for (int i=0; i<entries.size(); i++)
			{
				JLoadManager.Entry t = (JLoadManager.Entry)entries.get(i);
				if (t.getFilename().equals(fullPath))
					return t;
			}
			return null;
		}
		
		/**
			Gets a certain subset of the entries passed in and adds
			other entries with the same prefix as the entry if the
			other entry is an error type entry.
		*/
		protected ArrayList getEntriesWithErrs(ArrayList entries)
		{
			HashMap prefixAdds = new HashMap();
			for (int i=0; i<entries.size(); i++)
			{
				JLoadManager.Entry entry = (JLoadManager.Entry)entries.get(i);
				String p = getPrefix(entry);
				
				// this set is all files with p prefix
				ArrayList all = JLoadChoosePanel.this.currentJLoadFile.getEntriesWithPrefix(p);
				boolean allPresent = true;
				for (int j=0; j<all.size(); j++)
				{
					JLoadManager.Entry e = (JLoadManager.Entry)all.get(j);
					if ( !e.getRelFilename().endsWith(".errs")  // remove these files
					&& !e.getRelFilename().endsWith(".errlog")  // (but file is only deleted if all it's partners are deleted too)
					&& entryExists(entries, e) == null)  // this file is not in the set selected
					{
						allPresent = false;
						break;
					}
				}

				if (allPresent)
				{
					// we can delete errs files
					prefixAdds.put(p, p);
				}
			}
			
			// now we have a set of prefixes that we should also use for adding errs
			Iterator iter = prefixAdds.keySet().iterator();
			ArrayList entriesWithErr = new ArrayList(entries);
			while (iter.hasNext())
			{
				String p = (String)iter.next();
				// this set is all files with p prefix
				ArrayList all = JLoadChoosePanel.this.currentJLoadFile.getEntriesWithPrefix(p);
				for (int i=0; i<all.size(); i++)
				{
					JLoadManager.Entry e = (JLoadManager.Entry)all.get(i);
					if ((e.getRelFilename().endsWith(".errs")
						|| e.getRelFilename().endsWith(".errlog"))
					     && entryExists(entriesWithErr, e) == null)
						 entriesWithErr.add(e);
				}
			}
			return entriesWithErr;
		}
		
		public void actionPerformed(ActionEvent e)
		{
			ArrayList entries = getEntries();
			ArrayList allEntries = getEntriesWithErrs(entries);
			Collections.sort(allEntries);
			
			// all good set together, now we need to display for
			// delete dialog
			StringBuffer sb = new StringBuffer();
			for (int i=0; i<allEntries.size(); i++)
			{
				JLoadManager.Entry entry = (JLoadManager.Entry)allEntries.get(i);
				sb.append(entry.getName());
				sb.append("\n");
			}
			JPanel panel = new JPanel(new BorderLayout());	
			panel.add(computil.getJLabel("Are you sure you want to delete the following files?"), BorderLayout.NORTH);
			computil.applyComponentOrientation(panel);
			boolean l2r = computil.isLeftToRight(panel);
			if (l2r)
			{
				JTextArea ta = new JTextArea(sb.toString());
				ta.setRows(16);
				ta.setBorder(new EmptyBorder(5,5, 5,5));   // set border around text area
				panel.add(new JScrollPane(ta), BorderLayout.CENTER);
			}
			else
			{
				JTextPane tp = new JTextPane();
				tp.setText(sb.toString());
				tp.setBorder(new EmptyBorder(5,5, 5,5));   // set border around text area
				panel.add(new JScrollPane(tp), BorderLayout.CENTER);
			}
			milmsgbox mb = new milmsgbox("Delete Files", milmsgbox.OKORCANCEL_DIALOG);
			mb.addObjElement(panel);
			Object obj = mb.showDialog(JLoadChoosePanel.this);
			mb = null;
			if (((Integer)obj).intValue() == 0)
			{
				executeDelete(allEntries);
				JLoadChoosePanel.this.currentJLoadFile.refreshFiles();
			}
		}
		
		private boolean executeDelete(ArrayList allEntries)
		{
			busyCursor();
			JLoadCommand removeCommand = JLoadChoosePanel.this.getJLoadCommand("exec.rm");
			
			// run the remove command for each file
			JLoadXValue inxval = removeCommand.getXValue("InputFile");
			for (int i=0; i<allEntries.size(); i++)
			{
				JLoadManager.Entry e = (JLoadManager.Entry)allEntries.get(i);
				inxval.setValue(e.getFilename());
				try
				{
					removeCommand.executeBlocked();
				}
					catch (JLoadCommand.InvalidCommandException ex)
				{
					milmsgbox.doWarning(JLoadChoosePanel.this, "Message", ex.getMessage() );
					unbusyCursor();
					return false;
				}
			}
			unbusyCursor();
			return true;
		}
		
		public String getType()     { return "internal"; }
		public String getBriefName(){ return m_String.getString("&Delete"); }
		public String getDescription(){ return m_String.getString("&Delete"); }
		
		public void updateEnabled() throws JLoadFile.JLoadParseException
		{
			if (!securityEnabled)
			{
				setEnabled(securityEnabled);
				return;
			}
			int[] selected = fileTable.getSelectedRows();
			
			if (selected.length > 0)
				setEnabled(fileSizeOkForSelectedEntries(false, false));
			else
				setEnabled(false);
		}
	}
	
	private class PCUploadAction extends JLoadAction
	{
		private JFileChooser fileChooser = new SierraJFileChooser();
		private ProgressMonitor progressMonitor;
		private File localFile;
		private String serverPath;
		
		protected PCUploadAction(String code, boolean toolbar)
		{
			this(code, "Get PC", "Upload files from PC (&1)", "tbjloadget.png", toolbar);
		}
		
		protected PCUploadAction(String code, String briefName, String description, String imageName, boolean toolbar)
		{
			super(code, briefName, description, imageName, toolbar);
			
			fileChooser.setApproveButtonText(m_String.getString("&Upload"));
			fileChooser.setApproveButtonMnemonic(m_String.getMnemonic("&Upload"));
			fileChooser.setMultiSelectionEnabled(true);
		}
		
		public void actionPerformed(ActionEvent e)
		{
			// choose file for upload
			int r = fileChooser.showDialog(JLoadChoosePanel.this, m_String.getString("&Upload"));
			if (r != JFileChooser.APPROVE_OPTION) return;  // dialog cancelled
			
			File[] files = fileChooser.getSelectedFiles();
			for (int i=0; i<files.length; i++)
			{
				boolean s = uploadFile(files[i]);
				if (!s)
					break;
			}
		}
		
		private boolean uploadFile(File file)
		{
			String serverName = file.getName();
			// ask for rename if (suffix isn't legal)
			Object[] args = new Object[] {serverName};
			String fname = JLoadChoosePanel.this.currentJLoadFile.getDirectory() + serverName;
			
			ArrayList suffixes = JLoadChoosePanel.this.currentJLoadFile.getAcceptedSuffixes();
			if (!JLoadChoosePanel.this.currentJLoadFile.acceptsFilename(fname)
				&& suffixes.size() != 0)
			{
				// doesn't match any accepted input
				JPanel panel = new JPanel(new BorderLayout());
				panel.add(new JLabel(m_String.format("Please choose an accepted suffix for %0:", args)), BorderLayout.NORTH);
				JPanel flow = new JPanel();
				JTextField jt = new SierraJTextField(serverName, 20);
				JComboBox cbox = new SierraJComboBox(suffixes.toArray());
				flow.add(jt);
				flow.add(cbox);
				panel.add(flow, BorderLayout.CENTER);
				
				milmsgbox mb = new milmsgbox("Rename File", milmsgbox.OKORCANCEL_DIALOG);
				mb.addObjElement(panel);
				Object obj = mb.showDialog(JLoadChoosePanel.this);
				mb = null;
				if (( (Integer)obj).intValue() != 0)
					return false;
				serverName = jt.getText() + (String)cbox.getSelectedItem();
			}
			
			String nm = JLoadChoosePanel.this.currentJLoadFile.getDirectory() + serverName;
			JLoadManager.Entry entry = JLoadChoosePanel.this.currentJLoadFile.getEntry(nm);
			
			if (entry != null)
			{
				args[0] = serverName;
				milmsgbox mb = new milmsgbox("Overwrite File", milmsgbox.OKORCANCEL_DIALOG);
				mb.addMessage(m_String.format("Are you sure you want to overwrite %0?", args));
				Object obj = mb.showDialog(JLoadChoosePanel.this);
				mb = null;
				if (((Integer)obj).intValue() == -1)
					return false;
			}
			
			PCUploadModel uploadModel = new PCUploadModel(JLoadChoosePanel.this, file, JLoadChoosePanel.this.currentJLoadFile.getDirectory() + serverName);
			uploadModel.addPCUploadCompletedListener(new PCUploadModel.PCUploadCompletedListener()
			{
				public void PCUploadCompleted(PCUploadModel.PCUploadCompletedEvent e)
				{
					JLoadChoosePanel.this.currentJLoadFile.refreshFiles();
				}
			});
			uploadModel.upload();
			
			return true;
		}
		
		public String getType()     { return "get"; }
		public String getBriefName(){ return "Get PC"; }
		public String getDescription(){ return "Upload files from PC (&1)"; }
		
		public void updateEnabled()
		{
			if (!securityEnabled)
			{
				setEnabled(securityEnabled);
				return;
			}
			setEnabled(true);
		}
	}
	
	private class PCDownloadAction extends JLoadAction
	{
		protected PCDownloadAction(String code, boolean toolbar)
		{
			this(code, "Put PC", "Download files to PC (&2)", "tbjloadput.png", toolbar);
		}
		
		protected PCDownloadAction(String code, String briefName, String description, String imagename, boolean toolbar)
		{
			super(code, briefName, description, imagename, toolbar);
		}
		
		protected PCDownloadAction(String code, String briefName, String description, IconProxy iconProxy, boolean toolbar)
		{
			super(code, briefName, description, iconProxy, toolbar);
		}
		
		public void actionPerformed(ActionEvent e)
		{
			ArrayList entries = getEntries();
			
			if (entries.size() == 1)
			{
				JLoadManager.Entry entry = (JLoadManager.Entry)entries.get(0);
				final String serverName = entry.getFilename();
				final PCDownload download = new PCDownload(JLoadChoosePanel.this, serverName);
				Thread thread = new Thread("download single")
				{
					public void run()
					{
						if (!download.download())
							return;
						Thread dthread = download.getDownloadThread();
						while (!download.underway() || dthread.isAlive())
						{
							try { Thread.sleep(300); } catch (InterruptedException ie) {}
						}
						if (deleteFileIfCancelled(download))
							return;
						if (downloadHandler != null)
							downloadHandler.browserDownload(download, serverName, "", "");
					}
				};
				thread.start();
			}
			else if (entries.size() > 1)
			{
				final ProgressDialog pdialog = new ProgressDialog(getTopLevelFrame(), "Downloading files to PC", true, true);
				pdialog.setMaximum(entries.size());
				final ProgressDialog.Task thread = new DownloadTask(entries, pdialog);
				Thread download_thread = new Thread("download multiple")
				{
					public void run()
					{
						pdialog.setIndeterminate(false);
						pdialog.setTask(thread);
						pdialog.pack();
						// blocks until task is finished or cancelled
						pdialog.getValue();
					}
				};
				download_thread.start();
			}
			else
			{
				System.out.println("JLoadChoosePanel.PCDownloadAction: nothing selected.  Put PC should be disabled.");
			}
		}
		
		
		public String getType()     { return "put"; }
		public String getBriefName(){ return "Put PC"; }
		public String getDescription(){ return "Download files to PC (&2)"; }
		
		public void updateEnabled() throws JLoadFile.JLoadParseException
		{
			if (!securityEnabled)
			{
				setEnabled(securityEnabled);
				return;
			}
			int[] selected = fileTable.getSelectedRows();
			if (selected.length >= 1)
				setEnabled(fileSizeOkForSelectedEntries(false, false));
			else
				setEnabled(false);
		}
	}

	/**
	 * This method deletes the file of the given download if it was cancelled.
	 *
	 * @param		download		(in) {@link PCDownload PCDownload} instance
	 * @return		true if the download was cancelled
	 */
	private boolean deleteFileIfCancelled(PCDownload download) {
		if (download.wasCancelled()) {
			final File file = download.getFile();
			if (!file.delete()) {
				System.out.println("Failed to delete partially downloaded file: " + file);
			}
			return true;
		}
		return false;
	}
	
	private class DownloadTask extends ProgressDialog.Task
	{
		ArrayList entries;
		ProgressDialog pdialog;
		Component label = computil.getJLabel("   Please wait while files are downloaded   ");
		
		DownloadTask(ArrayList entries, ProgressDialog pdialog)
		{
			this.entries = entries;
			this.pdialog = pdialog;
		}
		
		public void doTask()
		{
			Iterator it = entries.iterator();
			JFileChooser chooser = null;
			boolean reuse_destination = false;
			int i=0;
			setValue(0);
			PCDownload download = null;
			while (it.hasNext())
			{
				JLoadManager.Entry entry = (JLoadManager.Entry)it.next();
				final String serverName = entry.getFilename();

				if (download == null)
					download = new PCDownload(JLoadChoosePanel.this, serverName);
				else
					download.setServerPath(serverName);

				if (!download.download(reuse_destination, true))
					break;
				// we reuse the destination for the rest of the downloads
				reuse_destination = true;
				Thread dthread = download.getDownloadThread();
				if (dthread != null)
				{
					pdialog.setEnabled(false);	// don't let users switch files while transfer goes on
					while (!download.underway() || dthread.isAlive())
					{
						try { Thread.sleep(300); } catch (InterruptedException ie) {}
					}
					pdialog.setEnabled(true);
					if (deleteFileIfCancelled(download)) {
						break;
					}
					if (downloadHandler != null)
						downloadHandler.browserDownload(download, serverName, "", "");
				}
				if (!pdialog.isVisible())
					break;
				i++;
				setValue(i);
			}
		}
		
		public Component getComponent()
		{	
			return label;
		}
		
		public int getMaximumValue()
		{
			return entries.size();
		}
	}
	
	private class RenameAction extends DeleteAction
	{
		JTextField prefixField;
		ArrayList allEntries;
		JDialog dialog;
		String originalPrefix;
		
		protected RenameAction(boolean toolbar)
		{
			super("JLoadRename", "Rename", "&Rename Files", null, toolbar);
		}
		
		public void actionPerformed(ActionEvent e)
		{
			ArrayList entries = getEntries();
			JLoadManager.Entry entry = (JLoadManager.Entry)entries.get(0);	// rename should only accept one file
			originalPrefix = getPrefix(entry);
			if (originalPrefix == null)
				originalPrefix = entry.getRelFilename();
			allEntries = JLoadChoosePanel.this.currentJLoadFile.getEntriesWithPrefix(originalPrefix);
			if (getPrefix(entry) == null)	// a name without a dot is no entry with that prefix
				allEntries.add(entry);
			Collections.sort(allEntries);
			
			JPanel panel = new JPanel(new BorderLayout());
			JPanel flow = new JPanel();
			prefixField = new SierraJTextField(originalPrefix, 20);
			flow.add(computil.getJLabelFor("&Enter new filename:", prefixField));
			flow.add(prefixField);
			flow.add(new JLabel(entry.getRelFilename().substring(originalPrefix.length())));
			panel.add(flow, BorderLayout.NORTH);
			panel.add(computil.getJLabel("The following files will be renamed:"), BorderLayout.CENTER);
			
			JTextArea ta = new JTextArea(getListingString(allEntries));
			// limit rows in ta
			ta.setRows(16);
			panel.add(new JScrollPane(ta), BorderLayout.SOUTH);
			ta.setEditable(false);
			Font f = ta.getFont();
			ta.setFont(new Font("monospaced", f.getStyle(), f.getSize()));
			ta.setBorder(new EmptyBorder(5,5, 5,5));   // set border around text area
			
			JButton[] options = new JButton[2];
			options[0] = computil.getJButton("&OK");
			options[1] = computil.getJButton("&Cancel");
			
			options[0].addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					String newPrefix = prefixField.getText();
					if (!originalPrefix.equals(newPrefix)
						 && !newPrefix.equals(""))
					{
						// call rename actions
						if (checkForOverwrittenFiles(allEntries, newPrefix))
						{
							executeRename(allEntries, newPrefix);
							JLoadChoosePanel.this.currentJLoadFile.refreshFiles();
							dialog.dispose();
						}
					}
				}
			});
			options[1].addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					dialog.dispose();
				}
			});
			JOptionPane jo = new JOptionPane(panel,
							 JOptionPane.QUESTION_MESSAGE,
							 JOptionPane.OK_CANCEL_OPTION,
							 null,
			                                 options,
							 options[0]);
			dialog = jo.createDialog(JLoadChoosePanel.this, m_String.getString("Rename Files"));
			dialog.show();
		}
		
		private boolean executeRename(ArrayList allEntries, String newPrefix)
		{
			busyCursor();
			JLoadCommand mvCommand = JLoadChoosePanel.this.getJLoadCommand("prep.mv7");
			
			// run the move command for each file
			JLoadXValue inxval = mvCommand.getXValue("InputFile");
			JLoadXValue outxval = mvCommand.getXValue("OutputFile");
			for (int i=0; i<allEntries.size(); i++)
			{
				JLoadManager.Entry e = (JLoadManager.Entry)allEntries.get(i);
				inxval.setValue(e.getFilename());
				String r = e.getRelFilename();
				int d = r.lastIndexOf(".");
				String f = e.getDirectory() + newPrefix + (d == -1 ? "" : r.substring(d));
				outxval.setValue(f);
				
				try
				{
					mvCommand.executeBlocked();
				}
					catch (JLoadCommand.InvalidCommandException ex)
				{
					milmsgbox.doWarning(JLoadChoosePanel.this, "Message", ex.getMessage() );
					unbusyCursor();
					return false;
				}
			}
			unbusyCursor();
			return true;
		}
		
		private boolean checkForOverwrittenFiles(ArrayList allEntries, String newPrefix)
		{
			ArrayList ovrwt = getOverwrittenFiles(allEntries, newPrefix);
			if (ovrwt.size() != 0)
			{
				JPanel panel = new JPanel(new BorderLayout());
				JPanel pan = new JPanel(new BorderLayout());
				pan.add(computil.getJLabel("Files of this name already exist."), BorderLayout.NORTH);
				pan.add(computil.getJLabel("Are you sure you want to overwrite the following files?"), BorderLayout.SOUTH);
				panel.add(pan, BorderLayout.NORTH);
				JTextArea ta = new JTextArea(getListingString(ovrwt));
				ta.setRows(16);
				ta.setEditable(false);
				Font f = ta.getFont();
				ta.setFont(new Font("monospaced", f.getStyle(), f.getSize()));
				ta.setBorder(new EmptyBorder(5,5, 5,5));   // set border around text area
				panel.add(new JScrollPane(ta), BorderLayout.CENTER);
				
				milmsgbox mb = new milmsgbox("Overwrite File(s)", milmsgbox.OKORCANCEL_DIALOG);
				mb.addObjElement(panel);
				Object obj = mb.showDialog(JLoadChoosePanel.this);
				mb = null;
				if (((Integer)obj).intValue() == -1)
					return false;
			}
			return true;
		}
		
		private ArrayList getOverwrittenFiles(ArrayList allEntries, String prefix)
		{
			ArrayList posOverwrites = JLoadChoosePanel.this.currentJLoadFile.getEntriesWithPrefix(prefix);
			
			ArrayList ovrwt = new ArrayList();
			for (int i=0; i<allEntries.size(); i++)
			{
				JLoadManager.Entry e = (JLoadManager.Entry)allEntries.get(i);
				String r = e.getRelFilename();
				int j = r.lastIndexOf(".");
				String s = (j == -1) ? "" : r.substring(j);
				String n = e.getDirectory() + prefix + s;
				JLoadManager.Entry oe = entryExists(posOverwrites, n);
				if (oe == null && j == -1)	// posOverwrites holds no name without a dot
					oe = JLoadManager.getJLoadManager().getJLoadFileEntry("", n);
				if (oe != null)
					ovrwt.add(oe);
			}
			return ovrwt;
		}
		
		public String getType()     { return "internal"; }
		public String getBriefName(){ return "Rename"; }
		public String getDescription(){ return "Rename"; }
		
		public void updateEnabled() throws JLoadFile.JLoadParseException
		{
			if (!securityEnabled)
			{
				setEnabled(securityEnabled);
				return;
			}
			int[] selected = fileTable.getSelectedRows();
			if (selected.length == 1)
				setEnabled(fileSizeOkForSelectedEntries(true, true));
			else
				setEnabled(false);
		}
	}
	
	private class ExecAction extends JLoadAction
	{
		
		protected ExecAction(String code, JLoadCommand command)
		{
			super("jload_"+code+command.getBriefName(), command, "tbjloadexec.png", command.getToolbar());
		}
		
		public void actionPerformed(ActionEvent e)
		{
			handleGeneral(command);
		}
	}
	
	private class EditAction extends GeneralAction
	{
		boolean m_bAbsoluteFilename = false;   // command takes absolute path
		
		protected EditAction()
		{
			super("JLoadEdit", JLoadChoosePanel.this.getJLoadCommand("edit.textedit"), "edit.png", true);
		}
		
		protected EditAction(String code, JLoadCommand command)
		{
			super(code, command, "edit.png", true);
			m_bAbsoluteFilename = true;
		}
		
		protected JLoadCommand getGeneralCommand() { return command; }
		
		public void actionPerformed(ActionEvent e)
		{
			if (commands.size() == 1 && !m_bAbsoluteFilename)
			{
				// a single command that doesn't accept an inputfile
				// is run directly
				JLoadCommand c = (JLoadCommand)commands.get(0);
				if (!c.acceptsInputFilename())	// doesn't accept any filenames
				{
					handleGeneral(c);	// then just use this
					return;
				}
			}
			
			super.actionPerformed(e);

			JLoadCommand useCommand = getCommand();
			useCommand.prePopulate();
			
			handleGeneral(useCommand);	// edit is wrapped in handleGeneral (see below)
		}
		
		public void updateEnabled() throws JLoadFile.JLoadParseException
		{
			if (!securityEnabled)
			{
				setEnabled(securityEnabled);
				return;
			}
			if (commands.isEmpty())
			{
				if (m_bAbsoluteFilename 
					&& !getGeneralCommand().acceptsInputFilename())
				{
					setEnabled(true);
					return;
				}
			}
			else if (commands.size() == 1)
			{
				JLoadCommand c = (JLoadCommand)commands.get(0);
				if (!c.acceptsInputFilename())
				{
					setEnabled(true);
					return;
				}
			}
			
			int[] selected = fileTable.getSelectedRows();
			
			if (selected.length != 1)
			{
				// if this is an absolute editor
				if (m_bAbsoluteFilename)
				{
					setEnabled(fileSizeOkForSelectedEntries(false, true));
				}
				else
					setEnabled(false);
				return;
			}
			
			JLoadManager.Entry entry = currentJLoadFile.getEntryTableModel().getEntry(selected[0]);
			String inFile = entry.getFilename();
			
			if (inFile.startsWith("m.marcload.")
				|| entry.isSizeBiggerThanInt())
			{
				setEnabled(false);
				return;
			}
			
			for (int i=0; i<commands.size(); i++)
			{
				JLoadCommand c = (JLoadCommand)commands.get(i);
				if (c.acceptsInputFilename(inFile))
				{
					setEnabled(true);
					return;
				}
			}
			setEnabled(false);
		}
	}
	
	private class FTPAction extends JLoadAction
	{
		private FTP.Direction dir;
		private iiidialog diag;
		FTPClientModel model;
		
		protected FTPAction(FTP.Direction dir, String code, JLoadCommand command, String imagename)
		{
			super(code, command, imagename, command.getToolbar());
			this.dir = dir;
		}
		
		private class SuffixFilter implements FTP.File.Filter
		{
			private String suffix;
			
			SuffixFilter(String suffix)
			{
				this.suffix = suffix;
			}
			
			public boolean accept(FTP.File file)
			{
				if (file.getName().endsWith(suffix))
					return true;
				return false;
			}
		}
		
		private class FilenameFilter implements FTP.File.Filter
		{
			private String m_sFilename;
			private boolean m_bNavigable;
			
			FilenameFilter(String filename, boolean navigable)
			{
				this.m_sFilename = filename;
				m_bNavigable = navigable;
			}
			
			public boolean accept(FTP.File file)
			{
				if (file.getName().equals(m_sFilename)) return true;
				return m_bNavigable && file.isDirectory();
			}
		}
		
		public void updateEnabled() throws JLoadFile.JLoadParseException
		{
			if (!securityEnabled)
			{
				setEnabled(securityEnabled);
				return;
			}
			if (command.getType().equals("get"))
				setEnabled(true);
			else if (fileTable != null)
				setEnabled(fileSizeOkForSelectedEntries(false, false));
			else 
				setEnabled(false);
		}
		
		public void actionPerformed(ActionEvent e)
		{
			model = new FTPClientModel();
			model.setTransferAllowed(FTP.PUT, false);
			model.setTransferAllowed(FTP.GET, false);
			model.setTransferAllowed(dir, true);
			model.setMultiTransfer(true);
			// if an option is defined externally, we will set these things, even if
			// we are unable to make a connection
			
			JLoadXValue xval = command.getXValue("RemoteFilename");
			if (xval != null && !xval.getValue().equals(""))
				model.setForcedRemoteFilename(new FTP.File(xval.getValue()));
			
			xval = command.getXValue("Login");
			if (xval != null && !xval.getValue().equals(""))
				model.setDefaultUser(xval.getValue());
	
			xval = command.getXValue("Password");
			if (xval != null && !xval.getValue().equals(""))
				model.setDefaultPassword(xval.getValue());
			
			xval = command.getXValue("Account");
			if (xval != null && !xval.getValue().equals(""))
				model.setDefaultAccount(xval.getValue());
			
			model.setStartLocalDir(JLoadChoosePanel.this.currentJLoadFile.getDirectory());
			
			xval = command.getXValue("Hostname");
			if (xval != null && !xval.getValue().equals(""))
				model.setDefaultHost(new FTP.Host(xval.getValue()));
			
			model.setLocalNavigable(false);
			
			// restricted or unrestricted
			xval = command.getXValue("RestrictRemoteNav");
			if (xval != null && xval.getValue().equals("true"))
				model.setRemoteNavigable(false);
			else
				model.setRemoteNavigable(true);
			
			if (dir == FTP.PUT)
			{
				xval = command.getXValue("InputFile");
				String v = null;
				if (xval != null) v = xval.getValue();
				if (v != null)
				{
					FTP.File f = new FTP.File(v);
					model.setForcedLocalFilename(f);
					model.setLocalFileFilter(new FilenameFilter(f.getName(), model.isLocalNavigable()));
				}
				else if (xval != null && xval.getFileSuffix() != null)
				{
					model.setLocalFileFilter(new SuffixFilter(xval.getFileSuffix()));
				}
			}
			else if (dir == FTP.GET)
			{
				xval = command.getXValue("OutputFile");
				String v = null;
				if (xval != null) v = xval.getValue();
				if (v != null)
					model.setForcedLocalFilename(new FTP.File(v));
				else if (xval.getFileSuffix() != null)
				{
					String suf = xval.getFileSuffix();
					if (suf.startsWith(".")) suf = suf.substring(1);
					model.setForcedLocalExtension(suf);
				}
				if (model.getForcedRemoteFilename() != null)
					model.setRemoteFileFilter(new FilenameFilter(model.getForcedRemoteFilename().getName(), model.isRemoteNavigable()));
				
				xval = command.getXValue("InterpretZeroRemoteFilesAsFailure");
				if (xval != null && !xval.getValue().equals("true"))
					model.setInterpretZeroRemoteFilesAsFailure(false);
				else
					model.setInterpretZeroRemoteFilesAsFailure(true);
			}
			
			xval = command.getXValue("RemoteDirectory");
			if (xval != null)
			{
				String v = xval.getValue();
				if (v != null)
					model.setStartRemoteDir(v);
			}

			xval = command.getXValue("TransferType");
			if (xval != null)
			{
				String v = xval.getValue();
				if (v != null)
				{
					if (v.equals("binary"))
						model.setDefaultTransferType(FTP.TransferType.BINARY);
					else if (v.equals("ascii"))
						model.setDefaultTransferType(FTP.TransferType.ASCII);
					else if (v.equals("ebcdic"))
						model.setDefaultTransferType(FTP.TransferType.EBCDIC);
				}
			}

			show(model);
		}
		
		private void show(FTPClientModel model)
		{
			FTPClient client = new FTPClient(null, model, true);
			diag = client.createDialog(JLoadChoosePanel.this);
			String desc = milstring.removeMnemonicIndicator(command.getDescription());
			Font f = diag.getModeLabel().getFont();
			diag.getModeLabel().setFont(f.deriveFont(f.getSize2D()-4));
			diag.getModeLabel().setText(desc);
			diag.show();
			
			// in case something was downloaded/updated
			JLoadChoosePanel.this.currentJLoadFile.refreshFiles();
		}
	}
	
	private class JLoadFileTable extends BasicTable
	{
		NumberRenderer m_NumberRenderer = new NumberRenderer();
		DateRenderer m_DateRenderer = null;
		ByteSizeRenderer m_ByteSizeRenderer = null;
		
		public JLoadFileTable()
		{
			super(new JLoadFileTableModel());
			m_DateRenderer = new DateRenderer();
			m_ByteSizeRenderer = new ByteSizeRenderer();
		}
		
		public JLoadFileTable(TableModel newModel)
		{
			super(newModel);
			m_DateRenderer = new DateRenderer();
			m_ByteSizeRenderer = new ByteSizeRenderer();
		}
		
		public TableCellRenderer getCellRenderer(int row, int column)
		{
			if (column == 0)
				return m_NumberRenderer;
			else if (column == 4)
				return m_DateRenderer;
			else if (column == 3)
				return m_ByteSizeRenderer;
			
			return super.getCellRenderer(row, column);
		}

		public JToolTip createToolTip()
        {
            if (!BasicTable.areTooltipsEnabled()) 
            	return null;
            
			JToolTip tip = new JToolTip();
			tip.setComponent(this);
			return tip;
		}
		
        public String getToolTipText(MouseEvent e)
        {
        	if(!BasicTable.areTooltipsEnabled()) 
        		return null;
        	
        	Object source = e.getSource();
			int row = rowAtPoint(e.getPoint());
			if (thisTooltipsEnabled()) {
				int column = columnAtPoint(e.getPoint());

				if ((column == 3) && (source instanceof JLoadFileTable)) {
					Object value = ((JLoadFileTable)source).getModel().getValueAt(row,3);
					if (value != null) {
						if (((Long) value).longValue() > 4294967294.0) {
							return m_String.getString("File is too large to process");
						}
					}
				}
			}
			return null;
		}
    }

	private class DateRenderer extends SierraDefaultTableCellRenderer
    {
	
	public DateRenderer()
	    {
	    }

	public java.awt.Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
	    if (value != null && value instanceof Calendar)
		{
		    Calendar c = (Calendar)value;
		    
		    String s = datefield.format(c, true);
		    
		    return super.getTableCellRendererComponent(table, s, isSelected, hasFocus, row, column);
		}
	    return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}
    }
	
	private class ByteSizeRenderer extends SierraDefaultTableCellRenderer
    {
		
		public ByteSizeRenderer()
		{
		}
		
		public java.awt.Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{		
			boolean largeValue = false;
			if (value != null) {
				if (((Long) value).longValue() > 4294967294.0) {
					largeValue = true;
				}
			}
			if (isSelected)
			{
				setBackground(table.getSelectionBackground());
				setForeground(largeValue?(optionscache.getInstance().getColor(OptionKey.EDITOR_INVALID_COLOR)):
					 table.getSelectionForeground());
			}
			else
			{
				setBackground(table.getBackground());
				setForeground(largeValue?(optionscache.getInstance().getColor(OptionKey.EDITOR_INVALID_COLOR)):
					table.getForeground());
			}
			
			setValue(value);
			
			return this;
		}
    }
	
	private void updateJLoadList()
	{
		String defaultCode = getDefaultJLoadCode(m_JLoadType);
		updateJLoadList(m_JLoadType, m_JLoadListModel, m_JLoadList, defaultCode);
	}
	
	public static SierraPopComboBox getJLoadListComponent(JLoadType jloadType)
	{
		PopModel jloadListModel = new DefaultPopModel();
		String code = getDefaultJLoadCode(jloadType);
	    SierraPopComboBox jloadList;
		if(AppContext.isWebSkin())
			jloadList = new SWPopComboBox();
	    else
			jloadList = new PopComboBox();
		
		// Set the model.
		jloadList.asComponent().setEditable(false);
		jloadList.displayDesc();
		// Load the objects into the combo box.
        if ( jloadListModel.size() > 0 )
		{
            jloadList.setPopModel(jloadListModel, 0);
        }
        else
		{
            jloadList.setPopModel(jloadListModel);
        }
		updateJLoadList(jloadType, jloadListModel, jloadList, code);		
		
		return jloadList;
	}

	private static String getDefaultJLoadCode(JLoadType jloadType)
	{
		loginOptions m_OptFile = optionscache.getInstance();
		
		return m_OptFile.getValue(jloadType.getFileDefault());
	}
	
	private static ArrayList getDisplayCodes(JLoadType jloadType)
	{
		loginOptions m_OptFile = optionscache.getInstance();
		
		ArrayList displayCodes =
			JLoadOptionsPanel.getDisplayCodes(m_OptFile, jloadType.getFileSelection());	
		
		return displayCodes;
	}
	
	private static	void updateJLoadList(JLoadType jloadType, PopModel jloadListModel, SierraPopComboBox jloadList, String code)
	{
		// without a default code, keep the current selection of the combo box
		if (code == null && jloadList != null)
			code = jloadList.getSelectedCode();
		
		jloadListModel.removeAll(); // XXX should probably update instead of doing this
		ArrayList a = JLoadManager.getJLoadManager().getJLoadList(jloadType);
		DefaultPopModel.Entry selectedEntry = null;
		ArrayList els = new ArrayList();
		ArrayList displayCodes = getDisplayCodes(jloadType);
		for (int i=0; i<a.size(); i++)
		{
			JLoadFile jlf = (JLoadFile)a.get(i);
			
			if (!displayCodes.contains(jlf.getCode()))
				continue;
			String c = jlf.getCode();
			if (c.startsWith(jloadType.getPrefix()))
				c = c.substring(jloadType.getPrefix().length()+1);  // plus period
			String desc = jlf.getDescription();
			if (desc == null) desc = "";
			DefaultPopModel.Entry e = new DefaultPopModel.Entry(jlf.getCode(),  // code won't be useful to user
							    desc, "(" + c + ")");
			if (code != null && jlf.getCode().equals(code))
				selectedEntry = e;
			els.add(e);
		}
		// sort by description, then by code
		Collections.sort(els, 
			new Comparator()
			{
				public int compare(Object a, Object b)
				{
					int c = ((DefaultPopModel.Entry)a).getDescription().compareTo(((DefaultPopModel.Entry)b).getDescription()); 
					if (c == 0)
						return ((DefaultPopModel.Entry)a).getCode().compareTo(((DefaultPopModel.Entry)b).getCode());
					else return c;
				}	
				
				public boolean equals(Object a, Object b)
				{
					boolean e = ((DefaultPopModel.Entry)a).getDescription().equals(((DefaultPopModel.Entry)b).getDescription());
					if (e)
						return ((DefaultPopModel.Entry)a).getCode().equals(((DefaultPopModel.Entry)b).getCode());
					else return e;
				}
			}
		);
		for (int i=0; i<els.size(); i++)
			jloadListModel.add((DefaultPopModel.Entry)els.get(i));
		
		if (jloadList != null)
		{
			jloadList.setPopModel(jloadListModel);
			if (selectedEntry != null)
				jloadList.asComponent().setSelectedItem(selectedEntry);
			else if (jloadListModel.size() > 0)
				jloadList.asComponent().setSelectedIndex(0);
		}
	}
    
	public JLoadChoosePanel(JLoadPanel jloadPanel, JLoadType jloadType)
	{
		this.jloadPanel = jloadPanel;
		m_JLoadType = jloadType;
		
		m_bIsWebMaster = jloadType.getPrefix().equals("webmaster");

		JLoadOptionsPanel.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				updateJLoadList();     // refresh the process list from the options
				JLoadChoosePanel.this.list_changed = true;
			}
		});
		
	    m_JLoadListModel = new DefaultPopModel();
	    if(AppContext.isWebSkin())
		   m_JLoadList = new SWPopComboBox();
	    else
		   m_JLoadList = new PopComboBox();

		// Set the model.
	    m_JLoadList.asComponent().setEditable(false);
		m_JLoadList.displayDesc();
		// Load the objects into the combo box.
		updateJLoadList();

		String code = getDefaultJLoadCode(m_JLoadType);
        if (( m_JLoadListModel.size() > 0 ) && ( code == null || code.equals("") ))
		{
			m_JLoadList.asComponent().setSelectedIndex(0);
		}				

		m_JLoadList.asComponent().addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				if (e.getStateChange() == ItemEvent.SELECTED)
					updateGUI();
			}
		});
		
		init();
		updateJLoadFileList();		
	}
	
	private void updateJLoadFileList()
	{
		String currentCode = m_JLoadList.getSelectedCode();
		if (currentCode == null) return;

		m_JLoadListModel.getEntry(currentCode);
		currentJLoadFile = JLoadManager.getJLoadManager().getJLoadFile(m_JLoadType, currentCode);
		
		try
		{
			if (currentJLoadFile.isDigiTypes())
			{
				JLoadCommand digi = getDigitypeCommand();
				if (digi != null)
					currentJLoadFile.addInternalCommand(digi);
				currentJLoadFile.addInternalCommand(getTextviewCommand());
			}
			
			fileTable.setModel(currentJLoadFile.getEntryTableModel());
		}
		catch (JLoadFile.JLoadParseException e)
		{
			xmlParseError(e);
		}
	}

	private void init()
	{
		topPanel = new JPanel(new FlowLayout());
		topPanel.add(computil.getJLabelFor("&Select Process", m_JLoadList.asComponent()));
		topPanel.add(m_JLoadList.asComponent());
	    
		fileTable = new JLoadFileTable();
		
		if (AppContext.isWebSkin())
			fileTable.setupUI();
		// Select row only.
		fileTable.setRowSelectionAllowed(true);
		fileTable.setColumnSelectionAllowed(false);
		fileTable.getSelectionModel().addListSelectionListener(this);
		
		scrollPane = new JScrollPane(fileTable);
		
		if (AppContext.isWebSkin())
		{
			downloadHandler = new SWDownloadHandler();
		}
	}
	
	public void pack()
	{
		setLayout(new BorderLayout());
		add(topPanel, BorderLayout.NORTH);
		switchErrorState();
		updateEnabledActions();
	}
	
	/**
	* Switch the current state based on if the textarea has an error or not.
	*/
	private void switchErrorState()
	{
		if (errorState)
		{
			if (scrollPane != null)
				remove(scrollPane);
			// display the error textarea instead of the file table
			add(errorScrollPane, BorderLayout.CENTER);	
		}
		else
		{
			if (errorScrollPane != null)
				remove(errorScrollPane);
			// display the file table
			add(scrollPane, BorderLayout.CENTER);	
		}
		validate();
		this.repaint();			
	}
	
	private iiiactionmanager getActionManager()
	{
		iiiactionmanager actionMgr = null;
		try
		{
			actionMgr = iiiactionmanager.getManager(this);
		}
		catch (IllegalArgumentException e)
		{ 
		}
		
		if (actionMgr == null)
		{
			return null;
		}
		return actionMgr;
	} 

	private void xmlParseError(JLoadFile.JLoadParseException e)
	{
		iiiactionmanager actionMgr = getActionManager();
		if (actionMgr != null)
		{
			removeActions(actionMgr);
		}
		
		if (errorScrollPane == null)
		{
			errorTextArea = new JTextArea();
			errorTextArea.setEditable(false);
			if (AppContext.isWebSkin())
				errorTextArea.putClientProperty("ajaxswing.shouldRenderInput", true);
			Font f = errorTextArea.getFont();
			errorTextArea.setFont(new Font("monospaced", f.getStyle(), f.getSize()));
			errorTextArea.setBorder(new EmptyBorder(5,5, 5,5));   // set border around text area
			errorScrollPane = new JScrollPane(errorTextArea);
		}
		
		errorTextArea.setText(e.getMessage());

		errorState = true;
		switchErrorState();
	}

	private void updateEnabledActions()
	{
		try
		{
			for (int i=0; i<actions.size(); i++)
			{
				if (actions.get(i) instanceof JLoadAction)
				{
					JLoadAction ja = (JLoadAction)actions.get(i);
					ja.updateEnabled();
				}
				/* WebMasterApplication refresh actions */
				else if (actions.get(i) instanceof WebappsRefreshClient.RefreshAction)
				{
					((WebappsRefreshClient.RefreshAction)(actions.get(i))).updateEnabled();
				}
				
				else
				{
					iiiaction iiiact = (iiiaction)actions.get(i);
					iiiact.setEnabled(securityEnabled);
				}
			}
			
			if (m_LoadActionManager != null) {
				m_LoadActionManager.updateEnabledActions();
			}
			
			Iterator iter = subMenus.keySet().iterator();

			while (iter.hasNext())
			{
				String k = (String)iter.next();
				ArrayList actns = (ArrayList)menuActionHash.get(k);
				boolean anyEnabled = false;
				if (actns != null)
				{
					for (int i=0; i<actns.size(); i++)
					{
						JLoadAction a = (JLoadAction)actns.get(i);
						if (a.isEnabled()) anyEnabled=true;
					}
				}
				
				JMenu jmenu = (JMenu)subMenus.get(k);
				/* special enable/disable for refresh menu */
				if (k=="Refresh Application")
				{
					jmenu.setEnabled(m_refreshActions!=null && !m_refreshActions.isEmpty());
				}
				else
					jmenu.setEnabled(anyEnabled);
			}
		}
		catch (JLoadFile.JLoadParseException e)
		{
			xmlParseError(e);
		}
	}
	
	// implements ListSelectionListener
	public void valueChanged(ListSelectionEvent e)
	{
		// remember original state
		boolean origErrorState = errorState;
		
		updateEnabledActions();
	}
	
	private void clearToolbarAndGetAndPutMenus(iiiactionmanager actionMgr)
	{
		actionMgr.removeToolbarComponents();
		actionMgr.clearOrderedMenu("&Get");
		actionMgr.clearOrderedMenu("P&ut");
	}
	
	private void updateActions()
	{
		if (!iiiactionmanager.hasManager(this))
			return;
		iiiactionmanager actionMgr = getActionManager();
		if (list_changed)	// check for list changes
		{
			clearToolbarAndGetAndPutMenus(actionMgr);
		}
		removeActions(actionMgr);
		setupActions(actionMgr);
	}
	
	private void updateGUI()
	{
		boolean origErrorState = errorState;
		
		errorState = false;  	// always set to false on update
					// then check again
		// call rescan for fileentries
		updateJLoadFileList();
		
		// setup actions and enables based on filenames available
		updateActions();
		
		// switch state only after updating
		if (origErrorState)
			switchErrorState();
	}
	
	private void addActionToMenuHash(String key, JLoadAction a)
	{
		ArrayList actns = (ArrayList)menuActionHash.get(key);
		if (actns == null)
		{
			actns = new ArrayList();
			menuActionHash.put(key, actns);
		}
		
		actns.add(a);
	}
	
	private boolean hasFTP()
	{
		return EOFactory.getEOBoolean("has_ftp", true);
	}

	public void setupActions(iiiactionmanager actionMgr)
	{
		menuActionHash = new HashMap();
		subMenus = new HashMap();
		actionMgr.createMenu("&Tools");
		subMenus.put("&Get", actionMgr.createAndGetSubMenu("&Tools", "&Get"));
		subMenus.put("&Prep", actionMgr.createAndGetSubMenu("&Tools", "&Prep"));
		subMenus.put("&Split", actionMgr.createAndGetSubMenu("&Tools", "&Split"));
		subMenus.put("&Load", actionMgr.createAndGetSubMenu("&Tools", "&Load"));
		subMenus.put("&Exec", actionMgr.createAndGetSubMenu("&Tools", "&Exec"));
		subMenus.put("&Create", actionMgr.createAndGetSubMenu("&Tools", "&Create"));
		subMenus.put("P&ut", actionMgr.createAndGetSubMenu("&Tools", "P&ut"));

		/* WebMasterApplication refresh actions */
		{
			m_refreshActions = WebappsRefreshClient.getRefreshActions(this);
			if (m_bIsWebMaster && !m_refreshActions.isEmpty())
			{
				subMenus.put("Refresh Application", actionMgr.createAndGetSubMenu("&Tools", "Refresh Application"));
			}
		}

		if (!errorState)
		{
			try
			{
			actions = new ArrayList();

			if (currentJLoadFile == null)
			{
				/* webmasterapplication refresh actions */
				setRefreshMenuItems(actionMgr);

				return;
			}

			editAction = null;
			viewAction = new ViewAction();
			actions.add(viewAction);
                    if (currentJLoadFile.isDigiTypes()) {
                        JLoadCommand digi = getDigitypeCommand();
                        if (digi != null)
                            viewAction.addCommand(digi);

			viewAction.addCommand(getTextviewCommand());
                    }

                    ArrayList commands = currentJLoadFile.getCommands();
                    if (commands == null) {
                        return;
                    }
			for (int i=0; i<commands.size(); i++)
			{
				JLoadCommand c = (JLoadCommand)commands.get(i);
				JLoadAction ja = null;
				
				if (c.getName().equals("exec.cp"))
				{
					ja = new CopyAction(currentJLoadFile.getCode(), c);
				}
				else if (c.getType().equals("prep"))
				{
					ja = new PrepAction(currentJLoadFile.getCode(), c);
				}
				else if (c.getType().equals("split"))
				{
					ja = new SplitAction(currentJLoadFile.getCode(), c);
				}
				else if (c.getType().equals("get"))
				{
					if (c.getName().equals("get.xftp"))
					{
						if (hasFTP())
							ja = new FTPAction(FTP.GET, currentJLoadFile.getCode(), c, "tbjloadget.png");
					}
					else
						ja = new GetAction(currentJLoadFile.getCode(), c);
				}
				else if (c.getType().equals("put"))
				{
					if (c.getName().equals("put.xftp"))
					{
						if (hasFTP())
							ja = new FTPAction(FTP.PUT, currentJLoadFile.getCode(), c, "tbjloadput.png");
					}
					else
						ja = new PutAction(currentJLoadFile.getCode(), c);
				}
				else if (c.getType().equals("create"))
				{
					ja = new CreateAction(currentJLoadFile.getCode(), c);
				}
				else if (c.getType().equals("load"))
				{
					if (m_LoadActionManager == null) {
						m_LoadActionManager = new LoadActionManager();
						actionMgr.add("&All Load", m_LoadActionManager, true);
					}
					ja = m_LoadActionManager.createLoadAction(currentJLoadFile.getCode(), c);
				}
				else if (c.getType().equals("exec"))
				{
					ja = new ExecAction(currentJLoadFile.getCode(), c);
				}
				else if (c.getType().equals("edit"))
				{
					// get xvalue for inputfile, test for relative path (if absolute then it requires a parameter)
					JLoadXValue ifile = c.getXValue("InputFile");
					String fname = ifile.getRelFilename();
					/* 
					 * An inputfile name containing a "/" points to its own
					 * location, so it gets a separate action; all other edit
					 * commands are collected in the shared editAction.
					 */
					if (fname == null || fname.indexOf("/") == -1)
					{
						if (!c.acceptsInputFilename())
						{
							// then just create normal action
							ja = new EditAction();
							((EditAction)ja).addCommand(c);
						}
						
						else
						{
						if (editAction == null) 
						{
							editAction = new EditAction();
							ja = editAction;
						}
						else
							ja = null;
						
						// at this point we can add any number of
						// command paths to this action
						editAction.addCommand(c);
						}
						
					}
					else
					{
						// otherwise we create a separate action
						ja = new EditAction(currentJLoadFile.getCode(), c);
					}
				}
				else if (c.getType().equals("util"))
				{
					// do nothing for utility command
				}
				else if (c.getType().equals("view"))
				{
					// get xvalue for inputfile, test for relative path (if absolute then it requires a parameter)
					JLoadXValue ifile = c.getXValue("InputFile");
					String fname = ifile.getRelFilename();
					if (fname == null || fname.indexOf("/") == -1)
					{
						viewAction.addCommand(c);
					}
					else
					{
						ja = new ViewAction(currentJLoadFile.getCode(), c);
					}
				}
				else
				{
					System.out.println("unknown action type " + c.getType());
				}
				
				if (ja != null)
				{
					actions.add(ja);
				}
			}
			
			// internal file actions
			actions.add(new DeleteAction(true));
			actions.add(new RenameAction(false));
			// always add copy
			JLoadCommand copyCmd = JLoadCommand.getJLoadCommand("exec.cp",null,currentJLoadFile.getDirectory());
			actions.add(new CopyAction("internal", copyCmd, "internal"));

			boolean foundOtherPuts = false;
			boolean foundOtherGets = false;
			for (int i=0; i<actions.size(); i++)
			{
				String t = ((JLoadAction)actions.get(i)).getType();
				if (t.equals("get")) foundOtherGets = true;
				if (t.equals("put")) foundOtherPuts = true;
			}
			
			if (hasFTP() && (m_bIsWebMaster || foundOtherGets)) 
				actions.add(new PCUploadAction(currentJLoadFile.getCode(), true));
			if (hasFTP() && (m_bIsWebMaster || foundOtherPuts)) 
				actions.add(new PCDownloadAction(currentJLoadFile.getCode(), true));
			
			Collections.sort(actions);
			
			for (int i=0; i<actions.size(); i++)
			{
				JLoadAction a = (JLoadAction)actions.get(i);
				String t = a.getType();
				if (t.equals("get"))
				{
					actionMgr.add("&Get", a, a.getToolbar());
					addActionToMenuHash("&Get", a);
				}
				else if (t.equals("prep"))
				{
					actionMgr.add("&Prep", a, a.getToolbar());
					addActionToMenuHash("&Prep", a);
				}
				else if (t.equals("split"))
				{
					actionMgr.add("&Split", a, a.getToolbar());
					addActionToMenuHash("&Split", a);
				}
				else if (t.equals("load"))
				{
					actionMgr.add("&Load", a, a.getToolbar());
					addActionToMenuHash("&Load", a);
				}
				else if (t.equals("exec"))
				{
					actionMgr.add("&Exec", a, a.getToolbar());
					addActionToMenuHash("&Exec", a);
				}
				else if (t.equals("create"))
				{
					actionMgr.add("&Create", a, a.getToolbar());
					addActionToMenuHash("&Create", a);
				}
				else if (t.equals("put"))
				{
					actionMgr.add("P&ut", a, a.getToolbar());
					addActionToMenuHash("P&ut", a);
				}
				else
				{
					actionMgr.add("&Tools", a, a.getToolbar());
				}
			}
			
			// update the file control after processing corresponding actions
			if (currentJLoadFile != null)
				currentJLoadFile.refreshFiles();
		}
		catch (JLoadFile.JLoadParseException e)
		{
			xmlParseError(e);
		}
		}
		else
		{
			actions = new ArrayList();
		}

		/* WebMasterApplication refresh actions */
		setRefreshMenuItems(actionMgr);

		updateEnabledActions();
	}

	/* Webmaster Application refresh menu items */
	public void setRefreshMenuItems(iiiactionmanager actionMgr)
	{
		if (!m_bIsWebMaster) return;

		if (m_refreshActions == null)
			m_refreshActions = WebappsRefreshClient.getRefreshActions(this);
		if (m_refreshActions.isEmpty()) return;
		for (int i = 0; i < m_refreshActions.size(); i++)
		{
			actionMgr.add("Refresh Application",
					(WebappsRefreshClient.RefreshAction) m_refreshActions.get(i), false);
			((WebappsRefreshClient.RefreshAction)m_refreshActions.get(i)).updateEnabled();
		}
	}

	public void removeActions(iiiactionmanager actionMgr)
	{
		actionMgr.removeSubMenu("&Tools", "&Get");
		actionMgr.removeSubMenu("&Tools", "&Prep");
		actionMgr.removeSubMenu("&Tools", "&Split");
		actionMgr.removeSubMenu("&Tools", "&Load");
		actionMgr.removeSubMenu("&Tools", "&All Load");
		actionMgr.removeSubMenu("&Tools", "&Exec");
		actionMgr.removeSubMenu("&Tools", "&Create");
		actionMgr.removeSubMenu("&Tools", "P&ut");

		/* WebMasterApplication refresh actions */
		if (m_bIsWebMaster)
			actionMgr.removeSubMenu("&Tools","Refresh Application");

		if (m_LoadActionManager != null) {
			actionMgr.remove(m_LoadActionManager);
			m_LoadActionManager = null;
		}
		
		for (int i=0; i<actions.size(); i++)
			actionMgr.remove((iiiaction)actions.get(i));

		/* WebMasterApplication refresh actions */
		if (m_refreshActions!=null && !m_refreshActions.isEmpty())
		{
			for (int i=0; i<m_refreshActions.size(); i++)
				actionMgr.remove((WebappsRefreshClient.RefreshAction)m_refreshActions.get(i));
			m_refreshActions = null;
		}
	}

	public void setAuthorization()
	{
		user currentUser = user.getCurrentUser();
				boolean rwmarc = currentUser.hasAuthorization(24);
				setEnabled(rwmarc);
	}
	
	public void setEnabled(boolean bEnabled)
	{
		securityEnabled = bEnabled;
		super.setEnabled(bEnabled);
		
		updateEnabledActions();   // sensitivity is updated for current selection, not just 'bEnabled'
		
		if (m_JLoadList != null)
		{
			m_JLoadList.asComponent().setEnabled(bEnabled);
		}
		if (fileTable != null)
		{
			fileTable.setEnabled(bEnabled);
		}
	}

	private void setInputFilename(JLoadCommand command)
	{
		int[] selected = fileTable.getSelectedRows();
		try
		{
			if (selected.length == 1)
			{
				JLoadManager.Entry entry = currentJLoadFile.getEntryTableModel().getEntry(selected[0]);
				command.setInputFilename(entry.getFilename());
			}
		}
		catch (JLoadFile.JLoadParseException ex)
		{
			// do nothing
		}
	}
	
	private void handleGeneral(JLoadCommand command)
	{
		command.clear();
		setInputFilename(command);
		
		busyCursor();
		command.prePopulate();
		if (command.getType().equals("view"))
		{
			jloadPanel.push(new JLoadViewPanel(currentJLoadFile.getDescription(), command, jloadPanel), command.getBriefName());
		}
		else if (command.getName().equals("edit.textedit"))
		{
			try
			{
				JLoadEditPanel p = new JLoadEditPanel(command, jloadPanel);
				p.setEdit();
				jloadPanel.push(p, command.getBriefName());
			}
			catch (JLoadEditPanel.JLoadEditPanelException e)
			{
				System.out.println(e.getMessage());
			}
		}
		else if (command.getName().equals("create.textedit"))
		{
			try
			{
			    JLoadEditPanel p = new JLoadEditPanel(command, jloadPanel);
			    p.setCreate();
			    jloadPanel.push(p, command.getBriefName());
			}
			catch (JLoadEditPanel.JLoadEditPanelException e)
			{
			    System.out.println(e.getMessage());
			}
		}
		else
			jloadPanel.push(new JLoadCommandPanel(currentJLoadFile.getDescription(), command, jloadPanel), command.getBriefName());
		unbusyCursor();
	}
	
	public boolean fileSizeOkForSelectedEntries(boolean limitToOneFile, boolean limitToInt)
		throws JLoadFile.JLoadParseException
	{
		if (fileTable == null)
				return false;
				
		int[] selected = fileTable.getSelectedRows();		

		if (selected.length <= 0)
				return false;
				
		if (limitToOneFile && selected.length > 1)
				return false;
		
		boolean fileSizeOk = true;
		
		for (int i=0; i<selected.length; i++)
		{
			JLoadManager.Entry entry = currentJLoadFile.getEntryTableModel().getEntry(selected[i]);
			
			if (limitToInt)
			{
				if (entry.isSizeBiggerThanInt())
				{
					fileSizeOk = false;
					break;
				}
			}
			else
			{
				if (entry.isSizeBiggerThanTwiceInt())
				{
					fileSizeOk = false;
					break;
				}
			}
		}
			
		return fileSizeOk;
	}
}
