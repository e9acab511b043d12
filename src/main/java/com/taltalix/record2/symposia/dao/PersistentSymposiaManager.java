package com.taltalix.record2.symposia.dao;

import com.taltalix.record2.BasicBrowseEntry;
import com.taltalix.record2.BrowseEntry;
import com.taltalix.record2.BrowseEntryDetail;
import com.taltalix.record2.CollectionRecord;
import com.taltalix.record2.CommunityRecord;
import com.taltalix.record2.DigitalItemRecord;
import com.taltalix.record2.MemberRecord;
import com.taltalix.record2.Record;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordLoader;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.VarField;
import com.taltalix.record2.dao.VarFieldDao;
import com.taltalix.record2.symposia.BlobStatisticsKey;
import com.taltalix.record2.symposia.BrowseEntryFormat;
import com.taltalix.record2.symposia.CollectionDetailKey;
import com.taltalix.record2.symposia.CollectionKey;
import com.taltalix.record2.symposia.CollectionModel;
import com.taltalix.record2.symposia.CommunityCollectionBrowseEntry;
import com.taltalix.record2.symposia.CommunityCollectionNode;
import com.taltalix.record2.symposia.CommunityKey;
import com.taltalix.record2.symposia.CommunityModel;
import com.taltalix.record2.symposia.CommunityNode;
import com.taltalix.record2.symposia.ContentProErrorCode;
import com.taltalix.record2.symposia.DetailedSlideShowKey;
import com.taltalix.record2.symposia.DigitalItemBlob;
import com.taltalix.record2.symposia.DigitalItemBrowseEntry;
import com.taltalix.record2.symposia.DigitalItemKey;
import com.taltalix.record2.symposia.DigitalItemModel;
import com.taltalix.record2.symposia.MemberKey;
import com.taltalix.record2.symposia.PublicMemberModel;
import com.taltalix.record2.symposia.RecordModel;
import com.taltalix.record2.symposia.RepositoryTrail;
import com.taltalix.record2.symposia.SlideShow;
import com.taltalix.record2.symposia.SlideShowBlobBrowseEntry;
import com.taltalix.record2.symposia.SlideShowDigitalItemBlob;
import com.taltalix.record2.symposia.SlideShowKey;
import com.taltalix.record2.symposia.SlideShowModel;
import com.taltalix.record2.symposia.SymposiaManager;
import com.taltalix.record2.symposia.SymposiaSortOrder;
import com.taltalix.record2.symposia.WhitelistIp;
import com.taltalix.sitemap.data.SitemapData;
import com.taltalix.sitemap.data.SitemapType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Persistent implementation of the {@link com.taltalix.record2.symposia.SymposiaManager}
 * interface.
 * <p>
 * Accesses data through a number of tightly coupled helper classes. If these
 * detailed components are refactored for efficiency, be sure to keep them
 * hidden behind the DAO facade.
 */
public class PersistentSymposiaManager implements SymposiaManager {
    /**
     * Wired through the setters below. Every method assumes its collaborators are set before it is
     * called.
     */
    private SymposiaDao m_dao;
    private RecordLoader m_loader;
    private VarFieldDao m_fieldDao;
    private SitemapDao sitemapDao; 

    private static final Logger logger = Logger.getLogger(PersistentSymposiaManager.class);

    /**
     * Status character of a published digital item. Every visibility check compares the record
     * status against it.
     */
    private static final char PUBLISHED = 'p';

    //---------------------------------------------------------------
    // Initialization

    public void setSymposiaDao(SymposiaDao dao) {
        m_dao = dao;
    }

    public void setRecordLoader(RecordLoader loader) {
        m_loader = loader;
    }

    public void setVarFieldDao(VarFieldDao dao) {
        m_fieldDao = dao;
    }

    //---------------------------------------------------------------
    // SymposiaManager methods

    @Override
    public boolean isEnabled() {
        // This implementation is always enabled.
        return true;
    }

    /**
     * Generates repository map, loading all communities, subcommunities,
     * and subcommunitycollections.
     * <p>
     * Detailed information (e.g., title, description) are <i>not</i> preloaded.
     * Note that this doesn't load any digital items.
     */
    @Override
    public CommunityNode createRepositoryMap() {
        // Load all communities, mapped by record number
        List<CommunityNode> commNodes = m_dao.findCommunityNodes();
        // The map must hold every node before the loops below run, so that parent and collection
        // links resolve in a single pass each.
        Map<Integer, CommunityNode> nodesByRecnum = new HashMap<Integer, CommunityNode>();
        for (CommunityNode commNode : commNodes) {
            nodesByRecnum.put(commNode.getCommunityNumber(), commNode);
        }

        // Add subcommunities to parents
        CommunityNode rootCommunityNode = null;
        // The root is recognised as the community whose parent number equals its own record
        // number. For that community the map lookup returns the same node object, so an identity
        // comparison is enough. If several communities point at themselves, the last one seen is
        // kept. If none does, the method returns null.
        for (CommunityNode commNode : commNodes) {
            // Look up parent community
            CommunityNode parentNode = nodesByRecnum.get(commNode.getParentCommunityNumber());

            // Check whether we found root
            if (parentNode == commNode) {
                rootCommunityNode = commNode;
                continue;
            }

            // Add myself to parent
            parentNode.addSubcommunity(commNode);
        }

        // Add subcommunitycollections to communities
        List<CommunityCollectionNode> commCollNodes = m_dao.findCommunityCollectionNodes();
        // Collection nodes whose community number is not among the loaded communities are silently
        // left out of the tree.
        for (CommunityCollectionNode commCollNode : commCollNodes) {
            CommunityNode commNode = nodesByRecnum.get(commCollNode.getCommunityNumber());
            if (commNode != null) {
                commNode.addCollection(commCollNode);
            }
        }

        return rootCommunityNode;
    }

    //----------------------------------------------------------------
    // Repository tree building methods

    /**
     * Creates a model representing a community from a repository tree.
     *
     * @param communityNumber the community record number
     * @param isCproSite      <code>true</code> if this is mainline CPro site, <code>false</code> if this is CGW site
     */
    @Override
    public CommunityModel createCommunityModel(int communityNumber, boolean isCproSite) {
        return createCommunityModelForMember(new CommunityKey(communityNumber), null, isCproSite);
    }

    @Override
    public CommunityModel createCommunityModelForMember(CommunityKey community,
                                                        MemberKey member,
                                                        boolean isCproSite) {
        // Load record and retrieve varfields for fields we want

        RecordId communityId = new RecordId(RecordType.COMMUNITY, community.getRecordNumber());
        CommunityRecord record = (CommunityRecord) m_loader.loadRecord(communityId);
        if (record == null) { return null; }    // no community with record number
        // If the record is suppressed, or if any of its ancestor community is
        // suppressed, should not display the record unless the site is CPro 
        // and the user is an administrator
        if (isCproSite) {
            // On CPro a non-null member is taken to be an administrator, who sees suppressed
            // communities. Everyone else is refused when the community or any ancestor is
            // suppressed.
            if (member != null) { // admin user
                // will display regardless (i.e., even if the record is suppressed)
            } else {    // non-admin user
                if (record.getSuppress() == 'y' || hasSuppressedParentCommunities(community)) {
                    // do not display the record if it is suppressed
                    return null;
                }
            }
        } else {    // CGW site
            if (record.getSuppress() == 'y' || hasSuppressedParentCommunities(community)) {
                // do not display the record if it is suppressed
                return null;
            }
        }
        CommunityModel model = new CommunityModel(community.getRecordNumber());
        List<VarField> fields = m_fieldDao.findAll(communityId);
        populateRecordModel(model, fields, isCproSite);

        // Set subcommunity model from list of subcommunities
        List<CommunityKey> subcommunities;
        // Administrators on CPro get the findAll lists; everyone else gets only directly attached
        // subcommunities. The CGW branch always uses the direct lists.
        if (isCproSite) {
            if (member == null) {
                // must be a non-admin user, include only directly attached
                // subcommunities
                subcommunities = m_dao.findSubcommunities(community);
            } else {
                // must be an admin user trying to see all subcommunities
                subcommunities = m_dao.findAllSubcommunities(community);
            }
        } else {
            subcommunities = m_dao.findSubcommunities(community);
        }
        // Each subcommunity key is filled from its own varfields before it is added. This costs
        // one field query per subcommunity.
        for (CommunityKey subcommunity : subcommunities) {
            RecordId sub_communityId = new RecordId(RecordType.COMMUNITY,
                                                    subcommunity.getRecordNumber());
            List<VarField> sub_community_fields = m_fieldDao.findAll(sub_communityId);

            fillSubCommunityImageNDesc(subcommunity, sub_community_fields);
            model.addSubcommunity(subcommunity);
            logger.debug("subcommunity key = " + subcommunity);
        }
        // set collection model
        if (isCproSite) {
            // On CPro, confidential collections are listed without any reader check.
            List<CollectionKey> collections;
            if (member == null) {
                // must be a non-admin user, include only directly attached
                // collections
                collections = m_dao.findCollections(community);
            } else {
                // must be an admin user trying to see all collections
                collections = m_dao.findAllCollections(community);
            }
            for (CollectionKey collection : collections) {
                RecordId collID = new RecordId(RecordType.COLLECTION,
                                               collection.getRecordNumber());
                List<VarField> coll_fields = m_fieldDao.findAll(collID);

                CollectionDetailKey detailKey = new CollectionDetailKey(collection);
                fillCollectionImageNDesc(detailKey, coll_fields);
                logger.debug("collection key = " + detailKey);
                model.addCollection(detailKey);
            }
        } else {    // CGW site
            List<CollectionKey> collections = m_dao.findCollections(community);
            for (CollectionKey collection : collections) {
                boolean okCollection = true;
                // On CGW a confidential collection is listed only for a member who holds the
                // reader role. Non-confidential collections are always listed.
                if (collection.isConfidential()) {
                    // Require logged-in reader role to view confidential content
                    if ((member == null) || !m_dao.isReaderForCollection(member, collection)) {
                        okCollection = false;
                    }
                }
                if (okCollection) {
                    RecordId collID = new RecordId(RecordType.COLLECTION,
                                                   collection.getRecordNumber());
                    List<VarField> coll_fields = m_fieldDao.findAll(collID);

                    CollectionDetailKey detailKey = new CollectionDetailKey(collection);
                    fillCollectionImageNDesc(detailKey, coll_fields);
                    logger.debug("collection key = " + detailKey);
                    model.addCollection(detailKey);
                }
            }
        }
        logger.debug("community model = " + model);
        return model;
    }

    @Override
    public CommunityModel createSimpleCommunityModel(int cmtyNbr, MemberKey mbr) {
        // Retrieve record
        RecordId cmtyRecId = new RecordId(RecordType.COMMUNITY, cmtyNbr);
        // Lighter than createCommunityModelForMember: no varfields are loaded and there is no CPro
        // exception. Suppression and the confidentiality check always apply, and only direct
        // subcommunities and collections are included.
        CommunityKey cmtyKey = new CommunityKey(cmtyNbr);
        CommunityModel cmtyModel = new CommunityModel(cmtyNbr);

        // Verify that record exists
        CommunityRecord cmtyRec = (CommunityRecord) m_loader.loadRecord(cmtyRecId);
        if (null == cmtyRec) { return null; }    // no community with record number

        // Verify that community is not suppressed
        if ((cmtyRec.getSuppress() == 'y') || (hasSuppressedParentCommunities(cmtyKey))) {
            // do not display the record if it is suppressed
            return null;
        }

        // Load subcommunities
        List<CommunityKey> subcommunities = m_dao.findSubcommunities(cmtyKey);
        for (CommunityKey subcommunity : subcommunities) {
            cmtyModel.addSubcommunity(subcommunity);
        }

        // Load collections
        List<CollectionKey> collections = m_dao.findCollections(cmtyKey);
        for (CollectionKey collection : collections) {
            boolean okCollection = true;
            if (collection.isConfidential()) {
                // Require logged-in reader role to view confidential content
                if ((mbr == null) || !m_dao.isReaderForCollection(mbr, collection)) {
                    okCollection = false;
                }
            }
            if (okCollection) {
                CollectionDetailKey detailKey = new CollectionDetailKey(collection);
                cmtyModel.addCollection(detailKey);
            }
        }
        return cmtyModel;
    }

    @Override
    public CollectionModel createCollectionModel(int collectionNumber) {
        return createCollectionModelForMember(new CollectionKey(collectionNumber), null);
    }

    @Override
    public CollectionModel createCollectionModelSubset(int collectionNumber, int start, int limit,
                                                       BrowseEntryFormat format,
                                                       boolean isCproSite) {
        // Anonymous access, sorted by title.
        return createCollectionModelForMemberSortedSubset(new CollectionKey(collectionNumber),
                                                          null, start, limit, format,
                                                          isCproSite,
                                                          SymposiaSortOrder.BY_TITLE.getCode());
    }

    @Override
    public CollectionModel createCollectionModelForMember(CollectionKey collection,
                                                          MemberKey member) {
        // Defaults for this overload: digital items show fields a, e and f, with start 0, limit 0,
        // the CPro site and title order.
        BrowseEntryFormat entryFormat = new BrowseEntryFormat();
        entryFormat.setFieldListForType(RecordType.DIGITEM, "a,e,f");
        return createCollectionModelForMemberSortedSubset(collection, member, 0, 0, entryFormat,
                                                          true,
                                                          SymposiaSortOrder.BY_TITLE.getCode());
    }

    @Override
    public CollectionModel createCollectionModelForMemberSubset(CollectionKey collection,
                                                                MemberKey member,
                                                                int start, int limit,
                                                                BrowseEntryFormat format,
                                                                boolean isCproSite) {
        return createCollectionModelForMemberSortedSubset(collection, member,
                                                          start, limit, format, isCproSite,
                                                          SymposiaSortOrder.BY_TITLE.getCode());
    }

    @Override
    public CollectionModel createCollectionModelSortedSubset(int collectionNumber, int start,
                                                             int limit,
                                                             BrowseEntryFormat format,
                                                             boolean isCproSite, int sortby) {
        return createCollectionModelForMemberSortedSubset(new CollectionKey(collectionNumber), null,
                                                          start, limit, format, isCproSite, sortby);
    }

    @Override
    public CollectionModel createCollectionModelForMemberSortedSubset(CollectionKey collection,
                                                                      MemberKey member,
                                                                      int start, int limit,
                                                                      BrowseEntryFormat format,
                                                                      boolean isCproSite,
                                                                      int sortby) {
        // Load record
        RecordId collectionId = new RecordId(RecordType.COLLECTION, collection.getRecordNumber());
        CollectionRecord record = (CollectionRecord) m_loader.loadRecord(collectionId);
        if (record == null) { return null; }    // no collection with record number
        // Return null if collection record is suppressed or one of its ancestor
        // community is suppressed, unless the site is CPro and the user is
        // a CPro administrator
        if (isCproSite) {
            // Same administrator rule as for communities: on CPro a non-null member sees a
            // suppressed collection.
            if (member != null) {
                // will display anyway even if it is suppressed
            } else {    // non-admin or anonymous user
                if (record.getSuppress() == 'y' || hasSuppressedParentCommunity(collection)) {
                    // do not display the record
                    return null;
                }
            }
        } else {    // CGW site
            if (record.getSuppress() == 'y' || hasSuppressedParentCommunity(collection)) {
                // do not display the record
                return null;
            }
        }

        // Collection is confidential; require logged-in reader role to access
        // any content except for CPro site.
        if (!isCproSite && (record.getConfidential() == 'y')) {
            if ((member == null) || !m_dao.isReaderForCollection(member, collection)) {
                return null;    // not logged in, or not a reader of collection
            }
        }

        CollectionModel model = new CollectionModel(collection.getRecordNumber());
        List<VarField> fields = m_fieldDao.findAll(collectionId);
        populateRecordModel(model, fields, isCproSite);
        // Only an exact 'y' makes the collection indexable.
        model.setIndexable(record.getKindexable() == 'y');

        // Collect digital item headings
        boolean showSuppress = (member != null) ? true : false;
        // for CProSite, we allows admin users see suppressed content:
        showSuppress = isCproSite ? showSuppress : false;
        // Suppressed items are included only when a member is present on the CPro site. The public
        // site never includes them.
        List<DigitalItemKey> dikList = m_dao.findItemsByPosition(record, 
                                                                 showSuppress,
                                                                 start, 
                                                                 limit,
                                                                 sortby);
        for (DigitalItemKey dik : dikList) {
            BrowseEntry entry = loadBrowseEntry(new RecordId(RecordType.DIGITEM,
                                                             dik.getRecordNumber()),
                                                format);
            // Keys whose record cannot be loaded produce no entry, so the model can hold fewer
            // items than the page asked for. Each entry keeps the position from its DAO key.
            if (entry instanceof DigitalItemBrowseEntry) {
                DigitalItemBrowseEntry dibe = (DigitalItemBrowseEntry) entry;
                dibe.setPosition(dik.getPosition());
                model.addItem(dibe);
                logger.debug("Added DigitalItemBrowseEntry = " + entry + " (" + dik.getPosition() + ")");
            }
        }

        logger.debug("collection model = " + model);
        return model;
    }

    @Override
    public CollectionModel createSimpleCollectionModel(int collNbr, MemberKey member) {
        // Retrieve from database
        RecordId collRecId = new RecordId(RecordType.COLLECTION, collNbr);
        CollectionKey collKey = new CollectionKey(collNbr);
        // Unlike the full model, confidentiality is checked on every site and there is no CPro
        // exception. Browse entries get no format, so they carry no detail fields.
        CollectionModel collModel = new CollectionModel(collNbr);

        // Verify that record exists
        CollectionRecord collRec = (CollectionRecord) m_loader.loadRecord(collRecId);
        if (null == collRec) { return null; }    // no collecion with record number

        // Verify that collection is not suppressed
        if ((collRec.getSuppress() == 'y') || (hasSuppressedParentCommunity(collKey))) {
            // do not display the record if it is suppressed
            return null;
        }

        // Verify that collection is not confidential
        if (collRec.getConfidential() == 'y') {
            // Only display if logged in as a reader for this collection
            if ((member == null) || !m_dao.isReaderForCollection(member, collKey)) {
                return null;
            }
        }

        // Load digital items
        List<DigitalItemKey> items = m_dao.findItems(collKey,
                                                     false);    // include only visible records
        for (DigitalItemKey item : items) {
            BrowseEntry entry = loadBrowseEntry(new RecordId(RecordType.DIGITEM,
                                                             item.getRecordNumber()),
                                                null);
            if (entry instanceof DigitalItemBrowseEntry) {
                collModel.addItem((DigitalItemBrowseEntry) entry);
            }
        }

        return collModel;
    }

    /**
     * Get the number of items for this CollectionModel
     */
    @Override
    public int getCollectionModelSize(CollectionKey collection, boolean isCproSite) {
        return getCollectionModelSizeForMember(collection, null, isCproSite);
    }

    @Override
    public int getCollectionModelSizeForMember(CollectionKey collection,
                                               MemberKey member, boolean isCproSite) {
        // Load record
        RecordId collectionId = new RecordId(RecordType.COLLECTION, collection.getRecordNumber());
        CollectionRecord record = (CollectionRecord) m_loader.loadRecord(collectionId);
        // A missing or hidden collection reports 0, the same as an empty one.
        if (record == null) { return 0; }    // no collection with record number
        // Return 0 if collection record is suppressed or one of its ancestor
        // community is suppressed, unless the site is CPro and the user is
        // a CPro administrator
        if (isCproSite) {
            if (member != null) {
                /* will display anyway even if it is suppressed */
            } else {
                if (record.getSuppress() == 'y' || hasSuppressedParentCommunity(collection)) {
                    /* do not display the record */
                    return 0;
                }
            }
        } else { /* CGW site */
            if (record.getSuppress() == 'y' || hasSuppressedParentCommunity(collection)) {
                /* do not display the record */
                return 0;
            }
        }

        // Collection is confidential; require logged-in reader role to access
        // any content except for CPro site.
        if (!isCproSite && (record.getConfidential() == 'y')) {
            if ((member == null) || !m_dao.isReaderForCollection(member, collection)) {
                /* not logged in, or not a reader of collection */
                return 0;
            }
        }

        // Uses the same showSuppress rule as createCollectionModelForMemberSortedSubset.
        boolean showSuppress = (member != null) ? true : false;
        // for CProSite, we allows admin users see suppressed content:
        showSuppress = isCproSite ? showSuppress : false;

        int items = m_dao.findNumberOfIndexedItems(record, showSuppress);

        return items;
    }


    @Override
    public DigitalItemModel createItemModel(int itemNumber, boolean isCproSite) {
        return createSortedItemModelForMember(new DigitalItemKey(itemNumber),
                                              null, isCproSite,
                                              SymposiaSortOrder.BY_TITLE.getCode());
    }

    @Override
    public DigitalItemModel createItemModelForMember(DigitalItemKey item,
                                                     MemberKey member,
                                                     boolean isCproSite) {
        return createSortedItemModelForMember(item, member, isCproSite,
                                              SymposiaSortOrder.BY_TITLE.getCode());
    }

    @Override
    public DigitalItemModel createSortedItemModel(int itemNumber, boolean isCproSite,
                                                  int sortby) {
        return createSortedItemModelForMember(new DigitalItemKey(itemNumber), null, isCproSite,
                                              sortby);
    }

    @Override
    public DigitalItemModel createSortedItemModelForMember(DigitalItemKey item,
                                                           MemberKey member,
                                                           boolean isCproSite,
                                                           int sortby) {
        RecordId itemId = new RecordId(RecordType.DIGITEM, item.getRecordNumber());

        // Load record
        DigitalItemRecord record = (DigitalItemRecord) m_loader.loadRecord(itemId);
        if (record == null) { return null; }    // no digital item with record number

        // Load parent collection for permissions

        CollectionKey collection = m_dao.findParentCollection2(item);
        // An item with no parent collection is logged and hidden on every site, even for
        // administrators.
        if (collection == null) {
            logger.error("Unable to find parent collection for item " + item);
            return null;
        }

        RecordId parentId = new RecordId(RecordType.COLLECTION,
                                         collection.getRecordNumber());
        CollectionRecord parent_record = (CollectionRecord) m_loader.loadRecord(parentId);

        // If the digital item is suppressed or its parent collection
        // is suppressed or one of its ancestor communities is suppressed,
        // then it should not be displayed in the public site and
        // also in the CPro if the user is a non-administrative user.
        if (isCproSite) {
            // The item's own suppress flag is not consulted. On CPro an anonymous user needs a
            // published item and an unsuppressed collection chain, while a member sees the item
            // regardless.
            if (member == null) { /* non-admin or anonymous user */
                if (record.getStatus() != PUBLISHED) {
                    /* item isn't published, absolutely do not display */
                    return null;
                }
                if ((parent_record.getSuppress() == 'y') ||
                    (hasSuppressedParentCommunity(collection))) {
                    /* parent collection is suppressed, do not display */
                    return null;
                }
            } else {    /* adminstrative usages */
                /* will display anyway even if it is suppressed */
            }
        } else { /* public website */
            // Digital item must be published to be accessed
            if (record.getStatus() != PUBLISHED) {
                return null;
            }

            // Same rules governing browse should apply for direct access
            if (parent_record.getSuppress() == 'y') {
                return null;
            }
            if ((hasSuppressedParentCommunity(collection))) { return null; }

            // If collection is confidential, ensure we're logged in as user with valid role
            if ((collection != null) && collection.isConfidential()) {
                if ((member == null) || !m_dao.isReaderForCollection(member, collection)) {
                    return null;
                }
            }
        }

        // Create summary from fields
        DigitalItemModel model = new DigitalItemModel(item.getRecordNumber());
        model.setExternalMetadata(record.getExternalMetadata());
        VarField varfield = record.findField('t');
        if (varfield != null) {
            model.setTitle(varfield.getContent());
        }

        // Populate blob ids
        for (DigitalItemBlob blob : record.getBlobs()) {
            model.addBlob(blob);
        }

        // Only an exact 'n' denies download, clears restricted and clears suppressed. Any other
        // value gives the opposite. Indexable, by contrast, needs an exact 'y'.
        if (parent_record.getKdownload() == 'n') {
            model.setDownloadPermitted(false);
        } else {
            model.setDownloadPermitted(true);
        }
        if (parent_record.getKrestricted() == 'n') {
            model.setRestricted(false);
        } else {
            model.setRestricted(true);
        }
        if (parent_record.getSuppress() == 'n') {
            model.setSuppressed(false);
        } else {
            model.setSuppressed(true);
        }
        model.setIndexable(parent_record.getKindexable() == 'y');

        // Field '1' holds the item's password. Its presence is what the slide-show and blob
        // methods use to refuse or hide an item.
        varfield = record.findField('1');
        if (varfield != null) {
            model.setPassword(varfield.getContent());
        }

        return model;
    }

    @Override
    public Collection<DigitalItemKey> findDigitalItemsByPosition(CollectionKey collection,
                                                                 MemberKey member, 
                                                                 int start,
                                                                 int limit,
                                                                 BrowseEntryFormat format,
                                                                 boolean isCproSite,
                                                                 int sortby) {
        Collection<DigitalItemKey> dikList = new ArrayList<DigitalItemKey>();

        // Load collection record
        RecordId collectionId = new RecordId(RecordType.COLLECTION, collection.getRecordNumber());
        // Returns null, not an empty collection, when the collection is missing or hidden. Callers
        // must tell that apart from a visible collection with no items.
        CollectionRecord collRec = (CollectionRecord) m_loader.loadRecord(collectionId);
        // Return null for nonexisting collection record.
        if (collRec == null) { return null; }
        // Return null if collection is suppressed or one of its ancestor community
        // is suppressed. Except for the CPro site where the user is 
        // a CPro administrator and wants to see suppressed content.
        if (isCproSite) {
            if (member != null) {
                /* a CPro administrator, display anyway */
            } else {
                /* a non-administrative user */
                if (collRec.getSuppress() == 'y' || hasSuppressedParentCommunity(collection)) {
                    return null;
                }
            }
        } else { /* CGW site */
            if (collRec.getSuppress() == 'y' || hasSuppressedParentCommunity(collection)) {
                return null;
            }
        }

        // Collection is confidential; require logged-in reader role to access
        // any content except for CPro site.
        if (!isCproSite && (collRec.getConfidential() == 'y')) {
            if ((member == null) || !m_dao.isReaderForCollection(member, collection)) {
                return null;   // not logged in, or not a reader of collection
            }
        }

        // Collect digital item keys
        boolean showSuppress = (member != null) ? true : false; // CPro only
        showSuppress = isCproSite ? showSuppress : false;  // CPro only
        dikList = m_dao.findItemsByPosition(collRec, showSuppress, start, limit, sortby);

        return dikList;
    }

    /**
     * Locates direct path from repository to a record. Repository trail
     * begins with root community; when a digital item is given, it ends
     * with the item's parent collection.
     */
    @Override
    public RepositoryTrail findRepositoryTrail(CommunityKey commKey, CollectionKey collKey,
                                               DigitalItemKey itemKey) {
        // Retrieve parent collection if necessary
        if ((itemKey != null) && (collKey == null)) {
            collKey = m_dao.findParentCollection2(itemKey);
            if (collKey == null) {
                logger.error("Unable to find parent collection for item " + itemKey);
                return null;
            }
            // Only a collection key derived here from the item gets its title filled in. A
            // caller-supplied key is passed through as given.
            String title = findRecordTitle(collKey.getRecordNumber(),
                                           RecordType.COLLECTION.getCode());
            collKey.setTitle(title);
        }

        // Determine parent community to start with
        List<CommunityKey> communityTrail = new ArrayList<CommunityKey>();    // Ordered from root down
        if (commKey == null) {
            if (collKey == null) {
                logger.error("No keys specified");
                return null;
            }
            List<CommunityKey> commKeys = m_dao.findParentCommunities(collKey);
            if (commKeys == null || commKeys.size() == 0) {
                logger.error("Unable to find parent community for collection " + collKey);
                return null;
            }
            // When a collection has several parent communities, only the first is used. That
            // community becomes the last element of the trail.
            commKey = commKeys.get(0);
            communityTrail.add(0, commKey);
        }

        // Generate community trail
        CommunityKey parentCommKey = m_dao.findParentCommunity(commKey);
        // Stops at the root, which is its own parent, or when the DAO returns no parent. Each
        // ancestor is inserted at index 0, so the list ends up ordered root first. Example: for
        // community C under B under root A, starting from C gives [A, B]. The starting community
        // is in the trail only when it was derived from a collection above, which gives [A, B, C].
        while (parentCommKey != null && parentCommKey.getRecordNumber() != commKey.getRecordNumber()) {
            communityTrail.add(0, parentCommKey);
            commKey = parentCommKey;
            parentCommKey = m_dao.findParentCommunity(commKey);
        }

        // Build repository trail
        return (itemKey != null) ? new RepositoryTrail(communityTrail, collKey) :
                                   new RepositoryTrail(communityTrail);
    }

    /**
     * Locates the blob with given id in the database, regardless
     * of whether or not it is public.
     */
    @Override
    public DigitalItemBlob findBlobById(String blobId) {
        // Verify id
        if (blobId == null || blobId.length() == 0)
            return null;
        
        // Load digital item containing blob
        DigitalItemRecord item = m_dao.findItemByBlobId(blobId);
        if (item == null)
            return null;
        
        // Return blob with given id
        for (DigitalItemBlob blob : item.getBlobs()) {
            // Matches the blob's external id exactly. An id not found among the item's blobs gives
            // null even though the DAO found the item.
            if (blobId.equals(blob.getExternalId())) {
                return blob;
            }
        }
        return null;
    }

    /**
     * Locates the blob with given id in the database. For images, marks
     * the blob as watermark-allowed if its parent collection supports watermarks.
     */
    @Override
    public DigitalItemBlob findMediumBlobById(String blobId) {
        // Verify id
        if (blobId == null || blobId.length() == 0)
            return null;
        
        // Load digital item containing blob
        DigitalItemRecord item = m_dao.findItemByBlobId(blobId);
        if (item == null)
            return null;
        
        // Return blob with given id
        for (DigitalItemBlob blob : item.getBlobs()) {
            // No publication, suppression or confidentiality check applies here. Only the
            // watermark flag depends on the parent collection, and only for image blobs.
            if (blobId.equals(blob.getExternalId())) {
                // Check the parent record watermark setting
                if (blob.isImage()) {
                        CollectionKey collection = m_dao.findParentCollection2(
                                                new DigitalItemKey(item.getRecordNumber()));
                    if (collection == null) {
                        logger.error("Unable to find parent collection for item " + item);
                        return null;
                    }
                    RecordId parentId = new RecordId(RecordType.COLLECTION,
                                                 collection.getRecordNumber());
                    CollectionRecord parent_record = (CollectionRecord) m_loader.loadRecord(parentId);
    
                    /*
                     * if parent repository is watermark-supported, indicate 
                     * the current blob can have watermark
                     */
                    if (parent_record.getKwatermark() == 'y') {
                        blob.setWatermarkAllowed(true);
                    }
    
                }
                return blob;
            }

        }
        return null;
    }

    /**
     * Locates blob with given id in the database, returning
     * <code>null</code> if it hasn't been published or can't be viewed given
     * permissions and site (i.e., CPro versus CGW).
     */
    @Override
    public DigitalItemBlob findBlobByIdForMember(String blobId, 
                                                 MemberKey member,
                                                 boolean isCproSite,
                                                 boolean bCheckPassword) {
       // Verify id
        if (blobId == null || blobId.length() == 0)
            return null;
        
        // Load digital item containing blob
        DigitalItemRecord item = m_dao.findItemByBlobId(blobId);
        if (item == null) {
            return null;
        }

        RecordId itemId = new RecordId(RecordType.DIGITEM, item.getRecordNumber());        
        // Status is read from the record returned by the loader. The blob itself is taken from the
        // item found by blob id, and both share the same record number.
        DigitalItemRecord record = (DigitalItemRecord) m_loader.loadRecord(itemId);
        if (record == null) { /* no digital item with record number */
            return null;
        }
        
        // With bCheckPassword, any item that has a '1' field is refused before any visibility
        // check runs.
        if (bCheckPassword) {
            // Disable download authorization if password is required.
            VarField varfield = record.findField('1');
            if (varfield != null) {
                return null;
            }   
        }
        
        CollectionKey collection = m_dao.findParentCollection2(
                                                new DigitalItemKey(item.getRecordNumber()));
        if (collection == null) {
            logger.error("Unable to find parent collection for item " + item);
            return null;
        }
            
        RecordId parentId = new RecordId(RecordType.COLLECTION,
                                         collection.getRecordNumber());
        CollectionRecord parent_record = (CollectionRecord) m_loader.loadRecord(parentId);

        // If the digital item is suppressed or its parent collection
        // is suppressed or one of its ancestor communities is suppressed,
        // then it should not be displayed in the public site and
        // also in the CPro if the user is a non-administrative user.
        if (isCproSite) {
            // On CPro a non-null member is treated as an administrator and skips the publication
            // and suppression checks. Confidentiality is only enforced on the public site.
            if (member == null) {
                /* non-admin or anonymous user */
                /* Digital item must be published to be accessed */
                if (record.getStatus() != PUBLISHED) {
                    return null;
                }
                // Same rules governing browse should apply for direct access
                if ((parent_record.getSuppress() == 'y') ||
                    (hasSuppressedParentCommunity(collection))) {
                    return null;
                }
            } else { /* administrative usages, display anyway */
            }
        } else { /* public website */
            // Digital item must be published to be accessed
            if (record.getStatus() != PUBLISHED) {
                return null;
            }
            // Same rules governing browse should apply for direct access
            if (parent_record.getSuppress() == 'y') {
                return null;
            }
            if ((hasSuppressedParentCommunity(collection))) {
                return null;
            }
            // If collection is confidential, ensure we're logged in as user with valid role
            if ((collection != null) && collection.isConfidential()) {
                if ((member == null) || !m_dao.isReaderForCollection(member, collection)) {
                    return null;
                }
            }
        }

        // Return blob with given id
        for (DigitalItemBlob blob : item.getBlobs()) {
            if (blobId.equals(blob.getExternalId())) {
                /*
                 * if parent repository is watermark-supported, indicate 
                 * the current blob can have watermark
                 */
                if (parent_record.getKwatermark() == 'y') {
                    blob.setWatermarkAllowed(true);
                }
                
                if ((blob.isMP3() || blob.isPlayableVideo())) {
                    /* for sound and video files, allow download anyway */
                    return blob;
                }
                
                // Only an exact 'n' blocks download. Any other flag value lets the blob through.
                if (parent_record.getKdownload() == 'n') {
                    /* for else, download would be blocked according to parent repository setting*/
                    return null;
                } 
                return blob;
            }
        }
        return null;        
    }

    /**
     * Generates collection of blobs in presentation order for digital item
     * with given record number. Returns empty collection if digital item hasn't
     * been published.
     */
    @Override
    public Collection<DigitalItemBlob> findBlobsForItem(DigitalItemKey item) {
        // Check id
        if (item == null) return Collections.emptyList();

        // Load record
        RecordId itemId = new RecordId(RecordType.DIGITEM, item.getRecordNumber());
        DigitalItemRecord record = (DigitalItemRecord) m_loader.loadRecord(itemId);
        // An unpublished or missing item gives an empty list rather than null.
        if ((record != null) && (record.getStatus() == PUBLISHED)) {
            return record.getBlobs();
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Generates blob id for digital item
     * with given item number.
     */
    @Override
    public String findBlobIDForItem(DigitalItemKey item) {
        // Check id
        if (item == null) return null;

        // Load record
        RecordId itemId = new RecordId(RecordType.DIGITEM, item.getRecordNumber());
        return getItemBlobID(itemId);
    }

    /**
     * Load fields for a list of record ids.
     */
    @Override
    public List<BrowseEntry> loadBrowseEntries(List<RecordId> recIds,
                                               BrowseEntryFormat format) {
        // Check parameters
        if (recIds == null || recIds.isEmpty()) return Collections.emptyList();

        // Load each entry in turn
        List<BrowseEntry> entries = new ArrayList<BrowseEntry>(recIds.size());
        for (RecordId recId : recIds) {
            BrowseEntry entry = loadBrowseEntry(recId, format);
            // Ids whose record cannot be loaded are dropped, so the result can be shorter than
            // recIds and positions need not line up.
            if (entry != null) {
                entries.add(entry);
            }
        }

        return entries;
    }

    /**
     * Finds all descendants of the record with the specified unique
     * identifier.
     *
     * @param recId  community or collection record id
     * @return list of all descendants (i.e. other communities, collections,
     *         and digital items) of record
     */
    @Override
    public Collection<RecordId> findDescendants(RecordId recId) {
        // Verify valid community
        if (recId == null) { return Collections.emptyList(); }  // no record specified

        // Delegate to symposia DAO
        return m_dao.findDescendantsByRecordId(recId);
    }

    /**
     * For a given community, finds all descendant digital items.
     *
     * @param recId  community record id
     * @return list of all descendant digital items of record
     */
    @Override
    public Collection<RecordId> findDigItemDescendants(RecordId recId, MemberKey member) {
        // Verify valid community
        if (recId == null) { return Collections.emptyList(); }  // no record specified

        List<RecordId> digItems = new ArrayList<RecordId>();

        // Generate simple community model
        CommunityModel rootCmty = createSimpleCommunityModel(recId.getRecordNumber(), member);
        if (rootCmty == null) { return digItems; }

        // Add community's collections' digital items
        for (CollectionDetailKey cdk : rootCmty.getCollections()) {
            // Create collection's model with framework objects
            CollectionModel coll = createSimpleCollectionModel(cdk.getRecordNumber(), member);
            if (coll == null) { continue; }

            // Add collection's items to list
            for (DigitalItemBrowseEntry dibe : coll.getItems()) {
                digItems.add(dibe.getRecordId());
            }
        }

        // Add subcommunity's digital items
        for (CommunityKey ck : rootCmty.getSubcommunities()) {
            // Simple version of current subcommunity model
            CommunityModel cmty = createSimpleCommunityModel(ck.getRecordNumber(), member);
            if (cmty == null) { continue; }

            // Add subcommunity's digital items by recursing
            digItems.addAll(findDigItemDescendants(new RecordId(RecordType.COMMUNITY,
                                                                cmty.getRecordNumber()),
                                                                member));

            }

        return digItems;
    }


    @Override
    public PublicMemberModel createPublicMemberModel(MemberKey memberKey) {
        // Verify input
        if (memberKey == null) { return null; }

        // Create model object
        PublicMemberModel model = new PublicMemberModel(memberKey);

        // Populate model
        MemberRecord member = (MemberRecord) m_loader.loadRecord(new RecordId(RecordType.MEMBER, memberKey.getRecordNumber()));
        // Name and username stay unset when no member record exists, but the model is still
        // returned.
        if (member != null) {
            model.setName(member.getName());
            model.setUsername(member.getUsername());
        }

        // Find related communities for member
        Collection<CommunityKey> communities = m_dao.findCommunitiesByMember(memberKey);
        // Communities are set only when there is at least one. An empty result leaves the model's
        // default.
        if (communities.size() > 0) {
            model.setCommunities(new ArrayList<CommunityKey>(communities));
        }

        return model;
    }


    /**
     * Finds the title for the record with the given id and record type .
     *
     * @param recordID   the community/collection/item record id
     * @param recordtype type of record to retrieve
     * @return title of the named record
     */
    @Override
    public String findRecordTitle(int recordID, char recordtype) {

        String title = null;
        RecordId recordId = null;

        if (recordtype == RecordType.COMMUNITY.getCode())
            recordId = new RecordId(RecordType.COMMUNITY, recordID);
        else
        if (recordtype == RecordType.COLLECTION.getCode())
            recordId = new RecordId(RecordType.COLLECTION, recordID);
        else
        if (recordtype == RecordType.DIGITEM.getCode()) {
            recordId = new RecordId(RecordType.DIGITEM, recordID);
        }
        Character flds[] = new Character[1];
        flds[0] = 't';

        // Only the first 't' field is used as the title.
        if (recordId == null) { return null; }
        List<VarField> fields = m_fieldDao.findFieldsFor(recordId, flds);
        if (fields == null || fields.isEmpty()) { return null; }
        title = fields.get(0).getContent();
        return title;
    }

    /**
     * Load all public collections that have no non-public parent community.
     */
    @Override
    public Collection<CollectionKey> findAllPublicCollection() {
        // Load all public collections
        Collection<CollectionKey> temp_collections = m_dao.findAllPublicCollection();
        Collection<CollectionKey> collectionKeys = new ArrayList<CollectionKey>();

        for (CollectionKey collKey : temp_collections) {
            // For each collection, look for a parent community that is not public;
            // keep the collection only if there is none

            List<CommunityKey> commKeys = m_dao.findNonPublicParentCommunities(collKey);
            // A collection is kept only if the DAO reports no non-public parent community. Null
            // and an empty list both mean none.
            if (commKeys == null || commKeys.size() == 0) {
                collectionKeys.add(collKey);
            }
        }
        return collectionKeys;
    }

    /**
     * Load all slide show
     */
    @Override
    public Collection<SlideShowKey> findSlideShows() {
        // Load all slide shows
        List<SlideShow> ssList = m_dao.findAllSlideShows();
        Collection<SlideShowKey> slideShowKeys = new ArrayList<SlideShowKey>();
        for (SlideShow slideshow : ssList) {
            SlideShowKey ssKey = new SlideShowKey(slideshow.getId(), slideshow.getName());
            slideShowKeys.add(ssKey);
        }

        return slideShowKeys;
    }

    /**
     * Load a slide show for a given ID
     */
    @Override
    public SlideShowKey findSlideShow(long id) {
        SlideShow slideshow = m_dao.findSlideShow(id);
        if (slideshow == null) {
            return null;
        }
        SlideShowKey slideShowKey = new SlideShowKey(slideshow.getId(), slideshow.getName());

        return slideShowKey;
    }


    /**
     * Find number of slide shows in database
     */
    @Override
    public int findNumberOfSlideShow() {
        return m_dao.findNumberOfSlideShow();
    }

    /**
     * Load all slide show details in a collection of DetailSlideShowKey
     */
    @Override
    public Collection<DetailedSlideShowKey> findAllSlideShowDetails() {
        return findSlideShowsSubSet(0, -1);
    }

    /**
     * Load slide show details for a subset
     */
    @Override
    public Collection<DetailedSlideShowKey> findSlideShowsSubSet(int start, int limit) {
        // Defaults applied through the overload chain: no member, the CPro site, restricted
        // collections allowed, and full blob details.
        return findSlideShowsSubSet(start, limit, null, true);
    }

    @Override
    public Collection<DetailedSlideShowKey> findSlideShowsSubSet(int start, int limit,
                                                                 MemberKey member,
                                                                 boolean isCproSite) {
        return findSlideShowsSubSet(start, limit, member, isCproSite, true);
    }

    /**
     * Load slide show details for a subset of slides
     * filter out blobs that should not be accessible before returning to client
     */
    @Override
    public Collection<DetailedSlideShowKey> findSlideShowsSubSet(int start, int limit,
                                                                 MemberKey member,
                                                                 boolean isCproSite,
                                                                 boolean mayAccessRestrictedCollections) {
        return findSlideShowsSubSet(start, limit, member, isCproSite, mayAccessRestrictedCollections, true);
    }

    /**
     * Load slide show details for a subset of slides
     * filter out blobs that should not be accessible before returning to client
     */
    @Override
    public Collection<DetailedSlideShowKey> findSlideShowsSubSet(int start, int limit,
                                                                 MemberKey member,
                                                                 boolean isCproSite,
                                                                 boolean mayAccessRestrictedCollections,
                                                                 boolean blobDetails) {
        // Load subset of slide shows
        List<SlideShow> ssList = m_dao.findSlideShowsSubSet(start, limit);
        Collection<DetailedSlideShowKey> slideShowKeys = new ArrayList<DetailedSlideShowKey>();
        for (SlideShow slideshow : ssList) {
            DetailedSlideShowKey ssKey = new DetailedSlideShowKey(slideshow.getId(),
                                                                  slideshow.getName());
            ssKey.setDesc(slideshow.getDesc());
            ssKey.setCreationDate(slideshow.getCreationDate());
            ssKey.setLastUpdateDate(slideshow.getLastUpdateDate());

            // itemNum counts every blob in the slide show, viewable or not.
            int itemNum = m_dao.findNumberOfBlobsInSlideShow(slideshow);
            ssKey.setItemNumber(itemNum);

            List<SlideShowDigitalItemBlob> ssdbLinks = m_dao
                .findSlideShowItemBlobBySlideShow(slideshow);
            List<SlideShowBlobBrowseEntry> blobEntries = new ArrayList<SlideShowBlobBrowseEntry>();

            for (SlideShowDigitalItemBlob blobLink : ssdbLinks) {

                boolean viewable = true;
                SlideShowBlobBrowseEntry blobEntry = new SlideShowBlobBrowseEntry();
                // digital item record                
                DigitalItemRecord item = m_dao.findItemByBlobId(blobLink.getBlob().getExternalId());
                // collection record               
                CollectionKey collection = m_dao.findParentCollection2(
                                                        new DigitalItemKey(item.getRecordNumber()));
                // A single link whose item has no parent collection makes the whole call return
                // null, and slide shows already gathered are discarded.
                if (collection == null) {
                    logger.error("Unable to find parent collection for item " + item);
                    return null;
                }
                RecordId parentId = new RecordId(RecordType.COLLECTION,
                                                 collection.getRecordNumber());
                CollectionRecord parent_record = (CollectionRecord) m_loader
                    .loadRecord(parentId);

                // If the digital item is suppressed or its parent collection
                // is suppressed or one of its ancestor communities is suppressed,
                // then it should not be displayed in the public site and
                // also in the CPro if the user is a non-administrative user.
                if (isCproSite) {
                    // On CPro a non-null member sees every blob. Anonymous CPro users need a
                    // published item, no suppression up the tree, and an unrestricted collection
                    // unless mayAccessRestrictedCollections is true. Confidentiality is not
                    // checked on CPro.
                    if (member == null) { /* non-admin or anonymous user */
                        if ((item.getStatus() != PUBLISHED) ||
                            (parent_record.getSuppress() == 'y') ||
                            (hasSuppressedParentCommunity(collection)) ||
                            (!mayAccessRestrictedCollections &&
                             (parent_record.getKrestricted() == 'y'))) {
                             /* if any of the condition matches, cannot view it */
                            viewable = false;
                        }
                    } else { /* adminstrative usages */
                        /* will display anyway even if it is suppressed */
                    }
                } else { /* public website */
                     // Digital item must be published to be accessed
                     if ((item.getStatus() != PUBLISHED) ||
                         // Same rules governing browse should apply for direct access
                         (parent_record.getSuppress() == 'y') ||
                         (hasSuppressedParentCommunity(collection))) {
                         viewable = false;
                     } else {
                         // On the public site, anonymous users never see confidential collections
                         // and are subject to the restricted check. A logged-in member skips the
                         // restricted check and needs the reader role only for confidential
                         // collections.
                         if (member == null) {
                             // not logged in
                             // If collection is confidential, don't let him view it
                             // If blob is restricted from public view, don't let him view it
                             if (parent_record.getConfidential() == 'y' ||
                                 (!mayAccessRestrictedCollections &&
                                  (parent_record.getKrestricted() == 'y'))) {
                                 viewable = false;
                            }
                         } else {
                             // If collection is confidential, ensure we're logged in as
                             // a member with valid role
                             if ((parent_record.getConfidential() == 'y') &&
                                 !(m_dao.isReaderForCollection(member, collection))) {
                                 viewable = false;
                             }
                         }
                     }
                }

                blobEntry.setBlobid(blobLink.getBlob().getExternalId());
                // digital item title
                VarField varfield = item.findField('t');
                if (varfield != null) {
                    blobEntry.setDigitalItemTitle(varfield.getContent());
                }
                // Without blobDetails an entry carries only the blob id and the item title.
                // Downloadable is only ever set to false here, so otherwise the entry keeps its
                // default.
                if (blobDetails) {
                    blobEntry.setId(blobLink.getId());
                    blobEntry.setFilename(blobLink.getBlob().getFilename());
                    blobEntry.setFormat(blobLink.getBlob().getFormat());
                    // digital item record #                    
                    blobEntry.setDigitalItemRecNo(item.getRecordId().getRecordNumber());
                    // creator
                    varfield = item.findField('a');
                    if (varfield != null) { blobEntry.setCreator(varfield.getContent()); }
                    // date
                    varfield = item.findField('e');
                    if (varfield != null) { blobEntry.setDate(varfield.getContent()); }
                    // collection title
                    VarField collvarfield = parent_record.findField('t');
                    if (collvarfield != null) {
                        blobEntry.setCollectionTitle(collvarfield.getContent());
                    }
                    // downloadable
                    if (parent_record.getKdownload() == 'n') {
                        blobEntry.setDownloadable(false);
                    }
                }
                if (viewable) {
                    blobEntries.add(blobEntry);
                }
            }

            // The hidden count is derived from the DAO's total. Example: 10 blobs in the show with
            // 7 viewable gives 3 invisible.
            int invisible_itemNumber = itemNum - (blobEntries.size());
            ssKey.setInvisible_itemNumber(invisible_itemNumber);

            ssKey.setBlobBrowseEntry(blobEntries);
            slideShowKeys.add(ssKey);
        }

        return slideShowKeys;
    }

    /**
     * Load details of the slide show with the given ID
     */
    @Override
    public DetailedSlideShowKey findSlideShowDetails(long id) {
        SlideShow slideshow = m_dao.findSlideShow(id);
        if (slideshow == null) {
            return null;
        }
        DetailedSlideShowKey ssKey = new DetailedSlideShowKey(id, slideshow.getName());
        ssKey.setDesc(slideshow.getDesc());
        ssKey.setCreationDate(slideshow.getCreationDate());
        ssKey.setLastUpdateDate(slideshow.getLastUpdateDate());

        // Counts every blob in the slide show, with no visibility filtering.
        int itemNum = m_dao.findNumberOfBlobsInSlideShow(slideshow);
        ssKey.setItemNumber(itemNum);

        return ssKey;
    }

    /**
     * Add a slide show.
     * Return false if a slide show with the same name exists.
     */
    @Override
    public boolean addSlideShow(String name, String desc) {
        SlideShow slideshow = m_dao.findSlideShowByName(name);
        if (slideshow != null) {
            return false;
        }
        SlideShowImpl ss = new SlideShowImpl();
        ss.setName(name);
        ss.setDesc(desc);
        // One Date instance serves both fields, so a new slide show starts with equal creation and
        // update times.
        Date d = new Date();
        ss.setCreationDate(d);
        ss.setLastUpdateDate(d);
        return m_dao.addSlideShow(ss);
    }

    /**
     * Add a slide show.
     * Return SLIDE_ALREADY_EXIST if a slide show with the same name exists.
     */
    @Override
    public int addSlideShow2(String name, String desc) {
        SlideShow slideshow = m_dao.findSlideShowByName(name);
        if (slideshow != null) {
            return ContentProErrorCode.SLIDE_ALREADY_EXIST.getCode();
        }
        SlideShowImpl ss = new SlideShowImpl();
        ss.setName(name);
        ss.setDesc(desc);
        // As in addSlideShow, creation and update times start equal.
        Date d = new Date();
        ss.setCreationDate(d);
        ss.setLastUpdateDate(d);
        if (m_dao.addSlideShow(ss)) {
            return ContentProErrorCode.NOERROR.getCode();
        }
        return ContentProErrorCode.DATABASE_ERROR.getCode();
    }

    @Override
    public boolean updateSlideShow(long id, String name, String desc) {
        SlideShow slideshow = m_dao.findSlideShow(id);
        if (slideshow == null) {
            return false;
        }
        slideshow.setName(name);
        slideshow.setDesc(desc);
        Date d = new Date();
        slideshow.setLastUpdateDate(d);

        return m_dao.updateSlideShow(slideshow);
    }

    @Override
    public int updateSlideShow2(long id, String name, String desc) {
        SlideShow slideshow = m_dao.findSlideShow(id);
        if (slideshow == null) {
            return ContentProErrorCode.SLIDE_NOT_EXIST.getCode();
        }
        // Uniqueness is checked only when the name actually changes, using an exact,
        // case-sensitive comparison. Saving under the current name therefore succeeds.
        if (!slideshow.getName().equals(name)) {
            SlideShow existingSS = m_dao.findSlideShowByName(name);
            if (existingSS != null) {
                return ContentProErrorCode.SLIDE_ALREADY_EXIST.getCode();
            }
        }

        slideshow.setName(name);
        slideshow.setDesc(desc);
        Date d = new Date();
        slideshow.setLastUpdateDate(d);

        if (m_dao.updateSlideShow(slideshow)) {
            return ContentProErrorCode.NOERROR.getCode();
        } else {
            return ContentProErrorCode.DATABASE_ERROR.getCode();
        }
    }

    @Override
    public boolean deleteSlideShow(long id) {
        SlideShow slideshow = m_dao.findSlideShow(id);
        if (slideshow == null) {
            // Deleting a slide show that does not exist counts as success.
            return true;
        }

        return m_dao.deleteSlideShow(slideshow);

    }

    @Override
    public int deleteSlideShow2(long id) {
        SlideShow slideshow = m_dao.findSlideShow(id);
        if (slideshow == null) {
            // A missing slide show is reported as NOERROR, the same as a successful delete.
            return ContentProErrorCode.NOERROR.getCode();
        }
        if (m_dao.deleteSlideShow(slideshow)) {
            return ContentProErrorCode.NOERROR.getCode();
        } else {
            return ContentProErrorCode.DATABASE_ERROR.getCode();
        }

    }

    @Override
    public boolean addCollectionToSlideShow(long slideshow_id, int collectionNum) {
        return true;
    }

    @Override
    public int addCollectionToSlideShow2(long slideshow_id, int collectionNum) {
        return 0;
    }


    @Override
    public int addCollectionToSlideShow3(long slideshow_id,
                                         int collectionNum, boolean isCproSite) {
        return addColl2SlideShow(slideshow_id, collectionNum, isCproSite);
    }

    private int addColl2SlideShow(long slideshow_id,
                                  int collectionNum, boolean isCproSite) {
        CollectionKey cKey = new CollectionKey(collectionNum);
        // true here, unlike the false passed in createSimpleCollectionModel, so items not visible
        // to the public are fetched too. They are filtered item by item below.
        List<DigitalItemKey> itemKeys = m_dao.findItems(cKey, true);

        SlideShow slideshow = m_dao.findSlideShow(slideshow_id);
        // The slide show is looked up before the emptiness check, so SLIDE_NOT_EXIST wins over
        // NO_ITEN_TO_ADD.
        if (slideshow == null) {
            return ContentProErrorCode.SLIDE_NOT_EXIST.getCode();
        }
        boolean bUpdated = false;

        if (itemKeys.size() == 0) {
            return ContentProErrorCode.NO_ITEN_TO_ADD.getCode();
        }
        boolean bHasitem = false;
        for (DigitalItemKey dKey : itemKeys) {
            RecordId itemId = new RecordId(RecordType.DIGITEM, dKey.getRecordNumber());

            DigitalItemRecord record = (DigitalItemRecord) m_loader.loadRecord(itemId);
            if (record == null) { continue; } /* no digital item with record number */

            // Skip items that require a password.
            VarField varfield = record.findField('1');
            // Items that have a password are never added, on either site. Unpublished items are
            // allowed only on CPro.
            if (varfield != null) { continue; }   /* password protected */

            if (!isCproSite && (record.getStatus() != PUBLISHED)) {
                continue;   /* unpublished and for external site */
            }

            for (DigitalItemBlob blob : record.getBlobs()) {
                // bHasitem becomes true only when some eligible item has at least one blob. A
                // collection whose items are all skipped therefore also yields NO_ITEN_TO_ADD.
                if (!bHasitem) {
                    bHasitem = true;
                }
                int result = addABlobToSlideShow2(slideshow, blob.getExternalId());
                if (result == ContentProErrorCode.DATABASE_ERROR.getCode()) {
                    // A database error returns at once, and the last-update date is left
                    // unchanged.
                    return ContentProErrorCode.DATABASE_ERROR.getCode();
                } else if (result == ContentProErrorCode.NOERROR.getCode()) {
                    bUpdated = true;
                }
            }

        }

        if (!bHasitem) {
            return ContentProErrorCode.NO_ITEN_TO_ADD.getCode();
        }

        // Only a newly created link updates the last-update date. A collection whose blobs were
        // all already linked returns NOERROR without changing it.
        if (bUpdated) {
            updateSlideShowLastUpdateDate(slideshow);
        }

        return ContentProErrorCode.NOERROR.getCode();
    }


    @Override
    public boolean addDigitalItemToSlideShow(long slideshow_id, int itemNum) {
        return true;
    }

    @Override
    public int addDigitalItemToSlideShow2(long slideshow_id, int itemNum) {
        RecordId itemId = new RecordId(RecordType.DIGITEM, itemNum);
        DigitalItemRecord record = (DigitalItemRecord) m_loader.loadRecord(itemId);
        // Checks run in this order: the item exists, it has no password, the slide show exists,
        // and the item has blobs. The first failing check decides the code. Publication status is
        // not checked here.
        if (record == null) {
            return ContentProErrorCode.DIGITAL_RECORD_NOT_EXIST.getCode();
        }

        // Refuse items that require a password.
        VarField varfield = record.findField('1');
        if (varfield != null) {
            return ContentProErrorCode.DIGITAL_RECORD_PASSWORDED.getCode();
        }

        SlideShow slideshow = m_dao.findSlideShow(slideshow_id);
        if (slideshow == null) {
            return ContentProErrorCode.SLIDE_NOT_EXIST.getCode();
        }
        boolean bUpdated = false;

        if (record.getBlobs().size() == 0) {
            return ContentProErrorCode.NO_ITEN_TO_ADD.getCode();
        }
        for (DigitalItemBlob blob : record.getBlobs()) {
            int result = addABlobToSlideShow2(slideshow, blob.getExternalId());
            if (result == ContentProErrorCode.DATABASE_ERROR.getCode()) {
                return ContentProErrorCode.DATABASE_ERROR.getCode();
            } else if (result == ContentProErrorCode.NOERROR.getCode()) {
                bUpdated = true;
            }
        }

        if (bUpdated) {
            updateSlideShowLastUpdateDate(slideshow);
        }

        return ContentProErrorCode.NOERROR.getCode();
    }

    @Override
    public boolean addBlobsToSlideShow(long slideshow_id, List<String> blobIds) {
        SlideShow slideshow = m_dao.findSlideShow(slideshow_id);
        if (slideshow == null) {
            return false;
        }

        boolean bUpdated = false;
        for (String blobId : blobIds) {
            if (addABlobToSlideShow(slideshow, blobId)) {
                bUpdated = true;
            }
        }

        if (bUpdated) {
            updateSlideShowLastUpdateDate(slideshow);
            return true;
        }

        return false;
    }

    @Override
    public int addBlobsToSlideShow2(long slideshow_id, List<String> blobIds) {
        SlideShow slideshow = m_dao.findSlideShow(slideshow_id);
        if (slideshow == null) {
            return ContentProErrorCode.SLIDE_NOT_EXIST.getCode();
        }

        boolean bUpdated = false;
        for (String blobId : blobIds) {
            // Blobs that do not exist or are already linked are skipped without failing the call.
            // Only a database error stops the loop.
            int result = addABlobToSlideShow2(slideshow, blobId);
            if (result == ContentProErrorCode.DATABASE_ERROR.getCode()) {
                return ContentProErrorCode.DATABASE_ERROR.getCode();
            } else if (result == ContentProErrorCode.NOERROR.getCode()) {
                bUpdated = true;
            }
        }

        if (bUpdated) {
            updateSlideShowLastUpdateDate(slideshow);
        }

        /*
         * if none of the blob in blobIds can be added because they 
         * already exists, still return NOERROR
         */
        return ContentProErrorCode.NOERROR.getCode();
    }


    @Override
    public SlideShowModel createEditSlideShowModel(long slideShowID, MemberKey member,
                                                   boolean isCproSite) {
        SlideShow slideshow = m_dao.findSlideShow(slideShowID);
        if (slideshow == null) {
            return null;
        }
        SlideShowModel ssModel = new SlideShowModel(slideshow.getId(), slideshow.getName(),
                                                    slideshow.getDesc());

        List<SlideShowDigitalItemBlob> ssdbLinks = m_dao
            .findSlideShowItemBlobBySlideShow(slideshow);
        List<SlideShowBlobBrowseEntry> blobEntries = new ArrayList<SlideShowBlobBrowseEntry>();
        int newOrder = 1;
        for (SlideShowDigitalItemBlob blobLink : ssdbLinks) {

            boolean viewable = true;
            SlideShowBlobBrowseEntry blobEntry = new SlideShowBlobBrowseEntry();
            blobEntry.setId(blobLink.getId());
            blobEntry.setBlobid(blobLink.getBlob().getExternalId());
            blobEntry.setFilename(blobLink.getBlob().getFilename());
            // Orders are renumbered 1, 2, 3… across all links in DAO order before filtering, so
            // hidden links leave gaps. Example: links A, B and C with B password-protected come
            // back as A=1 and C=3.
            blobEntry.setOrder(newOrder++);

            DigitalItemRecord item = m_dao.findItemByBlobId(blobLink.getBlob().getExternalId());
            // digital item title
            VarField varfield = item.findField('t');
            if (varfield != null) {
                blobEntry.setDigitalItemTitle(varfield.getContent());
            }

            CollectionKey collection = m_dao.findParentCollection2(
                                                 new DigitalItemKey(item.getRecordNumber()));
            if (collection == null) {
                logger.error("Unable to find parent collection for item " + item);
                // As in findSlideShowsSubSet, a single item without a parent collection makes the
                // whole model null.
                return null;
            }
            RecordId parentId = new RecordId(RecordType.COLLECTION,
                                             collection.getRecordNumber());
            CollectionRecord parent_record = (CollectionRecord) m_loader.loadRecord(parentId);

            // collection title
            VarField collvarfield = parent_record.findField('t');
            if (collvarfield != null) {
                blobEntry.setCollectionTitle(collvarfield.getContent());
            }
            // Hide items that require a password.
            varfield = item.findField('1');
            // A password hides the blob on both sites. The remaining checks apply only to the
            // public site, so on CPro every other blob stays visible whether or not a member is
            // given.
            if (varfield != null) {
                viewable = false;
            }

            if (!isCproSite && viewable) {
                // Digital item must be published to be accessed
                if ((item.getStatus() != PUBLISHED) ||
                    // Same rules governing browse should apply for direct access
                    (parent_record.getSuppress() == 'y') ||
                    (hasSuppressedParentCommunity(collection))) {
                    viewable = false;
                } else {
                    // If collection is confidential,only display if logged in as a reader
                    // for this collection 
                    if (parent_record.getConfidential() == 'y') {
                        if (!m_dao.isReaderForCollection(member, collection)) {
                            viewable = false;
                        }
                    }
                }
            }

            if (viewable) {
                blobEntries.add(blobEntry);
            }
        }

        ssModel.setBlobBrowseEntry(blobEntries);

        return ssModel;
    }

    @Override
    public SlideShowModel createDisplaySlideShowModel(long slideShowID, boolean whiteip) {
        SlideShow slideshow = m_dao.findSlideShow(slideShowID);
        if (slideshow == null) {
            return null;
        }
        SlideShowModel ssModel = new SlideShowModel(slideshow.getId(), slideshow.getName(),
                                                    slideshow.getDesc());

        List<SlideShowDigitalItemBlob> ssdbLinks = m_dao
            .findSlideShowItemBlobBySlideShow(slideshow);
        List<SlideShowBlobBrowseEntry> blobEntries = new ArrayList<SlideShowBlobBrowseEntry>();

        for (SlideShowDigitalItemBlob blobLink : ssdbLinks) {


            SlideShowBlobBrowseEntry blobEntry = new SlideShowBlobBrowseEntry();

            boolean viewable = true;
            blobEntry.setId(blobLink.getId());
            blobEntry.setBlobid(blobLink.getBlob().getExternalId());
            blobEntry.setFilename(blobLink.getBlob().getFilename());
            blobEntry.setFormat(blobLink.getBlob().getFormat());
            DigitalItemRecord item = m_dao.findItemByBlobId(blobLink.getBlob().getExternalId());
            // digital item record #
            blobEntry.setDigitalItemRecNo(item.getRecordId().getRecordNumber());
            VarField varfield = item.findField('t');
            if (varfield != null) {
                blobEntry.setDigitalItemTitle(varfield.getContent());
            }
            // creator
            varfield = item.findField('a');
            if (varfield != null) {blobEntry.setCreator(varfield.getContent());}
            // date
            varfield = item.findField('e');
            if (varfield != null) {blobEntry.setDate(varfield.getContent());}
            // collection
            CollectionKey collection = m_dao.findParentCollection2(
                                                 new DigitalItemKey(item.getRecordNumber()));
            if (collection == null) {
                logger.error("Unable to find parent collection for item " + item);
                return null;
            }
            RecordId parentId = new RecordId(RecordType.COLLECTION,
                                             collection.getRecordNumber());
            CollectionRecord parent_record = (CollectionRecord) m_loader.loadRecord(parentId);
            // downloadable
            if (parent_record.getKdownload() == 'n') {
                blobEntry.setDownloadable(false);
            }
            // Hide items that require a password.
            varfield = item.findField('1');
            if (varfield != null) {
                viewable = false;
            }
            // Digital item must be published to be accessed
            if (viewable) {
                if ((item.getStatus() != PUBLISHED) ||

                    // Same rules governing browse should apply for direct access
                    (parent_record.getSuppress() == 'y') ||
                    (hasSuppressedParentCommunity(collection))) {
                    viewable = false;
                } else {
                    // If collection is confidential, we always assume we're not logged in
                    // for this collection
                    if (parent_record.getConfidential() == 'y') {
                        viewable = false;
                    } else {
                        // Restricted collections are shown only when whiteip is true. Published,
                        // unsuppressed, non-confidential, unrestricted blobs are shown whatever
                        // whiteip is.
                        if ((parent_record.getKrestricted() == 'y') && !whiteip) {                       
                            // cannot view it because of the whitelist IP
                            viewable = false;
                        }
                    }
                }
            }
            if (viewable) {
                blobEntries.add(blobEntry);
            }
        }

        ssModel.setBlobBrowseEntry(blobEntries);

        return ssModel;
    }

    @Override
    public boolean deleteBlobsFromSlideShow(long id) {
        SlideShowDigitalItemBlob ssdb = m_dao.findSlideShowDigitalItemBlob(id);
        if (ssdb == null) {
            // A missing link counts as already deleted.
            return true;
        }

        return m_dao.deleteSlideShowBlobLink(ssdb);
    }

    @Override
    public boolean updateBlobInSlideShow(long id, int order) {
        SlideShowDigitalItemBlob ssdb = m_dao.findSlideShowDigitalItemBlob(id);
        if (ssdb == null) {
            // Unlike delete, a missing link is reported as failure.
            return false;
        }
        ssdb.setOrder(order);

        return m_dao.updateSlideShowDigitalItemBlobLink(ssdb);
    }

    @Override
    public boolean updateSlideShowNBlobs(SlideShowModel model) {

        // The name and description are saved first. If that save fails, no link is touched.
        if (!updateSlideShow(model.getslideshow_id(), model.getTitle(), model.getDesc())) {
            return false;
        }
        logger.debug("SlideShowModel  = " + model);
        List<SlideShowBlobBrowseEntry> entries = model.getBlobBrowseEntry();
        SlideShow slideshow = m_dao.findSlideShow(model.getslideshow_id());
        List<SlideShowDigitalItemBlob> ssdibList = m_dao
            .findSlideShowItemBlobBySlideShow(slideshow);

        List<SlideShowDigitalItemBlob> newSsdib = new ArrayList<SlideShowDigitalItemBlob>();
        // New links are those stored for the slide show but absent from the submitted entries,
        // i.e. added after the model was built. This list is taken before the deletes below run,
        // so deleting a link cannot turn it into a new one.
        for (SlideShowDigitalItemBlob ssdib : ssdibList) {
            if (isANewBlobForSlideShow(ssdib, entries)) {
                newSsdib.add(ssdib);
            }

        }

        // maxOrder tracks the largest order among the kept entries. New links are numbered onward
        // from it, so they come after what the caller submitted. If every entry is deleted,
        // numbering starts from 1.
        int maxOrder = 0;
        for (SlideShowBlobBrowseEntry ssbbEntry : entries) {
            if (ssbbEntry.getDeleted()) {
                // delete it from database
                deleteBlobsFromSlideShow(ssbbEntry.getId());
            } else {
                int order = ssbbEntry.getOrder();
                if (order > maxOrder) {
                    maxOrder = order;
                }

                // The outcome of each link delete or update does not change the result. Only the
                // header update at the top can make this method return false.
                updateBlobInSlideShow(ssbbEntry.getId(), order);
            }
        }
        // Update new blobs and append on the current slideshow
        for (SlideShowDigitalItemBlob ssdib : newSsdib) {
            updateBlobInSlideShow(ssdib.getId(), ++maxOrder);
        }

        return true;
    }

    @Override
    public int updateSlideShowNBlobs2(SlideShowModel model) {

        // Same flow as updateSlideShowNBlobs, but it reports error codes. A rename onto an
        // existing name, or a missing slide show, stops here before any link changes.
        int result = updateSlideShow2(model.getslideshow_id(), model.getTitle(), model.getDesc());
        if (result != ContentProErrorCode.NOERROR.getCode()) {
            return result;
        }
        logger.debug("SlideShowModel  = " + model);
        List<SlideShowBlobBrowseEntry> entries = model.getBlobBrowseEntry();
        SlideShow slideshow = m_dao.findSlideShow(model.getslideshow_id());
        List<SlideShowDigitalItemBlob> ssdibList = m_dao
            .findSlideShowItemBlobBySlideShow(slideshow);

        List<SlideShowDigitalItemBlob> newSsdib = new ArrayList<SlideShowDigitalItemBlob>();
        for (SlideShowDigitalItemBlob ssdib : ssdibList) {
            if (isANewBlobForSlideShow(ssdib, entries)) {
                newSsdib.add(ssdib);
            }

        }

        int maxOrder = 0;
        for (SlideShowBlobBrowseEntry ssbbEntry : entries) {
            if (ssbbEntry.getDeleted()) {
                // delete it from database
                deleteBlobsFromSlideShow(ssbbEntry.getId());
            } else {
                int order = ssbbEntry.getOrder();
                if (order > maxOrder) {
                    maxOrder = order;
                }

                updateBlobInSlideShow(ssbbEntry.getId(), order);
            }
        }
        // Update new blobs and append on the current slideshow
        for (SlideShowDigitalItemBlob ssdib : newSsdib) {
            updateBlobInSlideShow(ssdib.getId(), ++maxOrder);
        }

        return ContentProErrorCode.NOERROR.getCode();
    }


    @Override
    public Collection<WhitelistIp> getAllWhitelistIps() {
        // The DAO's entries are copied into a new list, so callers can change it without touching
        // the DAO's collection.
        Collection<WhitelistIp> wliCollection = new ArrayList<WhitelistIp>();
        wliCollection.addAll(m_dao.getAllWhitelistIps());

        return wliCollection;
    }

    @Override
    public boolean updateWhitelistIps(List<WhitelistIp> orig, List<WhitelistIp> modified) {
        return true;
    }

    @Override
    public boolean saveAddressIps(List<WhitelistIp> ips) {
        boolean result = true;

        // remove old records
        List<WhitelistIp> oldIPs = m_dao.getAllWhitelistIps();
        // The stored list is replaced wholesale: every existing entry is deleted before any new
        // one is saved.
        if (oldIPs != null) {
            for (WhitelistIp ip : oldIPs) {
                m_dao.deleteAddressIP(ip);
            }
        }
        // save address Ips Ips into database
        for (WhitelistIp ip : ips) {
            logger.debug(" ip = " + ip.getIpInst() + ", " + ip.getDesc());
            WhitelistIpImpl ipImpl = new WhitelistIpImpl(ip.getIpInst(), ip.getDesc());
            // result is overwritten on each save, so it reflects only the last one. An empty ips
            // list leaves nothing stored and returns true.
            result = m_dao.saveAddressIP(ipImpl);
        }

        return result;
    }

   
    @Override
    public List<SitemapData> fetchSitemapList(int limit, int offset, SitemapType sitemapType) { 
        logger.debug("fetching sitemap records with params: limit = " + limit + ", offset = " + offset + ", type = " + sitemapType);
        return sitemapDao.fetchSitemap(limit, offset, sitemapType);
    }

    @Override
    public Integer fetchSitemapCount(SitemapType sitemapType) {
        logger.debug("fetching sitemap count for " + sitemapType);
        return sitemapDao.getSitemapCount(sitemapType);
    }

    @Override
    public Collection<BlobStatisticsKey> getBlobStatistics() {

            // Copied into a new list, as in getAllWhitelistIps.
            Collection<BlobStatisticsKey> bsCollection = new ArrayList<BlobStatisticsKey>();
           
            bsCollection.addAll(m_dao.getBlobStatistics());

            return bsCollection;
    }

    boolean isANewBlobForSlideShow(SlideShowDigitalItemBlob ssdib,
                                   List<SlideShowBlobBrowseEntry> entries) {
        // Matches on the link id, compared as long values. Entries whose id matches no stored link
        // have no effect here.
        for (SlideShowBlobBrowseEntry ssbbEntry : entries) {
            if (ssbbEntry.getId() == ssdib.getId().longValue()) {
                return false;
            }
        }

        return true;
    }

    /**
     * @return true if the given collection has no unsuppressed chain of parent
     *         communities up to the root community (record number 1000001)
     */
    private boolean hasSuppressedParentCommunity(CollectionKey collKey) {
        // Only the first non-suppressed parent returned is followed upward. A null or empty list
        // from the DAO is treated the same as a suppressed parent.
        List<CommunityKey> parentCommKeys = m_dao.findNonSuppressedParentCommunity(collKey);
        if (parentCommKeys == null || parentCommKeys.size() == 0) {
            return true;
        }
        CommunityKey parentCommKey = parentCommKeys.get(0);
        // A collection that sits directly under the root finishes the check without any further
        // lookup.
        if (parentCommKey.getRecordNumber() == 1000001) {
            return false;
        }
        return hasSuppressedParentCommunities(parentCommKey);
    }

    /**
     * @return true if the given communityKey has no unsuppressed chain of parent
     *         communities up to the root community (record number 1000001)
     */
    private boolean hasSuppressedParentCommunities(CommunityKey commKey) {

        // Walks up through non-suppressed parents until it reaches the root record number. If the
        // DAO returns null at any step, the chain to the root is broken and the answer is true.
        // The root itself always counts as unsuppressed here, whatever its own flag says.
        if (commKey.getRecordNumber() == 1000001) {
            return false;
        }
        CommunityKey parentCommKey = m_dao.findNonSuppressedParentCommunity(commKey);

        while ((parentCommKey != null) && (parentCommKey.getRecordNumber() !=
                1000001)) {
            parentCommKey = m_dao.findNonSuppressedParentCommunity(parentCommKey);
        }

        if (parentCommKey == null) {
            return true;
        }

        return false;
    }




    //---------------------------------------------------------------
    // Other methods

    /**
     * Populates Abstract, Synopsis, Note, Title, and Image fields in
     * a <code>RecordModel</code>.
     */
    private void populateRecordModel(RecordModel model, List<VarField> fields,
                                     boolean isCproSite) {
        if (fields == null) return;

        // Loop through fields, picking out the ones we want
        for (VarField fld : fields) {
            // For abstract, synopsis, title and image the first field wins. Notes accumulate in
            // field order. All other tags are ignored.
            switch (fld.getTag()) {
                case 'a':   // abstract
                    if (model.getAbstract() == null) {
                        model.setAbstract(fld.getContent());
                    }
                    break;
                case 's':   // synopsis
                    if (model.getSynopsis() == null) {
                        model.setSynopsis(fld.getContent());
                    }
                    break;
                case 'x':   // note
                    model.addNote(fld.getContent());
                    break;
                case 't':   // title
                    if (model.getTitle() == null) {
                        model.setTitle(fld.getContent());
                    }
                    break;
                case 'i': // thumbnail image
                    if (model.getImage() == null) {
                        model.setImage(fld.getContent());
                    }
                    break;
            }
        }
    }


    private void fillSubCommunityImageNDesc(CommunityKey subcommunity,
                                            List<VarField> fields) {
        if (fields == null) {
            return;
        }

        // Loop through fields, picking out the ones we want
        for (VarField fld : fields) {
            switch (fld.getTag()) {
                case 'a':   // abstract
                    // An abstract always overwrites the description, so it beats a synopsis in
                    // either field order, and with several abstracts the last one stays. A
                    // synopsis only fills a description that is still null or empty. Example:
                    // [s:"x", a:"y"] gives "y", and [a:"", s:"x"] gives "x".
                    subcommunity.setDescription(fld.getContent());
                    break;

                case 's':   // synopsis
                    if (subcommunity.getDescription() == null ||
                            subcommunity.getDescription().isEmpty()) {
                        subcommunity.setDescription(fld.getContent());
                    }
                    break;

                case 'i': // thumbnail image
                    if (subcommunity.getImage() == null ||
                            subcommunity.getImage().isEmpty()) {
                        // The first non-empty image wins; later image fields are ignored.
                        subcommunity.setImage(fld.getContent());
                    }
                    break;
            }
        }
    }


    private void fillCollectionImageNDesc(CollectionDetailKey collection,
                                          List<VarField> fields) {
        if (fields == null) {
            return;
        }

        // Loop through fields, picking out the ones we want
        for (VarField fld : fields) {
            switch (fld.getTag()) {
                case 'a':   // abstract
                    // Same precedence as for subcommunities: the abstract always overwrites, and a
                    // synopsis only fills an empty description.
                    collection.setDescription(fld.getContent());
                    break;
                case 's':   // synopsis
                    if (collection.getDescription() == null ||
                            collection.getDescription().isEmpty()) {
                        collection.setDescription(fld.getContent());
                    }
                    break;
                case 'i': // thumbnail image
                    if (collection.getImage() == null ||
                            collection.getImage().isEmpty()) {
                        collection.setImage(fld.getContent());
                    }
                    break;
            }
        }
    }





    /**
     * Generates browse entry based on record type and format. For a digital
     * item, the first image blob (or else the first blob) populates the
     * blob field in the browse entry.
     */
    protected BrowseEntry loadBrowseEntry(RecordId recId, BrowseEntryFormat format) {

        // Load record
        Record record = m_loader.loadRecord(recId);
        // A record that cannot be loaded gives null. loadBrowseEntries and the collection builders
        // then leave it out.
        if (record == null) { return null; }

        // Replicate contents of database record into browse entry
        BrowseEntry entry = null;
        BasicBrowseEntry basicEntry = new BasicBrowseEntry(recId);
        entry = basicEntry;

        // Set title from record
        VarField titleFld = record.findField('t');
        if (titleFld != null) {
            basicEntry.setTitle(titleFld.getContent());
        }

        // Add details to entry, based on record type
        if ((record instanceof CommunityRecord) ||
                (record instanceof CollectionRecord)) {
            // Communities and collections get only title, image and abstract. Format fields apply
            // to digital items alone. Any other record type stays a BasicBrowseEntry that carries
            // only its title.
            CommunityCollectionBrowseEntry commCollEntry = new CommunityCollectionBrowseEntry(basicEntry);

            // Set image and abstract
            VarField imageFld = record.findField('i');
            if (imageFld != null) {
                commCollEntry.setImage(imageFld.getContent());
            }
            VarField abstractFld = record.findField('a');
            if (abstractFld != null) {
                commCollEntry.setAbstract(abstractFld.getContent());
            }

            entry = commCollEntry;
        } else if (record instanceof DigitalItemRecord) {
            DigitalItemRecord itemRecord = (DigitalItemRecord) record;
            DigitalItemBrowseEntry itemEntry = new DigitalItemBrowseEntry(basicEntry);

            // Set fields in specified order, if any
            List<BrowseEntryDetail> details = new ArrayList<BrowseEntryDetail>();
            List<VarField> fields = m_fieldDao.findAll(recId);
            String sFormatFields = (format != null) ? format.getFieldsForType(RecordType.DIGITEM) :
                                   null;
            // Always append record type
            if (sFormatFields != null) {
                // The record-type tag 'r' is appended unless the format string already contains an
                // 'r' anywhere. Example: "a,e,f" becomes "a,e,f,r". When no format is given, the
                // entry gets no detail fields at all.
                if (sFormatFields.indexOf('r') == -1) {
                    sFormatFields = sFormatFields.concat(",r");
                }
            }
            String[] formatFields = (sFormatFields != null) ? sFormatFields.split(",") :
                                    new String[0];
            Set<VarField> foundFields = new HashSet<VarField>();
            for (String sTag : formatFields) {
                // Only the first character of each comma-separated token is used as the tag. Empty
                // tokens, such as the middle one in "a,,e", are skipped.
                if (sTag.length() < 1) { continue; }

                char tag = sTag.charAt(0);
                // Each token emits at most one field. foundFields lets a repeated tag take the
                // next field with that tag that has not been used yet. Example: format "x,x" over
                // two 'x' fields yields both, in record order, while a single "x" yields only the
                // first.
                for (VarField field : fields) {
                    if (field.getTag() == tag) {
                        // Check whether we already handled this field (multiple fields with the same tag)
                        if (foundFields.contains(field)) {
                            // Skip this field
                        } else {
                            // Output one field per format tag
                            details.add(new BrowseEntryDetail(field.getTag(),
                                                              field.getContent()));
                            foundFields.add(field);
                            break;
                        }
                    }
                }
            }
            itemEntry.setDetails(details);

            // Set image from first blob; indicate additional types of blobs
            if (!itemRecord.getBlobs().isEmpty()) {
                List<DigitalItemBlob> blobs = itemRecord.getBlobs();
                boolean bBlobSet = false;
                int nImg = 0;
                int nAudio = 0;
                int nVideo = 0;
                int nDoc = 0;
                int nOther = 0;

                // The blob shown is the first image. The counts cover every blob by kind. Anything
                // that is not an image, audio or video counts as text, and then as either doc or
                // other.
                for (int i = 0; i < blobs.size(); i++) {
                    DigitalItemBlob blob = blobs.get(i);
                    if (blob.isImage()) {
                        if (!bBlobSet) {
                            itemEntry.setBlob(blob);
                            bBlobSet = true;
                        }
                        nImg++;
                    } else if (blob.isAudio()) {
                        itemEntry.setHasAudio(true);
                        nAudio++;
                    } else if (blob.isVideo()) {
                        itemEntry.setHasVideo(true);
                        nVideo++;
                    } else {
                        itemEntry.setHasText(true);
                        if (blob.isDoc()) {
                            nDoc++;
                        } else {
                            nOther++;
                        }
                    }
                }

                // No image was found, so the first blob of any kind represents the item.
                if (!bBlobSet) {
                    itemEntry.setBlob(itemRecord.getBlobs().get(0));
                }

                // The has-flag matching the shown blob's kind is cleared, so the flags only
                // advertise kinds beyond the one already on display. Example: blobs [video, text]
                // show the video with hasVideo false and hasText true. When an image is shown,
                // hasText is never cleared.
                if (itemEntry.getBlob().isAudio()) {
                    itemEntry.setHasAudio(false);
                } else if (itemEntry.getBlob().isVideo()) {
                    itemEntry.setHasVideo(false);
                } else {
                    if (!itemEntry.getBlob().isImage()) {/* other text*/
                        itemEntry.setHasText(false);
                    }

                }
                itemEntry.setAudioNum(nAudio);
                itemEntry.setVideoNum(nVideo);
                itemEntry.setImageNum(nImg);
                itemEntry.setDocNum(nDoc);
                itemEntry.setOtherNum(nOther);
            }

            entry = itemEntry;
        }

        return entry;
    }


    protected String getItemBlobID(RecordId recId) {

        Record record = m_loader.loadRecord(recId);
        if (record == null) { return null; }

        // The cast assumes the id refers to a digital item record.
        DigitalItemRecord itemRecord = (DigitalItemRecord) record;

        // Prefer the first image blob; otherwise use the first blob
        if (!itemRecord.getBlobs().isEmpty()) {
            List<DigitalItemBlob> blobs = itemRecord.getBlobs();
            for (int i = 0; i < blobs.size(); i++) {
                DigitalItemBlob blob = blobs.get(i);
                if (blob.isImage()) {
                    return blob.getExternalId();
                }
            }
        } else {
            return null;
        }

        return itemRecord.getBlobs().get(0).getExternalId();


    }

    private boolean addABlobToSlideShow(SlideShow slideshow, String blobID) {

        return true;
    }


    private int addABlobToSlideShow2(SlideShow slideshow, String blobID) {

        DigitalItemBlob simpleBlob = m_dao.findSimpleDigitalItemBlob(blobID);

        if (simpleBlob == null) {
            return ContentProErrorCode.BLOB_NOT_EXIST.getCode();
        }

        // A blob is never linked twice to the same slide show. Callers treat BLOB_ALREADY_EXIST
        // and BLOB_NOT_EXIST as skips and only DATABASE_ERROR as fatal.
        if (m_dao.findSlideShowItemBlobBySlideShow(slideshow, simpleBlob) == null) {
            SlideShowDigitalItemBlob ssdib = new SlideShowDigitalItemBlobImpl(simpleBlob,
                                                                              slideshow);
            // The new link goes after the current highest order. Example: existing orders 1, 2 and
            // 5 give the new link order 6.
            int maxOrderNum = m_dao.getMaxOrderNumBySlideShow(slideshow);
            ssdib.setOrder(maxOrderNum + 1);
            if (m_dao.addSlideShowDigitalItemBlobLink(ssdib)) {
                return ContentProErrorCode.NOERROR.getCode();
            }

            return ContentProErrorCode.DATABASE_ERROR.getCode();
        } else {
            return ContentProErrorCode.BLOB_ALREADY_EXIST.getCode();
        }

    }

    private void updateSlideShowLastUpdateDate(SlideShow slideshow) {
        Date d = new Date();
        slideshow.setLastUpdateDate(d);
        m_dao.updateSlideShow(slideshow);
    }

    public SitemapDao getSitemapDao() {
        return sitemapDao;
    }

    public void setSitemapDao(SitemapDao sitemapDao) {
        this.sitemapDao = sitemapDao;
    }
}
