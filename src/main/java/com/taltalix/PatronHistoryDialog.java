/*
 * Shows a dialog listing the circulation history rows passed in for the editor's current record,
 * and lets the user open the patron of a chosen row. The constructor loads the rows into a
 * CircHistoryTableModel and wires the table listeners. pack builds the layout only on its first
 * call, and that is where the View and Close buttons are created, so pack must run before Enter or
 * a double click reaches m_ViewButton. The View button, Enter on the table and a double click all
 * end in ViewPatronAction, which calls showPatronPanel for the selected row, and getValue reports
 * how the dialog was closed.
 */
package com.taltalix;

import com.taltalix.common.record.RecordOp;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.plaf.basic.BasicTableUI;
import com.taltalix.print.PrinterPrefs;
import com.taltalix.record.RecordID;
import com.taltalix.record.WorkRec;
import com.taltalix.security.authfunc;
import com.taltalix.sierraweb.ui.RecordEditor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PatronHistoryDialog extends iiidialog
						implements FocusListener, ListSelectionListener,
								KeyListener {

	/**
	 * Shared string lookup used to build the localized window title.
	 */
	public static milstring m_String=milstring.getInstance();

	private JPanel				m_HistoryPanel;
	private iiipanel			m_ContentPanel;
	private CircHistoryTable	m_HistoryTable;
	private CircHistoryTableModel m_HistoryTableModel;
	private Frame				m_Parent;
	private RecordEditor 		m_Editor;

	private List    			m_Patrons;
	/**
	 * Set to -1 when the window's close box is used and to 0 by Close; until then it holds the int
	 * default 0.
	 */
	private int		 			m_nReturnValue;
	private JButton				m_OKButton;
	private JButton				m_ViewButton;
	private JButton				m_PrintButton;

	private Action				m_ViewAction=null;

	/**
	 * Set by the first pack so later calls do not add the panels a second time.
	 */
	private boolean				m_bPacked = false;

	private static Vector  m_colNames = null;
	private static Vector  m_colTypes = null;

	public PatronHistoryDialog(RecordEditor editor, Vector vData) {
		// The title joins the looked-up heading with the record name, so the editor must already
		// hold a record.
		super(editor.getTopLevelFrame(), m_String.getString("Circulation History for item" ) + " " + editor.getRecord().getRecordName(), true);

		m_Editor = editor;
		m_Parent = editor.getTopLevelFrame();

		// With DO_NOTHING_ON_CLOSE the close box does not hide the window by itself; the
		// windowClosing handler below sets the return value and then hides it.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setBackground(m_Parent.getBackground());

		m_ContentPanel = new iiipanel();
		m_HistoryTableModel = new CircHistoryTableModel();
		m_HistoryTableModel.load(vData);

		m_HistoryTable = new CircHistoryTable(m_HistoryTableModel);

		m_HistoryTable.getSelectionModel().setSelectionMode(
				ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		m_HistoryTable.getSelectionModel().addListSelectionListener(this);
		m_HistoryTable.addKeyListener(this);
		// Adds double-click handling; RowSelectionMouseAdapter maps a second press that lands on a
		// new row back to the first one.
		m_HistoryTable.addMouseListener(new RowSelectionMouseAdapter());
		m_HistoryTable.setSelectionModel(new RowSelectionModel(m_HistoryTableModel));
	    m_HistoryTable.setUI(new BasicTableUI());
	    // This will block l&f change keyboard actions
	    KeyStroke[] keystrokes = m_HistoryTable.getTableHeader().getRegisteredKeyStrokes();
	    for (int i=0; i<keystrokes.length; i++){
	    	m_HistoryTable.getTableHeader().unregisterKeyboardAction(keystrokes[i]);
	    }

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				// -1 tells getValue callers that the dialog was dismissed by the window frame
				// rather than by Close.
				m_nReturnValue = -1;
				setVisible(false);
				Runnable r = new Runnable() {
					public void run() {
						m_Parent.invalidate();
						m_Parent.repaint();
					}
				};
				// The parent is invalidated and repainted on a later event-queue turn, so it is
				// redrawn after the hide has been processed.
				SwingUtilities.invokeLater(r);
			}

			// Puts keyboard focus on the table when the dialog first opens, so Enter and the arrow
			// keys act on rows at once.
			public void windowOpened(WindowEvent evt){
				m_HistoryTable.requestFocus();
			}

			public void windowGainedFocus(WindowEvent e){
				m_HistoryTable.requestFocus();
			}

		});
	}

	/**
	 * Returns -1 if the dialog was closed by the window frame and 0 if it was closed by Close.
	 */
	public int getValue() {
		return m_nReturnValue;
	}

	/**
	 * Creates the view action only once, so every button panel that is built shares one instance.
	 */
	private void createActions() {
		if (m_ViewAction == null) {
			m_ViewAction = new ViewPatronAction();
		}
	}

	/**
	 * Builds the button row and sets m_ViewButton and m_OKButton, which the key and mouse handlers
	 * use; pack calls it only on its first run.
	 */
	private JPanel createButtonPanel() {
		JPanel p = new JPanel();
		createActions();

		m_ViewButton = new JButton(m_ViewAction);
		p.add(m_ViewButton);

		m_OKButton = computil.getJButton("&Close");
		m_OKButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						// Close reports 0 and hides the dialog without the parent repaint that
						// windowClosing schedules.
						m_nReturnValue = 0;
						setVisible(false);
					}
				});

		p.add(m_OKButton);

		return p;
	}

	/**
	 * Opens the patron for a table row. The row's RecordID is read with a READ operation. A
	 * deleted record or an error status shows a warning box with the record's error message over
	 * the editor; otherwise a new patronviewpanel is started, given the record and shown over the
	 * editor. Nothing happens when there is no editor.
	 */
	private void showPatronPanel(int row) {
	    String patNumStr =
	    		(String)m_HistoryTableModel.getValueAt(row, 1);
		if (m_Editor == null)
			{
				return;
			}

		RecordID patronID = m_HistoryTableModel.getRecordID(row);
		WorkRec prec = WorkRec.getRecord(this, patronID,
		    RecordOp.READ);
		if (prec.getStatusType() == RecordStatus.DELETED 	// record has been deleted
				|| prec.getStatusType() == RecordStatus.ERROR)	// We don't have permission

			{
				prec.getErrorMessage();
				milmsgbox mb = new milmsgbox(milmsgbox.WARNING_DIALOG);
				mb.addMessage(prec.getErrorMessage());
				mb.showDialog(m_Editor.asComponent());
				return;
			} else {
			patronviewpanel p = new patronviewpanel();
			p.startPanel();
			p.setRecord(prec);
			p.showPanel(m_Editor.asComponent());
			
			return;
		}
	}

	/**
	 * Wraps the table in a scroll pane sized from the font and the row count. Width starts at 400
	 * and grows by 10 for each point above 12, capped at 480: a 14-point font gives 420 and a
	 * 20-point font gives 480. Height is the row count times (row height plus margin), plus one
	 * header line. For example, 10 rows of 16 plus 1 with a 15-pixel header give 170 + 16 = 186,
	 * which is under the 200 cap; with more rows the table scrolls.
	 */
	private void packHistoryPanel() {
		int paneWidth = 400;
		m_HistoryPanel = new JPanel();
		m_HistoryPanel.setLayout(new GridBagLayout());
		m_HistoryPanel.setBorder(BorderFactory.createEmptyBorder());
		// Selects the first row so that Enter or View works at once; JTable rejects this interval
		// when the history is empty, so at least one row is expected.
		m_HistoryTable.setRowSelectionInterval(0, 0);
		m_HistoryTable.setColumnSelectionAllowed(false);

		JScrollPane scrollPane = new JScrollPane(m_HistoryTable);
		scrollPane.setBackground(this.getBackground());

		int fontSize = m_HistoryTable.getFont().getSize();
		// figure a fixed width for the wider dialog
		if (fontSize-12 > 0)
			paneWidth = paneWidth+ (fontSize-12)*10;

		int paneHeight = (m_HistoryTable.getRowHeight() + m_HistoryTable.getRowMargin())
						* m_HistoryTable.getRowCount()
						+ (this.getFontMetrics(m_HistoryTable.getTableHeader().getFont()).getHeight() + m_HistoryTable.getRowMargin());
		scrollPane.setPreferredSize(new Dimension((paneWidth>480)?480:paneWidth,
				(paneHeight>200)?200:paneHeight));
		m_HistoryPanel.add(scrollPane);
	}

	public void focusGained(FocusEvent e) {
    	m_HistoryTable.requestFocus();	
    }

    public void focusLost(FocusEvent e){

    }

    private void resetButtons() {
    }

    public void requestFocus() {
    	m_HistoryTable.requestFocus();
    }

	/**
	 * On the first call, places the history panel above the button panel in a GridBag layout, each
	 * on its own row because gridwidth is REMAINDER. Every call then revalidates and packs, and
	 * sizes the content panel 50 pixels wider and 10 pixels taller than its preferred size.
	 */
	public void pack() {
		if (! m_bPacked) {
			packHistoryPanel();
			m_ContentPanel.setLayout(new GridBagLayout());
			m_ContentPanel.setBorder(BorderFactory.createEmptyBorder());
			GridBagConstraints c = new GridBagConstraints();
			c.anchor = GridBagConstraints.CENTER;
			c.gridwidth = GridBagConstraints.REMAINDER;
			// RELATIVE height leaves the last row for the button panel, which is added below with
			// REMAINDER.
			c.gridheight = GridBagConstraints.RELATIVE;
			c.weightx = 1.0;
			c.weighty = 1.0;
			c.fill = GridBagConstraints.NONE;
			m_ContentPanel.add(m_HistoryPanel, c);
			c.gridheight = GridBagConstraints.REMAINDER;
			m_ContentPanel.add(createButtonPanel(), c);
			setIiipanel(m_ContentPanel);
			m_bPacked = true;
		}
		resetButtons();
		m_ContentPanel.revalidate();
		super.pack();
		Dimension d = m_ContentPanel.getPreferredSize();
		m_ContentPanel.setSize(d.width + 50, d.height + 10);
	}

	/**
	 * Asks for a local receipt printer to be chosen and saves the choice as the current printer;
	 * if the choice is cancelled, the method returns at once.
	 */
	private void printHistory() {
        milprinter printer = milprinter.getReceiptPrinter();

        if (printer.isLocalPrinter()) {
            if (printer.getPrinter().select(printer, null, true)) {
                PrinterPrefs.saveCurrentPrinter(printer.getLocalPrinter().getLogicalType(), printer.getLocalPrinter());
            } else {
                return;
            }
        }
        if (printer.isFortyColumnPrinting()){
        	;
        }
	}

	/**
	 * Clicks the first direct child of the content panel whose action is the given one; does
	 * nothing if pack has not run or no child matches.
	 */
	private void clickButton(Action action) {
		if (m_ContentPanel == null)
			return;

		int cnt = m_ContentPanel.getComponentCount();

		for (int i = 0; i < cnt; i++) {
			Component c = m_ContentPanel.getComponent(i);

			if (c instanceof AbstractButton) {
				if (((AbstractButton) c).getAction() == action) {
					((AbstractButton) c).doClick();
					break;
				}
			}
		}
	}

	public void valueChanged(ListSelectionEvent e) {
	}
	
	/**
	 * Enter on the table is consumed so the table's own Enter binding does not move the selection,
	 * and View runs only while its button is enabled.
	 */
	public void keyPressed(KeyEvent e){
		if (e.getSource() == m_HistoryTable){
			if (e.getKeyCode() == KeyEvent.VK_ENTER){
				e.consume();
				if (m_ViewButton.isEnabled()){
					m_ViewButton.doClick();
				}
			}
		}
	}

	public void keyReleased(KeyEvent e){}
	public void keyTyped(KeyEvent e){}

	/**
	 * Tracks the row and time of the last press so that a double click whose second press lands on
	 * another row within 500 ms acts on the first row. For example, press row 3 at 1000 ms, and
	 * the second press reports row 4 at 1300 ms with click count 2. Since 300 is at most 500, the
	 * row becomes 3, View is clicked for it, and mouseReleased reselects row 3.
	 */
	private class RowSelectionMouseAdapter extends MouseAdapter {

        private int im_nLastRow = -1;
        private long im_lLastWhen = -1;
        private int im_nReselectRow = -1;

        public void mousePressed(MouseEvent e) {
            // A double click on a different row shortly after the last click
            // is treated as a double click on the previously clicked row.
            int row = PatronHistoryDialog.this.m_HistoryTable.rowAtPoint(e.getPoint());
            long when = e.getWhen();
            // The first press seeds the history with itself, so no earlier row is assumed.
            if (im_nLastRow < 0) im_nLastRow = row;
            if (im_lLastWhen < 0) im_lLastWhen = when;
            im_nReselectRow = -1;

            if (e.getClickCount() == 2) {
            	if (row != im_nLastRow && when - im_lLastWhen <= 500) {
                	row = im_nReselectRow = im_nLastRow;
            	}

                // A press outside every row gives -1 and does not open a patron.
                if(row > -1) {
               		PatronHistoryDialog.this.m_ViewButton.doClick();
            	}
            }
            im_nLastRow = row;
            im_lLastWhen = when;
        }

        public void mouseReleased(MouseEvent e) {
            // By catching the mouse up event we force the new row selection
            // after the double-clicked row selection event has occurred.
            if (im_nReselectRow > -1 && im_nReselectRow < PatronHistoryDialog.this.m_HistoryTable.getRowCount())
            	PatronHistoryDialog.this.m_HistoryTable.setRowSelectionInterval(im_nReselectRow, im_nReselectRow);
        }
    }

	/**
	 * View action gated by authorizedaction on a single function looked up from authfunc; doAction
	 * opens the patron of the selected row.
	 */
	private class ViewPatronAction extends authorizedaction {
		private ViewPatronAction() {
			super("view_patron", "&View Patron");
		}

		protected Set getAuthorizedFunctions() {
			return Collections.singleton(authfunc.getFunction(161));
		}

		public void doAction(ActionEvent e) {
			showPatronPanel(m_HistoryTable.getSelectedRow());
		}
	}

}
