package com.taltalix.recordprofile.selector;

import com.taltalix.record2.RecordType;
import com.taltalix.record2.VarFieldData;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class VarFieldSelectorKey extends SelectorKey {
    private String m_sData;
    private char m_cTag;
    private String m_sMarcTag;
    private String m_sSubfields;
    private boolean m_bKeep;
    private boolean m_bMarc;
    private boolean m_bFullDisplay;
    private Pattern m_marcRegex = null;
    private boolean m_bNonMarcOnly = false;
    private boolean m_bMarcTagOnly = false;
    private boolean verboseDisplay;

    private static Logger logger = Logger.getLogger(VarFieldSelectorKey.class);

    public VarFieldSelectorKey(RecordType recordType, String sCode, char cTag, boolean bNonMarcOnly, boolean bFullDisplay) {
        super(recordType, sCode);
        m_cTag = cTag;
        m_bNonMarcOnly = bNonMarcOnly;
        m_bMarc = false;
        m_bFullDisplay = bFullDisplay;
    }

    public VarFieldSelectorKey(RecordType recordType, String sCode, char cTag, boolean bNonMarcOnly) {
        this(recordType, sCode, cTag, bNonMarcOnly, false);
    }


    public VarFieldSelectorKey(RecordType recordType, String sCode, char cTag) {
        this(recordType, sCode, cTag, false, false);
    }

    public VarFieldSelectorKey(RecordType recordType, String sCode, char cTag, String sMarcTag, String sSubfields, boolean bKeep) {
        super(recordType, sCode);
        StringBuilder sb = new StringBuilder();
        // For tag 'a', MARC tag "245", keep true and subfields "ab", the data is "a|245|Kab".
        sb.append(cTag).append('|').append(sMarcTag).append('|').append(bKeep ? 'K':'R').append(sSubfields);
        m_bMarc = true;
        m_cTag = cTag;
        m_sMarcTag = sMarcTag;
        m_sSubfields = sSubfields;
        m_bKeep = bKeep;
        m_sData = sb.toString();
        useMarcRegexIfNecessary(sMarcTag);
    }

    public VarFieldSelectorKey(RecordType recordType, String sCode, String sMarcTag, String sSubfields, boolean bKeep) {
        super(recordType, sCode);
        StringBuilder sb = new StringBuilder();
        // For MARC tag "245", keep false and subfields "ab", the data is "245|Rab".
        sb.append(sMarcTag).append('|').append(bKeep? 'K':'R').append(sSubfields);
        m_bMarc = true;
        m_bMarcTagOnly = true;
        // The tag is only a placeholder, because matches skips the tag check when only the MARC
        // tag counts.
        m_cTag = '0';
        m_sMarcTag = sMarcTag;
        m_sSubfields = sSubfields;
        m_bKeep = bKeep;
        m_sData = sb.toString();
        useMarcRegexIfNecessary(sMarcTag);
    }
    

    /**
     * Compiles the marcTag into a regular expression unless it is a plain
     * three-digit tag. In a pattern made only of digits, spaces and '?',
     * each '?' stands for any digit, e.g. "1??" matches "100" or "245".
     * 
     * If the pattern does not begin with a '^' symbol, one will be added
     *    to ensure that the pattern is left-anchored
     * 
     * @param marcTag the MARC tag or pattern to select
     */
    private void useMarcRegexIfNecessary(String marcTag)
    {
      // A null or empty tag gets no pattern. In matches, an empty tag accepts any MARC field.
      if (marcTag == null || marcTag.length() <= 0)
      {
        return;
      }
      // Plain three-digit tags are compared as text. Anything else is compiled.
      if (marcTag.length() != 3 || (!(Character.isDigit(marcTag.charAt(0)))
          || (!Character.isDigit(marcTag.charAt(1))) 
          || (!Character.isDigit(marcTag.charAt(2)))))
      {
        if (marcTag.matches("[0-9 ?]*"))
        {
          marcTag = marcTag.replaceAll("\\?", "[0-9]");
        }
        // Anchor the pattern at the start of the tag
        if (!marcTag.startsWith("^")) {
          marcTag = "^" + marcTag;
        }
        // In matches the pattern is tested against the tag plus both indicators. For example,
        // "2??1" becomes "^2[0-9][0-9]1", which finds field 245 with indicators 1 and 0, or
        // "24510".
        m_marcRegex = Pattern.compile(marcTag);
      }
    }
    
    private VarFieldSelectorKey()
    {
      // Used only for the builder's prototype; record type and code stay null.
      super(null, null);
    }
    
    public static Builder newBuilder() {
      return new Builder();
    }

    public boolean isVerboseDisplay() {
      return verboseDisplay;
    }

    public boolean isFullDisplay() {
        return m_bFullDisplay;
    }

    public boolean isMarc() {
        return m_bMarc;
    }

    public boolean nonMarcOnly() {
        return m_bNonMarcOnly;
    }

    public boolean marcTagOnly() {
      return m_bMarcTagOnly;
    }

    /**
     * 
     * @return char containing the original requested tag
     */
    public char getTag() {
        return m_cTag;
    }

    /**
     * 
     * @return the sMarcTag set in this instance
     */
    public String getMarcTag() {
        return m_sMarcTag;
    }

    /**
     * 
     * @return the subfields selected in the filtering command
     */
    public String getSubfields() {
        return m_sSubfields;
    }

    public boolean isKeep() {
        return m_bKeep;
    }

    public boolean isVarField() {
        return true;
    }

    public String getData() {
        return m_sData;
    }

    /**
     * 
     * @param field
     * @return true if this varField represents a MARC field which matches this SelectorKey, false otherwise
     */
    public boolean matches(VarFieldData field)
    {
        // Unless only the MARC tag counts, the field tag must be the same
        if (!(m_bMarcTagOnly || field.getTag() == this.getTag()))
        {
            return false;
        }
        else if(this.nonMarcOnly() && field.isMarc()) 
        {
            return false;
        } 
        else if (!isMarc()) 
        {
            return true;
        } 
        // A MARC selector never matches a field without a MARC tag
        else if (isMarc() && field.getMarcTag() == null)
        {
          return false;
        }
        String whatIWant = this.getMarcTag();
        // An empty MARC tag matches any field
        if ("".equals(whatIWant)) 
        {
          return true;
        }
        if (m_marcRegex != null)
        {
          // MARC tag followed by both indicators
          String tag = String.format("%s%c%c", field.getMarcTag(), field.getMarcIndicator1(), field.getMarcIndicator2());
          Matcher m = m_marcRegex.matcher(tag);
          // find with the left anchor accepts any prefix, so "^245" matches "245" with any
          // indicators.
          boolean result = m.find();
          return result; 
        }
        else if ((whatIWant != null) && (whatIWant.equals(field.getMarcTag()))) 
        {
          return true;
        } 
        else 
        {
          return false;
        }
    }

    /**
     * Code and record type are not copied, so they stay as given to the constructor. The
     * MARC-tag-only flag is not copied either.
     */
    private void copyFrom(VarFieldSelectorKey src) {
      m_sData = src.m_sData;
      m_cTag = src.m_cTag;
      m_sMarcTag = src.m_sMarcTag;
      m_sSubfields = src.m_sSubfields;
      m_bKeep = src.m_bKeep;
      m_bMarc = src.m_bMarc;
      m_bFullDisplay = src.m_bFullDisplay;
      m_marcRegex = src.m_marcRegex;
      m_bNonMarcOnly = src.m_bNonMarcOnly;
      verboseDisplay = src.verboseDisplay;
    }
    
    public static class Builder {

      private String m_sCode;
      private RecordType m_recordType;
      
      /**
       * One prototype collects all settings. build copies it, so each built key is separate from
       * later setter calls.
       */
      private VarFieldSelectorKey prototype = new VarFieldSelectorKey();

      private Builder() {
        
      }
      
      public Builder recordType(RecordType recordType) {
        this.m_recordType = recordType;
        return this;
      }
      
      public Builder code(int code) {
        return code(String.valueOf(code));
      }
      
      public Builder code(String code) {
        this.m_sCode = code;
        return this;
      }

      
      public Builder data(String data) {
        this.prototype.m_sData = data;
        return this;
      }
      
      public Builder marcTag(String marcTag) {
        // The tag is only stored here and is never compiled, so builder-made keys compare their
        // MARC tag as plain text.
        this.prototype.m_sMarcTag = marcTag;
        return this;
      }
      
      public Builder subFields(String subFields) {
        this.prototype.m_sSubfields = subFields;
        return this;
      }
      
      public Builder tag(char tag) {
        this.prototype.m_cTag = tag;
        return this;
      }

      public VarFieldSelectorKey build() {
        // Code and record type go to the constructor; the rest is copied from the prototype
        VarFieldSelectorKey instance = new VarFieldSelectorKey(m_recordType,m_sCode, prototype.getTag());
        instance.copyFrom(prototype);
        return instance;
      }
      
      public Builder fullDisplay(boolean fullDisplay) {
        this.prototype.m_bFullDisplay = fullDisplay;
        return this;
      }
      
      public Builder verboseDisplay(boolean verboseDisplay) {
        this.prototype.verboseDisplay = verboseDisplay;
        return this;
      }

      
      public Builder keep(boolean keep) {
        this.prototype.m_bKeep = keep;
        return this;
      }
      
      /**
       *
       * @param marc whether this selector matches on the MARC tag
       */
      public Builder marc(boolean marc) {
        this.prototype.m_bMarc = marc;
        return this;
      }

      // Only non-MARC fields match
      public Builder nonMarcOnly(boolean nonMarcOnly) {
        this.prototype.m_bNonMarcOnly = nonMarcOnly;
        return this;
      }
      
      
    }
}
