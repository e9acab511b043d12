/*
 * Defines the singleton line layout for conference paper citations: conference title, then date
 * and organizer, a year line with prefixed volume, part and pages, then paper title, author and
 * ISBN. Each line is rendered by the inherited generateOutput.
 */
package com.taltalix;

public class ARTEConferenceFormat
    extends ARTEMailFormat
{
    private static final ARTEConferenceFormat instance = new ARTEConferenceFormat();
    public static ARTEConferenceFormat getInstance()
    {
        return instance;
    }
    
    private ARTEConferenceFormat()
    {
        lines.add(new ComplexElement(ARTEMailElement.CONFERENCE_TITLE));
        // Date and organizer share one line joined by a space; if only one has a value, it stands
        // alone on the line.
        lines.add(new ComplexElement(ARTEMailElement.CONFERENCE_DATE,
                ARTEMailElement.CONFERENCE_ORG));
        lines.add(new ComplexElement(ARTEMailElement.CONFERENCE_YEAR,
                new PrefixedComplexElement(PrefixedComplexElement.DEFAULT_VOLUME_PREFIX,
                                           ARTEMailElement.CONFERENCE_VOLUME),
                new PrefixedComplexElement(PrefixedComplexElement.DEFAULT_PART_PREFIX,
                                           ARTEMailElement.CONFERENCE_PART),
                new PrefixedComplexElement(PrefixedComplexElement.DEFAULT_PAGE_PREFIX,
                                           ARTEMailElement.CONFERENCE_PAGE)));
        lines.add(new ComplexElement(ARTEMailElement.CONFERENCE_PAPER_TITLE));
        lines.add(new ComplexElement(ARTEMailElement.CONFERENCE_AUTHOR));
        lines.add(new ComplexElement(ARTEMailElement.CONFERENCE_ISBN));
    }
}
