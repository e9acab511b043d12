/*
 * Holds a superslice element and a SubSlice wrapper for each of its subslice elements. Each
 * wrapper is resolved to a Slice through AWSConfig by its ref attribute. Adding creates a new
 * subslice element under the superslice element plus its wrapper. Removing matches by slice name
 * and drops both the DOM child and the list entry. Every edit returns a Change that describes it.
 */
package com.taltalix.aws.elements;

import com.taltalix.aws.AWSConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SuperSlice implements Serializable {

    private Element im_oElem;
    private String im_sName;
    /**
     * Raw list of SubSlice objects, kept in step with the subslice child elements.
     */
    private List im_lSubSlices = new ArrayList();


    private SuperSlice(Element oElem) {
        im_oElem = oElem;
    }

    public static SuperSlice create(AWSConfig oConfig, Element oElem) {
        SuperSlice oSuperSlice = new SuperSlice(oElem);
        oSuperSlice.im_sName = oElem.getAttribute("name");

        // Matches descendants in document order, not only direct children.
        NodeList lSubSlices = oElem.getElementsByTagName("subslice");
        for (int i=0;i<lSubSlices.getLength();i++) {
            Element oSubSlice = (Element)lSubSlices.item(i);
            oSuperSlice.im_lSubSlices.add(SubSlice.create(oConfig, oSubSlice));
        }
        return oSuperSlice;
    }

    public String getName() {
        return im_sName;
    }

    public List getSubSlices() {
        return im_lSubSlices;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(getName());
        sb.append(", subslices=" + getSubSlices());
        return sb.toString();
    }

    public Change addSubSlice(AWSConfig oConfig, String sSliceId) {
        SubSlice oSubSlice = SubSlice.createNew(oConfig, im_oElem, sSliceId);
        im_lSubSlices.add(oSubSlice);
        return new Change(im_oElem, Change.ADD, sSliceId + " to superslice "+getName());
    }

    /**
     * All additions run before any removal. Each removed name drops only the first subslice with
     * that slice name, and the break leaves the loop before the iterator can see the changed list.
     * Example: added [a], removed [] on superslice X gives the text Superslice: X added : [a].
     */
    public Change update(AWSConfig oConfig, List lAdded, List lRemoved) {
        Iterator iter = lAdded.iterator();
        while (iter.hasNext()) {
            String sAdd = (String)iter.next();
            SubSlice oSubSlice = SubSlice.createNew(oConfig, im_oElem, sAdd);
            im_lSubSlices.add(oSubSlice);
        }
        iter = lRemoved.iterator();
        while (iter.hasNext()) {
            String sRemove = (String)iter.next();
            Iterator iter2 = getSubSlices().iterator();
            while (iter2.hasNext()) {
                SubSlice oSubSlice = (SubSlice)iter2.next();
                if (oSubSlice.getSlice().getName().equals(sRemove)) {
                    // The enclosing class may read the nested class's private element field
                    // directly.
                    im_oElem.removeChild(oSubSlice.im_oElem);
                    im_lSubSlices.remove(oSubSlice);
                    break;
                }
            }
        }
        return new Change(im_oElem, Change.UPDATE, "Superslice: " + getName() + (lAdded.isEmpty() ? "" : " added : " + lAdded) + (lRemoved.isEmpty() ? "" : " removed " + lRemoved));
    }

    public Change removeSubSlice(String sSliceId) {
        Iterator iter = getSubSlices().iterator();
        while (iter.hasNext()) {
            SubSlice oSubSlice = (SubSlice)iter.next();
            if (oSubSlice.getSlice().getName().equals(sSliceId)) {
                im_oElem.removeChild(oSubSlice.im_oElem);
                im_lSubSlices.remove(oSubSlice);
                break;
            }
        }
        // A REMOVE Change is returned even when no subslice matched.
        return new Change(im_oElem, Change.REMOVE, sSliceId + " from superslice "+getName());
    }


    public static class SubSlice implements Comparable, Serializable {

        private Element im_oElem;
        private Slice im_oSlice;

        private SubSlice(Element oElem) {
            im_oElem = oElem;
        }

        /**
         * Creates the subslice element with its ref set, appends it to the parent, then parses it
         * through create, so new and loaded subslices resolve their slice the same way.
         */
        public static SubSlice createNew(AWSConfig oConfig, Element oParent, String sSlice) {
            Element oElem = oParent.getOwnerDocument().createElement("subslice");
            oElem.setAttribute("ref", sSlice);
            oParent.appendChild(oElem);
            SubSlice oSubSlice = create(oConfig, oElem);
            return oSubSlice;
        }

        public static SubSlice create(AWSConfig oConfig, Element oElem) {
            SubSlice oSubSlice = new SubSlice(oElem);
            oSubSlice.im_oSlice = oConfig.getSlice(oElem.getAttribute("ref"));
            return oSubSlice;
        }

        public Slice getSlice() {
            return im_oSlice;
        }

        public int compareTo(Object o) {
            return getSlice().getName().compareTo(((SubSlice)o).getSlice().getName());
        }

        /**
         * Equality and hash both use the referenced slice's name, so two wrappers of the same
         * slice are equal; the argument is cast without a type check.
         */
        public boolean equals(Object o) {
            return getSlice().getName().equals(((SubSlice)o).getSlice().getName());
        }

        public int hashCode() {
            return ("subslice"+getSlice().getName()).hashCode();
        }

        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append(getSlice().getName());
            return sb.toString();
        }
    }

}
