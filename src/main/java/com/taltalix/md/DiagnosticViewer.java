/*
 * Shows a modal HTML table of client diagnostics (origin, last traced sequence id, release, JRE,
 * login, account unit, scope, locations, server id). Each time the dialog opens, it also sends the
 * collected ConversationTracer timings to the server on a background thread. Labels are localized
 * strings fetched once and HTML-escaped at class load, while row values are escaped as each row is
 * added. displayFor assembles the Swing dialog, buildContent produces the table through addRow,
 * and center fits and positions the window on its screen before it is shown.
 */
package com.taltalix.md;

import com.google.common.base.Function;
import com.google.common.base.Strings;
import com.google.common.base.Supplier;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.taltalix.AppContext;
import com.taltalix.computil;
import com.taltalix.connect.Request;
import com.taltalix.login;
import com.taltalix.millennium_ws_client.MessageOriginSupplier;
import com.taltalix.milstring;
import com.taltalix.service.message.MessageOrigin;
import com.taltalix.util.concurrent.ThreadUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import org.apache.commons.lang.StringEscapeUtils;

public class DiagnosticViewer {

    /**
     * Each label below is fetched from this once at class load and kept, HTML-escaped where it
     * goes into the table.
     */
    private static final milstring m_String = milstring.getInstance();

    private static final String CURRENT_LOCS_MSHTML = StringEscapeUtils.escapeHtml(
    	m_String.getString("Current Locations Served"));

    private static final String CURRENT_LOGIN_MSHTML = StringEscapeUtils.escapeHtml(
    	m_String.getString("Current Login"));

    private static final String CURRENT_SCOPE_MSHTML = StringEscapeUtils.escapeHtml(
    	m_String.getString("Current Scope"));

	private static final String CURRENT_UNIT_MSHTML = StringEscapeUtils.escapeHtml(
    	m_String.getString("Current Acct/Serials Unit"));

	/**
	 * Left unescaped because it is the dialog title, not HTML.
	 */
	private static final String DIAGNOSTIC_INFO_MSTR =
			m_String.getString("Diagnostic Information");

    private static final String JRE_VERSION_MSHTML = StringEscapeUtils.escapeHtml(
        m_String.getString("JRE Version"));

    /**
     * Not escaped here because addRow escapes every value.
     */
    private static final String NONE_MSTR = m_String.getString("<none>");

	private static final String ORIGIN_MSHTML = StringEscapeUtils.escapeHtml(
    		m_String.getString("Origin"));

	private static final String RELEASE_DATE_MSHTML = StringEscapeUtils.escapeHtml(
    	m_String.getString("Release Date"));

	private static final String SEQUENCE_NUM_MSHTML = StringEscapeUtils.escapeHtml(
        m_String.getString("Sequence Num"));

    private static final String SERVER_PID_MSHTML = StringEscapeUtils.escapeHtml(
        m_String.getString("Server PID"));

	private static final String SOFTWARE_RLS_MSHTML = StringEscapeUtils.escapeHtml(
    	m_String.getString("Software Release"));

    private static final String UNKNOWN_MSTR = m_String.getString("<unknown>");

    /**
     * Provides the caller id shown as Origin and used as the prefix of each uploaded timing line.
     */
    private static Supplier<MessageOrigin> originSupplier;

    static {
        originSupplier = MessageOriginSupplier.instance();
    }

    public static void writeToServer() {

        // Runs on its own thread so displayFor does not wait on the request.
        ThreadUtils.createThreadFactory(DiagnosticViewer.class).newThread(new Runnable() {

            public void run() {
                Request request = new Request("logcomms");
                request.put("lines",
                	Lists.newArrayList(Iterables.transform(ConversationTracer.Log.timings(), new Function<String, String>() {
                        // One builder reused for every line and cut back to the origin prefix each
                        // time: with origin X the timing 2500:3.2:40 becomes X:2500:3.2:40.
                        private final StringBuilder buf = new StringBuilder()
                        	.append(displayOrigin()).append(':');
                        private final int prefixLen = buf.length();
                        public String apply(String s) {
                            buf.setLength(prefixLen);
                            return buf.append(s).toString();
                        }
                    })));
                AppContext.getAppContext().sendDataRequest(request);
            }
        }).start();
    }

    public static void displayFor(String releaseName, String releaseDate, Component dialogOwner) {
        // Null when dialogOwner has no window ancestor; the dialog then has no owner window.
        Window parent = javax.swing.SwingUtilities.getWindowAncestor(dialogOwner);
        // Modal, so setVisible(true) at the end blocks until OK closes the dialog.
        final JDialog dialog = new JDialog(parent, DIAGNOSTIC_INFO_MSTR);
        dialog.setModal(true);
        // Closing from the title bar disposes the dialog just as OK does.
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        JTextPane pageViewer = new JTextPane() {
            // Tracking the viewport width makes long values wrap instead of scrolling sideways.
            public boolean getScrollableTracksViewportWidth() {
                return true;
            }
        };
        pageViewer.setContentType("text/html");

        HTMLEditorKit editorKit = new HTMLEditorKit();
        pageViewer.setEditorKit(editorKit);

        StyleSheet styleSheet = editorKit.getStyleSheet();
        // The small Arial body font is set only outside the web skin.
        if (!AppContext.isWebSkin()) {
            styleSheet.addRule(" body { font: 10px arial; }");
        }
        styleSheet.addRule(" th { text-align: right; }");

        pageViewer.setText(buildContent(releaseName, releaseDate));
        pageViewer.setEditable(false);

        JPanel contentPane = new JPanel(new BorderLayout());
        // Matching the panel background makes the read-only pane look like part of the dialog.
        pageViewer.setBackground(contentPane.getBackground());
        contentPane.add(new JScrollPane(pageViewer), BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel(new FlowLayout());

        JButton okBtn = computil.getJButton("&OK");
        okBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });
        buttonPanel.add(okBtn);
        contentPane.add(buttonPanel, BorderLayout.SOUTH);

        dialog.setContentPane(contentPane);
        dialog.pack();
        // Packing first gives the preferred size that center then clips to the screen.
        center(dialog);
        // Started before the modal show blocks this thread, so the upload runs while the dialog is
        // open.
        writeToServer();

        dialog.setVisible(true);
    }

    private static String buildContent(String releaseName, String releaseDate) {
        StringBuilder buf = new StringBuilder()
        	.append("<html><body>").append('\n')
        	.append("<table cellspacing='0' cellpadding='3'>").append('\n');
        addRow(buf, ORIGIN_MSHTML, displayOrigin());
        addRow(buf, SEQUENCE_NUM_MSHTML, displaySequenceId());
        addRow(buf, SOFTWARE_RLS_MSHTML, releaseName);
        addRow(buf, RELEASE_DATE_MSHTML, releaseDate);
        addRow(buf, JRE_VERSION_MSHTML, displayJreVersion());
        addRow(buf, CURRENT_LOGIN_MSHTML, displayLogin());
        displayAcctunitIfNecessary(buf, CURRENT_UNIT_MSHTML);
        addRow(buf, CURRENT_SCOPE_MSHTML, displayScope());
        addRow(buf, CURRENT_LOCS_MSHTML, displayCurrentLocationsServed());
        addRow(buf, SERVER_PID_MSHTML, displayServerPid());
        return buf.append("</table>").append('\n').append("</body></html>").toString();
    }

    private static String displayOrigin() {
        // Null when the caller id is absent: addRow then shows an empty cell, while the upload
        // prefix reads null.
        return originSupplier.get().callerId().orNull();
    }

    private static String displaySequenceId() {
        String lastSequenceId = ConversationTracer.lastSequenceIdReceived();
        return (lastSequenceId != null) ? lastSequenceId : NONE_MSTR;
    }

    private static String displayJreVersion() {
        // The localized unknown text is used only when the property is unset.
        return System.getProperty("java.version", UNKNOWN_MSTR);
    }

    private static String displayLogin() {
        return login.instance().getUsername();
    }

    private static void displayAcctunitIfNecessary(StringBuilder buf, String header) {
        int acctunit = AppContext.getAppContext().getAcctunit();
        // Zero or negative means no unit, so the row is left out.
        if (acctunit > 0) {
            addRow(buf, header, String.valueOf(acctunit));
        }
    }

    private static String displayScope() {
        return login.instance().getScopemaskName();
    }

    private static String displayCurrentLocationsServed() {
        return login.instance().getLocationsServed();
    }

    private static String displayServerPid() {
        // Bracketed with spaces, e.g. server id 42 shows as [ 42 ].
        return "[ " + AppContext.getAppContext().getServerID() + " ]";
    }

    private static void addRow(StringBuilder buf, String header, String value) {
        // Labels arrive escaped and gain a colon; values are made null-safe and escaped here, e.g.
        // a<b is written as a&lt;b.
        buf.append("<tr>").append('\n')
        .append("<th>").append(header).append(':').append("</th>").append('\n')
        .append("<td>").append(StringEscapeUtils.escapeHtml(Strings.nullToEmpty(value))).append("</td>").append('\n')
        .append("</tr>").append('\n');
    }

    private static void center(Window win) {
        // Center the window
        GraphicsConfiguration graphicsConfig = win.getGraphicsConfiguration();
        Rectangle bounds = graphicsConfig.getBounds();
        Dimension dim = new Dimension(bounds.width, bounds.height);
        Dimension size = win.getSize();
        // Each dimension shrinks only when it exceeds the screen, e.g. 900x1200 on a 1280x1024
        // screen becomes 900x1024.
        if (size.width > dim.width || size.height > dim.height) {
            size.width = Math.min(size.width, dim.width);
            size.height = Math.min(size.height, dim.height);
            win.setSize(size);
        }
        // Adding the screen origin keeps the window on its own monitor; continuing the example, x
        // = bounds.x + 190 and y = bounds.y + 0.
        int centerX = bounds.x + (dim.width - size.width) / 2;
        int centerY = bounds.y + (dim.height - size.height) / 2;
        win.setLocation(centerX, centerY);
    }
}
