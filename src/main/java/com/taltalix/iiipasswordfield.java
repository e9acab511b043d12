/*
 * Password field that, in the constructors taking a column count, installs an
 * iiidefaultstyleddocument with an optional maximum length and an OverwriteCaret blinking every
 * 500 ms. getPasswordText returns the typed characters as a String.
 */
package com.taltalix;

import com.taltalix.text.OverwriteCaret;

import javax.swing.JPasswordField;
import javax.swing.text.Document;

public class iiipasswordfield extends JPasswordField
{
    /**
     * Stays null under the no-argument, String-only and Document constructors, so setAcceptKeys
     * needs one of the column-taking constructors.
     */
    iiidefaultstyleddocument   m_Document    = null;

    public iiipasswordfield()
    {
        super();
    }

    public iiipasswordfield(String text)
    {
        super(text);
    }

    public iiipasswordfield(int columns)
    {
        // The maximum length defaults to the column count.
        this(columns, true);
    }

    public iiipasswordfield(int columns, boolean limitToColumnSize)
    {
        super(columns);
        setDocumentModel(columns, limitToColumnSize);
    }

    public iiipasswordfield(String text, int columns)
    {
        super(text, columns);
        setDocumentModel(columns);
        // The text is set again because the superclass put it into the document that
        // setDocumentModel just replaced.
        setText(text);
    }

    public iiipasswordfield(int columns, int maxPasswordLength )
    {
        super(columns);
        // Columns set the width and maxPasswordLength sets the limit; for example (10, 32) is ten
        // columns wide and takes up to 32 characters.
        setDocumentModel(maxPasswordLength, true);
    }

    public iiipasswordfield(Document doc, String txt, int columns)
    {
        super(doc, txt, columns);
    }

    private void setDocumentModel(int columns)
    {
        setDocumentModel( columns, true );
    }

    private void setDocumentModel(int columns, boolean limitSize )
    {
        m_Document = new iiidefaultstyleddocument();
        OverwriteCaret m_Caret = new OverwriteCaret();
        m_Caret.setBlinkRate(500);
        setDocument(m_Document);
        setCaret(m_Caret);
        // With limitSize false this code sets no maximum length.
        if( limitSize )
        {
            m_Document.setMaxLength(columns);
        }
    }

    public void setAcceptKeys(String keys)
    {
        m_Document.setAcceptKeys(keys);
    }


    /**
     * Returns the password as a String.
     */
    public String getPasswordText()
    {
        char[] passwd = getPassword();
        // The String is a copy of the characters returned by getPassword.
        return new String(passwd);
    }
}
