/*
 * Reads a "person" XML document with JDOM and turns it into plain string values for one patron,
 * plus a list of custom field entries. readXML is the entry point: it checks the root and the
 * required elements, and fills the private fields that the getters return. Optional elements
 * become "" or null. Custom "fixed" fields are matched by short name against fixflds entries for
 * the patron record type, written into a WorkRec element as a check, and stored with dates
 * reformatted. Each call overwrites the shared fields and sets errorMessage, and the label map is
 * built lazily on the first call.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.RecordElement;

import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.text.BadLocationException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class EduPersonXMLReader {
    private final SAXBuilder saxBuilder = new SAXBuilder(false);
    /**
     * Holds null until the first readXML call, then is reused by every later call on the same
     * instance.
     */
    private Map fixfldNameMap = null;  // Map of fixfld short names to fixfld entries
    /**
     * Set to a reason on each failing check inside readXML and to "" on success; it stays null if
     * no check has run yet.
     */
    private String errorMessage;
    private String givenName;
    private String surname;
    private String address1Street;
    private String address1City;
    private String address1State;
    private String address1PostalCode;
    private String address2Street;
    private String address2City;
    private String address2State;
    private String address2PostalCode;
    private String phone1;
    private String phone2;
    private String email;
    /**
     * Like the other person values, each readXML call overwrites this, so after a false return the
     * getters can mix values from this parse and an earlier one.
     */
    private String libraryIdNumber;
    /**
     * Unlike phone1, phone2 and email, this is set to null rather than "" when its element is
     * absent.
     */
    private String institutionIdNumber;
    private String dateOfBirthYear;
    private String dateOfBirthMonth;
    private String dateOfBirthDay;
    private String affiliation;
    /**
     * Cleared at the start of each readXML call; entries are FieldEntry instances built in
     * document order.
     */
    private List customFieldValuesList = new ArrayList();   // List of FieldEntry objects
    /**
     * Becomes true as soon as the root is named "person", even if a later check fails, so callers
     * can tell a wrong document from a bad person document.
     */
    private boolean containsPersonXMLDocument = false;

    public EduPersonXMLReader() {
        // Keep external entities and external DTDs out of parsed documents
        saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // The parser is non-validating, and this feature also stops a DOCTYPE from pulling in its
        // external DTD.
        saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    }

    /**
     * Returns true only when the whole string parses as an int. A leading sign is accepted, for
     * example "-5", but the value must fit in int range; callers pass trimmed text.
     */
    private boolean isInteger(String s) {
        try {
            Integer.parseInt(s);
            return true;
        }
        catch(NumberFormatException e) {
            return false;
        }
    }

    public boolean parsedPersonXMLDocument() {
        return containsPersonXMLDocument;
    }

    /**
     * Reads the whole input into memory and returns a reader that begins at the first "<person>"
     * tag, or failing that the first "<error>" tag. Returns null when neither tag is present.
     */
    private Reader stripNonXMLGarbage(Reader in) throws IOException {
        final int bufsiz = 8192;
        char[] buf = new char[bufsiz];
        CharArrayWriter out = new CharArrayWriter(bufsiz);
        for (;;) {
            int bytesRead = in.read(buf);
            // read returns -1 at end of stream, which ends the copy loop.
            if (bytesRead <= 0) break;
            out.write(buf, 0, bytesRead);
        }
        char[] array = out.toCharArray();
        // The lower-cased copy is used only to find the tag, so "<PERSON>" also matches; the
        // returned reader serves the original characters with case kept.
        String data = new String(array).toLowerCase();
        int index = data.indexOf("<person>");
        if (index < 0) {
            index = data.indexOf("<error>");
            if (index < 0) return null;
        }
        return new CharArrayReader(array, index, array.length-index+1);
    }

    /**
     * Maps each patron fixfld short name to its fixflds entry. getFixnums yields a comma-separated
     * list, and if two entries share a short name, the later one replaces the earlier one in the
     * map.
     */
    private Map buildFixFldLabelsMap() {
        Map nameMap = new HashMap();
        fixflds fixFlds = fixflds.getInstance();
        String fixnums = fixFlds.getFixnums(RecordType.PATRON);
        StringTokenizer tokens = new StringTokenizer(fixnums, ",");
        while (tokens.hasMoreTokens()) {
            String fixnum = tokens.nextToken();
            fixflds.Entry entry = fixFlds.getEntry(fixnum);
            String name = entry.getShortName();
            nameMap.put(name, entry);
        }
        return nameMap;
    }

    /**
     * Accepts only "YYYY-MM-DD" with exactly 4, 2 and 2 characters and returns the date in the
     * layout given by getDateFmt, or null when the date or the layout is invalid. For example,
     * "1985-03-07" with layout "mdy" yields "030785".
     */
    private String dateToFixfldStringFormat(String data) {
        String[] list = new String[3];
        int i = 0;
        iiitok tokens = new iiitok(data, "-");
        while (i < 3 && tokens.hasMoreTokens()) list[i++] = tokens.nextToken();
        // At most three tokens are taken, so a fourth token also makes the date invalid.
        if (i != 3 || tokens.hasMoreTokens()) return null;   // need exactly 3 date components
        if (list[0].length() != 4 || list[1].length() != 2 || list[2].length() != 2) return null;
        int year, month, day;
        try {
            year = Integer.parseInt(list[0]);
            month = Integer.parseInt(list[1]);
            day = Integer.parseInt(list[2]);
        }
        catch(NumberFormatException e) {
            return null;
        }
        // Month is now known to be between 1 and 12, so the switch below covers every case and
        // only the upper day bound is left to check.
        if (year < 1 || month < 1 || month > 12 || day < 1) return null;
        boolean leapYear;
        switch (month) {
            case 2:
                // Gregorian rule: "2000-02-29" passes because 2000 is divisible by 400, while
                // "1900-02-29" fails because 1900 is divisible by 100 but not by 400.
                if (year % 4 == 0) {
                    if (year % 100 == 0) leapYear = (year % 400 == 0);
                    else leapYear = true;
                }
                else {
                    leapYear = false;
                }
                if (leapYear) {
                    if (day > 29) return null;
                }
                else {
                    if (day > 28) return null;
                }
                break;
            case 4: case 6: case 9: case 11:
                if (day > 30) return null;
                break;
            case 1: case 3: case 5: case 7: case 8: case 10: case 12:
                if (day > 31) return null;
                break;
        }

        StringBuffer buf = new StringBuffer(6);
        // The first three characters of the layout each choose d, m or y. Any other character
        // makes the whole conversion return null.
        String datefmt = new envvariables().getDateFmt();
        if (datefmt == null) return null;
        for (i = 0; i < 3; ++i) {
            switch(datefmt.charAt(i)) {
                case 'd':
                    if (day < 10) buf.append('0');
                    buf.append(Integer.toString(day));
                    break;
                case 'm':
                    if (month < 10) buf.append('0');
                    buf.append(Integer.toString(month));
                    break;
                case 'y':
                    // Keeps only two digits of the year, so 1985 becomes "85" and 2005 becomes 5,
                    // which is padded to "05".
                    if (year >= 100) year %= 100;
                    if (year < 10) buf.append('0');
                    buf.append(Integer.toString(year));
                    break;
                default:
                   return null;
            }
        }
        return buf.toString();
    }

    /**
     * Runs the full conversion, including the date-format lookup, so a date is valid only if it
     * can also be formatted.
     */
    private boolean validateDate(String data) {
        return (dateToFixfldStringFormat(data) != null);
    }

    /**
     * Checks a value by writing it into the first element selected for the fixfld on a patron
     * WorkRec. A BadLocationException from setText counts as rejection, and the record is closed
     * on each return path.
     */
    private boolean validateFixfldValue(String fixnum, char validation, String data) {
        WorkRec rec = WorkRec.getRecord(this, RecordType.PATRON);
        FieldSpec.Fix spec = FieldSpecFactory.getFix(fixnum);
        FieldSelector selector = FieldSelector.getSelector(spec);
        selector.setRecord(rec);
        RecordElement element = selector.nextElement();
        // The types 'd' and 't' are treated as dates here and in readXML, so their text is
        // converted before being set.
        if (validation == 'd' || validation == 't') {
            if (!validateDate(data)) {
                rec.close();
                return false;
            }
            // The element receives the fixfld layout, not the ISO text; for example, "1985-03-07"
            // becomes "030785" under layout "mdy".
            data = dateToFixfldStringFormat(data);
        }
        try {
            element.setText(data);
        }
        catch(BadLocationException e) {
            rec.close();
            return false;
        }
        rec.close();
        return true;
    }

    /**
     * Returns false with errorMessage set at the first failed check. The required items are
     * name/givenName, surname, address1/postalCode, libraryIDnumber and affiliation, and custom
     * fields are handled only after all of them pass. build may throw JDOMException on malformed
     * XML before any check runs.
     */
    public boolean readXML(Reader in) throws IOException, JDOMException {
        customFieldValuesList.clear();

        // The map is built before parsing, so the first call needs fixflds to be ready even for a
        // document that later fails.
        if (fixfldNameMap == null) fixfldNameMap = buildFixFldLabelsMap();
        Document doc = saxBuilder.build(in);
        if (doc == null) return false;
        Element rootElement = doc.getRootElement();
        // Element names are compared case-sensitively here and in every getChild call below.
        if (!rootElement.getName().equals("person")) {
            errorMessage = "Trying to parse a non-\"person\" XML document";
            containsPersonXMLDocument = false;
            return false;
        }
        containsPersonXMLDocument = true;
        Element nameElement = rootElement.getChild("name");
        if (nameElement == null) {
            errorMessage = "Missing \"name\" element.";
            return false;
        }
        Element givenNameElement = nameElement.getChild("givenName");
        if (givenNameElement == null) {
            errorMessage = "Missing \"givenName\" subelement of \"name\" element.";
            return false;
        }
        Element surnameElement = nameElement.getChild("surname");
        if (surnameElement == null) {
            surnameElement = nameElement.getChild("surName");  // also accept "surName" spelling
            if (surnameElement == null) {
                errorMessage = "Missing \"surname\" subelement of \"name\" element.";
                return false;
            }
        }
        // getTextTrim removes surrounding whitespace, so a whitespace-only value counts as empty.
        givenName = givenNameElement.getTextTrim();
        if (givenName.length() == 0) {
            errorMessage = "\"givenName\" subelement of \"name\" element is empty.";
            return false;
        }
        surname = surnameElement.getTextTrim();
        if (surname.length() == 0) {
            errorMessage = "\"surname\" subelement of \"name\" element is empty.";
            return false;
        }
        Element address1Element = rootElement.getChild("address1");
        if (address1Element == null) {
            errorMessage = "Missing \"address1\" element.";
            return false;
        }
        Element streetElement = address1Element.getChild("street");
        Element cityElement = address1Element.getChild("city");
        Element stateElement = address1Element.getChild("st");
        Element postalCodeElement = address1Element.getChild("postalCode");
        if (postalCodeElement == null) {
            errorMessage = "Missing \"postalCode\" subelement in \"address1\" element.";
            return false;
        }
        // street, city and st are optional and default to "".
        if (streetElement != null) address1Street = streetElement.getTextTrim();
        else address1Street = "";
        if (cityElement != null) address1City = cityElement.getTextTrim();
        else address1City = "";
        if (stateElement != null) address1State = stateElement.getTextTrim();
        else address1State = "";
        if (postalCodeElement == null) {
            errorMessage = "\"postalCode\" subelement of \"address1\" is missing";
            return false;
        }
        address1PostalCode = postalCodeElement.getTextTrim();
        if (address1PostalCode.length() == 0) {
            errorMessage = "\"postalCode\" subelement of \"address1\" element is empty.";
            return false;
        }
        // address2 is optional as a whole, but if it is present it must carry a non-empty
        // postalCode. When it is absent, all four address2 values become "".
        Element address2Element = rootElement.getChild("address2");
        if (address2Element != null) {
            streetElement = address2Element.getChild("street");
            cityElement = address2Element.getChild("city");
            stateElement = address2Element.getChild("st");
            postalCodeElement = address2Element.getChild("postalCode");
            if (postalCodeElement == null) {
                errorMessage = "Missing \"postalCode\" subelement in \"address2\" element.";
                return false;
            }
            if (streetElement != null) address2Street = streetElement.getTextTrim();
            else address2Street = "";
            if (cityElement != null) address2City = cityElement.getTextTrim();
            else address2City = "";
            if (stateElement != null) address2State = stateElement.getTextTrim();
            else address2State = "";
            if (postalCodeElement == null) {
                errorMessage = "\"postalCode\" subelement in \"address2\" element is missing.";
                return false;
            }
            address2PostalCode = postalCodeElement.getTextTrim();
            if (address2PostalCode.length() == 0) {
                errorMessage = "\"postalCode\" subelement in \"address2\" element is empty.";
                return false;
            }
        }
        else {
            address2Street = "";
            address2City = "";
            address2State = "";
            address2PostalCode = "";
        }

        Element phone1Element = rootElement.getChild("phone1");
        if (phone1Element != null) phone1 = phone1Element.getTextTrim();
        else phone1 = "";
        Element phone2Element = rootElement.getChild("phone2");
        if (phone2Element != null) phone2 = phone2Element.getTextTrim();
        else phone2 = "";
        Element emailElement = rootElement.getChild("email");
        if (emailElement != null) email = emailElement.getTextTrim();
        else email = "";
        Element libraryIdNumberElement = rootElement.getChild("libraryIDnumber");
        if (libraryIdNumberElement == null) {
            errorMessage = "Missing \"libraryIDnumber\" element.";
            return false;
        }
        libraryIdNumber = libraryIdNumberElement.getTextTrim();
        if (libraryIdNumber.length() == 0) {
            errorMessage = "\"libraryIdNumber\" element is empty.";
            return false;
        }
        Element institutionIdNumberElement = rootElement.getChild("institutionIDnumber");
        if (institutionIdNumberElement != null) institutionIdNumber = institutionIdNumberElement.getTextTrim();
        else institutionIdNumber = null;
        // When DateofBirth is present, all three parts are required but checked only for being
        // integers, so a month of "13" is accepted and kept as text. When it is absent, all three
        // values are null.
        Element dateOfBirthElement = rootElement.getChild("DateofBirth");
        if (dateOfBirthElement != null) {
            Element yearElement = dateOfBirthElement.getChild("year");
            if (yearElement == null) {
                errorMessage = "Missing \"year\" subelement in \"DateofBirth\" element.";
                return false;
            }
            Element monthElement = dateOfBirthElement.getChild("month");
            if (monthElement == null) {
                errorMessage = "Missing \"month\" subelement in \"DateofBirth\" element.";
                return false;
            }
            Element dayElement = dateOfBirthElement.getChild("day");
            if (dayElement == null) {
                errorMessage = "Missing \"day\" subelement in \"DateofBirth\" element.";
                return false;
            }
            dateOfBirthYear = yearElement.getTextTrim();
            if (!isInteger(dateOfBirthYear)) {
                errorMessage = "\"year\" subelement of \"DateofBirth\" element is not numeric.";
                return false;
            }
            dateOfBirthMonth = monthElement.getTextTrim();
            if (!isInteger(dateOfBirthMonth)) {
                errorMessage = "\"month\" subelement of \"DateofBirth\" element is not numeric.";
                return false;
            }
            dateOfBirthDay = dayElement.getTextTrim();
            if (!isInteger(dateOfBirthDay)) {
                errorMessage = "\"day\" subelement of \"DateofBirth\" element is not numeric.";
                return false;
            }
        }
        else {
            dateOfBirthYear = null;
            dateOfBirthMonth = null;
            dateOfBirthDay = null;
        }
        Element affiliationElement = rootElement.getChild("affiliation");
        if (affiliationElement == null) {
            errorMessage = "Missing \"affiliation\" element.";
            return false;
        }
        affiliation = affiliationElement.getTextTrim();
        if (affiliation.length() == 0) {
            errorMessage = "\"affiliation\" element is missing.";
            return false;
        }

        // The next stuff gets processed only if everything above is okay!
        List fields = rootElement.getChildren("customMillenniumField");
        // Processing stops at the first bad custom element, but entries added before it stay in
        // customFieldValuesList.
        for (Iterator i = fields.iterator(); i.hasNext(); ) {
            Element customElement = (Element)i.next();
            Element fieldTypeElement = customElement.getChild("millenniumFieldType");
            if (fieldTypeElement == null) {
                errorMessage = "Missing \"millenniumFieldType\" element";
                return false;
            }
            String fieldType = fieldTypeElement.getTextTrim();
            if (fieldType.length() == 0) {
                errorMessage = "\"millenniumFieldType\" element is empty";
                return false;
            }
            Element fieldIdElement = customElement.getChild("millenniumFieldID");
            if (fieldIdElement == null) {
                errorMessage = "Missing \"millenniumFieldID\" element";
                return false;
            }
            String fieldId = fieldIdElement.getTextTrim();
            if (fieldId.length() == 0) {
                errorMessage = " \"millenniumFieldID\" element is empty";
                return false;
            }
            Element dataElement = customElement.getChild("data");
            if (dataElement == null) {
                errorMessage = "Missing \"data\" element";
                return false;
            }
            String data = dataElement.getTextTrim();
            if (data.length() == 0) {
                errorMessage = "\"data\" element is empty";
                return false;
            }
            if (fieldType.equals("fixed")) {
                // The field ID must equal a patron fixfld short name exactly, since the lookup is
                // a case-sensitive HashMap get.
                fixflds.Entry fixfldsEntry = (fixflds.Entry)fixfldNameMap.get(fieldId);
                if (fixfldsEntry == null) {
                    errorMessage = "Unknown fixfld short name";
                    return false;
                }
                String fixnum = fixfldsEntry.getNum();
                char validation = fixfldsEntry.getType();
                if (!validateFixfldValue(fixnum, validation, data)) {
                    errorMessage = (new StringBuffer()).append("Could not put \"").append(data)
                                        .append("\" into ").append("fixfld ").append(fieldId)
                                        .toString();
                    return false;
                }
                // The stored data is the converted form, so getData for a date field returns, for
                // example, "030785" rather than "1985-03-07".
                if (validation == 'd' || validation == 't') data = dateToFixfldStringFormat(data);
                customFieldValuesList.add(new FieldEntry(fieldType, fixnum, fieldId, data, validation));
            }
            else if (fieldType.equals("variable")) {
                // Variable fields get no validation; the ID serves as both fixnum and label, and
                // the validation char is a space.
                customFieldValuesList.add(new FieldEntry(fieldType, fieldId, fieldId, data,' '));
            }
            else {
                errorMessage = "Incorrect value in \"millenniumFieldType\"";
                return false;
            }
        }
        // An empty string, not null, marks success.
        errorMessage = "";
        return true;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getSurname() {
        return surname;
    }

    public String getAddress1Street() {
        return address1Street;
    }

    public String getAddress2Street() {
        return address2Street;
    }

    public String getAddress1City() {
        return address1City;
    }

    public String getAddress2City() {
        return address2City;
    }

    public String getAddress1State() {
        return address1State;
    }

    public String getAddress2State() {
        return address2State;
    }

    /**
     * Always non-empty after a successful readXML.
     */
    public String getAddress1PostalCode() {
        return address1PostalCode;
    }

    /**
     * Returns "" when the document had no address2 element.
     */
    public String getAddress2PostalCode() {
        return address2PostalCode;
    }

    public String getPhone1() {
        return phone1;
    }

    public String getPhone2() {
        return phone2;
    }

    public String getEmail() {
        return email;
    }

    public String getLibraryIdNumber() {
        return libraryIdNumber;
    }

    public String getInstitutionIdNumber() {
        return institutionIdNumber;
    }

    public String getDateOfBirthYear() {
        return dateOfBirthYear;
    }

    /**
     * Returns numeric text with no range check, or null when DateofBirth was absent.
     */
    public String getDateOfBirthMonth() {
        return dateOfBirthMonth;
    }

    public String getDateOfBirthDay() {
        return dateOfBirthDay;
    }

    public String getAffiliation() {
        return affiliation;
    }

    /**
     * Returns the live list, which the next readXML call clears and refills.
     */
    public List getCustomFieldValues() {
        return customFieldValuesList;
    }

    /**
     * Parses test.xml from the working directory and prints the person values; custom field
     * entries are not printed.
     */
    public static void main(String[] args) throws Exception {
        // The field labels come from the server: the context comes from the arguments, as for the
        // other stand-alone drivers (ip= port= mildata_port= username= password=).
        mildebug.iiistart(args);
        Reader in = new FileReader("test.xml");
        EduPersonXMLReader r = new EduPersonXMLReader();
        if (!r.readXML(in)) {
            System.out.println((new StringBuffer()).append("It didn't work: ")
                                   .append(r.getErrorMessage()).toString());
            return;
        }
        System.out.println((new StringBuffer()).append("givenName: ").append(r.getGivenName()).toString());
        System.out.println((new StringBuffer()).append("surname: ").append(r.getSurname()).toString());
        System.out.println((new StringBuffer()).append("address1/street: ").append(r.getAddress1Street()).toString());
        System.out.println((new StringBuffer()).append("address1/city: ").append(r.getAddress1City()).toString());
        System.out.println((new StringBuffer()).append("address1/st: ").append(r.getAddress1State()).toString());
        System.out.println((new StringBuffer()).append("address1/postalCode: ").append(r.getAddress1PostalCode()).toString());
        System.out.println((new StringBuffer()).append("address2/street: ").append(r.getAddress2Street()).toString());
        System.out.println((new StringBuffer()).append("address2/city: ").append(r.getAddress2City()).toString());
        System.out.println((new StringBuffer()).append("address2/st: ").append(r.getAddress2State()).toString());
        System.out.println((new StringBuffer()).append("address2/postalCode: ").append(r.getAddress2PostalCode()).toString());
        System.out.println((new StringBuffer()).append("phone1: ").append(r.getPhone1()).toString());
        System.out.println((new StringBuffer()).append("phone2: ").append(r.getPhone2()).toString());
        System.out.println((new StringBuffer()).append("email: ").append(r.getEmail()).toString());
        System.out.println((new StringBuffer()).append("libraryIDnumber: ").append(r.getLibraryIdNumber()).toString());
        System.out.println((new StringBuffer()).append("institutionIDnumber: ").append(r.getInstitutionIdNumber()).toString());
        System.out.println((new StringBuffer()).append("DateofBirth/year: ").append(r.getDateOfBirthYear()).toString());
        System.out.println((new StringBuffer()).append("DateofBirth/month: ").append(r.getDateOfBirthMonth()).toString());
        System.out.println((new StringBuffer()).append("DateofBirth/day: ").append(r.getDateOfBirthDay()).toString());
        System.out.println((new StringBuffer()).append("affiliation: ").append(r.getAffiliation()).toString());
    }

    /**
     * One custom field value. For "fixed" fields, fixnum is the fixflds number, label is the short
     * name, and validation is the fixfld type char. For "variable" fields, fixnum and label both
     * hold the field ID. As an inner class, each instance also holds a reference to the reader
     * that created it.
     */
    public class FieldEntry {
        private String type;
        private String fixnum;
        private String label;
        private String data;
        private char validation;

        public FieldEntry(String type, String fixnum, String label,
                                                String data, char validation) {
            this.type = type;
            this.fixnum = fixnum;
            this.label = label;
            this.data = data;
            this.validation = validation;
        }

        public String getType() {
            return type;
        }

        public String getFixnum() {
            return fixnum;
        }

        public String getLabel() {
            return label;
        }

        /**
         * For date-type fixed fields this is already in the fixfld date layout.
         */
        public String getData() {
            return data;
        }

        /**
         * Returns ' ' for variable fields; 'd' and 't' mark the date types that readXML converts.
         */
        public char getValidation() {
            return validation;
        }
    }
}
