/*
 * Shows a modal dialog of record statistics in a table, either for the current session or
 * cumulatively for a chosen user and month range. The constructor loads the session figures into a
 * SessStatsTableModel. It then builds the user picker (a combo box under the web skin, a PopField
 * otherwise) and the two month fields. pack() builds the radio buttons, the Refresh Table button
 * and the layout, so it must run before any listener that touches m_RefreshTable fires. Table
 * contents change only in reLoadTable(), which Refresh Table calls, and in clearSession().
 * showDialog() blocks on the modal dialog until doQuit() hides it, then disposes it.
 */
package com.taltalix;

import com.taltalix.core.DefaultPopModel;
import com.taltalix.core.PopField;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.iiiuser.BriefUser;
import com.taltalix.print.PrintDoc;
import com.taltalix.sierraweb.ui.SWdatefield;
import com.taltalix.sierraweb.ui.SelectableItem;
import com.taltalix.sierraweb.ui.skin.SWComboBox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

//
// SessStats:
//   - set up the buttons and popfields
//   - the stats table is only refreshed when the 'Refresh Table' button is pressed.
//       While the 'Cumulative' button is selected, changes to the user ID,
//       start date, or end date just enable that button.
//

public class SessStats extends iiipanel implements WindowListener{
	/**
	 * Passed as the name and twice more as text when the clear-session action is created.
	 */
	public static final String ACTN_CLEAR_SESSION = "Clear Session";
	/**
	 * Each action is created lazily by its getter and kept, so removeActions() can remove only the
	 * ones that exist.
	 */
	private iiiaction m_CloseActn;
	private iiiaction m_PrintActn;
	private iiiaction m_ClearSessionActn;

	private Vector m_vRecords;
	private SessStatsTableModel m_TableModel;
	private JScrollPane m_ScrollPane;
	private BasicTable m_Table;
	/**
	 * Set in showDialog() and set back to null once the dialog closes; doQuit() needs it to be
	 * non-null.
	 */
	private iiidialog m_Dialog;
	/**
	 * Only one of m_User and m_dlUser is built, chosen by AppContext.isWebSkin(), and every reader
	 * makes the same choice.
	 */
	private PopField m_User;
	private SWComboBox m_dlUser;
	/**
	 * Both range fields are SWdatefield under the web skin and MonthField otherwise, and are used
	 * only through the AnyDatefield type.
	 */
	private AnyDatefield m_FromRange;
	private AnyDatefield m_ToRange;
	private JButton m_RefreshTable;
	private JLabel m_TableHeader;
	private JRadioButton m_SessionButton;
	private JRadioButton m_CumulativeButton;
    /**
     * True while Cumulative Statistics is the chosen mode. The user and date listeners enable
     * Refresh Table only when it is set, since those values do not affect session statistics.
     */
    private boolean m_bIsCumStat;

	/**
	 * Starts in session mode and fills the table at once from the session figures, so the dialog
	 * opens with data before any refresh.
	 */
	SessStats() {
        m_bIsCumStat = false;

		Hashtable h = milstdprotocol.getSessstatsSessionStats ();
		m_TableModel = new SessStatsTableModel(h);
		m_Table = new BasicTable(m_TableModel) {
			// Returns the superclass binding unchanged and only logs each lookup.
			public ActionListener getActionForKeyStroke(KeyStroke aKeyStroke) {
				ActionListener l = super.getActionForKeyStroke(aKeyStroke);
				System.out.println("getActionForKeyStroke("+aKeyStroke+") = "+l);
				return l;
			}
		};
		m_ScrollPane = new JScrollPane(m_Table);

		if (AppContext.isWebSkin()) {
		    setUpSierraWebUserFld();
		} else {
		    setupUserPopfield();
		}

		setupRangePopfield();
	}

	/**
	 * Builds the web-skin combo box once, then selects the logged-in user and links its changes to
	 * the refresh button. Item codes are user names (empty when null), and labels are the name and
	 * full name joined by a space.
	 */
	private void setUpSierraWebUserFld() {
	    System.out.println("called setUpSierraWebUserFld");
		user current_user = user.getCurrentUser();

		if( m_dlUser == null ) {
		    List<BriefUser> users = null;

		    boolean unlimited = false;
		    List<SelectableItem> userEntries = new ArrayList<SelectableItem>();

		    String groupCode = login.instance().getUserGroupCode();
		    // Only the group code UNLIMITED lists every brief user; any other code, or null, lists
		    // only the non-independent limited users.
		    if (groupCode != null && groupCode.equals("UNLIMITED")) {
		        unlimited = true;
		    }

		    if (unlimited) {
		    	users = user.getIIIUserManager().getBriefUsers();
		    } else {
		        users = user.getIIIUserManager().getAllNonIndependentLimitedBriefUsers();
		    }

	        // With authorization 179 the list is an ALL entry followed by every user. Otherwise it
	        // holds at most one user: the one whose name matches the current user's initials, or
	        // the login name when the initials are null or empty. The loop stops at the first
	        // match, and the list stays empty if nothing matches.
	        if (current_user.hasAuthorization(179)) {
	            userEntries.add(new SelectableItem("ALL", "ALL All Users"));
	            for (BriefUser user : users) {
	            	String sInit = (user.getName() != null) ? user.getName() : "";
	            	String sDesc = (user.getFullName() != null) ? user.getFullName() : "";
	            	userEntries.add(new SelectableItem(sInit, sInit + " " + sDesc));
	            }
	        } else if (!users.isEmpty() && current_user != null) {
	            String userValue = current_user.getInitials();
	            if ((userValue == null) || userValue.equals("")) {
			        userValue = login.instance().getUsername();
	            }

	            for (BriefUser user : users) {
	            	String sInit = (user.getName() != null) ? user.getName() : "";
	            	String sDesc = (user.getFullName() != null) ? user.getFullName() : "";
	                if (sInit.equals(userValue)) {
		                userEntries.add(new SelectableItem(sInit, sInit + " " + sDesc));
		                break;
	                }
	            }
	        }

            m_dlUser = new SWComboBox(userEntries);
            m_dlUser.setPreferredSize(new Dimension(50, 20));
		}

		// load up the default user - the one currently logged in
		String initials = current_user.getInitials();
		DefaultComboBoxModel boxmodel = (DefaultComboBoxModel)m_dlUser.getModel();
		// When the current user has no initials, the selection is left to the combo box default.
		if (initials != null && !initials.equals(""))
			m_dlUser.setSelectedCode(initials);

		// In cumulative mode any user change makes the shown table stale, so Refresh Table is
		// enabled; in session mode the user does not change the figures.
		m_dlUser.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    if (getIsCumStat()) {
						m_RefreshTable.setEnabled(true);
					}
                }
            });
	}

	/**
	 * PopField counterpart of setUpSierraWebUserFld(), with the same rules for the user list. Here
	 * each entry's description is the full name alone, and the field is set to show all entries
	 * with a space as separator.
	 */
	private void setupUserPopfield() {
	    System.out.println("called setupUserPopfield");
		if (m_User == null) {
            // User
			DefaultPopModel model = new DefaultPopModel();
			user current_user = user.getCurrentUser();
			// Show all users only when the user has the authorization for it;
			// otherwise only show the current user.
			
			    List<BriefUser> users = null;
			    boolean unlimited = false;

			    String groupCode = login.instance().getUserGroupCode();
			    if (groupCode != null && groupCode.equals("UNLIMITED")) {
			        unlimited = true;
			    }
			    if (unlimited)
			        users = user.getIIIUserManager().getBriefUsers();
			    else
			        users = user.getIIIUserManager().getAllNonIndependentLimitedBriefUsers();

	        if (user.getCurrentUser().hasAuthorization(179)) {
	            model.add(new DefaultPopModel.Entry("ALL", "All Users"));
	            for (BriefUser user : users) {
	            	String sInit = (user.getName() != null) ? user.getName() : "";
	            	String sDesc = (user.getFullName() != null) ? user.getFullName() : "";
	            	model.add(new DefaultPopModel.Entry(sInit, sDesc));
	            }
	        } else if (!users.isEmpty() && current_user != null) {
	            String userValue = current_user.getInitials();
	            if ((userValue == null) || userValue.equals("")) {
			        userValue = login.instance().getUsername();
	            }
	            for (BriefUser user : users) {
	            	String sInit = (user.getName() != null) ? user.getName() : "";
	            	String sDesc = (user.getFullName() != null) ? user.getFullName() : "";
	                if (sInit.equals(userValue)) {
		                model.add(new DefaultPopModel.Entry(sInit, sDesc));
		                break;
	                }
	            }
	        }

			m_User = new PopField(model, 0);
			m_User.setShowAll(true);
			m_User.setSeparator(" ");
			m_User.setPreferredSize(new Dimension(50, 20));
			m_User.setUseBorder(true);
		}

		// Clears any earlier selection, then picks the current user by initials, or by the user
		// object itself when the initials are null or empty.
		m_User.clearSelection();
		String initials = user.getCurrentUser().getInitials();
		if (initials != null && !initials.equals(""))
			m_User.setSelectedCode(initials);
		else
			m_User.setSelectedCode(user.getCurrentUser());

		m_User.addiiieventlistener(new iiieventlistener() {
				public void processiiievent(final iiievent e) {
                    if (getIsCumStat()) {
						m_RefreshTable.setEnabled(true);
					}
				}
			});

    }

	/**
	 * Reads the allowed month range from the server data and builds the From and To fields over
	 * it.
	 */
	private void setupRangePopfield() {
	    System.out.println("called setupRangePopfield");
		// get the date range
		Hashtable h = milstdprotocol.getSessstatsDateRange ();
		String sFromRange = (String)h.get("from_date");
		String sToRange = (String)h.get("to_date");
		System.out.println("sFromRange="+sFromRange);
		System.out.println("sToRange="+sToRange);

		// split the range strings into year (first four chars) and month
		String sFromYr = sFromRange.substring(0,4);
		// The first four characters are the year and everything after them is the month, so a
		// six-character value gives a two-digit month. A missing key, a value shorter than four
		// characters or non-digit text throws here.
		String sFromMo = sFromRange.substring(4);
		int nFromYr = (Integer.parseInt(sFromYr));
		int nFromMo = (Integer.parseInt(sFromMo));

		String sToYr = sToRange.substring(0,4);
		String sToMo = sToRange.substring(4);
		int nToYr = (Integer.parseInt(sToYr));
		int nToMo = (Integer.parseInt(sToMo));

		// Calendar months count from zero, hence the minus one: month 3 becomes index 2, which is
		// March. Both bounds are fixed to day 1 of their month.
		Calendar calFrom = new GregorianCalendar(nFromYr, nFromMo-1, 1);
		Calendar calTo = new GregorianCalendar(nToYr, nToMo-1, 1);

        // Under the web skin both fields are plain date fields whose values are set below.
        // Otherwise each MonthField gets the whole range as its limits, plus boolean flags that
        // differ between From and To.
        boolean isWebSkin = AppContext.isWebSkin();
		// create the field
		m_FromRange = (isWebSkin) ? new SWdatefield(2)
		                             : new MonthField("Select", calFrom, calTo, true, false);
		m_ToRange = (isWebSkin) ? new SWdatefield(2)
		                           : new MonthField("Select", calFrom, calTo, false, true);

        // Only the web-skin fields have their starting dates set here.
        if (isWebSkin) {
            m_FromRange.setDate(calFrom);
            m_ToRange.setDate(calTo);
        }

		// Date changes matter only for cumulative figures, so each field enables Refresh Table
		// only in that mode.
		m_FromRange.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    if (getIsCumStat()) {
						m_RefreshTable.setEnabled(true);
					}
                }
            });

		m_ToRange.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    if (getIsCumStat()) {
						m_RefreshTable.setEnabled(true);
					}
                }
            });
	}

	/**
	 * Asks the server to clear the session figures. The shown table is emptied only when it holds
	 * session statistics, since cumulative figures come from a separate query. On failure the
	 * table is left as it is and a message is logged.
	 */
	protected void clearSession() {
		System.out.println("SessStats: clearSession()");
		if (milstdprotocol.sessStatsClearSession ())
		{
			if (m_SessionButton.isSelected())
			{
			    Hashtable h = new Hashtable ();
			    m_TableModel.setModel (h);
			}
		}
		else
			System.out.println("Unable to clear the session: no such file exists.");
	}

	//----------------------------------------------------------------------
	private void showWarning(String errormsg) {
		// Shows a warning box with a fixed range message, followed by errormsg when it is not
		// null.
		milmsgbox msgbox = new milmsgbox(milstring.getInstance().getString("WARNING"), 0);
		msgbox.addMessage(milstring.getInstance().getString("WARNING: Range not correctly set."));
		if (errormsg != null)
			msgbox.addMessage(errormsg);
		msgbox.showDialog(this);
	}

    //------------------------------------
	protected void reLoadTable() {
		// Replaces the table data and header text to match the selected mode. Refresh Table calls
		// this and then disables itself until a mode, user or date change enables it again.
		System.out.println("SessStats: reLoadTable()");
		String sUser;
		String sFrom;
		String sTo;

		if (m_SessionButton.isSelected()) {
			// get session information
			Hashtable h = milstdprotocol.getSessstatsSessionStats ();
			m_TableModel.setModel(h);
			m_TableHeader.setText("Session Statistics");
		} else {
			// get cumulative information
			sUser = (AppContext.isWebSkin()) ? m_dlUser.getSelectedCode()
			                                : m_User.getSelectedCode();
		    // The server query takes dates converted by calendarToMilDenseTime, while the header
		    // and log use the MonthField.formatDisplay text of the same calendars.
		    sFrom = datefield.calendarToMilDenseTime(m_FromRange.getDate());
			sTo = datefield.calendarToMilDenseTime(m_ToRange.getDate());

			String sFromDisp = MonthField.formatDisplay(m_FromRange.getDate());
			String sToDisp = MonthField.formatDisplay(m_ToRange.getDate());
			System.out.println("\nsUser: " + sUser + ", sFromDisp: "+ sFromDisp + ", sToDisp: " + sToDisp);

			Hashtable h = milstdprotocol.getSessstatsMasterStats(sFrom, sTo, sUser);
			m_TableModel.setModel(h);
			m_TableHeader.setText("User: " + sUser + " From: " + sFromDisp + " To: " + sToDisp);
		}
	}

	/**
	 * Creates the radio buttons, the range panel and Refresh Table, which the constructor's
	 * listeners depend on. showDialog() calls this each time the dialog opens, so the components
	 * are built fresh each time.
	 */
	public void pack(){
		//group the radio buttons
		ButtonGroup group = new ButtonGroup();
		m_SessionButton = computil.getJRadioButton("Session Statistics");
		// Enables Refresh Table only when leaving cumulative mode; clicking Session while it is
		// already selected changes nothing.
		m_SessionButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (getIsCumStat()) {
						setIsCumStat(false);
						m_RefreshTable.setEnabled(true);
					}
                }
            });
		group.add(m_SessionButton);
		m_SessionButton.setSelected(true);

		m_CumulativeButton = computil.getJRadioButton("Cumulative Statistics");
		// Sets cumulative mode and always enables Refresh Table, even if cumulative was already
		// chosen.
		m_CumulativeButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
					setIsCumStat(true);
					m_RefreshTable.setEnabled(true);
                }
            });
		group.add(m_CumulativeButton);
		// A user whose initials are exactly the empty string cannot choose cumulative statistics;
		// null initials leave the button enabled.
		if ("".equals(user.getCurrentUser().getInitials())) {
			m_CumulativeButton.setEnabled(false);
		}

		// Panel containing the date ranges and criteria
		JPanel rangePanel = new JPanel();
		rangePanel.setLayout(new GridBagLayout());
		rangePanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));

	    // User prompt
		JLabel label = computil.getJLabel("&User");
		computil.associateLabel(label, "&User", (AppContext.isWebSkin()) ? m_dlUser : m_User);
		// Each row puts a label in column 0, the field in column 1 and a blank spacer in column 2,
		// then moves y down one row.
		int x = 0;
		int y = 0;
		rangePanel.add(label, new iiigbc(x++, y));
		rangePanel.add((AppContext.isWebSkin()) ? m_dlUser : m_User, new iiigbc(x++, y, 1, 1,
				 .002, .001,
				 17, 2));
		rangePanel.add(new JLabel(" "), new iiigbc(x, y++, 1, 1,
												.006, .001,
												17, 2));

		// Date From prompt
		x = 0;
		label = computil.getJLabel("&Date From");
        computil.associateLabel(label, "&Date From", m_FromRange.asComponent());
		rangePanel.add(label, new iiigbc(x++, y));
		rangePanel.add(m_FromRange.asComponent(), new iiigbc(x++, y, 1, 1,
				 .002, .001,
				 17, 2));
		rangePanel.add(new JLabel(" "), new iiigbc(x, y++, 1, 1,
												.006, .001,
												17, 2));

		// To prompt
		x = 0;
		label = computil.getJLabel("&To");
        computil.associateLabel(label, "&To", m_ToRange.asComponent());
		rangePanel.add(label, new iiigbc(x++, y));
		rangePanel.add(m_ToRange.asComponent(), new iiigbc(x++, y, 1, 1,
				 .002, .001,
				 17, 2));
		rangePanel.add(new JLabel(" "), new iiigbc(x, y++, 1, 1,
												.006, .001,
												17, 2));

		// Refresh Table button
		x = 2;
		// Refresh Table goes in column 2 of row 1, the Date From row, to the right of that field.
		y = 1;
		m_RefreshTable = computil.getJButton("Refresh Table");
		m_RefreshTable.addActionListener(new ActionListener()
			{
				// Disabling the button after the reload marks the table as current until a
				// listener enables it again.
				public void actionPerformed(ActionEvent e) {
					reLoadTable();
					m_RefreshTable.setEnabled(false);
				}
			});

		rangePanel.add(m_RefreshTable, new iiigbc(x, y, 10, 0));
		// Starts disabled because the constructor has already loaded the session figures.
		m_RefreshTable.setEnabled(false);

		// Insert the rangePanel into the main panel
		JPanel criteriaPanel = new JPanel();
		criteriaPanel.setLayout(new GridBagLayout());
		criteriaPanel.setBorder(BorderFactory.createTitledBorder(milstring.getInstance().getString("Session Criteria")));

		x = 0;
		y = 0;
		criteriaPanel.add(m_SessionButton, new iiigbc(x,y++,1,1,17,2));
		criteriaPanel.add(m_CumulativeButton, new iiigbc(x,y++,1,1,17,2));
		criteriaPanel.add(rangePanel, new iiigbc(x,y++,1,1,17,2));

		// add header label
		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());
		// Starts with the session title, matching the initial session mode and data.
		m_TableHeader = computil.getJLabel("Session Statistics");
		p.add(m_TableHeader, BorderLayout.NORTH);
		p.add(m_ScrollPane, BorderLayout.CENTER);

		// Now add the controls
		setLayout(new BorderLayout(0, 30));
		add(criteriaPanel, BorderLayout.NORTH);
		add(p, BorderLayout.CENTER);
	}

	//----------------------------------------------------------------------
	public void setupActions(iiiactionmanager actionMgr) {
		// Registers the close, print and clear-session actions in the File menu; each getter
		// reuses a single instance.
		actionMgr.add(iiiactionmanager.FILE_MENU, getCloseAction(), true);
		actionMgr.add(iiiactionmanager.FILE_MENU, getPrintAction(), true);
		actionMgr.add(iiiactionmanager.FILE_MENU, getClearSessionAction(), false);
	}

	//----------------------------------------------------------------------
	private iiiaction getCloseAction() {
		if (m_CloseActn == null) {
			// The web-skin label has no & mnemonic marker; Alt+Q is bound as the accelerator.
			m_CloseActn = new iiiaction("CloseRecord", AppContext.isWebSkin() ? "Close" : "&Close", "Close", "Close", "close_file.png") {
				public void actionPerformed(ActionEvent e) {
					doQuit();
				}
			};
			m_CloseActn.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_Q,  java.awt.Event.ALT_MASK));
		}
		// Re-enabled on every call, so a reused action becomes active again.
		m_CloseActn.setEnabled(true);
		return m_CloseActn;
	}

	//----------------------------------------------------------------------
	private iiiaction getPrintAction() {
		if (m_PrintActn == null) {
			m_PrintActn = new iiiaction("PrintTable", "&Print", "Print", "Print", "print.png") {
				public void actionPerformed(ActionEvent e) {
					doPrint();
				}
			};
		}
		m_PrintActn.setEnabled(true);
		return m_PrintActn;
	}

	//----------------------------------------------------------------------
	public void doPrint(){
		// Prints a title, the mode, the user and the month range, then a line of column names and
		// one line of cell text per table row, with no page numbers. The user and range lines are
		// printed in session mode too, taken from the current field values.
		System.out.println("Print Selected");
		PrintDoc doc = new PrintDoc(new milprintable() {
			public void addPrintData(List prtData) {
				// Number of columns in the table
				int columns = m_TableModel.getColumnCount();
				// A model with no columns prints nothing at all, not even the titles.
				if (columns == 0)
					return;

				milprinter.addCenteredLine(milstring.getInstance().getString("Millennium Cataloging"), prtData);
				if (m_SessionButton.isSelected())
					milprinter.addCenteredLine(milstring.getInstance().getString("Session Statistics"), prtData);
				else
					milprinter.addCenteredLine(milstring.getInstance().getString("Cumulative Statistics"), prtData);


				// Insert the user and dates
				String sUser = new String("User: " +
					((AppContext.isWebSkin()) ? m_dlUser.getSelectedCode() : m_User.getSelectedCode()));
				prtData.add(sUser);

				String sFromDate = new String("Date from: " + MonthField.formatDisplay(m_FromRange.getDate()));
				prtData.add(sFromDate);

				String sToDate = new String("To: " + MonthField.formatDisplay(m_ToRange.getDate()));
				prtData.add(sToDate);

				// Do the column headers
				Vector columnNames = new Vector(columns);

				for (int i = 0; i < columns; ++i)
					columnNames.addElement(m_TableModel.getColumnName(i));
				prtData.add(columnNames);


				// Do the rows
				int rows = m_TableModel.getRowCount();

				for (int row = 0; row < rows; ++row) {
					Vector rowData = new Vector(columns);;

					// Every cell must be non-null here, since each one is turned into text with
					// toString().
					for (int col = 0; col < columns; ++col)
						rowData.addElement(m_TableModel.getValueAt(row,col).toString());

					prtData.add(rowData);
				}
			}
		});
		doc.setPageNumbering(false);
		milprinter.getStandardPrinter().print(doc);
	}




	//----------------------------------------------------------------------
	private iiiaction getClearSessionAction() {
		if( m_ClearSessionActn == null ) {
			// Created once, with the constant as both its name and its descriptive text.
			m_ClearSessionActn = new iiiaction(ACTN_CLEAR_SESSION, "Clear &Session", ACTN_CLEAR_SESSION, ACTN_CLEAR_SESSION) {
				public void actionPerformed(ActionEvent e) {			
					clearSession();		
				}
			};
		}
		m_ClearSessionActn.setEnabled(true);
		return m_ClearSessionActn;
	}

	//----------------------------------------------------------------------
	public void removeActions(iiiactionmanager actionMgr) {
		// A null manager is ignored, and only actions that were created are removed.
		if (actionMgr == null) {
			return;
		}
		if (m_CloseActn != null) {
			actionMgr.remove(m_CloseActn, true);
		}

		if( m_PrintActn != null ) {
			actionMgr.remove(m_PrintActn,true);
		}

		if( m_ClearSessionActn != null) {
			actionMgr.remove(m_ClearSessionActn,true);
		}
	}

	//----------------------------------------------------------------------
	private int confirmQuit() {
		// Shows a question box with focus on button 0 and returns its Integer result as an int.
		milmsgbox msgbox = new milmsgbox("WARNING", milmsgbox.YESNOCL_DIALOG);
		msgbox.addMessage(milstring.getInstance().getString("WARNING: Records have been changed.") + "  " +
				milstring.getInstance().getString("Do you want to save changes?"));
		msgbox.setInitFocusButton(0);
		Integer result = (Integer)msgbox.showDialog(this);
		return result.intValue();
	}

	//----------------------------------------------------------------------
	public void doQuit() {
		System.out.println("SessStats: doQuit()");
		// Hiding the modal dialog ends the blocking show() call in showDialog(), which then
		// disposes it. m_Dialog is non-null only while the dialog is open, so this works only
		// then.
		m_Dialog.setVisible(false);
	}


    //----------------------------------------------------------------------
    private void setIsCumStat(boolean cumStat) {
		m_bIsCumStat = cumStat;
	}

    private boolean getIsCumStat() {
        return m_bIsCumStat;
    }


	//----------------------------------------------------------------------
	public void showDialog(Component parent) {
		// Builds the dialog around this panel, shows it modally and tears it down after it closes.
		String sDialogTitle = milstring.getInstance().getString("Session Statistics");

		m_Dialog = new iiidialog(this, JOptionPane.getFrameForComponent(parent), sDialogTitle, true);
		pack();
		// The window's default close does nothing, so the close box goes through windowClosing()
		// and doQuit(), like the Close action.
		m_Dialog.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		m_Dialog.addWindowListener(this);
		m_Dialog.setIiipanel(this);
		m_Dialog.setToolbar(new iiitoolbar());
		m_Dialog.setSize(700, 600);

		iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
		setupActions(actionMgr);

		m_Dialog.show();  // This method blocks until the dialog is closed

		// dialog closed, clean up
		m_Dialog.removeWindowListener(this);
		m_Dialog.dispose();
		m_Dialog = null;
	}

	//----------------------------------------------------------------------
    public void windowDeactivated(WindowEvent e) {}
    public void windowActivated(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}
    public void windowIconified(WindowEvent e) {}
    public void windowClosed(WindowEvent e) {}
    public void windowOpened(WindowEvent e) {}
    /**
     * Sends the window close box down the same path as the Close action.
     */
    public void windowClosing(WindowEvent e) {
		doQuit();
	}
}
