package com.taltalix;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.record.RecordType;
import com.taltalix.templt.MilTemplate;
import com.taltalix.templt.TemplateCodeDescPanel;
import com.taltalix.templt.TemplateUtils;
import com.taltalix.util.iiitok;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 * The <CODE>TemplateOptions</CODE> to display and manage templates.
 * A shared instance is available through getInstance().
 */
class TemplateOptions
    extends iiiwizardpanel
    implements ActionListener, MouseListener, KeyListener, FocusListener,
               MilSettingsPanel.Settings, recordlistener,
               ListSelectionListener
{
    private static List _record_types = editoptions.sharedInstance().getPrimaryRecsList(false);
    static {
        // These types are kept out of the record type combo box and the preferred template
        // settings.
        _record_types.remove(RecordType.INVOICE);
        _record_types.remove(RecordType.DIGITEM);
        //Community record templates cannot be added.
        if (ApplicationContext.Utils.systemIsSymposia() &&
            EOFactory.getEOString("content_pro_style", "content_pro").equals("content_pro"))
            _record_types.remove(RecordType.COMMUNITY);
    }

    private static boolean ltr = false;
    static {
        // Read once at class load; when this is false the record type renderer right-aligns its
        // labels.
        if(computil.getDefaultComponentOrientation().isLeftToRight())
            ltr = true;
        else ltr = false;
    }

    /**
     * Static initializers run in textual order, so this snapshot already excludes the types
     * removed above. A removal placed below this line would not reach the combo box or the
     * settings loops.
     */
    private static final Object[] RECORD_TYPES = _record_types.toArray();
    
    private static TemplateOptions m_TemplateOptions;
    private static milstring m_String = milstring.getInstance();
    private static int MAX_PREFERRED_TEMPLATES = 150;
    /**
     * These keys link the input map entries to the action map entries in setupActionMap and must
     * match on both sides.
     */
    private static final String MOVE_FOCUS = "$move_focus";
    private static final String MOVE_ELEMENT = "$move_element";

    private boolean m_bTemplateChanged;
    private String m_sUserName;
    private Hashtable<RecordType, TemplateListModel> m_hPreferredModel =
        new Hashtable<RecordType, TemplateListModel>();
    private Hashtable<RecordType, TemplateListModel> m_hOtherModel =
        new Hashtable<RecordType, TemplateListModel>();
    private MilTemplate m_templateRec;
    private iiidialog m_dialog;
    private JList m_PreferredList;
    private JList m_OtherList;
    private JList m_SelectedList;
    private JComboBox m_RecordTypeCob;
    private JButton m_AddBtn;
    private JButton m_RemoveBtn;
    private JButton m_EditBtn;
    private JButton m_DeleteBtn;
    private JButton m_NewBtn;
    private JButton m_ViewBtn;
    /**
     * One editor panel is reused for every view, edit and new template. This class listens to it,
     * so saves, removals and closes come back through recordAction.
     */
    private TemplateEditorPanel m_Preview = new TemplateEditorPanel();
    private ScrollableIIIPanel m_SettingsPanel;
    private JPopupMenu m_PopupMenu = new JPopupMenu();
    private iiiaction m_ViewTemplateActn = new ViewTemplateAction();
    private iiiaction m_EditTemplateActn = new EditTemplateAction();
    private iiiaction m_DeleteTemplateActn = new DeleteTemplateAction();

    /**
     * Creates a <CODE>TemplateOptions</CODE> for the given user name.
     */
    public TemplateOptions(String sUserName)
    {
        m_sUserName = sUserName;

        // initialize the SettingsPanel
        m_SettingsPanel = new ScrollableIIIPanel();
        m_SettingsPanel.disableVerticalScrollBar(false);

        // The preferred list is capped at MAX_PREFERRED_TEMPLATES; the other list has no limit.
        m_PreferredList = new JList(new TemplateListModel(MAX_PREFERRED_TEMPLATES));
        m_OtherList = new JList(new TemplateListModel());
        m_PreferredList.setCellRenderer(new EntryCellRenderer());
        m_OtherList.setCellRenderer(new EntryCellRenderer());

        m_PreferredList.addMouseListener(this);
        m_OtherList.addMouseListener(this);
        m_PreferredList.addKeyListener(this);
        m_OtherList.addKeyListener(this);
        m_PreferredList.addFocusListener(this);
        m_OtherList.addFocusListener(this);
        m_PreferredList.addListSelectionListener(this);
        m_OtherList.addListSelectionListener(this);
        // The other list is the target of the buttons until a list gains focus.
        m_SelectedList = m_OtherList;
        m_Preview.addRecordListener(this);

        m_AddBtn = new JButton(computil.getLeftArrow());
        m_RemoveBtn = new JButton(computil.getRightArrow());
        // The combo holds the filtered record types; its renderer shows each type's display text.
        m_RecordTypeCob = new SierraJComboBox(RECORD_TYPES);
        m_RecordTypeCob.setRenderer(new RecordTypeListCellRenderer());
        m_RecordTypeCob.addActionListener(this);
        m_AddBtn.addActionListener(this);
        m_RemoveBtn.addActionListener(this);

        m_PopupMenu.add(m_ViewTemplateActn);
        m_PopupMenu.add(m_EditTemplateActn);
        m_PopupMenu.add(m_DeleteTemplateActn);

        m_EditBtn = computil.getJButton("&Edit", 0.0);
        m_EditBtn.addActionListener(this);
        m_ViewBtn = computil.getJButton("&View", 0.0);
        m_ViewBtn.addActionListener(this);
        m_NewBtn = computil.getJButton("&New", 0.0);
        m_NewBtn.addActionListener(this);
        m_DeleteBtn = computil.getJButton("&Delete", 0.0);
        m_DeleteBtn.addActionListener(this);

        setupActionMap();
    }

    /**
     * Returns the shared instance of this class
     */
    public static TemplateOptions getInstance()
    {
        // The first call creates the instance with the user name "demo".
        if (m_TemplateOptions == null)
        {
            m_TemplateOptions = new TemplateOptions("demo");
        }

        return m_TemplateOptions;
    }

    /**
     * Returns a hashtable containing the current templates options.
     *
     * return Hashtable  hashtable containing preferred
     *            templates options keyed by RecordType
     */
    public Hashtable<RecordType, ListModel> getCurrentSettings()
    {
        Hashtable<RecordType, ListModel> h = new Hashtable<RecordType, ListModel>();
        ListModel model;
        Enumeration<RecordType> enumer = m_hPreferredModel.keys();

        while (enumer.hasMoreElements())
        {
            RecordType rectype = enumer.nextElement();

            model = m_hPreferredModel.get(rectype);

            // An empty preferred model means no preference, so the other model, which holds every
            // non-preferred template of the type, is returned instead. The returned models are the
            // same objects stored in the hashtables. Types missing from m_hPreferredModel, which
            // stays empty until changeSettings runs, are left out of the result.
            if (model.getSize() == 0)
            {
                model = m_hOtherModel.get(rectype);
            }

            h.put(rectype, model);
        }

        return h;
    }

    /**
     * Handles the changing of the templates.
     *
     * param options  loginOptions containing the preferred
     *                    templates options
     */
    public void changeSettings(loginOptions options)
    {
        // loadTemplates must run first. It rebuilds every other model with all entries for the
        // type, and the loop below then pulls the preferred ones out of it. In the reverse order,
        // preferred entries would also show in the other list.
        loadTemplates(RECORD_TYPES);

        // Update the preferred templates
        for (Object o : RECORD_TYPES)
        {
            RecordType rectype = (RecordType) o;
            String sSetting =
                options.getValue(OptionKey.getPreferredTemplatesKey(rectype));
            // A fresh capped model replaces any earlier one, so the preferred lists are rebuilt
            // rather than merged.
            TemplateListModel model =
                new TemplateListModel(MAX_PREFERRED_TEMPLATES);
            m_hPreferredModel.put(rectype, model);

            if (sSetting != null)
            {
                // The setting is a comma-separated list of codes, in the format written by
                // updateOptions.
                iiitok tokenizer = new iiitok(sSetting, ",");

                while (tokenizer.hasMoreTokens())
                {
                    String sTemplate = tokenizer.nextToken();
                    template.Entry entry = template.getEntry(rectype,
                                                             sTemplate);

                    //skip preferred templates that no longer exist
                    if (entry == null)
                    {
                        System.out.println("Invalid Template " + sTemplate);
                        continue;
                    }

                    // The model inserts in sorted code order, so the saved comma order is not
                    // kept. The entry is then taken out of the other model, so each entry sits in
                    // only one of the two lists for its type.
                    model.addElement(entry);

                    TemplateListModel otherModel = m_hOtherModel.get(rectype);

                    if (otherModel != null)
                    {
                        otherModel.removeElement(entry);
                    }
                }
            }
        }

        // Points both lists at the rebuilt models of the selected record type.
        updateLists();
    }

    /**
     * Handles the update of options.
     *
     * param options  loginOptions containing the preferred
     *                    templates options
     */
    public void updateOptions(loginOptions options)
    {
        Enumeration enumer = m_hPreferredModel.keys();

        while (enumer.hasMoreElements())
        {
            RecordType rectype = (RecordType) enumer.nextElement();
            ListModel model = m_hPreferredModel.get(rectype);
            // Codes are joined with commas, e.g. "a" and "b" become "a,b"; an empty model is
            // written as an empty string. changeSettings reads this format back.
            StringBuffer sbCodes = new StringBuffer();

            for (int i = 0; i < model.getSize(); i++)
            {
                String sCode = ((template.Entry) model.getElementAt(i)).getCode();

                if (i != 0)
                {
                    sbCodes.append(",");
                }

                sbCodes.append(sCode);
            }

            OptionKey key = OptionKey.getPreferredTemplatesKey(rectype);
            System.out.println("putting option " + key + "|" + sbCodes);
            options.putValue(key, sbCodes.toString());
        }
    }

    /**
     * Returns the title of the settings panel.
     */
    public String getSettingsTitle()
    {
        return m_String.getString("Record Templates");
    }

    /**
     * Returns the panel containing the settings UI.
     */
    public ScrollableIIIPanel getSettingsPanel()
    {
        // The same panel is rebuilt on every call, so old children are removed first; otherwise
        // each call would add another copy of the layout.
        m_SettingsPanel.removeAll();

        m_SettingsPanel.setLayout(new BorderLayout());

        JPanel panel = new JPanel();

        //subpanel with borderlayout so that the label sits above the
        //preferred templates list, centered over it
        JPanel subPanel = new JPanel(new BorderLayout());
        JScrollPane scrollPane = new JScrollPane(m_PreferredList);
        scrollPane.setPreferredSize(new Dimension(230, 400));
        subPanel.add(computil.getJLabelFor("&Preferred Templates",
                                          m_PreferredList), "North");
        subPanel.add(scrollPane);
        panel.add(subPanel);

        JPanel buttonPanel = new JPanel(new GridBagLayout());
        buttonPanel.add(m_AddBtn, new iiigbc(0, 0));
        buttonPanel.add(m_RemoveBtn, new iiigbc(0, 1));
        panel.add(buttonPanel);

        //subpanel with borderlayout so that the label sits above the
        //other templates list, centered over it
        subPanel = new JPanel(new BorderLayout());
        scrollPane = new JScrollPane(m_OtherList);
        scrollPane.setPreferredSize(new Dimension(230, 400));
        subPanel.add(computil.getJLabelFor("Other &Templates", m_OtherList),
                        "North");
        subPanel.add(scrollPane);
        panel.add(subPanel);

        m_SettingsPanel.add(panel, "Center");

        panel = new JPanel();
        panel.add(computil.getJLabelFor("&Record Type", m_RecordTypeCob));
        panel.add(m_RecordTypeCob);
        m_SettingsPanel.add(panel, "North");
        m_SettingsPanel.setBorder(BorderFactory.createTitledBorder(
                                      m_String.getString("Record Templates")));

        panel = new JPanel();
        panel.add(m_NewBtn);
        panel.add(m_EditBtn);
        panel.add(m_ViewBtn);
        panel.add(m_DeleteBtn);

        m_SettingsPanel.add(panel, "South");

        // Brings the button states in line with the current permissions and selection each time
        // the panel is shown.
        updateButtons();

        return m_SettingsPanel;
    }

    /**
     * Initial the action map for the list panel.
     */
    private void setupActionMap()
    {
        // Set up input map on both lists
        m_PreferredList.getInputMap().
            put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), MOVE_FOCUS);
        // With Ctrl held, the arrow pointing at the other list moves the selected entries across
        // instead of only the focus. The preferred list is laid out left of the other one.
        m_PreferredList.getInputMap().
            put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.CTRL_MASK),
                MOVE_ELEMENT);
        m_OtherList.getInputMap().
            put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), MOVE_FOCUS);
        m_OtherList.getInputMap().
            put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.CTRL_MASK),
                MOVE_ELEMENT);

        m_PreferredList.getActionMap().put(MOVE_FOCUS, new FocusMove(
                                               m_OtherList));
        m_OtherList.getActionMap().put(MOVE_FOCUS, new FocusMove(
                                           m_PreferredList));

        m_PreferredList.getActionMap().put(MOVE_ELEMENT, new ElementMove(
                                               m_PreferredList, m_OtherList));
        m_OtherList.getActionMap().put(MOVE_ELEMENT, new ElementMove(
                                           m_OtherList, m_PreferredList));
    }

    /**
     * Loads the templates from the given record types.
     *
     * param rectypes  Object[] containing the record types
     */
    private void loadTemplates(Object[] rectypes)
    {
        for (int i = 0; i < rectypes.length; i++)
        {
            RecordType rectype = (RecordType) rectypes[i];
            List entries = template.getEntries(rectype);
            Iterator iter = entries.iterator();
            TemplateListModel model = new TemplateListModel();
            // Replaces any previous model for the type; entries are added one by one so they come
            // out sorted.
            m_hOtherModel.put(rectype, model);

            while (iter.hasNext())
            {
                model.addElement(iter.next());
            }
        }
    }

    /**
     * Moves the selected elements from one list to the other list
     *
     * @param fromList JList
     * @param toList JList
     */
    private void moveSelection(JList fromList, JList toList)
    {
        // Taken before the loop, since removing elements changes the selection.
        Object[] objs = fromList.getSelectedValues();

        // getSelectedIndex gives the lowest selected index.
        int nFirstSelectedRow = fromList.getSelectedIndex();
        for (int i = 0; i < objs.length; i++)
        {
            TemplateListModel toModel = (TemplateListModel) toList.getModel();
            int nToSize = toModel.getSize();
            toModel.addElement(objs[i]);
            // A capped model that refuses the entry leaves it in the source list.
            if (toModel.getSize() == nToSize)
            {
                break;
            }
            ((TemplateListModel) fromList.getModel()).removeElement(objs[i]);
        }
        //reselect at the first selected index so the next move
        //can follow directly
        if (fromList.getModel().getSize() != 0)
        {
            // After the rows are removed, the lowest previously selected index is selected again
            // so the next entry slides into place. If that index is now one past the end, it steps
            // back one. Example: 5 rows, rows 3 and 4 moved, size becomes 3, so index 2 is
            // selected.
            if (nFirstSelectedRow == fromList.getModel().getSize())
                fromList.setSelectedIndex(nFirstSelectedRow - 1);
            else
                fromList.setSelectedIndex(nFirstSelectedRow);
        }
    }

    /**
     * Returns the RecordType from the record type component.
     *
     * return RecordType  the record type that was selected
     */
    private RecordType getRectype()
    {
        return (RecordType) m_RecordTypeCob.getSelectedItem();
    }

    /**
     * Updates the list components
     */
    private void updateLists()
    {
        RecordType rectype = getRectype();

        // Null when nothing is selected in the combo box.
        if (rectype != null)
        {
            ListModel model = (ListModel) (m_hPreferredModel.get(rectype));

            // A type without a model leaves the list on its current model.
            if (model != null)
            {
                m_PreferredList.setModel(model);
            }

            model = (ListModel) (m_hOtherModel.get(rectype));

            if (model != null)
            {
                m_OtherList.setModel(model);
            }
        }
    }

    /**
     * Launches the template preview frame for the given MilTemplate.
     *
     * param templateRec  MilTemplate the MilTemplate to preview
     * param bEditable    boolean whether to allow editing
     */
    private void editTemplate(MilTemplate templateRec, boolean bEditable)
    {
        editTemplate(templateRec, bEditable, false);
    }

    /**
     * Launches the template preview frame for the given MilTemplate.
     *
     * param templateRec  MilTemplate the MilTemplate to preview
     * param bEditable    boolean whether to allow editing
     * param bNewTemplate  whether it is a new template
     */
    private void editTemplate(MilTemplate templateRec, boolean bEditable,
                              boolean bNewTemplate)
    {
        m_Preview.setEditable(bEditable);
        m_Preview.getSettings().setAllowImportTemplate(bNewTemplate);
        m_Preview.showTemplateDialog(m_SettingsPanel, templateRec);
    }

    /**
     * Determines whether the user has edit authorization.
     *
     * return boolean  true if the user is authorized
     */
    private boolean canEdit()
    {
        return (user.getCurrentUser().hasAuthorization(276));
    }

    /**
     * Determines whether the user has delete authorization.
     *
     * return boolean  true if the user is authorized
     */
    private boolean canDelete()
    {
        return (user.getCurrentUser().hasAuthorization(277));
    }

    /**
     * Determines whether the user has create authorization.
     *
     * return boolean  true if the user is authorized
     */
    private boolean canCreate()
    {
        return (user.getCurrentUser().hasAuthorization(275));
    }

    /**
     * Determines whether the user has view authorization.
     *
     * return boolean  true if the user is authorized
     */
    private boolean canView()
    {
        return user.getCurrentUser().hasAuthorization(274) || canEdit();
    }

    /**
     * Retrieves the template corresponding to the currently selected template,
     * and launches a template preview window based on the given
     * boolean value. The template will be locked and unlocked if the value is
     * true.
     *
     * param bEditable  boolean whether to preview the template in edit mode
     */
    private void launchSelectedEntry(JList list, boolean bEditable)
    {
        boolean bCanEdit = canEdit();
        boolean bCanView = canView();

        // Without edit permission the request is downgraded to view rather than refused; the view
        // check below still applies.
        if (bEditable && !bCanEdit)
        {
            bEditable = false;
        }

        if (!bCanView)
        {
            milmsgbox.doWarning(m_SettingsPanel, "Warning", m_String.getString(
                    "You are not authorized to view templates."));

            return;
        }

        template.Entry entry = (template.Entry) list.getSelectedValue();

        if (entry == null)
        {
            return;
        }

        if (bEditable)
        {
            // The lock taken for editing is released when the editor closes (event 4 in
            // recordAction), or just below if the template can no longer be fetched. If the lock
            // is held elsewhere, the template opens view-only instead of being refused.
            if (!TemplateUtils.lockTemplate(getRectype(), entry.getCode()))
            {
                milmsgbox.doWarning(m_SettingsPanel, "Warning",
                                    m_String.getString(
                                            "This template is locked for update by another user. It will be displayed as view-only."));
                bEditable = false;
            }
        }

        m_templateRec = TemplateUtils.getTemplate(this, getRectype(),
            entry.getCode());

        // A null template means it no longer exists, so the entry is dropped from the entries and
        // from whichever list holds it.
        if (m_templateRec == null)
        {
            if (bEditable)
            {
                TemplateUtils.unlockTemplate(getRectype(), entry.getCode());
            }

            if (list == m_PreferredList)
            {
                milmsgbox.doWarning(m_SettingsPanel, "Template Deleted",
                                    m_String.format(
                                            "Template %0 has been deleted and will be removed from the preferred templates list.",
                                            entry.getCode()));
            }
            else
            {
                milmsgbox.doWarning(m_SettingsPanel, "Template Deleted",
                                    m_String.format(
                                            "Template %0 has been deleted.",
                                            entry.getCode()));
            }

            removeTemplate(entry.getRecordType(), entry.getCode());

            return;
        }

        editTemplate(m_templateRec, bEditable);
    }

    /**
     * Removes the currently selected templates from the lists
     * of templates, and deletes them from the database.
     */
    private void deleteSelected(JList list)
    {
        boolean bCanDelete = canDelete();

        if (!bCanDelete)
        {
            milmsgbox.doWarning(m_SettingsPanel, "Warning", m_String.getString(
                    "You are not authorized to delete templates."));

            return;
        }

        Object[] objs = list.getSelectedValues();
        milmsgbox mb = new milmsgbox("Delete Template", milmsgbox.PLAIN_DIALOG);

        mb.addMessage(m_String.getString(
            "WARNING: Deleting these templates will permanently remove them from the database for all users."));
        // Yes is the first button added, so a result of 0 means Yes; No is the default button.
        mb.addOptButton("&Yes");
        mb.setDefaultButton(mb.addOptButton("&No"));

        JPanel panel = new JPanel(new BorderLayout());
        JTextArea textArea = new JTextArea();
        textArea.setOpaque(false);
        textArea.setEditable(false);

        JScrollPane scrollPane = new JScrollPane(textArea);
        panel.add(scrollPane);
        panel.add(computil.getJLabel("Do you want to continue?"),
                  BorderLayout.SOUTH);
        mb.addObjElement(panel);

        for (int i = 0; i < objs.length; i++)
        {
            textArea.append(new StringBuilder().append(objs[i].toString()).
                            append("\n").toString());
        }

        // The list of codes is capped at 300 pixels high, with 20 pixels added to the width for
        // the scroll bar. The caret moves to 0 so the view starts at the first line after the
        // appends.
        if (scrollPane.getPreferredSize().getHeight() > 300)
        {
            scrollPane.setPreferredSize(new Dimension(
                                            (int) scrollPane.getPreferredSize().
                                            getWidth() + 20, 300));
            textArea.setCaretPosition(0);
        }

        //verify they are actually wanting to delete
        Integer result = (Integer) mb.showDialog(m_SettingsPanel);

        if (result.intValue() != 0)
        {
            return;
        }

        // Each template is locked on its own. A locked one is skipped with a warning and the rest
        // are still deleted. The lock is held across the delete and the list removal and released
        // afterwards.
        for (int i = 0; i < objs.length; i++)
        {
            template.Entry entry = (template.Entry) objs[i];
            //Lock template for delete
            if (!TemplateUtils.lockTemplate(entry.getRecordType(),
                                            entry.getCode()))
            {
                milmsgbox.doWarning(m_SettingsPanel, "Warning",
                    m_String.format(
                        "Unable to delete template %0.  Template is locked.",
                        entry.getCode()));
            }
            else
            {
                //delete the template
                TemplateUtils.deleteTemplate(entry.getRecordType(),
                                             entry.getCode());

                //remove from preferred/other lists
                removeTemplate(entry.getRecordType(), entry.getCode());

                //unlock for delete
                TemplateUtils.unlockTemplate(entry.getRecordType(),
                                             entry.getCode());
            }
        }
    }

    /**
     * Finds the first entry in the list beginning with the
     * given char value.
     *
     * @param list
     * @param cKey
     */
    private void findFirstMatch(JList list, char cKey)
    {
        // try first letter
        for (int i = 0; i < list.getModel().getSize(); i++)
        {
            template.Entry entry = (template.Entry) list.getModel().
                getElementAt(i);

            // Matches only the first character of the code, case-sensitively. The search always
            // starts at the top, so typing the same key again selects the same entry.
            if (entry.getCode().charAt(0) == cKey)
            {
                list.setSelectedIndex(i);
                list.ensureIndexIsVisible(i);

                return;
            }
        }
    }

    /**
     * Shows the create new template dialog.
     */
    private void newTemplate()
    {
        if (!canCreate())
        {
            milmsgbox.doWarning(m_SettingsPanel, "Warning", m_String.getString(
                    "You are not authorized to create templates."));

            return;
        }

        MilTemplate.TemplateID templateID = TemplateCodeDescPanel.getCodeDesc(
                m_SettingsPanel, getRectype());

        // Null means the code and description dialog was cancelled.
        if (templateID == null)
        {
            return;
        }

        // The new code is locked before the empty template is made; the lock is released when the
        // editor closes (event 4 in recordAction).
        if (!TemplateUtils.lockTemplate(getRectype(), templateID.getCode()))
        {
            milmsgbox.doWarning(m_SettingsPanel, "Warning",
                                m_String.getString(
                                        "Template cannot be created."));

            return;
        }

        MilTemplate templateRec =
            TemplateUtils.getEmptyTemplate(this, getRectype(),
                                           templateID.getCode());

        templateRec.setDesc(templateID.getDesc());

        editTemplate(templateRec, true, true);
    }

    /**
     * Removes the template associated with the given RecordType
     * and code from the template entries and from the preferred
     * or other list.
     *
     * param rectype  RecordType the record type of the template to remove
     * param sCode    String  the code of the template to remove
     */
    private void removeTemplate(RecordType rectype, String sCode)
    {
        template.Entry entry = template.getEntry(rectype, sCode);
        template.removeEntry(entry);

        TemplateListModel model = m_hPreferredModel.get(
                rectype);

        // An entry lives in only one of the two models for its type, so it is removed from the
        // preferred model if there and from the other model otherwise.
        if (model.contains(entry))
        {
            model.removeElement(entry);
        }
        else
        {
            model = m_hOtherModel.get(rectype);
            model.removeElement(entry);
        }
    }

    /**
     * Inserts the given template in the list associated with its RecordType.
     *
     * param miltemplate  MilTemplate  the template to add
     */
    private void insertTemplate(MilTemplate miltemplate)
    {
        template.addEntry(miltemplate.getRecordType(), miltemplate.getCode(),
                          miltemplate.getDesc());

        TemplateListModel model = m_hPreferredModel.get(
                miltemplate.getRecordType());

        // getCurrentSettings treats an empty preferred model as falling back to the other model.
        // So a new entry goes into the preferred model only when that list already has entries or
        // is the active list; otherwise it goes into the other model.
        if ((model.getSize() > 0) || (m_SelectedList == m_PreferredList))
        {
            model.addElement(template.getEntry(miltemplate.getRecordType(),
                                               miltemplate.getCode()));
        }
        else
        {
            model = m_hOtherModel.get(
                    miltemplate.getRecordType());

            model.addElement(template.getEntry(miltemplate.getRecordType(),
                                               miltemplate.getCode()));
        }
    }

    /**
     * Shows the popup menu.
     * @param p Point position on the list
     * @param list JList the list
     */
    public void showPopupMenu(Point p, JList list)
    {
        int index = list.locationToIndex(p);
        // -1 when the list is empty.
        if (index < 0)
        {
            return;
        }

        // Selecting the row under the pointer and making its list the active one lets the popup
        // actions, which read m_SelectedList, act on that row.
        list.setSelectedIndex(index);
        m_SelectedList = list;
        if (m_PopupMenu != null)
        {
            m_PopupMenu.show(list, new Double(p.getX()).intValue(),
                             new Double(p.getY()).intValue());
        }
    }

    /*
     *
     * FocusMove the action for moving focus btn 2 list components
     */
    public class FocusMove
        extends AbstractAction
    {
        private JComponent im_target;

        public FocusMove(JComponent comp)
        {
            im_target = comp;
        }

        public void actionPerformed(ActionEvent e)
        {
            im_target.requestFocus();
        }
    }

    /*
     *
     * ElementMove the action for moving elements 2 list components
     */
    public class ElementMove
        extends AbstractAction
    {
        private JList im_from;
        private JList im_to;

        public ElementMove(JList fromList, JList toList)
        {
            im_from = fromList;
            im_to = toList;
        }

        public void actionPerformed(ActionEvent e)
        {
            moveSelection(im_from, im_to);
        }
    }

    /**
     * A custom cell renderer for the list cells.
     */
    public class EntryCellRenderer
        extends JPanel
        implements ListCellRenderer
    {
        private JLabel code = new JLabel();
        private JLabel desc = new JLabel();

        public EntryCellRenderer()
        {
            // Opaque so the background set for each cell is painted.
            setOpaque(true);
            setLayout(new FlowLayout(FlowLayout.LEFT));

            add(code);
            add(desc);

            // The code label is fixed at 75 pixels wide and one line of the default font high, so
            // the descriptions line up in a column.
            FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(getFont());
            int nHeight = fm.getHeight();
            //initial width = 75 so the desc's line up nicely
            code.setPreferredSize(new Dimension(75, nHeight));
        }

        /*
         * Shows the code and description of the template entry,
         * highlighted only when selected in the active list.
         */
        public Component getListCellRendererComponent(JList list, Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus)
        {
            code.setText(((template.Entry) value).getCode());
            desc.setText(((template.Entry) value).getDesc());

            // Only the list that last had focus shows its selection highlighted; focusGained
            // repaints the other list so its highlight clears.
            if (isSelected && list == m_SelectedList)
            {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            }
            else
            {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }

            return this;
        }
    }

    /**
     * A renderer for the RecordTypes.
     */
    public class RecordTypeListCellRenderer
        extends BasicComboBoxRenderer
    {
        public Component getListCellRendererComponent(
            JList list, Object value, int index, boolean isSelected,
            boolean cellHasFocus)
        {
            // Other values, such as null, are passed through unchanged.
            if (value instanceof RecordType)
            {
                value = ((RecordType) value).getDisplay();
            }
            JLabel lbl = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if (!ltr)
            {
                lbl.setHorizontalAlignment(SwingConstants.RIGHT);
            }
            return lbl;
        }
    }

    /**
     * The model used by the lists.  Keeps the entries sorted by code,
     * with codes starting with "_" last, and optionally limits the
     * number of entries.
     */
    public class TemplateListModel
        extends DefaultListModel
    {
        /**
         * -1 means no limit, since getSize() never equals it. Otherwise addElement refuses the
         * element with a warning once the size reaches exactly this value, e.g. the 151st
         * preferred entry. Only addElement applies the cap and the sorting; inherited inserts such
         * as add(int, Object) bypass both.
         */
        private int m_nMax;

        public TemplateListModel()
        {
            super();
            m_nMax = -1;
        }

        public TemplateListModel(int nMax)
        {
            super();
            m_nMax = nMax;
        }

        /**
         * addElement in order
         * @param obj Object
         */
        public void addElement(Object obj)
        {
            //only add if less than max preferred templates.
            if (getSize() == m_nMax)
            {
                //the list is full, so warn the user.
                milmsgbox dlg = new milmsgbox("Warning");
                dlg.addMessage(milstring.getInstance().getString(
                    "Cannot add template. Maximum preferred templates reached"));
                dlg.showDialog(m_SettingsPanel);
                return;
            }
            template.Entry newObj = (template.Entry) obj;
            String sNewCode = newObj.getCode().toLowerCase();

            for (int i = 0; i < getSize(); i++)
            {
                String sCode = ((template.Entry) getElementAt(i)).getCode().
                    toLowerCase();
                // The existing code is the first argument, so the new entry is placed before the
                // first existing code that sorts after it, and equal codes end up after the
                // existing ones. Example: adding "c" to ["a","b","_x"] inserts at index 2.
                if (compare(sCode, sNewCode) > 0)
                {
                    add(i, newObj);
                    return;
                }
            }
            super.addElement(newObj);
        }

        public int compare(String a, String b)
        {
            // Plain compareTo would put "_" ahead of lowercase letters, so codes starting with "_"
            // are forced after all others, e.g. "b" before "_a". Both codes arrive lowercased from
            // addElement.
            if (a.startsWith("_") == b.startsWith("_"))
            {
                return a.compareTo(b);
            }
            else
            {
                return a.startsWith("_") ? 1 : -1;
            }
        }

    }

    /**
     * Set by actionPerformed and cleared only through setTemplateChanged.
     */
    public boolean isTemplateChanged()
    {
        return m_bTemplateChanged;
    }

    public void setTemplateChanged(boolean bool)
    {
        m_bTemplateChanged = bool;
    }

    // implements the ActionListener interface
    public void actionPerformed(ActionEvent ae)
    {
        Object obj = ae.getSource();

        // Changing the record type only switches the displayed lists. Every other source marks the
        // templates as changed, even when nothing was actually moved.
        if (obj != m_RecordTypeCob)
        {
            m_bTemplateChanged = true;
        }

        if (obj == m_AddBtn)
        {
            moveSelection(m_OtherList, m_PreferredList);
        }
        else if (obj == m_RemoveBtn)
        {
            moveSelection(m_PreferredList, m_OtherList);
        }
        else if (obj == m_RecordTypeCob)
        {
            updateLists();
        }

        else if (obj == m_EditBtn)
        {
            // Edit, View and Delete act only when the active list has a selection.
            if (m_SelectedList.getSelectedIndex() >= 0)
            {
                launchSelectedEntry(m_SelectedList, true);
            }
        }

        else if (obj == m_ViewBtn)
        {
            if (m_SelectedList.getSelectedIndex() >= 0)
            {
                launchSelectedEntry(m_SelectedList, false);
            }
        }

        else if (obj == m_NewBtn)
        {
            newTemplate();
        }
        else if (obj == m_DeleteBtn)
        {
            if (m_SelectedList.getSelectedIndex() >= 0)
            {
                deleteSelected(m_SelectedList);
            }
        }
    }

    /*
     * Returns whether any selected entry is a default template
     * (code starting with "_").
     * @return boolean true (selected) else (not)
     */
    private boolean isSelectedDefault()
    {
        Object[] objs = m_SelectedList.getSelectedValues();

        for (int i = 0; i < objs.length; i++)
        {
            template.Entry entry = (template.Entry) objs[i];
            if (entry.getCode().startsWith("_"))
                return true;
        }
        return false;
    }

    /**
     * update buttons' enabled state
     */
    private void updateButtons()
    {
        int nRowsSelected = m_SelectedList.getSelectedIndices().length;
        // Edit and View need exactly one selected row. Delete needs at least one, and none of them
        // may have a code starting with "_".
        m_EditBtn.setEnabled(nRowsSelected == 1 && canEdit());
        m_ViewBtn.setEnabled(nRowsSelected == 1 && canView());
        m_DeleteBtn.setEnabled(nRowsSelected >= 1 && canDelete() &&
                               !isSelectedDefault());
        m_NewBtn.setEnabled(canCreate());

        // The popup actions are enabled on permission alone; right-clicking selects a single row
        // before the menu shows.
        m_ViewTemplateActn.setEnabled(canView());
        m_EditTemplateActn.setEnabled(canEdit());
        m_DeleteTemplateActn.setEnabled(canDelete() && !isSelectedDefault());
    }

    /////////////////////////////////// implements the ListSelectionListener //////////////////////////////////
    // change the state of the buttons based on selected rows
    public void valueChanged(ListSelectionEvent e)
    {
        /*updateButtons() should only be invoked when the user has finished
         * making his multiSelection.
         */
        if (!e.getValueIsAdjusting())
            updateButtons();
    }

    /////////////////////////////////// implements the MouseListener ///////////////////////////////////
    // handle the mouse click on either jlist
    public void mouseClicked(MouseEvent e)
    {
        if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e))
        {
            // A double-click asks for edit; launchSelectedEntry falls back to view without edit
            // permission.
            launchSelectedEntry((JList)e.getSource(), true);
        }
        if (SwingUtilities.isRightMouseButton(e))
        {
            showPopupMenu(e.getPoint(), (JList) e.getSource());
        }
    }

    // implements these methods because they are in the MouseListener interface
    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    public void mousePressed(MouseEvent e)
    {
    }

    public void mouseReleased(MouseEvent e)
    {
    }

    /////////////////////////////////////// implements the KeyListener ///////////////////////////////////////
    public void keyPressed(KeyEvent e)
    {

    }

    public void keyReleased(KeyEvent e)
    {

    }

    // handle the key pressed event on one of the JLists
    public void keyTyped(KeyEvent e)
    {
        // Alt-modified keys are left alone so they do not also jump within the list.
        if (e.isAltDown())
        {
            return;
        }

        findFirstMatch((JList) e.getSource(), e.getKeyChar());
    }

    ////////////////////////////////////// implements the FocusListener //////////////////////////////////////
    // record a context switch to a JList component(Preferred or Other)
    public void focusGained(FocusEvent e)
    {
        Object source = e.getSource();

        if (source instanceof JList)
        {
            // The last-focused list is the target of the Edit, View and Delete buttons and of the
            // popup actions.
            m_SelectedList = (JList) source;
            updateButtons();
            if (m_SelectedList == m_PreferredList)
            {
                m_OtherList.revalidate();
                m_OtherList.repaint();
            }
            else if (m_SelectedList == m_OtherList)
            {
                m_PreferredList.revalidate();
                m_PreferredList.repaint();
            }
        }
    }

    public void focusLost(FocusEvent e)
    {
    }

    ///////////////////////////////////// implements the recordlistener //////////////////////////////
    // record listener to listen to record event fired from TemplateEditor panel
    public void recordAction(recordevent e)
    {
        Object obj = e.getSource();
        MilTemplate miltemplate = (MilTemplate) e.getData();

        if (obj instanceof TemplateEditorPanel)
        {
            switch (e.getID())
            {
            // editor closed: close the template and release its lock
            case recordevent.QUIT:
                // The template is taken from the panel rather than from the event data.
                miltemplate = ((TemplateEditorPanel) obj).getTemplate();
                miltemplate.close();
                TemplateUtils.unlockTemplate(miltemplate.getRecordType(),
                                             miltemplate.getCode());

                break;

            // template removed
            case recordevent.DELETE:
                removeTemplate(miltemplate.getRecordType(),
                               miltemplate.getCode());

                break;

            // template saved: replace any entry stored under the saved code
            case recordevent.REPLACED:

                template.Entry entry = template.getEntry(miltemplate.
                    getRecordType(), miltemplate.getSavedCode());

                if (entry == null)
                {
                    insertTemplate(miltemplate);
                }
                else
                {
                    // Removing the entry under the saved code and inserting the template again
                    // re-sorts it under its current code and description. It also re-applies the
                    // preferred/other placement of insertTemplate.
                    removeTemplate(miltemplate.getRecordType(),
                                   miltemplate.getSavedCode());
                    insertTemplate(miltemplate);
                }

                break;

            default:
                break;
            }
        }
    }

    protected class ViewTemplateAction
        extends iiiaction
    {

        protected ViewTemplateAction()
        {
            super("ViewTemplate", "View Template");
        }

        public void actionPerformed(ActionEvent e)
        {
            // m_SelectedList is the list that was right-clicked, set by showPopupMenu.
            launchSelectedEntry(m_SelectedList, false);
        }
    }

    protected class EditTemplateAction
        extends iiiaction
    {
        protected EditTemplateAction()
        {
            super("EditTemplate", "Edit Template");
        }

        public void actionPerformed(ActionEvent e)
        {
            launchSelectedEntry(m_SelectedList, true);
        }
    }

    protected class DeleteTemplateAction
        extends iiiaction
    {
        protected DeleteTemplateAction()
        {
            super("DeleteTemplate", "Delete Template");
        }

        public void actionPerformed(ActionEvent e)
        {
            deleteSelected(m_SelectedList);
        }
    }
}
