/*
 * Models one configurable parameter of a load command: it is read from a JDOM XValue element,
 * written back to one, and shown as a Swing control the user can edit. The value resolves in
 * layers: an explicitly set value first, then the value loaded as original, then a default, and
 * file-typed values can also get a directory prefix. getComponent picks an editor by type while
 * nothing is set, or a read-only label otherwise, and caches the resulting component list. Edits
 * flow back through setValue or copyFromUIToModel and are announced through the owning command's
 * fireXValueChanged. The same fields drive file-name matching, the checks in validate and the
 * output of getElement.
 */
package com.taltalix.jload;

import com.taltalix.AppContext;
import com.taltalix.SierraJCheckBox;
import com.taltalix.SierraJComboBox;
import com.taltalix.SierraJTextField;
import com.taltalix.computil;
import com.taltalix.event.iiievent;
import com.taltalix.event.iiieventlistener;
import com.taltalix.iiitextfield;
import com.taltalix.milrangepanel;
import com.taltalix.milstdprotocol;
import com.taltalix.milstring;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.MaskFormatter;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Instances come only from the protected constructor, which reads an XValue element. Each keeps a
 * reference to its command for directories, batch-in-tab data and change events.
 */
public class JLoadXValue {

    /**
     * Shared localized-string lookup; getFileLabel uses it for its not-found and device notes.
     */
    public static final milstring m_String = milstring.getInstance();

    private String            name;
    private String            flag;
    private String            type;
    private boolean           required;
    /**
     * Maps each Option element's Value attribute to its localized Description. The keys serve as
     * combo-box keys and, for input files, as accepted file extensions.
     */
    private HashMap           options;
    /**
     * Explicitly set value. Null means none, so getValue falls back to originalValue and then to
     * defaultValue.
     */
    private String            value;
    private String            originalValue;
    private String            defaultValue;
    private String            filePrefix;
    private String            fileSuffix;
    /**
     * Starts as empty text rather than null, so the equals checks in setInputFilename and
     * acceptsInputFilename work when there is no FileBase attribute.
     */
    private String            fileBase = "";
    private String            directory;
    /**
     * The command's directory, captured at construction. It is placed directly in front of
     * relative names in getFullFilename and in filename matching, with no separator added.
     */
    private String            dirFullPath;
    private JLoadCommand      command;
    /**
     * Tri-state: null when neither the IncludeInCommand attribute nor setIncludeInCommand gave a
     * value, and then getElement leaves the attribute out.
     */
    private Boolean           includeInCommand = null;
    private Integer           min = null;
    private Integer           max = null;
    private Boolean           display;
    /**
     * Holds the user's answer to an overwrite prompt. It overrides the Overwrite attribute in
     * isOverwriteable and is reset by clear and by changes to the value.
     */
    private boolean           userPermitsOverwrite = false;
    private Boolean           overwrite;
    private JLoadFile.Lang    briefName;
    private JLoadFile.Lang    description;
    /**
     * The editable control bound to the value, used by both copy methods. It is null for read-only
     * labels and before getComponent has run.
     */
    private Component         displayComponent;
    /**
     * Cached result of getComponent; once it is non-null, every call returns the same components.
     */
    private ArrayList         displayArrayList;

    /**
     *
     * @param includeInCommand boolean
     */
    public void setIncludeInCommand(boolean includeInCommand) {
        // Stores a Boolean, so the field leaves its null "unspecified" state as soon as this is
        // called.
        if (includeInCommand)
            this.includeInCommand = Boolean.TRUE;
        else
            this.includeInCommand = Boolean.FALSE;
    }

    /**
     *
     * @return Boolean
     */
    public Boolean getIncludeInCommand() {
        return includeInCommand;
    }

    /**
     *
     * @return String
     */
    public String getName() {
        return name;
    }

    /**
     *
     * @return String
     */
    public String getBriefName() {
        if (briefName == null)
            return null;
        // The Lang table is queried with the application's current language code.
        String l = AppContext.getAppContext().getLanguage();
        return briefName.get(l);
    }

    /**
     *
     * @return String
     */
    public String getDescription() {
        if (description == null)
            return null;
        String l = AppContext.getAppContext().getLanguage();
        String s = description.get(l);
        // Null and empty translations both become empty text for tooltips, though a missing
        // Description element still returns null above.
        if (s== null || s.equals(""))
            return "";
        return s;
    }

    /**
     *
     * @return String
     */
    public String getFlag() {
        return flag;
    }

    /**
     *
     * @return String
     */
    public String getType() {
        return type;
    }

    /**
     *
     * @return boolean
     */
    public boolean isRequired() {
        return required;
    }

    /**
     *
     * @return HashMap
     */
    public HashMap getOptions() {
        return options;
    }

    /**
     *
     * @return Integer
     */
    public Integer getMin() {
        return min;
    }

    /**
     *
     * @return Integer
     */
    public Integer getMax() {
        return max;
    }

    /**
     *
     * @return boolean
     */
    public boolean isDisplay() {
        // display stays null unless the element had a Display attribute, and is then treated as
        // true.
        return display == null || display.booleanValue();
    }

    /**
     *
     * @return boolean
     */
    public boolean isOverwriteable() {
        // The user's explicit permission wins over the control file, and a missing Overwrite
        // attribute also allows overwriting. Only Overwrite="false" without permission blocks it.
        if (userPermitsOverwrite)
            return true;
        if (overwrite == null)
            return true;
        return overwrite;
    }

    /**
     * The effective value of the Xvalue.
     * If a new value has been set, that returned.  If not,
     * the original value is returned.  If the original value was
     * null, then the default value is returned.  That may be null.
     * If the type of the Xvalue is file and the directory is not null
     * then the directory value is prepended to the
     * <code>value</code>, <code>originalValue</code>, or
     * <code>defaultValue</code>, whichever is used.
     * @return String
     */
    public String getValue() {
        String val;
        // Precedence is value, then a non-empty originalValue, then defaultValue. An empty
        // originalValue is skipped, but an empty explicit value is still returned.
        if (value != null)
            val = value;
        else if (originalValue != null && !originalValue.equals(""))
            val = originalValue;
        else
            val = defaultValue;
        // Example: type file, directory "out" and value "a.txt" give "out/a.txt". Directory "out/"
        // gives the same result without doubling the slash.
        if (type.equals("file")
            && directory != null && !directory.equals("")) {
            if (directory.endsWith("/"))
                val = directory + val;
            else
                val = directory + "/" + val;
        }
        return val;
    }

    /**
     * This returns the value adapted to be printed on a piece
     * of paper, as opposed to the value in the control file itself.
     * With regualr elements, this.value will return the value, but
     * with an <badge>accept_one</badge> element, this will return
     * the text of the element stored in <badge>desc</badge> of
     * the <badge>option</badge> element.
     * @return String
     */
    public String getPrintValue() {
        // For acceptone the effective value is an option key, so it is swapped for that option's
        // description. A key with no matching option prints as empty text.
        if (type.equals("acceptone")) {
            String v = getValue();
            if (v == null || v.equals("")) return "";
            JLoadFile.Lang l = (JLoadFile.Lang)options.get(getValue());
            if (l == null)
                return "";
            return l.get();
        }
        else
            return getValue();
    }

    /**
     * Get the file name assigned to this XValue without the
     * root directory, but with the path, if this is a file.
     * @return String
     */
    public String getRelFilename() {
        // Same precedence as getValue but without the directory prefix. Types other than file have
        // no file name and return null.
        if (!type.equals("file")) return null;
        String val;
        if (value != null)
            val = value;
        else if (originalValue != null && !originalValue.equals(""))
            val = originalValue;
        else
            val = defaultValue;
        return val;
    }

    /**
     * Get the file name assigned to this XValue without the
     * root directory or path, only the abbreviated filename.
     * @return String
     */
    public String getAbrvFilename() {
        String f = getRelFilename();

        // Only absolute names are cut to their last segment: "/data/in/rec.mrc" becomes "rec.mrc",
        // while a relative "in/rec.mrc" is returned unchanged.
        if (f != null && f.startsWith("/")) {
            int i = f.lastIndexOf("/");
            return f.substring(i+1);
        }
        else
            return f;
    }

    /**
     * Get the file name assigned to this XValue with the
     * root directory and path.
     * @return String
     */
    public String getFullFilename() {
        String v = getValue();
        if (v == null)
            return null;
        // Absolute values are returned as they are. Relative ones are appended to dirFullPath with
        // no separator inserted between them.
        if (v.startsWith("/"))
            return v;
        else
            return dirFullPath + v;
    }

    /**
     * Is the value set?
     *
     * @return false indicates that the value is effectively null
     */
    public boolean isValueSet() {
        // The default does not count, so an XValue with only a Default is unset; that is why
        // getComponent offers an editor for it instead of a read-only label.
        if (value == null
            &&  (originalValue == null || originalValue.equals("")))
            return false;
        else
            return true;
    }

    /**
     * (re)set the value back to the original value used when
     * the XML was loaded.
     */
    public void clear() {
        // Dropping the explicit value lets getValue fall back to originalValue or the default.
        // Overwrite permission is withdrawn because it applied to the old file name.
        userPermitsOverwrite = false;
        value = null;
    }

    /**
     * Sets a flag for tracking whether or not the user, when asked, wants
     * to overwrite an existing file that will be overwritten.
     * @param permits true if the user allows an existing file to be
     * overwritten.
     */
    public void setUserPermitsOverwrite(boolean permits) {
        userPermitsOverwrite = permits;
    }

    /**
     * Sets the value of this XValue, as well as copies the value
     * to the displayable UI component, if set.
     * @param value to set to.
     */
    public void setValue(String value) {
        // Permission is withdrawn only when an earlier explicit value existed and differs; going
        // from null to a first value keeps it.
        if (this.value != null && !this.value.equals(value)) {
            userPermitsOverwrite = false;
        }
        this.value = value;
        // The UI is refreshed after the model changes. copyFromModelToUI compares before writing,
        // so calls coming from the control's own listeners do not write back into it.
        copyFromModelToUI();
    }

    /**
     * Copies the value of currect XValue, not the UI,
     * to the UI.
     */
    public void copyFromModelToUI() {
        if (displayComponent == null)
            return;
        // Combo items are ItemPairs, so the selection is matched by key, not by display text.
        // Nothing changes when no item has the value's key.
        if (displayComponent instanceof JComboBox) {
            JComboBox combo = (JComboBox)displayComponent;
            ItemPair ip = (ItemPair)combo.getSelectedItem();
            // Reselecting only when the key differs stops the combo's own action listener, which
            // calls setValue, from causing further selection changes.
            if (!ip.getKey().equals(value))
            for (int i = 0; i < combo.getItemCount(); i++) {
                if (((ItemPair)combo.getItemAt(i)).getKey().equals(value)) {
                    combo.setSelectedItem(combo.getItemAt(i));
                    break;
                }
            }
        }
        else if (displayComponent instanceof JCheckBox) {
            JCheckBox cb = (JCheckBox)displayComponent;
            // The comparison ignores case, and any value other than true or false leaves the box
            // as it is.
            if (cb.isSelected() && value.equalsIgnoreCase("false"))
                cb.setSelected(false);
            else if (!cb.isSelected() && value.equalsIgnoreCase("true"))
                cb.setSelected(true);
        }
        else if (displayComponent instanceof milrangepanel) {
            milrangepanel mr = (milrangepanel)displayComponent;
            if (!mr.getRangeStr().equals(value))
            mr.setRangeStr(value);
        }
        else if (type.equals("bibfield")) {
            // The bibfield case comes before the generic JTextField case because its
            // JFormattedTextField is also a JTextField but needs the spaced mask layout.
            String v = getValue();
            if (v == null || v.length() < 4)
                return;
            // Example: "a245xy" becomes "a 245 x y" to fit the "? ### * *" mask. Values shorter
            // than four characters leave the field untouched.
            String s = v.charAt(0) + " " + v.substring(1, 4);
            if (v.length() > 4)
                s += (" " + v.charAt(4));
            if (v.length() > 5)
                s += (" " + v.charAt(5));
System.out.println("setting value to " + s);
            ((JTextField)displayComponent).setText(s);
        }
        else if (displayComponent instanceof JTextField) {
            JTextField tf = (JTextField)displayComponent;
            // Swing forbids changing a document while it notifies its listeners, and this runs
            // from such notifications through setValue. Skipping equal text avoids that write.
            if (!value.equals(tf.getText()))
            tf.setText(value);
        }
    }

    /**
     * Copies the value from the UI to the model
     */
    public void copyFromUIToModel() {
        if (displayComponent == null)
            return;
        // Reads the control's state into value without calling setValue, so there is no UI
        // refresh. Only the text-field branch touches overwrite permission.
        if (displayComponent instanceof JComboBox) {
            JComboBox combo = (JComboBox)displayComponent;
            ItemPair ip = (ItemPair)combo.getSelectedItem();
            // The key of the selected ItemPair becomes the value, not its shown description.
            value = ip.getKey();
        }
        else if (displayComponent instanceof JCheckBox) {
            JCheckBox cb = (JCheckBox)displayComponent;
            if (cb.isSelected())
                value = "true";
            else if (!cb.isSelected())
                value = "false";
        }
        else if (displayComponent instanceof milrangepanel) {
            milrangepanel mr = (milrangepanel)displayComponent;
            String r = mr.getRangeStr();
            value = r;
        }
        else if (type.equals("bibfield")) {

            // Reverses the mask layout: position 0 is the letter, 2 to 4 the digits, and 6 and 8
            // the optional characters. "a 245 x y" gives "a245xy"; with placeholders, "a 245 _ _"
            // gives "a245".
            String newText = ((JTextField)displayComponent).getText();
            StringBuffer sb = new StringBuffer();
            String s = newText.substring(0, 1);
            sb.append(s);
            s = newText.substring(2, 5);
            sb.append(s);
            char c = newText.charAt(6);
            if (Character.isLetterOrDigit(c))
                sb.append(c);
            c = newText.charAt(8);
            if (Character.isLetterOrDigit(c))
                sb.append(c);
            value = sb.toString();
        }
        else if (displayComponent instanceof JTextField) {
            JTextField tf = (JTextField)displayComponent;
            String t = tf.getText();
            // File fields show the name without its suffix, so the suffix is added back here: text
            // "rec" with suffix ".xml" stores "rec.xml". A changed name withdraws overwrite
            // permission.
            if (type.equals("file") && fileSuffix != null) {
                if (value == null || !(t+fileSuffix).equals(value))
                    userPermitsOverwrite = false;
                value = t + fileSuffix;
            }
            else {
                if (value == null || !t.equals(value))
                    userPermitsOverwrite = false;
                value = t;
            }

        }
    }

    /**
     * Checks all data, returns normally if the value
     * checks out, otherwise throws an InvalidXValueException.
     */
    public void validate()
    throws InvalidXValueException {
        // Only the file and range types have checks; every other type passes.
        if (type.equals("file")) {

            // The existence check runs only when overwriting is not allowed. The XValue's own
            // directory takes precedence over the command's.
            if (!isOverwriteable()) {
                String dir="";
                if (getDirectory() != null)
                    dir = getDirectory();
                else
                    dir = command.getDirectory();
                // The relative file name is checked against the chosen directory, without the
                // prefix that getValue would add.
                if (milstdprotocol.jloadDoesFileExist(dir, getRelFilename()))
                    throw new InvalidFileOverwriteException(
                        "File already exists", this);
            }
        }
        else if (type.equals("range")) {
            // A range must have a non-empty effective value, which may come from the default.
            if (getValue() == null || getValue().equals(""))
                throw new InvalidRangeException("Invalid Range", this);
        }

    }

    /**
     * If this XValue accepts an input filename, then this value of this
     * XValue will be set to the given filename, using a pattern
     * if set.
     *
     * @param file filename
     */
    public void setInputFilename(String file) {
        // First case: this XValue already accepts the file, so the name is stored as given.
        if (acceptsInputFilename(file))
            value = file;
        else if (fileBase.equals("InputFile")) {
            // Second case: with FileBase InputFile, the extension is swapped for fileSuffix and
            // filePrefix goes before the last path segment. Example: "/data/rec.mrc" with suffix
            // ".xml" and prefix "p_" gives "/data/p_rec.xml".
            String p = file;
            // Only the last dot counts, so "a.b.mrc" keeps "a.b"; a name without a dot keeps its
            // whole text.
            int i = file.lastIndexOf(".");
            if (i != -1)
                p = file.substring(0, i);
            value = p + fileSuffix;
            if (filePrefix != null && filePrefix.length() > 0) {
                int lastSlash = value.lastIndexOf('/');
                if (lastSlash > -1)
                    value = value.substring(0, lastSlash+1) + filePrefix + value.substring(lastSlash+1);
                else
                    value = filePrefix + value;
            }
        }
        else if (name.equals("InputFile") && getValue() == null
            && fileSuffix == null) {
            // Third case: an InputFile XValue with no effective value and no suffix takes the name
            // as it is. In all other cases the value is left alone.
            value = file;
        }
    }

    /**
     * Gets the fileSuffix parameter stored
     * in the control file for the XValue.
     * @return String
     */
    public String getFileSuffix() {
        return fileSuffix;
    }

    /**
     * Gets the directory value of this XValue.
     * @return String
     */
    public String getDirectory() {
        return directory;
    }

    /**
     * Does this XValue accept the given filename?
     *
     * @param filename String
     * @return boolean
     */
    public boolean acceptsFilename(String filename) {
        // Accepts an exact match of the effective value, alone or after dirFullPath, a name whose
        // extension equals fileSuffix, the matching .errs file, or anything acceptsInputFilename
        // accepts.
        if (!type.equals("file"))
            return false;
        String v = getValue();
        if (v != null) {
            if (v.equals(filename) || (dirFullPath+v).equals(filename))
                return true;
        }
        int i = filename.lastIndexOf('.');
        if (i != -1) {
            String suf = filename.substring(i);
            // The suffix comparison includes the dot, as in ".xml"; an empty suffix matches
            // nothing here.
            if (fileSuffix != null && fileSuffix.length() != 0
                && fileSuffix.equals(suf))
                return true;
            // Companion error file: with value "out/rec.xml", the name "out/rec.errs" is accepted
            // because it shares everything before the last dot.
            if (v != null && suf.equals(".errs")) {
                int j = v.lastIndexOf('.');
                if (j != -1) {
                    String pref = v.substring(0, j) + ".errs";
                    if (pref.equals(filename))
                        return true;
                }
            }
        }
        return acceptsInputFilename(filename);
    }

    /**
     * Does this XValue accept any input file at all?
     *
     * @return boolean
     */
    public boolean acceptsInputFilename() {
        // True only for an XValue that is the input file, by Name or by FileBase, and that has no
        // value yet.
        if (!(name.equals("InputFile") || fileBase.equals("InputFile"))
            || isValueSet())
            return false;
        return true;
    }


    /**
     * Does this XValue accept the filename of the given
     * file as its input filename?
     *
     * @param filename String
     * @return boolean
     */
    public boolean acceptsInputFilename(String filename) {
        // Rejects only when the name is not InputFile and no value is set. An XValue with another
        // name but with a value goes on to the exact-match test.
        if (!(name.equals("InputFile")) && !isValueSet())
            return false;
        String v = getValue();
        // Once there is an effective value, only that exact name, alone or under dirFullPath, is
        // accepted; no suffix or option rule applies.
        if (v != null) {
            if (v.equals(filename) || (dirFullPath+v).equals(filename))
                return true;
                return false;
        }
        // With no options, or whenever fileSuffix is set, the suffix decides: no suffix accepts
        // any name, otherwise the extension must equal it. Suffix ".mrc" accepts "in.mrc" but not
        // "in.txt" or "in".
        if (options == null || options.size() == 0 || fileSuffix != null) {
            if (fileSuffix == null)
                return true;
            int i = filename.lastIndexOf('.');
            if (i != -1) {
                String suf = filename.substring(i);
                if (fileSuffix != null && fileSuffix.equals(suf))
                    return true;
            }
            return false;
        }

        // Otherwise the option keys act as the allowed extensions, so a key ".mrc" accepts
        // "in.mrc"; a name without a dot is rejected.
        int i = filename.lastIndexOf('.');
        if (i == -1)
            return false;
        String suf = filename.substring(i);
        Iterator iter = options.keySet().iterator();
        while (iter.hasNext()) {
            String k = (String) iter.next();
            JLoadFile.Lang l = (JLoadFile.Lang) options.get(k);
            // the option key is compared with the file suffix
            if (k.equals(suf))
            return true;
        }
        return false;
    }

    /**
     * Collapses the three DocumentListener callbacks into one changeMade call that receives the
     * document's full current text. Each component builder's subclass decides how that text
     * reaches the model.
     */
    abstract class DocChangeListener implements DocumentListener {

        public void changedUpdate(DocumentEvent e) {
            forwardEvent(e);
        }
        public void insertUpdate(DocumentEvent e) {
            forwardEvent(e);
        }
        public void removeUpdate(DocumentEvent e) {
            forwardEvent(e);
        }
        private void forwardEvent(DocumentEvent e) {
            try {
                // Reads from 0 to getLength(), so changeMade always gets the whole text, not just
                // the edited part. A BadLocationException is printed and that change is not
                // forwarded.
                String newText = e.getDocument().
                    getText(0,
                    e.getDocument().getLength());
                changeMade(newText);
            }
            catch (BadLocationException ex) { System.out.println(ex); }
        }
        abstract void changeMade(String newText);
    }

    /**
     * Combo item that pairs an option key with its display text; the model stores the key and the
     * user sees the text.
     */
    static class ItemPair implements Comparable {
        String key;
        String value;
        ItemPair(String key, String value) {
            this.key = key;
            // Null text is stored as empty text, so compareTo can sort without a null check.
            if (value == null)
                this.value = "";
            else
                this.value = value;
        }
        public String getKey() { return key; }
        public String toString() {
            // Items without a description show their key instead.
            if (value == null || value.equals("")) {
                return key;
            }
            else
                return value;
        }
        public int compareTo(Object o) {
            // Sorts by display text, so the combo lists options alphabetically by what the user
            // reads.
            return value.compareTo(((ItemPair)o).value);
        }
    }

    /**
     * For the acceptone component, use a combo box of the options.
     * @return ArrayList
     */
    private ArrayList getAcceptoneComponent() {
        // Builds one ItemPair per option, remembers the one whose key equals defaultValue, and
        // sorts the list before creating the combo.
        ArrayList items = new ArrayList();
        Iterator iter = options.keySet().iterator();
        ItemPair def = null;
        while (iter.hasNext()) {
            String k = (String)iter.next();
            JLoadFile.Lang l = (JLoadFile.Lang)options.get(k);
            String v = l.get();
            ItemPair i = new ItemPair(k, v);
            if (k.equals(defaultValue))
                def = i;
            items.add(i);
        }
        Collections.sort(items);
        JComboBox combo =
            new SierraJComboBox(items.toArray());
        // The default is selected before the action listener is attached, so this first selection
        // neither calls setValue nor fires an event. value stays null and getValue keeps returning
        // the default.
        if (def != null)
            combo.setSelectedItem(def);
        combo.addActionListener(
            new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    JComboBox combo = (JComboBox)e.getSource();
                    // Each selection change stores the chosen key and notifies the command.
                    setValue(((ItemPair)combo.getSelectedItem()).getKey());
                    fireXValueChanged();
                }
        });
        displayArrayList = new ArrayList();
        combo.setToolTipText(getDescription());
        JLabel jl = computil.getJLabelForNoI18N(getLabel(), combo);
        jl.setToolTipText(getDescription());
        displayArrayList.add(jl);
        displayArrayList.add(combo);
        // Binding the combo lets later setValue calls move its selection.
        displayComponent = combo;
        return displayArrayList;
    }

    /**
     * For the boolean component, use a checkbox.
     *
     * @return ArrayList
     */
    private ArrayList getBooleanComponent() {

        JCheckBox button = new SierraJCheckBox(getLabel());
        // Boolean.valueOf is true only for "true" in any case, so a null or other value starts the
        // box unchecked.
        button.setSelected(Boolean.valueOf(getValue()).booleanValue());
        button.addActionListener(
            new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    AbstractButton button = (AbstractButton)e.getSource();
                    // AbstractButton.getSelectedObjects returns null when the button is not
                    // selected, so the checkbox state maps to "false" or "true".
                    Object[] sl = button.getSelectedObjects();
                    if (sl == null || sl.length != 1)
                        setValue("false");
                    else
                        setValue("true");
                    fireXValueChanged();
                }
        });
        button.setToolTipText(getDescription());
        displayArrayList = new ArrayList();
        displayArrayList.add(button);
        displayComponent = button;
        return displayArrayList;
    }

    /**
     * For the bibfield component, use a masked JFormattedTextField.
     *
     * @return ArrayList
     */
    private ArrayList getBibFieldComponent() {
        String v = getValue();
        MaskFormatter mf = null;
        try {
            // In the mask, ? takes a letter, # a digit and * any character, and '_' fills empty
            // positions. commitsOnValidEdit commits each valid edit instead of waiting for focus
            // loss.
            mf = new MaskFormatter("? ### * *");
            mf.setCommitsOnValidEdit(true);
            mf.setPlaceholderCharacter('_');
        }
        catch (ParseException e) {
            System.out.println("caught an mask formatter parse exception");
            System.out.println(e.getMessage());
        }
        JFormattedTextField jf = new JFormattedTextField(mf);
        // The field is bound before copyFromModelToUI, so the current value is shown in mask form.
        displayComponent = jf;
        copyFromModelToUI();
        Font f = jf.getFont();
        // A monospaced font of the same style and size gives every mask position the same width.
        jf.setFont(new Font("monospaced", f.getStyle(), f.getSize()));
        // The listener is added after the first text is set, so loading the value does not echo
        // back into the model. Each later edit re-parses the whole field.
        jf.getDocument().addDocumentListener(
            new DocChangeListener() {
                void changeMade(String newText) {
                        copyFromUIToModel();
                    fireXValueChanged();
                }
        });

        displayArrayList = new ArrayList();
        JLabel jl = computil.getJLabelForNoI18N(getLabel(), jf);
        jl.setToolTipText(getDescription());
        displayArrayList.add(jl);
        jf.setToolTipText(getDescription());
        displayArrayList.add(jf);
        return displayArrayList;

    }

    /**
     * For the range component, use a milrangepanel.
     *
     * @return ArrayList
     */
    private ArrayList getRangeComponent() {
        // The panel's search is disabled and the panel is started before any range string is
        // applied.
        milrangepanel mr = new milrangepanel(false);
        mr.setDisableSearch(true);
        mr.startPanel();
        if (defaultValue != null && !defaultValue.equals(""))
            mr.setRangeStr(defaultValue);
        // Seeds the model from the panel's range string, whether that came from the default or
        // from the panel itself. displayComponent is not yet bound here, so no UI copy takes
        // place.
        setValue(mr.getRangeStr());
        // Both panel events and loss of focus copy the range into the model and notify the
        // command, so a typed range is kept even without a panel event.
        mr.addiiieventlistener(
            new iiieventlistener() {
                public void processiiievent(iiievent e) {
                    milrangepanel mr = (milrangepanel)e.getSource();
                    setValue(mr.getRangeStr());
                    fireXValueChanged();
                }
            });
        mr.addFocusListener(
            new FocusAdapter() {
                public void focusGained(FocusEvent e) { }
                public void focusLost(FocusEvent e) {
                    milrangepanel mr = (milrangepanel)e.getSource();
                    setValue(mr.getRangeStr());
                    fireXValueChanged();
                }
            });

        displayArrayList = new ArrayList();
        displayArrayList.add(mr);
        displayComponent = mr;
        mr.setToolTipText(getDescription());

        return displayArrayList;
    }

    /**
     * For the number component, use a numeric iiitextfield.
     *
     * @return ArrayList
     */
    private ArrayList getNumberComponent() {
        // A missing or empty value is shown as 0. This only fills the field, so value stays unset
        // until the user edits it.
        String v = getValue();
        if (v == null || v.equals(""))
            v = "0";
        iiitextfield tf = new iiitextfield(10);
        tf.setNumericInputOnlyMode( true );
        // Nine digits keep any entry below 1,000,000,000, inside the int range.
        tf.setMaxLength(9);
        tf.setText(v);
        // The listener is attached after setText, so only user edits set the value.
        tf.getDocument().addDocumentListener(
            new DocChangeListener() {
                void changeMade(String newText) {
                    setValue(newText);
                    fireXValueChanged();
                }
        });
        tf.setToolTipText(getDescription());

        displayArrayList = new ArrayList();
        JLabel jl = computil.getJLabelForNoI18N(getLabel(), tf);
        jl.setToolTipText(getDescription());
        displayArrayList.add(jl);
        displayArrayList.add(tf);
        displayComponent = tf;
        return displayArrayList;
    }


    /**
     * For the file component, use a text field followed by
     * the file suffix.
     *
     * @return ArrayList
     */
    private ArrayList getFileComponent() {
        String v = getValue();
        if (v == null)
            v = "";
        JPanel jp = new JPanel(new BorderLayout());

        // The relative name is used, so the directory never appears in the field.
        v = getRelFilename();
        if (v == null) v = "";
        // The trailing suffix is cut off for editing and shown in a label on the right: "rec.xml"
        // with suffix ".xml" shows "rec" followed by ".xml".
        if (type.equals("file") && fileSuffix != null
        && v.endsWith(fileSuffix)) {
            int i = v.lastIndexOf(fileSuffix);
            v = v.substring(0, i);
        }

        JTextField tf = new SierraJTextField(v , 25);
        tf.getDocument().addDocumentListener(
            new DocChangeListener() {
                void changeMade(String newText) {
                    // With a suffix, the field is assigned directly instead of through setValue.
                    // The typed text then gets the suffix without being pushed back into the
                    // field, and overwrite permission is cleared when the name changes.
                    if (fileSuffix != null) {
                        if (value == null || !(newText+fileSuffix).equals(value))
                            userPermitsOverwrite = false;
                        value = newText + fileSuffix;
                    }
                    else
                        setValue(newText);
                    fireXValueChanged();
                }
        });
        jp.add(tf, BorderLayout.WEST);
        tf.setToolTipText(getDescription());
        jp.add(new JLabel(fileSuffix), BorderLayout.EAST);

        displayArrayList = new ArrayList();
        JLabel jl = computil.getJLabelForNoI18N(getLabel(), tf);
        jl.setToolTipText(getDescription());
        displayArrayList.add(jl);
        displayArrayList.add(jp);
        displayComponent = tf;
        return displayArrayList;
    }

    /**
     * If the value is set, and the type is file, then display the
     * file value as a non-editable label.  Also, display the size
     * of the file.
     *
     * @return ArrayList
     */
    private ArrayList getFileLabel() {
        String v = getValue();
        if (v == null)
            v = "";
        String sz = "";
        // The manager entry, looked up by command directory and full file name, supplies
        // existence, size, and whether the path is a device or directory.
        JLoadManager.Entry entry = JLoadManager.getJLoadManager().getJLoadFileEntry(
            command.getDirectory(), getFullFilename());
        if (entry != null && entry.exists()) {
            Object[] args = new Object[1];
            args[0] = entry.getByteSize();
            // MessageFormat groups the digits, so a size of 1234567 renders as "  (1,234,567
            // bytes)".
            String f = "  ({0, number,#,###,### bytes})";
            sz = MessageFormat.format(f, args);
        }
        else if (name.equals ("InputFile")) {
            // A missing input file gets a not-found note; other missing files just show no size.
            sz = " ("+m_String.getString("File could not be found")+")";
        }
        displayArrayList = new ArrayList();
        JLabel jl = new JLabel(milstring.removeMnemonicIndicator(getLabel()));
        jl.setToolTipText(getDescription());
        displayArrayList.add(jl);
        // Output files always show the short name, and a name with no entry shows the full name.
        // Devices and directories show the full name marked as a device, ordinary files the short
        // name with size.
        if (name.equals ("OutputFile")) {
            jl = new JLabel(getAbrvFilename() + sz);
        }
        else if (entry == null) {
            jl = new JLabel(getFullFilename() + sz);
        }
        else if (entry.isSpecial() || entry.isDirectory()) {
            jl = new JLabel(getFullFilename() + " "+m_String.getString("(Device)"));
        }
        else
            jl = new JLabel(getAbrvFilename() + sz);
        jl.setToolTipText(getDescription());
        displayArrayList.add(jl);
        // A label is read-only, so there is nothing for the copy methods to synchronize.
        displayComponent = null;
        return displayArrayList;
    }



    /**
     * For the string components, use a text field.
     *
     * @return ArrayList
     */
    private ArrayList getStringComponent() {
        String v = getValue();
        if (v == null)
            v = "";
        // Each edit goes through setValue, so overwrite permission follows that method's rules.
        JTextField tf = new SierraJTextField(v, 25);
        tf.getDocument().addDocumentListener(
            new DocChangeListener() {
                void changeMade(String newText) {
                        setValue(newText);
                    fireXValueChanged();
                }
        });

        displayArrayList = new ArrayList();
        JLabel jl = computil.getJLabelForNoI18N(getLabel(), tf);
        jl.setToolTipText(getDescription());
        displayArrayList.add(jl);
        tf.setToolTipText(getDescription());
        displayArrayList.add(tf);
        displayComponent = tf;
        return displayArrayList;
    }

    /**
     * For the password component, use a password field.
     *
     * @return ArrayList
     */
    private ArrayList getPasswordComponent() {
        String v = getValue();
        if (v == null)
            v = "";
        // Same wiring as the string field, but JPasswordField hides the typed characters; the
        // model still holds the text as a String.
        JTextField tf = new JPasswordField(v, 25);
        tf.getDocument().addDocumentListener(
            new DocChangeListener() {
                void changeMade(String newText) {
                        setValue(newText);
                    fireXValueChanged();
                }
        });

        displayArrayList = new ArrayList();
        JLabel jl = computil.getJLabelForNoI18N(getLabel(), tf);
        jl.setToolTipText(getDescription());
        displayArrayList.add(jl);
        tf.setToolTipText(getDescription());
        displayArrayList.add(tf);
        displayComponent = tf;
        return displayArrayList;
    }

    /**
     * Displays the value as a non-editable label, for values
     * that are already set and are not files.
     *
     * @return ArrayList
     */
    private ArrayList getGenericLabel() {
        String v = getValue();
        if (v == null)
            v = "";
        displayArrayList = new ArrayList();
        JLabel jl = new JLabel(milstring.removeMnemonicIndicator(getLabel()));
        jl.setToolTipText(getDescription());
        displayArrayList.add(jl);
        // The effective value, or empty text, is shown as a plain label with no binding to the
        // model.
        jl = new JLabel(v);
        jl.setToolTipText(getDescription());
        displayArrayList.add(jl);
        displayComponent = null;
        return displayArrayList;
    }

    /**
     * Get the brief name of this XValue translated into
     * the current locale, or if not found then the English
     * version of the name.
     * @return String
     */
    public String getLabel() {
        // Both branches go through the milstring lookup, so either the brief name or the Name
        // attribute serves as a translation key.
        String nm= getBriefName();
        if (nm == null)
            return milstring.getInstance().getString(getName());
        else
            return milstring.getInstance().getString(getBriefName());
    }

    /**
     * Get the component object for displaying this XValue
     * object.  This may be of several related classes.
     * If the component has already been obtained once
     * and stored in this object, then return that
     * version.  If the value is already set,
     * return the non-editable label.
     *
     * @return all items in array must be UI components
     */
    public ArrayList getComponent() {
        // The first list built is cached and reused, so the choice between editor and label is
        // made only once per XValue.
        if (displayArrayList != null)
            return displayArrayList;
        String v = getValue();
        if (v == null)
            v = "";
        // Editors are offered only while there is neither a value nor an original value; values
        // already set become read-only labels.
        if (!isValueSet()) {
            if (type.equals("file")) {
                return getFileComponent();
            }
            else if (type.equals("acceptone")) {
                return getAcceptoneComponent();
            }
            else if (type.equals("boolean")) {
                return getBooleanComponent();
            }
            else if (type.equals("string")) {
                return getStringComponent();
            }
            else if (type.equals("password")) {
                return getPasswordComponent();
            }
            else if (type.equals("m2btab")) {
                // m2btab, b2mtab and template all pick from their options in a combo, like
                // acceptone.
                return getAcceptoneComponent();
            }
            else if (type.equals("b2mtab")) {
                return getAcceptoneComponent();
            }
            else if (type.equals("template")) {
                return getAcceptoneComponent();
            }
            else if (type.equals("bibfield")) {
                return getBibFieldComponent();
            }
            else if (type.equals("number")) {
                return getNumberComponent();
            }
            else if (type.equals("range")) {
                return getRangeComponent();
            }
            else {
                // An unknown type is logged and edited as a plain string.
                System.out.println("could not find type: " + type);
                return getStringComponent();
            }
        }
        else {
            if (type.equals("file")) {
                return getFileLabel();
            }
            else {
                return getGenericLabel();
            }
        }
    }

    private void fireXValueChanged() {
        // Wraps this XValue in an event and leaves dispatch to the owning command.
        XValueChangedEvent e = new XValueChangedEvent(this);
        command.fireXValueChanged(e);
    }


    /**
     *
     * @return String
     */
    public String toString() {
        // Shows the raw value and originalValue, not the effective value, so defaults and the
        // directory prefix do not appear.
        StringBuffer sb = new StringBuffer(
            getClass().getSimpleName()+ " [");
        sb.append("name: "); sb.append(name);
        sb.append(", fileSuffix: "); sb.append(fileSuffix);
        sb.append(", type: "); sb.append(type);
        sb.append(", value: "); sb.append(value);
        sb.append(", originalValue: "); sb.append(originalValue);
        sb.append ("]");
        return sb.toString();
    }



    /**
     * Creates a new <code>JLoadXValue</code> from the given JDOM element.
     *
     * @param  element A JDOM element
     * @param  command The command to which this <code>JLoadXValue</code> belongs.
     */
    protected JLoadXValue(Element element, JLoadCommand command,
        boolean subValue) {

        // The command is used during construction, for its directory, name and batch-in-tab data.
        this.command = command;
        // The directory is copied once, so later calls use the directory the command had at this
        // point.
        this.dirFullPath = command.getDirectory();
        Attribute attr = element.getAttribute("Name");
        // elmName becomes empty text when Name is missing, so the batch-in-tab lookups below still
        // get a string, while name stays null.
        String elmName  = attr == null ? "" : attr.getValue();
        if (attr != null)
            name            = attr.getValue();

        attr = element.getAttribute("Flag");
        if (attr != null)
            flag            = attr.getValue();
        // For a sub-value, Value is the loaded original. Otherwise a non-empty Value becomes the
        // explicit value and OriginalValue is read separately, mirroring getElement.
        if (subValue) {
            attr = element.getAttribute("Value");
            if (attr != null)
                originalValue = attr.getValue();
        }
        else {
            attr = element.getAttribute("Value");
            if (attr != null && !attr.getValue().equals(""))
                value = attr.getValue();
            attr = element.getAttribute("OriginalValue");
            if (attr != null)
                originalValue = attr.getValue();
        }
        attr = element.getAttribute("IncludeInCommand");
        if (attr!= null)
            includeInCommand =
                Boolean.valueOf(attr.getValue());

        attr = element.getAttribute("Type");
        if (attr != null)
            type = attr.getValue();

        attr = element.getAttribute("Required");
        if (attr != null)
            required = Boolean.valueOf(attr.getValue()).booleanValue();

        attr = element.getAttribute("FilePrefix");
        if (attr != null)
            filePrefix = attr.getValue();
        attr = element.getAttribute("FileSuffix");
        if (attr != null)
            fileSuffix = attr.getValue();
        attr = element.getAttribute("FileBase");
        if (attr != null)
            fileBase = attr.getValue();
        attr = element.getAttribute("Directory");
        if (attr != null)
            directory = attr.getValue();

        attr = element.getAttribute("Min");
        // A non-numeric Min or Max makes Integer.valueOf throw NumberFormatException, which ends
        // construction.
        if (attr != null)
            min = Integer.valueOf(attr.getValue());
        attr = element.getAttribute("Max");
        if (attr != null)
            max = Integer.valueOf(attr.getValue());
        attr = element.getAttribute("Display");
        if (attr != null)
            display = Boolean.valueOf(attr.getValue());
        attr = element.getAttribute("Overwrite");
        if (attr != null)
            overwrite = Boolean.valueOf(attr.getValue());
        attr = element.getAttribute("Default");
        // For batchintab commands, a non-empty batch-in-tab result replaces the Default attribute.
        if (attr != null) {
            defaultValue = attr.getValue();
            if (command.getName().contains("prep.batchintab")) {
                String value  = getBatchInTabValue(elmName);
                if (value.length() > 0)
                    defaultValue = value;
            }
        }
        else if (type.equals("boolean")) {
            // Booleans without a Default start as false, so the checkbox and getValue agree.
            defaultValue = "false";
        }
        else if (command.getName().contains("prep.batchintab") && elmName.indexOf("Collection") > 0) {
            // Without a Default, only names containing Collection take a batch-in-tab value, and
            // the single-space fallback is ignored.
            String value = getBatchInTabValue(elmName);
            if (value.length() > 0 && !value.equals(" "))
                defaultValue = value;
        }


        List bn = element.getChildren("BriefName");
        if (bn != null)
            briefName = new JLoadFile.Lang(bn, "BriefName");
        bn = element.getChildren("Description");
        if (bn != null)
            description = new JLoadFile.Lang(bn, "Description");

        // Each Option's Value attribute becomes a key and its Description children the text; if a
        // Value repeats, the last one wins.
        List ops = element.getChildren("Option");
        if (ops != null) {
            Iterator iter = ops.iterator();
            options = new HashMap();
            while (iter.hasNext()) {
                Element e = (Element)iter.next();
                bn = e.getChildren("Description");
                JLoadFile.Lang o = new JLoadFile.Lang(bn, "Description");
                options.put(e.getAttribute("Value").getValue(), o);
            }
        }
    }

    /**
     * Returns the JDOM element corresponding to this <code>JLoadXValue</code>.
     * Required for writing this out to a file.
     *
     * @return Element the JDOM element
     */
    protected Element getElement(boolean subValue) {

        // Builds a new XValue element with the same attributes the constructor reads, so the
        // constructor can load the result again.
        Element element = new Element("XValue");

        element.setAttribute("Name", name);
        if (flag != null)
            element.setAttribute("Flag", flag);
        // A sub-value writes its effective value, including any default or directory prefix, as
        // Value. A top-level value writes value and originalValue separately, so both layers
        // survive.
        if (subValue)
            element.setAttribute("Value", getValue());
        else {
            if (value != null)
                element.setAttribute("Value", value);
            if (originalValue != null)
                element.setAttribute("OriginalValue", originalValue);
        }
        if (includeInCommand != null)
            element.setAttribute("IncludeInCommand",
                includeInCommand.toString());
        element.setAttribute("Type", type);

        if (filePrefix != null)
            element.setAttribute("FilePrefix", filePrefix);
        if (fileSuffix != null)
            element.setAttribute("FileSuffix", fileSuffix);
        if (fileBase != null)
            element.setAttribute("FileBase", fileBase);
        if (directory != null)
            element.setAttribute("Directory", directory);

        if (defaultValue != null)
            element.setAttribute("Default", defaultValue);

        if (min != null)
            element.setAttribute("Min", min.toString());
        if (max != null)
            element.setAttribute("Max", max.toString());
        if (display != null)
            element.setAttribute("Display", display.toString());
        if (overwrite != null)
            element.setAttribute("Overwrite", overwrite.toString());

        // Required is always written, as true or false.
        element.setAttribute("Required", Boolean.toString(required));

        if (briefName != null) {
            List l = briefName.getElements();
            Iterator iter = l.iterator();
            while (iter.hasNext()) {
                Element e = (Element) iter.next();
                element.addContent(e);
            }
        }
        if (briefName != null) {
            List l = description.getElements();
            Iterator iter = l.iterator();
            while (iter.hasNext()) {
                Element e = (Element) iter.next();
                element.addContent(e);
            }
        }
        // Options are written in HashMap iteration order, which need not match the order in which
        // they were read.
        if (options != null) {
            Iterator keys = options.keySet().iterator();
            while (keys.hasNext()) {
                String v = (String)keys.next();
                JLoadFile.Lang o = (JLoadFile.Lang)options.get(v);
                Element optionElement = new Element("Option");
                optionElement.setAttribute("Value", v);
                List l = o.getElements();
                Iterator iter = l.iterator();
                while (iter.hasNext()) {
                    Element e = (Element) iter.next();
                    optionElement.addContent(e);
                }
                element.addContent(optionElement);
            }
        }
        return element;
    }
    /**
     * Finds a default for an element in the command's batch-in-tab entries, which have the form
     * tag=value. Returns it with quotes stripped, or a fallback when nothing matches.
     */
    protected String getBatchInTabValue(String sName ) {
       String value = new String();

       // Get batchInTab values
       Vector bt = command.getBatchInTab();
       if (bt != null) {
           for (int i = 0; i < bt.size(); i++) {
               // Each entry is split at '=' and only the text up to the next '=' is taken as the
               // value. An entry without '=' makes nextToken throw NoSuchElementException.
               StringTokenizer st = new StringTokenizer((String)bt.get(i), "=");
               String sTag = st.nextToken();
               String sValue = st.nextToken();

               // indexOf(...) > 0 needs the keyword inside the element name but not at its start.
               // The first entry whose tag matches a keyword found in the name ends the search.
               if (sName.indexOf("Collection") > 0 && sTag.equals("@collection")) {
                   value = sValue;
                   break;
               }
               else if (sName.indexOf("ExtractMetaData") > 0 && sTag.equals("@document_properties")) {
                   value = sValue;
                   break;
               }
               else if (sName.indexOf("RDF") > 0 && sTag.equals("@rdf")) {
                   value = sValue;
                   break;
               }
               else if (sName.indexOf("LacksFileName") > 0 && sTag.equals("@lacks_filename")) {
                   value = sValue;
                   break;
               }
               else if (sName.indexOf("LacksFile") > 0 && sTag.equals("@lacks_file")) {
                   value = sValue;
                   break;
               }
               else if (sName.indexOf("InvalidElement") > 0 && sTag.equals("@invalid_element")) {
                   value = sValue;
                   break;
               }
               else if (sName.indexOf("LacksSomeFile") > 0 && sTag.equals("@remainder_files")) {
                   value = sValue;
                   break;
               }
               else if (sName.indexOf("Status") > 0 && sTag.equals("@status")) {
                   // The status text comes from the second character of the raw entry value: 'p'
                   // gives Published, 'r' Reviewed, 's' Submitted, and anything else Collection
                   // Default.
                   if ( sValue.charAt(1) == 'p')
                       value = "Published";
                   else if ( sValue.charAt(1) == 'r')
                       value = "Reviewed";
                   else if ( sValue.charAt(1) == 's')
                       value = "Submitted";
                   else
                       value = "Collection Default";
                   break;
               }
               else if (sName.indexOf("audience") > 0 && sTag.equals("<dc:audience")) {
                   // Tags beginning with "<dc:" are compared with the leading '<' included, as
                   // they appear in the entries.
                   value = sValue;
                   break;
               }
              else if (sName.indexOf("contributor") > 0 && sTag.equals("<dc:contributor")) {
                   value = sValue;
                   break;
               }
              else if (sName.indexOf("publisher") > 0 && sTag.equals("<dc:publisher")) {
                   value = sValue;
                   break;
               }
              else if (sName.indexOf("coverage") > 0 && sTag.equals("<dc:coverage")) {
                   value = sValue;
                   break;
               }
              else if (sName.indexOf("creator") > 0 && sTag.equals("<dc:creator")) {
                   value = sValue;
                   break;
               }
              else if (sName.indexOf("date") > 0 && sTag.equals("<dc:date")) {
                   value = sValue;
                   break;
               }
              else if (sName.indexOf("description") > 0 && sTag.equals("<dc:description")) {
                   value = sValue;
                   break;
               }
              else if (sName.indexOf("format") > 0 && sTag.equals("<dc:format")) {
                   value = sValue;
                   break;
               }
              else if (sName.indexOf("identifier") > 0 && sTag.equals("<dc:identifier")) {
                   value = sValue;
                   break;
               }
             else if (sName.indexOf("language") > 0 && sTag.equals("<dc:language")) {
                   value = sValue;
                   break;
               }
              else if (sName.indexOf("provenance") > 0 && sTag.equals("<dc:provenance")) {
                   value = sValue;
                   break;
               }
             else if (sName.indexOf("publisher") > 0 && sTag.equals("<dc:publisher")) {
                   value = sValue;
                   break;
               }
             else if (sName.indexOf("relation") > 0 && sTag.equals("<dc:relation")) {
                   value = sValue;
                   break;
               }
              else if (sName.indexOf("rights") > 0 && sTag.equals("<dc:rights")) {
                   value = sValue;
                   break;
               }
              else if (sName.indexOf("source") > 0 && sTag.equals("<dc:source")) {
                   value = sValue;
                   break;
               }
              else if (sName.indexOf("subject") > 0 && sTag.equals("<dc:subject")) {
                   value = sValue;
                   break;
               }
              else if (sName.indexOf("title") > 0 && sTag.equals("<dc:title")) {
                   value = sValue;
                   break;
               }
              else if (sName.indexOf("type") > 0 && sTag.equals("<dc:type")) {
                   value = sValue;
                   break;
               }
           }
       }

       // Keeps only the text between the first and last double quote, so a quoted Main becomes
       // Main; a value without a quote pair is kept as it is.
       if (value.length() > 0) {
           int startQuote = value.indexOf('"');
           int endQuote = value.lastIndexOf('"');
           if ( startQuote != -1 && endQuote != -1 && endQuote > startQuote )
               value = value.substring(startQuote+1, endQuote);
       }
       else {
           // When nothing is found, ExtractMetaData names default to true and every other name to
           // a single space.
           if ( sName.indexOf("ExtractMetaData") > 0 )
               value = "true";
           else
               value = " ";
       }
       return value;
    }


    /**
     * Carries the changed XValue to listeners through a package-visible field with no getter.
     */
    public static class XValueChangedEvent {
        JLoadXValue xvalue;
        public XValueChangedEvent(JLoadXValue xvalue) {
            this.xvalue = xvalue;
        }
    }
    /**
     * Callback type for receiving XValueChangedEvent notifications.
     */
    public interface XValueListener extends EventListener {
        public void XValueChanged(XValueChangedEvent e);
    }

    /**
     * Base of the failures thrown by validate; getSource returns the XValue that failed. The
     * constructors are private, so only this class creates these exceptions.
     */
    public static class InvalidXValueException extends Exception {
        private JLoadXValue source;
        private InvalidXValueException(String message, JLoadXValue source) {
            super(message);
            this.source = source;
        }
        public JLoadXValue getSource() { return source; }
    }
    /**
     * Thrown when a range XValue has no effective value.
     */
    public static class InvalidRangeException extends InvalidXValueException {
        private InvalidRangeException(String message, JLoadXValue source) {
            super(message, source);
        }
    }
    /**
     * Thrown when a file that may not be overwritten already exists in its directory.
     */
    public static class InvalidFileOverwriteException
        extends InvalidXValueException {
        private InvalidFileOverwriteException(String message,
            JLoadXValue source) {
            super(message, source);
        }
    }


}
