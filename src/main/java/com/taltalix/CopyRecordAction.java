/*
 * Implements the editor's Copy Record action. For a parent record, the action passes its
 * authority-tag settings to one shared Handler, which builds a new record from a template and
 * copies the source into it. The handler then strips or reverts fields according to
 * per-record-type copy lists parsed from the "copy_list_parent" setting, and a non-null result is
 * announced through a record event. For any other record, the action asks the editor to create a
 * new record of the same type from the source. createAuthorityActions builds one action per
 * authority copy-tag entry, each carrying either a parsed m2btab mapping or the raw tag string.
 */
package com.taltalix;

import com.taltalix.common.fields.FieldSpec;
import com.taltalix.common.fields.FieldSpecFactory;
import com.taltalix.common.record.RecordManager;
import com.taltalix.record.AuthorityRecord;
import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.text.FieldSelector;
import com.taltalix.text.FieldUtils;
import com.taltalix.text.FixField;
import com.taltalix.text.MARCField;
import com.taltalix.text.VarField;
import com.taltalix.util.iiitok;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CopyRecordAction extends editrec.RecordAction
{
    /**
     * Raw authority group-tag characters, used only while m_m2bfile is null; in
     * ParentHandler.copyRecord they are applied by position against the list of MARC selectors.
     */
    private String m_sAuthTags = "";
    /**
     * Parsed tag mapping; when non-null it takes precedence over m_sAuthTags.
     */
    private m2btab m_m2bfile = null;

    /**
     * Default for the "article_tag" setting; its first character is dropped before use, so "y962"
     * selects MARC tag "962".
     */
    private static final String DEFAULT_ARTICLE_TAG_EO = "y962";

    /**
     * Private, so instances come only from createAction and createAuthorityActions.
     */
    private CopyRecordAction ( editrec editor, String name )
    {
        super ( editor, "Copy Record", name );
    }

    public static iiiaction createAction (
        editrec editor, String name )
    {
        return new CopyRecordAction(editor, name);
    }

    /**
     * Assumes the editor's record is an AuthorityRecord, since the cast fails otherwise. Each
     * copy-tag entry must have at least one character: the first names the index used for the menu
     * label, and the rest are the tags. For example, "xABC" gives itag "x" and tags "ABC".
     */
    public static List createAuthorityActions (
        editrec editor )
    {
        WorkRec rec = editor.getRecord();
        List authCopyTags =
            (( AuthorityRecord ) rec).getAuthCopyTagsEO();

        List actions =
            new ArrayList ( authCopyTags.size() );

        indexlabelinfo indexLabels =
            new indexlabelinfo();

        Iterator i = authCopyTags.iterator();
        while ( i.hasNext() )
        {
            String s = ( String ) i.next();
            String itag = s.substring(0,1);
            String tags = s.substring(1);

            CopyRecordAction actn =
                new CopyRecordAction (
                    editor, "Copy as &" +
                    indexLabels.tagToSingular (
                        RecordType.AUTHORITY, itag ) + "Authority" );

            // If the tags parse into a mapping, the mapping is stored; otherwise the raw string is
            // kept and later applied by position during the copy.
            m2btab m2b =
                (( AuthorityRecord ) rec).parseCopyTagsEo ( tags );

            if ( m2b != null )
            {
                actn.setAuthTags ( m2b );
            }
            else
            {
                actn.setAuthTags ( tags );
            }

            actions.add ( actn );
        }

        return actions;
    }

    public static interface Handler
    {
        public void setAuthTags ( String s );
        public void setAuthTags ( m2btab m2b );

        public WorkRec
            copyRecord ( editrec editor, WorkRec srcRec );
    }

    /**
     * One handler shared by every CopyRecordAction; each action overwrites its auth-tag state just
     * before copying, so it holds only the latest action's settings.
     */
    private static Handler DEFAULT_HANDLER;


    /**
     * Creates a ParentHandler on first use unless setDefaultHandler already installed one; both
     * methods synchronize on the class.
     */
    private static synchronized Handler
        getDefaultHandler()
    {
        if ( DEFAULT_HANDLER == null )
        {
            DEFAULT_HANDLER = new ParentHandler();
        }

        return DEFAULT_HANDLER;
    }

    public static synchronized void setDefaultHandler
        ( Handler handler )
    {
        DEFAULT_HANDLER = handler;
    }

    /**
     * Copy is offered for every record.
     */
    public boolean isAvailable ( WorkRec rec )
    {
        return true;
    }

    public void updateEnabled()
    {
    }

    public void actionPerformed ( ActionEvent e )
    {
        System.out.println(
            "CopyRecordAction.actionPerformed()" );

        // Runs before getRecord, so the copy source is read after the editor's default work record
        // is updated.
        getEditor().updateDefaultWorkrec();

        WorkRec srcRec = getRecord();
        if ( srcRec == null )
            return;

        if ( srcRec instanceof WorkRec.Parent )
        {

            Handler handler = getDefaultHandler();
            // The mapping is cleared first because the shared handler may still hold one from
            // another action; with it null, the handler falls back to the string.
            if  ( m_m2bfile == null )
            {
                handler.setAuthTags ( ( m2btab ) null );
                handler.setAuthTags ( m_sAuthTags );
            }
            else
            {
                handler.setAuthTags ( m_m2bfile );
            }

            // With ParentHandler, null comes back only when no template was chosen, and then no
            // event is fired.
            WorkRec newRec =
                handler.copyRecord ( getEditor(), srcRec );

            if ( newRec != null )
            {
                // Listeners receive the new record together with the handler that built it.
                getEditor().fireRecordEvent (
                    new recordevent (
                        getEditor(),
                        35,
                        newRec, handler ));
            }
        }
        else
        {
            // The copy goes ahead only when the parent is locked or RecordUtils.busyRecord reports
            // it busy; otherwise the warning is shown and nothing is created.
            WorkRec.Parent parentRec = getParentRecord();

            if ( !parentRec.isLocked() && !RecordUtils.busyRecord (
                    parentRec ))
            {
                milmsgbox.doWarning (
                    getEditor(), "WARNING",
                    milstring.getInstance().format (
                        "Can not copy record.  %0 " +
                        "record %1 is already in use " +
                        "by the system.",
                        parentRec.getRecordType().getDisplay(),
                        parentRec.getRecordID().getName() ));
                return;
            }

            // The editor creates the new record with the source's type, and the source record is
            // passed along with it.
            getEditor().createNewRecord (
                srcRec.getRecordType(), srcRec );
        }
    }

    private void setAuthTags ( String s )
    {
        m_sAuthTags = s;
    }

    private void setAuthTags ( m2btab m2b )
    {
        m_m2bfile = m2b;
    }

    /**
     * Default Handler, which copies a parent record into a fresh record built from a template. The
     * auth-tag fields and the chosen template belong to each instance, while the copy-list maps
     * are static and rebuilt on every copy.
     */
    public static class ParentHandler implements Handler
    {
        public void setAuthTags ( String s )
        {
            im_sAuthTags = s;
        }

        public void setAuthTags ( m2btab m2b )
        {
            im_m2bfile = m2b;
        }

        /**
         * Works in order: pick a template, reload the copy lists, open two records from the same
         * template, and copy the source into one. It then prunes non-editable var fields, reverts
         * fixed fields missing from the copy list to template values, removes var tags missing
         * from the list, sets authority group tags, and drops 678, article, '=' and patron-only
         * fields.
         */
        public WorkRec copyRecord (
            editrec editor, WorkRec srcRec )
        {
            RecordType srcType =
                srcRec.getRecordType();

            NewRecordModel newRecordModel =
                new NewRecordModel ( srcType );

            // The model's stored template is used when present; the chooser dialog appears only
            // when it is null or empty.
            im_sTemplate = newRecordModel.getTemplate();
            if ( im_sTemplate == null ||
                im_sTemplate.length() == 0 )
            {
                im_templateChooser =
                    new TemplatePanel ( srcType, "" );

                im_templateChooser.addActionListener (
                    new ActionListener()
                    {
                        public void actionPerformed (
                            ActionEvent e )
                        {
                            String command =
                                e.getActionCommand();

                            // Cancel must be confirmed; the chooser closes only when confirmCancel
                            // returns 0, which leaves im_sTemplate empty.
                            if(command.equals("cancel"))
                            {
                                if(confirmCancel() == 0)
                                {
                                    im_templateChooser.quit();
                                }
                            }
                            else if(command.equals("finish"))
                            {
                                // Finish stores the picked template in the field that is read
                                // after showDialog.
                                im_sTemplate =
                                    im_templateChooser.getTemplate();
                                im_templateChooser.quit();
                            }
                        }
                    }
                );

                im_templateChooser.startPanel();
                im_templateChooser.showDialog(editor);

                // Still empty after the dialog means a cancel, or a finish with no template
                // picked.
                if(im_sTemplate == null || im_sTemplate.length() == 0)
                {
                    // no template chosen, user is canceling
                    return null;
                }
            }

            newRecordModel.setTemplate ( im_sTemplate );

            // The setting is read and parsed on every copy, before the lists are consulted below.
            loadCopyListParent();

            WorkRec.Parent newRec =
                ( WorkRec.Parent ) RecordManager.Utils.openFromTemplate (
                    this, srcType, im_sTemplate );

            // tmpRec stays an untouched copy of the template; fixed fields left off the copy list
            // are restored from it.
            WorkRec.Parent tmpRec =
                ( WorkRec.Parent ) RecordManager.Utils.openFromTemplate (
                    this, srcType, im_sTemplate );

            RecordUtils.copyRecord ( srcRec, newRec );

            // Runs on the freshly copied fields, before the copy-list pruning.
            removeNonEditableVarFields (
                newRec );

            // remove fields that aren't set to be copied for this record type

            // FIXEDS ==========================

            List copyFix =
                ( List ) COPY_LIST_PARENT_FIX.get(
                    srcType );

            // With no list for the type, every fixed field is kept as copied.
            if ( copyFix != null )
            {
                List fixEntries =
                    fixflds.getInstance().getEntries (
                        srcType.getTag() );

                Iterator i = fixEntries.iterator();
                while ( i.hasNext() )
                {
                    fixflds.Entry entry =
                        ( fixflds.Entry ) i.next();

                    String fixnum = entry.getNum();

                    // A fixed field not on the list is overwritten with the template's value when
                    // the template has a valid one; otherwise the copied value stays.
                    if (!copyFix.contains(fixnum))
                    {
                        FieldSpec spec =
                            FieldSpecFactory.getSpec ( fixnum );

                        FixField ffld =
                            FieldUtils.getFixField (
                                tmpRec,
                                FieldSpecFactory.getFix (fixnum));

                        if(ffld != null && ffld.isValid())
                        {
                            FieldUtils.setContent (
                                newRec, spec, ffld.getContent());
                        }
                    }
                }
            }

            // VARFIELDS ===========================

            List copyVar =
                ( List ) COPY_LIST_PARENT_VAR.get(
                    srcType );

            // With no list for the type, no var fields are removed here.
            if ( copyVar != null )
            {
                Collection varEntries =
                    varflds.getInstance().getEntries(
                        srcType );

                Iterator i = varEntries.iterator();

                while ( i.hasNext() )
                {
                    varflds.Entry entry =
                        ( varflds.Entry ) i.next();

                    String tag = entry.getTag();

                    // Only tags whose first character is a letter or digit are pruned; other var
                    // tags always survive this step. Entries in copyVar are single characters, so
                    // a list of "a" and "h" keeps tags "a" and "h" and removes "b".
                    if ( Character.isLetterOrDigit(tag.charAt(0))
                         && !copyVar.contains(tag))
                    {

                        FieldUtils.removeFields(
                            newRec, FieldSelector.getVarFields(tag));
                    }
                }
            }

            if ( srcType == RecordType.AUTHORITY )
            {
                char marcType =
                    FieldUtils.getMARCType ( srcRec );

                String[] marcTags;

                // MARC type 'c' or 'u' uses 2XX in place of 1XX. The index i also selects the
                // character of im_sAuthTags, so that string needs at least three characters here.
                if(marcType == 'c' || marcType == 'u')
                {
                    marcTags = new String[] { "2XX", "4XX", "5XX" };
                }
                else
                {
                    marcTags = new String[] { "1XX", "4XX", "5XX" };
                }

                for ( int i = 0; i < marcTags.length; i++ )
                {
                    FieldSelector.MARCFieldSelector selector =
                        FieldSelector.getMARCFields ( marcTags[i] );

                    Iterator iter =
                        selector.getMARCFields ( newRec ).iterator();

                    while ( iter.hasNext() )
                    {
                        // adds the auth copy tags to the new auth record.

                        if (im_m2bfile == null)
                        {	
                            // The group tag is the character of im_sAuthTags at the selector's
                            // position: "xyz" puts 'x' on 1XX (or 2XX) fields, 'y' on 4XX and 'z'
                            // on 5XX.
                            FieldUtils.setFieldGroupTag (
                                ( MARCField ) iter.next(),
                                im_sAuthTags.charAt(i), false );
                        }
                        else
                        {
                            MARCField curMARCField = ( MARCField )iter.next();
                            // When the mapping returns '\0', the field's group tag is left
                            // unchanged.
                            char curTag = im_m2bfile.getTag(curMARCField);

                            if	(curTag != '\0')
                            {
                                FieldUtils.setFieldGroupTag(curMARCField,curTag,false);
                            }
                        }
                    }
                }
            }

            // Remove *all* 678 fields.

            FieldUtils.removeFields(
                newRec, FieldSelector.getVarFields("678") );

            // Remove article fields (y962 by default)

            String s = EOFactory.getEOString ( "article_tag", DEFAULT_ARTICLE_TAG_EO );

            // A null setting, or one shorter than four characters, falls back to the default; the
            // first character is then dropped, so "y962" becomes selector "962".
            if(s == null || s.length() < 4 )
            {
                s = DEFAULT_ARTICLE_TAG_EO;
            }

            FieldUtils.removeFields ( newRec, FieldSelector.getMARCFields ( s.substring(1) ) );

            // remove '=' varfields

            FieldUtils.removeFields(
                newRec, FieldSelector.getVarFields ( "=" ) );

            if ( srcType == RecordType.PATRON )
            {
                FieldUtils.removeFields(
                    newRec, FieldSelector.getVarFields ( "y" ) );

                FieldUtils.removeFields(
                    newRec, FieldSelector.getVarFields ( "1459" ) );
            }


            return newRec;
        }

        /**
         * Returns the dialog's Integer response as an int; the caller treats 0 as confirmation.
         * The dialog is parented to the template chooser.
         */
        private int confirmCancel()
        {
            milmsgbox dlg =
                new milmsgbox(
                    "Cancel New Record?",
                    milmsgbox.YESORNO_DIALOG );


            dlg.addMessage(
                milstring.getInstance().
                   getString(
                       "Are you sure you want to cancel creating this record?"));

            Integer response =
                ( Integer ) dlg.showDialog ( im_templateChooser );


            return response.intValue();
         }

        /**
         * Maps each record type to the fixed-field numbers to keep, stored as strings of two or
         * more digits. It is static, so all handlers share it, and loadCopyListParent refills it.
         */
        private static final Map COPY_LIST_PARENT_FIX =
            new Hashtable();

        /**
         * Maps each record type to the one-character var tags to keep.
         */
        private static final Map COPY_LIST_PARENT_VAR =
            new Hashtable();

        private String im_sTemplate = "";
        private TemplatePanel im_templateChooser;

        /**
         * Entries are separated by ':', each made of a record-type letter and '=', then 'F' with
         * comma-separated numbers or ranges, then 'V' with var tag characters. This default is
         * used when the setting is empty; it has no v= or t= entry, so those defaults get
         * appended.
         */
        private static final String COPY_LIST_PARENT_DFLT =
            "b=F24,25,26,28,29,30,31,89,107" +
            "VVabcdefghijklmnopqrstuvwxyz0123459" +
            ":a=FVabcdefghijklmnopqrstuvwxyz0123459" +
            ":p=F43,53,158Va,h,n,p,t" +
            ":r=F115-117Vabcdefghijklmnopqrstuvwxyz012345" +
            ":g=F272-284Vcedfmnprxz";

        /**
         * Each per-type default begins with ':', so appending it starts a new entry.
         */
        private static final String BIB_DFLT =
            ":b=F24,25,26,28,29,30,31,89,107" +
            "VVabcdefghijklmnopqrstuvwxyz0123459";

        private static final String AUTH_DFLT =
            ":a=F111,112,113,114" +
            "VVabcdefghijklmnopqrstuvwxyz0123459";

        private static final String PATRON_DFLT =
            ":p=F43,53,158Va,h,n,p,t";

        private static final String COURSE_DFLT =
            ":r=F115,116,117" +
            "Vabcdefghijklmnopqrstuvwxyz012345";

        private static final String VENDOR_DFLT =
            ":v=FV";

        private static final String CONTACT_DFLT =
            ":t=FV";

        private static final String PROGRAM_DFLT =
            ":g=F272-284Vcedfmnprxz";

        /**
         * Appends the default for every type missing from the setting, then parses each entry into
         * both static maps. If a type appears more than once, the later entry replaces the earlier
         * list.
         */
        private void loadCopyListParent()
        {
            String sCopyListParent =
                EOFactory.getEOString ( "copy_list_parent", "" );

            if ( sCopyListParent.length() == 0 )
            {
                sCopyListParent =
                    COPY_LIST_PARENT_DFLT;
            }

            // append the defaults for any record type missing from the list

            StringBuffer buf =
                new StringBuffer ( sCopyListParent );

            // Presence is tested with indexOf on the whole string, so "b=" anywhere in it counts.
            if ( sCopyListParent.indexOf ( "b=" ) < 0 )
            {
                buf.append ( BIB_DFLT );
            }
            if ( sCopyListParent.indexOf ( "a=" ) < 0 )
            {
                buf.append ( AUTH_DFLT );
            }
            if ( sCopyListParent.indexOf ( "p=" ) < 0 )
            {
                buf.append ( PATRON_DFLT );
            }
            if ( sCopyListParent.indexOf ( "r=" ) < 0 )
            {
                buf.append ( COURSE_DFLT );
            }
            if ( sCopyListParent.indexOf ( "v=" ) < 0 )
            {
                buf.append ( VENDOR_DFLT );
            }

            if ( sCopyListParent.indexOf ( "t=" ) < 0 )
            {
                buf.append ( CONTACT_DFLT );
            }

            if ( sCopyListParent.indexOf ( "g=" ) < 0 )
            {
                buf.append ( PROGRAM_DFLT );
            }

            iiitok tokens =
                new iiitok ( buf.toString (), ":" );

            while ( tokens.hasMoreTokens() )
            {
                String s =
                    tokens.nextToken();

                // Skips tokens that are shorter than two characters or lack '=' in second place.
                if ( s.length() < 2 || s.charAt(1) != '=' )
                    continue;

                RecordType rectype =
                    RecordType.getRecordType (
                        s.substring(0,1) );

                String sList = s.substring(2);

                // Fixed numbers lie between the first 'F' and the first 'V', so "F24,25VVab" gives
                // "24,25"; if either is missing, everything after the first character is taken.
                int nBegin = sList.indexOf ("F");
                int nEnd = sList.indexOf ("V");
                String sTokens;

                if ( nBegin >= 0 && nEnd > 0 )
                {
                    sTokens =
                        sList.substring (nBegin+1,nEnd);
                }
                else
                {
                    sTokens =
                        sList.substring(1);
                }

                List fixnums = new ArrayList();;

                iiitok toks =
                    new iiitok ( sTokens, "," );

                while ( toks.hasMoreTokens() )
                {
                    String fixnum =
                        toks.nextToken();

                    int hyphen =
                        fixnum.indexOf("-");

                    // A range such as "115-117" expands to 115, 116 and 117. Numbers below 10 are
                    // zero-padded, so "5-9" gives "05" through "09", and each expanded number is
                    // checked with canCopyFix.
                    if ( hyphen > 0 )
                    {
                        int n1 =
                            Integer.parseInt (
                                fixnum.substring(0,hyphen) );

                        int n2 =
                            Integer.parseInt (
                                fixnum.substring(hyphen+1) );

                        for ( int n = n1; n <= n2; n++ )
                        {
                            if ( n < 10 )
                            {
                                fixnum = "0" + n;
                            }
                            else
                            {
                                fixnum = String.valueOf(n);
                            }

                            if ( canCopyFix ( rectype, fixnum ))
                            {
                                fixnums.add ( fixnum );
                            }
                        }
                    }
                    else
                    {
                        // A single-character number is padded ("5" becomes "05") and added without
                        // the canCopyFix check.
                        if ( fixnum.length() < 2 )
                        {
                            fixnums.add ( "0" + fixnum );
                        }
                        else if ( canCopyFix ( rectype, fixnum ))
                        {
                            fixnums.add ( fixnum );
                        }
                    }
                }

                COPY_LIST_PARENT_FIX.put (
                    rectype, fixnums );

                List vartags = new ArrayList ();;

                // Every character after the first 'V' becomes one entry: "VVabc" yields "V", "a",
                // "b", "c", and "Va,h" yields "a", ",", "h". ":v=FV" yields an empty list, so that
                // type loses all of its letter-or-digit var tags when copied.
                nBegin = sList.indexOf ("V");
                nEnd   = sList.length();

                if ( nEnd - nBegin > 0 )
                {
                    sTokens =
                        sList.substring (nBegin+1,nEnd);
                }
                else
                {
                    sTokens = "";
                }

                if ( sTokens.length() > 0 )
                {
                    for ( nBegin++; nBegin < nEnd; nBegin++ )
                    {
                        vartags.add ( sList.substring ( nBegin, nBegin+1 ) );
                    }
                }

                COPY_LIST_PARENT_VAR.put(
                    rectype, vartags );
            }
        }

        /**
         * Fixed-field numbers never kept for patron copies, whether listed as multi-digit numbers
         * or reached through a range.
         */
        private static final String[] PATRON_NO_COPY_FIX =
            {
                "48", "49", "50", "51",
                "55",
                "95", "96",
                "101","102","103","104","105",
                "122","123","124","125",
                "163"
            };

        /**
         * Returns false only for the patron type with a number in PATRON_NO_COPY_FIX, so a patron
         * range "48-51" adds nothing. The comparison is exact on strings, so "048" would not match
         * "48".
         */
        private static boolean canCopyFix (
            RecordType rectype, String fixnum )
        {
            if ( rectype == RecordType.PATRON )
            {
                for ( int i = 0; i < PATRON_NO_COPY_FIX.length; i++ )
                {
                    if ( PATRON_NO_COPY_FIX[i].equals (fixnum) )
                        return false;
                }
            }

            return true;
        }

        /**
         * Removes from the record each var field that the shared editoptions reports as not
         * editable.
         */
        private void removeNonEditableVarFields (
            WorkRec newRec )
        {
            List varFields =
                FieldUtils.getVarFields ( newRec );

            Iterator iter = varFields.iterator();

            while ( iter.hasNext() )
            {
                VarField fld = ( VarField ) iter.next();
                if ( !editoptions.sharedInstance().isEditable ( fld ) )
                {
                    FieldUtils.removeField ( fld );
                }
            }
        }

        /**
         * CopyRecordAction.actionPerformed sets these before each copy; a non-null im_m2bfile
         * overrides im_sAuthTags.
         */
        private String im_sAuthTags = "";
        private m2btab im_m2bfile = null;
    }
}
