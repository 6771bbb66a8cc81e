/*
 * Reads an input stream to its end and decodes the bytes as one UTF-8 string.
 */
package com.melleria.base.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FileUtil {

    /**
     * Reads the whole stream as UTF-8, keeping every line break, and closes it.
     */
    public static String readTxt(InputStream in) throws IOException {
        // try-with-resources closes the caller's stream even when a read throws.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 at end of stream, and only the first len bytes of the buffer are
            // new; a 100-byte stream gives one write of 100 bytes.
            while ((len = input.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decoding only after every byte is collected keeps a multi-byte character that was
            // split across two reads intact.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
