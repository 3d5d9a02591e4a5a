package app.utils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Regular expression helpers. Results are taken from capture groups only.
 */
public abstract class RegexUtils {
    /**
     * Returns group 1 of the first match, or "" when nothing matches or the pattern has no group.
     * ignoreCase makes the match case-insensitive.
     */
    public static String extractMatch(String text, String regex, boolean ignoreCase) {
        Matcher matcher = Pattern.compile(regex, ignoreCase ? Pattern.CASE_INSENSITIVE : 0).matcher(text);
        return matcher.find() && matcher.groupCount() > 0 ? matcher.group(1) : "";
    }

    /**
     * Returns every group of every match in order, e.g. "(\\d),(\\d)" on "1,2 3,4" gives [1, 2,
     * 3, 4]. A group that took no part in its match is null.
     */
    public static ArrayList<String> findGroups(String text, String regex) {
        ArrayList<String> groups = new ArrayList<>();
        Matcher matcher = Pattern.compile(regex).matcher(text);
        while (matcher.find()) {
            for (int i = 1; i <= matcher.groupCount(); i++) {
                groups.add(matcher.group(i));
            }
        }
        return groups;
    }

    public static String replace(String text, String regex, String replacement) {
        return text.replaceAll(regex, replacement);
    }
}
