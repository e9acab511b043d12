/*
 * Struts JSP tag that writes a date as a month select, a day select and a year text input when the
 * tag ends. The current values come from a DateFieldBean looked up by the tag's name and property.
 * Each field's name is the indexed bean path followed by a month, day or year suffix. In readonly
 * mode each select lists only its chosen option and the year input gets a readonly attribute. A
 * value of zero means blank.
 */
package com.taltalix.tagext;

import java.io.IOException;

import javax.servlet.jsp.JspException;

import org.apache.struts.taglib.html.BaseInputTag;
import org.apache.struts.util.RequestUtils;

/**
 * A tag to display a date field prompt.
 *
 */
public class DateFieldTag extends BaseInputTag {
    /**
     * Suffixes appended to the indexed name to form each field's request parameter name.
     */
    private String m_sMonthName = "month";
    private String m_sDayName = "day";
    private String m_sYearName = "year";
    private String m_sName;
    private int m_nMonth = 0;
    private int m_nDay = 0;
    private int m_nYear = 0;
    
    public String getMonthName() {
        return m_sMonthName;
    }
    
    public String getDayName() {
        return m_sDayName;
    }
    
    public String getYearName() {
        return m_sYearName;
    }

    /**
     * The bean is looked up again on every call. A lookup failure returns 0, and a bean that is
     * not a DateFieldBean throws ClassCastException.
     */
    public int getDay() {
        try {
            Object obj = RequestUtils.lookup(pageContext, getName(), getProperty(), null);
            
            System.out.println("day obj = " + obj);
			
			DateFieldBean dateBean = (DateFieldBean)
			    RequestUtils.lookup(pageContext, getName(), getProperty(), null);
			
			return dateBean.getDay();
		} catch (JspException je) {
		    je.printStackTrace();
			return 0;
		}
    }

    public int getMonth() {
        try {
			DateFieldBean dateBean = (DateFieldBean)
			    RequestUtils.lookup(pageContext, getName(), getProperty(), null);
			
			return dateBean.getMonth();
		} catch (JspException je) {
		    je.printStackTrace();
			return 0;
		}
    }

    /**
     * A failed lookup returns 0, the blank value, so the year box then stays blank.
     */
    public int getYear() {
        try {
			DateFieldBean dateBean = (DateFieldBean)
			    RequestUtils.lookup(pageContext, getName(), getProperty(), null);
			
			return dateBean.getYear();
		} catch (JspException je) {
		    je.printStackTrace();
			return 0;
		}
    }
    
    /**
     * 0 and any value outside 1 to 12 give an empty label, which serves as the blank option.
     */
    public String getMonthDisplay(int i) {
        switch (i) {
            case 0:
                return "";
            case 1:
                return "Jan";
            case 2:
                return "Feb";
            case 3:
                return "Mar";
            case 4:
                return "Apr";
            case 5:
                return "May";
            case 6:
                return "Jun";
            case 7:
                return "Jul";
            case 8:
                return "Aug";
            case 9:
                return "Sep";
            case 10:
                return "Oct";
            case 11:
                return "Nov";
            case 12:
                return "Dec";
        }
        
        return "";
    }
    
    /**
     * Bean name used for every lookup, held in this tag's own field.
     */
    public String getName() {
        return m_sName;
    }
    
    public void setName(String sName) {
        m_sName = sName;
    }
    
    /**
     * Parses the number between the first '[' and the first ']'. For "items[3]." it returns 3. A
     * name without brackets makes substring throw.
     */
    public int getIndex() {
        String sName = getIndexedName();
        int nStart = sName.indexOf('[');
        int nEnd = sName.indexOf(']');
        
        return Integer.parseInt(sName.substring(nStart + 1, nEnd));
    }
    
    /**
     * A non-empty property gives "property." so the suffix reads as a nested path. Otherwise the
     * bean name is returned unchanged.
     */
    private String getIDName() {
        String sProperty = getProperty();
        
        if (sProperty != null && sProperty.length() > 0) {
            return sProperty + ".";
        }
        
        return getName();
    }
    
    /**
     * When indexed, prepareIndex builds the name with the current iteration index. If that fails,
     * or when the tag is not indexed, the plain getIDName value is used.
     */
    public String getIndexedName() {
        if (getIndexed()) {
            try {
                StringBuffer indexedName = new StringBuffer();
				prepareIndex(indexedName, getIDName());
				return indexedName.toString();
			} catch (JspException je) {
			    je.printStackTrace();
			}
        }
        
		return getIDName();
    }
    
    /**
     * Writes options 0 to 31, with 0 shown as a blank label. In readonly mode only the option
     * equal to the bean's day is written. Returns false only when writing fails.
     */
    public boolean displayDay() {
		try {
			pageContext.getOut().println("<select name=\"" +
				getIndexedName() + getDayName() + "\"" +
			    displayOnchange() + displayStyleId(".day") + displayStyleClass("Day") + ">");
			
			int nDay = getDay();

            // include blank option
			for (int i = 0; i <= 31; i++) {
				// Only include the actual date in readonly mode
				if (!getReadonly() || i == nDay) {
					pageContext.getOut().println("\t<option " +
						((nDay == i) ? "selected " : "") +
						"value=\"" + String.valueOf(i) + "\">" +
						((i > 0) ? String.valueOf(i) : "") + "</option>");
				}
			}

			pageContext.getOut().println("</select>");

			return true;
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		return false;
	}

	/**
	 * Works like displayDay over 0 to 12 with short month labels, and also writes a value
	 * attribute on the select.
	 */
	public boolean displayMonth() {
		try {
			pageContext.getOut().println("<select name=\"" +
				getIndexedName() + getMonthName() + "\" value=\"" + getMonth() + "\"" +
			    displayOnchange() + displayStyleId(".month") + displayStyleClass("Month") + ">");

			int nMonth = getMonth();

			for (int i = 0; i <= 12; i++) {
				// Only include the actual month in readonly mode
				if (!getReadonly() || i == nMonth) {
					pageContext.getOut().println("\t<option " +
						((nMonth == i) ? "selected " : "") +
						"value=\"" + String.valueOf(i) + "\">" +
						getMonthDisplay(i) + "</option>");
				}
			}

			pageContext.getOut().println("</select>");

			return true;
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		return false;
	}

	public boolean displayYear() {
		try {
			// A year of 0 writes an empty value, so the box shows blank.
			pageContext.getOut().println("<input type=\"text\" name=\"" +
				getIndexedName() + getYearName() + "\" value=\"" +
			    ((getYear() != 0)? String.valueOf(getYear()) : "") + "\"" +
				displayOnchange() + displayReadonly() + displayStyleId(".year") + displayStyleClass("Year") + ">");
 
			return true;
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		return false;
	}
    
    private String displayReadonly() {
		boolean bReadOnly = getReadonly();
		
		if (bReadOnly) {
			return " readonly=\"true\"";
		}

		return "";
	}

	private String displayOnchange() {
		String sOnchange = getOnchange();

		if (sOnchange == null || sOnchange.equals("")) {
			return "";
		}

		return " onchange=\"" + sOnchange + "\"";
	}

	/**
	 * Writes the styleClass as the class attribute, or nothing when it is null or empty.
	 */
	private String displayStyleClass(String sAppend) {
		String sStyleId = getStyleClass();

		if (sStyleId == null || sStyleId.equals("")) {
			return "";
		}

		return " class=\"" + sStyleId + "\"";
	}

	/**
	 * The suffix gives each field its own id: styleId "dob" yields "dob.month", "dob.day" and
	 * "dob.year".
	 */
	private String displayStyleId(String sAppend) {
		String sStyleId = getStyleId();

		if (sStyleId == null || sStyleId.equals("")) {
			return "";
		}

		return " id=\"" + sStyleId + sAppend + "\"";
    }

	/**
	 * <p>Render the month, day and year fields.</p>
     */
    public int doEndTag() throws JspException {
        // The call order fixes the output order. The boolean results are ignored, and EVAL_PAGE
        // lets the rest of the page run.
        displayMonth();
        displayDay();
        displayYear();
        
        return (EVAL_PAGE);
    }
    
}
