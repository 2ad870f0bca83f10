package com.raldavio.runtime.util;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Compact text form of UUIDs: the 16 bytes in URL-safe Base64 without padding (22 characters), so
 * the id can go unencoded into a URL.
 */
public class UUIDUtil {

    public static final UUID NIL = new UUID(0L, 0L);

    public static String toShortString(UUID uuid) {
        if (uuid == null) {
            // null in gives null out.
            return null;
        }
        // Most significant half first, each long big-endian: 16 bytes, which encode to 22
        // characters (128 bits / 6 rounded up).
        byte[] bytes = ByteBuffer.allocate(16)
                .putLong(uuid.getMostSignificantBits())
                .putLong(uuid.getLeastSignificantBits())
                .array();
        // NO_WRAP keeps a line break out of the result.
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
