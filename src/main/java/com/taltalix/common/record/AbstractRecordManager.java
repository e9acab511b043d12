package com.taltalix.common.record;

import com.taltalix.common.fields.FieldFinder;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.fields.RecordData;
import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.connect.SystemType;
import com.taltalix.record.RecordID;
import com.taltalix.record.RecordType;
import com.taltalix.resources.RecordTypeResource;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class AbstractRecordManager extends RecordManager {
   // DATA MEMBERS
   //
   private ApplicationContext		m_context = null;
   private Map			 			m_recordCache = new Hashtable(101);	// Map<RecordID,RecordCacheEntry>
   private int						m_nNextRecordNumber = 0;		// next record number for new records
   private ListenerList				m_listenerList = new ListenerList();
   private static Map				m_emptyLoaders = new Hashtable(13);		// Map<RecordType,RecordLoader>

   // PROTECTED CONSTRUCTOR
   //
   protected AbstractRecordManager(ApplicationContext context)
   {
      m_context = context;
   }

   // CLASS METHODS
   //
   private AbstractRecord createNewRecord(Object owner, RecordID id)
   {
      AbstractRecord rec = newRecord(owner, id);
      rec.setManager(this);
      return rec;
   }
   protected abstract AbstractRecord newRecord(Object owner, RecordID id);

   // PROTECTED INSTANCE METHODS
   //
   // Creates and returns a new and unique RecordID instance for the given type of record.  This
   // method should be used when a record object is needed for representing a record which is about to
   // be created on the server (e.g., to handle the special case where the linking fields on a record
   // are used for representing a new file that has not yet been created on the server).
   //
   protected final synchronized RecordID getNextRecordID(RecordType rectype)
   {
      // Decrementing before building the ID makes the first new record -1, then -2 and so on.
      // These numbers are never zero or positive, so they cannot collide with server record
      // numbers. Synchronization keeps concurrent callers from getting the same number.
      m_nNextRecordNumber--;				// use negative record numbers for new recs, to avoid conflicts
      return new RecordID(rectype, m_nNextRecordNumber);
   }

   // Creates and returns a new record "peer".  This new peer holds the
   // reference to the actual RecordData instance in the record cache (or loads this data, if a loader
   // is given).
   //
   protected final Record openRecord(Object owner, RecordID id, RecordOp op, RecordLoader loader, RecordBuilder builder, boolean addToCache)
   {
      AbstractRecord	rec = createNewRecord(owner, id);
      RecordCacheEntry	entry = null;

      rec.setOpcode(op);

      // The peer joins the cache before loading so that the loaded data can be stored on its
      // entry.
      if (addToCache)
         entry = addToCache(rec);

      if (loader != null)
      {
         if (builder == null)
            builder = createDefaultBuilder(id);

         RecordStatus	status = RecordFactory.loadRecord(getApplicationContext(), id, op, loader, builder);
         RecordData	data;
         // On a load error the method returns null, but a peer already added to the cache stays in
         // its entry.
         if (status.isError())
            return null;

         // A successful WRITE load means the server busied the record, so the status is promoted
         // to OK_BUSIED. lockRecord, isLocked, updateRecord and deleteRecord all test for
         // OK_BUSIED.
         if (status.getType() == RecordStatus.OK && op == RecordOp.WRITE)
            status = RecordStatus.createStatus(RecordStatus.OK_BUSIED, "");

         data = builder.finish(status);
         // When cached, the data goes to the shared entry so every peer of this ID sees it;
         // otherwise only this peer holds it.
         if (entry != null)		// part of the cache
         entry.setData(data);
         else					// not cached
         rec.setData(data);
      }

      return rec;
   }

    // Creates and returns a new record "peer" which shares the data of the given record
    // and is added to the record cache.
    //
   protected final Record openClone(Object owner, Record rec)
   {
      RecordID		id = rec.getRecordID();
      AbstractRecord	clone = createNewRecord(owner, id);

      clone.setOpcode(rec.getOpcode());
      // The clone shares the same RecordData object as the source record and joins the cache entry
      // of the same ID.
      clone.setData(rec.getData());
      addToCache(clone);
      return clone;
   }

   // EXTENDABLE CLASS INTERFACES
   //

   private class DefaultLoader extends RecordLoader
   {
      private boolean	im_bForTransfer;

      private boolean isForTransfer()
         { return im_bForTransfer; }
      public void setForTransfer(boolean b)
         { im_bForTransfer = b; }

      public Response getRecordData(RecordID id, RecordOp op)
      {
         ApplicationContext	context = AbstractRecordManager.this.getApplicationContext();
         RecordType			rectype = id.getRecordType();
         Request				req;

         if (RecordTypeResource.Utils.isNDX(context, rectype))
         {
            req = new Request("milstdndx_wrec");
            req.put("rectype", rectype.getIdentifier());
            // An NDX record with number 0 and a non-empty code is fetched by code. All others are
            // fetched by record number.
            if (id.getRecordNumber() == 0 && id.getCode().length() > 0)
               req.put("code", id.getCode());
            else
               req.put("recnum", id.getRecordNumber());
         }
         else
         {
            req = new Request("milrec_read");
            req.put("recnum", id.toString());
         }
         req.put("op", op.toString());
         req.put("gargv0", context.getProgramName());
         // "fortransfer" is sent only for loaders made by createTransferLoader.
         if (isForTransfer())
         {
            req.put("fortransfer", "true");
         }
         return context.sendRequest(req);
      }
   }
   public RecordLoader getRecordLoader(Record rec)
   {
      RecordLoader	loader = null;

      if (rec != null)
         loader = rec.getLoader();
      // A record's own loader takes precedence. A fresh default loader is built for a null record
      // or one without a loader.
      return loader != null ? loader : new DefaultLoader();
   }

   /** Support creating a new transfer loader for public use
     */
   public RecordLoader createTransferLoader()
   {
      DefaultLoader	loader = new DefaultLoader();

      loader.setForTransfer(true);
      return loader;
   }

   private class TemplateLoader extends RecordLoader
   {
      private String	im_sTemplate;
      private RecordID	im_sourceID;

      private TemplateLoader(String sTemplate, RecordID srcID)
      {
         im_sTemplate = sTemplate;
         im_sourceID = srcID;
      }
      public Response getRecordData(RecordID id, RecordOp op)
      {
         ApplicationContext context = AbstractRecordManager.this.getApplicationContext();
         Request req = new Request("milrec_template");
         String		 sProgramName;
         String		 sProgramMode = null;

         req.put("rectype", id.getRecordType().getIdentifier());
         req.put("template", im_sTemplate);

         // use ProgramMode for sierra
         sProgramName = context.getProgramName();
         // For Sierra only, the program mode is tried in place of the program name. If it is null
         // or cannot be obtained, the program name is sent.
         if ( sProgramName != null && sProgramName.equalsIgnoreCase(SystemType.SIERRA.getName()) )
         {
            sProgramMode = findProgramMode(context, "getProgramMode");
         }
         req.put("gargv0", sProgramMode != null ? sProgramMode : sProgramName);

         if (im_sourceID != null)
            req.put("recid", im_sourceID.toString());
         return context.sendRequest(req);
      }
      private String findProgramMode(Object obj, String sMethod)
      {
         String  programMode = null;

         try
         {
            // getProgramMode is looked up by reflection on the context's runtime class. Any
            // failure, including a missing method, is caught and yields null.
            Method	method = obj.getClass().getMethod(sMethod);
            if (method != null)
                programMode = (String)method.invoke(obj);
         }
         catch (Throwable t)
         {
            System.out.println("AbstractRecordManager couldn't invoke '" + sMethod + "' for '" + obj + "'");
         }
         return programMode;
      }
   }
   protected RecordLoader createTemplateLoader(String sTemplate, RecordID srcID)
   {
      return new TemplateLoader(sTemplate, srcID);
   }

   private static class ListLoader extends RecordLoader
   {
      private List	im_fldlist;

      private ListLoader(List fldlist)
      {
         im_fldlist = fldlist;
      }
      public Response getRecordData(RecordID id, RecordOp op)
      {
         // The field list is answered locally with status "ok"; no request is sent.
         Response	response = new Response();
         response.put("status", "ok");
         response.put("milrec_fldlist", im_fldlist);
         return response;
      }
   }
   protected final RecordLoader createListLoader(List fldlist)
   {
      return new ListLoader(fldlist);
   }

   // Returns the shared empty loader for the given record type, creating it on first use.
   //
   public RecordLoader getEmptyLoader(RecordType rectype)
   {
      RecordLoader	loader;

      // The map is static, so an empty loader created by the first manager to ask for a record
      // type serves every manager instance.
      loader = (RecordLoader) m_emptyLoaders.get(rectype);
      if (loader == null)
      {
         loader = createEmptyLoader(rectype);
         m_emptyLoaders.put(rectype, loader);
      }
      return loader;
   }
   protected abstract RecordLoader createEmptyLoader(RecordType rectype);

   // INTERNAL CLASS INTERFACES
   //
   public final ApplicationContext getApplicationContext()
      { return m_context; }

   /** Check out a record for editing.
     * @param rec  record object which has not yet been locked
     * @return true if the record was locked (or already locked)
     */
   public final synchronized boolean lockRecord(Record rec)
   {
      RecordID			id = rec.getRecordID();
      RecordCacheEntry	entry = getCacheEntry(id);
      RecordData		data;

      if (entry == null)
         throw new RecordException.NotCached(id, "not in cache");

      data = entry.getData();
      if (data == null)
         throw new RecordException.NotLoaded(id, "cannot busy record; not loaded");

      // The opcode is switched to WRITE even when the record turns out to be locked already. Any
      // later load of this peer therefore busies it.
      if (rec.getOpcode() != RecordOp.WRITE)
         ((AbstractRecord) rec).setOpcode(RecordOp.WRITE);

      // if already locked, return successfully
      //
      RecordStatus		status = data.getStatus();
      // A record that is already busied needs no server call.
      if (status != null && status.getType() == RecordStatus.OK_BUSIED)
         return true;

      ((AbstractRecord) rec).load(getRecordLoader(rec));
      return rec.isLocked();
   }

   /** Returns the opcode in effect when the record was last loaded.
     * @param id  unique identifier for the record
     * @return the opcode; null if the record is not in the cache
     */
   public final RecordOp getOpcode(RecordID id)
   {
      RecordCacheEntry	entry = getCacheEntry(id);
      return entry != null ? entry.getOpcode() : null;
   }

   /** Indicates if the given record is busied to the current session.
     * @param id  unique identifier for the record
     * @return true if the record is busied and loaded
     */
   public final boolean isLocked(RecordID id)
   {
      RecordCacheEntry	entry = getCacheEntry(id);
      if (entry == null)
         return false;
      else
      {
         RecordStatus		status = entry.getStatus();
         return status != null && status.getType() == RecordStatus.OK_BUSIED;
      }
   }

   /** Loads the given record.
     * @param id  unique identifier for the record
     * @param loader  the loader which should be used for retrieving the record's data
     * @return the status of the load operation
     */
   public final synchronized RecordStatus loadRecord(RecordID id, RecordLoader loader, boolean forceLoad)
   {
      RecordCacheEntry		 entry = getCacheEntry(id);
      RecordOp				 op;
      RecordStatus			 loadStatus;
      RecordData			 data;

      if (entry == null)
         throw new RecordException.NotCached(id, "not in cache");

      data = entry.getData();
      if (data != null && !forceLoad)
      {
         // Cached data is reused only when an earlier load left a status. With no previous status
         // the code falls through and loads again even though data exists. OTHER_SCOPE is copied
         // back onto the caller's ID on every reuse.
         RecordStatus		prevStatus = entry.getLoadStatus();

         if ( prevStatus != null )
            {
            if ( prevStatus.getType() == RecordStatus.OTHER_SCOPE )
               id.setWithinScope(false);

            entry.setData(data);
            return prevStatus;
            }
      }

      op = entry.getOpcode();

      // A record not yet on the server, whose loader cannot do an empty load, is never read from
      // the server. It is marked OK_BUSIED locally so it can be edited at once. Its fields come
      // from the shared empty loader only when there is no data yet; existing data is kept and
      // only its status is replaced.
      if ( ! RecordManager.Utils.recordExists( id ) &&
           ! loader.isSupportEmptyLoad() )
         {
         loadStatus = RecordStatus.createStatus( RecordStatus.OK_BUSIED, "" );
         if ( data == null )
            {
            RecordBuilder		 builder = createDefaultBuilder( id );
            RecordLoader			 emptyLoader = getEmptyLoader( id.getRecordType() );

            RecordFactory.loadRecord(getApplicationContext(), id, op, emptyLoader, builder);
            data = builder.finish( loadStatus );
            }
         }
      else
         {
         RecordBuilder builder = createDefaultBuilder(id);

         loadStatus = RecordFactory.loadRecord(getApplicationContext(), id, op, loader, builder);
         data = builder.finish(loadStatus);

         // re-map cache entry for new record ID because record may have changed recid (ex. catkey passed, now have recnum)
         //
         if ( id.getRecordNumber() == 0 )
            {
            String		s = (String) data.getProperty( "record_id" );

            if ( s != null )
            {
               RecordID				 serverID = RecordID.getRecordID( s );

               // The ID object is changed in place below. It is removed from the cache under its
               // current value first, because a Hashtable finds a key by its value at insertion
               // time when the number takes part in equals/hashCode. addCacheEntry may hand back
               // an existing entry for the server number, with this entry's peers merged into it,
               // so the returned entry must be used from here on.
               removeCacheEntry( id );
               id.setRecordNumber( serverID.getRecordNumber() );
               entry = addCacheEntry( id, entry );
            }
         }

         if (loadStatus.getType() == RecordStatus.OK && op == RecordOp.WRITE)
            loadStatus = RecordStatus.createStatus(RecordStatus.OK_BUSIED, loadStatus.getResponse());
      }

      entry.setData(data);
      entry.setStatus(loadStatus);
      // The change counter advances only when the loader reports that it changed the data.
      if (loader.isChanged())
         entry.incrementChanges();
      return loadStatus;
   }

   /** Unbusies and discards this record's data, whether or not any changes were made.
     * @param id  unique identifier for the record to unlock
     * @param busystate  the intended "busy" state of the record after the operation
     * @return the status of the unlock operation
     */
   public final synchronized RecordStatus unloadRecord(RecordID id, RecordBusyState busystate)
   {
      RecordCacheEntry	entry = getCacheEntry(id);
      RecordData		data;
      RecordStatus		status = null;

      if (entry == null)
         throw new RecordException.NotCached(id, "not in cache");
      data = entry.getData();

      // With no data there is nothing to unbusy, so no request is sent.
      if (data == null)
         return RecordStatus.createStatus(RecordStatus.OK, "");
      else
      {
         status = data.getStatus();
         if (status != null && status.getType() == RecordStatus.OK_BUSIED)
         {
            Response	response = sendUnloadRequest(id, data, busystate);

            status = RecordStatus.createStatus(response);
            if (status.getType() == RecordStatus.OK)
            {
               String			s = response.getString("busystate", "");
               RecordBusyState	bs = RecordBusyState.getBusyState(s);

               // When the server leaves the record busied, the data and its pending changes stay
               // cached and OK_BUSIED is reported.
               if (bs == RecordBusyState.LEAVEBUSY)
               {
                  status = RecordStatus.createStatus(RecordStatus.OK_BUSIED, "");
                  return status;		// NOTE: do NOT remove changes below, nor remove busied status from record
               }
            }
         }
         else
            status = RecordStatus.createStatus(RecordStatus.OK, "");
      }

      // Data is dropped for every other path, including an unbusy request that returned an error
      // status.
      entry.setData(null);
      return status;
   }

   /** Updates and unbusies this record, if it is currently busied.
     * @param id  unique identifier for the record
     * @param busystate  the intended "busy" state of the record after the operation
     * @return the status of the update operation
     * @exception NotCached
     * @exception NotLoaded
     * @exception NotLocked
     */
   public final synchronized RecordStatus updateRecord(RecordID id, RecordBusyState busystate)
   {
      // A record which does not yet exist on the server is created instead.
      if (RecordManager.Utils.isNewRecord(id))
         return createRecord(id, busystate);

      RecordCacheEntry	entry = getCacheEntry(id);
      RecordData		data;

      if (entry == null)
         throw new RecordException.NotCached(id, "not in cache");

      data = entry.getData();
      if (data == null)
         throw new RecordException.NotLoaded(id, "cannot update record; not loaded");

      RecordStatus		status = data.getStatus();
      // Update, partial update and delete all require loaded data in OK_BUSIED state, checked in
      // the order cached, loaded, locked.
      if (status == null || status.getType() != RecordStatus.OK_BUSIED)
         throw new RecordException.NotLocked(id, "cannot update record; not locked");

      // A null busy state falls back to the one stored on the cache entry.
      if (busystate == null)
         busystate = entry.getBusyState();

      Response response = sendUpdateRequest(id, data, busystate);
      status = RecordStatus.createStatus(response);
      if (status.getType() == RecordStatus.OK)
      {
         // Changes are cleared only after the server accepts the update. On UNBUSY the cached
         // status drops back to OK while the data stays loaded.
         entry.clearChanges();
         if (busystate == RecordBusyState.UNBUSY)
            entry.setStatus(RecordStatus.createStatus(RecordStatus.OK, ""));

         fireRecordUpdated(id, entry);

         // if VID changed, need to update all VID in the items
         if (id.getRecordType() == RecordType.VOLUME)
         {
            // After a volume update, its v field is copied into every linked item that is cached
            // and loaded. Items not in the cache are left alone.
            FieldFinder  finder = FieldFinder.createFinder('v');
            FieldSpec.Var volume = finder.findField(data);
            RecordLink.List links = data.getLinks();
            List itemLinks = links.getLinksOfType(RecordType.ITEM);
            for (Iterator it = itemLinks.iterator(); it.hasNext(); )
            {
               RecordLink 		link  = (RecordLink) it.next();
               RecordCacheEntry  cached_item = getCacheEntry(link.getRecordID());
               RecordData 	   item_data;

               // suspendChanges/resumeChanges bracket the edits so these generated fields do not
               // count as unsaved changes on the item.
               if (cached_item != null &&
                  (item_data = cached_item.getData()) != null)
               {
                  // Update the linked item here
                  // But: do not do any record modifications which marks the itemdata to have unsaved changes !
                  cached_item.suspendChanges();

                  // remove all v fields
                  FieldFinder  itemFinder = FieldFinder.createFinder('v');
                  // All v fields on the item are removed, not just system-generated ones.
                  List         items = itemFinder.findAll(item_data);
                  for (int i = items.size() - 1; i >= 0; i--)
                  {
                     FieldSpec.Var fld = (FieldSpec.Var) items.get(i);
                     item_data.removeField(fld);
                  }

                  // If the volume has no v field, the items end up with none.
                  if (volume != null)
                  {
                     FieldSpec.Var newfld = FieldSpecFactory.getVarNonEditable(
                        'v', volume.getContent());
                     item_data.insertFieldBefore(newfld, null);
                     cached_item.setData(item_data);
                  }
                  cached_item.resumeChanges();
               }
            }
         }
      }
      return status;
   }

   /** Partially updates this record with the fields of the given tag, if it is currently busied.
    * @param id  unique identifier for the record
    * @param tag  the field tag to be updated
    * @exception NotCached
    * @exception NotLoaded
    * @exception NotLocked
    */
   public final synchronized void partialUpdateRecord(RecordID id, char tag)
   {
      RecordCacheEntry	entry = getCacheEntry(id);
      RecordData		data;

      if (entry == null)
         throw new RecordException.NotCached(id, "not in cache");

      data = entry.getData();
      if (data == null)
         throw new RecordException.NotLoaded(id, "cannot update record; not loaded");

      RecordStatus		status = data.getStatus();
      if (status == null || status.getType() != RecordStatus.OK_BUSIED)
         throw new RecordException.NotLocked(id, "cannot update record; not locked");

      // The response is not examined. The cache, status and listeners are left unchanged.
      sendPartialUpdateRequest(id, data, tag);
   }

   /** Creates this record on the server.
     * @param id  unique identifier for the record
     * @param busystate  the intended "busy" state of the record after the operation
     * @return the status of the create operation
     * @exception NotCached
     * @exception NotLoaded
     */
   public final synchronized RecordStatus createRecord(RecordID id, RecordBusyState busystate)
   {
      RecordCacheEntry	entry = getCacheEntry(id);
      RecordData		data;

      if (entry == null)
         throw new RecordException.NotCached(id, "not in cache");

      data = entry.getData();
      if (data == null)
         throw new RecordException.NotLoaded(id, "cannot update record; not loaded");

      // create new record
      if (busystate == null)
         busystate = entry.getBusyState();

      Response		response = sendCreateRequest(id, data, busystate);

      // This runs whether or not the create succeeded.
      RecordID.Utils.clearHashLimits( null );

      RecordStatus status = RecordStatus.createStatus(response);
      if (status.getType() == RecordStatus.OK)
      {
         // Existing record has been busied up in the server
         RecordStatus		loadStatus = RecordStatus.createStatus(RecordStatus.OK_BUSIED, response);
         // On success the response carries the server's field list. Its "@record_id=" entry gives
         // the real ID, and the record comes back busied, so it is stored as OK_BUSIED.
         List				 fldlist = response.getList("milrec_fldlist");
         RecordID			 newID = findRecordID(fldlist);  // change to new record id
         int				 nNewRecnum = newID.getRecordNumber();
         RecordLink.List	 links = data.getLinks();
         List				 allLinks = links.getLinksOfType(RecordType.ALL);

         // Change Record ID
         removeCacheEntry(id);
         // The entry moves from the temporary negative ID to the server ID. It may be merged into
         // an entry already cached under that ID.
         entry = addCacheEntry(newID, entry);

         // Prepare linking record update for reload
         List				 newLinks = new ArrayList();
         // Links to records that are themselves still new are kept aside. The server's field list
         // cannot contain them, so they are added back after the rebuild.
         for (Iterator iter = allLinks.iterator(); iter.hasNext();)
         {
            RecordLink		 link = (RecordLink)iter.next();
            if (link.isNewRecord())
               newLinks.add(link);
         }

         // need to be set the new data so that it has new render and record id
         RecordBuilder		 builder = createDefaultBuilder(newID);

         RecordFactory.parseFields(getApplicationContext(), id, fldlist, builder, null);
         data = builder.finish(loadStatus);

         // attach the new linking record info to the existing record
         if (newLinks.size() > 0)
         {
            links = data.getLinks();
            for (Iterator iter = newLinks.iterator(); iter.hasNext();)
            {
               RecordLink link = (RecordLink)iter.next();
               links.add(link);
            }
         }

         // if linking record is added in a transaction,
         // its record id is -ve and must change now with the real record number
         int len = entry.size();
         // Peers whose ID still carries a negative (not-yet-created) number get the server's new
         // number. Their RecordID objects are changed in place.
         for (int i = 0; i < len; i++)
         {
            Record  rec = entry.get(i);
            if (rec != null && rec.getRecordID().getRecordNumber() < 0)
                rec.getRecordID().setRecordNumber(nNewRecnum);
         }
         entry.setData(data);
         entry.setStatus(loadStatus);

         // Listeners receive both the temporary ID and the server ID.
         fireRecordCreated(id, newID, entry);
      }
      return status;
   }
   private RecordID findRecordID(List list)
   {
      for (Iterator i = list.iterator(); i.hasNext();)
      {
         String   s = (String)i.next();
         if (s.startsWith("@record_id="))
         {
            s = s.substring("@record_id=".length());
            return RecordID.Utils.createID(getApplicationContext(), s);
         }
      }
      return null;
   }

   /** Deletes and unbusies this record, if it is currently busied.
     * @param id  unique identifier for the record
     * @return the status of the delete operation
     * @exception NotCached
     * @exception NotLoaded
     * @exception NotLocked
     */
   public final synchronized RecordStatus deleteRecord(RecordID id)
   {
      RecordCacheEntry	entry = getCacheEntry(id);
      RecordData		data;

      if (entry == null)
         throw new RecordException.NotCached(id, "not in cache");

      data = entry.getData();
      if (data == null)
         throw new RecordException.NotLoaded(id, "cannot delete record; not loaded");

      RecordStatus		status = data.getStatus();
      if (status == null || status.getType() != RecordStatus.OK_BUSIED)
         throw new RecordException.NotLocked(id, "cannot delete record; not locked");

      // Deleting an item unlinks it from every cached, loaded volume before the server call. These
      // local edits remain even if the delete request fails.
      if (id.getRecordType() == RecordType.ITEM)
      {
         RecordLink.List links = data.getLinks();
         List volLinks = links.getLinksOfType(RecordType.VOLUME);
         for (Iterator it = volLinks.iterator(); it.hasNext(); )
         {
            RecordLink 		link = (RecordLink) it.next();
            RecordCacheEntry  cached_volume = getCacheEntry(link.getRecordID());
            RecordData 	   volume_data;

            // remove the link to this item from the volume since the item data will not exist after deleted
            if (cached_volume != null &&
               (volume_data = cached_volume.getData()) != null)
            {
               cached_volume.suspendChanges();
               volume_data.getLinks().remove(RecordLink.createLink(id));
               cached_volume.resumeChanges();
            }
         }
      }

      // the volume goes away, so remove its generated v fields from the linked items
      if (id.getRecordType() == RecordType.VOLUME)
      {
         FieldFinder  finder = FieldFinder.createFinder('v');
         finder.findField(data);
         RecordLink.List links = data.getLinks();
         List itemLinks = links.getLinksOfType(RecordType.ITEM);
         for (Iterator it = itemLinks.iterator(); it.hasNext(); )
         {
            RecordLink 		link  = (RecordLink) it.next();
            RecordCacheEntry  cached_item = getCacheEntry(link.getRecordID());
            RecordData 	   item_data;

            if (cached_item != null &&
               (item_data = cached_item.getData()) != null)
            {
               // Update the linked item here
               // But: do not do any record modifications which marks the itemdata to have unsaved changes !
               cached_item.suspendChanges();

               // remove all auto add v field
               FieldFinder  itemFinder = FieldFinder.createFinder('v');
               List         items = itemFinder.findAll(item_data);
               for (int i = items.size() - 1; i >= 0; i--)
               {
                  FieldSpec.Var fld = (FieldSpec.Var) items.get(i);
                  // Unlike updateRecord, only system-generated v fields are removed here. Fields
                  // entered on the item itself are kept.
                  if (fld.isSystemGenerated())
                     item_data.removeField(fld);
               }
               cached_item.resumeChanges();
            }
         }
      }

      Response			response = sendDeleteRequest(id);
      status = RecordStatus.createStatus(response);
      if (status.getType() == RecordStatus.OK)
      {
         // Record deleted
         status = RecordStatus.createStatus(RecordStatus.DELETED, response);
         // A deleted record keeps a DELETED status on its entry but has no data.
         entry.setStatus(status);
         entry.setData(null);
         fireRecordDeleted(id, entry);
      }
      return status;
   }

   protected Response sendUnloadRequest(RecordID id, RecordData data, RecordBusyState busystate)
   {
      ApplicationContext context = getApplicationContext();
      RecordType			 rectype = id.getRecordType();
      Request			 req;

      if (RecordTypeResource.Utils.isNDX(context, rectype))
      {
         req = new Request("milstdndx_unbusy");
         req.put("rectype", rectype.getIdentifier());
      }
      else
      {
         req = new Request("milrec_unbusy");
         String sBusyState = busystate.toString();

         // A write status of "b" sends the busy state with an "_dof" suffix, for example
         // "unbusy_dof". Only the non-NDX path uses the busy state, so busystate must not be null
         // there.
         if (RecordData.Utils.getWriteStatus(data).equals("b"))
            sBusyState = sBusyState + "_dof";
         req.put("busystate", sBusyState);

         req.put("check_hilo", isCheckWatermark());
      }

      req.put("recnum", id.toString());
      req.put("gargv0", context.getProgramName());

      return context.sendRequest(req);
   }

   protected Response sendUpdateRequest(RecordID id, RecordData data, RecordBusyState busystate)
   {
      ApplicationContext context = getApplicationContext();
      RecordType			 rectype = id.getRecordType();
      Request			 req = new Request(RecordTypeResource.Utils.isNDX(context, rectype)
         ? "milstdndx_update"
         : "milrec_update");

      req.put("rectype", rectype.getIdentifier());

      req.put("recnum", id.toString());
      req.put("gargv0", context.getProgramName());
      req.put("busystate", busystate.toString());

      req.put("check_hilo", isCheckWatermark());

      // add the actual data to the request
      addDataToRequest(req, data);

      req.put("print_po", RecordData.Utils.getPrintPO(data));

      String  acctunit = RecordData.Utils.getAcctunit(data);
      if (acctunit != null)
         req.put("record_acctunit", acctunit);

      // support the call to remotely cataloged titles
      String   sRemote = "0";
      // "remote" is "1" only when the property is a Boolean true. A missing property, or one of
      // any other type, sends "0".
      if (data.getProperty("remote_mode") instanceof Boolean)
      {
         Boolean b = (Boolean)data.getProperty("remote_mode");
         if (b.booleanValue())
           sRemote = "1";
      }
      req.put("remote", sRemote);

      return context.sendRequest(req);
   }

   protected Response sendPartialUpdateRequest(RecordID id, RecordData data, char tag)
   {
      RecordType			 rectype = id.getRecordType();

      if (rectype == null || !rectype.isStandard())
         throw new IllegalArgumentException("cannot partially update a non-standard record");

      ApplicationContext context = getApplicationContext();
      Request			 req = new Request("milrec_partial_update");

      req.put("recnum", id.toString());
      req.put("tag", String.valueOf(tag));
      req.put("gargv0", context.getProgramName());
      addDataToRequest(req, data, tag);
      return context.sendRequest(req);
   }

   protected Response sendCreateRequest(RecordID id, RecordData data, RecordBusyState busystate)
   {
      // Callers reach this only for IDs that do not yet exist; updateRecord routes new IDs here
      // through createRecord.
      if (RecordManager.Utils.recordExists(id))
         throw new IllegalArgumentException("record already exists");

      ApplicationContext context = getApplicationContext();
      RecordType			 rectype = id.getRecordType();
      Request			 req = new Request(RecordTypeResource.Utils.isNDX(context, rectype)
         ? "milstdndx_newrec"
         : "milrec_newrec");

      req.put("rectype", rectype.getIdentifier());
      req.put("recnum", id.toString());
      req.put("gargv0", context.getProgramName());
      req.put("busystate", busystate.toString());
      addDataToRequest(req, data);

      req.put("print_po", RecordData.Utils.getPrintPO(data));

      // support the call to remotely cataloged titles
      String   sRemote = "0";
      if (data.getProperty("remote_mode") instanceof Boolean)
      {
         Boolean b = (Boolean)data.getProperty("remote_mode");
         if (b.booleanValue())
           sRemote = "1";
      }
      req.put("remote", sRemote);

      return context.sendRequest(req);
   }

   protected Response sendDeleteRequest(RecordID id)
   {
      ApplicationContext context = getApplicationContext();
      RecordType			 rectype = id.getRecordType();
      Request			 req = new Request(rectype.isStandard()
         ? "milrec_delete"
         : "milstdndx_delete");

      if (RecordTypeResource.Utils.isNDX(context, rectype))
         req.put("rectype", rectype.getIdentifier());

      req.put("recnum", id.toString());
      req.put("gargv0", context.getProgramName());

      RecordCacheEntry	entry = getCacheEntry( id );

      if ( entry != null )
         {
         RecordData	 data = entry.getData();

         if ( data != null )
            {
            // "delrecs" is sent only when the record is cached with data. It is "1" only for a
            // Boolean true property.
            String   sDeleteRecs = "0";
            if (data.getProperty("delrecs_mode") instanceof Boolean)
            {
               Boolean b = (Boolean)data.getProperty("delrecs_mode");
               if (b.booleanValue())
                  sDeleteRecs = "1";
            }
            req.put("delrecs", sDeleteRecs);
            }
         }

      return context.sendRequest(req);
   }

   protected abstract void addDataToRequest(Request req, RecordData data);
   protected abstract void addDataToRequest(Request req, RecordData data, char tag);

   // INTERNAL CACHING SUPPORT
   //

   // Returns the number of records currently in the cache.
   //
   public final int getCacheSize()
      { return m_recordCache.size(); }

   // Package access.
   //
   RecordCacheEntry getCacheEntry(RecordID id)
   {
      return (RecordCacheEntry) m_recordCache.get(id);		// return null if not found
   }

   // adds a new record peer to the right cache entry ID, creating the entry if needed
   //
   private RecordCacheEntry addToCache(AbstractRecord rec)
   {
      // There is at most one entry per ID, and it holds every peer of that record.
      RecordID				id = rec.getRecordID();
      RecordCacheEntry		entry = getCacheEntry(id);

      if (entry == null)
         entry = addCacheEntry(id, createCacheEntry());		// NOTE: new cache entry to be added

      entry.add(rec);
      return entry;
   }

   protected abstract RecordCacheEntry createCacheEntry();

   private RecordCacheEntry addCacheEntry(RecordID id, RecordCacheEntry entry)
   {
      RecordCacheEntry		entry2 = getCacheEntry(id);

      // A different entry already cached under this ID wins. The given entry's peers are copied
      // into it and it is returned, so callers must keep the return value rather than the entry
      // they passed.
      if (entry2 == null || entry2 == entry)
      {
         m_recordCache.put(id, entry);
         return entry;
      }
      else
      {
         // merge the 2 entries
         //
         if (entry != null)
         {
            int		cnt = entry.size();
            for (int i = 0; i < cnt; i++)
            {
               Record	rec = entry.get(i);
               if (rec != null)
                  entry2.add(rec);
            }
         }
         return entry2;
      }
   }

   void removeCacheEntry(RecordID id)			// package access
   {
      m_recordCache.remove(id);
   }

   public void addManagerListener(Listener l)
      { m_listenerList.add(l); }
   public void removeManagerListener(Listener l)
      { m_listenerList.remove(l); }
   protected void fireRecordCreated(RecordID id, RecordID newID, RecordCacheEntry entry)
   {
      // Listeners are called newest first. Iterating over the array returned here means adds or
      // removes made during a callback do not affect the current pass, because the list replaces
      // its array instead of changing it.
      Listener[] listeners = m_listenerList.getListenerList();
      for (int i = listeners.length - 1; i >= 0; --i)
         listeners[i].recordCreated(id, newID);
   }
   protected void fireRecordUpdated(RecordID id, RecordCacheEntry entry)
   {
      Listener[] listeners = m_listenerList.getListenerList();
      for (int i = listeners.length - 1; i >= 0; --i)
         listeners[i].recordUpdated(id);
   }
   protected void fireRecordDeleted(RecordID id, RecordCacheEntry entry)
   {
      Listener[] listeners = m_listenerList.getListenerList();
      for (int i = listeners.length - 1; i >= 0; --i)
         listeners[i].recordDeleted(id);
   }

   // ListenerList
   //
   private static class ListenerList
   {
      /**
       * Copy-on-write list: every add or remove builds a new array and never modifies an existing
       * one. A null listener is ignored, and duplicates are allowed.
       */
      private static final Listener[] NULL_ARRAY = new Listener[0];

      /*
      * The registered record manager listeners.
      */
      protected transient Listener[] listenerList = NULL_ARRAY;

      /**
      * Returns an array of all the registered listeners.
      *
      * @return all of the listeners added or an empty
      *         array if no listeners have been added
      */
      public Listener[] getListenerList()
      {
         return listenerList;
      }

      /**
      * Adds a listener.
      * @param l the listener to be added
      */
      public synchronized void add(Listener l)
      {
         if (l == null)
         {
             return;
         }

         if (listenerList == NULL_ARRAY)
         {
            // if there were no listeners, create a new one
            listenerList = new Listener[] {l};
         }
         else
         {
            // else create a new array and copy over the existing one
            // and the new listener
            int i = listenerList.length;
            Listener[] tmp = new Listener[i + 1];
            System.arraycopy(listenerList, 0, tmp, 0, i);

            tmp[i] = l;

            listenerList = tmp;
         }
      }

      /**
      * Removes a listener.
      *
      * @param l the listener to be removed
      */
      public synchronized void remove(Listener l)
      {
         if (l == null)
         {
             return;
         }
         int index = -1;
         // Searching from the end removes the most recently added of several equal registrations.
         for (int i = listenerList.length-1; i >= 0; --i)
         {
            if (listenerList[i].equals(l))
            {
               index = i;
               break;
            }
         }

         // if we found the listener, remove it from the array
         if (index != -1)
         {
            // Removing the last listener restores the shared empty array, so the next add takes
            // the single-element path.
            Listener[] tmp = new Listener[listenerList.length-1];
            // copy the array up to index
            System.arraycopy(listenerList, 0, tmp, 0, index);
            // copy from one past the index, up to
            // the end of tmp (which is one element
            // shorter than the old list)
            if (index < tmp.length){
               System.arraycopy(listenerList, index+1, tmp, index, tmp.length - index);
            }

            // set the listener array to the new array or the shared empty array
            listenerList = (tmp.length == 0) ? NULL_ARRAY : tmp;
         }
      }
   }

   public Object getDebugCache()
   {
      return createDebugCache(m_recordCache);
   }
   protected abstract Object createDebugCache(Map cache);
}
