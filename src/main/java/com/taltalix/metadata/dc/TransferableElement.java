/*
 * Wraps one DOM element for Swing data transfer, offering it both as plain text and as the element
 * itself under a flavor tied to its tag name. The constructor fixes the two flavors.
 * getTransferData builds the text from the element's content on each request, while the element
 * flavor hands back the live element object. Flavors for the same tag name come from a shared
 * static cache, so repeated drags of like elements reuse one flavor object.
 */
package com.taltalix.metadata.dc;

import com.taltalix.util.XMLUtils;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.Hashtable;
import java.util.Map;

import org.w3c.dom.Element;

/** Used for drag and drop operations */
class TransferableElement implements Transferable {

    // Flavor for Element objects
    static class Flavor extends DataFlavor {

        /**
         * Keyed by tag name. A Hashtable synchronizes each get and put.
         */
        private static Map CACHE = new Hashtable();

        private String tagName;

        private Flavor(String tagName) {
            super(Element.class, "Element");
            this.tagName = tagName;
        }

        public String getSubType() {
            return tagName;
        }

        /**
         * This overloads equals(DataFlavor) rather than overriding equals(Object). It checks the
         * subtype first, so flavors for different tag names, such as "title" and "creator", never
         * match.
         */
        public boolean equals(DataFlavor flavor) {
            if (!getSubType().equals(flavor.getSubType()))
                return false;
            return super.equals(flavor);
        }

        static DataFlavor getFlavor(Element elem) {
            String tagName = elem.getTagName();
            DataFlavor flavor = (DataFlavor) CACHE.get(tagName);
            if (flavor == null) {
                flavor = new Flavor(tagName);
                CACHE.put(tagName, flavor);
            }
            return flavor;
        }

    }

    private DataFlavor[] flavors;
    private Element elem;

    TransferableElement(Element elem) {
        this.elem = elem;
        flavors = new DataFlavor[] {
            DataFlavor.stringFlavor,
            Flavor.getFlavor(elem),
        };
    }

    public Object getTransferData(DataFlavor flavor)
        throws UnsupportedFlavorException {
        if (flavor.equals(DataFlavor.stringFlavor)) {
            StringBuffer buf = new StringBuffer();
            XMLUtils.getText(elem, buf, -1);
            return buf.toString();
        } else if (flavor instanceof Flavor) {
            return elem;
        }
        throw new UnsupportedFlavorException(flavor);
    }

    public DataFlavor[] getTransferDataFlavors() {
        // Returns a copy, so callers cannot change the flavors this object reports.
        return flavors.clone();
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        for (int i = 0; i < flavors.length; i++)
            if (flavor.equals(flavors[i]))
                return true;
        return false;
    }

}
