/*
 * Shows one mediated request in an editing panel and sends staff edits or a cancellation to the
 * server through MilNRProtocol. init keeps the given NRMediatedRequest, snapshots it with clone,
 * builds the Swing components on the first call, and copies the request's values into them.
 * populateRequestWithData copies the edited text back into the request before every save and every
 * unsaved-data check. The Submit and Cancel Request buttons and the Close menu action lead to
 * submit, cancel and doClose; these call the server, fire REQUEST_PAGED or REQUEST_CANCELLED to
 * listeners and hide the parent iiidialog. Unsaved changes are found by comparing the live request
 * with the snapshot, which is refreshed after each successful update.
 */
package com.taltalix.nr.mediate;

import com.taltalix.MilNRProtocol;
import com.taltalix.NamedAction;
import com.taltalix.computil;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiidialog;
import com.taltalix.iiipanel;
import com.taltalix.iiitextfield;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.resources.IconProxy;
import com.taltalix.text.FilteredTextField;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 *
 * <P>
 * This is the class for editing Mediated Request
 */
public class NRMEdiateRequestEditPannel extends iiipanel
{
    /** Version string. */
    public static String VERSION = "320@(#) NRMEdiateRequestEditPannel.java 320.4@(#) 2/7/06 09:50:29";

    /** EVNT_CODE when a request is PAGED, will generate a IIIEVENT with data of Integer object*/
    public static final int REQUEST_PAGED     = 0;
    /** EVNT_CODE when a request is CANCELLED, will generate a IIIEVENT with data of Integer object*/
    public static final int REQUEST_CANCELLED = 1;

    /**
     * Titled "Required to Page Request" group holding the ISSN and Central Bib No entries, the two
     * values whose change saveRequest reports to updateMediatedRequest as separate flags.
     */
    private JPanel ReqiredPageReqestsDataPanel;
    private JPanel datesPanel;
    private JLabel emptyLabel;
    /**
     * Submit and Cancel Request buttons; initPanel binds them to m_SaveActn and m_CancelActn, so a
     * click runs submit or cancel.
     */
    private JButton m_SubmitButton;
    private JButton m_CancelButton;
    private JLabel jLabel1;
    private JLabel jLabel42;

    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel13;
    private javax.swing.JPanel jPanel15;
    private javax.swing.JPanel jPanel17;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel20;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JPanel jPanel7;
    private javax.swing.JPanel jPanel9;
    private javax.swing.JLabel m_ArticleTitle;
    private javax.swing.JTextArea m_ArticleTitleTextField;
    private javax.swing.JLabel m_AuthorLabel;
    private javax.swing.JTextField m_AuthorTextField;
    private javax.swing.JLabel m_CentralBibNoLabel;
    private javax.swing.JTextField m_CentralBibNoTextField;
    private javax.swing.JLabel m_CitationField;
    private javax.swing.JLabel m_CitationLabel;
    private javax.swing.JLabel m_CodeNLabel;
    private javax.swing.JTextField m_CodeNTextField;
    private javax.swing.JLabel m_DatePlacedField;
    private javax.swing.JLabel m_DatePlacedLabel;
    private javax.swing.JLabel m_DateToMediationField;
    private javax.swing.JLabel m_DateToMediationLabel;
    private javax.swing.JLabel m_DayLabel;
    private javax.swing.JTextField m_DayTextField;
    private javax.swing.JLabel m_EISSNLabel;
    private javax.swing.JTextField m_EISSNTextField;
    private javax.swing.JLabel m_EmailField;
    private javax.swing.JLabel m_EmailLabel;
    private javax.swing.JLabel m_PatronIdField;
    private javax.swing.JLabel m_PatronIdLabel;
    private javax.swing.JLabel m_EndPageLabel;
    private javax.swing.JTextField m_EndPageTextField;
    private javax.swing.JLabel m_ISSNLabel;
    private javax.swing.JTextField m_ISSNTextField;
    private javax.swing.JLabel m_IssueLabel;
    private javax.swing.JTextField m_IssueTextField;
    private javax.swing.JLabel m_JournalTitleLabel;
    private javax.swing.JTextArea m_JournalTitleTextField;
    /**
     * Display-only mediation reason; saveRequest may replace the request's reason from the server
     * reply, and updateHightlightMediationReason copies it here in red or in the default color.
     */
    private javax.swing.JLabel m_MediatedReasonField;
    private javax.swing.JLabel m_MediatedResonLabel;
    private javax.swing.JLabel m_MonthLabel;
    private javax.swing.JTextField m_MonthTextField;
    private javax.swing.JLabel m_NeededByLabel;
    private javax.swing.JLabel m_NeededByTextField;
    private javax.swing.JLabel m_ORLabel;
    private javax.swing.JLabel m_PatronNoteField;
    private javax.swing.JLabel m_PatronNoteLabel;
    private javax.swing.JLabel m_PatronNumField;
    private javax.swing.JLabel m_PatronNumJLabel;
    private javax.swing.JLabel m_QuarterLabel;
    private javax.swing.JTextField m_QuarterTextField;
    private javax.swing.JLabel m_RequestIdField;
    private javax.swing.JLabel m_RequestIdLabel;
    private javax.swing.JLabel m_SeasonLabel;
    private javax.swing.JTextField m_SeasonTextField;
    private javax.swing.JLabel m_SourceField;
    private javax.swing.JLabel m_SourceLabel;
    private javax.swing.JLabel m_StaffNoteLabel;
    private javax.swing.JTextArea m_StaffNoteTextField;
    private javax.swing.JLabel m_StartPageLabel;
    private javax.swing.JTextField m_StartPageTextField;
    private javax.swing.JLabel m_VolumnLabel;
    private javax.swing.JTextField m_VolumnTextField;
    private javax.swing.JLabel m_YearLabel;
    private javax.swing.JTextField m_YearTextField;

    /**
     * Center region of the panel: patron details and mediation reason on top, the two request
     * groups on the west side, and the buttons at the bottom.
     */
    private javax.swing.JPanel mainPanel;
    private javax.swing.JPanel mediationReasonPanel;
    private javax.swing.JPanel patronInfoPanel;
    /**
     * Creates every component and lays it out; initPanel calls it only once per panel, guarded by
     * m_ComponentInited, and the texts set here are shown only until setText and populateDataField
     * replace them.
     */
    private void initComponents ()//GEN-BEGIN:initComponents
    {
        datesPanel = new javax.swing.JPanel();
        jPanel3 = new javax.swing.JPanel();
        jPanel9 = new javax.swing.JPanel();
        m_RequestIdLabel = new javax.swing.JLabel();
        m_RequestIdField = new javax.swing.JLabel();
        m_DatePlacedLabel = new javax.swing.JLabel();
        m_DatePlacedField = new javax.swing.JLabel();
        jPanel4 = new javax.swing.JPanel();
        m_DateToMediationLabel = new javax.swing.JLabel();
        m_DateToMediationField = new javax.swing.JLabel();
        jPanel6 = new javax.swing.JPanel();
        m_NeededByLabel = new javax.swing.JLabel();
        m_NeededByTextField = new javax.swing.JLabel();
        mainPanel = new javax.swing.JPanel();
        jPanel13 = new javax.swing.JPanel();
        patronInfoPanel = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        m_PatronNumJLabel = new javax.swing.JLabel();
        m_PatronNumField = new javax.swing.JLabel();
        m_SourceLabel = new javax.swing.JLabel();
        m_SourceField = new javax.swing.JLabel();
        m_PatronNoteLabel = new javax.swing.JLabel();
        m_CitationLabel = new javax.swing.JLabel();
        m_CitationField = new javax.swing.JLabel();
        m_EmailLabel = new javax.swing.JLabel();
        m_EmailField = new javax.swing.JLabel();
        m_PatronIdLabel = new javax.swing.JLabel();
        m_PatronIdField = new javax.swing.JLabel();
        m_PatronNoteField = new javax.swing.JLabel();
        mediationReasonPanel = new javax.swing.JPanel();
        jPanel17 = new javax.swing.JPanel();
        m_MediatedResonLabel = new javax.swing.JLabel();
        m_MediatedReasonField = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        m_SubmitButton = new javax.swing.JButton();
        m_CancelButton = new javax.swing.JButton();
        jPanel7 = new javax.swing.JPanel();
        ReqiredPageReqestsDataPanel = new javax.swing.JPanel();
        jPanel20 = new javax.swing.JPanel();
        m_ISSNLabel = new javax.swing.JLabel();
        m_ORLabel = new javax.swing.JLabel();
        m_CentralBibNoLabel = new javax.swing.JLabel();
        // Central bib number entry comes from FilteredTextField.getIntegerField with the arguments
        // 1 and Integer.MAX_VALUE; its text is read back through getInt, so empty or unparsable
        // text becomes 0.
        m_CentralBibNoTextField = FilteredTextField.getIntegerField(1, Integer.MAX_VALUE);
        m_ISSNTextField = new javax.swing.JTextField();
        jLabel42 = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();
        jPanel15 = new javax.swing.JPanel();
        m_AuthorLabel = new javax.swing.JLabel();
        m_AuthorTextField = new javax.swing.JTextField();
        m_StartPageLabel = new javax.swing.JLabel();
        // Single-line article fields are iiitextfield instances with setMaxLength: 15 for start
        // page, end page, volume, month, season and quarter, 30 for EISSN and CodeN, and 10 for
        // day.
        m_StartPageTextField = new com.taltalix.iiitextfield();
        ((com.taltalix.iiitextfield)m_StartPageTextField).setMaxLength(15);
        m_VolumnLabel = new javax.swing.JLabel();
        m_VolumnTextField = new com.taltalix.iiitextfield();
        ((com.taltalix.iiitextfield)m_VolumnTextField).setMaxLength(15);
        m_EndPageLabel = new javax.swing.JLabel();
        m_EndPageTextField = new javax.swing.JTextField();
        m_EndPageTextField = new com.taltalix.iiitextfield();
        ((com.taltalix.iiitextfield)m_EndPageTextField).setMaxLength(15);
        m_IssueLabel = new javax.swing.JLabel();
        m_EISSNLabel = new javax.swing.JLabel();
        m_EISSNTextField = new com.taltalix.iiitextfield();
        ((com.taltalix.iiitextfield)m_EISSNTextField).setMaxLength(30);
        m_CodeNLabel = new javax.swing.JLabel();
        m_CodeNTextField = new com.taltalix.iiitextfield();
        ((com.taltalix.iiitextfield)m_CodeNTextField).setMaxLength(30);
        m_SeasonLabel = new javax.swing.JLabel();
        m_QuarterLabel = new javax.swing.JLabel();
        m_IssueTextField = new javax.swing.JTextField();
        m_DayLabel = new javax.swing.JLabel();
        m_YearLabel = new javax.swing.JLabel();
        // Year entry is an integer field like the central bib number; it is read with getInt and
        // shown with intToString.
        m_YearTextField = FilteredTextField.getIntegerField(1, Integer.MAX_VALUE);
        m_MonthLabel = new javax.swing.JLabel();
        m_JournalTitleLabel = new javax.swing.JLabel();
        // Both titles and the staff note are filtertextarea components, built with 200 for the
        // titles and 500 for the note, with setAcceptTab(false); their text passes through
        // removeControlChars before it reaches the request.
        m_JournalTitleTextField = new com.taltalix.filtertextarea(200);
        ((com.taltalix.filtertextarea)m_JournalTitleTextField).setAcceptTab(false);
        m_ArticleTitle = new javax.swing.JLabel();
        m_ArticleTitleTextField = new com.taltalix.filtertextarea(200);
        ((com.taltalix.filtertextarea)m_ArticleTitleTextField).setAcceptTab(false);
        emptyLabel = new javax.swing.JLabel();
        m_StaffNoteLabel = new javax.swing.JLabel();
        m_StaffNoteTextField = new com.taltalix.filtertextarea(500);
        ((com.taltalix.filtertextarea)m_StaffNoteTextField).setAcceptTab(false);
        m_MonthTextField = new com.taltalix.iiitextfield();
        ((com.taltalix.iiitextfield)m_MonthTextField).setMaxLength(15);
        m_SeasonTextField = new com.taltalix.iiitextfield();
        ((com.taltalix.iiitextfield)m_SeasonTextField).setMaxLength(15);
        m_DayTextField = new com.taltalix.iiitextfield();
        ((com.taltalix.iiitextfield)m_DayTextField).setMaxLength(10);
        m_DayTextField.setPreferredSize(new java.awt.Dimension(80, 24));
        m_QuarterTextField = new com.taltalix.iiitextfield();
        ((com.taltalix.iiitextfield)m_QuarterTextField).setMaxLength(15);

        // The panel uses BorderLayout: the dates strip goes NORTH and mainPanel goes CENTER.
        setLayout(new java.awt.BorderLayout());

        setBorder(new javax.swing.border.EtchedBorder());
        // FlowLayout(0) is FlowLayout.LEFT, so the request id and the three dates line up from the
        // left edge.
        datesPanel.setLayout(new java.awt.FlowLayout(0));

        m_RequestIdLabel.setText("Reqeust Id:");
        jPanel9.add(m_RequestIdLabel);

        m_RequestIdField.setText("213");
        jPanel9.add(m_RequestIdField);

        jPanel3.add(jPanel9);

        m_DatePlacedLabel.setText("Date Placed:");
        jPanel3.add(m_DatePlacedLabel);

        m_DatePlacedField.setText("05-05-05");
        jPanel3.add(m_DatePlacedField);

        datesPanel.add(jPanel3);

        m_DateToMediationLabel.setText("Date to Mediation:");
        jPanel4.add(m_DateToMediationLabel);

        m_DateToMediationField.setText("50-05-05");
        jPanel4.add(m_DateToMediationField);

        datesPanel.add(jPanel4);

        m_NeededByLabel.setText("Needed By:");
        jPanel6.add(m_NeededByLabel);

        m_NeededByTextField.setText("05-05-38");
        jPanel6.add(m_NeededByTextField);

        datesPanel.add(jPanel6);

        add(datesPanel, java.awt.BorderLayout.NORTH);

        mainPanel.setLayout(new java.awt.BorderLayout());

        mainPanel.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(0, 0, 0)));
        jPanel13.setLayout(new java.awt.BorderLayout());

        // Patron details sit in a GridBagLayout inside a left-aligned flow panel: row 0 starts
        // with the patron number, row 1 holds citation and source, and row 2 holds the patron note
        // spanning six columns.
        patronInfoPanel.setLayout(new java.awt.FlowLayout(0));

        patronInfoPanel.setBorder(new javax.swing.border.EtchedBorder());
        jPanel1.setLayout(new java.awt.GridBagLayout());

        m_PatronNumJLabel.setText("Patron #");
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 18, 0, 0);
        jPanel1.add(m_PatronNumJLabel, gridBagConstraints1);

        m_PatronNumField.setText("p11000232");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 6, 0, 6);
        jPanel1.add(m_PatronNumField, gridBagConstraints1);

        m_SourceLabel.setText("Source:");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 3;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 15, 0, 8);
        jPanel1.add(m_SourceLabel, gridBagConstraints1);

        m_SourceField.setText("Blank Form");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 4;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 0, 17);
        jPanel1.add(m_SourceField, gridBagConstraints1);

        m_PatronNoteLabel.setText("Patron Note");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 18, 0, 0);
        jPanel1.add(m_PatronNoteLabel, gridBagConstraints1);

        m_CitationLabel.setText("Citation:");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 18, 0, 0);
        jPanel1.add(m_CitationLabel, gridBagConstraints1);

        m_CitationField.setText("this is the citation text");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 6, 0, 6);
        jPanel1.add(m_CitationField, gridBagConstraints1);

        // The email and patron ID pairs set no gridx or gridy, so GridBagLayout places each
        // relative to the component added just before it.
        m_EmailLabel.setText("Email:");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 15, 0, 0);
        jPanel1.add(m_EmailLabel, gridBagConstraints1);

        m_EmailField.setText("user@mail.example");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 0, 4);
        jPanel1.add(m_EmailField, gridBagConstraints1);

        m_PatronIdLabel.setText("Patron ID:");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 62, 0, 0);
        jPanel1.add(m_PatronIdLabel, gridBagConstraints1);

        m_PatronIdField.setText("123456789012345678901234");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 6, 0, 6);
        jPanel1.add(m_PatronIdField, gridBagConstraints1);

        m_PatronNoteField.setText("this is the reason for this requesttttttttttttttttttttttt");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.gridwidth = 6;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 6, 0, 6);
        jPanel1.add(m_PatronNoteField, gridBagConstraints1);

        patronInfoPanel.add(jPanel1);

        jPanel13.add(patronInfoPanel, java.awt.BorderLayout.NORTH);

        // Mediation reason sits in its own black-bordered strip in the CENTER of jPanel13,
        // directly below the patron details.
        mediationReasonPanel.setLayout(new java.awt.FlowLayout(0));

        mediationReasonPanel.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(0, 0, 0)));
        jPanel17.setLayout(new java.awt.GridBagLayout());

        m_MediatedResonLabel.setText("Mediation Reason:");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 18, 0, 0);
        jPanel17.add(m_MediatedResonLabel, gridBagConstraints1);

        m_MediatedReasonField.setText("this is a Mediation reason");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 6, 0, 6);
        jPanel17.add(m_MediatedReasonField, gridBagConstraints1);

        mediationReasonPanel.add(jPanel17);

        jPanel13.add(mediationReasonPanel, java.awt.BorderLayout.CENTER);

        mainPanel.add(jPanel13, java.awt.BorderLayout.NORTH);

        // FlowLayout(1, 10, 5) centers the buttons, with 10 pixel horizontal and 5 pixel vertical
        // gaps.
        jPanel2.setLayout(new java.awt.FlowLayout(1, 10, 5));

        jPanel2.setBorder(new javax.swing.border.EtchedBorder());
        m_SubmitButton.setText("Submit");
        jPanel2.add(m_SubmitButton);

        m_CancelButton.setText("Cancel Request");
        jPanel2.add(m_CancelButton);

        mainPanel.add(jPanel2, java.awt.BorderLayout.SOUTH);

        // jPanel7 puts the two request groups side by side with GridBagLayout: the paging group in
        // columns 0 to 3 and the article group from column 4, both nine rows high and filling
        // their cells.
        jPanel7.setLayout(new java.awt.GridBagLayout());

        ReqiredPageReqestsDataPanel.setLayout(new java.awt.BorderLayout());

        ReqiredPageReqestsDataPanel.setBorder(new javax.swing.border.TitledBorder("Required to Page Request"));
        jPanel20.setLayout(new java.awt.GridBagLayout());

        // Paging group grid: ISSN label and field on row 0, the word "or" on row 1, Central Bib No
        // on row 2, and a blank label on row 3 for spacing.
        m_ISSNLabel.setText("ISSN:");
        java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridwidth = 2;
        gridBagConstraints2.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints2.insets = new java.awt.Insets(0, 10, 0, 0);
        jPanel20.add(m_ISSNLabel, gridBagConstraints2);

        m_ORLabel.setText("or");
        gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 1;
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints2.insets = new java.awt.Insets(0, 10, 0, 0);
        jPanel20.add(m_ORLabel, gridBagConstraints2);

        m_CentralBibNoLabel.setText("Central Bib No:");
        gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 2;
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints2.insets = new java.awt.Insets(0, 10, 0, 0);
        jPanel20.add(m_CentralBibNoLabel, gridBagConstraints2);

        m_CentralBibNoTextField.setText("b91239193");
        m_CentralBibNoTextField.setMinimumSize(new java.awt.Dimension(50, 24));
        m_CentralBibNoTextField.setPreferredSize(new java.awt.Dimension(120, 24));
        gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 3;
        gridBagConstraints2.gridy = 2;
        gridBagConstraints2.gridwidth = 2;
        gridBagConstraints2.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints2.insets = new java.awt.Insets(0, 0, 0, 11);
        jPanel20.add(m_CentralBibNoTextField, gridBagConstraints2);

        m_ISSNTextField.setText("1902034919301");
        m_ISSNTextField.setMinimumSize(new java.awt.Dimension(50, 24));
        m_ISSNTextField.setPreferredSize(new java.awt.Dimension(120, 24));
        gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 2;
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.gridwidth = 3;
        gridBagConstraints2.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints2.insets = new java.awt.Insets(0, 0, 0, 11);
        jPanel20.add(m_ISSNTextField, gridBagConstraints2);

        jLabel42.setText("             ");
        gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 3;
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints2.insets = new java.awt.Insets(0, 10, 0, 0);
        jPanel20.add(jLabel42, gridBagConstraints2);

        // This label sits in column 2 of the bib row, anchored east, so it appears right before
        // the number field in column 3, which holds only the integer.
        jLabel1.setText("b");
        gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 2;
        gridBagConstraints2.gridy = 2;
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints2.insets = new java.awt.Insets(0, 7, 0, 0);
        jPanel20.add(jLabel1, gridBagConstraints2);

        ReqiredPageReqestsDataPanel.add(jPanel20, java.awt.BorderLayout.CENTER);

        java.awt.GridBagConstraints gridBagConstraints16 = new java.awt.GridBagConstraints();
        gridBagConstraints16.gridx = 0;
        gridBagConstraints16.gridy = 0;
        gridBagConstraints16.gridwidth = 4;
        gridBagConstraints16.gridheight = 9;
        gridBagConstraints16.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints16.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints16.insets = new java.awt.Insets(0, 10, 0, 0);
        jPanel7.add(ReqiredPageReqestsDataPanel, gridBagConstraints16);

        // Article group rows: 0 journal title, 1 article title, 2 author, 3 year, month and day, 4
        // volume and issue, 5 season and quarter, 6 start and end page, 7 EISSN and CodeN, 8 staff
        // note; the long text areas span eight columns.
        jPanel15.setLayout(new java.awt.GridBagLayout());

        jPanel15.setBorder(new javax.swing.border.TitledBorder("Article Request Information"));
        m_AuthorLabel.setText("Author:");
        java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 2;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints3.insets = new java.awt.Insets(8, 10, 8, 5);
        jPanel15.add(m_AuthorLabel, gridBagConstraints3);

        m_AuthorTextField.setText("Phoenix");
        m_AuthorTextField.setPreferredSize(new java.awt.Dimension(100, 24));
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 1;
        gridBagConstraints3.gridy = 2;
        gridBagConstraints3.gridwidth = 5;
        gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints3.insets = new java.awt.Insets(0, 5, 0, 7);
        jPanel15.add(m_AuthorTextField, gridBagConstraints3);

        m_StartPageLabel.setText("Start Page:");
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 6;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints3.insets = new java.awt.Insets(3, 10, 3, 5);
        jPanel15.add(m_StartPageLabel, gridBagConstraints3);

        m_StartPageTextField.setText("188");
        m_StartPageTextField.setPreferredSize(new java.awt.Dimension(60, 24));
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 1;
        gridBagConstraints3.gridy = 6;
        gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints3.insets = new java.awt.Insets(3, 4, 3, 4);
        jPanel15.add(m_StartPageTextField, gridBagConstraints3);

        m_VolumnLabel.setText("Volume:");
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 4;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints3.insets = new java.awt.Insets(3, 10, 3, 5);
        jPanel15.add(m_VolumnLabel, gridBagConstraints3);

        m_VolumnTextField.setText("2002");
        m_VolumnTextField.setPreferredSize(new java.awt.Dimension(60, 24));
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 1;
        gridBagConstraints3.gridy = 4;
        gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints3.insets = new java.awt.Insets(3, 4, 3, 4);
        jPanel15.add(m_VolumnTextField, gridBagConstraints3);

        m_EndPageLabel.setText("End Page:");
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 2;
        gridBagConstraints3.gridy = 6;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints3.insets = new java.awt.Insets(3, 13, 3, 6);
        jPanel15.add(m_EndPageLabel, gridBagConstraints3);

        m_EndPageTextField.setText("19230");
        m_EndPageTextField.setPreferredSize(new java.awt.Dimension(60, 24));
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 3;
        gridBagConstraints3.gridy = 6;
        gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints3.insets = new java.awt.Insets(3, 4, 3, 4);
        jPanel15.add(m_EndPageTextField, gridBagConstraints3);

        m_IssueLabel.setText("Issue:");
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 2;
        gridBagConstraints3.gridy = 4;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints3.insets = new java.awt.Insets(4, 13, 4, 6);
        jPanel15.add(m_IssueLabel, gridBagConstraints3);

        m_EISSNLabel.setText("EISSN:");
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 7;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints3.insets = new java.awt.Insets(3, 10, 5, 5);
        jPanel15.add(m_EISSNLabel, gridBagConstraints3);

        m_EISSNTextField.setText("bblaasfi");
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 1;
        gridBagConstraints3.gridy = 7;
        gridBagConstraints3.gridwidth = 2;
        gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints3.insets = new java.awt.Insets(3, 4, 5, 6);
        jPanel15.add(m_EISSNTextField, gridBagConstraints3);

        m_CodeNLabel.setText("CodeN:");
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 3;
        gridBagConstraints3.gridy = 7;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints3.insets = new java.awt.Insets(3, 4, 5, 4);
        jPanel15.add(m_CodeNLabel, gridBagConstraints3);

        m_CodeNTextField.setText("afjkafsaf");
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 4;
        gridBagConstraints3.gridy = 7;
        gridBagConstraints3.gridwidth = 3;
        gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints3.insets = new java.awt.Insets(3, 4, 5, 5);
        jPanel15.add(m_CodeNTextField, gridBagConstraints3);

        m_SeasonLabel.setText("Season:");
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 5;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints3.insets = new java.awt.Insets(3, 10, 3, 5);
        jPanel15.add(m_SeasonLabel, gridBagConstraints3);

        m_QuarterLabel.setText("Quarter:");
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 2;
        gridBagConstraints3.gridy = 5;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints3.insets = new java.awt.Insets(3, 13, 3, 6);
        jPanel15.add(m_QuarterLabel, gridBagConstraints3);

        m_IssueTextField.setText("1st");
        m_IssueTextField.setPreferredSize(new java.awt.Dimension(80, 24));
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 3;
        gridBagConstraints3.gridy = 4;
        gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints3.insets = new java.awt.Insets(3, 4, 3, 4);
        jPanel15.add(m_IssueTextField, gridBagConstraints3);

        m_DayLabel.setText("Day:");
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 4;
        gridBagConstraints3.gridy = 3;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints3.insets = new java.awt.Insets(3, 13, 3, 4);
        jPanel15.add(m_DayLabel, gridBagConstraints3);

        m_YearLabel.setText("Year:");
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 3;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints3.insets = new java.awt.Insets(3, 10, 3, 5);
        jPanel15.add(m_YearLabel, gridBagConstraints3);

        m_YearTextField.setText("2005");
        m_YearTextField.setPreferredSize(new java.awt.Dimension(80, 24));
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 1;
        gridBagConstraints3.gridy = 3;
        gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints3.insets = new java.awt.Insets(3, 4, 3, 4);
        jPanel15.add(m_YearTextField, gridBagConstraints3);

        m_MonthLabel.setText("Month:");
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 2;
        gridBagConstraints3.gridy = 3;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints3.insets = new java.awt.Insets(3, 13, 3, 6);
        jPanel15.add(m_MonthLabel, gridBagConstraints3);

        m_JournalTitleLabel.setText("Journal Title:");
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 0;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints3.insets = new java.awt.Insets(5, 10, 0, 5);
        jPanel15.add(m_JournalTitleLabel, gridBagConstraints3);

        m_JournalTitleTextField.setLineWrap(true);
        m_JournalTitleTextField.setRows(2);
        m_JournalTitleTextField.setText("jtextarea jtextarea jtextarea jtextarea jtextarea title title title tielt  title title title tielt title title title tielttitle title title tielt");
        m_JournalTitleTextField.setPreferredSize(new java.awt.Dimension(650, 36));
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 1;
        gridBagConstraints3.gridy = 0;
        gridBagConstraints3.gridwidth = 8;
        gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints3.insets = new java.awt.Insets(5, 5, 0, 5);
        jPanel15.add(m_JournalTitleTextField, gridBagConstraints3);

        m_ArticleTitle.setText("Article TItle:");
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 1;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints3.insets = new java.awt.Insets(9, 10, 0, 5);
        jPanel15.add(m_ArticleTitle, gridBagConstraints3);

        m_ArticleTitleTextField.setLineWrap(true);
        m_ArticleTitleTextField.setRows(2);
        m_ArticleTitleTextField.setText("title llllllllllllllllllll");
        m_ArticleTitleTextField.setPreferredSize(new java.awt.Dimension(650, 36));
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 1;
        gridBagConstraints3.gridy = 1;
        gridBagConstraints3.gridwidth = 8;
        gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints3.insets = new java.awt.Insets(9, 5, 0, 5);
        jPanel15.add(m_ArticleTitleTextField, gridBagConstraints3);

        // Blank label in column 6 of the year row reserves width to the right of the day field.
        emptyLabel.setText("                  ");
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 6;
        gridBagConstraints3.gridy = 3;
        gridBagConstraints3.insets = new java.awt.Insets(0, 0, 0, 5);
        jPanel15.add(emptyLabel, gridBagConstraints3);

        m_StaffNoteLabel.setText("Staff Note:");
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 8;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints3.insets = new java.awt.Insets(0, 10, 0, 0);
        jPanel15.add(m_StaffNoteLabel, gridBagConstraints3);

        m_StaffNoteTextField.setLineWrap(true);
        m_StaffNoteTextField.setRows(2);
        m_StaffNoteTextField.setText("THis is a staff note!!!!!!!!!!!!!!!!!!!!!!!");
        m_StaffNoteTextField.setPreferredSize(new java.awt.Dimension(800, 36));
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 1;
        gridBagConstraints3.gridy = 8;
        gridBagConstraints3.gridwidth = 8;
        gridBagConstraints3.insets = new java.awt.Insets(3, 4, 3, 0);
        jPanel15.add(m_StaffNoteTextField, gridBagConstraints3);

        m_MonthTextField.setText("jTextField1");
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 3;
        gridBagConstraints3.gridy = 3;
        gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints3.insets = new java.awt.Insets(3, 4, 3, 4);
        jPanel15.add(m_MonthTextField, gridBagConstraints3);

        m_SeasonTextField.setText("jTextField2");
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 1;
        gridBagConstraints3.gridy = 5;
        gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints3.insets = new java.awt.Insets(3, 4, 3, 4);
        jPanel15.add(m_SeasonTextField, gridBagConstraints3);

        m_DayTextField.setText("jTextField3");
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 5;
        gridBagConstraints3.gridy = 3;
        gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints3.insets = new java.awt.Insets(3, 4, 3, 4);
        jPanel15.add(m_DayTextField, gridBagConstraints3);

        m_QuarterTextField.setText("jTextField4");
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 3;
        gridBagConstraints3.gridy = 5;
        gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints3.insets = new java.awt.Insets(3, 4, 3, 4);
        jPanel15.add(m_QuarterTextField, gridBagConstraints3);

        java.awt.GridBagConstraints gridBagConstraints17 = new java.awt.GridBagConstraints();
        gridBagConstraints17.gridx = 4;
        gridBagConstraints17.gridy = 0;
        gridBagConstraints17.gridwidth = 8;
        gridBagConstraints17.gridheight = 9;
        gridBagConstraints17.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints17.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints17.insets = new java.awt.Insets(0, 10, 0, 0);
        jPanel7.add(jPanel15, gridBagConstraints17);

        // The request groups go WEST in mainPanel, so BorderLayout gives them their preferred
        // width instead of stretching them.
        mainPanel.add(jPanel7, java.awt.BorderLayout.WEST);

        add(mainPanel, java.awt.BorderLayout.CENTER);

    }//GEN-END:initComponents

    /**
     * Shared string lookup for every label, button text and message; MSG_FOR_UNSAVED_DATA is
     * looked up once, when the class loads.
     */
    private static milstring m_String = milstring.getInstance();
    private static String MSG_FOR_UNSAVED_DATA = m_String.getString("There is unsaved data.  Do you want to save it?");
    /**
     * Dialog that doClose hides; doClose clears this field before hiding the dialog.
     */
    private iiidialog m_ParentDialog = null;
    /**
     * The three actions are created once by setupActions and reused across repeated init calls;
     * Close is put in the File menu, while Submit and Cancel drive the buttons.
     */
    private NamedAction m_CloseActn;
    private NamedAction m_SaveActn;
    private NamedAction m_CancelActn;
    /**
     * m_Request is the live object that the fields are copied into; m_OriginalRequest is its clone
     * taken by saveRequestCopy and is the baseline for isDataModified, isBibNumModified and
     * isISSNModified.
     */
    private NRMediatedRequest m_Request = null;
    private NRMediatedRequest m_OriginalRequest = null;

    /**
     * Set on the first initPanel, so initComponents, setText and the button bindings run once even
     * when init is called again.
     */
    private boolean m_ComponentInited = false;

    /**
     * Constructor
     *
     * @param parent Dialog
     */
    public NRMEdiateRequestEditPannel(iiidialog parent)
    {
        // The dialog given here is the one doClose later hides; setParentDialog can replace it.
        m_ParentDialog = parent;
    }

    /**
     * Private no-argument constructor, so outside code can only build the panel with a dialog.
     */
    private NRMEdiateRequestEditPannel()
    {
    }

    /**
     * intialization method
     * 
     * @param req NRMediatedRequest object 
     * @return boolean if sucess
     */
    public boolean init(NRMediatedRequest req)
    {
        // Order matters: the snapshot is taken before any edit, initPanel creates the components
        // before populateDataField writes into them, and populateDataField runs after setText so
        // the request's own author and issue replace the texts setText puts there. The method
        // always returns true.
        m_Request = req;
        saveRequestCopy();
        initPanel();
        populateDataField();
        return true;
    }
    
    private void saveRequestCopy()
    {
        // Cloning gives a separate baseline object, so changes that populateRequestWithData makes
        // to m_Request can show up as differences in isDataModified, as long as
        // NRMediatedRequest.clone copies its fields.
        m_OriginalRequest = (NRMediatedRequest)m_Request.clone();
    }
    
    private void initPanel()
    {
        // create and add actions to the IIIACTIONMANAGER
        iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
        // setupActions runs on every call; it creates each action only while its field is still
        // null, but it adds the Close action to the File menu each time.
        setupActions(actionMgr);

        if (!m_ComponentInited)
        {
            m_ComponentInited = true;
            initComponents();
            setupComboBoxes();
            setText();

            // Binding the buttons to the actions makes a click run submit or cancel through the
            // same action objects that removeActions later removes.
            m_SubmitButton.setAction(m_SaveActn);
            m_CancelButton.setAction(m_CancelActn);
        }
        // Every init starts with the reason shown in the default color; only saveRequest turns it
        // red.
        updateHightlightMediationReason(false);
        requestFocus();
    }

    /**
     * set the Dialog when this panel is contained in a Dialog
     *
     * @param dialog iiidialog object
     */
    public void setParentDialog(iiidialog dialog)
    {
        m_ParentDialog = dialog;
    }

    /**
     * checks if there is unsaved data before closing the panel
     */
    public void doClose(boolean bCheck)
    {
        // bCheck is true for the Close action, which asks about unsaved edits, and false after a
        // successful submit or cancel, where the server already has the outcome. When closePanel
        // refuses, the dialog stays open.
        if (!closePanel(bCheck))
        {
            return;
        }

        // The dialog is read before setParentDialog(null) clears the field, so the panel no longer
        // refers to the dialog it hides.
        iiidialog dialog = getParentDialog();
        setParentDialog(null);
        dialog.hide();
    }

    /**
     * return Parent Dialog of this panel
     *
     * @return iiidialog parent dialog used to contain this panel
     */
    iiidialog getParentDialog()
    {
        return m_ParentDialog;
    }

    /**
     * Creates the actions and adds the "Close" action to the action manager.
     * <P>
     *
     * @param actionMgr  the action manager
     */
    public void setupActions(iiiactionmanager actionMgr)
    {
        // File
        if ( m_CloseActn == null )
         m_CloseActn = new iiiaction("CloseWindow",
                   "&Close",
                   "Close", "Close" ,
                   IconProxy.getProxy( "tbrefreshscreen.gif") ) {
        
              public void actionPerformed (ActionEvent evt)
              {
                 // Close goes through the unsaved-data check before hiding the dialog.
                 doClose(true);
              }
         };

         if ( m_CancelActn == null )
            m_CancelActn = new iiiaction("Cancel",
                   "&Cancel Request",
                   "Cancel Request", "Cancel Request" ) {
        
              public void actionPerformed (ActionEvent evt)
              {
                 // Cancel asks for a reason first and does nothing if the user backs out.
                 cancel();
              }
         };

         if ( m_SaveActn == null )
            m_SaveActn = new iiiaction("PrintTable",
                   "&Submit",
                   "Submit", "Submit" ) {
        
              public void actionPerformed (ActionEvent evt)
              {
                 // Submit copies the fields into the request and saves it.
                 submit();
              }
         };

            // Only the Close action is put in the File menu; Cancel and Submit are reached through
            // the buttons bound in initPanel.
            actionMgr.add("&File", m_CloseActn, true);
    }

    /**
     * removes actions from the top menu
     */
    public void removeActions(iiiactionmanager actionMgr)
    {
        // Each action is removed only if it was created; after the three checks the parent class's
        // own removeActions runs.
        if (m_CloseActn != null)
        {
            actionMgr.remove(m_CloseActn);
        }
        if (m_CancelActn != null)
        {
            actionMgr.remove(m_CancelActn);
        }
        
        if (m_SaveActn != null)
        {
            actionMgr.remove(m_SaveActn);
        }        

        super.removeActions(actionMgr);
    }
    
    /**
     * Get Cancelation Reason
     * @return reason string
     */
    private String getCancelationReason()
    {
        // Builds a message box with a prompt, a 30-column text field and two option buttons, OK
        // and Return to Edit. showDialog returns an Integer: 0 returns the typed text, which may
        // be empty, and any other value returns null so that cancel stops.
        milmsgbox m = new milmsgbox(m_String.getString("Cancel Mediated Request"),
            5);
        
        JLabel label = 
            new JLabel("Please enter your cancellation reason:");
            
        iiitextfield tf = new iiitextfield(30);
        m.addObjElement(label);
        m.addObjElement(tf);
        JButton btnOK = computil.getJButton("&OK");
        JButton btnCancel = computil.getJButton("&Return to Edit");
        m.addOptButton("&OK");
        m.addOptButton(btnCancel);
        
        m.assocOKButtonToTextField(btnOK, tf);
        m.assocCancelButtonToTextField(btnCancel, tf);
        Integer value = (Integer)m.showDialog(this);
        if (value.intValue() != 0)
        {
            return null;
        }
        
        String reason = tf.getText();
        return reason;    
    }    
    
    /**
     * cancel a request
     */
    protected void cancel()
    {
        // A null reason means the user backed out, so nothing is sent; an empty reason is still
        // sent to the server.
        String reason = getCancelationReason();
        if (reason == null)
        {
            return;
        }
        
        // The reply is a Hashtable with a Boolean under "success" and, on failure, the warning
        // text under "message".
        Hashtable table = MilNRProtocol.cancelMediatedRequest(m_Request, reason);
        boolean ok = ((Boolean)table.get("success")).booleanValue();
        if (!ok)
        {
            // On failure the panel stays open with the request unchanged. On success listeners get
            // REQUEST_CANCELLED carrying the request id, then doClose(false) closes without the
            // unsaved-data prompt, dropping any edits in the fields.
            milmsgbox.doWarning(this, 
                m_String.getString("Warning"), 
                (String)table.get("message"));
        }
        else
        {
            // fire event so listeners can update their data
            fireIIIEvent(REQUEST_CANCELLED, new Integer(m_Request.getRequestId()));                    

            // if everything goes well, close this panel
            doClose(false);
        }
    }
    
    /**
     * submit a request
     */
    protected void submit()
    {
        // The fields are copied first so saveRequest sends what is on screen. The panel closes
        // only when saveRequest returns true, meaning paged 1 or paged 2 with a reason; a failed
        // update or paged 0 keeps it open.
        populateRequestWithData();
        if (saveRequest(true))
        {
            doClose(false);
        }
    }

    boolean closePanel ()
    {
        // Default close path, with the unsaved-data check.
        return closePanel(true);
    }

    boolean closePanel(boolean bCheck)
    {
        // Copying the fields into the request before isDataModified makes typed but unsubmitted
        // edits count as changes.
        if (bCheck)
        {
            populateRequestWithData();
        }
        
        if (bCheck && isDataModified())
        {
            // remind the user to save his/her change
            milmsgbox msgbox = new milmsgbox (6);
            msgbox.addMessage(MSG_FOR_UNSAVED_DATA);
    
            Object value = msgbox.showDialog(this);
            // Escape or the cancel answer keeps the panel open. Yes saves without forcing the red
            // highlight and keeps the panel open if saveRequest returns false. Any other answer
            // closes without sending, though the values already copied into m_Request stay there.
            if (msgbox.escapePressed() || value ==
                milmsgbox.YNCANCEL_INT)
            {
                return false;
            }
            else if (value == milmsgbox.YES_INT)
            {
                // saveRequest returns false for paged 0 as well as for a failed update, so an
                // update that succeeds but leaves the request unpaged still blocks the close.
                if (!saveRequest(false))
                {
                    return false;
                }
            }
        }
        
        // clean up data
        clearData();

        // clean up and remove actions from menu
        iiiactionmanager actionMgr = iiiactionmanager.getManager(this);
        // Removing the menu actions and clearing the component name are the last steps of every
        // close that goes ahead.
        removeActions(actionMgr);

        // clear name
        setName(null);
        return true;
    }
    
    private void clearData()
    {
    }
    
    private boolean isBibNumModified()
    {
        // Compares the bib numbers as ints against the snapshot; saveRequest passes the result to
        // updateMediatedRequest.
        return m_Request.getCentralBiBNum() != m_OriginalRequest.getCentralBiBNum();
    }
    
    private boolean isISSNModified()
    {
        // Compares the ISSN strings with equals, so "123" against "123 " counts as modified, since
        // field text is copied without trimming.
        return !m_Request.getISSN().equals(m_OriginalRequest.getISSN());
    }
    
    private boolean saveRequest(boolean bForceReasonHighlight)
    {
        // Both flags are computed before the server call because saveRequestCopy at the end resets
        // the baseline they compare against.
        boolean isBibNumModified = isBibNumModified();
        boolean isISSNModified = isISSNModified();
        
        Hashtable table = MilNRProtocol.updateMediatedRequest(isBibNumModified, 
            isISSNModified,
            m_Request);
        // Same reply format as in cancel; on failure the warning is shown and the snapshot is left
        // as it was.
        boolean ok = ((Boolean)table.get("success")).booleanValue();
        if (!ok)
        {
            milmsgbox.doWarning(this, 
                m_String.getString("Warning"), 
                (String)table.get("message"));
            return false;
        }
        
        // The "paged" value decides the result. Example: the user edits the ISSN and the reply has
        // paged 0 and a reason; the reason becomes the mediation reason, the label turns red, and
        // false keeps the panel open. Paged 1 fires REQUEST_PAGED and returns true; paged 2 with a
        // reason shows a warning and returns true; no paged value, paged 0 without key changes, or
        // paged 2 without a reason returns false.
        Integer paged = (Integer)table.get("paged");
        boolean retValue = false;
        if (paged != null)
        {
            String reason = (String)table.get("reason");
            if (paged.intValue() == 1) 
            {
                retValue = true;
                
                // fire event so listeners can update their data
                fireIIIEvent(REQUEST_PAGED, new Integer(m_Request.getRequestId()));
                // A missing reason is stored as an empty string, never as null.
                m_Request.setMediationReason(reason == null ? "" : reason);
            }
            else if (paged.intValue() == 0
                && (isISSNModified || isBibNumModified)) 
            {
                m_Request.setMediationReason(reason == null ? "" : reason);

                // if not paged, but issn or bib Num change, update the highlight for 
                // medation reason text field
                updateHightlightMediationReason(true);
                retValue = false;
            }
            else if (paged.intValue() == 2 && reason != null)
            {
                // popup a warning dialog
                milmsgbox.doWarning(this, 
                    m_String.getString("Warning"), 
                    reason);
                retValue = true;
            }
        }
        
        // submit passes true, so after any successful update the reason label is refreshed and
        // red; closePanel passes false and leaves the color to the branches above.
        if (bForceReasonHighlight)
        {
            updateHightlightMediationReason(true);
        }
        
        // Runs after every successful update, whatever the paged value, so a later close finds no
        // unsaved data; the early return for a failed update skips it.
        saveRequestCopy(); // save a copy of the updated data

        return retValue;
    }
    
    private void updateHightlightMediationReason(boolean setColor)
    {
        // Refreshes the label from the request, then sets red or null; null makes Swing use the
        // foreground inherited from the parent.
        m_MediatedReasonField.setText(m_Request.getMediationReason());
        m_MediatedReasonField.setForeground(setColor ? Color.red : null);        
    }
    
    private boolean isDataModified()
    {
        // Relies on NRMediatedRequest.equals; what counts as a change depends on which fields that
        // method compares.
        return !m_Request.equals(m_OriginalRequest);
    }

    
    /**
     * Empty text gives 0 and "2005" gives 2005. Text that Integer.parseInt rejects, such as "20a5"
     * or a value past Integer.MAX_VALUE, prints a message to standard error and also gives 0.
     * intToString shows 0 as an empty field, so the round trip keeps an empty box empty.
     */
    static int getInt(String iString)
    {
        try
        {
            if (iString.length() == 0)
            {
                return 0;
            }
            return (iString != null) ? Integer.parseInt(iString) : 0;
        }
        catch (NumberFormatException nfe)
        {
            System.err.println("error in coverting string "+iString+" to int: ");
        }
        return 0;
    }
    
    private final static char NEW_LINE = '\n';
    
    private String removeControlChars(String str)
    {
        // The output has the same length as the input: each newline or char 2 becomes a space, so
        // "Vol\nOne" becomes "Vol One", and no character is dropped.
        StringBuffer ret = new StringBuffer(str.length());
        for (int i=0; i < str.length(); i++)
        {
            char c = str.charAt(i);
            ret.append(c == NEW_LINE || c == (char)2? ' ' : c);
        }
        return ret.toString();
    }
    
    private void populateRequestWithData()
    {
        // Only the three text areas pass through removeControlChars; the single-line fields are
        // copied as typed.
        m_Request.setArticleTitle(removeControlChars(m_ArticleTitleTextField.getText()));
        m_Request.setJournalTitle(removeControlChars(m_JournalTitleTextField.getText()));
        m_Request.setStaffNote(removeControlChars(m_StaffNoteTextField.getText()));

        // Labels such as citation, dates, patron data and mediation reason are display-only and
        // are never copied back into the request.
        m_Request.setAuthor(m_AuthorTextField.getText());
        // Numeric fields go through getInt, so an empty box stores 0.
        m_Request.setCentralBiBNum(getInt(m_CentralBibNoTextField.getText()));
        m_Request.setCodeN(m_CodeNTextField.getText());
        m_Request.setDay(m_DayTextField.getText());
        m_Request.setEISSN(m_EISSNTextField.getText());
        m_Request.setEndPage(m_EndPageTextField.getText());
        m_Request.setISSN(m_ISSNTextField.getText());
        m_Request.setIssue(m_IssueTextField.getText());
        m_Request.setMonth(m_MonthTextField.getText());
        m_Request.setQuarter(m_QuarterTextField.getText());
        m_Request.setSeason(m_SeasonTextField.getText());
        m_Request.setStartPage(m_StartPageTextField.getText());
        m_Request.setVolumn(m_VolumnTextField.getText());
        m_Request.setYear(getInt(m_YearTextField.getText()));
    }
    
    private static String intToString(int i)
    {
        // 0 and negative values become "", so a request stored with 0 shows an empty box; 42
        // becomes "42".
        return i <= 0 ? "" : i + "";
    }
    
    private void populateDataField()
    {
        // Writes every request value into both the editable fields and the labels; init calls it
        // after initPanel, so it overwrites whatever setText or initComponents left there.
        m_CitationField.setText(m_Request.getCitation());
        m_AuthorTextField.setText(m_Request.getAuthor());
        m_CentralBibNoTextField.setText(intToString(m_Request.getCentralBiBNum()));
        m_CodeNTextField.setText(m_Request.getCodeN());
        m_EISSNTextField.setText(m_Request.getEISSN());
        m_EndPageTextField.setText(m_Request.getEndPage());
        m_ISSNTextField.setText(m_Request.getISSN());
        m_IssueTextField.setText(m_Request.getIssue());
        m_StartPageTextField.setText(m_Request.getStartPage());
        m_VolumnTextField.setText(m_Request.getVolumn());
        m_YearTextField.setText(intToString(m_Request.getYear()));
        
        m_MonthTextField.setText(m_Request.getMonth());
        m_SeasonTextField.setText(m_Request.getSeason());
        m_DayTextField.setText(m_Request.getDay());
        m_QuarterTextField.setText(m_Request.getQuarter());
        
        m_JournalTitleTextField.setText(m_Request.getJournalTitle());
        m_StaffNoteTextField.setText(m_Request.getStaffNote());
        m_ArticleTitleTextField.setText(m_Request.getArticleTitle());
        
        m_RequestIdField.setText(m_Request.getRequestId() + "");
        // Dates are shown with their own toString output; no formatting is applied here.
        m_DatePlacedField.setText(m_Request.getDatePlaced().toString());
        m_DateToMediationField.setText(m_Request.getDateToMediation().toString());
        m_NeededByTextField.setText(m_Request.getNeededBy().toString());
        
        // The patron number is shown with a 'p' prefix: 11000232 becomes "p11000232", while 0
        // becomes just "p" because intToString returns an empty string.
        m_PatronNumField.setText('p' + intToString(m_Request.getPatronNum()));
        // An empty request type is shown as a run of spaces so the Source label keeps some width
        // instead of shrinking to nothing.
        m_SourceField.setText(m_Request.getRequestType().length() == 0 ? "         " 
            : m_Request.getRequestType());
        m_PatronNoteField.setText(m_Request.getPatronNote());
        m_MediatedReasonField.setText(m_Request.getMediationReason());
        
        m_EmailField.setText(m_Request.getEmail());
        m_PatronIdField.setText(m_Request.getPatronId());
    }
    
    private void setupComboBoxes()
    {
    }
    
    /**
     * setup all text
     */
    private void setText()
    {
        // Replaces the label and button texts from initComponents with strings from m_String;
        // initPanel calls it once per panel, right after initComponents.
        m_RequestIdLabel.setText(m_String.getString("Reqeust Id:"));
        m_DatePlacedLabel.setText(m_String.getString("Date Placed:"));
        m_DateToMediationLabel.setText(m_String.getString("Date to Mediation:"));
        m_NeededByLabel.setText(m_String.getString("Needed By:"));
        m_PatronNumJLabel.setText(m_String.getString("Patron #"));
        m_SourceLabel.setText(m_String.getString("Source:"));
        m_PatronNoteLabel.setText(m_String.getString("Patron Note"));
        m_CitationLabel.setText(m_String.getString("Citation:"));
        m_EmailLabel.setText(m_String.getString("Email:"));
        m_PatronIdLabel.setText(m_String.getString("Patron ID:"));
        m_MediatedResonLabel.setText(m_String.getString("Mediation Reason:"));
        
        m_SubmitButton.setText(m_String.getString("Submit"));
        m_CancelButton.setText(m_String.getString("Cancel Request"));        
        m_ISSNLabel.setText(m_String.getString("ISSN:"));
        m_ORLabel.setText(m_String.getString("or"));
        m_CentralBibNoLabel.setText(m_String.getString("Central Bib No:"));
        
        m_AuthorLabel.setText(m_String.getString("Author:"));
        // Author and issue get lookup texts here too, but populateDataField runs after this in
        // init and replaces both with the request's values.
        m_AuthorTextField.setText(m_String.getString("Phoenix"));
        m_StartPageLabel.setText(m_String.getString("Start Page:"));
        m_VolumnLabel.setText(m_String.getString("Volume:"));
        m_EndPageLabel.setText(m_String.getString("End Page:"));
        m_IssueLabel.setText(m_String.getString("Issue:"));
        m_EISSNLabel.setText(m_String.getString("EISSN:"));
        m_CodeNLabel.setText(m_String.getString("CodeN:"));
        m_SeasonLabel.setText(m_String.getString("Season:"));
        m_QuarterLabel.setText(m_String.getString("Quarter:"));
        m_IssueTextField.setText(m_String.getString("1st"));
        m_DayLabel.setText(m_String.getString("Day:"));
        m_YearLabel.setText(m_String.getString("Year:"));
        m_MonthLabel.setText(m_String.getString("Month:"));
        m_JournalTitleLabel.setText(m_String.getString("Journal Title:"));
        m_ArticleTitle.setText(m_String.getString("Article TItle:"));
        m_StaffNoteLabel.setText(m_String.getString("Staff Note:"));
    }
}
