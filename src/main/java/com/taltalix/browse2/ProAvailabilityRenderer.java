/*
 * Renders the availability column of the browse table as a read-only styled text pane, with the
 * content chosen by the runtime type of the row's entry object. getTableCellRendererComponent
 * clears and recolours one shared pane for every cell. It then fills the pane either with plain
 * text (a record number with check digit, a code description, a professor name, a price) or, for
 * bibliographic, Z39 and order entries, through three private helpers that append styled runs.
 * Those runs look up styles by name, so every name passed to getStyle must be one that
 * addStylesToDocument registered in the constructor. A profile manager looked up on first use is
 * cached in a static field shared by every instance.
 */
package com.taltalix.browse2;

import com.taltalix.AppContext;
import com.taltalix.SierraColor;
import com.taltalix.computil;
import com.taltalix.fixcodes;
import com.taltalix.indexentryPro;
import com.taltalix.millennium_ws_client.RetrieveMillenniumWSBean;
import com.taltalix.milstring;
import com.taltalix.record.RecordID;
import com.taltalix.recordprofile.RecordProfileManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyListener;

import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

import org.apache.log4j.Logger;

public class ProAvailabilityRenderer extends DefaultProBrowseRenderer {

    /**
     * Shared text helper used two ways here: getString looks text up by key, and format fills a %0
     * placeholder, for example with an item or hold count.
     */
    public final static milstring m_String = milstring.getInstance();
    private static Logger logger = Logger.getLogger(ProAvailabilityRenderer.class);
    /**
     * Static, so one cached bean serves every renderer instance; it is filled only by
     * getRecordProfileManager.
     */
    private static RecordProfileManager m_recordprofileManager;
    // constants
    static private final String NO_HIT_FORMAT = "no_hit_format";
    static private final String LARGE_PRO_FORMAT = "large";
    static private final String REGULAR_PRO_FORMAT = "regular";
    static private final String AVAILABLE_PRO_FORMAT = "available";
    static private final String RED_PRO_FORMAT = "red";
    static private final String SMALL_PRO_FORMAT = "small";
    /**
     * Parent of the regular style and, through it, of every other style registered here, so font
     * family and other unset attributes come from the default style context.
     */
    static private final Style BROWSE_DEFAULT_STYLE =
            StyleContext.getDefaultStyleContext().getStyle(
            StyleContext.DEFAULT_STYLE);
    /**
     * Base size that addStylesToDocument offsets: with a base of 12, no-hit text is 18, large 16,
     * available 15, red 12 and small 10.
     */
    static private final int DEFAULT_FONT_SIZE =
            StyleContext.getDefaultStyleContext().getFont(
            BROWSE_DEFAULT_STYLE).getSize();

    /**
     * The only text component this renderer draws with; every call overwrites its text, border and
     * background, so nothing from an earlier cell may be relied on.
     */
    private JTextPane fields;
    /**
     * Ten pixels of padding on every side; it is reapplied on each render because the brief
     * bibliographic display swaps in a border with no top or bottom padding.
     */
    private final Border emptyBorder = new EmptyBorder(10, 10, 10, 10);
    /**
     * Preferred pixel width of the availability column; ProBrowseTable also subtracts it when
     * sizing the fields column.
     */
    public static final int INITIAL_WIDTH = 110;

    /**
     * Builds the panel with the text pane filling its centre and registers the named styles on the
     * pane's document before any cell is rendered.
     */
    public ProAvailabilityRenderer(BrowseTableModel model, ProBrowseTable table) {
        super(new BorderLayout(0, 0), model, table);

        setOpaque(true); //MUST do this for background to show up.

        fields = new JTextPane();
        fields.setBorder(emptyBorder);
        add(fields, BorderLayout.CENTER);
        // Read-only, so the pane only displays the rendered summary and the user cannot type into
        // it.
        fields.setEditable(false);

        // The pane covers the panel's centre, so mouse events arrive at the pane; registering this
        // renderer on it routes those clicks to the renderer's own mouse handlers.
        fields.addMouseListener(this);

        // Uses the orientation that computil reports as the default, so the pane lays text out the
        // same way as the rest of the application.
        fields.setComponentOrientation
                (computil.getDefaultComponentOrientation());
        StyledDocument doc = fields.getStyledDocument();
        // Styles must exist before the rendering code calls getStyle with these names; the styles
        // belong to this one pane's document.
        addStylesToDocument(doc);
    }

    /**
     * Key events go to whichever component has focus, so the listener is attached to both the
     * panel and the inner pane; fields is checked because it is only assigned in the constructor
     * body.
     */
    public void addKeyListenerToComponents(KeyListener kl) {
        addKeyListener(kl);
        if (fields != null) {
            fields.addKeyListener(kl);
        }
    }

    /**
     * Mirrors addKeyListenerToComponents, detaching the listener from both the panel and the pane.
     */
    public void removeKeyListenerFromComponents(KeyListener kl) {
        removeKeyListener(kl);
        if (fields != null) {
            fields.removeKeyListener(kl);
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    // Method:       getTableCellRendererComponent
    // Description:  Sets the text of the availability column based on the type
    //               of record it is.
    // Returns:      this, or null for a null value
    //////////////////////////////////////////////////////////////////////////////
    public Component getTableCellRendererComponent(JTable table,
            Object value, boolean isSelected, boolean hasFocus, int row,
            int column) {

        // Clearing the text empties the shared document so text from the previously painted cell
        // does not carry over, and the border is reset because the brief bibliographic display
        // narrows it.
        fields.setText("");
        fields.setBorder(emptyBorder);

        // The pane fills the panel's centre, so both receive the background; unselected rows also
        // take the foreground and background from the look-and-feel's table defaults.
        if (isSelected) {
            setBackground(SierraColor.TABLE_SELECTION_BACKGROUND);
            fields.setBackground(SierraColor.TABLE_SELECTION_BACKGROUND);
        } else {
            setForeground(UIManager.getColor("Table.foreground"));
            setBackground(UIManager.getColor("Table.background"));
            fields.setBackground(UIManager.getColor("Table.background"));
        }

        // This sets the panel's font; text in the pane is drawn with the fonts of the document
        // styles.
        setFont(table.getFont());

        try {
            // Only one branch of this chain runs for a value. Patron entries show the description
            // of their home library code, looked up in code table "26", the same table used for
            // item locations.
            if (value instanceof PatronEntryPro) {
                PatronEntryPro e = (PatronEntryPro) value;
                fields.setText(
                        fixcodes.getInstance().getDescription("26", e.getHomeLibrary()));
            } else if (value instanceof ProgramEntryPro) {
                ProgramEntryPro e = (ProgramEntryPro) value;
                // The first character of the record number is skipped when computing the check
                // digit, and the digit is appended to the full string; a null or empty record
                // number would make substring throw before anything is shown.
                String recnum = e.getRecnum();
                recnum += RecordID.getCheckDigit(recnum.substring(1));
                // A suppressed program shows the suppressed label on its own line above the
                // number, all in the pane's plain text.
                if (e.getIsSuppressed()) {
                    fields.setText(m_String.getString("SUPPRESSED") + "\n" + recnum);
                } else {
                    fields.setText(recnum);
                }
            }
            else if (value instanceof CourseEntryPro) {
                CourseEntryPro e = (CourseEntryPro) value;
                fields.setText(e.getCourseProfessor());
            } else if (value instanceof ResourceEntryPro) {
                // Same layout as a program entry, but inserted as styled runs so the suppressed
                // label appears in the red style and the number in the regular style.
                ResourceEntryPro re = (ResourceEntryPro) value;
                StyledDocument doc = fields.getStyledDocument();

                String recnum = re.getRecnum();
                recnum += RecordID.getCheckDigit(recnum.substring(1));

                if (re.getIsSuppressed()) {
                    doc.insertString(doc.getLength(),
                            m_String.getString("SUPPRESSED"),
                            doc.getStyle(RED_PRO_FORMAT));
                    doc.insertString(doc.getLength(), "\n" + recnum,
                            doc.getStyle(REGULAR_PRO_FORMAT));
                } else {
                    doc.insertString(doc.getLength(), recnum, doc.getStyle(REGULAR_PRO_FORMAT));
                }
            } else if (value instanceof ContactEntryPro) {
                // Contact, authority and holding entries are handled only through the
                // indexentryPro base type and show just the record number with its check digit.
                indexentryPro e = (indexentryPro) value;
                String recnum = e.getRecnum();
                recnum += RecordID.getCheckDigit(recnum.substring(1));
                fields.setText(recnum);
            } else if (value instanceof AuthorityEntryPro) {
                indexentryPro e = (indexentryPro) value;
                String recnum = e.getRecnum();
                recnum += RecordID.getCheckDigit(recnum.substring(1));
                fields.setText(recnum);
            } else if (value instanceof HoldingEntryPro) {
                indexentryPro e = (indexentryPro) value;
                String recnum = e.getRecnum();
                recnum += RecordID.getCheckDigit(recnum.substring(1));
                fields.setText(recnum);
            } else if (value instanceof ItemEntryPro) {
                // A null item location skips the lookup and leaves the pane empty.
                ItemEntryPro e = (ItemEntryPro) value;
                String location = e.getItemLocation();
                if (location != null) {
                    String location_name =
                            fixcodes.getInstance().getDescription("26", location);
                    fields.setText(location_name);
                }
            }
            // Not part of the chain above, so for a VendWSEntryPro the price replaces any text an
            // earlier branch may have set.
            if (value instanceof VendWSEntryPro) {
                VendWSEntryPro vendwsEntry = (VendWSEntryPro) value;
                fields.setText(vendwsEntry.getPrice());
            }

            // Simple bibliographic and routing entries end with an empty pane and skip the
            // indexentryPro handling below.
            if ((value instanceof SimpleBibEntryPro) || (value instanceof RoutEntryPro)) {
                fields.setText("");
            } else {

                // A null value yields null rather than this panel, as the header comment states;
                // the web-skin client property is not set in that case.
                if (value == null) {
                    return null;
                } else {
                    // Every other non-null value must be an indexentryPro; a value of some other
                    // type throws ClassCastException, which the catch below does not handle. Text
                    // set by the branches above stays in the pane unless one of the helpers below
                    // appends more.
                    indexentryPro e = (indexentryPro) value;
                    StyledDocument doc = fields.getStyledDocument();

                    // No-hit rows return early, so the cssClass property is updated here for them.
                    if (e instanceof NoHitEntryPro) {
                        // Inserting an empty string adds nothing visible, so a no-hit row's pane
                        // stays blank.
                        doc.insertString(doc.getLength(), "",
                                doc.getStyle(NO_HIT_FORMAT));
                        if (AppContext.isWebSkin()) {
                            putClientProperty("cssClass", (isSelected ? "selected" : ""));
                        }
                        return this;
                    } else {
                        // Only entries with display data get the styled helpers; allFields
                        // collects an HTML version of the same lines alongside the styled text and
                        // is local to this call.
                        if (e.getEntryDisplay() != null) {
                            StringBuffer allFields = new StringBuffer();
                            allFields.append("<HTML>");
                            if (e instanceof BibEntryPro) {
                                _doBibRendering((BibEntryPro) e, doc, allFields);
                            } else if (e instanceof Z39EntryPro) {
                                _doZ39Rendering((Z39EntryPro) e, doc, allFields);
                            } else if (e instanceof OrderEntryPro) { // order requests
                                _doOrderRendering((OrderEntryPro) e, doc, allFields);
                            }
                            allFields.append("</HTML>");
                        }
                    }
                }
            }
        } catch (BadLocationException ble) {
            // A failed insert is only reported on standard error; the method still returns the
            // panel with whatever text was inserted before the failure.
            System.err.println("ProBrowse: Couldn't insert text into text pane.");
        }

        // In the web skin the panel's cssClass is "selected" for selected cells and empty
        // otherwise.
        if (AppContext.isWebSkin()) {
            putClientProperty("cssClass", (isSelected ? "selected" : ""));
        }

        return this;
    }

    /**
     * Appends up to seven lines in a fixed order: record number, suppressed label, availability,
     * item count, bib holds, orders, holdings. The item line is always written, but hold, order
     * and holding lines appear only for counts of one or more. With full display, 0 available, 3
     * item links, 1 bib hold, 0 orders and 2 holdings, the lines are the number, "Not Available",
     * "3 Items", "1 Bib Hold" and "2 Holdings".
     */
    private void _doBibRendering(BibEntryPro bibEntry, StyledDocument doc,
            StringBuffer allFields)
            throws BadLocationException {
        int available = bibEntry.getAvailableItems();
        int links = bibEntry.getItemLinks();
        int orders = bibEntry.getOrderLinks();
        int holdings = bibEntry.getHoldLinks();
        int bibholds = bibEntry.getBibHoldCount();

        // Brief display omits the record number and availability lines and instead narrows the
        // border below.
        if (!bibEntry.isUseBriefDisplay()) {
            // Record Number
            String recnum = bibEntry.getRecnum();
            recnum += RecordID.getCheckDigit(recnum.substring(1));
            doc.insertString(doc.getLength(), recnum, doc.getStyle(REGULAR_PRO_FORMAT));
            doc.insertString(doc.getLength(), "\n", doc.getStyle(REGULAR_PRO_FORMAT));
            allFields.append(recnum);
            allFields.append("<br>");
        }
        // Suppressed flag
        if (bibEntry.getIsSuppressed()) {
            doc.insertString(doc.getLength(),
                    m_String.getString("Suppressed"),
                    doc.getStyle(RED_PRO_FORMAT));
            doc.insertString(doc.getLength(), "\n",
                    doc.getStyle(REGULAR_PRO_FORMAT));
            allFields.append(m_String.getString("Suppressed"));
            allFields.append("<br>");
        }
        // Any count above zero counts as available; zero or a negative count takes the other
        // branch.
        if (!bibEntry.isUseBriefDisplay()) {
            if (available > 0) {
                doc.insertString(doc.getLength(), m_String.getString("Available"),
                        doc.getStyle(REGULAR_PRO_FORMAT));
                allFields.append(m_String.getString("Available"));
            } else {
                doc.insertString(doc.getLength(), m_String.getString("Not Available"),
                        doc.getStyle(REGULAR_PRO_FORMAT));
                allFields.append(m_String.getString("Unavailable"));
            }

            doc.insertString(doc.getLength(), "\n",
                    doc.getStyle(REGULAR_PRO_FORMAT));
            allFields.append("<br>");
        } else {
            // The pane is shared; getTableCellRendererComponent restores the normal border for
            // each cell it paints.
            fields.setBorder(new EmptyBorder(0, 10, 0, 10));
        }

        // Singular and plural use separate text keys; counts above one go through format with %0
        // replaced by the count.
        if (links == 0) {
            doc.insertString(doc.getLength(), m_String.getString("No Items"),
                    doc.getStyle(REGULAR_PRO_FORMAT));
            allFields.append(m_String.getString("No Items"));
        } else if (links == 1) {
            doc.insertString(doc.getLength(), m_String.getString("1 Item"),
                    doc.getStyle(REGULAR_PRO_FORMAT));
            allFields.append(m_String.getString("1 Item"));
        } else {
            doc.insertString(doc.getLength(),
                    m_String.format("%0 Items", links),
                    doc.getStyle(REGULAR_PRO_FORMAT));
            allFields.append(m_String.format("%0 Items", links));
        }
        doc.insertString(doc.getLength(), "\n",
                doc.getStyle(REGULAR_PRO_FORMAT));

        //Bib Holds
        if (bibholds == 1) {
            doc.insertString(doc.getLength(), m_String.getString("1 Bib Hold"),
                    doc.getStyle(REGULAR_PRO_FORMAT));
            allFields.append(m_String.getString("1 Bib Hold"));
            doc.insertString(doc.getLength(), "\n",
                    doc.getStyle(REGULAR_PRO_FORMAT));
        } else if (bibholds > 1) {
            doc.insertString(doc.getLength(),
                    m_String.format("%0 Bib Holds", bibholds),
                    doc.getStyle(REGULAR_PRO_FORMAT));
            allFields.append(m_String.format("%0 Bib Holds", bibholds));
            doc.insertString(doc.getLength(), "\n",
                    doc.getStyle(REGULAR_PRO_FORMAT));
        }

        //Display Orders
        if (orders == 1) {
            doc.insertString(doc.getLength(), m_String.getString("1 Order"),
                    doc.getStyle(REGULAR_PRO_FORMAT));
            allFields.append(m_String.getString("1 Order"));
            doc.insertString(doc.getLength(), "\n",
                    doc.getStyle(REGULAR_PRO_FORMAT));
        } else if (orders > 1) {
            doc.insertString(doc.getLength(),
                    m_String.format("%0 Orders", orders),
                    doc.getStyle(REGULAR_PRO_FORMAT));
            allFields.append(m_String.format("%0 Orders", orders));
            doc.insertString(doc.getLength(), "\n",
                    doc.getStyle(REGULAR_PRO_FORMAT));
        }

        //Display Holdings Information
        if (holdings == 1) {
            doc.insertString(doc.getLength(), m_String.getString("1 Holding"),
                    doc.getStyle(REGULAR_PRO_FORMAT));
            allFields.append(m_String.getString("1 Holding"));
            doc.insertString(doc.getLength(), "\n",
                    doc.getStyle(REGULAR_PRO_FORMAT));
        } else if (holdings > 1) {
            doc.insertString(doc.getLength(),
                    m_String.format("%0 Holdings", holdings),
                    doc.getStyle(REGULAR_PRO_FORMAT));
            allFields.append(m_String.format("%0 Holdings", holdings));
            doc.insertString(doc.getLength(), "\n",
                    doc.getStyle(REGULAR_PRO_FORMAT));
        }
    }

    /**
     * Adds the server name as a single line in the regular style, with a matching <br> line in
     * allFields.
     */
    private void _doZ39Rendering(Z39EntryPro z39Entry, StyledDocument doc,
            StringBuffer allFields)
            throws BadLocationException {
        doc.insertString(doc.getLength(), z39Entry.getServerName(),
                doc.getStyle(REGULAR_PRO_FORMAT));
        allFields.append(z39Entry.getServerName());
        doc.insertString(doc.getLength(), "\n", doc.getStyle(REGULAR_PRO_FORMAT));
        allFields.append("<br>");
    }

    /**
     * Writes up to five lines (suppressed label in red, record key, copies, price per copy and
     * vendor) in the small style, with no trailing newline after the vendor line; nothing is added
     * to allFields.
     */
    private void _doOrderRendering(OrderEntryPro orderEntry, StyledDocument doc,
            StringBuffer allFields)
            throws BadLocationException {
        if (orderEntry.getIsSuppressed()) {
            doc.insertString(doc.getLength(),
                    m_String.getString("Suppressed") + "\n",
                    doc.getStyle(RED_PRO_FORMAT));
        }
        doc.insertString(doc.getLength(),
                orderEntry.getRecordKeyString() + "\n",
                doc.getStyle(SMALL_PRO_FORMAT));
        // Copies is a string: null gives the no-copies text, exactly "1" the singular text, and
        // any other value, including "0", the plural text with the value filled in.
        if (orderEntry.getCopies() == null) {
            doc.insertString(doc.getLength(), m_String.format("No copies on order",
                    orderEntry.getCopies()) + "\n",
                    doc.getStyle(SMALL_PRO_FORMAT));
        } else if (orderEntry.getCopies().equals("1")) {
            doc.insertString(doc.getLength(), m_String.format("%0 copy on order",
                    orderEntry.getCopies()) + "\n",
                    doc.getStyle(SMALL_PRO_FORMAT));
        } else {
            doc.insertString(doc.getLength(), m_String.format("%0 copies on order",
                    orderEntry.getCopies()) + "\n",
                    doc.getStyle(SMALL_PRO_FORMAT));
        }

        doc.insertString(doc.getLength(), m_String.format("%0 per copy",
                orderEntry.getEstimatedPrice()) + "\n",
                doc.getStyle(SMALL_PRO_FORMAT));
        doc.insertString(doc.getLength(), m_String.format("Vendor: %0",
                orderEntry.getVendor()),
                doc.getStyle(SMALL_PRO_FORMAT));
    }

    /**
     * Regular inherits from the default style and every other style inherits from regular,
     * overriding only size and colour, so attributes added to regular would reach all of them.
     */
    private void addStylesToDocument(StyledDocument doc) {
        Style regular =
                doc.addStyle(REGULAR_PRO_FORMAT,
                BROWSE_DEFAULT_STYLE);
        Style s =
                doc.addStyle(NO_HIT_FORMAT,
                regular);
        // The no-hit style is the largest, six points above the base, in black.
        StyleConstants.setFontSize(s, DEFAULT_FONT_SIZE + 6);
        StyleConstants.setForeground(s, Color.black);

        s = doc.addStyle(LARGE_PRO_FORMAT, regular);
        StyleConstants.setFontSize(s, DEFAULT_FONT_SIZE + 4);
        StyleConstants.setForeground(s, Color.blue);

        s = doc.addStyle(AVAILABLE_PRO_FORMAT, regular);
        StyleConstants.setFontSize(s, DEFAULT_FONT_SIZE + 3);
        StyleConstants.setForeground(s, Color.orange);

        s = doc.addStyle(RED_PRO_FORMAT, regular);
        // Red keeps the base size and only changes colour, so a suppressed label lines up in size
        // with the regular text.
        StyleConstants.setFontSize(s, DEFAULT_FONT_SIZE);
        StyleConstants.setForeground(s, Color.red);

        s = doc.addStyle(SMALL_PRO_FORMAT, regular);
        // Small is two points below the base and is used for every line of the order summary.
        StyleConstants.setFontSize(s, DEFAULT_FONT_SIZE - 2);
        StyleConstants.setForeground(s, Color.black);
    }

    /**
     * Retrieve the RecordProfileManager bean, looking it up on first use.
     */
    public RecordProfileManager getRecordProfileManager() {
        // If the lookup returns null, the field stays null and the next call tries again; once
        // found, every instance shares the same bean.
        if (m_recordprofileManager == null) {
            RetrieveMillenniumWSBean beanFinder = new RetrieveMillenniumWSBean();
            m_recordprofileManager = (RecordProfileManager) beanFinder.findBeanByName("recordprofileManager");
        }
        return m_recordprofileManager;
    }
}
