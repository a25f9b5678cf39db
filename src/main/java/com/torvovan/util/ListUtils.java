package com.torvovan.util;

import java.util.Collection;

public class ListUtils {

    /**
     * True when the collection is not null and holds at least one element.
     */
    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }
}
