/*
 * Renders an editable name as HTML: a select for the name type, a span with one text field for an
 * organization name, a span with last, first and middle fields, and a script that shows only the
 * span matching the selected type. Initial values come from a NameFieldBean read from the bean
 * given by name and property. Each control is named name.property.label, so the submitted fields
 * address that bean's setters. Element ids and the script function name are all built from
 * styleId, and the select, the spans and the script find one another through those derived ids.
 */
package com.taltalix.tagext;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.resources.StringsResource;

import java.io.IOException;

import javax.servlet.jsp.JspException;

import org.apache.struts.taglib.html.BaseInputTag;
import org.apache.struts.taglib.tiles.util.TagUtils;
import org.apache.struts.util.RequestUtils;
import org.apache.struts.util.ResponseUtils;

public class NameFieldTag extends BaseInputTag 
{  
    /**
     * The three type values serve as option values, as bean types and, for the first two, as id
     * suffixes for the two spans.
     */
    public static String ORGANIZATION = "organization";    
    public static String PERSONAL = "personal";
    public static String UNKNOWN = "unknown";    

    private String m_sType;
    private String m_sLast;
    private String m_sFirst;
    private String m_sMiddle;
    private String m_sOrganization;
    
    /**
     * Bean name that, together with the inherited property, locates the NameFieldBean and prefixes
     * every field name.
     */
    protected String name;
    
    /**
     * Translates a label through StringsResource using the application context stored under
     * "milappConnection"; if that lookup throws, the text "ERROR" is shown in its place.
     */
    protected String getMessage(String sKey)
    {
        try
        {
            ApplicationContext appContext = (ApplicationContext) TagUtils.getRealValueFromBean("milappConnection", null, null, pageContext);
            return StringsResource.Utils.translate(appContext, sKey);
        }
        catch (JspException jse)
        {
            jse.printStackTrace();
        }
        
        return "ERROR";
    }
    
    /**
     * Looks up the bean name in any scope and reads property from it; a lookup failure is printed
     * and gives null, which getBeanOrDefault replaces with an empty bean.
     */
    public NameFieldBean getNameFieldBean()
    {
        try
        {
            return (NameFieldBean)RequestUtils.lookup(pageContext, getName(), getProperty(), null);  
        }
        catch (JspException je)
        {
            je.printStackTrace();
            return null;
        }
    }
    
    public String getLast()
    {
        System.out.println("GETLAST" + getNameFieldBean().getLast());
        return getNameFieldBean().getLast();
    }
    public String getFirst()
    {
        return getNameFieldBean().getFirst();
    }
    public String getMiddle()
    {
        return getNameFieldBean().getMiddle();
    }
    public String getOrganization()
    {
        return getNameFieldBean().getOrganization();
    }
    public String getType()
    {
        return getNameFieldBean().getType();
    }
    
    /**
     * Emits two script blocks: the first loads webapp.js, the second sets the initial visibility
     * of the two spans and defines update<styleId>, which the select's onchange calls. With
     * styleId "owner" the spans are ownerpersonal and ownerorganization, the select is owner and
     * the function is updateowner. The emitted code relies on setVisible and getObjById being
     * available in the browser.
     */
    private String displayJavascript()
    {
        StringBuffer sb = new StringBuffer();
        
        sb.append("<script language=\"javascript1.2\" type=\"text/javascript\" src=\"webapp.js\"></script>\n");
        sb.append("<script type=\"text/javascript\" language=\"javascript\">\n");
        
        // The select preselects the bean's type, so on load only the matching span is shown.
        String sType = getBeanOrDefault().getType();
        // These calls run as soon as the browser reads the script, so the script has to follow
        // both spans in the output; doEndTag writes it after them.
        sb.append("setVisible('" + getStyleId(PERSONAL) + "', " + PERSONAL.equals(sType) + ");\n");
        sb.append("setVisible('" + getStyleId(ORGANIZATION) + "', " + ORGANIZATION.equals(sType) + ");\n");
        
        sb.append("function update" + getStyleId() + "()\n");       
        sb.append("{\n");
        sb.append("sSelected = getObjById('" + getStyleId() + "').value;\n");        
        sb.append("if (sSelected == '" + PERSONAL + "')\n");
        sb.append("    {\n");
        sb.append("    setVisible('" + getStyleId(PERSONAL) + "', true);\n");
        sb.append("    setVisible('" + getStyleId(ORGANIZATION) + "', false);\n");
        sb.append("    }\n");
        sb.append("else if (sSelected == '" + ORGANIZATION + "')\n");
        sb.append("    {\n");
        sb.append("    setVisible('" + getStyleId(PERSONAL) + "', false);\n");
        sb.append("    setVisible('" + getStyleId(ORGANIZATION) + "', true);\n");
        sb.append("    }\n");
        // Any other selected value, including unknown, hides both spans.
        sb.append("else\n");
        sb.append("    {\n");
        sb.append("    setVisible('" + getStyleId(PERSONAL) + "', false);\n");
        sb.append("    setVisible('" + getStyleId(ORGANIZATION) + "', false);\n");
        sb.append("    }\n");
                
        sb.append("}\n");
        
        sb.append("</script>\n");
        
        return sb.toString();
    }
    
    /**
     * The select is named name.property.type and gets the bare styleId as its id, because
     * displayId("") appends an empty suffix; its onchange calls the function that
     * displayJavascript defines under the same styleId.
     */
    private String displayChoices() throws JspException
    {
        String sOut = "";
        sOut += "<select name=";
        sOut += _prepareName("type");

        sOut += " onchange='update" + getStyleId() + "()'";
        
        sOut += displayId("");  
        
        sOut += ">\n";
        sOut += getChoices();
        sOut += "</select>\n";
        
        return sOut;
    }
    
    /**
     * The option matching the bean's type is marked selected; when no bean is found, the
     * substitute bean's type is personal, so that option is preselected.
     */
    private String getChoices() throws JspException
    {
    
        String sOut = "";
        
        sOut += "<option value=";
        sOut += "'" + PERSONAL + "'" + displaySelected(PERSONAL) + ">";
        sOut += getMessage("Personal");
        sOut += "</option>\n";
        
        sOut += "<option value=";
        sOut += "'" + ORGANIZATION + "'" + displaySelected(ORGANIZATION) + ">";
        sOut += getMessage("Organization");
        sOut += "</option>\n";
        
        sOut += "<option value=";
        sOut += "'" + UNKNOWN + "'" + displaySelected(UNKNOWN) + ">";
        sOut += getMessage("Unknown");
        sOut += "</option>\n";
        
        return sOut;
    }

    /**
     * Builds the personal span with three ten-character fields. Each input's class is styleClass
     * plus Last, First or Middle, and its id is styleId plus the same suffix, for example
     * ownerLast.
     */
    private String displayPersonal() throws JspException
    {
        StringBuffer sb = new StringBuffer();
        
        sb.append("<span" + displayId(PERSONAL) + ">");  
        
	    sb.append(getMessage("Last:"));
        sb.append("<input type='text' size='10' ");
        sb.append("name = '" + _prepareName("last") + "' ");
        sb.append(displayValue(getBeanOrDefault().getLast()));
        sb.append(displayStyleClass("Last"));
        sb.append(displayId("Last"));
        sb.append("/>");
       
        sb.append(getMessage("First:"));
        sb.append("<input type='text' size='10' ");
        sb.append("name = '" + _prepareName("first") + "' ");  
        sb.append(displayValue(getBeanOrDefault().getFirst()));
        sb.append(displayStyleClass("First"));
        sb.append(displayId("First"));
        sb.append("/>");

        sb.append(getMessage("Middle:"));
        sb.append("<input type='text' size='10' ");
        sb.append("name = '" + _prepareName("middle") + "' ");   
        sb.append(displayValue(getBeanOrDefault().getMiddle()));
        sb.append(displayStyleClass("Middle"));
        sb.append(displayId("Middle"));
        sb.append("/>");
        
        sb.append("</span>");  

        return sb.toString();
    }
    
    /**
     * The organization span has one thirty-character field named name.property.organization. Its
     * id gets the extra suffix tb, so with styleId "owner" the field is ownerorganizationtb and
     * stays distinct from the span id ownerorganization.
     */
    private String displayOrganization() throws JspException
    {
        StringBuffer sb = new StringBuffer();

        sb.append("<span" + displayId(ORGANIZATION) + ">");  
        
	    sb.append(getMessage("Name:"));
        sb.append("<input type='text' size='30' ");
        sb.append("name = '" + _prepareName(ORGANIZATION) + "' ");    
        sb.append(displayValue(getBeanOrDefault().getOrganization()));
        sb.append(displayStyleClass(ORGANIZATION));   
        sb.append(displayId(ORGANIZATION + "tb"));
        sb.append("/>");

        sb.append("</span>");  

        return sb.toString();
    }
    
    /**
     * Appends sID to the styleClass, so styleClass "name" and sID "First" give class='nameFirst';
     * without a styleClass no attribute is written.
     */
    private String displayStyleClass(String sID)
    {
        if (getStyleClass() == null)
        {
            return "";
        }
        
        return " class='" + getStyleClass() + sID + "'";
    }
    
    private String displayId(String sID)
    {
        if (getStyleId() == null)
        {
            return "";
        }
        
        return " id='" + getStyleId(sID) + "'";
    }
    
    /**
     * Returns "" when no styleId is set, so the ids written into the script then become empty
     * strings.
     */
    private String getStyleId(String sID)
    {
        if (getStyleId() == null)
        {
            return "";
        }
        
        return getStyleId() + sID;
    }

    /**
     * Each call performs a fresh lookup and, when it fails, builds a new bean whose strings are
     * empty and whose type is personal.
     */
    private NameFieldBean getBeanOrDefault()
    {
        NameFieldBean bean = getNameFieldBean();
        return bean == null ? new NameFieldBean() : bean;
    }
    
    private String displayValue(String sValue)
    {
        // A null value writes no value attribute; otherwise ResponseUtils.filter HTML-escapes the
        // value before it is quoted. The default bean's empty strings still produce value=''.
        return sValue == null ? "" : " value='" + ResponseUtils.filter(sValue) + "' ";
    }
    
    private String displaySelected(String sValue)
    {
        return sValue.equals(getBeanOrDefault().getType()) ? " selected='selected'" : "";
    }

    /**
     * Writes the select, the organization span, the personal span and the script in that order;
     * the script comes last because its immediate setVisible calls need both spans already in the
     * page.
     */
    public int doEndTag() throws JspException
    {
        try 
        {
            pageContext.getOut().println(displayChoices()); 
            pageContext.getOut().println(displayOrganization()); 
            pageContext.getOut().println(displayPersonal()); 
            pageContext.getOut().println(displayJavascript()); 
        }
        catch (IOException ioe)
        { 
            // The message text rebuilds the select markup, and that call can itself throw a
            // JspException.
            throw new JspException ("Unable to output " + displayChoices()); 
        }
    
        return EVAL_PAGE;
    }
    
    /**
     * Gather and return the name to be used for this tag, qualified
     * with the given sub-field label.
     *
     * @param sLabel The sub-field label appended to the property name
     * @return The name to be used for this tag.
     * @exception JspException if a JSP exception has occurred
     */
    protected String _prepareName(String sLabel) throws JspException 
    {

        // Has a property name been specified?
        if ( this.property == null) 
        {
            // Without a property, every sub-field is named by the bean name alone, with no label.
            // Otherwise the label follows the property, so name form, property owner and label
            // last give form.owner.last.
            return (this.getName());
        }

        // Use given name encoded
        if ( this.indexed) 
        {
            StringBuffer results = new StringBuffer();
            // prepareIndex writes the bean name with the current iteration index before the
            // property and label are appended.
            prepareIndex(results, this.getName());
            results.append(this.property);
            results.append("." + sLabel);
            
            return (results.toString());
        }

        // Qualify property name with bean name
        // and return it
        return getName()
            + "."
            + this.property +
            "." + sLabel;

    }
    /**
     * Returns the name.
     * @return String
     */
    public String getName() 
    {
        return name;
    }

    /**
     * Set the name.
     * @param name The name to set
     */
    public void setName(String name) 
    {
        this.name = name;
    }
    
    /**
     * Holds the parts of one name. Every field starts non-null, with the strings empty and the
     * type personal, and the tag shows these values when no bean is found.
     */
    public static class NameFieldBean
    {
        private String m_sType = NameFieldTag.PERSONAL;
        private String m_sLast = "";
        private String m_sFirst = "";
        private String m_sMiddle = "";
        private String m_sOrganization = "";
        
        public void setType(String sType)
        {
            m_sType = sType;
            
            System.out.println("NAMEFIELD setType = " + sType);
        }
        public void setLast(String sLast)
        {
            m_sLast = sLast;
        }
        public void setFirst(String sFirst)
        {
            m_sFirst = sFirst;
        }
        public void setMiddle(String sMiddle)
        {
            m_sMiddle = sMiddle;
        }
        public void setOrganization(String sOrganization)
        {
            m_sOrganization = sOrganization;
        }

        public String getType()
        {
            return m_sType;
        }
        public String getLast()
        {
            return m_sLast;
        }
        public String getFirst()
        {
            return m_sFirst;
        }
        public String getMiddle()
        {
            return m_sMiddle;
        }
        public String getOrganization()
        {
            return m_sOrganization;
        }
        
        /**
         * For a personal name with all three parts empty it returns null, and with only the last
         * name it returns that alone. Otherwise it gives "last, first middle", so Lee, Ann and an
         * empty middle give "Lee, Ann " with a trailing space. An organization returns its name,
         * and any other type returns the empty string.
         */
        @Override
        public String toString()
        {
            if (getType().equals(NameFieldTag.PERSONAL)) 
            {
                StringBuffer sb = new StringBuffer();
                
                if (getLast().equals("")
                        && getFirst().equals("")
                        && getMiddle().equals("")
                        )
                {
                    return null;
                }
                
                if (getFirst().equals("")
                        && getMiddle().equals("")
                        )
                {
                    return getLast();
                }
                
                return getLast() + ", " + getFirst() + " " + getMiddle();
            }
            else if (getType().equals(NameFieldTag.ORGANIZATION)) 
            {
                return getOrganization();
            }
            else 
            {
                return "";
            }
        }
    }
}
