/*
 * Treats a null collection the same as an empty one, so callers need no separate null check.
 */
package com.zalvovel.uilib.util;

import java.util.Collection;

public class ListUtil {

    /**
     * null 或没有元素时为 true
     */
    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }
}
