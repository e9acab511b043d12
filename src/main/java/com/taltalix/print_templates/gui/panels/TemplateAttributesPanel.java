/*
 * Builds and runs a modal dialog that collects a print template's attributes: a family name, a
 * description, one or more chosen files and, depending on the output type, a language, a delivery
 * method and a paper size. The constructors build the components in pack, wire the listeners and
 * then hide the rows the output type does not use; the single-family constructor also fills the
 * fields from that family. Each edit to a watched field re-runs validateFields, which turns the OK
 * button on or off. showDialog blocks on the modal dialog, reads the cancelled flag set by the
 * button actions and, if the user did not cancel, returns a TemplateAttributes built from the
 * fields, but only when it reports itself valid.
 */
package com.taltalix.print_templates.gui.panels;

import com.taltalix.AppContext;
import com.taltalix.SierraJComboBox;
import com.taltalix.SierraJFileChooser;
import com.taltalix.SierraJTextField;
import com.taltalix.computil;
import com.taltalix.iiitextfield;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.print_templates.DispositionType;
import com.taltalix.print_templates.MildataProtocols;
import com.taltalix.print_templates.OutputType;
import com.taltalix.print_templates.gui.TemplateFamily;
import com.taltalix.print_templates.template.OutputTemplate;
import com.taltalix.print_templates.template.TemplateAttributes;
import com.taltalix.sierraweb.ui.validation.Rule;
import com.taltalix.sierraweb.util.SWZipExpander;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This class prompts the user for the attributes to associate with a template.
 * For new families, the user enters the family name and a description and
 * chooses the associated attributes, which may include the language,
 * disposition type, and paper size, depending on the output type. When adding
 * a version of an existing template family, the family is taken from the
 * drop-down list and the user selects the matching template file(s).
 * <p>
 * A minimal usage of this class is as follows: <code><pre>
 *  TemplateAttributesPanel attributesPanel =
 *      new TemplateAttributesPanel(lastdir, outputType, templateFamilyList);
 *  TemplateAttributes templateAttributes = attributesPanel.showDialog(parent);
 *  lastdir = attributesPanel.getLastDir();
 *  if (templateAttributes == null)
 *      process cancelled or invalid attributes entered...
 *  else
 *      process TemplateAttributes object...
 * </pre></code>
 *
 */


public class TemplateAttributesPanel
    extends JPanel
{
    /**
     * Shared instance used to look up the display strings for the combo box entry, the language
     * entry and the dialog title.
     */
    private static final milstring ms = milstring.getInstance();
    /**
     * Letters and digits only; the name field accepts no other keys.
     */
    private static final String VALID_CHARS =
        "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /**
     * Starting folder for the file chooser, replaced by the chooser's current folder after each
     * approved selection and read back by callers through getLastDir.
     */
    private String lastDir;
    private OutputType outputType;
    /**
     * Non-null only in new-family mode; getTemplateFamilyComboBoxOptions uses it to decide which
     * entries the combo box offers.
     */
    private List<TemplateFamily> templateFamilyList = null;
    /**
     * Set only by the add-alternative constructor and null in new-family mode.
     */
    private TemplateFamily templateFamily = null;
    /**
     * Stays null until the user approves a file selection, so attributes built before browsing
     * carry no files.
     */
    private File[] physicalTemplateFiles;

    /**
     * Starts true, so closing the window without pressing OK or Cancel is reported as a cancel.
     */
    private boolean cancelled = true;

    // data fields
    private JLabel templateFamilyNameLabel;
    private iiitextfield templateFamilyNameField;
    /**
     * Holds either the String entry for a new family or TemplateFamily objects;
     * UpdateTemplateFamilyComboBox tells them apart by type.
     */
    private JComboBox templateFamilyComboBox;
    private JLabel descriptionLabel;
    private iiitextfield descriptionField;
    /**
     * Blank label that fills the third grid column of the description row so that every row has
     * three cells.
     */
    private JLabel descriptionFiller;
    private JLabel templateFilesLabel;
    private JTextField templateFilesField;
    private JButton browseFilesButton;
    /**
     * The three spacers make an empty row that separates the optional attribute rows;
     * hideIrrelevantComponents hides it when none of those rows is shown.
     */
    private JLabel filler1;
    private JLabel filler2;
    private JLabel filler3;
    private JLabel languageLabel;
    private JComboBox languageComboBox;
    private JLabel languageFiller;
    private JLabel dispositionTypeLabel;
    private JComboBox dispositionTypeComboBox;
    private JLabel dispositionTypeFiller;
    private JLabel paperSizeLabel;
    private JTextField paperSizeField;
    private JLabel paperSizeFiller;
    private JButton okButton;
    private JButton cancelButton;

    /**
     * Non-null only while showDialog's dialog exists; closeDialog sets it back to null.
     */
    private JDialog dialog = null;

//--------------
// Constructors
//--------------
    /**
     * Displays a dialog which allows the user to enter a new
     * TemplateAttributes object (in the case of showing that dialog being the
     * only public method called in this class).
     *
     * @param   templateFamilyList
     *              A list of existing TemplateFamily objects for the output
     *              type.
     */
    public TemplateAttributesPanel(String lastDir, OutputType outputType,
        List<TemplateFamily> templateFamilyList)
    {
        // The order matters: pack creates the components that setupEventHandling and
        // hideIrrelevantComponents then use, so calling either one first would dereference null
        // fields.
        super(new GridBagLayout());
        this.lastDir = lastDir;
        this.outputType = outputType;
        this.templateFamilyList = templateFamilyList;
        pack();
        setupEventHandling();
        hideIrrelevantComponents();
    }

    /**
     * Displays a dialog which allows the user to add an alternative template to
     * an existing template family.
     */
    public TemplateAttributesPanel(String lastDir, OutputType outputType,
        TemplateFamily templateFamily)
    {
        super(new GridBagLayout());
        this.lastDir = lastDir;
        this.outputType = outputType;
        this.templateFamily = templateFamily;
        pack();
        setupEventHandling();
        hideIrrelevantComponents();
        // Passes false because no dialog exists yet, and a true flag would call pack on the null
        // dialog. The combo box holds only the given family, so this copies its name into the
        // locked name field.
        UpdateTemplateFamilyComboBox(false);
    }

//--------------------
// Private Operations
//--------------------
    private void layoutComponents()
    {
        // Every row has three cells: a label with gridwidth 1, a field with RELATIVE width, and a
        // REMAINDER cell that ends the row, so the insets are reset before each row.
        GridBagConstraints c = new GridBagConstraints();

        c.anchor = GridBagConstraints.NORTH;
        c.fill = c.HORIZONTAL;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.insets.left = 5;
        c.insets.top = 5;
        c.insets.right = 5;
        c.insets.bottom = 0;
        add(templateFamilyNameLabel, c);
        c.insets.left = 0;
        c.gridwidth = GridBagConstraints.RELATIVE;
        add(templateFamilyNameField, c);
        c.insets.left = 0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        // When the output type has no attributes the combo box is never added, and a blank label
        // takes its cell; the box is still built and keeps its listener.
        if (outputType.hasNoAttributes())
        {
            add(new JLabel(" "), c);
        }
        else
        {
            add(templateFamilyComboBox, c);
        }
        c.gridwidth = 1;
        c.insets.left = 5;
        c.insets.top = 5;
        c.insets.right = 5;
        c.insets.bottom = 0;
        add(descriptionLabel, c);
        c.gridwidth = GridBagConstraints.RELATIVE;
        c.insets.left = 0;
        add(descriptionField, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets.left = 0;
        add(descriptionFiller, c);
        c.gridwidth = 1;
        c.insets.left = 5;
        c.insets.top = 5;
        c.insets.right = 5;
        c.insets.bottom = 0;
        add(templateFilesLabel, c);
        c.gridwidth = GridBagConstraints.RELATIVE;
        c.insets.left = 0;
        add(templateFilesField, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets.left = 0;
        add(browseFilesButton, c);
        c.gridwidth = 1;
        c.insets.left = 5;
        c.insets.top = 10;
        c.insets.right = 5;
        c.insets.bottom = 0;
        add(filler1, c);
        c.gridwidth = GridBagConstraints.RELATIVE;
        c.insets.left = 0;
        add(filler2, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets.left = 0;
        add(filler3, c);
        c.gridwidth = 1;
        c.insets.left = 5;
        c.insets.top = 5;
        c.insets.right = 5;
        c.insets.bottom = 0;
        add(languageLabel, c);
        c.gridwidth = GridBagConstraints.RELATIVE;
        c.insets.left = 0;
        add(languageComboBox, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets.left = 0;
        add(languageFiller, c);
        c.gridwidth = 1;
        c.insets.left = 5;
        c.insets.top = 5;
        c.insets.right = 5;
        c.insets.bottom = 0;
        add(dispositionTypeLabel, c);
        c.gridwidth = GridBagConstraints.RELATIVE;
        c.insets.left = 0;
        add(dispositionTypeComboBox, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets.left = 0;
        add(dispositionTypeFiller, c);
        c.gridwidth = 1;
        c.insets.left = 5;
        c.insets.top = 5;
        c.insets.right = 5;
        c.insets.bottom = 0;
        add(paperSizeLabel, c);
        c.gridwidth = GridBagConstraints.RELATIVE;
        c.insets.left = 0;
        add(paperSizeField, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets.left = 0;
        add(paperSizeFiller, c);
        // gridwidth is still REMAINDER from the last row, so the buttons panel spans the full
        // width, and a gridheight of REMAINDER makes it the last row.
        c.gridheight = GridBagConstraints.REMAINDER;
        c.insets.left = 5;
        c.insets.top = 20;
        c.insets.right = 5;
        c.insets.bottom = 5;
        JPanel buttonsPanel = new JPanel(new FlowLayout());
        buttonsPanel.add(okButton);
        buttonsPanel.add(cancelButton);
        add(buttonsPanel, c);
    }

    /**
     * Must run after pack, because every component it registers a listener on is created there.
     */
    private void setupEventHandling()
    {
        // events for controls that allow dynamic validation
        templateFamilyComboBox.addActionListener(
            new TemplateFamilyComboBoxAction());
        // The three button listeners drive browsing, closing and the cancelled flag; the shared
        // document listener below re-validates on every text change.
        browseFilesButton.addActionListener(new BrowseFilesButtonAction());
        okButton.addActionListener(new OkButtonAction());
        cancelButton.addActionListener(new CancelButtonAction());
        DocumentListener listener = new FieldDocumentListener();
        templateFamilyNameField.getDocument().addDocumentListener(listener);
        // Limits typed input to letters and digits and to at most 10 characters.
        templateFamilyNameField.setAcceptKeys(VALID_CHARS);
        templateFamilyNameField.setMaxLength(10);

        // With the web skin, the same character and length limits are also registered as a
        // validation rule through AppContext.
        if(AppContext.isWebSkin()) {
            Rule rule = Rule.builder().cancelType(true)
                .validChars("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789")
                .maxLength(10)
                .build();
            AppContext.addValidationRule(templateFamilyNameField, rule);
        }

        descriptionField.getDocument().addDocumentListener(listener);
        descriptionField.setMaxLength(20);
        // The files field cannot be edited, but setText from the browse action still fires this
        // listener, which is how picking files can enable OK.
        templateFilesField.getDocument().addDocumentListener(listener);
        paperSizeField.getDocument().addDocumentListener(listener);
    }

    /**
     * Options for the combo box. In new-family mode the entry for a new family comes first and is
     * followed by the existing families. In the other mode the only entry is the given family.
     */
    private Vector getTemplateFamilyComboBoxOptions()
    {
        Vector v = new Vector();
        if (templateFamilyList != null)
        {
            v.add(ms.getString("New template family"));
            v.addAll(templateFamilyList);
            return v;
        }
        else // only the single given template family
        {
            v.add(templateFamily);
            return v;
        }
    }

    /**
     * Builds the language choices from the colon-separated IIILANGLIST value, always starting with
     * a NONE entry whose internal name is "NONE". Example: "eng:fre" gives three entries, NONE,
     * eng and fre, and the last two use the same text for display and internal name. A null, empty
     * or all-space value gives only the NONE entry.
     */
    private Language[] getLanguageList()
    {
        String iiiLangList = MildataProtocols.getEnv("IIILANGLIST");
        String[] array;
        if (iiiLangList == null)
        {
            array = new String[0];
        }
        else
        {
            iiiLangList = iiiLangList.trim();
            if (iiiLangList.length() == 0)
            {
                array = new String[0];
            }
            else
            {
                array = iiiLangList.split(":");
            }
        }
        // One slot more than the parsed names, so the NONE entry can sit at index 0.
        Language[] newArray = new Language[array.length + 1];
        newArray[0] = new Language(ms.getString("NONE"), "NONE");
        for (int i = 0; i < array.length; i++)
        {
            newArray[i + 1] = new Language(array[i], array[i]);
        }
        return newArray;
    }

    /**
     * Creates every component, lays them out and sets the starting enabled state; it must run
     * before any listener is added or any row is hidden.
     */
    private void pack()
    {
        // set the layout border
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // create components
        templateFamilyNameField
          = new iiitextfield(16);

        String labelName;
        // Output types without attributes only ever create a new family, so the label says so.
        if (outputType.hasNoAttributes())
            labelName = "New &template family name:";
        else
            labelName = "&Template family name:";

        templateFamilyNameLabel = computil.getJLabelFor(
            labelName, templateFamilyNameField);
        templateFamilyComboBox = new SierraJComboBox(
            getTemplateFamilyComboBoxOptions());
        // With one entry there is no real choice. That happens with an empty family list, where
        // only the new-family entry exists, or with the single given family, so the box is
        // disabled.
        templateFamilyComboBox.setEnabled(
            templateFamilyComboBox.getItemCount() > 1);
        templateFamilyNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);

        descriptionField
          = new iiitextfield(16);
        descriptionLabel = computil.getJLabelFor(
           "&Description:", descriptionField);
        descriptionLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        descriptionFiller = new JLabel(" ");

        templateFilesField = new SierraJTextField(16);
        templateFilesLabel = computil.getJLabelFor(
            "Template files:", templateFilesField);
        templateFilesLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        browseFilesButton = computil.getJButton("&Browse");

        filler1 = new JLabel(" ");
        filler2 = new JLabel(" ");
        filler3 = new JLabel(" ");

        languageComboBox = new SierraJComboBox(getLanguageList());
        languageLabel = computil.getJLabelFor("&Language:", languageComboBox);
        languageLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        languageFiller = new JLabel(" ");

        dispositionTypeComboBox = new SierraJComboBox(
            DispositionType.getDispositionTypes());
        dispositionTypeLabel = computil.getJLabelFor(
            "Delivery &Method:", dispositionTypeComboBox);
        dispositionTypeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        dispositionTypeFiller = new JLabel(" ");

        paperSizeField
          = new SierraJTextField(16);
        paperSizeLabel = computil.getJLabelFor("Paper size:", paperSizeField);
        paperSizeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        paperSizeFiller = new JLabel(" ");

        okButton = computil.getJButton("&OK");
        cancelButton = computil.getJButton("&Cancel");

        // lay them out
        layoutComponents();

        // initial sensitivity
        templateFilesField.setEnabled(false);
        // OK starts disabled because name, description and files are all empty until the user
        // fills them.
        okButton.setEnabled(false);
    }

//---------------
// Inner Classes
//---------------
    // The following classes are used to perform screen updates upon events and
    // for internal validation.
    private class FieldDocumentListener
        implements DocumentListener
    {
        public void insertUpdate(DocumentEvent e)
        {
            validateFields();
        }

        public void changedUpdate(DocumentEvent e)
        {
            validateFields();
        }

        public void removeUpdate(DocumentEvent e)
        {
            validateFields();
        }
    }

    private class TemplateFamilyComboBoxAction
        implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            UpdateTemplateFamilyComboBox(true);
        }
    }

    private class BrowseFilesButtonAction
        implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            JFileChooser fileChooser = new SierraJFileChooser(lastDir);
            fileChooser.setMultiSelectionEnabled(true);
            // The panel is passed as the parent so the chooser opens over this dialog.
            int response = fileChooser.showOpenDialog(TemplateAttributesPanel.this);
            if (response != fileChooser.APPROVE_OPTION)
            {
                return;
            }
            // lastDir is updated only on approval, so a cancelled chooser keeps the previous
            // folder.
            lastDir = fileChooser.getCurrentDirectory().getAbsolutePath();
            physicalTemplateFiles = fileChooser.getSelectedFiles();
            // With the web skin, the selected files are passed to SWZipExpander, and its getFiles
            // result replaces the selection.
            if(AppContext.isWebSkin()) {
                SWZipExpander sw = new SWZipExpander(physicalTemplateFiles);
                physicalTemplateFiles = sw.getFiles();
            }

            // show the selected file names; the field's document listener
            // revalidates the fields
            StringBuilder buf = new StringBuilder();
            boolean first = true;
            // Joins the file names with commas for display. Example: a.rtf and b.rtf give "a.rtf,
            // b.rtf". An empty selection gives an empty string, which keeps OK disabled.
            for (File file : physicalTemplateFiles)
            {
                if (first)
                {
                    first = false;
                }
                else
                {
                    buf.append(", ");
                }
                buf.append(file.getName());
            }
            templateFilesField.setText(buf.toString());
        }
    }

    private class OkButtonAction
        implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // do data validation later
            cancelled = false;
            // The modal setVisible call in showDialog returns once the dialog is hidden, and
            // showDialog then reads the flag.
            closeDialog();
        }
    }

    private class CancelButtonAction
        implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            cancelled = true;
            closeDialog();
        }
    }

//----------------
// Public Methods
//----------------
    public boolean isCancelled()
    {
        return cancelled;
    }

    /**
     * Returns the directory the user last selected files from.
     */
    public String getLastDir()
    {
        return lastDir;
    }

    /**
     * Builds the result from the current fields. The name and description are trimmed, but the
     * paper size is taken as typed. Attributes the output type cannot have get the fixed values
     * "NONE", DispositionType.ANY and "ANY", and the result is never marked as default.
     */
    private TemplateAttributes getEnteredTemplateAttributes()
    {
        TemplateAttributes attributes = new TemplateAttributes(outputType);
        attributes.setTemplateFamilyName(
            templateFamilyNameField.getText().trim());
        attributes.setDescription(descriptionField.getText().trim());
        attributes.setPhysicalTemplateFiles(physicalTemplateFiles);
        if (outputType.canHaveAssociatedLanguages())
        {
            // Records the internal name of the selected entry.
            attributes.setLanguage(
                ((Language) languageComboBox.getSelectedItem()).getInternalName());
        }
        else
        {
            attributes.setLanguage("NONE");
        }
        if (outputType.canHaveAssociatedDispositionTypes())
        {
            attributes.setDispositionType((DispositionType)
                dispositionTypeComboBox.getSelectedItem());
        }
        else
        {
            attributes.setDispositionType(DispositionType.ANY);
        }
        if (outputType.canHaveAssociatedPaperSizes())
        {
            attributes.setPaperSize(paperSizeField.getText());
        }
        else
        {
            attributes.setPaperSize("ANY");
        }
        attributes.setDefault(false);
        return attributes;
    }

    /**
     * Does nothing once dialog is null, so it can run both from a button action and again from
     * showDialog.
     */
    private void closeDialog()
    {
        if (dialog != null)
        {
            dialog.setVisible(false);
            dialog.dispose();
            dialog = null;
        }
    }

    // Hides any fields not valid for their respective output types (language
    // for output types that cannot have languages, etc.)
    private void hideIrrelevantComponents()
    {
        boolean visible = outputType.canHaveAssociatedLanguages();
        languageLabel.setVisible(visible);
        languageComboBox.setVisible(visible);
        languageFiller.setVisible(visible);

        visible = outputType.canHaveAssociatedDispositionTypes();
        dispositionTypeLabel.setVisible(visible);
        dispositionTypeComboBox.setVisible(visible);
        dispositionTypeFiller.setVisible(visible);

        visible = outputType.canHaveAssociatedPaperSizes();
        paperSizeLabel.setVisible(visible);
        paperSizeField.setVisible(visible);
        paperSizeFiller.setVisible(visible);

        visible = outputType.canHaveAssociatedLanguages()
                || outputType.canHaveAssociatedDispositionTypes()
                || outputType.canHaveAssociatedPaperSizes();
        filler1.setVisible(visible);
        filler2.setVisible(visible);
        filler3.setVisible(visible);
    }

    /**
     * OK is enabled only when the name, description and files text are all non-blank after
     * trimming, and also the paper size when its field is visible. That check relies on
     * hideIrrelevantComponents having set the visibility.
     */
    private void validateFields()
    {
        boolean enable = templateFamilyNameField.getText().trim().length() > 0
            && descriptionField.getText().trim().length() > 0
            && templateFilesField.getText().trim().length() > 0;
        if (enable && paperSizeField.isVisible())
        {
            enable = paperSizeField.getText().trim().length() > 0;
        }
        okButton.setEnabled(enable);
    }

    /**
     * Displays this TemplateAttributesPanel dialog in the center of the parent
     * window.
     */
    public TemplateAttributes showDialog(Container parent)
    {
        // Returns null when the parent has no window, or when that window is neither a Frame nor a
        // Dialog; in both cases nothing is shown.
        Component window = milmsgbox.getWindowForComponent(parent);
        if (window == null)
            return null;
        String title = ms.getString("New Print Template Attributes");
        if (window instanceof Frame)
            dialog = new JDialog((Frame) window, title, true);
        else if (window instanceof Dialog)
            dialog = new JDialog((Dialog) window, title, true);
        else
            return null; // invalid state
        dialog.add(this);
        dialog.pack();
        dialog.setSize(dialog.getPreferredSize());
        computil.centerWindow(dialog);
        // Blocks until the dialog is hidden, either by a button or by the window's close control.
        dialog.setVisible(true); // this is a modal dialog
        // Disposes the dialog when the user closed it with the window control, because the button
        // actions are the only other path that disposes it.
        closeDialog();
        if (isCancelled())
            // return null so that calling method does not have to worry unless
            // they want to do something with whether the user cancelled or not
            return null;
        TemplateAttributes attributes = getEnteredTemplateAttributes();
        // Even after OK, attributes that fail their own check give null, so callers cannot tell
        // that case from a cancel.
        if (!attributes.isValid())
        {
            return null;
        }
        return attributes;
    }

    /**
     * Syncs the fields with the combo box selection. The new-family entry clears the name and
     * description and unlocks them for input. An existing family locks the name to its family name
     * and hides the description row. With dialogInited true it also re-packs the open dialog so
     * that it fits the changed rows.
     */
    private void UpdateTemplateFamilyComboBox(boolean dialogInited)
    {
        Object selectedItem = templateFamilyComboBox.getSelectedItem();
        // if user has selected the "New template family" option, simply clear
        // the name and description fields and prepare them for input
        if (selectedItem instanceof String) {
            templateFamilyNameField.setText("");
            templateFamilyNameField.setEnabled(true);
            descriptionLabel.setVisible(true);
            descriptionField.setVisible(true);
            descriptionField.setText("");
            descriptionFiller.setVisible(true);
        } else { // otherwise, we are dealing with an existing template family
            TemplateFamily templateFamily = (TemplateFamily) selectedItem;
            templateFamilyNameField.setText(templateFamily.getFamilyName());
            templateFamilyNameField.setEnabled(false);
            descriptionLabel.setVisible(false);
            descriptionField.setVisible(false);
            descriptionFiller.setVisible(false);
            // use the description of the first physical template
            List<OutputTemplate> physicalTemplates
                = templateFamily.getTemplates();
            // The hidden description is still filled, from the family's first template, so
            // validateFields sees it as non-blank. List.get throws if the family has no templates.
            descriptionField.setText(physicalTemplates.get(0).getDescription());
            boolean defaultSet = false;
            // find whether a default template exists
            for (OutputTemplate template : physicalTemplates)
            {
                if (template.isDefaultAttributeTemplate())
                {
                    defaultSet = true;
                    break;
                }
            }
        }
        // Only the combo box action passes true; the constructor runs before any dialog exists.
        if (dialogInited)
        {
            invalidate();
            dialog.pack();
            dialog.setSize(dialog.getPreferredSize());
        }
    }

    /**
     * This class is used to represent internally-known language names and
     * associated internationalized names in a language combo box.
     */
    private class Language
    {
        private String internationalName;
        private String internalName;

        public Language(String internationalName, String internalName)
        {
            this.internationalName = internationalName;
            this.internalName = internalName;
        }

        public String toString()
        {
            return internationalName;
        }

        public String getInternalName()
        {
            return internalName;
        }
    }
}
// End of TemplateAttributesPanel class
