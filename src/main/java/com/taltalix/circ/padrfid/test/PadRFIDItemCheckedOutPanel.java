/*
 * Sends one check-out request for a typed barcode to the server selected in the profile and
 * appends a summary of each reply to a results pane. Typing in the barcode field enables or
 * disables the send button. Pressing send runs queryRFIDPad, which gets a new binding from
 * getBinding on every call and reports each failure to the shared error panel.
 */
package com.taltalix.circ.padrfid.test;

import com.taltalix.common.connect.logging.SocketLogger;
import com.taltalix.webapps.wsclient.padrfid.CheckOutResponse;
import com.taltalix.webapps.wsclient.padrfid.QueryRFIDPad;
import com.taltalix.webapps.wsclient.padrfid.QueryRFIDPadServiceLocator;
import com.taltalix.webapps.wsclient.padrfid.QueryRFIDPadSoapBindingStub;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class PadRFIDItemCheckedOutPanel extends JPanel {
    private PadRFIDErrorPanel errorPanel;
    private JTextField barcodeField;
    private JButton sendButton;
    private JButton clearButton;
    private JEditorPane resultsText;
    
    public PadRFIDItemCheckedOutPanel(PadRFIDErrorPanel errorPanel) {
	super(new BorderLayout());

	this.errorPanel = errorPanel;
	
	JLabel label = new JLabel("Barcode:");
	
	barcodeField = new JTextField(16);
	sendButton = new JButton("Send Check Out request");
	clearButton = new JButton("Clear results");
	resultsText = new JEditorPane();
	resultsText.setEditable(false);
	JScrollPane sp = new JScrollPane(resultsText, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
		JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

	JPanel panel = new JPanel(new BorderLayout());
	JPanel barcodePanel = new JPanel(new FlowLayout());
	
	barcodePanel.add(label);
	barcodePanel.add(barcodeField);
	JPanel buttonsPanel = new JPanel(new FlowLayout());
	buttonsPanel.add(sendButton);
	buttonsPanel.add(clearButton);
	
	panel.add(barcodePanel, BorderLayout.NORTH);
	panel.add(buttonsPanel, BorderLayout.SOUTH);
	add(panel, BorderLayout.NORTH);
	
	panel = new JPanel(new BorderLayout());
	
	label = new JLabel("Results:", SwingConstants.LEFT);
	panel.add(label, BorderLayout.NORTH);
	panel.add(sp, BorderLayout.CENTER);
	
	add(panel, BorderLayout.CENTER);
	
	// Sending stays impossible until CustomDocumentListener sees non-blank text in the initially
	// empty field.
	sendButton.setEnabled(false);
	sendButton.addActionListener(new SendButtonAction());
	clearButton.addActionListener(new ClearButtonAction());
	
	barcodeField.getDocument().addDocumentListener(new CustomDocumentListener());
    }
    
    private QueryRFIDPad getBinding() throws Exception {
	ProfileManager profileManager = ProfileManager.getInstance();
	PadRFIDServerInfo serverInfo = profileManager.getSelectedServerInfo();
		
	if (serverInfo == null) {
	    return null;
	}
		
	String url;
	SocketLogger socketLogger = PadRFIDTestClient.getSocketLogger(serverInfo);
	if (socketLogger == null) {
	    url = String.format("http://%s:%d%s", serverInfo.getHost(),
		    serverInfo.getPort(), serverInfo.getContext());
	} else {
	    url = String.format("http://127.0.0.1:%d%s",
		    socketLogger.getLocalPort(), serverInfo.getContext());
	}
	URL endpoint = new URL(url);
	
	QueryRFIDPadSoapBindingStub binding;
	// The cast to the stub class is needed for setTimeout; 60000 ms caps each call at one minute.
	binding = (QueryRFIDPadSoapBindingStub) new QueryRFIDPadServiceLocator().getQueryRFIDPad(endpoint);
	binding.setTimeout(60000);
	
	return binding;
    }
    
    protected void queryRFIDPad(String barcode) {
	try {
	    QueryRFIDPad binding = getBinding();
	    if (binding == null) {
		errorPanel.addMessage("No server is selected in the profile.");
		errorPanel.addMessage("");
		return;
	    }
	    // The raw field text is sent without trimming, even though the enable check trims it.
	    CheckOutResponse response = binding.checkOutItem(barcode);
	    StringBuffer buf = new StringBuffer();
	    
	    if (response == null) {
		buf.append("Query result is null.\n");
	    } else if (response.isPadDown() == true || response.isOtherErrorOccurred() == true) {
		buf.append("Error returned.\n");		    
		if (response.isPadDown()) {
		    buf.append("The server is reporting the pad is down.\n");
		} else if (response.isOtherErrorOccurred()) {
		    buf.append("An unknown error occurred.\n");
		}
		buf.append("Error description: " + response.getMessage() + "\n\n");
	    } else {
		buf.append("No errors.\nBarcode received: " + response.getBarcode() + "\n");
	    }
	    
	    // New output is added after the existing pane text rather than replacing it; only the
	    // clear button resets the pane.
	    resultsText.setText(resultsText.getText() + buf.toString());
	} catch (Throwable e) {
	    errorPanel.addThrowable(e);
	    errorPanel.addMessage("");
	}		
    }
    
    private class SendButtonAction implements ActionListener {
	public void actionPerformed(ActionEvent e) {
	    queryRFIDPad(barcodeField.getText());
	}
    }
    
    private class ClearButtonAction implements ActionListener {
	public void actionPerformed(ActionEvent e) {
	    resultsText.setText("");
	}
    }
    
    private class CustomDocumentListener implements DocumentListener {
	/**
	 * Insert, remove and change events all run this check; the button is enabled only while the
	 * trimmed text has at least one character.
	 */
	private void onUpdate() {
	    String barcode = barcodeField.getText().trim();
	    boolean enable = barcode.length() > 0;
	    
	    sendButton.setEnabled(enable);
	}
	
	public void insertUpdate(DocumentEvent e) {
	    onUpdate();
	}
	
	public void removeUpdate(DocumentEvent e) {
	    onUpdate();
	}
	
	public void changedUpdate(DocumentEvent e) {
	    onUpdate();
	}
    }
}
