package com.taltalix.text;

import com.taltalix.MoneyFormatter;
import com.taltalix.common.fields.Attachments;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.fields.RecordData;
import com.taltalix.common.record.RecordBuilder;
import com.taltalix.common.record.RecordLink;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.computil;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.money;
import com.taltalix.datefield;
import com.taltalix.fixcodes;
import com.taltalix.fixflds;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.record.VolumeRecord;
import com.taltalix.recordsorter;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/*
 Collects the document properties and all components (fixed and var fields)
 of a record until the document is built.
 */

public class RecordDocumentBuilder implements RecordBuilder {

    private static final char REC_INFO_TAG = '!';
    private RecordID m_recordID;
    private RecordType m_rectype;
    private Map m_properties;

    private List m_links;
    private List m_attachments;

    private List m_recInfoFields;
    private List m_fixFields;
    private List m_varFields;
    private char m_fixFieldsTag;
    private boolean m_hasLeader;


    public RecordDocumentBuilder(RecordID id) {

        m_recordID = id;
        m_rectype = id.getRecordType();
        m_fixFieldsTag = m_rectype.getTag();

        m_properties = new Hashtable();

        m_recInfoFields = new Vector();
        m_fixFields = new Vector();
        m_varFields = new Vector();

        m_links = new Vector();
    }


    RecordID getRecordID() {

        return m_recordID;
    }


    protected RecordType getRecordType() {

        return m_rectype;
    }


    private void setProperty(String name, Object property) {

        m_properties.put(name, property);
    }


    Object getProperty(String key) {

        return m_properties.get(key);
    }


    Iterator getPropertyKeys() {

        return m_properties.keySet().iterator();
    }


    List getLinks() {

        return m_links;
    }


    public RecordData finish(RecordStatus status) {

        PlainRecordDocument doc = new PlainRecordDocument(this);

        // Set volume record fields as system fields if the item record has volume links.
        if (doc.getRecordType() == RecordType.ITEM) {
          if (VolumeRecord.isAvailable()) {
            RecordLink.List links = doc.getLinks();

            List volumeLinks = links.getLinksOfType(RecordType.VOLUME);

            if (!volumeLinks.isEmpty()) {
              VarField fld = FieldUtils.getVarField(doc, FieldSpecFactory.getVar('v'));

              if (fld != null) {
                fld.setSystemGenerated();
              }
            }
          }

          // Reset the validator of the item status field.
          ItemStatusField fld = ItemStatusField.getField(doc);
          if (fld != null) {
            fld.resetValidator();
          }
        }

        doc.setStatus(status);
        return doc;
    }


    StringBuffer getBuffer() {

        StringBuffer buf = new StringBuffer(500);
        appendFixFields(m_recInfoFields, REC_INFO_TAG, buf);
        appendFixFields(m_fixFields, m_rectype.getTag(), buf);

        // Sort var fields
        String s = (String)getProperty("disable_sort");   // Do not sort if the disable_sort property is "true".
        if (s == null || !s.equals("true")) {
            m_varFields = recordsorter.prepareForSort(m_varFields);
            recordsorter.sortVarFields(m_rectype, m_varFields);

        }

        Iterator i = m_varFields.iterator();
        while (i.hasNext()) {
            buf.append(i.next());
            buf.append("\n");
        }

        if (m_attachments != null) {
            setProperty("attachments",
                    new Attachments(
                    ApplicationContext.Registry.lookup(),
                    m_rectype,
                    m_attachments));
        }


        return buf;
    }


    // Lays the fixed fields out in three columns, column by column
    private void appendFixFields(List fields, char tag, StringBuffer buf) {

        int cnt = fields.size();

        if (cnt == 0) {

            return;
        }

        int rows = cnt / 3;

        if (cnt % 3 != 0) {

            ++rows;
        }

        if (cnt % 3 == 1) {

            fields.add((2 * rows) - 1, null);
            cnt++;
        }

        buf.append('\uff00');
        buf.append(tag);

        fixflds ff = fixflds.getInstance();

        for (int i = 0; i < rows; i++) {

            for (int j = i; j < cnt; j += rows) {

                FieldSpec.Fix spec = (FieldSpec.Fix)fields.get(j);

                if (spec != null) {

                    fixflds.Entry entry = ff.getEntry(spec);

                    if (entry != null) {

                        String sContent = spec.getContent();

                        buf.append(entry.getNum());
                        buf.append(' ');
                        buf.append(sContent);

                        if (fixcodes.isValidated(entry)) {
                          // Append code description if present, else the code if only descriptions are visible
                          buf.append(FixCodeField.DELIMITER);
                          String desc = fixcodes.getInstance().getDescription(entry, sContent);
                          if (desc != null && desc.length() > 0) {
                            buf.append(desc);
                          } else if (FixCodeField.isDescriptionVisible() && !FixCodeField.isCodeVisible()) {
                            buf.append(sContent);
                          }
                        }

                        buf.append('\u0001');
                    }
                }
            }
        }

        if (buf.length() > 0) {

            buf.setCharAt(buf.length() - 1, '\n');

        } else {

            buf.append('\n');
        }
    }


    /**
     * Stores the directive as a property
     */
    public void handleDirective(String dir, String value) {

        setProperty(dir, value);
    }


    /**
     * Deposit link in a List for building later
     */
    public void handleLink(String link) {

        m_links.add(link);
    }


    /**
     * Deposit attachment in a List; it is turned into the attachments
     * property when the buffer is built.
     */
    public void handleAttachment(String attach) {

        if (m_attachments == null) {

            m_attachments = new Vector();
        }

        m_attachments.add(attach);
    }


    /**
     * Deposit field in a List for building later
     */
    public FieldSpec.Fix handleFix(String fixnum, String content) {

        char tag = fixflds.getTag(fixnum);

        if (tag == REC_INFO_TAG || tag == m_fixFieldsTag) {

            FieldSpec.Fix ffld = createFix(fixnum, content);

            if (tag == REC_INFO_TAG) {

                m_recInfoFields.add(ffld);

            } else {

                m_fixFields.add(ffld);
            }

            return ffld;
        }

        return null;
    }


    /**
     * Creates a fixed field, normalizing currency, date and date-time content.
     */
    protected FieldSpec.Fix createFix(String fixnum, String content) {

        if (content != null) {
            switch (fixflds.getDataType(fixnum)) {
                case 8:
                    money m = new money(content);
                    content = MoneyFormatter.getDefaultFormat().formatAsContent(m);
                    return FieldSpecFactory.getFix(fixnum, content);
                case 12: // date only for 'd' type fields, otherwise date and time
                    if (fixflds.getType(fixnum) == 'd') {
                        StringBuffer dataBuf = new StringBuffer(datefield.format(content, false));
                        for (int j = dataBuf.length() - 1; j >= 0; --j) {
                            if (!Character.isDigit(dataBuf.charAt(j))) {
                                dataBuf.deleteCharAt(j);
                            }
                        }
                        if (dataBuf.length() >= 8) {
                            dataBuf.setLength(8);
                        }
                        content = dataBuf.toString();
                        return FieldSpecFactory.getFix(fixnum, content);
                    }
                case 14:
                    String sFormatted = datefield.format(content, true);
                    StringBuffer dataBuf = new StringBuffer(sFormatted);
                    int index = sFormatted.indexOf(':');
                    if (index > 1 && !Character.isDigit(dataBuf.charAt(index - 2))) {
                        // insert prepend zero
                        dataBuf.insert(index - 2, '0');
                    }
                    for (int j = dataBuf.length() - 1; j >= 0; --j) {
                        if (!Character.isDigit(dataBuf.charAt(j))) {
                            dataBuf.deleteCharAt(j);
                        }
                    }

                    if (index > 1 && index + 3 < sFormatted.length()) {
                        dataBuf.append(sFormatted.charAt(index + 3));
                    }
                    if (dataBuf.length() >= 13) {
                        // truncate data
                        dataBuf.setLength(13);
                    }
                    content = dataBuf.toString();
            }
        }

        return FieldSpecFactory.getFix(fixnum, content);
    }


    /**
     * Deposit field in a List for building later
     */
    public FieldSpec.Var handleVar(char tag, byte occNum, String content) {

        if (tag == '_') {

            m_hasLeader = true;
        }

        FieldSpec.Var fld = new TransferableField(occNum, String.valueOf(tag), content);

        m_varFields.add(fld);

        return fld;
    }


    /**
     * Deposit subfield container field in a List for building later
     */
    public FieldSpec.Var handleVar4SubFldContainer(char tag, byte occNum, String content) {

        if (tag == '_') {

            m_hasLeader = true;
        }

        if (!computil.getDefaultComponentOrientation().isLeftToRight()) {

            // Drop RTL marks preceding each pipe, then insert a single
            // RTL mark before every pipe
            String s = content.replaceAll("\u200f+\\|", String.valueOf('|'));

            StringBuffer buf = new StringBuffer(s);

            int i = s.length();

            while (i > 0) {
                i = s.lastIndexOf('|', i - 1);
                if (i > - 1) {
                    buf.insert(i, '\u200f');
                }
            }

            content = buf.toString();
        }

        FieldSpec.Var fld = new TransferableField(occNum, String.valueOf(tag), content);

        m_varFields.add(fld);

        return fld;
    }


    /**
     * Deposit field in a List for building later
     */
    public FieldSpec.Var handleMARC(char tag, String mtag, byte occNum, char ind1, char ind2, String content) {

        if (tag == '_') {

            m_hasLeader = true;
        }

        // Truncate the 008 field to 40 characters when a leader is present.
        if (m_hasLeader && mtag.equals("008") && LeaderField.isRequired(m_rectype) &&
                content.length() > 40) {

            content = content.substring(0, 40);
        }

        if (!computil.getDefaultComponentOrientation().isLeftToRight() &&
                !mtag.startsWith("00")) {

            String s = content.replaceAll("\u200f+\\|", String.valueOf('|'));

            StringBuffer buf = new StringBuffer(s);

            if (tag != '2') {
                int i = s.length();

                // Insert an RTL mark before every pipe character.
                while (i > 0) {
                    i = s.lastIndexOf('|', i - 1);
                    if (i > - 1) {
                        buf.insert(i, '\u200f');
                    }
                }

                String newC = buf.toString();
                i = newC.length();

                // Insert an RTL mark before every '[' character.
                while (i > 0) {
                    i = newC.lastIndexOf('[', i - 1);
                    if (i > - 1) {
                        buf.insert(i, '\u200f');
                    }
                }
            }

            content = buf.toString();
        }

        FieldSpec.Var fld = new TransferableField(occNum, String.valueOf(tag),
                mtag, new String(new char[]{ind1, ind2}),
                content);
        m_varFields.add(fld);

        return fld;
    }


    /**
     * Deposit field in a List for building later
     */
    public FieldSpec.Var handlePaid(char tag, byte occNum, String content) {

        FieldSpec.Var fld = new TransferableField(occNum,
                String.valueOf(tag),
                PaidField.readSubfields(content));

        m_varFields.add(fld);

        return fld;
    }


    /**
     * Deposit field in a List for building later
     */
    public FieldSpec.Var handleLocations(char tag, byte occNum, String content) {

        FieldSpec.Var fld = new TransferableField(occNum,
                String.valueOf(tag),
                MultiField.readSubfields(content));

        m_varFields.add(fld);

        return fld;
    }


    /**
     * Deposit field in a List for building later
     */
    public FieldSpec.Var handleFunds(char tag, byte occNum, String content) {

        FieldSpec.Var fld = new TransferableField(occNum,
                String.valueOf(tag),
                MultiField.readSubfields(content));

        m_varFields.add(fld);

        return fld;
    }
}
