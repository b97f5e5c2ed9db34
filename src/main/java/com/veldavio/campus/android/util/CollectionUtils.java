/*
 * Null-safe emptiness check for any Collection.
 */
package com.veldavio.campus.android.util;

import java.util.Collection;

public class CollectionUtils {

    /**
     * null 或没有元素返回 true
     */
    public static boolean isEmpty(Collection<?> collection) {
        // Null is checked first, so isEmpty is never called on null.
        return collection == null || collection.isEmpty();
    }
}
