/*
 * Shared strings: the name of the preferences file AppPreferences opens, plus key names. None are
 * final; defaultValue and flag start null until assigned at runtime.
 */
package com.ixleto.latinowebtv.span;

public class Constants {

    public static String prefsName = "lwtvpref";
    public static String apiName = "lwtv_api";

    public static String adIdKey = "ad_id";
    public static String defaultEpgKey = "default_epg";
    public static String saveDefaultListKey = "save_default_list";
    public static String defaultValue;

    public static String flag;

}
