package com.taltalix.record;

import com.taltalix.AppContext;
import com.taltalix.EOFactory;
import com.taltalix.IdChecksum;
import com.taltalix.MARCFormatManager;
import com.taltalix.OptionKey;
import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.fields.RecordData;
import com.taltalix.common.record.LinkUtils;
import com.taltalix.common.record.RecordBusyState;
import com.taltalix.common.record.RecordException;
import com.taltalix.common.record.RecordLink;
import com.taltalix.common.record.RecordOp;
import com.taltalix.common.record.RecordStatus;
import com.taltalix.datefield;
import com.taltalix.editrec;
import com.taltalix.fixfldpopupeditor;
import com.taltalix.loginOptions;
import com.taltalix.milmainpanel;
import com.taltalix.milmsgbox;
import com.taltalix.milproto;
import com.taltalix.milstdprotocol;
import com.taltalix.milstring;
import com.taltalix.multilinefield;
import com.taltalix.optionscache;
import com.taltalix.text.AbstractRecordDocument;
import com.taltalix.text.DateFormatter;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.PlainRecordDocument;
import com.taltalix.text.RecordDocument;
import com.taltalix.text.RecordVerifier;
import com.taltalix.text.VarField;
import com.taltalix.util.iiitok;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * A collection of methods for performing a variety of typical
 * operations on Millennium work records and encapsulating
 * some of the edge conditions and exceptions that may arise.
 * The most common are various <em>create</em>, <em>update</em>
 * and <em>delete</em> operations. These methods typically involve 
 * various combinations of verifier invocation, server communication
 * and user interaction. Default error handling is provided as well
 * as a means for overriding the behavior of certain conditions via
 * a callback interface.  Because the semantics of user-defined fields
 * should not affect regular processing, this class encourages the use 
 * of Fix field and Var field specifiers that are not used as 
 * user-defined fields.  The constants declared here are provided
 * by convention for that purpose.
 */
public final class RecordUtils
{
    //--------------------------------------------------------------
    // public constants
    //--------------------------------------------------------------
    
    /**
     * The Fix field tag used, by convention, to store the record id
     * in the document properties set of the underlying record document.
     */
    public static final String RECORD_ID = "record_id";
    /**
     * The Fix field tag used, by convention, to store the record read 
     * status in the document properties set of the underlying record document.
     */
    public static final String READ_STATUS = "read_status";
    /**
     * The Fix field tag used, by convention, to store the 
     * record new record code in the document properties set of the 
     * underlying record document.
     */
    public static final String NEW_CODE_FIX = "new_code_fix";
    /**
     * The Var field tag(s) used, by convention, to store the
     * variable new record code(s) in the document properties set of the 
     * underlying record document.
     */
    public static final String NEW_CODE_VAR = "new_code_var";
    /**
     * The Fix field tag used, by convention, to store the
     * indication to print an order record in the document properties set of the 
     * underlying record document
     */
    public static final String PRINT_PO = "print_po";


    //--------------------------------------------------------------
    // private constructor
    //--------------------------------------------------------------

    /**
     * Since contains static methods only, constructor is private.
     */
    private RecordUtils()
    {}


    //--------------------------------------------------------------
    // public static methods
    //--------------------------------------------------------------

    /**
     * Checks for the existence of the specified record in the database.
     * If the record is new, uses the code to determine whether the 
     * record exists in the database.  If the record is not new, 
     * checks that the record number is greater than 0.
     * @param rec the specified record.
     * @return whether the specified record exists.
     */
    public static boolean recordExists (WorkRec rec )
    {
	return recordExists(rec.getRecordID());
    }

    /**
     * Checks for the existence of the record specified by the given id 
     * in the database. If the record is new, uses the code to determine 
     * whether the record exists in the database.  If the record is not 
     * new, checks that the record number is greater than 0.
     * @param recID the specified record id.
     * @return whether the specified record exists.
     */
    public static boolean recordExists (RecordID recID)
    {
	// A record exists if it has a record number above 0. An NDX-type record also exists if it has
	// a non-null code, whatever its number.
	return(recID.getRecordNumber() > 0 ||
	    (RecordType.isNDX(recID.getRecordType()) && recID.getCode() != null));
    }

    /**
     * Checks whether the specified record is new.
     * @param rec the specified record.
     * @return whether the record is new, without checking whether it
     * exists in the database.  Returns <b>false</b> in the case that
     * the record is <b>null</b>.
     */
    public static boolean isNewRecord (WorkRec rec)
    {
	// A null record counts as not new.
	return rec != null && isNewRecord (rec.getRecordID());
    }

    /**
     * Checks whether the record with the given id is new.
     * @return whether the record with the given id is new, without
     * checking whether the record exists in the database.  
     * Returns <b>false</b> if the id is <b>null</b>.
     */
    public static boolean isNewRecord(RecordID recID)
    {
        return recID != null && recID.isNew();
    }

    /**
     * Checks whether the specified record has any data in its
     * underlying record document.
     * @param rec the specified record.
     * @return whether the record has any data in its
     * underlying document.
     */
    public static boolean hasData (WorkRec rec)
    {
	Document doc = rec.getDocument();
	// A null document counts as having no data.
	return (doc != null && doc.getLength() > 0);
    }

    /**
     * Retrieves the read status of the specified record from the underlying
     * record document.  The read status is stored, by convention, 
     * in the context defined by the <b>RecordUtils.READ_STATUS</b>
     * Fix field tag.
     * @param doc the specified record document.
     * @return the record's read status.
     */
    public static String getReadStatus (PlainRecordDocument doc)
    {
	String readStatus = (String) doc.getProperty (READ_STATUS);
	// An unset status reads as an empty string.
	return (readStatus != null ? readStatus : "");
    }

    /**
     * Retrieves the new code Fix field of the specified record from 
     * the underlying record document.  The new code Fix field is 
     * stored, by convention, in the context defined by the 
     * <b>RecordUtils.NEW_CODE_FIX</b> Fix field tag.
     * @param rec the specified record.
     * @return the record's new code Fix field.
     */
    public static String getNewCodeFix (WorkRec rec)
    {
	PlainRecordDocument doc = rec.getDocument();
	String s = (String) doc.getProperty (NEW_CODE_FIX);
	return (s != null ? s : "");
    }


    /**
     * Retrieves the new code Var fields of the specified record from 
     * the underlying record document.  The new code Var fields are 
     * stored, by convention, in the context defined by the 
     * <b>RecordUtils.NEW_CODE_VAR</b> Var field tag.
     * @param rec the specified record.
     * @return a {@link List} of {@link FieldSpec.Var} objects
     * each representing a variable new code field.  Returns
     * an empty {@link List} if no new code Var fields are present.
     */
    public static List getNewCodeVar (WorkRec rec)
    {
	String sTags = (String) rec.getDocument().getProperty (NEW_CODE_VAR);
	// No property gives an empty list. Tags are separated by commas.
	if (sTags == null)
	  return Collections.EMPTY_LIST;
	RecordType rectype = rec.getRecordType();
	List tags = iiitok.split (sTags, ",");
	List specs = new ArrayList (tags.size());
	Iterator i = tags.iterator();
	while (i.hasNext())
	{
	  String sTag = (String) i.next();
	  if (sTag == null || sTag.length() == 0)
	    continue;  // shouldn't happen
	  
	  // Only the first character decides whether the field is multi-line, while the whole tag
	  // string is used for the spec. A multi-line field is pre-filled with one delimiter fewer
	  // than its default line count. For example, 3 default lines gives 2 delimiters, which makes
	  // three empty lines.
	  char cTag = sTag.charAt (0);
	  StringBuffer buf = new StringBuffer();
	  if (multilinefield.isMultiLineField(rectype, cTag))
	  {
	    char delimiter = multilinefield.getDelimiter (rectype, cTag);
	    int lines = multilinefield.getDefaultLines (rectype, cTag);
	    for (int line = 1; line < lines; line++)
	      buf.append (delimiter);
	  }
	  specs.add (FieldSpecFactory.getVar (sTag, buf.toString()));
	}
	return specs;
    }

    /**
     * Retrieves the prompt Var fields of the specified record from
     * the underlying record document.  The prompt Var fields are
     * stored, by convention, in the context defined by the
     * <b>prompt_var_fields</b> document property.
     * @param rec the specified record.
     * @return a {@link List} of {@link VarField} objects
     * each representing a prompt Var field.  Returns
     * an empty {@link List} if no prompt Var fields are present.
     */
    public static List getPromptVarFields (WorkRec rec)
    {
	List fields = new ArrayList();
	String sTags = (String)rec.getDocument().getProperty ("prompt_var_fields");
	// An absent or empty property gives an empty list.
	if (sTags == null || sTags.length() == 0)
	  return Collections.EMPTY_LIST;
	List tags = iiitok.split (sTags, ",");
	Iterator i = tags.iterator();
	while (i.hasNext())
	{
	  String sTag = (String) i.next();
	  // Each entry holds a field tag at position 0 and a zero-based index of that tag's Var fields
	  // from position 2 on; position 1 is skipped. For example, an entry whose tag is 'a' and
	  // whose index is 2 selects the third 'a' field. Each entry therefore needs at least three
	  // characters. A non-numeric index throws NumberFormatException, and an index past the fields
	  // throws IndexOutOfBoundsException.
	  char cFieldTag = sTag.charAt (0);
	  String sFieldIndex = sTag.substring (2);
	  List varFields = FieldUtils.getVarFields (rec, FieldSpecFactory.getVar (cFieldTag));
	  fields.add (varFields.get (Integer.parseInt (sFieldIndex)));
	}
	return fields;
    }


    /**
     * Retrieves the flag signaling the printing of an Order record 
     * from the underlying record document.  The print po flag is 
     * stored, by convention, in the context defined by the 
     * <b>RecordUtils.PRINT_PO</b> Fix field tag.
     * @param rec the specified record.
     * @return whether to print the record.
     */
    public static boolean getPrintPO (WorkRec rec)
    {
	return getPrintPO (rec.getDocument());
    }

    /**
     * Retrieves the flag signaling the printing of an Order record 
     * from the given record document.  The print po flag is 
     * stored, by convention, in the context defined by the 
     * <b>RecordUtils.PRINT_PO</b> Fix field tag.
     * @param doc the record document.
     * @return whether to print the record.
     */
    public static boolean getPrintPO (PlainRecordDocument doc)
    {
        Boolean b = (Boolean) doc.getProperty (PRINT_PO);
        // An unset flag reads as false.
        return b != null ? b.booleanValue() : false;
    }    

    /**
     * Sets the flag signaling the printing of an Order record.
     * The print po flag is stored, by convention, in the context
     * defined by the <b>RecordUtils.PRINT_PO</b> Fix field tag.
     * @param rec the specified record.
     * @param b whether to print the record.
     */
    public static void setPrintPO (WorkRec rec, boolean b)
    {
	PlainRecordDocument doc = rec.getDocument();
	doc.putProperty (PRINT_PO, b ? Boolean.TRUE : Boolean.FALSE);
    }
    
    /**
     * Retrieves the bib record id for the specified record id,
     * which may or may not be a bib record id.  If the record
     * is already a bib, the input id is immediately returned;
     * otherwise, the specified record is retrieved from the 
     * database and its links are searched for a bib record.
     * If one is found, it is returned; otherwise, <b>null</b>
     * is returned.  Note that if the specified record is a
     * child of more than one bib, the first one found is returned.
     * @param recID the specified record id.
     * @return the bib record id for the specified id,
     * <b>null</b> if none are found.
     */
    public static RecordID getBibID (RecordID recID)
    {
	// A bib id is returned unchanged. For any other id, the record is read and the id of its first
	// bib link is returned. The result is null when the record cannot be obtained.
	if (recID.getRecordType() == RecordType.BIB)
	  return recID;
	WorkRec rec = WorkRec.getRecord ("getBibID", recID, RecordOp.READ);
	if (rec != null)
	{
	  rec.load();
	  RecordID bibID = LinkUtils.getLink (rec, 0, RecordType.BIB);
	  rec.close(); // should close after loading...
	  return bibID;
	}
	return null;
    }

    //------------------------------------------------------------------
    // create methods
    //------------------------------------------------------------------

    /**
     * Creates the specified record with no user interface.
     * If the record <b>exists</b>, throws an 
     * <b>IllegalArgumentException</b>. The record update process
     * includes verification and normalization.  The regular
     * business rules are enforced.  User interaction is invoked
     * if the update type is the correct type. Any bibs locked
     * as a result of the <i>create</i> operation will be 
     * unlocked.
     * @param rec the specified record.
     * @return the resulting status. Possible values include
     * <ul><li>0 : the operation was successful.</li>
     * <li>-1 : an error occurred in the course of the operation.</li>
     */
    public static int createRecord (WorkRec rec, Component c)
    {
	return createRecord (rec, getUpdateHandler (c));
    }

    /**
     * Creates the specified record with no user interface.
     * If the record <b>exists</b>, throws an 
     * <b>IllegalArgumentException</b>. The record update process
     * includes verification and normalization.  The regular
     * business rules are enforced.  User interaction is invoked
     * if the update type is the correct type, or if the specified
     * update handler invokes it. Any bibs locked
     * as a result of the <i>create</i> operation will be 
     * unlocked.
     * @param rec the specified record.
     * @param handler the specified update handler, defaults
     * to {@link DefaultUpdateHandler}.
     * @return the resulting status. Possible values include
     * <ul><li>0 : the operation was successful.</li>
     * <li>-1 : an error occurred in the course of the operation.</li>
     */
    public static int createRecord (WorkRec rec, UpdateHandler handler)
    {
	// A record that already exists is rejected; only new records are created here.
	if (recordExists (rec))
	  throw new IllegalArgumentException (
	  "record already exists in database");

	// The record is prepared before verification, so the verifier sees the prepared content.
	rec.prepareForUpdate();
	if (!verifyRecord (rec, handler.getVerifyHandler(), true))
	  return -1;

	UpdateHandler.Failure result;

	// if creating an attached record, check to see
	// if its link has been saved to the database yet... if
	// not, create and attach the parent instead...

	if (rec instanceof WorkRec.Child)
	{
	  // An attached record with no link to any of its parent types is reported to the handler and
	  // fails. The handler's retry answer is not used here.
	  WorkRec.Child child = (WorkRec.Child) rec;
	  RecordLink.List reclinks = rec.getData().getLinks();
	  List links = reclinks.getLinksOfType (child.getParentTypes());
	  if (links.isEmpty())
	  {
	    result = new UpdateHandler.Failure (rec,
	      "Attached record not linked to a parent");
	    handler.createFailed (result);  // for consistency
	    return -1;
	  }
	  // Only the first parent link is checked. If that parent is still new, the parent is created
	  // first and this child is then created through createAndAttachRecord. That path calls
	  // createRecord again, so this record is prepared and verified a second time.
	  RecordLink link = (RecordLink) links.get (0);
	  if (isNewRecord (link.getRecordID()))
	  {
	    WorkRec.Parent brec = (WorkRec.Parent) link.getRecord();
	    return createAndAttachRecord (brec, child, handler);
	  }
	}

	// do the create, retry if the user wants to...

	for (result = UpdateHandler.Failure.getFailure (rec, rec.create());
	    result != null && handler.createFailed (result);
	    result = UpdateHandler.Failure.getFailure (rec, rec.create()));	    

	if (result != null)
	  return -1;

	// get the updated links and fix them up... if the
	// record was yanked from a parent, check to see if a "use_child"
	// link was involved...

	RecordLink.List reclinks = rec.getData().getLinks();
	// Once the create has succeeded, every link to an existing record has its id refreshed. If
	// this record's type is a child type in a child link, the parent is only read: its links of
	// this type get their ids refreshed, its updated date is set, and it is closed without an
	// update. For any other type, the parent is opened for write, loaded, updated and closed, so
	// the parent stores the link.
	List links = reclinks.getLinksOfType (RecordType.ALL);
	Iterator i = links.iterator();
	while (i.hasNext())
	{
	  RecordLink link = (RecordLink)i.next();
	  if (link.isNewRecord())
	    continue;
	  
	  link.updateRecordID();
	  if (isChildInChildLink (rec.getRecordType()))
	  {
	     WorkRec parentRec = WorkRec.getRecord ("RecordUtils.create",
		  link.getRecordID(), RecordOp.READ);
	     RecordData data = parentRec.getData();
	     if (data != null)
	     {
	       RecordLink.List parentLinks = data.getLinks();
	       List childLinks = parentLinks.getLinksOfType(rec.getRecordType());
	       Iterator j = childLinks.iterator();
	       while (j.hasNext())
	       {
		 link = (RecordLink)j.next();
		 link.updateRecordID();
	       }
	     }
	     setUpdatedDate (parentRec);
	     parentRec.close();
	  }
	  else
	  {
	    WorkRec parentRec = WorkRec.getRecord ("RecordUtils.create",
	      link.getRecordID(), RecordOp.WRITE);
	    parentRec.load();
	    parentRec.update();
	    parentRec.close();
	  }
	}
	handler.createSucceeded (rec);
	return 0;
    }
    
    /**
     * Creates and attaches a record with no user interface.
     * The record update process includes verification and 
     * normalization.  The regular business rules are enforced.
     * User interaction is invoked if the update type is the
     * correct type. Any bibs locked as a result of the 
     * <i>create</i> operation will be unlocked.
     * @param rec the specified record.
     * @return the resulting status. Possible values include
     * <ul><li>0 : the operation was successful.</li>
     * <li>-1 : an error occurred in the course of the operation.</li>
     */
    public static int createAndAttachRecord (WorkRec.Parent parent,
      WorkRec.Child child, Component c)                                       
    {
	return createAndAttachRecord (parent, child, getUpdateHandler (c));
    }
    
    /**
     * Creates and attaches a record with no user interface.
     * The record update process includes verification and 
     * normalization.  The regular business rules are enforced.
     * User interaction is invoked if the update type is the
     * correct type, or if the specified
     * update handler invokes it. Any bibs locked as a result of the 
     * <i>create</i> operation will be unlocked.
     * @param rec the specified record.
     * @param handler the specified update handler, defaults
     * to {@link DefaultUpdateHandler}.
     * @return the resulting status. Possible values include
     * <ul><li>0 : the operation was successful.</li>
     * <li>-1 : an error occurred in the course of the operation.</li>
     */
    public static int createAndAttachRecord (WorkRec.Parent parent,
      WorkRec.Child child, UpdateHandler handler)
    {
	return createAndAttachRecord (parent, child, true, handler);
    }
    
    /**
     * Creates and attaches a record with no user interface.
     * The record update process includes verification and 
     * normalization.  The regular business rules are enforced.
     * User interaction is invoked if the update type is the
     * correct type. Any bibs locked as a result of the 
     * <i>create</i> operation will be unlocked.
     * @param rec the specified record.
     * @return the resulting status. Possible values include
     * <ul><li>0 : the operation was successful.</li>
     * <li>-1 : an error occurred in the course of the operation.</li>
     */
    public static int createAndAttachRecord (WorkRec.Parent parent,
      WorkRec.Child child, boolean updateParent, Component c)                                       
    {
	return createAndAttachRecord (parent,
	  child, updateParent, getUpdateHandler (c));
    }
    
    /**
     * Creates the specified parent record, and attaches the
     * specified child record to it.  Subsequently updates
     * the parent record to reflect the link, if requested, 
     * using the specified update handler.
     * @param parent the parent record.
     * @param child the child record.
     * @param updateParent whether to update the parent
     * with the new link; if a new child rec is being added to 
     * a new parent rec, then the link will automatically be 
     * updated on the parent record, so the updateParent argument
     * need not be specified as true.
     * @param handler the update handler, defaults to 
     * {@link DefaultUpdateHandler}.
     * @return the resulting status. Possible values include
     * <ul><li>0 : the operation was successful.</li>
     * <li>-1 : the operation was not successful.</li>
     */
    public static int createAndAttachRecord (
      WorkRec.Parent parent, WorkRec.Child child,
      boolean updateParent, UpdateHandler handler)
    {
	// Links both sides before anything is created. The parent's link to the child is found by the
	// child's current id and kept, so its id can be refreshed once the child exists.
	LinkUtils.linkRecords (parent, child);
	RecordLink parentLink = null;
	RecordLink.List links = parent.getData().getLinks();
	List l = links.getLinksOfType (child.getRecordType());
	Iterator i = l.iterator();	
	while (i.hasNext())
	{
	  RecordLink link = (RecordLink) i.next();
	  if (link.getRecordID().equals (child.getRecordID()))
	  {
	    parentLink = link;
	    break;
	  }
	}

	int result = 0;

	// A new parent is created before the child. The child's link to the parent is located first,
	// while both still carry their new ids, so it can be refreshed once the parent has been
	// created.
	if (isNewRecord (parent))
	{
	  RecordLink childLink = null;
	  links = child.getData().getLinks();
	  l = links.getLinksOfType (parent.getRecordType());
	  i = l.iterator();
	  while (i.hasNext())
	  {
	    RecordLink link = (RecordLink) i.next();
	    if (link.getRecordID().equals (parent.getRecordID()))
	    {
	      childLink = link;
	      break;
	    }
	  }	
	
	  result = createRecord (parent, handler);
	  // Relinks whether or not the parent create succeeded. A failed parent create still returns
	  // its status right after.
	  LinkUtils.linkRecords (parent, child); // force it anyway...
	  if (result != 0)
	    return result;
	  if (childLink != null)
	    childLink.updateRecordID();
	}

	result = createRecord (child, handler);
	if (result != 0)
	  return result;
	if (parentLink != null)
	  parentLink.updateRecordID();
	// With updateParent false, the parent is not written and the call succeeds once the child
	// exists.
	if (!updateParent  || updateRecord(parent, handler))
	  return 0;
	return -1;
    }

    //------------------------------------------------------------------
    // update methods
    //------------------------------------------------------------------
    
    public static void setUpdatedDate (WorkRec rec)
    {
	if (rec == null)
	  return;
	RecordDocument doc = rec.getDocument();
	if (doc == null)
	  return;
	// Nothing is written when fix field 84 is absent or the record or its document is null. The
	// time comes from the server, not the local clock.
	FixField updated = FieldUtils.getFixField (doc, FieldSpecFactory.getFix ("84"));
	if (updated != null)
	{
	  // Change tracking is suspended while the date is written. The finally block resumes it even
	  // if fetching the server date or formatting fails.
	  rec.suspendChanges();
	  try
	  {
	    Calendar now = datefield.getDateFromServer();
	    DateFormatter fmt = DateFormatter.getDefaultFormat (true);	    
	    FieldUtils.setContent (updated, fmt.getString (now));
	  }
	  finally
	  {
	    rec.resumeChanges();
	  }
	}
    }

    //------------------------------------------------------------------
    // verify methods (used by create and update methods)
    //------------------------------------------------------------------

    /**
     * Verifies the record.
     * @return whether verification is successful.
     */
    public static boolean verifyRecord (WorkRec rec, RecordVerifier.Handler handler,
      boolean dflt)
    {
	// to prevent the busy dialog from appearing after
	// we time out.
	if (milmainpanel.isTimedOut())
	  return true;
	// can't verify a bad record (code doesn't match record type)!
	// or an abandoned record.
	if (!rec.isLoaded())
	  return true;
	return verifyRecord (rec.getDocument(), handler, dflt);
    }

    public static boolean verifyRecord (AbstractRecordDocument doc,
	RecordVerifier.Handler handler, boolean dflt)
    {
	return verifyRecord (new RecordVerifier(), doc, handler, dflt);
    }
    
    /**
     * Verifies the record.
     * @return whether verification is successful. 
     */
    public static boolean verifyRecord (RecordVerifier verifier,
      AbstractRecordDocument doc, RecordVerifier.Handler handler, boolean dflt)
    {
	// When dflt is false, the document's MARC format validation setting is left as it is. When
	// dflt is true, the setting is switched off for this pass and switched back on only if it was
	// on before.
	boolean useMARCValidation = false;
	if (dflt)
	  useMARCValidation = MARCFormatManager.isEnabledMARCFormatValidation(doc);
	if (useMARCValidation)
	  MARCFormatManager.setEnabledMARCFormatValidation(doc, false);
	boolean valid = verifyRecord (doc, verifier, handler);
	if (useMARCValidation)
	  MARCFormatManager.setEnabledMARCFormatValidation(doc, true);
	return valid;
    }

    /**
     * Verifies the record.
     * @return whether verification is successful. 
     */
    public static boolean verifyRecord (AbstractRecordDocument doc,
        RecordVerifier verifier, RecordVerifier.Handler handler)
    {
	// Pulls results until the verifier returns an empty one. Ignored failures are skipped. The
	// first failure that is neither ignored nor corrected ends the whole pass and makes it
	// unsuccessful. Only failures the handler cannot correct are shown through
	// displayVerifyFailure.
	boolean success = true;
	verifier.setRecordDocument (doc);
	for (RecordVerifier.Result result = verifier.nextResult();
	  !result.isEmpty();
	  result = verifier.nextResult())
	{
	  Iterator failures = result.getFailures();
	  while (failures.hasNext())
	  {
	    RecordVerifier.Failure failure =
	      (RecordVerifier.Failure) failures.next();
	    if (handler.ignore (failure))
	      continue;
	    if (handler.canCorrect (failure))
	    {
	      if (handler.correct (failure))
	      {
		verifier.setRecordDocument (doc);
		result = verifier.nextResult();
		if (result.isEmpty())
		  break;
		failures = result.getFailures();
		continue;
	      }
	    }
	    else
	    {
	      handler.displayVerifyFailure (failure);
	    }
	    success = false;
	    break;
	  }
	  if (!success)
	    break;	  
	}
	return success;
    }
    
        
    //------------------------------------------------------------------
    // barcode check methods
    //------------------------------------------------------------------

    public static List getInvalidBarcodes (WorkRec rec)
    {
	RecordType rectype = rec.getRecordType();
	// Barcodes are checked only for patron and item records, and only when the "barcode_checksum"
	// option is on; the option defaults to off.
	if ((rectype != RecordType.PATRON &&
	  rectype != RecordType.ITEM) ||
	  !EOFactory.getEOBoolean ("barcode_checksum", false))
	{
	  return Collections.EMPTY_LIST;
	}
	
	// get all the barcodes...

	FieldSelector.VarFieldSelector selector = FieldSelector.getVarFields ('b');
	List barcodes = selector.getVarFields (rec);
	if (barcodes.isEmpty())
	  return Collections.EMPTY_LIST;
	// Replaces each VarField in the list with its content, so the request carries strings only.
	int len = barcodes.size();
	for (int i = 0; i < len; i++)
	  barcodes.set (i, ((VarField)barcodes.get(i)).getContent());

	milproto.Request req = new milproto.Request ("checkbarcode");
	req.put ("rectype", rectype.toString());
	req.put ("barcodes", barcodes);
	req.put ("gargv0", AppContext.getAppContext().getProgramMode());

	Map response = milstdprotocol.sendRequest (req);
	// Returns the server's list of invalid barcodes, or an empty list when it names none.
	Vector invalid = (Vector) response.get ("invalid");
	if (invalid != null && !invalid.isEmpty())
	  return invalid;

	return Collections.EMPTY_LIST;
    }

    public static boolean isInvalidBarcode (VarField fld)
    {
        loginOptions opts = optionscache.getInstance();
        if (opts.getBooleanValue(OptionKey.DISABLE_BARCODE_VALIDATION))
          return false;
	// No server call is made unless "barcode_checksum" is on and the field belongs to a patron or
	// item record.
	if (!EOFactory.getEOBoolean ("barcode_checksum", false))
          return false;
	RecordType rectype = fld.getRecordType();
	if ((rectype != RecordType.PATRON &&
	  rectype != RecordType.ITEM))
	  return false;
	char tag = fld.getTag();
	if ((tag != 'b' && tag != 'b'))
	  return false;

	milproto.Request req = new milproto.Request ("checkbarcode");
	req.put ("rectype", rectype.toString());
	req.put ("barcodes", Collections.singletonList(fld.getContent()));
	req.put ("gargv0", AppContext.getAppContext().getProgramMode());
	Map response = milstdprotocol.sendRequest (req);
	List invalid = (List) response.get ("invalid");
	// True only when the server lists the single barcode as invalid.
	return (invalid != null && !invalid.isEmpty());
    }

    public static List getInvalidIdChecksums (WorkRec rec)
    {
	RecordType rectype = rec.getRecordType();
	IdChecksum idc = IdChecksum.getInstance();
	// Only patron records are checked, and only while IdChecksum is active. The fields holding the
	// checksum come from IdChecksum's Var field tag.
	if (!idc.isActive() || rectype != RecordType.PATRON)
	  return Collections.EMPTY_LIST;
	
	// get all the idchecksum var fields...
	FieldSelector.VarFieldSelector selector = FieldSelector.getVarFields (idc.getVarFldTag());
	List idflds = selector.getVarFields (rec);
	if (idflds.isEmpty())
	  return Collections.EMPTY_LIST;
	int len = idflds.size();
	for (int i = 0; i < len; i++)
	  idflds.set (i, ((VarField)idflds.get(i)).getContent());

	milproto mp = new milproto (1);
	milproto.Request req = new milproto.Request ("checkidchecksum");
	req.put ("idchecksumflds", idflds);

	Map response = mp.sendPost (req);
	Vector invalid = (Vector) response.get ("invalid");
	if (invalid != null && !invalid.isEmpty())
	  return invalid;

	return Collections.EMPTY_LIST;
    }

    public static void verifyHeadings (WorkRec rec)
    {
	List verifiedHeadings = milstdprotocol.verifyHeadings (rec);
	System.out.println ("verifiedHeadings = " + verifiedHeadings);
	// reset all the verification on the record
	List varFields = FieldUtils.getVarFields (rec);
	Iterator iter = varFields.iterator ();
	while (iter.hasNext ())
	  ((VarField) iter.next ()).setHeadingsVerification ("");
	// each entry is "tag:index:code"
	for (Iterator iter1 = verifiedHeadings.iterator (); iter1.hasNext ();)
	{
	  String sHeadingInfo = (String) iter1.next ();
	  iiitok st = new iiitok (sHeadingInfo, ":"); // the specified delimiter
	  String sTag = st.nextToken ();
	  // The index is zero-based within the fields of that tag. A missing code becomes an empty
	  // string.
	  int nIndex = Integer.parseInt (st.nextToken ()) ;
	  String sCode = st.nextToken (); // if this is null then make sCode an emptyString
	  if (sCode == null)
	    sCode = ""; 
	  FieldSelector.VarFieldSelector selector = FieldSelector.getVarFields (sTag);
          varFields = selector.getVarFields (rec);
		((VarField) varFields.get (nIndex)).setHeadingsVerification (sCode);
	}
    }

    //------------------------------------------------------------------
    // update methods
    //------------------------------------------------------------------

    /**
     * Updates the specified record with no user interface.
     * The record update process includes verification and 
     * normalization.  The regular business rules are enforced.
     * User interaction is invoked if the update type is the
     * correct type. Any bibs locked as a result of the 
     * <i>create</i> operation will be unlocked.
     * @param rec the specified record.
     * @param c a Swing component to be used for verification and
     * problem resolution (e.g., dialogs).
     */
    public static boolean updateRecord (WorkRec rec, Component c)
    {
	return updateRecord (rec, getUpdateHandler (c));
    }

    /**
     * Updates the specified record with no user interface.
     * The record update process includes verification and 
     * normalization.  The regular business rules are enforced.
     * User interaction is invoked if the update type is the
     * correct type, or if the specified
     * update handler invokes it.
     * @param handler the specified update handler, defaults
     * to {@link DefaultUpdateHandler}.
     * @return whether the operation was successful.
     */    
    public static boolean updateRecord (WorkRec rec, UpdateHandler handler)
    {
	return updateRecord (rec, rec.getBusyState(), handler, true);
    }
    
    /**
     * Updates the specified record with no user interface.
     * The record update process includes verification and 
     * normalization.  The regular business rules are enforced.
     * User interaction is invoked if the update type is the
     * correct type. Any bibs locked as a result of the 
     * <i>create</i> operation will be unlocked.
     * @param rec the specified record.
     * @param handler the specified update handler, defaults
     * to {@link DefaultUpdateHandler}.
     * @return whether the operation was successful.
     */    
    public static boolean updateRecord (WorkRec rec,
      RecordBusyState busystate, UpdateHandler handler)
    {
	return updateRecord (rec, busystate, handler, true);
    }

    /**
     * Updates the specified record with no user interface.
     * The record update process includes verification and 
     * normalization.  The regular business rules are enforced.
     * User interaction is invoked if the update type is the
     * correct type. Any bibs locked as a result of the 
     * <i>create</i> operation will be unlocked.
     * @param rec the specified record.
     * @param c a Swing component to be used for verification and
     * problem resolution (e.g., dialogs).
     * @return whether the operation was successful.
     */    
    public static boolean updateRecord (WorkRec rec,
	RecordBusyState busystate, Component c)
    {
	return updateRecord (rec, busystate, getUpdateHandler (c), true);
    }

    /**
     * Updates the record.
     * @return whether the operation was successful.
     */
    public static boolean updateRecord (WorkRec rec,
     RecordBusyState busystate, UpdateHandler handler, boolean verify)
    {
	rec.prepareForUpdate();
	if (verify && !verifyRecord (rec, handler.getVerifyHandler(), true))
	  return false;

	// A record that is still new is created instead of updated, and busystate is not used on that
	// path. A child gets its parent opened for write through getParentID and is created and
	// attached with a parent update. The result is true only for status 0.
	if (RecordUtils.isNewRecord (rec))
	{
	  int result = -1;
	  if (rec instanceof WorkRec.Child)
	  {
	    WorkRec.Child child = (WorkRec.Child) rec;
	    RecordID bibID = child.getParentID();
	    WorkRec.Parent brec = (WorkRec.Parent) WorkRec.getRecord (
	      "updateRecord", bibID, RecordOp.WRITE);
	    result = createAndAttachRecord (brec, child, handler);
	    brec.close();   
	  }
	  else
	  {
	    result = createRecord (rec, handler);
	  }
	  return (result == 0);
	}
	try
	{
	  UpdateHandler.Failure result;
	  // Same retry rule as createRecord: the update repeats while handler.updateFailed returns
	  // true.
	  for (result = UpdateHandler.Failure.getFailure (rec, rec.update(busystate));
	    result != null && handler.updateFailed (result);
	    result = UpdateHandler.Failure.getFailure(rec, rec.update(busystate)));
	  if (result != null)
	    return false;
	}
	catch (RecordException e)
	{
	  // A RecordException is reported to the handler once. Its answer is ignored, so there is no
	  // retry for it.
	  handler.updateFailed (new UpdateHandler.Failure(rec, e.getMessage()));
	  return false;
	}
	handler.updateSucceeded (rec);
	return true;
    }

    //------------------------------------------------------------------
    // reload & refresh methods
    //------------------------------------------------------------------

    /**
     * Reloads the record from the database.
     */
    public static void reloadRecord (WorkRec rec)
    {
	// Only records that exist in the database are reloaded; new records are left as they are.
	if (recordExists (rec))
	  rec.load (true);
    }

    /**
     * Sorts the fields of the record.
     */
    public static void sortRecord (WorkRec rec)
    {
	// Records that are not loaded are left unsorted.
	if (rec.isLoaded())
	{
	  RecordDocument doc = rec.getDocument();
	  doc.sortFields();
	}
    }


    //------------------------------------------------------------------
    // delete methods
    //------------------------------------------------------------------


    /**
     * Deletes the specified record unconditionally
     * (after user confirmation).
     * @param rec the specified record.
     * @return whether the record was deleted.
     */
    public static boolean deleteRecord (WorkRec rec, Component c)
    {
	// Deletion is attempted only on a locked record. Otherwise the busy-record error is shown and
	// false is returned.
	if (rec.isLocked())
	{
	  RecordStatus status = rec.delete();
	  if (status.getType() != RecordStatus.DELETED)
	  {
	    milmsgbox dlg = new milmsgbox ("Warning");
	    dlg.addMessage (milstring.getInstance().format
	      ("%0 cannot be deleted", rec.getRecordType().getDisplay()));
	    String errmsg = status.getMessage();
	    if (errmsg != null && errmsg.length() > 0)
	    {
	      // The server message may hold several parts separated by '|'. More than one part goes
	      // into a read-only scrollable area, one part per line. A single part is shown as a plain
	      // message.
	      StringTokenizer tokens = new StringTokenizer (errmsg, "|");
	      if (tokens.countTokens() > 1)
	      {
		JTextArea textArea = new JTextArea();
		textArea.setOpaque (false);
		textArea.setEditable (false);
		JScrollPane scrollPane = new JScrollPane (textArea);
		dlg.addObjElement (scrollPane);
		while (tokens.hasMoreTokens())
		  textArea.append (tokens.nextToken() + "\n");
	      }
	      else
	      {
		dlg.addMessage (tokens.nextToken());
	      }
	    }
	    // when deleting from an editor, refresh the record
	    // after the failed delete and keep it busy
	    if (c instanceof editrec && rec.isLocked())
	    {
	      rec.load (true);
	      if (!rec.isLocked())
		rec.busy();
	    }
	    dlg.showDialog (c);
	    return false;
	  }
	  return true;
	}
	milstring m = milstring.getInstance();
	milmsgbox dlg = new milmsgbox ("Error");
	dlg.addMessage (m.getString ("Unable to delete this record."));
	dlg.addMessage (m.getString ("The record you are trying to delete is currently busy."));
	dlg.addMessage (m.getString ("Please try this operation again later."));
	dlg.showDialog (c);
	return false;
    }

    /**
     * Deletes an attached record or its link to the
     * specified bib record.  
     * <ul>
     * <li>If the attached record is linked to
     * at least one other bib record, then asks whether to
     * delete the link or the attached record itself.</li>
     * <li>If the attached record has no other 
     * links to any other bib record, then asks the user whether
     * to delete the record itself.</li>
     * </ul>
     * @return whether the attached record or its link was deleted.
     */
    public static boolean deleteLinkedRecord (
     WorkRec.Parent parent, WorkRec.Child child,
     DeleteRecord dr, Component c)
    {
        // the child record must be locked
        if (!child.isLocked())
          return false;
        RecordType parentType = parent.getRecordType();

        // A parent that is not a parent type in a child link must already be locked, because it
        // will be updated. Parent types in a child link may be unlocked, since only the child is
        // written for them.
        if (!isParentInChildLink (parentType) && !parent.isLocked()) // not locked anyway, so we won't bother
          return false;

        boolean result = false;

        // When the child has more than one link of the parent's type, the other parent ids are
        // collected, leaving out this parent, and dr decides whether only the link is removed. If
        // dr declines, nothing changes and the result is false.
        int parentCnt = LinkUtils.getLinkCount (child, parentType);
        if (parentCnt > 1)
        {
          Vector links = new Vector (parentCnt);
          RecordID parentID = parent.getRecordID();
          for (int i = 0; i < parentCnt; i++)
          {
            RecordID recID = LinkUtils.getLink (child, i, parentType);
            if (!parentID.equals (recID))
              links.add (recID);
          }
          RecordID[] parentLinks = new RecordID[links.size()];
          links.copyInto (parentLinks);
          if (dr.multipleLinks (child.getRecordID(), parentID, parentLinks))
          {
            LinkUtils.removeLink (parent, child);
            // children in a child link only need the child updated
            if (isChildInChildLink (child.getRecordID().getRecordType()))
            {
              result = updateRecord (child, c);
            }
            else
            {
              // force it to leave busy
              parent.setBusyState (RecordBusyState.LEAVEBUSY);
              // The && means the parent is not updated when the child update fails.
              result = updateRecord (child, c) && updateRecord (parent, c);
            }
          }
        }
        else if (deleteRecord (child, c))
        {
          LinkUtils.removeLink (parent, child);
          if (isChildInChildLink (child.getRecordID().getRecordType()))
          {
            result = true;
          }
          else
          {
            // force it to leave busy
            parent.setBusyState (RecordBusyState.LEAVEBUSY);
            result = updateRecord (parent, c);
          }
        }
        return result;
    }


    //------------------------------------------------------------------
    // busy/free methods
    //------------------------------------------------------------------

    public static boolean busyRecord (WorkRec rec)
    {
	rec.setOp (RecordOp.WRITE);
	if (rec.isLocked())
	  return true;

	rec.setBusyState (RecordBusyState.LEAVEBUSY);
	rec.load();
	// After loading with LEAVEBUSY, the lock state shows whether the record was actually busied.
	return rec.isLocked();
    }
    
    public static void freeRecord (WorkRec rec)
    {
	// Only switches the operation back to READ. The record is not unloaded here.
	rec.setOp (RecordOp.READ);
    }


    //------------------------------------------------------------------
    // miscellaneous operations
    //------------------------------------------------------------------

    /**
     * Unloads the record.
     */
    public static boolean unloadRecord (WorkRec rec, Component parent)
    {
	return unloadRecord (rec, rec.getBusyState(), parent);
    }

    /**
     * Unloads the record.
     * @return whether the operation was successful.
     */
    public static boolean unloadRecord (WorkRec rec, RecordBusyState busyState,
	Component parent)
    {
	RecordStatus status = rec.unload (busyState);
	// An error status shows a warning and returns false. The record is not retried.
	if (status.isError())
	{
	  milmsgbox dlg = new milmsgbox ("Warning");
	  dlg.addMessage (milstring.getInstance().format ("Your record %0 could not be freed.",
	    rec.getRecordID()));
	  dlg.showDialog (parent);
	  return false;
	}
	return true;
    }

    /**
     * Copies the document fields from the source record to the 
     * destination record.  Does not copy links or record properties
     * (e.g. record id, read status, etc.).
     * @param srcRec the source record.
     * @param dstRec the destination record.
     */
    public static void copyRecord (WorkRec srcRec, WorkRec dstRec)
    {
	dstRec.getDocument().copy (srcRec.getDocument());
    }    
    
    public static WorkRec getServerRecord (Object creator, RecordID recID)
    {
        return WorkRec.getRecord (creator, recID);
    }
	
    public static WorkRec getWorkRec(Object creator, RecordType rectype, List fields, RecordOp opcode)
    {
      return WorkRec.getRecord(creator, rectype, fields, opcode);
    }
 
    public static WorkRec getWorkRec(Object creator, List fields, RecordOp opcode)
    {
        // The first non-null entry starting with "@record_id=" supplies the id. The full list,
        // including that entry, is then passed on. A list without such an entry throws
        // IllegalArgumentException.
        String sTarget = "@record_id=";
        RecordID recID = null;
        Iterator i = fields.iterator();
        while (i.hasNext())
        {
            String s = (String) i.next();
            if (s != null && s.startsWith (sTarget))
            {
                recID = RecordID.getRecordID(s.substring (sTarget.length()));
                break;
            }
        }
        if (recID == null)
            throw new IllegalArgumentException ("no record id specified");
        return WorkRec.getRecord (creator, recID, fields, opcode);
    }
    
    
    /**
     * Creates a WorkRec from a <tt>RecordType</tt>,
     * with no underlying FieldList.
     */
    public static WorkRec getEmptyRecord (Object creator, RecordType rectype)
    {
	return WorkRec.getRecord (creator, rectype);
    }
    
    /**
     * Creates a WorkRec from a <tt>RecordType</tt>,
     * with no Var fields.
     */
    public static WorkRec getEmptyWorkRec(Object creator, RecordType rectype)
    {
        return getWorkRec(creator, rectype, Collections.EMPTY_LIST);
    }
    
    /**
     * Creates a WorkRec from a <tt>RecordType</tt>
     * and a <tt>List</tt> of Var fields.
     */
    public static WorkRec getWorkRec(Object creator, RecordType rectype, List varSpecs)
    {
        List fields = new ArrayList();
        // The id is the record type's string form followed by 0 as the record number.
        fields.add("@record_id=" + rectype + "0");
        
        if (!varSpecs.isEmpty())
        {
            StringBuffer buf = new StringBuffer();
            
            Iterator i = varSpecs.iterator();
            while (i.hasNext())
            {
                buf.setLength(0);
                
                FieldSpec.Var spec = (FieldSpec.Var) i.next();
                // skip fixed-var specs and specs with numeric tags
                if (RecordType.isFixVarField(spec, rectype) || Character.isDigit(spec.getTag()))
                    continue;
                
                // Each field is written as the tag, then ":-128:" with the MARC tag string and
                // both indicators for MARC fields, or ":0:" for other fields, then the content.
                // For example, non-MARC tag 'n' with content "abc" gives "n:0:abc". The buffer is
                // cleared and reused for each spec.
                buf.append(spec.getTag());
                
                if(spec.isMARC())
                {
                    buf.append(":-128:");
                    buf.append(FieldUtils.getMARCTagStr(spec.getMARCTag()));
                    buf.append(spec.getMARCIndicator1());
                    buf.append(spec.getMARCIndicator2());
                }
                else
                    buf.append(":0:");
                
                buf.append(spec.getContent());
                fields.add(buf.toString());
            }
        }
        
        return getWorkRec(creator, fields, RecordOp.WRITE);
    }
    
    /**
     * Clones a record. The resulting record has the same
     * underlying data and record type, but has a new record id.
     * @param rec the specified record.
     * @param creator the instance of the user-defined object
     * to assign as the creator of this cloned record.
     */
    public static WorkRec cloneRecord (WorkRec rec, Object creator)
    {
        // A null record gives null instead of a clone.
        if (rec == null)
          return null;
	else
          return WorkRec.cloneRecord (rec, creator);
    }

    //------------------------------------------------------------------
    // getVerifyHandler - default/.
    //------------------------------------------------------------------

    public static RecordVerifier.Handler getVerifyHandler (Component c)
    { 
	 // A component that is itself a verify handler is used directly, so callers can supply their
	 // own handling.
	 return (c instanceof RecordVerifier.Handler ?
	   (RecordVerifier.Handler) c : new DefaultVerifyHandler(c));
    }

    private static class DefaultVerifyHandler implements RecordVerifier.Handler
    {
	private Component im_parent;
	
	private DefaultVerifyHandler (Component parent)
	{
	  im_parent = parent;
	}

	public boolean ignore (RecordVerifier.Failure failure)
	{
	  return false; // do not ignore any errors...
	}

	// failure types 2 (invalid date) and 3 (invalid status) can be corrected
	public boolean canCorrect (RecordVerifier.Failure failure)
	{
	  return failure.getType() == 2 ||
	    failure.getType() == 3;
	}

	/**
	 * Shows the failure first, then opens a popup editor on the offending fix field. The result is
	 * true only if the editor reports the edit as done. Other failure types are never corrected.
	 */
	public boolean correct (RecordVerifier.Failure failure)
	{
	  // bring up a fixfldpopupeditor on the invalid date or status.
	  if (failure.getType() == 2)
	  {
	    displayVerifyFailure (failure); // so user knows it's not valid...
	    fixfldpopupeditor editor = new fixfldpopupeditor (im_parent);
	    FixField ffld = ((RecordVerifier.InvalidDate)failure).getFixField();
	    return editor.doEdit (ffld);
	  }
	  else if (failure.getType() == 3)
	  {
	    displayVerifyFailure (failure); // so user knows it's not valid...
	    fixfldpopupeditor editor = new fixfldpopupeditor (im_parent);
	    FixField ffld = ((RecordVerifier.InvalidStatus)failure).getCodeElement();
	    return editor.doEdit (ffld);
	  }
	  return false;
	}

	public void displayVerifyFailure (RecordVerifier.Failure failure)
	{
	  // In a text component, the failing span from start offset to end offset is selected before
	  // the dialog is shown.
	  if (im_parent instanceof JTextComponent)
	  {
	    JTextComponent editor = (JTextComponent) im_parent;
	    editor.setCaretPosition (failure.getStartOffset());
	    editor.moveCaretPosition (failure.getEndOffset());
	  }
	  milmsgbox dlg = new milmsgbox ("Verifier Error");
	  Iterator i = failure.getReason().iterator();
	  while (i.hasNext())
	    dlg.addMessage ((String)i.next());
	  dlg.showDialog (im_parent);
	}
    }
      
    //------------------------------------------------------------------
    // getUpdateHandler - default/.
    //------------------------------------------------------------------

    private static UpdateHandler getUpdateHandler (Component c)
    { 
	 // Same rule as getVerifyHandler: a component that implements UpdateHandler overrides the
	 // default handling.
	 return (c instanceof UpdateHandler ? (UpdateHandler) c :
	   new DefaultUpdateHandler(c));
    }

    public static class DefaultUpdateHandler implements UpdateHandler
    {
	private Component im_parent;
	private RecordVerifier.Handler im_verifyHandler;
	
	public DefaultUpdateHandler (Component parent)
	{
	  im_parent = parent;
	}
	
	protected Component getParent()
	{
	  return im_parent;
	}

	public void updateSucceeded (WorkRec rec)
	{}

	public boolean updateFailed (UpdateHandler.Failure failure)
	{
	  return showFailure (failure, "The record %0 could not be updated.");
	}

	public void createSucceeded (WorkRec rec)
	{}

	public boolean createFailed (UpdateHandler.Failure failure)
	{
	  return showFailure (failure, "Your record %0 could not be created.");
	}

	public void deleteSucceeded (UpdateHandler.Record recData)
	{}

	protected boolean showFailure (UpdateHandler.Failure failure, String message)
	{
	  UpdateHandler.Failure.Type type = failure.getType();
	  // Only BIBTEMP_FULL and BIBTEMP_HILO are retryable, and only they get "Try again" and
	  // "Cancel" buttons. Option 0 is "Try again". Non-retryable failures always return false,
	  // whatever the dialog returns.
	  boolean retry = (type ==
	    UpdateHandler.Failure.BIBTEMP_FULL || type ==
	    UpdateHandler.Failure.BIBTEMP_HILO);

	  // retryable failures get a dialog with option buttons
	  milmsgbox dlg = new milmsgbox ("Error",
	       (retry ? 5 : 0));
	  WorkRec rec = failure.getRecord();
	  dlg.addMessage (milstring.getInstance().format (message, rec.getRecordID()));
	  if (failure.getMessage() != null)
	    dlg.addMessage (failure.getMessage());
	  if (retry)
	  {
	    dlg.addOptButton ("&Try again");
	    dlg.addOptButton ("&Cancel");
	  }
	  Integer response = (Integer) dlg.showDialog (im_parent);
	  return retry && response.intValue() == 0;
	}
	
	public RecordVerifier.Handler getVerifyHandler()
	{
	  // Created on first use and reused afterwards.
	  if (im_verifyHandler == null)
	    im_verifyHandler = RecordUtils.getVerifyHandler (im_parent);
	  return im_verifyHandler;
	}
    }

    public static boolean isUseChildLink (WorkRec.Parent parent, WorkRec.Child child)
    {
        RecordType parentType = parent.getRecordType();
        RecordType childType = child.getRecordType();
        // True only when the parent type is a parent type and the child type is a child type in a
        // child link.
        return (isParentInChildLink (parentType) && isChildInChildLink (childType));
    }

    public static boolean isParentInChildLink (RecordType rectype)
    {
      // COLLECTION is also listed in isChildInChildLink, so a collection can be the parent or the
      // child in a child link.
      return (rectype == RecordType.BIB || rectype == RecordType.ERM
        || rectype == RecordType.COMMUNITY || rectype == RecordType.COLLECTION
        || rectype == RecordType.PROGRAM);
    }

    public static boolean isChildInChildLink (RecordType rectype)
    {
	return (rectype == RecordType.ORDER ||
	  rectype == RecordType.CHECKIN ||
	  rectype == RecordType.ITEM ||
	  rectype == RecordType.VOLUME || 
	  rectype == RecordType.LICENSE ||
	  rectype == RecordType.COLLECTION ||
	  rectype == RecordType.DIGITEM || 
	  rectype == RecordType.SECTION);
    }
}
