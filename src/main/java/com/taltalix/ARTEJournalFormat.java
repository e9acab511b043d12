/*
 * Defines the singleton line layout for journal article citations: the journal title first, then a
 * year line, the article title, author and ISBN. All rendering goes through the inherited
 * generateOutput.
 */
package com.taltalix;

public class ARTEJournalFormat
    extends ARTEMailFormat
{
    private static final ARTEJournalFormat instance = new ARTEJournalFormat();
    public static ARTEJournalFormat getInstance()
    {
        return instance;
    }
    
    private ARTEJournalFormat()
    {
        lines.add(new ComplexElement(ARTEMailElement.JOURNAL_TITLE));
        // Each prefixed group is dropped as a unit when its value is missing, so year 1999, volume
        // 12 and pages 45-50 with no part give "1999 VOL 12 PP 45-50".
        lines.add(new ComplexElement(ARTEMailElement.JOURNAL_YEAR,
                new PrefixedComplexElement(PrefixedComplexElement.DEFAULT_VOLUME_PREFIX,
                                           ARTEMailElement.JOURNAL_VOLUME),
                new PrefixedComplexElement(PrefixedComplexElement.DEFAULT_PART_PREFIX,
                                           ARTEMailElement.JOURNAL_PART),
                new PrefixedComplexElement(PrefixedComplexElement.DEFAULT_PAGE_PREFIX,
                                           ARTEMailElement.JOURNAL_PAGE)));
        lines.add(new ComplexElement(ARTEMailElement.JOURNAL_ARTICLE_TITLE));
        lines.add(new ComplexElement(ARTEMailElement.JOURNAL_AUTHOR));
        lines.add(new ComplexElement(ARTEMailElement.JOURNAL_ISBN));
    }
}
