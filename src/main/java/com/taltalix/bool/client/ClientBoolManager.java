/*
 * Implements BoolManager as a remote client: each method builds a named request with
 * createRequest, fills body fields, sends it with sendRequest and reads result fields back through
 * the marshaller. Several methods check versionAtLeast to choose between newer operations that
 * carry whole ReviewFile, ReviewFileDefinition or BoolStatus objects and older operations with
 * other names and field keys. Older operations may take the definition as text from
 * definitionWriter, or return ReviewFileBridge objects that fileTransform turns into ReviewFile.
 * The marshaller, fileTransform and definitionWriter are per-instance state used by many methods,
 * and each can be replaced after construction.
 */
package com.taltalix.bool.client;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.taltalix.bool.BoolEntry;
import com.taltalix.bool.BoolManager;
import com.taltalix.bool.BoolRecordKeyWithId;
import com.taltalix.bool.BoolStatus;
import com.taltalix.bool.domain.ReviewFile;
import com.taltalix.bool.domain.ReviewFileDefinition;
import com.taltalix.bool.domain.ReviewFileDefinitionWriter;
import com.taltalix.bool.message.Marshalling;
import com.taltalix.bool.message.ReviewFileBridge;
import com.taltalix.record2.RecordKey;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.Marshaller;
import com.taltalix.service.message.Message;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.message.MessageUtils;
import com.taltalix.service.ws.client.VersionedClientSupport;

import java.util.Collection;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * createRequest, sendRequest and versionAtLeast are not declared here and are called unqualified,
 * so they come from VersionedClientSupport; every remote call in this class goes through them.
 */
public class ClientBoolManager extends VersionedClientSupport implements BoolManager {

    /**
     * Created by the constructor and replaceable through setMarshaller; every object or collection
     * field, in requests and in responses, is written and read through it, so a replacement
     * affects all later calls.
     */
    private Marshaller m_marshaller;

    /**
     * Used only in the branches taken when versionAtLeast(0, 2) is false, where the server answers
     * with bridges instead of review files; defaults to ReviewFileBridge.toFile.
     */
    private Function<ReviewFileBridge, ReviewFile> fileTransform = ReviewFileBridge.toFile;

    /*
     * Replaces the transform that turns review file bridges from older
     * servers into review files; intended for tests only.
     */
    @VisibleForTesting
    void useFileTransform(Function<ReviewFileBridge, ReviewFile> f) {
        fileTransform = f;
    }

    public ClientBoolManager() {
        m_marshaller = Marshalling.newMarshaller();
    }

    public void setMarshaller(Marshaller marshaller) {
        m_marshaller = marshaller;
    }

    /*
     * Writes a review file definition as text for servers that only
     * accept the definition as a search string.
     */
    private ReviewFileDefinitionWriter definitionWriter = ReviewFileDefinitionWriter.Producing.multipleLines();

    /**
     * Swaps the writer that writeDefinition uses in the older request formats; the newer formats
     * marshal the definition object and never touch it.
     */
    @VisibleForTesting
    void replaceDefinitionWriterWith(ReviewFileDefinitionWriter w) {
        definitionWriter = w;
    }

    /**
     * A null definition passes through as null, so callers can send an empty search string.
     * Otherwise checkArgument throws IllegalArgumentException before anything is sent if the
     * current writer reports it cannot write the definition.
     */
    private String writeDefinition(ReviewFileDefinition definition) {
        if (definition == null) {
            return null;
        }
        Preconditions.checkArgument(definitionWriter.canWrite(definition), "cannot write review file definition");
        return definitionWriter.write(definition);
    }

    /**
     * From version 0.3 the definition object is marshalled and the keys come back under "keys".
     * Older servers get "findMatches" with the definition as text, "start" in place of "pos", and
     * reply under "recordKeys". For example, pos 20 and count 10 go out as start=20, count=10 on
     * an old server.
     */
    @Override
    public Iterable<RecordKey> findRecordsMatching(ReviewFileDefinition definition, int pos, int count) {
        if (versionAtLeast(0, 3)) {
            Message request = createRequest("findRecordsMatching");
            MessageBody requestBody = request.getBody();
            m_marshaller.marshal(requestBody, "definition", definition, ReviewFileDefinition.class);
            requestBody.setInt("pos", pos);
            requestBody.setInt("count", count);
            Message response = sendRequest(request);
            return m_marshaller.unmarshalCollection(response.getBody(), "keys", RecordKey.class);
        } else {
            Message request = createRequest("findMatches");
            MessageBody requestBody = request.getBody();
            requestBody.setString("searchString", writeDefinition(definition));
            requestBody.setInt("start", pos);
            requestBody.setInt("count", count);
            Message response = sendRequest(request);
            return m_marshaller.unmarshalCollection(response.getBody(), "recordKeys", RecordKey.class);
        }
    }

    @Override
    public int fileCount() {
        // Before version 0.1 no count operation is used, so the highest file id from
        // getMaxBoolInfoId is returned as the count instead.
        if (versionAtLeast(0, 1)) {
            Message request = createRequest("fileCount");
            Message response = sendRequest(request);
            // Zero is passed as the fallback when reading "count".
            return response.getBody().getInt("count", 0);
        } else {
            return getMaxBoolInfoId();
        }
    }

    /**
     * Used only as the pre-0.1 substitute for fileCount; 0 is passed as the fallback for
     * "maxBoolInfoId".
     */
    private int getMaxBoolInfoId() {
        Message request = createRequest("getMaxBoolInfoId");
        Message response = sendRequest(request);
        return response.getBody().getInt("maxBoolInfoId", 0);
    }

    /**
     * An unmarshalled null becomes Optional.absent() in both branches. In the old branch,
     * Optional.transform applies fileTransform only when a bridge is present, so the transform
     * never sees null.
     */
    @Override
    public Optional<ReviewFile> fileForId(int fileId) {
        if (versionAtLeast(0, 2)) {
            Message request = createRequest("fileForId");
            request.getBody().setInt("id", fileId);
            Message response = sendRequest(request);
            ReviewFile file = m_marshaller.unmarshal(response.getBody(), "file", ReviewFile.class);
            return Optional.fromNullable(file);
        } else {
            Message request = createRequest("getBoolInfo");
            // Older servers identify the file by "nCodeNum" in place of "id".
            request.getBody().setInt("nCodeNum", fileId);
            Message response = sendRequest(request);
            ReviewFileBridge bridge = m_marshaller.unmarshal(response.getBody(), "boolInfo", ReviewFileBridge.class);
            return Optional.fromNullable(bridge).transform(fileTransform);
        }
    }

    @Override
    public Iterable<ReviewFile> allFiles() {
        if (versionAtLeast(0, 2)) {
            Message request = createRequest("allFiles");
            Message response = sendRequest(request);
            return m_marshaller.unmarshalCollection(response.getBody(), "files", ReviewFile.class);
        } else {
            Message request = createRequest("getAllBoolInfo");
            Message response = sendRequest(request);
            Iterable<ReviewFileBridge> bridges = m_marshaller.unmarshalCollection(response.getBody(), "infos", ReviewFileBridge.class);
            // Iterables.transform returns a lazy view, so fileTransform runs on each bridge every
            // time the result is iterated, not once here.
            return Iterables.transform(bridges, fileTransform);
        }
    }

    /**
     * An absent date is marshalled as null under "date" in both branches; the branches differ only
     * in the operation name, the response key and the bridge conversion.
     */
    @Override
    public Iterable<ReviewFile> allFilesModifiedSince(Optional<Date> date) {
        if (versionAtLeast(0, 2)) {
            Message request = createRequest("allFilesModifiedSince");
            m_marshaller.marshal(request.getBody(), "date", date.orNull());
            Message response = sendRequest(request);
            return m_marshaller.unmarshalCollection(response.getBody(), "files", ReviewFile.class);
        } else {
            Message request = createRequest("getAllBoolInfoChangedSince");
            m_marshaller.marshal(request.getBody(), "date", date.orNull());
            Message response = sendRequest(request);
            Iterable<ReviewFileBridge> bridges = m_marshaller.unmarshalCollection(response.getBody(), "allBoolInfoChangedSince", ReviewFileBridge.class);
            return Iterables.transform(bridges, fileTransform);
        }
    }

    /**
     * The paging bounds go out as "start" and "end" on version 0.2 and later, and as "nStart" and
     * "nEnd" before that; the date is marshalled as given.
     */
    @Override
    public Iterable<ReviewFile> allFilesModifiedSince(Date date, int start, int end) {
        if (versionAtLeast(0, 2)) {
            Message request = createRequest("allFilesModifiedSince");
            m_marshaller.marshal(request.getBody(), "date", date);
            request.getBody().setInt("start", start);
            request.getBody().setInt("end", end);
            Message response = sendRequest(request);
            return m_marshaller.unmarshalCollection(response.getBody(), "files", ReviewFile.class);
        } else {
            Message request = createRequest("getBoolInfoChangedSince");
            m_marshaller.marshal(request.getBody(), "date", date);
            request.getBody().setInt("nStart", start);
            request.getBody().setInt("nEnd", end);
            Message response = sendRequest(request);
            Iterable<ReviewFileBridge> bridges = m_marshaller.unmarshalCollection(response.getBody(), "boolInfoChangedSince", ReviewFileBridge.class);
            return Iterables.transform(bridges, fileTransform);
        }
    }

    /**
     * There is no version check here. The status is always reduced to its one-character code
     * through ReviewFileBridge.codeForStatus and sent with the older setInfo operation.
     */
    @Override
    public void updateInformation(int fileId, String name, String user, ReviewFile.Status status) {
        setInfo(fileId, name, user, ReviewFileBridge.codeForStatus.apply(status));
    }

    private void setInfo(int nCodeNum, String name, String sUsername, char statusCode) {
        Message request = createRequest("setInfo");
        request.getBody().setInt("nCodeNum", nCodeNum);
        request.getBody().setString("sName", name);
        request.getBody().setString("sUsername", sUsername);
        // The message body carries the status code as a one-character string, since only the int
        // and string setters are used here.
        request.getBody().setString("cStatusCode", String.valueOf(statusCode));
        sendRequest(request);
    }

    /**
     * Three request formats are used. From 0.4 the whole file is marshalled. From 0.2 up to 0.3
     * the id, the name (null when absent) and the definition are sent, and the definition field is
     * left out when absent. Before 0.2, storeMatches gets the definition as text. For example, a
     * server at version 0.3 fails the 0.4 check and takes the "assignRecords" branch.
     */
    @Override
    public BoolStatus assignRecordsTo(ReviewFile file) {
        if (versionAtLeast(0, 4)) {
            Message request = createRequest("assignRecordsTo");
            MessageBody requestBody = request.getBody();
            m_marshaller.marshal(requestBody, "file", file, ReviewFile.class);

            return sendAndGetStatus(request);
        } else if (versionAtLeast(0, 2)) {
            Message request = createRequest("assignRecords");
            MessageBody requestBody = request.getBody();
            requestBody.setInt("id", file.id());
            requestBody.setString("name", file.name().orNull());
            if (file.definition().isPresent()) {
                m_marshaller.marshal(requestBody, "definition", file.definition().get(), ReviewFileDefinition.class);
            }

            return sendAndGetStatus(request);
        } else {
            // Stays null when the file has no definition, so storeMatches then sends a null search
            // string.
            String definitionAsString = null;
            if (file.definition().isPresent()) {
                definitionAsString = writeDefinition(file.definition().get());
            }
            return storeMatches(file.name().orNull(), file.id(), definitionAsString);
        }
    }

    /**
     * The search string goes through convertCntrlToXml before it is placed in the body. The logger
     * is looked up on each call, and the debug lines record the text before and after conversion
     * and the final body.
     */
    private BoolStatus storeMatches(String sName, int nCodeNum, String sSearchString) {
        Logger log = Logger.getLogger(this.getClass());
        Message request = createRequest("storeMatches");
        request.getBody().setString("name", sName);
        request.getBody().setInt("codeNum", nCodeNum);
        log.debug("before = " + sSearchString);
        log.debug("after  = " + MessageUtils.convertCntrlToXml(sSearchString));
        request.getBody().setString("searchString", MessageUtils.convertCntrlToXml(sSearchString));
        log.debug("req = " + request.getBody());
        return sendAndGetStatus(request);
    }

    /**
     * Follows the same three version tiers as assignRecordsTo and adds the previous status. Before
     * 0.2 it uses "storeMatchesInBackground" with the keys "searchInfo" and "prevBoolStatus" in
     * place of "definition" and "previousStatus".
     */
    @Override
    public BoolStatus resumeAssigningRecordsTo(ReviewFile file, BoolStatus previousStatus) {
        if (versionAtLeast(0, 4)) {
            Message request = createRequest("resumeAssigningRecordsTo");
            MessageBody requestBody = request.getBody();

            m_marshaller.marshal(requestBody, "file", file, ReviewFile.class);
            m_marshaller.marshal(requestBody, "previousStatus", previousStatus, BoolStatus.class);

            return sendAndGetStatus(request);
        } else if (versionAtLeast(0, 2)) {
            Message request = createRequest("resumeAssigningRecords");
            MessageBody requestBody = request.getBody();
            requestBody.setInt("id", file.id());
            requestBody.setString("name", file.name().orNull());
            if (file.definition().isPresent()) {
                m_marshaller.marshal(requestBody, "definition", file.definition().get(), ReviewFileDefinition.class);
            }
            m_marshaller.marshal(requestBody, "previousStatus", previousStatus, BoolStatus.class);

            return sendAndGetStatus(request);
        } else {
            Logger log = Logger.getLogger(this.getClass());

            String searchInfo = null;
            // The text conversion happens only when a definition is present, so searchInfo is sent
            // as null for a file without one.
            if (file.definition().isPresent()) {
                searchInfo = MessageUtils.convertCntrlToXml(writeDefinition(file.definition().get()));
            }
            log.debug("search info  = " + searchInfo);
            Message request = createRequest("storeMatchesInBackground");
            request.getBody().setString("name", file.name().orNull());
            request.getBody().setInt("codeNum", file.id());
            request.getBody().setString("searchInfo", searchInfo);
            m_marshaller.marshal(request.getBody(), "prevBoolStatus", previousStatus, BoolStatus.class);
            log.debug("req = " + request.getBody());

            return sendAndGetStatus(request);
        }
    }

    @Override
    public void emptyReviewFile(int fileId) {
        // Goes through assignRecordsTo with a file that has only an id. Depending on the version,
        // the request therefore carries a file without a definition, omits the definition field,
        // or sends a null search string.
        assignRecordsTo(ReviewFile.builder().forId(fileId).build());
    }

    @Override
    public void emptyAndRenameReviewFile(int fileId, String name) {
        // Same path as emptyReviewFile, but the name is also set, so every version tier sends it.
        assignRecordsTo(ReviewFile.builder().forId(fileId).named(name).build());
    }

    /**
     * Shared by the assign, resume and poll operations; each expects the server's answer under the
     * "status" key.
     */
    private BoolStatus sendAndGetStatus(Message request) {
        Message response = sendRequest(request);
        return m_marshaller.unmarshal(response.getBody(), "status", BoolStatus.class);
    }

    /**
     * Not version-dependent; the file is identified by "codeNum" and the status from the previous
     * poll is marshalled as "prevBoolStatus".
     */
    @Override
    public BoolStatus pollStoreMatchesStatus(int fileId, BoolStatus prevBoolStatus) {
        Message request = createRequest("pollStoreMatchesStatus");
        MessageBody requestBody = request.getBody();
        requestBody.setInt("codeNum", fileId);
        m_marshaller.marshal(requestBody, "prevBoolStatus", prevBoolStatus, BoolStatus.class);
        return sendAndGetStatus(request);
    }

    /**
     * Sends the paging window as "codeNum", "start" and "count"; the keys come back under
     * "recordKeys".
     */
    @Override
    public Collection<RecordKey> getRecordKeys(int nCodeNum, int nStart, int nCount) {
        Message request = createRequest("getRecordKeys");
        request.getBody().setInt("codeNum", nCodeNum);
        request.getBody().setInt("start", nStart);
        request.getBody().setInt("count", nCount);

        Message response = sendRequest(request);
        return m_marshaller.unmarshalCollection(response.getBody(), "recordKeys", RecordKey.class);
    }

    /**
     * Always throws; no request is sent.
     */
    @Override
    public Collection<BoolRecordKeyWithId> holdingsWithCard(int fileId, int pos, int count) {
        throw new UnsupportedOperationException("only used by C clients");
    }

    @Override
    public Collection<BoolEntry> getEntries(int nCodeNum, int nStart, int nCount) {
        Message request = createRequest("getEntries");
        request.getBody().setInt("nCodeNum", nCodeNum);
        request.getBody().setInt("nStart", nStart);
        request.getBody().setInt("nCount", nCount);

        Message response = sendRequest(request);
        // Live entries are read from "entries"; getDeletedEntries below uses the same request
        // shape but reads "delentries".
        return m_marshaller.unmarshalCollection(response.getBody(), "entries", BoolEntry.class);
    }

    @Override
    public Collection<BoolEntry> getDeletedEntries(int nCodeNum, int nStart, int nCount) {
        Message request = createRequest("getDeletedEntries");
        request.getBody().setInt("nCodeNum", nCodeNum);
        request.getBody().setInt("nStart", nStart);
        request.getBody().setInt("nCount", nCount);

        Message response = sendRequest(request);
        return m_marshaller.unmarshalCollection(response.getBody(), "delentries", BoolEntry.class);
    }

    /**
     * Both collections are marshalled into one request, and the sorted keys are read from the same
     * "recordKeys" key the input used.
     */
    @Override
    public Collection<RecordKey> sortBy(Collection<RecordKey> recordKeysIn, Collection<String> sortFields) {
        Message request = createRequest("sortBy");
        m_marshaller.marshalCollection(request.getBody(), "recordKeys", recordKeysIn, RecordKey.class);
        m_marshaller.marshalCollection(request.getBody(), "sortFields", sortFields, String.class);

        Message response = sendRequest(request);
        return m_marshaller.unmarshalCollection(response.getBody(), "recordKeys", RecordKey.class);
    }

    @Override
    public int getRecordCount(int nCodeNum) {
        Message request = createRequest("getRecordCount");
        request.getBody().setInt("nCodeNum", nCodeNum);

        Message response = sendRequest(request);
        // Zero is passed as the fallback when reading "recordCount".
        return response.getBody().getInt("recordCount", 0);
    }

    /**
     * Unlike the other mutators, this returns a string through sendMessage, which turns faults and
     * exceptions into their messages instead of propagating them.
     */
    @Override
    public String deleteBoolInfo(int nCodeNum) {
        Message request = createRequest("deleteBoolInfo");
        request.getBody().setInt("nCodeNum", nCodeNum);
        return sendMessage(request);
    }

    @Override
    public void addEntriesToBoolSet(int nCodeNum, Collection<BoolEntry> boolEntries) {
        Message request = createRequest("addEntriesToBoolSet");
        request.getBody().setInt("nCodeNum", nCodeNum);
        m_marshaller.marshalCollection(request.getBody(), "boolEntries", boolEntries, BoolEntry.class);
        sendRequest(request);
    }

    @Override
    public void addToBoolSet(int nCodeNum, Collection<RecordKey> recordKeys) {
        Message request = createRequest("addToBoolSet");
        request.getBody().setInt("nCodeNum", nCodeNum);
        m_marshaller.marshalCollection(request.getBody(), "recordKeys", recordKeys, RecordKey.class);
        sendRequest(request);
    }

    @Override
    public Collection<RecordKey> getMatchingRecordKeys(int nCodeNum, Collection<RecordKey> recordKeys) {
        Message request = createRequest("getMatchingRecordKeys");
        request.getBody().setInt("nCodeNum", nCodeNum);
        m_marshaller.marshalCollection(request.getBody(), "recordKeys", recordKeys, RecordKey.class);
        Message response = sendRequest(request);
        return m_marshaller.unmarshalCollection(response.getBody(), "recordKeys", RecordKey.class);
    }

    @Override
    public void restoreFromBoolSet(int nCodeNum, Collection<RecordKey> recordKeys) {
        Message request = createRequest("restoreFromBoolSet");
        request.getBody().setInt("nCodeNum", nCodeNum);
        m_marshaller.marshalCollection(request.getBody(), "recordKeys", recordKeys, RecordKey.class);
        sendRequest(request);
    }

    @Override
    public void removeFromBoolSet(int nCodeNum, Collection<RecordKey> recordKeys) {
        Message request = createRequest("removeFromBoolSet");
        request.getBody().setInt("nCodeNum", nCodeNum);
        m_marshaller.marshalCollection(request.getBody(), "recordKeys", recordKeys, RecordKey.class);
        sendRequest(request);
    }

    @Override
    public void updateBoolInfoMax(int nCodeNum, int nMax) {
        Message request = createRequest("updateBoolInfoMax");
        request.getBody().setInt("nCodeNum", nCodeNum);
        request.getBody().setInt("nMax", nMax);
        sendRequest(request);
    }

    @Override
    public void setBoolInfoBoolDate(int nCodeNum, Date boolDate) {
        Message request = createRequest("setBoolInfoBoolDate");
        request.getBody().setInt("nCodeNum", nCodeNum);
        m_marshaller.marshal(request.getBody(), "boolDate", boolDate);
        sendRequest(request);
    }

    @Override
    public void setListerInfo(int nCodeNum, String sListerInfo) {
        Message request = createRequest("setListerInfo");
        request.getBody().setInt("nCodeNum", nCodeNum);
        // Lister info and list export info pass through convertCntrlToXml before sending;
        // setSorterInfo below sends its string as given.
        request.getBody().setString("sListerInfo", MessageUtils.convertCntrlToXml(sListerInfo));
        sendRequest(request);
    }

    @Override
    public void setSorterInfo(int nCodeNum, String sSorterInfo) {
        Message request = createRequest("setSorterInfo");
        request.getBody().setInt("nCodeNum", nCodeNum);
        request.getBody().setString("sSorterInfo", sSorterInfo);
        sendRequest(request);
    }

    @Override
    public void setListExportInfo(int nCodeNum, String sListExportInfo) {
        Message request = createRequest("setListExportInfo");
        request.getBody().setInt("nCodeNum", nCodeNum);
        request.getBody().setString("sListExportInfo", MessageUtils.convertCntrlToXml(sListExportInfo));
        sendRequest(request);
    }

    /**
     * The "nameFormat" field is left out entirely when no format is given.
     */
    @Override
    public void copyBoolSet(int nFrom, int nTo, Optional<String> nameFormat) {
        Message request = createRequest("copyBoolSet");
        MessageBody requestBody = request.getBody();
        requestBody.setInt("nFrom", nFrom);
        requestBody.setInt("nTo", nTo);
        if (nameFormat.isPresent()) {
            requestBody.setString("nameFormat", nameFormat.get());
        }
        sendRequest(request);
    }

    @Override
    public void removeDuplicates(int nCodeNum) {
        Message request = createRequest("removeDuplicates");
        request.getBody().setInt("nCodeNum", nCodeNum);
        sendRequest(request);
    }

    @Override
    public void removeDeleted(int nCodeNum) {
        Message request = createRequest("removeDeleted");
        request.getBody().setInt("nCodeNum", nCodeNum);
        sendRequest(request);
    }

    @Override
    public void setOwner(int nCodeNum, String sName) {
        Message request = createRequest("setOwner");
        request.getBody().setInt("nCodeNum", nCodeNum);
        request.getBody().setString("sName", sName);
        sendRequest(request);
    }

    @Override
    public int getBoolCount() {
        Message request = createRequest("getBoolCount");
        Message response = sendRequest(request);
        // The fallback here is -1, unlike the 0 used by fileCount and getRecordCount.
        return response.getBody().getInt("count", -1);
    }

    @Override
    public void asyncAssignRecordsTo(ReviewFile file) {
        // Always throws; no request is sent.
        throw new UnsupportedOperationException("only used by C clients");
    }

    @Override
    public void sortOnReviewFileSortOrder(int nCodeNum, int nOrigRevFileNum) {
        Message request = createRequest("sortOnReviewFileSortOrder");
        // This method and the BoolEntry methods below use "codeNum" where most of the other
        // methods use "nCodeNum".
        request.getBody().setInt("codeNum", nCodeNum);
        request.getBody().setInt("origRevFileNum", nOrigRevFileNum);
        sendRequest(request);
    }

    @Override
    public void restoreBoolEntries(int codeNum, Collection<BoolEntry> restoredBoolEntries) {
        Message request = createRequest("restoreBoolEntries");
        request.getBody().setInt("codeNum", codeNum);
        m_marshaller.marshalCollection(request.getBody(), "restoredBoolEntries", restoredBoolEntries, BoolEntry.class);
        sendRequest(request);
    }

    @Override
    public void removeBoolEntries(int codeNum, Collection<BoolEntry> boolEntries) {
        Message request = createRequest("removeBoolEntries");
        request.getBody().setInt("codeNum", codeNum);
        m_marshaller.marshalCollection(request.getBody(), "boolEntries", boolEntries, BoolEntry.class);
        sendRequest(request);
    }

    @Override
    public void deleteFromBoolSet() {
        // The request carries no parameters at all.
        Message request = createRequest("deleteFromBoolSet");
        sendRequest(request);
    }

    @Override
    public void replaceBoolEntries(int codeNum, Collection<BoolEntry> boolEntries) {
        Message request = createRequest("replaceBoolEntries");
        request.getBody().setInt("codeNum", codeNum);
        m_marshaller.marshalCollection(request.getBody(), "boolEntries", boolEntries, BoolEntry.class);
        sendRequest(request);
    }

    /**
     * Sends the request and returns the fault's error message if there is a
     * fault, otherwise the "error" value of the response body. If sending
     * fails, the exception's message is returned.
     */
    private String sendMessage(Message request) {
        // The catch takes any Exception, including runtime failures from sendRequest or the
        // marshaller, so deleteBoolInfo never throws from here. Its result can be null when the
        // exception has no message.
        try {
            Message response = sendRequest(request);

            // A fault takes precedence: its message is returned and the body is not read.
            if (response.getFault() != null) {
                return response.getFault().getErrorMessage();
            }

            return m_marshaller.unmarshal(response.getBody(), "error", String.class);
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    @Override
    protected ServiceType getServiceType() {
        return ServiceType.BOOL;
    }
}
