package com.tormevex.tbook.online;

public class TxtBookPageParserUtils {
    /**
     * Trims each line, drops blank lines and starts every paragraph with two full-width spaces,
     * one paragraph per line ("\n").
     */
    public static String cleanBookContent(String content) {
        StringBuilder sb = new StringBuilder();
        for (String line : content.split("\r\n|\r|\n")) {
            line = line.replaceAll("^[\\s\u3000]+|[\\s\u3000]+$", "");
            if (line.length() > 0) {
                if (sb.length() > 0)
                    sb.append('\n');
                sb.append("\u3000\u3000").append(line);
            }
        }
        return sb.toString();
    }
}
