package com.taltalix.record2;

public class DeltaUtil {

    public static String getFieldType(String sId) {
        if (sId == null) return "";
        int nSep = sId.indexOf(".");
        if (nSep >= 0) return sId.substring(nSep+1);
        return "varfield";
    }
    
    public static boolean isIdEqual(VarFieldDelta delta, Long id) {
    	Long deltaId = delta.getId() == null || delta.getId().equals("") ? null : Long.valueOf(getDbId(delta.getId())); 
    	if (deltaId == null) return (id == null);
    	return deltaId.equals(id);
    }
    
    public static long getDbId(String sId) {
        if (sId == null || sId.equals("")) return 0;
        int nSep = sId.indexOf(".");
        if (nSep >= 0) return Long.parseLong(sId.substring(0, nSep));
        return Long.parseLong(sId);
    }
    
    public static boolean isInsert(VarFieldDelta delta) {
        return delta.getAction() == 0;
    }

    public static boolean isDelete(VarFieldDelta delta) {
        return delta.getAction() == 2;
    }

    public static boolean isUpdate(VarFieldDelta delta) {
        return delta.getAction() == 1;
    }
    
    public static boolean isOrder(VarFieldDelta delta) {
        return delta.getAction() == 3;
    }

    public static boolean isReplace(VarFieldDelta delta) {
        return delta.getAction() == 4;
    }

    public static boolean isDeleteAll(VarFieldDelta delta) {
        return delta.getAction() == 5;
    }
    
    public static String handledSignal() {
    	return "\u0058";		// X
    }
    
    public static String fakeId() {
    	return "Z_Z";
    }

    public static DetachedVarField asVarField(VarFieldDelta delta) {
    	Long id = null;
    	String tableName = null;
    	if (!isInsert(delta)) {
	    	id = getDbId(delta.getId());
	    	tableName = getFieldType(delta.getId());
    	}
    	FieldMetadata meta = delta.getMarc() == null || delta.getMarc().equals("") 
    			? FieldMetadata.create(delta.getFgt())
    			: FieldMetadata.createMarc(delta.getFgt(), delta.getMarc(), cleanInd(delta.getInd1()), cleanInd(delta.getInd2()));
    	return new DetachedVarField(meta, delta.getContent(), delta.getOcc(), id, tableName);
    }
    
    private static char cleanInd(char c) {
    	return c == '\u0000' ? ' ' : c;
    }
}
