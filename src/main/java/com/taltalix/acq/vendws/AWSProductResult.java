package com.taltalix.acq.vendws;

import com.amazon.soap.AWSECommerceService._ItemAttributes;
import com.amazon.soap.AWSECommerceService._Offer;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;

/**
 * Holds one product hit. Every field is a plain string as received, so prices and dates are
 * neither parsed nor checked here.
 */
public class AWSProductResult {
    private String m_sAuthor;
    private String m_sBinding;
    private String m_sISBN;
    private String m_sPublicationDate;
    private String m_sPublisher;
    private String m_sTitle;
    private String m_sAvailability;
    private String m_sPrice;
    private String m_sDetailPageURL;

    /**
     * All arguments are positional strings, so swapping two, such as price and avail, still
     * compiles and silently mislabels the fields.
     */
    public AWSProductResult(String author, String binding, String isbn, String pubdate, String publisher, String title, String avail, String price, String detailpageURL) {
        m_sAuthor = author;
        m_sAvailability = avail;
        m_sBinding = binding;
        m_sISBN = isbn;
        m_sPrice = price;
        m_sPublicationDate = pubdate;
        m_sPublisher = publisher;
        m_sTitle = title;
        m_sDetailPageURL = detailpageURL;
        
    }

    /**
     * An empty result, filled by setItemAttribute and setOffer from the Amazon answer.
     */
    public AWSProductResult() {
    }

    /**
     * Takes author, binding, ISBN, publication date, publisher and title from the item's
     * attributes (read as bean properties; the first author of several).
     */
    public void setItemAttribute(_ItemAttributes attributes) {
        m_sAuthor = readProperty(attributes, "author");
        m_sBinding = readProperty(attributes, "binding");
        m_sISBN = readProperty(attributes, "ISBN");
        m_sPublicationDate = readProperty(attributes, "publicationDate");
        m_sPublisher = readProperty(attributes, "publisher");
        m_sTitle = readProperty(attributes, "title");
        m_sDetailPageURL = readProperty(attributes, "detailPageURL");
    }

    /**
     * Takes availability and price from the offer, or from its first offer listing when the
     * offer keeps them there.
     */
    public void setOffer(_Offer offer) {
        Object listing = offer;
        Object listings = readValue(offer, "offerListing");
        if (listings instanceof Object[] && ((Object[]) listings).length > 0) {
            listing = ((Object[]) listings)[0];
        }
        m_sAvailability = readProperty(listing, "availability");
        Object price = readValue(listing, "price");
        String formatted = readProperty(price, "formattedPrice");
        m_sPrice = formatted != null ? formatted : (price != null ? price.toString() : null);
    }

    /** A bean property as text; the first element of an array; null when there is none. */
    private static String readProperty(Object bean, String name) {
        Object value = readValue(bean, name);
        if (value instanceof Object[]) {
            Object[] values = (Object[]) value;
            value = values.length > 0 ? values[0] : null;
        }
        return value != null ? value.toString() : null;
    }

    private static Object readValue(Object bean, String name) {
        if (bean == null) {
            return null;
        }
        try {
            for (PropertyDescriptor pd : Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors()) {
                if (pd.getName().equals(name) && pd.getReadMethod() != null) {
                    return pd.getReadMethod().invoke(bean);
                }
            }
        } catch (Exception e) {
            // a property that cannot be read counts as absent
        }
        return null;
    }

    public String getTitle() {
        return m_sTitle;
    }

    public String getISBN() {
        return m_sISBN;
    }

    public String getAuthor() {
        return m_sAuthor;
    }

    public String getBinding() {
        return m_sBinding;
    }

    public String getPublisher() {
        return m_sPublisher;
    }

    public String getPublicationDate() {
        return m_sPublicationDate;
    }

    public String getPrice() {
        return m_sPrice;
    }

    public String getAvailability() {
        return m_sAvailability;
    }

    public String getDetailPageURL() {
        return m_sDetailPageURL;
    }
}
