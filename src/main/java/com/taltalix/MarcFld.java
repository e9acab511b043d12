package com.taltalix;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * MarcFld provides a text field for MARC tags that accepts digits,
 * optionally wildcard characters, and optionally a concept keyword
 * starting with '&lt;'.
 */

public class MarcFld extends iiitextfield
    implements FocusListener, iiifld, KeyListener
{
    /**
     * Concept keywords.
     */
    static public final String CONCEPT_ANY = "<any>";
    static public final String CONCEPT_AUTO_SELECT = "<auto select>";
    static public final String CONCEPT_NO_CHANGE = "<no change>";

    private String m_sConcept = null; // concept = valid concept string
    private boolean m_bConcept = false;
    private String m_sOriginalText = null;
    private transient ActionEvent actionEvent = null;
    private boolean m_bAllowWildCard = false;
    private boolean m_bVerbose = false;

    MarcFld(String sConcept, boolean bAllowWildCard, String sText) {

        super();

        // bAllowWildCard also switches the filter into multiple-value mode.
        m_bAllowWildCard = bAllowWildCard;
        m_sConcept = sConcept;

        setAcceptKeys();
        setExcludeKeys();

        setText(sText);
        ((iiidefaultstyleddocument) getDocument()).setFilter(
            new filtermodel(bAllowWildCard));

    }
    MarcFld(String sConcept, boolean bAllowWildCard) {

        this(sConcept, bAllowWildCard, null);

    }

    MarcFld() {

        // No concept keyword, and wildcards allowed.
        this(null,true,null);

    }

    /**
     *
     * logConsole print message when verbose mode on
     *
     */
    private void logConsole(String sLog) {

        if (m_bVerbose) System.out.println(sLog);

    }

    /** Returns the text unchanged.
     *  @param sText	added string
     *  @param nIndex	index of character added
     */
    private String removeConcept(String sText, int nIndex) {

        return sText;

    }

    /**
     *
     * validate field, if text contents is invalid, return false.
     *
     */
    private boolean validateField(boolean bEnforce) {

        String sText = super.getText();
        logConsole("Validate Field enforce=" +
            bEnforce + ",text='" +  sText+ "'");
        // Empty text is valid and leaves concept mode.
        if (sText.length() <= 0) {
            m_bConcept = false;
            return true;
        }

        if (sText.charAt(0) == '<') {
            if (m_sConcept == null) {
                // Without a concept keyword, a leading '<' is stripped. Returning false signals
                // that the text was changed.
                super.setText(super.getText().substring(1));
                m_bConcept = false;
                logConsole("remove '<'");
                return false;
            } else {

                String sCheck;
                // sCheck is the text cut to the keyword length; for example, with "<any>" the text
                // "<any>1" gives "<any>".
                if (m_sConcept != null && super.getText().length() >
                    m_sConcept.length())
                    sCheck = super.getText().substring(0,
                        m_sConcept.length());
                else
                    sCheck = super.getText();
                // In concept mode, text that doesn't start with the keyword loses its '<' and
                // leaves concept mode. Otherwise the text becomes the whole keyword, so typing '<'
                // alone fills it in and anything after the keyword is dropped.
                if (m_bConcept && !sText.equals("<") &&
                    !sCheck.equals(m_sConcept)) {
                    // remove concept keyword if necessary
                    m_bConcept = false;
                    logConsole("remove '<'");
                    super.setText(super.getText().substring(1));
                    setExcludeKeys();
                    super.setText(super.getText());
                    return false;
                } else {
                    // replace text until concept keyword
                    setExcludeKeys();
                    super.setText(m_sConcept);
                    m_bConcept = true;
                    logConsole("replace '<' with " + m_sConcept);
                    return true;
                }
            }
        }

        // search for '<'
        setExcludeKeys();
        m_bConcept = false;

        // A '<' after the first character replaces the whole text with the concept keyword.
        for (int i = 1; i < sText.length(); i++) {
            logConsole("" + i + " sText=" + sText + ", " +
                sText.substring(i));
            if (sText.charAt(i) == '<') {
                sText = removeConcept(sText, i);
                super.setText(m_sConcept);
            }
        }

        return true;

    }

    /**Adds a ChangeListener*/
    public void addChangeListener(ChangeListener l) {
        listenerList.add(ChangeListener.class, l);
    }
    /**Removes a ChangeListener*/
    public void removeChangeListener(ChangeListener l) {
        listenerList.remove(ChangeListener.class, l);
    }
    /**Main method in charge of firing change events to listeners*/
    public void fireChange(){
        // Pass the event to all listeners.
        Object[] listeners = listenerList.getListenerList();
        ChangeListener cListener = null;
        ChangeEvent e = new ChangeEvent(this);
        // The listener list holds class and listener pairs, so walking it from the end notifies
        // the most recently added listener first.
        for ( int i = listeners.length - 2; i >= 0; i-=2 ) {
            if ( listeners[ i ] == ChangeListener.class ) {
                cListener = (ChangeListener)listeners[ i + 1 ];
                cListener.stateChanged(e);
            }
        }
    }

    /**
     *
     * Override setAcceptKeys: add on '<' if concept not empty
     */
    public void setAcceptKeys() {
        // The concept keyword letters and '>' are always accepted. '<' is accepted only when a
        // concept is set, and wildcard characters only when allowed.
        String sAccept = "no changeanyauto select>0123456789";
        if (m_sConcept != null) sAccept += "<";
        if (m_bAllowWildCard) sAccept += "-Xx?.*,";
        logConsole("Accepting " +  sAccept);
        super.setAcceptKeys(sAccept);
    }

    /**
     *
     * Override setExcludeKeys: excludes the concept keyword characters
     * unless the text is empty or starts with '<'.
     */
    public void setExcludeKeys() {
        String sText = getText();
        // Keyword letters are blocked unless the field is empty or starts with '<', so they can
        // only be typed as part of a concept.
        if (sText.length() == 0 || sText.charAt(0) == '<')
            super.disableExcludeKeys();
        else
            super.setExcludeKeys("no changeanyauto select>");
    }
    /*
     * Set the concept key that is to be used with this field
     */
    public void setConcept(String sConcept) {
        m_sConcept = sConcept;
        setAcceptKeys();
    }
    /*
     * Set the the wild card key allow or disallow
     */
    public void setAllowWildCard(boolean bAllowWildCard) {
        m_bAllowWildCard = bAllowWildCard;
        setAcceptKeys();
    }
    /**
     *
     * Override getText: logs and returns the parent's text.
     */
    public String getText() {
        String sText = super.getText();
        logConsole("sText=" + sText);
        return sText;
    }
    /**
     *
     * Override setText: set text on parent, but store as m_sOriginalText.
     */
    public void setText(String sText) {
        m_sOriginalText = sText;
        // Null is stored as empty text.
        if (m_sOriginalText == null) m_sOriginalText = "";
        super.setText(m_sOriginalText);
        // The exclude keys depend on the text just set, so the text is set again under the updated
        // exclusions.
        setExcludeKeys();
        super.setText(m_sOriginalText);
        logConsole("setText()");
        validateField(true);
    }
    /**
     * Return the Component that displays this element's state
     *
     * @return this
     **/
    public Component getComponent() { return this; }

    /**
     * Input focus has been gained.
     */
    public void focusGained(FocusEvent e) {
        logConsole("focusGained");
        super.focusGained(e);
    }

    /**
     * Input focus has been lost.
     */
    public void focusLost(FocusEvent e) {
    }

    public void requestFocus() {
        logConsole("MarcFld: requestFocus() Month " );
        super.requestFocus();
    }

    public void keyPressed(KeyEvent e) {
        logConsole("keyPressed()");
    }

    /**
     *
     * If tab is pressed, bypass validate; else validate field.
     */
    public void keyReleased(KeyEvent e) {
        logConsole("keyReleased()");

        // User pressed 'tab'
        if (e.getKeyCode() == java.awt.event.KeyEvent.VK_TAB)
            return;

        // Runs without enforcement after every key release except tab.
        validateField(false);
    }

    public void keyTyped(KeyEvent e) {
    }

    /**
     *
     * Give any pending operation a final chance to complete before garbage
     * collection.
     * Default implementation does nothing.
     */
    public void prepareForGc() {

    }

    class filtermodel implements filter {

        boolean m_multiple;

        filtermodel( boolean mult) {
            m_multiple = mult;
        }

        /**
         * Accepts empty input and input starting with '<'. Without multiple
         * values, at most 3 characters are accepted. Otherwise a complete
         * group of 4 characters must end with ',' or '-', and a partial group
         * must not; a partial group is accepted if its first character is a
         * digit, the group is short enough, or the last character is a digit.
         */
        public boolean isValid(Object obj) {

            String input = (String) obj;
            int length = input.length();
            // Multiple values come in groups of four: three tag characters plus a ',' or '-'
            // separator, as in "245,100".
            int check = length % 4;
            int lastIndex = length -1;
            int wildcards=0;
            char checkChar;

            if (length == 0)
                return true;

            char lastChar = input.charAt(lastIndex);

            if (length >=0 && input.charAt(0) == '<')
                return true;
            // Without multiple values, only the three tag characters are allowed.
            if (!m_multiple )
                return ( length <= 3);

            // A complete group must end with a separator, so "245," passes and "2451" fails.
            if( check == 0 )
                return   ((lastChar == ',') ||
                    (lastChar == '-')) ;

            // A partial group may not end with a separator, so "245,1," fails.
            if( (lastChar == ',') ||
                (lastChar == '-') )
                return false;

            int i = check-1;
            while(check > 0) {
                checkChar =  input.charAt(lastIndex-i);
                if( (checkChar < '0') ||
                    (checkChar > '9'))
                    wildcards++;
                check--;
                i--;
            }
            if ((wildcards <= 2) ||
                ((lastChar >= '0') &&
                    (lastChar <= '9')))
                return true;

            return false;
        }
    }
}
