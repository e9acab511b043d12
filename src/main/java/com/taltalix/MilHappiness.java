/*
 * Single shared object that processes one field of a work record in either kanji or yomi mode.
 * doKanji and doYomi each build a HappinessLoader carrying the record, the field and the mode
 * flags, then pass it to rec.load. The record code calls the loader's getRecordData back, which
 * hands everything to milstdprotocol.happinessRecord and wraps the returned map in a Response. The
 * last loader and result map are kept in fields of the shared instance and are overwritten on each
 * call.
 */
package com.taltalix;

import com.taltalix.common.record.RecordLoader;
import com.taltalix.common.record.RecordOp;
import com.taltalix.connect.Response;
import com.taltalix.record.RecordID;
import com.taltalix.record.WorkRec;
import com.taltalix.text.VarField;

import java.util.Map;

public class MilHappiness {

    private static MilHappiness m_Instance;
    private HappinessLoader m_hLoader;
    private Map m_Map;

    private MilHappiness() {
    }
    public static synchronized MilHappiness getInstance() {
        if (m_Instance == null) {
            m_Instance = new MilHappiness();
        }
        return m_Instance;
    }
    public void doKanji(WorkRec rec, VarField fld) {
        // Exactly one of the two flags is true: kanji here, yomi in doYomi.
        m_hLoader = new HappinessLoader(rec, fld, true, false);
        rec.load(m_hLoader, true);
    }
    public void doYomi(WorkRec rec, VarField fld) {
        m_hLoader = new HappinessLoader(rec, fld, false, true);
        rec.load(m_hLoader, true);
    }

    private class HappinessLoader extends RecordLoader {

        private WorkRec im_rec;
        private VarField im_fld;
        private boolean im_bKanji = false;
        private boolean im_bYomi = false;

        public HappinessLoader(WorkRec rec, VarField fld, boolean bKanji, boolean bYomi) {
            im_rec = rec;
            im_fld = fld;
            im_bKanji = bKanji;
            im_bYomi = bYomi;
        }

        @Override
        public boolean isChanged() {
            return true;
        }

        public Response getRecordData(RecordID recID, RecordOp opcode) {
            // The result goes into the outer instance's m_Map, so it replaces the previous call's
            // map. A null result gives an empty Response.
            m_Map = milstdprotocol.happinessRecord(recID, opcode, im_rec, im_fld, im_bKanji, im_bYomi);
            Response response = new Response();
            if (m_Map != null) {
                response.putAll(m_Map);
            }
            return response;
        }
    }
}
