/*
 * Table model for acknowledgements that builds its column layout from the user's options and fills
 * rows from the status table that milpayprotocol returns. A blanket PO column is added only when
 * the options ask for it. Column names and column types are kept in two parallel vectors that are
 * passed together to setDataVector, and width weights are registered against the same type keys.
 */
package com.taltalix.acq.acknowledgements;

import com.taltalix.milpayprotocol;
import com.taltalix.miltablemodel;

import java.util.Hashtable;
import java.util.Vector;

public class AckTableModel extends miltablemodel
{
    /**
     * Headings; BLANKET_PO, STATUS_DESC and SYSTEM_STATUS also serve as column type keys for the
     * weights.
     */
    protected static final String NUMBER = "#";
    protected static final String RECORD = "Record";
    protected static final String TITLE = "Title";
    protected static final String STATUS_DESC = "Status Desc.";
    protected static final String SYSTEM_STATUS = "System Status";
    protected static final String BLANKET_PO = "Blanket PO";

    private Vector m_vColumnNames;
    private Vector m_vColumnTypes;

    /**
     * Names and types must exist before setDataVector, which starts the table empty with that
     * layout.
     */
    public AckTableModel(Acknowledgements.Options options)
    {
        createColumnNames(options);
        createColumnTypes(options);
        setColumnWeights(options);
        setDataVector(null, m_vColumnNames, m_vColumnTypes);
    }

    /**
     * Drops all rows but keeps the column layout chosen at construction.
     */
    public void clear()
    {
        setDataVector(null, m_vColumnNames, m_vColumnTypes);
    }

    /**
     * Must add columns in the same order as createColumnTypes, because names and types are matched
     * by position; with blanket PO on, that column sits third, between record and title.
     */
    private void createColumnNames(Acknowledgements.Options options)
    {
        m_vColumnNames = new Vector();
        m_vColumnNames.add(NUMBER);
        m_vColumnNames.add(RECORD);

        if (options.hasBlanketPO()) m_vColumnNames.add(BLANKET_PO);

        m_vColumnNames.add(TITLE);
        m_vColumnNames.add(STATUS_DESC);
        m_vColumnNames.add(SYSTEM_STATUS);
    }

    private void createColumnTypes(Acknowledgements.Options options)
    {
        m_vColumnTypes = new Vector();
        m_vColumnTypes.add("index");
        m_vColumnTypes.add("record");

        if (options.hasBlanketPO()) m_vColumnTypes.add(AckTableModel.BLANKET_PO);

        m_vColumnTypes.add("title");
        m_vColumnTypes.add(STATUS_DESC);
        m_vColumnTypes.add(SYSTEM_STATUS);
    }

    /**
     * Weights are keyed by type string rather than by position, so an inserted column keeps the
     * right width.
     */
    public void setColumnWeights(Acknowledgements.Options options)
    {
        setColumnTypeWeight("index", 0.03f);
        setColumnTypeWeight("record", 0.08f);

        if (options.hasBlanketPO()) setColumnTypeWeight(AckTableModel.BLANKET_PO, 0.1f);

        setColumnTypeWeight("status", 0.05f);
        setColumnTypeWeight("title", 0.22f);
        setColumnTypeWeight(AckTableModel.STATUS_DESC, 0.16f);
        setColumnTypeWeight(AckTableModel.SYSTEM_STATUS, 0.1f);
    }

    /**
     * Requests data from the server.
     *
     * @param options the options indicated by the user
     * @param mode the acknowledgement mode
     * @return true if data is retrieved, false otherwise.
     */
    public boolean loadAcks(Acknowledgements.Options options, Acknowledgements.Mode mode)
    {
        // Missing options or mode fail without contacting the server.
        if (options == null || mode == null) return false;

        Hashtable ht = milpayprotocol.getInstance().getAcknowledgementsStatus(options.getFilename(),
                                                                              options.getTag(),
                                                                              mode.getProtocol(),
                                                                              options.deleteAfterProcess());

        // Rows are replaced only when checkStatus accepts the reply; on failure the rows already
        // shown stay.
        if (milpayprotocol.getInstance().checkStatus(ht))
        {
            setDataVector(ht);
            return true;
        }

        return false;
    }
}
