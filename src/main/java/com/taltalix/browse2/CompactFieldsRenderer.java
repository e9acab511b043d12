package com.taltalix.browse2;

import com.taltalix.SierraColor;
import com.taltalix.SierraGUIUtils;
import com.taltalix.SierraImage;
import com.taltalix.bibmodel;
import com.taltalix.browse;
import com.taltalix.common.record.RecordManager;
import com.taltalix.computil;
import com.taltalix.facetlookup.FacetEntry;
import com.taltalix.fixcodes;
import com.taltalix.indexentryPro;
import com.taltalix.milstring;
import com.taltalix.record.BibRecord;
import com.taltalix.record.Location;
import com.taltalix.record.OrderRecord;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.MultiField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.text.Style;
import javax.swing.text.StyleContext;

import org.apache.log4j.Logger;

/**
 * Renders one cell of the compact browse table: group rows with a plus/minus icon, record entries
 * joined into one line with middle dots, and the "would be here" row for a search with no hit.
 * getTableCellRendererComponent fills the label and image fields for one row, and paintComponent
 * draws from them, so every call must set all of them.
 */
public class CompactFieldsRenderer extends DefaultProBrowseRenderer {
    public static final milstring m_String = milstring.getInstance();

    private static Logger logger = Logger.getLogger(CompactFieldsRenderer.class);
    public static final String FIELD_DEL = " \u00b7 "; // middle dot separator
    private static final Style BROWSE_DEFAULT_STYLE = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
    private static final int DEFAULT_FONT_SIZE = StyleContext.getDefaultStyleContext().getFont(BROWSE_DEFAULT_STYLE).getSize();
    private static final int DEFAULT_PADDING = 5; // Padding on left and right of a single entry

    // Variables
    int m_dPadding;

    private static final java.awt.Image m_collapsed = SierraImage.getInstance().getImage(0, "plus.png");
    private static final java.awt.Image m_expanded = SierraImage.getInstance().getImage(0, "minus.png");
    private static final java.awt.Image m_subgroup = SierraImage.getInstance().getImage(0, "arrow.png");
    private static final java.awt.Image m_subgroup_reversed = SierraImage.getInstance().getImage(0, "reversed_arrow.png");
    /**
     * Static, so it is shared by every instance of this renderer.
     */
    private static java.awt.Image m_image; // FIXME - See if this could be local
    private static final String m_groupLoadingString = m_String.getString("Loading Group...");
    private static final String m_loadingString = "(" + m_String.getString("Loading Entries...") + ")";

    String m_sLabel1; // FIXME - See if this could be local
    String m_sLabel2; // FIXME - See if this could be local
    String m_sLabel3; // FIXME - See if this could be local

    int m_dRow;

    /*
     * This hashmap records whether the label displayed in a row was too long to fit
     * in the rendered cell. It keys off the row number.
     */
    private HashMap<Integer, Boolean> MessageTooLongTable = new HashMap<Integer, Boolean>();


    public CompactFieldsRenderer(BasicBrowseTableModel model, CompactBrowseTable table) {
        super(new BorderLayout(), model, table);
        m_tableModel = model;
        m_image = null;
        m_sLabel1 = null;
        m_sLabel2 = null;
        m_sLabel3 = null;
        setOpaque(true);
        setComponentOrientation(computil.getDefaultComponentOrientation());
    }


    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        if(isSelected) {
            setBackground(SierraColor.TABLE_SELECTION_BACKGROUND);
        }
        else if(value instanceof NoHitEntryPro){
        	setBackground(SierraColor.TABLE_NOHIT_BACKGROUND);
        }
        else {
            setBackground(SierraColor.TABLE_BACKGROUND);
        }
        setFont(table.getFont());

        m_dRow = row;

        // Only the no-hit branch sets Label3; clearing it here stops the no-hit message from
        // carrying over to the next row painted.
        m_sLabel3=null;

        if(value instanceof CompactGroupPro) {
            // Entry is CompactGroup, used for facet browse and broad-searched non-keyword browse
            CompactGroupPro node = (CompactGroupPro)value;
            m_dPadding = DEFAULT_PADDING; // Only the default padding for a CompactGroup entry

            // The old image and labels are compared by reference below. A new String with the same
            // text still counts as a change and repaints the cell.
            java.awt.Image old = m_image;

            if(node.getExpandStatus() == CompactGroupPro.EXPANDED) {
                m_image = m_expanded;
            }
            else {
                m_image = m_collapsed;
            }

            String oldL1 = m_sLabel1;
            String oldL2 = m_sLabel2;

            if(node.isLoading()) {
                // Not hittable, so set strings
                m_sLabel1 = null;
                m_sLabel2 = m_groupLoadingString;
            }
            else {
            	m_sLabel1 = node.getDisplay();

            	// A phrase group with no usable display text falls back to its facet entry: first
            	// the name, then the code if the name is not valid.
            	if(!validString(m_sLabel1) && value instanceof PhraseGroupPro) {
            		/*
            		 * This phrase group is for the non-keyword facet browse, so we will set the
            		 * label based on the facet entry for this group.
            		 */
            		FacetEntry fEntry = ((PhraseGroupPro)node).getFacetEntry();
            		m_sLabel1 = fEntry.getName();
            		if(!validString(m_sLabel1)) {
                		m_sLabel1 = fEntry.getCode();
            		}
            	}

                // Display "Loading Entries..." for this Entry if needed
                if(node.getExpandStatus() == CompactGroupPro.PENDING) {
                    m_sLabel2 = m_loadingString;
                }
                else {
                    m_sLabel2 = null;
                }
            }

            // Repaint only when the icon or either label object changed, for example COLLAPSED to
            // PENDING to EXPANDED.
            if(m_image != old || oldL2 != m_sLabel2 || oldL1 != m_sLabel1) { // Most likely reason for different images or labels: status has changed
                // Force a redraw. TODO - May be possible to pass in getCellRect result
                Rectangle rect = table.getCellRect(row, column, false);
                table.repaint(rect);
            }
        }
        else if(value instanceof NoHitEntryPro) {
            // Entry is NoHit
            NoHitEntryPro entry = (NoHitEntryPro)value;

            m_sLabel1 = null;
            m_sLabel2 = null;
            // %0 is filled with the search text of the entry.
            m_sLabel3 = m_String.format("Your entry %0 would be here",entry.getSearchText());

            m_image = null;
            m_dPadding = DEFAULT_PADDING;
        }
        else if(value instanceof indexentryPro) {
            // Entry is Pro entry
            indexentryPro entry = (indexentryPro)value;

            java.awt.Image old = m_image;
            m_image = getSubGroupImage(); // Indent the actual entries under the SubGroups

            // If the entry is still loading, display "Loading..."
            if(!entry.isCompactEntryLoading() && (!(entry instanceof InnViewEntryPro) || validString(entry.getTitleField()))) {

                // Else, display the fields
                Vector<String> lines = new Vector<String>();

                // Order entries get no title sort string. Their first line comes from the parent
                // bib record below, and only in a keyword search.
                if(!(entry instanceof OrderEntryPro)) {
                    lines.add(entry.formatTitleSortString());
                }

                    // First check for record specific objects that don't inherit from record classes:
                    if (entry instanceof BibEntryPro) {
                        BibEntryPro bib = (BibEntryPro)entry;

                        // Location(s)
                        String locationNames = bib.getLocationNames();
                        lines.add(validString(locationNames) ? locationNames
                            : "");

                        // Author
                        String author = bib.getAuthor();
                        lines.add(validString(author) ? author : "");
                    } else if (entry instanceof HoldingEntryPro) {
                        HoldingEntryPro holding = (HoldingEntryPro)entry;

                        // Location
                        String location = holding.getLocationLongName();
                        lines.add(validString(location) ? location : "");

                        // Author
                        String author = holding.getAuthor();
                        lines.add(validString(author) ? author : "");
                    } else if (entry instanceof ItemEntryPro) {
                        ItemEntryPro item = (ItemEntryPro)entry;
                        // Call number
                        String callnum = item.getCallNum();
                        lines.add(validString(callnum) ? callnum : "");

                        // Author
                        String author = item.getItemAuthor();
                        lines.add(validString(author) ? author : "");
                    } else if (entry instanceof PatronEntryPro) {
                        PatronEntryPro patron = (PatronEntryPro)entry;
                        // Barcode
                        String barcode = patron.getBarcode();
                        lines.add(validString(barcode) ? barcode : "");

                        // Address
                        String address = patron.getAddress();
                        lines.add(validString(address) ? address : "");
                    } else if (entry instanceof CourseEntryPro) {
                        CourseEntryPro course = (CourseEntryPro)entry;
                        // Course Professor
                        String prof = course.getCourseProfessor();
                        lines.add(validString(prof) ? prof : "");
                    } else if (entry instanceof VendWSEntryPro) {
                        VendWSEntryPro vend = (VendWSEntryPro)entry;

                        boolean first = true;
                        // Service Name
                        if(validString(vend.getServerName())) {
                            lines.add(vend.getServerName());
                            first = false;
                        }

                        // Display string
                        lines.add(validString(vend.getDisplayString()) ? vend.getDisplayString()
                                : "");
                    } else if (entry instanceof VendorEntryPro) {
                        VendorEntryPro vendor = (VendorEntryPro)entry;
                        // Name
                        String name = vendor.getName();
                        lines.add(validString(name) ? name : "");

                        // Address
                        String author = vendor.getAddress();
                        lines.add(validString(author) ? author : "");
                    } else if (entry instanceof InvoiceEntryPro) {
                        InvoiceEntryPro invoice = (InvoiceEntryPro)entry;
                        // Voucher number
                        String voucherNum = invoice.getVouchNum();
                        lines.add(validString(voucherNum) ? voucherNum : "");

                        // Invoice number
                        String invoiceNum = invoice.getInvoiceNum();
                        lines.add(validString(invoiceNum) ? invoiceNum : "");
                    } else if (entry instanceof ResourceEntryPro) {
                        ResourceEntryPro resource = (ResourceEntryPro)entry;
                        // Resource type
                        String resourceType = resource.getResourceType();
                        lines.add(validString(resourceType) ? resourceType : "");

                        // Resource ID
                        String resourceId = resource.getResourceId();
                        lines.add(validString(resourceId) ? resourceId : "");
                    } else if (entry instanceof ContactEntryPro) {
                        ContactEntryPro contact = (ContactEntryPro)entry;
                        // Contact code
                        String contactCode = contact.getContactCode();
                        lines.add(validString(contactCode) ? contactCode : "");

                        // Contact person
                        String contactPerson = contact.getContactPerson();
                        lines.add(validString(contactPerson) ? contactPerson : "");
                    }
                    else if (entry instanceof ProgramEntryPro) {
                        ProgramEntryPro program = (ProgramEntryPro)entry;
                        // Program code
                        String programCode = program.getProgramCode();
                        lines.add(validString(programCode) ? programCode : "");
                    }
                    else if (entry instanceof RoutEntryPro) {
                        RoutEntryPro rout = (RoutEntryPro)entry;
                        lines.add(validString(rout.m_sDisplayString) ? rout.m_sDisplayString : "");
                    }

                // Inn view entries go under the main authority term.
                    else if (entry instanceof InnViewEntryPro) {
                        InnViewEntryPro innview = (InnViewEntryPro)entry;
                        if (lines.size() > 0) {
                            // The leading space means an auth entry that begins with "--> "
                            // matches the arrow check in the join below, so it is separated by a
                            // space instead of a middle dot.
                            lines.add(" "+innview.getAuthEntry());
                        }
                    } else if (entry instanceof AuthorityEntryPro) {
                        // Leading space for the same arrow check as the inn view entry above.
                        lines.add(" "+entry.getAuthEntry());
                    } else if (entry instanceof OrderEntryPro) {
                        // Only for keyword searches loaded by KeywordDataLoader, and only when the
                        // entry has a record number.
                        if ((m_tableModel.getLoader() instanceof KeywordDataLoader) && (browse.isKeywordSearch(m_tableModel.getSearchTerm())) && (entry.getRecnum() != null)) {
                            // The first character of the record number is dropped. The rest must
                            // parse as an int, or NumberFormatException leaves this method.
                            RecordID orderRecId = new RecordID(RecordType.ORDER, Integer.parseInt(
                                        entry.getRecnum().substring(1)));

                            if (orderRecId != null) {
                                OrderRecord orec = (OrderRecord)RecordManager.Utils.openRead(
                                        this, orderRecId);

                                if (orec != null) {
                                    orec.load(); // Deals with any exception

                                    RecordID bibRecId = orec.getParentID();

                                    WorkRec.Parent bibRec = (bibRecId != null) ? (WorkRec.Parent)RecordManager.Utils.openRead(this, bibRecId) : null;
                                    if (bibRec != null) {
                                        bibRec.load();

                                        // Title of parent bib record
                                        String bTitle = bibmodel.getTitle((BibRecord)bibRec);
                                        lines.add(validString(bTitle) ? bTitle
                                                : "");

                                        // Location of parent bib record
                                        String bLocation = "";

                                        FixField locFld = Location.getLocationField(bibRec);

                                        if (locFld != null) { // Update the location code to location name

                                            // The loop stops at i == 5, so at most five locations
                                            // are shown. With 8 codes, codes 0 to 4 are joined
                                            // with ", ".
                                            if (FieldUtils.containsMulti(locFld)) { // Multiple locations. Display upto 5 locations only.

                                                MultiField locsFld = FieldUtils.getMultiField(locFld);

                                                if (locsFld != null) {
                                                    // Each location code is turned into its description
                                                    // from fixcodes table "26", then trimmed.
                                                    bLocation = fixcodes.getInstance().getDescription("26", locsFld.getCode(0)).trim();
                                                    for (int i = 1;
                                                        (i < locsFld.getCodeCount()) && (i != 5);
                                                            i++) {
                                                        bLocation += ", " +
                                                            fixcodes.getInstance().getDescription("26", locsFld.getCode(i)).trim();
                                                    }
                                                }
                                            } else { // Single location
                                                // The code "none " (with a trailing space) is shown
                                                // as "none" without a lookup.
                                                bLocation = (locFld.getContent().equals("none ") ? "none"
                                                                                                 : fixcodes.getInstance().getDescription("26", locFld.getContent()));
                                            }
                                        }

                                        lines.add(validString(bLocation) ? bLocation
                                                                         : "");

                                        // Author of the parent bib record.
                                        String bAuthor = bibmodel.getAuthor((BibRecord)bibRec);
                                        lines.add(validString(bAuthor) ? bAuthor
                                                                       : "");
                                    }
                                }
                            }
                        }
                    }

                // Joins the lines with middle dots. For ["T","L","A"] the result is "T · L · A".
                // If the last line starts with " --> ", it is joined with a single space instead.
                StringBuilder label1 = new StringBuilder();
                int nLastLine = lines.size() - 1;
                if(nLastLine > 0) {
                    // Append first line
                    label1.append(lines.get(0));

                    // Append regular 2nd, 3rd... line preceded by a bullet
                    for(int i = 1; i < nLastLine; i++) {
                        label1.append(FIELD_DEL).append(lines.get(i));
                    }

                    // If the last line starts with an arrow, separate it with a space instead of a bullet
                    String s = lines.get(nLastLine);
                    label1.append(s.startsWith(" --> ") ? " " : FIELD_DEL).append(s);
                }
                else if(nLastLine == 0) {
                    // If only 1 line is returned, display it without bullets
                    label1.append(lines.get(0));
                }
                else {
                    // Reached only when lines is empty. The loop does not run, so Label1 becomes
                    // "".
                    for(int i = 0; i < nLastLine + 1; i++) {
                        label1.append(lines.get(i)).append(FIELD_DEL);
                    }
                }

                m_sLabel1 = label1.toString();
                m_sLabel2 = null;
            }
            else {
                // Else, display "Loading..."
                m_sLabel1 = null;
                m_sLabel2 = m_String.getString("Loading...");
            }


            // With no compact group there is no subgroup arrow, so the text starts at the default
            // padding.
            if(entry.getCompactGroup() == null) {
                // Subgroup is fully expanded. Don't display any image, only the default padding
                m_dPadding = DEFAULT_PADDING;
                m_image = null;
            }
            else {
                // 5 + 15 = 20 pixels, so the text starts after the arrow that paintComponent
                // draws.
                m_dPadding = DEFAULT_PADDING + 15; // Leave space for an Image. Will be rendered in paintComponent
                m_image = getSubGroupImage();
            }

            if(m_image != old) { // Most likely reason for different images: status has changed
                // Force a redraw. TODO - May be possible to pass in getCellRect result
                Rectangle rect = table.getCellRect(row, column, false);
                table.repaint(rect);
            }
        }
        else {
            // Entry is not a CompactGroup or a Pro entry. Display "Loading..." TODO - Print error in log as this should never happen
            m_sLabel1 = null;
            m_sLabel2 = m_String.getString("Loading...");
        }

        return this;
    }


    private java.awt.Image getSubGroupImage() {
        // Right-to-left layouts get the mirrored arrow.
        if (!computil.getDefaultComponentOrientation().isLeftToRight()) {
            return m_subgroup_reversed;
        }

        return m_subgroup;
    }


    /**
     * False for null, for the text "null" in any case, and for text that is empty or only
     * whitespace.
     */
    public static boolean validString(String s) {
        return (s != null) && !s.equalsIgnoreCase("null") && !s.trim().isEmpty();
    }


    /**
     * We need to override the paintComponent method to draw the label and image
     */
    @Override
    public void paintComponent(Graphics g) {
        // The superclass paints the background colour chosen in getTableCellRendererComponent.
        // Labels and image are drawn on top of it.
        super.paintComponent(g);
        boolean isLTR = computil.getDefaultComponentOrientation().isLeftToRight();

        Graphics2D g2d = (Graphics2D)g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
            RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
            RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        int height = this.getHeight();
        // Keeps DEFAULT_PADDING free at the right edge.
        int width = this.getWidth() - DEFAULT_PADDING;

        // whether we are rendering RTL or LRT, the x is always set from left to right
        int x = m_dPadding;

        if(m_image != null) {
            int h = m_image.getHeight(this);
            int w = m_image.getWidth(this);

            if(!isLTR) {
                // Right-aligns the image. For example, cell width 305 gives width 300; with w 10
                // and padding 20, x = 300 - 10 - 20 + 5 = 275.
                x = width - w - m_dPadding + 5;  // image is always drawn from top left
            }

            g2d.drawImage(m_image, x, (height - h) / 2, this);

            if(isLTR) {
                x+= DEFAULT_PADDING + w;
            } else {
                x-= w + m_dPadding;
            }
        } else if (!isLTR) { // we have no image, so need to right justify
            // With no image in RTL, text is drawn so that it ends at this x.
            x = width;
        }

        FontRenderContext frc = new FontRenderContext(null, false, false);

        g2d.setFont(this.getFont());
        int fontSize = this.getFont().getSize();

        // In LTR, the width is what lies right of x. In RTL, x itself is the width left of the
        // text's end point.
        int widthForLabel1 = isLTR ? width - x : x; // For RTL, the value of x is the amount of width we have left for this label
        if(m_sLabel1 != null) {

            Boolean needEllipses = false;

            // Label1 is left justified
            if(m_sLabel2 != null) {
                // Label2 appears, so subtract the width of the Label2 string plus some space from the width available for Label1
                Rectangle2D r = this.getFont().getStringBounds(m_sLabel2, frc);

                // Reserves room for Label2 plus a 7-pixel gap.
                widthForLabel1 -= (r.getWidth() + 7);
            }

            // Fits the label to widthForLabel1. If it is too wide, it is cut in proportion to the
            // width (a 400px label in 200px keeps half its characters), then one character at a
            // time. If there is more than 20px to spare, characters from the original are added
            // back one at a time. After each pass the label is measured with "..." appended.
            String label = m_sLabel1;

            Rectangle2D r = this.getFont().getStringBounds(label, frc);
            Double point = 1.0;
            int i = 0;

            /* -- Check for strings that go beyond cell boundaries and compensate for both
            characters that are semaller and bigger in width than the 'average' width
            for a character for the font */
            while(((r.getWidth() > widthForLabel1) || (r.getWidth() < (widthForLabel1 - 20))) && (label.length() > 1) &&
                    (widthForLabel1 >= 0)) {
                // Ratio of the available width to the measured width. Below 1 the label is cut to
                // that fraction of its length.
                point = (widthForLabel1 / r.getWidth());

                if((r.getWidth() > widthForLabel1) && (label.length() > (int)(label.length() * point))) {
                    label = label.substring(0, (int)(label.length() * point));
                }
                else if(r.getWidth() > widthForLabel1) {
                    label = label.substring(0, label.length() - 1);
                }
                else if((r.getWidth() < (widthForLabel1 - 20)) && (label.length() < m_sLabel1.length())) {
                    label = label + m_sLabel1.substring(label.length(), label.length() + 1);
                    i++;
                }
                else{
                	break;
                }
                r = this.getFont().getStringBounds(label + "...", frc);

                // Compensation for characters that are smaller than the 'average' width of the font
                if(i > 5) {
                    break;
                }
                // Any pass through the loop marks the label as truncated, even a pass that only
                // added characters back.
                needEllipses = true;
            }

           /*-- if the label had to be truncated, then the width can be larger than
              'widthForLabel1' (possibly by 50% of the average character width) so
              subtract ellipses width from the last point  => the result string is
              closer to the requested 'widthForLabel1' -*/
            if(needEllipses) {
            	label += "...";
            }
            // Per renderer and keyed only by row number. getToolTipText reads it to show the full label
            // for rows that were cut.
            MessageTooLongTable.put(m_dRow, needEllipses); // Remember which cells require Tooltips
            x = drawLabel(g2d, isLTR, fontSize, height, x, label, r);
        }

        if(m_sLabel2 != null) {
            g2d.setColor(SierraColor.LOADING_MSG_FONT_COLOR);

            // Label2 is left justified, replace the x-coord with the amount required to have it right justified in the space left
            // This does not completely work for RTL, as the label is still drawn from left to right
            if(!isLTR) {
                Rectangle2D r = this.getFont().getStringBounds(m_sLabel2, frc);
                x -= (r.getWidth() - 5);
            }

            // Keeps at least the default left padding in LTR.
            if(isLTR && x < DEFAULT_PADDING) {
                x = DEFAULT_PADDING; // Make sure the padding is there
            }

            // Baseline that roughly centres the text vertically. Height 24 and font 12 gives y =
            // 12 + 6 = 18.
            g2d.drawString(m_sLabel2, x, fontSize + (height - fontSize) / 2);
        }
        if(m_sLabel3 !=null) {
        	g2d.setColor(SierraColor.NOHIT_MSG_FONT_COLOR);
        	// The no-hit font is used for drawing, but the baseline still comes from the cell font
        	// size.
        	g2d.setFont(SierraGUIUtils.NOHIT_BROWSE_FONT);

        	// Label3 is left justified, replace the x-coord with the amount required to have it right justified in the space left
            // This does not completely work for RTL, as the label is still drawn from left to right
            if(!isLTR) {
                Rectangle2D r =  g2d.getFont().getStringBounds(m_sLabel3, frc);
                x -= (r.getWidth());
            }
            if(x<DEFAULT_PADDING) x=DEFAULT_PADDING;
        	g2d.drawString(m_sLabel3, x, fontSize + (height - fontSize) / 2);
        }
    }


    /**
     * Draws the label and returns x moved past it plus a 7-pixel gap: to the right in LTR, to the
     * left in RTL. In LTR, r is the width measured by the caller, which may include "...". In RTL,
     * the width is measured again on the label as drawn.
     */
    private int drawLabel(Graphics2D g2d, boolean isLTR, int fontSize, int height, int x, String label, Rectangle2D r) {
        FontRenderContext frc = new FontRenderContext(null, false, false);
        if(isLTR) {
            g2d.drawString(label, x, fontSize + (height - fontSize) / 2);
            x += (r.getWidth() + 7);
        }
        else{
            r = this.getFont().getStringBounds(label, frc);
            // With an image, the right-aligned text is shifted right by the padding plus 10.
            if(m_image!=null) g2d.drawString(label, (int)(x-r.getWidth()+m_dPadding+10), fontSize + (height - fontSize) / 2);
            else g2d.drawString(label, (int)(x-r.getWidth()), fontSize + (height - fontSize) / 2);
            x-=(r.getWidth()+7);
         }
        return x;
    }


    @Override
    public String getToolTipText(MouseEvent event) {
        // JTable prepares this renderer for the cell under the mouse before asking for a tooltip,
        // so m_dRow is the hovered row. The full Label1 is returned only if that row was truncated
        // when last painted.
        Boolean tooltip = MessageTooLongTable.get(m_dRow); // Get 'tool-tips' from hashmap based on row numbers

        // If there is a tool-tip, get it!
        if((tooltip != null) && tooltip) {
            return m_sLabel1;
        } else {
            return null;
        }
    }


    /*-- this render is not suited for editable cells.*/
    @Override
    public boolean isCellEditable(EventObject anEvent) {
        // This renderer is never used as an editor.
        return (false);
    }


    /**
     * Returns the result of expandOrCollapseGroup when the click falls on the plus/minus icon.
     * Returns null when the click is elsewhere or the model is not a CompactBrowseTableModel. The
     * icon box matches where paintComponent draws a group icon: DEFAULT_PADDING from the left in
     * LTR, or cell width minus icon width minus 5 in RTL.
     */
    public Boolean performMouseClick(MouseEvent event, Rectangle cellRec, int row) {
        // Find the location of the mouse when you get click
        Point point = event.getPoint();
        int height = cellRec.height;
        int width = cellRec.width;
        // Only the collapsed icon is measured, so the click box assumes both icons are the same
        // size.
        int imageH = m_collapsed.getHeight(this);
        int imageW = m_collapsed.getWidth(this);

        Rectangle rec = null;
        int x = DEFAULT_PADDING;  // location of the little plus/minus icons relative to the left of the cell
        if(!computil.getDefaultComponentOrientation().isLeftToRight()) {
            x = width - imageW - 5;  // image is always drawn from top left
        }
        rec = new Rectangle(x, (height - imageH) / 2, imageW, imageH);

        if(!rec.contains(point)) {
            return null;
        } else if(m_tableModel instanceof CompactBrowseTableModel) {  // the click is inside the + or - image on left of cell

            ((CompactBrowseTableModel)m_tableModel).cacheAndGetEntry(row);  // note cacheAndGetEntry is an expensive operation so don't call it unless needed
            return ((CompactBrowseTableModel)m_tableModel).expandOrCollapseGroup(row, true);
        }
        return null;
    }
}
