/*
 * Reads paged sitemap entries and their counts for published digital items from a SQL database
 * through a Spring JdbcTemplate. Every query starts from a recursive walk of the community tree
 * and joins down through collections to digital items, keeping only collections with confidential,
 * krestricted and suppress equal to 'n', kindexable equal to 'y', not is_suppressed, and items
 * with status 'p'. fetchSitemap picks one paged list query per sitemap type. Data rows map one row
 * to one record id, while image and video rows come one per blob and tag and are folded into one
 * object per blob. getSitemapCount runs the matching count query from a lazily built shared map.
 */
package com.taltalix.record2.symposia.dao.jdbc;

import com.taltalix.record2.symposia.dao.SitemapDao;
import com.taltalix.sitemap.data.SitemapData;
import com.taltalix.sitemap.data.SitemapImageData;
import com.taltalix.sitemap.data.SitemapImageDataWrapper;
import com.taltalix.sitemap.data.SitemapRecordData;
import com.taltalix.sitemap.data.SitemapType;
import com.taltalix.sitemap.data.SitemapVideoData;
import com.taltalix.sitemap.data.SitemapVideoDataWrapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;

public class SitemapDaoJdbc implements SitemapDao {

    /**
     * Tag codes compared with varfield.field_type_tag; the same constants filter rows in the SQL
     * and pick the branch in updateImage and updateVideo, so both stay in step.
     */
    protected static final String TITLE_TAG = "t";
    protected static final String LICENSE_TAG = "r";
    protected static final String CAPTION_TAG = "g";

    /**
     * Column aliases used both in the SQL AS clauses and in the ResultSet getters; renaming one
     * renames the other.
     */
    protected static final String RECORD_ID = "record_id";
    protected static final String COLLECTION_ID = "collection_id";
    protected static final String BLOB_ID = "blob_id";
    protected static final String TAG_TYPE = "tag_type";
    protected static final String TAG_CONTENT = "content";
    protected static final String LAST_MODIFIED_DATE = "last_modified";
    protected static final String CREATED_DATE = "created";

    /**
     * Recursive CTE that starts from top-level communities passing the suppression checks and adds
     * a child only when its parent is already in the set, so a suppressed community hides its
     * whole subtree. d is the depth, 1 for roots. It has no final SELECT; each query below appends
     * its own.
     */
    private static final String COMMUNITIES_QUERY = ""
		+ "	WITH RECURSIVE communities(id, parent_community_record_id, suppress, is_suppressed, d) AS ("
		+ "	SELECT"
		+ "		id, parent_community_record_id, suppress, is_suppressed, 1"
		+ "	FROM"
		+ "		iiirecord.community_record"
		+ "	WHERE"
		+ "		suppress = 'n' AND"
		+ "		NOT is_suppressed AND"
		+ "		parent_community_record_id IS NULL"
		+ ""
		+ "	UNION"
		+ ""
		+ "	SELECT"
		+ "		c.id, c.parent_community_record_id, c.suppress, c.is_suppressed, tmp.d + 1"
		+ "	FROM"
		+ "		iiirecord.community_record c, communities tmp"
		+ "	WHERE"
		+ "		tmp.id = c.parent_community_record_id AND"
		+ "		c.suppress = 'n' AND"
		+ "		NOT c.is_suppressed"
		+ "	)"
		+ "";

    /**
     * Shared joins and filters for the data sitemap; record_metadata is joined on the item id to
     * get its record_num. An item reached through several communities or collections gives one row
     * per path, so counts and pages are in join rows.
     */
    private static final String RECORD_QUERY_COMMON = ""
		+ "	FROM communities com"
		+ "	INNER JOIN iiirecord.community_collection_link j"
		+ "	    ON j.community_record_id = com.id"
		+ "	INNER JOIN iiirecord.collection_record col"
		+ "	    ON col.id = j.collection_record_id"
		+ "	INNER JOIN iiirecord.collection_digital_item c"
		+ "	    ON c.collection_record_id = col.id"
		+ "	INNER JOIN iiirecord.digital_item_record r"
		+ "	    ON c.digital_item_record_id = r.id"
		+ "	INNER JOIN iiirecord.record_metadata m"
		+ "		ON r.id = m.id"
		+ "	WHERE"
		+ "	    col.confidential = 'n' AND"
		+ "	    col.krestricted = 'n' AND"
                + "      col.kindexable = 'y' AND"
                + "      col.suppress = 'n' AND"
                + "      NOT col.is_suppressed AND"
		+ "	    r.status = 'p'"
		+ "";

    /**
     * Counts the same join rows that RECORD_QUERY_LIST pages through.
     */
    private static final String RECORD_QUERY_COUNT = COMMUNITIES_QUERY + " SELECT COUNT(*) " + RECORD_QUERY_COMMON;

    /**
     * Pages in r.id order; the first placeholder is LIMIT and the second OFFSET, matching the
     * {limit, offset} array in fetchSitemap. For example, limit 500 and offset 1000 return join
     * rows 1001 to 1500.
     */
    private static final String RECORD_QUERY_LIST = ""
		+ COMMUNITIES_QUERY
		+ "	SELECT m.record_num AS " + RECORD_ID + " "
		+ RECORD_QUERY_COMMON
		+ "	ORDER BY r.id"
		+ "	LIMIT ? OFFSET ?";



    /**
     * Same joins as the data query plus the item's blobs, kept only for the listed image formats;
     * one row per blob per path.
     */
    private static final String IMAGE_QUERY_COMMON = ""
		+ "	FROM communities com"
		+ "	INNER JOIN iiirecord.community_collection_link j"
		+ "	    ON j.community_record_id = com.id"
		+ "	INNER JOIN iiirecord.collection_record col"
		+ "	    ON col.id = j.collection_record_id"
		+ "	INNER JOIN iiirecord.collection_digital_item c"
		+ "	    ON c.collection_record_id = col.id"
		+ "	INNER JOIN iiirecord.digital_item_record r"
		+ "	    ON c.digital_item_record_id = r.id"
		+ "	INNER JOIN iiirecord.digital_item_blob b"
		+ "	    ON r.id = b.digital_item_record_id"
		+ "	WHERE"
		+ "	    col.confidential = 'n' AND"
		+ "	    col.krestricted = 'n' AND"
                + "      col.kindexable = 'y' AND"
                + "      col.suppress = 'n' AND"
                + "      NOT col.is_suppressed AND"
		+ "	    r.status = 'p' AND"
		+ "	    b.format IN ('BMP', 'TIFF', 'JPEG', 'PNG', 'GIF')"
		+ "";

    /**
     * Counts blob join rows, the unit that the inner page of IMAGE_QUERY_LIST is cut in.
     */
    private static final String IMAGE_QUERY_COUNT = COMMUNITIES_QUERY + " SELECT COUNT(*) " + IMAGE_QUERY_COMMON;

    /**
     * Two stages: the tmp CTE pages blobs in external_id order, then the outer query joins the
     * title, license and caption varfields of each paged blob. Because LIMIT sits inside tmp, a
     * page of 100 holds at most 100 blobs however many fields each has. The inner join drops a
     * blob with none of the three tags. Sorting by blob id then occ_num keeps each blob's rows
     * together, which getImageExtractor needs.
     */
    private static final String IMAGE_QUERY_LIST = ""
		+ COMMUNITIES_QUERY
		+ "	, tmp AS ("
		+ "	    SELECT"
		+ "			b.external_id AS " + BLOB_ID + ", r.id AS " + RECORD_ID + ","
		+ "			r.row_modified_gmt AS " + LAST_MODIFIED_DATE + ", r.row_created_gmt AS " + CREATED_DATE + ""
		+ IMAGE_QUERY_COMMON
		+ "	    ORDER BY b.external_id"
		+ "	    LIMIT ? OFFSET ?"
		+ "	)"
		+ "	SELECT"
		+ "	    tmp." + BLOB_ID + ", m.record_num AS " + RECORD_ID + ", v.field_type_tag AS " + TAG_TYPE + ","
		+ "		v.field_content AS " + TAG_CONTENT + ", tmp." + LAST_MODIFIED_DATE + ", tmp." + CREATED_DATE + ""
		+ "	FROM tmp"
		+ "	JOIN iiirecord.varfield v"
		+ "	    ON v.record_id = tmp.record_id"
		+ "	INNER JOIN iiirecord.record_metadata m"
		+ "		ON tmp.record_id = m.id"
		+ "	WHERE"
		+ "	    v.field_type_tag IN ('" + TITLE_TAG + "', '" + LICENSE_TAG + "', '" + CAPTION_TAG + "')"
		+ "	ORDER BY tmp." + BLOB_ID + ", v.occ_num"
		+ "";



    /**
     * Here record_metadata is joined on the collection id, so m.record_num is the collection's
     * record number, exposed as collection_id.
     */
    private static final String VIDEO_QUERY_COMMON = ""
		+ "	FROM communities com"
		+ "	INNER JOIN iiirecord.community_collection_link j"
		+ "	    ON j.community_record_id = com.id"
		+ "	INNER JOIN iiirecord.collection_record col"
		+ "	    ON col.id = j.collection_record_id"
		+ "	INNER JOIN iiirecord.collection_digital_item c"
		+ "	    ON c.collection_record_id = col.id"
		+ "	INNER JOIN iiirecord.digital_item_record r"
		+ "	    ON c.digital_item_record_id = r.id"
		+ "	INNER JOIN iiirecord.digital_item_blob b"
		+ "	    ON r.id = b.digital_item_record_id"
		+ "	INNER JOIN iiirecord.record_metadata m"
		+ "		ON col.id = m.id"
		+ "	WHERE"
		+ "	    col.confidential = 'n' AND"
		+ "	    col.krestricted = 'n' AND"
                + "      col.kindexable = 'y' AND"
                + "      col.suppress = 'n' AND"
                + "      NOT col.is_suppressed AND"
		+ "	    r.status = 'p' AND"
		+ "	    b.format IN ('AVI', 'MOV', 'MPG', 'FLV', 'RM', 'WMV', 'MP4')"
		+ "";

    private static final String VIDEO_QUERY_COUNT = COMMUNITIES_QUERY + " SELECT COUNT(*) " + VIDEO_QUERY_COMMON;

    /**
     * Same paging as the image list, with m2 giving the item's record number and only title and
     * caption tags selected.
     */
    private static final String VIDEO_QUERY_LIST = ""
		+ COMMUNITIES_QUERY
		+ "	, tmp AS ("
		+ "	    SELECT"
		+ "			b.external_id AS " + BLOB_ID + ", r.id AS " + RECORD_ID + ", m.record_num AS " + COLLECTION_ID + ","
		+ "			r.row_modified_gmt AS " + LAST_MODIFIED_DATE + ", r.row_created_gmt AS " + CREATED_DATE + ""
		+ VIDEO_QUERY_COMMON
		+ "	    ORDER BY b.external_id"
		+ "	    LIMIT ? OFFSET ?"
		+ "	)"
		+ "	SELECT"
		+ "	    tmp." + BLOB_ID + ", m2.record_num AS " + RECORD_ID + ", v.field_type_tag AS " + TAG_TYPE + ","
		+ "		v.field_content AS " + TAG_CONTENT + ", tmp." + LAST_MODIFIED_DATE + ", tmp." + CREATED_DATE + ", " + COLLECTION_ID
		+ "	FROM tmp"
		+ "	JOIN iiirecord.varfield v"
		+ "	    ON v.record_id = tmp.record_id"
		+ "	INNER JOIN iiirecord.record_metadata m2"
		+ "		ON tmp.record_id = m2.id"
		+ "	WHERE"
		+ "	    v.field_type_tag IN ('" + TITLE_TAG + "', '" + CAPTION_TAG + "')"
		+ "	ORDER BY tmp." + BLOB_ID + ", v.occ_num"
		+ "";

    /**
     * Must be set through setJdbcTemplate before any query method runs.
     */
    private JdbcTemplate jdbcTemplate;

    /**
     * Built on first use by getSitemapCount. The map is filled in a local variable and published
     * by one assignment to this volatile field, so other threads see either null or the full map;
     * two threads may both build it, with equal contents.
     */
    protected volatile Map<SitemapType, String> countQueryMap;

    protected void populateSitemapCountQueryMap() {
        Map<SitemapType, String> queries = new HashMap<SitemapType, String>();
        queries.put(SitemapType.DATA, RECORD_QUERY_COUNT);
        queries.put(SitemapType.IMAGE, IMAGE_QUERY_COUNT);
        queries.put(SitemapType.VIDEO, VIDEO_QUERY_COUNT);
        countQueryMap = queries;
    }

    /**
     * limit and offset become the two bind parameters. The extractors return Object, hence the
     * casts. A type not listed gives an empty list, and a null type throws NullPointerException at
     * the switch.
     */
    public List<SitemapData> fetchSitemap(int limit, int offset, SitemapType sitemapType) {
        switch(sitemapType) {
            case DATA:
                return jdbcTemplate.query(
                    RECORD_QUERY_LIST
                    , new Object[] { limit, offset }
                    , getItemMapper()
                );

            case IMAGE:
                return (List<SitemapData>) jdbcTemplate.query(
                        IMAGE_QUERY_LIST
                        , new Object[] { limit, offset }
                        , getImageExtractor()
                        );

            case VIDEO:
                return (List<SitemapData>) jdbcTemplate.query(
                        VIDEO_QUERY_LIST
                        , new Object[] { limit, offset }
                        , getVideoExtractor()
                        );

            default:
                return new ArrayList<SitemapData>();
        }
    }

    /**
     * A type missing from the map, or null, finds no query (HashMap.get returns null), and
     * StringUtils.isEmpty treats that as empty, so the method throws IllegalArgumentException.
     */
    public Integer getSitemapCount(SitemapType sitemapType) {
        if (countQueryMap == null) {
            populateSitemapCountQueryMap();
        }

        String query = countQueryMap.get(sitemapType);

        if (!StringUtils.isEmpty(query)) {
            return jdbcTemplate.queryForInt(query);
        } else {
            throw new IllegalArgumentException("Error getting the count - unknown sitemap type: " + sitemapType);
        }
    }

    /**
     * Maps each row to a SitemapRecordData holding the record_num string.
     */
    protected RowMapper getItemMapper() {
        return new ParameterizedRowMapper<SitemapData>()
        {
            @Override
            public SitemapRecordData mapRow(ResultSet rs, int rowNum) throws SQLException {
                return new SitemapRecordData(rs.getString(RECORD_ID));
            }
        };
    }

    /**
     * Groups consecutive rows by blob id: a new image starts when the id changes, and every row
     * then updates the last image. Rows (A,t), (A,g), (B,t) give image A with a title and a
     * caption and image B with a title. A blob whose rows were not adjacent would yield two
     * images, so this needs the list query's ORDER BY.
     */
    protected ResultSetExtractor getImageExtractor() {
        return new ResultSetExtractor() {
            public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
                LinkedList<SitemapData> images = new LinkedList<SitemapData>();
                String currentId = "";

                while (rs.next()) {
                    String blobId = rs.getString(BLOB_ID);

                    if (!blobId.equals(currentId)) {
                        images.add(new SitemapImageData(blobId));
                        currentId = blobId;
                    }

                    updateImage((SitemapImageData) images.getLast(), rs);
                }

                return images;
            }
        };
    }

    /**
     * Same grouping as the image extractor, building SitemapVideoData from VIDEO_QUERY_LIST rows.
     */
    protected ResultSetExtractor getVideoExtractor() {
        return new ResultSetExtractor() {
            public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
                LinkedList<SitemapData> videos = new LinkedList<SitemapData>();
                String currentId = "";

                while (rs.next()) {
                    String blobId = rs.getString(BLOB_ID);

                    if (!blobId.equals(currentId)) {
                        videos.add(new SitemapVideoData(blobId));
                        currentId = blobId;
                    }

                    updateVideo((SitemapVideoData) videos.getLast(), rs);
                }

                return videos;
            }
        };
    }

    /**
     * Runs once per row, so record id and last-modified are set again on each row of the blob.
     * Last-modified falls back to the creation time when the modified timestamp is null.
     */
    protected void updateImage(SitemapImageData image, ResultSet rs) throws SQLException {
        Date modified = rs.getTimestamp(LAST_MODIFIED_DATE);
        Date created = rs.getTimestamp(CREATED_DATE);

        SitemapImageDataWrapper wrapper =
                new SitemapImageDataWrapper(image)
                    .setRecordId(rs.getString(RECORD_ID))
                    .setLastModified(modified == null ? created : modified);

        String tag = rs.getString(TAG_TYPE);
        String content = rs.getString(TAG_CONTENT);

        // Any tag other than the three known codes leaves the image's text unchanged.
        if (TITLE_TAG.equals(tag)) {
            wrapper.appendTitle(content);
        }
        else if (LICENSE_TAG.equals(tag)) {
            wrapper.appendLicense(content);
        }
        else if (CAPTION_TAG.equals(tag)) {
            wrapper.appendCaption(content);
        }
    }

    /**
     * Creation time is the publication date, the collection's record number comes from the
     * collection_id column, and caption content becomes the video description.
     */
    protected void updateVideo(SitemapVideoData video, ResultSet rs) throws SQLException {

        Date modified = rs.getTimestamp(LAST_MODIFIED_DATE);
        Date created = rs.getTimestamp(CREATED_DATE);

        SitemapVideoDataWrapper wrapper = new SitemapVideoDataWrapper(video)
            .setRecordId(rs.getString(RECORD_ID))
            .setPublicationDate(created)
            .setLastModified(modified == null ? created : modified)
            .setCollectionId(rs.getString(COLLECTION_ID));

        String tag = rs.getString(TAG_TYPE);
        String content = rs.getString(TAG_CONTENT);

        // No license branch here because VIDEO_QUERY_LIST does not select LICENSE_TAG rows.
        if (TITLE_TAG.equals(tag)) {
            wrapper.appendTitle(content);
        }
        else if (CAPTION_TAG.equals(tag)) {
            wrapper.appendDescription(content);
        }
    }

    public JdbcTemplate getJdbcTemplate() {
        return jdbcTemplate;
    }

    /**
     * Until this is called, jdbcTemplate is null and every query method fails.
     */
    public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }
}
