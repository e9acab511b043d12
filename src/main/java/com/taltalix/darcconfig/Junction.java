package com.taltalix.darcconfig;

import java.util.List;
import java.util.Set;

/**
 * A junction element under the junctions parent, holding jcontainer refs, options and stickiness
 * settings.
 */
public interface Junction {
    /**
     * getStickyType returns a Set, so several of these values can apply to one junction.
     */
    enum StickyType {HEADER, COOKIES, URL, NONE}


    /**....
     * @return The junction id
     */
    String getId();

    /**....
     * @return List of elements of type JContainerRef
     */
    List<JContainerRef> findJContainerRefs();

    /**....
     * @return JContainerRef obj
     */
    JContainerRef findJContainerRefByRefId(String refId, boolean create);

    /**
     * @return junction options
     */
    List<Option> getOptions();

    /**
     * @return  stickiness options
     */
    Set<StickyType> getStickyType();

    /**
     * @return sticky session `str`
     */
    String getStickySession();
}
