/*
 * Supplies the icon and image URLs for one program record, read from two of its fields.
 * setProgramRecord stores a record and parses both URLs only when it differs from the current one;
 * the getters then return the cached values without parsing again. Each URL that is empty or
 * malformed is stored as null.
 */
package com.taltalix.programreg;

import com.taltalix.ResourceModel;
import com.taltalix.record.ProgramRecord;
import com.taltalix.text.FieldUtils;

import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ProgRegResourceModel extends ResourceModel
{

    /**
     * Field tags read by parseURLs: the thumbnail becomes the small icon and the image the large
     * one.
     */
    public static final char PROGRAM_THUMB_URL = 'u';
    public static final char PROGRAM_IMAGE_URL  = 'i';


    private ProgramRecord m_progRec;

    private URL m_smallIconURL;
    private URL m_largeIconURL;

    private void parseURLs()
    {
        // With no record there is nothing to read, so both cached URLs are cleared.
        if (m_progRec == null)
        {
            m_smallIconURL = null;
            m_largeIconURL = null;
            return;
        }

        String thumbFld = FieldUtils.getContent(m_progRec, PROGRAM_THUMB_URL);

        if (thumbFld != null && thumbFld.length() > 0)
        {
            try
            {
                m_smallIconURL = new URL(thumbFld);

            }
            catch (MalformedURLException e)
            {
                System.err.println("ProgRegResourceModel: cannot resolve '" +
							   thumbFld + "'");
                m_smallIconURL = null;
            }

        }
        else
            m_smallIconURL = null;


        String imageFld = FieldUtils.getContent(m_progRec, PROGRAM_IMAGE_URL);

        if (imageFld != null && imageFld.length() > 0)
        {
            try
            {
                m_largeIconURL = new URL(imageFld);
            }
            catch (MalformedURLException e)
            {
                System.err.println("ProgRegResourceModel: cannot resolve '" +
								   imageFld + "'");
                m_largeIconURL = null;
            }
        }
        else
            m_largeIconURL = null;

    }


    public URL getSmallIconURL()
    {
        return m_smallIconURL;
    }


    /**
     * A null or empty string leaves the current URL untouched, while a malformed one clears it.
     * The value lasts until a different record is set and parseURLs overwrites it.
     */
    public void setSmallIconURL(String urlStr)
    {
        if (urlStr == null || urlStr.length() <= 0)
            return;
        try
        {
            m_smallIconURL = new URL(urlStr);

        }
        catch (MalformedURLException e)
        {
            System.err.println("ProgRegResourceModel: cannot resolve '" +
                           urlStr + "'");
            m_smallIconURL = null;
        }
    }

    public URL getLargeIconURL()
    {
        return m_largeIconURL;
    }

    public void setProgramRecord(ProgramRecord progrec)
    {
        // When the current record is null, even a null argument causes a parse, which clears both
        // URLs.
        if (m_progRec == null || !m_progRec.equals(progrec))
        {
            m_progRec = progrec;
            parseURLs();
        }
    }

    public boolean allowsMultipleResources()
    {
        return false;
    }

    public Icon getBookJacketIcon()
    {
        //load the small icon
        Icon icon = null;
        URL url = getSmallIconURL();

        // An image that fails to load reports a width or height below 1, and a one-pixel image is
        // also treated as no icon.
        if (url != null)
        {
            icon = new ImageIcon(url);

            // treat images that failed to load as no icon
            if (icon.getIconWidth() <= 1 ||
                icon.getIconHeight() <= 1)
            {
                icon = null;
            }
        }
        return icon;
    }

    public URL getBookJacketURL()
    {
        return getSmallIconURL();
    }

    public URL getBriefResource()
    {
        return m_largeIconURL;
    }

    public URL getListResource()
    {
        return null;
    }

    public URL getReviewResource()
    {
        return null;
    }
}
