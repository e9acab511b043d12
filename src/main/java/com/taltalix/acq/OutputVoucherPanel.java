/*
 * Drives a charge-activity output run and shows its results in a Swing panel. The constructor
 * picks a Mode from the options, and that Mode supplies the top display, any extra option
 * components and the server call for a run. Start runs Mode.processRange on a background thread
 * behind a progress dialog, then lists the returned lines in the results area and refreshes the
 * output file's status. Save as fetches the output file from the server as hex lines and writes
 * the decoded bytes locally; FTP, when enabled, opens a client that can only upload that one file.
 * pack() must run after initialize(), since it lays out the components that initialize() creates.
 */
package com.taltalix.acq;

import com.taltalix.AppContext;
import com.taltalix.DancingBearDialog;
import com.taltalix.EOFactory;
import com.taltalix.SierraImage;
import com.taltalix.SierraJFileChooser;
import com.taltalix.computil;
import com.taltalix.connect.envvariables;
import com.taltalix.editable;
import com.taltalix.ftp.FTP;
import com.taltalix.ftp.FTPClientModel;
import com.taltalix.ftp.ShowFTPClient;
import com.taltalix.iiipanel;
import com.taltalix.milpayprotocol;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.print.PrintDoc;
import com.taltalix.table.IntegerCellEditor;
import com.taltalix.user;
import com.taltalix.util.HexInputStream;
import com.taltalix.util.MilDenseTimestamp;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;

public class OutputVoucherPanel extends iiipanel implements ActionListener, milprintable
{
	/**
	 * The FTP button exists only when m_bHasFtp is set, so m_Ftp stays null otherwise and every
	 * use of it checks that flag first.
	 */
	JButton				m_SaveAs;
	JButton             m_Ftp;
	JButton				m_Start;
	JRadioButton		m_Override;
	JRadioButton		m_Append;
	JLabel				m_FileInfo;
	HistSumTableModel	m_TableModel;
	JTextArea			m_ResultPanel;
	DancingBearDialog	m_DancingBearDialog = null;
	/**
	 * Holds the lines from the last run; print output comes from here. processQuery replaces a
	 * null run result with an empty vector, so after a run it is never null.
	 */
	Vector 				m_ResultVector = new Vector();
	ChargeactConf		m_Options;
	Mode				m_Mode;
	/**
	 * Tab order for FocusPolicy: the Mode's extra options first, then Override, Append, Start,
	 * Save as and, if present, FTP.
	 */
	ArrayList			m_ComponentList;
	/**
	 * Read once per class load from the EOFactory setting "has_ftp", defaulting to false, and
	 * shared by every panel instance.
	 */
	private static boolean m_bHasFtp = EOFactory.getEOBoolean("has_ftp", false);

	public OutputVoucherPanel(ChargeactConf options)
	{
		m_Options = options;
		initialize();
	}

	public void initialize()
	{
        // Banner output uses VoucherRange over a HistSumTableModel built with true; every other
        // case uses DefaultMode over one built with false.
        if(m_Options.hasBannerOutput())
        {
            m_TableModel = new HistSumTableModel(true);
            m_Mode = new VoucherRange(m_TableModel);
        }
        else
        {
            m_TableModel = new HistSumTableModel(false);
            m_Mode = new DefaultMode(m_TableModel);
        }

		m_SaveAs = computil.getJButton("&Save as");
		m_SaveAs.setMaximumSize(m_SaveAs.getPreferredSize());

		if (m_bHasFtp)
		{
			m_Ftp = computil.getJButton("FT&P");
			m_Ftp.setMaximumSize(m_Ftp.getPreferredSize());
			m_Ftp.addActionListener(this);
		}
		
		m_Start = computil.getJButton("S&tart");
		m_Start.setMaximumSize(m_Start.getPreferredSize());

		m_Override = computil.getJRadioButton("&Override existing file");
		m_Append = computil.getJRadioButton("Appe&nd to existing file");

		m_SaveAs.addActionListener(this);
		m_Start.addActionListener(this);

		m_FileInfo = new JLabel();
		m_FileInfo.setMinimumSize(m_FileInfo.getPreferredSize());

		ButtonGroup btnGroup = new ButtonGroup();
		btnGroup.add(m_Override);
		btnGroup.add(m_Append);

		m_ResultPanel = new JTextArea();
		m_ResultPanel.setEditable(false);
		m_ResultPanel.setFont(new Font("Monospaced", Font.PLAIN, 12));

		// Override starts selected; the ButtonGroup keeps exactly one of Override and Append
		// chosen, and processRange receives Override's state.
		m_Override.setSelected(true);

		m_ComponentList = new ArrayList();
		// A null result from getAuxOptions means the Mode has no extra controls, so only the fixed
		// buttons go into the tab order.
		Vector addOpt = m_Mode.getAuxOptions();
		if (addOpt != null)
			m_ComponentList.addAll(addOpt);
		m_ComponentList.add(m_Override);
		m_ComponentList.add(m_Append);
		m_ComponentList.add(m_Start);
		m_ComponentList.add(m_SaveAs);
		if (m_bHasFtp)
			m_ComponentList.add(m_Ftp);

		setFocusCycleRoot(true);
		setFocusTraversalPolicy(new FocusPolicy());
	}

	public void pack()
	{
		milstring str = milstring.getInstance();
		JPanel TopTop = new JPanel(new GridLayout(1,2));
		TopTop.add(new JLabel());

		m_FileInfo.setBorder(BorderFactory.createLoweredBevelBorder());

		TopTop.add(m_FileInfo);

		SpringLayout layout = new SpringLayout();
		JPanel TopCenter = new JPanel(layout);

		JSeparator separator = new JSeparator(JSeparator.VERTICAL);

		JPanel auxPanel = null;
		// The aux components are the same instances placed in m_ComponentList, so their tab order
		// and their on-screen stack match.
		if (m_Mode.getAuxOptions() != null)
		{
			Vector opts = m_Mode.getAuxOptions();
			auxPanel = new JPanel(new GridLayout(opts.size(), 1));
			Enumeration en = opts.elements();
			while (en.hasMoreElements())
			{
				auxPanel.add((Component)en.nextElement());
			}
		}

		SpringLayout layout0 = new SpringLayout();
		JPanel p1 = new JPanel(layout0);
		TopCenter.add(p1);
		// TopCenter uses SpringLayout, which does not size itself from its children, so an
		// explicit 600x80 size is set to keep p1 and the aux panel visible.
		TopCenter.setPreferredSize(new Dimension(600, 80));
		TopCenter.setSize(new Dimension(600, 80));
		p1.setPreferredSize(new Dimension(460, 70));
		separator.setPreferredSize(new Dimension(5, 55));

		p1.add(m_Override);
		p1.add(m_Append);
		p1.add(m_Start);
		p1.add(separator);
		p1.add(m_SaveAs);
		if (m_bHasFtp)
			p1.add(m_Ftp);

		p1.setBorder(BorderFactory.createLoweredBevelBorder());

		JPanel TopPanel = new JPanel(new BorderLayout());
		TopPanel.add(TopTop, BorderLayout.NORTH);
		TopPanel.add(TopCenter, BorderLayout.CENTER);

		JPanel mainCenterPanel = new JPanel(new BorderLayout());
		mainCenterPanel.add(TopPanel,BorderLayout.NORTH);

		JScrollPane scrollpane = new JScrollPane(m_ResultPanel);
		scrollpane.setBorder(BorderFactory.createTitledBorder(str.getString("Brief Results:")));

		mainCenterPanel.add(scrollpane,BorderLayout.CENTER);

		setLayout(new BorderLayout());
		add(m_Mode.getDisplay(), BorderLayout.NORTH);
		add(mainCenterPanel,BorderLayout.CENTER);

		if (auxPanel != null)
		{
			TopCenter.add(auxPanel);
			// The aux panel is added after p1 and pinned 30 px right of and 20 px below
			// TopCenter's top-left corner; p1 then starts 50 px east of it, or 50 px from
			// TopCenter's left edge when there is no aux panel.
			layout.putConstraint(SpringLayout.WEST, auxPanel,																	30, SpringLayout.WEST, TopCenter);
			layout.putConstraint(SpringLayout.NORTH, auxPanel,																	20, SpringLayout.NORTH, TopCenter);

			layout.putConstraint(SpringLayout.WEST, p1,																			50, SpringLayout.EAST, auxPanel); 
		}
		else
		{
			layout.putConstraint(SpringLayout.WEST, p1,																			50, SpringLayout.WEST, TopCenter); 
		}
		
		layout.putConstraint(SpringLayout.NORTH, p1,            								      								10, SpringLayout.NORTH, TopCenter);

		layout0.putConstraint(SpringLayout.WEST, m_Override,             								      					5, SpringLayout.WEST, p1);
		layout0.putConstraint(SpringLayout.NORTH, m_Override,             								      					10, SpringLayout.NORTH, p1);

		layout0.putConstraint(SpringLayout.WEST, m_Append,             								      					5, SpringLayout.WEST, p1);
		layout0.putConstraint(SpringLayout.NORTH, m_Append,             								      					5, SpringLayout.SOUTH, m_Override);
		
		// Start sits 20 px right of the Override button and 20 px down, so it lines up between the
		// Override and Append rows.
		layout0.putConstraint(SpringLayout.WEST, m_Start,             								      					20, SpringLayout.EAST, m_Override);
		layout0.putConstraint(SpringLayout.NORTH, m_Start,             								      					20, SpringLayout.NORTH, p1);

		layout0.putConstraint(SpringLayout.WEST, separator,             								      					30, SpringLayout.EAST, m_Start);
		layout0.putConstraint(SpringLayout.NORTH, separator,             								      					5, SpringLayout.NORTH, p1);
		layout0.putConstraint(SpringLayout.SOUTH, separator,             								      					-5, SpringLayout.SOUTH, p1);

		layout0.putConstraint(SpringLayout.WEST, m_SaveAs,             								      					45, SpringLayout.EAST, separator);
		layout0.putConstraint(SpringLayout.NORTH, m_SaveAs,             								      					5, SpringLayout.NORTH, p1);

		if (m_bHasFtp)
		{
			// FTP sits under Save as, 57 px past the separator against Save as's 45 px, so the
			// narrower FTP button is offset to the right.
			layout0.putConstraint(SpringLayout.WEST, m_Ftp,             									      					57, SpringLayout.EAST, separator);
			layout0.putConstraint(SpringLayout.NORTH, m_Ftp,             								      					5, SpringLayout.SOUTH, m_SaveAs);
		}
	}

	/**
	 * Without authorization the Mode, table and file label are emptied instead of loaded, so an
	 * unauthorized user sees no stale data.
	 */
	public void reload()
	{
		if (hasAuthorization())
		{
			m_TableModel.loadData();
			m_Mode.reload();
			getFileInfo();
		}
		else
		{
			m_Mode.clear();
			m_TableModel.clear();
			m_FileInfo.setText("");
		}
	}

	private void getFileInfo()
	{
		// The reply is a map with "status"; anything but "ok" puts the server's "message" in the
		// label, and "ok" shows the "date" value, parsed as a MilDenseTimestamp and formatted with
		// the environment's date format.
		Map results = milpayprotocol.getInstance().chargeActGetFileStatus();
		String status = (String)results.get("status");
		if (!status.equals("ok"))
		{
			m_FileInfo.setText((String)results.get("message"));
		}
		else
		{
			String sDate = (String)results.get("date");
			String sSize = (String)results.get("size");

			envvariables envvar = new envvariables();

			MilDenseTimestamp timeStamp = new MilDenseTimestamp(sDate);
			m_FileInfo.setText("File created on: " + timeStamp.toIIIFormat(envvar.getDateFmt(),false));
		}
	}

	/**
	 * The dialog is created before the thread starts so the worker can close it when processQuery
	 * ends. The field is then cleared once showDialog returns.
	 */
	private void startAction()
	{
		String[] title = {"Processing Request"};
		m_DancingBearDialog = new DancingBearDialog(
			this,
			new ImageIcon(SierraImage.getInstance().getImage(0,"sierra_spinning.gif")),
			title,
			"Print Voucher",
			false
		);

		Thread t = new Thread()
		{
			public void run()
			{
				processQuery();
				m_DancingBearDialog.closeDialog();
			}
		};

		t.start();
		m_DancingBearDialog.showDialog();
		m_DancingBearDialog = null;
	}

	private void processQuery()
	{
		// processRange receives true for Override and false for Append, and the chosen mode is
		// passed on to the server with the request.
		m_ResultVector = m_Mode.processRange(m_Override.isSelected());
		m_ResultPanel.setText("");

		if (m_ResultVector != null)
		{
			for (int i =0; i < m_ResultVector.size();i++)
			{
				m_ResultPanel.append((String)m_ResultVector.elementAt(i));
				m_ResultPanel.append("\n");
			}

			// The file status is read again only after a non-null run result, so the label can
			// show the new creation date.
			getFileInfo();
		}
		else
		{
			m_ResultPanel.setText("no results");
			m_ResultVector = new Vector();
		}

	}

	private void sendFile()
	{
		FTPClientModel model = new FTPClientModel();

		// The FTP client is limited to the output file: it starts in the file's directory with
		// backslashes turned into forward slashes, the file name is forced, the local list is
		// filtered to that name, downloads are turned off and local navigation is disabled,
		// leaving only an upload of that file.
		File file = new File(m_Options.getOutputFileName());
		String path = file.getParent();
		path = path.replace('\\','/');
		
		model.setStartLocalDir(path);
		model.setForcedLocalFilename(new FTP.File(file.getName()));
		model.setLocalFileFilter(new FtpFilter(file.getName()));
		model.setTransferAllowed(FTP.GET, false);
		model.setLocalNavigable(false);

		ShowFTPClient client = new ShowFTPClient(null, model);
		client.show(this, "FTP Client", true);
	}

	private void saveFile()
	{
		JFileChooser chooser = new SierraJFileChooser();
		// Only the bare file name is preselected, with its directory dropped, so the chooser
		// proposes the same name in its own starting directory.
		File defaultfile = new File(m_Options.getOutputFileName());
		defaultfile = new File(defaultfile.getName());
		chooser.setSelectedFile(defaultfile);
		int result = chooser.showSaveDialog(this);
		if (result == JFileChooser.APPROVE_OPTION)
		{
			// The file is fetched from the server only after the user approves a target; if the
			// status is not "ok", nothing is written and nothing is shown.
			Map results = milpayprotocol.getInstance().getChargeActDataFile();
			String status = (String)results.get("status");
			FileOutputStream writer = null;
			if (status.equals("ok"))
			{
				File file = chooser.getSelectedFile();
				Vector lines = (Vector)results.get("file");
				try
				{
					writer = new FileOutputStream(file);
					byte buf[] = new byte[1024];

					// each line holds hex-encoded file content
					for (int i = 0; i < lines.size(); ++i)
					{
						String s = (String)lines.elementAt(i);
						HexInputStream inputStream = new HexInputStream(s);
						// Each hex line is decoded in chunks of up to 1024 bytes until the stream
						// reports nothing left, so a line of 3000 hex characters (1500 bytes)
						// gives a 1024-byte write and then a 476-byte write.
						while (inputStream.available() != 0)
						{
							int len = Math.min( buf.length, inputStream.available() );
							len = inputStream.read( buf, 0, len );
							writer.write(buf, 0, len);
						}
					}

					writer.flush();
					writer.close();
				}
				catch (IOException e)
				{
					// On a write failure the stream is closed quietly and the IOException text is
					// shown in an error dialog; bytes already written stay in the file.
					if (writer != null)
					{
						try { writer.close(); } catch (IOException ignored) {}
					}
					JOptionPane.showMessageDialog(this, e.getMessage(), "Save as", JOptionPane.ERROR_MESSAGE);
					return;
				}

			}
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		if (source == m_Start)
			startAction();
		else if (source == m_SaveAs)
			saveFile();
		else if (source == m_Ftp)
			sendFile();
	}

	public boolean print()
	{
		milprinter printer = milprinter.getStandardPrinter();
		printer.setParent(this);

		// Page numbering is off and the text is marked as formatted, so the lines from
		// addPrintData print as given.
		PrintDoc doc = new PrintDoc(this);
		doc.setTextFormatted(true);
		doc.setPageNumbering(false);

		return printer.print(doc);
	}

	public void addPrintData(List prtData)
	{
		if (m_ResultVector == null)
			return;

		for (int i = 0; i < m_ResultVector.size(); ++i)
		{
			// Each line of the last run is printed left-justified and in order; an empty result
			// prints nothing.
			milprinter.addLeftJustifiedLine((String)m_ResultVector.elementAt(i), prtData);
		}
	}

	public void clearOutputVoucherPanel()
	{
		m_ResultPanel.setText("");
	}

	/**
	 * Overrides the panel's setEnabled without calling the superclass, switching only the Mode's
	 * controls, the buttons and the results area.
	 */
	public void setEnabled(boolean bEnable)
	{
		m_Mode.setEnabled(bEnable);
		m_SaveAs.setEnabled(bEnable);
		if (m_bHasFtp)
			m_Ftp.setEnabled(bEnable);
		m_Start.setEnabled(bEnable);
		m_Override.setEnabled(bEnable);
		m_Append.setEnabled(bEnable);
		m_ResultPanel.setEnabled(bEnable);
	}

	public static boolean hasAuthorization()
	{
		user currentUser = user.getCurrentUser();					
		// True only when the current user holds authorization code 407; setAuthorization and
		// reload both depend on this check.
		boolean authorized = currentUser.hasAuthorization(407);
		return authorized;
	}

	public void setAuthorization()
	{
		// Enabling comes before reload so the controls already match the user's rights when the
		// data is reloaded or cleared.
		setEnabled(hasAuthorization());
		reload();
	}

	private class FtpFilter implements FTP.File.Filter
	{
		private String filter;

		FtpFilter(String filter) {this.filter = filter;}

		public boolean accept(FTP.File file)
		{
			// Compares names without regard to case, so only the output file's name passes,
			// whatever its letter case.
			if (file.getName().equalsIgnoreCase(filter))
				return true;
			else
				return false;
		}
	}

	public void requestFocus()
	{
		super.requestFocus();
		// Focus goes to the panel first and then to the Mode, which in DefaultMode is its table.
		m_Mode.requestFocus();
	}

	private class FocusPolicy extends FocusTraversalPolicy
	{
		public Component getComponentAfter(Container focusCycleRoot, Component aComponent)
		{
			// find tab order
			int index = m_ComponentList.indexOf(aComponent);

			// make it "next"
			if (++index < 0 || index == m_ComponentList.size())
				index = 0;

			// look for enabled component
			Component comp;
			// The search moves forward past disabled components but stops at the end of the list
			// without wrapping, returning the last one checked even if it is disabled.
			do
			{
				comp = (Component)m_ComponentList.get(index);
				++index;
			} while (!comp.isEnabled() && index < m_ComponentList.size());

			return comp;
		}

		public Component getComponentBefore(Container focusCycleRoot, Component aComponent)
		{
			// find tab order
			int index = m_ComponentList.indexOf(aComponent);

			// make it "previous"
			if (index < 0)
				index = 1;
			if (--index == -1)
				index = m_ComponentList.size() - 1;

			// look for enabled component
			Component comp;
			// The backward search skips disabled components and stops at index 0, returning the
			// entry reached there whether or not it is enabled.
			do
			{
				comp = (Component)m_ComponentList.get(index);
				--index;
			} while (!comp.isEnabled() && index >= 0);

			return comp;
		}

		public Component getDefaultComponent(Container focusCycleRoot)
		{
			return (Component)m_ComponentList.get(0);
		}

		public Component getFirstComponent(Container focusCycleRoot)
		{
			return (Component)m_ComponentList.get(0);
		}

		public Component getInitialComponent(Window window)
		{
			return (Component)m_ComponentList.get(0);
		}

		public Component getLastComponent(Container focusCycleRoot)
		{
			return (Component)m_ComponentList.get(m_ComponentList.size()-1);
		}
	}

	protected interface Mode
	{
		public static final String DEFAULT_MODE_NAME	="default";
		public static final String BANNER_MODE_NAME	="banner";

		public String getName();
		public JComponent getDisplay();
		public void reload();
		public void clear();
		public Vector processRange(boolean bOverride);
		public void setEnabled(boolean bEnable);
		public Vector getAuxOptions();
		public void requestFocus();
	}

	/**
	 * Edits ranges in a table, one row per accounting unit, and sends every row in one request
	 * along with the encumbrance, appropriation and override flags.
	 */
	class DefaultMode implements Mode 
	{
		JComponent				im_ModeComponent;
		JCheckBox				im_DoEncum;
		JCheckBox				im_DoAppro;
		editable				im_Table;

		DefaultMode(HistSumTableModel model)
		{
			im_Table			= new editable(model);
			
			if(AppContext.isWebSkin())
 			{
 				im_Table.setupUI();
 			}

			// Table integer cells accept only values from 1 to 1,000,000 and start editing on a
			// single click.
			IntegerCellEditor editor = new IntegerCellEditor(1,1000000);
			editor.setClickCountToStart(1);
			im_Table.setDefaultEditor(Integer.class, editor);

			Dimension size = im_Table.getPreferredSize();
			// The width comes from the table, but the height is fixed at 100 so the scroll pane
			// stays short above the results area.
			size.height = 100;

			JScrollPane scrollpane = new JScrollPane(im_Table);
			scrollpane.setPreferredSize(size);

			im_ModeComponent	= scrollpane;

			im_DoEncum			= computil.getJCheckbox("Output enc&umbrances");
			im_DoAppro			= computil.getJCheckbox("Output appropr&iations");
		}

		public String getName()
		{
			return Mode.DEFAULT_MODE_NAME;
		}

		public JComponent getDisplay()
		{
			return im_ModeComponent;
		}

		public void clear()
		{
		}

		public void requestFocus()
		{
			im_Table.requestFocus();
		}

		public void reload()
		{
		}

		public Vector processRange(boolean bOverride)
		{
			// A cell still being edited is committed first, so the value just typed is in the
			// model when the ranges are read.
			if (im_Table.isEditing())
				im_Table.stopCellEditing();

			// The start, end and accounting-unit vectors run in parallel, one entry per table row,
			// and go to chargeActOutput in that order.
			Vector vStart		= m_TableModel.getStarted();
			Vector vStop		= m_TableModel.getEnd();
			Vector vAcct		= m_TableModel.getAcctUnit();
			Vector vResults		= null;

			Map results = milpayprotocol.getInstance().chargeActOutput(vAcct,vStart,vStop,im_DoEncum.isSelected(),im_DoAppro.isSelected(),bOverride);
			String sStatus = (String)results.get("status");
			if (sStatus.equals("ok"))
			{
				// Translate the results
				Vector lines = (Vector)results.get("printedfile");
				// An "ok" status with no "printedfile" list still yields one "no results" line; a
				// failed status yields the server message as the only line.
				if (lines == null)
				{
					vResults = new Vector();
					vResults.add("no results");
				}
				else
				{
					vResults		= translateResults(vAcct, lines);
				}
			}
			else
			{
				vResults = new Vector();
				vResults.add(results.get("message"));
			}

			return vResults;
		}

		public Vector getAuxOptions()
		{
			Vector v = new Vector();
			v.add(im_DoEncum);
			v.add(im_DoAppro);
			return v;
		}

		public void setEnabled(boolean bValue)
		{
			// Appropriations can be switched on only when the options allow full output, while
			// encumbrances follow the requested state alone.
			im_DoAppro.setEnabled(bValue && m_Options.outputAll());
			im_DoEncum.setEnabled(bValue);
		}

		private Vector translateResults(Vector vAcct, Vector items)
		{
			StringTokenizer toks;
			Vector retVec = new Vector();
			milstring mString = milstring.getInstance();

			if (items == null)
				return retVec;

			for (int i = 0; i < items.size(); i++)
			{
				StringBuffer message = new StringBuffer();

				// With a single item the account header is left out; otherwise item i is labelled
				// with accounting unit i, so vAcct must line up with the items.
				if (items.size() > 1)
					retVec.add(mString.getString("Results for account #:") + vAcct.elementAt(i));

				toks = new StringTokenizer((String)items.elementAt(i),",");

				// counts arrive as: vouchers, encumbrances, liens, appropriations
				int Voucher = 0;
				int Encum = 0;
				int Liens = 0;
				int Appro = 0;

				try
				{
					// A value that is not a number stops the parsing there, leaving it and any
					// later counts at 0. For example, "12,3,0,5" gives 12 vouchers, 3
					// encumbrances, 0 liens and 5 appropriations, and prints the voucher,
					// encumbrance and appropriation lines but no lien line.
					Voucher		= Integer.parseInt(toks.nextToken());
					Encum		= Integer.parseInt(toks.nextToken());
					Liens		= Integer.parseInt(toks.nextToken());
					Appro		= Integer.parseInt(toks.nextToken());
				}
				catch (NumberFormatException e)
				{
				}

				// The voucher count is always printed, while the other counts appear only when
				// above zero, in the order encumbrances, appropriations, liens, followed by two
				// blank lines to separate accounts.
				retVec.add("     " + mString.getString("# Vouchers") + " = " + Voucher);
				if (Encum > 0)
					retVec.add("     " + mString.getString("# Encumbrances") + " = " + Encum);

				if (Appro>0)
					retVec.add("     " + mString.getString("# Appropriations") + " = " + Appro);

				if (Liens > 0)
					retVec.add("     " + mString.getString("# Liens")+ " = " + Liens);
				retVec.add("");
				retVec.add("");

			}

			return retVec;
		}
	}
}
