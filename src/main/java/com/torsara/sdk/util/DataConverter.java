package com.torsara.sdk.util;

import java.util.UUID;

public final class DataConverter {

    private DataConverter() {
    }

    /**
     * A new unique id that is safe to use as a file name.
     */
    public static String generateId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
