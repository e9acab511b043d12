/*
 * Struts link tag that, when imageSrc is set, closes the link with an img element in place of the
 * usual end-tag output. Otherwise LinkTag's own end handling runs.
 */
package com.taltalix.tagext;

import javax.servlet.jsp.JspException;

import org.apache.struts.taglib.html.LinkTag;
import org.apache.struts.util.ResponseUtils;

/**
 * ImageLinkTag tag.
 *
 */


public class ImageLinkTag extends LinkTag {
	protected String imageSrc = null;
    		      
    public String getImageSrc() {
        return imageSrc;
    }
    public void setImageSrc(String imageSrc) {
        this.imageSrc = imageSrc;
    }
    
    /**
     * Generate the required tag.
     */
    public int doEndTag() throws JspException {
       
  	   	// Without imageSrc the parent's doEndTag writes the end of the link, but its return value
  	   	// is replaced by EVAL_PAGE.
  	   	if (imageSrc == null)  {
			super.doEndTag();
  	   	}  	   
  	   	else {
  	    	StringBuffer results = new StringBuffer();
         	// The alt text is the link body text that LinkTag holds in its text field.
         	results.append("<img src=\"" + imageSrc + 
  		   		"\" border=\"0\" alt=\"" + text + "\">");
	   		// The anchor is closed here because LinkTag's end handling, which would close it, is
	   		// skipped in this branch.
	   		results.append("</a>");
			
		   	// Render this element to our writer
			ResponseUtils.write(pageContext, results.toString());
		}

        return (EVAL_PAGE);
    }


}
