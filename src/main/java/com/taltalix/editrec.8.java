package com.taltalix;

import com.taltalix.acq.VendWSSearchable;
import com.taltalix.cat.spinelabel.SpiffySpineLabelDataProvider;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.record.RecordOp;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.event.iiieventlistener;
import com.taltalix.record.BibRecord;
import com.taltalix.record.ItemRecord;
import com.taltalix.record.OrderRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.templt.TemplateUtils;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.RecordConstants;
import com.taltalix.text.RecordVerifier;
import com.taltalix.text.VarField;
import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;
import javax.swing.event.UndoableEditListener;

public class editrec extends tabpanel
    implements ActionListener,
               recordlistener,
               ChangeListener,
               editorlistener,
               WindowListener,
               KeyListener,
               RecordVerifier.Handler,
               PropertyChangeListener,
               iiieventlistener,
               UndoableEditListener,
               SpiffySpineLabelDataProvider
{
    public static milstring m_String = milstring.getInstance();
    ILSModel m_ILSModel = new ILSModel();

    /** editor that views and edits the record in text */
    private editrecpanel m_EditRecPanel;

    private JButton m_SelectBtn;

    private boolean m_bShowCancelNewRecordCreationBtn;


    private boolean m_bUseWizard = true;
    private boolean m_bTemplateCancelled = false;
    private boolean m_bShowPopUp = true;

    private boolean m_bUnbusyUponQuit = false;

    private boolean m_bOrderCancelled = false;

    boolean m_bEditCompleteOk = true;

    private int m_nMode;
    private int m_nState;
    private int m_nOnFlyFld =-1;
    private String m_sOnFlyFldValue;

    /** cached template file, for this record type, default fields, etc */
    private NewRecordModel m_NewRecordModel;

    private newrecwizard m_Wizard;

    private newrecwizard m_ReceiveItemWizard;
    private static Map m_mDfltRecTab = new Hashtable();

    private boolean m_bNewrecDefaults = false;

    private static Hashtable m_CopyListTab = new Hashtable();
    private milorderrecoptions m_OrderOptionsWizardPanel;
    // selects the suggestion mode of the order rec options wizard panel
    private boolean m_bDoSuggestion = false;

    private AutomaticRecordPopulator recordPopulator;

    private DefaultNavigationFilter m_NavigationFilter;

    private String m_sCopyEprice = null;

    /**
     * Walks the fields to prompt for and stops early once an edited field is reported as a
     * duplicate. remove() does nothing, so the list is never changed through it.
     */
    private class EditFieldIterator implements varfldpopupeditor.EditFieldIterator {
        private Iterator fldIterator;
        private boolean stopped;

        private EditFieldIterator(List flds) {
            this.fldIterator = flds.iterator();
        }

        public void decorate(varfldpopupeditor v, VarField fld) {
        }

        public void fieldEditCancelled(VarField fld) {
        }

        public void fieldEdited(VarField fld) {
            // A true result from checkForDuplicates makes hasNext() false, which ends the
            // prompting.
            stopped = checkForDuplicates(fld);
        }

        public boolean isCancelledForDup() {
            return isCancelledNewRecordCreation();
        }

        public boolean hasNext() {
            if (stopped) return false;
            return this.fldIterator.hasNext();
        }

        public Object next() {
            return this.fldIterator.next();
        }

        public void remove() {
        }
    }

    /**
     * Keeps one default record per record type in a static map shared by all editors. FUND, VENDOR
     * and CONTACT records get no default.
     */
    void updateDefaultWorkrec() {
        WorkRec rec = getRecord();


            RecordType rectype = rec.getRecordType();

            if ((rectype == RecordType.FUND) || (rectype == RecordType.VENDOR) || (rectype == RecordType.CONTACT))
                return;

            if (m_NewRecordModel == null) {
                ILSModel ilsModel = new ILSModel();
                ilsModel.enableOnFly(isOnFly());
                m_NewRecordModel = new NewRecordModel(rectype, ilsModel);
            }
            RecordType newRectype = m_NewRecordModel.getRecordType();

            // When the cached model is for another type, the record's own type picks the cache
            // entry.
            if (newRectype != rectype)   // the record's own type wins
                newRectype = rectype;

            WorkRec dfltRec =  (WorkRec)m_mDfltRecTab.get(newRectype);
            if (dfltRec == null) {
                System.out.println("^^^^^^Create Default Workrec for " + newRectype);
                dfltRec =  WorkRec.getRecord(this, newRectype);
                m_mDfltRecTab.put(newRectype, dfltRec);
            }
            RecordUtils.copyRecord(rec, dfltRec);
    }

    /**
     * Mode 1 is the suggestion mode and mode 0 the normal one. The panel is rebuilt only when
     * missing or when its mode no longer matches m_bDoSuggestion.
     */
    private void initializeOrderOptionsPanel() {
        int nMode = 0;
        if (m_bDoSuggestion)
            nMode = 1;

        if ((m_OrderOptionsWizardPanel == null) || (m_OrderOptionsWizardPanel.getMode() != nMode))
            m_OrderOptionsWizardPanel = new milorderrecoptions(login.instance().getUsername(), nMode);
    }

    /**
     * Asks the server for today's date. If it cannot be parsed, cal stays null and the order and
     * received dates are left unchanged.
     */
    private void doOrderRecOptions() {
            OrderRecord orec = (OrderRecord)(getRecord());

            //get today's date
            milproto.Request req = new milproto.Request("gettodaysdate");
            Map response = new milproto().sendGet(req);
            Calendar cal = null;
            try {
                cal = datefield.parse((String) response.get("date"));
            } catch (ParseException e) {
                System.err.println("invalid date: " + e);
                e.printStackTrace();
            }

            initializeOrderOptionsPanel();
            m_OrderOptionsWizardPanel.changeSettings();

            if (m_OrderOptionsWizardPanel.getUseTodayAsOrderDate()) {
                if (cal != null)
                    orec.setOrderDate(cal);
            }

            if (m_OrderOptionsWizardPanel.getUseTodayAsRecvDate()) {
                if (cal != null)
                    orec.setReceivedDate(cal);
            }
    }


    /**
     * Only VENDOR and FUND records get an automated edit; any other type does nothing. Event 26
     * reports completion and event 27 reports cancellation.
     */
    public void ndxRecDoAutomatedEdit(final WorkRec rec, RecordType rectype) {
        boolean bDoAutoEdit = false;
        String sFixFlds = "";
        final List varSpecs = new ArrayList(3);

        if (rectype == RecordType.VENDOR) {
            bDoAutoEdit = true;
            sFixFlds = "138";
            varSpecs.add(FieldSpecFactory.getVar('c'));
            varSpecs.add(FieldSpecFactory.getVar('t'));
            varSpecs.add(FieldSpecFactory.getVar('a'));
        }
        else if (rectype == RecordType.FUND) {
            bDoAutoEdit = true;
            sFixFlds = "610";
            varSpecs.add(FieldSpecFactory.getVar("a"));
        }

        if (bDoAutoEdit) {
            final String sfinalFixFlds = sFixFlds;

            Runnable r = new Runnable() {
                public void run() {
                    m_bEditCompleteOk =  editFields(rec, sfinalFixFlds, varSpecs, null);

                    // refresh the editor after the fields were edited
                    editrec.this.revalidate();
                    editrec.this.repaint();

                    if (m_bEditCompleteOk) {
                        System.out.println("fire wizard complete");
                        fireRecordEvent(new recordevent(editrec.this, 26, getRecord()));
                    }
                    else {
                        System.out.println("fire wizard cancel");
                        fireRecordEvent(new recordevent(editrec.this, 27, getRecord()));
                    }
                }
            };

            SwingUtilities.invokeLater(r);
        }
    }

    /**
     * Non-null varSpecs win: the fields are looked up in the record and varFields is ignored. When
     * varSpecs is null, varFields is used as given.
     */
    private boolean editFields(WorkRec rec, String sFixFlds, List varSpecs, List varFields) {
        varfldpopupeditor.EditFieldIterator fldIterator = null;
        List vflds = varSpecs != null ? FieldUtils.findFields(rec, varSpecs) : varFields;

        // Bib records use the vendor web service iterator only when the has_vendws option is on.
        if ((rec.getRecordType() == RecordType.BIB) && (EOFactory.getEOBoolean("has_vendws", false))) // create bib
            fldIterator = VendWSSearchable.Utils.createFieldIterator(this, vflds);
        else
            fldIterator = new EditFieldIterator(vflds);

        return m_EditRecPanel.doAutomatedFieldEdit(rec, sFixFlds, fldIterator, this);
    }


    public void genericAutomatedEdit(final WorkRec rec,  String fixstring, final List varSpecs) {
        final String sfinalFixFlds = fixstring;
        
        Runnable r = new Runnable() {
            public void run() {
                m_bEditCompleteOk =  editFields(rec, sfinalFixFlds, varSpecs, null);

                // refresh the editor after the fields were edited
                editrec.this.revalidate();
                editrec.this.repaint();

                if (m_bEditCompleteOk) {
                    System.out.println("fire wizard complete");
                    fireRecordEvent(new recordevent(editrec.this, 26, getRecord()));
                }
                else {
			        System.out.println("fire wizard cancel");
                    fireRecordEvent(new recordevent(editrec.this, 27, getRecord()));
                }
            }
        };

        SwingUtilities.invokeLater(r);
    }


    private static boolean containsTag(List l, char tag) {

        int cnt = l.size();
        for (int i = 0; i < cnt; i++) {
            VarField field = (VarField)l.get(i);
            if (field.getTag() == tag)
                return true;
        }
        return false;
    }

    /**
     * Removes only the first field with the tag and leaves any later ones.
     */
    private static void removeTag(List l, char tag) {

        int cnt = l.size();
        for (int i = 0; i < cnt; i++) {
            VarField field = (VarField)l.get(i);
            if (field.getTag() == tag)
            {
                l.remove(i);
                return;
            }
        }
    }

    public boolean hasTemplateBarcode() {
        return m_bTemplateHasBarcode;
    }

    /**
     * Starts the receive edit from the receive wizard's record. The listener, the wizard and the
     * panel are always cleared at the end, whether or not the edit succeeded.
     */
    public void editReceiveData(boolean bPopupBarcode) {
         m_sReceiveTemplate = m_ReceiveItemWizard.getTemplate();
         ItemRecord irec = (ItemRecord)m_ReceiveItemWizard.getRecord();

         if (m_NewRecordModel == null) {
                ILSModel ilsModel = new ILSModel();
                ilsModel.enableOnFly(isOnFly());
                m_NewRecordModel = new NewRecordModel(m_ReceiveItemWizard.getRecordType(), ilsModel);
         }

         setRecord(irec);

         // Copy lists are kept in a static table shared by all editors, so they are fetched only
         // the first time a record type is seen.
         if (m_CopyListTab.get(m_ReceiveItemWizard.getRecordType()) == null)
             getCopyLists();

         doCopyList();

         String sFixFlds = RecordUtils.getNewCodeFix(irec);
         List varSpecs = TemplateUtils.getPromptVarFields(irec);

         boolean bCopyPrice = false;
         // A copied price goes into field 62, and the fixed-field editor is told about it through
         // bCopyPrice.
         if( m_sCopyEprice != null ) {
             FieldUtils.setContent(irec, "62", m_sCopyEprice);
             bCopyPrice = true;
         }
         // Check if template has a barcode field.
         if(FieldUtils.getVarField(irec, 'b') != null)
             m_bTemplateHasBarcode = true;
         else
             m_bTemplateHasBarcode = false;
         // If we aren't going to prompt for the barcode, drop its prompt.
         if (!bPopupBarcode) {
             // specTmp is reset to null after every non-matching spec, so it is non-null only when
             // the loop broke on the 'b' spec.
             FieldSpec.Var specTmp = null;
             Iterator i = varSpecs.iterator();
             while (i.hasNext()) {
                specTmp = (FieldSpec.Var)i.next();
                if(specTmp.getTag() == 'b')
                    break;
                specTmp = null;
            }
            if (specTmp != null)
                varSpecs.remove(specTmp);
             // In any case, we want to hide the barcode field if necessary.
             FieldUtils.removeFields(irec, 'b');
         }

         // Keep receive date empty.
         FieldUtils.setContent(irec, "79", "");
         // The && means the var fields are not edited when the fixed-field edit fails. The barcode
         // is kept only when both edits succeed.
         if (m_EditRecPanel.editReceiveFixflds(sFixFlds, irec, bCopyPrice) &&
             m_EditRecPanel.editReceiveVarflds(varSpecs, irec))
         {
            // if it has a barcode, save it
            if(hasTemplateBarcode()) {
                VarField vBarCode = FieldUtils.getVarField(irec, 'b');
                if(vBarCode != null)
                    m_sReceiveBarcode = vBarCode.getContent();
            }
            m_bReceiveDone = true;
        }
        else
            m_bReceiveDone = false;

        // Runs on both the success and failure paths, so the default record for the type is
        // refreshed either way.
        updateDefaultWorkrec();

        m_ReceiveItemWizard.removeActionListener(m_ReceivePanel);
        m_ReceiveItemWizard = null;
        m_ReceivePanel = null;
    }

    private boolean m_bReceiveDone = false;
    private RecCopyTab m_ReceivePanel = null;
    private boolean m_bTemplateHasBarcode = false;
    private String m_sReceiveBarcode = null;
    private String m_sReceiveTemplate = null;

    /**
     * Replaces any receive wizard that is still open. A non-empty template ("PROMPT" included)
     * goes straight to editReceiveData. A null or empty template leaves the wizard waiting for
     * user input.
     */
    public void startAutomatedReceiveEdit(RecCopyTab panel, boolean bPopupBarcode) {
        m_ReceivePanel = panel;

        if (m_ReceiveItemWizard != null) {
            m_ReceiveItemWizard.removeActionListener(m_ReceivePanel);
            m_ReceivePanel.remove(m_ReceiveItemWizard);
            m_ReceiveItemWizard = null;
        }

        // Only a real template name is handed to the wizard. Null, empty or "PROMPT" gives a
        // wizard with no preset template.
        if ((m_sReceiveTemplate != null) && (m_sReceiveTemplate.length() >= 1) && (! m_sReceiveTemplate.equals("PROMPT")))
            m_ReceiveItemWizard = new newrecwizard(RecordType.ITEM, m_sReceiveTemplate);
        else
            m_ReceiveItemWizard = new newrecwizard(RecordType.ITEM);

        m_ReceiveItemWizard.setVisible(false);

        m_ReceiveItemWizard.addActionListener(m_ReceivePanel);
        m_ReceivePanel.add(m_ReceiveItemWizard, BorderLayout.SOUTH);
        m_ReceiveItemWizard.pack();
        m_ReceiveItemWizard.setVisible(true);

        if((m_sReceiveTemplate != null) && (!m_sReceiveTemplate.equals("")))
            editReceiveData(bPopupBarcode);
        else
            m_ReceiveItemWizard.requestFocus();
    }

    /** start the record template wizard */
    public void startAutomatedEdit() {
        m_bTemplateCancelled = false;
        m_nState = 1;
        m_EditRecPanel.setEditable(true);
        final WorkRec rec = getRecord();
        final List lFixFlds;
        final List varFields = new ArrayList();

        // The open wizard's template is stored in the model before the wizard is disposed, because
        // disposing it loses the template.
        if (m_Wizard != null) {
            m_NewRecordModel.setTemplate(m_Wizard.getTemplate()); // for code to save it
            disposeWizard();
        }


        // The prompt list is taken before the default fields are added below, so defaults added
        // afterwards are not prompted for.
        if(rec != null && m_bUseWizard)
        {
            // First get all the prompt varfields.
            varFields.addAll(TemplateUtils.getPromptVarFields(rec));
        }

        if (m_bNewrecDefaults) {
            doCopyList();
            copyForcurInfo();
        }

        // The defaults are added in two passes, first with true and then with false. Keep this
        // order.
        if (m_NewRecordModel != null)
            m_NewRecordModel.addDefaultFields(getRecord(), true);


        if (m_NewRecordModel != null)
            m_NewRecordModel.addDefaultFields(getRecord(), false);

        if (rec instanceof ItemRecord)
            (newitemdata.getInstance()).updateNewItem((ItemRecord) rec);

        if ((m_NewRecordModel != null) && (m_NewRecordModel.getRecordType() == RecordType.ORDER))
            doOrderRecOptions();

        setToolbar();

        m_EditRecPanel.setEnabled(true);
        setEditRecComponentsEnabled( true );

        // Append barcode here in case there are no template fields.
        if (!m_bUseWizard)
            addBarcodeToRecord();

        requestFocus();

        if (isOnFly()) {
            addOnFlyFld();
        }

        // With popups off, the record keeps its defaults and no completion or cancel event is
        // fired.
        if (!m_bShowPopUp) {
            return;
        }

        boolean bEditCompleteOk = true;

        // automatic record population for patron records in circulation mode
        this.recordPopulator = AutomaticRecordPopulator.getInstance();
        // Runs only for patron records in the "milcirc" program mode. On an error the populator is
        // reset and dropped. If the user declines, event 4 is fired and the edit ends here.
        if (this.recordPopulator != null && rec.getRecordType() == RecordType.PATRON && AppContext.getAppContext().getProgramMode().equals("milcirc")) {
	    if (this.recordPopulator.errorExists()) {
		boolean continueEdit = recordPopulator.displayErrorMessage();
                AutomaticRecordPopulator.reset(); 
                this.recordPopulator = null;
		if (continueEdit == false) {
		    fireRecordEvent(new recordevent(this, 4));
		    return; // skip the whole edit process
		}
	    } else {
		recordPopulator.populateRecord(m_bUseWizard);
	    }
        }
        
        if(rec != null && m_bUseWizard)
        {
            // get the prompt fixed fields
            lFixFlds = TemplateUtils.getPromptFixFields(rec);
            Runnable r = new Runnable() {
                public void run() {

                    // An order record prompts for its 'x' field through fixed field 10.
                    if(rec.getRecordType() == RecordType.ORDER &&
                            containsTag(varFields, 'x'))
                    {
                        removeTag(varFields, 'x');
                        // Field 10 stands in for the removed 'x' prompt and is added only once.
                        if(!lFixFlds.contains(Integer.valueOf("10")))
                            lFixFlds.add(Integer.valueOf("10"));
                    }

                    // A vendor record always prompts for 'c' first. The field is inserted when the
                    // record lacks it.
                    if(rec.getRecordType() == RecordType.VENDOR && !containsTag(varFields, 'c'))
                    {
                        VarField v = FieldUtils.getVarField(rec, FieldSpecFactory.getVar('c'));
                        if (v == null) {
                            v = FieldUtils.insertField(rec, FieldSpecFactory.getVar('c'));
                        }
                        //move field to top
                        varFields.add(0,v);
                    }

                     // The populator's own values replace the matching template prompts. It is
                     // reset once they have been removed.
                     if(recordPopulator != null)
                    {
                        //remove wizard prompts
                        recordPopulator.removeTemplateWizardPrompts(varFields, lFixFlds);
                        AutomaticRecordPopulator.reset();
                      }
                    // Auto-assign barcodes.
                    if(isOnFly())
                        removeTag(varFields, 'b');

                    Runnable startDialogs = new Runnable() {
                        public void run()
                        {
                        // The fixed-field numbers are passed as the list's string form. The var
                        // fields are passed directly, since varSpecs is null.
                        m_bEditCompleteOk =  editFields(rec, lFixFlds.toString(), null, varFields);
                        // now that all of the varfields are present in the template, append the
                        // barcode (if we're showing the prompt) to the end of the rec
                        addBarcodeToRecord();

                        // refresh the editor after the fields were edited
                        revalidate();
                        repaint();
                        if (m_bEditCompleteOk) {
                            System.out.println("fire wizard complete");
                            fireRecordEvent(new recordevent(editrec.this, 26, getRecord()));
                        }
                        else {
                            System.out.println("fire wizard cancel");
                            fireRecordEvent(new recordevent(editrec.this, 27, getRecord()));
                        }
                        }
                    };
                 if (AppContext.isWebSkin()) {
                     startDialogs.run();
                 }
                 else
                     startDialogs.run();
                }
            };

            SwingUtilities.invokeLater(r);
        }
        else {
            // The populator is reset even when no wizard runs, so its state does not carry over to
            // the next record.
            if(recordPopulator != null)
            {
                AutomaticRecordPopulator.reset();
            }
        }


    }

    public void setUseWizard(boolean bUseWizard)
    {
        m_bUseWizard = bUseWizard;
    }

    /** fill in the on-the-fly field, if one is set */
    private void addOnFlyFld() {
        int fld = m_nOnFlyFld;
        String val = m_sOnFlyFldValue;

        // While the ILS model is on-the-fly, the created field and value replace any set with
        // setOnFlyFld or setOnFlyFldValue.
        if (m_ILSModel != null && m_ILSModel.isOnFly()) {
            fld = EOFactory.getCreatedOnFlyFld(0);
            val = EOFactory.getCreatedOnFlyVal(0);
        }

        // Writes only when the field number is positive and a value is present. The number is
        // written as its decimal text, so 62 becomes "62".
        if (fld > 0 && val != null) {
            WorkRec rec = getRecord();
            FieldUtils.setContent(rec, String.valueOf(fld), val);
        }
    }

    public void setOnFlyFld(int nOnFlyFld) {
        m_nOnFlyFld = nOnFlyFld;
    }

    public void setOnFlyFldValue(String sOnFlyFldValue) {
        m_sOnFlyFldValue = sOnFlyFldValue;
    }

    public void setRecord(WorkRec rec) {
        setRecord(rec, true);
    }

    public void setRecord(WorkRec rec, boolean bCheckPermissions) {
        setRecord(rec, bCheckPermissions, true);
    }

    public void setRecord(WorkRec rec, boolean bCheckPermissions, boolean bCanEditAlt) {
        boolean bCanEdit = true;

        // A null record marks the editor to release on quit.
        if (rec == null)
            m_bUnbusyUponQuit = true;

        if (rec != null) {
            // Permissions are checked only in mode 2, and catalogued bibs are flagged to the
            // check.
            if (m_nMode == 2 && bCheckPermissions) {
                rec.getRecordType();
                boolean bCatalogued = rec instanceof BibRecord && ((BibRecord) rec).isCatalogued();
                bCanEdit = pwrec.checkEditRecord(rec, this, bCatalogued);
            }

            // records outside the scope are read only
            if (bCanEdit && rec.getStatusType() == RecordStatus.OTHER_SCOPE)
                bCanEdit = false;

            // Headings are switched off in the record's default style, and the view is reset to
            // match.
            if (RecordConstants.isShowHeadings(rec.getDocument().getStyle("default"))) {
                RecordConstants.setShowHeadings(rec.getDocument().getStyle("default"), false);
                m_EditRecPanel.resetView();
            }
        }

        boolean bEditing = false;
        // Editing needs bCanEditAlt, and either mode 2 or 3 with permission or a new record
        // outside mode 1. Even then it happens only when busy() returns true. Only the unlocked
        // path marks the record for release on quit.
        if (bCanEditAlt && rec != null
                && (((m_nMode == 2 || m_nMode == 3) && bCanEdit) || (RecordUtils.isNewRecord(rec) && m_nMode != 1))) {
            if (!rec.isLocked()) {
                if (rec.busy()) {
                    m_bUnbusyUponQuit = true;
                    bEditing = true;
                }
            }
            else if (rec.busy()) {
                bEditing = true;
            }
        }

        if (bEditing) {
            m_nState = 1;
            setEditorRecord(rec);
            m_EditRecPanel.setEditable(true);
        }
        else {
            m_nState = 0;
            setEditorRecord(rec);
            m_EditRecPanel.setEditable(false);
        }

        setDispFlds();
        setEditRecComponentsRecord(rec);
        setToolbar();
        setTitle();
        updatePrintPOStatus();
        updateStatusBar(true);
        enableActions(true);
        m_NavigationFilter.refreshWorkRecInfo(rec);
        m_bOrderCancelled = false;

        if (m_ILSModel != null && rec != null) {
            String label = m_ILSModel.getSelectButtonLabel(rec.getRecordType());
            if (label != null) {
                m_SelectBtn.setText(label);
                m_SelectBtn.setMnemonic(m_String.getMnemonic(label));
            }
            else {
                String s = rec.getRecordType().getTitleDisplay();
                // Only record types whose title starts with "Bib" show the cancel-new-record
                // button.
                if (s.startsWith("Bib"))
                    m_bShowCancelNewRecordCreationBtn = true;
                else
                    m_bShowCancelNewRecordCreationBtn = false;
                computil.changeJButton(m_SelectBtn, "&Use %0 Record", new Object[]{s});
            }
        }
    }

    /** hand the record to the editor and move the undo listener to its document */
    private void setEditorRecord(WorkRec rec) {
        WorkRec oldRec = m_EditRecPanel.getRecord();
        if (oldRec != null && oldRec.isLoaded() && oldRec.getDocument() != null)
            oldRec.getDocument().removeUndoableEditListener(this);

        m_EditRecPanel.setRecord(rec);

        if (rec != null && rec.isLoaded())
            rec.getDocument().addUndoableEditListener(this);
    }

    public void setRecord(RecordID recID, RecordOp op) {
        WorkRec rec = WorkRec.getRecord(this, recID, op);
        rec.load();
        setRecord(rec);
        // Overrides the flag set inside setRecord. The record is released on quit whenever the
        // editor ended up in an editing state.
        m_bUnbusyUponQuit = m_nState != 0;
    }

    public void setRecord(RecordID recID) {
        if (recID == null)
            setRecord((WorkRec) null);

        // State 0 (view) opens the record for reading, and any other state opens it for writing.
        if (m_nState == 0)
            setRecord(recID, RecordOp.READ);
        else
            setRecord(recID, RecordOp.WRITE);
    }

    public RecordType getRecordType() {
        RecordID recID = getRecordID();
        return recID != null ? recID.getRecordType() : null;
    }

    public RecordID getRecordID() {
        WorkRec rec = getRecord();
        return rec != null ? rec.getRecordID() : null;
    }

    public WorkRec getRecord() {
        return m_EditRecPanel.getRecord();
    }

    public newrecwizard getWizard() {
        return m_Wizard;
    }

    public newrecwizard getReceiveWizard() {
        return m_ReceiveItemWizard;
    }

    public String getReceiveBarcode() {
        return m_sReceiveBarcode;
    }

    public String getReceiveTemplate() {
        return m_sReceiveTemplate;
    }
}
