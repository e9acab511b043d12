/*
 * Holds metadata for one stored file attached to a digital item, plus the conversion between that
 * metadata and the text lines of the record's attachment list. writeFields packs the fields into
 * one line: the attachment type tag, the occurrence id and the blob ID joined by ':', followed by
 * '|'-separated subfields. Each subfield is a one-letter code and a value. BlobList.parseFields
 * strips everything up to the second ':', and createAttachment splits the rest on '|' back into a
 * new blob. The setters are package-private, so only code in this package fills in a blob. Both
 * exception types carry a cause and print it in toString.
 */
package com.taltalix.symposia;

import com.taltalix.common.fields.Attachment;
import com.taltalix.common.fields.AttachmentList;
import com.taltalix.common.fields.Attachments;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DigitalItemBlob
    implements Attachment
{
    /**
     * One-letter subfield codes; in a written line each value follows its code directly after the
     * '|' separator.
     */
    private static final char BLOB_ID_TAG = 'a';
    private static final char FILENAME_TAG = 'b';
    private static final char SOURCE_FILE_TAG = 'c';
    private static final char FORMAT_TAG = 'd';
    private static final char FILE_SIZE_TAG = 'e';
    private static final char CHECKSUM_TAG = 'f';
    private static final char HAS_TEXT_TAG = 'g';
    private static final char RIGHTS_MD_TAG = 'r';
    private static final char SOURCE_MD_TAG = 's';
    private static final char DIGIPROV_MD_TAG = 'p';

    /**
     * Set through setAttachments and not part of the written line.
     */
    private Attachments m_attachments;

    private String serverID;
    private String blobID;
    private String filename;
    private String sourceFile;
    private String format;
    /**
     * Zero or below means no size; such a size is not written.
     */
    private long fileSize;
    private String checksum;
    private boolean hasText;
    private String textID;

    private String rightsMD;
    private String sourceMD;
    private String digiprovMD;

    /**
     * Separates type tag, occurrence id and the rest of the line; parseFields only looks for the
     * first two.
     */
    private static final char DELIMITER = ':';
    /**
     * Starts each subfield. Values must not contain it, because createAttachment splits on every
     * occurrence.
     */
    private static final char SUBFIELD_DELIMITER = '|';

    public String getServerID()
    { return serverID; }

    void setServerID(String value)
    { serverID = value; }

    public String getBlobID()
    { return blobID; }

    void setBlobID(String value)
    { blobID = value; }

    public String getFilename()
    { return filename; }

    void setFilename(String value)
    { filename = value; }

    public String getSourceFile()
    { return sourceFile; }

    void setSourceFile(String value)
    {
        sourceFile = value;
    }

    public String getFormat()
    { return format; }

    void setFormat(String value)
    { format = value; }

    public long getFileSize()
    { return fileSize; }

    void setFileSize(long value)
    { fileSize = value; }

    public String getChecksum()
    { return checksum; }

    void setChecksum(String value)
    { checksum = value; }

    public boolean hasText()
    { return hasText; }

    void setHasText(boolean value)
    { this.hasText = value; }

    public String getTextID()
    { return textID; }

    void setTextID(String value)
    { textID = value; }

    public String getRightsMD()
    { return rightsMD; }

    void setRightsMD(String value)
    { rightsMD = value; }

    public String getSourceMD()
    { return sourceMD; }

    void setSourceMD(String value)
    { sourceMD = value; }

    public String getDigiprovMD()
    { return digiprovMD; }

    void setDigiprovMD(String value)
    { digiprovMD = value; }

    public boolean isNew()
    { return getServerID() != null; }

    public Attachment.Type getAttachmentType()
    { return Attachment.Type.BLOB; }

    public Attachments getAttachments()
    { return m_attachments; }

    public void setAttachments(Attachments attachments)
    { m_attachments = attachments; }

    /**
     * Nothing is added to fldList while isNew() holds.
     */
    public void writeFields(int id, List fldList)
    {
        if (isNew())
            return;

        String s;
        StringBuffer buf = new StringBuffer();
        // Example: id 3, blob ID B1, filename x.pdf and size 2048 give the BLOB type tag followed
        // by ":3:B1|bx.pdf|e2048".
        buf.append(getAttachmentType().getTag());
        buf.append(DELIMITER);
        buf.append(id);
        buf.append(DELIMITER);
        // The blob ID has no code and always comes right after the second ':', which is where
        // createAttachment reads it back.
        buf.append(getBlobID());

        if (getFilename() != null)
        {
            buf.append(SUBFIELD_DELIMITER);
            buf.append(FILENAME_TAG);
            buf.append(getFilename());
        }

        if (getSourceFile() != null)
        {
            buf.append(SUBFIELD_DELIMITER);
            buf.append(SOURCE_FILE_TAG);
            buf.append(getSourceFile());
        }

        if (getFormat() != null)
        {
            buf.append(SUBFIELD_DELIMITER);
            buf.append(FORMAT_TAG);
            buf.append(getFormat());
        }

        if (getFileSize() > 0L)
        {
            buf.append(SUBFIELD_DELIMITER);
            buf.append(FILE_SIZE_TAG);
            buf.append(getFileSize());
        }

        if (getChecksum() != null)
        {
            buf.append(SUBFIELD_DELIMITER);
            buf.append(CHECKSUM_TAG);
            buf.append(getChecksum());
        }

        // Only true is written, as "gy"; a missing subfield reads back as false.
        if (hasText())
        {
            buf.append(SUBFIELD_DELIMITER);
            buf.append(HAS_TEXT_TAG);
            buf.append('y');
        }

        // Unlike the other strings, the three metadata values are also skipped when empty.
        if ((s = getRightsMD()) != null && s.length() > 0)
        {
            buf.append(SUBFIELD_DELIMITER);
            buf.append(RIGHTS_MD_TAG);
            buf.append(s);
        }

        if ((s = getSourceMD()) != null && s.length() > 0)
        {
            buf.append(SUBFIELD_DELIMITER);
            buf.append(SOURCE_MD_TAG);
            buf.append(s);
        }

        if ((s = getDigiprovMD()) != null && s.length() > 0)
        {
            buf.append(SUBFIELD_DELIMITER);
            buf.append(DIGIPROV_MD_TAG);
            buf.append(s);
        }

        // Each blob contributes exactly one line.
        fldList.add(buf.toString());
    }

    /*
     *  static access methods
     */

    public static AttachmentList createAttachmentList(Attachments attach)
    { return new BlobList(attach); }

    /*
     *  BlobList definition
     */

    private static class BlobList
        extends AttachmentList
    {
        /*
         *  Constructors
         */

        protected BlobList(Attachments attach)
        { super(attach); }

        /*
         *  Public methods
         */

        public Attachment.Type getType()
        { return Attachment.Type.BLOB; }

        /*
         *  Protected methods
         */

        protected List parseFields(List fldList)
        {
            // Each line yields one blob. Lines missing either ':' are reported to standard error
            // and skipped, so the result can be shorter than fldList.
            List blobs = new ArrayList(3);
            int cnt = fldList.size();

            for (int i = 0; i < cnt; i++)
            {
                String line = (String)fldList.get(i);

                int start = 0;
                int end = line.indexOf(DELIMITER,start);

                if (end < 0)
                    parseError("no tag specified in field " + i);
                else
                {
                    start = end + 1;
                    end = line.indexOf(DELIMITER,start);

                    if (end < 0)
                        parseError("no occ. # specified in field " + i);
                    else
                    {
                        // Everything after the second ':' is kept, so a later ':' inside the blob
                        // ID or a value survives.
                        String data = line.substring(end + 1);

                        blobs.add(createAttachment(Collections.singletonList(data)));
                    }
                }
            }

            return blobs;
        }

        private static void parseError(String message)
        { System.err.println("BlobList.parseFields() error:" + message); }

        protected Attachment createAttachment(List data)
        {
            DigitalItemBlob blob = new DigitalItemBlob();

            String[] subfields =
                ((String)data.get(0)).split("\\" + SUBFIELD_DELIMITER);
            // The first piece is the blob ID, which has no code.
            blob.setBlobID(subfields[0]);

            for (int i = 1; i < subfields.length; i++)
            {
                String s = subfields[i];

                // Pieces shorter than two characters carry a code but no value and are ignored, as
                // are unknown codes.
                if (s.length() >= 2)
                {
                    switch (s.charAt(0))
                    {
                        case FILENAME_TAG:
                            blob.setFilename(s.substring(1));
                            break;

                        case SOURCE_FILE_TAG:
                            blob.setSourceFile(s.substring(1));
                            break;

                        case FORMAT_TAG:
                            blob.setFormat(s.substring(1));
                            break;

                        case FILE_SIZE_TAG:
                            // A size that does not parse as a long is ignored, and the size stays
                            // 0.
                            try { blob.setFileSize(Long.parseLong(s.substring(1))); }
                            catch (NumberFormatException e) { }
                            break;

                        case CHECKSUM_TAG:
                            blob.setChecksum(s.substring(1));
                            break;

                        case HAS_TEXT_TAG:
                            // Only 'y' after the code sets the flag.
                            blob.setHasText(s.length() > 1 && s.charAt(1) == 'y');
                            break;

                        case RIGHTS_MD_TAG:
                            blob.setRightsMD(s.substring(1));
                            break;

                        case SOURCE_MD_TAG:
                            blob.setSourceMD(s.substring(1));
                            break;

                        case DIGIPROV_MD_TAG:
                            blob.setDigiprovMD(s.substring(1));
                            break;
                    }
                }
            }

            return blob;
        }

        protected void writeFields(int id, List data, List fldList)
        { }
    }

    /*
     *  Exceptions
     */

    public static class UploadException
        extends RuntimeException
    {
        /*
         *  Constructors
         */

        public UploadException(String message, Throwable cause)
        { super(message,cause); }

        /*
         *  Public methods
         */

        public String toString()
        {
            StringBuffer buf = new StringBuffer();
            // The cause is appended on a new line after "Caused by:", so one toString shows both.
            buf.append(super.toString());

            Throwable cause = getCause();
            if (cause != null)
            {
                buf.append('\n');
                buf.append("Caused by:");
                buf.append(cause);
            }

            return buf.toString();
        }
    }

    /**
     * Uses the same cause-appending toString as UploadException.
     */
    public static class ExtractException
        extends RuntimeException
    {
        /*
         *  Constructors
         */

        public ExtractException(String message, Throwable cause)
        { super(message,cause); }

        /*
         *  Public methods
         */

        public String toString()
        {
            StringBuffer buf = new StringBuffer();
            buf.append(super.toString());

            Throwable cause = getCause();
            if (cause != null)
            {
                buf.append('\n');
                buf.append("Caused by:");
                buf.append(cause);
            }

            return buf.toString();
        }
    }
}
