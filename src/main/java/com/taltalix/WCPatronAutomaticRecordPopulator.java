package com.taltalix;

import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.VarField;

import java.io.CharArrayReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class WCPatronAutomaticRecordPopulator extends AutomaticRecordPopulator {
	/**
	 * Static, so the name is looked up once and shared by every instance.
	 */
	private static String databaseName = null;
	private EduPersonXMLReader parser = null;

	public WCPatronAutomaticRecordPopulator(editrec editor) {
		super(editor);
	}

	public String getDatabaseName() {
		if (databaseName == null) {
			databaseName = EOFactory.getEOString("has_wcpatron", "");
		}
		return databaseName;
	}

	public boolean logError(String message) {
		Map response = milstdprotocol.WCPatronLogError(message);
		String status = (String) response.get("status");
		// A response without a status counts as logged.
		return status == null || status.equals("ok");
	}

	public boolean isRecordPopulationRequired(RecordType recType) {
		if (recType != RecordType.PATRON) {
			// the WC patron feature does not work on non-patron record types,
			// so act as if there's nothing to do
			return false;
		}

		// get on-the-fly boolean from edit record and return it
		return getEditor().isOnFly();
	}

	public boolean obtainLookupKey() {
		// obtain barcode string from edit record
		String barcode = getEditor().getBarcode();

		// validate barcode String
		if (barcode == null || barcode.length() == 0) {
			setErrorMessage("Editor returned null or empty barcode");
			logError(getErrorMessage());
			return false;
		}

		// handle barcode formatting (if required)
		if (barcode.charAt(0) == 'b') {
			// Only one leading 'b' is removed, e.g. "b12345" becomes "12345".
			barcode = barcode.substring(1);
		}

		setLookupKey(barcode);
		return true;
	}

	public boolean obtainRecordData() {
		// obtain record data from database, getting back a Map
		Map response = milstdprotocol.WCPatronQuery(getLookupKey());

		// parse EduPerson XML returned in Map list data
		List data = (List) response.get("data");
		if (data == null) {
			setErrorMessage("Internal error:  Could not find XML data in database query response");
			logError(getErrorMessage());
			return false;
		}
		// Iterate through the whole list of Strings and place the produced XML
		// into a single large buffer.
		StringBuffer buf = new StringBuffer(8192);
		// Lines are joined with no separator, so each element must already carry any whitespace
		// the XML needs.
		for (Iterator i = data.iterator(); i.hasNext();) {
			String line = (String) i.next();
			buf.append(line);
		}

		// Kept in a field for getRequiredTemplateName and populateRecord. It is set before
		// parsing, so it is non-null from here even when this call returns false.
		parser = new EduPersonXMLReader();
		try {
			boolean parsedCorrectly = parser.readXML(new CharArrayReader(buf
					.toString().toCharArray()));
			if (!parsedCorrectly) {
				// check to see if we got an XML error document back
				if (!parser.parsedPersonXMLDocument()) {
					// The response was not an EduPerson document, so the same text is parsed again
					// as a server error document to get its message.
					ErrorXMLReader errorParser = new ErrorXMLReader();
					if (!errorParser.readXML(new CharArrayReader(buf
							.toString().toCharArray()))) {
						setErrorMessage("Error validating Error XML data: "
								+ errorParser.getErrorMessage());
					} else {
						setErrorMessage(errorParser.getErrorText());
					}
				} else {
					setErrorMessage("Error validating EduPerson XML data: "
							+ parser.getErrorMessage());
				}
				logError(getErrorMessage());
				return false;
			}
		} catch (JDOMException e) {
			setErrorMessage("JDOMException: " + e.getMessage());
			logError(getErrorMessage());
			return false;
		} catch (IOException e) {
			setErrorMessage("IOException: " + e.getMessage());
			logError(getErrorMessage());
			return false;
		}
		// Only stored on success; populateRecord treats a null response as an error.
		setServerResponse(response);
		return true;
	}

	public String getRequiredTemplateName() {
		if (parser == null) {
			// no record data parsed yet - fall back to the OnTheFly template
			return template.getFlyTemplate(RecordType.PATRON);
		}

		// get affiliation from parsed XML and see if a template with that name
		// exists
		String templateName = parser.getAffiliation();
		// The parsed affiliation is used as a template name when such a template exists.
		if (!template.templateExists(RecordType.PATRON, templateName)) {
			// no template with that name exists, return OnTheFly template name
			// instead
			templateName = template.getFlyTemplate(RecordType.PATRON);
		}

		return templateName;
	}

	public boolean displayErrorMessage() {
		// display modal dialog with the following properties:
		// title = Warning, message = appropriate message, buttons = Yes and No
		// return true of false depending on which button was pressed
		// if return value is false, be sure to call setUserTerminatedRecordCreation() method to
		// true

		setUserTerminatedRecordCreation(false);
		// A 0 result means the first button (Yes) was pressed; any other value ends record
		// creation.
		milmsgbox dlg = new milmsgbox("Warning", milmsgbox.YESORNO_DIALOG);
		dlg.addMessage("An error occurred obtaining data from "
				+ getDatabaseName() + ".  Do you want to continue keying this "
				+ "record?");
		JButton yesButton = computil.getJButton("&Yes");
		dlg.setDefaultButton(yesButton);
		Integer result = (Integer) dlg.showDialog(getEditor());
		boolean okToContinue = result.intValue() == 0;
		if (!okToContinue) {
			setUserTerminatedRecordCreation(true);
		}
		return okToContinue;
	}

	public void populateRecord(boolean doDupCheck) {
		// get WorkRec from builtin edit record and confirm it's a patron
		// record.
		WorkRec rec = getEditor().getRecord();
		if (!(rec instanceof PatronRecord)) {
			setErrorMessage("Trying to populate a non-patron record.");
			logError(getErrorMessage());
			return;
		}
		// retrieve parsed data returned by database query
		Map response = getServerResponse();
		if (response == null) {
			setErrorMessage("Internal error:  getServerResponse()"
					+ " call in populateRecord() method returned null");
			logError(getErrorMessage());
			return;
		}

		// get parsed XML data from parser object
		String givenName = parser.getGivenName();
		// Reads the values left by the last obtainRecordData call, so that call must have parsed a
		// person document.
		String surname = parser.getSurname();
		String address1Street = parser.getAddress1Street();
		String address1City = parser.getAddress1City();
		String address1State = parser.getAddress1State();
		String address1PostalCode = parser.getAddress1PostalCode();
		String address2Street = parser.getAddress2Street();
		String address2City = parser.getAddress2City(); 
		String address2State = parser.getAddress2State();
		String address2PostalCode = parser.getAddress2PostalCode();
		String phone1 = parser.getPhone1();
		String phone2 = parser.getPhone2();
		String email = parser.getEmail();
		parser.getLibraryIdNumber();
		String institutionIDNumber = parser.getInstitutionIdNumber();
		String DateOfBirthYear = parser.getDateOfBirthYear();
		String DateOfBirthMonth = parser.getDateOfBirthMonth();
		String DateOfBirthDay = parser.getDateOfBirthDay();
		List customFieldValuesList = parser.getCustomFieldValues();

		// Create populate variable fields, checking for duplicate values (if
		// enabled)

		// n field -> surname + ", " + firstname
		String fullName = surname + ", " + givenName;
		VarField varfld = FieldUtils.getVarField(rec, FieldSpecFactory
				.getVar('n'));
		if (varfld == null) {
			FieldUtils.insertField(rec, FieldSpecFactory.getVar('n', fullName));
			// The field is fetched again after insertion so that duplicate checking is enabled on
			// the copy held by the record.
			varfld = FieldUtils.getVarField(rec, FieldSpecFactory.getVar('n'));
		} else {
			FieldUtils.setContent(varfld, fullName);
		}
		varfld.enableDupCheck();
		// A duplicate on the name or the second ID returns early, leaving every later field
		// unpopulated.
		if (doDupCheck && getEditor().checkForDuplicates(varfld)) {
			return;
		}

        // varfldTag -> institionIDNumber
        String varfldTag = EOFactory.getEO("secondid_patron", "c", " ");
		// The second ID field is written only when the configured tag does not start with a space;
		// "c" is the default tag.
		if (varfldTag != null && varfldTag.charAt(0) != ' ') {
			// a valid second id field tag is defined in the Instance record
			varfld = FieldUtils.getVarField(rec, FieldSpecFactory.getVar(varfldTag.charAt(0)));
			if (varfld == null) {
				FieldUtils.insertField(rec, FieldSpecFactory.getVar(varfldTag.charAt(0),
						institutionIDNumber));
				varfld = FieldUtils.getVarField(rec, FieldSpecFactory.getVar(varfldTag.charAt(0)));
			} else {
				FieldUtils.setContent(varfld, institutionIDNumber);
			}
			varfld.enableDupCheck();
			if (doDupCheck && getEditor().checkForDuplicates(varfld)) {
				return;
			}
		}

		// a - address1StreetAddress
		char delimiter = multilinefield.getDelimiter(RecordType.PATRON, 'a');
		// A zero delimiter falls back to a space, e.g. "12 Oak St Town ST 00000".
		if (delimiter == 0) {
			delimiter = ' ';
		}
		String fullAddress;
		// When street, city and state are all empty, only the postal code is stored.
		if(address1Street.length() == 0 && address1City.length() == 0 && address1State.length() == 0){
			//use postal code only, address1 street, city and state are empty
			fullAddress = address1PostalCode;
		}else{
			//use street + delimiter + city + ' ' + state + ' ' + postal code
			fullAddress = address1Street + delimiter + address1City + ' '
				+ address1State + ' ' + address1PostalCode;
		}
		varfld = FieldUtils.getVarField(rec, FieldSpecFactory.getVar('a'));
		if (varfld == null) {
			FieldUtils.insertField(rec, FieldSpecFactory.getVar('a', fullAddress));
		} else {
			FieldUtils.setContent(varfld, fullAddress);
		}

		
		// h - address2StreetAddress
		if (address2Street.length() > 0) {
			// The second address is written only when its street is non-empty.
			delimiter = multilinefield.getDelimiter(RecordType.PATRON, 'h');
			if (delimiter == 0) {
				delimiter = ' ';
			}
			if(address2Street.length() == 0 && address2City.length() == 0 && address2State.length() == 0){
				//use postal code only, address2 street, city and state are empty
				fullAddress = address2PostalCode;
			}else{
				//use street + delimiter + city + ' ' + state + ' ' + postal code
				fullAddress = address2Street + delimiter + address2City + ' '
					+ address2State + ' ' + address2PostalCode;
			}
			varfld = FieldUtils.getVarField(rec, FieldSpecFactory.getVar('h'));
			if (varfld == null) {
				FieldUtils.insertField(rec, FieldSpecFactory.getVar('h', fullAddress));
			} else {
				FieldUtils.setContent(varfld, fullAddress);
			}
		}

		// t - phone1
		if (phone1 != null && phone1.length() > 0) {
			// Empty phone or email values leave any existing field untouched.
			varfld = FieldUtils.getVarField(rec, FieldSpecFactory.getVar('t'));
			if (varfld == null) {
				FieldUtils.insertField(rec, FieldSpecFactory.getVar('t', phone1));
			} else {
				FieldUtils.setContent(varfld, phone1);
			}}

		// p - phone2
		if (phone2 != null && phone2.length() > 0) {
			varfld = FieldUtils.getVarField(rec, FieldSpecFactory.getVar('p'));
			if (varfld == null) {
				FieldUtils.insertField(rec, FieldSpecFactory.getVar('p', phone2));
			} else {
				FieldUtils.setContent(varfld, phone2);
			}
		}

		// z -> email
		if (email != null && email.length() > 0) {
			String emailTag = EOFactory.getEOString("email_patron", "z");
			varfld = FieldUtils.getVarField(rec, FieldSpecFactory.getVar(emailTag.charAt(0)));
			if (varfld == null) {
				FieldUtils.insertField(rec, FieldSpecFactory.getVar(emailTag.charAt(0), email));
			} else {
				FieldUtils.setContent(varfld, email);
			}
		}

		// Add DOB
		StringBuffer buf = new StringBuffer();
		// Builds MMDDYYYY with single-digit month and day zero-padded, e.g. month "3", day "7",
		// year "1990" gives "03071990".
		if (DateOfBirthMonth.length() < 2) {
			buf.append('0');
		}
		buf.append(DateOfBirthMonth);
		if (DateOfBirthDay.length() < 2) {
			buf.append('0');
		}
		buf.append(DateOfBirthDay);
		buf.append(DateOfBirthYear);
		FieldUtils.setContent(rec, FieldSpecFactory.getFix("51"), buf.toString());

		// Populate custom fields
		for (Iterator i = customFieldValuesList.iterator(); i.hasNext();) {
			// Fixed entries overwrite their field, while variable entries are always inserted as
			// new fields even when the tag already exists.
			EduPersonXMLReader.FieldEntry entry = (EduPersonXMLReader.FieldEntry) i
					.next();
			String data = entry.getData();
			//Insert custom fields according to their type
			if(entry.getType().equals("fixed"))
				FieldUtils.setContent(rec, FieldSpecFactory.getFix(entry.getFixnum()), data);
			else
				FieldUtils.insertField(rec, FieldSpecFactory.getVar(entry.getLabel(),  entry.getData()));
		}
	}

	/**
	 * Must drop the same tags populateRecord fills, using the same configured second ID and email
	 * tags, so the wizard does not prompt for them.
	 */
	public void removeTemplateWizardPrompts(List varFields, List fixFields) {
		// n field
		removeVarFieldTag(varFields, 'n');

		// secondid field
		String tag = EOFactory.getEO("secondid_patron", "c", " ");
		if (tag != null && tag.charAt(0) != ' ') {
			removeVarFieldTag(varFields, tag.charAt(0));
		}

		// a field
		removeVarFieldTag(varFields, 'a');

		// h field
		removeVarFieldTag(varFields, 'h');

		// t field
		removeVarFieldTag(varFields, 't');

		// p field
		removeVarFieldTag(varFields, 'p');

		// z field
		tag = EOFactory.getEOString("email_patron", "z");
		removeVarFieldTag(varFields, tag.charAt(0));

		// 51 fixfield
		removeFixFieldTag(fixFields, "51");
	}
	private class ErrorXMLReader {
		private final SAXBuilder saxBuilder = new SAXBuilder(false);

		private String errorText;

		private String errorMessage;

		ErrorXMLReader() {
			// keep external entities and DTDs out of the parse
			saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}

		/**
		 * Accepts only a root "error" element with a non-empty, trimmed "errortext" child.
		 * Malformed XML throws to the caller.
		 */
		public boolean readXML(Reader in) throws IOException, JDOMException {

			Document doc = saxBuilder.build(in);

			if (doc == null) {
				errorMessage = "Internal error: SAXBuilder could not create an Document instance";
				return false;
			}

			Element rootElement = doc.getRootElement();

			if (!rootElement.getName().equals("error")) {
				errorMessage = "Not parsing an \"error\" XML document";
				return false;
			}

			Element errorTextElement = rootElement.getChild("errortext");

			if (errorTextElement == null) {
				errorMessage = "Attempted to parse \"error\" XML document "
						+ "but \"errortext\" element is missing";
				return false;
			}

			errorText = errorTextElement.getTextTrim();

			if (errorText == null || errorText.length() == 0) {
				errorMessage = "Attempted to parse \"error\" XML document "
						+ "but \"errortext\" element's content is empty";
				return false;
			}

			// Empty on success, so the message holds text only after a failed read.
			errorMessage = "";

			return true;
		}

		public String getErrorText() {
			return errorText;
		}

		public String getErrorMessage() {
			return errorMessage;
		}
	}
}
