/*
 * Binds a system-slice element, identified by its tag name, to the SliceElement named by its ref
 * attribute. updateSlice rewrites or clears ref and returns a Change. Ordering and hashing use the
 * tag id only.
 */
package com.taltalix.aws.elements;

import com.taltalix.aws.AWSConfig;

import java.io.Serializable;

import org.w3c.dom.Element;

public class SystemSlice implements Serializable, Comparable {

    private Element im_oElem;
    private String im_sId;
    private SliceElement im_oSlice;

    private SystemSlice(Element oElem) {
        im_oElem = oElem;
    }

    public static SystemSlice create(AWSConfig oConfig, Element oElem) {
        SystemSlice oSS = new SystemSlice(oElem);
        oSS.im_sId = oElem.getTagName();
        oSS.im_oSlice = oConfig.getSliceElement(oElem.getAttribute("ref"));
        return oSS;
    }

    public String getId() {
        return im_sId;
    }

    public SliceElement getSlice() {
        return im_oSlice;
    }

    /**
     * Null clears the ref attribute and gives a REMOVE change. Otherwise ref is set and the text
     * shows old -> new, e.g. sortdateslice a -> b, or <unset> when no slice was set before. The
     * field is replaced only after the text is built.
     */
    public Change updateSlice(SliceElement oSlice) {
        System.out.println("updateSlice:" + oSlice);
        Change oChange = null;
        if (oSlice == null) {
            im_oElem.removeAttribute("ref");
            oChange = new Change(im_oElem, Change.REMOVE, "SystemSlice: " + getId());
        }
        else {
            im_oElem.setAttribute("ref", oSlice.getName());
            oChange = new Change(im_oElem, Change.UPDATE, "SystemSlice: " + getId() + " " + (im_oSlice != null ? im_oSlice.getName() : "<unset>") + " -> " + oSlice.getName());
        }
        im_oSlice = oSlice;
        return oChange;
    }

    public int compareTo(Object o) {
        return getId().compareTo(((SystemSlice)o).getId());
    }

    public int hashCode() {
        return ("systemslice"+getId()).hashCode();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(getId());
        sb.append("("+getSlice()+")");
        return sb.toString();
    }

}
