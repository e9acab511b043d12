/*
 * Locates, opens and types a blob's small thumbnail, stored as "<id>.thumb" in a sharded tree
 * under blobDir. When that file cannot be read, a format-specific placeholder from conproDir is
 * used instead. The MIME type comes from the thumbnail's format, then from the placeholder's
 * filename, then defaults to application/octet-stream. The setters provide the directories and the
 * resolver these methods read.
 */
package com.taltalix.record2.symposia;

import com.taltalix.domain.media.MimeTypeResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class LocalThumbnailResolver implements ThumbnailResolver {
    /**
     * Lowercased source format mapped to a placeholder file in conproDir. For example, "mov" gives
     * thumb_video.png.
     */
    private static final Map<String,String> DFLT_THUMBNAIL_BY_FORMAT;
    static {
        DFLT_THUMBNAIL_BY_FORMAT = new HashMap<String,String>();
        DFLT_THUMBNAIL_BY_FORMAT.put("tiff", "thumb_image.png");
        DFLT_THUMBNAIL_BY_FORMAT.put("jpeg", "thumb_image.png");
        DFLT_THUMBNAIL_BY_FORMAT.put("png", "thumb_image.png");
        DFLT_THUMBNAIL_BY_FORMAT.put("gif", "thumb_image.png");
        DFLT_THUMBNAIL_BY_FORMAT.put("bmp", "thumb_image.png");
        DFLT_THUMBNAIL_BY_FORMAT.put("pdf", "thumb_pdf.png");
        DFLT_THUMBNAIL_BY_FORMAT.put("ppt", "thumb_ppt.png");
        DFLT_THUMBNAIL_BY_FORMAT.put("pptx", "thumb_ppt.png");
        DFLT_THUMBNAIL_BY_FORMAT.put("doc", "thumb_word.png");
        DFLT_THUMBNAIL_BY_FORMAT.put("docx", "thumb_word.png");
        DFLT_THUMBNAIL_BY_FORMAT.put("rtf", "thumb_word.png");
        DFLT_THUMBNAIL_BY_FORMAT.put("xls", "thumb_xls.png");
        DFLT_THUMBNAIL_BY_FORMAT.put("xlsx", "thumb_xls.png");
        DFLT_THUMBNAIL_BY_FORMAT.put("avi", "thumb_video.png");
        DFLT_THUMBNAIL_BY_FORMAT.put("mov", "thumb_video.png");
        DFLT_THUMBNAIL_BY_FORMAT.put("mpg", "thumb_video.png");
        DFLT_THUMBNAIL_BY_FORMAT.put("flv", "thumb_video.png");
        DFLT_THUMBNAIL_BY_FORMAT.put("wmv", "thumb_video.png");
        DFLT_THUMBNAIL_BY_FORMAT.put("wav", "thumb_audio.png");
        DFLT_THUMBNAIL_BY_FORMAT.put("mp3", "thumb_audio.png");
        DFLT_THUMBNAIL_BY_FORMAT.put("mp4", "thumb_video.png");
        DFLT_THUMBNAIL_BY_FORMAT.put("wma", "thumb_audio.png");
        DFLT_THUMBNAIL_BY_FORMAT.put("txt", "thumb_txt.png");
        DFLT_THUMBNAIL_BY_FORMAT.put("html", "thumb_html.png");
    }
    /**
     * Fallback placeholder for empty, missing or unmapped formats.
     */
    static final String DFLT_THUMBNAIL_UNKNOWN = "thumb_unknown.png";

    /**
     * Prefixed directly to the sharded path, so it needs a trailing separator.
     */
    private String blobDir;
    private String conproDir;
    private MimeTypeResolver mimeResolver;

    public void setBlobDir(String dir) {
        this.blobDir = dir;
    }
    public void setConproDir(String dir) {
        this.conproDir = dir;
    }
    public void setMimeTypeResolver(MimeTypeResolver resolver) {
        this.mimeResolver = resolver;
    }

    /**
     * Each tier runs only when the previous one returned null. An unresolvable placeholder name
     * still ends at the generic binary type.
     */
    @Override
    public String findMimeTypeForThumbnail(DigitalItemBlob blob) {
        String mimeType = null;
        if (null != blob.getThumbnail()) {
            String sFormat = blob.getThumbnail().getFormat();
            if (null != sFormat) {
                mimeType = mimeResolver.findByFormat(sFormat);
            }
        }
        if (null == mimeType) {
            // The placeholder is chosen from the source format rather than the thumbnail format.
            String dfltThumbnail = findDefaultThumbnail(blob);
            mimeType = mimeResolver.findByFilename(dfltThumbnail);
        }
        if (null == mimeType) {
            mimeType = "application/octet-stream";
        }
        return mimeType;
    }

    @Override
    public InputStream openStreamForThumbnail(DigitalItemBlob blob) throws IOException {
        String filename = findThumbnailFilename(blob);
        // A null result means the blob is null or its id has fewer than 7 characters, and no
        // placeholder is tried in that case.
        if (null == filename) {
            return null;
        }
        File file = new File(filename);
        // An unreadable or absent file falls through to the placeholder stream.
        if (file.canRead()) {
            return new FileInputStream(file);
        }
        return openDefaultStreamForBlob(blob);
    }

    /**
     * Example: blobDir "/b/" and id "1234567" give "/b/12/34/56/1234567.thumb".
     */
    String findThumbnailFilename(DigitalItemBlob blob) {
        if (null == blob) {
            return null;
        }
        String blobId = blob.getExternalId();
        if (null != blobId && blobId.length() >= 7) {
            return new StringBuffer().append(blobDir)
                .append(blobId.substring(0, 2)).append('/')
                .append(blobId.substring(2, 4)).append('/')
                .append(blobId.substring(4, 6)).append('/')
                .append(blobId).append('.')
                .append("thumb").toString();
        }
        return null;
    }

    private InputStream openDefaultStreamForBlob(DigitalItemBlob blob) throws IOException {
        String sFormat = null;
        if (null != blob.getThumbnail()) {
            sFormat = blob.getThumbnail().getFormat();
        }
        // The placeholder name depends only on the source format.
        String dfltThumbnail = findDefaultThumbnail(blob);
        String filename = new StringBuffer().append(conproDir)
            .append('/').append(dfltThumbnail).toString();
        return new FileInputStream(filename);
    }

    /**
     * A missing source or format is treated as "", which maps to thumb_unknown.png. A null blob is
     * not allowed here.
     */
    String findDefaultThumbnail(DigitalItemBlob blob) {
        String sFormat = null;
        if (null != blob.getSource()) {
            sFormat = blob.getSource().getFormat();
        }
        if (null == sFormat) {
            sFormat = "";
        }
        String dfltThumbnail = DFLT_THUMBNAIL_BY_FORMAT.get(sFormat.toLowerCase());
        if (null == dfltThumbnail) {
            dfltThumbnail = DFLT_THUMBNAIL_UNKNOWN;
        }
        return dfltThumbnail;
    }
}
