/*
 * Turns a darcconfig XML file or stream into its inheritance-expanded text by handing it to an
 * InheritanceExpander, and caches the result at two levels. A static map keyed by absolute path is
 * shared by every instance and holds results in memory. For file input, a copy is also kept on
 * disk in the temp directory, under a name built from the path and the modification time, so other
 * processes can reuse it. preprocess checks memory, then disk, and only then parses and
 * transforms, filling both caches afterwards; stream input has no file, so its results are never
 * cached.
 */
package com.taltalix.darcconfig.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

/**
 * pre-processor for darcconfig.
 * process darcconfig inheritance
 * darcconfig expected comformance to the darcconfig.dtd.
 */
public class DarcConfigPreprocessor {

    private static final String CACHE_SUFFIX = ".darccache.xml";
    /**
     * Only the exact string "true" turns disk caching on. The property defaults to it, so caching
     * stays on unless the property is set to something else.
     */
    private static final boolean USE_CACHE_FILE = "true".equals(System.getProperty("darc.useCache", "true"));
    /**
     * This per-instance copy starts at the default. When it is false, getCacheFile returns null,
     * which stops both reading and writing of the disk cache.
     */
    private boolean useCacheFile = USE_CACHE_FILE;

    /**
     * initialization section.
     *
     */
    static {
        // Deletes disk cache files last modified more than forty days before now. Failures are
        // ignored so that loading the class never fails here.
        try {
            Calendar c =  new GregorianCalendar();
            c.set(Calendar.DATE, c.get(Calendar.DATE) - 40);
            long fortyDaysAgo = c.getTime().getTime();
            _clearCache(fortyDaysAgo);
        } catch (Exception ignore) {
            // ignore;
        }
        resultCache = Collections.synchronizedMap(new HashMap<String, String>());

    }
    private static Map<String, String> resultCache;


    /**
     * Each call returns a fresh instance with the default expander. Results still carry over
     * between instances because resultCache is static.
     */
    public static DarcConfigPreprocessor newInstance() {
        return new DarcConfigPreprocessor();
    }

    public static InputStream processFile(File f) throws IOException {
        return newInstance().process(f);
    }

    public static InputStream processStream(InputStream in) {
        return newInstance().process(in);
    }

    private InheritanceExpander expander = null ;


    public InheritanceExpander getInheritanceExpander() {
        if (expander == null) {
            this.expander = new W3cDomExpander();
        }
        return expander;
    }


    public void setInheritanceExpander(InheritanceExpander expander) {
        this.expander = expander;
    }

    private InputStream process(InputStream inputStream) {
        // A null file makes both the memory lookup and the memory store do nothing, so every
        // stream is parsed again.
        return DarcConfigUtil.toUTF8Stream(readAndTransform(null, inputStream));
    }

    public InputStream process(File file) throws IOException {
        return DarcConfigUtil.toUTF8Stream(processToString(file));
    }

    private synchronized String processToString(File inputFile) throws IOException {
        return preprocess(inputFile);
    }

    /**
     * result is UTF-8
     */
    public synchronized void processToFile(File inFile, File outFile) throws IOException {
       String txt = preprocess(inFile);
       File cacheFile = getCacheFile(inFile);
       // When outFile is the disk cache file itself, that path is left to writeToCacheFile, which
       // preprocess calls, rather than being written again here.
       if (cacheFile == null || !cacheFile.equals(outFile)) {
           OutputStream output = new BufferedOutputStream(new FileOutputStream(outFile));
           try {
               output.write(txt.getBytes("UTF-8"));
           } finally {
               output.close();
           }
       }
    }

    public synchronized void processToStream(InputStream in, OutputStream out) throws IOException {
        String s = processToString(in);
        DarcConfigUtil.copy(DarcConfigUtil.toUTF8Stream(s), out);
    }


    public String processToString(InputStream inputStream) {
        return readAndTransform(null, inputStream);
    }

    public void clearCache() {
        // Long.MAX_VALUE puts every cache file with a known modification time below the cutoff, so
        // all of them are deleted; the memory map is then emptied too.
        _clearCache(Long.MAX_VALUE);
        resultCache.clear();
    }

    public boolean getUseCacheFile() {
        return useCacheFile;
    }

    public void setUseCacheFile(boolean b) {
        useCacheFile = b;

    }

    private boolean isValidCacheFile(File cacheFile) {
        // An empty file counts as unusable. writeToCacheFile truncates the file when it opens it
        // and fills it only after taking the lock, so an empty file may still be mid-write by
        // another process.
        return (cacheFile.length() > 0 && cacheFile.canRead());
    }

    private synchronized String preprocess(File inputFile) throws IOException {
        // Making the path absolute keeps the memory key and the cache file name the same, however
        // the caller spelled the path.
        inputFile = inputFile.getAbsoluteFile();
        File cacheFile = getCacheFile(inputFile);
        if (getResultCache(inputFile) != null) {
            return getResultCache(inputFile);
        }

        // An empty or unreadable cache file gets one retry after half a second, giving a
        // concurrent writer time to finish. If it is still unusable, it is deleted and the input
        // is transformed afresh.
        if (cacheFile != null && cacheFile.exists() && useCacheFile) {
            if (!isValidCacheFile(cacheFile)) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ignore) { } // just wait 500 ms
                if (isValidCacheFile(cacheFile)) { // 2nd chance
                    String result = DarcConfigUtil.readToString(cacheFile);
                    cacheResult(inputFile, result);
                    return result;
                } else { // no luck at all.
                    cacheFile.delete();
                }
            } else {
                String result = DarcConfigUtil.readToString(cacheFile);
                cacheResult(inputFile, result);
                return result;
            }
        }

        // The expander receives the file so that errors and the stylesheet can name it.
        // W3cDomExpander and NuXomExpander both close the stream when done.
        String result = readAndTransform(inputFile, new FileInputStream(inputFile));

        if(useCacheFile) {
            writeToCacheFile(cacheFile, result);
        }
        cacheResult(inputFile, result);
        return result;

    }

    private void writeToCacheFile(File cacheFile, String result) throws IOException,
            FileNotFoundException {
        // On Windows, where the separator is a backslash, no cache file is written unless the
        // WANT_DARCCONFIG_INHERIT variable is set.
        if (File.separatorChar == '\\' && System.getenv("WANT_DARCCONFIG_INHERIT") == null) {
            return;
        }

        // Empty results are not written, because readers treat an empty cache file as still being
        // written.
        if (cacheFile == null || result.length() == 0) {
            return;
        }

        if (cacheFile.exists() && !cacheFile.canWrite()) {
            System.err.println("unable to write to cache file:" + cacheFile);
            return;
        }

        // Opening the stream truncates any existing file before the lock is held, and channel.lock
        // blocks until no other process holds a lock on it. If locking throws, the stream is
        // closed and the file deleted before the exception propagates.
        FileOutputStream fos = new FileOutputStream(cacheFile);
        FileChannel channel = fos.getChannel();
        FileLock lock = null;
        try {
            lock = channel.lock(); // wait for lock
        } finally {
            if (lock == null) {
                DarcConfigUtil.closeQuietly(fos);
                cacheFile.delete();
            }
        }

        OutputStream output = new BufferedOutputStream(fos);

        try {
            InputStream input = DarcConfigUtil.toUTF8Stream(result);
            DarcConfigUtil.copy(input, output);
            output.flush();
        } finally {
            lock.release();
            DarcConfigUtil.closeQuietly(channel);
            DarcConfigUtil.closeQuietly(output);
        }
        // Read and write permission is opened to all users, so processes run by other accounts can
        // reuse and replace the shared cache file.
        cacheFile.setWritable(true, false);
        cacheFile.setReadable(true, false);
    }

    private static void _clearCache(long modTime) {
        File cacheDir = getTempDir();
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Only names ending in the cache suffix are touched, and files whose modification time
            // is unknown (0) are kept.
            if (f.getName().endsWith(CACHE_SUFFIX) && 0 < f.lastModified()
                   && f.lastModified() < modTime) {
                   f.delete();
            }
        }
    }
    /**
     * get cache file location for the given file.
     * if the file does not exist, then, there is no cache file
     * @param f file
     * @return cache file
     */
    private File getCacheFile(File f) {
        if (!useCacheFile) return null;
        // A lastModified of 0 means the file does not exist or cannot be read, so it gets no cache
        // file.
        if (f.lastModified() == 0) return null;
        String s = f.getAbsolutePath();
        // Underscores are doubled first, then separators and colons become single underscores. For
        // example, "/home/a_b/x.xml" modified at 1700000000123 ms maps to
        // "_home_a__b_x.xml.1700000000.darccache.xml". Editing the input changes the seconds part,
        // so older entries are no longer looked up.
        s = s.replaceAll("[_]", "__");
        s = s.replaceAll("[/\\\\:]", "_");
        s = s + "." + (int)(f.lastModified() / 1000) + CACHE_SUFFIX;
        File cacheDir = getTempDir();
        return new File(cacheDir, s);
    }

    private static File getTempDir() {
        // TMPDIR wins when it is set; otherwise /tmp is used if it exists, else java.io.tmpdir.
        // Cleanup and lookups both call this, so they agree on one directory.
        if (System.getenv("TMPDIR") != null)
            return new File(System.getenv("TMPDIR"));
        File tempDir = new File("/tmp") ;
        if (!tempDir.exists()) {
                tempDir = new File(System.getProperty("java.io.tmpdir"));
        }
        return tempDir;
    }

    private static String getResultCache(File f) {
        return f == null ? null : resultCache.get(f.getAbsolutePath());
    }

    private static void cacheResult(File f, String result) {
        if (f != null) {
            resultCache.put(f.getAbsolutePath(), result);
        }
    }

    private synchronized String readAndTransform(File file, InputStream inputStream) {
        // For file input, preprocess has already checked the memory cache. For streams the file is
        // null, so this lookup always misses.
        if (getResultCache(file) != null) {
            return getResultCache(file);
        }
        InheritanceExpander exp = getInheritanceExpander();
        // W3cDomExpander and NuXomExpander report failures as PreprocessorException. In that case
        // the exception skips cacheResult, so nothing is cached.
        String result = exp.transform(file, inputStream);
        cacheResult(file, result);
        return result;
    }

    private DarcConfigPreprocessor() {
        // nothing.
    }

}
