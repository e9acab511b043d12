/*
 * JSP tag that writes one value from a Record found by name and property, formatted by the type
 * attribute and wrapped in preData and postData. The spec chooses the source. A leading 't' finds
 * a field through FieldFinder using the spec's second character. A leading '^' collects the
 * record's links of the record type named by the rest of the spec. Nothing is written when the
 * record is missing, belongs to a record type other than recordType, or the formatted value is
 * empty.
 */
package com.taltalix.tagext;

import com.taltalix.common.fields.FieldFinder;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.record.Record;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.record.RecordType;

import java.io.IOException;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.log4j.Logger;
import org.apache.struts.util.RequestUtils;
import org.apache.struts.util.ResponseUtils;

public class FieldSpecTag extends BodyTagSupport {
    private static Logger log = Logger.getLogger("com.taltalix.tagext.FieldSpecTag");
    protected String name;
    protected String property;
    protected String m_sSpec;
    /**
     * An empty type, the default, writes the field content as plain escaped text.
     */
    protected String m_sType = "";
    protected String m_sRecordType;
    protected String m_sPreData = "";
    protected String m_sPostData = "";
    
  public String getName() {
      return name;
  }

    public void setName(String name) {
        this.name = name;
    }
    
    public String getProperty() {
        return property;
    }
    
    public void setProperty(String property) {
        this.property = property;
    }
    
    public void setSpec(String sSpec) {
        m_sSpec = sSpec;
    }
    
    public String getSpec() {
        return m_sSpec;
    }
    
	public void setType(String sType) {
        m_sType = sType;
    }
    
    public String getType() {
        return m_sType;
    }
    
    public void setRecordType(String sRecordType) {
        m_sRecordType = sRecordType;
    }
    
    public String getRecordType() {
        return m_sRecordType;
    }

	public void setPreData(String sPreData) {
		m_sPreData = sPreData;
	}
    
	public String getPreData() {
        return m_sPreData;
    }
    
	public void setPostData(String sPostData) {
        m_sPostData = sPostData;
    }
    
	public String getPostData() {
        return m_sPostData;
    }

    private ApplicationContext getAppContext() {
        try {
			return (ApplicationContext)RequestUtils.lookup(pageContext,
                "milappConnection",
				null, null);
		} catch (JspException je) {
		    je.printStackTrace();
			return null;
		}
    }

    private Record getRecord() {
		try {
			return (Record)RequestUtils.lookup(pageContext, getName(), getProperty(), null);
		} catch (JspException je) {
		    je.printStackTrace();
			return null;
		}
	}
    
    public void displayField() {
        log.debug("getting spec " + getSpec());
        
        String sField = null;
        List lData = null;

        Record rec = getRecord();
        if (rec == null) {
            return;
        }
        
        // A null recordType accepts any record. Otherwise it must equal the record's type
        // identifier.
        if (getRecordType() != null &&
            !getRecordType().equals(rec.getRecordType().getIdentifier())) {
            return;
        }
        
        if (getSpec() != null) {
            // The spec must be non-empty, and a 't' spec needs a second character, or charAt
            // throws.
            if (getSpec().charAt(0) == 't') {
                FieldSpec fld = FieldFinder.createFinder(getSpec().charAt(1)).findField(rec.getData());
                
                if (fld != null) {
                    sField = fld.getContent();
                }
            } else if (getSpec().charAt(0) == 'f') {
            } else if (getSpec().charAt(0) == '^') {
                lData = rec.getData().getLinks().getLinksOfType(RecordType.getRecordType(getSpec().substring(1)));
            }
        }

        StringBuffer sData = new StringBuffer();
        
        // "xml" writes a fixed notice, "image" writes an img element with the field as its source,
        // and "count" writes the number of links. Any other type writes the field text.
        // ResponseUtils.filter escapes HTML special characters in the field content.
        if (getType().equals("xml")) {
            sData.append("<b>Metadata not supported</b>");
        } else if (getType().equals("image")) {
			if (sField != null) {
			    sData.append("<img src=\"" + ResponseUtils.filter(sField) + "\"/>");
			}
		} else if (getType().equals("count")) {
            if (lData != null) {
                // An empty link list still writes "0", because the buffer is then not empty.
                sData.append(lData.size());
            }
        } else if (sField != null) {
			sData.append(ResponseUtils.filter(sField));
		}
  	    // Leaving early also suppresses preData and postData, so no wrapper appears around an
  	    // empty value.
  	    if (sData.toString().equals("")) {
  	        return;
  	    }
  	    
  	    sData.insert(0, getPreData());
  	    sData.append(getPostData());
  	    
        try {
			pageContext.getOut().println(sData.toString());
		} catch (IOException ioe) {
		    ioe.printStackTrace();
		}
  }

	/**
	 * <p>End this tag, rendering remaining HTML.</p>
     */
    public int doEndTag() throws JspException {
        // Output goes straight to the page writer. The tag body is not written here.
        displayField();
        
        return (EVAL_PAGE);
    }
  
}
