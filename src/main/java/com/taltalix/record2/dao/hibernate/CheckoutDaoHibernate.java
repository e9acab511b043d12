/*
 * Hibernate-backed data access for checkouts and requests between patrons and items, in two forms:
 * links holding record objects (CheckoutImpl, RequestImpl, SameSiteRequestImpl) and key links
 * holding numeric record hashes (CheckoutKeyImpl, RequestKeyImpl). Queries run on the current
 * session from DaoHibernateBase, mostly through Criteria, with a few HQL queries and one native
 * SQL existence test. The lookups that take RecordKeys for key links first translate each key to
 * its stored hash through the injected RecordHashDao. They return null or an empty list when no
 * hash exists, so setRecordHashDao must be called before they are used. create raises the patron's
 * checkout count, and deleting a Checkout lowers it.
 */
package com.taltalix.record2.dao.hibernate;

import com.google.common.collect.Lists;
import com.taltalix.dataservice.dao.hibernate.DaoHibernateBase;
import com.taltalix.record2.Checkout;
import com.taltalix.record2.CheckoutKey;
import com.taltalix.record2.ItemRecord;
import com.taltalix.record2.PatronItemLink;
import com.taltalix.record2.PatronItemLinkKey;
import com.taltalix.record2.PatronRecord;
import com.taltalix.record2.Record;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordType;
import com.taltalix.record2.Request;
import com.taltalix.record2.RequestKey;
import com.taltalix.record2.SameSiteRequest;
import com.taltalix.record2.dao.CheckoutDao;
import com.taltalix.record2.dao.CheckoutImpl;
import com.taltalix.record2.dao.ItemRecordImpl;
import com.taltalix.record2.dao.PatronRecordImpl;
import com.taltalix.record2.dao.RecordHashDao;
import com.taltalix.record2.dao.RecordImpl;
import com.taltalix.record2.dao.RequestImpl;
import com.taltalix.record2.dao.SameSiteRequestImpl;
import com.taltalix.record2.dao.link.CheckoutKeyImpl;
import com.taltalix.record2.dao.link.RequestKeyImpl;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.FlushMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.util.Assert;

public class CheckoutDaoHibernate extends DaoHibernateBase implements CheckoutDao
{

  /**
   * Resolves RecordKeys to the numeric hash ids stored in key links, and is needed by every
   * key-link lookup that takes RecordKeys.
   */
  private RecordHashDao m_recordHashDao;

  public void setRecordHashDao(RecordHashDao recordHashDao)
  {
    m_recordHashDao = recordHashDao;
  }
  
  protected static Logger logger = Logger
  .getLogger(CheckoutDaoHibernate.class);
  
  @Override
  public boolean isCheckedOut(RecordId recordId)
  {
    // The native SQL walks checkout, item_record, record and record_metadata to match an item by
    // record number and campus code. limit 1 keeps uniqueResult from failing when several rows
    // match, and any returned row means the item is checked out.
    StringBuilder sb = new StringBuilder();
    sb.append("select checkout.id from iiirecord.checkout as checkout ");
    sb.append("join iiirecord.item_record as item on checkout.item_record_id = item.id ");
    sb.append("join iiirecord.record as record on item.record_id = record.id ");
    sb.append("join iiirecord.record_metadata as record_metadata on record.record_metadata_id = record_metadata.id ");
    sb.append("where record_metadata.record_type = 'i' ");
    sb.append("and record_metadata.record_num = :recnum ");
    sb.append("and record_metadata.campus_code = :campus ");
    sb.append("limit 1 ");
    
    Object obj = this.getSession().createSQLQuery(sb.toString())
            .setParameter("recnum", recordId.getRecordNumber())
            .setParameter("campus", recordId.getCampusCode())
            .uniqueResult();
    
    return obj != null;
  }

  @Override
  public List<RecordId> getCurrentVirtualItemsForPatron(PatronRecord patron)
  {
    // Filters the list from getCurrentItemsForPatron in place through the iterator, removing ids
    // whose campus code equals the empty string. For a patron with a null id that list is empty,
    // so the loop does not run.
    List<RecordId> items = getCurrentItemsForPatron(patron);
    
    Iterator<RecordId> iter = items.iterator();
    while(iter.hasNext())
    {
      RecordId recordId = iter.next();
      if(recordId.getCampusCode().equals(""))
        iter.remove();
    }
    return items;
  }
  
  @Override
  public List<RecordId> getCurrentItemsForPatron(PatronRecord patronRecord)
  {
    // A patron whose id is null gets an empty list without any query being run.
    if(((RecordImpl)patronRecord).id == null)
      return Collections.emptyList();
    
    StringBuilder sb = new StringBuilder();
    sb.append("select item.record.recordId from CheckoutImpl checkout ");
    sb.append("where checkout.patron = :patron ");

    // The HQL path checkout.item.record.recordId returns each checked-out item's RecordId, with no
    // ordering applied.
    return this.getSession()
        .createQuery(sb.toString())
        .setParameter("patron", patronRecord)
        .list();
  }

  @Override
  public void unlink(PatronRecord patronRecord, RecordId itemId)
  {
    StringBuilder sb = new StringBuilder();
    sb.append("from CheckoutImpl checkout ");
    sb.append("where checkout.patron = :patron ");
    sb.append("and checkout.item.record.recordId = :itemId ");

    // uniqueResult throws if several checkouts match the pair. The delete goes straight to the
    // session, so unlike delete(PatronItemLink) it leaves the patron's checkout count unchanged.
    CheckoutImpl checkout = (CheckoutImpl) this.getSession()
        .createQuery(sb.toString())
        .setParameter("patron", patronRecord)
        .setParameter("itemId", itemId)
        .uniqueResult();

    logger.info("Unlinking " + checkout);
    this.getSession().delete(checkout);
  }

  @Override
  public List<Checkout> findCheckoutsForPatron(PatronRecord patron)
  {
    // id breaks ties in itemsDisplayOrder so the order is the same between calls.
    List<Checkout> list = this.getSession().createCriteria(CheckoutImpl.class)
                                           .add(Restrictions.eq("patron", patron))
                                           .addOrder(Order.asc("itemsDisplayOrder"))
                                           .addOrder(Order.asc("id"))
                                           .list();
    return list;
  }
  
  @Override
  public Request findRequest(PatronRecord patron, ItemRecord item)
  {
    if(patron == null || item == null)
      return null;
    
    // The first match is returned, so duplicates for the same pair raise no error. With no
    // ordering applied, which duplicate comes back is not fixed.
    Criteria c = this.getSession().createCriteria(RequestImpl.class)
                                  .add(Restrictions.eq("parent", patron))
                                  .add(Restrictions.eq("child", item));
    List<Request> list = doList(c);
    return list.isEmpty() ? null : list.get(0);
  }
  
  @Override
  public RequestKey findRequest(RecordKey patron, RecordKey item)
  {
    // Spring's Assert.isTrue throws IllegalArgumentException for keys of the wrong record type.
    // Either key lacking a stored hash means no request can exist, so null is returned; otherwise
    // uniqueResult allows at most one match.
    Assert.isTrue(patron.getRecordType() == RecordType.PATRON);
    Assert.isTrue(item.getRecordType() == RecordType.ITEM);
    
    Criteria criteria = this.getSession().createCriteria(RequestKeyImpl.class);
    Long patronId = this.m_recordHashDao.findHash(patron);
    Long itemId = this.m_recordHashDao.findHash(item);
    if(patronId == null || itemId == null)
      return null;
    criteria.add(Restrictions.eq("parent", patronId));
    criteria.add(Restrictions.eq("child", itemId));
    return (RequestKey) criteria.uniqueResult();
  }

  private <T> List<T> doList(Criteria c)
  {
    return c.list();
  }

  private List<Request> findRequests(Record r)
  {
    // A PatronRecord is matched on parent and ordered by childsPosition; any other record is
    // matched on child and ordered by parentsPosition. In both cases id breaks ties.
    boolean isPatron = r instanceof PatronRecord;
    String propName = isPatron ? "parent" : "child";
    String orderBy = isPatron ? "childsPosition" : "parentsPosition";
    Criteria c = this.getSession().createCriteria(RequestImpl.class)
                                  .add(Restrictions.eq(propName, r))
                                  .addOrder(Order.asc(orderBy))
                                  .addOrder(Order.asc("id"));
    return doList(c);
  }
  
  @Override
  public List<Request> findRequestsForItem(ItemRecord item)
  {
    return findRequests(item);
  }
  
  @Override
  public List<Request> findRequestsForPatron(PatronRecord patron)
  {
    return findRequests(patron);
  }
  
  @Override
  public void delete(PatronItemLinkKey link)
  {
    // The cast to Object routes the call to the private delete(Object); without it this method
    // would call itself.
    delete((Object) link);
  }

  @Override
  public void delete(PatronItemLink link)
  {
    delete((Object) link);
  }
  
  private void delete(Object checkout)
  {
    // The row is removed first, then only a Checkout lowers its patron's count, pairing with the
    // increment in create. Other link types leave the count alone.
    this.getSession().delete(checkout);
    // keep the patron's checkout count in step
    if (checkout instanceof Checkout) {
      PatronRecord patRec = ((Checkout) checkout).getPatron();
      patRec.setCheckoutCount(patRec.getCheckoutCount() - 1);
    }

  }
  
  
  @Override
  public void persist(Checkout checkout)
  {
    // persist does not change the checkout count; that is done in create.
    this.getSession().persist(checkout);
  }

  @Override
  public void persist(CheckoutKey checkout)
  {
    this.getSession().persist(checkout);
  }
  
  @Override
  public void persist(PatronItemLinkKey checkout)
  {
    this.getSession().persist(checkout);
  }
  
  @Override
  public CheckoutImpl findCheckoutForItem(ItemRecord item)
  {
    // uniqueResult allows at most one checkout per item; several matches throw.
    return (CheckoutImpl) this.getSession().createCriteria(CheckoutImpl.class)
                            .add(Restrictions.eq("item", item))
                            .uniqueResult();
  }

  @Override
  public CheckoutImpl findCheckout(ItemRecord item, PatronRecord patron)
  {
    return (CheckoutImpl) this.getSession().createCriteria(CheckoutImpl.class)
                             .add(Restrictions.eq("item", item))
                             .add(Restrictions.eq("patron", patron))
                             .uniqueResult();
  }
  
  @Override
  public List<RequestKey> findRequestKeysForItemKey(RecordKey itemKey)
  {
    // An item key with no stored hash has no requests, so a new empty modifiable list is returned.
    // Otherwise request keys come back in parentsPosition order.
    Assert.isTrue(itemKey.getRecordType() == RecordType.ITEM);

    Long dbId = m_recordHashDao.findHash(itemKey);
    if(dbId == null)
      return Lists.newArrayList();
    
    Criteria c = this.getSession().createCriteria(RequestKeyImpl.class)
                                  .add(Restrictions.eq("child", dbId.longValue()))
                                  .addOrder(Order.asc("parentsPosition"));
    return list(c);
  }
  
  @Override
  public List<RequestKey> findRequestKeysForPatronKey(RecordKey patronKey)
  {
    // Same as findRequestKeysForItemKey from the patron side, ordered by childsPosition.
    Assert.isTrue(patronKey.getRecordType() == RecordType.PATRON);

    Long dbId = m_recordHashDao.findHash(patronKey);
    if(dbId == null)
      return Lists.newArrayList();
    
    Criteria c = this.getSession().createCriteria(RequestKeyImpl.class)
                                  .add(Restrictions.eq("parent", dbId.longValue()))
                                  .addOrder(Order.asc("childsPosition"));
    return list(c);
  }
  
  @Override
  public SameSiteRequest findSameSiteRequest(RecordKey itemKey, RecordKey patronKey)
  {
    // Same-site requests are matched on the RecordKey objects themselves rather than on hashes,
    // and the patron key must not be virtual.
    Assert.isTrue(patronKey.getRecordType() == RecordType.PATRON);
    Assert.isTrue(!patronKey.isVirtual());
    Assert.isTrue(itemKey.getRecordType() == RecordType.ITEM);
    
    Criteria c = this.getSession().createCriteria(SameSiteRequestImpl.class)
                                  .add(Restrictions.eq("parentRecordKey", patronKey))
                                  .add(Restrictions.eq("childRecordKey", itemKey));
    
    return (SameSiteRequest) c.uniqueResult();
  }
  
  @Override
  public List<SameSiteRequest> findSameSiteRequests(RecordKey itemKey)
  {
    Assert.isTrue(itemKey.getRecordType() == RecordType.ITEM);
    
    Criteria c = this.getSession().createCriteria(SameSiteRequestImpl.class)
                                  .add(Restrictions.eq("childRecordKey", itemKey))
                                  .addOrder(Order.asc("patronsPositionInItem"));
    
    return list(c);
  }

  @Override
  public CheckoutKeyImpl findCheckout(RecordKey patron, RecordKey item)
  {
    Assert.isTrue(item.getRecordType() == RecordType.ITEM);
    Assert.isTrue(patron.getRecordType() == RecordType.PATRON);
    
    // If either key has no stored hash, the pair has no checkout and null is returned before
    // querying. The query itself matches on getHash of each key.
    Long itemId = this.m_recordHashDao.findHash(item);
    Long patronId = this.m_recordHashDao.findHash(patron);
    if(itemId == null || patronId == null)
      return null;
    return (CheckoutKeyImpl) this.getSession().createCriteria(CheckoutKeyImpl.class)
                                  .add(Restrictions.eq("item", m_recordHashDao.getHash(item)))
                                  .add(Restrictions.eq("patron", m_recordHashDao.getHash(patron)))
                                  .uniqueResult();
  }

  @Override
  public CheckoutKeyImpl findCheckoutKeyForItemKey(RecordKey itemKey)
  {
    Assert.isTrue(itemKey.getRecordType() == RecordType.ITEM);
    
    // An item key with no stored hash has no checkout, so null is returned without a query.
    Long dbId = this.m_recordHashDao.findHash(itemKey);
    if(dbId == null)
      return null;
    
    return (CheckoutKeyImpl) this.getSession().createCriteria(CheckoutKeyImpl.class)
                                  .add(Restrictions.eq("item", m_recordHashDao.getHash(itemKey)))
                                  .uniqueResult();
  }
  
  @Override
  public CheckoutImpl create(PatronRecord patron, ItemRecord item)
  {
    // keep the patron's checkout count in step
     patron.setCheckoutCount(patron.getCheckoutCount() + 1);
    // The checkout is only constructed here, not saved; persisting is done separately, e.g.
    // through persist(Checkout). The casts throw ClassCastException unless patron and item are
    // PatronRecordImpl and ItemRecordImpl.
    return new CheckoutImpl((PatronRecordImpl) patron, (ItemRecordImpl) item);
  }

  @Override
  public List<Checkout> getCheckoutsByItemIds(Collection<RecordId> recIds) {
    // A null or empty collection returns an empty list without querying, which also keeps an empty
    // IN list out of the query.
    if (recIds == null || recIds.size() == 0)
      return Collections.emptyList();
    // The aliases join checkout to item and item to record so that record.recordId can be matched
    // against the collection.
    Criteria c = this.getSession().createCriteria(CheckoutImpl.class)
        .createAlias("item", "item")
        .createAlias("item.record", "record")
        .add(Restrictions.in("record.recordId", recIds));
    return c.list();
  }


  private <T> T findById(long id, Class<T> clazz)
  {
    // FlushMode.MANUAL stops Hibernate from flushing pending session changes before this lookup.
    // idEq matches the primary key, and the result is null when no row has that id.
    Criteria c = this.getSession().createCriteria(clazz).setFlushMode(FlushMode.MANUAL).add(Restrictions.idEq(id));
    return clazz.cast(c.uniqueResult());
  }
  
  @Override
  public RequestKeyImpl findRequestKeyById(long id)
  {
    return findById(id, RequestKeyImpl.class);
  }
  
  @Override
  public RequestImpl findRequestById(long id)
  {
    return findById(id, RequestImpl.class);
  }

  
  @Override
  public CheckoutKeyImpl findCheckoutKeyById(long id)
  {
    return findById(id, CheckoutKeyImpl.class);
  }
  
  @Override
  public CheckoutImpl findCheckoutById(long id)
  {
    return findById(id, CheckoutImpl.class);
  }

}
