/*
 * Gives digital item blobs shared media type checks, equality, hashing and a text form, all built
 * on accessors the concrete class supplies. Each type check reads the source's format string and
 * matches it against fixed uppercase names with exact, case-sensitive comparison. Equality
 * compares the full set of blob properties, while the hash uses only the external id, which equals
 * also requires to match.
 */
package com.taltalix.record2.symposia;

public abstract class AbstractDigitalItemBlob implements DigitalItemBlob
{
    @Override
	public  boolean isImage()
    {
       // Without a source there is no format to test; a null format likewise matches none of the
       // names, so the result is false.
       if(  getSource() ==  null ){ return false; }
       String format = getSource().getFormat();
       if( "JPEG".equals(format)  || "TIFF".equals(format) || "PNG".equals(format) ||
           "GIF".equals(format)   || "BMP".equals(format)  )
       {
           return true;
       }
        return false;

    }

    @Override
	public  boolean isMP3()
    {
       if(  getSource() ==  null ){ return false; }
       String format = getSource().getFormat();
       // MP3 is the only format accepted here, while isAudio also accepts WAV.
       if( "MP3".equals(format) ){ return true; }
       return false;

    }

    @Override
	public  boolean isAudio()
    {
       if(  getSource() ==  null ){ return false; }
       String format = getSource().getFormat();
       if( "MP3".equals(format) || "WAV".equals(format) ){ return true; }
       return false;

    }

    @Override
	public  boolean isPlayableVideo()
    {
       if(  getSource() ==  null ){ return false; }
       String format = getSource().getFormat();
       // Only MOV and FLV count as playable, a subset of the six formats isVideo accepts.
       if( "MOV".equals(format) || "FLV".equals(format) ){ return true; }
        return false;
    }

    @Override
	public  boolean isVideo()
    {
       if(  getSource() ==  null ){ return false; }
       String format = getSource().getFormat();
       if( "MOV".equals(format) || "FLV".equals(format) ||
           "MPG".equals(format) || "AVI".equals(format) ||
           "WMV".equals(format) || "MP4".equals(format))
       {
           return true;
       }
       return false;

    }

    @Override
	public  boolean isDoc()
    {
       if(  getSource() ==  null ){ return false; }
       String format = getSource().getFormat();
       if( "PDF".equals(format)  || "PPT".equals(format) ||
           "PPTX".equals(format) || "DOC".equals(format) || "XLS".equals(format) ||
           "DOCX".equals(format) || "XLSX".equals(format)|| "TXT".equals(format) ||
           "HTML".equals(format) || "RTF".equals(format) )
        {
            return true;
        }

       return false;

    }

    @Override
	public  boolean isDirectLink( )
    {
        boolean retval = false;
        if(  getSource() ==  null ){ return false; }
        String format = getSource().getFormat();
        // The source check above guards the getFormat call; direct links cover every isDoc format
        // plus WAV.
        retval = isDoc() || "WAV".equals(format);
       return retval;
    }

    @Override
	public boolean equals(final Object obj)
    {

        if (  this == obj  )
        {
            return(true);
        }


        // Any DigitalItemBlob can match, not just subclasses of this class, as long as every
        // compared property agrees.
        if (  obj instanceof DigitalItemBlob  )
        {
            DigitalItemBlob blob = (DigitalItemBlob)obj;

            // Ids, filename, source, both thumbnails, all three metadata sets, text availability
            // and external resource must all agree.
            return (

                nullSafeEquals(getExternalId(),blob.getExternalId())  && nullSafeEquals(getFilename(),blob.getFilename()) &&
                nullSafeEquals(getSource(), blob.getSource())         && isTextAvailable() == blob.isTextAvailable() &&
                nullSafeEquals(getThumbnail(), blob.getThumbnail() )  &&
                nullSafeEquals(getMediumThumbnail(), blob.getMediumThumbnail()) &&
                nullSafeEquals(getProvenanceMetadata(), blob.getProvenanceMetadata()) &&
                nullSafeEquals(getRightsMetadata(), blob.getRightsMetadata()) &&
                nullSafeEquals(getSourceMetadata(), blob.getSourceMetadata()) &&
                getExternalResource() == blob.getExternalResource()

            );

        }
        else
        {
            return(false);
        }

    }

    public static boolean nullSafeEquals(Object o1,Object o2)
    {
        // Two nulls are equal and a single null is unequal; otherwise the first object's equals
        // decides.
        if ( ( o1 == null ) || ( o2 == null ) )
       {
          return o1 == o2;
       }

       return o1.equals(o2);
    }

    @Override
	public int hashCode()
    {
            // Hashes only the external id, with 0 for null; equals requires matching ids, so blobs
            // equal under it get equal hashes.
            String s = getExternalId();
            return(s != null ? s.hashCode() : 0);
    }

    @Override
	public String toString()
    {
        // Produces e.g. ClassName[externalId=42,filename=a.pdf], with null printed for unset
        // values.
        StringBuffer tmp_buff = new StringBuffer();

        tmp_buff.append(getClass().getName());
        tmp_buff.append('[');
        tmp_buff.append("externalId=");
        tmp_buff.append(getExternalId());
        tmp_buff.append(',');
        tmp_buff.append("filename=");
        tmp_buff.append(getFilename());
        tmp_buff.append(']');

        return(tmp_buff.toString());

    }


}
