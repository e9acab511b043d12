/*
 * Lets the user edit a template's language, delivery method and paper size in a modal dialog and
 * returns the entered values as a new TemplateAttributes. The constructor must run pack, then
 * setupEventHandling, then hideIrrelevantComponents: pack creates every component the other two
 * touch, and the paper field's visibility, set last, decides whether validateFields counts that
 * field. Each change in either combo box or the paper field runs validateFields again, which
 * enables OK only when a value differs from the template. showDialog blocks on the modal dialog.
 * After OK it reads the controls into attributes; after Cancel or the close button it returns
 * null.
 */
package com.taltalix.print_templates.gui.panels;

import com.taltalix.SierraJComboBox;
import com.taltalix.SierraJTextField;
import com.taltalix.computil;
import com.taltalix.milmsgbox;
import com.taltalix.milstring;
import com.taltalix.print_templates.DispositionType;
import com.taltalix.print_templates.MildataProtocols;
import com.taltalix.print_templates.OutputType;
import com.taltalix.print_templates.template.OutputTemplate;
import com.taltalix.print_templates.template.TemplateAttributes;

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

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class TemplateModifyAttributes extends JPanel
{
    private static final milstring ms = milstring.getInstance();

    private static final String VALID_CHARS =
            "abcdefghijklmnopqrstuvwxyz" +
            "ABCDEFGHIJKLMNOPQRSTUVWXYZ" +
            "0123456789" +
            "";


    private OutputType outputType;
    private OutputTemplate template = null;
    private File[] physicalTemplateFiles;

    /**
     * Stays true unless OK is pressed, so the window close button, which runs neither listener,
     * counts as a cancel.
     */
    private boolean cancelled = true;
    /**
     * Each attribute row is a label, a control and a filler, which hideIrrelevantComponents shows
     * or hides together.
     */
    private JLabel languageLabel, dispositionTypeLabel, paperSizeLabel;
    private JLabel languageFiller, dispositionTypeFiller, paperSizeFiller;
    private JComboBox languageComboBox, dispositionTypeComboBox;
    private JTextField paperSizeField;
    private JButton okButton, cancelButton;

    private JDialog dialog = null;

    public TemplateModifyAttributes(OutputType outputType, OutputTemplate template)
    {
        super(new GridBagLayout());
        this.outputType = outputType;
        this.template = template;
        pack();
        // Listeners are attached only after pack has set the initial combo selections, so those
        // setSelectedIndex calls do not run validateFields and OK stays disabled.
        setupEventHandling();
        hideIrrelevantComponents();
    }

    /**
     * Each attribute row is a label with gridwidth 1, a control with RELATIVE (next to last) and a
     * filler with REMAINDER, which ends the row, so the next add starts a new row. Only the label
     * gets a 5-pixel left inset.
     */
    private void layoutComponents()
    {
        GridBagConstraints c = new GridBagConstraints();

        c.anchor = GridBagConstraints.NORTH;
        c.fill = GridBagConstraints.HORIZONTAL;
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

        // gridwidth is still REMAINDER from the filler, so the button panel spans the full width,
        // and gridheight REMAINDER makes it the last row; the 20-pixel top inset sets it apart
        // from the fields.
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

    private void setupEventHandling()
    {
        okButton.addActionListener(new OkButtonAction());
        cancelButton.addActionListener(new CancelButtonAction());

        // The single document listener and the two combo listeners all lead to validateFields.
        DocumentListener listener = new FieldDocumentListener();
        languageComboBox.addActionListener(new comboBoxActionListener());
        dispositionTypeComboBox.addActionListener(new comboBoxActionListener());
        paperSizeField.getDocument().addDocumentListener(listener);
    }

    /**
     * Reads IIILANGLIST through MildataProtocols.getEnv as a colon-separated list and puts a NONE
     * entry first. Example: "eng:spa " is trimmed to "eng:spa" and split into eng and spa, giving
     * NONE, eng, spa, where each code serves as both the shown text and the internal name. A null
     * or blank value gives only the NONE entry.
     */
    private Language[] getLanguageList()
    {
        String iiiLangList = MildataProtocols.getEnv("IIILANGLIST");
        String array[] = null;

        if (iiiLangList == null)
        {
            array = new String[] { };
        }
        else
        {
            iiiLangList = iiiLangList.trim();
            if (iiiLangList.length() == 0)
            {
                array = new String[] { };
            }
            else
            {
                // String.split drops empty strings at the end but keeps empty ones in the middle,
                // so "eng::spa" yields an empty entry between the two codes.
                array = iiiLangList.split(":");
            }
        }

        Language[] newArray = new Language[array.length + 1];

        // The internal name is the literal "NONE", the same value getEnteredTemplateAttributes
        // stores when languages do not apply.
        newArray[0] = new Language(ms.getString("NONE"), "NONE");
        for (int i = 0; i < array.length; i++)
        {
            newArray[i + 1] = new Language(array[i], array[i]);
        }
        return newArray;
    }

    private void pack()
    {
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // ---------------------------
        // Create all child components
        // ---------------------------

        Language[] languages = getLanguageList();
        languageComboBox = new SierraJComboBox(languages);
        // Selects the entry whose internal name equals the template's language. If none matches,
        // the combo keeps its first entry.
        int index = 0;
        for (Language lang : languages)
        {
            // template.getLanguage() must not be null here, because equals is called on it.
            if (template.getLanguage().equals(lang.getInternalName()))
            {
                languageComboBox.setSelectedIndex(index);
            }
            index++;
        }
        languageLabel = computil.getJLabelFor("&Language:", languageComboBox);
        languageLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        languageFiller = new JLabel(" ");

        DispositionType[] dispositions = DispositionType.getDispositionTypes();
        dispositionTypeComboBox = new SierraJComboBox(dispositions);
        index = 0;
        for (DispositionType disp : dispositions)
        {
            // Entries are matched with equalDispositionType rather than equals; if no entry
            // matches, the combo keeps its first entry.
            if (template.getDispositionType().equalDispositionType(disp))
            {
                dispositionTypeComboBox.setSelectedIndex(index);
            }
            index++;
        }
        dispositionTypeLabel = computil.getJLabelFor("Delivery &Method:", dispositionTypeComboBox);
        dispositionTypeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        dispositionTypeFiller = new JLabel(" ");

        // The field starts with the template's current paper size and is 16 columns wide.
        paperSizeField = new SierraJTextField(template.getPaperSize(), 16);
        paperSizeLabel = computil.getJLabelFor("Paper size:", paperSizeField);
        paperSizeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        paperSizeFiller = new JLabel(" ");

        okButton = computil.getJButton("&OK");
        cancelButton = computil.getJButton("&Cancel");

        // ----------------------------
        // Layout all child components
        // ----------------------------
        layoutComponents();
        // OK starts disabled and is enabled only by validateFields once some value differs from
        // the template.
        okButton.setEnabled(false);
    }

    public boolean isCancelled()
    {
        return cancelled;
    }

    /**
     * Fills a new TemplateAttributes from the controls, but only for attributes the output type
     * supports. Unsupported ones get fixed values: "NONE" for language, DispositionType.ANY for
     * delivery method and "ANY" for paper size. Example: a type that supports only paper sizes,
     * with "Letter" typed in, gives NONE, ANY, Letter. The default flag is always false.
     */
    private TemplateAttributes getEnteredTemplateAttributes()
    {
        TemplateAttributes attributes = new TemplateAttributes(outputType);
        attributes.setPhysicalTemplateFiles(physicalTemplateFiles);
        if (outputType.canHaveAssociatedLanguages())
        {
            // Stores the Language internal name, not the combo's display text.
            attributes.setLanguage(((Language) languageComboBox.getSelectedItem()).getInternalName());
        }
        else
        {
            attributes.setLanguage("NONE");
        }
        if (outputType.canHaveAssociatedDispositionTypes())
        {
            attributes.setDispositionType((DispositionType) dispositionTypeComboBox.getSelectedItem());
        }
        else
        {
            attributes.setDispositionType(DispositionType.ANY);
        }
        if (outputType.canHaveAssociatedPaperSizes())
        {
            // The text is stored as typed, without trimming; validateFields only checked that the
            // trimmed text is not empty.
            attributes.setPaperSize(paperSizeField.getText());
        }
        else
        {
            attributes.setPaperSize("ANY");
        }
        attributes.setDefault(false);

        return attributes;
    }

    private void closeDialog()
    {
        if (dialog != null)
        {
            dialog.setVisible(false);
            dialog.dispose();
            dialog = null;
        }
    }

    /**
     * Hides all three components of each row whose attribute the output type does not support;
     * GridBagLayout ignores invisible components, so hidden rows take no space.
     */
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
        visible = outputType.canHaveAssociatedLanguages() ||
            outputType.canHaveAssociatedDispositionTypes() ||
            outputType.canHaveAssociatedPaperSizes();
    }

    public TemplateAttributes showDialog(Container parent)
    {
        Component window = milmsgbox.getWindowForComponent(parent);
        if (window == null) return null;
        // The title is the "New Print Template Attributes" text from ms.
        String title = ms.getString("New Print Template Attributes");
        if (window instanceof Frame)
        {
            dialog = new JDialog((Frame)window, title, true);
        }
        else if (window instanceof Dialog)
        {
            // Only Frame and Dialog owners are handled; any other kind of window returns null with
            // nothing shown.
            dialog = new JDialog((Dialog)window, title, true);
        }
        else
        {
            return null;
        }

        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.add(this);
        dialog.pack();
        dialog.setSize(dialog.getPreferredSize());
        computil.centerWindow(dialog);
        // The dialog is modal, so this call blocks until OK, Cancel or the close button hides it.
        dialog.setVisible(true);
        if (isCancelled()) return null;

        // Read only after OK, while the controls still hold the user's choices.
        TemplateAttributes attributes = getEnteredTemplateAttributes();
        return attributes;
    }

    // Action Listeners

    private class OkButtonAction implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            cancelled = false;
            closeDialog();
        }
    }

    private class CancelButtonAction implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            cancelled = true;
            closeDialog();
        }
    }

    /**
     * One instance is created for each combo box; both simply re-run validation on each selection
     * change.
     */
    private class comboBoxActionListener implements ActionListener
    {

        public comboBoxActionListener()
        {
        }

        public void actionPerformed(ActionEvent e)
        {
            validateFields();
        }
    }

    /**
     * Pairs the shown text, returned by toString so that the combo box displays it, with the
     * internal name that is compared and stored.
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

    /**
     * OK is enabled only when the language, delivery method or shown paper size differs from the
     * template's. When the paper size field is shown, it must also be non-blank.
     */
    private void validateFields()
    {
        // Example: the template has language eng and paper size A4. Leaving both combos alone and
        // typing Letter makes the third clause true, so OK is enabled; typing A4 back makes every
        // clause false, so OK is disabled again. The language and delivery clauses are checked
        // even when those combos are hidden.
        boolean enable = !((Language) languageComboBox.getSelectedItem()).getInternalName().equals(template.getLanguage()) ||
            ! ((DispositionType) dispositionTypeComboBox.getSelectedItem()).equalDispositionType(template.getDispositionType()) ||
            (paperSizeField.isVisible() && !paperSizeField.getText().equals(template.getPaperSize()));
        if (enable && paperSizeField.isVisible())
        {
            // Example: a visible field holding only spaces trims to an empty string, so OK stays
            // disabled even though the text differs from the template.
            enable = paperSizeField.getText().trim().length() > 0;
        }
        okButton.setEnabled(enable);
    }

    /**
     * Each of the three document events runs validation again, so typing, deleting and replacing
     * text all update OK at once.
     */
    private class FieldDocumentListener implements DocumentListener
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
}
