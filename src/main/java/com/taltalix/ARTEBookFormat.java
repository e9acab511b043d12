/*
 * Builds the shared singleton layout for book citations as five output lines: title, author,
 * publisher, a combined year/volume/part/edition line, and ISBN. Rendering is inherited from
 * ARTEMailFormat.generateOutput.
 */
package com.taltalix;

public class ARTEBookFormat
    extends ARTEMailFormat
{
    private static final ARTEBookFormat instance = new ARTEBookFormat();
    public static ARTEBookFormat getInstance()
    {
        return instance;
    }
    
    private ARTEBookFormat()
    {
        lines.add(new ComplexElement(ARTEMailElement.BOOK_TITLE));
        lines.add(new ComplexElement(ARTEMailElement.BOOK_AUTHOR));
        lines.add(new ComplexElement(ARTEMailElement.BOOK_PUBLISHER));
        // Volume and part appear only with their VOL and PT prefixes and only when they have a
        // value, e.g. year 2001, volume 3, no part, edition "2nd" gives "2001 VOL 3 2nd".
        lines.add(new ComplexElement(ARTEMailElement.BOOK_YEAR,
                new PrefixedComplexElement(PrefixedComplexElement.DEFAULT_VOLUME_PREFIX,
                        ARTEMailElement.BOOK_VOLUME),
                new PrefixedComplexElement(PrefixedComplexElement.DEFAULT_PART_PREFIX,
                        ARTEMailElement.BOOK_PART),
                ARTEMailElement.BOOK_EDITION));
        lines.add(new ComplexElement(ARTEMailElement.BOOK_ISBN));
    }
}
