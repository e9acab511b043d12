package com.taltalix.sitemap.data;

import com.taltalix.sitemap.marshall.SitemapMarshaller;
import com.taltalix.sitemap.xml.RecordXMLGenerator;
import com.taltalix.sitemap.xml.structure.Url;

/**
 * contract for getting search engine specific marshalled representation of sitemap data
 * 
 * 
 */
public interface SitemapData {

    /**
     * get xml representation for sitemap entry
     * @param xmlgen
     * @return 
     */
    Url getXMLEntry(RecordXMLGenerator xmlgen);

    /**
     * create string representation of this data
     * @param marshaller
     * @return 
     */
    String marshall(SitemapMarshaller marshaller);
}
