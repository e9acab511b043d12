/*
 * Generates the HTML search-form files for one account: a simple page, an advanced page, and three
 * small fragment templates that are each written twice, once under a simple name and once under an
 * advanced name. main hands its arguments to MFCreateUtil for setup. create() then builds a search
 * map for every account ID the account map lists, stores them in a static table, and keeps the one
 * for MFCreateUtil's current account ID. That map's category list drives both pages: each category
 * adds a marker to the category strip and a cell to a resource grid three columns wide. Pages are
 * assembled in StringBuffers as markup holding marker comments such as <!--{name}--> or
 * <!--{name:target}-->, and MFCreateUtil.writeWebForm writes each page into the screens directory.
 */
package com.taltalix.metafind;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

/**
 * Instances are made only through create(), because the constructor is private; main drives the
 * whole generation run.
 */
public class MFCreateSearchWebForm 
{
   /**
    * Shared log4j logger; main gives it a console setup through BasicConfigurator before anything
    * is logged.
    */
   private static Logger mLog = Logger.getLogger(MFCreateSearchWebForm.class.getName());	
   /**
    * Output file names passed to MFCreateUtil.writeWebForm; each SIMPLE_ name has an ADVANCED_
    * twin, and the three fragment templates are written under both.
    */
   private static final String SIMPLE_WEBFORM                = "MFSimpleSearch.html";
   private static final String SIMPLE_RESOURCEGROUP_WEBFORM  = "MFSimpleSearchResourceGroup.html";
   private static final String SIMPLE_RESOURCE_WEBFORM       = "MFSimpleSearchResource.html";
   private static final String SIMPLE_CATEGORY_WEBFORM       = "MFSimpleSearchCategory.html";
   private static final String ADVANCED_WEBFORM              = "MFAdvancedSearch.html";
   private static final String ADVANCED_RESOURCEGROUP_WEBFORM= "MFAdvancedSearchResourceGroup.html";
   private static final String ADVANCED_RESOURCE_WEBFORM     = "MFAdvancedSearchResource.html";
   private static final String ADVANCED_CATEGORY_WEBFORM     = "MFAdvancedSearchCategory.html";
   /**
    * Loaded lazily by getAccountsByID and then kept for the life of the class, so later instances
    * reuse the first account map.
    */
   private static MFAccountMap mAccountMap = null;
   /**
    * Search maps keyed by account ID string and shared by all instances; an entry can hold null
    * when MFSearchMap.create found nothing for that account.
    */
   private static HashMap mSearchMaps = new HashMap();
   private static HashMap mProfileMaps = new HashMap();
   /**
    * Filled once per instance by createSearchMaps; it is an empty list when no account map is
    * available.
    */
   private List mAllAccountIDs = null;
   /**
    * The map for the current account, or null when that account has no entry or its entry is null;
    * create() rejects the instance in that case.
    */
   private MFSearchMap mSearchMap = null;
   /**
    * These three flags are passed unchanged as the last three arguments of MFSearchMap.create for
    * every account.
    */
   private boolean mFromDisk = true;
   private boolean mUpdateMap = false;
   private boolean mReadConfig = false;

   /**
    * Construction order matters, because the lookup of the current account reads the static table
    * that createSearchMaps has just filled.
    */
   private MFCreateSearchWebForm()
   {
      // Builds maps for all accounts, not only the current one; the boolean result is not checked
      // here, and an empty account list just leaves the lookup below returning null.
      this.createSearchMaps();
      // The key is whatever MFCreateUtil reports, so MFCreateUtil.initialize must already have run
      // for this to find anything.
      this.mSearchMap = this.getSearchMapByAccountID(MFCreateUtil.getAccountID());
   }
  
   /**
    * May return null; create() is the only place here that screens for that.
    */
   public MFSearchMap getSearchMap()
   {
      return this.mSearchMap;
   }
   
   /**
    * Returns a usable instance only when the current account has a search map with a non-null
    * category list; otherwise it logs the reason and returns null, and main then stops without
    * writing files.
    */
   public static MFCreateSearchWebForm create()
   {
      MFCreateSearchWebForm mfSearchWebForm = new MFCreateSearchWebForm();
      // Covers both an account missing from the table and one whose stored map is null, because
      // HashMap.get returns null either way.
      if (mfSearchWebForm.getSearchMap() == null)
      {
         mLog.error("no searchmap for " + MFCreateUtil.getAccountID());
         mfSearchWebForm = null;
      }
      else
      {
         // A null category list is rejected, but an empty list is accepted and still yields pages
         // with only the Default resource group.
         if (mfSearchWebForm.getSearchMap().getCategories() == null)
         {
            mLog.error("no categories in searchmap for" + MFCreateUtil.getAccountID());
            mfSearchWebForm = null;
         }
      }
      
      // A non-null result guarantees that getSearchMap().getCategories() is non-null, which main
      // relies on when it iterates the categories three times.
      return mfSearchWebForm;
   }
   
   
   /**
    * Command-line entry point: sets up logging and MFCreateUtil, obtains the search map, checks
    * the output directory, then writes the eight files in this order: the simple page, the simple
    * fragments, the advanced page, the advanced fragments.
    */
   public static void main(String[] args)
   {
      String className;
      boolean rtn;
      
      // Only the argument count is checked here; a null array or fewer than three entries prints
      // the usage text and returns. Interpreting the arguments, including the optional ones, is
      // left to MFCreateUtil.initialize.
      if (args == null || (args.length < 3))
      {
         System.out.println("Usage: sAccountID $ICE_HOME $MUSE_HOME $IIIDB htmlDir [mildataHost] [mildataPort]");
         System.out.println("       IIIDB defaults to /iiidb");
         System.out.println("       htmlDir defaults to /http");
         System.out.println("       if output files are on a remote server ");
         System.out.println("       mildataHost is the resolvable name of the host");
         System.out.println("       mildataPort is the port that milwsdata is running");
      }
      else
      {
         // Logging is set up before initialize so that messages from MFCreateUtil setup are also
         // printed.
         BasicConfigurator.configure();
         className = MFCreateSearchWebForm.class.getName();
         // The class name is passed together with the raw args, and the boolean result gates
         // everything that follows.
         rtn = MFCreateUtil.initialize(className, args);
         // The settings are dumped even when initialize reported failure, which shows what was
         // parsed before the run stops.
         MFCreateUtil.dump();			
      	
         if (!rtn)
         {
            mLog.fatal("...Application NOT initialized successfully");
         }
         else
         {
            mLog.info("Generating Search Web Forms for " + MFCreateUtil.getAccountID());
            
            // create() reads the account ID that initialize just set, so this call has to come
            // after the successful initialize.
            MFCreateSearchWebForm mfSearchWebForm = MFCreateSearchWebForm.create();

            if (mfSearchWebForm == null)
            {
               mLog.fatal("mfrpro.xml was not created");
               mLog.fatal("...Application NOT initialized successfully");
            }
            else
            {
               // All eight files are written into this directory.
               String sScreensDir = MFCreateUtil.getScreensDirectory();
            
               // On a remote host the local directory check is skipped and the writes go ahead
               // anyway. Locally, a false result from checkDirExists stops the run before any file
               // is written.
               if ((MFCreateUtil.isRemoteHost() != true)
                   && (MFCreateUtil.checkDirExists(sScreensDir) != true))
               {
                  mLog.fatal("directory did not exist or could not be created");
                  mLog.fatal("...Application NOT initialized successfully");
               }
               else
               {
                  // setup the category template
                  //
                  StringBuffer categoryWebForm = new StringBuffer();
		            
                  // Category fragment: one table cell holding the generic mfcategory marker with
                  // no target name. The same string is later written as both the simple and the
                  // advanced category template.
                  categoryWebForm.append("<td class=\"mfCategory\">" +
                                         "<!--{mfcategory}-->" +
                                         "</td>\n");

                  // setup the resource template
                  //
                  StringBuffer resourceWebForm = new StringBuffer();

                  // Resource fragment: one row with one cell holding the mfresource marker.
                  resourceWebForm.append("<tr>\n");
                  resourceWebForm.append("<td class=\"mfResource\">" +
                                         "<!--{mfresource}-->" +
                                         "</td>\n");
                  resourceWebForm.append("</tr>\n");

                  // setup the resource group template
                  //
                  StringBuffer resourceGroupWebForm = new StringBuffer();
                  
                  // Resource-group fragment: a heading row with the mfcategory marker over a row
                  // holding the mfresources marker, wrapped in an inner table.
                  resourceGroupWebForm.append("<tr valign=\"top\">\n");
                  resourceGroupWebForm.append("<table>\n");
                  resourceGroupWebForm.append("<tr><th colspan=\"2\">" + "<!--{mfcategory}-->" + "</th> </tr>\n");
                  resourceGroupWebForm.append("<tr> <!--{mfresources}--> </tr>\n");
                  resourceGroupWebForm.append("</table>\n");
                  resourceGroupWebForm.append("</tr>\n");
                                                      
                  // setup the search web form (a simple UI)
                  //
                  StringBuffer simpleWebForm = new StringBuffer();

                  // Simple page, from top to bottom: the logo, the action links with the title,
                  // the error message, the search box, the other tools, a spacer, the category
                  // strip, the resource grid and the bottom logo.
                  simpleWebForm.append("<!--{mftoplogo}-->\n");
                  
                  simpleWebForm.append("<div>\n");
                  simpleWebForm.append("<span class=\"mfSearchFormActions\">");
                  simpleWebForm.append("<!--{mfrethome}-->\n");
                  simpleWebForm.append("<!--{mfret2cat}-->\n");
                  simpleWebForm.append("</span>");
                  // The page title is fixed text; only the marker comments vary from account to
                  // account.
                  simpleWebForm.append("<span class=\"mfPageTitle\">Research Pro Simple Search</span>\n");
                  simpleWebForm.append("</div>\n");
                  simpleWebForm.append("<div> <!--{mferrmsg}--> </div><br />\n");
                  
                  // Rounded box: four b1t..b4t bars above the content and four b4b..b1b bars below
                  // it in reverse order. The same frame is repeated for every box on both pages.
                  simpleWebForm.append("<div class=\"mfSearchTools\">\n");
                  simpleWebForm.append("<b class=\"top\">\n");
                  simpleWebForm.append("<b class=\"b1t\"></b>\n");
                  simpleWebForm.append("<b class=\"b2t\"></b>\n");
                  simpleWebForm.append("<b class=\"b3t\"></b>\n");
                  simpleWebForm.append("<b class=\"b4t\"></b>\n");
                  simpleWebForm.append("</b>\n");
                  simpleWebForm.append("<div class=\"mfSearchToolsContent\">\n");
                  // The simple form has a single term with one index selector, unlike the three
                  // terms of the advanced form.
                  simpleWebForm.append("<span class=\"mfSearchToolsLabel\"> Search for:&nbsp; <!--{mfsearchterm}-->\n");
                  simpleWebForm.append("as <!--{mfsearchindex}--></span>\n");
                  simpleWebForm.append("<span class=\"mfSearch\"><!--{mfsearch}--></span>\n");
                  simpleWebForm.append("</div>\n");
                  simpleWebForm.append("<b class=\"bottom\">\n");
                  simpleWebForm.append("<b class=\"b4b\"></b>\n");
                  simpleWebForm.append("<b class=\"b3b\"></b>\n");
                  simpleWebForm.append("<b class=\"b2b\"></b>\n");
                  simpleWebForm.append("<b class=\"b1b\"></b>\n");
                  simpleWebForm.append("</b>\n");
                  simpleWebForm.append("</div>\n");
                  simpleWebForm.append("<!-- end search tools -->\n");

                  // In the simple page the other-tools box comes after the search box and carries
                  // the link to the advanced form; the advanced page puts this box first.
                  simpleWebForm.append("<div class=\"mfOtherTools\">\n");
                  simpleWebForm.append("<b class=\"top\">\n");
                  simpleWebForm.append("<b class=\"b1t\"></b>\n");
                  simpleWebForm.append("<b class=\"b2t\"></b>\n");
                  simpleWebForm.append("<b class=\"b3t\"></b>\n");
                  simpleWebForm.append("<b class=\"b4t\"></b>\n");
                  simpleWebForm.append("</b>\n");
                  simpleWebForm.append("<div class=\"mfOtherToolsContent\">\n");                  
                  simpleWebForm.append("<div class=\"mfLanguage\">\n");
                  simpleWebForm.append("<span class=\"mfLabel\">Select language: <!--{mflanguage}--> </span>\n");
                  simpleWebForm.append("</div>\n");
                  simpleWebForm.append("<span class=\"mfPadding\"><!--{mfadvsearchlink}--></span>\n");
                  simpleWebForm.append("<span><!--{mfhelp}--></span>\n");
                  simpleWebForm.append("<div class=\"mfPageLimit\">\n");
                  simpleWebForm.append("<span class=\"mfLabel\"> Return <!--{mfpagelimit}--> per page </span>\n");
                  simpleWebForm.append("</div>\n");
                  simpleWebForm.append("</div>\n");                  
                  simpleWebForm.append("<b class=\"bottom\">\n");
                  simpleWebForm.append("<b class=\"b4b\"></b>\n");
                  simpleWebForm.append("<b class=\"b3b\"></b>\n");
                  simpleWebForm.append("<b class=\"b2b\"></b>\n");
                  simpleWebForm.append("<b class=\"b1b\"></b>\n");
                  simpleWebForm.append("</b>\n");
                  simpleWebForm.append("</div>\n");                 
                  simpleWebForm.append("<!-- end of other tools -->\n");

                  // Fixed vertical spacing: ten breaks here, against twelve on the advanced page.
                  simpleWebForm.append("<br /><br /><br /><br /><br /><br /><br /><br /><br /><br />\n");

                  simpleWebForm.append("<div>\n");
                  simpleWebForm.append("<span class=\"mfSearchFormActions\">");
                  simpleWebForm.append("<!--{mffavsgroup}-->\n");
                  simpleWebForm.append("<!--{mfclear}-->\n");
                  simpleWebForm.append("</span>\n");
                  simpleWebForm.append("<span class=\"mfLabel\">Search by Category</span><br />\n");
                  simpleWebForm.append("</div>\n");
                  
                  simpleWebForm.append("<br />");
                  
                  simpleWebForm.append("<div>\n");                  
                  // One marker per category, named mfcategory:targetName, in list order. Unlike
                  // the resource grid below, this strip does not skip the AllSources category.
                  ListIterator catIter = mfSearchWebForm.getSearchMap().getCategories().listIterator();
                  while (catIter.hasNext())
                  {
                     MFCategory category = (MFCategory) catIter.next();
                     simpleWebForm.append("<span class=\"mfCategory\"> " + 
                                          "<!--{mfcategory:" + category.getTargetName() + "}-->  </span>\n");
                  }
                  simpleWebForm.append("</div>\n");

                  simpleWebForm.append("<br />\n");                  
                  simpleWebForm.append("<div class=\"mfLabel\">Search by Resource</div>\n");                                    
                  simpleWebForm.append("<br />");
                 
                  // Resource grid: each cell is an inner table holding a category display name and
                  // a resource-group marker for one category.
                  simpleWebForm.append("<table class=\"mfResourceTable\">\n");                  
                  
                  // A fresh iterator is needed because the strip loop above has used up the
                  // previous one.
                  catIter = mfSearchWebForm.getSearchMap().getCategories().listIterator();
                  int columnCounter = 0;
                  // The first row is opened here unconditionally, because the Default cell written
                  // next always takes its first column.
                  simpleWebForm.append("<tr>\n");
                  // categorydisplayname should only be used with resources not
                  // under any category.
                  simpleWebForm.append("<td class=\"mfResourceGroup\">\n"); 
                  simpleWebForm.append("<table>\n");      
                  // The Default cell uses the literal target name "Default" in place of a category
                  // from the map.
                  simpleWebForm.append("<tr><th class=\"mfCategory\"><!--{mfcategorydisplayname:Default}--></th></tr>\n");
                  simpleWebForm.append("<!--{mfresourcegrouponly:Default}-->\n");                  
                  simpleWebForm.append("</table>\n");
                  simpleWebForm.append("</td>\n");
                  // The Default cell counts as one column, so at most two categories share its
                  // row.
                  columnCounter++;                  
                  // Lays out resource groups three to a row, with the Default cell already filling
                  // the first column of the first row. Example: categories A, B, C, D give a first
                  // row of Default, A, B, which is closed when the counter reaches 3 and is reset
                  // to 0. The second row holds C and D and is closed by the </tr> after the loop.
                  // A "<tr>" is opened only before a cell is written while the counter is 0.
                  while (catIter.hasNext())
                  {                     
                     MFCategory category = (MFCategory) catIter.next();
                     // AllSources gets no cell in the grid, and because continue comes before the
                     // increment, a skipped entry takes no column.
                     if(category.getTargetName().equals("AllSources")){
                        continue;
                     }
                     // A row is opened only when the previous one was closed, so the counter goes
                     // 0 to 3 within each row.
                     if (columnCounter == 0)
                     {
                        simpleWebForm.append("<tr>\n");
                     }
                     columnCounter++;  
                     simpleWebForm.append("<td class=\"mfResourceGroup\">\n"); 
                     simpleWebForm.append("<table>\n");
                     simpleWebForm.append("<tr><th class=\"mfCategory\"><!--{mfcategorydisplayname:" + category.getTargetName() + "}--></th></tr>\n");
                     simpleWebForm.append("<!--{mfresourcegrouponly:" + category.getTargetName() + "}-->\n");
                     simpleWebForm.append("</table>\n");
                     simpleWebForm.append("</td>\n");
                     // Closing at exactly three resets the counter to 0. Example: Default plus
                     // categories A, B, C, D, E gives rows (Default, A, B) and (C, D, E); the
                     // counter ends at 0, so no extra closing tag is written.
                     if(columnCounter == 3){
                        
                        simpleWebForm.append("</tr>\n");
                        columnCounter = 0;
                     }
                  }
                  // Closes a partly filled last row. With no categories, or with only AllSources,
                  // the counter stays at 1 and this closes the row holding the single Default
                  // cell.
                  if(columnCounter != 0){ 
                     simpleWebForm.append("</tr>\n");                     
                  }
                  simpleWebForm.append("</table>\n");                     

                  simpleWebForm.append("<br />\n");                  
                       
                  simpleWebForm.append("<!--{mfbotlogo}-->\n");                 
                       
                  // The simple page and its three fragments are written before the advanced page
                  // is built. The fragment buffers stay unchanged and are written again below.
                  MFCreateUtil.writeWebForm(simpleWebForm.toString(), 
                                            MFCreateSearchWebForm.SIMPLE_WEBFORM, 
                                            sScreensDir);

                  // The shared category template is saved under the simple name here and under the
                  // advanced name later.
                  MFCreateUtil.writeWebForm(categoryWebForm.toString(), 
                                            MFCreateSearchWebForm.SIMPLE_CATEGORY_WEBFORM, 
                                            sScreensDir);

                  MFCreateUtil.writeWebForm(resourceWebForm.toString(), 
                                            MFCreateSearchWebForm.SIMPLE_RESOURCE_WEBFORM, 
                                            sScreensDir);
                                            
                  // The resource-group fragment ends the simple set of four files.
                  MFCreateUtil.writeWebForm(resourceGroupWebForm.toString(), 
                                            MFCreateSearchWebForm.SIMPLE_RESOURCEGROUP_WEBFORM, 
                                            sScreensDir);
                  // setup the search web form (a complex UI)
                  //
                  StringBuffer advancedWebForm = new StringBuffer();

                  // Advanced page: the same header, strip, grid and logo layout as the simple
                  // page, but with three search terms, boolean connectors and a link back to the
                  // simple form.
                  advancedWebForm.append("<!--{mftoplogo}-->\n");
                  
                  advancedWebForm.append("<div>\n");
                  advancedWebForm.append("<span class=\"mfSearchFormActions\">");
                  advancedWebForm.append("<!--{mfrethome}-->\n");
                  advancedWebForm.append("<!--{mfret2cat}-->\n");
                  advancedWebForm.append("</span>");
                  advancedWebForm.append("<span class=\"mfPageTitle\">Research Pro Advanced Search</span>\n");
                  advancedWebForm.append("</div>\n");
                  advancedWebForm.append("<div> <!--{mferrmsg}--> </div><br />\n");
 
                  // Here the other-tools box comes before the search box, the reverse of the
                  // simple page, and its links are wrapped in their own div.
                  advancedWebForm.append("<div class=\"mfOtherTools\">\n");
                  advancedWebForm.append("<b class=\"top\">\n");
                  advancedWebForm.append("<b class=\"b1t\"></b>\n");
                  advancedWebForm.append("<b class=\"b2t\"></b>\n");
                  advancedWebForm.append("<b class=\"b3t\"></b>\n");
                  advancedWebForm.append("<b class=\"b4t\"></b>\n");
                  advancedWebForm.append("</b>\n");
                  advancedWebForm.append("<div class=\"mfOtherToolsContent\">\n");                  
                  advancedWebForm.append("<div class=\"mfLanguage\">\n");
                  advancedWebForm.append("<span class=\"mfLabel\">Select language: <!--{mflanguage}--> </span>\n");
                  advancedWebForm.append("</div>\n");
                  
                  advancedWebForm.append("<div>\n");
                  advancedWebForm.append("<span class=\"mfPadding\"><!--{mfsimplesearchlink}--></span>\n");
                  advancedWebForm.append("<span><!--{mfhelp}--></span>\n");
                  advancedWebForm.append("</div>\n");
                  
                  advancedWebForm.append("<div class=\"mfPageLimit\">\n");
                  advancedWebForm.append("<span class=\"mfLabel\"> Return <!--{mfpagelimit}--> per page </span>\n");
                  advancedWebForm.append("</div>\n");
                  advancedWebForm.append("</div>\n");                  
                  advancedWebForm.append("<b class=\"bottom\">\n");
                  advancedWebForm.append("<b class=\"b4b\"></b>\n");
                  advancedWebForm.append("<b class=\"b3b\"></b>\n");
                  advancedWebForm.append("<b class=\"b2b\"></b>\n");
                  advancedWebForm.append("<b class=\"b1b\"></b>\n");
                  advancedWebForm.append("</b>\n");
                  advancedWebForm.append("</div>\n");                 
                  advancedWebForm.append("<!-- end other tools  -->\n");
                  
                  advancedWebForm.append("<div class=\"mfSearchTools\">\n");
                  advancedWebForm.append("<b class=\"top\">\n");
                  advancedWebForm.append("<b class=\"b1t\"></b>\n");
                  advancedWebForm.append("<b class=\"b2t\"></b>\n");
                  advancedWebForm.append("<b class=\"b3t\"></b>\n");
                  advancedWebForm.append("<b class=\"b4t\"></b>\n");
                  advancedWebForm.append("</b>\n");
                  advancedWebForm.append("<div class=\"mfSearchToolsContent\">\n");
                  advancedWebForm.append("<span class=\"mfSearchToolsLabel\">Search for: </span><br />\n");
                  // Terms 1 and 2 each carry an mfboolean marker after their index selector. Term
                  // 3 has none, so there are two connectors among three terms.
                  advancedWebForm.append("<span class=\"mfSearchToolsLabel\"><!--{mfsearchterm1}--> as\n");
                  advancedWebForm.append("<!--{mfsearchindex1}-->\n");
                  advancedWebForm.append("<!--{mfboolean1}-->\n");
                  advancedWebForm.append("</span><br />\n");
                  advancedWebForm.append("<span class=\"mfSearchToolsLabel\"><!--{mfsearchterm2}--> as\n");
                  advancedWebForm.append("<!--{mfsearchindex2}-->\n");
                  advancedWebForm.append("<!--{mfboolean2}-->\n");
                  advancedWebForm.append("</span><br />\n");
                  // Last term row: a search term and its index only.
                  advancedWebForm.append("<span class=\"mfSearchToolsLabel\"><!--{mfsearchterm3}--> as\n");
                  advancedWebForm.append("<!--{mfsearchindex3}-->\n");
                  advancedWebForm.append("</span>\n");
                  advancedWebForm.append("<div>\n");
                  advancedWebForm.append("<span class=\"mfSearchRight\"><!--{mfsearch}--></span>\n");
                  advancedWebForm.append("<span class=\"mfSearchToolsLabel\">Construct search as: </span> <br/>\n");
                  // Holds the marker for how the three terms are grouped by the booleans, next to
                  // the search button.
                  advancedWebForm.append("<span class=\"mfBooleanText\"><!--{mfbooleanorder}--></span>\n");
                  advancedWebForm.append("</div>\n");                  
                  advancedWebForm.append("</div>\n");
                  advancedWebForm.append("<b class=\"bottom\">\n");
                  advancedWebForm.append("<b class=\"b4b\"></b>\n");
                  advancedWebForm.append("<b class=\"b3b\"></b>\n");
                  advancedWebForm.append("<b class=\"b2b\"></b>\n");
                  advancedWebForm.append("<b class=\"b1b\"></b>\n");
                  advancedWebForm.append("</b>\n");
                  advancedWebForm.append("</div>\n");                   
                  advancedWebForm.append("<!-- end search tools -->\n");

                  advancedWebForm.append("<br /><br /><br /><br /><br /><br /><br /><br /><br /><br /><br /><br />\n");

                  advancedWebForm.append("<div>\n");
                  advancedWebForm.append("<span class=\"mfSearchFormActions\">");
                  advancedWebForm.append("<!--{mffavsgroup}-->\n");
                  advancedWebForm.append("<!--{mfclear}-->\n");
                  advancedWebForm.append("</span>\n");
                  advancedWebForm.append("<span class=\"mfLabel\">Search by Category</span><br />\n");
                  advancedWebForm.append("</div>\n");
                  
                  advancedWebForm.append("<br />");
                  
                  advancedWebForm.append("<div>\n");                  
                  // A third iterator over the same categories; the strip again lists every
                  // category, AllSources included.
                  catIter = mfSearchWebForm.getSearchMap().getCategories().listIterator();
                  while (catIter.hasNext())
                  {
                     MFCategory category = (MFCategory) catIter.next();
                     advancedWebForm.append("<span class=\"mfCategory\"> " + 
                                          "<!--{mfcategory:" + category.getTargetName() + "}-->  </span>\n");
                  }
                  advancedWebForm.append("</div>\n");

                  advancedWebForm.append("<br />\n");                  
                  advancedWebForm.append("<div class=\"mfLabel\">Search by Resource</div>\n");                                    
                  advancedWebForm.append("<div>\n");   
                 
                  // Restarts the iteration for the advanced grid, which follows the same
                  // three-per-row rules as the simple grid.
                  catIter = mfSearchWebForm.getSearchMap().getCategories().listIterator();
                  // The counter still holds its value from the simple grid, so it must be reset
                  // here; otherwise the Default cell could be counted into a wrong column and rows
                  // would open or close in the wrong places.
                  columnCounter = 0;
                  advancedWebForm.append("<table class=\"mfResourceTable\">\n");
                  advancedWebForm.append("<tr>\n");                  
                  // categorydisplayname should only be used with resources not
                  // under any category. 
                  advancedWebForm.append("<td class=\"mfResourceGroup\">\n"); 
                  advancedWebForm.append("<table>\n");                  
                  advancedWebForm.append("<tr><th class=\"mfCategory\"><!--{mfcategorydisplayname:Default}--></th></tr>\n");
                  advancedWebForm.append("<!--{mfresourcegrouponly:Default}-->\n");                  
                  advancedWebForm.append("</table>\n");
                  advancedWebForm.append("</td>\n");
                  // Default again takes the first column of the first row, which leaves room for
                  // two categories beside it.
                  columnCounter++;
                  while (catIter.hasNext())
                  {                    
                     MFCategory category = (MFCategory) catIter.next();
                     // The same AllSources skip as in the simple grid, so both pages show the same
                     // set of resource groups.
                     if(category.getTargetName().equals("AllSources")){
                        continue;
                     }
                     if (columnCounter== 0)
                     {
                        advancedWebForm.append("<tr>\n");
                     }
                     columnCounter++;
                     advancedWebForm.append("<td class=\"mfResourceGroup\">\n"); 
                     advancedWebForm.append("<table>\n");
                     advancedWebForm.append("<tr><th class=\"mfCategory\"><!--{mfcategorydisplayname:" + category.getTargetName() + "}--></th></tr>\n");
                     advancedWebForm.append("<!--{mfresourcegrouponly:" + category.getTargetName() + "}-->\n");
                     advancedWebForm.append("</table>\n");
                     advancedWebForm.append("</td>\n");
                     if(columnCounter == 3 )
                     {
                        advancedWebForm.append("</tr>\n");
                        columnCounter = 0;
                     }
                  }
                  // Closes a partly filled last row; when the last row ended at exactly three
                  // cells, the counter is already 0 and no tag is added.
                  if(columnCounter != 0)
                  {
                     advancedWebForm.append("</tr>\n");                  
                  }
                  advancedWebForm.append("</table>\n");                     
                  
                  advancedWebForm.append("<br />\n");                  
                      
                  advancedWebForm.append("<!--{mfbotlogo}-->\n");                  
                      
                  // Writes the advanced page, then the same three fragment strings under their
                  // advanced names.
                  MFCreateUtil.writeWebForm(advancedWebForm.toString(), 
                                            MFCreateSearchWebForm.ADVANCED_WEBFORM, 
                                            sScreensDir);
                                            
                  // Same content as SIMPLE_CATEGORY_WEBFORM.
                  MFCreateUtil.writeWebForm(categoryWebForm.toString(), 
                                            MFCreateSearchWebForm.ADVANCED_CATEGORY_WEBFORM, 
                                            sScreensDir);
                  
                  MFCreateUtil.writeWebForm(resourceWebForm.toString(), 
                                            MFCreateSearchWebForm.ADVANCED_RESOURCE_WEBFORM, 
                                            sScreensDir);
                  
                  MFCreateUtil.writeWebForm(resourceGroupWebForm.toString(), 
                                            MFCreateSearchWebForm.ADVANCED_RESOURCEGROUP_WEBFORM, 
                                            sScreensDir);
               }
            }
         }
      }
      
   }

   /**
    * Fills the shared static table with one entry for each ID the account map lists, and returns
    * true when at least one ID was processed. A null map is still stored, so a failed account and
    * an account missing from the table look the same to later lookups.
    */
   private boolean createSearchMaps()
   {
      MFSearchMap       srchMap;
      boolean           rtn = false;
      
      // The account list is fetched only once per instance; a repeat call reuses it.
      if (this.mAllAccountIDs == null)
      {
         this.mAllAccountIDs = getAccountsByID();
      }
      
      ListIterator allAccountIDsIter = this.mAllAccountIDs.listIterator();

      // With an empty list the loop never runs and the method returns false without touching the
      // table.
      if (allAccountIDsIter.hasNext())
      {
         String sAccountID;

         while (allAccountIDsIter.hasNext())
         {
           sAccountID = (String) allAccountIDsIter.next();

           // Every account gets the same three instance flags: update false, from disk true, read
           // config false.
           srchMap = MFSearchMap.create(sAccountID, this.mUpdateMap, this.mFromDisk, this.mReadConfig);
           if (srchMap == null)
           {
              mLog.error("no search map found for " + sAccountID);
           }
           else
           {
              mLog.info("created search map for " + sAccountID);
           }
           
           // A duplicate ID in the list replaces the earlier entry, so the last map built for that
           // ID wins.
           mSearchMaps.put(sAccountID, srchMap);
           // Set after any processed account, even when its map is null, so true does not mean
           // that any map was found.
           rtn = true;
         }
      }
      
      return rtn;
   }

   /**
    * Returns null for a null ID, for an ID not in the table, or for an ID whose stored map is
    * null.
    */
   private MFSearchMap getSearchMapByAccountID(String sAccountID)
   {
      MFSearchMap srchMap = null;

      // The table is a static field set up when the class loads, so in practice only the ID check
      // decides whether a lookup happens.
      if ((sAccountID != null) && (this.mSearchMaps != null))
      {
         srchMap = (MFSearchMap) this.mSearchMaps.get(sAccountID);
      }
      
      return srchMap;
   }

   /**
    * Fetches the account IDs from the MFAccountMap instance, loading that instance the first time
    * it is needed, and returns an empty list when it cannot be obtained.
    */
   private List getAccountsByID()
   {
      // The instance is requested with this object's fromDisk flag, and only on the first call,
      // since the result is stored in a static field.
      if (mAccountMap == null)
      {
         mAccountMap = MFAccountMap.getInstance(this.mFromDisk);
      }
      
      if (mAccountMap != null)
      {
         // The returned list is used directly as the account list for createSearchMaps.
         return mAccountMap.getAccountsByID();
      }
      else
      {
         // An empty list means createSearchMaps builds no maps, and create() then returns null.
         return new ArrayList();
      }
   }
}
