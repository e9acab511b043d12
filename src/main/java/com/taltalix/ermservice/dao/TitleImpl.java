/*
 * Concrete TitleBase whose constructor and ISSN and ISBN setters cap those four identifiers at 20
 * characters, while the other setters store their values unchanged into TitleBase's protected
 * fields. Identity rests on id alone: equals and hashCode ignore every other field. Two objects
 * with the same id therefore compare equal whatever their contents, and all objects with a null id
 * compare equal to each other.
 */
package com.taltalix.ermservice.dao;

import com.taltalix.ermservice.PackageTitleMapping;
import com.taltalix.ermservice.TitleBase;

import java.util.Set;

public class TitleImpl extends TitleBase
{
    /**
     * Runs only TitleBase's no-argument constructor and sets nothing further.
     */
    @SuppressWarnings("unused" )
    protected TitleImpl()
    {
    }

    /**
     * The same cap applies to issn1, issn2, isbn1 and isbn2; the field is static and not final, so
     * any write to it changes the limit for every instance.
     */
    private static int maxLenISSN = 20;

    public TitleImpl( String title, String publisher, String platform, String issn1, String issn2,
            String isbn1, String isbn2, String doi, String proprietaryId, String altlook, String callNumber,
            String subject, Set<PackageTitleMapping> mappings )
    {
        // Each of the four identifiers is cut before it reaches TitleBase: null stays null, a
        // 25-character value keeps its first 20 characters, and a value of 20 or fewer passes as
        // is; doi, proprietaryId and the rest go through untouched.
        super( title, publisher, platform, (issn1 != null) ? ((issn1.length() > maxLenISSN) ? issn1.substring(0, maxLenISSN) : issn1) : null,
                (issn2 != null) ? ((issn2.length() > maxLenISSN) ? issn2.substring(0, maxLenISSN) : issn2) : null,
                (isbn1 != null) ? ((isbn1.length() > maxLenISSN) ? isbn1.substring(0, maxLenISSN) : isbn1) : null,
                (isbn2 != null) ? ((isbn2.length() > maxLenISSN) ? isbn2.substring(0, maxLenISSN) : isbn2) : null,
                doi, proprietaryId, altlook, callNumber, subject, mappings );
    }

    @Override
    public void setId( Long id )
    {
        this.id = id;
    }

    @Override
    public void setTitle( String title )
    {
        this.title = title;
    }

    @Override
    public void setPublisher( String publisher )
    {
        this.publisher = publisher;
    }

    @Override
    public void setPlatform( String platform )
    {
        this.platform = platform;
    }

    /* (non-Javadoc)
     * @see com.taltalix.ermservice.TitleBase#setIssn1(java.lang.String)
     */
    @Override
    public void setIssn1( String issn1 )
    {
        // Uses the same cap as the constructor, so values set later also obey the 20-character
        // limit; substring keeps the leading characters and drops the tail.
        this.issn1 = (issn1 != null) ? ((issn1.length() > maxLenISSN) ? issn1.substring(0, maxLenISSN) : issn1) : null;
    }

    /* (non-Javadoc)
     * @see com.taltalix.ermservice.TitleBase#setIssn2(java.lang.String)
     */
    @Override
    public void setIssn2( String issn2 )
    {
        this.issn2 = (issn2 != null) ? ((issn2.length() > maxLenISSN) ? issn2.substring(0, maxLenISSN) : issn2) : null;
    }

    /* (non-Javadoc)
     * @see com.taltalix.ermservice.TitleBase#getIsbn1()
     */
    @Override
    public String getIsbn1()
    {
        // Returns the stored field directly; a value set through setIsbn1 is already at most 20
        // characters long.
        return isbn1;
    }

    /* (non-Javadoc)
     * @see com.taltalix.ermservice.TitleBase#setIsbn1(java.lang.String)
     */
    @Override
    public void setIsbn1( String isbn1 )
    {
        this.isbn1 = (isbn1 != null) ? ((isbn1.length() > maxLenISSN) ? isbn1.substring(0, maxLenISSN) : isbn1) : null;
    }

    /* (non-Javadoc)
     * @see com.taltalix.ermservice.TitleBase#getIsbn2()
     */
    @Override
    public String getIsbn2()
    {
        return isbn2;
    }

    /* (non-Javadoc)
     * @see com.taltalix.ermservice.TitleBase#setIsbn2(java.lang.String)
     */
    @Override
    public void setIsbn2( String isbn2 )
    {
        this.isbn2 = (isbn2 != null) ? ((isbn2.length() > maxLenISSN) ? isbn2.substring(0, maxLenISSN) : isbn2) : null;
    }

    /* (non-Javadoc)
     * @see com.taltalix.ermservice.TitleBase#getDoi()
     */
    @Override
    public String getDoi()
    {
        return doi;
    }

    /* (non-Javadoc)
     * @see com.taltalix.ermservice.TitleBase#setDoi(java.lang.String)
     */
    @Override
    public void setDoi( String doi )
    {
        // Unlike the ISSN and ISBN setters, doi and the remaining text setters store their
        // argument unchanged, with no length cap.
        this.doi = doi;
    }

    /* (non-Javadoc)
     * @see com.taltalix.ermservice.TitleBase#getProprietaryId()
     */
    @Override
    public String getProprietaryId()
    {
        return proprietaryId;
    }

    /* (non-Javadoc)
     * @see com.taltalix.ermservice.TitleBase#setProprietaryId(java.lang.String)
     */
    @Override
    public void setProprietaryId( String proprietaryId )
    {
        this.proprietaryId = proprietaryId;
    }

    /* (non-Javadoc)
     * @see com.taltalix.ermservice.TitleBase#setAltlook(java.lang.String)
     */
    @Override
    public void setAltlook( String altlook )
    {
        this.altlook = altlook;
    }

    /* (non-Javadoc)
     * @see com.taltalix.ermservice.TitleBase#setCallNumber(java.lang.String)
     */
    @Override
    public void setCallNumber( String callNumber )
    {
        this.callNumber = callNumber;
    }

    /* (non-Javadoc)
     * @see com.taltalix.ermservice.TitleBase#setSubject(java.lang.String)
     */
    @Override
    public void setSubject( String subject )
    {
        this.subject = subject;
    }

    /* (non-Javadoc)
     * @see com.taltalix.ermservice.TitleBase#setResourceTitleMappings(java.util.Set)
     */
    @Override
    public void setResourceTitleMappings(Set<PackageTitleMapping> packageMappings)
    {
        // Stores the given set reference itself, so the caller's later changes to that set show
        // through this title.
        this.packageTitleMappings = packageMappings;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        // The hash depends on id alone: a null id gives 31 * 1 + 0 = 31, so every title without an
        // id lands in the same bucket, and calling setId after insertion into a hash set strands
        // the entry under its old hash.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals( Object obj )
    {
        if ( this == obj )
            return true;
        if ( obj == null )
            return false;
        // Requires the exact same class, so a subclass instance is never equal to a TitleImpl,
        // even with a matching id.
        if ( getClass() != obj.getClass() )
            return false;
        TitleImpl other = (TitleImpl) obj;
        // Two null ids count as equal, so any two titles not yet given an id are equal regardless
        // of their other fields.
        if ( id == null )
        {
            if ( other.id != null )
                return false;
        }
        else if ( !id.equals( other.id ) )
            return false;
        return true;
    }
}
