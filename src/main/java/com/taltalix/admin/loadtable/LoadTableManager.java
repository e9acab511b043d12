/*
 * Gives the client access to load tables. list() asks the server for the file list and parses each
 * entry into a LoadTable, contentOf() fetches one table's lines, and update() writes edited
 * content back and maps the server's status to UpdateStatus. Tables created by import are kept in
 * memory with their lines through register(), and contentOf() serves those that have no extension.
 * display() and displayList() only forward to the ActionHandler given at construction and do
 * nothing when it is null.
 */
package com.taltalix.admin.loadtable;

import com.taltalix.connect.ApplicationContext;
import com.taltalix.connect.Request;
import com.taltalix.connect.Response;
import com.taltalix.record2.RecordType;
import com.taltalix.util.MilDenseTimestamp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class LoadTableManager {

    private final ActionHandler actionHandler;
    /**
     * Lines of imported tables, keyed by the LoadTable passed to register(); this class never
     * removes entries.
     */
    private final Map<LoadTable, List<String>> newLoadTables;

    public LoadTableManager(ActionHandler actionHandler) {
        this.actionHandler = actionHandler;
        newLoadTables  = new HashMap<>();
    }

    /**
     * Both send helpers turn a null reply into an empty Optional, so callers treat no response the
     * same as a failed one.
     */
    private Optional<Response> sendRequest(Request request) {
        return Optional.ofNullable(
                ApplicationContext.Registry.lookup().sendRequest(request));
    }

    private Optional<Response> sendDataRequest(Request request) {
        return Optional.ofNullable(
                ApplicationContext.Registry.lookup().sendDataRequest(request));
    }
            
    public void register(LoadTable loadTable, List<String> lines) {
        newLoadTables.put(loadTable, lines);
    }
    
    public List<LoadTable> list() {
        List<LoadTable> loadTables = new ArrayList<>();
        Request request = new Request("m2b_getfiles");
        // A missing response, a non-OK status or an absent "files" list gives an empty result.
        // Entries that do not match FILE_PTN are skipped, and the rest are sorted by LoadTable's
        // natural order.
        sendRequest(request).filter(Response::statusOK)
                .flatMap(r -> Optional.ofNullable(r.getList("files")))
                .ifPresent(lines -> lines.stream()
                .forEach(x -> maybeLoadTable(x).ifPresent(loadTables::add)));
        Collections.sort(loadTables);
        return loadTables;
    }

    // extension, record type code, timestamp, description
    private static final Pattern FILE_PTN =
            Pattern.compile("m2btab[.](.+),(.?),(\\d*),(.*)");
    
    /**
     * For "m2btab.abc,b,123,Text" this gives extension "abc", record code "b", timestamp "123" and
     * description "Text"; the pattern lets the code and digit groups be empty.
     */
    private Optional<LoadTable> maybeLoadTable(String s) {
        Matcher m = FILE_PTN.matcher(s);
        if (!m.matches()) {
            return Optional.empty();
        }
        String extension = m.group(1);
        // Only a one-character code is looked up; an empty or unknown code leaves the record type
        // null.
        RecordType recordType = Optional.ofNullable(m.group(2))
                .filter(x -> x.length() == 1)
                .flatMap(this::maybeRecordType).orElse(null);
        // Parses the digits with MilDenseTimestamp and drops them if invalid; otherwise the Unix
        // seconds are multiplied by 1000 to give the milliseconds Date expects.
        Date lastModified = Optional.ofNullable(m.group(3))
                .map(MilDenseTimestamp::new)
                .filter(MilDenseTimestamp::isValid)
                .map(x -> new Date(x.toUnixTimestamp() * 1000L))
                .orElse(null);
        String description = m.group(4);
        return Optional.of(new LoadTable
                (extension, recordType, lastModified, description));
    }

    private Optional<RecordType> maybeRecordType(String s) {
        return Optional.ofNullable(RecordType.getByCodeString(s));
    }
    
    public Stream<String> contentOf(LoadTable table) {
        // A table without an extension is served from the imported lines, or as an empty stream if
        // none were registered for it. Any other table is fetched with a "datafile" request for
        // m2btab.<extension>.
        if (!table.extension().isPresent()) {
            return Optional.ofNullable(newLoadTables.get(table))
                    .map(Collection::stream).orElseGet(Stream::of);
        }
        Request request = new Request("datafile");
        request.put("file", String.format("m2btab.%s",
                table.extension().get()));
        return sendDataRequest(request).filter(Response::statusOK)
                .flatMap(x -> Optional.ofNullable(x.getList("file")))
                .map(Collection::stream).orElseGet(Stream::of);
    }
    
    public UpdateStatus update(LoadTable table, String content,
                               String originalContent) {
        // Without an extension there is no file to write, so FAILURE is returned and no request is
        // sent.
        if (!table.extension().isPresent()) {
            return UpdateStatus.FAILURE;
        }
         Request request = new Request("m2b_putfile");
         request.put("suffix", table.extension().get());
         // Content is split on newlines into a list; String.split drops trailing empty strings, so
         // "a\nb\n" is sent as ["a","b"].
         request.put("content", Arrays.asList(content.split("\\n")));
         if (originalContent != null) {
             request.put("originalContent",
                             Arrays.asList(originalContent.split("\\n")));
         }
        // A missing response, or a status other than "ok", "stale" or "error", comes back as
        // FAILURE.
        return sendRequest(request)
                .flatMap(r -> UpdateStatus.from(r.getString("status", "")))
                .orElse(UpdateStatus.FAILURE);
    }    
    
    public static interface ActionHandler {
        
        void displayList();
        void display(LoadTable loadTable, boolean forEditing);
    }
    
    public enum UpdateStatus {
        
        SUCCESS, STALE, FAILURE;
        
        /**
         * Returns empty for any other string, including null.
         */
        public static Optional<UpdateStatus> from(String s) {
            UpdateStatus status = null;
            if ("ok".equals(s)) {
                status = SUCCESS;
            } else if ("stale".equals(s)) {
                status = STALE;
            } else if ("error".equals(s)) {
                status = FAILURE;
            }
            return Optional.ofNullable(status);
        }
    }
    
    public void displayList() {
        if (actionHandler != null) {
            actionHandler.displayList();
        }
    }
    
    public void display(LoadTable loadTable, boolean forEditing) {
        if (actionHandler != null) {
            actionHandler.display(loadTable, forEditing);
        }
    }    
}
