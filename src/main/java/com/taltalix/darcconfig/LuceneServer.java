package com.taltalix.darcconfig;

/**
 * <p>
 * Provides manipulation of LuceneServer XML element object, under parent `lucenesvr`.
 */
public interface LuceneServer {

    /**
     * .............................................................
     * LuceneServer Getters/Setters
     * .............................................................
     */


    /**
     * Get the luceneServer id
     *
     * @return String
     */
    String getId();

    /**
     * @return Returns the java home that this lucene server uses
     */
    String getJavaHome();


    /**
     * Set the java home
     *
     * @param java_home
     */
    void setJavaHome(String java_home);


    /**
     * Remove the java home
     *
     */
    void removeJavaHome();

    /**
     * Get the jar dir
     *
     * @return String
     * */
    String getJarDir();

    /**
     * Set the jar dir
     *
     * @param jardir
     */
    void  setJarDir(String jardir);

    /**
     *  Remove jar dir
     */
    void  removeJarDir();


    /**
     * Remove MilData child
     *
     * @return
     */
    boolean removeMilDataRef();

}
