/*
 * Builds a Swing panel that gathers report limits (all patrons or one, a check-out date range, a
 * minimum rating) and a target review file, then asks the server to write a homebound patron
 * report into that file. The constructor fetches the allowed date bounds from the server and
 * creates the widgets, and pack lays them out once and fills the review-file table. Clicks and
 * Enter presses go through actionPerformed to choosePatron or createReport. choosePatron either
 * resolves a barcode directly or opens a modal browse dialog whose result returns through
 * recordAction. m_PatronID carries the chosen patron from those paths into createReport, which
 * validates, checks the file lock, marks the file in progress, posts the request and sets the
 * file's final status from the reply.
 */
package com.taltalix;

import com.taltalix.bool.ReviewFileServiceMethods;
import com.taltalix.bool.domain.ReviewFile;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.record.RecordOp;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.WorkRec;
import com.taltalix.record2.RecordType;
import com.taltalix.sierraweb.ui.SWNumberComboBox;
import com.taltalix.sierraweb.ui.SWdatefield;
import com.taltalix.sierraweb.ui.SierraInputField;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.util.IntegerRange;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class homebndrptpanel extends iiipanel
	implements ActionListener, ItemListener, recordlistener {
	private static final String ALL_PATRONS_ACTN  = "AllPatrons";
	private static final String ONE_PATRON_ACTN   = "OnePatron";
	private static final String CHOOSE_PATRON_ACTN = "ChoosePatron";
	private static final String CREATE_REPORT_ACTN = "CreateReport";

	/**
	 * Cached once per class on first construction and shared by every instance; it decides whether
	 * the table gets a "Locked by" column and whether each row carries an owner value.
	 */
	private static Boolean EO_PASSWORD_REVIEW = null;

	/**
	 * Column type keys for the review-file table; createReport finds NUM_COL and FILENAME_COL by
	 * these names, so renaming one breaks the lock check or the filename lookup.
	 */
	private static final String NAME_COL = "name";
	private static final String COUNT_COL = "count";
	private static final String LOCKEDBY_COL = "lockedby";
	private static final String RECTYPE_COL = "_rectype";
	private static final String DESC_COL = "_description";
	private static final String FILENAME_COL = "_filename";
	private static final String NUM_COL = "_num";

	private iiipanel m_LimitPatronPanel;
	private iiipanel m_LimitDatePanel;
	private iiipanel m_LimitRatingPanel;

	private JRadioButton m_rbAllPatrons;
	private JRadioButton m_rbOnePatron;
	private iiitextfield m_SearchFld;
	private JButton m_SearchBtn;

	private AnyDatefield m_StartDateFld;
	private AnyDatefield m_EndDateFld;

	private SierraInputField m_RatingFld;

	private miltable m_RevFileTable;

	private JButton m_OKBtn;
	private iiiaction m_ClearActn;

	private patronbrowsepanel m_PatronBrowse;
	private iiidialog m_PatronBrowseDlg;
	/**
	 * Set by a direct barcode hit in choosePatron or by recordAction's case 0; cleared by
	 * clearParameters and recordAction's case 4.
	 */
	private RecordID m_PatronID;

	/**
	 * Guards pack so the layout is built only once even if pack is called again.
	 */
	private boolean m_bPacked=false;

	public homebndrptpanel() {
		super(new GridBagLayout());
		if(EO_PASSWORD_REVIEW==null) {
			// The option counts as on unless its string value is exactly "0".
			EO_PASSWORD_REVIEW=!EOFactory.getEO("password_review","l","0").equals("0");
		}
		initializeComponents();
	}

	private void initializeComponents() {
		// m_rbAllPatrons doubles as the "already built" flag, so a second call leaves the existing
		// widgets alone.
		if(m_rbAllPatrons!=null) {
			return;
		}
		m_rbAllPatrons=computil.getJRadioButton("Report on all ho&mebound patrons");
		m_rbAllPatrons.setActionCommand(ALL_PATRONS_ACTN);
		m_rbAllPatrons.addActionListener(this);
		m_rbAllPatrons.addItemListener(this);

		m_rbOnePatron=computil.getJRadioButton("&Limit to one patron (key or scan patron barcode)");
		m_rbOnePatron.setActionCommand(ONE_PATRON_ACTN);
		m_rbOnePatron.addActionListener(this);
		m_rbOnePatron.addItemListener(this);

		m_SearchFld=new iiitextfield();
		// Limits typed or scanned input to 31 characters.
		m_SearchFld.setMaxLength(31);
		// Enter in the field and the Search button share one command, so both run choosePatron.
		m_SearchFld.setActionCommand(CHOOSE_PATRON_ACTN);
		m_SearchFld.addActionListener(this);
		m_SearchBtn=computil.getJButton("Search");
		m_SearchBtn.setMaximumSize(m_SearchBtn.getMinimumSize());
		m_SearchBtn.setActionCommand(CHOOSE_PATRON_ACTN);
		m_SearchBtn.addActionListener(this);

		ButtonGroup group=new ButtonGroup();
		group.add(m_rbAllPatrons);
		group.add(m_rbOnePatron);
		// Selecting after the listeners are attached fires itemStateChanged, which starts the
		// panel with the search field and button disabled.
		m_rbAllPatrons.setSelected(true);

		Calendar startCal=null;
		Calendar endCal=null;
		// Asks the server for the earliest and latest dates; on no response or a status other than
		// "ok" both calendars stay null, so the date fields get an open range and no initial date.
		milproto mp=new milproto(1);
		milproto.Request req=new milproto.Request("gethomebndrptlimits");
		Map response=mp.sendGet(req);
		if(response!=null) {
			String s1,s2;
			String status=(String)response.get("status");
			if (status==null || !status.equals("ok")) {
			} else {
				s1=(String)response.get("first");
				s2=(String)response.get("last");
				if(s1!=null) {
					startCal=datefield.milDenseTimeToCalendar(s1);
				}
				if(s2!=null) {
					endCal=datefield.milDenseTimeToCalendar(s2);
				}
			}
		}

		// Both date field classes are used through AnyDatefield, so the rest of the panel does not
		// depend on the skin.
		if(AppContext.isWebSkin()){
			m_StartDateFld=new SWdatefield(3);
		}
		else{
			m_StartDateFld=new datefield();
		}
		// The start field defaults to the earliest allowed date and the end field, below, to the
		// latest.
		m_StartDateFld.setDateRange(startCal,endCal);
		m_StartDateFld.setDate(startCal);

		if(AppContext.isWebSkin()){
			m_EndDateFld=new SWdatefield(3);
		}
		else{
			m_EndDateFld=new datefield();
		}
		m_EndDateFld.setDateRange(startCal,endCal);
		m_EndDateFld.setDate(endCal);

		if(AppContext.isWebSkin()){
			// Offers whole ratings from 0 to 10, matching the 0-10 range in the label.
			m_RatingFld = new SWNumberComboBox(0,10,"");
		}
		else{
			// Adapts an iiinumberfield to SierraInputField; listeners passed to addActionListener
			// are discarded, so the field raises no panel actions.
			m_RatingFld = new SierraInputField(){
					private iiinumberfield fld=new iiinumberfield(true,10L,"",2);
					public void setText(String text){
						fld.setText(text);
					}
					public String getText(){
						return fld.getText();
					}

					public JComponent asComponent(){
						return fld;
					}
					public Component getComponent(){
						return fld;
					}
					public void addActionListener(ActionListener l){}
					public void removeActionListener(ActionListener l){}
				};
		} // non-webSkin



		m_OKBtn=computil.getJButton("&Create Report");
		m_OKBtn.setActionCommand(CREATE_REPORT_ACTN);
		m_OKBtn.addActionListener(this);

		m_RevFileTable=new miltable();
		// Single selection lets createReport read exactly one review-file row.
		m_RevFileTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	/**
	 * Overrides iiipanel.pack method
	 * Build the panel you see!
	 */
	public void pack() {
		if(m_bPacked) {
			return;
		}

		m_bPacked=true;

		// Row 0 holds the patron panel, which takes all extra width, beside the date panel; row 1
		// the rating panel across both columns; row 2 the centred Create Report button.
		iiipanel topPanel=new iiipanel(new GridBagLayout());
		iiigbc gbc=new iiigbc(GridBagConstraints.RELATIVE,0,
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH);
		gbc.weightx=1.0;
		topPanel.add(getLimitPatronPanel(),gbc);
		gbc.weightx=0.0;
		topPanel.add(getLimitDatePanel(),gbc);

                gbc.gridy++;
                gbc.gridwidth = 2;
		topPanel.add(getLimitRatingPanel(),gbc);

		gbc.gridy++;
		gbc.anchor=GridBagConstraints.CENTER;
		gbc.fill=GridBagConstraints.NONE;
		gbc.insets=new Insets(5,0,5,0);
		topPanel.add(m_OKBtn,gbc);

		// The table is also reloaded after a lock failure and after a successful report, so counts
		// and owners stay current.
		loadReviewFileTable();
		JScrollPane scrollPane=new JScrollPane(m_RevFileTable);

		add(topPanel,new iiigbc(0,0,1,1,1.0,0.0,
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL));
		// Only the table's scroll pane takes extra vertical space; the limit panels keep their
		// preferred height.
		add(scrollPane,new iiigbc(0,1,1,1,1.0,1.0,
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH));
		m_rbAllPatrons.setSelected(true);
	}

	private iiipanel getLimitPatronPanel() {
		if(m_LimitPatronPanel!=null) {
			return m_LimitPatronPanel;
		}
		m_LimitPatronPanel=new iiipanel(new GridBagLayout());
		// Column 0 with a relative row stacks each component below the previous one; the radio
		// buttons span both columns.
		iiigbc gbc=new iiigbc(0,GridBagConstraints.RELATIVE,
				2,1,
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL);
		gbc.insets=new Insets(20,10,0,10);
		m_LimitPatronPanel.add(m_rbAllPatrons,gbc);
		gbc.insets=new Insets(5,10,0,10);
		m_LimitPatronPanel.add(m_rbOnePatron,gbc);

		gbc.gridwidth=1;
		// The large left inset indents the search field under the "Limit to one patron" choice.
		gbc.insets=new Insets(0,40,10,10);
		gbc.weightx=1.0;
		m_LimitPatronPanel.add(m_SearchFld,gbc);
		gbc.gridx++;
		gbc.weightx=0.0;
		gbc.insets=new Insets(0,0,10,20);
		m_LimitPatronPanel.add(m_SearchBtn,gbc);

		m_LimitPatronPanel.setBorder(
			BorderFactory.createTitledBorder(
				milstring.getInstance().getString("Limit by Patron")));
		return m_LimitPatronPanel;
	}

	private iiipanel getLimitDatePanel() {
		if(m_LimitDatePanel!=null) {
			return m_LimitDatePanel;
		}
		milstring mStrings=milstring.getInstance();
		m_LimitDatePanel=new iiipanel(new GridBagLayout());
		iiigbc gbc=new iiigbc(GridBagConstraints.RELATIVE,0,
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE);
		JLabel startDateLabel=computil.getJLabelFor("S&tarting date:",m_StartDateFld.asComponent());
		startDateLabel.setBorder(BorderFactory.createEmptyBorder(0,10,0,15));
		JLabel endDateLabel=computil.getJLabelFor("E&nding date:",m_EndDateFld.asComponent());
		endDateLabel.setBorder(BorderFactory.createEmptyBorder(0,10,0,15));

		gbc.insets=new Insets(20,10,0,10);
		m_LimitDatePanel.add(startDateLabel,gbc);
		if(AppContext.isWebSkin()){
			// Wrapping the web-skin field in a flow panel with its minimum pinned to its preferred
			// size stops GridBagLayout from squeezing it when space is short.
			JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
			p.add(m_StartDateFld.asComponent());
			Dimension size = p.getPreferredSize();

			// Keep the date field from shrinking below its preferred size.
			p.setMinimumSize(size);
			m_LimitDatePanel.add(p,gbc);
		}
		else{
			m_LimitDatePanel.add(m_StartDateFld.asComponent(),gbc);
		}

		gbc.gridy++;
		gbc.insets=new Insets(5,10,0,10);
		m_LimitDatePanel.add(endDateLabel,gbc);
		if(AppContext.isWebSkin()){
			JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
			p.add(m_EndDateFld.asComponent());
			Dimension size = p.getPreferredSize();

			// Keep the date field from shrinking below its preferred size.
			p.setMinimumSize(size);
			m_LimitDatePanel.add(p,gbc);
		}
		else{
			m_LimitDatePanel.add(m_EndDateFld.asComponent(),gbc);
		}


		// Add the glue
		gbc.gridy++;
		// Glue in the last row absorbs leftover space so the two date rows stay at the top.
		gbc.fill=GridBagConstraints.BOTH;
		m_LimitDatePanel.add(Box.createGlue(),gbc);

		m_LimitDatePanel.setBorder(
			BorderFactory.createTitledBorder(
				mStrings.getString("Limit by Check-Out Date")));
		return m_LimitDatePanel;
	}

	private iiipanel getLimitRatingPanel() {
		if(m_LimitRatingPanel!=null) {
			return m_LimitRatingPanel;
		}
		milstring mStrings=milstring.getInstance();
		m_LimitRatingPanel=new iiipanel(new GridBagLayout());
		JLabel ratingLabel=computil.getJLabelFor("Select items &rated higher than or equal to (0-10):",m_RatingFld.asComponent());
		ratingLabel.setBorder(BorderFactory.createEmptyBorder(0,10,0,15));
		iiigbc gbc=new iiigbc(GridBagConstraints.RELATIVE,0,
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE);
		gbc.insets=new Insets(20,5,10,10);
		m_LimitRatingPanel.add(ratingLabel,gbc);

		m_LimitRatingPanel.add(m_RatingFld.asComponent(),gbc);

		// Add the glue.
		gbc.fill=GridBagConstraints.BOTH;
		// The glue takes all extra width, keeping the label and rating field at the left edge.
		gbc.weightx=1.0;
		m_LimitRatingPanel.add(Box.createGlue(),gbc);

		m_LimitRatingPanel.setBorder(
			BorderFactory.createTitledBorder(
				mStrings.getString("Limit by Patron Rating")));
		return m_LimitRatingPanel;
	}

	/**
	 * Builds a Hashtable in the shape miltablemodel reads: pipe-separated "names" for headers,
	 * matching "coltypes" keys, and one "rowN" vector per file whose values must follow the
	 * coltypes order exactly.
	 */
	private void loadReviewFileTable() {
		// show the "Locked by" column only when password review is on
		Hashtable<String,Object> response=new Hashtable<>();
		milstring ms=milstring.getInstance();
		if(EO_PASSWORD_REVIEW) {
			response.put("names",String.format(
									"%s|%s|%s|Hidden Rectype|Hidden Record Description|Hidden Filename|Hidden ID",
									ms.getString("Review File"),
									ms.getString("# Entries"),
									ms.getString("Locked by")));
			response.put("coltypes",String.format("%s|%s|%s|%s|%s|%s|%s",NAME_COL,COUNT_COL,LOCKEDBY_COL,RECTYPE_COL,DESC_COL,FILENAME_COL,NUM_COL));
		} else {
			response.put("names",String.format(
									"%s|%s|Hidden Rectype|Hidden Record Description|Hidden Filename|Hidden ID",
									ms.getString("Review File"),
									ms.getString("# Entries")));
			response.put("coltypes",String.format("%s|%s|%s|%s|%s|%s",NAME_COL,COUNT_COL,RECTYPE_COL,DESC_COL,FILENAME_COL,NUM_COL));
		}

		// Each review file yields one row; the owner value is added only when password review is
		// on, keeping the row the same length as the header list.
		for (ReviewFile file : ReviewFileServiceMethods.allFiles()) {
			RecordType storeType = file.recordType().orNull();
			Vector<String> tmp = new Vector<>();
			// Display text such as "3. Overdues" for id 3; a missing name leaves "3. ".
			tmp.add(String.format("%d. %s", file.id(), file.name().or("")));
			tmp.add(String.valueOf(file.size()));
			if (EO_PASSWORD_REVIEW) {
				tmp.add(file.owner().or(""));
			}
			// Both the rectype and description columns hold the record type's string, or an empty
			// string when the file has none.
			tmp.add(storeType != null ? storeType.toString() : "");
			tmp.add(storeType != null ? storeType.toString() : "");
			// Id 3 gives "bib3"; createReport strips the first three characters to get 3 back.
			tmp.add(String.format("bib%d", file.id()));
			tmp.add(String.valueOf(file.id()));

			// Row keys are zero-based: id 1 is stored as "row0", id 2 as "row1".
			response.put(String.format("row%d", file.id() - 1), tmp);
		}

		miltablemodel model=new miltablemodel(response);
		m_RevFileTable.setModel(model);
		// Drops any selection left over from the previous model.
		m_RevFileTable.clearSelection();
	}

	/**
	 * Restores every limit to its starting state, except the dates; the search field and button
	 * end up enabled.
	 */
	public void clearParameters() {
		m_rbAllPatrons.setSelected(true);
		m_SearchFld.setText("");
		m_PatronID=null;
		m_RatingFld.setText("");
		m_RevFileTable.clearSelection();
		m_SearchFld.setEnabled(true);
		m_SearchBtn.setEnabled(true);
	}

	/**
	 * Empty input skips the server and opens the browse dialog with an empty search.
	 */
	private void choosePatron() {
		String searchString=m_SearchFld.getText();
		if(searchString.length()>0) {
			milproto proto=new milproto(1);
			milproto.Request req=new milproto.Request("scanbarcode");
			req.put("barcode",searchString);
			req.put("rectype",com.taltalix.record.RecordType.PATRON.getIdentifier());
			req.put("gargv0",AppContext.getAppContext().getProgramMode());
			// A null reply ends the search silently.
			Map response=proto.sendGet(req);
			if(response==null) return;
			String status=(String)response.get("status");
			// An error with messages shows them and stops; an error without messages falls through
			// to the recnum and browse handling.
			if (status==null || status.equals("error")) {
				Vector messages=(Vector)response.get("message");
				if (messages!=null) {
					milmsgbox dlg=new milmsgbox("Error");
					for(int i=0;i<messages.size();++i) {
						dlg.addMessage((String)messages.elementAt(i));
					}
					dlg.showDialog(this);
					return;
				}
			}

			String recnum=(String)response.get("recnum");
			// A barcode that resolves to a record number fixes the patron at once and locks the
			// field and button so the choice cannot be edited by mistake.
			if(recnum!=null) {
				m_PatronID=RecordID.getRecordID(recnum,false,false);
				if(m_PatronID!=null) {
					m_SearchFld.setText(m_PatronID.toString());
					m_SearchFld.setEnabled(false);
					m_SearchBtn.setEnabled(false);
				}
				return;
			}
			// Otherwise the server's "value" becomes the browse search string, and an absent value
			// becomes empty.
			searchString=(String)response.get("value");
			if(searchString==null) searchString="";
		}

		// The modal dialog and browse panel are created once and reused; an existing panel is
		// re-parented to a newly created dialog.
		if(m_PatronBrowseDlg==null) {
			milstring mStrings=milstring.getInstance();
			m_PatronBrowseDlg=new iiidialog(
									getTopLevelFrame(),
									mStrings.getString("Search for Patron"),
									true);
			if(m_PatronBrowse!=null) m_PatronBrowse.setParent(m_PatronBrowseDlg);
		}
		if(m_PatronBrowse==null) {
			m_PatronBrowse=new patronbrowsepanel(m_PatronBrowseDlg,com.taltalix.record.RecordType.PATRON,searchString);
		}
		// The listener added here is removed in recordAction when the browse ends with event 0 or
		// 4.
		m_PatronBrowse.addRecordListener(this);
		m_PatronBrowse.setSearchString(searchString);
		m_PatronBrowse.startPanel();
		m_PatronBrowse.unbusyCursor();
		m_PatronBrowseDlg.setIiipanel(m_PatronBrowse);
		m_PatronBrowseDlg.addWindowListener(m_PatronBrowse);
		m_PatronBrowseDlg.pack();
		// The fixed size replaces whatever pack computed.
		m_PatronBrowseDlg.setSize(750,550);
		m_PatronBrowseDlg.show();
	}

	/**
	 * Reports only the first failing check, in order: missing start, missing end, start in the
	 * future, start after end. Equal dates pass; a start of March 5 with an end of March 1 fails
	 * the last check. Focus moves to the offending field.
	 */
	private boolean validateDateFields() {
		Calendar startCal=m_StartDateFld.getDate();
		Calendar endCal=m_EndDateFld.getDate();
		Calendar rightNow=Calendar.getInstance();
		Component com=null;
		boolean ok=true;
		StringBuffer errmsg=new StringBuffer();

		if (startCal==null) {
			errmsg.append("Invalid starting date");
			com=m_StartDateFld.asComponent();
			ok=false;
		} else if  (endCal==null) {
			errmsg.append("Invalid ending date");
			com = m_EndDateFld.asComponent();
			ok = false;
		} else if (rightNow.before(startCal)) {
			errmsg.append("Starting date cannot be in the future");
			com=m_StartDateFld.asComponent();
			ok=false;
		} else if (!startCal.equals(endCal) && !startCal.before(endCal)){
			errmsg.append("Starting date must come before the ending date");
			com=m_StartDateFld.asComponent();
			ok=false;
		}

		if(!ok) {
			milmsgbox dlg=new milmsgbox("Error");
			dlg.addMessage(milstring.getInstance().getString(errmsg.toString()));
			dlg.showDialog(this);
			com.requestFocus();
			return false;
		}
		return true;
	}

	/**
	 * Runs its checks in order (dates, a selected row, the file lock, the patron) and stops at the
	 * first failure with a message before anything reaches the server.
	 */
	private void createReport() {
		String name=null;
		milstring mStrings=milstring.getInstance();

		if(!validateDateFields()) return;

		int row=m_RevFileTable.getSelectedRow();
		if(row<0) {
			milmsgbox dlg=new milmsgbox("Error");
			dlg.addMessage(mStrings.getString("You must select a review file."));
			dlg.showDialog(this);
			return;
		}

        miltablemodel tm=(miltablemodel)m_RevFileTable.getModel();

        // findColumn returns -1 when NUM_COL is absent, and that case counts as unlocked.
        int numCol=tm.findColumn(NUM_COL);
        boolean lockedReviewFile=true;
        if(numCol>=0) {
            // Users holding authorization 186 skip the owner check; others may use the file only
            // when it has no owner or their initials match it.
            if(!user.getCurrentUser().hasAuthorization(186)) {
            	try {
            		int reviewFileNum=Integer.parseInt((String) tm.getValueAt(row, numCol));
            		ReviewFile reviewFile = ReviewFileServiceMethods.fileForId(reviewFileNum).get();
            		String owner = reviewFile.owner().or("");
            		if(owner.isEmpty() || owner.equals(user.getCurrentUser().getInitials())) {
                		lockedReviewFile=false;
                    }
            	}
            	catch(NumberFormatException e) {
            		// An id that does not parse counts as unlocked.
            		lockedReviewFile=false;
            	}
            } else {
                lockedReviewFile=false;
            }
        } else {
            lockedReviewFile=false;
        }

        if(lockedReviewFile) {
			milmsgbox dlg=new milmsgbox("Error");
			dlg.addMessage(mStrings.getString("The selected review file was locked by another user."));
			dlg.showDialog(this);
			// Reloads so the table shows the file's current owner.
			loadReviewFileTable();
			return;
        }

		if(m_rbOnePatron.isSelected()) {
			// Only a record whose type is PATRON is accepted, whether it came from a barcode or
			// from the browse dialog.
			if(m_PatronID==null || m_PatronID.getRecordType()!=com.taltalix.record.RecordType.PATRON) {
				milmsgbox dlg=new milmsgbox("Error");
				dlg.addMessage(mStrings.getString("You must choose a Patron record."));
				dlg.showDialog(this);
				return;
			}
			PatronRecord prec=(PatronRecord)WorkRec.getRecord(this,m_PatronID,RecordOp.READ);
			RecordStatus status=prec.load();
			if(status.isError()) {
				milmsgbox dlg=new milmsgbox("Error");
				dlg.addMessage(mStrings.getString("Couldn't read patron record"));
				dlg.showDialog(this);
				return;
			}
			// Fixed field 47 holds the patron type; a missing field becomes -1, which then has to
			// fall in the configured homebound type range to pass.
			FixField ffld=FieldUtils.getFixField(prec,FieldSpecFactory.getFix("47"));
			String ptype=(ffld!=null)?ffld.getContent():"-1";
			IntegerRange ptypes=EOFactory.getHomeBoundPatronTypes();
			if(!ptypes.contains(Integer.parseInt(ptype))) {
				milmsgbox dlg=new milmsgbox("Error");
				dlg.addMessage(mStrings.getString("The selected patron is not a homebound patron."));
				dlg.showDialog(this);
				return;
			}

			name=prec.getName();
		}

		milproto mp=new milproto(1);
		milproto.Request req=new milproto.Request("createhomebndrpt");

        // Recovers the review file number from the hidden filename, for example "bib3" to 3. The
        // file is emptied and marked IN_PROGRESS under the current user's initials before the
        // request is sent.
        String filename=(String)m_RevFileTable.getTableModel().getValueAt(row,FILENAME_COL);
        int index = -1;
        if(filename!=null && !filename.isEmpty()) {
            try {
                index = Integer.valueOf(filename.substring(3));
                ReviewFileServiceMethods.emptyReviewFile(index);
                ReviewFileServiceMethods.updateInformation(index, "", user.getCurrentUser().getInitials(),
                		ReviewFile.Status.IN_PROGRESS);
            }catch(NumberFormatException e) {
                e.printStackTrace();
                System.err.println("Invalid review file "+filename);
                // A filename that does not parse leaves index at -1, and that index is marked
                // EMPTY.
                ReviewFileServiceMethods.updateInformation(index, "", user.getCurrentUser().getInitials(),
                		ReviewFile.Status.EMPTY);
            }
        }
        // A null filename stops before any request is sent.
        if(filename==null) return;

		req.put("filename",filename);
		if(m_rbOnePatron.isSelected() && m_PatronID!=null) {
			req.put("patron",m_PatronID.toString());
		}
		if(name!=null) {
			req.put("patron_name",name);
		}
		// Dates go back to the server in the same dense time form that gethomebndrptlimits
		// returned.
		req.put("start_date",datefield.calendarToMilDenseTime(m_StartDateFld.getDate()));
		req.put("end_date",datefield.calendarToMilDenseTime(m_EndDateFld.getDate()));
		String rating=m_RatingFld.getText();
		// An empty rating is not sent, so no rating limit is applied.
		if(rating.length()>0) {
			req.put("rating",rating);
		}
		Map response=mp.sendPost(req);
		String status=null,errmesg=null;
		if(response!=null) {
            if((status=(String)response.get("status"))!=null) {
    			if (status.equals("ok")) {
                    // On success the file becomes COMPLETE and the table is reloaded to show the
                    // new entries.
                    ReviewFileServiceMethods.updateInformation(index, null, null, ReviewFile.Status.COMPLETE);
    				milmsgbox dlg=new milmsgbox("Create Report");
    				dlg.addMessage(mStrings.getString("Homebound Patron Report created."));
    				dlg.showDialog(this);
    				loadReviewFileTable();
    				return;
    			} else if (status.equals("error")) {
    				errmesg=(String)response.get("message");
                    ReviewFileServiceMethods.updateInformation(index, null, null, ReviewFile.Status.EMPTY);
    			}
            }
		}
		// Any reply other than "ok" or "error", including no reply or no status, also resets the
		// file to EMPTY, so the IN_PROGRESS mark set above is cleared.
		if(status==null || !status.equals("error")) {
			ReviewFileServiceMethods.updateInformation(index, null, null, ReviewFile.Status.EMPTY);
		}
		milmsgbox dlg=new milmsgbox("Error");
		dlg.addMessage(mStrings.getString("Error creating Homebound Patron Report."));
		if(errmesg!=null) {
			dlg.addMessage(errmesg);
		}
		dlg.showDialog(this);
	}

    /**
     * The Close action is created once and only resets the panel's parameters through
     * clearParameters; it is re-enabled and added to the File menu each time actions are set up.
     */
    public void setupActions(iiiactionmanager actionMgr) {
    	if(m_ClearActn==null) {
    		m_ClearActn=new iiiaction("CloseRecord","&Close","Close","Close","close_file.png") {
    				public void actionPerformed(ActionEvent e) {
    					clearParameters();
    				}
    			};
    	}
    	m_ClearActn.setEnabled(true);
    	actionMgr.add(iiiactionmanager.FILE_MENU,m_ClearActn,true);
    }

    /**
     * Removes the action only if setupActions has created it.
     */
    public void removeActions(iiiactionmanager actionMgr) {
    	if(m_ClearActn!=null) {
    		actionMgr.remove(m_ClearActn,true);
    	}
    }

	// overridden methods, implemented interfaces

	// interface ActionListener
	public void actionPerformed(ActionEvent e) {
		String cmd=e.getActionCommand();
		// Events without a command are ignored.
		if(cmd==null) return;

		if(cmd.equals(ALL_PATRONS_ACTN)) {
			m_SearchFld.setEnabled(false);
			m_SearchBtn.setEnabled(false);
		} else if(cmd.equals(ONE_PATRON_ACTN)) {
			m_SearchFld.setEnabled(true);
			m_SearchBtn.setEnabled(true);
			// Switching to one patron clears the old search text but leaves m_PatronID as it was.
			m_SearchFld.setText("");
		} else if(cmd.equals(CHOOSE_PATRON_ACTN)) {
			choosePatron();
		} else if(cmd.equals(CREATE_REPORT_ACTN)) {
			createReport();
		}

	}

	// interface ItemListener
	public void itemStateChanged(ItemEvent e) {
		// b decides whether searching is allowed: true when "all patrons" is deselected or "one
		// patron" is selected, false for the reverse; an event from any other item leaves it true.
		boolean b=true;
		if(e.getItem()==m_rbAllPatrons) {
			b=(e.getStateChange()==ItemEvent.DESELECTED);
		} else if(e.getItem()==m_rbOnePatron) {
			b=(e.getStateChange()==ItemEvent.SELECTED);
		}
		m_SearchFld.setEnabled(b);
		m_SearchBtn.setEnabled(b);
		// Focus goes to the search field only when it becomes usable.
		if(b) {
			m_SearchFld.requestFocus();
		}
	}

	// interface recordlistener
	public void recordAction(recordevent e) {
		// Both handled events detach the listener and hide the dialog; event 0 takes the chosen
		// record as the patron, event 4 clears the patron and the search text, and other ids are
		// ignored.
		switch(e.getID()) {
			case 0:
				if(m_PatronBrowse!=null) m_PatronBrowse.removeRecordListener(this);
				if(m_PatronBrowseDlg!=null) {
					m_PatronBrowseDlg.removeWindowListener(m_PatronBrowse);
					m_PatronBrowseDlg.setVisible(false);
				}
				m_PatronID=e.getRecordID();
				if(m_PatronID!=null) {
					m_SearchFld.setText(m_PatronID.toString());
					m_SearchFld.setEnabled(false);
					m_SearchBtn.setEnabled(false);
				}
				break;
			case 4:
				if(m_PatronBrowse!=null) m_PatronBrowse.removeRecordListener(this);
				if(m_PatronBrowseDlg!=null) {
					m_PatronBrowseDlg.removeWindowListener(m_PatronBrowse);
					m_PatronBrowseDlg.setVisible(false);
				}
				m_PatronID=null;
				m_SearchFld.setText("");
				break;
		}
	}
}
