/*
 * Serializable bean that carries one blob row of a slide show browse table: its ids, file name,
 * format, item and collection titles, two order values, flags, date and creator. Setters store
 * their arguments as given. Only the digital item title getter changes its value, cutting long
 * titles for display. The format string drives the media predicates, which compare it
 * case-sensitively against fixed upper-case codes, so a lower-case or null format matches none of
 * them.
 */
package com.taltalix.record2.symposia;

import java.io.Serializable;

/**
 *  This class contains attributes of the blob in the slide show browse table.
 *
 */
public class SlideShowBlobBrowseEntry implements Serializable{
    public static final long serialVersionUID = 15676786444245434L;
        
    /**
     * Length at which getDigitalItemTitle starts truncating; a title of this length or longer
     * keeps its first 73 characters and gets "..." appended.
     */
    public static final int MAX_DISPLAY = 73;
    
    private long id;
    private int digitalItemRecNo;
    private String blobid;
    private String filename;
    private String format;
    private String digitalItemTitle;
    private String collectionTitle;
    private int order;
    private String sorder;
    /**
     * New entries start as not deleted and downloadable until a caller sets otherwise.
     */
    private boolean deleted = false;
    private boolean downloadable = true;
    private String date;
    private String creator;
        
    public void setId(long id){
        this.id = id;
    }

    public long getId(){
        return this.id;
    }
    
    public void setDigitalItemRecNo(int digitalItemRecNo){
        this.digitalItemRecNo = digitalItemRecNo;
    }

    public int getDigitalItemRecNo(){
        return this.digitalItemRecNo;
    }
        
    public void setBlobid(String blobid) {
        this.blobid = blobid;
    }

    public String getBlobid() {
        return blobid;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFilename() {
        return filename;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getFormat() {
        return format;
    }

    public void setDigitalItemTitle(String digitalItemTitle) {
        this.digitalItemTitle = digitalItemTitle;
    }

    public String getDigitalItemTitle() {
        // Because the test is >=, a title of exactly 73 characters is also cut and returns 76
        // characters (73 plus "..."), while a 72-character title comes back unchanged; a null
        // title is returned as null.
        if ((digitalItemTitle != null) && (digitalItemTitle.length() >= MAX_DISPLAY)){
            return digitalItemTitle.substring(0,MAX_DISPLAY) + "...";
        }
        else{
            return digitalItemTitle;
        }
    }

    public void setCollectionTitle(String collectionTitle){
        this.collectionTitle = collectionTitle;
    }
        
    public String getCollectionTitle(){
        return collectionTitle;
    }

    public void setOrder(int order){
        this.order = order;
    }
    
    public int getOrder(){
        return order;
    }
    
    public boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
	
    public boolean getDownloadable() {
        return downloadable;
    }

    public void setDownloadable(boolean downloadable) {
        this.downloadable = downloadable;
    }
	
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
	
    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getSorder(){
        return sorder;
    }
    
    public void setSorder(String sorder){
        this.sorder =sorder;
    }
        
    public String toString() {
        // Includes only id, blob id, filename and format, so two entries differing in titles,
        // order or flags print the same; blobid is read from the field while the others go through
        // getters.
        return new StringBuffer().
            append(getClass().getName()).
            append('[').
            append("id=").append(getId()).
            append(",").
            append("blob=").append(blobid).
            append(", filename=").append(getFilename()).
            append(", format=").append(getFormat()).
            toString();
    }

    /** Check if the thumbnail is an image. */
    public boolean isImage(){
        // Calling equals on the literal makes a null format return false rather than throw.
        if (("JPEG".equals(format)) || ("TIFF".equals(format)) ||("PNG".equals(format)) || ("GIF".equals(format)) || ("BMP".equals(format))){
            return true;
        }
        return false;
    }
    
    /** Check if the thumbnail is an mp3 file. */
    public boolean isMP3(){
        // MP3 also satisfies isAudio, so callers testing both see true for each.
        if ("MP3".equals(format)){
            return true;
        }
        else{
            return false;
        }
    }

    /** Check if the thumbnail is an audio format. */
    public boolean isAudio(){
        if ("MP3".equals(format) || "WAV".equals(format)){
            return true; 
        }
        else{
            return false;
        }
    }
        
    /** Check if the thumbnail is a playable video. */
    public boolean isPlayableVideo(){
        // These two formats are a subset of isVideo, so a playable video is always a video as
        // well.
        if ("MOV".equals(format) || "FLV".equals(format)){
            return true; 
        }
        else{
            return false;
        }
    }

    /** Check if the thumbnail is a video format. */
    public boolean isVideo(){
        // MPG, AVI, WMV and MP4 count as video but not as playable video.
        if ("MOV".equals(format) || "FLV".equals(format) || "MPG".equals(format) || "AVI".equals(format)
                || "WMV".equals(format) || "MP4".equals(format)){
            return true; 
        }
        else{
            return false;
        }
    }

    /** Check if the thumbnail is a doc type. */
    public boolean isDoc(){
        // Matches only these exact upper-case codes; for example "pdf" or "HTM" returns false.
        if ("PDF".equals(format) || "PPT".equals(format) || "PPTX".equals(format) || "DOC".equals(format) || "XLS".equals(format) || "DOCX".equals(format) ||"XLSX".equals(format) || "TXT".equals(format) || "HTML".equals(format) || "RTF".equals(format)){
            return true;
        }
        else{
            return false;
        }
    }
}
