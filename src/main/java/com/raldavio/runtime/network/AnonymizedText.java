/*
 * Turns text into an opaque "Text_" tag of hex digits mixed from hashes of its content, so equal
 * strings give equal tags without the text itself. Each thread gets its own Adler32 and CRC32,
 * because these objects keep state between reset, update and getValue.
 */
package com.raldavio.runtime.network;

import java.util.zip.Adler32;
import java.util.zip.CRC32;

public class AnonymizedText {
    private static final ThreadLocal<Adler32> adler = new ThreadLocal<Adler32>() {
        @Override
        protected Adler32 initialValue() {
            return new Adler32();
        }
    };
    private static final ThreadLocal<CRC32> crc = new ThreadLocal<CRC32>() {
        @Override
        protected CRC32 initialValue() {
            return new CRC32();
        }
    };

    public static String anonymize(CharSequence cs) {
        if (cs == null) {
            return null;
        }
        String str = cs.toString();
        // Same formula as String.hashCode, with int overflow allowed to wrap.
        int hash = 0;
        for (int i = 0; i < str.length(); i++) {
            hash = hash * 31 + str.charAt(i);
        }

        adler.get().reset();
        // getBytes uses the platform default charset, so for non-ASCII text the tag depends on
        // that charset.
        byte[] bytes = str.getBytes();
        adler.get().update(bytes, 0, bytes.length);

        // Computed in int arithmetic before widening.
        long hashLong = hash * 31 + 1;
        hashLong *= adler.get().getValue();

        // Strings shorter than 10 chars also mix in a CRC32; for example, a 9-char string uses
        // both checksums, while a 10-char string uses only Adler32.
        if (str.length() < 10) {
            crc.get().reset();
            crc.get().update(bytes, 0, bytes.length);
            hashLong = hashLong * 31 + 1;
            hashLong *= crc.get().getValue();
        }

        return "Text_" + Long.toHexString(hashLong);
    }
}
