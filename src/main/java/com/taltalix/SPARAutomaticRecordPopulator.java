/*
 * Fills a new patron record from the SPAR web service. The editor first calls
 * isRecordPopulationRequired, which asks the user once and remembers the answer. obtainLookupKey
 * then collects a 12-character key, and obtainRecordData runs querySPARDatabase on a daemon thread
 * behind a modal wait dialog. populateRecord copies the stored response into the record's n, u and
 * a fields. The worker thread and the Cancel button share activeQueryDialog and the server
 * response under this object's lock, so once the user cancels, the result of that query is never
 * stored.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.VarField;
import com.taltalix.util.iiithread;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;

import se.infotorg.webservices.spar.Header;
import se.infotorg.webservices.spar.SparPnrFragaSvarTyp1Resultat;
import se.infotorg.webservices.spar.SparServiceDelegate;
import se.infotorg.webservices.spar.SparServiceR1Locator;

public class SPARAutomaticRecordPopulator extends AutomaticRecordPopulator {
	/**
	 * True until the first PATRON check, so the yes/no prompt appears at most once per instance.
	 */
	private boolean firstQuery = true;
	/**
	 * The answer from that single prompt, returned again on every later PATRON check.
	 */
	private boolean recordPopulationRequired;
	private String personnummer;
	/**
	 * Environment name sent in the header of every query.
	 */
	private static final String SPAR_ENVIRONMENT = "PROD";
	/** The wait dialog of the query whose response may still be stored. Guarded by this. */
	private JDialog activeQueryDialog;

	public SPARAutomaticRecordPopulator(editrec editor) {
		super(editor);
	}

	/* (non-Javadoc)
	 * @see com.taltalix.AutomaticRecordPopulator#getDatabaseName()
	 */
	@Override
	public String getDatabaseName() {
		return "SPAR";
	}

	/* (non-Javadoc)
	 * @see com.taltalix.AutomaticRecordPopulator#logError(java.lang.String)
	 */
	@Override
	public boolean logError(String string) {
		// Returns true and does nothing with the text.
		return true;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.AutomaticRecordPopulator#isRecordPopulationRequired(com.taltalix.record.RecordType)
	 */
	@Override
	public boolean isRecordPopulationRequired(RecordType recType) {
		// Other record types are never populated and do not use up the one-time prompt.
		if(recType != RecordType.PATRON)
			return false;

		if(firstQuery)
		{
			firstQuery = false;
			// Result 0 is the first option (yes); any other value is stored as no.
			milmsgbox dlg = new milmsgbox("Question", milmsgbox.YESORNO_DIALOG);
			dlg.addMessage(milstring.getInstance().getString("Query SPAR database?"));
			Integer result = (Integer)dlg.showDialog(getEditor());
			recordPopulationRequired = (result.intValue() == 0);
		}
		return recordPopulationRequired;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.AutomaticRecordPopulator#obtainLookupKey()
	 */
	@Override
	public boolean obtainLookupKey() {
		// OK starts disabled; the document listener below enables it only while the field holds
		// exactly 12 characters.
		final JButton okButton = computil.getJButton("&OK");
		okButton.setEnabled(false);
		final JButton cancelButton = computil.getJButton("&Cancel");
		JPanel panel = new JPanel( new FlowLayout() );
		JLabel label = computil.getJLabel("Enter patron's SPAR ID");
		// Numeric field of 12 characters. Enter is intercepted so that it clicks OK only when the
		// key is complete, and it is consumed either way so it is not passed on.
		final JTextField field = new iiinumberfield(999999999999L, 12) {
			public void processKeyEvent(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
				{
					if (okButton.isEnabled())
						okButton.doClick();
					e.consume();
				}
				else
					super.processKeyEvent(e);
			}
		};
		panel.add(label);
		panel.add(field);

		milmsgbox dlg = new milmsgbox("Question", milmsgbox.YESORNO_DIALOG);
		dlg.addObjElement(panel);
		// The custom buttons take option slots 0 and 1, so the result below still reads 0 for OK
		// and 1 for Cancel.
		dlg.changeOptButton(okButton, 0);
		dlg.changeOptButton(cancelButton, 1);
		

		// Both insert and remove recompute the OK state; changedUpdate reports attribute changes
		// only and is ignored.
		field.getDocument().addDocumentListener(new DocumentListener() {
			public void removeUpdate(DocumentEvent e) {
				okButton.setEnabled(field.getText().length() == 12);
			}
			public void insertUpdate(DocumentEvent e) {
				okButton.setEnabled(field.getText().length() == 12);
			}
			public void changedUpdate(DocumentEvent e) {}
		});		

		milmainpanel mainPanel = AppContext.getAppContext().getMainPanel();

		dlg.setInitFocusElement(field);
		Integer result = (Integer)dlg.showDialog(mainPanel);

		// Any result other than 0 (OK) ends the lookup with an error message. A result of 0 takes
		// the field text as the lookup key.
		if(result.intValue() != 0)
		{
			setErrorMessage(milstring.getInstance().getString("User did not want to look up SPAR personnummer"));
			return false;
		}

		// The key is kept for querySPARDatabase, which reads it back with getLookupKey on the
		// worker thread.
		setLookupKey(field.getText());
		return true;
	}

	/**
	 * Error responses have the shape obtainRecordData checks: status "error" plus a message
	 * string.
	 */
	private Map createErrorResponse(String message) {
		Map map = new HashMap();
		map.put("status", "error");
		map.put("message", message);
		return map;
	}
	/**
	 * This runs on the worker thread. On every path the finally block stores the response (an
	 * error map, a result map, or null) unless the query was cancelled, and hides the wait dialog, which unblocks
	 * obtainRecordData.
	 */
	private void querySPARDatabase(JDialog dialog) {
		// Paired with unbusyCursor in the finally block, so every exit restores the cursor.
		getEditor().busyCursor();
		Map response = null;
		String sparLoginEO = EOFactory.getEOString("spar_login", "");
		try {
			// The early returns still pass through finally, so the error map is stored and the
			// dialog is closed.
			if (sparLoginEO == null || sparLoginEO.length() == 0) {
				response = createErrorResponse( "Null or missing spar_login EO.  Call III");
				return;
			}
			// The setting must split on ':' into exactly four parts, and only the third and fourth
			// are used. Example: "a:b:u1:pw" gives user u1 and password pw. "a:b:u1:" splits into
			// three parts, because split drops trailing empty strings, and is rejected.
			String[] params = sparLoginEO.split(":");
			if (params.length != 4) {
				response = createErrorResponse("Malformed spar_login EO. Call III");
				return;
			}
			String userId = params[2];
			String password = params[3];

			SparServiceR1Locator locator = new SparServiceR1Locator();
			SparServiceDelegate delegate = locator.getSparServiceR1Port();
			Header header = new Header(SPAR_ENVIRONMENT, "", password, userId);
			
			SparPnrFragaSvarTyp1Resultat result;
			try {
				// A SOAP fault ends the query with its fault reason as the message; service and
				// remote failures fall to the outer handlers.
				result = delegate.pnrSokTyp1(getLookupKey(), "", "UTF-8", header);
			} catch (AxisFault e) {
				response = createErrorResponse(e.getFaultReason());
				return;
			}
			
			// At this point we have found a user in SPAR.  We now translate its
			// data into Java objects that Milemarker understands.
			response = new HashMap();
			response.put("status", "ok");
			// Each public non-static get or is method of the result becomes a map entry keyed by
			// the name without that prefix. getPnr gives "Pnr" and getPaPostort gives "PaPostort",
			// which are the keys populateRecord reads. Object's getClass is included too, under
			// "Class".
			Method[] methods = result.getClass().getMethods();
			for (Method method : methods) {
				if (!Modifier.isStatic(method.getModifiers())) {
					int offset;
					String name = method.getName();
					if (name.startsWith("get")) 
						offset = 3; 
					else if (name.startsWith("is")) 
						offset = 2;
					else 
						continue;
					try {
						Object value = method.invoke(result);
					    response.put(name.substring(offset), value);
					} catch (Throwable e) {
						e.printStackTrace(System.out);
					}
				}
			} 
		} catch (javax.xml.rpc.ServiceException e) {
			response = createErrorResponse( "ServiceException thrown: " + e.getMessage());
		} catch (RemoteException e) {
			response = createErrorResponse("RemoteException thrown: " + e.getMessage());
		} finally {
			// Stores only if this dialog is still the active query. Cancel clears
			// activeQueryDialog under the same lock, so a late result cannot overwrite the null
			// that Cancel set.
			synchronized (this) {
				if (activeQueryDialog == dialog)
					setServerResponse(response);
			}
			getEditor().unbusyCursor();
			// Hiding the modal dialog releases obtainRecordData from its setVisible(true) call.
			dialog.setVisible(false);
		}
	}

	/* (non-Javadoc)
	 * @see com.taltalix.AutomaticRecordPopulator#obtainRecordData()
	 */
	public boolean obtainRecordData() {
		JOptionPane op = new JOptionPane(milstring.getInstance().getString("Querying SPAR database.  Please wait."), JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION);
		final JButton cancelButton = computil.getJButton("&Cancel");
		op.setOptions(new Object[] { cancelButton });
		// createDialog returns a modal dialog, so setVisible(true) below blocks until Cancel or
		// the worker hides it.
		final JDialog dialog = op.createDialog(null, milstring.getInstance().getString("Information"));
		synchronized (this) {
			activeQueryDialog = dialog;
		}
		// Cancel detaches the worker and clears the response under the lock before it closes the
		// dialog, so obtainRecordData then reads null and returns false.
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				synchronized (SPARAutomaticRecordPopulator.this) {
					activeQueryDialog = null;
					setServerResponse(null);
				}
				dialog.setVisible(false);
			}
		});
		final iiithread thread = new iiithread("SPAR query thread") {
			public void run() {
				querySPARDatabase(dialog);
			}
		};
		// As a daemon thread, a query still hanging after a cancel does not keep the JVM alive.
		thread.setDaemon(true);
		// The worker starts only once the dialog is open, so its setVisible(false) cannot run
		// before the dialog is shown and leave the caller blocked.
		dialog.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				thread.start();
			}
		});
		dialog.setVisible(true);
		dialog.dispose();

		Map response;
		// Read under the lock so it sees the value written by the worker or by Cancel.
		synchronized (this) {
			response = getServerResponse();
		}
		// Null means the user cancelled or the worker ended without building any response map.
		if(response == null)
			return false;

		String status = (String)response.get("status");
		// Any status other than "ok" becomes the error message, with a fallback text when the map
		// has no message.
		if(!status.equals("ok"))
		{
			String message = (String)response.get("message");
			if(message == null)
				setErrorMessage("An internal error occurred: 'message' not in milproto response.");
			else
				setErrorMessage(message);
			return false;
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see com.taltalix.AutomaticRecordPopulator#getRequiredTemplateName()
	 */
	public String getRequiredTemplateName() {
		return "";
	}

	/* (non-Javadoc)
	 * @see com.taltalix.AutomaticRecordPopulator#populateRecord(boolean)
	 */
	public void populateRecord(boolean doDupCheck) {
		WorkRec rec = getEditor().getRecord();
		if(!(rec instanceof PatronRecord))
			return;		// only support patron records

		// The map comes from querySPARDatabase: its keys are result getter names without the
		// prefix.
		Map response = getServerResponse();
		if(response == null)
			return;		// no payload provided by server

		StringBuffer buf = new StringBuffer();

		// For records created on the fly, the first character of the patron_on_fly_spar setting
		// (default "c", blank when empty) goes into the fixed field whose number
		// getCreatedOnFlyFld(1) returns, but only if that number is positive.
		if (getEditor().isOnFly())
		{
			String eoValue = EOFactory.getEO("patron_on_fly_spar", "c", " ");
			if (eoValue.length() == 0)
			    eoValue = " ";
			else if (eoValue.length() > 1)
			    eoValue = eoValue.substring(0, 1);
			int fixnum = EOFactory.getCreatedOnFlyFld(1);
			if (fixnum > 0)
			    FieldUtils.setContent(rec, String.valueOf(fixnum), eoValue);
		}

		// buf is reused for each field. A field that exists is updated in place; otherwise it is
		// inserted and fetched again, so dup checking is enabled on the instance the record holds.
		buf.setLength(0);
		buf.append(response.get("RedNamn"));
		VarField fld = FieldUtils.getVarField(rec, FieldSpecFactory.getVar('n'));
		if(fld == null)
		{
			FieldUtils.insertField(rec, FieldSpecFactory.getVar('n', buf.toString()));
			fld = FieldUtils.getVarField(rec, FieldSpecFactory.getVar('n'));
		}
		else
			FieldUtils.setContent(fld, buf.toString());
		fld.enableDupCheck();
		// A duplicate found on the name stops population, so u and a are not written.
		if(doDupCheck && getEditor().checkForDuplicates(fld))
			return;

		buf.setLength(0);
		buf.append(response.get("Pnr"));
		fld = FieldUtils.getVarField(rec, FieldSpecFactory.getVar('u'));
		if(fld == null)
		{
			FieldUtils.insertField(rec, FieldSpecFactory.getVar('u', buf.toString()));
			fld = FieldUtils.getVarField(rec, FieldSpecFactory.getVar('u'));
		}
		else
			FieldUtils.setContent(fld, buf.toString());
		fld.enableDupCheck();
		// A duplicate found on u leaves the address unwritten.
		if(doDupCheck && getEditor().checkForDuplicates(fld))
			return;

		buf.setLength(0);
		buf.append(response.get("PaGatuadress"));
		// The address joins street, delimiter, postal code, a space and town; a zero delimiter
		// falls back to a space. Example: "Storgatan 1", "11122" and "Stockholm" with delimiter
		// '$' give "Storgatan 1$11122 Stockholm".
		char delimiter = multilinefield.getDelimiter(RecordType.PATRON, 'a');
		if (delimiter == 0)
		    delimiter = ' ';
		buf.append(delimiter);	// separates street address from postal code and town
		buf.append(response.get("PaPostnr"));
		buf.append(' ');
		buf.append(response.get("PaPostort"));

		fld = FieldUtils.getVarField(rec, FieldSpecFactory.getVar('a'));
		if(fld == null)
			FieldUtils.insertField(rec, FieldSpecFactory.getVar('a', buf.toString()));
		else
			FieldUtils.setContent(fld, buf.toString());
	}

	/* (non-Javadoc)
	 * @see com.taltalix.AutomaticRecordPopulator#removeTemplateWizardPrompts(java.util.List, java.util.List)
	 */
	public void removeTemplateWizardPrompts(List varFields, List fixFields) {
		// Drops the wizard prompts for the n and a tags, which populateRecord fills from the
		// response.
		removeVarFieldTag(varFields, 'n');
		removeVarFieldTag(varFields, 'a');
	}

}
