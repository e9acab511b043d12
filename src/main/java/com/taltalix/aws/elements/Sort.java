/*
 * Wraps a sort element whose slice attribute names a Slice, looked up through AWSConfig at
 * creation. updateSlice rewrites that attribute and returns a Change. Util gives sort names,
 * preferring the slices configured as system slices and falling back to fixed names.
 */
package com.taltalix.aws.elements;

import com.taltalix.aws.AWSConfig;

import java.io.Serializable;

import org.w3c.dom.Element;

public class Sort implements Serializable {

    private Element im_oElem;
    private String im_sName;
    private Slice im_oSlice;
    private boolean im_bEditable;
    public static final String ATTRIB_NAME = "name";
    public static final String ATTRIB_SLICE = "slice";

    private Sort(Element oElem) {
        im_oElem = oElem;
    }

    public static Sort create(AWSConfig oConfig, Element oElem) {
        Sort oSort = new Sort(oElem);
        oSort.im_sName = oElem.getAttribute(ATTRIB_NAME);
        String sSlice = oElem.getAttribute(ATTRIB_SLICE);
        // Editable only when the slice attribute is non-empty; a missing attribute reads as an
        // empty string.
        oSort.im_bEditable = sSlice != null && sSlice.length() > 0;
        oSort.im_oSlice = oConfig.getSlice(sSlice);
        return oSort;
    }

    public String getName() {
        return im_sName;
    }

    public Change updateSlice(Slice oSlice) {
        // The old name is read before the field is replaced, so the current slice must be
        // non-null.
        Change oChange = Change.getAttributeChange(im_oElem, "Sorts: " + getName(), ATTRIB_SLICE, im_oSlice.getName(), oSlice.getName());
        im_oSlice = oSlice;
        im_oElem.setAttribute(ATTRIB_SLICE, oSlice.getName());
        return oChange;
    }

    public Slice getSlice() {
        return im_oSlice;
    }

    public boolean isEditable() {
        return im_bEditable;
    }

        public static class Util {

        /**
         * Name of the system slice with id sorttitleslice, or titlekeysort when none is set.
         */
        public static String getTitleSort(AWSConfig oConfig) {
            SliceElement oSlice = oConfig.getSystemSlice("sorttitleslice");
            if (oSlice != null) {
                return oSlice.getName();
            }
            return "titlekeysort";
        }

        public static String getDateSort(AWSConfig oConfig) {
            SliceElement oSlice = oConfig.getSystemSlice("sortdateslice");
            if (oSlice != null) {
                return oSlice.getName();
            }
            return "recorddatesort";
        }

        public static String getReleveneceSort(AWSConfig oConfig) {
            return "#relevence";
        }
    }

}
