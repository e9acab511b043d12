package com.taltalix;

import java.awt.Font;
import java.awt.Frame;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

// -----------------------------------------------------------------------------------------------------------------------------------
// PCCTempstorage

public class pcctempstorage 
  {
  private static String pccirc_cfg;
  private static int pccirc_cfg_index = 0;

  private static String prompts;
  private static int prompts_index = 0;
  private static StringBuffer circ_dat;
  private static StringBuffer patron_dat;
  private static int curr_patron = 0;
  private static int patronRegCount = 0;
  private static String DATEFMT = "mdy";

  private static File pccirc_cfg_file;
  private static FileReader pccirc_cfg_filereader;
  private static FileWriter pccirc_cfg_filewriter;

  private static FileReader circ_dat_filereader;
  private static FileWriter circ_dat_filewriter;

  private static FileReader patron_dat_filereader;
  private static FileWriter patron_dat_filewriter;

  private static String installDir    = System.getProperty("user.dir");
  private static String patronDatPath = installDir + File.separator + "patron.dat";
  private static String circDatPath   = installDir + File.separator + "circ.dat";

  private static boolean fileexists;
  private static int inputchar = 0;
  private static int lastinputchar = 0;
  private static String inputline;

  public static String[] regrec_tag;
  public static String[] regrec_prompt;
  public static String[] regrec_deflt;
  public final static int PROMPTS_LENGTH = 32;

  public static Frame mainframe;
  public static Font labelfont;
  public static Font editablefont;
  public static Font noneditablefont;

  public static PrinterJob m_printerJob=null;
  
  /**
   * Must run before any other method here: the buffers and file writers stay null until this
   * point. Any failure to open or read a file shows a warning and ends the program.
   */
  public static void init() 
    {
    pccirc_cfg      = "";
    pccirc_cfg_index = 0;
    prompts         = "";
    prompts_index   = 0;
    circ_dat  = new StringBuffer();
    patron_dat = new StringBuffer();
    curr_patron = 0;

    regrec_tag      = new String[PROMPTS_LENGTH];
    regrec_prompt   = new String[PROMPTS_LENGTH];
    regrec_deflt    = new String[PROMPTS_LENGTH];
    pccglobalfunctions.clearregrec();

    labelfont      = new Font("Dialog", Font.BOLD, 14);
    editablefont   = new Font("Dialog", Font.PLAIN, 12);
    noneditablefont= new Font("Dialog", Font.BOLD, 12);

    //------ External settings ----------    
    try
      {
      // A relative name resolves against the working directory, which is the same user.dir that
      // the data file paths are built from.
      pccirc_cfg_file  = new File("pccirc.cfg");  
      pccirc_cfg_filereader = new FileReader(pccirc_cfg_file);
      fileexists=true;
      }
    catch (IOException exc) 
      { 
      // With no config file, the defaults are saved one by one. Each save_value rewrites
      // pccirc.cfg, so the file exists afterwards. DATEFMT keeps its "mdy" default.
      fileexists=false;
      save_value("@DATEFMT",DATEFMT);
      save_value("barcode_length",14);
      save_value("patron_start",2);
      save_value("item_start",3);
      save_value("statgroup", 0);
      save_value("barcode_validity", 1);
      }
  
    if (fileexists)
      {
      try
        {
        pccirc_cfg="";
        prompts="";
        // One character of lookahead: a character is appended only once the next one is known not
        // to be '|' or end of file. So the character just before the first '|' never reaches
        // pccirc_cfg, and with no '|' the last character of the file is added after the loop
        // unless it is a newline.
        inputchar = pccirc_cfg_filereader.read();
        lastinputchar = inputchar;
        if (inputchar!=-1) {lastinputchar = inputchar; inputchar = pccirc_cfg_filereader.read();}
        while ((inputchar!=-1)&&((char)inputchar!='|')) 
          {pccirc_cfg=pccirc_cfg+(String.valueOf((char)lastinputchar));
           lastinputchar=inputchar;inputchar=pccirc_cfg_filereader.read();}
        if (inputchar==-1 && lastinputchar!=-1 && (char)lastinputchar!='\n') {pccirc_cfg=pccirc_cfg+String.valueOf((char)lastinputchar);}
        // The closing newline ends the last entry, so gets_pccirc_cfg and remove_value see it as a
        // complete line.
        pccirc_cfg=pccirc_cfg+"\n";
        int datefmtLoc = pccirc_cfg.indexOf("@DATEFMT");
        // Takes exactly the three characters after "@DATEFMT" and its separator, so "@DATEFMT=ymd"
        // gives "ymd". A shorter value would pull in the text that follows it.
        if (datefmtLoc > -1) DATEFMT = pccirc_cfg.substring(datefmtLoc+("@DATEFMT").length()+1,datefmtLoc+("@DATEFMT").length()+4);
        // prompts begins with the character held back before '|'. The loop below then adds the '|'
        // itself and everything after it.
        if ((char)inputchar=='|') { prompts=String.valueOf((char)lastinputchar); }
        else if (inputchar!=-1) {pccirc_cfg=pccirc_cfg+String.valueOf((char)inputchar);}
        while (inputchar!=-1) {prompts=prompts+String.valueOf((char)inputchar);inputchar=pccirc_cfg_filereader.read();}
        pccirc_cfg_filereader.close();

        // These three tags are required, and a file missing any of them ends the program.
        if (!(exist_value("barcode_length"))||
            !(exist_value("patron_start"))||
            !(exist_value("item_start")))
        { pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE,
            pccirc.m_String.getString("Invalid pccirc.cfg file."));
          System.exit(0);}
        }
      catch (IOException e) 
        { pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE,
            pccirc.m_String.getString("Error in reading file pccirc.cfg."));
          System.exit(0);}
      }

    //####################################################################################################
    // Open the CIRC_DAT file for write.
    try
      { 
      //----------------------------------------------------------------------------------------
      // Opened in append mode so existing transactions are kept.
      circ_dat_filewriter = new FileWriter(circDatPath,true);
      }
    catch (IOException e) 
      { 
        pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE,
          pccirc.m_String.getString("Error opening circ.dat"));
        System.exit(0);
      }

    //####################################################################################################
    // Open the PATRON_DAT file for write and read.
    try
      {
      // When patron.dat is missing, the reader stays null. The append-mode writer creates an empty
      // file instead, and record counting is skipped.
      patron_dat_filereader = new FileReader(patronDatPath);
      }
    catch (IOException e)
      {
      try
        {
        patron_dat_filewriter = new FileWriter(patronDatPath,true);
        }
      catch (IOException exc) 
        { pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE,pccirc.m_String.getString(exc.getMessage()));
          System.exit(0);
        }
      }
    if (patron_dat_filereader!=null)
    {
      try 
      {
        BufferedReader buf = new BufferedReader(patron_dat_filereader);
        String mark="RECORD";
        inputline=buf.readLine();
        patron_dat = new StringBuffer();
        while(inputline!=null)
        {
          // Each line starting with RECORD is one registration. The count becomes the number of
          // the next header, so numbering continues across runs.
          if(inputline.startsWith(mark)) {++curr_patron;}
          patron_dat.append(inputline); patron_dat.append("\n"); inputline=buf.readLine();
        }
        buf.close();
        // The writer opens only after the reader is closed, in append mode so the records just
        // counted are kept.
        patron_dat_filewriter = new FileWriter(patronDatPath,true);
      }
      catch (IOException e) 
      {
        pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE,
          pccirc.m_String.getString("Error in opening patron.dat"));
        System.exit(0);
      }
      
    }
    
  } // end of init()

  /**
   * Gets the next line from the buffered prompts information read from the pccirc.cfg file.
   * @param none
   * @return String  Returns the record as a string that the calling procedure can parse.
   */
  public static String gets_prompts()
    {
    // Check for end-of-file.
    if (prompts.length()<(prompts_index+1)) { return "EOF"; }
    // Returns one line without its '\n', and a final line with no newline is still returned. For
    // "a\nb", calls yield "a", "b", then "EOF". A prompt line that reads EOF cannot be told apart
    // from the end marker by equals.
    int curr_line_start = prompts_index;
    while (prompts.length()>prompts_index)
      {
        if (prompts.charAt(prompts_index) == '\n')
          {
          int curr_line_end = prompts_index; 
          prompts_index++;
          return prompts.substring(curr_line_start,curr_line_end);
          }
        else prompts_index++;
      }
    int curr_line_end = prompts_index;
    return prompts.substring(curr_line_start,curr_line_end);
    }

  /**
   * The purpose of this method is to append/add an entry to the prompts object.  The object
   * will be used to write to the pccirc.cfg file as well as buffering prompts for read and
   * store in the prompts object.
   * @param line The data that we want to write to the prompts object.
   */
  public static void puts_prompts(String line)
    {
    // Appending rewrites the whole pccirc.cfg, config section first and then prompts. Reading
    // starts again from the first prompt.
    prompts = prompts+line+"\n";
    reset_prompts();
    write_pccirc_cfg(); 
    }

  /*
   * The following function erases the prompts and rewrites pccirc.cfg.
  */
  public static void clear_prompts()
  {
    prompts = "";
    prompts_index = 0;
    write_pccirc_cfg();
  }

  /*
   * The following function resets the prompts_index so we can re-read the 
   * prompts object from the beginning of the file.
  */
  public static void reset_prompts()
    { prompts_index = 0; }

  /*
   * The following function writes a line of checkin
   * or checkout information.
  */
  public static void puts_circ(String line)
    {
    try
      {
        // Each line goes both to memory and to circ.dat. The flush after every line keeps already
        // written transactions on disk if the program exits abruptly.
        circ_dat.append(line);
        circ_dat.append("\n");
        circ_dat_filewriter.write(line + "\n");
        circ_dat_filewriter.flush();
      }
    catch (IOException e)
      {
        pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE,
          pccirc.m_String.getString("Error writing to file circ.dat."));
        System.exit(0);
      }
    }
    
  /**
   * The purpose of this method is to erase the contents of the circulation transactions object
   * and truncate the circ.dat file.
   * @param none
   * @return none
   */  
  public static void clear_circ ()
    {
    System.out.println("Clear circ");
    circ_dat = new StringBuffer();
    try
      {
      // Reopening without the append flag truncates circ.dat to zero length, so later puts_circ
      // calls write from the start.
      circ_dat_filewriter.close();
      circ_dat_filewriter = new FileWriter(circDatPath);

      }
    catch (IOException e)
      { pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE,
         pccirc.m_String.getString(e.getMessage()));
          System.exit(0);}
    }

  /**
   * The purpose of this method is to retrieve the circulation transactions stored in circ.dat.
   * @param none
   * @return Vector
   */
  public static Vector gets_circ()
    {
    // What we need to do here is store the circ.dat information
    // into a Vector object so that the calling procedure can
    // step through the transactions.
   
    Vector outputVector = new Vector();
    try
      {
        // Reads the file, not the circ_dat buffer, so lines from earlier runs are included. An
        // empty file gives an empty Vector.
        circ_dat_filereader = new FileReader(circDatPath);
        BufferedReader buf = new BufferedReader(circ_dat_filereader);
        inputline = buf.readLine();
        while(inputline != null)
        {
          outputVector.addElement(inputline);
          inputline = buf.readLine();
        }
        circ_dat_filereader.close();
        buf.close();
      }
    catch (IOException e)
      { pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE,
         pccirc.m_String.getString(e.getMessage()));
          System.exit(0);}
    return outputVector;
   }

  /**
   * The following function writes a line of user registration
   * information.
   * @param String  line  the line of information to be stored in the patron table object.
   * @return none
   */
  public static void puts_patron(String line)
    {
    try
      {
        patron_dat.append(line);
        patron_dat.append("\n");
        patron_dat_filewriter.write(line + "\n");
        patron_dat_filewriter.flush();
      }
    catch (IOException e)
      { pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE,
        pccirc.m_String.getString("Error writing to file patron.dat."));
        System.exit(0);}
    }
    
  /**
   * The purpose of this method is to erase the contents of the patron registrations object,
   * truncate the patron.dat file and reset the record counters.
   * @param none
   * @return none
   */       
  public static void clear_patron ()
    {
    System.out.println("Clear patron");
    patron_dat = new StringBuffer();
    try
      {
      // Reopening without append empties patron.dat.
      patron_dat_filewriter.close();
      patron_dat_filewriter = new FileWriter(patronDatPath);
      }
    catch (IOException e)
      { pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE,
        pccirc.m_String.getString(e.getMessage()));
          System.exit(0);}
    // Header numbering starts again at 0 after clearing.
    curr_patron = 0;
    patronRegCount=0;
    }

  /**
   * The purpose of this method is to retrieve the patron information stored in patron.dat.
   * @param none
   * @return Vector
   */
  public static Vector gets_patron()
    {
    // What we need to do here is store the patron.dat information
    // into a Vector object so that the calling procedure can
    // step through the records.

    Vector outputVector = new Vector();
    try
      {
      patron_dat_filereader = new FileReader(patronDatPath);
      BufferedReader buf = new BufferedReader(patron_dat_filereader);
      inputline = buf.readLine();
      while(inputline != null)
      {
        outputVector.addElement(inputline);
        inputline = buf.readLine();
      }
      patron_dat_filereader.close();
      buf.close();
      }
    catch (IOException e)
      { pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE,
        pccirc.m_String.getString(e.getMessage()));
        System.exit(0);}

    return outputVector;
    }

  /**
   * Rescans patron.dat on every call with the same RECORD rule as init, and also stores the result
   * in the patronRegCount field.
   */
  public static int patronRegCount()
  {
    patronRegCount=0;
    try
    {
      patron_dat_filereader = new FileReader(patronDatPath);
      BufferedReader buf = new BufferedReader(patron_dat_filereader);
      inputline = buf.readLine();
      while(inputline != null)
      {
        if(inputline.startsWith("RECORD")) patronRegCount ++;
        inputline = buf.readLine();
      }
      patron_dat_filereader.close();
      buf.close();
    }
    catch (IOException e)
    { pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE,
      pccirc.m_String.getString(e.getMessage()));
      System.exit(0);}
    return patronRegCount;
  }

  /**
   * This method writes a record header line to patron.dat.
   * The header consists of RECORD: combined with the number of the record,
   * the current date and the current timestamp in seconds. This method calls
   * the puts_patron() method as well.
   * @param none
   * @return none  
   */   
  public static void writePatronHeader()
    {
    // The header is "RECORD:<n>  " plus the date in the DATEFMT order, then " : " and seconds
    // since the epoch. Calendar.MONTH counts from 0, hence the +1: January prints 1. Fields are
    // not zero-padded. Any DATEFMT other than the five listed prints month/day/year.
    Date date = new Date();
    Calendar rightNow = Calendar.getInstance();
    if (DATEFMT.equals("ymd")) {
      puts_patron("RECORD:"+String.valueOf(curr_patron)+"  "+String.valueOf(rightNow.get(Calendar.YEAR)) + "/" + String.valueOf(rightNow.get(Calendar.MONTH)+1) + "/" + String.valueOf(rightNow.get(Calendar.DATE)) + " : " + String.valueOf(date.getTime()/1000));
    }
    else if (DATEFMT.equals("ydm")) {
      puts_patron("RECORD:"+String.valueOf(curr_patron)+"  "+String.valueOf(rightNow.get(Calendar.YEAR)) + "/" + String.valueOf(rightNow.get(Calendar.DATE)) + "/" + String.valueOf(rightNow.get(Calendar.MONTH)+1) + " : " + String.valueOf(date.getTime()/1000));
    }      
    else if (DATEFMT.equals("dmy")) {
      puts_patron("RECORD:"+String.valueOf(curr_patron)+"  "+String.valueOf(rightNow.get(Calendar.DATE)) + "/" + String.valueOf(rightNow.get(Calendar.MONTH)+1) + "/" + String.valueOf(rightNow.get(Calendar.YEAR)) + " : " + String.valueOf(date.getTime()/1000));
    }
    else if (DATEFMT.equals("dym")) {
      puts_patron("RECORD:"+String.valueOf(curr_patron)+"  "+String.valueOf(rightNow.get(Calendar.DATE)) + "/" + String.valueOf(rightNow.get(Calendar.YEAR)) + "/" + String.valueOf(rightNow.get(Calendar.MONTH)+1) + " : " + String.valueOf(date.getTime()/1000));
    }
    else if (DATEFMT.equals("myd")) {
      puts_patron("RECORD:"+String.valueOf(curr_patron)+"  "+String.valueOf(rightNow.get(Calendar.MONTH)+1) + "/" + String.valueOf(rightNow.get(Calendar.YEAR)) + "/" + String.valueOf(rightNow.get(Calendar.DATE)) + " : " + String.valueOf(date.getTime()/1000));
    }      
    else {
      puts_patron("RECORD:"+String.valueOf(curr_patron)+"  "+String.valueOf(rightNow.get(Calendar.MONTH)+1) + "/" + String.valueOf(rightNow.get(Calendar.DATE)) + "/" + String.valueOf(rightNow.get(Calendar.YEAR)) + " : " + String.valueOf(date.getTime()/1000));
    }
    // Incremented after writing, so the first header in an empty file is RECORD:0.
    curr_patron++;
    }

  /**
   * Saves a passed tag along with an associated integer value in the pccirc.cfg object.
   * @param  String  tag  the tag used to search the pccirc.cfg object by.
   * @param  integer val  the integer value to associate with the tag.
   * @return none
   */   
  public static void save_value(String tag, int val)
    {
    // An existing tag is removed and the new line is appended, so an edited tag moves to the end.
    // remove_value does not write the file; puts_pccirc_cfg rewrites it with both changes.
    if (exist_value(tag)) { remove_value(tag); }
    puts_pccirc_cfg(tag+"="+String.valueOf(val));
    reset_pccirc_cfg();
    }

  /**
   * Saves a passed tag along with an associated string value in the pccirc.cfg object.
   * @param  String  tag  the tag used to search the pccirc.cfg object by.
   * @param  String  val  the string value to associate with the tag.
   * @return none
   */   
  public static void save_value(String tag, String val)
    {
    if (exist_value(tag)) { remove_value(tag); }
    puts_pccirc_cfg(tag+"="+val);
    reset_pccirc_cfg();
    }

  /**
   * Checks the pccirc.cfg object for an existing tag entry.
   * @param   String tag
   * @return  boolean  Returns a true or false depending on whether the tag is found in the object.
   */  
  public static boolean exist_value(String tag)
    {
    // A line matches when its characters equal the tag from the start and the character after the
    // matched part is '='. "barcode_length=14" matches tag "barcode_length". Empty lines are
    // skipped.
    reset_pccirc_cfg();
    int old_pccirc_cfg_index = pccirc_cfg_index;
    String curr_line = gets_pccirc_cfg();
    // Identity comparison works because gets_pccirc_cfg returns the same interned "EOF" literal at
    // end of buffer, while line substrings are other objects.
    while (curr_line!="EOF")
      {
      if (curr_line.length()<1)
        { curr_line = gets_pccirc_cfg(); }
      else
        {
        int curr_line_index = 0;
        while (curr_line_index<curr_line.length() && curr_line_index<tag.length() && curr_line.charAt(curr_line_index)!='\n' && (curr_line.charAt(curr_line_index)==tag.charAt(curr_line_index)))
          { 
          if (curr_line_index+1==tag.length() && curr_line_index+1<curr_line.length() && curr_line.charAt(curr_line_index+1)=='=') 
            { reset_pccirc_cfg(); return true; }
          curr_line_index++; 
          }
        old_pccirc_cfg_index = pccirc_cfg_index;
        curr_line = gets_pccirc_cfg();
        }
      }
    reset_pccirc_cfg();
    return false;
    }

  /**
   * Retrieves the value as a string associated with the tag name.
   * @param  String  tag  the tag name that we are searching for in the pccirc.cfg object.
   * @return String  Returns the value stored for the tag name, or an empty string if not found.
   */  
  public static String get_value(String tag)
    {
    // Returns the text after '=': "barcode_length=14" gives "14". Returns "" when the tag is
    // absent, so an empty value and a missing tag look the same.
    reset_pccirc_cfg();
    String curr_line = gets_pccirc_cfg();
    while (curr_line!="EOF")
      {
      if (curr_line.length()<1)
        { curr_line = gets_pccirc_cfg(); }
      else
        {
        int curr_line_index = 0;
        while (curr_line_index<curr_line.length() && curr_line_index<tag.length() && curr_line.charAt(curr_line_index)!='\n' && (curr_line.charAt(curr_line_index)==tag.charAt(curr_line_index)))
          { 
          if (curr_line_index+1==tag.length() && curr_line_index+1<curr_line.length() && curr_line.charAt(curr_line_index+1)=='=') 
            { reset_pccirc_cfg(); return curr_line.substring(curr_line_index+2); }
          curr_line_index++; 
          }
        curr_line = gets_pccirc_cfg();
        }
      }
    reset_pccirc_cfg();
    return "";
    }

  /*
   *  This debugging procedure is used so that external classes have the
   *  ability to look at what has been stored in the temporary storage objects.
   */
  public static String debug_gets(int whichone)
    {
    // 1 returns pccirc_cfg, 2 prompts, 3 circ_dat, 4 patron_dat; any other number returns a
    // message string.
    if (whichone==1) return pccirc_cfg;
    else if (whichone==2) return prompts;
    else if (whichone==3) return circ_dat.toString();
    else if (whichone==4) return patron_dat.toString();
    else return "Invalid integer in call to pcctempstorage.debug_gets(int)";
    }

  /**
   * Gets the next line from the buffered pccirc.cfg information read from the pccirc.cfg file.
   * @param none
   * @return String  Returns the record as a string that the calling procedure can parse.
   */
  private static String gets_pccirc_cfg()
    {
    // Check for end-of-file.
    if (pccirc_cfg.length()<(pccirc_cfg_index+1)) { return "EOF"; }
    // Same line splitting and "EOF" marker as gets_prompts, applied to the config section.
    int curr_line_start = pccirc_cfg_index;
    while (pccirc_cfg.length()>pccirc_cfg_index)
      {
        if (pccirc_cfg.charAt(pccirc_cfg_index)=='\n')
          {
          int curr_line_end = pccirc_cfg_index;
          pccirc_cfg_index++;
          return pccirc_cfg.substring(curr_line_start,curr_line_end);
          }
        else pccirc_cfg_index++;
      }
    int curr_line_end = pccirc_cfg_index;
    return pccirc_cfg.substring(curr_line_start,curr_line_end);
    }

  /**
   * The purpose of this method is to append/add an entry to the pccirc.cfg object.  The object
   * will be used to write to the pccirc.cfg file as well as buffering prompts for read and
   * store in the pccirc.cfg object.
   * @param data that we want to write to the pccirc.cfg object.
   */
  private static void puts_pccirc_cfg(String line)
    {
    // Every added entry rewrites the whole file and returns the cursor to the first line.
    pccirc_cfg = pccirc_cfg+line+"\n";
    reset_pccirc_cfg();
    write_pccirc_cfg();
    }
  
  /*
   * The following function resets the pccirc_cfg_index so we can re-read the 
   * pccirc_cfg object from the beginning of the file.
  */
  private static void reset_pccirc_cfg() 
    { pccirc_cfg_index = 0; }

  /**
   * The purpose of this method is to write the contents of the pccirc.cfg object
   * followed by the prompts to the pccirc.cfg file.
   * @param none
   * @return none
   */
  private static void write_pccirc_cfg() // write the whole pccircfg object to pccirc.cfg
    {
    try
      {
      // Opening without append truncates the file. It is rebuilt as pccirc_cfg followed by
      // prompts, so together the two buffers are the entire file content.
      pccirc_cfg_filewriter = new FileWriter("pccirc.cfg");
      pccirc_cfg_filewriter.write(pccirc_cfg.toCharArray());
      pccirc_cfg_filewriter.write(prompts.toCharArray());
      pccirc_cfg_filewriter.flush();
      pccirc_cfg_filewriter.close();
      }
    catch (IOException e)
      { pccdialogs.pccPromptWarning(pccdialogs.WARNING_TITLE,
        pccirc.m_String.getString("Error creating pccirc.cfg for write."));
        System.exit(0);
      }
    }

  /*
   * This method returns the integer value that follows the '=' in a
   * tag=value line, or -1 if there is none.
   */
  private static int get_int(String line)
    {
    // "barcode_length=14" gives 14 and "x=14a" gives 14. "x=", "x=-5", a line without '=' and a
    // newline before '=' all give -1, so negative values cannot be read. A digit run beyond int
    // range throws NumberFormatException.
    int line_index = 0; int string_start = 0; int string_end;
    while (line_index<line.length())
      {
      if (line.charAt(line_index)=='\n') return -1;
      else if (line.charAt(line_index)!='=') line_index++;
      else
        {
        string_start = line_index+1;
        line_index++;
        while (line_index<line.length())
          {
          if (!Character.isDigit(line.charAt(line_index))) 
            { 
              string_end = line_index; 
              if (string_end==string_start) return -1;
              return Integer.valueOf(line.substring(string_start,string_end)).intValue();
            }
          line_index++;
          }
        string_end = line_index; 
        if (string_end==string_start) return -1;
        return Integer.valueOf(line.substring(string_start,string_end)).intValue();
        }
      }
    return -1;
    }

  //------------------------------------------------------------------------
  /*
   * This method removes a tag value from pccirc_cfg.
   */
  private static void remove_value(String tag)
    {
    reset_pccirc_cfg();
    // old_pccirc_cfg_index marks the start of the current line. After a read, pccirc_cfg_index
    // sits just past that line's newline, so cutting between them removes the line and its
    // newline. For "a=1\nb=2\nc=3\n", removing b gives old 4 and new 8, leaving "a=1\nc=3\n".
    int old_pccirc_cfg_index = pccirc_cfg_index;
    String curr_line = gets_pccirc_cfg();
    while (curr_line!="EOF")
      {
      int curr_line_index=0;
      while (curr_line.length()>curr_line_index && tag.length()>curr_line_index)
        {
        if ((curr_line.charAt(curr_line_index)!='\n')&&(curr_line.charAt(curr_line_index)==tag.charAt(curr_line_index)))
          {
          if (curr_line_index+1==tag.length() && curr_line.length()>curr_line_index+1 && curr_line.charAt(curr_line_index+1)=='=')
            {
            // The four branches cover the line being the only one, the first, the last, or one in
            // the middle.
            if (old_pccirc_cfg_index==0&&pccirc_cfg_index>=pccirc_cfg.length()) { pccirc_cfg = ""; reset_pccirc_cfg(); return; }
            else if (old_pccirc_cfg_index==0) { pccirc_cfg = pccirc_cfg.substring(pccirc_cfg_index); reset_pccirc_cfg(); return; }
            else if (pccirc_cfg_index>=pccirc_cfg.length()) { pccirc_cfg = pccirc_cfg.substring(0,old_pccirc_cfg_index); reset_pccirc_cfg(); return; }
            else pccirc_cfg = pccirc_cfg.substring(0,old_pccirc_cfg_index)+pccirc_cfg.substring(pccirc_cfg_index,pccirc_cfg.length());
            reset_pccirc_cfg();
            return;
            }
          else curr_line_index++;
          }
        else break;
        }
      old_pccirc_cfg_index=pccirc_cfg_index;
      curr_line = gets_pccirc_cfg();
      }
    reset_pccirc_cfg();
    }
  //------------------------------------------------------------------------
  
  /**
   * This method takes a string and converts each character in the string to a
   * byte, keeping only the low 8 bits of each character.
   * @param  String buffer
   * @return byte[]
   */
  private static byte[] string_to_byte(String buffer) 
    {
    byte[] bytebuffer=new byte[buffer.length()];
    for(int i=0;i<buffer.length();i++)
      { bytebuffer[i]=(byte)buffer.charAt(i); }
    return(bytebuffer);
    }

  /**
   * Shared print job for other classes; it is null until set here.
   */
  public static void setPrinterJob(PrinterJob pj){
    m_printerJob=pj;
  }
  
  public static PrinterJob getPrinterJob(){
    return m_printerJob;
  }

  public void prepareForGc() {
  }
  } // end of PCCTempstorage
