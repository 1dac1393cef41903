package com.obvomex.ObvoMex.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ArrayUtils {

    private ArrayUtils() {
    }

    /**
     * @return a modifiable list holding the items in their order
     */
    @SafeVarargs
    public static <T> List<T> from(T... items) {
        return items == null ? new ArrayList<T>() : new ArrayList<T>(Arrays.asList(items));
    }
}
