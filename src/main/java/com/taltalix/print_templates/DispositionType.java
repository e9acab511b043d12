/*
 * Defines a fixed set of disposition constants as singleton instances of a class with a private
 * constructor, so instances are compared by identity rather than by equals. lookupDispositionType
 * maps text to a constant, toString gives back its name, and equalDispositionType groups the
 * printer-like constants into one matching class.
 */
package com.taltalix.print_templates;

public class DispositionType
{
    private String name = null;
    private DispositionType(String name) { this.name = name; }
    public String toString() { return name; }
    public static final DispositionType ANY = new DispositionType("ANY");
    public static final DispositionType PRINTER = new DispositionType("printer");
    public static final DispositionType EMAIL = new DispositionType("email");
    public static final DispositionType EMAIL_PRINTER = new DispositionType("email_printer");
    public static final DispositionType FILE = new DispositionType("file");
    public static final DispositionType LOCAL_PRINTER = new DispositionType("local_printer");
    public static final DispositionType MESSAGE_QUEUE = new DispositionType("message_queue");

    /**
     * Lists only ANY, PRINTER and EMAIL; the other constants are never returned here. A new
     * array is built on each call.
     */
    public static DispositionType[] getDispositionTypes()
    {
        return new DispositionType[] {
            DispositionType.ANY,
            DispositionType.PRINTER,
            DispositionType.EMAIL,
        };
    }

    /**
     * Matches by group. When dt is PRINTER, LOCAL_PRINTER, EMAIL_PRINTER or FILE, any of those
     * four on this side matches, so FILE.equalDispositionType(LOCAL_PRINTER) is true. EMAIL,
     * MESSAGE_QUEUE and ANY match only themselves, and a null dt gives false.
     */
    public boolean equalDispositionType(DispositionType dt)
    {
        // Printer-like dispositions are all treated as equivalent
        if (dt == DispositionType.PRINTER ||
            dt == DispositionType.LOCAL_PRINTER ||
            dt == DispositionType.EMAIL_PRINTER ||
            dt == DispositionType.FILE)
        return (this == DispositionType.PRINTER ||
                this == DispositionType.LOCAL_PRINTER ||
                this == DispositionType.EMAIL_PRINTER ||
                this == DispositionType.FILE);

        return (this == dt);
    }

    public static DispositionType lookupDispositionType(String dispositionType)
    {
        if (dispositionType == null)
            return DispositionType.ANY;

        // Trimming and lowercasing make " Printer " return PRINTER. Any unrecognised string,
        // including "any", falls through to ANY, as null does above.
        dispositionType = dispositionType.trim().toLowerCase();
        if (dispositionType.equals("printer"))
            return DispositionType.PRINTER;
        else if (dispositionType.equals("email"))
            return DispositionType.EMAIL;
        else if (dispositionType.equals("email_printer"))
            return DispositionType.EMAIL_PRINTER;
        else if (dispositionType.equals("file"))
            return DispositionType.FILE;
        else if (dispositionType.equals("local_printer"))
            return DispositionType.LOCAL_PRINTER;
        else if (dispositionType.equals("message_queue"))
            return DispositionType.MESSAGE_QUEUE;
        else
            return DispositionType.ANY;
    }
}
