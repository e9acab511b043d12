package com.taltalix.tagext;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.RecordData;
import com.taltalix.common.record.Record;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.resources.StringsResource;
import com.taltalix.util.MilDenseTimestamp;

import java.io.IOException;
import java.text.DateFormat;

import javax.servlet.jsp.JspException;

import org.apache.struts.taglib.html.BaseHandlerTag;
import org.apache.struts.taglib.tiles.util.TagUtils;
import org.apache.struts.util.ResponseUtils;

/**
 * This tag displays the header for a record page and renders a few details
 * about a loaded record.  These details include last modified date, create date,
 * number of revisions, and record ID (if available).  If a record is not specified,
 * the "New Record" string will be used as the ID and other fields will not have
 * a value set.
 */

public class RecordHeaderTag extends BaseHandlerTag {

    /** The name of the record bean defined in the request or session. */
    protected String m_sName;
    /**
     * The property of the named bean that holds the record.
     */
    protected String m_sProperty;

    public String getName () {
        return m_sName;
    }

    public void setName (String name) {
        m_sName = name;
    }

    public String getProperty () {
        return m_sProperty;
    }

    public void setProperty (String property) {
        m_sProperty = property;
    }

    /**
     * The record comes from the named bean and property. The ApplicationContext from
     * "milappConnection" is used to translate the labels.
     */
    public int doStartTag () throws JspException {
        Object value = TagUtils.getRealValueFromBean(m_sName, m_sProperty, null, pageContext);
        ApplicationContext appContext = (ApplicationContext) TagUtils.getRealValueFromBean("milappConnection", null, null, pageContext);

        // Without a record, the defaults below are shown: the translated "New Record", "-" for
        // both dates and "0" revisions.
        Record rec;
        String sRecID = StringsResource.Utils.translate(appContext, "New Record");
        String sUpdated = "-";
        String sCreated = "-";
        String sRevisions = "0";

        // The bean value must be a Record or null; any other type throws ClassCastException.
        rec = (Record) value;
        if (rec != null) {
            RecordData data = rec.getData();

            sRecID = rec.getRecordID ().getName(appContext);

            // Fixed fields: 84 = last updated, 83 = created, 85 = number of revisions.
            FieldSpec.Fix updated = data.getFixField (Integer.parseInt("84"));
            FieldSpec.Fix created = data.getFixField (Integer.parseInt("83"));
            FieldSpec.Fix revisions = data.getFixField (Integer.parseInt("85"));

            // The format uses the server JVM's default locale and style, not the request's, and
            // drops the time of day.
            DateFormat dateFormat = DateFormat.getDateInstance ();
            MilDenseTimestamp timestamp = new MilDenseTimestamp(updated.getContent ());
            sUpdated = dateFormat.format(timestamp.toCalendar().getTime());
            timestamp = new MilDenseTimestamp(created.getContent ());
            sCreated = dateFormat.format(timestamp.toCalendar().getTime());
            sRevisions = revisions.getContent ();
        }

        try {
            pageContext.getOut().println("<div class='recordHeader'>");
            pageContext.getOut().println("<span class='recordHeaderValue'>");
            // Record ID and revision count are HTML-filtered. The formatted dates and translated
            // labels are written unfiltered.
            pageContext.getOut().println(ResponseUtils.filter(sRecID));
            pageContext.getOut().println("</span>");
            pageContext.getOut().println("<span class='recordHeaderLabel'>");
            pageContext.getOut().println(StringsResource.Utils.translate(appContext, "Updated:"));
            pageContext.getOut().println("</span>");
            pageContext.getOut().println("<span class='recordHeaderValue'>");
            pageContext.getOut().println(sUpdated);
            pageContext.getOut().println("</span>");
            pageContext.getOut().println("<span class='recordHeaderLabel'>");
            pageContext.getOut().println(StringsResource.Utils.translate(appContext, "Created:"));
            pageContext.getOut().println("</span>");
            pageContext.getOut().println("<span class='recordHeaderValue'>");
            pageContext.getOut().println(sCreated);
            pageContext.getOut().println("</span>");
            pageContext.getOut().println("<span class='recordHeaderLabel'>");
            pageContext.getOut().println(StringsResource.Utils.translate(appContext, "Revisions:"));
            pageContext.getOut().println("</span>");
            pageContext.getOut().println("<span class='recordHeaderValue'>");
            pageContext.getOut().println(ResponseUtils.filter(sRevisions));
            pageContext.getOut().println("</span>");
            pageContext.getOut().println("</div>");
        }
        catch (IOException ioe) {
            // The failure is printed only to stderr. SKIP_BODY is still returned, so the tag body
            // is never evaluated.
            ioe.printStackTrace();
        }

        return SKIP_BODY;
    }

}
