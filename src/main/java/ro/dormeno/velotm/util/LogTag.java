/*
 * Builds Android log tags by prefixing "velotm_" and truncating so that the result fits the
 * 23-character tag limit.
 */
package ro.dormeno.velotm.util;

public class LogTag {

    public static boolean loggingEnabled = true;
    private static final int prefixLength = "velotm_".length();

    public static String getTag(Class clazz) {
        return getTag(clazz.getSimpleName());
    }

    // Android log tags are limited to 23 characters
    public static String getTag(String tag) {
        // The prefix takes 7 characters, leaving 16. A 20-character name is cut to 15 characters,
        // giving a 22-character tag, while a 16-character name is kept whole, giving exactly 23.
        if (tag.length() > 23 - prefixLength)
            return "velotm_" + tag.substring(0, 23 - prefixLength - 1);
        else return "velotm_" + tag;
    }
}
