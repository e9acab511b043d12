package com.taltalix.sda.erm;

import com.taltalix.erm.Coverage;
import com.taltalix.erm.CoverageColumn;
import com.taltalix.erm.CoverageDatabase;
import com.taltalix.erm.CoverageLoadSource;
import com.taltalix.erm.CoverageLoadType;
import com.taltalix.erm.Provider;
import com.taltalix.extlink.Coverage.Property;
import com.taltalix.extlink.CoverageLoad;
import com.taltalix.extlink.CoverageManager;
import com.taltalix.extlink.ExtlinkManager;
import com.taltalix.extlink.LoadManager;
import com.taltalix.extlink.ProviderManager;
import com.taltalix.util.MilDenseTimestamp;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Implementation of the CoverageDatabase interface for the Extlink schema.
 */
class ExtlinkCoverageDatabase implements CoverageDatabase {
    
    private final String databaseName;
    private final String affiliation;
    private final ProviderManager providerManager;
    private final CoverageManager coverageManager;
    private final LoadManager loadManager;

    ExtlinkCoverageDatabase(ExtlinkManager extlinkManager, String databaseName, String affiliation) {
        this.databaseName = databaseName;
        this.affiliation = Optional.ofNullable(affiliation).orElse("default");
        providerManager = extlinkManager.providerManagerFor(databaseName);
        coverageManager = extlinkManager.coverageManagerFor(databaseName);
        loadManager = extlinkManager.loadManagerFor(databaseName);
    }

    @Override
    public void closeConnection() { }

    @Override
    public int countCoverage(String provider) {
        return coverageManager.countFor(provider);
    }

    @Override
    public int countLoadParameters(CoverageLoadSource source, CoverageLoadType type, String login) {
        return loadManager.countParametersFor(loadFor(source, type, login));
    }

    @Override
    public int countLoadResults(CoverageLoadSource source, CoverageLoadType type, String login) {
        return loadManager.countResultsFor(loadFor(source, type, login));
    }

    @Override
    public boolean deleteCoverage(long entryId) {
        return coverageManager.deleteById(entryId);
    }

    @Override
    public boolean deleteCoverageForProvider(String provider) {
        return coverageManager.deleteAll(provider);
    }

    @Override
    public boolean deleteCoverageOlderThan(String provider, long densetime) {
        return coverageManager.deleteOlderThan(provider, densetimeToMillis(densetime));
    }

    @Override
    public boolean deleteProvider(String provider) {
        return providerManager.deleteByName(provider);
    }

    @Override
    public void ensureConnected() { }

    @Override
    public String[] findLoad(CoverageLoadSource source, CoverageLoadType type, String login) {
        return loadManager.find(loadFor(source, type, login));
    }

    @Override
    public long findLoadLastUpdated(CoverageLoadSource source, CoverageLoadType type, String login) {
        long millis = loadManager.findLastUpdate(loadFor(source, type, login));
        return millis > -1 ? millisToDensetime(millis) : -1;
    }

    @Override
    public String getAffiliation() {
        return affiliation;
    }

    @Override
    public boolean insertCoverage(Provider provider, CoverageLoadSource source, Coverage coverage) {
        CoverageImpl impl = CoverageImpl.from(coverage);
        impl.setProviderName(provider.toString());
        impl.setInputSource(source.getSQLValue());
        setUpdateTime(impl, provider.getUpdateTime());
        Long id = coverageManager.insert(impl);
        if (id != null) {
            coverage.setMatchEntryId(id);
        }
        return id != null;

    }

    @Override
    public boolean insertUserDefinedFields(String provider, List<String> fieldNames) {
        return providerManager.insertUserFields(provider, fieldNames.stream().map(CoverageUtils.truncateUtf8(64)).collect(Collectors.toList()));
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public boolean isLoadInProgress(CoverageLoadSource source, CoverageLoadType type, String login) {
        return loadManager.isInProgress(loadFor(source, type, login));
    }

    @Override
    public List<Provider> listProvidersOlderThan(long densetime) {
        return providerManager.reportOlderThan(densetimeToMillis(densetime)).stream().filter(x -> ((Number)x.getOrDefault("update_time", 0L)).longValue() > 0).map(x -> {
            Provider provider = new Provider(this, x.get("name"));
            provider.setUpdateTime(new Timestamp(((Number)x.get("update_time")).longValue()));
            provider.setTotalCoverageCount(((Number)x.getOrDefault("coverage_count", 0)).intValue());
            return provider;
        }).collect(Collectors.toList());
    }

    @Override
    public List<Provider> listProvidersOlderThan(CoverageLoadSource source, long densetime) {
        return providerManager.reportCoverageOlderThan(source.getSQLValue(), densetimeToMillis(densetime)).stream().map(x -> {
            Provider provider = new Provider(this, x.get("name"));
            provider.setPartiallyUpdatedEntryCount(((Number)x.getOrDefault("coverage_count", 0)).intValue());
            return provider;
        }).collect(Collectors.toList());
    }

    @Override
    public List<Coverage> loadCoverage(Provider provider, boolean sortAscending) {
        String providerName = provider.getName();
        if (provider.getPageStart() < 0) {
            provider.setPageStart(0);
        }
        int offset = provider.getPageStart();
        int count = provider.getPageSize();
        String sortColumn = Optional.ofNullable(provider.getSortBy()).map(CoverageColumn::toString).orElse(null);
        return coverageManager.list(providerName, offset, count, sortColumn, sortAscending).stream().map(convert(providerName)).collect(Collectors.toList());
    }


    @Override
    public List<Coverage> loadCoverageOlderThan(String provider, long densetime) {
        return coverageManager.listOlderThan(provider, densetimeToMillis(densetime)).stream().map(convert(provider)).map(x -> {
            if (x.getDisplayTitle() == null) { // entries without a display title get a placeholder
                x.setValue(CoverageColumn.DISPLAY_TITLE, "NO TITLE");
            }
            return x;
        }).collect(Collectors.toList());
    }

    @Override
    public boolean markCoverageActive(long entryId, boolean active) {
        return coverageManager.markActive(entryId, active);
    }

    @Override
    public boolean markProviderActive(String provider, boolean active) {
        return coverageManager.markActiveForProvider(provider, active);
    }

    @Override
    public Map<String, Boolean> readColumnProtections(String provider) {
        return providerManager.readColumnProtections(provider);
    }

    @Override
    public List<List<Object>> readCoverageOlderThan(CoverageLoadSource source, long time) {
        return coverageManager.reportOlderThan(source.getSQLValue(), densetimeToMillis(time)).stream().map(x -> {
            Number updateTimeMillis = (Number)x.getOrDefault("update_time", 0L);
            Timestamp tstamp = updateTimeMillis.longValue() > 0 ? new Timestamp(updateTimeMillis.longValue()) : null;
            return Arrays.asList(new Object[] { x.getOrDefault("name", ""), tstamp, x.getOrDefault("title", "") });
        }).collect(Collectors.toList());
    }

    @Override
    public List<String> readCoverageOlderThan(CoverageLoadSource source, String provider, long time) {
        return coverageManager.reportOlderThan(source.getSQLValue(), provider, densetimeToMillis(time)).stream().map(x -> {
            return String.join("\u0001", (String)x.getOrDefault("name", ""), (String)x.getOrDefault("issn", ""), (String)x.getOrDefault("title", ""), (String)x.getOrDefault("alt_lookup", ""));
        }).collect(Collectors.toList());
    }

    @Override
    public List<String[]> readLoadResults(CoverageLoadSource source, CoverageLoadType type, String login, int start, int size, String sortBy, boolean sortAsc) {
        return loadManager.listResultsFor(loadFor(source, type, login), start, size, sortBy, sortAsc).stream().map(x -> {
            return new String[] { x.get("result_message"), x.get("issn"), x.get("title"), x.get("alt_lookup"), x.get("provider") };
        }).collect(Collectors.toList());
    }

    @Override
    public Map<String, Date> readProviderUpdateTimes() {
        return providerManager.reportUpdateTimes().entrySet().stream().collect(Collectors.toMap(e -> e.getKey(), x -> new Timestamp(x.getValue())));
    }

    @Override
    public Map<String, String> readUserDefinedFields(String provider) {
        Iterable<String> fields = providerManager.listUserFields(provider);
        if (fields == null) {
            return null;
        }
        Map<String, String> fieldsByName = new HashMap<>();
        Iterator<String> iter = fields.iterator();
        for(int i = 1; i <= 4 && iter.hasNext(); ++i) {
            fieldsByName.put(String.format("user%d", i), iter.next());
        }
        return fieldsByName;
    }

    @Override
    public boolean renameProviderCascade(String oldName, String newName) {
        return providerManager.rename(oldName, newName);
    }

    @Override
    public boolean updateColumnProtections(String provider, Map<String, Boolean> protections) {
        return providerManager.updateColumnProtections(provider, protections);
    }

    @Override
    public boolean updateCoverage(Provider provider, CoverageLoadSource source, Coverage coverage) {
        Set<Property> excludedProperties = coverage.getIgnoreProtection() ? new HashSet<>() : CoverageImpl.propertiesProtectedFor(provider);
        excludedProperties.add(Property.INPUT_SOURCE); // the input source is never changed by an update
        if (excludedProperties.contains(Property.TITLE)) {
            excludedProperties.add(Property.DISPLAY_TITLE);
        }
        CoverageImpl impl = CoverageImpl.from(coverage);
        setUpdateTime(impl, provider.getUpdateTime());
        return coverageManager.update(impl, excludedProperties);
    }

    @Override
    public boolean updateUserDefinedFields(String provider, List<String> fieldNames, int count) {
        return providerManager.updateUserFields(provider, fieldNames, count);
    }

    private static void setUpdateTime(CoverageImpl impl, long densetime) {
        if (densetime > 0) {
            try {
                impl.setUpdateTimeMillis(densetimeToMillis(densetime));
            } catch(Exception e) {
                System.err.println("Could not convert " + densetime + " + to timestamp: " + e);
            }
        }
    }

    private static long densetimeToMillis(long densetime) {
        long millis;
        try {
            millis = new SimpleDateFormat("yyyyMMddHHmmss").parse(String.valueOf(densetime)).getTime();
        } catch(Exception e) {
            System.err.println("Could not convert " + densetime + " + to timestamp: " + e);
            millis = 0;
        }
        return millis;
    }

    private static long millisToDensetime(long millis) {
        long densetime;
        try {
            densetime = Long.parseLong(new MilDenseTimestamp(millis / 1000).toString());
        } catch(Exception e) {
            System.err.println("Could not convert " + millis + " + to densetime: " + e);
            densetime = -1;
        }
        return densetime;
    }

    private static CoverageLoad loadFor(CoverageLoadSource source, CoverageLoadType type, String login) {
        return new CoverageLoad.Builder().withSource(source.getSQLValue()).withType(type.getSQLValue()).withLogin(CoverageUtils.truncateUtf8(10).apply(login)).build();
    }

    private static Function<com.taltalix.extlink.Coverage,Coverage> convert(String provider) {
        return x -> {
            Coverage c = new Coverage(provider);
            if (x.getId() != null) {
                c.setMatchEntryId(x.getId());
            }
            if (x.getUpdateTimeMillis() > 0) {
                c.setUpdateTime(new Timestamp(x.getUpdateTimeMillis()));
            }
            c.setValue(CoverageColumn.ACTIVE, x.isActive());
            c.setValue(CoverageColumn.INPUT_SOURCE, x.getInputSource());
            c.setValue(CoverageColumn.URL, x.getUrl());
            c.setValue(CoverageColumn.TITLE, x.getTitle());
            c.setValue(CoverageColumn.DISPLAY_TITLE, x.getDisplayTitle());
            c.setValue(CoverageColumn.START_DATE, x.getStartDate());
            c.setValue(CoverageColumn.END_DATE, x.getEndDate());
            c.setValue(CoverageColumn.ISBN, x.getIsbn());
            c.setValue(CoverageColumn.ISSN, x.getIssn());
            c.setValue(CoverageColumn.EISSN, x.getEissn());
            c.setValue(CoverageColumn.ALT_LOOKUP, x.getAltLookup());
            c.setValue(CoverageColumn.PUBLIC_NOTE, x.getPublicNote());
            c.setValue(CoverageColumn.EMBARGO, x.getEmbargo());
            c.setValue(CoverageColumn.USER1, x.getUser1());
            c.setValue(CoverageColumn.USER2, x.getUser2());
            c.setValue(CoverageColumn.USER3, x.getUser3());
            c.setValue(CoverageColumn.USER4, x.getUser4());
            c.setValue(CoverageColumn.ENUM_CAPTION1, x.getEnumCaption1());
            c.setValue(CoverageColumn.ENUM_START1, x.getEnumStart1());
            c.setValue(CoverageColumn.ENUM_END1, x.getEnumEnd1());
            c.setValue(CoverageColumn.ENUM_CAPTION2, x.getEnumCaption2());
            c.setValue(CoverageColumn.ENUM_START2, x.getEnumStart2());
            c.setValue(CoverageColumn.ENUM_END2, x.getEnumEnd2());
            c.setValue(CoverageColumn.ENUM_CAPTION3, x.getEnumCaption3());
            c.setValue(CoverageColumn.ENUM_START3, x.getEnumStart3());
            c.setValue(CoverageColumn.ENUM_END3, x.getEnumEnd3());
            c.setValue(CoverageColumn.ENUM_CAPTION4, x.getEnumCaption4());
            c.setValue(CoverageColumn.ENUM_START4, x.getEnumStart4());
            c.setValue(CoverageColumn.ENUM_END4, x.getEnumEnd4());
            c.setValue(CoverageColumn.ENUM_CAPTION5, x.getEnumCaption5());
            c.setValue(CoverageColumn.ENUM_START5, x.getEnumStart5());
            c.setValue(CoverageColumn.ENUM_END5, x.getEnumEnd5());
            c.setValue(CoverageColumn.ENUM_CAPTION6, x.getEnumCaption6());
            c.setValue(CoverageColumn.ENUM_START6, x.getEnumStart6());
            c.setValue(CoverageColumn.ENUM_END6, x.getEnumEnd6());
            return c;
        };
    }

}
