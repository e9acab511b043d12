package com.taltalix.circ.padrfid.test;

import com.taltalix.common.connect.logging.SocketLogger;
import com.taltalix.webapps.wsclient.padrfid.PadItem;
import com.taltalix.webapps.wsclient.padrfid.QueryRFIDPad;
import com.taltalix.webapps.wsclient.padrfid.QueryRFIDPadResponse;
import com.taltalix.webapps.wsclient.padrfid.QueryRFIDPadServiceLocator;
import com.taltalix.webapps.wsclient.padrfid.QueryRFIDPadSoapBindingStub;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * This class provides a panel with which to test the 
 * PadRFID queryPad method
 */
public class PadRFIDQueryPadPanel extends JPanel {
    private PadRFIDErrorPanel errorPanel;
    private JCheckBox enableIntervalCheckBox;
    private JTextField intervalField;
    private JButton sendButton;
    private JButton stopQueryButton;
    private JButton clearButton;
    private JEditorPane resultsText;
    private JLabel millisecondsLabel;
    private QueryThread queryThread = null;
    
    /**
     * Constructs a panel with which to test the 
     * PadRFID queryPad method
     * @param errorPanel The panel in which errors will be logged
     */
    public PadRFIDQueryPadPanel(PadRFIDErrorPanel errorPanel)
    {
        // BorderLayout puts the controls in the north and the scrollable results in the centre, so
        // the results take any extra space.
        super(new BorderLayout());
        this.errorPanel = errorPanel;
        JLabel label;
        
        sendButton = new JButton("Send Query Pad request");
        enableIntervalCheckBox = new JCheckBox("Enable intervals");
        enableIntervalCheckBox.setSelected(false);
        intervalField = new JTextField(8);
        millisecondsLabel = new JLabel("milliseconds");
        // The interval field and its label start disabled to match the unchecked box;
        // EnableIntervalAction keeps the three in step after that.
        millisecondsLabel.setEnabled(false);
        intervalField.setEnabled(false);
        stopQueryButton = new JButton("Stop Query");
        // Stop is only enabled while a QueryThread has been started from the Send button.
        stopQueryButton.setEnabled(false);
        clearButton = new JButton("Clear results");
        
        label = new JLabel("Results:", SwingConstants.LEFT);
        resultsText = new JEditorPane();
        resultsText.setEditable(false);
        
        JScrollPane sp = new JScrollPane(resultsText, 
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        
        
        
        JPanel panel = new JPanel(new FlowLayout());
        JPanel intervalPanel = new JPanel(new FlowLayout());
        intervalPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        intervalPanel.add(enableIntervalCheckBox);
        intervalPanel.add(intervalField);
        intervalPanel.add(millisecondsLabel);
        intervalPanel.add(stopQueryButton);
        panel.add(intervalPanel);
        panel.add(sendButton);
        panel.add(clearButton);
        add(panel, BorderLayout.NORTH);
        
        // The panel variable is reused for the results area once the control row has been added.
        panel = new JPanel(new BorderLayout());
        panel.add(label, BorderLayout.NORTH);
        panel.add(sp, BorderLayout.CENTER);

        add(panel, BorderLayout.CENTER);
        
        
        enableIntervalCheckBox.addActionListener(new EnableIntervalAction());
        sendButton.addActionListener(new SendButtonAction());
        clearButton.addActionListener(new ClearButtonAction());
        stopQueryButton.addActionListener(new StopQueryThread());
        
    }
    
    /**
     * Returns a QueryRFIDPadSoapBindingStub object for the selected
     * server in the ProfileManager
     * @return The QueryRFIDPad Soap Binding object, or null if no server
     * is selected
     * @exception Exception The binding could not be created due to an error.
     * This could be anything from an exception while trying to reach
     * the SocketLogger to an exception from the call to create the 
     * binding.
     */
    private QueryRFIDPad getBinding() throws Exception
    {
        ProfileManager profileManager = ProfileManager.getInstance();
        PadRFIDServerInfo serverInfo = profileManager.getSelectedServerInfo();

        if (serverInfo == null)
            return null;

        SocketLogger socketLogger = PadRFIDTestClient.getSocketLogger(serverInfo);
        
        String url;
        
        if (socketLogger == null)
            url = String.format("http://%s:%d%s", serverInfo.getHost(), serverInfo.getPort(),serverInfo.getContext());
        else
            url = String.format("http://127.0.0.1:%d%s", socketLogger.getLocalPort(),serverInfo.getContext());

        URL endpoint = new URL(url);

        // Request a QueryRFIDPad interface
        QueryRFIDPadSoapBindingStub binding = 
            (QueryRFIDPadSoapBindingStub) new QueryRFIDPadServiceLocator().
            getQueryRFIDPad(endpoint);

        // Set the timeout to one minute
        binding.setTimeout(60000);
        return binding;
    }    

    /**
     * Calls queryPad on the QueryRFIDPad web service
     * @return The QueryRFIDPadResponse object returned by the web service.  If an 
     * error occurred in getting to or in the web service itself, an error
     * response describing the exception is returned.
     */
    protected QueryRFIDPadResponse queryRFIDPad()
    {
        try {
            QueryRFIDPad binding = getBinding();
            if (binding == null) {
                errorPanel.addMessage("No server is selected in the profile.");
                errorPanel.addMessage("");
                return new QueryRFIDPadResponse("No server is selected in the profile.",
                        true, false, null, false);
            }
            QueryRFIDPadResponse response = binding.queryPad();

            return response;
        }
        catch (Throwable e) {
            errorPanel.addThrowable(e);
            errorPanel.addMessage("");
            return new QueryRFIDPadResponse(
                    e.getClass().getName() + "thrown: " + e.getMessage(),
                    true, false, null, false);
        }
    }
    
    /**
     * Calls queryPad on the web service and prints the results in
     * the results text panel in the dialog.
     */
    private void query()
    {
        StringBuffer buf = new StringBuffer();
        
        QueryRFIDPadResponse response = queryRFIDPad();
        
        if (response == null) {
            buf.append("Query result is null.\n");
        }
        else if (response.isOtherErrorOccurred() ||
                 response.isPadDown() ||
                 response.isTooManyItemsOnPad()) {
            buf.append("Error returned.\n");
            if (response.isOtherErrorOccurred()) {
                buf.append("Unknown error occurred.\n");
            }
            else if (response.isPadDown()) {
                buf.append("The server is reporting the pad is down.\n");
            }
            else if (response.isTooManyItemsOnPad()) {
                buf.append("The server is reporting that too many items are on the pad.");
            }
        }
        else {
            PadItem[] items = response.getPadItems();

            // A null item array is shown as zero items rather than as an error.
            buf.append("No error occurred.  \nNumber of items on pad: " + 
                    (items == null ? 0 : items.length) + "\n");
            
            if (items != null) {
                for (int i = 0; i < items.length; i++)
                    buf.append("    " + items[i].getBarcode() + "  " +
                            (items[i].isSensitized() ?
                            "Sensitized" : "Desensitized") + "\n");
            }
            
            buf.append("\n");                        
        }
        
        // The query happening here may or may not be 
        // on the EDT.  So do the "append" to the editor
        // pane in the EDT.
        if (SwingUtilities.isEventDispatchThread())
            resultsText.setText(resultsText.getText() + buf.toString());
        else {
            Runnable r = new Runnable() {
                public void run()
                {
                    resultsText.setText(resultsText.getText() + buf.toString());
                }
            };
            SwingUtilities.invokeLater(r);
        }
    }
    
    /**
     * Enables and disables the field where the user
     * enters the number of milliseconds between queries.
     */
    private class EnableIntervalAction implements ActionListener
    {

        public void actionPerformed(ActionEvent e)
        {
            boolean selected = enableIntervalCheckBox.isSelected();
            
            intervalField.setEnabled(selected);
            millisecondsLabel.setEnabled(selected);
            intervalField.requestFocusInWindow();
        }
        
    }
    
    /**
     * Calls query if enableIntervalCheckBox is not selected.
     * If it is, calls query repeatedly until stopQueryButton
     * is pressed, the thread is interrupted, or an error occurs
     */
    private class SendButtonAction implements ActionListener
    {

        public void actionPerformed(ActionEvent e)
        {
            // With intervals off, the single query runs on the event thread and blocks the UI
            // until it returns or the one-minute timeout expires.
            if (!enableIntervalCheckBox.isSelected())
                query();
            else {
                // Send is disabled while the thread runs, so this button never starts a second
                // QueryThread.
                sendButton.setEnabled(false);
                stopQueryButton.setEnabled(true);
                queryThread = new QueryThread();
                queryThread.start();
            }
        }
        
    }

    /**
     * Repeats the query, sleeping the entered number of milliseconds
     * between calls, until interrupted or an error occurs
     */
    private class QueryThread extends Thread
    {
        
        private void restoreButtons()
        {
            SwingUtilities.invokeLater(new Runnable() {
                public void run()
                {
                    sendButton.setEnabled(true);
                    stopQueryButton.setEnabled(false);
                }
            });
        }
        
        public void run()
        {
            try {
                // The interval is read once when the thread starts; later edits to the field have
                // no effect on a running loop. Empty or non-numeric text ends the thread before
                // any query is sent.
                int interval = Integer.parseInt(intervalField.getText());
                
                while (true) {
                    query();
                    // A zero interval queries back to back. If the interrupt arrives during
                    // query(), the interrupt status stays set and this sleep throws at once.
                    sleep(interval);
                }
            }
            catch (InterruptedException e) {
                restoreButtons();
            }
            catch (NumberFormatException e) {
                restoreButtons();
            }
            catch (Throwable e) {
                // The buttons are restored before rethrowing, so an unexpected error does not
                // leave Send disabled.
                restoreButtons();
                throw e;
            }
        }
        
    }

    /**
     * Interrupts the running query thread, if any
     */
    private class StopQueryThread implements ActionListener
    {

        public void actionPerformed(ActionEvent e)
        {
            // queryThread is never cleared, and interrupting a thread that has already finished
            // has no effect.
            if (queryThread != null)
                queryThread.interrupt();
        }
        
    }
    
    /**
     * Clears all text from the results text pane
     */
    private class ClearButtonAction implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            resultsText.setText("");
        }
    }
}
