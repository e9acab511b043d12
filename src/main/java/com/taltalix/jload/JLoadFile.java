/*
 * Loads a JLoad descriptor named after `code` (`code` + ".xml") and builds a file-browser table
 * from it. `init` fetches the XML through milstdprotocol, and `initXML` reads the root attributes,
 * the localized Header and the JLoadFunction children into `commands`. `initEntries` asks
 * JLoadManager for the directory listing, keeps the files that `acceptsFilename` allows, adds
 * matching .errs/.errlog companions, sorts them and hands them to one reused JLoadFileTableModel.
 * `commands` being null means nothing is loaded: `init` loads at most once until `refresh` clears
 * it, and a parse failure clears it again so the next call retries.
 */
package com.taltalix.jload;

import com.taltalix.AppContext;
import com.taltalix.BasicTable;
import com.taltalix.NumberRenderer;
import com.taltalix.milstdprotocol;
import com.taltalix.milstring;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class JLoadFile { 

    /**
     * Both the descriptor name passed to milstdprotocol and the error text use this value with
     * ".xml" appended.
     */
    private String code; 
    private String description;
    private String rawJLoadXML;

    /**
     * Read from the DirName attribute; nothing shown here reads it afterwards.
     */
    private String dirName;
    private boolean digitypes;
    private boolean extAll;
    private HashMap ext;

    private String overrideDirectory = null;
    protected String directory;

    /**
     * Doubles as the loaded flag: null until `init` runs and again after `refresh` or a failed
     * parse.
     */
    protected ArrayList commands; 
    /**
     * Filled only by `addInternalCommand`; `refresh` leaves it intact, so these commands outlive
     * XML reloads.
     */
    private ArrayList internalCommands = new ArrayList();

    /**
     * Everything JLoadManager listed for the directory, unfiltered; `getEntry` and
     * `getEntriesWithPrefix` search this list rather than the filtered `entries`.
     */
    private ArrayList allEntries;
    private ArrayList allErrlogEntries;
    private ArrayList entries;  

    private Lang header;


    /**
     * Created on the first `initEntries` and afterwards only updated through `setEntries`, so
     * views holding it keep seeing current data.
     */
    JLoadFileTableModel entryTableModel;

    private static milstring m_String =  milstring.getInstance(); 

    public final static String INDEX = m_String.getString("File");
    public final static String NAME = m_String.getString("Name");
    public final static String TYPE = m_String.getString("Type");
    public final static String BYTE_SIZE = m_String.getString("Size");
    public final static String LAST_MOD = m_String.getString("Last Modified");

    protected final static int INDEX_COL = 0;
    public final static int NAME_COL = 1;
    public final static int TYPE_COL = 2;
    public final static int BYTE_SIZE_COL = 3;
    public final static int LAST_MOD_COL = 4;

    /**
     * The five column weights add up to 1.0 (0.1 + 0.25 + 0.1 + 0.2 + 0.35).
     */
    public final static float INDEX_WT = 0.1f;
    public final static float NAME_WT = 0.25f;
    public final static float TYPE_WT = 0.1f;
    public final static float BYTE_SIZE_WT = 0.2f;
    public final static float LAST_MOD_WT = 0.35f;


    public final static int MAX_COLUMN   = 5;



    /**
     * Column 0, the 1-based index column, is drawn with a NumberRenderer; other columns use the
     * inherited renderer.
     */
    private class JLoadFileTable extends BasicTable {
        NumberRenderer m_NumberRenderer = new NumberRenderer();

        public JLoadFileTable(TableModel newModel) {
            super(newModel);
        }

        public TableCellRenderer getCellRenderer(int row, int column) {
           if (column == 0) 
              return m_NumberRenderer;
           else 
              return super.getCellRenderer(row, column);
        }

    }


    public static class JLoadParseException extends Exception {

        public JLoadParseException(String message) {
            super(message);
        }

        public JLoadParseException(String message, Throwable cause) {
            super(message, cause);
        }

        public JLoadParseException(Throwable cause) {
            super(cause);
        }
    }


    public JLoadFile(String code, String description) {
        this.code = code;
        this.description = description;
    }

    public JLoadFile(String code, String description, String overrideDirectory) {
        this(code, description);   
        this.overrideDirectory = overrideDirectory;
    }

    public void setOverrideDirName(String overrideDirectory) {
        this.overrideDirectory  = overrideDirectory;
    }


   /**
    * With ExtAll set, directories are refused and every other entry is accepted; otherwise the
    * decision falls to the name-based overload, which does not check for directories.
    */
   public boolean acceptsFilename( JLoadManager.Entry entry ) {
       if (extAll) { 
          if (entry.isDirectory())
            return false;
          else 
            return true;
       } else 
         return acceptsFilename(entry.getFilename());
   }

   /**
    * Checks in order: ExtAll, then the text after the last dot against the Ext set, then each
    * loaded command, then each internal command. For "a.b.txt" the suffix is "txt". `ext` must
    * already have been created by `initXML`. While `commands` is null, internal commands are not
    * consulted.
    */
   public boolean acceptsFilename(String filename) {
       if (extAll) 
          return true;

       int idx = filename.lastIndexOf('.');
       if (idx != -1) {
          String suf = filename.substring(idx+1);
          if (ext.containsKey(suf)) 
             return true;
       }

       if (commands == null) { 
           return false;
       }

       JLoadCommand c;
       for (int i = 0; i < commands.size(); i++) {
            c = (JLoadCommand) commands.get(i);
            if (c.acceptsFilename(filename))
               return true;
       }


       for (int i = 0; i < internalCommands.size(); i++) {
            c = (JLoadCommand) internalCommands.get(i);
            if (c.acceptsFilename(filename))
               return true;
       }


       return false;
   }


   public void addInternalCommand(JLoadCommand command) {
       internalCommands.add(command);
   }



   /**
    * Appends suffixes to `r` without duplicates. A non-empty suffix that is already in `r` skips
    * the first branch and goes to the InputFile check. For an InputFile value, the option keys are
    * added as suffixes.
    */
   private void _addSuffixesFromCommands(ArrayList commands, ArrayList r) {
        if (commands == null) 
           return;

        JLoadCommand c;
        for (int i = 0; i < commands.size(); i++) {
            c = (JLoadCommand)commands.get(i);
            ArrayList xvalues = c.getXValues();
            for (int j = 0; j < xvalues.size(); j++) {
               JLoadXValue xval  = (JLoadXValue) xvalues.get(j);
               String suffix = xval.getFileSuffix();
               if (suffix != null && !suffix.equals("") && !r.contains(suffix)) {
                   r.add(suffix);
               } else if (xval.getName().equals("InputFile")) {
                  HashMap options = xval.getOptions();
                  if (options != null) {
                     Iterator iter = options.keySet().iterator();
                     while (iter.hasNext()) { 
                        String k  = (String) iter.next();
                        if (!r.contains(k))
                           r.add(k);
                     }
                  }
               }                    
            }
        }
   }


   /**
    * Does not call `init`, so before loading (or after `refresh`) only the internal commands
    * contribute.
    */
   public ArrayList getAcceptedSuffixes() {
        ArrayList r = new ArrayList();
        _addSuffixesFromCommands(commands, r);
        _addSuffixesFromCommands(internalCommands, r);
        Collections.sort(r);
        return r;
   }

   public String getCode() {
      return code;
   }

   public String getDescription() {
      return description;
   }


   /**
    * Triggers the lazy load, so this can throw on the first call or on the first call after
    * `refresh`.
    */
   public JLoadFileTableModel getEntryTableModel() throws JLoadParseException {
      init();
      return entryTableModel;
   }


   /**
    * Rescans the directory with the already loaded commands and does not re-read the XML.
    */
   public void refreshFiles() {
      initEntries();
   }


   /**
    * Only marks the descriptor as unloaded. The listing and table model stay until the next `init`
    * reloads both.
    */
   public void refresh() {
      commands = null;
   }






   /**
    * Rejoins the lines with newlines before parsing. Attributes that are absent keep their
    * previous values, except that `ext` is recreated empty on every parse.
    */
   private void initXML(Vector file) throws JLoadParseException {

         StringBuffer sb  = new StringBuffer();
         for (int i = 0; i < file.size(); i++) {
            sb.append((String) file.get(i));
            sb.append("\n");
         }

         BufferedReader reader = new BufferedReader(new StringReader(sb.toString()));

         SAXBuilder builder = new SAXBuilder();
         // do not resolve external entities
         builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
         builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         Document xmlDocument;

         try {
            xmlDocument = builder.build(reader);
         }catch (JDOMException e) {
             throw new JLoadParseException("Unable to parse xml\n\n" + e.getMessage(), e);
         }catch (IOException e) {
             throw new JLoadParseException("Unable to parse xml\n\n" + e.getMessage(), e);
         }

         Element jload = xmlDocument.getRootElement();

         Attribute attribute = jload.getAttribute("DirName");

         if (attribute != null) {
            dirName = attribute.getValue();
         }

         attribute = jload.getAttribute("DigiTypes");
         if (attribute != null) {
             if (attribute.getValue().equals("true")) {
                 digitypes = true;
             } else {
                 digitypes = false;
             }
         }

         attribute = jload.getAttribute("Ext");
         ext = new HashMap();

         if (attribute != null) {
            // The Ext value is split on dots, so ".txt.dat" yields the suffixes "txt" and "dat".
            StringTokenizer st = new StringTokenizer(attribute.getValue(), ".");
            while (st.hasMoreTokens()) 
               ext.put(st.nextToken(), null);
         }


         attribute = jload.getAttribute("ExtAll");

         if (attribute != null) {
              if (attribute.getValue().equals("true")) {
                  extAll = true;
              } else { 
                  extAll = false;
              }
         }


         // Header text for the current language replaces the constructor's description. It falls
         // back to "eng" and is null when neither is present. Without a Header element the
         // constructor's description stays.
         List h = jload.getChildren("Header");
         if (h != null && !h.isEmpty()) {
            // Several Header elements can be given, one per lang attribute; `Lang` collects them.
            header = new Lang(h, "Header");
            String l = AppContext.getAppContext().getLanguage();
            description = header.get(l);
         }

         /// read functions  
         List functions = jload.getChildren("JLoadFunction"); 

         // Appends into the list `init` created just before, and each command is built with the
         // effective directory, so an override set before loading is what commands see.
         Iterator iter = functions.iterator();  

         while (iter.hasNext()) {
            Element e = (Element) iter.next();
            commands.add(JLoadCommand.getJLoadCommand(e, this, getDirectory())); 
         } 
   }


   /**
    * Exact match on the filename against the unfiltered listing; returns null before the first
    * `initEntries`.
    */
   public synchronized JLoadManager.Entry getEntry(String name) {

       if (allEntries == null) 
          return null;

       JLoadManager.Entry e;
       for (int i = 0; i < allEntries.size(); i++) {
            e = (JLoadManager.Entry) allEntries.get(i);
            if (e.getFilename().equals(name))
               return e;
       }
       return null;
   }




   /**
    * get all entries, including errlog entries, whose relative name
    * without extension equals the prefix
    */
   public synchronized ArrayList getEntriesWithPrefix(String prefix) {  
      // Compares the relative name up to its last dot, so prefix "run1" matches "run1.dat" but not
      // "run1.a.dat" or a name without a dot. From the errlog listing, only names ending in
      // ".errlog" qualify.
      ArrayList retEntries = new ArrayList();
      JLoadManager.Entry e;
      for (int i = 0; allEntries != null && i < allEntries.size(); i++) {
           e = (JLoadManager.Entry) allEntries.get(i);
           String r = e.getRelFilename();
           int d = r.lastIndexOf(".");
           if (d != -1 && r.substring(0, d).equals(prefix)) {
                 retEntries.add(e);
           }
      } 

      for (int i = 0; allErrlogEntries != null && i < allErrlogEntries.size(); i++) {
           e = (JLoadManager.Entry) allErrlogEntries.get(i);
           String r = e.getRelFilename();
           if (r.endsWith(".errlog")) {
               int d = r.lastIndexOf(".");
               if (d != -1 && r.substring(0, d).equals(prefix)) {
                  retEntries.add(e);
                }
            
           } 
      }

      return retEntries;
   }


    /**
     * The override, if set, wins and is used as given. The loaded directory always ends in "/"
     * because `init` appends one.
     */
    public String getDirectory() {
       if (overrideDirectory != null)
          return overrideDirectory;

       return directory;
    }

    public boolean isDigiTypes() throws JLoadParseException {
       init();
       return digitypes;
    }



    /**
     * Works in three passes. Accepted entries go in first. Rejected .errs/.errlog files whose
     * stripped name starts some accepted filename are added next. Then entries from the separate
     * "errlog" listing are matched on relative names.
     */
    protected synchronized void initEntries() { 

       allEntries =  JLoadManager.getJLoadManager().getJLoadFileEntries(getDirectory());

       if (allEntries == null) { 
          entries = new ArrayList();
       } else {  

           entries = new ArrayList ();
           ArrayList discard = new ArrayList();
           JLoadManager.Entry entry;

           for (int i = 0; i < allEntries.size(); i++) {
                entry = (JLoadManager.Entry) allEntries.get(i);
                if (acceptsFilename(entry)) {
                    entries.add(entry);
                } else { 
                     discard.add(entry);
                }
           } 

           //
           // find errs files 
           //  add entry to entries. 
           //
            
           for (int i = 0; i < discard.size(); i++) {
                // Only entries already accepted are matched against; an .errs file added here is
                // never a match target for later rejects.
                JLoadManager.Entry e = (JLoadManager.Entry) discard.get(i);

                // may be .errs or .errlog
                String s = null;

                if (e.getFilename().endsWith(".errs")) {
                     s = e.getFilename();
                     // "run1.errs" becomes "run1.", which matches "run1.dat" but not "run10.dat",
                     // because the dot is kept.
                     s = s.substring(0, s.length() - 4); // strip "errs", keeping the dot
                } else if (e.getFilename().endsWith(".errlog")) {
                       // Every rejected .errlog is marked as a test result here, whether or not a
                       // matching entry is found below.
                       e.setTesting(true); 
                       s = e.getFilename();
                       s = s.substring(0, s.length() - 6); // strip "errlog", keeping the dot
                }
               
                // if results have prefix as things in entries vector
                // add to errs to finished list. 
       
                if (s != null) {
                    for (int j = 0; j < entries.size(); j++) {
                         JLoadManager.Entry f = (JLoadManager.Entry) entries.get(j);
                         if (f.getFilename().startsWith(s)) {
                              entries.add(e);
                              // Stops at the first match so a companion is added once even if
                              // several entries share the prefix.
                              break;
                         }
                    }
                }

           }

           // handle testing files

           allErrlogEntries = JLoadManager.getJLoadManager().getJLoadFileEntries("errlog");

           for (int i = 0; allErrlogEntries != null && i < allErrlogEntries.size(); i++) {
                JLoadManager.Entry e = (JLoadManager.Entry) allErrlogEntries.get(i);

                String s = null;


                if (e.getFilename().endsWith(".errlog")) {
                    s = e.getRelFilename();
                    s = s.substring(0, s.length() - 6); // strip "errlog", keeping the dot
                
                    for (int j = 0; j < entries.size(); j++) {
                         JLoadManager.Entry f = (JLoadManager.Entry) entries.get(j);
                         if (f.getRelFilename().startsWith(s)) {
                              entries.add(e);
                              break;
                         }
                    }
                }
           }
       }

       // Requires the entries to be mutually Comparable; the table model then applies its own
       // column sort on top.
       Collections.sort(entries);

       if (entryTableModel == null) 
             entryTableModel = new JLoadFileTableModel( entries);
       else 
             entryTableModel.setEntries(entries);
    }


    /**
     * Creates `commands` before parsing because `initXML` appends into it. On any
     * JLoadParseException, `commands` is reset to null so the next call loads again instead of
     * returning a half-built list.
     */
    protected void init() throws JLoadParseException {
       try {  
          if (commands != null)
            return;

          commands = new ArrayList();

          // The returned map supplies the XML lines under "xmlfile", parser messages under
          // "XMLParsingError" and the directory under "dirFullPath".
          Map map = milstdprotocol.getJLoadFile(code + ".xml");

          Vector file = (Vector) map.get("xmlfile");  
          Vector error = (Vector) map.get("XMLParsingError");  

          // A reported parsing error stops loading before the directory or XML is used. Each
          // message is appended on its own line.
          if (error != null) {
                StringBuffer sb = new StringBuffer(m_String.getString("Error Parsing JLoad file jload."));
                sb.append(this.code);
                sb.append(".xml");
                for (int i = 0; i < error.size(); i++) {
                    sb.append(error.get(i));
                    sb.append("\n");
                }                    

                throw new JLoadParseException(sb.toString());    
          } 

          directory = (String) map.get("dirFullPath"); 

          // Normalizing the trailing slash lets callers append filenames directly.
          if (!directory.endsWith("/"))
            directory = directory + "/";


          initXML(file);
          // The listing needs the commands just parsed, because `acceptsFilename` consults them.
          initEntries();
       }catch (JLoadParseException e) {
             commands = null;
             throw e;      
       }
    }



    public ArrayList getCommands() throws JLoadParseException {  
        init();
        return commands;             
    }

    /**
     * Maps a language code to the text of one element per language. An element without a lang
     * attribute is stored as "eng", and a later element for the same language replaces an earlier
     * one.
     */
    public static class Lang {
        private String tagName;

        /**
         * the language => content
         */
        protected HashMap langs = new HashMap();

        protected Lang(List els, String tagName) {
            Iterator iter = els.iterator();
            Element e;
            Attribute attribute;
            String lang;
            String content;

            this.tagName = tagName; 

            while (iter.hasNext()) {
                e = (Element) iter.next();
                attribute = e.getAttribute("lang"); 
                if (attribute == null) 
                    lang = "eng";
                else 
                    lang = attribute.getValue();
                
                content = e.getText();
                langs.put(lang, content);
            }        
        }

        /**
         * Rebuilds one element per stored language; their order follows HashMap iteration, not the
         * order in the source XML.
         */
        protected List getElements() {
            ArrayList result = new ArrayList();
            Iterator iter = langs.keySet().iterator();
            while (iter.hasNext()) {
                Element element = new Element(tagName);
                String key = (String)iter.next();
                element.setAttribute("lang", key);
                element.setText((String)langs.get(key));
                result.add(element);
            }
            return result;
        }

        /**
         * Falls back to "eng" and returns null if that is also missing.
         */
        String get(String lang) {
            String s = (String) langs.get(lang);
            if (s == null) {
                s = (String) langs.get("eng");
            } 
            return s;
        }

        /**
         * Uses the application's current language; a null language goes straight to "eng".
         */
        String get() {
            String lang = AppContext.getAppContext().getLanguage();
            if (lang == null) 
               return (String) langs.get("eng");
            else    
               return get(lang);           
        }
    }
}
