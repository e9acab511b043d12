package com.taltalix.oai;

import java.util.Date;
import java.util.List;

/**
 * <p>
 * Models the
 * <code>http://www.openarchives.org/OAI/2.0/:header</code> element.
 * </p>
 * <p>
 * A header contains a unique identifier, the date of
 * last modification, set membership and deletion status. The structure of
 * identifiers is dependent on the repository. The datestamp indicates the
 * datestamp of creation, modification or deletion of the item corresponding to
 * the header (i.e. an item may be publicly available through several records).
 * setSpecs indicate the sets to which the item belongs. The status attribute is
 * used to indicate whether the item from which the record is derived is
 * available or deleted, the date of the deletion and its trace is persistent.
 * Repositories are not obligated to keep track of deletions. The support for
 * persistent deletions is assessed by examining the deletedRecord element of
 * Identify. </p>
 *
 */
public class OaiHeader {
    private String identifier;
    private Date datestamp;
    private List<String> setSpecs;
    private boolean deleted;

    /**
     * Constructor that instantiates the receiver with the given parameters.
     *
     * @param identifier the OAI identifier of the element
     * @param datestamp the datestamp of creation, modification, or deletion of
     *                  the item represented by this header
     * @param setSpecs the setSpecs to which the element belongs
     * @param deleted true iff the item represented by this header is marked as
     *                deleted
     */
    public OaiHeader(String identifier, Date datestamp,
                           List<String> setSpecs, boolean deleted) {
        this.identifier = identifier;
        this.datestamp = datestamp;
        this.setSpecs = setSpecs;
        this.deleted = deleted;
    }

    /**
     * Answers the unique identifier of this instance.
     *
     * @return the unique identifier of this instance
     */
    public String getIdentifier() {
        return identifier;
    }

    /**
     * Answers the datestamp of creation, modification, or deletion of the
     * item represented by this instance.
     *
     * @return the datestamp of creation, modification, or deletion of the
     * item represented by this instance
     */
    public Date getDatestamp() {
        return datestamp;
    }

    /**
     * Answers the setSpecs of this instance, possibly empty.
     *
     * @return the setSpecs of this instance, possibly empty
     */
    public List<String> getSetSpecs() {
        return setSpecs;
    }

    /**
     * Answers <code>true</code> iff the item represented by this record is
     * marked as deleted.
     *
     * @return <code>true</code> iff the item represented by this record is
     * marked as deleted
     */
    public boolean isDeleted() {
        return deleted;
    }
}
