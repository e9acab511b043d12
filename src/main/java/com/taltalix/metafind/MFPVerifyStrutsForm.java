package com.taltalix.metafind;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;

/**
 * 
 * Provides the data bean (MFPVerifyBean) used by the Struts framework.
 * 
 * @see         ActionForm
 * @see         MFPVerifyBean
 */

public class MFPVerifyStrutsForm extends ActionForm {

    private static Logger mLog = Logger.getLogger(MFPVerifyStrutsForm.class);

    /**
     * A data bean containing the patron verify data.
     * @see MFPVerifyBean
     */
    private MFPVerifyBean mfPVerifyBean = new MFPVerifyBean();

    private static final String m_ver="320.3";

    /**
     * Returns software version.
     * @return string with software version
     */
    public static String getVersion() { return m_ver; }

    /**
     * Starts with a new bean whose language is "eng".
     */
    public MFPVerifyStrutsForm() {
      reset();
    }

    public MFPVerifyBean getMFPVerifyBean() {
        mLog.debug("getting mfPVerifyBean");
        return(this.mfPVerifyBean);
    }

    public void setMFPVerifyBean(MFPVerifyBean mfPVerifyBean) {
        mLog.debug("setting mfPVerifyBean");
        this.mfPVerifyBean = mfPVerifyBean;
    }

    /**
     * Replaces the bean rather than clearing it, so anyone holding the old bean keeps its values.
     */
    public void reset() {
        mfPVerifyBean = new MFPVerifyBean();
    }

    //----------------------------------------------------------------------------
    /**
     * 	Nested Data Bean class.
     *  The Bean will hold the fields the user can explicitly enter
     */
    public class MFPVerifyBean {

        public void setLanguage(String sLanguage) {
            mLog.debug("changing sLanguage to " + sLanguage);
            this.sLanguage = sLanguage;
        }

        public String getLanguage() {
            return(this.sLanguage);
        }

        /**
         * Defaults to "eng", the same fallback MFPVerifyAction uses when neither the request nor
         * the session gives a language.
         */
        private String sLanguage = "eng";
    }

}
