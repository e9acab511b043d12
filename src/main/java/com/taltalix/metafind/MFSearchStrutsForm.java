/*
 * Struts form that holds one inner search bean carrying the chosen language, which defaults to
 * "eng". Both the constructor and reset replace that bean with a fresh one, so any language set
 * earlier is discarded.
 */
package com.taltalix.metafind;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;

public class MFSearchStrutsForm extends ActionForm {
    private static Logger mLog = Logger.getLogger(MFSearchStrutsForm.class.getName());

    public MFSearchStrutsForm() {
        super();
        reset();
    }

    private MFSearchBean mfSearchBean = new MFSearchBean();

    public MFSearchBean getMFSearchBean() {
        mLog.debug("getting mfSearchBean");
        return mfSearchBean;
    }

    public void setMFSearchBean(MFSearchBean mfSearchBean) {
        mLog.debug("setting mfSearchBean");
        this.mfSearchBean = mfSearchBean;
    }

    public void reset() {
        mfSearchBean = new MFSearchBean();
    }


    /**
     * An inner (non-static) class, so each bean belongs to one form instance and logs through that
     * form's logger.
     */
    public class MFSearchBean {

        private String sLanguage = "eng";

        public void setLanguage(String sLanguage) {
            mLog.debug("changing sLanguage to " + sLanguage);
            this.sLanguage = sLanguage;
        }

        public String getLanguage() {
            return sLanguage;
        }
    }
    public static String getVersion() {
        return("320.4");
    }
}
