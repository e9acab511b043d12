/*
 * Writes a log line to the DFILE_DEBUGGER logger when Hibernate reports that a checkout or request
 * entity was inserted, updated or deleted and either end of its link is virtual. This covers both
 * the record-object form and the hash-key form of the entity. Each of the three post-event
 * callbacks funnels into onEvent. onEvent checks the on/off state and filters by entity type, then
 * builds a ChangeEvent that resolves the parent and child RecordKey through the record hash DAO,
 * and hands it to logObject. logObject renders the link with ReflectionToStringBuilder and the
 * nested LogStyle, which drops noisy fields and formats dates and maps. The on/off state is fixed
 * once in the static initializer from marker files under the IIIDB directory, and the logger's
 * effective level is rechecked on every event.
 */
package com.taltalix.record2.dao.hibernate;

import com.taltalix.record2.Record;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.RecordKeyLink;
import com.taltalix.record2.RecordLink;
import com.taltalix.record2.VirtualPatronInfo;
import com.taltalix.record2.dao.ApplicationInfoImpl;
import com.taltalix.record2.dao.CheckoutImpl;
import com.taltalix.record2.dao.Record2Dao;
import com.taltalix.record2.dao.RequestImpl;
import com.taltalix.record2.dao.link.CheckoutKeyImpl;
import com.taltalix.record2.dao.link.RequestKeyImpl;

import java.io.File;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ReflectionToStringBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.apache.commons.lang.time.FastDateFormat;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.hibernate.EntityMode;
import org.hibernate.event.PostDeleteEvent;
import org.hibernate.event.PostDeleteEventListener;
import org.hibernate.event.PostInsertEvent;
import org.hibernate.event.PostInsertEventListener;
import org.hibernate.event.PostUpdateEvent;
import org.hibernate.event.PostUpdateEventListener;
import org.hibernate.persister.entity.EntityPersister;
import org.springframework.util.ClassUtils;

/**
 * Logs inserts, updates and deletes of checkouts and requests
 * that involve a virtual record.
 */
public class CheckoutChangeListener implements PostDeleteEventListener, 
                                               PostInsertEventListener,
                                               PostUpdateEventListener
{

  private static final long serialVersionUID = 7039418436150963527L;
  
  private static final Logger logger;
  private static final boolean isDisabled;
  static
  {
    logger = Logger.getLogger("DFILE_DEBUGGER");
    // isDisabled is computed once per class load, so creating or removing a marker file later has
    // no effect until the class is loaded again.
    isDisabled = initDisabled();
  }
  
  /**
   * Any exception thrown while working out the state leaves the debugger disabled and is reported
   * as a warning on the root logger, so class initialization does not fail.
   */
  private static boolean initDisabled()
  {
    boolean disabled;
    try
    {
      disabled = tryInitDisabled();
    }
    catch(Exception e)
    {
      Logger.getRootLogger().warn("unable to initialize debug logger. defaulting to disabled", e);
      disabled = true;
    }
    return disabled;
  }

  private static boolean tryInitDisabled()
  {
    boolean disabled = true;

    // only dataservice should publish dfile debug logs
    if(! ApplicationInfoImpl.getInstance().isDataservice())
    {
      disabled = true;
    }
        
    if(! disabled)
    {
      disabled = isLoggerDisabled();
    }
    
    // disabled unless explicitly turned on via file in $IIIDB/dataservice
    //  dfile_debug_on  -- explicit 'on' ; enabled
    //  dfile_debug_off -- explicit 'off' ; disabled
    //  in absence of on or off, we default to disabled
    //
    // optional - set IIIDB env var as needed on your dev environment
    //   bash : export IIIDB=/path/to/git/workspace/.iiidb
    String iiidb = System.getenv("IIIDB");
    iiidb = iiidb == null ? "/iiidb/" : iiidb;
    
    if(! disabled)
    {
      File offFile = new File(iiidb + "/dataservice/dfile_debug_off");
      if(offFile.exists())
      {
        disabled = true;
      }
    }

    // The on-marker is checked last, so when it exists the result is enabled whatever the earlier
    // steps decided, even if an off-marker is also present.
    if(disabled)
    {
      File onFile = new File(iiidb + "/dataservice/dfile_debug_on");
      if(onFile.exists())
      {
        disabled = false;
      }
    }
    
    // The final state is reported once at INFO on the root logger, together with the application
    // name, so each process records whether it will emit these logs.
    String appName = ApplicationInfoImpl.getInstance().getApplicationName();
    String onString = disabled ? "off" : "on";
    String msg = String.format("dfile debugger : %s (app=%s)", onString, appName);
    Logger.getRootLogger().info(msg);
    
    return disabled;
  }
  
  private static boolean isLoggerDisabled()
  {
    return logger.getEffectiveLevel().equals(Level.OFF);
  }

  public static Logger getLogger()
  {
    return logger;
  }
  
  /**
   * Combines the startup flag with the logger's current effective level. Setting DFILE_DEBUGGER to
   * OFF at runtime silences logging at once, but a startup decision of disabled cannot be reversed
   * without reloading the class.
   */
  public static boolean isDisabled()
  {
    if(isLoggerDisabled())
      return true;
    
    return isDisabled;
  }
  
  @Override
  public void onPostDelete(PostDeleteEvent event)
  {
    onEvent(event.getEntity(), event.getPersister(), ChangeEvent.DELETE);
  }

  @Override
  public void onPostInsert(PostInsertEvent event)
  {
    onEvent(event.getEntity(), event.getPersister(), ChangeEvent.INSERT);
  }

  @Override
  public void onPostUpdate(PostUpdateEvent event)
  {
    onEvent(event.getEntity(), event.getPersister(), ChangeEvent.UPDATE);
  }
  
  /**
   * Checks run cheapest first, so the disabled flag and the type test avoid any key lookups. The
   * type test must come before the cast to RecordKeyLink, which would throw ClassCastException for
   * unrelated entities. Building ChangeEvent performs both key lookups before the virtual test can
   * be made.
   */
  private void onEvent(Object entity, 
                       EntityPersister persister, 
                       int type)
  {
    if(isDisabled())
      return;
    
    if(! isCheckoutOrRequest(entity))
      return;
    
    ChangeEvent change = new ChangeEvent((RecordKeyLink) entity, persister, type);
    if(! virtualsInvolved(change))
      return;

    logObject(change);
  }

  private boolean isCheckoutOrRequest(Object object)
  {
    return object instanceof CheckoutImpl || 
           object instanceof RequestImpl ||
           object instanceof CheckoutKeyImpl ||
           object instanceof RequestKeyImpl;
  }
  
  private boolean virtualsInvolved(ChangeEvent change)
  {
    return change.childKey.isVirtual() || change.parentKey.isVirtual();
  }

  /**
   * Builds a prefix of the form "<action> <type>[<parentKey><-><childKey>]::" and lets
   * ReflectionToStringBuilder append the link's fields into the same buffer. For example, an
   * inserted CheckoutKeyImpl starts "inserted checkoutkey[" followed by its two keys.
   */
  private void logObject(ChangeEvent change)
  {
    String action = change2Action(change);
    StringBuffer buffer = new StringBuffer(action).append(" ");

    String simpleName = getClassName(change);
    buffer.append(simpleName);
    
    buffer.append("[");
    buffer.append(change.parentKey);
    buffer.append("<->");
    buffer.append(change.childKey);
    buffer.append("]::");
    
    ToStringBuilder builder = new ReflectionToStringBuilder(change.link, 
                                                            LogStyle.INSTANCE, 
                                                            buffer);

    buffer = null;
    String msg = builder.toString();
    logger.info(msg);
  }

  /**
   * ClassUtils.getUserClass unwraps a CGLIB-generated subclass to its declared class, so the
   * entity's own name is used. A trailing Impl is then removed and the name lower-cased, e.g.
   * RequestKeyImpl becomes requestkey.
   */
  private String getClassName(ChangeEvent change)
  {
    // needed to get actual type. re: hibernate :(
    String simpleName = ClassUtils.getUserClass(change.link).getSimpleName();

    // remove trailing "Impl"
    simpleName = StringUtils.removeEnd(simpleName, "Impl");
    // lower case
    simpleName = simpleName.toLowerCase();
    return simpleName;
  }
  
  private String change2Action(ChangeEvent change)
  {
    switch(change.changeType)
    {
      case ChangeEvent.DELETE : return "deleted";
      case ChangeEvent.INSERT : return "inserted";
      case ChangeEvent.UPDATE : return "updated";
      // Only the three ChangeEvent constants are valid; any other type code fails here with
      // IllegalStateException.
      default : throw new IllegalStateException();
    }
  }
  
  
  private static RecordKey readKey(long id)
  {
    return Record2Dao.getInstance().getRecordHashDao().getKey(id);
  }
  
  private static RecordKey readChildKey(EntityPersister persister, RecordKeyLink link)
  {
    // A RecordLink holds the child Record object, whose database id is read through the persister;
    // other links hold the child's hash id directly. Both paths end in readKey(long).
    if(link instanceof RecordLink)
    {
      RecordLink recordLink = (RecordLink) link;
      link = null;
      return readKey(persister, recordLink.getChild());
    }

    Long id = link.getChildHash();
    return readKey(id);
  }
  
  private static RecordKey readParentKey(EntityPersister persister, RecordKeyLink link)
  {
    // Mirrors readChildKey for the parent end of the link.
    if(link instanceof RecordLink)
    {
      RecordLink recordLink = (RecordLink) link;
      link = null;
      return readKey(persister, recordLink.getParent());
    }

    Long id = link.getParentHash();
    return readKey(id);
  }

  /**
   * The persister is looked up for the record's declared class via the session factory so its
   * identifier can be read. The cast requires that identifier to be a Long.
   */
  private static RecordKey readKey(EntityPersister persister, Record record)
  {
    Class clazz = ClassUtils.getUserClass(record);
    EntityPersister recordPersister = persister.getFactory().getEntityPersister(clazz.getName());
    Long id = (Long) recordPersister.getIdentifier(record, EntityMode.POJO);
    
    return readKey(id);
  }
 
  
  /**
   * Snapshot of one change. Both keys are resolved eagerly in the constructor, parent first, so
   * each logged event costs two key lookups.
   */
  private static class ChangeEvent
  {
    public static final int DELETE = 1;
    public static final int INSERT = 2;
    public static final int UPDATE = 3;
    
    public final RecordKeyLink link;
    public final RecordKey parentKey;
    public final RecordKey childKey;
    public final int changeType;
    
    public ChangeEvent(RecordKeyLink link, EntityPersister persister, int type)
    {
      this.link = link;
      this.parentKey = readParentKey(persister, link);
      this.childKey  = readChildKey(persister, link);
      this.changeType = type;
    }
  }
  
  private static class LogStyle extends ToStringStyle
  {
    /**
     * One shared instance serves every event; FastDateFormat is thread-safe, so concurrent events
     * can use it.
     */
    public static final LogStyle INSTANCE = new LogStyle();
    
    private final FastDateFormat format;
    public LogStyle()
    {
      format = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss");
      setUseIdentityHashCode(false);
      setFieldSeparator(", ");
      setUseClassName(false);
    }
    
    @Override
    public void append(StringBuffer buffer,
                       String fieldName,
                       Object value,
                       Boolean fullDetail)
    {
      // Skipped values contribute neither a name nor a separator, because nothing reaches
      // super.append. Everything not filtered here uses the default field rendering.
      if(value instanceof Record)
        return;
      else if(value instanceof RecordId)
        return;
      // skip the raw patron record id
      else if("patron_record_id".equals(fieldName) && 
               value instanceof Long)
        return;
      else if(value == null)
        return;
      else if(value instanceof Map &&
              ((Map) value).size() == 0)
        return;
  
      super.append(buffer, fieldName, value, fullDetail);
    }

    @Override
    protected void appendDetail(StringBuffer buffer, String fieldName, Object value)
    {
      // Dates print as yyyy-MM-dd'T'HH:mm:ss in the default time zone. A VirtualPatronInfo is
      // expanded field by field with this same style, so its nested values get the same filtering.
      // Anything else falls back to its toString.
      String str = null;
      if(value instanceof Date)
      {
        str = format.format((Date) value);
      }
      else if(value instanceof VirtualPatronInfo)
      {
        str = ToStringBuilder.reflectionToString(value, INSTANCE);
      }
      buffer.append(str != null ? str : value);
    }
    
    @Override
    protected void appendDetail(StringBuffer buffer, String fieldName, Map map)
    {
      mapString(map, buffer);
    }
    
    /**
     * Writes {k=v, ...} into sb, skipping entries with null values and formatting Date values the
     * same way appendDetail does. Only what is written into sb reaches the output. Empty maps
     * never get here, because append drops them first.
     */
    private <K, V> String mapString(Map<K, V> map, StringBuffer sb)
    {
      Iterator<Map.Entry<K, V>> i = map.entrySet().iterator();
      if (! i.hasNext())
        return "{}";

      sb.append('{');
      // sepStart remembers where the last ", " began so a trailing null entry can cut it off. For
      // a=1, b=null the buffer reaches "{a=1, " and is trimmed back to "{a=1}". If every value is
      // null, the result is "{}".
      int sepStart = -1;
      while(true)
      {
          Map.Entry<K, V> e = i.next();
          K key = e.getKey();
          V value = e.getValue();
          if(value == null)
          {
            if(! i.hasNext())
            {
              if(sepStart >= 0)
                sb.setLength(sepStart);
              return sb.append('}').toString();
            }
  
            continue;
          }
          
          // A key or value that is the map itself prints as (this Map), which avoids recursing
          // into it.
          sb.append(key == map ? "(this Map)" : key);
          sb.append('=');
          if(value == map)
          {
            sb.append("(this Map)");
          }
          else if(value instanceof Date)
          {
            sb.append(format.format(value));
          }
          else
          {
            sb.append(value);
          }
          if(! i.hasNext())
            return sb.append('}').toString();
          
          sepStart = sb.length();
          sb.append(", ");
      }
    }
    
  }

}
