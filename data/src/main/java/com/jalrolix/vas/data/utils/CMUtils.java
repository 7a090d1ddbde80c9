package com.jalrolix.vas.data.utils;

/**
 * Reads the fields of a subscriber's info text, where each field stands as &lt;TAG&gt;value&lt;/TAG&gt;.
 */
public class CMUtils {

    /**
     * The text between &lt;tag&gt; and &lt;/tag&gt;, or "" when the tag is missing.
     */
    public static String getPropertyXML(String info, String tag) {
        if (info == null) {
            return "";
        }
        int start = info.indexOf("<" + tag + ">");
        int end = info.indexOf("</" + tag + ">");
        if (start < 0 || end < start) {
            return "";
        }
        return info.substring(start + tag.length() + 2, end);
    }

    /**
     * The comma-separated VAS codes of the VAS_LIST tag; an empty array when there are none.
     */
    public static String[] getVasList(String info) {
        String vasList = getPropertyXML(info, "VAS_LIST").trim();
        if (vasList.isEmpty()) {
            return new String[0];
        }
        return vasList.split("\\s*,\\s*");
    }
}
