/*
 * Chooses at launch between the consent dialog Yssm and the ads, keyed on the boolean yssm in the
 * private preferences file person.
 */
package com.example.carson_ho.webview_demo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.example.carson_ho.webview_demo.SDK.NativeAD;
import com.example.carson_ho.webview_demo.SDK.iconAD;

/**
 * Launcher: asks for consent on the first start, then sets the feed ad and the icon ad going.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing flag reads as false, so a first start falls through to Yssm.
        if (getSharedPreferences("person", Context.MODE_PRIVATE).getBoolean("yssm", false)) {
            showAds();
            return;
        }
        new Yssm(this, new Yssm.authCallback() {
            @Override
            public void callback(boolean result) {
                // A false result leaves the ads unshown.
                if (result) {
                    showAds();
                }
            }
        }).show();
    }

    private void showAds() {
        NativeAD nativeAD = new NativeAD(this);
        nativeAD.initAD();
        nativeAD.requestAd();
        iconAD icon = new iconAD(this);
        icon.initAD();
        icon.requestAd();
    }
}
