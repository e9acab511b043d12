package com.taltalix;

import com.taltalix.record.RecordType;
import com.taltalix.record.RecordUtils;
import com.taltalix.record.WorkRec;
import com.taltalix.security.authfunc;

import java.awt.Component;
import java.util.HashSet;
import java.util.Set;

/**
 *   Static helpers used to do password checks for view, edit, create, and delete.
 */
public class pwrec {


    /**
     *   Checks if a user can delete a particular record type. When it is the type
     *   that might have varying authorization settings (bibs, vendors ) there are
     *   different rectypes that get passed around.
     * @param   rectype   one of the RecordType enumerations
     * @param   parent   component to show password check in
     * @return   true when a record type can be deleted.
     */
    public static boolean checkDeleteRectype(RecordType rectype,
            Component parent) {
        return checkDeleteRectype(rectype,false,parent);
    }
    /**
     *   Checks if a user can delete a particular record type.
     *   When it is the type that might have varying authorization settings
     *   (bibs or vendors ) there are different rectypes that get passed around.
     *   @param   rectype   one of the RecordType enumerations
     *   @param   uncatalogued  only relevant to bibs.  When true it checks for
     *              permission to delete only uncatalogued bibs.
     *   @param   parent   component to show password check in
     *   @return   true when a record type can be deleted.
     */
    public static boolean checkDeleteRectype(RecordType rectype,
            boolean uncatalogued, Component parent) {
        return checkDeleteRectype(rectype,uncatalogued,false,parent);
    }
    /**
     *   Checks if a user can delete a particular record type
     *   When it is the type that might have varying authorization settings
     *   (bibs or vendors ) there are different rectypes that get passed around.
     *   To determine the proper password level to use, it pulls the offset
     *   for the specified record type and then adds on 5 to get the delete
     *   password id.
     *   @param   rectype   one of the RecordType enumerations
     *   @param   uncatalogued  only relevant to bibs.  When true it checks for
     *              permission to delete only uncatalogued bibs.
     *   @param   deleteAll   used for bibs.  When true it checks to see if the
     *              user can delete a bib AND its attached items.  If the user
     *              cannot delete then it forces a password check.
     *   @param   parent   component to show password check in
     *   @return   true when a record type can be deleted.
     */
    public static boolean checkDeleteRectype(RecordType rectype,
            boolean uncatalogued, boolean deleteAll, Component parent) {
        // Bibs use fixed ids, with deleteAll checked before uncatalogued. Vendors depend on the
        // vendor_is_iiirecord setting, which defaults to false. Other types use offset + 5, so an
        // offset of 20 gives 25.
        int id = -1;
        if (rectype==RecordType.BIB) {
            if (deleteAll)
                id = 108;
            else if (uncatalogued)
                id = 106;
            else
                id = 105;
         } else if (rectype==RecordType.VENDOR) {
            if (EOFactory.getEOBoolean("vendor_is_iiirecord",false))
                id = 415;
            else
                id = 82;
        } else {
           id = authfunc.getRecordTypeOffset(rectype);
           // A negative offset stays negative, and unless the identifier shortcut below applies,
           // the method returns false.
           if (id>-1)
               id += 5;
        }
        // A record type whose identifier is longer than one character is always allowed, whatever
        // id was worked out above.
        if (rectype.getIdentifier().length()>1)
            return true;
        if (id>-1){
            user theUser = user.getCurrentUser();
            // getAuthorization is given the parent for its password check; only a non-null result
            // counts as granted.
            return (theUser.getAuthorization(id,parent)!=null);
        }
        return false;
    }
    /**
     *   Simply checks if the user can perform the operation.
     *   It does NOT check the user type.  It may be used to check to see if
     *   delete should be a menu item.
     *   @param   sRectype   one of the RecordType strings.
     *   @return   true when a specified record type can be deleted.
     */
    public static boolean canDeleteRectype(String sRectype) {
        return canDeleteRectype(RecordType.getRecordType(sRectype));
    }

    /**
     *   Simply checks if the user can perform the operation.
     *   It does NOT check the user type.  It may be used to check to see if
     *   delete should be a menu item.
     *   @param   rectype   one of the RecordType enumerations
     *   @return   true when a specified record type can be deleted.
     */
    public static boolean canDeleteRectype(RecordType rectype) {
        // Unlike checkDeleteRectype, bibs always use the delete-all id here. Only hasAuthorization
        // is asked, and no parent component is passed.
        int id = -1;
        if (rectype==RecordType.BIB) {
            id = 108; //NOTE:  we don't care about specifics here
        } else if (rectype==RecordType.VENDOR) {
           if (EOFactory.getEOBoolean("vendor_is_iiirecord",false))
                id = 415;
            else
                id = 82;
        } else {
           id = authfunc.getRecordTypeOffset(rectype);
           if (id>-1)
               id += 5;
        }
        if (rectype.getIdentifier().length()>1)
                return true;
        if (id>-1){
            user theUser = user.getCurrentUser();
            return (theUser.hasAuthorization(id));
        }
        return false;
    }

    /**
     *   Checks if a user can create a particular record type.
     *   To determine the proper password level to use, it pulls the offset
     *   for the specified record type and then adds on 2 to get the create
     *   password id.
     *   If creating a bib or order is not authorized, authorization 191 is
     *   accepted instead.
     *   @param   sRectype   the string name of a record type.
     *   @param   parent   component to show password check in
     *   @return   true when a record type can be created.
     */
    public static boolean checkCreateRectype(String sRectype, Component parent) {
        return checkCreateRectype(RecordType.getRecordType(sRectype),parent);
    }

    /**
     *   Checks if a user can create a particular record type.
     *   To determine the proper password level to use, it pulls the offset
     *   for the specified record type and then adds on 2 to get the create
     *   password id.
     *   If creating a bib or order is not authorized, authorization 191 is
     *   accepted instead.
     *   @param   rectype   one of the RecordType enumerations
     *   @param   parent   component to show password check in
     *   @return   true when a record type can be created.
     */
    public static boolean checkCreateRectype(RecordType rectype, Component parent) {
        // Vendors use the vendor_is_iiirecord setting. Other types use offset + 2, so an offset of
        // 20 gives 22.
        int id = -1;
       if (rectype==RecordType.VENDOR) {
           if (EOFactory.getEOBoolean("vendor_is_iiirecord",false))
                id = 412;
            else
                id = 82;
        } else {
           id = authfunc.getRecordTypeOffset(rectype);
           if (id>-1)
               id += 2;
        }
       if (rectype.getIdentifier().length()>1)
            return true;
        if (id>-1){
            user theUser = user.getCurrentUser();
            // For bibs and orders, a user who lacks the create id but holds 191 is accepted before
            // getAuthorization is reached. In every other case the create id goes through
            // getAuthorization.
            if ((rectype==RecordType.BIB || rectype==RecordType.ORDER) && !theUser.hasAuthorization(id) && theUser.hasAuthorization(191)) {
                return true;
            }
            else
                return (theUser.getAuthorization(id,parent)!=null);
        }
        return false;
    }
    /**
     *   Simply checks if the user can perform the operation.
     *   It does NOT check the user type.  It may be used to check to see if
     *   create should be a menu item.
     *   If creating a bib or order is not authorized, authorization 191 is
     *   accepted instead.
     *   @param   sRectype   one of the RecordType strings.
     *   @return   true when a specified record type can be created or copied.
     */
    public static boolean canCreateRectype(String sRectype) {
        return canCreateRectype(RecordType.getRecordType(sRectype));
    }

    /**
     *   Simply checks if the user can perform the operation.
     *   It does NOT check the user type.  It may be used to check to see if
     *   create should be a menu item.
     *   If creating a bib or order is not authorized, authorization 191 is
     *   accepted instead.
     *   @param   rectype   one of the RecordType enumerations
     *   @return   true when a specified record type can be created or copied.
     */
    public static boolean canCreateRectype(RecordType rectype) {
        int id = -1;
        if (rectype==RecordType.VENDOR) {
           if (EOFactory.getEOBoolean("vendor_is_iiirecord",false))
                id = 412;
            else
                id = 82;
        } else {
           id = authfunc.getRecordTypeOffset(rectype);
           if (id>-1)
               id += 2;
        }
       if (rectype.getIdentifier().length()>1)
            return true;
        if (id>-1){
            user theUser = user.getCurrentUser();
            boolean result = theUser.hasAuthorization(id);
            // The 191 fallback is tried only after the create id fails, and only for bibs and
            // orders.
            if (!result && (rectype==RecordType.BIB || rectype==RecordType.ORDER))
                    result = theUser.hasAuthorization(191);
            return result;
        }
        return false;
    }
    /**
     *   Checks if a user can view a particular record type.
     *   To determine the proper password level to use, it pulls the offset
     *       for the specified record type and then adds on 1 to get the view
     *       password id.
     *   @param   sRectype   the string name of a record type.
     *   @param   parent   component to show password check in
     *   @return   true when a record type can be viewed.
     */
    public static boolean checkViewRectype(String sRectype, Component parent) {
         return checkViewRectype(RecordType.getRecordType(sRectype),parent);
    }
    /**
     *   Checks if a user can view a particular record type.
     *   To determine the proper password level to use, it pulls the offset
     *       for the specified record type and then adds on 1 to get the view
     *       password id.
     *   @param   rectype   one of the RecordType enumerations
     *   @param   parent   component to show password check in
     *   @return   true when a record type can be viewed.
     */
    public static boolean checkViewRectype(RecordType rectype, Component parent) {
        // Vendors, contacts and multi-character identifiers pass before any offset lookup.
        if (rectype.getIdentifier().length()>1 || rectype==RecordType.VENDOR || rectype==RecordType.CONTACT)
            return true;
       // Offset + 1, so an offset of 20 gives 21. Invoices use this offset rule here, while
       // canViewRectype uses the fixed id 418 for them.
       int id =  authfunc.getRecordTypeOffset(rectype);
        if (id>-1) {
            id += 1;
            user theUser = user.getCurrentUser();
            return (theUser.getAuthorization(id,parent)!=null);
        } else
            return false;
    }


    /**
     *   Simply checks is the user can perform the operation on a given record
     *   It does NOT check the user type.  It may be used to check to see if
     *   view should be a menu item.
     *   A new order record can also be viewed with authorization 191.
     *   @param   rec   a record to check if it can be viewed
     *   @return   true when a specified record type can be viewed.
     */
    static public boolean canViewRecord(WorkRec rec) {
        // A null record is never viewable.
        if (rec==null) return false;
        RecordType rectype = rec.getRecordType();
        boolean canView = canViewRectype(rectype);
        // The 191 fallback covers only orders that RecordUtils reports as new; existing orders
        // need the view id.
        if (!canView && rectype == RecordType.ORDER && RecordUtils.isNewRecord(rec)) {
            user theUser = user.getCurrentUser();
            canView = theUser.hasAuthorization(191);
        }
        return canView;
    }

    /**
     *   Simply checks is the user can perform the operation.
     *   It does NOT check the user type.  It may be used to check to see if
     *   view should be a menu item.
     *   This method should only be used to check for general type permission.
     *   If you want to check if a specific item can be viewed use #canViewRecord,
     *   since a new order record can also be viewed with authorization 191.
     *   @param   sRectype   one of the RecordType strings.
     *   @return   true when a specified record type can be viewed.
     */
    public static boolean canViewRectype(String sRectype) {
        return canViewRectype(RecordType.getRecordType(sRectype));
    }

    /**
     *   Simply checks is the user can perform the operation.
     *   It does NOT check the user type.  It may be used to check to see if
     *   view should be a menu item.
     *   This method should only be used to check for general type permission.
     *   If you want to check if a specific item can be viewed use #canViewRecord,
     *   since a new order record can also be viewed with authorization 191.
     *   @param   rectype   one of the RecordType enumerations
     *   @return   true when a specified record type can be viewed.
     */
    public static boolean canViewRectype(RecordType rectype) {
        if (rectype.getIdentifier().length()>1 || rectype==RecordType.VENDOR || rectype==RecordType.CONTACT)
            return true;
        int id = -1;
        // Invoices use a fixed view id instead of offset + 1.
        if (rectype==RecordType.INVOICE) {
                id = 418;
        } else {
            id = authfunc.getRecordTypeOffset(rectype);
            if (id>-1) {
                id += 1;
            }
        }
        if (id>-1) {
            user theUser = user.getCurrentUser();
            return theUser.hasAuthorization(id);
        }
        return false;
    }
    /**
     *   Checks if the user can edit a given record; a new order record can
     *   also be edited with authorization 191.
     *   @param   rec   a record to check if it can be edited
     *   @return   true when the record can be edited.
     */
    static public boolean canEditRecord(WorkRec rec){
        // A null record is never editable.
        if (rec == null) return false;
        RecordType rectype = rec.getRecordType();
        boolean canEdit = canEditRectype(rectype);
        // As in canViewRecord, 191 is accepted only for new orders, and only after the type check
        // fails.
        if (!canEdit && rectype==RecordType.ORDER && RecordUtils.isNewRecord(rec)) {
            user theUser = user.getCurrentUser();
            canEdit = theUser.hasAuthorization(191);
        }
        return canEdit;
    }
    /**
     *   Simply checks is the user can perform the operation.
     *   It does NOT check the user type.  It may be used to check to see if
     *   edit should be a menu item.
     *   @param   sRectype   one of the RecordType strings:  "fund" and "old_fund" are the same.
     *   @return   true when a specified record type can be edited.
     */
    public static boolean canEditRectype(String sRectype) {
        return canEditRectype(RecordType.getRecordType(sRectype));
    }
    /**
     *   Simply checks is the user can perform the operation.
     *   It does NOT check the user type.  It may be used to check to see if
     *   edit should be a menu item.
     *   @param   rectype   one of the RecordType enumerations
     *   @return   true when a specified record type can be edited.
     */
    public static boolean canEditRectype(RecordType rectype) {

        // The edit checks have no shortcut for long identifiers, unlike view, create and delete.
        // Funds and old funds share one id.
        int id = -1;
        if (rectype==RecordType.VENDOR) {
            if (EOFactory.getEOBoolean("vendor_is_iiirecord",false))
                id = 414;
            else
                id = 82;
        } else if (rectype==RecordType.ROUTING) {
            id = 83;
        } else if (rectype==RecordType.FUND || rectype==RecordType.OLD_FUND) {
            id = 85;
        } else if (rectype==RecordType.INVOICE) {
            // Invoices are never editable through this check.
            return false;
        } else {
           // Offset + 4, so an offset of 20 gives 24.
           id = authfunc.getRecordTypeOffset(rectype);
           if (id>-1)
               id += 4;
        }
        if (id>-1){
                user theUser = user.getCurrentUser();
            return  theUser.hasAuthorization(id);
        }
        return false;
    }

    /**
     *   Checks if a user can edit a particular record.
     *   For a new order record either the edit password or authorization 191
     *   is accepted; otherwise the record type check is used.
     *   @param   rec   the record to check.
     *   @param   parent   component to show password check in
     *   @param   bCatalogued   only relevant to bibs
     *   @return   true when the record can be edited.
     */
    public static boolean checkEditRecord(WorkRec rec, Component parent, boolean bCatalogued) {
        if (rec == null) return false;
        RecordType rectype = rec.getRecordType();
        // For a new order with an offset, the edit id (offset + 4) and 191 go together in one
        // getAuthorization call. Without an offset, the type check below is used.
        if (rectype==RecordType.ORDER && RecordUtils.isNewRecord(rec)) {
            int id =  authfunc.getRecordTypeOffset(rectype);
            if (id>-1) {
                id += 4;
                Set funcs = new HashSet(2);
                funcs.add(user.ONE_PASSWORD_LEVEL_REQUIRED);
                funcs.add(authfunc.getFunction(id));
                funcs.add(authfunc.getFunction(191));
                user theUser = user.getCurrentUser();
                return (theUser.getAuthorization(funcs,parent)!=null);
            }
        }
        // bCatalogued only changes the id chosen for bibs.
        return checkEditRectype(rectype,parent,bCatalogued);
    }
    /**
     *   Checks if a user can edit a particular record type.
     *   To determine the proper password level to use, it pulls the offset
     *   for the specified record type and then adds on 4 to get the edit
     *   password id.
     *   @param   sRectype   the string name of a record type.
     *   @param   parent   component to show password check in
     *   @return   true when a record type can be edited.
     */
    public static boolean checkEditRectype(String sRectype, Component parent) {
        return checkEditRectype(RecordType.getRecordType(sRectype),parent);
    }
    /**
     *   Checks if a user can edit a particular record type.
     *   To determine the proper password level to use, it pulls the offset
     *   for the specified record type and then adds on 4 to get the edit
     *   password id.
     *   @param   rectype   one of the RecordType enumerations
     *   @param   parent   component to show password check in
     *   @return   true when a record type can be edited.
     */
    public static boolean checkEditRectype(RecordType rectype, Component parent) {
        // bCatalogued defaults to false, so bibs are checked against 109 here.
        return checkEditRectype(rectype,parent,false);
    }
    /**
     *   Checks if a user can edit a particular record type.
     *   To determine the proper password level to use, it pulls the offset
     *   for the specified record type and then adds on 4 to get the edit
     *   password id.
     *   @param   rectype   one of the RecordType enumerations
     *   @param   parent   component to show password check in
     *   @param   bCatalogued   only relevant to bibs
     *   @return   true when a record type can be edited.
     */
    public static boolean checkEditRectype(RecordType rectype, Component parent, boolean bCatalogued) {

        // Bibs pick 104 when catalogued and 109 otherwise. Invoices are not rejected here; they
        // fall through to the offset rule.
        int id = -1;
        if (rectype==RecordType.BIB) {
            if (bCatalogued)
                id = 104;
            else
                id = 109;
        } else if (rectype==RecordType.VENDOR) {
            if (EOFactory.getEOBoolean("vendor_is_iiirecord",false))
                id = 414;
            else
                id = 82;
        } else if (rectype==RecordType.ROUTING) {
            id = 83;
        } else if (rectype==RecordType.FUND || rectype==RecordType.OLD_FUND) {
            id = 85;
        } else {
           id = authfunc.getRecordTypeOffset(rectype);
           if (id>-1)
               id += 4;
        }
        if (id>-1){
                user theUser = user.getCurrentUser();
            return  (theUser.getAuthorization(id,parent)!=null);
        }
        return false;
    }
}
