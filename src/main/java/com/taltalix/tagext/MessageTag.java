/*
 * Writes a localized message into the JSP output for the key attribute, optionally wrapped in an
 * element whose id is the key. doEndTag strips the "msg." prefix from the key and formats the
 * message through MessagesResource, using the application context kept in the session and up to
 * ten positional arguments. When no message comes back, it formats the default attribute instead.
 * Each argument set through setArgN may be paired with setArgIdN, in which case that argument is
 * wrapped in its own span with that id.
 */
package com.taltalix.tagext;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.resources.MessagesResource;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.apache.struts.taglib.html.BaseHandlerTag;

public class MessageTag extends BaseHandlerTag 
{
    private String m_sKey = null;
    
    /**
     * Element name used around the output; the value "none" makes doEndTag write the message text
     * with no wrapper.
     */
    private String m_sIdType = "span";
    private String m_sDefault = null;
    
    /**
     * Ten positional argument slots, filled by setArg0 to setArg9; slots never set stay null and
     * are passed to the formatter as null.
     */
    private String[] m_sArgs = new String[10];
    /**
     * Parallel to m_sArgs: slot i holds the id for argument i, or null when that argument is
     * passed through unwrapped.
     */
    private String[] m_sArgIds = new String[10];
    
    private String m_sStyleClass = null;
    
    /**
     * Returns the key without its "msg." prefix, so "msg.welcome" gives "welcome"; a key that is
     * null or lacks the prefix yields the empty string, which is still passed to the formatter.
     */
    private String getMessageID() 
    {
        String messageID = null; 
        
        String key = getKey();
        if (key != null 
                && key.startsWith("msg."))
        {
            messageID = key.substring("msg.".length());
        }
        return messageID != null ? messageID : "";
    }
 
	public int doEndTag() throws JspException 
    {
        try 
        {
            // The application context is read from the session attribute "milappConnection"; a
            // missing attribute gives null, which is handed to the formatter as is.
            ApplicationContext appContext = (ApplicationContext)pageContext.getAttribute("milappConnection", PageContext.SESSION_SCOPE);
            String sOutput = MessagesResource.Utils.format(appContext, getMessageID(), getArgsWithId());
            // A null result means the key produced no message; only then is the default text used
            // as the pattern, with the same wrapped arguments.
            if (sOutput == null)
            {
                String sDefault = getDefault();
                if (sDefault != null)
                {
                    sOutput = MessagesResource.Utils.format(sDefault, getArgsWithId());
                }
            }
            
            String idType = getIdType();
            if (!idType.equals("none"))
            {
                // The id attribute carries the full key, prefix included, so key "msg.welcome"
                // with styleClass "note" opens as <span id=msg.welcome class="note">.
                pageContext.getOut().print("<" + idType + " id=" + getKey() + (getStyleClass() != null ? " class=\"" + getStyleClass() + "\"" : "") + ">");
            }
            
            // When neither the key nor a default produced text, the wrapper is still written with
            // nothing inside it.
            pageContext.getOut().print(sOutput != null ? sOutput : "");
            
            if (!idType.equals("none"))
            {
                pageContext.getOut().println("</" + idType + ">");
            }
        }
        catch(IOException ioe) 
        {
            // An I/O failure is only printed; the tag still returns EVAL_PAGE.
            ioe.printStackTrace();
        }

        // EVAL_PAGE lets the rest of the JSP page continue to be evaluated after this tag.
        return EVAL_PAGE;
    }
        
    public void setStyleClass(String sStyleClass)
    {
        m_sStyleClass = sStyleClass;
    }
    public String getStyleClass()
    {
        return m_sStyleClass;
    }
    
    private String[] getArgs()
    {
        return m_sArgs;
    }
    
    /**
     * Builds a new ten-slot array on each call and leaves the stored arguments unchanged. With
     * argId0 "total" and arg0 "5", slot 0 becomes <span id=total>5</span>; with no id it stays
     * "5".
     */
    private String[] getArgsWithId()
    {
        String[] sArgsWithId = new String[10];
        // The loop runs over all ten slots, matching the fixed size of both arrays and of the
        // result.
        for (int i = 0; i<getArgs().length; i++)
        {
            if (getArgId(i) != null)
            {
                sArgsWithId[i] = "<span id=" + getArgId(i) + ">" + getArg(i) + "</span>";
            }
            else 
            {
                sArgsWithId[i] = getArg(i);
            }
        }
        return sArgsWithId;
    }
    
    public String getArg(int i)
    {
        return m_sArgs[i];
    }
    
    public String getArgId(int i)
    {
        return m_sArgIds[i];
    }
    
    /**
     * Returns the key.
     * @return String
     */
    public String getKey() {
        return m_sKey;
    }
    
    /**
     * Set the key.
     * @param sKey The key to set
     */
    public void setKey(String sKey) {
        this.m_sKey = sKey;
    }
    
    /**
     * Returns the idType.
     * @return String
     */
    public String getIdType() {
        return m_sIdType;
    }
    
    /**
     * Set the idType.
     * @param sIdType The idType to set
     */
    public void setIdType(String sIdType) {
        this.m_sIdType = sIdType;
    }
    
    /**
     * Returns the default.
     * @return String
     */
    public String getDefault() {
        return m_sDefault;
    }
    
    /**
     * Set the default.
     * @param sDefault The default to set
     */
    public void setDefault(String sDefault) {
        this.m_sDefault = sDefault;
    }
    
    /**
     * The paired getArgN/setArgN and getArgIdN/setArgIdN accessors expose each array slot as a
     * separate tag attribute, since a JSP attribute maps to a single named property.
     */
    public String getArg0()
    {
        return m_sArgs[0];
    }

    public void setArg0(String sArg)
    {
        m_sArgs[0] = sArg;
    }
    
    public String getArg1()
    {
        return m_sArgs[1];
    }

    public void setArg1(String sArg)
    {
        m_sArgs[1] = sArg;
    }
    
    public String getArg2()
    {
        return m_sArgs[2];
    }

    public void setArg2(String sArg)
    {
        m_sArgs[2] = sArg;
    }
    

    public String getArg3()
    {
        return m_sArgs[3];
    }

    public void setArg3(String sArg)
    {
        m_sArgs[3] = sArg;
    }
    

    public String getArg4()
    {
        return m_sArgs[4];
    }

    public void setArg4(String sArg)
    {
        m_sArgs[4] = sArg;
    }
    
    public String getArg5()
    {
        return m_sArgs[5];
    }

    public void setArg5(String sArg)
    {
        m_sArgs[5] = sArg;
    }
        

    public String getArg6()
    {
        return m_sArgs[6];
    }

    public void setArg6(String sArg)
    {
        m_sArgs[6] = sArg;
    }

    public String getArg7()
    {
        return m_sArgs[7];
    }

    public void setArg7(String sArg)
    {
        m_sArgs[7] = sArg;
    }
        

    public String getArg8()
    {
        return m_sArgs[8];
    }

    public void setArg8(String sArg)
    {
        m_sArgs[8] = sArg;
    }
    
    public String getArg9()
    {
        return m_sArgs[9];
    }

    public void setArg9(String sArg)
    {
        m_sArgs[9] = sArg;
    }
    
    
    public String getArgId0()
    {
        return m_sArgIds[0];
    }

    public void setArgId0(String sArgId)
    {
        m_sArgIds[0] = sArgId;
    }
    
    public String getArgId1()
    {
        return m_sArgIds[1];
    }

    public void setArgId1(String sArgId)
    {
        m_sArgIds[1] = sArgId;
    }
    
    public String getArgId2()
    {
        return m_sArgIds[2];
    }

    public void setArgId2(String sArgId)
    {
        m_sArgIds[2] = sArgId;
    }
    


    public String getArgId3()
    {
        return m_sArgIds[3];
    }

    public void setArgId3(String sArgId)
    {
        m_sArgIds[3] = sArgId;
    }
    


    public String getArgId4()
    {
        return m_sArgIds[4];
    }

    public void setArgId4(String sArgId)
    {
        m_sArgIds[4] = sArgId;
    }
    
    public String getArgId5()
    {
        return m_sArgIds[5];
    }

    public void setArgId5(String sArgId)
    {
        m_sArgIds[5] = sArgId;
    }
        

    public String getArgId6()
    {
        return m_sArgIds[6];
    }

    public void setArgId6(String sArgId)
    {
        m_sArgIds[6] = sArgId;
    }

    public String getArgId7()
    {
        return m_sArgIds[7];
    }

    public void setArgId7(String sArgId)
    {
        m_sArgIds[7] = sArgId;
    }
        

    public String getArgId8()
    {
        return m_sArgIds[8];
    }

    public void setArgId8(String sArgId)
    {
        m_sArgIds[8] = sArgId;
    }
    
    public String getArgId9()
    {
        return m_sArgIds[9];
    }

    public void setArgId9(String sArgId)
    {
        m_sArgIds[9] = sArgId;
    }


}
