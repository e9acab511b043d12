/*
 * Geocodes addresses through Google's geocoding JSON endpoint. Every lookup funnels into
 * sendGeocodeRequest, which resolves the API key, fetches and parses the response, and returns the
 * coordinates of the first result whose country component matches the requested code, or simply
 * the first result when no code is given. A spec lookup requires both zip and country and queries
 * with "zip country". Socket timeouts propagate to the caller, while other failures, error
 * statuses and unmatched results are logged and end in null. Once resolved, the API key is kept on
 * the instance.
 */
package com.taltalix.gis.dao.google;

import com.taltalix.gis.AddressSpec;
import com.taltalix.gis.GeocodingInfo;
import com.taltalix.gis.GeocodingInfoImpl;
import com.taltalix.suite.apps.datasource.BehaviorKeyConstant;
import com.taltalix.suite2.Suite2Manager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

import org.apache.log4j.Logger;

public class GoogleMapsDaoImpl implements GoogleMapsDao {

    private static final String GEOCODE_BASE_URL = "https://maps.googleapis.com/maps/api/geocode/json";

    private static final String GEOCODING_COUNTRY_TYPE = "country";
    private static final String GEOCODING_RESPONSE_STATUS = "status";
    private static final String GEOCODING_RESPONSE_RESULTS = "results";
    private static final String GEOCODING_RESPONSE_ADDRESS_COMPONENTS = "address_components";
    private static final String GEOCODING_RESPONSE_TYPES = "types";
    private static final String GEOCODING_RESPONSE_SHORT_NAME = "short_name";

    /**
     * Only the constructor writes this field, setting it true, so isEnabled returns true for every
     * instance.
     */
    private boolean m_bEnabled = false;
    private Suite2Manager m_suite2Manager;

    private String m_sAPIKey;
    private static final String DEFAULT_GOOGLE_KEY = "YOUR_GOOGLE_API_KEY";

    /**
     * Named after the interface, so log output appears under GoogleMapsDao.
     */
    static final Logger m_logger = Logger.getLogger(GoogleMapsDao.class);

    // timeout duration 10 seconds unless absolute 'millisecond' value specified
    private static int timeOutDuration = (int) TimeUnit.SECONDS.toMillis(10);


    static {
        // The property is read as milliseconds. If it is unset or not an integer, parseInt throws
        // NumberFormatException and the 10-second default stays. For example, "2500" gives
        // 2.5-second connect and read timeouts.
        final String s = System.getProperty("com.taltalix.googlemapsdao.timeout");
        try {
            timeOutDuration = Integer.parseInt(s);
        } catch (NumberFormatException ignore) { }
    }


    public GoogleMapsDaoImpl() {
        m_bEnabled = true;
    }

    @Override
    public boolean isEnabled() {
        return m_bEnabled;
    }

    public void setSuite2Manager(final Suite2Manager suite2Manager) {
        m_suite2Manager = suite2Manager;
    }

    public void setApiKey(final String sKey) {
        m_sAPIKey = sKey;
    }

    public String getApiKey() {
        return m_sAPIKey;
    }

    @Override
    public GeocodingInfo getGeocodingInfo(final AddressSpec spec) throws SocketTimeoutException {

        // spec must not be null, because it is dereferenced here before the checks below.
        m_logger.info("getGeocodingInfo() - " + spec.getZipCode());

        String zip = spec.getZipCode();
        if (zip == null) {
            m_logger.error("no zip code specified");
            return null;
        }
        String countryCode = spec.getCountryCode();
        if (countryCode == null) {
            m_logger.error("no country code specified");
            return null;
        }

        // Zip "10115" and country "DE" give the query "10115 DE", and the country is also passed
        // on to filter the results.
        String sQuery = zip + " " + countryCode;
        m_logger.info("getGeocodingInfo with " + sQuery + " and " + countryCode);
        return getGeocodingInfo(sQuery, countryCode);
    }

    @Override
    public GeocodingInfo getGeocodingInfo(final String address) throws SocketTimeoutException {
        // There is no country filter, so the first result of an OK response is taken.
        return getGeocodingInfo(address, null);
    }

    @Override
    public GeocodingInfo getGeocodingInfo(final String sAddress, final String countryCode) throws SocketTimeoutException {

        if (sAddress == null) {
            m_logger.error("no address specified");
            return null;
        }

        String[] sGeocode = sendGeocodeRequest(sAddress, countryCode);
        // A null array means an error status, no matching result or a non-timeout failure.
        if (sGeocode == null || sGeocode.length < 0)
        {
            m_logger.error("Received bad geocode from Google Geocoding.");
            return null;
        }

        // A non-null array is always created with two slots, latitude then longitude.
        final String sLatitude = sGeocode[0];
        final String sLongitude = sGeocode[1];

        return new GeocodingInfoImpl(sLatitude, sLongitude);
    }


    // Returns [0]=latitude, [1]=longitude, or null when no matching result was found
    private String[] sendGeocodeRequest(final String address, final String countryCode) throws SocketTimeoutException {

        m_logger.info("GoogleMapsDaoImpl.geocode: geocoding address = " + address);
        // This must run before the request is built, because requestJsonResponse appends
        // getApiKey() to the URL.
        getGoolgAPIKey();
        String[] coordinates = null;
        try {
            StringBuilder jsonString = requestJsonResponse(address);
            // A body that is not a JSON object fails this parse or cast and ends in the generic
            // catch below, yielding null.
            JSONObject jsonResponse = (JSONObject) JSONSerializer.toJSON(jsonString.toString());
            String  statusCode = jsonResponse.getString(GEOCODING_RESPONSE_STATUS);
            JSONArray  results;
            JSONObject result;
            m_logger.info("GoogleMapsDaoImpl.geocode: geocoding service returned status code = " + statusCode);
            // Only status "OK" reads results. Any other status is translated by GoogleMapsCode for
            // the log and leaves coordinates null.
            if (statusCode.equals(GoogleMapsCode.G_GEO_SERVER_SUCCESS.getCode() )) {
                results = jsonResponse.getJSONArray(GEOCODING_RESPONSE_RESULTS);
                // The flag starts true so that, without a country code, the first result is
                // accepted. With a code, each result is rechecked and the first match returns.
                boolean countryCodeMatch = true;
                for ( int i = 0; i < results.size(); i++) {
                    result = results.getJSONObject(i);
                    if (countryCode != null) {
                        countryCodeMatch = verifyIfCountryCodeMatch(result, countryCode);
                    }
                    if (countryCodeMatch) {
                        JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
                        coordinates = new String[2];
                        coordinates[0] = location.getString("lat");
                        coordinates[1] = location.getString("lng");
                        return coordinates;
                    }
                }

                // The flag is false only when a country code was given and the last result did not
                // match. An empty results array leaves it true, so nothing is logged, and null is
                // returned either way.
                if (!countryCodeMatch) {
                    m_logger.error("Google Geocode response country code is different from country code in request, lat/lons will not be cached.");

                }
                return coordinates;
            } else {
                String sMessage = GoogleMapsCode.getMessage(statusCode);
                m_logger.error("Receive error message from Google Geocoding : " + sMessage);
            }
        } catch (SocketTimeoutException e) {
            m_logger.error(e.getMessage());
            throw e;
        } catch (IOException e) {
            m_logger.error("Failed to read response " + e.getMessage());
        } catch (Exception e) {
            m_logger.error("GoogleMapsDao.geocode: failed to geocode " + address + " " + e.getMessage());
        }
        return coordinates;
    }

    /**
     * A key already set, by setApiKey or by an earlier call, is kept. Otherwise the Suite2Manager
     * behavior setting is used when a manager is present, and the default key when nothing else
     * supplies one. After the first call the key is never null.
     */
    private void getGoolgAPIKey() {
        if (m_suite2Manager != null) {
            m_sAPIKey = (m_sAPIKey != null) ? m_sAPIKey :  m_suite2Manager.getBehaviorString(BehaviorKeyConstant.GOOGLE_API_KEY,"def");
            if (m_sAPIKey == null) {
                m_sAPIKey = DEFAULT_GOOGLE_KEY;
                m_logger.warn("google api key not defined: using default key");
            }
        } else {
            // Without a Suite2Manager the default is used only when no key was given through
            // setApiKey.
            if (m_sAPIKey == null) {
                m_sAPIKey = DEFAULT_GOOGLE_KEY;
                m_logger.warn("suite2Manager is null: using default key");
            }
        }
    }

    private boolean verifyIfCountryCodeMatch(final JSONObject result, final String countryCode) {
        JSONArray addressComponents;
        boolean countryCodeMatch = false;
        // Looks for an address component typed "country" whose short_name equals countryCode
        // exactly, case included. The first match ends both loops.
        addressComponents = result.getJSONArray(GEOCODING_RESPONSE_ADDRESS_COMPONENTS);
        for (int j = 0; j < addressComponents.size(); j++) {
            JSONObject addressComponent = addressComponents.getJSONObject(j);
            JSONArray types = addressComponent.getJSONArray(GEOCODING_RESPONSE_TYPES);
            for (int k = 0; k < types.size(); k++) {
                String type = types.getString(k);
                if (GEOCODING_COUNTRY_TYPE.equals(type)) {
                    String countryName = addressComponent.getString(GEOCODING_RESPONSE_SHORT_NAME);
                    if (countryCode.equals(countryName)) {
                        countryCodeMatch = true;
                        break;
                    }
                }
            }
            if (countryCodeMatch) {
                break;
            }
        }
        return countryCodeMatch;
    }

    private StringBuilder requestJsonResponse(final String address) throws UnsupportedEncodingException, MalformedURLException, IOException {
        // The address is encoded as UTF-8 form data, so "10115 DE" becomes "10115+DE".
        String sEncodedAddress = URLEncoder.encode(address, "UTF-8");

        StringBuilder urlBuilder = new StringBuilder(GEOCODE_BASE_URL);
        urlBuilder.append("?address=").append(sEncodedAddress).append("&sensor=false");
        // logged before the key is appended so the key stays out of the log
        m_logger.info("GoogleMapsDaoImpl.geocode: geocoding encoded URL = " + urlBuilder.toString());
        // The key is appended unencoded. When this is reached through sendGeocodeRequest, the key
        // has already been resolved.
        urlBuilder.append("&key=").append(getApiKey());
        URL url = new URL(urlBuilder.toString());

        StringBuilder jsonString = new StringBuilder();
        URLConnection conn = url.openConnection();
        // Both the connect and read phases use timeOutDuration.
        conn.setConnectTimeout(timeOutDuration);
        conn.setReadTimeout(timeOutDuration);

        // Lines are read until the end of the stream and rejoined with newlines, which the JSON
        // parser ignores.
        BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        try {
            String inputLine;
            while ((inputLine = in.readLine()) != null) {
                jsonString.append(inputLine).append("\n");
            }
        } finally {
            // Closed in finally so the stream is released even when reading fails.
            in.close();
        }

        m_logger.debug("Google Geocoding JSON response: " + jsonString.toString());
        return jsonString;
    }
}
