/*
 * Shows the patron's checkout session as a table of items under a summary label, with two column
 * layouts depending on whether RFID circulation is on. createModel fixes the column order and
 * stores each column's index in the *Col fields, and every other method reads and writes cells
 * through those indices. addCheckout appends rows; updateSensitizationStatus and
 * reportManualCheckout then change the status and due-date cells of rows they find by barcode. The
 * cell renderers turn those cell values into two-line title and due-date cells and status icons,
 * and cache the status-column panel and label for each row in labelTable and panelTable. clear
 * empties the table and both caches together, so cached panels are not reused for a new session's
 * rows.
 */
package com.taltalix.myselfcheck.components;

import com.taltalix.AnimatorApplicationTimer;
import com.taltalix.datefield;
import com.taltalix.miltablemodel;
import com.taltalix.myselfcheck.Preference;
import com.taltalix.myselfcheck.Utils;
import com.taltalix.myselfcheck.components.abstractions.PreferenceRefreshable;
import com.taltalix.myselfcheck.components.formatter.PreferenceFormatter;
import com.taltalix.util.MilDenseTimestamp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;
import java.text.BreakIterator;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * A panel containing the table of checkouts. Displays an appropriate message
 * above the table.
 */
public class NewCheckoutsTablePanel extends JPanel
        implements PreferenceRefreshable {

    /**
     * Built in pack around the model from createModel; it is made non-focusable, and the renderers
     * read its font and column widths.
     */
    private CustomTable table;
    private CustomScrollPane scrollPane;
    private miltablemodel model;
    private CustomLabel checkoutLabel;

    /**
     * Model column indices chosen in createModel: in RFID mode the status column comes first
     * (title is 1), otherwise it is last (title is 0). The renderers compare the column argument
     * against these, so they must match the model's column order.
     */
    private int titleCol;
    private int duedateCol;
    private int barcodeCol;
    private int callnbrCol;
    private int errorCol;
    private int desensitizedCol;

    /**
     * Cached by refresh; the renderer uses backgroundColor when alternating row colors are off.
     */
    private Color foregroundColor;
    private Color pendingForegroundColor;
    private Color backgroundColor;
    private Color sensitizedColor;
    private Color desensitizedColor;

    /**
     * Per-row caches for the status column, keyed by row index: labelTable holds the icon label
     * and panelTable the panel returned for that cell. Because keys are row positions, they are
     * only valid until clear empties them together with the table.
     */
    private Hashtable labelTable = new Hashtable();
    private Hashtable panelTable = new Hashtable();

    /**
     * Builds the components first and then loads the colors; refresh can be called again later to
     * pick up changed color preferences.
     */
    public NewCheckoutsTablePanel() {
        super(new BorderLayout());
        pack();
        refresh();
    }

    /**
     * createModel must run first because the table is built on the model and the renderers rely on
     * the column indices it sets. The scroll pane never scrolls sideways, so long titles are
     * wrapped onto a second line by the cell renderer instead.
     */
    private void pack() {
        createModel();

        table = new CustomTable(model, Utils.isRFIDCircOn()) {
            public boolean isFocusable() {
                return false;
            }
        };

        scrollPane = new CustomScrollPane(
                table,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        add(scrollPane, BorderLayout.CENTER);

        CustomScrollBar scrollBar = new CustomScrollBar(table);
        scrollPane.setVerticalScrollBar(scrollBar);

        checkoutLabel = new CustomLabel(new CheckoutLabelFormatter());
        checkoutLabel.setHorizontalAlignment(SwingConstants.LEFT);
        // The summary label uses the table's font so both read at the same size.
        checkoutLabel.setFont(table.getFont());
        add(checkoutLabel, BorderLayout.NORTH);

        table.setUseAlternatingColors(Preference.
                USE_ALTERNATING_COLORS_IN_TABLES.getBooleanValue());

        // String cells and Calendar cells get separate renderers; the Calendar one extends the
        // string one and only replaces the top label's text.
        TableCellRenderer customCellRenderer = new CustomCellRenderer();
        table.setDefaultRenderer(String.class, customCellRenderer);

        table.setDefaultRenderer(Calendar.class, new CustomCalendarRenderer());
    }

    /**
     * Re-reads the default, pending and background colors from Utils and applies them to this
     * panel.
     */
    public void refresh() {
        foregroundColor = Utils.getDefaultForeground();
        pendingForegroundColor = Utils.getPendingForeground();
        backgroundColor = Utils.getDefaultBackground();

        setForeground(foregroundColor);
        setBackground(backgroundColor);
    }

    /**
     * Builds a model whose column types and display names are pipe-separated lists of equal
     * length; the names come partly from preferences. Columns whose type starts with "_" are the
     * ones named "hidden ...", and in RFID mode the status column is also named "hidden
     * desensitized".
     */
    private void createModel() {
        if (Utils.isRFIDCircOn()) {
            String coltypes =
                    "desensitized|title|calendar1|_barcode|_callnbr|_error";
            String colnames = "hidden desensitized|" +
                    Preference.TITLE_COLUMN_LABEL.getValue() + "|" +
                    Preference.DUE_DATE_COLUMN_LABEL_RFID.getValue() +
                    "|hidden barcode|hidden call number|hidden error|";
            Hashtable ht = new Hashtable();
            ht.put("rows", "1");
            ht.put("coltypes", coltypes);
            ht.put("names", colnames);

            model = new miltablemodel(ht);
            // Relative column weights for the model; the status column gets 0.05 and only exists
            // as a weighted type in RFID mode.
            model.setColumnTypeWeight("desensitized", 0.05f);
            model.setColumnTypeWeight("title", .7f);
            model.setColumnTypeWeight("calendar1", .3f);

            titleCol = 1;
            duedateCol = 2;
            barcodeCol = 3;
            callnbrCol = 4;
            errorCol = 5;
            desensitizedCol = 0;

        } else {
            String coltypes = "title|calendar1|_barcode|_callnbr|_error|_desensitized";
            String colnames = Preference.TITLE_COLUMN_LABEL.getValue() +
                    "|" + Preference.DUE_DATE_COLUMN_LABEL.getValue() +
                    "|hidden barcode|hidden call number|hidden error|" +
                    "hidden desensitized";
            Hashtable ht = new Hashtable();
            ht.put("rows", "1");
            ht.put("coltypes", coltypes);
            ht.put("names", colnames);

            model = new miltablemodel(ht);
            model.setColumnTypeWeight("title", .7f);
            model.setColumnTypeWeight("calendar1", .3f);

            titleCol = 0;
            duedateCol = 1;
            barcodeCol = 2;
            callnbrCol = 3;
            errorCol = 4;
            desensitizedCol = 5;
        }
    }

    /**
     * Rebuilds the column types and names from the current preferences, so changed title or
     * due-date labels appear without recreating the model. Weights are set again after
     * fireTableStructureChanged, and a new header renderer is installed on every column
     * afterwards, since a structure change can rebuild the column objects.
     */
    public void updateTableHeaderAndFooter() {
        if (Utils.isRFIDCircOn()) {
            miltablemodel tm =
                    ((miltablemodel) table.getModel());
            Vector v = new Vector(6);
            v.add("desensitized");
            v.add("title");
            v.add("calendar1");
            v.add("_barcode");
            v.add("_callnbr");
            v.add("_error");
            tm.setColumnTypes(v);
            v = new Vector(6);
            // In this layout the status column's header text is a single space.
            v.add(" ");
            v.add(Preference.TITLE_COLUMN_LABEL.getValue());
            v.add(Preference.DUE_DATE_COLUMN_LABEL_RFID.getValue());
            v.add("hidden barcode");
            v.add("hidden call number");
            v.add("hidden error");
            tm.setColumnNames(v);

            tm.fireTableStructureChanged();
            tm.setColumnTypeWeight("desensitized", 0.1f);
            tm.setColumnTypeWeight("title", .7f);
            tm.setColumnTypeWeight("calendar1", .3f);
        } else {
            miltablemodel tm =
                    ((miltablemodel) table.getModel());
            Vector v = new Vector(6);
            v.add("title");
            v.add("calendar1");
            v.add("_barcode");
            v.add("_callnbr");
            v.add("_error");
            v.add("_desensitized");
            tm.setColumnTypes(v);
            v = new Vector(6);
            v.add(Preference.TITLE_COLUMN_LABEL.getValue());
            v.add(Preference.DUE_DATE_COLUMN_LABEL.getValue());
            v.add("hidden barcode");
            v.add("hidden call number");
            v.add("hidden error");
            v.add("hidden desensitized");
            tm.setColumnNames(v);

            tm.fireTableStructureChanged();
            tm.setColumnTypeWeight("title", .7f);
            tm.setColumnTypeWeight("calendar1", .3f);
        }
        for (int i = 0; i < table.getColumnCount(); i++) {
            TableColumn column = table.getColumnModel().getColumn(i);
            column.setHeaderRenderer(new CustomHeaderRenderer());
        }
        // Reformats the summary label, whose text depends on the current rows.
        checkoutLabel.refresh();
    }

    /**
     * Appends one row for a checked-out item. In RFID mode a barcode already in the table is
     * ignored, so a tag read twice gives one row.
     */
    public void addCheckout(String barcode, String title,
                            String callNbr, String duedate) {
        if (Utils.isRFIDCircOn()) {
            int rows = model.getRowCount();
            for (int i = 0; i < rows; i++) {
                Object value = model.getValueAt(i, barcodeCol);
                if (value.equals(barcode)) {
                    return;
                }
            }
        }
        // In RFID mode a blank placeholder leads the row so that title, due date, barcode, call
        // number and error flag line up with columns 1 to 5 as set in createModel.
        Vector row = new Vector(7);
        if (Utils.isRFIDCircOn()) {
            row.add(" ");
        }
        row.add(title);
        // A due date that MilDenseTimestamp accepts is stored as a Calendar; anything else is
        // stored as the raw string and also marks the row as failed, so the renderer shows the
        // not-checked-out message for it.
        boolean duedateValid = MilDenseTimestamp.isValid(duedate);
        if (duedateValid) {
            row.add(new MilDenseTimestamp(duedate).toCalendar());
        } else {
            row.add(duedate);
        }
        row.add(barcode);
        row.add(callNbr);
        // The error flag is a string: "false" for a valid due date and "true" otherwise; the
        // summary label counts "false" rows as successful checkouts.
        row.add(duedateValid ? "false" : "true");
        row.add("checked_in");

        model.addRow(row);
        checkoutLabel.refresh();
        // Scrolls to the row just added so the newest item is visible.
        table.scrollToCell(model.getRowCount() - 1, 0, false);
    }

    /**
     * Applies a map of barcode to status. Only rows whose stored status differs are changed, and
     * the table is told once at the end if any row changed. Example: a row with barcode "123"
     * holding " " and a map entry "123" to "checked_out" gets the new status, its running
     * animation stopped and the success icon shown.
     */
    public void updateSensitizationStatus(Map statusMap) {
        boolean updated = false;
        // The statusMap is a collection of barcodes -> status mappings.
        for (int row = 0; row < model.getRowCount(); row++) {
            Object rowBarcode = model.getValueAt(row, barcodeCol);
            if (rowBarcode != null) {
                Object status = statusMap.get(rowBarcode);
                if (status != null) {
                    // We have a status update.
                    // Get the current desens status for the item.
                    Object oldStatus = model.getValueAt(row, desensitizedCol);
                    if (!status.equals(oldStatus)) {
                        // The status has changed.
                        model.setValueAt(status, row, desensitizedCol);

                        // The cached panel and label come from the status cell's earlier render;
                        // either may be missing, in which case no icon is placed until the cell is
                        // rendered again.
                        JLabel imageLabel = (JLabel) labelTable.get(row);
                        JPanel panel = (JPanel) panelTable.get(row);
                        Icon statusIcon = null;

                        if (status.equals("checked_out")) {
                            if (panel instanceof AnimatorApplicationTimer) {
                                ((AnimatorApplicationTimer) panel).stopAnimation();
                            }
                            statusIcon = Preference.ICON_RFID_CHECKOUT_SUCCESS
                                    .getIconValue();
                            if (imageLabel != null) {
                                imageLabel.setIcon(statusIcon);
                            } else if (panel != null) {
                                // A panel without an icon label gets one; the new label is not
                                // stored in labelTable.
                                imageLabel = new JLabel(statusIcon);
                                panel.add(imageLabel, BorderLayout.CENTER);
                            }
                        }
                        updated = true;
                    }
                }
            }
        }
        if (updated) {
            model.fireTableDataChanged();
        }
    }

    /**
     * Marks the first row with this barcode as processed by hand; if no row matches, nothing
     * changes.
     */
    public void reportManualCheckout(String barcode) {
        // Look for the item in the table.
        boolean found = false;
        int row;
        // When the loop ends without a match, row equals the row count, which is why found is
        // checked rather than row.
        for (row = 0; row < model.getRowCount(); row++) {
            if (model.getValueAt(row, barcodeCol).equals(barcode)) {
                found = true;
                break;
            }
        }

        if (found) {
            // We found the item's row.
            // Mark it as 'unknown'.
            model.setValueAt("unknown", row, desensitizedCol);
            // Append the scanned message to the due-date string.
            Object value = model.getValueAt(row, duedateCol);
            // A Calendar due date is first formatted into text, so the cell turns into a string of
            // the form date|scanned message, which the renderer splits into two lines at the '|'.
            if (value instanceof Calendar) {
                String duedate = datefield.format(
                        (Calendar) model.getValueAt(row, duedateCol), true);
                duedate += "|" +
                        Preference.BARCODE_SCANNED_MESSAGE.getValue();
                model.setValueAt(duedate, row, duedateCol);
            } else if (value instanceof String) {
                // A string that already contains '|' is left as is, so a second report for the
                // same item does not add the message twice; this also covers a Calendar already
                // converted by an earlier call.
                if (!((String) value).contains("|")) {
                    String duedate = (String) value;
                    duedate += "|" +
                            Preference.BARCODE_SCANNED_MESSAGE.getValue();
                    model.setValueAt(duedate, row, duedateCol);
                }
            }
            model.fireTableDataChanged();
        }
    }

    /**
     * Clears the rows and both per-row caches; the caches are keyed by row index, so leaving them
     * would attach old panels to new rows.
     */
    public void clear() {
        table.clearTable();
        checkoutLabel.refresh();
        labelTable.clear();
        panelTable.clear();
    }

    /**
     * Renders every cell as a fresh panel with a top and a bottom label. The last panel and labels
     * built are kept in fields so that CustomCalendarRenderer can change their text after calling
     * this method.
     */
    private class CustomCellRenderer extends DefaultTableCellRenderer {
        /**
         * Row background colors read once from preferences when the renderer is created.
         */
        private Color oddBackground;
        private Color evenBackground;

        private JPanel panel;

        private JLabel top;
        private JLabel bottom;

        /**
         * Set on each render in RFID mode only; true while an item is still waiting for its
         * status, so outside RFID mode it stays false.
         */
        boolean pending = false;

        public JPanel getJPanel() {
            return panel;
        }

        public JLabel getTopLabel() {
            return top;
        }

        public JLabel getBottomLabel() {
            return bottom;
        }

        public CustomCellRenderer() {
            oddBackground = Utils.getColorCode(
                    Preference.ODD_ROW_BACKGROUND_COLOR);
            evenBackground = Utils.getColorCode(
                    Preference.EVEN_ROW_BACKGROUND_COLOR);
        }

        public boolean isPending() {
            return pending;
        }

        /**
         * A null value is rendered as an empty string so the word splitting and string checks
         * below have text to work on.
         */
        public Component getTableCellRendererComponent(
                JTable table, Object value,
                boolean isSelected, boolean hasFocus,
                int row, int column) {
            if (value == null) {
                value = "";
            }

            boolean oddRow = (row % 2 == 1);
            boolean useAlternatingColors =
                    ((CustomTable) table).isUsingAlternatingColors();

            // A status cell already rendered for this row reuses its cached panel, keeping its
            // icon and any running animation; an error flag swaps in the failure icon.
            if (column == desensitizedCol &&
                    panelTable.get(row) != null) {
                panel = (JPanel) panelTable.get(row);
                JLabel imageLabel = (JLabel) labelTable.get(row);
                Object error = model.getValueAt(row, errorCol);
                if (error.equals("true")) {
                    if (panel instanceof AnimatorApplicationTimer) {
                        ((AnimatorApplicationTimer) panel).stopAnimation();
                    }
                    ImageIcon statusIcon = (ImageIcon) Preference.
                            ICON_RFID_CHECKOUT_FAILURE.getIconValue();
                    if (imageLabel != null) {
                        imageLabel.setIcon(statusIcon);
                    } else {
                        imageLabel = new JLabel(statusIcon);
                        panel.add(imageLabel, BorderLayout.CENTER);
                    }
                }
                return panel;
            }

            // From here a new panel is built for the cell.
            panel = new JPanel(new BorderLayout());
            int horVal = 0;
            panel.setBorder(BorderFactory.
                    createEmptyBorder(0, horVal, 0, horVal));

            if (useAlternatingColors) {
                if (oddRow) {
                    panel.setBackground(oddBackground);
                } else {
                    panel.setBackground(evenBackground);
                }
            } else {
                panel.setBackground(backgroundColor);
            }

            top = new JLabel();
            top.setFont(table.getFont());
            if (useAlternatingColors) {
                if (oddRow) {
                    top.setBackground(oddBackground);
                } else {
                    top.setBackground(evenBackground);
                }
            } else {
                panel.setBackground(backgroundColor);
            }

            bottom = new JLabel();
            bottom.setFont(table.getFont());
            if (useAlternatingColors) {
                if (oddRow) {
                    bottom.setBackground(oddBackground);
                } else {
                    bottom.setBackground(evenBackground);
                }
            } else {
                panel.setBackground(backgroundColor);
            }

            // Word boundaries of the cell text; start and end bound the first word, and the title
            // wrapping below advances them word by word.
            BreakIterator boundary = BreakIterator.getWordInstance();
            boundary.setText(value.toString());
            int start = boundary.first();
            int end = boundary.next();

            Object error = model.getValueAt(row, errorCol);
            FontMetrics fm = getFontMetrics(table.getFont());

            // The row counts as finished when its status is "checked_out" or "unknown" or its
            // error flag is "true"; any other status marks it pending. For the status column
            // itself the rendered value is used in place of the stored one.
            if (Utils.isRFIDCircOn()) {
                String senStr = (String) model.getValueAt(row, desensitizedCol);
                if (column == desensitizedCol) {
                    senStr = value.toString().trim();
                }
                if (senStr.equalsIgnoreCase("checked_out") ||
                        senStr.equalsIgnoreCase("unknown") ||
                        error.equals("true")) {
                    panel.setForeground(foregroundColor);
                    pending = false;
                } else {
                    panel.setForeground(pendingForegroundColor);
                    pending = true;
                }
            }

            int cellWidth = table.getColumnModel().getColumn(column).getWidth();
            // Fills the top line with whole words while the text plus the width of "MM" fits the
            // column; the rest, starting with the word that did not fit, goes to the bottom line
            // without further wrapping. Example: a 100-pixel column where "MM" is 20 pixels wide
            // keeps adding words until the line would pass 80 pixels. If every word fits, the
            // bottom is empty and the top label is centered alone.
            if (column == titleCol) {
                // Find the most text we can fit.
                StringBuffer trial = new StringBuffer();
                StringBuffer real = new StringBuffer();

                String dummyStr = "MM";
                int dummyWidth = SwingUtilities.
                        computeStringWidth(fm, dummyStr);

                while (end != BreakIterator.DONE) {

                    String word = value.toString().substring(start, end);
                    trial.append(word);

                    int trialWidth = SwingUtilities.
                            computeStringWidth(fm, trial.toString());

                    if (trialWidth + dummyWidth > cellWidth) {
                        break;
                    }

                    real.append(word);
                    start = end;
                    end = boundary.next();
                }

                String topMsg = real.toString();
                String bottomMsg = value.toString().substring(start);
                top.setText(topMsg);
                bottom.setText(bottomMsg);

                if (bottom.getText().length() == 0) {
                    panel.add(top, BorderLayout.CENTER);
                } else {
                    panel.add(top, BorderLayout.NORTH);
                    panel.add(bottom, BorderLayout.CENTER);
                }
            } else if (column == duedateCol) {
                // Don't show the due date if the checkout failed
                if (error.equals("true")) {
                    top.setText(Preference.NOT_CHECKED_OUT_MESSAGE.getValue());
                    panel.add(top, BorderLayout.CENTER);
                } else if (pending) {
                    top.setText(Preference.PROCESSING_CO_MESSAGE.getValue());
                    panel.add(top, BorderLayout.CENTER);
                }
                // Otherwise show the due date...
                else {
                    if (value instanceof String) {
                        // This is not a real Calendar value, but a string.
                        // Split it at the first '|': the beginning goes on
                        // top and the rest below, without fitting the text
                        // to the column width.
                        String[] status = value.toString().trim().split("\\|", 2);
                        top.setText(status[0].toString());
                        if (status.length > 1) {
                            bottom.setText(status[1]);
                        } else {
                            bottom.setText("");
                        }
                        if (bottom.getText().length() == 0) {
                            panel.add(top, BorderLayout.CENTER);
                        } else {
                            panel.add(top, BorderLayout.NORTH);
                            panel.add(bottom, BorderLayout.CENTER);
                        }
                    } else if (value instanceof Calendar) {
                        // For a Calendar the top label is placed with no text here;
                        // CustomCalendarRenderer fills in the formatted date.
                        panel.add(top, BorderLayout.CENTER);
                    }
                }
            } else if (column == desensitizedCol) {
                // Let's see if we've included an image label for this row
                if (labelTable.get(row) == null) {
                    JLabel imageLabel = null;
                    if (error.equals("true")) {
                        // If there was an error...
                        // show the error icon.
                        Icon statusIcon = Preference.
                                ICON_RFID_CHECKOUT_FAILURE.getIconValue();
                        imageLabel = new JLabel(statusIcon);
                        panel.add(imageLabel, BorderLayout.CENTER);
                    } else {
                        // If no error, check the status to see if it's processed
                        String desensitizedStr = value.toString().trim();
                        if (desensitizedStr.equalsIgnoreCase("checked_out") ||
                                desensitizedStr.equalsIgnoreCase("unknown")) {
                            // The item's processed,
                            // so present a success image.
                            Icon statusIcon = (ImageIcon) Preference.
                                    ICON_RFID_CHECKOUT_SUCCESS.getIconValue();
                            imageLabel = new JLabel(statusIcon);
                            panel.add(imageLabel, BorderLayout.CENTER);

                        }
                    }
                    // Now remember that we did this so that we don't have to
                    // do it again if this particular cell needs to be rendered
                    // again.
                    if (imageLabel != null) {
                        labelTable.put(row, imageLabel);
                    }
                    // And put it in the table, too.
                    panelTable.put(row, panel);
                } else {
                    // A label is already cached for the row; on error it gets the failure icon,
                    // and the icon is given the label as image observer so that animated frames
                    // repaint the label.
                    JLabel imageLabel =
                            (JLabel) labelTable.get(row);
                    if (error.equals("true")) {
                        ImageIcon statusIcon = (ImageIcon) Preference.
                                ICON_RFID_CHECKOUT_FAILURE.getIconValue();
                        if (imageLabel != null) {
                            imageLabel.setIcon(statusIcon);
                        } else {
                            imageLabel = new JLabel(statusIcon);
                        }
                        statusIcon.setImageObserver(imageLabel);
                    }
                    panel.add(imageLabel, BorderLayout.CENTER);
                    // And put it in the table, too.
                    panelTable.put(row, panel);
                }
            }

            // Background and foreground are set again at the end so both labels follow the row
            // color and the pending state whichever branch ran; foreground colors are re-read from
            // Utils rather than from the cached fields.
            if (useAlternatingColors) {
                if (oddRow) {
                    top.setBackground(oddBackground);
                } else {
                    top.setBackground(evenBackground);
                }
            } else {
                top.setBackground(backgroundColor);
            }

            if (!pending) {
                top.setForeground(Utils.getDefaultForeground());
                bottom.setForeground(Utils.getDefaultForeground());
            } else {
                top.setForeground(Utils.getPendingForeground());
                bottom.setForeground(Utils.getPendingForeground());
            }

            return panel;
        }
    }

    /**
     * Reuses the parent's layout and then replaces the top label's text for Calendar values: the
     * formatted due date, or the processing message while the row is pending.
     */
    private class CustomCalendarRenderer extends CustomCellRenderer {

        public Component getTableCellRendererComponent(
                JTable table, Object value,
                boolean isSelected, boolean hasFocus,
                int row, int column) {

            Component renderer = super.getTableCellRendererComponent(
                    table, value, isSelected, hasFocus, row, column);

            if (value instanceof Calendar) {
                if (!isPending()) {
                    getTopLabel().setText(value instanceof Calendar
                            ? datefield.format((Calendar) value, true) : "");
                } else {
                    getTopLabel().setText(Preference.PROCESSING_CO_MESSAGE.getValue());
                }
            }
            return renderer;
        }
    }

    /**
     * Builds the summary text above the table from the row count and the number of rows whose
     * error flag is "false".
     */
    private class CheckoutLabelFormatter implements PreferenceFormatter {

        public String format() {
            String text;
            if (Utils.isRFIDCircOn()) {
                int rows = model.getRowCount();
                int checkedOut = 0;
                for (int i = 0; i < rows; i++) {
                    Object value = model.getValueAt(i, errorCol);
                    if (value.equals("false")) {
                        checkedOut++;
                    }
                }
                // Four RFID messages are chosen by whether there is one row and whether one item
                // succeeded. Example: 3 rows with 2 successes use READS_CHKOUTS_RFID_MESSAGE with
                // {3, 2}; one row that failed uses READ_CHKOUTS_RFID_MESSAGE with {0}. Zero rows
                // take the plural branch.
                if (rows == 1) {
                    if (checkedOut == 1) {
                        text = Preference.READ_CHKOUT_RFID_MESSAGE.getValue();
                    } else {
                        text = Preference.READ_CHKOUTS_RFID_MESSAGE.format(
                                new Object[]{checkedOut});
                    }
                } else {
                    if (checkedOut == 1) {
                        text = Preference.READS_CHKOUT_RFID_MESSAGE.format(
                                new Object[]{rows});
                    } else {
                        text = Preference.READS_CHKOUTS_RFID_MESSAGE.format(
                                new Object[]{rows, checkedOut});
                    }
                }
            } else if (model.getRowCount() == 1) {
                text = Preference.
                        CHKOUT_MESSAGE_2011.format(
                        new Object[]{model.getRowCount()});
            } else {
                text = Preference.
                        CHKOUTS_MESSAGE_2011.format(
                        new Object[]{model.getRowCount()});
            }
            return text;
        }
    }

    /**
     * Image observer for a single table cell, holding the table and the cell's row and column.
     */
    class CellImageObserver implements ImageObserver {
        JTable table;
        int row;
        int col;

        CellImageObserver(JTable table, int row, int col) {
            this.table = table;
            this.row = row;
            this.col = col;
        }

        /**
         * Repaints only that cell's rectangle when a new frame or the full image arrives. Under
         * the ImageObserver contract, returning false ends further updates, which happens once the
         * image is complete or loading was aborted.
         */
        public boolean imageUpdate(
                Image img, int flags,
                int x, int y, int w, int h) {
            if ((flags & (FRAMEBITS | ALLBITS)) != 0) {
                Rectangle rect = table.getCellRect(row, col, false);
                table.repaint(rect);
            }
            return (flags & (ALLBITS | ABORT)) == 0;
        }
    }
}
