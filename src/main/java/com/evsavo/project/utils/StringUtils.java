package com.evsavo.project.utils;

public class StringUtils {
    /**
     * Pads source with fill up to length characters, on the left when left is true: ("5", 2, "0",
     * true) gives "05". A source already that long is returned as it is.
     */
    public static String stringFill(String source, int length, String fill, boolean left) {
        StringBuilder sb = new StringBuilder(source);
        while (sb.length() < length) {
            if (left) {
                sb.insert(0, fill);
            } else {
                sb.append(fill);
            }
        }
        return sb.toString();
    }
}
