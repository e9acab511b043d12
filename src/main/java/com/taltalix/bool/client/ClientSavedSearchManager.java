/*
 * Sends saved-search operations to a remote service and returns the results. Every method except
 * getServiceType, setMarshaller and supportsEnhancedQueries first calls versionAtLeast. If that
 * check passes, it names a request with createRequest, fills the body, sends it with sendRequest
 * and reads one key back from the response body. If the check fails, it returns a fixed fallback
 * (false, -1, an empty list or an absent Optional) and sends nothing. setAvailable and setMaximum
 * need (0, 6); the other remote calls need (0, 5).
 */
package com.taltalix.bool.client;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.taltalix.bool.SavedSearchManager;
import com.taltalix.bool.domain.SavedSearch;
import com.taltalix.bool.message.Marshalling;
import com.taltalix.service.ServiceType;
import com.taltalix.service.message.Marshaller;
import com.taltalix.service.message.Message;
import com.taltalix.service.message.MessageBody;
import com.taltalix.service.ws.client.VersionedClientSupport;

/**
 * Client for the Boolean Search SavedSearchManager service.
 *
 */
public class ClientSavedSearchManager extends VersionedClientSupport implements SavedSearchManager {

    /**
     * list, listNames, findByName and update share this marshaller to convert SavedSearch values
     * and string collections to and from message bodies.
     */
    private Marshaller marshaller = Marshalling.newMarshaller();

    @Override
    public ServiceType getServiceType() {
        return ServiceType.BOOL;
    }

    /**
     * Replaces the marshaller used by every later call on this instance.
     */
    @VisibleForTesting
    void setMarshaller(Marshaller marshaller) {
        this.marshaller = marshaller;
    }

    @Override
    public boolean available() {
        if (versionAtLeast(0, 5)) {
            Message request = createRequest("savedSearchFeatures");
            Message response = sendRequest(request);
            // Reads only the available flag, with false passed as the default; maximum() sends the
            // same savedSearchFeatures request and reads a different key.
            return response.getBody().getBoolean("available", false);
        } else {
            return false;
        }
    }

    @Override
    public boolean setAvailable(boolean available) {
        if (versionAtLeast(0, 6)) {
            Message request = createRequest("savedSearchSetAvailable");
            request.getBody().setBoolean("available", available);
            Message response = sendRequest(request);
            // A false result can mean an older server below (0, 6) or a missing or false success
            // flag.
            return response.getBody().getBoolean("success", false);
        } else {
            return false;
        }
    }

    @Override
    public boolean supportsEnhancedQueries() {
        // Answered locally, with no request and no version check.
        return true;
    }

    @Override
    public int count() {
        if (versionAtLeast(0, 5)) {
            Message request = createRequest("savedSearchCount");
            Message response = sendRequest(request);
            // -1 is both the default for a missing count and the old-server fallback, so it marks
            // an unknown count in either case.
            return response.getBody().getInt("count", -1);
        } else {
            return -1;
        }
    }

    @Override
    public int maximum() {
        if (versionAtLeast(0, 5)) {
            // Makes its own round trip, so calling available() and maximum() sends two identical
            // requests.
            Message request = createRequest("savedSearchFeatures");
            Message response = sendRequest(request);
            return response.getBody().getInt("maximum", -1);
        } else {
            return -1;
        }
    }

    @Override
    public boolean setMaximum(int maximum) {
        if (versionAtLeast(0, 6)) {
            Message request = createRequest("savedSearchSetMaximum");
            request.getBody().setInt("maximum", maximum);
            Message response = sendRequest(request);
            return response.getBody().getBoolean("success", false);
        } else {
            return false;
        }
    }

    @Override
    public Iterable<SavedSearch> list(int offset, int count) {
        if (versionAtLeast(0, 5)) {
            Message request = createRequest("savedSearchList");
            MessageBody requestBody = request.getBody();
            // offset and count go out exactly as given; no bounds are checked here.
            requestBody.setInt("offset", offset);
            requestBody.setInt("count", count);
            Message response = sendRequest(request);
            return marshaller.unmarshalCollection(response.getBody(), "savedSearches", SavedSearch.class);
        } else {
            return ImmutableList.of();
        }
    }

    @Override
    public Iterable<String> listNames() {
        if (versionAtLeast(0, 5)) {
            Message request = createRequest("savedSearchListNames");
            Message response = sendRequest(request);
            return marshaller.unmarshalCollection(response.getBody(), "names", String.class);
        } else {
            return ImmutableList.of();
        }
    }

    @Override
    public Optional<SavedSearch> findByName(String name) {
        if (versionAtLeast(0, 5)) {
            Message request = createRequest("savedSearchFindByName");
            MessageBody requestBody = request.getBody();
            requestBody.setString("name", name);
            Message response = sendRequest(request);
            // Optional.fromNullable turns a null result from unmarshal into Optional.absent().
            SavedSearch savedSearch = marshaller.unmarshal(response.getBody(), "savedSearch", SavedSearch.class);
            return Optional.fromNullable(savedSearch);
        } else {
            return Optional.absent();
        }
    }

    @Override
    public boolean update(SavedSearch savedSearch) {
        if (versionAtLeast(0, 5)) {
            Message request = createRequest("savedSearchUpdate");
            MessageBody requestBody = request.getBody();
            marshaller.marshal(requestBody, "savedSearch", savedSearch, SavedSearch.class);
            Message response = sendRequest(request);
            SavedSearch updated = marshaller.unmarshal(response.getBody(), "savedSearch", SavedSearch.class);
            // Success is judged by whether the response carries a savedSearch back, not by a flag.
            return updated != null;
        } else {
            return false;
        }
    }

    @Override
    public boolean delete(SavedSearch savedSearch) {
        if (versionAtLeast(0, 5)) {
            Message request = createRequest("savedSearchDeleteByName");
            // Only the name is sent, so savedSearch must be non-null and the server deletes
            // whatever it holds under that name.
            request.getBody().setString("name", savedSearch.name());
            Message response = sendRequest(request);
            return response.getBody().getBoolean("deleted", false);
        } else {
            return false;
        }
    }
}
