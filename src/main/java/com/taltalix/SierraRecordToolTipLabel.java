/*
 * Renders a hover tooltip for a patron record as an HTML page. The label registers itself with
 * Swing's shared tooltip manager, so each hover calls getToolTipText. That method fetches the
 * record's citation fields through a profile manager that is looked up lazily and shared by every
 * instance, then sorts and filters the fields into a two-column table of label and value rows.
 * Static state, read by the first constructor call, decides whether a signature image can be
 * shown, and setSignature must run before the tooltip appears for that image and its scaled size
 * to be used. Right-to-left layouts reuse the same rows with their two cells swapped.
 */
package com.taltalix;

import com.creamtec.ajaxswing.AjaxSwingManager;
import com.taltalix.browse2.RecordToolTip;
import com.taltalix.millennium_ws_client.RetrieveMillenniumWSBean;
import com.taltalix.record.PatronRecord;
import com.taltalix.record.RecordType;
import com.taltalix.record.WorkRec;
import com.taltalix.record2.PatronName;
import com.taltalix.record2.RecordKey;
import com.taltalix.recordprofile.Citation;
import com.taltalix.recordprofile.CitationResponse;
import com.taltalix.recordprofile.Field;
import com.taltalix.recordprofile.PatronProfileUtil;
import com.taltalix.recordprofile.ProfileUtil;
import com.taltalix.recordprofile.RecordProfileManager;

import java.awt.Image;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

public class SierraRecordToolTipLabel extends JLabel
{
    /**
     * Matches one two-cell table row; groups 1 to 4 are the opening tr, the label cell, the value
     * cell and the closing tr. It is used only for the right-to-left swap, and any text that is
     * not a matching row is not copied to the output.
     */
    private static final Pattern TOOLTIP_PATTERN = Pattern.compile("(<tr>)(<td[^>]*?>.*?</td>)(<td[^>]*?>.*?</td>)(</tr>)");
    private static final int TOOLTIP_PATTERN_GROUP_COUNT = 4;
    /**
     * Static and filled lazily by getRecordProfileManager, so every label shares one lookup.
     */
    private static RecordProfileManager m_recordprofileManager;
    public WorkRec m_record;
    private String m_sUrl = null;
    private String m_sDate = null;
    private int m_iImageWidth = 0;
    private int m_iImageHeight = 0;
    /**
     * Set once a permission warning has been queued, so repeated hovers over the same record show
     * the dialog only once; setRecord clears it for the next record.
     */
    private boolean m_bPermissionWarned = false;
    /**
     * Computed on the first constructor call only; later instances reuse the value.
     */
    private static boolean m_bShowSignature = false;
    private static boolean m_bInited = false;
    
    public static milstring m_String = milstring.getInstance();

    private static final int TOOLTIP_FIELD_LENGTH = 80; // Desired
															// characters per
														// line
    private static final String FIELD_DEL = " \u00b7 ";
    private static final String PATRON_SIGNATURE_MSTR = m_String.getString("Patron Signature");
    private static final String ADDRESS_MSTR = "Address";

    public SierraRecordToolTipLabel() {
	// The options and the has_signature string are read on the first construction only; signatures
	// need both the option on and a non-empty has_signature value.
	if (!m_bInited) {
	    loginOptions options = optionscache.getInstance();
	    m_bShowSignature = options.getBooleanValue(OptionKey.PATRON_SIGNATURE)
		    && EOFactory.getEOString("has_signature", "").compareTo("") != 0;
	    m_bInited = true;
	}

	// Registering is what makes Swing call getToolTipText on hover, even though no tooltip text is
	// ever set on the label.
	ToolTipManager.sharedInstance().registerComponent(this);
    }

    public void setRecord(WorkRec record) {
	m_record = record;
	m_bPermissionWarned = false;
    }

    public WorkRec getRecord() {
	return m_record;
    }

    /**
     * Create the record tooltip for this label
     */
    @Override
    public JToolTip createToolTip() {
	return new RecordToolTip();
    }

    /**
     * Looks up the bean named recordprofileManager once and caches it in the static field, so
     * later calls and other instances get the same object.
     */
    public RecordProfileManager getRecordProfileManager() {
	if (m_recordprofileManager == null) {
	    RetrieveMillenniumWSBean beanFinder = new RetrieveMillenniumWSBean();
	    m_recordprofileManager = (RecordProfileManager) beanFinder
		    .findBeanByName("recordprofileManager");
	}
	return m_recordprofileManager;
    }

    /**
     * Returns null, which shows no tooltip, for a missing record, a patron record the user may
     * neither view nor edit, or a citation lookup with no entries or no fields.
     */
    public String getToolTipText() {
	WorkRec record = getRecord();
	int note = 0, message = 0, telephone = 0;
	boolean isLTR = computil.getDefaultComponentOrientation().isLeftToRight();

	if (record == null) {
	    return null;
	}
	
	if (record.getRecordType() == RecordType.PATRON) {
	    user currentUser = user.getCurrentUser();
	    boolean hasViewPatron = currentUser.hasAuthorization(161);
	    boolean hasEditPatron = currentUser.hasAuthorization(164);
	    if (!hasViewPatron && !hasEditPatron) {
		// The dialog is skipped in the web skin when AjaxSwing is running, and it is posted with
		// invokeLater so it opens after this tooltip request has returned.
		if(!m_bPermissionWarned && (!AppContext.isWebSkin() || !AjaxSwingManager.isAjaxSwingRunning())) {
		    m_bPermissionWarned = true;
		    Runnable r = new Runnable() {
			public void run() {
			    milmsgbox dlg = new milmsgbox("Warning", milmsgbox.WARNING_DIALOG);
			    dlg.addMessage(m_String.getString("You do not have permission to view this content. Please contact an administrator for assistance."));
			    dlg.showDialog(AppContext.getAppContext().getMainPanel());
			}
		    };
		    SwingUtilities.invokeLater(r);
		}
		return null;
	    }
	}
	    

	String sRecordId = record.getRecordID().toString();
	RecordKey recordKey = new RecordKey(sRecordId);
	com.taltalix.record2.RecordType recordType = recordKey.getRecordType();
	RecordProfileManager recProfManager = getRecordProfileManager();

	CitationResponse response = recProfManager.getCitations(
		Collections.singleton(recordKey),
		ProfileUtil.getProfileMap("+=sierradetail"));

	StringBuilder sb = new StringBuilder();
	sb.append("<html><body>");

	// Adding raw entry fields to tool tip format
	if (response.getEntries().isEmpty()) {
	    return null;
	}

	// Only the first citation is used, since a single key was requested.
	Citation citation = response.getEntries().iterator().next();
	Collection<Field> lFields = citation.getFields();
	if (lFields == null || lFields.isEmpty()) { return null; }
	// The map gives keyed access to the name and address parts, while the sorted copy decides the
	// order of the rows.
	Map<String, String> hFields = ProfileUtil.fieldsToMap(lFields, true);

	ArrayList<Field> sFields = new ArrayList<Field>();
	sFields.addAll(lFields);
	Collections.sort(sFields, new FieldComparator(recordType));
	
	String sTitle = null;
	// The title is built from the name fields, which is why fields whose code contains name are
	// skipped in the row loop.
	PatronName patronName = PatronProfileUtil.patronNameForFields(hFields);
	sTitle = SierraGUIUtils.formatPatronName(patronName);

	boolean addr_added = false;
	String lastline = "";
	String address_line1;
	String address_line2;
	String rawAddress = extractRawAddress(record);
	if (!rawAddress.isEmpty()) {
	    address_line1 = buildFirstLineFromRawAddress(rawAddress);
	    address_line2 = buildSecondLineFromRawAddress(rawAddress);
	}
	else {
	    address_line1 = hFields.get("address_street");
	    address_line2 = hFields.get("address_line2");
	    address_line2 = address_line2 != null && address_line2.equalsIgnoreCase("null") ? null : address_line2;
	    String city = hFields.get("address_city"), region = hFields.get("address_region"), postal = hFields.get("address_postal"), country = hFields.get("address_country");

	    // Joins whichever parts are present: city Springfield, region IL, postal 62701 and no
	    // country give Springfield, IL 62701.
	    if (validString(city)) {
		lastline += city;
	    }
	    if (validString(region)) {
		lastline += (lastline.length() > 0 ? ", " + region : region);
	    }
	    if (validString(postal)) {
		lastline += (lastline.length() > 0 ? " " + postal : postal);
	    }
	    if (validString(country)) {
		lastline += (lastline.length() > 0 ? ", " + country : country);
	    }

	    // With no second street line the city line takes its place; both variables then hold the
	    // same reference, which the != check in the loop uses to avoid printing it twice.
	    if (address_line2 == null || address_line2.trim().length() == 0)
		address_line2 = lastline;
	}

	if (!isLTR)
		sb.append("<div align=\"right\">");

	    sb.append("<font size=+1>");
	sb.append(sTitle != null && !sTitle.equalsIgnoreCase("null") ? escapeHtml(sTitle) : "");
	sb.append("</font>");

	if (!isLTR)
		sb.append("</div>");
	else
	    sb.append("<br/>");

	if (!isLTR)
		sb.append("<div align=\"right\">");
	    sb.append("<font size=-2>[");
	    sb.append(recordKey.toPublicString());
	    sb.append("]</font>");

	if (!isLTR)
		sb.append("</div>");

	    if (!isLTR)
		sb.append("<table align=\"right\">");
	    else
		sb.append("<table>");

		// At the moment patrons only need a string list.
		StringBuilder sb_tmp = new StringBuilder();
		ArrayList<String> fieldCodes;
		// Only field codes in the patron string list become rows; all other codes are skipped.
		fieldCodes = FieldComparator.getStringListForRecordType(com.taltalix.record2.RecordType.PATRON);
	    for (Field field : sFields) {
		if (!fieldCodes.contains(field.getCode())) {
		    continue;
		}

		String value = RecordToolTip.getSubFieldValue(recordType, field.getCode(), field.getData());
		if (value == null || field.getCode().contains("name")) {
		    continue;
		}
		    
		// Every address field code reaches this block, so addr_added lets the full address appear
		// once, at the position of the first address field in sort order.
		if (field.getCode().contains("address")) {
		    if (addr_added) {
			continue;
		    }

		    sb_tmp.append("<tr>");
		    sb_tmp.append("<td>");
		    sb_tmp.append("<font size=-1>");
		    String addrLabel = RecordToolTip.getSubFieldLabel(recordType, "address");
		    sb_tmp.append(addrLabel == null ? ADDRESS_MSTR : addrLabel);
		    sb_tmp.append("</font></td><td>");
		    sb_tmp.append(address_line1 != null ? escapeHtml(address_line1) : "");
		    sb_tmp.append("</td></tr>");

		    if (address_line2 != null && address_line2.length() > 0) {
			sb_tmp.append("<tr>");
			sb_tmp.append("<td>");
			sb_tmp.append("<font size=-1>");
			sb_tmp.append("");
			sb_tmp.append("</font></td><td>");
			sb_tmp.append(escapeHtml(address_line2));
			sb_tmp.append("</td></tr>");
		    }

		    if (lastline != null && lastline.length() > 0 && lastline != address_line2) {
			sb_tmp.append("<tr>");
			sb_tmp.append("<td>");
			sb_tmp.append("<font size=-1>");
			sb_tmp.append("");
			sb_tmp.append("</font></td><td>");
			sb_tmp.append(escapeHtml(lastline));
			sb_tmp.append("</td></tr>");
		    }
		    addr_added = true;
		}
		else {
		    // The signature row and its date row go just before the home_library field's own row,
		    // and only when setSignature stored a usable image URL.
		    if (m_bShowSignature && m_sUrl != null && field.getCode().contains("home_library")) {
			sb_tmp.append("<tr>");
			sb_tmp.append("<td>");
			sb_tmp.append("<font size=-1>");
			sb_tmp.append(PATRON_SIGNATURE_MSTR);
			sb_tmp.append("</font></td><td>");
			sb_tmp.append("<img src=\"");
			sb_tmp.append(escapeHtml(m_sUrl));
			sb_tmp.append("\" alt=\"\" ");
			sb_tmp.append(new StringBuilder().append("width=\"").append(m_iImageWidth).append("\" ").toString());
			sb_tmp.append(new StringBuilder().append("height=\"").append(m_iImageHeight).append("\">").toString());
			sb_tmp.append("</td></tr>");

			_print(sb_tmp, RecordToolTip.getSubFieldLabel(com.taltalix.record2.RecordType.PATRON, "Signature Date"), 
			    m_sDate);
		    }
		    
		    // The label appears on the first row only; the fourth note prints ... and later notes
		    // add nothing, while each value is cut to three lines of text.
		    if (field.getCode().equals("note")) { // At most 3 notes, then "..."
			++note;
			if (note <= 4) {
			    _print(sb_tmp, note == 1 ? RecordToolTip.getSubFieldLabel(recordType, field.getCode()) : "", 
				note <= 3 ? RecordToolTip.getSubFieldValue(recordType, field.getCode(), field.getData()) :
				"...", 3);
			}
		    }
		    else if (field.getCode().equals("message")) {
			// Same limits as for notes: three rows, the label on the first, then one ... row.
			++message;
			if (message <= 4) {
			    _print(sb_tmp, message == 1 ? RecordToolTip.getSubFieldLabel(recordType, field.getCode()) : "", 
				message <= 3 ? RecordToolTip.getSubFieldValue(recordType, field.getCode(), field.getData()) :
				"...", 3);
			}
		    }
		    else if (field.getCode().equals("telephone")) {
			// Only the first telephone field is shown.
			++telephone;
			if (telephone <= 1) {
			    _print(sb_tmp, RecordToolTip.getSubFieldLabel(recordType, field.getCode()), 
				RecordToolTip.getSubFieldValue(recordType, field.getCode(), field.getData()));
				
			}
		    }
		    else {
			_print(sb_tmp, RecordToolTip.getSubFieldLabel(recordType, field.getCode()), 
			    RecordToolTip.getSubFieldValue(recordType, field.getCode(), field.getData()));
		    }
		}
	    }

	    // help GC
	    hFields.clear();
	    lFields.clear();
	    sFields.clear();

	    // For right-to-left text each tr gets align=right and its cells are swapped so the label
	    // sits on the right; the table tag itself was right-aligned earlier.
	    if (!isLTR) {
		Matcher m = TOOLTIP_PATTERN.matcher(sb_tmp.toString());
		StringBuilder tableContent = new StringBuilder();
		while (m.find()) {
		    if (m.groupCount() == TOOLTIP_PATTERN_GROUP_COUNT) {
			tableContent.append(m.group(1).replaceAll(">", " align=\"right\">"));
			// swap the two columns for rtl language support
			tableContent.append(m.group(3));
			tableContent.append(m.group(2));
			tableContent.append(m.group(4));
		    } else {
			System.err.println("encountered invalid table format!");
		    }
		}
		sb.append(tableContent.toString());
	    } else {
		sb.append(sb_tmp.toString());
	    }
	sb.append("</table>");
	sb.append("</body></html>");

	// Keep the tooltip visible for 24 seconds
	javax.swing.ToolTipManager.sharedInstance().setDismissDelay(24000);
	return sb.toString();
    }

    /**
     * Does nothing when signatures are off. Otherwise it loads the image into an ImageIcon to
     * learn its size; a blank or malformed URL, a ClassCastException or a non-positive size clears
     * m_sUrl so no signature row is shown.
     */
    public void setSignature(String sUrl, String sDate) {
	if (!m_bShowSignature) { return; }

	m_sUrl = sUrl;
	if (m_sUrl == null || m_sUrl.trim().length() == 0) {
	    m_sUrl = null;
	    return;
	}

	// A missing date or the literal text null is stored as empty, so the date row still prints,
	// but blank.
	if (sDate == null || sDate.compareTo("null") == 0) {
	    m_sDate = "";
	} else {
	    m_sDate = datefield.format(sDate, true);
	}

	URL url = null;
	try {
	    url = new URL(sUrl);
	} catch (MalformedURLException m) {
	    System.out.println("bad Url requested");
	    m_sUrl = null;
	    iiilog.sysprint("SierraRecordToolTipLabel:setSignature:badURL" + sUrl);
	    m_iImageHeight = 0;
	    m_iImageWidth = 0;
	    return;
	}
	ImageIcon imageIcon = null;
	try {
	    imageIcon = new ImageIcon(url, sUrl);
	    imageIcon.getImage().flush();
	} catch (ClassCastException c) {
	    new Exception().printStackTrace();
	    m_sUrl = null;
	    m_iImageHeight = 0;
	    m_iImageWidth = 0;
	    return;
	}
	Image image = imageIcon.getImage();
	int imgW = image.getWidth(this);
	int imgH = image.getHeight(this);

	if (imgW <= 0 || imgH <= 0) {
	    m_sUrl = null;
	    iiilog.sysprint("SierraRecordToolTipLabel:setSignature:invalidSignatureImage" + sUrl);
	    m_iImageHeight = 0;
	    m_iImageWidth = 0;
	    return;
	}

	// Scales to fit 300 wide and then 50 high, keeping the aspect ratio with integer division:
	// 600x200 becomes 300x100, then 150x50.
	if (imgW >= 300) {
	    imgH = (imgH * 300) / imgW;
	    imgW = 300;
	}

	if (imgH > 50) {
	    imgW = (imgW * 50) / imgH;
	    imgH = 50;
	}
	m_iImageWidth = imgW;
	m_iImageHeight = imgH;
    }

    /**
     * Rejects null, blank text, and the literal text null, which is also treated as missing.
     */
    private boolean validString(String str) {
	return str != null && !str.equalsIgnoreCase("null") && str.trim().length() > 0;
    }

    /**
     * A lines value of zero or less disables truncation; with 3 lines a 300-character value is cut
     * to its first 237 characters plus ..., 240 in all. A null value adds no row, and the label is
     * inserted as given while the value is escaped.
     */
    private void _print(StringBuilder sb, String sLabel, String sData, int lines) {
	if (sData != null) {
	    if (lines > 0 && sData.length() > lines * TOOLTIP_FIELD_LENGTH) {
		sData = sData.substring(0, (lines * TOOLTIP_FIELD_LENGTH) - 3) + "...";
	    }

	    sb.append("<tr><td valign=\"top\">");
	    sb.append(sLabel);
	    sb.append("</td><td valign=\"top\">");
	    sb.append(escapeHtml(sData));
	    sb.append("</td></tr>");
	}
    }

    /**
     * Replaces the five HTML-special characters so field data cannot break the tooltip markup or
     * the row pattern; null passes through as null.
     */
    private static String escapeHtml(String s) {
	if (s == null) {
	    return null;
	}
	StringBuilder out = new StringBuilder(s.length());
	for (int i = 0; i < s.length(); i++) {
	    char c = s.charAt(i);
	    switch (c) {
	    case '&': out.append("&amp;"); break;
	    case '<': out.append("&lt;"); break;
	    case '>': out.append("&gt;"); break;
	    case '"': out.append("&quot;"); break;
	    case '\'': out.append("&#39;"); break;
	    default: out.append(c);
	    }
	}
	return out.toString();
    }

    private void _print(StringBuilder sb, String sLabel, String sData) {
	_print(sb, sLabel, sData, -1);
    }
    
    /**
     * Returns an empty string, not null, when the record is not a PatronRecord or has no first
     * address, which sends getToolTipText to the field-based address.
     */
    private String extractRawAddress(WorkRec patronRecord) {
	String address = 
		 patronRecord != null &&
		 patronRecord instanceof PatronRecord &&
		((PatronRecord)patronRecord).getAddress1() != null ? ((PatronRecord)patronRecord).getAddress1() : "";

	return address;
    }

    private String buildFirstLineFromRawAddress(String rawAddress) {
	return rawAddress.split("\\$")[0];
    }

    /**
     * Joins every $-separated part after the first with single spaces; with no $ it returns an
     * empty string, and no second address row is printed.
     */
    private String buildSecondLineFromRawAddress(String rawAddress) {
	String[] addressParts = rawAddress.split("\\$");
	StringBuilder secondline = new StringBuilder("");
	if (addressParts.length > 1) {
	    // skip first index, as first index is line1
	    for (int i = 1; i < addressParts.length; i++) {
		secondline.append(addressParts[i]);

		if (i < addressParts.length - 1) {
		    secondline.append(" ");
		}
	    }
	}

	return secondline.toString();
    }

}
