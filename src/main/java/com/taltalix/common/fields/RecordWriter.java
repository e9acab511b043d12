package com.taltalix.common.fields;

import com.taltalix.common.record.RecordLink;

import java.util.List;

/**
 * Interface for writing out data to be saved in a record. This allows
 * processing writable elements in a generic way independent of how their data
 * is formatted.
 * 
 */
public interface RecordWriter
{
    /**
     * Writes out a property.
     * 
     * @param outList
     *            the {@link List} to write to (typically a
     *            {@link java.util.ArrayList})
     * @param name
     *            the property name
     * @param value
     *            the property value
     */
    public void writeProperty(List outList, String name, String value);

    /**
     * Writes out a fixed-length field.
     * 
     * @param outList
     *            the {@link List} to write to (typically a
     *            {@link java.util.ArrayList})
     * @param fld
     *            the fixed-length field to write
     */
    public void writeFix(List outList, FieldSpec.Fix fld);

    /**
     * Writes out a variable-length field.
     * 
     * @param outList
     *            the {@link List} to write to (typically a
     *            {@link java.util.ArrayList})
     * @param fld
     *            the variable-length field to write
     */
    public void writeVar(List outList, FieldSpec.Var fld);

    /**
     * Writes out a MARC-style variable-length field.
     * 
     * @param outList
     *            the {@link List} to write to (typically a
     *            {@link java.util.ArrayList})
     * @param fld
     *            the MARC-style field to write
     */
    public void writeMARC(List outList, FieldSpec.MARC fld);

    /**
     * Writes out a record link.
     * 
     * @param outList
     *            the {@link List} to write to (typically a
     *            {@link java.util.ArrayList})
     * @param link
     *            the link to write
     */
    public void writeLink(List outList, RecordLink link);

    /**
     * Writes out the attachment fields.
     * 
     * @param outList
     *            the {@link List} to write to (typically a
     *            {@link java.util.ArrayList})
     * @param attach
     *            the attachments to write
     */
    public void writeAttachments(List outList, Attachments attach);

    /**
     * Writer implementation that creates a list of strings for the fields.
     */
    public static class DefaultWriter implements RecordWriter
    {
        /**
         * One buffer is shared by every write method, and each method clears it before building
         * its entry. Two calls on the same writer must not run at the same time, so use one writer
         * per thread.
         */
        private StringBuffer im_buf;

        /**
         * Constructs a default record writer.
         */
        public DefaultWriter()
        {
            this.im_buf = new StringBuffer();
        }

        public void writeProperty(List outList, String name, String value)
        {
            // Clearing first drops text left over from the previous entry.
            this.im_buf.setLength(0);
            this.im_buf.append('@');
            this.im_buf.append(name);
            this.im_buf.append('=');
            // A null value still produces an entry with nothing after '='. For example, a null
            // "print_po" gives "@print_po=".
            if (value != null)
                this.im_buf.append(value);

            outList.add(this.im_buf.toString());
        }

        /**
         * Writes out a fixed-length field.
         * 
         * @param outList
         *            the {@link List} to write to (typically a
         *            {@link java.util.ArrayList})
         * @param fld
         *            the fixed-length field to write
         */
        public void writeFix(List outList, FieldSpec.Fix fld)
        {
            this.im_buf.setLength(0);
            // Fixed-length entries look like "05:" followed by the content. Field code 5 is padded
            // to "05", and a null content leaves just "05:".
            this.im_buf.append(getFixnumStr(fld.getFixnum()));
            this.im_buf.append(':');
            String s = fld.getContent();
            if (s != null)
                this.im_buf.append(s);

            outList.add(this.im_buf.toString());
        }

        /**
         * Writes out a variable-length field.
         * 
         * @param outList
         *            the {@link List} to write to (typically a
         *            {@link java.util.ArrayList})
         * @param fld
         *            the variable-length field to write
         */
        public void writeVar(List outList, FieldSpec.Var fld)
        {
            this.im_buf.setLength(0);
            this.im_buf.append(fld.getTag());
            this.im_buf.append(':');
            // The byte is widened to int, so its sign is kept. For example, tag 'a', occurrence 2
            // and content "x" give "a:2:x".
            this.im_buf.append(String.valueOf((int)fld.getOccNumber()));
            this.im_buf.append(':');
            String s = fld.getContent();
            if (s != null)
                this.im_buf.append(s);

            outList.add(this.im_buf.toString());
        }

        /**
         * Writes out a MARC-style variable-length field.
         * 
         * @param outList
         *            the {@link List} to write to (typically a
         *            {@link java.util.ArrayList})
         * @param fld
         *            the MARC-style field to write
         */
        public void writeMARC(List outList, FieldSpec.MARC fld)
        {
            this.im_buf.setLength(0);
            this.im_buf.append(fld.getTag());
            this.im_buf.append(':');
            byte occNum = fld.getOccNumber();
            // A byte is signed, so setting the top bit makes the written number negative.
            // Occurrence 1 becomes 0x81, written as -127. Occurrence 3 becomes -125. This sets
            // MARC entries apart from plain variable-length entries.
            occNum |= 0x80; // MSB is set for MARC fields
            this.im_buf.append(String.valueOf((int)occNum));
            this.im_buf.append(':');
            String sMARCTag = String.valueOf(fld.getMARCTag());
            int len = sMARCTag.length();
            // The MARC tag is left-padded with zeros to three digits. 20 becomes "020" and 0
            // becomes "000". Tags of three or more digits are written unchanged.
            if (len < 3)
            {
                for (int i = len; i < 3; ++i)
                {
                    this.im_buf.append('0');
                }
            }
            this.im_buf.append(sMARCTag);
            char ind = fld.getMARCIndicator1();
            // A '\0' indicator, meaning none, is written as a space, so each indicator always
            // takes exactly one character. For example, tag 245, ind1 '1', no ind2, occurrence 1
            // and content "$aT" give "t:-127:2451 $aT" for tag 't'.
            this.im_buf.append(ind > '\0' ? ind : ' ');
            ind = fld.getMARCIndicator2();
            this.im_buf.append(ind > '\0' ? ind : ' ');
            String s = fld.getContent();
            if (s != null)
                this.im_buf.append(s);

            outList.add(this.im_buf.toString());
        }

        /**
         * Writes out a record link.
         * 
         * @param outList
         *            the {@link List} to write to (typically a
         *            {@link java.util.ArrayList})
         * @param link
         *            the link to write
         */
        public void writeLink(List outList, RecordLink link)
        {
            // The record ID is refreshed before the new-record check. A link that still reports a
            // new record is skipped and adds nothing to outList.
            link.updateRecordID();
            if (link.isNewRecord())
                return;

            this.im_buf.setLength(0);
            this.im_buf.append('^');
            this.im_buf.append(':');
            this.im_buf.append(link.getRecordID());

            outList.add(this.im_buf.toString());
        }

        /**
         * Writes out the attachment fields.
         * 
         * @param outList
         *            the {@link List} to write to (typically a
         *            {@link java.util.ArrayList})
         * @param attach
         *            the attachments to write
         */
        public void writeAttachments(List outList, Attachments attach)
        {
            // Formatting is left to Attachments, and the shared buffer is not touched here.
            attach.writeFields(outList);
        }

        /**
         * Converts a fixed-length field code into a string with the standard
         * zero-padded pattern.
         * 
         * @param fixnum
         *            the fixed-length field code
         * @return the field code as a string
         */
        private String getFixnumStr(int fixnum)
        {
            String sFixnum = String.valueOf(fixnum);
            int len = sFixnum.length();
            // Only one-character codes are padded: 7 gives "07", while 12 and 123 are unchanged. A
            // negative code such as -5 is two characters long, so it stays "-5".
            if (len > 1)
                return sFixnum;
            StringBuffer buf = new StringBuffer(2);
            buf.append('0');
            buf.append(sFixnum);
            return buf.toString();
        }
    }

}
