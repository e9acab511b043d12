/*
 * Validator singleton that accepts a segment only when its text begins with "-".
 */
package com.taltalix.text;

import javax.swing.text.Segment;

public class MBlockForBriefPatronValidator
  extends Validator
{

    /**
     * Built eagerly; the private constructor leaves getInstance as the only way to reach it.
     */
    private static MBlockForBriefPatronValidator m_thisInstance =
      new MBlockForBriefPatronValidator();

    private MBlockForBriefPatronValidator(){
    }

    public static MBlockForBriefPatronValidator getInstance(){
        return m_thisInstance;
    }

    public boolean segmentIsValid( Segment txt )
    {
        // An empty segment fails.
        if( txt.toString().startsWith( "-" ) ){
            return true;
        }
        return false;
    }

}
