package com.lanletia.helpers;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Text helpers. Not to be confused with android.text.TextUtils.
 */
public class TextUtils {

    /**
     * How long ago millis (a System.currentTimeMillis() value) was, e.g. "5 minutes ago", using
     * the same buckets as Commons.getTimeAgo(String). Never null: a value of 0 or less (never
     * saved) gives "never", and a time in the future counts as "just now".
     */
    public static String getTimeAgo(long millis) {
        if (millis <= 0) {
            return "never";
        }
        long diff = System.currentTimeMillis() - millis;
        return Commons.timeAgoBucket(Math.max(0, diff));
    }

    /**
     * Groups the keywords by their first letter (lower case), with the letters in ascending
     * order; within a group the keywords keep their order in the list. Null or empty keywords are
     * skipped.
     */
    public static Map<Character, ArrayList<String>> groupedListByLetter(ArrayList<String> list) {
        Map<Character, ArrayList<String>> grouped = new TreeMap<>();
        if (list == null) {
            return grouped;
        }
        for (String keyword : list) {
            if (keyword == null || keyword.trim().length() == 0) {
                continue;
            }
            Character letter = Character.toLowerCase(keyword.trim().charAt(0));
            ArrayList<String> group = grouped.get(letter);
            if (group == null) {
                group = new ArrayList<>();
                grouped.put(letter, group);
            }
            group.add(keyword);
        }
        return grouped;
    }
}
