/*
 * Shared values: the ad unit ids, the preference keys the theme and celebrity screens write and
 * the call screen reads, and the URL prefix for celebrity pictures and videos.
 */
package com.telmevia.fakevideo;

public class Constants {
    public static final String ADMOB_BANNER = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static final String ADMOB_FULLSCREEN = "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY";
    public static final String PREF_THEME = "theme";
    public static final String PREF_THEME_ID = "theme_id";
    public static final String PREF_CELEBRITY_ID = "celebrity_id";
    public static final String FAKE_VIDEO_BASE_URL = "https://media-host.example/videochat/";



}
