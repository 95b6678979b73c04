/*
 * Holds the ad and account ids plus static state that the ad classes share. NativeAD reads and
 * writes isShowNative, and iconAD reads and writes isShowIcon. Each uses its flag to refuse a new
 * load while its ad is on screen.
 */
package com.example.carson_ho.webview_demo.SDK;

import java.util.Timer;

public final class Constants {


    public static final String appid = "YOUR_MI_APP_ID";
    public static final String appkey = "YOUR_MI_APP_KEY";
    public static final String appName = "第五星球";

    public static final String NATIVE_AD_ID = "YOUR_NATIVE_AD_ID";
    public static final String ICON_AD_ID = "YOUR_ICON_AD_ID";


    public static final String appid_account = "YOUR_MI_APP_ID";
    public static final String appkey_account = "YOUR_MI_APP_KEY";


    /**
     * Each flag is set to true only after its ad has loaded and been shown, and each exit path of
     * that ad sets it back to false.
     */
    public static boolean isShowNative = false;
    public static boolean isShowIcon = false;

    public static int gailv = 0;
    public static String url = "file:///android_asset/web1/index.html";
    public static String biaoqian = "xmapk_dwxq_10_xm_xyx_20211116";


    public static Timer t1 = null;

}
