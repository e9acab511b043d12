/*
 * Most methods here turn one operation on the catalogue database into a hand-built SQL string, run
 * it on a fresh Statement from the one shared connection, and close that statement again.
 * createStatement stops a one-hour one-shot timer and checks that the connection is still open,
 * and closeStatement restarts the timer, so Timeout closes the connection only after an hour with
 * no statements. The methods fall into groups that share this connection: the import cycle
 * (createImport, prepareImport, loadJournalFile/loadHoldingFile, finishImport, revertImport),
 * which rotates new_, live and old_ tables; lookups and get-or-create helpers for providers, dbs,
 * clients and rules; per-model temporary result tables filled from rules; and a build and publish
 * queue that workers claim. String values mostly go through appendString, which quotes them and
 * doubles quotes and backslashes, while numbers, table names and model names are appended as they
 * are.
 */
package com.taltalix.cas;

import com.taltalix.connect.ServerInfo;
import com.taltalix.connect.UserInfo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.Timer;

/**
 * Instances come only from create, since the constructor is private. One instance owns one
 * connection and cannot be used again once that connection is closed, because createStatement then
 * throws.
 */
public class CASEDatabase{
   public static final String DATABASE_NAME = "caseserver";
   /**
    * Marks an unset date. normalizeDate returns it for missing or too-short input, and
    * updateResults treats a holding or rule bound equal to it as open-ended.
    */
   public static final String EMPTY_DATE = "0000-00-00";
   /**
    * Maps a content type name to its Integer id and is filled only by findContentTypeID. Entries
    * are never removed, so an id stays cached for the life of this object even if the content
    * table changes.
    */
   private Map m_contentTypes;
   /**
    * The single connection that every statement is created on. It is closed by close() or by
    * Timeout after an hour without statements.
    */
   private Connection m_conn;
   /**
    * 1 * 60 * 60 * 1000 = 3,600,000 ms, an hour of idleness counted from the most recent
    * closeStatement.
    */
   private static int TIMEOUT_IN_MILLIS = 1 * 60 * 60 * 1000;
   /**
    * One-shot timer that fires Timeout. It is stopped while a statement is open and restarted each
    * time one is closed.
    */
   private Timer m_timer;

   /**
    * The timer is created here but not started. The first closeStatement call, made during
    * create's ensureContentTypes, starts it through restart.
    */
   private CASEDatabase(Connection conn){
      m_conn = conn;
      m_timer = new Timer(TIMEOUT_IN_MILLIS, new Timeout());
      m_timer.setRepeats(false);
      m_contentTypes = new Hashtable();
   }

   /**
    * Builds the object and makes sure the content table holds its default types before returning
    * it, so a fresh database gets the six default types. Any failure there is rethrown with a
    * wrapping message.
    */
   public static CASEDatabase create(Connection conn)throws CASEException{
      CASEDatabase database = new CASEDatabase(conn);
      try{
         database.ensureContentTypes();
      } catch(CASEException e){
         throw new CASEException("Failed to initialize content types", e);
      }
      return database;
   }

   /**
    * Stops the timer first so Timeout cannot fire later against the closed connection, then closes
    * the connection. An SQL failure on close comes back as a CASEException.
    */
   public void close()throws CASEException{
      m_timer.stop();
      try{
         m_conn.close();
      } catch(SQLException e){
         throw new CASEException("Error closing database", e);
      }
   }

   /**
    * Stopping the timer before use keeps the idle timeout from closing the connection while a
    * statement runs. If close() or Timeout has already closed the connection, this throws and so
    * does every caller, so a new CASEDatabase is needed after an hour idle.
    */
   private synchronized Statement createStatement()throws CASEException{
      m_timer.stop();
      try{
         if(m_conn.isClosed()){
            throw new CASEException("Connection is closed");
         }
      } catch(SQLException e){
         // The check failure is folded into the message text only and is not attached as a cause.
         throw new CASEException("Error checking connection: " + e);
      }
      Statement stmt = null;
      try{
         stmt = m_conn.createStatement();
      } catch(SQLException e){
         throw new CASEException("Failed to create statement", e);
      }
      return stmt;
   }

   /**
    * Close errors are swallowed so a caller already on an error path can still throw its own
    * exception. restart begins a new full hour from now, and the methods here call this on both
    * the normal path and the error path.
    */
   private synchronized void closeStatement(Statement stmt){
      try{stmt.close();}catch(Throwable t){}
      m_timer.restart();
   }

   /**
    * Runs on the Swing event thread when the timer expires. It is not synchronized on the outer
    * object, closes the connection only if it is still open, and prints any failure instead of
    * throwing it.
    */
   private class Timeout implements ActionListener{
      public void actionPerformed(ActionEvent e){
         try{
            if(!m_conn.isClosed()){
               m_conn.close();
            }
         } catch(SQLException exc){
            System.err.println("Client timeout: failed to close connection: " + exc);
         }
      }
   }

   /**
    * tablename is appended unquoted, so it must be a plain table name chosen by the caller.
    * Returns 0 if the count query yields no row.
    */
   public synchronized int getRowCount(String tablename)throws CASEException{
      int rowCnt = 0;
      StringBuffer buf = new StringBuffer();
      buf.append("SELECT COUNT(*) AS rowCnt FROM ");
      buf.append(tablename);
      Statement stmt = createStatement();
      try{
         ResultSet rset = stmt.executeQuery(buf.toString());
         if(rset.next()){ rowCnt = rset.getInt("rowCnt"); }
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error finding row count", e);
      }
      closeStatement(stmt);
      return rowCnt;
   }

   /**
    * Bulk-loads a tab-separated file with LOAD DATA LOCAL INFILE. Only file.getName() goes into
    * the statement, so any directory part of the File is dropped. The columns array names the
    * table columns in the order of the file's fields; for example {"title", "issn"} gives (title,
    * issn).
    */
   private synchronized boolean loadFile(File file, String table,
      String[] columns)throws CASEException{
      StringBuffer buf = new StringBuffer();
      buf.append("LOAD DATA LOCAL INFILE ");
      appendString(buf, file.getName());
      buf.append(" INTO TABLE ");
      buf.append(table);
      buf.append(" FIELDS TERMINATED BY '\\t' ");
      buf.append('(');
      for(int i = 0; i < columns.length; ++i){
         if(i > 0){
            buf.append(", ");
         }
         buf.append(columns[i]);
      }
      buf.append(')');
      Statement stmt = createStatement();
      boolean loaded = false;
      try{
         // Returns what Statement.execute reports, which is true only when the first result is a
         // result set.
         loaded = stmt.execute(buf.toString());
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error loading file", e);
      }
      // Server warnings are printed to standard output one by one. A failure to read them is
      // ignored so that a load that already finished is not reported as an error.
      try{
         SQLWarning warning = stmt.getWarnings();
         while(warning != null){
            System.out.println("WARNING(" + warning.getErrorCode() + "): " + warning.getMessage());
            warning = warning.getNextWarning();
         }
      } catch(SQLException e){}
      closeStatement(stmt);
      return loaded;
   }

   /**
    * With a null filename the WHERE clause is left out, so the earliest-started import of any file
    * comes back; otherwise it is the earliest-started import with exactly that filename. Returns
    * null when nothing matches, and the import returned carries its stored stage.
    */
   public synchronized CASEImport findImportByFilename(String filename)
      throws CASEException{
      CASEImport imp = null;
      StringBuffer buf = new StringBuffer();
      buf.append("SELECT id, filename, stage FROM import ");
      if(filename != null){
         buf.append("WHERE filename = ");
         appendString(buf, filename);
         buf.append(' ');
      }
      buf.append("ORDER BY started LIMIT 1");
      Statement stmt = createStatement();
      try{
         ResultSet rset = stmt.executeQuery(buf.toString());
         if(rset.next()){
            imp = new CASEImport(this, rset.getInt("id"), rset.getString("filename"));
            imp.setStage(rset.getString("stage"));
         }
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error finding import", e);
      }
      closeStatement(stmt);
      return imp;
   }

   /**
    * Inserts an import row stamped with the server's current time and returns it with the
    * generated key. A key of 0 means no row or no key came back, and that is thrown as an error
    * rather than returned.
    */
   public synchronized CASEImport createImport(String filename)
      throws CASEException{
      int id = 0;
      StringBuffer buf = new StringBuffer();
      buf.append("INSERT INTO import SET started = NOW(), filename = ");
      appendString(buf, filename);
      Statement stmt = createStatement();
      try{
         if(stmt.executeUpdate(buf.toString(), Statement.RETURN_GENERATED_KEYS) > 0){
            ResultSet rset = stmt.getGeneratedKeys();
            if(rset.next()){ id = rset.getInt(1); }
         }
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error adding import", e);
      }
      closeStatement(stmt);
      if(id == 0){
         throw new CASEException("Error adding import");
      }
      return new CASEImport(this, id, filename);
   }

   /**
    * Must run before loadJournalFile and loadHoldingFile, which fill new_journal and new_holding.
    * Leftover new tables from an earlier run are dropped first, then both are recreated empty with
    * the structure of the live tables through CREATE TABLE ... LIKE.
    */
   synchronized void prepareImport()throws CASEException{
      Statement stmt = createStatement();
      try{
         stmt.executeUpdate("DROP TABLE IF EXISTS new_journal, new_holding");
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error removing existing 'new' tables", e);
      }
      closeStatement(stmt);
      stmt = createStatement();
      try{
         stmt.executeUpdate("CREATE TABLE new_journal LIKE journal");
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error creating 'new' journal table", e);
      }
      closeStatement(stmt);
      stmt = createStatement();
      try{
         stmt.executeUpdate("CREATE TABLE new_holding LIKE holding");
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error creating 'new' holding table", e);
      }
      closeStatement(stmt);
   }

   /**
    * Closes an import. On success the loaded new_ tables become live and the previous live tables
    * are kept as old_ for revertImport; on failure nothing is renamed and the new_ tables stay as
    * loaded. Either way the import row gets a finish time and the stage 'finished' or 'error'.
    */
   synchronized void finishImport(CASEImport caseImport, boolean success)
      throws CASEException{
      StringBuffer buf = new StringBuffer();
      if(success){
         Statement stmt = createStatement();
         try{
            // Earlier old_ tables are dropped so their names are free for the rename below. This
            // discards whatever revertImport could have restored before.
            stmt.executeUpdate("DROP TABLE IF EXISTS old_journal, old_holding");
         } catch(SQLException e){
            closeStatement(stmt);
            throw new CASEException("Error removing existing 'old' tables", e);
         }
         closeStatement(stmt);

         buf.setLength(0);
         // All four renames are in one statement and are applied left to right, so journal moves
         // to old_journal before new_journal takes the name journal, and likewise for holding.
         buf.append("RENAME TABLE ");
         buf.append("journal TO old_journal");
         buf.append(", ");
         buf.append("new_journal TO journal");
         buf.append(", ");
         buf.append("holding TO old_holding");
         buf.append(", ");
         buf.append("new_holding TO holding");
         stmt = createStatement();
         try{
            stmt.executeUpdate(buf.toString());
         } catch(SQLException e){
            closeStatement(stmt);
            throw new CASEException("Error renaming tables", e);
         }
         closeStatement(stmt);
      }
      // Reached on both paths. If a rename above threw, this update is skipped and the import
      // keeps its earlier stage.
      buf.setLength(0);
      buf.append("UPDATE import SET");
      buf.append(" finished = NOW(),");
      buf.append(" stage = ");
      appendString(buf, success ? "finished" : "error");
      buf.append(" WHERE id = ");
      buf.append(caseImport.getID());
      Statement stmt = createStatement();
      try{
         stmt.executeUpdate(buf.toString());
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error updating import", e);
      }
      closeStatement(stmt);
   }

   /**
    * Swaps the old_ tables back in: the live tables move to revert_, old_ become live, empty old_
    * tables are recreated, and revert_ are dropped, which discards the data that was live. Then
    * the most recently finished import with stage 'finished' is marked 'reverted'. If old_journal
    * or old_holding is missing, the first rename fails and a CASEException is thrown.
    */
   public synchronized void revertImport()throws CASEException{
      StringBuffer buf = new StringBuffer();
      buf.setLength(0);
      buf.append("RENAME TABLE ");
      buf.append("journal TO revert_journal");
      buf.append(", ");
      buf.append("old_journal TO journal");
      buf.append(", ");
      buf.append("holding TO revert_holding");
      buf.append(", ");
      buf.append("old_holding TO holding");
      Statement stmt = createStatement();
      try{
         stmt.executeUpdate(buf.toString());
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error renaming tables", e);
      }
      closeStatement(stmt);
      // Recreated empty with the structure of the now-live tables, so the old_ names exist again
      // after the swap.
      stmt = createStatement();
      try{
         stmt.executeUpdate("CREATE TABLE IF NOT EXISTS old_journal LIKE journal");
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error creating old journal table", e);
      }
      closeStatement(stmt);
      stmt = createStatement();
      try{
         stmt.executeUpdate("CREATE TABLE IF NOT EXISTS old_holding LIKE holding");
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error creating old holding table", e);
      }
      closeStatement(stmt);
      stmt = createStatement();
      try{
         stmt.executeUpdate("DROP TABLE IF EXISTS revert_journal, revert_holding");
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error removing reverted tables", e);
      }
      closeStatement(stmt);

      // The marked import leaves stage 'finished', so each further revert marks the next older
      // finished import.
      int importID = 0;
      buf.setLength(0);
      buf.append("SELECT id FROM import WHERE stage = 'finished' ");
      buf.append("ORDER BY finished DESC LIMIT 1");
      stmt = createStatement();
      try{
         ResultSet rset = stmt.executeQuery(buf.toString());
         if(rset.next()){
            importID = rset.getInt("id");
         }
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error finding last finished import", e);
      }
      closeStatement(stmt);

      // If no import has stage 'finished', the table swap has still happened and no row is marked.
      if(importID > 0){
         buf.setLength(0);
         buf.append("UPDATE import SET STAGE = 'reverted' WHERE id = ");
         buf.append(importID);
         stmt = createStatement();
         try{
            stmt.executeUpdate(buf.toString());
         } catch(SQLException e){
            closeStatement(stmt);
            throw new CASEException("Error updating import", e);
         }
         closeStatement(stmt);
      }
   }

   /**
    * Seeds the content table with six default types only when it has no rows at all; a table with
    * any row, even a single unrelated type, is left alone. m_contentTypes is not filled here;
    * findContentTypeID fills it on demand.
    */
   private synchronized void ensureContentTypes()throws CASEException{
      Statement stmt = createStatement();
      int typeCnt = 0;
      try{
         ResultSet rset = stmt.executeQuery("SELECT COUNT(id) AS typeCnt FROM content");
         if(rset.next()){
            typeCnt = rset.getInt("typeCnt");
         }
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error retrieving content types", e);
      }
      closeStatement(stmt);
      if(typeCnt > 0){
         return;
      }

      StringBuffer buf = new StringBuffer();
      buf.append("INSERT INTO content (type) VALUES ");
      buf.append("('fulltext')");
      buf.append(", ");
      buf.append("('selectedft')");
      buf.append(", ");
      buf.append("('abstracts')");
      buf.append(", ");
      buf.append("('indexed')");
      buf.append(", ");
      buf.append("('homepage')");
      buf.append(", ");
      buf.append("('ebook')");
      stmt = createStatement();
      try{
         stmt.executeUpdate(buf.toString());
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error initializing content types", e);
      }
      closeStatement(stmt);
   }

   /**
    * Returns every type name sorted alphabetically, read fresh from the table rather than from the
    * cache.
    */
   public synchronized List findContentTypes()throws CASEException{
      List types = new ArrayList();
      StringBuffer buf = new StringBuffer();
      buf.append("SELECT type FROM content ORDER BY type");
      Statement stmt = createStatement();
      try{
         ResultSet rset = stmt.executeQuery(buf.toString());
         while(rset.next()){
            types.add(rset.getString("type"));
         }
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error finding content types", e);
      }
      closeStatement(stmt);
      return types;
   }

   /**
    * Get-or-create lookup that tries the cache first, then a SELECT, then an INSERT of a new type.
    * Each id found or created is cached under the exact string s. A null s throws
    * NullPointerException from Hashtable.get. Returns -1 only when the insert gave back no key.
    */
   public synchronized int findContentTypeID(String s)throws CASEException{
      Integer id = (Integer)m_contentTypes.get(s);
      if(id != null){
         return id.intValue();
      }
      StringBuffer buf = new StringBuffer();
      buf.append("SELECT id FROM content WHERE type = ");
      appendString(buf, s);
      Statement stmt = createStatement();
      try{
         ResultSet rset = stmt.executeQuery(buf.toString());
         if(rset.next()){
            id = new Integer(rset.getInt("id"));
         }
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error finding content type ID", e);
      }
      closeStatement(stmt);
      if(id != null){
         m_contentTypes.put(s, id);
         return id.intValue();
      }
      buf.setLength(0);
      buf.append("INSERT INTO content SET type = ");
      appendString(buf, s);
      stmt = createStatement();
      try{
         if(stmt.executeUpdate(buf.toString(), Statement.RETURN_GENERATED_KEYS) > 0){
            ResultSet rset = stmt.getGeneratedKeys();
            if(rset.next()){ id = new Integer(rset.getInt(1)); }
         }
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error adding content type", e);
      }
      closeStatement(stmt);
      if(id != null){
         m_contentTypes.put(s, id);
      }
      return id != null ? id.intValue() : -1;
   }

   /**
    * Returns one CASEProvider per provider row. There is no ORDER BY, so callers must sort if
    * order matters.
    */
   public synchronized List findProviders()throws CASEException{
      List providers = new ArrayList();
      StringBuffer buf = new StringBuffer();
      buf.append("SELECT id, providerID FROM provider");
      Statement stmt = createStatement();
      try{
         ResultSet rset = stmt.executeQuery(buf.toString());
         while(rset.next()){
            providers.add(new CASEProvider(this, rset.getInt("id"), rset.getString("providerID")));
         }
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error finding providers", e);
      }
      closeStatement(stmt);
      return providers;
   }

   /**
    * Follows the journal to its db and that db's provider using nested join syntax: the inner JOIN
    * db d JOIN journal j ON j.db = d.id is resolved before d is joined to p. Returns the
    * providerID string, or null when the journal id is unknown or a link in the chain is missing.
    */
   public synchronized String findProviderByJournal(int journalID)
      throws CASEException{
      String sProvider = null;
      StringBuffer buf = new StringBuffer();
      buf.append("SELECT p.providerID AS sProvider FROM ");
      buf.append("provider p JOIN db d JOIN journal j ");
      buf.append("ON j.db = d.id ON d.provider = p.id ");
      buf.append("WHERE j.id = ");
      buf.append(journalID);
      Statement stmt = createStatement();
      try{
         ResultSet rset = stmt.executeQuery(buf.toString());
         if(rset.next()){
            sProvider = rset.getString("sProvider");
         }
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error finding provider by journal", e);
      }
      closeStatement(stmt);
      return sProvider;
   }

   /**
    * Get-or-create that returns the id of the provider row with this providerID, inserting the row
    * first when none exists. Unlike findContentTypeID there is no cache, so every call costs at
    * least one query, and a failed insert throws instead of returning a marker value.
    */
   synchronized int findProviderID(String s)throws CASEException{
      int id = 0;
      StringBuffer buf = new StringBuffer();
      buf.append("SELECT id FROM provider WHERE providerID = ");
      appendString(buf, s);
      Statement stmt = createStatement();
      try{
         ResultSet rset = stmt.executeQuery(buf.toString());
         if(rset.next()){
            id = rset.getInt("id");
         }
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error finding provider ID", e);
      }
      closeStatement(stmt);
      if(id > 0){
         return id;
      }
      buf.setLength(0);
      buf.append("INSERT INTO provider SET providerID = ");
      appendString(buf, s);
      stmt = createStatement();
      try{
         if(stmt.executeUpdate(buf.toString(), Statement.RETURN_GENERATED_KEYS) > 0){
            ResultSet rset = stmt.getGeneratedKeys();
            if(rset.next()){ id = rset.getInt(1); }
         }
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error adding provider", e);
      }
      closeStatement(stmt);
      if(id <= 0){
         throw new CASEException("Failed to add provider for " + s);
      }
      return id;
   }

   /**
    * bNew is 1 when the db's latest import is also its originating import (import = orig_import);
    * addDb explains how re-importing the same file keeps that true. Returns null when no db has
    * this id or when its provider row is missing, because the join is inner.
    */
   public synchronized CASEDb findDbByID(int id)throws CASEException{
      CASEDb db = null;
      StringBuffer buf = new StringBuffer();
      buf.append("SELECT d.provider, d.dbID, d.name, d.normName, d.adminName, d.source,");
      buf.append(" p.providerID, ");
      buf.append(" IF(import = orig_import, 1, 0) AS bNew ");
      buf.append("FROM provider p JOIN db d ON d.provider = p.id ");
      buf.append("WHERE d.id = ");
      buf.append(id);
      Statement stmt = createStatement();
      try{
         ResultSet rset = stmt.executeQuery(buf.toString());
         if(rset.next()){
            db = new CASEDb(this, id, rset.getInt("provider"), rset.getString("providerID"),
               rset.getString("dbID"), rset.getString("name"), rset.getString("normName"),
               rset.getString("adminName"), rset.getString("source"));
            db.setNew(rset.getInt("bNew") == 1);
         }
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error finding db by id", e);
      }
      closeStatement(stmt);
      return db;
   }

   public synchronized String findDbIDByJournal(int journalID)
      throws CASEException{
      String sDbID = null;
      StringBuffer buf = new StringBuffer();
      buf.append("SELECT d.dbID AS sDbID FROM ");
      buf.append("db d JOIN journal j ON j.db = d.id ");
      buf.append("WHERE j.id = ");
      buf.append(journalID);
      Statement stmt = createStatement();
      try{
         ResultSet rset = stmt.executeQuery(buf.toString());
         if(rset.next()){
            sDbID = rset.getString("sDbID");
         }
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error finding db id by journal", e);
      }
      closeStatement(stmt);
      return sDbID;
   }

   public synchronized String findDbNameByJournal(int journalID)
      throws CASEException{
      String sName = null;
      StringBuffer buf = new StringBuffer();
      buf.append("SELECT d.name AS sName FROM ");
      buf.append("db d JOIN journal j ON j.db = d.id ");
      buf.append("WHERE j.id = ");
      buf.append(journalID);
      Statement stmt = createStatement();
      try{
         ResultSet rset = stmt.executeQuery(buf.toString());
         if(rset.next()){
            sName = rset.getString("sName");
         }
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error finding db name by journal", e);
      }
      closeStatement(stmt);
      return sName;
   }

   /**
    * Returns the distinct db ids, as Integer, named by the client's rules; GROUP BY db collapses
    * several rules on one db into one entry. The client id is quoted as a string literal here,
    * unlike in the other queries.
    */
   public synchronized List findDbIDsForClient(CASEClient client)throws CASEException{
      List dbs = new ArrayList();
      StringBuffer buf = new StringBuffer();
      buf.append("SELECT db from rule ");
      buf.append(" WHERE client = '");
      buf.append(client.getID());
      buf.append("'");
      buf.append(" GROUP BY db");
      Statement stmt = createStatement();
      try{
         ResultSet rset = stmt.executeQuery(buf.toString());
         while(rset.next()){
            dbs.add(new Integer(rset.getInt("db")));
         }
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error finding dbIDs for client", e);
      }
      closeStatement(stmt);
      return dbs;
   }

   /**
    * The provider id and providerID are copied from the argument rather than read back from the
    * table, so the caller's CASEProvider must match the stored row.
    */
   public synchronized List findDbsForProvider(CASEProvider provider)
      throws CASEException{
      List dbs = new ArrayList();
      StringBuffer buf = new StringBuffer();
      buf.append("SELECT id, dbID, name, normName, adminName, source, ");
      buf.append(" IF(import = orig_import, 1, 0) AS bNew ");
      buf.append("FROM db WHERE provider = ");
      buf.append(provider.getID());
      Statement stmt = createStatement();
      try{
         ResultSet rset = stmt.executeQuery(buf.toString());
         while(rset.next()){
            CASEDb db = new CASEDb(this, rset.getInt("id"),
               provider.getID(), provider.getProviderID(), rset.getString("dbID"),
               rset.getString("name"), rset.getString("normName"),
               rset.getString("adminName"), rset.getString("source"));
            db.setNew(rset.getInt("bNew") == 1);
            dbs.add(db);
         }
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error finding dbs for provider", e);
      }
      closeStatement(stmt);
      return dbs;
   }

   /**
    * Upserts a db keyed by provider and dbID and returns its id. An existing row gets the new
    * name, a lowercased normName, adminName, source and this import's id. orig_import also moves
    * to this import only when the import that first created the db used the same filename.
    * Example: db created by import 5 from file A; import 9 from file A sets import = orig_import =
    * 9, so bNew stays 1, while import 9 from file B leaves orig_import = 5, so bNew becomes 0.
    */
   synchronized int addDb(CASEImport caseImport, int providerID,
      String dbID, String name, String adminName, String source)throws CASEException{
      int id = 0;
      String origImportName = null;
      StringBuffer buf = new StringBuffer();
      buf.append("SELECT db.id db_id, import.filename origImportName");
      // The LEFT JOIN keeps the db row even when its orig_import row no longer exists.
      // origImportName is then null and never matches.
      buf.append(" FROM db LEFT JOIN import on db.orig_import = import.id");
      buf.append(" WHERE provider = ");
      buf.append(providerID);
      buf.append(" AND dbID = ");
      appendString(buf, dbID);
      Statement stmt = createStatement();
      try{
         ResultSet rset = stmt.executeQuery(buf.toString());
         if(rset.next()){
            id = rset.getInt("db_id");
            origImportName = rset.getString("origImportName");
         }
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error finding db ID", e);
      }
      closeStatement(stmt);
      if(id > 0){
         buf.setLength(0);
         buf.append("UPDATE db SET name = ");
         appendString(buf, name);
         buf.append(", ");
         buf.append("normName = ");
         // name must not be null, because toLowerCase is called on it both here and on the insert
         // path.
         appendString(buf, name.toLowerCase());
         buf.append(", ");
         buf.append("adminName = ");
         appendString(buf, adminName);
         buf.append(", ");
         buf.append("source = ");
         appendString(buf, source);
         buf.append(", ");
         buf.append("import = ");
         buf.append(caseImport.getID());
         if((origImportName != null) && origImportName.equals(caseImport.getFilename())){
            buf.append(", ");
            buf.append("orig_import = ");
            buf.append(caseImport.getID());
         }
         buf.append(" WHERE id = ");
         buf.append(id);
         stmt = createStatement();
         try{
            stmt.executeUpdate(buf.toString());
         } catch(SQLException e){
            closeStatement(stmt);
            throw new CASEException("Error updating db name/source", e);
         }
         closeStatement(stmt);
         return id;
      }
      // No existing row. A new db counts as new because import and orig_import are both set to
      // this import.
      buf.setLength(0);
      buf.append("INSERT INTO db SET provider = ");
      buf.append(providerID);
      buf.append(", ");
      buf.append("dbID = ");
      appendString(buf, dbID);
      buf.append(", ");
      buf.append("name = ");
      appendString(buf, name);
      buf.append(", ");
      buf.append("normName = ");
      appendString(buf, name.toLowerCase());
      buf.append(", ");
      buf.append("adminName = ");
      appendString(buf, adminName);
      buf.append(", ");
      buf.append("source = ");
      appendString(buf, source);
      buf.append(", ");
      buf.append("import = ");
      buf.append(caseImport.getID());
      buf.append(", ");
      buf.append("orig_import = ");
      buf.append(caseImport.getID());
      stmt = createStatement();
      try{
         if(stmt.executeUpdate(buf.toString(), Statement.RETURN_GENERATED_KEYS) > 0){
            ResultSet rset = stmt.getGeneratedKeys();
            if(rset.next()){ id = rset.getInt(1); }
         }
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error adding db", e);
      }
      closeStatement(stmt);
      if(id <= 0){
         throw new CASEException("Failed to add db for " + name);
      }
      return id;
   }

   /**
    * COUNT(title) counts journal rows with a non-null title, repeats included, so it can exceed
    * the size of findTitlesForDb, which returns distinct titles. Returns 0 when the db has no
    * journals.
    */
   public synchronized int findTitleCountForDb(int dbID)throws CASEException{
      int nCount = 0;
      StringBuffer buf = new StringBuffer();
      buf.append("SELECT count(title) as cnt FROM journal WHERE db = ");
      buf.append(dbID);
      Statement stmt = createStatement();
      try{
         ResultSet rset = stmt.executeQuery(buf.toString());
         if(rset.first()){
            nCount = rset.getInt("cnt");
         }
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error finding title count for db", e);
      }
      closeStatement(stmt);
      return nCount;
   }

   /**
    * Returns the distinct titles of the db's journals, sorted by normTitle first and by the raw
    * title second.
    */
   public synchronized List findTitlesForDb(int dbID)throws CASEException{
      List titles = new ArrayList();
      StringBuffer buf = new StringBuffer();
      buf.append("SELECT DISTINCT title FROM journal WHERE db = ");
      buf.append(dbID);
      buf.append(" ORDER BY normTitle, title");
      Statement stmt = createStatement();
      try{
         ResultSet rset = stmt.executeQuery(buf.toString());
         while(rset.next()){
            titles.add(rset.getString("title"));
         }
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error finding titles for db", e);
      }
      closeStatement(stmt);
      return titles;
   }

   /**
    * Loads into new_journal, so prepareImport must have created that table first. The data becomes
    * live only when finishImport succeeds.
    */
   public synchronized boolean loadJournalFile(File file, String[] columns)
      throws CASEException{
      return loadFile(file, "new_journal", columns);
   }

   /**
    * Same as loadJournalFile, but targets new_holding.
    */
   public synchronized boolean loadHoldingFile(File file, String[] columns)
      throws CASEException{
      return loadFile(file, "new_holding", columns);
   }

   /**
    * Column list shared by the client queries. It must contain every column createClient reads, or
    * getString/getInt throws SQLException.
    */
   private String getClientColumns(){
      return "id, site, time_zone, affiliation, email, url_rewrite, ftp_user, web_user, active";
   }

   /**
    * Maps the current row to a CASEClient without advancing the result set. active counts as true
    * for any value above 0.
    */
   private CASEClient createClient(ResultSet rset)throws SQLException{
      CASEClient client = new CASEClient(this, rset.getInt("id"),
         rset.getString("site"), rset.getString("affiliation"),
         rset.getInt("active") > 0);
      client.setTimeZone(rset.getString("time_zone"));
      client.setEmail(rset.getString("email"));
      client.setURLRewrite(rset.getString("url_rewrite"));
      client.setFTPUser(rset.getString("ftp_user"));
      client.setWebUser(rset.getString("web_user"));
      return client;
   }

   /**
    * Unlike findDbByID, this throws when no row matches. It does not filter on active, so inactive
    * clients are found too.
    */
   public synchronized CASEClient findClientByID(int clientID)throws CASEException{
      CASEClient client = null;
      StringBuffer buf = new StringBuffer();
      buf.append("SELECT ");
      buf.append(getClientColumns());
      buf.append(" FROM client WHERE id = ");
      buf.append(clientID);
      Statement stmt = createStatement();
      try{
         ResultSet rset = stmt.executeQuery(buf.toString());
         if(rset.next()){
            client = createClient(rset);
         }
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error finding client by id", e);
      }
      closeStatement(stmt);
      if(client == null){
         throw new CASEException("Client not found for id " + clientID);
      }
      return client;
   }

   /**
    * Only active clients match. If several active clients share the web user, the first row
    * returned is used; no match throws.
    */
   public synchronized CASEClient findClientByWebUser(String webUser)throws CASEException{
      CASEClient client = null;
      StringBuffer buf = new StringBuffer();
      buf.append("SELECT ");
      buf.append(getClientColumns());
      buf.append(" FROM client WHERE web_user = ");
      appendString(buf, webUser);
      buf.append(" AND active > 0");
      Statement stmt = createStatement();
      try{
         ResultSet rset = stmt.executeQuery(buf.toString());
         if(rset.next()){
            client = createClient(rset);
         }
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error finding client by web user", e);
      }
      closeStatement(stmt);
      if(client == null){
         throw new CASEException("Client not found for web user " + webUser);
      }
      return client;
   }

   /**
    * Lists active clients only, sorted by site and then by affiliation.
    */
   public synchronized List findClients()throws CASEException{
      List clients = new ArrayList();
      StringBuffer buf = new StringBuffer();
      buf.append("SELECT ");
      buf.append(getClientColumns());
      buf.append(" FROM client");
      buf.append(" WHERE active > 0");
      buf.append(" ORDER BY site, affiliation");
      Statement stmt = createStatement();
      try{
         ResultSet rset = stmt.executeQuery(buf.toString());
         while(rset.next()){
            clients.add(createClient(rset));
         }
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error finding clients", e);
      }
      closeStatement(stmt);
      return clients;
   }

   /**
    * Returns every db that at least one of the client's rules points at, once each through GROUP
    * BY d.id, sorted by normName. bNew is computed as in findDbByID.
    */
   public synchronized List findDbsForClient(CASEClient client)
      throws CASEException{
      List dbs = new ArrayList();
      StringBuffer buf = new StringBuffer();
      buf.append("SELECT d.id, d.provider, d.dbID, d.name, d.normName,");
      buf.append(" d.adminName, d.source,");
      buf.append(" IF(d.import = d.orig_import, 1, 0) AS bNew, ");
      buf.append(" p.providerID ");
      buf.append("FROM rule r JOIN db d ON r.db = d.id ");
      buf.append("JOIN provider p ON p.id = d.provider ");
      buf.append("WHERE r.client = ");
      buf.append(client.getID());
      buf.append(" GROUP BY d.id ");
      buf.append(" ORDER BY d.normName");
      Statement stmt = createStatement();
      try{
         ResultSet rset = stmt.executeQuery(buf.toString());
         while(rset.next()){
            CASEDb db = new CASEDb(this, rset.getInt("id"),
               rset.getInt("provider"), rset.getString("providerID"),
               rset.getString("dbID"), rset.getString("name"), rset.getString("normName"),
               rset.getString("adminName"), rset.getString("source"));
            db.setNew(rset.getInt("bNew") == 1);
            dbs.add(db);
         }
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error finding dbs for client", e);
      }
      closeStatement(stmt);
      return dbs;
   }

   /**
    * Writes only email, time_zone and url_rewrite; other client fields such as site or active are
    * not changed here. A null value from a getter is stored as SQL NULL through appendString.
    */
   public synchronized void updateClient(CASEClient client)throws CASEException{
      StringBuffer buf = new StringBuffer();
      buf.append("UPDATE client SET ");
      buf.append("email = ");
      appendString(buf, client.getEmail());
      buf.append(", ");
      buf.append("time_zone = ");
      appendString(buf, client.getTimeZone());
      buf.append(", ");
      buf.append("url_rewrite = ");
      appendString(buf, client.getURLRewrite());
      buf.append(" WHERE id = ");
      buf.append(client.getID());
      Statement stmt = createStatement();
      try{
         stmt.executeUpdate(buf.toString());
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error updating client", e);
      }
      closeStatement(stmt);
   }

   /**
    * Finds the date of the latest finished import.
    */
   synchronized String findReleaseDateByClientID(int nID, DateFormat fmt){
      Timestamp release = null;
      StringBuffer buf = new StringBuffer();
      buf.append("SELECT finished FROM import");
      buf.append(" ORDER BY finished DESC LIMIT 1");
      Statement stmt = createStatement();
      try{
         ResultSet rset = stmt.executeQuery(buf.toString());
         if(rset.first()){
            release = rset.getTimestamp("finished");
         }
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error finding release date for client", e);
      }
      closeStatement(stmt);
      // Formats the timestamp with fmt, or returns the word None when no row or no timestamp came
      // back. getReleaseDate runs the same query but returns an empty string instead.
      return release != null ? fmt.format(release) : "None";
   }

   /**
    * Returns the client's latest request time formatted with fmt, or None when the client has
    * never made a request.
    */
   synchronized String findRequestDateByClientID(int nID, DateFormat fmt){
      Timestamp requested = null;
      StringBuffer buf = new StringBuffer();
      buf.append("SELECT requested FROM request WHERE client = ");
      buf.append(nID);
      buf.append(" ORDER BY requested DESC LIMIT 1");
      Statement stmt = createStatement();
      try{
         ResultSet rset = stmt.executeQuery(buf.toString());
         if(rset.first()){
            requested = rset.getTimestamp("requested");
         }
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error finding request date for client", e);
      }
      closeStatement(stmt);
      return requested != null ? fmt.format(requested) : "None";
   }

   /**
    * Returns the most recent update time across the client's rules, or None when the client has no
    * rule or no rule has an update time. updateRule writes updated; insertRule does not set it.
    */
   synchronized String findProfileDateByClientID(int nID, DateFormat fmt){
      Timestamp updated = null;
      StringBuffer buf = new StringBuffer();
      buf.append("SELECT updated FROM rule WHERE client = ");
      buf.append(nID);
      buf.append(" ORDER BY updated DESC LIMIT 1");
      Statement stmt = createStatement();
      try{
         ResultSet rset = stmt.executeQuery(buf.toString());
         if(rset.first()){
            updated = rset.getTimestamp("updated");
         }
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error finding profile date for client", e);
      }
      closeStatement(stmt);
      return updated != null ? fmt.format(updated) : "None";
   }

   /**
    * Returns the finish time of the client's latest build, or None.
    */
   synchronized String findBuildDateByClientID(int nID, DateFormat fmt){
      Timestamp finished = null;
      StringBuffer buf = new StringBuffer();
      buf.append("SELECT finished FROM build WHERE client = ");
      buf.append(nID);
      buf.append(" ORDER BY finished DESC LIMIT 1");
      Statement stmt = createStatement();
      try{
         ResultSet rset = stmt.executeQuery(buf.toString());
         if(rset.first()){
            finished = rset.getTimestamp("finished");
         }
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error finding build date for client", e);
      }
      closeStatement(stmt);
      return finished != null ? fmt.format(finished) : "None";
   }

   /**
    * Reads journalCnt from the client's most recently finished build. The result is 0 when the
    * client has no build, and a NULL column also reads as 0. finishBuild writes this column only
    * for counts above 0.
    */
   public synchronized int findJournalCountByClientID(int nID){
      StringBuffer buf = new StringBuffer();
      buf.append("SELECT ");
      buf.append(" journalCnt");
      buf.append(" FROM build WHERE client = ");
      buf.append(nID);
      buf.append(" ORDER BY ");
      buf.append(" finished DESC ");
      buf.append(" LIMIT 1");
      Statement stmt = createStatement();
      int journalCnt = 0;
      try{
         ResultSet rset = stmt.executeQuery(buf.toString());
         journalCnt = !rset.first() ? 0 : rset.getInt("journalCnt");
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error finding journal count for client", e);
      }
      closeStatement(stmt);
      return journalCnt;
   }

   /**
    * Dates come back as YYYY-MM-DD text through DATE_FORMAT, so the CASERule holds strings rather
    * than dates. Any includeTitle value above 0 counts as true. Returns null when no rule has this
    * id.
    */
   public synchronized CASERule findRuleByID(int id)throws CASEException{
      CASERule rule = null;
      StringBuffer buf = new StringBuffer();
      buf.append("SELECT client, db, includeTitle,");
      buf.append(" DATE_FORMAT(start, '%Y-%m-%d') sStart,");
      buf.append(" DATE_FORMAT(end, '%Y-%m-%d') sEnd");
      buf.append(" FROM rule WHERE id = ");
      buf.append(id);
      Statement stmt = createStatement();
      try{
         ResultSet rset = stmt.executeQuery(buf.toString());
         if(rset.next()){
            rule = new CASERule(this, id, rset.getInt("client"),
               rset.getInt("db"), rset.getInt("includeTitle") > 0,
               rset.getString("sStart"), rset.getString("sEnd"));
         }
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error finding rule by id", e);
      }
      closeStatement(stmt);
      return rule;
   }

   /**
    * A null db returns all of the client's rules; otherwise only the rules on that db. Rows come
    * in no fixed order.
    */
   public synchronized List findRules(CASEClient client, CASEDb db)
      throws CASEException{
      List rules = new ArrayList();
      StringBuffer buf = new StringBuffer();
      buf.append("SELECT id, db, includeTitle,");
      buf.append(" DATE_FORMAT(start, '%Y-%m-%d') sStart,");
      buf.append(" DATE_FORMAT(end, '%Y-%m-%d') sEnd");
      buf.append(" FROM rule WHERE client = ");
      buf.append(client.getID());
      if(db != null){
         buf.append(" AND db = ");
         buf.append(db.getID());
      }
      Statement stmt = createStatement();
      try{
         ResultSet rset = stmt.executeQuery(buf.toString());
         while(rset.next()){
            rules.add(new CASERule(this, rset.getInt("id"), client.getID(),
               rset.getInt("db"), rset.getInt("includeTitle") > 0,
               rset.getString("sStart"), rset.getString("sEnd")));
         }
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error finding rules for client/db", e);
      }
      closeStatement(stmt);
      return rules;
   }

   /**
    * A rule that is still new has no id yet, so this returns Collections.EMPTY_LIST, which is
    * immutable. Callers that add to the result must copy it first; findTitlesForRule returns a
    * fresh list instead.
    */
   public synchronized List findContentTypesForRule(CASERule rule)
      throws CASEException{
      if(rule.isNew()){
         return Collections.EMPTY_LIST;
      }
      List contents = new ArrayList();
      StringBuffer buf = new StringBuffer();
      buf.append("SELECT c.type AS sContent ");
      buf.append("FROM rule_content rc JOIN content c ON rc.content = c.id");
      buf.append(" WHERE rc.rule = ");
      buf.append(rule.getID());
      Statement stmt = createStatement();
      try{
         ResultSet rset = stmt.executeQuery(buf.toString());
         while(rset.next()){
            contents.add(rset.getString("sContent"));
         }
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error finding content types for rule", e);
      }
      closeStatement(stmt);
      return contents;
   }

   /**
    * Returns the titles stored for the rule in rule_title, or an empty mutable list for a rule not
    * yet inserted.
    */
   public synchronized List findTitlesForRule(CASERule rule)throws CASEException{
      List titles = new ArrayList();
      if(rule.isNew()){
         return titles;
      }
      StringBuffer buf = new StringBuffer();
      buf.append("SELECT title FROM rule_title WHERE rule = ");
      buf.append(rule.getID());
      Statement stmt = createStatement();
      try{
         ResultSet rset = stmt.executeQuery(buf.toString());
         while(rset.next()){
            titles.add(rset.getString("title"));
         }
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error finding titles for rule", e);
      }
      closeStatement(stmt);
      return titles;
   }

   /**
    * Stores the raw start and end strings together with the normalized forms that updateResults
    * compares. Example: start '2001-03' gives normStart '2001-03-01', and end '2001-02' gives
    * normEnd '2001-02-29'. rule_content and rule_title can be written only after the rule has an
    * id, because updateRuleContentTypes and updateRuleTitles throw for new rules.
    */
   public synchronized void insertRule(CASERule rule)throws CASEException{
      if(!rule.isNew()){
         throw new CASEException("Cannot insert existing rule");
      }
      StringBuffer buf = new StringBuffer();
      buf.setLength(0);
      buf.append("INSERT INTO rule SET ");
      buf.append("client = ");
      buf.append(rule.getClientID());
      buf.append(", ");
      buf.append("db = ");
      buf.append(rule.getDbID());
      buf.append(", ");
      buf.append("includeTitle = ");
      buf.append(rule.isIncludeTitle() ? 1 : 0);
      String s = rule.getStartDate();
      buf.append(", ");
      buf.append("start = ");
      appendString(buf, s);
      buf.append(", ");
      buf.append("normStart = ");
      appendString(buf, normalizeDate(s, true));
      s = rule.getEndDate();
      buf.append(", ");
      buf.append("end = ");
      appendString(buf, s);
      buf.append(", ");
      buf.append("normEnd = ");
      appendString(buf, normalizeDate(s, false));
      Statement stmt = createStatement();
      try{
         if(stmt.executeUpdate(buf.toString(), Statement.RETURN_GENERATED_KEYS) > 0){
            ResultSet rset = stmt.getGeneratedKeys();
            // If no key comes back, setID is not called and no exception is thrown.
            if(rset.next()){ rule.setID(rset.getInt(1)); }
         }
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error adding rule", e);
      }
      closeStatement(stmt);
   }

   /**
    * A rule not yet stored is inserted instead. For a stored rule, client and db stay as they are;
    * includeTitle, both dates, their normalized forms and the updated time are rewritten.
    */
   public synchronized void updateRule(CASERule rule)throws CASEException{
      if(rule.isNew()){
         insertRule(rule);
         return;
      }
      StringBuffer buf = new StringBuffer();
      buf.append("UPDATE rule SET ");
      buf.append("includeTitle = ");
      buf.append(rule.isIncludeTitle() ? 1 : 0);
      String s = rule.getStartDate();
      buf.append(", ");
      buf.append("start = ");
      appendString(buf, s);
      buf.append(", ");
      buf.append("normStart = ");
      appendString(buf, normalizeDate(s, true));
      s = rule.getEndDate();
      buf.append(", ");
      buf.append("end = ");
      appendString(buf, s);
      buf.append(", ");
      buf.append("normEnd = ");
      appendString(buf, normalizeDate(s, false));
      buf.append(", ");
      buf.append("updated = now()");
      buf.append(" WHERE id = ");
      buf.append(rule.getID());
      Statement stmt = createStatement();
      try{
         stmt.executeUpdate(buf.toString());
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error updating rule", e);
      }
      closeStatement(stmt);
   }

   /**
    * Replaces the rule's content types. All rule_content rows for the rule are deleted, then one
    * row is added for each given type name found in the content table. Names with no matching row
    * are skipped without error. A null or empty array leaves the rule with no content rows, which
    * updateResults treats as matching every content type.
    */
   public synchronized void updateRuleContentTypes(CASERule rule,
      String[] contentTypes)throws CASEException{
      if(rule.isNew()){
         throw new CASEException("Cannot update contents for new rule");
      }
      StringBuffer buf = new StringBuffer();
      buf.append("DELETE FROM rule_content WHERE rule = ");
      buf.append(rule.getID());
      Statement stmt = createStatement();
      try{
         stmt.executeUpdate(buf.toString());
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error deleting contents for rule", e);
      }
      closeStatement(stmt);

      if(contentTypes != null && contentTypes.length > 0){
         buf.setLength(0);
         buf.append("INSERT INTO rule_content (rule, content) ");
         // INSERT ... SELECT pairs the rule id with content ids. For example, types {'fulltext',
         // 'ebook'} become WHERE type IN ('fulltext', 'ebook').
         buf.append("SELECT ");
         buf.append(rule.getID());
         buf.append(", id FROM content WHERE type IN (");
         for(int i = 0; i < contentTypes.length; ++i){
            if(i > 0){
               buf.append(", ");
            }
            appendString(buf, contentTypes[i]);
         }
         buf.append(')');
         stmt = createStatement();
         try{
            stmt.executeUpdate(buf.toString());
         } catch(SQLException e){
            closeStatement(stmt);
            throw new CASEException("Error inserting contents for rule", e);
         }
         closeStatement(stmt);
      }
   }

   /**
    * Replaces the rule's title list the same way: delete all rule_title rows, then insert one row
    * per list entry in a single multi-row VALUES statement. titles must not be null and its items
    * must be Strings, or isEmpty or the cast throws.
    */
   public synchronized void updateRuleTitles(CASERule rule, List titles)
      throws CASEException{
      if(rule.isNew()){
         throw new CASEException("Cannot update titles for new rule");
      }
      StringBuffer buf = new StringBuffer();
      buf.append("DELETE FROM rule_title WHERE rule = ");
      buf.append(rule.getID());
      Statement stmt = createStatement();
      try{
         stmt.executeUpdate(buf.toString());
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error deleting titles for rule", e);
      }
      closeStatement(stmt);

      if(!titles.isEmpty()){
         buf.setLength(0);
         buf.append("INSERT INTO rule_title (rule, title) VALUES");
         int cnt = titles.size();
         for(int i = 0; i < cnt; ++i){
            if(i > 0){
               buf.append(", ");
            }
            buf.append(" (");
            buf.append(rule.getID());
            buf.append(", ");
            appendString(buf, (String)titles.get(i));
            buf.append(')');
         }
         stmt = createStatement();
         try{
            stmt.executeUpdate(buf.toString());
         } catch(SQLException e){
            closeStatement(stmt);
            throw new CASEException("Error inserting titles for rule", e);
         }
         closeStatement(stmt);
      }
   }

   /**
    * A rule that was never stored is ignored. Only the rule row is deleted by this statement; its
    * rule_content and rule_title rows are not touched here.
    */
   public synchronized void deleteRule(CASERule rule)throws CASEException{
      if(rule.isNew()){
         return;
      }
      StringBuffer buf = new StringBuffer();
      buf.append("DELETE FROM rule WHERE id = ");
      buf.append(rule.getID());
      Statement stmt = createStatement();
      try{
         stmt.executeUpdate(buf.toString());
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error deleting rule", e);
      }
      closeStatement(stmt);
   }

   /**
    * The per-model results table is TEMPORARY, so it exists only on this connection and goes away
    * when the connection closes, including after the idle timeout. Its column order matches the
    * SELECT list in updateResults, which inserts by position.
    */
   public synchronized void createResults(CASEResult.Model model)
      throws CASEException{
      StringBuffer buf = new StringBuffer();
      buf.append("CREATE TEMPORARY TABLE ");
      buf.append(model.getName());
      buf.append(" (");
      buf.append(" journal INT");
      buf.append(", ");
      buf.append(" holding INT");
      buf.append(", ");
      buf.append(" rule INT");
      buf.append(", ");
      buf.append(" title VARCHAR(255)");
      buf.append(", ");
      buf.append(" content TINYINT");
      buf.append(", ");
      buf.append(" start DATE");
      buf.append(", ");
      buf.append(" end DATE");
      buf.append(", ");
      buf.append(" holdStart DATE");
      buf.append(", ");
      buf.append(" holdEnd DATE");
      buf.append(", ");
      buf.append(" ruleStart DATE");
      buf.append(", ");
      buf.append(" ruleEnd DATE");
      buf.append(", ");
      buf.append(" INDEX (journal)");
      buf.append(", ");
      buf.append(" INDEX (holding)");
      buf.append(", ");
      buf.append(" INDEX (rule)");
      buf.append(", ");
      buf.append(" INDEX (title)");
      buf.append(", ");
      buf.append(" INDEX (content)");
      buf.append(')');
      Statement stmt = createStatement();
      try{
         stmt.executeUpdate(buf.toString());
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error creating temp results", e);
      }
      closeStatement(stmt);
   }

   /**
    * Each call only inserts and clears nothing first, so calls for several rules add up in the
    * same table. The effective start is the rule start when the holding start is empty or earlier
    * than the rule's normalized start, and the holding start otherwise. The end is the rule end
    * when the holding end is empty, or when the rule has an end and the holding ends later.
    * Example: holding 1995-01-01 to 2005-12-31 with rule start 2000-01-01 and no end gives start
    * 2000-01-01 and end 2005-12-31.
    */
   public synchronized void updateResults(CASEResult.Model model, CASERule rule)
      throws CASEException{
      if(rule.isNew()){
         throw new CASEException("Cannot update from new rule");
      }
      // Add the holdings matched by the rule to the results table.
      StringBuffer buf = new StringBuffer();
      buf.append("INSERT INTO ");
      buf.append(model.getName());
      buf.append(" SELECT");
      buf.append(" j.id AS journal, h.id AS holding, r.id AS rule,");
      buf.append(" j.title AS title, h.content AS content,");
      buf.append(" IF(h.normStart = ");
      appendString(buf, EMPTY_DATE);
      buf.append(" OR h.normStart < r.normStart, r.start, h.start)");
      buf.append(" AS start,");
      buf.append(" IF(h.normEnd = ");
      appendString(buf, EMPTY_DATE);
      buf.append(" OR (r.normEnd != ");
      appendString(buf, EMPTY_DATE);
      buf.append(" AND h.normEnd > r.normEnd), r.end, h.end)");
      buf.append(" AS end,");
      buf.append(" h.start AS holdStart, h.end AS holdEnd,");
      buf.append(" r.start AS ruleStart, r.end AS ruleEnd");
      buf.append(" FROM");
      // Titles in rule_title may either be included or excluded.
      if(rule.getTitleCount() == 0){
         // No titles listed, so every journal of the rule's db is taken with its holdings. The
         // branch is chosen from the CASERule object's title count, not by counting rule_title
         // rows.
         buf.append(" journal j JOIN holding h ON j.id = h.journal,");
         buf.append(" rule r LEFT JOIN rule_content rc ON r.id = rc.rule");
         buf.append(" WHERE");
         buf.append(" r.id = ");
         buf.append(rule.getID());
         buf.append(" AND");
         buf.append(" r.db = j.db");
      } else if(rule.isIncludeTitle()){
         // Include mode keeps only journals whose title equals one of this rule's rule_title
         // entries (rt.rule = r.id), joined to their holdings.
         buf.append(" rule_title rt JOIN journal j JOIN holding h");
         buf.append(" ON j.id = h.journal ON rt.title = j.title,");
         buf.append(" rule r LEFT JOIN rule_content rc ON r.id = rc.rule");
         buf.append(" WHERE");
         buf.append(" r.id = ");
         buf.append(rule.getID());
         buf.append(" AND");
         buf.append(" rt.rule = r.id");
         buf.append(" AND");
         buf.append(" r.db = j.db");
      } else{
         // Exclude mode left-joins journal to rule_title on title and keeps a journal only where
         // no match was found (rt.title IS NULL). j2 is the same journal row (j.id = j2.id), used
         // to reach its holdings.
         buf.append(" journal j LEFT JOIN rule_title rt USING (title),");
         buf.append(" journal j2 JOIN holding h ON j2.id = h.journal,");
         buf.append(" rule r LEFT JOIN rule_content rc ON r.id = rc.rule");
         buf.append(" WHERE");
         buf.append(" j.id = j2.id");
         buf.append(" AND");
         buf.append(" r.id = ");
         buf.append(rule.getID());
         buf.append(" AND");
         buf.append(" r.db = j.db");
         buf.append(" AND");
         buf.append(" rt.title IS NULL");
      }
      // Only include holdings that meet the content criteria.
      buf.append(" AND");
      // With no rule_content rows, the left join yields a NULL rc.content, so every content type
      // passes. With rows, a holding passes when its content equals one of them.
      buf.append(" (rc.content IS NULL OR rc.content = h.content)");
      // Only include holdings that end after the start of the rule interval.
      if(!EMPTY_DATE.equals(rule.getStartDate())){
         // This filter is added only when the rule's raw start string differs from EMPTY_DATE. An
         // open-ended holding (empty normEnd) always passes. Example: rule start 2000-01-01 drops
         // a holding that ends 1999-12-31.
         buf.append(" AND");
         buf.append('(');
         buf.append("h.normEnd = ");
         appendString(buf, EMPTY_DATE);
         buf.append(" OR ");
         buf.append("r.normStart <= h.normEnd");
         buf.append(')');
      }
      // Only include holdings that start before the end of the rule interval.
      if(!EMPTY_DATE.equals(rule.getEndDate())){
         // Mirrors the start test. Example: rule end 1999-12-31 drops a holding that starts
         // 2000-01-01, while a holding with an empty normStart always passes.
         buf.append(" AND");
         buf.append('(');
         buf.append("h.normStart = ");
         appendString(buf, EMPTY_DATE);
         buf.append(" OR ");
         buf.append("r.normEnd >= h.normStart");
         buf.append(')');
      }
      Statement stmt = createStatement();
      try{
         stmt.executeUpdate(buf.toString());
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error updating results", e);
      }
      closeStatement(stmt);
   }

   /**
    * Counts result rows. This can exceed the number of journals, because each holding and rule
    * gives its own row; getJournalCount counts distinct journals.
    */
   public synchronized int getResultCount(CASEResult.Model model)
      throws CASEException{
      int resultCnt = 0;
      StringBuffer buf = new StringBuffer();
      buf.append("SELECT COUNT(*) AS resultCnt FROM ");
      buf.append(model.getName());
      Statement stmt = createStatement();
      try{
         ResultSet rset = stmt.executeQuery(buf.toString());
         if(rset.next()){ resultCnt = rset.getInt("resultCnt"); }
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error finding result count", e);
      }
      closeStatement(stmt);
      return resultCnt;
   }

   /**
    * Returns one page through LIMIT offs, cnt: offs rows are skipped and at most cnt are returned,
    * sorted by title, content id and rule id. The inner joins to holding, content and journal drop
    * rows whose holding or journal id is no longer in the live tables.
    */
   public synchronized List getBriefResults(
      CASEResult.Model model, int offs, int cnt)throws CASEException{
      List results = new ArrayList();
      StringBuffer buf = new StringBuffer();
      buf.append("SELECT");
      buf.append(" m.journal journalID,");
      buf.append(" m.holding holdingID,");
      buf.append(" m.rule ruleID,");
      buf.append(" m.title mTitle,");
      buf.append(" c.type cType,");
      buf.append(" DATE_FORMAT(m.start, '%Y-%m-%d') mStart,");
      buf.append(" DATE_FORMAT(m.end, '%Y-%m-%d') mEnd,");
      buf.append(" DATE_FORMAT(m.holdStart, '%Y-%m-%d') mHoldStart,");
      buf.append(" DATE_FORMAT(m.holdEnd, '%Y-%m-%d') mHoldEnd,");
      buf.append(" DATE_FORMAT(m.ruleStart, '%Y-%m-%d') mRuleStart,");
      buf.append(" DATE_FORMAT(m.ruleEnd, '%Y-%m-%d') mRuleEnd");
      buf.append(" FROM ");
      buf.append(model.getName());
      buf.append(" m JOIN holding h JOIN content c");
      buf.append(" ON h.content = c.id ON m.holding = h.id,");
      buf.append(" journal j");
      buf.append(" WHERE m.journal = j.id");
      buf.append(" ORDER BY mTitle, m.content, ruleID");
      buf.append(" LIMIT ");
      buf.append(offs);
      buf.append(", ");
      buf.append(cnt);
      Statement stmt = createStatement();
      try{
         ResultSet rset = stmt.executeQuery(buf.toString());
         while(rset.next()){
            CASEResult result = new CASEResult(this,
               rset.getInt("journalID"), rset.getInt("holdingID"),
               rset.getInt("ruleID"));
            result.setBrief(true);
            result.setTitle(rset.getString("mTitle"));
            result.setContentType(rset.getString("cType"));
            result.setStartDate(rset.getString("mStart"));
            result.setEndDate(rset.getString("mEnd"));
            result.setHoldingStartDate(rset.getString("mHoldStart"));
            result.setHoldingEndDate(rset.getString("mHoldEnd"));
            result.setRuleStartDate(rset.getString("mRuleStart"));
            result.setRuleEndDate(rset.getString("mRuleEnd"));
            results.add(result);
         }
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error getting results", e);
      }
      closeStatement(stmt);
      return results;
   }

   /**
    * Uses the same paging and joins as getBriefResults and adds journal identifiers, embargo,
    * coverage and holding enumeration. Rows are sorted by journal id first so each journal's
    * holdings sit together, then by title, dates and content.
    */
   public synchronized List getFullResults(
      CASEResult.Model model, int offs, int cnt)throws CASEException{
      List results = new ArrayList();
      StringBuffer buf = new StringBuffer();
      buf.append("SELECT");
      buf.append(" m.journal journalID,");
      buf.append(" m.holding holdingID,");
      buf.append(" m.rule ruleID,");
      buf.append(" m.title mTitle,");
      buf.append(" c.type cType,");
      buf.append(" j.url jURL,");
      buf.append(" j.isbn jISBN,");
      buf.append(" j.issn jISSN,");
      buf.append(" j.eissn jEISSN,");
      buf.append(" j.jsid jJSID,");
      buf.append(" j.embargo jEmbargo,");
      buf.append(" j.coverage jCoverage,");
      buf.append(" h.enumStart hEnumStart,");
      buf.append(" h.enumEnd hEnumEnd,");
      buf.append(" DATE_FORMAT(m.start, '%Y-%m-%d') mStart,");
      buf.append(" DATE_FORMAT(m.end, '%Y-%m-%d') mEnd");
      buf.append(" FROM ");
      buf.append(model.getName());
      buf.append(" m JOIN holding h JOIN content c");
      buf.append(" ON h.content = c.id ON m.holding = h.id,");
      buf.append(" journal j");
      buf.append(" WHERE m.journal = j.id");
      buf.append(" ORDER BY journalID, mTitle, mStart, mEnd, m.content");
      buf.append(" LIMIT ");
      buf.append(offs);
      buf.append(", ");
      buf.append(cnt);
      Statement stmt = createStatement();
      try{
         ResultSet rset = stmt.executeQuery(buf.toString());
         while(rset.next()){
            CASEResult result = new CASEResult(this,
               rset.getInt("journalID"), rset.getInt("holdingID"),
               rset.getInt("ruleID"));
            result.setBrief(false);
            result.setTitle(rset.getString("mTitle"));
            result.setContentType(rset.getString("cType"));
            result.setURL(rset.getString("jURL"));
            result.setISBN(rset.getString("jISBN"));
            result.setISSN(rset.getString("jISSN"));
            result.setEISSN(rset.getString("jEISSN"));
            result.setJSID(rset.getString("jJSID"));
            result.setEmbargo(rset.getString("jEmbargo"));
            result.setCoverage(rset.getString("jCoverage"));
            result.setEnumStart(rset.getString("hEnumStart"));
            result.setEnumEnd(rset.getString("hEnumEnd"));
            result.setStartDate(rset.getString("mStart"));
            result.setEndDate(rset.getString("mEnd"));
            results.add(result);
         }
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error getting results", e);
      }
      closeStatement(stmt);
      return results;
   }

   /**
    * With drop true the temporary table itself is removed, so createResults must run again before
    * the model is reused. With false the table is only emptied, ready for new updateResults calls.
    */
   public synchronized void clearResults(
      CASEResult.Model model, boolean drop)throws CASEException{
      StringBuffer buf = new StringBuffer();
      if(drop){
         buf.append("DROP TEMPORARY TABLE ");
      } else{
         buf.append("DELETE FROM ");
      }
      buf.append(model.getName());
      Statement stmt = createStatement();
      try{
         stmt.executeUpdate(buf.toString());
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error clearing results", e);
      }
      closeStatement(stmt);
   }

   /**
    * COUNT(DISTINCT journal) counts a journal once even when several holdings or rules matched it.
    */
   public synchronized int getJournalCount(CASEResult.Model model)
      throws CASEException{
      int journalCnt = 0;
      StringBuffer buf = new StringBuffer();
      buf.append("SELECT COUNT(DISTINCT journal) AS journalCnt FROM ");
      buf.append(model.getName());
      Statement stmt = createStatement();
      try{
         ResultSet rset = stmt.executeQuery(buf.toString());
         if(rset.next()){ journalCnt = rset.getInt("journalCnt"); }
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error getting journal count", e);
      }
      closeStatement(stmt);
      return journalCnt;
   }

   /**
    * Stores an error message and returns its generated id, which finishBuild and finishPublish
    * write into their error column. No key throws.
    */
   private synchronized int addError(String error)throws CASEException{
      int id = 0;
      StringBuffer buf = new StringBuffer();
      buf.append("INSERT INTO error SET message = ");
      appendString(buf, error);
      Statement stmt = createStatement();
      try{
         if(stmt.executeUpdate(buf.toString(), Statement.RETURN_GENERATED_KEYS) > 0){
            ResultSet rset = stmt.getGeneratedKeys();
            if(rset.next()){ id = rset.getInt(1); }
         }
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error adding error message", e);
      }
      closeStatement(stmt);
      if(id <= 0){
         throw new CASEException("Failed to add error message");
      }
      return id;
   }

   /**
    * tableName is appended unquoted; findErrorByBuild and findErrorByPublish pass fixed names. The
    * LEFT JOIN keeps the row when its error is NULL, so a row without an error, like an id that is
    * not found, yields an empty string rather than null.
    */
   private synchronized String findError(int id, String tableName){
      String message = null;
      StringBuffer buf = new StringBuffer();
      buf.append("SELECT e.message FROM ");
      buf.append(tableName);
      buf.append(" t LEFT JOIN error e ON t.error = e.id ");
      buf.append("WHERE t.id = ");
      buf.append(id);
      Statement stmt = createStatement();
      try{
         ResultSet rset = stmt.executeQuery(buf.toString());
         if(rset.next()){ message = rset.getString("message"); }
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error finding error message", e);
      }
      closeStatement(stmt);
      return message != null ? message : "";
   }

   public synchronized String findErrorByBuild(int buildID){
      return findError(buildID, "build");
   }

   public synchronized String findErrorByPublish(int publishID){
      return findError(publishID, "publish");
   }

   /**
    * Queues a build request for the client, timestamped now. The request stays unassigned (build
    * NULL) until assignBuild picks it up.
    */
   public synchronized int addRequest(CASEClient client)throws CASEException{
      int id = 0;
      StringBuffer buf = new StringBuffer();
      buf.append("INSERT INTO request SET ");
      buf.append("client = ");
      buf.append(client.getID());
      buf.append(", ");
      buf.append("requested = NOW()");
      Statement stmt = createStatement();
      try{
         if(stmt.executeUpdate(buf.toString(), Statement.RETURN_GENERATED_KEYS) > 0){
            ResultSet rset = stmt.getGeneratedKeys();
            if(rset.next()){ id = rset.getInt(1); }
         }
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error adding request", e);
      }
      closeStatement(stmt);
      if(id <= 0){
         throw new CASEException("Failed to add request for client " + client.getID());
      }
      return id;
   }

   /**
    * Returns the client's build with the latest finish time. It throws rather than returning null
    * when the client has no build.
    */
   public synchronized CASEBuild findBuildByClientID(int clientID)
      throws CASEException{
      CASEBuild build = null;
      StringBuffer buf = new StringBuffer();
      buf.append("SELECT id FROM build WHERE client = ");
      buf.append(clientID);
      buf.append(" ORDER BY finished DESC LIMIT 1");
      Statement stmt = createStatement();
      try{
         ResultSet rset = stmt.executeQuery(buf.toString());
         if(rset.next()){
            build = new CASEBuild(this, rset.getInt("id"), clientID);
         }
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error finding build by client id", e);
      }
      closeStatement(stmt);
      if(build == null){
         throw new CASEException("Build not found for client id " + clientID);
      }
      return build;
   }

   /**
    * Reads only the client id; throws when no build has this id.
    */
   public synchronized CASEBuild findBuildByID(int buildID)throws CASEException{
      CASEBuild build = null;
      StringBuffer buf = new StringBuffer();
      buf.append("SELECT client FROM build WHERE id = ");
      buf.append(buildID);
      Statement stmt = createStatement();
      try{
         ResultSet rset = stmt.executeQuery(buf.toString());
         if(rset.next()){
            build = new CASEBuild(this, buildID, rset.getInt("client"));
         }
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error finding build by id", e);
      }
      closeStatement(stmt);
      if(build == null){
         throw new CASEException("Build not found for id " + buildID);
      }
      return build;
   }

   /**
    * Runs no query; it formats the current local time with fmt.
    */
   synchronized String getCreateDate(DateFormat fmt)throws CASEException{
      return fmt.format(Calendar.getInstance().getTime());
   }

   /**
    * Returns the latest request linked to this build, or an empty string. assignBuild links every
    * pending request of the client to one build, so this is the newest of those.
    */
   synchronized String getRequestDate(CASEBuild build, DateFormat fmt)
      throws CASEException{
      Timestamp requested = null;
      StringBuffer buf = new StringBuffer();
      buf.append("SELECT requested FROM request");
      buf.append(" WHERE build = ");
      buf.append(build.getID());
      buf.append(" ORDER BY requested DESC LIMIT 1");
      Statement stmt = createStatement();
      try{
         ResultSet rset = stmt.executeQuery(buf.toString());
         if(rset.next()){
            requested = rset.getTimestamp("requested");
         }
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error finding request date", e);
      }
      closeStatement(stmt);
      return requested != null ? fmt.format(requested) : "";
   }

   /**
    * Runs the same query as findReleaseDateByClientID, but returns an empty string rather than
    * None when nothing is found.
    */
   synchronized String getReleaseDate(DateFormat fmt)throws CASEException{
      Timestamp released = null;
      StringBuffer buf = new StringBuffer();
      buf.append("SELECT finished FROM import");
      buf.append(" ORDER BY finished DESC LIMIT 1");
      Statement stmt = createStatement();
      try{
         ResultSet rset = stmt.executeQuery(buf.toString());
         if(rset.next()){
            released = rset.getTimestamp("finished");
         }
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error finding release date", e);
      }
      closeStatement(stmt);
      return released != null ? fmt.format(released) : "";
   }

   /**
    * Returns the most recent rule update of the build's client, or an empty string.
    */
   synchronized String getProfileDate(CASEBuild build, DateFormat fmt)
      throws CASEException{
      Timestamp updated = null;
      StringBuffer buf = new StringBuffer();
      buf.append("SELECT updated FROM rule");
      buf.append(" WHERE client = ");
      buf.append(build.getClientID());
      buf.append(" ORDER BY updated DESC LIMIT 1");
      Statement stmt = createStatement();
      try{
         ResultSet rset = stmt.executeQuery(buf.toString());
         if(rset.next()){
            updated = rset.getTimestamp("updated");
         }
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error finding profile date", e);
      }
      closeStatement(stmt);
      return updated != null ? fmt.format(updated) : "";
   }

   /**
    * Fills serverInfo and userInfo only when host, user and password are non-empty and the port is
    * at least 2000; otherwise both are left untouched and false is returned. Example: port 21 with
    * every other field set returns false. An unknown client id also returns false.
    */
   public synchronized boolean findUploadInfoByClientID(int clientID,
      ServerInfo serverInfo, UserInfo userInfo)throws CASEException{
      boolean foundInfo = false;
      StringBuffer buf = new StringBuffer();
      buf.append("SELECT ");
      buf.append("upload_host, upload_port, upload_user, upload_pass ");
      buf.append("FROM client WHERE id = ");
      buf.append(clientID);
      Statement stmt = createStatement();
      try{
         ResultSet rset = stmt.executeQuery(buf.toString());
         if(rset.next()){
            String uploadHost = rset.getString("upload_host");
            int uploadPort = rset.getInt("upload_port");
            String uploadUser = rset.getString("upload_user");
            String uploadPass = rset.getString("upload_pass");
            if((uploadHost != null) && (uploadHost.length() > 0) &&
               (uploadPort >= 2000) &&
               (uploadUser != null) && (uploadUser.length() > 0) &&
               (uploadPass != null) && (uploadPass.length() > 0)){
               serverInfo.setHost(uploadHost);
               serverInfo.setPort(uploadPort);
               userInfo.setUsername(uploadUser);
               userInfo.setUserPass(uploadPass);
               foundInfo = true;
            }
         }
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error finding upload info for client", e);
      }
      closeStatement(stmt);
      return foundInfo;
   }

   /**
    * Claims the oldest unassigned request: a build row is created for its client with the worker
    * name and start time, then every unassigned request of that client is linked to it. Example:
    * if client 7 has two waiting requests, one build serves both rows. Returns null when no
    * request is waiting.
    */
   public synchronized CASEBuild assignBuild(String worker)throws CASEException{
      int clientID = 0;
      StringBuffer buf = new StringBuffer();
      buf.append("SELECT client FROM request");
      buf.append(" WHERE build IS NULL");
      buf.append(" ORDER BY requested"); // get the oldest request first
      buf.append(" LIMIT 1");
      Statement stmt = createStatement();
      try{
         ResultSet rset = stmt.executeQuery(buf.toString());
         if(rset.next()){
            clientID = rset.getInt("client");
         }
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error finding build request", e);
      }
      closeStatement(stmt);
      if(clientID <= 0){
         return null;
      }

      int buildID = 0;
      buf.setLength(0);
      buf.append("INSERT INTO build SET ");
      buf.append("client = ");
      buf.append(clientID);
      buf.append(", ");
      buf.append("worker = ");
      appendString(buf, worker);
      buf.append(", ");
      buf.append("started = NOW()");
      stmt = createStatement();
      try{
         if(stmt.executeUpdate(buf.toString(), Statement.RETURN_GENERATED_KEYS) > 0){
            ResultSet rset = stmt.getGeneratedKeys();
            if(rset.next()){ buildID = rset.getInt(1); }
         }
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error adding build", e);
      }
      closeStatement(stmt);
      if(buildID <= 0){
         throw new CASEException("Failed to add build for client " + clientID);
      }

      // Linking by client rather than by request id is what folds all of the client's pending
      // requests into this one build.
      buf.setLength(0);
      buf.append("UPDATE request SET build = ");
      buf.append(buildID);
      buf.append(" WHERE client = ");
      buf.append(clientID);
      buf.append(" AND build IS NULL");
      stmt = createStatement();
      try{
         stmt.executeUpdate(buf.toString());
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error assigning build to requests", e);
      }
      closeStatement(stmt);
      return new CASEBuild(this, buildID, clientID);
   }

   /**
    * A non-empty error is stored first through addError and its id written to the build; a null or
    * empty error writes NULL, which assignPublish requires. journalCnt is written only when
    * positive, so a zero count leaves any stored value in place.
    */
   public synchronized void finishBuild(
      CASEBuild build, String filename, String error)throws CASEException{
      int errorID = (error == null) || (error.length() == 0) ? 0 : addError(error);
      StringBuffer buf = new StringBuffer();
      buf.append("UPDATE build SET ");
      buf.append("finished = NOW()");
      buf.append(", ");
      buf.append("filename = ");
      appendString(buf, filename);
      buf.append(", ");
      buf.append("error = ");
      if(errorID > 0){
         buf.append(errorID);
      } else{
         buf.append("NULL");
      }
      if(build.getJournalCount() > 0){
         buf.append(", ");
         buf.append("journalCnt = ");
         buf.append(build.getJournalCount());
      }
      buf.append(" WHERE id = ");
      buf.append(build.getID());
      Statement stmt = createStatement();
      try{
         stmt.executeUpdate(buf.toString());
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error finishing build", e);
      }
      closeStatement(stmt);
   }

   /**
    * Deletes unfinished builds whose worker name begins with workerPrefix; LOCATE returns 1 only
    * when the prefix sits at the start. Example: prefix 'node1' matches 'node1-3' but not
    * 'xnode1'. Finished builds are not removed.
    */
   public synchronized void buildInterrupted(String workerPrefix)throws CASEException{
      StringBuffer buf = new StringBuffer();
      buf.append("DELETE FROM build WHERE");
      buf.append(" LOCATE(");
      appendString(buf, workerPrefix);
      buf.append(", worker) = 1");
      buf.append(" AND ");
      buf.append("finished IS NULL");
      Statement stmt = createStatement();
      try{
         stmt.executeUpdate(buf.toString());
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error interrupting unfinished builds", e);
      }
      closeStatement(stmt);
   }

   /**
    * Picks the oldest finished build that produced a file, had no error and has no publish yet. It
    * creates a publish row for the worker and links the build to it, and that publish column then
    * keeps the build from being picked again. Returns null when no build qualifies.
    */
   public synchronized CASEPublish assignPublish(String worker)
      throws CASEException{
      CASEBuild build = null;
      StringBuffer buf = new StringBuffer();
      buf.append("SELECT id, client, filename FROM build");
      buf.append(" WHERE finished IS NOT NULL");
      buf.append(" AND filename IS NOT NULL");
      buf.append(" AND publish IS NULL");
      buf.append(" AND error IS NULL");
      buf.append(" ORDER BY finished");
      buf.append(" LIMIT 1");
      Statement stmt = createStatement();
      try{
         ResultSet rset = stmt.executeQuery(buf.toString());
         if(rset.next()){
            build = new CASEBuild(this, rset.getInt("id"), rset.getInt("client"));
            build.setFilename(rset.getString("filename"));
         }
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error finding finished build", e);
      }
      closeStatement(stmt);
      if(build == null){
         return null;
      }

      int publishID = 0;
      buf.setLength(0);
      buf.append("INSERT INTO publish SET ");
      buf.append("worker = ");
      appendString(buf, worker);
      buf.append(", ");
      buf.append("started = NOW()");
      stmt = createStatement();
      try{
         if(stmt.executeUpdate(buf.toString(), Statement.RETURN_GENERATED_KEYS) > 0){
            ResultSet rset = stmt.getGeneratedKeys();
            if(rset.next()){ publishID = rset.getInt(1); }
         }
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error adding publish", e);
      }
      closeStatement(stmt);
      if(publishID <= 0){
         throw new CASEException("Failed to add publish for build " + build.getID());
      }

      buf.setLength(0);
      buf.append("UPDATE build SET publish = ");
      buf.append(publishID);
      buf.append(" WHERE id = ");
      buf.append(build.getID());
      stmt = createStatement();
      try{
         stmt.executeUpdate(buf.toString());
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error assigning publish to build", e);
      }
      closeStatement(stmt);
      return new CASEPublish(this, publishID, build);
   }

   /**
    * Records the finish time, the output filename, and either NULL or an addError id, in the same
    * way as finishBuild. findLatestPublishFile later reads this filename.
    */
   public synchronized void finishPublish(
      CASEPublish publish, String filename, String error)throws CASEException{
      int errorID = (error == null) || (error.length() == 0) ? 0 : addError(error);
      StringBuffer buf = new StringBuffer();
      buf.append("UPDATE publish SET ");
      buf.append("finished = NOW()");
      buf.append(", ");
      buf.append("filename = ");
      appendString(buf, filename);
      buf.append(", ");
      buf.append("error = ");
      if(errorID > 0){
         buf.append(errorID);
      } else{
         buf.append("NULL");
      }
      buf.append(" WHERE id = ");
      buf.append(publish.getID());
      Statement stmt = createStatement();
      try{
         stmt.executeUpdate(buf.toString());
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error finishing publish", e);
      }
      closeStatement(stmt);
   }

   /**
    * Applies the same prefix rule as buildInterrupted to unfinished publish rows.
    */
   public synchronized void publishInterrupted(String workerPrefix)throws CASEException{
      StringBuffer buf = new StringBuffer();
      buf.append("DELETE FROM publish WHERE");
      buf.append(" LOCATE(");
      appendString(buf, workerPrefix);
      buf.append(", worker) = 1");
      buf.append(" AND ");
      buf.append("finished IS NULL");
      Statement stmt = createStatement();
      try{
         stmt.executeUpdate(buf.toString());
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error interrupting unfinished publishes", e);
      }
      closeStatement(stmt);
   }

   /**
    * getInt returns 0 for a NULL publish column, so an unpublished build, like an unknown build
    * id, gives null.
    */
   public synchronized CASEPublish findPublishByBuild(CASEBuild build)
      throws CASEException{
      int publishID = 0;
      CASEPublish publish = null;
      StringBuffer buf = new StringBuffer();
      buf.append("SELECT publish FROM build WHERE id = ");
      buf.append(build.getID());
      Statement stmt = createStatement();
      try{
         ResultSet rset = stmt.executeQuery(buf.toString());
         if(rset.next()){
            publishID = rset.getInt("publish");
         }
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error finding publish by build", e);
      }
      closeStatement(stmt);
      if(publishID > 0){
         publish = new CASEPublish(this, publishID, build);
      }
      return publish;
   }

   /**
    * Finds the latest publish file for the given client.
    */
   public synchronized String findLatestPublishFile(CASEClient client)
      throws CASEException{
      String sPublishFile = null;
      StringBuffer buf = new StringBuffer();
      buf.append("SELECT p.filename AS sPublishFile ");
      buf.append("FROM publish p LEFT JOIN build b ON b.publish = p.id ");
      buf.append("WHERE b.client = ");
      buf.append(client.getID());
      // LENGTH(p.filename) > 0 leaves out publishes whose filename is empty or NULL. The result is
      // null when no publish qualifies.
      buf.append(" AND LENGTH(p.filename) > 0 ");
      buf.append("ORDER BY p.finished DESC LIMIT 1");
      Statement stmt = createStatement();
      try{
         ResultSet rset = stmt.executeQuery(buf.toString());
         if(rset.next()){
            sPublishFile = rset.getString("sPublishFile");
         }
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error finding latest publish file", e);
      }
      closeStatement(stmt);
      return sPublishFile;
   }

   /**
    * Returns all of the client's requests with their build and publish times. The LEFT JOINs keep
    * requests not yet built or published; for those, getInt yields 0 ids and getTimestamp yields
    * null. There is no ORDER BY, so the order is not fixed.
    */
   public synchronized List findRequestsByClient(CASEClient client){
      List requests = new ArrayList();
      StringBuffer buf = new StringBuffer();
      buf.append("SELECT ");
      buf.append("r.id, r.requested, ");
      buf.append("b.id buildID, b.started buildStarted, ");
      buf.append("b.finished buildFinished, b.publish publishID, ");
      buf.append("p.started publishStarted, p.finished publishFinished ");
      buf.append("FROM ");
      buf.append("request r LEFT JOIN build b ON r.build = b.id ");
      buf.append("LEFT JOIN publish p ON b.publish = p.id ");
      buf.append("WHERE ");
      buf.append("r.client = ");
      buf.append(client.getID());
      Statement stmt = createStatement();
      try{
         ResultSet rset = stmt.executeQuery(buf.toString());
         while(rset.next()){
            CASERequest request = new CASERequest(this, rset.getInt("id"),
               rset.getTimestamp("requested"), rset.getInt("buildID"),
               rset.getTimestamp("buildStarted"), rset.getTimestamp("buildFinished"),
               rset.getInt("publishID"), rset.getTimestamp("publishStarted"),
               rset.getTimestamp("publishFinished"));
            requests.add(request);
         }
      } catch(SQLException e){
         closeStatement(stmt);
         throw new CASEException("Error finding requests by client", e);
      }
      closeStatement(stmt);
      return requests;
   }

   // Create a full date for range comparisons.
   // Unspecified month values are either the first or last month.
   // Unspecified day values are either the first or last day.
   public static String normalizeDate(String s, boolean start){
      // Null, or fewer than four characters, means there is no usable year and gives EMPTY_DATE.
      // The first four characters are taken as the year without checking that they are digits.
      int len = s != null ? s.length() : 0;
      if(len < 4){
         return EMPTY_DATE;
      }
      if(EMPTY_DATE.equals(s)){
         return EMPTY_DATE;
      }
      StringBuffer buf = new StringBuffer(10);
      buf.append(s.substring(0, 4));
      buf.append('-');
      int month = 0;
      // The month is read from positions 5-6 and the day from 8-9, so the input must follow the
      // YYYY-MM-DD layout; a non-numeric part is treated like a missing one. Examples: '2003' as a
      // start gives '2003-01-01' and as an end gives '2003-12-31'; '2003-04' as an end gives
      // '2003-04-30'.
      if(len >= 7){
         try{
            month = Integer.parseInt(s.substring(5, 7));
         } catch(NumberFormatException e){}
      }
      if(month == 0){
         month = start ? 1 : 12;
      }
      // Zero-pads single-digit months so the result keeps the fixed YYYY-MM-DD width.
      if(month >= 0 && month < 10){
         buf.append('0');
      }
      buf.append(month);
      buf.append('-');
      int day = 0;
      if(len >= 10){
         try{
            day = Integer.parseInt(s.substring(8, 10));
         } catch(NumberFormatException e){}
      }
      if(day == 0){
         // getLastDay takes no year, so an end of '2003-02' becomes '2003-02-29'.
         day = start ? 1 : getLastDay(month);
      }
      if(day >= 0 && day < 10){
         buf.append('0');
      }
      buf.append(day);
      return buf.toString();
   }

   /**
    * Returns 30 for April, June, September and November, 29 for February in every year, and 31 for
    * any other value, including numbers outside 1-12.
    */
   public static int getLastDay(int month){
      int day = 31;
      switch(month){
         case 2: day = 29; break;
         case 4:
         case 6:
         case 9:
         case 11: day = 30; break;
         default: break;
      }
      return day;
   }

   /**
    * Appends a SQL literal: null becomes the bare keyword NULL, and anything else is wrapped in
    * single quotes after escapeString. Example: O'Brien becomes 'O''Brien'.
    */
   static void appendString(StringBuffer buf, String s){
      if(s == null){
         buf.append("NULL");
      } else{
         buf.append("'");
         buf.append(escapeString(s));
         buf.append("'");
      }
   }

   // Doubles every quote and backslash so the value is safe inside a SQL literal.
   private static String escapeString(String s){
      if(s == null){
         return null;
      }
      // Each pass inserts a second copy of the found character at i and resumes the search at i +
      // 2, past both copies, so the inserted copy is not found again. Example: it's gives i = 2, s
      // becomes it''s, and the search from 4 finds nothing.
      int i = getMinTokenLoc(s, 0); // Location of the first token.
      int j = i + 2; // Search after the next character.
      while(i > -1){
         String sBefore = s.substring(0, i);
         String sAfter = s.substring(i, s.length());
         s = sBefore + s.charAt(i) + sAfter;
         i = getMinTokenLoc(s, j);
         j = i + 2;
      }
      return s;
   }

   /**
    * Returns the index of the first single quote or backslash at or after index, or -1 if there is
    * neither.
    */
   private static int getMinTokenLoc(String s, int index){
      int i = s.indexOf("'", index);
      int j = s.indexOf("\\", index);
      if((i < 0) && (j < 0)){
         return -1;
      } else if((i >= 0) && (j >= 0)){
         return Math.min(i, j);
      }
      return i < 0 ? j : i;
   }
}
