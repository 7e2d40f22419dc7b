/*
 * Reads and writes whole text files as UTF-8 and reports failures to TTLog instead of throwing. A
 * read returns null when the file is absent or cannot be read, so callers must check for null
 * rather than catch.
 */
package com.tormevex.tbook.online.data;

import com.tormevex.base.util.TTLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    public static void writeFileString(String content, String path) {
        try {
            OutputStream out = new FileOutputStream(path);
            // Encoding as UTF-8 matches the UTF-8 decode in getStrByFile, so a written string
            // reads back unchanged.
            out.write(content.getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            TTLog.handleException(e);
        }
    }

    /**
     * The file's text, or null when it cannot be read.
     */
    public static String getStrByFile(String path) {
        File file = new File(path);
        // A missing file returns null at once, without logging.
        if (!file.exists())
            return null;
        try {
            InputStream in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, so the > 0 test ends the loop there.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            TTLog.handleException(e);
            return null;
        }
    }
}
