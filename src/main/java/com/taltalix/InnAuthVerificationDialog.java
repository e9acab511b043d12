/*
 * Shows a modal comparison between the user's heading and the heading taken from a selected index
 * record, optionally with the user's extended information added, and lets the user act on it.
 * setRecordData must be called before the dialog is shown, because it stores the field and record
 * that the button handlers later read. Update copies the chosen heading into the field, Save
 * creates the authority record, and Update Heading and Save does both. Each of these, and a viewer
 * that closes on a record which now exists, hides the dialog and fires MODIFIED_HEADING. In
 * headings-report mode, the actions that change the field also write back the bib record with the
 * stored ID.
 */
package com.taltalix;

import com.taltalix.common.record.RecordManager;
import com.taltalix.record.AuthorityRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.MARCField;
import com.taltalix.text.VarField;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

public class InnAuthVerificationDialog extends iiidialog
{
  /** event id fired when the heading was updated or a record was saved */
  public static final int MODIFIED_HEADING = 1;
  
  private static final String ESCAPE_ACTION = "escape";

  private iiipanel m_Panel;
  private boolean m_bIsHeadRptEntry = false;		// flag that indicates whether open from Headings Report
  private RecordID m_HeadRptRecID;

  public InnAuthVerificationDialog(Container parent)
  {
    super(iiiframe.getIiipanelParent(parent),
    milstring.getInstance().getString("Verify Field"), true);

    // The work panel is kept in m_Panel so setRecordData can reinstall it if the work panel has
    // been cleared.
    m_Panel = new ResultDialogPanel();
    setWorkPanel(m_Panel);
    setSize(450, 400);
  }

  public void setRecordData(VarField fld, WorkRec rec)
  {
    if (getWorkPanel() == null)
    {
      setWorkPanel(m_Panel);
    }
    ((ResultDialogPanel)m_Panel).setRecordData(fld, rec);
  }

  /**
   * Joins the tag string and both indicators into the prefix shown before the selected and
   * extended headings; the initial capacity of 5 grows if the tag string is longer.
   */
  public static String getMARCInfo(MARCField fld)
  {
    StringBuffer buf = new StringBuffer(5);

    buf.append(FieldUtils.getMARCTagStr(fld.getMARCTag()));
    buf.append(String.valueOf(fld.getMARCIndicator1()));
    buf.append(String.valueOf(fld.getMARCIndicator2()));

    return buf.toString();
  }

  public void setIsHeadingsReportEntry(boolean bIsHeadRptEntry)
  {
    m_bIsHeadRptEntry = bIsHeadRptEntry;
  }

  public void setHeadRptRecID(RecordID recID)
  {
    m_HeadRptRecID = recID;
  }

  /**
   * Content panel of the dialog: pack builds the layout once and leaves it disabled, setRecordData
   * fills and enables it, and actionPerformed carries out the chosen button.
   */
  public class ResultDialogPanel extends iiipanel
    implements ActionListener
  {
    private InnAuthVerificationTextArea m_TextArea;
    private JButton m_CancelBtn = computil.getJButton("&Cancel");
    private JButton m_ViewBtn = computil.getJButton("&View");
    private JButton m_UpdateBtn = computil.getJButton("Update &Heading");
    private JButton m_SaveBtn = computil.getJButton("&Save Only");
    private JButton m_UpdateSaveBtn = computil.getJButton("&Update Heading and Save");
    private JRadioButton m_UseSelectedExtendedRb =
      computil.getJRadioButton("Use selected heading with YOUR extended information");
    private JRadioButton m_UseSelectedRb =
      computil.getJRadioButton("Use selected heading");
    private JLabel m_Label =
      computil.getJLabel("Use selected heading?");
    private JPanel m_choicePanel;
    private JScrollPane m_scrollPane;
    /**
     * Field and record handed in by setRecordData; null until then. The button handlers write to
     * or save them.
     */
    private VarField im_fld = null;
    private WorkRec im_rec = null;
    /**
     * True when the user's field carries extended information; decides whether the extended
     * heading and both radio buttons are offered.
     */
    private boolean m_bHasExtended;

    public ResultDialogPanel()
    {
      m_CancelBtn.addActionListener(this);
      m_ViewBtn.addActionListener(this);
      m_UpdateBtn.addActionListener(this);
      m_SaveBtn.addActionListener(this);
      m_UpdateSaveBtn.addActionListener(this);
      ButtonGroup bg = new ButtonGroup();
      bg.add(m_UseSelectedExtendedRb);
      bg.add(m_UseSelectedRb);
      m_choicePanel =
        new JPanel(new stacklayout(5));
      m_scrollPane = new JScrollPane();
      m_TextArea = new InnAuthVerificationTextArea();
      pack();
    }

    /**
     * Fills the text area in display order; for MARC fields the user's heading gets its tag and
     * both indicators prepended. setMARCInfo must come before setSelectedHeading, because only the
     * setters that take a record refresh the text.
     */
    public void setRecordData(VarField fld, WorkRec rec)
    {
      im_fld = fld;
      im_rec = rec;
      m_bHasExtended = HeadingsVerifier.hasExtendedInfo(fld);
      m_TextArea.clear();
      if (fld.isMARC())
      {
        m_TextArea.setYourHeading(String.valueOf(fld.getMARCTag()) +
          String.valueOf(fld.getMARCIndicator1()) +
          String.valueOf(fld.getMARCIndicator2()) + fld.getContent(), rec);
      }
      else
      {
        m_TextArea.setYourHeading(fld.getContent(), rec);
      }
      FieldSelector.MARCFieldSelector selector;
      // Records of MARC type 'c' or 'u' take their heading from a 2XX field and all others from a
      // 1XX field; getDisplayString labels the heading with the same test.
      char cMarcType = FieldUtils.getMARCType(rec);
      if (cMarcType == 'c' ||
          cMarcType == 'u')
        selector = FieldSelector.getMARCFields("2XX");
      else
        selector = FieldSelector.getMARCFields("1XX");
      MARCField field = selector.getMARCField(rec);
      String sHeading = field.getSubfields().getContent();
      m_TextArea.setMARCInfo(getMARCInfo(field));
      m_TextArea.setSelectedHeading(sHeading, rec);
      if (m_bHasExtended)
      {
        // The extended heading is the selected heading with the user's extended information
        // appended, so Update can keep the user's additions.
        m_TextArea.setExtendedHeading(sHeading +
          HeadingsVerifier.getExtendedInfo(fld), rec);
      }
      m_SaveBtn.setEnabled(true);
      m_UpdateSaveBtn.setEnabled(true);
      // Both save buttons are re-enabled for every new record, then turned off again when the user
      // may not create authority records; View may also disable them.
      if (!pwrec.canCreateRectype(RecordType.AUTHORITY))
      {
        m_SaveBtn.setEnabled(false);
        m_UpdateSaveBtn.setEnabled(false);
      }
      m_scrollPane.setViewportView(m_TextArea);
      m_choicePanel.removeAll();
      // The plain selected heading is the default choice. Without extended information only a
      // label is shown, and the hidden plain choice stays selected.
      if (m_bHasExtended)
      {
        m_choicePanel.add(m_UseSelectedRb);
        m_choicePanel.add(m_UseSelectedExtendedRb);
        m_UseSelectedRb.setSelected(true);
      }
      else
      {
        m_choicePanel.add(m_Label);
        m_UseSelectedRb.setSelected(true);
      }
      // Undoes the setEnabled(false) at the end of pack, so the panel is usable only once it holds
      // data.
      setEnabled(true);
    }

    public void pack()
    {
      setLayout(new BorderLayout());
      JPanel centerPanel = new JPanel(new BorderLayout());
      m_scrollPane.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
      centerPanel.add(m_scrollPane, BorderLayout.CENTER);
      JPanel buttonPanel = new JPanel(new iiiflowlayout());
      buttonPanel.add(m_UpdateBtn);
      buttonPanel.add(m_CancelBtn);
      buttonPanel.add(m_ViewBtn);
      buttonPanel.add(m_SaveBtn);
      buttonPanel.add(m_UpdateSaveBtn);
      JPanel bottomPanel = new JPanel(new stacklayout(10));
      bottomPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
      bottomPanel.add(m_choicePanel);
      bottomPanel.add(buttonPanel);
      add(centerPanel, BorderLayout.CENTER);
      add(bottomPanel, BorderLayout.SOUTH);
      // Escape anywhere in the focused window runs closeWindowActn, which hides the dialog like
      // Cancel and does not fire MODIFIED_HEADING.
      getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), ESCAPE_ACTION);
      getActionMap().put(ESCAPE_ACTION, new closeWindowActn());
      setEnabled(false);
    }

    public void actionPerformed(ActionEvent ae)
    {
      Object source = ae.getSource();

      // Update only changes the field's content unless headings-report mode is on. In that mode
      // the bib record is opened for writing by ID, updated and closed before the dialog hides and
      // fires MODIFIED_HEADING.
      if (source == m_UpdateBtn)
      {
        if (m_UseSelectedExtendedRb.isSelected())
        {
          FieldUtils.setContent(im_fld, m_TextArea.getExtendedHeading());
        }
        else
        {
          FieldUtils.setContent(im_fld, m_TextArea.getSelectedHeading());
        }
        if (m_bIsHeadRptEntry)
        {
// update the bib record
		System.out.println("InnAuthVerificationDialog:  updating bib from headings report: " + m_HeadRptRecID);
          WorkRec bibRec = (WorkRec) RecordManager.Utils.openWrite(this, m_HeadRptRecID);
          RecordUtils.updateRecord(bibRec, new RecordUtils.DefaultUpdateHandler(InnAuthVerificationDialog.this));
          bibRec.close();
		}
        InnAuthVerificationDialog.this.hide();
        fireIIIEvent(MODIFIED_HEADING);
      }

      else if (source == m_CancelBtn)
      {
        InnAuthVerificationDialog.this.hide();
      }

      else if (source == m_ViewBtn)
      {
        // The viewer opens in edit view, or in read-only view when the user may not create
        // authority records. Browsing, summary, media and resource views are turned off.
        ShowRecord showRecord = new ShowRecord();
        showRecord.setAllowBrowse(false);
        showRecord.getILSModel().enableAllowEdit(true);
        showRecord.getILSModel().enableAllowView(true);
        showRecord.getILSModel().getPolicy().setViewAllowed(ILSModel.MEDIA_VIEW, false);
        showRecord.getILSModel().getPolicy().setViewAllowed(ILSModel.RESOURCE_VIEW, false);
        ILSModel.ParentView preferredView = ILSModel.EDIT_VIEW;
        if (!pwrec.canCreateRectype(RecordType.AUTHORITY))
        {
          preferredView = ILSModel.VIEW_VIEW;
        }
        showRecord.getILSModel().getPolicy().setPreferredParentView(RecordType.AUTHORITY, preferredView);
        showRecord.getILSModel().enableAllowSummary(false);
        showRecord.getILSModel().setAllowEditAny(false);
        showRecord.getILSModel().setAllowCreateAny(false);
        // If the viewer quits after the record has been saved from it, the heading counts as
        // modified and this dialog closes too.
        showRecord.addRecordListener(new recordlistener()
        {
          public void recordAction(recordevent e)
          {
            if (e.getID() == recordevent.QUIT)
            {
              if (RecordUtils.recordExists(im_rec))
              {
                InnAuthVerificationDialog.this.hide();
                fireIIIEvent(MODIFIED_HEADING);
              }
            }
          }
        });
        showRecord.showDialog(this, im_rec, "Record");
        // Once the record exists, Save would create it a second time, so both save buttons are
        // disabled.
        if (RecordUtils.recordExists(im_rec))
        {
          m_SaveBtn.setEnabled(false);
          m_UpdateSaveBtn.setEnabled(false);
        }
      }

      else if (source == m_SaveBtn)
      {
        // Requires im_rec to be an AuthorityRecord. When setAuthorityType returns false, the save
        // is abandoned and the dialog stays open.
        boolean bContinue =
          ((AuthorityRecord)im_rec).setAuthorityType(this);
        if (bContinue)
        {
          RecordUtils.createRecord(im_rec,
            new RecordUtils.DefaultUpdateHandler(InnAuthVerificationDialog.this));
          InnAuthVerificationDialog.this.hide();
          fireIIIEvent(MODIFIED_HEADING);
        }
      }

      else if (source == m_UpdateSaveBtn)
      {
        boolean bContinue =
          ((AuthorityRecord)im_rec).setAuthorityType(this);
        if (bContinue)
        {
          // The field is changed only after the authority type is confirmed, and the authority
          // record is created before any bib update.
          if (m_UseSelectedExtendedRb.isSelected())
          {
            FieldUtils.setContent(im_fld, m_TextArea.getExtendedHeading());
          }
          else
          {
            FieldUtils.setContent(im_fld, m_TextArea.getSelectedHeading());
          }
          RecordUtils.createRecord(im_rec, new
          RecordUtils.DefaultUpdateHandler(InnAuthVerificationDialog.this));
          if (m_bIsHeadRptEntry)
          {
// update the bib record
		System.out.println("InnAuthVerificationDialog:  updating bib from headings report: " + m_HeadRptRecID);
            WorkRec bibRec = (WorkRec) RecordManager.Utils.openWrite(this, m_HeadRptRecID);
            RecordUtils.updateRecord(bibRec, new RecordUtils.DefaultUpdateHandler(InnAuthVerificationDialog.this));
            bibRec.close();
		  }
          InnAuthVerificationDialog.this.hide();
          fireIIIEvent(MODIFIED_HEADING);
        }
      }
    }

    /**
     * Bound to Escape in pack; hides the dialog without firing an event.
     */
    public class closeWindowActn extends AbstractAction
    {
      public void actionPerformed(ActionEvent event)
      {
        InnAuthVerificationDialog.this.hide();
      }
    }
  }

  // internal class used to display selected heading and your heading
  public static class InnAuthVerificationTextArea extends JTextArea
  {
    static final String sSelectedIndex =
      "selected from the index is:";
    static final String sExtendedIndexInfo =
      "selected from the index with your extended information is:";
    static final String sExtendedInfo =
      "in selected record with your extended info is:";

    /**
     * Each heading stays null until set, and refresh shows only the sections whose heading is not
     * null.
     */
    private String im_sYourHeading = null;
    private String im_sMARCInfo;
    private String im_sSelectedHeading = null;
    private String im_sExtendedHeading = null;

    public InnAuthVerificationTextArea()
    {
      setLineWrap(true);
      setWrapStyleWord(true);
      setEditable(false);
      setMargin(new Insets(5,5,5,5));
    }

    /**
     * Returns a "1XX" or "2XX" label followed by the localized word from milstring, or an empty
     * string when no record is given.
     */
    private static String getDisplayString(WorkRec record)
    {
      if (record != null)
      {
        if (FieldUtils.getMARCType(record) != 'c' &&
            FieldUtils.getMARCType(record) != 'u')
          return "1XX " + milstring.getInstance().getString("heading");
        return "2XX " + milstring.getInstance().getString("heading");
      }
      else
      {
        return "";
      }
    }

    /**
     * Rebuilds the whole text from the stored values, so the latest call shows every heading set
     * so far. For example, after all three setters the text holds the your-heading, selected and
     * extended sections, each ending in a blank line; the caret is then moved back to the top.
     */
    public void refresh(WorkRec rec)
    {
      setText("");
      if (im_sYourHeading != null)
      {
        append("Your heading is:\n");
        append(im_sYourHeading + "\n\n");
      }
      if (im_sSelectedHeading != null)
      {
        append(milstring.getInstance().format("%0 %1",
          getDisplayString(rec), sSelectedIndex) + "\n");
        append(im_sMARCInfo + " ");
        append(im_sSelectedHeading + "\n\n");
      }
      if (im_sExtendedHeading != null)
      {
        // The wording of the extended section depends on whether rec is an authority record, so
        // rec must not be null once an extended heading is set.
        append(milstring.getInstance().format("%0 %1",
        getDisplayString(rec),
        rec.getRecordID().getRecordType().equals(RecordType.AUTHORITY) ? sExtendedIndexInfo : sExtendedInfo) + "\n");
        append(im_sMARCInfo + " ");
        append(im_sExtendedHeading + "\n\n");
      }
      setCaretPosition(0);
    }

    public String getYourHeading()
    {
      return im_sYourHeading;
    }

    public void setYourHeading(String sHeading, WorkRec rec)
    {
      im_sYourHeading = sHeading;
      refresh(rec);
    }

    public void setMARCInfo(String sMARCInfo)
    {
      im_sMARCInfo = sMARCInfo;
    }

    public String getSelectedHeading()
    {
      return im_sSelectedHeading;
    }

    public void setSelectedHeading(String sHeading, WorkRec rec)
    {
      im_sSelectedHeading = sHeading;
      refresh(rec);
    }

    public String getExtendedHeading()
    {
      return im_sExtendedHeading;
    }

    public void setExtendedHeading(String sHeading, WorkRec rec)
    {
      im_sExtendedHeading = sHeading;
      refresh(rec);
    }

    /**
     * Resets every stored value and blanks the text without calling refresh; setRecordData calls
     * it first so headings from an earlier record are not shown.
     */
    public void clear()
    {
      im_sYourHeading = null;
      im_sMARCInfo = null;
      im_sSelectedHeading = null;
      im_sExtendedHeading = null;
      setText("");
    }
  }
}
