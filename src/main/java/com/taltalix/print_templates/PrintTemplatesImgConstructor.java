package com.taltalix.print_templates;

import java.io.UnsupportedEncodingException;

/**
 * <p>This class generates URL addresses to book cover images.</p>
 */
public class PrintTemplatesImgConstructor
{

    /**
     * The URL prefix for the image URL.
     * @param isbn the isbn
     */
    private static String getURLPrefix( String isbn )
    {
        return "https://syndetics.com/index.aspx?isbn=";
    }

    /**
     * The URL suffix for the image URL.
     * @param isbn the isbn
     */
    private static String getURLSuffix( String isbn )
    {
        return "/MC.GIF&client=iiit&type=hwk";
    }

    /**
     * Generates the URL of the book cover image.
     * @param isbn_bytes the unique ISBN identifying the book.
     * @param encoding the encoding
     * @return the encoded bytes of the image URL.
     * @throws java.io.UnsupportedEncodingException
     */
    public static byte[] getImageURL( byte[] isbn_bytes, String encoding ) throws UnsupportedEncodingException
    {
        String isbn = new String( isbn_bytes, encoding );
        String notice = null;

        // An empty ISBN becomes "0", so the URL always has an ISBN part.
        if ( isbn.length() == 0 )
            isbn = "0";
        int index = isbn.indexOf( ' ' );
        // Only a space after the first character cuts the text: "0123 pbk" gives "0123". A leading
        // space leaves the whole text, space included.
        if ( index > 0 )
            isbn = isbn.substring( 0, index ); // cut isbn up to first space
        
        notice = PrintTemplatesImgConstructor.getURLPrefix( isbn ) + isbn + PrintTemplatesImgConstructor.getURLSuffix( isbn );

        // The same encoding decodes the input and encodes the result. An unknown name throws
        // UnsupportedEncodingException.
        return notice.getBytes( encoding );
    }

}
