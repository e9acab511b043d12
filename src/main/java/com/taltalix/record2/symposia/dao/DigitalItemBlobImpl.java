/*
 * Holds a digital item blob's fields and converts them to and from one '|'-delimited string. parse
 * takes the untagged leading id, then reads each field as a delimiter, a one-character tag and a
 * value, and sends the value to a setter or to a FileSpec that the get...(true) accessors create
 * on demand. format writes the same layout in reverse, leaving out null or empty strings and sizes
 * that are not positive, but it always writes the two y/n flags. setExternalId only takes effect
 * while the id is empty, so the first id seen is kept.
 */
package com.taltalix.record2.symposia.dao;

import com.taltalix.record2.symposia.AbstractDigitalItemBlob;
import com.taltalix.record2.symposia.DigitalItemBlob;
import com.taltalix.record2.symposia.FileSpec;

import java.text.ParseException;

public class DigitalItemBlobImpl extends AbstractDigitalItemBlob implements DigitalItemBlob
{
   private String  externalId;
   private String  filename;
   private String  format;
   /**
    * These three FileSpec parts stay null until a setter supplies one or a get...(true) accessor
    * creates an empty one.
    */
   private FileSpec    source;
   private boolean textAvail;
   private FileSpec    thumbnail;
   private FileSpec    mediumThumbnail;
   private String  prvMetadata;
   private String  rtsMetadata;
   private String  srcMetadata;
   private boolean isExternal;


   /**
    * Neither parse nor format reads or writes this flag, so it does not survive a trip through the
    * string form.
    */
   private boolean allow_watermark = false;

   /**
    * Constructor
    */
   public DigitalItemBlobImpl()
   {
   }

   /**
    * Constructor
    * @param   blobId  the external blob id
    */
   public DigitalItemBlobImpl(String blobId)
   {
      externalId = blobId;
   }

   //
   // DigitalItemBlob Interface
   //

   // External ID
   public String getExternalId()
   {
      return externalId;
   }
   public void setExternalId(String value)
   {
      // The id can be written only once: a call made while the id is null or empty sets it, and
      // later calls are ignored. In parse, "X1|aY2" therefore keeps "X1", because the leading
      // untagged id is stored first.
      if (externalId == null || "".equals(externalId))
      {
         externalId = value;
      }
   }

   // Filename
   private static final String ELLIPSE = "...";
   private static final int CHAR_LIMIT = 30;
   /**
    * Returns "no_name" for a null or empty filename. A name of 30 characters or fewer comes back
    * unchanged. A longer name is cut to its first 30 characters and "..." is added, so a
    * 45-character name becomes 33 characters.
    */
   public String getTruncFilename()
   {
      if (filename == null || "".equals(filename)) return "no_name";

      // limit length of filename to CHAR_LIMIT characters
      int length = filename.length();
      boolean addEllipse = false;
      if (length > CHAR_LIMIT)
      {
         addEllipse = true;
         length = CHAR_LIMIT;
      }

      // trim filename to size limit chars
      if (addEllipse)
      {
         StringBuilder retVal = new StringBuilder();
         retVal.append(filename.substring(0, length));
         retVal.append(ELLIPSE);
         return retVal.toString();
      }

      return filename.substring(0, length);
   }
   public String getFilename()
   {
      return filename;
   }
   public void setFilename(String value)
   {
      filename = value;
   }

   // Format
   public String getFormat()
   {
      return format;
   }
   public void setFormat(String value)
   {
      format = value;
   }

   // Source
   public FileSpec getSource()
   {
      return getSource(false);
   }
   public void setSource(FileSpec spec)
   {
      source = spec;
   }
   /**
    * With create false this can return null. parse passes true so that any source sub-field (c, d,
    * e, f) builds the FileSpec before setting its part.
    */
   public FileSpec getSource(boolean create)
   {
      if (source == null && create)
      {
         source = new FileSpec();
      }
      return source;
   }

   // Text Available
   public boolean isTextAvailable()
   {
      return textAvail;
   }
   public void setTextAvailable(boolean b)
   {
      textAvail = b;
   }

   // Thumbnail
   public FileSpec getThumbnail()
   {
      return getThumbnail(false);
   }
   public void setThumbnail(FileSpec spec)
   {
      thumbnail = spec;
   }
   /**
    * The lazy-create rule matches getSource: tags h to k create the thumbnail spec the first time
    * one of them is seen.
    */
   public FileSpec getThumbnail(boolean create)
   {
      if (thumbnail == null && create)
      {
         thumbnail = new FileSpec();
      }
      return thumbnail;
   }

   // Medium Thumbnail
   public FileSpec getMediumThumbnail()
   {
      return getMediumThumbnail(false);
   }
   public void setMediumThumbnail(FileSpec spec)
   {
      mediumThumbnail = spec;
   }
   /**
    * The lazy-create rule is the same for tags l to o and the medium thumbnail spec.
    */
   public FileSpec getMediumThumbnail(boolean create)
   {
      if (mediumThumbnail == null && create)
      {
         mediumThumbnail = new FileSpec();
      }
      return mediumThumbnail;
   }
   // end mediumthumbnail

   // Provenance Metadata
   public String getProvenanceMetadata()
   {
      return prvMetadata;
   }
   public void setProvenanceMetadata(String value)
   {
      prvMetadata = value;
   }

   // Rights Metadata
   public String getRightsMetadata()
   {
      return rtsMetadata;
   }
   public void setRightsMetadata(String value)
   {
      rtsMetadata = value;
   }

   // Source Metadata
   public String getSourceMetadata()
   {
      return srcMetadata;
   }
   public void setSourceMetadata(String value)
   {
      srcMetadata = value;
   }

   // External Resource
   public boolean getExternalResource()
   {
      return isExternal;
   }
   public void setExternalResource(boolean b)
   {
      isExternal = b;
   }

   // watermark allow
   public void setWatermarkAllowed(boolean value)
   {
      allow_watermark = value;
   }
   public boolean isWatermarkAllowed()
   {
      return allow_watermark;
   }
   
   //
   // Parsing
   //

   private static final char DELIMITER           = '|';
   private static final char EXTERNAL_ID_TAG     = 'a';
   private static final char FILENAME_TAG        = 'b';
   private static final char SOURCE_TAG          = 'c';
   private static final char FORMAT_TAG          = 'd';
   private static final char SIZE_TAG            = 'e';
   private static final char CHECKSUM_TAG        = 'f';
   private static final char TEXT_AVAIL_TAG      = 'g';
   private static final char THUMB_FORMAT_TAG    = 'h';
   private static final char THUMB_SIZE_TAG      = 'i';
   private static final char THUMB_CHECKSUM_TAG  = 'j';
   private static final char THUMB_SOURCE_TAG    = 'k';

   private static final char MEDIUM_THUMB_FORMAT_TAG    = 'l';
   private static final char MEDIUM_THUMB_SIZE_TAG      = 'm';
   private static final char MEDIUM_THUMB_CHECKSUM_TAG  = 'n';
   private static final char MEDIUM_THUMB_SOURCE_TAG    = 'o';

   private static final char PROVENANCE_MD_TAG   = 'p';
   private static final char RIGHTS_MD_TAG       = 'r';
   private static final char SOURCE_MD_TAG       = 's';
   private static final char EXTERNAL_RESOURCE_TAG = 't';

   /**
    * Parse the given text formatted string containing the Symposia DigitalItemBlob information.
    * @param  text  the raw string
    * @return       a Symposia DigitalItemBlob instance
    */
   public static DigitalItemBlob parse(String text) throws ParseException
   {
      // create instance
      DigitalItemBlob blob = new DigitalItemBlobImpl();
      // Writes the raw input to standard output on every call.
      System.out.println("DIB.parse: "+text);
      // make sure we have something to parse
      int len = (text != null ? text.length() : 0);

      // check for the blob id, which does not use a tag because it is always first
      int start = 0;
      // For null or empty text, len is 0, so both this block and the loop are skipped and an empty
      // blob is returned. When the text does not start with '|', everything up to the first '|' is
      // the id, with no tag. Example: for "ID7|bphoto.jpg|gy" the id is "ID7" and start becomes 3.
      if (len > 0 && text.charAt(start) != DELIMITER)
      {
         // index after blob id, or end of string if last field
         int end = text.indexOf(DELIMITER, start + 1);
         // With no further delimiter, the whole rest of the text is the id.
         if (end < 0) end = len;
         blob.setExternalId(text.substring(start, end));
         start = end;
      }

      // attempt to parse each block
      while (start < len)
      {
         // index after block data, or end of string if last field
         int end = text.indexOf(DELIMITER, start + 1);
         if (end < 0) end = len;

         // get tag identifier and field value
         char tag = text.charAt(start + 1);
         // A tag followed directly by a delimiter or by the end of the text gives an empty value.
         // For example, "|d|" sets the source format to "".
         String value = (start + 2 < end ? text.substring(start + 2, end) : "");
         start = end;

         // process metadata field
         switch (tag)
         {
            case EXTERNAL_ID_TAG:
               blob.setExternalId(value);
               break;
            case FILENAME_TAG:
               blob.setFilename(value);
               break;
            case SOURCE_TAG:
               blob.getSource(true).setFilename(value);
               break;
            case FORMAT_TAG:
               blob.getSource(true).setFormat(value);
               break;
            case SIZE_TAG:
               try
               {
            	  // An empty size is skipped and does not even create the source spec. A
            	  // non-numeric value such as "12kb" makes Long.parseLong throw, and that becomes
            	  // a ParseException.
            	  if (value.length() > 0)
            	  {
                     blob.getSource(true).setSize(Long.parseLong(value));
            	  }
               }
               catch (NumberFormatException e)
               {
                  throw new ParseException("Invalid file size: "+value, start + 1);
               }
               break;
            case CHECKSUM_TAG:
               blob.getSource(true).setChecksum(value);
               break;
            case TEXT_AVAIL_TAG:
               // Only "y" or "Y" gives true. Any other value, including an empty one, gives false.
               blob.setTextAvailable(value.equalsIgnoreCase("y"));
               break;
            case THUMB_FORMAT_TAG:
               blob.getThumbnail(true).setFormat(value);
               break;
            case THUMB_SIZE_TAG:
               try
               {
                  if (value.length() > 0)
                  {
                     blob.getThumbnail(true).setSize(Long.parseLong(value));
                  }
               }
               catch (NumberFormatException e)
               {
                  throw new ParseException("Invalid thumbnail file size: "+value, start + 1);
               }
               break;
            case THUMB_CHECKSUM_TAG:
               blob.getThumbnail(true).setChecksum(value);
               break;
            case THUMB_SOURCE_TAG:
               blob.getThumbnail(true).setFilename(value);
               break;

            case MEDIUM_THUMB_FORMAT_TAG:
               blob.getMediumThumbnail(true).setFormat(value);
               break;
            case MEDIUM_THUMB_SIZE_TAG:
               try
               {
                  if (value.length() > 0)
                  {
                     blob.getMediumThumbnail(true).setSize(Long.parseLong(value));
                  }
               }
               catch (NumberFormatException e)
               {
                  throw new ParseException("Invalid medium thumbnail file size: "+value, start + 1);
               }
               break;
            case MEDIUM_THUMB_CHECKSUM_TAG:
               blob.getMediumThumbnail(true).setChecksum(value);
               break;
            case MEDIUM_THUMB_SOURCE_TAG:
               blob.getMediumThumbnail(true).setFilename(value);
               break;

            case PROVENANCE_MD_TAG:
               blob.setProvenanceMetadata(value);
               break;
            case RIGHTS_MD_TAG:
               blob.setRightsMetadata(value);
               break;
            case SOURCE_MD_TAG:
               blob.setSourceMetadata(value);
               break;
            case EXTERNAL_RESOURCE_TAG:
               blob.setExternalResource(value.equalsIgnoreCase("y"));
               break;
            // Tags without a case, such as 'z', are skipped and parsing goes on with the next
            // field.
            default:
               break;
         }
      }
      // return parsed instance
      return blob;
   }

   /**
    * Format the given DigitalItemBlob instance into a parsable string.
    * @param blob the blob
    * @return a formatted string
    */
   public static String format(DigitalItemBlob blob)
   {
      // create buffer
      if (blob == null || blob.getExternalId() == null) return null;
      StringBuffer buf = new StringBuffer();

      // add blob id
      buf.append(blob.getExternalId());

      // add filename
      String text;
      // Each optional field is written only when it is non-null and non-empty, so parse leaves an
      // unwritten field at its default.
      if ((text = blob.getFilename()) != null && text.length() > 0)
      {
         buf.append(DELIMITER).append(FILENAME_TAG).append(text);
      }

      // add source data
      FileSpec spec;
      // Source sub-fields are written in the order c, d, e, f. Sizes of 0 or less are left out, so
      // parse never sets them.
      if ((spec = blob.getSource()) != null)
      {
         if ((text = spec.getFilename()) != null && text.length() > 0)
         {
            buf.append(DELIMITER).append(SOURCE_TAG).
                append(text);
         }
         if ((text = spec.getFormat()) != null && text.length() > 0)
         {
            buf.append(DELIMITER).append(FORMAT_TAG).
                append(text);
         }
         long size;
         if ((size = spec.getSize()) > 0)
         {
            buf.append(DELIMITER).append(SIZE_TAG).
                append(size);
         }
         if ((text = spec.getChecksum()) != null && text.length() > 0)
         {
            buf.append(DELIMITER).append(CHECKSUM_TAG).
                append(text);
         }
      }

      // add text available flag
      buf.append(DELIMITER).append(TEXT_AVAIL_TAG).
          append(blob.isTextAvailable() ? 'y' : 'n');

      // add thumbnail data
      if ((spec = blob.getThumbnail()) != null)
      {
         if ((text = spec.getFormat()) != null && text.length() > 0)
         {
            buf.append(DELIMITER).append(THUMB_FORMAT_TAG).
                append(text);
         }
         long size;
         if ((size = spec.getSize()) > 0)
         {
            buf.append(DELIMITER).append(THUMB_SIZE_TAG).
                append(size);
         }
         if ((text = spec.getChecksum()) != null && text.length() > 0)
         {
            buf.append(DELIMITER).append(THUMB_CHECKSUM_TAG).
                append(text);
         }
         if ((text = spec.getFilename()) != null && text.length() > 0)
         {
            buf.append(DELIMITER).append(THUMB_SOURCE_TAG).
                append(text);
         }
      }

      // add medium thumbnail data
      if ((spec = blob.getMediumThumbnail()) != null)
      {
         if ((text = spec.getFormat()) != null && text.length() > 0)
         {
            buf.append(DELIMITER).append(MEDIUM_THUMB_FORMAT_TAG).append(text);
         }
         long size;
         if ((size = spec.getSize()) > 0)
         {
            buf.append(DELIMITER).append(MEDIUM_THUMB_SIZE_TAG).
                append(size);
         }
         if ((text = spec.getChecksum()) != null && text.length() > 0)
         {
            buf.append(DELIMITER).append(MEDIUM_THUMB_CHECKSUM_TAG).
                append(text);
         }
         if ((text = spec.getFilename()) != null && text.length() > 0)
         {
            buf.append(DELIMITER).append(MEDIUM_THUMB_SOURCE_TAG).
                append(text);
         }
      }
      // end mediumthumbnail

      // add metadata
      if ((text = blob.getProvenanceMetadata()) != null && text.length() > 0)
      {
         buf.append(DELIMITER).append(PROVENANCE_MD_TAG).
             append(text);
      }
      if ((text = blob.getRightsMetadata()) != null && text.length() > 0)
      {
         buf.append(DELIMITER).append(RIGHTS_MD_TAG).
             append(text);
      }
      if ((text = blob.getSourceMetadata()) != null && text.length() > 0)
      {
         buf.append(DELIMITER).append(SOURCE_MD_TAG).
             append(text);
      }

      // add external resource flag
      buf.append(DELIMITER).append(EXTERNAL_RESOURCE_TAG).
          append(blob.getExternalResource() ? 'y' : 'n');

      // return string version
      return buf.toString();
   }
   
}
