/*
 * Selector key for variable fields named by a one-character field tag plus a MARC tag. The MARC
 * tag may be empty, an exact three-digit tag or a regular expression, and matches applies
 * whichever of these was given.
 */
package com.taltalix.recordprofile.selector;

import com.taltalix.record2.RecordType;
import com.taltalix.record2.VarFieldData;

import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class MARCTagSelectorKey extends SelectorKey
  {
     private String m_sData;
     private char m_cTag;
	 private String m_sMarcTag;
	 private Pattern m_marcRegex = null;

	 private static Logger logger = Logger.getLogger(MARCTagSelectorKey.class);

	 public MARCTagSelectorKey(RecordType type, String sCode, char cTag, String sMarcTag)
	   {
		 super(type, sCode);

		 /** The data is in the form: tag + '|' + marctag fields.
		  */
		 StringBuilder sb = new StringBuilder();
		 sb.append(cTag).append('|').append(sMarcTag);
		 m_cTag = cTag;
		 m_sMarcTag = sMarcTag;
		 // For tag a and MARC tag 245, the data is a|245.
		 m_sData = sb.toString();

		 //now see if it's a regular expression (a really sloppy version) to find
		 if (_isRegex(sMarcTag))
		 {
		   //needs compiled to a regex
		   m_marcRegex = Pattern.compile(sMarcTag);
		 }
	  }

	 public char getTag()
	   {
		 return m_cTag;
	   }


	 public String getMarcTag()
	   {
	     return m_sMarcTag;
	   }

	 public boolean isVarField()
	    {
		  return true;
		}

	@Override
	public String getData()
	  {
		 return m_sData;
	  }

	public boolean matches(VarFieldData field)
	  {
		 // A field with a different tag or no MARC tag never matches, whatever the MARC tag
		 // setting.
		 if (field.getTag() == this.getTag() && field.getMarcTag() != null)
		 {
		   String marcTag = this.getMarcTag();
		   // An empty MARC tag accepts every MARC tag under the matching field tag.
		   if (marcTag.equals(""))
		   {
			 return true;
		   }

   	       if (m_marcRegex != null)
   		   {
   		    // The pattern must cover the whole MARC tag, so 65. accepts 650 and 651 but rejects
   		    // 6500.
   		    boolean matches = m_marcRegex.matcher(field.getMarcTag()).matches();
   		    logger.info("matches ? " + matches + ":" + marcTag + ":" + field.getMarcTag());
   		    return matches;
   		   }

		   return marcTag.equals(field.getMarcTag());
  	     }

		 return false;
	  }

	 private boolean _isRegex(String sMarcTag)
	  {
	    // A null MARC tag throws NullPointerException here, so the constructor fails.
	    if (sMarcTag.equals(""))
	    {
	     return false;
	    }
		// Only exactly three digits count as a literal tag; any other non-empty text, even 24, is
		// compiled as a pattern.
		if (sMarcTag.length() == 3 && Character.isDigit(sMarcTag.charAt(0)) && Character.isDigit(sMarcTag.charAt(1)) && Character.isDigit(sMarcTag.charAt(2)))
		{
		 return false;
		}
		return true;
	  }
  }
