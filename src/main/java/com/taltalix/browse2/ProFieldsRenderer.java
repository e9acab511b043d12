/*
 * Renders each browse-table cell as a word-wrapped, styled text pane built from an indexentryPro,
 * and builds an HTML tooltip for the record behind the row. getTableCellRendererComponent clears
 * the one shared JTextPane and appends text in named styles through insertString, choosing the
 * lines by the entry's subtype and by brief or full view. setToolTip then stores the record number
 * and shows the info icon, and putTextToTable sizes the row and shortens brief text for
 * VerifyHeadingsTableModel. When a tooltip is requested, getToolTipText checks that the mouse is
 * over the icon, and retrieveTooltipText fetches citation fields through the RecordProfileManager
 * and lays them out as an HTML table for each record type. WrapEditorKit, WrapColumnFactory and
 * WrapLabelView decide where lines in the pane break.
 */
package com.taltalix.browse2;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.taltalix.AppContext;
import com.taltalix.SierraColor;
import com.taltalix.SierraGUIUtils;
import com.taltalix.SierraImage;
import com.taltalix.computil;
import com.taltalix.connect.envvariables;
import com.taltalix.connect.moneyfmt;
import com.taltalix.datefield;
import com.taltalix.indexentry;
import com.taltalix.indexentryPro;
import com.taltalix.millennium_ws_client.RetrieveMillenniumWSBean;
import com.taltalix.milstring;
import com.taltalix.record.RecordID;
import com.taltalix.record2.PatronName;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;
import com.taltalix.recordprofile.Citation;
import com.taltalix.recordprofile.CitationResponse;
import com.taltalix.recordprofile.Field;
import com.taltalix.recordprofile.PatronProfileUtil;
import com.taltalix.recordprofile.ProfileUtil;
import com.taltalix.recordprofile.RecordProfileManager;
import com.taltalix.util.MilDenseTimestamp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.BoxView;
import javax.swing.text.ComponentView;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.GlyphView;
import javax.swing.text.IconView;
import javax.swing.text.LabelView;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.ParagraphView;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * A single renderer instance is returned for every cell it paints, so the pane, its document, the
 * icon visibility and the stored tooltip text are all overwritten on each call to
 * getTableCellRendererComponent and only describe the cell rendered last.
 */
@SuppressWarnings("serial")
public class ProFieldsRenderer extends DefaultProBrowseRenderer {
	private static Logger logger = Logger.getLogger(ProFieldsRenderer.class);

    /**
     * Every user-visible string here goes through this instance: getString for fixed labels, and
     * format with a %0 placeholder for the search text in the no-hit messages.
     */
    public static final milstring m_String = milstring.getInstance();

    /**
     * Separator placed between values that share one line, with a space on each side: the resource
     * alternates in the cell, list items in _printListItems, the values in
     * _printValueXTimesInOneLine, and the parts of the bib summary.
     */
    private final static String FIELD_DEL = " \u00B7 ";

    /**
     * Static, so every renderer shares the one manager that getRecordProfileManager looks up on
     * first use.
     */
    private static RecordProfileManager m_recordprofileManager;

    /**
     * Matches one table row with exactly two cells, capturing the opening tr, the first cell, the
     * second cell and the closing tr, so that right-to-left output can swap the cells. Attributes
     * inside td tags are allowed, but a row without two td cells, such as the record-number row
     * for types other than BIB and INVOICE, does not match and is not copied into the
     * right-to-left result.
     */
    private static final Pattern TOOLTIP_PATTERN = Pattern.compile("(<tr>)(<td[^>]*?>.*?</td>)(<td[^>]*?>.*?</td>)(</tr>)");
    /**
     * The number of capture groups TOOLTIP_PATTERN defines: the two tr tags and the two cells.
     */
    private static final int TOOLTIP_PATTERN_GROUP_COUNT = 4;

    /**
     * Style names that addStylesToDocument registers in each document and insertString looks up by
     * name. WrapColumnFactory also checks NO_HIT_FORMAT to give no-hit text a plain LabelView.
     */
    private static final String NO_HIT_FORMAT = "no_hit_format";
    private static final String ITALIC_PRO_FORMAT = "italic_pro_format";
    private static final String LARGE_PRO_FORMAT = "large";
    private static final String REGULAR_PRO_FORMAT = "regular";
    private static final String AVAILABLE_PRO_FORMAT = "available";

    /**
     * Right-aligned style that carries detailIcon, registered with the other styles.
     */
    private static final String DETAIL_ICON_STYLE = "detail_icon_style";

    /**
     * Looked up once when the class loads, so the label shows in whatever language m_String
     * returned at that moment.
     */
    private static final String INDEXED_ENTRY_MSTR = m_String.getString("Indexed Entry");

    /**
     * The resource advisory in the cell is limited to twice this value, 490 characters. Longer
     * text keeps its first 487 characters and gets "..." added, giving exactly 490.
     */
    private static final int DESCRIPTION_FIELD_LENGTH = 245;
    /**
     * Per-line budget for _print. With lines = 3 a value may be 240 characters; a longer one keeps
     * 237 and gets "...".
     */
    private static final int TOOLTIP_FIELD_LENGTH = 80;
    /**
     * Invoice tooltip limits: each line-item title is cut to 60 characters plus "...", and once
     * the count of line items passes 10 a "More..." row is written and the loop stops.
     */
    private static final int MAX_LINEITEM_FIELD_LENGTH = 60;
    private static final int MAX_LINEITEM_COUNT = 10;

    /**
     * Attribute name that WrapEditorKit strips from the input attributes each time they are
     * requested.
     */
    private static final String LINE_BREAK_ATTRIBUTE_NAME = "line_break_attribute";

    /**
     * This is the default style of the JVM-wide default StyleContext, so the indent that
     * addStylesToDocument sets on it is seen by anything else that uses that style.
     */
    private static final Style BROWSE_DEFAULT_STYLE = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
    /**
     * Base font size. The italic style uses it as is; the large and available styles add 4 and the
     * no-hit style adds 6.
     */
    private static final int DEFAULT_FONT_SIZE = StyleContext.getDefaultStyleContext().getFont(BROWSE_DEFAULT_STYLE).getSize();

    /**
     * Used only by _getMoney. The dollar sign is a literal prefix, so 1234.5 formats as
     * "$1,234.50" whatever the locale.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("$###,##0.00");

    /**
     * The one pane that shows every cell's text. It is removed from and added back to this panel
     * on each render call.
     */
    private JTextPane fields;
    /**
     * Kept so it can be installed again on each render, which gives the pane a new document and
     * new views.
     */
    private WrapEditorKit editorKit;

    /**
     * Info icon shown at the bottom trailing corner of a cell that has a record number. setToolTip
     * toggles its visibility, and its width is taken off the pane width before text is laid out.
     */
    private ImageIcon detailIcon = null;
    private JLabel detailLabel = null;

	/**
	 * Supplies the search term that picks which index field an entry shows.
	 */
	private BasicBrowseTableModel m_tableModel = null;
   	private static envvariables envvar = new envvariables();
	/**
	 * Date pattern read once when the class loads, used to format the catalog date in the bib
	 * tooltip.
	 */
	private static String DATEFMT = envvar.getDateFmt();

    /**
     * Builds the panel: the text pane in the center with a left, top and bottom inset, and a
     * vertical box holding the hidden icon on the trailing side. Styles are added to the first
     * document here; later renders add them again to each new document.
     */
    public ProFieldsRenderer ( BasicBrowseTableModel tablemodel, ProBrowseTable table )
    {
        super ( new BorderLayout( 0, 0 ), tablemodel, table );

        this.m_tableModel = tablemodel;

        Border emptyBorder = new EmptyBorder ( 10, 10, 10, 0 );
        setOpaque( true );

        fields = new JTextPane();
        fields.setEditable( false );
        editorKit = new WrapEditorKit();
        fields.setEditorKit( editorKit );
        fields.setBorder( emptyBorder );
        add( fields, BorderLayout.CENTER );
        // addMouseListener(this) means this renderer is itself a MouseListener, so mouse events
        // over the pane reach it as well as events over the panel edges.
        fields.addMouseListener( this );    // also want to tooltip

        fields.setComponentOrientation(computil.getDefaultComponentOrientation());

        // Vertical glue above the label pushes the icon to the bottom of the box.
        Box box = Box.createVerticalBox();

        detailIcon = new ImageIcon( SierraImage.getInstance().getImage(0, "info_icon.png") );
        detailLabel = new JLabel();
        detailLabel.setIcon( detailIcon );
        detailLabel.setOpaque(false);
        detailLabel.setBorder( new EmptyBorder(0,0,2,2) );
        box.add( Box.createVerticalGlue() );
        box.add(detailLabel);
        detailLabel.setVisible(false);

        // The icon sits on the trailing edge: east for left-to-right, west for right-to-left.
        if (computil.getDefaultComponentOrientation().isLeftToRight()) {
        	add(box, BorderLayout.EAST);
        }
        else {
        	add(box, BorderLayout.WEST);
        }

        StyledDocument doc = fields.getStyledDocument();
        addStylesToDocument( doc );
    }

    /**
     * Key listeners go on both the panel and the pane, because a render call with focus makes the
     * pane request focus and key events then reach the pane.
     */
    @Override
    public void addKeyListenerToComponents(KeyListener kl) {
    	addKeyListener(kl);
    	if (fields != null) fields.addKeyListener(kl);
    }

    /**
     * Mirror of addKeyListenerToComponents; a listener must be removed from both components, or
     * the pane keeps it.
     */
    @Override
    public void removeKeyListenerFromComponents(KeyListener kl) {
    	removeKeyListener(kl);
    	if (fields != null) fields.removeKeyListener(kl);
    }

    /**
     * Rebuilds the text for one cell from scratch on each call, then sizes the pane to the column
     * width so the preferred height reflects the wrapped lines and sets the row height to match. A
     * value that is null or not an indexentryPro leaves the pane removed, so the cell shows only
     * the empty panel.
     */
    public java.awt.Component getTableCellRendererComponent(
		JTable table,
		Object value,
		boolean isSelected,
		boolean hasFocus,
		int row,
		int column) {

		// Both the panel and the pane are recolored on each call, because the same instance paints
		// selected and unselected rows.
		if ( isSelected ) {
	        setBackground(SierraColor.TABLE_SELECTION_BACKGROUND);
	        fields.setForeground( UIManager.getColor( "Table.selectionForeground" ) );
	        fields.setBackground( SierraColor.TABLE_SELECTION_BACKGROUND);
		}
		else {
			setBackground( UIManager.getColor( "Table.background" ) );
	        fields.setForeground( UIManager.getColor( "Table.foreground" ) );
	        fields.setBackground( UIManager.getColor( "Table.background" ) );
		}

		if ( hasFocus ) {
			fields.requestFocus();
		}

		// Clearing the text and removing the pane keep old content and sizes from leaking into
		// this cell. The pane is added back only after it has been sized further down.
		fields.setText( "" );			// reset each time

		remove( fields );

		if ( value != null && value instanceof indexentryPro) {

			// Installing an editor kit gives the pane a new default document and new views, so
			// WrapLabelView break positions start again at -1. Styles belong to a document, which
			// is why they must be added again right after.
			fields.setEditorKit( editorKit );   // to reset the line break flag for this style

			int preferredHeight;
	        int nCurrentHeight;

			StyledDocument doc = fields.getStyledDocument();
			addStylesToDocument( doc );

			String lineSeparator = "\n";
			String space = " ";
			// The panel font is what putTextToTable measures against when it decides whether brief
			// text must be cut.
			setFont( table.getFont() );
			indexentryPro entry = (indexentryPro)value;
			// Brief view gets a one-line layout with a fixed 25-pixel row; full view gets several
			// lines with a row at least 50 pixels high.
			boolean isBriefView = entry.isUseBriefDisplay();

			// A brief row gets a smaller vertical inset: 4 pixels above and below instead of 10.
			if(isBriefView)
				fields.setBorder( new EmptyBorder( 4,10,4,0 ) );

			// For entries that are neither bib nor resource, full view wraps the index field in
			// brackets, so "smith" shows as "[smith]", and ends it with a newline in the large
			// style. Bib and resource entries in full view get a localized label followed by the
			// value in italics.
			String indexField = entry.getIndexField(m_tableModel.getSearchTerm());
			if(StringUtils.isNotBlank(indexField)) {
				if( !(entry instanceof BibEntryPro) && !(entry instanceof ResourceEntryPro)) {
					insertString( doc, isBriefView ? indexField : String.format("[%s]",indexField), REGULAR_PRO_FORMAT );
					insertString( doc, lineSeparator, LARGE_PRO_FORMAT );
				}
				else {
					if(isBriefView) {
						insertString( doc, indexField + lineSeparator, REGULAR_PRO_FORMAT );
					}
					else {
						insertString( doc, INDEXED_ENTRY_MSTR + ":" + space, REGULAR_PRO_FORMAT );
						insertString( doc, indexField + lineSeparator, ITALIC_PRO_FORMAT );
					}
				}
			}

			// Entry-specific header lines follow. Server names and the routing display string are
			// appended with no newline after them.
			if ( entry instanceof VendWSEntryPro )
			{
				VendWSEntryPro vendwsEntry = (VendWSEntryPro)entry;
				insertString( doc, vendwsEntry.getServerName(), REGULAR_PRO_FORMAT );
			}
			else if ( entry instanceof SimpleBibEntryPro )
			{
				SimpleBibEntryPro sbep = (SimpleBibEntryPro)entry;
				insertString( doc, sbep.getServerName(), REGULAR_PRO_FORMAT );
			}
			else if ( entry instanceof RoutEntryPro )
			{
				RoutEntryPro routE = (RoutEntryPro)entry;
				insertString( doc, routE.getDisplayString(), REGULAR_PRO_FORMAT  );
			}
			else if ( entry instanceof Z39EntryPro )
			{
				Z39EntryPro z39Entry = (Z39EntryPro)entry;
				String indexInfo = z39Entry.getIndexInfo();
				if(StringUtils.isNotBlank(indexInfo)) {
					// Same bracket rule as the index field: brackets only in full view, followed
					// by a newline in the large style.
					insertString( doc, isBriefView ? indexInfo : String.format("[%s]",indexInfo), REGULAR_PRO_FORMAT );
					insertString( doc, lineSeparator, LARGE_PRO_FORMAT );
				}
			}
			else if ( entry instanceof NoHitEntryPro )
		 	{
				NoHitEntryPro noHitEntry = (NoHitEntryPro)entry;

				// If other entries exist, the message says where the search text would sort;
				// otherwise "advanced" as search text, in any letter case, picks the generic
				// no-results message.
				if ( noHitEntry.getHasOtherEntries() ) {
					insertString( doc, m_String.format( "Your entry %0 would be here", noHitEntry.getSearchText() ), NO_HIT_FORMAT );
				}
				else {
				    String searchText = noHitEntry.getSearchText();
				    if ( searchText.equalsIgnoreCase("advanced") ) {
				        insertString( doc, m_String.getString( "Your search yielded no results. Please try another search." ), NO_HIT_FORMAT );
				    }
				    else {
				    	insertString( doc, m_String.format ( "Your search %0 was not found", noHitEntry.getSearchText() ), NO_HIT_FORMAT );
				    }
				}

		        // A full-view no-hit row is resized here as soon as its message is in place; the
		        // row height is set again at the end of this method.
		        preferredHeight = getPreferredSize().height;
		        nCurrentHeight = table.getRowHeight(row);

		        if ( !isBriefView && (preferredHeight != nCurrentHeight) ) {
		        	table.setRowHeight( row, preferredHeight );
		        }	  
		 	}

			// In brief view only authority entries add text beyond the index field: the title
			// field and the authority entry, each after two spaces.
			if(isBriefView) {
				if( entry instanceof AuthorityEntryPro ) {
					AuthorityEntryPro authorityEntry = (AuthorityEntryPro)entry;
					if (authorityEntry.getTitleField() != null) {
                        //First determine if the term already appears in the title field
                        String displayedTitleField = authorityEntry.getTitleField();

                        // If the title already begins with the whole current document text, only
                        // the part after that many characters is appended. For example, with
                        // "Smith" (5 characters) in the document and the title "Smith, John",
                        // substring(5) gives ", John", so "  , John" is appended.
                        if (authorityEntry.getTitleField().startsWith(getText(doc, 0, doc.getLength()))){
                            insertString( doc, "  " + displayedTitleField.substring(doc.getLength()), REGULAR_PRO_FORMAT );
                        }
                        else {
                            insertString( doc, "  " + displayedTitleField, REGULAR_PRO_FORMAT );
                        }
                    }

                    if (authorityEntry.getAuthEntry() != null) {

                        String displayedAuthEntry = authorityEntry.getAuthEntry();
                        insertString( doc, "  " + displayedAuthEntry, REGULAR_PRO_FORMAT );
                    }
				}
			}
			else 
			{
				// Full view shows the body only when the entry has display text. Without it, only
				// the index field line stays.
				if( entry.getEntryDisplay() != null)
				{
					String sTitle = entry.getTitleField();
					if (sTitle != null) {
						// Title in the large bold style followed by a space; an optional code in
						// parentheses goes on the same line before the newline.
						insertString( doc, sTitle + space, LARGE_PRO_FORMAT );
						String code = null;
						if (entry instanceof ProgramEntryPro) {
							ProgramEntryPro programEntry = (ProgramEntryPro)entry;
							code = programEntry.getProgramCode();
						}
						else if (entry instanceof ContactEntryPro) {
							ContactEntryPro contactEntry = (ContactEntryPro)entry;
							code = contactEntry.getContactCode();
						}

						if (StringUtils.isNotBlank(code)) {
							// When indexentry.ltr is false, a Unicode right-to-left mark is put
							// before the parenthesis so it sits correctly in right-to-left text.
							if (indexentry.ltr) {
								insertString( doc, "(" + code + ")", REGULAR_PRO_FORMAT );
							}
							else {
								insertString( doc, "\u200f(" + code + ")", REGULAR_PRO_FORMAT );
							}
						}

						insertString( doc, lineSeparator, LARGE_PRO_FORMAT );
					}
					
					// Each display line is trimmed and blank lines are dropped, so "a\n\n  b "
					// gives the two lines "a" and "b".
					String[] fieldArray = entry.getEntryDisplay().split("\n");
					for (int nField = 0; nField < fieldArray.length; nField++) {
						String text = fieldArray[nField].trim();
						int nLen = text.length();
						if (nLen == 0) {
							continue;
						}
						insertString( doc, text + lineSeparator, REGULAR_PRO_FORMAT );
					}
					
					if(entry instanceof MatTypeRenderable && !(entry instanceof BibEntryPro)) {
						MatTypeRenderable matTypeEntry = (MatTypeRenderable)entry;
						String pubDate = matTypeEntry.getPublicationDate();
						// A literal "null" string, in any letter case, is treated the same as a
						// missing date.
						if(pubDate != null && pubDate.length() > 0 && ! pubDate.equalsIgnoreCase("null")) {
							insertString( doc, pubDate + lineSeparator, REGULAR_PRO_FORMAT );
						}
					}
					
					if(entry instanceof BibEntryPro) {
						BibEntryPro bibEntry = (BibEntryPro)entry;
						String title = bibEntry.getTitleField();
						String bestTitle = bibEntry.getBestTitle();
						// Best and uniform titles are shown only when they differ from the title,
						// ignoring letter case, so a title is not shown twice.
						if (StringUtils.isNotBlank(bestTitle) && !bestTitle.equalsIgnoreCase(title)) {
							insertString(doc, bestTitle + lineSeparator, REGULAR_PRO_FORMAT);
						}
						String uniformTitle = bibEntry.getUniformTitle();
						if (StringUtils.isNotBlank(uniformTitle) && !uniformTitle.equalsIgnoreCase(title)) {
							insertString(doc, uniformTitle + lineSeparator, REGULAR_PRO_FORMAT);
						}
						String author = bibEntry.getAuthor();
						if (StringUtils.isNotBlank(author)) {
							insertString(doc, author + lineSeparator, REGULAR_PRO_FORMAT);
						}
						String isxn = bibEntry.getISXNs();
						if (StringUtils.isNotBlank(isxn)) {
							insertString(doc, isxn + lineSeparator, REGULAR_PRO_FORMAT);
						}
						String callnum = bibEntry.getCallNumber();
						if (StringUtils.isNotBlank(callnum)) {
							insertString(doc, callnum + lineSeparator, REGULAR_PRO_FORMAT);
						}
						String locationNames = bibEntry.getLocationNames();
						if (StringUtils.isNotBlank(locationNames)) {
							insertString( doc, locationNames + lineSeparator, REGULAR_PRO_FORMAT );
						}
					}
					else if(entry instanceof ContactEntryPro) {						
						ContactEntryPro contactEntry = (ContactEntryPro)entry;
						String contactPerson = contactEntry.getContactPerson();
						if (StringUtils.isNotBlank(contactPerson)) {
							insertString(doc, contactPerson + lineSeparator, REGULAR_PRO_FORMAT );
						}
						String url = contactEntry.getURL();
						if (StringUtils.isNotBlank(url)) {
							insertString(doc, url + lineSeparator, REGULAR_PRO_FORMAT );
						}
					}
					else if(entry instanceof OrderEntryPro) {
						OrderEntryPro oep = (OrderEntryPro)entry;						
						insertString(doc, oep.getStatus() + lineSeparator, REGULAR_PRO_FORMAT );
						insertString( doc, oep.getLocationList() + lineSeparator, REGULAR_PRO_FORMAT );							
					}	
					else if(entry instanceof InvoiceEntryPro) {
						InvoiceEntryPro invoiceEntry = (InvoiceEntryPro)entry;		
						String vendorCode = invoiceEntry.getVendorCode();
						if (StringUtils.isNotBlank(vendorCode)) {
							insertString( doc, m_String.getString("Vendor:") + "  " + vendorCode + lineSeparator, REGULAR_PRO_FORMAT );	
						}
						String vouchNum = invoiceEntry.getVouchNum();
						if (StringUtils.isNotBlank(vouchNum)) {
							insertString(doc, m_String.getString("Voucher Number:") + "  " + vouchNum + lineSeparator, REGULAR_PRO_FORMAT );							
						}
						// Shown only when the total is above zero. The pattern "###.00" prints no
						// leading zero, so 12.5 gives "12.50" and 0.5 gives ".50", after the local
						// currency symbol.
						float invoiceTotal = invoiceEntry.getInvoiceTotal();
						DecimalFormat df = new DecimalFormat("###.00");
						if (invoiceTotal > 0) {
							insertString(doc, m_String.getString("Invoice Total:") + "  " + moneyfmt.getLocalFormat().getSymbol() + df.format(invoiceTotal) + lineSeparator, REGULAR_PRO_FORMAT );							
						}
						
						String invoiceNum = invoiceEntry.getInvoiceNum();
						if (StringUtils.isNotBlank(invoiceNum)) {
							insertString(doc, m_String.getString("Invoice Number:") + "  " + invoiceNum + lineSeparator, REGULAR_PRO_FORMAT );							
						}
					}
					else if(entry instanceof ProgramEntryPro) {
						ProgramEntryPro programEntry = (ProgramEntryPro)entry;
						String pd  = programEntry.getPublishDate();
						if (StringUtils.isNotBlank(pd)) {
							// Produces "Publish Dates: <start> - <end>". With no unpublish date
							// the line ends in " - ".
							pd = datefield.formatDisplay(pd, false);
							StringBuilder sb = new StringBuilder(m_String.getString("Publish Dates: "));
							sb.append(pd);
							sb.append (" - ");
							String upd = programEntry.getUnpublishDate();
							if (StringUtils.isNotBlank(upd)) {
								upd = datefield.formatDisplay(upd, false);
								sb.append(upd);
							}

							insertString(doc, sb.toString() + lineSeparator, REGULAR_PRO_FORMAT);
						}

						List<String> locations = programEntry.getLocations();
						if (locations != null && !locations.isEmpty()) {
							String locationsStr = StringUtils.join(locations, ", ");
							insertString(doc, locationsStr + lineSeparator, REGULAR_PRO_FORMAT);
						}
						String url = programEntry.getProgramURL();
						if (StringUtils.isNotBlank(url)) {
							insertString(doc, url + lineSeparator, REGULAR_PRO_FORMAT);
						}
					}	
					else if(entry instanceof ResourceEntryPro) {
						ResourceEntryPro resourceEntry = (ResourceEntryPro)entry;
						List<String> altResourceList = resourceEntry.getAltResourceList();
						if (altResourceList != null && !altResourceList.isEmpty()) {
							// At most the first three alternates, joined with FIELD_DEL on one
							// line.
							List<String> subList = altResourceList.subList(0, Math.min(3, altResourceList.size()));
							String altResourceStr = StringUtils.join(subList, FIELD_DEL);
							insertString(doc, altResourceStr + lineSeparator, REGULAR_PRO_FORMAT);
						}
						List<String> advisoryList = resourceEntry.getResourceAdvisoryList();
						if (advisoryList != null && !advisoryList.isEmpty()) {
							String advisory = advisoryList.get(0);
							int length = advisory.length();
							// Only the first advisory is shown, limited to
							// DESCRIPTION_FIELD_LENGTH * 2 characters including the added "...".
							if (length > DESCRIPTION_FIELD_LENGTH * 2) {
								advisory = advisory.substring(0, DESCRIPTION_FIELD_LENGTH * 2-3) + "...";
							}
							insertString(doc, advisory + lineSeparator, REGULAR_PRO_FORMAT);
						}
						
						String url = resourceEntry.getResourceURL();
						if (StringUtils.isNotBlank(url)) {
							insertString(doc, url + lineSeparator, REGULAR_PRO_FORMAT);
						}
					}	
	
					// remove last carriage return
					String docText = getText(doc, 0, doc.getLength()); 			
					// A trailing newline would leave an empty last paragraph and add a line of
					// height to the row.
					if (docText != null && docText.endsWith(lineSeparator)) {
						removeText(doc, doc.getLength() - 1, 1);
					}
				}
			}
			
			// Run before sizing, because it shows or hides detailLabel and the pane width below
			// subtracts the label's width.
			setToolTip(entry);
			
			// Applies the brief-view truncation and the minimum row heights before the final
			// sizing.
			putTextToTable(table, row, column, doc, isBriefView);
			

			// these two size requests should force wrapping
			// draw the text at the real size in the font and scale the background to 0,0
			// really have to force it to calculate using the real size
			// Important: need to use getWidth which is the value updated by
			// resizing the jframe.

			fields.setSize( m_table.getColumnModel().getColumn(column).getWidth() - detailLabel.getWidth(), Short.MAX_VALUE );
			// The preferred width comes from the column; the height is the pane's height after
			// wrapping at the width set just above.
			setPreferredSize( new Dimension( m_table.getColumnModel().getColumn(column).getPreferredWidth(), fields.getPreferredSize().height ) );
			// Added back only now, after the pane has the width it will be painted at.
			add( fields, BorderLayout.CENTER );

			// Set last, so the row ends up at the pane's wrapped height whatever height was chosen
			// earlier in this call.
			table.setRowHeight( row, fields.getPreferredSize().height );

			// In web mode the selection state is also passed as a CSS class on the panel.
			if (AppContext.isWebSkin())
				putClientProperty( "cssClass", isSelected ? "selected" : "" );
		}

	    return this;
	}

	
	/**
	 * Stores the record number as the tooltip text, with ";" and the field group tag added for
	 * authority entries that have a phrase entry, and shows the icon. A record number shorter than
	 * 2 characters after trimming, or an InnView or Z39 entry, hides the icon instead.
	 * getToolTipText later reads this stored text back to build the HTML.
	 */
	private void setToolTip(indexentryPro entry) {
		if(entry.getRecnum() != null && entry.getRecnum().trim().length() > 1 &&  
				! (entry instanceof InnViewEntryPro) && ! (entry instanceof Z39EntryPro) ) {
			// tool tip
			StringBuilder tttext = new StringBuilder(entry.getRecnum());		
			if (entry instanceof AuthorityEntryPro && entry.getPhraseEntry() != null) {
				tttext.append(";");
				tttext.append(entry.getPhraseEntry().getFieldGroupTag());
			}
			
			// Under AjaxSwing in web mode the text goes on the icon label, and a script hook is
			// run for it; otherwise it goes on this panel, where getToolTipText() reads it.
			if (AppContext.isWebSkin() && AjaxSwingManager.isAjaxSwingRunning()) {
                detailLabel.setToolTipText( tttext.toString() );
			} else {
			    setToolTipText(tttext.toString());
			}
			detailLabel.setVisible(true);
        	if (AppContext.isWebSkin() && (AjaxSwingManager.isAjaxSwingRunning())) AppContext.jsExec( "handleInfoIconTooltip()" );
		}
		else {
			detailLabel.setVisible(false);	
		}
	}
	
	/**
	 * Full view: a preferred height above 50 that differs from the row is applied, otherwise a row
	 * shorter than 50 is raised to 50. For example, preferred 80 with current 50 gives 80;
	 * preferred 40 with current 30 gives 50; preferred 40 with current 60 stays 60. Brief view:
	 * the row is set to 25, and in a VerifyHeadingsTableModel text too wide for the cell is cut.
	 */
	private void putTextToTable(JTable table, int row, int column, StyledDocument doc, boolean isBriefView) {
		int preferredHeight = getPreferredSize().height;
        int nCurrentHeight = table.getRowHeight(row);
		
		if(!isBriefView) {

			if(preferredHeight > 50 && (preferredHeight != nCurrentHeight ) )
				table.setRowHeight( row, preferredHeight );
			else if( nCurrentHeight < 50)
				table.setRowHeight( row, 50 );
		}
		else {
			if( table.getModel() instanceof VerifyHeadingsTableModel ) {
				VerifyHeadingsTableModel tableModel = VerifyHeadingsTableModel.class.cast(table.getModel());
				// The row's old tooltip is dropped first, so a row that now fits does not keep a
				// tooltip from earlier text.
				tableModel.removeToolTip(row);
				
				// Afterall tooltip only needed when the text is cutoff.
				String text = getText(doc,0,doc.getLength());

				// Width is measured with the panel font set from the table at the start of
				// rendering.
				FontMetrics fm = getFontMetrics( getFont() );
				FontRenderContext frc = fm.getFontRenderContext();
				Rectangle2D textRect = getFont().getStringBounds( text, frc );
				Rectangle cellRect = table.getCellRect( row, column, true );
				double widthMinusIcon = cellRect.getWidth() - detailLabel.getWidth();
				if( textRect.getWidth() > widthMinusIcon) {

					// Truncation uses the average character width. For example, 100 characters
					// measuring 800 pixels give 8 pixels per character; a 400-pixel cell minus a
					// 20-pixel icon leaves 380, so 380 / 8 - 6 = 41.5 keeps 41 characters, and
					// then "..." is added. A negative result keeps no characters.
					double averagePixelsPerChar = textRect.getWidth() / ((double) text.length());
					int textFullLen = doc.getLength();
					removeText(doc, 0, textFullLen);

					double truncateLen = widthMinusIcon/averagePixelsPerChar - 6;
					String truncatedText = text.substring(0, (int) Math.max(0, truncateLen));
					truncatedText += "...";

					insertString( doc, truncatedText, REGULAR_PRO_FORMAT );

					// The full untruncated text becomes this row's tooltip in the model, read back
					// by getVerifyHeadingsToolTipText.
					tableModel.putToolTip( row, text );
				}

			}
			
			if ( nCurrentHeight != 25)
				table.setRowHeight( row, 25 );
		}
	}

	/**
	 * Logs and ignores a bad offset, so a failed removal leaves the document unchanged.
	 */
	private void removeText(StyledDocument doc, int offset, int length) {
		try {
			doc.remove(offset, length);
		}
		catch(BadLocationException e) {
			logger.error("ProFieldsRenderer: Couldn't remove text from document - ",e);
		}
	}
	
	/**
	 * Returns an empty string when the range is invalid, so callers that test startsWith or
	 * endsWith on the result just see no match.
	 */
	private String getText(StyledDocument doc, int offset, int length) {
		String result = "";
		try {
			result = doc.getText(offset, length);
		}
		catch(BadLocationException e) {
			logger.error("ProFieldsRenderer: Couldn't get text from document",e);
		}
		return result;
	}
		
	/**
	 * Appends at the end of the document in the named style. A null or empty string is skipped, so
	 * getters that may return null can be passed straight in, but a null joined to a newline first
	 * arrives as the text "null\n".
	 */
	private void insertString( StyledDocument doc, String str, String style )
	{
	    if(StringUtils.isEmpty(str)) return;
	    try {
			doc.insertString( doc.getLength(), str, doc.getStyle( style ) );
	    }
		catch(BadLocationException e) {
			logger.error("ProFieldsRenderer: Couldn't insert text into text pane",e);
		}
	}

	/**
	 * Must run on each new document, because styles are stored in the document. Regular is based
	 * on the shared default style, and every other style is based on regular, so a change to
	 * regular carries into all of them unless they override it.
	 */
	private void addStylesToDocument(StyledDocument doc) { // Initialize some styles.
	    Style s;

	    boolean isLTR = computil.getDefaultComponentOrientation().isLeftToRight();

	    if (isLTR) {
	    	// This changes the indent on the JVM-wide default style, not just on this document.
	    	StyleConstants.setLeftIndent(BROWSE_DEFAULT_STYLE, 0);
	    }
	    else {
	    	StyleConstants.setRightIndent(BROWSE_DEFAULT_STYLE, 10);
	    }

	    // Merges the default style's paragraph attributes into the existing text; false means
	    // other attributes are kept, not replaced.
	    doc.setParagraphAttributes( 0, doc.getLength(), BROWSE_DEFAULT_STYLE, false );

	    Style regular = doc.addStyle( REGULAR_PRO_FORMAT, BROWSE_DEFAULT_STYLE );
	    StyleConstants.setForeground( regular, Color.black );

	    s = doc.addStyle( ITALIC_PRO_FORMAT, regular );
	    StyleConstants.setFontSize( s, DEFAULT_FONT_SIZE );
	    StyleConstants.setForeground( s, Color.black );
	    StyleConstants.setItalic( s, true );

	    s = doc.addStyle( NO_HIT_FORMAT, regular );
	    StyleConstants.setFontSize( s, DEFAULT_FONT_SIZE + 6 );
	    StyleConstants.setForeground( s, Color.black );

	    s = doc.addStyle( LARGE_PRO_FORMAT, regular );
	    StyleConstants.setFontSize( s, DEFAULT_FONT_SIZE + 4 );
	    StyleConstants.setBold(s, true);
	    StyleConstants.setForeground( s, Color.black );

	    s = doc.addStyle( AVAILABLE_PRO_FORMAT, regular );
	    StyleConstants.setFontSize( s, DEFAULT_FONT_SIZE + 4 );
	    StyleConstants.setForeground( s, Color.black );

	    s = doc.addStyle( DETAIL_ICON_STYLE, regular );
	    StyleConstants.setAlignment( s, StyleConstants.ALIGN_RIGHT );
	    StyleConstants.setIcon( s, detailIcon );
	}	

	/**
	 * Looks the manager up by bean name on first use and caches it in the static field for every
	 * instance.
	 */
	public RecordProfileManager getRecordProfileManager() {
		if (m_recordprofileManager == null) {
		    RetrieveMillenniumWSBean beanFinder = new RetrieveMillenniumWSBean();
	        m_recordprofileManager = (RecordProfileManager)beanFinder.findBeanByName("recordprofileManager");
		}
		return m_recordprofileManager;
	}

	// returns our tooltip
	public String getToolTipText(MouseEvent ev, Rectangle cellRec) {
		// The stored text is the record number written by setToolTip, or text that is already
		// HTML.
		String sRecordId = getToolTipText();    // retrieve set tooltip

		// A tooltip shorter than 2 characters after trimming counts as having no record, the same
		// threshold setToolTip uses.
		if (sRecordId == null || sRecordId.trim().length() < 2) // no tooltip is needed
			return null;

		// Text that is already HTML is returned unchanged, without another lookup.
		if (sRecordId.startsWith("<")) {	// already an html string
			return sRecordId;
		} 

		Point point = ev.getPoint();
        int height = cellRec.height;
        int width = cellRec.width;
        int iconHeight = detailLabel.getHeight();
        int iconWidth = detailLabel.getWidth();
        boolean isLTR = computil.getDefaultComponentOrientation().isLeftToRight();

        // Icon rectangle in cell-local coordinates, inset 2 pixels from the bottom and trailing
        // edges. For example, a 300-pixel cell with a 16-pixel icon places it at x = 282 in
        // left-to-right, or at x = 2 in right-to-left.
        int xOffset = isLTR ? width - iconWidth - 2 : 2;
        Rectangle rec = new Rectangle(xOffset, height - iconHeight - 2, iconWidth, iconHeight);
        // && binds tighter than ||, so the tooltip is fetched when the point is inside the icon
        // rectangle, or when it is over the verify-headings icon and the event comes from a
        // VerifyHeadingsTable.
        if (isVerifyHeadingsInfoToolTip(ev, cellRec) && ev.getSource() instanceof VerifyHeadingsTable || rec.contains(point)) {
			return retrieveTooltipText(sRecordId);
		}
		return null;
	}

	
	/**
	 * Builds the HTML for one record: a title line, then a table whose first row holds the
	 * bracketed record number and whose other rows depend on the record type. For the input
	 * "id;tag", the part after the first semicolon becomes fldGrpTag, used only by the generic
	 * label lookup. A semicolon at position 0 is not split off.
	 */
	public String retrieveTooltipText(String sRecordId) {
		int index = sRecordId.indexOf(';');
		String fldGrpTag = null;
		if (index > 0) {
			fldGrpTag = sRecordId.substring(index+1);
			sRecordId = sRecordId.substring(0, index);
		}

		RecordKey recordKey = new RecordKey(sRecordId);
		RecordType recordType = recordKey.getRecordType();

		boolean isLTR = computil.getDefaultComponentOrientation().isLeftToRight();
		
		// A single server call for one record key with a fixed full profile. If it returns no
		// citation, an empty HTML page is returned and no tooltip text shows.
		CitationResponse response = getRecordProfileManager().getCitations(Collections.singleton(recordKey), ProfileUtil.getProfileMap("+=sierrafull"));
		StringBuilder buffer = new StringBuilder();
		buffer.append("<html><body>");
		if (response.getEntries().isEmpty()) {
			return "<html></html>";
		}

		Citation citation = response.getEntries().iterator().next();
		Collection<Field> lFields = citation.getFields();
        Collection<Field> linkedFields = ProfileUtil.getLinkedFields(citation, null);

		Map<String, String> hFields;
		// BIB, COURSE and other types turn the citation's fields into a map in different ways;
		// later lookups by key depend on the map built here.
		if (recordType == RecordType.BIB) {
		    hFields = ProfileUtil.fieldsToMap(lFields, true);
		}
		else if (recordType == RecordType.COURSE) {
			hFields = ProfileUtil.fieldsToMapSetFirstField(lFields);
		}
		else {
			hFields = ProfileUtil.fieldsToMap(lFields);
		}
		String titleField = RecordToolTip.getMainField(recordType);

		String sTitle;

		// Patron titles are built from the name fields. Authority titles take the first present
		// heading in the order d, a, t, j, then the plain heading, then empty. Order titles come
		// from the linked record's fields, and every other type uses its main field.
		if (recordType == RecordType.PATRON) {
		    PatronName patronName = PatronProfileUtil.patronNameForFields(hFields);
		    sTitle = SierraGUIUtils.formatPatronName(patronName);
		}
		else if (recordType == RecordType.AUTHORITY) {
		    sTitle = hFields.get("heading_d");
		    if (sTitle == null) sTitle = hFields.get("heading_a");
		    if (sTitle == null) sTitle = hFields.get("heading_t");
		    if (sTitle == null) sTitle = hFields.get("heading_j");
		    if (sTitle == null) sTitle = hFields.get("heading");
		    if (sTitle == null) sTitle = "";
		}
		else if (recordType == RecordType.ORDER) {
		    Map<String, String> hLinkedFields = ProfileUtil.fieldsToMap(linkedFields);
		    sTitle = hLinkedFields.get("title");
		}
		else {
		    sTitle = hFields.get(titleField);
		}

		// Right-to-left puts the title in a right-aligned div, which already starts a new block;
		// left-to-right separates it from the table with a line break.
		if (!isLTR) {
			buffer.append("<div align=\"right\">");
		}
		buffer.append("<font size=\"+1\">");
		buffer.append(sTitle != null && ! sTitle.equalsIgnoreCase("null") ? sTitle : "");
		buffer.append("</font>");
		if (!isLTR) {
			buffer.append("</div>");
		}
		else {
			buffer.append("<br/>");
		}

		if (isLTR) {
			buffer.append("<table>");
		}
		else {
			buffer.append("<table align=\"right\">");
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append("<tr>");
		// Only BIB and INVOICE put the record number inside a cell. The number is followed by its
		// check digit inside the brackets.
		if (recordType == RecordType.BIB || recordType == RecordType.INVOICE) {
			sb.append("<td>");
		}
		sb.append("[");
		sb.append(sRecordId);
		sb.append(RecordID.getCheckDigit(recordKey.getRecordNumber()));
		sb.append("]");

		// The bib summary closes the open cell and adds a second cell holding the counts.
		if (recordType == RecordType.BIB) {
			_getBibSummaryStr(sb, hFields);
		}

		if (recordType == RecordType.INVOICE) {
			sb.append("</td><td></td>");
		}

		sb.append("</tr>");

		if (recordType == RecordType.BIB ) {
			_getBibTooltip(sb, hFields);
		}
		else if (recordType == RecordType.ORDER) {
			  _getOrderTooltip(sb, lFields, hFields);
		}
		else if (recordType == RecordType.RESOURCE) {
			  _getResourceTooltip(sb, lFields, hFields);
		}
		else if (recordType == RecordType.CONTACT) {
			  _getContactTooltip(sb, lFields, hFields);
		}
		else if (recordType == RecordType.PROGRAM) {
			  _getProgramTooltip(sb, lFields, hFields);
		}
		else if(recordType == RecordType.INVOICE) {
			// Vendor values are collected, joined by ", ", under one pending label, and a record
			// number value is added with a trailing space. A title field appends its value and
			// writes the pending label and text as one row. Any other field first writes the
			// pending row, then its own label and value row.
			StringBuilder tempString = new StringBuilder();
			String tempFieldLabel=null;
			int invLineItemCount = 0;
			
			for (Field field: lFields) {
				String value = RecordToolTip.getSubFieldValue(recordType, field.getCode(), field.getData());
				if (value == null) {
    				continue;   // skip if no data
				}

				String fieldLabel = RecordToolTip.getSubFieldLabel(recordType, field.getCode());
				String fieldValue = RecordToolTip.getSubFieldValue(recordType, field.getCode(), field.getData());							
				
				if (fieldLabel != null && field.getCode().equals("vendor")){
					tempFieldLabel = fieldLabel;
					if (fieldValue != null && fieldValue.trim().length() > 0)
						tempString.append(tempString.length() == 0? fieldValue : ", "+fieldValue);
					continue;
				}
				else if (fieldLabel != null &&  field.getCode().equals("recordNum")){
					if ( tempFieldLabel == null)
						tempFieldLabel = fieldLabel;
					if (fieldValue != null && fieldValue.trim().length() > 0)
						tempString.append(fieldValue).append(" ");
					continue;
				}
				else if (fieldLabel != null && field.getCode().equals("title")){					
					if (tempString.length() > 0){	
						// The title is added only when something is pending, cut to
						// MAX_LINEITEM_FIELD_LENGTH characters plus "...".
						if (fieldValue !=null && fieldValue.length() > MAX_LINEITEM_FIELD_LENGTH)
						tempString.append(fieldValue.substring(0, MAX_LINEITEM_FIELD_LENGTH)).append("...");
						else
							tempString.append(fieldValue);
					}							
														
					// The eleventh line item replaces the pending text with an empty "More..."
					// row, and the loop stops after writing it.
					if (++invLineItemCount > MAX_LINEITEM_COUNT) {
						tempFieldLabel = m_String.getString("More...");
						tempString.setLength(0);
					}

					if (tempFieldLabel != null && tempFieldLabel.length() > 0) {
						sb.append("<tr>");
						sb.append("<td>");
						sb.append("<font size=\"-1\">");
						sb.append(tempFieldLabel);
						sb.append("</font></td><td>");
						sb.append(tempString);
						sb.append("</td></tr>");
						tempFieldLabel = null;
						tempString.setLength(0);
						
						if (invLineItemCount > MAX_LINEITEM_COUNT)
							break;
					}
					
					
				}
				else {		// If the tempField string holds summary value and is not the title field, generate the tempFiledLabel and value.
					
					if (tempFieldLabel != null && tempFieldLabel.length() > 0) {
						sb.append("<tr>");
						sb.append("<td>");
						sb.append("<font size=\"-1\">");
						sb.append(tempFieldLabel);
						sb.append("</font></td><td>");
						sb.append(tempString);
						sb.append("</td></tr>");
						tempFieldLabel = null;
						tempString.setLength(0);
					}
					sb.append("<tr>");
					sb.append("<td>");
					sb.append("<font size=\"-1\">");					
					sb.append(fieldLabel);
					sb.append("</font></td><td>");
					sb.append(fieldValue);
					sb.append("</td></tr>");
				}
			}
		}
		else {
			// do generic version
			for (Field field : lFields) {
				// Fields whose value lookup gives null are skipped; the label lookup gets
				// fldGrpTag from the record string.
				String value = RecordToolTip.getSubFieldValue(recordType, field.getCode(), field.getData());
				if (value == null) {
    				continue;	// skip if no data
				}
				sb.append("<tr>");
				sb.append("<td>");
				sb.append("<font size=\"-1\">");
				sb.append(RecordToolTip.getSubFieldLabel(recordType, field.getCode(), fldGrpTag));
				sb.append("</font></td><td>");
				sb.append(RecordToolTip.getSubFieldValue(recordType, field.getCode(), field.getData()));
				sb.append("</td></tr>");
			}
		}
		
		// if right to left then reverse each column
		if (!isLTR) {
			// Each two-cell row is rebuilt with its cells swapped and align="right" added to the
			// tr. Replacing ">" in "<tr>" gives <tr align="right">.
			Matcher m = TOOLTIP_PATTERN.matcher(sb.toString());
			StringBuilder tableContent = new StringBuilder();
			while (m.find()) {
				if (m.groupCount() == TOOLTIP_PATTERN_GROUP_COUNT) {
					tableContent.append(m.group(1).replaceAll(">", " align=\"right\">"));
					tableContent.append(m.group(3));
					tableContent.append(m.group(2));
					tableContent.append(m.group(4));
				}
				else
					System.err.println("ProFieldsRenderer encountered invalid table format!");
			}
			buffer.append(tableContent.toString());
		}
		else {
			buffer.append(sb.toString());
		}
		
		buffer.append("</table>");
		buffer.append("</body></html>");

		// Outside the web skin, the shared ToolTipManager keeps every tooltip up for 24 seconds,
		// not just this one.
		if (!AppContext.isWebSkin()) ToolTipManager.sharedInstance().setDismissDelay(24000);
		
		return buffer.toString();
	}

	/**
	 * Hit test for the icon in table coordinates: a rectangle at the top of the cell, offset by
	 * the cell's x, on the trailing side with no inset.
	 */
	private boolean isVerifyHeadingsInfoToolTip(MouseEvent ev, Rectangle cellRec) {
    	Point point = ev.getPoint();
        int width = cellRec.width;
        int iconHeight = detailLabel.getHeight();
        int iconWidth = detailLabel.getWidth();
        int xOffset = computil.getDefaultComponentOrientation().isLeftToRight() ? width - iconWidth : 0;
        Rectangle rec = new Rectangle(cellRec.x+xOffset, cellRec.y, iconWidth, iconHeight);
        return rec.contains(point);
    }
    	
    /**
     * Over the icon, returns the record tooltip. Elsewhere, returns the truncated-text tooltip
     * that putTextToTable stored for the row, or an empty string when there is no model.
     */
    String getVerifyHeadingsToolTipText(VerifyHeadingsTableModel tableModel, int row, MouseEvent ev, Rectangle cellRec) {
    	if (isVerifyHeadingsInfoToolTip(ev, cellRec)) {
        	return getToolTipText(ev, cellRec);
        }
    	else if (tableModel != null) {
    		return VerifyHeadingsTableModel.class.cast(tableModel).getToolTip(row);
    	}
    	return "";
    }
    
	/**
	 * Labels here are looked up under RecordType.RESOURCE. _print skips null values, but _getMoney
	 * turns a missing cost into "$0.00", so the cost row is always shown. Up to two public and two
	 * staff notes are listed, each on its own row.
	 */
	private void _getProgramTooltip(StringBuilder sb, Collection<Field> lFields, Map<String, String> hFields) {
		String description = hFields.get("description");
		_print(sb, RecordToolTip.getSubFieldLabel(RecordType.RESOURCE, "description"), description);

		String section_count = hFields.get("section_count");
		_print(sb, RecordToolTip.getSubFieldLabel(RecordType.RESOURCE, "section_count"), section_count);
	
		String cost = hFields.get("cost");
		_print(sb, RecordToolTip.getSubFieldLabel(RecordType.RESOURCE, "cost"), _getMoney(cost));
	
		String fee_note = hFields.get("fee_note");
		_print(sb, RecordToolTip.getSubFieldLabel(RecordType.RESOURCE, "fee_note"), fee_note);
	
		String eligibility = hFields.get("eligibility_code");
		_print(sb, RecordToolTip.getSubFieldLabel(RecordType.RESOURCE, "eligibility_code"), RecordToolTip.getSubFieldValue(RecordType.RESOURCE, "eligibility_code", eligibility));
		
		String regposs = hFields.get("regpossible");
		_print(sb, RecordToolTip.getSubFieldLabel(RecordType.RESOURCE, "regpossible"), RecordToolTip.getSubFieldValue(RecordType.RESOURCE, "regpossible", regposs));
	
		//public notes
		List<String> public_note = _getMatchingFields(lFields, "public_note", false);
		_printListItems(sb, public_note, RecordToolTip.getSubFieldLabel(RecordType.RESOURCE, "public_note"), 2, false, false);
	
		//staff notes
		List<String> staff_note = _getMatchingFields(lFields, "staff_note", false);
		_printListItems(sb, staff_note, RecordToolTip.getSubFieldLabel(RecordType.RESOURCE, "staff_note"), 2, false, false);
	}

	private void _getContactTooltip(StringBuilder sb, Collection<Field> lFields, Map<String, String> hFields) {
		// The first name field is skipped; up to three more names are listed, each on its own row
		// under the label.
		List<String> public_note = _getMatchingFields(lFields, "name", true);
		_printListItems(sb, public_note, RecordToolTip.getSubFieldLabel(RecordType.CONTACT, "name"), 3, false, false);
	
		String address = hFields.get("address");
		_print(sb, RecordToolTip.getSubFieldLabel(RecordType.CONTACT, "address"), address);
	
		String contact_person = hFields.get("contact_person");
		_print(sb, RecordToolTip.getSubFieldLabel(RecordType.CONTACT, "contact_person"), contact_person);
	
		String note1 = hFields.get("note1");
		_print(sb, RecordToolTip.getSubFieldLabel(RecordType.CONTACT, "note1"), note1);
	
		String note2 = hFields.get("note2");
		_print(sb, RecordToolTip.getSubFieldLabel(RecordType.CONTACT, "note2"), note2);
	
		String note3 = hFields.get("note3");
		_print(sb, RecordToolTip.getSubFieldLabel(RecordType.CONTACT, "note3"), note3);
	}

	private void _getResourceTooltip(StringBuilder sb, Collection<Field> lFields, Map<String, String> hFields) {
		//resource
		List<String> lNames = _getMatchingFields(lFields, "resource", true);
		// The first resource name is skipped; up to three more go on one line with no "..." for
		// extra names.
		_printListItems(sb, lNames, RecordToolTip.getSubFieldLabel(RecordType.RESOURCE, "resource"), 3, true, false);
	
		//resourceid
		String resourceid = hFields.get("resourceid");
		_print(sb, RecordToolTip.getSubFieldLabel(RecordType.RESOURCE, "resourceid"), resourceid);
	
		//alt resources
		List<String> lAltResources = _getMatchingFields(lFields, "altresource", false);
		// Up to three alternates on one line, with "..." when more exist.
		_printListItems(sb, lAltResources, RecordToolTip.getSubFieldLabel(RecordType.RESOURCE, "altresource"), 3, true, true);
	
		//description
		String description = hFields.get("description");
		if (description != null && description.length() > 0) {
			// The description is limited to three tooltip lines, 240 characters.
			_print(sb, RecordToolTip.getSubFieldLabel(RecordType.RESOURCE, "description"), description, 3);
		}
	
		//format
		String format = hFields.get("format");
		if (format != null && format.length() > 0) {
			_print(sb, RecordToolTip.getSubFieldLabel(RecordType.RESOURCE, "format"), format);
		}
	
		//subject
		List<String> subject = _getMatchingFields(lFields, "subject", false);
		_printListItems(sb, subject, RecordToolTip.getSubFieldLabel(RecordType.RESOURCE, "subject"), 3, true, true);
	
		//termination date
		String termination = hFields.get("termination_gmt");
		if (termination != null && termination.length() > 0) {
			// The date is printed only if it is still non-empty after formatting.
			termination = datefield.formatDisplay(termination, false);
			if (termination != null && termination.length() > 0) {
    			_print(sb, RecordToolTip.getSubFieldLabel(RecordType.RESOURCE, "termination_gmt"), termination);
			}
		}
	
		//term of use
		String term_of_use = hFields.get("term_of_use");
		if(term_of_use != null && term_of_use.length() > 0) {
			// This label is looked up under RecordType.LICENSE, not RESOURCE.
			_print(sb, RecordToolTip.getSubFieldLabel(RecordType.LICENSE, "term_of_use"), term_of_use);
		}
	
		//access information
		String access = hFields.get("access information");
		if(access != null && access.length() > 0) {
			_print(sb, RecordToolTip.getSubFieldLabel(RecordType.RESOURCE, "access information"), access);
		}
	
		//user support
		String user_support = hFields.get("user_support");
		if(user_support != null && user_support.length() > 0) {
			_print(sb, RecordToolTip.getSubFieldLabel(RecordType.RESOURCE, "user_support"), user_support);
		}
	
		//note
		String note = hFields.get("note");
		if(note != null && note.length() > 0) {
			_print(sb, RecordToolTip.getSubFieldLabel(RecordType.RESOURCE, "note"), note);
		}
	}

	/**
	 * Writes up to max items as table rows. With bOneLine they share one cell, joined by
	 * FIELD_DEL; otherwise each item gets its own row repeating the label. An empty list writes
	 * nothing. For example, [a, b, c, d] with max 3, bOneLine and bToIndicateMore gives one row
	 * "a", FIELD_DEL, "b", FIELD_DEL, "c", "...".
	 */
	private void _printListItems(StringBuilder sb, List<String> list, String label, int max, boolean bOneLine, boolean bToIndicateMore) {
		if (list.size() <= 0) {
			return;
		}
		sb.append("<tr><td>").append(label).append("</td><td>");

		int i;
		for (i=0; i<list.size() && i<max; i++) {
			if (i != 0) {
				if (bOneLine) {
					sb.append(FIELD_DEL);
				}
				else {
					sb.append("</td></tr>");
					sb.append("<tr><td>").append(label).append("</td><td>");
				}
			}

			sb.append(list.get(i));
		}
		// The loop stops at the smaller of size and max, so i < size only when items were left
		// out.
		if (bOneLine && bToIndicateMore && i < list.size()) {
			sb.append("...");
		}
		sb.append("</td></tr>");
	}

	/**
	 * A null value writes no row, but an empty string still does. With lines above 0 the value is
	 * limited to TOOLTIP_FIELD_LENGTH * lines characters: with 2 lines, anything over 160 keeps
	 * 157 plus "...". The label is passed through m_String.getString before output.
	 */
	private void _print(StringBuilder sb, String sLabel, String sData, int lines) {
		if (sData != null) 
		{
			if(lines > 0 && sData.length() > TOOLTIP_FIELD_LENGTH*lines) 				
				sData = sData.substring(0,TOOLTIP_FIELD_LENGTH*lines-3) + "...";

			sb.append("<tr><td valign=\"top\">"); 
		    sb.append(m_String.getString(sLabel)); 
		    sb.append("</td><td valign=\"top\">"); 
		    sb.append(sData);
		    sb.append("</td></tr>"); 
		}	
	}
	
	/**
	 * No length limit, because lines = -1 fails the lines > 0 test.
	 */
	private void _print(StringBuilder sb, String sLabel, String sData) {
		_print(sb,sLabel,sData,-1);
	}

	/**
	 * Returns the data of every field whose code matches, in order. With bSkipFirst only the first
	 * match is dropped; the parameter itself is used as the flag.
	 */
	private List<String> _getMatchingFields(Collection<Field>lFields, String sField, boolean bSkipFirst) {
		List<String> lMatches = new ArrayList<String>();
		for (Field field : lFields) {
			if (field.getCode().equals(sField)) {
    			if (bSkipFirst) {
        			bSkipFirst = false;
    			} else {
        			lMatches.add(field.getData());
    			}
			}
		}
		return lMatches;
	}

	/**
	 * Walks the keys label, label+"1", label+"11", and so on, until one is missing. A value equal
	 * to the main value, or one starting with it and no more than 2 characters longer, is skipped.
	 * For example, with main "Cats", the values "Cats" and "Cats." are skipped and "Cats and dogs"
	 * prints. It stops after count printed values; only the first printed value gets a label when
	 * printFirstLabel is set.
	 */
	private void _printValueXTimes(RecordType recType, StringBuilder sb, Map<String, String> hFields, String mlabel, String label, int count, boolean printFirstLabel, int lines) {
		if(hFields.get(label) != null) 
		{
			int i = 0;
            String mainValue = mlabel == null ? null : hFields.get(mlabel);

			for(String sLabel = label; hFields.get(sLabel) != null; sLabel = sLabel + "1") {
				String value = hFields.get(sLabel);

                if (mainValue == null || (
                     !value.equals(mainValue) &&
                        (!value.startsWith(mainValue) || (value.length() - mainValue.length()) >= 3)
                   )
                  )
                {
                    // if no mainlabel, the first one is the mainlabel
					if (i == 0 && printFirstLabel) {
    					_print(sb, RecordToolTip.getSubFieldLabel(recType, (mlabel == null ? label : mlabel)), value, lines );
					} else {
    					_print(sb, "", value, lines );
					}
					i++;
				}

				if(i == count) 
					return;
			}
		}
	}

	/**
	 * Puts the base value and later variants on one line, joined by FIELD_DEL. Variants use keys
	 * label+"1", label+"11", and so on, or label+"~", label+"~1", and so on when label+"1" is
	 * missing. Values equal to the base are skipped without counting. For example, with count 3,
	 * author=A, author1=B, author11=C and author111=D give "A", "B", "C" joined by FIELD_DEL, then
	 * " ...".
	 */
	private void _printValueXTimesInOneLine(RecordType recType, StringBuilder sb, Map<String, String> hFields, String label, int count, boolean printLabel) {
		if(hFields.get(label) != null) 
		{
			int i = 1;
			String value;

			StringBuilder result = new StringBuilder();
			result.append( hFields.get(label) );

			String sLabel = label + "1";
			if (hFields.get(sLabel) == null) {
				sLabel = label + "~";
			}
			while(( value = hFields.get(sLabel)) != null)
			{
				if(i == count) 
				{
					result.append( " ...");
					break;
				}

				sLabel = sLabel + "1";
				if (value.equals(hFields.get(label))) 
					continue;

				result.append(FIELD_DEL).append(value);
                i++;
			}

			_print(sb, printLabel ? RecordToolTip.getSubFieldLabel(recType, label) : "", result.toString() );
		}
	}

	/**
	 * Parses six counts from the fields. A missing or non-numeric count logs an error and counts
	 * as 0, since parseInt also throws NumberFormatException for null. For example, 1 bib hold, 2
	 * item holds and 1 active order give "3 Holds (1B, 2I)", FIELD_DEL, "1 Active Order". It
	 * closes the record-number cell that retrieveTooltipText opened and puts the summary in a
	 * second cell.
	 */
	private void _getBibSummaryStr(StringBuilder sb, Map<String, String> hFields){
		String bibholds = hFields.get("bibholdCount");
		int nBibHolds = 0;

		try {
			nBibHolds = Integer.parseInt(bibholds);
		} catch ( NumberFormatException e ) {
			logger.error("Integer.parseInt(bibholds='" + bibholds + "'), err=" + e.getMessage());
		}

		String itemholds = hFields.get("itemholdCount");
		int nItemHolds = 0;
		try {
			nItemHolds = Integer.parseInt(itemholds);
		}
		catch ( NumberFormatException e ) {
			logger.error("Integer.parseInt(itemholds='" + itemholds + "'), err=" + e.getMessage());
		}

		String volholds = hFields.get("volholdCount");
		int nVolHolds = 0;
		try {
			nVolHolds = Integer.parseInt(volholds);
		}
		catch ( NumberFormatException e ) {
			logger.error("Integer.parseInt(volholds='" + volholds + "'), err=" + e.getMessage());
		}

		String activeHoldings = hFields.get("activeBibholdingLinks");
		int nActiveHoldings = 0;
		try {
			nActiveHoldings = Integer.parseInt(activeHoldings);
		}
		catch ( NumberFormatException e ) {
			logger.error("Integer.parseInt(activeHoldings='" + activeHoldings + "'), err=" + e.getMessage());
		}	

		String activeOrders = hFields.get("activeBiborderLinks");
		int nActiveOrders = 0;
		try {
			nActiveOrders = Integer.parseInt(activeOrders);
		}
		catch ( NumberFormatException e ) {
			logger.error("Integer.parseInt(activeOrders)='" + activeOrders + "', err=" + e.getMessage());
		}	

		String volumes = hFields.get("bibvolumeLinks");
		int nVolumes = 0;
		try {
			nVolumes = Integer.parseInt(volumes);
		}
		catch ( NumberFormatException e ) {
			logger.error("Integer.parseInt(volumes='" + volumes + "'), err=" + e.getMessage());
		}			
				
		String summaryStr ="";
		int totalholds = nBibHolds + nItemHolds + nVolHolds;
		if ( totalholds > 0 ) {
			if ( totalholds == 1) {
				summaryStr +=  "1" + " " + m_String.getString("Hold");
			}
			else {
				summaryStr +=  totalholds + " " +  m_String.getString("Holds");
			}

			summaryStr += " (";
			if ( nBibHolds > 0 ){
				summaryStr += nBibHolds + "B" ;
			}
			if ( nItemHolds > 0 ){
				summaryStr += (nBibHolds > 0 ? ", " : "") + nItemHolds + "I";
			}
			if ( nVolHolds > 0  ){
				summaryStr += (nBibHolds > 0 || nItemHolds > 0 ? ", " : "") + nVolHolds + "V" ;
			}				
			summaryStr += ")";
		}		

		// A separator is added only when text already precedes the part about to be appended, so
		// the summary never starts with FIELD_DEL.
		if ( summaryStr.length() > 0 && nActiveOrders >= 1){
			summaryStr += FIELD_DEL;
		}
		if ( nActiveOrders == 1) {
			summaryStr += nActiveOrders + " " +  m_String.getString("Active Order");
		}
		else if ( nActiveOrders > 1) {
			summaryStr += nActiveOrders + " " +  m_String.getString("Active Orders"); 
		}

		if ( summaryStr.length() > 0 && nActiveHoldings >= 1){
			summaryStr += FIELD_DEL;
		}
		if ( nActiveHoldings == 1){
			summaryStr += nActiveHoldings +" "+ m_String.getString("Active Card");
		}
		else if ( nActiveHoldings > 1) {
			summaryStr += nActiveHoldings +" "+ m_String.getString("Active Cards"); 
		}
		
		if ( summaryStr.length() > 0 && nVolumes >= 1){
			summaryStr += FIELD_DEL;
		}
		if (nVolumes == 1){
			summaryStr += nVolumes +" "+ m_String.getString("Volume Record");
		}
		else if (nVolumes > 1) {
			summaryStr += nVolumes +" "+  m_String.getString("Volume Records"); 
		}				

		sb.append("</td>" ); 
		sb.append("<td>"); 
		sb.append(summaryStr);
		sb.append("</td>" );
	}

	private void _getBibTooltip(StringBuilder sb, Map<String, String> hFields) {
		// Up to two title variants that differ from the main title, each limited to two lines.
		_printValueXTimes(RecordType.BIB, sb, hFields, "title", "title~", 2, true, 2);
		if(hFields.get("uniformtitle") != null) 
		{
			String value = hFields.get("uniformtitle");

			String label;
			// A value like "tag=a:Foo" picks its label from the character after "tag=" (key
			// "uniformtitlea") and shows the text after the first colon, "Foo". Other values use
			// the "uniformtitleu" label.
			if(value.startsWith("tag=")) {
				label = RecordToolTip.getSubFieldLabel(RecordType.BIB, "uniformtitle" + value.charAt(4));
				value = value.substring(value.indexOf(":") + 1);
			}
			else {
				label = RecordToolTip.getSubFieldLabel(RecordType.BIB, "uniformtitleu");
			}

			_print(sb, label, value, 2);
		}
		_printValueXTimesInOneLine(RecordType.BIB, sb, hFields, "author", 3, true);
		_printValueXTimesInOneLine(RecordType.BIB, sb, hFields, "isxn", 5, true);

		if(hFields.get("edition") != null) 
			_print(sb, RecordToolTip.getSubFieldLabel(RecordType.BIB, "edition"), hFields.get("edition") );
		if(hFields.get("imprint" ) != null) 
			_print(sb, RecordToolTip.getSubFieldLabel(RecordType.BIB, "imprint"), hFields.get("imprint") );
		if (hFields.get("description") != null) 
			_print(sb, RecordToolTip.getSubFieldLabel(RecordType.BIB, "description"), hFields.get("description") );

		// The physical description gets a label only when no description row was printed above it.
		_printValueXTimesInOneLine(RecordType.BIB, sb, hFields, "pdescription", 2, hFields.get("description") == null);

		if(hFields.get("series") != null) 
			_print(sb, RecordToolTip.getSubFieldLabel(RecordType.BIB, "series"), hFields.get("series") );

		// Up to three subjects, each on its own row, with no main value to compare against and no
		// length limit.
		_printValueXTimes(RecordType.BIB, sb, hFields, null, "subject",3, true, -1);
		
		String summary;
		if((summary = hFields.get("summary")) != null) 
			_print(sb, RecordToolTip.getSubFieldLabel(RecordType.BIB, "summary"), summary, 3 );

		_printValueXTimesInOneLine(RecordType.BIB, sb, hFields, "continues", 3, true);
		_printValueXTimesInOneLine(RecordType.BIB, sb, hFields, "continuedby", 3, true);
		
		if(hFields.get("url") != null) 
			_print(sb, RecordToolTip.getSubFieldLabel(RecordType.BIB, "url"), hFields.get("url") );
		if(hFields.get("catdate") != null) {
            String dateStr = null;
			try {
				// A catalog date that fails to parse prints a stack trace, and its row is left
				// out.
				MilDenseTimestamp duedateTimestamp = new MilDenseTimestamp(hFields.get("catdate"));
				dateStr = duedateTimestamp.toIIIFormat(DATEFMT,false);
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			if ( dateStr != null && dateStr.trim().length() > 0) {
			    _print(sb, RecordToolTip.getSubFieldLabel(RecordType.BIB, "catdate"),  dateStr);
			}
		}
	}

	private void _getOrderTooltip(StringBuilder sb, Collection<Field> lFields, Map<String, String> hFields) {
		_print(sb, m_String.getString("Order Date"), hFields.get("order_date"));
		_print(sb, m_String.getString("Order Type"), hFields.get("order_type") );
	
		// When the location is "multi", the first entry of the location, fund and copies lists is
		// dropped from all three, so the lists stay matched by index.
		boolean skipFirst = "multi".equals( hFields.get("location") );
			
		List<String> lLocs = _getMatchingFields(lFields, "location", skipFirst);
		List<String> lFunds = _getMatchingFields(lFields, "fund_code", skipFirst);
		List<String> lCopies = _getMatchingFields(lFields, "copies", skipFirst);
			
		StringBuilder s = new StringBuilder();
		append(lLocs, lCopies, s);
		// These rows are printed even when empty, because an empty string is not null.
		_print(sb, m_String.getString("Locations"), s.toString());
			
		s = new StringBuilder();
		append(lFunds, lCopies, s);
		_print(sb, m_String.getString("Funds"), s.toString());
	
		_print(sb, m_String.getString("Vendor title number"), hFields.get("vendor_title_num") );
		_print(sb, m_String.getString("Selection List"), hFields.get("selection_list") );
		_print(sb, m_String.getString("PO Info"), hFields.get("po_info") );
		_print(sb, m_String.getString("Blanket PO"), hFields.get("blanket_po") );
		
		List<String> lSelectors = _getMatchingFields(lFields, "selector", false);
		s = new StringBuilder();
		// At most three selectors are listed; reaching the third appends ", ..." and stops.
		for (int i=0; i<lSelectors.size(); i++) {
			if (i != 0) {
				s.append(", ");
			}
			s.append(lSelectors.get(i));
			if (i == 2) {
				s.append(", ...");
				break;
			}
		}
		_print(sb, m_String.getString("Selector(s)"), s.toString());
		
		_print(sb, m_String.getString("Internal Note"), hFields.get("internal_note") );
	
		// The paid line appears only when a paid date exists; missing parts fall back to the
		// defaults from the _get helpers.
		if (hFields.get("paid_date") != null) {
			s = new StringBuilder();
			s.append(m_String.getString("Date:"));
			s.append(" ").append( _getDate(hFields.get("paid_date") ) );
			s.append(", ");
			s.append(m_String.getString("Invd:"));
			s.append(" ").append( _getDate(hFields.get("paid_invoice_date") ) );
			s.append(", ");
			s.append(m_String.getString("Inv#:"));
			s.append(" ").append( _getString(hFields.get("paid_invoice_code") ) );
			s.append(", ");
			s.append(m_String.getString("Amt:"));
			s.append(" ").append( _getMoney(hFields.get("paid_amount") ) );
			s.append(", ");
			s.append(m_String.getString("Voucher:"));
			s.append(" ").append( _getString(hFields.get("paid_voucher") ) );
			s.append(", ");
			s.append(m_String.getString("Copies:"));
			s.append(" ").append( _getInt(hFields.get("paid_copies") ) );
			s.append(", ");
			s.append(m_String.getString("For Curr:"));
			s.append(" ").append( _getString(hFields.get("paid_foreign_code") ) );
			s.append(", ");	
			s.append(m_String.getString("Note:"));	
			s.append(" ").append( _getString(hFields.get("paid_note") ) );
			_print(sb, m_String.getString("Paid"), s.toString() );
		}
	}
	
	/**
	 * Pairs each entry with the copies count at the same index, giving for example "L1(2), L2(1)".
	 * lCopies must have at least as many entries as list.
	 */
	private void append(List<String> list, List<String> lCopies, StringBuilder s) {
		for (int i=0; i<list.size(); i++) {
			if (i != 0) {
				s.append(", ");
			}
			s.append(list.get(i));
			s.append("(");
			s.append(lCopies.get(i));
			s.append(")");
		}
	}
	
	private String _getDate(String sIn) {
		// Missing values become empty text, so the paid line keeps its labels.
		if (sIn == null) {
			return "";
		}
		return sIn;
	}
	
	private String _getInt(String sIn) {
		if (sIn == null) {
			// A missing copies count shows as "0".
			return "0";
		}
		return sIn;
	}
	
	/**
	 * Missing gives "$0.00"; "1234.5" gives "$1,234.50". A value that is not a number makes
	 * Double.parseDouble throw NumberFormatException, which is not caught here.
	 */
	private String _getMoney(String sIn) {
		if (sIn == null) {
			return "$0.00";
		}

		Double nIn = Double.parseDouble(sIn); 

		return decimalFormat.format(nIn);
	}
	
	private String _getString(String sIn) {
		// Missing values become empty text.
		if (sIn == null) {
			return "";
		}
		return sIn;
	}

	/***
	 * Custom code classes.
	 */
	public class NoWrapParagraphView extends ParagraphView {
		/**
		 * Adds nothing to ParagraphView; its rows still follow the breaks that the child views
		 * return.
		 */
		NoWrapParagraphView (Element elem) {
			super(elem);
		}
	}

	/**
	 * Breaks lines on the X axis using its own state: break1Pos records the first break end it
	 * computes, and break2Pos the first later end past it. Both start at -1 for each new view,
	 * which happens when the render call installs the editor kit again.
	 */
	public class WrapLabelView extends LabelView {
		WrapLabelView (Element elem) {
			super(elem);
		}

		int break1Pos = -1;
		int break2Pos = -1;

		/**
		 * A "\r" inside the span that fits ends the fragment just after it. Otherwise the first
		 * call stores the fitting end and returns a fragment that stops one character before it. A
		 * later call whose end goes past that stored position returns the whole view unbroken. For
		 * example, a first end of 40 gives a fragment ending at 39; a later end of 55 records 55
		 * and returns this view. Other axes use LabelView's own breaking.
		 */
		public View breakView(int axis, int offset, float pos, float len)
		{
		    if( axis == View.X_AXIS ) {
	            checkPainter();
	            Document doc = getDocument();
	            int endOffset = getGlyphPainter().getBoundedPosition( this, offset, pos, len );
	            try {
	          		String text = doc.getText(offset, endOffset-offset);
	          		int index = text.indexOf("\r");
					if( index >= 0 ) {
						GlyphView v = (GlyphView)createFragment(offset, offset+index+1);
						return v;
					}
		        }
		    		catch(BadLocationException e) {
		    		}
	          	
				if( break1Pos == -1 ) 
					break1Pos = endOffset;
				else 
				{
					if( endOffset > break1Pos ) 
					{
						if( break2Pos == -1 ) 
							break2Pos = endOffset;

						return this;
					}
				}	                
 
                GlyphView v = (GlyphView) createFragment(offset, endOffset-1);
                return v;
            }
			return super.breakView(axis, offset, pos, len);
        }
    }

    /**
     * Installing this kit gives each new document views from WrapColumnFactory; the line-break
     * attribute is stripped from the input attributes whenever they are read.
     */
    class WrapEditorKit extends StyledEditorKit {
        ViewFactory defaultFactory = new WrapColumnFactory();
        public ViewFactory getViewFactory() {
            return defaultFactory;
    	}
        public MutableAttributeSet getInputAttributes() {
			MutableAttributeSet mAttrs = super.getInputAttributes();
			mAttrs.removeAttribute(LINE_BREAK_ATTRIBUTE_NAME);
			return mAttrs;
    	}
    }

    /**
     * Maps document elements to views: text whose style is NO_HIT_FORMAT gets a plain LabelView,
     * and all other text gets WrapLabelView. Paragraphs, sections, components and icons get their
     * matching views, and unnamed or unknown elements fall back to LabelView.
     */
    class WrapColumnFactory implements ViewFactory {
        public View create(Element elem) {
	    	String kind = elem.getName();
		    if (kind != null) {
		        if (kind.equals(AbstractDocument.ContentElementName)) {
			        AttributeSet attributes = elem.getAttributes();
			        if (attributes != null && attributes.getAttribute(StyleConstants.NameAttribute) != null
					    && attributes.getAttribute(StyleConstants.NameAttribute).equals(NO_HIT_FORMAT) ) {
						return new LabelView(elem);
			        }
			        else {
						return new WrapLabelView(elem);
			        }
			    }
		        else if (kind.equals(AbstractDocument.ParagraphElementName)) {
				    return new NoWrapParagraphView(elem);
		        }
		        else if (kind.equals(AbstractDocument.SectionElementName)) {
	                return new BoxView(elem, View.Y_AXIS);
		        }
		        else if (kind.equals(StyleConstants.ComponentElementName)) {
      			    return new ComponentView(elem);
		        }
		        else if (kind.equals(StyleConstants.IconElementName)) {
          		    return new IconView(elem);
		        }
			}
			return new LabelView(elem);
		}
	}
}
