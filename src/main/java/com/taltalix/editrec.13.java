package com.taltalix;
import com.taltalix.cat.spinelabel.SpiffySpineLabelDataProvider;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.event.iiieventlistener;
import com.taltalix.record.AuthorityRecord;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.templt.MilTemplate;
import com.taltalix.templt.TemplateCodeDescPanel;
import com.taltalix.templt.TemplateUtils;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.PlainRecordDocument;
import com.taltalix.text.RecordConstants;
import com.taltalix.text.RecordVerifier;
import com.taltalix.text.VarField;
import com.taltalix.util.iiitok;
import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeListener;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Document;

/**
 * Record editor tab. It hosts the overlay, public display, heading verification, holdings and
 * save-as-template actions, and is its own RecordVerifier.Handler by passing failures on to the
 * edit panel when there is one.
 */
public class editrec extends tabpanel
  implements ActionListener, recordlistener,
      ChangeListener,
      editorlistener, WindowListener,
      KeyListener, RecordVerifier.Handler, iiieventlistener, UndoableEditListener,
      SpiffySpineLabelDataProvider,
      PropertyChangeListener
{
  public static milstring m_String = milstring.getInstance();

  /**
   * The save action is also attached to the Insert Record button of the overlay message box, and
   * detached again once that box closes.
   */
  private iiiaction m_SaveAction = this.new SaveRecordAction();
  private iiiaction m_OverlayFindRecordAction;
  ILSModel m_ILSModel = new ILSModel();
  private editrecpanel m_EditRecPanel;
  private milorderrecoptions m_OrderOptionsWizardPanel;
  private boolean m_bOverlayPerformed = false;

  ////////////////////////////////////////////////////////////
  // inner class: OverlayAutomaticRecordAction
  //
  protected class OverlayAutomaticRecordAction extends iiiaction
  {
    private Z39Overlay m_Z39Overlay = new Z39Overlay();

    /**
     *  constructor for the automatic overlay action
     */
    protected OverlayAutomaticRecordAction()
    {
      super("OverlayAutomatic", "&Automatic", "Overlay");

    }

    /**
        Overlay with the retrieved Z39.50 record.<br/><br/>
     */
    public void actionPerformed(ActionEvent e)
    {
      WorkRec wrec;
      WorkRec z39rec;
      String sTag = null;

      // The overlay target is built from the record now in the editor, which holds the retrieved
      // Z39.50 record. Editing is stopped before that record is verified.
      z39rec = editrec.this.getRecord();
      editrec.this.stopEditing();

      // If verification fails, nothing is overlaid and the editor keeps the retrieved record.
      if (!RecordUtils.verifyRecord(z39rec,
        RecordUtils.getVerifyHandler(editrec.this), true))
      {
        return;
      }

      Document doc = z39rec.getDocument();
      // The Z39.50 record number and suffix are read from the retrieved record's document, which
      // stays reachable through z39rec after setRecord swaps in the target.
      String recnum = (String)doc.getProperty("z39recnum");
      String suffix = (String)doc.getProperty("z39suffix");

      wrec = this.m_Z39Overlay.getAutomaticRecord(editrec.this, z39rec, recnum,
        suffix);
      // A null result covers no candidate, multiple candidates and error alike. displayMessageBox
      // tells them apart through the overlay's message.
      if (wrec == null)
      {
        //no record, multiple candidates or error
        this.displayMessageBox(editrec.this.getRecordType());
      }
      else
      {
        // The authority type tag is saved before the overlay so that a change made by doOverlay
        // can be undone below. sTag is set only for authority records, so the casts further down
        // happen only then.
        if (wrec.getRecordType() == RecordType.AUTHORITY)
        {
          sTag = ((AuthorityRecord)wrec).getAuthorityTypeTag();
        }
        editrec.this.setRecord(wrec);
        editrec.this.m_ILSModel.enableAllowSummary(true);
        editrec.this.m_ILSModel.setDoLinksUponSave(false);
        editrec.this.m_bOverlayPerformed = true;
        if (editrec.this.m_ILSModel != null)
        {
          // The target record must implement WorkRec.Parent, or this cast throws
          // ClassCastException.
          editrec.this.m_ILSModel.setParentRecord((WorkRec.Parent) wrec);
        }
        this.m_Z39Overlay.doOverlay(editrec.this, z39rec, wrec,
          recnum, suffix);
        // If the overlay changed the authority type tag, the type from before the overlay is
        // applied again.
        if (sTag != null && ! (sTag.equals(((AuthorityRecord)wrec).getAuthorityTypeTag())))
        {
          editrec.this.setAuthorityRecordType(sTag, (AuthorityRecord)wrec);
        }
        // Marks the overlaid record's document as remote_mode.
        wrec.getDocument().putProperty("remote_mode", new Boolean(true));
        editrec.this.addViewExistingAction();
        editrec.this.updateFrameTitle();
      }
    }

    //display messagebox if no record, multiple candidates or error
    private void displayMessageBox(RecordType rectype)
    {
      // The message must be one of the three strings checked below. Any other value shows the box
      // with buttons but no text.
      milmsgbox msgbox = new milmsgbox(m_String.getString("Warning"),
        5);
      String message = this.m_Z39Overlay.getMessage();
      if (message.equals("NO CANDIDATE"))
      {
        msgbox.addMessage(m_String.
          getString("No records matching the overlay criteria were found.")
          );
      }
      else if (message.equals("MULTIPLE CANDIDATES"))
      {
        msgbox.addMessage(m_String.
          getString("No overlay was performed. Multiple matches were found.")
          );
      }
      else if (message.equals("ERROR"))
      {
        msgbox.addMessage(m_String.getString("Overlay action failed."));
      }

      // For record types other than BIB and AUTHORITY, the find button stays a plain button with
      // no label.
      JButton findRecBtn = new JButton();
      if (rectype == RecordType.BIB)
      {
        findRecBtn = computil.getJButton("&Find Bib");
      }
     else if (rectype == RecordType.AUTHORITY)
      {
          findRecBtn = computil.getJButton("&Find Authority");
      }

      JButton insertRecBtn = computil.getJButton("&Insert Record");
      JButton cancelBtn = computil.getJButton(m_String.getString("Cancel"));

      // The shared actions are attached only while the box is open and removed once showDialog
      // returns. This keeps them from being bound to buttons that are thrown away.
      findRecBtn.addActionListener(m_OverlayFindRecordAction);
      msgbox.addOptButton(findRecBtn);
      insertRecBtn.addActionListener(m_SaveAction);
      msgbox.addOptButton(insertRecBtn);
      msgbox.addOptButton(cancelBtn);
      // Index 0 is the find button, the first one added.
      msgbox.setInitFocusButton(0);
      msgbox.setDefaultButton(findRecBtn);
      // Insert is enabled only if the current user may create records of this type.
      insertRecBtn.setEnabled(pwrec.canCreateRectype(rectype));

      // return value intentionally ignored
      msgbox.showDialog(editrec.this);

      findRecBtn.removeActionListener(m_OverlayFindRecordAction);
      insertRecBtn.removeActionListener(m_SaveAction);
    }
  }

  ///////////////////////////////////////////////////////////
  // inner class: OverlayFindRecordAction
  //
  protected class OverlayFindRecordAction extends iiiaction
  {
    private Z39Overlay m_Z39Overlay = new Z39Overlay();

    /**
     *  constructor for the find-record overlay action
     */
    protected OverlayFindRecordAction(String name, String shortName)
    {
      super("OverlayFindRec", name, shortName,
        "Find record to overlay", "overlay.png");
      this.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_O,
        InputEvent.CTRL_DOWN_MASK));

    }

    /**
        Overlay with the retrieved Z39.50 record.<br/><br/>
     */
    public void actionPerformed(ActionEvent e)
    {
      WorkRec wrec;
      WorkRec z39rec;
      String sTag = null;

      z39rec = editrec.this.getRecord();
      editrec.this.stopEditing();

      if (!RecordUtils.verifyRecord(z39rec,
        RecordUtils.getVerifyHandler(editrec.this), true))
      {
        return;
      }
      // A null result ends the action without changing the editor.
      wrec = this.m_Z39Overlay.getOverlayRecord(editrec.this,
        z39rec);
      if (wrec == null)
      {
        return;
      }
      if (wrec.getRecordType() == RecordType.AUTHORITY)
      {
        sTag = ((AuthorityRecord)wrec).getAuthorityTypeTag();
      }
      editrec.this.setRecord(wrec);
      editrec.this.m_ILSModel.enableAllowSummary(true);
      editrec.this.m_ILSModel.setDoLinksUponSave(false);
      editrec.this.m_bOverlayPerformed = true;
      if (editrec.this.m_ILSModel != null)
      {
        editrec.this.m_ILSModel.setParentRecord((WorkRec.Parent) wrec);
      }
      Document doc = z39rec.getDocument();
      this.m_Z39Overlay.doOverlay(editrec.this, z39rec, wrec,
        (String) doc.getProperty("z39recnum"),
        (String) doc.getProperty("z39suffix"));
      if (sTag != null && ! (sTag.equals(((AuthorityRecord)wrec).getAuthorityTypeTag())))
      {
        editrec.this.setAuthorityRecordType(sTag, (AuthorityRecord)wrec);
      }
      wrec.getDocument().putProperty("remote_mode", new Boolean(true));
      editrec.this.addViewExistingAction();
      editrec.this.updateFrameTitle();
    }
  }
  ////////////////////////////////////////////////////////////////
  // inner class: OverlaySelectedRecordAction
  //
  protected class OverlaySelectedRecordAction extends iiiaction
  {
    private Z39Overlay m_Z39Overlay = new Z39Overlay();
    private WorkRec im_localRec;
    private ILSPanel im_panel;

    /**
     *  constructor for the selected-record overlay action
     */
    protected OverlaySelectedRecordAction(WorkRec rec, ILSPanel panel)
    {
      // The record's ID gives both the action's ID and its label, so rec and its ID must be
      // non-null.
      super(rec.getRecordID().toString(), rec.getRecordID().getName());
      this.im_panel = panel;
      this.im_localRec = rec;
    }

    /**
        Overlay with the retrieved Z39.50 record.<br/><br/>
     */
    public void actionPerformed(ActionEvent e)
    {
      WorkRec wrec;
      boolean status;

      String sTag = null;

      // The overlay target is built from a clone of the chosen local record rather than from
      // im_localRec itself.
      wrec = RecordUtils.cloneRecord(this.im_localRec, editrec.this);
      // fireQuit is sent only if the panel quit, but the overlay goes ahead either way. Unlike the
      // other overlay actions, the editor record is not verified first.
      status = this.im_panel.quit(true, true);
      if (status)
      {
        this.im_panel.fireQuit();
      }
      WorkRec z39rec = editrec.this.getRecord();
      if (wrec.getRecordType() == RecordType.AUTHORITY)
      sTag = ((AuthorityRecord)wrec).getAuthorityTypeTag();
      editrec.this.setRecord(wrec);
      editrec.this.m_ILSModel.enableAllowSummary(true);
      editrec.this.m_ILSModel.setDoLinksUponSave(false);
      editrec.this.m_bOverlayPerformed = true;
      if (editrec.this.m_ILSModel != null)
      {
        editrec.this.m_ILSModel.setParentRecord((WorkRec.Parent) wrec);
      }
      Document doc = z39rec.getDocument();
      this.m_Z39Overlay.doOverlay(editrec.this, z39rec, wrec,
        (String) doc.getProperty("z39recnum"),
        (String) doc.getProperty("z39suffix"));
      if (sTag != null 
         && ! (sTag.equals(((AuthorityRecord)wrec).getAuthorityTypeTag())))
          editrec.this.setAuthorityRecordType(sTag, (AuthorityRecord)wrec);
      wrec.getDocument().putProperty("remote_mode", new Boolean(true));
      editrec.this.addViewExistingAction();
      editrec.this.updateFrameTitle();
    }
  }
  //////////////////////////////////////////////////////////////
  // inner class: PublicViewAction
  //
  protected class PublicViewAction extends iiiaction
  {
    private int m_nPort;

    /**
     *  constructor for PublicViewAction class.
     */
    protected PublicViewAction()
    {
      // Uses port 80 when no port is given.
      this("&Public Display", 80);
    }

    /**
     *  constructor for PublicViewAction class.
     *
     *  @param nPort int:: integer port number
     */
    protected PublicViewAction(int nPort)
    {
      this("&Public Display", nPort);
    }

    /**
     * Class constructor that takes a view action of the form "port:label".
     * @param sViewActn String
     */
    protected PublicViewAction(String sViewActn)
    {
      // Parses "port:label". For example, "8080:Staff View" gives port 8080 and label "Staff
      // View". Without a colon, substring(0, -1) throws StringIndexOutOfBoundsException. A port
      // that is not a number throws NumberFormatException.
      this(sViewActn.substring(sViewActn.indexOf(':') + 1),
          Integer.valueOf(sViewActn.substring(0, sViewActn.indexOf(':')))
         .intValue());
    }

    /**
     *  constructor for PublicViewAction class.
     *
     *  @param sLabel String: label for the action.
     *  @param nPort int:: integer port number
     */
    protected PublicViewAction(String sLabel, int nPort)
    {
      super("PublicView", sLabel);
      this.m_nPort = nPort;
    }

    /**
     *  actionPerformed m_method for PublicViewAction class; shows the
     *  public display of the current record.
     *
     *  @param e ActionEvent
     */
    public void actionPerformed(ActionEvent e)
    {
      PublicView.show(editrec.this.getRecord(), this.m_nPort);
    }
  }

  //////////////////////////////////////////////////////////////
  // inner class: VerifyHeadingsAction
  //
  protected class VerifyHeadingsAction extends iiiaction
  {
    /**
     *  constructor for VerifyHeadingsAction class.
     */
    protected VerifyHeadingsAction()
    {
      super("verifyHeadings", "Verify Record &Headings", "Verify",
            "Verify Record Headings", "verify_heading.png");
      this.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_H,
        Event.CTRL_MASK));
    }

    /**
     *  actionPerformed m_method for VerifyHeadingsAction class; toggles the
     *  display of verified headings.
     *
     *  @param e java.awt.event.ActionEvent
     */
    public void actionPerformed(ActionEvent e)
    {
      boolean bVerify = false;

      // Stops editing so that the fields scanned below include any edit in progress.
      m_EditRecPanel.stopEditing();

      List fields = FieldUtils.getVarFields(editrec.this.getRecord());
      Iterator i = fields.iterator();
      while (i.hasNext())
      {
        VarField field = (VarField)i.next();
        // Any field flagged "X" forces headings to stay shown. getHeadingsVerification must not
        // return null.
        if (field.getHeadingsVerification().equals("X"))
        {
          bVerify = true;
          break;
        }
      }
      PlainRecordDocument doc =
        (PlainRecordDocument)
        editrec.this.getRecord().getDocument();
      // Toggle rule: hidden headings become shown. Shown headings stay shown and are verified
      // again if some field is flagged "X", and otherwise are hidden. For example, shown with no
      // "X" flag gives false.
      bVerify = !RecordConstants.isShowHeadings(doc.getStyle("default")) ||
        bVerify;
      RecordConstants.setShowHeadings(doc.getStyle("default"), bVerify);

      if (bVerify)
	  {
          RecordUtils.verifyHeadings(editrec.this.getRecord());
      }
      m_EditRecPanel.resetView();
    }
  }

  //////////////////////////////////////////////////////////////////
  // inner class: VerificationcodesAction
  //
  protected class VerificationcodesAction extends iiiaction
  {
    /**
     *  constructor for VerificationcodesAction class.
     */
    protected VerificationcodesAction()
    {
      super("getVerificationcodes", "&Explain Verification Codes");
    }

    /**
     *  actionPerformed m_method for VerificationcodesAction class; shows the
     *  verification codes dialog.
     *
     *  @param e java.awt.event.ActionEvent.
     */
    public void actionPerformed(ActionEvent e)
    {
      char cMarcType = FieldUtils.getMARCType(editrec.this.getRecord());

      VerificationcodesDialog vdm = new VerificationcodesDialog();

      vdm.show(editrec.this, cMarcType);
    }
  }

  //////////////////////////////////////////////////////////////////
  // inner class: UpdateHoldingsAction
  //
  protected class UpdateHoldingsAction extends iiiaction
  {
    /**
     *  constructor for UpdateHoldingsAction class.
     */
    protected UpdateHoldingsAction()
    {
      super("UpdateHoldings", "&Update Holdings");
    }

    /**
     *  actionPerformed m_method or UpdateHoldingsAction class; sends an
     *  update holdings request to the Z39.50 server.
     *
     *  @param e java.awt.event.ActionEvent
     */
    public void actionPerformed(ActionEvent e)
    {
      milmsgbox msgbox;
      WorkRec wrec = editrec.this.getRecord();

      milz39.updateHoldings((String) wrec.getDocument().getProperty("z39recnum"));

      String serverName = (String)wrec.getDocument().getProperty("server_name");
      milstring m_String = milstring.getInstance();
      msgbox = new milmsgbox(m_String.getString("Update Holdings"),
          5);
      msgbox.addMessage(m_String.format("Your update request has been transmitted to the Z39.50 server: %0.",serverName));
      msgbox.addOptButton("&OK");
      msgbox.showDialog(editrec.this);
    }
  }

  //////////////////////////////////////////////////////////////////
  // inner class: SaveAsTemplateAction
  //
  protected class SaveAsTemplateAction extends iiiaction
  {
    /**
     *  constructor for SaveAsTemplateAction class.
     */
    protected SaveAsTemplateAction()
    {
      super("SaveAsTemplate", "Save as Template (&W)");
    }

    /**
     *  actionPerformed m_method or SaveAsTemplateAction class; saves a copy
     *  of the current record as a new template.
     *
     *  @param e java.awt.event.ActionEvent
     */
    public void actionPerformed(ActionEvent e)
    {
      // Only users with authorization 275 may create templates.
      if (!user.getCurrentUser().hasAuthorization(275))
      {
        milmsgbox.doWarning(editrec.this, "Warning", m_String.getString("You are not authorized to create templates."));
        return;
      }

      MilTemplate.TemplateID templateID =
        TemplateCodeDescPanel.getCodeDesc(editrec.this,
          editrec.this.getRecord().getRecordType());
      // A null ID means no template code or description was chosen.
      if (templateID == null)
      {
        return;
      }
      // The template code must be locked before the template is built. If the lock fails, nothing
      // is created.
      if (!TemplateUtils.lockTemplate(editrec.this.getRecord().getRecordType(),
        templateID.getCode()))
      {
        milmsgbox.doWarning(editrec.this, "Warning", m_String.getString("Template cannot be copied."));
        return;
      }
      MilTemplate newTemplate = TemplateUtils.getEmptyTemplate(
        editrec.this,
        editrec.this.getRecord().getRecordType(), templateID.getCode());

      String PATRON_NO_COPY_FIX[] =
        {
        "48", "49", "50", "51", "55",
        "95", "96", "101", "102", "103", "104", "105",
        "122", "123", "124", "125", "163"};

      // The whole record is copied first, then the fields that must not carry into a template are
      // removed.
      newTemplate.getRecord().getDocument()
        .copy(editrec.this.getRecord().getDocument());
      WorkRec newRec = newTemplate.getRecord();
      FieldUtils.removeFields(newRec, FieldSelector.getVarFields("678"));

      String s = EOFactory
        .getEOString("article_tag", "y962");
      // Falls back to "y962" when the setting is missing or shorter than 4 characters.
      // substring(1) drops the leading character, so "y962" selects MARC tag "962".
      if (s == null || s.length() < 4)
      {
        s = "y962";
      }
      FieldUtils.removeFields(newRec, FieldSelector.getMARCFields(s.substring(1)));
      FieldUtils.removeFields(newRec, FieldSelector.getMARCFields(
        EOFactory.getEOString("article_tag", "y962").substring(1)));
      FieldUtils.removeFields(newRec, FieldSelector.getVarFields("="));

      if (editrec.this.getRecord().getRecordType() == RecordType.PATRON)
      {
        FieldUtils.removeFields(newRec, FieldSelector.getVarFields("y"));
        FieldUtils.removeFields(newRec, FieldSelector.getVarFields("14589"));

        WorkRec emptyRecord = RecordUtils.getEmptyRecord(
          this, editrec.this.getRecord().getRecordType());

        // Each listed patron fixed field is reset to the value it has in an empty patron record,
        // so none of them carries over from the source. Fields that are missing or not valid in
        // the empty record are left as copied.
        for (int i = 0; i < PATRON_NO_COPY_FIX.length; i++)
        {
          FieldSpec.Fix spec =
            FieldSpecFactory.getFix(PATRON_NO_COPY_FIX[i]);

          FixField ffld = FieldUtils.getFixField(emptyRecord, spec);
          if (ffld != null && ffld.isValid())
          {
            FieldUtils.setContent(newRec, spec, ffld.getContent());
          }
        }
        // The empty record is used only as a source of defaults and is closed once the loop ends.
        emptyRecord.close();
      }

      if (editrec.this.getRecord().getRecordType() == RecordType.COURSE)
      {
        FieldUtils.removeFields(newRec, FieldSelector.getVarFields("9"));
      }

      if (editrec.this.getRecord().getRecordType() == RecordType.BIB)
      {
        FieldUtils.removeFields(newRec, FieldSelector.getVarFields("68"));
      }

      if (editrec.this.getRecord().getRecordType() == RecordType.ITEM)
      {
        FieldUtils.removeFields(newRec, FieldSelector.getVarFields("5678"));
      }
      newTemplate.setDesc(templateID.getDesc());

      TemplateEditorPanel popupEditor = new TemplateEditorPanel();
      popupEditor.setEditable(true);
      // The editor is a record listener only while the template dialog is open.
      popupEditor.addRecordListener(editrec.this);
      popupEditor.showTemplateDialog(editrec.this, newTemplate);
      popupEditor.removeRecordListener(editrec.this);
    }
  }

  ///////////////////////////////////////////////////////////
  // showOrderOptionsForm
  //

  /**
   *  @return false if Cancel was pressed and quitting was confirmed,
   *  true otherwise.
   */
  private boolean showOrderOptionsForm()
  {

    // The options panel must be set up before its settings panel is fetched.
    this.initializeOrderOptionsPanel();

    iiipanel m_Options;

    m_Options = this.m_OrderOptionsWizardPanel.getOrderSettings();

    int selected;

    m_Options.setBorder(BorderFactory.createTitledBorder(
      m_String.getString("Options For New Records")));

    milmsgbox m_OptionsMsgBox = new milmsgbox(5);
    m_OptionsMsgBox.addObjElement(m_Options);
    m_OptionsMsgBox.addOptButton("&OK");
    m_OptionsMsgBox.addOptButton("&Cancel");
    m_OptionsMsgBox.setTitle("Options");
    m_OptionsMsgBox.setInitFocusButton(0);
    // showDialog returns the index of the chosen button: 0 for OK, 1 for Cancel.
    selected = ( (Integer) m_OptionsMsgBox.showDialog(this.getParent())).
        intValue();
    // OK applies the options and also sets PO printing from them.
    if (selected == 0)
    {
      this.m_OrderOptionsWizardPanel.updateOptions();
      this.setPrintPOsFromSettings();
    }

    else

    //  Cancel was pressed.
    {
      // A confirmed quit (0) disposes the wizard, fires record event 27 and returns false. If the
      // quit is not confirmed, true is returned and the options are not applied.
      if (getQuitConfirmation() == 0)
      {
        disposeWizard();
        System.out.println("fire wizard cancel");
        fireRecordEvent(new recordevent(this, 27,
          getRecord()));
        return false;
      }
    }

    return true;
  }

  ///////////////////////////////////////////////////////////////////////////////////////
  // processClaimCancelToolbarFunction
  //
  private boolean processClaimCancelToolbarFunction(milproto.Request req)
  {

    Map response = milstdprotocol.processCheckReason(req);
    // The response must contain "claimstatus", or this throws NullPointerException. Only
    // "cannotclaim" blocks the request, and its server message is looked up as a string key.
    if (((String)response.get("claimstatus")).equals("cannotclaim"))
    {
      milmsgbox msgbox = new milmsgbox("Warning",5);
      msgbox.addMessage(m_String.getString((String)response.get("message")));
      msgbox.addOptButton("&OK");
      msgbox.showDialog(this);
      return false;
    }
    return true;
  }

  public String showNoteField()
  {
    milmsgbox m;
    m = new milmsgbox(5);

    m.setTitle("Reason for Cancellation");
    String noteAdded = null;

    iiitextfield m_TextField;
    m_TextField = new iiitextfield();
    m_TextField.setDocument(new iiidefaultstyleddocument(true, 35));
    m_TextField.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        System.out.println("inside action performed");
        m.setValue("OK");
      }
    });
    m.addObjElement(m_TextField);

    m.addOptButton("&OK");
    m.addOptButton("&Cancel");
    // The note is returned only when the first button (OK) is chosen. Otherwise the result is
    // null.
    int result = ((Integer)m.showDialog(this)).intValue();
    if(result == 0)
    {
      noteAdded = m_TextField.getText();
    }
    return noteAdded;
  }

  //////////////////////////////////////////////////////////////////////////////////
  // showClaimMessageBox
  //

  private void showClaimMessageBox(String status,
                                   String mode,
                                   String serverMessage)
  {

    String okMessage = null;
    String errorMessage = null;

    // Any mode other than "claim" gets the cancellation wording.
    if (mode.equals("claim"))
    {
      okMessage = "The record has been claimed.";
      errorMessage = "The record could not be claimed.";
    }
    else
    {
      okMessage = "The record has been cancelled.";
      errorMessage = "The record could not be cancelled.";
    }

    milmsgbox mb = null;

    if (status.equals("error"))
    {
      mb = new milmsgbox("Error",0);
      // On error, the server's own message takes the place of the generic text.
      if (serverMessage != null)
      {
        mb.addMessage(serverMessage);
      }
      else
      {
        mb.addMessage(errorMessage);
      }
      mb.showDialog(this);

    }
    else
    {
      // On success, only "cancelbyvendor" shows a message. Other successful modes show nothing.
      if (mode.equals("cancelbyvendor"))
      {
        mb = new milmsgbox("Message",0);
        mb.addMessage(m_String.getString("The order has been cancelled and an entry has been made "
                             +
                             "in the cancellation session."));
        mb.showDialog(this);

      }
    }

  }

  ////////////////////////////////////////////////////////////////
  // parseLocationData
  //
  private String parseLocationData(String multiLocations)
  {
    // Tokens are separated by "|". The first character of each token is a tag: "c" followed by a
    // count repeats the previous location, and any other tag adds the text after it. For example,
    // "lmain|c3|lbr" gives "main|main|main|br".
    iiitok st = new iiitok(multiLocations, "|");

    String token = null;
    String sTag = null;
    StringBuffer temp = new StringBuffer();

    Vector v = new Vector(2, 2);

    while (st.hasMoreTokens())
    {
      token = st.nextToken();

      // Empty tokens, such as those from "||", are skipped.
      if (token.equals(""))
      {
        continue;
      }
      else
      {
        sTag = token.substring(0, 1);

        if (sTag.equals("c"))
        {

          // A count of 1 or less adds nothing. A "c" token before any location makes elementAt(-1)
          // throw, and a count that is not a number throws NumberFormatException.
          int copies = Integer.parseInt(token.substring(1, token.length()));
          if (copies > 1)
          {
            String prevLocation = (String)v.elementAt(v.size() - 1);
            for (int i = 0; i < copies - 1; i++)
            {
              v.addElement(prevLocation);
            } // end for

          } // end if
        } // end if
        else
        {
          v.addElement(token.substring(1, token.length()));
        }

      } // end if else
    } // end while

    for (int i = 0; i < v.size(); i++)
    {
      if (i != 0)
      {
        temp.append("|");
      }

      temp.append( (String)v.elementAt(i));
      System.out.println(temp.toString());
    }

    return temp.toString();

  }

	///////////////////////////////////////////////////////////////////
  // RecordVerifier.Handler methods
  //
  public boolean ignore (RecordVerifier.Failure failure)
  {
    return false;
  }
  /**
   * Without an edit panel nothing can be corrected, and failures are only printed to standard
   * error.
   */
  public boolean canCorrect (RecordVerifier.Failure failure)
  {
    if (this.m_EditRecPanel != null)
    {
      return this.m_EditRecPanel.getVerifyHandler().canCorrect(failure);
    }
    else
    {
      return false;
    }
  }
  public boolean correct (RecordVerifier.Failure failure)
  {
    if (this.m_EditRecPanel != null)
    {
      return this.m_EditRecPanel.getVerifyHandler().correct(failure);
    }
    else
    {
      return false;
    }
  }
  public void displayVerifyFailure (RecordVerifier.Failure failure)
  {
    if (this.m_EditRecPanel != null)
    {
      this.m_EditRecPanel.getVerifyHandler().displayVerifyFailure(failure);
    }
    else
    {
      System.err.println("no handler for failure:");
      for (Iterator i = failure.getReason().iterator(); i.hasNext(); )
      {
        System.err.println("  " + i.next());
      }
    }
  }

} // end of editrec
