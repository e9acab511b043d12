/*
 * Runs a confirm-then-process cycle for one local file: on Continue it asks the server for two
 * temp file names, uploads the file, has the server preprocess it with the given delimiter,
 * downloads the result next to the original, and removes the server temp files. Control passes
 * from uploadToServer to the upload listener, then to preprocessOnServer, then downloadToClient,
 * then the download listener, each stage starting the next from a worker thread or a model
 * callback. Cancel, a failed upload, a decoded server error and the end of the download all finish
 * in cleanUpPreprocess, which hides the dialog. The temp names, the preprocessed flag and the
 * error fields are shared between the event thread and the worker threads. After the dialog hides,
 * callers read isCancelled, isError, getError, getErrorMsg, getErrorLineNum and getOutputFile to
 * learn the outcome.
 */
package com.taltalix;

import com.taltalix.transferfiles.JLoadProgressPanel;
import com.taltalix.transferfiles.PCDownloadModel;
import com.taltalix.transferfiles.PCUploadModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

@SuppressWarnings("serial")
public class AZToEHoldingsDialog extends JDialog implements ActionListener {

    public static String VERSION = "$Id: AZToEHoldingsDialog.java 254864 2018-10-29 15:49:43Z devuser $ $Rev$ $Date$";

    /**
     * Result codes returned by the server's preprocess request and turned into text by
     * decodeAZError; 6 and 7 are matched as the leading digit of a longer code whose remaining
     * digits are a line number.
     */
    public static final int SERVER_ERROR = -1;

    public static final int BAD_ARGS = 1;

    public static final int COULD_NOT_OPEN_FILE = 2;

    public static final int INVALID_CONFIG_HEADER = 3;

    public static final int INVALID_META_HEADER = 4;

    public static final int COULD_NOT_PROCESS = 5;

    public static final int TOKEN_FIELD_MISMATCH = 6;

    public static final int INVALID_EMBARGO_VALUE = 7;

    /**
     * Message texts filled once by the static initializer below through milstring; each is null
     * until the class has been initialized.
     */
    public static String ERROR = null;

    public static String WILL_PREPROCESS = null;

    public static String SERVER_PREPROCESS = null;

    public static String BAD_ARGS_MESSAGE = null;

    public static String COULD_NOT_OPEN_FILE_MESSAGE = null;

    public static String INVALID_CONFIG_HEADER_MESSAGE = null;

    public static String INVALID_META_HEADER_MESSAGE = null;

    public static String COULD_NOT_PROCESS_MESSAGE = null;

    public static String TOKEN_FIELD_MISMATCH_MESSAGE = null;

    public static String INVALID_EMBARGO_VALUE_MESSAGE = null;

    public static String ERROR_GETTING_TEMP_INPUT_FILENAME = null;

    public static String ERROR_GETTING_TEMP_OUTPUT_FILENAME = null;

    public static String ERROR_PROCESSING_FILE_MESSAGE = null;

    public static String SERVER_ERROR_MESSAGE = null;

    /**
     * Replaces a trailing four-character "txt" ending when naming the downloaded file, e.g.
     * holdings.txt becomes holdings_iii.txt.
     */
    private static final String III_TXT_ENDING = "_iii.txt";

    private static milstring strings;

    static {
        strings = milstring.getInstance();
        ERROR = strings.getString("Error");
        WILL_PREPROCESS = strings.getString("Will AZ Preprocess");
        SERVER_PREPROCESS = strings.getString("on the Server.");
        BAD_ARGS_MESSAGE = strings.getString("Bad arguments to AZ Preprocess.");
        COULD_NOT_OPEN_FILE_MESSAGE = strings.getString("Could not open file in AZ Preprocess.");
        INVALID_CONFIG_HEADER_MESSAGE = strings.getString("Invalid Configuration Header in AZ Preprocess.");
        INVALID_META_HEADER_MESSAGE = strings.getString("Invalid Meta Header in AZ Preprocess.");
        COULD_NOT_PROCESS_MESSAGE = strings.getString("AZ Preprocess could not Preprocess.");
        TOKEN_FIELD_MISMATCH_MESSAGE = strings.getString("Token/Field mismatch in AZ Preprocess at line");
        INVALID_EMBARGO_VALUE_MESSAGE = strings.getString("Invalid embargo value at line");
        ERROR_GETTING_TEMP_INPUT_FILENAME = strings.getString("Error getting temp input file name on server");
        ERROR_GETTING_TEMP_OUTPUT_FILENAME = strings.getString("Error getting temp output file name on server");
        ERROR_PROCESSING_FILE_MESSAGE = strings.getString("Problem processing file on server");
        SERVER_ERROR_MESSAGE = strings.getString("Problem initiating az2eholdings on server: see syserr");

    }

    /**
     * Base names sent in the get_temp_filename request; the server replies with the temp names it
     * actually uses, which are kept in the two fields below.
     */
    private String az2holdings_input_filename = "azinput";

    private String az2holdings_output_filename = "azoutput";

    private String az2holdings_input_temp_filename = null;

    private String az2holdings_output_temp_filename = null;

    /**
     * Local input file; ofile is the download target derived from it in downloadToClient and stays
     * null until that runs.
     */
    private File file = null;

    private File ofile = null;

    private final Frame parent;

    /**
     * Non-null only after the server returned a code that decodes to a non-empty message; the
     * preprocess thread checks it to choose between downloading and cleaning up.
     */
    private String error = null;

    private boolean cancelled = false;

    private JLabel info_label = null;

    private JPanel preprocessing_panel = null;

    private JPanel buttons_panel = null;

    private JButton cancel_button = null;

    private JButton continue_button = null;

    private JLoadProgressPanel progress_panel = null;

    private PCDownloadModel pc_download_model = null;

    private PCUploadModel pc_upload_model = null;

    private PCDownloadModel.PCDownloadCompletedListener mPCDListener = null;

    private PCUploadModel.PCUploadCompletedListener mPCUListener = null;

    /**
     * While false, cleanUpPreprocess skips the server request that deletes the output temp file,
     * e.g. on Cancel before any upload or after a failed upload.
     */
    private boolean preprocessed = false;

    /**
     * Passed unchanged to the server as the delimiter parameter of the preprocess request.
     */
    String delimiter = null;

    /**
     * Embargo error text and line number, set by decodeAZError for a code with leading digit 7;
     * that case shows no warning box, so callers read them through the getters.
     */
    private String errorMsg = null;

    private int errorLineNum = 0;

    /**
     * Builds only the confirmation view, a read-only text area naming the file plus a
     * Continue/Cancel row; no server work starts until Continue is pressed.
     */
    public AZToEHoldingsDialog(Frame parent, String title, boolean modal, File file, String delimiter,
            String displayFileName) {
        super(parent, title, modal);
        computil.applyComponentOrientation(this);
        this.file = file;
        this.delimiter = delimiter;
        this.parent = parent;
        preprocessing_panel = new JPanel(new BorderLayout());
        preprocessing_panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        String text = "";
        // In the web skin a non-empty displayFileName is shown instead of the local path, and an
        // empty one falls back to the path.
        if (AppContext.isWebSkin())
            text = milstring.getInstance().getString("Preprocessing") + " "
                    + ("".equals(displayFileName) ? file.getPath() : displayFileName);
        else
            text = milstring.getInstance().getString("Preprocessing") + " " + file.getPath();
        JTextArea preprocessing_textarea = new JTextArea();
        preprocessing_textarea.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLoweredBevelBorder(),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        preprocessing_textarea.setBackground(Color.white);
        preprocessing_textarea.setEditable(false);
        // One row per 81 characters of text, e.g. 170 characters gives 170/81+1 = 3 rows.
        int cols = 80;
        preprocessing_textarea.setRows(text.length() / (cols + 1) + 1);
        preprocessing_textarea.setLineWrap(true);
        preprocessing_textarea.setText(text);
        preprocessing_panel.add(preprocessing_textarea, BorderLayout.NORTH);
        // Panel height is estimated at 73 characters per row: 170 characters gives 170/73+1 = 3
        // rows and a 480 x 165 preferred size.
        int rows = text.length() / 73 + 1;
        Dimension dim = new Dimension(480, 105 + 20 * rows);
        preprocessing_panel.setPreferredSize(dim);
        preprocessing_panel.setMinimumSize(dim);
        buttons_panel = new JPanel();
        computil.applyComponentOrientation(buttons_panel);
        info_label = computil.getJLabel("Press Continue to preprocess file:  ");
        cancel_button = computil.getJButton("&Cancel");
        cancel_button.addActionListener(this);
        continue_button = computil.getJButton("Co&ntinue");
        continue_button.addActionListener(this);
        buttons_panel.add(info_label);
        buttons_panel.add(continue_button);
        buttons_panel.add(cancel_button);
        preprocessing_panel.add(buttons_panel, BorderLayout.CENTER);
        setContentPane(preprocessing_panel);
        // pack has to run first because positionComponent centers the dialog using its packed
        // size.
        pack();
        positionComponent();
    }

    /**
     * Returns the preprocessed output file.
     */
    public File getOutputFile() {
        return ofile;
    }

    /**
     * Cancel marks the run cancelled and closes the dialog at once; Continue starts the upload
     * chain.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == cancel_button) {
            cancelled = true;
            cleanUpPreprocess();
        } else if (e.getSource() == continue_button) {
            uploadToServer();
        } else {
            System.out.println("ElectroniHoldings.AZDialog.actionPerformed unhandled source");
        }
    }

    private void uploadToServer() {
        // A single request returns both temp names, under temp_filename for the input and
        // temp_filename2 for the output.
        milproto m = milproto.getPermanentConnection();
        milproto.Request req = new milproto.Request("get_temp_filename");
        req.put("filename", az2holdings_input_filename);
        req.put("filename2", az2holdings_output_filename);
        Map<String, Object> response = m.sendPost(req);
        az2holdings_input_temp_filename = (String) response.get("temp_filename");
        // On a missing name a warning is shown and the method returns before the buttons are
        // removed, so the user can still press Continue again or Cancel.
        if (az2holdings_input_temp_filename == null) {
            displayError(this, ERROR, strings.getString(ERROR_GETTING_TEMP_INPUT_FILENAME) + ": "
                    + az2holdings_input_filename);
            return;
        }
        az2holdings_output_temp_filename = (String) response.get("temp_filename2");
        if (az2holdings_output_temp_filename == null) {
            displayError(this, ERROR, strings.getString(ERROR_GETTING_TEMP_OUTPUT_FILENAME) + ": "
                    + az2holdings_output_filename);
            return;
        }
        // Removing the button row on the event thread takes Cancel away while the upload runs.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                preprocessing_panel.remove(buttons_panel);
                paintAll(getGraphics());
                parent.repaint();
            }
        });
        // Creating the upload model and calling upload happen on a new thread, off the event
        // thread; the listener registered here continues the chain when the upload ends.
        Thread uploadThread = new Thread(new Runnable() {

            public void run() {
                pc_upload_model = new PCUploadModel(AZToEHoldingsDialog.this, file, az2holdings_input_temp_filename,
                        false, false);
                progress_panel = pc_upload_model.getJLoadProgressPanel();
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        preprocessing_panel.add(progress_panel, BorderLayout.CENTER);
                        paintAll(getGraphics());
                        parent.repaint();
                        progress_panel.requestFocusInWindow();
                    }
                });
                // Adds a listener to receive additional events from the model
                mPCUListener = new PCUploadModel.PCUploadCompletedListener() {

                    public void PCUploadCompleted(PCUploadModel.PCUploadCompletedEvent e) {
                        // On a cancelled or failed upload the server's temp input file is deleted
                        // by a cleanup request and the dialog closes; preprocessed has not been
                        // set yet, so cleanUpPreprocess sends no second request.
                        if (e.isCancelled() || e.isFailed()) {
                            // need to cleanup temp input on server
                            milproto m = milproto.getPermanentConnection();
                            milproto.Request req = new milproto.Request("az2holdings_preprocess");
                            req.put("cleanup", "cleanup");
                            req.put("output_filename", az2holdings_input_temp_filename);
                            Map<String, Object> response = m.sendPost(req);
                            // A nonzero cleanup result is only logged; the dialog still closes.
                            int result = Integer.parseInt((String) response.get("result"));
                            if (result != 0) {
                                System.out.println("error removing temp input file: "
                                        + az2holdings_input_temp_filename);
                            }
                            cleanUpPreprocess();
                        } else {
                            preprocessOnServer();
                        }
                    }
                };
                pc_upload_model.addPCUploadCompletedListener(mPCUListener);
                pc_upload_model.upload();
            }
        }, "AZToEHoldings-Upload");
        uploadThread.start();
    }

    /**
     * Replaces the progress panel with a Cancel-only row, then sends the preprocess request on a
     * new thread and, depending on its result, downloads the output or cleans up.
     */
    private void preprocessOnServer() {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                preprocessing_panel.remove(progress_panel);
                buttons_panel.remove(continue_button);
                buttons_panel.remove(cancel_button);
                buttons_panel.remove(info_label);
                info_label = computil.getJLabel("Press Cancel to quit preprocessing:  ");
                buttons_panel.add(info_label);
                buttons_panel.add(cancel_button);
                preprocessing_panel.add(buttons_panel, BorderLayout.CENTER);
                paintAll(getGraphics());
                parent.repaint();
            }
        });
        // A Cancel pressed while the request runs hides the dialog but skips the server cleanup;
        // the thread then sees isCancelled and calls cleanUpPreprocess again with preprocessed
        // true, which deletes the output file.
        preprocessed = false;
        Thread preprocessThread = new Thread(new Runnable() {

            public void run() {
                milproto m = milproto.getPermanentConnection();
                milproto.Request req = new milproto.Request("az2holdings_preprocess");
                req.put("input_filename", az2holdings_input_temp_filename);
                req.put("output_filename", az2holdings_output_temp_filename);
                req.put("delimiter", delimiter);
                Map<String, Object> response = m.sendPost(req);
                // Zero means success. An empty decoded message, as for the embargo code, sets
                // neither error nor a warning box, so the download still goes ahead.
                int result = Integer.parseInt((String) response.get("result"));
                if (result != 0) {
                    String decodedMsg = decodeAZError(result);
                    if (decodedMsg.length() > 0) {
                        String message = ERROR_PROCESSING_FILE_MESSAGE + ": " + decodedMsg;
                        displayError(AZToEHoldingsDialog.this, strings.getString("Preprocessing Error on Server"),
                                message);
                        error = strings.getString("Preprocessing Error on Server") + message;
                    }
                }
                preprocessed = true;
                if (!AZToEHoldingsDialog.this.isError() && !AZToEHoldingsDialog.this.isCancelled()) {
                    downloadToClient();
                } else {
                    cleanUpPreprocess();
                }
            }
        }, "AZToEHoldings-Preprocess");
        preprocessThread.start();
    }

    /**
     * Codes 1 to 5 map straight to their messages and negative codes give the server error text.
     * Other codes are read by their first digit: 6123 gives the token/field text followed by "
     * 123", 745 stores 45 in errorLineNum and the embargo text in errorMsg and returns "", and any
     * other first digit gives the server error text.
     */
    private String decodeAZError(int error_code) {
        switch (error_code) {
        case BAD_ARGS:
            return BAD_ARGS_MESSAGE;
        case COULD_NOT_OPEN_FILE:
            return COULD_NOT_OPEN_FILE_MESSAGE;
        case INVALID_CONFIG_HEADER:
            return INVALID_CONFIG_HEADER_MESSAGE;
        case INVALID_META_HEADER:
            return INVALID_META_HEADER_MESSAGE;
        case COULD_NOT_PROCESS:
            return COULD_NOT_PROCESS_MESSAGE;
        default:
            String errorCode = String.valueOf(error_code);
            // Reset for each code handled here so a line number from an earlier result does not
            // carry over.
            errorLineNum = 0;

            // negative codes have no leading digit to decode
            if (error_code < 0) {
                return SERVER_ERROR_MESSAGE;
            }

            if (Integer.parseInt(errorCode.substring(0, 1)) == TOKEN_FIELD_MISMATCH) {
                return TOKEN_FIELD_MISMATCH_MESSAGE + " " + errorCode.substring(1);
            }

            if (Integer.parseInt(errorCode.substring(0, 1)) == INVALID_EMBARGO_VALUE) {
                errorLineNum = Integer.parseInt(errorCode.substring(1));
                errorMsg = INVALID_EMBARGO_VALUE_MESSAGE + " " + errorCode.substring(1);
                return "";
            }

        }
        return SERVER_ERROR_MESSAGE;
    }

    /**
     * Downloads file from server to client.
     */
    private void downloadToClient() {
        // The output goes into the input's directory; a name not ending in "txt" has its last
        // three characters replaced by "txt", e.g. holdings.csv becomes holdings.txt.
        String name = file.getName();
        // see if the name ends with txt
        if (name.toLowerCase().endsWith("txt")) {
            // replace the last 4 chars with _iii.txt
            ofile = new File(file.getParent() + File.separator + name.substring(0, name.length() - 4) + III_TXT_ENDING);
        } else { // replace the last three characters with txt
            ofile = new File(file.getParent() + File.separator + name.substring(0, name.length() - 3) + "txt");
        }

        // The download model supplies a new progress panel that replaces the field left from the
        // upload; cleanDownload later removes it.
        pc_download_model = new PCDownloadModel(this, ofile, az2holdings_output_temp_filename, false);
        progress_panel = pc_download_model.getJLoadProgressPanel();
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                preprocessing_panel.remove(buttons_panel);
                preprocessing_panel.add(progress_panel, BorderLayout.CENTER);
                paintAll(getGraphics());
                parent.repaint();
            }
        });
        // Adds a listener to receive additional events from the model
        mPCDListener = new PCDownloadModel.PCDownloadCompletedListener() {

            public void PCDownloadCompleted(PCDownloadModel.PCDownloadCompletedEvent e) {
                // The download's cancelled state becomes what callers read from isCancelled;
                // preprocessed is true by now, so cleanUpPreprocess also deletes the server's
                // output temp file.
                cancelled = e.isCancelled();
                cleanUpPreprocess();
            }
        };
        pc_download_model.addPCDownloadCompletedListener(mPCDListener);
        pc_download_model.download();
    }

    public String getDisplayFileName(String fileName) {
        return (ElectronicHoldings.parseFileName(fileName));
    }

    /**
     * error holds only server preprocess errors; temp-name and upload failures show a warning but
     * leave isError false.
     */
    boolean isCancelled() {
        return cancelled;
    }

    boolean isError() {
        return error != null;
    }

    String getError() {
        return error;
    }

    /**
     * Centers the dialog over the parent on screen but keeps it at least 30 pixels from the left
     * and top, e.g. a 400-wide parent at x=0 with a 480-wide dialog gives x = -40, raised to 30.
     */
    void positionComponent() {
        if (parent == null)
            return;
        Point screen = parent.getLocationOnScreen();
        Dimension parent_size = parent.getSize();
        Dimension component_size = this.getSize();
        double x = screen.getX() + (parent_size.getWidth() / 2 - component_size.getWidth() / 2);
        double y = screen.getY() + (parent_size.getHeight() / 2 - component_size.getHeight() / 2);
        if (y < 30)
            y = 30;
        if (x < 30)
            x = 30;
        setLocation((int) x, (int) y);
    }

    /**
     * Detaches the upload model: its progress panel is removed and cleared on the event thread,
     * the listener is unregistered so no later event reaches this dialog, and the reference is
     * dropped. Does nothing if no upload model exists.
     */
    private void cleanUpload() {
        if (pc_upload_model != null) {
            final JLoadProgressPanel p = pc_upload_model.getJLoadProgressPanel();
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    preprocessing_panel.remove(p);
                    p.clear();
                }
            });
            if (mPCUListener != null) {
                pc_upload_model.removePCUploadCompletedListener(mPCUListener);
                mPCUListener = null;
            }
            pc_upload_model = null;
        }
    }

    /**
     * Same steps as cleanUpload, applied to the download model and its listener.
     */
    private void cleanDownload() {
        if (pc_download_model != null) {
            final JLoadProgressPanel p = pc_download_model.getJLoadProgressPanel();
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    preprocessing_panel.remove(p);
                    p.clear();
                }
            });
            if (mPCDListener != null) {
                pc_download_model.removePCDownloadCompletedListener(mPCDListener);
                mPCDListener = null;
            }
            pc_download_model = null;
        }
    }

    /**
     * Unhooks the dialog from its buttons and from both transfer models; it neither hides the
     * dialog nor contacts the server.
     */
    public void clear() {
        cancel_button.removeActionListener(this);
        continue_button.removeActionListener(this);
        progress_panel = null;
        cleanDownload();
        cleanUpload();
    }

    /**
     * Hides the dialog, directly on the event thread or through invokeLater otherwise, then
     * deletes the server's output temp file once the preprocess request has returned. The delete
     * request runs on whichever thread called this, which is the event thread when Cancel was
     * pressed.
     */
    private void cleanUpPreprocess() {
        if (SwingUtilities.isEventDispatchThread()) {
            setVisible(false);
        } else {
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    setVisible(false);
                }
            });
        }
        if (!preprocessed) {
            return;
        }
        milproto m = milproto.getPermanentConnection();
        milproto.Request req = new milproto.Request("az2holdings_preprocess");
        req.put("cleanup", "cleanup");
        req.put("output_filename", az2holdings_output_temp_filename);
        Map<String, Object> response = m.sendPost(req);
        int result = Integer.parseInt((String) response.get("result"));
        if (result != 0) {
            System.out.println("error removing temp output file: " + az2holdings_output_temp_filename);
        }
    }

    /**
     * Writes the message to the standard error stream and shows it in a
     * warning box.
     */
    private void displayError(Component parent, String title, String message) {
        System.err.println(message);
        milmsgbox.doWarning(parent, title, message);
    }

    /* Return Error Message */
    public String getErrorMsg() {

        // Non-null only once an embargo code (first digit 7) has been decoded.
        return errorMsg;

    }

    /* Return Error Line Number */
    public int getErrorLineNum() {

        // Zero unless the latest decoded code was an embargo error.
        return errorLineNum;

    }

}
