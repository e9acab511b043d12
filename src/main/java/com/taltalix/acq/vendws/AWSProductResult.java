package com.taltalix.acq.vendws;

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
