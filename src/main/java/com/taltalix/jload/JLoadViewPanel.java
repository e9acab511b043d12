/*
 * Displays a file named by a JLoad command in a Swing panel. Text files appear in a plain text
 * area, and error logs get Errors and Statistics tabs. Other files are shown record by record in
 * Plain, Hex and Verified Hex tabs, with the text fetched from the server through milstdprotocol
 * by the nested RecordModel. The constructor builds the model, which fetches the first view, and
 * lays out the widgets. The first paint sets tab stops, setupActions registers the menu actions,
 * and each navigation step moves the model before updateRecordView copies its text and position
 * into the widgets. A second nested panel pages a server-side log in fixed-size sections.
 */
package com.taltalix.jload;

import com.taltalix.AppContext;
import com.taltalix.SierraJLabel;
import com.taltalix.SierraJTextArea;
import com.taltalix.computil;
import com.taltalix.iiiaction;
import com.taltalix.iiiactionmanager;
import com.taltalix.iiipanel;
import com.taltalix.iiitabpane;
import com.taltalix.iiitextfield;
import com.taltalix.milmsgbox;
import com.taltalix.milprintable;
import com.taltalix.milprinter;
import com.taltalix.milstdprotocol;
import com.taltalix.milstring;
import com.taltalix.print.PrintDoc;
import com.taltalix.resources.IconProxy;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;

/**
 * Viewer for one command's input file; the layout chosen in pack depends on the format the
 * RecordModel settles on, so the model must exist before any widget is built.
 */
public class JLoadViewPanel extends iiipanel {

    /**
     * Shared string lookup that turns the English labels below into display strings.
     */
    public static final milstring m_String = milstring.getInstance();

    private JLoadPanel jloadPanel;
    private JLoadCommand command;
    private String process;

    /**
     * The next four widgets are created only for non-text formats by constructTabs; for text
     * formats they stay null.
     */
    private JTextArea hexTextArea;
    private JTextArea vhexTextArea;
    private JScrollPane m_spHex;
    private JScrollPane m_spVHex;
    private JTextPane plainTextPane;
    /**
     * Declared but never assigned or read in this class.
     */
    private AttributeSet att1, att2, att3;
    /**
     * Holds the whole text for text formats, or the formatted error lines for .errlog files.
     */
    private JTextArea justTextArea;

    /**
     * Exists only for plain text files that are not error logs; updateRecordView ticks it when it
     * turns wrapping on by itself.
     */
    private JCheckBox justTextAreaCheckBox;
    private JScrollPane justTextAreaSP;
    /**
     * Statistics tab text, created only for .errlog files.
     */
    private JTextArea justTextAreaStatistics;
    private RecordModel recordModel;
    private iiitabpane tabbedPane;
    /**
     * Errors/Statistics tab pane for .errlog files; doPrint reads its selected index to decide
     * what to print.
     */
    private iiitabpane jt;
    private JLabel fileLabel;
    private iiitextfield jumpTo;

    private String closeName;
    private iiiaction previousAction;
    private iiiaction nextAction;
    private iiiaction searchAction;
    private iiiaction printAction;
    private iiiaction closeAction;
    /**
     * Guards paint so that the tab stops are set up and the first view is filled exactly once,
     * after a Graphics is available.
     */
    private boolean updateRecordViewOncePainted = false;
    /**
     * One flag shared by every instance of this panel. Whichever RecordModel update last got a
     * text vector back sets it; pack, updateRecordView and setupActions read their own model's flag.
     */
    private  static boolean isFileCorrupted = false;

    /**
     * The model is created first because its constructor already queries the server and fixes the
     * format that pack branches on.
     */
    public JLoadViewPanel(String process, JLoadCommand command, JLoadPanel jloadPanel) {
        computil.applyComponentOrientation(this);
        this.jloadPanel = jloadPanel;
        this.command = command;
        this.process = process;
        recordModel = new RecordModel(command);
        pack();
    }

    /**
     * Builds a read-only, monospaced text area with a 5-pixel inset, so that the fixed-width hex
     * columns line up under the column ruler headers.
     */
    private static JTextArea createTextArea() {
        JTextArea textArea =  new SierraJTextArea();
        if (AppContext.isWebSkin()) {
            textArea.putClientProperty("ajaxswing.shouldRenderInput", true);
        }
        computil.applyComponentOrientation(textArea);
        textArea.setEditable(false);
        Font f = textArea.getFont();
        // Keeps the current style and size and swaps only the family to monospaced.
        textArea.setFont(new Font("monospaced", f.getStyle(), f.getSize()));
        EmptyBorder e = new EmptyBorder(5, 5, 5, 5);
        textArea.setBorder(e);
        return textArea;
    }

    /**
     * Sets four left-aligned tab stops on the first paragraph of the document. Their positions are
     * the rendered widths of 3, 6, 7 and 8 letter m's in the panel's font, so the stops scale with
     * the font rather than being fixed pixel offsets.
     */
    public static void constructDocTabs(JPanel p, StyledDocument doc, Graphics2D g2d) {
	    SimpleAttributeSet plainTextAttributes = new SimpleAttributeSet();
        Font font = p.getFont();
        FontRenderContext frc = g2d.getFontRenderContext();
        // The string bounds are measured with the real rendering context, which is why a
        // Graphics2D is needed and the setup waits for the first paint.
        Rectangle2D rect = font.getStringBounds("mmm", frc);
        TabStop ind1 = new TabStop((int)rect.getWidth(), TabStop.ALIGN_LEFT, TabStop.LEAD_NONE);
        rect = font.getStringBounds("mmmmmm", frc);
        TabStop ind2 = new TabStop((int)rect.getWidth(), TabStop.ALIGN_LEFT, TabStop.LEAD_NONE);
        rect = font.getStringBounds("mmmmmmm", frc);
        TabStop ind3 = new TabStop((int)rect.getWidth(), TabStop.ALIGN_LEFT, TabStop.LEAD_NONE);
        rect = font.getStringBounds("mmmmmmmm", frc);
        TabStop ind4 = new TabStop((int)rect.getWidth(), TabStop.ALIGN_LEFT, TabStop.LEAD_NONE);
        TabSet tabs = new TabSet(new TabStop[] { ind1, ind2, ind3, ind4 });
        StyleConstants.setTabSet(plainTextAttributes, tabs);
        // setParagraphAttributes(int offset, int length, AttributeSet s, boolean replace)
	    doc.setParagraphAttributes(0, 0, plainTextAttributes, false);
    }

    /**
     * Read-only styled pane for the Plain tab; the web skin gets the same client property as the
     * text areas.
     */
    public static JTextPane createTextPane() {
        JTextPane p = new JTextPane();
        p.setEditable(false);
        if (AppContext.isWebSkin()) {
            p.putClientProperty("ajaxswing.shouldRenderInput", true);
        }
        return p;
    }

    /**
     * Builds the three view tabs at indexes 0, 1 and 2. The selection listener relies on this
     * order to map an index to a view format.
     */
    private void constructTabs() {
        plainTextPane = createTextPane();
        hexTextArea = createTextArea();
        vhexTextArea = createTextArea();
        tabbedPane = new iiitabpane();
        tabbedPane.addTab(m_String.getString("Plain"), new JScrollPane(plainTextPane));
        m_spHex = new JScrollPane(hexTextArea);
        // The hex view.
        computil.applyComponentOrientation(m_spHex);
        // The column ruler is mirrored for right-to-left layouts, so that column 1 sits above the
        // first byte on the reading side and the seven-space pad moves to the other end.
        boolean l2r = computil.isLeftToRight(this);
        String hs;
        if (l2r) {
            hs = "       " + m_String.getString("1...5...10....5...20....5...30....5...40....5...50....5...60....5...70");
        } else {
            hs = m_String.getString("70...5...60....5...50....5...40....5...30....5...20....5...10....5...1") + "       ";
        }
        JLabel jl = new SierraJLabel(hs);
        EmptyBorder e = new EmptyBorder(0, 5, 0, 0);
        jl.setBorder(e);
        Font f = jl.getFont();
        jl.setFont(new Font("monospaced", f.getStyle(), f.getSize()));
        JViewport jv = new JViewport();
        jv.setView(jl);
        // The ruler is placed as a column header, so it scrolls horizontally with the hex text but
        // stays fixed when scrolling vertically.
        m_spHex.setColumnHeader(jv);
        tabbedPane.addTab(m_String.getString("Hex"), m_spHex);
        // The verified hex view.
        m_spVHex = new JScrollPane(vhexTextArea);
        computil.applyComponentOrientation(m_spVHex);
        jv = new JViewport();
        // The same ruler text hs is reused for the verified hex tab, with a fresh label and
        // viewport, because a component can have only one parent.
        jl = new JLabel(hs);
        e = new EmptyBorder(0, 5, 0, 0);
        jl.setBorder(e);
        jl.setFont(new Font("monospaced", f.getStyle(), f.getSize()));
        jv.setView(jl);
        tabbedPane.addTab(m_String.getString("Verified Hex"), m_spVHex);
        m_spVHex.setColumnHeader(jv);
        // Switching tabs refetches the current record in the new view format: setViewFormat runs a
        // server update, then updateRecordView writes the text into the matching widget. The busy
        // cursor covers that round trip.
        tabbedPane.addChangeListener(new ChangeListener() {
           public void stateChanged(ChangeEvent e) {
                busyCursor();
                switch (tabbedPane.getSelectedIndex()) {
                    case 0:
                        recordModel.setViewFormat("plain");
                        updateRecordView();
                        break;
                    case 1:
                        recordModel.setViewFormat("hex");
                        updateRecordView();
                        break;
                    case 2:
                        recordModel.setViewFormat("verified_hex");
                        updateRecordView();
                        break;
                    // Any other index leaves the model unchanged.
                    default:
                        break;
                }
                unbusyCursor();
            }
        });
    }

    /**
     * Builds the Jump To row. For marc files the number entered is a start block, which the model
     * clamps to its range; for other formats it is a record number passed through unchanged.
     */
    private JPanel constructJumpTo() {
        AbstractAction jumpToAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // Text that does not parse as an int, such as an empty field, is silently ignored
                // before the busy cursor is shown.
                String t = jumpTo.getText();
                int i;
                try {
                    i = Integer.parseInt(t);
                } catch (NumberFormatException ex) {
                    return;
                }
                busyCursor();
                if (recordModel.getFormat().equals("marc")) {
                    recordModel.setStartBlock(i);
                } else {
                    recordModel.setRecord(i);
                }
                updateRecordView();
                unbusyCursor();
            }
        };
        JPanel jp = new JPanel();
        JLabel jumpLabelRange = null;
        // Field width of 11 columns; numeric-only mode restricts what can be typed, but parsing
        // above still guards the value.
        jumpTo = new iiitextfield(11);
        jumpTo.addActionListener(jumpToAction);
        jumpTo.setNumericInputOnlyMode(true);
        JLabel jumpLabel;
        // Only marc files show the valid block range, taken from the model when the row is built.
        // For example, a low of 1 and a high of 240 gives the label "  (1-240)".
        if (recordModel.getFormat().equals("marc")) {
            jumpLabel = computil.getJLabelFor("&Jump to Block", jumpTo);
            jumpLabelRange = new JLabel("  (" + Integer.toString(recordModel.getRecBlkLow()) + "-" + Integer.toString(recordModel.getRecBlkHigh()) + ")");
        } else {
            jumpLabel = computil.getJLabel("Jump to Record");
        }

        // Both the Go button and pressing Enter in the field run the same jump action.
        JButton go = computil.getJButton("&Go");
        go.addActionListener(jumpToAction);
        jp.add(jumpLabel);
        if (jumpLabelRange != null) {
            jp.add(jumpLabelRange);
        }
        jp.add(jumpTo);
        jp.add(go);
        return jp;
    }

    /**
     * Lays out the file label at the top and the content in the center. Text files get either a
     * wrapping text area or the error-log tabs. Other formats get the view tabs and the jump row.
     */
    public void pack() {
        setLayout(new BorderLayout());
        fileLabel = new JLabel("");
        add(fileLabel, BorderLayout.NORTH);
        if (recordModel.getFormat().equals("text")) {
            justTextArea = createTextArea();
            // The .errlog suffix check here must match the ones in updateRecordView and doPrint,
            // which choose widgets by the same test.
            if (!recordModel.getFilename().endsWith(".errlog")) {
                // plain text file
                justTextAreaSP = new JScrollPane(justTextArea);
                add(justTextAreaSP, BorderLayout.CENTER);
                justTextAreaCheckBox = computil.getJCheckbox("Wrap Lines");
                justTextAreaCheckBox.addActionListener(new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        // Toggles rather than following the checkbox state, so the two stay in
                        // step only while every change goes through this listener or through
                        // updateRecordView setting both together.
                        justTextArea.setLineWrap(!justTextArea.getLineWrap());
                    }
                });
                add(justTextAreaCheckBox, BorderLayout.SOUTH);
            } else {
                justTextAreaStatistics = createTextArea();
                jt = new iiitabpane();
                JScrollPane sp = new JScrollPane(justTextArea);
                jt.addTab(m_String.getString("Errors"), sp);
                jt.addTab(m_String.getString("Statistics"), new JScrollPane(justTextAreaStatistics));
                // Header text laid out to sit over the block and message columns that formatErrLog
                // pads to fixed widths.
                String hs = "        " + m_String.getString("BLOCK    MESSAGE / TITLE");
                JLabel jl = new JLabel(hs);
                jl.setBorder(new EmptyBorder(0, 5, 0, 0));
                Font f = jl.getFont();
                jl.setFont(new Font("monospaced", f.getStyle(), f.getSize()));
                JViewport jv = new JViewport();
                jv.setView(jl);
                sp.setColumnHeader(jv);
                add(jt, BorderLayout.CENTER);
            }
        } else {
            // Tabs are built even for a corrupted file, because paint and updateRecordView
            // reference plainTextPane and the scroll panes.
            constructTabs();
            constructJumpTo();
            // When the first fetch found no records, neither the tabs nor the jump row are added,
            // leaving only the file label.
            if(!recordModel.corrupted){
							add(tabbedPane, BorderLayout.CENTER);
              add(constructJumpTo(), BorderLayout.SOUTH);
            }
        }
    }

    /**
     * Appends msg at the current end of the document with the given attributes; a
     * BadLocationException is printed and the text is dropped.
     */
    private static void insertText(Document doc, String msg, AttributeSet attrs) {
        try {
            int l = doc.getLength();
            if (l == -1) {
                l = 0;
            }
            doc.insertString(l, msg, attrs);
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns pipe-separated error log lines into numbered, column-aligned rows. For example, "a|x y
     * 12|001:002|Bad tag|245" becomes "    1 > 12       Bad tag / 245": the number is
     * right-aligned in five columns, and the third space-separated word of field 1 is left-aligned
     * in nine.
     */
    private String formatErrLog(String errlog) {
        StringTokenizer st = new StringTokenizer(errlog, "\n");
        StringBuffer sb = new StringBuffer();
        int i = 0;
        while (st.hasMoreTokens()) {
            String s = st.nextToken();
            String[] sp = s.split("\\|");
            // Lines with fewer than four fields are skipped and do not use up a row number.
            if (sp.length < 4) {
                continue;
            }
            // A third field of 999:999 marks a statistics line; those go to the Statistics tab
            // instead.
            if (sp[2].equals("999:999")) {
                continue;
            }
            // The counter advances before the field-1 check, so a line rejected just below still
            // consumes a number and the numbering shows a gap.
            i++;
            String[] sp2 = sp[1].split(" ");
            if (sp2.length < 3) {
                continue;
            }
            String
            tmp  = "     ";
            String
            tmp2 = "         ";
            String t = Integer.toString(i);
            // Numbers of five or more digits get no padding and push the row one column to the
            // right.
            if (t.length() < tmp.length()) {
                sb.append(tmp.substring(t.length()));
            }
            sb.append(t);
            sb.append(" > ");
            sb.append(sp2[2]);
            if (sp2[2].length() < tmp2.length()) {
                sb.append(tmp2.substring(sp2[2].length()));
            }
            sb.append(sp[3]);
            // Only the fifth field is shown after the slash; any further fields are not printed.
            if (sp.length > 4) {
                sb.append(" / ");
                sb.append(sp[4]);
            }
            sb.append("\n");
        }
        return sb.toString();
    }

    // Collects the statistics lines, whose third-to-last field is 999:999; a
    // leading tilde in the message is shown as a blank.
    // NOTE: we assume errlog is not weirdly constructed, and that pipes take the form: .*|999:999|.*
    private String formatErrLogStatistics(String errlog) {
        // Works from the end of each line. i, j and k are the last three pipes, the field between
        // k and j is the marker, and the field between j and i is the message. For
        // "x|999:999|~Total 10|end", the marker is 999:999 and the message "~Total 10" is output
        // as " Total 10".
        StringTokenizer st = new StringTokenizer(errlog, "\n");
        StringBuffer sb = new StringBuffer();
        while (st.hasMoreTokens()) {
            String s = st.nextToken();
            int i = s.lastIndexOf("|");
            int j = s.lastIndexOf("|",i-1);
            int k = s.lastIndexOf("|",j-1);
            // A line with fewer than three pipes ends the whole scan with break, so statistics
            // lines after it are not collected.
            if (i == -1 || j == -1 || k == -1) {
                break;
            }

            if (s.substring(k+1,j).equals("999:999")){
              s = s.substring(j+1,i);
              if (s.startsWith("~")) {
                sb.append(" ").append(s.substring(1));
              } else {
                sb.append(s);
              }
              sb.append("\n");
            }
        }
        return sb.toString();
    }

    /**
     * Runs the first-time setup from inside paint because constructDocTabs needs a real Graphics2D
     * to measure fonts, which is not available while the constructor runs.
     */
    public void paint(Graphics g) {
        if (updateRecordViewOncePainted == false) {
            // run this once after it is constructed
            Graphics2D g2d = (Graphics2D)getGraphics();
            // either can still be null while the panel is being created
            if (plainTextPane != null && g2d != null) {
                // execute updateRecordView() only once from here
                updateRecordViewOncePainted = true;
                // The flag is set before updateRecordView, so a repaint triggered by that update
                // does not enter this branch again.
                StyledDocument doc = plainTextPane.getStyledDocument();
                constructDocTabs(this, doc, g2d);
                updateRecordView();
            }
        }
        super.paint(g);
    }

    /**
     * Refreshes the header label and the visible text from the model, then enables or disables
     * Previous and Next from the block bounds. For non-text formats it needs previousAction and
     * nextAction, which setupActions creates.
     */
    private void updateRecordView() {
        computil.applyComponentOrientation(m_spVHex);
        computil.applyComponentOrientation(m_spHex);
        String sz = "";
        // The byte size comes from the file entry list held by JLoadManager; if the file is not
        // listed, the size suffix stays empty.
        JLoadManager.Entry entry = JLoadManager.getJLoadManager().getJLoadFileEntry(command.getDirectory(), recordModel.getFilename());
        if(entry != null) {
            Object args[] = new Object[1];
            args[0] = entry.getByteSize();
            // MessageFormat applies a grouped number pattern with a literal suffix. For example,
            // 1234567 formats as "  (1,234,567 bytes)", with the separator following the default
            // locale.
            String f = "  ({0, number,#,###,### bytes})";
            sz = MessageFormat.format(f, args);
        }
        String abrvName = recordModel.getFilename();
        // Keeps only the part after the last slash. "dir/sub/file.mrc" becomes "file.mrc", and a
        // name without a slash gives -1 + 1 = 0, so it is kept whole.
        int i = abrvName.lastIndexOf("/");
        abrvName = abrvName.substring(i+1);
        // Marc files report their block span; other record formats report the record number; text
        // files report only the name and size.
        if (recordModel.getFormat().equals("marc")) {
            fileLabel.setText("   " + m_String.getString("File Name:") + "  " + abrvName + sz + "   "
                + m_String.getString("Offset:") + "  " + Integer.toString(recordModel.getByteOffset()) + "   "
                + m_String.getString("Blocks:") + "  " + Integer.toString(recordModel.getStartBlock())
                + " - " + Integer.toString(recordModel.getStopBlock()));
        } else if (recordModel.getFormat().equals("text")) {
            fileLabel.setText("   " + m_String.getString("File Name:") + " " + abrvName + sz);
        } else {
            fileLabel.setText("   " + m_String.getString("File Name:") + "  " + abrvName + sz + "  "
                + m_String.getString("Offset:") + " " + Integer.toString(recordModel.getByteOffset()) + "  "
                + m_String.getString("Record:") + " " + Integer.toString(recordModel.getRecord()));
        }
        if (recordModel.getFormat().equals("text")) {
            if (recordModel.getFilename().endsWith(".errlog")) {
                String s = formatErrLog(recordModel.getText());
                justTextArea.setText(s);
                s = formatErrLogStatistics(recordModel.getText());
                justTextAreaStatistics.setText(s);
            } else {
                String s = recordModel.getText();
                // Long-line heuristic: if the text has no newline, or its first newline comes
                // after column 80, wrapping is switched on and the checkbox is ticked to match.
                int j = s.indexOf("\n");
                if (j == -1 || j > 80) {
                    justTextAreaCheckBox.setSelected(true);
                    justTextArea.setLineWrap(true);
                }

                justTextArea.setText(s);
            }

        } else {
            // Only the widget for the current view format is refreshed. The other tabs keep their
            // old text until they are selected, which refetches through setViewFormat.
            if (recordModel.getViewFormat().equals("plain")) {
                String text = recordModel.getText();
                if (AppContext.isWebSkin()) {
                    // The web skin removes non-ASCII characters from the plain view only; the hex
                    // views are passed through as is.
                    text = AppContext.trimNonAscii(text);
                }
                plainTextPane.setText(text);
                plainTextPane.setCaretPosition(0);
            } else if (recordModel.getViewFormat().equals("hex")) {
                hexTextArea.setText(recordModel.getText());
                hexTextArea.setCaretPosition(0);
            } else if (recordModel.getViewFormat().equals("verified_hex")) {
                vhexTextArea.setText(recordModel.getText());
                vhexTextArea.setCaretPosition(0);
            }
            // Previous is disabled at the lowest block, but it is re-enabled only for an
            // uncorrupted model, so a corrupted file keeps it off. Next has no such check.
            if (recordModel.getStartBlock() == recordModel.getRecBlkLow()) {
                previousAction.setEnabled(false);
            } else if(!recordModel.corrupted) {
                previousAction.setEnabled(true);
            }
            if (recordModel.getStopBlock() == recordModel.getRecBlkHigh()) {
                nextAction.setEnabled(false);
            } else {
                nextAction.setEnabled(true);
            }
        }
    }

    /**
     * Runs a separate tag-count command in the same directory, copying this command's input
     * settings onto it, and executes it in a command dialog.
     */
    private void executeCount() {
        JLoadCommand countCommand;
        try {
            // If the count command definition cannot be parsed, the message is printed and nothing
            // runs.
            countCommand = JLoadCommand.getJLoadCommand("util.marcview.count", null, command.getDirectory());
        } catch (JLoadFile.JLoadParseException e) {
            System.out.println(e.getMessage());
            return;
        }
        // InputFile is copied without a null check, so both commands are expected to define it.
        // The two optional flags are copied only when both sides have them.
        JLoadXValue xval = command.getXValue("InputFile");
        JLoadXValue sxval = countCommand.getXValue("InputFile");
        sxval.setValue(xval.getValue());
        xval = command.getXValue("InputUnblocked");
        sxval = countCommand.getXValue("InputUnblocked");
        if ((xval != null) && (sxval != null)) {
            sxval.setValue(xval.getValue());
        }
        xval = command.getXValue("WilsonFormat");
        sxval = countCommand.getXValue("WilsonFormat");
        if ((xval != null) && (sxval != null)) {
            sxval.setValue(xval.getValue());
        }
        JLoadCommand.CommandDialog cd = new JLoadCommand.CommandDialog(countCommand, this, false, false, true);
        cd.setDialogTitle(m_String.getString("Counting Tags"));
        try {
            // An InvalidCommandException is only printed to standard output; no dialog is shown
            // for it here.
            cd.executeCommand();
        } catch (JLoadCommand.InvalidCommandException e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * Builds the layout again only when the panel has no child components.
     */
    public void startPanel() {
        if (getComponentCount() == 0) {
            pack();
          System.out.println("Warning: pack() called twice per JLoadViewPanel.");
        }
    }

    /**
     * Prints the header label, a blank line, and then the content matching what the user is
     * viewing, with tabs turned into single spaces.
     */
    private void doPrint() {
        milprintable mp = new milprintable() {
           public void addPrintData(List prtData) {
                milprinter.addLeftJustifiedLine(fileLabel.getText(), prtData);
                prtData.add("\n");
                if (recordModel.getFormat().equals("text")) {
                    // For an error log, the Errors text is printed when the first tab or no tab
                    // (index -1) is selected. Non-errlog text files always print the text area.
                    if (!recordModel.getFilename().endsWith(".errlog") || (jt != null && jt.getSelectedIndex() <= 0)) {
                        String[] stSplit = justTextArea.getText().split("\n");
                        for (int x=0; x<stSplit.length; x++) {
                            milprinter.addLeftJustifiedLine(stSplit[x].replace('\t', ' '), prtData);
                        }
                    }
                    // The statistics are printed only when the second tab is selected, so each
                    // print job holds just one of the two error-log views.
                    if (recordModel.getFilename().endsWith(".errlog") && jt != null
                    &&  jt.getSelectedIndex() == 1) {
                        prtData.add("\n");
                        StringTokenizer st = new StringTokenizer(justTextAreaStatistics.getText(), "\n");
                        while (st.hasMoreTokens()) {
                            String s = st.nextToken();
                            milprinter.addLeftJustifiedLine(s.replace('\t', ' '), prtData);
                        }
                    }
                } else {
                    // Record formats print the model's text for the current view format, not the
                    // contents of a widget.
                    StringTokenizer st = new StringTokenizer(recordModel.getText(), "\n");
                    while (st.hasMoreTokens()) {
                        String s = st.nextToken();
                        milprinter.addLeftJustifiedLine(s.replace('\t', ' '), prtData);
                    }
                }
            }
        };
        milprinter.getStandardPrinter().print(new PrintDoc(mp), true);
    }

    /**
     * Registers the menu actions with the manager. Record formats get Previous, Next, Search and
     * Count under Tools. Every format gets Print and Close under File. The action names differ
     * between text and record formats.
     */
    public void setupActions(iiiactionmanager actionMgr) {
        // The text and marc variants of the close and print names are kept distinct, and
        // removeActions later removes Close by the name stored here.
        closeName = "JLoadViewCloseText";
        String printName = "JLoadViewPrintText";
        actionMgr.createMenu("&Tools");
        if (!recordModel.getFormat().equals("text")) {
            closeName = "JLoadViewCloseMarc";
            printName = "JLoadViewPrintMarc";
            String p = "P&revious";
            String d = "Load the previous record";
            previousAction = new iiiaction("Previous", p, p, d, "back.png") {
                public void actionPerformed(ActionEvent e) {
                    busyCursor();
                    recordModel.loadPrevious();
                    updateRecordView();
                    unbusyCursor();
                }
            };
            // Ctrl+[ and Ctrl+] step backward and forward through records.
            previousAction.putValue("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_OPEN_BRACKET, KeyEvent.CTRL_MASK));
            String n = "&Next";
            d = "Load the next record";
            nextAction = new iiiaction("Next", n, n, d, "next.png") {
                public void actionPerformed(ActionEvent e) {
                    busyCursor();
                    recordModel.loadNext();
                    updateRecordView();
                    unbusyCursor();
                }
            };
            nextAction.putValue("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_CLOSE_BRACKET, KeyEvent.CTRL_MASK));
            n = "&Search";
            d = "Search the MARC File";
            searchAction = new iiiaction("Search", n, n, d, "view_detail.png") {
                public void actionPerformed(ActionEvent e) {
                    // Search opens a search panel for the same command on top of the card stack of
                    // the owning JLoad panel.
                    jloadPanel.push(new JLoadSearchPanel(command, jloadPanel), "Search Panel");
                }
            };
            n = "C&ount";
            d = "Count tags in the MARC File";
            iiiaction countAction = new iiiaction("Count", n, n, d, "count.png") {
                public void actionPerformed(ActionEvent e) {
                    executeCount();
                }
            };
            // The actions are added before the corrupted check, so they stay in the menu but are
            // disabled.
            actionMgr.add("&Tools", previousAction, true);
            actionMgr.add("&Tools", nextAction, true);
            actionMgr.add("&Tools", searchAction, true);
            actionMgr.add("&Tools", countAction, true);
						if(recordModel.corrupted){
							searchAction.setEnabled(false);
							previousAction.setEnabled(false);
							nextAction.setEnabled(false);
							countAction.setEnabled(false);
						}
        }
        String n = "&Print";
        String d = "Print (Standard Printer)";
        printAction = new iiiaction(printName, d, n, d, "print.png") {
            public void actionPerformed(ActionEvent e) {
                doPrint();
            }
        };
        printAction.putValue("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_MASK));
        actionMgr.add(iiiactionmanager.FILE_MENU, printAction, true);
				// Print is disabled for a corrupted file in every format.
				if(recordModel.corrupted) printAction.setEnabled(false);

        n = "&Close";
        d = "Close";
        closeAction = new iiiaction(closeName, n, n, d, "close_file.png") {
            public void actionPerformed(ActionEvent e) {
                // command.clear() runs before closing in either case. The panel closes its dialog
                // if it is hosted in one, and otherwise pops its card.
                Container c = getTopLevelAncestor();
                command.clear();
                if (c instanceof JDialog) {
                    JDialog jd = (JDialog)c;
                    jd.dispose();
                } else {
                    jloadPanel.popCard();
                }
            }
	    };
        // Alt+Q is bound to Close.
        closeAction.putValue("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_Q, KeyEvent.ALT_MASK));
	    actionMgr.add(iiiactionmanager.FILE_MENU, closeAction, true);
        // This call must come after Previous and Next are created, because updateRecordView
        // enables or disables them for record formats.
        updateRecordView();

        if (AppContext.isWebSkin()) {
            if (justTextAreaSP != null) {
                // validate runs first, so the scroll bar maximum reflects the laid-out text before
                // the web skin scrolls to the bottom.
                validate();
                JScrollBar scrollBar = justTextAreaSP.getVerticalScrollBar();
                int max = scrollBar.getMaximum();
                scrollBar.setValue(max);
            }
        }
    }

    /**
     * Removes the four Tools actions by their fixed names, Print by its object and Close by the
     * name chosen in setupActions.
     */
    public void removeActions(iiiactionmanager actionMgr) {
        actionMgr.remove("Previous");
        actionMgr.remove("Next");
        actionMgr.remove("Search");
        actionMgr.remove("Count");
        actionMgr.remove(printAction);
        actionMgr.remove(closeName);
    }
		
		/**
		 * Called only from RecordModel.update; each fetch that returns a text vector overwrites
		 * the shared flag.
		 */
		private static void setIsFileCorrupted(boolean b){
			isFileCorrupted = b;
		}
		
		/**
		 * Static accessor for the shared flag, readable without holding a panel instance.
		 */
		public static boolean getIsFileCorrupted(){
			return isFileCorrupted;
		}

    /**
     * Keeps the read position within the file and fetches the text for the current position and
     * view format from the server. The navigation and setter methods each trigger a new fetch
     * through update.
     */
    protected static class RecordModel {

        String dir;
        String filename;
        /**
         * An empty value means "not yet known"; the first update replaces it with the marc_format
         * the server reports.
         */
        String format = "";
        /**
         * One of "plain", "hex" or "verified_hex", passed to the server as is.
         */
        String viewFormat = "plain";
        /**
         * Record number for non-marc formats; marc positioning uses currentStartBlock instead.
         */
        int currentRecord = 1;
        int numBlocks;
        int currentStartBlock = 1;
        int currentStopBlock = 0;
        int currentByteOffset = 0;
        /**
         * Valid block range reported by the server; it is used for clamping in setStartBlock and
         * for the Previous and Next bounds.
         */
        int recBlkLow;
        int recBlkHigh;
        String text;
        /**
         * While set, update returns at once without fetching; setRecord and setStartBlock reset
         * it.
         */
        boolean cleared;
        /**
         * Set when the server returned an empty text vector; the panel hides its views and
         * disables its actions on it.
         */
        boolean corrupted;
        JLoadCommand command;

        /**
         * Derives the format from the command: view.textview means text, and the InputUnblocked or
         * WilsonFormat flags set to "true" pick a record format. Then the first view is fetched at
         * once.
         */
        protected RecordModel(JLoadCommand command) {
            this.command = command;
            if (command.getName().equals("view.textview")) {
                format = "text";
            }
            dir = command.getDirectory();
            ArrayList xValues = command.getXValues();
            // Values are scanned in list order, so a later matching flag overwrites an earlier
            // format, including the text format set above.
            for (int i = 0; i < xValues.size(); i++) {
                JLoadXValue xval = (JLoadXValue)xValues.get(i);
                if (xval.getName().equals("InputFile")) {
                    filename = xval.getValue();
                } else if (xval.getName().equals("InputUnblocked") && xval.getValue().equals("true")) {
                    format = "unblocked_marc";
                } else if (xval.getName().equals("WilsonFormat") && xval.getValue().equals("true")) {
                    format = "usblock";
                }
            }
            update();
        }

        /**
         * Writes a detected unblocked or usblock format back onto the command's flags, so later
         * commands built from it carry the same format.
         */
        private void updateCommandFormat() {
            if (format.equals("unblocked_marc")) {
                JLoadXValue xval = command.getXValue("InputUnblocked");
                xval.setValue("true");
            } else if (format.equals("usblock")) {
                JLoadXValue xval = command.getXValue("WilsonFormat");
                xval.setValue("true");
            }
        }

        /**
         * A forward (non-backward) fetch at the current position.
         */
        private void update() {
            update(0);
        }

        // if readBackwards > 0 then read the previous record, otherwise read
        // forwards.
        private void update(int readBackwards) {
            // A cleared model keeps its empty text and does not contact the server.
            if (cleared) {
                return;
            }
            Map map;
            // Marc files are addressed by start block and other formats by record number; the
            // readBackwards count is passed to the server as a string.
            if (format.equals("marc")) {
                map = milstdprotocol.jloadViewMarcFile(dir, filename, format, Integer.toString(currentStartBlock), viewFormat, "0", Integer.toString(readBackwards));
            } else {
                map = milstdprotocol.jloadViewMarcFile(dir, filename, format, Integer.toString(currentRecord), viewFormat, "0", Integer.toString(readBackwards));
            }
            StringBuffer sb = new StringBuffer();
            // If the reply has no text key, the text becomes empty and the position fields are
            // still read below.
            Object o = map.get("text");
            if (o != null) {
                Vector v = (Vector)o;
								//If the Vector is empty, the file was corrupted and contains no records
								if(v.size() == 0){
									// On an empty vector the method returns before replacing the
									// text or reading positions, so the previous text and numbers
									// remain.
									JLoadViewPanel.setIsFileCorrupted(true);
									corrupted = true;
									return;
								}else{
									JLoadViewPanel.setIsFileCorrupted(false);
									corrupted = false;
		                // Each returned line is appended with a newline, so the text always ends
		                // with one when it is not empty.
		                for (int i = 0; i < v.size(); i++) {
	                    sb.append((String)v.get(i));
	                    sb.append("\n");
		                }
								}
            }
            text = sb.toString();
            // Format detection happens only once, on the first fetch; the found value is then
            // reused for every later call.
            if (format.equals("")) {
                format = (String)map.get("marc_format");
                System.out.println("heuristic found format to be " + format);
                updateCommandFormat();
            }
            // For record formats, the server reply is the source of truth for the position. Each
            // numeric field is parsed from its string, and a missing key makes the parse throw.
            if (!format.equals("text")) {
                int originalStartBlock = currentStartBlock;
                currentByteOffset = Integer.parseInt((String)map.get("byte_offset"));
                currentStartBlock = Integer.parseInt((String)map.get("start_block"));
                currentStopBlock = Integer.parseInt((String)map.get("stop_block"));
                currentRecord = Integer.parseInt((String)map.get("current_record"));
                recBlkLow = Integer.parseInt((String)map.get("rec_blk_low"));
                recBlkHigh = Integer.parseInt((String)map.get("rec_blk_high"));
            }
        }

        /**
         * For marc files the server is asked to read backwards from the current start block; for
         * other formats the record number is decremented before fetching. No lower bound is
         * checked here.
         */
        protected void loadPrevious() {
            if (format.equals("marc")) {
                update(1);
            } else {
                currentRecord--;
                update();
            }
        }

        /**
         * Both counters advance, and update uses whichever one applies to the format. For example,
         * after blocks 5 to 12, the next marc fetch starts at block 13.
         */
        protected void loadNext() {
            currentStartBlock = currentStopBlock + 1;
            currentRecord++;
            update();
        }

        /**
         * Empties the text and stops fetches until a jump resets the flag.
         */
        protected void clear() {
            cleared = true;
            text = "";
        }

        protected String getText() {
            return text;
        }

        protected String getDir() {
            return dir;
        }

        protected String getFilename() {
            return filename;
        }

        protected String getFormat() {
            return format;
        }

        /**
         * Jumps to record i without bounds checks and refetches.
         */
        protected void setRecord(int i) {
            cleared = false;
            currentRecord = i;
            update();
        }

        protected int getRecord() {
            return currentRecord;
        }

        protected int getNumBlocks() {
            return numBlocks;
        }

        /**
         * Clamps the block into the valid range before fetching. With a low of 1 and a high of 50,
         * an input of 0 becomes 1 and an input of 70 becomes 50.
         */
        protected void setStartBlock(int b) {
            cleared = false;
            if (b < recBlkLow) {
                b = recBlkLow;
            }
            if (b >= recBlkHigh) {
                b = recBlkHigh;
            }
            currentStartBlock = b;
            update();
        }

        protected int getStartBlock() {
            return currentStartBlock;
        }

        protected int getStopBlock() {
            return currentStopBlock;
        }

        protected int getByteOffset() {
            return currentByteOffset;
        }

        public int getRecBlkLow() {
            return recBlkLow;
        }

        public int getRecBlkHigh() {
            return recBlkHigh;
        }

        /**
         * Changing the view refetches the same position in the new format, except when the model
         * is cleared.
         */
        public void setViewFormat(String viewFormat) {
            this.viewFormat = viewFormat;
            update();
        }

        public String getViewFormat() {
            return viewFormat;
        }
    }

    /**
     * Pages through a server-side JLoad log, showing one section of max_lines_viewed lines at a
     * time in a wrapping text area, with Previous and Next moving between sections.
     */
    static class JLoadViewLogPanel extends iiipanel {
        /**
         * Page size in lines, used both to request a section and to compute the section count.
         */
        static final int max_lines_viewed = 5000;
        private JLoadPanel jloadPanel;
        private JTextPane plainTextPane;
        private JTextArea justTextArea;
        private JScrollPane justTextAreaSP;
        private JCheckBox justTextAreaCheckBox;
        private JLabel fileLabel;

        private String closeName;
        private iiitextfield jumpTo;
        private iiiaction previousAction;
        private iiiaction nextAction;
        private iiiaction printAction;
        private iiiaction closeAction;
        private String server_pathname;
        private int log_file_size;
        private int section;
        private int last_section;

        /**
         * Only builds the widgets; the server is first contacted when startPanel calls init.
         */
        public JLoadViewLogPanel (String server_pathname, JLoadPanel jloadPanel) {
            this.jloadPanel = jloadPanel;
            this.server_pathname = server_pathname;
            pack();
        }

        /**
         * Starts at section 1, asks the server for the log size in lines, and works out how many
         * sections there are before showing the first one. It calls displaySection, which needs
         * the actions from setupActions.
         */
        public void init(String server_pathname) {
            section = 1;

            Map result = milstdprotocol.readJLoadLogSize(server_pathname);
            Object jload_log_file_size = result.get("jload_log_file_size");
            // A missing size shows a warning. The parse below then also fails on null, so a second
            // warning is shown and init returns without displaying anything.
            if (jload_log_file_size == null) {
                Object error = result.get("error");
                if (error == null) {
                    error = "unknown error";
                }
                String message = "Error getting log file information: " + error;
                milmsgbox.doWarning (this, "JLoad View Log Error", message);
            }
            try {
                log_file_size = Integer.parseInt((String) jload_log_file_size);
            } catch (NumberFormatException nfe) {
                String message = "Invalid log file size returned from server";
                milmsgbox.doWarning (this, "JLoad View Log Error", message);
                return;
            }
            // Ceiling division: 12001 lines give 2 full sections plus a remainder of 2001, so 3
            // sections; 10000 lines give exactly 2; 0 lines give 0.
            last_section = log_file_size / max_lines_viewed;
            if ((log_file_size % max_lines_viewed) != 0 ) {
                last_section++;
            }

            displaySection();
        }

        public void pack() {
            setLayout(new BorderLayout());
            fileLabel = new JLabel("");
            add(fileLabel, BorderLayout.NORTH);
            justTextArea = createTextArea();
            justTextAreaSP = new JScrollPane(justTextArea);
            add(justTextAreaSP, BorderLayout.CENTER);
            justTextAreaCheckBox = computil.getJCheckbox("Wrap Lines");
            justTextAreaCheckBox.addActionListener(new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    justTextArea.setLineWrap(!justTextArea.getLineWrap());
                }
            });
            add(justTextAreaCheckBox, BorderLayout.SOUTH);
        }

        /**
         * The server is read here rather than in the constructor.
         */
        public void startPanel() {
            init(server_pathname);
        }

        private void doPrint() {
            milprintable mp = new milprintable() {
                public void addPrintData(List prtData) {
                    milprinter.addLeftJustifiedLine(fileLabel.getText(), prtData);
                    prtData.add("\n");
                    StringTokenizer st = new StringTokenizer(justTextArea.getText(), "\n");
                    while (st.hasMoreTokens()) {
                        String s = st.nextToken();
                        milprinter.addLeftJustifiedLine(s.replace('\t', ' '), prtData);
                    }
                }
            };
            milprinter.getStandardPrinter().print(new PrintDoc(mp), true);
        }

        /**
         * Decrements while above zero and redisplays even when the section did not change.
         */
        private void decrementAndDisplaySection() {
            if (section > 0) {
                section--;
            }
            displaySection();
        }

        /**
         * Never moves past last_section; at the end it reloads the same section.
         */
        private void incrementAndDisplaySection() {
            if (section < last_section) {
                section++;
            }
            displaySection();
        }

        /**
         * Fetches the current section from the server and replaces the text, or warns when no text
         * is returned. It then enables Previous unless on section 1, and Next unless on the last
         * section.
         */
        private void displaySection() {
            busyCursor();

            Map result = milstdprotocol.readJLoadLogFile(server_pathname, section, max_lines_viewed, log_file_size);
            Object text = result.get("jload_log_text");
            if (text != null) {
                // The old text is released before the new text is built, so that a large previous
                // section can be freed first.
                justTextArea.setText("");
                System.gc();
                StringBuffer sb = new StringBuffer();
                Vector v = (Vector)text;
                for (int i = 0; i < v.size(); i++) {
                    sb.append((String)v.get(i));
                    sb.append("\n");
                }
                justTextArea.setText(sb.toString());
            } else {
                Object error = result.get("error");
                if (error == null) {
                    error = "unknown error";
                }
                String message = "text not returned from server: " + error;
                milmsgbox.doWarning (this, "JLoad View Log Error", message);
            }

            // These are exact equality checks, so the buttons follow only section 1 and
            // last_section.
            if (section == 1) {
                previousAction.setEnabled(false);
            } else {
                previousAction.setEnabled(true);
            }
            if (section == last_section) {
                nextAction.setEnabled(false);
            } else {
                nextAction.setEnabled(true);
            }

            unbusyCursor();
        }

        /**
         * Registers Previous and Next under Tools, and Print and Close under File.
         */
        public void setupActions(iiiactionmanager actionMgr) {
            closeName = "JLoadViewCloseText";
            String printName = "JLoadViewPrintText";
            actionMgr.createMenu("&Tools");
            // These assignments overwrite the text names above, so the marc variants are the ones
            // registered and later removed.
            closeName = "JLoadViewCloseMarc";
            printName = "JLoadViewPrintMarc";
            String p = "P&revious";
            String d = "Load the previous section of log";
            IconProxy iconProxy = IconProxy.getProxy("back.png");
            previousAction = new iiiaction("Previous", p, p, d, iconProxy) {
                public void actionPerformed(ActionEvent e) {
                    decrementAndDisplaySection();
                }
            };
            previousAction.putValue("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_OPEN_BRACKET, KeyEvent.CTRL_MASK));
            String n = "&Next";
            d = "Load the next  section of log";
            nextAction = new iiiaction("Next", n, n, d, "next.png") {
                public void actionPerformed(ActionEvent e) {
                    incrementAndDisplaySection();
                }
            };
            nextAction.putValue("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_CLOSE_BRACKET, KeyEvent.CTRL_MASK));

            actionMgr.add("&Tools", previousAction, true);
            actionMgr.add("&Tools", nextAction, true);

            n = "&Print";
            d = "Print (Standard Printer)";
            printAction = new iiiaction(printName, d, n, d, "print.png") {
                public void actionPerformed(ActionEvent e) {
                    doPrint();
                }
            };
            printAction.putValue("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_MASK));
            actionMgr.add(iiiactionmanager.FILE_MENU, printAction, true);

            n = "&Close";
            d = "Close";
            // Closing does not clear any command; it only disposes the hosting dialog, or else
            // pops the card.
            closeAction = new iiiaction(closeName, n, n, d, IconProxy.getProxy("close_file.png")) {
                public void actionPerformed(ActionEvent e) {
                    Container c = getTopLevelAncestor();
                    if (c instanceof JDialog) {
                        JDialog jd = (JDialog)c;
                        jd.dispose();
                    } else {
                        jloadPanel.popCard();
                    }
                }
            };
            closeAction.putValue("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_Q, KeyEvent.ALT_MASK));
            actionMgr.add(iiiactionmanager.FILE_MENU, closeAction, true);
        }

        /**
         * Removes the actions by the names and object used when registering them.
         */
        public void removeActions(iiiactionmanager actionMgr) {
            actionMgr.remove("Previous");
            actionMgr.remove("Next");
            actionMgr.remove(printAction);
            actionMgr.remove(closeName);
        }

    }

}
