/*
 * Shows one mediated request for staff to review and edit, and sends it to the central server as a
 * save, submit, override, pass-to-ILL or cancel. init stores the live request, clones a snapshot
 * for change detection, builds the components on first use and fills them. Each action then copies
 * the editable fields back into the request, runs a MediationTask inside a progress dialog and
 * reads the reply map's success, message, reason and paged entries. Depending on the reply the
 * panel warns, fires a REQUEST_ACTN event to listeners, highlights the mediation reason or closes
 * its parent dialog. The upper table holds live components drawn by FieldCellRenderer, and
 * MediateFocusTraversalPolicy fixes the Tab order of the citation fields below it. init must run
 * before printing, focus requests or any action, because all fields are created there.
 */
package com.taltalix.nr.mediate;

import com.taltalix.BasicTable;
import com.taltalix.BasicTableModel;
import com.taltalix.MilNRProtocol;
import com.taltalix.NamedAction;
import com.taltalix.ProgressDialog;
import com.taltalix.SierraJTextField;
import com.taltalix.computil;
import com.taltalix.filtertextarea;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiidialog;
import com.taltalix.iiigbc;
import com.taltalix.iiilog;
import com.taltalix.iiipanel;
import com.taltalix.iiisplitpane;
import com.taltalix.iiitextfield;
import com.taltalix.milmsgbox;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstring;
import com.taltalix.nr.NRShared;
import com.taltalix.nr.NRSystemConfigInfo;
import com.taltalix.print.PrintDoc;
import com.taltalix.resources.IconProxy;
import com.taltalix.text.FilteredTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.FocusTraversalPolicy;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.JTextComponent;

public class NRMediateRequestEditPanel
    extends iiipanel
    implements milprintable
{
  /**
   * Each constant picks the server call made by MediationTask.doTask and carries the caption shown
   * while that call runs. UPDATE, OVERRIDE and SAVE_ONLY share one caption and differ only in the
   * two flags passed to updateMediatedRequest.
   */
  private enum MEDIATE_TASK
  {
    MEDIATE_REQUEST_CANCEL ( "Cancelling mediated request..."),
    MEDIATE_REQUEST_UPDATE ("Updating mediated request..."),
    MEDIATE_REQUEST_LLR ("Passing mediated request..."),
    MEDIATE_REQUEST_OVERRIDE ("Updating mediated request..."),
    MEDIATE_REQUEST_SAVE_ONLY ("Updating mediated request...");

    private final String m_sCaption;

    MEDIATE_TASK( String sCaption)
    {
      m_sCaption = sCaption;
    }

    /**
     * Wraps the caption in a label for the progress dialog; MediationTask.getComponent hands this
     * label on.
     */
    protected Component getComponent ()
    {
      return computil.getJLabel ( m_sCaption);
    }
  }

  /**
   * Table of patron, date and note components built by createTableFldsPanel; FieldCellRenderer
   * adjusts its row heights through getTable.
   */
  private  transient BasicTable m_Table;
  /**
   * Checks a typed email, but only when the request arrived without one: updateEmailField attaches
   * it in that case and doClose detaches it.
   */
  private transient DocumentListener m_EmailFieldDocumentListener;
  /**
   * Tab order of the citation fields, following the lower grid from top to bottom and left to
   * right. Element 0, the ISSN field, receives focus from requestFocus and is the policy's first,
   * default and initial component.
   */
  private transient JComponent[] m_FocusCompArr;
  private transient JLabel m_ArticleTitle;
  private transient JLabel m_AuthorLabel;
  private transient JLabel m_CentralBibNoLabel;
  private transient JLabel m_CitationField;
  private transient JLabel m_CitationLabel;
  private transient JLabel m_CodeNLabel;
  private transient JLabel m_DatePlacedField;
  private transient JLabel m_DatePlacedLabel;
  private transient JLabel m_DateToMediationField;
  private transient JLabel m_DateToMediationLabel;
  private transient JLabel m_DayLabel;
  private transient JLabel m_EISSNLabel;
  private transient JLabel m_EmailLabel;
  private transient JLabel m_EndPageLabel;
  private transient JLabel m_ISSNLabel;
  private transient JLabel m_IssueLabel;
  private transient JLabel m_JournalTitleLabel;
  private transient JLabel m_MediatedReasonLabel;
  private transient JLabel m_MonthLabel;
  private transient JLabel m_NeededByLabel;
  private transient JLabel m_NeededByTextField;
  private transient JLabel m_NumberLabel;
  private transient JLabel m_PassHistoryLabel;
  private transient JLabel m_PatronIdField;
  private transient JLabel m_PatronIdLabel;
  private transient JLabel m_PatronNameField;
  private transient JLabel m_PatronNameLabel;
  private transient JLabel m_PatronNoteLabel;
  private transient JLabel m_PatronPtypeField;
  private transient JLabel m_PatronPtypeLabel;
  private transient JLabel m_QuarterLabel;
  private transient JLabel m_RequestIdField;
  private transient JLabel m_RequestIdLabel;
  private transient JLabel m_SeasonLabel;
  private transient JLabel m_SourceField;
  private transient JLabel m_SourceLabel;
  private transient JLabel m_StaffNoteLabel;
  private transient JLabel m_StartPageLabel;
  private transient JLabel m_VolumeLabel;
  private transient JLabel m_YearLabel;
  private transient JTextField m_CentralBibNoTextField;
  private transient JTextField m_EmailField;
  private transient JTextField m_ISSNTextField;
  private transient JTextField m_IssueTextField;
  private transient JTextField m_NumberTextField;
  private transient JTextField m_YearTextField;
  /**
   * Clone of m_Request taken in init and again after every server reply not marked failed in
   * doSave; isDataModified and emailAdded compare against it.
   */
  private transient NRMediatedRequest m_OriginalRequest;
  /**
   * Live request shown by the panel; populateRequestWithData writes the edited fields into it
   * before each server call and before the close check.
   */
  private transient NRMediatedRequest m_Request;
  private transient NRTextArea m_PassHistoryField;
  private transient NRTextArea m_PatronNoteField;
  private transient NamedAction m_CancelActn;
  private transient NamedAction m_CloseActn;
  private transient NamedAction m_OverrideActn;

  private transient NamedAction m_PrintActn;
  private transient NamedAction m_SaveActn;
  private transient NamedAction m_Send2ILLActn;
  private transient NamedAction m_SubmitActn;
  private transient filtertextarea m_ArticleTitleTextField;
  private transient filtertextarea m_AuthorTextField;
  private transient filtertextarea m_JournalTitleTextField;
  private transient filtertextarea m_MediatedReasonField;
  private transient filtertextarea m_StaffNoteTextField;
  private transient iiidialog m_ParentDialog;
  private transient iiitextfield m_CodeNTextField;
  private transient iiitextfield m_DayTextField;
  private transient iiitextfield m_EISSNTextField;
  private transient iiitextfield m_EndPageTextField;

  private transient iiitextfield m_MonthTextField;
  private transient iiitextfield m_QuarterTextField;
  private transient iiitextfield m_SeasonTextField;
  private transient iiitextfield m_StartPageTextField;
  private transient iiitextfield m_VolumeTextField;
  /**
   * Build state: 0 until the first build, set to 1 by initPanel after initComponents, and moved to
   * 2 by FieldCellRenderer once it has set a tall row height, so the renderer does that only once.
   */
  private transient int m_nComponentInited;
  /**
   * Line height of the panel font, read while the instance fields are initialised; the two row
   * heights below are derived from it, so it must stay declared before them.
   */
  private final transient int m_nFontHeight = getFontMetrics(getFont()).getHeight ();
  /**
   * Height of the staff note and pass history row (zero-based table row 5): six font lines, so a
   * 15 px font gives 90 px.
   */
  private final transient int ROW_FIVE_HT = m_nFontHeight*6;
  /**
   * Height of the patron note and citation row (zero-based table row 4): 2.08 font lines,
   * truncated, so 15 × 2.08 = 31.2 gives 31 px.
   */
  private final transient int ROW_FOUR_HT = (int)(m_nFontHeight*2.08);
  /**
   * Shared 5 px left inset given to value cells, read-only cells and text areas so that their text
   * lines up.
   */
  private static final EmptyBorder m_EBorder = new EmptyBorder ( 0, 5, 0, 0);

  /**
   * Maximum lengths passed to the text fields and areas below. AR_MAX_YEAR is the upper bound of
   * the year integer field, and AR_PASS_HIST_COLS also sets the patron note width.
   */
  private static final int AR_AUTHOR_LEN = 127;
  private static final int AR_CODEN_LEN = 8;
  private static final int AR_DAY_LEN = 15;
  private static final int AR_ISSN_LEN = 15;
  private static final int AR_ISSUE_LEN = 15;
  private static final int AR_MAX_YEAR = 2099;
  private static final int AR_MEDIATE_REASON_COLS = 46;
  private static final int AR_MEDIATE_REASON_LEN = 1024;
  private static final int AR_MONTH_LEN = 15;
  private static final int AR_NUMBER_LEN = 11;
  private static final int AR_PAGENUM_LEN = 9;
  private static final int AR_PASS_HIST_COLS = 7;
  private static final int AR_PASS_HIST_LEN = 10240;
  private static final int AR_PASS_HIST_ROWS = 6;
  private static final int AR_PATRON_NOTE_LEN = 255;
  private static final int AR_QUARTER_LEN = 15;
  private static final int AR_SEASON_LEN = 15;
  private static final int AR_STAFF_NOTE_LEN = 511;
  private static final int AR_TITLE_LEN  = 255;
  private static final int AR_VOLUME_LEN = 15;
  /**
   * Size applied to the progress dialog in setDialogTask after it has been packed.
   */
  private static final int DLG_HT = 85;
  private static final int DLG_WIDTH = 300;
  /**
   * Empty space in pixels that padLeft puts to the right of each label placed in grid columns 2
   * and 4.
   */
  private static final int LABEL_PADDING = 5;
  /**
   * Looks up display text. Constants wrapped in getString are resolved when the class loads, while
   * PATRON_TYPE, MEDIATION_DETAILS_FOR and the reply map keys are used exactly as written.
   */
  private static final milstring m_String = milstring.getInstance();

  private static final String ARTICLE_TITLE  = m_String.getString ( "Article TItle:"); //$NON-NLS-1$
  private static final String AUTHOR = m_String.getString ( "Author:"); //$NON-NLS-1$
  private static final String CENTRAL_BIB_NO = m_String.getString ( "Central Bib No:"); //$NON-NLS-1$
  private static final String CITATION_SOURCE = m_String.getString ( "CITATION SOURCE"); //$NON-NLS-1$
  private static final String CODEN = m_String.getString ( "CodeN:"); //$NON-NLS-1$
  private static final String DATE_PLACED = m_String.getString ( "DATE PLACED"); //$NON-NLS-1$
  private static final String DATE_TO_MEDIATION = m_String.getString ( "DATE TO MEDIATION"); //$NON-NLS-1$
  private static final String DAY = m_String.getString ( "Day:"); //$NON-NLS-1$
  private static final String EISSN = m_String.getString ( "EISSN:"); //$NON-NLS-1$
  private static final String END_PAGE = m_String.getString ( "End Page:"); //$NON-NLS-1$
  private static final String ERRORF = m_String.getString ( "ERROR"); //$NON-NLS-1$
  /**
   * Format of the log line that getInt writes when a field value is not an integer.
   */
  private static final String ERROR_CONVERTING_STRING = "error coverting string %s to int.";

  private static final String FAILED_TO_GET_RESPONSE = m_String.getString ( "Failed to get correctly formatted response from the central server."); //$NON-NLS-1$
  private static final String ISSN = m_String.getString ( "ISSN:"); //$NON-NLS-1$
  private static final String ISSUE = m_String.getString ( "Issue:"); //$NON-NLS-1$
  private static final String JOURNAL_TITLE = m_String.getString ( "Journal Title:"); //$NON-NLS-1$
  /**
   * Prefix of the centred title line in addPrintData; the request id label and its value follow
   * it.
   */
  private static final String MEDIATION_DETAILS_FOR = "Mediation Details for ";
  private static final String MEDIATION_REASON = m_String.getString ( "MEDIATION REASON:"); //$NON-NLS-1$
  /**
   * Key of the failure text in the reply map returned by MilNRProtocol, shown when the SUCCESS
   * entry holds "false".
   */
  private static final String MESSAGE = "message";

  private static final String MONTH = m_String.getString ( "Month:"); //$NON-NLS-1$

  // There is unsaved data. Do you want to save it?
  private static final String MSG_FOR_UNSAVED_DATA =
    m_String.getString ( "There is unsaved data. Do you want to save it?"); //$NON-NLS-1$
  private static final String NEEDED_BY = m_String.getString ( "NEEDED BY"); //$NON-NLS-1$
  private static final String NR_CENTRAL_CONTACT = m_String.getString ( "Contacting central server..."); //$NON-NLS-1$
  private static final String NUMBER = m_String.getString ( "Number:"); //$NON-NLS-1$
  private static final String PASS_HISTORY = m_String.getString ( "PASS HISTORY"); //$NON-NLS-1$
  private static final String PATRON_EMAIL = m_String.getString ( "PATRON EMAIL"); //$NON-NLS-1$
  private static final String PATRON_ID = m_String.getString ( "PATRON ID"); //$NON-NLS-1$
  private static final String PATRON_NAME = m_String.getString ( "PATRON NAME"); //$NON-NLS-1$
  private static final String PATRON_NOTE = m_String.getString ( "PATRON NOTE"); //$NON-NLS-1$

  /**
   * Printed before m_Request.getPatronType in addPrintData; the on-screen label uses
   * PATRON_TYPE_CAPS instead.
   */
  private static final String PATRON_TYPE = "Patron Type:"; //$NON-NLS-1$
  private static final String PATRON_TYPE_CAPS = m_String.getString ( "PATRON TYPE"); //$NON-NLS-1$
  private static final String QUARTER = m_String.getString ( "Quarter:"); //$NON-NLS-1$
  /**
   * Reply map key for the server's reason text, which is either stored as the mediation reason or
   * shown as a warning.
   */
  private static final String REASON = "reason";
  private static final String REQUEST_ID = m_String.getString ( "REQUEST ID:"); //$NON-NLS-1$
  private static final String SEASON = m_String.getString ( "Season:"); //$NON-NLS-1$
  private static final String SPC = " ";
  private static final String SPC_4 = "    ";
  private static final String STAFF_NOTE = m_String.getString ( "STAFF NOTE"); //$NON-NLS-1$
  private static final String START_PAGE = m_String.getString ( "Start Page:"); //$NON-NLS-1$
  private static final String SUBMITTED_VIA = m_String.getString ( "SUBMITTED VIA"); //$NON-NLS-1$
  /**
   * Reply map key whose value "false" marks a failed call.
   */
  private static final String SUCCESS = "success";
  /**
   * Rule appended as the last printed line.
   */
  private static final String TERMINATION_LINE = "_____________________________";
  private static final String VOLUME = m_String.getString ( "Volume:"); //$NON-NLS-1$
  /**
   * Passed through getString at each use to serve as the warning dialog title.
   */
  private static final String WARNING = "Warning";
  private static final String YEAR = m_String.getString ( "Year:"); //$NON-NLS-1$

  /**
   * Only records the parent dialog and installs the focus policy; the components are created later
   * by init, so no field exists until then. Making the panel a focus cycle root keeps Tab inside
   * m_FocusCompArr.
   */
  public NRMediateRequestEditPanel (iiidialog dialog)
  {
    m_ParentDialog = dialog;

    setFocusCycleRoot (true);

    setFocusTraversalPolicy (new MediateFocusTraversalPolicy ());
  }

  /**
   * Closes with the unsaved-data check; see closePanel(boolean).
   */
  protected boolean closePanel ()
  {
    return closePanel (true);
  }

  /**
   * Writes a plain-text report for printing: a centred title and the current timestamp come first.
   * Blank-line separated groups follow for dates, patron, source and citation, reason and notes,
   * and the citation fields, and TERMINATION_LINE ends it. Labels and values are read from the
   * components, so edits not yet saved are printed too; only the patron type line reads m_Request.
   */
  @Override
  public void addPrintData (List prtData)
  {
    Date today = new Date();

    milprinter.addCenteredLine(MEDIATION_DETAILS_FOR + m_RequestIdLabel.getText()
        + SPC + m_RequestIdField.getText(), prtData);

    // print the date and time
    prtData.add (today.toString());
    milprinter.addLeftJustifiedLine ("", prtData);
    milprinter.addLeftJustifiedLine(m_DatePlacedLabel.getText() + SPC
        + m_DatePlacedField.getText() + SPC_4 + m_DateToMediationLabel.getText()
        + SPC + m_DateToMediationField.getText() + SPC_4
        + m_NeededByLabel.getText() + SPC + m_NeededByTextField.getText(), prtData);
    milprinter.addLeftJustifiedLine ("", prtData);
    milprinter.addLeftJustifiedLine(PATRON_TYPE + SPC + m_Request.getPatronType(), prtData);
    milprinter.addLeftJustifiedLine(m_PatronIdLabel.getText() + SPC
        + m_PatronIdField.getText() + SPC_4 + m_EmailLabel.getText() + SPC
        + m_EmailField.getText(), prtData);
    milprinter.addLeftJustifiedLine ("", prtData);
    milprinter.addLeftJustifiedLine(m_SourceLabel.getText() + SPC + m_SourceField.getText()
        + SPC_4 + m_CitationLabel.getText() + SPC + m_CitationField.getText(), prtData);
    milprinter.addLeftJustifiedLine ("", prtData);
    milprinter.addLeftJustifiedLine(m_MediatedReasonLabel.getText() + SPC
        + m_MediatedReasonField.getText(), prtData);
    milprinter.addLeftJustifiedLine(m_PatronNoteLabel.getText() + SPC
        + m_PatronNoteField.getText(), prtData);
    milprinter.addLeftJustifiedLine(m_StaffNoteLabel.getText() + SPC
        + m_StaffNoteTextField.getText(), prtData);
    milprinter.addLeftJustifiedLine ("", prtData);
    milprinter.addLeftJustifiedLine(m_CentralBibNoLabel.getText()+ SPC
        + m_CentralBibNoTextField.getText(), prtData);
    milprinter.addLeftJustifiedLine(m_ISSNLabel.getText() + SPC + m_ISSNTextField.getText()
        + SPC_4 + m_EISSNLabel.getText() + SPC
        + m_EISSNTextField.getText() + SPC_4 + m_CodeNLabel.getText() + SPC
        + m_CodeNTextField.getText(), prtData);
    milprinter.addLeftJustifiedLine(m_JournalTitleLabel.getText() + SPC
        + m_JournalTitleTextField.getText(), prtData);
    milprinter.addLeftJustifiedLine(m_ArticleTitle.getText() + SPC
        + m_ArticleTitleTextField.getText(), prtData);
    milprinter.addLeftJustifiedLine(m_AuthorLabel.getText() + SPC
        + m_AuthorTextField.getText(), prtData);
    milprinter.addLeftJustifiedLine ("", prtData);
    milprinter.addLeftJustifiedLine(m_YearLabel.getText() + SPC
        + m_YearTextField.getText() + "  " + m_MonthLabel.getText()
        + SPC + m_MonthTextField.getText() + "  " + m_DayLabel.getText()
        + SPC + m_DayTextField.getText(), prtData);
    milprinter.addLeftJustifiedLine(m_SeasonLabel.getText() + SPC
        + m_SeasonTextField.getText() + SPC_4 + m_QuarterLabel.getText()
        + SPC + m_QuarterTextField.getText(), prtData);
    milprinter.addLeftJustifiedLine(m_StartPageLabel.getText() + SPC
        + m_StartPageTextField.getText() + SPC_4 + m_EndPageLabel.getText()
        + SPC + m_EndPageTextField.getText(), prtData);
    milprinter.addLeftJustifiedLine(TERMINATION_LINE, prtData);
  }

  /**
   * Tab order limited to m_FocusCompArr, so the header table fields can only be reached by mouse.
   * Moving forward or backward wraps around the ends of the array.
   */
  protected class MediateFocusTraversalPolicy
      extends FocusTraversalPolicy
  {

    protected MediateFocusTraversalPolicy ()
    {
    }

    /**
     * @see java.awt.FocusTraversalPolicy#getComponentAfter(java.awt.Container, Component)
     */
    @Override
    public Component getComponentAfter (Container nsp,
                                        Component c)
    {
      // The loop stops before the last index, so the last field matches nothing and falls through
      // to the first; a component that is not in the array also goes to the first. Example: with
      // 17 fields, c at index 16 returns index 0.
      int nAryLen = getFocusCompArr ().length;
      for (int i = 0; i < nAryLen - 1; i++)
      {
        if (c.equals (getFocusCompArr ()[i]))
          return getFocusCompArr ()[i + 1];
      }

      return getFirstComponent (nsp);
    }

    /**
     * @see java.awt.FocusTraversalPolicy#getComponentBefore(java.awt.Container,
     *      Component)
     */
    @Override
    public Component getComponentBefore (Container nsp,
                                         Component c)
    {
      // Mirror of getComponentAfter: the loop stops at index 1, so index 0 wraps to the last
      // field, the end page.
      for (int i = getFocusCompArr ().length - 1; i > 0; i--)
      {
        if (c.equals (getFocusCompArr ()[i]))
          return getFocusCompArr ()[i - 1];
      }

      return getLastComponent (nsp);
    }

    /**
     * @see java.awt.FocusTraversalPolicy#getFirstComponent(java.awt.Container)
     */
    @Override
    public Component getFirstComponent (Container nsp)
    {
      // Returns element 0, the ISSN field.
      return getFocusCompArr ()[0];
    }

    /**
     * @see java.awt.FocusTraversalPolicy#getLastComponent(java.awt.Container)
     */
    @Override
    public Component getLastComponent (Container nsp)
    {
      JComponent[] jc = getFocusCompArr();
      return jc[jc.length - 1];
    }

    /**
     * @see java.awt.FocusTraversalPolicy#getDefaultComponent(java.awt.Container)
     */
    @Override
    public Component getDefaultComponent (Container nsp)
    {
      return getFocusCompArr ()[0];
    }

    /**
     * @see java.awt.FocusTraversalPolicy#getInitialComponent(java.awt.Window)
     */
    @Override
    public Component getInitialComponent (Window win)
    {
      return getFocusCompArr ()[0];
    }
  }

  /**
   * Model whose cells are the Swing components themselves, one list per row; FieldCellRenderer and
   * FieldCellEditor return these components directly instead of drawing values.
   */
  private static class FieldTableModel
      extends BasicTableModel
  {

    private final transient List<List<JComponent>> m_vFields;

    protected FieldTableModel (List<List<JComponent>> fields)
    {
      m_vFields = fields;
    }

    /**
     * @see com.taltalix.BasicTableModel#getDefaultColumnWeights()
     */
    @Override
    public float[] getDefaultColumnWeights ()
    {
      // Label columns (even) get 0.33 and value columns (odd) get 0.66, each divided by the number
      // of label/value pairs. Example: 4 columns give 2 pairs and the weights 0.165, 0.33, 0.165,
      // 0.33.
      int colCount = getColumnCount ();
      float[] f = new float[colCount];
      int number_of_paired_cols = colCount / 2;
      for ( int i = 0; i < colCount; i++)
        f[i] = (float) (i % 2 == 0 ? 0.33 : 0.66) / number_of_paired_cols;
      return f;
    }

    @Override
    public int getActualRowCount ()
    {
      return m_vFields.size();
    }

    @Override
    public int getColumnCount ()
    {
      // The column count comes from row 0, so the list must be non-empty and every row as long as
      // the first; createTableFldsPanel builds four-column rows.
      return (m_vFields.get(0)).size();
    }

    @Override
    public Object getActualValueAt (int r,
                                    int c)
    {
      return (m_vFields.get(r)).get(c);
    }

    @Override
    public Class<?> getColumnClass (int c)
    {
      return JComponent.class;
    }

    /**
     * A cell is editable only in two cases: it is an editable text component, or it is a panel
     * holding a scroll pane whose view is an editable text component, as in the note rows. Labels
     * and all other components return false, and FieldCellRenderer uses that result to give them
     * the inset border.
     */
    @Override
    public boolean isCellEditable (int r,
                                   int c)
    {
      Object o = getValueAt ( r, c);
      if (o instanceof JTextComponent)
        return ((JTextComponent) o).isEditable ();
      else if (o instanceof JPanel)
      {
        Component[] c2Arr = ((JPanel) o).getComponents ();
        for (Component cmp : c2Arr)
        {
          if (cmp instanceof JScrollPane)
          {
            JViewport viewport = ((JScrollPane) cmp).getViewport ();
            Component comp = viewport.getView ();
            if (comp instanceof JTextComponent)
              return ((JTextComponent) comp).isEditable ();
          }
        }
      }
      return false;
    }
  }

  /**
   * Runs one server call for ProgressDialog and keeps the reply map for the caller to read
   * afterwards. Only the two-argument constructor sets m_pReason; sendRequest uses it for a cancel
   * with a chosen reason.
   */
  private class MediationTask
      extends ProgressDialog.Task
  {

    /**
     * Reply from MilNRProtocol; stays null until doTask has run.
     */
    private transient Map<String , String> m_hHashMap;

    private final transient NRSystemConfigInfo.Reason m_pReason;
    private final transient MEDIATE_TASK m_eTaskType;

    public MediationTask (MEDIATE_TASK eTaskType)
    {

      m_pReason = null;
      m_eTaskType = eTaskType;
    }

    public MediationTask (NRSystemConfigInfo.Reason pReason,
                          MEDIATE_TASK eTaskType)
    {
      m_pReason = pReason;
      m_eTaskType = eTaskType;
    }

    /**
     * @see com.taltalix.ProgressDialog.Task#getMaximumValue()
     */
    @Override
    public int getMaximumValue ()
    {
      // A single step; setDialogTask also makes the dialog indeterminate.
      return 1;
    }

    /**
     * @see com.taltalix.ProgressDialog.Task#getComponent()
     */
    @Override
    public Component getComponent ()
    {
      return m_eTaskType.getComponent ();
    }

    /**
     * @see com.taltalix.ProgressDialog.Task#doTask()
     */
    @Override
    public void doTask ()
    {
      // Each call receives the live request, whether the email differs from the snapshot, and the
      // modified flag computed without the email check. The three update cases pass their last two
      // flags as (false, false) for a plain update, (false, true) for save only and (true, false)
      // for override.
      switch (m_eTaskType)
      {
      case MEDIATE_REQUEST_UPDATE:
        m_hHashMap = MilNRProtocol.updateMediatedRequest ( getRequest (),
                                                           emailAdded (),
                                                           isDataModified ( false),
                                                           false,
                                                           false);
        break;

      case MEDIATE_REQUEST_SAVE_ONLY:
        m_hHashMap = MilNRProtocol.updateMediatedRequest ( getRequest (),
            emailAdded (),
            isDataModified ( false),
            false,
            true);
        break;

      case MEDIATE_REQUEST_OVERRIDE:
        m_hHashMap = MilNRProtocol.updateMediatedRequest ( getRequest (),
                                                           emailAdded (),
                                                           isDataModified ( false),
                                                           true,
                                                           false);
        break;

      // Cancel also passes the reason chosen in cancel(); LLR passes only the request and the two
      // shared flags.
      case MEDIATE_REQUEST_CANCEL:
        m_hHashMap = MilNRProtocol.cancelMediatedRequest ( getRequest (),
                                                           m_pReason,
                                                           emailAdded (),
                                                           isDataModified ( false));
        break;

      case MEDIATE_REQUEST_LLR:
        m_hHashMap = MilNRProtocol.sendRequestToLLR ( getRequest (),
                                                      emailAdded (),
                                                      isDataModified ( false));
        break;

      // Every current constant has its own case, so this branch is reached only by a constant
      // added without one, and the map then stays null.
      default:
        break;
      }
    }

    public Map<String , String> getHashTable ()
    {
      return m_hHashMap;
    }
  }

  /**
   * Hands the table the cell's own component as its editor, so typing goes straight into the field
   * that is also displayed. The table registers this editor only on the value columns.
   */
  protected static class FieldCellEditor
      extends AbstractCellEditor
      implements TableCellEditor
  {

    private transient Object m_EditorObj;

    /**
     * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing.JTable,
     *      Object, boolean, int, int)
     */
    @Override
    public Component getTableCellEditorComponent (JTable table,
                                                  Object value,
                                                  boolean isSelected,
                                                  int row,
                                                  int column)
    {
      // Reads the cell from the table at the given position; when it is a text component, that
      // component becomes the editor value.
      Object o = table.getValueAt ( row, column);
      if (o instanceof JTextComponent)
        m_EditorObj = o;
      else if (o instanceof JPanel)
      {
        // For a panel cell, the first contained scroll pane whose view is a text component is
        // stored as the editor value.
        Component[] c2Arr = ((JPanel) o).getComponents ();
        for (Component cmp : c2Arr)
        {
          if (cmp instanceof JScrollPane)
          {
            JViewport viewport = ((JScrollPane) cmp).getViewport ();
            Component comp = viewport.getView ();
            if (comp instanceof JTextComponent)
            {
              m_EditorObj = cmp;
              break;
            }
          }
        }
      }
      // The cell object itself is returned as the editor whichever branch ran; every cell built by
      // createTableFldsPanel is a JComponent.
      return (Component) o;
    }

    /**
     * @see javax.swing.CellEditor#getCellEditorValue()
     */
    @Override
    public Object getCellEditorValue ()
    {
      return m_EditorObj;
    }
  }

  /**
   * Returns each cell's component as its own renderer, and on the first render after the build it
   * sets the height of one tall row.
   */
  protected class FieldCellRenderer
      extends JComponent
      implements TableCellRenderer
  {

    /**
     * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
     *      Object, boolean, boolean, int, int)
     */
    @Override
    public Component getTableCellRendererComponent (JTable table,
                                                    Object value,
                                                    boolean isSelected,
                                                    boolean hasFocus,
                                                    int row,
                                                    int column)
    {
      // Runs only in build state 1 and only for rows 4 or 5. The state then moves to 2, so only
      // the first of the two rows to render gets its height set here; createTableFldsPanel has
      // already set both heights.
      if (getComponentInited() == 1
          && (row == 4 || row == 5))
      {
        getTable().setRowHeight( row,
                                 row == 4 ? getRowFourHt() : getRowFiveHt());
        setComponentInited ( 2);
      }

      if (value instanceof JComponent)
      {
        // Read-only cells such as labels get the 5 px left inset so they line up with the text
        // fields.
        if (!table.isCellEditable ( row, column))
          ((JComponent) value).setBorder (getEBorder());
        return (Component) value;
      }
      // Cells that are not components render nothing.
      return null;
    }
  }

  /**
   * Class for the editor for the email address field, When the email field
   * text is editable, we need to update state of the send request button based
   * if the email address in the user's account, if user has not one
   * saved in its account and if user enter an invalid email address, we can
   * not send the request
   */
  protected class NREditDocumentListener
      implements DocumentListener
  {
    protected NREditDocumentListener ()
    {
    }

    private void onUpdate ()
    {
      String sEmail = getEmailField ().getText ();
      int atIndex = sEmail.indexOf ('@') + 1;
      boolean enable = atIndex > 1 && atIndex < sEmail.length ();

      getCancelActn().setEnabled ( enable);
      getSaveActn().setEnabled ( enable);
      getSubmitActn().setEnabled ( enable);
      if (NRSystemConfigInfo.getAppliesUsageRules ())
        getOverrideActn().setEnabled ( enable);
      if (NRSystemConfigInfo.getMedToLLR ())
        getSend2ILLActn().setEnabled ( enable);
    }

    /**
     * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
     */
    @Override
    public void insertUpdate (DocumentEvent e)
    {
      // All three document events rerun the same check, so typing, deleting and attribute changes
      // update the actions in the same way.
      onUpdate ();
    }

    /**
     * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
     */
    @Override
    public void removeUpdate (DocumentEvent e)
    {
      onUpdate ();
    }

    /**
     * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
     */
    @Override
    public void changedUpdate (DocumentEvent e)
    {
      onUpdate ();
    }
  }

  /**
   * Text area that discards every key event, so keyboard input never changes its text; used for
   * the patron note and the pass history.
   */
  private static class NRTextArea
      extends filtertextarea
  {
    public NRTextArea (int nMaxLen)
    {
      super(nMaxLen);
    }

    /**
     * @see javax.swing.text.JTextComponent#processKeyEvent(java.awt.event.KeyEvent)
     */
    @Override
    public void processKeyEvent (KeyEvent e)
    {
      e.consume();
    }
  }

  /**
   * Events fired to panel listeners, with the ordinal as the event id: PAGED is 0, CANCELLED is 1
   * and TO_LLR is 2. Reordering the constants changes the ids that listeners receive.
   */
  protected static enum REQUEST_ACTN
  {
    REQUEST_PAGED, REQUEST_CANCELLED, REQUEST_TO_LLR;

    protected final void fireEvent (
      NRMediateRequestEditPanel mrep)
    {
      // The request id is a String and Integer.valueOf parses it, so a non-numeric id throws
      // NumberFormatException here.
      mrep.fireIIIEvent( ordinal (), Integer.valueOf (mrep.getRequest().getRequestId()));
    }
  }

  /**
   * Builds one label/value/label/value table row in column order.
   */
  private List<JComponent> createFieldTableRow (JComponent col1,
                                               JComponent col2,
                                               JComponent col3,
                                               JComponent col4)
  {
    List<JComponent> row = new ArrayList<JComponent> ( 4);

    row.add (col1);
    row.add (col2);
    row.add (col3);
    row.add (col4);

    return row;
  }

  /**
   * Builds the six-row header table: patron name and date placed, email and date to mediation,
   * patron id and needed by, patron type and submitted via, patron note and citation source, then
   * staff note and pass history. Only the email field and the note areas can become editable, so
   * only the value columns get the shared editor, while every column uses the renderer.
   */
  private JComponent createTableFldsPanel ()
  {
    EmptyBorder emptyBorder0000 =
      new EmptyBorder ( 0, 0, 0, 0);
    m_PatronNameField = new JLabel ();
    m_PatronNameLabel = new JLabel ();
    m_EmailField = new SierraJTextField ();
    m_EmailFieldDocumentListener = new NREditDocumentListener ();
    m_EmailLabel = new JLabel ();
    m_PatronIdField = new JLabel ();
    m_PatronIdLabel = new JLabel ();
    m_PatronPtypeField = new JLabel ();
    m_PatronPtypeLabel = new JLabel ();
    m_StaffNoteLabel = new JLabel();
    m_StaffNoteTextField = new filtertextarea (AR_STAFF_NOTE_LEN);
    // Tab and Return are refused and six wrapped rows are requested, matching the ROW_FIVE_HT row
    // the staff note sits in.
    m_StaffNoteTextField.setAcceptTab(false);
    m_StaffNoteTextField.setLineWrap(true);
    m_StaffNoteTextField.setSize(
        m_StaffNoteTextField.getWidth(), ROW_FIVE_HT);
    m_StaffNoteTextField.setRows(6);
    m_StaffNoteTextField.setAcceptReturn(false);
    m_DatePlacedField = new JLabel ();
    m_DatePlacedLabel = new JLabel ();
    m_DateToMediationField = new JLabel ();
    m_DateToMediationLabel = new JLabel ();
    m_NeededByLabel = new JLabel ();
    m_NeededByTextField = new JLabel ();
    m_SourceField = new JLabel();
    m_SourceLabel = new JLabel();
    m_CitationField =  new JLabel();
    m_CitationLabel =  new JLabel();

    // Fill up JTable
    List<List<JComponent>> v = new ArrayList<List<JComponent>> ();

    List<JComponent> row1 = createFieldTableRow (
        m_PatronNameLabel, m_PatronNameField, m_DatePlacedLabel,
        m_DatePlacedField);
    v.add (row1);

    // The email field takes the label font and the 5 px inset so that it matches the label values
    // around it.
    m_EmailField.setBorder (m_EBorder);
    m_EmailField.setFont (m_EmailLabel.getFont ());

    v.add (createFieldTableRow ( // Row 2
        m_EmailLabel, m_EmailField,
        m_DateToMediationLabel,
        m_DateToMediationField));

    v.add (createFieldTableRow ( // Row 3
        m_PatronIdLabel, m_PatronIdField,
        m_NeededByLabel,
        m_NeededByTextField));

    v.add (createFieldTableRow ( // Row 4
        m_PatronPtypeLabel, m_PatronPtypeField,
        m_SourceLabel,
        m_SourceField));

    m_PatronNoteLabel = new JLabel ();
    // Labels in the tall rows sit at North of a BorderLayout panel so they stay at the top of the
    // row.
    JPanel jp3 = new JPanel (new BorderLayout ());
    jp3.setBorder (emptyBorder0000);
    jp3.add (m_PatronNoteLabel, "North");
    m_PatronNoteField = new NRTextArea (AR_PATRON_NOTE_LEN);
    m_PatronNoteField.setBackground (getBackground ());
    m_PatronNoteField.setBorder (m_EBorder);
    m_PatronNoteField.setLineWrap (true);
    m_PatronNoteField.setSize (
        m_PatronNoteField.getWidth (), ROW_FOUR_HT);
    m_PatronNoteField.setAcceptTab (false);
    m_PatronNoteField.setColumns (AR_PASS_HIST_COLS);
    m_PatronNoteField.setFont (m_PatronIdLabel.getFont ());

    JPanel patronScrollPanel = new JPanel (new BorderLayout (0 , 0));
    patronScrollPanel.setBackground (getBackground ());
    // The note area goes into a scroll pane inside a panel, which is the shape
    // FieldTableModel.isCellEditable and FieldCellEditor search through via the viewport.
    JScrollPane patronScrollPane = new JScrollPane (m_PatronNoteField);

    patronScrollPane.setBorder (emptyBorder0000);
    patronScrollPanel.add (patronScrollPane, "Center");

    JPanel jp4 = new JPanel (new BorderLayout ());
    jp4.setBorder (emptyBorder0000);
    jp4.add (m_CitationLabel, "North");

    JPanel jp5 = new JPanel (new BorderLayout ());
    jp5.setBorder (emptyBorder0000);
    jp5.add (m_CitationField, "North");

    v.add (createFieldTableRow (jp3, patronScrollPanel,
                                jp4, jp5));

    // Staff Note Row
    JPanel jp1 = new JPanel (new BorderLayout ());
    jp1.setBorder (emptyBorder0000);
    jp1.add (m_StaffNoteLabel, "North");

    JPanel staffScrollPanel = new JPanel (new BorderLayout (0 , 0));
    staffScrollPanel.setBackground (getBackground ());
    JScrollPane staffScrollPane = new JScrollPane (m_StaffNoteTextField);

    m_StaffNoteTextField.setBorder (m_EBorder);
    staffScrollPane.setBorder (emptyBorder0000);
    staffScrollPanel.add (staffScrollPane, "North");

    m_PassHistoryLabel = new JLabel ();

    JPanel jp2 = new JPanel (new BorderLayout ());
    jp2.setBorder (emptyBorder0000);
    jp2.add (m_PassHistoryLabel, "North");

    // Pass history is made read-only to the keyboard by NRTextArea, holds up to AR_PASS_HIST_LEN
    // characters and shows six wrapped rows.
    m_PassHistoryField = new NRTextArea (AR_PASS_HIST_LEN);
    m_PassHistoryField.setBackground (getBackground ());
    m_PassHistoryField.setBorder (m_EBorder);
    m_PassHistoryField.setLineWrap (true);
    m_PassHistoryField.setSize ( m_PassHistoryField.getWidth ()
        , ROW_FIVE_HT);
    m_PassHistoryField.setRows (6);
    m_PassHistoryField.setAcceptTab (false);
    m_PassHistoryField.setColumns (AR_PASS_HIST_COLS);
    m_PassHistoryField.setFont (m_PassHistoryLabel.getFont ());

    JPanel passScrollPanel = new JPanel (new BorderLayout (0 , 0));
    passScrollPanel.setBackground (getBackground ());
    JScrollPane passScrollPane = new JScrollPane (m_PassHistoryField);
    passScrollPane.setBorder (emptyBorder0000);
    passScrollPanel.add (passScrollPane, "North");

    v.add (createFieldTableRow (jp1, staffScrollPanel,
                                jp2, passScrollPanel));

    FieldTableModel ftm = new FieldTableModel ( v);

    m_Table = new BasicTable (ftm);
    // Zero-based rows 4 and 5 are the patron note row and the staff note row.
    m_Table.setRowHeight (4, getRowFourHt());
    m_Table.setRowHeight (5, getRowFiveHt());
    m_Table.setGridColor (Color.BLACK);
    m_Table.setRowHeightResizable (false);
    m_Table.setBackground (getBackground ());

    FieldCellRenderer fcr = new FieldCellRenderer ();
    FieldCellEditor fce = new FieldCellEditor ();

    // Loops over the four columns of the first row; i % 2 > 0 selects columns 1 and 3, the value
    // columns.
    int nSize = row1.size();
    for (int i = 0; i < nSize; i++)
    {
      TableColumn col = m_Table.getColumnModel ().getColumn (i);
      if (i % 2 > 0)
        col.setCellEditor (fce);
      col.setCellRenderer (fcr);
    }

    // The data-changed notification is followed by the same two height calls made right after the
    // table was created, so rows 4 and 5 keep their tall heights.
    ftm.fireTableDataChanged ();
    m_Table.setRowHeight (4, getRowFourHt ());
    m_Table.setRowHeight (5, getRowFiveHt ());

    return m_Table;
  }

    /**
     * Right-aligns the label in a panel with padding pixels of empty space to its right, so it
     * sits next to the field in the following column.
     */
    private JPanel padLeft (JLabel label, int padding)
    {
      JPanel jp = new JPanel (new FlowLayout (FlowLayout.RIGHT));
      jp.setBorder (new EmptyBorder ( 0, 0, 0, padding));
      jp.add (label);
      return jp;
    }

  /**
   * Creates every field and places the request id and the read-only mediation reason above the
   * header table. It puts the citation grid below them in a vertical split and fills
   * m_FocusCompArr. It runs once, from initPanel while the build state is 0, and setText applies
   * the label texts afterwards.
   */
  private void initComponents ()
  {
    JPanel jDatesPanel = new JPanel ();
    JPanel jMainPanel = new JPanel ();
    EmptyBorder emptyBorder0000 =
      new EmptyBorder ( 0, 0, 0, 0);
    m_ArticleTitle = new JLabel();
    m_ArticleTitleTextField = setFilterTextArea (AR_TITLE_LEN);
    m_AuthorLabel = new JLabel();
    m_AuthorTextField = setFilterTextArea (AR_AUTHOR_LEN);
    m_CentralBibNoLabel = new JLabel();
    // Central bib number is an integer field with bounds 1 and Integer.MAX_VALUE; getInt stores an
    // empty field as 0.
    m_CentralBibNoTextField =
      FilteredTextField.getIntegerField ( 1, Integer.MAX_VALUE);
    m_CodeNLabel = new JLabel();
    m_CodeNTextField = setIIITextField (AR_CODEN_LEN);
    m_DayLabel = new JLabel();
    m_DayTextField = setIIITextField (AR_DAY_LEN);
    m_EISSNLabel = new JLabel();
    m_EISSNTextField = setIIITextField (AR_ISSN_LEN);
    m_EndPageLabel = new JLabel();
    m_EndPageTextField = setIIITextField (AR_PAGENUM_LEN);
    m_ISSNLabel = new JLabel();
    m_ISSNTextField = setIIITextField (AR_ISSN_LEN);
    m_IssueLabel = new JLabel();
    m_IssueTextField = setIIITextField (AR_ISSUE_LEN);
    m_JournalTitleLabel = new JLabel();
    m_JournalTitleTextField =  setFilterTextArea (AR_TITLE_LEN);
    m_MediatedReasonLabel = new JLabel();
    // The mediation reason is display-only; only updateHightlightMediationReason and
    // populateDataField change its text.
    m_MediatedReasonField = new filtertextarea (AR_MEDIATE_REASON_LEN);
    m_MediatedReasonField.setEditable (false);
    m_MediatedReasonField.setBackground (getBackground ());
    m_MediatedReasonField.setBorder (m_EBorder);
    m_MediatedReasonField.setLineWrap (true);
    m_MediatedReasonField.setColumns (AR_MEDIATE_REASON_COLS);
    m_MonthLabel = new JLabel();
    m_MonthTextField = setIIITextField (AR_MONTH_LEN);
    m_NumberLabel = new JLabel();
    m_NumberTextField =  setIIITextField (AR_NUMBER_LEN);
    m_QuarterLabel = new JLabel();
    m_QuarterTextField =  setIIITextField (AR_QUARTER_LEN);
    m_RequestIdLabel = new JLabel();
    m_RequestIdField = new JLabel();
    m_SeasonLabel = new JLabel();
    m_SeasonTextField = setIIITextField (AR_SEASON_LEN);
    m_StartPageLabel = new JLabel();
    m_StartPageTextField = setIIITextField (AR_PAGENUM_LEN);
    m_VolumeLabel = new JLabel();
    m_VolumeTextField = setIIITextField (AR_VOLUME_LEN);
    m_YearLabel = new JLabel();
    // Year is an integer field with bounds 0 and AR_MAX_YEAR; getInt stores an empty field as 0.
    m_YearTextField = FilteredTextField.getIntegerField ( 0, AR_MAX_YEAR);

    setLayout (new BorderLayout ());

    setBorder (new EtchedBorder ());
    jDatesPanel.setLayout (new FlowLayout (FlowLayout.LEFT));

    jDatesPanel.setBorder (emptyBorder0000);

    JPanel jPanel9 = new JPanel ();
    jPanel9.setBorder (emptyBorder0000);
    jPanel9.add (m_RequestIdLabel);
    jPanel9.add (m_RequestIdField);
    JPanel jPanel17 = new JPanel ();
    jPanel17.setBorder (emptyBorder0000);
    jPanel17.add (m_MediatedReasonLabel);
    jPanel17.add (m_MediatedReasonField);
    jDatesPanel.add (jPanel9);
    jDatesPanel.add (jPanel17);

    jMainPanel.setLayout (new BorderLayout ());
    jMainPanel.add ( jDatesPanel, BorderLayout.NORTH);
    JComponent jc = createTableFldsPanel ();
    jc.setBorder (new LineBorder (Color.BLACK));
    jMainPanel.add (jc, BorderLayout.CENTER);

    // This array sets the Tab order used by MediateFocusTraversalPolicy; a field added to the grid
    // must also be added here to be reachable by Tab.
    m_FocusCompArr = new JComponent[] { m_ISSNTextField,
        m_EISSNTextField,
        m_CentralBibNoTextField,
        m_JournalTitleTextField,
        m_ArticleTitleTextField,
        m_AuthorTextField,
        m_VolumeTextField,
        m_IssueTextField,
        m_NumberTextField,
        m_YearTextField,
        m_MonthTextField,
        m_DayTextField,
        m_SeasonTextField,
        m_QuarterTextField,
        m_CodeNTextField,
        m_StartPageTextField,
        m_EndPageTextField
    };

    // at the bottom the citation info panel
    JPanel bp = new JPanel (new GridBagLayout ());
    bp.setBorder (new EmptyBorder ( 3, 3, 3, 3));
    // Row counter for the grid; each new row starts with ++y, giving rows 0 to 7.
    int y = 0;
    Color clr000 = new Color (0, 0, 0);
    Insets insets0500 =
      new Insets ( 0, 5, 0, 0);
    Insets insets0520 =
      new Insets ( 0, 5, 2, 0);
    // Across a row the first argument steps from 0 to 5, with labels at even positions and fields
    // at odd ones, and the second argument is y.
    iiigbc gbc = new iiigbc (
      0, y, 1, 1, 1, 1, iiigbc.WEST, iiigbc.HORIZONTAL, insets0500, 0, 0);
    bp.add (m_ISSNLabel, gbc);
    gbc = new iiigbc (
      1, y, 1, 1, 1, 1, iiigbc.WEST, iiigbc.HORIZONTAL, insets0500, 0, 0);
    bp.add (m_ISSNTextField, gbc);
    gbc = new iiigbc (
      2, y, 1, 1, 1, 1, iiigbc.WEST, iiigbc.HORIZONTAL, insets0500, 0, 0);
    bp.add (padLeft (m_EISSNLabel, LABEL_PADDING), gbc);
    gbc = new iiigbc (
      3, y, 1, 1, 1, 1, iiigbc.WEST, iiigbc.HORIZONTAL, insets0500, 0, 0);
    bp.add (m_EISSNTextField, gbc);
    gbc = new iiigbc (
      4, y, 1, 1, 1, 1, iiigbc.WEST, iiigbc.HORIZONTAL, insets0500, 0, 0);
    bp.add (padLeft (m_CentralBibNoLabel, LABEL_PADDING), gbc);
    gbc = new iiigbc (
      5, y, 1, 1, 1, 1, iiigbc.WEST, iiigbc.HORIZONTAL, insets0500, 0, 0);
    bp.add (m_CentralBibNoTextField, gbc);
    gbc = new iiigbc (
      0, ++y, 1, 1, 1, 1, iiigbc.NORTHWEST, iiigbc.HORIZONTAL, insets0500, 0, 0);
    bp.add (m_JournalTitleLabel, gbc);
    // The journal title, article title and author areas each wrap over two rows with a black line
    // border, and their constraints pass 5 where single fields pass 1.
    m_JournalTitleTextField.setLineWrap (true);
    m_JournalTitleTextField.setRows (2);
    m_JournalTitleTextField.setBorder (new LineBorder (clr000));
    gbc = new iiigbc (
      1, y, 5, 1, 5, 1, iiigbc.NORTHWEST, iiigbc.HORIZONTAL, insets0520, 0, 0);
    bp.add (m_JournalTitleTextField, gbc);
    gbc = new iiigbc (
      0, ++y, 1, 1, 1, 1, iiigbc.NORTHWEST, iiigbc.HORIZONTAL, insets0500, 0, 0);
    bp.add (m_ArticleTitle, gbc);
    m_ArticleTitleTextField.setLineWrap (true);
    m_ArticleTitleTextField.setRows (2);
    m_ArticleTitleTextField.setBorder (new LineBorder (clr000));
    gbc = new iiigbc (
      1, y, 5, 1, 5, 1, iiigbc.NORTHWEST, iiigbc.HORIZONTAL, insets0520, 0, 0);
    bp.add (m_ArticleTitleTextField, gbc);
    gbc = new iiigbc (
      0, ++y, 1, 1, 1, 1, iiigbc.NORTHWEST, iiigbc.HORIZONTAL, insets0500, 0, 0);
    bp.add (m_AuthorLabel, gbc);
    m_AuthorTextField.setRows (2);
    m_AuthorTextField.setLineWrap (true);
    m_AuthorTextField.setBorder (new LineBorder (clr000));
    gbc = new iiigbc (
      1, y, 5, 1, 5, 1, iiigbc.NORTHWEST, iiigbc.HORIZONTAL, insets0520, 0, 0);
    bp.add (m_AuthorTextField, gbc);
    gbc = new iiigbc (
      0, ++y, 1, 1, 1, 1, iiigbc.WEST, iiigbc.HORIZONTAL, insets0500, 0, 0);
    bp.add (m_VolumeLabel, gbc);
    gbc = new iiigbc (
      1, y, 1, 1, 1, 1, iiigbc.WEST, iiigbc.HORIZONTAL, insets0500, 0, 0);
    bp.add (m_VolumeTextField, gbc);
    gbc = new iiigbc (
      2, y, 1, 1, 1, 1, iiigbc.WEST, iiigbc.HORIZONTAL, insets0500, 0, 0);
    bp.add (padLeft (m_IssueLabel, LABEL_PADDING), gbc);
    gbc = new iiigbc (
      3, y, 1, 1, 1, 1, iiigbc.WEST, iiigbc.HORIZONTAL, insets0500, 0, 0);
    bp.add (m_IssueTextField, gbc);
    gbc = new iiigbc (
      4, y, 1, 1, 1, 1, iiigbc.WEST, iiigbc.HORIZONTAL, insets0500, 0, 0);
    bp.add (padLeft (m_NumberLabel, LABEL_PADDING), gbc);
    gbc = new iiigbc (
      5, y, 1, 1, 1, 1, iiigbc.WEST, iiigbc.HORIZONTAL, insets0500, 0, 0);
    bp.add (m_NumberTextField, gbc);
    gbc = new iiigbc (
      0, ++y, 1, 1, 1, 1, iiigbc.WEST, iiigbc.HORIZONTAL, insets0500, 0, 0);
    bp.add (m_YearLabel, gbc);
    gbc = new iiigbc (
      1, y, 1, 1, 1, 1, iiigbc.WEST, iiigbc.HORIZONTAL, insets0500, 0, 0);
    bp.add (m_YearTextField, gbc);
    gbc = new iiigbc (
      2, y, 1, 1, 1, 1, iiigbc.WEST, iiigbc.HORIZONTAL, insets0500, 0, 0);
    bp.add (padLeft (m_MonthLabel, LABEL_PADDING), gbc);
    gbc = new iiigbc (
      3, y, 1, 1, 1, 1, iiigbc.WEST, iiigbc.HORIZONTAL, insets0500, 0, 0);
    bp.add (m_MonthTextField, gbc);
    gbc = new iiigbc (
      4, y, 1, 1, 1, 1, iiigbc.WEST, iiigbc.HORIZONTAL, insets0500, 0, 0);
    bp.add (padLeft (m_DayLabel, LABEL_PADDING), gbc);
    gbc = new iiigbc (
      5, y, 1, 1, 1, 1, iiigbc.WEST, iiigbc.HORIZONTAL, insets0500, 0, 0);
    bp.add (m_DayTextField, gbc);
    gbc = new iiigbc (
      0, ++y, 1, 1, 1, 1, iiigbc.WEST, iiigbc.HORIZONTAL, insets0500, 0, 0);
    bp.add (m_SeasonLabel, gbc);
    gbc = new iiigbc (
      1, y, 1, 1, 1, 1, iiigbc.WEST, iiigbc.HORIZONTAL, insets0500, 0, 0);
    bp.add (m_SeasonTextField, gbc);
    gbc = new iiigbc (
      2, y, 1, 1, 1, 1, iiigbc.WEST, iiigbc.HORIZONTAL, insets0500, 0, 0);
    bp.add (padLeft (m_QuarterLabel, LABEL_PADDING), gbc);
    gbc = new iiigbc (
      3, y, 1, 1, 1, 1, iiigbc.WEST, iiigbc.HORIZONTAL, insets0500, 0, 0);
    bp.add (m_QuarterTextField, gbc);
    gbc = new iiigbc (
      4, y, 1, 1, 1, 1, iiigbc.WEST, iiigbc.HORIZONTAL, insets0500, 0, 0);
    bp.add (padLeft (m_CodeNLabel, LABEL_PADDING), gbc);
    gbc = new iiigbc (
      5, y, 1, 1, 1, 1, iiigbc.WEST, iiigbc.HORIZONTAL, insets0500, 0, 0);
    bp.add (m_CodeNTextField, gbc);
    gbc = new iiigbc (
      0, ++y, 1, 1, 1, 1, iiigbc.WEST, iiigbc.HORIZONTAL, insets0500, 0, 0);
    bp.add (m_StartPageLabel, gbc);
    gbc = new iiigbc (
      1, y, 1, 1, 1, 1, iiigbc.WEST, iiigbc.HORIZONTAL, insets0500, 0, 0);
    bp.add (m_StartPageTextField, gbc);
    gbc = new iiigbc (
      2, y, 1, 1, 1, 1, iiigbc.WEST, iiigbc.HORIZONTAL, insets0500, 0, 0);
    bp.add (padLeft (m_EndPageLabel, LABEL_PADDING), gbc);
    gbc = new iiigbc (
      3, y, 1, 1, 1, 1, iiigbc.WEST, iiigbc.HORIZONTAL, insets0500, 0, 0);
    bp.add (m_EndPageTextField, gbc);

    // Add the citation request panel
    JPanel jp2 = new JPanel (new BorderLayout ());
    jp2.add (bp, BorderLayout.CENTER);

    // Header area on top, citation grid below, with the divider placed at a third of the height.
    iiisplitpane sp = new iiisplitpane (
        JSplitPane.VERTICAL_SPLIT, false, jMainPanel, jp2);
    sp.setDividerLocation (.33);
    sp.setDividerSize (2);

    add ( sp, BorderLayout.CENTER);
  }

  /**
   * Multi-line field for titles and author: Tab and Return are refused, text wraps, and the length
   * is capped at nMaxLen.
   */
  private filtertextarea setFilterTextArea (int nMaxLen)
  {
    filtertextarea textArea = new filtertextarea ( nMaxLen);
    textArea.setAcceptTab (false);
    textArea.setAcceptReturn (false);
    textArea.setLineWrap (true);

    return textArea;
  }

  /**
   * Single-line field capped at nMaxLen characters.
   */
  private iiitextfield setIIITextField (int nMaxLen)
  {
    iiitextfield textField = new iiitextfield ();
    textField.setMaxLength ( nMaxLen);

    return textField;
  }

  /**
   * Must be called before the panel is used. The snapshot is cloned before a new email is applied,
   * so a supplied email counts as added: with an empty stored email and sNewEmail "x@y",
   * emailAdded returns true. initPanel has to precede populateDataField because it creates the
   * fields on first use. The method returns true in every case.
   */
  public boolean init (NRMediatedRequest req, String sNewEmail)
  {
    m_Request = req;
    saveRequestCopy();
    if (sNewEmail != null)
      m_Request.setEmail ( sNewEmail);
    initPanel ();
    populateDataField ();
    updateEmailField ();
    return true;
  }

  /**
   * With a stored email the field is read-only and the actions are enabled. With none, the field
   * turns white and editable, the actions start disabled, and the document listener re-enables
   * them once a plausible address is typed. Override and Send2ILL change only when their
   * configuration flags are on.
   */
  private void updateEmailField ()
  {
    boolean bHasEmail = !m_Request.getEmail ().isEmpty();
    if (bHasEmail)
      m_EmailField.setBackground (getBackground ());
    else
    {
      m_EmailField.setBackground (Color.WHITE);
      m_EmailField.getDocument ().addDocumentListener (m_EmailFieldDocumentListener);
    }
    m_EmailField.setEditable ( !bHasEmail);
    m_SaveActn.setEnabled ( bHasEmail);
    m_SubmitActn.setEnabled ( bHasEmail);
    m_CancelActn.setEnabled ( bHasEmail);
    if (NRSystemConfigInfo.getAppliesUsageRules ())
      m_OverrideActn.setEnabled ( bHasEmail);
    if (NRSystemConfigInfo.getMedToLLR ())
      m_Send2ILLActn.setEnabled ( bHasEmail);
  }

  /**
   * Replaces the comparison snapshot with a clone of the live request.
   */
  private void saveRequestCopy ()
  {
    m_OriginalRequest = (NRMediatedRequest) m_Request.clone();
  }

  /**
   * Registers the actions with the manager on every call but builds the components only in state
   * 0. It then shows the reason without highlight and moves focus to the first citation field.
   */
  private void initPanel ()
  {
    iiiactionmanager actionMgr = iiiactionmanager.getManager (this);

    setupActions (actionMgr);

    if (m_nComponentInited == 0)
    {
      initComponents ();
      setText ();
      m_nComponentInited = 1;
    }
    updateHightlightMediationReason ( false);
    requestFocus ();
  }

  /**
   * Sends focus to the ISSN field rather than to the panel, so initComponents must have run first.
   */
  @Override
  public void requestFocus ()
  {
    m_FocusCompArr[0].grabFocus ();
  }

  public void setParentDialog (iiidialog dialog)
  {
    m_ParentDialog = dialog;
  }

  @Override
  public Component getDefaultFocusComponent ()
  {
    return m_FocusCompArr[0];
  }

  /**
   * Closes only when closePanel allows it. It detaches the listener, hides the parent dialog and
   * clears the reference, so a later close needs setParentDialog first.
   */
  protected void doClose (boolean check)
  {
    if (closePanel (check))
    {
      m_EmailField.getDocument ().removeDocumentListener (m_EmailFieldDocumentListener);
      getParentDialog ().setVisible ( false);
      setParentDialog ( null);
    }
  }

  private iiidialog getParentDialog ()
  {
    return m_ParentDialog;
  }

  /**
   * Each action is created once and kept across calls, but all seven are added under "&Tools" on
   * every call. Override and Pass2ILL start disabled when the configuration turns off usage rules
   * or mediation to LLR, and the later enabling code checks the same flags.
   */
  @Override
  public void setupActions (iiiactionmanager actionMgr)
  {
    if (m_CloseActn == null)
      m_CloseActn = new iiiaction (
        "NRClose", "&Close", "Close", "Close", "close_file.png")
        {
      @Override
      public void actionPerformed (ActionEvent e)
      {
        doClose (true);
      }
        };

    if (m_CancelActn == null)
      m_CancelActn = new iiiaction (
        "NRCancelMediateRequest", "&Cancel Request", "Cancel Request",
        "Cancel Request", "cancel.png")
      {
        @Override
        public void actionPerformed (ActionEvent e)
        {
          cancel();
        }
      };

    if (m_PrintActn == null)
      m_PrintActn = new iiiaction(
        "NRPrint", "&Print (Standard Printer)", "Print",
        "Print (Standard Printer )", "print.png")
      {
        @Override
        public void actionPerformed (ActionEvent e)
        {
          printPanel ();
        }
      };

    if (m_OverrideActn == null)
      m_OverrideActn = new iiiaction (
        "NRAllowCopyrightOverride", "&Override", "Override",
        "Override Usage Limit", IconProxy.getProxy ("load.png"))
      {
        @Override
        public void actionPerformed (ActionEvent e)
        {
          submitRequest (true);
        }
      };

    if (m_Send2ILLActn == null)
      m_Send2ILLActn = new iiiaction (
          "NRSendMediate2ILL", "Pass2&ILL", "Pass2ILL", "Pass to ILL",
          "download.png")
      {
        @Override
        public void actionPerformed (ActionEvent e)
        {
          sendRequestToLLR ();
        }
      };

    if (m_SaveActn == null)
      m_SaveActn = new iiiaction (
          "NRSaveMediateReq", "Sa&ve", "Save",
         "Save Changes without Submitting Request for Paging", "save_changes.png")
      {
        @Override
        public void actionPerformed (ActionEvent e)
        {
          saveRequest();
        }
      };

    if (m_SubmitActn == null)
      m_SubmitActn = new iiiaction (
          "NRSubmitMediateReq", "S&ubmit", "Submit","Submit for Paging",
          "acquire.png")
      {
        @Override
        public void actionPerformed (ActionEvent e)
        {
          submitRequest(false);
        }
      };

    actionMgr.add ( "&Tools", m_SaveActn, true);
    actionMgr.add ( "&Tools", m_OverrideActn, true);
    actionMgr.add ( "&Tools", m_SubmitActn, true);
    actionMgr.add ( "&Tools", m_Send2ILLActn, true);
    actionMgr.add ( "&Tools", m_CancelActn, true);
    actionMgr.add ( "&Tools", m_PrintActn, true);
    actionMgr.add ( "&Tools", m_CloseActn, true);

    if (!NRSystemConfigInfo.getAppliesUsageRules ())
      m_OverrideActn.setEnabled (false);
    if (!NRSystemConfigInfo.getMedToLLR ())
      m_Send2ILLActn.setEnabled (false);
  }

  /**
   * Prints this panel.
   */
  public void printPanel ()
  {
    // Prints on the standard printer with page numbering off and forced wrapping; the document
    // wraps this panel as a milprintable.
    milprinter mpr = milprinter.getStandardPrinter ();
    PrintDoc pdoc = new PrintDoc(this);
    pdoc.setPageNumbering(false);
    mpr.setPrinter(mpr.getPrinter());
    pdoc.setForceWrap(true);
    mpr.print(pdoc);
  }

  /**
   * Unregisters all seven actions before the base class does its own removal.
   */
  @Override
  public void removeActions (iiiactionmanager actionMgr)
  {
    actionMgr.remove (m_CloseActn);
    actionMgr.remove (m_CancelActn);
    actionMgr.remove (m_PrintActn);
    actionMgr.remove (m_OverrideActn);
    actionMgr.remove (m_Send2ILLActn);
    actionMgr.remove (m_SaveActn);
    actionMgr.remove (m_SubmitActn);
    super.removeActions (actionMgr);
  }

  /**
   * With check set, the fields are first copied into the request and compared with the snapshot,
   * email included. Escape or Cancel keeps the panel open, No discards the changes, and any other
   * answer saves as save-only without forcing the highlight. The save result does not stop the
   * close; the panel name is cleared before returning true.
   */
  private boolean closePanel (boolean check)
  {
    if (check)
    {
      populateRequestWithData ();
      if (isDataModified ( true))
      {
        milmsgbox msgbox = new milmsgbox (milmsgbox.YESNOCL_DIALOG);
        msgbox.addMessage(MSG_FOR_UNSAVED_DATA);
        Object value = msgbox.showDialog ( this);

        if (msgbox.escapePressed () || value == milmsgbox.YNCANCEL_INT)
          return false;
        else if (value != milmsgbox.NO_INT)
          doSave ( false, false, true);
      }
    }
    setName ( null);
    return true;
  }

  /**
   * Passes the request on without a reason; sendRequest fires REQUEST_TO_LLR when the reply
   * carries no reason.
   */
  public void sendRequestToLLR ()
  {
    sendRequest ( null, MEDIATE_TASK.MEDIATE_REQUEST_LLR);
  }

  /**
   * Asks the user for a cancel reason; a null reason sends nothing and leaves the panel open.
   */
  protected void cancel ()
  {
    NRSystemConfigInfo.Reason reason =
      NRShared.getReason( NRShared.NR_ACTION.NR_CANCEL, this);
    if (reason != null)
      sendRequest ( reason, MEDIATE_TASK.MEDIATE_REQUEST_CANCEL);
  }

  /**
   * Copies the fields into the request, runs the task in a progress dialog and reads the reply. A
   * failure shows the server message and keeps the panel open. Otherwise the panel closes without
   * the unsaved-data prompt, because the request has already gone to the server.
   */
  public void sendRequest ( NRSystemConfigInfo.Reason pReason,
                            MEDIATE_TASK eTaskType)
  {
    // A cancel comes with a reason and uses the two-argument constructor; a pass to LLR has no
    // reason.
    MediationTask task =
      pReason == null ? new MediationTask ( eTaskType)
                      : new MediationTask ( pReason, eTaskType);
    // The fields must be copied into the request before the task runs, because doTask reads
    // getRequest.
    populateRequestWithData ();
    setDialogTask (getTopLevelDialog (), task);

    Map<String , String> table = task.getHashTable ();

    // Only the literal "false" counts as a failure; any other value continues.
    if (table.get (SUCCESS).equals (Boolean.FALSE.toString()))
    {
      milmsgbox.doWarning (
          this, m_String.getString (WARNING), table.get (MESSAGE));
      requestFocus ();
      return;
    }
    String reason = table.get (REASON);
    // A reply with no reason fires REQUEST_TO_LLR for a pass to ILL and REQUEST_CANCELLED for a
    // cancel. A reason is shown as a warning instead, and the panel closes in both cases.
    if (reason == null)
      (eTaskType == MEDIATE_TASK.MEDIATE_REQUEST_LLR ? REQUEST_ACTN.REQUEST_TO_LLR
                                                     : REQUEST_ACTN.REQUEST_CANCELLED).fireEvent (this);
    else
      milmsgbox.doWarning (
          this, m_String.getString (WARNING), reason);
    doClose ( false);
  }

  /**
   * Saves only, with the reason highlight forced. The panel stays open whatever the reply, and
   * focus returns to the first citation field.
   */
  protected void saveRequest ()
  {
    populateRequestWithData ();
    doSave ( true, false, true);
    requestFocus ();
  }

  /**
   * bWithOverride selects the override call. The panel closes only when doSave returns true, that
   * is when the request was paged or code 2 came back with a reason; otherwise focus returns to
   * the citation fields.
   */
  protected void submitRequest (boolean bWithOverride)
  {
    populateRequestWithData ();
    if (doSave (true, bWithOverride, false))
      doClose ( false);
    else
      requestFocus ();
  }

  /**
   * Override takes precedence over save-only. submitRequest(true) gives OVERRIDE, saveRequest and
   * the close prompt give SAVE_ONLY, and submitRequest(false) gives UPDATE. Returns true only when
   * the server paged the request, or replied with code 2 and a reason.
   */
  private boolean doSave (
      boolean bForceReasonHighlight, boolean bOverrideMOde, boolean bSaveOnly)
  {
    MEDIATE_TASK eTaskType =
      bOverrideMOde ? MEDIATE_TASK.MEDIATE_REQUEST_OVERRIDE :
                      bSaveOnly ? MEDIATE_TASK.MEDIATE_REQUEST_SAVE_ONLY:
                                  MEDIATE_TASK.MEDIATE_REQUEST_UPDATE;
    MediationTask task = new MediationTask ( eTaskType);
    setDialogTask (getTopLevelDialog (), task);

    Map<String , String> table = task.getHashTable ();

    // On failure the snapshot is left unchanged, so the edits still count as unsaved.
    if (table.get (SUCCESS).equals (Boolean.FALSE.toString()))
    {
      milmsgbox.doWarning (
          this, m_String.getString ( WARNING), table.get ( MESSAGE));
      return false;
    }

    boolean retValue = false;
    String reason = table.get (REASON);
    int paged;
    try
    {
      // Integer.parseInt throws NumberFormatException for a missing or non-numeric value; that
      // becomes -1 and takes the default branch.
      paged = Integer.parseInt (table.get ("paged"));
    }
    catch (NumberFormatException e)
    {
      paged = -1;
    }

    switch (paged)
    {
      // Not paged: the server's reason, or an empty string, becomes the mediation reason and is
      // shown in red; returning false keeps the panel open after a submit.
      case 0:
      {
        m_Request.setMediationReason ( reason == null ? "" : reason);
        updateHightlightMediationReason ( true);
        break;
      }
      // Paged: listeners get REQUEST_PAGED before the reason is stored, and returning true lets a
      // submit close the panel.
      case 1:
      {
        REQUEST_ACTN.REQUEST_PAGED.fireEvent ( this);
        m_Request.setMediationReason ( reason == null ? "" : reason);
        retValue = true;
        break;
      }
      // Code 2 returns true and shows a warning only when a reason came back; without one it
      // returns false and shows nothing.
      case 2:
      {
        if (reason != null)
        {
          milmsgbox.doWarning (
            this, m_String.getString ( WARNING), reason);
          retValue = true;
        }
        break;
      }
      // Any other code, including -1 from an unparsable value, shows the format error and returns
      // false.
      default:
        milmsgbox.doWarning ( this, ERRORF, FAILED_TO_GET_RESPONSE);
    }
    // For every non-negative code the reason field is refreshed in red when the caller asked for
    // it; the close prompt passes false and leaves the field as it was.
    if (paged >= 0 && bForceReasonHighlight)
      updateHightlightMediationReason ( true);
    // Reached for every reply not marked failed, so after a server answer the current state
    // becomes the new baseline for isDataModified.
    saveRequestCopy();
    return retValue;
  }
  
  /**
   * Shows an indeterminate progress dialog of DLG_WIDTH by DLG_HT over the given dialog and runs
   * the task through it. Both callers read task.getHashTable right after this returns, so they
   * depend on getValue returning only after doTask has finished.
   */
  public static void setDialogTask ( Dialog dialog, ProgressDialog.Task task)
  {
    ProgressDialog dlg =
      new ProgressDialog ( dialog, NR_CENTRAL_CONTACT, false, true);
    dlg.setTask (task);
    dlg.setIndeterminate ( true);
    dlg.pack();
    dlg.setSize ( DLG_WIDTH, DLG_HT);
    dlg.getValue ();
  }

  /**
   * Displays the request's mediation reason, joined with '\n' as in populateDataField, in red when
   * setColor is true; a null foreground makes the field use its parent's colour.
   */
  private void updateHightlightMediationReason (boolean setColor)
  {
    m_MediatedReasonField.setText ( m_Request.getMediationReason ('\n'));
    m_MediatedReasonField.setForeground ( setColor ? Color.red : null);
  }

  /**
   * Compares the live request with the snapshot and forwards bCheckEmail to equals. The close
   * prompt passes true; the server calls pass false and report the email separately through
   * emailAdded.
   */
  protected boolean isDataModified (boolean bCheckEmail)
  {
    return !m_Request.equals ( m_OriginalRequest, bCheckEmail);
  }

  /**
   * True whenever the email differs from the snapshot, so an edited address counts as well as a
   * new one; a snapshot of "" with a live "a@b" gives true.
   */
  protected boolean emailAdded ()
  {
    return !m_OriginalRequest.getEmail ().equals ( m_Request.getEmail ());
  }

  /**
   * Null or empty input gives 0, and text that is not an integer is logged and also gives 0.
   * Examples: "42" returns 42, while "12a" and " 5" are logged and return 0.
   */
  static int getInt ( String s)
  {
    try
    {
      return s == null || s.isEmpty () ? 0 : Integer.parseInt (s);
    }
    catch ( NumberFormatException e)
    {
      iiilog.sysprint (String.format ( ERROR_CONVERTING_STRING, s));
      return 0;
    }
  }

  /**
   * Copies each editable field into the live request, the inverse of populateDataField for those
   * fields; display-only header values such as patron name and the dates are not written back.
   * Central bib number and year go through getInt, so an empty field becomes 0.
   */
  private void populateRequestWithData ()
  {
    m_Request.setArticleTitle (m_ArticleTitleTextField.getText ());
    m_Request.setJournalTitle (m_JournalTitleTextField.getText ());
    m_Request.setStaffNote (m_StaffNoteTextField.getText ());
    m_Request.setAuthor (m_AuthorTextField.getText ());
    m_Request.setCentralBiBNum (getInt (m_CentralBibNoTextField.getText ()));
    m_Request.setCodeN (m_CodeNTextField.getText ());
    m_Request.setDay (m_DayTextField.getText ());
    m_Request.setEISSN (m_EISSNTextField.getText ());
    m_Request.setEndPage (m_EndPageTextField.getText ());
    m_Request.setISSN (m_ISSNTextField.getText ());
    m_Request.setIssue (m_IssueTextField.getText ());
    m_Request.setNumber (m_NumberTextField.getText ());
    m_Request.setMonth (m_MonthTextField.getText ());
    m_Request.setQuarter (m_QuarterTextField.getText ());
    m_Request.setSeason (m_SeasonTextField.getText ());
    m_Request.setStartPage (m_StartPageTextField.getText ());
    m_Request.setVolume (m_VolumeTextField.getText ());
    m_Request.setYear (getInt (m_YearTextField.getText ()));
    m_Request.setEmail (m_EmailField.getText ());
  }

  /**
   * Zero or a negative value shows as an empty field, which getInt reads back as 0, so 0 gives ""
   * and then 0 again.
   */
  private static String intToString (int i)
  {
    return i <= 0 ? "" : Integer.toString (i);
  }

  /**
   * Loads every field and label value from the live request. Integers go through intToString, and
   * dates use toString(true) for date placed and date to mediation but toString(false) for needed
   * by. An empty request type is shown as nine spaces.
   */
  private void populateDataField ()
  {
    m_CitationField.setText (m_Request.getCitation ());

    m_AuthorTextField.setText (m_Request.getAuthor ());
    m_CentralBibNoTextField.setText (intToString ( m_Request.getCentralBiBNum ()));
    m_CodeNTextField.setText (m_Request.getCodeN ());

    m_EISSNTextField.setText (m_Request.getEISSN ());
    m_EndPageTextField.setText (m_Request.getEndPage ());
    m_ISSNTextField.setText (m_Request.getISSN ());

    m_IssueTextField.setText (m_Request.getIssue ());
    m_NumberTextField.setText (m_Request.getNumber ());
    m_StartPageTextField.setText (m_Request.getStartPage ());
    m_VolumeTextField.setText (m_Request.getVolume ());

    m_YearTextField.setText (intToString ( m_Request.getYear ()));
    m_MonthTextField.setText (m_Request.getMonth ());
    m_SeasonTextField.setText (m_Request.getSeason ());
    m_DayTextField.setText (m_Request.getDay ());

    m_QuarterTextField.setText (m_Request.getQuarter ());

    m_JournalTitleTextField.setText (m_Request.getJournalTitle ());
    m_StaffNoteTextField.setText (m_Request.getStaffNote ());
    m_ArticleTitleTextField.setText (m_Request.getArticleTitle ());
    m_EmailField.setText (m_Request.getEmail ());

    m_RequestIdField.setText (m_Request.getRequestId ());
    m_PatronPtypeField.setText (m_Request.getPatronType ());
    m_PatronNameField.setText (m_Request.getPatronName ());
    m_DatePlacedField.setText (m_Request.getDatePlaced ().toString (true));
    m_DateToMediationField.setText (m_Request.getDateToMediation ().toString (true));
    m_NeededByTextField.setText (m_Request.getNeededBy ().toString (false));
    m_PassHistoryField.setText (m_Request.getPassHistory ());
    m_SourceField.setText( m_Request.getRequestType().length() == 0 ? "         "
        : m_Request.getRequestType());
    m_PatronNoteField.setText (m_Request.getPatronNote ());
    m_MediatedReasonField.setText (m_Request.getMediationReason('\n'));
    m_PatronIdField.setText (m_Request.getPatronId ());

  }

  /**
   * Applies the fixed label texts; initPanel calls it once, right after the first build.
   */
  private void setText ()
  {
    m_RequestIdLabel.setText (REQUEST_ID);
    m_MediatedReasonLabel.setText (MEDIATION_REASON);

    m_DatePlacedLabel.setText (DATE_PLACED);
    m_DateToMediationLabel.setText (DATE_TO_MEDIATION);
    m_NeededByLabel.setText (NEEDED_BY);

    m_PatronPtypeLabel.setText (PATRON_TYPE_CAPS);
    m_PatronNameLabel.setText (PATRON_NAME);
    m_SourceLabel.setText (SUBMITTED_VIA);

    m_PatronNoteLabel.setText (PATRON_NOTE);
    m_CitationLabel.setText (CITATION_SOURCE);

    m_PassHistoryLabel.setText (PASS_HISTORY);
    m_EmailLabel.setText (PATRON_EMAIL);

    m_StaffNoteLabel.setText (STAFF_NOTE);
    m_PatronIdLabel.setText (PATRON_ID);

    m_ISSNLabel.setText (ISSN);
    m_CentralBibNoLabel.setText (CENTRAL_BIB_NO);

    m_AuthorLabel.setText (AUTHOR);

    m_StartPageLabel.setText (START_PAGE);

    m_VolumeLabel.setText (VOLUME);
    m_EndPageLabel.setText (END_PAGE);

    m_IssueLabel.setText (ISSUE);

    m_NumberLabel.setText (NUMBER);
    m_EISSNLabel.setText (EISSN);

    m_CodeNLabel.setText (CODEN);

    m_SeasonLabel.setText (SEASON);
    m_QuarterLabel.setText (QUARTER);

    m_DayLabel.setText (DAY);

    m_YearLabel.setText (YEAR);
    m_MonthLabel.setText (MONTH);

    m_JournalTitleLabel.setText (JOURNAL_TITLE);
    m_ArticleTitle.setText (ARTICLE_TITLE);

  }

  /**
   * These accessors give the inner classes access to the panel's state.
   */
  protected NRMediatedRequest getRequest ()
  {
    return m_Request;
  }

  protected JComponent[] getFocusCompArr ()
  {
    return m_FocusCompArr;
  }

  /**
   * Called by FieldCellRenderer to move the build state from 1 to 2.
   */
  protected void setComponentInited (int value)
  {
    m_nComponentInited = value;
  }

  protected int getComponentInited ()
  {
    return m_nComponentInited;
  }

  protected BasicTable getTable ()
  {
    return m_Table;
  }

  protected EmptyBorder getEBorder ()
  {
    return m_EBorder;
  }

  protected int getRowFourHt ()
  {
    return ROW_FOUR_HT;
  }

  protected int getRowFiveHt ()
  {
    return ROW_FIVE_HT;
  }

  protected  NamedAction getCancelActn ()
  {
    return m_CancelActn;
  }

  protected  NamedAction getSaveActn ()
  {
    return m_SaveActn;
  }

  protected NamedAction getSubmitActn ()
  {
    return m_SubmitActn;
  }

  protected NamedAction getOverrideActn ()
  {
    return m_OverrideActn;
  }

  protected NamedAction getSend2ILLActn ()
  {
    return m_Send2ILLActn;
  }

  protected JTextField getEmailField ()
  {
    return m_EmailField;
  }
}
