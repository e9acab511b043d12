/*
 * Listens for Hibernate post-insert, post-update and post-delete events and logs changes to holds
 * where the parent or the patron record key is virtual. All three callbacks pass the entity into
 * onEvent. That method does nothing while CheckoutChangeListener reports that it is disabled,
 * skips entities that are not HoldImpl, and sends qualifying holds to logObject. logObject writes
 * one info line: the action, the two keys, then the hold's fields rendered by reflection through
 * LogStyle, which drops null and record-typed values and formats dates.
 */
package com.taltalix.record2.dao.hibernate;

import com.taltalix.record2.Record;
import com.taltalix.record2.RecordId;
import com.taltalix.record2.RecordKey;
import com.taltalix.record2.dao.HoldImpl;
import com.taltalix.record2.dao.RecordBase;
import com.taltalix.record2.dao.RecordImpl;

import java.util.Date;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.apache.commons.lang.time.FastDateFormat;
import org.apache.log4j.Logger;
import org.hibernate.event.PostDeleteEvent;
import org.hibernate.event.PostDeleteEventListener;
import org.hibernate.event.PostInsertEvent;
import org.hibernate.event.PostInsertEventListener;
import org.hibernate.event.PostUpdateEvent;
import org.hibernate.event.PostUpdateEventListener;
import org.hibernate.persister.entity.EntityPersister;
import org.springframework.util.ClassUtils;

/**
 * Used to log changes to Holds.
 *
 */
public class HoldChangeListener implements
    PostDeleteEventListener,PostInsertEventListener,PostUpdateEventListener{

    private static final long serialVersionUID = 3420640930946969185L;

    /**
     * Uses the logger obtained from CheckoutChangeListener, so hold changes go to the same log as
     * that listener's output.
     */
    private static final Logger logger=CheckoutChangeListener.getLogger();

    public HoldChangeListener(){
    }

    public void onPostDelete(PostDeleteEvent event){
        onEvent(event.getEntity(), event.getPersister(),ChangeEvent.DELETE);
    }
    public void onPostInsert(PostInsertEvent event) {
        onEvent(event.getEntity(), event.getPersister(),ChangeEvent.INSERT);
    }
    public void onPostUpdate(PostUpdateEvent event) {
        onEvent(event.getEntity(), event.getPersister(),ChangeEvent.UPDATE);
    }

    private void onEvent(Object entity,EntityPersister persister,
            int type){
        // The disabled flag is checked on every event, so switching it takes effect for the next
        // change.
        if(CheckoutChangeListener.isDisabled()){
            return;
        }
        // Other entity types fall through silently, so the listener can be registered for all
        // entities.
        if(entity instanceof HoldImpl){
            ChangeEvent change=new ChangeEvent((HoldImpl)entity,type);
            if(virtualsInvolved(change)){
                logObject(change);
            }
        }
    }

    private boolean virtualsInvolved(ChangeEvent c){
        // Both keys are dereferenced, and a hold is logged if either side is virtual; holds
        // between two non-virtual records are never logged.
        boolean parentVirutal=c.hold.getParentRecordKey().isVirtual();
        boolean childVirtual=c.hold.getPatronRecordKey().isVirtual();
        return (parentVirutal||childVirtual);
    }

    private void logObject(ChangeEvent change){
        // The three callbacks only create codes 1 to 3, so the IllegalStateException branch in
        // change2Action is not reached from them.
        String action=change2Action(change);
        StringBuffer buffer=new StringBuffer(action).append(" ");
        buffer.append("hold");
        buffer.append("[");
        buffer.append(change.hold.getParentRecordKey());
        buffer.append("<->");
        buffer.append(change.hold.getPatronRecordKey());
        buffer.append("]::");

        // The builder appends into the buffer that already holds the prefix, so the output reads
        // like "updated hold[parentKey<->patronKey]::" followed by the field list.
        ToStringBuilder builder=new ReflectionToStringBuilder(change.hold,
            LogStyle.INSTANCE,buffer);
        buffer=null;
        String msg=builder.toString();
        logger.info(msg);
    }

    private String change2Action(ChangeEvent change){
        switch(change.changeType){
            case ChangeEvent.DELETE:
                return "deleted";
            case ChangeEvent.INSERT:
                return "inserted";
            case ChangeEvent.UPDATE:
                return "updated";
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Pairs a hold with one of the three integer change codes that change2Action maps to a verb.
     */
    private static class ChangeEvent{
        public static final int DELETE=1;
        public static final int INSERT=2;
        public static final int UPDATE=3;

        public final HoldImpl hold;
        public final int changeType;

        public ChangeEvent(HoldImpl link,int type){
            this.hold = link;
            this.changeType=type;
        }
    }

    private static class LogStyle extends ToStringStyle{
        /**
         * One shared instance is used for every log line; FastDateFormat is thread-safe, so
         * sharing the formatter is allowed.
         */
        public static final LogStyle INSTANCE=new LogStyle();

        private final FastDateFormat format=FastDateFormat
            .getInstance("yyyy-MM-dd'T'HH:mm:ss");

        /**
         * Fields holding any of these record types, or their subclasses, are left out of the log
         * line.
         */
        private final Class<?>[] skipTypes=new Class<?>[]{Record.class,
                                                   RecordId.class,
                                                   RecordKey.class,
                                                   RecordImpl.class,
                                                   RecordBase.class};

        /**
         * Drops identity hash codes and class names and separates fields with ", ", so only field
         * names and values are written.
         */
        public LogStyle(){
            super();
            setUseIdentityHashCode(false);
            setFieldSeparator(", ");
            setUseClassName(false);
        }

        @Override
        public void append(StringBuffer buffer,String fieldName,
                Object value,Boolean fullDetail){
            // Avoid null values, those are ugly
            if(value == null){
                // A null field is dropped entirely, name included, instead of being printed as
                // "<null>".
                return;
            }
            // Avoid skipped types, those just serialize horribly...
            if(isSkipType(value)){
                return;
            }
            super.append(buffer,fieldName,value,fullDetail);
        }

        private boolean isSkipType(Object value){
            // ClassUtils.getUserClass unwraps CGLIB-generated subclasses, so a proxied record is
            // still matched against the skip list.
            Class valueType=ClassUtils.getUserClass(value);
            // If in final level class-loader, assume it won't serialize poorly
            if(valueType.getClassLoader() == null){
                return false;
            }
            for(Class<?> skipType : skipTypes){
                if(skipType.equals(valueType)||skipType
                    .isAssignableFrom(valueType)){
                    return true;
                }
            }
            return false;
        }

        @Override
        protected void appendDetail(StringBuffer buffer,String fieldName,
                Object value){
            String str=null;
            if(value instanceof Date){
                // Dates are printed as year-month-day, a literal T, then hours:minutes:seconds,
                // with no milliseconds or zone; any other value is appended through its toString.
                str=this.format.format((Date)value);
            }
            buffer.append(str != null?str:value);
        }
    }
}
