package com.taltalix.text;

import com.taltalix.fixflds;
import com.taltalix.milstring;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordUtils;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;

/**
 * Special FixField for editing fund codes.
 *
 */
public class FundCodeField extends FixField
{
    /** version identifier */
    public static final String VERSION = "150%A% %G% %U%";


    // DATA MEMBERS

    /** listener for changes in the state of the record id */
    private ChangeListener changeListener;


    // CONSTRUCTOR

    /**
     * Construct a fixed field of the given size at the
     * given location with the given index to the
     * fixf database.
     *
     * @param parent the parent of this element.
     * @param offs0 the beginning offset
     * @param offs1 the ending offset +1
     * @param entry the fixed attributes.
     */
    public FundCodeField(RecordElement parent, int offs0, int offs1,
                fixflds.Entry entry)
    {
        super(parent, offs0, offs1, entry);
        RecordID recID = getRecordDocument().getRecordID();
        // A field in an existing record is read-only; only a new or unidentified record can set
        // the fund code.
        if ((recID != null) && RecordUtils.recordExists(recID))
        {
            setEditable(false);
        }
        else
        {
            setEditable(true);
            // Only a new record can later become an existing one, so only it gets the listener.
            if ((recID != null) && RecordUtils.isNewRecord(recID))
            {
                // set up a listener to make editable false if it becomes a part of
                // an actual record
                changeListener = new ChangeListener() {
                    public void stateChanged(ChangeEvent e)
                    {
                        RecordID recID = (RecordID) e.getSource();
                        // The listener removes itself on the first state change, so it runs at
                        // most once.
                        recID.removeChangeListener(changeListener);
                        setEditable(false);
                        RecordDocument document = getRecordDocument();
                        if (document instanceof AbstractRecordDocument)
                            ((AbstractRecordDocument)document).styleChanged(null); // refresh
                    }
                };
                recID.addChangeListener(changeListener);
            }
        }
    }

    /**
     * Sets the fund code, converted to lower case. This is used to set the
     * content during initialization or some reset operation.
     *
     * @param text the new fund code to display
     */
    public void setText(String text) throws BadLocationException
    {
        // Fund codes are always stored in lower case; a null text throws here.
        super.setText(text.toLowerCase());
    }

    /**
     * Determine if a replace is legal, after converting the
     * replacement string to lower case.
     *
     * @param req the replace request
     * @return true if the replace is ok, otherwise false
     */
    public boolean canReplace(ReplaceRequest req)
    {
    // The request's string is lower-cased before the superclass validates it, so the superclass
    // sees the lower-case text.
    req.str = req.str.toLowerCase();
    return super.canReplace(req);
    }

    /**
     * Verify the fund code. It must not be blank, contain spaces or be a
     * reserved word; it is then padded to five characters.
     *
     * @param result the verification result.
     * @return true if verification was successful.
     */
    public boolean verify(RecordVerifier.Result result)
    {
        super.verify(result);

        // If the record id exists, this is already verified
        RecordID recID = getRecordDocument().getRecordID();
        // A code already saved in an existing record is not checked again.
        if ((recID == null) || !RecordUtils.recordExists(recID))
        {
            String sCode = getText(); // fund code

            milstring ms = milstring.getInstance();
            // Blankness is checked on the trimmed text.
            if ((sCode == null) || sCode.trim().length() == 0)
            {
                // Can't be blank!
                RecordVerifier.Message message = new RecordVerifier.Message(this,
                    ms.getString("Blank fund code."));
                result.addFailure(message);
                return false;
            }
            else
            {
                // Check for spaces
                sCode = sCode.trim();
                if (sCode.contains(" "))
                {
                    // Can't be any spaces!
                    RecordVerifier.Message message = new RecordVerifier.Message(this,
                    ms.getString("Fund code contains spaces."));
                    result.addFailure(message);
                    return false;
                }

                // Matched case-insensitively against the two reserved words.
                if (sCode.equalsIgnoreCase("multi") ||
                   	sCode.equalsIgnoreCase("none"))
                {
                    // fund code field does not permit keywords
                    RecordVerifier.Message message = new RecordVerifier.Message(this,
                    ms.getString("Reserved fund code."));
                    result.addFailure(message);
                    return false;
                }

                // Pad the fund code with spaces to five characters.
                while (sCode.length() < 5)
                    sCode = sCode + " ";

                try
                {
                    // setText lower-cases the code again before storing it.
                    setText(sCode);     // set the corrected value
                }
                catch (BadLocationException esc)
                {
                    // Could not set the fund code!?
                    RecordVerifier.Message message = new RecordVerifier.Message(this,
                        ms.format("Could not set fund code '%0'.", sCode));
                    result.addFailure(message);
                    return false;
                }
            }
        }
        return true;
    }

}  // class FundCodeField
